/*
 * Sends every action event to the owning SwingBaseDialog's onHelp, so each source it listens to
 * invokes onHelp.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {
    private final SwingBaseDialog owner;
    
    DialogActionListener(SwingBaseDialog dialog) {
	owner = dialog;
    }

    public void actionPerformed(ActionEvent e) {
	owner.onHelp(e);
    }
}
