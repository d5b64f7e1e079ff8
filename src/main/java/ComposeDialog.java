/*
 * Opens a modeless signature editor seeded with the preferences window's current signature, placed
 * 40 pixels right of and below that window. Only OK copies the edited text back into
 * prefsWindow.signature. Cancel and the close box both just hide and dispose the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The signature editor of the preferences window: OK hands the text back to the preferences
 * window's signature, which its save writes into the profile.
 */
@SuppressWarnings({"deprecation", "serial"})
class ComposeDialog extends Dialog implements ActionListener
{
    private ComposeWindow prefsWindow;
    private TextArea text;
    private Button okButton, cancelButton;

    ComposeDialog(MessageFolderFrame owner, ComposeWindow prefsWindow)
    {
        super(owner, NetMail.getString("pd.x"), false);
        this.prefsWindow = prefsWindow;
        setFont(NetMail.defaultFont);
        setLayout(new BorderLayout());
        // The signature field is read once, here, so later changes to it are not seen by an editor
        // that is already open.
        text = new TextArea(prefsWindow.signature, 8, 60);
        text.setFont(NetMail.monoFont);
        add("Center", text);
        Panel buttons = new Panel(new FlowLayout());
        buttons.add(okButton = new Button(NetMail.getString("ok")));
        buttons.add(cancelButton = new Button(NetMail.getString("cancel")));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        add("South", buttons);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { closeDialog(); }
        });
        pack();
        setLocation(prefsWindow.getLocation().x + 40, prefsWindow.getLocation().y + 40);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        // Cancel skips this assignment, which leaves the previous signature untouched.
        if (e.getSource() == okButton)
            prefsWindow.signature = text.getText();
        closeDialog();
    }

    void closeDialog()
    {
        setVisible(false);
        dispose();
    }
}
