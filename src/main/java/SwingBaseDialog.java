import java.awt.AWTEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The base of the Swing front end's form dialogs (not the AWT file manager's BaseDialog): a
 * modal dialog of the application window that creates and lays out its components as it is
 * built, with a send, a cancel and a help button. Enter in its fields sends the form.
 */
public abstract class SwingBaseDialog extends JDialog {

    private final AppWindow app;
    private final EditorHost editorHost;
    protected KeyListener enterKeyListener;
    protected JButton sendButton;
    protected JButton cancelButton;
    protected JButton helpButton;

    protected SwingBaseDialog(AppWindow app, String title) {
	// true makes the dialog modal to the application window.
	super(app, title, true);
	this.app = app;
	editorHost = new EditorHost(this);
	// The listener must exist before createComponents, because createTextField attaches it to
	// every field.
	enterKeyListener = new EnterKeyHandler(editorHost);
	// These run inside this constructor, before the subclass's own field initializers and
	// constructor body, so they may only use fields they create themselves.
	createComponents();
	layoutComponents();
    }

    public AppWindow getApp() {
	return app;
    }

    EditorHost getModel() {
	return editorHost;
    }

    protected abstract void createComponents();

    protected abstract void layoutComponents();

    protected abstract void onSend(AWTEvent e);

    protected abstract void onHelp(AWTEvent e);

    protected JLabel createLabel(String text) {
	return new JLabel(text);
    }

    protected JTextField createTextField() {
	JTextField field = new JTextField(20);
	field.addKeyListener(enterKeyListener);
	return field;
    }

    protected JPanel createButtonPanel() {
	OptionPanel panel = new OptionPanel(this);
	sendButton = panel.addOption(app.getString("nbd.1"));
	cancelButton = panel.addOption(app.getString("nbd.2"));
	helpButton = new JButton(app.getString("nbd.3"));
	helpButton.addActionListener(new DialogActionListener(this));
	panel.add(helpButton);
	// Enter in the dialog triggers send unless the focused component uses the key itself.
	getRootPane().setDefaultButton(sendButton);
	return panel;
    }

    protected void closeDialog(AWTEvent e) {
	setVisible(false);
	dispose();
    }
}
