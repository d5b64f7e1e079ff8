/*
 * Builds an AWT dialog with a prompt, a count, a second message, an optional save-password
 * checkbox and OK and Cancel buttons that report to the caller's listener. A caller shows it with
 * showDialog and may block in waitForClose until another thread calls wakeWaiter. Both methods
 * synchronize on the dialog itself. isSavePassword reads the checkbox even when the checkbox was
 * never added to the layout.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

public class PasswordPromptDialog extends Dialog
{

    Button okButton;
    Button cancelButton;
    Checkbox savePasswordBox;
    Label countLabel;

    PasswordPromptDialog(Frame frame, ActionListener listener, int count)
    {
        super(frame, MessageBundle.getString("pwd.1"));
        savePasswordBox = new Checkbox(MessageBundle.getString("pwd.6"));
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        setLayout(gridbaglayout);
        gridbagconstraints.fill = GridBagConstraints.NONE;
        // Each component takes a whole row.
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        Label label = new Label(MessageBundle.getString("pwd.2"), Label.CENTER);
        gridbaglayout.setConstraints(label, gridbagconstraints);
        add(label);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        // Shows the count passed in by the caller as plain text.
        countLabel = new Label(new Integer(count).toString());
        gridbaglayout.setConstraints(countLabel, gridbagconstraints);
        add(countLabel);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        Label label1 = new Label(MessageBundle.getString("pwd.3"), Label.CENTER);
        gridbaglayout.setConstraints(label1, gridbagconstraints);
        add(label1);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 3;
        // The checkbox row appears only when SServer.showPortWarnCheckbox equals "true"; otherwise
        // the button row takes row 3 instead of row 4.
        if(SServer.showPortWarnCheckbox.equals("true"))
        {
            // Alignment 1 is FlowLayout.CENTER, with 10-pixel horizontal and vertical gaps.
            Container container = new Panel(new FlowLayout(1, 10, 10));
            container.add(savePasswordBox);
            gridbaglayout.setConstraints(container, gridbagconstraints);
            add(container);
            gridbagconstraints.gridx = 0;
            gridbagconstraints.gridy = 4;
        }
        Container container1 = new Panel(new FlowLayout(1, 10, 10));
        okButton = new Button(MessageBundle.getString("pwd.4"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(listener);
        container1.add(okButton);
        cancelButton = new Button(MessageBundle.getString("pwd.5"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(listener);
        container1.add(cancelButton);
        gridbaglayout.setConstraints(container1, gridbagconstraints);
        add(container1);
        // pack sizes the dialog first. The dialog is then placed one sixth of the screen width and
        // height from the top-left corner.
        pack();
        okButton.requestFocus();
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        Point point = new Point();
        point.x = dimension.width / 6;
        point.y = dimension.height / 6;
        setLocation(point);
    }

    public synchronized void waitForClose()
    {
        try
        {
            // Returns when wakeWaiter notifies or when the thread is interrupted, which is
            // ignored. A wakeWaiter call made before this wait is not remembered.
            wait();
        }
        catch(InterruptedException e) { }
    }

    public void setSavePassword(boolean flag)
    {
        if(savePasswordBox != null)
        {
            savePasswordBox.setState(flag);
        }
    }

    public boolean isSavePassword()
    {
        return savePasswordBox != null ? savePasswordBox.getState() : false;
    }

    public void showDialog()
    {
        setVisible(true);
        toFront();
    }

    public synchronized void wakeWaiter()
    {
        // Wakes one thread in waitForClose. It must hold the dialog's monitor, which synchronized
        // provides; without it, notify throws IllegalMonitorStateException.
        notify();
    }
}
