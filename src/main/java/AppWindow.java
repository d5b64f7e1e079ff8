import java.awt.BorderLayout;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

/**
 * The Swing front end's main window, opened by NetFileApplet when its page asks for it: the
 * table of hosts (sorted by a click on a column head), the command buttons and the Help menu.
 * Its strings come from the NetFileSwing bundle of the code base.
 */
public class AppWindow extends ClosableFrame implements Controller {

    private final NetFileApplet applet;
    private final ResourceBundle strings;
    private final NetFileSettings settings;
    private final IconLoader iconLoader;
    private final NetFileDialog transfers;
    private final NetFileTableModel model;
    final JTable table;

    public AppWindow(NetFileApplet applet) {
	super(AppResources.appName);
	this.applet = applet;
	// The bundle loader's parent is null, so only the bootstrap loader and the applet's code base
	// are searched, not the application class path.
	strings = ResourceBundle.getBundle("NetFileSwing", Locale.getDefault(),
	    new URLClassLoader(new URL[] { applet.getCodeBase() }, null));
	settings = new NetFileSettings(applet);
	iconLoader = new IconLoader(applet.getCodeBase());
	transfers = new NetFileDialog(this);
	// Four columns, the last with an empty heading; the model starts with no rows.
	model = new NetFileTableModel(new Object[] { getString("nmw.1"), getString("nmw.2"),
						     getString("nmw.3"), "" }, 0);
	table = new JTable(model);
	TableRowSorter sorter = new TableRowSorter(model);
	// the type column sorts by type, then by name
	final ItemComparator byType = new ItemComparator() {
	    public int compare(Item a, Item b) {
		return a.toString().equals(b.toString())
		    ? a.getName().compareTo(b.getName()) : a.toString().compareTo(b.toString());
	    }
	};
	// The sorter passes model values of column 0 here, so that column must hold Items or the cast
	// fails.
	sorter.setComparator(0, new Comparator() {
	    public int compare(Object o1, Object o2) {
		return byType.compare((Item)o1, (Item)o2);
	    }
	});
	// the other columns sort as text: the sorter need not ask the model, which reads row 0,
	// for their class, and an empty table sorts too
	for (int i = 1; i < model.getColumnCount(); i++) sorter.setComparator(i, Collator.getInstance());
	table.setRowSorter(sorter);
	JMenuBar menuBar = new JMenuBar();
	menuBar.add(new HelpMenuBuilder(this).getHelpMenu());
	setJMenuBar(menuBar);
	getContentPane().add(new CommandPanel(this), BorderLayout.NORTH);
	getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
	pack();
	setVisible(true);
    }

    public String getString(String key) {
	return strings.getString(key);
    }

    public String format(String key, String arg) {
	return MessageFormat.format(getString(key), new Object[] { arg });
    }

    public String getMessage(String key, String arg) {
	return format(key, arg);
    }

    public IconLoader getIconLoader() {
	return iconLoader;
    }

    public NetFileSettings getSettings() {
	return settings;
    }

    public NetFileApplet getApplet() {
	return applet;
    }

    public NetFileDialog getTransfers() {
	return transfers;
    }

    /* the selected host, or null */
    Item getSelectedItem() {
	int row = table.getSelectedRow();
	// The selected row is in view order and is mapped to the model row before its Item in column 0
	// is read.
	return row < 0 ? null : (Item)model.getValueAt(table.convertRowIndexToModel(row), 0);
    }

    /* reloads the table from the host list, on the event thread */
    public void refresh() {
	// Clearing and refilling run in one task on the event thread, so no paint can fall between
	// them.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		model.clearRows();
		model.addRows(HostList.getInstance().getItems());
	    }
	});
    }

    public void update() {
	// Only repaints; use refresh to reload rows from the host list.
	table.repaint();
    }
}
