import javax.swing.JFrame;

/**
 * A JFrame that hands its window closing to onClose, which closes and disposes it.
 */
class ClosableFrame extends JFrame {

    ClosableFrame(String title) {
	super(title);
	addWindowListener(new ClosableFrameCloseListener(this));
    }

    void onClose(java.awt.event.WindowEvent e) {
	// Hidden before disposal; the event itself is not used.
	setVisible(false);
	dispose();
    }
}
