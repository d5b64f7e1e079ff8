package com.sun.portal.netmail.protocol;

import java.io.Serializable;

/** A model object that queues operations on a Request and takes their results. */
public interface Requestor {
    /**
     * args are those the operation was started with. result follows the layout listed in Request.
     */
    void opCompleted(Controller c, int opId, Serializable[] args, Serializable[] result);
}
