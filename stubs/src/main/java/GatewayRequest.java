/*
 * Part of the gateway stand-in (see GatewayServer): one parsed HTTP request, as a servlet
 * of the portal gateway would see it.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GatewayRequest {
    private String method, target, version, path, query;
    private final List<String[]> headers = new ArrayList<String[]>();
    private byte[] body = new byte[0];
    private GatewayServer server;
    private Socket socket;
    private InputStream in;

    /** Reads the request line, the headers and the body (by Content-Length); null at end of stream. */
    static GatewayRequest read(InputStream in, GatewayServer server, Socket socket) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty())
            return null;
        GatewayRequest req = new GatewayRequest();
        String[] parts = line.split(" ");
        req.method = parts[0];
        req.target = parts.length > 1 ? parts[1] : "/";
        req.version = parts.length > 2 ? parts[2] : "HTTP/1.0";
        int q = req.target.indexOf('?');
        req.path = q < 0 ? req.target : req.target.substring(0, q);
        req.query = q < 0 ? null : req.target.substring(q + 1);
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0)
                req.headers.add(new String[] { line.substring(0, colon).trim(), line.substring(colon + 1).trim() });
        }
        // The body is read only by Content-Length; a chunked body, which servlet containers
        // decode, is left unread in the stream and getBody stays empty.
        String length = req.getHeader("Content-Length");
        if (length != null) {
            req.body = in.readNBytes(Integer.parseInt(length.trim()));
        }
        req.server = server;
        req.socket = socket;
        req.in = in;
        return req;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            line.write(c);
        if (c == -1 && line.size() == 0)
            return null;
        String s = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    public String getMethod() {
        return method;
    }

    /** The path without the query, e.g. "/netlet/config". */
    public String getPath() {
        return path;
    }

    /** The raw request-target as sent. */
    public String getTarget() {
        return target;
    }

    public String getVersion() {
        return version;
    }

    public String getHeader(String name) {
        List<String> values = getHeaders(name);
        return values.isEmpty() ? null : values.get(0);
    }

    public List<String> getHeaders(String name) {
        List<String> values = new ArrayList<String>();
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase(name))
                values.add(h[1]);
        }
        return values;
    }

    public byte[] getBody() {
        return body;
    }

    /** Decoded, from the query, and from the body when it is application/x-www-form-urlencoded. */
    public String getParameter(String name) {
        String value = findParameter(query, name);
        String type = getHeader("Content-Type");
        if (value == null && type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded"))
            value = findParameter(new String(body, StandardCharsets.ISO_8859_1), name);
        return value;
    }

    private static String findParameter(String form, String name) {
        if (form == null)
            return null;
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (key.equals(name))
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }

    public GatewayServer getServer() {
        return server;
    }

    /** The connection, for handlers that go on talking on it after the request (raw mode). */
    public Socket getSocket() {
        return socket;
    }

    /** The connection's input after the request's body. */
    public InputStream getInputStream() {
        return in;
    }
}
