import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Callbacks the grid uses to get its layout, cell content and drawing, plus the flag bits and
 * option values it understands.
 */
public interface GridListener {

    Color getLineColor();

    int getColHeaderHeight();

    int getRowHeaderWidth();

    /**
     * The flags word is a bitmask. Test it against the constants below, and change single bits
     * through setFlags.
     */
    int getFlags();

    void setFlags(int flags, boolean value);

    int getDefaultRowHeight();

    int getNumCols();

    TextStyle getCellAttributes(int row, int col);

    String getCellText(int row, int col);

    Point getCellInset();

    int getNumRows();

    int getRowHeight(int row);

    int getColWidth(int col);

    void drawCell(Graphics g, Point cell, Rectangle bounds, boolean dotted);

    void drawHeaderRow(Graphics g, int number, Rectangle bounds);

    void drawHeaderCol(Graphics g, int number, Rectangle bounds);

    void drawIntersection(Graphics g, Rectangle bounds);

    int getRowHeights(int startRow, int nRows);

    int getColWidths(int startColumn, int nColumns);

    // If true, make it possible to resize the width of columns
    // by dragging on the borders;
    // if false, DON'T let the width of columns be interactively adjusted.
    public static final int RESIZE_COLUMNS = 0x10;

    public static final int RESIZE_COL_HEADERS = 0x40;

    // If true, make it possible to resize the height of rows
    // by dragging on the borders;
    // if false, DON'T let the height of rows be interactively adjusted.
    public static final int RESIZE_ROWS = 0x20;

    public static final int RESIZE_ROW_HEADERS = 0x80;

    public static final int TRUNC_STRING = 0x0400;

    public static final int WORD_WRAP = 0x0800;

    public static final int AUTO_RESIZE_COLS = 0x0400;

    public static final int AUTO_RESIZE_ROWS = 0x800000;

    public static final int SORT_ATTRIBUTES = 0x04000000;

    public static final int SORT_ROW_HEADERS = 0x08000000;

    /**
     * SORT_DESCENDING and SORT_ASCENDING are direction values with opposite signs, not flag bits.
     */
    public static final int SORT_DESCENDING = -1;

    public static final int SORT_ASCENDING = 1;

    public static final int RESIZE_MULTIPLE = 0x100000;

    // Don't bother considering the number of clicks
    // to determine whether the user wants to start editing.
    public static final int SINGLE_CLICK_EDITING = 0x0800;

    public static final int JUST_DEFAULT = 0;

    public static final int JUST_LEFT = 1;

    public static final int JUST_CENTER = 2;

    public static final int JUST_RIGHT = 4;

    /**
     * Mask of the three justification bits, 1 | 2 | 4. JUST_DEFAULT is zero, meaning none of them
     * is set.
     */
    public static final int JUST_FLAGS = 7;

    public static final int COL_LINES = 0x0200;

    public static final int ROW_LINES = 0x0100;

    public static final int THREED_BORDER = 0x2000000;

    public static final int DEMO_TEXT = 0x01000000;

    public static final int SPAN_COLUMNS = 0x0200;

    public static final int DRAG_SELECT = 0x00200000;

    public static final int ROW_NUMBERS = 0x00400000;

    /**
     * Cell kinds are plain numbers from 1 to 6, not bits, so compare them with == rather than
     * masking.
     */
    public static final int EDIT_TEXT = 2;

    public static final int CHOICE = 5;

    public static final int IMAGE = 6;

    public static final int TEXT = 1;

    public static final int URL = 3;

    public static final int MAIL = 4;

    /**
     * Scrollbar policies are plain values from 0 to 2, not bits.
     */
    public static final int SCROLLBARS_AS_NEEDED = 1;

    public static final int SCROLLBARS_ALWAYS = 0;

    public static final int SCROLLBARS_NEVER = 2;

    /**
     * Each selection mode has its own bit, so MULTIPLE_SELECTION (8) can be combined with a single
     * mode.
     */
    public static final int COL_SELECTION = 4;

    public static final int CELL_SELECTION = 1;

    public static final int ROW_SELECTION = 2;

    public static final int NO_SELECTION = 0;

    public static final int MULTIPLE_SELECTION = 8;

    public static final int COL_RESIZE_NEXT = 1;

    public static final int COL_RESIZE_LAST = 2;

    /**
     * COL_RESIZE_ALL is 3, the value of COL_RESIZE_NEXT | COL_RESIZE_LAST.
     */
    public static final int COL_RESIZE_ALL = 3;

    boolean isRowLines();

    boolean isColLines();

    public boolean isAutoResizeRows();

    public void setPrintPageRect(Rectangle r);

    void setInGridPrinter(boolean b);

}
