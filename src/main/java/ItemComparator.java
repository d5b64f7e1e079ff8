/**
 * Ordering strategy comparing two Item values, returning an int result.
 */
public interface ItemComparator {

    int compare(Item item, Item item1);
}
