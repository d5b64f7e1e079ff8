/*
 * Makes Enter or Return on either button of the new-folder dialog act like a click by passing the
 * button's action command to handleCommand; exceptions raised here, such as from a non-button
 * source, are only printed.
 */
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class NewFolderKeyListener extends KeyAdapter {
    private final NewFolderDialog dialog;

    public void keyPressed(KeyEvent keyevent)
    {
        char c = keyevent.getKeyChar();
        if (c == '\n' || c == '\r')
        {
            try
            {
                Button button = (Button)keyevent.getSource();
                String s = button.getActionCommand();
                dialog.handleCommand(s);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    NewFolderKeyListener(NewFolderDialog newfolderdialog)
    {
        dialog = newfolderdialog;
    }
}
