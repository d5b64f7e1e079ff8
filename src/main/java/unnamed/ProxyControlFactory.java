/*
 * Chooses the ProxyControl for the configured vendor kind, SUN or OTHER, and returns null for any
 * other kind.
 */
package unnamed;

public class ProxyControlFactory {
	
	public static ProxyControl create() {
		VendorKind vKind = ProxyConfig2.getVendorKind();
		if (vKind.is(VendorKind.SUN)) {
			return ( (ProxyControl) new SunProxyControl());
		} else if (vKind.is(VendorKind.OTHER)) {
			return ( (ProxyControl) new OtherProxyControl());
		}
		
		return null;
	}
	
}
