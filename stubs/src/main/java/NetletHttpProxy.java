/*
 * Stand-in for a user's HTTP proxy server (the port forwarder goes through it to reach the gateway):
 * a CONNECT proxy on 127.0.0.1 that asks for a login. A CONNECT host:port without the right
 * "Proxy-Authorization: Basic" header gets 407; with it, the proxy connects to host:port, answers
 * "200 Connection established" and relays both ways. A target it cannot reach gets 502, any other
 * method 405. A null user asks for no login.
 *
 * java ... NetletHttpProxy PORT [USER:PASSWORD]     (PORT 0 = any free port)
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * An accept loop on a daemon thread hands each connection to its own daemon thread running serve,
 * which reads the request head, refuses anything but CONNECT, checks the Basic login when one is
 * set, and opens the target before replying. After the 200 reply, one daemon thread copies target
 * to client and closes the client socket, while the serving thread copies client to target and
 * then closes the target; tunnels counts these 200 replies.
 */
public class NetletHttpProxy {
    private final ServerSocket server;
    private final String login; // "user:password" or null
    public volatile int tunnels; // CONNECTs answered with 200

    public NetletHttpProxy(int port, String user, String password) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        login = user == null ? null : user + ":" + password;
        daemon(new Thread("http proxy") {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        daemon(new Thread("http proxy connection") {
                            public void run() {
                                serve(s);
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        close(server);
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] head = readHead(in).split("\r\n");
            String[] request = head[0].split(" ");
            System.out.println("proxy: " + head[0]);
            if (request.length < 2 || !request[0].equals("CONNECT")) {
                reply(out, "405 Method Not Allowed");
                return;
            }
            String auth = null;
            for (String h : head)
                if (h.toLowerCase().startsWith("proxy-authorization:"))
                    auth = h.substring(h.indexOf(':') + 1).trim();
            if (login != null && !("Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8))).equals(auth)) {
                System.out.println("proxy: 407 (" + (auth == null ? "no login" : "wrong login") + ")");
                reply(out, "407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"proxy\"");
                return;
            }
            int colon = request[1].lastIndexOf(':');
            final Socket target;
            try {
                target = new Socket(request[1].substring(0, colon), Integer.parseInt(request[1].substring(colon + 1)));
            } catch (IOException | RuntimeException e) {
                reply(out, "502 Bad Gateway");
                return;
            }
            tunnels++;
            reply(out, "200 Connection established");
            daemon(new Thread("http proxy relay") {
                public void run() {
                    try {
                        target.getInputStream().transferTo(s.getOutputStream());
                    } catch (IOException e) {
                    } finally {
                        close(s);
                    }
                }
            });
            try {
                in.transferTo(target.getOutputStream());
            } finally {
                close(target);
            }
        } catch (IOException e) {
            close(s);
        }
    }

    /** The request line and headers up to the empty line, read byte by byte (nothing past it). */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            b.write(c);
            String t = b.toString(StandardCharsets.ISO_8859_1);
            if (t.endsWith("\r\n\r\n") || t.endsWith("\n\n"))
                break;
        }
        return b.toString(StandardCharsets.ISO_8859_1).trim();
    }

    private static void reply(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.0 " + status + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        if (!status.startsWith("200"))
            out.close();
    }

    private static void daemon(Thread t) {
        t.setDaemon(true);
        t.start();
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    public static void main(String[] args) throws IOException {
        String[] login = args.length > 1 ? args[1].split(":", 2) : new String[] { null, null };
        NetletHttpProxy p = new NetletHttpProxy(Integer.parseInt(args[0]), login[0], login[1]);
        System.out.println("proxy: listening on 127.0.0.1:" + p.getPort() + (login[0] == null ? "" : ", login " + args[1]));
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
