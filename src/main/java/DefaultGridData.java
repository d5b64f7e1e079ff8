/*
 * Stores grid cells as a Vector of row Vectors kept numCols wide, with parallel Vectors of row and
 * column headers. It turns the grid's 1-based positions into Vector indexes by subtracting one.
 * Resizing goes through insertRows/insertCols and deleteRows/deleteCols, which keep row widths,
 * header counts and numCols in step; setNumRows and setNumCols only work out which of these to
 * call. The text accessors wrap the object accessors, returning null for a null cell and storing a
 * text as the cell object itself.
 */
import java.io.Serializable;
import java.util.Vector;

/**
 * The grid's own data store: a Vector of rows, each a Vector of cell objects, plus the row and
 * column header objects. Rows and columns are 1-based. The grid passes cells as (col, row); a
 * cell's text is its object as a String.
 */
public class DefaultGridData implements GridData, Serializable {

    private Vector rows = new Vector();
    private Vector colHeaders = new Vector();
    private Vector rowHeaders = new Vector();
    /**
     * Kept apart from the rows so that a grid with no rows still knows its width, which insertRows
     * uses for each new row.
     */
    private int numCols;

    public DefaultGridData(int rows, int cols) {
        setNumCols(cols);
        setNumRows(rows);
    }

    public int getNumRows() {
        return rows.size();
    }

    public int getNumCols() {
        return numCols;
    }

    /**
     * With 5 rows and n = 3, this deletes 2 rows starting at row 4; with n = 5 it calls insertRows
     * with a count of 0, which does nothing.
     */
    public void setNumRows(int n) {
        if (n < rows.size())
            deleteRows(n + 1, rows.size() - n);
        else
            insertRows(rows.size() + 1, n - rows.size());
    }

    public void setNumCols(int n) {
        if (n < numCols)
            deleteCols(n + 1, numCols - n);
        else
            insertCols(numCols + 1, n - numCols);
    }

    public void insertRows(int first, int count) {
        for (int i = 0; i < count; i++) {
            Vector row = new Vector();
            row.setSize(numCols);
            // Each pass inserts at the same index, so count new empty rows end up starting at
            // first and the old rows from there move down by count; their headers start as empty
            // strings, not null.
            rows.insertElementAt(row, first - 1);
            rowHeaders.insertElementAt("", first - 1);
        }
    }

    public void insertCols(int first, int count) {
        for (int i = 0; i < count; i++) {
            colHeaders.insertElementAt("", first - 1);
            // Every existing row gets a null cell at the new header's index, which keeps all rows
            // numCols wide.
            for (int r = 0; r < rows.size(); r++)
                ((Vector)rows.elementAt(r)).insertElementAt(null, first - 1);
        }
        numCols += count;
    }

    public void deleteRows(int rowStart, int count) {
        for (int i = 0; i < count; i++) {
            // Removing at the same index count times deletes consecutive rows because the later
            // ones shift up after each removal; rowStart 4 with count 2 removes rows 4 and 5.
            rows.removeElementAt(rowStart - 1);
            rowHeaders.removeElementAt(rowStart - 1);
        }
    }

    public void deleteCols(int colStart, int count) {
        for (int i = 0; i < count; i++) {
            colHeaders.removeElementAt(colStart - 1);
            for (int r = 0; r < rows.size(); r++)
                ((Vector)rows.elementAt(r)).removeElementAt(colStart - 1);
        }
        numCols -= count;
    }

    public Object getCellData(int col, int row) {
        // The row is looked up before the column. With 1-based positions, (1, 1) is the first
        // cell, and a position out of range makes Vector throw ArrayIndexOutOfBoundsException.
        return ((Vector)rows.elementAt(row - 1)).elementAt(col - 1);
    }

    public void setCellData(int col, int row, Object cellData) {
        ((Vector)rows.elementAt(row - 1)).setElementAt(cellData, col - 1);
    }

    public String getCellText(int col, int row) {
        Object data = getCellData(col, row);
        return data == null ? null : data.toString();
    }

    public void setCellText(int col, int row, String text) {
        setCellData(col, row, text);
    }

    public Object getColHeaderData(int col) {
        return colHeaders.elementAt(col - 1);
    }

    public void setColHeaderData(int col, Object colData) {
        colHeaders.setElementAt(colData, col - 1);
    }

    public String getColHeaderText(int col) {
        Object data = getColHeaderData(col);
        return data == null ? null : data.toString();
    }

    public void setColHeaderText(int col, String text) {
        setColHeaderData(col, text);
    }

    public Object getRowHeaderData(int row) {
        return rowHeaders.elementAt(row - 1);
    }

    public void setRowHeaderData(int row, Object rowData) {
        rowHeaders.setElementAt(rowData, row - 1);
    }

    public String getRowHeaderText(int row) {
        Object data = getRowHeaderData(row);
        return data == null ? null : data.toString();
    }

    public void setRowHeaderText(int row, String text) {
        setRowHeaderData(row, text);
    }

    public Vector getRowData(int row) {
        return (Vector)rows.elementAt(row - 1);
    }

    public void setRowData(int row, Vector rowData) {
        // The new row Vector is stored as given, and its length is not checked against numCols.
        rows.setElementAt(rowData, row - 1);
    }

    /**
     * Compares two cells of column col by their text; an empty cell sorts first.
     */
    public int compare(Object cell1, Object cell2, int col) {
        String s1 = cell1 == null ? "" : cell1.toString();
        String s2 = cell2 == null ? "" : cell2.toString();
        // col is not used here. String.compareTo is case-sensitive, so "B" sorts before "a".
        return s1.compareTo(s2);
    }
}
