/*
 * Part of the gateway stand-in (see GatewayServer): the response a handler fills in. It is sent,
 * with its Content-Length and "Connection: close", when the handler returns; in raw mode the
 * handler writes the whole response to the connection itself.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GatewayResponse {
    private int status = 200;
    private String reason = "OK";
    private final List<String[]> headers = new ArrayList<String[]>();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private final OutputStream raw;
    private boolean rawMode;

    GatewayResponse(OutputStream raw) {
        this.raw = raw;
    }

    public void setStatus(int code, String reason) {
        status = code;
        this.reason = reason;
    }

    int getStatus() {
        return status;
    }

    public void setHeader(String name, String value) {
        for (Iterator<String[]> i = headers.iterator(); i.hasNext();) {
            if (i.next()[0].equalsIgnoreCase(name))
                i.remove();
        }
        addHeader(name, value);
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    public void setContentType(String type) {
        setHeader("Content-Type", type);
    }

    public OutputStream getOutputStream() {
        return body;
    }

    public void write(String s) throws IOException {
        body.write(s.getBytes(StandardCharsets.UTF_8));
    }

    /** true: the handler writes status line, headers and body itself to getRawOutputStream(). */
    public void writeRaw(boolean raw) {
        rawMode = raw;
    }

    public OutputStream getRawOutputStream() {
        return raw;
    }

    void finish(boolean head) throws IOException {
        if (!rawMode) {
            StringBuilder h = new StringBuilder("HTTP/1.0 " + status + " " + reason + "\r\n");
            for (String[] header : headers)
                h.append(header[0]).append(": ").append(header[1]).append("\r\n");
            h.append("Content-Length: ").append(body.size()).append("\r\nConnection: close\r\n\r\n");
            raw.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!head)
                body.writeTo(raw);
        }
        raw.flush();
    }
}
