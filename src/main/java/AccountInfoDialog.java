/*
 * Shows and edits a working copy of the session's personal address book in an AWT dialog.
 * reDisplay clones the book's name-to-addresses table into htAddressBook, fills the name list in
 * case-insensitive order, and shows the first entry's addresses one per line. Typing in the
 * address area puts the buttons into editing mode. Save writes the comma-joined addresses back
 * into the copy, and Reset restores the stored ones. While hasUnsavedChanges finds a difference,
 * choosing another name or adding one is refused. OK copies the table back into the session book
 * and asks the owner to save its profile; Cancel or closing the window just hides the dialog.
 */
import com.sun.portal.netmail.protocol.PersonalAddressBook;
import com.sun.portal.netmail.protocol.Session;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Dialog for editing the personal address book: a list of names, each
 * with its mail addresses, and any user interaction with the dialog.
 */
class AccountInfoDialog extends Dialog implements WindowListener,
						  ActionListener,
						  KeyListener,
						  ItemListener{
    /** The TextArea field to display the mail addresses for the currently
     *  selected name.
     */
    TextArea addressArea;
    
    /** The following are the Button objects comprising the dialog
     */
    Button okButton;
    Button addButton;
    Button removeButton;
    Button saveButton;
    Button resetButton;
    
    /** The cancelButton is for discarding any changes made in this dialog
     */
    Button cancelButton; 
    
    Button helpButton;

    /** The List box to display the names in the address book */
    List nameList;
    /**
     * Index in nameList of the entry whose addresses the text area shows. -1 means no entry, and
     * hasUnsavedChanges then reports no changes.
     */
    int currentIndex = -1;
    
    Label statusLabel;

    /** Pointer to the NameDialog object */
    NameDialog ed;

    /** The Session object associated with this dialog */
    Session session;
    
    /** Holds the names and addresses of the address book being edited */
    Hashtable htAddressBook; 
    
    MessageFolderFrame owner; 
    
    PersonalAddressBook personalBook;
    
    /** Closes the NameDialog popup dialog associated with this dialog */
    void closeEditor() {
	if (ed != null) {
	    ed.setVisible(false);
	    ed.dispose();
	    ed = null;
	}
    }
    
    /**
     * Inserts a given user name in an alphabetical order in the list of 
     * user names in nameList
     */
    int insertSorted(String name) {
	// Comparing upper-cased copies orders names without regard to case, while the list keeps the
	// original spelling. Example: inserting "bob" into [Alice, Carol] gives BOB > ALICE, then BOB
	// <= CAROL, so it goes in at index 1 and 1 is returned.
	String upcaseName = name.toUpperCase();
	int i;
	for (i = 0; i < nameList.getItemCount(); i++)
	    if (upcaseName.compareTo(nameList.getItem(i).toUpperCase()) <=
		0) {
		nameList.add(name, i);
		return i;
	    }
	// Reached when the name sorts after every item, including when the list is empty, so the name
	// is appended and the last index is returned.
	if (i >= nameList.getItemCount())
	    nameList.add(name);
	return nameList.getItemCount() - 1;
    }
    
    /**
     * Closing the window drops edits, the same as Cancel, because only saveAddressBook writes back
     * to the session book.
     */
    public void windowClosing(WindowEvent e) {
	closeEditor();
	setEditingEnabled(false);
	setVisible(false);
    }
    
    public void windowIconified(WindowEvent event) {}
    public void windowDeiconified(WindowEvent event) {}
    public void windowActivated(WindowEvent event) {}
    public void windowDeactivated(WindowEvent event) {}
    public void windowOpened(WindowEvent event) {}
    public void windowClosed(WindowEvent event) {}
    
    /**
     * Redisplays the dialog with the current contents of the address book.
     */
    public void reDisplay() {
	
	// The first entry is treated as current; the table and list are rebuilt from scratch.
	currentIndex = 0;
	htAddressBook = null;
	htAddressBook = new Hashtable();
	removeButton.setEnabled(false);
	nameList.removeAll();
	addressArea.setText("");
	
	if (personalBook.addressBook != null) {
	    // Edits act on this clone, so Cancel can drop them. The session's table is replaced only
	    // in saveAddressBook.
	    htAddressBook =
	    (Hashtable) personalBook.addressBook.clone();
	    
	    // Add the names of the address book into nameList
	    for (Enumeration e = htAddressBook.keys();
		 e.hasMoreElements();) {
		// Hashtable keys come in no fixed order; insertSorted supplies the alphabetical order.
		String s = (String) e.nextElement();
		insertSorted(s);
	    }
	    
	    if (nameList.getItemCount() > 0) {
		removeButton.setEnabled(true);
		nameList.select(0);
		String addresses =
		(String) htAddressBook.get(nameList.getItem(0));
		showAddresses(addresses);
	    }
	}
	statusLabel.setText(NetMail.getString("pab.b"));
	
	pack(); 
	// Leave some extra room below the packed layout
	Dimension d = getSize(); 
	// The height is grown by 20 pixels after pack, and the size is set before the dialog is shown.
	setSize(d.width, d.height + 20);
	setVisible(true);
	nameList.requestFocus();
    }
    
    /** 
     *	Can make ON/OFF the addButton, removeButton, saveButton, 
     * resetButton and okButton
     */
    void setEditingEnabled(boolean b) {
	// true means edits are pending: only Save and Reset work. false re-enables Add, Remove and OK.
	saveButton.setEnabled(b);
	resetButton.setEnabled(b);
	addButton.setEnabled(!b);
	removeButton.setEnabled(!b);
	okButton.setEnabled(!b);
    }
    
    void showAddresses(String addresses) {
	addressArea.setText("");
	
	// The first hasMoreTokens uses the default whitespace delimiters, so an empty or blank string
	// shows nothing. nextToken then switches the delimiters to comma and semicolon for the rest.
	// Example: "a@x, b@y;c@z" shows three lines: a@x, b@y and c@z.
	StringTokenizer st = new StringTokenizer(addresses);
	String addr;
	while (st.hasMoreTokens()) {
	    addr = st.nextToken(",;");
	    while (addr.startsWith(" ")) { 
		// trim off any leading spaces
		addr= addr.trim();
	    }
	    addressArea.append(addr + "\n");
	}
    }

    /**
     * When a different name is chosen, this method checks whether
     * any changes were pending on the currently selected entry before 
     * choosing a different one.
     */
    public void itemStateChanged(ItemEvent e) {
	int i = nameList.getSelectedIndex();

	// Selecting the entry that is already current does nothing.
	if (i == currentIndex)    
	    return;

	if (hasUnsavedChanges()) {
	    InfoDialog.showDialog(owner, NetMail.getString("pab.j"), this);
	    // The selection goes back to the current entry, so the text area and currentIndex still
	    // describe the same name.
	    nameList.select(currentIndex);
	} else {
	    String name = nameList.getSelectedItem();
	    if (name == null)
		return;
	    String addresses =  (String) htAddressBook.get(name);
	    if (addresses == null)
		return;
	    showAddresses(addresses);
	    statusLabel.setText(NetMail.getString("pab.k"));

	    // currentIndex moves only after the new addresses are shown. If the lookup fails, the old
	    // index stays.
	    currentIndex = i;
	    setEditingEnabled(false);
	}
    }
    
    public void actionPerformed(ActionEvent e) {
	// The List sends action events as well as item events; they repeat the selection check here.
	// Button events are told apart by the identity of their source.
	int index = nameList.getSelectedIndex();
	Object obj = e.getSource();

	if (obj == nameList) { // When List item is selected
	    if (index == -1) {
		statusLabel.setText(NetMail.getString("pab.m"));
	    } else if (hasUnsavedChanges()) {
		InfoDialog.showDialog(owner, NetMail.getString("pab.j"), this);

		// Falls back to the first entry if none was current before the selection is restored.
		if (currentIndex == -1)
		    currentIndex = 0;
		nameList.select(currentIndex);
	    } else {
		String name = nameList.getSelectedItem();
		if (name == null)
		    return;

		String addresses =  (String) htAddressBook.get(name);
		if (addresses == null)
		    return;

		showAddresses(addresses);
		currentIndex = index;
		statusLabel.setText(NetMail.getString("pab.k"));
		setEditingEnabled(false);
	    }
	} else if (obj instanceof Button) { // When button is pressed
	    if (obj == addButton) {
		// Adding is refused while the current entry has pending edits. A single NameDialog is
		// created and then reopened; closeEditor disposes it and clears ed.
		if ((index >= 0) && hasUnsavedChanges()) {
		    InfoDialog.showDialog(owner, NetMail.getString("pab.j"), this);
		} else if (ed == null) {
		    ed = new NameDialog(owner, this);
		} else {
		    ed.reopen();
		}
	    } else if (obj == removeButton) {
		if (index == -1) { 
		    statusLabel.setText(NetMail.getString("pab.n"));
		} else {
		    
		    String name = nameList.getItem(index);                
		    if (name == null)
			return;
		    // The entry leaves only the working table; the session book changes only on OK.
		    htAddressBook.remove(name);
		    nameList.remove(index);
		    setEditingEnabled(false);
		    statusLabel.setText(NetMail.getString("pab.o"));
		    
		    int n = nameList.getItemCount();
		    if (n == 0) {
			removeButton.setEnabled(false);
			showAddresses("");
		    } else {
			// The selection moves to the entry that took the removed one's place, or to the new
			// last one. Example: removing index 2 of 3 leaves n=2, so index becomes 1.
			if (n <= index)
			    index = n - 1;
			removeButton.setEnabled(true);
			nameList.select(index);
			String s = nameList.getItem(index);
			String addresses = (String) htAddressBook.get(s);
			showAddresses(addresses);
			currentIndex = index;
		    }
		}
	    } else if (obj == saveButton) {
		// Save the currently displayed addresses of the selected entry
		setEditingEnabled(false);
		// Editing mode was turned off first. If no entry is selected, the else branch turns it
		// back on so the typed text stays pending.
		if (index >= 0) {
		    StringTokenizer st =
		    new StringTokenizer(addressArea.getText());
		    StringBuffer addressBuffer = new StringBuffer();
		    String addr;
		    for (; st.hasMoreTokens();) {
			// Addresses are split on comma, semicolon or newline and joined back with commas, the
			// form that showAddresses and hasUnsavedChanges read. Example: "a@x\n b@y;c@z" is
			// stored as "a@x,b@y,c@z".
			addr = st.nextToken(",;\n");
                        if(addr.length() > 0) {
			    while (addr.startsWith(" ")) // trim leading spaces
				addr= addr.trim();
			    if (addressBuffer.length() > 0) {
				addressBuffer.append(",");
			    }
			    addressBuffer.append(addr);
                        }
		    }
		    htAddressBook.put(nameList.getSelectedItem(),
				      addressBuffer.toString());
		    showAddresses(addressBuffer.toString());
		    statusLabel.setText(NetMail.getString("pab.p"));
		} else {
		    statusLabel.setText(NetMail.getString("pab.m"));
		    setEditingEnabled(true);
		}
	    } else if (obj == resetButton) {
		closeEditor();
		// With no selection, or a name missing from the table, the area is simply cleared.
		// Otherwise it shows the stored addresses again.
		if (index < 0 ||
		!htAddressBook.containsKey(nameList.getSelectedItem())) {
		    addressArea.setText("");
		} else {
		    showAddresses((String) htAddressBook.get(nameList.getSelectedItem()));
		}
		setEditingEnabled(false);
	    } else if (obj == cancelButton) {
		closeEditor();
		setEditingEnabled(false);
		// hide this dialog, that is, do not save any changes
		setVisible(false); 
	    } else if (obj == okButton) {
		// Closes the name editor before writing the working table to the session book.
		closeEditor();
		saveAddressBook();
	    } else if (obj == helpButton) {
		owner.showHelp();
	    }
	}
    }
    
    /**
     * Adds a new entry with no addresses for the given name and selects
     * it for editing
     */
    void startNewEntry(String name) {
	// The new name starts with an empty address string. hasUnsavedChanges then counts zero stored
	// addresses, so any typed address counts as a change.
	int index = insertSorted(name);
	
	htAddressBook.put(name, "");
	addressArea.setText("");
	// Any previous selection is cleared before the new entry is selected.
	int i = nameList.getSelectedIndex();
	if (i >= 0)
	    nameList.deselect(i);
	
	nameList.select(index);
	currentIndex = index;
	removeButton.setEnabled(true);
	statusLabel.setText(NetMail.getString("pab.i"));
	addressArea.requestFocus();
    }

    public void keyPressed(KeyEvent event) {}
    
    /**
     * Returns true if the name already exists in nameList, otherwise
     * returns false
     */
    boolean containsName(String name) {
        	
        int n = nameList.getItemCount();

        for (int i = 0; i < n; i++) {
	    if (nameList.getItem(i).equals(name)) 
		return true;
        }
	
        return false;
    }

    /**
     * Re-selects the current entry of nameList after an up or down arrow
     * key is released in it.
     */
    public void keyReleased(KeyEvent event) {
        
        // After an up or down arrow key, the entry that is already selected is selected again. The
        // bounds skip -1 (nothing selected) and, for the up arrow, index 0.
        if (event.getSource() == nameList) {
              
            int itemCount = nameList.getItemCount();
            int old_idx = nameList.getSelectedIndex();
            
            if (event.getKeyCode() == KeyEvent.VK_DOWN) {
                if (old_idx < itemCount && old_idx >= 0) {
                    nameList.select(old_idx);
                }
            } else if (event.getKeyCode() == KeyEvent.VK_UP) {
                if (old_idx > 0 && old_idx <= itemCount) {
                    nameList.select(old_idx);
                }
            }
        }
    }
	
    public void keyTyped(KeyEvent e) {
	
	int index = nameList.getSelectedIndex();
	
	// A key typed into the address area turns on editing mode only when an entry is selected. With
	// an empty list or no selection, only the status line changes.
	if (e.getSource() == addressArea) {
	      
	    if (nameList.getItemCount() == 0) {
		statusLabel.setText(NetMail.getString("pab.l"));
	    } else if (index == -1) {
		statusLabel.setText(NetMail.getString("pab.m"));
	    } else {
		setEditingEnabled(true);
	    }
	}
    }
    
    /** 
     * Copies the current hashtable into the personal address book,
     * saves the preferences and hides the dialog
     */
    void saveAddressBook() {
	personalBook.addressBook= null;
	// Stores a clone, so later edits in the dialog do not reach the session book until OK is
	// pressed again.
	personalBook.addressBook= (Hashtable)htAddressBook.clone();
	owner.saveProfile(false);
	setVisible(false);
    }

    /**
     * Compares the text area with the stored addresses of the current entry, ignoring order. The
     * counts must match and each stored address must appear in the text. Example: stored "a,b" and
     * text "b\na" give false; text "a\na" gives true because "b" is missing.
     */
    private boolean hasUnsavedChanges() {
	
	if (currentIndex == -1) {
	    return false;
	}
	
	String name = nameList.getItem(currentIndex);
	if (addressArea == null) {
	    return false;
	}
	String oadr = (String) htAddressBook.get(name);
	if (oadr == null) {
	    return false;
	}
	
	Vector orig = new Vector();
	// Text tokens are split on comma, semicolon or newline and trimmed, and blanks are dropped.
	// Stored tokens are split only on comma, the separator that Save writes.
	StringTokenizer st = new StringTokenizer(addressArea.getText(), ",;\n");
	while (st.hasMoreTokens()) {
	    String addr = st.nextToken().trim();
	    if (addr.length() > 0)
		orig.addElement(addr);
	}
	
	Vector other = new Vector();
	StringTokenizer ot = new StringTokenizer(oadr, ",");
	while (ot.hasMoreTokens()) {
	    other.addElement(ot.nextToken().trim());
	}
	
	if (other.size() != orig.size()) {
	    return true;
	} else {
	    for (Enumeration e = other.elements(); e.hasMoreElements();) {
		String s1 = (String) e.nextElement();
		boolean found = false;
		for (Enumeration eo = orig.elements();
		     eo.hasMoreElements();) {
		    String s2 = (String) eo.nextElement();
		    if (s1.equals(s2)) {
			found = true;
		    }
		}
		if (found == false) {
		    return true;
		}
	    }
	}    
	return false;
    }

    AccountInfoDialog(MessageFolderFrame owner, Session session) {
        
	// The last argument makes the dialog modeless, so the owner frame stays usable.
	super(owner, NetMail.getString("pab.a"), false);

	this.owner = owner;
        this.session = session;
	// The address book object is shared with the session; saveAddressBook replaces its table.
	personalBook = session.pab; 
        setLayout(new GridBagLayout());
        setFont(NetMail.defaultFont);
        addWindowListener(this);

        statusLabel = new Label(NetMail.getString("pab.b"));
        // Nine visible rows with single selection. The list reports key, item and action events to
        // this dialog.
        nameList = new List(9, false);
        nameList.addKeyListener(this);
        nameList.addItemListener(this);
        nameList.addActionListener(this);

        addressArea = new TextArea(10, 50);
        addressArea.addKeyListener(this);
	
        removeButton = new Button(NetMail.getString("pab.c"));
        removeButton.addActionListener(this);
        removeButton.setEnabled(false);

        addButton = new Button(NetMail.getString("pab.d"));
        addButton.addActionListener(this);
        addButton.setEnabled(true);

        saveButton = new Button(NetMail.getString("pab.e"));
        saveButton.addActionListener(this);
        saveButton.setEnabled(false);
	
        resetButton = new Button(NetMail.getString("pab.f"));
        resetButton.addActionListener(this);
        resetButton.setEnabled(false);

        // Stays null until reDisplay, at the end of the constructor, creates the table.
        htAddressBook = null;
        
        okButton = new Button(NetMail.getString("ok"));
        okButton.addActionListener(this);
        
        ed = null;
        
        // The status line spans all three columns of row 0. The names panel takes column 0, the
        // address panel columns 1 and 2, and the OK, Cancel and Help row is row 4.
        NetMail.addToGrid(this, statusLabel, null, 0, 0, 3, 1,
			  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			  1.0, 0.0);
	
        Panel p = new Panel();
        p.setLayout(new GridBagLayout());
        NetMail.addToGrid(p, new Label(NetMail.getString("pab.g")), null,
			  0, 0, 1, 1,
			  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			  1.0, 0.0);
	
        NetMail.addToGrid(p, nameList, null, 0, 1, 1, 2,
			  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			  1.0, 0.0);

        Panel panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel.add(addButton);
        panel.add(removeButton);
	
        NetMail.addToGrid(p, panel, null, 0, 3, 1, 1,
			  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			  1.0, 0.0);
	
        NetMail.addToGrid(this, p, null, 0, 1, 1, 2,
			  GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH,
			  1.0, 0.0);

        p = new Panel();

        p.setLayout(new GridBagLayout());
        NetMail.addToGrid(p, new Label(NetMail.getString("pab.h")),
			  null, 0, 0, 2, 1,
			  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			  1.0, 0.0);
	
        NetMail.addToGrid(p, addressArea, null, 0, 1, 2, 2,
			  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			  1.0, 0.0);
        panel = new Panel();
	
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel.add(saveButton);
        panel.add(resetButton);
        NetMail.addToGrid(p, panel, null, 1, 3, 1, 2,
			  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			  1.0, 0.0);
        NetMail.addToGrid(this, p, null, 1, 1, 2, 2,
			  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			  1.0, 0.0);
	
        panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel.add(okButton);
        
	cancelButton = new  Button(NetMail.getString("cancel"));
        panel.add(cancelButton);
        cancelButton.addActionListener(this);

        helpButton = new Button(NetMail.getString("help"));
        panel.add(helpButton);
        helpButton.addActionListener(this);

        NetMail.addToGrid(this, panel, null, 0, 4, 3, 1,
			  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			  1.0, 0.0);

	setLocation(150,150);
        // reDisplay uses the buttons, list and text area, so it must run after they are built. It
        // also shows the dialog right away.
        reDisplay();

    }
}
