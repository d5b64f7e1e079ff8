/*
 * Lists downloads in a DownloadTable and runs each one on its own thread. download records the
 * host location, adds a row, shows the dialog and starts a thread that calls fetch. The returned
 * status text is written into column 2 of that row on the event thread. fetch first sends an Open
 * request carrying a timestamp id, then reads the whole file for that id from the open servlet
 * into memory, and writes it to the target file unless the reply reports an error. begin and end
 * switch the owner window's cursor between wait and default.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The Swing front end's transfers: the list of downloads (a DownloadTable) with each one's
 * status. A download asks the open/download servlet to open the file, then fetches it into the
 * chosen local folder. properties holds the share that the latest download comes from
 * (DownloadDir). Enter closes the list.
 */
class NetFileDialog extends JDialog {

    final AppWindow app;
    /**
     * Holds only "DownloadDir", overwritten by each download with the host's location.
     */
    final Hashtable properties = new Hashtable();
    final DownloadTable table;

    NetFileDialog(AppWindow app) {
	super(app, app.getString("ndp.2"), false);
	this.app = app;
	table = new DownloadTable(this, new String[] { app.getString("ndp.3"),
						       app.getString("ndp.4"), app.getString("ndp.5") });
	table.initialize();
	table.addKeyListener(new SwingEnterKeyListener(this));
	getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
	pack();
    }

    void onEnterKey(KeyEvent e) {
	setVisible(false);
    }

    /* a transfer begins or ends: the window shows it by its cursor */
    void begin() {
	app.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    void end() {
	app.setCursor(Cursor.getDefaultCursor());
    }

    void download(final Item host, final String fileName, final File folder) {
	properties.put("DownloadDir", host.getLocation());
	// The row index is taken before the row is added, so it is the new row's index: with 2
	// existing rows, the status goes to row 2.
	final int row = table.getRowCount();
	table.addDownloadRow(fileName, "/", folder);
	setVisible(true);
	new Thread() {
	    public void run() {
		final String status = fetch(host, fileName, new File(folder, fileName));
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			table.setValueAt(status, row, 2);
		    }
		});
	    }
	}.start();
    }

    private String fetch(Item host, String fileName, File target) {
	try {
	    // The timestamp id ties the Open request to the later downloadFolder URL that fetches the
	    // data.
	    String id = DialogUtils.currentTimeStamp();
	    Hashtable params = new Hashtable();
	    params.put("func", "Open");
	    params.put("filename", fileName);
	    params.put("nfid", id);
	    params.put("machine", host.getName());
	    params.put("type", host.toString());
	    params.put("VMS", host.getLocation());
	    params.put("dir", "/");
	    params.put("username", "");
	    params.put("pass", "");
	    ServerRequest req = new ServerRequest(app.getApplet(), params, AppResources.openServletUrl);
	    req.enableHeaders();
	    req.addHeader("NetFileOpenFileProcessMethod", "ObjectProcessor");
	    BufferedReader reply = req.send();
	    String line = reply.readLine();
	    reply.close();
	    // A missing reply or one starting with "ERROR" becomes the ndp.7 status with the text
	    // after "ERROR:", so "ERROR:denied" reports "denied".
	    if (line == null || line.trim().startsWith("ERROR")) {
		return app.format("ndp.7", line == null ? "" : line.trim().substring("ERROR:".length()));
	    }
	    URL url = new URL(app.getApplet().getCodeBase(), AppResources.openServletUrl + "?nfid=" + id
			      + "&function=downloadFolder&locale=" + AppResources.locale);
	    InputStream in = url.openStream();
	    // The whole body is buffered first, so the error marker is checked before the target file
	    // is created.
	    ByteArrayOutputStream data = new ByteArrayOutputStream();
	    byte[] buffer = new byte[8192];
	    for (int n; (n = in.read(buffer)) > -1; ) data.write(buffer, 0, n);
	    in.close();
	    // Only the first 256 bytes, decoded as ISO-8859-1, are checked for the error prefix. An
	    // empty body passes the check and writes an empty file.
	    String start = new String(data.toByteArray(), 0, Math.min(data.size(), 256), "ISO-8859-1");
	    if (start.startsWith("NetFileOpenFileError:")) {
		return app.format("ndp.7", start.substring("NetFileOpenFileError:".length()).trim());
	    }
	    FileOutputStream out = new FileOutputStream(target);
	    data.writeTo(out);
	    out.close();
	    return app.getString("ndp.6");
	}
	catch (Exception e) {
	    e.printStackTrace();
	    // Any exception's message becomes the ndp.7 status for that row.
	    return app.format("ndp.7", e.getMessage());
	}
    }
}
