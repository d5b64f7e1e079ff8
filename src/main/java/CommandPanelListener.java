/*
 * Passes each action event it receives, unchanged, to the owning CommandPanel's onCommand method.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommandPanelListener implements ActionListener {
    
    private final CommandPanel owner;
    
    CommandPanelListener(CommandPanel panel) {
	owner = panel;
    }

    public void
	actionPerformed(ActionEvent e) {
	owner.onCommand(e);
    }
}
