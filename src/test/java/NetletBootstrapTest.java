import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The port forwarder's first start: NetletApplet's page on the gateway, in the stand-in browser. */
public class NetletBootstrapTest
{
    private GatewayServer server;

    @Before
    public void startGateway() throws Exception
    {
        server = new GatewayServer(0, new File("stubs/www"));
        server.start();
    }

    @After
    public void stopGateway()
    {
        server.stop();
    }

    @Test
    public void netletAppletAsksForTheJsseNetletFrame()
    {
        AppletViewer viewer = AppletViewer.open(server.getBaseUrl() + "/netlet.html");
        viewer.close();
        assertTrue(AppletViewer.getShownDocuments().contains(
            server.getBaseUrl() + "/netlet/config?func=makeNetletFrame&JSSE=true"));
    }

    @Test
    public void tunnelAndHttpShareThePort() throws Exception
    {
        server.setTunnelHandler((s, in, out) -> {
            out.write(("tunnel:" + (char) in.read()).getBytes(StandardCharsets.ISO_8859_1));
            s.close();
        });
        assertEquals("tunnel:x", talk("RP1.0x"));
        assertTrue(talk("GET /netlet.html HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 200 OK"));
    }

    private String talk(String request) throws Exception
    {
        try (Socket s = new Socket("127.0.0.1", server.getPort()))
        {
            OutputStream out = s.getOutputStream();
            out.write(request.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = s.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
