package com.sun.portal.netmail.protocol;

import java.util.Hashtable;

/** The user's own address book: alias -> address list, saved with the profile. */
public class PersonalAddressBook extends AddressBook {
    /**
     * Static, so setName changes the name that every instance reports.
     */
    static String displayName = "";

    public Hashtable addressBook = new Hashtable();

    public PersonalAddressBook() {
        super(null);
    }

    public static void setName(String name) {
        displayName = name;
    }

    public String getName() {
        return displayName;
    }
}
