/*
 * Non-modal AWT dialog that lets the user pick a folder of the primary account and, in some modes,
 * type a name, then asks the owning MessageFolderFrame to open, create, rename, delete, move
 * messages to or copy messages to that folder. The constructor stacks its rows in a grid, fills a
 * sorted folder list through populateFolders and places the window from saved preferences.
 * actionPerformed checks the input, then either expands a parent folder by requesting its children
 * and hiding the list until refresh rebuilds it, or runs the action for the mode. dismiss then
 * hides the dialog. The last chosen folder is kept in a static field shared by all instances, so
 * the next dialog preselects it.
 */
import com.sun.portal.netmail.protocol.Account;
import com.sun.portal.netmail.protocol.Folder;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Vector;

@SuppressWarnings({"deprecation", "serial"})
class ConfirmDialog extends Dialog implements ActionListener,
    WindowListener
{
    // Stays null unless a message for the list is passed to the constructor; getSelectedFolder and
    // actionPerformed check for that.
    List folderList = null;

    Panel panel;

    MessageFolderFrame owner;

    // Appended to parent entries in the list, so a trailing separator marks an entry that can be
    // expanded, e.g. Work becomes Work/ with separator /.
    String separator;

    // Picks the action run on OK (0 open, 1 create, 2 rename, 3 delete, 4 move messages, 5 copy
    // messages) and also decides which folders populateFolders leaves out.
    int mode;

    private Button okButton;

    private Button cancelButton;

    // Static, so the choice outlives the dialog: dismiss writes it and populateFolders selects and
    // scrolls to the matching entry.
    static String lastSelectedFolder = null;

    private TextField nameField = null;

    // True once a name field is built; such dialogs keep their packed size and never save their
    // bounds.
    boolean hasInput = false;

    // Set only at the end of the constructor, so the validate calls made by pack and setBounds
    // during construction do not save bounds yet.
    boolean initialized = false;

    ConfirmDialog(MessageFolderFrame frame, String title, String name_label1,
        String msg1, String name_label2, String button_label, int mode)
    {
        super(frame, title, false);
        hasInput = false;
        owner = frame;
        this.mode = mode;
        separator = owner.mail.session.primaryAccount.folderSeparator;

        setFont(NetMail.defaultFont);
        setLayout(new GridBagLayout());
        addWindowListener(this);
        
        // Choices.
        int j = 0;
        // This first panel holds the optional read-only root prefix and the name field; it reaches
        // the grid only when a second label is given, and the variable is then reused for the
        // buttons.
        panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));

        if (name_label1 != null)
            NetMail.addToGrid(this, new Label(name_label1), null, 0, j++, 1, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                1.0, 0.0);

        if (msg1 != null) {
            // The trailing blanks widen the label's preferred size, which widens the packed
            // dialog.
            NetMail.addToGrid(this,
                new Label(msg1 + "                                       "),
                null, 0, j++, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.CENTER, 1.0, 0.0);

            // Ten visible rows, single selection; a double click or Enter in the list fires the
            // action listener and is handled like OK.
            folderList = new List(10,false);
            folderList.addActionListener(this);

            populateFolders();
            NetMail.addToGrid(this, folderList, null, 0, j++, 1, 1,
                GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0);
        }

        if (name_label2 != null)
        {
            hasInput = true;
            if (msg1 != null)
                // Some empty space.
                NetMail.addToGrid(this, new Label(""), null, 0, j++, 1, 1,
                    GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                    1.0, 0.0);

            // Field.
            NetMail.addToGrid(this, new Label(name_label2), null, 0, j++, 1, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                1.0, 0.0);

            // With root folder Mail and separator /, a read-only field shows Mail/ before the
            // name, the same prefix getEnteredName adds.
            if (getRootFolderPath().length() > 0)
            {
                TextComponent tc = new TextField(getRootFolderPath()+" ");
                tc.setEditable(false);
                panel.add(tc);
            }
            nameField = new TextField(40);
            nameField.addActionListener(this);
            panel.add(nameField);
            NetMail.addToGrid(this, panel, null, 0, j++, 1, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                1.0, 0.0);

            nameField.requestFocus();
        }
        
        // Buttons.
        okButton = new Button(button_label);
        okButton.addActionListener(this);
        cancelButton = new Button(NetMail.getString("cancel"));
        cancelButton.addActionListener(this);

        // The field panel is already in the grid, so the variable can take a new panel for the
        // centered button row.
        panel = null;
        panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel.add(okButton);
        panel.add(cancelButton);
        NetMail.addToGrid(this, panel, null, 0, j++, 1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
            1.0, 0.0);

        pack();

        Rectangle R = owner.mail.session.prefs.folderWinBounds;
        // An all-zero rectangle means no bounds were saved, so the dialog goes to a fixed spot at
        // its packed size; dialogs with a name field take only the saved location, the others the
        // full saved bounds.
        if (R.equals(new Rectangle()))
        {
            setLocation(150, 150);
            setVisible(true);
        } else if (hasInput)
        {
            setLocation(R.getLocation());
            setVisible(true);
        } else
        {
            setBounds(R);
            setVisible(true);
            MessageFolderFrame.computeTitleBarHeight(R, this);
        }

        initialized = true;
    }

    // Rebuilds the list from the account's folder names, sorted without regard to case by
    // insertion: v holds the upper-cased form of each entry at the same index, and a new name goes
    // before the first key it compares less than or equal to. Example: with keys DRAFTS and SENT,
    // INBOX is inserted at index 1. Deleted folders and folders the mode excludes are left out.
    private void populateFolders()
    {
    	// Lock the account while the folder list is rebuilt.
        synchronized(owner.mail.session.primaryAccount) {
            Vector v = new Vector();
            String current = owner.folderView.getFolderName();
            if (owner.mail.session.primaryAccount != null)
            {
    
                // Entries are removed from the end so the indexes of the remaining ones do not
                // shift.
                for (int i = folderList.getItemCount() - 1; i >= 0; i--)
                    folderList.remove(i);

                for (Enumeration e = owner.mail.session.primaryAccount.folderNames(); e.hasMoreElements();)
                {
                    String folderName = (String) e.nextElement();
    
                    Folder folder = owner.mail.session.primaryAccount.getFolder(folderName);
    
                    if (folder.isParent)
                        folderName += separator;
    
                    String folderUpper = folderName.toUpperCase();
    
                    if (folder.isDeleted)
                        continue;
    
                    switch (mode)
                    {
                        // Rename and delete fall through into the move case, so they also skip the
                        // folder currently shown; open, create and copy keep every folder that is
                        // not deleted.
                        case 2: // rename
                        case 3: // delete
                            // The Inbox is not offered here.
                            if (folderUpper.equals("INBOX"))
                                continue;
                        case 4: // move
                            if (folderName.equals(current))
                                continue;
                            break;
                        default:
                            break;
                    }
    
                    int i = 0;
                    for (; i < folderList.getItemCount(); i++)
                        if (folderUpper.compareTo((String) v.elementAt(i)) <= 0)
                        {
                            folderList.add(folderName, i);
                            v.insertElementAt(folderUpper, i);
                            break;
                        }
    
                    // The folder is greater than any of the current entries
                    // in the list, so add it to the end.
                    if (i >= folderList.getItemCount())
                    {
                        folderList.add(folderName);
                        v.addElement(folderUpper);
                    }
                }
                // Exact string match; if the remembered folder is no longer listed, nothing is
                // selected.
                if (lastSelectedFolder != null)
                    for (int i = 0; i < folderList.getItemCount(); i++)
                        if (lastSelectedFolder.equals(folderList.getItem(i)))
                        {
                            folderList.select(i);
                            folderList.makeVisible(i);
                            break;
                        }
            }
        }
    }
    
    // Saves the window bounds on each layout pass once construction is done, but only for dialogs
    // without a name field.
    public void validate()
    {
        if (!hasInput && initialized)
            owner.saveWindowBounds(this);
        super.validate();
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent arg0)
    {
        dismiss(true);
    }

    public void windowOpened(WindowEvent e)
    {
    }

    // Returns null when there is no list or nothing is selected.
    String getSelectedFolder()
    {
        if (folderList == null)
            return null;
        return folderList.getSelectedItem();
    }

    // Rebuilds the list and shows it again after actionPerformed hid it for an expansion; growing
    // the window by 5 by 1 pixels makes it lay out again.
    void refresh()
    {
        populateFolders();
        folderList.setVisible(true);
        Dimension d = getSize();
        setSize(d.width + 5, d.height + 1);
    }
    
    // Returns the preferred root folder followed by the separator, or an empty string when no root
    // is set.
    public String getRootFolderPath()
    {
        String root = owner.mail.session.prefs.rootFolder;
        if (root == null || root.length() == 0)
            return "";
        return root + owner.mail.session.primaryAccount.folderSeparator;
    }
    
    public void windowIconified(WindowEvent arg0)
    {
    }

    // OK, Enter in the name field and a double click or Enter in the list all take the same path:
    // check the input, try to expand a parent entry, else run the mode's action and hide.
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if (source == cancelButton)
        {
            dismiss(true);
        } else if ((source == okButton) || (source == folderList)
            || (source == nameField))
        {
            // If there is a list of folders, check they
            // selected one. If they made a double click, treat it the same
            // as selecting OK.
            if (folderList != null)
                if ((folderList.getSelectedIndex() < 0)
                    || folderList.getSelectedItem().equals("   "))
                {
                    // No selection, or an entry of three blanks selected, keeps the dialog open
                    // and puts focus back on the list.
                    folderList.requestFocus();
                    return;
                }
            // If there is a name field, check they entered something for
            // the
            // name.
            if (nameField != null)
                if (((source != folderList)
                    || !folderList.getSelectedItem().endsWith(separator))
                    && (nameField.getText().length() == 0))
                {
                    // An empty name is rejected, except for a double click on a parent entry in
                    // the list, which expands it.
                    nameField.requestFocus();
                    return;
                }
            // Try to expand.
            if ((folderList != null) && (folderList.getSelectedIndex() >= 0))
            {
                // A selected entry ending in the separator is a parent: a double click on it, or
                // OK in open mode, expands it, while any other mode shows error fd.b and closes.
                int selected = folderList.getSelectedIndex();
                String selectedFolder = folderList.getSelectedItem();
                if (selectedFolder.endsWith(separator)
                    && ((source == folderList) || (mode == 0)))
                {
                    // Expansion needs a connection; without one an error is shown and the dialog
                    // closes.
                    if (!owner.isConnected())
                    {
                        owner.showError(NetMail.getString("fd.a"));
                        dismiss(true);
                        return;
                    }
                    // Drops the trailing separator character to get the folder name, e.g. Work/
                    // gives Work.
                    String parent = selectedFolder.substring(0,
                        selectedFolder.length() - 1);
                    Account account = owner.mail.session.primaryAccount;
                    Folder folder = account.getFolder(parent);
                    // Asks the account for the parent's children and starts the request; the list
                    // is hidden and the parent entry removed until refresh rebuilds and shows it.
                    account.list(owner.mail, folder, false);
                    owner.mail.startRequest();
                    folderList.setVisible(false);
                    folderList.remove(selected);
                    return;
                } else if (selectedFolder.endsWith(separator))
                {
                    owner.showError(NetMail.getString("fd.b"));
                    dismiss(true);
                    return;
                }
            }
            switch (mode)
            {
                case 0:
                    owner.openFolder(getSelectedFolder());
                    break;

                case 1:
                    owner.createFolder(getEnteredName());
                    break;

                case 2:
                    // Rename passes the old selection and the new name with the root prefix.
                    owner.renameFolder(getSelectedFolder(), getEnteredName());
                    break;

                case 3:
                    owner.deleteFolder(getSelectedFolder());
                    break;

                case 4:
                    owner.moveMessagesTo(getSelectedFolder());
                    break;

                case 5:
                    owner.copyMessagesTo(getSelectedFolder());
                    break;

                default:
                    break;
            }

            // Passing false lets dismiss remember the new name after a rename.
            dismiss(false);
        }
    }

    // Remembers the current selection (or, after a completed rename, the new name), saves bounds
    // for dialogs without a name field, hides the dialog without disposing it and repaints the
    // owner.
    void dismiss(boolean cancel)   
    {
    	if( folderList != null && folderList.getSelectedIndex() >= 0 )
    		lastSelectedFolder = folderList.getSelectedItem();
    	
    	// After a rename, remember the new name.
    	if( !cancel && mode == 2 )
    		lastSelectedFolder = getEnteredName();
	
		if( ! hasInput && initialized)
			owner.saveWindowBounds(this);
	
		this.setVisible(false);
		owner.repaint();
    }

    String getEnteredName()
    {
        if (nameField == null)
            return "";
        // Example: root prefix Mail/ and typed text " Drafts " give Mail/Drafts; with no name
        // field the result is an empty string.
        return getRootFolderPath() + nameField.getText().trim();
    }
}
