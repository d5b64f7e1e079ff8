/*
 * Drives the file manager's jobs end to end against a GatewayServer that serves a temporary
 * root/docs tree through file, open and upload handlers. Before each test the applet opens in an
 * AppletViewer, registers "fileserver" with the "/docs" share and selects that share. After each
 * test the viewer, the server and every window are closed. Helpers run jobs on the event thread
 * and rethrow their exception, poll up to 100 times at 50 ms for a showing window of an exact
 * class or for the last document the viewer was asked to show, and find text fields in a
 * container. The upload handler records each request's serial number and data size, and it can
 * accept a showing BaseDialog to cancel an upload.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file manager's file jobs against the stand-in file, open/download and upload servlets. */
public class NetFileFilesTest
{
    /**
     * A fresh temporary folder per test holds both the served tree and the local files used for
     * uploads and downloads.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GatewayServer server;
    private AppletViewer viewer;
    private MainPanel frame;
    private FtpEntry share;
    private File docs;
    /* "SNo:data bytes" of each upload request */
    private final List<String> uploads = new ArrayList<String>();
    /**
     * When set, each handled upload request is followed by accepting any showing BaseDialog.
     */
    private boolean cancelUpload;

    @Before
    public void start() throws Exception
    {
        // The tree is docs/readme.txt ("hello"), docs/reports/q3.txt ("q3") and an empty
        // docs/empty.txt.
        docs = tmp.newFolder("root", "docs");
        new File(docs, "reports").mkdir();
        Files.writeString(new File(docs, "readme.txt").toPath(), "hello");
        Files.writeString(new File(docs, "reports/q3.txt").toPath(), "q3");
        new File(docs, "empty.txt").createNewFile();
        // The servlet is rooted at the folder above docs, so the share path is "/docs".
        NetFileServlet files = new NetFileServlet(docs.getParentFile());
        final NetFileUploadServlet upload = new NetFileUploadServlet(files);
        server = new GatewayServer(0, new File("stubs/www"));
        server.addHandler("/netfile/main", files);
        server.addHandler("/netfile/open", new NetFileOpenServlet(files));
        // The number between offset 4 and "END" is n. The serial number runs from offset 133 to
        // the first newline after offset 129. The recorded size is the body length minus 129 minus
        // n, so a 10000-character body with n = 1679 records 8192.
        server.addHandler("/netfile/upload", new GatewayServer.Handler() {
            public void handle(GatewayRequest req, GatewayResponse resp) throws IOException {
                String body = new String(req.getBody(), StandardCharsets.ISO_8859_1);
                int n = Integer.parseInt(body.substring(4, body.indexOf("END")));
                String sno = body.substring(129 + 4, body.indexOf('\n', 129));
                uploads.add(sno + ":" + (body.length() - 129 - n));
                upload.handle(req, resp);
                if (cancelUpload)
                    for (Window w : Window.getWindows())
                        if (w.getClass() == BaseDialog.class && w.isShowing()) ((BaseDialog) w).accept();
            }
        });
        server.start();
        // Clearing the shown-document list keeps lastShownDocument from matching a URL from an
        // earlier test.
        AppletViewer.getShownDocuments().clear();
        viewer = AppletViewer.open(server.getBaseUrl() + "/netfile.html");
        frame = ((NetFileApplet) viewer.getApplet()).frame;
        MachineRegistry registry = frame.getServerContext();
        registry.addEntryChecked("fileserver", "", "", "Unicode(UTF-8)", true);
        registry.getEntry("fileserver").DataEntry(frame, null, null, "/docs", true);
        share = (FtpEntry) registry.getEntry("fileserver").getShares().elementAt(0);
        // Selecting the share node lets frame.getFile resolve names within /docs.
        frame.mainPanel.nodePressed(frame.mainPanel.addNode(share), false);
    }

    @After
    public void stop()
    {
        viewer.close();
        server.stop();
        // Every window is disposed, so a dialog left over from one test cannot satisfy the next
        // test's waitForWindow.
        for (Window w : Window.getWindows()) w.dispose();
    }

    interface Job { void run() throws Exception; }

    /** Runs a job on the event thread, where the window's buttons run it (uploads run on a worker thread). */
    private static void onEdt(final Job job) throws Exception
    {
        // The one-element array carries a checked exception out of the lambda so it is rethrown on
        // the test thread. An unchecked throwable instead comes out of invokeAndWait wrapped in
        // InvocationTargetException.
        final Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                job.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) throw failure[0];
    }

    private static Window waitForWindow(Class<?> type, Job job) throws Exception
    {
        onEdt(job);
        return waitForWindow(type);
    }

    private static Window waitForWindow(Class<?> type) throws InterruptedException
    {
        // This allows about 5 seconds, 100 tries 50 ms apart. Classes must match exactly, so a
        // subclass window does not count.
        for (int i = 0; i < 100; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w.getClass() == type && w.isShowing()) return w;
        throw new AssertionError("no " + type.getName());
    }

    private static String read(String url) throws IOException
    {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String lastShownDocument(String part) throws InterruptedException
    {
        List<String> shown = AppletViewer.getShownDocuments();
        // Only the newest shown document is checked against the fragment, so an earlier match does
        // not count.
        for (int i = 0; i < 100; i++, Thread.sleep(50))
            if (!shown.isEmpty() && shown.get(shown.size() - 1).contains(part)) return shown.get(shown.size() - 1);
        throw new AssertionError("not shown: " + part);
    }

    @Test
    public void openAndDownloadHandTheFileToTheBrowser() throws Exception
    {
        // Opening readme.txt shows a viewFile URL, and fetching that URL returns "hello".
        onEdt(() -> frame.runFileAction(frame.getFile("readme.txt"), new String[] {"readme.txt"}, "openFile"));
        assertEquals("hello", read(lastShownDocument("function=viewFile")));
        Files.writeString(new File(docs, "p.html").toPath(), "<p>");
        // Downloading three names adds three shown documents after the first. Entries 1 to 3 are
        // compared as a set because their order is not asserted.
        onEdt(() -> frame.runFileAction(frame.getFile("empty.txt"), new String[] {"readme.txt", "empty.txt", "p.html"},
            "downloadFile"));
        List<String> shown = AppletViewer.getShownDocuments();
        for (int i = 0; i < 100 && shown.size() < 4; i++) Thread.sleep(50);
        Set<String> contents = new HashSet<String>();
        for (String url : shown.subList(1, 4)) contents.add(read(url));
        assertEquals(Set.of("hello", "", "<p>"), contents);
    }

    @Test
    public void downloadFolderWritesTheTreeWithItsEmptyFile() throws Exception
    {
        final File target = tmp.newFolder("download");
        // The job is posted without waiting, so the test thread can go on to find the path dialog
        // that handleAction opens.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    new ActionDialog(frame, share).handleAction("confirm_download");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        final ActionHandler pathDialog = (ActionHandler) waitForWindow(ActionHandler.class);
        textField(pathDialog).setText(target.getPath());
        onEdt(() -> pathDialog.onConfirm(null));
        File q3 = new File(target, "docs/reports/q3.txt");
        // Polls until the deepest file exists, then waits for the DialogOwner window before
        // reading the downloaded contents.
        for (int i = 0; i < 100 && !q3.exists(); i++) Thread.sleep(50);
        waitForWindow(DialogOwner.class);
        assertEquals("hello", Files.readString(new File(target, "docs/readme.txt").toPath()));
        assertTrue(new File(target, "docs/empty.txt").isFile());
        assertEquals("q3", Files.readString(q3.toPath()));
    }

    private static TextField textField(Container c)
    {
        for (Component child : c.getComponents()) {
            if (child instanceof TextField) return (TextField) child;
            // The search is depth-first and returns the first TextField found; a matching subtree
            // is searched a second time to return its field.
            if (child instanceof Container && textField((Container) child) != null) return textField((Container) child);
        }
        return null;
    }

    private static TextField passwordField(Container c)
    {
        // Looks only at direct children and picks the first field that has an echo character set.
        for (Component child : c.getComponents())
            if (child instanceof TextField && ((TextField) child).echoCharIsSet()) return (TextField) child;
        return null;
    }

    @Test
    public void uploadSendsTheFileInChunksAndFinishes() throws Exception
    {
        byte[] data = new byte[300000];
        new java.util.Random(1).nextBytes(data);
        File local = tmp.newFile("big.bin");
        Files.write(local.toPath(), data);
        share.addEntry(frame, local.getPath(), "big.bin");
        // 300000 random bytes from seed 1 arrive as 8192 + 131072 + 131072 + 29664 = 300000,
        // followed by a final request with serial -999 and no data. The stored file must equal the
        // source.
        assertEquals(List.of("1:8192", "2:131072", "3:131072", "4:29664", "-999:0"), uploads);
        assertArrayEquals(data, Files.readAllBytes(new File(docs, "big.bin").toPath()));
    }

    @Test
    public void uploadCancelledDeletesThePart() throws Exception
    {
        File local = tmp.newFile("big.bin");
        Files.write(local.toPath(), new byte[100000]);
        cancelUpload = true;
        share.addEntry(frame, local.getPath(), "big.bin");
        // The first 8192-byte chunk triggers the cancel, which sends serial -888 with no data and
        // leaves no file behind.
        assertEquals(List.of("1:8192", "-888:0"), uploads);
        assertFalse(new File(docs, "big.bin").exists());
    }

    @Test
    public void uploadOntoAnExistingFileRenamesOrOverwrites() throws Exception
    {
        File local = tmp.newFile("local.txt");
        Files.writeString(local.toPath(), "new text");
        // Uploading onto readme.txt asks first. Rename stores the new text as copy.txt and leaves
        // readme.txt as "hello"; the second upload chooses overwrite and replaces it.
        share.addEntry(frame, local.getPath(), "readme.txt");
        final OverwriteDialog choice = (OverwriteDialog) waitForWindow(OverwriteDialog.class);
        onEdt(() -> choice.handleButton(choice.renameButton));
        final SearchOrRenameDialog newName = (SearchOrRenameDialog) waitForWindow(SearchOrRenameDialog.class);
        onEdt(() -> newName.completeSelection("copy.txt"));
        assertEquals("new text", Files.readString(new File(docs, "copy.txt").toPath()));
        assertEquals("hello", Files.readString(new File(docs, "readme.txt").toPath()));

        share.addEntry(frame, local.getPath(), "readme.txt");
        final OverwriteDialog again = (OverwriteDialog) waitForWindow(OverwriteDialog.class);
        onEdt(() -> again.handleButton(again.overwriteButton));
        assertEquals("new text", Files.readString(new File(docs, "readme.txt").toPath()));
    }

    @Test
    public void deleteRemovesTheSelectedFiles() throws Exception
    {
        // Both named files are removed in one call.
        onEdt(() -> frame.getFile("empty.txt").deleteFile(frame, "readme.txt*,empty.txt"));
        assertFalse(new File(docs, "readme.txt").exists());
        assertFalse(new File(docs, "empty.txt").exists());
    }

    @Test
    public void renameChecksTheNewNameFirst() throws Exception
    {
        // The first rename moves readme.txt's content to notes.txt. Renaming onto the existing
        // empty.txt must leave both files as they were.
        onEdt(() -> new SearchOrRenameDialog("readme.txt", null, frame, "Rename").renameItem("notes.txt"));
        assertEquals("hello", Files.readString(new File(docs, "notes.txt").toPath()));
        onEdt(() -> new SearchOrRenameDialog("notes.txt", null, frame, "Rename").renameItem("empty.txt"));
        assertTrue(new File(docs, "notes.txt").exists());
        assertEquals(0, new File(docs, "empty.txt").length());
    }

    @Test
    public void uploadOfAMissingLocalFileSaysSo() throws Exception
    {
        // The canonical path is used so the warning text can be compared exactly.
        final String missing = new File(tmp.getRoot(), "nosuch.txt").getCanonicalPath();
        final FileUploadDialog upload = (FileUploadDialog) waitForWindow(FileUploadDialog.class, () -> frame.showInfo(share));
        onEdt(() -> {
            upload.localFileField.setText(missing);
            upload.remoteNameField.setText("nosuch.txt");
            upload.processCommand("enter");
        });
        assertEquals(missing + " does not exist.", ((WarningDialog) waitForWindow(WarningDialog.class)).messageArea.getText());
    }

    @Test
    public void uploadDialogTakesAnotherFileAfterATooLargeOneAndClosesWhenDone() throws Exception
    {
        File large = tmp.newFile("large.bin");
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(large, "rw")) {
            // setLength makes a file of 524288001 bytes (500 × 1048576 + 1) without writing data.
            // Its upload must warn while the dialog stays open, after which the small file uploads
            // and the dialog closes.
            f.setLength(524288001L);
        }
        File local = tmp.newFile("small.txt");
        Files.writeString(local.toPath(), "small");
        final FileUploadDialog upload = (FileUploadDialog) waitForWindow(FileUploadDialog.class, () -> frame.showInfo(share));
        onEdt(() -> {
            upload.localFileField.setText(large.getPath());
            upload.remoteNameField.setText("small.txt");
            upload.processCommand("enter");
        });
        waitForWindow(WarningDialog.class);
        assertTrue(upload.isShowing());
        onEdt(() -> {
            upload.localFileField.setText(local.getPath());
            upload.processCommand("enter");
        });
        File arrived = new File(docs, "small.txt");
        for (int i = 0; i < 100 && upload.isShowing(); i++) Thread.sleep(50);
        assertEquals("small", Files.readString(arrived.toPath()));
        assertFalse(upload.isShowing());
    }

    @Test
    public void uploadToAnUnreachableServerSaysSo() throws Exception
    {
        File local = tmp.newFile("local.txt");
        Files.writeString(local.toPath(), "text");
        String uploadServlet = AppResources.uploadServletUrl;
        // The port comes from a socket that is closed at once, so the upload's connection is
        // refused. The original servlet URL is restored in finally.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        AppResources.uploadServletUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/netfile/upload";
        closed.close();
        try {
            share.addEntry(frame, local.getPath(), "local.txt");
        } finally {
            AppResources.uploadServletUrl = uploadServlet;
        }
        assertTrue(((WarningDialog) waitForWindow(WarningDialog.class)).messageArea.getText().contains("Connection refused"));
    }

    @Test
    public void newFolderIsCreatedOnce() throws Exception
    {
        onEdt(() -> frame.showCreateFolder(share));
        assertEquals("New Folder", frame.createFolderDialog.getTitle());
        // The first createDirectory returns true and makes the folder. The second throws
        // DataEntryException, which onEdt rethrows, saying it already exists.
        onEdt(() -> assertTrue(share.createDirectory(frame, "archive", share)));
        assertTrue(new File(docs, "archive").isDirectory());
        try {
            onEdt(() -> share.createDirectory(frame, "archive", share));
            fail();
        } catch (DataEntryException e) {
            assertTrue(e.getMessage().contains("already exists"));
        }
    }

    @Test
    public void compressWritesZipAndGzipArchives() throws Exception
    {
        // zip writes readme.txt.zip with a readme.txt entry, and gzip writes readme.txt.gz.
        onEdt(() -> frame.getFile("readme.txt").compressFiles(frame, "", "zip"));
        try (ZipFile zip = new ZipFile(new File(docs, "readme.txt.zip"))) {
            assertEquals("hello", new String(zip.getInputStream(zip.getEntry("readme.txt")).readAllBytes()));
        }
        onEdt(() -> frame.getFile("readme.txt").compressFiles(frame, "", "gzip"));
        try (InputStream in = new GZIPInputStream(Files.newInputStream(new File(docs, "readme.txt.gz").toPath()))) {
            assertEquals("hello", new String(in.readAllBytes()));
        }
    }

    @Test
    public void compressAsksBeforeReplacingAnArchive() throws Exception
    {
        final FileOperations readme = frame.getFile("readme.txt");
        // The first compress runs on the test thread. The second runs on its own thread because it
        // waits for the ActionDialog answer; "compress" replaces the archive with the new text.
        readme.compressFiles(frame, "", "gzip");
        Files.writeString(new File(docs, "readme.txt").toPath(), "hello again");
        Thread second = new Thread(() -> readme.compressFiles(frame, "", "gzip"));
        second.start();
        final ActionDialog question = (ActionDialog) waitForWindow(ActionDialog.class);
        onEdt(() -> question.handleAction("compress"));
        second.join(5000);
        try (InputStream in = new GZIPInputStream(Files.newInputStream(new File(docs, "readme.txt.gz").toPath()))) {
            assertEquals("hello again", new String(in.readAllBytes()));
        }
    }

    @Test
    public void hostDataShowsTheSystemTypeAndChangesIt() throws Exception
    {
        final ConnectionSettings machine = share.getConnectionInfo();
        onEdt(() -> frame.mainPanel.nodePressed(frame.mainPanel.addNode(machine), false));
        onEdt(() -> frame.actionPerformed(new java.awt.event.ActionEvent(frame, 0, "hostdata")));
        final EditHostDialog host = frame.hostDataDialog;
        assertEquals("NFS", host.protocolChoice.getSelectedItem());
        onEdt(() -> {
            // State 1 is ItemEvent.SELECTED. Switching to FTP with a user name and confirming must
            // change the machine's type and user.
            host.itemStateChanged(new java.awt.event.ItemEvent(host.protocolChoice, 0, "FTP", 1));
            host.userField.setText("bob");
            host.handleCommand("enter");
        });
        final ActionDialog confirm = (ActionDialog) waitForWindow(ActionDialog.class);
        onEdt(() -> confirm.handleAction("enter"));
        assertEquals("FTP", machine.getMachineType());
        assertEquals("bob", machine.getUsername());
    }

    @Test
    public void editSharePasswordOpensWithTheSharesPasswordAndKeepsIt() throws Exception
    {
        share.setUserName("bob", true);
        share.setOsType("secret", true);
        // The value set through setOsType is what the dialog's echo-char field shows, and it must
        // be unchanged after Enter.
        final DataEntryDialog edit = (DataEntryDialog) waitForWindow(DataEntryDialog.class, () -> frame.editShare());
        assertEquals("secret", passwordField(edit).getText());
        onEdt(() -> edit.handleAction("enter"));
        for (int i = 0; i < 100 && edit.isDisplayable(); i++) Thread.sleep(50);
        assertEquals("secret", share.getOsType());
    }

    @Test
    public void mapNetwareUserReachesTheServer() throws Exception
    {
        final ConnectionSettings machine = share.getConnectionInfo();
        onEdt(() -> frame.mainPanel.nodePressed(frame.mainPanel.addNode(machine), false));
        final DataEntryDialog map = (DataEntryDialog) waitForWindow(DataEntryDialog.class,
            () -> frame.actionPerformed(new java.awt.event.ActionEvent(frame, 0, "nwmap")));
        // The map dialog opens with an empty password field. Entering a user and a password must
        // lead to a warning that contains "mapped".
        assertEquals("", passwordField(map).getText());
        onEdt(() -> {
            textField(map).setText("nwuser");
            passwordField(map).setText("pw");
            map.handleAction("enter");
        });
        assertTrue(((WarningDialog) waitForWindow(WarningDialog.class)).messageArea.getText().contains("mapped"));
    }

    @Test
    public void closeAsksToSaveChangedSettings() throws Exception
    {
        // Moving the frame counts as a settings change, so closing hides the frame and shows
        // noticeDialog.
        onEdt(() -> {
            frame.setLocation(frame.getX() + 10, frame.getY());
            frame.closeWindow();
        });
        assertFalse(frame.isShowing());
        assertTrue(frame.noticeDialog.isShowing());
    }

    @Test
    public void mailCarriesTheFileAsAnAttachment() throws Exception
    {
        File drop = tmp.newFolder("drop");
        // The netfile.maildrop property sends the mail to a file in the drop folder, and is
        // cleared even if the job fails. The file must name the recipient, the attachment name and
        // the expected encoded body.
        System.setProperty("netfile.maildrop", drop.getPath());
        try {
            onEdt(() -> frame.getFile("readme.txt").mailFile(frame, "me@localhost", "you@localhost", "", "Report",
                "me@localhost", "", "see attached", ""));
        } finally {
            System.clearProperty("netfile.maildrop");
        }
        String mail = Files.readString(drop.listFiles()[0].toPath());
        assertTrue(mail.contains("To: you@localhost") && mail.contains("filename=\"readme.txt\""));
        assertTrue(mail.contains("aGVsbG8="));
    }

    @Test
    public void mailWithoutRecipientWarnsAndTheToFieldGetsTheFocus() throws Exception
    {
        // The test waits for fromField to have focus, presses Enter with no recipient, dismisses
        // the warning, and expects focus on toField.
        KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        onEdt(() -> frame.showFileProperties(frame.getFile("readme.txt")));
        final MailDialog mail = frame.propertiesDialog;
        for (int i = 0; i < 100 && focus.getFocusOwner() != mail.fromField; i++) Thread.sleep(50);
        onEdt(() -> mail.handleCommand("enter"));
        final WarningDialog warning = (WarningDialog) waitForWindow(WarningDialog.class);
        assertEquals("Please enter a recipient.", warning.messageArea.getText());
        for (int i = 0; i < 100 && focus.getFocusedWindow() != warning; i++) Thread.sleep(50);
        onEdt(() -> warning.handleCommand("ok"));
        for (int i = 0; i < 100 && focus.getFocusOwner() != mail.toField; i++) Thread.sleep(50);
        assertEquals(mail.toField, focus.getFocusOwner());
    }

    @Test
    public void searchListsFullPathsAndOpensOne() throws Exception
    {
        // The array holds the dialog created inside the lambda. Component 1 is the search field,
        // because buildLayout adds the label first. "*.txt" matches readme.txt, empty.txt and
        // q3.txt.
        final SearchOrRenameDialog[] search = new SearchOrRenameDialog[1];
        final Owner results = (Owner) waitForWindow(Owner.class, () -> {
            search[0] = new SearchOrRenameDialog(frame, share);
            ((TextField) search[0].getComponent(1)).setText("*.txt");
            search[0].handleCommand("enter");
        });
        assertEquals(3, results.matchCount);
        for (int i = 0; i < 100 && search[0].isDisplayable(); i++) Thread.sleep(50);
        assertFalse(search[0].isDisplayable()); // the search dialog is disposed once the search is done
        onEdt(() -> results.feedResult("/docs/reports/q3.txt"));
        assertEquals("q3", read(lastShownDocument("function=viewFile")));
    }

    @Test
    public void openingAFoundFileThatTheServerCannotOpenSaysSo() throws Exception
    {
        final Owner results = (Owner) waitForWindow(Owner.class, () -> new Owner(frame, "*.txt", share));
        // Pointing the open servlet at an unregistered path makes opening a result show the
        // communication error.
        AppResources.openServletUrl = server.getBaseUrl() + "/netfile/gone";
        onEdt(() -> results.feedResult("/docs/reports/q3.txt"));
        assertEquals("Error in communication with the server.", frame.errorDialog.messageArea.getText().trim());
    }

    @Test
    public void searchOverTheFolderLimitWarns() throws Exception
    {
        // A folder limit of "1" makes the search warn that it stopped after 1 folder.
        AppResources.maxSearchDir = "1";
        onEdt(() -> new Owner(frame, "*.txt", share));
        WarningDialog warning = (WarningDialog) waitForWindow(WarningDialog.class);
        assertTrue(warning.messageArea.getText().contains("stopped after 1 folders"));
    }

    @Test
    public void aPathWithDotDotIsRefused() throws Exception
    {
        Hashtable params = share.buildParams(share);
        // A directory climbing above the root with ".." must be rejected with "invalid path".
        params.put("dir", "/../..");
        params.put("filename", "passwd");
        try {
            share.fileExists(frame, params);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("invalid path"));
        }
    }

    @Test
    public void helpOpensTheOnlineHelpPage() throws Exception
    {
        // Help must show the online help table-of-contents page.
        onEdt(() -> frame.showHelp());
        assertNotNull(lastShownDocument("/docs/en_US/online_help/user_help/netfile/netfileTOC.html"));
    }
}
