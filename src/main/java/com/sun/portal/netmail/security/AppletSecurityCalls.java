package com.sun.portal.netmail.security;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Finds the browser's privilege API for a permission: 0 file access, 1 listen, 2 connect,
 * 3 resource read. Netscape's privilege manager is vendor 1; with none present the call is
 * vendor 3 and nothing is invoked.
 */
public class AppletSecurityCalls {
    public static final int FILE = 0, LISTEN = 1, CONNECT = 2, READ_RESOURCE = 3;
    public static final int VENDOR_NETSCAPE = 1, VENDOR_NONE = 3;

    /**
     * Indexed by the permission constants, so the order must stay FILE, LISTEN, CONNECT,
     * READ_RESOURCE.
     */
    private static final String[] TARGETS = {
        "UniversalFileAccess", "UniversalListen", "UniversalConnect", "UniversalPropertyRead"
    };

    public static SecurityCall askPermission(int permission) {
        try {
            Class pm = Class.forName("netscape.security.PrivilegeManager");
            Method m = pm.getMethod("enablePrivilege", new Class[] { String.class });
            // The method is only looked up here. The caller invokes it with these arguments.
            return new SecurityCall(VENDOR_NETSCAPE, m, new Object[] { TARGETS[permission] });
        } catch (Exception e) {
            return new SecurityCall(VENDOR_NONE, null, null);
        }
    }

    public static boolean isForbiddenTargetException(Exception e) {
        // A reflective invoke wraps what the method threw, so that cause is checked.
        Throwable t = e instanceof InvocationTargetException
            ? ((InvocationTargetException) e).getTargetException() : e;
        // The class is matched by name because it exists only in some browsers.
        return t != null && t.getClass().getName().endsWith("ForbiddenTargetException");
    }
}
