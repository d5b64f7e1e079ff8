import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class provides string drawing functions.
 */

public class TextRenderer {

  /**
   * Draws the text, wrapping it onto several lines if it does not fit on one.
   */
  public final static void drawText(Graphics g, String tstr, Rectangle bloq, int justy, FontMetrics fm, boolean underline)
  {
    int cit = 0;
    int linnum = 1;
    int fin = 0;
    if(fm.stringWidth(tstr) <= bloq.width && tstr.indexOf('\n') == -1 && tstr.indexOf('\r') == -1) {
      drawJustString(g, tstr, bloq, justy & 07, fm, bloq.y + fm.getAscent() - 1, underline);
      return;
    }
    // The loop stops when the next line would start at or below the rectangle's height, so extra
    // text is silently dropped.
    while(cit < tstr.length() && fin < bloq.height) {
      int cib = TextRenderer.findLineBreak(fm, tstr, cit, bloq.width);
      // A break at the start position means no progress, so the loop exits to avoid spinning
      // forever.
      if(cib == cit) {
        return;
      }
      String txt = null;
      // A trailing newline or carriage return that ends the line is not drawn.
      if(tstr.charAt(cib - 1) == '\n' || tstr.charAt(cib - 1) == '\r') {
        txt = tstr.substring(cit, cib - 1);
      } else {
        txt = tstr.substring(cit, cib);
      }
      drawJustString(g, txt, bloq, justy, fm, bloq.y + fm.getAscent() + fm.getHeight() * (linnum - 1) - 1, underline);
      fin += fm.getHeight();
      // A single space at the break is skipped so the next line does not start with it.
      if(cib < tstr.length() && tstr.charAt(cib) == ' ') {
        cit = cib + 1;
      } else {
        cit = cib;
      }
      linnum += 1;
    }
    return;
  }

  /**
   * Get the number of lines in the given text after it is formatted for the given width
   */
  static final int countLines(FontMetrics fm, String tstr, int width)
  {
    int cit = 0;
    int linnum = 0;
    // A width of zero or less counts as one line; this mirrors drawText's breaking without the
    // height limit.
    if(width <= 0) {
      return(1);
    }
    if(fm.stringWidth(tstr) <= width && tstr.indexOf('\n') == -1 && tstr.indexOf('\r') == -1) {
      return(1);
    }
    while(cit < tstr.length()) {
      int cib = TextRenderer.findLineBreak(fm, tstr, cit, width);
      if(cib == cit) {
        break;
      }
      String txt = null;
      if(tstr.charAt(cib - 1) == '\n' || tstr.charAt(cib - 1) == '\r') {
        txt = tstr.substring(cit, cib - 1);
      } else {
        txt = tstr.substring(cit, cib);
      }
      if(cib < tstr.length() && tstr.charAt(cib) == ' ') {
        cit = cib + 1;
      } else {
        cit = cib;
      }
      linnum += 1;
    }
    if(linnum > 0) {
      return(linnum);
    }
    return(1);
  }

  /**
   * Returns the index at which the line starting at ind ends, preferring a break at a space.
   */
  static final int findLineBreak(FontMetrics fm, String tstr, int ind, int width)
  {
    int cit = ind;
    int strlen = tstr.length();
    // The scan stops before a newline or at the first character that would make the line as wide
    // as width or wider.
    while(cit < strlen && tstr.charAt(cit) != '\n' && fm.stringWidth(tstr.substring(ind, cit + 1)) < width) {
      cit++;
    }
    if(cit < strlen) {
      if(tstr.charAt(cit) == '\n') {
        cit += 1;
      } else {
        // At least one character is always taken, even if it alone is too wide, so callers always
        // make progress.
        if(cit == ind) {
          cit = ind + 1;
        }
        if(cit < strlen) {
          // The break moves back to the last space found, before that space. For "ab cd" where
          // only "ab c" fits, it returns 2.
          int cis = tstr.substring(ind, cit).lastIndexOf(' ');
          if(cis > 0) {
            cit = ind + cis;
          }
        }
      }
    }
    return(cit);
  }

  public final static void drawJustString(Graphics g, String txt, Rectangle bloq, int justy, FontMetrics fm, int baseline, boolean underline)
  {
    int txtwid = fm.stringWidth(txt);
    // Justification values other than 1, 2 or 4 draw nothing.
    switch(justy) {
      case 1: // left
        g.drawString(txt, bloq.x, baseline);
        if(underline && txtwid > 0) {
          g.drawLine(bloq.x, baseline + 1, bloq.x + txtwid, baseline + 1);
        }
        break;
      case 2: // center
        // Centered x is x + (width - textWidth) / 2; for width 100 and text 40 wide that is x +
        // 30.
        g.drawString(txt, bloq.x + (bloq.width - txtwid) / 2, baseline);
        if(underline && txtwid > 0) {
          g.drawLine(bloq.x + (bloq.width - txtwid) / 2, baseline + 1, bloq.x + (bloq.width - txtwid) / 2 + txtwid, baseline + 1);
        }
        break;
      case 4: // right
        g.drawString(txt, bloq.x + (bloq.width - txtwid), baseline);
        if(underline && txtwid > 0) {
          g.drawLine(bloq.x + (bloq.width - txtwid), baseline + 1, bloq.x + (bloq.width - txtwid) + txtwid, baseline + 1);
        }
        break;
    }
    return;
  }

  /**
   * Justify the given string with respect to the given Rectangle
   *
   * @param g the graphics context to draw in
   * @param txt the given String
   * @param bloq the Rectangle in which to justyfy
   * @param justy a justification constant
   * @param fm the FontMetrics with which to estimate display size and position
   * @param ypos the y-coordinate of the String baseline
   */
  public final static void drawJustString(Graphics g, String txt, Rectangle bloq, int justy, FontMetrics fm, int ypos)
  {
    TextRenderer.drawJustString(g, txt, bloq, justy, fm, ypos, false);
  }

  public final static void drawTruncString(Graphics g, String txt, Rectangle bloq, int justy, FontMetrics fm, int baseline, boolean underline)
  {
    if(fm.stringWidth(txt) > bloq.width) {
      int wiper = fm.stringWidth("...");
      // When even "..." does not fit, only "..." is drawn.
      if(bloq.width <= wiper) {
        TextRenderer.drawJustString(g, "...", bloq, justy & 07, fm, baseline, underline);
      } else {
        int cibb = 0;
        int tbwid = bloq.width - wiper;
        int cit = 0;
        int len = txt.length();
        // Characters are kept while their width stays under the width minus the width of "...";
        // then "..." is added.
        while(cit < len && fm.stringWidth(txt.substring(cibb, cit + 1)) < tbwid) {
          cit++;
        }
        TextRenderer.drawJustString(g, txt.substring(cibb, cit) + "...", bloq, justy & 07, fm, baseline, underline);
      }
    } else {
      TextRenderer.drawJustString(g, txt, bloq, justy & 07, fm, baseline, underline);
    }
    return;
  }

  public final static void drawString(Graphics g, String txt, Rectangle bloq, int justy, FontMetrics fm)
  {
    TextRenderer.drawString(g, txt, bloq, justy, fm, false);
    return;
  }

  /**
   * Draws multi-line (0x800), truncated (0x400) or single-line justified text.
   */
  public final static void drawString(Graphics g, String txt, Rectangle bloq, int justy, FontMetrics fm, boolean underline)
  {
    if((justy & 0x800) != 0) {
      TextRenderer.drawText(g, txt, bloq, justy & 07, fm, underline);
    } else {
      if((justy & 0x400) != 0) {
        TextRenderer.drawTruncString(g, txt, bloq, justy & 07, fm, bloq.y + fm.getAscent() - 1, underline);
      } else {
        TextRenderer.drawJustString(g, txt, bloq, justy & 07, fm, bloq.y + fm.getAscent() - 1, underline);
      }
    }
    return;
  }

  /**
   * Draw justified text in the given Rectangle, wrapped onto multiple lines if needed.
   *
   * @param g the graphics context to draw in
   * @param txt the given String
   * @param bloq the Rectangle in which to alignment the text
   * @param justy a justification constant
   * @param fm the FontMetrics with which to estimate display size and position
   */
  public final static void drawText(Graphics g, String txt, Rectangle bloq, int justy, FontMetrics fm)
  {
    TextRenderer.drawText(g, txt, bloq, justy, fm, false);
    return;
  }

  /**
   * Truncates given text with "..." to fit the given constraints with the given baseline
   *
   * @param g the graphics context to draw in
   * @param txt the given String
   * @param bloq the Rectangle in which to justy
   * @param justy a justification constant
   * @param fm the FontMetrics with which to estimate display size and position
   * @param baseline the y-coordinate of the String baseline
   */
  public final static void drawTruncString(Graphics g, String txt, Rectangle bloq, int justy, FontMetrics fm, int baseline)
  {
    TextRenderer.drawTruncString(g, txt, bloq, justy, fm, baseline, false);
  }
}
