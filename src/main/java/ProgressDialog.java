/*
 * Shows a non-modal dialog with a text label and a progress bar, placed relative to the parent
 * frame, with a cancel button when requested. Callers move the bar forward through
 * advanceProgress. The cancel button, or closing the window of a cancellable dialog, asks the app
 * to end its active request and hides the dialog.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class ProgressDialog
    extends Dialog
    implements WindowListener, ActionListener {

    //
    // Fields
    //

    boolean cancellable;
    NetMail app;
    /**
     * Shared by all instances: building a dialog without cancel lowers it to 125 for every later
     * dialog, and nothing here sets it back.
     */
    static int dialogHeight = 150;

    ProgressBar progressBar;
    Button cancelButton;

    //
    // Methods
    //

    synchronized void advanceProgress(int pos) {
	// pos is added to the current position rather than replacing it; calls are serialized on this
	// dialog so concurrent increments are not lost between the read and the write.
	progressBar.setPosition(progressBar.getPosition() + pos);
    }


    public void actionPerformed(ActionEvent evt) {
	app.terminateActiveRequest();
	setVisible(false);
    }


    public void windowClosed(WindowEvent evt) {
    }


    public void windowClosing(WindowEvent evt) {
	// For a dialog that cannot be cancelled, closing from the window is ignored.
	if (cancellable) {
	    app.terminateActiveRequest();
	    setVisible(false);
	}
    }


    public void windowDeiconified(WindowEvent evt) {
    }


    public void windowOpened(WindowEvent evt) {
    }


    ProgressDialog(Frame container, NetMail a, String s, int max,
		   boolean cancel) {
	super(container, NetMail.getString("load"), false);
	app = a;
	cancellable = cancel;

	setLayout(new GridBagLayout());
	setFont(NetMail.defaultFont);

	addWindowListener(this);

	int ypos = 0;

	NetMail.addToGrid(this, new Label(s), null, 0, ypos++, 1, 1, GridBagConstraints.HORIZONTAL,
		GridBagConstraints.CENTER, 1.0, 0.0);

	progressBar = new ProgressBar(0, max);
	NetMail.addToGrid(this, progressBar, null, 0, ypos++, 1, 1, GridBagConstraints.BOTH,
		GridBagConstraints.CENTER, 1.0, 1.0);
	progressBar.setPosition(0);

	if (cancellable) {
	    Panel buttonPanel = new Panel();
	    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
	    buttonPanel.add(cancelButton = new Button(NetMail.getString("cancel")));
	    cancelButton.addActionListener(this);
	    NetMail.addToGrid(this, buttonPanel, null, 0, ypos++, 1, 1, GridBagConstraints.HORIZONTAL,
		    GridBagConstraints.CENTER, 1.0, 0.0);
	} else {
	    dialogHeight = 125;
	    cancelButton = null;
	}

	// The dialog sits 150 to the right of and 100 below the parent's corner, and is at least 300
	// wide and dialogHeight tall.
	Rectangle r = container.getBounds();
	Dimension size = getPreferredSize();
	if (size.width < 300)
	    size.width = 300;
	if (size.height < dialogHeight)
	    size.height = dialogHeight;
	setBounds(r.x + 150, r.y + 100, size.width, size.height);

	validate();
	setVisible(true);
    }


    public void windowActivated(WindowEvent evt) {
    }


    public void windowDeactivated(WindowEvent evt) {
    }


    public void windowIconified(WindowEvent evt) {
    }
}
