/*
 * Shows a read-only, non-resizable dialog listing the client port map as a three-column table. The
 * constructor stores the map and then builds the layout, which needs the map already set. Each map
 * key is a String and each value is a Vector of String entries. Entries containing a colon are
 * split into host and port cells, and a Close button hides and disposes the dialog.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PortInfoDialog extends Dialog implements ActionListener {
    Button closeButton;
    TextField entryField;
    Panel buttonPanel, entryPanel;
    Hashtable clientPorts = null;
    
    /**
     * Cached entry count. Zero also means not yet counted, so an empty map is recounted on every
     * call.
     */
    int entryCount = 0;
    
    public int getEntryCount() {
        Enumeration        keys, portNums;
        Vector        ports;
        String            portNum, key;
        
        if (entryCount != 0)
            return entryCount;
        
        keys = clientPorts.keys();
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            ports = (Vector) clientPorts.get(key);
            portNums = ports.elements();
            // Counts every entry, including ones without a colon that buildLayout skips, so the
            // count can exceed the rows shown.
            while (portNums.hasMoreElements()) {
                portNum = (String) portNums.nextElement();
                entryCount++;
            }
        }
        return entryCount;
    }
    
    // builds the interface
    public void buildLayout() {
        int            numCols = 3;
        Enumeration        keys, portNums;
        Panel            panel;
        Vector        ports;
        String            hostname, port, portNum, key;
        
        // getting the screen size
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gb);
        setBackground(new Color(192, 192, 192));
        setResizable(false);
        
        entryPanel = new Panel();
        // With zero rows and three columns, GridLayout adds rows as needed, so each group of three
        // added fields forms one table row.
        entryPanel.setLayout(new GridLayout(0, numCols));
        
        GridBagLayout lm = new GridBagLayout();
        panel = new Panel(lm);
        
        // 
        // Build a scroll pane for the header info of the data area
        //
        Panel hp = new Panel();
        hp.setLayout(new GridLayout(0, numCols));
        
        // The header fields use the same grey as the dialog background, so they read as column
        // titles rather than data.
        entryField = new TextField(MessageBundle.getString("portinfo.2"), 20);
        entryField.setEditable(false);
        entryField.setBackground(new Color(192, 192, 192));
        hp.add(entryField);
        
        entryField = new TextField(MessageBundle.getString("portinfo.3"), 20);
        entryField.setEditable(false);
        entryField.setBackground(new Color(192, 192, 192));
        hp.add(entryField);
        
        entryField = new TextField(MessageBundle.getString("portinfo.4"), 20);
        entryField.setEditable(false);
        entryField.setBackground(new Color(192, 192, 192));
        hp.add(entryField);
        
        ScrollPane sp = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
        // 1*30 gives a height of one 30-pixel row, matching the single header row.
        sp.setSize(new Dimension(500, 1*30));
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        
        sp.add(hp);
        lm.setConstraints(sp, gbc);
        panel.add(sp);
        
        //
        // Build a scroll pane for the user data.
        //
        ScrollPane sp2 = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
        // The data pane shows at most four rows of 30 pixels: 2 entries give 60 pixels, 7 give
        // 4*30 = 120 and scroll, and an empty map gives a height of zero.
        int heightModifier = 1;
        if(getEntryCount() < 4){
            heightModifier = getEntryCount();
        }
        else {
            heightModifier = 4;
        }
        // entryCount is valid here only because getEntryCount ran just above and filled the cache.
        System.out.println("Number of entries : "+entryCount);
        
        sp2.setSize(new Dimension(500, heightModifier*30));
               
        keys = clientPorts.keys();
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            ports = (Vector) clientPorts.get(key);
            portNums = ports.elements();
            while (portNums.hasMoreElements()) {
                portNum = (String) portNums.nextElement();
                // each entry holds two parts separated by ':'
                if ( portNum.indexOf(":") != -1) {                    
                    // Splits at the first colon: "host:8080" yields host "host" and port "8080",
                    // while "a:b:c" yields "a" and "b:c".
                    hostname = portNum.substring(0, portNum.indexOf(":"));
                    port = portNum.substring(portNum.indexOf(":")+1);
                
                    // Cells are added in key, host, port order to fill one three-column row.
                    // entryField is reused as scratch and ends up holding the last cell.
                    entryField = new TextField(key, 20);
                    entryField.setBackground(Color.white);
                    entryField.setEditable(false);
                    entryPanel.add(entryField);
                    
                    entryField = new TextField(hostname, 20);
                    entryField.setBackground(Color.white);
                    entryField.setEditable(false);
                    entryPanel.add(entryField);
                    
                    entryField = new TextField(port, 20);
                    entryField.setBackground(Color.white);
                    entryField.setEditable(false);
                    entryPanel.add(entryField);
                    
                }
            }
        }
        
        gbc.gridx = 0;
        gbc.gridy = 1;
        
        sp2.add(entryPanel);
        lm.setConstraints(sp2, gbc);
        panel.add(sp2);
        
        add(panel);
        // now, put some buttons down at the bottom
        // the panel to store everything
        buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
        
        // the close/ok button
        Button close = new Button(MessageBundle.getString("portinfo.5"));
        close.setActionCommand("Close");
        close.addActionListener(this);
        buttonPanel.add(close);
        
        gbc.gridx = 0;
        gbc.gridy = 2;
        gb.setConstraints(buttonPanel, gbc);
        add(buttonPanel);
        
        close.requestFocus();
        
        // make sure we have a proper size
        pack();
        
        // position near the top left of the screen...
        Point loc = new Point();
        // Places the dialog at one sixth of the screen in each direction, for example (200, 150)
        // on a 1200 by 900 screen.
        loc.x = dim.width/6;
        loc.y = dim.height/6;
        setLocation(loc);
    }
    
    public void actionPerformed(ActionEvent evt) {
        System.out.println("Source = " + evt.getSource());
        // Both the source type and the "Close" command set on the button are checked before
        // closing.
        if (evt.getSource() instanceof Button &&
        "Close".equals(evt.getActionCommand())) {
            // hide makes the dialog invisible, and dispose then releases its native resources.
            hide();
            dispose();
        }
    }
    
    public PortInfoDialog(Frame newFrame, Hashtable ports) {
        super(newFrame);
        closeButton = null;
        entryField = null;
        buttonPanel = null;
        entryPanel = null;
        
        setTitle(MessageBundle.getString("portinfo.1"));
        // clientPorts must be set before buildLayout, which reads it; a null map would fail in
        // getEntryCount.
        clientPorts = ports;
        
        buildLayout();
    }    

}
