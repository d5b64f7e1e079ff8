/*
 * Fills a list with four two-column rows and selects two of them with real mouse presses, a plain
 * click and then a Ctrl click. After each text sort, numeric sort and reversal, it checks that the
 * selection stays with the row contents rather than the positions. names and selected take
 * snapshots of row text and per-position selection, with null where a row is unselected.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** The file manager's ListPanelBase: selected rows stay with their rows when the list is sorted. */
public class WidgetListPanelBaseTest
{
    static String[] names(ListPanelBase list)
    {
        String[] s = new String[list.rows.size()];
        for (int i = 0; i < s.length; i++)
            s[i] = ((TableRow)list.rows.elementAt(i)).getText();
        return s;
    }

    static String[] selected(ListPanelBase list)
    {
        String[] s = new String[list.rows.size()];
        for (int i = 0; i < s.length; i++)
            s[i] = list.isRowSelected(i) ? ((TableRow)list.rows.elementAt(i)).getText() : null;
        return s;
    }

    @Test
    public void clickedRowsStaySelectedThroughSortAndReverse()
    {
        ListPanelBase list = new ListPanelBase(true);
        list.setSize(200, 200);
        list.setItems(new Object[] {new String[] {"d", "40"}, new String[] {"B", "100"},
                                    new String[] {"c", "3"}, new String[] {"a", "25"}}, 0);
        // Each click aims at the middle of a row, one pixel down: y = 1 + h/2 hits row 0, and 1 +
        // 2h + h/2 hits row 2.
        int h = list.rows.size() > 0 ? ((TableRow)list.rows.elementAt(0)).getBounds().height : 0;
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 1 + h / 2, 1, false));
        // Ctrl adds row 2 ("c") to the selection instead of replacing it.
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, InputEvent.CTRL_DOWN_MASK,
                                          20, 1 + 2 * h + h / 2, 1, false));
        assertArrayEquals(new String[] {"d", null, "c", null}, selected(list));

        // "B" lands between "a" and "c" only because case is ignored.
        list.sortByColumn(0);              // text, ignoring case
        assertArrayEquals(new String[] {"a", "B", "c", "d"}, names(list));
        assertArrayEquals(new String[] {null, null, "c", "d"}, selected(list));

        list.setSelected(1, true);         // column 1 sorts as numbers
        list.sortByColumn(1);
        // Numeric order 3, 25, 40, 100. Text order would have put "100" first.
        assertArrayEquals(new String[] {"c", "a", "d", "B"}, names(list));
        assertArrayEquals(new String[] {"c", null, "d", null}, selected(list));

        // Clicking the header of the column already sorted reverses the order.
        list.onHeaderClick(1);             // same column again: reversed
        assertArrayEquals(new String[] {"B", "d", "a", "c"}, names(list));
        assertArrayEquals(new String[] {null, "d", null, "c"}, selected(list));

        // A plain click on row 0 clears every other selection and leaves a single selected index.
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 1 + h / 2, 1, false));
        assertArrayEquals(new String[] {"B", null, null, null}, selected(list));
        assertEquals(1, list.selectedRows.length);
    }
}
