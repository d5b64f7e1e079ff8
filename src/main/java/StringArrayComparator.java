/**
 * Orders two entries of the inherited data array, given by index, with String compareTo.
 */
class StringArrayComparator extends ArraySorter {

	private final DataEntryDialog owner;

	public int compare(int obj1, int obj2){
		return (((String) this.data[obj1]).
			compareTo((String) this.data[obj2]));
	}

	StringArrayComparator(DataEntryDialog flyr){
		this.owner = flyr;
	}
}
