import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;

/**
 * The Class ProgressLabel creates a Label component
 * which is painted (filled) to represent the progress of an
 * operation. To start with it is not painted at all (white)
 * as the progress increases it is filled up from left to right.
 *
 */

public class ProgressLabel extends Label {
    /**
     * The fill fraction is currentValue / maxValue. setCurrentValue keeps current at or below max
     * but accepts negative values.
     */
    private long currentValue;
    private long maxValue;

    /**
     * Instantiates a new progress label with the specified value.
     *
     * @param iMaxValue the max value
     */
    public ProgressLabel(long iMaxValue) {
        super();
        maxValue = iMaxValue;
        currentValue = 0;
    }

    /**
     * Sets the current value.
     *
     * @param iValue the new current value
     */
    public void setCurrentValue(long iValue) throws Exception {
        if (iValue > maxValue) {
            throw new Exception("Current value "+iValue+" cannot be more than maximum "+maxValue);
        }
        currentValue = iValue;
        repaint();
    }

    /**
     * Sets the max value.
     *
     * @param iValue the new max value
     */
    public void setMaxValue(long iValue) {
        // Does not repaint or adjust currentValue, which may now exceed the new maximum.
        maxValue = iValue;
    }

    /**
     * Paints the label to represent progress.
     *
     * @param g the graphics object
     */
    public void paint (Graphics g) {
        try {
            // Forces a 150x20 size on every paint.
            setSize(150,20);
            // Example: 30 of 120 on 150 px fills (int)(0.25 × 150) = 37 px. A zero maximum gives
            // NaN (0 px) when current is 0, or infinity (Integer.MAX_VALUE px) when current is
            // positive.
            double percent = ((double)currentValue / (double)maxValue);
            Dimension d = getSize();
            int fillWidth = (int)((d.width)*percent);
            Color oldColor = g.getColor ();
            g.setColor(Color.blue);
            g.fillRect(0, 0, fillWidth, d.height);
            g.setColor(Color.white);
            g.fillRect(fillWidth, 0, d.width, d.height);
            g.setColor(Color.black);
            g.drawRect(0, 0, d.width, d.height);
            g.setColor(oldColor);
        } catch (Throwable e) {
            // any painting problem leaves the bar unfilled
        }
        super.paint(g);
    }

    /**
     * Complete.
     */
    public void complete() throws Exception {
        // The value equals the maximum, so the range check passes.
        setCurrentValue(maxValue);
    }

}
