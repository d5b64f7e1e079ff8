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
        field.setSize(10, 22);
        FontMetrics fm = field.getFontMetrics(field.getFont());
        field.refreshLayout();
        assertEquals(fm.stringWidth("ab") + 15, field.getWidth());
        assertFalse(field.isWordWrap());

        field.insertChar('c');             // typing widens it
        assertEquals(fm.stringWidth("abc") + 15, field.getWidth());

        field.setText("a much longer name than fits", false);
        field.refreshLayout();
        assertEquals(100, field.getWidth());
        assertTrue(field.isWordWrap());

        field.setMaxWidth(0);              // no limit
        field.refreshLayout();
        assertEquals(fm.stringWidth("a much longer name than fits") + 15, field.getWidth());
    }
}
