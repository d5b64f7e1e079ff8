package com.sun.portal.netmail.protocol;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The mail session: the profile, the account with its folders, the address books and the
 * outbox. Logging in fills it from the servlet's answer; it is also what the offline cache saves.
 */
public class Session implements Requestor, Serializable {
    /**
     * Static: one portal context, sent with every login.
     */
    static String context = "";

    public String sessionId = "";
    /** 0 none, 1 the mail server refused the account, 2 the portal session is not valid, 3 profile not saved. */
    public int problemCode;
    public Preferences prefs = new Preferences();
    public Account primaryAccount = new Account();
    public Outbox outbox = new Outbox();
    public AddressBook[] addressBooks = new AddressBook[0];
    public PersonalAddressBook pab = new PersonalAddressBook();
    boolean connected;
    /** Changes made offline, each [Requestor, Integer op, Serializable[] args]: reconnect sends them again. */
    Vector kept = new Vector();

    public static void setContext(String c) {
        context = c;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Queues the login. */
    public void init(Controller c) {
        // FALSE marks a fresh login, so opCompleted replaces the account, the address books and
        // the personal book.
        c.getRequest().startOp(this, Request.LOGIN, new Serializable[] { context, Boolean.FALSE });
    }

    /**
     * Logs in again, keeping the folders and messages already here, then sends the changes made
     * offline and the messages waiting in the outbox.
     */
    public void reconnect(Controller c) {
        Request r = c.getRequest();
        // The login goes first, so the replayed changes and the sends follow it in the same batch.
        r.startOp(this, Request.LOGIN, new Serializable[] { context, Boolean.TRUE });
        for (Enumeration e = kept.elements(); e.hasMoreElements();) {
            Object[] k = (Object[])e.nextElement();
            // The requestor, the op id and the args are replayed exactly as they were kept.
            r.startOp((Requestor)k[0], ((Integer)k[1]).intValue(), (Serializable[])k[2]);
        }
        for (Enumeration e = outbox.msgs.elements(); e.hasMoreElements();)
            outbox.send(c, (NewMessage)e.nextElement());
    }

    /** Offline, the no-op request hands every operation here: the changes are kept for reconnect. */
    public void keep(Requestor r, int op, Serializable[] args) {
        switch (op) {
        case Request.SET_FLAG:
        case Request.COPY_MESSAGE:
        case Request.EXPUNGE:
        case Request.CREATE_FOLDER:
        case Request.DELETE_FOLDER:
        case Request.RENAME_FOLDER:
            // Only changes to server state are kept. Loads, searches and headers are dropped, and
            // sends wait in the outbox instead.
            kept.addElement(new Object[] { r, new Integer(op), args });
        }
    }

    public void saveProfile(Controller c) {
        c.getRequest().startOp(this, Request.SAVE_PROFILE, new Serializable[] { prefs, pab });
    }

    public void disconnect(Controller c) {
        c.getRequest().startOp(this, Request.LOGOUT, prefs);
    }

    public void forceDisconnect() {
        connected = false;
    }

    public void opCompleted(Controller c, int opId, Serializable[] args, Serializable[] result) {
        switch (opId) {
        case Request.LOGIN:
            problemCode = ((Integer)result[0]).intValue();
            // A null field in the answer keeps the current value.
            if (result[1] != null)
                sessionId = (String)result[1];
            if (result[2] != null)
                prefs = (Preferences)result[2];
            connected = problemCode == 0;
            // The kept changes were already queued after this login, so a successful login can
            // drop them.
            if (connected)
                kept.removeAllElements();
            // args[1] is the reconnect flag. A reconnect keeps the folders and messages already
            // here.
            if (connected && !((Boolean)args[1]).booleanValue()) {
                primaryAccount = (Account)result[3];
                addressBooks = (AddressBook[])result[4];
                pab = (PersonalAddressBook)result[5];
            }
            c.sessionUpdated(this);
            break;
        case Request.LOGOUT:
            connected = false;
            c.sessionUpdated(this);
            break;
        case Request.SAVE_PROFILE:
            c.profileSaved(((Boolean)result[0]).booleanValue());
            break;
        }
    }
}
