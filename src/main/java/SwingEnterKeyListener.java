/*
 * Reacts only to the Enter key, passing that event to the owning NetFileDialog's onEnterKey; other
 * keys are ignored.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SwingEnterKeyListener extends KeyAdapter {
    
    private final NetFileDialog owner;
    SwingEnterKeyListener(NetFileDialog dialog) {
	owner = dialog;
    }
  
    public void keyPressed(KeyEvent e) {

	if (e.getKeyCode() == KeyEvent.VK_ENTER) {
	    owner.onEnterKey(e);
	}
    }
}
