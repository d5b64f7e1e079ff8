import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Makes a component blink: every 25 ticks its colours swap, and after 200 ticks the timer stops
 * with the colours as they were.
 */
class BlinkListener implements ActionListener {

    private final JComponent target;
    private int ticks;

    BlinkListener(JComponent component) {
	target = component;
    }

    public void actionPerformed(ActionEvent e) {
	ticks++;
	// Colours swap on ticks 25, 50, …, 200. That is 8 swaps, an even number, so the component ends
	// with its starting colours.
	if (ticks % 25 == 0) {
	    Color fg = target.getForeground();
	    target.setForeground(target.getBackground());
	    target.setBackground(fg);
	}
	// The event source must be the Timer this listener is on. ticks is never reset, so a restarted
	// timer stops on its first tick.
	if (ticks >= 200) {
	    ((Timer)e.getSource()).stop();
	}
    }
}
