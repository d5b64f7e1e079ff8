/*
 * Exercises the mail applet's compose features end to end: sending with a refused recipient, reply
 * to all, forward, attachments, the address book, directory search, preferences, help and about.
 * One server, servlet store and applet are shared by all the tests. They are opened once in
 * openClient and closed in closeClient, so mail sent by one test stays in the store for the
 * others. Window work runs on the AWT event thread through onEdt and click. The store is queried
 * directly, under its lock, to see what the server holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.portal.netmail.protocol.FileMessagePart;
import com.sun.portal.netmail.protocol.Message;
import com.sun.portal.netmail.protocol.OtherMessagePart;
import com.sun.portal.netmail.protocol.PersonalAddressBook;
import com.sun.portal.netmail.protocol.Preferences;
import com.sun.portal.netmail.protocol.Request;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The mail client's compose jobs in the stand-in browser, on the stand-in mail servlet's store. */
public class MailComposeTest
{
    private static GatewayServer server;
    private static MailServlet store;
    private static AppletViewer viewer;
    private static NetMail mail;
    private static MessageFolderFrame main;

    @BeforeClass
    public static void openClient() throws Exception
    {
        // Kept in a field so the helpers can ask the store what each user's folders hold.
        store = new MailServlet(new File("stubs/mail/seed.mbox"));
        server = new GatewayServer(0, new File("stubs/www"));
        server.addHandler("/netmail/servlet", store);
        server.start();
        // Clears the once-per-JVM flag before opening, in case an earlier test class left it set.
        allowApplet();
        viewer = AppletViewer.open(server.getBaseUrl() + "/netmail.html");
        mail = (NetMail) viewer.getApplet();
        // The applet is ready once it is online with the three seeded INBOX messages listed.
        waitFor(() -> mail.state == NetMail.ST_ONLINE && mail.mainView.folderView.getNumRows() == 3);
        main = mail.mainView;
    }

    @AfterClass
    public static void closeClient() throws Exception
    {
        viewer.close();
        server.stop();
        // Clears the flag again so later test classes can start the applet.
        allowApplet();
    }

    /** The applet runs once a JVM until it exits; the other mail tests start it again. */
    private static void allowApplet() throws Exception
    {
        Field initialized = NetMail.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }

    @Test
    public void sendsAndARefusedAddressComesBackFromTheOutboxToBeMended() throws Exception
    {
        AddressWindow w = compose();
        // The third address is the refused one; it is removed later by its list index 2.
        w.addressField.setText("bob@example.com, carol@example.com, nobody@example.com");
        w.commitAddressField();
        w.subjectField.setText("Hello Bob");
        w.bodyArea.setText("The report looks fine.");
        w.logCheckbox.setState(true);
        click(w, w.sendButton);
        // A refused send reopens the message in a second compose window, which editor finds.
        waitFor(() -> editor(w) != null);
        assertTrue(main.outboxWindow.outbox.msgs.contains(w.message));
        // a refused recipient stops the whole message
        assertEquals("[0, 0, 0]", copies("Hello Bob"));

        AddressWindow again = editor(w);
        // The reopened window keeps the log setting of the first one.
        assertTrue(again.logCheckbox.getState());
        again.recipientsList.select(2);
        again.removeRecipient();
        click(again, again.sendButton);
        waitFor(() -> main.outboxWindow.outbox.msgs.isEmpty());
        assertTrue(main.logArea.getText().contains("Message sent: Hello Bob"));
        // After the fix, each place holds exactly one copy: bob's INBOX, carol's INBOX and alice's
        // Sent folder.
        assertEquals("[1, 1, 1]", copies("Hello Bob"));
    }

    @Test
    public void repliesToAllQuotingTheTextFlagsTheOriginalAnsweredAndForwardsIt() throws Exception
    {
        Message original = inbox("Quarterly report draft");
        AddressWindow w = onEdt(() -> new AddressWindow(main, "Reply", null, original, "Alice,\nthe draft.", true));
        assertEquals("Re: Quarterly report draft", w.subjectField.getText());
        // The quote starts with a blank line and a "wrote:" line, followed by each original line
        // prefixed with "> ".
        assertTrue(w.bodyArea.getText().startsWith("\nbob@example.com (Bob Smith) wrote:\n> Alice,\n> the draft.\n"));
        assertEquals("bob@example.com", w.message.to.formattedList(false, false));
        // Replying to all puts the sender in To and the other recipient, carol, in Cc.
        assertEquals("carol@example.com", w.message.cc.formattedList(false, false));
        click(w, w.sendButton);
        waitFor(() -> main.outboxWindow.outbox.msgs.isEmpty());
        assertEquals("Re: Quarterly report draft", last("carol", "INBOX").subj);
        // Masking with ANSWERED checks that flag alone, whatever other flags the message has.
        assertEquals(Message.ANSWERED, stored("alice", "Quarterly report draft").flags & Message.ANSWERED);

        AddressWindow f = onEdt(() -> new AddressWindow(main, "Forward", null, original));
        assertEquals("Fwd: Quarterly report draft", f.subjectField.getText());
        f.addRecipients("carol@example.com", 0);
        click(f, f.sendButton);
        waitFor(() -> main.outboxWindow.outbox.msgs.isEmpty());
        Message got = last("carol", "INBOX");
        assertEquals("Fwd: Quarterly report draft", got.subj);
        // The forwarded original arrives as its own message/rfc822 part, the second part of the
        // message.
        assertEquals("message/rfc822", got.messageParts[1].mimeType);
    }

    @Test
    public void attachesAFileAndAPartOfTheOriginalWhichTheRecipientViews() throws Exception
    {
        File file = File.createTempFile("notes", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "Notes for the meeting\n".getBytes(StandardCharsets.UTF_8));
        Message original = inbox("Lunch on Friday?");
        AddressWindow w = onEdt(() -> new AddressWindow(main, "Reply", null, original, null, false));
        w.addAttachment(new FileMessagePart(file));
        w.addAttachment(original.messageParts[0]);
        w.addAttachment(new FileMessagePart(file));
        // Index 2 is the second copy of the file, which leaves the file and the original's first
        // part.
        w.removeAttachment(2);
        // Sending to alice herself lets the test read the result from the open client's INBOX.
        w.addRecipients("alice@example.com", 0);
        w.subjectField.setText("Notes");
        click(w, w.sendButton);
        waitFor(() -> main.outboxWindow.outbox.msgs.isEmpty());

        // Reopens INBOX so the client fetches the new message, since inbox reads only what the
        // client has loaded.
        main.openFolder("INBOX");
        waitFor(() -> inbox("Notes") != null);
        Message got = inbox("Notes");
        // There are three parts: the file at index 1 and the original's part at index 2, matched
        // by size.
        assertEquals(3, got.messageParts.length);
        assertEquals(original.messageParts[0].size, got.messageParts[2].size);
        OtherMessagePart part = (OtherMessagePart) got.messageParts[1];
        assertEquals(file.getName(), part.filename);
        mail.showPart(part, main);
        List<String> shown = AppletViewer.getShownDocuments();
        // showPart leaves its URL among the viewer's shown documents; fetching that URL checks the
        // served type and bytes.
        HttpURLConnection c = (HttpURLConnection) new URL(shown.get(shown.size() - 1)).openConnection();
        assertEquals("text/plain", c.getContentType());
        assertEquals("Notes for the meeting\n", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void theAddressBookWarnsOfUnsavedEditsIsSavedWithTheProfileAndExpandsInCompose() throws Exception
    {
        onEdt(() -> { main.showAccountInfo(); return null; });
        AccountInfoDialog d = main.accountInfoDialog;
        d.startNewEntry("team");
        d.addressArea.setText("bob@example.com\ncarol@example.com");
        int dialogs = InfoDialog.openDialogs.size();
        // Adding with unsaved edits opens one more InfoDialog, the warning, which the test then
        // closes.
        click(d, d.addButton);
        assertEquals(dialogs + 1, InfoDialog.openDialogs.size());
        assertNull(d.ed);
        ((InfoDialog) InfoDialog.openDialogs.lastElement()).close();
        click(d, d.saveButton);
        click(d, d.okButton);
        // Element 5 of the login reply is the stored address book; the two typed lines were saved
        // joined by a comma.
        waitFor(() -> "bob@example.com,carol@example.com".equals(
            ((PersonalAddressBook) login("alice")[5]).addressBook.get("team")));

        AddressWindow w = compose();
        w.addRecipients("team", 0);
        // In compose, the alias expands to its two addresses.
        assertEquals("bob@example.com,carol@example.com", w.message.to.formattedList(false, false));
        onEdt(() -> { w.close(false); return null; });
    }

    @Test
    public void theDirectorySearchFindsAnAddressForCc() throws Exception
    {
        AddressWindow w = compose();
        w.searchField.setText("smith");
        onEdt(() -> { w.startSearch(); return null; });
        // The search result arrives later, so the test waits for it and then checks that it is the
        // only item.
        waitFor(() -> w.searchResults.getItem(0).equals("bob@example.com (Bob Smith)"));
        assertEquals(1, w.searchResults.getItemCount());
        w.searchResults.select(0);
        click(w, w.ccButton);
        assertEquals("bob@example.com", w.message.cc.formattedList(false, false));
        onEdt(() -> { w.close(false); return null; });
    }

    @Test
    public void preferencesSetTheSignatureAndFontsAndAChangedRootFolderRelists() throws Exception
    {
        onEdt(() -> { main.showPreferences(); return null; });
        ComposeWindow p = main.prefsDialog;
        // The signature button opens composeDialog, whose first component is the text area.
        click(p, p.signatureButton);
        ((TextArea) p.composeDialog.getComponent(0)).setText("Alice Brown, Sales");
        // The dialog's OK button is found by its label, searching through nested containers.
        click(p.composeDialog, button(p.composeDialog, "OK"));
        p.addSignatureBox.setState(true);
        p.textSize = 16;
        p.rootFolderField.setText("Work");
        click(p, p.okButton);
        // Waits both for the folder relist caused by the changed root folder and for the server to
        // hold the new signature; element 2 of the login reply is the preferences.
        waitFor(() -> main.logArea.getText().contains("The folder list is up to date.")
                      && ((Preferences) login("alice")[2]).signature.equals("Alice Brown, Sales"));

        AddressWindow w = compose();
        // A new message starts with a blank line followed by the signature, in the chosen size of
        // 16.
        assertEquals("\nAlice Brown, Sales", w.bodyArea.getText());
        assertEquals(16, w.bodyArea.getFont().getSize());
        onEdt(() -> { w.close(false); return null; });
    }

    @Test
    public void helpOpensThePageAndAboutLogsTheVersion() throws Exception
    {
        int shown = AppletViewer.getShownDocuments().size();
        main.showHelp();
        // The first document shown after the earlier count is the help page.
        assertTrue(AppletViewer.getShownDocuments().get(shown).endsWith("/classes/help.html"));
        main.showAbout();
        assertTrue(main.logArea.getText().endsWith("Mail client, version 11"));
    }

    private static AddressWindow compose() throws Exception
    {
        return onEdt(() -> new AddressWindow(main, "New message"));
    }

    /** The compose window that reopened the message of w. */
    private static AddressWindow editor(AddressWindow w)
    {
        // Matches by identity: the other window holds the very same Message object as w.
        for (Enumeration e = main.composeWindows.elements(); e.hasMoreElements();)
        {
            AddressWindow other = (AddressWindow) e.nextElement();
            if (other != w && other.message == w.message)
                return other;
        }
        return null;
    }

    private static Message inbox(String subject)
    {
        // Reads the client's loaded INBOX, not the store, and returns the first exact subject
        // match or null.
        for (Enumeration e = mail.session.primaryAccount.getFolder("INBOX").getMessages(); e.hasMoreElements();)
        {
            Message m = (Message) e.nextElement();
            if (m.subj.equals(subject))
                return m;
        }
        return null;
    }

    private static Serializable[] login(String user) throws Exception
    {
        // Holding the store's lock makes a login and the folder read after it one step for any
        // other caller that also locks the store.
        synchronized (store)
        {
            // Returns the LOGIN reply; the tests read element 2 of it as the preferences and
            // element 5 as the address book.
            return store.perform(user, Request.LOGIN, new Serializable[] { "", Boolean.FALSE });
        }
    }

    private static Message last(String user, String folder) throws Exception
    {
        synchronized (store)
        {
            login(user);
            // Element 3 of the OPEN_FOLDER reply is the header list; its last entry is returned.
            List<?> headers = (List<?>) store.perform(user, Request.OPEN_FOLDER, new Serializable[] { folder, 100 })[3];
            return (Message) headers.get(headers.size() - 1);
        }
    }

    /** How many messages with this subject bob's and carol's INBOX and alice's Sent hold. */
    private static String copies(String subject) throws Exception
    {
        List<Long> counts = new ArrayList<Long>();
        synchronized (store)
        {
            // Each place names a user and a folder; the result looks like "[1, 1, 1]".
            for (String place : new String[] { "bob INBOX", "carol INBOX", "alice Sent" })
            {
                String[] w = place.split(" ");
                // Each user is logged in before their folder is opened, as last and stored also
                // do.
                login(w[0]);
                counts.add(((List<?>) store.perform(w[0], Request.OPEN_FOLDER, new Serializable[] { w[1], 100 })[3])
                           .stream().filter(m -> ((Message) m).subj.equals(subject)).count());
            }
        }
        return counts.toString();
    }

    private static Message stored(String user, String subject) throws Exception
    {
        synchronized (store)
        {
            login(user);
            for (Object m : (List<?>) store.perform(user, Request.OPEN_FOLDER, new Serializable[] { "INBOX", 100 })[3])
                if (((Message) m).subj.equals(subject))
                    return (Message) m;
            return null;
        }
    }

    private static Button button(Container c, String label)
    {
        // Searches child containers depth first and returns null when no Button carries the label.
        for (Component child : c.getComponents())
        {
            if (child instanceof Button && ((Button) child).getLabel().equals(label))
                return (Button) child;
            if (child instanceof Container && button((Container) child, label) != null)
                return button((Container) child, label);
        }
        return null;
    }

    private static void click(ActionListener l, Object source) throws Exception
    {
        // Calls the listener directly on the event thread, with source as the event's source, so
        // no real press is needed.
        onEdt(() -> { l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "")); return null; });
    }

    @SuppressWarnings("unchecked")
    private static <T> T onEdt(Callable<T> c) throws Exception
    {
        // A one-element array carries the result out of the lambda, which cannot assign a local
        // variable.
        Object[] result = new Object[1];
        EventQueue.invokeAndWait(() -> {
            try
            {
                result[0] = c.call();
            }
            catch (Exception e)
            {
                // Checked exceptions are wrapped here, and invokeAndWait then reports them as an
                // InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        return (T) result[0];
    }

    private static void waitFor(Callable<Boolean> done) throws Exception
    {
        // Polls up to 100 times at 100 ms, then asserts so that a timeout fails the test.
        for (int i = 0; i < 100 && !done.call(); i++)
            Thread.sleep(100);
        assertTrue(done.call());
    }
}
