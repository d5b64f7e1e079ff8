/*
 * Lets Enter on a focused button in the host-editing dialog act like a click, passing that
 * button's action command to EditHostDialog.handleCommand.
 */
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// handle Enter as an equivalent to a click on the Button

class ButtonCommandKeyAdapter extends KeyAdapter {
    private final EditHostDialog handler;

    public void keyPressed (KeyEvent event) {
        final char code = event.getKeyChar();
        // VK_ENTER is the '\n' character; '\r' is checked too, so either line ending triggers the
        // command.
        if (code == KeyEvent.VK_ENTER || code == '\r') {
            try {
                // The source must be a Button; any other source throws here, and the exception is
                // printed without running a command.
                final Button button = (Button)event.getSource();
                final String command = button.getActionCommand();
                handler.handleCommand(command);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    ButtonCommandKeyAdapter (EditHostDialog iHandler) {
        handler = iHandler;
    }
}
