/*
 * Passes a window's close request to the owner's closeWindow method and ignores all other window
 * events.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter
{
  private final Owner owner;

  public void windowClosing(WindowEvent e)
  {
    this.owner.closeWindow();
  }

  WindowCloseAdapter(Owner owner) {
    this.owner = owner;
  }
}
