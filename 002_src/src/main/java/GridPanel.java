import java.applet.Applet;
import java.awt.Adjustable;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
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
import java.awt.TextArea;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.net.URL;
import java.util.BitSet;
import java.util.Vector;

public class GridPanel extends Panel implements GridListener,
   AdjustmentListener, KeyListener, FocusListener, Serializable
{
   static final long serialVersionUID = 3533072781015354029L;

    private transient int pendingEditRow;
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
    private transient int sortOrder;
    private int colCount;
    private int hScrollPolicy;
    private transient Frame parentFrame;
    private Vector rowData;
    private boolean isSerializing;
    private Color gridLineColor;
    private Color selectedTextColor;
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
    private transient int extraHeight;
    private transient Point anchorCell;
    private transient Image backImage;
    private TextStyle gridStyle;
    private static String defaultLabel;
    private transient Choice editChoice;
    private RunLengthVector colWidths;
    private transient int dragOffset;
    private Dimension gridSize;
    private int vScrollPolicy;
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
    private transient int pressedRow;
    private transient boolean repaintPending;

    static {
        defaultLabel = null;
        sharedCount = 0;
        sharedMode = 0;
        sharedInstance = null;
    }


    public void setHighlightTextColor (Color c) {
        selectedTextColor = c;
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
            Rectangle drawRect = getColumnRect(resizeCol);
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
                          1008, event.getModifiers(),
                          i, 0));
                    }
                }
                layoutScrollbars(getSize().width, getSize().height);
                updateScrollbars(gridBounds.width, gridBounds.height);
                repaint();
            } else {
                setColWidth(resizeCol, wd, true, true);
                processGridEvent(new GridEvent(this,
                  1008, event.getModifiers(),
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
                          1007, event.getModifiers(),
                          0, i));
                    }
                }
                layoutScrollbars(getSize().width, getSize().height);
                updateScrollbars(gridBounds.width, gridBounds.height);
                repaint();
            } else {
                setRowHeight(resizeRow, ht, true, true);
                processGridEvent(new GridEvent(this,
                  1007, event.getModifiers(),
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
              1009, event.getModifiers(), col, 0));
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
              1003, event.getModifiers(), col, row));
        } else if (dragCell != null) {
            processGridEvent(new GridEvent(this,
              1003, event.getModifiers(),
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
            markDirtyCell(row, col);
            processGridEvent(new GridEvent(this,
              1010, 0, row, col));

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
          Math.min(colCount, width)) + rowHeaderWidth + pressedRow,
          getRowHeights(1, Math.min(numRows, height))+ colHeaderHeight + extraHeight));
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
            // A positive pendingEditRow selects pixel scrolling for rows. The else branch treats
            // the vertical adjustable value as a row count.
            if (pendingEditRow > 0) {
                // pixel scrolling: bring the row rectangle into view
                Rectangle viewRect = getViewRect(false, false);
                Rectangle cellRect = getRowRect(p.y);
                if (cellRect.y + cellRect.height
                  > scrollOffset.y + viewRect.y + viewRect.height) {
                    // If the row fits in the view with more than pendingEditRow pixels to spare,
                    // it is aligned to the bottom edge; otherwise it is aligned to the top.
                    if (viewRect.height - cellRect.height > pendingEditRow) {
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
                Rectangle cellRect = getColumnRect(p.x);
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
              1010, 0, startCol, 0));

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
                  1010, 0, 0, 0));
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
}
