/*
 * Stores a sparse grid of objects as a Vector of per-row Hashtables keyed by Integer column
 * number, so only filled cells take space. Every row access goes through the row+1 slot mapping in
 * get(int row), put and remove; the resize, insert and delete methods renumber or drop column keys
 * in rows 0 through fNumRows.
 */
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// A sparse table of attributes: one Hashtable per row, keyed by column

class AttributeTable implements Serializable {
	static final long serialVersionUID = -1899472147965945627L;

    /**
     * Slot i holds row i-1, or null when that row has no table; the size is kept at fNumRows+2, so
     * slots 0 through fNumRows+1 cover rows -1 through fNumRows.
     */
    Vector fRows = null;

	int fNumRows = 0;
	int fNumCols = 0;	

	public AttributeTable() { 
	    // if you don't want intermediate resizing specify the size
	    fRows = new Vector(2, 20);
	    fRows.setSize(2);
    } 
    
	public AttributeTable(int rows, int cols) { 
	    fNumRows = rows; 
	    fNumCols = cols; 
	    fRows = new Vector(fNumRows+2, 20);
	    fRows.setSize(fNumRows+2);
	} 

	public void setNumRows(int rows) { 
	    if (rows != fNumRows) {
			int oldRows = fNumRows;
			fNumRows = rows;
			// Shrinking from 5 to 3 rows clears and nulls rows 4 and 5 before setSize trims the
			// Vector; growing only lets setSize pad the new slots with null.
			if (fNumRows < oldRows) {
			    // deleted rows
				for (int i = fNumRows+1; i <= oldRows; i++) {
			        Hashtable T = remove(i);
				    if (T != null) {
			            T.clear();
			            T = null;
			        }
				}		
			}
			fRows.setSize(fNumRows+2);
		}
	} 

	public void setNumCols(int cols) { 
	    if ( cols != fNumCols) {
			int oldCols = fNumCols;
			fNumCols = cols;
			if (fNumCols < oldCols) {
			    for (int i=0; i <= fNumRows; i++) {
			        Hashtable T = get(i);
				    if (T != null) {
				        for (int j=fNumCols+1; j <= oldCols; j++) {
		                    T.remove(new Integer(j));
		    	        }
		            }
		        }
	        }
	    }
	} 
	
	// Note: if val is null remove the entry!!
	public void set(int col, int row, Object val) { 
		Integer iCol = new Integer(col);

		Hashtable T = get(row);

		if (val !=  null && T == null) {
		    // A row's table is created only when a first non-null value is stored, sized to half
		    // the column count but at least 5.
		    T = new Hashtable(Math.max(fNumCols/2, 5));
		    put(T, row);
		}
		if (T != null) {
		    if (val !=  null) {
			    T.put(iCol, val);	
            } else {
		        T.remove(iCol);
		    }

            if (val == null && T.size() == 0) {
	            put(null, row);
                T = null;
	        }
		 }
	} 
	
	public Object get(int col, int row) { 
	    Object val = null;
	    Hashtable T = get(row);
	    if (T != null) {
		    val = T.get(new Integer(col));
        }
        return(val);
	}

	public Hashtable get(int row) { 
		return ((Hashtable)fRows.elementAt(row+1));
	}

	public void put(Hashtable T, int row)  { 
	    if (T != null) {
			fRows.setElementAt(T, row+1);
		}
	} 

	public Hashtable remove(int row) { 
		    Hashtable T = (Hashtable)fRows.elementAt(row+1);
		    fRows.setElementAt(null, row+1);
		    return(T);
	}

	public int size() { 
		return(fRows.size());
	}

	public void deleteCols(int col, int num) {
		int i, j;

		for (i=0; i <= fNumRows; i++) {
			Hashtable T = get(i);
			if (T != null) {
				for (j=col; j<col+num; j++) {
			        if (T.remove(new Integer(j)) != null) {
			            Object val = null;
			        }
				}
				// With col 2, num 1 and 5 columns, key 2 is dropped and keys 3, 4, 5 become 2, 3,
				// 4; fNumCols itself stays unchanged.
				for (j=col+num; j <= fNumCols; j++) {
		        	Object val = T.remove(new Integer(j));
					if (val != null) {
			            T.put(new Integer(j-num), val);
		        	}
		    	}
		    }
		}
	}

	public void insertCols(int col, int num) {
		int i, j;
		for (i=0; i <= fNumRows; i++) {
		    Hashtable T = get(i);
			if (T != null) {
				// Runs downward so no key is overwritten before it moves: with col 2, num 1 and 5
				// columns, keys 4, 3, 2 move to 5, 4, 3, leaving column 2 empty and the old key 5
				// dropped.
				for (j=fNumCols; j >= col+num; j--) {
		        	Object val = T.remove(new Integer(j-num));
					if (val != null) {
			            T.put(new Integer(j), val);
		        	} else {
			            T.remove(new Integer(j));
		        	}
		    	}
			}
		}
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer("AttributesMatrix  fNumRows: " + fNumRows + "  fNumCols: " + fNumCols + "\nfRows:  [\n");	
		Enumeration e = fRows.elements();
		while (e.hasMoreElements()) {
		    s.append(String.valueOf(e.nextElement())+"\n");
		}
        s.append("\n]");
		return(s.toString());
	}
	
}
