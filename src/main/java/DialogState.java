/*
 * Tree node carrying a value, an enabled flag, bounds, anchor and index fields and a state, built
 * on the first-child and next-sibling links of TreeChildNode. Children are reached either by index
 * into the inherited children vector (getChild) or by walking sibling links (getChildAt,
 * getChildCount), and findByValue searches the subtree depth-first. A new node starts enabled with
 * state 1, and setting state 1 also expands it.
 */
import java.awt.Rectangle;

public class DialogState extends TreeChildNode {
    boolean enabled;
    Rectangle bounds;
    int anchorX;
    int anchorY;
    int startIndex;
    int endIndex;
    int state;
    Object value;

    public void setValue(Object obj) {
        value = obj;
    }

    public DialogState getChild(int i) {
        int j = getChildren().size();
        // Out-of-range indexes, negatives included, give null instead of an exception.
        if (i < 0 || i >= j)
            return null;
        else
            return (DialogState) ((getChildren()).elementAt(i));
    }

    public boolean attach(DialogState dialogstate) {
        if (dialogstate == null)
            return false;
        else
            return isChildOf(dialogstate);
    }

    public void removeNode(DialogState dialogstate) {
        dialogstate.removeFromParent();
    }

    public int getDepth() {
        // Counts this node's 1-based position among its siblings: if this node is the first
        // sibling the result is 1, if it is the third it is 3.
        int i = 1;
        for (TreeNode treenode = (DialogState) getFirstSibling(); treenode != this; treenode = (DialogState) treenode.getNextSibling())
            i++;

        return i;
    }

    public DialogState(String s) {
        super(s, -1, -1);
        enabled = true;
        startIndex = -1;
        endIndex = -1;
        anchorX = 0;
        anchorY = 0;
        value = null;
        state = 1;
    }

    public Object getValue() {
        return value;
    }

    public DialogState findByValue(Object obj) {
        // Compares references, not equals, so only the very same object matches; this node is
        // tested before any of its children.
        if (value == obj)
            return this;
        DialogState dialogstate = null;
        int i = 0;
        // a null child leaves the index unchanged
        for (int j = getChildCount(); dialogstate == null && i < j; )
            try
            {
                dialogstate = getChild(i).findByValue(obj);
                i++;
            }
            catch (NullPointerException nullpointerexception)
            {
            }

        return dialogstate;
    }

    public void applyAll() {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).applyAll();

    }

    public void setState(int i) {
        state = i;
        if (state == 1)
            setExpanded(true);
    }

    public int getChildCount() {
        int i = 0;
        for (TreeNode treenode = (DialogState) getFirstChild(); treenode != null; )
            try
            {
                treenode = (DialogState) treenode.getNextSibling();
                i++;
            }
            catch (NullPointerException nullpointerexception)
            {
            }

        return i;
    }

    public DialogState getChildAt(int i) {
        DialogState dialogstate = (DialogState) getFirstChild();
        // Walks i sibling links from the first child; an index past the last child yields null.
        for (int j = 0; dialogstate != null && j < i; j++)
            if (dialogstate != null)
                dialogstate = (DialogState) dialogstate.getNextSibling();

        return dialogstate;
    }

}
