/*
 * Sets up proxying in a Sun JVM applet: it reads the current proxy settings either from Java
 * plugin system properties or through JavaScript calls on the applet window. It tries a PAC URL
 * first, then a manual proxy list, and falls back to DIRECT. It then passes the local proxy port
 * to the page and generates the PAC script. configure stores the applet that callBrowser and
 * configureFromBrowser later use, so it must run before them.
 */
package unnamed;

import com.sun.portal.proxylet.applet.ProxyletApplet;

import netscape.javascript.JSObject;

import sun.plugin.net.proxy.PluginProxyManager;

public class SunProxyControl implements ProxyControl {
	ProxyletApplet applet = null;

	public SunProxyControl() {

	}

	/**
	 * Calls the named JavaScript function on the applet window and returns its result as text; any
	 * failure, including a missing window, is logged and yields an empty string.
	 */
	private String callBrowser(String msg) {
		String ProxyMode = "";
		String[] strArr = null;

		JSObject win = null;
		try {
			strArr = new String[1];
			strArr[0] = new String("");
			win = applet.getWindow();

		} catch (Exception e) {
			Log.error("Could not get applet context");
			e.printStackTrace();
		}

		try {
			ProxyMode = win.call(msg, strArr).toString();
		} catch (Exception e) {
			Log.error("Could not get value from " + msg);
			e.printStackTrace();
		}
		return ProxyMode;
	}

	/**
	 * Only the vendor name Sun proceeds: it shows the JVM version, applies the browser proxy
	 * settings, then resets PluginProxyManager if that class loads. Any other vendor gets an
	 * install message and an exception.
	 */
	public void configure(ProxyletApplet applet) throws Exception {
		String javaVersion = ProxyConfig2.getJavaVersion();
		String vendorName = ProxyConfig2.getVendorName();

		this.applet = applet;

		if (vendorName.equals("Sun")) {
			applet.setInfoTextArea(ProxyConfig2.getMessage(
					"infoTxtArea.sunJVMMesg") + javaVersion);
			configureFromBrowser();

			try {
				String javaVersion1 = System.getProperty("java.version");
				System.out.println("Java version:" + javaVersion1);
				Class.forName("sun.plugin.net.proxy.PluginProxyManager");
				PluginProxyManager.reset();
			} catch (Exception x) {
				System.out.println("Not loading PluginProxyManager");
			}
		} else {

			applet.setInfoTextArea(ProxyConfig2.getMessage(
					"infoTxtArea.installSunJVMMesg"));
			throw new Exception("Unknown Vendor and version");
		}

	}

	/**
	 * Accepts only the vendor name Sun, logging its Java version; any other vendor is logged and
	 * rejected with an exception.
	 */
	public void checkVendor(ProxyletApplet applet) throws Exception {

		String javaVersion = ProxyConfig2.getJavaVersion();
		String vendor = ProxyConfig2.getVendorName();
		if (vendor.equals("Sun")) {
			Log.info("Browser uses Sun VM version " + javaVersion);
			onInit();
		} else {
			Log.error("Unknown vendor and version");
			throw new Exception("Unknown Vendor and version");
		}

	}

	private void configureFromBrowser() throws Exception {
		Log.info("Enter configureProxyusingActiveXcontrol");

		JSObject win = null;

		String use_browser_setting = "";
		String proxy_configtype = "";
		String proxy_list = "";
		String pac_url = "";
		String proxy_bypass = "";

		String ProxyMode = "", modeInfo = "";

		// win is used without a null check in the browser path and again at the end, so getWindow
		// must succeed here.
		win = applet.getWindow();
		use_browser_setting = System
				.getProperty("javaplugin.proxy.usebrowsersettings");
		// if this is null use default which is "true"
		if (use_browser_setting == null) {
			use_browser_setting = "true";
		}

		boolean setProxyStatus = false;

		// With browser settings turned off, the settings come from the Java plugin's system
		// properties and are tried in order: PAC URL, then manual list, then DIRECT.
		if (use_browser_setting.equals("false")) {
			Log.info("Using Java control panel setting");
			proxy_configtype = System.getProperty("javaplugin.proxy.config.type");
			proxy_list = System.getProperty("javaplugin.proxy.config.list");
			pac_url = System.getProperty("javaplugin.proxy.auto.url");
			proxy_bypass = System.getProperty("javaplugin.proxy.bypass");

			// First try with auto URL, if it fails try with Manual proxy
			// setting
			setProxyStatus = ProxyAutoConfig.setPacUrl(pac_url);
			if (setProxyStatus == false) {
				setProxyStatus = ProxyAutoConfig.setManualProxy(proxy_list);
			}
			// If both fails, set it as Direct proxy
			if (setProxyStatus == false) {
				ProxyConfig2.setProxyRule("DIRECT", null);
			}

		} else {
			applet.setInfoTextArea(ProxyConfig2.getMessage(
					"infoTxtArea.browsersProxyConfigMesg"));
			Log.info("Read Existing Browser Information");

			Object[] strArr = null;
			// Called before the reads below; its return value is discarded.
			win.call("getProxysetting", strArr);
			
			// Read the browser's proxy settings
			ProxyMode = callBrowser("getProxyMode");
			modeInfo = callBrowser("getProxyModeInfo");
			pac_url = callBrowser("getAutoConfigURL");
			proxy_bypass = callBrowser("getByPassList");

			Log.info("Proxy Mode: " + ProxyMode + ":: Proxy Mode Info:"
					+ modeInfo + ":: Auto Config URL:" + pac_url
					+ ":: Bypass list:" + proxy_bypass);

			// ProxyMode is a bit mask, and an empty value counts as 1 (direct). For 6, bit 4 tries
			// the auto-config URL first, and if that fails bit 2 tries the manual list. A
			// non-numeric value makes valueOf throw out of this method.
			long modeNum = ProxyMode.equals("") ? 1 : Long.valueOf(ProxyMode).longValue();
			long modeArray[] = { 2, 4, 8, 1 }; // Manual, Auto, bypass,
			// direct

			// Use the auto-config mode first
			if ((modeNum & modeArray[1]) == modeArray[1]) {
				applet
						.setInfoTextArea(ProxyConfig2.getMessage(
								"infoTxtArea.usingAutoConfigMesg") + pac_url);
				setProxyStatus = ProxyAutoConfig.setPacUrl(pac_url);
			}

			// Now try Manual-Proxy Mode.
			if (!setProxyStatus) {
				if ((modeNum & modeArray[0]) == modeArray[0]) {
					applet
							.setInfoTextArea(ProxyConfig2.getMessage(
									"infoTxtArea.usingManualSettingMesg"));
					setProxyStatus = ProxyAutoConfig.setManualProxy(modeInfo);
				}
			}
			// If all fails then use the direct internet connection.
			if (!setProxyStatus) {
				applet
						.setInfoTextArea(ProxyConfig2.getMessage(
								"infoTxtArea.noProxyMesg"));
				ProxyConfig2.setProxyRule("DIRECT", null);
			}

		}
		// Send the new ProxyPort to the browser
		Object[] strArr = new Object[1];
		// The local proxy port is passed to the page's setProxysetting function on both settings
		// paths, before the PAC script is generated.
		strArr[0] = Integer.toString(ProxyConfig2.getPort());
		win.call("setProxysetting", strArr);

		applet.setInfoTextArea(ProxyConfig2.getMessage(
				"infoTxtArea.browserConfigSuccessMesg"));
		Log.info("Enterprise Proxy Host:"
				+ ProxyConfig2.getEnterpriseProxyHost()
				+ "\nEnterprise Proxy Port:"
				+ ProxyConfig2.getEnterpriseProxyPort());
		// Generate the PAC Script
		ProxyAutoConfig.generatePacScript(ProxyConfig2.getPort());
		applet.setInfoTextArea(ProxyConfig2.getMessage(
				"infoTxtArea.appletLoadedMesg"));
	}

	private void onInit() {

	}

}
