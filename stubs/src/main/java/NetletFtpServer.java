/*
 * Stand-in for an FTP server that a port forwarder rule reaches (the FTP rule, listen port 30021):
 * a small read-only FTP server on one folder, for any login. Passive (PASV) and active (PORT) data
 * connections; LIST, NLST, RETR, SIZE, and the session commands USER, PASS, SYST, PWD, CWD /, TYPE,
 * QUIT. Other commands (EPSV, EPRT, ...) get 502, so clients fall back to PASV and PORT.
 *
 * It listens on its own address (e.g. 127.0.0.2): the port forwarder listens on 127.0.0.1 at the
 * same port number as the server's passive data port.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class NetletFtpServer {
    private final ServerSocket server;
    private final File root;

    public NetletFtpServer(File root, String host) throws IOException {
        this.root = root;
        server = new ServerSocket(0, 50, InetAddress.getByName(host));
        Thread t = new Thread("ftp server") {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        Thread c = new Thread("ftp session") {
                            public void run() {
                                session(s);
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
        t.setDaemon(true);
        t.start();
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
        }
    }

    private void session(Socket s) {
        ServerSocket passive = null;
        String active = null; // "host:port" of the last PORT
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            reply(out, "220 stand-in FTP server ready");
            for (String line; (line = in.readLine()) != null;) {
                String cmd = line.split(" ")[0].toUpperCase();
                String arg = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).trim();
                System.out.println("ftp: " + (cmd.equals("PASS") ? "PASS ****" : line));
                File f = new File(root, arg.startsWith("/") ? arg.substring(1) : arg);
                if (cmd.equals("USER")) {
                    reply(out, "331 password please");
                } else if (cmd.equals("PASS")) {
                    reply(out, "230 logged in");
                } else if (cmd.equals("SYST")) {
                    reply(out, "215 UNIX Type: L8");
                } else if (cmd.equals("PWD")) {
                    reply(out, "257 \"/\"");
                } else if (cmd.equals("CWD")) {
                    reply(out, arg.equals("/") || arg.equals(".") ? "250 ok" : "550 no such folder");
                } else if (cmd.equals("TYPE")) {
                    reply(out, "200 type " + arg);
                } else if (cmd.equals("PASV")) {
                    if (passive != null)
                        passive.close();
                    passive = new ServerSocket(0, 1, server.getInetAddress());
                    passive.setSoTimeout(30000);
                    byte[] a = server.getInetAddress().getAddress();
                    int p = passive.getLocalPort();
                    reply(out, "227 Entering Passive Mode (" + (a[0] & 255) + "," + (a[1] & 255) + "," + (a[2] & 255) + ","
                        + (a[3] & 255) + "," + (p >> 8) + "," + (p & 255) + ")");
                    active = null;
                } else if (cmd.equals("PORT")) {
                    String[] n = arg.split(",");
                    active = n[0] + "." + n[1] + "." + n[2] + "." + n[3] + ":" + (Integer.parseInt(n[4]) * 256 + Integer.parseInt(n[5]));
                    reply(out, "200 PORT ok");
                } else if (cmd.equals("SIZE")) {
                    reply(out, f.isFile() ? "213 " + f.length() : "550 no such file");
                } else if (cmd.equals("RETR") && !f.isFile()) {
                    reply(out, "550 no such file");
                } else if (cmd.equals("RETR") || cmd.equals("LIST") || cmd.equals("NLST")) {
                    if (passive == null && active == null) {
                        reply(out, "425 use PASV or PORT first");
                        continue;
                    }
                    reply(out, "150 opening data connection");
                    Socket data;
                    if (passive != null) {
                        data = passive.accept();
                        passive.close();
                        passive = null;
                    } else {
                        int colon = active.indexOf(':');
                        data = new Socket(active.substring(0, colon), Integer.parseInt(active.substring(colon + 1)));
                        active = null;
                    }
                    try (OutputStream d = data.getOutputStream()) {
                        if (cmd.equals("RETR"))
                            Files.copy(f.toPath(), d);
                        else
                            d.write(listing(cmd.equals("LIST")).getBytes(StandardCharsets.UTF_8));
                    } finally {
                        data.close();
                    }
                    reply(out, "226 transfer complete");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 bye");
                    break;
                } else {
                    reply(out, "502 not implemented");
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("ftp: session ended: " + e);
        } finally {
            try {
                if (passive != null)
                    passive.close();
                s.close();
            } catch (IOException e) {
            }
        }
    }

    private String listing(boolean longForm) {
        StringBuilder b = new StringBuilder();
        String[] names = root.list();
        java.util.Arrays.sort(names);
        for (String name : names) {
            File f = new File(root, name);
            if (longForm)
                b.append(f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--").append(" 1 ftp ftp ").append(f.length())
                    .append(" Jan 01 00:00 ");
            b.append(name).append("\r\n");
        }
        return b.toString();
    }

    private static void reply(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
