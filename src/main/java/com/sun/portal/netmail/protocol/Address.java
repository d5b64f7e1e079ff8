package com.sun.portal.netmail.protocol;

import java.io.Serializable;

/** One mail address with its optional personal name. */
public class Address implements Serializable, Cloneable {
    public String address, name;

    public Address(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** "user@host (Name)" with the name, else the bare address. */
    public String getAddress(boolean withName) {
        // An empty name counts as none: ("a@b", "") gives "a@b".
        if (withName && name != null && name.length() > 0)
            return address + " (" + name + ")";
        return address;
    }

    public Object clone() throws CloneNotSupportedException {
        return new Address(address, name);
    }

    public String toString() {
        return getAddress(true);
    }
}
