/*
 * Reads the applet's page parameters into the shared static ProxyConfig2 settings in init, then
 * has start configure the browser through a ProxyControl and open a ProxyServer. The server and
 * configured fields carry state between calls: start does nothing while a server exists, and stop
 * undoes only what start finished. destroy goes through stop, so both steps are undone when the
 * page goes away.
 */
package com.sun.portal.proxylet.applet;

import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import netscape.javascript.JSObject;

import unnamed.Cookie;
import unnamed.Log;
import unnamed.ProxyConfig2;
import unnamed.ProxyControl;
import unnamed.ProxyControlFactory;
import unnamed.ProxyServer;

/**
 * The proxylet applet: reads its configuration from the page, points the
 * browser at the local proxy and runs that proxy until it is stopped.
 */
public class ProxyletApplet extends JApplet {

	private JTextArea infoTextArea = new JTextArea();

	private ProxyServer server = null;

	private boolean configured = false;

	public void init() {
		infoTextArea.setEditable(false);
		infoTextArea.setLineWrap(true);
		getContentPane().add(new JScrollPane(infoTextArea), BorderLayout.CENTER);

		String value;
		if ((value = getParameter("port")) != null) ProxyConfig2.setPort(Integer.parseInt(value.trim()));
		if ((value = getParameter("bindAddress")) != null) ProxyConfig2.setBindAddress(value);
		if ((value = getParameter("localProxyHost")) != null) ProxyConfig2.setLocalProxyHost(value);
		if ((value = getParameter("gatewayURL")) != null) ProxyConfig2.setGatewayName(value);
		if ((value = getParameter("serverURL")) != null) ProxyConfig2.setServerUrl(value);
		if ((value = getParameter("pacService")) != null) ProxyConfig2.setPacServiceUrl(value);
		if ((value = getParameter("logoutPrefix")) != null) ProxyConfig2.setLogoutPrefix(value);
		// Unlike the parameters above, excludeList is passed on even when it is absent, so it can
		// be null.
		ProxyConfig2.setExcludeList(getParameter("excludeList"));
		// The cookie is split at its first '=', so "sid=a=b" gives the name "sid" and the value
		// "a=b". A value with no '=' is ignored.
		if ((value = getParameter("sessionCookie")) != null && value.indexOf('=') != -1) {
			ProxyConfig2.setSessionCookie(new Cookie(value.substring(0, value.indexOf('=')),
					value.substring(value.indexOf('=') + 1)));
		}
	}

	public void start() {
		// This guard keeps a second start call from opening another listener on the same port.
		if (server != null) return;
		try {
			ProxyControl control = ProxyControlFactory.create();
			control.checkVendor(this);
			control.configure(this);
			// The flag is set before the server is built, so if building it throws, stop still
			// resets the browser's proxy settings.
			configured = true;
			server = new ProxyServer(this);
			setInfoTextArea("Local proxy listening on " + ProxyConfig2.getBindAddress()
					+ ":" + ProxyConfig2.getPort());
		} catch (Exception e) {
			Log.error("Could not start the proxy: " + e);
			setInfoTextArea("Could not start the proxy: " + e.getMessage());
		}
	}

	/**
	 * Stops the proxy and gives the browser its own proxy settings back.
	 */
	public void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
		if (configured) {
			configured = false;
			try {
				// A failure here is only logged, so stop and destroy always finish.
				getWindow().call("resetProxysetting", null);
			} catch (Exception e) {
				Log.error("Could not reset the browser's proxy settings: " + e);
			}
		}
	}

	public void destroy() {
		stop();
	}

	public JSObject getWindow() {
		return JSObject.getWindow(this);
	}

	public void setInfoTextArea(String text) {
		Log.info(text);
		infoTextArea.append(text + "\n");
	}
}
