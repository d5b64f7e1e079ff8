package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The Class <code>NullRequestProcessor</code> does not do anything with the request.
 */
public class NullRequestProcessor implements ProxyHandler {

	/**
	 * Leaves both streams untouched; nothing is read or written.
	 */
	public void process(HttpMessage request, ProxyInputStream is, OutputStream os) throws IOException  { }
}
