/*
 * Makes Enter or Return on a focused button run that button's action command in the search dialog,
 * as a click would. Failures are only printed.
 */
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DialogEnterKeyListener extends KeyAdapter
{
	private final SearchOrRenameDialog dialog;

	DialogEnterKeyListener(SearchOrRenameDialog dialog)
	{
		this.dialog = dialog;
	}

	public void keyPressed(KeyEvent e)
	{
		char kc = e.getKeyChar();
		if((kc != '\n') && (kc != '\r'))
			return;
		try
		{
			String actionCommand = ((Button)e.getSource()).getActionCommand();
			dialog.handleCommand(actionCommand);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}
}
