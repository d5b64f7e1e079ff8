import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

// A class to encapsulate online help functionality for the
// Netfile applet. Provides methods to display online help pages
// in a browser window, either through JavaScript or, as a fallback,
// through the applet context. Relative help refs are resolved to the
// online help directory on the host of the applet's codebase.
public class HelpLauncher {

    private final String helpFrameName="AppHelp";
    private String helpDocPath=null;
    private final int width=600;
    private final int height=400;
    /**
     * modeUrl and modeScript pick the path in dispatchHelp. modeRelative and modeAbsolute are the
     * refType values for buildHelpLink. Both pairs use the values 1 and 2, so they must not be
     * mixed.
     */
    private final int modeUrl=1;
    private final int modeScript=2;
    public final int modeRelative=1;
    public final int modeAbsolute=2;
    private final boolean quietMode = false;
    // static browser window target name for help windows
    private static String helpWindowTarget="wthelp";

    public HelpLauncher(String helpPath) {
	helpDocPath = helpPath;
    }

    // Method that launches the browser help window for the given helpRef
    public void showHelp(Applet app, String helpRef) {
	// Refs beginning with "http" (https included) open as given. Any other ref is resolved against
	// the codebase host in showHelpPage.
	if (helpRef.startsWith("http")) {
	    dispatchHelp(app, helpRef, modeUrl);
	} else {
	    // relative refs are resolved against the codebase host first
	    dispatchHelp(app, helpRef, modeScript);
	}
    }

    // This method creates an HTML <a href...> link that
    // launches the help frame in the webbrowser that is
    // hosting the applet.  The menuRef is used as the link text.
    public String buildHelpLink(String helpRef,
			 int refType,
			 String menuRef) {
	try {

	    String link=null;
	    String windowTarget = helpWindowTarget;

	    // Any refType other than modeRelative is used unchanged. With a null applet the link is a
	    // path such as "/docs/<helpDocPath>/online_help/index.html", relative to the page's host.
	    if (refType==modeRelative) {
		link = resolveHelpUrl(null, helpRef);
	    } else {
		link = helpRef;
	    }

	    String winStmt = buildOpenWindowScript(link);

	    // The trailing "return false;" stops the browser from following the href after the script
	    // has opened the window. The href and target still work where scripting is off.
	    String onClickHandler = winStmt + "return false;";
	    String helpLink = "<A HREF=\"" + link
		+ "\" target=\"" +  windowTarget + "\""
		+ " onClick=\"" + onClickHandler + "\">" + menuRef + "</a>";

	    return helpLink;

	} catch (Exception me) {
	    // Callers get null on any failure.
	    me.printStackTrace();
	    return null;
	}

    }

    // Method to resolve relative link refs to an absolute
    // help file URL that can be used to launch a help frame in
    // the webbrowser that launched the applet.
    // For example the ref "index.html" would expand to
    // "<scheme>://<codebase host>/docs/<helpDocPath>/online_help/index.html".
    public String resolveHelpUrl(Applet app,
			  String helpRef) throws MalformedURLException {

	// If an applet is provided then the path is localhost relative
	// If the applet is null then the path is browser relative.
	String finalUrl = null;
	String path = "/docs/" + helpDocPath + "/online_help/" + helpRef;
	if (app == null) return path;
	String docBase = app.getCodeBase().toString();

	// Compose scheme and host by parsing the codebase string:
	// cut it at the first '/' after the last "://".
	int pos=0;
	int lastpos=0;
	while ((pos = docBase.indexOf("://",lastpos+1)) != -1) {
	    lastpos = pos;
	};
	String comb = docBase.substring(0, docBase.indexOf("/",lastpos+3));
	finalUrl = comb + path;
	return finalUrl;
    }

    // Build a JavaScript expression that can be used to open
    // a help window
    private String buildOpenWindowScript(String url) {
	// The shared window name makes every help request reuse one 600x400 browser window.
	return "javascript: var helpWin = window.open('" + url +
	    "', '" + helpWindowTarget + "'" +
	    ", 'width=" +  width +
	    ",height=" +   height + ","+
	    "hotkeys=no,status=no,resizable=yes," +
	    "scrollbars=yes,toolbar=yes'); helpWin.focus();";
    }

    private void dispatchHelp(Applet app,
			      String helpRef,
			      int type) {
	if (type == modeScript) {
	    showHelpPage(app, helpRef);
	} else if (type == modeUrl) {
	    openHelpWindow(app, helpRef);
	}
    }

    // Method to open a help window with the given url
    // that can be a fully qualified Url.
    public void openHelpWindow(Applet app, String helpurl) {
	try {
	    String winScript = buildOpenWindowScript(helpurl);
	    evalOrShowUrl(app, helpurl, winScript);
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }


    // Method that displays a help page in the netfile help frame
    // in the webbrowser that started the applet.
    private void showHelpPage(Applet app,
			      String helpurl) {
	try {
	    String helpUrl = resolveHelpUrl(app, helpurl);
	    String script = buildOpenWindowScript(helpUrl);
	    evalOrShowUrl(app, helpUrl, script);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void evalOrShowUrl(Applet app,
			       String url,
			       String script) {
	try {
	    try {
		Object res = evalInBrowser(app, script);
		// quietMode is always false, so a null eval result alone triggers the showDocument
		// fallback.
		if (res==null && !quietMode) {
		    showDocument2(app,url);
		}
	    } catch (JSException e) {
		if (!quietMode) e.printStackTrace();
		// no JavaScript available: fall back to showDocument
		showDocument2(app, url);
	    }
	} catch (MalformedURLException me) {
	    // A bad URL in the fallback is only printed, and no help is shown.
	    if (!quietMode) me.printStackTrace();
	}
    }

    private void showDocument2(Applet app, String url)
	throws MalformedURLException {
	URL helpurl = new URL(url);
	// This uses the same target name as the script, so both paths land in the same window.
	app.getAppletContext().showDocument(helpurl, helpWindowTarget);
    }

    /* Method that evaluates the javascript expression in the
     * browser that launched the applet. */
    private Object evalInBrowser(Applet app, String script)
	throws JSException {
	JSObject win = JSObject.getWindow(app);
	Object res = null;
	if (!quietMode) {
	    res = win.eval(script);
	} else {
	    res = win.eval(script);
	}
	return res;
    }
}
