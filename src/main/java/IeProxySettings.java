/*
 * Reads the system proxy configuration from the Windows registry and works out the proxy host and
 * port to use. loadProxySettings must run before the getters. It takes the manual host and port
 * from the ProxyServer value, appends localhost to the registry's ProxyOverride value and fills
 * overrideList. When an auto-config URL is set, it asks ProxyStringResolver for the script result
 * and probes each listed proxy until one connects. isOverridden matches hosts against
 * overrideList, and getProxyHost and getProxyPort pick the auto or manual pair according to
 * useProxy.
 */
import com.ms.lang.RegKey;
import com.ms.lang.RegKeyException;
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class IeProxySettings
    implements ActionListener
{

    /**
     * Set only by the auto-config part of loadProxySettings; true makes the getters return the
     * auto pair, false the manual pair.
     */
    boolean useProxy;
    private ProxyWarningDialog warningDialog;
    /**
     * Holds the lower-cased, trimmed, non-empty ProxyOverride entries; each call to
     * loadProxySettings appends to it.
     */
    private Vector overrideList;
    String manualProxyHost;
    String manualProxyPort;
    String autoProxyHost;
    String autoProxyPort;
    private Frame frame;
    private String proxyOverride;

    /**
     * Hides the warning dialog when its OK button fires; other commands are ignored.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        if("OK".equals(actionevent.getActionCommand()))
        {
            warningDialog.setVisible(false);
        }
    }

    public boolean isUseProxy()
    {
        return useProxy;
    }

    // Matches the host against each ProxyOverride pattern, treating '*' as a wildcard.
    public boolean isOverridden(String s)
    {
        int k = 0;
        boolean flag = false;
        String s1;
        for(Enumeration enumeration = overrideList.elements(); enumeration.hasMoreElements();)
        {
            s1 = s;
            final String pattern = (String)enumeration.nextElement();
            StringTokenizer stringtokenizer = new StringTokenizer(pattern, "*");
            // Each '*'-separated token must appear, in order, in what is left of the host, and s1
            // is cut after each match. Example: pattern "a*b" against "xaxb" finds "a" at 1,
            // leaving "xb", then finds "b", so it matches.
            for(flag = true; flag && stringtokenizer.hasMoreTokens();)
            {
                // Only the token is lower-cased here; the host is compared as given.
                String s3 = stringtokenizer.nextToken().toLowerCase().trim();
                k = s1.indexOf(s3);
                if(k == -1)
                {
                    flag = false;
                } else
                {
                    s1 = s1.substring(k + s3.length());
                }
            }

            if(flag)
            {
                return flag;
            }
        }

        // Reached only when no pattern matched or the list is empty, so this is false.
        return flag;
    }

    public void loadProxySettings(boolean flag)
    {
        warningDialog = new ProxyWarningDialog(frame, this);
        String s = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
        try
        {
            // Each registry, client-store, network and file access below is preceded by asserting
            // the matching PolicyEngine permission.
            PolicyEngine.assertPermission(PermissionID.REGISTRY);
            RegKey regkey = new RegKey(3, s, 3);
            int k = regkey.getIntValue("ProxyEnable");
            boolean proxyEnabled = k == 1;
            if(proxyEnabled)
            {
                PolicyEngine.assertPermission(PermissionID.CLIENTSTORE);
                proxyServer = regkey.getStringValue("ProxyServer");
                System.out.println("Netlet IE Proxy String: " + proxyServer);
                int l = 0;
                String proxy;
                // For a per-protocol value, the text 6 characters past "https" is used, then cut
                // at the next ';' and after any '='. Example: "http=a:80;https=b:443" gives
                // "b:443", so the host is b and the port is 443.
                if(proxyServer.indexOf("https") == -1)
                {
                    proxy = proxyServer;
                } else
                {
                    proxy = proxyServer.substring(proxyServer.indexOf("https") + 6);
                }
                if(proxy.indexOf(';') != -1)
                {
                    proxy = proxy.substring(0, proxy.indexOf(';'));
                }
                if(proxy.indexOf('=') != -1)
                {
                    proxy = proxy.substring(proxy.indexOf('=') + 1);
                }
                // The chosen entry must contain ':'; otherwise indexOf returns -1 and substring
                // throws.
                manualProxyHost = proxy.substring(0, proxy.indexOf(':'));
                manualProxyPort = proxy.substring(proxy.indexOf(':') + 1);
                PolicyEngine.assertPermission(PermissionID.REGISTRY);
                try
                {
                    proxyOverride = regkey.getStringValue("ProxyOverride");
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
                // A missing value leaves proxyOverride null; the empty string lets the indexOf
                // calls below run.
                if(proxyOverride == null)
                {
                    proxyOverride = new String("");
                }
                System.out.println("Netlet IE ProxyOverride: " + proxyOverride);
                l = proxyOverride.indexOf("localhost");
                // When localhost is absent, it is appended to the registry value. The warning
                // appears only if the "<local>" marker is also absent. The field keeps the old
                // text, so overrideList does not get the added entry.
                if(l < 0)
                {
                    regkey.setValue("ProxyOverride", proxyOverride + ";localhost");
                    int k1 = proxyOverride.indexOf("<local>");
                    if(k1 < 0)
                    {
                        warningDialog.setVisible(true);
                    }
                }
                StringTokenizer stringtokenizer;
                for(stringtokenizer = new StringTokenizer(proxyOverride, ";"); stringtokenizer.hasMoreTokens();)
                {
                    String pattern = stringtokenizer.nextToken().toLowerCase().trim();
                    if(!pattern.equals(""))
                    {
                        overrideList.addElement(pattern);
                    }
                }

                System.out.println("Proxy override - " + overrideList.toString());
            } else
            {
                proxyServer = "0";
            }
            // The auto-config check runs whether or not the manual proxy is enabled.
            String autoConfigUrl = regkey.getStringValue("AutoConfigURL");
            if(autoConfigUrl != null && !autoConfigUrl.equals(""))
            {
                try
                {
                    PolicyEngine.assertPermission(PermissionID.NETIO);
                    PolicyEngine.assertPermission(PermissionID.FILEIO);
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
                String pacResult = ProxyStringResolver.fetchPacScript(autoConfigUrl);
                // "DIRECT" means no proxy. A "PROXY" result is split on ';' and each entry is
                // tried in turn. Any other result still sets useProxy to true.
                if(pacResult.equalsIgnoreCase("DIRECT"))
                {
                    useProxy = false;
                } else
                if(pacResult.startsWith("PROXY"))
                {
                    boolean connected = false;
                    StringTokenizer stringtokenizer1 = new StringTokenizer(pacResult, ";");
                    do
                    {
                        if(!stringtokenizer1.hasMoreTokens() || connected)
                        {
                            break;
                        }
                        String entry = stringtokenizer1.nextToken().trim();
                        if(entry.indexOf("PROXY") == 0)
                        {
                            entry = entry.substring("PROXY".length()).trim();
                        }
                        // An entry without a port uses 80: "PROXY h:8080" gives host h and port
                        // 8080, and "PROXY h" gives h and 80.
                        int colon = entry.indexOf(":");
                        if(colon == -1)
                        {
                            autoProxyHost = entry;
                            autoProxyPort = new String("80");
                        } else
                        {
                            autoProxyHost = entry.substring(0, colon);
                            autoProxyPort = entry.substring(colon + 1);
                        }
                        connected = ProxyStringResolver.canConnectViaProxy(autoProxyHost, Integer.parseInt(autoProxyPort));
                    } while(true);
                    // If no entry connected, a message is shown and autoProxyHost becomes empty,
                    // yet useProxy is still set to true.
                    if(!connected)
                    {
                        SServer.getInstance().getMainDialog().setMessage(MessageBundle.getString("pwarn.4"));
                        autoProxyHost = "";
                    }
                    useProxy = true;
                } else
                {
                    useProxy = true;
                }
            } else
            {
                useProxy = false;
            }
        }
        catch(RegKeyException regkeyexception)
        {
            // A registry failure returns at once and keeps whatever fields were already assigned.
            return;
        }
    }

    public String getProxyHost()
    {
        if(isUseProxy())
        {
            return autoProxyHost;
        } else
        {
            return manualProxyHost;
        }
    }

    /**
     * A null or non-numeric port string yields 0, because Integer.parseInt throws
     * NumberFormatException for both.
     */
    public int getProxyPort()
    {
        int k = 0;
        String s = null;
        int l;
        boolean flag = isUseProxy();
        if(flag)
        {
            s = autoProxyPort;
        } else
        {
            s = manualProxyPort;
        }
        try
        {
            l = Integer.parseInt(s);
        }
        catch(NumberFormatException numberformatexception)
        {
            l = 0;
        }
        return l;
    }

    /**
     * frame is a fresh Frame that serves only as the owner of the warning dialog.
     */
    public IeProxySettings()
    {
        useProxy = false;
        proxyOverride = null;
        frame = new Frame();
        overrideList = new Vector();
        autoProxyHost = null;
        autoProxyPort = null;
        manualProxyHost = null;
        manualProxyPort = null;
    }

    public String getProxyOverride()
    {
        return proxyOverride;
    }

    /**
     * "notStarted" until loadProxySettings reads the registry; then the raw ProxyServer value, or
     * "0" when the proxy is disabled.
     */
    String proxyServer = "notStarted";

}
