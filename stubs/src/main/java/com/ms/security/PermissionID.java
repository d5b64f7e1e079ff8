/*
 * Stand-in for the Microsoft VM's com.ms.security.PermissionID: the permission names the
 * programs assert through PolicyEngine.
 */
package com.ms.security;

public class PermissionID {
    public static final PermissionID CLIENTSTORE = new PermissionID("CLIENTSTORE");
    public static final PermissionID REGISTRY = new PermissionID("REGISTRY");
    public static final PermissionID NETIO = new PermissionID("NETIO");
    public static final PermissionID FILEIO = new PermissionID("FILEIO");

    private final String name;

    private PermissionID(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
