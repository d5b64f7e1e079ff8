import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Applet that reads port-forwarding rules from its parameters, hands them to a ConnectionListener
 * and reports the bound ports to the config server. Only one instance registers per VM, through
 * the static instance field.
 */
public class SServer extends Applet implements ActionListener {
    public static boolean pdcEnabled = false;
    public static final int MODE_ONE = 1;
    public static String showPortWarnCheckbox = "true";
    
    public static final int MODE_TWO = 2;
    private String ruleId;
    private Frame    frame;             // dummy frame that the dialog windows can connect to
    
    private static PortInfoDialog portInfoDialog = null;
    // current info dialog, if it exists
    public static boolean reauth = false;
    
    private String configUrl = null;
    public static String  doPortWarning = "true";
    private String ruleProxyHost;
    
    public static boolean jsseEnabled = false;
    
    public static BrowserInfo browserInfo;
    public final static int MODE_NONE = 0;
    
    public static String clientBindIp;
    private static String gatewayProtocol;
    private boolean proxyEnabled = false;
    private String serverPort;
    private static ConnectionListener portManager = null;
    private static SServer instance = null;
    public static MessageBundle messages = null;
    private Thread workerThread = null;
    
    private int proxyPort, localPort;
    
    public static IeProxySettings ieProxySettings;
    public static ProxyStringResolver netscapeProxySettings;
    public static ProxySettingsManager proxyManager;
    
    // info dialog
    public static WaitDialog infoDialog = null;
    
    // host name or IP of netlet server
    private String serverHost;
    
    // host name or IP of local proxy
    private String proxyHost;
    
    // dialog that displays errors
    private WaitDialog errorDialog;
    
    // dialog that displays get the proxy port
    private ProxyPortDialog proxyPortDialog;
    
    private String gatewayHost;
    private int gatewayPort;
    
    public static String sessionId;
    
    private BrowserProxyWarningDialog     mainDialog;
    
    public static boolean encryptionSsl = false;
    
    // the number of rules read from applet attributes
    private int    ruleCount;
    
    private String pendingValue;
    private static boolean running = false;
    private boolean ready = true;        // the applet is ready to be used
    
    /**
     * Format: key->port,port|key->port. For example, {"a"=["x:1","y:2"], "b"=["z:3"]} gives
     * "a->x:1,y:2|b->z:3", with keys in Hashtable enumeration order. A key with an empty Vector
     * gives "key->".
     */
    private String serializePorts(Hashtable portMap) {
        Enumeration           keys, localPorts;
        Vector           ports;
        String               curPort;
        StringBuffer         temp;
        String               curKey;
        int                  curKeyLocals;
        int                  curDestCount;
        
        temp = new StringBuffer();
        keys = portMap.keys();
        
        // Counting down puts '|' only between keys, never after the last one.
        curKeyLocals = portMap.size();
        while (keys.hasMoreElements()) {
            curKey = (String) keys.nextElement();
            temp.append(curKey).append("->");
            
            ports = (Vector) portMap.get(curKey);
            curDestCount = ports.size();
            localPorts = ports.elements();
            while (localPorts.hasMoreElements()) {
                curPort = (String) localPorts.nextElement();
                temp.append(curPort);
                if (--curDestCount > 0) {
                    temp.append(",");
                }
            }
            if (--curKeyLocals > 0) {
                temp.append("|");
            }
        }
        return temp.toString();
    }
    
    // returns true iff can make a server socket to the configured host
    private boolean canBindClientHost() {
        ServerSocket socket = null;
        // Bind failures from IOException are retried with no delay. Because i is tested before it
        // is decremented, there are at most 6 attempts in all.
        int i = 5;
        boolean ipResolved = false;
        boolean tryAgain = true;
        while(tryAgain) {
            try {
                InetAddress address = null;
                // A null clientBindIp resolves to the loopback address. An unknown host ends the
                // loop at once without retrying.
                address = InetAddress.getByName(clientBindIp);
                
                try{
                    // Class.forName throws rather than returning null when the class is absent.
                    // The catch below means the permission asserts are skipped on VMs without it.
                    if(Class.forName("com.ms.security.PolicyEngine") != null ) {
                        PolicyEngine.assertPermission (PermissionID.NETIO);
                        PolicyEngine.assertPermission (PermissionID.FILEIO);
                    }
                }
                catch(Exception e) {}
                
                // Port 0 asks for any free port. The socket only proves the address can be bound
                // and is closed straight away.
                socket = new ServerSocket(0, 10, address);
                ipResolved = true;
                tryAgain = false;
                if (socket != null)
                {
                    socket.close();
                    socket = null;
                }
            }
            catch(UnknownHostException e) {
                System.out.println("Unable to make server socket to host "+clientBindIp+
                " "+e);
                socket = null;
                tryAgain = false;
            }
            catch(IOException ioe) {
                System.out.println("Unable to make server socket to host "+clientBindIp+
                " "+ioe);
                socket = null;
                
                tryAgain = (i>0)?true:false;
                // Decrement after assigning it to tryAgain to make sure that
                //        we don't go to 1 immediate
                i--;
            }
        }
        return ipResolved;
    }
    
    static public SServer getInstance() { return instance; }
    
    public void stop() {
        if (running && instance == this) {
            System.out.println("Netlet Stopping");
            stopNetlet();
        }
    }
    
    /**
     * Opens a connection to the config URL with the given 'func' value.
     * @param modeText the 'func' attribute that the server uses to
     *        describe our request.
     * @param getResponse whether to return the response stream
     * @return the response stream, or null if not requested or failed
     **/
    public InputStream fetchConfig(String modeText, boolean getResponse) {
        try {
            // modeText is appended without encoding, so it must already be URL-safe.
            URL configFile = new URL(configUrl+"?func="+modeText);
            System.out.println("Netlet config: "+configFile.toString());
            URLConnection conn = configFile.openConnection();
            // At Java level 2 the session cookie is sent explicitly, built from the cookiename and
            // sessionID parameters.
            if (browserInfo.getJavaLevel() == 2) {
                // send the session cookie explicitly with the request
                conn.setRequestProperty("Cookie", getParameter("cookiename") + "=" + URLEncoder.encode(getParameter("sessionID")));
            }
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            if (getResponse) {
                return conn.getInputStream();
            } else {
                conn.getInputStream().close();
                return null;
            }
        } catch (Exception e) {
            System.out.println("Netlet config exception: "+e);
            e.printStackTrace();
            return null;
        }
    }
    
    //
    // accessor methods for member variables
    //
    public ConnectionListener getPortManager() { return portManager; }
    
    public void setSessionId(String newId) { sessionId = new String(newId); }
    
    /**
     * The parameter is read only on the first call, and the result is cached.
     */
    public String getConfigUrl() {
        if (configUrl == null) {
            configUrl = this.getParameter("configURL");
            //
            // If configUrl begins with "/", it means we are running in the proxylet mode.
            // Prefix the codebase host and the gateway URL.
            if(configUrl.startsWith("/")) {
                System.out.println("SServer proxylet mode");
                String codeBase = getCodeBase().toString();
                
                int slashLen = 2;
                int firstSlashIndex = codeBase.indexOf("/");
                int secondSlashIndex = codeBase.indexOf("/", firstSlashIndex + slashLen);
                
                configUrl = codeBase.substring(0, secondSlashIndex) + configUrl;
                
                String gwURL = this.getParameter("gwURL");
                // gwURL goes in front of the whole codebase-based URL.
                configUrl = gwURL + configUrl;
            }
            System.out.println("SServer configURL : "+configUrl);
        }
        return configUrl;
    }
    
    public String getGatewayHost() { return gatewayHost; }
    
    /**
     * Does nothing if init failed. While already running, only the session ID is refreshed.
     */
    public void start() {
        String ports;
        if (!ready) {
            return;        // the applet is not ready to run
        } else {
            if (running) {
                loadSessionId();
                return;
            }
        }
        
        // A new listener is made after stopNetlet has cleared the old one.
        if (portManager == null) {
            portManager = new ConnectionListener();
        }
        
        // Must come before canBindClientHost, which uses the clientBindIp set here. If configure
        // clears portManager, the null check below reports "nc5".
        configure();
        
        if (canBindClientHost() == false) {
            
            errorDialog.setMessage(MessageBundle.getString("cbiped.3")+" "+
            clientBindIp+". "+MessageBundle.getString("cbiped.4"));
            errorDialog.setVisible(true);
            errorDialog.toFront();
            // Blocks until actionPerformed calls wakeUp from the dialog's OK button.
            errorDialog.awaitClose();
            return;
        }
        
        if(portManager != null) {
            
            portManager.start();
            // Waits for the listener, so the port map read next is complete.
            portManager.waitUntilDone();
            
            ports = serializePorts(portManager.getPortMap());
            running = true;
            configUrl = getConfigUrl();
            
            // send the ports back to the config server
            postToServer("setLoaded", "clientPorts="+URLEncoder.encode(ports));
            reportStatus("nc1");
        } else {
            reportStatus("nc5");
        }
    }
    
    public static String getGatewayProtocol()
    {
        return gatewayProtocol;
    }
    
    /**
     * Points frame 0 of the parent window at the makeInfoFrame page, passing the status code. A
     * missing frame or JavaScript access is only logged.
     */
    public void reportStatus(String status) {
        try {
            ((JSObject)((JSObject)
            (((JSObject)((JSObject)(JSObject.getWindow(this).getMember("parent"))) ).getMember("frames"))
            ).getMember("info")).eval("parent.frames[0].location = \"" + configUrl +
            "?func=makeInfoFrame&stat=" + status+"\"");
        } catch (Exception e) {
            System.out.println("Netlet unable connect back to server : status update failed.");
        }
    }
    
    //
    // called by the browser when "going away"
    //
    public void destroy() {
        // Only an instance that finished init clears the singleton, which lets a later init
        // register again.
        if (ready && instance == this) {
            fetchConfig("unload", false);
            instance = null;
        }
    }
    
    public int getGatewayPort() { return gatewayPort; }
    
    public BrowserProxyWarningDialog getMainDialog() { return mainDialog; }
    
    public void stopNetlet()
    {
        portManager.disconnectAll();
        if (portManager != null) {
            portManager.stopThread();
            portManager = null;
        }
        running = false;
    }

    
    // Reads in and sets the values from the Applet parameter tags.
    public void configure() {
        
        String temp = null;
        
        // proxy port found for the browser, applied to every rule
        int browserProxyPort;
        
        // Uses configUrl, which init sets through getConfigUrl before start calls configure.
        parseGatewayUrl();
        
        temp = getParameter("encryptionType");
        
        if( (temp != null) && (temp.equals("SSL"))) {
            encryptionSsl = true;
        }
        else {
            encryptionSsl = false;
        }
        
        temp = getParameter("isJSSEEnabled");
        // A missing parameter or the text "null" means off. Any other value turns it on.
        if(temp == null || temp.equals("null")) {
            jsseEnabled = false;
        }
        else
            jsseEnabled = true;
        
        // JSSE takes precedence, so the other SSL flag is cleared.
        if(jsseEnabled) {
            encryptionSsl = false;
        }
        
        // Parameter read from server
        temp = getParameter("isPDCEnabled");
        if(temp == null || temp.equals("null")) {
            pdcEnabled = false;
        }
        else {
            pdcEnabled = true;
        }

        // Determine if a Netscape browser is invoking the Netlet.
        if (browserInfo.isNetscapeDetected() 
        && browserInfo.getJavaLevel() == 1) {
            
            // Get Netscape proxy settings
            netscapeProxySettings = new ProxyStringResolver(instance);
            
            // The Netlet must be able to use Netscape proxy privileges
            ready = netscapeProxySettings.isPrivileged();
            // Without the privilege the listener is dropped, so start reports "nc5".
            if (!ready) {
                portManager = null;
                return;
            }
            
            // Determine if Netscape is using a proxy
            if (netscapeProxySettings.getProxyType() == 3) {
                // The Netscape browser is NOT using a proxy.
                proxyEnabled = false;
                proxyHost = null;
                browserProxyPort = 0;
                System.out.println("Netlet not using proxy (Netscape)");
            } else {
                // The Netscape browser is using a proxy.  Pass proxy settings
                // that allows the Netlet to bypass the proxy for certain hosts.
                netscapeProxySettings.applyNoProxyHosts();
                proxyHost = netscapeProxySettings.getProxyHost();        // Netscape proxy host
                browserProxyPort = netscapeProxySettings.getProxyPort();        // Netscape proxy port
                proxyEnabled = true;
                
                // Display Netscape proxy settings
                System.out.println("Netlet using proxy (Netscape): " +
                "host:"+proxyHost+
                "  port:"+browserProxyPort);
                
                // For proxy type 2 without host or port, show the warning dialog
                if ( (netscapeProxySettings.getProxyType() == 2) &&
                (proxyHost.equals("") || browserProxyPort == 0) ) {
                    mainDialog.setVisible(true);
                    return;
                }
            }
        }
        // Otherwise, check for Java level 2.
        else if (browserInfo.getJavaLevel() == 2) {
            
            // Get proxy settings from ProxySettingsManager
            proxyManager = new ProxySettingsManager(instance, portManager);
            
            // Determine if the browser is using a proxy.
            if (proxyManager.isProxyEnabled() == true) {
                proxyEnabled = true;
                proxyHost = proxyManager.getProxyHost();
                browserProxyPort = proxyManager.getProxyPort();
                System.out.println("Netlet using proxy : "
                + "host: "     + proxyHost
                +" port: "     + browserProxyPort);
            } else {
                proxyHost = null;
                browserProxyPort = 0;
                proxyEnabled = false;
                System.out.println("Netlet not using proxy");
            }
        } else {
            // The browser is IE.
            // Determine if a proxy is being used and get its settings if it is being used.
            
            // Get IeProxySettings.
            ieProxySettings = new IeProxySettings();
            
            // Load the proxy settings.
            ieProxySettings.loadProxySettings(false);
            
            // Obtain the ip address of the proxy server.
            proxyHost = ieProxySettings.getProxyHost();
            
            // Determine if using a proxy.
            if ( ( proxyHost != null ) && !proxyHost.equals("") ) {
                // Display proxy settings.
                proxyEnabled = true;
                browserProxyPort = ieProxySettings.getProxyPort();
                // A zero port means no usable proxy host.
                if( browserProxyPort == 0) {
                    proxyHost = null;
                }
                System.out.println("Netlet using proxy (IE): " +
                "host:"+proxyHost+
                "  port:"+browserProxyPort);
            } else {
                // IE is NOT using a proxy.
                proxyEnabled = false;
                proxyHost = null;
                browserProxyPort = 0;
                System.out.println("Netlet not using proxy (IE)");
                
                // IE is set to use a proxy but no host was found. The warning is shown and no
                // rules are read.
                if (ieProxySettings.isUseProxy()) {
                    mainDialog.setVisible(true);
                    return;
                }
            }
        }
        // Get the number of rules.
        try {
            temp = null;
            // A missing value also throws NumberFormatException. In that case ruleCount keeps its
            // earlier value, which starts at 0.
            temp = getParameter("numParms");
            ruleCount = Integer.parseInt(temp);
        }
        
        catch(NumberFormatException numex) {
            System.out.println("Netlet unable to parse number of rules");
        }
        
        // Caps the number of rules. For example, 12 rules with a maximum of 10 keeps rules 0 to 9.
        int mPs = portManager.getMaxProxies();
        if( mPs < ruleCount) {
            System.out.println("Too many Netlet rules. Using the first " + mPs);
            ruleCount = mPs;
        }
        
        // A missing parameter stores null here, replacing the default "true".
        doPortWarning = getParameter("doPortWarning");
        showPortWarnCheckbox = getParameter("showPortWarnCheckbox");
        
        temp = getParameter("doReauth");
        // Any non-blank value other than "false" turns reauth on.
        if(temp != null && temp.trim().length() != 0 && !temp.equals("false")) {
            reauth = true;
        }
        else
            reauth = false;
        
        
        clientBindIp = getParameter("clientBindIP");
        
        loadSessionId();
        
        // Get each of the parameters, and pass them to the portManager.
        int    i, listenPort;
        String ruleName, cipher;
        int keyBits = 128;
        cipher = "SSL_RSA_WITH_RC4_128_MD5";
        // If listenPort_i does not parse, localPort keeps the previous rule's value, or 0 for the
        // first rule.
        for( i=0; i< ruleCount; i++) {
            
            // The local port must be read first.
            try {
                temp = getParameter("listenPort_"+i);
                listenPort = Integer.parseInt(temp);
                localPort = listenPort;        // set the local port
            }
            catch(NumberFormatException numex) {
                System.out.println("Netlet unable to parse source port: "+i);
            }
            
            // Assign the proxy host and proxy port parameters
            if (proxyEnabled == true) {
                ruleProxyHost = new String(proxyHost);        // local proxy host
            } else {
                ruleProxyHost = new String("");
            }
            // Every rule uses the same browser proxy port.
            proxyPort = browserProxyPort;                                      // local proxy port
            
            ruleName = getParameter("ruleName_"+i);
            
            // Read the rest of the parameters.
            serverHost = getParameter("serverHost_"+i);
            serverPort = getParameter("serverPort_"+i);
            
            System.out.println("Netlet rule "+i+": local:"+localPort+
            "  destination:"+serverHost+":"+serverPort);
            
            // The ruleId is formed from the rule index, the gateway port and the gateway host.
            ruleId = "atprox_"+i+"_"+gatewayPort +"_"+gatewayHost;
            
            cipher = getParameter("cipher_"+i);

            portManager.addConfig(ruleName, localPort,
            gatewayPort, gatewayHost,
            proxyPort, ruleProxyHost, proxyEnabled,
            serverPort, serverHost, ruleId,
            cipher, keyBits);
        }
    }
    
    // Parses the Gateway URL. Sets the gateway host, port and protocol
    // Format of the configUrl will be: http://host:port/path_to_servlet
    private void parseGatewayUrl() {
        int slashIndex, colonIndex;
        String gatewayHostPort;
        
        if(configUrl != null && !configUrl.equals("")) {
            // First, we determine the gateway protocol
            gatewayProtocol = configUrl.substring(0, configUrl.indexOf(':'));
            System.out.println("gateway protocol : "+ gatewayProtocol);
            // The +3 skips "://".
            String hostPort = configUrl.substring(gatewayProtocol.length() + 3, configUrl.length());
            
            // Second, we determine the host and port.
            gatewayHostPort = hostPort.substring(0, hostPort.indexOf('/'));
            
            // Third, we get the host portion of the Gateway.
            colonIndex = gatewayHostPort.indexOf(':');
            if(colonIndex == -1) {
                gatewayHost = gatewayHostPort;
                
                // If no port is found in the configURL, default values 80 or 443 are used.
                if(gatewayProtocol.equals("http")) {
                    gatewayPort = 80;
                }
                else if (gatewayProtocol.equals("https")) {
                    // Any other protocol without a port leaves gatewayPort unchanged.
                    gatewayPort = 443;
                }
            }
            else {
                gatewayHost = gatewayHostPort.substring(0, colonIndex);
                try {
                    gatewayPort = Integer.parseInt(gatewayHostPort.substring(colonIndex + 1, 
                    gatewayHostPort.length()));
                }
                catch(NumberFormatException e) {
                    // gatewayPort keeps its previous value, which starts at 0.
                    System.out.println("Netlet unable to parse destination port");
                }
            }
        }
        
        System.out.println("gateway host : "+ gatewayHost);
        System.out.println("gateway port : "+ gatewayPort);
    }
    
    /**
     * Uses the singleton's config URL, not this applet's. writeBytes sends only the low byte of
     * each char, so data must be ASCII, which is why callers URL-encode it. Returns the response
     * stream, or null on any failure.
     */
    public InputStream postToServer(String modeText, String data) {
        SServer applet = SServer.getInstance();
        DataOutputStream output = null;
        URL url = null;
        URLConnection connection = null;
        try {
            url = new URL(applet.getConfigUrl() + "?func=" + modeText);
            System.out.println("Post URL -> " + url.toString());
            connection = url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            // send the request
            output = new DataOutputStream(connection.getOutputStream());
            output.writeBytes(data);
            // flush and close the connection
            output.flush();
            // The output is closed before the response is read, which ends the request body.
            output.close();
            output = null;
            
            // read the data
            return connection.getInputStream();
        } catch (Exception e) {
            System.out.println("SServer: Unable to connect to server -> "+e);
        }
        return null;
    }
    
    // shows a dialog with all the connections
    public void showClientPorts() {
        
        System.out.println("showclientports() called...");
        
        if (portManager != null) {
            
            // A dialog that is still showing is reused. Otherwise a new one is built from the
            // current port map.
            if (portInfoDialog == null || portInfoDialog.isShowing() == false) {
                System.out.println("creating portinfodialog...");
                Hashtable portMap = portManager.getPortMap();
                portInfoDialog = new PortInfoDialog(new Frame(), portMap);
            }
            
            portInfoDialog.show();
            portInfoDialog.toFront();
        }
        System.out.println("showclientports() done...");
    }
    
    public void init() {
        // The class lock lets only the first init register as the instance. Later ones return
        // early.
        synchronized(getClass()) {
            if (instance != null) {
                System.out.println("Netlet is already running.");
                return;
            }
            
            browserInfo = new BrowserInfo();
            
            System.out.println("Netlet running on "+browserInfo.getBrowserName());
            
            // Save the network applet within the instance variable, for possible future use.
            instance = (SServer) this;
        }
        
        //get the config info
        configUrl = getConfigUrl();
        
        if(browserInfo.isNetscapeDetected() 
        && browserInfo.getJavaLevel() == 1) {
            PrivilegeResult onResult;
            
            try {
                // Connect, listen and accept are requested by reflection. Any failure marks the
                // applet not ready, so start does nothing.
                onResult = browserInfo.requestPrivilege(BrowserInfo.PRIV_CONNECT);
                onResult.getMethod().invoke(null, onResult.getArgs());
                
                onResult = browserInfo.requestPrivilege(BrowserInfo.PRIV_LISTEN);
                onResult.getMethod().invoke(null, onResult.getArgs());
                
                onResult = browserInfo.requestPrivilege(BrowserInfo.PRIV_ACCEPT);
                onResult.getMethod().invoke(null, onResult.getArgs());
            } catch (Exception e) {
                ready = false;
                reportStatus("nc5");
                return;
            }
        }
        
        // Must come before the dialogs, whose labels come from MessageBundle.
        messages = new MessageBundle(this);
        
        // Create the warning dialog.
        mainDialog = new BrowserProxyWarningDialog(frame, this, browserInfo.getBrowserName());

        proxyPortDialog = new ProxyPortDialog(frame, this);
        
        // intialize the info dialog
        infoDialog = new WaitDialog(frame, this,null,null);
        errorDialog = new WaitDialog(frame, this, MessageBundle.getString("cbiped.1"),
        MessageBundle.getString("cbiped.2"));
    }
    
    /**
     * All dialog OK buttons route here and are told apart by object identity. Other commands, such
     * as the proxy port dialog's second button, are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if ("OK".equals(e.getActionCommand())) {
            Object source = e.getSource();
            if (source == mainDialog.okButton) {
                mainDialog.setVisible(false);
            } else if (source  == errorDialog.okButton) {
                // Releases start() from awaitClose before hiding the dialog.
                errorDialog.wakeUp();
                errorDialog.setVisible(false);
            } else if (source == infoDialog.okButton) {
                infoDialog.setVisible(false);
            } else if( source==proxyPortDialog.okButton) {
                try   {
                    // A port that is not a number becomes 0.
                    proxyPort = Integer.parseInt(proxyPortDialog.getPort());
                } catch (NumberFormatException ex)   {
                    proxyPort = 0;
                }
                System.out.println("Netlet resetting Proxy Port to " + proxyPort);
                // Wakes the thread blocked in awaitAnswer.
                proxyPortDialog.release();
                proxyPortDialog.setVisible(false);
            }
        }
    }
    
    public SServer() {
        frame = new Frame();
        
        errorDialog = null;
    }
    
    public void loadSessionId()
    {
        // The static field is shared by all instances and re-read on each start while running.
        sessionId = getParameter("sessionId");
    }
    
}
