/*
 * Makes Enter or Return on a focused button run that button's action command in the delete dialog,
 * as a click would. Failures are only printed.
 */
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyCancelListener extends KeyAdapter
{
	private final DeleteFileDialog handler;

	public void keyPressed(KeyEvent e)
	{
		char kc = e.getKeyChar();
		if((kc != '\n') && (kc != '\r'))
			return;
		try
		{
			String actionCommand = ((Button)e.getSource()).getActionCommand();
			handler.handleCommand(actionCommand);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	KeyCancelListener(DeleteFileDialog handler)
	{
		this.handler = handler;
	}
}
