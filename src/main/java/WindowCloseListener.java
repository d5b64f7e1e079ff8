/*
 * Passes each window-closing event to the handler's closeDialog; other window events keep the
 * adapter's empty defaults.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listens for window closing events
 */

class WindowCloseListener extends WindowAdapter {

	private final ActionHandler handler;

	WindowCloseListener(ActionHandler handler){
		this.handler = handler;
	}

	public void windowClosing(WindowEvent e){
		handler.closeDialog(e);
	}
}
