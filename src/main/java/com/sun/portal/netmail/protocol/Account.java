/*
 * Keeps an account's folders in a table keyed by folder name and reconciles that table with folder
 * lists from the server. list and listAll queue a LIST_FOLDERS operation on the controller's
 * current request, with this account as requestor. When the list returns, opCompleted merges it
 * into the table and drops known folders under the listed parent that the list no longer holds. It
 * then tells the controller that the account and the parent folder (INBOX for the root) changed.
 * Folder.folderChanged also edits the table through addFolder and removeFolder while holding the
 * account's lock.
 */
package com.sun.portal.netmail.protocol;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The mail account: its folders by name. */
public class Account implements Requestor, Serializable {
    public String folderSeparator = "/";
    Hashtable folders = new Hashtable();

    public Folder getFolder(String name) {
        return name == null ? null : (Folder)folders.get(name);
    }

    public Enumeration folderNames() {
        return folders.keys();
    }

    /**
     * Keys by the folder's current name. A renamed folder must therefore be removed before its
     * name changes and added back after, and a second folder with the same name replaces the
     * first.
     */
    public void addFolder(Folder f) {
        f.account = this;
        folders.put(f.getName(), f);
    }

    void removeFolder(Folder f) {
        folders.remove(f.getName());
        f.account = null;
    }

    /** Lists the folders under parent (only the subscribed ones if subscribedOnly). */
    public void list(Controller c, Folder parent, boolean subscribedOnly) {
        c.getRequest().startOp(this, Request.LIST_FOLDERS,
                               new Serializable[] { parent.getName(), Boolean.valueOf(subscribedOnly) });
    }

    public void listAll(Controller c) {
        c.getRequest().startOp(this, Request.LIST_FOLDERS, new Serializable[] { "", Boolean.FALSE });
    }

    /** Merges a folder list: known folders keep their messages, new ones are added, missing ones go. */
    public void opCompleted(Controller c, int opId, Serializable[] args, Serializable[] result) {
        if (opId != Request.LIST_FOLDERS)
            return;
        String parent = (String)args[0];
        // For parent "Work" and separator "/", prefix is "Work/", so only folders under Work can
        // be dropped as gone; the root "" makes every known folder a candidate.
        String prefix = parent.length() == 0 ? "" : parent + folderSeparator;
        Vector listed = (Vector)result[0];
        Hashtable names = new Hashtable();
        synchronized (this) {
            for (Enumeration e = listed.elements(); e.hasMoreElements();) {
                Folder f = (Folder)e.nextElement();
                names.put(f.getName(), f);
                Folder known = getFolder(f.getName());
                if (known == null) {
                    addFolder(f);
                } else {
                    known.isParent = f.isParent;
                    known.isReadOnly = f.isReadOnly;
                }
            }
            // Folders to drop are collected first and removed afterwards, so the table is not
            // changed while it is being enumerated.
            Vector gone = new Vector();
            for (Enumeration e = folders.elements(); e.hasMoreElements();) {
                Folder f = (Folder)e.nextElement();
                if (f.getName().startsWith(prefix) && names.get(f.getName()) == null)
                    gone.addElement(f);
            }
            for (Enumeration e = gone.elements(); e.hasMoreElements();)
                removeFolder((Folder)e.nextElement());
        }
        c.accountUpdated(this);
        // A list of the root reports through INBOX; op 1 is "folders listed" among
        // Controller.folderUpdated's codes.
        Folder f = parent.length() == 0 ? getFolder("INBOX") : getFolder(parent);
        if (f != null)
            c.folderUpdated(f, 1, 0);
    }
}
