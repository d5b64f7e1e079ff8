import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

// A JOptionPane owned by an InfoFormatter that shows its
// message in a modal dialog.
class ConfirmOptionPane extends JOptionPane {

    private final InfoFormatter owner;
    
    public ConfirmOptionPane
        (InfoFormatter formatter,
         String message,
         int messageType,
         int optionType) {
        super(message, messageType, optionType);
        owner = formatter;
    }
    
    public void showDialog
        (JFrame frame, String title) {
        JDialog dialog =
            createDialog(frame, title);
        // createDialog gives a modal dialog, so show() blocks until the user dismisses it.
        dialog.show();
    }
}
