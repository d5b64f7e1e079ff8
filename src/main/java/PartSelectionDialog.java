/*
 * Shows a non-modal dialog listing the given message parts by their NetMail description and, on
 * confirmation, hands the chosen part to the owning AddressWindow through addAttachment. The
 * constructor lays out a label, the list and a button row in a GridBagLayout, then packs and shows
 * itself. actionPerformed treats OK and an action event on the list, such as a double-click, the
 * same way, while Cancel and closing the window only hide the dialog.
 */
import com.sun.portal.netmail.protocol.MessagePart;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class PartSelectionDialog extends Dialog implements WindowListener,
	ActionListener {
	
	AddressWindow handler;
	private MessagePart[] parts;
	private List partList;
	private Button okButton, cancelButton;
		
    PartSelectionDialog (AddressWindow aw, MessagePart[] parts) {
	super (aw, NetMail.getString("sa.a"), false);
	this.handler = aw;
	this.parts = parts;
	setLayout (new GridBagLayout());
	setFont (NetMail.defaultFont);
	addWindowListener(this);
	partList = new List(5, false);
	partList.addActionListener (this);
	// List positions match indices into parts, which actionPerformed relies on to pick the chosen
	// part.
	for (int i = 0; i < parts.length; i++)
	    partList.addItem (NetMail.describePart(parts[i]));
	NetMail.addToGrid(this, 
			  new Label("                    " + NetMail.getString("sa.b") +
				    "                     "),
			  null, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL,
			  GridBagConstraints.CENTER, 1.0, 0.0);
	NetMail.addToGrid(this, partList, null, 0, 1, 1, 2, 
					 GridBagConstraints.BOTH, 
					 GridBagConstraints.CENTER, 1.0, 1.0);
	Panel buttonPanel = new Panel();
	buttonPanel.setLayout(new FlowLayout (FlowLayout.CENTER));
	okButton = new Button (NetMail.getString ("ok"));
	okButton.addActionListener (this);
	buttonPanel.add (okButton);
	cancelButton = new Button (NetMail.getString("cancel"));
	cancelButton.addActionListener (this);
	buttonPanel.add (cancelButton);
	NetMail.addToGrid (this, buttonPanel, null, 0, 3, 1, 1,
		GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0);
	setLocation (150, 150);
	pack();
	setVisible(true);
    }
    public void windowActivated(WindowEvent evt) { }

    public void windowClosed(WindowEvent evt) { 
    }

    /**
     * Closing only hides the dialog; nothing here disposes it.
     */
    public void windowClosing(WindowEvent evt) { 
	setVisible(false);
    }

    public void windowDeactivated(WindowEvent evt) { }

    public void windowDeiconified(WindowEvent evt) { }

    public void windowIconified(WindowEvent evt) { }

    public void windowOpened(WindowEvent evt) { }

    public void actionPerformed (ActionEvent evt) {
	Object source = evt.getSource();
	if (source == cancelButton) {
	    setVisible(false);
	}
	else if (source == okButton || source == partList) {
	    // With nothing selected, OK keeps the dialog open and moves focus to the list instead of
	    // adding anything.
	    int i = partList.getSelectedIndex();
	    if (i < 0) {
		partList.requestFocus();
		return;
	    }
	    handler.addAttachment (parts[i]);
	    setVisible(false);
	}
    }
}
