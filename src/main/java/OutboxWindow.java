import com.sun.portal.netmail.protocol.NewMessage;
import com.sun.portal.netmail.protocol.Outbox;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The outbox: messages sent from the compose window wait here until the servlet has taken
 * them; while online they go at once, offline they stay (and are saved with the session).
 */
@SuppressWarnings({"deprecation", "serial"})
class OutboxWindow extends Frame implements ActionListener
{
    MessageFolderFrame owner;
    Outbox outbox;
    private List list = new List(8);
    private Button sendButton, removeButton, closeButton;

    OutboxWindow(MessageFolderFrame owner)
    {
        super(NetMail.getString("mf.t"));
        this.owner = owner;
        outbox = owner.mail.session.outbox;
        setFont(NetMail.defaultFont);
        setLayout(new BorderLayout());
        add("Center", list);
        Panel buttons = new Panel(new FlowLayout());
        buttons.add(sendButton = new Button(NetMail.getString("ow.a")));
        buttons.add(removeButton = new Button(NetMail.getString("ow.b")));
        buttons.add(closeButton = new Button(NetMail.getString("ow.c")));
        sendButton.addActionListener(this);
        removeButton.addActionListener(this);
        closeButton.addActionListener(this);
        add("South", buttons);
        addWindowListener(new WindowAdapter() {
            // Closing only hides the frame, so the window and its outbox stay in use.
            public void windowClosing(WindowEvent e) { setVisible(false); }
        });
        setSize(420, 220);
    }

    /** Lists what the outbox holds. */
    void refresh()
    {
        // The rows are rebuilt in the same order as outbox.msgs, and the Remove button relies on
        // that order.
        list.removeAll();
        for (int i = 0; i < outbox.msgs.size(); i++)
        {
            NewMessage m = (NewMessage)outbox.msgs.elementAt(i);
            list.add(NetMail.format("ow.d", new Object[] { m.to.formattedList(false, true), m.subj }));
        }
        // Send is enabled only while connected and while at least one message is queued.
        sendButton.setEnabled(owner.isConnected() && outbox.msgs.size() > 0);
    }

    /** Shown from the Folder menu: lists the outbox as it is now (Send needs the connection). */
    public void setVisible(boolean visible)
    {
        // The list is refreshed before showing, so it matches the outbox at that moment.
        if (visible)
            refresh();
        super.setVisible(visible);
    }

    /** A message the servlet sent back (refused addresses): it stays in the outbox to be mended. */
    void addMessage(NewMessage msg)
    {
        // The contains check keeps the same message from being queued twice.
        if (!outbox.msgs.contains(msg))
            outbox.msgs.addElement(msg);
        refresh();
        owner.repaint();
    }

    /** A message sent: it leaves the outbox. */
    void removeMessage(NewMessage msg)
    {
        outbox.msgs.removeElement(msg);
        refresh();
        owner.repaint();
    }

    /** Takes a message from the compose window (a mended one is in already); online it is sent at once. */
    void queueMessage(NewMessage msg)
    {
        if (!outbox.msgs.contains(msg))
            outbox.msgs.addElement(msg);
        if (owner.isConnected())
        {
            // This happens only when online. Offline, the message just stays queued.
            outbox.send(owner.mail, msg);
            owner.mail.startRequest(NetMail.format("ow.e", msg.subj));
        }
        refresh();
        owner.repaint();
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == sendButton)
        {
            // send is called for each queued message, and then a single request is started.
            for (int i = 0; i < outbox.msgs.size(); i++)
                outbox.send(owner.mail, (NewMessage)outbox.msgs.elementAt(i));
            owner.mail.startRequest();
        }
        else if (e.getSource() == removeButton)
        {
            // A list index equals the message index in outbox.msgs. It is -1 when nothing is
            // selected, and then nothing is removed.
            int i = list.getSelectedIndex();
            if (i >= 0)
                outbox.msgs.removeElementAt(i);
            refresh();
            owner.repaint();
        }
        else
            setVisible(false);
    }
}
