/*
 * Drives a real, shown GridPanel by dispatching mouse and key events on the AWT event thread. It
 * then checks cell texts, selection, column widths, scroll offsets and the events that a recording
 * listener saw. Each test builds its own frame through show, and close disposes of it afterwards.
 * Rows and columns count from 1, and header actions are reported with row 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The mail client's grid (GridPanel over DefaultGridData) driven by mouse and key events. */
public class GridPanelTest
{
    private Frame frame;
    private GridPanel grid;
    private final List<String> events = new ArrayList<String>();

    /**
     * Fills column 1 with the names and column 2 with "#" plus the original row number, so column
     * 2 shows how a sort moved whole rows.
     */
    private void show(String[] names) throws Exception
    {
        EventQueue.invokeAndWait(() -> {
            grid = new GridPanel(0, 2);
            grid.setGridData(new DefaultGridData(0, 2), false);
            grid.setNumRows(names.length, false, false);
            for (int r = 1; r <= names.length; r++)
            {
                grid.setCellData(1, r, names[r - 1], false);
                grid.setCellData(2, r, "#" + r, false);
            }
            grid.setSortEnable(true);
            // A dynamic proxy implements every GridEventListener method with one handler. Each
            // call is recorded as the method name plus the event's column and row, e.g.
            // "gridSortColumn 1,0".
            grid.addGridListener((GridEventListener)java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {GridEventListener.class}, (p, m, a) -> {
                    GridEvent e = (GridEvent)a[0];
                    events.add(m.getName() + " " + e.getCol() + "," + e.getRow());
                    return null;
                }));
            frame = new Frame();
            frame.add(grid);
            frame.setSize(400, 200);
            frame.setVisible(true);
        });
        // setVisible returns before the peer is on screen; polling up to 100 times at 20 ms waits
        // at most about two seconds.
        for (int i = 0; i < 100 && !grid.isShowing(); i++)
            Thread.sleep(20);
        // Lays out the frame so that cell and column rectangles are measured on the final sizes.
        EventQueue.invokeAndWait(() -> frame.validate());
    }

    @After
    public void close() throws Exception
    {
        if (frame != null)
            EventQueue.invokeAndWait(() -> frame.dispose());
    }

    private void mouse(int id, int x, int y, int modifiers) throws Exception
    {
        // invokeAndWait makes sure each event is fully handled before the next one is sent or the
        // test reads state.
        EventQueue.invokeAndWait(() -> grid.dispatchEvent(new MouseEvent(grid, id,
            System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    private void click(int x, int y) throws Exception
    {
        // The press carries the button-1 mask and the release carries none, as in a real click.
        mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, 0);
    }

    private String column(int col)
    {
        StringBuilder s = new StringBuilder();
        for (int r = 1; r <= grid.getNumRows(); r++)
            s.append(grid.getCellText(col, r)).append(' ');
        return s.toString().trim();
    }

    @Test
    public void headerClickSortsByTheColumnAndASecondClickReversesIt() throws Exception
    {
        show(new String[] {"carol", "alice", "dave", "bob"});
        Rectangle header = grid.colToRect(1);
        // A y of 5 falls in the header strip, 20 pixels inside column 1.
        click(header.x + 20, 5);
        assertEquals("alice bob carol dave", column(1));
        // The rows moved whole: alice came from row 2, bob from row 4, carol from row 1 and dave
        // from row 3.
        assertEquals("#2 #4 #1 #3", column(2));
        click(header.x + 20, 5);
        assertEquals("dave carol bob alice", column(1));
        assertTrue(events.toString(), events.contains("gridSortColumn 1,0"));
    }

    @Test
    public void mouseAndShiftArrowSelectCellsAndTellTheListener() throws Exception
    {
        show(new String[] {"a", "b", "c", "d"});
        Rectangle cell = grid.cellToRect(new Point(1, 2));
        click(cell.x + 5, cell.y + 5);
        assertEquals(new Point(1, 2), grid.getFirstSelectedCell());
        assertTrue(events.toString(), events.toString().contains("gridSelChanged"));
        events.clear();
        // Shift plus Down keeps the anchor at row 2 and extends the selection's end to row 3.
        EventQueue.invokeAndWait(() -> grid.dispatchEvent(new KeyEvent(grid, KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)));
        assertEquals(new Point(1, 2), grid.getFirstSelectedCell());
        assertEquals(new Point(1, 3), grid.getLastSelectedCell());
        assertTrue(events.toString(), events.toString().contains("gridSelChanged"));
    }

    @Test
    public void draggingAColumnBorderResizesTheColumn() throws Exception
    {
        show(new String[] {"a"});
        int width = grid.getColWidth(1);
        Rectangle col = grid.colToRect(1);
        int border = col.x + col.width;
        mouse(MouseEvent.MOUSE_PRESSED, border, 5, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_DRAGGED, border + 30, 5, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, border + 30, 5, 0);
        // The 30-pixel drag from the column's right edge must add exactly 30 to its width.
        assertEquals(width + 30, grid.getColWidth(1));
        assertTrue(events.toString(), events.contains("gridResizeCol 1,0"));
    }

    @Test
    public void revealingARowScrollsByTheHeightsOfTheRowsAboveIt() throws Exception
    {
        // Thirty rows with null names: only the row geometry matters here.
        show(new String[30]);
        int h = grid.getRowHeight(1);
        EventQueue.invokeAndWait(() -> {
            grid.setRowHeight(2, 50, true, false);
            grid.setRowHeight(4, 70, true, false);
            grid.revealCell(1, 20);
        });
        int top = grid.getFirstVisibleCell().y;
        // A top row above 4 puts both tall rows above the view, which the offset formula below
        // relies on. With top 10, the offset is 7h + 50 + 70 = 7h + 120.
        assertTrue("scrolled to row " + top, top > 4 && top <= 20);
        // rows 1 to top-1 lie above the view: two of them are taller
        assertEquals((top - 3) * h + 50 + 70, grid.getScrollOffset().y);
        Rectangle row = grid.cellToRect(new Point(1, 20));
        // Row 20's bottom, less the scroll offset, must lie within the grid's height, so the row
        // is fully visible.
        assertTrue(row + " in " + grid.getSize(), row.y + row.height - grid.getScrollOffset().y <= grid.getSize().height);
    }

    @Test
    public void deletingARowTakesItsAttributesAlong() throws Exception
    {
        show(new String[] {"a", "b", "c"});
        EventQueue.invokeAndWait(() -> {
            grid.setRowAttributes(1, new TextStyle(grid, null, Color.red, null, 1), false);
            // Deleting row 1 moves "b" up. The red style must go with the deleted row rather than
            // stay at index 1.
            grid.deleteRows(1, 1);
        });
        assertEquals("b", grid.getCellText(1, 1));
        assertNotEquals(Color.red, grid.getCellAttributes(1, 1).getTextColor());
    }

    @Test
    public void repaintBeforeTheGridIsShownDoesNothing() throws Exception
    {
        // Passes if repaint on a grid that was never shown throws nothing.
        EventQueue.invokeAndWait(() -> new GridPanel(2, 2).repaint());
    }

    @Test
    public void wrappedTextThatStartsWithASpaceIsBrokenIntoLines()
    {
        FontMetrics fm = new Frame().getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
        String text = " abcdefghijklmnopqrstuvwxyz";
        // The width fits nine letters, so 26 letters need at least three lines; the leading space
        // must not stop the text from being broken.
        assertTrue(TextRenderer.countLines(fm, text, fm.stringWidth("abcdefghi")) >= 3);
    }
}
