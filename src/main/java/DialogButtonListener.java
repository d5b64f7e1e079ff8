/*
 * Forwards each button click to the overwrite dialog, passing the clicked Button itself as its
 * source.
 */
import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogButtonListener implements ActionListener
{
	private final OverwriteDialog dialog;

	DialogButtonListener(OverwriteDialog overwritedialog)
	{
		dialog = overwritedialog;
	}

	public void actionPerformed(ActionEvent e)
	{
		Button b = (Button)e.getSource();
		dialog.handleButton(b);
	}
}
