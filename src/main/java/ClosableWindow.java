/*
 * Shows a dialog offering zip or gzip for the given paths and, on enter, compresses them on a
 * separate thread, then refreshes the frame's file list. The constructor builds, places and
 * displays the dialog, so creating one is enough to show it. Both buttons end in closeWindow,
 * which hides the dialog and tells the frame it is closed.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The compress dialog: zip or gzip for the given paths.
 */
class ClosableWindow extends Dialog implements ActionListener {
    private final MainPanel frame;
    private final FileOperations fileObject;
    private final String paths;
    private final Choice method = new Choice();

    ClosableWindow(MainPanel frame, FileOperations fileObject, String paths) {
        super(frame, (String)AppResources.messages.get("compress"));
        this.frame = frame;
        this.fileObject = fileObject;
        this.paths = paths;
        setLayout(new FlowLayout());
        add(new Label((String)AppResources.messages.get("compress")));
        method.add("zip");
        method.add("gzip");
        add(method);
        Button enter = new Button((String)AppResources.messages.get("enter"));
        enter.setActionCommand("enter");
        enter.addActionListener(this);
        add(enter);
        Button cancel = new Button((String)AppResources.messages.get("cancel"));
        cancel.addActionListener(this);
        add(cancel);
        addWindowListener(new ClosableWindowCloseListener(this));
        pack();
        setLocationRelativeTo(frame);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if ("enter".equals(e.getActionCommand())) {
            // compressFiles waits for the answer when an archive exists, so not on the event thread
            final String compressMethod = method.getSelectedItem();
            new Thread("compress") {
                public void run() {
                    fileObject.compressFiles(frame, paths, compressMethod);
                    // Runs only after compressFiles returns, so the refreshed list includes the
                    // new archive.
                    frame.refreshFiles();
                }
            }.start();
        }
        // Reached for both buttons, so the dialog is hidden at once while any compression keeps
        // running on its own thread.
        closeWindow();
    }

    void closeWindow() {
        setVisible(false);
        frame.closeCompress();
    }
}
