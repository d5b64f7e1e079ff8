/*
 * Exercises the local proxy's HTTP code with in-memory input and one loopback socket.
 * HttpMessage.read parses the request line and headers from a ProxyInputStream and leaves the body
 * unread in that stream. relay() runs a one-shot gateway thread on a free port and points the
 * static ProxyConfig2 at it with an old session cookie. It then passes a parsed request through
 * ProxyTunnelHandler.process, checks the bytes the client got back and returns what the gateway
 * received. ProxyConfig2's settings are static, so relay sets the gateway and cookie before every
 * use.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

/** The local proxy's rules: message parsing, request rewriting, cookies. */
public class ProxyletRulesTest {

    /**
     * ISO-8859-1 gives one byte per character, so a Content-Length of 5 covers exactly the five
     * bytes of "hello".
     */
    private static ProxyInputStream in(String s) throws Exception {
        return new ProxyInputStream(new ByteArrayInputStream(s.getBytes("ISO-8859-1")));
    }

    @Test
    public void parsesHeadersAndKeepsTheBody() throws Exception {
        // Header names come in mixed case here, and the absolute URL carries its own host and
        // port, which win over the Host header's "other".
        ProxyInputStream is = in("POST http://intra.example:8081/a/b?x=1 HTTP/1.1\r\nHost: other\r\n"
                + "content-length: 5\r\nSet-Cookie: a=1; Path=/\r\nset-cookie: s=2\r\n\r\nhello");
        HttpMessage m = new HttpMessage();
        m.read(is);
        assertEquals("POST", m.getMethod());
        assertEquals("HTTP/1.1", m.getVersion());
        assertEquals("intra.example", m.getHost());
        assertEquals(8081, m.getPort());
        assertEquals("/a/b?x=1", m.getPath());
        assertEquals(5, m.getContentLength("Content-Length"));
        assertEquals(0, m.getContentLength("X-None"));
        // Both cookie lines are found although they are spelled Set-Cookie and set-cookie and
        // looked up as Set-cookie, so the lookup ignores case.
        Vector cookies = m.getHeaderValues("Set-cookie");
        assertEquals(2, cookies.size());
        assertEquals("2", Cookie.find("s", cookies).getValue());
        assertEquals("1", Cookie.find("a", cookies).getValue());
        assertNull(Cookie.find("b", cookies));
        byte[] body = new byte[5];
        // The parser stopped at the blank line, so the 5 body bytes are still waiting in the
        // stream.
        assertEquals(5, is.read(body));
        assertEquals("hello", new String(body, "ISO-8859-1"));

        m = new HttpMessage();
        // Bare LF line ends parse too; with an origin-form target the host comes from the Host
        // header and the missing port is reported as -1.
        m.read(in("GET /index.html HTTP/1.0\nHost: intra.example\n\n"));
        assertEquals("intra.example", m.getHost());
        assertEquals(-1, m.getPort());
        assertEquals("/index.html", m.getPath());
    }

    private static final String SESSION = "iPlanetDirectoryPro"; // the gateway's session cookie

    /** Relays one request to a gateway that records it; returns what the gateway got. */
    private static String relay(String request) throws Exception {
        final ServerSocket gateway = new ServerSocket(0);
        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread t = new Thread() {
            public void run() {
                try (Socket s = gateway.accept()) {
                    InputStream i = s.getInputStream();
                    byte[] b = new byte[4096];
                    int n;
                    // Reading stops once the recorded bytes end with "body", so the gateway
                    // answers without waiting for end of stream; every request given to relay must
                    // end with that body.
                    while (!got.toString("ISO-8859-1").endsWith("body")
                            && (n = i.read(b)) != -1) got.write(b, 0, n);
                    OutputStream o = s.getOutputStream();
                    o.write(("HTTP/1.0 200 OK\r\nSet-Cookie: " + SESSION + "=new\r\n\r\nanswer").getBytes("ISO-8859-1"));
                } catch (Exception e) { }
            }
        };
        t.start();
        ProxyConfig2.setGatewayName("http://127.0.0.1:" + gateway.getLocalPort());
        ProxyConfig2.setSessionCookie(new Cookie(SESSION, "old"));
        ByteArrayOutputStream client = new ByteArrayOutputStream();
        HttpMessage m = new HttpMessage();
        ProxyInputStream is = in(request);
        m.read(is);
        m.setPath(m.getFirstLine().split(" ")[1]);
        new ProxyTunnelHandler().process(m, is, client);
        // The timeout keeps a gateway that never receives the whole request from hanging the test.
        t.join(5000);
        gateway.close();
        assertEquals("HTTP/1.0 200 OK\r\nSet-Cookie: " + SESSION + "=new\r\n\r\nanswer", client.toString("ISO-8859-1"));
        return got.toString("ISO-8859-1");
    }

    @Test
    public void rewritesTheRequestLineForTheGateway() throws Exception {
        ProxyConfig2.setProxy("DIRECT", null);
        String got = relay("POST http://intra.example/cgi?q=1 HTTP/1.1\r\nHost: intra.example\r\n"
                + "Proxy-Connection: keep-alive\r\nContent-Length: 4\r\n\r\nbody");
        // The absolute URL becomes a path under the gateway: it gains a leading slash, and the
        // default port 80 is filled in.
        assertTrue(got, got.startsWith("POST /http://intra.example:80/cgi?q=1 HTTP/1.1\r\n"));
        assertTrue(got, got.contains("\r\nCookie: " + SESSION + "=old\r\n"));
        assertTrue(got, got.contains("\r\nPS-Proxylet: RT-Proxylet=true\r\n"));
        assertFalse(got, got.contains("Proxy-Connection"));
        assertTrue(got, got.endsWith("\r\n\r\nbody"));
        // The gateway's Set-Cookie answer replaced the stored session cookie, so its value went
        // from old to new.
        assertEquals("new", ProxyConfig2.getSessionCookie().getValue());
    }
}
