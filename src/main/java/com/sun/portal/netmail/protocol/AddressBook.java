package com.sun.portal.netmail.protocol;

import java.io.Serializable;

/** An address book on the server that the compose window searches. */
public class AddressBook implements Requestor, Serializable {
    String name;

    public AddressBook(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Starts a search of its own; the request started is returned so that it can be stopped. */
    public Request search(Controller c, String query, int type, int max) {
        // The args are the book name, query, type and max. The reply gives the matches in
        // result[0] and the partial match in result[1].
        c.getRequest().startOp(this, Request.SEARCH_ADDRESSES,
                               new Serializable[] { getName(), query, new Integer(type), new Integer(max) });
        return c.startRequest();
    }

    public void opCompleted(Controller c, int opId, Serializable[] args, Serializable[] result) {
        if (opId == Request.SEARCH_ADDRESSES)
            c.foundAddresses(this, (AddressList)result[0], (String)result[1]);
    }
}
