/*
 * Dialog that asks for a folder name and creates it on the remote target from a background thread.
 * The constructor builds the layout, centers and shows the dialog; the enter command reaches
 * createFolder through handleCommand, which starts a worker thread running run. run picks the call
 * by target type: an FtpEntry goes through deleteEntry, waiting and retrying while it returns
 * false, an EncodingSource goes through hasEntry, and anything else shows a warning. The done
 * flag, shared by the worker and completeCreate, ends the loop.
 */
import java.awt.Button;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class NewFolderDialog extends Dialog implements ActionListener, FocusListener, Runnable {
    EncodingSource folder;
    Button enterButton;
    boolean done;
    TextField nameField;
    Button cancelButton;
    Thread worker;
    FtpEntry server;
    /**
     * Static, so completeCreate acts on the server most recently set by any dialog's worker.
     */
    static FtpEntry activeServer;
    boolean shown;
    Entry target;
    MainPanel owner;

    public void actionPerformed(ActionEvent actionevent)
    {
        handleCommand(actionevent.getActionCommand());
    }

    public void close()
    {
        shown = false;
        setVisible(false);
    }

    public void run()
    {
        // The finally block hides the dialog at the end of each pass, whichever branch ran.
        while (!done)
            try
            {
                if (target instanceof FtpEntry)
                {
                    activeServer = (FtpEntry)target;
                    done = activeServer.deleteEntry(owner, nameField.getText());
                    if (done)
                    {
                        owner.refreshFiles();
                        setCursor(Cursor.getPredefinedCursor(0));
                        setVisible(false);
                        return;
                    }
                    int i = 1;
                    // Waits in one-second sleeps until an interrupt, such as the one
                    // completeCreate sends, or any other exception clears i; the outer loop then
                    // calls deleteEntry again.
                    while (i != 0)
                        try
                        {
                            Thread.sleep(1000L);
                        }
                        catch (InterruptedException interruptedexception)
                        {
                            i = 0;
                        }
                        catch (Exception exception)
                        {
                            i = 0;
                        }
                } else
                if (target instanceof EncodingSource)
                {
                    // done is set before the call, so an EncodingSource target gets exactly one
                    // attempt whether the call returns or throws.
                    done = true;
                    ((EncodingSource)target).hasEntry(owner, nameField.getText());
                    owner.refreshFiles();
                    setCursor(Cursor.getPredefinedCursor(0));
                } else
                {
                    done = true;
                    owner.showError((String)AppResources.messages.get("applet_warning36"));
                    setCursor(Cursor.getPredefinedCursor(0));
                    setVisible(false);
                }
            }
            catch (DataEntryException dataentryexception)
            {
                done = true;
                // The exception's toString is shown; for ExpandException that is the source,
                // separator and cleaned message.
                owner.showError(dataentryexception.toString());
                setCursor(Cursor.getPredefinedCursor(0));
                worker.stop();
                setVisible(false);
            }
            finally
            {
                setVisible(false);
            }
    }

    NewFolderDialog(MainPanel mainpanel, Entry remotefolder)
    {
        super(mainpanel);
        folder = null;
        server = null;
        done = false;
        addFocusListener(this);
        setTitle((String)AppResources.messages.get("folderTitle"));
        target = remotefolder;
        owner = mainpanel;
        // The target is also kept in the field matching its type, which buildLayout uses for the
        // heading text.
        if (target instanceof FtpEntry)
            server = (FtpEntry)target;
        else
        if (target instanceof EncodingSource)
            folder = (EncodingSource)target;
        buildLayout();
        addWindowListener(new CloseWindowListener(this));
        // The dialog shows itself from the constructor, so creating one is enough to display it.
        showDialog();
        nameField.requestFocus();
    }

    private void buildLayout()
    {
        int i = 0;
        setLayout(new GridBagLayout());
        addNotify();
        String s = "";
        if (server != null)
            s = server.getTargetPath();
        // A folder's name wins over a server's target path in the heading when both would apply.
        if (folder != null)
            s = folder.name;
        AppResources.addGridComponent(this, new Label((new StringBuilder()).append((String)AppResources.messages.get("newFolderLabel")).append(s).toString()), 0, i, 2, 1, 1, 13, 0.0D, 1.0D);
        i++;
        AppResources.addGridComponent(this, new Label((String)AppResources.messages.get("foldernameLabel")), 0, i, 1, 1, 1, 13, 0.0D, 1.0D);
        nameField = new TextField(40);
        nameField.setEditable(true);
        AppResources.addGridComponent(this, nameField, 1, i, 1, 1, 1, 17, 1.0D, 1.0D);
        // One key listener serves both buttons, so Enter on either runs that button's own action
        // command.
        NewFolderKeyListener newfolderkeylistener = new NewFolderKeyListener(this);
        enterButton = new Button((String)AppResources.messages.get("enter"));
        enterButton.setActionCommand("enter");
        enterButton.addActionListener(this);
        enterButton.addFocusListener(this);
        enterButton.addKeyListener(newfolderkeylistener);
        cancelButton = new Button((String)AppResources.messages.get("cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        cancelButton.addFocusListener(this);
        cancelButton.addKeyListener(newfolderkeylistener);
        Container container = new Panel();
        container.setLayout(new FlowLayout(1));
        container.add(enterButton);
        container.add(cancelButton);
        AppResources.addGridComponent(this, container, 0, -1, 2, 1, 1, 10, 1.0D, 1.0D);
        nameField.addFocusListener(this);
    }

    final void handleCommand(String s)
    {
        try
        {
            // Anything other than enter or cancel raises an exception which, like any failure from
            // createFolder or close, is shown as an error instead of propagating.
            if (s.equals("enter"))
                createFolder();
            else
            if (s.equals("cancel"))
                close();
            else
                throw new IllegalArgumentException((new StringBuilder()).append("illegal command:").append(s).toString());
        }
        catch (Exception exception)
        {
            owner.showError(exception.getMessage());
        }
    }

    public synchronized void showDialog()
    {
        // Size is set and the dialog centered before pack, so centering uses the 200 by 150 bounds
        // and pack may change the size afterwards without re-centering.
        setSize(200, 150);
        centerOnOwner();
        pack();
        shown = true;
        setVisible(true);
    }

    protected void createFolder()
    {
        // A blank or all-space name gets a warning and keeps focus in the field; otherwise the
        // enter button is disabled so a second click cannot start another worker, and the wait
        // cursor shows while it runs.
        if (nameField.getText().trim().length() == 0)
        {
            owner.showError((String)AppResources.messages.get("applet_warning35"));
            nameField.requestFocus();
        } else
        {
            enterButton.setEnabled(false);
            setCursor(Cursor.getPredefinedCursor(3));
            worker = new Thread(this, "newfolderdialog");
            worker.start();
        }
    }

    public void completeCreate()
    {
        // Interrupts the worker's wait, then makes its own deleteEntry call on the static
        // activeServer, which a run pass must already have set.
        worker.interrupt();
        try
        {
            done = activeServer.deleteEntry(owner, nameField.getText());
        }
        catch (DataEntryException dataentryexception)
        {
            owner.showError(dataentryexception.toString());
        }
        if (!done);
        setCursor(Cursor.getPredefinedCursor(0));
        setVisible(false);
        worker.stop();
    }

    public void focusLost(FocusEvent focusevent)
    {
    }

    public void focusGained(FocusEvent focusevent)
    {
        Object obj = focusevent.getSource();
        if (obj == nameField)
            nameField.requestFocus();
        if (obj == enterButton)
            enterButton.requestFocus();
        if (obj == cancelButton)
            cancelButton.requestFocus();
    }

    public void centerOnOwner()
    {
        Rectangle rectangle = owner.getBounds();
        Rectangle rectangle1 = getBounds();
        // With the owner at x 100 and width 600 and the dialog 200 wide, x becomes 100 + (600 -
        // 200) / 2 = 300; y is worked out the same way.
        super.setLocation(rectangle.x + (rectangle.width - rectangle1.width) / 2, rectangle.y + (rectangle.height - rectangle1.height) / 2);
    }

}
