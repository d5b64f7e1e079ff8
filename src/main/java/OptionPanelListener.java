/*
 * Forwards each action event, unchanged, to the owning OptionPanel's onOption method.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionPanelListener implements ActionListener {
    
    private final OptionPanel owner;
    
    OptionPanelListener(OptionPanel panel) {
	owner = panel;
    }

    public void
	actionPerformed(ActionEvent e) {
	owner.onOption(e);
    }
}
