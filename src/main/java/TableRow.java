import java.awt.Font;
import java.awt.Rectangle;

/**
 * One row of an ItemList: the text of column 0 and a Cell for every column. The list sets the
 * bounds when it lays out its rows.
 */
public class TableRow
{
	Cell[] cells;
	Font font;
	Rectangle bounds;

	public TableRow(String[] columns)
	{
		cells = new Cell[columns.length];
		for(int i = 0; i < columns.length; ++i)
			cells[i] = new Cell(columns[i]);
		// Bounds start as an empty rectangle at 0,0 until the list lays out the row.
		bounds = new Rectangle();
	}

	public String getText()
	{
		// An empty column array gives an empty string instead of reading a missing first cell.
		return cells.length > 0 ? cells[0].getName() : "";
	}

	/**
	 * A row with fewer columns answers a blank Cell, so it sorts before any text.
	 */
	public Cell getCell(int index)
	{
		if(index < cells.length)
			return cells[index];
		return new Cell();
	}

	public Rectangle getBounds()
	{
		return bounds;
	}
}
