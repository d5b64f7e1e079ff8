import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

/** 
 * Dialog with a message and an OK button. A thread can block on it
 * until it is woken up again.
 */
public class WaitDialog extends Dialog {
    /**
     * Button to push to resume processing
     */
    public Button okButton;

    /**
     * Used to show various messages
     */
    private Label messageLabel;

    /**
     * Set when the waiting thread has been told to resume
     */
    private boolean woken = false;

    /**
     * Constructor
     * @param mainFrame Gives a parent for this dialog
     * @param handler Handles button push
     * @param title Title of the dialog
     * @param message Initial message to display
     */
    WaitDialog(Frame mainFrame, ActionListener handler, String title, 
               String message) {
	// A null title falls back to the bundle's default title.
	super(mainFrame, title==null ? MessageBundle.getString("ned.1") : title);

        // Layout
	GridBagLayout l = new GridBagLayout();
        GridBagConstraints lc = new GridBagConstraints();
	setLayout(l);

        // Add the message label
	lc.fill = GridBagConstraints.NONE;
        lc.gridwidth = GridBagConstraints.REMAINDER;
	lc.gridheight = 1;
        lc.gridwidth = 1;
        lc.gridx = 0;
        lc.gridy = 0;
        // A null or empty message shows the bundle's default text.
        if ((message != null) && (message.length() != 0)) {
            messageLabel = new Label(message, Label.CENTER);
        } else {
            messageLabel = new Label(MessageBundle.getString("ned.2"), Label.CENTER);
        }
        lc.insets = new Insets(10, 5, 5, 5);
	l.setConstraints(messageLabel, lc);
        add(messageLabel);

        // Add the button
        lc.gridx = 0;
        lc.gridy = 1;
        okButton = new Button(MessageBundle.getString("ned.3"));
        // The fixed action command lets the shared handler recognise this button.
        okButton.setActionCommand("OK");
        okButton.addActionListener(handler);
	l.setConstraints(okButton, lc);
        add(okButton);
 
        // Size it
        pack(); 

        // Position it relative to the screen size
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        Point position = new Point();
        // The top-left corner goes to one sixth of the screen size: a 1920x1080 screen gives (320,
        // 180).
        position.x = size.width/6;
        position.y = size.height/6;
        setLocation(position);
          
    }

    /**
     * Blocks the calling thread
     */
    public synchronized void awaitClose() {
	try {
            // The loop guards against spurious wakeups. A wakeUp that comes before this call is
            // not lost, because woken stays true.
            while (!woken) {
                wait();
            }
        } catch (InterruptedException e){
            // An interrupt restores the flag and returns without waiting for wakeUp.
            Thread.currentThread().interrupt();
        }
        // Resets on both exits, so the next awaitClose blocks again.
        woken = false;
    }

    /**
     * Changes the message displayed in the dialog
     * @param message Message to display
     */
    public void setMessage(String message) {
        if (message != null) {
            messageLabel.setText(message);
            // Repacking resizes the dialog to fit the new text and leaves its location unchanged.
            pack();
        }
    }

    /**
     * Resumes the thread
     */
    public synchronized void wakeUp() {
        woken = true;
        // notify wakes a single waiter, and that waiter resets woken for the others.
        notify();
    }
}
