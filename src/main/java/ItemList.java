import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Vector;

/**
 * List of TableRow objects, one row per line with its cells in equal columns, and a vertical
 * scroll bar when the rows do not fit. A click selects a row, a control-click adds or removes one.
 * Row bounds have x relative to the list and y relative to the list's parent, as highlightRow
 * expects.
 */
public class ItemList extends Panel implements AdjustmentListener
{
	/**
	 * rows holds TableRow objects. selectedRows holds distinct indices into rows, in the order
	 * they were selected.
	 */
	protected Vector rows = new Vector();
	protected int[] selectedRows = new int[0];
	protected boolean locked;
	/** true draws a one-pixel line around the list, false a two-pixel sunken border */
	boolean onePixelBorder;
	Scrollbar scrollbar;
	/**
	 * firstRow is the index of the top visible row. refreshList keeps it between 0 and rows.size()
	 * minus the visible count.
	 */
	int firstRow;

	public ItemList(boolean useOnePixelLabel)
	{
		onePixelBorder = useOnePixelLabel;
		setLayout(null);
		setBackground(SystemColor.text);
		scrollbar = new Scrollbar(Scrollbar.VERTICAL);
		scrollbar.addAdjustmentListener(this);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);
	}

	/**
	 * Replaces all rows, kept in the order given; sortColumn is left to subclasses that sort.
	 */
	public void setItems(Object[] o, int sortColumn)
	{
		// The selection and scroll are reset first, since old indices would otherwise point at the
		// new rows.
		rows.removeAllElements();
		selectedRows = new int[0];
		firstRow = 0;
		for(int i = 0; i < o.length; ++i)
			insertItem(o[i], -1, false);
		refreshList();
	}

	/**
	 * A String[] gives one cell per column, a TableRow is taken as it is, anything else is one
	 * column of its text.
	 */
	public synchronized void insertItem(Object o, int index, boolean resort)
	{
		TableRow row;
		if(o instanceof TableRow)
			row = (TableRow)o;
		else if(o instanceof String[])
			row = new TableRow((String[])o);
		else
			row = new TableRow(new String[] {String.valueOf(o)});
		insertRow(row, index, false);
	}

	public synchronized void insertString(String text, int index, boolean resort)
	{
		insertRow(new TableRow(new String[] {text}), index, false);
	}

	public synchronized void addFontItem(String text, Font f, int index)
	{
		TableRow row = new TableRow(new String[] {text});
		row.font = f;
		insertRow(row, index, false);
	}

	/**
	 * An index of -1 (or past the end) appends. Selected rows at or after the index move down
	 * with their rows.
	 */
	public synchronized void insertRow(TableRow row, int index, boolean resort)
	{
		// An index past the end appends: with 5 rows, an index of 9 inserts at 5.
		if(index < 0 || index > rows.size())
			index = rows.size();
		rows.insertElementAt(row, index);
		// With {1,4} selected, inserting at 2 gives {1,5}, so the same rows stay selected.
		for(int i = 0; i < selectedRows.length; ++i)
			if(selectedRows[i] >= index)
				selectedRows[i]++;
		refreshList();
	}

	/**
	 * With only true the row becomes the one selected row; with false it is added to the
	 * selection.
	 */
	public void selectRow(int index, boolean only)
	{
		// An out-of-range index is ignored and the selection stays as it was.
		if(index < 0 || index >= rows.size())
			return;
		if(only)
			selectedRows = new int[] {index};
		else if(!isRowSelected(index))
		{
			int[] s = new int[selectedRows.length + 1];
			System.arraycopy(selectedRows, 0, s, 0, selectedRows.length);
			s[selectedRows.length] = index;
			selectedRows = s;
		}
		repaint();
	}

	public boolean isRowSelected(int index)
	{
		for(int i = 0; i < selectedRows.length; ++i)
			if(selectedRows[i] == index)
				return true;
		return false;
	}

	public int indexOfRow(TableRow row)
	{
		return rows.indexOf(row);
	}

	/**
	 * The area inside the border, less the scroll bar when it is shown.
	 */
	public Rectangle getListArea()
	{
		int b = onePixelBorder ? 1 : 2;
		Dimension d = getSize();
		// The scroll bar is counted only while it is added to the list, and it is always 16 pixels
		// wide.
		int sw = scrollbar.getParent() != null ? 16 : 0;
		// A 200x100 list with a two-pixel border and the bar shown gives (2,2,180,96).
		return new Rectangle(b, b, Math.max(0, d.width - 2 * b - sw), Math.max(0, d.height - 2 * b));
	}

	int rowHeight()
	{
		Font f = getFont();
		// A font 14 pixels high gives rows of 16; with no font the rows are also 16.
		return f == null ? 16 : getFontMetrics(f).getHeight() + 2;
	}

	/**
	 * Returns the index of the row under the point (list coordinates), or -1.
	 */
	public int rowAt(int x, int y)
	{
		Rectangle a = getListArea();
		if(!a.contains(x, y))
			return -1;
		// With firstRow 3, a.y 2, rows of 16 and a click at y 40, this gives row 3 + 38/16 = 5.
		int row = firstRow + (y - a.y) / rowHeight();
		return row < rows.size() ? row : -1;
	}

	/**
	 * Lays out the rows and cells for the current size and scroll position, then repaints.
	 */
	public void refreshList()
	{
		Rectangle a = getListArea();
		int h = rowHeight();
		// At least one row counts as visible, so the scroll bar never gets a zero extent.
		int visible = Math.max(1, a.height / h);
		boolean bar = rows.size() > visible;
		// Adding or removing the bar changes the usable width, so the area is measured again.
		if(bar != (scrollbar.getParent() != null))
		{
			if(bar)
				add(scrollbar);
			else
				remove(scrollbar);
			a = getListArea();
		}
		// With 10 rows, 4 visible and firstRow 8, firstRow becomes 6. With fewer rows than fit, it
		// becomes 0.
		firstRow = Math.max(0, Math.min(firstRow, rows.size() - visible));
		int sw = 16;
		scrollbar.setBounds(a.x + a.width, a.y, sw, a.height);
		// The maximum is at least the visible count, so the thumb fills the bar when every row
		// fits.
		scrollbar.setValues(firstRow, visible, 0, Math.max(visible, rows.size()));
		int columns = 1;
		for(int i = 0; i < rows.size(); ++i)
			columns = Math.max(columns, ((TableRow)rows.elementAt(i)).cells.length);
		// All rows share one column width taken from the widest row; a width of 180 with 3 columns
		// gives 60.
		int cw = a.width / columns;
		for(int i = 0; i < rows.size(); ++i)
		{
			TableRow r = (TableRow)rows.elementAt(i);
			// Row y includes the list's own y in its parent, while cell bounds stay in list
			// coordinates. Rows above firstRow get negative y.
			r.bounds = new Rectangle(a.x, getBounds().y + a.y + (i - firstRow) * h, a.width, h);
			for(int c = 0; c < r.cells.length; ++c)
				r.cells[c].bounds = new Rectangle(a.x + c * cw, a.y + (i - firstRow) * h, cw, h);
		}
		repaint();
	}

	public void paint(Graphics g)
	{
		Dimension d = getSize();
		if(onePixelBorder)
		{
			g.setColor(SystemColor.controlShadow);
			g.drawRect(0, 0, d.width - 1, d.height - 1);
		}
		else
		{
			g.setColor(SystemColor.controlShadow);
			g.drawLine(0, 0, d.width - 1, 0);
			g.drawLine(0, 0, 0, d.height - 1);
			g.setColor(SystemColor.controlLtHighlight);
			g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
			g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
		}
		paintList(g);
	}

	/**
	 * Draws the visible rows, selected ones in the highlight colours.
	 */
	public void paintList(Graphics g)
	{
		Rectangle a = getListArea();
		// Drawing is clipped to the list area, so rows never paint over the border or the scroll
		// bar.
		Graphics lg = g.create(a.x, a.y, a.width, a.height);
		lg.translate(-a.x, -a.y);
		for(int i = firstRow; i < rows.size(); ++i)
		{
			TableRow r = (TableRow)rows.elementAt(i);
			// Takes the list's y back off, turning the row's parent-relative y into list
			// coordinates.
			int y = r.bounds.y - getBounds().y;
			if(y > a.y + a.height)
				break;
			boolean sel = isRowSelected(i);
			if(sel)
			{
				lg.setColor(SystemColor.textHighlight);
				lg.fillRect(r.bounds.x, y, r.bounds.width, r.bounds.height);
			}
			lg.setColor(sel ? SystemColor.textHighlightText : SystemColor.textText);
			lg.setFont(r.font != null ? r.font : getFont());
			FontMetrics fm = lg.getFontMetrics();
			for(int c = 0; c < r.cells.length; ++c)
			{
				Rectangle cb = r.cells[c].bounds;
				// Each cell is trimmed by 2 pixels so its text stops short of the next column.
				Graphics cg = lg.create(cb.x, cb.y, cb.width - 2, cb.height);
				if(r.cells[c].getName() != null)
					cg.drawString(r.cells[c].getName(), 3, fm.getAscent() + 1);
				cg.dispose();
			}
		}
		lg.dispose();
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		// The scroll bar keeps its value between 0 and rows.size() minus the visible count.
		firstRow = e.getValue();
		refreshList();
	}

	protected void processMouseEvent(MouseEvent e)
	{
		if(e.getID() == MouseEvent.MOUSE_PRESSED)
		{
			int row = rowAt(e.getX(), e.getY());
			if(row > -1 && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0 && isRowSelected(row))
			{
				// The row appears exactly once in selectedRows, so the new array is exactly one
				// shorter.
				int[] s = new int[selectedRows.length - 1];
				for(int i = 0, j = 0; i < selectedRows.length; ++i)
					if(selectedRows[i] != row)
						s[j++] = selectedRows[i];
				selectedRows = s;
				repaint();
			}
			else if(row > -1)
				selectRow(row, (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0);
		}
		super.processMouseEvent(e);
	}

	protected void processMouseMotionEvent(MouseEvent e)
	{
		if(e.getID() == MouseEvent.MOUSE_MOVED)
			highlightRow(e.getX(), e.getY());
		super.processMouseMotionEvent(e);
	}

	protected void processMouseWheelEvent(MouseWheelEvent e)
	{
		// Scrolls three rows per wheel notch; refreshList clamps the top end.
		firstRow = Math.max(0, firstRow + 3 * e.getWheelRotation());
		refreshList();
		super.processMouseWheelEvent(e);
	}

	protected void processComponentEvent(ComponentEvent e)
	{
		// A move matters too, because row bounds include the list's position in its parent.
		if(e.getID() == ComponentEvent.COMPONENT_RESIZED || e.getID() == ComponentEvent.COMPONENT_MOVED)
			refreshList();
		super.processComponentEvent(e);
	}

	/**
	 * Hover highlighting is for subclasses.
	 */
	protected void highlightRow(int x, int y)
	{
	}
}
