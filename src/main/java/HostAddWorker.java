/*
 * Copies the dialog's fields on construction, then on its own thread asks the file servlet for the
 * host's machine type, sending the names of the hosts already listed. It reads reply lines until
 * one starts with ERROR:, whose text is shown, or with ?, whose remainder becomes the new Item's
 * type before the window refreshes. A reply with neither kind of line adds nothing.
 */
import java.io.BufferedReader;
import java.util.Hashtable;

/**
 * Adds the host of a HostAddDialog: the file servlet tells its machine type (getMachineType),
 * then the host joins the host list and the window's table. A refused host is reported.
 */
class HostAddWorker extends Thread {

    private final AppWindow app;
    private final String host;
    private final String protocol;
    private final String domain;
    private final String share;

    /**
     * The fields are read here so that run works only on the copied strings.
     */
    HostAddWorker(HostAddDialog dialog) {
	app = dialog.getApp();
	host = dialog.hostField.getText();
	protocol = ProtocolNames.fromDisplayName((String)dialog.protocolCombo.getSelectedItem());
	domain = dialog.domainField.getText();
	share = dialog.shareField.getText();
    }

    public void run() {
	try {
	    Hashtable params = new Hashtable();
	    params.put("func", "getMachineType");
	    params.put("machine", host);
	    // AUTODETECT is sent in lower case; any other protocol name is passed exactly as
	    // fromDisplayName returned it.
	    params.put("type", protocol.equals("AUTODETECT") ? "autodetect" : protocol);
	    params.put("domain", domain);
	    Item[] hosts = HostList.getInstance().getItems();
	    String[] machines = new String[hosts.length];
	    for (int i = 0; i < hosts.length; i++) machines[i] = hosts[i].getName();
	    params.put("current_machines", machines);
	    BufferedReader reply = new ServerRequest(app.getApplet(), params,
						     AppResources.fileServletUrl).send();
	    for (String line; (line = reply.readLine()) != null; ) {
		line = line.trim();
		if (line.startsWith("ERROR:")) {
		    DialogUtils.showMessage(app, line.substring("ERROR:".length()));
		    return;
		}
		if (line.startsWith("?")) {
		    HostList.getInstance().add(new Item(host, share, line.substring(1)));
		    app.refresh();
		    return;
		}
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	    DialogUtils.showMessage(app, e.getMessage());
	}
    }
}
