import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Lets Enter or Return on a focused button of an ActionDialog act like a click, by passing that
 * button's action command to the dialog. Failures are only printed.
 */
class ActionDialogEnterKeyListener extends KeyAdapter {
    private final ActionDialog dialog;

    public void keyPressed(KeyEvent keyevent)
    {
        char c = keyevent.getKeyChar();
        if (c == '\n' || c == '\r')
        {
            try
            {
                // The source is cast to Button, so this listener belongs only on buttons. Any
                // other source throws ClassCastException, which is only printed.
                Button button = (Button)keyevent.getSource();
                dialog.handleAction(button.getActionCommand());
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    ActionDialogEnterKeyListener(ActionDialog actiondialog)
    {
        dialog = actiondialog;
    }
}
