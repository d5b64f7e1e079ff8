import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.Serializable;

/**
 * This class controls the visual style for text.
 */
public class TextStyle
  implements Serializable, Cloneable
{

  /**
   * The text font
   */
  Font font = null;

  Color backColor = null;

  /**
   * The text color
   */
  Color textColor = null;

  /**
   * Metrics, saved drawing state and the component are transient, so a deserialized style has no
   * component; getFontMetrics and setFont then fail unless setComponent is called first.
   */
  transient FontMetrics fontMetrics = null;

  int justification = 0;

  transient Font savedFont = null;

  transient Color savedColor = null;

  String items[] = null;

  int cellType = 0;

  transient Component component = null;

  static final long serialVersionUID = 8439969860223502837L;

  public final void setBackColor(Color c)
  {
    backColor = c;
    return;
  }

  /**
   * getDescent, getLeading, getHeight and getAscent all return 0 while no metrics are available.
   */
  public final int getDescent()
  {
    if(this.fontMetrics != null) {
      return(this.fontMetrics.getDescent());
    }
    return(0);
  }

  /**
   * Create a TextStyle set to the specified parameters.
   */
  public TextStyle(Component c, Font f, Color tc, Color bc, int justy)
  {
    this.font = f;
    // Metrics need both a font and a component; without either they stay null until setFont,
    // setComponent or getFontMetrics supplies them.
    if(this.font == null || c == null) {
      this.fontMetrics = null;
    } else {
      this.fontMetrics = c.getFontMetrics(this.font);
    }
    this.backColor = bc;
    this.textColor = tc;
    this.justification = justy;
    this.cellType = 0;
    this.component = c;
    return;
  }

  /**
   * Get the textColor attribute.
   */
  public final Color getTextColor()
  {
    return(textColor);
  }

  /**
   * Get the font attribute.
   */
  public final Font getFont()
  {
    return(this.font);
  }

  /**
   * This requires a component whenever f is not null; a null font keeps the old metrics.
   */
  public final void setFont(Font f)
  {
    this.font = f;
    if(this.font != null) {
      this.fontMetrics = this.component.getFontMetrics(this.font);
    }
    return;
  }

  public final int getJustification()
  {
    return(this.justification);
  }

  /**
   * Set the text color.
   */
  public final void setTextColor(Color tc)
  {
    this.textColor = tc;
    return;
  }

  /**
   * Get the backColor attribute.
   */
  public final Color getBackColor()
  {
    return(this.backColor);
  }

  /**
   * This restores what beginDrawing saved, so calls must be paired, with beginDrawing first on the
   * same Graphics.
   */
  public final void endDrawing(java.awt.Graphics g)
  {
    g.setFont(this.savedFont);
    g.setColor(this.savedColor);
    return;
  }

  /**
   * Toolkit metrics allow the font to be set before any component exists.
   */
  final void setFontFromToolkit(Font f, Toolkit tk)
  {
    this.font = f;
    if(this.font != null) {
      this.fontMetrics = tk.getFontMetrics(this.font);
    }
    return;
  }

  public final void setCellType(int a)
  {
    this.cellType = a;
    return;
  }

  final void setComponent(Component c)
  {
    this.component = c;
    if(this.font != null) {
      this.fontMetrics = this.component.getFontMetrics(this.font);
    }
    return;
  }

  public final int getLeading()
  {
    if(this.fontMetrics != null) {
      return(this.fontMetrics.getLeading());
    }
    return(0);
  }

  public final void setItems(String s[])
  {
    this.items = s;
    return;
  }

  public final void setJustification(int a)
  {
    this.justification = a;
    return;
  }

  /**
   * Metrics are computed lazily here, so this may be the first point that needs the component.
   */
  public final FontMetrics getFontMetrics()
  {
    if(this.fontMetrics == null && this.font != null) {
      this.fontMetrics = this.component.getFontMetrics(this.font);
    }
    return(this.fontMetrics);
  }

  /**
   * Create a TextStyle set to the specified parameters.
   * @param c the Component this TextStyle will be associated with.
   * @param f the text Font
   * @param tc the text Color
   * @param bc the background Color
   * @param justy the table cell justification
   * @param ctype the table cell type
   */
  public TextStyle(Component c, Font f, Color tc, Color bc, int justy, int ctype)
  {
    this(c, f, tc, bc, justy);
    this.cellType = ctype;
    return;
  }

  /**
   * Creates and returns a copy of this TextStyle.
   * Font, colors and items are duplicated if they exist.
   */
  public synchronized Object clone()
  {
    Font f = null;
    if(this.font != null) {
      f = new Font(this.font.getName(), this.font.getStyle(), this.font.getSize());
    }
    Color tc = null;
    if(this.textColor != null) {
      tc = new Color(this.textColor.getRGB());
    }
    Color bc = null;
    if(this.backColor != null) {
      bc = new Color(this.backColor.getRGB());
    }
    int justy = 0;
    if(this.justification != 0) {
      justy = this.justification;
    }
    int cellType = 0;
    if(this.cellType != 0) {
      cellType = this.cellType;
    }
    String[] items = null;
    if(this.items != null) {
      items = new String[this.items.length];
      for(int i = 0; i < this.items.length; i++) {
        items[i] = this.items[i];
      }
    }
    return(new TextStyle(this.component, f, tc, bc, justy, cellType, items));
  }

  public final int getHeight()
  {
    if(this.fontMetrics != null) {
      return(this.fontMetrics.getHeight());
    }
    return(0);
  }

  protected void finalize()
  {
    this.font = null;
    this.fontMetrics = null;
    this.backColor = null;
    this.textColor = null;
    this.component = null;
    this.items = null;
    return;
  }

  public final int getCellType()
  {
    return(this.cellType);
  }

  final Component getComponent()
  {
    return(this.component);
  }

  /**
   * Create a TextStyle set to the specified parameters.
   * @param c the Component this TextStyle will be associated with.
   * @param f the text Font
   * @param tc the text Color
   * @param bc the background Color
   * @param justy the table cell justification
   * @param ctype the table cell type
   * @param i an array containing the items
   */
  public TextStyle(Component c, Font f, Color tc, Color bc, int justy, int ctype, String i[])
  {
    this(c, f, tc, bc, justy);
    this.cellType = ctype;
    this.items = i;
    return;
  }

  /**
   * Returns a new style whose attributes are taken from the first of style3, style2, style1
   * that sets them, falling back to this style; returns this style if all are null.
   */
  final TextStyle mergeStyles(TextStyle style1, TextStyle style2, TextStyle style3)
  {
    TextStyle newStyle;
    newStyle = this;
    // When all three arguments are null this style itself is returned, not a copy.
    if(style3 != null || style2 != null || style1 != null) {
      Font font = null;
      Color textColor = null;
      Color backColor = null;
      int justification = 0;
      int cellType = 0;
      String items[] = null;
      if(style3 != null && style3.font != null) {
        font = style3.font;
      } else if(style2 != null && style2.font != null) {
        font = style2.font;
      } else if(style1 != null && style1.font != null) {
        font = style1.font;
      } else {
        font = this.font;
      }
      if(style3 != null && style3.textColor != null) {
        textColor = style3.textColor;
      } else if(style2 != null && style2.textColor != null) {
        textColor = style2.textColor;
      } else if(style1 != null && style1.textColor != null) {
        textColor = style1.textColor;
      } else {
        textColor = this.textColor;
      }
      if(style3 != null && style3.backColor != null) {
        backColor = style3.backColor;
      } else if(style2 != null && style2.backColor != null) {
        backColor = style2.backColor;
      } else if(style1 != null && style1.backColor != null) {
        backColor = style1.backColor;
      } else {
        backColor = this.backColor;
      }
      if(style3 != null && style3.justification != 0) {
        justification = style3.justification;
      } else if(style2 != null && style2.justification != 0) {
        justification = style2.justification;
      } else if(style1 != null && style1.justification != 0) {
        justification = style1.justification;
      } else {
        justification = this.justification;
      }
      if(style3 != null && style3.cellType != 0) {
        cellType = style3.cellType;
      } else if(style2 != null && style2.cellType != 0) {
        cellType = style2.cellType;
      } else if(style1 != null && style1.cellType != 0) {
        cellType = style1.cellType;
      } else {
        cellType = this.cellType;
      }
      if(style3 != null && style3.items != null) {
        items = style3.items;
      } else if(style2 != null && style2.items != null) {
        items = style2.items;
      } else if(style1 != null && style1.items != null) {
        items = style1.items;
      } else {
        items = this.items;
      }
      newStyle = new TextStyle(this.component, font, textColor, backColor, justification, cellType, items);
    }
    return(newStyle);
  }

  public final String[] getItems()
  {
    return(this.items);
  }

  public final void beginDrawing(Graphics g)
  {
    this.savedFont = g.getFont();
    this.savedColor = g.getColor();
    return;
  }

  public final int getAscent()
  {
    if(this.fontMetrics != null) {
      return(this.fontMetrics.getAscent());
    }
    return(0);
  }
}
