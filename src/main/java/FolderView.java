import com.sun.portal.netmail.protocol.Folder;
import com.sun.portal.netmail.protocol.Message;
import com.sun.portal.netmail.protocol.Preferences;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Vector;

// Grid showing the messages of a folder

class FolderView extends GridPanel
implements GridEventListener, KeyListener
{

	// Grid columns
	
	static int statusColumn = 4;
	
	/**
	 * Seven columns; these arrays and the label arrays are indexed 0 to 6, one below the 1-based
	 * grid column.
	 */
	static final String [] columnTitles = new String [7];
	/**
	 * Extra width per column, counted in widths of the letter 'o' and added to the header text
	 * width when no saved widths exist; column 4 gets its header width plus 14 'o' widths.
	 */
	static final int [] columnCharWidths = {1, 1, 1, 14, 3, 8, 25};
	static final int [] columnAlignments = {2, 1, 1, 1025, 2, 1025, 1025};

	// Which column we're sorting by

	int sortKey = 0;

	private int sortDirection = 1;	// 1 or -1, passed to setSortColumn
	

	// Filter labels

	static final String [] filterLabels = new String [7];

	// Sort labels

	static final String [] sortLabels = new String [7];


	// these are the different ways to show a folder.
	
	static final String [] viewNames = new String [7];
		
	/**
	 * Index into the matchesView modes 0 to 6 and into window.viewItems.
	 */
	int viewMode = 0;
	

	// True while the rows are being reloaded
	
	private boolean refreshing = false;


	// True while we're selecting rows programmtically


	private boolean selectingRows = false;

	/**
	 * Set by setFilter and cleared by the next refreshRows, so a filter selects rows once, not on
	 * every refresh.
	 */
	private boolean refilterPending = false;

	private boolean initialized = false;

	/**
	 * Filter code for matchesFilter, read only while refilterPending is set.
	 */
	private int pendingFilter = -1;

	// Synchronization object for the foldermessages
	
	Object lock;

	private MessageFolderFrame window;
	Folder folder;
	long folderUid;

	// The folder that the find dialog searches
	Folder searcher;
	private ResourceLoader tableModel;

	public void gridResizeRow(GridEvent event) {
		}

	public void keyReleased(KeyEvent event) {
		// Delete marks the selected messages as read; with nothing selected an empty array is
		// passed.
		if ((event.getKeyChar() == java.awt.event.KeyEvent.VK_DELETE))
			{
			window.setMessagesRead(getSelectedMessages(), true);
			}
		}

	public void keyPressed(KeyEvent event) {
		}
		
	public void gridSortColumn(GridEvent event) {

		// Grid columns are 1-based and sortKey is 0-based, so clicking grid column 3 checks
		// sortItems[2].
		window.sortItems[sortKey].setState(false);

		int direction = 1;

		// Clicking the current sort column again flips the direction; any other column starts at
		// 1.
		if (event.getCol() - 1 == sortKey)
			direction = (sortDirection == 1 ? -1 : 1);

		sortDirection = direction;
		
		sortKey = event.getCol() - 1;
		window.sortItems[sortKey].setState(true);

		window.repaintReadWindows(null);
		}

	public void gridResizeCol(GridEvent event) {
		updateScrollPolicy(true);
		}

	// Update the display in response to column sizing

	void updateScrollPolicy(boolean resizeCol) {

		// If we haven't been moved, just return

		int row = getLastVisibleCell().y;
		int topRow = getFirstVisibleCell().y;
 		Dimension dims = getSize();

		// A column resize always recomputes; otherwise nothing is done unless the size or the
		// visible rows changed since the last call.
		if(!resizeCol && dims.height == lastHeight && dims.width == lastWidth
				&& lastVisibleRow == row && lastFirstVisibleRow == topRow)
			return;

		// Reset the horizontal scrollbar 


		int height = getNumCols();
		// A vertical scrollbar is assumed when the last row is not visible or the view is scrolled
		// down.
		boolean vScrolling = (row < getNumRows());

		//figure the vertical scrollbar width, if any
		int adjust = 0;
		if(vScrolling || topRow > 1)
			adjust = 16;

		//figure how much spare space we have
		int spare = dims.width - adjust - getColWidths(1, height);

		// With 101 spare pixels and no column resize, column 4 grows by 50 and the last column by
		// 51; a negative spare shrinks them instead.
		int stretch = 0, pad = 0, fillerCol = 0;
		if (resizeCol)
			{
			// After a user resize all spare space goes to the last column, leaving column 4 as the
			// user set it.
			fillerCol = height ;
			
			stretch = getColWidth (fillerCol) + spare;
			}
		else	// split the spare space between column 4 and the last column
			{
			fillerCol = height;
			int half = spare / 2;

			pad = getColWidth(4) + half;
			stretch = getColWidth(fillerCol) + (spare - half);
			}

		// Clear the horizontal scrollbar, and reset it

		if (stretch < 20 ||
			(resizeCol == false && pad < 20))
			setHScrollbarDisplayPolicy (SCROLLBARS_AS_NEEDED);

		// A stretched width of exactly 20 matches neither test and leaves the scrollbar policy as
		// it was.
		if (stretch > 20 && (resizeCol ||
				pad > 20))
			{
			setHScrollbarDisplayPolicy (SCROLLBARS_NEVER);

			setColWidth(fillerCol, stretch, true, false);

			if (resizeCol == false)
				setColWidth(4, pad, true, false);
			}

		try
			{ repaint(); }
		catch (NullPointerException e) { }

		// Record the current state
		Dimension size = getSize();
		
		// These values feed the early return at the top of the next call.
		lastFirstVisibleRow = topRow;
		lastVisibleRow = row;
		lastHeight = size.height;
		lastWidth = size.width;

		return;
		}

	

	public void gridStartEdit(GridEvent event) {
		}

	public void gridCommitEdit(GridEvent event) {
		}
		
	public void gridCancelEdit(GridEvent event) {
		}
	
	/**
	 * During refreshRows the selection changes come from the code, so the window repaint waits for
	 * the end of the refresh.
	 */
	public void gridSelChanged(GridEvent event) {
		// repaint the window
		
		if (!refreshing)
			window.repaint();
		}

	public void gridCellsClicked(GridEvent event) {
		}

	public void gridCellsReleased(GridEvent event) {
		}

	
	void clearSelection() {
		deselectAll(true);
		}

	Message firstMessage() {
		// findMessage(0) returns the row after a single selected row, or row 1 when zero or
		// several rows are selected.
		return findMessage(0);
		}

	
	// Return the first found message in the grid
	
	Message firstFoundMessage() {
		return findMessage(1);
		}


	

	// Select the first undeleted message if nothing is selected

	void selectDefaultMessage() {
		// selectMessages sets this flag, so a selection it is building is not replaced by the
		// default.
		if (selectingRows)
			return;

		Message [] messages = getSelectedMessages();

		if (messages.length == 0)
			selectMessage(firstUndeletedMessage());
		}
	// Select the specified messages in the grid

	boolean selectMessages(Message [] messages) {

	// Messages match grid rows by identity with column 1; null entries are skipped, and the result
	// is true when at least one was found and selected.
	synchronized (this.lock){

		selectingRows = true;
		boolean firstfound = false;
		
		// The prior selection is dropped even when none of the messages is in the grid.
		clearSelection();
		
		for (int i = 0; i < messages.length; i++)
			{
			if (messages[i] == null)
				continue;

			for (int j = 1; j <= getNumRows(); j++)
				{
				if (messages[i] == getCellData(1, j))
					{
					selectRow(j, true);
										
					//make sure we can see it ...
									
					revealRow(j);
					
					firstfound = true;
					
					break;
					}
				}
			}

		selectingRows = false;

		return firstfound;
	 }
	}

	
	// Return the currently selected message
	
	Message getSelectedMessage() {
		Message [] messages = getSelectedMessages();

		// Returns null both for no selection and for several selected rows.
		if (messages.length == 1)
			return messages[0];
		else
			return null;
		}
	
	// Return the currently selected messages
	
	Message [] getSelectedMessages() {

		synchronized(this.lock){
		Vector rows = getSelectedRows();

		// Never returns null; an empty array means nothing is selected.
		if (rows == null)
			return new Message [0];

		Message [] messages = new Message [rows.size()];

		for (int i = 0, n = 0; n < messages.length; n++)
			{
			int row = ((Integer)rows.elementAt(n)).intValue();

			messages[i++] = (Message)getCellData(1, row);
			}

		return messages;
		}
		}
		
	// Return the first undeleted message in the grid
	
	Message firstUndeletedMessage() {
		return findMessage(2);
		}
	
	
	//  Display and select a particular message
	
	boolean selectMessage(Message message) {
		if (message == null)
			return false;

		Message [] messages = new Message [1];

		messages[0] = message;

		return selectMessages(messages);
		}
	
	//  Select a message, then advance to the one after it
	
	Message selectAndAdvance(Message message) {
		
		synchronized(this.lock){
		// Returns null when the message is not in the grid.
		if (!selectMessage(message))
			return null;

		// With only the given message selected, firstMessage returns the row after it, so the
		// selection moves down one row; on the last row nothing matches and the selection stays.
		selectMessage(firstMessage());

		return getSelectedMessage();
		}
		}

	// Find and return the next message in the list
	
	Message getNextMessage(Message message) {
		// The last row has no successor, so the scan stops one short of it; a message not in the
		// grid gives null.
		for (int i = 1; i < getNumRows(); i++)
			{
			if ((Message)getCellData(1, i) != message)
				continue;
			else
				{
				return (Message)getCellData(1, i + 1);
				}
			}

		return null;
		}

	// Return the name of the current folder
	
	String getFolderName() {
		return folder.getName();
		}

	Message [] filterMessages(int filter) {

		synchronized(this.lock){

		Vector filtered = new Vector ();

		// Follows the folder's UID order; UIDs without a loaded message are skipped.
		Enumeration e = folder.getIMAPuids();

		while(e.hasMoreElements()){
			Message msg = null;

			Long uid = (Long)e.nextElement();
			msg = folder.getMsg(uid);

			if(msg == null) continue;

            		if (matchesFilter(msg, filter))
                		filtered.addElement(msg);
			}

		Message [] messages = new Message [filtered.size()];
		int i = 0;

		e = filtered.elements();
		while (e.hasMoreElements())
			messages[i++] = (Message)e.nextElement();

		return messages;
		}
	}	
	
	private boolean matchesFilter(Message msg, int filter) {
		// Codes: 0 all, 1 none, 2 and 3 one status weight each, 4 both of those, 5 messages marked
		// found by a search; unknown codes match nothing.
		switch (filter) {
			case 5:

				return msg.found;

			case 2:
				return msg.statusweight == 4;

			case 3:
				return msg.statusweight == 3;

			case 0:
				return true;

			case 1:
				return false;

            		case 4:
            			return msg.statusweight == 3 || msg.statusweight == 4 ;

			default:
				return false;
			}
		}
	
	
	void updateLayout() 
	{
		// Set the fonts/colors of the grid

		// Data area

		Font dialogFont = NetMail.dialogFont;
		Color foregroundColor = NetMail.textColor;
		Color backgroundColor = NetMail.backgroundColor;

		// Headers use a bold form of the dialog font; its metrics size the header row and the
		// default column widths.
		Font boldFont = new Font(NetMail.dialogFont.getName(),
							  Font.BOLD, NetMail.dialogFont.getSize());

		FontMetrics fm = getFontMetrics(boldFont);

		Color darkGrey = Color.black;
		Color greyColor  = Color.lightGray;
		// Column headers

		TextStyle style = getHeaderAttributes ();

		style.setFont (boldFont);
		style.setTextColor (darkGrey);
		style.setBackColor (greyColor);
		style.setJustification (1);

		setHeaderAttributes (style, false);
		setColHeaderHeight(fm.getHeight() + 4);

		setGridBackground(backgroundColor);

		for (int i = 1; i <= getNumCols (); i++)
			{
			TextStyle colStyle = getCellAttributes(i, 0);

			colStyle.setFont(dialogFont);
			colStyle.setTextColor(foregroundColor);
			colStyle.setBackColor(backgroundColor);
			colStyle.setJustification (columnAlignments[i - 1]);

			setColAttributes(i, colStyle, false);

			// Saved widths win; defaults are computed only when the preference string is empty.
			if (window.mail.session.prefs.gridColWidths.length() <= 0)
				setColWidth (i, fm.stringWidth (getColHeaderText(i)) +
							 (fm.charWidth('o') * columnCharWidths[i - 1]), true, false);
			}

		setRowHeight (-1);

		// The first call, from the constructor, sizes the grid to all columns and 14 rows; later
		// calls only repaint.
		if (initialized)
			this.repaint();
		else
			this.setSize(getColWidths(1, columnTitles.length), (14 * getRowHeight(0)));
		}

	

	// Set the data in a particular row
	
	public void setRowData(int row, Message message, boolean repaint) {
		// Writing past the last row grows the grid to that row.
		if (row > getNumRows())
			setNumRows(row, false);

		boolean changed = false;

		if (!repaint)
			{
			// Without a forced repaint a row is rewritten only when a different message object
			// sits in it.
			if (getCellData(1, row) != (Object)message)
				changed = true;
			}

		if (repaint || changed)
			{
			// Every column holds the same Message object.
			for (int i = 1; i <= getNumCols(); i++)
				setCellData (i, row, message, false);
			}
		}
		
	
	// Reload rows, based on various filters and selection criteria

	void refreshRows()
		{
	 
		// displayIndex serves as a temporary selected mark so the selection survives reloading and
		// resorting.
		synchronized (this.lock) {
		refreshing = true;
		int i;

	
		// We're going to remember the message displayed as we do this.

		// OK, let's first spin through the messages and append the
		// ones we want to display.

		Message [] rows = new Message [folder.size()];

		int rowNum = 0;

		Enumeration e = folder.getMessages();


		while(e.hasMoreElements())
			{
			Message msg = null;

			msg = (Message)e.nextElement();

			if (matchesView(msg, viewMode))
				rows[rowNum++] = msg;

			// Every message has its mark cleared, whether shown or not.
			msg.displayIndex = 0;	// clear the "selected" mark
			}

		if (refilterPending)
			clearSelection();

		// Marks come from the rows as they stand before the reload; a pending filter first
		// replaces the selection with the rows it matches.
		for (i = 1; i <= getNumRows (); i++)
			{

			Message message = (Message)getCellData(1, i);

	 		if (refilterPending && matchesFilter(message, pendingFilter))
				selectRow (i, false);

			if (isRowSelected (i))
				message.displayIndex = 1;
			}

		refilterPending = false;
		
		//make sure there are enough rows in the grid ... and then load
		//the data ...

		if (rowNum < getNumRows())
			deleteRows(rowNum + 1, getNumRows() - rowNum);

		// Surplus rows were deleted above, so the grid now holds exactly rowNum rows.
		for (i = 1; i <= rowNum; i++)
			{
			setRowData(i, rows[i - 1], false);
			}

		// Rows were loaded in folder order, so the sort is applied again.
		setSortColumn(sortKey + 1, false, sortDirection);
			
		// A sort may have changed the display location of some of
		// these rows

		for (i = 1; i <= rowNum; i++)
			{
			Message message = (Message)getCellData (1, i);
			
			if (message.displayIndex == 1)
				selectRow (i, false);
			}

		updateScrollPolicy(false);
		 
		try {
			repaint();
			window.repaint();
		}  catch (ArrayIndexOutOfBoundsException x) {
		}
	 
		// Cleared last so gridSelChanged stays quiet during the reselection above.
		refreshing = false;

		} }

	// Find the first message after the selected row that is in a particular state
	
	private Message findMessage(int mode) {
		Vector rows = getSelectedRows();
		int start = 0;

		// The search starts after the selected row only when exactly one row is selected;
		// otherwise from row 1.
		if (rows != null && rows.size() == 1)
			start = ((Integer)rows.firstElement()).intValue();
	
		for (int i = start + 1; i <= getNumRows(); i++)
			{
			Message message = (Message)getCellData(1, i);

			if (message == null)
				continue;

			switch (mode)
				{
				case 0:	// for the actual first message
					return message;

				case 1:	// return the first FOUND.
					if (message.found)
						{
						return message;
						}
					break;

				case 2:	// first undeleted
					// Mode 2 matches on the SEEN flag being clear.
					if ((message.flags & Message.SEEN) == 0 ) {
						return message;
					}

					break;
				}
			}

		return null;
	}
	
	private boolean matchesView(Message message, int case_mode) {
		
		// Modes: 0 all, 1 and 6 one status weight each, 2 not deleted, 3 cached, 4 not cached, 5
		// found by a search; unknown modes show everything, unlike matchesFilter.
		switch (case_mode) {
			case 0:
				return true;
			case 1:
				return message.statusweight == 4;
			case 2:
				return !message.isDeleted();
			case 3:
				return message.isCached();
			case 4:
				return !message.isCached();
			case 5:
				return message.found;
			case 6:
				return message.statusweight == 3 ;
		}
			return true;
		}
	
	// Clear the marks of an earlier search before a new one of the current folder

	void prepareSearch() {
		synchronized (this.lock) {
			Enumeration e = folder.getMessages();
			while (e.hasMoreElements())
				((Message)e.nextElement()).found = false;
			// The find dialog searches the folder that was current when the search began.
			searcher = folder;
		}
		}

	// Select the first found message after the row; false when there is none

	boolean findNext(int row) {
		// Pass 0 to search from the first row; only the found row stays selected.
		for (int i = row + 1; i <= getNumRows(); i++)
			{
			Message message = (Message)getCellData(1, i);

			if (message != null && message.found)
				{
				clearSelection();
				selectRow(i, true);
				revealRow(i);
				return true;
				}
			}
		return false;
		}

	// Show a newly selected folder from its top, with nothing selected

	void resetView() {
		clearSelection();
		if (getNumRows() > 0)
			revealRow(1);
		}

	// Set a filter
	
	void setFilter(int filter) {
		refilterPending = true;
		pendingFilter = filter;
		refreshRows();
		}

	void setFolder(Folder folder) {
		// A null folder is replaced by an empty one so later calls on folder need no null checks.
		this.folder = (folder != null ? folder : new Folder(null, "", false));
		folderUid = this.folder.UID;
		
		// In the sent messages folder the status column gets its own title and the model mode 1.
		if (this.folder.isSentMessagesFolder(window.mail.session.prefs)) {
			setColHeaderText(statusColumn, NetMail.getString("fp.b"), true);
			tableModel.mode = 1;
			}
		else {
			setColHeaderText(statusColumn, columnTitles[statusColumn - 1], true);
			tableModel.mode = 0;
			}
		
		// The view stays empty until the rows are loaded again.
		deleteRows(1, getNumRows());
		}

	private int lastVisibleRow = 0;
	private int lastFirstVisibleRow = 0;
	private int lastWidth = 0;
	private int lastHeight = 0;

	FolderView(MessageFolderFrame window) {
		// Starts with no rows and one grid column per title.
		super(0, columnTitles.length);

		this.window = window;
		folder = new Folder(null, "", false);
		folderUid = folder.UID;
		
		tableModel = new ResourceLoader (window, 0, columnTitles.length);

		setGridData (tableModel, false);
		addGridListener (this);
		setHighlightColor(Color.blue);
		setRowSelection(true);
		setMultipleSelection(true);
		setResizeMultiple(false);
		setCellSelection(false);
		setRowNumbers(false);
		setThreeDBorder(false);
		setRowLines(false);
		setColLines(false);
		setHScrollbarDisplayPolicy(SCROLLBARS_NEVER);
		setCellInset(new Point(2, 1));
		setResizeRows(false);
		setRowHeaderWidth(0);

		addKeyListener(this);
		
		// Load the column labels

		for (int i = 1; i <= columnTitles.length; i++)
			setColHeaderText(i, columnTitles[i - 1], false);

		// Enable sorting by the current sort key

		setSortEnable (true);
		// sortKey is 0-based, the grid column 1-based.
		setSortColumn (sortKey + 1, false, 1);

		// initialized is still false here, so updateLayout sets the initial size.
		updateLayout();

		// Until this point lock is null, so no method that synchronizes on it may run earlier in
		// the constructor.
		lock = window;
		initialized = true;
		}

	// Load the label arrays from the resources

	static void loadLabels()
		{
		// Fill the column title array

		columnTitles[0] = NetMail.getString("fp.c0");
		columnTitles[1] = NetMail.getString("fp.c1");
		columnTitles[2] = NetMail.getString("fp.c2");
		columnTitles[3] = NetMail.getString("fp.c3");
		columnTitles[4] = NetMail.getString("fp.c4");
		columnTitles[5] = NetMail.getString("fp.c5");
		columnTitles[6] = NetMail.getString("fp.c6");

		// Fill the filter array

		filterLabels[0] = NetMail.getString("fp.a0");
		filterLabels[1] = NetMail.getString("fp.a1");
		filterLabels[2] = NetMail.getString("fp.a2");
		filterLabels[3] = NetMail.getString("fp.a3");
		filterLabels[4] = NetMail.getString("fp.a4");
		filterLabels[5] = NetMail.getString("fp.a5");
		filterLabels[6] = NetMail.getString("fp.a6");

		// Fill the sort array

		sortLabels[0]= NetMail.getString("fp.s0");
		sortLabels[1]= NetMail.getString("fp.s1");
		sortLabels[2]= NetMail.getString("fp.s2");
		sortLabels[3]= NetMail.getString("fp.s3");
		sortLabels[4]= NetMail.getString("fp.s4");
		sortLabels[5]= NetMail.getString("fp.s5");
		sortLabels[6]= NetMail.getString("fp.s6");

		viewNames[0] = NetMail.getString("fp.v0");
		viewNames[1] = NetMail.getString("fp.v1");
		viewNames[2] = NetMail.getString("fp.v2");
		viewNames[3] = NetMail.getString("fp.v3");
		viewNames[4] = NetMail.getString("fp.v4");
		viewNames[5] = NetMail.getString("fp.v5");
		viewNames[6] = NetMail.getString("fp.v6");
		}

	
	// Save Preferences
	
	void savePreferences(Preferences prefs) {
		prefs.gridHeight = getSize().height;
		prefs.gridColWidths = getColWidths();
		prefs.sortKey = sortKey;
		prefs.viewKey = viewMode;
		}

	
	// Restore Preferences
	
	void restorePreferences(Preferences prefs) {
		// Only the menu check items that change are toggled; the old one is unchecked before the
		// index moves.
		if (prefs.sortKey != sortKey) {
			window.sortItems[sortKey].setState(false);

			//sort order
			sortKey = prefs.sortKey;

			window.sortItems[sortKey].setState(true);
			}

		if (prefs.viewKey != viewMode) {
			window.viewItems[viewMode].setState(false);

			//view mode
			viewMode = prefs.viewKey;

			window.viewItems[viewMode].setState(true);
			}

		// An empty string keeps the current widths.
		if (prefs.gridColWidths.length() > 0)
			setColWidths(prefs.gridColWidths, true, true);
		
		// Heights below 20 are ignored; the width becomes the sum of all columns.
		if (prefs.gridHeight >= 20)
			setSize (getColWidths(1, getNumCols()), prefs.gridHeight);
		}

public void keyTyped(java.awt.event.KeyEvent event)
    {
    // A read window gets a message only for a single selection; otherwise null is passed.
    if (event.getKeyChar() == '\r' ||
        event.getKeyChar() == java.awt.event.KeyEvent.VK_ENTER)
        window.openReadWindow(getSelectedMessage());
    }

    public void gridDoubleClicked(GridEvent event) {
		// Row 0 is the column header, so double clicks there do nothing.
		if (event.getRow() > 0)
			window.openReadWindow(getSelectedMessage());
	}
}
