/*
 * Stand-in for the Microsoft VM's com.ms.security.PolicyEngine. The programs only call it on
 * that VM; here asserting a permission does nothing.
 */
package com.ms.security;

public class PolicyEngine {
    public static void assertPermission(PermissionID id) {
    }
}
