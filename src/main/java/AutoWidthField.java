/*
 * Keeps a line text area as wide as its text. Each layout refresh measures the whole text in the
 * current font, or in defaultFont when none is set, and adds padding. It then resizes the width,
 * switching to word wrap at maxWidth once the text would pass it. Caret scrolling moves scrollY by
 * at most one line per call.
 */
import java.awt.FontMetrics;
import java.awt.Insets;

/**
 *
 * Special text field that auto-adjusts its size to text.
 *
 */

public class AutoWidthField extends LineTextArea {
    public int padding = 15;
    protected int maxWidth = 100;

    public AutoWidthField(String text) {
        super(text);
        maxWidth = 100;
        setWordWrap(true);
        setLineEditing(false);
        setMargins(new Insets(0, 0, 0, 0));
    }

    public AutoWidthField() {
        this("");
    }

    public void setMaxWidth(int max) {
        maxWidth = max;
    }

    /**
     * Moves scrollY by at most one line height per call, so a jump of several lines needs
     * repeated calls.
     */
    protected void ensureCaretVisible() {
        int y = 0;
        int across = 0;
        // Sums line heights down to the caret line, so across ends as the caret line's bottom edge
        // below scrollY, or stays 0 when that edge is not below scrollY.
        for (int i = 0; i <= caret.y; i++) {
            y += ((TextLine) lines.elementAt(i)).getLineHeight();
            if (y > scrollY)
                across = y - scrollY;
        }

        TextLine ln = (TextLine) lines.elementAt(caret.y);
        int offset = across - ln.getLineHeight() + ln.getLocation().y;

        int bw = 2;
        if (borderType == 0)
            bw = 0;
        else if (borderType == 3)
            bw = 1;

        if (offset + insets.top + insets.bottom + 2 * bw > getSize().height) {
            scrollY += ln.getMetrics().getHeight();
        } else if (offset < 0 && scrollY > 0) {
            scrollY -= ln.getMetrics().getHeight();
        }
    }


    /**
     * Re-size this TextArea to fit its contents.
     */

    public void resizeToText() {
        String s = getText();

        FontMetrics fm;
        if (getFont() != null) fm = getFontMetrics(getFont());
        else fm = getFontMetrics(defaultFont);
        int width = fm.stringWidth(s);
        // Example with padding 15 and maxWidth 100: text of 90 px needs 105, so the width is
        // capped at 100 and wraps; text of 80 px gets 95 without wrap.
        if (maxWidth > 0 && (width + padding) > maxWidth) {
            width = maxWidth;
            setWordWrap(true);
        } else {
            setWordWrap(false);
            width += padding;
        }
        if (getBounds().width != width)
            setBounds(getBounds().x, getBounds().y, width, getBounds().height);
    }

    public void refreshLayout() {
        // Resizing first lets the superclass lay out with the new width and wrap setting.
        resizeToText();
        super.refreshLayout();
    }
}
