/*
 * Turns a newline or carriage-return key press on a Button into that button's action command and
 * passes it to the dialog's handleCommand.
 */
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter {

	private final BaseDialog dialog;

	public void keyPressed(KeyEvent e){
		char key = e.getKeyChar();

		if(key == '\n' || key == '\r'){
			try {
				String actionCommand = ((Button) e.
					getSource()).getActionCommand();

				this.dialog.handleCommand(actionCommand);
			}
			catch(Exception e2){
				// A source that is not a Button fails the cast and is only printed.
				e2.printStackTrace();
			}
		}
	}

	EnterKeyListener(BaseDialog dialog){
		this.dialog = dialog;
	}
}
