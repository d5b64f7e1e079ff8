/*
 * Builds a Swing dialog for choosing a direct connection, a manual proxy or an auto-config URL. It
 * has server, port and no-proxy fields, a URL field, and OK, Cancel and Help buttons. The caller's
 * ItemListener receives the radio changes and its ActionListener receives the button commands. The
 * caller is expected to respond by calling setMode, which makes the matching fields editable and
 * darkens the active labels. The dialog opens in direct mode with every field read-only. A caller
 * can block in waitForClose until another thread calls wakeWaiter on the same dialog.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ProxySettingsDialog extends JDialog
{

    public JTextField noProxyField;
    public JTextField serverField;
    public JTextField portField;
    public JRadioButton directRadio;
    public JButton helpButton;
    public JRadioButton autoRadio;
    public JRadioButton manualRadio;
    public JTextField autoConfigUrlField;
    public JButton okButton;
    public JButton cancelButton;
    private ButtonGroup radioGroup;
    private JLabel descriptionLabel;
    private JLabel serverLabel;
    private JLabel portLabel;
    private JLabel noProxyLabel;
    private JLabel noProxyHintLabel;
    private GridBagConstraints constraints;
    private GridBagConstraints fieldConstraints;
    private JPanel mainPanel;
    private JPanel fieldPanel;

    /**
     * Pairs components and colors by index, so colors must be at least as long as components.
     */
    public void setColors(JComponent components[], Color colors[])
    {
        for(int index = 0; index < components.length; index++)
        {
            components[index].setForeground(colors[index]);
        }

    }

    public ProxySettingsDialog(JFrame parent, ActionListener listener, ItemListener ilistener)
    {
        super(parent, MessageBundle.getString("pid.1"));
        setResizable(false);
        mainPanel = new JPanel();
        constraints = new GridBagConstraints();
        fieldConstraints = new GridBagConstraints();
        radioGroup = new ButtonGroup();
        descriptionLabel = new JLabel(MessageBundle.getString("pid.2"));
        directRadio = new JRadioButton(MessageBundle.getString("pid.3"));
        manualRadio = new JRadioButton(MessageBundle.getString("pid.4"));
        autoRadio = new JRadioButton(MessageBundle.getString("pid.9"));
        serverLabel = new JLabel(MessageBundle.getString("pid.5"));
        serverField = new JTextField(15);
        portLabel = new JLabel(MessageBundle.getString("pid.6"));
        portField = new JTextField(4);
        noProxyLabel = new JLabel(MessageBundle.getString("pid.7"));
        noProxyHintLabel = new JLabel(MessageBundle.getString("pid.8"));
        noProxyField = new JTextField(10);
        autoConfigUrlField = new JTextField(10);
        okButton = new JButton(MessageBundle.getString("pid.10"));
        cancelButton = new JButton(MessageBundle.getString("pid.11"));
        helpButton = new JButton(MessageBundle.getString("pid.12"));
        getContentPane().setLayout(new GridBagLayout());
        mainPanel.setLayout(new GridBagLayout());
        // This starting state matches what setMode(0) sets, except that directRadio keeps its
        // default color.
        manualRadio.setForeground(Color.gray);
        autoRadio.setForeground(Color.gray);
        serverLabel.setForeground(Color.gray);
        portLabel.setForeground(Color.gray);
        noProxyLabel.setForeground(Color.gray);
        noProxyHintLabel.setForeground(Color.gray);
        // The group keeps the three radios mutually exclusive, so selecting one fires item events
        // for both the new and the old choice.
        radioGroup.add(directRadio);
        radioGroup.add(manualRadio);
        radioGroup.add(autoRadio);
        directRadio.setSelected(true);
        directRadio.addItemListener(ilistener);
        manualRadio.addItemListener(ilistener);
        autoRadio.addItemListener(ilistener);
        serverField.setEditable(false);
        portField.setEditable(false);
        noProxyField.setEditable(false);
        autoConfigUrlField.setEditable(false);
        // The listener tells the buttons apart by these command strings.
        okButton.setActionCommand("OK");
        cancelButton.setActionCommand("Cancel");
        helpButton.setActionCommand("Help");
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridx = 0;
        constraints.gridy = 0;
        mainPanel.add(descriptionLabel, constraints);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 1;
        mainPanel.add(directRadio, constraints);
        constraints.gridy = 2;
        mainPanel.add(manualRadio, constraints);
        // The fieldPanel variable is reused for three nested panels: the manual fields, the URL
        // field and the buttons. Each panel is added to mainPanel before the variable is replaced.
        fieldPanel = new JPanel(new GridBagLayout());
        fieldConstraints.gridx = 0;
        fieldConstraints.gridy = 0;
        fieldConstraints.gridwidth = 1;
        fieldConstraints.gridheight = 1;
        // The bottom inset of 5 separates the server row from the no-proxy row, and the right
        // inset of 20 separates each label from its field.
        fieldConstraints.insets = new Insets(0, 0, 5, 20);
        fieldPanel.add(serverLabel, fieldConstraints);
        fieldConstraints.gridx = 1;
        fieldPanel.add(serverField, fieldConstraints);
        fieldConstraints.anchor = GridBagConstraints.NORTHWEST;
        fieldConstraints.gridx = 2;
        // The port label gets a 5-pixel left gap from the server field and a 20-pixel gap before
        // the port field.
        fieldConstraints.insets = new Insets(0, 5, 5, 20);
        fieldPanel.add(portLabel, fieldConstraints);
        fieldConstraints.insets = new Insets(0, 0, 5, 0);
        fieldConstraints.gridx = 3;
        fieldConstraints.ipadx = 0;
        fieldPanel.add(portField, fieldConstraints);
        fieldConstraints.gridx = 0;
        fieldConstraints.gridy = 1;
        fieldConstraints.gridwidth = 1;
        fieldConstraints.gridheight = 1;
        fieldConstraints.insets = new Insets(0, 0, 0, 20);
        fieldPanel.add(noProxyLabel, fieldConstraints);
        fieldConstraints.gridx = 1;
        fieldConstraints.weightx = 1.0D;
        fieldConstraints.gridwidth = 3;
        fieldConstraints.insets = new Insets(0, 0, 0, 0);
        // The no-proxy field stretches across the three columns it spans.
        fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldPanel.add(noProxyField, fieldConstraints);
        fieldConstraints.gridx = 1;
        fieldConstraints.gridy = 2;
        // The hint label shares gridx 1 with the no-proxy field and inherits the width 3 and
        // fill set for it.
        fieldPanel.add(noProxyHintLabel, fieldConstraints);
        // The manual panel spans rows 3 and 4 under the manual radio and is indented 30 pixels on
        // the left.
        constraints.gridy = 3;
        constraints.weightx = 1.0D;
        constraints.gridheight = 2;
        // The panel fills the height of its two-row cell.
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.insets = new Insets(0, 30, 0, 5);
        mainPanel.add(fieldPanel, constraints);
        constraints.gridheight = 1;
        constraints.weightx = 0.0D;
        // Row 5 holds nothing. GridBagLayout gives empty rows no height, so the auto radio sits
        // directly below the manual panel.
        constraints.gridy = 6;
        constraints.gridx = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        mainPanel.add(autoRadio, constraints);
        fieldPanel = new JPanel(new GridBagLayout());
        // fieldConstraints still carries weightx 1.0, zero insets and the NORTHWEST anchor set for
        // the no-proxy field.
        fieldConstraints.gridx = 0;
        fieldConstraints.gridy = 0;
        fieldConstraints.gridwidth = 1;
        fieldConstraints.gridheight = 1;
        fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldPanel.add(autoConfigUrlField, fieldConstraints);
        constraints.gridheight = 1;
        constraints.weightx = 0.0D;
        constraints.gridy = 7;
        constraints.gridx = 0;
        constraints.insets = new Insets(0, 30, 0, 5);
        // Horizontal fill makes the URL panel as wide as mainPanel's column.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(fieldPanel, constraints);
        fieldPanel = new JPanel(new GridBagLayout());
        fieldConstraints.gridx = 0;
        fieldConstraints.gridy = 0;
        fieldConstraints.gridwidth = 1;
        fieldConstraints.gridheight = 1;
        // Fill goes back to NONE so the buttons keep their natural height and width plus ipadx: 30
        // extra pixels for OK, 0 for Cancel, 26 for Help.
        fieldConstraints.fill = GridBagConstraints.NONE;
        fieldConstraints.insets = new Insets(0, 0, 0, 10);
        fieldConstraints.ipadx = 30;
        okButton.addActionListener(listener);
        fieldPanel.add(okButton, fieldConstraints);
        fieldConstraints.gridx = 1;
        fieldConstraints.gridy = 0;
        fieldConstraints.gridwidth = 1;
        fieldConstraints.gridheight = 1;
        fieldConstraints.ipadx = 0;
        cancelButton.addActionListener(listener);
        fieldPanel.add(cancelButton, fieldConstraints);
        fieldConstraints.gridx = 2;
        fieldConstraints.gridy = 0;
        fieldConstraints.gridwidth = 1;
        fieldConstraints.gridheight = 1;
        fieldConstraints.ipadx = 26;
        helpButton.addActionListener(listener);
        fieldPanel.add(helpButton, fieldConstraints);
        constraints.gridheight = 1;
        constraints.weightx = 0.0D;
        constraints.gridy = 8;
        constraints.gridx = 0;
        constraints.insets = new Insets(10, 0, 2, 0);
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.NONE;
        mainPanel.add(fieldPanel, constraints);
        // Weights of 1.0 let mainPanel take any extra space in the content pane, anchored to the
        // top-left with 5-pixel margins.
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.gridheight = 5;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(mainPanel, constraints);
        // pack sizes the dialog before it is placed one sixth of the screen width and height from
        // the top-left corner.
        pack();
        okButton.requestFocus();
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        Point point = new Point();
        point.x = dimension.width / 6;
        point.y = dimension.height / 6;
        setLocation(point);
    }

    public synchronized void waitForClose()
    {
        try
        {
            // Returns when wakeWaiter notifies or when the thread is interrupted, which is
            // ignored. A notify sent before this call is lost.
            wait();
        }
        catch(InterruptedException e) { }
    }

    /**
     * Accepts 0 for direct, 1 for manual and 2 for auto-config; any other value changes nothing.
     * These values differ from the ProxyModes constants.
     */
    public void setMode(int mode)
    {
        switch(mode)
        {
            case 0:
                autoConfigUrlField.setEditable(false);
                serverField.setEditable(false);
                portField.setEditable(false);
                noProxyField.setEditable(false);
                // Direct: all four fields are read-only and only the direct radio is black.
                setColors(new JComponent[] {
                    directRadio, manualRadio, autoRadio, serverLabel, portLabel, noProxyLabel, noProxyHintLabel
                }, new Color[] {
                    Color.black, Color.gray, Color.gray, Color.gray, Color.gray, Color.gray, Color.gray
                });
                break;

            case 1:
                autoConfigUrlField.setEditable(false);
                serverField.setEditable(true);
                portField.setEditable(true);
                noProxyField.setEditable(true);
                // Manual: the server, port and no-proxy fields open, and the manual radio and all
                // four manual labels turn black.
                setColors(new JComponent[] {
                    directRadio, manualRadio, autoRadio, serverLabel, portLabel, noProxyLabel, noProxyHintLabel
                }, new Color[] {
                    Color.gray, Color.black, Color.gray, Color.black, Color.black, Color.black, Color.black
                });
                break;

            case 2:
                serverField.setEditable(false);
                portField.setEditable(false);
                noProxyField.setEditable(false);
                autoConfigUrlField.setEditable(true);
                // Auto-config: only the URL field is editable, and only the auto radio is black.
                setColors(new JComponent[] {
                    directRadio, manualRadio, autoRadio, serverLabel, portLabel, noProxyLabel, noProxyHintLabel
                }, new Color[] {
                    Color.gray, Color.gray, Color.black, Color.gray, Color.gray, Color.gray, Color.gray
                });
                break;
        }
    }

    public void showDialog()
    {
        setVisible(true);
        toFront();
    }

    public synchronized void wakeWaiter()
    {
        // Wakes one thread blocked in waitForClose. The caller must not call this before that
        // thread waits.
        notify();
    }
}
