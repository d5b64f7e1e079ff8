/*
 * Contract between a grid and its data. It covers text and an arbitrary data object for each row
 * header, column header and cell. It also covers row and column counts with range insert and
 * delete, whole rows as Vectors, and a per-column comparison of two rows.
 */
import java.util.Vector;

/** 
 * <P> The methods used by the grid to display information in the grid 
*/

	public interface GridData 
{

	String getColHeaderText(int col);
	void setColHeaderText(int col, String text);
	String getRowHeaderText(int row);
	void setRowHeaderText(int row, String text);
	int getNumRows();
	int getNumCols();
	String getCellText(int row, int col); 
	void deleteCols(int colStart, int count);
	void deleteRows(int rowStart, int count);
	Object getColHeaderData(int col);
	void setColHeaderData(int col, Object colData);
	Object getRowHeaderData(int row); 
	void setRowHeaderData(int row, Object rowData);
	Object getCellData(int row, int col);
	void setCellData(int row, int col, Object cellData);
	void setCellText(int row, int col, String text);
	void setNumRows(int rows); 
	void setNumCols(int cols); 
	void insertRows(int first, int count);
	void insertCols(int first, int count);
	int compare(Object row1, Object row2, int col);
	Vector getRowData(int row);
	void setRowData(int row, Vector rowData);

}
