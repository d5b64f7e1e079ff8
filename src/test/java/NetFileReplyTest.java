/*
 * Points the file manager's servlet URL at a handler that echoes part of the request path back as
 * the reply, to check the message a failed request gives the user. The handler turns underscores
 * into spaces and writes an empty object stream header followed by the text line. It leaves out
 * the content type when the path ends in none. addMachineError expects each add to throw and the
 * machine to stay out of the registry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The file manager's reply parser: errors, an expired session and a reply without a content type. */
public class NetFileReplyTest
{
    private GatewayServer server;
    private AppletViewer viewer;
    private MachineRegistry registry;

    @Before
    public void start() throws Exception
    {
        server = new GatewayServer(0, new File("stubs/www"));
        server.addHandler("/reply/", (req, resp) -> {
            // For example, /reply/ERROR:_host_unknown gives the text "ERROR: host unknown".
            String text = req.getPath().substring("/reply/".length()).replace('_', ' ');
            if (!text.equals("none"))
                resp.setContentType("text/plain");
            // A flushed ObjectOutputStream writes only its stream header, so the reply text
            // follows that header.
            new ObjectOutputStream(resp.getOutputStream()).flush();
            resp.getOutputStream().write((text + "\n").getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        viewer = AppletViewer.open(server.getBaseUrl() + "/netfile.html");
        registry = ((NetFileApplet) viewer.getApplet()).getRegistry();
    }

    @After
    public void stop()
    {
        viewer.close();
        server.stop();
    }

    private String addMachineError(String reply)
    {
        // fileServletUrl is static, so setting it redirects the applet's next servlet request.
        AppResources.fileServletUrl = server.getBaseUrl() + "/reply/" + reply;
        try {
            registry.addEntryChecked("m1", "", "", "Unicode(UTF-8)", true);
        } catch (DataEntryException e) {
            assertEquals(null, registry.getEntry("m1"));
            return e.getMessage();
        }
        fail("no error for " + reply);
        return null;
    }

    @Test
    public void errorsReachTheUser()
    {
        assertEquals("m1: host unknown", addMachineError("ERROR:_host_unknown"));
        assertTrue(addMachineError("ERROR:_Session_timed_out").contains("session has expired"));
        // A reply without a content type gives the generic communication error, prefixed by the
        // machine name.
        assertEquals("m1: Error in communication with the server.", addMachineError("none"));
    }

    @Test
    public void anErrorOnListingSharesAlsoComesOnTheNextTry() throws Exception
    {
        registry.addEntryChecked("m1", "", "Windows", "Unicode(UTF-8)", false);
        // The URL is switched only after the machine is added, so only the share listing meets the
        // error.
        AppResources.fileServletUrl = server.getBaseUrl() + "/reply/ERROR:_access_denied";
        // Two tries: the second expand must report the same error too.
        for (int i = 0; i < 2; i++)
            try {
                registry.getEntry("m1").expand(true);
                fail("no error");
            } catch (MachineAddException e) {
                assertTrue(e.getMessage().endsWith(" access denied"));
            }
    }
}
