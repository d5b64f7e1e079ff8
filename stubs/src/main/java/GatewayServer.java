/*
 * Stand-in for the portal gateway (web server, servlets and the port forwarder's tunnel end):
 * one small HTTP/1.0-style server on one port of this machine (127.0.0.1). It serves the pages of
 * stubs/www (with @BASE@ in .html files replaced by its own base URL), classpath resources under
 * /classes/, the program servlets added as handlers, and hands connections that start with "RP1.0"
 * to the tunnel handler. One thread a connection; each response closes the connection.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class GatewayServer {
    public interface Handler {
        void handle(GatewayRequest req, GatewayResponse resp) throws IOException;
    }

    /** Connections whose first bytes are "RP1.0" (the port forwarder tunnel): those 5 bytes are
        already consumed; in/out are the raw connection streams. The handler owns the connection
        (the server does not close it). Anything else on the same port is HTTP. */
    public interface TunnelHandler {
        void tunnel(Socket s, InputStream in, OutputStream out) throws IOException;
    }

    private final ServerSocket serverSocket;
    private final File wwwDir;
    private final Map<String, Handler> handlers = new TreeMap<String, Handler>();
    private volatile TunnelHandler tunnelHandler;
    private volatile javax.net.ssl.SSLContext tls;

    public GatewayServer(int port, File wwwDir) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.wwwDir = wwwDir;
    }

    /** The longest matching path prefix wins; paths that no handler takes are static files. */
    public synchronized void addHandler(String pathPrefix, Handler h) {
        handlers.put(pathPrefix, h);
    }

    public void setTunnelHandler(TunnelHandler t) {
        tunnelHandler = t;
    }

    public void start() {
        Thread t = new Thread("gateway " + getPort()) {
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket s = serverSocket.accept();
                        Thread c = new Thread("gateway connection") {
                            public void run() {
                                serve(s);
                            }
                        };
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        t.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** From now on the port speaks TLS (https, and the tunnel inside TLS) with this context's key. */
    public void useTls(javax.net.ssl.SSLContext context) {
        tls = context;
    }

    public String getBaseUrl() {
        return (tls != null ? "https" : "http") + "://127.0.0.1:" + getPort();
    }

    private void serve(Socket s) {
        boolean tunnel = false;
        try {
            if (tls != null)
                s = tls.getSocketFactory().createSocket(s, null, true);
            InputStream in = new BufferedInputStream(s.getInputStream());
            byte[] magic = new byte[5];
            in.mark(5);
            int n = 0;
            for (int r; n < 5 && (r = in.read(magic, n, 5 - n)) > 0; n += r)
                ;
            if (n == 5 && new String(magic, StandardCharsets.ISO_8859_1).equals("RP1.0")) {
                TunnelHandler t = tunnelHandler;
                if (t != null) {
                    tunnel = true;
                    t.tunnel(s, in, s.getOutputStream());
                }
                return;
            }
            in.reset();
            GatewayRequest req = GatewayRequest.read(in, this, s);
            if (req == null)
                return;
            GatewayResponse resp = new GatewayResponse(s.getOutputStream());
            try {
                Handler h = findHandler(req.getPath());
                if (h != null)
                    h.handle(req, resp);
                else
                    serveStatic(req, resp);
            } catch (Exception e) {
                e.printStackTrace();
                resp = new GatewayResponse(s.getOutputStream());
                resp.setStatus(500, "Internal Server Error");
                resp.write(e + "\n");
            }
            System.out.println("gateway: " + req.getMethod() + " " + req.getTarget() + " " + resp.getStatus());
            resp.finish("HEAD".equals(req.getMethod()));
        } catch (IOException e) {
            // the client went away
        } finally {
            if (!tunnel) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private synchronized Handler findHandler(String path) {
        Handler found = null;
        int length = -1;
        for (Map.Entry<String, Handler> e : handlers.entrySet()) {
            // A plain string prefix is enough here, so "/netfile/main" also takes
            // "/netfile/mainx". A servlet container's path mapping matches whole path segments
            // only and would not send that path to the servlet.
            if (path.startsWith(e.getKey()) && e.getKey().length() > length) {
                found = e.getValue();
                length = e.getKey().length();
            }
        }
        return found;
    }

    /** GET of a file under the www folder, or of a classpath resource under /classes/. */
    private void serveStatic(GatewayRequest req, GatewayResponse resp) throws IOException {
        String path = URLDecoder.decode(req.getPath(), "UTF-8");
        InputStream in = null;
        if (path.startsWith("/classes/")) {
            String name = path.substring("/classes/".length());
            URL url = name.isEmpty() || name.endsWith("/") ? null : GatewayServer.class.getClassLoader().getResource(name);
            if (url != null && !("file".equals(url.getProtocol()) && new File(url.getPath()).isDirectory()))
                in = url.openStream();
        } else {
            File f = new File(wwwDir, path);
            if (path.endsWith("/"))
                f = new File(f, "index.html");
            if (!path.contains("..") && f.isFile())
                in = new FileInputStream(f);
        }
        if (in == null) {
            resp.setStatus(404, "Not Found");
            resp.setContentType("text/plain");
            resp.write("Not Found: " + path + "\n");
            return;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            in.transferTo(data);
        } finally {
            in.close();
        }
        if (path.endsWith(".html") || path.endsWith("/")) {
            resp.setContentType("text/html; charset=UTF-8");
            resp.write(new String(data.toByteArray(), StandardCharsets.UTF_8).replace("@BASE@", getBaseUrl()));
        } else {
            String type = URLConnection.guessContentTypeFromName(path);
            resp.setContentType(type != null ? type : "application/octet-stream");
            data.writeTo(resp.getOutputStream());
        }
    }

    /** args[0] = port (default 8080); -Dgateway.www=DIR for another pages folder than stubs/www. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File www = new File(System.getProperty("gateway.www", "stubs/www"));
        GatewayServer server = new GatewayServer(port, www);
        if (System.getProperty("gateway.tls") != null)
            server.useTls(GatewayTls.makeKey(new File(System.getProperty("gateway.tls"))));
        // handlers: begin
        // mail client: its servlet, seeded from -Dnetmail.seed (default stubs/mail/seed.mbox)
        server.addHandler("/netmail/servlet", new MailServlet(new File(System.getProperty("netmail.seed", "stubs/mail/seed.mbox"))));
        // file manager: the file servlet on the folder -Dnetfile.root (default: the home folder),
        // its upload (Swing front end) and open/download servlets on the same folder
        NetFileServlet netFiles = new NetFileServlet(
            new File(System.getProperty("netfile.root", System.getProperty("user.home"))));
        server.addHandler("/netfile/main", netFiles);
        server.addHandler("/netfile/upload", new NetFileUploadServlet(netFiles));
        server.addHandler("/netfile/open", new NetFileOpenServlet(netFiles));
        // local proxy: the gateway relay and the PAC parse service
        server.addHandler("/http://", new ProxyletRelayHandler());
        server.addHandler("/proxylet/pacservice", new ProxyletPacHandler());
        // port forwarder: the config servlet, the tunnel end and its echo service
        NetletGateway.register(server);
        // handlers: end
        server.start();
        System.out.println("gateway: serving " + www + " at " + server.getBaseUrl());
    }
}
