import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event unchanged to the DialogOwner.
 */
class DelegatingActionListener2 implements ActionListener {
    private final DialogOwner target;

    public void actionPerformed(ActionEvent actionevent)
    {
        target.handleEvent(actionevent);
    }

    DelegatingActionListener2(DialogOwner dialogowner)
    {
        target = dialogowner;
    }
}
