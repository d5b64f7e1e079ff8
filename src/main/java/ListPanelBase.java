/*
 * Adds column sorting and hover highlighting to a row list. Clicking a header sorts by that
 * column, or reverses the rows when it is already the sort column. Columns registered through
 * setSelected sort as integers, and all others sort as case-insensitive text, both with one
 * in-place quicksort built on swap. Every insertion method passes resort false to the superclass
 * and then, when asked, sorts once by column 0. Selected rows keep their selection across sorting
 * and reversal.
 */
import java.awt.Font;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.util.Vector;

public class ListPanelBase extends ItemList
{
	boolean sortEnabled;
	/**
	 * Row last drawn with the XOR hover highlight, or -1 for none.
	 */
	int lastSelected;
	boolean selectable;
	/**
	 * Header clicks are ignored while this is false, and highlightRow clears it while drawing.
	 */
	boolean interactive;
	/**
	 * Column indices that sort numerically. Calling setSelected(l, true) twice stores l twice, and
	 * one false call then removes only one copy.
	 */
	Vector selectedIndices;
	/**
	 * Column of the current ascending order, or -1 after a reversal or setItems, so that the next
	 * header click sorts rather than reverses.
	 */
	protected int sortColumn = 0;

	public void swap(int i, int j)
	{
		TableRow r0 = (TableRow)rows.elementAt(i);
		rows.setElementAt((TableRow)rows.elementAt(j), i);
		rows.setElementAt(r0, j);
	}

	protected void onHeaderClick(int columnIndex)
	{
		if(!interactive)
			return;
		if(columnIndex == sortColumn)
			reverseOrder();
		else
			sortByColumn(columnIndex);
	}

	public void sortByColumn(int index)
	{
		if(!sortEnabled)
			return;
		if(locked)
			return;
		sortColumn = index;
		// Selected rows are saved as objects because sorting moves their indices. They are
		// selected again at their new positions afterwards.
		Vector elements = new Vector();
		for(int i = 0; i < selectedRows.length; ++i)
			elements.addElement(rows.elementAt(selectedRows[i]));
		if(selectedIndices.contains(new Integer(index)))
			quickSortNumeric(0, rows.size() - 1, index);
		else
			quickSortText(0, rows.size() - 1, index);
		selectedRows = new int[0];
		for(int i = 0; i < elements.size(); ++i)
			selectRow(indexOfRow((TableRow)elements.elementAt(i)), false);
		refreshList();
	}

	public synchronized void addString(String text)
	{
		insertString(text, -1, true);
	}

	public void setItems(Object[] o, int sortColumn)
	{
		super.setItems(o, sortColumn);
		this.sortColumn = -1;
	}

	/**
	 * Sorts rows l to h inclusive. The partition's returned index stays in the left part, so
	 * recursion uses l..newLo and newLo+1..h.
	 */
	public void quickSortNumeric(int l, int h, int index)
	{
		if(h > l)
		{
			int newLo = partitionNumeric(l, h, index);
			quickSortNumeric(l, newLo, index);
			quickSortNumeric(newLo + 1, h, index);
		}
	}

	public synchronized void insertItem(Object o, int index, boolean resort)
	{
		super.insertItem(o, index, false);
		if(resort)
			resort();
	}

	public synchronized void addItemWithFont(String text, Font f, int index, boolean resort)
	{
		super.addFontItem(text, f, index);
		if(resort)
			resort();
	}

	public void setSelected(int l, boolean s)
	{
		if(s)
			selectedIndices.addElement(new Integer(l));
		else if(selectedIndices.contains(new Integer(l)))
			selectedIndices.removeElement(new Integer(l));
	}

	/**
	 * Hoare partition with the first row's value as pivot. j scans down past larger values, i
	 * scans up past smaller ones, and out-of-place pairs are swapped until the scans cross. For
	 * values 3,1,2, rows 0 and 2 swap to give 2,1,3, and the method returns 1. A non-integer cell
	 * makes parseInt throw NumberFormatException.
	 */
	protected int partitionNumeric(int l, int h, int index)
	{
		int v;
		// Column 0 uses the row's own text, and other columns use that row's cell.
		if(index == 0)
			v = Integer.parseInt(((TableRow)rows.elementAt(l)).getText());
		else
			v = Integer.parseInt(((TableRow)rows.elementAt(l)).getCell(index).getName());
		int i = l - 1;
		int j = h + 1;
		while(true)
		{
			if(index == 0)
			{
				while(Integer.parseInt(((TableRow)rows.elementAt(--j)).getText()) > v && j < rows.size())
					;
				while(Integer.parseInt(((TableRow)rows.elementAt(++i)).getText()) < v && i > 0)
					;
			}
			else
			{
				while(Integer.parseInt(((TableRow)rows.elementAt(--j)).getCell(index).getName()) > v && j < rows.size())
					;
				while(Integer.parseInt(((TableRow)rows.elementAt(++i)).getCell(index).getName()) < v && i > 0)
					;
			}
			if(i >= j)
				break;
			swap(i, j);
		}
		return j;
	}

	public ListPanelBase(boolean useOnePixelLabel)
	{
		super(useOnePixelLabel);
		sortEnabled = true;
		interactive = true;
		lastSelected = -1;
		selectable = false;
		selectedIndices = new Vector();
	}

	/**
	 * lastSelected is reset so that highlightRow does not XOR a row drawn before this paint.
	 */
	public void paintList(Graphics g)
	{
		super.paintList(g);
		lastSelected = -1;
	}

	public void quickSortText(int lo0, int hi0, int colIndex)
	{
		if(hi0 > lo0)
		{
			int lo = lo0;
			int hi = hi0;
			int h = partitionText(lo, hi, colIndex);
			quickSortText(lo, h, colIndex);
			quickSortText(h + 1, hi, colIndex);
		}
	}

	/**
	 * Same partition as partitionNumeric, but comparing upper-cased text, so "apple" and "Apple"
	 * count as equal.
	 */
	protected int partitionText(int l, int h, int index)
	{
		String v;
		if(index == 0)
			v = ((TableRow)rows.elementAt(l)).getText();
		else
			v = ((TableRow)rows.elementAt(l)).getCell(index).getName();
		int i = l - 1;
		int j = h + 1;
		while(true)
		{
			if(index == 0)
			{
				while(((TableRow)rows.elementAt(--j)).getText().toUpperCase().compareTo(v.toUpperCase()) > 0 && j < rows.size())
					;
				while(((TableRow)rows.elementAt(++i)).getText().toUpperCase().compareTo(v.toUpperCase()) < 0 && i > 0)
					;
			}
			else
			{
				while(((TableRow)rows.elementAt(--j)).getCell(index).getName().toUpperCase().compareTo(v.toUpperCase()) > 0 && j < rows.size())
					;
				while(((TableRow)rows.elementAt(++i)).getCell(index).getName().toUpperCase().compareTo(v.toUpperCase()) < 0 && i > 0)
					;
			}
			if(i >= j)
				break;
			swap(i, j);
		}
		return j;
	}

	public synchronized void addFontItem(String text, Font f, int index)
	{
		// Routes the superclass entry point through the resorting variant, so font items get
		// sorted too.
		addItemWithFont(text, f, index, true);
	}

	public void reverseOrder()
	{
		if(locked)
			return;
		// Selected indices are mirrored before the rows move. With 5 rows, row 1 becomes row 3.
		for(int i = 0; i < selectedRows.length; ++i)
		{
			int row = selectedRows[i];
			row = rows.size() - row - 1;
			selectedRows[i] = row;
		}
		for(int i = 0, j = rows.size() - 1; i < j; i++, j--)
			swap(i, j);
		refreshList();
		sortColumn = -1;
	}

	public void setSortEnabled(boolean value)
	{
		sortEnabled = value;
	}

	/**
	 * XOR fills undo themselves, so filling the new row and filling the previous row again moves
	 * the highlight without a repaint. Rows that are already selected are never filled.
	 */
	protected void highlightRow(int x, int y)
	{
		if(!selectable)
			return;
		interactive = false;
		int row = rowAt(x, y);
		if(row > -1)
		{
			TableRow r = (TableRow)rows.elementAt(row);
			Graphics g = getGraphics();
			if(g == null)
				return;
			g.setXORMode(getBackground());
			g.setColor(SystemColor.textHighlight);
			// Staying on the same row draws nothing.
			if(row != lastSelected)
			{
				if(!isRowSelected(row))
					g.fillRect(r.getBounds().x + 3, r.getBounds().y - getBounds().y + 1, getListArea().width - 5, r.getBounds().height - 1);
				if(lastSelected != -1 && !isRowSelected(lastSelected))
				{
					TableRow oldR = (TableRow)rows.elementAt(lastSelected);
					g.fillRect(oldR.getBounds().x + 3, oldR.getBounds().y - getBounds().y + 1, getListArea().width - 5, oldR.getBounds().height - 1);
				}
			}
			lastSelected = row;
		}
		interactive = true;
	}

	public synchronized void insertRow(TableRow row, int index, boolean resort)
	{
		super.insertRow(row, index, false);
		if(resort)
			resort();
	}

	public synchronized void addRow(TableRow row)
	{
		insertRow(row, -1, true);
	}

	public synchronized void insertString(String text, int index, boolean resort)
	{
		super.insertString(text, index, false);
		if(resort)
			resort();
	}

	/**
	 * Resorting always uses column 0, whatever column was chosen last.
	 */
	public void resort()
	{
		sortByColumn(0);
	}
}
