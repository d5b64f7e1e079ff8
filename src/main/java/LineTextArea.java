/*
 * Line-oriented text editing area that keeps its text as a Vector of TextLine objects, one per
 * newline-separated line. A caret Point (x = column in the line, y = line index) and a
 * selectionStart/selectionEnd pair move across those lines. Keyboard moves, inserts and deletes
 * work on the TextLine under caret.y and hand the line-level work to it, then bring the caret into
 * view when autoScroll is set and repaint. Up/down moves keep memory in shared state: savedColumn
 * holds the caret's pixel x from the first vertical step, and columnHistory records caret columns
 * per line so a later move can return to them. Horizontal moves, edits and mouse presses clear
 * that memory, so an unbroken run of up/down presses is what reuses it. Select mode (selectMode ==
 * 1) anchors a selection on a line the first time it is touched and extends it as the caret goes.
 */
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class LineTextArea extends AbstractTextArea {
    /**
     * When true, caret moves and edits call ensureCaretVisible so the view follows the caret; the
     * constructor turns it on.
     */
    boolean autoScroll;
    /**
     * Read only by isLineMode: with it set and a single row, insertNewline splits lines itself
     * instead of deferring to the superclass.
     */
    boolean lineEditing = true;
    /**
     * Keys are the line index as a string (""+y) and values are Vectors of Integer caret columns,
     * appended in order with duplicates kept; findPreviousColumn and findNextColumn search them.
     */
    Hashtable columnHistory; // remembers column positions per line when moving up and down
    /**
     * Caret pixel x taken from getCaretPoint on the first up or down step that changes line; -1
     * means none is saved, and later steps reuse the saved value so the target x does not drift
     * through short lines.
     */
    int savedColumn;

    protected void rememberColumn(int y, int x) {
        Vector v;
        if (columnHistory.containsKey(""+y)) {
            v = (Vector)columnHistory.get(""+y);
        }
        else {
            v = new Vector();
        }
        v.addElement(new Integer(x));
        columnHistory.put(""+y, v);
    }

    /**
     * Drags go to the superclass first and then scroll toward the caret, so the view follows a
     * caret moved by dragging; other motion events only go to the superclass.
     */
    protected void processMouseMotionEvent(MouseEvent e) {
        Point currentPoint;
        currentPoint = e.getPoint();
        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            super.processMouseMotionEvent(e);
            ensureCaretVisible();
        }
        else
            super.processMouseMotionEvent(e);
    }

    /**
     * Moves the caret to the start of its line; xa and x are the columns before and after
     * moveToStart. In select mode a line with no selection yet is anchored at the old column xa,
     * which also becomes selectionStart, and the selection is then extended to the new column;
     * otherwise any selection is cancelled.
     */
    protected void moveToLineStart(int selectMode) {
        TextLine textLine;
        int x, xa;
        textLine = (TextLine)lines.elementAt(caret.y);

        // A horizontal jump ends a run of up/down moves, so the column memory is dropped.
        columnHistory.clear();
        savedColumn = -1;

        clearSelection();
        xa = textLine.getCaret();
        textLine.moveToStart();
        x = textLine.getCaret();

        if (selectMode == 1) { 
            // in select mode
            if (textLine.getSelectionState() == 0) {
                textLine.setSelectionState(1);
                textLine.setAnchor(xa);
                selectionStart.x = xa;
                selectionStart.y = caret.y;
            }
            selectionEnd.x = x;
            selectionEnd.y = caret.y;
            textLine.extendSelection(x);
        }
        else { // not select mode
            if (textLine.getSelectionState() != 0) {
                cancelSelection();
            }
            updateCaret();
        }
        repaint();
    }

    /**
     * Passes the same value to every line's shiftScroll so all lines share one horizontal scroll;
     * callers pass 0 to reset it, and moveLeft passes a smaller offset clamped at 0.
     */
    public void shiftAllLines(int x) {
        int i, s;
        s = lines.size();
        for (i = 0; i < s; i++) {
            ((TextLine)lines.elementAt(i)).shiftScroll(x);
        }
    }

    /**
     * Moves the caret up one step. When the line reports isAtLineStart the caret goes to the
     * previous line; otherwise it stays on this line and steps back to an earlier remembered
     * column, or calls resetCaret when none is remembered. At the start of the first line the move
     * becomes moveToLineStart.
     */
    protected void moveUp(int selectMode) {
        TextLine textLine;
        int x, xa;
        TextLine newLine;
        int a;

        textLine = (TextLine)lines.elementAt(caret.y);

        if (textLine.isAtLineStart() && (caret.y == 0) ) {
        // at the start of the first line
            moveToLineStart(selectMode);
            return;
        }

        clearSelection();
        if (textLine.isAtLineStart()) { // move to previous line
            x = 0;

            // The first vertical step saves the caret's pixel x; later steps reuse it, so the
            // target x stays the one where the run of moves began.
            if (savedColumn == -1) {
                savedColumn = textLine.getCaretPoint().x;
                x = savedColumn;
            } else {
                x = savedColumn;
            }
            // Records the column being left so a later down move can come back to it.
            rememberColumn(caret.y, textLine.getCaret());

            caret.y--;

            newLine = (TextLine)lines.elementAt(caret.y);

            // Prefers the largest remembered column on the new line that is below its text length;
            // only with none does moveCaret place the caret by pixel x.
            a = findPreviousColumn(caret.y, newLine.getText().length());
            if (a == -1) {
                newLine.moveCaret(true, x, KeyEvent.VK_UP);
            }
            else {
                newLine.setCaret(a);
            }


            // Selecting upward across lines: the old line is anchored at its caret and extended to
            // column 0, the new line is anchored at its end and extended back to the caret, so the
            // selection covers the line break. selectionStart.y is caret.y+1 because caret.y was
            // already decremented.
            if (selectMode == 1) { // select mode
                if (textLine.getSelectionState() == 0) {
                    textLine.setSelectionState(1);
                    textLine.setAnchor(textLine.getCaret());
                    selectionStart.x = textLine.getCaret();
                    selectionStart.y = caret.y+1;
                }
                textLine.extendSelection(0);
                if (newLine.getSelectionState() == 0) {
                    newLine.setSelectionState(1);
                    newLine.setAnchor(newLine.getText().length());
                }
                selectionEnd.x = newLine.getCaret();
                selectionEnd.y = caret.y;
                newLine.extendSelection(newLine.getCaret());
            }
            else { // non-select mode
                if (textLine.getSelectionState() != 0) {
                    cancelSelection();
                }
                updateCaret();
            }
        }
        else { // middle line
            // Within the line: record the current column, then step back to the largest remembered
            // column below it. Example: history [12, 40] and caret 55 stores 55 and lands on 40;
            // the next press stores 40 and lands on 12.
            xa = textLine.getCaret();

            rememberColumn(caret.y, xa);
            a = findPreviousColumn(caret.y, xa);
            if (a == -1) {
                textLine.resetCaret();
            }
            else {
                textLine.setCaret(a);
            }
            x = textLine.getCaret();

            if (selectMode == 1) { // select mode
                if (textLine.getSelectionState() == 0) {
                    textLine.setSelectionState(1);
                    textLine.setAnchor(xa);
                    selectionStart.x = xa;
                    selectionStart.y = caret.y;
                }
                selectionEnd.x = x;
                selectionEnd.y = caret.y;
                textLine.extendSelection(x);
            }
            else { // non-select mode
                if (textLine.getSelectionState() != 0) {
                    cancelSelection();
                }
                updateCaret();
            }
        }
        // The scroll position reached once the caret is in view is copied to savedScroll.
        if (autoScroll) {
            ensureCaretVisible();
            savedScroll = scrollY;
        }

    repaint();
    }

    /**
     * Moves scrollY by at most one font height per call toward the caret row. The loop sums line
     * heights down to the caret line; a ends as that line's bottom relative to the viewport, or 0
     * when the line lies wholly above scrollY. Example: 16-pixel lines, caret.y 4 and scrollY 0
     * give a = 80, so the caret top y is 64 plus getCaretPoint().y.
     */
    protected void ensureCaretVisible() {
        int i;
        int y,a, pad;
        TextLine textLine;

        y = 0;
        a = 0;
        for (i = 0; i<=caret.y; i++) {
            y += ((TextLine)lines.elementAt(i)).getLineHeight();
            if (y > scrollY) a = y-scrollY; // where is the bottom of the current line rel to viewport
        }
        textLine = (TextLine)lines.elementAt(caret.y);
        y = a - textLine.getLineHeight() + textLine.getCaretPoint().y;

        // Padding depends on the border: 0 for border type 0, 1 for type 3, 2 for any other type;
        // it is counted twice in the fit test below.
        pad = 2;
        if (borderType == 0) {
            pad = 0;
        }
        else
            if (borderType == 3) {
                pad = 1;
        }


        // Fit test: caret top plus one font height, both vertical insets and twice the padding
        // must not exceed the component height. A caret above the viewport scrolls up only while
        // scrollY is positive.
        if ( (y+textLine.getMetrics().getHeight()+insets.top+insets.bottom+(2*pad)) > getSize().height) {
        // if bottom of caret is below viewport
            scrollY += textLine.getMetrics().getHeight();
        }
        else {
            if ( (y<0) && (scrollY>0) ) {
                scrollY -= textLine.getMetrics().getHeight();
            }
        }

    }

    /**
     * Only isLineMode reads this flag.
     */
    public void setLineEditing(boolean b) {
        lineEditing = b;
    }

    /**
     * singleLine becomes true only when word wrap is requested for an editable area of one column
     * and one row; that result, not the argument, is pushed to every line's word-wrap flag, so any
     * other shape turns wrapping off on all lines.
     */
    public void updateLineFlags(boolean wordWrap) {
        int i;
        singleLine = wordWrap && (getColumnCount() == 1) && (getRows() == 1) && (!isReadOnly());

        for (i=0; i<lines.size(); i++)
            ((TextLine)lines.elementAt(i)).setWordWrap(singleLine);
    }


    /**
     * The superclass is built with the text first; the column memory starts empty with no saved
     * column.
     */
    public LineTextArea(String s) {
        super(s);

        autoScroll = true;
        savedColumn = -1;
        columnHistory = new Hashtable();
    }

    /**
     * Any mode other than 1 clears singleLine and word wrap on every line before the superclass
     * applies the mode.
     */
    public void setSelectionMode(int value) {
        if (value != 1) {
            updateLineFlags(false);
        }
        super.setSelectionMode(value);
    }

    /**
     * Mirror of moveToLineStart: clears column memory, moves to the line end, and in select mode
     * anchors a fresh selection at the old column xa and extends it to the end.
     */
    protected void moveToLineEnd(int selectMode) {
        TextLine textLine;
        int x, xa;
        textLine = (TextLine)lines.elementAt(caret.y);

        columnHistory.clear();
        savedColumn = -1;

        clearSelection();
        xa = textLine.getCaret();
        textLine.moveToEnd();
        x = textLine.getCaret();

        if (selectMode == 1) { // select mode
            if (textLine.getSelectionState() == 0) {
                textLine.setSelectionState(1);
                textLine.setAnchor(xa);
                selectionStart.x = xa;
                selectionStart.y = caret.y;
            }
            selectionEnd.x = x;
            selectionEnd.y = caret.y;
            textLine.extendSelection(x);
        }
        else { // non-select mode
            if (textLine.getSelectionState() != 0) {
                cancelSelection();
            }
            updateCaret();
        }
        repaint();
    }

    /**
     * Returns true only when the current line accepted the character. CHAR_UNDEFINED and a caret
     * row outside the line Vector are refused without any change.
     */
    protected boolean insertChar(char c) {
        TextLine textLine;

        if (c == KeyEvent.CHAR_UNDEFINED) {
            return false;
        }

        if ( (lines != null) && (caret.y >= 0) && (caret.y <= lines.size()-1)) {
            columnHistory.clear();
            savedColumn = -1;

            // An active selection is first turned off through setSelectionActive(false) and
            // reported to the listener as a text change, before the character goes in.
            if (hasSelection()) {
                setSelectionActive(false);
                if (listener != null) {
                    listener.textValueChanged(source);
                }
                if (autoScroll) {
                    ensureCaretVisible();
                }
                updateCaret();
            }

            textLine = (TextLine)lines.elementAt(caret.y);

            // The second argument is true only for an editable area that is not singleLine; a
            // false result means no listener call, no scrolling and no notifyEdit.
            if (textLine.insertChar(c, (!isReadOnly() && !singleLine))) {
                if (listener != null) {
                    listener.textValueChanged(source);
                }
                if (autoScroll) {
                    ensureCaretVisible();
                }
                notifyEdit();
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public int getCaretOffset() {
        int i,j;
        i = 0;
        for (j=0; j<caret.y; j++) {
            i += ( ((TextLine)lines.elementAt(j)).getText()).length()+1;
        }
        return i+((TextLine)lines.elementAt(caret.y)).getCaret();
    }

    /**
     * Splits on '\n', keeping blank lines and a trailing empty line, e.g. "a\n\nb" gives three
     * lines.
     */
    public void setText(String text, boolean repaint) {
        String s;
        TextLine textLine;
        StringTokenizer t;
        if (text == null) {
            text = "";
        }
        // All old TextLines are dropped; caret, selection and scrollY are reset below.
        if (lines.size() > 0) { // clean up
            lines.removeAllElements();
        }
        // Empty or null text still yields one empty TextLine, so lines holds at least one line
        // after setText and caret (0, 0) is valid.
        if (text.equals("")) {
            s = text;
            textLine = new TextLine(this, s);
            textLine.setFont(this.getFont());
            textLine.setFontMetrics(this.getFontMetrics(this.getFont()));
            textLine.setBackground(this.getBackground());
            textLine.setForeground(this.getForeground());
            textLine.setWidth(this.getSize().width-scrollBarWidth);
            textLine.setInsets(insets);
            textLine.setColumnCount(this.getColumnCount());
            textLine.setWordWrap(this.isWordWrap());
            textLine.setLocked(this.isReadOnly());
            lines.addElement(textLine);

            caret = new Point(0, 0);
            selectionStart = new Point(0, 0);
            selectionEnd = new Point(0, 0);
        }
        else {
            // Delimiters come back as tokens, and atLineStart is true when the next token begins a
            // line. A newline right after text just ends that line; a newline at a line start adds
            // an empty line and keeps atLineStart set; after a trailing newline the loop runs once
            // more to add the final empty line. Example: "a\n" gives "a" and "".
            t = new StringTokenizer(text, "\n", true);
            boolean atLineStart = true;

            while (t.hasMoreTokens() || atLineStart) {
                s = t.hasMoreTokens() ? t.nextToken() : "";
                if (s.equals("\n")) {
                    if (!atLineStart) {
                        atLineStart = true;
                        continue;
                    }
                    s = "";
                }
                else {
                    atLineStart = false;
                }
                // Each line takes this area's font, colours, width less the scroll bar, insets,
                // column count, word wrap and read-only lock.
                textLine = new TextLine(this, s);
                textLine.setFont(this.getFont());
                textLine.setFontMetrics(this.getFontMetrics(this.getFont()));
                textLine.setBackground(this.getBackground());
                textLine.setForeground(this.getForeground());
                textLine.setWidth(this.getSize().width-scrollBarWidth);
                textLine.setInsets(insets);
                textLine.setColumnCount(this.getColumnCount());
                textLine.setWordWrap(this.isWordWrap());
                textLine.setLocked(this.isReadOnly());
                lines.addElement(textLine);
            }
        }

        scrollY = 0;

        caret = new Point(0, 0);
        selectionStart = new Point(0, 0);
        selectionEnd = new Point(0, 0);

        if (repaint) {
            repaint();
        }
    }

    /**
     * Outside line mode the superclass handles the newline. Here the text after the caret becomes
     * a new TextLine inserted directly below, and the caret moves to its column 0.
     */
    protected void insertNewline() {
        String rem;
        TextLine textLine,newTextLine;

        if (!isLineMode()) { 
            super.insertNewline();
            return;
        }

        // As in insertChar, an active selection is turned off and reported before the split.
        if (hasSelection()) {
            setSelectionActive(false);
            if (listener != null) {
                listener.textValueChanged(source);
            }
            updateCaret();
        }
        textLine = (TextLine)lines.elementAt(caret.y);
        rem = textLine.getTextAfterCaret();
        columnHistory.clear();

        // A null or empty remainder gives an empty new line.
        if (rem==null || rem.length() < 1) {
            newTextLine = new TextLine(this, "");
        }
        else {
            newTextLine = new TextLine(this, rem);
        }
        
        newTextLine.setFont(this.getFont());
        newTextLine.setFontMetrics(this.getFontMetrics(this.getFont()));
        newTextLine.setWidth(this.getSize().width-insets.left-insets.right);
        newTextLine.setForeground(this.getForeground());
        newTextLine.setBackground(this.getBackground());
        newTextLine.setInsets(insets);
        newTextLine.setColumnCount(columnCount);
        newTextLine.setWordWrap(this.isWordWrap());
        newTextLine.setLocked(this.isReadOnly());

        lines.insertElementAt(newTextLine, caret.y+1); // insert below the current line

        caret.y++;
		newTextLine.setCaret(0);

        if (autoScroll) {
            ensureCaretVisible();
        }

        // Passing 0 to every line returns the horizontal scroll to the left edge, matching the
        // caret at column 0 of the new line.
        shiftAllLines(0);
        if (listener != null) {
            listener.textValueChanged(source);
        }
        repaint();
    }

    /**
     * Moves the caret one column right, or to the next line from a line end; at the end of the
     * last line nothing changes, not even the column memory.
     */
    protected void moveRight(int selectMode) {
        TextLine textLine;
        TextLine newLine; // next line
        int x;
        Point start,end;

        textLine = (TextLine)lines.elementAt(caret.y);
        x = textLine.getCaret();

        if (caret.y == lines.size()-1 && x == textLine.getText().length() ) {
            // do nothing - at end of last line
            return;
        }

        columnHistory.clear();
        savedColumn = -1;

        clearSelection();

        // start and end are put in text order (line first, then column) so a collapsed selection
        // can use the later end.
        start = selectionStart;
        end = selectionEnd;

        if (end.y < start.y || (end.y==start.y && end.x<start.x) ) { // end before start?
            start = selectionEnd;
            end = selectionStart;
        }

        // moveCaret with pixel x 0 places the caret on the next line before select or collapse
        // handling.
        if (x == textLine.getText().length()) { // at end of line - but not last line
            caret.y++;
            newLine = (TextLine)lines.elementAt(caret.y);
            newLine.moveCaret(false, 0, KeyEvent.VK_RIGHT);

            if (selectMode == 1) { // select mode
                if (textLine.getSelectionState() == 0) {
                    textLine.setSelectionState(1);
                    textLine.setAnchor(x);
                    selectionStart.x = x;
                    selectionStart.y = caret.y-1;
                }
                if (newLine.getSelectionState() == 0) {
                    newLine.setSelectionState(1);
                    newLine.setAnchor(0);
                }
                // When selecting, the move across the break also takes the first character of a
                // non-empty next line: the caret lands on column 1, or 0 for an empty line.
                int moveTo = 0;
                if (newLine.getText().length() > 0) {
                    moveTo = 1;
                }

                selectionEnd.x = moveTo;
                selectionEnd.y = caret.y;
                newLine.setCaret(moveTo);
                newLine.extendSelection(moveTo);
            }
            else { // non-select mode
                // Without select mode an existing selection collapses: the caret jumps to its
                // later end and the selection is cancelled.
                if (hasSelection()) {
                    caret.y = end.y;
                    caret.x = end.x;
                    textLine = (TextLine)lines.elementAt(caret.y);
                    textLine.setCaret(end.x);
                    cancelSelection();
                }
                updateCaret();
            }
        }
        else { // within same line
            // The end-of-line case went to the branch above, so x+1 stays within the line's text
            // length here.
            x++;
            textLine.setCaret(x);


            if (selectMode==1) { // select mode
                if (textLine.getSelectionState() == 0) {
                    textLine.setSelectionState(1);
                    textLine.setAnchor(x-1);
                    selectionStart.x = x-1;
                    selectionStart.y = caret.y;
                }
                selectionEnd.x = x;
                selectionEnd.y = caret.y;
                textLine.extendSelection(x);
            }
            else { // not select mode
                if (hasSelection()) {
                    caret.y = end.y;
                    caret.x = end.x;
                    textLine = (TextLine)lines.elementAt(caret.y);
                    textLine.setCaret(end.x);
                    cancelSelection();
                }
                updateCaret();
            }
        }
        if (autoScroll) {
            ensureCaretVisible();
        }

        repaint();
    }

    /**
     * Returns the largest column remembered for line that is strictly below after, or -1 when
     * there is no history at all, none for this line, or none below after. Example: [12, 40, 55]
     * with after 40 gives 12.
     */
    protected int findPreviousColumn(int line, int after) {
        Vector vec;
        int i,ans,y;
        ans = -1;

        if (columnHistory.size() == 0) 
            return ans;

        if (columnHistory.containsKey(""+line)) {
            vec = (Vector)columnHistory.get(""+line);
            for (i=0; i<vec.size(); i++) {
                y = ((Integer)vec.elementAt(i)).intValue();
                if (y < after) {
                    ans = Math.max(ans, y);
                }
            }
            return ans;
        }
        return -1;
    }


    /**
     * Moves the caret one column left, or to the end of the previous line from column 0. At column
     * 0 on a horizontally scrolled line the first press only resets the scroll and returns; at the
     * start of the first line nothing happens.
     */
    protected void moveLeft(int selectMode) {
        TextLine textLine;
        TextLine newLine; // previous line
        int x;
        Point start,end;
        Point temp;

        textLine = (TextLine)lines.elementAt(caret.y);
        x = textLine.getCaret();

        if (x == 0) {
            if (textLine.getScrollX() > 0) {
                shiftAllLines(0);
                repaint();
                return;
            }
            if (caret.y == 0) { // do nothing
                return;
            }
        }

        columnHistory.clear();
        savedColumn = -1;

        clearSelection();

        start = selectionStart;
        end = selectionEnd;

        // start and end are swapped into text order so a collapsed selection can use the earlier
        // end.
        if (end.y < start.y || (end.y==start.y && end.x<start.x)) {
            temp = start;
            start = end;
            end = temp;
        }

        if (x == 0) { // at start of line - but not first line
            caret.y--;
            newLine = (TextLine)lines.elementAt(caret.y);
            // The component width is passed as pixel x; the caret moveCaret produces is where the
            // previous line's selection gets anchored.
            newLine.moveCaret(true, getSize().width, KeyEvent.VK_LEFT);

            if (selectMode == 1) { // select mode
                if (textLine.getSelectionState() == 0) {
                    textLine.setSelectionState(1);
                    textLine.setAnchor(0);
                    selectionStart.y = caret.y+1;
                    selectionStart.x = 0;
                }
                if (newLine.getSelectionState() == 0) {
                    newLine.setSelectionState(1);
                    newLine.setAnchor(newLine.getCaret());
                }
                // Mirror of moveRight: in select mode the move across the break also takes the
                // last character of a non-empty previous line, so the caret ends one column before
                // where moveCaret put it.
                int moveTo = newLine.getCaret();
                if (newLine.getText().length() > 0) {
                    moveTo -= 1;
                }

                newLine.setCaret(moveTo);
                selectionEnd.x = moveTo;
                selectionEnd.y = caret.y;
                newLine.extendSelection(moveTo);
            }
            else { // non-select mode
                // Without select mode an existing selection collapses to its earlier end.
                if (hasSelection()) {
                    caret.y = start.y;
                    caret.x = start.x;
                    textLine = (TextLine)lines.elementAt(caret.y);
                    textLine.setCaret(start.x);
                    cancelSelection();
                }
                updateCaret();
            }
        }
        else { // within same line
            x -= 1;
            textLine.setCaret(x);
            if (selectMode == 1) { // select mode
                if (textLine.getSelectionState() == 0) {
                    textLine.setSelectionState(1);
                    textLine.setAnchor(x+1);
                    selectionStart.x = x+1;
                    selectionStart.y = caret.y;
                }
                selectionEnd.x = x;
                selectionEnd.y = caret.y;
                textLine.extendSelection(x);
            }
            else { // not select mode
                if (hasSelection()) {
                    caret.y = start.y;
                    caret.x = start.x;
                    ((TextLine)lines.elementAt(caret.y)).setCaret(start.x);
                    cancelSelection();
                }
                updateCaret();
            }
            // In an editable area, a caret left of the left inset plus 2 pixels scrolls all lines
            // back by half the component width, clamped at 0. Example: scrollX 300 and width 400
            // give 100.
            if (!isReadOnly()) {       
                if (textLine.getCaretPoint().x < (insets.left+2)) {
                    int t;
                    t = textLine.getScrollX() - this.getSize().width/2;
                    if (t < 0)
                        t = 0;
                    shiftAllLines(t);
                }
            }
        }
        if (autoScroll) {
            ensureCaretVisible();
        }
        repaint();
    }

    /**
     * Returns the smallest column remembered for line that is strictly above from, or -1 when
     * there is none. Example: [10, 4] with from 4 gives 10; with from 0 a remembered column 0 is
     * never returned.
     */
    protected int findNextColumn(int line, int from) {
        Vector vec;
        int i,ans,y;
        ans = -1;
        if (columnHistory.size() == 0) 
            return ans;
        if (columnHistory.containsKey(""+line)) {
            vec = (Vector)columnHistory.get(""+line);
            for (i=0; i<vec.size(); i++) {
                y = ((Integer)vec.elementAt(i)).intValue();
                if (y > from) {
                    ans = (ans==-1) ? y : Math.min(ans, y);
                }
            }
            return ans;
        }
        return -1;
         
    }

    /**
     * Moves the caret down one step. When canMoveDown holds the caret goes to the next line, or on
     * the last line to its end through moveToLineEnd; otherwise it stays on this line and advances
     * to the next remembered column, or to the line end when none is remembered.
     */
    protected void moveDown(int selectMode) {
        TextLine textLine = (TextLine)lines.elementAt(caret.y);
        TextLine newTextLine;
        int a,x,xa;

        if (textLine.canMoveDown() && caret.y == lines.size()-1) {
            moveToLineEnd(selectMode);
            return;
        }

        clearSelection();

        if (textLine.canMoveDown()) {
            // Records the column being left, then saves or reuses the pixel x as moveUp does.
            rememberColumn(caret.y, textLine.getCaret());
            x = 0;

            if (savedColumn == -1) {
                savedColumn = textLine.getCaretPoint().x;
                x = savedColumn;
            } else {
                x = savedColumn;
            }

            caret.y++;
            newTextLine = (TextLine)lines.elementAt(caret.y);

            // On the new line the smallest remembered column above 0 wins over placement by pixel
            // x.
            a = findNextColumn(caret.y, 0);
            if (a == -1) {
                newTextLine.moveCaret(false, x, KeyEvent.VK_DOWN);
            }
            else {
                newTextLine.setCaret(a);
            }

            // Selecting downward: the old line is extended to its end, the new line is anchored at
            // column 0 and extended to the caret, so the selection spans the break; starting a new
            // selection under autoScroll also stores scrollY in savedScroll.
            if (selectMode == 1) { // select mode
                if (textLine.getSelectionState() == 0) {
                    textLine.setSelectionState(1);
                    textLine.setAnchor(textLine.getCaret());
                    selectionStart.x = textLine.getCaret();
                    selectionStart.y = caret.y-1;
                    if (autoScroll) {
                        savedScroll = scrollY;
                    }
                }
                textLine.extendSelection(textLine.getText().length()); // extend to end of line
                if (newTextLine.getSelectionState() == 0) {
                    newTextLine.setSelectionState(1); // anchor at start of next line
                    newTextLine.setAnchor(0);
                }
                selectionEnd.x = newTextLine.getCaret();
                selectionEnd.y = caret.y;
                newTextLine.extendSelection(newTextLine.getCaret());
            }
            else { // non-select mode
                if (textLine.getSelectionState() != 0) {
                    cancelSelection();
                }
                updateCaret();
            }
        }
        else { // middle line
            // Example: history [10] and caret 4 stores 4 and moves to 10; with nothing above 4
            // remembered, setCaretAtEnd is used.
            xa = textLine.getCaret();
            rememberColumn(caret.y, xa);
            a = findNextColumn(caret.y, xa);
            if (a == -1) {
                textLine.setCaretAtEnd();
            }
            else {
                textLine.setCaret(a);
            }

            x = textLine.getCaret();

            if (selectMode == 1) { // select mode
                if (textLine.getSelectionState() == 0) {
                    textLine.setSelectionState(1);
                    textLine.setAnchor(xa);
                    selectionStart.x = xa;
                    selectionStart.y = caret.y;
                    if (autoScroll) {
                        savedScroll = scrollY;
                    }
                }
                selectionEnd.x = x;
                selectionEnd.y = caret.y;
                textLine.extendSelection(x);
            }
            else { // non-select mode
                if (textLine.getSelectionState() != 0) {
                    cancelSelection();
                }
                updateCaret();
            }
        }

        if (autoScroll) {
            ensureCaretVisible();
        }

        repaint();
    }

    /**
     * Deletes the character before the caret or joins the line onto the previous one from column
     * 0; with a selection it instead turns the selection off and reports a change. Clears
     * columnHistory but leaves savedColumn.
     */
    protected void deleteBackward() {
        TextLine textLine;
        String text;

        columnHistory.clear();

        if (hasSelection()) {
            setSelectionActive(false);
            if (listener != null) {
                listener.textValueChanged(source);
            }
            updateCaret();
        }
        else {
            textLine = (TextLine)lines.elementAt(caret.y);

            // In an editable area at column 0, a horizontally scrolled line only resets the
            // scroll, and the start of the first line deletes nothing; otherwise only the very
            // start of the text returns early.
            if (!isReadOnly() && (textLine.getCaret() == 0)) {
                if (textLine.getScrollX() > 0) {
                    shiftAllLines(0);
                    repaint();
                    return;
                }
                if (caret.y == 0) { // beginning of text
                    return;
                }
            }
            else {
                if (caret.y == 0 && textLine.getCaret() == 0) {
                    return;
                }
            }
            clearSelection();

            if ( textLine.getCaret() == 0) {
                // join the current line onto the previous one
                text = textLine.getText();
                TextLine prevTextLine = (TextLine)lines.elementAt(caret.y-1);
                // The caret is set to the previous line's old length before appending, so it ends
                // at the join point. Example: "ab" joined with "cd" leaves the caret at column 2
                // of "abcd".
                prevTextLine.setCaret((prevTextLine.getText()).length());

                prevTextLine.setText(prevTextLine.getText() + text);

                lines.removeElement(textLine); // delete current line from vector
                // caret.y follows the joined line, which now sits one index up.
                caret.y--;
            }
            else {
                textLine.deleteBackward();
            }
            if (listener != null) {
                listener.textValueChanged(source);
            }
            updateCaret();
        }
        if (autoScroll) {
            ensureCaretVisible();
        }
        repaint();
    }

    /**
     * True only with lineEditing on and a single row; insertNewline uses it to choose between its
     * own split and the superclass.
     */
    public boolean isLineMode() {
        return lineEditing && (getRows() == 1);
    }

    /**
     * Deletes the character after the caret or pulls the next line up from a line end; with a
     * selection it turns the selection off as deleteBackward does. At the end of the last line it
     * returns before scrolling or repainting.
     */
    protected void deleteForward() {
        TextLine textLine;
        String text, newText;

        columnHistory.clear();

        if (hasSelection()) {
            setSelectionActive(false);
            if (listener != null) {
                listener.textValueChanged(source);
            }
            updateCaret();
        }
        else { // no selection
            textLine = (TextLine)lines.elementAt(caret.y);

            if (textLine.isAtLineEnd() && (caret.y >= (lines.size()-1)) ) {
                return; // at end of text
            }
            // The next line's text is appended to this one and the next TextLine removed; the
            // caret column is not moved, so it stays at the join.
            if (textLine.isAtLineEnd()) { // at line end but not last line
                text = textLine.getText();
                TextLine nextTextLine = (TextLine) lines.elementAt(caret.y + 1);
                newText = text + nextTextLine.getText();
                lines.removeElement(nextTextLine);

                textLine.setText(newText);
            }
            else {
                textLine.deleteForward();
            }
            if (listener != null) {
                listener.textValueChanged(source);
            }
        }
        if (autoScroll) {
            ensureCaretVisible();
        }
        repaint();
    }

    public LineTextArea() {
        this("");
    }

    /**
     * After the superclass handles a press, the column memory is reset, since a click can put the
     * caret anywhere and old columns no longer apply.
     */
    protected void processMouseEvent(MouseEvent me) {
        super.processMouseEvent(me);
        if (me.getID() == MouseEvent.MOUSE_PRESSED) {
            // reset column memory
            columnHistory.clear();
            savedColumn = -1;
        }
    }
}
