package unnamed;

import com.sun.portal.proxylet.applet.ProxyletApplet;

/**
 * Proxy control for a VM that is not of the Sun line: the proxylet can't
 * configure the browser there and asks for the Sun VM.
 */
public class OtherProxyControl implements ProxyControl {

	public void checkVendor(ProxyletApplet applet) throws Exception {
		Log.error("Unknown vendor and version");
		// Shows the install-Sun-VM message before failing, so the user sees why.
		applet.setInfoTextArea(ProxyConfig2.getMessage(
				"infoTxtArea.installSunJVMMesg"));
		throw new Exception("Unknown Vendor and version");
	}

	public void configure(ProxyletApplet applet) throws Exception {
		// Configuration always fails on this VM.
		checkVendor(applet);
	}
}
