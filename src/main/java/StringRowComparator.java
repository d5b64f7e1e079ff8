/**
 * Orders two entries of the inherited data array with String.compareTo, so the comparison is
 * case-sensitive.
 */
class StringRowComparator extends ArraySorter
{
	private final EditHostDialog owner;

	public int compare(int i1, int i2)
	{
		String rowKey1 = (String)data[i1];
		String rowKey2 = (String)data[i2];
		return rowKey1.compareTo(rowKey2);
	}

	StringRowComparator(EditHostDialog edithostdialog)
	{
		owner = edithostdialog;
	}
}
