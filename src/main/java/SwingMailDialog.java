/*
 * Builds a mail form dialog: createComponents makes the labels, fields and text areas,
 * layoutComponents places them as label/field pairs above a button panel, and the constructor then
 * fills the info text and the default subject and reply from the application settings. On send,
 * validateForm checks the reply field and that at least one recipient field is filled. Only then
 * is a MailSendWorker thread started with this dialog and the dialog closed. The input fields are
 * package-visible, while the labels and the info area stay private.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SwingMailDialog extends SwingBaseDialog {
    private JLabel bodyLabel;
    JTextField bccField;
    private JLabel fromLabel;
    JTextField fromField;
    private JLabel infoLabel;
    private JLabel bccLabel;
    JTextField subjectField;
    private JLabel subjectLabel;
    private JLabel replyLabel;
    JTextField toField;
    private JLabel toLabel;
    private JTextArea infoArea;
    JTextField replyField;
    JTextField ccField;
    JTextArea bodyArea;
    private JLabel ccLabel;   

    protected void layoutComponents() {
        getContentPane().setLayout(new BorderLayout());
        Insets insets = new Insets(3,5,3,5);
        // Components below are added as label-then-component pairs, eight pairs in all, so a new
        // row needs both halves added together at the same place.
        FormLayout layout = new FormLayout(8, 2, 4, 5, insets);
        JPanel panel = new JPanel(layout);

        // Info
        panel.add(infoLabel);
        
        JScrollPane scroll =
            new JScrollPane
            (infoArea,
             JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The info pane keeps a small fixed preferred size, so its size does not follow the length
        // of the info text.
        scroll.setPreferredSize(new Dimension(96,68));
        scroll.setAutoscrolls(true);
        panel.add(scroll);

        // Subject
        panel.add(subjectLabel);
        panel.add(subjectField);

        // to
        panel.add(toLabel);
        panel.add(toField);

        // cc
        panel.add(ccLabel);
        panel.add(ccField);

        // from
        panel.add(fromLabel);
        panel.add(fromField);
        
        // reply
        panel.add(replyLabel);
        panel.add(replyField);
        
        // bcc
        panel.add(bccLabel);
        panel.add(bccField);
        
        // body
        panel.add(bodyLabel);

        JScrollPane scroll2 = new JScrollPane();
        scroll2.setViewportView(bodyArea);
        panel.add(scroll2);

        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
        // Tabbing forward from the send button returns focus to the to field.
        sendButton.setNextFocusableComponent(toField);
    }

    protected final void onSend
        (AWTEvent e) {
        // On invalid input it returns here, leaving the dialog open so the form can be corrected.
        if (!validateForm()) return;

        MailSendWorker executor =
            new MailSendWorker(this);
        executor.start();

        // The worker is started before closeDialog, so it still runs with this dialog as its owner
        // after the dialog closes.
        closeDialog(e);
    }

    private void populateFields() {
        infoArea.setText
            (new InfoFormatter().formatInfo
             (getApp()));
        // Moves the caret to the start so the info area shows the beginning of the formatted text.
        infoArea.setCaretPosition(0);
        NetFileSettings settings =
            getApp().getSettings();

        // subject
        String tok =
            settings.getDefaultSubject();
        // A null default leaves the field empty, while an empty string is still set.
        if (tok != null) {
            subjectField.setText(tok);
        }

        // reply
        tok = settings.getDefaultReply();
        if (tok != null) {
            replyField.setText(tok);
        }
        
        toField.requestFocus();
        // pack sizes the dialog to its components' preferred sizes once the texts are filled in.
        pack();
    }

    protected void createComponents() {
        infoLabel = createLabel
            (getApp().getString("nmd.2"));
        infoArea = new JTextArea();
        infoArea.setEditable(false);
        infoArea.setRows(2);
        // The read-only info area still gets the base class's Enter key listener.
        infoArea.addKeyListener(enterKeyListener);
            
        subjectLabel = createLabel
            (getApp().getString("nmd.3"));
        subjectField = createTextField();
        // The subject starts from the settings default, and the user can edit it.
        subjectField.setEditable(true);

        toLabel = createLabel
            (getApp().getString("nmd.4"));
        toField = createTextField();

        ccLabel = createLabel
            (getApp().getString("nmd.5"));
        ccField = createTextField();

        fromLabel = createLabel
            (getApp().getString("nmd.6"));
        fromField = createTextField();

        replyLabel = createLabel
            (getApp().getString("nmd.7"));
        replyField = createTextField();

        bccLabel = createLabel
            (getApp().getString("nmd.8"));
        bccField = createTextField();

        bodyLabel = createLabel
            (getApp().getString("nmd.9"));

        bodyArea = new JTextArea();
        bodyArea.setColumns(40);
        bodyArea.setRows(10);
    }

    public SwingMailDialog
        (AppWindow app) {
        // The base constructor gets the nmd.1 title; populateFields needs infoArea and the fields
        // to exist already when it runs.
        super(app, app.getString("nmd.1"));
        populateFields();
    }

    private boolean validateForm() {
        // The reply field is checked first with the nmd.11 message; if it fails, the recipient
        // check is never reached.
        if (DialogUtils.validateField
            (replyField, getApp().getString("nmd.11"),
             this, getApp()) == false)
            
            return false;
        // At least one of to, cc and bcc must be non-empty. For example, cc set with to and bcc
        // empty passes, while all three empty shows nmd.12 and puts focus on to. The text is
        // compared as it stands, so a field holding only spaces counts as filled.
        if (toField.getText().equals("") &&
            ccField.getText().equals("") &&
            bccField.getText().equals("")) {
            DialogUtils.showMessage
                (getApp(),
                 getApp().getString("nmd.12"));
            toField.requestFocus();
            return false;
        }
        return true;
    }
    
    protected final void
        onHelp(AWTEvent e) {
        AppActions.showPage(getApp(), "FILE_MAIL");
    }
}
