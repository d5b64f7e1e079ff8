import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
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
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

public class GridPanel extends Panel implements GridListener, 
             AdjustmentListener, KeyListener, FocusListener, Serializable {

    private final static int CELL_SELECTION       = 0x00000001;
    private final static int ROW_SELECTION        = 0x00000002;
    private final static int COL_SELECTION        = 0x00000004;
    private final static int MULTIPLE_SELECTION   = 0x00000008;
    private final static int COL_LINES            = 0x00000200;
    private final static int RESIZE_MULTIPLE_COLS = 0x00100000;
    private final static int AUTO_RESIZE_ROWS     = 0x00800000;
    private final static int RAISED_BORDER = 0x02000000;
    private final static int AUTO_SORT_HDRS= 0x08000000;
    private Dimension        gridSize;
    private Rectangle        gridBounds = null;
    private Point            scrollOffset;
    private Color            highlightColor;
    private int              borderWidth;
    private GridData         gridData;
    private transient Vector gridListeners;
    private int              numRows;
    private int              colCount;
    private RunLengthVector  rowHeights;
    private RunLengthVector  colWidths;
    private RunLengthVector  minColWidths;
    private TextStyle        headerAttributes;
    private AttributeTable   cellAttributes;
    private int              flags;
    private boolean          autoHeaderHeight;
    private int              colHeaderHeight;
    private transient int    hScrollAmount;
    private RunLengthVector  cellSelection;
    private Vector           sortEnabled;
    private int              defaultRowHeight;
    private transient Image  offscreenImage;
    private transient Point  anchorCell;
    private transient Point  anchorCell2;
    private transient Point  dragStart;
    private transient Cursor currentCursor;
    private transient Point  editCell;
    private transient int    pendingEditRow;
    private transient int    sortOrder;
    transient Adjustable     vAdjustable;
    transient Adjustable     hAdjustable;
    private transient int    highlightCol;
    private Vector           rowData;
    private int              rowHeaderWidth;
    private Scrollbar        vScrollbar;
    private Scrollbar        hScrollbar;
    private static int       defaultCount;
    int defaultRowHeight2 = 0;
    private static String    javaVersion = null;
    private static String    defaultText;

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
            defaultCount = 1;
        }
        else if (os.startsWith("WINDOWS")) {
            defaultCount = 2;
        }
        else defaultCount = 3;
        javaVersion = System.getProperty("java.version").toUpperCase();
        defaultText = System.getProperty("java.vendor").toUpperCase();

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

                selectFromMouse(col, row, event);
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
            processGridEvent(new GridEvent(this, 1010,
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

        // While an edit row is pending, the scrollbar value is a pixel offset; otherwise it is a
        // row count turned into pixels and kept from scrolling past the end of the grid.
        if (pendingEditRow > 0) {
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
            if (pendingEditRow == 0) {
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
                col = columnBorderAt(event.getX(), event.getY());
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
		    getParentFrame().setCursor(newCursor);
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
                        getRowAttributes(row) : null,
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
            row = rowHeights.getIndexAt(y - offset - colHeaderHeight - 1);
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
        processGridEvent(new GridEvent(this, 1002,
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
            processGridEvent(new GridEvent(this, 1001,
                                         event.getModifiers(), col, row));
            if (col > 0 && row > 0) {
                if (isURLCell(col, row)) {
                    isHandled = handleURLClick(event, col, row);
                } else if (isMailCell(col, row)) {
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
            // pixel values while an edit row is pending and row or column counts otherwise.
            if ((pendingEditRow > 0 && scrollOffset.y != vScrollbar.getValue()) ||
                   (pendingEditRow == 0 && scrollOffset.y !=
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
            processGridEvent(new GridEvent(this, 1010,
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


}
