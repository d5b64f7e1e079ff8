/*
 * Dialog that picks a local file and uploads it under a remote name on a background thread. The
 * Browse button fills both fields, and the store button or Enter calls processCommand("enter").
 * That call has checkFile record the file's state in fields, and startUpload then validates that
 * state before starting the thread. run hands the path and name to the uploader according to its
 * type, then closes the dialog. The fields fileName, uploadPath, canonicalName and the file flags
 * are shared across these steps, so checkFile must run before startUpload reads them.
 */
import com.sun.portal.netmail.security.AppletSecurityCalls;
import com.sun.portal.netmail.security.SecurityCall;
import java.awt.Button;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;

/**
 * The class <code>FileUploadDialog</code> encapsulates a file upload
 * dialog and handles the actual uploading of file data.
 */
class FileUploadDialog extends Dialog implements ActionListener, FocusListener, Runnable {
    // local data
    MainPanel applet;
    /**
     * Target of the upload; run only handles FtpEntry or EncodingSource instances and reports a
     * warning for anything else.
     */
    Entry uploader;
    Button storeButton, cancelButton, browseButton;
    private String defaultPath = "";

    // field components
    TextField localFileField, remoteNameField;
    String uploadPath = defaultPath;
    /**
     * Holds the last browsed file name until startUpload replaces it with the remote name that run
     * sends to the uploader.
     */
    String fileName = defaultPath;

    // local data
    boolean fileTooLarge = false;
    String canonicalName;
    /**
     * Results of the last checkFile call, read by startUpload to pick an error message or allow
     * the upload.
     */
    boolean exists, isDirectory, regularFile, readable, running;
    Thread uploadThread;

    /**
     * Builds the layout before display so the components exist when the dialog is packed and
     * shown, then puts focus in the local file field.
     */
    FileUploadDialog(MainPanel applet, Entry uploader) {
        super(applet);
        addFocusListener(this);
        this.setTitle((String)AppResources.messages.get("uploadTitle"));
        this.uploader = uploader;
        this.applet = applet;
        buildLayout();
        this.addWindowListener(new CloseWindowListener(this));
        display();
        this.localFileField.requestFocus();
    }

    public void run () {
        try {
            // The type of the uploader decides which upload call receives the canonical path and
            // the remote name.
            if (this.uploader instanceof FtpEntry) {
                ((FtpEntry) uploader).addEntry(applet, uploadPath, fileName);
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                closeDialog();
            } else if (this.uploader instanceof EncodingSource) {
                ((EncodingSource) uploader).addFile(applet, uploadPath, fileName);
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                closeDialog();
            } else {
                applet.showError((String)AppResources.messages.get("applet_warning1"));
            }
        } catch (DataEntryException dee) {
            // The error text is shown before the thread is stopped, because stopping ends this
            // thread's work.
            applet.showError(dee.toString());
            this.uploadThread.stop();
        } finally {
            // Runs on every path, including the unsupported-uploader case, so the wait cursor is
            // always cleared and the dialog closed when run ends.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            closeDialog();
        }
    }
    
    final void processCommand(String cmd) {
        try {
            if (cmd.equals("enter")) {
                if (this.localFileField.getText().trim().length() == 0) {
                    applet.showError((String)AppResources.messages.get("applet_warning39"));
                } else {
                    // Records the file's state first, so that startUpload's checks see this path
                    // rather than the result of an earlier check.
                    checkFile(this.localFileField.getText());
                    if (this.remoteNameField.getText().trim().length() == 0) {
                        // Fills an empty remote name from fileName, the name kept from the last
                        // Browse, not from the typed path.
                        this.remoteNameField.setText(fileName);
                    }
                    startUpload();
                }
            } else if (cmd.equals("cancel")) {
                closeDialog();
            } else if (cmd.equals("browse")) {
                // browseFile also sets fileName as a side effect, which the next line copies into
                // the remote field.
                uploadPath = browseFile();
                localFileField.setText(uploadPath);
                remoteNameField.setText(fileName);
            } else {
                throw new IllegalArgumentException("illegal command:"+cmd);
            }
        } catch (Exception e) {
            // Every failure in a command, including the permission errors checkFile rethrows, ends
            // up as an error message rather than an exception.
            applet.showError(e.getMessage());
        }
    }

    /**
     * Called from the cancel button and from the finally block of run on the upload thread. It
     * hides the dialog and tells the applet through closeInfoDialog.
     */
    public void closeDialog() {
        // The current-thread check matters because run calls closeDialog from the upload thread
        // itself; without it the thread would stop itself before hiding the dialog.
        if (uploadThread != null && uploadThread.isAlive() && uploadThread != Thread.currentThread()) {
            uploadThread.stop();
            uploadThread = null;
        }
        running = false;
        setVisible(false);
        applet.closeInfoDialog();
    }

    /**
     * Move current focus to the focus component (if not already).
     * An empty remote name is filled from the local file path.
     */
    
    public void focusGained(FocusEvent event) {
        Object src = event.getSource();
        if (src == this.localFileField) {
            this.localFileField.requestFocus();
        }
        if (src == this.remoteNameField) {
            this.remoteNameField.requestFocus();
            // Example: leaving the remote field empty with local text "C:\docs\a.txt" fills it
            // with "a.txt" when that field gains focus.
            if (this.remoteNameField.getText().trim().length() == 0) {
                remoteNameField.setText(getFileName(localFileField.getText()));
            }
        }
        if (src == this.storeButton) {
            this.storeButton.requestFocus();
        }
        if (src == this.cancelButton) {
            this.cancelButton.requestFocus();
        }
    }

    public synchronized void display() {
        // The size is set before centering so centerOnApplet has real bounds; pack afterwards
        // resizes the dialog without moving it.
        setSize(200, 150);
        centerOnApplet();
        pack();
        running = true;
        setVisible(true);
    }

    public void actionPerformed(ActionEvent event) {
        processCommand(event.getActionCommand());
    }

    /**
     * Hides the dialog and asks permission; for any vendor other than VENDOR_NONE, the returned
     * method is invoked reflectively. It then records the file's state for startUpload. A
     * forbidden-target failure becomes a SecurityException, and other failures are rethrown with
     * readable set false.
     */
    public void checkFile(String filepath)
    throws Exception {
        setVisible(false);
        SecurityCall theCall = AppletSecurityCalls.askPermission(AppletSecurityCalls.FILE);
        // Only a non-none vendor has a privilege call to run; the method is static, hence the null
        // target.
        if (AppletSecurityCalls.VENDOR_NONE != theCall.getVendor()) {
            try {
                theCall.getMethod().invoke(null, theCall.getArgs());
            } catch (Exception ex) {
                readable = false;
                if (AppletSecurityCalls.isForbiddenTargetException(ex)) {
                    throw new SecurityException(ex.toString());
                } else {
                    throw ex;
                }
            }
        }
        setVisible(true);
        final File file = new File(filepath);
        fileTooLarge = false;
        // Files longer than 524288000 bytes (500 × 1024 × 1024) return early with fileTooLarge
        // set, leaving the other flags unchanged; startUpload checks fileTooLarge first, so those
        // flags are not read.
        if (file.length() > 524288000L) {
            fileTooLarge = true;
            return;
        }

        try {
            // On IOException, canonicalName keeps its previous value.
            canonicalName = file.getCanonicalPath();
        } catch (IOException ioe) {
        }

        if (file.canRead() == true) {
            readable = true;
        } else {
            readable = false;
        }

        if (file.isDirectory() == true) {
            isDirectory = true;
        } else {
            isDirectory = false;
        }

        if (file.exists() == true) {
            exists = true;
        } else {
            exists = false;
        }

        if (file.isFile() == true) {
            regularFile = true;
        } else {
            regularFile = false;
        }
    }

    public String browseFile() {
        FileDialog fileDialog = new FileDialog(applet,
                                               (String)AppResources.messages.get("uploadLabel"),
                                               FileDialog.LOAD);
        // defaultPath is empty, so the chooser starts with no file name filled in.
        fileDialog.setFile(defaultPath);
        fileDialog.show();
        // A cancelled chooser gives null, so both fileName and the returned path are null.
        fileName = fileDialog.getFile();
        String fullpath = fileName;
        if (fileName != null) {
            // The directory and file name are joined directly, with no separator added here.
            fullpath = fileDialog.getDirectory()+fileName;
        }
        return fullpath;
    }

    private void buildLayout() {
        this.setLayout(new GridBagLayout());
        int row = 0;
        // Creates the native peer before components are added, so the layout can size them.
        this.addNotify();

        // Upload file label
        AppResources.addGridComponent(this, new Label((String)AppResources.messages.get("uploadLabel")),
        0, row, 2, 1, GridBagConstraints.BOTH,
        GridBagConstraints.EAST, 1.0, 1.0);
        row = row + 1;

        // Local file label
        AppResources.addGridComponent(this, new Label((String)AppResources.messages.get("localfileLabel")),
        0, row, 1, 1, GridBagConstraints.NONE,
        GridBagConstraints.WEST, 0.0, 0.0);

        localFileField = new TextField(20);
        localFileField.setEditable(true);
        AppResources.addGridComponent(this, localFileField,
        1, row, 1, 1, GridBagConstraints.NONE,
        GridBagConstraints.WEST, 0.0, 0.0);

        // One shared listener lets Enter act as a click on each of the three buttons.
        ButtonEnterKeyListener bek = new ButtonEnterKeyListener(this);
        // Browse button
        browseButton = new Button((String)AppResources.messages.get("browse"));
        browseButton.setActionCommand("browse");
        browseButton.addActionListener(this);
        browseButton.addFocusListener(this);
        browseButton.addKeyListener(bek);
        AppResources.addGridComponent(this, browseButton, 2, row, 1, 1,
        GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0);

        row = row + 1;

        // Remote file selection
        remoteNameField = new TextField(20);
        remoteNameField.setEditable(true);
        AppResources.addGridComponent(this, new Label((String)AppResources.messages.get("uploadfileLabel")),
        0, row, 1, 1, GridBagConstraints.NONE,
        GridBagConstraints.WEST, 0.0, 0.0);
        AppResources.addGridComponent(this, remoteNameField,
        1, row, 1, 1, GridBagConstraints.BOTH,
        GridBagConstraints.WEST, 1.0, 1.0);
        row = row + 1;

        // OK and Cancel buttons
        storeButton = new Button((String)AppResources.messages.get("storefile"));
        storeButton.setActionCommand("enter");
        storeButton.addActionListener(this);
        storeButton.addFocusListener(this);
        storeButton.addKeyListener(bek);

        cancelButton = new Button((String)AppResources.messages.get("cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        cancelButton.addFocusListener(this);
        cancelButton.addKeyListener(bek);

        Container bp = new Panel();
        bp.setLayout(new FlowLayout(FlowLayout.CENTER));
        bp.add(storeButton);
        bp.add(cancelButton);

        // This second increment skips row 3, so the button panel sits at row 4 and spans four
        // columns.
        row = row + 1;
        // Add the button panel
        AppResources.addGridComponent(this, bp, 0, row, 4, 1,
        GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0);

        localFileField.addFocusListener(this);
        remoteNameField.addFocusListener(this);
    }

    /**
     * The last '/' wins when one is present, otherwise the last '\'. "/tmp/x/y.bin" gives "y.bin",
     * "C:\d\f.txt" gives "f.txt", "a\b/c" gives "c", and text without either separator comes back
     * whole.
     */
    public String getFileName(String fullText) {
        String fileName = defaultPath;
        if (fullText.indexOf("/") >= 0) {
            fileName = fullText.substring(fullText.lastIndexOf("/")+1, fullText.length());
        } else if (fullText.indexOf("\\") >= 0) {
            fileName = fullText.substring(fullText.lastIndexOf("\\")+1, fullText.length());
        } else {
            fileName = fullText;
        }
        return fileName;
    }

    public void focusLost(FocusEvent event) {
    }

    protected void startUpload() {
        // Checks run in a fixed order, and only the first failing one is reported; focus goes back
        // to the field that needs correcting.
        if (this.remoteNameField.getText().trim().length() == 0) {
            applet.showError((String)AppResources.messages.get("applet_warning40"));
            remoteNameField.requestFocus();
        } else if (this.localFileField.getText().trim().length() == 0) {
            applet.showError((String)AppResources.messages.get("applet_warning39"));
            localFileField.requestFocus();
        } else if (this.localFileField.getText().trim().indexOf("*", 0) >= 0 ||
        this.localFileField.getText().trim().indexOf("?", 0) >= 0) {
            applet.showError((String)AppResources.messages.get("applet_warning43"));
            localFileField.requestFocus();
        } else if (fileTooLarge) {
            applet.showError((String)AppResources.messages.get("applet_warning54"));
            localFileField.requestFocus();
        } else if (!exists) {
            // Each file-state message is prefixed with the canonical path found by checkFile.
            applet.showError(canonicalName+(String)AppResources.messages.get("applet_warning45")); // does not exist
            localFileField.requestFocus();
        } else if (isDirectory) {
            applet.showError(canonicalName+(String)AppResources.messages.get("applet_warning47")); // is a directory
            localFileField.requestFocus();
        } else if (!readable) {
            applet.showError(canonicalName+(String)AppResources.messages.get("applet_warning44")); // is not readable
            localFileField.requestFocus();
        } else if (!regularFile) {
            applet.showError(canonicalName+(String)AppResources.messages.get("applet_warning46")); // is NOT a regular file
            localFileField.requestFocus();
        } else {
            // The checked canonical path and the remote name typed by the user become the
            // arguments run passes to the uploader.
            uploadPath = canonicalName;
            fileName = remoteNameField.getText();            
            // Disabling the store button keeps a second Enter or click from starting another
            // upload thread while this one runs.
            storeButton.setEnabled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            uploadThread = new Thread(this,"fileupload");
            uploadThread.start();
        }
    }

    // center this dialog on the frame
    
    public void centerOnApplet() {
        final Rectangle frame2 = applet.getBounds();
        final Rectangle bounds = getBounds();
        // A 700x400 frame at (100,50) and a 200x150 dialog give a location of (350,175).
        super.setLocation(frame2.x + (frame2.width - bounds.width)/2, frame2.y + (frame2.height - bounds.height)/2);
    }
}
