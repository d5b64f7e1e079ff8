package com.sun.portal.netmail.protocol;

import java.io.Serializable;

/**
 * The applet side of the protocol (NetMail implements it): hands out and starts requests,
 * follows their progress, and is told when the model changes.
 */
public interface Controller {
    /**
     * Operations are added to the request getRequest returns, and startRequest starts it, as
     * Folder.folderChanged does after listAll.
     */
    Request getRequest();

    Request startRequest();

    Request startRequest(String message);

    void responseStarted(Request req, int estimatedBytes);

    void responseFinished(Request req, int why);

    void responseBytesRead(Request req, int bytes);

    void asyncResponse(int which, Serializable[] args);

    void foundMessages(Message[] messages);

    void foundAddresses(AddressBook book, AddressList items, String partialMatch);

    void accountUpdated(Account account);

    /** op: 0 opened/loaded, 1 folders listed, 2 created, 3 expunged (arg = count), 4 deleted, 5 renamed. */
    void folderUpdated(Folder f, int op, int arg);

    void sessionUpdated(Session s);

    void newMessageSent(NewMessage msg, String badAddresses);

    void messageUpdated(Message msg);

    void messagePartUpdated(MessagePart part);

    void profileSaved(boolean ok);

    void copyFailed(Message msg, Message srcMessage, int why);
}
