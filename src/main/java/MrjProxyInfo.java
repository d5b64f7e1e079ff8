/**
 * Reads the proxyHost, proxyPort and http.nonProxyHosts system properties once in the constructor
 * and exposes them through getters. A non-empty host enables the proxy. The proxy is also marked
 * needed unless the exclusion list contains both localhost and 127.0.0.1. Any exception while
 * reading the properties resets the host, port and enabled flag to no proxy.
 */
public class MrjProxyInfo
{

    private boolean proxyEnabled;
    private String proxyHost;
    private int proxyPort;
    private static final String versionString = "@(#)AppleBrowserProxyInfo.java\t1.1 01/01/30 Example Software, Inc.";
    private boolean proxyNeeded;

    public String getProxyHost()
    {
        return proxyHost;
    }

    public MrjProxyInfo()
    {
        proxyHost = null;
        proxyPort = 0;
        proxyEnabled = false;
        proxyNeeded = false;
        try
        {
            proxyHost = System.getProperty("proxyHost");
            String s = null;
            if(proxyHost != null && proxyHost.length() > 0)
            {
                proxyEnabled = true;
                // A missing or non-numeric proxyPort makes parseInt throw NumberFormatException,
                // which the general handler catches.
                proxyPort = Integer.parseInt(System.getProperty("proxyPort"));
                s = System.getProperty("http.nonProxyHosts");
            }
            if(proxyEnabled && (s == null || s.indexOf("localhost") == -1 || s.indexOf("127.0.0.1") == -1))
            {
                proxyNeeded = true;
            }
        }
        catch(NullPointerException e)
        {
            System.out.println("Netlet MRJ no proxy");
            proxyEnabled = false;
            proxyHost = null;
            proxyPort = 0;
        }
        catch(Exception exception)
        {
            System.out.println("Netlet MRJ Exception getting proxy info:" + exception);
            proxyEnabled = false;
            proxyHost = null;
            proxyPort = 0;
        }
        if(proxyEnabled)
        {
            System.out.println("Netlet Got MRJ proxy:" + proxyHost + " on port:" + proxyPort);
        }
    }

    public int getProxyPort()
    {
        return proxyPort;
    }

    public boolean isProxyEnabled()
    {
        return proxyEnabled;
    }

    public boolean isProxyNeeded()
    {
        return proxyNeeded;
    }
}
