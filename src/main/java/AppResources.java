/*
 * Holds the program's settings as package-wide static fields, together with helpers that read and
 * change them. Start-up code fills these fields and the messages table of localized texts.
 * parseConfig splits configString into configMap. The host-type helpers translate between type
 * codes such as "WIN" or "FTP" and texts in messages, so messages must be loaded before those
 * helpers run. Host data and the denied-host vector are each set once, and reading either before
 * it is set throws; saveState copies the live window, host and configuration values into the saved
 * fields.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The class <code>AppResources</code> holds the shared settings and messages
 * of NetFile and helper methods working on them.
 */
public class AppResources {
    // empty default for most string settings
    private static String emptyString = "";

    /**
     * Null means not yet set: getHostData throws until setHostData supplies a vector, and only
     * resetDefaults clears it again.
     */
    private static Vector hostDataList = null;

    // preferences - loaded at start up
    static String portalName = "Example Gateway Suite";
    static String appName = "NetFile";
    static String protocolVersion = "6";
    static String releaseVersion = "2004Q2";
    static String pathSeparator = emptyString;
    static String shareName = emptyString;
    static String hostAddress = emptyString;
    static String serverPath = emptyString;
    static String helpPage = emptyString;
    static String serverHost = emptyString;
    static String netfileHelp = emptyString;
    static String configString = emptyString;
    static String tmpDir = emptyString;
    static String maxSearchDir = emptyString;
    static String helpUrl = emptyString;
    static String uploadServletUrl = emptyString;
    static String fileServletUrl = emptyString;
    static String charsetName = emptyString;
    static String openServletUrl = emptyString;
    static String locale = emptyString;
    static String emptyText = "";
    static String unicodeEncoding = "Unicode(UTF-8)";
    static String appletId = "srapNetFileAppletJava1";
    static String encodingName = emptyString;
    /**
     * Kept as "width|height" and "x|y" strings, the same form recordWindowBounds writes.
     */
    static String windowSize = "700|400";
    static String windowLocation = "100|50";
    static boolean deleteAllowed = false;
    static boolean showHidden = false;
    static boolean domainEditable = false;
    static boolean openAllowed = false;
    static boolean renameAllowed = false;
    static boolean debugEnabled = false;
    static boolean mailAllowed = false;
    static boolean compressEnabled = false;
    static boolean cacheEnabled = false;
    static boolean windowsAllowed = false;
    static boolean nfsAllowed = false;
    static boolean ftpAllowed = false;
    static boolean netwareAllowed = false;
    static String maxFileSizeMb = emptyString;
    static String deniedHosts = emptyString;
    static String proxyAddress = emptyString;
    static String userSession = emptyString;
    static String lastMessage = emptyString;
    /**
     * Setting a non-empty host through setSelectedHost also empties selectedHostNames.
     */
    private static String selectedHost = emptyString;
    /**
     * Host names gathered by addSelectedHost without duplicates; removeDeniedEntry takes one name
     * out of this list.
     */
    private static Vector selectedHostNames = new Vector();
    /**
     * Stays null until setDeniedHostVector runs, so getDeniedHostVector throws and isDeniedHost
     * answers false before then.
     */
    private static Vector deniedHostVector = null;
    /**
     * Filled by parseConfig, keyed by the text between '=' and '|' of each configString entry.
     */
    static Hashtable configMap = new Hashtable();
    static String mailServer = emptyString;
    static String userDomain = emptyString;
    static String replyTo = emptyString;
    static String mailFrom = emptyString;

    // preferences to be saved to allow reuse on next start
    static String savedSize = emptyString;
    static String savedLocation = emptyString;
    static String savedHost = emptyString;
    static String savedConfig = emptyString;

    static String utf8Encoding = "UTF8";
    static String latin1Charset = "ISO-8859-1";
    public static boolean strictMode = false;
    public static boolean verboseMode = false;
    static boolean logEnabled = false;
    /**
     * Localized texts looked up by key; a missing key yields null, which callers such as
     * applyHostType and getDeniedTypeMessage pass on unchanged.
     */
    static Hashtable messages = new Hashtable();
    static Font defaultFont;
    static int bufferSize, retryCount, timeoutSeconds, sizeUnit;

    // stores the frame size and location as "a|b" strings
    static void recordWindowBounds(MainPanel applet) {
        // A frame of 640x480 at (10,20) gives windowSize "640|480" and windowLocation "10|20".
        windowSize = Integer.toString(applet.getSize().width) + "|"
                     + Integer.toString(applet.getSize().height);
        windowLocation = Integer.toString(applet.getLocation().x) + "|"
                         + Integer.toString(applet.getLocation().y);
    }

    /**
     * With no machine type set, the settings count as configured when both a machine name and a
     * domain are present; with any type set, only "NT" counts, so "WIN" or "FTP" return false.
     */
    static boolean isConfigured (ConnectionSettings settings) {
        boolean configured = false;
        if (settings.getMachineType().equals(AppResources.emptyString)) {
            configured = (settings.getMachineName() != null
                          && settings.getDomain() != null);
        } else {
            configured = (settings.getMachineType().equals("NT"));
        }
        return configured;
    }

    /**
     * Despite the parameter name, this searches selectedHostNames and removes the first equal
     * entry; the loop stops right after removal, so the enumeration is not advanced over the
     * modified vector.
     */
    static void removeDeniedEntry(String entryStr) {
        Enumeration enumVector = selectedHostNames.elements();
        while (enumVector.hasMoreElements()) {
            String hostStr = (String)enumVector.nextElement();
            if (hostStr.equals(entryStr)) {
                selectedHostNames.removeElement(entryStr);
                break;
            }
        }
    }

    // configString holds "^"-separated entries of the form "prefix=key|value"
    static void parseConfig () {
        // A null configString leaves configMap untouched; an empty one yields no tokens and adds
        // nothing.
        if (configString == null) {
            return;
        }
        final StringTokenizer entries = new StringTokenizer(configString, "^");
        while (entries.hasMoreTokens()) {
            final String entry = entries.nextToken();
            final int separator = entry.indexOf("|");
            // For "a=host|srv1", keyPart is "a=host", the key is "host" and the value "srv1".
            // Without '=', indexOf gives -1 and the whole keyPart becomes the key. Without '|',
            // separator is -1 and substring throws, so entries parsed before it stay in configMap.
            final String keyPart = entry.substring(0, separator);
            final String key = keyPart.substring(keyPart.indexOf('=') + 1, keyPart.length());
            final String value = entry.substring(separator + 1, entry.length());
            // A later entry with the same key replaces the earlier value.
            configMap.put(key, value);
        }
    }

    static void addGridComponent (Container target, Component item,
                                  int x, int y, int width, int height,
                                  int fill, int anchor, double wx, double wy) {
        // A fresh constraints object is built on every call, so settings from one component never
        // carry over to the next.
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = width;
        constraints.gridheight = height;
        constraints.fill = fill;
        constraints.anchor = anchor;
        constraints.weightx = wx;
        constraints.weighty = wy;
        ((GridBagLayout) target.getLayout()).setConstraints(item, constraints);
        target.add(item);
    }

    /**
     * Maps a type code to its localized description; "NT" shares the "win" text, and an
     * unrecognised code leaves the description unchanged.
     */
    static void applyHostType (ConnectionSettings settings, String hostType) {
        if (hostType.equals("WIN") || hostType.equals("NT")) {
            settings.setDescription((String)messages.get("win"));
        }
        if (hostType.equals("FTP")) {
            settings.setDescription((String)messages.get("ftp"));
        }
        if (hostType.equals("NFS")) {
            settings.setDescription((String)messages.get("nfs"));
        }
        if (hostType.equals("NETWARE")) {
            settings.setDescription((String)messages.get("netware"));
        }
        if (hostType.equals(AppResources.emptyString)) {
            settings.setDescription((String)messages.get("auto"));
        }
    }

    /**
     * Rejects null so that getDeniedHostVector can treat null as "not initialised".
     */
    static void setDeniedHostVector(Vector deniedHostVector2) throws Exception {
        if (deniedHostVector2 == null) {
            throw new Exception("Denied hosts list vector is null");
        }
        deniedHostVector = deniedHostVector2;
    }

    static String getDeniedHosts() {
        return deniedHosts;
    }

    static Vector getDeniedHostVector() throws Exception {
        if (deniedHostVector == null) {
            throw new Exception("Denied hosts list vector is not initialised yet");
        }
        return deniedHostVector;
    }

    /**
     * Any failure to decode, including a null or malformed string, returns defaultColor instead of
     * throwing.
     */
    static Color parseColor (String colorString, Color defaultColor) {
        try {
            return Color.decode(colorString);
        } catch (Exception ex) {
            return defaultColor;
        }
    }

    /**
     * Accepts the list only once; a second call throws until resetDefaults sets hostDataList back
     * to null.
     */
    static void setHostData(Vector aList)
    throws Exception {
        if (aList == null) {
            throw new IllegalArgumentException("The host data vector is null");
        }
        if (hostDataList != null) {
            throw new Exception("Host data is already initialised");
        }
        hostDataList = aList;
    }

    /**
     * Appends host2 only when no equal entry exists, so the list keeps each name once.
     */
    static void addSelectedHost(String host2) {
        boolean isMatch = false;
        Enumeration enumVector = selectedHostNames.elements();
        while (enumVector.hasMoreElements()) {
            String entryStr = (String)enumVector.nextElement();
            if (entryStr.equals(host2)) {
                isMatch = true;
                break;
            }
        }
        if (!isMatch) {
            selectedHostNames.addElement(host2);
        }
    }

    /**
     * Inverse of applyHostType: matches a localized description back to a type code. The "win"
     * text yields "WIN", never "NT", and the "auto" text yields "autodetect". Text matching none
     * leaves the type unchanged.
     */
    static void selectHostType (ConnectionSettings settings, String hostType)
    throws Exception {
        if (hostType.equals((String)messages.get("win"))) {
            settings.setMachineType("WIN");
        }
        if (hostType.equals((String)messages.get("ftp"))) {
            settings.setMachineType("FTP");
        }
        if (hostType.equals((String)messages.get("nfs"))) {
            settings.setMachineType("NFS");
        }
        if (hostType.equals((String)messages.get("netware"))) {
            settings.setMachineType("NETWARE");
        }
        if (hostType.equals((String)messages.get("auto"))) {
            settings.setMachineType("autodetect");
        }
    }

    /**
     * Blocks a type only when its allow flag is false; "NT" and "WIN" share windowsAllowed, and
     * any other type, "autodetect" included, is never blocked.
     */
    static boolean isTypeBlocked(ConnectionSettings settings) {
        final String machineType = settings.getMachineType();
        if (machineType.equals("NETWARE") && !netwareAllowed) {
            return true;
        }
        if (machineType.equals("WIN") && !windowsAllowed) {
            return true;
        }
        if (machineType.equals("NT") && !windowsAllowed) {
            return true;
        }
        if (machineType.equals("FTP") && !ftpAllowed) {
            return true;
        }
        if (machineType.equals("NFS") && !nfsAllowed) {
            return true;
        }
        return false;
    }

    /**
     * The host is stored first, even when null or empty; only a non-empty host clears the
     * collected names, so addSelectedHost calls must follow this call to survive.
     */
    static void setSelectedHost(String host2) {
        selectedHost = host2;
        if (selectedHost == null || selectedHost.equals(AppResources.emptyString)) {
            return;
        }
        if (!selectedHostNames.isEmpty()) {
            selectedHostNames.removeAllElements();
        }
    }

    /**
     * Returns the maximum file size in bytes.
     *
     * @return the max file size
     */
    static synchronized long getMaxFileSize() {
        // Defaults to 5 MB, that is 5242880 bytes; "10" gives 10485760. An empty or non-numeric
        // maxFileSizeMb makes Long.valueOf throw, and the catch keeps the default.
        long maxSize = 5l*1024l*1024l;
        try {
            final Long maxLong = Long.valueOf(maxFileSizeMb);
            maxSize = maxLong.longValue();
            maxSize = maxSize*1024l*1024l;
        } catch (Exception ex) {
        }
        return maxSize;
    }

    /**
     * Is denied host.
     *
     * @param filename the filename
     * @return true, if is denied host
     */
    static boolean isDeniedHost(String filename) {
        boolean isDenied = false;
        int index;
        try {
            // Compares names by exact equality. If the vector is not yet set, the exception is
            // printed and the method answers false.
            final Vector deniedHostVector2 = AppResources.getDeniedHostVector();
            for (index = 0; index < deniedHostVector2.size(); index++) {
                final String hostName = (String)deniedHostVector2.elementAt(index);
                if (hostName.equals(filename)) {
                    isDenied = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isDenied;
    }

    /**
     * Restores start-up values. This method leaves openAllowed, the windows, nfs, ftp and
     * netware allow flags, unicodeEncoding, maxFileSizeMb, defaultFont and the int settings as
     * they are. messages becomes empty, so lookups return null until it is reloaded.
     */
    public static void resetDefaults() {
        hostDataList = null;
        portalName = "Example Gateway Suite";
        appName = "NetFile";
        protocolVersion = "6";
        releaseVersion = "2004Q2";
        pathSeparator = emptyString;
        shareName = emptyString;
        hostAddress = emptyString;
        serverPath = emptyString;
        helpPage = emptyString;
        serverHost = emptyString;
        netfileHelp = emptyString;
        configString = emptyString;
        tmpDir = emptyString;
        maxSearchDir = emptyString;
        helpUrl = emptyString;
        uploadServletUrl = emptyString;
        fileServletUrl = emptyString;
        charsetName = emptyString;
        openServletUrl = emptyString;
        locale = emptyString;
        emptyText = "";
        appletId = "srapNetFileAppletJava1";
        encodingName = emptyString;
        windowSize = "700|400";
        windowLocation = "100|50";
        deleteAllowed = false;
        showHidden = false;
        domainEditable = false;
        renameAllowed = false;
        debugEnabled = false;
        mailAllowed = false;
        compressEnabled = false;
        cacheEnabled = false;
        deniedHosts = emptyString;
        proxyAddress = emptyString;
        userSession = emptyString;
        lastMessage = emptyString;
        selectedHost = emptyString;
        // Fresh containers are assigned instead of clearing the old ones, so references taken
        // earlier keep their old contents.
        selectedHostNames = new Vector();
        deniedHostVector = null;
        configMap = new Hashtable();
        mailServer = emptyString;
        userDomain = emptyString;
        replyTo = emptyString;
        mailFrom = emptyString;
        savedSize = emptyString;
        savedLocation = emptyString;
        savedHost = emptyString;
        savedConfig = emptyString;
        utf8Encoding = "UTF8";
        latin1Charset = "ISO-8859-1";
        strictMode = false;
        verboseMode = false;
        logEnabled = false;
        messages = new Hashtable();
    }

    /**
     * isAuto picks the "auto_" message variant. "NT" and "WIN" share the windows texts, and any
     * other type yields the illegal_file_type text.
     */
    static String getDeniedTypeMessage (String typeString, boolean isAuto) {
        String denyMessage = null;
        if (typeString.equals("NT") || typeString.equals("WIN")) {
            if (isAuto) {
                denyMessage = (String)messages.get("auto_windows_denied_type");
            } else {
                denyMessage = (String)messages.get("windows_denied_type");
            }
        } else if (typeString.equals("FTP")) {
            if (isAuto) {
                denyMessage = (String)messages.get("auto_ftp_denied_type");
            } else {
                denyMessage = (String)messages.get("ftp_denied_type");
            }
        } else if (typeString.equals("NFS")) {
            if (isAuto) {
                denyMessage = (String)messages.get("auto_nfs_denied_type");
            } else {
                denyMessage = (String)messages.get("nfs_denied_type");
            }
        } else if (typeString.equals("NETWARE")) {
            if (isAuto) {
                denyMessage = (String)messages.get("auto_netware_denied_type");
            } else {
                denyMessage = (String)messages.get("netware_denied_type");
            }
        } else {
            denyMessage = (String)messages.get("illegal_file_type");
        }
        return denyMessage;
    }

    static Vector getHostData() throws Exception {
        if (hostDataList == null) {
            throw new Exception("Host data not initialised");
        }
        return hostDataList;
    }

    /**
     * Snapshots the live window, host and configuration values so they can be reused on the next
     * start.
     */
    static void saveState() {
        savedLocation = windowLocation;
        savedSize = windowSize;
        savedHost = selectedHost;
        savedConfig = configString;
    }
}
