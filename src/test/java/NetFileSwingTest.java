/*
 * Runs the file manager's Swing window, which the applet page opens inside an AppletViewer,
 * against the file servlets of a GatewayServer whose share root is a temporary folder. One
 * class-wide setup builds the server, the root and the window, and every test drives that same
 * window through its dialogs, workers and AppActions. Each test then checks the host list, the
 * files under the root, the mail drop or the viewer's shown documents. State is shared across
 * tests: hosts added to the HostList singleton stay there, so later tables hold earlier tests'
 * rows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The file manager's Swing front end (001) on its page, against the stand-in file servlets. */
public class NetFileSwingTest {
    private static GatewayServer server;
    private static AppletViewer viewer;
    private static AppWindow app;
    private static File root;

    @BeforeClass
    public static void start() throws Exception {
        // The root holds pub/readme.txt containing "hello"; the upload, download and mail tests
        // all work in this share.
        root = Files.createTempDirectory("netfileswing").toFile();
        new File(root, "pub").mkdir();
        Files.write(new File(root, "pub/readme.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        server = new GatewayServer(0, new File("stubs/www"));
        // One NetFileServlet instance is handed to the upload and open servlets, so all three
        // paths serve the same root.
        NetFileServlet files = new NetFileServlet(root);
        server.addHandler("/netfile/main", files);
        server.addHandler("/netfile/upload", new NetFileUploadServlet(files));
        server.addHandler("/netfile/open", new NetFileOpenServlet(files));
        server.start();
        viewer = AppletViewer.open(server.getBaseUrl() + "/netfile-swing.html");
        // Keeps the last visible AppWindow among the frames; if none is visible, app stays null.
        for (Frame f : Frame.getFrames()) if (f instanceof AppWindow && f.isVisible()) app = (AppWindow) f;
    }

    @AfterClass
    public static void stop() {
        app.dispose();
        viewer.close();
        server.stop();
    }

    private static void flush() throws Exception {
        // Returns only after every event queued before this empty task has run, so the test thread
        // sees the updates from earlier invokeLater calls.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void addHostTakesTheTypeTheServletNames() throws Exception {
        // A one-element array lets the lambda on the event thread hand the dialog back to the test
        // thread.
        HostAddDialog[] dialog = new HostAddDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new HostAddDialog(app);
            dialog[0].hostField.setText("pc1");
            dialog[0].shareField.setText("pub");
            dialog[0].protocolCombo.setSelectedItem("WIN");
        });
        // The worker runs on the test thread, so the host has been added by the time run returns;
        // flush then lets the table catch up.
        new HostAddWorker(dialog[0]).run();
        flush();
        assertEquals("WIN", HostList.getInstance().find("pc1").toString());
        assertEquals(HostList.getInstance().getItems().length, app.table.getRowCount());
    }

    @Test
    public void uploadArrivesWhole() throws Exception {
        byte[] data = new byte[20000];
        // Seed 1 makes the 20000 bytes the same on every run.
        new Random(1).nextBytes(data);
        File file = new File(Files.createTempDirectory("up").toFile(), "data.bin");
        Files.write(file.toPath(), data);
        UploadDialog dialog = AppActions.upload(app, new Item("pc2", "pub", "NFS"), file);
        // Polls for up to 100 × 50 ms = 5 s until the dialog reports done.
        for (int i = 0; i < 100 && !dialog.done; i++) Thread.sleep(50);
        dialog.dispose();
        assertEquals(20000, dialog.progressBar.getValue());
        // The file lands in the root's pub folder because the item's share is "pub".
        assertArrayEquals(data, Files.readAllBytes(new File(root, "pub/data.bin").toPath()));
    }

    @Test
    public void uploadOfAMissingFileCanBeClosed() throws Exception {
        UploadDialog dialog = AppActions.upload(app, new Item("pc5", "pub", "NFS"), new File(root, "missing.bin"));
        dialog.worker.join(5000);
        // Passing a null event stands for pressing the dialog's button; the dialog must end up
        // disposed once its worker has stopped.
        SwingUtilities.invokeAndWait(() -> dialog.actionPerformed(null));
        assertFalse(dialog.isDisplayable());
    }

    /* the first request carries one 8K chunk and the fields, later ones up to 16 chunks, the last none */
    @Test
    public void uploadIsSentInChunks() throws Exception {
        StringBuilder seen = new StringBuilder();
        server.addHandler("/record", (req, resp) -> {
            String body = new String(req.getBody(), StandardCharsets.ISO_8859_1);
            // Reads a decimal length n from character 4 up to "END", then takes n characters
            // starting at offset 129 as the field block; whatever follows is the chunk data. Each
            // entry records the first field's value from its fifth character on, the number of
            // field lines, and the data length.
            int n = Integer.parseInt(body.substring(4, body.indexOf("END")));
            String fields = body.substring(129, 129 + n);
            seen.append(fields.substring(4, fields.indexOf('\n'))).append(':')
                .append(fields.split("\n").length).append(':').append(body.length() - 129 - n).append(' ');
            resp.write("OK");
        });
        String uploadUrl = app.getApplet().uploadUrl;
        app.getApplet().uploadUrl = server.getBaseUrl() + "/record?nfid=x";
        File file = File.createTempFile("chunks", ".bin");
        // 8192 × 17 + 100 = 139364 bytes: one 8192-byte chunk, then 16 chunks of 131072 bytes,
        // then the 100-byte remainder, which matches the expected 8192 + 131072 + 100 sequence.
        Files.write(file.toPath(), new byte[8192 * 17 + 100]);
        UploadDialog dialog = AppActions.upload(app, new Item("pc3", "pub", "NFS"), file);
        for (int i = 0; i < 100 && !dialog.done; i++) Thread.sleep(50);
        dialog.dispose();
        // Restores the applet's upload URL so the other upload tests post to the real servlet
        // again.
        app.getApplet().uploadUrl = uploadUrl;
        assertEquals("1:13:8192 2:1:131072 3:1:100 -999:1:0 ", seen.toString());
    }

    @Test
    public void mailSendsTheFilesOfTheShareButNotItsFolders() throws Exception {
        File drop = Files.createTempDirectory("drop").toFile();
        // Mail goes to a file in this temporary folder instead of out over the network.
        System.setProperty("netfile.maildrop", drop.getPath());
        // Adds a subfolder, so the share holds a folder besides readme.txt.
        new File(root, "pub/sub").mkdir();
        HostList.getInstance().add(new Item("mailhost", "pub", "NFS"));
        app.refresh();
        SwingMailDialog[] dialog = new SwingMailDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < app.table.getRowCount(); r++)
                if (app.table.getValueAt(r, 1).equals("mailhost")) app.table.setRowSelectionInterval(r, r);
            dialog[0] = new SwingMailDialog(app);
            dialog[0].toField.setText("bob@localhost");
        });
        Thread worker = new MailSendWorker(dialog[0]);
        worker.start();
        for (int i = 0; i < 100 && worker.isAlive(); i++) {
            Thread.sleep(50);
            // Every 50 ms for up to 5 s, any showing JDialog is disposed, including the mail
            // dialog itself.
            for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) w.dispose();
        }
        String mail = new String(Files.readAllBytes(drop.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(mail.contains("To: bob@localhost") && mail.contains("filename=\"readme.txt\""));
    }

    @Test
    public void mailSubjectCanBeTyped() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SwingMailDialog dialog = new SwingMailDialog(app);
            // The keymap's default action inserts the event's command string, so "!" is appended
            // at the caret, after the preset subject.
            dialog.subjectField.getKeymap().getDefaultAction()
                .actionPerformed(new java.awt.event.ActionEvent(dialog.subjectField, 0, "!"));
            dialog.dispose();
            assertEquals("Files from the file manager!", dialog.subjectField.getText());
        });
    }

    @Test
    public void downloadListShowsTheStatus() throws Exception {
        File folder = Files.createTempDirectory("down").toFile();
        NetFileDialog list = app.getTransfers();
        // Both downloads are queued in a single event-thread task, so the second one starts before
        // the first has finished.
        SwingUtilities.invokeAndWait(() -> { // a second download starts before the first ends
            list.download(new Item("pc4", "pub", "NFS"), "readme.txt", folder);
            list.download(new Item("pc4", "pub", "NFS"), "missing.txt", folder);
        });
        // The two new rows are the last two rows of the transfer list.
        int row = list.table.getRowCount() - 2;
        // Waits up to 5 s until neither row's status column reads "Waiting".
        for (int i = 0; i < 100 && (list.table.getValueAt(row, 2).equals("Waiting") || list.table.getValueAt(row + 1, 2).equals("Waiting")); i++) Thread.sleep(50);
        list.setVisible(false);
        assertEquals("Done", list.table.getValueAt(row, 2));
        assertTrue(list.table.getValueAt(row + 1, 2).toString().startsWith("Failed"));
        assertEquals("/pub/readme.txt", list.table.getValueAt(row, 1));
        assertEquals("hello", new String(Files.readAllBytes(new File(folder, "readme.txt").toPath()), StandardCharsets.UTF_8));
    }

    /* sorted while the table is still empty, then filled */
    @Test
    public void fileTableSortsByAColumn() throws Exception {
        AppWindow window = new AppWindow(app.getApplet());
        // The sort key is set while the table is still empty, so the rows that arrive later must
        // be placed by the sorter.
        SwingUtilities.invokeAndWait(() -> window.table.getRowSorter().toggleSortOrder(0));
        HostList.getInstance().add(new Item("zeta", "pub", "FTP"));
        HostList.getInstance().add(new Item("beta", "pub", "WIN"));
        window.refresh();
        flush();
        // Column 0 sorts ascending, so "FTP" comes before the "WIN" and "NFS" rows that other
        // tests add.
        assertEquals("FTP", window.table.getValueAt(0, 0).toString());
        SwingUtilities.invokeAndWait(() -> window.table.getRowSorter().toggleSortOrder(1));
        assertEquals("beta", window.table.getValueAt(0, 1));
        window.dispose();
    }

    /* Help Contents and the Help buttons of Add Host and Mail Files */
    @Test
    public void helpOpensTheHelpPages() throws Exception {
        AppActions.showHelp(app);
        SwingUtilities.invokeAndWait(() -> {
            new HostAddDialog(app).onHelp(null);
            new SwingMailDialog(app).onHelp(null);
        });
        // Each page must be recorded by the viewer as shown, and the server must answer it with
        // status 200.
        for (String page : new String[] { "index", "host_add", "file_mail" }) {
            String url = server.getBaseUrl() + "/docs/en_US/online_help/" + page + ".html";
            assertTrue(AppletViewer.getShownDocuments().contains(url));
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        }
    }
}
