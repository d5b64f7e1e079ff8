package com.sun.portal.netmail.protocol;

import java.io.Serializable;
import java.util.Vector;

/** Messages composed offline, waiting to be sent (NewMessage elements). */
public class Outbox implements Serializable {
    public Vector msgs = new Vector();
}
