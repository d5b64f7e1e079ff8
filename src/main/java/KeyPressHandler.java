/*
 * Maps Enter and Escape key presses to the owning dialog's confirm and cancel handlers.
 */
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyPressHandler extends KeyAdapter
{
  private final ActionHandler owner;

  /**
   * Returns true only when the event came from exactly this Button instance; sources that are not
   * buttons never match.
   */
  private boolean isSourceButton(AWTEvent paramAWTEvent, Button paramButton)
  {
    Object localObject = paramAWTEvent.getSource();
    if (!(localObject instanceof Button)) {
      return false;
    }
    return paramButton == (Button)localObject;
  }

  KeyPressHandler(ActionHandler paramActionHandler) {
    super();
    this.owner = paramActionHandler;
  }

  private boolean isFromDefaultButton(AWTEvent paramAWTEvent)
  {
    // Compares against the owner's cancel button, so Enter pressed on that button cancels instead
    // of confirming.
    return isSourceButton(paramAWTEvent, this.owner.cancelButton);
  }

  public void keyPressed(KeyEvent paramKeyEvent) {
    char c = paramKeyEvent.getKeyChar();
    // Either a newline or a carriage return character counts as Enter.
    if ((c == '\n') || (c == '\r')) {
      if (isFromDefaultButton(paramKeyEvent))
        this.owner.onCancel(paramKeyEvent);
      else
        this.owner.onConfirm(paramKeyEvent);
    }
    // 27 is the Escape key code
    else if (paramKeyEvent.getKeyCode() == 27)
      this.owner.onCancel(paramKeyEvent);
  }
}
