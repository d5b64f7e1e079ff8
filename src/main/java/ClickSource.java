import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The tree view of MachineTreePanel: draws the open part of the tree, one row a node. A press on
 * a row selects it; a press on its box, or a double click, opens or closes it. The source of a
 * click is the selected node, its target the entry that node stands for.
 */
class ClickSource extends Canvas {
    static final int ROW = 18, INDENT = 16;
    private final MachineTreePanel tree;
    private DialogState root;
    private DialogState selected;

    ClickSource(MachineTreePanel tree, DialogState root) {
        this.tree = tree;
        this.root = root;
        setBackground(Color.white);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                Vector rows = getRows();
                // Rows are ROW pixels tall from y=0, so y=40 is row 2. Presses below the last row
                // do nothing.
                int row = e.getY() / ROW;
                if (row >= rows.size()) return;
                DialogState node = (DialogState)rows.elementAt(row);
                // The box spans the INDENT pixels after the node's indent, e.g. x 32 to 47 at
                // depth 2.
                int box = depthOf(node) * INDENT;
                boolean toggle = e.getClickCount() == 2 || (e.getX() >= box && e.getX() < box + INDENT);
                // The node is selected before nodePressed runs, so getSource already returns it
                // then.
                select(node);
                ClickSource.this.tree.nodePressed(node, toggle);
            }
        });
    }

    /**
     * The selected node.
     */
    public Object getSource() {
        return selected;
    }

    /**
     * The entry of the selected node, or null.
     */
    public Object getTarget() {
        return selected == null ? null : selected.getValue();
    }

    void select(DialogState node) {
        selected = node;
        repaint();
    }

    int depthOf(TreeNode node) {
        int depth = 0;
        // Counts ancestors, so the root has depth 0.
        for (TreeNode p = node.parent; p != null; p = p.parent) depth++;
        return depth;
    }

    /**
     * The visible nodes from the top: the children of a node are shown while it is expanded.
     */
    Vector getRows() {
        Vector rows = new Vector();
        // The walk holds root's monitor; code that changes the tree under the same lock cannot
        // interleave with it.
        synchronized (root) {
            addRows(root, rows);
        }
        return rows;
    }

    private void addRows(DialogState node, Vector rows) {
        rows.addElement(node);
        // A collapsed node hides its whole subtree, however its descendants are set.
        if (node.isExpanded()) {
            for (TreeNode child = node.firstChild; child != null; child = child.nextSibling)
                addRows((DialogState)child, rows);
        }
    }

    public Dimension getPreferredSize() {
        Vector rows = getRows();
        int width = 150;
        FontMetrics fm = getFontMetrics(getFont());
        for (int i = 0; i < rows.size(); i++) {
            DialogState node = (DialogState)rows.elementAt(i);
            // Width is indent, box column, 8 pixels of margin and label. At depth 1 a 60-pixel
            // label needs 2*16+8+60=100, under the 150 minimum.
            width = Math.max(width, (depthOf(node) + 1) * INDENT + 8 + fm.stringWidth(node.getLabel()));
        }
        // 4 spare pixels below the last row.
        return new Dimension(width, rows.size() * ROW + 4);
    }

    public void paint(Graphics g) {
        Vector rows = getRows();
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < rows.size(); i++) {
            DialogState node = (DialogState)rows.elementAt(i);
            int x = depthOf(node) * INDENT;
            int y = i * ROW;
            g.setColor(Color.gray);
            g.drawRect(x + 3, y + 4, 9, 9);
            g.setColor(Color.black);
            g.drawLine(x + 5, y + 8, x + 10, y + 8);
            // The horizontal stroke alone means expanded; adding this vertical one makes the plus
            // of a collapsed node.
            if (!node.isExpanded()) g.drawLine(x + 7, y + 6, x + 7, y + 11);
            int textX = x + INDENT + 2;
            if (node == selected) {
                g.setColor(new Color(0, 0, 128));
                g.fillRect(textX - 2, y + 1, fm.stringWidth(node.getLabel()) + 4, ROW - 2);
                g.setColor(Color.white);
            } else {
                g.setColor(Color.black);
            }
            // The baseline sits 5 pixels above the bottom of the row.
            g.drawString(node.getLabel(), textX, y + ROW - 5);
        }
    }
}
