package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Processes one request that a browser sent to the proxylet.
 */
public interface ProxyHandler {
	/**
	 * The stream is a ProxyInputStream, so a body can be read from the same buffer as the header
	 * lines.
	 */
	public void process(HttpMessage request, ProxyInputStream is, OutputStream os) throws IOException;
}
