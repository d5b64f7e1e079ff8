import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Hashtable;
import java.util.Vector;

public class TabPanel extends ScrollablePanel implements MouseListener,
MouseMotionListener {
/**
Tab style: tabs along the top edge.
*/
public static final int TOP = 1;

/**
Tab style: slanted tabs along the bottom edge, next to a horizontal scrollbar.
*/
public static final int BOTTOM = 2;

/**
Tab style: tabs along the right edge.
*/
public static final int RIGHT = 3;

/**
Tab style: tabs along the left edge.
*/
public static final int LEFT = 4;

/**
Tab style: notebook tabs along the bottom edge.
*/
public static final int NOTEBOOK = 5;

/**
Tab style: multiple rows of tabs along the top edge.
*/
public static final int MTOP = 6;

protected int m_nStyle; 

/** 
Horizontal offset of page edges against tab panel edges.  
The default is 10 pixels.
*/
public int m_nXOffset = 10;

/**
Vertical offset of page edges against tab panel edges.  The default is 10 pixels.
@see #getYOffset()
@see #setYOffset(int)
*/
public int m_nYOffset = 10;

/**
Height of tabs.  The 
default is 20 pixels.
@see #getTabHeight()
@see #setTabHeight(int)
*/
public int m_nTabHeight = 20;

/**
Offset of first tab against left edge of tab panel.  The default 
value is 25 pixels.  
@see #getFirstTabPos()
@see #setFirstTabPos(int)
*/
public int m_nFirstTabPos = 25;

/**
Horizontal width of tab beam.  When a TabPanel contains more tabs than
can be displayed, it is split into two parts, one part displaying the tabs, and
the other allowing the user to scroll through the tabs.  The beam separates
the two parts, and may be dragged to adjust the relative space allocated 
to each side.
*/
public int m_nBeamSize = 80; 

/**
Width of the raised side of a tilted tab.
*/
public int m_nTiltedWidth = 10;

/**
Indentation between the tab label and the edge of the tab.
*/
public int m_nLabelIndent = 5;

/**
Number of tabs in this tab panel.
*/
int tabCount;

/**
Last mouse x coordinate seen while dragging the beam.
*/
int dragStartX;

/** 
Currently selected tab.
*/
int selectedTab;

/**
Previously selected tab.  This is used to determine if the current
tab has changed to repaint
*/
int previousPageIndex;

/**
Index of the first visible tab.
*/
int firstVisibleTab;

/**
Height of the display font.
*/
int fontHeight = 20;

/**
X coordinate of the tab scrollbar mover.
*/
int beamX = 3 * m_nBeamSize;

/**
Index of the last visible tab.
*/
int lastVisibleTab = 0;

/**
The bottom row of tabs.  When using multi row tabs, a tab may not be
on the bottom row, but will drop to it when selected.
*/
int maxRow = 1;

Component currentPage;

/**
True while the beam is being dragged.
*/
boolean beamDragging;

/**
True if a half tab has been drawn.
*/
boolean halfTabShown;

/** 
If this is true, selecting a tab attaches and shows its page.
*/
boolean keepActivePageVisible = true;

/**
Set to true when the cursor passed over the beam.
*/
boolean beamHover;

/**
If this is true, the tab widths are measured again on the next paint.
*/
boolean layoutDirty = true;

/**
True if the tabs are overflowing. 
*/
boolean tabsOverflow;

/**
True if the tab label sizes have been measured.
*/
boolean tabsMeasured;

/**
True if top tabs are clipped to leave space for the beam.
*/
boolean overflowScroll;

/**
X and Y coordinates on the angled tab polygon.
*/
int[] polyX, polyY;

/**
Polygon representing a tab.
*/
Polygon tabPolygon;

/**
Tab row for each tab.  Used in MTOP orientation.
*/
int[] tabRows;

String osName;

/**
The font used when drawing tab labels.
*/ 
Font tabFont = new Font( "Dialog", Font.PLAIN, 12);

/**
Font measure handle for the the tab font.
*/
FontMetrics tabFontMetrics;

/**
User data structure that contains information pertaining to this tab.
*/
protected Vector pages = new Vector();

/**
Hashtable used for associating image IDs with images.
*/
Hashtable pageImages;

/**
Hashtable used for associated a previously rotated image with a tab label.
This makes redrawing the tabs with vertical labels much faster.
*/
Hashtable rotatedImageCache;

/**
Content holder panel; this contains the notebook contents.  It's ony used
for bottom-tilted tabbed panels.
*/
Panel contentHolder;


public void mouseReleased(MouseEvent e) {
	int x = e.getX();
	int y = e.getY();

	// Clicks that end on a scrollbar are ignored, so scrolling never selects a tab.
	if (getVScrollbar().getBounds().contains(x, y))
	return;
	if (getHScrollbar().getBounds().contains(x, y))
	return;

	// A release that ends a beam drag must not also select a tab. The page is only switched when
	// the tab under the pointer differs from the page shown last.
	if (!beamDragging && setSelected(x, y) != -1
	&& previousPageIndex != selectedTab) {
		ensureSelectedVisible();
		repaint();
	}

	// Dragging always ends on release, whether or not a tab was hit.
	beamDragging = false;
}

/*
Description:
Returns the position of the first tab.
*/
public int getFirstTabPos() {
	return m_nFirstTabPos;
}

/**
This routine measures the size of each tab displayed on the
tab control.  In particular, the tabWidth of each tab is calculated here
and stored away for later use.
*/
private void measureTabLabels() {
	tabFontMetrics = getFontMetrics(getFont());
	FontMetrics fm = tabFontMetrics;

	int numTabs = pages.size();
	int totalWidth = 0;
	tabsOverflow = false;

	for (int i = 0; i < numTabs; i++) {
		TabPage page = (TabPage)pages.elementAt(i);
		String label = page.label;
		Image image = getImage(page.imageId);
		int finalLabelSpacing, displayedLabelWidth;
		// Tab width is the text width plus the indent on both sides, plus the image width and a 3
		// pixel gap. Example: text 40, indent 5, image 16 gives 40 + 10 + 16 + 3 = 69.
		displayedLabelWidth = fm.stringWidth(label) + 2 * m_nLabelIndent;
		finalLabelSpacing = displayedLabelWidth;

		if (image != null) {
			finalLabelSpacing += image.getWidth(this) + 3;
			
			// If the image's width was not returned properly (Image is still
			// being loaded) then the finalLabelSpacing will not be accurate.
			// Setting layoutDirty makes paint measure the tabs again.
			if (image.getWidth(this) <= 0)
			layoutDirty = true;
		}

		page.tabWidth = finalLabelSpacing;
		totalWidth += finalLabelSpacing;
	}

	// If the total width of the tabs is greater than the display
	// area, display the tabs in an 'overflow' area.
	if ((m_nStyle == LEFT || m_nStyle == RIGHT)
	&& (totalWidth > getSize().height - 3 * m_nYOffset - m_nFirstTabPos) 
	|| m_nStyle == NOTEBOOK
	&& (totalWidth > getSize().width - 3 * m_nXOffset - m_nFirstTabPos)) {
		
		// When the tabs overflow, labels are dropped and each tab keeps only the indents plus its
		// image size. drawTabLabel skips the text under the same flag. Side tabs use the image
		// height because they are stacked vertically.
		for (int i = 0; i < numTabs; i++) {
			TabPage page = (TabPage)pages.elementAt(i);
			Image image = getImage(page.imageId);
			int finalLabelSpacing, displayedLabelWidth;
			displayedLabelWidth = 2 * m_nLabelIndent;
			finalLabelSpacing = displayedLabelWidth;
	
			if (image != null) {
				if (m_nStyle == NOTEBOOK)
				finalLabelSpacing += image.getWidth(this);
				else
				finalLabelSpacing += image.getHeight(this);
			}
	
			page.tabWidth = finalLabelSpacing;
		}

		tabsOverflow = true;
	}
}

/** 
Sets the font of this component.  A null font is ignored.  The tab
widths are measured again on the next paint.
@param font Font of this component.
 */
public void setFont(Font font) {
	if (font == null)
	return;

	super.setFont(font);
	layoutDirty = true;
}

public void paint(Graphics g) {
	// Clear the background.
	g.setColor(getBackground());
	g.fillRect(0, 0, getSize().width, getSize().height);
	// The flag is cleared before measuring so that measureTabLabels can set it again when an image
	// still reports no width. The tabs are then measured again on the next paint.
	if (layoutDirty) {
		layoutDirty = false;
		measureTabLabels();
	}

	switch (m_nStyle) {
		case TOP:
		drawTopTab(g);
		break;
		case BOTTOM:
		drawBottomTab(g);
		break;
		case RIGHT:
		drawRightTab(g);
		break;
		case LEFT:
		drawLeftTab(g);
		break;
		case NOTEBOOK:
		drawNoteBookTab(g);
		break;
		case MTOP:
		drawMTopTab(g);
		break;
	}
}

/**
Sets whether selecting a tab attaches and shows its page.
*/
public void setKeepActivePageVisible(boolean keepActivePageVisible) {
	this.keepActivePageVisible = keepActivePageVisible;
}

/**
Internal routine to draw a label on a tab.
*/
private void drawTabLabel(Graphics g, TabPage page, int x, int y, 
int linelength, int thickness, int style, boolean selected) {
	String label = page.label;
	Image image = getImage(page.imageId);
	int finalLabelSpacing = 0;
	int imageHeight = 0;
	
	// Draw optional image.
	if (image != null) {
		if (style == LEFT || style == RIGHT) {
			finalLabelSpacing = image.getWidth(this);
			imageHeight = image.getHeight(this) + 3;
			g.drawImage(image, x + linelength / 2 - finalLabelSpacing / 2,
			y + m_nLabelIndent, this);
		}
		else {
			imageHeight = image.getHeight(this);
			finalLabelSpacing = image.getWidth(this) + 3;
			g.drawImage(image, x + m_nLabelIndent,
			y + thickness / 2 - imageHeight / 2, this);
		}
	}

	// When the tabs are overflowing, we only display images with no label at all.	
	if (tabsOverflow == true)
	return;

	if (style == LEFT || style == RIGHT) {
		drawVerticalLabel(g, label, x + 2, y + m_nLabelIndent + imageHeight, 
		linelength - 4, thickness - 2 * m_nLabelIndent - imageHeight, selected);
	}
	else {
		FontMetrics fm = getFontMetrics(g.getFont());
		int labelWidth = 0, labelHeight = fm.getHeight();
		// The baseline sits just below the middle of the tab: half the font height down, then 3
		// pixels up.
		g.drawString(label, 
			x + m_nLabelIndent + finalLabelSpacing,
			(y + thickness / 2) + labelHeight / 2 - 3);
	}
}

/**
Constructs a tab panel with tabs on the top or on the bottom.

@param isTopPanel true if this should be a top tab panel,
	and false if it should be a bottom tab panel.
*/
public TabPanel(boolean isTopPanel) {
	// The constructor starts as TOP. setStyle then switches only when BOTTOM is asked for, because
	// setting the same style is a no-op.
	this(TOP);
	if (isTopPanel)
		setStyle(TOP);
	else
		setStyle(BOTTOM);
}

/** 
Returns the y offset of this tab panel.
@see #getXOffset()
*/
public int getYOffset() {
	return m_nYOffset;
}

/**
Routine to get the panel inhabiting a particular tab.
@param tabIndex Index of the tab to get the page for.
@return Panel on the tab, or null if the tab is out of range.
@see #setPanelAt(int, Panel)
*/
public Panel getPanelAt(int tabIndex) {
	// Handle array index out of bounds errors.
	if (tabIndex < 0 || tabIndex >= pages.size())
	return null;

	TabPage page = (TabPage)pages.elementAt(tabIndex);
	return page.panel;
}

public void onTopRowChanged(int topRow) {
	scrollPageVertically();
}

/** 
Sets the location of the first tab.  The default value is 25
pixels.
@see #getFirstTabPos()
@param position Position of first tab.  A value of 0 means that the
first tab starts at the edge; increasing values shift the first
tab away from it.
*/
public void setFirstTabPos(int position) {
	m_nFirstTabPos = position;
	// Calling setBounds with the current bounds runs the layout again, so the page moves with the
	// new tab position. setTabHeight and the offset setters do the same.
	setBounds(getBounds());
}

/**
Sets the selected page.
@param currentPage Currently displayed component.
@return true if the current page has changed, and false otherwise.
*/
protected boolean setCurrentPage(Panel currentPage) {
	Dimension size = getSize();

	if (currentPage == null)
	return false;


	if (m_nStyle != BOTTOM) {
		// Adding a component to a container takes it out of its previous parent. A panel that
		// moves here is therefore taken out of any other container first, and it stays hidden
		// until it becomes current.
		if (currentPage.getParent() != this) {
			// NOTE: This deletes a page if it's already added.
			add("Center", currentPage);
			currentPage.setVisible(false);
		}
	} else { 
		// For the bottom style, pages live inside contentHolder, which has a null layout. The
		// panel is positioned by its scroll location and not by setBounds here.
		if (currentPage.getParent() != contentHolder) {
			// NOTE: This deletes a page if it's already added.
			contentHolder.add("Center", currentPage);
			currentPage.setVisible(false);
		}
	}

	// Only one page is current at a time. When one is already set, the new panel is only attached
	// and hidden, and false is returned. Callers that switch pages call deleteCurrentPage first,
	// as showCurrentPage does.
	if (this.currentPage != null)
	return false;

	this.currentPage = currentPage;

	switch (m_nStyle) {
		case TOP:
		this.currentPage.setBounds(m_nXOffset + 1, 
			m_nYOffset + m_nTabHeight, 
			size.width - 2 * m_nXOffset - 1,
			size.height - 2 * m_nYOffset - m_nTabHeight - 2);
		break;
		case BOTTOM:
		// The bottom style lays out its content holder in layoutComp.
		break;
		case RIGHT:
		this.currentPage.setBounds(m_nXOffset + 1, 
			m_nYOffset + 1,
			size.width - 2 * m_nXOffset - m_nTabHeight - 2,
			size.height - 2 * m_nYOffset - 2);
		break;
		case LEFT:
		this.currentPage.setBounds(m_nXOffset + m_nTabHeight + 1, 
			m_nYOffset + 1,
			size.width - 2 * m_nXOffset - m_nTabHeight - 2,
			size.height - 2 * m_nYOffset - 2);
		break;
		case NOTEBOOK:
		if (this.currentPage != null)
		this.currentPage.setBounds(m_nXOffset + 1, m_nYOffset + 1,
			size.width - 2 * m_nXOffset - 2,
			size.height - 2 * m_nYOffset - m_nTabHeight - 2);
		break;
		case MTOP:
		this.currentPage.setBounds(m_nXOffset + 1, 
			m_nYOffset + (maxRow + 1) * m_nTabHeight + 2,
			size.width - 2 * m_nXOffset - 2,
			size.height - 2 * m_nYOffset - (maxRow + 1) * m_nTabHeight - 6);
		break;
	}

	// validate runs before setVisible so that the page is laid out before it is first shown.
	currentPage.validate();
	currentPage.setVisible(true);
	// Set focus to the page.
	currentPage.requestFocus();

	// The scroll state saved for this tab is put back into the scrollbars. The scrollbars are
	// recalculated only when no state was saved for both bars.
	if (!getScrollbarInfoAt(getSelectedTabIndex())) {
		updateScrollbar();
	}
	return true;
}

protected boolean getScrollbarInfoAt(int index) {
	boolean hsx = getHScrollbarInfoAt(getHScrollbar(), index);
	Scrollbar vs = getVScrollbar();
	return (hsx && getVScrollbarInfoAt(vs, index));
}

/**
Routine to set the page horizontal scroll bar info at a particular
page.  
@param value Scroll bar value.
@param visibleAmount Scroll bar visible ammount.
@param min Scroll bar minimum.
@param max Scroll bar maximum.
@param index Index in the tab of the page this info pertains to.
*/
protected void setHScrollbarInfoAt(int value, int visibleAmount,
int min, int max, int index)  { 
	((TabPage)pages.elementAt(index)).setHScrollbarInfo(value, visibleAmount,
	min, max);
}

/**
Returns the index of the last tab, counted from firstVisibleTab, that
fits in front of the beam.
*/
int findLastFittingTab() {
	Dimension size = getSize();
	int t = pages.size();
	int separatorShift = 0;
	if (m_nStyle == BOTTOM)
	separatorShift = m_nTiltedWidth;

	int unitTabLength = 0;

	int allowableUnitTabLength;
	if (m_nStyle == TOP) {
		// The top style keeps room for the beam, both side offsets and the first tab position. The
		// other styles measure up to the draggable beam instead.
		allowableUnitTabLength = size.width - m_nBeamSize
		- 2 * m_nXOffset - m_nFirstTabPos;
	} else {
		allowableUnitTabLength = beamX - m_nBeamSize - 5;
	}

	int i;
	for (i = firstVisibleTab; i < t; i++) {
		TabPage page = (TabPage)pages.elementAt(i);
		// The check uses only the tab's own width, but the separator is added to the running total
		// afterwards. A tab therefore fits if its body fits, even when its slant does not. The
		// value returned is the last index that fits, so it is firstVisibleTab - 1 when not even
		// the first visible tab fits.
		if (unitTabLength + page.tabWidth > allowableUnitTabLength)
		return i - 1;

		unitTabLength += page.tabWidth + separatorShift;
	}

	// Reaching the end means every remaining tab fits. The value is then pages.size(), which is
	// one past the last index, so callers comparing selectedTab against it stop scrolling.
	return i;
}

/**
Constructs an empty tab panel with the given tab style.
*/
public TabPanel(int pos) {
	this.m_nStyle = TOP; //default tab pos at top
	osName = System.getProperty("os.name");
	// The given style is stored directly. setStyle is not used here because it would compare
	// against the current style and change the bounds.
	m_nStyle = pos;
	setLayout(new BorderLayout());
	setBackground(Color.lightGray);

	contentHolder = new Panel();
	contentHolder.setLayout(null);	
	contentHolder.setBackground(Color.white);
	addMouseListener(this);	
	addMouseMotionListener(this);

	// contentHolder is added to every panel, but only the bottom style lays it out and places
	// pages inside it.
	add("Center", contentHolder);

	polyX = new int[4];
	polyY = new int[4];

	tabFontMetrics = getFontMetrics(tabFont);
	fontHeight = tabFontMetrics.getHeight();
	// setFont ignores null and marks the layout dirty, so the tabs are measured with this font on
	// the first paint.
	setFont(tabFont);

	pageImages = new Hashtable(10);
	rotatedImageCache = new Hashtable(10);
}

/**
Returns the size of the label indentation of this tab panel.  The indentation
is the ammount of space left between a tab's edge and the tab's label.  The
default value is 5 pixels.
@return Size of the label indentation.
@see #setLabelIndent(int)
*/
public int getLabelIndent() {
	return m_nLabelIndent;
}

/**
Draws a partially visible tab, cutting its label to the available width.
*/
protected void drawHalfTab(Graphics g, TabPage page, int x, int y, 
int linelength, int thickness, int style) {
	// Clear the field
	g.setColor(Color.lightGray);
	g.fillRect(x, y, linelength, thickness + 2);

	// Draw the border
	g.setColor(Color.white);
	g.drawLine(x, y, x + linelength, y);
	g.drawLine(x, y, x, y + thickness);

	g.setColor(Color.black);
	g.drawArc(x + linelength - 1, y, 5, thickness-1, -45, 150);

	Image image = getImage(page.imageId);
	int finalLabelSpacing, imageHeight, displayedLabelWidth;
	finalLabelSpacing = 0;
	imageHeight = 0;
	displayedLabelWidth = linelength;
	if (image != null) {
		finalLabelSpacing = image.getWidth(this);
		imageHeight = image.getHeight(this);
		// The image is drawn only if it fits inside the half tab with both indents. Its width is
		// still taken off the space for text.
		if (finalLabelSpacing < linelength - 2 * m_nLabelIndent)
		g.drawImage(image, x + m_nLabelIndent, y + thickness / 2 - imageHeight / 2, this);
	}

	// Find how many characters of the label fit on the tab.
	String s = page.label;
	int halfIndex;
	// This finds the shortest prefix that is already too wide. Stepping back one character then
	// keeps the label inside the tab, minus the indents, the image and 3 pixels. Example: if
	// "Setti" is the first prefix that is too wide, halfIndex is 5 and "Sett" is drawn.
	for (halfIndex = 0 ; halfIndex < s.length(); halfIndex++) {
		if (tabFontMetrics.stringWidth(s.substring(0, halfIndex))
		> linelength - 2 * m_nLabelIndent - finalLabelSpacing - 3)
		break;
	}

	// When the whole label fits, halfIndex equals the length and is kept, so the full label is
	// drawn. When nothing fits, it stays 0 and an empty string is drawn.
	if (halfIndex > 0 && halfIndex < s.length())
	halfIndex = halfIndex-1;

	if (image != null)
	x = x + finalLabelSpacing + 3;

	g.drawString(s.substring(0, halfIndex), x + m_nLabelIndent, 
	 y + thickness / 2 + fontHeight / 2 - 3);
}

public void mouseEntered(MouseEvent e) { 
}

private void cacheRotatedImage(String label, Image image, boolean selected) {
	if (image == null)
	return;

	// The cache key is the label followed by the text of the boolean, for example "Files" becomes
	// "Filestrue" and "Filesfalse". A label that itself ends in "true" or "false" can therefore
	// share a key with another label.
	rotatedImageCache.put(new StringBuffer().append(label).
	append(selected).toString(), image);
}

/**
Routine to get the label assigned to a tab.
@param index Index of the tab to get the information about.
@return Label of the page in the tab.
@see #setLabelAt(int, String)
*/
public String getLabelAt(int index) {
	if (index < 0 || index >= pages.size())
	return null;

	return ((TabPage)pages.elementAt(index)).label;
}

public int getSelectedTabIndex() {
	return selectedTab;
}

public void doLayout() {
	if (m_nStyle == BOTTOM)
	layoutComp();
}

protected void setVScrollbarInfoAt(int value, int visibleAmount,
int min, int max, int index)  {
	((TabPage)pages.elementAt(index)).setVScrollbarInfo(value, visibleAmount,
	min, max);
}

/**
Sets the height of the tabs.
*/
public void setTabHeight(int height) {
	m_nTabHeight = height;
	setBounds(getBounds());
}

/**
Internal routine to draw a raised button, with the page's label
on it if a page is given.
*/
protected void drawButton(Graphics g, TabPage page, int x, int y, 
int linelength, int thickness, int style, boolean selected) {
	// Clear the field
	g.setColor(Color.lightGray);
	g.fillRect(x, y, linelength, thickness);

	// Draw the upper, left border
	g.setColor(Color.white);
	// Each style leaves out the border on the side that touches the content, so the tab joins the
	// page frame. Style -1, used for the content frame, draws all four sides.
	if (style != BOTTOM)
	g.drawLine(x + 1, y, x + linelength - 2, y);
	if (style != RIGHT)
	g.drawLine(x, y + 1, x, y + thickness - 2);

	// Draw the drop shadow
	g.setColor(Color.gray);
	if (style != TOP)
	g.drawLine(x + 1, y + thickness - 1, x + linelength - 1, y + thickness - 1);
	if (style != LEFT)
	g.drawLine(x + linelength - 1, y + 1, x + linelength - 1, y + thickness - 1);

	// Draw the drop shadow
	g.setColor(Color.black);
	if (style != TOP)
	g.drawLine(x + 2, y + thickness, x + linelength - 1, y + thickness);
	if (style != LEFT)
	g.drawLine(x + linelength, y + 2, x + linelength, y + thickness - 1);

	if (page != null)
	drawTabLabel(g, page, x, y, linelength, thickness, style, selected);
}

private void scrollPageHorizontally() {
	Point loc =  currentPage.getLocation();
	int horizontalValue = getHScrollbar().getValue();

	// Set the location of the page according to value of the scrollbar.
	currentPage.setLocation(-horizontalValue, loc.y);
}

/**
Sets the size of the indentation from the tab label to the edge of
the tab.  The drawTop routine renders the label text at this indent
distance, later it may be incremented by the image size if one exists.
@param indent Size of the indentation.
*/
public void setLabelIndent(int indent) {
	m_nLabelIndent = indent;
}

/**
Routine to get the max left column that can be scrolled to in a scrolled 
tab panel.  This is the pixel location of the farthest left character
at which the tab panel can be scrolled to in order to display all the
components.  This is used in setting the scrollbar maximum.  The
calculation is performed on the currentPage, padded by 50 pixels.

@return Maximum left col value.
*/
public int getMaxLeftCol() {

	if (currentPage == null || this == null)
	return 0;

	// The 50 pixel padding lets the page scroll a little past its right edge. Example: page width
	// 600 in a 400 pixel panel gives 250. A page narrower than the panel gives 0.
	int maxLeftCol = currentPage.getSize().width - getSize().width + 50;
	return (maxLeftCol > 0 ? maxLeftCol : 0);
}

/**
Rotates an image by a quarter turn; the direction depends on the tab style.
*/
private Image rotateImage(Image sourceImage, int width, int height,
int style) {
	int srcHeight = height, srcWidth = width;
  int[] pels = new int[srcHeight * srcWidth];
  PixelGrabber grabber = new PixelGrabber(sourceImage, 0, 0,
    srcWidth, srcHeight, pels, 0, srcWidth);

	try {
		// grabPixels blocks until the pixels arrive. If it reports failure, null is returned and
		// the label is not cached, so the next paint tries again.
		if (!grabber.grabPixels())
		return null;

		int target = 0;
		int newy = 0;
		int newx = 0;
		int[] pelsSwap = new int[pels.length]; 

		// Swap the data
		for (int i = 0; i < pels.length; i++) {
			// Source pixels are read row by row: target is the source row and newx the source
			// column. The destination buffer is srcHeight wide, so the result is turned a quarter
			// turn. RIGHT and the other styles put the pixel in opposite corners, which gives
			// opposite turning directions. Example with a 3 wide, 2 high source: pixel (x=0, y=0)
			// goes to index 1 for RIGHT and to index 4 otherwise.
			target = i / srcWidth;
			newy = target;
			newx = i % srcWidth;
			if (style == RIGHT)
			pelsSwap[newx * srcHeight + srcHeight - newy - 1] = pels[newy * srcWidth + newx];
			else
			pelsSwap[(srcWidth - newx - 1) * srcHeight + newy] = pels[newy * srcWidth + newx];
		}

		// Width and height are swapped here because the rotated image is srcHeight wide and
		// srcWidth tall. The scan size must match that new width.
		Image swappedImage = createImage(new 
		  MemoryImageSource(srcHeight, srcWidth, pelsSwap, 0, srcHeight));

		return swappedImage;
	} catch (Exception e) {
		System.out.println("rotate image error.");
		return null;
	}
}

/** 
Selects the tab at the given index and shows its page.
*/
public void setCurrentPageAt(int index) {
	if (index < 0 || index >= pages.size())
	return;
	// Selecting the tab that is already selected changes nothing and shows no page again.
	if (index == selectedTab)
	return;

	selectedTab = index;
	showCurrentPage();
}

/** 
Adds a page with no image to the tab panel.
*/
public void addPage(String label, Panel panel) {
	addPage(label, -1, panel);
}

/**
Sets the image ID assigned to a tab.  Later this may be used to obtain the
actual image to draw.
*/
public void setImgIDAt(int index, int imageID) {
	if (index < 0 || index >= pages.size())
	return;

	TabPage page = (TabPage)pages.elementAt(index);
	page.imageId = imageID;
	repaint();
}

public void mouseClicked(MouseEvent e) 
{
}

protected void drawMTopTab(Graphics g) {
	if (!tabsMeasured)
	measureTabs();

	int totalTabLength = 0;
	Dimension size = getSize();
	int unitTabLength = 0;  
	int curTabLength = 0;
	int selectedTabX = 0;
	int selectedTabLength = 0;
	int x = m_nFirstTabPos;
	int	y = m_nYOffset;

	tabCount = pages.size();
	if (tabCount == 0)
	return;

	g.setColor(getBackground());
	g.fillRect(m_nXOffset, m_nYOffset - 2, size.width - 2 * m_nXOffset, m_nTabHeight + 5);

	// Rows run from 0 to maxRow inclusive, so maxRow + 1 rows are drawn. x is reset after each
	// row.
	for (int i = 0; i <= maxRow; i++) {
		for (int j = 0; j < tabCount; j++) {
			TabPage page = (TabPage)pages.elementAt(j);
			
			unitTabLength = page.tabWidth;	

			y = m_nYOffset + i * m_nTabHeight;
			if (tabRows[j] == i) {
				// The last tab of a row is stretched to the end of the row.
				if (j != tabCount - 1 && tabRows[j + 1] == i)
				curTabLength = unitTabLength;
				else
				curTabLength = size.width - x - m_nFirstTabPos;

				if (j != selectedTab)
				drawTab(g, (TabPage)pages.elementAt(j), x, 
				y, curTabLength, m_nTabHeight - 2, TabPanel.TOP, false);

				if (j == selectedTab) {
					selectedTabX = x;
					selectedTabLength = curTabLength;
				}

				x+= curTabLength + 1;
			}
		}
	x = m_nFirstTabPos;
	}
	
	// Draw contents
	drawButton(g, null, m_nXOffset - 1, y + m_nTabHeight - 2, 
	size.width - 2*m_nXOffset + 2, size.height - m_nYOffset - y - m_nTabHeight + 2, -1, false);

	// Defer the drawing of the selected tab till the end so that it's on top
	TabPage page = (TabPage)pages.elementAt(selectedTab);

	unitTabLength = page.tabWidth;

	// The selected tab's length is worked out again here with the same stretch rule, because the
	// loop does not draw it. It is drawn last so that it overlaps its neighbours.
	if (selectedTab != tabCount - 1 && tabRows[selectedTab + 1] == tabRows[selectedTab])
	curTabLength = unitTabLength;
	else
	curTabLength = size.width - selectedTabX - m_nFirstTabPos;
	
	if (selectedTab >= firstVisibleTab) {
		int modulusSelectedRow = tabRows[selectedTab];
		y = m_nYOffset + modulusSelectedRow * m_nTabHeight;
		drawTab(g, (TabPage)pages.elementAt(selectedTab), selectedTabX - 2,
			y - 2, curTabLength + 2, m_nTabHeight - 1,
			TabPanel.TOP, true);
	}
}

/**
Draws a notebook style tab control.
*/
protected void drawNoteBookTab(Graphics g) {
	// When tab clipping occurs, the last few tabs may not be drawn.
	// We keep track of which tabs are actually being drawn using lastVisibleTab.
	int unitTabLength, totalTabLength;
	totalTabLength = 0;
	Dimension size = getSize();
	unitTabLength = 0;  
	int curTabLength = 0;
	int selectedTabX = 0;
	int selectedTabLength = 0;
	int x = m_nFirstTabPos;
	int	y;

	tabCount = pages.size();
	if (tabCount == 0)
	return;

	y = size.height - m_nTabHeight - m_nYOffset;

	int startField = firstVisibleTab;
	lastVisibleTab = 0;

	for (int i = startField; i < tabCount; i++) {
		TabPage page = (TabPage)pages.elementAt(i);
		
		unitTabLength = page.tabWidth;
		
		// Stop at the first tab that does not fit.
		if (x + unitTabLength > size.width - 2 * m_nXOffset) {
			// When not even the first visible tab fits, lastVisibleTab becomes one less than
			// firstVisibleTab. The selected tab check below then fails and the tab is not drawn.
			if (i == firstVisibleTab)
			lastVisibleTab = i - 1;
			break;
		}

		drawTab(g, (TabPage)pages.elementAt(i), x, y, 
			unitTabLength, m_nTabHeight - 3, TabPanel.BOTTOM, false);
		
		// When we get the selected tab, defer its drawing until the end
		if (i == selectedTab)
		selectedTabX = x;

		lastVisibleTab = i;
		x += unitTabLength + 1;
	}
	
	// Draw contents
	drawButton(g, null, m_nXOffset - 1, m_nYOffset - 1,
	size.width - 2 * m_nXOffset + 2, size.height - 2 * m_nYOffset - m_nTabHeight + 2, -1, false); 

	// Defer the drawing of the selected tab till the end so that it's on top
	TabPage page = (TabPage)pages.elementAt(selectedTab);

	unitTabLength = page.tabWidth;

	// The selected tab is drawn last and 2 pixels larger on each side, so it covers the borders of
	// its neighbours and the content frame.
	if (selectedTab >= firstVisibleTab && selectedTab <= lastVisibleTab)
	drawTab(g, (TabPage)pages.elementAt(selectedTab), selectedTabX - 2, 
	y + 1, unitTabLength + 2, m_nTabHeight - 1, TabPanel.BOTTOM, true);
}

/**
Slow routine to draw a vertical label.  The string is drawn
on an in-memory bitmap, the in memory bitmap is then rotated
and drawn over the entire field.  Plain and bold versions are
cached for later use.
*/
private void drawVerticalLabel(Graphics g, String label, int x, int y, int length, int thickness, 
boolean selected) {
	Image rotatedImage = getCachedRotatedImage(label, selected);
	if (rotatedImage == null) {
		// The bitmap is laid out with the tab's thickness as width and its length as height. After
		// the quarter turn these become the tab's vertical extent and width.
		int bmwidth = thickness;
		int bmheight = length;
		Image bitmap = createImage(bmwidth, bmheight);
		Graphics bitmapGraphics = bitmap.getGraphics();
		Font oldFont = g.getFont();
		getFontMetrics(oldFont).getHeight();
		
		bitmapGraphics.setFont(oldFont);
		
		bitmapGraphics.setColor(Color.lightGray);
		bitmapGraphics.fillRect(0, 0, bmwidth, bmheight);

		bitmapGraphics.setColor(Color.black);
		// The same bitmap is used for both renderings, so it is cleared to lightGray again before
		// the bold text is drawn. The baseline sits a quarter of the font height below the middle.
		bitmapGraphics.drawString(label, 0, bmheight / 2 + fontHeight / 4);

		rotatedImage = rotateImage(bitmap, bmwidth, bmheight, m_nStyle);
		// The plain rendering is cached under false and the bold one under true. The entry that
		// matches selected is read back at the end, so one cache miss fills both entries.
		cacheRotatedImage(label, rotatedImage, false);

		Font boldFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
		bitmapGraphics.setFont(boldFont);
		
		bitmapGraphics.setColor(Color.lightGray);
		bitmapGraphics.fillRect(0, 0, bmwidth, bmheight);

		bitmapGraphics.setColor(Color.black);
		bitmapGraphics.drawString(label, 0, bmheight / 2 + fontHeight / 4);

		bitmapGraphics.dispose();

		rotatedImage = rotateImage(bitmap, bmwidth, bmheight, m_nStyle);
		// boldFont was just built with Font.BOLD, so this stores the bold bitmap under the true
		// key.
		cacheRotatedImage(label, rotatedImage, boldFont.isBold());
		// This re-reads the entry that matches selected. It can be null when either rotation
		// failed, because nothing is cached then.
		rotatedImage = getCachedRotatedImage(label, selected);
	}

	// Draw to the document
	if (selected)
	g.drawImage(rotatedImage, x + 1, y, this);
	else
	g.drawImage(rotatedImage, x, y, this);
}

/**
Returns the style of this tab panel.
@return Returns the style of the tab panel.
@see #setStyle(int)
@see #TOP
@see #BOTTOM
@see #LEFT
@see #RIGHT
@see #NOTEBOOK
@see #MTOP
*/
public int getStyle() {
	return m_nStyle;
}

/**
Draws the bottom tab style, which is modeled similar to a 
scrolling panel.  
@param g Graphics context.
*/
protected void drawBottomTab(Graphics g) {
	// Tabs are drawn from the beam to the right.  A tab that reaches into
	// the horizontal scrollbar area is recorded in lastVisibleTab.
	int policyStartX, unitTabLength, totalTabLength;
	totalTabLength = 0;
	Dimension size = getSize();
	unitTabLength = 0;

	int curTabLength = 0;
	int selectedTabX = 0;
	int selectedTabLength = 0;

	policyStartX = m_nBeamSize;
	
	tabCount = pages.size();
	if (tabCount == 0)
	return;

	halfTabShown = false;

	Component hScrollbar, vScrollbar;
	vScrollbar = getVScrollbar();
	hScrollbar = getHScrollbar();

	int beamRange = 2;
	int scrollbarSize = hScrollbar.getSize().height;
	int y = size.height - hScrollbar.getSize().height - 2;

	for (int i = firstVisibleTab; i < tabCount; i++) {
		TabPage page = (TabPage)pages.elementAt(i);
		
		unitTabLength = page.tabWidth;
		// A tab that would run past the vertical scrollbar ends the loop. A tab that only reaches
		// into the scrollbar area is drawn and counted as a half tab.
		if (policyStartX + unitTabLength + 2 * m_nTiltedWidth > size.width - vScrollbar.getSize().width)
		break;
		// Handle half tab case.
		if (policyStartX < size.width - hScrollbar.getSize().width - vScrollbar.getSize().width)
		if (policyStartX + unitTabLength + 2 * m_nTiltedWidth 
			> size.width - hScrollbar.getSize().width - vScrollbar.getSize().width) {
			lastVisibleTab = i;
			halfTabShown = true;
		}

		if (i != selectedTab)
		drawSlantedTab(g, Color.lightGray, policyStartX, unitTabLength, 
			y, hScrollbar.getSize().height - 1, page);
		else {
			selectedTabX = policyStartX;
			selectedTabLength = unitTabLength;
		}

		// Each bottom tab moves the next one right by its width plus one slant width, because
		// neighbouring parallelograms share a slanted edge.
		policyStartX += unitTabLength + m_nTiltedWidth;
	}
	
	// Draw regular parts -- line under tab
	g.setColor(Color.black);
	g.drawLine(beamRange, y, size.width - 2 * beamRange, y);

	// Draw selected part.  Defer to the end.
	if (selectedTabX + selectedTabLength + 2 * m_nTiltedWidth 
	<= size.width - vScrollbar.getSize().width) {
		drawSlantedTab(g, Color.white, selectedTabX, selectedTabLength, 
		y, hScrollbar.getSize().height - 1, (TabPage)pages.elementAt(selectedTab));
	}

	// Draw everything else: -- paint remaining border
	g.setColor(Color.lightGray);
	g.draw3DRect(0, 0, size.width - 1, size.height - 1, false);
	g.drawRect(1, 1, size.width - 3, size.height - 3);
	g.setColor(Color.black);
	g.drawLine(1, 1, size.width - 2, 1);
	g.drawLine(1, 1, 1, size.height - 3);

	// Draw the beam
	g.setColor(getBackground());
	scrollbarSize = getHScrollbarHeight();
	g.fillRect(beamX, size.height - scrollbarSize - 2, 5, scrollbarSize);
	g.setColor(Color.black);
	g.drawRect(beamX, size.height - scrollbarSize - 2, 5, scrollbarSize - 1);
}

public int getTabHeight() {
	return m_nTabHeight;
}

/**
Returns the preferred layout size for this component.  Overrides Container.getPreferredSize().
*/
public Dimension getPreferredSize() {
	Dimension size = new Dimension();
	int count = pages.size();

	for (int i=0; i<count; i++)
	{
		Dimension csize = ((TabPage)pages.elementAt(i)).panel.getPreferredSize();
		size.width = Math.max (size.width, csize.width);
		size.height = Math.max (size.height, csize.height);
	}
	// Side styles add the tab strip to the width and the other styles add it to the height. Only
	// one tab height is added, even for MTOP with several rows.
	switch (m_nStyle) {
		case RIGHT:
		case LEFT:
		size.width += getTabHeight();
		break;
		case TOP:
		case BOTTOM:
		case NOTEBOOK:
		case MTOP:
		size.height += getTabHeight();
		break;
		default:
		break;
	}

    return size;
}

/**
Sets the cursor of the outermost container.  On systems other than
Windows NT and Windows 95 any cursor but the default one is replaced
by the move cursor.
*/
void setWindowCursor(int cursor) {
	// On any other system, every cursor other than the default is turned into the move cursor. A
	// resize request therefore shows as a move cursor there.
	if (!osName.equals("Windows NT")
	&& !osName.equals("Windows 95")
	&& cursor != Cursor.DEFAULT_CURSOR) 
	cursor = Cursor.MOVE_CURSOR;

	Component outerParent = null, parent = getParent();

	// Panic - case
	if (parent == null)
	return;

	// Get the outermost window in the hierarchy
	while (parent != null) {
		outerParent = parent;
		parent = parent.getParent();
	}

	outerParent.setCursor(new Cursor(cursor));
}

/**
Retuns the image ID assigned to a tab.
@param index Index of the tab to get the information about.
@return Image ID assigned to this tab.
@see #setImgIDAt(int, int)
*/
public int getImgIDAt(int index) {
	if (index < 0 || index >= pages.size())
	return -1;

	return ((TabPage)pages.elementAt(index)).imageId;
}

/** 
Sets the x offset of this tab panel.
@see #getXOffset()
@see #setYOffset(int)
@param xOffset X offset.
*/
public void setXOffset(int xOffset) {
	m_nXOffset = xOffset;
	setBounds(getBounds());
}

/** 
Sets the y offset of this tab panel.
@see #getYOffset()
@see #setXOffset(int)
@param yOffset Y offset.
*/
public void setYOffset(int yOffset) {
	m_nYOffset = yOffset;
	setBounds(getBounds());
}

/**
Ensures that the currently selected tab is visible by scrolling the
tabs until it fits, then shows its page.
*/
void ensureSelectedVisible() {
	if (m_nStyle == TOP || m_nStyle == BOTTOM) {
		// The tabs scroll forward one at a time until the selected tab is before the last fitting
		// index. For the bottom style this runs even when overflowScroll is false. The loop ends
		// only once findLastFittingTab returns a value past selectedTab.
		while (overflowScroll || m_nStyle == BOTTOM)
		if (selectedTab >= findLastFittingTab())
		firstVisibleTab++;
		else
		break;
	}

	showCurrentPage();
}

/**
Retrieves an image associated with an image ID.
@param imageID ID of the image to retrieve.
@return The image associated with the ID, or null if not found.
@see #setImage(int, Image)
*/
public Image getImage(int imageID) {
	// Images are keyed by boxed Integer. An id with no image, such as -1 from addPage, returns
	// null, and the tab is drawn without one.
	return (Image)pageImages.get(new Integer(imageID));
}

/**
Internal routine to get the page horizontal scroll bar info at a 
particular page.  
@param hs handle to the scrollbar to get the values back in.
@param index Index in the tab of the page this info pertains to.
@return True if the parameters were set, and false otherwise.
*/
protected boolean getHScrollbarInfoAt(Scrollbar hs, int index)  {
	TabPage page = (TabPage)pages.elementAt(index);
	return page.getHScrollbarInfo(hs);
}

public void mouseMoved(MouseEvent e) {
	Rectangle beamRect;
	Rectangle clientBounds = getBounds();
	// The beam hit area is 5 pixels wide and 21 tall and sits 23 pixels above the bottom. It
	// matches the beam drawn in drawBottomTab when the scrollbar is about 21 pixels tall.
	// mousePressed uses the same rectangle.
	beamRect = new Rectangle(beamX, clientBounds.height - 23, 5, 21);

	// Show a resize cursor while the mouse is over the beam.
	if (beamRect.contains(e.getX(), e.getY()) && beamHover == false) {
		setWindowCursor(Cursor.W_RESIZE_CURSOR);
		beamHover = true;
	}

	if (!beamRect.contains(e.getX(), e.getY()) && beamHover == true) {
		setWindowCursor(Cursor.DEFAULT_CURSOR);
		beamHover = false;
	}
}

protected void drawLeftTab(Graphics g) {
	// When tab clipping occurs, the last few tabs may not be drawn.
	// We keep track of which tabs are actually being drawn using lastVisibleTab.
	int unitTabLength, totalTabLength;
	totalTabLength = 0;
	Dimension size = getSize();
	unitTabLength = 0;  
	int curTabLength = 0;
	int selectedTabY = 0;
	int selectedTabLength = 0;
	int y = m_nFirstTabPos;
	int	x = m_nXOffset;

	tabCount = pages.size();
	if (tabCount == 0)
	return;

	int startField = firstVisibleTab;
	lastVisibleTab = 0;

	for (int j = startField; j < tabCount; j++) {
		TabPage page = (TabPage)pages.elementAt(j);
		
		unitTabLength = page.tabWidth;
		
		// Stop at the first tab that does not fit.
		if (y + unitTabLength + m_nYOffset > size.height - m_nYOffset) {
			break;
		}

		drawTab(g, (TabPage)pages.elementAt(j), x, y + m_nYOffset,
		m_nTabHeight, unitTabLength, TabPanel.LEFT, false);

		// When we get the selected tab, defer its drawing until the end
		if (j == selectedTab)
		selectedTabY = y;

		// Make current tab the last visible tab, and keep updating at each unit
		lastVisibleTab = j;
		y += unitTabLength + 1;
	}
	
	// Draw contents
	drawButton(g, null, x + m_nTabHeight - 1, m_nYOffset, 
	size.width - (2 * m_nXOffset) - m_nTabHeight + 2, size.height - 2 * m_nYOffset, -1, false); 

	// Defer the drawing of the selected tab till the end so that it's on top
	TabPage pg = (TabPage)pages.elementAt(selectedTab);
	unitTabLength = pg.tabWidth;

	if (selectedTab >= firstVisibleTab && selectedTab <= lastVisibleTab)
	drawTab(g, (TabPage)pages.elementAt(selectedTab), x - 2, 
		m_nYOffset + selectedTabY - 2, m_nTabHeight + 2, unitTabLength + 3,
		TabPanel.LEFT, true);
}

/**
Removes a page from the tab panel, using the index of the page.
If the index is invalid (out of bounds), nothing happens.
@param index Index of the tab to remove.
*/
public synchronized void removePageAt(int index) {
	
	// If the index is invalid, return immediately.
	if (index < 0 || index >= pages.size())
	return;

	// Remove the page.  If the selection is now past the end,
	// select and show the last page.
	pages.removeElement(pages.elementAt(index));

	if (index < previousPageIndex)
	previousPageIndex--;
	else if (index == previousPageIndex)
	previousPageIndex = -1;

	if (index < selectedTab)
	selectedTab--;
	else if (index == selectedTab && selectedTab < pages.size())
	showCurrentPage();
	else if (pages.size() == 0)
	deleteCurrentPage(-1);

	// When the last tab is removed while selected, the selection moves to the new last tab. If no
	// pages remain, selectedTab becomes -1 and showCurrentPage returns at once.
	if (selectedTab >= pages.size())
	{
		selectedTab = pages.size() - 1;
		showCurrentPage();
	}

	repaint();
}

protected void updateScrollbar() {
	if (m_nStyle == BOTTOM)
	super.updateScrollbar();
}

/** 
 Associates an image ID with an image instance.  After the association,
 it will be allowed to get an image for display in a tab by its ID.  
 @param imageID Image ID associated with the image.
 @param image Image to associate with the ID
 @see #getImage(int)
 */
public void setImage(int imageID, Image image) { 
	// A null image is ignored, so an id can never be mapped to null.
	if (image == null)
	return;

	pageImages.put(new Integer(imageID), image);
}

/**
Measures the size of each tab displayed on the tab control.  In
particular, the tabWidth of each tab is calculated here and stored
away for later use.
*/
public void measureTabs() {
	Graphics g = getGraphics();
	if (g == null)
	return;

	int count = pages.size();
	for(int i=0; i<count; i++) {
		String label = ((TabPage)pages.elementAt(i)).label;
		Image image = getImage(((TabPage)pages.elementAt(i)).imageId);
		int finalLabelSpacing, displayedLabelWidth;
		FontMetrics fm = tabFontMetrics = getFontMetrics(g.getFont());

		displayedLabelWidth = fm.stringWidth(label) + 2 * m_nLabelIndent;
		finalLabelSpacing = displayedLabelWidth;
		if (image != null)
		finalLabelSpacing += image.getWidth(this) + 3;
		
		((TabPage)pages.elementAt(i)).tabWidth = finalLabelSpacing;
	}

	// Calling setBounds with the current bounds runs the style layout again with the new tab
	// widths.
	setBounds(getBounds());
	tabsMeasured = true;
}

/**
Internal routine to get the vertical scrollbar info at a particular page.  
@param handle Handle which the information gets set into.
@param index Index in the tab of the page this information pertains to.
@return True if the parameters were set, and false otherwise.
*/
protected boolean getVScrollbarInfoAt(Scrollbar handle, int index)  {
	TabPage page = (TabPage)pages.elementAt(index);
	return page.getVScrollbarInfo(handle);
}

/**
Selects the tab at the given point.
@return Index of the selected tab, or -1 if there is no tab at the point.
*/
protected int setSelected(int xLoc, int yLoc) {
	if (pages.size() == 0)
	return -1;

	for (int j = firstVisibleTab; j < tabCount; j++) {
		Rectangle bound = getTabBounds(j, m_nStyle);
		if (bound.contains(xLoc, yLoc)) {
			// Found the tab under the point
			selectedTab = j;
			
			// For multi row tabs, the row of the selected tab is swapped
			// with the bottom row.
			if (m_nStyle == MTOP) {
				// When a tab on another row is picked, the two rows swap numbers so that the
				// picked tab's row becomes maxRow. Every tab of both rows moves, which keeps each
				// row together.
				if (tabRows[j] != maxRow) {
					int tabRow = tabRows[j];
					// Change the tab row of every single element on the coupled rows
					for (int k = firstVisibleTab; k < tabCount; k++) {
						// The else branch makes this a swap and not a merge: tabs on the picked
						// row go to maxRow and tabs already on maxRow take the old row number.
						if (tabRows[k] == tabRow)
						tabRows[k] = maxRow;
						else
						if (tabRows[k] == maxRow)
						tabRows[k] = tabRow;
					}
				}
			}

			return selectedTab;
		}
	}

	return -1;
}

/**
Returns the bounds of a tab at a specified index.  Depending upon
the tab style (which is passed as a parameter), a different rectanglular
selection area may be returned.
@param tabIndex Index of the tab
@param style Style of the tab to use.
@return Rectagle describing the bounds.
*/
protected Rectangle getTabBounds(int tabIndex, int style) {
	Rectangle bound = new Rectangle();
	Dimension size = getSize();
	
	// Tabs before the first visible one get an empty rectangle, which contains no point, so they
	// cannot be clicked.
	if (tabIndex < firstVisibleTab || tabIndex > tabCount)
	return bound;

	switch (style) {
		case TabPanel.TOP:
		bound.y = m_nYOffset;
		bound.x = m_nFirstTabPos;
		// The top style's hit area is clipped at the beam while the tabs are scrolled. The painted
		// tabs follow the same rule.
		for (int j = firstVisibleTab; j < tabIndex; j++)
		bound.x += ((TabPage)pages.elementAt(j)).tabWidth;

		int remainingSpaceX;
		if (overflowScroll)
		remainingSpaceX = getSize().width - m_nBeamSize 
			- 2 * m_nXOffset - bound.x;
		else
		remainingSpaceX = getSize().width - 2 * m_nXOffset - bound.x;

		bound.width = Math.min(((TabPage)pages.elementAt(tabIndex)).tabWidth,
		remainingSpaceX);

		bound.height = m_nTabHeight;
		break;
		case TabPanel.BOTTOM:
		bound.y = getSize().height - getHScrollbarHeight();

		// The clickable area starts half a slant to the right of where the tab is painted. Its
		// step of width plus slant matches the spacing in drawBottomTab.
		bound.x = m_nBeamSize + m_nTiltedWidth / 2;

		for (int j = firstVisibleTab; j < tabIndex; j++)
		bound.x += ((TabPage)pages.elementAt(j)).tabWidth + m_nTiltedWidth;
		
		bound.width = ((TabPage)pages.elementAt(tabIndex)).tabWidth + m_nTiltedWidth;
		bound.height = m_nTabHeight;
		break;
		case TabPanel.RIGHT:
		size = getSize();
		bound.y = m_nYOffset + m_nFirstTabPos;
		bound.x = size.width - m_nTabHeight - m_nXOffset;
		for (int j = firstVisibleTab; j < tabIndex; j++)
		bound.y += ((TabPage)pages.elementAt(j)).tabWidth;

		bound.width = m_nTabHeight;
		bound.height = ((TabPage)pages.elementAt(tabIndex)).tabWidth;
		break;
		case TabPanel.LEFT:
		size = getSize();
		bound.y = m_nYOffset + m_nFirstTabPos;
		bound.x = m_nXOffset;
		for (int j = firstVisibleTab; j < tabIndex; j++)
		bound.y += ((TabPage)pages.elementAt(j)).tabWidth;

		bound.width = m_nTabHeight;
		bound.height = ((TabPage)pages.elementAt(tabIndex)).tabWidth;

		break;
		case TabPanel.NOTEBOOK:
		bound.y = size.height - m_nTabHeight - m_nYOffset;
		// The notebook style uses the same starting x and tab widths as drawNoteBookTab, but with
		// no gap, while the painted tabs are one pixel apart.
		bound.x = m_nFirstTabPos;
		
		for (int j = firstVisibleTab; j < tabIndex; j++)
		bound.x += ((TabPage)pages.elementAt(j)).tabWidth;

		bound.width = ((TabPage)pages.elementAt(tabIndex)).tabWidth;
		bound.height = m_nTabHeight;
		break;
		case TabPanel.MTOP:
		size = getSize();
		
		bound.y = tabRows[tabIndex] * m_nTabHeight + m_nYOffset;
		bound.x = m_nFirstTabPos;
		for (int j = firstVisibleTab; j < tabIndex; j++)
		if (tabRows[tabIndex] == tabRows[j])
		bound.x += ((TabPage)pages.elementAt(j)).tabWidth;

		// The last tab of a row reaches to the end of the row.
		bound.width = ((TabPage)pages.elementAt(tabIndex)).tabWidth;
		// The last tab of a row is widened to the end of the row, so its clickable area matches
		// the stretched tab that drawMTopTab paints. The tabIndex == tabCount - 1 test must come
		// first so that tabRows[tabIndex + 1] is never read past the end.
		if (tabIndex == tabCount - 1 ||
		tabRows[tabIndex + 1] != tabRows[tabIndex])
		bound.width = size.width - bound.x - m_nFirstTabPos;

		bound.height = m_nTabHeight;
		break;
	}

	return bound;
}

/**
Sets the style of tab to use.  Ths style must be one of BOTTOM, RIGHT,
LEFT, TOP, NOTEBOOK or MTOP.
@param style Style of this tab panel.
@see #TOP
@see #BOTTOM
@see #LEFT
@see #RIGHT
@see #NOTEBOOK
@see #MTOP
*/ 
public void setStyle(int style) {
	Rectangle bounds = getBounds();

	// Changing the style resets the scroll to the first tab and measures the tabs again on the
	// next paint. Setting the same style does nothing.
	if (style != this.m_nStyle) {
		this.m_nStyle = style;
		firstVisibleTab = 0;
		layoutDirty = true;
		setBounds(bounds);
	}
}

/**
Sets the label associated with a page.
@param index Index of the tab to change the label of.
@param label New label for the tab.
@see #getLabelAt(int)
*/
public void setLabelAt(int index, String label) {
	if (index < 0 || index >= pages.size())
	return;

	TabPage page = ((TabPage)pages.elementAt(index));
	page.label = label;

	Graphics g = getGraphics();
	Image image = getImage(((TabPage)pages.elementAt(index)).imageId);
	int finalLabelSpacing = 0, displayedLabelWidth;

	// Without a graphics context the width stays 0 until measureTabs or a paint measures it again.
	if (g != null) {
		FontMetrics fm = tabFontMetrics = getFontMetrics(g.getFont());

		displayedLabelWidth = fm.stringWidth(label) + 2 * m_nLabelIndent;
		finalLabelSpacing = displayedLabelWidth;
		if (image != null)
		finalLabelSpacing += image.getWidth(this) + 3;
	}

	page.tabWidth = finalLabelSpacing;
	repaint();
}

protected void drawRightTab(Graphics g) {
	// When tab clipping occurs, the last few tabs may not be drawn.
	// We keep track of which tabs are actually being drawn using lastVisibleTab.
	int unitTabLength, totalTabLength;
	totalTabLength = 0;
	Dimension size = getSize();
	unitTabLength = 0;  
	int curTabLength = 0;
	int selectedTabY = 0;
	int selectedTabLength = 0;
	int y = m_nFirstTabPos;
	int	x = m_nXOffset;

	tabCount = pages.size();
	if (tabCount == 0)
	return;
	
	x = size.width - m_nTabHeight - m_nXOffset;

	int startField = firstVisibleTab;
	lastVisibleTab = 0;

	for (int j = startField; j < tabCount; j++) {
		TabPage page = (TabPage)pages.elementAt(j);
		
		unitTabLength = page.tabWidth;
		
		// Stop at the first tab that does not fit.
		if (y + unitTabLength + m_nYOffset > size.height - m_nYOffset) {
			break;
		}

		drawTab(g, (TabPage)pages.elementAt(j), x - 1, y + m_nYOffset,
		m_nTabHeight, unitTabLength, TabPanel.RIGHT, false);

		// When we get the selected tab, defer its drawing until the end
		if (j == selectedTab)
		selectedTabY = y;

		// Make current tab the last visible tab, and keep updating at each unit
		lastVisibleTab = j;
		y += unitTabLength + 1;
	}
	
	// Draw contents
	drawButton(g, null, m_nXOffset - 1, m_nYOffset,
	size.width - (2 * m_nXOffset) - m_nTabHeight + 1, size.height - 2 * m_nYOffset, -1, false); 

	// Defer the drawing of the selected tab till the end so that it's on top
	TabPage pg = (TabPage)pages.elementAt(selectedTab);
	unitTabLength = pg.tabWidth;

	if (selectedTab >= firstVisibleTab && selectedTab <= lastVisibleTab)
	drawTab(g, (TabPage)pages.elementAt(selectedTab), size.width - m_nTabHeight - m_nXOffset - 1, 
		m_nYOffset + selectedTabY - 2, m_nTabHeight + 2, unitTabLength + 3, 
		TabPanel.RIGHT, true);
}

/**
Internal routine that counts the tabs from the last one backwards until
they no longer fit into the given width, and returns the first visible
tab index that is needed to show the last tabs.  Used by drawTopTab to
decide whether a half tab is drawn.
*/
private int findFirstVisibleForWidth(int width) {
	tabCount = pages.size();
	int separatorShift = 0;

	if (m_nStyle == TabPanel.BOTTOM)
	separatorShift = m_nTiltedWidth;

	int unitTabLength = 0;
	int allowableUnitTabLength;

	if (m_nStyle == TabPanel.TOP)
	allowableUnitTabLength = width - m_nBeamSize
		- 2 * m_nXOffset - m_nFirstTabPos;
	else 
	allowableUnitTabLength = beamX - m_nBeamSize - 5;

	int i = tabCount;
	// This walks backwards from the last tab and adds widths until the running total passes the
	// allowed width, or until every tab has been added.
	while (i > 0 && unitTabLength <= allowableUnitTabLength) {
		i--;
		unitTabLength += ((TabPage)pages.elementAt(i)).tabWidth + separatorShift;
	}

	if (unitTabLength > allowableUnitTabLength) {
		// When the trailing tabs overflow, the loop has stepped one tab too far back, so the first
		// index that still fits is i + 1. It is capped at tabCount - 1 so that at least the last
		// tab is counted as visible. Example: widths 50, 60, 70 with 120 allowed: the sums are 70
		// and then 130, so the loop stops at i = 1 and the method returns 2.
		return (i + 1 >= tabCount) ? tabCount - 1: i + 1;
	}

	// Returning 0 means every tab fits in the allowed width from the first one, so no scrolling is
	// needed.
	return 0;
}

/**
Internal routine that gets a cached rotated image.
@param label Label of the image.
@return null if there isn't a cached label, and the image otherwise.
*/
private Image getCachedRotatedImage(String label, boolean selected) {
	return (Image)rotatedImageCache.get(new StringBuffer().append(label).
	append(selected).toString());
}

protected void layoutComp()  {
	if (m_nStyle != BOTTOM)
	return;

	Dimension size = getSize();
	int rightField = size.width;
	int height = size.height;
	int scrollbarSize = 2;
	int scrollbarWidth = getVScrollbarWidth();
	int scrollbarHeight = getHScrollbarHeight();
	
	// Place the page holder.
	contentHolder.setBounds(scrollbarSize, scrollbarSize, 
		rightField - scrollbarWidth - 2 * scrollbarSize, 
		height - scrollbarHeight - 2 * scrollbarSize); 

	// Put the scrollbar in place
	getVScrollbar().setBounds(rightField - scrollbarWidth - scrollbarSize, scrollbarSize, scrollbarWidth, 
	height - scrollbarHeight - 2 * scrollbarSize);
	
	// The horizontal scrollbar starts just right of the 5 pixel beam, so dragging the beam resizes
	// it. Example: beamX 240, width 500 and a 16 pixel vertical bar give x 245 and width 500 - 240
	// - 16 - 7 = 237.
	getHScrollbar().setBounds(beamX + 5, 
	height - scrollbarHeight - 2, 
	rightField - beamX - scrollbarWidth - 7, scrollbarHeight); 
}

/**
Called when a tab panel is first made displayable.
*/
public void addNotify() {
	super.addNotify();
	measureTabs();
}

/** 
Adds a page to the tab panel.  The tab label and tab image to display
(which can be -1 for no image) is specified.
@param label Label for a tab.
@param imageId Image id for a tab.
@param panel Panel where the page beneith the tab will be.
@see #setLabelAt(int, String)
@see #setImgIDAt(int, int)
*/
public void addPage(String label, int imageId, Panel panel) {
	Graphics g = getGraphics();
	Image image = getImage(imageId);
	int finalLabelSpacing = 0, displayedLabelWidth;

	// Before the panel is displayable, the tab gets width 0. addNotify measures all tabs later
	// through measureTabs.
	if (g != null) {
		FontMetrics fm = tabFontMetrics = getFontMetrics(g.getFont());

		displayedLabelWidth = fm.stringWidth(label) + 2 * m_nLabelIndent;
		finalLabelSpacing = displayedLabelWidth;
		if (image != null)
		finalLabelSpacing += image.getWidth(this) + 3;
		// The graphics from getGraphics belongs to this method and is released here.
		g.dispose();
	}
	
	pages.addElement(new TabPage(panel, label, finalLabelSpacing, imageId));
	if (m_nStyle == MTOP)
	setBounds(getBounds());
	// Only the first page added becomes current. Pages added later are attached and hidden until
	// they are selected.
	setCurrentPage(panel);
}

private void scrollPageVertically() {
	Point loc = currentPage.getLocation();
	int verticalValue = getVScrollbar().getValue();

	// Set the location of the page according to value of the scrollbar.
	currentPage.setLocation(loc.x, -verticalValue);
}

/**
Override of the bounds method, it calculates the new placement
of the page based upon the panel's tab position.
 */
public void setBounds(int x, int y, int width, int height) {
	super.setBounds(x, y, width, height);

	switch (m_nStyle) {
		case TabPanel.TOP:
		if(currentPage != null)
		currentPage.setBounds(m_nXOffset + 1, m_nYOffset + m_nTabHeight  + 2,
			width - 2 * m_nXOffset - 2,
			height - 2 * m_nYOffset - m_nTabHeight - 4);
		break;
		case TabPanel.BOTTOM:
		// The bottom style is laid out in layoutComp.
		int scrollbarHeight = getHScrollbarHeight();
		int scrollbarSize = 2;
		break;
		case TabPanel.RIGHT:
		// Side and notebook styles measure the tabs again on every resize, because their overflow
		// test depends on the panel size.
		measureTabLabels();
		if (currentPage != null)
		currentPage.setBounds(m_nXOffset + 1, m_nYOffset + 1,
			width - 2 * m_nXOffset - m_nTabHeight - 2,
			height - 2 * m_nYOffset - 2);
		break;
		case TabPanel.LEFT:
		measureTabLabels();
		if (currentPage != null)
		currentPage.setBounds(m_nXOffset + m_nTabHeight + 1, m_nYOffset + 1,
			width - 2 * m_nXOffset - m_nTabHeight - 2,
			height - 2 * m_nYOffset - 2);
		break;
		case TabPanel.NOTEBOOK:
		measureTabLabels();
		if (currentPage != null)
		currentPage.setBounds(m_nXOffset + 1, m_nYOffset + 1,
			width - 2 * m_nXOffset - 2,
			height - 2 * m_nYOffset - m_nTabHeight - 2);
		break;
		case TabPanel.MTOP:
		// Assign the tab rows, starting with the last tab on row 0
		maxRow = 0;
		int xLoc = m_nFirstTabPos;

		tabCount = pages.size();
		// tabRows is rebuilt on every setBounds. Code that indexes it by tab, such as drawMTopTab
		// and getTabBounds, relies on setBounds having run since the last page was added.
		tabRows = new int[tabCount];

		// Rows are filled from the last tab backwards, so the last tab always lands on row 0 and
		// earlier tabs move to higher rows. A new row starts when the next tab would cross width -
		// m_nFirstTabPos. Example: width 300, first position 25, widths 100 each: 25 + 100 = 125
		// fits on row 0 and moves xLoc to 126; 126 + 100 = 226 fits and moves it to 227; 227 + 100
		// = 327 > 275, so that tab opens row 1.
		for (int i = tabCount - 1; i >= 0; i--) {
			int unitTabLength = ((TabPage)pages.elementAt(i)).tabWidth;
			if (xLoc + unitTabLength > width - m_nFirstTabPos) {
				xLoc = m_nFirstTabPos;
				maxRow++;
			}

			tabRows[i] = maxRow;
			xLoc += unitTabLength + 1;
		}

		if(currentPage != null)
		currentPage.setBounds(m_nXOffset + 1, m_nYOffset + (maxRow + 1) * m_nTabHeight + 2,
			width - 2 * m_nXOffset - 2,
			height - 2 * m_nYOffset - (maxRow + 1) * m_nTabHeight - 6);
		break;
	}

	// Only the bottom style shows the scrollbars.
	if (m_nStyle == BOTTOM) {
		setAlwaysShowScrollbars(true);
		getHScrollbar().setVisible(true);
		getVScrollbar().setVisible(true);
	} else {
		setAlwaysShowScrollbars(false);
		getHScrollbar().setVisible(false);
		getVScrollbar().setVisible(false);
	}
	
	repaint();
}

/**
Returns the x offset of this tab panel.
@see #getYOffset()
*/
public int getXOffset() {
	return m_nXOffset;
}

protected void drawTopTab(Graphics g) {
	// When tab clipping occurs, the last few tabs may not be drawn.
	// We keep track of which tabs are actually being drawn using lastVisibleTab.
	int unitTabLength, totalTabLength;
	totalTabLength = 0;
	Dimension size = getSize();
	unitTabLength = 0;  
	int curTabLength = 0;
	int selectedTabX = 0;
	int selectedTabLength = 0;

	int x = m_nFirstTabPos;
	int	y = m_nYOffset;

	tabCount = pages.size();
	if (tabCount == 0)
	return;

	g.setColor(getBackground());
	g.fillRect(m_nXOffset, m_nYOffset - 2, size.width - 2 * m_nXOffset, m_nTabHeight + 5);

	int startField = firstVisibleTab;
	lastVisibleTab = 0;

	for (int j = startField; j < tabCount; j++) {
		TabPage page = (TabPage)pages.elementAt(j);
				
		unitTabLength = page.tabWidth;	

		// Draw the tab if it fits, leaving room for the beam when needed
		if (!(overflowScroll && x + unitTabLength > size.width - m_nBeamSize - 2 * m_nXOffset)
			&& !(!overflowScroll && x + unitTabLength > size.width - 2 * m_nXOffset)) { 

			drawTab(g, (TabPage)pages.elementAt(j), x, y, 
				unitTabLength, m_nTabHeight - 3, TabPanel.TOP, false);
			
			// When we get the selected tab, defer its drawing until the end
			if (j == selectedTab)
			selectedTabX = x;

			lastVisibleTab = j;
			x += unitTabLength + 1;
		} else {
			if (j == firstVisibleTab)
			lastVisibleTab = j - 1;
			break;
		}
	}

	// Show the next tab partially in front of the beam
	if (overflowScroll && firstVisibleTab < findFirstVisibleForWidth(size.width)
	&& pages.size() > lastVisibleTab + 1) {
		halfTabShown = true;
		drawHalfTab(g, (TabPage)pages.elementAt(lastVisibleTab + 1), x, y, 
		size.width - m_nBeamSize - 2 * m_nXOffset - x, m_nTabHeight - 1, TabPanel.TOP);
	} else
	halfTabShown = false;

	// Draw contents
	drawButton(g, null, m_nXOffset - 1, y + m_nTabHeight - 2, 
	size.width - 2 * m_nXOffset + 2, size.height - 2*m_nYOffset - m_nTabHeight + 1, -1, false); 

	// Defer the drawing of the selected tab till the end so that it's on top
	TabPage page = (TabPage)pages.elementAt(selectedTab);
	unitTabLength = page.tabWidth;

	if (selectedTab >= firstVisibleTab && selectedTab <= lastVisibleTab)
	drawTab(g, (TabPage)pages.elementAt(selectedTab), selectedTabX - 2, 
		y - 2, unitTabLength + 2, m_nTabHeight - 1, TabPanel.TOP, true);
}

public void mousePressed(MouseEvent e) {
	Rectangle beamRect;

	// Initialize dragStartX.
	Rectangle clientBounds = getBounds();
	dragStartX = e.getX();
	beamRect = new Rectangle(beamX, clientBounds.height - 23, 5, 21);
	beamDragging = beamRect.contains(e.getX(), e.getY());

}

public void mouseExited(MouseEvent e) {
	if (beamHover && !beamDragging) {
		setWindowCursor(Cursor.DEFAULT_CURSOR);
		beamHover = false;
	}
}

public void mouseDragged(MouseEvent e) {
	// A drag step is handled only while the pointer is right of m_nBeamSize and has moved more
	// than one pixel. This filters out jitter from single pixel moves.
	if (beamDragging && e.getX() > m_nBeamSize && Math.abs(e.getX() - dragStartX) > 1) {
		// define invalidation rectangle
		Rectangle clientBounds = getBounds();
		// Stay in bounds
		if (beamX + e.getX() - dragStartX > 40 && 
		beamX + e.getX() - dragStartX <= clientBounds.width - 30) {
			beamX = beamX + e.getX() - dragStartX;
			// dragStartX is updated only when a move is accepted. A rejected move is measured
			// again from the same start on the next event.
			dragStartX = e.getX();

			// The scrollbar is moved with the beam before the strip is repainted, so the strip
			// shows the new split.
			layoutComp();

			// Update the entire surface under the beam
			int scrollbarHeight = getHScrollbarHeight();
			// Only the strip from m_nBeamSize to the right edge, along the bottom scrollbar row,
			// is repainted.
			Rectangle invalidRect = new Rectangle(m_nBeamSize, 
				clientBounds.height - scrollbarHeight - 2, 
				clientBounds.width - m_nBeamSize, scrollbarHeight + 2);
			Graphics g = getGraphics();
			update(g, invalidRect.x, invalidRect.y,
			invalidRect.width, invalidRect.height);  
			g.dispose();
		}
	}
}

/** 
Removes the current page from the frame.
@return false if there is no current page, and true otherwise.
*/
protected boolean deleteCurrentPage(int index) {
	if (currentPage == null) 
	return false;

	// The page is only hidden and stays attached to its container. setCurrentPage can show it
	// again without adding it a second time.
	currentPage.setVisible(false);
	currentPage  = null;

	// Save the scroll position of the page being removed.
	if (index >= 0 && index < pages.size() && m_nStyle == TabPanel.BOTTOM) {
		Scrollbar hs, vs;
		hs = getHScrollbar();
		setHScrollbarInfoAt(hs.getValue(), hs.getVisibleAmount(),
		hs.getMinimum(), hs.getMaximum(), index);
		vs = getVScrollbar();
		setVScrollbarInfoAt(vs.getValue(), vs.getVisibleAmount(),
		vs.getMinimum(), vs.getMaximum(), index);
	}
	
	return true;
}

/**
Shows the current page.  It deletes the previous page (if
there was one -- it can deal with an uninitialized page here) 
and attaches the currently selected page to the window.
*/
synchronized void showCurrentPage() {
	if (pages.size() < 1)
	return;

	update();

	// Only show page if the active page is set to be visible.
	if (keepActivePageVisible) {
		synchronized(this) {
			// The previous page is hidden and cleared before the new one is set. Otherwise
			// setCurrentPage sees a non-null currentPage and only attaches the new panel.
			deleteCurrentPage(previousPageIndex);
			setCurrentPage(((TabPage)pages.elementAt(selectedTab)).panel);
		}
		// previousPageIndex only moves when pages are actually switched. With
		// keepActivePageVisible false, the next switch still removes the page that is really
		// shown.
		previousPageIndex = selectedTab;
	}
}

private void drawSlantedTab(Graphics g, Color bkColor,
int x, int unitTabLength, int thisy, int height, TabPage page) {
	// Together these points form a parallelogram: the top edge runs from x to x + length + 2 *
	// tilt, and the bottom edge is shifted right by one tilt. Example: x 80, length 50, tilt 10
	// gives a top from 80 to 150 and a bottom from 90 to 140.
	polyX[0] = x;
	polyY[0] = thisy;
	// Top right
	polyX[1] = x + unitTabLength + 2 * m_nTiltedWidth;
	polyY[1] = thisy;
	// Bottom right
	polyX[2] = x + unitTabLength + m_nTiltedWidth;
	polyY[2] = thisy + height - 1;
	// Bottom left
	polyX[3] = x + m_nTiltedWidth;
	polyY[3] = thisy + height - 1;

	tabPolygon = new Polygon(polyX, polyY, 4);
	g.setColor(bkColor);
	g.fillPolygon(tabPolygon);

	// Draw the tab's text
	g.setColor(Color.black);
	g.drawString(page.label, x + m_nTiltedWidth, thisy + fontHeight - 3);

	// Draw back to back parallelograms.
	g.drawLine(x, thisy, x + m_nTiltedWidth, thisy + height);
	g.drawLine(x + m_nTiltedWidth, thisy + height,
		x + unitTabLength + m_nTiltedWidth, thisy + height);
	g.drawLine(x + unitTabLength + m_nTiltedWidth,  thisy + height, 
		x + unitTabLength + 2 * m_nTiltedWidth, thisy);
}

/**
Routine to get the max top row that can be scrolled to in a scrolled 
tab panel.  This is the pixel location of the farthest top row
at which the tab panel can be scrolled to in order to display all the
components.  This is used in setting the scrollbar maximum.  The
calculation is performed on the current page, padded by 50 pixels.

@return Maximum top row value.
*/
public int getMaxTopRow() {
	if (currentPage == null || this == null)
	return 0;

	// This pads the height by 50 pixels in the same way, and a short page gives 0.
	int maxTopRow = currentPage.getSize().height - getSize().height + 50;
	return (maxTopRow > 0 ? maxTopRow : 0);
}

/**
Sets a panel on a tab.
@param index Index of the tab to set the page for.
@param panel Panel to install on the tab.
@see #getPanelAt(int)
*/
public void setPanelAt(int index, Panel panel) {
	// Handle array index out of bounds errors.
	if (index < 0 || index >= pages.size())
	return;

	TabPage page = (TabPage)pages.elementAt(index);
	page.panel = panel;

	// Replacing the panel of the selected tab swaps the shown page at once. Other tabs pick up
	// their new panel when they are next selected.
	if (index == selectedTab) {
		deleteCurrentPage(previousPageIndex);
		setCurrentPage(((TabPage)pages.elementAt(selectedTab)).panel);
	}

	repaint();
}

public void onLeftColChanged(int leftCol) {
	scrollPageHorizontally();
}

/**
	Returns the minimum layout size for this component. 
	Overrides Container.getMinimumSize().
*/
public Dimension getMinimumSize() {
  return new Dimension(200, 100);
}

/**
Internal routine to draw a tab as a button for the given style.
*/
protected void drawTab(Graphics g, TabPage page, int x, int y, 
int linelength, int thickness, int style, boolean selected) {
	switch (style) {
		case TabPanel.LEFT:
		// Left and right tabs are widened by 2 pixels to the left. Bottom and top tabs grow 2
		// pixels taller, and bottom tabs are also raised 2 pixels. The notebook style draws
		// nothing here, which is why drawNoteBookTab passes BOTTOM.
		drawButton(g, page, x - 2, y, linelength + 2, thickness, style, selected);
		break;
		case TabPanel.BOTTOM:
		drawButton(g, page, x, y - 2, linelength, thickness + 2, style, selected);
		break;
		case TabPanel.RIGHT:
		drawButton(g, page, x - 2, y, linelength + 2, thickness, style, selected);
		break;
		case TabPanel.TOP:
		drawButton(g, page, x, y, linelength, thickness + 2, style, selected);
		break;
		case TabPanel.NOTEBOOK:
		break;
	}
}

/**
Changes the tab panels background to the value.
@param color New background color.
*/
public void setBackground(Color color) {
	super.setBackground(color);
	// setBackground can run during superclass construction, before contentHolder exists. The null
	// check and catch cover that case.
	try {
		if (contentHolder != null && m_nStyle == BOTTOM)
		contentHolder.setBackground(color);
	} catch (NullPointerException ne) {
		// Doesn't matter - we're being initialized.
	}
}

}
