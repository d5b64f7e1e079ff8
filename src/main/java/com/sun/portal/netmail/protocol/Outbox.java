package com.sun.portal.netmail.protocol;

import java.io.Serializable;
import java.util.Vector;

/** Messages waiting to be sent (NewMessage elements); the controller takes out the ones sent. */
public class Outbox implements Requestor, Serializable {
    public Vector msgs = new Vector();

    public void send(Controller c, NewMessage msg) {
        // The message is the only argument. opCompleted reads it back as args[0].
        c.getRequest().startOp(this, Request.SEND_MESSAGE, msg);
    }

    public void opCompleted(Controller c, int opId, Serializable[] args, Serializable[] result) {
        if (opId == Request.SEND_MESSAGE) {
            // result[0] holds the addresses the server refused, or null.
            c.newMessageSent((NewMessage)args[0], (String)result[0]);
        }
    }
}
