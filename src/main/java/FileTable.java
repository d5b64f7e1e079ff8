import java.awt.List;
import java.util.Vector;

/**
 * The file list of the main frame: one row a file (name, size, date). Rows are found again by the
 * file's name, which is the key of MainPanel's file table.
 */
class FileTable extends List {
    private MainPanel owner;
    /**
     * Holds each row's file name at the same index as its List item, so both must change together.
     */
    private Vector names = new Vector();

    /* the row of the last click: in multiple mode a double click selects and deselects it */
    private int clickedRow = -1;

    FileTable(MainPanel owner, int rows, boolean multipleMode) {
        super(rows, multipleMode);
        this.owner = owner;
        addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                // For a java.awt.List the event item is the row index as an Integer.
                clickedRow = ((Integer)e.getItem()).intValue();
            }
        });
    }

    void setOwner(MainPanel owner) {
        this.owner = owner;
    }

    /**
     * Name, size and date, padded into columns.
     */
    void addEntry(FileOperations file) {
        String name = file.getDirectory();
        StringBuffer row = new StringBuffer(name);
        // At least one space is added, so names of 32 or more characters are still set off;
        // shorter ones pad to 32.
        do {
            row.append(' ');
        } while (row.length() < 32);
        String size = file.getUserDir();
        // Right-aligned in 12 columns; a longer value is not cut.
        for (int i = size.length(); i < 12; i++) {
            row.append(' ');
        }
        row.append(size).append("  ").append(file.getMachineName());
        names.addElement(name);
        add(row.toString());
    }

    public void removeAll() {
        clickedRow = -1;
        names.removeAllElements();
        super.removeAll();
    }

    /**
     * The names of all selected rows; empty when none is selected.
     */
    Object[] getSelectedEntries() {
        return getSelectedNames();
    }

    /**
     * The name of the single selected row; with none selected the row under the last click, or null.
     */
    Object getSelectedEntry() {
        return getSelectedName();
    }

    String[] getSelectedNames() {
        int[] rows = getSelectedIndexes();
        String[] selected = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            selected[i] = (String)names.elementAt(rows[i]);
        }
        return selected;
    }

    String getSelectedName() {
        int row = getSelectedIndex();
        // With several rows selected getSelectedIndex is -1 but the click fallback is skipped, so
        // null is returned.
        if (row < 0 && getSelectedIndexes().length == 0) row = clickedRow;
        if (row < 0 || row >= names.size()) return null;
        return (String)names.elementAt(row);
    }
}
