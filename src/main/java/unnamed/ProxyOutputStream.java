package unnamed;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Buffered output to a browser or the gateway.
 */
public class ProxyOutputStream extends BufferedOutputStream {

	/**
	 * Nothing is sent until the buffer fills or is flushed, so each message needs a flush.
	 */
	public ProxyOutputStream(OutputStream out) {
		super(out);
	}
}
