import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Vector;

/**
 * Grid Panel
 * Major class to display and edit grid data
 */
public class GridPanel extends Panel
   implements GridListener,
              AdjustmentListener,
              KeyListener,
              FocusListener,
              Serializable {

   // set while printing
   transient boolean inPrinting;

   // border color scheme (3 = fixed gray palette)
   private static int displayStyle;

   private int flags; // option bits
   private int colCount;
   private int numRows;

   private Dimension gridSize; // dimensions of entire grid
   private Rectangle gridBounds = null; // bounds of grid view area
   private Vector rowData; // user-defined row tags
   private GridData gridData;

   private CellSelection cellSelection; // selection state of each cell

   private transient Point dragStart;
   private transient int hScrollAmount;

   private Point scrollOffset; // scroll offset, in pixels
   private int borderWidth; // width (in pixels) of border
   private Point cellPadding; // horizontal and vertical cell padding

   private int rowHeaderWidth;
   private int colHeaderHeight;
   int defaultRowHeight2 = 0;
   private TextStyle gridAttributes;

   private transient Point dragCell;
   private transient Point anchorCell;
   private transient Point anchorCell2;
   private transient Point editCell;
   private transient int pressedRow; // width of extra region
   private transient int extraHeight; // height of extra region

   private transient Image offscreenImage;

   private Scrollbar hScrollbar, vScrollbar;
   transient Adjustable hAdjustable, vAdjustable;

   private transient int dragMode; // 1 = horizontal header drag, 2 = vertical header drag
   private transient int dragOffset, resizeRow, resizeCol;

   private transient boolean ignoreScroll;

   private transient Vector pendingEdits; // column width fractions

   public boolean isSortRowHeaders() {
      return hasOption(0x8000000);
   }

   private boolean isColHeaderSelectMode() {
      return ((flags & 0x20) != 0);
   }
   
   /*
   * Stores each column's width as a fraction of the total column width.
   */
   private void updateColWidthFractions() {
      if (pendingEdits == null)
         pendingEdits = new Vector(0,5);
      
      // The vector holds one slot per column, index 0 for column 1; setSize drops extra slots or
      // pads with nulls when the column count changed.
      pendingEdits.setSize(getNumCols());
      // Get Total
      int total = 0;
      // If every column width is zero the total stays 0 and each fraction becomes NaN, because
      // float division by zero does not throw.
      for (int c = 1; c <= getNumCols(); c++)
         total += getColWidth(c);

      // Now set col ratios
      for (int i = 1; i <= getNumCols(); i++)
         pendingEdits.setElementAt(new Float((float) getColWidth(i)/(float) total), (i-1));
   }
   
   /*
   * Deselects a cell and repaints the changed highlights if requested.
   */
   public void deselectCell(int col, int row, boolean repaint) {
      // With an empty selection store there is nothing to clear and no selection event is fired.
      if (cellSelection.size() <= 0)
         return;
   
      BitSet savedCells = null;
      // save selected cells
      if (repaint && isShowing())
         savedCells = getSelectedCellSet();
   
      // update selection
      int i = ((col-1) * numRows) + (row-1);
      // Cells are stored column-major, so the flat index is (col-1)*numRows + (row-1); with 10
      // rows, cell (3,4) maps to index 23.
      cellSelection.set(i, 0);
      clearSelectionAt(col, row);
      processGridEvent(new GridEvent(this, 1010, 0, 0, 0));
   
      // save and compare states and repaint
      Point p1 = null, p2 = null;
      if (repaint && isShowing()) {
         BitSet currentCells = getSelectedCellSet();
         // The saved set is taken only when repaint is requested and the grid is showing, and this
         // block runs under the same condition, so savedCells is never null here.
         BitSet changedCells = (BitSet) savedCells.clone();
         // XOR of the before and after sets leaves only the cells whose highlight changed, so only
         // those are repainted instead of the whole grid.
         changedCells.xor(currentCells);
         paintHighlights(changedCells);
      }
   }

   /**
    * <p>Sets the header attributes, repainting if the grid is showing.
    * </p>
    * @param attributes new header attributes
    */
   public void setHeaderAttributes(TextStyle attributes) {
      setHeaderAttributes(attributes, isShowing());
   }
   
   private void  setFlag(int f, boolean boolValue) {
      flags = boolValue ? (flags | f) : (flags & ~f);
   }

   public String getColHeaderText(int col) {
      String s = null;
      if (gridData != null)
         s = gridData.getColHeaderText(col);
      // With option bit 0x1000000 set, an empty or missing header shows a generated label, so
      // column 4 reads "Col: 4".
      if ((flags & 0x1000000) != 0 && (s == null || s.equals("")))
         return new String("Col: " + col);
      // Never returns null, so callers such as computeFitHeight can call equals on the result
      // directly.
      return s != null ? s : new String("");
   }

   public int getDefaultRowHeight() {
      return defaultRowHeight2;
   }
  
   private boolean handleDrag(MouseEvent e, int x, int y) {
        // editing, don't do anything
        if (editCell != null)
           return true;
        // handle column resize drags
  
        if (resizeCol != 0) {
   
           Rectangle r = getColumnRect(resizeCol);
           int scroll = 0;
   
           if (hAdjustable != null) {
           	 // The column rectangle is in unscrolled grid coordinates, so it is shifted left by
           	 // the horizontal scroll before comparing with the mouse x.
           	 scroll = -scrollOffset.x;
              if (scroll != 0)
                 r.translate(scroll, 0);
           }
   
           // The resize line is clamped so it cannot go left of the column's scrolled left edge
           // less the grab offset, nor past two pixels inside the right edge of the panel.
           int newx = Math.min(Math.max(x, r.x - dragOffset), getSize().width - 2);
           // Redrawing only when the position changed avoids flicker; the old line is drawn again
           // first, which erases it when the line is drawn in XOR mode.
           if (newx != dragStart.x) {
   
              // erase previous drag line and draw the new one
              drawRowResizeLine(dragStart.x, dragStart.y);
        	  drawRowResizeLine(newx, y);
              dragStart.x = newx;
              dragStart.y = y;
           }
           return true;
        }
        
		// handle row resize drags
        if (resizeRow != 0) {
   
           Rectangle r = rowToRect(resizeRow);
           int scroll = 0;
   
           if (vAdjustable != null) {
               scroll = -scrollOffset.y;
           }
   
           if (scroll != 0)
              r.translate(0, scroll);
   
           // Same clamping as for columns but vertical: not above the row's scrolled top less the
           // grab offset, and not past two pixels above the bottom of the panel.
           int newy = Math.min(Math.max(y, r.y - dragOffset), getSize().height - 2);
           if (newy != dragStart.y) {
              // First erase old line
    
              drawColResizeLine(dragStart.x, dragStart.y);
              drawColResizeLine(x, newy);
              dragStart.x = x;
              dragStart.y = newy;
           }
           return true;
        }
           
        // handle header drags
        if (dragMode != 0) {
   
           // Header drags clamp against dragOffset as an absolute coordinate rather than relative
           // to a row or column rectangle.
           if (dragMode == 2) {
              // First erase old line
   
              int newy = Math.min(Math.max(y, dragOffset), getSize().height - 2);
              if (newy != dragStart.y) {
                 drawColResizeLine(dragStart.x, dragStart.y);
                 drawColResizeLine(x, newy);
                 dragStart.x = x;
                 dragStart.y = newy;
              }
           }
   
   			else if (dragMode == 1) {
              int newx = Math.min(Math.max(x, dragOffset), getSize().width - 2);
              if (newx != dragStart.x) {
                 drawRowResizeLine(dragStart.x, dragStart.y);
                 drawRowResizeLine(newx, y);
                 dragStart.x = newx;
                 dragStart.y = y;
              }
           }       
           return true;
        }
   
        // drag selection, unless the drag started on the cell being edited
   
        if ((isDragSelectEnabled())
              && (getVisibleArea(hasColHeader(), hasExtraFlags()).contains(x, y)) && (anchorCell2 != null)
              && (editCell == null || anchorCell2.x != editCell.x || anchorCell2.y != editCell.y)) {
   
           // if we are on a different cell than we started, end editing
           if (((anchorCell2.x != 0) || (anchorCell2.y != 0)) && (editCell != null)
                 && ((anchorCell2.x != editCell.x) || (anchorCell2.y != editCell.y))) {
              // Moving off the cell being edited ends the edit; the drag consumes the event
              // whether or not the edit could be committed.
              if (!endEdit(true))
                 return false;
              else
                 return true;
           }
   
           // header drags are handled below
           else if ((anchorCell2.x == 0) || (anchorCell2.y == 0))
              ;
   
           else {
              Point p = xyToCell(x,y);
              // xyToCell returns 0 in a coordinate when the point is beyond the last row or
              // column, and nothing is selected then.
              if (p.x == 0 || p.y == 0) // do nothing if past right boundary
                 return false;
   
              // In locked selection mode the drag selects the rectangle between the anchor and the
              // current cell; the min and max of each coordinate normalise a drag that runs up or
              // left.
              if (isSelectionLocked()) {
                 // The range is recomputed only when the cell under the mouse changes, not on
                 // every mouse movement.
                 if ((dragCell == null) || !dragCell.equals(p)) {
                    dragCell = p;
   
                    // select range
   
                    selectRange(new Point((anchorCell2.x > dragCell.x) ? dragCell.x : anchorCell2.x,
                          (anchorCell2.y > dragCell.y) ? dragCell.y : anchorCell2.y), new Point(
                          (anchorCell2.x > dragCell.x) ? anchorCell2.x : dragCell.x,
                          (anchorCell2.y > dragCell.y) ? anchorCell2.y : dragCell.y),
                          (e.isControlDown()), true);
                 }
              }
              // don't drag highlight cells on the same vertical anchorCell cell
              else if (!anchorCell2.equals(p)) {
                 // clear anchor cell first
                 deselectCell(anchorCell2.x, anchorCell2.y, true);
                 // now toggle this cell
                 selectCell(p.x, p.y, true);
                 // now make this the anchorCell
                 anchorCell2 = p;
              }
              return true;
           }
   
           // An anchor with x 0 started on a row header, so dragging extends over whole rows.
           if ((anchorCell2.y != 0) && (anchorCell2.x == 0)) {
              Point p = new Point(0, yToRow(y));
   
              if (p.y == 0)
                 return false;
   
              if (isSelectionLocked()) {
                 if ((dragCell == null) || !(dragCell.y == p.y)) {
                    dragCell = p;
   
                    // select range
   
                    Point start = new Point(1, (anchorCell2.y > dragCell.y) ? dragCell.y : anchorCell2.y);
                    Point end = new Point(colCount, (anchorCell2.y > dragCell.y) ? anchorCell2.y : dragCell.y);
   
                    selectRows(start.y, end.y, (e.isControlDown()), true);
                 }
              }
              // don't drag highlight cells on the same vertical anchorCell cell
              else if (anchorCell2.y != p.y) {
                 // clear anchor cell first
                 deselectRow(anchorCell2.y, true);
                 // now toggle this cell
                 selectRow(p.y, true);
                 // now make this the anchorCell
                 anchorCell2 = p;
              }
              return true;
           }
   

           else if ((anchorCell2.x != 0) && (anchorCell2.y == 0)) {
              Point p = new Point(xToCol(x), 0);
   
              if (p.x == 0)
                 return false;
   
              if (isSelectionLocked()) {
                 if ((dragCell == null) || !(dragCell.x == p.x)) {
                    dragCell = p;
   
                    // select range
   
                    Point start = new Point((anchorCell2.x > dragCell.x) ? dragCell.x : anchorCell2.x, 1);
                    Point end = new Point((anchorCell2.x > dragCell.x) ? anchorCell2.x : dragCell.x, numRows);
   
                    // This is the same call that selectCol uses to select a span of columns, so
                    // the whole column range is selected here.
                    clearRange(start.x, end.x, (e.isControlDown()), true);
                 }
              }
              // don't drag highlight cells on the same vertical anchorCell cell
              else if (anchorCell2.x != p.x) {
                 // clear anchor cell first
                 deselectCol(anchorCell2.x, true);
                 // now toggle this cell
                 selectCol(p.x, true);
                 // now make this the anchorCell
                 anchorCell2 = p;
              }
              return true;
           }
        }
   
        // Any drag not handled above is still consumed.
        return true;
     }
   
   /**
    * <p>Paints the grid, the extra region and the border.</p>
    * 
    * @param g graphics object to paint on
    */
   public void paint(Graphics g) {
      Shape c = g.getClip();

      // The offscreen buffer is brought up to date before super.paint; while printing or while
      // scrolling is ignored, the regions are painted straight onto g instead.
      if (!ignoreScroll && !inPrinting) {
         // update offscreen buffer before super.paint()
         updateOffscreenBuffer(new Rectangle(gridBounds.x-1, gridBounds.y-1, gridBounds.width+1, gridBounds.height+1), null, null);
      }
   
      super.paint(g);
   
      if (!ignoreScroll && !inPrinting)
         g.drawImage(offscreenImage, borderWidth, borderWidth, null);
      
      else
         paintGridRegions(g, new Rectangle(this.gridBounds.x-1, this.gridBounds.y-1, this.gridBounds.width+1, this.gridBounds.height+1));
      
      // The clip is restored because the region painting may narrow it, and the border below must
      // reach the whole panel.
      g.setClip(c);
   
      // Draw extra region
   
      if (extraHeight > 0) {
         // The extra region is filled only when both of its dimensions are positive; it sits just
         // past the bottom-right corner of the grid.
         if (pressedRow > 0) {
            // Style 3 uses a fixed gray palette instead of the system colors.
            g.setColor(displayStyle == 3 ? Color.lightGray : getBackground());
            g.fillRect(gridBounds.width + borderWidth + 1, gridBounds.height + borderWidth + 1, pressedRow, extraHeight);
         }
      }
   
      // threeD border for grid element
   
         if (isThreeDBorder()) {
   
         // The top and left edges are drawn dark and the bottom and right edges light, which makes
         // the panel look sunken.
         g.setColor(displayStyle == 3 ? Color.gray : SystemColor.controlShadow);

         g.drawLine(0, 0, 0, getSize().height - 1);
         g.drawLine(1, 0, getSize().width - 2, 0);

         g.setColor(displayStyle == 3 ? new Color(224,224,224) : SystemColor.controlLtHighlight);
         g.drawLine(1, getSize().height - 1, getSize().width - 1, getSize().height - 1);
         g.drawLine(getSize().width - 1, 0, getSize().width - 1, getSize().height - 2);
         
         g.setColor(Color.black);
      }
   
      // draw outline
      
      g.setColor( isThreeDBorder() ? (displayStyle == 3 ? Color.black : SystemColor.controlDkShadow) : Color.black);
      
      // Black Shadow (non inset)
      g.drawLine( borderWidth, borderWidth, 
                  borderWidth, borderWidth + getSize().height - 1 - 2* borderWidth);
      g.drawLine( borderWidth, borderWidth, 
                  borderWidth + getSize().width - 1 - 2 * borderWidth, borderWidth);
      // With a 3D border the inner bottom and right lines are drawn in the background color, so
      // only the dark top-left outline shows.
      g.setColor( isThreeDBorder() ? getBackground() : Color.black);

      // Inset Shadow
      g.drawLine( borderWidth + 1, borderWidth + getSize().height - 1 - 2 * borderWidth, 
                  borderWidth + getSize().width - 1 - 2 * borderWidth,
                  borderWidth + getSize().height - 1 - 2 * borderWidth);
      g.drawLine( borderWidth + getSize().width - 1 - 2 * borderWidth, borderWidth + 1,
                  borderWidth + getSize().width - 1 - 2 * borderWidth, 
                  borderWidth + getSize().height - 1 - 2 * borderWidth);
      
      // Reset
      g.setColor(Color.black);
      g.setClip(c);
   }
   
   /**
    * Sets the vertical scroll value and scrolls the grid
    * @param num value to set
    */
   protected void vScrollTo(int num) {
      // Setting the value does not move the grid by itself; doVScroll applies the new offset. This
      // requires vAdjustable to be non-null.
      vAdjustable.setValue(num);
      doVScroll();
   }

   /**
    * Returns the smallest height that fits the wrapped text of every cell in the row, never less
    * than the default row height.
    */
   private final synchronized int computeFitHeight(int row) {

      // compute row height to include all wrapped cells

      int currentHeight = defaultRowHeight2;
      String s;

      // Convention: 0 row is the column headers

      Object currentFont = null;
      Object currentMetrics = null;

      // Row 0 stands for the column header row, and every header is measured with the style of
      // header 0.
      if (row == 0) {
         TextStyle currentStyle = getColHeaderAttributes(0);
         for (int col = 1; col <= getNumCols(); col++) {
            s = getColHeaderText(col);
            // Only text whose justification has the wrap bit 0x800 can take more than one line;
            // other text keeps the default height.
            if (s.equals("") || ((currentStyle.getJustification() & 0x800) == 0))
               continue;

            // The available width is the column width less the horizontal padding on both sides.
            int lines = TextRenderer.countLines(currentStyle.getFontMetrics(), s, getColWidth(col) - cellPadding.x * 2);
            // Lines stack without repeating the vertical padding between them: default 20, padding
            // y 3, 3 lines give 3*20 - 2*6 = 48.
            currentHeight = Math.max(currentHeight, lines * defaultRowHeight2
                  - (lines - 1) * (cellPadding.y * 2));
         }
         return currentHeight;
      }

      s = getRowHeaderText(row);

      TextStyle cellAttributes = null;
      cellAttributes = getRowHeaderAttributes(row); 
   
      // Compute Row Header
      if (!s.equals("") && (cellAttributes.getJustification() & 0x800) != 0) {
      
         int lines = TextRenderer.countLines(cellAttributes.getFontMetrics(), s, getRowHeaderWidth() - cellPadding.x * 2);
         currentHeight = Math.max(currentHeight, lines * defaultRowHeight2
               - (lines - 1) * (cellPadding.y * 2));
      }

      // Compute Cells
      for (int col = 1; col <= getNumCols(); col++) {
         s = getCellText(col, row);
         cellAttributes = getCellAttributes(col, row);

         if (s.equals("") || ((cellAttributes.getJustification() & 0x800) == 0))
            continue;

         int lines = TextRenderer.countLines(cellAttributes.getFontMetrics(), s, getColWidth(col) - cellPadding.x * 2);
         currentHeight = Math.max(currentHeight, lines * defaultRowHeight2 - (lines - 1)
               * (cellPadding.y * 2));
      }

      return currentHeight;
   }

   /**
    * <p>Retrieves text format/attributes of grid
    * using TextStyle.
    * </p>
    * @return attributes of grid
    */
   public TextStyle getGridAttributes() {
      return gridAttributes;
   }
 
   /**
    * Reveal col by scrolling view to column col
    * @param col column to reveal
    */
   public void revealCol(int col) {
      scrollToCell(new Point(col, 1), true);

      if (hAdjustable != null)
         updateHScrollBlock();
   }

   /**
    * <p>Sets all headers based on array
    * </p>
    * 
    * @param arr array to copy
    */
   public void setColHeaders(String[] arr) {
      // Entries beyond the column count are ignored, and columns beyond the array length keep
      // their headers; the array index is zero-based while columns start at 1.
      for (int i = 0; i < arr.length; i++) {
         if (i < getNumCols())
            setColHeaderText(i + 1, arr[i], isShowing());
      }
   }

   /**
    * <p>Paints the cells of a row that intersect the clip rectangle.
    * </p>
    */
   private void paintRow(Graphics g, int row, Rectangle clipRect) {
      Color currentColor = g.getColor();
      int scroll = 0;
   
      // compute scrolled cell rectangle
      if (hAdjustable != null)
         scroll = -scrollOffset.x;
   
      Rectangle r = getRowRect(row);
      
      if (vAdjustable != null)
         r.translate(0, -scrollOffset.y);
   
      // Only columns under the clip rectangle are painted; xToCol returns 0 past the last column,
      // so the loop then runs through the final column.
      int firstCell = xToCol(clipRect.x);
      int lastCell = xToCol(clipRect.x + clipRect.width);
      if (lastCell == 0)
         lastCell = colCount;
   
      Rectangle childRect = null;
   
      for (int col = firstCell; col <= lastCell; col++) {
         childRect = new Rectangle(r.x + getColWidths(1, (col - 1)), r.y,
               getColWidths(col, 1), getRowHeight(row));
   
         // move over by scroll
         if (scroll != 0)
            childRect.translate(scroll, 0);
   
          Rectangle n = new Rectangle(childRect.x, childRect.y, childRect.width,
               childRect.height);
   
         if (n.intersects(clipRect)) {
            int spannedCell = col;

            // Check for spanned cell shadow
            if (spannedCell > 1 && getCellText(spannedCell, row).equals("")) {
               while (--spannedCell > 1 && getCellText(spannedCell, row).equals("")) {
                  // look leftwards until we find out where the spanned cell begins.
               }
            }
   
            int colSpan = getColSpan(spannedCell, row);
   
            // the cell is covered by a span that reaches this column
   
            if (colSpan > 1 & spannedCell + colSpan - 1 >= col) {
               // The span rectangle covers every spanned column starting at the span's first
               // column, while n stays the rectangle of the current column, which clips the
               // drawing.
               Rectangle sn = new Rectangle(r.x + getColWidths(1, (spannedCell - 1)),
                     r.y, getColWidths(spannedCell, colSpan), getRowHeight(row));
   
               if (scroll != 0)
                  sn.translate(scroll, 0);
               drawSpannedCell(g, new Point(col, row), spannedCell, colSpan, n, sn,
                     isCellSelected(col, row));
            }

            else
               drawCell(g, new Point(col, row), n, isCellSelected(col, row));
         }
      }
   
      // The caller's drawing color is restored after the cells have changed it.
      g.setColor(currentColor);
   }

   // manipulators -----------------------------------------------------------

   /**
    * <p>Selects a column.
    * </p>
    * @param col column to select
    * @param fireEvent passed on to the column selection
    */
   public void selectCol(int col, boolean fireEvent) {
      clearRange(col, col, true, fireEvent);
   }

   /**
    * <p>Sets the column widths from a string.
    * </p>
    * @param range string of column widths
    * @see #setColWidths(java.lang.String, boolean, boolean)
    * @see #getColWidths()
    */
   public void setColWidths(String range) {
      setColWidths(range, true, isShowing());
   }

   /**
    * <p>Moves selected cell by one given sel action.
    * </p>
    */
   public final void doKeySelect(KeyEvent e) {
      if (cellSelection.size() <= 0)
         return;
   
      // save current selection and get current anchor cell
      BitSet savedCells = getSelectedCellSet();
      Point anchor = null;
      Point p = null;
   
      // get current extent of cell
      if (!e.isShiftDown()) {
          // Without shift, Up and Left move from the first selected cell and the other keys move
          // from the last one, and the old selection is cleared without repaint because the XOR
          // repaint below covers it.
          if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_LEFT)
          anchor = getFirstSelectedCell();      
         else
            anchor = getLastSelectedCell();
      clearSelection(false, false); // no repaint
      }
      else {
         // With shift the selection rectangle gives a fixed corner p and a moving corner anchor;
         // Up and Left move the top-left corner.
         Rectangle r = getSelBounds();
         if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_LEFT) {
            anchor = new Point(r.x, r.y);
            p = new Point(r.x + r.width - 1, r.y + r.height - 1);
         }
           
        else {
            p = new Point(r.x,r.y);
            anchor = new Point(r.x + r.width - 1, r.y + r.height - 1);
        }
      }
   
      boolean doColScroll = false;
   
      switch(e.getKeyCode()) {
      // scroll left
   
         case KeyEvent.VK_LEFT :
            // An anchor that is null or in a header wraps: Left goes to the last column of row 1
            // and Up goes to the last row of column 1.
            if (anchor != null && anchor.x != 0)
               anchor.x = Math.max(anchor.x - 1, 1);
            else
               anchor = new Point(colCount, 1);
            
            doColScroll = true;
            break;
   
         // scroll up
   
         case KeyEvent.VK_UP :
            if (anchor != null && anchor.y != 0)
               anchor.y = Math.max(anchor.y - 1, 1);
            else
               anchor = new Point(1, numRows);
            break;
   
         // scroll right
   
         case KeyEvent.VK_RIGHT :
            // Moves are clamped to the grid, so Right at the last column and Down at the last row
            // stay in place.
            if (anchor != null && anchor.x != 0)
               anchor.x = Math.min(anchor.x + 1, colCount);
            else
               anchor = new Point(1, 1);
            doColScroll = true;
            break;
   
         // scroll down
   
         case KeyEvent.VK_DOWN :
            if (anchor != null && anchor.y != 0)
               anchor.y = Math.min(anchor.y + 1, numRows);
            else
               anchor = new Point(1, 1);
            break;
   
      }
   
      // depending on whether shift was pushed
   
      if (!e.isShiftDown()) {
         // cell, row or column select mode
         if ((flags & 1) != 0)
            selectCell(anchor.x, anchor.y, false);
         else if ((flags & 2) != 0)
            selectRow(anchor.y, false);
         else if ((flags & 4) != 0)
            selectCol(anchor.x, false);
      }
   
      else {
         // if shifting and multiple selection mode, select the range
         if ((flags & 8) != 0)
            selectRange(anchor, p, true, false);
            }
   
      anchorCell = new Point(anchor.x, anchor.y);
   
      // xor saved cell bitmap with the current one and repaint changes
   
      BitSet currentCells = getSelectedCellSet();
      BitSet changedCells = (BitSet) savedCells.clone();
      changedCells.xor(currentCells);
      paintHighlights(changedCells);
   
      // scroll the new cell into view
      if (doColScroll && !isColVisible(anchor.x)
            || !isPointInCellArea(anchor)) {
        scrollToCell(anchor, doColScroll);
      }
   }

   /**
    * <p>Returns default horizontal scroll amount in pixels.
    * </p>
    * @return scroll amount in pixels
    */
   public int getHScrollAmount() {
      return hScrollAmount;
   }

   /**
    * <p>Sets default color of grid text.
    * </p>
    * @param color color of text
    */
   public void setGridTextColor(Color color) {
      setGridAttributes(new TextStyle(this, null, color, null, 0), isShowing());
   }

   /**
    * <p>Triggers a repaint on the given colheader.
    * </p>
    * @param col column number
    */
   public synchronized void repaintColHeader(int col) {
      if (isShowing()) {
         Rectangle r = colHeaderToRect(col);
         r.translate(-scrollOffset.x, -scrollOffset.y);
         repaint(r.x, r.y, r.width, r.height);
      }
   }
   

   /**
    * <p>Gets current width of row header column.
    * </p>
    * @return row header width in pixels
    */
   public int getRowHeaderWidth() {
      return rowHeaderWidth;
   }

   /**
    * <p>Returns a Vector of Integer objects specifying which rows are currently selected
    * </p>
    * @return Vector containing a list of selected row numbers as Integers
    */
   public Vector getSelectedRows() {
      Vector v = null;
      int start = getFirstSelectedRow();
      int end = getLastSelectedRow();
      // Returns null, not an empty Vector, when no row is selected; only rows between the first
      // and last selected row that are selected themselves are included.
      if (start > 0) {
         v = new Vector(0, 10);
         for (int i = start; i <= end; i++) {
            if (isRowSelected(i)) {
               v.addElement(new Integer(i));
            }
         }
         return v;
      }
      return v;
   }

   /**
    * <p>Sets attributes of all row headers.
    * </p>
    * @param attributes style of attributes
    */
   public void setRowHeaderAttributes(TextStyle attributes) {
      setRowHeaderAttributes(0, attributes);
   }


   /**
    * Set row height for all cells to a height
    * @param height height in pixels
    * @see #setRowHeight(int, int, boolean, boolean)
    */
   public void setRowHeight(int height) {
      setRowHeight(0, height, true, isShowing());
   }

   /**
    * <p>Sets width of row header column.
    * </p>
    * @param width width of row header in pixels
    * @param fireEvent true to repaint when the grid is showing
    */
   public void setRowHeaderWidth(int width, boolean fireEvent) {
      rowHeaderWidth = width;
   
      // Changing the header width can make a scrollbar appear or disappear; in that case the whole
      // panel is repainted, otherwise only the grid.
      boolean needsRepaint = layoutScrollbars(getSize().width, getSize().height);
   
      updateScrollbars(gridBounds.width, gridBounds.height);
      if (fireEvent && isShowing()) {
         if (needsRepaint)
            repaint();
         else
            repaintGrid();
      }
   }

   /** 
    * <p>Overridden method to update scrollbar positions after bounds changes.
    * </p>
    * @param x new x coordinate
    * @param y new y coordinate
    * @param width new width in pixels
    * @param height new height in pixels
    * @see java.awt.Component#setBounds(int, int, int, int)
    */
   public synchronized void setBounds(int x, int y, int width, int height) {
      // A running edit is committed, after validation, before the bounds change, because the
      // editor's position depends on the layout.
      if (editCell != null)
         endEdit(validate(getEditorText(), editCell));
   
      super.setBounds(x, y, width, height);
   
      // Adjust sizes
      if ((flags & 0x400) != 0 && getNumCols() > 0) {
         // With option 0x400 set, the columns are rescaled to the width left over after the row
         // header, both borders, one pixel and 16 pixels for the scrollbar.
         applyColWidthRatios(width - rowHeaderWidth - (borderWidth * 2) - 1 - 16, false,
               false);
      }

      layoutScrollbars(width, height);
   }

   /**
    * <p>Changes Grid line colors </p>
    * @param lineColor new line color to use
    * @see #setLineColor(java.awt.Color, boolean)
    */
   public void setLineColor(Color lineColor) {
      setLineColor(lineColor, isShowing());
   }

   /**
    * <p>Deselects all cells in table.
    * </p>
    * @param resetFirstSelection passed on to clearSelection
    * @see #clearSelection(boolean, boolean)
    */
   public void deselectAll(boolean resetFirstSelection) {
      clearSelection(resetFirstSelection, true);
   }

   /**
    * <p>Set new number of rows
    * </p>
    * @param numRows number of rows
    * @param fireEvent true to repaint when the grid is showing
    */
   public void setNumRows(int numRows, boolean fireEvent) {
      // The data model is resized first, so the later row resize and size update read the new row
      // count.
      if (gridData != null)
         gridData.setNumRows(numRows);
   
      int oldRows = this.numRows;
      resizeRows(numRows);
   
      // deselect all rows and create a new selection
   
      deselectAll(false);
   
      // The selection is rebuilt with one entry per cell for the new size; the old selection is
      // dropped and earlier deselectAll has fired its event.
      cellSelection = new CellSelection(this.numRows * colCount, 0);
   
      // adjust sizes
   
      updateSizes(false, true);
   
      // adjust scrollbars
      boolean needsRepaint = layoutScrollbars(getSize().width, getSize().height);
   
      updateScrollbars(gridBounds.width, gridBounds.height);
   
      // repaint grid
      if (fireEvent && isShowing()) {
         if (needsRepaint)
            repaint();
         else
            repaintGrid();
      }
   }
   
   /**
    * <p>Enables or disables the grid and its scrollbars.
    * </p>
    * @param b true to enable
    */
   public void setEnabled(boolean b) {
      super.setEnabled(b);
   
      if (hScrollbar != null)
         hScrollbar.setEnabled(b);
   
      if (vScrollbar != null)
         vScrollbar.setEnabled(b);
   
      // Scrollbar ranges are recomputed only when enabling.
      if (b)
         updateScrollbars(gridBounds.width, gridBounds.height);
  
      if (isShowing())
         repaint();
   }

   /**
    * <p>Sets the user-defined tag of rows index, which starts at 1.
    * </p>
    * @param index	index of row, starting at 1
    * @param o		row user-defined tag data
    */
   public void setRowTag(int index, Object o) {
      // Row tags are 1-based; an index beyond the stored tags is ignored, while an index of 0 or
      // less causes an exception in setElementAt.
      if (index <= rowData.size()) {
         rowData.setElementAt(o, index - 1);
      }
   }

   /**
    * Get Grid wide column widths
    * 
    * @return comma delimited string specifying column widths.
    * @see #setColWidths(java.lang.String)
    * @see #setColWidths(java.lang.String, boolean, boolean)
    */
   public String getColWidths() {
      // With no columns this returns an empty string; otherwise it returns the widths in order,
      // such as "40,80,60".
      String result = "";

      if (colCount > 0) {
         result = result + getColWidth(1);
         for (int col = 2; col <= colCount; col++)
            result = result + "," + getColWidth(col);
         return result;
      }
      return result;
   }

   // Helpers

   private Rectangle getViewRect(boolean removeColHeader, boolean removeRowHeader) {
      // Make it dependent on whether flags are on or off

      Rectangle r = new Rectangle(1, 1, gridSize.width + rowHeaderWidth, gridSize.height
            + colHeaderHeight);

      // The view rectangle starts at 1,1 and covers grid plus headers; each header that is shown
      // and not removed moves the origin past it and shrinks the size.
      if (!removeColHeader && hasColHeader()) {
         r.y += colHeaderHeight;
         r.height -= colHeaderHeight;
      }

      if (!removeRowHeader && hasExtraFlags()) {
         r.x += rowHeaderWidth;
         r.width -= rowHeaderWidth;
      }

      return r;
   }

   /**
    * Gets bounding rectangle for row header
    * 
    * @param row
    *           rowID beginning at 1
    * @return rectangle bounding row area
    */
   public Rectangle rowHeaderToRect(int row) {
      Rectangle r = getRowHeaderRect();
      int y = 0;

      // The row's top is the sum of the heights of the rows above it, so row 1 starts at the top
      // of the header rectangle.
      if (row > 1)
         y = getRowHeights(1, row - 1);

      return new Rectangle(r.x, r.y + y, r.width, getRowHeight(row));
   }

}
