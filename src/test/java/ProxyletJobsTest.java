/*
 * Starts a local gateway server and opens the proxylet page in an applet viewer, so that the
 * applet starts a local proxy on a port picked before the page is written. The gateway serves a
 * rewritten copy of the page and the user PAC, and it also has relay, PAC-service and echo
 * handlers. Each test talks to the local proxy over raw sockets, either fetching its generated PAC
 * and running it in Rhino, or relaying requests that the echo handler reports back. The
 * ProxyConfig2 static state and the browser.* system properties live across tests, so both are
 * reset around each test. The last tests check that a logout URL and /closesocket leave the port
 * refusing connections.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

import com.sun.portal.proxylet.applet.ProxyletApplet;

import unnamed.ProxyConfig2;

/** The local proxy's jobs: its page in the stand-in browser, browser requests through it to the gateway. */
public class ProxyletJobsTest {
    /**
     * Cookie name that the echo handler reports and renews on /login. The relay test expects the
     * local proxy to send it even when the browser sent no cookie.
     */
    static final String SESSION = "iPlanetDirectoryPro"; // the gateway's session cookie

    @Rule
    public TemporaryFolder www = new TemporaryFolder();
    private GatewayServer gateway;
    private AppletViewer viewer;
    /**
     * Local proxy port, fixed before the page is written so browse() knows where to connect.
     */
    private int port;

    @Before
    public void startGateway() throws Exception {
        // The probe socket closes before the applet binds this number, so the port must stay free
        // in between.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String page = new String(Files.readAllBytes(new File("stubs/www/proxylet.html").toPath()), StandardCharsets.UTF_8);
        // Replaces each quoted 19580 in the page with the chosen port, so the applet listens where
        // the tests connect.
        Files.write(new File(www.getRoot(), "proxylet.html").toPath(),
            page.replace("\"19580\"", "\"" + port + "\"").getBytes(StandardCharsets.UTF_8));
        Files.copy(new File("stubs/www/user.pac").toPath(), new File(www.getRoot(), "user.pac").toPath());
        gateway = new GatewayServer(0, www.getRoot());
        gateway.addHandler("/http://", new ProxyletRelayHandler());
        gateway.addHandler("/proxylet/pacservice", new ProxyletPacHandler());
        // Answers 201 to POST and 200 to anything else, and renews the cookie on paths ending in
        // /login. It echoes "method target cookie body", for example "POST /echo/form?x=1 <cookie>
        // name=a+b&".
        gateway.addHandler("/echo", (req, resp) -> {
            resp.setStatus(req.getMethod().equals("POST") ? 201 : 200, "Done");
            if (req.getPath().endsWith("/login"))
                resp.addHeader("Set-Cookie", SESSION + "=renewed; Path=/");
            resp.write(req.getMethod() + " " + req.getTarget() + " " + req.getHeader("Cookie") + " "
                + new String(req.getBody(), StandardCharsets.UTF_8));
        });
        gateway.start();
        // ProxyConfig2 is static, so a mode or PAC text left by an earlier test would otherwise
        // leak into this one.
        ProxyConfig2.setMode("DIRECT");
        ProxyConfig2.setPacFileContent(null);
    }

    @After
    public void stop() {
        // The viewer stays null when a test never opens the page.
        if (viewer != null)
            viewer.close();
        gateway.stop();
        // Tests set these before openPage. Clearing them keeps them from reaching the next test's
        // page.
        System.clearProperty("browser.proxyMode");
        System.clearProperty("browser.proxyModeInfo");
        System.clearProperty("browser.autoConfigURL");
    }

    private void openPage() {
        viewer = AppletViewer.open(gateway.getBaseUrl() + "/proxylet.html");
    }

    /** Sends a request to the local proxy as a browser does; returns the whole answer. */
    private String browse(String request) throws Exception {
        // A raw socket sends the request line exactly as written, including the absolute URL a
        // proxy receives.
        try (Socket s = new Socket("127.0.0.1", port)) {
            OutputStream out = s.getOutputStream();
            out.write(request.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = s.getInputStream();
            // Blocks until the proxy closes the connection, so every request here relies on the
            // proxy closing after its answer.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** FindProxyForURL(url, host) of the PAC file that the local proxy serves. */
    private String findProxy(String url, String host) throws Exception {
        String pac = browse("GET /proxy.pac HTTP/1.0\r\n\r\n");
        // The status line must be followed directly by the PAC content type.
        assertTrue(pac, pac.startsWith("HTTP/1.0 200 OK\r\nContent-Type: application/x-ns-proxy-autoconfig\r\n"));
        Context cx = Context.enter();
        try {
            // Runs the script in Rhino's interpreter instead of compiling it to classes.
            cx.setInterpretedMode(true);
            Scriptable scope = cx.initStandardObjects();
            // The script body starts after the first blank line. HELPERS supplies the browser PAC
            // functions, such as dnsDomainIs, that plain Rhino lacks.
            cx.evaluateString(scope, ProxyletPacHandler.HELPERS + pac.substring(pac.indexOf("\r\n\r\n") + 4), "pac", 1, null);
            return (String) ((Function) scope.get("FindProxyForURL", scope)).call(cx, scope, scope, new Object[] { url, host });
        } finally {
            // Pairs with Context.enter on this thread even when evaluation throws.
            Context.exit();
        }
    }

    @Test
    public void startsDirectAndServesItsPac() throws Exception {
        openPage();
        // The status log is the JTextArea inside the scroll pane that is the content pane's first
        // component.
        JScrollPane pane = (JScrollPane) ((ProxyletApplet) viewer.getApplet()).getContentPane().getComponent(0);
        String status = ((JTextArea) pane.getViewport().getView()).getText();
        assertTrue(status, status.contains("No proxy: connecting directly.\n"));
        assertTrue(status, status.endsWith("Local proxy listening on 127.0.0.1:" + port + "\n"));
        assertTrue(ProxyConfig2.getPacText().contains("FindProxyForURL"));
        assertFalse(ProxyConfig2.isProxyEnabled());
        // A local host is sent to the local proxy, and an outside host goes DIRECT.
        assertEquals("PROXY 127.0.0.1:" + port, findProxy("http://localhost/a", "localhost"));
        assertEquals("DIRECT", findProxy("http://www.example/", "www.example"));
    }

    @Test
    public void relaysGetAndPostThroughTheGatewayAndTakesTheNewSessionCookie() throws Exception {
        openPage();
        String echo = gateway.getBaseUrl() + "/echo";
        // Content-Length 9 matches "name=a+b&" exactly, so the proxy must forward the whole body.
        String got = browse("POST " + echo + "/form?x=1 HTTP/1.0\r\nContent-Length: 9\r\n\r\nname=a+b&");
        assertTrue(got, got.startsWith("HTTP/1.0 201 Done\r\n"));
        // The gateway sees the session cookie although the browser sent none, so the proxy adds it
        // itself.
        assertTrue(got, got.endsWith("\r\n\r\nPOST /echo/form?x=1 " + SESSION + "=stand-in-session name=a+b&"));
        got = browse("GET " + echo + "/login HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
        // The gateway's Set-Cookie must be passed back to the browser unchanged.
        assertTrue(got, got.contains("\r\nSet-Cookie: " + SESSION + "=renewed; Path=/\r\n"));
        got = browse("GET " + echo + "/next HTTP/1.0\r\n\r\n");
        // The next request carries "renewed", so the proxy adopted the cookie from the earlier
        // answer. The trailing blank is the empty GET body.
        assertTrue(got, got.endsWith("GET /echo/next " + SESSION + "=renewed "));
    }

    @Test
    public void usesTheUsersPacParsedByTheGateway() throws Exception {
        // With mode "4" and an autoConfigURL pointing at the user.pac copied in startGateway, the
        // test expects PAC mode.
        System.setProperty("browser.proxyMode", "4");
        System.setProperty("browser.autoConfigURL", gateway.getBaseUrl() + "/user.pac");
        openPage();
        assertEquals("PAC", ProxyConfig2.getMode());
        assertFalse(ProxyConfig2.isProxyEnabled()); // the user's PAC sends the gateway DIRECT
        assertEquals("PROXY proxy.example:3128; DIRECT", findProxy("http://www.example/", "www.example"));
        assertEquals("PROXY 127.0.0.1:" + port, findProxy("http://127.0.0.1/", "127.0.0.1"));
    }

    @Test
    public void aPacThatCannotBeReadFallsBackToTheManualProxy() throws Exception {
        System.setProperty("browser.proxyMode", "6");
        // This file is never written, so the PAC cannot be read, and the test expects the http
        // entry of proxyModeInfo instead.
        System.setProperty("browser.autoConfigURL", gateway.getBaseUrl() + "/missing.pac");
        System.setProperty("browser.proxyModeInfo", "http=127.0.0.1:3128");
        openPage();
        assertEquals("PROXY 127.0.0.1:3128", findProxy("http://www.example/", "www.example"));
    }

    @Test
    public void manualSettingsSendTheGatewayRequestThroughTheProxy() throws Exception {
        // This socket plays the upstream proxy. It stays open for the whole try, so its port stays
        // bound.
        try (ServerSocket proxy = new ServerSocket(0)) {
            System.setProperty("browser.proxyMode", "2");
            // Entries are protocol=host:port, separated by semicolons, and the asserts below show
            // each protocol getting its own proxy.
            System.setProperty("browser.proxyModeInfo", "http=127.0.0.1:" + proxy.getLocalPort() + ";ftp=127.0.0.1:21");
            openPage();
            assertEquals("PROXY 127.0.0.1:" + proxy.getLocalPort(), findProxy("http://www.example/", "www.example"));
            assertEquals("PROXY 127.0.0.1:21", findProxy("ftp://www.example/", "www.example"));
            // The fake proxy answers a bare 200 header followed by the first request line it
            // received. Its exceptions are dropped, and the assert on got reports any failure.
            new Thread(() -> {
                try (Socket s = proxy.accept()) {
                    String line = new String(s.getInputStream().readNBytes(80), StandardCharsets.ISO_8859_1);
                    s.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + line.split("\r\n")[0]).getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception e) {
                }
            }).start();
            String got = browse("GET http://localhost:81/a HTTP/1.0\r\n\r\n");
            // The proxy must send the gateway relay URL as an absolute request line to the
            // upstream proxy.
            assertTrue(got, got.endsWith("GET " + gateway.getBaseUrl() + "/http://localhost:81/a HTTP/1.0"));
        }
    }

    @Test
    public void logoutRedirectsStopsTheProxyAndClosesTheWindow() throws Exception {
        openPage();
        // A logout URL is answered by the proxy itself with a 302 to the gateway's relay path,
        // instead of being relayed.
        String got = browse("GET http://localhost/amserver/UI/Logout HTTP/1.0\r\n\r\n");
        assertTrue(got, got.startsWith("HTTP/1.0 302 Moved Temporarily\r\n"));
        assertTrue(got, got.contains("\r\nLocation: " + gateway.getBaseUrl() + "/http://localhost/amserver/UI/Logout\r\n"));
        // The window closes asynchronously, so this polls up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && AppletViewer.getViewers().contains(viewer); i++)
            Thread.sleep(100);
        assertFalse(AppletViewer.getViewers().contains(viewer));
        assertProxyStopped();
    }

    @Test
    public void closesocketStopsTheProxy() throws Exception {
        openPage();
        // A hostless /closesocket path acts as a command to the proxy, and its answer is ignored.
        browse("GET /closesocket HTTP/1.0\r\n\r\n");
        assertProxyStopped();
    }

    private void assertProxyStopped() throws Exception {
        // Each successful connect means the proxy is still listening, so the loop sleeps and
        // retries, for up to 5 s. A ConnectException ends it as a pass.
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                Thread.sleep(100);
            } catch (java.net.ConnectException e) {
                return;
            }
        }
        fail("the local proxy still listens");
    }
}
