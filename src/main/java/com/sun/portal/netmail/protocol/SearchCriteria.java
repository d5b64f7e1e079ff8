package com.sun.portal.netmail.protocol;

import java.io.Serializable;
import java.util.Date;

/** What the find dialog looks for in a folder. */
public class SearchCriteria implements Serializable {
    public String text = "", to = "", cc = "", bcc = "", from = "";
    /** Indexes of the find dialog's choices. */
    public int searchIn, status, sizeRelation, size;
    /** 0 the sent date, 1 the received date. */
    public int dateRelation;
    /**
     * The dates start null. Every String starts empty.
     */
    public Date before, after, on;
}
