/*
 * Builds a dialog that asks for a proxy port, stacked in four centered rows: two message labels, a
 * port field defaulting to 8080, and OK and cancel buttons whose events go to the listener passed
 * in. A caller thread can block in awaitAnswer until another thread calls release, and then read
 * the entered text with getPort.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

public class ProxyPortDialog extends Dialog {
    public TextField portField = new TextField("8080");
    Label messageLabel;
    public Button okButton;
    
    ProxyPortDialog(Frame mainFrame, ActionListener applet) {
        
        super(mainFrame, MessageBundle.getString("ppd.1"));
        
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        this.setLayout(gb);
        // gridwidth REMAINDER gives each component a whole row, so only gridy changes between
        // rows.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        
        Label line1 = new Label(MessageBundle.getString("ppd.2"), Label.CENTER);
        gb.setConstraints(line1, gbc);
        this.add(line1);
        
        gbc.gridx = 0;
        gbc.gridy = 1;
        Label line2 = new Label(MessageBundle.getString("ppd.3"), Label.CENTER);
        gb.setConstraints(line2, gbc);
        this.add(line2);
        
        gbc.gridx = 0;
        gbc.gridy = 2;
        Panel p1 = new Panel(new FlowLayout(FlowLayout.CENTER,10,10));
        p1.add(portField);
        gb.setConstraints(p1, gbc);
        this.add(p1);
        
        gbc.gridx = 0;
        gbc.gridy = 3;
        Panel p2 = new Panel(new FlowLayout(FlowLayout.CENTER,10,10));
        okButton = new Button(MessageBundle.getString("ppd.4"));
        // SServer's actionPerformed matches this "OK" command together with okButton as the
        // source.
        okButton.setActionCommand("OK");
        okButton.addActionListener(applet);
        p2.add(okButton);
        // No action command is set, so AWT reports the button's label as its command.
        Button cb = new Button(MessageBundle.getString("ppd.5"));
        cb.addActionListener(applet);
        p2.add(cb);
        gb.setConstraints(p2, gbc);
        this.add(p2);
        
        // make sure we have a proper size
        pack();
        
        // start out focused on the port field
        portField.requestFocus();
        
        // position near the top left of the screen...
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        Point loc = new Point();
        loc.x = dim.width/6;
        loc.y = dim.height/6;
        this.setLocation(loc);
    }
    
    /**
     * notify wakes only a thread already waiting in awaitAnswer. With no waiter the call has no
     * effect, so a later awaitAnswer still blocks.
     */
    public synchronized void release() {
        notify();
    }
    
    public void display() {
       setVisible(true);
       toFront();
    }
    
    public synchronized void awaitAnswer() {
        try { 
            // An interrupt ends the wait silently, the same as a release.
            wait();
        } catch(InterruptedException e) {
        }        
    }
    
    public String getPort() {
        // Returns the raw text. The caller parses it and falls back to 0 if it is not a number.
        return portField.getText();
    }
}
