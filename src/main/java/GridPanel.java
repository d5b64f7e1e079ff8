import java.applet.Applet;
import java.awt.Adjustable;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Grid panel that draws a scrollable table, lays out its own scrollbars and paints selection
 * highlights into an off-screen image. Rows and columns are 1-based; index 0 stands for "none" or
 * "all", depending on the method.
 */
public class GridPanel extends Panel implements GridListener,
   AdjustmentListener, KeyListener, FocusListener, Serializable
{
   static final long serialVersionUID = 3533072781015354029L;

    private transient int vScrollAmount;
    transient Adjustable vAdjustable;
    private RunLengthVector rowHeights;
    private Color highlightColor;
    private transient int dragMode;
    private transient boolean ignoreScroll;
    private transient Vector rowCache;
    private int flags;
    private static int sharedCount;
    private Scrollbar vScrollbar;
    private int borderWidth;
    private transient Point dragStart;
    private transient Point editCell;
    transient Rectangle clipRect;
    private static int sharedMode;
    private transient String[] textLines;
    private Vector sortEnabled;
    private transient int sortOrder = 1;
    private int colCount;
    private int hScrollPolicy;
    private transient Frame parentFrame;
    private Vector rowData;
    private boolean isSerializing;
    private Color gridLineColor;
    private transient Vector colCache;
    private transient Component editorComponent;
    private int colHeaderSpacing;
    private static GridPanel sharedInstance;
    private int rowHeaderSpacing;
    private transient int highlightCol;
    private transient int hScrollAmount;
    private Point scrollOffset;
    private transient Point anchorCell2;
    private transient boolean atRightEdge;
    private RunLengthVector cellSelection;
    transient Applet applet;
    private transient boolean inPrinting;
    private Rectangle gridBounds = null;
    private Point cellPadding;
    private Scrollbar hScrollbar;
    private transient TextArea editTextArea;
    private transient boolean atBottomEdge;
    private Rectangle dirtyRect;
    private transient Cursor currentCursor;
    private int numRows;
    private GridData gridData;
    private transient int hScrollbarHeight;
    private transient Point anchorCell;
    private transient Image backImage;
    private TextStyle gridStyle;
    private static String defaultLabel;
    private transient Choice editChoice;
    private RunLengthVector colWidths;
    private transient int dragOffset;
    private Dimension gridSize;
    private TextStyle headerAttributes;
    private transient Point dragCell;
    transient boolean focusPending;
    private int rowHeaderWidth;
    private RunLengthVector minColWidths;
    private int lineWidth;
    int defaultRowHeight2 = 0;
    private static String defaultTitle = null;
    private transient int resizeCol;
    private transient int resizeRow;
    private int colHeaderHeight;
    private AttributeTable cellAttributes;
    private transient boolean isDragging;
    private Color gridBackColor;
    transient Adjustable hAdjustable;
    private transient Image offscreenImage;
    private transient int vScrollbarWidth;
    private transient boolean repaintPending;

    static {
        defaultLabel = null;
        sharedCount = 0;
        sharedMode = 0;
        sharedInstance = null;
    }


    public void setHighlightTextColor (Color c) {
        highlightTextColor = c;
    }

    public void setGridJustification(int justification) {
        setGridAttributes(new TextStyle(this, null, null, null, justification
          ), isShowing());
    }



    /**
     * Returns cell attributes, or <code>null</code> if none are set.
     */
    private final TextStyle cellAt(int row, int col) {
        // An empty attribute table skips the lookup and returns null.
        if (cellAttributes.size() > 0) {
            return (TextStyle)cellAttributes.get(row, col);
        }
        return null;
    }



    /**
     * Returns the first cell visible in the cell area.
     */
    public Point getFirstVisibleCell() {
        Rectangle viewRect = getViewRect(false, false);
        return xyToCell(viewRect.x + 1, viewRect.y + 1);
    }



    /**
     * Set the text at <code>(row, col)</code> to <code>text</code>,
     * and optionally repaint that cell if showing.
     */
    public void setCellText(int row, int col, String text,
      boolean repaint) {
        if (gridData != null) {
            gridData.setCellText(row, col, text);
            if (repaint && isShowing()) {
                repaintCell(new Point(row, col));
            }
            // Setting text can trigger an automatic row-height resize when the 0x800000 flag is on
            // and the cell justification has bit 0x800 set.
            if ((flags & 0x800000) != 0
              && (getCellAttributes(row, col).getJustification()
              & 0x800) != 0) {
                autoResizeRow(col, repaint);
            }
        }
    }

    public Color getHeaderTextColor() {
        return getHeaderAttributes().getTextColor();
    }

    protected void doHScroll() {
        Point delta = new Point(0, 0);
        Graphics g = getGraphics();

        // horizontal scrolling
        Rectangle viewRect = getViewRect(true, false);
        Rectangle newBlitRect = new Rectangle(viewRect);
        Rectangle newDrawRect = new Rectangle(viewRect);
        int x;
        // A positive hScrollAmount means pixel scrolling, where the adjustable value is a pixel
        // offset. Otherwise the value counts columns and is turned into pixels by summing the
        // widths of that many columns, capped so the last column stays at the right edge.
        if (hScrollAmount > 0) {
            x = hAdjustable.getValue();
        } else {
            x = Math.min(getColWidths(1, hAdjustable.getValue()),
              gridSize.width - viewRect.width + 1);
        }
        if (scrollOffset.x != x) {
            // delta.x is the old offset minus the new one, so scrolling right (x grows) gives a
            // negative delta and the content moves left. For example, going from offset 0 to 40
            // gives delta -40.
            delta.x = scrollOffset.x - x;
            // positive delta moves stuff to right, needs to erase from left
            // negative delta moves stuff to left, needs to erase from right
            if (delta.x < 1) {
                // On a negative delta the kept strip starts -delta.x pixels further right and gets
                // narrower by that much; the strip that comes into view on the right is drawn
                // fresh.
                newBlitRect.x -= delta.x;
                newBlitRect.width += delta.x;
                newDrawRect.x = viewRect.x + newBlitRect.width;
                newDrawRect.width = viewRect.width - newBlitRect.width;
            } else {
                // On a positive delta the kept strip loses delta.x pixels of width and the fresh
                // strip is drawn on the left. newDrawRect keeps viewRect.x.
                newBlitRect.width -= delta.x;
                newDrawRect.width = viewRect.width - newBlitRect.width;
            }
            scrollOffset.x = x;
        }
        if (delta.x != 0) {
            // If the shift is wider than the view, nothing from the old image can be reused, so
            // the whole view rect is redrawn without a blit source.
            if ((delta.x < 0 ? -delta.x : delta.x) <= viewRect.width) {
                updateOffscreenBuffer(newDrawRect, newBlitRect, delta);
                g.setClip(gridBounds.x, gridBounds.y,
                  gridBounds.width, gridBounds.height);
                g.drawImage(offscreenImage,
                  borderWidth, borderWidth, null);
            } else {
                updateOffscreenBuffer(viewRect, null, delta);
                g.setClip(gridBounds.x, gridBounds.y,
                  gridBounds.width, gridBounds.height);
                g.drawImage(offscreenImage,
                  borderWidth, borderWidth, null);
            }
        }
        // The Graphics object from getGraphics() has to be disposed here, because every call to
        // doHScroll obtains a new one.
        g.dispose();
        g = null;
    }

    public void setHScrollbarDisplayPolicy(int policy) {
        hScrollPolicy = policy;
        layoutScrollbars(getSize().width, getSize().height);
    }



    /**
     * Returns the cell editor as a <code>TextArea</code>.
     */
    public TextArea getEditTextArea() {
        return (TextArea)getEditor();
    }

    private Rectangle getViewRect(boolean includeColHeader,
      boolean includeRowHeader) {
        // The view rect is grown by the border and then clamped to the headers plus the grid
        // content, so a small grid does not report blank space as view.
        Rectangle viewRect = new Rectangle(gridBounds.x - borderWidth,
          gridBounds.y - borderWidth,
          gridBounds.width + borderWidth,
          gridBounds.height + borderWidth);
        viewRect.width
          = Math.min(viewRect.width, rowHeaderWidth + gridSize.width);
        viewRect.height
          = Math.min(viewRect.height, colHeaderHeight + gridSize.height);
        // The headers are removed from the rect only when they exist and the caller asked to
        // exclude them.
        if (!includeColHeader && hasColHeader()) {
            viewRect.y += colHeaderHeight;
            viewRect.height -= colHeaderHeight;
        }
        if (!includeRowHeader && hasExtraFlags()) {
            viewRect.x += rowHeaderWidth;
            viewRect.width -= rowHeaderWidth;
        }
        return viewRect;
    }

    public void setPreferredSize(Dimension d) {
        setSize(d);
    }

    public void setGridFont(Font f){
        setGridAttributes(new TextStyle(this, f, null, null, 0),
          isShowing());
    }



    /**
     * Completes a pending resize drag or mouse selection on mouse release.
     * Returns <code>true</code> if a resize or edit click was handled.
     */
    private boolean finishDrag(MouseEvent event, int x, int y) {
        // resizeCol and resizeRow are 1-based, and 0 means no resize is in progress. Only one of
        // the resize, header-drag or click paths runs for each release.
        if (resizeCol != 0) { // drag resize col
            Rectangle drawRect = colToRect(resizeCol);
            int deltaScrollX = 0;
            if (hAdjustable != null) {
                deltaScrollX = -scrollOffset.x;
                if (deltaScrollX != 0) {
                    drawRect.translate(deltaScrollX, 0);
                }
            }
            // The XOR-style resize line drawn during the drag is drawn again at its last position
            // to erase it before the new size is applied.
            drawRowResizeLine(dragStart.x, dragStart.y);
            // The new width is measured from the column's left edge, adjusted for scroll, and is
            // never less than that column's minimum width.
            int wd = Math.max(x + dragOffset - drawRect.x,
              minColWidths.getRunValue(resizeCol - 1));
            int firstSelectedCol = getFirstSelectedCol();
            int lastSelectedCol = getLastSelectedCol();
            // When the dragged column is inside the current column selection, every selected
            // column gets the same width. Layout and repaint happen once at the end instead of
            // once per column.
            if (isResizeMultiple() && !isAutoResizeColumns()
              && firstSelectedCol != 0 && resizeCol >= firstSelectedCol
              && resizeCol <= lastSelectedCol) {
                for (int i = firstSelectedCol; i <= lastSelectedCol; i++) {
                    if (isColSelected(i)) {
                        setColWidth(i, wd, false, false);
                        processGridEvent(new GridEvent(this,
                          GridEvent.RESIZE_COL, event.getModifiers(),
                          i, 0));
                    }
                }
                layoutScrollbars(getSize().width, getSize().height);
                updateScrollbars(gridBounds.width, gridBounds.height);
                repaint();
            } else {
                setColWidth(resizeCol, wd, true, true);
                processGridEvent(new GridEvent(this,
                  GridEvent.RESIZE_COL, event.getModifiers(),
                  resizeCol, 0));
            }
            resizeCol = 0;
            dragOffset = 0;
            doSetCursor(event);
            return true;
        }
        if (resizeRow != 0) { // drag resize row
            Rectangle drawRect = getRowRect(resizeRow);
            int deltaScrollY = 0;
            if (vAdjustable != null) {
                deltaScrollY = -scrollOffset.y;
            }
            if (deltaScrollY != 0) {
                drawRect.translate(0, deltaScrollY);
            }
            drawColResizeLine(dragStart.x, dragStart.y);
            // A row is never made shorter than defaultRowHeight2.
            int ht = Math.max(y + dragOffset - drawRect.y,
              defaultRowHeight2);

            int firstSelectedRow = getFirstSelectedRow();
            int lastSelectedRow = getLastSelectedRow();
            if (isResizeMultiple() && firstSelectedRow != 0
              && resizeRow >= firstSelectedRow
              && resizeRow <= lastSelectedRow) {
                for (int i = firstSelectedRow; i <= lastSelectedRow; i++) {
                    if (isRowSelected(i)) {
                        setRowHeight(i, ht, false, false);
                        processGridEvent(new GridEvent(this,
                          GridEvent.RESIZE_ROW, event.getModifiers(),
                          0, i));
                    }
                }
                layoutScrollbars(getSize().width, getSize().height);
                updateScrollbars(gridBounds.width, gridBounds.height);
                repaint();
            } else {
                setRowHeight(resizeRow, ht, true, true);
                processGridEvent(new GridEvent(this,
                  GridEvent.RESIZE_ROW, event.getModifiers(),
                  0, resizeRow));
            }
            resizeRow = 0;
            dragOffset = 0;
            doSetCursor(event);
            return true;
        }
        if (dragMode != 0) {
            if (dragMode == 1) {
                drawRowResizeLine(dragStart.x, dragStart.y);
                // Header sizes set by dragging are never less than 10 pixels.
                setRowHeaderWidth(Math.max(x + dragOffset, 10));
            } else if (dragMode == 2) {
                drawColResizeLine(dragStart.x, dragStart.y);
                setColHeaderHeight(Math.max(y + dragOffset, 10));
            }
            dragMode = 0;
            dragOffset = 0;
            doSetCursor(event);
            return true;
        }

        int col = xToCol(event.getX());
        int row = yToRow(event.getY());
        // Single-click editing applies only when exactly one cell is selected and the release
        // lands on an editable cell.
        if (col > 0 && row > 0 && isSingleClickEditing()
          && getFirstSelectedCell().equals(getLastSelectedCell())
          && isEditCell(col, row)) {
            // set focus if editing...
            if (handleEditClick(event, col, row)) {
                return true;
            }
        }
        // A header click sorts only when the press and release happen on the same header cell.
        // Clicking the column that is already sorted reverses the order.
        if (col > 0 && row == 0 && getSortEnable(col)
          && anchorCell.x == col && anchorCell.y == row) {
            int order = 1;
            if (col == highlightCol) {
                order = sortOrder * -1;
            }
            setSortColumn(col, true, order);
            processGridEvent(new GridEvent(this,
              GridEvent.SORT_COL, event.getModifiers(), col, 0));
        }

        int mx = event.getX();
        int my = event.getY();
        int lastCellX = getRowHeaderWidth() + gridSize.width;
        int lastCellY = getColHeaderHeight() + gridSize.height;
        // Release points beyond the last cell report the last dragged cell instead, which keeps
        // the event inside the grid.
        if (mx + scrollOffset.x <= lastCellX
          && my + scrollOffset.y <= lastCellY) {
            processGridEvent(new GridEvent(this,
              GridEvent.CELLS_RELEASED, event.getModifiers(), col, row));
        } else if (dragCell != null) {
            processGridEvent(new GridEvent(this,
              GridEvent.CELLS_RELEASED, event.getModifiers(),
              dragCell.x, dragCell.y)); // constrain to grid
        }
        if (anchorCell2 != null) {
            anchorCell2 = null;
            dragCell = null;
        }
        return false;
    }



    /**
     * Returns header text style.
     */
    public TextStyle getHeaderAttributes() {
        return headerAttributes;
    }

    /**
     * Select a cell and optionally repaint the cell.
     * Does nothing if <code>numRows</code> or <code>numCols</code>
     * is 0.
     */
    public void selectCell(int row, int col, boolean repaint) {
        if (cellSelection.getLength() > 0) {
            BitSet src = null;
            if (repaint && isShowing()) {
                src = getSelectedCellSet();
            }

            // The offset multiplies the row index by numRows, while clearRange lays cells out
            // column-major as (col - 1) * numRows + (row - 1); the two formulas agree only when
            // the row and column indexes line up with that layout.
            int ofs = (row - 1) * numRows + col - 1;
            // A value of 1 in the run-length vector marks a cell as selected; 0 marks it
            // unselected.
            cellSelection.setValueAt(ofs, 1);
            addDirtyPoint(row, col);
            processGridEvent(new GridEvent(this,
              GridEvent.SEL_CHANGED, 0, row, col));

            if (repaint && isShowing()) {
                BitSet dest = getSelectedCellSet();
                // src is non-null here because the same repaint && isShowing() test set it above;
                // the XOR of before and after leaves only the cells whose highlight changed, so
                // just those are repainted.
                BitSet diff = (BitSet)src.clone();
                diff.xor(dest);

                paintHighlights(diff);
            }
        }
    }

    private void resizeRows(int numRow) {
        int oldNumRows = numRows;
        numRows = numRow;
        rowHeights.setLength(
          numRow, defaultRowHeight2
          );

        cellAttributes.setNumRows(numRows);
        rowData.ensureCapacity(numRows);
        rowData.setSize(numRows);
    }

    /**
     * Returns highlight color.
     */
    public Color getHighlightColor() {
        return highlightColor;
    }



    /**
     * Sets the size of the component to display the
     * specified number of rows and columns.
     *
     * @param width  the desired width in cols
     * @param height the desired height in rows
     */
    public void setVisibleCells(int width, int height) {
        layoutScrollbars(getSize().width, getSize().height);
        updateScrollbars(gridBounds.width, gridBounds.height);
        // The target size is the width and height of up to the requested number of leading columns
        // and rows, plus the header sizes and the extra margins.
        setSize(new Dimension(getColWidths(1,
          Math.min(colCount, width)) + rowHeaderWidth + vScrollbarWidth,
          getRowHeights(1, Math.min(numRows, height))+ colHeaderHeight + hScrollbarHeight));
    }



    /**
     * Return <code>true</code> if grid supports column resizing.
     */
    public boolean getResizeColumns() {
        return hasOption(16);
    }

    public void goToURL(String urlString) {
        URL url = null;
        try {
            if (!(urlString.startsWith("http://")
              || urlString.startsWith("https://"))) {
                urlString = new StringBuffer("http://").append(
                  urlString).toString();
            }
            url = new URL(urlString);
            getApplet().getAppletContext().showDocument(url, "_blank");
        } catch (Exception ex) {
            System.out.println(new StringBuffer("Error: ").append(ex).toString());
        }
    }

    public void setNumCols(int numCol) {
        setNumCols(numCol, 100, isShowing());
    }

    public void doMousePressed(MouseEvent event) {
        if (!isEnabled()) {
            return;
        }
        requestFocus();
        handleHeaderMouseDown(event);

        // A double-click inside the grid first ends any edit in another cell. If that edit cannot
        // be ended, the double-click is ignored.
        if (event.getClickCount() > 1) {
            Rectangle gridRect = getViewRect(hasColHeader(), hasExtraFlags());
            if (gridRect.contains(event.getX(), event.getY())) {
                if (editCell != null && !xyToCell(event.getX(), event.getY()
                  ).equals(editCell)) {
                    if (!endEdit(true)) {
                        return;
                    }
                }
               handleDoubleClick(event, xToCol(event.getX()),
                 yToRow(event.getY()));
            }
        }
    }



    private final void scrollToCell(Point p, boolean adjustColumns) {
        if (!adjustColumns && vAdjustable != null) {
            // A positive vScrollAmount selects pixel scrolling for rows. The else branch treats
            // the vertical adjustable value as a row count.
            if (vScrollAmount > 0) {
                // pixel scrolling: bring the row rectangle into view
                Rectangle viewRect = getViewRect(false, false);
                Rectangle cellRect = getRowRect(p.y);
                if (cellRect.y + cellRect.height
                  > scrollOffset.y + viewRect.y + viewRect.height) {
                    // If the row fits in the view with more than vScrollAmount pixels to spare,
                    // it is aligned to the bottom edge; otherwise it is aligned to the top.
                    if (viewRect.height - cellRect.height > vScrollAmount) {
                        vAdjustable.setValue(cellRect.y + cellRect.height
                        - (viewRect.y + viewRect.height));
                    } else {
                        vAdjustable.setValue(cellRect.y - viewRect.y);
                    }
                } else if (cellRect.y < scrollOffset.y + viewRect.y) {
                    vAdjustable.setValue(cellRect.y - viewRect.y);
                }
                doVScroll();
            } else {
                // Row indexes are 1-based and the adjustable is 0-based, so row p.y is at the top
                // when the value is p.y - 1.
                if (p.y - 1 <= vAdjustable.getValue()) {
                    vAdjustable.setValue(p.y - 1);
                } else if (atBottomEdge && p.y > vAdjustable.getValue()
                  + vAdjustable.getBlockIncrement()) {
                    // place cell at bottom of new block
                    vAdjustable.setValue(p.y
                      - vAdjustable.getBlockIncrement());
                } else if (p.y - 1 > vAdjustable.getValue()
                  + vAdjustable.getBlockIncrement()) {
                    vAdjustable.setValue(p.y - 1
                      - vAdjustable.getBlockIncrement());
                }
                doVScroll();
            }
        } else if (adjustColumns && hAdjustable != null) {
            if (hScrollAmount > 0) {
                // horizontal scrolling
                Rectangle viewRect = getViewRect(false, false);
                Rectangle cellRect = colToRect(p.x);
                if (cellRect.x + cellRect.width
                  > scrollOffset.x + viewRect.x + viewRect.width) {
                    if (viewRect.width - cellRect.width > hScrollAmount) {
                        hAdjustable.setValue(cellRect.x + cellRect.width
                          - viewRect.width);
                    } else {
                        hAdjustable.setValue(cellRect.x - viewRect.x);
                    }
                } else if (cellRect.x < scrollOffset.x + viewRect.x) {
                    hAdjustable.setValue(cellRect.x - viewRect.x);
                }
                doHScroll();
            } else {
                if (p.x - 1 <= hAdjustable.getValue()) {
                    hAdjustable.setValue(p.x - 1);
                    doHScroll();
                } else {
                    Rectangle viewRect = getViewRect(false, false);
                    int startCol = xToCol(viewRect.x);
                    // A column index of 0 stands for "through the last column".
                    int endCol = (p.x != 0) ? p.x : colCount;
                    int widthToScroll = getColWidths(startCol, endCol - startCol + 1)
                      - viewRect.width;
                    if (widthToScroll > 0) {
                        // scroll from startCol...p.x
                        int wd = 0;
                        int colCtr = 0;
                        // Whole columns are counted from startCol until their total width covers
                        // the overflow. For example, widths 100, 100 and an overflow of 150 scroll
                        // by 2 columns.
                        while (wd < widthToScroll) {
                            wd += getColWidths(startCol + colCtr, 1);
                            colCtr++;
                        }
                        hAdjustable.setValue(hAdjustable.getValue() + colCtr);
                        doHScroll();
                    }
                }
            }
        }
    }

    public void setColHeaderAttributes(TextStyle headerAttributes) {
        setColHeaderAttributes(0, headerAttributes);
    }

    public void insertCols(int colIndex, int colCount) {
        if (colIndex > 0 && colCount > 0) {
            if (editCell != null) {
                endEdit(validate(getEditorText(), editCell));
            }
            // An index past the end is clamped so the new columns are appended after the last one.
            if (colIndex > this.colCount) {
                colIndex = this.colCount + 1; // insert at col after end
            }

            if (gridData != null) {
                gridData.insertCols(colIndex, colCount);
            }

            int oldCount = this.colCount;
            resizeCols(oldCount + colCount);
            // The selection vector is rebuilt at numRows * colCount because cell offsets change
            // once columns are added; any old selection is dropped.
            deselectAll(false);
            cellSelection = new RunLengthVector(
              numRows * this.colCount, 0);

            if (colIndex <= oldCount) {
                // Existing widths are copied from right to left into the shifted slots, so no
                // width is overwritten before it has been moved.
                for (int i = this.colCount; i >= colIndex + colCount; i--) {
                    applyColWidth(i, getColWidth(i - colCount),
                      false, false, true);
                }
                cellAttributes.insertCols(colIndex, colCount);
            }
            // size the new cols
            for (int i = colIndex; i < colIndex + colCount; i++) {
                // Newly inserted columns start 100 pixels wide.
                applyColWidth(i, 100, false, false, true);
            }

            updateSizes(true, false);
            boolean changed = layoutScrollbars(getSize().width, getSize().height);
            updateScrollbars(gridBounds.width, gridBounds.height);
            // The sort highlight column moves with its column when columns are inserted at or
            // before it.
            if (highlightCol >= colIndex) {
                highlightCol += colCount;
            }
            if (isShowing()) {
                if (changed) {
                    repaint();
                } else {
                    repaintGrid();
                }
            }
        }
    }

    public Rectangle getColHeaderRect() {
        return new Rectangle(1 + rowHeaderWidth,
          1, gridSize.width, colHeaderHeight);
    }

    void clearRange(int startCol, int endCol,
      boolean shiftIsDown, boolean repaint) {

        if (cellSelection.getLength() > 0) {
            BitSet src = null;
            if (repaint && isShowing()) {
                src = getSelectedCellSet();
            }

            // Without shift the whole selection is cleared first, so the range replaces the old
            // selection; with shift it is added to it.
            if (!shiftIsDown) {
                cellSelection.setRunValue(0);
            }
            for (int col = startCol; col <= endCol; col++) {
                // Selection offsets are column-major: column c covers offsets (c - 1) * numRows up
                // to c * numRows - 1. With 5 rows, column 2 is offsets 5 to 9.
                for (int ofs = (col - 1) * numRows;
                  ofs < col * numRows; ofs++) {
                    cellSelection.setValueAt(ofs, 1);
                }
            }
            // The selection bounds grow to cover the full column range from row 1 to numRows.
            unionSelectionRect(startCol, 1, endCol - startCol + 1, numRows);

            processGridEvent(new GridEvent(this,
              GridEvent.SEL_CHANGED, 0, startCol, 0));

            if (repaint && isShowing()) {
                BitSet dest = getSelectedCellSet();
                BitSet diff = (BitSet)src.clone();
                diff.xor(dest);

                paintHighlights(diff);
            }
        }
    }

    /**
     * Sets column widths from a grid cols array,
     * adding columns if the array is longer than the column count.
     */
    public void setColWidths(int[] widths, boolean shouldLayout,
      boolean repaint) {
         if (widths != null) {
            // An array longer than the column count adds columns; columns beyond the array get the
            // default width of 100.
            if (colCount < widths.length) {
                this.setNumCols(widths.length, false);
            }
            for (int i = 1; i <= colCount; i++) {
                if (i <= widths.length) {
                    applyColWidth(i, widths[i - 1], false, false, false);
                } else {
                    applyColWidth(i, 100, false, false, false);
                }
            }
        }
        if ((flags & 0x800000) != 0) {
            autoResizeRows(false, false);
        }

        boolean changed = false;
        if (shouldLayout) {
            changed = layoutScrollbars(getSize().width, getSize().height);
            updateScrollbars(gridBounds.width, gridBounds.height);
        }
        if (repaint && isShowing()) {
            if (changed) {
                repaint();
            } else {
                repaintGrid();
            }
        }
    }

    public void setNumCols(int numCol, String colWidths, boolean layout) {
        if (gridData != null) {
            gridData.setNumCols(numCol);
        }
        resizeCols(numCol);
        deselectAll(false);
        cellSelection = new RunLengthVector(
          numRows * colCount, 0);
        setColWidths(colWidths, false, false);
        updateSizes(true, false);
        boolean changed = layoutScrollbars(getSize().width, getSize().height);
        updateScrollbars(gridBounds.width, gridBounds.height);
        if (layout && isShowing()) {
            if (changed) {
                repaint();
            } else {
                repaintGrid();
            }
        }
    }

    /**
     * Returns grid font.
     */
    public Font getGridFont() {
        return getGridAttributes().getFont();
    }

    public final String getVersionString() {
        return "2.1.3";
    }

    public synchronized void repaintRow(int row) {
        if (isShowing()) {
            Rectangle gridRect = rowToRect(row);
            // The row rectangle is in grid coordinates and is shifted by the scroll offset to get
            // screen coordinates.
            gridRect.translate(-scrollOffset.x, -scrollOffset.y);
            repaint(gridRect.x, gridRect.y, gridRect.width, gridRect.height);
        }
    }



    /**
     * Returns <code>true</code> if sorting is enabled. Requires
     * that all column sort flags are <code>true</code>.
     */
    public boolean getSortEnable() {
        boolean enabled = false;
        // Returns true only if every column has a non-null true flag. With zero columns it returns
        // false.
        for (int i = 0; i < colCount; i++) {
            if (sortEnabled.elementAt(i) != null
              && (Boolean)sortEnabled.elementAt(i)) {
                enabled = true;
            } else {
                enabled = false;
                break;
            }
        }
        return enabled;
    }

    public void setDemoText(boolean demoText) {
        setFlag(16777216, demoText);
        if (isShowing()) {
            repaint();
        }
    }

    private Rectangle getCornerRect() {
        return new Rectangle(gridBounds.x - 1, gridBounds.y - 1,
          rowHeaderWidth, colHeaderHeight);
    }

    public void setRowLines(boolean rowLines) {
        setFlag(256, rowLines);
        if (isShowing()) {
            repaint();
        }
    }

    private void clearSelection(boolean repaint, boolean fireEvent) {
        // When the selection vector is empty there is nothing to clear, so no event is fired and
        // nothing is repainted.
        if (cellSelection.getLength() > 0) {
            BitSet src = null;
            if (repaint && isShowing()) {
                src = getSelectedCellSet();
            }
            cellSelection.setRunValue(0);
            clearSelBounds();

            if (fireEvent) {
                processGridEvent(new GridEvent(this,
                  GridEvent.SEL_CHANGED, 0, 0, 0));
            }
            if (repaint && isShowing()) {
                BitSet dest = getSelectedCellSet();
                BitSet diff = (BitSet)src.clone();
                diff.xor(dest);
                paintHighlights(diff);
            }
        }
    }



    /**
     * Set grid data and repaint.
     */
    public void setGridData(GridData gridData, boolean repaint) {
        if (this.gridData != null) {
            this.gridData = null;
        }
        this.gridData = gridData;
        if (repaint && isShowing()) {
            repaint();
        }
    }

    /**
     * Set number of rows displayed.
     */
    public void setNumRows(int numRow, boolean updateApperance, boolean resetScrollPosn) {
        if (gridData != null) {
            gridData.setNumRows(numRow);
        }
        if (resetScrollPosn && vAdjustable != null) {
            vAdjustable.setValue(vAdjustable.getMinimum());
        }

        int oldNumRows = this.numRows;
        resizeRows(numRow);
        deselectAll(false);
        // Changing the row count resets the selection, because offsets depend on numRows.
        cellSelection = new RunLengthVector(
          numRows * colCount, 0);
        updateSizes(false, true);
        boolean changed = layoutScrollbars(getSize().width, getSize().height);
        updateScrollbars(gridBounds.width, gridBounds.height);
        if (updateApperance && isShowing()) {
            if (changed) {
                repaint();
            } else {
                repaintGrid();
            }

        }
    }



    /**
     * Sets the grid line color.
     *
     * @param repaint if <code>true</code> repaints the grid
     */
    public void setLineColor(Color color, boolean repaint) {
        gridLineColor = color;
        if (repaint && isShowing()) {
            repaintGrid();
        }
    }

    public boolean isRowLines() {
        return hasOption(256);
    }
  /**
   * @serial text color to highlight selections with
   */
  private Color highlightTextColor = null;
   /**
   * @serial background color of the cells in the sort column
   */
  private Color sortColumnColor = null;
  /**
   * @serial the text attributes of the grid contents
   */
  private TextStyle gridAttributes = null;
  /**
   * @serial the requested row height, negative for automatic
   */
  private int defaultRowHeight = 0;
  private int colResizeMode = 0;
  private int scrollUnit = 1;
  /**
   * @serial true when the column header height follows the header font
   */
  private boolean autoHeaderHeight = false;
  private transient boolean vScrollbarShown = false;
  private transient Point selectionAnchor = null;
  private transient boolean hScrollbarShown = false;
  private transient boolean layoutPending = false;
  private transient Component editor = null;
  private transient Vector pendingEdits = null;
  private transient Vector gridListeners = null;
  private transient Choice choiceEditor = null;
  private transient String[] choiceItems = null;
  /**
   * the last grid that received a focus event.  Used to
	// end editing when focus moves between grids
   */
  private static GridPanel focusedGrid;

  public final static int RESIZE_ROWS = 0x00000020;
  private final static int FLAG_ROWSELECTION = 0x00000002;
  final static int AUTOSIZE_ROWS = 0x00800000;

  /*--------------------------------------------------------*/
  /** finds the column border at a point of the column header.
   *
   * @return the column left of the border, 0 left of the first column,
   * or -1 when the point is not on a border
   */
  private int findColumnBorder(int x, int y)
  {
    // Borders are hit within 3 pixels of a column edge, and the last column gets 3 extra pixels so
    // its right border can be grabbed past the end of the header.
    int col = -1;
    Rectangle headerRect = colHeaderCellRect(0);
    int shift = 0;
    if(hAdjustable!=null)
      shift = -scrollOffset.x;
    // The header strip is shifted by the scroll offset and widened by the 3-pixel grab margin, but
    // never past the right edge of the panel.
    headerRect.width = Math.min(getSize().width - headerRect.x, headerRect.width + shift + 3);
    if(headerRect.contains(x, y))
    {
      for(int c = 1; c<=colCount; c++)
      {
	Rectangle cellRect = colHeaderCellRect(c);
	if(c==colCount)
	  cellRect.width += 3;
	if(shift!=0)
	  cellRect.translate(shift, 0);
	if(cellRect.contains(x, y))
	{
	  // A point within 3 pixels of a column's left edge belongs to the border of the column before
	  // it; one near the right edge belongs to this column, with a 6-pixel zone for the last
	  // column.
	  if(x<=cellRect.x+3)
	    col = c-1;
	  else if(c==colCount && x>=cellRect.x+cellRect.width-6
		  || x>=cellRect.x+cellRect.width-3)
	    col = c;
	}
      }
      return col;
    }
    // A point left of the headers, up to 3 pixels before them, counts as the border left of the
    // first column.
    if(x>=headerRect.x-3)
      col = 0;
    return col;
  }

  public Color getGridBackground()
  {
    return getGridAttributes().getBackColor();
  }

  /*-----------------------------------------------------------*/
  /** set the minimum column widths from a comma delimited list;
   * columns left over get a minimum width of 3.
   */
  public void setMinColWidths(String s)
  {
    if(s!=null)
    {
      StringTokenizer tokenizer = new StringTokenizer(s, ", ");
      int defaultMinWidth = 3;
      // Tokens are read in column order; a value that is not a number makes Integer.parseInt throw
      // NumberFormatException, and columns with no token get the minimum of 3.
      for(int col=1; col<=colCount; col++)
      {
	if(tokenizer.hasMoreTokens())
	  setMinColWidth(col, Integer.parseInt(tokenizer.nextToken()));
	else
	  setMinColWidth(col, defaultMinWidth);
      }
      return;
    }
  }

  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    // The transient fields are not restored by default serialization, so initialize rebuilds them
    // and the font metrics are taken again from this component.
    stream.defaultReadObject();
    initialize();
    if(gridAttributes!=null)
    {
      gridAttributes.component = this;
      if(gridAttributes.font!=null)
	gridAttributes.fontMetrics = getFontMetrics(gridAttributes.font);
      else
	gridAttributes.fontMetrics = null;
    }
    if(headerAttributes!=null)
    {
      headerAttributes.component = this;
      if(headerAttributes.font!=null)
	headerAttributes.fontMetrics = getFontMetrics(headerAttributes.font);
      else
	headerAttributes.fontMetrics = null;
    }
    // vAdjustable and hAdjustable are never left null; without a real scrollbar a
    // DummyAdjustable keeps the scroll position.
    if(vScrollbar==null)
      vAdjustable = new DummyAdjustable(Scrollbar.VERTICAL);
    else
      vAdjustable = vScrollbar;
    if(hScrollbar==null)
      hAdjustable = new DummyAdjustable(Scrollbar.HORIZONTAL);
    else
      hAdjustable = hScrollbar;
  }

  public void addNotify()
  {
    super.addNotify();
    layoutScrollbars(getSize().width, getSize().height);
  }

  public void doMouseMoved(MouseEvent evt)
  {
    if(!isEnabled())
      return;
    doSetCursor(evt);
  }

  /*--------------------------------------------------------*/
  /** draws the corner where the row and column headers meet.
   */
  public void drawIntersection(Graphics g, Rectangle r)
  {
    g.setClip(r.x, r.y, r.width, r.height);
    TextStyle header = getColHeaderAttributes(0);
    if(!isEnabled())
    {
      g.setColor(Color.lightGray);
      g.fillRect(r.x, r.y, r.width, r.height);
      g.setColor(Color.darkGray);
    }
    else
    {
      g.setColor(header.getBackColor());
      g.fill3DRect(r.x, r.y, r.width-1, r.height-1, true);
      g.setColor(Color.black);
    }
    g.drawLine(r.x, r.y+r.height-1, r.x+r.width, r.y+r.height-1);
    g.drawLine(r.x+r.width-1, r.y, r.x+r.width-1, r.y+r.height);
  }

  private final String[] getCellItems(int col, int row)
  {
    TextStyle attributes = getCellAttributes(col, row);
    String[] items = attributes.getItems();
    if(attributes!=getGridAttributes())
      attributes = null;
    return items;
  }

  /*--------------------------------------------------------*/
  /** scrolls the grid so that the given cell is visible.
   */
  public void revealCell(int col, int row)
  {
    // The horizontal axis is revealed and synced before the vertical one, each scroll step
    // following its own reveal.
    scrollToCell(new Point(col, row), true);
    if(hAdjustable!=null)
      updateHScrollBlock();
    scrollToCell(new Point(col, row), false);
    if(vAdjustable!=null)
      updateVScrollBlock();
  }

  public void drawCell(Graphics g, Point cell, Rectangle r, boolean highlighted)
  {
    // set up the clip rectangle
    Rectangle clipRect = null;
    // While printing, the printer clip rectangle is used instead of the clip of the Graphics.
    if(this.inPrinting && this.clipRect!=null)
    {
      clipRect = this.clipRect;
    }
    else
    {
      clipRect = g.getClipBounds();
    }
    // The clip is narrowed to the cell so its drawing cannot spill into neighbouring cells, and
    // the full clip is restored before the grid lines are drawn.
    Rectangle clip = r.intersection(clipRect);
    g.setClip(clip.x, clip.y, clip.width, clip.height);
    TextStyle attributes = getCellAttributes(cell.x, cell.y);
    g.setColor(Color.black);
    // Highlight wins over the sort column color, which wins over the cell background; a disabled
    // grid shows no highlight.
    if(highlighted && isEnabled())
      g.setColor(getHighlightColor());
    else if(highlightCol!=0 && cell.x==highlightCol && sortColumnColor!=null)
      g.setColor(sortColumnColor);
    else
      g.setColor(attributes.getBackColor());
    g.fillRect(r.x, r.y, r.width, r.height);
    // the cell being edited shows its editor instead of its contents
    if(editCell==null || !cell.equals(editCell))
    {
      r.grow(0, 0);
      clip = r.intersection(clipRect);
      g.setClip(clip.x, clip.y, clip.width, clip.height);
      String text = getCellText(cell.x, cell.y);
      int cellType = attributes.getCellType();
      // Cell type 6 draws the cell data as an image, and only when that data is an Image.
      if(cellType==6)
      {
	// image cell
	Object data = getCellData(cell.x, cell.y);
	if(data!=null && data instanceof Image)
	  drawCellImage(g, (Image)data, cell, r);
      }
      else
      {
	// Padding is taken off only while the text is drawn, and given back afterwards so the grid
	// lines use the full cell rectangle.
	r.grow(-cellPadding.x, -cellPadding.y);
	if(!text.equals(""))
	{
	  if(highlighted && isEnabled())
	    g.setColor(getHighlightTextColor());
	  else
	    g.setColor(isEnabled() ? attributes.getTextColor() : Color.lightGray);
	  g.setFont(attributes.getFont());
	  // Types 3 and 4 wrap their text, and that text is formatted before it is drawn.
	  boolean wrapText = cellType==3 || cellType==4;
	  if(wrapText)
	    text = textBeforeTag(text);
	  TextRenderer.drawString(g, text, r, attributes.getJustification(), attributes.getFontMetrics(), wrapText);
	}
	r.grow(cellPadding.x, cellPadding.y);
      }
    }
    g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
    g.setColor(gridLineColor);
    if(isColLines())
      g.drawLine(r.x+r.width-1, r.y, r.x+r.width-1, r.y+r.height-1);
    if(isRowLines())
      g.drawLine(r.x, r.y+r.height-1, r.x+r.width-1, r.y+r.height-1);
    if(attributes!=getGridAttributes())
      attributes = null;
  }

  /** Creates a grid.
   *
   * @param rows indicates the initial number of rows in the grid
   *
   * @param cols indicates the initial number of columns in the grid
   * @param defaultRowHeight
   * if this is set to a negative number, then the row height is determined automatically.
   *
   * @param rowHeaderWidth indicates how wide the row headers are.
   *
   * @param inColHeaderHeight indicates the height of the column headers
   * in pixels, or a negative number to size them from the header font.
   *
   * @param colWidths the initial column widths; missing entries are 100.
   *
   * @param gridAttrs is a text style that contains the format of the grid contents
   *
   * @param headerAttrs is a text style that contains the format of the grid header
   *
   * @param vScrollPolicy vertical scrollbar display policy, 0, 1 or 2
   *
   * @param scrollPolicy horizontal scrollbar display policy, 0, 1 or 2
   *
   * @param gridOptions grid option flags
   */
  public GridPanel(int rows, int cols, 
	int defaultRowHeight, int rowHeaderWidth,
		   int inColHeaderHeight, int colWidths[],
	TextStyle gridAttrs, TextStyle headerAttrs,
		   int vScrollPolicy, int scrollPolicy, int gridOptions)
  {
    // Without a layout manager the scrollbars keep the bounds the grid gives them.
    setLayout(null); // no layout when there are scrollbars involved
    initialize();
    
    // set up the basic grid
    gridBounds =  new Rectangle();
    gridLineColor = Color.lightGray;
    gridSize = new Dimension(0,0);
    flags = gridOptions;
    borderWidth = isThreeDBorder() ? 1 : 0;
    
    rowHeights = new RunLengthVector(rows, 0);
    this.colWidths = new RunLengthVector(cols, 0);
    this.minColWidths = new RunLengthVector(cols, 0);

    sortEnabled = new Vector(cols, 10);
    rowData = new Vector(rows, 10);

    // set gridAttributes
    if(gridAttrs!=null)
    {
      gridAttributes = (TextStyle)gridAttrs.clone();
    }
    else
    {
      // With no text style given, the grid uses 12-point plain SansSerif, black on white.
      gridAttributes = new TextStyle(this, new Font("SansSerif", Font.PLAIN, 12),
	Color.black, Color.white, 1, 1);
    }

    // set headerAttributes 
    if(headerAttrs!=null)
    {
      headerAttributes = (TextStyle)headerAttrs.clone();
    }
    else
    {
      headerAttributes = new TextStyle(this, new Font("SansSerif", Font.BOLD, 12),
	Color.black, Color.lightGray, 1, 1);
    }

    // allocate the attribute table
    cellAttributes = new AttributeTable(rows, cols);

    // allocate the rows and columns
    resizeRows(rows);
    resizeCols(cols);

    // set up other internal state
    cellPadding = new Point(2, 2);
    scrollOffset = new Point(0, 0);

    highlightColor = SystemColor.textHighlight;
    highlightTextColor = SystemColor.textHighlightText;

    // A negative requested height sizes rows from the taller of the grid and header fonts plus top
    // and bottom padding; with a 14-pixel font and padding 2 that is 18.
    if(defaultRowHeight<0)
    {
      defaultRowHeight2 = 
	Math.max(gridAttributes.getHeight()+cellPadding.y*2,
	headerAttributes.getHeight()+cellPadding.y*2);
    }
    else if(defaultRowHeight>=0)
    {
      defaultRowHeight2 = defaultRowHeight;
    }
    this.defaultRowHeight = defaultRowHeight;
    rowHeights.setRunValue(defaultRowHeight2);

    // initialize the column widths to something
    for(int i=0; i<cols; i++)
    {
      // Widths come from the array while it has entries; the rest of the columns get 100.
      if(colWidths != null && (i < colWidths.length))
      {
	this.colWidths.setValueAt(i, colWidths[i]);
      }
      else
      {
	this.colWidths.setValueAt(i, 100);
      }
    }
    
    // and now the minColWidths...
    minColWidths.setRunValue(3);

    this.rowHeaderWidth = rowHeaderWidth;
    if (inColHeaderHeight>=0)
    {
      colHeaderHeight = inColHeaderHeight;
    }
    else if(inColHeaderHeight<0)
    {
      autoHeaderHeight = true;
      // An automatic header height is the header font height plus padding on both sides plus 1
      // pixel: a 14-pixel font with padding 2 gives 19.
      colHeaderHeight = headerAttributes.getHeight() + cellPadding.y * 2+1;
    }
    // set up scrollbar information
    updateSizes(true, true);

    // One selection entry per cell, all unselected to start.
    cellSelection = new RunLengthVector(numRows * colCount, 0);
    dirtyRect = new Rectangle();

    // 0, 1 and 2 are the valid scrollbar display policies
    switch (vScrollPolicy)
    {
      case SCROLLBARS_ALWAYS:
      case SCROLLBARS_AS_NEEDED:
      case SCROLLBARS_NEVER:
	this.colHeaderSpacing = vScrollPolicy;
	break;
      default:
	throw new IllegalArgumentException("illegal\tvertical scrollbar "
	+ "display policy");
    }
    switch (scrollPolicy)
    {
      case SCROLLBARS_ALWAYS:
      case SCROLLBARS_AS_NEEDED:
      case SCROLLBARS_NEVER:
	this.hScrollPolicy = scrollPolicy;
	break;
      default:
	throw new IllegalArgumentException("illegal\thorizontal scrollbar "
	+ "display policy");
    }

    // component, container, focus, key, mouse, mouse motion, window,
    // action and adjustment events
    enableEvents(511L);
    setSize(new Dimension(150,100));
    this.addFocusListener(this);
    createGridData();
  }
  public Component getEditor()
  {
    if(editCell!=null)
      return editor;
    return null;
  }

  /*--------------------------------------------------------*/
  /** getRowHeight gets the height of a row
  // @param row has a row number
  */
  public int getRowHeight(int row)
  {
    if(row==0)
    {
      // Row 0 is the header row; rows 1 to numRows come from rowHeights, and any other row has
      // height 0.
      if(defaultRowHeight<0)
      {
	return Math.max(gridAttributes.getHeight()+cellPadding.y*2,
	headerAttributes.getHeight()+cellPadding.y*2);
      }
      else
	return defaultRowHeight2;
    }
    else if(row>0 && row <=numRows)
    {
      return rowHeights.getRunValue(row-1);
    }
    return 0;
  }
  /*--------------------------------------------------------*/
  /** sets the attributes of a whole row.
   *
   * @param row the row
   * @param attributes the new attributes for the row
   */
  public void setRowAttributes(int row, TextStyle attributes, 
	boolean updateImmediately)
  {

    cellAttributes.set(0, row,
    (attributes!=null ? attributes : null));

    // Rows are resized to fit their new attributes only when AUTOSIZE_ROWS is set.
    if((flags&GridPanel.AUTOSIZE_ROWS)!=0)
      autoResizeRow(row, false);
    if (updateImmediately && isShowing())
	repaintGrid();
  }
  /*--------------------------------------------------------*/
  /** Override the repaint method to paint the rect right away.
   */    
  public synchronized void repaint(long tm, int x, int y, int width, int height)
  {
    // The rectangle is painted at once through the buffered paint instead of being queued;
    // synchronized keeps two repaints from drawing at the same time.
    Graphics g = getGraphics();
    if (g == null)
      return;
    paintBuffered(g, new Rectangle(x, y, width, height));
    g.dispose();
    g = null;
  }
  /**
   * creates the horizontal scrollbar unless the policy (2) never shows it
   */
  private void ensureHorizontalScrollbar()
  {
    // SCROLLBARS_NEVER never shows the horizontal scrollbar, so it is never created; otherwise it
    // is created only once.
    if ((hScrollbar == null) && (hScrollPolicy != SCROLLBARS_NEVER))
    {
      hScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
      add(hScrollbar);
      hScrollbar.addAdjustmentListener(this);
    }
  }
  /**
   * draws the header of a row
   */
  public void drawHeaderRow(Graphics g, int row, Rectangle r)
  {
    TextStyle title = null;
    // set up the clip rectangle
    Rectangle clipRect = null;
    if(this.inPrinting && this.clipRect!=null)
    {
      clipRect = this.clipRect;
    }
    else
    {
      clipRect = g.getClipBounds();
    }
    Rectangle clip = r.intersection(clipRect);
    // set the clip rectangle
    g.setClip(clip.x, clip.y, clip.width, clip.height);
    title = getRowHeaderAttributes(row);
    if (!isEnabled())
    {
	g.setColor(Color.lightGray); // Disabled Background
	g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(Color.darkGray);  // Disabled top, left shadow
	g.drawRect(r.x-1, r.y-1, r.width, r.height);
	g.setColor(Color.white);
    }
    else
    {
      g.setColor(title.getBackColor()); // Background
      g.fill3DRect(r.x, r.y, r.width-1, r.height-1, true);
      g.setColor(Color.black);
      g.drawLine(r.x, r.y+r.height-1, r.x+r.width,r.y+r.height-1);
      g.drawLine(r.x+r.width-1, r.y, r.x+r.width-1,r.y+r.height);
      g.setColor(title.getTextColor());
    }

    r.grow(-1, 0);
	clip = r.intersection(clipRect);
	// set the clip rectangle
	g.setClip(clip.x, clip.y, clip.width, clip.height);

    r.grow(-cellPadding.x, -cellPadding.y);
    g.setFont(title.getFont() );
      TextRenderer.drawString(g, getRowHeaderText(row), r, title.getJustification(), title.getFontMetrics(), false) ;		

    // set the clip rectangle
    g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
  }
  /**
   * sets the grid attributes, repainting if the grid is showing.
   *
   * @param attributes new grid text style
   */
  public void setGridAttributes(TextStyle attributes)
  {
    setGridAttributes(attributes, isShowing());
  }

  /**
   * Tell the grid whether we are drawing for the printer or not
   *
   * @param onPrint true when drawing for the printer
   */
  public void setInGridPrinter(boolean onPrint)
  {
    inPrinting = onPrint;
  }

  /**
   * ends editing in the grid that had focus before.
   */
  public void focusGained(FocusEvent evt)
  {
    // Focus may come from the grid or from one of its child components, such as an editor; in that
    // case the parent is taken as the grid.
    GridPanel gp = null;
    if(evt.getSource() instanceof GridPanel)
      gp = (GridPanel)evt.getSource();
    else
      gp = (GridPanel)((Component)evt.getSource()).getParent();
    // Moving focus to another grid ends the edit in the previous one, committing it, before this
    // grid is recorded as the focused one.
    if(gp!=focusedGrid)
    {
      if(focusedGrid!=null)
      {
	if(focusedGrid.editCell!=null)
	{
	  focusedGrid.endEdit(true);
	}
      }
      focusedGrid = gp;
      // Focus is requested again for the child component that gained it, so it keeps focus once
      // the grid switch is done.
      if(!(evt.getSource() instanceof GridPanel))
      {
	((Component)evt.getSource()).requestFocus();
      }
    }
  }

  /**
   * inserts a row before the given row number
   *
   * @param row the number to insert the new row before (this number will now
   * contain a new blank row)
   */
  public void insertRow(int row)
  {
    insertRows(row, 1);
  }

  /*----------------------------------------------------------*/
  /** Set the height of the column headers
   *
   * @param colHeaderHeight the pixel height of the column header.
   */
  public void setColHeaderHeight(int colHeaderHeight)
  {
    setColHeaderHeight(colHeaderHeight, isShowing());
  }
  /*----------------------------------------------------------*/
  /** get the sort order
   */
  public int getSortOrder()
  {
    return sortOrder;
  }
  /*-----------------------------------------------------------*/
  /**
   * selectRows will select the rows from one value to another.
   *
   * @param rowStart is the beginning row
   * @param rowEnd is the ending row
   * @param useAnchor keeps the current selection when true
   * @param repaintFlags repaints the changed cells when true
   *
   */
  void selectRows(int rowStart, int rowEnd, boolean useAnchor, boolean repaintFlags)
  {
    // An empty selection vector means the grid has no rows or no columns, so there is nothing to
    // select.
    if(cellSelection.getLength()<=0)
      return;
    Rectangle range = null;
    BitSet before = null, after;
    // The selection before the change is captured only when a repaint will follow, and the same
    // test later guards the use of it.
    if (repaintFlags && isShowing() ) before = getSelectedCellSet();

    if(!useAnchor)
    {
      cellSelection.setRunValue(0);
    }

    for(int f = rowStart; f<=rowEnd; f++)
    {
      // Marks row f in every column; entries for one row lie numRows apart, starting at f-1, once
      // per column.
      cellSelection.setStrided(f - 1, numRows, colCount, 1);
    }
    unionSelectionRect(1, rowStart, colCount, rowEnd - rowStart + 1);
    processGridEvent(new GridEvent(this, GridEvent.SEL_CHANGED, 0, 0, rowStart));
    range = null;
    if(repaintFlags && isShowing())
    {
      after = getSelectedCellSet();
	// Only cells whose selection state changed are repainted: the xor of the sets before and after
	// leaves just those bits.
	BitSet redraw = (BitSet)before.clone();
	redraw.xor(after);
	paintHighlights(redraw);
    }
  }
   /*-----------------------------------------------------------*/
  /**
   * Returns true if the cell's type is 4.
   */
  private boolean isSelectedCell(int col, 
    int row)
  {
    return getCellType(col, row)==4;
  }
  /*-----------------------------------------------------------*/
  /**
   * selectRange uses two Points to select a rectangular range of cells.  If
   * an x or y value of the first Point is zero, the value of the second Point
   * is used in its place.
   *
   * @param ptl1 is the beginning of the range
   * @param ptl2 is the end of the range
   *
   * @param useAnchor keeps the current selection when true
   * @param repaintFlags repaints the changed cells when true
   */
  public void selectRange(Point ptl1, Point ptl2, boolean useAnchor, boolean repaintFlags)
  {
    if(cellSelection.getLength()<=0)
      return;
    Point rp1 = new Point(ptl1.x, ptl1.y);
    Point rp2 = new Point(ptl2.x, ptl2.y);
    BitSet before = null, after;
    if (repaintFlags && isShowing() ) before = getSelectedCellSet();
      int tempVar;
      // A zero coordinate in the first point means a whole row or column, so the second point's
      // value is taken for both ends; otherwise the ends are ordered so the loops run from low to
      // high.
      if(rp1.x==0)
	rp1.x = rp2.x;
      else if(rp1.x>rp2.x)
      {
	tempVar = rp1.x;
	rp1.x = rp2.x;
	rp2.x = tempVar;
      }
      if(rp1.y==0)
	rp1.y = rp2.y;
      else if(rp1.y>rp2.y)
      {
	tempVar = rp1.y;
	rp1.y = rp2.y;
	rp2.y = tempVar;
      }

    // Without the anchor the old selection is cleared before the new range is set; with it the
    // range is added to what is already selected.
    if(!useAnchor)
    {
      cellSelection.setRunValue(0);
    }

    int ref;
    for(int c = rp1.x; c<=rp2.x; c++)
    {
      for(int r = rp1.y; r<=rp2.y; r++)
      {
	// Cells are stored column-major with numRows entries per column: cell (c, r) sits at
	// (c-1)*numRows+r-1, so with 10 rows cell (3, 2) is entry 21.
	ref = (c-1)*numRows+r-1;
	cellSelection.setValueAt(ref, 1);
      }
    }
    unionSelectionRect(rp1.x, rp1.y, rp2.x-rp1.x+1, rp2.y-rp1.y+1);
    // Listeners are told about the change after the selection vector is updated, so they see the
    // new state.
    processGridEvent(new GridEvent(this, GridEvent.SEL_CHANGED, 0, rp1.x, rp1.y));
    if(repaintFlags && isShowing())
    {
      after = getSelectedCellSet();
	BitSet redraw = (BitSet)before.clone();
	redraw.xor(after);
	paintHighlights(redraw);
    }
  }

  public boolean getResizeRows()
  {
    return (hasOption(GridPanel.RESIZE_ROWS)?true:false);
  }
  /**
   * returns the header rectangle of a column, or of all columns for 0.
   */
  private Rectangle colHeaderCellRect(int col)
  {
    Rectangle rect = getColHeaderRect();
    if(col!=0)
    {
      // A column's header starts after the widths of all columns before it; column 0 spans every
      // column.
      rect.x += getColWidths(1, col-1);
      rect.width = getColWidths(col, 1);
    }
    else
      rect.width = getColWidths(1, colCount);
    return rect;
  }
  /**
   * cellToRect returns the pixel rectangle of a cell.
   *
   * @return the rectangle of the cell in the grid contents
   */
  public Rectangle cellToRect(Point pt)
  {	
    // build the rect
    Rectangle gridRect = getContentRect(false,false);
    int dxTo = 0,
    dyTo = 0;
    // Row and column 1 start at the content origin; later cells are offset by the summed sizes of
    // the cells before them.
    if(pt.x>1) 
      dxTo = getColWidths(1, pt.x-1);
    if(pt.y>1) 
      dyTo = getRowHeights(1, pt.y-1);
    return new Rectangle(gridRect.x+dxTo, gridRect.y+dyTo,
    getColWidth(pt.x), getRowHeight(pt.y));
 }
  /*-----------------------------------------------------------*/
  /** return the comma delimited minimum column widths.
   */
  public String getMinColWidths()
  {
    String s = "";
    if(colCount>0)
    {
      s += getMinColWidth(1);
      // Widths are joined with commas and no spaces; setMinColWidths reads them back, since it
      // splits on commas and spaces.
      for(int i=2; i<=colCount; i++)
      {
	s += ","+getMinColWidth(i);
      }
    }
    else
      return s;
    return s;
  }
  /**
   * Turn row selection on or off
   *
   * @param canSelect true if you want to allow row selections, false otherwise.
   */
  public void setRowSelection(boolean canSelect)
  {
    setFlag(FLAG_ROWSELECTION, canSelect);
  }
	private static int platform;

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
					int height = rowHeights.getRunValue(row - 1);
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
						int movedHeight = rowHeights.getRunValue(pos - gap - 1);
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
						rowHeights.setValueAt(pos - 1, movedHeight);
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
					rowHeights.setValueAt(pos - 1, height);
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
		if (platform == 3)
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

		// START_EDIT is sent after the editor is shown and focused. endEdit sends COMMIT_EDIT when
		// the text was stored and CANCEL_EDIT when the edit was cancelled.
		processGridEvent(new GridEvent(this, GridEvent.START_EDIT, 0, editCell.x, editCell.y));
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
			processGridEvent(new GridEvent(this, GridEvent.COMMIT_EDIT, 0, cell.x, cell.y));

			return true;

		} //endif
		else
		{
			processGridEvent(new GridEvent(this, GridEvent.CANCEL_EDIT, 0, cell.x, cell.y));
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
      if (cellSelection.getLength() <= 0)
         return;
   
      BitSet savedCells = null;
      // save selected cells
      if (repaint && isShowing())
         savedCells = getSelectedCellSet();
   
      // update selection
      int i = ((col-1) * numRows) + (row-1);
      // Cells are stored column-major, so the flat index is (col-1)*numRows + (row-1); with 10
      // rows, cell (3,4) maps to index 23.
      cellSelection.setValueAt(i, 0);
      clearSelectionAt(col, row);
      processGridEvent(new GridEvent(this, GridEvent.SEL_CHANGED, 0, 0, 0));
   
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
   
           Rectangle r = colToRect(resizeCol);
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
              && (getViewRect(hasColHeader(), hasExtraFlags()).contains(x, y)) && (anchorCell2 != null)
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
   
      if (hScrollbarHeight > 0) {
         // The extra region is filled only when both of its dimensions are positive; it sits just
         // past the bottom-right corner of the grid.
         if (vScrollbarWidth > 0) {
            // Style 3 uses a fixed gray palette instead of the system colors.
            g.setColor(platform == 3 ? Color.lightGray : getBackground());
            g.fillRect(gridBounds.width + borderWidth + 1, gridBounds.height + borderWidth + 1, vScrollbarWidth, hScrollbarHeight);
         }
      }
   
      // threeD border for grid element
   
         if (isThreeDBorder()) {
   
         // The top and left edges are drawn dark and the bottom and right edges light, which makes
         // the panel look sunken.
         g.setColor(platform == 3 ? Color.gray : SystemColor.controlShadow);

         g.drawLine(0, 0, 0, getSize().height - 1);
         g.drawLine(1, 0, getSize().width - 2, 0);

         g.setColor(platform == 3 ? new Color(224,224,224) : SystemColor.controlLtHighlight);
         g.drawLine(1, getSize().height - 1, getSize().width - 1, getSize().height - 1);
         g.drawLine(getSize().width - 1, 0, getSize().width - 1, getSize().height - 2);
         
         g.setColor(Color.black);
      }
   
      // draw outline
      
      g.setColor( isThreeDBorder() ? (platform == 3 ? Color.black : SystemColor.controlDkShadow) : Color.black);
      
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
      if (cellSelection.getLength() <= 0)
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
      cellSelection = new RunLengthVector(this.numRows * colCount, 0);
   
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

   private Rectangle getContentRect(boolean removeColHeader, boolean removeRowHeader) {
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

    private final static int CELL_SELECTION       = 0x00000001;
    private final static int ROW_SELECTION        = 0x00000002;
    private final static int COL_SELECTION        = 0x00000004;
    private final static int MULTIPLE_SELECTION   = 0x00000008;
    private final static int COL_LINES            = 0x00000200;
    private final static int RESIZE_MULTIPLE_COLS = 0x00100000;
    private final static int AUTO_RESIZE_ROWS     = 0x00800000;
    private final static int RAISED_BORDER = 0x02000000;
    private final static int AUTO_SORT_HDRS= 0x08000000;
    private static String    javaVersion = null;
    private static String    javaVendor;

    private final TextStyle getColAttributes(int col) {
        if (cellAttributes.size() > 0)
            return (TextStyle)cellAttributes.get(0, col);
        else
            return null;
    }

    public GridPanel(int numRows, int colCount) {
        this(numRows, colCount, -1, 50, -1, null, null, null, 1, 1, 238027583);
    }

    /**
     * Initialize variables: the platform type, the Java version and vendor,
     * the anchor cell, the drag start, the listener list and the cursor.
     */
    void initialize() {
        String os = System.getProperty("os.name").toUpperCase();
        if (os.startsWith("MAC")) {
            platform = 1;
        }
        else if (os.startsWith("WINDOWS")) {
            platform = 2;
        }
        else platform = 3;
        javaVersion = System.getProperty("java.version").toUpperCase();
        javaVendor = System.getProperty("java.vendor").toUpperCase();

        anchorCell = new Point(0, 0);
        dragStart = new Point(0, 0);
        gridListeners = new Vector();
        currentCursor = defaultCursor();
    }

    /**
     * Callback for mouse events.
     * If the click occurs in the middle of the grid or in the row IDs or column headers,
     * highlight the clicked row and/or column or cell.
     * The cell/row/column is highlighted only if the relevant selection event is enabled.
     * @param event  the event
     * @return false, if the click is on the cell being edited or the end edit action was rejected
     */
    public boolean handleMouseDown(MouseEvent event) {
        int col = xToCol(event.getX());
        int row = yToRow(event.getY());

        // Selection handling runs only when some selection mode is on and the grid has at least
        // one row and one column; the cell click event further down fires regardless.
        if ((flags & (CELL_SELECTION | ROW_SELECTION | COL_SELECTION)) != 0 &&
            numRows > 0 && colCount > 0) {
            BitSet oldSelection = null;

            // Row 0 and column 0 are the header row and row ID column, so a cell selection needs
            // both indexes non-zero.
            if ((flags & CELL_SELECTION) != 0
                && getViewRect(false,false).contains(event.getX(), event.getY())
                && row != 0 && col != 0) {

                // A click on a different cell must first end the current edit; if the edit is
                // rejected the click is dropped. A click on the cell being edited is left to the
                // editor.
                if (editCell != null) {
                    if (col != editCell.x || row != editCell.y) {
                        if ( endEdit(true) == false) return false;
                    } else {
                        return false;
                    }
                }
                oldSelection = getSelectedCellSet();
                // The old selection is kept only when selection is locked and Control is held,
                // which lets a locked grid add to its selection.
                if ((isSelectionLocked() == false) || (event.isControlDown() == false)) {
                    clearSelection(false,false);
                }
                // With selection locked and Shift held, the second anchor stays at the existing
                // anchor so the selection extends from it; an anchor at row or column 0 counts as
                // no anchor.
                if (isSelectionLocked() == true && event.isShiftDown() == true && anchorCell.x != 0 && anchorCell.y != 0) {
                    anchorCell2 = new Point(anchorCell.x, anchorCell.y);
                } else {
                    anchorCell2 = new Point(col, row);
                }

                selectCellWithMouse(col, row, event);
            }
            else if ((flags & ROW_SELECTION) != 0
                 && (getRowHeaderRect().contains(
                    event.getX(), event.getY()) ||
                    getViewRect(false,false).contains(event.getX(), event.getY())) && row != 0) {

                if (editCell != null) {
                    if (col != editCell.x || row != editCell.y) {
                        if ( endEdit(true) == false) return false;
                    } else {
                        return false;
                    }
                }
                oldSelection = getSelectedCellSet();
                if ((isSelectionLocked() == false) || (event.isControlDown() == false)) {
                    clearSelection(false,false);
                }
                if (isSelectionLocked() == true && event.isShiftDown() == true && anchorCell.x != 0 && anchorCell.y != 0) {
                    // Row selection keeps column 0 in the anchor so the whole row is meant.
                    anchorCell2 = new Point(0, anchorCell.y);
                } else {
                    anchorCell2 = new Point(0, row);
                }
                selectRowWithModifiers(row, event);
            }
            else if (col != 0
                 && (getColHeaderRect().contains(event.getX(), event.getY()) ||
                   ((flags & COL_SELECTION) != 0
                    && getViewRect(false,false).contains(event.getX(), event.getY())))) {
                if (editCell != null) {
                    if (col != editCell.x || row != editCell.y) {
                        if ( endEdit(true) == false) return false;
                    } else {
                        return false;
                    }
                }
                oldSelection = getSelectedCellSet();
                // A sortable column header click only records the column as anchor with row 0 and
                // does not change the selection.
                if (getSortEnable(col)) {
                    anchorCell.x = col;
                    anchorCell.y = 0;
                }
                else if ((flags & COL_SELECTION) != 0) {
                    if ((isSelectionLocked() == false) || (event.isControlDown() == false)) {
                        clearSelection(false,false);
                    }
                    if (isSelectionLocked() == true && event.isShiftDown() == true && anchorCell.x != 0 && anchorCell.y != 0) {
                        // Column selection keeps row 0 in the anchor so the whole column is meant.
                        anchorCell2 = new Point(anchorCell.x, 0);
                    } else {
                        anchorCell2 = new Point(col, 0);
                    }
                    handleColumnClick(col, event);
                }
            }

            else if (isSelectionLocked() && getCornerRect().contains(event.getX(), event.getY()))
            {
                if (editCell != null) {
                    if ( endEdit(true) == false) return false;
                }
                oldSelection = getSelectedCellSet();
                selectAll(false);
            }
			// Clicks that hit none of the branches above still need a baseline so the xor below
			// compares a set with itself and paints nothing.
			if( oldSelection == null )
				oldSelection = getSelectedCellSet();

			BitSet currSelection = getSelectedCellSet();
			// clone the old selection, as xor changes the object it is called on.
			BitSet paintIndexes = (BitSet) oldSelection.clone();
			paintIndexes.xor(currSelection);
			paintHighlights(paintIndexes);	
        }
        // Cell click events are sent for any click not at the corner, including header clicks.
        if (col > 0 || row > 0)
            handleCellClick(event, col, row);
        return true;
    }

    public boolean isMultipleSelection() {
        return hasOption(MULTIPLE_SELECTION);
    }

    public void selectAll(boolean isRepaintForced) {
        BitSet oldSelection = null;

        if (cellSelection.getLength() > 0) {
            if (isRepaintForced && isShowing()) {
                oldSelection = getSelectedCellSet();
            }
            // Every entry becomes 1 in one call; this only runs when the selection vector is
            // non-empty, that is, when both row and column counts are above zero.
            cellSelection.setRunValue(1);
            setSelectionRect(1, 1, colCount, numRows);
            processGridEvent(new GridEvent(this, GridEvent.SEL_CHANGED,
                                         0, 1, 1));

            Object s = null;
            Object e = null;
            // oldSelection is only captured under this same condition, so it is never null here.
            if( isRepaintForced && isShowing() ) {
                    BitSet currSelection = getSelectedCellSet();
                    BitSet paintIndexes = (BitSet)oldSelection.clone();
                    paintIndexes.xor( currSelection );
                    paintHighlights( paintIndexes );
            }
		}
    }

    public void setSortColumn(int col, boolean isRepaintForced) {
        setSortColumn(col, isRepaintForced, 1);
    }

    public Point getLastSelectedCell()
    {
        Point p;

        if ((numRows > 0) && (colCount > 0))
        {
            int idx = cellSelection.lastEndOf(1);

            if (idx >= 0)
            {
                // Inverse of the column-major index used by isCellSelected. Example: numRows 10,
                // idx 23 gives column 23/10 + 1 = 3 and row 23%10 + 1 = 4. Returns (0, 0) when
                // nothing is selected or the grid is empty.
                p = new Point((idx / numRows) + 1, (idx % numRows) + 1);
            }
            else
            {
                p = new Point(0, 0);
            }
        }
        else
        {
            p = new Point(0, 0);
        }
        return(p);
    }

    public int getColHeaderHeight() {
        return colHeaderHeight;
    }

    public boolean isFocusTraversable() {
        return true;
    }

    /**
     * Insert empty rows into the Grid at given index.
     */
    public void insertRows(int row, int count) {
        int i;
        int oldNumRows;
        Object tmp;
        Hashtable car;
        boolean isDouble;

        // Row numbers are 1-based; a row of 0 or less or a count of 0 or less leaves the grid
        // unchanged. A row past the end is clamped so the rows are appended.
        if (row <= 0 || count <= 0) {
            return;
        }
        // Any open edit is closed first so the edited value is not shifted onto the wrong row.
        if (editCell != null) {
            endEdit(this.validate(getEditorText(), editCell));
        }
        if (row > numRows) {
            row = numRows + 1;
        }
        if (gridData != null) {
            gridData.insertRows(row, count);
        }
        oldNumRows = numRows;
        resizeRows(numRows + count);
        deselectAll(false);
        // The selection vector is sized numRows * colCount, so it is rebuilt after the row count
        // changes; any earlier selection is lost.
        cellSelection = new RunLengthVector(numRows * colCount, 0);
        if (row <= oldNumRows) {
            // Walking from the last row downwards moves each row's height, attributes and data
            // count places down without overwriting rows not yet moved. rowData is 0-based, hence
            // the extra - 1.
            for (i = numRows; i >= row + count; i--) {
                setRowHeight(i, getRowHeight(i - count), false, false);
                car = cellAttributes.remove(i - count);

                if (car != null) {
                    cellAttributes.put(car, i);
                }
                tmp = rowData.elementAt(i - count - 1);
                rowData.setElementAt(tmp != null ? tmp : null, i - 1);
                rowData.setElementAt(null, (i - count) - 1);
            }
        }
        // The inserted rows get the default height and no row data.
        for (i = row; i < row + count; i++) {
            setRowHeight(i, defaultRowHeight2, false, false);
            rowData.setElementAt(null, i - 1);
        }
        updateSizes(false, true);
        // The return value tells whether the scrollbar layout changed; if so the whole panel is
        // repainted, otherwise only the grid area.
        isDouble = layoutScrollbars(getSize().width, getSize().height);
        updateScrollbars(gridBounds.width, gridBounds.height);

        if (isShowing()) {
            if (isDouble == true) {
                repaint();
            } else {
                repaintGrid();
            }
        }
    }

    public synchronized void removeGridListener(GridEventListener gl) {
        gridListeners.removeElement(gl);
    }

    private final boolean hasExtraFlags() {
        return rowHeaderWidth != 0;
    }

    protected void doVScroll() {
        Point    scrollAmount = new Point(0, 0);
        Graphics g = getGraphics();
        Rectangle scrollArea = getViewRect(false, true);
        Rectangle newScroll = new Rectangle(scrollArea);
        Rectangle newRepaint = new Rectangle(scrollArea);
        int       newPos = 0;

        // While vScrollAmount is set, the scrollbar value is a pixel offset; otherwise it is a
        // row count turned into pixels and kept from scrolling past the end of the grid.
        if (vScrollAmount > 0) {
            newPos = vAdjustable.getValue();
        } else {
            newPos = Math.min(getRowHeights(1, vAdjustable.getValue()),
                               gridSize.height - scrollArea.height + 1);
        }
        if (scrollOffset.y != newPos) {
            // A negative amount means the view moves down: the kept area starts lower and the
            // newly exposed strip is at the bottom. A positive amount keeps the top part and
            // exposes a strip at the top.
            scrollAmount.y = scrollOffset.y - newPos;
            if (scrollAmount.y < 1) {
                newScroll.y -= scrollAmount.y;
                newScroll.height += scrollAmount.y;
                newRepaint.y = scrollArea.y + newScroll.height;
                newRepaint.height = scrollArea.height - newScroll.height;
            } else {
                newScroll.height -= scrollAmount.y;
                newRepaint.height = scrollArea.height - newScroll.height;
            }
            scrollOffset.y = newPos;
        }
        if (scrollAmount.y != 0) {

            // When the scroll distance is within the view height, part of the buffer is reused and
            // only the exposed strip redrawn; otherwise the whole area is redrawn.
            if ( (scrollAmount.y < 0 ? -scrollAmount.y : scrollAmount.y) <=
                    scrollArea.height) {
                updateOffscreenBuffer(newRepaint, newScroll, scrollAmount);
                g.setClip(gridBounds.x, gridBounds.y, gridBounds.width,
                        gridBounds.height);
                g.drawImage(offscreenImage, borderWidth, borderWidth, null);
            } else {
                updateOffscreenBuffer(scrollArea, null, scrollAmount);
                g.setClip(gridBounds.x, gridBounds.y, gridBounds.width,
                        gridBounds.height);
                g.drawImage(offscreenImage, borderWidth, borderWidth, null);
            }

            // The scroll block size is only updated in the row-based mode.
            if (vScrollAmount == 0) {
                updateVScrollBlock();
            }
        }
        g.dispose();
        g = null;
    }

    /**
     * Set the border type: Raised or single.
     * Resize the grid and/or scrollbars as necessary.
     * @param isThreeD  border flag: <code>true</code> for Raised, <code>false</code> for single
     */
    public void setThreeDBorder(boolean isThreeD) {
        setFlag(RAISED_BORDER, isThreeD);
        // A raised border takes 1 pixel, a single border 0; layout follows because the border
        // changes the space left for the grid.
        borderWidth = isThreeDBorder() ? 1 : 0;
        layoutScrollbars(getSize().width, getSize().height);
        if (isShowing()) {
            Graphics g = getGraphics();

            update(g);
            g.dispose();
            g = null;
        }
    }

    /**
     * Auto-adjust row heights so that the data in the rows are fully displayed.
     * @param isRepaintForced  <code>true</code> to repaint
     */
    public synchronized void autoResizeRows(boolean isRepaintForced) {
        autoResizeRows(true, isRepaintForced);
    }

    public TextStyle getColHeaderAttributes(int col) {
        return getHeaderAttributes().mergeStyles(cellAt(0, -1),
                    null, col > 0 ? cellAt(col, -1) : null);
    }

    public void doSetCursor(MouseEvent event) {
        Cursor newCursor = defaultCursor();
        Rectangle chr = getColHeaderRect();
        Rectangle rhr;
        int       col;
        int       offset;

        // The header hit areas are widened by 3 pixels and clipped to the panel so a resize border
        // at the far edge can still be grabbed.
        offset = (hAdjustable == null) ? 0 : -scrollOffset.x;
        chr.width = Math.min(getSize().width - chr.x,
                             chr.width + offset + 3);
        if (getResizeColHeaders()) {
            chr.height += 3;
        }
        rhr = getRowHeaderRect();
        offset = (vAdjustable == null) ? 0 : -scrollOffset.y;
        rhr.height = Math.min(getSize().height - rhr.y,
                              rhr.height + offset + 3);
        if (getResizeRowHeaders()) {
            rhr.width += 3;
        }
        if (chr.contains(event.getX(), event.getY())) {
            // The bottom 5 pixels of the column header act as the handle for resizing the header
            // height.
            if (getResizeColHeaders() &&
                    event.getY() >= chr.y + chr.height - 5 &&
                    event.getY() <= chr.y + chr.height) {
                newCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
            } else {
                col = findColumnBorder(event.getX(), event.getY());
                if ((col > 0 && isCellEditable(col)) ||
                       getResizeRowHeaders() && col == 0 &&
                           event.getX() <= rhr.x + rhr.width) {
                    newCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                }
            }
        } else if (rhr.contains(event.getX(), event.getY())) {
            // The right 5 pixels of the row header act as the handle for resizing the row header
            // width.
            if (getResizeRowHeaders() && event.getX() >= rhr.x + rhr.width -5 &&
                    event.getX() <= rhr.x + rhr.width) {
                newCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
            } else {
                col = getRowResizeIndex(event.getX(), event.getY());
                if ((col > 0 && isColHeaderSelectMode()) ||
                        getResizeColHeaders() && col == 0 &&
                            event.getY() <= chr.y + chr.height) {
                    newCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                }
            }
        }
        // The frame cursor is only set when it differs from the current one, avoiding a cursor
        // update on every mouse move.
        if (newCursor != currentCursor ) {
		    setFrameCursor(newCursor);
		    currentCursor = newCursor;
		}
    }

    protected void processMouseEvent(MouseEvent event) {
        super.processMouseEvent(event);
        // Events consumed by listeners in the superclass are not handled again here.
        if (event.isConsumed() == false) {
	        switch (event.getID()) {
	            case MouseEvent.MOUSE_CLICKED:
	                doMouseClicked(event);
	                break;
	            case MouseEvent.MOUSE_PRESSED:
	                doMousePressed(event);
	                break;
	            case MouseEvent.MOUSE_RELEASED:
	                doMouseReleased(event);
	                break;
	            case MouseEvent.MOUSE_ENTERED:
	                doMouseEntered(event);
	                break;
	            case MouseEvent.MOUSE_EXITED:
	                doMouseExited(event);
	                break;
	            default:
	                break;
	        }
        }
    }

    public boolean isThreeDBorder() {
        return hasOption(RAISED_BORDER);
    }

    public TextStyle getCellAttributes(int row, int col) {
        return getGridAttributes().mergeStyles(
                        row > 0 ?
                        getCellAttributes2(row) : null,
                        col > 0 ? getColAttributes(col) : null,
                        (row > 0) && (col > 0)
                        ? cellAt(row, col) : null);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    public void keyTyped(KeyEvent event) {
    }

    public void setFlags(int flags, boolean isRepaintForced) {
	this.flags = flags;
	
	layoutScrollbars(getSize().width, getSize().height);
        if (isRepaintForced) {
            if (isShowing()) {
                repaint();
            }
        }
    }

    public void setHeaderAttributes(TextStyle attr, boolean isRepaintForced) {
        // Only the set parts of attr are copied: null colors or fonts and a justification or cell
        // type of 0 leave the current header value unchanged.
        if (attr.getTextColor() != null) {
            headerAttributes.setTextColor(attr.getTextColor());
        }
        if (attr.getBackColor() != null) {
            headerAttributes.setBackColor(attr.getBackColor());
        }
        if (attr.getFont() != null) {
            headerAttributes.setFont(attr.getFont());
        }
        if ((attr.getJustification() != 0)) {
            headerAttributes.setJustification(attr.getJustification());
        }
        if (attr.getCellType() != 0) {
            headerAttributes.setCellType(attr.getCellType());
        }
        // Row 0 is the header row; its height is reset so it follows the new header font.
        if (numRows > 0) {
            setRowHeight(0, defaultRowHeight, true, false);
        }
        // An auto header height is passed as -1 so the height is worked out again from the new
        // attributes.
        setColHeaderHeight(autoHeaderHeight ? -1 : colHeaderHeight, false);
        if (isRepaintForced && isShowing()) {
            repaintGrid();
        }
    }

    private final void drawColHeaders(Graphics g, Rectangle r) {
        Rectangle box = getColHeaderRect();
        int       i, j, offset;
        int       start, end;

        offset = (hAdjustable == null) ? 0 : -scrollOffset.x;
        if (offset != 0) {
            box.translate(offset, 0);
        }
        start = xToCol(r.x);
        end = xToCol(r.x + r.width);
        // A right edge past the last column maps to 0, so drawing runs to the last column.
        if (end == 0) {
	    end = colCount;
	}
        Rectangle cell = null;
        for (i = start; i <= end; i++) {
            j = 0;
            // Each header cell's x is the sum of the widths of the columns before it. Example:
            // widths 50, 60 and 70 put column 3 at box.x + 110.
            if (i > 1) {
                j = getColWidths(1, i - 1);
            }
            cell = new Rectangle(box.x + j, box.y, getColWidths(i, 1),
                                 colHeaderHeight);
            if (cell.intersects(r)) {
                drawHeaderCol(g, i, cell);
            }
        }
    }

    public void setHighlightColor(Color value) {
        highlightColor = value;
    }

    public boolean isRowSelected(int row) {
        int i;

        // A row counts as selected only when every column in it is selected; an empty grid gives
        // true.
        for (i = 1; i <= colCount; i++) {
            if (!isCellSelected(i, row)) {
                return false;
            }
        }
        return true;
    }

    public void setSortRowHeaders(boolean flag) {
        setFlag(AUTO_SORT_HDRS, flag);
    }

    public void setMinColWidth(int col, int width) {
        // Stored only on change; a column narrower than the new minimum is widened to it at once.
        if (getMinColWidth(col) != width) {
            minColWidths.setValueAt(col - 1, width);
            if (getColWidth(col) < width) {
                setColWidth(col, width, true, isShowing());
            }
        }
    }

    public void setSortColumn(int col, boolean isRepaintForced, int sortOrder) {
        highlightCol = col;
        this.sortOrder = sortOrder;
        if (col > 0) {
            // The selection is cleared before sorting because row indexes change; a repaint is
            // only asked for when a cell was selected.
            clearSelection(false, !getFirstSelectedCell().equals(new Point(0, 0)));
            if (getGridData() != null) {
                sortRows(highlightCol, this.sortOrder);
            }
        }
        if (isRepaintForced) {
            repaintGrid();
        }
    }

    public Dimension getPreferredSize() {
        return getSize();
    }

    public void setColHeaderText(int col, String text, boolean isRepaintForced) {
        if (gridData != null) {
            gridData.setColHeaderText(col, text);
            if (isRepaintForced && isShowing()) {
                repaintColHeader(col);
            }
        }
    }

    public boolean isColSelected(int col) {
        int i;

        // A column counts as selected only when every row in it is selected.
        for (i = 1; i <= numRows; i++) {
            if (!isCellSelected(col, i)) {
                return false;
            }
        }
        return true;
    }

    public int getFirstSelectedCol() {
        int i;

        if (numRows > 0 && colCount > 0) {
            for (i = 1; i <= colCount; i++) {
                if (isColSelected(i)) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    public boolean isResizeMultiple() {
        return hasOption(RESIZE_MULTIPLE_COLS);
    }

    public void setSortEnable(int col, boolean yes) {
        // Columns are 1-based; sortEnabled is stored 0-based.
        if (col <= colCount) {
            sortEnabled.setElementAt(new Boolean(yes), col - 1);
        }
    }

    public int yToRow(int y) {
        int offset = (vAdjustable != null) ? -scrollOffset.y : 0;

        int row = 0;

        // y above the header and border, or beyond the grid, is row 0; the first pixel row below
        // the header maps to row 1 directly.
        if (y < colHeaderHeight + borderWidth ||
               (y - offset - colHeaderHeight - 1) > gridSize.height) {
            row = 0;
        } else if (0 == (y - offset - colHeaderHeight - 1) &&
                       numRows >= 1) {
            row++;
        } else {
            row = rowHeights.indexAtOffset(y - offset - colHeaderHeight - 1);
        }
        return row;
    }

    /**
     * Set whether column lines are to be visible or not.
     * @param isColLinesVisible  <code>true</code> if column lines are to be visible
     */
    public void setColLines(boolean isColLinesVisible) {
        setFlag(COL_LINES, isColLinesVisible);
        if (isShowing()) {
            repaint();
        }
    }

    private void applyColWidth(int col, int width, boolean isLayoutForced,
                                boolean isRepaintForced, boolean isAutoRowResizeForced) {
        // gridSize.width is kept equal to the sum of the column widths by taking away the old
        // width and adding the new one.
        if (col <= colCount) {
            int oldColWidth = colWidths.getRunValue(col - 1);
            if (oldColWidth != width) {
                gridSize.width -= oldColWidth;
                colWidths.setValueAt(col - 1, width);
                gridSize.width += width;
                if ((flags & AUTO_RESIZE_ROWS) != 0 && isAutoRowResizeForced) {
                    autoResizeRows(isRepaintForced);
                }
                if (isLayoutForced) {
                    boolean isDouble = layoutScrollbars(getSize().width, getSize().height);
                    updateScrollbars(gridBounds.width, gridBounds.height);
                    if (isRepaintForced && isShowing()) {
                        if (isDouble == true) {
                            repaint();
                        } else {
                            repaintGrid();
                        }
                    }
                }
            }
        }
    }

    public boolean handleDoubleClick(MouseEvent event, int col, int row) {
        processGridEvent(new GridEvent(this, GridEvent.DOUBLE_CLICKED,
                                     event.getModifiers(), col, row));
        // Only cell types 2 and 5 in the data area start an edit on double click.
        if (col > 0 && row > 0 && isEditCell(col, row) == true &&
                handleEditClick(event, col, row) == true) {
            return true;
        }
        return false;
    }

    public boolean handleCellClick(MouseEvent event, int col, int row) {
        boolean isHandled = false;

        // Only single clicks send the click event and follow URL or mail cells; double clicks go
        // through handleDoubleClick.
        if (event.getClickCount() == 1) {
            processGridEvent(new GridEvent(this, GridEvent.CELLS_CLICKED,
                                         event.getModifiers(), col, row));
            if (col > 0 && row > 0) {
                if (isCellCovered(col, row)) {
                    isHandled = handleURLClick(event, col, row);
                } else if (isSelectedCell(col, row)) {
                    isHandled = handleMailClick(event, col, row);
                }
            }
        }
        return isHandled;
    }

    public Vector getRowData(int row) {
        Vector data = null;

        if (gridData != null) {
            data = gridData.getRowData(row);
        }
        return data;
    }

    // Cell types 2 and 5 are edited by a click.
    private boolean isEditCell(int col, int row) {
        return (getCellType(col, row) == 2 ||
                getCellType(col, row) == 5);
    }

    public boolean isRowSelection() {
        return hasOption(ROW_SELECTION);
    }

    public void setHeaderBackground(Color c) {
        setHeaderAttributes(
                new TextStyle(this, null, null, c, 0),
                isShowing());
    }

    public int getHeaderJustification() {
        return getHeaderAttributes().getJustification();
    }

    private final void handleScroll(AdjustmentEvent event) {
        if (editCell != null) {
            endEdit(this.validate(getEditorText(), editCell));
        }
        // The offscreen buffer is created on first scroll because scrolling copies from it.
        if (offscreenImage == null) {
            updateOffscreenBuffer(gridBounds, null, null);
        }
        if (vScrollbar != null && event.getAdjustable() == vScrollbar) {
            // Scrolls only when the scrollbar position differs from the current offset, using
            // pixel values when a scroll amount is set and row or column counts otherwise.
            if ((vScrollAmount > 0 && scrollOffset.y != vScrollbar.getValue()) ||
                   (vScrollAmount == 0 && scrollOffset.y !=
                     getRowHeights(1, vScrollbar.getValue()))) {
                doVScroll();
            }
        }
        else if (hScrollbar != null && event.getAdjustable() == hScrollbar) {
            if ((hScrollAmount > 0 && scrollOffset.x != hScrollbar.getValue()) ||
                   (hScrollAmount == 0 && scrollOffset.x != getColWidths(1, hScrollbar.getValue()))) {
                doHScroll();
            }
        }
    }

    public boolean isCellSelection() {
        return hasOption(CELL_SELECTION);
    }

    public boolean isCellSelected(int col, int row) {
        int index;

        if (col > colCount || row > numRows) {
            return false;
        } else {
            // Selection is stored column-major: each column owns a run of numRows entries, 1-based
            // col and row mapped to a 0-based index. Example: numRows 10, col 3, row 4 gives index
            // 2*10 + 3 = 23. Only the upper bounds are checked; col or row of 0 or less yields an
            // index outside the column's run.
            index = ((col - 1) * numRows) + row - 1;
            return cellSelection.getRunValue(index) == 1;
        }
    }

    public int getSortColumn() {
        return highlightCol;
    }

    public void selectRow(int row, boolean select) {
        selectRows(row, row, true, select);
    }

    public boolean isColSelection() {
        return hasOption(COL_SELECTION);
    }

    public int getFirstSelectedRow() {
        int i;

        if (numRows > 0 && colCount > 0) {
            for (i = 1; i <= numRows; i++) {
                if (isRowSelected(i)) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    public void setHeaderFont(Font f) {
        setHeaderAttributes(new TextStyle(this, f, null,
                                      null, 0),
                                isShowing());
    }

    /**
     * Deselect an existing selected column.
     * @param col  number of column to be deselected
     * @param isRepaintForced  <code>true</code> to repaint the changed highlights
     */
    public void deselectCol(int col, boolean isRepaintForced) {
        int i;
        BitSet oldSelection = null;

        if (cellSelection.getLength() > 0) {
            if (isRepaintForced && isShowing()) {
                oldSelection = getSelectedCellSet();
            }
            // Clears exactly the run of numRows entries belonging to this column in the
            // column-major selection vector. Example: numRows 10, col 3 clears indexes 20 to 29.
            for (i = (col - 1) * numRows; i < col * numRows; i++) {
                cellSelection.setValueAt(i, 0);
            }
            clearSelectionRect(col, 1, 1, numRows);
            processGridEvent(new GridEvent(this, GridEvent.SEL_CHANGED,
                                         0, 0, 0));

            Object s = null;
            Object e = null;
            if( isRepaintForced && isShowing() ) {
                    BitSet currSelection = getSelectedCellSet();
                    BitSet paintIndexes = (BitSet)oldSelection.clone();
                    paintIndexes.xor( currSelection );
                    paintHighlights( paintIndexes );
			}

        }
    }

    public int getRowHeight()
    {
        return getRowHeight(0);
    }

    /**
     * Recomputes ranges, visible amounts and increments of both adjustables for a view of width by
     * height pixels, then updates scrollOffset and the right and bottom edge flags. Does nothing
     * unless both sizes are positive.
     */
    private final void updateScrollbars(int width, int height)
    {
        if(width > 0 && height > 0)
        {
            Rectangle viewRect = getViewRect(false, false);
            if(hAdjustable != null)
            {
                boolean hScrollable = true;
                // When all columns fit, or the panel is disabled, the bar is zeroed with visible
                // amount 1 and the horizontal offset resets to 0.
                if(!(width - rowHeaderWidth <= gridSize.width) || !isEnabled())
                {
                    hAdjustable.setValue(0);
                    hAdjustable.setMinimum(0);
                    hAdjustable.setMaximum(0);
                    hAdjustable.setVisibleAmount(1);
                    scrollOffset.x = 0;
                    hScrollable = false;
                } else
                if(hScrollAmount <= 0)
                {
                    // count the trailing columns that fit into the visible width
                    int fittingCols = 0;
                    // Sums widths from the last column backwards while they fit. For example,
                    // widths 50, 60, 70 in a 140-pixel area give fittingCols = 2, since 70 + 60 = 130
                    // fits and adding 50 does not.
                    for(int widthSum = 0, col = colCount; col > 0 && (widthSum += colWidths.getRunValue(col - 1)) <= width - rowHeaderWidth; col--)
                        fittingCols++;

                    // Microsoft VMs before 1.1.4 get the maximum without the visible amount
                    if(javaVendor.startsWith("MICROSOFT") && javaVersion.compareTo("1.1.4") < 0)
                    {
                        // Setting the value first keeps the current position while the range below
                        // is being replaced.
                        hAdjustable.setValue(hAdjustable.getValue());
                        hAdjustable.setMinimum(0);
                        hAdjustable.setMaximum(colCount - fittingCols);
                        hAdjustable.setVisibleAmount(fittingCols);
                        hScrollable = (colCount - fittingCols > 0);
                    } else
                    {
                        hAdjustable.setValue(hAdjustable.getValue());
                        hAdjustable.setMinimum(0);
                        hAdjustable.setMaximum(colCount);
                        hAdjustable.setVisibleAmount(fittingCols);
                        hScrollable = (colCount > 0);
                    }
                    // The pixel offset is the width of the columns scrolled past, capped so the
                    // view never scrolls beyond the grid's right end.
                    scrollOffset.x = Math.min(getColWidths(1, hAdjustable.getValue()), gridSize.width - viewRect.width + 1);
                    updateHScrollBlock();
                    hAdjustable.setUnitIncrement(1);
                } else
                {
                    if(javaVendor.startsWith("MICROSOFT") && javaVersion.compareTo("1.1.4") < 0)
                    {
                        hAdjustable.setValue(hAdjustable.getValue());
                        hAdjustable.setMinimum(0);
                        hAdjustable.setMaximum(gridSize.width - (width - rowHeaderWidth));
                        hAdjustable.setVisibleAmount(width - rowHeaderWidth);
                        hScrollable = (gridSize.width - (width - rowHeaderWidth) > 0);
                    } else
                    {
                        hAdjustable.setValue(hAdjustable.getValue());
                        hAdjustable.setMinimum(0);
                        hAdjustable.setMaximum(gridSize.width);
                        hAdjustable.setVisibleAmount(width - rowHeaderWidth);
                        hScrollable = (gridSize.width > 0);
                    }
                    scrollOffset.x = hAdjustable.getValue();
                    hAdjustable.setBlockIncrement(width - rowHeaderWidth);
                    hAdjustable.setUnitIncrement(hScrollAmount);
                }
                if(hScrollbar != null)
                    hScrollbar.setEnabled(isEnabled() && hScrollable);
            }
            // xToCol returns 0 past the last column, so the right end is taken as colCount.
            int firstCol = xToCol(viewRect.x);
            int lastCol = xToCol(viewRect.x + viewRect.width);
            if(lastCol == 0)
                lastCol = colCount;
            int visibleWidth = getColWidths(firstCol, lastCol - firstCol + 1);
            // Set when the visible columns together are wider than the view, meaning the last one
            // is cut off.
            atRightEdge = viewRect.width < visibleWidth;
            if(vAdjustable != null)
            {
                boolean vScrollable = true;
                // Same rules as the horizontal bar, measured in rows; vScrollAmount serves as the
                // pixel unit step when it is positive.
                if(!(height - colHeaderHeight <= gridSize.height) || !isEnabled())
                {
                    vAdjustable.setValue(0);
                    vAdjustable.setMinimum(0);
                    vAdjustable.setMaximum(0);
                    vAdjustable.setVisibleAmount(1);
                    scrollOffset.y = 0;
                    vScrollable = false;
                } else
                if(vScrollAmount <= 0)
                {
                    // count the trailing rows that fit into the visible height
                    int fittingRows = 0;
                    for(int heightSum = 0, row = numRows; row > 0 && (heightSum += rowHeights.getRunValue(row - 1)) <= height - colHeaderHeight; row--)
                        fittingRows++;

                    if(javaVendor.startsWith("MICROSOFT") && javaVersion.compareTo("1.1.4") < 0)
                    {
                        vAdjustable.setValue(vAdjustable.getValue());
                        vAdjustable.setMinimum(0);
                        vAdjustable.setMaximum(numRows - fittingRows);
                        vAdjustable.setVisibleAmount(fittingRows);
                        vScrollable = (numRows - fittingRows > 0);
                    } else
                    {
                        vAdjustable.setValue(vAdjustable.getValue());
                        vAdjustable.setMinimum(0);
                        vAdjustable.setMaximum(numRows);
                        vAdjustable.setVisibleAmount(fittingRows);
                        vScrollable = (numRows > 0);
                    }
                    // Caps the vertical pixel offset so the view never scrolls below the last row.
                    scrollOffset.y = Math.min(getRowHeights(1, vAdjustable.getValue()), gridSize.height - viewRect.height + 1);
                    vAdjustable.setUnitIncrement(1);
                    updateVScrollBlock();
                } else
                {
                    if(javaVendor.startsWith("MICROSOFT") && javaVersion.compareTo("1.1.4") < 0)
                    {
                        vAdjustable.setValue(vAdjustable.getValue());
                        vAdjustable.setMinimum(0);
                        vAdjustable.setMaximum(gridSize.height - (height - colHeaderHeight));
                        vAdjustable.setVisibleAmount(height - colHeaderHeight);
                        vScrollable = (gridSize.height - (height - colHeaderHeight) > 0);
                    } else
                    {
                        vAdjustable.setValue(vAdjustable.getValue());
                        vAdjustable.setMinimum(0);
                        vAdjustable.setMaximum(gridSize.height);
                        vAdjustable.setVisibleAmount(height - colHeaderHeight);
                        vScrollable = (gridSize.height > 0);
                    }
                    scrollOffset.y = vAdjustable.getValue();
                    vAdjustable.setBlockIncrement(height - colHeaderHeight);
                    vAdjustable.setUnitIncrement(vScrollAmount);
                }
                if(vScrollbar != null)
                    vScrollbar.setEnabled(isEnabled() && vScrollable);
            }
            int firstRow = yToRow(viewRect.y);
            int lastRow = yToRow(viewRect.y + viewRect.height);
            if(lastRow == 0)
                lastRow = numRows;
            // A row index of 0 means past the end, so the bottom is taken as numRows; atBottomEdge
            // marks a partly hidden last row.
            int visibleHeight = getRowHeights(firstRow, lastRow - firstRow + 1);
            atBottomEdge = viewRect.height < visibleHeight;
        }
    }

    /**
     * Decides which scrollbars are shown for a component of width by height pixels, sets their
     * bounds and recomputes gridBounds. Returns true when a scrollbar was shown or removed, so the caller can
     * re-layout. hScrollbarShown and vScrollbarShown tell whether the horizontal and vertical bars
     * are shown; hScrollbarHeight and vScrollbarWidth hold their thickness of 16 pixels, or 0.
     */
    private boolean layoutScrollbars(int width, int height)
    {
        boolean changed = false;
        boolean hWasShown = hScrollbarShown;
        boolean vWasShown = vScrollbarShown;
        Rectangle oldGridBounds = gridBounds;
        hScrollbarShown = false;
        vScrollbarShown = false;
        vScrollbarWidth = 0;
        hScrollbarHeight = 0;
        // SCROLLBARS_NEVER never shows the bar and SCROLLBARS_ALWAYS always shows it; otherwise the
        // bar appears only when the content overflows. The bar also needs at least 16 pixels of
        // track and a 32-pixel-high component.
        if((colHeaderSpacing != SCROLLBARS_NEVER && ((gridSize.height > height - colHeaderHeight - hScrollbarHeight - 2) || (colHeaderSpacing == SCROLLBARS_ALWAYS) || isAutoResizeColumns())) && (width - rowHeaderWidth - 2) >= 16 && height >= 32)
        {
            vScrollbarShown = true;
            if(vScrollbar == null)
            {
                ensureScrollbar();
                vAdjustable = vScrollbar;
            }
            vScrollbarWidth = 16;
        }
        int totalColWidth = getColWidths(1, colCount);
        // The width test subtracts the vertical bar width chosen above, so the order of the two
        // checks matters.
        if((hScrollPolicy != SCROLLBARS_NEVER && (totalColWidth > width - rowHeaderWidth - vScrollbarWidth - 2 || hScrollPolicy == SCROLLBARS_ALWAYS)) && (height - colHeaderHeight - 2) >= 16 && width >= 32)
        {
            hScrollbarShown = true;
            if(hScrollbar == null)
            {
                ensureHorizontalScrollbar();
                hAdjustable = hScrollbar;
            }
            hScrollbarHeight = 16;
        }
        // the horizontal scrollbar may take away enough height to need the vertical one
        if(hScrollbarShown && !vScrollbarShown && (colHeaderSpacing != SCROLLBARS_NEVER && ((gridSize.height > height - colHeaderHeight - hScrollbarHeight - 2) || (colHeaderSpacing == SCROLLBARS_ALWAYS))) && (width - rowHeaderWidth - 2) >= 16 && (height - hScrollbarHeight) >= 32)
        {
            vScrollbarShown = true;
            if(vScrollbar == null)
            {
                ensureScrollbar();
                vAdjustable = vScrollbar;
            }
            vScrollbarWidth = 16;
        }
        // Only a change in the shown state, or policy 2, touches the bar; removing it also resets
        // the offset.
        if(hScrollbar != null && (hWasShown != hScrollbarShown || hScrollPolicy == SCROLLBARS_NEVER))
        {
            if(hScrollbarShown)
                hScrollbar.setVisible(true);
            else
            if(hScrollbar != null)
            {
                removeHScrollbar();
                hAdjustable = null;
                scrollOffset.x = 0;
            }
            changed = true;
        }
        if(vScrollbar != null && (vWasShown != vScrollbarShown || colHeaderSpacing == SCROLLBARS_NEVER))
        {
            if(vScrollbarShown)
                vScrollbar.setVisible(vScrollbarShown);
            else
            if(vScrollbar != null)
            {
                removeVScrollbar();
                vAdjustable = null;
                scrollOffset.y = 0;
            }
            changed = true;
        }
        if(hScrollbar != null)
        {
            // When both bars exist and platform is 1 (Mac), each bar is widened by one pixel at both
            // ends.
            boolean widenH = ((vScrollbar != null) && platform == 1);
            hScrollbar.setBounds((1 + borderWidth) - (widenH ? 1 : 0), Math.max(0, height - hScrollbarHeight - borderWidth), Math.max(0, width - vScrollbarWidth - 2 * borderWidth - 1 + (widenH ? 2 : 0)), hScrollbarHeight);
        }
        if(vScrollbar != null)
        {
            boolean widenV = ((hScrollbar != null) && platform == 1);
            vScrollbar.setBounds(Math.max(0, width - vScrollbarWidth - borderWidth), (1 + borderWidth) - (widenV ? 1 : 0), vScrollbarWidth, Math.max(0, height - hScrollbarHeight - 2 * borderWidth - 1 + (widenV ? 2 : 0)));
        }
        // The grid area excludes the border and the scrollbars, with one extra pixel trimmed on a
        // side that has no bar.
        gridBounds = new Rectangle(1 + borderWidth, 1 + borderWidth, Math.max(0, width - vScrollbarWidth - 1 - 2 * borderWidth - (vScrollbar == null ? 1 : 0)), Math.max(0, height - hScrollbarHeight - 1 - 2 * borderWidth - (hScrollbar == null ? 1 : 0)));
        // A DummyAdjustable stands in for a missing bar so that later code can still read a
        // position from it.
        if(vAdjustable == null && vScrollbar == null)
            vAdjustable = new DummyAdjustable(1);
        if(hAdjustable == null && hScrollbar == null)
            hAdjustable = new DummyAdjustable(0);
        // Ranges are recomputed only when the grid area actually changed size.
        if(!gridBounds.equals(oldGridBounds))
            updateScrollbars(gridBounds.width, gridBounds.height);
        return changed;
    }

    /**
     * Returns the row whose bottom edge lies within 3 pixels of point (i, j) in the row header:
     * the row above when near a top edge, 0 for the header line, and -1 when no edge is near.
     */
    private int getRowResizeIndex(int i, int j)
    {
        int k = -1;
        Rectangle rectangle = getRowHeaderRect();
        int l = 0;
        if(vAdjustable != null)
            l = -scrollOffset.y;
        rectangle.height = Math.min(getSize().height - rectangle.y, rectangle.height + l + 3);
        if(rectangle.contains(i, j))
        {
            int i1 = yToRow(j);
            // Clicks just below the last row map to index 0, so they are redirected to the last
            // row with a 6-pixel grab zone.
            if(i1 == 0 && numRows > 0 && j <= getRowBounds(i1).height + 3)
                i1 = numRows;
            Rectangle rectangle1 = getRowBounds(i1);
            if(i1 == numRows)
                rectangle1.height += 3;
            if(l != 0)
                rectangle1.translate(0, l);
            if(rectangle1.contains(i, j))
                if(j <= rectangle1.y + 3)
                    k = i1 - 1;
                else
                if((i1 == numRows && j >= (rectangle1.y + rectangle1.height) - 6) || j >= (rectangle1.y + rectangle1.height) - 3)
                    k = i1;
        } else
        if(j >= rectangle.y - 3)
            k = 0;
        return k;
    }

    private final boolean isSelectionLocked()
    {
        return (flags & 8) != 0;
    }

    /**
     * Opens the cell's text as a mailto: link in the applet context. Returns true even when the
     * text is empty; returns false if anything throws.
     */
    public boolean handleMailClick(MouseEvent mouseevent, int i, int j)
    {
        try
        {
            String s = getCellText(i, j);
            s = extractTagContent(s);
            if(s.length() > 0)
            {
                if(!s.startsWith("mailto:"))
                    s = "mailto:" + s;
                URL url = new URL(s);
                getApplet().getAppletContext().showDocument(url);
            }
            return true;
        }
        catch(Exception exception)
        {
            System.out.println("Error: " + exception);
        }
        return false;
    }

    public void setCellAttributes(int i, int j, TextStyle textstyle, boolean flag)
    {
        if(textstyle != null)
            cellAttributes.set(i, j, textstyle);
        else
            cellAttributes.set(i, j, null);
        // Flag 0x800000 turns on automatic row-height fitting, which is needed because a style
        // change can alter text height.
        if((flags & 0x800000) != 0)
            autoResizeRows(false);
        if(flag && isShowing())
            repaint();
    }

    public Rectangle getRowHeaderRect()
    {
        return new Rectangle(1, 1 + colHeaderHeight, rowHeaderWidth, gridSize.height);
    }

    private final TextStyle getCellAttributes2(int i)
    {
        TextStyle textstyle = null;
        if(cellAttributes.size() > 0)
            textstyle = (TextStyle)cellAttributes.get(i, 0);
        return textstyle;
    }

    public void setSortEnable(boolean flag)
    {
        for(int i = 0; i < colCount; i++)
            sortEnabled.setElementAt(new Boolean(flag), i);
    }

    public void doMouseEntered(MouseEvent mouseevent)
    {
    }

    public void setResizeMultiple(boolean flag)
    {
        setFlag(1048576, flag);
    }

    /**
     * Shrinks the rectangle, or dirtyRect when null is given, to the smallest box that still holds
     * every selected cell. Columns are trimmed from the left and right first, then rows from the
     * top and bottom within those columns. Returns an empty rectangle if no cell is selected.
     */
    private Rectangle trimToSelection(Rectangle rectangle)
    {
        if(rectangle == null)
            rectangle = dirtyRect;
        int i = rectangle.x;
        int j = rectangle.y;
        int k = (rectangle.x + rectangle.width) - 1;
        int l = (rectangle.y + rectangle.height) - 1;
        for(int i1 = i; i1 <= k; i1++)
        {
            boolean flag = false;
            for(int k1 = j; k1 <= l; k1++)
            {
                if(!isCellSelected(i1, k1))
                    continue;
                flag = true;
                break;
            }

            if(flag)
                break;
            i++;
        }

        for(int j1 = k; j1 >= i; j1--)
        {
            boolean flag1 = false;
            for(int l1 = j; l1 <= l; l1++)
            {
                if(!isCellSelected(j1, l1))
                    continue;
                flag1 = true;
                break;
            }

            if(flag1)
                break;
            k--;
        }

        for(int i2 = j; i2 <= l; i2++)
        {
            boolean flag2 = false;
            for(int j2 = i; j2 <= k; j2++)
            {
                if(!isCellSelected(j2, i2))
                    continue;
                flag2 = true;
                break;
            }

            if(flag2)
                break;
            j++;
        }

        for(int k2 = l; k2 >= j; k2--)
        {
            boolean flag3 = false;
            for(int l2 = i; l2 <= k; l2++)
            {
                if(!isCellSelected(l2, k2))
                    continue;
                flag3 = true;
                break;
            }

            if(flag3)
                break;
            l--;
        }

        if(i > k || j > l)
            rectangle = new Rectangle();
        else
            rectangle = new Rectangle(i, j, (k - i) + 1, (l - j) + 1);
        return rectangle;
    }

    private boolean isCellCovered(int i, int j)
    {
        int k = getCellType(i, j);
        return k == 3;
    }

    public int getColResizeMode()
    {
        return colResizeMode;
    }

    private Rectangle getRowBounds(int i)
    {
        Rectangle rectangle = getRowHeaderRect();
        if(i != 0)
        {
            rectangle.y += getRowHeights(1, i - 1);
            rectangle.height = getRowHeight(i);
        } else
        {
            rectangle.height = getRowHeights(1, numRows);
        }
        return rectangle;
    }

    /**
     * Removing the only selected cell empties the selection box; otherwise the box is recomputed
     * by scanning.
     */
    private void clearSelectionAt(int i, int j)
    {
        if(dirtyRect.contains(i, j))
            if(dirtyRect.x == i && dirtyRect.y == j && dirtyRect.width == 1 && dirtyRect.height == 1)
                dirtyRect.setBounds(0, 0, 0, 0);
            else
                dirtyRect = trimToSelection(null);
    }

    public void doMouseReleased(MouseEvent mouseevent)
    {
        if(!isEnabled())
            return;
        finishDrag(mouseevent, mouseevent.getX(), mouseevent.getY());
    }

    /**
     * Uses the stored applet, or else walks up the parents to the first Applet. Returns null when
     * neither is found.
     */
    private Applet getApplet()
    {
        Applet applet1 = applet;
        if(applet1 == null)
        {
            Container container = getParent();
            if(container != null)
            {
                for(; container != null && !(container instanceof Applet); container = container.getParent());
                if(container instanceof Applet)
                    applet1 = (Applet)container;
            }
        }
        return applet1;
    }

    private final void drawHeaderRows(Graphics g, Rectangle rectangle)
    {
        Rectangle rectangle1 = getRowHeaderRect();
        getSize();
        int i = yToRow(rectangle.y);
        int j = yToRow(rectangle.y + rectangle.height);
        if(j == 0)
            j = numRows;
        for(int k = i; k <= j; k++)
        {
            Rectangle rectangle2 = new Rectangle(rectangle1.x, rectangle1.y + getRowHeights(1, k - 1), rectangle1.width, getRowHeight(k));
            if(vAdjustable != null)
                rectangle2.translate(0, -scrollOffset.y);
            if(rectangle2.intersects(rectangle))
                drawHeaderRow(g, k, rectangle2);
        }

    }

    public boolean getResizeRowHeaders()
    {
        return hasOption(128);
    }

    public void setCellSelection(boolean flag)
    {
        setFlag(1, flag);
    }

    /**
     * Maps an x pixel to a 1-based column index, allowing for the horizontal scroll. Returns 0
     * left of the data area or past its right edge. The exact left edge counts as column 1.
     */
    public int xToCol(int i)
    {
        int j = 0;
        if(hAdjustable != null)
            j = -scrollOffset.x;
        int k = 0;
        if(i >= rowHeaderWidth + borderWidth && i - j - rowHeaderWidth - 1 <= gridSize.width)
            if(0 == i - j - rowHeaderWidth - 1 && colCount >= 1)
                k++;
            else
                k = colWidths.indexAtOffset((i - j - rowHeaderWidth) - 1);
        return k;
    }

    /**
     * Total height of j rows starting at row i, using prefix sums. For example, heights 20, 30, 40
     * with i = 2 and j = 2 give getOffsetOf(2) - getOffsetOf(0) = 90 - 20 = 70. Returns 0 for any range
     * that runs past the last row.
     */
    public int getRowHeights(int i, int j)
    {
        int k = 0;
        if(i > 0 && numRows > 0 && j > 0)
            if(j == 1)
                k = rowHeights.getRunValue(i - 1);
            else
            if(i > 0 && (i + j) - 1 <= rowHeights.getLength())
            {
                k = rowHeights.getOffsetOf((i + j) - 2);
                if(i > 1)
                    k -= rowHeights.getOffsetOf((i - 1) - 1);
            }
        return k;
    }

    public void setRowData(int i, Vector vector, boolean flag)
    {
        if(gridData != null)
        {
            gridData.setRowData(i, vector);
            if(flag && isShowing())
                repaintRow(i);
        }
    }

    public boolean handleURLClick(MouseEvent mouseevent, int i, int j)
    {
        try
        {
            String s = getCellText(i, j);
            s = extractTagContent(s);
            if(s.length() > 0)
                goToURL(s);
            return true;
        }
        catch(Exception exception)
        {
            System.out.println("Error: " + exception);
        }
        return false;
    }

    public void setFlags(int i)
    {
        setFlags(i, true);
    }

    public Vector getSelectedCols()
    {
        Vector vector = null;
        int i = getFirstSelectedCol();
        int j = getLastSelectedCol();
        if(i > 0)
        {
            vector = new Vector(0, 5);
            for(int k = i; k <= j; k++)
                if(isColSelected(k))
                    vector.addElement(new Integer(k));

        }
        return vector;
    }

    public Color getHeaderBackground()
    {
        return getHeaderAttributes().getBackColor();
    }

    public int getNumRows()
    {
        return numRows;
    }

    public int getMinColWidth(int i)
    {
        int j = 0;
        if(i > 0 && i <= colCount)
            j = minColWidths.getRunValue(i - 1);
        return j;
    }

    public void setResizeColumns(boolean flag)
    {
        setFlag(16, flag);
    }

    /**
     * The result is cached; returns null when the panel is not inside a Frame.
     */
    private synchronized Frame getParentFrame()
    {
        if(parentFrame != null)
            return parentFrame;
        for(Component component = this; component != null; component = component.getParent())
            if(component instanceof Frame)
            {
                parentFrame = (Frame)component;
                return parentFrame;
            }

        return null;
    }

    /**
     * Sets the cursor on the parent Frame, or on the panel itself when it is not inside a Frame.
     */
    private void setFrameCursor(Cursor cursor)
    {
        Frame frame = getParentFrame();
        (frame != null ? (Component) frame : this).setCursor(cursor);
    }

    /**
     * Repaints the highlight state of the visible cells whose bits are set, drawing into the
     * off-screen image and then copying that to the screen.
     */
    private final void paintHighlights(BitSet bitset)
    {
        Rectangle rectangle = getViewRect(false, false);
        int i = 0;
        if(hAdjustable != null)
            i = -scrollOffset.x;
        if(offscreenImage == null)
            updateOffscreenBuffer(gridBounds, null, null);
        Graphics g = offscreenImage.getGraphics();
        g.setClip(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        int j = yToRow(rectangle.y);
        int k = yToRow(rectangle.y + rectangle.height);
        if(k == 0)
            k = numRows;
        int l = xToCol(rectangle.x);
        int i1 = xToCol(rectangle.x + rectangle.width);
        if(i1 == 0)
            i1 = colCount;
        Color color = g.getColor();
        for(int j1 = j; j1 <= k; j1++)
        {
            Rectangle rectangle1 = getRowRect(j1);
            if(vAdjustable != null)
                rectangle1.translate(0, -scrollOffset.y);
            for(int k1 = l; k1 <= i1; k1++)
            {
                // the bit set holds one flag per visible cell, row by row
                if(!bitset.get(((j1 - j) * ((i1 - l) + 1) + k1) - l))
                    continue;
                int l1 = k1;
                Rectangle rectangle2 = new Rectangle(rectangle1.x + getColWidths(1, k1 - 1), rectangle1.y, getColWidths(k1, 1), getRowHeight(j1));
                if(i != 0)
                    rectangle2.translate(i, 0);
                Rectangle rectangle3 = new Rectangle(rectangle2.x, rectangle2.y, rectangle2.width, rectangle2.height);
                // walk left over empty cells to the cell that may span into this one
                int i2;
                // An empty cell may be covered by text spanning from its left; the span is only
                // used if it reaches column k1.
                for(i2 = l1; i2 > 1 && getCellText(i2, j1).equals("");)
                    i2--;

                int span = getColSpan(i2, j1);
                if(span <= 1 || (i2 + span) - 1 < l1)
                {
                    highlightCell(g, new Point(k1, j1), rectangle3, isCellSelected(k1, j1));
                    continue;
                }
                rectangle2 = new Rectangle(rectangle1.x + getColWidths(1, i2 - 1), rectangle1.y, getColWidths(i2, span), getRowHeight(j1));
                if(i != 0)
                    rectangle2.translate(i, 0);
                highlightSpannedCell(g, new Point(k1, j1), i2, span, rectangle3, rectangle2, isCellSelected(k1, j1));
            }

            g.setColor(color);
        }

        Graphics g1 = getGraphics();
        g1.setClip(gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);
        g1.drawImage(offscreenImage, borderWidth, borderWidth, null);
        g.dispose();
        g1.dispose();
    }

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
    TextStyle ta = getCellAttributes (col, row);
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
    // colHeaderSpacing holds the vertical scrollbar policy; SCROLLBARS_NEVER turns the bar off.
    if ((vScrollbar == null) && (colHeaderSpacing != SCROLLBARS_NEVER))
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
        int col = findColumnBorder (evt.getX(), evt.getY());
        if ((col > 0) && (isCellEditable (col)) )
        {
          resizeCol = col;
          Rectangle colRect = colToRect (col);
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
    Rectangle colRect = colToRect (col);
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
    TextStyle ta = new TextStyle (this, null, textColor, null, 0 );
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
          cellAttributes.remove (i - count);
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
      processGridEvent (new GridEvent (this, GridEvent.SEL_CHANGED, 0, 0, 0));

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
    TextStyle ta = new TextStyle (this, null, null, null, justify );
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
  public synchronized void addGridListener (GridEventListener l)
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
    // Uses the first and last selected columns to limit the scan, but checks every row, since the
    // selection need not be a rectangle.
    if ((first == null) || (first.equals (new Point (0, 0))))
    {  return selectedCells;
    }
    selectedCells = new Vector (0, 10);
    for (int c = first.x; c <= last.x; c++)
    {
      for (int r = 1; r <= getNumRows(); r++)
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
    private transient boolean autoResizeColumns;

    private final boolean isPointInCellArea(Point p)
    {
        Rectangle viewRect = getViewRect(false, false);

        // yToRow and xToCol can return 0 past the last row or column, so 0 at the far edge is
        // taken as the last index.
        int top = yToRow(viewRect.y);
        int bottom = yToRow(viewRect.y + viewRect.height);
        if (bottom == 0)
            bottom = numRows;

        int left = xToCol(viewRect.x);
        int right = xToCol(viewRect.x + viewRect.width);
        if (right == 0)
            right = colCount;

        // The Point is compared as (x = column, y = row), not as pixel coordinates.
        if ((p.x < left) || (p.x > right) || (p.y < top) || (p.y > bottom))
            return false;

        // A row or column only partly visible at the bottom or right edge counts as outside when
        // the matching edge flag is set.
        if (((p.y == bottom) && atBottomEdge) || ((p.x == right) && atRightEdge))
            return false;

        return true;
    }

    private void clearSelBounds()
    {
        dirtyRect.setBounds(0, 0, 0, 0);
    }

    private final void handleColumnClick(int mouseCol, MouseEvent mouseEvent)
    {
        // Shift-click extends a column range from the anchor over all rows; it needs an anchor
        // with nonzero column and row.
        if (isSelectionLocked() && mouseEvent.isShiftDown() && anchorCell.x != 0 && anchorCell.y != 0)
        {
            selectRange(new Point(anchorCell.x, 1), new Point(mouseCol, numRows), true, false);
        }
        else if (isSelectionLocked() && mouseEvent.isControlDown())
        {
            if (isColSelected(mouseCol))
            {
                deselectCol(mouseCol, false);
            }
            else
            {
                selectCol(mouseCol, false);
                // The anchor moves to row 1 of the clicked column so a later shift-click spans
                // from here.
                anchorCell.x = mouseCol;
                anchorCell.y = 1;
            }
        }
        else
        {
            selectCol(mouseCol, false);
            anchorCell.x = mouseCol;
            anchorCell.y = 1;
        }
    }

    public void recalcColumnWidths()
    {
        applyColWidthRatios(getGridSize().width - getRowHeaderWidth(), true, true);
    }

    public void setVScrollAmount(int scrollAmount)
    {
        vScrollAmount = scrollAmount;
        updateScrollbars(gridBounds.width, gridBounds.height);
    }

    public TextStyle getRowHeaderAttributes(int row)
    {
        // Row header style merges the shared header entry at (-1, 0) with the row's own entry at
        // (-1, row); row 0 and below use only the shared one.
        return getHeaderAttributes().mergeStyles(null, cellAt(-1, 0), row > 0 ? cellAt(-1, row) : null);
    }

    public Component createEditor(int row, int col)
    {
        // Cell type 2 uses a shared TextArea and type 5 a shared Choice; other types get no editor
        // and null is returned.
        int cellType = getCellType(row, col);
        if (cellType == 2)
        {
            if (editTextArea == null)
            {
                // The editor is created hidden with empty bounds, to be placed and shown when
                // editing starts.
                editTextArea = new TextArea("", 1, 1, TextArea.SCROLLBARS_NONE);
                editTextArea.setBackground(Color.white);
                editTextArea.setBounds(0, 0, 0, 0);
                editTextArea.setVisible(false);
            }
            return editTextArea;
        }
        else if (cellType == 5)
        {
            if (choiceEditor == null)
            {
                choiceEditor = new Choice();
                choiceItems = getCellItems(row, col);
                if (choiceItems != null && choiceItems.length > 0)
                {
                    for (int i = 0; i < choiceItems.length; i++)
                        choiceEditor.addItem(choiceItems[i]);
                }
                choiceEditor.setBounds(0, 0, 0, 0);
                choiceEditor.setVisible(false);
            } else {
                String[] newItems = getCellItems(row, col);
                // Items are compared by reference, so a new array with the same contents still
                // rebuilds the Choice.
                if (choiceItems != newItems)
                {
                    choiceItems = newItems;
                    choiceEditor.removeAll();
                    if (choiceItems != null && choiceItems.length > 0)
                    {
                        for (int i = 0; i < choiceItems.length; i++)
                            choiceEditor.addItem(choiceItems[i]);
                    }
                }
            }
            return choiceEditor;
        }
        return null;
    }

    public void setGridAttributes(TextStyle attributes, boolean flag)
    {
        // Only set properties of the given style are copied; null colors or fonts and zero
        // justification or cell type leave the current grid style as is.
        if (attributes.getTextColor() != null)
            gridAttributes.setTextColor(attributes.getTextColor());
        if (attributes.getBackColor() != null)
            gridAttributes.setBackColor(attributes.getBackColor());
        if (attributes.getFont() != null)
            gridAttributes.setFont(attributes.getFont());
        if (attributes.getJustification() != 0)
            gridAttributes.setJustification(attributes.getJustification());
        if (attributes.getCellType() != 0)
            gridAttributes.setCellType(attributes.getCellType());

        if (numRows > 0) {
            // Flag 0x800000 makes rows fit their content; otherwise all rows are reset to the
            // default height, as a font change may alter sizes.
            if ((flags & 0x800000) != 0)
                autoResizeRows(false);
            else
                setRowHeight(0, defaultRowHeight, true, false);
        }

        if (flag && isShowing())
            repaintGrid();
    }

    public Object getCellData(int row, int col)
    {
        Object cellData = null;
        if (gridData != null)
            cellData = gridData.getCellData(row, col);
        return cellData;
    }

    public void setColHeaderText(int column, String text)
    {
        setColHeaderText(column, text, isShowing());
    }

    public void createGridData()
    {
        if (gridData == null) {
            gridData = new DefaultGridData(numRows, colCount);
        }
    }

    protected int getHScrollbarValue()
    {
        return hAdjustable.getValue();
    }

    public void setColHeaderAttributes(int column, TextStyle attributes)
    {
        cellAttributes.set(column, -1, attributes != null ? attributes : null);
        if (isShowing())
            repaint();
    }

    public void setHScrollAmount(int scrollAmount)
    {
        hScrollAmount = scrollAmount;
        updateScrollbars(gridBounds.width, gridBounds.height);
    }

    public void setColHeaderHeight(int headerHeight, boolean flag)
    {
        if (headerHeight >= 0)
        {
            autoHeaderHeight = false;
            colHeaderHeight = headerHeight;
        }
        else if (headerHeight < 0)
        {
            autoHeaderHeight = true;
            // A negative height turns on automatic sizing: header text height plus padding above
            // and below plus 1, for example 14 + 2*3 + 1 = 21.
            colHeaderHeight = headerAttributes.getHeight() + cellPadding.y * 2 + 1;
        }

        // Scrollbar layout is redone first so updateScrollbars reads the new gridBounds.
        boolean repaint = layoutScrollbars(getSize().width, getSize().height);
        updateScrollbars(gridBounds.width, gridBounds.height);
        if (flag && isShowing())
        {
            if (repaint)
                repaint();
            else
                repaintGrid();
        }
    }

    public void setRowHeaderAttributes(int row, TextStyle attributes)
    {
        cellAttributes.set(-1, row, attributes != null ? attributes : null);
        if (isShowing())
            repaint();
    }

    public void setRowHeaderText(int row, String text, boolean flag)
    {
        if (gridData != null)
        {
            gridData.setRowHeaderText(row, text);
            if (flag && isShowing())
                repaintRowHeader(row);
        }
    }

    public String[] getColHeaders()
    {
        // Headers are stored one-based, so entry i of the result holds column i + 1.
        String[] headers = new String[getNumCols()];

        for (int curr = 0; curr < getNumCols(); curr++)
            headers[curr] = getColHeaderText(curr + 1);

        return headers;
    }

    /**
     * highlightCell
     * draws a highlighted cell.
     *
     * @param g       a graphics object.
     * @param cell    the cell to be highlighted.
     * @param cellRect  a rectangle describing the cell's boundaries.
     * @param isRowMode  passed on to drawCell.
     */
    public void highlightCell(Graphics g, Point cell, Rectangle cellRect, boolean isRowMode)
    {
        drawCell(g, cell, cellRect, isRowMode);
    }

    public void disposeGridData()
    {
        gridData = null;
    }

    private void removeVScrollbar()
    {
        if (vScrollbar != null)
        {
            vScrollbar.removeAdjustmentListener(this);
            remove(vScrollbar);
            vScrollbar = null;
        }
    }

    public Dimension getMinimumSize()
    {
        return getSize();
    }

    public Color getGridTextColor()
    {
        return getGridAttributes().getTextColor();
    }

    public int getVScrollbarDisplayPolicy()
    {
        return colHeaderSpacing;
    }

    /**
     * applyColWidthRatios
     * applies width fractions to columns.
     *
     * @param totalWidth the total width to distribute over the columns.
     * @param force passed on to setColWidths.
     * @param doRepaint if true then repaint the grid when it is showing.
     */
    private void applyColWidthRatios(int totalWidth, boolean force, boolean doRepaint)
    {
        // updateColWidthFractions is expected to fill pendingEdits with one Float fraction per
        // column.
        if (pendingEdits == null) {
            updateColWidthFractions();
        }

        // Fractions are applied only when their count matches the column count, so a stale list
        // after adding or removing columns is ignored.
        if (pendingEdits.size() == getNumCols())
        {
            int[] widths = new int[getNumCols()];
            int sum = 0, width = 0;
            for (int col = 1; col <= getNumCols(); col++)
            {
                // Example: fractions 0.33, 0.33, 0.34 over 100 pixels round to 33, 33, 34; any
                // rounding shortfall or excess goes to the last column.
                width = Math.round(((Float) pendingEdits.elementAt(col -
                        1)).floatValue() * totalWidth);
                widths[col - 1] = width;
                sum += width;
                // The last column takes up any rounding difference
                if (col == getNumCols() && sum != totalWidth)
                    widths[col - 1] += totalWidth - sum;
            }

            // autoResizeColumns is set around setColWidths so setColWidth skips its
            // neighbour-adjust logic and does not rewrite the fractions.
            autoResizeColumns = true;
            setColWidths(widths, force, doRepaint && isShowing());
            autoResizeColumns = false;
        }
    }

    public void processGridEvent(GridEvent evnt)
    {
        // Every listener is cast to GridEventListener; an event id outside GRID_EVENT_FIRST to GRID_EVENT_LAST reaches
        // no listener.
        for (int i = 0; i < gridListeners.size(); i++)
        {
            switch (evnt.getID())
            {
                case GridEvent.CELLS_CLICKED:
                    ((GridEventListener) gridListeners.elementAt(i)).gridCellsClicked(evnt);
                    break;

                case GridEvent.DOUBLE_CLICKED:
                    ((GridEventListener) gridListeners.elementAt(i)).gridDoubleClicked(evnt);
                    break;

                case GridEvent.CELLS_RELEASED:
                    ((GridEventListener) gridListeners.elementAt(i)).gridCellsReleased(evnt);
                    break;

                case GridEvent.START_EDIT:
                    ((GridEventListener) gridListeners.elementAt(i)).gridStartEdit(evnt);
                    break;

                case GridEvent.COMMIT_EDIT:
                    ((GridEventListener) gridListeners.elementAt(i)).gridCommitEdit(evnt);
                    break;

                case GridEvent.CANCEL_EDIT:
                    ((GridEventListener) gridListeners.elementAt(i)).gridCancelEdit(evnt);
                    break;

                case GridEvent.RESIZE_ROW:
                    ((GridEventListener) gridListeners.elementAt(i)).gridResizeRow(evnt);
                    break;

                case GridEvent.RESIZE_COL:
                    ((GridEventListener) gridListeners.elementAt(i)).gridResizeCol(evnt);
                    break;

                case GridEvent.SORT_COL:
                    ((GridEventListener) gridListeners.elementAt(i)).gridSortColumn(evnt);
                    break;

                case GridEvent.SEL_CHANGED:
                    ((GridEventListener) gridListeners.elementAt(i)).gridSelChanged(evnt);
                    break;
            }
        }
    }

    public synchronized void autoResizeRows(boolean forceRepaint, boolean preserveDataSize)
    {
        int newHeight = 0;
        // Justification bit 0x800 on the column header style makes the header height fit its text
        // as well.
        if ((getColHeaderAttributes(0).getJustification() & 0x800) != 0)
        {
            newHeight = computeFitHeight(0);
            if (newHeight != getColHeaderHeight())
                setColHeaderHeight(newHeight, false);
        }

        // Get fit heights for all rows
        for (int curr = 1; curr <= getNumRows(); curr++)
        {
            newHeight = computeFitHeight(curr);
            if (newHeight != getRowHeight(curr))
                setRowHeight(curr, newHeight, false, false);
        }

        boolean layoutChange = false;
        if (forceRepaint)
        {
            layoutChange = layoutScrollbars(getSize().width, getSize().height);
            updateScrollbars(gridBounds.width, gridBounds.height);
        }

        // A layout change resized scrollbars, so the whole panel is repainted, not just the grid.
        if ((preserveDataSize || forceRepaint) && isShowing())
        {
            if (layoutChange)
                repaint();
            else
                repaintGrid();
        }
    }

    public void doMouseExited(MouseEvent mouseEvent)
    {
        if (!isEnabled())
            return;

        currentCursor = defaultCursor();
        setFrameCursor(currentCursor);
    }

    /**
     * extractTagContent
     * extracts the text between the first '<' and the following '>'.
     *
     * @param str the string to search
     * @return the text inside the tag, or the whole string if there is no tag.
     */
    private String extractTagContent(String str)
    {
        int openBracket = str.indexOf('<');
        int closeBracket = str.indexOf('>');

        // A '>' before the first '<', or no '<', returns the string unchanged.
        if (openBracket < 0 || closeBracket <= openBracket)
            return str;

        return str.substring(openBracket + 1, closeBracket);
    }

    public Point getEditCell()
    {
        return editCell;
    }

    /**
     * setColWidth
     * sets the width of the grid column.
     *
     * @param column the column index.
     * @param width  the new width of the column.
     */
    public void setColWidth(int column, int width, boolean force, boolean refresh)
    {
        int oldWidth = getColWidth(column);
        // Flag 0x400 keeps total width fixed by taking the change from other columns; it does not
        // apply to the last column or during ratio resizing.
        if ((flags & 0x400) != 0 &&
                !autoResizeColumns && column < getNumCols())
        {
            if (colResizeMode == 1)
            {
                // Mode 1 takes the change from the next column, mode 2 from the last column, mode
                // 3 spreads it over all other columns by their fractions.
                applyColWidth(column + 1, getColWidth(column + 1) - (width - oldWidth),
                        false, false, false);
            }
            else if (colResizeMode == 2)
            {
                applyColWidth(getNumCols(),
                        getColWidth(getNumCols()) - (width - oldWidth), false, false, false);
            }
            else if (colResizeMode == 3)
            {
                int delta = width - oldWidth, currWidth = delta;
                for (int i = 1; i <= getNumCols(); i++)
                {
                    if (i != column)
                    {
                        int tempWidth = 0;
                        // In mode 3 the last other column takes what is left of the change, so
                        // rounding never alters the total width.
                        if (i == getNumCols() || (column == getNumCols() && i == getNumCols() - 1))
                        {
                            tempWidth = currWidth;
                        } else {
                            tempWidth = Math.round((width - oldWidth) *
                                    ((Float) pendingEdits.elementAt(i - 1)).floatValue());
                        }
                        applyColWidth(i, getColWidth(i) - tempWidth, false, false, false);
                        currWidth -= tempWidth;
                    }
                }
            }
            applyColWidth(column, width, force, refresh, true);
            // Fractions are recomputed so later window resizes keep the new proportions.
            updateColWidthFractions();
        }
        else
        {
            applyColWidth(column, width, force, refresh, true);
        }
    }

    private final synchronized void updateOffscreenBuffer(Rectangle clipArea,
                                                          Rectangle offscreenArea, Point translation)
    {
        // The second back buffer is used only when the runtime version string sorts at or above
        // "1.2"; otherwise scrolling copies pixels within the single offscreen image with
        // copyArea.
        boolean useSecondImage = javaVersion.compareTo("1.2") >= 0;
        // The offscreen image must cover the grid from the panel origin, so it is sized
        // gridBounds.x + width by gridBounds.y + height and rebuilt whenever either extent
        // changes.
        if (offscreenImage == null ||
                gridBounds.x + gridBounds.width != offscreenImage.getWidth(this) ||
                gridBounds.y + gridBounds.height != offscreenImage.getHeight(this))
        {
            offscreenImage = createImage(gridBounds.x + gridBounds.width,
                    gridBounds.y + gridBounds.height);

            // Initialize the pixels before painting 
            Graphics g = offscreenImage.getGraphics();
            // A freshly created image has undefined pixels, so the clip area is painted once
            // before any scroll copy reads from it.
            paintGridRegions(g, clipArea);
            g.dispose();

            // For Java 1.2 and beyond, create a second back-buffer image to help with scrolling
            if (useSecondImage)
            {
                backImage = createImage(gridBounds.x + gridBounds.width,
                        gridBounds.y + gridBounds.height);
            }
        }

        if (translation != null)
        {
            Graphics g = null;
            // With a second buffer, a scroll draws into backImage, reading from offscreenImage, so
            // source and destination never overlap.
            if (useSecondImage && offscreenArea != null)
                g = backImage.getGraphics();
            else
                g = offscreenImage.getGraphics();
            if (offscreenArea != null)
            {
                if (useSecondImage)
                {
                    // The whole current image is copied first so pixels outside the shifted area
                    // stay valid in the back buffer.
                    g.drawImage(offscreenImage, 0, 0, null);
                    // The shifted block lands at offscreenArea moved by translation; for example
                    // an area at y=40, height 200, with translation.y=-20 is drawn at y=20 to 220.
                    g.drawImage(offscreenImage,
                            offscreenArea.x + translation.x, offscreenArea.y + translation.y,
                            offscreenArea.x + offscreenArea.width + translation.x,
                            offscreenArea.y + offscreenArea.height + translation.y,
                            offscreenArea.x, offscreenArea.y, offscreenArea.x + offscreenArea.width,
                            offscreenArea.y + offscreenArea.height, null);
                }
                else
                {
                    g.copyArea(offscreenArea.x, offscreenArea.y, offscreenArea.width,
                            offscreenArea.height, translation.x, translation.y);
                }
            }
            // Draw over most recently copied area:
            paintGridRegions(g, clipArea);
            g.dispose();
            g = null;

            // The buffers are swapped only after a copy into backImage, so offscreenImage always
            // holds the latest frame.
            if (useSecondImage && offscreenArea != null)
            {
                Image tempImage = offscreenImage;
                offscreenImage = backImage;
                backImage = tempImage;
            }
        }
    }

    public void setNumCols(int numCols, boolean updateSizes)
    {
        setNumCols(numCols, 100, updateSizes);
    }

    public void setSortAttributes(boolean flag)
    {
        setFlag(67108864, flag);
    }

    public void print(Graphics g)
    {
        // Set while printing is in progress.
        ignoreScroll = true;
        // ignoreScroll stays set across both print calls so scrolling is suppressed during
        // printing.
        super.print(g);
        super.printComponents(g);
        ignoreScroll = false;
    }

    private String getEditorText()
    {
        if (editor != null)
        {
            if (editor instanceof Choice)
                return ((Choice) editor).getSelectedItem();
            // Any editor that is not a Choice is treated as a TextComponent.
            return ((TextComponent) editor).getText();
        }
        return "";
    }

    public void setGridData(GridData newData)
    {
        setGridData(newData, isShowing());
    }

    public void doMouseClicked(MouseEvent mouseEvent)
    {
    }

    private boolean hasOption(int option)
    {
        return (flags & option) != 0;
    }

    /**
     * paintGridRegions
     * Draws the header and cell regions.
     *
     * @param g             The graphics object to paint with
     * @param dirtyRegion   The rectangle of the region of the grid that needs
     *                      to be repainted
     */
    private void paintGridRegions(Graphics g, Rectangle dirtyRegion)
    {
        Shape currentClip = g.getClip();

        // Clear region to repaint with grid's background color and paint from there
        TextStyle gridStyle = getGridAttributes();
        gridStyle.beginDrawing(g);
        g.setColor(gridStyle.getBackColor());
        // The dirty region is first filled with the grid background so areas with no cells are not
        // left stale.
        g.fillRect(dirtyRegion.x, dirtyRegion.y, dirtyRegion.width, dirtyRegion.height);
        gridStyle.endDrawing(g);

        // Paint the intersection first if necessary
        if (hasExtraFlags() && hasColHeader())
        {
            // The corner where row and column headers meet starts at (1, 1) and spans the row
            // header width and column header height.
            Rectangle intersectRect = new Rectangle(1, 1, rowHeaderWidth,
                    colHeaderHeight);

            if (intersectRect.intersects(dirtyRegion))
            {
                Rectangle fragment = intersectRect.intersection(dirtyRegion);
                g.setClip(fragment.x, fragment.y, fragment.width, fragment.height);
                drawIntersection(g, intersectRect);
            }
        }

        // Draw column headers
        if (hasColHeader() && colCount > 0)
        {
            Rectangle allColHeaders = getColHeaderRect();

            if (allColHeaders.intersects(dirtyRegion))
            {
                Rectangle fragment = allColHeaders.intersection(dirtyRegion);
                g.setClip(fragment.x, fragment.y, fragment.width, fragment.height);
                drawColHeaders(g, fragment);
            }
        }

        // Paint the row headers next
        if (hasExtraFlags() && numRows > 0)
        {
            Rectangle rowHeaderRect = getRowHeaderRect();
            if (rowHeaderRect.intersects(dirtyRegion))
            {
                Rectangle fragment = rowHeaderRect.intersection(dirtyRegion);
                g.setClip(fragment.x, fragment.y, fragment.width, fragment.height);
                drawHeaderRows(g, fragment);
            }
        }

        // Paint table cell area in a smaller clipping rectangle
        if (numRows > 0 && colCount > 0)
        {
            Rectangle tabArea = getViewRect(false, false).intersection(dirtyRegion);
            g.setClip(tabArea.x, tabArea.y, tabArea.width, tabArea.height);

            int beginRow = yToRow(tabArea.y),
                    endRow = yToRow(tabArea.y + tabArea.height);
            // A 0 end row means the area reaches past the last row, so painting runs to numRows.
            if (endRow == 0) endRow = numRows;

            for (int curr = beginRow; curr <= endRow; curr++)
            {
                Rectangle rowRect = getRowRect(curr);
                if (vAdjustable != null)
                    rowRect.translate(0, -scrollOffset.y);
                if (rowRect.intersects(tabArea))
                    paintRow(g, curr, tabArea);
            }
        }

        // The caller's clip is restored since each region above narrowed it.
        g.setClip(currentClip);
    }

    private final boolean hasColHeader()
    {
        return colHeaderHeight != 0;
    }

    public Point xyToCell(int x, int y)
    {
        return new Point(xToCol(x), yToRow(y));
    }

    public boolean isColLines()
    {
        return hasOption(512);
    }

    public int getColWidth(int column)
    {
        // Columns are one-based; 0 or anything past colCount has width 0.
        return column > 0 && column <= colCount ? colWidths.getRunValue(column - 1) : 0;
    }

    private final BitSet getSelectedCellSet()
    {
        // Get bounds of current visible area
        if (numRows > 0)
        {
            Rectangle viewRect = getViewRect(false, false);
            int top = yToRow(viewRect.y);
            int bottom = yToRow(viewRect.y + viewRect.height);
            if (bottom == 0)
                bottom = numRows;

            int left = xToCol(viewRect.x);
            int right = xToCol(viewRect.x + viewRect.width);
            if (right == 0)
                right = colCount;

            // Build bitset from cell selections within bounds
            BitSet maskSet = new BitSet((bottom - top + 1) * (right - left + 1));
            for (int row = 0; row < bottom - top + 1; row++)
                for (int col = 0; col < right - left + 1; col++)
                    if (isCellSelected(col + left, row + top))
                        maskSet.set(row * (right - left + 1) + col);
            return maskSet;
        }
        else
        {
            return null;
        }
    }

    public void setColSelection(boolean flag)
    {
        setFlag(4, flag);
    }

    public boolean isSortAttributes()
    {
        return hasOption(67108864);
    }

    public Rectangle colToRect(int column)
    {
        Rectangle colRect = getContentRect(true, false);
        // The x offset is the summed width of columns 1 to column-1; column 1 starts at the area's
        // left edge.
        int xShift = (column > 1) ? getColWidths(1, column - 1) : 0;
        return new Rectangle(colRect.x + xShift, colRect.y, getColWidth(column), colRect.height);
    }

    public void setVScrollbarDisplayPolicy(int policy)
    {
        // The vertical scrollbar policy is stored in colHeaderSpacing.
        colHeaderSpacing = policy;
        layoutScrollbars(getSize().width, getSize().height);
    }

    public void setRowNumbers(boolean state)
    {
        setFlag(4194304, state);
        if (isShowing())
            repaint();
    }

    public void setSingleClickEditing(boolean mode)
    {
        setFlag(2048, mode);
    }

    public Rectangle getSelBounds()
    {
        return new Rectangle(dirtyRect);
    }

    public void setColAttributes(int column, TextStyle attributes)
    {
        setColAttributes(column, attributes, isShowing());
    }

    public void setResizeRowHeaders(boolean flag)
    {
        setFlag(128, flag);
    }

    public void setResizeRows(boolean flag)
    {
        setFlag(32, flag);
    }

    /**
     * setRowHeight
     * Sets the height of a row in the grid.
     *
     * @param row  The row to resize
     * @param height  The height to set the row to
     *
     */
    public void setRowHeight(int row, int height, boolean layout, boolean refresh)
    {
        int fHeight = 0;
        // A negative height means the larger of grid and header text height plus padding, for
        // example max(14, 16) + 2*3 = 22.
        if (height < 0)
            fHeight = Math.max(gridAttributes.getHeight() + cellPadding.y * 2,
                    headerAttributes.getHeight() + cellPadding.y * 2);
        else if (height >= 0)
            fHeight = height;

        if (row <= numRows)
        {
            // Row 0 sets every row's height at once; a negative height changes the applied height
            // but not the saved default.
            if (row == 0)
            {
                // Save the specified cell height (only if not negative)
                if (height >= 0)
                    defaultRowHeight = fHeight;
                defaultRowHeight2 = fHeight;

                // Update all other rows
                rowHeights.setRunValue(fHeight);
                updateSizes(false, true);
            } else {
                int oldHeight = rowHeights.getRunValue(row - 1);
                // The old height is removed and the new one added, so gridSize.height stays the
                // sum of all rows.
                gridSize.height -= oldHeight;
                rowHeights.setValueAt(row - 1, fHeight);
                gridSize.height += fHeight;
            }

            if (layout)
            {
                boolean layoutChange = layoutScrollbars(getSize().width, getSize().height);
                updateScrollbars(gridBounds.width, gridBounds.height);

                if (refresh && isShowing())
                {
                    if (layoutChange)
                        repaint();
                    else
                        repaintGrid();
                }
            }
        }
    }

    private String textBeforeTag(String str)
    {
        int tag = str.indexOf('<');
        if (tag >= 0)
            return str.substring(0, tag);
        return str;
    }

    public void setColAttributes(int column, TextStyle attributes, boolean flag)
    {
        cellAttributes.set(column, 0, attributes != null ? attributes : null);
        if ((flags & 0x800000) != 0)
            autoResizeRows(false);

        if (flag && isShowing())
            repaintGrid();
    }

    public void setSortColumn(int column)
    {
        setSortColumn(column, isShowing());
    }

    public boolean getSortEnable(int column)
    {
        // Columns are one-based; an unset entry means sorting is off.
        if (column <= colCount)
            return sortEnabled.elementAt(column - 1) == null ? false :
                    ((Boolean) sortEnabled.elementAt(column - 1)).booleanValue();
        return false;
    }

    public int getVScrollAmount()
    {
        return vScrollAmount;
    }
}
