/*
 * Closes the SearchOrRenameDialog when an action fires: it hides the dialog first, then disposes
 * it to release its window resources.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCloseListener
  implements ActionListener
{
  private final SearchOrRenameDialog dialog;

  public void actionPerformed(ActionEvent e)
  {
    this.dialog.setVisible(false);
    this.dialog.dispose();
  }

  DialogCloseListener(SearchOrRenameDialog dialog) {
    this.dialog = dialog;
  }
}
