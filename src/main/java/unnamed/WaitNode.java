package unnamed;

/**
 * A thread waiting in a <code>WaitQueue</code>. A producer's node holds its
 * item in <code>value</code> until a consumer takes it (then <code>value</code>
 * is null); a consumer's node starts empty and gets the item in <code>value</code>.
 */
public class WaitNode {
    Object value;
    Object item;
    WaitNode next;

    public WaitNode() {
    }

    /**
     * item keeps the original object even after a consumer sets value to null.
     */
    public WaitNode(Object x) {
        value = x;
        item = x;
    }
}
