/**
 * A host of the Swing front end's table: its name, where its files are (the share) and its
 * machine type, which the first column shows.
 */
public class Item {

    private final String name;
    private final String location;
    private final String type;

    public Item(String name, String location, String type) {
	this.name = name;
	this.location = location;
	this.type = type;
    }

    public String getName() {
	return name;
    }

    public String getLocation() {
	return location;
    }

    /**
     * The type is what the table's first column shows; the name and location are read only through
     * their getters.
     */
    public String toString() {
	return type;
    }
}
