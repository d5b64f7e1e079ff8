/*
 * Forwards a window-closing event to the DialogOwner given at construction, whose handleClose
 * decides what happens.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseAdapter extends WindowAdapter {
    private final DialogOwner owner;

    public void windowClosing(WindowEvent e) {
        owner.handleClose(e);
    }

    DialogCloseAdapter(DialogOwner owner) {
        super();
        this.owner = owner;
    }
}
