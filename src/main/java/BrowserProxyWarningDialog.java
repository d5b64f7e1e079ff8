/*
 * Shows a proxy warning window with a read-only text area, whose text is picked from MessageBundle
 * by browser kind, and an OK button whose action goes to the listener passed in. setMessage can
 * replace the text after construction.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

public class BrowserProxyWarningDialog extends Dialog
{

    /**
     * Replaces the whole warning text; the layout and size fixed by pack are not recomputed.
     */
    public void setMessage(String msg)
    {
        messageArea.setText(msg);
    }

    BrowserProxyWarningDialog(Frame f, ActionListener parent, String message)
    {
        super(f, MessageBundle.getString("pwarn.3"));
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        // Only the exact strings "Netscape" and "MRJ" get their own texts; any other value,
        // including a different case, gets the pwarn.2ie text, and a null message throws here.
        if(message.equals("Netscape"))
            messageArea = new TextArea(MessageBundle.getString("pwarn.1ns"), 8, 60, TextArea.SCROLLBARS_NONE);
        else
        if(message.equals("MRJ"))
            messageArea = new TextArea(MessageBundle.getString("pwarn.3mac"), 8, 60, TextArea.SCROLLBARS_NONE);
        else
            messageArea = new TextArea(MessageBundle.getString("pwarn.2ie"), 8, 60, TextArea.SCROLLBARS_NONE);
        messageArea.setEditable(false);
        c.insets = new Insets(10, 5, 5, 5);
        gridbag.setConstraints(messageArea, c);
        add(messageArea);
        c.gridy = 1;
        okButton = new Button(MessageBundle.getString("pwarn.5"));
        okButton.setActionCommand("OK");
        // The parent listener recognises this button by the "OK" action command.
        okButton.addActionListener(parent);
        gridbag.setConstraints(okButton, c);
        add(okButton);
        // pack sizes the dialog before it is placed, and its top-left corner goes to a quarter of
        // the screen size, e.g. (480, 270) on a 1920x1080 screen.
        pack();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Point p = new Point();
        p.x = screen.width / 4;
        p.y = screen.height / 4;
        setLocation(p);
    }

    TextArea messageArea;
    Button okButton;
}
