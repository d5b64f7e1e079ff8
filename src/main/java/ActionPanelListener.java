/*
 * Forwards every action event it receives to the owning Controller's refresh, ignoring the event
 * itself.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionPanelListener implements
ActionListener {

    private final Controller owner;

    public void actionPerformed(ActionEvent e) {
	owner.refresh();
    }

    ActionPanelListener(Controller controller) {
	owner = controller;
    }
}
