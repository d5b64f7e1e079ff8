/*
 * Makes Enter or Return on the owner's close button act like that button's event. The key is
 * passed to owner.handleEvent only when its source is that exact Button instance. Keys from other
 * components are ignored.
 */
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ConfirmKeyListener extends KeyAdapter
{
	private final DialogOwner owner;

	private boolean isEventFrom(AWTEvent event, Button button)
	{
		Object source = event.getSource();
		if(!(source instanceof Button))
			return false;
		else
			return button == (Button)source;
	}

	ConfirmKeyListener(DialogOwner dialogowner)
	{
		owner = dialogowner;
	}

	private boolean isFromButton(AWTEvent event)
	{
		return isEventFrom(event, owner.closeButton);
	}

	public void keyPressed(KeyEvent e)
	{
		char kc = e.getKeyChar();
		if(kc == '\n' || kc == '\r')
			if(isFromButton(e))
				owner.handleEvent(e);
	}
}
