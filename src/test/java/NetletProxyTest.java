import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ms.lang.RegKey;

/** The port forwarder through an HTTP proxy: proxy login, proxy detection, the proxy settings dialog. */
public class NetletProxyTest
{
    private GatewayServer server;
    private NetletGateway netlet;
    private NetletHttpProxy proxy;   // asks for the login user / secret
    private Thread opener;

    @Before
    public void start() throws Exception
    {
        server = new GatewayServer(0, new File("stubs/www"));
        netlet = new NetletGateway(server);
        server.addHandler(NetletGateway.PATH, netlet);
        server.setTunnelHandler(netlet);
        server.start();
        proxy = new NetletHttpProxy(0, "user", "secret");
        java.lang.reflect.Field f = SocketFactory.class.getDeclaredField("instance"); // a new browser VM
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void stop()
    {
        for (AppletViewer v : new ArrayList<AppletViewer>(AppletViewer.getViewers()))
            v.close();
        for (Window w : Window.getWindows())
            w.dispose();
        // These properties are set by the PAC tests and would otherwise carry into the next test.
        System.clearProperty("javaplugin.proxy.config.type");
        System.clearProperty("javaplugin.proxy.auto.url");
        proxy.stop();
        netlet.stop();
        server.stop();
    }

    /** Opens the SServer page on another thread: its start waits for the dialogs that it shows. */
    private void openInBackground()
    {
        // A daemon thread cannot keep the VM alive if a dialog is left waiting.
        opener = new Thread(() -> AppletViewer.open(server.getBaseUrl() + NetletGateway.PATH + "?func=makeNetletFrame"));
        opener.setDaemon(true);
        opener.start();
    }

    private void opened() throws Exception
    {
        // Waits up to 60 seconds. A thread still alive means start is stuck on a dialog.
        opener.join(60000);
        assertFalse("SServer still starting", opener.isAlive());
    }

    /** The showing dialog with this title, once the opening thread waits for it. */
    private Dialog waitingOn(String title) throws Exception
    {
        // Up to 1200 polls of 50 ms, about a minute, because the proxy login can take a test
        // connection first.
        for (int i = 0; i < 1200; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()) && waitsIn(opener, w))
                    return (Dialog) w;
        throw new AssertionError("no dialog " + title);
    }

    /** True when the thread waits in a method of the window's class: only then its notify reaches the thread
        (while the dialog shows, the thread can wait for the toolkit's lock too). */
    static boolean waitsIn(Thread t, Window w)
    {
        // Skips the top frames whose class is java.lang.Object, which the wait itself runs in, and
        // requires the next frame to belong to the window's class. For example, two Object frames
        // followed by the dialog's class give i=2 and match. A state other than WAITING, such as
        // BLOCKED on the toolkit lock or a timed wait, does not count.
        StackTraceElement[] stack = t.getStackTrace();
        int i = 0;
        while (i < stack.length && stack[i].getClassName().equals("java.lang.Object"))
            i++;
        return i > 0 && i < stack.length && stack[i].getClassName().equals(w.getClass().getName())
            && t.getState() == Thread.State.WAITING;
    }

    private void login(String user, String password) throws Exception
    {
        // The first text field takes the user and the second the password; OK is then fired with
        // an ActionEvent.
        Dialog d = waitingOn("Proxy Login");
        List<TextField> fields = find(d, TextField.class, new ArrayList<TextField>());
        fields.get(0).setText(user);
        fields.get(1).setText(password);
        for (Button b : find(d, Button.class, new ArrayList<Button>()))
            if (b.getLabel().equals("OK"))
                b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
    }

    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                find((Container) child, type, found);
        }
        return found;
    }

    /** Sends text to the echo rule's local port: what comes back. */
    private String echo(String text) throws Exception
    {
        // Takes the echo rule's local port from the gateway's report, sends one line and reads one
        // line back. The 20-second timeout bounds a stalled tunnel.
        Matcher m = Pattern.compile("echo->0:(\\d+)").matcher(netlet.getClientPorts());
        assertTrue(netlet.getClientPorts(), m.find());
        try (Socket s = new Socket("127.0.0.1", Integer.parseInt(m.group(1))))
        {
            s.setSoTimeout(20000);
            s.getOutputStream().write((text + "\n").getBytes(StandardCharsets.ISO_8859_1));
            return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
        }
    }

    private static int deadPort() throws Exception
    {
        // Binds an ephemeral loopback port and closes it at once, so a later connection to it is
        // very likely refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            return s.getLocalPort();
        }
    }

    private void servePac(String path, String proxies)
    {
        server.addHandler(path, (req, resp) -> {
            resp.setContentType("application/x-ns-proxy-autoconfig");
            resp.write("function FindProxyForURL(url, host) { return host == '127.0.0.1' ? '" + proxies + "' : 'DIRECT'; }\n");
        });
    }

    @Test
    public void connectsThroughTheProxyAfterItsLogin() throws Exception
    {
        // Manual page settings name the proxy that asks for a login.
        netlet.setProxySettings("MANUAL", "127.0.0.1", "" + proxy.getPort(), "");
        openInBackground();
        login("user", "secret");
        opened();
        assertEquals("through", echo("through"));
        assertEquals(2, proxy.tunnels); // the test connection and the echo connection
    }

    @Test
    public void pacFileOfThePluginSettingsNamesTheProxy() throws Exception
    {
        servePac("/user.pac", "PROXY 127.0.0.1:" + proxy.getPort());
        // The two plugin properties select automatic configuration from the served PAC file;
        // SServer must take the proxy port from it.
        System.setProperty("javaplugin.proxy.config.type", "auto");
        System.setProperty("javaplugin.proxy.auto.url", server.getBaseUrl() + "/user.pac");
        openInBackground();
        login("user", "secret");
        opened();
        assertEquals(proxy.getPort(), SServer.proxyManager.getProxyPort());
        assertEquals("pac", echo("pac"));
        assertEquals(2, proxy.tunnels);
    }

    @Test
    public void registrySettingsGetLocalhostOverriddenAndTheirPacProxiesAreTriedInTurn() throws Exception
    {
        // The PAC lists a dead proxy before the working one, so the first must be passed over. The
        // ProxyServer entries below name dead ports too, so an echo through the proxy shows that
        // the PAC's second entry was used.
        servePac("/ie.pac", "PROXY 127.0.0.1:" + deadPort() + "; PROXY 127.0.0.1:" + proxy.getPort());
        RegKey key = new RegKey(3, "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", 3);
        key.setValue("ProxyEnable", 1);
        key.setValue("ProxyServer", "http=127.0.0.1:" + deadPort() + ";https=127.0.0.1:" + deadPort());
        key.setValue("ProxyOverride", "*.intranet.example");
        key.setValue("AutoConfigURL", server.getBaseUrl() + "/ie.pac");
        String version = System.getProperty("java.version");
        String vendor = System.getProperty("java.vendor");
        System.setProperty("java.version", "1.1.8"); // the Microsoft VM of Internet Explorer
        System.setProperty("java.vendor", "Microsoft Corp.");
        try
        {
            openInBackground();
            login("user", "secret");
            opened();
        }
        finally
        {
            // Restored in finally so the faked version and vendor cannot leak into later tests,
            // even when opening fails.
            System.setProperty("java.version", version);
            System.setProperty("java.vendor", vendor);
        }
        // SServer must append localhost to the override list and show a ProxyWarningDialog. The
        // wildcard override must then match db.intranet.example.
        assertEquals("*.intranet.example;localhost", key.getStringValue("ProxyOverride"));
        boolean warned = false;
        for (Window w : Window.getWindows())
            warned |= w instanceof ProxyWarningDialog && w.isShowing();
        assertTrue(warned);
        assertEquals(proxy.getPort(), SServer.ieProxySettings.getProxyPort());
        assertTrue(SServer.ieProxySettings.isOverridden("db.intranet.example"));
        assertEquals("ie", echo("ie"));
        assertEquals(2, proxy.tunnels);
    }

    @Test
    public void registryProxyForHttpAloneIsReachedByItsHostName() throws Exception
    {
        // This proxy asks for no login, so the page opens on the test thread without a dialog.
        // Only the http= entry names a proxy, and the AutoConfigURL is empty.
        NetletHttpProxy open = new NetletHttpProxy(0, null, null);
        RegKey key = new RegKey(3, "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", 3);
        key.setValue("ProxyEnable", 1);
        key.setValue("ProxyServer", "http=127.0.0.1:" + open.getPort());
        key.setValue("ProxyOverride", "<local>");
        key.setValue("AutoConfigURL", "");
        String version = System.getProperty("java.version");
        String vendor = System.getProperty("java.vendor");
        System.setProperty("java.version", "1.1.8");
        System.setProperty("java.vendor", "Microsoft Corp.");
        try
        {
            AppletViewer.open(server.getBaseUrl() + NetletGateway.PATH + "?func=makeNetletFrame");
        }
        finally
        {
            System.setProperty("java.version", version);
            System.setProperty("java.vendor", vendor);
        }
        try
        {
            assertEquals("http", echo("http"));
            assertEquals(1, open.tunnels);
        }
        finally
        {
            open.stop();
        }
    }

    @Test
    public void failedTestConnectionAsksForSettingsThatTheNextPageGets() throws Exception
    {
        // A dead manual port fails the test connection, so SServer shows the Proxy Settings dialog
        // and waits.
        netlet.setProxySettings("MANUAL", "127.0.0.1", "" + deadPort(), "");
        openInBackground();
        final ProxySettingsDialog d = (ProxySettingsDialog) waitingOn("Proxy Settings");
        // Swing components are driven on the event dispatch thread through invokeAndWait.
        SwingUtilities.invokeAndWait(() -> d.helpButton.doClick());
        boolean help = false;
        for (Window w : Window.getWindows())
            help |= w instanceof HelpFrame && w.isShowing();
        assertTrue(help);
        // Manual settings entered and confirmed with OK lead to the proxy login. The gateway's
        // next makeNetletFrame page must then carry them as proxytype, proxyport and proxyoverride
        // values.
        SwingUtilities.invokeAndWait(() -> {
            d.manualRadio.setSelected(true);
            d.serverField.setText("127.0.0.1");
            d.portField.setText("" + proxy.getPort());
            d.noProxyField.setText("*.intranet.example");
            d.okButton.doClick();
        });
        login("user", "secret");
        opened();
        assertEquals("stored", echo("stored"));
        String page = new String(new URL(server.getBaseUrl() + NetletGateway.PATH + "?func=makeNetletFrame").openStream()
            .readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("\"proxytype\" value=\"MANUAL\"") && page.contains("\"proxyport\" value=\"" + proxy.getPort() + "\"")
            && page.contains("\"proxyoverride\" value=\"*.intranet.example\""));
    }

    @Test
    public void pacProxyWithoutAPortFallsBackToThePageSettings() throws Exception
    {
        // A PAC entry without a port is not usable, so SServer falls back to the page settings.
        // None were given in this test, so the tunnel goes direct.
        servePac("/noport.pac", "PROXY 127.0.0.1");
        System.setProperty("javaplugin.proxy.config.type", "auto");
        System.setProperty("javaplugin.proxy.auto.url", server.getBaseUrl() + "/noport.pac");
        AppletViewer.open(server.getBaseUrl() + NetletGateway.PATH + "?func=makeNetletFrame");
        assertEquals("direct", echo("direct"));
    }

    @Test
    public void gatewayOnTheNoProxyListIsReachedDirectly() throws Exception
    {
        NetletHttpProxy open = new NetletHttpProxy(0, null, null);
        try
        {
            netlet.setProxySettings("MANUAL", "127.0.0.1", "" + open.getPort(), "*.example.com,127.0.0.1");
            AppletViewer.open(server.getBaseUrl() + NetletGateway.PATH + "?func=makeNetletFrame");
            assertFalse(SServer.proxyManager.isProxyEnabled());
            assertEquals("direct", echo("direct"));
            assertEquals(1, open.tunnels); // the test connection only
            assertTrue(SServer.proxyManager.isNoProxyHost("www.Example.com"));
            assertFalse(SServer.proxyManager.isNoProxyHost("example.com"));
            assertFalse(SServer.proxyManager.isNoProxyHost("www.example.com.evil"));
            assertFalse(SServer.proxyManager.isNoProxyHost("127.0.0.10"));
        }
        finally
        {
            open.stop();
        }
    }

    /** A proxy that answers one CONNECT with this status: its port. */
    private static int replying(final String status) throws Exception
    {
        // Backlog 1 on loopback. The thread reads request headers up to the blank line, answers
        // with the status line, then closes both sockets through try-with-resources. Its errors
        // are ignored.
        final ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (ServerSocket server = s; Socket c = server.accept())
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
                for (String line; (line = in.readLine()) != null && !line.isEmpty();)
                    ;
                c.getOutputStream().write(("HTTP/1.0 " + status + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            catch (Exception e)
            {
            }
        });
        t.setDaemon(true);
        t.start();
        return s.getLocalPort();
    }

    @Test
    public void proxyRepliesConnectedLoginRequiredLoginRefusedAndRefused() throws Exception
    {
        // Creates the SocketFactory instance that start cleared, before any ProxyConnector is
        // built.
        SocketFactory.getInstance("http", false, false);
        ConnectionListener logins = new ConnectionListener();
        // A 200 reply yields a socket, and a 407 throws ProxyConfigException. With a login stored
        // in the listener and the extra true argument, a 401 throws ProxyFormatException. A 502
        // yields a null socket.
        assertNotNull(new ProxyConnector(replying("200 Connection established"), "127.0.0.1", 1, "127.0.0.1", logins, null).getSocket());
        try
        {
            new ProxyConnector(replying("407 Proxy Authentication Required"), "127.0.0.1", 1, "127.0.0.1", logins, null);
            fail("407 taken");
        }
        catch (ProxyConfigException expected)
        {
        }
        logins.setProxyHost("user");  // the login given before
        logins.setServerUrl("wrong");
        try
        {
            new ProxyConnector(replying("401 Unauthorized"), "127.0.0.1", 1, "127.0.0.1", logins, true, null);
            fail("401 taken");
        }
        catch (ProxyFormatException expected)
        {
        }
        assertNull(new ProxyConnector(replying("502 Bad Gateway"), "127.0.0.1", 1, "127.0.0.1", logins, null).getSocket());
    }
}
