/**
 * The file manager's settings as the Swing front end reads them: the ones the applet keeps in
 * AppResources, and the page parameters that only the Swing front end uses.
 */
public class NetFileSettings {

    private final NetFileApplet applet;

    public NetFileSettings(NetFileApplet applet) {
	this.applet = applet;
    }

    /**
     * Absent page parameters come back as an empty string, never null, so callers can compare or
     * concatenate the result without a null check.
     */
    private String param(String name) {
	String value = applet.getParameter(name);
	return value == null ? "" : value;
    }

    public String getCharset() {
	return AppResources.utf8Encoding;
    }

    public boolean isFtpEnabled() {
	return AppResources.ftpAllowed;
    }

    public boolean isNetwareEnabled() {
	return AppResources.netwareAllowed;
    }

    public boolean isNfsEnabled() {
	return AppResources.nfsAllowed;
    }

    public boolean isWinEnabled() {
	return AppResources.windowsAllowed;
    }

    public String getShare() {
	return AppResources.shareName;
    }

    public boolean isShareEditable() {
	return AppResources.domainEditable;
    }

    /**
     * Unlike param, this returns null when the page has no subject parameter.
     */
    public String getDefaultSubject() {
	return applet.getParameter("subject");
    }

    /**
     * An empty reply-to setting falls back to the sender address.
     */
    public String getDefaultReply() {
	return AppResources.replyTo.equals("") ? AppResources.mailFrom : AppResources.replyTo;
    }

    public String getWinsServer() {
	return param("winsServer");
    }

    public String getMimetypesLocation() {
	return param("mimetypesLocation");
    }
}
