/*
 * Calls clearWaiting on the given FileOperations when the dialog window is closing, and does
 * nothing when none was given.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CompressConfirmCloseListener extends WindowAdapter
{
	private final FileOperations target;

	public void windowClosing(WindowEvent event)
	{
		if(target != null)
			target.clearWaiting();
	}

	private final ActionDialog frame;

	CompressConfirmCloseListener(ActionDialog dialog, FileOperations buddy)
	{
		frame = dialog;
		target = buddy;
	}
}
