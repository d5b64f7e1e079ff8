import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The command buttons of the Swing front end's window: add a host, upload a file to the
 * selected host, mail its files, download a file from it, and reload the table.
 */
class CommandPanel extends JPanel {

    private final AppWindow app;
    private final JButton addButton;
    private final JButton uploadButton;
    private final JButton mailButton;
    private final JButton downloadButton;

    CommandPanel(AppWindow app) {
	super(new FlowLayout(FlowLayout.LEFT));
	this.app = app;
	addButton = addCommand("nmw.4");
	uploadButton = addCommand("nmw.5");
	mailButton = addCommand("nmw.6");
	downloadButton = addCommand("nmw.7");
	JButton refreshButton = new JButton(app.getString("nmw.8"));
	// Refresh has its own listener and never reaches onCommand.
	refreshButton.addActionListener(new ActionPanelListener(app));
	add(refreshButton);
    }

    private JButton addCommand(String key) {
	JButton button = new JButton(app.getString(key));
	// Every command button gets its own listener, and each one calls back into onCommand.
	button.addActionListener(new CommandPanelListener(this));
	add(button);
	return button;
    }

    void onCommand(ActionEvent e) {
	// Buttons are told apart by source, not by command string. An event from any other source does
	// nothing.
	if (DialogUtils.isSourceButton(e, addButton)) {
	    AppActions.addHost(app);
	}
	else if (DialogUtils.isSourceButton(e, uploadButton)) {
	    AppActions.upload(app);
	}
	else if (DialogUtils.isSourceButton(e, mailButton)) {
	    AppActions.mail(app);
	}
	else if (DialogUtils.isSourceButton(e, downloadButton)) {
	    AppActions.download(app);
	}
    }
}
