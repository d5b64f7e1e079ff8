import java.applet.Applet;
import java.awt.Font;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The file manager's start class: the page's applet. init() fills AppResources from the page's
 * parameters and the message bundle read from the code base, then opens the MainPanel frame.
 * The entries report what they list through the MachineRegistry to this applet, which hands it
 * on to the frame's tree and file list.
 */
public class NetFileApplet extends Applet {
    private MachineRegistry registry;
    MainPanel frame;
    /* the page's session id, and the upload URL of the Swing front end */
    String nfid;
    String uploadUrl;

    public void init() {
        // Each setting keeps its current AppResources value when the page leaves the parameter
        // out.
        AppResources.fileServletUrl = param("fileServlet", AppResources.fileServletUrl);
        AppResources.openServletUrl = param("openServlet", AppResources.openServletUrl);
        AppResources.uploadServletUrl = param("uploadServlet", AppResources.uploadServletUrl);
        // The locale is different: it falls back to en_US, not to its earlier value.
        AppResources.locale = param("locale", "en_US");
        AppResources.tmpDir = param("tmpdir", AppResources.tmpDir);
        AppResources.maxSearchDir = param("maxsearchdir", AppResources.maxSearchDir);
        AppResources.userSession = param("usersession", AppResources.userSession);
        AppResources.mailServer = param("mailServer", AppResources.mailServer);
        AppResources.mailFrom = param("from", AppResources.mailFrom);
        AppResources.replyTo = param("replyTo", AppResources.replyTo);
        AppResources.windowSize = param("windowSize", AppResources.windowSize);
        AppResources.windowLocation = param("windowLocation", AppResources.windowLocation);
        // A flag is true only for "true" in any letter case; a missing or other value sets false.
        AppResources.renameAllowed = flag("allowRename");
        AppResources.mailAllowed = flag("allowMail");
        AppResources.compressEnabled = flag("allowCompress");
        AppResources.deleteAllowed = flag("allowDelete");
        AppResources.openAllowed = flag("allowOpen");
        AppResources.windowsAllowed = flag("allowWindows");
        AppResources.nfsAllowed = flag("allowNfs");
        AppResources.ftpAllowed = flag("allowFtp");
        AppResources.netwareAllowed = flag("allowNetware");
        AppResources.domainEditable = flag("domainEditable");
        AppResources.showHidden = flag("showHidden");
        AppResources.maxFileSizeMb = param("maxFileSizeMb", AppResources.maxFileSizeMb);
        AppResources.configString = param("config", AppResources.configString);
        AppResources.deniedHosts = param("deniedHosts", AppResources.deniedHosts);
        AppResources.encodingName = param("encoding", AppResources.encodingName);
        // the help page, below /docs/<locale>/online_help/ on the code base's host
        AppResources.helpPage = param("helpPage", AppResources.helpPage);
        AppResources.defaultFont = new Font("Monospaced", Font.PLAIN, 12);
        // Must follow the locale parameter, since loadMessages reads AppResources.locale.
        loadMessages();
        try {
            Vector denied = new Vector();
            // Hosts are comma separated and trimmed, and empty tokens are skipped: "a, b,,c" gives
            // a, b and c. Any failure is printed, and init goes on without setting the denied
            // hosts.
            StringTokenizer hosts = new StringTokenizer(AppResources.deniedHosts, ",");
            while (hosts.hasMoreTokens()) denied.addElement(hosts.nextToken().trim());
            AppResources.setDeniedHostVector(denied);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The config is parsed only after every parameter has been read, and the state is saved
        // after that.
        AppResources.parseConfig();
        AppResources.saveState();
        // The registry is created before either front end is built.
        registry = new MachineRegistry(this);
        nfid = getParameter("nfid");
        // A missing nfid is appended as the text "null". For example, "/upload" and nfid "42" give
        // "/upload?nfid=42".
        uploadUrl = AppResources.uploadServletUrl + "?nfid=" + nfid;
        // the page's "swing" parameter asks for the Swing front end instead of the AWT frame
        if (flag("swing")) {
            new AppWindow(this);
            // Returning here leaves frame null, so every callback below that checks frame does
            // nothing.
            return;
        }
        frame = new MainPanel(this, AppResources.appName, AppResources.windowSize);
    }

    private String param(String name, String fallback) {
        String value = getParameter(name);
        return value == null ? fallback : value;
    }

    private boolean flag(String name) {
        return "true".equalsIgnoreCase(getParameter(name));
    }

    /**
     * The NetFile bundle of the locale, read from the code base.
     */
    private void loadMessages() {
        // "de_DE" gives language de and country DE, and "fr" gives language fr only; anything
        // after a second underscore is ignored.
        String[] parts = AppResources.locale.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        ResourceBundle bundle = ResourceBundle.getBundle("NetFile", locale,
            new URLClassLoader(new URL[] { getCodeBase() }, null));
        for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements(); ) {
            String key = (String)keys.nextElement();
            // If a key is already present, its value is replaced.
            AppResources.messages.put(key, bundle.getString(key));
        }
    }

    MachineRegistry getRegistry() {
        return registry;
    }

    /* the frame is closed without saving the settings */
    void shutdown() {
        // Needs a non-null frame; destroy checks this first.
        frame.disposeDialogs();
        frame.dispose();
        afterFrameClosed();
    }

    /* the settings are kept, then the frame is closed */
    void closeFrame(MainPanel panel) {
        // The bounds are recorded while the panel is still showing, before it is hidden and
        // disposed.
        AppResources.recordWindowBounds(panel);
        AppResources.saveState();
        panel.setVisible(false);
        panel.disposeDialogs();
        panel.dispose();
        afterFrameClosed();
    }

    void afterFrameClosed() {
        AppResources.strictMode = false;
        // Once frame is null, later registry callbacks are ignored.
        frame = null;
    }

    public void destroy() {
        if (frame != null) shutdown();
    }

    /* an operation on a machine has finished */
    void refresh() {
        if (frame != null) frame.updateTree();
    }

    /* the entry is about to be expanded */
    void handleMessage(Object message) {
        if (frame != null) frame.mainPanel.entryExpanding(message);
    }

    void addMachine(ConnectionSettings machine) {
        if (frame != null) frame.showMachine(machine);
    }

    void refreshMachines(boolean select) {
        if (frame != null) frame.updateTree();
    }

    void notifyEntry(FtpEntry share, Object machine) {
        if (frame == null) return;
        frame.mainPanel.addNode(share);
        frame.updateTree();
    }

    void addFolder(EncodingSource folder, FtpEntry share) {
        if (frame != null) frame.mainPanel.addNode(folder);
    }

    void addFolderNode(EncodingSource folder, EncodingSource parent) {
        if (frame != null) frame.mainPanel.addNode(folder);
    }

    void addFile(FileOperations file) {
        if (frame != null) frame.addFile(file);
    }

    void addFileNode(FileOperations file) {
        if (frame != null) frame.addFile(file);
    }

    /**
     * All four message kinds are shown through the panel's showError.
     */
    void showError(MainPanel panel, String text) {
        panel.showError(text);
    }

    void showResult(MainPanel panel, String text) {
        panel.showError(text);
    }

    void showInfo(MainPanel panel, String text) {
        panel.showError(text);
    }

    void showMessage(MainPanel panel, String text) {
        panel.showError(text);
    }
}
