/*
 * Runs a mail dialog's mailFile request on its own thread. The dialog's address, subject and body
 * fields, together with the host picked when the worker was built, go to the file servlet as
 * parameters, and the reply is read line by line. The first line starting with ERROR stops the
 * reading and is shown on its own; otherwise all lines are shown together in one information
 * dialog.
 */
import java.io.BufferedReader;
import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
 * Sends the mail of a SwingMailDialog through the file servlet's mailFile: all the files of the
 * selected host's share go to the given recipients. The servlet's reply is shown.
 */
class MailSendWorker extends Thread {

    private final SwingMailDialog owner;
    private final Item host;

    MailSendWorker(SwingMailDialog dialog) {
	owner = dialog;
	// The host is fixed here, so a selection changed before run starts does not change the target.
	host = dialog.getApp().getSelectedItem();
    }

    public void run() {
	AppWindow app = owner.getApp();
	try {
	    Hashtable params = new Hashtable();
	    params.put("func", "mailFile");
	    params.put("filename", "/*,");
	    params.put("machine", host.getName());
	    params.put("type", host.toString());
	    params.put("VMS", host.getLocation());
	    params.put("dir", "/");
	    params.put("username", "");
	    params.put("pass", "");
	    params.put("mailserver", AppResources.mailServer);
	    params.put("replyto", owner.replyField.getText());
	    params.put("fromaddr", owner.fromField.getText());
	    params.put("toname", owner.toField.getText());
	    params.put("ccname", owner.ccField.getText());
	    params.put("bccname", owner.bccField.getText());
	    params.put("subject", owner.subjectField.getText());
	    params.put("msgtext", owner.bodyArea.getText());
	    BufferedReader reply = new ServerRequest(app.getApplet(), params,
						     AppResources.fileServletUrl).send();
	    String message = "";
	    for (String line; (line = reply.readLine()) != null; ) {
		if (line.trim().startsWith("ERROR")) {
		    // The line is trimmed and the six characters of "ERROR:" are cut off, so "  ERROR: no
		    // share" shows " no share".
		    DialogUtils.showMessage(app, line.trim().substring("ERROR:".length()));
		    return;
		}
		message += line + '\n';
	    }
	    reply.close();
	    JOptionPane.showMessageDialog(app, message, app.getString("nmd.1"),
					  JOptionPane.INFORMATION_MESSAGE);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    DialogUtils.showMessage(app, e.getMessage());
	}
    }
}
