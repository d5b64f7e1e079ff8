/*
 * Replaces literal substrings by scanning left to right, with no regular expressions; replaceAll
 * is the same operation under another name.
 */
package unnamed;

public class StringUtil {

	/**
	 * Replaces every occurrence of <code>from</code> in <code>s</code> by <code>to</code>.
	 */
	public static String replace(String s, String from, String to) {
		StringBuffer buf = new StringBuffer();
		int start = 0;
		int pos;
		while ((pos = s.indexOf(from, start)) != -1) {
			buf.append(s.substring(start, pos)).append(to);
			// Scanning resumes after each match, so matches never overlap: replace("aaa", "aa",
			// "b") gives "ba".
			start = pos + from.length();
		}
		return buf.append(s.substring(start)).toString();
	}

	public static String replaceAll(String s, String from, String to) {
		return replace(s, from, to);
	}
}
