import java.applet.Applet;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.net.URL;
import java.util.BitSet;
import java.util.Vector;

/**
 * Grid panel that draws a scrollable table, lays out its own scrollbars and paints selection
 * highlights into an off-screen image. Rows and columns are 1-based; index 0 stands for "none" or
 * "all", depending on the method.
 */
public class GridPanel extends Panel
    implements GridListener, AdjustmentListener, KeyListener, FocusListener,
               Serializable
{
    private static String javaVersion = null;

    private transient boolean editing;

    private transient boolean dirty;

    private transient int extraHeight;

    private transient int pressedRow;

    private int colHeaderHeight;

    private Rectangle gridBounds = null;

    private Dimension gridSize;

    private int colHeaderSpacing;

    private int borderWidth;

    private int numRows;

    private int colCount;

    private int colResizeMode;

    private int hScrollPolicy;

    private transient boolean atBottomEdge;

    private transient boolean atRightEdge;

    private int rowHeaderWidth;

    private Scrollbar hScrollbar;

    private Scrollbar vScrollbar;

    transient Adjustable vAdjustable;

    transient Adjustable hAdjustable;

    private transient int pendingEditRow;

    private transient int hScrollAmount;

    private RunLengthVector colWidths;

    private RunLengthVector minColWidths;

    private RunLengthVector rowHeights;

    private transient Image offscreenImage;

    static private int defaultCount;

    private Vector sortEnabled;

    private int flags;

    private AttributeTable cellAttributes;

    private Rectangle dirtyRect;

    private Point scrollOffset;

    private static String defaultText;

    private GridData gridData;

    private transient Frame parentFrame;

    transient Applet applet;

    public int getRowHeight()
    {
        return getRowHeight(0);
    }

    /**
     * Recomputes ranges, visible amounts and increments of both adjustables for a view of i by j
     * pixels, then updates scrollOffset and the right and bottom edge flags. Does nothing unless
     * both sizes are positive.
     */
    private final void updateScrollbars(int i, int j)
    {
        if(i > 0 && j > 0)
        {
            Rectangle rectangle = getViewRect(false, false);
            if(hAdjustable != null)
            {
                boolean flag = true;
                // When all columns fit, or the panel is disabled, the bar is zeroed with visible
                // amount 1 and the horizontal offset resets to 0.
                if(!(i - rowHeaderWidth <= gridSize.width) || !isEnabled())
                {
                    hAdjustable.setValue(0);
                    hAdjustable.setMinimum(0);
                    hAdjustable.setMaximum(0);
                    hAdjustable.setVisibleAmount(1);
                    scrollOffset.x = 0;
                    flag = false;
                } else
                if(hScrollAmount <= 0)
                {
                    // count the trailing columns that fit into the visible width
                    int j1 = 0;
                    // Sums widths from the last column backwards while they fit. For example,
                    // widths 50, 60, 70 in a 140-pixel area give j1 = 2, since 70 + 60 = 130 fits
                    // and adding 50 does not.
                    for(int j2 = 0, j3 = colCount; j3 > 0 && (j2 += colWidths.valueAt(j3 - 1)) <= i - rowHeaderWidth; j3--)
                        j1++;

                    // Microsoft VMs before 1.1.4 get the maximum without the visible amount
                    if(defaultText.startsWith("MICROSOFT") && javaVersion.compareTo("1.1.4") < 0)
                    {
                        // Setting the value first keeps the current position while the range below
                        // is being replaced.
                        hAdjustable.setValue(hAdjustable.getValue());
                        hAdjustable.setMinimum(0);
                        hAdjustable.setMaximum(colCount - j1);
                        hAdjustable.setVisibleAmount(j1);
                        flag = (colCount - j1 > 0);
                    } else
                    {
                        hAdjustable.setValue(hAdjustable.getValue());
                        hAdjustable.setMinimum(0);
                        hAdjustable.setMaximum(colCount);
                        hAdjustable.setVisibleAmount(j1);
                        flag = (colCount > 0);
                    }
                    // The pixel offset is the width of the columns scrolled past, capped so the
                    // view never scrolls beyond the grid's right end.
                    scrollOffset.x = Math.min(getColWidths(1, hAdjustable.getValue()), gridSize.width - rectangle.width + 1);
                    updateHScrollBlock();
                    hAdjustable.setUnitIncrement(1);
                } else
                {
                    if(defaultText.startsWith("MICROSOFT") && javaVersion.compareTo("1.1.4") < 0)
                    {
                        hAdjustable.setValue(hAdjustable.getValue());
                        hAdjustable.setMinimum(0);
                        hAdjustable.setMaximum(gridSize.width - (i - rowHeaderWidth));
                        hAdjustable.setVisibleAmount(i - rowHeaderWidth);
                        flag = (gridSize.width - (i - rowHeaderWidth) > 0);
                    } else
                    {
                        hAdjustable.setValue(hAdjustable.getValue());
                        hAdjustable.setMinimum(0);
                        hAdjustable.setMaximum(gridSize.width);
                        hAdjustable.setVisibleAmount(i - rowHeaderWidth);
                        flag = (gridSize.width > 0);
                    }
                    scrollOffset.x = hAdjustable.getValue();
                    hAdjustable.setBlockIncrement(i - rowHeaderWidth);
                    hAdjustable.setUnitIncrement(hScrollAmount);
                }
                if(hScrollbar != null)
                    hScrollbar.setEnabled(isEnabled() && flag);
            }
            // xToCol returns 0 past the last column, so the right end is taken as colCount.
            int k = xToCol(rectangle.x);
            int k1 = xToCol(rectangle.x + rectangle.width);
            if(k1 == 0)
                k1 = colCount;
            int k2 = getColWidths(k, k1 - k + 1);
            // Set when the visible columns together are wider than the view, meaning the last one
            // is cut off.
            atRightEdge = rectangle.width < k2;
            if(vAdjustable != null)
            {
                boolean flag1 = true;
                // Same rules as the horizontal bar, measured in rows; pendingEditRow serves as the
                // pixel unit step when it is positive.
                if(!(j - colHeaderHeight <= gridSize.height) || !isEnabled())
                {
                    vAdjustable.setValue(0);
                    vAdjustable.setMinimum(0);
                    vAdjustable.setMaximum(0);
                    vAdjustable.setVisibleAmount(1);
                    scrollOffset.y = 0;
                    flag1 = false;
                } else
                if(pendingEditRow <= 0)
                {
                    // count the trailing rows that fit into the visible height
                    int k3 = 0;
                    for(int l = 0, i1 = numRows; i1 > 0 && (l += rowHeights.valueAt(i1 - 1)) <= j - colHeaderHeight; i1--)
                        k3++;

                    if(defaultText.startsWith("MICROSOFT") && javaVersion.compareTo("1.1.4") < 0)
                    {
                        vAdjustable.setValue(vAdjustable.getValue());
                        vAdjustable.setMinimum(0);
                        vAdjustable.setMaximum(numRows - k3);
                        vAdjustable.setVisibleAmount(k3);
                        flag1 = (numRows - k3 > 0);
                    } else
                    {
                        vAdjustable.setValue(vAdjustable.getValue());
                        vAdjustable.setMinimum(0);
                        vAdjustable.setMaximum(numRows);
                        vAdjustable.setVisibleAmount(k3);
                        flag1 = (numRows > 0);
                    }
                    // Caps the vertical pixel offset so the view never scrolls below the last row.
                    scrollOffset.y = Math.min(getRowHeights(1, vAdjustable.getValue()), gridSize.height - rectangle.height + 1);
                    vAdjustable.setUnitIncrement(1);
                    updateVScrollBlock();
                } else
                {
                    if(defaultText.startsWith("MICROSOFT") && javaVersion.compareTo("1.1.4") < 0)
                    {
                        vAdjustable.setValue(vAdjustable.getValue());
                        vAdjustable.setMinimum(0);
                        vAdjustable.setMaximum(gridSize.height - (j - colHeaderHeight));
                        vAdjustable.setVisibleAmount(j - colHeaderHeight);
                        flag1 = (gridSize.height - (j - colHeaderHeight) > 0);
                    } else
                    {
                        vAdjustable.setValue(vAdjustable.getValue());
                        vAdjustable.setMinimum(0);
                        vAdjustable.setMaximum(gridSize.height);
                        vAdjustable.setVisibleAmount(j - colHeaderHeight);
                        flag1 = (gridSize.height > 0);
                    }
                    scrollOffset.y = vAdjustable.getValue();
                    vAdjustable.setBlockIncrement(j - colHeaderHeight);
                    vAdjustable.setUnitIncrement(pendingEditRow);
                }
                if(vScrollbar != null)
                    vScrollbar.setEnabled(isEnabled() && flag1);
            }
            int l1 = yToRow(rectangle.y);
            int i2 = yToRow(rectangle.y + rectangle.height);
            if(i2 == 0)
                i2 = numRows;
            // A row index of 0 means past the end, so the bottom is taken as numRows; atBottomEdge
            // marks a partly hidden last row.
            int i3 = getRowHeights(l1, i2 - l1 + 1);
            atBottomEdge = rectangle.height < i3;
        }
    }

    /**
     * Decides which scrollbars are shown for a component of i by j pixels, sets their bounds and
     * recomputes gridBounds. Returns true when a scrollbar was shown or removed, so the caller can
     * re-layout. The fields editing and dirty are reused here as the shown flags for the
     * horizontal and vertical bars; pressedRow and extraHeight hold their thickness of 16 pixels,
     * or 0.
     */
    private boolean layoutScrollbars(int i, int j)
    {
        boolean flag = false;
        boolean flag1 = editing;
        boolean flag2 = dirty;
        Rectangle rectangle = gridBounds;
        editing = false;
        dirty = false;
        pressedRow = 0;
        extraHeight = 0;
        // Policy value 2 never shows the bar and 0 always shows it; otherwise the bar appears only
        // when the content overflows. The bar also needs at least 16 pixels of track and a
        // 32-pixel-high component.
        if((colHeaderSpacing != 2 && ((gridSize.height > j - colHeaderHeight - extraHeight - 2) || (colHeaderSpacing == 0) || isAutoResizeColumns())) && (i - rowHeaderWidth - 2) >= 16 && j >= 32)
        {
            dirty = true;
            if(vScrollbar == null)
            {
                ensureScrollbar();
                vAdjustable = vScrollbar;
            }
            pressedRow = 16;
        }
        int k = getColWidths(1, colCount);
        // The width test subtracts the vertical bar width chosen above, so the order of the two
        // checks matters.
        if((hScrollPolicy != 2 && (k > i - rowHeaderWidth - pressedRow - 2 || hScrollPolicy == 0)) && (j - colHeaderHeight - 2) >= 16 && i >= 32)
        {
            editing = true;
            if(hScrollbar == null)
            {
                ensureHorizontalScrollbar();
                hAdjustable = hScrollbar;
            }
            extraHeight = 16;
        }
        // the horizontal scrollbar may take away enough height to need the vertical one
        if(editing && !dirty && (colHeaderSpacing != 2 && ((gridSize.height > j - colHeaderHeight - extraHeight - 2) || (colHeaderSpacing == 0))) && (i - rowHeaderWidth - 2) >= 16 && (j - extraHeight) >= 32)
        {
            dirty = true;
            if(vScrollbar == null)
            {
                ensureScrollbar();
                vAdjustable = vScrollbar;
            }
            pressedRow = 16;
        }
        // Only a change in the shown state, or policy 2, touches the bar; removing it also resets
        // the offset.
        if(hScrollbar != null && (flag1 != editing || hScrollPolicy == 2))
        {
            if(editing)
                hScrollbar.setVisible(true);
            else
            if(hScrollbar != null)
            {
                removeScrollbar();
                hAdjustable = null;
                scrollOffset.x = 0;
            }
            flag = true;
        }
        if(vScrollbar != null && (flag2 != dirty || colHeaderSpacing == 2))
        {
            if(dirty)
                vScrollbar.setVisible(dirty);
            else
            if(vScrollbar != null)
            {
                removeVScrollbar();
                vAdjustable = null;
                scrollOffset.y = 0;
            }
            flag = true;
        }
        if(hScrollbar != null)
        {
            // When both bars exist and defaultCount is 1, each bar is widened by one pixel at both
            // ends.
            boolean flag3 = ((vScrollbar != null) && defaultCount == 1);
            hScrollbar.setBounds((1 + borderWidth) - (flag3 ? 1 : 0), Math.max(0, j - extraHeight - borderWidth), Math.max(0, i - pressedRow - 2 * borderWidth - 1 + (flag3 ? 2 : 0)), extraHeight);
        }
        if(vScrollbar != null)
        {
            boolean flag4 = ((hScrollbar != null) && defaultCount == 1);
            vScrollbar.setBounds(Math.max(0, i - pressedRow - borderWidth), (1 + borderWidth) - (flag4 ? 1 : 0), pressedRow, Math.max(0, j - extraHeight - 2 * borderWidth - 1 + (flag4 ? 2 : 0)));
        }
        // The grid area excludes the border and the scrollbars, with one extra pixel trimmed on a
        // side that has no bar.
        gridBounds = new Rectangle(1 + borderWidth, 1 + borderWidth, Math.max(0, i - pressedRow - 1 - 2 * borderWidth - (vScrollbar == null ? 1 : 0)), Math.max(0, j - extraHeight - 1 - 2 * borderWidth - (hScrollbar == null ? 1 : 0)));
        // A DummyAdjustable stands in for a missing bar so that later code can still read a
        // position from it.
        if(vAdjustable == null && vScrollbar == null)
            vAdjustable = new DummyAdjustable(1);
        if(hAdjustable == null && hScrollbar == null)
            hAdjustable = new DummyAdjustable(0);
        // Ranges are recomputed only when the grid area actually changed size.
        if(!gridBounds.equals(rectangle))
            updateScrollbars(gridBounds.width, gridBounds.height);
        return flag;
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
     * with i = 2 and j = 2 give sumUpTo(2) - sumUpTo(0) = 90 - 20 = 70. Returns 0 for any range
     * that runs past the last row.
     */
    public int getRowHeights(int i, int j)
    {
        int k = 0;
        if(i > 0 && numRows > 0 && j > 0)
            if(j == 1)
                k = rowHeights.valueAt(i - 1);
            else
            if(i > 0 && (i + j) - 1 <= rowHeights.count())
            {
                k = rowHeights.sumUpTo((i + j) - 2);
                if(i > 1)
                    k -= rowHeights.sumUpTo((i - 1) - 1);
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
            j = minColWidths.valueAt(i - 1);
        return j;
    }

    public void setResizeColumns(boolean flag)
    {
        setFlag(16, flag);
    }

    /**
     * The result is cached; throws an Error when the panel is not inside a Frame.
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

        throw new Error("Couldn't find frame ?!?");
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

}
