/*
 * Holds a received message's header fields, flags and parts, and sends flag changes, copies and
 * header loads as requests on the controller. setFlag, copyTo and loadFullHeader each queue an op
 * on the controller's current request, naming the message by its folder's name and its UID.
 * opCompleted applies the reply and notifies the controller. folder must be set, as
 * Folder.addMessage does, before any of these is called.
 */
package com.sun.portal.netmail.protocol;

import java.io.Serializable;
import java.util.Date;

/**
 * A received message: its headers, flags (2 answered, 4 deleted, 8 seen) and parts.
 */
public class Message extends MessagePart implements Cloneable {
    public static final byte ANSWERED = 2, DELETED = 4, SEEN = 8;

    public long UID;
    /**
     * The message's sequence number in its folder, which Folder renumbers on expunge; UID stays
     * fixed.
     */
    int number;
    public byte flags;
    /** Sort weight of the status: 1 deleted, 2 answered, 3 seen, 4 new. */
    public int statusweight = 4;
    public AddressList from = new AddressList(), to = new AddressList(),
                       cc = new AddressList(), replyto = new AddressList();
    public String subj = "", fullheader = "";
    public Date date;
    /** Size in bytes, and in lines when the byte size is unknown (0). */
    public int intsize, sizeLines;
    public boolean found;
    public int displayIndex;
    public MessagePart[] messageParts = new MessagePart[0];
    public Folder folder;
    boolean expunged;

    public Message(long UID, int number) {
        this.UID = UID;
        this.number = number;
        mimeType = "message/rfc822";
    }

    public int IMAPnumber() {
        return number;
    }

    public void setFlags(byte f) {
        flags = f;
        // Deleted outranks answered, and answered outranks seen: flags 2 and 8 together give
        // weight 2.
        statusweight = (f & DELETED) != 0 ? 1 : (f & ANSWERED) != 0 ? 2 : (f & SEEN) != 0 ? 3 : 4;
    }

    public boolean isDeleted() {
        return (flags & DELETED) != 0;
    }

    /** Attachments and messages of read-only folders cannot be flagged. */
    public boolean isReadOnly() {
        return isAttachment || folder == null || folder.isReadOnly;
    }

    public boolean isExpunged() {
        return expunged;
    }

    public boolean isCached() {
        for (int i = 0; i < messageParts.length; i++)
            if (!messageParts[i].isCached())
                return false;
        // A message with no parts is not cached; otherwise every part must be cached.
        return messageParts.length > 0;
    }

    public void addPart(MessagePart p) {
        MessagePart[] a = new MessagePart[messageParts.length + 1];
        System.arraycopy(messageParts, 0, a, 0, messageParts.length);
        a[messageParts.length] = p;
        p.message = this;
        // Parts are numbered from 0 in the order they are added, and the array is copied to grow
        // by one each time.
        p.partNumber = messageParts.length;
        messageParts = a;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setFlag(Controller c, byte flag, boolean on) {
        // The flag changes locally before the server answers; the flags in the reply then
        // overwrite it.
        setFlags((byte)(on ? flags | flag : flags & ~flag));
        c.getRequest().startOp(this, Request.SET_FLAG, new Serializable[] {
            folder.getName(), new Long(UID), new Byte(flag), Boolean.valueOf(on) });
    }

    public void copyTo(Controller c, Folder dest) {
        c.getRequest().startOp(this, Request.COPY_MESSAGE, new Serializable[] {
            folder.getName(), new Long(UID), dest.getName() });
    }

    public void loadFullHeader(Controller c) {
        c.getRequest().startOp(this, Request.LOAD_HEADER, new Serializable[] { folder.getName(), new Long(UID) });
    }

    /** Queues loading the text part, and every part when all is set; answers the bytes to fetch. */
    public int load(Controller c, boolean all, boolean quiet, boolean autoload) {
        int bytes = 0;
        for (int i = 0; i < messageParts.length; i++)
            if (all || i == 0)
                bytes += messageParts[i].load(c, all, quiet, autoload);
        return bytes;
    }

    public void opCompleted(Controller c, int opId, Serializable[] args, Serializable[] result) {
        switch (opId) {
        case Request.SET_FLAG:
            setFlags(((Byte)result[0]).byteValue());
            c.messageUpdated(this);
            break;
        case Request.COPY_MESSAGE:
            int why = ((Integer)result[0]).intValue();
            // 0 means the copy succeeded; any other value goes to copyFailed with no new message.
            if (why != 0)
                c.copyFailed(null, this, why);
            break;
        case Request.LOAD_HEADER:
            fullheader = (String)result[0];
            c.messageUpdated(this);
            break;
        }
    }
}
