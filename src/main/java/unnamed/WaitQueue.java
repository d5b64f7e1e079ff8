/*
 * Keeps waiting threads' nodes in a singly linked list, appending at last and removing from head.
 */
package unnamed;

/**
 * First in, first out queue of waiting threads' nodes.
 */
public class WaitQueue {
    private WaitNode head;
    private WaitNode last;

    public void enqueue(WaitNode node) {
        if (last == null) head = node;
        else last.next = node;
        last = node;
    }

    public WaitNode dequeue() {
        WaitNode node = head;
        if (node != null) {
            head = node.next;
            // An emptied queue must clear last as well, or the next enqueue would link onto a
            // removed node.
            if (head == null) last = null;
            node.next = null;
        }
        return node;
    }
}
