/*
 * Tests the protocol classes directly, without the applet. A dynamic proxy implements Controller:
 * it hands out the current ServletRequest from getRequest, ignores methods whose names start with
 * response, and records every other call with its arguments in calls. run builds a new
 * ServletRequest for each batch, runs the given operations, executes the request against the
 * servlet and requires SUCCESS. logIn initializes a Session this way and keeps its INBOX.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.portal.netmail.protocol.Controller;
import com.sun.portal.netmail.protocol.Folder;
import com.sun.portal.netmail.protocol.Message;
import com.sun.portal.netmail.protocol.Session;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules the read and manage jobs rest on: the protocol classes against the stand-in mail servlet. */
public class MailRulesTest
{
    private GatewayServer server;
    /**
     * Replaced by run before each batch; the proxy returns whichever request is current.
     */
    private ServletRequest request;
    private final List<String> calls = new ArrayList<String>();

    /**
     * Folders are recorded by name, messages as # plus their UID, and other arguments by their
     * string form, giving entries such as "folderUpdated INBOX 3 1".
     */
    private final Controller controller = (Controller) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class[] { Controller.class }, (proxy, method, args) -> {
            if (method.getName().equals("getRequest"))
                return request;
            if (method.getName().startsWith("response"))
                return null;
            StringBuilder call = new StringBuilder(method.getName());
            for (int i = 0; args != null && i < args.length; i++)
                call.append(' ').append(args[i] instanceof Folder ? ((Folder) args[i]).getName()
                                        : args[i] instanceof Message ? "#" + ((Message) args[i]).UID : args[i]);
            calls.add(call.toString());
            return null;
        });

    private Folder inbox;

    @Before
    public void logIn() throws Exception
    {
        server = new GatewayServer(0, new File("stubs/www"));
        server.addHandler("/netmail/servlet", new MailServlet(new File("stubs/mail/seed.mbox")));
        server.start();
        Session session = new Session();
        run(() -> session.init(controller));
        inbox = session.primaryAccount.getFolder("INBOX");
    }

    @After
    public void stop()
    {
        server.stop();
    }

    private void run(Runnable ops) throws Exception
    {
        request = new ServletRequest(controller, new URL(server.getBaseUrl() + "/netmail/servlet?nsid=alice"));
        ops.run();
        // The operations run before request.run, and the status is checked once the request has
        // finished.
        request.run();
        assertEquals(ServletRequest.SUCCESS, request.status);
    }

    @Test
    public void flagsToggleOnTheServer() throws Exception
    {
        Message bob = inbox.getMsg(2L);
        run(() -> bob.setFlag(controller, Message.SEEN, true));
        run(() -> bob.setFlag(controller, Message.DELETED, true));
        assertEquals(Message.SEEN | Message.DELETED, bob.flags);
        // statusweight is 1 for a message that is seen and deleted, and 3 once it is undeleted but
        // still seen.
        assertEquals(1, bob.statusweight);
        run(() -> bob.setFlag(controller, Message.DELETED, false));
        assertEquals(3, bob.statusweight);
        Session again = new Session();
        // A second Session loaded from the server shows the flags persisted: SEEN remains and
        // DELETED is gone.
        run(() -> again.init(controller));
        assertEquals(Message.SEEN, again.primaryAccount.getFolder("INBOX").getMsg(2L).flags);
    }

    @Test
    public void expungeDropsTheDeletedAndRenumbersTheRest() throws Exception
    {
        run(() -> inbox.getMsg(2L).setFlag(controller, Message.DELETED, true));
        // calls is cleared so that only the expunge's callbacks are compared: one messageUpdated
        // for UID 2, then folderUpdated for INBOX.
        calls.clear();
        run(() -> inbox.expunge(controller));
        assertEquals(Arrays.asList("messageUpdated #2", "folderUpdated INBOX 3 1"), calls);
        // UID 1 keeps number 1, and UID 3 moves from 3 to 2, so fetching number 2 afterwards
        // yields the digest.
        assertTrue(inbox.getMsg(1L).IMAPnumber() == 1 && inbox.getMsg(3L).IMAPnumber() == 2);
        assertNull(inbox.getMsg(2L));
        assertEquals(2, inbox.exists);
        run(() -> inbox.fetchHeaders(controller, 2, 2));
        assertEquals("Your weekly digest", inbox.getMsg(3L).subj);
    }

    @Test
    public void folderOpsOnAMissingFolderFail() throws Exception
    {
        Folder missing = new Folder(null, "Nope", true);
        inbox.account.addFolder(missing);
        // Nope exists only in the local account, so deleting it must detach the account, leave
        // isDeleted false and report folderUpdated Nope 0 0.
        run(() -> missing.delete(controller));
        assertNull(missing.account);
        assertFalse(missing.isDeleted);
        assertTrue(calls.contains("folderUpdated Nope 0 0"));

        Folder work = new Folder(inbox.account, "Work", false);
        // Work already exists on the server; create must leave account null and report
        // folderUpdated Work 2 0.
        run(() -> work.create(controller));
        assertNull(work.account);
        assertTrue(calls.contains("folderUpdated Work 2 0"));

        // A copy into the folder the server does not have is reported as copyFailed with null, the
        // message's UID and 2.
        run(() -> inbox.getMsg(1L).copyTo(controller, missing));
        assertTrue(calls.contains("copyFailed null #1 2"));
    }
}
