/*
 * Forwards the window-closing event to the wrapped ClosableWindow's closeWindow, so the close box
 * runs that window's own close steps.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosableWindowCloseListener extends WindowAdapter
{
    private final ClosableWindow target;

    public void windowClosing(WindowEvent windowevent)
    {
        target.closeWindow();
    }

    ClosableWindowCloseListener(ClosableWindow closablewindow)
    {
        target = closablewindow;
    }
}
