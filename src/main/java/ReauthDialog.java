import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

public class ReauthDialog extends Dialog
{
  /*
  * Button and TextField used in class
  */
  TextField passwordField;  //Password
  Button okButton;
  Button cancelButton;
  Label statusLabel;

  /*
   * Monitor to wake up waiting threads
   */
  public synchronized void wake()
  {
    // Wakes one thread blocked in awaitResponse(); the method is synchronized because notify
    // requires holding this monitor.
    notify();
  }

  /*
   * Constructor for the dialog box on the client's side
   */
  ReauthDialog(Frame owner, ActionListener lis, int port)
  {
   // Call the base type to set up the dialog with its title
   super(owner, MessageBundle.getString("reauth.1"));

   /* Set the layout */
   GridBagLayout g = new GridBagLayout();
   // One constraints object is reused for every component; GridBagLayout copies it on each add, so
   // values set earlier carry over unless reset, as insets and ipadx are below.
   GridBagConstraints c = new GridBagConstraints();
   this.setLayout(g);

   // Center the components
   c.anchor = GridBagConstraints.CENTER;

   // Start off at the top
   c.gridx = 0;
   c.gridy = 0;

   // Put a 10 pixel gap above
   c.insets = new Insets(10, 0, 0, 0);
   c.gridheight = 1;
   /* Sets up the text bar that will tell the user what
   ** the dialog is for.
   */
   Label displayPortNum;
   displayPortNum = new Label(MessageBundle.getString("reauth.2") + " " +
                                 (new Integer(port)).toString(), Label.CENTER);
   g.setConstraints(displayPortNum, c);
   add(displayPortNum);

   /* This text field is the spot where the user enters the password
   ** In this text field, when the user types in characters, they will
   ** Show up as '*'.
   */
   Panel p = new Panel(new GridBagLayout());
   c.gridx = 0;
   c.gridy = 0;
   c.insets = new Insets(0, 10, 0, 0);
   p.add(new Label(MessageBundle.getString("reauth.3")), c);
   passwordField = new TextField(20);
   passwordField.setEchoChar('*');
   c.gridx = 1;
   c.insets = new Insets(0, 0, 0, 10);
   p.add(passwordField, c);
   c.insets = new Insets(5, 0, 0, 0);
   c.gridx = 0;
   c.gridy = 1;
   g.setConstraints(p, c);
   add(p);

   /* Adds a Panel container for the OK and CANCEL buttons
   */
   p = new Panel(new GridBagLayout());

   /* Adds the okButton button
   */
   c.gridx = 0;
   c.gridy = 0;
   c.ipadx = 30;
   c.insets = new Insets(10, 0, 10, 5);
   okButton = new Button(MessageBundle.getString("reauth.4"));
   // Both buttons share one listener, which tells them apart by these action commands.
   okButton.setActionCommand("OK");
   okButton.addActionListener(lis);
   p.add(okButton, c);

   /* Adds the cancelButton button
   */
   cancelButton = new Button (MessageBundle.getString("reauth.5"));
   cancelButton.addActionListener(lis);
   cancelButton.setActionCommand("Cancel");
   c.gridx = 1;
   c.ipadx = 5;
   c.insets = new Insets(10, 0, 10, 0);
   p.add(cancelButton, c);


   c.gridx = 0;
   c.gridy = 2;
   c.ipadx = 0;
   c.insets = new Insets( 0, 0, 0, 0);
   g.setConstraints(p, c);
   add(p);

   /* Size the dialog to its contents
   */
   pack();

   //Position the dialog box near the top left of the screen
   Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   Point location = new Point();
   // On a 1920x1080 screen this places the dialog at (320, 180).
   location.x = screenSize.width/6;
   location.y = screenSize.height/6;
   this.setLocation(location);
  }

  /*
   * Display the dialog
   */
  public void display()
  {
    // This Dialog is modeless, so setVisible returns at once and the field is cleared each time
    // the dialog is shown.
    setVisible(true);

    // Clear the password field
    passwordField.setText("");
    passwordField.requestFocus();
    toFront();

    return;
  }


  /*
   * Wait for the reply
   */
  public synchronized void awaitResponse()
  {
    try
    {
      // Blocks until wake() is called; an interrupt returns just as silently, so the password may
      // not have been entered yet.
      wait();
    }
    catch (InterruptedException ie)
    {
    }
  }


  /*
   * Get the password the user entered
   */
  public String getPassword()
  {
    return(passwordField.getText());
  }
}
