/*
 * Part of the gateway stand-in (see GatewayServer): the PAC parse service of the local proxy.
 * POST ...?command=parsePacFile&clientIP=..&serverURL=.. with PacFileBody=<the
 * user's PAC script>: runs the script's FindProxyForURL(serverURL, host) in Rhino, with the
 * usual PAC helper functions (alert prints its text), and answers its result ("DIRECT" or
 * "PROXY host:port; ...").
 */
import java.io.IOException;
import java.net.URL;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ProxyletPacHandler implements GatewayServer.Handler {
    /**
     * weekdayRange, dateRange and timeRange of the usual PAC set are not defined here, so a script
     * that calls them ends in a PAC error.
     */
    static final String HELPERS =
          "function isPlainHostName(host) { return host.indexOf('.') < 0; }\n"
        + "function dnsDomainIs(host, domain) { return host.length >= domain.length && host.substring(host.length - domain.length) == domain; }\n"
        + "function localHostOrDomainIs(host, hostdom) { return host == hostdom || hostdom.lastIndexOf(host + '.', 0) == 0; }\n"
        + "function dnsDomainLevels(host) { return host.split('.').length - 1; }\n"
        + "function shExpMatch(str, pat) { return new RegExp('^' + pat.replace(/[.+^${}()|\\[\\]\\\\]/g, '\\\\$&')"
        + ".replace(/\\*/g, '.*').replace(/\\?/g, '.') + '$').test(str); }\n"
        + "function dnsResolve(host) { try { return String(java.net.InetAddress.getByName(host).getHostAddress()); } catch (e) { return null; } }\n"
        + "function isResolvable(host) { return dnsResolve(host) != null; }\n"
        + "function myIpAddress() { return clientIP; }\n"
        + "function isInNet(host, pattern, mask) { var ip = dnsResolve(host); if (ip == null) return false;\n"
        + "  var a = ip.split('.'), p = pattern.split('.'), m = mask.split('.');\n"
        + "  for (var i = 0; i < 4; i++) if ((a[i] & m[i]) != (p[i] & m[i])) return false; return true; }\n"
        + "function alert(message) { java.lang.System.out.println('PAC alert: ' + message); }\n";

    public void handle(GatewayRequest req, GatewayResponse resp) throws IOException {
        String pac = req.getParameter("PacFileBody");
        String serverUrl = req.getParameter("serverURL");
        if (!"parsePacFile".equals(req.getParameter("command")) || pac == null || serverUrl == null) {
            resp.setStatus(400, "Bad Request");
            resp.write("command=parsePacFile, serverURL and PacFileBody are needed\n");
            return;
        }
        try {
            resp.setContentType("text/plain");
            resp.write(findProxy(pac, serverUrl, req.getParameter("clientIP")));
        } catch (RhinoException e) {
            resp.setStatus(400, "Bad Request");
            resp.write("PAC error: " + e.getMessage() + "\n");
        }
    }

    /** The PAC script's FindProxyForURL(url, host of url), run in Rhino (also the port forwarder's parsePacFile). */
    static String findProxy(String pac, String url, String clientIp) throws IOException {
        Context cx = Context.enter();
        try {
            cx.setInterpretedMode(true); // the compiled mode needs jdk.dynalink, left out of the module graph
            Scriptable scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "clientIP", clientIp == null ? "127.0.0.1" : clientIp);
            cx.evaluateString(scope, HELPERS, "pac helpers", 1, null);
            cx.evaluateString(scope, pac, "PacFileBody", 1, null);
            Object f = ScriptableObject.getProperty(scope, "FindProxyForURL");
            if (!(f instanceof Function))
                throw new IOException("the PAC file has no FindProxyForURL");
            return Context.toString(((Function) f).call(cx, scope, scope, new Object[] { url, new URL(url).getHost() }));
        } finally {
            Context.exit();
        }
    }
}
