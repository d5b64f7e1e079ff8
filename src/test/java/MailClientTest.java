/*
 * Starts a GatewayServer that serves the page and a MailServlet seeded from an mbox file. It then
 * opens the mail applet in an AppletViewer and checks that the applet logs in, lists the inbox and
 * switches folders. The server is started before each test and stopped after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The mail client's first jobs in the stand-in browser against the stand-in mail servlet. */
public class MailClientTest
{
    private GatewayServer server;

    @Before
    public void startGateway() throws Exception
    {
        server = new GatewayServer(0, new File("stubs/www"));
        server.addHandler("/netmail/servlet", new MailServlet(new File("stubs/mail/seed.mbox")));
        server.start();
        // one mail client a browser: a client that another test left running would refuse to start
        java.lang.reflect.Field running = NetMail.class.getDeclaredField("initialized");
        // setAccessible lets the test write the static flag whatever its declared access; the null
        // target is used because the field is static.
        running.setAccessible(true);
        running.setBoolean(null, false);
    }

    @After
    public void stopGateway()
    {
        server.stop();
    }

    @Test
    public void logsInListsTheInboxAndOpensAnotherFolder() throws Exception
    {
        AppletViewer viewer = AppletViewer.open(server.getBaseUrl() + "/netmail.html");
        try
        {
            NetMail mail = (NetMail) viewer.getApplet();
            FolderView view = mail.mainView.folderView;
            // The applet is ready when it is online, the three seeded INBOX messages are listed
            // and no request is still pending.
            waitFor(() -> mail.state == NetMail.ST_ONLINE && view.getNumRows() == 3 && mail.activeRequests.isEmpty());
            assertEquals("INBOX", view.getFolderName());
            assertTrue(column(view, 4).contains("Carol Jones"));
            assertTrue(column(view, 7).contains("Quarterly report draft"));

            mail.mainView.openFolder("Work");
            waitFor(() -> view.getNumRows() == 2);
            assertEquals("Work", view.getFolderName());
            assertTrue(column(view, 7).contains("Budget approved"));
        }
        finally
        {
            // Closing in finally keeps a failed test from leaving the applet running.
            viewer.close();
        }
    }

    private static List<String> column(FolderView view, int col)
    {
        List<String> texts = new ArrayList<String>();
        for (int row = 1; row <= view.getNumRows(); row++)
            texts.add(view.getCellText(col, row));
        return texts;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException
    {
        // Polls up to 100 times at 100 ms, about ten seconds, then asserts, so a timeout fails the
        // test instead of hanging it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }
}
