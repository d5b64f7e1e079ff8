/*
 * A self-drawn AWT text panel keeps its text as a Vector of TextLine objects, one per line. It
 * turns key, mouse, wheel, focus and resize events into calls on abstract caret and edit methods
 * that a subclass supplies. Edits from keys go through notifyEdit, which refits the lines with
 * refreshLayout, shows the caret with updateCaret and then calls ensureCaretVisible. refreshLayout
 * decides whether the vertical Scrollbar is shown and clamps scrollY, and moving the scroll bar
 * writes its value back into scrollY. paint draws the border and every line into an offscreen
 * image, shifted up by scrollY, while the selection lives both in selectionStart/selectionEnd and
 * in each line's own selection state.
 */
import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

/**
 * Text area drawn by itself, holding its text as a Vector of TextLine objects, one per line.
 * Subclasses move the caret and edit the lines; this class reads the keys and the mouse, draws the
 * lines under a vertical scroll (scrollY, in pixels) and keeps the selection points (x = column,
 * y = line index). The text starts inside the border (borderType) and the insets.
 */
public abstract class AbstractTextArea extends Panel implements AdjustmentListener {
    /**
     * Most methods index this by caret.y with elementAt, so caret.y must stay a valid index and
     * the Vector must not be empty.
     */
    protected Vector lines = new Vector();
    /**
     * caret.x is refreshed from the line's own caret in updateCaret and during a drag, so the
     * TextLine holds the authoritative column.
     */
    protected Point caret = new Point(0, 0);
    protected Point selectionStart = new Point(0, 0);
    protected Point selectionEnd = new Point(0, 0);
    /**
     * refreshLayout clamps this to the range 0 to contentHeight minus the view height.
     */
    protected int scrollY;
    /** scrollY saved when a keyboard selection starts */
    protected int savedScroll;
    /** 0 = no border, 3 = one-pixel line, anything else = two-pixel sunken border */
    protected int borderType = 2;
    /**
     * setMargins passes these to every line; top and bottom also shrink the view height used in
     * refreshLayout, paint and lineAt.
     */
    protected Insets insets = new Insets(2, 3, 2, 3);
    protected boolean singleLine;
    protected TextListener listener;
    protected TextEvent source;
    /** width of the vertical scroll bar while it is shown, else 0 */
    protected int scrollBarWidth;
    protected int columnCount = 1;
    protected int rows = 1;
    protected Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
    boolean wordWrap = true;
    boolean readOnly;
    int selectionMode;
    /** false from a caret move until updateCaret shows the caret again */
    boolean caretShown = true;
    Scrollbar scrollbar;
    Image buffer;

    public AbstractTextArea(String s) {
        setLayout(null);
        scrollbar = new Scrollbar(Scrollbar.VERTICAL);
        scrollbar.addAdjustmentListener(this);
        setFont(defaultFont);
        setBackground(SystemColor.text);
        setForeground(SystemColor.textText);
        // A single TextEvent is created here and kept for the life of the component.
        source = new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED);
        // Without these masks the process...Event overrides below would not receive events unless
        // a listener were registered.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
                     | AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);
        // The subclass's setText runs here, before the subclass's own field initializers have run,
        // so it cannot rely on those fields.
        setText(s, false);
    }

    public abstract void setText(String text, boolean repaint);
    protected abstract void moveUp(int selectMode);
    protected abstract void moveDown(int selectMode);
    protected abstract void moveLeft(int selectMode);
    protected abstract void moveRight(int selectMode);
    protected abstract void moveToLineStart(int selectMode);
    protected abstract void moveToLineEnd(int selectMode);
    protected abstract boolean insertChar(char c);
    protected abstract void deleteBackward();
    protected abstract void deleteForward();
    protected abstract void ensureCaretVisible();

    public String getText() {
        StringBuffer b = new StringBuffer();
        // Lines are joined with '\n' and no newline follows the last, so one empty line yields "".
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                b.append('\n');
            }
            b.append(((TextLine)lines.elementAt(i)).getText());
        }
        return b.toString();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRows() {
        return rows;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isWordWrap() {
        return wordWrap;
    }

    public void setWordWrap(boolean b) {
        wordWrap = b;
        for (int i = 0; i < lines.size(); i++) {
            ((TextLine)lines.elementAt(i)).setWordWrap(b);
        }
    }

    public void setMargins(Insets i) {
        insets = i;
        for (int j = 0; j < lines.size(); j++) {
            ((TextLine)lines.elementAt(j)).setInsets(i);
        }
    }

    public void setSelectionMode(int value) {
        selectionMode = value;
    }

    public void setFont(Font f) {
        super.setFont(f);
        // refreshLayout follows because a new font changes line heights and so the scroll range.
        if (lines != null && f != null) {
            for (int i = 0; i < lines.size(); i++) {
                TextLine t = (TextLine)lines.elementAt(i);
                t.setFont(f);
                t.setFontMetrics(getFontMetrics(f));
            }
            refreshLayout();
        }
    }

    int borderWidth() {
        // borderType 0 gives 0, borderType 3 gives 1 and every other value gives 2 pixels.
        return borderType == 0 ? 0 : (borderType == 3 ? 1 : 2);
    }

    int contentHeight() {
        int h = 0;
        for (int i = 0; i < lines.size(); i++) {
            h += ((TextLine)lines.elementAt(i)).getLineHeight();
        }
        return h;
    }

    void setLineWidths(int w) {
        for (int i = 0; i < lines.size(); i++) {
            ((TextLine)lines.elementAt(i)).setWidth(w);
        }
    }

    /**
     * Fits the lines to the current width, shows the scroll bar when they are taller than the
     * view (and the view has room for one), and repaints.
     */
    public void refreshLayout() {
        Dimension d = getSize();
        int bw = borderWidth();
        // For a height of 100 with border 2 and insets 2/2, the view is 100 - 4 - 4 = 92 pixels.
        int view = d.height - 2 * bw - insets.top - insets.bottom;
        int sw = 16;
        scrollBarWidth = 0;
        // The lines are first fitted to the full inner width so that their wrapped height can be
        // measured without a scroll bar.
        setLineWidths(d.width - 2 * bw);
        // The bar appears only when the text is taller than the view and the inner height is at
        // least 32 pixels. The lines are then refitted 16 pixels narrower, which may change their
        // wrapped height again.
        if (contentHeight() > view && d.height - 2 * bw >= 2 * sw) {
            scrollBarWidth = sw;
            setLineWidths(d.width - 2 * bw - sw);
        }
        // With 300 pixels of text and a 92-pixel view, scrollY is kept within 0..208. With text
        // shorter than the view, the upper bound is negative and scrollY becomes 0.
        scrollY = Math.max(0, Math.min(scrollY, contentHeight() - view));
        // The bounds are set even while the bar is hidden, so they are already right when it is
        // added.
        scrollbar.setBounds(d.width - bw - sw, bw, sw, d.height - 2 * bw);
        // A maximum of at least the view keeps the bar's range valid when the text is shorter than
        // the view.
        scrollbar.setValues(scrollY, view, 0, Math.max(view, contentHeight()));
        // The bar is added or removed only when its state changes, so repeated layouts do not add
        // it twice.
        if (scrollBarWidth > 0 && scrollbar.getParent() == null) {
            add(scrollbar);
        }
        else if (scrollBarWidth == 0 && scrollbar.getParent() != null) {
            remove(scrollbar);
        }
        repaint();
    }

    public boolean hasSelection() {
        return !selectionStart.equals(selectionEnd);
    }

    /**
     * Hides the caret while it moves; updateCaret shows it again.
     */
    public void clearSelection() {
        // Only the caret's visibility flag changes here; the selection points are left as they
        // are.
        caretShown = false;
    }

    /**
     * Ends any selection: no line stays highlighted and both selection points go to the caret.
     */
    public void cancelSelection() {
        for (int i = 0; i < lines.size(); i++) {
            ((TextLine)lines.elementAt(i)).setSelectionState(0);
        }
        // caret.y must already be a valid line index here.
        int x = ((TextLine)lines.elementAt(caret.y)).getCaret();
        selectionStart.setLocation(x, caret.y);
        selectionEnd.setLocation(x, caret.y);
    }

    /**
     * With false the selected text is removed and the caret goes to where it began; either way
     * the selection ends.
     */
    public void setSelectionActive(boolean active) {
        if (!active && hasSelection()) {
            Point s = selectionStart, e = selectionEnd;
            // The two points are ordered so that s is the earlier one, whichever way the selection
            // was made.
            if (e.y < s.y || (e.y == s.y && e.x < s.x)) {
                s = selectionEnd;
                e = selectionStart;
            }
            TextLine first = (TextLine)lines.elementAt(s.y);
            TextLine last = (TextLine)lines.elementAt(e.y);
            // Columns are clamped to the line lengths so substring cannot fail. For example, first
            // "hello" with s.x 2 and last "world" with e.x 3 give "he" + "ld" = "held".
            int sx = Math.min(s.x, first.getText().length());
            int ex = Math.min(e.x, last.getText().length());
            String t = first.getText().substring(0, sx) + last.getText().substring(ex);
            // Lines are removed from the end downward so the indexes still to be removed do not
            // shift. The first line survives and takes the merged text.
            for (int i = e.y; i > s.y; i--) {
                lines.removeElementAt(i);
            }
            first.setText(t);
            first.setCaret(sx);
            caret.setLocation(sx, s.y);
        }
        cancelSelection();
    }

    /**
     * Shows the caret at its line's position and scrolls all lines sideways when it has run past
     * the right edge.
     */
    public void updateCaret() {
        TextLine t = (TextLine)lines.elementAt(caret.y);
        caret.x = t.getCaret();
        caretShown = true;
        // This is the width left for text after the border and any scroll bar.
        int w = getSize().width - 2 * borderWidth() - scrollBarWidth;
        // Only unwrapped lines scroll sideways.
        if (w > 0 && !t.wordWrap) {
            // Each pass moves every line by half the text width. With w = 200, each step passes
            // the current scroll plus 100. The second condition ends the loop once the scroll
            // reaches the text's width.
            while (t.getCaretPoint().x > w - insets.right - 2
                   && t.getScrollX() < t.getMetrics().stringWidth(t.getText())) {
                int x = t.getScrollX() + Math.max(1, w / 2);
                for (int i = 0; i < lines.size(); i++) {
                    ((TextLine)lines.elementAt(i)).shiftScroll(x);
                }
            }
        }
    }

    /**
     * Called after each edit: the lines are fitted again and the caret shown.
     */
    protected void notifyEdit() {
        refreshLayout();
        updateCaret();
        // An edit may have removed lines, so the caret line is checked before ensureCaretVisible
        // uses it.
        if (caret.y < lines.size()) {
            ensureCaretVisible();
        }
        repaint();
    }

    /**
     * Outside line mode Enter adds no line.
     */
    protected void insertNewline() {
    }

    public Dimension getPreferredSize() {
        int bw = borderWidth();
        // An empty area is still at least one font line tall.
        int h = Math.max(contentHeight(), getFontMetrics(getFont()).getHeight());
        // The current width is kept, or 200 is used before the component has a size.
        return new Dimension(getSize().width > 0 ? getSize().width : 200, h + 2 * bw + insets.top + insets.bottom);
    }

    public void addNotify() {
        super.addNotify();
        // Reapplying the font once the component is displayable gives each line fresh font metrics
        // and recomputes the layout.
        setFont(getFont());
    }

    public void update(Graphics g) {
        // Clearing is skipped because paint covers the whole area from the buffer.
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        if (d.width <= 0 || d.height <= 0) {
            return;
        }
        // The offscreen image is recreated only when the component's size changes.
        if (buffer == null || buffer.getWidth(null) != d.width || buffer.getHeight(null) != d.height) {
            buffer = createImage(d.width, d.height);
        }
        // Wheel scrolling and edits change scrollY directly, so the bar is brought in line here.
        if (scrollBarWidth > 0 && scrollbar.getValue() != scrollY) {
            scrollbar.setValue(scrollY);
        }
        Graphics b = buffer.getGraphics();
        b.setColor(getBackground());
        b.fillRect(0, 0, d.width, d.height);
        int bw = borderWidth();
        if (bw == 1) {
            b.setColor(SystemColor.controlShadow);
            b.drawRect(0, 0, d.width - 1, d.height - 1);
        }
        else if (bw == 2) {
            b.setColor(SystemColor.controlShadow);
            b.drawLine(0, 0, d.width - 1, 0);
            b.drawLine(0, 0, 0, d.height - 1);
            b.setColor(SystemColor.controlDkShadow);
            b.drawLine(1, 1, d.width - 2, 1);
            b.drawLine(1, 1, 1, d.height - 2);
            b.setColor(SystemColor.controlHighlight);
            b.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
            b.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
        }
        // This clipped context has its origin at the top-left of the text area and excludes the
        // scroll bar, so lines drawn above or below the view are cut off.
        Graphics c = b.create(bw, bw + insets.top, d.width - 2 * bw - scrollBarWidth,
                              d.height - 2 * bw - insets.top - insets.bottom);
        int y = -scrollY;
        for (int i = 0; i < lines.size(); i++) {
            TextLine t = (TextLine)lines.elementAt(i);
            t.paint(c, y);
            // The caret is drawn only on its own line, only while visible, with no selection and
            // with focus.
            if (i == caret.y && caretShown && !hasSelection() && hasFocus()) {
                Point p = t.getCaretPoint();
                c.setColor(getForeground());
                c.drawLine(p.x, y + p.y, p.x, y + p.y + t.getMetrics().getHeight() - 1);
            }
            // The next line's top follows from the sum of the heights above it.
            y += t.getLineHeight();
        }
        c.dispose();
        b.dispose();
        // The frame is built offscreen and copied in one call.
        g.drawImage(buffer, 0, 0, null);
    }

    /** the line and point inside it under (x, y) of this component */
    int lineAt(int x, int y, Point inLine) {
        int top = borderWidth() + insets.top - scrollY;
        int i = 0;
        while (i < lines.size() - 1 && y >= top + ((TextLine)lines.elementAt(i)).getLineHeight()) {
            top += ((TextLine)lines.elementAt(i)).getLineHeight();
            i++;
        }
        // x is shifted only by the border, not by the left inset; y becomes relative to the line's
        // top.
        inLine.setLocation(x - borderWidth(), Math.max(0, y - top));
        return i;
    }

    protected void processKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // Shift turns the move into select mode 1; otherwise it is 0.
            int sel = e.isShiftDown() ? 1 : 0;
            switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT: moveLeft(sel); break;
            case KeyEvent.VK_RIGHT: moveRight(sel); break;
            case KeyEvent.VK_UP: moveUp(sel); break;
            case KeyEvent.VK_DOWN: moveDown(sel); break;
            case KeyEvent.VK_HOME: moveToLineStart(sel); break;
            case KeyEvent.VK_END: moveToLineEnd(sel); break;
            // Only the editing keys call notifyEdit; the caret moves leave their own repainting to
            // the subclass.
            case KeyEvent.VK_BACK_SPACE: deleteBackward(); notifyEdit(); break;
            case KeyEvent.VK_DELETE: deleteForward(); notifyEdit(); break;
            case KeyEvent.VK_ENTER: insertNewline(); notifyEdit(); break;
            default: break;
            }
        }
        else if (e.getID() == KeyEvent.KEY_TYPED) {
            char c = e.getKeyChar();
            // Control characters below space and DEL are dropped. The insertChar result is not
            // used and no notifyEdit follows it here.
            if (c >= ' ' && c != KeyEvent.VK_DELETE) {
                insertChar(c);
            }
        }
        super.processKeyEvent(e);
    }

    /**
     * A press puts the caret under the mouse and ends any selection; a drag selects from there.
     */
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            // Focus is requested because paint draws the caret only while the component has focus.
            requestFocus();
            Point p = new Point();
            caret.y = lineAt(e.getX(), e.getY(), p);
            ((TextLine)lines.elementAt(caret.y)).setCaretAt(p);
            // This collapses both selection points onto the new caret, so selectionStart becomes
            // the anchor of any drag that follows.
            cancelSelection();
            updateCaret();
            repaint();
        }
        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            Point p = new Point();
            caret.y = lineAt(e.getX(), e.getY(), p);
            TextLine t = (TextLine)lines.elementAt(caret.y);
            t.setCaretAt(p);
            // Only the end point follows the mouse; the start stays where the press left it.
            selectionEnd.setLocation(t.getCaret(), caret.y);
            Point s = selectionStart, en = selectionEnd;
            if (en.y < s.y || (en.y == s.y && en.x < s.x)) {
                s = selectionEnd;
                en = selectionStart;
            }
            for (int i = 0; i < lines.size(); i++) {
                TextLine l = (TextLine)lines.elementAt(i);
                // Lines between the ordered points are marked 1. The first is anchored at s.x and
                // the others at 0; the last extends to en.x and the others to their full length.
                l.setSelectionState(i >= s.y && i <= en.y ? 1 : 0);
                if (i >= s.y && i <= en.y) {
                    l.setAnchor(i == s.y ? s.x : 0);
                    l.extendSelection(i == en.y ? en.x : l.getText().length());
                }
            }
            caret.x = t.getCaret();
            repaint();
        }
        super.processMouseMotionEvent(e);
    }

    protected void processMouseWheelEvent(MouseWheelEvent e) {
        // Each wheel notch scrolls three font lines, and a negative rotation scrolls up.
        // refreshLayout then clamps the result.
        scrollY += 3 * e.getWheelRotation() * getFontMetrics(getFont()).getHeight();
        refreshLayout();
        super.processMouseWheelEvent(e);
    }

    protected void processFocusEvent(FocusEvent e) {
        // A repaint is needed because the caret's visibility depends on focus.
        repaint();
        super.processFocusEvent(e);
    }

    protected void processComponentEvent(ComponentEvent e) {
        if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
            refreshLayout();
        }
        super.processComponentEvent(e);
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        // No clamp is needed because setValues already bounds the bar's range.
        scrollY = e.getValue();
        repaint();
    }
}
