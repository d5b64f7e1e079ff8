/*
 * Builds a username and password dialog with localized labels and hands all user actions to one
 * ActionListener supplied by the caller. The OK button, the Cancel button (action command
 * "cancel") and Enter in the password field all reach that listener, and OK's command defaults to
 * its label. A caller can block in waitForInput until notifyInput is called on the same dialog,
 * then read the fields with getUsername and getPassword.
 */
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

public class ProxyPasswordDialog extends Dialog 
{
    TextField passwordField;
    Label         messageLabel;
    TextField usernameField;

    /**
     * Returns after a notify on this dialog or after an interrupt, which is ignored. It does not
     * check whether input arrived, so callers read the fields themselves.
     */
    public synchronized void waitForInput()
    {
        try
        {
            this.wait();
        }
        catch (java.lang.InterruptedException ioe)
        {
        }
    }

    ProxyPasswordDialog(Frame frame, ActionListener al)
    {
        super(frame,MessageBundle.getString("pad.1"));
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gb);

        c.fill = GridBagConstraints.NONE;
        // REMAINDER makes each component end its row, so gridy values 0 to 3 stack the heading,
        // prompt, fields and buttons vertically.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        Label heading = new Label(MessageBundle.getString("pad.2"), Label.CENTER);
        gb.setConstraints(heading, c);
        add(heading);

        c.gridx = 0;
        c.gridy = 1;
        Label labelHeading = new Label(MessageBundle.getString("pad.3"));
        gb.setConstraints(labelHeading, c);
        add(labelHeading);

        c.gridx = 0;
        c.gridy = 2;
        // Two-by-two grid: the username label and field fill the first row, and the password label
        // and field fill the second.
        Container textPanel = new Panel(new GridLayout(2, 2));

        Label usernameLabel = new Label(MessageBundle.getString("pad.4"));
        c.anchor = GridBagConstraints.EAST;
        textPanel.add(usernameLabel);
        usernameField = new TextField(20);
        c.anchor = GridBagConstraints.CENTER;
        textPanel.add(usernameField);

        Label passwordLabel = new Label(MessageBundle.getString("pad.5"));
        c.anchor = GridBagConstraints.EAST;
        textPanel.add(passwordLabel);
        passwordField = new TextField(20);
        passwordField.addActionListener(al);
        passwordField.setEchoChar('*');
        c.anchor = GridBagConstraints.CENTER;
        textPanel.add(passwordField);

        // The anchor left in c at this point is CENTER, so the panel is centered.
        gb.setConstraints(textPanel, c);
        add(textPanel);

        usernameField.addKeyListener(new UserKeyListener(this));
        passwordField.addKeyListener(new PasswordKeyListener(this));

        c.gridx = 0;
        c.gridy = 3;
        Container buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        Button okButton = new Button(MessageBundle.getString("pad.6"));
        okButton.addActionListener(al);
        buttonPanel.add(okButton);
        Button cancelButton = new Button(MessageBundle.getString("pad.7"));
        cancelButton.addActionListener(al);
        cancelButton.setActionCommand("cancel");
        buttonPanel.add(cancelButton);

        gb.setConstraints(buttonPanel, c);
        add(buttonPanel);

        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Point origin = new Point();
        // Places the dialog a sixth of the way into the screen, for example at (320, 180) on a
        // 1920x1080 screen.
        origin.x = screenSize.width / 6;
        origin.y = screenSize.height / 6;
        setLocation(origin);
    } // end Constructor

    public String getPassword()
    {
        return passwordField.getText();
    }

    public void showDialog()
    {
        setVisible(true);
        usernameField.requestFocus();
        toFront();
    }

    public synchronized void notifyInput()
    {
        this.notify();
    }

    public String getUsername()
    {
        return usernameField.getText();
    }
} // end class ProxyPasswordDialog
