/*
 * Finds the browser's SSL proxy by evaluating JavaScript through the applet's JSObject window to
 * read Netscape proxy preferences. The constructor does all of the work. When the proxy type is 2
 * it fetches the PAC file and posts it to the server to be evaluated, then probes each proxy in
 * the answer with canConnectViaProxy until one reaches the gateway. The getters expose the result.
 * isNoProxyHost checks hosts against the no_proxies_on list, which is loaded once at the end of
 * the constructor.
 */
import java.applet.Applet;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

public class ProxyStringResolver
{

    public String getPacUrl()
    {
        return pacUrl;
    }

    public boolean isPrivileged()
    {
        return privileged;
    }

    public int getProxyPort()
    {
        return proxyPort;
    }

    /**
     * Tests a proxy by building a full ProxyConnector to the gateway through it: the proxy port
     * and host are the channel's port and host, and the gateway port and host are the CONNECT
     * target. A 407 (ProxyConfigException) causes one retry with authOnly true, so a
     * Proxy-Authorization header is sent. A 401 or a failed retry is only logged. The result is
     * true only when a connector was built and still holds a socket.
     */
    public static boolean canConnectViaProxy(String proxyHost, int proxyPort)
    {
        SServer cs = SServer.getInstance();
        ProxyChannel pCSock = null;
        ConnectionListener tunneler = cs.getPortManager();
        try
        {
            pCSock = new ProxyConnector(proxyPort, proxyHost, cs.getGatewayPort(), cs.getGatewayHost(), tunneler, null);
        }
        catch(ProxyConfigException pce)
        {
            try
            {
                pCSock = new ProxyConnector(proxyPort, proxyHost, cs.getGatewayPort(), cs.getGatewayHost(), tunneler, true, null);
            }
            catch(ProxyConfigException retryPce)
            {
                System.out.println("Invalid proxy information");
            }
            catch(ProxyFormatException retryPfe)
            {
                System.out.println("Invalid proxy information");
            }
        }
        catch(ProxyFormatException pfe)
        {
            System.out.println("Invalid proxy information");
        }
        if(pCSock != null && pCSock.getSocket() != null)
            return true;
        else
            return false;
    }

    public String getProxyHost()
    {
        return proxyHost;
    }

    /**
     * Case-insensitive suffix test with no dot boundary, so the entry "lan" matches both "pc.lan"
     * and "plan"; a null host throws.
     */
    public boolean isNoProxyHost(String host)
    {
        String tok;
        for(Enumeration noProxies = noProxyList.elements(); noProxies.hasMoreElements();)
        {
            tok = (String)noProxies.nextElement();
            if(host.toLowerCase().endsWith(tok.toLowerCase()))
                return true;
        }

        return false;
    }

    /**
     * Fetches the PAC file, following .INS indirections, and posts its URL-encoded text to the
     * server's parsePacFile operation. It returns the first line of the reply, or "FAILED" when
     * the post yields nothing. It returns "DIRECT" when an INS file gives no usable URL. Any
     * exception while fetching leaves the body as "No", and the post is still made.
     */
    public static String fetchPacScript(String pacURL)
    {
        String status = "FAILED";
        String pacFileBody = "No";
        InputStream isr = null;
        String contentType = new String();
        try
        {
            boolean redirectRequested;
            do
            {
                redirectRequested = false;
                if(pacURL.trim().startsWith("http"))
                {
                    URLConnection urlcon = new URL(pacURL).openConnection();
                    urlcon.setUseCaches(false);
                    urlcon.setDoInput(true);
                    urlcon.setAllowUserInteraction(false);
                    contentType = urlcon.getContentType();
                    isr = urlcon.getInputStream();
                } else
                {
                    if(pacURL.charAt(7) != '/')
                        pacURL = new StringBuffer().append("file:///").append(pacURL.substring(7)).toString();
                    URL aFile = new URL(pacURL);
                    isr = aFile.openConnection().getInputStream();
                    contentType = "file";
                }
                // An INS file is read as a properties file. Its AutoConfigJSURL, or else its
                // AutoConfigURL, becomes the next URL, and the loop fetches again. If parsing
                // fails, ins_file stays null, the second lookup throws into its catch, and the
                // method returns "DIRECT".
                if(contentType.equalsIgnoreCase("application/x-internet-signup") || pacURL.trim().toUpperCase().endsWith(".INS"))
                {
                    String tempUrl = null;
                    ResourceBundle ins_file = null;
                    try
                    {
                        DataInputStream din = new DataInputStream(isr);
                        ins_file = new PropertyResourceBundle(din);
                        tempUrl = ins_file.getString("AutoConfigJSURL");
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    if(tempUrl == null || tempUrl.trim().equals(""))
                    {
                        tempUrl = null;
                        try
                        {
                            tempUrl = ins_file.getString("AutoConfigURL");
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        if(tempUrl == null || tempUrl.trim().equals(""))
                        {
                            System.out.println("AutoConfigURL is not defined in the Ins file");
                            return "DIRECT";
                        }
                        // An AutoConfigURL equal to the current URL would be fetched again and
                        // again, so it ends with "DIRECT".
                        if(tempUrl.trim().equalsIgnoreCase(pacURL.trim()))
                        {
                            System.out.println("AutoConfigJSURL is not defined in the Ins file");
                            return "DIRECT";
                        }
                        pacURL = tempUrl;
                        redirectRequested = true;
                        // continue in a do-while goes to the condition, which is now true, so the
                        // new URL is fetched.
                        continue;
                    }
                    pacURL = tempUrl;
                    redirectRequested = true;
                }
            } while(redirectRequested);
            DataInputStream din = new DataInputStream(isr);
            byte data[] = null;
            byte mydata[] = new byte[128];
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DataOutputStream dOut = new DataOutputStream(bOut);
            boolean goAhead = true;
            // Copies the input in 128-byte chunks until read returns 0 or -1 or throws; bytes read
            // before a failure are kept.
            while(goAhead) 
            {
                try
                {
                    int numRead = din.read(mydata);
                    if(numRead > 0)
                    {
                        dOut.write(mydata, 0, numRead);
                    } else
                    {
                        goAhead = false;
                    }
                }
                catch(IOException ioe)
                {
                    goAhead = false;
                }
            }
            try
            {
                dOut.flush();
                data = bOut.toByteArray();
                din.close();
                dOut.close();
                System.out.println(new StringBuffer().append("PAC file content length -> ").append(data.length).toString());
            }
            catch(Exception ioe)
            {
                ioe.printStackTrace();
            }
            // The bytes are decoded with the platform default charset, then URL-encoded so the
            // script can be sent as a form value.
            String pacFileContent = new String(data);
            String encodedPacFileContent = URLEncoder.encode(pacFileContent);
            pacFileBody = encodedPacFileContent;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        SServer ss = SServer.getInstance();
        // The query carries the final PAC URL (after any INS redirects), the config URL and the
        // client IP, all appended without encoding.
        String op = "parsePacFile&PacFileUrl=" + pacURL;
        op = op + "&ServerURL=" + ss.getConfigUrl();
        // Used only if the local address lookup fails.
        String clientIp = "255.255.255.255";
        try
        {
            clientIp = InetAddress.getLocalHost().getHostAddress();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        op = op + "&ClientIPAddr=" + clientIp;
        String pacFileContent = "&PacFileBody=" + pacFileBody;
        InputStream in = null;
        try
        {
            in = ss.postToServer(op, pacFileContent);
            BufferedReader outbuf = new BufferedReader(new InputStreamReader(in));
            // Only the first reply line counts; an empty reply gives "FAILED".
            status = outbuf.readLine();
            if(status == null)
                status = "FAILED";
            System.out.println(status);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * For Netscape at Java level 1, preference read and write privileges are requested first by
     * reflectively invoking the static method that each PrivilegeResult names. If either request
     * fails, the constructor returns at once, leaving window null, host, port and type at their
     * defaults and the no-proxy list empty.
     */
    public ProxyStringResolver(Applet ap)
    {
        privileged = false;
        if(SServer.browserInfo.isNetscapeDetected() && SServer.browserInfo.getJavaLevel() == 1)
        {
            try
            {
                PrivilegeResult privRes = SServer.browserInfo.requestPrivilege(BrowserInfo.PRIV_PREF_READ);
                privRes.getMethod().invoke(null, privRes.getArgs());
                privRes = SServer.browserInfo.requestPrivilege(BrowserInfo.PRIV_PREF_WRITE);
                privRes.getMethod().invoke(null, privRes.getArgs());
            }
            catch(Exception e)
            {
                privileged = false;
                return;
            }
            privileged = true;
        }
        // JavaScript numbers come back as Double, hence the casts before intValue; the host
        // preference comes back as a String.
        window = JSObject.getWindow(ap);
        proxyScript = new String("netscape.security.PrivilegeManager.enablePrivilege(\"UniversalPreferencesRead\");navigator.preference(\"network.proxy.ssl\");");
        portScript = new String("netscape.security.PrivilegeManager.enablePrivilege(\"UniversalPreferencesRead\");navigator.preference(\"network.proxy.ssl_port\");");
        proxyTypeScript = new String("netscape.security.PrivilegeManager.enablePrivilege(\"UniversalPreferencesRead\");navigator.preference(\"network.proxy.type\");");
        proxyHost = (String)window.eval(proxyScript);
        proxyPort = ((Double)window.eval(portScript)).intValue();
        proxyType = ((Double)window.eval(proxyTypeScript)).intValue();
        // type 2: proxy settings come from an automatic configuration (PAC) URL
        if(proxyType == 2)
        {
            String pacScript = new String("netscape.security.PrivilegeManager.enablePrivilege(\"UniversalPreferencesRead\");navigator.preference(\"network.proxy.autoconfig_url\");");
            Object proxyResult = window.eval(pacScript);
            String tmpUrl = proxyResult.toString();
            // Connect, listen, accept and file privileges are requested for the PAC fetch and the
            // proxy probes; a refusal is only logged, and the fetch is still tried.
            try
            {
                PrivilegeResult privRes = SServer.browserInfo.requestPrivilege(BrowserInfo.PRIV_CONNECT);
                privRes.getMethod().invoke(null, privRes.getArgs());
                privRes = SServer.browserInfo.requestPrivilege(BrowserInfo.PRIV_LISTEN);
                privRes.getMethod().invoke(null, privRes.getArgs());
                privRes = SServer.browserInfo.requestPrivilege(BrowserInfo.PRIV_ACCEPT);
                privRes.getMethod().invoke(null, privRes.getArgs());
                privRes = SServer.browserInfo.requestPrivilege(BrowserInfo.PRIV_FILE_ACCESS);
                privRes.getMethod().invoke(null, privRes.getArgs());
            }
            catch(Exception e)
            {
                System.out.println(new StringBuffer().append("SClient exception (start) (no privilege): ").append(e).toString());
            }
            String result = fetchPacScript(tmpUrl);
            if(result.equalsIgnoreCase("DIRECT"))
            {
                // Host and port keep their preference values and only the type changes.
                proxyType = 3;
            } else
            {
                // A result that is neither DIRECT nor PROXY-prefixed, such as "FAILED", leaves
                // host, port and type as read from preferences.
                if(result.startsWith("PROXY"))
                {
                    boolean found = false;
                    // Entries are tried in order until one passes canConnectViaProxy. For example,
                    // "PROXY p1:8080; PROXY p2" tries p1 on 8080, then p2 on the default 80. An
                    // entry without the PROXY prefix is used as host[:port] as it stands, and
                    // proxyHost and proxyPort hold the last entry tried.
                    StringTokenizer proxyTokenizer = new StringTokenizer(result, ";");
                    while(proxyTokenizer.hasMoreTokens() && !found) 
                    {
                        String aProxy = proxyTokenizer.nextToken().trim();
                        String hostAndPort = null;
                        hostAndPort = aProxy.indexOf("PROXY") == 0 ? aProxy.substring("PROXY".length()).trim() : aProxy;
                        String serverUrl = null;
                        String port = null;
                        int index = hostAndPort.indexOf(":");
                        int portInt = 0;
                        if(index == -1)
                        {
                            serverUrl = hostAndPort;
                            port = new String("80");
                        } else
                        {
                            serverUrl = hostAndPort.substring(0, index);
                            port = hostAndPort.substring(index + 1);
                        }
                        proxyHost = serverUrl.trim();
                        portInt = Integer.parseInt(port);
                        proxyPort = portInt;
                        found = canConnectViaProxy(proxyHost, proxyPort);
                    }
                    // When no entry works, the main dialog's text becomes the pwarn.4 warning and
                    // host and port are cleared to "" and 0; proxyType stays 2.
                    if(!found)
                    {
                        SServer cs = SServer.getInstance();
                        BrowserProxyWarningDialog mwp = cs.getMainDialog();
                        mwp.setMessage(MessageBundle.getString("pwarn.4"));
                        proxyHost = "";
                        proxyPort = 0;
                    }
                }
            }
        }
        // Reached on the non-privileged path and after PAC handling alike, but not after a failed
        // privilege request.
        loadNoProxyList();
    }

    /**
     * Needs the window set by the constructor. It appends ", localhost" to
     * network.proxy.no_proxies_on unless the value already contains "localhost", then reads the
     * preference back into noProxyHosts. noProxyList is not reloaded, so isNoProxyHost keeps using
     * the list read at construction.
     */
    public void applyNoProxyHosts()
    {
        noProxySetScript = new String("netscape.security.PrivilegeManager.enablePrivilege(\"UniversalPreferencesRead\");" + "netscape.security.PrivilegeManager.enablePrivilege(\"UniversalPreferencesWrite\");" + " var addlocal = navigator.preference(\"network.proxy.no_proxies_on\");" + " myRe=/localhost/;if (!myRe.test(addlocal)) { navigator.preference(\"network.proxy.no_proxies_on\", addlocal + \", localhost\");}");
        noProxyQueryScript = new String("netscape.security.PrivilegeManager.enablePrivilege(\"UniversalPreferencesRead\");navigator.preference(\"network.proxy.no_proxies_on\");");
        Object proxyresult = window.eval(noProxySetScript);
        noProxyHosts = (String)window.eval(noProxyQueryScript);
        System.out.println(new StringBuffer().append("Netlet no-proxy hosts:").append(noProxyHosts).toString());
    }

    /**
     * Splits the no_proxies_on preference on commas, lowercasing and trimming each entry and
     * dropping empty ones, so "a, B ,,c" gives a, b and c.
     */
    private void loadNoProxyList()
    {
        String npScript = new String("netscape.security.PrivilegeManager.enablePrivilege(\"UniversalPreferencesRead\");navigator.preference(\"network.proxy.no_proxies_on\");");
        String npresult = (String)window.eval(npScript);
        String npstring = npresult;
        StringTokenizer tk = new StringTokenizer(npstring, ",");
        while(tk.hasMoreTokens()) 
        {
            String aTemp = tk.nextToken().toLowerCase().trim();
            if(!aTemp.equals(""))
                noProxyList.addElement(aTemp);
        }
    }

    public int getProxyType()
    {
        return proxyType;
    }

    String proxyHost;
    String proxyScript;
    int proxyPort;
    String portScript;
    String proxyTypeScript;
    String pacScript;
    String noProxyHosts;
    String noProxySetScript;
    String noProxyQueryScript;
    /**
     * Filled only by loadNoProxyList, always with lowercase entries.
     */
    Vector noProxyList = new Vector();
    /**
     * The preference value, or 3 after a DIRECT answer from the PAC evaluation.
     */
    int proxyType;
    JSObject window;
    String pacUrl;
    /**
     * True only after both Netscape preference privileges were granted.
     */
    private boolean privileged;
}
