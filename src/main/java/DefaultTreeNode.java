/**
 * Tree node that can hide one level of the tree while it is navigated. Every node reads the depth
 * d stored on the root through getDepth2. When d is positive, nodes with d+1 ancestors report
 * their grandparent as parent and, at the ends of their own sibling list, step into their cousins.
 * Nodes with d-1 ancestors report their first grandchild as first child. With d = 1 the root's
 * children vanish: the root's first child is its first grandchild, and the grandchildren chain
 * into one sibling list under the root.
 */
public class DefaultTreeNode extends TreeNode
{
    /**
     * Only the root's value is read; set on any other node it has no effect.
     */
    int depth;

    // With a positive depth on the root, the level at that depth is skipped
    // when walking the tree.
    public TreeNode getNextSibling()
    {
        if(getDepth2() > 0 && countAncestors() == getDepth2() + 1
            && nextSibling == null)
        {
            TreeNode nephewNode = null;
            TreeNode parentNode = parent;
            if(parentNode == null)
                return null;
            // Only one hop: when the parent's next sibling has no children, the result is null
            // even if later siblings of the parent have some.
            nephewNode = parentNode.nextSibling;
            if(nephewNode == null)
                return null;
            else
                return nephewNode.firstChild;
        }
        else
            return nextSibling;
    }

    public int getDepth2()
    {
        return ((DefaultTreeNode)getRoot()).depth;
    }

    /**
     * Counts parent links up to the root, so the root gives 0 and its children give 1. Each call
     * walks the whole path again.
     */
    public int countAncestors()
    {
        TreeNode ancestor = parent;
        int counter = 0;
        for(; ancestor != null; counter++)
            ancestor = ancestor.parent;
        return counter;
    }

    public TreeNode getPreviousSibling()
    {
        if(getDepth2() > 0 && countAncestors() == getDepth2() + 1
            && previousSibling == null)
        {
            TreeNode auntNode = null;
            TreeNode siblingCandidate = null;
            TreeNode parentNode = parent;
            if(parentNode == null)
                return null;
            auntNode = parentNode.previousSibling;
            if(auntNode == null)
                return null;
            // Walks to the end of the aunt's child list and returns its last child.
            siblingCandidate = auntNode.firstChild;
            if(siblingCandidate == null)
                return null;
            while(siblingCandidate.nextSibling != null)
                siblingCandidate = siblingCandidate.nextSibling;
            return siblingCandidate;
        }
        else
            return previousSibling;
    }

    public TreeNode getParent()
    {
        if(getDepth2() > 0 && parent != null
            && countAncestors() == getDepth2() + 1)
            return parent.parent;
        else
            return parent;
    }

    public TreeNode getFirstChild()
    {
        if(firstChild != null && getDepth2() > 0
            && countAncestors() == getDepth2() - 1)
            return firstChild.firstChild;
        else
            return firstChild;
    }
}
