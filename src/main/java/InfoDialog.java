/*
 * Shows a read-only message with one OK button, placed 40 pixels right of and below a given
 * window, or else its owner, and registers it in a static list until it is closed. OK and the
 * close box both go through close, which unregisters, hides and disposes the dialog, and closeAll
 * closes every registered dialog. The static helpers differ only in the window used for placement
 * and in modality; show and showMessage make the same call.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * A message with an OK button. The open ones are remembered so that closeAll can take them
 * down with the main window.
 */
@SuppressWarnings({"deprecation", "serial"})
class InfoDialog extends Dialog implements ActionListener
{
    static Vector openDialogs = new Vector();

    InfoDialog(Frame owner, String message, Window over, boolean modal)
    {
        super(owner, NetMail.appletName, modal);
        setFont(NetMail.defaultFont);
        setLayout(new BorderLayout());
        // The height is one row more than the line count, capped at 8: a three-line message gets 4
        // rows, and a twenty-line one gets 8 with a scroll bar.
        TextArea text = new TextArea(message, Math.min(8, message.split("\n").length + 1), 50,
                                     TextArea.SCROLLBARS_VERTICAL_ONLY);
        text.setEditable(false);
        add("Center", text);
        Panel buttons = new Panel(new FlowLayout());
        Button ok = new Button(NetMail.getString("ok"));
        ok.addActionListener(this);
        buttons.add(ok);
        add("South", buttons);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { close(); }
        });
        pack();
        Window w = over != null ? over : owner;
        if (w != null)
            setLocation(w.getLocation().x + 40, w.getLocation().y + 40);
        // Registered before setVisible, because for a modal dialog setVisible does not return
        // until the dialog is closed.
        openDialogs.addElement(this);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        close();
    }

    void close()
    {
        openDialogs.removeElement(this);
        setVisible(false);
        dispose();
    }

    static void show(Frame owner, String message)
    {
        new InfoDialog(owner, message, owner, false);
    }

    static void showMessage(Frame owner, String message)
    {
        new InfoDialog(owner, message, owner, false);
    }

    static void showDialog(Frame owner, String message, Window over)
    {
        new InfoDialog(owner, message, over, false);
    }

    static void showModal(Frame owner, String message, Window over)
    {
        new InfoDialog(owner, message, over, true);
    }

    /** Tells of the addresses the server refused, over the compose window opened to fix them. */
    static void showBadAddresses(AddressWindow window, String badAddresses)
    {
        new InfoDialog(window, NetMail.format("nm.K", badAddresses), window, false);
    }

    static void closeAll()
    {
        // Walks from the end because each close removes its dialog from openDialogs; counting
        // upward would skip the entry after each removed one.
        for (int i = openDialogs.size() - 1; i >= 0; i--)
            ((InfoDialog)openDialogs.elementAt(i)).close();
    }
}
