/*
 * When its window is closing, hands the event on to the owning ClosableFrame's onClose method.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosableFrameCloseListener extends WindowAdapter {

     private final ClosableFrame owner;

     public void windowClosing(WindowEvent e) {
	  owner.onClose(e);
     }
     
     ClosableFrameCloseListener(ClosableFrame frame) { 
	  owner = frame; 
     }
}
