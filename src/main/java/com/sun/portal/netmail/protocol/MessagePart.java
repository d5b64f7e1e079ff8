package com.sun.portal.netmail.protocol;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * One part of a message: its type and size come with the headers, its content is loaded on
 * demand (content == null until then).
 */
public class MessagePart implements Requestor, Serializable {
    /** Names a part on the server: folder, message UID and part number. */
    public static class Ref implements Serializable {
        public String folder;
        public long UID;
        public int part;

        public Ref(String folder, long UID, int part) {
            this.folder = folder;
            this.UID = UID;
            this.part = part;
        }

        public String toArgString() {
            try {
                // The folder name is URL-encoded so that it can go in a query string. Every Java
                // platform supports UTF-8.
                return "folder=" + java.net.URLEncoder.encode(folder, "UTF-8") + "&uid=" + UID + "&part=" + part;
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }
    }

    public String mimeType = "text/plain";
    public int size;
    public byte[] content;
    public boolean isAttachment;
    /** The message holding this part and the part's number in it. */
    public Message message;
    public int partNumber;

    public String getMIMEType() {
        return mimeType;
    }

    public boolean isCached() {
        return content != null;
    }

    public boolean isAttachment() {
        return isAttachment;
    }

    public String getContentAsString() {
        if (content == null)
            return "";
        try {
            return new String(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset.
            return new String(content);
        }
    }

    public Ref getRef() {
        // Needs message and its folder to be set, as addPart and a folder's messages provide.
        return new Ref(message.folder.getName(), message.UID, partNumber);
    }

    /** Queues loading the content unless it is here; answers the bytes to fetch. */
    public int load(Controller c, boolean all, boolean quiet, boolean autoload) {
        if (isCached())
            return 0;
        Ref r = getRef();
        c.getRequest().startOp(this, Request.LOAD_PART,
                               new Serializable[] { r.folder, new Long(r.UID), new Integer(r.part) });
        // The size given with the headers, which the callers add up into the bytes queued.
        return size;
    }

    public void opCompleted(Controller c, int opId, Serializable[] args, Serializable[] result) {
        // A null result leaves content null, so the part stays uncached and the next load asks
        // again.
        if (opId == Request.LOAD_PART && result[0] != null) {
            content = (byte[])result[0];
            c.messagePartUpdated(this);
        }
    }
}
