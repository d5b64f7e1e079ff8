/*
 * Computes column widths and row heights from the preferred sizes of the first rows*cols children,
 * filled row by row. It then places each child in its cell, with the per-cell insets around it and
 * the gaps between cells. Preferred and minimum size are the same total. At layout time, extra
 * width goes to the last column and extra height to the last row; a container smaller than
 * preferred does not shrink the cells.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out a form of rows and columns in the order the components were added: each column as
 * wide as its widest component, each row as high as its highest. The last column and the last
 * row take the room left over.
 */
class FormLayout implements LayoutManager {

    private final int rows;
    private final int cols;
    private final int hgap;
    private final int vgap;
    private final Insets insets;

    FormLayout(int rows, int cols, int hgap, int vgap, Insets insets) {
	this.rows = rows;
	this.cols = cols;
	this.hgap = hgap;
	this.vgap = vgap;
	this.insets = insets;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private int[][] sizes(Container parent) {
	int[][] s = new int[2][];
	s[0] = new int[cols];
	s[1] = new int[rows];
	for (int i = 0; i < parent.getComponentCount() && i < rows * cols; i++) {
	    Dimension d = parent.getComponent(i).getPreferredSize();
	    // Child i sits in column i % cols and row i / cols; with 3 columns, child 4 lands in
	    // column 1 of row 1, both counted from 0.
	    s[0][i % cols] = Math.max(s[0][i % cols], d.width);
	    s[1][i / cols] = Math.max(s[1][i / cols], d.height);
	}
	return s;
    }

    public Dimension preferredLayoutSize(Container parent) {
	int[][] s = sizes(parent);
	Insets in = parent.getInsets();
	int w = in.left + in.right + (cols - 1) * hgap;
	int h = in.top + in.bottom + (rows - 1) * vgap;
	for (int i = 0; i < cols; i++) w += s[0][i] + insets.left + insets.right;
	for (int i = 0; i < rows; i++) h += s[1][i] + insets.top + insets.bottom;
	return new Dimension(w, h);
    }

    public Dimension minimumLayoutSize(Container parent) {
	return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
	int[][] s = sizes(parent);
	Dimension pref = preferredLayoutSize(parent);
	// Math.max adds only a positive surplus, so when the parent is smaller than preferred every
	// cell keeps its preferred size.
	s[0][cols - 1] += Math.max(0, parent.getWidth() - pref.width);
	s[1][rows - 1] += Math.max(0, parent.getHeight() - pref.height);
	Insets in = parent.getInsets();
	int y = in.top;
	for (int r = 0; r < rows; r++) {
	    int x = in.left;
	    for (int c = 0; c < cols; c++) {
		int i = r * cols + c;
		// Cells past the component count stay empty, but x still advances so that later columns
		// keep their places.
		if (i < parent.getComponentCount()) {
		    parent.getComponent(i).setBounds(x + insets.left, y + insets.top,
						     s[0][c], s[1][r]);
		}
		x += s[0][c] + insets.left + insets.right + hgap;
	    }
	    y += s[1][r] + insets.top + insets.bottom + vgap;
	}
    }
}
