import java.awt.AWTEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class HostAddDialog extends BaseFormDialog {

    /* Overridden check: the host must not already be in the list */
    protected boolean validateInput() {

	// Base checks run first, so the duplicate lookup only sees otherwise valid input.
	if (!super.validateInput()) {
	    return false;
	}

	HostList hl = HostList.getInstance();
	String hostName = hostField.getText();

	// A host already in the list shows an error and returns false, which keeps onAccept from
	// closing the dialog.
	if (hl.find(hostName) != null) {
	    String msg = getApp().format("nahd.2",  hostField.getText());
	    JOptionPane op = new JOptionPane(msg,JOptionPane.ERROR_MESSAGE,
				JOptionPane.DEFAULT_OPTION);
	    JDialog dlg = op.createDialog(getApp(), getApp().getString("common.3"));
	    dlg.show();
	    return false;
	}

	return true;
    }

    public HostAddDialog(AppWindow app) {
	super(app, app.getString("nahd.1"));

	initFields();
    }

    // Based upon the NetFile application settings select
    // which protocols to offer. We add AUTODETECT only
    // if we are supporting more than one protocol.
    protected List getProtocolChoices() {
	NetFileSettings settings = getApp().getSettings();
	List choices = new ArrayList();
	if (settings.isFtpEnabled()) {
	    choices.add("FTP");
	}
    
	if (settings.isNetwareEnabled()) {
	    choices.add("NETWARE");
	}

	if (settings.isNfsEnabled()) {
	    choices.add("NFS");
	}

	if (settings.isWinEnabled()) {
	    choices.add("WIN");
	}

	// AUTODETECT goes first, so initFields selects it as the default when two or more protocols
	// are on. With none enabled the list is empty and get(0) in initFields throws.
	if (choices.size() > 1) {
	    choices.add(0, "AUTODETECT");
	}

	return choices;
    }

    // public method that accepts the dialog form input,
    // starts a worker thread for the host given in the
    // form and closes the dialog.
    protected void onAccept(AWTEvent e) {
	if (!validateInput()) {
	    return;
	}
	HostAddWorker executor =
	    new HostAddWorker(this);
	// The worker gets this dialog and is started before the dialog closes.
	executor.start();
	closeDialog(e);
    }

    protected void onHelp(AWTEvent e) {
	AppActions.showPage(getApp(), "HOST_ADD");
    }

    private void initFields() {

	// let the base class populate the common fields first
	super.populateFields();
	if (selectedCharset != null) {
	    charsetCombo.setSelectedItem(selectedCharset);
	}
	else {
	    charsetCombo.setSelectedItem("Unicode(UTF-8)");
	}

	String defaultProtocol = ProtocolNames.toDisplayName((String)getProtocolChoices().get(0));
	protocolCombo.setSelectedItem(defaultProtocol);
	// The domain is only editable when the default protocol is WIN.
	if (!defaultProtocol.equals("WIN")) {
	    domainField.setEditable(false);
	    domainField.setEnabled(false);
	    domainField.setText("");
	}

	NetFileSettings settings = getApp().getSettings();
	shareField.setText(settings.getShare());
	if (!settings.isShareEditable()) {
	    shareField.setEditable(false);
	    shareField.setEnabled(false);
	}

	pack();
    }

}
