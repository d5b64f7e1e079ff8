/*
 * A non-modal password prompt that works in one of three modes fixed at construction. It shows the
 * server, user and cache path from NetMail as read-only fields, a masked password field, and in
 * CREATE and SETTINGS a masked confirmation field. OK or Enter runs enter, which checks the input
 * and hands the password to netMail.submitPassword. Cancel or closing the window calls
 * netMail.cancelPending. In REAUTH and SETTINGS an extra button restarts the session or exits.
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
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Password prompt dialog.
 * In CREATE and SETTINGS mode the password has to be entered twice.
 */

class PasswordDialog extends Dialog implements ActionListener, WindowListener, KeyListener {
  /**
   * REAUTH adds an extra button that calls restartSession. CREATE and SETTINGS require the
   * password twice, and SETTINGS also adds an extra button that calls exitApplet(false).
   */
  static final int REAUTH = 1;
  static final int CREATE = 2;
  static final int SETTINGS = 3;

  int mode;
  Button okButton;
  /**
   * Created only in REAUTH and SETTINGS modes and stays null in CREATE.
   */
  Button extraButton;
  Button cancelButton;
  TextField passwordField;
  /**
   * Always created, because display clears it in every mode, but it is added to the layout and
   * given a key listener only in CREATE and SETTINGS.
   */
  TextField confirmField;
  TextField accountField;
  TextField hostField;
  TextField serverField;
  NetMail netMail;
  Label promptLabel;

  public void windowClosed(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void keyPressed(KeyEvent k) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  /**
   * Closing the window counts as a cancel, and then the native window is released with dispose.
   */
  public void windowClosing(WindowEvent e) {
    cancel();
    dispose();
  }

  /**
   * The listener is attached to the password and confirmation fields and to every button. Enter
   * released on the cancel button cancels, and Enter released on any other of them, including the
   * extra button, submits.
   */
  public void keyReleased(KeyEvent k) {
    char c = k.getKeyChar();
    if (c == '\n') {
      boolean docancel = false;
      if (k.getSource() == cancelButton) docancel = true;
      if (docancel) {
        cancel();
      } 
      else {
        enter();
      }
    }
  }

  public void keyTyped(KeyEvent k) {
  }

  public void unShow() {
    this.setVisible(false);
  }

  public void actionPerformed(ActionEvent evt) {
    Object o = evt.getSource();
    if (o == okButton) {
      enter();
      return;
    }
    if (o == cancelButton) {
      cancel();
      return;
    }
    // The dialog is hidden before the mode-specific NetMail call.
    if (o == extraButton) {
      unShow();
      if (mode == PasswordDialog.REAUTH) netMail.restartSession();
      else if (mode == PasswordDialog.SETTINGS) netMail.exitApplet(false);
      return;
    }
  }

  public void windowOpened(WindowEvent e) {
  }

  /**
   * Both fields are cleared, so a password typed earlier is never shown again.
   */
  public void display() {
    passwordField.setText("");
    confirmField.setText("");
    pack();
    setVisible(true);
    passwordField.requestFocus();
  }

  PasswordDialog(Frame mainFrame, int thismode, NetMail applet) {
    super(mainFrame, false);
    this.netMail = applet;
    mode = thismode;
    setTitle(NetMail.getString("pwd.a"));
    this.setLayout(new GridBagLayout());
    this.setFont(NetMail.defaultFont);
    // Each added row increments row. With prompt, server, user, cache path and password in rows 0
    // to 4, the buttons land in row 6 when the confirmation row is present and in row 5 when it is
    // not.
    int row = 0;
    promptLabel = new Label(NetMail.getString("pwd.b"));
    NetMail.addToGrid(this, promptLabel, null, 0, row, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 1.0, 1.0);
    row++;
    accountField = new TextField(20);
    accountField.setText(netMail.imapServer);
    accountField.setEditable(false);
    Label theLabel;
    theLabel = new Label(NetMail.getString("pwd.b"));
    NetMail.addToGrid(this, theLabel, null, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
    NetMail.addToGrid(this, accountField, null, 1, row, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1, 1);
    row++;
    theLabel = new Label(NetMail.getString("pwd.c"));
    NetMail.addToGrid(this, theLabel, null, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
    hostField = new TextField(30);
    hostField.setText(netMail.imapUser);
    hostField.setEditable(false);
    NetMail.addToGrid(this, hostField, null, 1, row, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1, 1);
    row++;
    serverField = new TextField(30);
    serverField.setEditable(false);
    theLabel = new Label(NetMail.getString("pwd.d"));
    NetMail.addToGrid(this, theLabel, null, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
    NetMail.addToGrid(this, serverField, null, 1, row, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1, 1);
    row++;
    serverField.setText(netMail.cachePath);
    theLabel = new Label(NetMail.getString("pwd.e"));
    NetMail.addToGrid(this, theLabel, null, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
    passwordField = new TextField(30);
    NetMail.addToGrid(this, passwordField, null, 1, row, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1, 1);
    row++;
    passwordField.setEchoChar('*');
    passwordField.setText("");
    passwordField.addKeyListener(this);
    confirmField = new TextField(30);
    if (mode == PasswordDialog.CREATE || mode == PasswordDialog.SETTINGS) {
      theLabel = new Label(NetMail.getString("pwd.f"));
      NetMail.addToGrid(this, theLabel, null, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0);
      NetMail.addToGrid(this, confirmField, null, 1, row, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1, 1);
      row++;
      confirmField.setEchoChar('*');
      confirmField.setText("");
      confirmField.addKeyListener(this);
    }
    okButton = new Button(NetMail.getString("ok"));
    okButton.addActionListener(this);
    okButton.addKeyListener(this);
    cancelButton = new Button(NetMail.getString("cancel"));
    cancelButton.addActionListener(this);
    cancelButton.addKeyListener(this);
    Panel buttonPanel = new Panel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    if (mode == PasswordDialog.REAUTH) {
      extraButton = new Button(NetMail.getString("pwd.g"));
      extraButton.addActionListener(this);
      extraButton.addKeyListener(this);
      buttonPanel.add(extraButton);
    } 
    else if (mode == PasswordDialog.SETTINGS) {
      extraButton = new Button(NetMail.getString("pwd.h"));
      extraButton.addActionListener(this);
      extraButton.addKeyListener(this);
      buttonPanel.add(extraButton);
    }
    NetMail.addToGrid(this, buttonPanel, null, 0, row, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 1);
    row++;
    // The dialog is placed 150 pixels right of and 100 pixels below the parent's corner. A
    // preferred width under 100 becomes 200 and a height under 150 becomes 150, so 90x120 becomes
    // 200x150.
    Rectangle parloc = mainFrame.getBounds();
    Dimension sz = getPreferredSize();
    if (sz.width < 100) sz.width = 200;
    if (sz.height < 150) sz.height = 150;
    setBounds(parloc.x + 150, parloc.y + 100, sz.width, sz.height);
    this.validate();
    display();
  }

  private void cancel() {
    unShow();
    netMail.cancelPending();
  }

  public void setPrompt(String promptstr) {
    promptLabel.setText(promptstr);
  }

  /**
   * The dialog is hidden first and shown again only when validation fails. An empty password just
   * updates the prompt. A confirmation mismatch in CREATE or SETTINGS also clears both fields.
   * Only valid input reaches submitPassword, with the dialog left hidden.
   */
  protected void enter() {
    unShow();
    if (passwordField.getText().length() == 0) {
      this.show();
      setPrompt(NetMail.getString("pwd.i"));
      passwordField.requestFocus();
      return;
    }
    if (mode == PasswordDialog.CREATE || mode == PasswordDialog.SETTINGS) {
      if (!passwordField.getText().equals(confirmField.getText())) {
        this.show();
        setPrompt(NetMail.getString("pwd.j"));
        passwordField.setText("");
        confirmField.setText("");
        passwordField.requestFocus();
        return;
      }
    }
    netMail.submitPassword(passwordField.getText());
  }
}
