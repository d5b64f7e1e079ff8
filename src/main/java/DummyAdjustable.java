/*
 * Adjustable that only stores scroll values and keeps them consistent; adding or removing
 * listeners does nothing, so no change notifies anyone.
 */
import java.awt.Adjustable;
import java.awt.event.AdjustmentListener;

class DummyAdjustable implements Adjustable {
    public int getBlockIncrement() { return blockIncrement; }
    public int getMaximum() { return maximum; }
    public int getMinimum() { return minimum; }
    public int getOrientation() { return orientation; }
    public int getUnitIncrement() { return unitIncrement; }
    public int getValue() { return value; }
    public int getVisibleAmount() { return visibleAmount; }

    public DummyAdjustable( int orientation ) {
	this.orientation = orientation;
	}

    public String toString() {
	return "GridSB"
		+",val="+value+",vis="+visibleAmount
		+",min="+minimum+",max="+maximum
		+( orientation == Adjustable.VERTICAL ? ",vert" : ",horz" );
	}

    /**
     * Clamps before storing, in this order: maximum at least minimum plus 1, visible amount
     * between 1 and the range, value between minimum and maximum minus visible amount. Example:
     * (95, 20, 0, 100) stores value 80.
     */
    void setValues(
	int value,
	int visibleAmount,
	int minimum,
	int maximum ) {

	if ( maximum <= minimum )
	    maximum = minimum + 1;

	if ( visibleAmount > ( maximum - minimum ) )
	    visibleAmount = ( maximum - minimum );

	if ( visibleAmount < 1 )
	    visibleAmount = 1;

	if ( value < minimum )
	    value = minimum;

	if ( value > ( maximum - visibleAmount ) )
	    value = ( maximum - visibleAmount );

	this.value = value;
	this.visibleAmount = visibleAmount;
	this.minimum = minimum;
	this.maximum = maximum;
	}

    public void addAdjustmentListener( AdjustmentListener l ) {}
    public void removeAdjustmentListener( AdjustmentListener l ) {}
    public void setUnitIncrement( int i ) { unitIncrement = i; }

    /**
     * Each single setter goes through setValues, so the other fields are clamped again against the
     * new one.
     */
    public void setValue( int value ) {
	setValues( value, visibleAmount, minimum, maximum );
	}

    public void setVisibleAmount( int vis ) {
	setValues( value, vis, minimum, maximum );
	}

    public void setMinimum( int min ) {
	setValues( value, visibleAmount, min, maximum );
	}

    public void setMaximum( int max ) {
	setValues( value, visibleAmount, minimum, max );
	}

    public void setBlockIncrement( int i ) { blockIncrement = i; }

    /**
     * Block step defaults to 10 and unit step to 1; the other values start at zero until setValues
     * runs.
     */
    int blockIncrement = 10;
    int maximum;
    int minimum;
    int orientation;
    int unitIncrement = 1;
    int value;
    int visibleAmount;
    }
