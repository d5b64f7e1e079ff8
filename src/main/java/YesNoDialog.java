/*
 * Asks a yes/no question in a modal AWT dialog titled with the application name. Because the
 * dialog is modal, making it visible blocks the caller until a button or the window's close box
 * hides it, and isYes then reports whether Yes was pressed.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal yes/no question: show() returns once it is answered, isYes() tells the answer
 * (closing the window is no).
 */
@SuppressWarnings({"deprecation", "serial"})
class YesNoDialog extends Dialog implements ActionListener
{
    private Button yesButton, noButton;
    // Stays false unless Yes is pressed, so closing the window counts as no.
    private boolean yes = false;

    YesNoDialog(Frame owner, String question)
    {
        super(owner, NetMail.appletName, true);
        setFont(NetMail.defaultFont);
        setLayout(new BorderLayout());
        add("Center", new Label(question));
        Panel buttons = new Panel(new FlowLayout());
        buttons.add(yesButton = new Button(NetMail.getString("yes")));
        buttons.add(noButton = new Button(NetMail.getString("no")));
        yesButton.addActionListener(this);
        noButton.addActionListener(this);
        add("South", buttons);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { setVisible(false); }
        });
        pack();
        // Places the dialog 40 pixels right of and below the owner's top left corner; without an
        // owner it keeps AWT's default position.
        if (owner != null)
            setLocation(owner.getLocation().x + 40, owner.getLocation().y + 40);
    }

    public void actionPerformed(ActionEvent e)
    {
        yes = e.getSource() == yesButton;
        setVisible(false);
    }

    boolean isYes()
    {
        return yes;
    }
}
