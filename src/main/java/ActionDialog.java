/*
 * Builds the small non-modal AWT dialogs used over the file-browser frame: share removal, download
 * confirmation, frame close confirmation, compression confirmation and machine-entry editing. Each
 * constructor lays out a label and two buttons, registers this dialog as their ActionListener and
 * gives each button an action command. Every click then goes to handleAction, which dispatches on
 * the command string. The edit constructor stores the entry's new values and its machine type at
 * open time in fields, which commitChanges and the cancel branch read later. Every constructor
 * except the share-removal one shows the dialog through showDialog before returning.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

class ActionDialog extends Dialog implements ActionListener {
    private Button enterButton;
    private Button cancelButton;
    /**
     * Declared before the next line because field initializers run in textual order; if it came
     * later, userName and domainName would start as null instead of the empty string.
     */
    private String empty = "";
    private String serverName, userName = empty, domainName=empty;    
    private String shareName;    
    private MachineTreePanel shareModel;
    private DialogState statusView;
    private ClickSource progressListener;
    private boolean active;
    private String sharePath;
    private MainPanel parentFrame;    
    /**
     * options and compressor are set only by the compress constructor, and a non-null compressor
     * is what makes handleAction's finally call clearWaiting.
     */
    private Hashtable options;
    private Entry entry;
    private FileOperations compressor;
    /**
     * Set only by the download constructor, which has already checked that it is a non-null
     * FtpEntry or EncodingSource.
     */
    private Entry expandable;
    private Button confirmButton;
    private NetFileApplet applet;
    private Button noButton;
    /**
     * Machine type as it was when the edit dialog opened; the cancel branch restores it, and
     * commitChanges uses it to find the stale config entry.
     */
    private String savedKey = empty;
    private Entry selected;
    /**
     * Every button in every variant registers this dialog, so all clicks arrive here and are told
     * apart only by their action command.
     */
    public void actionPerformed(ActionEvent e) {
        handleAction(e.getActionCommand());
    }
    /**
     * Share-removal confirmation: Enter removes selected from shareModel and clears the file list,
     * while Cancel only closes. Unlike the other constructors it does not call showDialog, so it
     * stays hidden until it is shown some other way.
     */
    ActionDialog(MainPanel parentFrame, MachineTreePanel shareModel, 
                 Entry selected, String title)  {
        super(parentFrame,title);    
        this.shareModel = shareModel;             
        this.selected = selected;        
        this.parentFrame = parentFrame;        
        setLayout(new BorderLayout());
        Label label = null;
        label = new Label(title, Label.CENTER);    
        add(label, BorderLayout.CENTER);  
        ActionDialogEnterKeyListener keyListener = new ActionDialogEnterKeyListener(this);
        enterButton = new 
            Button((String)AppResources.messages.get("enter"));
        enterButton.setActionCommand("remove_share");
        enterButton.addActionListener(this);
        enterButton.addKeyListener(keyListener);

        cancelButton = new Button((String)AppResources.messages.get("cancel"));
        cancelButton.setActionCommand("cancel_remove_share");
        cancelButton.addActionListener(this);
        cancelButton.addKeyListener(keyListener);

        Container buttonPanel = new Panel();
        buttonPanel.add(enterButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
        addWindowListener(new CloseWindowListener(this));
    }
    /**
     * Each recognised command returns after its branch, and an unknown command does nothing. The
     * finally clause runs for every command, including unknown ones and failures, so a compress
     * dialog's waiting state is cleared whatever happens. Exceptions not caught inside the
     * download branch are printed and shown through parentFrame.showError.
     */
    final void handleAction(String what) {
        try {
            if (what.equals("confirm_download")) {            
                try {
                    // The dialog is hidden before ActionHandler is built for the confirmed entry
                    // and disposed afterwards; a failure is reported here, so the outer catch is
                    // not reached.
                    setVisible(false);                    
                    new ActionHandler(parentFrame, expandable, true);
                    dispose();
                } catch(Exception ex) {
                    parentFrame.showError(ex.getMessage());   
                    ex.printStackTrace();
                }
                return;
            } 
            if (what.equals("remove_share")) {    
                shareModel.removeObject(selected);
                parentFrame.clearFileList();                
                setVisible(false);
                dispose();
                return;
            } 
            if (what.equals("cancel_remove_share")) {    
                setVisible(false);
                dispose();
                return;
            }
            if (what.equals("cancel_download")) {            
                setVisible(false);
                dispose();                
                return;
            }
            // cyes only hides this dialog and leaves closing the frame to the applet's closeFrame.
            if (what.equals("cyes")) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                setVisible(false);
                applet.closeFrame(parentFrame);
                return;
            }
            // Edit cancelled: the dialog is closed first, then the entry gets back the machine
            // type saved when the dialog opened, and applyHostType is run with that same type.
            if (what.equals("cancel")) {
                closeDialog();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ConnectionSettings hostData = (ConnectionSettings)entry;
                hostData.setMachineType(savedKey);
                hostData.setDomain(userName);
                AppResources.applyHostType(hostData, savedKey);
                setVisible(false); 
                dispose();
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            // cno tears down the whole parent frame: it hides it, disposes the frame's dialogs and
            // then the frame, and finally calls the applet's afterFrameClosed.
            if (what.equals("cno")) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));                                
                parentFrame.setVisible(false);
                parentFrame.disposeDialogs();
                parentFrame.dispose(); 
                applet.afterFrameClosed();
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            if (what.equals("enter")) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
                commitChanges();           
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            // Runs fetchFile with the options captured at construction and then closes;
            // clearWaiting follows in the finally clause.
            if (what.equals("compress")) {
                compressor.fetchFile(parentFrame,options);
                closeDialog();
                return;
            }
            if (what.equals("abort_compress")) {            
                closeDialog();
                return;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            parentFrame.showError(ex.getMessage());
        } finally {
            if (compressor!=null) compressor.clearWaiting();
        }
    } 
    /**
     * Download confirmation. All checks run before any field is set: a null entry, a null frame,
     * or an entry that is neither FtpEntry nor EncodingSource throws IllegalArgumentException with
     * a localised message, and no dialog is shown.
     */
    ActionDialog(MainPanel parentFrame, Entry expandable) throws Exception {
        super(parentFrame,false);
        if (expandable==null) 
            throw new IllegalArgumentException((String)AppResources.messages.get("null_expandable_error"));        
        if (parentFrame==null) 
            throw new IllegalArgumentException((String)AppResources.messages.get("null_file_frame_error"));  
        if (!(expandable instanceof FtpEntry) && !(expandable instanceof EncodingSource)) 
            throw new IllegalArgumentException((String)AppResources.messages.get("illegal_expandable_error"));                
        this.parentFrame = parentFrame;   
        this.expandable = expandable;        
        setTitle((String)AppResources.messages.get("confirmTitle"));        
        setLayout(new BorderLayout());
        Label label = new Label((String)AppResources.messages.get("downloadWarning"),
                               Label.CENTER);

        Label label2 = new Label((String)AppResources.messages.get("downloadContinue"), Label.CENTER);
        Container warningPanel = new Panel();
        warningPanel.add(label);
        warningPanel.add(label2);        
        // Layout is applied when the panel is laid out, so setting GridLayout(2,1) after the adds
        // still stacks the two labels one per row.
        warningPanel.setLayout(new GridLayout(2,1));
        add(warningPanel,BorderLayout.CENTER); 
        ActionDialogEnterKeyListener keyListener = new ActionDialogEnterKeyListener(this);
        Button enterButton = new Button((String)AppResources.messages.get("enter"));
        enterButton.setActionCommand("confirm_download");
        enterButton.addActionListener(this);
        // The local button shadows the field, and this assignment keeps the field pointing at the
        // same button.
        this.enterButton = enterButton;
        enterButton.addKeyListener(keyListener);        
        Button cancelButton = new Button((String)AppResources.messages.get("cancel"));
        cancelButton.setActionCommand("cancel_download");
        cancelButton.addActionListener(this);
        cancelButton.addKeyListener(keyListener);
        Container buttonPanel = new Panel();
        buttonPanel.add(enterButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH); 
        addWindowListener(new CloseWindowListener(this));
        showDialog();
    }
    /* yes/no confirmation dialog */
    ActionDialog(MainPanel parentFrame, NetFileApplet applet, Object message) {
        super(parentFrame,false);
        this.parentFrame = parentFrame;
        this.applet = applet;
        setTitle((String)AppResources.messages.get("confirmTitle"));
        setLayout(new GridBagLayout());
        // addNotify creates the native peer, so the dialog is displayable before the grid
        // components are added.
        addNotify();
        int row = 0;
        // Only a String message gets a label in row 0; any other object leaves that row empty, and
        // the buttons still go in row 1.
        if (message instanceof String) {
            AppResources.addGridComponent
                (this, new Label((String)message), 
                 0,row, 2,1, 1,GridBagConstraints.EAST,1.0,1.0);
        }
        row++;
        ActionDialogEnterKeyListener keyListener = new ActionDialogEnterKeyListener(this);
        // confirmButton and noButton are kept in fields so the compress constructor can change
        // their commands after this constructor returns.
        confirmButton = new Button((String)AppResources.messages.get("cyes"));
        confirmButton.setActionCommand("cyes");
        confirmButton.addActionListener(this);
        confirmButton.addKeyListener(keyListener);

        noButton = new Button((String)AppResources.messages.get("cno"));
        noButton.setActionCommand("cno");
        noButton.addActionListener(this);
        noButton.addKeyListener(keyListener);

        Container buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(confirmButton);
        buttonPanel.add(noButton);
        AppResources.addGridComponent
            (this, buttonPanel, 
             0,row++, 2,1,1, GridBagConstraints.CENTER,1.0,1.0);
        addWindowListener(new CloseWindowListener(this));
        showDialog();
    }
    /**
     * Compress confirmation built on the yes/no dialog. The delegated constructor has already
     * shown it, so options, compressor and the rewired commands are set while it is visible.
     * CompressConfirmCloseListener is added beside the CloseWindowListener, and both run on close.
     */
    ActionDialog(MainPanel buttonFrame, FileOperations compressor, Hashtable fileOptions, Object message) { 
        this(buttonFrame, buttonFrame.getApplet(), message);
        this.options = fileOptions;
        this.compressor = compressor;
        FileOperations button = compressor;
        confirmButton.setActionCommand("compress");
        noButton.setActionCommand("abort_compress");
        addWindowListener(new CompressConfirmCloseListener(this,button));
    }
    /**
     * entry must be a ConnectionSettings, and a ClassCastException reaches handleAction's catch.
     * Fields map as they stand: sharePath to password, shareName to description, serverName to
     * username. Only MachineAddException is caught here, and the dialog is disposed either way.
     */
    public void commitChanges() {
        try {            
            ConnectionSettings hostData = (ConnectionSettings)entry;
            hostData.setPassword(sharePath);
            hostData.setDescription(shareName);
            hostData.setUsername(serverName);
            shareModel.updateNodeTree(statusView,progressListener);
            statusView.reload();

            // The root path is read while the machine type is temporarily savedKey, so the config
            // and denied entries removed are the ones keyed by the root path under the old type;
            // the new type is put back right after.
            String machineType = hostData.getMachineType();
            hostData.setMachineType(savedKey);
            AppResources.configMap.remove(hostData.getRootPath());
            AppResources.removeDeniedEntry(hostData.getRootPath());
            hostData.setMachineType(machineType);

            // Shares cached on the entry are cleared and the frame's directory is set to the empty
            // string before the new label and config record are written.
            hostData.clearShares();
            parentFrame.setDirectory(empty,null);
            // For a non-NT type the label is just the machine name; for NT the domain is updated
            // first and the label becomes, e.g., \\DOM\HOST for domain DOM and machine HOST.
            if (!(machineType.equals("NT"))) {
                statusView.setLabel(hostData.getMachineName());
            } else {        
                hostData.setDomain(domainName);
                statusView.setLabel("\\\\"+hostData.getDomain()+"\\"+hostData.getMachineName());
            }
            
            AppResources.addSelectedHost(hostData.getRootPath());
            // Stored record example: type=UNIX|username=u|password=p, keyed by the root path
            // computed under the new type.
            AppResources.configMap.put(hostData.getRootPath(), 
                "type="+machineType+"|"+
                "username="+hostData.getUsername()+"|"+
                "password="+hostData.getPassword());            
            
            shareModel.refreshTree();            
        } catch(MachineAddException e) {
            parentFrame.showError(e.getMessage());
        }
        dispose();
    }    
    /* starts dialog display. call this by default. */
    synchronized void showDialog() {
        // pack() resizes the dialog to its preferred size after setSize, and centring comes after
        // pack so it uses the final bounds.
        setSize(200,150);
        pack();
        centerOnParent();
        active = true;
        setVisible(true);
    }

    /* centers the dialog on the parent frame */
    public void centerOnParent() {
        // Example: parent at (100,100) sized 800x600 and dialog 200x150 gives x = 100 + 600/2 =
        // 400 and y = 100 + 450/2 = 325 after integer division.
        Rectangle f = parentFrame.getBounds();
        Rectangle d = getBounds();
        super.setLocation(f.x + (f.width - d.width) / 2,
                          f.y + (f.height - d.height) / 2);
    }
    /**
     * Same steps as showDialog with a caller-chosen starting size, which pack then replaces with
     * the preferred size.
     */
    synchronized void showDialogSized(int width, int height) {
        setSize(width,height);
        pack();
        centerOnParent();
        active = true;
        setVisible(true);
    }
    /**
     * compress and abort_compress close through here, so active is cleared as well as the dialog
     * being hidden and disposed.
     */
    public void closeDialog() {
        active = false;    
        setVisible(false);
        dispose();
    }
    /* edit machine entry dialog */
    ActionDialog(MainPanel parentFrame, MachineTreePanel shareModel,
         Object message, String serverName, String sharePath, String shareName,
         String machineType, String userName, String domainName, Entry entry, DialogState statusView, ClickSource progressListener) {

        // Every field later read by commitChanges or by the cancel branch is set before showDialog
        // makes the dialog clickable.
        super(parentFrame,false);
        this.parentFrame = parentFrame;
        this.serverName = serverName;
        this.sharePath = sharePath;     
        this.shareName = shareName;           
        this.entry = entry;
        this.statusView = statusView;
        this.shareModel = shareModel;        
        this.progressListener = progressListener;
        savedKey = machineType;
        this.userName = userName;   
        this.domainName = domainName;             

        setTitle((String)AppResources.messages.get("confirmTitle"));
        setLayout(new GridBagLayout());
        addNotify(); 
        int row = 0;
        if (message instanceof String) {
            String mess = (String)message;
            AppResources.addGridComponent
                (this, new Label(mess), 
                 0,row, 2,1, 1,GridBagConstraints.EAST,1.0,1.0);
        }
        row++;
        ActionDialogEnterKeyListener keyListener = new ActionDialogEnterKeyListener(this);
        enterButton =  new Button(
            (String)AppResources.messages.get("enter"));
        // Enter commits through commitChanges, and Cancel restores savedKey through the cancel
        // branch.
        enterButton.setActionCommand("enter");
        enterButton.addActionListener(this);
        enterButton.addKeyListener(keyListener);

        cancelButton = new Button((String)AppResources.messages.get("cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        cancelButton.addKeyListener(keyListener);

        Container buttonPanel = new Panel();

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(enterButton);
        buttonPanel.add(cancelButton);        
        AppResources.addGridComponent
            (this, buttonPanel, 
             0,row++, 2,1,1, GridBagConstraints.CENTER,1.0,1.0);        
        addWindowListener(new CloseWindowListener(this));
        showDialog();        
    }     
            
}
