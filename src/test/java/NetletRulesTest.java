import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The port forwarder's FTP rule (listen port 30021, tunnel mode 1) and RPC endpoint-mapper rule
 * (listen port 135, mode 2), to servers on 127.0.0.2. A rule's listener hands each client to a
 * Connection in its mode; the tests do that on a free port instead of the two fixed ones.
 */
public class NetletRulesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GatewayServer server;
    private NetletGateway netlet;

    @Before
    public void start() throws Exception
    {
        server = new GatewayServer(0, new File("stubs/www"));
        netlet = new NetletGateway(server);
        server.addHandler(NetletGateway.PATH, netlet);
        server.setTunnelHandler(netlet);
        server.start();
        // Clears the static SocketFactory instance by reflection, so no factory from an earlier
        // test carries into this one.
        java.lang.reflect.Field f = SocketFactory.class.getDeclaredField("instance"); // a new browser VM
        f.setAccessible(true);
        f.set(null, null);
        AppletViewer.open(server.getBaseUrl() + NetletGateway.PATH + "?func=makeNetletFrame");
    }

    @After
    public void stop()
    {
        // The viewer list is copied before the loop, since closing a viewer may change the list.
        for (AppletViewer v : new ArrayList<AppletViewer>(AppletViewer.getViewers()))
            v.close();
        for (Window w : Window.getWindows())
            w.dispose();
        netlet.stop();
        server.stop();
    }

    /** A client of the rule to host:port whose listener hands it to a Connection in this mode. */
    private Socket ruleClient(int mode, String host, int port) throws Exception
    {
        // Backlog 1 is enough, because exactly one client connects; the listener closes when the
        // method returns, but the accepted socket lives on inside the Connection.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            Socket client = new Socket("127.0.0.1", listener.getLocalPort());
            client.setSoTimeout(30000);
            // The forward port is passed as a string; the cipher name and the other fixed
            // arguments are the same for every test.
            new Connection(listener.accept(), mode, listener.getLocalPort(), server.getPort(), "127.0.0.1", 0, "", false,
                "" + port, host, SServer.getInstance().getPortManager(), null, "SSL_RSA_WITH_RC4_128_MD5", 0);
            return client;
        }
    }

    private static String reply(BufferedReader in, String code) throws Exception
    {
        String line = in.readLine();
        // The line is used as the failure message, so a failed assertion shows the reply the
        // server actually sent.
        assertTrue(line, line != null && line.startsWith(code));
        return line;
    }

    private static void send(OutputStream out, String command) throws Exception
    {
        // FTP commands end in CRLF; ISO-8859-1 maps each character to a single byte.
        out.write((command + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String readAll(Socket s) throws Exception
    {
        s.setSoTimeout(30000);
        // Reads until the peer closes the data connection, or fails after 30 s.
        return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void ftpDownloadInPassiveModeAndListingInActiveMode() throws Exception
    {
        Files.write(folder.newFile("readme.txt").toPath(), "hello ftp\n".getBytes(StandardCharsets.ISO_8859_1));
        try (Socket c = ruleClient(1, "127.0.0.2", netlet.startFtpServer(folder.getRoot(), "127.0.0.2")))
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = c.getOutputStream();
            reply(in, "220");
            send(out, "USER anonymous");
            reply(in, "331");
            PrintStream console = System.out;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            // Everything printed to System.out while the password is sent is captured; the finally
            // block restores the console even when the reply check fails.
            System.setOut(new PrintStream(log, true));
            try
            {
                send(out, "PASS guest");
                reply(in, "230");
            } finally
            {
                System.setOut(console);
            }
            assertFalse(log.toString(), log.toString().contains("guest")); // no password in the console log
            send(out, "TYPE I");
            reply(in, "200");
            send(out, "PASV");
            String pasv = reply(in, "227");
            // Takes the four address numbers and the two port bytes out of the 227 reply's
            // "(h1,h2,h3,h4,p1,p2)".
            Matcher m = Pattern.compile("\\((\\d+,\\d+,\\d+,\\d+),(\\d+),(\\d+)\\)").matcher(pasv);
            assertTrue(pasv, m.find());
            assertEquals("127,0,0,1", m.group(1)); // the tunnel's local end, at the server's data port
            // The port is p1 × 256 + p2; for example, 195,80 gives 49920 + 80 = 50000.
            try (Socket data = new Socket("127.0.0.1", Integer.parseInt(m.group(2)) * 256 + Integer.parseInt(m.group(3))))
            {
                send(out, "RETR readme.txt");
                reply(in, "150");
                assertEquals("hello ftp\n", readAll(data));
            }
            reply(in, "226");
            try (ServerSocket active = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
            {
                active.setSoTimeout(30000);
                int p = active.getLocalPort();
                // Splits the port into its high and low bytes; for 50000, that is 50000 >> 8 = 195
                // and 50000 & 255 = 80.
                send(out, "PORT 127,0,0,1," + (p >> 8) + "," + (p & 255));
                reply(in, "200");
                send(out, "LIST");
                reply(in, "150");
                try (Socket data = active.accept())
                {
                    assertTrue(readAll(data).contains(" readme.txt\r\n"));
                }
                reply(in, "226");
            }
        }
    }

    @Test
    public void ftpDataClientIsClosedWhenTheGatewayRefusesItsTunnel() throws Exception
    {
        String session = SServer.sessionId;
        SServer.sessionId = "expired";
        // With an invalid session and port -1, the client must see end of stream (read returns -1)
        // instead of hanging; the finally block puts the session id back.
        try (Socket c = ruleClient(0, "127.0.0.2", -1))
        {
            assertEquals(-1, c.getInputStream().read());
        }
        finally
        {
            SServer.sessionId = session;
        }
    }

    @Test
    public void rpcMapperReplyOpensATunnelToTheServicePort() throws Exception
    {
        NetletRpcService rpc = new NetletRpcService("127.0.0.2");
        try (Socket c = ruleClient(2, rpc.getHost(), rpc.getMapperPort()))
        {
            // A 24-byte request with only bytes 0 and 8 set.
            byte[] request = new byte[24];
            request[0] = 5;
            request[8] = 24;
            c.getOutputStream().write(request);
            byte[] response = new byte[NetletRpcService.RESPONSE_LENGTH];
            new DataInputStream(c.getInputStream()).readFully(response);
            // Bytes 136 and 137 of the response hold a big-endian port: for example, 0x13 and 0x88
            // give 0x1388 = 5000.
            int port = (response[136] & 255) << 8 | (response[137] & 255);
            assertEquals(rpc.getServicePort(), port);
            try (Socket call = new Socket("127.0.0.1", port))
            {
                call.setSoTimeout(30000);
                call.getOutputStream().write("call\n".getBytes(StandardCharsets.ISO_8859_1));
                // The echoed line must come back through the tunnel that the mapper reply opened
                // on this local port.
                assertEquals("call", new BufferedReader(new InputStreamReader(call.getInputStream())).readLine());
            }
        }
        finally
        {
            rpc.stop();
        }
    }
}
