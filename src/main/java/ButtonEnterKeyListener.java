/*
 * Lets Enter or Return on a focused button act like a click: the listener reads the button's
 * action command and hands it to the upload dialog's processCommand, printing any failure instead
 * of passing it on.
 */
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ButtonEnterKeyListener extends KeyAdapter {
    private final FileUploadDialog commandHandler;

    public void keyPressed(KeyEvent keyevent)
    {
        char c = keyevent.getKeyChar();
        if (c == '\n' || c == '\r')
        {
            try
            {
                Button button = (Button)keyevent.getSource();
                String s = button.getActionCommand();
                commandHandler.processCommand(s);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }


    ButtonEnterKeyListener(FileUploadDialog fileuploaddialog)
    {
        commandHandler = fileuploaddialog;
    }
}
