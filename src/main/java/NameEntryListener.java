/*
 * Handles Enter in a name text field. The text is trimmed, and an empty result is rejected by
 * showing the "new_name" message through the owner's showError. Otherwise the name goes to the
 * dialog.
 */
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *This class listens for an enter key press in the name text field
 */

class NameEntryListener implements ActionListener {

	private final SearchOrRenameDialog dialog;
	private final MainPanel owner;
	private final TextField textField;

	NameEntryListener(SearchOrRenameDialog dialog, TextField textField, MainPanel owner){
		this.dialog = dialog;
		this.textField = textField;
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e){
		try {
			String name = this.textField.getText().trim();

			if(name.length() == 0){
				throw new Exception((String) 
					AppResources.messages.get("new_name"));
			}

			// When the dialog's isRename flag is set the name goes to completeSelection; otherwise
			// it goes to renameItem.
			if(this.dialog.isRename){
				this.dialog.completeSelection(name);
			} else {
				this.dialog.renameItem(name);
			}
		}
		catch(Exception e2){
			e2.printStackTrace();
			this.owner.showError(e2.getMessage());
		}
	}
}
