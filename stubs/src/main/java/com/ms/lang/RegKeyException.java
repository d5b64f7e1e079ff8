/*
 * Stand-in for the Microsoft VM's com.ms.lang.RegKeyException: a registry key or value is missing.
 */
package com.ms.lang;

public class RegKeyException extends Exception {
    public RegKeyException(String s) {
        super(s);
    }
}
