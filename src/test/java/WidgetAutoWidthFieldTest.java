/*
 * Checks that AutoWidthField takes the pixel width of its text plus 15 and turns on word wrap once
 * that passes its maximum width. It also checks that it scrolls so the row being typed on stays
 * visible. Expected widths come from the field's own FontMetrics, so the asserts hold for any
 * font.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.FontMetrics;

import org.junit.Test;

/** The file manager's AutoWidthField: its width follows the text up to maxWidth, then it wraps. */
public class WidgetAutoWidthFieldTest
{
    @Test
    public void widthFollowsTheTextUpToMaxWidth()
    {
        AutoWidthField field = new AutoWidthField("ab");
        // The starting width of 10 is narrower than the text, so the width asserted below comes
        // from refreshLayout, not setSize.
        field.setSize(10, 22);
        FontMetrics fm = field.getFontMetrics(field.getFont());
        field.refreshLayout();
        // For example, if "ab" measures 13 px the field becomes 28 px wide.
        assertEquals(fm.stringWidth("ab") + 15, field.getWidth());
        assertFalse(field.isWordWrap());

        field.insertChar('c');             // typing widens it
        assertEquals(fm.stringWidth("abc") + 15, field.getWidth());

        field.setText("a much longer name than fits", false);
        field.refreshLayout();
        // With no setMaxWidth call the width stops at 100, and wrapping starts.
        assertEquals(100, field.getWidth());
        assertTrue(field.isWordWrap());

        // A maximum of 0 removes the cap, so the width returns to text width + 15.
        field.setMaxWidth(0);              // no limit
        field.refreshLayout();
        assertEquals(fm.stringWidth("a much longer name than fits") + 15, field.getWidth());
    }

    @Test
    public void typingPastTheMaxWidthKeepsTheTypedRowInView()
    {
        AutoWidthField field = new AutoWidthField("Notes");
        field.setMaxWidth(200);
        field.setSize(40, 22);
        field.refreshLayout();
        field.moveToLineEnd(0);
        for (char c : " and more words typed here".toCharArray())
            field.insertChar(c);
        TextLine line = (TextLine) field.lines.elementAt(0);
        int row = line.rowOf(line.getCaret());
        assertTrue(row > 0);                       // wrapped, typing on the second row
        // Pixel top of the caret's row inside the view. It must fit, together with one row height,
        // within the height of 22 minus both borders.
        int top = row * line.getMetrics().getHeight() - field.scrollY;
        assertTrue(top >= 0 && top + line.getMetrics().getHeight() <= 22 - 2 * field.borderWidth());
    }
}
