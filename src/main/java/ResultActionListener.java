import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Search results window: an action on the result list hands the chosen result to the owner,
 * the button closes the window.
 */
class ResultActionListener implements ActionListener {
    private final Owner owner;

    ResultActionListener(Owner owner) {
        this.owner = owner;
    }

    /**
     * An AWT List fires its action with the chosen item's text as the command. Any other source
     * closes the window.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof List) {
            owner.feedResult(e.getActionCommand());
        } else {
            owner.closeWindow();
        }
    }
}
