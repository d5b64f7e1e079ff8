package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered input from a browser or the gateway: header lines are read from
 * the same buffer as the body that follows them.
 */
public class ProxyInputStream extends BufferedInputStream {

	public ProxyInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Reads one line, ended by LF or CR LF (not included).
	 * @return the line, or null at the end of the stream
	 */
	public String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		// Reading byte by byte stops right after the LF, so the body that follows stays in the
		// buffer.
		while ((b = read()) != -1 && b != '\n') {
			line.write(b);
		}
		// Null is returned only when the stream ends before any byte. An empty line gives "", and
		// a last line without LF is still returned.
		if (b == -1 && line.size() == 0) return null;
		byte[] bytes = line.toByteArray();
		int len = bytes.length;
		// Only one trailing CR is dropped; CRs elsewhere are kept.
		if (len > 0 && bytes[len - 1] == '\r') len--;
		// ISO-8859-1 maps each byte to exactly one char, so no byte is lost or altered.
		return new String(bytes, 0, len, "ISO-8859-1");
	}
}
