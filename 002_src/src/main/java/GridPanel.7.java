import java.awt.Adjustable;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextComponent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

public class GridPanel extends Panel implements GridListener, AdjustmentListener, KeyListener, FocusListener, Serializable
{

  //Vector to hold the event listeners for GridEvents.
  private transient Vector gridListeners;

  private static String javaVersion = null;

  private RunLengthVector colWidths;
  private RunLengthVector rowHeights;
  private RunLengthVector minColWidths;
  private RunLengthVector cellSelection;
  private Dimension gridSize;
  private int colCount, numRows;
  private int colHeaderHeight;
  private int rowHeaderWidth;
  private GridData gridData;
  private Rectangle gridBounds = null;
  private Vector rowData;
  private Scrollbar vScrollbar;
  transient Adjustable vAdjustable;
  transient Adjustable hAdjustable;
  private Point scrollOffset;

  private transient Component editor;
  private int borderWidth;

  private Point cellPadding;
  private int colHeaderSpacing;
  private int flags;

  private transient Point editCell;
  private transient Image offscreenImage; //offscreen grid image
  private transient Image backImage;
  private transient Point dragStart;
  private transient int dragOffset;
  private transient int dragMode;
  private Rectangle dirtyRect;
  private Color gridLineColor;

  private transient int resizeCol;
  private transient int resizeRow;
  private transient Point anchorCell;

  private Color highlightTextColor;
  private Vector sortEnabled;
  private transient int highlightCol;
  private Color sortColumnColor; //the color of the column being sorted
  private int colResizeMode;

  private AttributeTable cellAttributes;

  /**
   * Specifies whether the user is allowed to resize columns
   * @return "true" if columns can be resized, "false" otherwise.
   */
  public boolean isAutoResizeColumns ()
  {
    return (hasOption(1024));
  }

  /**
    *Returns "true" if row heights are automatically resized when
    *the component is lengthened so that rows are visible across the
    *entire component.
  */
  public boolean isAutoResizeRows()
  {
    return(hasOption(8388608));
  }

  /**
   * Returns the column width of the returned elements.
   * @param col the first logical column of interest.
   * @param span the number of logical columns that are interesting.
   * @return the width of the columns (in graphics units), or 0 if col (or
   * col+span-1) is not a valid column, or if span is less than 1.
   */
  public int getColWidths (int col, int span)
  {
    int x = 0;
    // Columns are one based; col 0, an empty grid or a span under 1 all yield 0.
    if ((col > 0) && (colCount > 0) && (span > 0))
    {
      if (span == 1)
         x = colWidths.getRunValue (col - 1);
       else if ((col > 0) && (col + span - 1 <= colWidths.getLength()))
       {  x = colWidths.getOffsetOf (col + span - 2);
          if (col > 1)
          {  x -= colWidths.getOffsetOf (col - 2);
          }
       }
    }
    return x;
  }

  /**
   * Sets the number of columns and their widths.
   * @param numCols the new number of columns.
   * @param chosenCols the widths of the columns.
   * @param repaint if true the grid is repainted when showing.
   */
  public void setNumCols (int numCols, int[] chosenCols, boolean repaint)
  {
    //create our new cell data if necessary
    if (gridData != null)
       gridData.setNumCols (numCols);

    //set the table to have the specified number.
    resizeCols(numCols);

    //deselect everything.
    deselectAll(false);

    //remake the cell selection array to fit the new number of columns.
    cellSelection = new RunLengthVector (numRows * colCount, 0);

    setColWidths (chosenCols, false, false);

    updateSizes (true, false);

    // layoutScrollbars reports whether scrollbars appeared or vanished; if so the whole component
    // is repainted, because the grid area itself moved.
    boolean bounce = layoutScrollbars (getSize().width, getSize().height);
    updateScrollbars (gridBounds.width, gridBounds.height);
    //repaint entire grid.
    if ((repaint) && (isShowing()) )
    {
      if (bounce)
      {
        repaint();
      }
      else
      {
        repaintGrid();
      }
    }
  }

  /**
   * This method is called when a row of data is removed (deleted).
   * @param row the index of the row to delete. (one based)
   */
  public void deleteRow (int row)
  {
    deleteRows (row, 1);
  }

  private  Cursor defaultCursor()
    {
      return Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR);
    }  // end of defaultCursor()


  /**
   * Paints directly without clearing the background first.
   */
  public synchronized void update (Graphics g)
  {
    // Skips the default background clear to avoid flicker, since painting is buffered.
    paint (g);
  }

  /**
   * This method is used to repaint a specific column.
   * @param col the column to repaint.
   */
  public synchronized void repaintCol (int col)
  {
    if (isShowing())
    {
      Rectangle rect = colToRect (col);
      // Cell rectangles are in grid coordinates; they are shifted by the scroll offset to get
      // screen positions.
      rect.translate (-scrollOffset.x, -scrollOffset.y);
      repaint (rect.x, rect.y, rect.width, rect.height);
    }
  }

  /**
   * Figuers out the number of columns the given cell should occupy.
   * @param col, the column of the cell.
   * @param row the row of the cell.
   * @return the number of columns the cell should occupy.
   */
  private int getColSpan (int col, int row)
  {
    TextAttributes ta = getCellAttributes (col, row);
    int useColSpan = 1;
    // Spill over into neighbouring columns is only done when the 0x200 justification bit is set;
    // otherwise the cell always occupies one column.
    if ((ta.getJustification() & 0x200) != 0)
    {
      //get the text to draw
      String text = getCellText (col, row);
      //get the size of the text in the cell
      int tw = ta.getFontMetrics().stringWidth(text);
      // Spans into following columns only while the text is wider than the cells minus padding on
      // both sides and the next column is in range and empty; a non-empty neighbour stops the
      // spill.
      while (tw > getColWidths (col, useColSpan) - cellPadding.x * 2)
      {
        if (((col + useColSpan - 1) < colCount) && (getCellText (col + useColSpan, row).equals ("")))
           useColSpan++;
        else
           break;
      }
    }

    return useColSpan;
  }

  /**
   * Sets whether or not the user can select cells by dragging the mouse.
   * some tables might want to disable this.
   * @param a boolean value. (true or false)
   * @return void.
   */
  public void setDragSelect (boolean a)
  {
    setFlag (2097152, a);
  }

  /**
   * This method checks for a vertical scrollbar.  if there is not one, it makes
   * one (unless the scrollbar setting is 2).
   */
  private void ensureScrollbar()
  {
    // The colHeaderSpacing value 2 turns the vertical scrollbar off.
    if ((vScrollbar == null) && (colHeaderSpacing != 2))
    {
      vScrollbar = new Scrollbar (Scrollbar.VERTICAL);
      add (vScrollbar);
      vScrollbar.addAdjustmentListener (this);
    }
  }

  /**
   * Returns the bounding rectangle of the specified row.
   * @param row to get the bounding rect of.
   * @return the bounding rectangle of the cell in the specified row.
   */
  public Rectangle rowToRect (int row)
  {
    Rectangle rt = getViewRect (false, true);
    // Row 1 starts at the top, so heights of rows before it are only summed for row > 1.
    int y = 0;
    if (row > 1)
    {  y = getRowHeights(1, row - 1);
    }
    return new Rectangle (rt.x, rt.y + y, rt.width, getRowHeight (row));
  }

  /**
   * Gets the first logical column that is selected.
   * @return a Point. The x-coordinate is the logical column, the y-coordinate
   * is the row. If no cells selected, returns (0, 0).  Rows and columns are
   * 1 based.
   */
  public Point getFirstSelectedCell()
  {
    if ((numRows > 0) && (colCount > 0))
    {
      // Selection is stored column-major: index = (col-1)*numRows + (row-1). With 5 rows, index 7
      // gives column 7/5+1 = 2, row 7%5+1 = 3.
      int firstSel = cellSelection.getIndexAt (1);
      if (firstSel >= 0)
         return new Point (firstSel / numRows + 1, (firstSel % numRows) + 1);
    }

    return new Point (0, 0);
  }

  /**
   * Gets the font used when rendering headers
   */
  public Font getHeaderFont()
  {
    return getHeaderAttributes().getFont();
  }

  /**
   * This method handles the user clicking the mouse in one of the header
   * regions. If the mouse point is not in a header
   * region, this method returns false and does not consume the event.
   * @param evt the mouse event.
   * @return true if we are in the header regions, false otherwise.
   */
  private boolean handleHeaderMouseDown (MouseEvent evt)
  {
    // The accepted area ends 3 pixels past the last column and row so the resize hit zone at the
    // far edge still counts as a header click.
    int rowHeaderRight = getRowHeaderWidth() + (gridSize.width - scrollOffset.x) + 3;
    int colHeaderBottom = getColHeaderHeight() + (gridSize.height - scrollOffset.y) + 3;
    if ((evt.getX() <= rowHeaderRight) && (evt.getY() <= colHeaderBottom))
    {
      Rectangle border = gridBounds;
      Rectangle colHeaderRt = getColHeaderRect();
      colHeaderRt.width = getSize().width;
      // When row headers are resizable the column header zone is widened 3 pixels to the left so
      // grabbing the row header edge from above still hits it.
      if (getResizeRowHeaders())
      {
        colHeaderRt.x -= 3;
        colHeaderRt.width += 3;
      }
    
      Rectangle rowHeaderRt = getRowHeaderRect();
      rowHeaderRt.height = getSize().height;
      if (getResizeColHeaders())
      {
        rowHeaderRt.y -= 3;
        rowHeaderRt.height += 3;
      }
    
      //in the column header
      if (colHeaderRt.contains (evt.getX(), evt.getY()) )
      {
        // Any open edit is ended, validated by validate, before a header click changes layout or
        // selection.
        if (editCell != null)
        {
          boolean col = validate (getEditorText(),  editCell);
          endEdit (col);
        }
        if ( (getResizeColHeaders()) && (evt.getY() >= colHeaderRt.y + colHeaderRt.height - 3) &&
              (evt.getY() <= colHeaderRt.y + colHeaderRt.height) )
        {
          dragMode = 2;
          // dragOffset keeps the gap between the pointer and the border being dragged, so the
          // resize line follows the border rather than jumping to the pointer.
          dragOffset = (colHeaderRt.y + colHeaderRt.height) - evt.getY();
          drawColResizeLine (evt.getX(), evt.getY());
          dragStart.x = evt.getX();
          dragStart.y = evt.getY();
          return true;
        }
        //on a column border?
        int col = columnBorderAt (evt.getX(), evt.getY());
        if ((col > 0) && (isCellEditable (col)) )
        {
          resizeCol = col;
          Rectangle colRect = getColumnRect (col);
          int offx = 0;
          // Column rectangles are in grid coordinates; they are shifted by the horizontal scroll
          // only when a horizontal scroller exists.
          if (hAdjustable != null)
          {
            offx = -scrollOffset.x;
            if (offx != 0)
            {  colRect.translate (offx, 0);
            }
          }
          dragOffset = (colRect.x + colRect.width) - evt.getX();
          drawRowResizeLine (evt.getX(), evt.getY());
          dragStart.x = evt.getX();
          dragStart.y = evt.getY();
          return true;
        }
        else if ( (getResizeRowHeaders()) && (col == 0) )
        {
          dragMode = 1;
          dragOffset = (rowHeaderRt.x + rowHeaderRt.width) - evt.getX();
          drawRowResizeLine (evt.getX(), evt.getY());
          dragStart.x = evt.getX();
          dragStart.y = evt.getY();
          return true;
        }
    
      }
      else if (rowHeaderRt.contains (evt.getX(), evt.getY()) )
      {
        if (editCell != null)
        {
          boolean col = validate (getEditorText(),  editCell);
          endEdit (col);
        }
        //on the right edge of the row header?
        if ( (getResizeRowHeaders()) && (evt.getX() >= rowHeaderRt.x + rowHeaderRt.width - 3) &&
             (evt.getX() <= rowHeaderRt.x + rowHeaderRt.width) )
        {
          dragMode = 1;
          dragOffset = (rowHeaderRt.x + rowHeaderRt.width) - evt.getX();
          drawRowResizeLine (evt.getX(), evt.getY());
          dragStart.x = evt.getX();
          dragStart.y = evt.getY();
          return true;
        }
        //on a row boundry?
        int row = getRowResizeIndex (evt.getX(), evt.getY());
        if ((row > 0) && isColHeaderSelectMode())
        {
          resizeRow = row;
          Rectangle rowRect = getRowBounds (row);
          int offy = 0;
          if (vAdjustable != null)
          {
            offy  = -scrollOffset.y;
          }
          if (offy != 0)
          {  rowRect.translate (0, offy);
          }
          dragOffset = (rowRect.y + rowRect.height) - evt.getY();
          drawColResizeLine (evt.getX(), evt.getY());
          dragStart.x = evt.getX();
          dragStart.y = evt.getY();
          return true;
        }
        else if ( (getResizeColHeaders()) && (row == 0) )
        {
          dragMode = 2;
          dragOffset = (colHeaderRt.y + colHeaderRt.height) - evt.getY();
          drawColResizeLine (evt.getX(), evt.getY());
          dragStart.x = evt.getX();
          dragStart.y = evt.getY();
          return true;
        }
      }
      // Clicks in the header hit area that fall inside the content view are passed on as ordinary
      // cell clicks.
      if (getViewRect (hasColHeader(), hasExtraFlags()).contains (evt.getX(), evt.getY()))
      {
        return handleMouseDown (evt);
      }
    }
    return false;
  }

  /**
   * Reveals row by scrolling as much as necessary to make the row completely visible.
   * @param row the row you wish to scroll to.
   */
  public void revealRow (int row)
  {
    Point cellPt = new Point (1, row);
    // Scrolls to column 1 of the row, then resets the page step for the new position.
    scrollToCell (cellPt, false);
    if (vAdjustable != null)
    {  updateVScrollBlock();
    }
  }

  /**
   * This is a sorting convenience method.  It would be handy when you have rows
   * of data in the GridData that are syncronized to a column of data in the
   * GridData that is to be sorted and you want to sort both. (the column of data,
   * and all the corresponsing rows of data)
   */
  public void sortRows (int col)
  {
     sortRows (col, 1);
  }

  /**
   * Dispatches mouse moved and dragged events.
   */
  protected void processMouseMotionEvent (MouseEvent evt)
  {
    super.processMouseMotionEvent (evt);

    int id = evt.getID();

    // Events already consumed by listeners in the superclass step are not handled again.
    if (!evt.isConsumed())
    {
      switch (id)
      {
        case  MouseEvent.MOUSE_MOVED:
          doMouseMoved (evt);
          break;
        case  MouseEvent.MOUSE_DRAGGED:
          doMouseDragged (evt);
          break;
        default:
          break;
      }
    }
  }

  private final boolean isColVisible (int col)
  {
    Rectangle rt = getViewRect (false, false);
    Rectangle colRect = getColumnRect (col);
    // A column counts as visible only when it is fully inside the view; a partly shown column
    // returns false.
    if (colRect.x + colRect.width > scrollOffset.x + rt.width)
       return false;
    if (colRect.x < scrollOffset.x + rt.x)
       return false;

    return true;
  }

  /**
   * Sets the color of the text in the header cells.
   * @param textColor the color of the font.
   */
  public void setHeaderTextColor (Color textColor)
  {
    TextAttributes ta = new TextAttributes (this, null, textColor, null, 0 );
    setHeaderAttributes (ta, isShowing());
  }

  /**
   * Returns a bounding Rectangle for the Header Cell specified.
   * @param col the absolute column that you would like the bounding rect of.
   * @return the bounding Rectangle that encloses *ONLY THE HEADERS* of the
   * specified column.
   */
  public Rectangle headerColToRect (int col)
  {
    Rectangle rt = getColHeaderRect();

    int x = 0;
    if (col > 1)
    {  x = getColWidths (1, col - 1);
    }
    int wid = getColWidth (col);
    return new Rectangle (rt.x + x, rt.y, wid, rt.height);
  }

  private void resizeCols (int numCols)
  {
    int oldNumCols = colCount;
    colCount = numCols;
    // New columns default to width 100 and minimum width 3; existing widths are kept.
    colWidths.setLength (colCount, 100);
    minColWidths.setLength (colCount, 3);
    sortEnabled.ensureCapacity (colCount);
    sortEnabled.setSize (colCount);
    // Only newly added slots get a false sort flag; slots that already held a value are left as
    // they were.
    if (colCount > oldNumCols)
    {  for (int i = oldNumCols; i < colCount; i++)
       {  if (sortEnabled.elementAt (i) == null)
          {  sortEnabled.setElementAt (new Boolean (false), i);
          }
       }
    }
    //check the attribute table to see if it is large enough
    cellAttributes.setNumCols (colCount);
  }

  /**
   * This method will attempt to end the current edit if the clicked on cell is different
   * than the cell being edited.
   * @param evt the mouse event.
   * @param col the column that the clicked point lies in
   * @param row the row that the clicked point lies in
   * @return true if editing of the clicked cell was started, false otherwise.
   */
  public boolean handleEditClick (MouseEvent evt, int col, int row)
  {
    // Clicking another cell ends the current edit; if ending fails the click does not start
    // editing.
    if ( (editCell != null) && ( (col != editCell.x) || (row != editCell.y) ) )
    {
      boolean c = endEdit (true);
      if (c == false)
         return false;
    }
    else if ( (isCellSelected (col, row)) && (isEditCell (col, row)) && (editCell == null))
    {
      startEdit (col, row);
      return true;
    }

    return false;
  }

  private void unionSelectionRect (int x, int y, int width, int height)
  {
    // An all-zero dirtyRect means no selection area; it is replaced rather than unioned, so the
    // origin point is never pulled into the union.
    if ((dirtyRect.x == 0) &&
         (dirtyRect.y == 0) &&
         (dirtyRect.width == 0) &&
         (dirtyRect.height == 0) )
    {
      dirtyRect.setBounds (x, y, width, height);
    }
    else
    {  dirtyRect = dirtyRect.union (new Rectangle (x, y, width, height));
    }
  }

  /**
   * Gets the text associated with the specified logical column and row.  (If any)
   * If the DEMO text flag is set, then thist method returns "Col: x, Row: y"
   * A null or empty cell will return "" otherwise.
   * @param col The cell's logical column.
   * @param row the cell's row.
   * @return a String that is the text for the logical cell at column col, row row.
   */
  public String getCellText (int col, int row)
  {
    String text = null;
    if (gridData != null)
       text = gridData.getCellText (col, row);

    // With the 0x1000000 flag, empty or null cells show generated text; without it null becomes ""
    // so callers never get null.
    if ( ((flags & 0x1000000) != 0) && ((text == null) || (text.equals ("")) ))
    {
      return new String ("Col: " + col + ", Row: " + row);
    }
    else
    {
       if (text != null)
          return text;
       else
          return new String ("");
    }
  }

  /******************* focus listener methods ****************/
  public void focusLost (FocusEvent e) {    }

  /**
   * this method sets the padding/cell inset for the grid.
   */
  public void setCellInset (Point pnt)
  {
    cellPadding = pnt;
    if (isShowing())
       repaint();
  }

  /**
   * Deletes rows, starting at row and deleting count rows.
   * @param row the first row to be deleted (one based)
   * @param count the number of rows to delete.
   * This method will ensure that the row data is deleted also.
   */
  public void deleteRows (int row, int count)
  {
    if ( (row > 0) && (row <= this.numRows) && (count > 0))
    {
      if (editCell != null)
      {
        boolean c = validate (getEditorText(), editCell);
        endEdit (c);
      }

      // Clamps count so the deletion stops at the last row: row 4, count 10 in a 6 row grid
      // deletes 3 rows.
      if (row + count - 1 > this.numRows)
         count = numRows - row + 1;

      //Remove data from actual data source.
      if (gridData != null)
         gridData.deleteRows (row, count);

      if (row + count <= this.numRows)
      {
        //shuffle heights, attributes, and data (row headers)
        for (int i = row + count; i <= this.numRows; i++)
        {
          //do heights.
          setRowHeight (i - count, getRowHeight (i), false, false);
          //do attributes
          Hashtable hash = cellAttributes.remove (i);
          if (hash != null)
              cellAttributes.put (hash, i - count);
          //do headers
          Object header = rowData.elementAt (i - 1);
          // rowData is zero based while rows are one based, hence the extra -1 on both indexes.
          rowData.setElementAt (header != null ? header : null, i - count - 1);
          rowData.setElementAt (null, i - 1);
        }
      }
      //now set the actual # of rows.
      resizeRows (numRows - count);

      //deselect everything.
      deselectAll (false);

      //remake the cell selection array.
      cellSelection = new RunLengthVector (this.numRows * this.colCount, 0);

      updateSizes (false, true);

      boolean bounce = layoutScrollbars (getSize().width, getSize().height);
      updateScrollbars (gridBounds.width, gridBounds.height);
      if (isShowing())
      {
        if (bounce)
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

  private void setEditorText (String txt)
  {
    if (editor != null)
    {
      // A Choice editor selects the matching item; any other editor is treated as a TextComponent
      // and has all of its text selected.
      if (editor instanceof Choice)
         ((Choice)editor).select (txt);
      else
      {
        ((TextComponent)editor).setText (txt);
        ((TextComponent)editor).selectAll();
      }
    }
  }

  /**
   * this is the method used to auto resize a given row, so that all the data
   * in this row will fit.
   * @param row the row to resize.  (may not be a valid row value).
   * @param defer a bool for it you would like the row resized and the grid repainted.
   */
  public synchronized void autoResizeRow (int row, boolean defer)
  {
    int rowHeight;
    // Row 0 means the column header, and is resized only when the header has the 0x800
    // justification bit.
    if ((row == 0) && ((getColHeaderAttributes (0).getJustification() & 0x800 ) != 0))
    {
      rowHeight = computeFitHeight (0);
      if (rowHeight != getColHeaderHeight())
      {
        setColHeaderHeight (rowHeight, defer);
      }
    }
    else
    {
      rowHeight = computeFitHeight (row);
      if (rowHeight != getRowHeight (row))
      {
        setRowHeight (row, rowHeight, true, false);
        // Repaints when defer is true even if the grid is not showing.
        if ((defer) || (isShowing()) )
        { repaint();
        }
      }
    }
  }

  /**
   * Returns "true" if column headers can be resized by using the mouse, "false" otherwise.
   * @return "true" if column headers can be resized by using the mouse, "false" otherwise.
   */
  public boolean getResizeColHeaders()
  {
    return (hasOption (64));
  }

  /**
   * Deselects the currently selected row.  No effect if not selected.
   * @param row the row to deselect.
   * @param updateDisplay if true the changed cells are repainted.
   */
  public void deselectRow (int row, boolean updateDisplay)
  {
    if (cellSelection.getLength() > 0)
    {
      BitSet oldSelection = null;
      BitSet diffCells = null;
      if (updateDisplay && isShowing())
      {
         //  Get a copy of the currently selected cells
         oldSelection = getSelectedCellSet();
      }

      // Clears every cell of the row by striding numRows through the column-major selection
      // vector, starting at row-1, for colCount entries.
      cellSelection.setStrided (row - 1, numRows, colCount, 0);
      clearSelectionRect (1, row, colCount, 1);

      //fire our grid event telling any listeners that something has changed
      processGridEvent (new GridEvent (this, 1010, 0, 0, 0));

      Object selChange = null;
      Object cancel = null;

      //  Calculate which cells are different
      if (updateDisplay && isShowing())
      {
         BitSet newSelection = getSelectedCellSet();
         // Only cells whose selection state changed are repainted: the xor of old and new sets,
         // e.g. old {3,8} and new {3} repaints just cell 8.
         diffCells = (BitSet)oldSelection.clone();
         diffCells.xor (newSelection);
         paintHighlights (diffCells);
      }
    }
  }

  private final void drawColResizeLine (int x, int y)
  {
    Rectangle rt = getViewRect (false, true);
    rt.y = y + dragOffset;
    rt.height = 2;
    Graphics g = getGraphics();
    // XOR drawing lets the same call erase the line when drawn again at the same spot during a
    // drag.
    g.setXORMode (Color.white);
    g.setColor (Color.gray);
    g.fillRect (rt.x, rt.y, rt.width, rt.height);
    g.setPaintMode();
    g.dispose();
    g = null;
  }

  /* *
   * validates the entered text.  override if you would like to do checking.
   * @return boolean value. Default always returns true.
   */
  public boolean validate (String text, Point cell) {
    return true;
    }

  /**
   * Returns the color used to highlight text.
   * @return the color used to render text in selected cells.
   */
  public Color getHighlightTextColor()
  {
    return highlightTextColor;
  }

  /**
   * This method is used to repaint a specific cell.
   * @param cellPoint the point of the cell to repaint (col, row)
   */
  public synchronized void repaintCell (Point cellPoint)
  {
    if ( isShowing())
    {
      Rectangle rect = cellToRect (cellPoint);
      rect.translate (-scrollOffset.x, -scrollOffset.y);
      repaint (rect.x, rect.y, rect.width, rect.height);
    }
  }

  /**
   * Tracks keys pressed in the grid.
   */
  protected void processKeyEvent (KeyEvent evt)
  {
    super.processKeyEvent (evt);

    if (!evt.isConsumed())
      switch (evt.getID())
      {
        case  KeyEvent.KEY_PRESSED:
          doKeyPressed (evt);
          break;
        default:
          break;
      }
  }

  private void updateHScrollBlock()
  {
    int w = 0;
    int cols = 0;
    // Counts whole columns that fit after the first visible one; at least one is kept so a page
    // scroll always moves. Widths 50,50,50 in 120 pixels past the row header give 2.
    for (int i = hAdjustable.getValue() + 1; i <= colCount; i++)
    {
      w += colWidths.getRunValue (i - 1);
      if (w > gridBounds.width - rowHeaderWidth)
         break;
      cols++;
    }

    hAdjustable.setBlockIncrement (Math.max (cols, 1));
  }

  /**
   * Provides the ability to highlight spanned cells and paint them as part of
   * the highlight process.
   * @param g
   * @param cell
   * @param col
   * @param row
   * @param cellRect
   * @param clipRect
   * @param highlighted
   */
  public void highlightSpannedCell (Graphics g, Point cell, int col, int row, Rectangle cellRect, Rectangle clipRect, boolean highlighted)
  {
    drawSpannedCell (g, cell, col, row, cellRect, clipRect, highlighted);
  }

  private final void selectRowWithModifiers (int row, MouseEvent evt)
  {
    //if  using modifers to select ranges.
    if (isSelectionLocked() && (evt.isShiftDown()) && (anchorCell.x != 0) && (anchorCell.y != 0))
    {
      selectRange (new Point (1, anchorCell.y), new Point (colCount, row), true, false);
    }

    //toggle the row's selection.
    else if ( (isSelectionLocked()) && (evt.isControlDown()) )
    {
       if (isRowSelected (row))
          deselectRow (row, false);
       else
       {
         selectRow (row, false);
         anchorCell.x = 1;
         anchorCell.y = row;
       }
    }
    else
    {
      selectRow (row, false);
      anchorCell.x = 1;
      anchorCell.y = row;
    }
  }

  /**
   * Returns the current size of the GridPanel.
   * @return a Dimension with the width and height of the grid bounds.
   */
  public Dimension getGridSize()
  {
    return new Dimension (gridBounds.width, gridBounds.height);
  }

  /**
   * Returns the bounding rectangle of the logical row specified.
   * @row the logical row you would like a Rectangle of.
   * @returns a Rectangle with the height of the row, and the total width of the table.
   */
  private Rectangle getRowRect (int row)
  {
    Rectangle rt = getContentRect (false, false);
    return new Rectangle (rt.x, rt.y + getRowHeights (1, row - 1),
                           rt.width, getRowHeight (row));
  }

  /**
   * Returns a Point indicating how much the grid has scrolled.
   * @return a Point.  If no scrolling has happened, x & y values are zero.
   * Otherwise the point's values indicate the offset.
   */
  public Point getScrollOffset()
  {
    return scrollOffset;
  }

  /**
   * Scrolls horizontally to the given value.
   */
  protected void hScrollTo (int x)
  {
    hAdjustable.setValue (x);
    doHScroll();
  }

  /**
   * Returns the line color used for rendering the cell borders.
   * @return the color used to render the cell borders.
   */
  public Color getLineColor() {    return gridLineColor;    }

  private final void drawRowResizeLine (int x, int y)
  {
    Rectangle rt = getViewRect (true, false);

    rt.x = x + dragOffset;
    rt.width = 2;

    Graphics g = getGraphics();
    g.setXORMode (Color.white);
    g.setColor (Color.gray);
    g.fillRect (rt.x, rt.y, rt.width, rt.height);
    g.setPaintMode();
    g.dispose();
    g = null;
  }

  /**
   * Sets the text Justification in the header cells.  Values can be added
   * together for multiple effects.
   * @param justify the justify constants of the font.
   */
  public void setHeaderJustification (int justify)
  {
    TextAttributes ta = new TextAttributes (this, null, null, null, justify );
    setHeaderAttributes (ta, isShowing());
  }

  /**
   * Returns a bounding Rectangle for the column header specified.
   * @param col the absolute column that you would like the bounding rect of.
   * @return the bounding Rectangle of the specified column's header.
   */
  public Rectangle colHeaderToRect (int col)
  {
    Rectangle rt = getColHeaderRect();
    int x = 0;
    if (col > 1)
    {  x = getColWidths (1, col - 1);
    }
    return new Rectangle (rt.x + x, rt.y, getColWidths (col, 1), rt.height);
  }

  /**
   * Inserts a column at the specified location.
   * @param col the logical column before the one you would like to insert.
   */
  public void insertCol (int col)
  {
    insertCols (col, 1);
  }

  void updateSizes (boolean colFlag, boolean rowFlag)
  {
    // Recomputes only the requested dimensions from the run-length totals.
    if (rowFlag)
       gridSize.height = rowHeights.totalSize();
    if (colFlag)
       gridSize.width = colWidths.totalSize();
  }

  /**
   * Method to get the flags set for this gridpanel.
   * @return the flags set for this GridPanel
   */
  public int getFlags()
  {
    return flags;
  }

  /**
   * Returns the GridData for this GridPanel, or null if none is set.
   * @return the GridData associated with this GridPanel.
   */
  public GridData getGridData()
  {
    return gridData;
  }

  /**
   * Indicates whether cell text should be generated if no text is present in the cell.
   * @return "true" if cell text will be generated if no text exists in the cell, "false" otherwise.
   */
  public boolean isDemoText() {    return (hasOption (16777216)); }

  private void clearSelectionRect (int x, int y, int width, int height)
  {
    // Only a rectangle starting inside the dirty area changes it; an exact match empties it,
    // otherwise it is recomputed from the selection.
    if (dirtyRect.contains (x, y))
    {
      if ((dirtyRect.x == x) &&
           (dirtyRect.y == y) &&
           (dirtyRect.width == width) &&
           (dirtyRect.height == height))
      {
        dirtyRect.setBounds (0, 0, 0, 0);
      }
      else
      {
        //trim to dirty rect selection
        dirtyRect = trimToSelection (null);
      }
    }
  }

  /**
   * This method paints the grid offscreen, and copies the bits to the screen
   * on the specified area of the graphics context.
   */
  private synchronized void paintBuffered (Graphics g, Rectangle rect)
  {
    if ((gridBounds.width > 0) && (gridBounds.height > 0))
    {
      // Grows the rectangle by one pixel up and left so a full repaint also covers the border line
      // drawn just outside the grid area.
      Rectangle gb = new Rectangle (gridBounds.x - 1, gridBounds.y - 1,
                                    gridBounds.width + 1, gridBounds.height + 1);

      //Reuse the offscreen image if it still matches the grid, else make a new one.
      if ( (offscreenImage != null) &&
           (gridBounds.x + gridBounds.width == offscreenImage.getWidth (GridPanel.this)) &&
           (gridBounds.y + gridBounds.height == offscreenImage.getHeight (GridPanel.this)))
      {
        Graphics gr = offscreenImage.getGraphics();
        paintGridRegions (gr, rect);
        gr.dispose();
        gr = null;
      }
      else
      {
        // javaVersion is only read here and is null as declared, so this line needs it set first;
        // the comparison is lexical, so "1.10" sorts below "1.2".
        boolean atLeastJ12 = javaVersion.compareTo ("1.2") >= 0;
        offscreenImage = createImage (gridBounds.x + gridBounds.width, gridBounds.y + gridBounds.height);
        Graphics gr = offscreenImage.getGraphics();
        paintGridRegions (gr, gb);
        gr.dispose();
        gr = null;
  
        if (atLeastJ12)
           backImage = createImage (gridBounds.x + gridBounds.width, gridBounds.y + gridBounds.height);
      }

      //Reset clip before copying the offscreen image to the draw area.
      g.setClip (gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);

      // The image is drawn at (borderWidth, borderWidth) rather than at gridBounds.x/y, so the two
      // are expected to agree for the copy to line up.
      g.drawImage (offscreenImage, borderWidth, borderWidth, null);
    }
  }

  private final boolean isDragSelectEnabled()
  {
    return ((flags & 0x200000) != 0);
  }

  private void setSelectionRect (int x, int y, int width, int height)
  {
    dirtyRect.setBounds (x, y, width, height);
  }

  /**
   * Sets the color of the sort column.
   * @param sortColor the color of the sort column.
   */
  public void setSortColumnColor (Color sortColor)
  {
    sortColumnColor = sortColor;
    // Repaints only when a sort column is highlighted, as the colour is seen nowhere else.
    if ( (isShowing()) & (highlightCol != 0))
    {
       repaint();
    }
  }

  /**
   * Adds a listener to receive GridEvents from this table.
   * @param l the listener to add.
   */
  public synchronized void addGridListener (GridListener2 l)
  {
    gridListeners.addElement (l);
  }

  private void updateVScrollBlock()
  {
    int h = 0;
    int rows = 0;
    // Same as the horizontal case for rows: rows fully visible below the column header set the
    // page step, never less than 1.
    for (int i = vAdjustable.getValue() + 1; i <= numRows; i++)
    {
      h += rowHeights.getRunValue (i - 1);
      if (h > gridBounds.height - colHeaderHeight)
         break;
      rows++;
    }
    vAdjustable.setBlockIncrement (Math.max (rows, 1));
  }

  /**
   * Sets the width of the row headers.
   * @param width the width, in graphics units.
   */
  public void setRowHeaderWidth (int width)
  {
    setRowHeaderWidth (width, isShowing());
  }

  /**
   * Gets the padding of space set for the inset pixels.
   * @return a point indicating the inset, in graphics units. (x, y value).
   */
  public Point getCellInset() {    return cellPadding;  }

  /**
   * Get Selection
   * @return a vector of Points which specify the cell selected (col, row),
   * or null if nothing is selected.
   */
  public Vector getSelectedCells()
  {
    Vector selectedCells = null;
    Point first = getFirstSelectedCell();
    Point last = getLastSelectedCell();
    // Uses the first and last selected rows to limit the scan, but checks every column, since the
    // selection need not be a rectangle.
    if ((first == null) || (first.equals (new Point (0, 0))))
    {  return selectedCells;
    }
    selectedCells = new Vector (0, 10);
    for (int c = 1; c <= getNumCols(); c++)
    {
      for (int r = first.y; r <= last.y; r++)
         if (isCellSelected (c, r))
         {  selectedCells.addElement (new Point (c, r));
         }
    }
    return selectedCells;
  }

  /**
   * Sets the column resize mode.
   * @param modeControl the resize mode.
   */
  public void setColResizeMode (int modeControl) {    colResizeMode = modeControl;  }

}
