package com.sun.portal.netmail.protocol;

import java.io.Serializable;

/**
 * One HTTP request to the mail servlet, carrying a batch of operations (ServletRequest
 * implements it). Each operation is written as writeInt(op) + writeObject(Serializable[] args);
 * the servlet answers each, in order, with writeInt(op) + writeObject(Serializable[] result),
 * then may add asynchronous [int id][Serializable[]] pairs until the end of the reply.
 *
 * The operation ids below are the wire protocol, shared by the applet and the mail servlet.
 * Each line gives the arguments and the result.
 */
public interface Request {
    /**
     * These values are the wire protocol. Renumbering one breaks the servlet. 7 belongs to the
     * NEW_MESSAGES reply, so no operation may use it, and LOAD_HEADER is 18 although it is listed
     * here.
     */
    int LOGIN = 1,          // [String context, Boolean reconnect] -> [Integer problemCode, String sessionId,
                            //   Preferences, Account (folders listed, INBOX open), AddressBook[], PersonalAddressBook]
        LOGOUT = 2,         // [Preferences] -> []
        SAVE_PROFILE = 3,   // [Preferences, PersonalAddressBook] -> [Boolean saved]
        LIST_FOLDERS = 4,   // [String parent ("" = all), Boolean subscribedOnly] -> [Vector of Folder (unattached)]
        OPEN_FOLDER = 5,    // [String folder, Integer headers] -> [Long UID, Integer exists, Boolean readOnly, Vector of Message]
        FETCH_HEADERS = 6,  // [String folder, Integer lo, Integer hi] -> [Long UID, Vector of Message]
        SET_FLAG = 8,       // [String folder, Long msgUID, Byte flag, Boolean on] -> [Byte flags]
        COPY_MESSAGE = 9,   // [String folder, Long msgUID, String toFolder] -> [Integer why (0 = copied)]
        LOAD_PART = 10,     // [String folder, Long msgUID, Integer part] -> [byte[] content]
        LOAD_HEADER = 18,   // [String folder, Long msgUID] -> [String fullheader]
        EXPUNGE = 11,       // [String folder] -> [Vector of Long expunged UIDs]
        CREATE_FOLDER = 12, // [String folder] -> [Boolean done]
        DELETE_FOLDER = 13, // [String folder] -> [Boolean done]
        RENAME_FOLDER = 14, // [String folder, String newName] -> [Boolean done]
        SEARCH = 15,        // [String folder, SearchCriteria] -> [Vector of Long UIDs found]
        SEARCH_ADDRESSES = 16, // [String book, String query, Integer type, Integer max] -> [AddressList, String error]
        SEND_MESSAGE = 17;  // [NewMessage] -> [String badAddresses or null]

    /** Asynchronous reply id: new messages arrived, [Folder.Ref, Vector of Message]. */
    int NEW_MESSAGES = 7;

    /**
     * A single argument is read back as args[0], as Outbox.opCompleted does with the NewMessage.
     */
    void startOp(Requestor r, int op, Serializable arg);

    /**
     * args reach the requestor's opCompleted again. Session reads the reconnect flag from args[1].
     */
    void startOp(Requestor r, int op, Serializable[] args);
}
