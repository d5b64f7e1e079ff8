import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// If the ENTER key is hit on a Button, apply the OverwriteDialog handleButton
// method for that button.

class DialogKeyListener extends KeyAdapter {
    private final OverwriteDialog hand;

    DialogKeyListener(OverwriteDialog iHand) {
        hand = iHand;
    }

    /**
     * Enter passes the source Button to handleButton. A non-Button source raises
     * ClassCastException, which is caught and printed like handler failures.
     */
    public void keyPressed(KeyEvent e) {
        final char key = e.getKeyChar();
        if (key == KeyEvent.VK_ENTER || key == '\r') {
            try {
                final Button b = (Button)(e.getSource());
                hand.handleButton(b);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
