import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// If the ENTER key is hit, close the Owner window.

class ConfirmKeyAdapter extends KeyAdapter {
    private final Owner hand;

    ConfirmKeyAdapter(Owner iHand) {
        hand = iHand;
    }

    /**
     * Enter, as '\n' or '\r', closes the window; other keys are ignored.
     */
    public void keyPressed(KeyEvent e) {
        final char key = e.getKeyChar();
        if (key == KeyEvent.VK_ENTER || key == '\r') {
            hand.closeWindow();
        }
    }
}
