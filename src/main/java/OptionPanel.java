import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The button row of a Swing form dialog: its send button sends the form, any other option
 * closes the dialog.
 */
class OptionPanel extends JPanel {

    private final SwingBaseDialog dialog;

    OptionPanel(SwingBaseDialog dialog) {
	super(new FlowLayout(FlowLayout.RIGHT));
	this.dialog = dialog;
    }

    JButton addOption(String text) {
	JButton button = new JButton(text);
	// Each button gets its own listener, and that listener routes back to onOption.
	button.addActionListener(new OptionPanelListener(this));
	add(button);
	return button;
    }

    void onOption(ActionEvent e) {
	// Only the dialog's sendButton sends. Every other button closes the dialog.
	if (DialogUtils.isSourceButton(e, dialog.sendButton)) {
	    dialog.onSend(e);
	}
	else {
	    dialog.closeDialog(e);
	}
    }
}
