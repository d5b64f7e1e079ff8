package com.sun.portal.netmail.security;

import java.lang.reflect.Method;

/**
 * A browser privilege request: the static method of the browser vendor's security API to
 * invoke, with its arguments. Vendor 3 means no browser vendor was found: nothing to invoke.
 */
public class SecurityCall {
    private int vendor;
    private Method method;
    private Object[] args;

    /**
     * Package-private: only AppletSecurityCalls builds these. For vendor none, method and args are
     * null.
     */
    SecurityCall(int vendor, Method method, Object[] args) {
        this.vendor = vendor;
        this.method = method;
        this.args = args;
    }

    public int getVendor() {
        return vendor;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
