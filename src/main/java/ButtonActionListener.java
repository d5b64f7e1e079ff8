/*
 * Forwards every button action to the presenter dialog's accept method and ignores the event's own
 * details.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener
  implements ActionListener
{
  private final BaseDialog presenter;

  public void actionPerformed(ActionEvent event)
  {
    this.presenter.accept();
  }

  ButtonActionListener(BaseDialog presenter) {
    this.presenter = presenter;
  }
}
