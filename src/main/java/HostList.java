/*
 * Keeps one shared host list, with every method synchronized on that instance. find returns the
 * first name that matches ignoring case, add does not reject duplicates, and getItems returns a
 * new array copy.
 */
import java.util.Vector;

/**
 * The hosts added in the Swing front end, one Item a host name.
 */
public class HostList {

    private static final HostList instance = new HostList();
    private final Vector items = new Vector();

    public static HostList getInstance() {
	return instance;
    }

    public synchronized Item find(String name) {
	for (int i = 0; i < items.size(); i++) {
	    Item item = (Item)items.elementAt(i);
	    if (item.getName().equalsIgnoreCase(name)) {
		return item;
	    }
	}
	return null;
    }

    public synchronized void add(Item item) {
	items.addElement(item);
    }

    public synchronized Item[] getItems() {
	Item[] all = new Item[items.size()];
	items.copyInto(all);
	return all;
    }
}
