/*
 * Completes the search-or-rename dialog when Enter is pressed in its name field, passing on the
 * trimmed text. Empty text is refused, and the "new_name" message is shown as an error. Any
 * exception from the dialog's methods is reported through the applet in the same way.
 */
import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// If the ENTER key is hit on the filename field, complete the dialog.

class NameEntryKeyAdapter extends KeyAdapter {
    private final SearchOrRenameDialog dialog;
    private final TextField nameField;
    private final MainPanel applet;

    NameEntryKeyAdapter (SearchOrRenameDialog iDialog, TextField iNameField, MainPanel iApplet) {
        dialog = iDialog;
        nameField = iNameField;
        applet = iApplet;
    }

    public void keyPressed (KeyEvent event) {
        final char code = event.getKeyChar();
        if (code == KeyEvent.VK_ENTER || code == '\r') {
            try {
                final String text = nameField.getText().trim();
                if (text.length() == 0) {
                    // Throwing here sends the localized prompt through the same catch, so it is
                    // shown by showError.
                    throw new Exception((String)AppResources.messages.get("new_name"));
                }
                // With isRename true the text goes to completeSelection, otherwise to renameItem.
                if (dialog.isRename) {
                    dialog.completeSelection(text);
                } else {
                    dialog.renameItem(text);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                applet.showError(ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
}
