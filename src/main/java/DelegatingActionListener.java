/*
 * Routes every action event it receives, whatever its command, to the handler's onCancel method.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Forwards action events to the handler.

class DelegatingActionListener implements ActionListener {
    private final ActionHandler handler;

    DelegatingActionListener (ActionHandler iHandler) {
        handler = iHandler;
    }

    public void actionPerformed(ActionEvent e) {
        handler.onCancel(e);
    }
}
