import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file manager's first jobs: start, machines, shares and folders, against the stand-in file servlet. */
public class NetFileJobsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GatewayServer server;
    private AppletViewer viewer;
    private NetFileApplet applet;
    private MainPanel frame;

    @Before
    public void start() throws Exception
    {
        File root = tmp.getRoot();
        // mkdirs creates docs as well, which the readme write below needs.
        new File(root, "docs/reports").mkdirs();
        Files.writeString(new File(root, "docs/readme.txt").toPath(), "hello");
        server = new GatewayServer(0, new File("stubs/www"));
        server.addHandler("/netfile/main", new NetFileServlet(root));
        server.start();
        viewer = AppletViewer.open(server.getBaseUrl() + "/netfile.html");
        applet = (NetFileApplet) viewer.getApplet();
        frame = applet.frame;
    }

    @After
    public void stop()
    {
        viewer.close();
        server.stop();
    }

    @Test
    public void startOpensTheFrameWithItsMenus()
    {
        assertTrue(frame.isShowing());
        // The frame's menu bar carries four menus.
        assertEquals(4, frame.getMenuBar().getMenuCount());
        assertTrue(frame.closeItem.isEnabled());
        assertTrue(!frame.addMachineItem.isEnabled());
        // A press then a click at (40,5), near the top of the tree, selects a row. Only after that
        // is Add Machine enabled, while Add Share stays disabled.
        ClickSource tree = frame.mainPanel.getClickSource();
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 40, 5, 1, false));
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 40, 5, 1, false));
        assertTrue(frame.addMachineItem.isEnabled());
        assertTrue(!frame.addShareItem.isEnabled());
    }

    @Test
    public void addAndRemoveMachinesAndRefuseAnEmptyName() throws Exception
    {
        MachineRegistry registry = applet.getRegistry();
        // The empty type argument reads back as machine type NFS.
        registry.addEntryChecked("fileserver", "", "", "Unicode(UTF-8)", true);
        ConnectionSettings machine = registry.getEntry("fileserver");
        assertEquals("NFS", machine.getMachineType());
        // The tree has one row before any machine, so adding makes two and removing goes back to
        // one.
        assertEquals(2, frame.mainPanel.getClickSource().getRows().size());

        frame.mainPanel.removeObject(machine);
        assertNull(registry.getEntry("fileserver"));
        assertEquals(1, frame.mainPanel.getClickSource().getRows().size());

        // addMachine opens a DataEntryDialog. Pressing enter with its fields untouched submits an
        // empty name, which must set errorDialog and leave the registry empty.
        frame.mainPanel.addMachine();
        for (Window w : Window.getWindows())
            if (w instanceof DataEntryDialog && w.isShowing()) {
                ((DataEntryDialog) w).handleAction("enter");
                w.dispose();
            }
        assertNotNull(frame.errorDialog);
        assertTrue(registry.getAllEntries().isEmpty());
    }

    @Test
    public void listSharesAndBrowseFolders() throws Exception
    {
        MachineRegistry registry = applet.getRegistry();
        registry.addEntryChecked("winbox", "", "Windows", "Unicode(UTF-8)", true);
        ConnectionSettings win = registry.getEntry("winbox");
        // expand(true) asks the servlet for shares; a Windows machine's first share targets the
        // docs folder.
        win.expand(true);
        assertEquals("docs", ((FtpEntry) win.getShares().elementAt(0)).getTargetPath());

        registry.addEntryChecked("fileserver", "", "", "Unicode(UTF-8)", true);
        ConnectionSettings machine = registry.getEntry("fileserver");
        // Adds a share on the /docs path to the NFS machine.
        machine.DataEntry(frame, null, null, "/docs", true);
        FtpEntry share = (FtpEntry) machine.getShares().elementAt(0);
        // Pressing the share's node lists its files, so readme.txt appears. The node's first child
        // is the reports folder.
        frame.mainPanel.nodePressed(frame.mainPanel.addNode(share), false);
        assertNotNull(frame.getFile("readme.txt"));
        DialogState reports = (DialogState) frame.mainPanel.addNode(share).getChildren().elementAt(0);
        assertEquals("reports", reports.getLabel());

        // Pressing reports replaces the file list, so readme.txt is gone. A file written
        // afterwards shows only once refreshFiles reads the folder again.
        frame.mainPanel.nodePressed(reports, false);
        assertNull(frame.getFile("readme.txt"));
        Files.writeString(new File(tmp.getRoot(), "docs/reports/q3.txt").toPath(), "q3");
        frame.refreshFiles();
        assertNotNull(frame.getFile("q3.txt"));
    }
}
