import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shows the progress of an upload that its UploadWorker sends; the button cancels it while it
 * runs and closes the dialog once the worker has ended (a missing local file ends it at once).
 * params holds the upload's form fields and the local file's path (LocalFileNamePath).
 */
class UploadDialog extends JDialog implements ActionListener {

    final AppWindow app;
    final HashMap params;
    final JLabel fileNameLabel = new JLabel();
    final JProgressBar progressBar = new JProgressBar();
    /**
     * Written on the event thread and read by the worker thread, so updates must be visible across
     * threads.
     */
    volatile boolean cancelled;
    volatile boolean done;
    final UploadWorker worker;
    private final JButton button;

    UploadDialog(AppWindow app, HashMap params) {
	// The false makes the dialog non-modal, so setVisible(true) returns at once and the worker can
	// start.
	super(app, app.getString("nup.1"), false);
	this.app = app;
	this.params = params;
	button = new JButton(app.getString("nup.2"));
	button.addActionListener(this);
	JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	buttons.add(button);
	getContentPane().add(fileNameLabel, BorderLayout.NORTH);
	getContentPane().add(progressBar, BorderLayout.CENTER);
	getContentPane().add(buttons, BorderLayout.SOUTH);
	setSize(350, 130);
	setLocationRelativeTo(app);
	setVisible(true);
	worker = new UploadWorker(this);
	worker.start();
    }

    /* the button reads Close once the upload no longer runs */
    void setRunning(boolean running) {
	button.setText(app.getString(running ? "nup.2" : "nup.3"));
    }

    public void actionPerformed(ActionEvent e) {
	// The worker sets done on each exit, and isAlive also catches a thread that has already ended.
	if (done || !worker.isAlive()) {
	    setVisible(false);
	    dispose();
	}
	else {
	    // The dialog stays open; the worker sends a -888 request, and a later click closes it.
	    cancelled = true;
	}
    }
}
