/**
 * Grid events that the grid hands to the listeners added with GridPanel.addGridListener.
 */
public interface GridEventListener {

    /**
     * Each method handles one event id, and processGridEvent calls only the method matching the
     * event.
     */
    void gridCellsClicked(GridEvent event);

    void gridDoubleClicked(GridEvent event);

    void gridCellsReleased(GridEvent event);

    void gridStartEdit(GridEvent event);

    void gridCommitEdit(GridEvent event);

    void gridCancelEdit(GridEvent event);

    void gridResizeRow(GridEvent event);

    void gridResizeCol(GridEvent event);

    void gridSortColumn(GridEvent event);

    void gridSelChanged(GridEvent event);

}
