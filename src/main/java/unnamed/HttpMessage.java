package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * An HTTP request or response head: the start line and the header lines.
 */
public class HttpMessage {
	private String firstLine = null;
	private Vector lines = new Vector(); // raw header lines
	private Vector names = new Vector();
	private Vector values = new Vector();
	private String path = null; // request target as set by setPath

	/**
	 * Reads the start line and the headers, up to the empty line.
	 */
	public void read(ProxyInputStream in) throws IOException {
		firstLine = in.readLine();
		if (firstLine == null) throw new IOException("Connection closed before the request line");
		String line;
		// Stops at the empty line that ends the head, or at end of stream, so a truncated head
		// still keeps what was read.
		while ((line = in.readLine()) != null && line.length() > 0) {
			lines.addElement(line);
		}
		parseHeaders();
	}

	public void readFrom(ProxyInputStream in) throws IOException {
		read(in);
	}

	public String getFirstLine() {
		return firstLine;
	}

	/**
	 * Splits the header lines read into names and values.
	 */
	public void parseHeaders() {
		// The parsed headers are rebuilt only from the raw lines, so headers added or removed
		// since then are lost.
		names.removeAllElements();
		values.removeAllElements();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int colon = line.indexOf(':');
			// Lines without a colon, or starting with one, are dropped; names and values are
			// trimmed.
			if (colon > 0) addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
	}

	private String token(int n) {
		// Splits on runs of whitespace; asking for a missing token gives null.
		String[] t = firstLine.trim().split("\\s+");
		return n < t.length ? t[n] : null;
	}

	public String getMethod() {
		return token(0);
	}

	/** The version of a request: the last word of the request line. */
	public String getVersion() {
		String line = firstLine.trim();
		// A line with no space is returned whole.
		return line.substring(line.lastIndexOf(' ') + 1);
	}

	private String getTarget() {
		return (path != null) ? path : token(1);
	}

	/** The host:port of an absolute target, else of the Host header. */
	private String getAuthority() {
		String target = getTarget();
		int scheme = (target == null) ? -1 : target.indexOf("://");
		if (scheme != -1) {
			int end = target.indexOf('/', scheme + 3);
			return target.substring(scheme + 3, (end == -1) ? target.length() : end);
		}
		return getHeader("Host");
	}

	public String getHost() {
		String authority = getAuthority();
		if (authority == null) return null;
		int colon = authority.lastIndexOf(':');
		return (colon == -1) ? authority : authority.substring(0, colon);
	}

	/** @return the port of the target, -1 when none is given */
	public int getPort() {
		String authority = getAuthority();
		int colon = (authority == null) ? -1 : authority.lastIndexOf(':');
		if (colon == -1) return -1;
		try {
			return Integer.parseInt(authority.substring(colon + 1));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** @return the path and query of the target, also of an absolute one */
	public String getPath() {
		String target = getTarget();
		int scheme = target.indexOf("://");
		if (scheme == -1) return target;
		int start = target.indexOf('/', scheme + 3);
		return (start == -1) ? "/" : target.substring(start);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRequestLine(String line) {
		firstLine = line;
		// A new request line discards any path set before.
		path = null;
	}

	private String getHeader(String name) {
		Vector v = getHeaderValues(name);
		return v.isEmpty() ? null : (String) v.firstElement();
	}

	/** @return the values of the header, case-insensitive, in the order sent */
	public Vector getHeaderValues(String name) {
		Vector v = new Vector();
		for (int i = 0; i < names.size(); i++) {
			if (((String) names.elementAt(i)).equalsIgnoreCase(name)) v.addElement(values.elementAt(i));
		}
		return v;
	}

	public void setHeader(String name, String value) {
		// Removes every header of that name in any case, so the new value is the only one.
		removeHeader(name);
		addHeader(name, value);
	}

	public void addHeader(String name, String value) {
		names.addElement(name);
		values.addElement(value);
	}

	public void removeHeader(String name) {
		// Walks backwards so that removing an element doesn't skip the one after it.
		for (int i = names.size() - 1; i >= 0; i--) {
			if (((String) names.elementAt(i)).equalsIgnoreCase(name)) {
				names.removeElementAt(i);
				values.removeElementAt(i);
			}
		}
	}

	/** @return the header's number, 0 when it is absent */
	public int getContentLength(String name) {
		String v = getHeader(name);
		if (v == null) return 0;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void writeTo(ProxyOutputStream out) throws IOException {
		// ISO-8859-1 maps each char to exactly one byte.
		out.write(toString().getBytes("ISO-8859-1"));
		out.flush();
	}

	public String toString() {
		// Every line ends in CRLF, and one extra CRLF ends the head.
		StringBuffer buf = new StringBuffer(firstLine).append("\r\n");
		for (int i = 0; i < names.size(); i++) {
			buf.append(names.elementAt(i)).append(": ").append(values.elementAt(i)).append("\r\n");
		}
		return buf.append("\r\n").toString();
	}
}
