/*
 * Draws a wrapped block of text inside a one-pixel border on an AWT canvas. The constructor wraps
 * the string through TextWrapper with 76 as its argument and keeps the result; getPreferredSize
 * and paint both split it at newlines, so the measured size matches the drawn lines.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

class TextBlock extends Canvas {
    String text = "";
    FontMetrics fm = null;
    Font font = new Font("Dialog", Font.PLAIN, 12);

    TextBlock (String s) {
 	setFont(font);
	fm = getFontMetrics(font);
	TextWrapper tw = new TextWrapper(s, 76);
	text = tw.toString();
    }
	public Dimension getPreferredSize () {
		if (fm == null) return new Dimension (0,0);
		// Height starts at the max ascent and adds one font height per line, then 6 pixels of
		// margin; width is the widest line plus 10, then plus 6.
		int width = 0, height = fm.getMaxAscent();
		int fontHeight = fm.getHeight();
		// StringTokenizer skips empty tokens, so blank lines add no height here and are not drawn
		// by paint.
		StringTokenizer lines = new StringTokenizer(text, "\n");
		while (lines.hasMoreTokens()) {
		    String s = lines.nextToken();
		    width = Math.max(width, fm.stringWidth(s) + 10);
		    height += fontHeight;
		}
		width += 6; height += 6;
		return (new Dimension (width, height));
    }

    public Dimension getMinimumSize () {
	return (getPreferredSize());
    }

    public void paint (Graphics g) {
	if (fm == null) return;
	StringTokenizer lines = new StringTokenizer(text, "\n");
	String s = "";
	int y = fm.getMaxAscent() + 3;
	int fontHeight = fm.getHeight();
	while (lines.hasMoreTokens()) {
	    String t = lines.nextToken();
	    if (s.length() == 0)
		s = t;
	    else if (t.length() > s.length())
		s = t;
	    g.drawString(t, 8, y);
	    y += fontHeight;
	}
	Dimension d = getSize();
	g.drawRect(0,0,d.width - 1, d.height - 1);
    }
}
