import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

// A JTable that displays a list of files that can be
// downloaded using the NetFileApplet. The class provides
// methods that cause the table to update the appropriate
// row(s) based upon the outcome of a file download work
// request.
class DownloadTable extends JTable {

    private final NetFileDialog owner;

    // Public setup method that configures the table for display
    public void initialize() {
	configureTable();
	setColumnWidths();
    }

    // Public constructor for DownloadTable. Defers
    // construction to JTable and sets it's owner to
    // the given fileDialog.
    public DownloadTable (NetFileDialog fileDialog,
			  String cols[]) {
	// The model starts empty. Rows need three columns, since status goes in column 2 and widths
	// are set for columns 0 to 2.
	super(new DefaultTableModel(cols, 0));
	owner = fileDialog;
    }

    // public method that updates the status of the last
    // appended row in the file table.
    public void setLastRowStatus(String status) {
	DefaultTableModel dm = (DefaultTableModel)getModel();
	// Call only after addDownloadRow. On an empty table the index is -1 and setValueAt throws.
	int viewIdx = dm.getRowCount()-1;
	dm.setValueAt(status, viewIdx, 2);
    }

    // Private method that provides desirable table formatting
    private void configureTable() {
	setRowHeight(18);
	setShowVerticalLines(false);
	setShowHorizontalLines(false);
	// With auto-resize off, the preferred widths 220, 220 and 80 stay fixed. Their sum, 520,
	// matches the viewport width.
	setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	setRowSelectionAllowed(false);
	setColumnSelectionAllowed(false);
        getTableHeader().setReorderingAllowed(false);
	setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	setPreferredScrollableViewportSize(new Dimension(520,240));
	setSelectionBackground(Color.blue);
	setSelectionForeground(Color.white);
	setForeground(Color.black);

    }

    // Public method that provides a means of adding rows to the
    // file table.  Takes a filename, a remote directory and the
    // local directory. Adds the local path, the remote path under
    // the download directory and an initial status to a new row.
    public void addDownloadRow(String fileName, String dir, File theFile) {
	Vector row = new Vector();
	String localLocation = theFile.getAbsolutePath() + File.separator + fileName;
	row.add(localLocation);
	String remoteLocation;
	// The root gets no extra slash. Dir "/" gives "/<DownloadDir>/a.txt", and dir "home" gives
	// "/home/<DownloadDir>/a.txt".
	if (dir.equals("/")) {
	    remoteLocation = "/" + (String)owner.properties.get("DownloadDir") +
		"/" + fileName;
	}
	else {
	    remoteLocation = "/" + dir + "/" +(String)owner.properties.get("DownloadDir") +
		"/" + fileName;
	}
	row.add(remoteLocation);
	row.add(owner.app.getString("ndp.9")); //place holder for status
	DefaultTableModel dm = (DefaultTableModel)getModel();
	dm.addRow(row);
    }

    // Private method that sets the column sizes
    private void setColumnWidths() {
	TableColumnModel cm = getColumnModel();


	cm.getColumn(0).setPreferredWidth(220);

	cm.getColumn(1).setPreferredWidth(220);

	cm.getColumn(2).setPreferredWidth(80);


    }
}
