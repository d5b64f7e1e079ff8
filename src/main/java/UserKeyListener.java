import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter in the proxy login's user name field moves on to the password field.
 */
class UserKeyListener extends KeyAdapter
{
    private ProxyPasswordDialog dialog;

    UserKeyListener(ProxyPasswordDialog dialog)
    {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent e)
    {
        if(e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // The event is not consumed, so the name field still receives the Enter key.
            dialog.passwordField.requestFocus();
        }
    }
}
