/*
 * One dialog class with three set-ups, chosen by constructor. The information box and the warning
 * box show a read-only message with an OK button. The upload-status box has a title, a progress
 * label, two status labels and a cancel button. The first two build and show themselves through
 * buildLayout. The upload box is only assembled, so its creator shows it with showDialog or
 * showSized and then drives it through updateProgress and setMessages. OK's command reaches
 * handleCommand through actionPerformed.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BaseDialog extends Dialog implements ActionListener
{
    /**
     * Created only by the upload-status constructor; it stays null in the other two.
     */
    private ProgressLabel statusBar;
    Button okButton;
    private String statusText;
    /**
     * Starts at 0 and is set to 1 whenever the dialog is packed and shown.
     */
    int packMode;
    private Label primaryLabel;
    TextArea messageArea;
    /**
     * Becomes true only through accept and is never reset.
     */
    private boolean accepted;
    private Label secondaryLabel;
    MainPanel owner;

    /**
     * Non-modal information box; buildLayout shows it before this constructor returns.
     */
    BaseDialog(MainPanel mainpanel, Object mess)
    {
        super(mainpanel, false);
        packMode = 0;
        accepted = false;
        owner = mainpanel;
        setTitle((String)AppResources.messages.get("infoTitle"));
        buildLayout(mainpanel, mess);
    }
    
    /**
     * Warning box with the modality chosen by the caller. buildLayout already shows it, and for a
     * modal box AWT blocks in that call until it closes, so the centring below runs only
     * afterwards.
     */
    BaseDialog(MainPanel mainpanel, Object objectArg, boolean flag)
    {
        super(mainpanel, flag);
        packMode = 0;
        accepted = false;
        owner = mainpanel;
        setTitle((String)AppResources.messages.get("applet_warningTitle"));
        buildLayout(mainpanel, objectArg);
        centerOnOwner();
    }

    public boolean isAccepted()
    {
        return accepted;
    }
    
    /**
     * "ok" closes, then the mail dialog's field that a warning asked for gets the focus.
     * "cancelUpload" sets accepted first, so isAccepted() returning true means the user cancelled
     * the upload.
     */
    final void handleCommand(String command)
    {
        try
        {
            if(command.equals("ok"))
            {
                closeDialog();
                owner.focusDialogField();
                return;
            }
            if(command.equals("cancelUpload"))
            {
                accept();
                return;
            }
            throw new IllegalArgumentException("illegal command:" + command);
        }
        catch(Exception e)
        {
            owner.showError(e.getMessage());
        }
    }

    // Shows the dialog without holding its lock, which the event thread takes while it is modal.
    void showDialog()
    {
        packMode = 1;
        super.pack();
        centerOnOwner();
        super.setVisible(true);
    }

    public void accept()
    {
        // Set before closing, so a caller that checks isAccepted after the dialog goes away sees
        // true.
        accepted = true;
        closeDialog();
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        handleCommand(actionevent.getActionCommand());
    }

    public void updateProgress(long uploadedBytes) throws Exception 
    {
        // Only the upload-status constructor creates the progress label, so calling this on an
        // information or warning box throws.
        if(statusBar == null)
            throw new Exception("status bar has not been created");
        statusBar.setCurrentValue(uploadedBytes);
    }

    /**
     * Same steps as showDialog except that the given width and height replace the packed size
     * before centring, so showSized(300, 120) yields exactly 300x120.
     */
    synchronized void showSized(int width, int height)
    {
        packMode = 1;
        super.pack();
        setSize(width, height);
        centerOnOwner();
        super.setVisible(true);
    }

    private void closeDialog()
    {
        setVisible(false);
        dispose();
    }

    /**
     * Works only on the upload-status box, whose constructor creates both labels. A label is reset
     * only when its text changes, so repeating the same call leaves it untouched.
     */
    public void setMessages(String primaryMessage, String secondaryMessage)
        throws Exception
    {
        if(primaryMessage == null)
            throw new NullPointerException("null message");
        if(!primaryMessage.equals(primaryLabel.getText()))
            primaryLabel.setText(primaryMessage);
        if(!secondaryMessage.equals(secondaryLabel.getText()))
            secondaryLabel.setText(secondaryMessage);
    }

    void buildLayout(MainPanel fileDepot, Object mess)
    {
        setLayout(new GridBagLayout());
        // Row counter: the message goes in row 0 and the buttons in row 1. A non-String message
        // skips the text area but the counter still advances, which leaves row 0 empty.
        int counter = 0;
        if(mess instanceof String)
        {
            String actualMessage = (String)mess;
            messageArea = new TextArea(actualMessage);
            messageArea.setEditable(false);
            messageArea.setBackground(AppResources.parseColor((String) AppResources
                .messages.get("infoBg"), Color.white));
            AppResources.addGridComponent(this, messageArea, 0, counter, 2, 1,
                1, GridBagConstraints.EAST, 1.0D, 1.0D);
        }
        counter++;
        okButton = new Button((String) AppResources.messages.get("enter"));
        okButton.addActionListener(this);
        okButton.setActionCommand("ok");
        EnterKeyListener enterKeyListener = new EnterKeyListener(this);
        okButton.addKeyListener(enterKeyListener);
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton);
        AppResources.addGridComponent(this, buttonPanel, 0, counter++, 2, 1,
            1, GridBagConstraints.CENTER, 1.0D, 1.0D);
        // This 200x150 size is replaced by the pack inside showDialog.
        setSize(200, 150);
        okButton.requestFocus();
        addWindowListener(new CloseWindowListener(this));
        // Because the dialog is shown from here, constructor code after buildLayout runs only once
        // the dialog is already visible.
        showDialog();
    }

    BaseDialog(MainPanel mainpanel, String title, long datasize)
    {
        super(mainpanel, false);
        packMode = 0;
        accepted = false;
        owner = mainpanel;
        accepted = false;
        statusText = "";
        setTitle((String)AppResources.messages.get("upload_status_dialog"));
        Label titleLabel = new Label((String)AppResources.messages.get(
            "upload") + (String)AppResources.messages.get("textseperator") + title);
        // The total byte count goes to the progress label, and updateProgress later passes it the
        // count of bytes uploaded so far.
        statusBar = new ProgressLabel(datasize);
        statusBar.setSize(150, 20);
        secondaryLabel = new Label();
        primaryLabel = new Label();
        secondaryLabel.setAlignment(Label.CENTER);
        primaryLabel.setAlignment(Label.CENTER);
        titleLabel.setAlignment(Label.CENTER);
        Panel progressPanel = new Panel();
        Panel leftGap = new Panel();
        Panel rightGap = new Panel();
        // Blank panels on both sides hold the progress label in the middle third of its row.
        progressPanel.setLayout(new GridLayout(1, 3));
        progressPanel.add(leftGap);
        progressPanel.add(statusBar);
        progressPanel.add(rightGap);
        Container mainPanel = new Panel();
        mainPanel.setLayout(new GridLayout(3, 1));
        mainPanel.add(titleLabel);
        mainPanel.add(progressPanel);
        Container statusPanel = new Panel();
        statusPanel.setLayout(new GridLayout(1, 2));
        statusPanel.add(primaryLabel);
        statusPanel.add(secondaryLabel);
        mainPanel.add(statusPanel);
        // Two equal rows: the three-row status panel and the cancel button panel.
        setLayout(new GridLayout(2, 1));
        add(mainPanel);
        Panel cancelButtonPanel = new Panel();
        Button cancelButton = new Button((String)AppResources.messages.get(
                "cancel_status_display"));
        EnterKeyListener enterKeyListener = new EnterKeyListener(this);
        // cancelUpload is the command that handleCommand maps to accept.
        cancelButton.setActionCommand("cancelUpload");
        cancelButton.addKeyListener(enterKeyListener);
        cancelButtonPanel.add(cancelButton);
        add(cancelButtonPanel);
        cancelButton.addActionListener(new ButtonActionListener(this));
        addWindowListener(new CloseWindowListener(this));
    }

    public void centerOnOwner()
    {
        Rectangle netFileLinkDim = owner.getBounds();
        Rectangle dim = getBounds();
        // Plain centring with no offset: an owner at 100,100 sized 600x400 and a 200x150 dialog
        // give location 300,225.
        super.setLocation(netFileLinkDim.x
            + (netFileLinkDim.width - dim.width) / 2, netFileLinkDim.y
            + (netFileLinkDim.height - dim.height) / 2);
    }
}
