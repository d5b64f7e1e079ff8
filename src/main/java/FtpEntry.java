/*
 * Folder entry of a remote file tree bound to a ConnectionSettings store. expand asks the file
 * servlet for a listing with func expandVMS and reads it as four-line records of type, name, size
 * and date. When updating, directory records become child folders and other records become file
 * entries, both handed to the applet. The store is notified before the request, and
 * finishOperation runs in a finally block, so each expand ends the operation even on failure.
 * connect pushes the owner and OS type into the store as username and password, and getOsType
 * falls back to the store password.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;

public class FtpEntry extends ConflictHandler {
    private String s_os_type;
    private String sOwnerContainer;
    /**
     * Child folders keyed by name and filled by addChild; a second child with the same name
     * replaces the first here.
     */
    private Hashtable dtreeContainer;
    private String displayName;
    private ConnectionSettings hStore;
    /**
     * File entries keyed by getDirectory, cleared at the start of each expand.
     */
    private Hashtable aTreeContainer = new Hashtable();

    String getTargetPath() {
        return displayName;
    }

    /**
     * Replaces the OS type only when it is unset or when bfrc forces it; setUserName follows the
     * same rule for the owner.
     */
    void setOsType(String s_os, boolean bfrc) {
        if (s_os_type == null || bfrc)
            s_os_type = s_os;
    }

    void setUserName(String s_root, boolean bfrc) {
        if (sOwnerContainer == null || bfrc)
            sOwnerContainer = s_root;
    }

    /**
     * The child is recorded in dtreeContainer before the applet is told about it.
     */
    EncodingSource addChild(String s_child) {
        EncodingSource e_child = new EncodingSource(this, s_child);
        dtreeContainer.put(e_child.name, e_child);
        getApplet().addFolder(e_child, this);
        return e_child;
    }

    /**
     * Returns true whenever the Owner construction completes.
     */
    public boolean openChild(MainPanel mf, String itemName) throws DataEntryException {
        new Owner(mf, itemName, this);
        return true;
    }

    /**
     * Synchronized on the entry, so concurrent expands of it run one after another over the shared
     * aTreeContainer.
     */
    public synchronized boolean expand(boolean bupdate) throws ExpandException {
        aTreeContainer.clear();

        hStore.notifyManager(this);

        String line = null;
        try {
            Hashtable params = buildParams(this);
            params.put("func", "expandVMS");
            ServerRequest req = new ServerRequest(getApplet(), params, AppResources.fileServletUrl);
            BufferedReader br = req.send();

            String obase = basePath;
            while (true) {
                line = br.readLine();
                // The listing ends at end of stream, at a line reading null, or at a line that is
                // a single space.
                if (line == null || line.equals("null") || line.equals(" ")) {
                    break;
                }
                // Checked before the general ERROR: prefix, which would also match a session
                // error.
                if (line.startsWith("ERROR: Session")) {
                    throw new ExpandException(displayName,
                            AppResources.messages.get("applet_warning52") +
                            (String) AppResources.messages.get("applet_warning53"));
                }

                if (line.startsWith("ERROR:")) {
                    throw new ExpandException(displayName,
                            line.substring("ERROR:".length(), line.length()).toString());
                }

                // The first line of a record must be a single type letter from this set; anything
                // else stops the expand.
                if (!line.equals("-") && !line.equals("d") && !line.equals("l") && !line.equals("d")
                        && !line.equals("b") && !line.equals("c") && !line.equals("p") && !line.equals("s")
                        && !line.equals("D"))
                    throw new ExpandException(displayName,
                            AppResources.messages.get("illegal_file_type") + line);

                String s_type = line;

                line = br.readLine();

                if (line == null) {
                    throw new ExpandException(displayName,
                            AppResources.messages.get("illegal_file_name") + line);
                }
                // A name equal to basePath, after trimming, is rejected.
                if (line.trim().equals(basePath)) {
                    throw new ExpandException(displayName,
                            AppResources.messages.get("illegal_file_name") + line);
                }

                String s_name = line;

                line = br.readLine();
                if (line == null) {
                    throw new ExpandException(displayName,
                            AppResources.messages.get("illegal_file_size") + line);
                }
                // The size must parse as an int: 4096 passes, while 4.0K or a value above
                // 2147483647 is rejected.
                try {
                    int i_size = Integer.parseInt(line);
                } catch (Exception pex) {
                    throw new ExpandException(displayName,
                            AppResources
                            .messages.get("illegal_file_size") + line);
                }

                String s_size = line;

                line = br.readLine();
                if (line == null) {
                    throw new ExpandException(displayName,
                            AppResources.messages.get("illegal_file_date") + line);
                }

                String s_date = line;
                // With bupdate false, every record is still read and checked, but nothing is
                // added.
                if (bupdate) {
                    // Both d and D count as folders; every other type, l included, becomes a file
                    // entry.
                    if (s_type.equalsIgnoreCase("D"))
                        addChild(s_name);
                    else {
                        FileOperations f_child =
                                new FileOperations(this, s_name, s_size, s_date);
                        aTreeContainer.put(f_child.getDirectory(), f_child);
                        getApplet().addFile(f_child);
                    }
                }
            }
            br.close();
            br = null;
        } catch (java.io.IOException ex) {
            ex.printStackTrace();

            // An IOException whose message starts with ERROR: is reported as a session
            // communication error, and any other as a general communication error.
            if (ex instanceof java.io.IOException &&
                    ex.getMessage().startsWith("ERROR:"))
                throw new ExpandException(getTargetPath(),
                        (String) AppResources.messages.get("error_session_communication"));
            else
                throw new ExpandException(getTargetPath(),
                        (String) AppResources.messages.get("error_in_communication_to_server"));
        } finally {
            hStore.finishOperation();
        }
        return true;
    }

    FtpEntry asFolder() {
        return this;
    }

    NetFileApplet getApplet() {
        return hStore.getApplet();
    }

    /**
     * The owner is replaced when it is unset or still equal to basePath.
     */
    void setUserNameIfAbsent(String var_value) {
        if (sOwnerContainer == null || sOwnerContainer.equals(basePath))
            sOwnerContainer = var_value;
    }

    /**
     * Always overwrites the OS type, even with null; for a WIN machine a null value is replaced by
     * the store password.
     */
    public void DataEntry(MainPanel frame, String s_display, String s_subsystem,
                          String var_value1, boolean bexpand)
            throws ExpandException {
        String s_machine_type = hStore.getMachineType();

        s_os_type = var_value1;
        if (s_machine_type.equals("WIN") && s_os_type == null) {
            s_os_type = hStore.getPassword();
        }

        if (bexpand)
            expand(true);
    }

    /**
     * A null OS type reads the store password instead, without storing it.
     */
    String getOsType() {
        if (s_os_type == null) {
            return getConnectionInfo().getPassword();
        }
        return s_os_type;
    }

    public void reportError(Object ex) {
        hStore.notifyManager(ex);
    }

    /**
     * Any failure from start is rethrown with basePath as the source.
     */
    public void addEntry(MainPanel dlg, String folderName, String fileName) throws DataEntryException {
        try {
            start(dlg, folderName, fileName, this);
        } catch (Exception ex) {
            throw new DataEntryException(basePath, ex.getMessage());
        }
    }

    /**
     * The owner ends as var_value1 and the OS type as s_subsystem.
     */
    FtpEntry(ConnectionSettings store, String s_display, String s_subsystem, String var_value1) {
        dtreeContainer = new Hashtable();
        sOwnerContainer = basePath;
        hStore = store;
        displayName = s_display;
        s_os_type = s_subsystem;
        sOwnerContainer = var_value1;
    }

    /**
     * Only for non-WIN types are the owner and OS type pushed into the shared settings as username
     * and password. A MachineAddException failure is reported as an invalid machine type.
     */
    public void connect(MainPanel frame, String var_value, String var_value1,
                        boolean bexpand)
            throws ExpandException {
        String s_machine_type = hStore.getMachineType();

        sOwnerContainer = var_value;
        s_os_type = var_value1;
        if (!s_machine_type.equals("WIN")) {
            try {
                hStore.setUsername(sOwnerContainer);
                hStore.setPassword(s_os_type);
            } catch (MachineAddException ex) {
                throw new ExpandException(ex.getLabel(),
                        (String) AppResources.messages.get("invalid_machine_type_error"));
            }
        }

        if (bexpand)
            expand(true);
    }

    /**
     * This fills a null OS type from basePath as a side effect. The result is then true only
     * when the owner is null or basePath is null too.
     */
    public boolean isFolderMode() {
        if (s_os_type == null)
            s_os_type = basePath;
        return sOwnerContainer == null || s_os_type == null;
    }

    String getRootPath() {
        return hStore.getPathSeparator();
    }

    /**
     * Delegates to createDirectory with this entry and returns its result.
     */
    public boolean deleteEntry(MainPanel frame,
                                      String path) throws DataEntryException {
        return createDirectory(frame, path, this);
    }

    String getUserName() {
        return sOwnerContainer;
    }

    /**
     * Example: machine srv1 and display name /data give srv1:/data.
     */
    String getDisplayName() {
        return hStore.
               getMachineName() + ":" + displayName;
    }

    void setOsTypeIfAbsent(String var_value) {
        if (s_os_type == null)
            s_os_type = var_value;
    }

    /**
     * Leaves the OS type null, so getOsType falls back to the store password until it is set.
     */
    FtpEntry(ConnectionSettings store, String s_display, String s_subsystem) {
        dtreeContainer = new Hashtable();
        sOwnerContainer = basePath;
        hStore = store;
        displayName = s_display;
        sOwnerContainer = s_subsystem;
    }

    ConnectionSettings getConnectionInfo() {
        return hStore;
    }

}
