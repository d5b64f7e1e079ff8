/*
 * Dialog that edits one host's connection settings: display name, host or domain, user, password,
 * character encoding and protocol. The constructor stores the caller's values, fills the shared
 * encoding table once from message keys, builds the grid and shows the dialog. Enter and Cancel go
 * through actionPerformed to handleCommand, and Enter runs applyChanges, which writes into the
 * owner entry cast to ConnectionSettings. The protocol field follows the protocol choice through
 * itemStateChanged, which also decides whether the host field can be edited. Errors are reported
 * through the parent panel's showError.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class EditHostDialog extends Dialog implements ActionListener, FocusListener,
                                                   ItemListener, Runnable {

    boolean readOnly;
    TextField hostField;

    /**
     * The entry being edited; the constructor and applyChanges cast it to ConnectionSettings, so
     * it must be one.
     */
    Entry owner;
    MachineTreePanel host;
    ClickSource handler;

    /**
     * Static and shared by every dialog: it maps a message key to an encoding name and is filled
     * on first use by loadEncodings.
     */
    private static Hashtable encodings;

    /**
     * Adds one component per grid row, counted by ywert, and shows the dialog before returning.
     * The encoding check can throw, and then the later rows are never added.
     */
    private void buildLayout(String title_string,
                             String display_String,
                             String display_dispstring,
                             boolean display_editable,
                             String string_host,
                             String string_dispstring_host,
                             boolean bhost_editable,
                             String string_user,
                             String string_dispstring_user,
                             boolean buser_editable,
                             String password_String,
                             String strPasswordValue,
                             boolean bpw_editable,
                             boolean main_active,
                             String strCurrentProtocol,
                             String strCurrentEncoding) throws Exception {
        setLayout(new GridBagLayout());

        // Makes the dialog displayable before its children are created and packed.
        addNotify();

        int ywert = 0;

        titleLabel = new Label(title_string);
        AppResources.addGridComponent(this, titleLabel, 0, ywert, 2, 1, 1, 13, 1.0, 1.0);
        ywert++;

        displayNameField = new TextField(20);
        displayNameField.setText(display_dispstring);
        displayNameField.setEditable(display_editable);
        AppResources.addGridComponent(this, new Label(display_String), 0, ywert, 1, 1, 0, 17,
                          0.0, 0.0);
        AppResources.addGridComponent(this, displayNameField, 1, ywert, 1, 1, 1, 17,
                          1.0, 1.0);
        ywert++;

        hostLabel = new Label(string_host);
        AppResources.addGridComponent(this, hostLabel, 0, ywert, 1, 1, 0, 17,
                          0.0, 0.0);
        hostField = new TextField(30);
        hostField.setText(string_dispstring_host);
        AppResources.addGridComponent(this, hostField, 1, ywert, 1, 1, 1, 17,
                          1.0, 1.0);
        ywert++;
        hostField.setText(string_dispstring_host);
        // Same rule as in itemStateChanged: the host is editable only for the win protocol and
        // only when domainEditable is set.
        if (strCurrentProtocol.equals((String) AppResources.messages.get("win")))
            hostField.setEditable(AppResources.domainEditable);
        else
            hostField.setEditable(false);

        hostField.addFocusListener(this);

        userLabel = new Label(string_user);
        AppResources.addGridComponent(this, userLabel, 0, ywert, 1, 1, 0, 17,
                          0.0, 0.0);
        userField = new TextField(20);
        userField.setText(string_dispstring_user);
        AppResources.addGridComponent(this, userField, 1, ywert, 1, 1, 1, 17,
                          1.0, 1.0);
        ywert++;

        userField.addFocusListener(this);
        userField.setEditable(buser_editable);

        passwordLabel = new Label(password_String);
        AppResources.addGridComponent(this, passwordLabel, 0, ywert, 1, 1, 0, 17,
                          0.0, 0.0);
        passwordField = new TextField(20);
        passwordField.setText(strPasswordValue);
        passwordField.setEchoChar('*');
        passwordField.setEditable(bpw_editable);
        AppResources.addGridComponent(this, passwordField, 1, ywert, 1, 1, 1, 17,
                          1.0, 1.0);
        ywert++;

        passwordField.addFocusListener(this);

        encodingChoice = new Choice();
        // The current encoding is placed first, ahead of the sorted table values, and select is
        // called for each item equal to it, so the last match stays selected.
        Enumeration encodings = sortEnumeration(this.encodings.elements(),
                                                strCurrentEncoding);
        boolean findEncoding = false;
        int idx = -1;
        while (encodings.hasMoreElements()) {
            idx++;
            String value = (String) encodings.nextElement();
            encodingChoice.add(value);
            if (value.equals(strCurrentEncoding)) {
                findEncoding = true;
                encodingChoice.select(idx);
            }
        }

        // Because sortEnumeration puts a non-null current encoding first, the first item always
        // matches. This throw is reached only when strCurrentEncoding is null, and the constructor
        // catches it.
        if (!findEncoding)
            throw new Exception(strCurrentEncoding + " " +
                                (String) AppResources.messages.get("unknown_encoding"));

        AppResources.addGridComponent(this,
                          new Label((String) AppResources.messages.get("system_encoding_label")),
                          0, ywert, 0, 1, 0, 17, 0.0, 0.0);
        AppResources.addGridComponent(this, encodingChoice, 1, ywert, 1, 1, 1, 17,
                          1.0, 1.0);
        ywert++;
        encodingChoice.addItemListener(this);
        encodingChoice.addFocusListener(this);

        systemTypeLabel =
                new Label((String) AppResources.messages.get("systypeLabel"));
        AppResources.addGridComponent(this, systemTypeLabel, 0, ywert,
                          0, 1, 0, 17, 0.0, 0.0);

        // The current protocol is added first, so the choice opens showing it.
        protocolChoice = createProtocolChoice(strCurrentProtocol);
        AppResources.addGridComponent(this, protocolChoice, 1, ywert, 1, 1, 1, 17,
                          1.0, 1.0);
        ywert++;
        protocolChoice.addItemListener(this);
        protocolChoice.addFocusListener(this);
        ButtonCommandKeyAdapter kA = new ButtonCommandKeyAdapter(this) ;
        enterButton = new Button((String) AppResources.messages.get("enter"));
        enterButton.setActionCommand("enter");
        enterButton.addActionListener(this);
        enterButton.addFocusListener(this);
        enterButton.addKeyListener(kA) ;
        cancelButton = new Button((String) AppResources.messages.get("cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        cancelButton.addFocusListener(this);
        cancelButton.addKeyListener(kA) ;
        Panel panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel.add(enterButton);
        panel.add(cancelButton);
        AppResources.addGridComponent(this, panel, 0, ywert, 2, 1, 1, 10, 1.000000,
                          1.000000);
        ywert++;
        displayNameField.addFocusListener(this);
        // Focus is requested here before the dialog is shown; the constructor later asks for the
        // display name field instead.
        userField.requestFocus();
        // showDialog sizes, centres, packs and shows the dialog; setResizable is applied only
        // after that.
        showDialog();
        setResizable(false);
    }

    public void run() {}

    /**
     * applyChanges catches its own exceptions and shows them, so after Enter the default cursor
     * comes back and the dialog is hidden even when saving failed. An unknown command is thrown
     * here and shown by the catch below.
     */
    final void handleCommand(String cmd) {
        try {
            if (cmd.equals("enter")) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                applyChanges();
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                hideDialog();
            } else if (cmd.equals("cancel")) {
                hideDialog();
            } else
                throw new IllegalArgumentException("illegal command:" + cmd);
        } catch (Exception ex) {
            parentFrame.showError(ex.getMessage());
        }
    }

    private String getSelectedEncoding() {
        return encodingChoice.getSelectedItem();
    }

    public void hideDialog() {
        setVisible(false);
    }

    /**
     * Hands focus back to the component that just gained it, and for the user field only when it
     * is editable. The dialog itself, the display name, the host field and the encoding choice are
     * also registered but match no branch.
     */
    public void focusGained(FocusEvent e) {
        Object liValue = e.getSource();

        if (liValue == userField) {
            if (userField.isEditable())
                userField.requestFocus();
        }

        if (liValue == passwordField)
            passwordField.requestFocus();

        if (liValue == protocolChoice)
            protocolChoice.requestFocus();

        if (liValue == enterButton)
            enterButton.requestFocus();

        if (liValue == cancelButton)
            cancelButton.requestFocus();
    }

    /**
     * The fixed 200 by 150 size is set before centring, so centerOnParent places that box, and
     * pack then changes the size around the same top-left corner. With a parent at 0,0 sized 800
     * by 600 the dialog goes to 300,225.
     */
    public void showDialog() {
        this.setSize(200, 150);
        centerOnParent();
        pack();
        setVisible(true);
    }

    /**
     * Items are the current protocol, then the auto label, then each of ftp, win, netware and nfs
     * that its AppResources flag allows and that differs from the current protocol, in the order
     * sortEnumeration gives.
     */
    private Choice createProtocolChoice(String strCurrentProtocol) {
        Choice protocolChoice = new Choice();
        Vector vec = new Vector();
        System.out.println("s_current_protocol=" + strCurrentProtocol);
        vec.addElement((String) AppResources.messages.get("auto"));
        vec.addElement((String) AppResources.messages.get("ftp"));
        vec.addElement((String) AppResources.messages.get("win"));
        vec.addElement((String) AppResources.messages.get("netware"));
        vec.addElement((String) AppResources.messages.get("nfs"));

        // The auto label is sorted with the others, but no condition below accepts it, so it
        // appears only through the fixed add after the current protocol.
        Enumeration prots = sortEnumeration(vec.elements(), null);
        protocolChoice.add(strCurrentProtocol);
        protocolChoice.add((String) AppResources.messages.get("auto"));
        while (prots.hasMoreElements()) {
            String curprot = (String) prots.nextElement();
            if ((curprot.equals((String) AppResources.messages.get("ftp")) &&
                 AppResources.ftpAllowed && !curprot.equals(strCurrentProtocol)) ||
                (curprot.equals((String) AppResources.messages.get("win")) &&
                 AppResources.windowsAllowed && !curprot.equals(strCurrentProtocol)) ||
                 (curprot.equals((String) AppResources.messages.get("netware")) &&
                  AppResources.netwareAllowed && !curprot.equals(strCurrentProtocol)) ||
                 (curprot.equals((String) AppResources.messages.get("nfs")) &&
                  AppResources.nfsAllowed && !curprot.equals(strCurrentProtocol)))
                protocolChoice.add(curprot);
        }
        return protocolChoice;
    }

    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        handleCommand(action);
    }

    Label systemTypeLabel;

    private String strCurrentPassword;
    private String strCurrentUser;

    Label passwordLabel;
    TextField passwordField;

    Label userLabel;
    TextField userField;

    Label hostLabel;

    Label titleLabel;

    TextField displayNameField;

    Button cancelButton;
    Button enterButton;

    MainPanel parentFrame;

    DialogState fileTree;

    private void initDialog(MainPanel frame,
                            Entry caller,
                            DialogState fileTree,
                            String targetPath,
                            boolean strictMode,
                            boolean expandMode) {
        addFocusListener(this);
        setTitle(AppResources.portalName + " " + AppResources.appName);
        this.owner = caller;
        this.parentFrame = frame;
        this.fileTree = fileTree;
        this.startPath = targetPath;
        isNew = strictMode;
    }

    public void itemStateChanged(ItemEvent e) {
        Object obj = e.getSource();
        // Encoding changes are ignored here; applyChanges reads the selected encoding directly.
        if (obj instanceof Choice && (Choice) obj == encodingChoice)
            return;

        // protocol stays an empty string until the user picks a protocol, and applyChanges then
        // treats the machine type as unchanged.
        protocol = (String) e.getItem();
        if (protocol.equals((String) AppResources.messages.get("win")))
            hostField.setEditable(AppResources.domainEditable);
        else
            hostField.setEditable(false);
    }


    Choice protocolChoice;

    /**
     * Copies the enumeration into an array, sorts it with StringRowComparator and returns exbeg,
     * when non-null, followed by every sorted element. The input enumeration is consumed.
     */
    private Enumeration sortEnumeration(Enumeration e, String exbeg) {
        Vector vec = new Vector();

        while (e.hasMoreElements())
            vec.addElement(e.nextElement());

        Object arr[] = new Object[vec.size()];
        for (int i = 0; i < vec.size(); i++)
            arr[i] = vec.elementAt(i);

        StringRowComparator c = new StringRowComparator(this);
        c.sort(arr);

        Vector res = new Vector(vec.size());
        if (exbeg != null)
            res.addElement(exbeg);

        for (int i = 0; i < vec.size(); i++)
            res.addElement(arr[i]);

        return res.elements();
    }

    String protocol;

    private Choice encodingChoice;
    private String defaultString;

    boolean isNew;

    /**
     * Any exception while building, including the encoding one from buildLayout, is printed and
     * shown through mf.showError rather than thrown, so the caller still gets a dialog object.
     */
    EditHostDialog(MainPanel mf, MachineTreePanel host,
                   String title, String display_label,
                   String display_dispstring,
                   boolean display_edit, String string_host,
                   String string_dispstring_str, boolean host_edit,
                   String string_user,
                   String string_dispstring_user,
                   boolean user_edit, String pw_label_string,
                   String string_dispstring_pw, boolean pw_edit,
                   boolean main_active, String strCurrentProtocol,
                   Entry cparent, DialogState fileTree, String param_str, ClickSource handler) {
        super(mf);
        // Starting values are empty strings, not null, so applyChanges can trim protocol before
        // any choice is made.
        defaultString = "";
        protocol = defaultString;
        strCurrentUser = defaultString;
        strCurrentPassword = defaultString;
        try {
            initDialog(mf, cparent, fileTree, param_str, display_edit, false);
            this.host = host;
            this.handler = handler;
            isNew = display_edit;
            readOnly = host_edit;
            nameEditable = user_edit;
            isDirty = pw_edit;
            strCurrentUser = string_dispstring_user;
            strCurrentPassword = string_dispstring_pw;
            setTitle((String) AppResources.messages.get("edithostTitle"));
            // Must run before buildLayout, which reads the static table and would fail on a null
            // one.
            loadEncodings();
            buildLayout(title, display_label, display_dispstring, display_edit,
                        string_host,
                        string_dispstring_str, host_edit, string_user,
                        string_dispstring_user, user_edit,
                        pw_label_string, string_dispstring_pw, pw_edit,
                        main_active, strCurrentProtocol,
                        ((ConnectionSettings) cparent).getEncoding());
            addWindowListener(new CloseWindowListener(this));
            displayNameField.requestFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
            mf.showError(ex.getMessage());
        }
    }

    boolean nameEditable;
    private String startPath;
    boolean isDirty;

    public void focusLost(FocusEvent e) {}

    /**
     * Fills the table only on the first call; later dialogs reuse it and do not see message keys
     * added after that.
     */
    private synchronized void loadEncodings() {
        if (encodings == null) {
            encodings = new Hashtable();
            Enumeration e = AppResources.messages.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                if (key.startsWith("encoding_")) {
                    String encoding = (String) AppResources.messages.get(key);
                    encodings.put(key, encoding);
                }
            }
        }
    }

    /**
     * Saves in a fixed order: user check, encoding, machine type, then user, password and domain.
     * Any exception not handled inside is shown and ends the method without throwing.
     */
    protected void applyChanges() {
        try {
            String strUser = userField.getText();
            // A blank or whitespace-only user name stops everything before any setting is written.
            if (strUser.trim().length() == 0) {
                throw new Exception((String) AppResources.messages.get("empty_user_name"));
            }
            String strPassword = passwordField.getText();
            String sHost = hostField.getText();
            ConnectionSettings settings = (ConnectionSettings) owner;
            String sOldType = settings.getMachineType();
            String sOldDomain = settings.getDomain();
            protocol = protocol.trim();
            String oldtypes = settings.getMachineType();
            // The encoding is written before the type change, so it stays saved even when that
            // change fails and returns early.
            settings.setEncoding(getSelectedEncoding());
            String newtype = null;

            // Maps the protocol label to a type code; the untouched empty value matches no label
            // and leaves newtype null.
            if (protocol.equals((String) AppResources.messages.get("auto")))
                newtype = "autodetect";
            else if (protocol.equals((String) AppResources.messages.get("ftp")))
                newtype = "FTP";
            else if (protocol.equals((String) AppResources.messages.get("nfs")))
                newtype = "NFS";
            else if (protocol.equals((String) AppResources.messages.get("netware")))
                newtype = "NETWARE";
            else if (protocol.equals((String) AppResources.messages.get("win")))
                newtype = "WIN";
            // For example, a stored type FTP with the win label selected gives newtype WIN and a
            // change, while selecting ftp again gives none.
            boolean type_changed = false;
            if (newtype != null) {
                if (oldtypes == null)
                    type_changed = true;
                else if (!newtype.equals(oldtypes))
                    type_changed = true;
            }

            if (type_changed) {
                try {
                    // For auto, the type is set to autodetect before selectHostType, and then
                    // queryMachineType runs.
                    if (protocol.equals((String) AppResources.messages.get("auto"))) {
                        settings.setMachineType("autodetect");
                        AppResources.selectHostType(settings, protocol);
                        settings.queryMachineType();
                    } else {
                        AppResources.selectHostType(settings, protocol);
                    }
                    String actmsg = (String) AppResources.messages.get("applet_warning48");
                    // Gets the new protocol, the old type and domain, the entered host and
                    // credentials, and the owner, tree state and click handler.
                    new ActionDialog(parentFrame, host, actmsg, strUser,
                                     strPassword, protocol, sOldType, sOldDomain, sHost,
                                     owner, fileTree, handler);
                } catch (Exception ex) {
                    // Restores the old type; if that restore fails, its own message is shown
                    // instead of applet_warning50. Both paths return before user, password and
                    // domain are saved.
                    try {
                        settings.setMachineType(sOldType);
                    } catch (MachineAddException ni) {
                        parentFrame.showError(ni.getMessage());
                        return;
                    }
                    parentFrame.showError((String) AppResources.messages.get("applet_warning50"));
                    return;
                }
            }

            try {
                sHost = sHost.trim();
                String cursh = settings.getDomain();
                settings.setUsername(strUser);
                settings.setPassword(strPassword);
                // Domain and tree label change only when the trimmed host differs from the stored
                // domain and the machine type is NT.
                if (!cursh.equals(sHost) && settings.getMachineType().equals("NT")) {
                    settings.setDomain(sHost);
                    // Example: host CORP on machine srv1 gives the label \\CORP\srv1, and an empty
                    // host gives just srv1.
                    if (!sHost.equals(""))
                        fileTree.setLabel("\\\\" + sHost + "\\" + settings.getMachineName());
                    else
                        fileTree.setLabel(settings.getMachineName());
                }
            } catch (MachineAddException ni) {
                parentFrame.showError(ni.getMessage());
            }

            // This is reached after success and also after a MachineAddException error was shown.
            AppResources.strictMode = true;
        } catch (Exception ex) {
            parentFrame.showError(ex.getMessage());
        }
    }

    /**
     * Uses the current bounds, so the result depends on the size set just before. A dialog larger
     * than its parent gets a negative offset and starts left of or above it.
     */
    public void centerOnParent() {
        Rectangle r = parentFrame.getBounds();
        Rectangle s = getBounds();
        super.setLocation(r.x + (r.width - s.width) / 2,
                          r.y + (r.height - s.height) / 2);
    }
}
