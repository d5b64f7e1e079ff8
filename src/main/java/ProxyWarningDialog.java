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

/** 
 * Dialog that shows a localized warning text and an OK button.
 */
public class ProxyWarningDialog extends Dialog {

    /**
     * Field initializers run after super() returns but before the rest of the constructor, so
     * message is set when the text area is built.
     */
    private String message = MessageBundle.getString("local.1");
    
    /**
     * Constructor
     * @param mainFrame Gives a parent for this dialog
     * @param handler Handles button push
     */
    ProxyWarningDialog(Frame mainFrame, ActionListener handler) {
	super(mainFrame, MessageBundle.getString("local.2"));

        // Layout
	GridBagLayout l = new GridBagLayout();
        GridBagConstraints lc = new GridBagConstraints();
	setLayout(l);

        // Add the message text
	lc.fill = GridBagConstraints.NONE;
        // REMAINDER ends the row here, which leaves row 1 free for the button.
        lc.gridwidth = GridBagConstraints.REMAINDER;
	lc.gridheight = 1;
        lc.gridx = 0;
        lc.gridy = 0;
        // With no scrollbars, text beyond 20 rows by 80 columns cannot be scrolled to.
        TextArea testMessage = new TextArea(message,20, 80, TextArea.SCROLLBARS_NONE);
        lc.insets = new Insets(10, 5, 5, 5);
	l.setConstraints(testMessage, lc);
        add(testMessage);
        
        // Add the button
        lc.gridx = 0;
        lc.gridy = 1;
        Button okButton = new Button("OK");
        // The dialog never closes itself; the handler decides what OK does.
        okButton.addActionListener(handler);
	l.setConstraints(okButton, lc);
        add(okButton);
 
        // Size it
        pack(); 

        // Position it relative to the screen size
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        Point position = new Point();
        // Top-left corner at a sixth of the screen, e.g. 1200x900 gives (200, 150).
        position.x = size.width/6;
        position.y = size.height/6;
        setLocation(position);
          
    }


}
