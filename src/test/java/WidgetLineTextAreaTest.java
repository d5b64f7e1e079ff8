import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The file manager's LineTextArea: lines wrap at blanks, and Up/Down remember the caret column. */
public class WidgetLineTextAreaTest
{
    static final String LONG = "one two three four five six seven eight nine ten";

    @Test
    public void longLinesWrapAtBlanksAndUpDownComeBackToTheColumn()
    {
        LineTextArea area = new LineTextArea();
        area.setSize(120, 200);
        area.setText(LONG + "\nend", false);
        area.refreshLayout();
        TextLine first = (TextLine)area.lines.elementAt(0);
        // At 120 pixels, LONG needs at least three rows.
        assertTrue(first.rowStarts.length > 2);
        for (int r = 1; r < first.rowStarts.length; r++)
            assertEquals(' ', LONG.charAt(first.rowStarts[r] - 1));
        assertEquals(LONG + "\nend", area.getText());

        area.moveRight(0);
        area.moveRight(0);                 // caret on column 2 of the wrapped line
        area.moveDown(0);                  // still inside it: to its end
        assertEquals(LONG.length(), area.getCaretOffset());
        area.moveDown(0);                  // from the last row: to the next line
        assertEquals(1, area.caret.y);
        area.moveUp(0);                    // back up, to the column that Down left from
        assertEquals(0, area.caret.y);
        assertEquals(2, area.getCaretOffset());
        area.moveLeft(0);
        area.moveLeft(0);
        area.moveLeft(0);                  // nothing before the first column
        assertEquals(0, area.getCaretOffset());
        area.moveToLineEnd(0);             // End stops at the end of the first row
        // rowStarts[1] - 1 is the blank that ends the first row, so the caret stops before it.
        assertEquals(first.rowStarts[1] - 1, area.getCaretOffset());
    }
}
