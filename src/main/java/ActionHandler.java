/*
 * Dialog that asks for a local folder and starts a folder download into it. The constructor builds
 * the form and shows it. onConfirm checks the typed path, turns the session entry into a request
 * table through collectParams, hands that table to a new DialogOwner to start the download, and
 * then closes. onCancel and closeDialog only hide and dispose the dialog. The session entry is
 * either an FtpEntry or is cast to EncodingSource, and the two kinds fill the request from
 * different getters.
 */
import com.sun.portal.netmail.security.AppletSecurityCalls;
import com.sun.portal.netmail.security.SecurityCall;
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.io.File;
import java.util.Hashtable;

public class ActionHandler extends Dialog
{
    /**
     * Either an FtpEntry or an object castable to EncodingSource; any other type fails with
     * ClassCastException inside collectParams.
     */
    private Entry sessionSource;
    /**
     * Built fresh by collectParams on each successful confirm and passed straight to the
     * DialogOwner; null until then.
     */
    private Hashtable requestParams;
    private Button okButton;
    /**
     * Owner of the dialog and the frame centerOnParent measures against.
     */
    private MainPanel parentWindow;
    private Panel inputPanel;
    Button cancelButton;
    /**
     * Checked by default. For FTP entries, unchecking it keeps only the last path segment as the
     * download folder name. For other entries, checking it replaces the entry name with the server
     * target path plus the directory.
     */
    private Checkbox completePathBox;
    /**
     * One key handler instance is shared by the path field and both buttons.
     */
    private KeyPressHandler keyHandler;
    private Panel buttonPanel;
    private Label pathLabel;
    private TextField pathField;
    
    private boolean validatePath() throws Exception
    {
        // Returns true only for an existing directory. A blank path, a missing path and a plain
        // file each show a warning before returning false.
        String userInput = pathField.getText();
        if((userInput == null) || (userInput.trim().equals("")))
        {
            new WarningDialog((String)AppResources.messages.get("empty_path"),
                true);
            return false;
        }
        else
        {
            // The permission call runs before the File is touched. When getVendor() returns
            // VENDOR_NONE the method is not invoked. A forbidden-target failure is rethrown as
            // SecurityException, and any other failure is rethrown unchanged.
            SecurityCall secCall = AppletSecurityCalls.askPermission(AppletSecurityCalls.FILE);
            if(AppletSecurityCalls.VENDOR_NONE != secCall.getVendor())
                try
                {
                    secCall.getMethod().invoke(null, secCall.getArgs());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    if(AppletSecurityCalls.isForbiddenTargetException(e))
                        throw new SecurityException(e.toString());
                    else throw e;
                }
            // The trimmed text is tested, so "  /tmp  " checks /tmp.
            File userFile = new File(userInput.trim());
            if(!userFile.exists())
            {
                new WarningDialog((String)AppResources.messages.get(
                    "target_directory_absent_error"), true);
                return false;
            }
            else
                if(userFile.isDirectory())
                    return true;
                else
                    if(userFile.isFile())
                        new WarningDialog((String)AppResources.messages.get(
                            "target_not_directory_error"), true);
            // Reached after the plain-file warning, and also for a path that exists but is neither
            // a file nor a directory, which returns false with no warning.
            return false;
        }
    }
    
    /**
     * The event is ignored; cancelling only closes the dialog.
     */
    final void onCancel(AWTEvent awtevent)
    {
        closeDialog(awtevent);
    }

    final void onConfirm(AWTEvent awtevent)
    {
        try
        {
            // A false result has already shown its warning, so focus just goes back to the field
            // for another try.
            if(!validatePath())
            {
                pathField.requestFocus();
                return;
            }
        }
        catch(Exception e)
        {
            // Any failure, including the SecurityException from a refused permission, is only
            // printed, and the dialog stays open.
            e.printStackTrace();
            return;
        }
        // The same trimmed path that passed the check becomes DownloadLocation. A
        // NullPointerException from collectParams is not caught here, so the download is not
        // started and the dialog stays open.
        collectParams(pathField.getText().trim());
        // The request table is handed over before this dialog is disposed.
        new DialogOwner(parentWindow, requestParams, false).startDownload();
        closeDialog(awtevent);
    }

    final void closeDialog(AWTEvent awtevent)
    {
        setVisible(false);
        dispose();
    }
    
    private void buildUi()
    {
        setTitle((String)AppResources.messages.get("download_folder_title"));
        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        addWindowListener(new WindowCloseListener(this));
        inputPanel = new Panel(new GridBagLayout());
        pathLabel = new Label();
        pathLabel.setText((String)AppResources.messages.get("download_to"));
        pathField = new TextField(20);
        pathField.addKeyListener(keyHandler);
        completePathBox = new Checkbox((String)AppResources.messages.get(
            "completePath"), true);
        // Inner grid: the label and the field share row 0, and the checkbox sits alone in row 1,
        // column 0. One constraints object is reused, so the BOTH fill also applies to the
        // checkbox, and the 2,5,2,5 insets set for it carry over to the outer panels below.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.BOTH;
        inputPanel.add(pathLabel, gc);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.BOTH;
        inputPanel.add(pathField, gc);
        gc.gridx = 0;
        gc.gridy = 1;
        gc.anchor = GridBagConstraints.CENTER;
        gc.insets = new Insets(2, 5, 2, 5);
        inputPanel.add(completePathBox, gc);
        // Outer grid: the input panel goes in row 0 and the buttons in row 1, both with the insets
        // left on the shared constraints.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.BOTH;
        add(inputPanel, gc);
        buttonPanel = new Panel();
        okButton = new Button();
        cancelButton = new Button();
        okButton.setLabel((String)AppResources.messages.get("enter"));
        buttonPanel.add(okButton);
        cancelButton.setLabel((String)AppResources.messages.get("cancel"));
        buttonPanel.add(cancelButton);
        // OK and Cancel get different listener objects, and both buttons also take the shared key
        // handler.
        okButton.addActionListener(new ActionForwarder(this));
        okButton.addKeyListener(keyHandler);
        cancelButton.addActionListener(new DelegatingActionListener(this));
        cancelButton.addKeyListener(keyHandler);
        gc.gridx = 0;
        gc.gridy = 1;
        gc.fill = GridBagConstraints.BOTH;
        add(buttonPanel, gc);
        // Centering is computed from this 300x150 size before pack sets the final size, so a
        // packed size that differs shifts the dialog from the centre.
        setSize(300, 150);
        centerOnParent();
        pack();
    }
    
    public ActionHandler(MainPanel mainpanel,
        Entry entry, boolean flag)
        throws NullPointerException
    {
        // flag is the modality passed to Dialog.
        super(mainpanel, flag);
        parentWindow = mainpanel;
        sessionSource = entry;
        // Created before buildUi, which attaches it to the field and the buttons.
        keyHandler = new KeyPressHandler(this);
        buildUi();
        // show(true) makes the dialog visible. For a modal dialog AWT blocks here until it is
        // hidden, so the constructor returns only after the dialog closes.
        show(true);
    }

    private void collectParams(String userPath) throws NullPointerException
    {
        Object machineName = null;
        Object machineType = null;
        Object encoding = null;
        Object domain = null;
        Object vms = null;
        Object fileDepot = null;
        Object tmpdir = null;
        Object password = null;
        ConnectionSettings conn;
        String remoteVms;
        String remoteDir;
        String targetName;
        String user;
        String fileEncoding;
        NetFileApplet applet;
        // FTP entries supply their own target path as VMS and send an empty dir.
        if(sessionSource instanceof FtpEntry)
        {
            FtpEntry sessionFtp = (FtpEntry)sessionSource;
            conn = sessionFtp.getConnectionInfo();
            remoteVms = sessionFtp.getTargetPath();
            remoteDir = "";
            targetName = remoteVms;
            // With the box unchecked, substring keeps the slash: the target path
            // "pub/docs/reports" gives DownloadDir "/reports". A path without "/" stays whole.
            if(!completePathBox.getState())
                if(remoteVms.indexOf("/") != -1)
                    targetName = remoteVms.substring(remoteVms.lastIndexOf("/"));
            user = sessionFtp.getUserName();
            fileEncoding = sessionFtp.getOsType();
            applet = sessionFtp.getApplet();
        }
        else
        {
            // Other entries read the target path, user and OS type from their server, and the
            // directory from getPath.
            EncodingSource session = (EncodingSource)sessionSource;
            conn = session.getConnectionInfo();
            machineName = session.getServer();
            remoteVms = session.getServer().getTargetPath();
            user = session.getServer().getUserName();
            fileEncoding = session.getServer().getOsType();
            remoteDir = session.getPath();
            targetName = session.name;
            // When checked, the server target "vms1" plus the path "/work" gives "vms1/work"; the
            // strings are joined with no separator added.
            if(completePathBox.getState())
                targetName = remoteVms + remoteDir;
            applet = session.getApplet();
        }
        // A null VMS or directory stops here with a localized message, and no new table is built.
        if(remoteVms == null)
            throw new NullPointerException((String)AppResources.messages.get(
                "null_vms_name_error"));
        if(remoteDir == null)
            throw new NullPointerException((String)AppResources.messages.get(
                "null_directory_name_error"));
        // Hashtable rejects null values, so a null user, OS type, connection field or AppResources
        // value below throws NullPointerException.
        requestParams = new Hashtable();
        requestParams.put("func", "download_folder");
        requestParams.put("usersession", AppResources.userSession);
        requestParams.put("username", user);
        requestParams.put("pass", fileEncoding);
        requestParams.put("machine", conn.getMachineName());
        requestParams.put("type", conn.getMachineType());
        requestParams.put("domain", conn.getDomain());
        requestParams.put("dir", remoteDir);
        requestParams.put("VMS", remoteVms);
        requestParams.put("tmpdir", AppResources.tmpDir);
        requestParams.put("machine_encoding", conn.getEncodingName());
        requestParams.put("DownloadLocation", userPath);
        requestParams.put("DownloadDir", targetName);
        requestParams.put("applet", applet);
    }

    public void centerOnParent()
    {
        Rectangle parentWindowDimensions = parentWindow.getBounds();
        Rectangle dialogBounds = getBounds();
        // Centres the dialog with an extra 10-pixel shift right and down. A parent at 0,0 sized
        // 800x600 and a 300x150 dialog give location 260,235.
        super.setLocation(parentWindowDimensions.x
            + (parentWindowDimensions.width - dialogBounds.width) / 2 + 10,
            parentWindowDimensions.y
            + (parentWindowDimensions.height - dialogBounds.height) / 2 + 10);
    }
}
