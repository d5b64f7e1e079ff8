import java.io.File;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * What the Swing front end's commands, menus and dialogs do.
 */
public class AppActions {

    public static void addHost(AppWindow app) {
	new HostAddDialog(app).setVisible(true);
    }

    /* the selected host, or null after telling the user to select one */
    private static Item selectedHost(AppWindow app) {
	Item item = app.getSelectedItem();
	if (item == null) {
	    // Null is still returned after the message, so callers must stop on it.
	    DialogUtils.showMessage(app, app.getString("nmw.9"));
	}
	return item;
    }

    /* uploads a local file to the selected host's share */
    public static void upload(AppWindow app) {
	Item item = selectedHost(app);
	if (item == null) return;
	JFileChooser chooser = new JFileChooser();
	if (chooser.showOpenDialog(app) != JFileChooser.APPROVE_OPTION) return;
	upload(app, item, chooser.getSelectedFile());
    }

    /**
     * User, domain and share password go empty, and the target directory is the share root "/".
     * The dialog is returned without setVisible being called here.
     */
    static UploadDialog upload(AppWindow app, Item item, File file) {
	HashMap params = new HashMap();
	params.put("LocalFileNamePath", file.getAbsolutePath());
	params.put("FileName", file.getName());
	params.put("CharSet", app.getSettings().getCharset());
	params.put("Locale", AppResources.locale);
	params.put("NTDomName", "");
	params.put("SystemName", item.getName());
	params.put("SysType", item.toString());
	params.put("UserID", "");
	params.put("Dir", "/");
	params.put("ShareName", item.getLocation());
	params.put("SharePwd", "");
	return new UploadDialog(app, params);
    }

    public static void mail(AppWindow app) {
	// Only a selection is required. The selected item is not passed to the mail dialog.
	if (selectedHost(app) == null) return;
	new SwingMailDialog(app).setVisible(true);
    }

    /* downloads a file of the selected host's share into a local folder */
    public static void download(AppWindow app) {
	Item item = selectedHost(app);
	if (item == null) return;
	String fileName = JOptionPane.showInputDialog(app, app.getString("ndp.1"));
	// Null means the prompt was cancelled. An empty name also stops before the folder chooser.
	if (fileName == null || fileName.equals("")) return;
	JFileChooser chooser = new JFileChooser();
	// Only folders can be picked, because the file name comes from the prompt above.
	chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	if (chooser.showSaveDialog(app) != JFileChooser.APPROVE_OPTION) return;
	app.getTransfers().download(item, fileName, chooser.getSelectedFile());
    }

    public static void showHelp(AppWindow app) {
	showPage(app, "index");
    }

    /* the help page of a topic, in the browser's help window */
    public static void showPage(AppWindow app, String page) {
	// The topic is lowercased and ".html" appended, so "Index" and showHelp's "index" both open
	// "index.html". page must not be null.
	new HelpLauncher(AppResources.locale).showHelp(app.getApplet(), page.toLowerCase() + ".html");
    }

    public static void showAbout(AppWindow app) {
	InfoFormatter formatter = new InfoFormatter();
	new ConfirmOptionPane(formatter, app.format("nmw.10", AppResources.releaseVersion),
			      JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION)
	    .showDialog(app, app.getString("hmh.7"));
    }

    /* Enter in a form dialog: the form is sent */
    public static void commit(SwingBaseDialog dialog) {
	dialog.onSend(null);
    }
}
