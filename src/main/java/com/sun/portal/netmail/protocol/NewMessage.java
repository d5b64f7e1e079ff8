package com.sun.portal.netmail.protocol;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/** A message being composed or waiting in the outbox. */
public class NewMessage implements Serializable {
    /**
     * Unlike Message, a new message has bcc and no from.
     */
    public AddressList to = new AddressList(), cc = new AddressList(),
                       bcc = new AddressList(), replyto = new AddressList();
    public String subj = "", body = "";
    /** MessagePart elements: local files and forwarded messages. */
    public Vector attachments = new Vector();
    public boolean log, returnReceipt;
    public Date sentat;
}
