package unnamed;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Class <code>ProxyConfig2</code> holds the proxylet's configuration
 * (filled by the applet from its page) and the state found while it runs:
 * the proxy rules read from the browser, the PAC scripts and the session cookie.
 */
public class ProxyConfig2 {

	/**
	 * The proxylet listens on this port; bindAddress limits it to the local interface unless
	 * changed.
	 */
	private static int port = 8085;
	private static String bindAddress = "127.0.0.1";
	private static String localProxyHost = "127.0.0.1";
	private static String mode = "DIRECT";
	private static String gatewayName = "http://127.0.0.1:8080";
	private static String serverUrl = "http://127.0.0.1:8080";
	private static String pacServiceUrl = "proxylet/pacservice";
	private static String logoutPrefix = "";
	private static String excludeList = "";
	private static Cookie sessionCookie = new Cookie("", "");
	private static ResourceBundle messages = null;

	// the proxy rule: per protocol "host:port", or none for DIRECT
	private static String[] protocols = { "http", "https", "ftp", "gopher" };
	/**
	 * Indexes follow protocols (0 http, 1 https, 2 ftp, 3 gopher), and the getters below depend on
	 * that order. A null slot means that protocol goes direct.
	 */
	private static String[] protocolProxies = new String[protocols.length];

	private static String pacScript = null; // the user's own PAC
	private static String pacText = ""; // the PAC served to the browser

	public static int getPort() { return port; }
	public static void setPort(int p) { port = p; }
	public static String getBindAddress() { return bindAddress; }
	public static void setBindAddress(String a) { bindAddress = a; }
	public static String getLocalProxyHost() { return localProxyHost; }
	public static void setLocalProxyHost(String h) { localProxyHost = h; }

	/** @return "DIRECT", "MANUAL", "PAC" or "DownloadMgr"; never null */
	public static String getMode() { return mode; }
	/**
	 * A null mode becomes "DIRECT", so callers such as ProxyServer can call equals on getMode()
	 * without a null check.
	 */
	public static void setMode(String m) { mode = (m == null) ? "DIRECT" : m; }

	/** The gateway's URL, e.g. https://gateway.example:443 */
	public static String getGatewayName() { return gatewayName; }
	public static void setGatewayName(String g) { gatewayName = g; }

	/**
	 * The URL is parsed again on every call. A malformed gatewayName makes getTargetHost and
	 * getTargetPort throw IllegalStateException.
	 */
	private static URL gatewayUrl() {
		try {
			return new URL(gatewayName);
		} catch (Exception e) {
			throw new IllegalStateException("Bad gateway URL " + gatewayName);
		}
	}

	public static String getTargetHost() { return gatewayUrl().getHost(); }
	public static int getTargetPort() {
		URL u = gatewayUrl();
		return (u.getPort() == -1) ? u.getDefaultPort() : u.getPort();
	}

	public static String getServerUrl() { return serverUrl; }
	public static void setServerUrl(String u) { serverUrl = u; }
	public static String getPacServiceUrl() { return pacServiceUrl; }
	public static void setPacServiceUrl(String u) { pacServiceUrl = u; }
	public static String getLogoutPrefix() { return logoutPrefix; }
	public static void setLogoutPrefix(String p) { logoutPrefix = p; }

	/** Hosts (space separated) whose URLs the browser sends to the proxylet */
	public static String getExcludeList() { return excludeList; }
	public static void setExcludeList(String l) { excludeList = (l == null) ? "" : l; }
	public static void setNoProxyList(String l) { setExcludeList(l); }

	public static Cookie getSessionCookie() { return sessionCookie; }
	public static void setSessionCookie(Cookie c) { sessionCookie = c; }

	public static String getMessage(String key) {
		try {
			// The bundle is loaded on first use only. A missing bundle or key returns the key
			// itself, so the result is never null.
			if (messages == null) messages = ResourceBundle.getBundle("unnamed.ProxyletMessages");
			return messages.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getJavaVersion() { return System.getProperty("java.version"); }

	/** "Sun" for a VM of the Sun line (HotSpot, as in the OpenJDK builds), else the VM's vendor */
	public static String getVendorName() {
		String vm = System.getProperty("java.vm.name", "");
		if (vm.indexOf("HotSpot") != -1 || vm.indexOf("OpenJDK") != -1) return "Sun";
		return System.getProperty("java.vendor");
	}

	public static VendorKind getVendorKind() {
		return getVendorName().equals("Sun") ? VendorKind.SUN : VendorKind.OTHER;
	}

	/**
	 * Sets the proxy rule.
	 * @param type "DIRECT" (list ignored) or "MANUAL"
	 * @param list "host:port" for every protocol, or
	 *        "http://host:port;https://host:port;..." per protocol
	 */
	public static void setProxy(String type, String list) {
		// All slots are cleared first, so DIRECT, and any protocol the new list leaves out, ends
		// with no proxy.
		for (int i = 0; i < protocols.length; i++) protocolProxies[i] = null;
		// type must not be null. A null list only clears the rule.
		if (type.equals("DIRECT") || list == null) return;
		StringTokenizer st = new StringTokenizer(list, "; ");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			int sep = entry.indexOf("://");
			for (int i = 0; i < protocols.length; i++) {
				if (sep == -1 || entry.substring(0, sep).equalsIgnoreCase(protocols[i])) {
					protocolProxies[i] = (sep == -1) ? entry : entry.substring(sep + 3);
				}
			}
		}
	}

	public static void setProxyRule(String type, String list) { setProxy(type, list); }

	public static void setSingleProxy(String host, String port) {
		setProxy("MANUAL", host + ":" + port);
	}

	/** Several proxies ("host:port" each): the first one is used. */
	public static void setProxyList(Vector list) {
		// An empty vector clears the rule. Elements must be Strings.
		setProxy("MANUAL", list.isEmpty() ? null : (String) list.firstElement());
	}

	private static String proxyHost(int i) {
		String p = protocolProxies[i];
		// The host is the text before the first colon, or the whole entry when there is none.
		return (p == null) ? null : p.substring(0, (p.indexOf(':') == -1) ? p.length() : p.indexOf(':'));
	}

	private static int proxyPort(int i) {
		String p = protocolProxies[i];
		if (p == null) return -1;
		try {
			return Integer.parseInt(p.substring(p.indexOf(':') + 1));
		} catch (Exception e) {
			// A port that is missing or not a number falls back to 80, as in "proxy:" or "proxy".
			return 80;
		}
	}

	public static String getHttpProxyHost() { return proxyHost(0); }
	public static int getHttpProxyPort() { return proxyPort(0); }
	public static String getHttpsProxyHost() { return proxyHost(1); }
	public static int getHttpsProxyPort() { return proxyPort(1); }
	public static String getFtpProxyHost() { return proxyHost(2); }
	public static int getFtpProxyPort() { return proxyPort(2); }
	public static String getGopherProxyHost() { return proxyHost(3); }
	public static int getGopherProxyPort() { return proxyPort(3); }

	/** the proxy for the gateway's protocol: the https one for a TLS gateway */
	private static int gatewayProxy() {
		// Any gateway name starting with "https", in any case, selects the https slot; everything
		// else selects the http slot.
		return gatewayName.toLowerCase().startsWith("https") ? 1 : 0;
	}

	public static boolean isProxyEnabled() { return protocolProxies[gatewayProxy()] != null; }
	public static String getProxyHost() { return proxyHost(gatewayProxy()); }
	public static int getProxyPort() { return proxyPort(gatewayProxy()); }
	/** "secure" (reached with a CONNECT tunnel) for a TLS gateway, else "plain" */
	public static String getProxyType() { return (gatewayProxy() == 1) ? "secure" : "plain"; }

	public static String getEnterpriseProxyHost() { return getProxyHost(); }
	public static int getEnterpriseProxyPort() { return getProxyPort(); }
	public static boolean useEnterpriseProxy() {
		// The enterprise proxy is used only for a plain gateway, never for a secure one.
		return isProxyEnabled() && !getProxyType().equalsIgnoreCase("secure");
	}

	public static String getPacScript() { return pacScript; }
	public static void setPacFileContent(String s) { pacScript = s; }
	public static String getPacText() { return pacText; }
	public static void setPacText(String s) { pacText = s; }
}
