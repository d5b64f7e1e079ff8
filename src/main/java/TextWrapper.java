/*
 * Holds text with carriage returns removed and wraps it in place by turning blanks into line
 * feeds, recording each changed index so unwrap can turn them back into blanks. The constructor
 * wraps at once, and wrap first unwraps, so each new width starts from the unwrapped text. Since
 * only characters are replaced, the length and the recorded indexes stay valid after construction.
 */
import java.util.Enumeration;
import java.util.Vector;

class TextWrapper
{
    StringBuffer text;
    Vector breaks = null;
   
    /**
     * carriage counts characters since the last line break; once it exceeds width, the last blank
     * seen becomes the break and scanning resumes after it. Example: "aaa bbb ccc" at width 5
     * becomes three lines with breaks at 3 and 7. A word with no earlier blank stays unbroken, and
     * a blank at index 0 is never used.
     */
    public void wrap( int width )
    {
        int carriage = 0;
        int lastBlank = -1;
        
        if (breaks != null)
            unwrap();
        
        breaks = new Vector();
        
        int textLen = text.length();
        int i = 0;
        
        Integer breakAt = null;
        
       for(i=0;i<textLen;i++)
            {
                char ch = text.charAt(i);
                
                if (ch == ' ')
                    lastBlank = i;
                
                if ((carriage > width) && (lastBlank > 0))
                {
                    if (lastBlank + 1 >= textLen || text.charAt(lastBlank+1) != '\n')
                    {
                    text.setCharAt(lastBlank,'\n');
	            // Rewinding to the break lets the check below see the new line feed and reset the
	            // count.
	            i = lastBlank;
	            breakAt = new Integer(i);
	            breaks.addElement(breakAt);
	            carriage = 0;
	            lastBlank = -1;
	            breakAt = null;
	           	} else {
	           	    // The blank is already followed by a line break; skip past it.
	           	    carriage = 0;
	           	    lastBlank = -1;
	           	    i++;
	           	    carriage++;
	           	    continue;
	           	    }
                }
                
                if ((text.charAt(i) == '\n'))
                    {
                    carriage = 0;
                    lastBlank = -1;
                    }
                carriage++;
            }
    }

    public void unwrap()
    {
        if (breaks == null)
            return;
        
        Enumeration e = breaks.elements();
        while (e.hasMoreElements())
        {
            Integer breakAt = (Integer)e.nextElement();
            text.setCharAt(breakAt.intValue(), ' ');
        }
        breaks = null;
    }
    
    public int length() { return text.length(); }

    TextWrapper( String str, int wrapAt )
    {
        int len = str.length();
        text = new StringBuffer(len);
        
        for (int i=0; i<len; i++)
        {
            char ch = str.charAt(i);
            if (ch != '\r')
                text.append(ch);
        }
        
        wrap(wrapAt);
    }
    
    public String toString() { return text.toString(); }
}
