/*
 * Makes Enter or Return on a focused button of the data entry dialog run that button's action
 * command through handleAction; any failure, including a non-button event source, is shown to the
 * user through the dialog's parent frame.
 */
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterCancelKeyListener extends KeyAdapter
{
    private final DataEntryDialog controller;

    EnterCancelKeyListener(DataEntryDialog dataentrydialog)
    {
        controller = dataentrydialog;
    }

    public void keyPressed(KeyEvent keyevent)
    {
        char c = keyevent.getKeyChar();
        if (c == '\n' || c == '\r')
        {
            try
            {
                Button button = (Button)keyevent.getSource();
                String s = button.getActionCommand();
                controller.handleAction(s);
            }
            catch (Exception exception)
            {
                controller.parentFrame.showError(exception.getMessage());
            }
        }
    }
}
