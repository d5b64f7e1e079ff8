package com.sun.portal.netmail.protocol;

/** A non-text part of a received message (an attachment). */
public class OtherMessagePart extends MessagePart {
    /**
     * Each field is empty rather than null until it is set.
     */
    public String filename, desc, encoding = "";
}
