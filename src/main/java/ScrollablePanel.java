import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Panel with a horizontal and a vertical scrollbar of its own. The subclass places the bars,
 * tells how far its content can scroll (getMaxLeftCol, getMaxTopRow) and moves the content when
 * a bar changes (onLeftColChanged, onTopRowChanged).
 */
public class ScrollablePanel extends Panel implements AdjustmentListener {
	private Scrollbar hScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
	private Scrollbar vScrollbar = new Scrollbar(Scrollbar.VERTICAL);
	private boolean alwaysShowScrollbars;

	public ScrollablePanel() {
		add(hScrollbar);
		add(vScrollbar);
		hScrollbar.addAdjustmentListener(this);
		vScrollbar.addAdjustmentListener(this);
	}

	public Scrollbar getHScrollbar() {
		return hScrollbar;
	}

	public Scrollbar getVScrollbar() {
		return vScrollbar;
	}

	public int getHScrollbarHeight() {
		int height = hScrollbar.getPreferredSize().height;
		// A zero preferred size falls back to 16 pixels; getVScrollbarWidth does the same.
		return height > 0 ? height : 16;
	}

	public int getVScrollbarWidth() {
		int width = vScrollbar.getPreferredSize().width;
		return width > 0 ? width : 16;
	}

	/**
	 * With false, updateScrollbar hides a bar that has nothing to scroll.
	 */
	public void setAlwaysShowScrollbars(boolean always) {
		alwaysShowScrollbars = always;
	}

	/**
	 * Sets the ranges of the bars from getMaxLeftCol and getMaxTopRow, a page being the panel's
	 * size, and keeps the values inside them.
	 */
	protected void updateScrollbar() {
		// At least 1, so the visible amount and block increment stay positive while the panel has
		// no size yet.
		int width = Math.max(1, getSize().width);
		int height = Math.max(1, getSize().height);
		int maxLeft = getMaxLeftCol();
		int maxTop = getMaxTopRow();
		// The value is capped at the new maximum. With maxLeft 40 and width 100 the range is 0 to
		// 140 with 100 visible, so the value can reach 40 at most.
		hScrollbar.setValues(Math.min(hScrollbar.getValue(), maxLeft), width, 0, maxLeft + width);
		vScrollbar.setValues(Math.min(vScrollbar.getValue(), maxTop), height, 0, maxTop + height);
		hScrollbar.setBlockIncrement(width);
		vScrollbar.setBlockIncrement(height);
		// With alwaysShowScrollbars set, visibility is left as it was.
		if (!alwaysShowScrollbars) {
			hScrollbar.setVisible(maxLeft > 0);
			vScrollbar.setVisible(maxTop > 0);
		}
	}

	public void update() {
		updateScrollbar();
		repaint();
	}

	/**
	 * Paints the given area of the panel at once.
	 */
	public void update(Graphics g, int x, int y, int width, int height) {
		// clipRect intersects with the existing clip, so paint can only draw inside the given
		// area.
		g.clipRect(x, y, width, height);
		paint(g);
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Every event not from hScrollbar is taken as vertical; only the two bars register this
		// listener.
		if (e.getAdjustable() == hScrollbar)
			onLeftColChanged(e.getValue());
		else
			onTopRowChanged(e.getValue());
	}

	public void onTopRowChanged(int topRow) {
	}

	public void onLeftColChanged(int leftCol) {
	}

	/**
	 * The default 0 means nothing to scroll, which hides both bars unless alwaysShowScrollbars is
	 * set.
	 */
	public int getMaxLeftCol() {
		return 0;
	}

	public int getMaxTopRow() {
		return 0;
	}
}
