import java.util.Vector;

/**
 * A labelled tree node: the base of DialogState. The two indexes select the images drawn for the
 * node when it is collapsed and when it is expanded (-1: none).
 */
public class TreeChildNode extends DefaultTreeNode
{
    String label;
    int collapsedImage;
    int expandedImage;
    boolean expanded;

    /**
     * A new node starts collapsed, with no children.
     */
    public TreeChildNode(String label, int collapsedImage, int expandedImage)
    {
        this.label = label;
        this.collapsedImage = collapsedImage;
        this.expandedImage = expandedImage;
    }

    /**
     * The direct children in their sibling order.
     */
    public Vector getChildren()
    {
        Vector children = new Vector();
        // A new Vector is built on each call, so adding to or removing from it does not change the
        // tree.
        for (TreeNode child = firstChild; child != null; child = child.nextSibling)
            children.addElement(child);
        return children;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    /**
     * Drops the children and collapses the node, so they are fetched again when it is opened.
     */
    public void reload()
    {
        // Children go first, so the node is left closed and empty.
        removeAllChildren();
        setExpanded(false);
    }
}
