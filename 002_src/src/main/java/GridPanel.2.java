import java.applet.Applet;
import java.awt.Adjustable;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.StringTokenizer;
import java.util.Vector;

/*========================================================================*/
/** Panel that draws a grid of cells with row and column headers,
// scrollbars, cell selection and in-cell editing.
*/
public class GridPanel
	extends Panel
	implements GridListener, AdjustmentListener, KeyListener, FocusListener, Serializable
{
  /**
   * @serial the width of each column
   */
  private RunLengthVector colWidths = null;
  /**
   * @serial the minimum width of each column
   */
  private RunLengthVector minColWidths = null;
  private Vector sortEnabled = null;
  /**
   * @serial the height of each row
   */
  private RunLengthVector rowHeights = null;
  private Vector rowData = null;
  /**
   * @serial the number of rows in the grid
   */
  private int numRows = 0;
  private Rectangle dirtyRect = null;
  /**
   * @serial the number of columns in the grid
   */
  private int colCount = 0;
  /**
   * @serial one entry per cell, non-zero when the cell is selected
   */
  private RunLengthVector cellSelection = null;
  /**
   * @serial color to highlight selections with
   */
  private Color highlightColor = null;
  /**
   * @serial text color to highlight selections with
   */
  private Color highlightTextColor = null;
   /**
   * @serial background color of the cells in the sort column
   */
  private Color sortColumnColor = null;
  /**
   * @serial the text attributes of the grid contents
   */
  private TextStyle gridAttributes = null;
  /**
   * @serial the text attributes of the headers
   */
  private TextStyle headerAttributes = null;
  /**
   * @serial the attribute table
   */
  private AttributeTable cellAttributes = null;
  /**
   * @serial option flags
   */
  private int flags = 0;
  /**
   * @serial the color to draw grid lines with
   */
  private Color gridLineColor = null;
  private GridCellRenderer cellRenderer = null;

  private Dimension gridSize;
  /**
   * @serial the padding between the cell edges and the cell text.
   */
  private Point cellPadding;
  /**
   * @serial the vertical scrollbar
   */
  private Scrollbar vScrollbar = null;
  /**
   * @serial vertical scrollbar display policy
   */
  private int vScrollPolicy;
  /**
   * @serial the height of the column headers
   */
  private int colHeaderHeight = 0;
  /**
   * @serial the horizontal scrollbar
   */
  private Scrollbar hScrollbar = null;
  /**
   * @serial horizontal scrollbar display policy
   */
  private int hScrollPolicy;
  private Rectangle gridBounds = null;
  /**
   * @serial how far the grid contents are scrolled.
   */
  private Point scrollOffset;
  /**
   * @serial the width in pixels of the border drawn around the
   * contents.
   */
  private int borderWidth = 0;
  /**
   * @serial the requested row height, negative for automatic
   */
  private int defaultRowHeight = 0;
  /**
   * @serial the row height in use
   */
  int defaultRowHeight2 = 0;
  /**
   * @serial the width of the row headers
   */
  private int rowHeaderWidth = 0;
  private int colResizeMode = 0;
  private int scrollUnit = 1;
  /**
   * @serial true when the column header height follows the header font
   */
  private boolean autoHeaderHeight = false;
  private transient boolean dirty = false;
  private transient int extraHeight = 0;
  private transient int pressedRow = 0;
  private transient int pendingEditRow = 0;
  // column whose cells are drawn with sortColumnColor, 0 for none
  private transient int sortColumn = 0;
  private transient int sortOrder = 1;
  private transient boolean atBottomEdge = false;
  private transient boolean atRightEdge = false;
  private transient Point anchorCell = null;
  private transient Point dragStart = null;
  /**
   * the cell being edited, may be null.
   */
  private transient Point editCell = null;
  private transient Point selectionAnchor = null;
  private transient Point dragCell = null;
  private transient int resizeCol = 0;
  private transient int resizeRow = 0;
  private transient int dragMode = 0;
  private transient int dragOffset = 0;
  private transient int hScrollAmount = 0;
  private transient boolean editing = false;
  private transient boolean ignoreScroll = false;
  private transient boolean layoutPending = false;
  /**
   * the vertical scrollbar, or a stand-in when there is none
   */
  transient Adjustable vAdjustable = null;
  /**
   * the horizontal scrollbar, or a stand-in when there is none
   */
  transient Adjustable hAdjustable = null;
  private transient Image offscreenImage = null;
  private transient Image backImage = null;
  private transient Cursor currentCursor = null;
  private transient Component editor = null;
  private transient Vector pendingEdits = null;
  private transient Vector gridListeners = null;
  private transient Choice choiceEditor = null;
  private transient String[] choiceItems = null;
  private transient TextArea editTextArea = null;
  /**
   * true while drawing for the printer
   */
  transient boolean inPrinting = false;
  /**
   * the clipping rectangle used while printing
   */
  transient Rectangle clipRect = null;
  transient Applet applet = null;
  /**
   * the last grid that received a focus event.  Used to
	// end editing when focus moves between grids
   */
  private static GridPanel focusedGrid;

  public final static int RESIZE_ROWS = 0x00000020;
  private final static int FLAG_ROWSELECTION = 0x00000002;
  final static int AUTOSIZE_ROWS = 0x00800000;

  /*--------------------------------------------------------*/
  /** finds the column border at a point of the column header.
   *
   * @return the column left of the border, 0 left of the first column,
   * or -1 when the point is not on a border
   */
  private int findColumnBorder(int x, int y)
  {
    // Borders are hit within 3 pixels of a column edge, and the last column gets 3 extra pixels so
    // its right border can be grabbed past the end of the header.
    int col = -1;
    Rectangle headerRect = colHeaderCellRect(0);
    int shift = 0;
    if(hAdjustable!=null)
      shift = -scrollOffset.x;
    // The header strip is shifted by the scroll offset and widened by the 3-pixel grab margin, but
    // never past the right edge of the panel.
    headerRect.width = Math.min(getSize().width - headerRect.x, headerRect.width + shift + 3);
    if(headerRect.contains(x, y))
    {
      for(int c = 1; c<=colCount; c++)
      {
	Rectangle cellRect = colHeaderCellRect(c);
	if(c==colCount)
	  cellRect.width += 3;
	if(shift!=0)
	  cellRect.translate(shift, 0);
	if(cellRect.contains(x, y))
	{
	  // A point within 3 pixels of a column's left edge belongs to the border of the column before
	  // it; one near the right edge belongs to this column, with a 6-pixel zone for the last
	  // column.
	  if(x<=cellRect.x+3)
	    col = c-1;
	  else if(c==colCount && x>=cellRect.x+cellRect.width-6
		  || x>=cellRect.x+cellRect.width-3)
	    col = c;
	}
      }
      return col;
    }
    // A point left of the headers, up to 3 pixels before them, counts as the border left of the
    // first column.
    if(x>=headerRect.x-3)
      col = 0;
    return col;
  }

  public Color getGridBackground()
  {
    return getGridAttributes().getBackColor();
  }

  /*-----------------------------------------------------------*/
  /** set the minimum column widths from a comma delimited list;
   * columns left over get a minimum width of 3.
   */
  public void setMinColWidths(String s)
  {
    if(s!=null)
    {
      StringTokenizer tokenizer = new StringTokenizer(s, ", ");
      int defaultMinWidth = 3;
      // Tokens are read in column order; a value that is not a number makes Integer.parseInt throw
      // NumberFormatException, and columns with no token get the minimum of 3.
      for(int col=1; col<=colCount; col++)
      {
	if(tokenizer.hasMoreTokens())
	  setMinColWidth(col, Integer.parseInt(tokenizer.nextToken()));
	else
	  setMinColWidth(col, defaultMinWidth);
      }
      return;
    }
  }

  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    // The transient fields are not restored by default serialization, so initialize rebuilds them
    // and the font metrics are taken again from this component.
    stream.defaultReadObject();
    initialize();
    if(gridAttributes!=null)
    {
      gridAttributes.component = this;
      if(gridAttributes.font!=null)
	gridAttributes.fontMetrics = getFontMetrics(gridAttributes.font);
      else
	gridAttributes.fontMetrics = null;
    }
    if(headerAttributes!=null)
    {
      headerAttributes.component = this;
      if(headerAttributes.font!=null)
	headerAttributes.fontMetrics = getFontMetrics(headerAttributes.font);
      else
	headerAttributes.fontMetrics = null;
    }
    // vAdjustable and hAdjustable are never left null; without a real scrollbar a
    // VirtualAdjustable keeps the scroll position.
    if(vScrollbar==null)
      vAdjustable = new VirtualAdjustable(Scrollbar.VERTICAL);
    else
      vAdjustable = vScrollbar;
    if(hScrollbar==null)
      hAdjustable = new VirtualAdjustable(Scrollbar.HORIZONTAL);
    else
      hAdjustable = hScrollbar;
  }

  public void addNotify()
  {
    super.addNotify();
    updateLayout(getSize().width, getSize().height);
  }

  public void doMouseMoved(MouseEvent evt)
  {
    if(!isEnabled())
      return;
    doSetCursor(evt);
  }

  /*--------------------------------------------------------*/
  /** draws the corner where the row and column headers meet.
   */
  public void drawIntersection(Graphics g, Rectangle r)
  {
    g.setClip(r.x, r.y, r.width, r.height);
    TextStyle header = getColHeaderAttributes(0);
    if(!isEnabled())
    {
      g.setColor(Color.lightGray);
      g.fillRect(r.x, r.y, r.width, r.height);
      g.setColor(Color.darkGray);
    }
    else
    {
      g.setColor(header.getBackColor());
      g.fill3DRect(r.x, r.y, r.width-1, r.height-1, true);
      g.setColor(Color.black);
    }
    g.drawLine(r.x, r.y+r.height-1, r.x+r.width, r.y+r.height-1);
    g.drawLine(r.x+r.width-1, r.y, r.x+r.width-1, r.y+r.height);
  }

  private final String[] getCellItems(int col, int row)
  {
    TextStyle attributes = getCellAttributes(col, row);
    String[] items = attributes.getItems();
    if(attributes!=getGridAttributes())
      attributes = null;
    return items;
  }

  /*--------------------------------------------------------*/
  /** scrolls the grid so that the given cell is visible.
   */
  public void revealCell(int col, int row)
  {
    // The horizontal axis is revealed and synced before the vertical one, each scroll step
    // following its own reveal.
    revealCellAxis(new Point(col, row), true);
    if(hAdjustable!=null)
      syncHorizontalScroll();
    revealCellAxis(new Point(col, row), false);
    if(vAdjustable!=null)
      syncVerticalScroll();
  }

  public void drawCell(Graphics g, Point cell, Rectangle r, boolean highlighted)
  {
    // set up the clip rectangle
    Rectangle clipRect = null;
    // While printing, the printer clip rectangle is used instead of the clip of the Graphics.
    if(this.inPrinting && this.clipRect!=null)
    {
      clipRect = this.clipRect;
    }
    else
    {
      clipRect = g.getClipBounds();
    }
    // The clip is narrowed to the cell so its drawing cannot spill into neighbouring cells, and
    // the full clip is restored before the grid lines are drawn.
    Rectangle clip = r.intersection(clipRect);
    g.setClip(clip.x, clip.y, clip.width, clip.height);
    TextStyle attributes = getCellAttributes(cell.x, cell.y);
    g.setColor(Color.black);
    // Highlight wins over the sort column color, which wins over the cell background; a disabled
    // grid shows no highlight.
    if(highlighted && isEnabled())
      g.setColor(getHighlightColor());
    else if(sortColumn!=0 && cell.x==sortColumn && sortColumnColor!=null)
      g.setColor(sortColumnColor);
    else
      g.setColor(attributes.getBackColor());
    g.fillRect(r.x, r.y, r.width, r.height);
    // the cell being edited shows its editor instead of its contents
    if(editCell==null || !cell.equals(editCell))
    {
      r.grow(0, 0);
      clip = r.intersection(clipRect);
      g.setClip(clip.x, clip.y, clip.width, clip.height);
      String text = getCellText(cell.x, cell.y);
      int cellType = attributes.getCellType();
      // Cell type 6 draws the cell data as an image, and only when that data is an Image.
      if(cellType==6)
      {
	// image cell
	Object data = getCellData(cell.x, cell.y);
	if(data!=null && data instanceof Image)
	  drawCellImage(g, (Image)data, cell, r);
      }
      else
      {
	// Padding is taken off only while the text is drawn, and given back afterwards so the grid
	// lines use the full cell rectangle.
	r.grow(-cellPadding.x, -cellPadding.y);
	if(!text.equals(""))
	{
	  if(highlighted && isEnabled())
	    g.setColor(getHighlightTextColor());
	  else
	    g.setColor(isEnabled() ? attributes.getTextColor() : Color.lightGray);
	  g.setFont(attributes.getFont());
	  // Types 3 and 4 wrap their text, and that text is formatted before it is drawn.
	  boolean wrapText = cellType==3 || cellType==4;
	  if(wrapText)
	    text = formatCellText(text);
	  TextRenderer.drawString(g, text, r, attributes.getJustification(), attributes.getFontMetrics(), wrapText);
	}
	r.grow(cellPadding.x, cellPadding.y);
      }
    }
    g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
    g.setColor(gridLineColor);
    if(isColLines())
      g.drawLine(r.x+r.width-1, r.y, r.x+r.width-1, r.y+r.height-1);
    if(isRowLines())
      g.drawLine(r.x, r.y+r.height-1, r.x+r.width-1, r.y+r.height-1);
    if(attributes!=getGridAttributes())
      attributes = null;
  }

  /** Creates a grid.
   *
   * @param rows indicates the initial number of rows in the grid
   *
   * @param cols indicates the initial number of columns in the grid
   * @param defaultRowHeight
   * if this is set to a negative number, then the row height is determined automatically.
   *
   * @param rowHeaderWidth indicates how wide the row headers are.
   *
   * @param inColHeaderHeight indicates the height of the column headers
   * in pixels, or a negative number to size them from the header font.
   *
   * @param colWidths the initial column widths; missing entries are 100.
   *
   * @param gridAttrs is a text style that contains the format of the grid contents
   *
   * @param headerAttrs is a text style that contains the format of the grid header
   *
   * @param vScrollPolicy vertical scrollbar display policy, 0, 1 or 2
   *
   * @param scrollPolicy horizontal scrollbar display policy, 0, 1 or 2
   *
   * @param gridOptions grid option flags
   */
  public GridPanel(int rows, int cols, 
	int defaultRowHeight, int rowHeaderWidth,
		   int inColHeaderHeight, int colWidths[],
	TextStyle gridAttrs, TextStyle headerAttrs,
		   int vScrollPolicy, int scrollPolicy, int gridOptions)
  {
    // Without a layout manager the scrollbars keep the bounds the grid gives them.
    setLayout(null); // no layout when there are scrollbars involved
    initialize();
    
    // set up the basic grid
    gridBounds =  new Rectangle();
    gridLineColor = Color.lightGray;
    gridSize = new Dimension(0,0);
    flags = gridOptions;
    borderWidth = isThreeDBorder() ? 1 : 0;
    
    rowHeights = new RunLengthVector(rows, 0);
    this.colWidths = new RunLengthVector(cols, 0);
    this.minColWidths = new RunLengthVector(cols, 0);

    sortEnabled = new Vector(cols, 10);
    rowData = new Vector(rows, 10);

    // set gridAttributes
    if(gridAttrs!=null)
    {
      gridAttributes = (TextStyle)gridAttrs.clone();
    }
    else
    {
      // With no text style given, the grid uses 12-point plain SansSerif, black on white.
      gridAttributes = new TextStyle(this, new Font("SansSerif", Font.PLAIN, 12),
	Color.black, Color.white, 1, 1);
    }

    // set headerAttributes 
    if(headerAttrs!=null)
    {
      headerAttributes = (TextStyle)headerAttrs.clone();
    }
    else
    {
      headerAttributes = new TextStyle(this, new Font("SansSerif", Font.BOLD, 12),
	Color.black, Color.lightGray, 1, 1);
    }

    // allocate the attribute table
    cellAttributes = new AttributeTable(rows, cols);

    // allocate the rows and columns
    resizeRows(rows);
    resizeCols(cols);

    // set up other internal state
    cellPadding = new Point(2, 2);
    scrollOffset = new Point(0, 0);

    highlightColor = SystemColor.textHighlight;
    highlightTextColor = SystemColor.textHighlightText;

    // A negative requested height sizes rows from the taller of the grid and header fonts plus top
    // and bottom padding; with a 14-pixel font and padding 2 that is 18.
    if(defaultRowHeight<0)
    {
      defaultRowHeight2 = 
	Math.max(gridAttributes.getHeight()+cellPadding.y*2,
	headerAttributes.getHeight()+cellPadding.y*2);
    }
    else if(defaultRowHeight>=0)
    {
      defaultRowHeight2 = defaultRowHeight;
    }
    this.defaultRowHeight = defaultRowHeight;
    rowHeights.setRunValue(defaultRowHeight2);

    // initialize the column widths to something
    for(int i=0; i<cols; i++)
    {
      // Widths come from the array while it has entries; the rest of the columns get 100.
      if(colWidths != null && (i < colWidths.length))
      {
	this.colWidths.setValueAt(i, colWidths[i]);
      }
      else
      {
	this.colWidths.setValueAt(i, 100);
      }
    }
    
    // and now the minColWidths...
    minColWidths.setRunValue(3);

    this.rowHeaderWidth = rowHeaderWidth;
    if (inColHeaderHeight>=0)
    {
      colHeaderHeight = inColHeaderHeight;
    }
    else if(inColHeaderHeight<0)
    {
      autoHeaderHeight = true;
      // An automatic header height is the header font height plus padding on both sides plus 1
      // pixel: a 14-pixel font with padding 2 gives 19.
      colHeaderHeight = headerAttributes.getHeight() + cellPadding.y * 2+1;
    }
    // set up scrollbar information
    updateSizes(true, true);

    // One selection entry per cell, all unselected to start.
    cellSelection = new RunLengthVector(numRows * colCount, 0);
    dirtyRect = new Rectangle();

    // 0, 1 and 2 are the valid scrollbar display policies
    switch (vScrollPolicy)
    {
      case 0:
      case 1:
      case 2:
	this.vScrollPolicy = vScrollPolicy;
	break;
      default:
	throw new IllegalArgumentException("illegal\tvertical scrollbar "
	+ "display policy");
    }
    switch (scrollPolicy)
    {
      case 0:
      case 1:
      case 2:
	this.hScrollPolicy = scrollPolicy;
	break;
      default:
	throw new IllegalArgumentException("illegal\thorizontal scrollbar "
	+ "display policy");
    }

    // component, container, focus, key, mouse, mouse motion, window,
    // action and adjustment events
    enableEvents(511L);
    setSize(new Dimension(150,100));
    this.addFocusListener(this);
    createGridData();
  }
  public Component getEditor()
  {
    if(editCell!=null)
      return editor;
    return null;
  }

  /*--------------------------------------------------------*/
  /** getRowHeight gets the height of a row
  // @param row has a row number
  */
  public int getRowHeight(int row)
  {
    if(row==0)
    {
      // Row 0 is the header row; rows 1 to numRows come from rowHeights, and any other row has
      // height 0.
      if(defaultRowHeight<0)
      {
	return Math.max(gridAttributes.getHeight()+cellPadding.y*2,
	headerAttributes.getHeight()+cellPadding.y*2);
      }
      else
	return defaultRowHeight2;
    }
    else if(row>0 && row <=numRows)
    {
      return rowHeights.getRunValue(row-1);
    }
    return 0;
  }
  /*--------------------------------------------------------*/
  /** sets the attributes of a whole row.
   *
   * @param row the row
   * @param attributes the new attributes for the row
   */
  public void setRowAttributes(int row, TextStyle attributes, 
	boolean updateImmediately)
  {

    cellAttributes.set(0, row,
    (attributes!=null ? attributes : null));

    // Rows are resized to fit their new attributes only when AUTOSIZE_ROWS is set.
    if((flags&GridPanel.AUTOSIZE_ROWS)!=0)
      autoResizeRow(row, false);
    if (updateImmediately && isShowing())
	repaintGrid();
  }
  /*--------------------------------------------------------*/
  /** Override the repaint method to paint the rect right away.
   */    
  public synchronized void repaint(long tm, int x, int y, int width, int height)
  {
    // The rectangle is painted at once through the buffered paint instead of being queued;
    // synchronized keeps two repaints from drawing at the same time.
    Graphics g = getGraphics();
    paintBuffered(g, new Rectangle(x, y, width, height));
    g.dispose();
    g = null;
  }
  /**
   * creates the horizontal scrollbar unless the policy (2) never shows it
   */
  private void ensureHorizontalScrollbar()
  {
    // Policy 2 never shows the horizontal scrollbar, so it is never created; otherwise it is
    // created only once.
    if ((hScrollbar == null) && (hScrollPolicy != 2))
    {
      hScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
      add(hScrollbar);
      hScrollbar.addAdjustmentListener(this);
    }
  }
  /**
   * draws the header of a row
   */
  public void drawHeaderRow(Graphics g, int row, Rectangle r)
  {
    TextStyle title = null;
    // set up the clip rectangle
    Rectangle clipRect = null;
    if(this.inPrinting && this.clipRect!=null)
    {
      clipRect = this.clipRect;
    }
    else
    {
      clipRect = g.getClipBounds();
    }
    Rectangle clip = r.intersection(clipRect);
    // set the clip rectangle
    g.setClip(clip.x, clip.y, clip.width, clip.height);
    title = getRowHeaderAttributes(row);
    if (!isEnabled())
    {
	g.setColor(Color.lightGray); // Disabled Background
	g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(Color.darkGray);  // Disabled top, left shadow
	g.drawRect(r.x-1, r.y-1, r.width, r.height);
	g.setColor(Color.white);
    }
    else
    {
      g.setColor(title.getBackColor()); // Background
      g.fill3DRect(r.x, r.y, r.width-1, r.height-1, true);
      g.setColor(Color.black);
      g.drawLine(r.x, r.y+r.height-1, r.x+r.width,r.y+r.height-1);
      g.drawLine(r.x+r.width-1, r.y, r.x+r.width-1,r.y+r.height);
      g.setColor(title.getTextColor());
    }

    r.grow(-1, 0);
	clip = r.intersection(clipRect);
	// set the clip rectangle
	g.setClip(clip.x, clip.y, clip.width, clip.height);

    r.grow(-cellPadding.x, -cellPadding.y);
    g.setFont(title.getFont() );
      TextRenderer.drawString(g, getRowHeaderText(row), r, title.getJustification(), title.getFontMetrics(), false) ;		

    // set the clip rectangle
    g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
  }
  /**
   * sets the grid attributes, repainting if the grid is showing.
   *
   * @param attributes new grid text style
   */
  public void setGridAttributes(TextStyle attributes)
  {
    setGridAttributes(attributes, isShowing());
  }

  /**
   * Tell the grid whether we are drawing for the printer or not
   *
   * @param onPrint true when drawing for the printer
   */
  public void setInGridPrinter(boolean onPrint)
  {
    inPrinting = onPrint;
  }

  /**
   * ends editing in the grid that had focus before.
   */
  public void focusGained(FocusEvent evt)
  {
    // Focus may come from the grid or from one of its child components, such as an editor; in that
    // case the parent is taken as the grid.
    GridPanel gp = null;
    if(evt.getSource() instanceof GridPanel)
      gp = (GridPanel)evt.getSource();
    else
      gp = (GridPanel)((Component)evt.getSource()).getParent();
    // Moving focus to another grid ends the edit in the previous one, committing it, before this
    // grid is recorded as the focused one.
    if(gp!=focusedGrid)
    {
      if(focusedGrid!=null)
      {
	if(focusedGrid.editCell!=null)
	{
	  focusedGrid.endEdit(true);
	}
      }
      focusedGrid = gp;
      // Focus is requested again for the child component that gained it, so it keeps focus once
      // the grid switch is done.
      if(!(evt.getSource() instanceof GridPanel))
      {
	((Component)evt.getSource()).requestFocus();
      }
    }
  }

  /**
   * inserts a row before the given row number
   *
   * @param row the number to insert the new row before (this number will now
   * contain a new blank row)
   */
  public void insertRow(int row)
  {
    insertRows(row, 1);
  }

  /*----------------------------------------------------------*/
  /** Set the height of the column headers
   *
   * @param colHeaderHeight the pixel height of the column header.
   */
  public void setColHeaderHeight(int colHeaderHeight)
  {
    setColHeaderHeight(colHeaderHeight, isShowing());
  }
  /*----------------------------------------------------------*/
  /** get the sort order
   */
  public int getSortOrder()
  {
    return sortOrder;
  }
  /*-----------------------------------------------------------*/
  /**
   * selectRows will select the rows from one value to another.
   *
   * @param rowStart is the beginning row
   * @param rowEnd is the ending row
   * @param useAnchor keeps the current selection when true
   * @param repaintFlags repaints the changed cells when true
   *
   */
  void selectRows(int rowStart, int rowEnd, boolean useAnchor, boolean repaintFlags)
  {
    // An empty selection vector means the grid has no rows or no columns, so there is nothing to
    // select.
    if(cellSelection.getLength()<=0)
      return;
    Rectangle range = null;
    BitSet before = null, after;
    // The selection before the change is captured only when a repaint will follow, and the same
    // test later guards the use of it.
    if (repaintFlags && isShowing() ) before = getSelectedCellSet();

    if(!useAnchor)
    {
      cellSelection.setRunValue(0);
    }

    for(int f = rowStart; f<=rowEnd; f++)
    {
      // Marks row f in every column; entries for one row lie numRows apart, starting at f-1, once
      // per column.
      cellSelection.setStrided(f - 1, numRows, colCount, 1);
    }
    unionSelectionRect(1, rowStart, colCount, rowEnd - rowStart + 1);
    processGridEvent(new GridEvent(this, 1010, 0, 0, rowStart));
    range = null;
    if(repaintFlags && isShowing())
    {
      after = getSelectedCellSet();
	// Only cells whose selection state changed are repainted: the xor of the sets before and after
	// leaves just those bits.
	BitSet redraw = (BitSet)before.clone();
	redraw.xor(after);
	paintHighlights(redraw);
    }
  }
   /*-----------------------------------------------------------*/
  /**
   * Returns true if the cell's type is 4.
   */
  private boolean isSelectedCell(int col, 
    int row)
  {
    return getCellType(col, row)==4;
  }
  /*-----------------------------------------------------------*/
  /**
   * selectRange uses two Points to select a rectangular range of cells.  If
   * an x or y value of the first Point is zero, the value of the second Point
   * is used in its place.
   *
   * @param ptl1 is the beginning of the range
   * @param ptl2 is the end of the range
   *
   * @param useAnchor keeps the current selection when true
   * @param repaintFlags repaints the changed cells when true
   */
  public void selectRange(Point ptl1, Point ptl2, boolean useAnchor, boolean repaintFlags)
  {
    if(cellSelection.getLength()<=0)
      return;
    Point rp1 = new Point(ptl1.x, ptl1.y);
    Point rp2 = new Point(ptl2.x, ptl2.y);
    BitSet before = null, after;
    if (repaintFlags && isShowing() ) before = getSelectedCellSet();
      int tempVar;
      // A zero coordinate in the first point means a whole row or column, so the second point's
      // value is taken for both ends; otherwise the ends are ordered so the loops run from low to
      // high.
      if(rp1.x==0)
	rp1.x = rp2.x;
      else if(rp1.x>rp2.x)
      {
	tempVar = rp1.x;
	rp1.x = rp2.x;
	rp2.x = tempVar;
      }
      if(rp1.y==0)
	rp1.y = rp2.y;
      else if(rp1.y>rp2.y)
      {
	tempVar = rp1.y;
	rp1.y = rp2.y;
	rp2.y = tempVar;
      }

    // Without the anchor the old selection is cleared before the new range is set; with it the
    // range is added to what is already selected.
    if(!useAnchor)
    {
      cellSelection.setRunValue(0);
    }

    int ref;
    for(int c = rp1.x; c<=rp2.x; c++)
    {
      for(int r = rp1.y; r<=rp2.y; r++)
      {
	// Cells are stored column-major with numRows entries per column: cell (c, r) sits at
	// (c-1)*numRows+r-1, so with 10 rows cell (3, 2) is entry 21.
	ref = (c-1)*numRows+r-1;
	cellSelection.setValueAt(ref, 1);
      }
    }
    unionSelectionRect(rp1.x, rp1.y, rp2.x-rp1.x+1, rp2.y-rp1.y+1);
    // Listeners are told about the change after the selection vector is updated, so they see the
    // new state.
    processGridEvent(new GridEvent(this, 1010, 0, rp1.x, rp1.y));
    if(repaintFlags && isShowing())
    {
      after = getSelectedCellSet();
	BitSet redraw = (BitSet)before.clone();
	redraw.xor(after);
	paintHighlights(redraw);
    }
  }

  public boolean getResizeRows()
  {
    return (hasOption(GridPanel.RESIZE_ROWS)?true:false);
  }
  /**
   * returns the header rectangle of a column, or of all columns for 0.
   */
  private Rectangle colHeaderCellRect(int col)
  {
    Rectangle rect = getColHeaderRect();
    if(col!=0)
    {
      // A column's header starts after the widths of all columns before it; column 0 spans every
      // column.
      rect.x += getColWidths(1, col-1);
      rect.width = getColWidths(col, 1);
    }
    else
      rect.width = getColWidths(1, colCount);
    return rect;
  }
  /**
   * cellToRect returns the pixel rectangle of a cell.
   *
   * @return the rectangle of the cell in the grid contents
   */
  public Rectangle cellToRect(Point pt)
  {	
    // build the rect
    Rectangle gridRect = getContentRect(false,false);
    int dxTo = 0,
    dyTo = 0;
    // Row and column 1 start at the content origin; later cells are offset by the summed sizes of
    // the cells before them.
    if(pt.x>1) 
      dxTo = getColWidths(1, pt.x-1);
    if(pt.y>1) 
      dyTo = getRowHeights(1, pt.y-1);
    return new Rectangle(gridRect.x+dxTo, gridRect.y+dyTo,
    getColWidth(pt.x), getRowHeight(pt.y));
 }
  /*-----------------------------------------------------------*/
  /** return the comma delimited minimum column widths.
   */
  public String getMinColWidths()
  {
    String s = "";
    if(colCount>0)
    {
      s += getMinColWidth(1);
      // Widths are joined with commas and no spaces; setMinColWidths reads them back, since it
      // splits on commas and spaces.
      for(int i=2; i<=colCount; i++)
      {
	s += ","+getMinColWidth(i);
      }
    }
    else
      return s;
    return s;
  }
  /**
   * Turn row selection on or off
   *
   * @param canSelect true if you want to allow row selections, false otherwise.
   */
  public void setRowSelection(boolean canSelect)
  {
    setFlag(FLAG_ROWSELECTION, canSelect);
  }
}
