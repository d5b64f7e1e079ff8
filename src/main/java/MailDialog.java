/*
 * Non-modal compose dialog that sends its field values through a FileOperations object. Each
 * constructor builds the form, shows it and focuses the From field. The read-only list at the top
 * shows mailer.directory for the first constructor, or the list given to the second one, split one
 * entry per line. submit checks the required fields and, if they pass, starts a thread whose run
 * calls mailFile with every field, then restores the cursor and hides the dialog. cancelDialog
 * only hides it.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

class MailDialog extends Dialog implements ActionListener, Runnable
{
    
    TextField subjectField;
    TextField fromField;
    /**
     * Set only when submit passes; each successful send makes a new thread.
     */
    Thread sendThread;
    TextField ccField;
    Button sendButton;
    /**
     * Used by run for sending; the first constructor also shows its directory in the list area.
     */
    FileOperations mailer;
    TextField toField;
    TextField replyToField;
    Button cancelButton;
    /**
     * True from showDialog until cancelDialog; nothing here reads it, and a send does not change
     * it.
     */
    boolean submitted;
    TextArea bodyArea;
    TextArea recipientArea;
    TextField bccField;
    MainPanel parentWindow;
    /**
     * Empty for the first constructor. The second stores its argument here before buildFields,
     * which uses it to choose what the list area shows, and run passes it on to mailFile.
     */
    String recipientList;
    Label recipientLabel;
    
    final void handleCommand(String command)
    {
        try
        {
            // Commands come from the two buttons' action commands. Any other command is reported
            // through the parent's error display, not thrown.
            if(command.equals("enter"))
            {
                submit();
                return;
            }
            if(command.equals("cancel"))
            {
                cancelDialog();
                return;
            }
            throw new IllegalArgumentException("illegal command:" + command);
        }
        catch(Exception exception)
        {
            parentWindow.showError(exception.getMessage());
        }
    }
    
    MailDialog(MainPanel mainpanel, FileOperations fs)
    {
        // Dialog(owner) is non-modal, so showDialog returns at once and the lines after it run
        // while the dialog is on screen.
        super(mainpanel);
        recipientArea = null;
        recipientList = "";
        setTitle((String)AppResources.messages.get("mailTitle"));
        mailer = fs;
        parentWindow = mainpanel;
        buildFields();
        showDialog();
        // The close listener is attached after the dialog is already visible.
        addWindowListener(new CloseWindowListener(this));
        fromField.requestFocus();
    }
    
    /**
     * Checks From, To and Reply-To in that order. The first blank one sets focus index 1, 2 or 3
     * and stops. Because fromField is read-only and filled from mailFrom, a blank mailFrom
     * always stops at the first check.
     */
    protected void submit()
    {
        if(fromField.getText().trim().length() == 0)
        {
            parentWindow.setFocusIndex(1);
            parentWindow.showError((String)AppResources.messages.get(
                "applet_warning42"));
            return;
        }
        if(toField.getText().trim().length() == 0)
        {
            parentWindow.setFocusIndex(2);
            parentWindow.showError((String)AppResources.messages.get(
                "applet_warning32"));
            return;
        }
        if(replyToField.getText().trim().length() == 0)
        {
            parentWindow.setFocusIndex(3);
            parentWindow.showError((String)AppResources.messages.get(
                "applet_warning33"));
        }
        else
        {
            // The send button is disabled and the wait cursor is set (predefined cursor 3 is
            // WAIT_CURSOR) for the time the send runs. run restores the default cursor but does
            // not re-enable the button.
            sendButton.setEnabled(false);
            setCursor(Cursor.getPredefinedCursor(3));
            sendThread = new Thread(this, "maildialog");
            sendThread.start();
            return;
        }
    }
    
    public void centerOnParent()
    {
        Rectangle parentDim = parentWindow.getBounds();
        Rectangle dim = getBounds();
        super.setLocation(parentDim.x
            + (parentDim.width - dim.width) / 2, parentDim.y
            + (parentDim.height - dim.height) / 2);
    }

    private void buildFields()
    {
        setLayout(new GridBagLayout());
        // addNotify makes the dialog displayable, with its native peer, before the fields are laid
        // out.
        addNotify();
        recipientArea = new TextArea(3, 10);
        recipientArea.setEditable(false);
        recipientArea.setBackground(Color.lightGray);
        int row = 0;
        String recipients = "";
        // An empty recipientList, as the first constructor leaves it, selects mailer.directory.
        if(recipientList.equals(""))
        {
            recipients = mailer.directory;
        }
        else
        {
            StringBuffer bufferList = new StringBuffer();
            // Both "*" and "," split the list, and runs of them collapse: "a*,b*,c" gives the
            // three lines a, b and c with no trailing newline.
            StringTokenizer recList = new StringTokenizer(recipientList, "*,");
            while(recList.hasMoreTokens()) 
            {
                bufferList.append(recList.nextToken());
                if(recList.hasMoreTokens())
                	bufferList.append("\n");
            }
            recipients = bufferList.toString();
        }
        recipientLabel = new Label((String)AppResources.messages.get(
            "mailLabel"));
        recipientArea.append(recipients);
        AppResources.addGridComponent(this, recipientLabel, 0, 
        	row, 1, 1, 1, GridBagConstraints.WEST, 0.0D, 1.0D);
        AppResources.addGridComponent(this, recipientArea,
            1, row, 2, 1, 1, GridBagConstraints.EAST, 0.0D, 1.0D);
        row++;
        AppResources.addGridComponent(this, new Label((String) AppResources.messages
                .get("fromLabel")), 0, row, 1, 1, 1,
            GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        fromField = new TextField(40);
        // Read-only and filled from mailFrom, so the user cannot change the sender.
        fromField.setText(AppResources.mailFrom);
        fromField.setEditable(false);
        AppResources.addGridComponent(this, fromField, 1, row, 1, 1, 1, 
            GridBagConstraints.WEST, 1.0D, 1.0D);
        row++;
        AppResources.addGridComponent(this, new Label((String) AppResources.messages
            .get("toLabel")), 0, row, 1, 1, 1,
            GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        toField = new TextField(40);
        toField.setEditable(true);
        AppResources.addGridComponent(this, toField, 1, row, 1, 1, 1, 
            GridBagConstraints.WEST, 1.0D, 1.0D);
        row++;
        AppResources.addGridComponent(this, new Label((String) AppResources.messages
                .get("ccLabel")), 0, row, 1, 1, 1,
                GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        ccField = new TextField(40);
        ccField.setEditable(true);
        AppResources.addGridComponent(this, ccField, 1, row, 1, 1, 1,
                GridBagConstraints.WEST, 1.0D, 1.0D);
        row++;
        AppResources.addGridComponent(this, new Label((String) AppResources.messages
            .get("subjectLabel")), 0, row, 1, 1, 1,
            GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        subjectField = new TextField(40);
        subjectField.setEditable(true);
        AppResources.addGridComponent(this, subjectField, 1, row, 1, 1, 1,
            GridBagConstraints.WEST, 1.0D, 1.0D);
        row++;
        AppResources.addGridComponent(this, new Label((String) AppResources.messages
            .get("replytoLabel")), 0, row, 1, 1, 1, 
            GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        replyToField = new TextField(40);
        replyToField.setEditable(true);
        // Reply-To defaults to the page's replyTo, falling back to mailFrom when replyTo is empty.
        if(!AppResources.replyTo.equals(""))
            replyToField.setText(AppResources.replyTo);
        else
            replyToField.setText(AppResources.mailFrom);
        AppResources.addGridComponent(this, replyToField, 1, row, 1, 1, 1, 
            GridBagConstraints.WEST, 1.0D, 1.0D);
        row++;
        AppResources.addGridComponent(this, new Label((String) AppResources.messages
                .get("bccLabel")), 0, row, 1, 1, 1,
                GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        bccField = new TextField(40);
        bccField.setEditable(true);
        AppResources.addGridComponent(this, bccField, 1, row, 1, 1, 1,
                GridBagConstraints.WEST, 1.0D, 1.0D);
        row++;
        AppResources.addGridComponent(this, new Label((String) AppResources.messages
            .get("msgtxtLabel")), 0, row, 1, 1, 0,
            GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        bodyArea = new TextArea(5, 50);
        bodyArea.setEditable(true);
        AppResources.addGridComponent(this, bodyArea, -1, row, 1, 1, 1, 
            GridBagConstraints.WEST, 1.0D, 1.0D);
        CommandButtonKeyAdapter keyAdapter = new CommandButtonKeyAdapter(this);
        sendButton = new java.awt.Button((String) AppResources.messages.get("enter"));
        sendButton.setActionCommand("enter");
        sendButton.addActionListener(this);
        sendButton.addKeyListener(keyAdapter);
        cancelButton = new Button((String) AppResources.messages.get("cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        cancelButton.addKeyListener(keyAdapter);
        java.awt.Container buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(sendButton);
        buttonPanel.add(cancelButton);
        AppResources.addGridComponent(this, buttonPanel, 0, -1, 2, 1, 1,
            GridBagConstraints.CENTER, 1.0D, 1.0D);
    }

    public void showDialog()
    {
        // Centring uses this 200x200 size, before pack sets the real one.
        setSize(200, 200);
        centerOnParent();
        pack();
        submitted = true;
        setVisible(true);
    }

    public void run()
    {
        try
        {
            // Runs on the send thread and reads the field texts there, after submit has checked
            // them.
            mailer.mailFile(parentWindow, fromField.getText(),
                toField.getText(), ccField.getText(), subjectField.getText(),
                replyToField.getText(), bccField.getText(),
                bodyArea.getText(), recipientList);
        }
        catch(DataEntryException MEE)
        {
            // Only DataEntryException is reported here. Any other failure leaves the thread, but
            // the finally block still runs.
            parentWindow.showError(MEE.toString());
        }
        finally
        {
            // Predefined cursor 0 is DEFAULT_CURSOR, which undoes submit's wait cursor. The dialog
            // is hidden but not disposed, whether or not the mail went out.
            setCursor(Cursor.getPredefinedCursor(0));
            setVisible(false);
        }
    }

    MailDialog(MainPanel mainpanel, FileOperations fileoperations, String multiList)
    {
        super(mainpanel);
        recipientArea = null;
        recipientList = "";
        setTitle((String)AppResources.messages.get("mailMultiTitle"));
        mailer = fileoperations;
        parentWindow = mainpanel;
        recipientList = multiList;
        buildFields();
        showDialog();
        addWindowListener(new CloseWindowListener(this));
        fromField.requestFocus();
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        handleCommand(actionevent.getActionCommand());
    }
    
    public void cancelDialog()
    {
        // Hides without disposing, as run does, and records the cancel in submitted.
        submitted = false;
        setVisible(false);
    }
}
