/*
 * Forwards each action event from the button it is attached to, unchanged, to the owner's
 * handleEvent.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DownloadCloseButtonListener implements ActionListener {
    private final DialogOwner target;

    public void actionPerformed(ActionEvent actionevent)
    {
        target.handleEvent(actionevent);
    }

    DownloadCloseButtonListener(DialogOwner dialogowner)
    {
        target = dialogowner;
    }
}
