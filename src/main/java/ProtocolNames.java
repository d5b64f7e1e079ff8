/**
 * Maps the protocol choices of the host form to the names the form shows, and back.
 */
public class ProtocolNames {

    private static final String[][] names = {
	{ "AUTODETECT", "Autodetect" },
	{ "FTP", "FTP" },
	{ "NETWARE", "NetWare" },
	{ "NFS", "NFS" },
	{ "WIN", "WIN" }
    };

    /**
     * Matching is case-sensitive. Unknown or null input is returned unchanged, in both directions.
     */
    public static String toDisplayName(String protocol) {
	for (int i = 0; i < names.length; i++) {
	    if (names[i][0].equals(protocol)) return names[i][1];
	}
	return protocol;
    }

    public static String fromDisplayName(String displayName) {
	for (int i = 0; i < names.length; i++) {
	    if (names[i][1].equals(displayName)) return names[i][0];
	}
	return displayName;
    }
}
