/*
 * Shows a download progress window over the frame. The constructor takes the applet out of the
 * options table, then builds a progress panel and a cancel button. startDownload creates the list
 * retriever and the download thread, shows the dialog and starts the thread. finish, also reached
 * through handleEvent and handleClose, sets closed, hides the dialog, drops the retriever and
 * thread references and disposes.
 */
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

public class DialogOwner extends Dialog {
    Vector items;
    Vector pendingItems;    
    MainPanel frame;         
    private Panel progressPanel;
    private Panel buttonPanel;           
    boolean closed = false;
    FilesListRetriever updater; 
    private ConfirmKeyListener keyListener;
    private Thread updateThread;
    Button closeButton; 
    Hashtable options;        
    ProgressPanel statusPanel;
    NetFileApplet applet;    
    final void handleEvent(AWTEvent evt) {
        handleClose(evt);
    }    
    private void buildLayout() {
        setBackground(Color.white);
        setLayout(new GridBagLayout());
        addWindowListener(new DialogCloseAdapter(this));
        statusPanel = new ProgressPanel(this,false);
        statusPanel.init();        
        progressPanel = new Panel();
        progressPanel.setBackground(Color.white);
        progressPanel.setLayout(new GridBagLayout());
        AppResources.addGridComponent
            (progressPanel, statusPanel, 0,0,1,1,1,GridBagConstraints.WEST,1.0,1.0);
        buttonPanel = new Panel();
        buttonPanel.setBackground(Color.white);
        buttonPanel.setLayout(new GridBagLayout());
        closeButton = new Button((String)AppResources.messages.get("cancel"));
        closeButton.addActionListener(new DownloadCloseButtonListener(this));
        closeButton.addKeyListener(keyListener);
        buttonPanel.add(closeButton);                        
        AppResources.addGridComponent
           (this, progressPanel, 0,0,1,1,1,GridBagConstraints.NORTH,1.0,1.0);
        AppResources.addGridComponent
           (this, buttonPanel, 0,1,1,1,1,GridBagConstraints.CENTER,0.0,0.0);
        // Centring runs before pack and setSize, so it uses the dialog's bounds at that moment
        // rather than the final 480x300 size.
        centerOnFrame();
        pack();           
        setSize(480,300);                
    }              
    private void centerOnFrame() {
        Rectangle f = frame.getBounds();       
        Rectangle d = getBounds();
        // Example: with the frame at (0,0) sized 800x600 and a 480x300 dialog, the corner lands at
        // (150,140), 10 pixels up and left of centre.
        super.setLocation(f.x + (f.width - d.width) / 2-10,
                          f.y + (f.height - d.height) / 2-10);
    }    
    /**
     * The close button keeps its listener and only its label and the title change, so clicking it
     * after completion still runs the same close path.
     */
    final void showCompleted() {
        closeButton.setLabel((String)AppResources.messages.get("closeStatus"));        
        setTitle((String)AppResources.messages.get("downloadComplete"));          
    }
    final void handleClose(AWTEvent evt) {
        finish();
    }

    final void finish() {
        // closed is set before the dialog is hidden and the references are dropped; the thread is
        // not interrupted here.
        closed = true;
        setVisible(false);
        updateThread = null;
        updater = null;
        dispose();
        System.gc(); 
    } 
	public void startDownload() {
        updater = new FilesListRetriever(this);
        updateThread = new FileDownloadThread(this);
        show();
        updateThread.start();
    }
    public DialogOwner(MainPanel frame, Hashtable options, boolean modal) {
        
        super(frame, (String)AppResources.messages.get("download_in_progress"), modal);           
        this.frame = frame;  
        this.options = options;        
        // remove takes the applet out of the caller's table, so later readers of the same options
        // no longer find the applet key.
        applet = (NetFileApplet)options.remove("applet");
        // Created before buildLayout, which attaches it to closeButton; frame is likewise set
        // first because centerOnFrame reads it.
        keyListener = new ConfirmKeyListener(this);        
        buildLayout();
    }
    final void setDialogVisible(boolean what) {    
        setVisible(what);
    }
}
