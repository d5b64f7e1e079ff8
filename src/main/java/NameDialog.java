/*
 * A non-modal dialog that asks for a new name, checks it against the AccountInfoDialog store, and
 * passes an accepted name to store.startNewEntry. The constructor builds and shows the dialog at
 * once, and reopen clears it and shows it again. The OK button and Enter in the text field both go
 * through submitName. A rejected name gets a message through InfoDialog and leaves the dialog
 * open.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Dialog prompting for a new name
 */

class NameDialog extends Dialog implements WindowListener, ActionListener {

  MessageFolderFrame owner;
  Button okButton;
  Button cancelButton;
  TextField nameField;
  AccountInfoDialog store;
  Label messageLabel;

  /**
   * Checks run in order (empty, already in the store, then any quote, double quote, parenthesis,
   * comma, semicolon or space), and the first failing check picks the message.
   */
  void submitName() {
    String endstr = nameField.getText();
    String message = "";
    if (endstr.equals("")) {
      message = NetMail.getString("nped.c");
    }
    else if (store.containsName(endstr)) {
      message = NetMail.getString("nped.d");
    }
    else if (endstr.indexOf('\'') >= 0 ||
        endstr.indexOf('\"') >= 0 ||
        endstr.indexOf('(') >= 0 ||
        endstr.indexOf(',') >= 0 ||
        endstr.indexOf(';') >= 0 ||
        endstr.indexOf(' ') >= 0 ||
        endstr.indexOf(')') >= 0) {
      message = NetMail.getString("nped.e");
    }
    // An empty message means every check passed. The dialog is hidden before startNewEntry runs.
    if (message.length() == 0) {
      this.setVisible(false);
      store.startNewEntry(endstr);
    }
    else {
      // The dialog stays visible so the user can correct the name and submit again.
      InfoDialog.showDialog(owner, message, this);
    }
  }

  public void windowClosed(WindowEvent ex) {}

  public void windowActivated(WindowEvent ex) {}

  public void windowDeactivated(WindowEvent e) {}

  public void windowIconified(WindowEvent e) {}

  public void windowDeiconified(WindowEvent e) {}

  /**
   * Closing only hides the dialog, so reopen can show the same instance again.
   */
  public void windowClosing(WindowEvent e) {
    this.setVisible(false);
  }

  public void windowOpened(WindowEvent e) {}

  /**
   * The false argument makes the dialog non-modal. The label, field and buttons fill grid rows 0,
   * 1 and 2 of one column, and the dialog is visible when the constructor returns.
   */
  NameDialog(MessageFolderFrame main, AccountInfoDialog pbox) {
    super(main,NetMail.getString("nped.a"),false);
    this.owner = main;
    this.store = pbox;
    nameField = new TextField(20);
    // Pressing Enter in the field fires an ActionEvent, which actionPerformed treats like OK.
    nameField.addActionListener(this);
    messageLabel = new Label(NetMail.getString("nped.b"));
    this.setLayout(new GridBagLayout());
    Panel buttonPanel = new Panel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    okButton = new Button(NetMail.getString("ok"));
    okButton.addActionListener(this);
    buttonPanel.add(okButton);
    cancelButton = new Button(NetMail.getString("cancel"));
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    NetMail.addToGrid(this, messageLabel, null, 0, 0, 1, 1,  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0);
    NetMail.addToGrid(this, nameField, null, 0, 1, 1, 1,  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0);
    NetMail.addToGrid(this, buttonPanel, null, 0, 2, 1, 1,  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0);
    setLocation(250, 250);
    pack();
    Dimension d = this.getSize();
    setVisible(true);
    nameField.requestFocus();
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == okButton) {
      submitName();
    }
    else if (evt.getSource() == cancelButton) {
      this.setVisible(false);
    }
    else if (evt.getSource() == nameField) {
      submitName();
    }
  }

  /**
   * Each call adds 20 pixels to the current height, so a dialog 100 high reopens at 120 and then
   * at 140.
   */
  void reopen() {
    nameField.setText("");
    Dimension foo = this.getSize();
    setSize(foo.width, foo.height + 20);
    setVisible(true);
    nameField.requestFocus();
  }

}
