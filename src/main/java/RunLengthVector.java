import java.io.Serializable;
import java.util.Vector;

/**
 * Vector of ints stored as runs of equal values, used by the grid for row heights, column
 * widths and the cell selection. Indexes are 0-based. Each run is a RunSegment holding the
 * value in z, the first index in x and the run length in y.
 */
class RunLengthVector
    implements Serializable
{
    private Vector runs = new Vector();
    private int length;

    static final long serialVersionUID = 4160914787353421063L;

    public RunLengthVector( int length, int initialValue )
    {
        setLength( length, initialValue );
    }

    public int getLength()
    {
        return length;
    }

    private RunSegment runAt( int i )
    {
        return (RunSegment)runs.elementAt( runIndex( i ) );
    }

    // binary search for the run holding index i
    private int runIndex( int i )
    {
        // Finds the last run whose first index is at most i. Runs stay sorted by x and cover 0 to
        // length-1 without gaps, so i must lie in that range and the vector must not be empty.
        int lo = 0, hi = runs.size() - 1;
        while ( lo < hi )
        {
            // Rounding mid up keeps lo moving when hi is lo + 1, so the loop ends.
            int mid = ( lo + hi + 1 ) / 2;
            if ( ((RunSegment)runs.elementAt( mid )).x <= i )
                lo = mid;
            else
                hi = mid - 1;
        }
        return lo;
    }

    public int getRunValue( int i )
    {
        return runAt( i ).z;
    }

    public void setValueAt( int i, int value )
    {
        int r = runIndex( i );
        RunSegment seg = (RunSegment)runs.elementAt( r );
        if ( seg.z == value )
            return;
        int end = seg.x + seg.y;
        // The run is split around i. Each insert goes at r and pushes the earlier ones right, so
        // they end as left part, new run, right part. For example, value 5 over 0..3 with index 2
        // set to 7 gives 5 over 0..1, 7 at 2 and 5 at 3.
        runs.removeElementAt( r );
        if ( i + 1 < end )
            runs.insertElementAt( new RunSegment( seg.z, i + 1, end - i - 1 ), r );
        runs.insertElementAt( new RunSegment( value, i, 1 ), r );
        if ( i > seg.x )
        {
            runs.insertElementAt( new RunSegment( seg.z, seg.x, i - seg.x ), r );
            r++;
        }
        // r now points at the new run. Merging with the next run first keeps r - 1 pointing at the
        // run before it.
        merge( r );
        merge( r - 1 );
    }

    // joins run r with run r + 1 when they hold the same value
    private void merge( int r )
    {
        if ( r < 0 || r + 1 >= runs.size() )
            return;
        RunSegment a = (RunSegment)runs.elementAt( r );
        RunSegment b = (RunSegment)runs.elementAt( r + 1 );
        if ( a.z == b.z )
        {
            a.y += b.y;
            runs.removeElementAt( r + 1 );
        }
    }

    /** Sets every element to value. */
    public void setRunValue( int value )
    {
        int n = length;
        runs.removeAllElements();
        length = 0;
        setLength( n, value );
    }

    /** Sets count elements, stride apart, starting at start. */
    public void setStrided( int start, int stride, int count, int value )
    {
        for ( int k = 0; k < count; k++ )
            setValueAt( start + k * stride, value );
    }

    /** Cuts the vector to n elements, or fills the new ones with fill. */
    public void setLength( int n, int fill )
    {
        if ( n < length )
        {
            int r = runIndex( n );
            RunSegment seg = (RunSegment)runs.elementAt( r );
            // Runs starting at or past n are dropped, and the run holding n is kept, trimmed, only
            // when it starts before n. An n of 0 empties the runs.
            runs.setSize( seg.x < n ? r + 1 : r );
            if ( seg.x < n )
                seg.y = n - seg.x;
        }
        else if ( n > length )
        {
            runs.addElement( new RunSegment( fill, length, n - length ) );
            // Joins the new tail with the previous run when the values match. With no earlier run
            // the index is -1 and nothing happens.
            merge( runs.size() - 2 );
        }
        length = n;
    }

    /** Sum of the elements 0 to idx. */
    public int getOffsetOf( int idx )
    {
        int sum = 0;
        for ( int r = 0; r < runs.size(); r++ )
        {
            RunSegment seg = (RunSegment)runs.elementAt( r );
            if ( seg.x > idx )
                break;
            sum += seg.z * Math.min( seg.y, idx - seg.x + 1 );
        }
        return sum;
    }

    public int totalSize()
    {
        return getOffsetOf( length - 1 );
    }

    /**
     * 1-based index of the element holding the offset, the elements being taken as sizes:
     * element i covers the offsets above the sum of the ones before it, up to and with its end.
     * Returns 0 when the offset is not above 0 or lies past the end.
     */
    public int indexAtOffset( int offset )
    {
        int sum = 0;
        for ( int r = 0; offset > 0 && r < runs.size(); r++ )
        {
            RunSegment seg = (RunSegment)runs.elementAt( r );
            // A run of zeros never meets this test, since the offset is already above sum.
            // Example: three elements of 10 and offset 25 give 0 + (25 + 9) / 10 = 3.
            if ( sum + seg.z * seg.y >= offset )
                return seg.x + ( offset - sum + seg.z - 1 ) / seg.z;
            sum += seg.z * seg.y;
        }
        return 0;
    }

    /** First index holding value, or -1. */
    public int getIndexAt( int value )
    {
        for ( int r = 0; r < runs.size(); r++ )
            if ( ((RunSegment)runs.elementAt( r )).z == value )
                return ((RunSegment)runs.elementAt( r )).x;
        return -1;
    }

    /** Last index holding value, or -1. */
    public int lastEndOf( int value )
    {
        for ( int r = runs.size() - 1; r >= 0; r-- )
        {
            RunSegment seg = (RunSegment)runs.elementAt( r );
            if ( seg.z == value )
                return seg.x + seg.y - 1;
        }
        return -1;
    }
}
