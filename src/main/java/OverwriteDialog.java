/*
 * Asks what to do when a target already exists, offering Overwrite, Rename and Cancel buttons
 * under a message label. The constructor lays out the controls and attaches one shared button
 * listener and one shared key listener, each built with this dialog, plus a close listener.
 * handleButton runs the owner's session for Overwrite or opens a rename dialog for Rename, and in
 * every case then hides and disposes the dialog.
 */
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;

class OverwriteDialog extends Dialog {
    /**
     * Supplies the path and parent window passed to the rename dialog.
     */
    private final ConflictHandler source;
    /**
     * Runs the session on Overwrite; its own owner window is what the dialog centers over.
     */
    ConflictHandler owner;

    Button overwriteButton;
    Button renameButton;
    Button cancelButton;

    private void addButtonListeners() {
        DialogButtonListener l = new DialogButtonListener(this);
        overwriteButton.addActionListener(l);
        renameButton.addActionListener(l);
        cancelButton.addActionListener(l);
    }

    private void openRenameDialog() {
        new SearchOrRenameDialog(
            source.path, 
            owner, 
            source.owner, 
            (String)AppResources.messages.get("rename_dialog_title")).showDialog();
    }

    private void addKeyListeners() {
        DialogKeyListener l = new DialogKeyListener(this);

        overwriteButton.addKeyListener(l);
        renameButton.addKeyListener(l);
        cancelButton.addKeyListener(l);
    }

    public OverwriteDialog(ConflictHandler source, ConflictHandler owner) {
        super(new Frame(), (String)AppResources.messages.get("make_your_choice"));
        this.source = source;
        this.owner = owner;

        buildLayout();
        addButtonListeners();
        addKeyListeners();

        addWindowListener(new CloseWindowListener(this));
    }

    /**
     * Each call fixes the size at 300 by 150 and recenters before the visibility changes.
     */
    public void setVisible(boolean b) {
        setSize(300, 150);
        centerOverOwner();
        super.setVisible(b);
    }

    /**
     * Each button sits in its own Panel, whose default FlowLayout keeps it at its preferred size
     * instead of filling a grid cell.
     */
    private void buildLayout() {
        Label msgLabel =
            new Label((String)AppResources.messages.get("target_exists"));

        Container opPanel = new Panel();
        Container rePanel = new Panel();
        Container caPanel = new Panel();

        overwriteButton = 
            new Button((String)AppResources.messages.get("overwrite"));
        renameButton = new Button((String)AppResources.messages.get("rename"));
        cancelButton = new Button((String)AppResources.messages.get("cancel"));

        opPanel.add(overwriteButton);
        rePanel.add(renameButton);
        caPanel.add(cancelButton);

        Container buttonPanel = new Panel();
        buttonPanel.setLayout(new GridLayout(1, 3));
        buttonPanel.add(opPanel);
        buttonPanel.add(rePanel);
        buttonPanel.add(caPanel);

        setLayout(new GridLayout(2, 1));
        add(msgLabel);
        add(buttonPanel);
    }

    /**
     * The finally block closes and disposes the dialog even if runSession throws; Cancel or any
     * other button only closes it.
     */
    final void handleButton(Button b) {
        try {
            if (b == overwriteButton) {
                owner.runSession();
            }
            else if (b == renameButton) {
                openRenameDialog();
            }
        }
        finally {
            this.setVisible(false);
            this.dispose();
        }
    }

    /**
     * Centers on the owner's window bounds. Example: owner at (100, 100) sized 600 by 400 with a
     * 300 by 150 dialog gives (250, 225).
     */
    public void centerOverOwner() {
        Rectangle a = ((ConflictHandler)owner).owner.getBounds();
        Rectangle b = this.getBounds();
        super.setLocation(
            a.x + (a.width - b.width) / 2,
            a.y + (a.height - b.height) / 2);
    }
}
