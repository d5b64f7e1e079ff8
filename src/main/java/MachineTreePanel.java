/*
 * Shows machines, their shares and listed folders as a tree in which each node carries its entry
 * as its value, and tracks the selected node and the share or folder the file list shows. A press
 * reaches nodePressed, which lists an entry through its expand call. The listing then arrives
 * through entryExpanding, which clears the node's children and points the frame's file list at the
 * entry, and through addNode, which hangs new nodes in place. Lookups and changes to the tree's
 * structure lock on root, and most changes end in refreshTree.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.ScrollPane;

/**
 * The left side of the main frame: the tree of machines, their shares and the folders listed so
 * far, drawn by a ClickSource. Each tree node holds the entry it stands for as its value. Listing
 * an entry (expand) reports back through the applet, which adds the nodes here.
 */
class MachineTreePanel extends Panel {
    private MainPanel frame;
    /**
     * Top node labelled with the "machines" message; its value is the frame's server context, and
     * every lookup by entry searches down from here.
     */
    private DialogState root;
    private ClickSource view;
    private ScrollPane scroller;
    /**
     * The node last pressed or set; while it is null, getSelectedObject returns null.
     */
    private DialogState selectedNode;
    /** the share or folder whose files the file list shows */
    private Entry expandedEntry;

    MachineTreePanel(MainPanel frame) {
        this.frame = frame;
        root = new DialogState((String)AppResources.messages.get("machines"));
        root.setValue(frame.getServerContext());
        view = new ClickSource(this, root);
        view.addMouseListener(new ItemClickListener(this, frame));
        scroller = new ScrollPane();
        scroller.add(view);
        setLayout(new BorderLayout());
        add(scroller, BorderLayout.CENTER);
    }

    public Dimension getPreferredSize() {
        return new Dimension(200, 300);
    }

    ClickSource getClickSource() {
        return view;
    }

    DialogState getTreeSelection() {
        return (DialogState)view.getSource();
    }

    void setSelectedNode(DialogState node) {
        selectedNode = node;
        view.select(node);
    }

    Entry getSelectedObject() {
        return selectedNode == null ? null : (Entry)selectedNode.getValue();
    }

    Entry getSelectedEntry() {
        return getSelectedObject();
    }

    DialogState getSessionState() {
        return selectedNode;
    }

    DialogState getExpandedNode() {
        // The node is found by value on each call, so this is null once the entry's node has left
        // the tree.
        return expandedEntry == null ? null : root.findByValue(expandedEntry);
    }

    FtpEntry getCurrentShare() {
        if (expandedEntry instanceof FtpEntry) return (FtpEntry)expandedEntry;
        // For a folder, the share is the server the folder reports; a machine or no entry gives
        // null.
        if (expandedEntry instanceof EncodingSource) return ((EncodingSource)expandedEntry).getServer();
        return null;
    }

    /**
     * A press on a share or folder lists it; a toggle on an open node closes it, and on a machine
     * fetches its shares.
     */
    void nodePressed(DialogState node, boolean toggle) {
        setSelectedNode(node);
        Object entry = node.getValue();
        // A toggle on an open node only closes it. Otherwise a share or folder is listed on any
        // press, a machine only on a toggle, and any other node, such as the root, just opens on a
        // toggle. A plain press on a machine only selects it.
        if (toggle && node.isExpanded()) {
            node.setExpanded(false);
        } else if (entry instanceof FtpEntry || entry instanceof EncodingSource) {
            list(node);
            node.setExpanded(true);
        } else if (toggle && entry instanceof ConnectionSettings) {
            list(node);
            node.setExpanded(true);
        } else if (toggle) {
            node.setExpanded(true);
        }
        refreshTree();
    }

    private void list(DialogState node) {
        // The wait cursor is reset in finally, so a failed listing does not leave it showing; the
        // error goes to the frame.
        setLoading(true);
        try {
            ((Entry)node.getValue()).expand(true);
        } catch (DataEntryException ex) {
            frame.showError(ex.getMessage());
        } finally {
            setLoading(false);
        }
        refreshTree();
    }

    void refreshFiles() {
        DialogState node = getExpandedNode();
        if (node != null) list(node);
    }

    /**
     * The entry is about to be listed: its old children and the file list go, and a share or
     * folder becomes the one the file list shows.
     */
    void entryExpanding(Object entry) {
        synchronized (root) {
            DialogState node = root.findByValue(entry);
            // The old children go before the new listing adds nodes back, so listing the same node
            // twice does not duplicate them.
            if (node != null) node.removeAllChildren();
        }
        if (entry instanceof ConnectionSettings) {
            // Listing a machine empties the file list and forgets the shown entry.
            expandedEntry = null;
            frame.setDirectory("", null);
        } else if (entry instanceof FtpEntry) {
            expandedEntry = (Entry)entry;
            frame.setDirectory(((FtpEntry)entry).getDisplayName(), (Entry)entry);
        } else if (entry instanceof EncodingSource) {
            expandedEntry = (Entry)entry;
            frame.setDirectory(((EncodingSource)entry).getLabel(), (Entry)entry);
        }
    }

    /**
     * The node of an entry, made (with the nodes above it) when the tree has none yet.
     */
    DialogState addNode(Entry entry) {
        synchronized (root) {
            DialogState node = root.findByValue(entry);
            // An entry already in the tree keeps its node, so a repeated report of the same entry
            // adds nothing.
            if (node != null) return node;
            DialogState parent;
            String label;
            if (entry instanceof ConnectionSettings) {
                ConnectionSettings machine = (ConnectionSettings)entry;
                parent = root;
                // NT machines get a UNC-style label: domain CORP and machine FS1 give \\CORP\FS1.
                // Any other type shows just the machine name.
                label = machine.getMachineType().equals("NT")
                    ? "\\\\" + machine.getDomain() + "\\" + machine.getMachineName()
                    : machine.getMachineName();
            } else if (entry instanceof FtpEntry) {
                // The recursive call first makes the machine's node if it is missing, so a share
                // can be added before its machine is shown.
                parent = addNode(((FtpEntry)entry).getConnectionInfo());
                label = ((FtpEntry)entry).getTargetPath();
            } else {
                EncodingSource folder = (EncodingSource)entry;
                // A nested folder hangs under its parent folder, and a top folder under its
                // share's node.
                parent = addNode(folder.parent != null ? (Entry)folder.parent : folder.server);
                label = folder.name;
            }
            node = new DialogState(label);
            node.setValue(entry);
            node.setExpanded(false);
            parent.appendChild(node);
            parent.setExpanded(true);
            return node;
        }
    }

    void removeObject(Entry entry) {
        synchronized (root) {
            DialogState node = root.findByValue(entry);
            if (entry instanceof ConnectionSettings) {
                // The entry is also dropped from the server context or from its machine's share
                // list, not only from the tree.
                frame.getServerContext().removeEntry((ConnectionSettings)entry);
            } else if (entry instanceof FtpEntry) {
                ((FtpEntry)entry).getConnectionInfo().removeShare((FtpEntry)entry);
            }
            if (node != null && node.getParent() != null) node.removeFromParent();
        }
        // If the shown share or folder was inside the removed subtree, it is no longer found from
        // root, so the file list is emptied and the buttons are disabled.
        if (expandedEntry != null && root.findByValue(expandedEntry) == null) {
            expandedEntry = null;
            frame.setDirectory("", null);
            frame.disableButtons();
        }
        // The selection is cleared because the selected node may have been the one removed.
        setSelectedNode(null);
        refreshTree();
    }

    void addMachine() {
        new DataEntryDialog((String)AppResources.messages.get("addmachine"), frame,
            (String)AppResources.messages.get("addmachine"), (String)AppResources.messages.get("prompt17"), "",
            true, false, (String)AppResources.messages.get("prompt19"), "", false, false,
            frame.getServerContext(), null, (String)AppResources.messages.get("addmachfunc"));
    }

    void removeMachine() {
        if (!(getSelectedEntry() instanceof ConnectionSettings)) {
            frame.showError((String)AppResources.messages.get("applet_warning6"));
            return;
        }
        new ActionDialog(frame, this, getSelectedEntry(), (String)AppResources.messages.get("remmachine_confirm")).showDialog();
    }

    void removeShare() {
        if (!(getSelectedEntry() instanceof FtpEntry)) {
            frame.showError((String)AppResources.messages.get("applet_warning14"));
            return;
        }
        new ActionDialog(frame, this, getSelectedEntry(), (String)AppResources.messages.get("remshare_confirm")).showDialog();
    }

    /**
     * "addshare": asks for a share of a Windows machine, or a path of any other machine.
     */
    void applyChange(DialogState state, Entry entry, String function) {
        // The entry must be a ConnectionSettings; any other entry fails this cast.
        ConnectionSettings machine = (ConnectionSettings)entry;
        String type = machine.getMachineType();
        // For WIN and NT machines, pcsharefunc replaces the given function, but the dialog's title
        // and prompt still come from the given function's message.
        String func = type.equals("WIN") || type.equals("NT")
            ? (String)AppResources.messages.get("pcsharefunc") : function;
        new DataEntryDialog((String)AppResources.messages.get(function), frame,
            (String)AppResources.messages.get(function), (String)AppResources.messages.get("prompt7"), "",
            true, false, entry, state, func);
    }

    void setLoading(boolean value) {
        frame.setCursor(Cursor.getPredefinedCursor(value ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    void refreshTree() {
        // The view is sized to its preferred size and the scroll pane revalidated, so the scroll
        // bars follow the tree's current extent.
        view.setSize(view.getPreferredSize());
        scroller.validate();
        view.repaint();
    }

    void updateTree() {
        refreshTree();
    }

    void reloadTree() {
        refreshTree();
    }

    void updateNodeTree(DialogState node, ClickSource source) {
        refreshTree();
    }

    void refreshSelection(Object entry) {
        // An entry with no node gives null, which clears the selection.
        setSelectedNode(root.findByValue(entry));
    }

    void setSession(DialogState node) {
        setSelectedNode(node);
    }

    void showMachine(ConnectionSettings machine) {
        setSelectedNode(addNode(machine));
        refreshTree();
    }

    void setMachine(EncodingSource folder) {
        refreshSelection(folder);
    }

    void setShare(FtpEntry share, Object entry) {
        refreshSelection(entry);
    }

    void updateMachine(EncodingSource folder, Object label) {
        DialogState node = root.findByValue(folder);
        if (node != null) node.setLabel(String.valueOf(label));
        refreshTree();
    }

    void disableButtons() {
        frame.disableButtons();
    }

    void updateButtons() {
        frame.applyButtonStates();
    }
}
