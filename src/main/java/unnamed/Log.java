/*
 * Writes proxylet messages to standard output and errors to standard error; debug lines print only
 * when the proxylet.debug system property is true.
 */
package unnamed;

/**
 * The proxylet's log, written to the Java console.
 */
public class Log {
	public static boolean debug = Boolean.getBoolean("proxylet.debug");

	public static void info(String msg) {
		System.out.println("Proxylet: " + msg);
	}

	public static void error(String msg) {
		System.err.println("Proxylet error: " + msg);
	}

	public static void debug(String msg) {
		if (debug) System.out.println("Proxylet debug: " + msg);
	}
}
