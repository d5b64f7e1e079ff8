/*
 * Shows one mail message in its own frame. A read-only text area holds a header block built from
 * the message, followed by the wrapped text of the message's first plain-text part, and any other
 * parts fill a selectable list. reset binds the window to a folder frame and a message, then
 * either starts loading the text part or renders at once; messagePartUpdated and messageUpdated
 * re-render through updateDisplay when data arrives. When the text area keeps fewer characters
 * than were rendered, updateDisplay turns paging on and turnPage shows slices of bodyWrapper,
 * driven by buttons or the '<' and '>' keys. Button actions go to the owner frame, and the dirty
 * flag set by each render makes later layout passes and activations save window bounds.
 */
import com.sun.portal.netmail.protocol.Message;
import com.sun.portal.netmail.protocol.MessagePart;

import java.applet.AppletContext;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The frame listens to its own window and key events and to every widget, so all event handling
 * goes through the methods below, which branch on the event source.
 */
public class MessageEditor
    extends Frame
    implements WindowListener, ActionListener, ItemListener, KeyListener {


    //
    // Fields
    //

    MessageFolderFrame owner;

    String folderName;
    /**
     * The message being shown; reset replaces it, and messageUpdated compares against it by
     * identity to ignore other messages.
     */
    Message message;

    /**
     * Null after reset until updateDisplay wraps a cached text part at 80 columns; reply reads it
     * only when it is non-null, and turnPage slices its string.
     */
    TextWrapper bodyWrapper;

    /**
     * viewPartButton is not placed in the button bar; reset adds it to the grid only when the
     * message has parts besides the body text.
     */
    Button replyButton, replyQuoteButton, forwardButton,
	   closeButton, markReadButton, viewPartButton,
	   openLinkButton, showLocalButton,
	   nextMessageButton, previousMessageButton,
	   nextPageButton, prevPageButton;
    TextArea bodyArea;
    Checkbox fullHeaderBox, wrapCheckbox;
    Panel checkPanel, pageNavPanel;
    Label pageLabel;
    /**
     * The first part whose MIME type is text/plain, chosen in reset; when none matches, only the
     * header is rendered and every part goes into the list.
     */
    MessagePart textPart = null;

    /**
     * headerShown records whether the last buildHeaderText call returned the cached full header,
     * so messageUpdated can tell whether the checkbox and the shown text disagree.
     */
    private boolean loaded, headerShown;
    /**
     * paged is true when the text area kept fewer characters than were rendered; dirty is set by
     * every render and is not cleared in this class.
     */
    boolean paged, dirty;
    /**
     * pageSize is the number of body characters per page, pageCount is the zero-based index of the
     * last page, and pageIndex is the current page; labels show both values plus one.
     */
    int pageSize = 0, pageCount = 0, pageIndex = 0;

    /**
     * partList shows part descriptions and partsList holds the parts in the same order, so a list
     * index picks the part directly.
     */
    List partList = null;
    MessagePart[] partsList = null;


    //
    // Methods
    //

    MessageEditor(Rectangle bounds) {
	loaded = false;
	headerShown = false;
	paged = false;
	dirty = false;

	setFont(NetMail.defaultFont);
	setLayout(new GridBagLayout());

	// Key events come from both the frame and bodyArea, so '<' and '>' turn pages whichever of the
	// two has focus.
	addKeyListener(this);
	addWindowListener(this);

	// Create top of window button bar
	Panel buttonPanel = new Panel();
	buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

	// Labels are looked up by resource key; actionPerformed tells the buttons apart by identity.
	buttonPanel.add(closeButton =
		new Button(NetMail.getString("gf.f")));
	closeButton.addActionListener(this);

	buttonPanel.add(markReadButton =
		new Button(NetMail.getString("mf.e")));
	markReadButton.addActionListener(this);

	buttonPanel.add(nextMessageButton =
		new Button(NetMail.getString("gf.g")));
	nextMessageButton.addActionListener(this);

	buttonPanel.add(previousMessageButton =
		new Button(NetMail.getString("gf.h")));
	previousMessageButton.addActionListener(this);

	buttonPanel.add(replyButton =
		new Button(NetMail.getString("gf.i")));
	replyButton.addActionListener(this);

	buttonPanel.add(replyQuoteButton =
		new Button(NetMail.getString("gf.j")));
	replyQuoteButton.addActionListener(this);

	buttonPanel.add(forwardButton =
		new Button(NetMail.getString("gf.k")));
	forwardButton.addActionListener(this);

	buttonPanel.add(openLinkButton =
		new Button(NetMail.getString("gf.c")));
	openLinkButton.addActionListener(this);

	buttonPanel.add(showLocalButton = 
		new Button(NetMail.getString("gf.b")));
	showLocalButton.addActionListener(this);

	viewPartButton = new Button(NetMail.getString("gf.a"));
	viewPartButton.addActionListener(this);

	// Setup message area
	bodyArea = new TextArea(20, 80);
	bodyArea.setEditable(false);
	bodyArea.addKeyListener(this);

	// Create the bottom checkboxes/message navigation buttons
	checkPanel = new Panel();
	checkPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

	pageNavPanel = new Panel();
	pageNavPanel.add(prevPageButton =
		new Button(NetMail.getString("gf.l")));
	prevPageButton.setEnabled(false);
	prevPageButton.addActionListener(this);

	// The page label starts as page 1 of 1; updateDisplay and turnPage reformat it with one-based
	// numbers.
	Object[] args = new Object[2];
	args[0] = new Integer(1);
	args[1] = new Integer(1);
	pageLabel = new Label(NetMail.format("gf.m", args));
	pageNavPanel.add(pageLabel);

	pageNavPanel.add(nextPageButton =
		new Button(NetMail.getString("gf.n")));
	nextPageButton.setEnabled(false);
	nextPageButton.addActionListener(this);

	pageNavPanel.add(new Label(""));
	// Hidden until updateDisplay finds that the text does not fit the area.
	pageNavPanel.setVisible(false);
	checkPanel.add(pageNavPanel);

	checkPanel.add(fullHeaderBox = new Checkbox(
		NetMail.getString("gf.o")));
	fullHeaderBox.setState(false);
	fullHeaderBox.addItemListener(this);

	checkPanel.add(wrapCheckbox = new Checkbox(
		NetMail.getString("gf.p")));
	// Wrapping is on by default, and reset turns it back on for each message.
	wrapCheckbox.setState(true);
	wrapCheckbox.addItemListener(this);

	// Add all components to this window
	NetMail.addToGrid(this, buttonPanel, null, 0, 0, 2, 1, GridBagConstraints.HORIZONTAL,
		GridBagConstraints.CENTER, 1.0, 0.0);
	NetMail.addToGrid(this, bodyArea, null, 0, 1, 2, 1, GridBagConstraints.BOTH,
		GridBagConstraints.CENTER, 1.0, 1.0);

	// Add the bottom checkboxes/message navigation buttons to the window
	NetMail.addToGrid(this, checkPanel, null, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL,
		GridBagConstraints.EAST, 0.0, 0.0);

	setBounds(bounds);
	fontify();
	setVisible(true);

	MessageFolderFrame.computeTitleBarHeight(bounds, this);
    }


    /**
     * Moves one page forward or back, and does nothing when not paged or already at page 0 or
     * pageCount. A forward page starts 150 characters early, so it repeats the end of the previous
     * page; going back to page 0 puts the header first and extends the end by 150 minus the header
     * length. Example: with pageSize 9850, moving to page 2 gives from 19700 - 150 = 19550 and to
     * 29550.
     */
    void turnPage(boolean nextPage) {
	if (!paged)
	    return;

	String header = "";
	int from, to;

	if (nextPage && pageIndex < pageCount) {
	    pageIndex++;

	    from = pageIndex * pageSize;
	    to = from + pageSize;
	    from -= 150;
	} else if (!nextPage && pageIndex > 0) {
	    pageIndex--;

	    from = pageIndex * pageSize;
	    to = from + pageSize;

	    if (pageIndex == 0)
		header = buildHeaderText();
	    to += (150 - header.length());
	} else {
	    return;
	}

	// Range check the from/to indexes

	if (from < 0) {
		from = 0;
	} else if (from > bodyWrapper.length()) {
	    from = bodyWrapper.length() - pageSize;
	}

	if (to < 0) {
	    to = 0;
	} else if (to > bodyWrapper.length()) {
	    to = bodyWrapper.length();
	}

	// A slice that is still out of range leaves the area unchanged, but the buttons and label
	// below still move to the new pageIndex.
	try {
	    if (nextPage) {
		// next page, place cursor at top of page
		bodyArea.setText( header + bodyWrapper.toString().substring(from, to));
		// Inserting and then removing one character at offset 0, followed by select(0, 0), brings
		// the caret to the top of the new text.
		bodyArea.insert(" ", 0);
		bodyArea.replaceRange("", 0, 1);
		bodyArea.select(0, 0);
	    } else {
		// previous page
		bodyArea.setText("");
		bodyArea.append(header +
			bodyWrapper.toString().substring(from, to));
	    }
	} catch (StringIndexOutOfBoundsException siobe) {
		// ignore
	}

	// Each button is enabled only while a page exists in its direction, from 0 to pageCount.
	prevPageButton.setEnabled(pageIndex > 0);
	nextPageButton.setEnabled(pageIndex < pageCount);

	Object[] args = new Object[2];
	args[0] = new Integer(pageIndex + 1);
	args[1] = new Integer(pageCount + 1);
	pageLabel.setText(NetMail.format("gf.m", args));
    }


    /**
     * Refreshes button states before painting. Mark-read is off for read-only messages, next is
     * off at the end of the folder view or for an attachment, and open-link is off while the owner
     * is disconnected. The mark button's label follows the deleted flag and is reset only when it
     * changes.
     */
    public void update(Graphics g) {
	boolean atEnd =
	    owner.folderView.getNextMessage(message) == null;
	
	markReadButton.setEnabled(! message.isReadOnly());
	
	previousMessageButton.setEnabled
	    (! message.isReadOnly() && !atEnd);
	
	nextMessageButton.setEnabled
	    (!atEnd && ! message.isAttachment());

	openLinkButton.setEnabled(owner.isConnected());

	String label = message.isDeleted() ?
	    NetMail.getString("mf.d") :
	    NetMail.getString("mf.e");
	
	if (! label.equals(markReadButton.getLabel()))
	    markReadButton.setLabel(label);

	// super.update may be missing on old VMs
	try {
	    super.update(g);
	} catch (NoSuchMethodError e) { /* ignore */ }
    }


    /**
     * Dispatches on the identity of the event source; a source that matches no branch is ignored.
     */
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();

	if (source == showLocalButton) {
	    // show the message through the local web server
	    MailBody mailbody = new MailBody(this);
	    AppletContext context = owner.mail.getAppletContext();
	    try {
		context.showDocument(new URL("http://localhost:" +
			owner.getWebServerPort() + mailbody.getPath()),
			"_blank");
	    } catch (MalformedURLException mue) {
		System.out.println("unable to show local URL");
	    }
	} else if (source == partList || source == viewPartButton) {
	    try {
		owner.mail.showPart(partsList[partList.getSelectedIndex()],
			this);
	    } catch (ArrayIndexOutOfBoundsException e2) {
		// ignore
	    }
	} else if (source == markReadButton) {
	    if (dirty) {
		owner.saveWindowBounds(this);
	    }

	    Message[] m = new Message[1];
	    m[0] = message;
	    // The branch follows the deleted flag, the same test update uses to pick the button's
	    // label.
	    if (message.isDeleted()) {
		owner.setMessagesRead(m, false);
	    } else {
		owner.setMessagesRead(m, true);
	    }
	} else if (source == closeButton) {
	    if (dirty)
		owner.saveWindowBounds(this);
	    owner.removeReadWindow(this);
	} else if (source == nextMessageButton) {
	    Message nextMsg = owner.folderView.getNextMessage(message);
	    // When there is no next message, or the view hands back this same message, the window
	    // closes instead of moving.
	    if (nextMsg == null || nextMsg == message) {
		// last message
		owner.removeReadWindow(this);
	    } else {
		owner.openReadWindow(nextMsg);
	    }
	} else if (source == previousMessageButton) {
	    // The shown message is captured in m before reset replaces the message field, so the flag
	    // set below applies to the message that was on screen; the window itself is reset in place
	    // onto whatever getNextMessage returns.
	    Message[] m = new Message[1];
	    m[0] = message;

	    Message nextMsg =
		owner.folderView.getNextMessage(message);
	    if (nextMsg != null && nextMsg != message) {
		reset(owner, nextMsg, false);
	    }

	    owner.setMessagesRead(m, true);
	} else if (source == replyButton || source == replyQuoteButton) {
	    // The reply body stays empty unless a body has been rendered and the session preference
	    // asks for it; when included it is the whole wrapped text, not just the current page.
	    String body = "";
	    if (bodyWrapper != null && owner.mail.session.prefs.replyWithBody){
		body = bodyWrapper.toString();
	    }
	    new AddressWindow(owner,
		    NetMail.getString(source == replyButton ?
				"gf.i" :
				"gf.j"),
		    this,
		    message,
		    body,
		    source == replyQuoteButton);

	    // For a paged message the owner also shows a notice.
	    if (paged)
		owner.showError(NetMail.getString("gf.A"));
	} else if (source == forwardButton) {
	    new AddressWindow(owner,
		    NetMail.getString("gf.k"),
		    this,
		    message);
	} else if (source == openLinkButton) {
	   openSelectedUrl();
        } else if (source == nextPageButton) {
	    turnPage(true);
	} else if (source == prevPageButton) {
	    turnPage(false);
	} 
    }


    // open the selected text as a URL in the browser
    
    void openSelectedUrl() {
	String url;
	try {
	    // Selection offsets may run past the text length, so end is clamped and the text is cut at
	    // end before slicing.
	    int start = bodyArea.getSelectionStart();
	    int end = bodyArea.getSelectionEnd();
	    int selLen = end - start;
	    int bodyLen = bodyArea.getText().length();
	    if (end > bodyLen) {
		end = bodyLen;
	    }
	    
	    String textToEnd = bodyArea.getText().substring(0, end);  
	    
	    //work-around TextArea bug: carriage return not counted in selection
	    if (owner.osName.indexOf("WINDOWS") != -1
		    && (owner.javaVendor.indexOf("NETSCAPE") != -1
		    	    || owner.javaVendor.indexOf("SUN MICRO") != -1)
		&& (owner.javaVersion.indexOf("1.1.4") != -1
		    	    || owner.javaVersion.indexOf("1.1.5") != -1)) {
		// On the matching platforms, each CR or LF found while scanning from 0 moves start back by
		// one; because the loop bound is start itself, the scan stops at the adjusted start, and
		// the URL is then selLen characters from there.
		for (int i = 0; i < start; i++) {
		    if (textToEnd.charAt(i) == '\r' || textToEnd.charAt(i) == '\n')
			start--;
		}
		url = textToEnd.substring(start, start+selLen);
	    } else {
		url = textToEnd.substring(start, end);  
	    }

	    // Brackets are stripped only as a matching pair and only when at least three characters
	    // are selected, so "<a>" becomes "a" while "<>" stays as it is.
	    if ((url.length() > 2) &&
      		((url.startsWith("<") && url.endsWith(">")) ||
      		 (url.startsWith("(") && url.endsWith(")")) ||
      		 (url.startsWith("[") && url.endsWith("]")))
      	    ) {
      		// take out brackets around URL if they exist
      		url = url.substring(1, url.length()-1);
	    }
	    // take out trailing period if it exists
	    if (url.length() > 2 && url.endsWith(".")) {
		url = url.substring(0, url.length()-1);
	    }

	    // nothing selected
	    if (url.length() == 0) {
		InfoDialog.show(this, NetMail.getString("gf.B"));
		return;
	    }

	    if (url.indexOf("://") == -1
		&& !url.startsWith("mailto:") && !url.startsWith("file:/")) {
		url = "http://" + url;
	    }

	    try {
		String prefix = new URL(this.owner.mail.getCodeBase(),
			this.owner.mail.servletUrl).toString();
		String prefixl = prefix.toLowerCase();

		int schemeEnd = -1;
		int innerUrlStart = -1;

		if (prefixl.startsWith("https://")) {
		    schemeEnd = 8;
		}
		if (prefixl.startsWith("http://")) {
		    schemeEnd = 7;
		} 
		if (schemeEnd != -1) {
		    // Find first occurrence of http:// or https://
		    // after servlet URL http:// or https://.
		    if ((innerUrlStart = prefixl.indexOf("http://", schemeEnd)) == -1) {
			innerUrlStart = prefixl.indexOf("http%3a//", schemeEnd);
		    }
		    if (innerUrlStart == -1) {
			innerUrlStart = prefixl.indexOf("https://", schemeEnd);
		    }
		    if (innerUrlStart == -1) {
			innerUrlStart = prefixl.indexOf("https%3a//", schemeEnd);
		    }
		}
		if (innerUrlStart != -1)
		    url = prefix.substring(0, innerUrlStart) + "redirect/" + url;
	    } catch (MalformedURLException e) { // should never happen
		owner.appendLog(NetMail.getString("gf.C"));
		System.out.println("OpenURL failed:" + e.toString());
		return;
	    }
	} catch (StringIndexOutOfBoundsException siobe) {
	    // this should not happen, since we supposedly normalized
	    // the selection start and end above
	    owner.appendLog(NetMail.getString("gf.C"));
	    System.out.println("OpenURL failed:" + siobe.toString());
	    return;
	}

	// The result opens in a new browser window; text that is still not a valid URL brings up a
	// dialog naming it.
	try {
	    AppletContext context = owner.mail.getAppletContext();
	    context.showDocument(new URL(url), "_blank");
	} catch (MalformedURLException mue) {
	    InfoDialog.show(this, NetMail.format("gf.D", url));
	}
    }


    /**
     * Selecting or clearing a list item enables or disables the view button, and the wrap box
     * re-renders. Checking the full-header box while no full header is cached and the owner is
     * connected starts loading the header and sends the request instead of re-rendering now; every
     * other case re-renders at once.
     */
    public void itemStateChanged(ItemEvent evt) {
	Object source = evt.getSource();
	if (source == partList) {
	    viewPartButton.setEnabled(
		partList.getSelectedIndex() != -1);
	} else if (source == wrapCheckbox) {
	    updateDisplay();
	} else if (source == fullHeaderBox) {
	    if (fullHeaderBox.getState() &&
		(message.fullheader == null ||
		 message.fullheader.length() == 0) &&
		 owner.isConnected()) {
		message.loadFullHeader(owner.mail);
		owner.mail.startRequest();
	    } else {
		updateDisplay();
	    }
	}
    }


    /**
     * Returns the header block placed above the body and records in headerShown whether it is the
     * cached full header. With the box checked but nothing cached, it returns a placeholder line
     * and leaves headerShown as it was. Otherwise it builds from, to, cc, subject and date lines,
     * with the date line left empty when there is no date, followed by a blank line.
     */
    String buildHeaderText() {
	if (fullHeaderBox.getState()) {
	    if (message.fullheader != null &&
		message.fullheader.length() != 0) {
		headerShown = true;
		return message.fullheader;
	    }

	    System.out.println("returning header not in cache for header");
	    return NetMail.getString("gf.u") + "\n";
	}

	headerShown = false;

	StringBuffer buf = new StringBuffer();

	buf.append(NetMail.format("gf.v",
		message.from.formattedList(true, true)));
	buf.append("\n");

	buf.append(NetMail.format("gf.w",
		message.to.formattedList(true, true)));
	buf.append("\n");

	buf.append(NetMail.format("gf.x",
		message.cc.formattedList(true, true)));
	buf.append("\n");

	buf.append(NetMail.format("gf.y", message.subj));
	buf.append("\n");

	if (message.date != null)
	    buf.append(NetMail.format("gf.z", message.date));
	buf.append("\n");
	buf.append("\n");

	return buf.toString();
    }

    public void messageUpdated(Message msg) {
	if (msg != message)
	    return;
	// Re-renders only when the checkbox and what is shown disagree, for example once a requested
	// full header has arrived.
	if ((fullHeaderBox.getState() && !headerShown) ||
	    (!fullHeaderBox.getState() && headerShown)) {
	    updateDisplay();
	}
    }


    public void keyTyped(KeyEvent evt) {
	// '>' pages forward and '<' pages back; turnPage ignores both when the text is not paged.
	if (evt.getKeyChar() == '>') {	
	    turnPage(true);
	} else if (evt.getKeyChar() == '<') {	
	    turnPage(false);
	} 
    }


    public void keyPressed(KeyEvent evt) {
    }

    public void keyReleased(KeyEvent evt) {
    }


    /**
     * Returns the cached text part, a loading notice preceded by blank lines if the part is not
     * cached yet, or an empty string when there is no text part.
     */
    String getPartText() {
	if (textPart != null) {

	    if (textPart.isCached()) {
		return textPart.getContentAsString();
	    } else {
		return "\n\n\n\n\n" + NetMail.getString("gf.s");
	    }
	}

	return "";
    }


    public void windowActivated(WindowEvent evt) {
	// Pending bounds are saved, and this frame is handed to the app's setFrame.
	if (dirty)
	    owner.saveWindowBounds(this);
	owner.mail.setFrame(this);
    }


    public void windowClosed(WindowEvent evt) {
    }


    public void windowClosing(WindowEvent evt) {
	// Deregisters from the owner before the native window is disposed.
	owner.removeReadWindow(this);
	dispose();
    }


    public void windowDeactivated(WindowEvent evt) {
    }


    public void windowDeiconified(WindowEvent evt) {
    }


    public void windowIconified(WindowEvent evt) {
    }


    public void windowOpened(WindowEvent evt) {
    }


    public void fontify() {
	fullHeaderBox.setFont(NetMail.dialogFont);
	wrapCheckbox.setFont(NetMail.dialogFont);
	bodyArea.setFont(NetMail.monoFont);
	bodyArea.setForeground(NetMail.textColor);
	bodyArea.setBackground(NetMail.backgroundColor);
	
	// Lays the window out again, which also saves the bounds once something has been rendered.
	validate();
    }


    public void validate() {
	super.validate();
	// dirty is false during construction, so the owner, still null then, is not touched by the
	// constructor's fontify.
	if (dirty) {
	    owner.saveWindowBounds(this);
	}
    }


    /**
     * Rebinds the window to a message of folder frame o. It clears the body, restores wrap on and
     * full header off, rebuilds the part list, then either loads the text part or renders now.
     * updateNow decides whether queued requests are sent here through startRequest.
     */
    public void reset(MessageFolderFrame o, Message msg, boolean updateNow) {
	boolean doValidate = false;
	setTitle(NetMail.getString("gf.q"));
	owner = o;
	folderName = o.getServerName();
	message = msg;
	bodyWrapper = null;

	textPart = null;
	wrapCheckbox.setState(true);
	bodyArea.setText("");
	fullHeaderBox.setState(false);

	// The old list and view button are removed so grid rows 2 and 3 can be filled again;
	// doValidate records that the layout changed.
	if (partList != null) {
	    remove(viewPartButton);
	    remove(partList);
	    partList = null;

	    doValidate = true;
	}

	// Create the message part list
	int length = message.messageParts.length;
	// Only the first text/plain part becomes the body; any later ones stay in the list.
	for (int i = 0; i < length; i++) {
	    if (message.messageParts[i].getMIMEType().equalsIgnoreCase("text/plain")) {
		textPart = message.messageParts[i];

		break;
	    }
	}

	int partCount = textPart == null ? length : length - 1;

	if (partCount > 0) {
	    // More than 10 parts give 10 rows, fewer than 3 give 3, and any other count gets one row
	    // more than its parts: 2 gives 3, 5 gives 6, 10 gives 11, 12 gives 10.
	    int rows = (partCount > 10) ? 10 :
		       (partCount < 3 ) ? 3 :
		       partCount + 1;

	    partList = new List(rows, false);
	    partsList = new MessagePart[partCount];
	    partList.setBackground(NetMail.backgroundColor);
	    partList.setForeground(NetMail.textColor);
	    partList.addItemListener(this);
	    partList.addActionListener(this);

	    // p fills partsList in list order, keeping list indexes and parts aligned.
	    int p = 0;
	    for (int x = 0; x < message.messageParts.length; ++x) {
		if (message.messageParts[x] != textPart) {
		    partList.addItem(NetMail.describePart(message.messageParts[x]));
		    partsList[p++] = message.messageParts[x];
		}
	    }

	    NetMail.addToGrid(this, viewPartButton, null, 0, 2, 1, 1, GridBagConstraints.NONE,
		    GridBagConstraints.WEST, 0.0, 0.0);
	    NetMail.addToGrid(this, partList, null, 0, 3, 2, 1, GridBagConstraints.HORIZONTAL,
		    GridBagConstraints.WEST, 1.0, 0.0);

	    // The first item is preselected so the view button works at once.
	    partList.select(0);
	    doValidate = true;
	}

	// An uncached text part is loaded when connected, and rendering waits for messagePartUpdated;
	// offline with an uncached part, updateDisplay shows the loading notice instead.
	if (textPart != null && !textPart.isCached() && o.isConnected()) {
	    textPart.load(o.mail, false, false, false);
	    if (updateNow)
		o.mail.startRequest();
	} else {
	    updateDisplay();

	    // SEEN marks the message as seen on the server
	    if (!message.isAttachment() &&
		(message.flags & Message.SEEN) == 0 &&
		textPart != null && textPart.isCached()) {
		message.setFlag(o.mail, Message.SEEN, true);
		o.folderView.refreshRows();
		if (updateNow)
		    o.mail.startRequest();
	    }
	}

	if (doValidate)
	    validate();
	toFront();
	repaint();
    }


    public void messagePartUpdated(MessagePart part) {
	// Only this window's text part matters; once it renders, a message that is not an attachment
	// and not yet seen is marked and the request is sent at once.
	if (part == textPart) {
	    updateDisplay();

	    // the body is cached now: SEEN marks the message as seen on the server
	    if (!message.isAttachment() && (message.flags & Message.SEEN) == 0) {
		message.setFlag(owner.mail, Message.SEEN, true);
		owner.folderView.refreshRows();
		owner.mail.startRequest();
	    }
	}
    }


    public void updateDisplay() {
	// While the body is still loading, a notice is shown and reply and forward stay disabled,
	// since there is no text to quote.
	if (textPart != null && !textPart.isCached()) {
	    setTitle(NetMail.getString("gf.r"));
	    bodyArea.setText("\n\n\n\n\n"
		+ NetMail.getString("gf.s"));
	    replyButton.setEnabled(false);
	    replyQuoteButton.setEnabled(false);
	    forwardButton.setEnabled(false);
	    return;
	} else {
	    replyButton.setEnabled(true);
	    replyQuoteButton.setEnabled(true);
	    forwardButton.setEnabled(true);
	}

	setTitle(NetMail.getString("gf.t"));
	bodyArea.setText("");
	StringBuffer buf = new StringBuffer();
	buf.append(buildHeaderText());

	if (textPart != null) {
	    // A new wrapper is built from the source text on every render, so switching the wrap box
	    // re-wraps from scratch instead of undoing an earlier wrap.
	    bodyWrapper = new TextWrapper(textPart.getContentAsString(), 80);
	    if (!wrapCheckbox.getState())
		bodyWrapper.unwrap();
	    buf.append(bodyWrapper.toString());
	}

	bodyArea.setText(buf.toString());
	// areaLength is what the text area actually kept; a value below bufLength means the widget
	// truncated the text.
	int bufLength = buf.length();
	int areaLength = bodyArea.getText().length();
	int testLength = bufLength;

	// On Windows 95 the text is cut to a maximum size

	int winMaxSize95 =40000;

	if (owner.osName.indexOf("WINDOWS 95") != -1 && bufLength > winMaxSize95) {
	    bodyArea.setText(buf.toString().substring(0, winMaxSize95));
	    areaLength = bodyArea.getText().length();
	    testLength = winMaxSize95;
	}

	// Shorten the text until the text area reports a length
	while (areaLength <= 0) {
	    if (testLength > 100000) {
		testLength -= 10000; // 10k steps for large msgs
	    } else {
		testLength -= 5000; // 5k steps for smaller msgs
	    }
	    bodyArea.setText(buf.toString().substring(0, testLength));
	    areaLength = bodyArea.getText().length();
	}

	// set up paging
	if (areaLength < bufLength) {
	    paged = true;
	    pageIndex = 0;
	    prevPageButton.setEnabled(false);
	    pageSize = areaLength - 150;
	    pageCount = new Double(Math.floor(bufLength / (double) pageSize)).intValue();
	    nextPageButton.setEnabled(true);

	    Object[] args = new Object[2];
	    args[0] = new Integer(1);
	    args[1] = new Integer(pageCount + 1);
	    pageLabel.setText(NetMail.format("gf.m", args));
	} else {
	    paged = false;
	}

	pageNavPanel.setVisible(paged);

	// From the first render on, later validate calls and activations save the bounds through the
	// owner.
	dirty = true;

	if (!isValid())
	    validate();
	repaint();
    }
}
