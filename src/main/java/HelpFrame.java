/*
 * Shows a non-resizable help dialog with a localized title, holding a read-only 8-row by 40-column
 * text area under a titled border and an OK button that hides the dialog, so the same instance can
 * be shown again.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class HelpFrame extends JDialog implements ActionListener {

    private JPanel panel;

    private GridBagConstraints layoutConstraints;

    private JTextArea infoArea;

    private JButton okButton;

    public HelpFrame(Frame parent) {

	super(parent, MessageBundle.getString("pihd.1"));

	this.setResizable(false);

	this.panel = new JPanel();
	this.layoutConstraints = new GridBagConstraints();
	this.infoArea = new JTextArea(MessageBundle.getString("pihd.3"), 8,40);
	this.infoArea.setEditable(false);
	this.getContentPane().setLayout(new GridBagLayout());
	panel.setLayout(new GridBagLayout());
	panel.setBorder(new TitledBorder(MessageBundle.getString("pihd.2")));
	layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
	layoutConstraints.gridx = 0;
	layoutConstraints.gridy = 0;
	panel.add(this.infoArea, this.layoutConstraints);
	layoutConstraints.gridx = 0;
	layoutConstraints.gridy = 1;
	layoutConstraints.anchor = GridBagConstraints.CENTER;
	layoutConstraints.fill = GridBagConstraints.NONE;
	layoutConstraints.insets = new Insets(10, 0, 0, 10);
	// ipadx widens the button by 30 pixels; this and fill NONE stay in the shared constraints
	// object and so also apply when the panel is added below.
	layoutConstraints.ipadx = 30;

	this.okButton = new JButton("ok");
	this.okButton.setActionCommand("OK");
	this.okButton.addActionListener(this);
	panel.add(this.okButton, this.layoutConstraints);

	layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
	layoutConstraints.gridx = 0;
	layoutConstraints.gridy = 0;
	layoutConstraints.weightx = 1;
	layoutConstraints.weighty = 1;
	layoutConstraints.gridheight = 5;
	layoutConstraints.gridwidth = 1;
	layoutConstraints.insets = new Insets(5, 0, 0, 0);
	this.getContentPane().add(panel, layoutConstraints);
	
	pack(); 
	okButton.requestFocus();
	// Position it relative to the screen size
	Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
	Point position = new Point();
	// Puts the top-left corner a quarter of the way across and down the screen; on a 1920x1080
	// screen that is (480, 270).
	position.x = size.width/4;
	position.y = size.height/4;
	this.setLocation(position);
    }

    public void actionPerformed(ActionEvent a) {

	// The OK button is the only source this listener is registered on.
	if (a.getSource() == okButton) {
	    this.setVisible(false);
	}
    }
}
