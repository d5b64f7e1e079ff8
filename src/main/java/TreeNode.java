/*
 * Keeps a tree as parent links plus, for each node, a doubly linked chain of children starting at
 * firstChild, so finding a last child or appending walks that chain. The insertion methods link a
 * new node and set its parent, removeFromParent unlinks one, and the navigation methods walk the
 * links to give pre-order successors and predecessors, depths, roots and leaves. Expand and
 * collapse go through setExpanded, which does nothing here.
 */
import java.io.Serializable;

public class TreeNode implements Serializable
{
   /**
    * The root has a null parent; siblings are chained through nextSibling and previousSibling, and
    * a parent's firstChild is the head of that chain.
    */
   protected TreeNode parent = null;
   protected TreeNode nextSibling;
   protected TreeNode previousSibling;
   protected TreeNode firstChild;
   
   public TreeNode getFirstChild() {
      return firstChild;
   }

   public TreeNode getLastSibling() {
      TreeNode current = this;
      while (current.getNextSibling() != null) {
         current = current.getNextSibling();
      }
      return current;
   }

   public TreeNode getLastChild() {
      TreeNode child = getFirstChild();
      if (child == null) {
         return null;
      } else {
         return child.getLastSibling();
      }
   }

   public void setExpanded(boolean expanded) {
   }

   public TreeNode getRoot() {
      TreeNode root = this;
      while (root.parent != null)
         root = root.parent;
      return root;
   }

   /**
    * Counts edges up to the root: the root gives 0 and its children 1.
    */
   public int getDepth() {
      TreeNode parent = getParent();
      int depth = 0;
      while (parent != null) {
         parent = parent.getParent();
         depth++;
      }
      return depth;
   }

   public void collapse() {
      this.setExpanded(false);
   }

   /**
    * Each removeFromParent call moves the parent's firstChild on to the next sibling, so the loop
    * ends once the chain is empty.
    */
   public void removeAllChildren() {
      TreeNode myFirstChild;

      while ((myFirstChild = getFirstChild()) != null) {
         myFirstChild.removeFromParent();
      }
   }

   /**
    * Pre-order successor: the first child, else the next sibling, else the next sibling of the
    * nearest ancestor that has one; null after the last node. For root A with children B (holding
    * C) and D, C is followed by D.
    */
   public TreeNode getNextNode() {
      if (getFirstChild() != null)
         return getFirstChild();
      else if (getNextSibling() != null) {
         return getNextSibling();
      }

      TreeNode parent = this;
      while (parent.getParent() != null) {
         parent = parent.getParent();
         if (parent.getNextSibling() != null) {
            return parent.getNextSibling();
         }
      }
      return null;
   }

   /**
    * True only when this is a strict ancestor of anotherNode; a node is not its own descendant,
    * and null gives false.
    */
   public boolean isNodeDescendant(TreeNode anotherNode) {
       if (anotherNode == null)
           return false;
       TreeNode parent = anotherNode;
       while (parent.getParent() != null) {
           parent = parent.getParent();
           if (parent == this)
               return true;
       }
       return false;
   }

   /**
    * True when anotherNode is a strict ancestor of this node; a node is not its own ancestor.
    */
   public boolean isNodeAncestor(TreeNode anotherNode) {
      TreeNode current = this;
      TreeNode parent = getParent();
      while (parent != null) {
         if (parent == anotherNode) {
            return true;
         }
         parent = parent.getParent();
      }
      return false;
   }

   public boolean hasChildren() {
      if (firstChild != null) {
         return true;
      } else {
         return false;
      }
   }

   public TreeNode getParent() {
      return parent;
   }

   /**
    * Splices this node out of its siblings' chain and advances the parent's firstChild when this
    * node was the head. The node must have a parent, because on a root parent.firstChild throws a
    * NullPointerException.
    */
   public void removeFromParent() {
      if (nextSibling != null)
         nextSibling.previousSibling = previousSibling;
      if (previousSibling != null)
         previousSibling.nextSibling = nextSibling;
      if (parent.firstChild == this) {
         parent.firstChild = nextSibling;
      }
      parent = null;
   }

   /**
    * Pre-order predecessor: the deepest last descendant of the previous sibling, or the parent for
    * a first child; null for the root.
    */
   public TreeNode getPreviousNode() {
      if (getPreviousSibling() != null) {
         TreeNode lastLeaf = getPreviousSibling().getLastLeaf();
         if (lastLeaf != null) {
            return lastLeaf;
         } else {
            return getPreviousSibling();
         }
      } else {
         return getParent();
      }
   }

   public void expand() {
      this.setExpanded(true);
   }

   public TreeNode() {
      previousSibling = null;
      firstChild = null;
   }

   /**
    * Counts direct children only; a grandchild gives false.
    */
   public boolean isChildOf(TreeNode anotherNode) {
      if (parent == anotherNode) {
         return true;
      }
      return false;
   }

   /**
    * Follows last children downward; a childless node is its own last leaf.
    */
   public TreeNode getLastLeaf() {
      TreeNode child = getLastChild();
      if (child != null) {
         return child.getLastLeaf();
      } else {
         return this;
      }
   }

   // insertHow: 0 inserts at the start, 1 at the end, 2 (sorted) falls back to the end
   public boolean insertChild(TreeNode newNode, int insertHow) {
      if (insertHow == 2) {
         System.out.println("WARNING:  haven't implemented TREENODE_SORT");
         insertHow =1; // until TREENODE_SORT gets implemented
      }
      newNode.parent = this;
      // On an empty child chain the new node becomes the only child, whatever the mode.
      if (firstChild == null) { //this node has no children yet
         firstChild = newNode;
         newNode.nextSibling = null;         
         newNode.previousSibling = null; 
         return true;
      } else {
         if (insertHow == 1) {
            // Add the new node to end of list
            TreeNode temp = firstChild;
            while (temp.nextSibling != null) {
               temp = temp.nextSibling;
            }
            temp.nextSibling = newNode;
            newNode.previousSibling = temp;
            newNode.nextSibling = null;
         } else if (insertHow == 0) {
           // Add the new node before any siblings.
            newNode.previousSibling = null;         
            newNode.nextSibling = firstChild;
            firstChild.previousSibling = newNode;
            firstChild = newNode;
         }
      }
      return true;
   }

   /**
    * Always returns false and changes nothing.
    */
   public boolean insertChildAt(int insertHow, TreeNode newNode) {
      return false;
   }

   public TreeNode getPreviousSibling() {
      return previousSibling;
   }

   /**
    * Follows first children downward starting from firstChild, so a childless node yields null
    * rather than itself.
    */
   public TreeNode getFirstLeaf() {
      TreeNode current = firstChild;

      if (current != null) {
         while (current.getFirstChild() != null) {
            current = current.getFirstChild();
         }
      }
      return current;
   }

   public TreeNode getFirstSibling() {
      TreeNode current = this;
      while (current.getPreviousSibling() != null) {
         current = current.getPreviousSibling();
      }
      return current;
   }

   /**
    * A null reference appends at the end; otherwise reference must be one of this node's children,
    * or false is returned. With no children the new node becomes the only child, whatever
    * reference is.
    */
   public boolean insertAfter(TreeNode newNode, TreeNode reference) {
      if (reference == null) {
         return insertChild(newNode, 1);
       }
      newNode.parent = this;
      if (firstChild != null) {
         boolean foundNode = false;
         TreeNode current = firstChild;
         while (current != null) {
            if (current == reference) {
               foundNode = true;
               break;
            }
            current = current.nextSibling;
         }
         if (!foundNode) {
            return false;
         }
         newNode.nextSibling = reference.nextSibling;
         newNode.previousSibling = reference;
         if (reference.nextSibling != null) {
            reference.nextSibling.previousSibling = newNode;
         }
         reference.nextSibling = newNode;
         return true;
      } else {
         firstChild = newNode;
         newNode.nextSibling = null;
         newNode.previousSibling = null;
         return true;
      }
   }

   public TreeNode getNextSibling() {
      return nextSibling;
   }

   /**
    * Appends at the end through insertAfter with no reference, which falls back to insertChild
    * mode 1.
    */
   public boolean appendChild(TreeNode newNode) {
      return insertAfter(newNode, null);
   }

}
