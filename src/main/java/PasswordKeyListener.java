import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter in the proxy login's password field submits: the field's action event reaches the dialog's
 * listener. With the user name still empty, Enter goes back to the user name field instead.
 */
class PasswordKeyListener extends KeyAdapter
{
    private ProxyPasswordDialog dialog;

    PasswordKeyListener(ProxyPasswordDialog dialog)
    {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent e)
    {
        // getUsername must not return null here, or length() throws; any other key passes through
        // unchanged.
        if(e.getKeyCode() == KeyEvent.VK_ENTER && dialog.getUsername().length() == 0)
        {
            e.consume();
            dialog.usernameField.requestFocus();
        }
    }
}
