package unnamed;

import com.sun.portal.proxylet.applet.ProxyletApplet;

/**
 * Reads the browser's proxy settings and points the browser at the proxylet.
 */
public interface ProxyControl {
	public void checkVendor(ProxyletApplet applet) throws Exception;

	/**
	 * Both methods pass every failure on to the caller.
	 */
	public void configure(ProxyletApplet applet) throws Exception;
}
