import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.util.Vector;

/**
 * One line of an AbstractTextArea (the text between two newlines) with its own caret, selection
 * and horizontal scroll. With word wrap on it breaks into rows at the last blank that fits the
 * width, or inside a word that is wider than the row. Points are relative to the line's top left,
 * with insets.left added and the horizontal scroll taken off.
 */
public class TextLine {
    AbstractTextArea owner;
    String text;
    int caret;
    Font font;
    FontMetrics metrics;
    Color background, foreground;
    int width;
    Insets insets = new Insets(0, 0, 0, 0);
    int columnCount;
    boolean wordWrap;
    boolean locked;
    /** 0 = no selection on this line, 1 = selected from anchor to selectionEnd */
    int selectionState;
    int anchor, selectionEnd;
    int scrollX;
    /** index of the first character of each row */
    int[] rowStarts = {0};

    public TextLine(AbstractTextArea owner, String s) {
        this.owner = owner;
        text = s;
    }

    /**
     * Works out the row starts for text; one row when not wrapping or not yet sized.
     */
    int[] breakRows(String s) {
        Vector v = new Vector();
        v.addElement(new Integer(0));
        // The width left for text between the insets. At zero or less, as before the width is set,
        // the line stays one row.
        int avail = width - insets.left - insets.right;
        if (wordWrap && metrics != null && avail > 0) {
            int start = 0;
            // Rows are cut while the rest of the text is still wider than the space.
            while (metrics.stringWidth(s.substring(start)) > avail) {
                // Starting one past start takes at least one character per row, even one wider
                // than the space, so the loop always advances.
                int end = start + 1; // s[start, end) fits
                while (end < s.length() && metrics.stringWidth(s.substring(start, end + 1)) <= avail) {
                    end++;
                }
                // The search starts at end, so a blank that is the first character not fitting
                // still counts, and the row then breaks after it. With every character 10 pixels
                // wide and 40 free, "ab cdef" gets row starts {0, 3}.
                int b = s.lastIndexOf(' ', end);
                // A blank before start or at the very end of the text is not used, and the row is
                // cut inside the word instead.
                start = (b >= start && b + 1 < s.length()) ? b + 1 : end;
                if (start >= s.length()) {
                    break;
                }
                v.addElement(new Integer(start));
            }
        }
        int[] r = new int[v.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = ((Integer)v.elementAt(i)).intValue();
        }
        return r;
    }

    void layout() {
        rowStarts = breakRows(text);
    }

    int rowOf(int index) {
        int r = 0;
        // An index equal to a row start belongs to that row, not the one above it.
        while (r + 1 < rowStarts.length && rowStarts[r + 1] <= index) {
            r++;
        }
        return r;
    }

    /** last caret position of row r: before the break for all but the last row */
    int rowEnd(int r) {
        // Stopping one short of the next row start keeps the caret on row r, because rowOf puts
        // that start on row r + 1.
        return (r + 1 < rowStarts.length) ? rowStarts[r + 1] - 1 : text.length();
    }

    public String getText() {
        return text;
    }

    public void setText(String s) {
        text = s;
        // The caret is clamped so it stays inside the shorter text.
        caret = Math.min(caret, text.length());
        layout();
    }

    public void setFont(Font f) {
        font = f;
    }

    public void setFontMetrics(FontMetrics fm) {
        metrics = fm;
        layout();
    }

    public FontMetrics getMetrics() {
        return metrics;
    }

    public void setBackground(Color c) {
        background = c;
    }

    public void setForeground(Color c) {
        foreground = c;
    }

    public void setWidth(int w) {
        width = w;
        layout();
    }

    public void setInsets(Insets i) {
        insets = i;
        layout();
    }

    public void setColumnCount(int n) {
        columnCount = n;
    }

    public void setWordWrap(boolean b) {
        wordWrap = b;
        layout();
    }

    public void setLocked(boolean b) {
        locked = b;
    }

    public int getLineHeight() {
        // Needs metrics set. Three rows at a font height of 15 give 45.
        return rowStarts.length * metrics.getHeight();
    }

    public int getCaret() {
        return caret;
    }

    public void setCaret(int i) {
        caret = Math.max(0, Math.min(i, text.length()));
    }

    public void resetCaret() {
        caret = 0;
    }

    public void setCaretAtEnd() {
        caret = text.length();
    }

    /** start of the caret's row */
    public void moveToStart() {
        caret = rowStarts[rowOf(caret)];
    }

    /** end of the caret's row */
    public void moveToEnd() {
        caret = rowEnd(rowOf(caret));
    }

    public boolean isAtLineStart() {
        return rowOf(caret) == 0;
    }

    public boolean isAtLineEnd() {
        return caret == text.length();
    }

    /** true when the caret is on the last row, so Down leaves this line */
    public boolean canMoveDown() {
        return rowOf(caret) == rowStarts.length - 1;
    }

    public Point getCaretPoint() {
        int r = rowOf(caret);
        // x is measured from the row's first character, and y is the row's top.
        return new Point(insets.left + metrics.stringWidth(text.substring(rowStarts[r], caret)) - scrollX,
                         r * metrics.getHeight());
    }

    /** the caret's x and the bottom of its row (getCaretPoint gives the row's top) */
    public Point getLocation() {
        Point p = getCaretPoint();
        p.y += metrics.getHeight();
        return p;
    }

    /**
     * Puts the caret at pixel x on the last row (up, coming from the line below) or the first
     * row (coming from above).
     */
    public void moveCaret(boolean up, int x, int keyCode) {
        setCaretAt(x, up ? rowStarts.length - 1 : 0);
    }

    /** caret to the character boundary nearest pixel x on row r */
    void setCaretAt(int x, int r) {
        int end = rowEnd(r);
        int i = rowStarts[r];
        // Turns the pixel into a position along the unscrolled text of the row.
        x = x - insets.left + scrollX;
        // A character is passed once x lies beyond its middle, which picks the nearest boundary.
        // With 10-pixel characters, x 14 puts the caret at 1 and x 16 at 2.
        while (i < end && metrics.stringWidth(text.substring(rowStarts[r], i))
               + metrics.charWidth(text.charAt(i)) / 2 < x) {
            i++;
        }
        caret = i;
    }

    /** caret to the point (x, y) inside this line */
    void setCaretAt(Point p) {
        // The row is clamped, so a point above or below the line picks its first or last row.
        setCaretAt(p.x, Math.max(0, Math.min(p.y / metrics.getHeight(), rowStarts.length - 1)));
    }

    /**
     * Inserts c at the caret. A locked line takes nothing; with grow false a character that would
     * add a row is refused.
     */
    public boolean insertChar(char c, boolean grow) {
        if (locked) {
            return false;
        }
        String s = text.substring(0, caret) + c + text.substring(caret);
        // The trial break runs on a new string, so a refused character leaves text and caret
        // untouched.
        if (!grow && breakRows(s).length > rowStarts.length) {
            return false;
        }
        text = s;
        caret++;
        layout();
        return true;
    }

    public void deleteBackward() {
        if (locked || caret == 0) {
            return;
        }
        text = text.substring(0, caret - 1) + text.substring(caret);
        caret--;
        layout();
    }

    public void deleteForward() {
        if (locked || caret == text.length()) {
            return;
        }
        text = text.substring(0, caret) + text.substring(caret + 1);
        layout();
    }

    /**
     * Cuts the line at the caret and returns the part after it.
     */
    public String getTextAfterCaret() {
        String rem = text.substring(caret);
        // setText clamps the caret to the new length, so the caret ends at the cut.
        setText(text.substring(0, caret));
        return rem;
    }

    public int getSelectionState() {
        return selectionState;
    }

    public void setSelectionState(int s) {
        selectionState = s;
        if (s == 0) {
            // Clearing the selection collapses both ends onto the caret.
            anchor = selectionEnd = caret;
        }
    }

    public void setAnchor(int i) {
        anchor = i;
        selectionEnd = i;
    }

    public void extendSelection(int i) {
        selectionEnd = i;
    }

    public void shiftScroll(int x) {
        scrollX = x;
    }

    public int getScrollX() {
        return scrollX;
    }

    /**
     * Draws the rows with their top at y, the selected part in the highlight colours.
     */
    void paint(Graphics g, int y) {
        int h = metrics.getHeight();
        // The anchor may lie after selectionEnd when selecting backwards, and lo and hi put them
        // in order.
        int lo = Math.min(anchor, selectionEnd), hi = Math.max(anchor, selectionEnd);
        g.setFont(font);
        for (int r = 0; r < rowStarts.length; r++) {
            // Unlike rowEnd, a drawn row runs up to the next row start, so the blank at a break is
            // drawn at the row's end.
            int end = (r + 1 < rowStarts.length) ? rowStarts[r + 1] : text.length();
            String row = text.substring(rowStarts[r], end);
            int x = insets.left - scrollX;
            g.setColor(foreground);
            g.drawString(row, x, y + r * h + metrics.getAscent());
            // Only rows overlapping lo to hi are highlighted, and the selected part is painted
            // over the plain text in the highlight colours.
            if (selectionState != 0 && lo < end && hi > rowStarts[r]) {
                int a = Math.max(lo, rowStarts[r]), b = Math.min(hi, end);
                int sx = x + metrics.stringWidth(text.substring(rowStarts[r], a));
                g.setColor(SystemColor.textHighlight);
                g.fillRect(sx, y + r * h, metrics.stringWidth(text.substring(a, b)), h);
                g.setColor(SystemColor.textHighlightText);
                g.drawString(text.substring(a, b), sx, y + r * h + metrics.getAscent());
            }
        }
    }
}
