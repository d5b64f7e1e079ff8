/*
 * Table model whose rows each hold an Item, its name, its location and an empty fourth cell; no
 * cell is editable.
 */
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class NetFileTableModel extends DefaultTableModel {

    private void addEntryRow(Item theItem) {
	Vector row = new Vector();
	row.add(theItem);
	row.add(theItem.getName());
	row.add(theItem.getLocation());
	row.add("");
	addRow(row);
    }

    public void addRows(Item[] items) {
	for (int i=0; i<items.length; i++) {
	    addEntryRow(items[i]);
	}
    }

    public boolean isCellEditable(int rowIndex,
				  int vColIndex) {
	return false;
    }

    public NetFileTableModel
	(Object[] colNames, int rows) {
	super(colNames, rows);
    }

    public void clearRows() {
	// Removes from the front until no rows are left, so it ends with an empty model.
	while (getRowCount() > 0) {
	    removeRow(0);
	}
    }

    public Class getColumnClass(int columnIndex) {
	// The class comes from the row 0 value, so column types follow whatever the first row holds.
	return getValueAt(0, columnIndex).getClass();
    }
}
