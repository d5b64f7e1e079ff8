/*
 * Models one mail folder and the message headers loaded so far, keyed by message UID, and turns
 * folder operations into requests on the controller. open, fetchHeaders, expunge, create, delete,
 * rename and search each queue an op on the controller's current request with this folder as
 * requestor. opCompleted dispatches on the op id: it merges headers through setHeaders, removes
 * and renumbers messages on expunge, or updates the owning Account on create, delete and rename.
 * Results are reported through the controller's folderUpdated codes. The msgs table is changed
 * under the folder's lock and the account's table under the account's lock.
 */
package com.sun.portal.netmail.protocol;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A mail folder and the headers of its messages loaded so far (by UID). Messages are numbered
 * 1..exists on the server; opening a folder loads the last headers, fetchHeaders the others.
 */
public class Folder implements Requestor, Serializable {
    /** Names a folder in a reply. */
    public static class Ref implements Serializable {
        public String name;
        public long UID;

        public Ref(String name, long UID) {
            this.name = name;
            this.UID = UID;
        }
    }

    /** The account holding it; null once the folder is gone. */
    public Account account;
    /**
     * name changes on rename, while originalName keeps the name given at construction.
     */
    String name, originalName;
    /** The folder's UID validity: its messages' UIDs hold while it stays the same. */
    public long UID = -1;
    /** The number of messages on the server. */
    public int exists;
    public boolean isParent, isDeleted, isReadOnly;
    /**
     * Also set once the folder is opened or its creation succeeds.
     */
    boolean created;
    /**
     * Maps a Long UID to its Message; keys are Long so that getMsg(Long) finds them.
     */
    Hashtable msgs = new Hashtable();

    public Folder(Account account, String name, boolean created) {
        this.account = account;
        this.name = this.originalName = name;
        this.created = created;
    }

    public String getName() {
        return name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isSentMessagesFolder(Preferences prefs) {
        // The length check keeps a folder with an empty name from counting as the sent folder when
        // sentMessagesFolder is also empty.
        return name.length() > 0 && name.equals(prefs.sentMessagesFolder);
    }

    public Ref getRef() {
        return new Ref(name, UID);
    }

    public synchronized void addMessage(Message m) {
        m.folder = this;
        // A message with the same UID replaces the one stored before.
        msgs.put(new Long(m.UID), m);
    }

    public Enumeration getIMAPuids() {
        return msgs.keys();
    }

    public Message getMsg(Long uid) {
        return (Message)msgs.get(uid);
    }

    public Enumeration getMessages() {
        return msgs.elements();
    }

    public int size() {
        return msgs.size();
    }

    private boolean[] loadedNumbers() {
        // Index 0 is unused. Numbers outside 1..exists are ignored, so the array stays in bounds
        // even when stored numbers are stale.
        boolean[] loaded = new boolean[exists + 1];
        for (Enumeration e = msgs.elements(); e.hasMoreElements();) {
            int n = ((Message)e.nextElement()).IMAPnumber();
            if (n > 0 && n <= exists)
                loaded[n] = true;
        }
        return loaded;
    }

    /** The highest message number whose header is not loaded, 0 when none is missing. */
    public int lastMissingMsg() {
        // With exists 5 and messages 3 to 5 loaded, the loop returns 2; with all five loaded it
        // returns 0.
        boolean[] loaded = loadedNumbers();
        for (int n = exists; n > 0; n--)
            if (!loaded[n])
                return n;
        return 0;
    }

    /** The highest loaded message number below n, 0 when none. */
    public int firstMsgBefore(int n) {
        boolean[] loaded = loadedNumbers();
        // Starts at n-1, capped at exists. For n 4 with messages 1 and 3 loaded it returns 3; for
        // n 1 the loop does not run and 0 is returned.
        for (int i = Math.min(n - 1, exists); i > 0; i--)
            if (loaded[i])
                return i;
        return 0;
    }

    /** Opens the folder on the server, loading the headers of its last n messages. */
    public void open(Controller c, int n) {
        c.getRequest().startOp(this, Request.OPEN_FOLDER, new Serializable[] { name, new Integer(n) });
    }

    public void fetchHeaders(Controller c, int lo, int hi) {
        c.getRequest().startOp(this, Request.FETCH_HEADERS,
                               new Serializable[] { name, new Integer(lo), new Integer(hi) });
    }

    public void expunge(Controller c) {
        c.getRequest().startOp(this, Request.EXPUNGE, name);
    }

    public void create(Controller c) {
        c.getRequest().startOp(this, Request.CREATE_FOLDER, name);
    }

    public void delete(Controller c) {
        c.getRequest().startOp(this, Request.DELETE_FOLDER, name);
    }

    public void rename(Controller c, String newName) {
        c.getRequest().startOp(this, Request.RENAME_FOLDER, new Serializable[] { name, newName });
    }

    public void search(Controller c, SearchCriteria criteria) {
        c.getRequest().startOp(this, Request.SEARCH, new Serializable[] { name, criteria });
    }

    synchronized void setHeaders(long uid, Vector headers) {
        // A changed UID validity means stored UIDs no longer name the same messages, so all loaded
        // headers are dropped before the new ones are merged.
        if (uid != UID)
            msgs.clear();
        UID = uid;
        for (Enumeration e = headers.elements(); e.hasMoreElements();) {
            Message m = (Message)e.nextElement(), known = getMsg(new Long(m.UID));
            // a message already here keeps its loaded parts
            if (known != null) {
                known.number = m.number;
                known.setFlags(m.flags);
            } else {
                addMessage(m);
            }
        }
    }

    public void opCompleted(Controller c, int opId, Serializable[] args, Serializable[] result) {
        switch (opId) {
        case Request.OPEN_FOLDER:
            // The reply holds the message count, the read-only flag, the UID validity and the
            // header Vector, read here from indexes 1, 2, 0 and 3.
            exists = ((Integer)result[1]).intValue();
            isReadOnly = ((Boolean)result[2]).booleanValue();
            created = true;
            setHeaders(((Long)result[0]).longValue(), (Vector)result[3]);
            c.folderUpdated(this, 0, 0);
            break;
        case Request.FETCH_HEADERS:
            setHeaders(((Long)result[0]).longValue(), (Vector)result[1]);
            c.folderUpdated(this, 0, 0);
            break;
        case Request.SEARCH:
            Vector found = new Vector();
            for (Enumeration e = ((Vector)result[0]).elements(); e.hasMoreElements();) {
                // Search results are UIDs. Only messages whose headers are loaded are marked found
                // and reported; the other UIDs are skipped.
                Message m = getMsg((Long)e.nextElement());
                if (m != null) {
                    m.found = true;
                    found.addElement(m);
                }
            }
            Message[] a = new Message[found.size()];
            found.copyInto(a);
            c.foundMessages(a);
            break;
        case Request.EXPUNGE:
            expunged(c, (Vector)result[0]);
            break;
        case Request.CREATE_FOLDER:
        case Request.DELETE_FOLDER:
        case Request.RENAME_FOLDER:
            // result[0] tells whether the server carried out the change.
            folderChanged(c, opId, args, ((Boolean)result[0]).booleanValue());
            break;
        }
    }

    /** Drops the expunged messages (their read windows close) and renumbers the others. */
    void expunged(Controller c, Vector uids) {
        // Messages are removed under the lock, but the controller is told outside it, so its
        // callbacks run without the folder locked.
        Vector gone = new Vector();
        synchronized (this) {
            for (Enumeration e = uids.elements(); e.hasMoreElements();) {
                Message m = (Message)msgs.remove(e.nextElement());
                if (m != null) {
                    m.expunged = true;
                    gone.addElement(m);
                }
            }
        }
        for (Enumeration e = gone.elements(); e.hasMoreElements();)
            c.messageUpdated((Message)e.nextElement());
        synchronized (this) {
            for (Enumeration e = msgs.elements(); e.hasMoreElements();) {
                Message m = (Message)e.nextElement();
                // Each remaining message moves down by the number of expunged messages numbered
                // below it. With 2 and 5 expunged, message 7 becomes 5 and message 3 becomes 2.
                int before = 0;
                for (Enumeration g = gone.elements(); g.hasMoreElements();)
                    if (((Message)g.nextElement()).number < m.number)
                        before++;
                m.number -= before;
            }
            // exists drops by the count of UIDs the server reported, including UIDs whose headers
            // were never loaded.
            exists -= uids.size();
        }
        c.folderUpdated(this, 3, uids.size());
    }

    /**
     * A folder created, deleted or renamed. A refused rename keeps the folder and lists the folders
     * again, which drops it when the server no longer has it.
     */
    void folderChanged(Controller c, int opId, Serializable[] args, boolean done) {
        // account is read once because a refused create sets it to null below; a folder with no
        // account does nothing.
        Account a = account;
        if (a == null)
            return;
        synchronized (a) {
            if (opId == Request.CREATE_FOLDER) {
                if (done) {
                    created = true;
                    a.addFolder(this);
                } else {
                    // A refused create leaves the folder detached from any account.
                    account = null;
                }
            } else if (opId == Request.DELETE_FOLDER) {
                // The folder leaves the table even when the delete failed; isDeleted records which
                // case it was.
                isDeleted = done;
                a.removeFolder(this);
            } else if (done) {
                String oldName = name, newName = (String)args[1];
                // The folder and every folder under it (name starting with the old name plus the
                // separator) are gathered first. Each is then removed, renamed by swapping the old
                // prefix, and added back, since the table is keyed by name. With separator "/",
                // renaming "Work" to "Old" turns "Work/Trips" into "Old/Trips".
                Vector under = new Vector();
                for (Enumeration e = a.folders.elements(); e.hasMoreElements();) {
                    Folder f = (Folder)e.nextElement();
                    if (f == this || f.name.startsWith(oldName + a.folderSeparator))
                        under.addElement(f);
                }
                for (Enumeration e = under.elements(); e.hasMoreElements();) {
                    Folder f = (Folder)e.nextElement();
                    a.removeFolder(f);
                    f.name = newName + f.name.substring(oldName.length());
                    a.addFolder(f);
                }
            }
        }
        // listAll queues the list on the current request and startRequest sends it, so the
        // server's answer decides whether the folder stays.
        if (!done && opId == Request.RENAME_FOLDER) {
            a.listAll(c);
            c.startRequest();
        }
        c.accountUpdated(a);
        // A failed delete or rename reports 0 (opened/loaded). Create reports 2 whether it
        // succeeded or not; a successful delete reports 4 and a successful rename 5.
        c.folderUpdated(this, !done && opId != Request.CREATE_FOLDER ? 0
                        : opId == Request.CREATE_FOLDER ? 2 : opId == Request.DELETE_FOLDER ? 4 : 5, 0);
    }
}
