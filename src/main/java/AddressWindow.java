/*
 * Runs a mail composition window that is used for new messages, replies, forwards and re-edits of
 * queued messages. Every constructor first calls initComponents, which builds the layout and a
 * default NewMessage, then fills in its own fields and calls showWindow. Recipients are stored in
 * the message's four AddressLists, reached through recipientLists in the same order as the items
 * of the type Choice, and the on-screen recipient list is always rebuilt from those lists.
 * Address-book search results arrive through onSearchComplete into searchAddresses, which is kept
 * index-aligned with the searchResults list. On send, the edited fields are copied into the
 * message, the message is queued in the outbox, and the window closes.
 */
import com.sun.portal.netmail.protocol.Address;
import com.sun.portal.netmail.protocol.AddressBook;
import com.sun.portal.netmail.protocol.AddressList;
import com.sun.portal.netmail.protocol.FileMessagePart;
import com.sun.portal.netmail.protocol.Message;
import com.sun.portal.netmail.protocol.MessagePart;
import com.sun.portal.netmail.protocol.NewMessage;
import com.sun.portal.netmail.protocol.Preferences;
import com.sun.portal.netmail.security.AppletSecurityCalls;
import com.sun.portal.netmail.security.SecurityCall;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.Date;
import java.util.Enumeration;

/**
 * Window containing a message to edit and send.
 */
class AddressWindow extends Frame implements WindowListener, ActionListener,
                                             ItemListener, FocusListener, KeyListener {

    /**
     * Becomes true only at the end of showWindow, so bounds are not saved while the window is
     * still being laid out before it first appears.
     */
    boolean shown;	// the window's dimensions have been set on-screen

    MessageFolderFrame mainWindow;
    Frame parentFrame;	// parent frame to focus upon close
    NewMessage message;	// the message's components
    /**
     * Holds to, cc, bcc and reply-to in that order, matching the item order of
     * recipientTypeChoice. If one of message's lists is replaced, the matching slot must be
     * replaced too.
     */
    AddressList recipientLists[];

    // editing fields
    TextField subjectField;
    TextArea bodyArea;
    Button toButton;
    Button ccButton;
    Button bccButton;
    Button sendButton;
    Button attachButton;
    Button editRecipientButton;
    Button removeRecipientButton;
    Panel bodyPanel;
    Checkbox logCheckbox;
    Checkbox returnReceiptBox;
    Choice recipientTypeChoice;
    Choice addressBookChoice;
    List recipientsList;
    TextField addressField;
    /**
     * Guards updateAttachments so the attachment button and list are added to bodyPanel only once.
     */
    boolean attachmentsShown;

    /*
     * Components relating to Address Book searches
     */
    TextField maxResultsField;
    TextField searchField;
    List searchResults;
    Button searchButton;
    Choice searchTypeChoice;
    Button cancelButton;
    /**
     * Stays index-aligned with the rows of searchResults, so a selected row index also selects its
     * Address here. Placeholder rows have no entry here.
     */
    AddressList searchAddresses = new AddressList();
    /**
     * Null when no search is running. The search button uses it to decide between starting a
     * search and cancelling one.
     */
    ServletRequest searchThread;
    /**
     * The book of the pending search. onSearchComplete drops any results whose book does not match
     * it, so results from a cancelled search are ignored.
     */
    AddressBook searchBook;
    /**
     * Filled by loadStrings from the resource keys nf.a0 to nf.a4.
     */
    static String[] searchTypeNames = new String[5]; // search type labels
    /**
     * Placeholder row. It, like the other status rows, starts and ends with padding so that code
     * can tell it apart from a real address.
     */
    static String emptyItem;
    static String padding = "  ";
    /**
     * Static, so a value parsed in one window's field by startSearch becomes the value every later
     * window shows at creation.
     */
    static int maxResults = 20; // the max number of results to return

    Button showPartsButton;
    Button openAttachmentButton;
    List attachmentList;
    Button viewAttachmentButton;
    Panel searchPanel;
    /**
     * Set only for replies. Send flags it answered, and the show-parts button offers its parts.
     */
    Message originalMessage = null;
    Panel logPanel;
    TabPanel tabs;

    static int counter = 0;
    /**
     * Static, so every composition window's file dialog opens in the directory chosen last in any
     * window.
     */
    static String lastDirectory;

    /**
     * Load internationalized strings from the resource file.
     */
    static void loadStrings() {
	// Must run before any window is built, because initComponents copies searchTypeNames and
	// emptyItem into its Choice and List.
	for (int i = 0; i < searchTypeNames.length; i++)
	    searchTypeNames[i] = NetMail.getString("nf.a" + i);
	emptyItem = padding + NetMail.getString("nf.x") + padding;
    }

    String spacer = " ";


    void removeRecipient() {
        // Works on the selected row. With no selection there is nothing to remove.
        int recipientIndex = recipientsList.getSelectedIndex();
        if (recipientIndex < 0) {
	    return;
	}

        // Get the recipient type and address
        String recipient = recipientsList.getSelectedItem();
        // Ordered to match the indexes of recipientTypeChoice, so a matched label index picks the
        // right list.
        AddressList lists[] = {
            message.to, message.cc, message.bcc, message.replyto
        };

        // remove the matching address
        int toCard = recipientTypeChoice.getItemCount() - 1;
        // Tries the type labels from last to first and stops at the first label that begins the
        // row text, which refreshRecipients wrote as label, space, address.
        for (int recipType = toCard; recipType >= 0; recipType--) {
            if (recipient.startsWith(recipientTypeChoice.getItem(recipType))) {
                lists[recipType].removeAddress(recipient);
                recipientsList.delItem(recipientIndex);
                break;
            }
        }
        // Re-selects the same index. selectRecipient clamps it to the new last row, or disables
        // the edit and remove buttons if the list is now empty.
        selectRecipient(recipientIndex);
    }

    /**
     * Create a new message composition window.
     */
    AddressWindow(MessageFolderFrame mainWindow, String title) {
	// initComponents is given no parent frame here, so parentFrame stays null and close raises
	// nothing.
	initComponents(mainWindow, title, null);
	showWindow();
    }

    /**
     * Does the work of creating new-message window components.
     */
    void initComponents(MessageFolderFrame parent, String title, Frame parentFrame) {
	setTitle(title);
	this.mainWindow = parent;
	// Creates a blank message, and with it recipientLists, before the reply-to address below is
	// added to it.
	setMessage(new NewMessage());
        setLayout(new GridBagLayout());
	setFont(NetMail.defaultFont);
        addWindowListener(this);
        addFocusListener(this);
        // Registered before showWindow runs, which uses the size of composeWindows to cascade this
        // window's position.
        parent.composeWindows.addElement(this);

        // the text field in which to enter a destination address
        addressField = new TextField("", 70);
        addressField.addFocusListener(this);
        addressField.addKeyListener(this);

        // choice menu for address type: to, cc, bcc or reply-to
        recipientTypeChoice = new Choice();
        // These four labels are in to, cc, bcc, reply-to order. Code that indexes recipientLists
        // with a choice index relies on this order.
        recipientTypeChoice.addItem(NetMail.getString("nf.f"));
        recipientTypeChoice.addItem(NetMail.getString("nf.g"));
        recipientTypeChoice.addItem(NetMail.getString("nf.h"));
	recipientTypeChoice.addItem(NetMail.getString("nf.i"));

        // the list of destination addresses
        recipientsList = new NoFocusList(this, 4, false);
        recipientsList.addItemListener(this);
        recipientsList.addKeyListener(this);
	recipientsList.addActionListener(this);

	Preferences prefs = parent.mail.session.prefs;
	String replyAddress = prefs.replyToAddress;
	if (replyAddress == null || replyAddress.length() == 0) {
	    replyAddress = prefs.fromAddress;
	    if (replyAddress == null || replyAddress.length() == 0) {
		String smtpServer = prefs.SMTPServerName;
		if (smtpServer == null || smtpServer.length() == 0) {
		    smtpServer = prefs.defaultDomain;
		}
		replyAddress = prefs.IMAPUserName + "@" + smtpServer;
	    }
	}
	try {
	    // No address book is passed, so this address is taken as written. A value that cannot be
	    // parsed leaves reply-to empty and shows a notice.
	    message.replyto.addAddresses(replyAddress, null);
	} catch (IllegalArgumentException ex) {
	    System.out.println(ex.toString());
            InfoDialog.showMessage(this, NetMail.getString("nf.T"));
	}

        // the text field in which to enter the message's subject line
        subjectField = new TextField("", 70);
        subjectField.addFocusListener(this);
        subjectField.addKeyListener(this);

        // panel in which to place send, ... buttons
        Container buttonsPanel = new Panel();
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        buttonsPanel.add(sendButton = new Button(
                NetMail.getString("nf.j")));
        sendButton.addActionListener(this);

        buttonsPanel.add(attachButton = new Button(
                NetMail.getString("nf.k")));
        attachButton.addActionListener(this);

        buttonsPanel.add(showPartsButton = new Button(NetMail.getString("nf.l")));
        // Enabled only by the reply constructor when the original message has more than one part.
        showPartsButton.setEnabled(false);
        showPartsButton.addActionListener(this);
        // Despite its label, the action handler uses this button to remove the selected
        // attachment. It is enabled only while an attachment row is selected.
        buttonsPanel.add(openAttachmentButton = new Button(NetMail.getString("nf.m")));
        openAttachmentButton.setEnabled(false);
        openAttachmentButton.addActionListener(this);

        buttonsPanel.add(cancelButton = new Button(
                NetMail.getString("cancel")));
        cancelButton.addActionListener(this);

        // Panel containing the destination, recipient, subject fields
        Container destinationPanel = new Panel();
        // Row 0 holds the type choice, the address field and a filler. Rows 1 to 4 hold the
        // recipient list. The subject row sits below them.
        destinationPanel.setLayout(new GridBagLayout());


// add destination box
int cardRow = 0;

        // add the recipient type choice
        NetMail.addToGrid(destinationPanel, recipientTypeChoice, null,
            0, cardRow, 1, 1,
            GridBagConstraints.NONE, GridBagConstraints.EAST,
            0d, 0);

        NetMail.addToGrid(destinationPanel, addressField, null,
            1, cardRow, 1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
            1.0d, 0);

        NetMail.addToGrid(destinationPanel, new Label(""), null,
            2, cardRow++, 1, 1,
            GridBagConstraints.NONE, GridBagConstraints.CENTER,
            0.0d, 0);

        // Spans four rows and takes all the extra space, so it grows as the window is resized.
        NetMail.addToGrid(destinationPanel, recipientsList, null,
            1, cardRow, 1, 4,
            GridBagConstraints.BOTH, GridBagConstraints.WEST,
            1.0d, 1.0d);

        NetMail.addToGrid(destinationPanel, new Label(""), null,
            2, cardRow, 1, 4,
            GridBagConstraints.NONE, GridBagConstraints.CENTER,
            0.0d, 0);

        // Panel to place edit and remove buttons
        // These buttons start out deactivated
        editRecipientButton = new Button(NetMail.getString("nf.n"));
	editRecipientButton.addActionListener(this);
        editRecipientButton.setEnabled(false);
        removeRecipientButton = new Button(NetMail.getString("nf.o"));
	removeRecipientButton.addActionListener(this);
        removeRecipientButton.setEnabled(false);
        Container editPanel = new Panel();
        editPanel.setLayout(new GridBagLayout());

        // This counter ends at 3 after the three entries below. The panel is therefore placed at
        // column 0 starting at row 3, and the subject row below it lands at row 7.
        int editRow = 0;
        Insets left = new Insets(2, 0, 0, 0);
        NetMail.addToGrid(editPanel, editRecipientButton, left,
            0, editRow++, 1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
            1.0d, 0);

        NetMail.addToGrid(editPanel, removeRecipientButton, left,
            0, editRow++, 1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
            1.0d, 0);

        // A vertically stretching filler that pushes the two buttons to the top of the edit panel.
        NetMail.addToGrid(editPanel, new Label(""), null,
            0, editRow++, 1, 1,
            GridBagConstraints.VERTICAL, GridBagConstraints.CENTER,
            0.0d, 1.0d);

        NetMail.addToGrid(destinationPanel, editPanel, new Insets(2, 2, 0, 0),
            0, editRow, 1, 4,
            GridBagConstraints.NONE, GridBagConstraints.CENTER,
            0.0d, 0);
        // Advances past the four rows spanned by the edit panel, so the subject label and field go
        // to row 7.
        editRow += 4;


        NetMail.addToGrid(destinationPanel, new Label(NetMail.getString("nf.p") + " "), null,
            0, editRow, 1, 1,
            GridBagConstraints.NONE, GridBagConstraints.EAST,
            0.0d, 0);

        NetMail.addToGrid(destinationPanel, subjectField, null,
            1, editRow, 1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
            1.0d, 0);

        // add the buttons panel
        NetMail.addToGrid(this, buttonsPanel, null,
            0, 0, 2, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
            1.0d, 0);

        // add destination, recipient, subject fields
        NetMail.addToGrid(this, destinationPanel, null,
            0, 1, 2, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
            1.0d, 0);

	// create a tab panel to hold the message body and search components
	tabs = new TabPanel(true);

	// create a panel for the message body and attachments
        bodyPanel = new Panel();
	bodyPanel.setLayout(new GridBagLayout());

        // the text area in which to enter and display the message body
        bodyArea = new TextArea(17, 80);
	bodyArea.addFocusListener(this);
	bodyArea.setText("");
	// The signature is appended after a newline so the cursor starts on an empty first line. The
	// reply constructor replaces this text entirely.
	if (mainWindow.mail.session.prefs.addSignature) {
	    bodyArea.append("\n" + mainWindow.mail.session.prefs.signature);
	}
	// Row 0 of bodyPanel is left empty. Row 2 holds the log options, and updateAttachments later
	// uses rows 3 and 4.
	NetMail.addToGrid(bodyPanel, bodyArea, null,
	    0, 1, 1, 1,
	    GridBagConstraints.BOTH, GridBagConstraints.CENTER,
	    1.0d, 1.0d);

        attachmentList = new List(3, false);
        attachmentList.addItemListener(this);
	attachmentList.addActionListener(this);
        attachmentList.setBackground(NetMail.backgroundColor);
        attachmentList.setForeground(NetMail.textColor);

        // Checkbox to log sent message or not
        logCheckbox = new Checkbox(NetMail.format("nf.q", mainWindow.mail.session.prefs.sentMessagesFolder));
        // Defaults to the user's logging preference. The label names the sent-messages folder
        // taken from the preferences.
        logCheckbox.setState(mainWindow.mail.session.prefs.logMessages);

        // Checkbox to request Return Receipt
        returnReceiptBox = new Checkbox(NetMail.getString("nf.r"));

	logPanel = new Panel();
	logPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	logPanel.add(logCheckbox);
	logPanel.add(returnReceiptBox);
        NetMail.addToGrid(bodyPanel, logPanel, null,
            0, 2, 1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
            1.0d, 0);
	tabs.addPage(" " + NetMail.getString("nf.s") + " ", bodyPanel);

        viewAttachmentButton = new Button(NetMail.getString("gf.a"));
	viewAttachmentButton.addActionListener(this);

        // the components of the search panel
        searchPanel = new Panel();
        searchPanel.setLayout(new GridBagLayout());
        searchButton = new Button(NetMail.getString("nf.t"));
        searchButton.addActionListener(this);
	Container choicePanel = new Panel();
	choicePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	choicePanel.add(new Label(NetMail.getString("nf.u")));
        addressBookChoice = new Choice();
	addressBookChoice.addItemListener(this);
	// The choice items follow the addressBooks array order, so startSearch can map the selected
	// index straight back to a book.
	AddressBook books[] = mainWindow.mail.session.addressBooks;
	for (int i = 0; i < books.length; i++) {
	    addressBookChoice.addItem(books[i].getName());
	}
        choicePanel.add(addressBookChoice);
	choicePanel.add(new Label(NetMail.getString("nf.v")));
	maxResultsField = new TextField(4);
	// Shows the static maxResults, which may already hold a value set by an earlier search.
	maxResultsField.setText("" + maxResults);
        maxResultsField.addKeyListener(this);
        choicePanel.add(maxResultsField);
        Container searchRow1Panel = new Panel();
	searchRow1Panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        searchRow1Panel.add(new Label(NetMail.getString("nf.w")));
        searchTypeChoice = new Choice();
        for (int i = 0; i < searchTypeNames.length; i++) {
            searchTypeChoice.addItem(searchTypeNames[i]);
        }
	searchRow1Panel.add(searchTypeChoice);
        searchTypeChoice.select(searchTypeNames[0]);
	// Starts disabled with the first type selected. itemStateChanged enables it only when the
	// chosen book is not the one named by the pab.a string.
	searchTypeChoice.setEnabled(false);
        searchField = new TextField(20);
        searchField.addKeyListener(this);
	searchRow1Panel.add(searchField);
        searchRow1Panel.add(searchButton);
	int row = 0;
	NetMail.addToGrid(searchPanel, choicePanel, null,
	    1, row++, 2, 1,
	    GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
	    1.0d, 0);
	NetMail.addToGrid(searchPanel, searchRow1Panel, null,
	    1, row++, 2, 1,
	    GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
	    1.0d, 0);
	searchResults = new List(10, false);
	searchResults.addItemListener(this);
        NetMail.addToGrid(searchPanel, searchResults, new Insets(0, 0, 5, 5),
            1, row, 2, 4,
            GridBagConstraints.BOTH, GridBagConstraints.WEST,
            1.0d, 1.0d);
        // Shows a placeholder until a search runs. takeSearchResult and itemStateChanged recognise
        // it by its padding.
        searchResults.addItem(emptyItem);
	Container listButtons = new Panel();
	listButtons.setLayout(new GridBagLayout());
	toButton = new Button(NetMail.getString("nf.y"));
	toButton.addActionListener(this);
	ccButton = new Button(NetMail.getString("nf.z"));
	ccButton.addActionListener(this);
	bccButton = new Button(NetMail.getString("nf.A"));
	bccButton.addActionListener(this);
	// Stay disabled until a real search result is selected.
	toButton.setEnabled(false);
	ccButton.setEnabled(false);
	bccButton.setEnabled(false);
	Insets bInsets = new Insets(0, 5, 2, 5);
	int buttonRow = 1;
        NetMail.addToGrid(listButtons, toButton, bInsets,
            0, buttonRow++, 1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
            1.0d, 0);
        NetMail.addToGrid(listButtons, ccButton, bInsets,
            0, buttonRow++, 1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
            1.0d, 0);
        NetMail.addToGrid(listButtons, bccButton, bInsets,
            0, buttonRow++, 1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
            1.0d, 0);
	NetMail.addToGrid(searchPanel, listButtons, null,
	    0, row++, 1, 4,
	    GridBagConstraints.VERTICAL, GridBagConstraints.CENTER,
	    0, 1.0d);
	tabs.addPage(NetMail.getString("nf.B"), searchPanel);
	// Opens on the message body page rather than the search page.
	tabs.setCurrentPageAt(0);

	NetMail.addToGrid(this, tabs, null,
	    0, 2, 2, 2,
	    GridBagConstraints.BOTH, GridBagConstraints.CENTER,
	    1.0d, 1.0d);

	// remember the parent frame to focus upon close
	if (parentFrame != null) this.parentFrame = parentFrame;
    }

    /**
     * Create a new message composition window to reply to the given message.
     *
     * @param replyBody non-null if the reply should contain the
     *        original message body.
     * @param replyToAll true to also address the original To: and cc: recipients.
     */
    AddressWindow(MessageFolderFrame mainWindow, String title, Frame parentFrame,
	Message origMessage, String replyBody, boolean replyToAll) {

	// common setup for new and reply message windows
	initComponents(mainWindow, title, parentFrame);

	// A subject that already begins with the reply tag, in any letter case, is kept as is.
	// Otherwise the tag and a space are put in front, so replying to a reply does not stack tags.
	String subjText = origMessage.subj.trim();
	String replyTag = NetMail.getString("re");
	if (!subjText.regionMatches(true, 0, replyTag, 0, replyTag.length())) {
	    subjText = replyTag + " " + subjText;
	}
	if (subjText.length() > 0) subjectField.setText(subjText);

	AddressList replyTo = origMessage.replyto;
	AddressList from = origMessage.from;
	boolean suspectAddress = false;
	// Falls back to the From list when Reply-To is empty or its formatted text contains either
	// error marker. The user is warned once the window is visible.
	if (replyTo.size() == 0 ||
	    replyTo.formattedList().indexOf("INVALID_ADDRESS") != -1 ||
	    replyTo.formattedList().indexOf("SYNTAX-ERROR") != -1) {
	    suspectAddress = true;
	    replyTo = origMessage.from;
	}

	String indentPrefix;
	StringBuffer newText = new StringBuffer();

	// A null replyBody builds a reply with no quotation, holding only a blank line and the
	// optional signature.
	if (replyBody != null) {
	    indentPrefix = mainWindow.mail.session.prefs.indentPrefix;
	    newText.append("\n");
	    if (mainWindow.mail.session.prefs.replyWithAuthor) {
		// The author line is written without the indent prefix, but the date line below gets it.
		newText.append(NetMail.format("nf.b", from.formattedList(true, false)) + "\n");
	    }
	    if (mainWindow.mail.session.prefs.replyWithDate) {
		newText.append(indentPrefix + NetMail.format("nf.c", origMessage.date) + "\n");
	    }
	    if (mainWindow.mail.session.prefs.replyWithBody) {
		BufferedReader buffReader =
		    new BufferedReader(new StringReader(replyBody));
		try {
		    String bodyLine;
		    while ((bodyLine = buffReader.readLine()) != null) {
			newText.append(indentPrefix);
			// With an empty prefix, a quoted line starting with From is given a leading > so the
			// line does not begin with From.
			if (bodyLine.startsWith("From") && indentPrefix.length() == 0)
			    newText.append(">");
			newText.append(bodyLine);
			newText.append("\n");
		    }
		} catch (Exception ex) {}
	    }
	}
	newText.append("\n");
	if (mainWindow.mail.session.prefs.addSignature) {
	    newText.append(mainWindow.mail.session.prefs.signature);
	}

	// add the quoted lines and the signature
	bodyArea.setText(newText.toString());

	try {
	    // Replaces message.to with a copy, so recipientLists[0], which still points at the list
	    // made in initComponents, must be updated too. Otherwise additions and the recipient
	    // display would use the old list.
	    message.to = (AddressList)replyTo.clone();
	    recipientLists[0] = message.to;

	    if (replyToAll) {
		// add the old To: addresses
		Enumeration e = origMessage.to.addresses.elements();
		while (e.hasMoreElements()) {
		    Address addr = (Address)e.nextElement();
		    message.to.addresses.addElement(addr.clone());
		}
		// add the cc: addresses
		message.cc = (AddressList)origMessage.cc.clone();
		recipientLists[1] = message.cc;

		// remove our own address from the to and cc lists
		if (message.replyto.addresses != null &&
		    message.replyto.addresses.size() > 0) {

		    // This window's own address is taken as the first reply-to entry, which initComponents
		    // filled from the preferences. It is removed from both lists so the sender does not
		    // mail themselves.
		    Address myAddress = (Address)message.replyto.addresses.firstElement();
		    message.cc.removeAddress(myAddress);
		    message.to.removeAddress(myAddress);
		}
	    }
	} catch (CloneNotSupportedException ex) {}

	originalMessage = origMessage;
	// One part or fewer means there is nothing extra to pick from, so the parts button stays
	// disabled.
	if (originalMessage.messageParts.length <= 1) {
	    showPartsButton.setEnabled(false);
	} else {
	    showPartsButton.setEnabled(true);
	}

	// display the window
	showWindow();
	// Shown after showWindow so the dialog appears over a visible composition window.
	if (suspectAddress) showError(NetMail.getString("nf.d"));
    }

    /**
     * Hide the attachments panel.
     */
    void hideAttachments() {
	// Undone by updateAttachments, which re-adds both components and resets attachmentsShown when
	// attachments exist again.
	bodyPanel.remove(viewAttachmentButton);
	bodyPanel.remove(attachmentList);
	attachmentsShown = false;
	openAttachmentButton.setEnabled(false);
    }

    /**
     * Add the address field to the recipient list.
     */
    void commitAddressField() {
	// The pending text is added under the currently selected type. Empty text is ignored by
	// addRecipients, so this is safe to call on every focus change.
	int addrType = recipientTypeChoice.getSelectedIndex();
	addRecipients(addressField.getText().trim(), addrType);
	addressField.setText("");
    }

    public void windowClosing(WindowEvent e) {
        // Closing through the window frame is logged with the same message as the cancel button,
        // and the parent is raised.
        mainWindow.appendLog(NetMail.getString("nf.E"));
	close(true);
    }

    /**
     * Called when an address book search completes: shows the results and
     * clears the "search" button.
     */
    void onSearchComplete(AddressBook pab, AddressList searchAddrs, String errorMsg) {
	// Results are accepted only from the book of the current search. After a cancel, searchBook is
	// null, so late results from the ended search are dropped.
	if (pab != searchBook) return;
	searchButton.setLabel(NetMail.getString("nf.t"));
	searchBook = null;
	searchThread = null;
	// New results are appended to searchAddresses, then the whole list is rebuilt from it. This
	// keeps row indexes equal to vector indexes and removes the searching placeholder.
	if (searchAddrs != null) {
	    // append the results to the list
	    Address nextAddr;
	    Enumeration e = searchAddrs.addresses.elements();
	    while (e.hasMoreElements()) {
		nextAddr = (Address)e.nextElement();
		searchAddresses.addresses.addElement(nextAddr);
	    }
	    // show the new results in the window
	    int index = searchResults.getSelectedIndex();
	    searchResults.removeAll();
	    e = searchAddresses.addresses.elements();
	    while (e.hasMoreElements()) {
		nextAddr = (Address)e.nextElement();
		searchResults.addItem(nextAddr.getAddress(true));
	    }
	    // Restores the earlier selected row, clamped to the new size. A previous index of -1
	    // leaves the address buttons disabled.
	    selectSearchResult(index, false);
	}
	if (errorMsg != null) {    // show an error
	    showError(errorMsg);
	}
	// An empty but non-null result leaves the list empty after the rebuild, so a "no results"
	// placeholder row is added.
	if (searchAddrs != null && searchAddrs.addresses.size() == 0) {
	    searchResults.addItem(padding + NetMail.getString("nf.K") + padding);
	}
    }

    /**
     * Set a new message to be edited with this window.
     */
    private void setMessage(NewMessage message) {
        this.message = message;
        // Must run whenever message is replaced, so the four slots point at the new message's
        // lists.
        recipientLists = new AddressList[] {
            message.to, message.cc, message.bcc, message.replyto
        };
    }

    void addAttachment(MessagePart part) {
        // Keeps message.attachments and attachmentList in the same order, because the attachment
        // handlers use one index for both.
        message.attachments.addElement(part);
        attachmentList.addItem(NetMail.describePart(part));
        updateAttachments();
    }

    public void validate() {
    	super.validate();
	// record any size changes made in this window
	if (shown) mainWindow.saveWindowBounds(this);
    }

    public void focusLost(FocusEvent e) { }
    public void keyPressed(KeyEvent e) { }
    public void windowDeactivated(WindowEvent e) { }

    public void keyReleased(KeyEvent e) {
        Object source = e.getSource();
        char keyChar = e.getKeyChar();
        // Enter in the search box starts a search and moves focus to the search button, which can
        // then cancel it.
        if (source == searchField && keyChar == '\n') {
            startSearch();
            searchButton.requestFocus();
        } else if (source == addressField) {
            if (keyChar == '\n') {
                // Enter on an empty address field steps the type choice through to, cc, bcc,
                // reply-to and back to to. With text present, it commits the text instead.
                if (addressField.getText().length() == 0) {
                    // cycle the address types
                    int addrType = recipientTypeChoice.getSelectedIndex();
                    addrType++;
                    if (addrType >= recipientTypeChoice.getItemCount()) {
                        addrType = 0;
                    }
                    recipientTypeChoice.select(addrType);
                } else {
                    commitAddressField();
                }
            } else if (keyChar == '\t') {
                commitAddressField();
            }
        } else if (source == subjectField) {
            // Enter in the subject field keeps focus there.
            if (keyChar == '\n')
                subjectField.requestFocus();
        } else if (source == maxResultsField) {
            if (keyChar == '\n' || keyChar == '\t')
                searchField.requestFocus();
        } else if (source == recipientsList &&
            (keyChar == '\t' || keyChar == '\177')) {
            removeRecipient();
        }
    }

    /**
     * Create a new message composition window to forward the given message
     * as an attachment.
     */
    AddressWindow(MessageFolderFrame pw, String title, Frame parentFrame, Message origMessage) {

	// common setup for new and reply message windows
	initComponents(pw, title, parentFrame);

	try {
	    // A clone of the original is attached and marked as an attachment, so the folder's own
	    // copy is left untouched.
	    Message newAttachment = (Message)origMessage.clone();
	    newAttachment.isAttachment = true;
	    message.attachments.addElement(newAttachment);
	    attachmentList.addItem(NetMail.describePart(newAttachment));
	    updateAttachments();
	    // The subject is the forward tag, a space and the original subject, with no check for an
	    // existing tag.
	    String subjText = NetMail.getString("nf.e") + " " + origMessage.subj;
	    subjectField.setText(subjText);

	    // show the message composition window
	    showWindow();
	} catch (CloneNotSupportedException ex) {}
    }


    void editRecipient() {
	// Only runs when a recipient row is selected.
	if(recipientsList.getSelectedIndex() < 0) return;

        // Saves whatever is already typed, and its type, before the field is overwritten, so that
        // text is added as a recipient at the end.
        String recipient = addressField.getText().trim();
        int addrType = recipientTypeChoice.getSelectedIndex();

        // Place the selection in the text boxes.
        String selected = recipientsList.getSelectedItem();
        removeRecipient();

        int toCard = recipientTypeChoice.getItemCount() - 1;
        for (int recipType = toCard; recipType >= 0; recipType--) {
            String s = recipientTypeChoice.getItem(recipType);
            // Matches the label followed by the space that refreshRecipients writes. The rest of
            // the row is the bare address, so with label L the row "L x@y" puts x@y in the field
            // and selects L.
            if (selected.startsWith(s + " ")) {
                recipientTypeChoice.select(recipType);
                addressField.setText(selected.substring(s.length() + 1));
                addressField.requestFocus();
                break;
            }
        }
	// Adds back the previously typed text under its previous type. Empty text is ignored by
	// addRecipients.
	addRecipients(recipient, addrType);
    }

    /**
     * Display an error dialog.
     */
    void showError(String msg) {
        InfoDialog.showMessage(this, msg);
    }

    /**
     * Refresh the display of recipients.
     */
    void refreshRecipients() {
        int itemIndex = recipientsList.getSelectedIndex();

	// clear existing entries
        for (int i = recipientsList.getItemCount() - 1; i >= 0; i--) {
            recipientsList.delItem(i);
        }

	// add each recipient type's list
        for (int type = 0; type < recipientLists.length; ++type) {
	    Enumeration e = recipientLists[type].addresses.elements();
	    while (e.hasMoreElements()) {
		Address addr = (Address)e.nextElement();
                // The label is taken from the choice item with the same index as the list, which
                // relies on the two sharing one order.
                recipientsList.addItem(recipientTypeChoice.getItem(type) + " " +
		    addr.getAddress(true));
	    }
        }
        // Keeps the previous selection index, clamped by selectRecipient to the new size.
        selectRecipient(itemIndex);
    }

    public void keyTyped(KeyEvent e) { }

    public void windowActivated(WindowEvent e) {
	// record any new on-screen position
	if (shown) mainWindow.saveWindowBounds(this);
	// Tells the mail object that this window is now the active frame.
	mainWindow.mail.setFrame(this);
    }

    void selectRecipient(int index) {
	// Holds the last valid index, so it is -1 for an empty list. For example, with three rows and
	// index 5, row 2 is selected.
	int itemCount = recipientsList.getItemCount() - 1;
	if ((itemCount < 0) || (index < 0)) {
            editRecipientButton.setEnabled(false);
            removeRecipientButton.setEnabled(false);
	    // With nothing to select, focus goes back to address entry. focusGained relies on this
	    // when it re-requests focus after committing an address.
	    addressField.requestFocus();
	} else if (index <= itemCount) {
	    recipientsList.select(index);
	} else {
	    recipientsList.select(itemCount);
	}
    }

    /**
     * Close and dispose of this window, revealing the parent.
     */
    synchronized void close(boolean raiseParent) {
	// save window placement for next time
	if (shown) {
            // Saves the placement only if the window was actually shown, so the stored bounds are
            // not replaced by an unshown window's size.
            mainWindow.saveWindowBounds(this);
	}
	// remove from the list of message composition windows
        mainWindow.removeComposeWindow(this);
	setVisible(false);
	setEnabled(false);
	if (raiseParent && parentFrame != null && parentFrame.isShowing()) {
	    parentFrame.toFront();
	}
	// Disposing releases the native resources. The window was already removed from composeWindows
	// above, so later cascade offsets count one window fewer.
	dispose();
	System.gc(); // try to conserve memory
    }

    /**
     * Create a new message composition window to re-edit a new message,
     */
    AddressWindow(MessageFolderFrame pw, NewMessage message) {
	// initComponents builds a fresh NewMessage with a default reply-to. setMessage then replaces
	// it with the given message, re-pointing recipientLists at that message's lists.
	initComponents(pw, NetMail.getString("nf.M"), null);
	setMessage(message);
	subjectField.setText(this.message.subj);
	bodyArea.setText(this.message.body);
	logCheckbox.setState(this.message.log);
	returnReceiptBox.setState(this.message.returnReceipt);
	// Fills attachmentList in the same order as message.attachments. updateAttachments then shows
	// the attachment area if there are any.
	Enumeration e = this.message.attachments.elements();
	while (e.hasMoreElements()) {
	    MessagePart attachedPart = (MessagePart)e.nextElement();
	    attachmentList.addItem(NetMail.describePart(attachedPart));
	}
	updateAttachments();

	showWindow();
    }

    /**
     * Position the window on-screen and call setVisible().
     */
    void showWindow() {
	// shift each window down a little from the last window displayed
	int windowIndex = mainWindow.composeWindows.size() - 1;
	if (windowIndex < 0) windowIndex = 0;

	Toolkit tk = Toolkit.getDefaultToolkit();
	Dimension screenSize = tk.getScreenSize();

	Preferences prefs = mainWindow.mail.session.prefs;
	Rectangle windowBounds = prefs.composeWinBounds;
	// shift the window slightly from last time
	windowBounds.translate(windowIndex * 80, windowIndex * 50);

	// check that the window lies on-screen
	Rectangle onScreen = new Rectangle(screenSize);
	// The allowed area is the screen shrunk by 70 pixels on each side. Any part of the window
	// outside it moves the window to one tenth of the screen size, for example (128, 102) on a
	// 1280 by 1024 screen.
	onScreen.grow(-70, -70);
	if (!onScreen.intersection(windowBounds).equals(windowBounds)) {
	    // move it near the top left of the screen
	    windowBounds.setLocation(screenSize.width / 10, screenSize.height / 10);
	}

	// fit window contents precisely
	packWindow();

	// An empty rectangle, with zero width or height, has no usable size. Only its location is
	// applied and the packed size is kept.
	if (windowBounds.isEmpty()) {
	    setLocation(windowBounds.getLocation());
	    setVisible(true);
	} else {
	    setBounds(windowBounds);
	    setVisible(true);
	    MessageFolderFrame.computeTitleBarHeight(windowBounds, this);
	}
	// On the Microsoft Java VM under Windows, the window is grown by one pixel in each direction
	// after it is shown.
	if (mainWindow.javaVendor.startsWith("MICROSOFT") &&
	    mainWindow.osName.startsWith("WINDOWS")) {
	    // grow the window by one pixel in each direction
	    Dimension windowSize = getSize();
	    setSize(++windowSize.width, ++windowSize.height);
	}
	toFront();
	addressField.requestFocus();

	shown = true;
    }

    // handle events from the buttons and text fields
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
	if (source == searchButton) {
	    // Synchronized with startSearch and takeSearchResult, so a start or cancel does not
	    // interleave with those methods.
	    synchronized(this) {
		if (searchThread == null) {
		    startSearch();
		} else {
		    // Cancelling clears searchThread and searchBook, so the next press starts a new search
		    // and onSearchComplete ignores any late results.
		    if (searchThread.isAlive()) {
			searchThread.terminate();
		    }
		    searchButton.setLabel(NetMail.getString("nf.t"));
		    searchThread = null;
		    searchBook = null;
		}
	    }
	} else if (source == toButton || source == searchResults) {
	    // Returns null for placeholder rows or no selection, so nothing is added. Otherwise the
	    // address is moved out of the search lists.
	    Address addr = takeSearchResult();
	    if (addr != null) {
		message.to.addresses.addElement(addr);
		refreshRecipients();
	    }
	} else if (source == ccButton) {
	    Address addr = takeSearchResult();
	    if (addr != null) {
		message.cc.addresses.addElement(addr);
		refreshRecipients();
	    }
	} else if (source == bccButton) {
	    Address addr = takeSearchResult();
	    if (addr != null) {
		message.bcc.addresses.addElement(addr);
		refreshRecipients();
	    }
	} else if (source == cancelButton) {
            mainWindow.appendLog(NetMail.getString("nf.E"));
	    close(true);
        } else if (source == recipientTypeChoice) {
	    addressField.requestFocus();
        } else if (source == sendButton) {
	    // Commits any typed but uncommitted address first, so it counts toward the required To
	    // recipient.
	    commitAddressField();
	    if (message.to.size() <= 0) {
		addressField.requestFocus();
                showError(NetMail.getString("nf.L"));
		return;
	    }
            // Hide the window now
            setVisible(false);
            if (mainWindow.outboxWindow.isShowing()) {
                mainWindow.outboxWindow.toFront();
                mainWindow.outboxWindow.requestFocus();
            } else {
                mainWindow.toFront();
                mainWindow.requestFocus();
            }
	    // The edited fields are copied into the message only now, at send time, so earlier edits
	    // live only in the widgets.
	    message.subj = subjectField.getText();
	    message.body = bodyArea.getText();
	    message.log = logCheckbox.getState();
            message.returnReceipt = returnReceiptBox.getState();
	    // Only replies have an original. It is marked answered and the folder rows are redrawn to
	    // show the flag.
	    if (originalMessage != null) {
		// update the original message's flags
		originalMessage.setFlag(mainWindow.mail, Message.ANSWERED, true);
		mainWindow.folderView.refreshRows();
	    }
	    // append to the list of outgoing messages
	    message.sentat = new Date(); // Send date
	    mainWindow.outboxWindow.queueMessage(message);
	    close(true);
	} else if (source == removeRecipientButton) {
            removeRecipient();
        } else if (source == editRecipientButton) {
            editRecipient();
        } else if (source == recipientsList) {
            editRecipient();
        } else if (source == attachButton) {
            FileDialog choose = new FileDialog(this, NetMail.getString("nf.N"));
            if (lastDirectory != null) {
                choose.setDirectory(lastDirectory);
            }
            // show blocks until the user picks a file or cancels. On cancel, getFile returns null
            // and nothing is attached.
            choose.show();
            String filename = choose.getFile();
            // Stored even on cancel, so the next dialog opens where this one was left.
            lastDirectory = choose.getDirectory();
            choose.dispose();
            File file;
            if (filename != null && filename.length() > 0) {
                try {
                    try {
                        // For any vendor code other than VENDOR_NONE, the returned method is
                        // invoked. A forbidden-target failure becomes a SecurityException, so the
                        // permission-denied dialog is shown rather than the generic log line.
                        SecurityCall call = AppletSecurityCalls.askPermission(AppletSecurityCalls.FILE);
                        if (AppletSecurityCalls.VENDOR_NONE != call.getVendor()) {
                            try {
                                call.getMethod().invoke(null, call.getArgs());
                            } catch (Exception ex) {
                                if (AppletSecurityCalls.isForbiddenTargetException(ex)) {
                                    throw new SecurityException(ex.toString());
                                } else throw ex;
                            }
                        }
                    } catch (SecurityException ex) {
                        // Refused permission shows a modal notice and attaches nothing.
                        InfoDialog.showModal(this, NetMail.getString("nf.O"), this);
			return;
                    } catch (Exception ex) {
                        System.out.println("NewMsgFrame addfile: " + ex);
                        return;
                    }
		    // Joins the directory string and the file name directly, as returned by the dialog.
		    file = new File(lastDirectory + filename);
		    if (!file.exists() || !file.canRead()) {
			InfoDialog.showModal(this, NetMail.getString("nf.P"), this);
			return;
		    }
		    // maxAttachLen (KB) limits the files attached; 0 is no limit.
		    int maxAttachLen = mainWindow.mail.session.prefs.maxAttachLen;
		    // The KB limit is multiplied as a long so large limits cannot overflow int. For
		    // example, a limit of 500 allows up to 512000 bytes, and 0 turns the check off.
		    if (maxAttachLen > 0 && file.length() > maxAttachLen * 1024L) {
			InfoDialog.showModal(this, NetMail.getString("nf.R"), this);
			return;
		    }
		    try {
		        addAttachment(new FileMessagePart(file));
		    } catch(Error ex) {
		        // Running out of memory while reading the file is reported with the same notice as
		        // an oversized file. Other errors propagate.
		        if (ex instanceof OutOfMemoryError) {
		             InfoDialog.showModal(this, NetMail.getString("nf.R"), this);
                        } else throw ex;
                    }
                } catch(Exception e) {
		    // Any other failure while reading or attaching shows a generic notice and logs the
		    // path.
		    InfoDialog.showModal(this, NetMail.getString("nf.Q"), this);
                    System.out.println("Attach file error: file " + lastDirectory +
                                   filename + ": " + e);
                }
            }
	} else if (source == showPartsButton) {
	    if (originalMessage != null) {
		new PartSelectionDialog(this, originalMessage.messageParts);
	    }
	} else if (source == openAttachmentButton) {
	    int index = attachmentList.getSelectedIndex();
	    // With no attachment row selected, an error is shown instead of removing anything.
	    if (index == -1) {
		showError(NetMail.getString("nf.F"));
	    } else {
		removeAttachment(index);
	    }
        } else if (source == attachmentList || source == viewAttachmentButton) {
            try {
		// With no selection the index is -1, so elementAt throws ArrayIndexOutOfBoundsException,
		// which is caught and nothing is shown.
		int index = attachmentList.getSelectedIndex();
                MessagePart selectedPart = (MessagePart)message.attachments.elementAt(index);
                mainWindow.mail.showPart(selectedPart, this);
            } catch (ArrayIndexOutOfBoundsException ex) { }
	}
    }

    /**
     * Recursively descend through a window's component tree and set all
     * components' font and color values.
     */
    void applyFonts(Container container) {
	Component comp;
	// Recurses only into Panel containers. Any other container is left as it is.
	for (int i = container.getComponentCount() - 1; i > -1; i--) {
	    comp = container.getComponent(i);
	    // Text components and the recipient list get the monospaced font and the app's text and
	    // background colours. Labels and checkboxes get the dialog font.
	    if (comp instanceof TextArea ||
		comp instanceof TextField ||
                comp == recipientsList) {
		comp.setFont(NetMail.monoFont);
		comp.setForeground(NetMail.textColor);
		comp.setBackground(NetMail.backgroundColor);
	    } else if (comp instanceof Label ||
		comp instanceof Checkbox) {
		comp.setFont(NetMail.dialogFont);
	    } else if (comp instanceof Panel) {
		applyFonts((Panel)comp);
	    }
	}
    }

    public void focusGained(FocusEvent e) {
        Object source = e.getSource();
	if (source == addressField) {
            editRecipientButton.setEnabled(false);
            removeRecipientButton.setEnabled(false);
            // Entering the address field clears the recipient selection, and with it the edit and
            // remove buttons, so they act only on a deliberately chosen row.
            recipientsList.deselect(recipientsList.getSelectedIndex());
	} else if (source == bodyArea) {
	    // Leaving the address field for the body commits typed text. If that empties the recipient
	    // selection, selectRecipient moves focus to addressField, so focus is requested back here.
	    commitAddressField();
            bodyArea.requestFocus();
	} else if (source == subjectField) {
	    commitAddressField();
	    subjectField.requestFocus();
	}
    }

    /**
     * Show or hide attachments as well as enable or disable the
     * 'Remove Attachment' button.
     */
    void updateAttachments() {
	// Adds the attachment button and list to bodyPanel once, at rows 3 and 4, then re-validates so
	// the layout grows to show them.
	if (message.attachments.size() > 0) {
	    if (!attachmentsShown) {
		NetMail.addToGrid(bodyPanel, viewAttachmentButton, null,
		    0, 3, 2, 1,
		    GridBagConstraints.NONE, GridBagConstraints.WEST,
		    0, 0);
		NetMail.addToGrid(bodyPanel, attachmentList, null,
		    0, 4, 2, 1,
		    GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
		    1.0, 0);
		attachmentsShown = true;
		validate();
	    }
	    // Both attachment buttons act on the selected row, so they are enabled only while one is
	    // selected.
	    openAttachmentButton.setEnabled(attachmentList.getSelectedIndex() != -1);
	    viewAttachmentButton.setEnabled(attachmentList.getSelectedIndex() != -1);
	} else {
	    // With no attachments left, both components are removed and the layout is re-validated to
	    // close the gap.
	    hideAttachments();
	    validate();
	}
    }

    /**
     * Add one or more addresses to the composition window.
     *
     * @param addrType the type of address: to, cc, bcc or reply-to
     * @param addrList comma-separated list of addresses or aliases
     */
    void addRecipients(String addrList, int addrType) {
	// Empty input returns before the recipient display is refreshed, so committing an empty field
	// does not move focus.
	if (addrList.length() == 0) {
	    return;
	}
	try {
	    // addrType indexes recipientLists, whose order matches the type choice. The personal
	    // address book is passed so entries can be resolved through it.
	    recipientLists[addrType].addAddresses(addrList, mainWindow.mail.session.pab);
	} catch (IllegalArgumentException ex) {
	    System.out.println(ex.toString());
	    InfoDialog.showMessage(this, NetMail.format("nf.S", addrList));
	}
	// Runs even after a parse error, so the display shows whatever the list holds.
	refreshRecipients();
    }

    /**
     * Pack the window's components.
     */
    void packWindow() {
	// Fonts are set and the recipient rows filled before pack, so the preferred sizes reflect the
	// final fonts and contents.
	applyFonts(this);
	refreshRecipients();
        pack();
    }

    void selectSearchResult(int index, boolean changed) {
	// Same clamping as selectRecipient. changed is true only when a result was just taken, in
	// which case an emptied list gets the placeholder row back.
	int itemCount = searchResults.getItemCount() - 1;
	if ((itemCount < 0) || (index < 0)) {
	    if (changed && itemCount < 0) {
		searchResults.addItem(emptyItem);
	    }
	    toButton.setEnabled(false);
	    ccButton.setEnabled(false);
	    bccButton.setEnabled(false);
	} else if (index <= itemCount) {
	    searchResults.select(index);
	} else {
	    searchResults.select(itemCount);
	}
    }

    /**
     * Synchronized with startSearch so the vector and the list are not being rebuilt while a
     * result is taken out of them.
     */
    synchronized Address takeSearchResult() {
	Address addr = null;
	int index = searchResults.getSelectedIndex();
	if (index >= 0) {
	    try {
		String srItem = searchResults.getItem(index);
		// Placeholder rows have no Address behind them, so they return null instead of reading
		// searchAddresses.
		if (srItem.startsWith(padding) && srItem.endsWith(padding)) {
		    return (null);
		}
		addr = (Address)searchAddresses.addresses.elementAt(index);
		// Removes the row and its Address at the same index, keeping the two aligned. The rows
		// below move up one place.
		searchAddresses.addresses.removeElementAt(index);
	    } catch (ArrayIndexOutOfBoundsException ex) {
		return (null);
	    }
	    searchResults.delItem(index);
	    // Re-selects the same index, which now holds the next result or is clamped to the last
	    // row.
	    selectSearchResult(index, true);
	}
        return addr;
    }

    public void windowDeiconified(WindowEvent e) { }
    public void windowClosed(WindowEvent event) { }

    public void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();
	if (source == recipientsList) {
            // Any selection change on the recipient list enables editing and removal. focusGained
            // on the address field disables them again.
            editRecipientButton.setEnabled(true);
            removeRecipientButton.setEnabled(true);
	} else if (source == attachmentList) {
	    viewAttachmentButton.setEnabled(attachmentList.getSelectedIndex() != -1);
	    openAttachmentButton.setEnabled(attachmentList.getSelectedIndex() != -1);
	} else if (source == searchResults) {
	    // toggle the address buttons according to the selection
	    boolean emptySelection = false;
	    // A list holding only one padded row is a placeholder, so the add buttons stay off. Any
	    // other selection turns them on.
	    if (searchResults.getItemCount() == 1) {
		String si = searchResults.getItem(0);
		if (si.startsWith(padding) && si.endsWith(padding)) {
		    // if the only item is blank, disable the buttons
		    emptySelection = true;
		}
	    }
	    if (!emptySelection) {
		toButton.setEnabled(true);
		ccButton.setEnabled(true);
		bccButton.setEnabled(true);
	    }
	} else if (source == addressBookChoice) {
	    // When the chosen book's name equals the pab.a string, the search type is forced to the
	    // first entry and locked.
	    if (addressBookChoice.getSelectedItem().equals(NetMail.getString("pab.a"))) {
		searchTypeChoice.select(searchTypeNames[0]);
		searchTypeChoice.setEnabled(false);
	    } else {
		searchTypeChoice.setEnabled(true);
	    }
	}
    }

    synchronized void startSearch() {
	// Replaces the list with a searching placeholder and starts a new empty searchAddresses, so
	// onSearchComplete appends only this search's results.
	searchResults.removeAll();
	searchResults.addItem(padding + NetMail.getString("nf.G") + padding);
	searchAddresses = new AddressList();  // build a new list of addresses
	int searchType = searchTypeChoice.getSelectedIndex();
	String query = searchField.getText().trim();
	// An empty query or a non-numeric maximum shows an error and returns. searchThread stays null,
	// so the button still means start.
	if (query.length() == 0) {
	    showError(NetMail.getString("nf.H"));
	    return;
	}
	try {
	    // Updates the static maxResults, which also becomes the value later windows start with.
	    maxResults = Integer.parseInt(maxResultsField.getText());
	} catch (NumberFormatException ex) {
	    showError(NetMail.getString("nf.I"));
	    return;
	}
	searchButton.setLabel(NetMail.getString("nf.J"));
        // The choice index maps to addressBooks because the choice was filled in that array's
        // order. searchBook is set before the search starts so onSearchComplete can recognise its
        // results.
        searchBook = mainWindow.mail.session.addressBooks[addressBookChoice.getSelectedIndex()];
        searchThread = (ServletRequest)searchBook.search(mainWindow.mail, query, searchType, maxResults);
    }

    /**
     * The folder window's change: -1 another folder opened, else the number of a message that
     * was expunged. A reply's original message that is no longer at hand is let go: it is
     * neither flagged answered nor offered for its parts.
     */
    void handleNotification(int id) {
	// Compares the original's IMAP number with the expunged number. -1 lets the original go
	// whatever its number is.
	if (originalMessage != null && (id == -1 || originalMessage.IMAPnumber() == id)) {
	    originalMessage = null;
	    showPartsButton.setEnabled(false);
	}
    }

    void removeAttachment(int index) {
	MessagePart part = (MessagePart)message.attachments.elementAt(index);
	// Removes the attachment from the message and from attachmentList at the same index, so the
	// two stay aligned. updateAttachments then hides the area if none remain.
	message.attachments.removeElementAt(index);
	attachmentList.delItem(index);
	updateAttachments();
    }

    public void windowOpened(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
}
