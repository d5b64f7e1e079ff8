/*
 * Gives the folder grid the text and sort order of each column from the Message held in a row's
 * cells, and leaves cells holding anything else to the base grid data. The status marks are static
 * and filled by load from the NetMail strings, so they stay empty until load runs. The mode field
 * switches column 4 between sender and recipients.
 */
import com.sun.portal.netmail.protocol.Address;
import com.sun.portal.netmail.protocol.AddressList;
import com.sun.portal.netmail.protocol.Message;

import java.util.Calendar;
import java.util.Date;

/**
 * The folder grid's data: every cell of a row holds the row's Message, and the text and sort
 * order of each column are taken from it. Columns: 1 status (new), 2 answered/deleted mark,
 * 3 cached mark, 4 sender (the recipients in mode 1, the sent messages folder), 5 size,
 * 6 date, 7 subject.
 */
@SuppressWarnings("serial")
class ResourceLoader extends DefaultGridData
{
    /** 0 shows the sender, 1 the recipients. */
    int mode = 0;

    MessageFolderFrame window;

    /** Marks: new, answered, deleted. */
    static String newFlag = "", answeredFlag = "", deletedFlag = "";

    ResourceLoader(MessageFolderFrame window, int rows, int cols)
    {
        super(rows, cols);
        this.window = window;
    }

    static void load()
    {
        newFlag = NetMail.getString("rl.n");
        answeredFlag = NetMail.getString("rl.a");
        deletedFlag = NetMail.getString("rl.d");
    }

    static String names(AddressList list)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < list.addresses.size(); i++)
        {
            Address a = (Address)list.addresses.elementAt(i);
            if (i > 0)
                b.append(", ");
            b.append(a.name != null && a.name.length() > 0 ? a.name : a.address);
        }
        return b.toString();
    }

    static String formatDate(Date date)
    {
        if (date == null)
            return "";
        Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
        then.setTime(date);
        // Dates in the current year use the this-year format; dates in any other year use the
        // other one.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR))
            return NetMail.thisYearDateFormat.format(date);
        return NetMail.otherYearDateFormat.format(date);
    }

    public String getCellText(int col, int row)
    {
        Object data = getCellData(col, row);
        if (!(data instanceof Message))
            return data == null ? "" : data.toString();
        Message m = (Message)data;
        switch (col)
        {
            case 1:
                return m.statusweight == 4 ? newFlag : "";
            case 2:
                // The deleted mark wins over the answered mark when both apply.
                return m.isDeleted() ? deletedFlag : (m.flags & Message.ANSWERED) != 0 ? answeredFlag : "";
            case 3:
                return m.isCached() ? NetMail.cachedFlag : "";
            case 4:
                return names(mode == 1 ? m.to : m.from);
            case 5:
                // The byte size is rounded up to whole kilobytes: 1500 gives (1500+1023)/1024 = 2,
                // so "2K". With no byte size, the line count is shown.
                return m.intsize > 0 ? (m.intsize + 1023) / 1024 + "K" : String.valueOf(m.sizeLines);
            case 6:
                return formatDate(m.date);
            case 7:
                return m.subj;
        }
        return "";
    }

    public int compare(Object cell1, Object cell2, int col)
    {
        if (!(cell1 instanceof Message) || !(cell2 instanceof Message))
            return super.compare(cell1, cell2, col);
        Message m1 = (Message)cell1, m2 = (Message)cell2;
        switch (col)
        {
            case 1:
            case 2:
                // Columns 1 and 2 both sort by statusweight rather than by the mark shown.
                return m1.statusweight - m2.statusweight;
            case 3:
                return (m1.isCached() ? 1 : 0) - (m2.isCached() ? 1 : 0);
            case 5:
                return m1.intsize != m2.intsize ? (m1.intsize < m2.intsize ? -1 : 1) : m1.sizeLines - m2.sizeLines;
            case 6:
                // A missing date counts as 0, so it sorts first in ascending order; the longs are
                // compared rather than subtracted, so the int result cannot overflow.
                long t1 = m1.date == null ? 0 : m1.date.getTime(), t2 = m2.date == null ? 0 : m2.date.getTime();
                return t1 < t2 ? -1 : t1 > t2 ? 1 : 0;
        }
        // The remaining columns compare by text, ignoring case; getText gives the subject for any
        // column other than 4.
        return getText(m1, col).compareToIgnoreCase(getText(m2, col));
    }

    private String getText(Message m, int col)
    {
        return col == 4 ? names(mode == 1 ? m.to : m.from) : m.subj;
    }
}
