package unnamed;

/**
 * Chooses the handler for a browser's request: HTTP requests are relayed
 * through the gateway; anything else (CONNECT, unknown versions) is dropped.
 */
public class ProcessorFactory {

	public static ProxyHandler forRequest(String method, String version) {
		// method must not be null; the version check ignores case, so "http/1.1" passes.
		if (method.equalsIgnoreCase("CONNECT") || version == null
				|| !version.toUpperCase().startsWith("HTTP/")) {
			return new NullRequestProcessor();
		}
		return new ProxyTunnelHandler();
	}
}
