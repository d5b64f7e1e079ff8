/*
 * Stand-in for the gateway's port forwarder side: the config servlet (GatewayServer handler under
 * /netlet/config) and the tunnel end (GatewayServer tunnel handler, connections that start with
 * "RP1.0"), plus an echo service on this machine that the first rule forwards to.
 *
 * Config servlet, by the "func" parameter: loadResources (the strings bundle Netlet.properties),
 * makeNetletFrame (the page holding the SServer applet with its two rules: "echo" to the echo
 * service, "web" to this gateway's own HTTP port, and the rules added with addRule), setLoaded
 * (the bound ports), unload (the page went away: the bound ports are forgotten), doReauth
 * (SUCCESS for the stand-in user's password), storeProxySettings (kept for the next page; MANUAL
 * with an empty host is refused), parsePacFile (the PAC file's FindProxyForURL for ServerURL, run
 * by ProxyletPacHandler), makeInfoFrame (the status page).
 *
 * Tunnel: the session message (header + "sessionId|cipher") and the proxy message (header + int
 * proxyId, int addrLen, int hostLen, the destination port as text, the destination host); then
 * frames of an 11-byte header (byte flags, short type, int seq, int length) and length bytes:
 * from the client type 4 is a keepalive (skipped), length -1 ends; to the client data frames go
 * out as flags 1 type 3 with seq 0, 1, 2, ... and length -1 at the end. Destination port -1 is an
 * active FTP data connection: the gateway listens, sends its address as six ints (a,b,c,d,p1,p2)
 * before the frames, and the destination is the one connection that it accepts there.
 *
 * Settings (system properties for GatewayServer.main): netlet.ports (the rules' listen ports,
 * "19301,19302"; 0 = any free port), netlet.portWarning, netlet.reauth (true/false),
 * netlet.password (the stand-in user's password, default "netlet"), netlet.proxytype (DIRECT or
 * MANUAL), netlet.proxyhost, netlet.proxyport, netlet.proxyoverride (the proxy settings of the
 * first page), netlet.ftp (a folder: an FTP server on it, anonymous, and rule "ftp" on listen port
 * 30021), netlet.rpc=true (a stand-in RPC endpoint mapper and service and rule "rpc" on listen port
 * 135), netlet.serviceHost (their address, default 127.0.0.2).
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;

public class NetletGateway implements GatewayServer.Handler, GatewayServer.TunnelHandler {
    public static final String PATH = "/netlet/config";
    public static final String SESSION = "netlet-session-1";

    private final GatewayServer server;
    private final ServerSocket echo;
    public int[] listenPorts = {0, 0};
    public boolean portWarning;
    public boolean reauth;
    public String password = "netlet";
    private String proxySettings = "&proxytype=DIRECT&proxyhost=&proxyport=0&proxyoverride=";
    private volatile String clientPorts;
    private FtpServer ftp;
    private final java.util.List<String[]> rules = new java.util.ArrayList<String[]>();

    public NetletGateway(GatewayServer server) throws IOException {
        this.server = server;
        echo = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread("netlet echo") {
            public void run() {
                while (!echo.isClosed()) {
                    try {
                        final Socket s = echo.accept();
                        daemon(new Thread("netlet echo connection") {
                            public void run() {
                                try {
                                    s.getInputStream().transferTo(s.getOutputStream());
                                } catch (IOException e) {
                                } finally {
                                    close(s);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        daemon(t);
    }

    /** Registers the config servlet and the tunnel end, with the settings from system properties. */
    public static NetletGateway register(GatewayServer server) throws IOException, FtpException {
        NetletGateway g = new NetletGateway(server);
        String[] ports = System.getProperty("netlet.ports", "0,0").split(",");
        for (int i = 0; i < g.listenPorts.length && i < ports.length; i++)
            g.listenPorts[i] = Integer.parseInt(ports[i].trim());
        g.portWarning = Boolean.getBoolean("netlet.portWarning");
        g.reauth = Boolean.getBoolean("netlet.reauth");
        g.password = System.getProperty("netlet.password", g.password);
        g.setProxySettings(System.getProperty("netlet.proxytype", "DIRECT"), System.getProperty("netlet.proxyhost", ""),
            System.getProperty("netlet.proxyport", "0"), System.getProperty("netlet.proxyoverride", ""));
        String host = System.getProperty("netlet.serviceHost", "127.0.0.2");
        if (System.getProperty("netlet.ftp") != null) {
            g.addRule("ftp", 30021, host, g.startFtpServer(new java.io.File(System.getProperty("netlet.ftp")), host));
        }
        if (Boolean.getBoolean("netlet.rpc")) {
            NetletRpcService rpc = new NetletRpcService(host);
            g.addRule("rpc", 135, rpc.getHost(), rpc.getMapperPort());
        }
        server.addHandler(PATH, g);
        server.setTunnelHandler(g);
        return g;
    }

    /** One more rule on the page: local listen port to host:port. */
    public void addRule(String name, int listenPort, String host, int port) {
        rules.add(new String[] {name, "" + listenPort, host, "" + port});
    }

    /** The proxy settings of the next page (what storeProxySettings keeps). */
    public void setProxySettings(String type, String host, String port, String override) {
        proxySettings = "&proxytype=" + type + "&proxyhost=" + host + "&proxyport=" + port + "&proxyoverride=" + override;
    }

    public int getEchoPort() {
        return echo.getLocalPort();
    }

    /** What the last setLoaded reported: "rule->listen:bound|...". */
    public String getClientPorts() {
        return clientPorts;
    }

    /** The FTP rule's server: an FTP server on the folder for anonymous logins, at a free port of host. */
    public int startFtpServer(java.io.File root, String host) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(host);
        listenerFactory.setPort(0);
        Listener listener = listenerFactory.createListener();
        factory.addListener("default", listener);
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(java.util.Collections.<Authority>singletonList(new ConcurrentLoginPermission(0, 0)));
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
        return listener.getPort();
    }

    public void stop() {
        close(echo);
        if (ftp != null)
            ftp.stop();
    }

    public void handle(GatewayRequest req, GatewayResponse resp) throws IOException {
        String func = req.getParameter("func");
        resp.setContentType("text/plain; charset=UTF-8");
        if ("loadResources".equals(func)) {
            InputStream in = NetletGateway.class.getResourceAsStream("/Netlet.properties");
            try {
                in.transferTo(resp.getOutputStream());
            } finally {
                in.close();
            }
        } else if ("makeNetletFrame".equals(func)) {
            resp.setContentType("text/html; charset=UTF-8");
            resp.write(page(req));
        } else if ("setLoaded".equals(func)) {
            clientPorts = req.getParameter("clientPorts");
            System.out.println("netlet: setLoaded clientPorts=" + clientPorts);
            resp.write("OK\n");
        } else if ("unload".equals(func)) {
            clientPorts = null;
            System.out.println("netlet: unload");
            resp.write("OK\n");
        } else if ("doReauth".equals(func)) {
            boolean ok = password.equals(req.getParameter("password"));
            System.out.println("netlet: doReauth " + (ok ? "SUCCESS" : "FAILED"));
            resp.write(ok ? "SUCCESS\n" : "FAILED\n");
        } else if ("storeProxySettings".equals(func)) {
            if ("MANUAL".equals(req.getParameter("proxytype")) && param(req, "proxyhost").trim().isEmpty()) {
                System.out.println("netlet: storeProxySettings refused: MANUAL without a proxy host");
                resp.setStatus(400, "Bad Request");
                resp.write("no proxy host\n");
                return;
            }
            setProxySettings(param(req, "proxytype"), param(req, "proxyhost"), param(req, "proxyport"), param(req, "proxyoverride"));
            System.out.println("netlet: storeProxySettings " + proxySettings);
            resp.write("OK\n");
        } else if ("parsePacFile".equals(func)) {
            try {
                String proxy = ProxyletPacHandler.findProxy(param(req, "PacFileBody"), param(req, "ServerURL"), req.getParameter("ClientIPAddr"));
                System.out.println("netlet: parsePacFile " + req.getParameter("PacFileUrl") + " -> " + proxy);
                resp.write(proxy + "\n");
            } catch (IOException | org.mozilla.javascript.RhinoException e) {
                resp.setStatus(400, "Bad Request");
                resp.write("PAC error: " + e.getMessage() + "\n");
            }
        } else if ("makeInfoFrame".equals(func)) {
            resp.setContentType("text/html; charset=UTF-8");
            resp.write("<html><body>Netlet status: " + param(req, "stat") + "</body></html>\n");
        } else {
            resp.setStatus(400, "Bad Request");
            resp.write("unknown func " + func + "\n");
        }
    }

    private static String param(GatewayRequest req, String name) {
        String v = req.getParameter(name);
        return v == null ? "" : v;
    }

    /** The page that holds SServer (the frameset's "info" frame is the page's own window). */
    private String page(GatewayRequest req) {
        String base = server.getBaseUrl();
        String jsse = req.getParameter("JSSE");
        StringBuilder p = new StringBuilder();
        p.append("<html><head><title>Netlet</title>\n<script>frames.info = window;</script></head><body>\n");
        p.append("<applet code=\"SServer.class\" codebase=\"/classes/\" width=\"300\" height=\"60\">\n");
        java.util.List<String[]> rules = new java.util.ArrayList<String[]>();
        rules.add(new String[] {"echo", "" + listenPorts[0], "127.0.0.1", "" + getEchoPort()});
        rules.add(new String[] {"web", "" + listenPorts[1], "127.0.0.1", "" + server.getPort()});
        rules.addAll(this.rules);
        StringBuilder params = new StringBuilder("numParms=" + rules.size());
        for (int i = 0; i < rules.size(); i++) {
            String[] r = rules.get(i);
            params.append("&listenPort_" + i + "=" + r[1] + "&ruleName_" + i + "=" + r[0]
                + "&serverHost_" + i + "=" + r[2] + "&serverPort_" + i + "=" + r[3]
                + "&cipher_" + i + "=KSSL_SSL_RSA_WITH_RC4_128_MD5|SSL_RSA_WITH_RC4_128_MD5");
        }
        params.append("&clientBindIP=127.0.0.1&sessionId=" + SESSION + "&cookiename=netletSession&sessionID=" + SESSION
            + "&isJSSEEnabled=" + (jsse == null ? "null" : jsse) + "&isPDCEnabled=null&doPortWarning=" + portWarning
            + "&showPortWarnCheckbox=true&doReauth=" + reauth + proxySettings
            + "&configURL=" + base + PATH + "&gwURL=" + base);
        for (String pair : params.toString().split("&")) {
            int eq = pair.indexOf('=');
            p.append("<param name=\"" + pair.substring(0, eq) + "\" value=\"" + pair.substring(eq + 1) + "\">\n");
        }
        p.append("</applet>\n</body></html>\n");
        return p.toString();
    }

    // the tunnel end

    public void tunnel(Socket s, InputStream in, OutputStream out) throws IOException {
        final DataInputStream din = new DataInputStream(in);
        final DataOutputStream dout = new DataOutputStream(out);
        try {
            String session = new String(readMessage(din, 1), StandardCharsets.ISO_8859_1);
            DataInputStream proxy = new DataInputStream(new java.io.ByteArrayInputStream(readMessage(din, 2)));
            int proxyId = proxy.readInt();
            byte[] port = new byte[proxy.readInt()];
            byte[] host = new byte[proxy.readInt()];
            proxy.readFully(port);
            proxy.readFully(host);
            String dest = new String(host, StandardCharsets.ISO_8859_1);
            int destPort = Integer.parseInt(new String(port, StandardCharsets.ISO_8859_1));
            System.out.println("netlet: tunnel " + session + " rule port " + proxyId + " to " + dest + ":" + destPort);
            if (!session.startsWith(SESSION + "|"))
                throw new IOException("unknown session " + session);
            final Socket target = destPort == -1 ? activeFtpData(s, dout) : new Socket(dest, destPort);
            daemon(new Thread("netlet tunnel to client") {
                public void run() {
                    try {
                        toClient(target.getInputStream(), dout);
                    } catch (IOException e) {
                    } finally {
                        close(target);
                    }
                }
            });
            try {
                fromClient(din, target.getOutputStream());
                target.shutdownOutput();
            } catch (IOException e) {
                close(target);
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("netlet: tunnel refused: " + e);
            close(s);
        }
    }

    /** Active FTP data: listens, sends the address (six ints), and accepts the FTP server's connection. */
    private static Socket activeFtpData(Socket s, DataOutputStream out) throws IOException {
        try (ServerSocket data = new ServerSocket(0, 1, s.getLocalAddress())) {
            data.setSoTimeout(60000);
            for (byte b : s.getLocalAddress().getAddress())
                out.writeInt(b & 255);
            out.writeInt(data.getLocalPort() >> 8);
            out.writeInt(data.getLocalPort() & 255);
            out.flush();
            return data.accept();
        }
    }

    /** Reads the one message of the given type (seq 0) that opens the tunnel: its payload. */
    static byte[] readMessage(DataInputStream in, int type) throws IOException {
        in.readByte();
        int t = in.readShort();
        int seq = in.readInt();
        int length = in.readInt();
        if (t != type || seq != 0 || length < 0 || length > 1000)
            throw new IOException("expected a message of type " + type + ", got type " + t + " seq " + seq);
        byte[] payload = new byte[length];
        in.readFully(payload);
        return payload;
    }

    /**
     * Reads one data frame (type 3) from the client, keepalives (type 4) skipped: its payload, or
     * null for the end frame (length -1). Another type or a sequence number other than seq is
     * refused.
     */
    static byte[] readFrame(DataInputStream in, int seq) throws IOException {
        while (true) {
            in.readByte();
            int type = in.readShort();
            int s = in.readInt();
            int length = in.readInt();
            if (type == 4) {
                in.skipBytes(Math.max(length, 0));
                continue;
            }
            if (type != 3 || s != seq)
                throw new IOException("frame refused: type " + type + " seq " + s + ", expected seq " + seq);
            if (length == -1)
                return null;
            if (length < 0 || length > 100000)
                throw new IOException("bad frame length " + length);
            byte[] payload = new byte[length];
            in.readFully(payload);
            return payload;
        }
    }

    /** Client data frames (seq 0, 1, ...) to the destination until the end frame. */
    static void fromClient(DataInputStream in, OutputStream target) throws IOException {
        byte[] data;
        for (int seq = 0; (data = readFrame(in, seq)) != null; seq++) {
            target.write(data);
            target.flush();
        }
    }

    /** The destination's bytes to the client as data frames, then the end frame. */
    static void toClient(InputStream target, DataOutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int seq = 0;
        for (int n; (n = target.read(buf)) > 0; seq++)
            writeFrame(out, seq, buf, n);
        writeFrame(out, seq, null, -1);
    }

    static void writeFrame(DataOutputStream out, int seq, byte[] data, int length) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream(11 + Math.max(length, 0));
        DataOutputStream f = new DataOutputStream(frame);
        f.writeByte(1);
        f.writeShort(3);
        f.writeInt(seq);
        f.writeInt(length);
        if (length > 0)
            f.write(data, 0, length);
        frame.writeTo(out);
        out.flush();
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
}
