/*
 * Part of the gateway stand-in (see GatewayServer): the gateway's relay for the local proxy.
 * A request "METHOD /http://host:port/path VERSION" that carries the session
 * cookie is fetched from that URL (on this machine only) and the answer (status line, headers
 * and body as the server sent them) goes back; then the connection closes.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ProxyletRelayHandler implements GatewayServer.Handler {
    private static final String[] FORWARDED = { "Cookie", "Content-Type", "Accept", "User-Agent", "Referer", "Authorization" };

    public void handle(GatewayRequest req, GatewayResponse resp) throws IOException {
        URL url = new URL(req.getTarget().substring(1));
        if (req.getHeader("Cookie") == null) {
            resp.setStatus(403, "Forbidden");
            resp.write("No session\n");
            return;
        }
        if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
            resp.setStatus(502, "Bad Gateway");
            resp.write("The stand-in gateway fetches pages of this machine only\n");
            return;
        }
        byte[] body = req.getBody();
        StringBuilder head = new StringBuilder(req.getMethod() + " " + (url.getFile().isEmpty() ? "/" : url.getFile()) + " HTTP/1.0\r\n");
        head.append("Host: ").append(url.getAuthority()).append("\r\n");
        for (String name : FORWARDED) {
            for (String value : req.getHeaders(name))
                head.append(name).append(": ").append(value).append("\r\n");
        }
        if (body.length > 0 || req.getHeader("Content-Length") != null)
            head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        // An https URL is fetched as plain HTTP here, on port 80 when it names no port.
        try (Socket s = new Socket(url.getHost(), url.getPort() == -1 ? 80 : url.getPort())) {
            OutputStream out = s.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
            resp.writeRaw(true);
            InputStream in = s.getInputStream();
            in.transferTo(resp.getRawOutputStream());
        }
    }
}
