/*
 * Sets ProxyConfig2's static mode, manual proxies, user PAC text and exclude list, then builds the
 * PAC with ProxyAutoConfig.generatePacScript for local port 8085. It runs the result's
 * FindProxyForURL in Rhino with the same browser helpers the jobs test uses. Those settings
 * outlive each test, so reset puts them back afterwards.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

import unnamed.ProxyAutoConfig;
import unnamed.ProxyConfig2;

/** The PAC file that the local proxy builds for the browser, in each mode, run as a browser runs it. */
public class ProxyletPacTest {

    @After
    public void reset() {
        ProxyConfig2.setMode("DIRECT");
        ProxyConfig2.setProxy("DIRECT", null);
        ProxyConfig2.setPacFileContent(null);
        ProxyConfig2.setExcludeList("");
    }

    /**
     * Regenerates the script on every call, so a setting changed between asserts takes effect at
     * the next lookup.
     */
    private static String findProxy(String url, String host) {
        ProxyAutoConfig.generatePacScript(8085);
        Context cx = Context.enter();
        try {
            cx.setInterpretedMode(true);
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, ProxyletPacHandler.HELPERS + ProxyConfig2.getPacText(), "pac", 1, null);
            return (String) ((Function) scope.get("FindProxyForURL", scope)).call(cx, scope, scope, new Object[] { url, host });
        } finally {
            Context.exit();
        }
    }

    @Test
    public void directModeWithAndWithoutExcludedHosts() {
        // Host that the script names for the local proxy, combined with the port passed to
        // generatePacScript.
        ProxyConfig2.setLocalProxyHost("127.0.0.1");
        ProxyConfig2.setExcludeList("");
        assertEquals("DIRECT", findProxy("http://intranet.example/", "intranet.example"));
        // Hosts are separated by blanks and matched without case: "Intranet.example" catches host
        // "intranet.example". Excluded hosts go to the local proxy, for https too.
        ProxyConfig2.setExcludeList("Intranet.example mail.example");
        assertEquals("PROXY 127.0.0.1:8085", findProxy("http://intranet.example/", "intranet.example"));
        assertEquals("PROXY 127.0.0.1:8085", findProxy("https://mail.example/", "mail.example"));
        assertEquals("DIRECT", findProxy("http://www.example/", "www.example"));
    }

    @Test
    public void manualModeUsesTheProxyOfEachProtocol() {
        // A protocol with no entry, here ftp, goes DIRECT.
        ProxyAutoConfig.setManualProxy("http=proxy.example:3128;https=secure.example:3129");
        assertEquals("PROXY proxy.example:3128", findProxy("http://www.example/", "www.example"));
        assertEquals("PROXY secure.example:3129", findProxy("https://www.example/", "www.example"));
        assertEquals("DIRECT", findProxy("ftp://www.example/", "www.example"));
    }

    @Test
    public void autoModeCallsTheUsersPac() {
        ProxyConfig2.setMode("PAC");
        // The exclude list wins over the user's PAC: intranet.example would get p.example from the
        // user function but goes to the local proxy instead.
        ProxyConfig2.setExcludeList("intranet.example");
        ProxyConfig2.setPacFileContent("function FindProxyForURL(url, host) { return dnsDomainIs(host, '.example') ? 'PROXY p.example:8080' : 'DIRECT'; }");
        assertEquals("PROXY p.example:8080", findProxy("http://www.example/", "www.example"));
        assertEquals("DIRECT", findProxy("http://www.test/", "www.test"));
        assertEquals("PROXY 127.0.0.1:8085", findProxy("http://intranet.example/", "intranet.example"));
    }
}
