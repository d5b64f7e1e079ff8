package com.sun.portal.netmail.protocol;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

/**
 * The user's mail profile, kept by the mail servlet and edited in the account and
 * preferences windows. Every String is non-null.
 */
public class Preferences implements Serializable {
    public String IMAPServerName = "",
                  IMAPUserName = "",
                  IMAPPassword = "",
                  SMTPServerName = "",
                  fromAddress = "",
                  replyToAddress = "",
                  defaultDomain = "",
                  rootFolder = "",
                  sentMessagesFolder = "",
                  signature = "",
                  indentPrefix = "> ",
                  textColor = "",
                  backgroundColor = "",
                  gridColWidths = "";
    public boolean addSignature, autoFolderLoad, autopurge, autosave, logMessages,
                   multipleReadWindows, replyWithAuthor = true, replyWithBody = true, replyWithDate;
    /** autoload: index of the autoload choice, 1 = none. */
    public int autoload = 1, initialHeaders = 100, inactivityInterval, maxAttachLen,
               textStyle, textSize, gridHeight, sortKey, viewKey;
    /**
     * Each Rectangle starts at 0,0 with zero width and height.
     */
    public Rectangle folderWinBounds = new Rectangle(), readWinBounds = new Rectangle(), composeWinBounds = new Rectangle();
    /** Names of the settings the administrator does not let the user change. */
    public Vector disabled = new Vector();

    public boolean isDisabled(String name) {
        // Vector.contains compares with equals, so the name must match exactly, including case.
        return disabled.contains(name);
    }
}
