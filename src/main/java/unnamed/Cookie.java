package unnamed;

import java.util.Vector;

/**
 * A cookie: name and value.
 */
public class Cookie {
	private String name;
	private String value;

	public Cookie(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Finds the cookie called <code>name</code> in the values of
	 * Set-Cookie headers ("name=value; Path=/; ...").
	 * @return the cookie, or null when none of the values sets it
	 */
	public static Cookie find(String name, Vector setCookieValues) {
		for (int i = 0; i < setCookieValues.size(); i++) {
			String v = (String) setCookieValues.elementAt(i);
			int end = v.indexOf(';');
			// Only the first name=value pair counts; attributes after the first semicolon are
			// ignored.
			String pair = (end == -1) ? v : v.substring(0, end);
			int eq = pair.indexOf('=');
			// Names are trimmed and then compared exactly, with case; the first matching value in
			// vector order wins.
			if (eq != -1 && pair.substring(0, eq).trim().equals(name)) {
				return new Cookie(name, pair.substring(eq + 1).trim());
			}
		}
		return null;
	}
}
