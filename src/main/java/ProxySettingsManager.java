/*
 * Works out how the client reaches its gateway, whose host and port come from SServer: directly,
 * or through an HTTPS proxy host and port. The constructor does the whole job in order: gateway
 * address, Java version, the plugin's proxy type, then mode-specific reading of applet parameters,
 * plugin properties or an auto-config result, with test connections along the way. When a test
 * fails, configureProxy shows a shared static dialog and blocks until actionPerformed stores the
 * user's OK or Cancel and wakes it; a successful retry is posted back to the server. A gateway
 * host on the override list forces direct mode at the end.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;

public class ProxySettingsManager implements ActionListener, ItemListener {
    private int javaVersion;
    private String proxyHost;
    private int proxyPort;
    private int proxyType;
    private Vector overrideList;
    private String serverHost;
    private int serverPort;
    /**
     * Static, so one dialog and one help frame are shared by every instance; both listener methods
     * read proxyDialog and expect configureProxy to have created it.
     */
    private static ProxySettingsDialog proxyDialog;
    private static HelpFrame helpFrame;
    public static final int JAVA_UNKNOWN = 0;
    public static final int JAVA_12 = 2;
    public static final int JAVA_13 = 3;
    public static final int JAVA_14 = 4;
    public static final int DIRECT_MODE = 0;
    public static final int MANUAL_MODE = 1;
    public static final int AUTO_MODE = 2;
    public static final int BROWSER_MODE = 3;

    public ProxySettingsManager(final SServer s, final ConnectionListener connectionListener){
        this.javaVersion = JAVA_UNKNOWN;
        this.proxyType = DIRECT_MODE;
        this.proxyHost = "";
        this.proxyPort = 0;
        this.overrideList = new Vector();
        this.serverHost = null;
        this.serverPort = 0;
        // Must run before any testConnection call, because that call dials serverHost and
        // serverPort.
        this.loadServerInfo(s);
        this.detectJavaVersion();
        this.readProxyType();
        if (this.proxyType == BROWSER_MODE) {
            this.configureProxy(s, connectionListener);
        }
        else if (this.proxyType == AUTO_MODE) {
            final String autoConfigUrl = System.getProperty("javaplugin.proxy.auto.url");
            final String useBrowser = System.getProperty("javaplugin.proxy.usebrowsersettings");
            // The plugin proxy manager is asked only when the plugin says to use browser settings
            // and no auto-config URL is given; otherwise the URL is resolved, and an empty URL
            // ends in direct mode.
            if (useBrowser != null && useBrowser.equalsIgnoreCase("true") && (autoConfigUrl == null || autoConfigUrl.trim().length() <= 0)) {
                this.loadPluginProxy(s);
            }
            else {
                this.parseProxyString(autoConfigUrl);
            }
            // If the auto result cannot connect, configureProxy falls back to applet parameters
            // and may block on the dialog.
            final boolean testConnection = this.testConnection(connectionListener);
            if (!testConnection) {
                this.configureProxy(s, connectionListener);
            }
        }
        else if (this.proxyType == MANUAL_MODE) {
            // Manual mode takes the plugin's proxy list and bypass list as given; no test
            // connection is made here.
            final String proxyList = System.getProperty("javaplugin.proxy.config.list");
            this.parsePluginProxy(proxyList);
            final String bypassList = System.getProperty("javaplugin.proxy.config.bypass");
            this.parseOverrideList(bypassList);
            System.out.println(new StringBuffer().append("Proxy override - ").append(this.overrideList.toString()).toString());
        }
        // Runs after every mode, including settings typed into the dialog, so a gateway host
        // matching an override entry always ends in direct mode.
        if (this.isNoProxyHost(this.serverHost)) {
            this.proxyType = DIRECT_MODE;
            System.out.println(new StringBuffer().append("Host : ").append(this.serverHost).append(" in noProxyList, setting proxyType to DIRECT").toString());
        }
    }

    public boolean isProxyEnabled(){
        return this.proxyType != DIRECT_MODE;
    }

    private void parseProxyString(final String s) {
        if (s == null || s.trim().length() == 0) {
            this.proxyType = DIRECT_MODE;
            return;
        }
        // The fetched result is read in the PAC style: "DIRECT", "PROXY host:port;...", or empty;
        // the literal text "null" counts as empty.
        final String value = ProxyStringResolver.fetchPacScript(s);
        if (value == null || value.trim().length() == 0 || value.equals("null")) {
            this.proxyType = DIRECT_MODE;
            return;
        }
        if (value.equalsIgnoreCase("DIRECT")) {
            this.proxyType = DIRECT_MODE;
            return;
        }
        // Only the first entry is used. For "PROXY gw:3128; PROXY b:80" the text after "PROXY" is
        // cut at ';' to " gw:3128", the last ':' splits it, the host is trimmed to "gw" and the
        // port parses to 3128. The port text is not trimmed, so "gw:3128 ;" gives port 0. Plain
        // "PROXY" sets MANUAL_MODE but keeps the old host and port, and results matching no branch
        // leave proxyType unchanged.
        if (value.startsWith("PROXY")) {
            this.proxyType = MANUAL_MODE;
            if (value.length() > 5) {
                final String proxyList = value.substring(5);
                int index = proxyList.indexOf(";");
                if (index < 0) {
                    index = proxyList.length();
                }
                final String firstProxy = proxyList.substring(0, index);
                final int lastIndex = firstProxy.lastIndexOf(":");
                final String portText = firstProxy.substring(lastIndex + 1);
                // With no ':' the whole entry becomes the host and the port text is the same
                // entry, which fails to parse and leaves port 0.
                this.proxyHost = firstProxy.substring(0, lastIndex < 0 ? firstProxy.length() : lastIndex).trim();
                try {
                    this.proxyPort = Integer.parseInt(portText);
                }
                catch (NumberFormatException ex) {
                    System.out.println("Invalid SSL Proxy port");
                    this.proxyPort = 0;
                }
            }
        }
    }

    private void parsePluginProxy(final String s) {
        // Does nothing in direct mode, on null, or on blank text.
        if (this.proxyType != DIRECT_MODE && s != null) {
            if (s.trim().length() == 0) {
                return;
            }
            String entry = null;
            try {
                // Without "https" the host is the text between the first '=' and the first ':',
                // and the port is everything after that ':'; "gw:8080" has no '=', so indexOf
                // gives -1, the host starts at 0 and becomes "gw".
                if (s.indexOf("https") == -1) {
                    this.proxyHost = s.substring(s.indexOf('=') + 1, s.indexOf(':')).trim();
                    this.proxyPort = Integer.parseInt(s.substring(s.indexOf(':') + 1).trim());
                }
                else {
                    // Skips "https" plus one separator character and keeps only the entry before
                    // the next comma: "http=a:80,https=b:443" gives host "b" and port 443.
                    entry = s.substring(s.indexOf("https") + 6).trim();
                    if (entry.indexOf(",") != -1) {
                        entry = entry.substring(0, entry.indexOf(","));
                    }
                    this.proxyHost = entry.substring(0, entry.indexOf(':')).trim();
                    this.proxyPort = Integer.parseInt(entry.substring(entry.indexOf(':') + 1).trim());
                }
            }
            catch (IndexOutOfBoundsException ex) {
                System.out.println(new StringBuffer().append("Exception when reading proxy information from plugin - ").append(ex).toString());
            }
            catch (NumberFormatException ex) {
                System.out.println(new StringBuffer().append("Exception when reading proxy information from plugin - ").append(ex).toString());
            }
            catch (NullPointerException ex) {
                System.out.println(new StringBuffer().append("Exception when reading proxy information from plugin - ").append(ex).toString());
            }
        }
    }

    private void loadPluginProxy(final SServer server) {
        System.out.println("Trying to load PluginProxyManager");
        try {
            // Asks the plugin's proxy manager by reflection for the proxy of the server's config
            // URL. A missing class, a bad URL or a null result all end in the catch and direct
            // mode.
            final Class<?> managerClass = Class.forName("sun.plugin.net.proxy.PluginProxyManager");
            final String serverUrl = server.getConfigUrl();
            final Object proxyInfo = managerClass.getMethod("getProxyInfo",Class.forName("java.net.URL")).invoke(null,new URL(serverUrl));
            final Class<?> infoClass = proxyInfo.getClass();
            this.proxyHost = (String)infoClass.getMethod("getProxy",null).invoke(proxyInfo,null);
            this.proxyPort = (int)(Integer)infoClass.getMethod("getPort",null).invoke(proxyInfo,null);
            System.out.println(new StringBuffer().append("PluginProxyManager returned proxySSL ").append(this.proxyHost).toString());
            System.out.println(new StringBuffer().append("PluginProxyManager returned proxySSLPort ").append(this.proxyPort).toString());
            // A null host or negative port is treated as no proxy and resets host and port to
            // their initial values.
            if (this.proxyHost != null && this.proxyPort >= 0) {
                this.proxyType = MANUAL_MODE;
            }
            else {
                this.proxyHost = "";
                this.proxyPort = 0;
                this.proxyType = DIRECT_MODE;
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("Error in Reflection ").append(ex).toString());
            this.proxyType = DIRECT_MODE;
        }
    }

    @Override
    public void itemStateChanged(final ItemEvent itemEvent) {
        // Only switches the dialog's displayed mode; the manager's own fields change only when OK
        // is pressed.
        if (ProxySettingsManager.proxyDialog.directRadio.isSelected()) {
            ProxySettingsManager.proxyDialog.setMode(DIRECT_MODE);
        }
        else if (ProxySettingsManager.proxyDialog.manualRadio.isSelected()) {
            ProxySettingsManager.proxyDialog.setMode(MANUAL_MODE);
        }
        else if (ProxySettingsManager.proxyDialog.autoRadio.isSelected()) {
            ProxySettingsManager.proxyDialog.setMode(AUTO_MODE);
        }
    }

    private void readAppletProxy(final SServer s) {
        final String typeParam = s.getParameter("proxytype");
        // Any proxytype other than "DIRECT", including a missing parameter, selects MANUAL_MODE.
        if (typeParam != null && typeParam.equalsIgnoreCase("DIRECT")) {
            this.proxyType = DIRECT_MODE;
        }
        else {
            this.proxyType = MANUAL_MODE;
        }
        final String hostParam = s.getParameter("proxyhost");
        // Host and port are overwritten only by non-blank parameters, so earlier values survive
        // when a parameter is absent; an unparsable port becomes 0.
        if (hostParam != null && hostParam.trim().length() != 0) {
            this.proxyHost = hostParam;
        }
        final String portParam = s.getParameter("proxyport");
        if (portParam != null && portParam.trim().length() != 0) {
            try {
                this.proxyPort = Integer.parseInt(portParam);
            }
            catch (NumberFormatException ex) {
                this.proxyPort = 0;
            }
        }
    }

    private void detectJavaVersion() {
        final String property = System.getProperty("java.version");
        System.out.println(new StringBuffer().append("Java version : ").append(property).toString());
        // Matched by prefix: "1.4.2" gives JAVA_14, while "1.5" or "11" give JAVA_UNKNOWN.
        if (property == null || property.trim().length() == 0) {
            this.javaVersion = JAVA_UNKNOWN;
        }
        else if (property.startsWith("1.4")) {
            this.javaVersion = JAVA_14;
        }
        else if (property.startsWith("1.3")) {
            this.javaVersion = JAVA_13;
        }
        else if (property.startsWith("1.2")) {
            this.javaVersion = JAVA_12;
        }
        else {
            this.javaVersion = JAVA_UNKNOWN;
        }
    }

    private void readProxyType() {
        final String property = System.getProperty("javaplugin.proxy.config.type");
        System.out.println(new StringBuffer().append("Proxy type : ").append(property).toString());
        // A missing property is treated as "browser"; any unrecognised value selects AUTO_MODE.
        if (property == null || property.equalsIgnoreCase("browser")) {
            this.proxyType = BROWSER_MODE;
        }
        else if (property.equalsIgnoreCase("direct")) {
            this.proxyType = DIRECT_MODE;
        }
        else if (property.equalsIgnoreCase("manual")) {
            this.proxyType = MANUAL_MODE;
        }
        else {
            this.proxyType = AUTO_MODE;
        }
    }

    private void configureProxy(final SServer s, final ConnectionListener connectionListener){
        // Applet parameters are tried first. If they cannot connect, the dialog is shown and the
        // constructor blocks in waitForClose until OK or Cancel calls wakeWaiter, then the
        // connection is retried with whatever actionPerformed stored; Cancel leaves the settings
        // unchanged, so the retry repeats them. Only a successful retry is posted to the server.
        this.readAppletProxy(s);
        final boolean testConnection = this.testConnection(connectionListener);
        if (!testConnection) {
            ProxySettingsManager.proxyDialog = new ProxySettingsDialog(new JFrame(), this, this);
            ProxySettingsManager.proxyDialog.showDialog();
            ProxySettingsManager.proxyDialog.waitForClose();
            final boolean reconnected = this.testConnection(connectionListener);
            if (reconnected) {
                this.storeProxySettings(s);
            }
        }
        else {
            // The proxyoverride parameter is read only when the first test succeeds.
            final String parameter = s.getParameter("proxyoverride");
            this.parseOverrideList(parameter);
        }
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        final Object source = actionEvent.getSource();
        if ("OK".equals(actionEvent.getActionCommand())) {
            // The source check ties each command to the dialog's own button.
            if (source == ProxySettingsManager.proxyDialog.okButton) {
                ProxySettingsManager.proxyDialog.setVisible(false);
                if (ProxySettingsManager.proxyDialog.directRadio.isSelected()) {
                    this.proxyType = DIRECT_MODE;
                }
                else if (ProxySettingsManager.proxyDialog.manualRadio.isSelected()) {
                    this.proxyType = MANUAL_MODE;
                    this.proxyHost = ProxySettingsManager.proxyDialog.serverField.getText();
                    try {
                        // An unparsable port becomes 0 and the failure is only printed.
                        this.proxyPort = Integer.parseInt(ProxySettingsManager.proxyDialog.portField.getText());
                    }
                    catch (NumberFormatException ex) {
                        this.proxyPort = 0;
                        System.out.println(new StringBuffer().append("Invalid SSL proxy host: ").append(ex).toString());
                    }
                    // Entries from the dialog are appended to the override list; earlier entries
                    // remain.
                    this.parseOverrideList(ProxySettingsManager.proxyDialog.noProxyField.getText());
                }
                else if (ProxySettingsManager.proxyDialog.autoRadio.isSelected()) {
                    final String text = ProxySettingsManager.proxyDialog.autoConfigUrlField.getText();
                    this.parseProxyString(text);
                }
                // The help frame is hidden and dropped so the next Help press builds a new one.
                if (ProxySettingsManager.helpFrame != null) {
                    ProxySettingsManager.helpFrame.setVisible(false);
                    ProxySettingsManager.helpFrame = null;
                }
                // Releases configureProxy, which is blocked in waitForClose.
                ProxySettingsManager.proxyDialog.wakeWaiter();
            }
        }
        else if ("Cancel".equals(actionEvent.getActionCommand())) {
            if (source == ProxySettingsManager.proxyDialog.cancelButton) {
                ProxySettingsManager.proxyDialog.setVisible(false);
                if (ProxySettingsManager.helpFrame != null) {
                    ProxySettingsManager.helpFrame.setVisible(false);
                    ProxySettingsManager.helpFrame = null;
                }
                ProxySettingsManager.proxyDialog.wakeWaiter();
            }
        }
        else if ("Help".equals(actionEvent.getActionCommand()) && source == ProxySettingsManager.proxyDialog.helpButton) {
            // Created lazily and reused until OK or Cancel discards it.
            if (ProxySettingsManager.helpFrame == null) {
                ProxySettingsManager.helpFrame = new HelpFrame(new JFrame());
            }
            ProxySettingsManager.helpFrame.show();
        }
    }

    private void loadServerInfo(final SServer s) {
        this.serverHost = s.getGatewayHost();
        this.serverPort = s.getGatewayPort();
    }

    // Matches host against a pattern in which '*' stands for any run of characters.
    private boolean matchesPattern(final String host, final String pattern) {
        // n is the position in host already consumed, j the start of the current pattern segment,
        // and i the next '*'.
        int i = 0;
        int n = 0;
        int j = 0;
        int tailIndex = 0;
        if (host == null || pattern == null) {
            return false;
        }
        final int length = host.length();
        final int length2 = pattern.length();
        i = pattern.indexOf('*', j);
        if (i != -1) {
            if (i > j && (n = host.indexOf(pattern.substring(j, i), n)) == -1) {
                return false;
            }
            if (i > j && n != j) {
                return false;
            }
            n += i - j;
            if (i >= length2 - 1) {
                return true;
            }
            j = i + 1;
            // Middle segments must appear in order, each searched from the consumed position
            // onward.
            while ((i = pattern.indexOf('*', j)) != -1) {
                if (i > j && (n = host.indexOf(pattern.substring(j, i), n)) == -1) {
                    return false;
                }
                n += i - j;
                if (i >= length2 - 1) {
                    return true;
                }
                j = i + 1;
            }
            // The last segment must end exactly at the end of host and not start before the
            // consumed position. For "*.corp" and host "a.corp", ".corp" is last found at 1, and 6
            // - 1 equals 6 - 1, so it matches.
            if ((tailIndex = host.lastIndexOf(pattern.substring(j, length2), length - 1)) == -1) {
                return false;
            }
            if (n > tailIndex) {
                return false;
            }
            if (length - tailIndex == length2 - j) {
                return true;
            }
            return false;
        }
        else {
            // Without '*', containment plus equal length means host and pattern are equal.
            if (host.indexOf(pattern) == -1) {
                return false;
            }
            if (length == length2) {
                return true;
            }
            return false;
        }
    }

    private void storeProxySettings(final SServer server) {
        final String prefix = "&proxytype=";
        String withType;
        // Every non-direct mode is stored as MANUAL, auto included.
        if (this.proxyType == DIRECT_MODE) {
            withType = new StringBuffer().append(prefix).append("DIRECT").toString();
        }
        else {
            withType = new StringBuffer().append(prefix).append("MANUAL").toString();
        }
        final String withHost = new StringBuffer().append(withType).append("&proxyhost=").append(this.proxyHost).toString();
        final String withPort = new StringBuffer().append(withHost).append("&proxyport=").append(this.proxyPort).toString();
        final String overrides = this.overrideList.toString();
        // Vector.toString gives "[a, b]"; stripping the brackets leaves "a, b", so an empty list
        // sends an empty value.
        final String overrideText = overrides.substring(overrides.indexOf("[") + 1,overrides.indexOf("]")).trim();
        server.postToServer("storeProxySettings",new StringBuffer().append(withPort).append("&proxyoverride=").append(overrideText).toString());
    }

    public boolean isNoProxyHost(final String s) {
        // Both sides are lowercased, so matching ignores case; an empty list returns false, and
        // with a non-empty list a null host throws NullPointerException.
        final Enumeration<String> elements = (Enumeration<String>)this.overrideList.elements();
        while (elements.hasMoreElements()) {
            if (this.matchesPattern(s.toLowerCase(), elements.nextElement().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private boolean testConnection(final ConnectionListener listener) {
        ProxyChannel channel = null;
        // Manual mode tries the proxy connector, and on ProxyConfigException retries once with the
        // extra true argument; format errors are printed and leave channel null.
        if (this.proxyType == MANUAL_MODE) {
            try {
                channel = new ProxyConnector(this.proxyPort,this.proxyHost,this.serverPort,this.serverHost,listener,null);
            }
            catch (ProxyConfigException ex) {
                try {
                    channel = new ProxyConnector(this.proxyPort,this.proxyHost,this.serverPort,this.serverHost,listener,true,null);
                }
                catch (ProxyConfigException retryEx) {
                    System.out.println("Invalid proxy information");
                }
                catch (ProxyFormatException retryEx) {
                    System.out.println("Invalid proxy information");
                }
            }
            catch (ProxyFormatException ex) {
                System.out.println("Invalid proxy information");
            }
        }
        else {
            // Auto and browser modes report failure without dialling, so callers go on to
            // configureProxy or the dialog.
            if (this.proxyType != DIRECT_MODE) {
                return false;
            }
            channel = new ProxyConnector(this.serverPort,this.serverHost,null);
        }
        // Success means a channel exists and has a socket.
        return channel != null && channel.getSocket() != null;
    }

    public int getProxyPort(){
        return this.proxyPort;
    }

    public String getProxyHost(){
        return this.proxyHost;
    }

    private void parseOverrideList(final String s){
        if (s == null || s.trim().length() == 0) {
            return;
        }
        // Splits on commas, lowercases and trims each entry, and skips blanks: " Foo , ,*.bar"
        // adds "foo" and "*.bar". Entries are only ever appended, so duplicates are kept.
        final StringTokenizer stringTokenizer = new StringTokenizer(s,",");
        while (stringTokenizer.hasMoreTokens()) {
            final String token = stringTokenizer.nextToken().toLowerCase().trim();
            if (token.trim().length() != 0) {
                this.overrideList.addElement(token);
            }
        }
    }

    static {
        ProxySettingsManager.proxyDialog = null;
        ProxySettingsManager.helpFrame = null;
    }
}
