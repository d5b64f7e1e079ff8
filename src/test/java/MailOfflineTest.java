/*
 * Exercises the mail client offline: saving the session to a password-encrypted cache file,
 * loading it back, sending an offline flag change on reconnect, serving an attachment over a local
 * HTTP endpoint, refusing a folder delete, and ending a request handler whose input fails. Each
 * test gets a fresh gateway whose page is a copy of the offline page, with the cache path
 * rewritten into the test's temporary folder, so no file outlives the test. goOffline waits until
 * a viewer's client is online with the seed INBOX and idle, then disconnects it; typePassword
 * fills and submits the password prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.portal.netmail.protocol.Folder;
import com.sun.portal.netmail.protocol.Message;
import com.sun.portal.netmail.protocol.NewMessage;
import com.sun.portal.netmail.protocol.OtherMessagePart;
import com.sun.portal.netmail.protocol.Request;
import com.sun.portal.netmail.protocol.Session;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The mail client offline: the encrypted session file, changes sent on reconnect, local viewing. */
public class MailOfflineTest
{
    /**
     * TemporaryFolder creates a fresh directory before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GatewayServer server;
    private MailServlet servlet;
    private File cache;

    @Before
    public void startGateway() throws Exception
    {
        File www = tmp.newFolder("www");
        cache = new File(tmp.getRoot(), "alice.cache");
        // The page is read as UTF-8, the cache path it contains is replaced with the temporary
        // file's path, and the result is written as netmail.html, the page every test opens.
        String page = new String(Files.readAllBytes(new File("stubs/www/netmail-offline.html").toPath()),
                                 StandardCharsets.UTF_8);
        Files.write(new File(www, "netmail.html").toPath(),
                    page.replace("/tmp/netmail-alice.cache", cache.getPath()).getBytes(StandardCharsets.UTF_8));
        server = new GatewayServer(0, www);
        server.addHandler("/netmail/servlet", servlet = new MailServlet(new File("stubs/mail/seed.mbox")));
        server.start();
        // one mail client a browser: a client that another test left running would refuse to start
        Field running = NetMail.class.getDeclaredField("initialized");
        running.setAccessible(true);
        // setBoolean needs a primitive boolean field, and the null target addresses the static
        // field.
        running.setBoolean(null, false);
    }

    @After
    public void stopGateway()
    {
        // Each test closes its own viewers in a finally block, so teardown only stops the server.
        server.stop();
    }

    private NetMail goOffline(AppletViewer viewer) throws Exception
    {
        NetMail mail = (NetMail) viewer.getApplet();
        // The request queue must also be empty before the client is disconnected.
        waitFor(() -> mail.state == NetMail.ST_ONLINE && mail.mainView.folderView.getNumRows() == 3
                && mail.activeRequests.isEmpty());
        mail.disconnectWithPrompt();
        waitFor(() -> mail.state == NetMail.ST_OFFLINE);
        return mail;
    }

    private static void typePassword(NetMail mail, String password)
    {
        PasswordDialog prompt = mail.mainView.promptDialog;
        // The prompt has a confirmation field, so the same text goes into both fields before enter
        // submits it.
        prompt.passwordField.setText(password);
        prompt.confirmField.setText(password);
        prompt.enter();
    }

    @Test
    public void sessionSavedEncryptedThenLoadedBackAfterAWrongPassword() throws Exception
    {
        AppletViewer viewer = AppletViewer.open(server.getBaseUrl() + "/netmail.html");
        try
        {
            NetMail mail = goOffline(viewer);
            mail.requestCachePassword();
            typePassword(mail, "s3cret");
            // The cache file starts with two writeUTF strings, the user name and the host,
            // followed by the Session serialized through a KeyedInputStream keyed with the
            // password.
            DataInputStream in = new DataInputStream(new FileInputStream(cache));
            assertEquals("alice", in.readUTF());
            assertEquals("localhost", in.readUTF());
            Session saved = (Session) new ObjectInputStream(new KeyedInputStream(in, "s3cret")).readObject();
            in.close();
            // The restored session holds the INBOX's three messages, so folders are saved together
            // with their messages.
            assertEquals(3, saved.primaryAccount.getFolder("INBOX").size());

            // exit offline: saved again with the same password, then the exit page
            mail.session.prefs.autosave = true;
            // With autosave on, exitApplet(false) is expected to end in ST_END, and the last
            // document the viewer shows must be a URL ending in a slash.
            mail.exitApplet(false);
            assertEquals(NetMail.ST_END, mail.state);
            List<String> shown = AppletViewer.getShownDocuments();
            assertTrue(shown.get(shown.size() - 1).endsWith("/"));
        }
        finally
        {
            viewer.close();
        }
        viewer = AppletViewer.open(server.getBaseUrl() + "/netmail.html");
        try
        {
            NetMail mail = (NetMail) viewer.getApplet();
            // A second viewer finds the cache file and waits in ST_LOADCACHE; a wrong password
            // leaves it there, and the right one brings it to ST_OFFLINE with three INBOX rows.
            assertEquals(NetMail.ST_LOADCACHE, mail.state);
            typePassword(mail, "wrong");
            assertEquals(NetMail.ST_LOADCACHE, mail.state);
            typePassword(mail, "s3cret");
            assertEquals(NetMail.ST_OFFLINE, mail.state);
            assertEquals(3, mail.mainView.folderView.getNumRows());

            // restart: the file is discarded and the portal session logs in again
            mail.restartSession();
            // restartSession must remove the cache file and then bring the client online again.
            assertTrue(!cache.exists());
            waitFor(() -> mail.state == NetMail.ST_ONLINE && mail.mainView.folderView.getNumRows() == 3);
        }
        finally
        {
            viewer.close();
        }
    }

    @Test
    public void offlineChangeSentOnReconnectAndAttachmentServedLocally() throws Exception
    {
        AppletViewer viewer = AppletViewer.open(server.getBaseUrl() + "/netmail.html");
        try
        {
            NetMail mail = goOffline(viewer);
            Folder inbox = mail.session.primaryAccount.getFolder("INBOX");
            Message unseen = null;
            for (Enumeration e = inbox.getMessages(); e.hasMoreElements();)
            {
                Message m = (Message) e.nextElement();
                if (m.subj.equals("Your weekly digest"))
                    unseen = m;
            }
            // The digest starts unseen. setFlag is called offline and followed by startRequest,
            // and the flag must reach the server once connectAccount has finished.
            assertEquals(0, unseen.flags & Message.SEEN);
            unseen.setFlag(mail, Message.SEEN, true);
            mail.startRequest();

            mail.connectAccount();
            waitFor(() -> mail.state == NetMail.ST_ONLINE && mail.activeRequests.isEmpty());
            // the store: the headers of the INBOX as the servlet holds them
            Vector headers = (Vector) servlet.perform("alice", Request.FETCH_HEADERS,
                                                      new Serializable[] { "INBOX", 1, 3 })[1];
            boolean seen = false;
            for (Object h : headers)
                seen |= ((Message) h).UID == unseen.UID && (((Message) h).flags & Message.SEEN) != 0;
            assertTrue(seen);

            OtherMessagePart part = new OtherMessagePart();
            part.filename = "notes.txt";
            part.content = "meeting at ten".getBytes(StandardCharsets.UTF_8);
            // The part's content is held in memory; the viewer records the URL it was asked to
            // show, which must point at a server on 127.0.0.1.
            mail.showPart(part, mail.mainView);
            List<String> shown = AppletViewer.getShownDocuments();
            URL local = new URL(shown.get(shown.size() - 1));
            assertEquals("127.0.0.1", local.getHost());
            HttpURLConnection c = (HttpURLConnection) local.openConnection();
            // The local server answers 200 with the part's exact bytes, and 404 for an attachment
            // path it does not hold.
            assertEquals(200, c.getResponseCode());
            InputStream body = c.getInputStream();
            assertEquals("meeting at ten", new String(body.readAllBytes(), StandardCharsets.UTF_8));
            body.close();
            c = (HttpURLConnection) new URL(local, "/attachment/0/none.txt").openConnection();
            assertEquals(404, c.getResponseCode());
        }
        finally
        {
            viewer.close();
        }
    }

    @Test
    public void aRenamedFolderWithAMessageAttachedInTheOutboxIsNotDeletedOffline() throws Exception
    {
        AppletViewer viewer = AppletViewer.open(server.getBaseUrl() + "/netmail.html");
        try
        {
            NetMail mail = (NetMail) viewer.getApplet();
            waitFor(() -> mail.state == NetMail.ST_ONLINE && mail.mainView.folderView.getNumRows() == 3
                    && mail.activeRequests.isEmpty());
            // Work is renamed to Jobs while online and opened, and one of its messages is attached
            // to a message queued in the outbox after disconnecting.
            mail.mainView.renameFolder("Work", "Jobs");
            waitFor(() -> mail.session.primaryAccount.getFolder("Jobs") != null && mail.activeRequests.isEmpty());
            mail.mainView.openFolder("Jobs");
            waitFor(() -> mail.mainView.folderView.getNumRows() == 2);
            NewMessage queued = new NewMessage();
            queued.attachments.addElement(mail.mainView.folderView.folder.getMessages().nextElement());
            mail.disconnectWithPrompt();
            waitFor(() -> mail.state == NetMail.ST_OFFLINE);
            mail.session.outbox.msgs.addElement(queued);
            // Counting the open info dialogs before and after shows that the offline delete of
            // Jobs opens exactly one dialog.
            int dialogs = InfoDialog.openDialogs.size();
            mail.mainView.deleteFolder("Jobs");
            assertEquals(dialogs + 1, InfoDialog.openDialogs.size());
        }
        finally
        {
            viewer.close();
        }
    }

    /**
     * The timeout fails the test if parseRequestHeader keeps reading from a stream that only
     * throws.
     */
    @Test(timeout = 10000)
    public void aRequestCutOffByTheBrowserEndsItsHandler()
    {
        // Every read throws SocketException as a reset connection would; the test passes only if
        // parseRequestHeader returns without an exception escaping.
        InputStream reset = new InputStream()
        {
            public int read() throws IOException
            {
                throw new SocketException("Connection reset");
            }
        };
        new WebRequestHandler(new DataInputStream(reset), new DataOutputStream(new ByteArrayOutputStream()), null)
            .parseRequestHeader();
    }

    /**
     * Same polling as the other tests: 100 checks, 100 ms apart, then a final assertion.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }
}
