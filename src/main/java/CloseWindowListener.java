/*
 * Hides and disposes a window when the user closes it; if an applet was given, it first calls the
 * applet's closeFrame, casting the event source to MainPanel.
 */
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CloseWindowListener extends WindowAdapter {
    private NetFileApplet applet;
    private Window window; 
    public void windowClosing(WindowEvent e) {
		if (applet!=null) applet.closeFrame((MainPanel)e.getSource());
        window.setVisible(false);
        window.dispose();
 	}
    public CloseWindowListener(Window window) {
		this.window = window;
	}
    public CloseWindowListener(Window window, NetFileApplet applet) {
        this.window = window;         
		this.applet = applet;
	}       
}
