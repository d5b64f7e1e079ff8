import java.applet.Applet;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class GridPanel extends Panel implements GridListener, AdjustmentListener, KeyListener, FocusListener, Serializable
{
	/****************************************************************************
	 *
	 * GENERAL
	 *
	 ***************************************************************************/

	/**
	 * @serial Number of rows in the grid.
	 */
	private int numRows;
	/**
	 * @serial Number of columns in the grid.
	 */
	private int colCount;
	/**
	 * @serial Tags attached to rows.
	 */
	private Vector rowData;
	/**
	 * @serial Row heights.
	 */
	private RunLengthVector rowHeights;
	/**
	 * @serial Table of cell attributes.
	 */
	private AttributeTable cellAttributes;
	/**
	 * @serial Selection state of the cells.
	 */
	private RunLengthVector cellSelection;
	private transient Point anchorCell;
	private transient Point anchorCell2;
	/**
	 * @serial Current scroll position.
	 */
	private Point scrollOffset;
	private static int defaultCount;
	/**
	 * @serial general flags.
	 */
	private int flags;
	/**
	 * @serial Horizontal scrollbar policy.
	 */
	private int hScrollPolicy;

	/**
	 * Scrollbar in place on grid, if any.
	 */
	private Scrollbar hScrollbar;

	transient Adjustable vAdjustable;

	// area used while printing
	transient Rectangle clipRect;
	transient Applet applet;

	// grid edit control
	private transient Component editor;
	private transient Point editCell;

	// border around grid panel
	private int borderWidth;
	transient boolean inPrinting;

	// highlighted column header
	private transient int highlightCol;
	private Color sortColumnColor;

	/**
	 * Data model giving number of rows and columns, and holding the data for
	 * the grid.
	 */
	private GridData gridData;

	/**
	 * Area which will need repainting.
	 */
	private Rectangle dirtyRect;

	/**
	 * Color for grid lines.
	 */
	private Color gridLineColor;

	/**
	 * Extra space around text in cells, in pixels.
	 */
	private Point cellPadding;

	/**
	 * Everything but headers.
	 */
	private Rectangle gridBounds = null;

	/**
	 * Sorts the rows by the data in one column.
	 * 
	 * @param col
	 *            Column to sort by.
	 * @param direction
	 *            Positive for ascending, negative for descending order.
	 */
	public void sortRows(int col, int direction)
	{
		// Sorting needs at least one row and one column; with either count zero the method returns
		// without changing anything or relaying out the grid.
		if (getNumRows() > 0 && getNumCols() > 0)
		{
			int unusedStart = 0;
			int unusedEnd = 0;
			int gap = 1;
			Object unused = null;
			GridData data = getGridData();
			boolean moveAttributes = hasOption(67108864);
			boolean moveHeaders = hasOption(134217728);

			// shell sort with gaps 1, 4, 13, 40, ...
			do
			{
				// Builds the gap sequence 1, 4, 13, 40, ... until it passes the row count. For 20
				// rows the loop stops at 40, and the first division by 3 below gives 13 as the
				// largest gap actually used.
				gap = 3 * gap + 1;
			} while (gap <= data.getNumRows());
			do
			{
				// Each pass divides the gap by 3, so the passes run with 13, 4 and then 1. The
				// last pass is a plain insertion sort, which is what leaves the rows fully
				// ordered.
				gap /= 3;
				// Rows are 1-based. Starting at gap + 1 means pos - gap is always a valid row when
				// the first comparison is made.
				for (int row = gap + 1; row <= data.getNumRows(); row++)
				{
					Vector values = data.getRowData(row);
					Object headerValue = null;
					if (moveHeaders)
					{
						headerValue = data.getRowHeaderData(row);
					}
					// The row's attributes are removed from the table rather than read. While rows
					// shift, every position they pass through is rewritten by put, so an entry
					// left behind could end up attached to the wrong row.
					Hashtable attributes = moveAttributes ? cellAttributes.remove(row) : null;
					Object tag = getRowTag(row);
					// Row heights are stored 0-based, while rows are numbered from 1, hence the
					// row - 1.
					int height = rowHeights.getValue(row - 1);
					Object key = data.getCellData(col, row);
					int pos = row;
					boolean done = false;
					// The compare result is multiplied by direction, so a negative direction
					// reverses the order. Equal keys compare as 0 and never move, but the shell
					// passes do not keep equal rows in their original relative order.
					while (!done && data.compare(data.getCellData(col, pos - gap), key, col) * direction > 0)
					{
						Vector movedValues = data.getRowData(pos - gap);
						Object movedHeader = null;
						if (moveHeaders)
						{
							movedHeader = data.getRowHeaderData(pos - gap);
						}
						Hashtable movedAttributes = moveAttributes ? cellAttributes.remove(pos - gap) : null;
						Object movedTag = getRowTag(pos - gap);
						// Values, header, attributes, tag and height all move together. If any one
						// of them were left out, it would stay with the old position and no longer
						// match its row.
						int movedHeight = rowHeights.getValue(pos - gap - 1);
						data.setRowData(pos, movedValues);
						if (moveHeaders)
						{
							data.setRowHeaderData(pos, movedHeader);
						}
						if (moveAttributes)
						{
							cellAttributes.put(movedAttributes, pos);
						}
						setRowTag(pos, movedTag);
						rowHeights.setValue(pos - 1, movedHeight);
						pos -= gap;
						// The walk stops once pos is within one gap of the top, because pos - gap
						// would then fall below row 1.
						if (pos <= gap)
						{
							done = true;
						}
					}
					// The saved row is written into the slot left open at the end of the walk. If
					// no row moved, this writes it back to its own position.
					data.setRowData(pos, values);
					if (moveHeaders)
					{
						data.setRowHeaderData(pos, headerValue);
					}
					if (moveAttributes)
					{
						cellAttributes.put(attributes, pos);
					}
					setRowTag(pos, tag);
					rowHeights.setValue(pos - 1, height);
				}
			} while (gap != 1);
			// Moving rows can change row heights, so the scrollbars are laid out and updated again
			// afterwards.
			layoutScrollbars(getSize().width, getSize().height);
			updateScrollbars(gridBounds.width, gridBounds.height);
			return;
		}
	}

	public void setNumRows(int rows)
	{
		setNumRows(rows, isShowing());
	}

	private boolean isCellEditable(int col)
	{
		return (flags & 0x10) != 0;
	}

	public String getRowHeaderText(int row)
	{
		String text = null;
		if ((flags & 0x400000) != 0)
		{
			return String.valueOf(row);
		}
		if (gridData != null)
		{
			text = gridData.getRowHeaderText(row);
		}
		if ((flags & 0x1000000) != 0 && (text == null || text.equals("")))
		{
			// When row-header labelling is on, an empty or missing header text falls back to "Row:
			// " followed by the number, so row 7 reads "Row: 7".
			return new String(new StringBuffer("Row: ").append(row).toString());
		}
		if (text != null)
		{
			return text;
		}
		return new String("");
	}

	public Object getRowTag(int row)
	{
		// Rows past the end of the tag vector have no tag and return null. Row must be at least 1
		// for the index row - 1 to be valid.
		if (row <= rowData.size())
		{
			return rowData.elementAt(row - 1);
		}
		return null;
	}

	public boolean isSingleClickEditing()
	{
		return hasOption(2048);
	}

	public void setMultipleSelection(boolean on)
	{
		setFlag(8, on);
	}

	public void drawCellImage(Graphics g, Image image, Point cell, Rectangle bound)
	{
		g.drawImage(image, bound.x, bound.y, this);
	}

	public int getNumCols()
	{
		return colCount;
	}

	private final int getCellType(int col, int row)
	{
		TextStyle attr = getCellAttributes(col, row);
		int cellType = attr.getCellType();
		if (attr != getGridAttributes())
		{
			Object unused = null;
		}
		return cellType;
	}

	public void setAutoResizeRows(boolean on)
	{
		setFlag(8388608, on);
	}

	public void repaintGrid()
	{
		if (isShowing())
		{
			// The repaint area is widened by the border and one extra pixel on each side so that
			// the border and the outer grid lines are redrawn as well.
			repaint(gridBounds.x - 1 - borderWidth, gridBounds.y - 1 - borderWidth, gridBounds.width + 1 + borderWidth * 2, gridBounds.height + 1 + borderWidth * 2);
		}
	}

	public void deleteCols(int col, int count)
	{
		if (col > 0 && col <= colCount && count > 0)
		{
			if (editCell != null)
			{
				// Any edit in progress is finished first, so that the editor does not stay pointed
				// at a column that is about to move or disappear.
				endEdit(validate(getEditorText(), editCell));
			}
			// A count that runs past the last column is clipped. For example, with 5 columns, col
			// 4 and count 10, the count becomes 2.
			if (col + count - 1 > colCount)
			{
				count = colCount - col + 1;
			}
			if (gridData != null)
			{
				gridData.deleteCols(col, count);
			}
			// Only when columns remain to the right of the deleted block do their widths and
			// attributes need shifting left.
			if (col + count <= colCount)
			{
				// shift the widths of the remaining columns to the left
				for (int next = col + count; next <= colCount; next++)
				{
					// Each remaining width moves left by count. With count 2, column 6's width is
					// applied to column 4.
					applyColWidth(next - count, getColWidth(next), false, false, true);
				}
				cellAttributes.deleteCols(col, count);
			}
			resizeCols(colCount - count);
			deselectAll(false);
			// The selection vector holds one entry per cell, numRows * colCount, so it has to be
			// rebuilt whenever the column count changes. Because of this, any existing selection
			// is lost.
			cellSelection = new RunLengthVector(numRows * colCount, 0);
			updateSizes(true, false);
			boolean relayout = layoutScrollbars(getSize().width, getSize().height);
			updateScrollbars(gridBounds.width, gridBounds.height);
			// A highlighted column that falls inside the deleted range is cleared; 0 means that no
			// column is highlighted.
			if (highlightCol >= col && highlightCol <= col + count - 1)
			{
				highlightCol = 0;
			}
			if (isShowing())
			{
				if (relayout)
				{
					repaint();
				}
				else
				{
					repaintGrid();
				}
			}
		}
	}

	public void setResizeColHeaders(boolean on)
	{
		setFlag(64, on);
	}

	public Color getSortColumnColor()
	{
		return sortColumnColor;
	}

	private void addDirtyPoint(int x, int y)
	{
		// An all-zero rectangle means nothing is dirty yet. The first point replaces it instead of
		// being joined with the origin.
		if (dirtyRect.x == 0 && dirtyRect.y == 0 && dirtyRect.width == 0 && dirtyRect.height == 0)
		{
			dirtyRect.setBounds(x, y, 1, 1);
		}
		else
		{
			dirtyRect = dirtyRect.union(new Rectangle(x, y, 1, 1));
		}
	}

	public void setAutoResizeColumns(boolean on)
	{
		setFlag(1024, on);
	}

	/**
	 * Draws the header of one column.
	 * 
	 * @param g
	 *            Graphics object to draw into.
	 * @param col
	 *            Index of column to draw.
	 * @param bound
	 *            Location of item on graphics context.
	 */
	public void drawHeaderCol(Graphics g, int col, Rectangle bound)
	{
		Object unused = null;
		Rectangle iRect;
		Rectangle clipRect;

		// While printing, the page rectangle set through setPrintPageRect takes the place of the
		// graphics clip.
		if (inPrinting && this.clipRect != null)
			clipRect = this.clipRect;
		else
			clipRect = g.getClipBounds();

		iRect = bound.intersection(clipRect);
		g.setClip(iRect.x, iRect.y, iRect.width, iRect.height);
		TextStyle attr = getColHeaderAttributes(col);

		if (!isEnabled())
		{
			// disabled grid; force to gray
			g.setColor(Color.lightGray);
			g.fillRect(bound.x, bound.y, bound.width, bound.height);
			g.setColor(Color.darkGray);
			g.drawRect(bound.x - 1, bound.y - 1, bound.width, bound.height);
			g.setColor(Color.white);
		}
		else if (highlightCol != 0 && col == highlightCol)
		{
			// draw column highlight
			g.setColor(attr.getBackColor().darker());
			g.fillRect(bound.x, bound.y, bound.width, bound.height);
			g.setColor(attr.getBackColor().darker().darker());
			g.draw3DRect(bound.x, bound.y, bound.width - 1, bound.height - 1, false);
			g.setColor(Color.black);
			g.drawLine(bound.x, bound.y + bound.height - 1, bound.x + bound.width, bound.y + bound.height - 1);
			g.drawLine(bound.x + bound.width - 1, bound.y, bound.x + bound.width - 1, bound.y + bound.height);
			g.setColor(Color.white);
		}
		else
		{
			g.setColor(attr.getBackColor());
			g.fill3DRect(bound.x, bound.y, bound.width - 1, bound.height - 1, true);
			g.setColor(Color.black);
			g.drawLine(bound.x, bound.y + bound.height - 1, bound.x + bound.width, bound.y + bound.height - 1);
			g.drawLine(bound.x + bound.width - 1, bound.y, bound.x + bound.width - 1, bound.y + bound.height);

			g.setColor(attr.getTextColor());
		}

		// allow for column separator lines
		bound.grow(-1, 0);

		// shrink inside borders
		iRect = bound.intersection(clipRect);
		g.setClip(iRect.x, iRect.y, iRect.width, iRect.height);
		bound.grow(-cellPadding.x, -cellPadding.y);

		// set font
		g.setFont(attr.getFont());
		TextRenderer.drawString(g, getColHeaderText(col), bound, attr.getJustification(), attr.getFontMetrics(), false);

		// The original clip is restored so that whatever is drawn next is not limited to this
		// header.
		g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
	} // end drawHeaderCol

	/**
	 * Edit a cell at the specified location.
	 */
	public void startEdit(int col, int row)
	{
		editCell = new Point(col, row);
		anchorCell2 = null;
		revealCell(editCell.x, editCell.y);

		TextStyle attr = getCellAttributes(col, row);
		Rectangle iRect = cellToRect(editCell);
		// The cell rectangle is in grid coordinates, so it is shifted by the scroll offset to
		// place the editor where the cell is shown on screen.
		iRect.translate(-scrollOffset.x, -scrollOffset.y);

		// make the editor tall enough for the font
		if (defaultCount == 3)
		{
			if (iRect.height < (attr.getHeight() + 14))
			{
				iRect.height += (attr.getHeight() + 14) - iRect.height;
			}
		} //end if

		repaintCell(editCell);
		editor = createEditor(col, row);
		editor.addKeyListener(this);
		editor.setBounds(iRect.x - 1 + borderWidth, iRect.y - 1 + borderWidth, iRect.width + 1, iRect.height + 1);
		editor.setFont(attr.getFont());
		setEditorText(new String(getCellText(col, row)));
		add(editor);
		editor.setVisible(true);
		editor.requestFocus();
		editor.addFocusListener(this);

		// Event id 1004 is sent after the editor is shown and focused. endEdit sends 1005 when the
		// text was stored and 1006 when the edit was cancelled.
		processGridEvent(new GridEvent(this, 1004, 0, editCell.x, editCell.y));
	} //end startEdit

	public synchronized void repaintRowHeader(int row)
	{
		if (isShowing())
		{
			Rectangle rect = rowHeaderToRect(row);
			rect.translate(-scrollOffset.x, -scrollOffset.y);
			repaint(rect.x, rect.y, rect.width, rect.height);
		}
	}

	/**
	 * End editing of cell contents.
	 * 
	 * @param overwrite Store new text? Or just end editing?
	 */
	public synchronized boolean endEdit(boolean overwrite)
	{
		Point cell = editCell;
		Object unused = null;
		String text = getEditorText();

		// validate edit before storing data
		if (overwrite && !validate(text, cell))
		{
			return false;
		}

		editCell = null;
		editor.removeKeyListener(this);
		setEditorText("");
		editor.removeFocusListener(this);
		remove(editor);
		requestFocus();
		editor.setVisible(false);
		// The editor is moved off screen as well as hidden.
		editor.setBounds(-1000, 0, 0, 0);

		if (overwrite)
		{
			// find the nearest non-empty column to the left
			int col2 = cell.x;
			// This finds the nearest column to the left with text, whose span may cover the edited
			// cell. Column 1 is the lowest it goes, even if that column is empty too.
			if (col2 > 1)
			{
				do
				{
					col2--;
				} while (col2 > 1 && getCellText(col2, cell.y).equals(""));
			}

			// save old span
			int oldWidth = getColSpan(col2, cell.y);

			// A selected cell is deselected before its text is set and reselected afterwards, so
			// the selection is redrawn with the new text.
			if (isCellSelected(cell.x, cell.y))
			{
				deselectCell(cell.x, cell.y, true);
				setCellText(cell.x, cell.y, text, false);
				selectCell(cell.x, cell.y, false);
			}
			else
			{
				setCellText(cell.x, cell.y, text, false);
			} //end if

			// calculate new width at the same starting location
			int col3 = cell.x;
			if (col3 > 1)
			{
				do
				{
					col3--;
				} while (col3 > 1 && getCellText(col3, cell.y).equals(""));
			}

			// current span
			int newWidth = getColSpan(col3, cell.y);
			// The larger of the old and new span is used, so that columns the text used to cover
			// are repainted even after the text gets shorter.
			newWidth = Math.max(oldWidth, newWidth);

			// repaint entire span in case of justification
			int minCol = cell.x; // base column to update
			int maxCol = cell.x + getColSpan(cell.x, cell.y) - 1; // max column
																  // to update

			if (newWidth > 1 && (getCellAttributes(col3, cell.y).getJustification() & 0x200) != 0)
			{
				minCol = col3;
				maxCol = Math.max(maxCol, col3 + newWidth - 1);
			} //end if

			for (int col5 = minCol; col5 <= maxCol; col5++)
				repaintCell(new Point(col5, cell.y));
			processGridEvent(new GridEvent(this, 1005, 0, cell.x, cell.y));

			return true;

		} //endif
		else
		{
			processGridEvent(new GridEvent(this, 1006, 0, cell.x, cell.y));
			repaintCell(cell);
			return true;
		} //endif

	} // end endEdit

	public void setApplet(Applet applet)
	{
		this.applet = applet;
	}

	public Point getLastVisibleCell()
	{
		Rectangle rect = getViewRect(false, false);
		Point cell = xyToCell(rect.x + rect.width, rect.y + rect.height);
		// A 0 from xyToCell means the corner lies beyond the last column or row, so the last
		// column or row is used in its place.
		if (cell.x == 0)
		{
			cell.x = colCount;
		}
		if (cell.y == 0)
		{
			cell.y = numRows;
		}
		return cell;
	}

	public void setCellData(int col, int row, Object data, boolean paint)
	{
		if (gridData != null)
		{
			gridData.setCellData(col, row, data);
			if (paint && isShowing())
			{
				repaintCell(new Point(col, row));
			}
			// Rows are resized automatically only when auto-resize is on and the cell's
			// justification has the 0x800 bit set.
			if ((flags & 0x800000) != 0 && (getCellAttributes(col, row).getJustification() & 0x800) != 0)
			{
				autoResizeRow(row, paint);
			}
		}
	}

	public int getLastSelectedRow()
	{
		if (numRows > 0 && colCount > 0)
		{
			for (int row = numRows; row >= 1; row--)
			{
				if (isRowSelected(row))
				{
					return row;
				}
			}
			return 0;
		}
		return 0;
	}

	public boolean isDragSelect()
	{
		return hasOption(2097152);
	}

	public GridPanel()
	{
		this(0, 0);
	}

	private void removeHScrollbar()
	{
		if (hScrollbar != null)
		{
			hScrollbar.removeAdjustmentListener(this);
			remove(hScrollbar);
			hScrollbar = null;
		}
	}

	public void setNumCols(int cols, int width, boolean paint)
	{
		int oldColCount = colCount;
		if (gridData != null)
		{
			gridData.setNumCols(cols);
		}
		resizeCols(cols);
		deselectAll(false);
		// The selection is rebuilt to match the new cell count. Only columns that were added get
		// the given width; existing columns keep theirs.
		cellSelection = new RunLengthVector(numRows * colCount, 0);
		if (cols > oldColCount)
		{
			for (int col = oldColCount + 1; col <= cols; col++)
			{
				applyColWidth(col, width, false, false, true);
			}
		}
		updateSizes(true, false);
		boolean relayout = layoutScrollbars(getSize().width, getSize().height);
		updateScrollbars(gridBounds.width, gridBounds.height);
		if (paint && isShowing())
		{
			if (relayout)
			{
				repaint();
			}
			else
			{
				repaintGrid();
			}
		}
	}

	private final void selectCellWithMouse(int col, int row, MouseEvent event)
	{
		Point cell = new Point(col, row);
		// Shift-click extends the selection from the anchor only when an anchor has been set; x or
		// y equal to 0 means there is no anchor.
		if (isSelectionLocked() && event.isShiftDown() && anchorCell.x != 0 && anchorCell.y != 0)
		{
			selectRange(anchorCell, cell, true, false);
		}
		else if (isSelectionLocked() && event.isControlDown())
		{
			if (isCellSelected(cell.x, cell.y))
			{
				deselectCell(cell.x, cell.y, false);
			}
			else
			{
				selectCell(cell.x, cell.y, false);
				anchorCell.x = cell.x;
				anchorCell.y = cell.y;
			}
		}
		else
		{
			selectCell(cell.x, cell.y, false);
			anchorCell.x = cell.x;
			anchorCell.y = cell.y;
		}
	}

	/*
	 * Implements KeyListener event.
	 */
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			if (editCell != null)
			{
				endEdit(false);
				e.consume();
				requestFocus();
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			// Enter with Control held does not end the edit, so the key stays with the editor.
			if (editCell != null && !(e.isControlDown()))
			{
				endEdit(true);
				e.consume();
				requestFocus();
			}
		}
	} // end keyPressed

	public void doMouseDragged(MouseEvent event)
	{
		if (!isEnabled())
		{
			return;
		}
		handleDrag(event, event.getX(), event.getY());
	}

	public boolean isRowNumbers()
	{
		return hasOption(4194304);
	}

	public void setGridBackground(Color color)
	{
		setGridAttributes(new TextStyle(this, null, null, color, 0), isShowing());
	}

	public void adjustmentValueChanged(AdjustmentEvent event)
	{
		handleScroll(event);
	}

	public void setRowAttributes(int row, TextStyle attr)
	{
		setRowAttributes(row, attr, isShowing());
	}

	public void setPrintPageRect(Rectangle clipRect)
	{
		this.clipRect = clipRect;
	}

	public int getLastSelectedCol()
	{
		if (numRows > 0 && colCount > 0)
		{
			for (int col = colCount; col >= 1; col--)
			{
				if (isColSelected(col))
				{
					return col;
				}
			}
			return 0;
		}
		return 0;
	}

	protected int getVScrollbarValue()
	{
		return vAdjustable.getValue();
	}

	public void doKeyPressed(KeyEvent event)
	{
		switch (event.getKeyCode())
		{
			case KeyEvent.VK_PAGE_UP:
			case KeyEvent.VK_PAGE_DOWN:
			case KeyEvent.VK_END:
			case KeyEvent.VK_HOME:
				switch (event.getKeyCode())
				{
					case KeyEvent.VK_PAGE_UP:
						if (vAdjustable != null)
						{
							vAdjustable.setValue(vAdjustable.getValue() - vAdjustable.getBlockIncrement());
						}
						break;
					case KeyEvent.VK_PAGE_DOWN:
						if (vAdjustable != null)
						{
							vAdjustable.setValue(vAdjustable.getValue() + vAdjustable.getBlockIncrement());
						}
						break;
					case KeyEvent.VK_END:
						if (vAdjustable != null)
						{
							vAdjustable.setValue(vAdjustable.getMaximum());
						}
						break;
					case KeyEvent.VK_HOME:
						if (vAdjustable != null)
						{
							vAdjustable.setValue(vAdjustable.getMinimum());
						}
						break;
					default:
						break;
				}
				// The scroll position is applied once, after any of the four keys. When
				// vAdjustable is null, nothing is changed before this call.
				doVScroll();
				break;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_DOWN:
				doKeySelect(event);
				break;
			default:
				break;
		}
	}

	public int getHScrollbarDisplayPolicy()
	{
		return hScrollPolicy;
	}

	public void deleteCol(int col)
	{
		deleteCols(col, 1);
	}

	/**
	 * Draws one column of a cell whose text spans several columns.
	 */
	public void drawSpannedCell(Graphics g, Point cell, int startCol, int span, Rectangle bound,
			Rectangle textBound, boolean selected)
	{
		Rectangle clipBounds = g.getClipBounds();
		Rectangle iRect = bound.intersection(clipBounds);
		g.setClip(iRect.x, iRect.y, iRect.width, iRect.height);
		TextStyle attr = getCellAttributes(startCol, cell.y);
		g.setColor(Color.black);
		if (selected)
		{
			g.setColor(getHighlightColor());
		}
		else if (highlightCol != 0 && cell.x == highlightCol && sortColumnColor != null)
		{
			g.setColor(sortColumnColor);
		}
		else
		{
			g.setColor(attr.getBackColor());
		}
		g.fillRect(bound.x, bound.y, bound.width, bound.height);

		// only the first and last column of the span keep the padding
		if (cell.x == startCol || cell.x == startCol + span - 1)
		{
			bound.grow(-cellPadding.x, -cellPadding.y);
			bound.width += cellPadding.x;
			if (cell.x == startCol + span - 1)
			{
				bound.x -= cellPadding.x;
			}
		}
		Rectangle textClip = bound.intersection(clipBounds);
		g.setClip(textClip.x, textClip.y, textClip.width, textClip.height);
		String cellText = getCellText(startCol, cell.y);
		if (!cellText.equals(""))
		{
			if (selected)
			{
				g.setColor(getHighlightTextColor());
			}
			else
			{
				g.setColor(attr.getTextColor());
			}
			g.setFont(attr.getFont());
			textBound.grow(-cellPadding.x, -cellPadding.y);
			boolean tagged = attr.getCellType() == 3 || attr.getCellType() == 4;
			if (tagged)
			{
				cellText = textBeforeTag(cellText);
			}
			TextRenderer.drawString(g, cellText, textBound, attr.getJustification(),
					attr.getFontMetrics(), tagged);
		}
		// This undoes the padding change made above, leaving bound as it was for drawing the grid
		// lines.
		if (cell.x == startCol || cell.x == startCol + span - 1)
		{
			bound.width -= cellPadding.x;
			if (cell.x == startCol + span - 1)
			{
				bound.x += cellPadding.x;
			}
			bound.grow(cellPadding.x, cellPadding.y);
		}
		g.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
		g.setColor(gridLineColor);
		// The vertical line is drawn only after the last column of the span, so no divider cuts
		// through the spanned text.
		if (isColLines() && startCol + span - 1 == cell.x)
		{
			g.drawLine(bound.x + bound.width - 1, bound.y, bound.x + bound.width - 1,
					bound.y + bound.height - 1);
		}
		if (isRowLines())
		{
			g.drawLine(bound.x, bound.y + bound.height - 1, bound.x + bound.width - 1,
					bound.y + bound.height - 1);
		}
		if (attr != getGridAttributes())
		{
			Object unused = null;
		}
	}

	public int getGridJustification()
	{
		return getGridAttributes().getJustification();
	}

	public void keyReleased(KeyEvent e)
	{}

	/**
	 * Sets the column widths from a comma or space separated list.
	 */
	public void setColWidths(String widths, boolean relayout, boolean paint)
	{
		if (widths != null)
		{
			StringTokenizer tokenizer = new StringTokenizer(widths, ", ");
			// The grid grows to hold every listed width but never shrinks. Columns beyond the list
			// get a width of 100.
			if (colCount < tokenizer.countTokens())
			{
				setNumCols(tokenizer.countTokens(), false);
			}
			for (int col = 1; col <= colCount; col++)
			{
				if (tokenizer.hasMoreTokens())
				{
					// A token that is not a number makes parseInt throw NumberFormatException.
					// Widths applied before that point have already been changed.
					applyColWidth(col, Integer.parseInt(tokenizer.nextToken()), false, false, false);
				}
				else
				{
					applyColWidth(col, 100, false, false, false);
				}
			}
		}
		if ((flags & 0x800000) != 0)
		{
			autoResizeRows(false, false);
		}
		boolean layoutChanged = false;
		if (relayout)
		{
			layoutChanged = layoutScrollbars(getSize().width, getSize().height);
			updateScrollbars(gridBounds.width, gridBounds.height);
		}
		if (paint && isShowing())
		{
			if (layoutChanged)
			{
				repaint();
			}
			else
			{
				repaintGrid();
			}
		}
	}

} // end class
