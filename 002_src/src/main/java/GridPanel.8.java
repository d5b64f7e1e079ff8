import java.awt.Adjustable;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Shape;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Vector;

public class GridPanel extends Panel
        implements GridListener, AdjustmentListener, KeyListener, FocusListener, Serializable
{

    private Rectangle gridBounds = null;
    private int flags;
    private GridData gridData;
    private transient Vector gridListeners;
    private AttributeTable cellAttributes;
    private TextStyle gridAttributes;
    private TextStyle headerAttributes;
    private int colHeaderHeight;
    private int rowHeaderWidth;
    private boolean autoHeaderHeight;
    private int colHeaderSpacing;
    private RunLengthVector colWidths;
    private Point cellPadding, scrollOffset;
    private Dimension gridSize;
    private int defaultRowHeight;
    int defaultRowHeight2 = 0;
    private int colResizeMode;
    private Vector sortEnabled;

    private int numRows;

    private RunLengthVector rowHeights;
    private Rectangle dirtyRect;
    private transient int hScrollAmount;
    private transient int pendingEditRow;

    transient Adjustable hAdjustable, vAdjustable;
    private Scrollbar vScrollbar;

    private transient String[] choiceItems;
    private transient Choice choiceEditor;
    private transient TextArea editTextArea;
    private transient Component editor;

    private transient Image backImage;
    private transient Image offscreenImage;
    private transient Point editCell, anchorCell;

    private transient Vector pendingEdits;

    private transient Cursor currentCursor;

    private transient boolean atRightEdge, atBottomEdge;
    private transient boolean ignoreScroll, autoResizeColumns;

    private static String javaVersion = null;
    private int colCount;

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
        // The vertical scroll amount is stored in pendingEditRow, which getVScrollAmount returns.
        pendingEditRow = scrollAmount;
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
        // Every listener is cast to GridListener2; an event id outside 1001 to 1010 reaches no
        // listener.
        for (int i = 0; i < gridListeners.size(); i++)
        {
            switch (evnt.getID())
            {
                case 1001:
                    ((GridListener2) gridListeners.elementAt(i)).gridCellsClicked(evnt);
                    break;

                case 1002:
                    ((GridListener2) gridListeners.elementAt(i)).gridDoubleClicked(evnt);
                    break;

                case 1003:
                    ((GridListener2) gridListeners.elementAt(i)).gridCellsReleased(evnt);
                    break;

                case 1004:
                    ((GridListener2) gridListeners.elementAt(i)).gridStartEdit(evnt);
                    break;

                case 1005:
                    ((GridListener2) gridListeners.elementAt(i)).gridCommitEdit(evnt);
                    break;

                case 1006:
                    ((GridListener2) gridListeners.elementAt(i)).gridCancelEdit(evnt);
                    break;

                case 1007:
                    ((GridListener2) gridListeners.elementAt(i)).gridResizeRow(evnt);
                    break;

                case 1008:
                    ((GridListener2) gridListeners.elementAt(i)).gridResizeCol(evnt);
                    break;

                case 1009:
                    ((GridListener2) gridListeners.elementAt(i)).gridSortColumn(evnt);
                    break;

                case 1010:
                    ((GridListener2) gridListeners.elementAt(i)).gridSelChanged(evnt);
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
        getParentFrame().setCursor(currentCursor);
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
        Rectangle colRect = getColAreaRect(true, false);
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
        return pendingEditRow;
    }
}
