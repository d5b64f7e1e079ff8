/*
 * Drives the mail client's main window through reading, deleting, expunging, copying and moving,
 * folder upkeep, header fetching, searching, sorting and tagging. Each test runs against a fresh
 * in-process gateway that serves a mail servlet seeded from one mbox file, and starts only once
 * the INBOX shows three rows. The client works asynchronously, so each step that causes server
 * traffic is followed by waitFor, which polls a condition instead of asserting at once. The
 * message helper finds a message by its subject column, so tests can address rows whatever the
 * current sort order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.portal.netmail.protocol.Folder;
import com.sun.portal.netmail.protocol.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The mail client's read and manage jobs in the stand-in browser against the stand-in mail servlet. */
public class MailManageTest
{
    /**
     * Created anew by openInbox for each test and released by close in the reverse order.
     */
    private GatewayServer server;
    private AppletViewer viewer;
    private NetMail mail;
    private MessageFolderFrame frame;
    private FolderView view;

    @Before
    public void openInbox() throws Exception
    {
        // Port 0 is passed, and every URL below is built from getBaseUrl, so no test depends on a
        // fixed port.
        server = new GatewayServer(0, new File("stubs/www"));
        // Every test starts from this same seed mailbox, so the subjects, row counts and message
        // numbers asserted below are those of that file.
        server.addHandler("/netmail/servlet", new MailServlet(new File("stubs/mail/seed.mbox")));
        server.start();
        // one mail client a browser: the flag stays set when the viewer closes the applet
        Field initialized = NetMail.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // setAccessible reaches the field whatever its access, and the null target works only
        // because the field is static.
        initialized.set(null, false);
        viewer = AppletViewer.open(server.getBaseUrl() + "/netmail.html");
        mail = (NetMail) viewer.getApplet();
        // Startup is asynchronous, so the test waits until the client reports ST_ONLINE and the
        // INBOX view holds the seed's three messages before it keeps references to the frame and
        // the view.
        waitFor(() -> mail.state == NetMail.ST_ONLINE && mail.mainView.folderView.getNumRows() == 3);
        frame = mail.mainView;
        view = frame.folderView;
    }

    @After
    public void close()
    {
        frame.closeAll();
        viewer.close();
        server.stop();
    }

    @Test
    public void readsAMessageItsFullHeaderTheNextOneAndTheParts() throws Exception
    {
        Message bob = message("Quarterly report draft");
        // The body loads after the window opens; the second wait shows that reading the message
        // sets its SEEN flag and caches it.
        frame.openReadWindow(bob);
        MessageEditor editor = (MessageEditor) frame.readWindows.elementAt(0);
        waitFor(() -> editor.bodyArea.getText().contains("the draft of the quarterly report"));
        waitFor(() -> (bob.flags & Message.SEEN) != 0 && bob.isCached());

        editor.fullHeaderBox.setState(true);
        // An AWT Checkbox does not notify listeners when setState is called from code, so the test
        // builds the ItemEvent and passes it to the editor itself.
        editor.itemStateChanged(new ItemEvent(editor.fullHeaderBox, ItemEvent.ITEM_STATE_CHANGED, editor.fullHeaderBox, ItemEvent.SELECTED));
        // With the full header on, the body area starts with the raw header lines instead of the
        // message text.
        waitFor(() -> editor.bodyArea.getText().startsWith("From: Bob Smith <bob@example.com>\nTo:"));

        // The expected next message is taken from the view before the button is pressed, so the
        // wait compares the editor with the very object the view returns.
        Message next = view.getNextMessage(bob);
        editor.actionPerformed(new ActionEvent(editor.nextMessageButton, ActionEvent.ACTION_PERFORMED, ""));
        waitFor(() -> editor.message == next && editor.bodyArea.getText().contains(next.subj));

        frame.openFolder("Projects");
        waitFor(() -> view.getNumRows() == 1);
        frame.openReadWindow(message("Order figures attached"));
        MessageEditor parts = (MessageEditor) frame.readWindows.elementAt(0);
        waitFor(() -> parts.bodyArea.getText().contains("order figures of the last two weeks"));
        // The part list must hold exactly one entry, and that entry names the attached file.
        assertEquals(1, parts.partList.getItemCount());
        assertTrue(parts.partList.getItem(0).contains("figures.csv"));
    }

    @Test
    public void deletesUndeletesAndExpungesClosingTheReadWindow() throws Exception
    {
        Message carol = message("Lunch on Friday?"), news = message("Your weekly digest");
        // Passing true to setMessagesRead is asserted to leave both messages deleted; the wait
        // also requires the request queue to drain before the second call undoes one of them.
        frame.setMessagesRead(new Message[] { carol, news }, true);
        waitFor(() -> carol.isDeleted() && news.isDeleted() && mail.activeRequests.isEmpty());
        frame.setMessagesRead(new Message[] { news }, false);
        waitFor(() -> !news.isDeleted());

        frame.openReadWindow(carol);
        // Expunge goes through the menu item's action event. Afterwards the view has two rows, the
        // read window on the expunged message is closed, the later message drops from number 3 to
        // 2, and the folder's exists count matches.
        frame.actionPerformed(new ActionEvent(frame.expungeItem, ActionEvent.ACTION_PERFORMED, ""));
        waitFor(() -> view.getNumRows() == 2 && frame.readWindows.isEmpty());
        assertTrue(carol.isExpunged());
        assertEquals(2, news.IMAPnumber());
        assertEquals(2, view.folder.exists);
    }

    @Test
    public void movesAndCopiesThroughTheFolderChooser() throws Exception
    {
        Message bob = message("Quarterly report draft");
        view.selectMessage(bob);
        frame.actionPerformed(new ActionEvent(frame.copyMessagesItem, ActionEvent.ACTION_PERFORMED, ""));
        ConfirmDialog chooser = frame.confirmDialog;
        // The copy item opens the chooser in mode 4; picking the last entry by index keeps the
        // test independent of how many folders the list holds.
        assertEquals(4, chooser.mode);
        chooser.folderList.select(chooser.folderList.getItemCount() - 1);
        assertEquals("Work", chooser.getSelectedFolder());
        // An action event from the list confirms the choice, as a double click would; the source
        // message is then expected to end up deleted.
        chooser.actionPerformed(new ActionEvent(chooser.folderList, ActionEvent.ACTION_PERFORMED, ""));
        waitFor(() -> bob.isDeleted());

        // a copy into the folder on display arrives as new mail (async id 7)
        view.selectMessage(message("Lunch on Friday?"));
        // copyMessagesTo names the target directly, with no chooser; the moved message still
        // counts as a row, so the view grows from three rows to four.
        frame.copyMessagesTo("INBOX");
        waitFor(() -> view.getNumRows() == 4);
        assertEquals(4, view.folder.exists);

        frame.openFolder("Work");
        waitFor(() -> view.getNumRows() == 3);
        // In Work the moved message is the third row and, unlike its source, carries no deleted
        // flag.
        assertFalse(message("Quarterly report draft").isDeleted());
    }

    @Test
    public void aDoubleClickInTheRenameDialogWaitsForTheNewName() throws Exception
    {
        frame.actionPerformed(new ActionEvent(frame.emptyItem, ActionEvent.ACTION_PERFORMED, ""));
        ConfirmDialog chooser = frame.confirmDialog;
        // The empty item opens the same chooser in mode 2.
        assertEquals(2, chooser.mode);
        chooser.folderList.select(chooser.folderList.getItemCount() - 1);
        assertEquals("Work", chooser.getSelectedFolder());
        chooser.actionPerformed(new ActionEvent(chooser.folderList, ActionEvent.ACTION_PERFORMED, ""));
        // Here a double click must leave the dialog open and queue no request; dismiss(true) then
        // closes it before teardown.
        assertTrue(chooser.isVisible());
        assertTrue(mail.activeRequests.isEmpty());
        chooser.dismiss(true);
    }

    @Test
    public void createsRenamesAndDeletesAFolder() throws Exception
    {
        frame.createFolder("Archive");
        // Creation is checked through the account's folder list, not through the view.
        waitFor(() -> mail.session.primaryAccount.getFolder("Archive") != null);
        // a refused rename keeps the folder; one that the server no longer has leaves the list
        mail.session.primaryAccount.addFolder(new Folder(null, "Gone", true));
        // An empty new name is the refused case, so Archive must still exist afterwards.
        frame.renameFolder("Archive", "");
        frame.renameFolder("Gone", "Here");
        // Waiting for the queue to drain covers both renames before Archive is checked.
        waitFor(() -> mail.activeRequests.isEmpty() && mail.session.primaryAccount.getFolder("Gone") == null);
        assertTrue(mail.session.primaryAccount.getFolder("Archive") != null);
        frame.renameFolder("Archive", "Old");
        waitFor(() -> mail.session.primaryAccount.getFolder("Old") != null);
        assertEquals(null, mail.session.primaryAccount.getFolder("Archive"));
        // The Folder object is kept before the delete so its isDeleted flag can still be checked
        // once the account no longer finds the name.
        Folder old = mail.session.primaryAccount.getFolder("Old");
        frame.deleteFolder("Old");
        waitFor(() -> old.isDeleted && mail.session.primaryAccount.getFolder("Old") == null);
        frame.openFolder("Work");
        waitFor(() -> view.getNumRows() == 2);
    }

    @Test
    public void fetchesTheMissingHeaders() throws Exception
    {
        // With initialHeaders at 1, opening Work fetches only one of its two headers, which leaves
        // message 1 as the last missing one; the fetch-more item loads it, and lastMissingMsg
        // drops to 0.
        mail.session.prefs.initialHeaders = 1;
        frame.openFolder("Work");
        waitFor(() -> view.getNumRows() == 1);
        assertEquals(1, view.folder.lastMissingMsg());
        frame.actionPerformed(new ActionEvent(frame.fetchMoreItem, ActionEvent.ACTION_PERFORMED, ""));
        waitFor(() -> view.getNumRows() == 2 && view.folder.lastMissingMsg() == 0);
    }

    @Test
    public void findsMessagesShowsThemAndWalksThemWithFindNext() throws Exception
    {
        frame.actionPerformed(new ActionEvent(frame.filterItem, ActionEvent.ACTION_PERFORMED, ""));
        FilterDialog find = frame.filterDialog;
        find.m_tfFrom.setText("example.com");
        find.m_cStatusChoice.select(1);   // new
        find.actionPerformed(new ActionEvent(find.m_bSearchButton, ActionEvent.ACTION_PERFORMED, ""));
        // The search sets the found flag on matches: the report matches both the sender text and
        // the status choice, and the digest matches neither.
        waitFor(() -> message("Quarterly report draft").found);
        assertFalse(message("Your weekly digest").found);

        // After viewItems[5] is selected, one row remains.
        frame.itemStateChanged(new ItemEvent(frame.viewItems[5], ItemEvent.ITEM_STATE_CHANGED, frame.viewItems[5], ItemEvent.SELECTED));
        assertEquals(1, view.getNumRows());
        view.clearSelection();
        // Find next starts from a cleared selection and selects the single match; a second press
        // leaves the button disabled.
        find.actionPerformed(new ActionEvent(find.m_bFindNextButton, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals("Quarterly report draft", view.getSelectedMessage().subj);
        find.actionPerformed(new ActionEvent(find.m_bFindNextButton, ActionEvent.ACTION_PERFORMED, ""));
        assertFalse(find.m_bFindNextButton.isEnabled());
    }

    @Test
    public void sortsByTheMenuAndTheColumnsAndSelectsByTag() throws Exception
    {
        // sortItems[6] puts the rows in ascending subject order, and the next assertion requires
        // sortItems[0] to lose its check.
        frame.itemStateChanged(new ItemEvent(frame.sortItems[6], ItemEvent.ITEM_STATE_CHANGED, frame.sortItems[6], ItemEvent.SELECTED));
        assertEquals("[Lunch on Friday?, Quarterly report draft, Your weekly digest]", subjects());
        assertTrue(frame.sortItems[6].getState() && !frame.sortItems[0].getState());
        // A sort event on column 7, the subject column, reverses that order; refreshRows runs
        // before the subjects are read so the cells show the new order.
        view.gridSortColumn(new GridEvent(view, 1009, 7, 0));
        view.refreshRows();
        assertEquals("[Your weekly digest, Quarterly report draft, Lunch on Friday?]", subjects());

        frame.actionPerformed(new ActionEvent(frame.tagItems[2], ActionEvent.ACTION_PERFORMED, ""));  // new
        // The new-message tag selects two messages; the none tag then clears the selection.
        assertEquals(2, view.getSelectedMessages().length);
        frame.actionPerformed(new ActionEvent(frame.tagItems[1], ActionEvent.ACTION_PERFORMED, ""));  // none
        assertEquals(0, view.getSelectedMessages().length);
    }

    /**
     * Rows are numbered from 1, column 7 holds the subject text and column 1 holds the Message
     * object. If two rows share a subject the first one wins; if none matches, the test fails.
     */
    private Message message(String subject)
    {
        for (int row = 1; row <= view.getNumRows(); row++)
            if (view.getCellText(7, row).equals(subject))
                return (Message) view.getCellData(1, row);
        throw new AssertionError("no message " + subject);
    }

    /**
     * Returns the subjects in current row order as formatted by List.toString, for example "[A,
     * B]", so they can be compared with string literals.
     */
    private String subjects()
    {
        List<String> texts = new ArrayList<String>();
        for (int row = 1; row <= view.getNumRows(); row++)
            texts.add(view.getCellText(7, row));
        return texts.toString();
    }

    /**
     * Polls up to 100 times, 100 ms apart, which is about ten seconds, then checks once more, so a
     * condition that never held fails the test and one that became true on the last poll passes.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }
}
