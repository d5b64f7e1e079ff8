/*
 * When the window is closing, calls the owning MainPanel's closeWindow; the event itself is not
 * passed on.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowCloseListener extends WindowAdapter {

     private final MainPanel owner;

     public void windowClosing(WindowEvent e) {
	  owner.closeWindow();
     }

     MainWindowCloseListener(MainPanel window) {
	  owner = window;
     }
}
