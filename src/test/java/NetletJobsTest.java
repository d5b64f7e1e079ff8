/*
 * Runs the port forwarder's SServer applet in AppletViewer against NetletGateway, which serves the
 * Netlet pages and also handles the tunnel, and checks forwarding through the local ports it
 * binds. Each test starts a fresh gateway and clears the SocketFactory singleton, so the applet
 * builds its socket wrapper again. stopAll closes every viewer and window before stopping the
 * gateway. Helpers read each rule's local port from the gateway's report, echo text over sockets,
 * and press dialog buttons once a rule's listener thread waits on the dialog. The tests cover
 * bootstrap, concurrent forwarding, port warning, re-authentication, port information, TLS through
 * two socket wrappers, and unloading.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The port forwarder's jobs: SServer in the stand-in browser, forwarding through the gateway stand-in. */
public class NetletJobsTest
{
    private GatewayServer server;
    private NetletGateway netlet;

    @Before
    public void startGateway() throws Exception
    {
        server = new GatewayServer(0, new File("stubs/www"));
        netlet = new NetletGateway(server);
        server.addHandler(NetletGateway.PATH, netlet);
        server.setTunnelHandler(netlet);
        server.start();
        socketFactory(null);
    }

    /** The socket factory is made once a VM: null starts it again, as in a new browser VM. */
    private static Object socketFactory(Object set) throws Exception
    {
        // Reads the private static instance by reflection, replaces it with set, and returns the
        // old instance's wrapper field. If there was no instance it returns null. After a page
        // forwarding through KSSL, for example, it returns a KSSLSocketWrapper.
        java.lang.reflect.Field f = SocketFactory.class.getDeclaredField("instance");
        f.setAccessible(true);
        Object factory = f.get(null);
        f.set(null, set);
        java.lang.reflect.Field w = SocketFactory.class.getDeclaredField("wrapper");
        w.setAccessible(true);
        return factory == null ? null : w.get(factory);
    }

    @After
    public void stopAll()
    {
        // A copy is iterated, so closing a viewer cannot disturb the loop over getViewers' list.
        for (AppletViewer v : new ArrayList<AppletViewer>(AppletViewer.getViewers()))
            v.close();
        for (Window w : Window.getWindows())
            w.dispose();
        netlet.stop();
        server.stop();
    }

    private AppletViewer openNetletFrame()
    {
        return AppletViewer.open(server.getBaseUrl() + NetletGateway.PATH + "?func=makeNetletFrame");
    }

    private int port(String rule)
    {
        // The report holds entries such as echo->0:40123 joined by |, and group 1 is the local
        // port. On failure the assertion message shows the whole report.
        Matcher m = Pattern.compile(rule + "->0:(\\d+)").matcher(netlet.getClientPorts());
        assertTrue(netlet.getClientPorts(), m.find());
        return Integer.parseInt(m.group(1));
    }

    private static String echo(Socket s, String text) throws Exception
    {
        // Writes one byte per char, then reads until text.length bytes arrive or a read returns no
        // data. A connection that closes early therefore gives a shorter string rather than an
        // exception.
        s.getOutputStream().write(text.getBytes(StandardCharsets.ISO_8859_1));
        byte[] b = new byte[text.length()];
        int n = 0;
        for (int r; n < b.length && (r = s.getInputStream().read(b, n, b.length - n)) > 0; n += r)
            ;
        return new String(b, 0, n, StandardCharsets.ISO_8859_1);
    }

    private static Socket connect(int port) throws Exception
    {
        Socket s = new Socket("127.0.0.1", port);
        // The 10-second timeout makes a stalled tunnel fail the read instead of hanging the test.
        s.setSoTimeout(10000);
        return s;
    }

    /** Waits until the rule's listener thread waits on the dialog with this title: the dialog. */
    private static Dialog dialog(String title) throws Exception
    {
        // Polls up to 200 times at 50 ms, about 10 seconds. It looks for a showing dialog with the
        // title that an atprox_ thread is WAITING in, so a button press then reaches that thread.
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
                    for (Thread t : Thread.getAllStackTraces().keySet())
                        if (t.getName().startsWith("atprox_") && NetletProxyTest.waitsIn(t, w))
                            return (Dialog) w;
        throw new AssertionError("no dialog " + title);
    }

    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found)
    {
        for (Component child : c.getComponents())
        {
            // Collects matching components depth first, including those nested in child
            // containers.
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                find((Container) child, type, found);
        }
        return found;
    }

    private static void press(Dialog d, String label)
    {
        for (Button b : find(d, Button.class, new ArrayList<Button>()))
            if (b.getLabel().equals(label))
            {
                // Sends ACTION_PERFORMED straight to the first button with that label, as a click
                // would, firing its listeners.
                b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
                return;
            }
        fail("no button " + label);
    }

    @Test
    public void bootstrapOpensSServerWhichBindsEachRuleAndReportsIt() throws Exception
    {
        // The bootstrap page must show the makeNetletFrame page with JSSE=true, start SServer and
        // bind both rules.
        AppletViewer.open(server.getBaseUrl() + "/netlet.html");
        assertTrue(AppletViewer.getShownDocuments().contains(
            server.getBaseUrl() + NetletGateway.PATH + "?func=makeNetletFrame&JSSE=true"));
        assertTrue(SServer.getInstance() != null);
        // The report must hold exactly two entries, echo and web, in either order.
        assertTrue(netlet.getClientPorts(), netlet.getClientPorts().matches("(echo|web)->0:\\d+\\|(echo|web)->0:\\d+"));
        connect(port("echo")).close();
        connect(port("web")).close();
        // The gateway's makeInfoFrame page with stat=nc1 must have been shown by the time both
        // rule ports have been connected.
        assertTrue(AppletViewer.getShownDocuments().contains(
            server.getBaseUrl() + NetletGateway.PATH + "?func=makeInfoFrame&stat=nc1"));
    }

    @Test
    public void forwardsToTheEchoServiceAndAWebPageOnConnectionsAtOnce() throws Exception
    {
        openNetletFrame();
        // Three sockets open at once, with interleaved echoes, check that each connection keeps
        // its own data.
        try (Socket a = connect(port("echo")); Socket b = connect(port("echo")); Socket web = connect(port("web")))
        {
            assertEquals("one", echo(a, "one"));
            assertEquals("two", echo(b, "two"));
            assertEquals("three", echo(a, "three"));
            web.getOutputStream().write("GET /netlet.html HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            // readAllBytes reads to end of stream, so the web rule's connection must close after
            // sending the page.
            String page = new String(web.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(page, page.startsWith("HTTP/1.0 200 OK") && page.contains("NetletApplet"));
        }
    }

    @Test
    public void portWarningOkConnectsAndCancelClosesTheClient() throws Exception
    {
        // With portWarning set, each new connection waits on a dialog. OK lets it forward; Cancel
        // closes the client socket, so its read returns -1.
        netlet.portWarning = true;
        openNetletFrame();
        try (Socket a = connect(port("echo")))
        {
            press(dialog("Netlet Port Warning"), "OK");
            assertEquals("allowed", echo(a, "allowed"));
        }
        try (Socket b = connect(port("echo")))
        {
            press(dialog("Netlet Port Warning"), "Cancel");
            assertEquals(-1, b.getInputStream().read());
        }
    }

    @Test
    public void reauthenticationWithTheRightPasswordConnectsAndAWrongOneIsRefused() throws Exception
    {
        netlet.reauth = true;
        openNetletFrame();
        try (Socket a = connect(port("echo")); Socket b = connect(port("echo")))
        {
            Dialog d = dialog("Netlet Re-authentication");
            find(d, TextField.class, new ArrayList<TextField>()).get(0).setText("netlet");
            press(d, "OK");
            assertEquals("in", echo(a, "in"));
            d = dialog("Netlet Re-authentication");
            find(d, TextField.class, new ArrayList<TextField>()).get(0).setText("guess");
            press(d, "OK");
            assertEquals(-1, b.getInputStream().read());
            assertTrue(SServer.infoDialog.isShowing());
            assertTrue(find(SServer.infoDialog, java.awt.Label.class, new ArrayList<java.awt.Label>()).get(0)
                .getText().startsWith("Re-authentication failed"));
        }
    }

    @Test
    public void portInfoListsEachRuleWithItsPorts() throws Exception
    {
        SServer applet = (SServer) openNetletFrame().getApplet();
        // showClientPorts opens a PortInfoDialog. The texts of all its fields must include the
        // Rule header, both rule names and both local ports.
        applet.showClientPorts();
        List<String> cells = new ArrayList<String>();
        for (Window w : Window.getWindows())
            if (w instanceof PortInfoDialog && w.isShowing())
                for (TextField t : find((Container) w, TextField.class, new ArrayList<TextField>()))
                    cells.add(t.getText());
        assertTrue(cells.toString(), cells.containsAll(List.of("Rule", "echo", "web", "" + port("echo"), "" + port("web"))));
    }

    @Test
    public void tunnelRunsInsideTlsOnTheKsslAndTheJssePath() throws Exception
    {
        // A temporary PKCS12 key store serves as the gateway's TLS key and also as the client
        // trust store, so the client accepts the gateway's certificate.
        File keys = File.createTempFile("netlet-gateway", ".p12");
        keys.deleteOnExit();
        server.useTls(GatewayTls.makeKey(keys));
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", GatewayTls.PASSWORD);
        AppletViewer viewer = openNetletFrame();
        try (Socket a = connect(port("echo")))
        {
            assertEquals("kssl", echo(a, "kssl"));
        }
        viewer.close();
        // The makeNetletFrame page forwarded through a KSSLSocketWrapper. Resetting the factory
        // here lets the bootstrap page, which adds JSSE=true, build a JSSEWrapper instead.
        assertTrue(socketFactory(null) instanceof KSSLSocketWrapper);
        AppletViewer.open(server.getBaseUrl() + "/netlet.html");
        try (Socket a = connect(port("echo")))
        {
            assertEquals("jsse", echo(a, "jsse"));
        }
        assertTrue(socketFactory(null) instanceof JSSEWrapper);
    }

    @Test
    public void closingASecondPageKeepsTheFirstForwardingAndClosingTheFirstUnloads() throws Exception
    {
        AppletViewer first = openNetletFrame();
        int echoPort = port("echo");
        // Closing a second page must leave the first applet as the SServer instance, with its echo
        // port still forwarding. Closing the first clears the gateway's port report.
        openNetletFrame().close();
        assertTrue(SServer.getInstance() == first.getApplet());
        try (Socket a = connect(echoPort))
        {
            assertEquals("still", echo(a, "still"));
        }
        first.close();
        assertEquals(null, netlet.getClientPorts());
    }

    @Test
    public void closingThePageStopsTheListeners() throws Exception
    {
        AppletViewer viewer = openNetletFrame();
        int echoPort = port("echo");
        // A connection before closing shows the listener is up; after closing, connecting must be
        // refused.
        connect(echoPort).close();
        viewer.close();
        try
        {
            connect(echoPort).close();
            fail("still listening");
        }
        catch (ConnectException expected)
        {
        }
    }
}
