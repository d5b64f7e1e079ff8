import java.awt.AWTEvent;

/**
  * Events for the grid component.<BR>
  * <BR>
  * CELLS_CLICKED - cells were clicked<BR>
  * DOUBLE_CLICKED - a cell was double clicked<BR>
  * CELLS_RELEASED - cells were released<BR>
  * START_EDIT - an edit operation was started<BR>
  * COMMIT_EDIT - an edit operation was committed<BR>
  * CANCEL_EDIT - an edit operation was canceled<BR>
  * RESIZE_ROW - a row was resized<BR>
  * RESIZE_COL - a column was resized<BR>
  * SORT_COL - a column is to be sorted<BR>
  * SEL_CHANGED - the selection changed<BR>
  */

public class GridEvent extends AWTEvent {
   /**
    * Every id below falls within GRID_EVENT_FIRST..GRID_EVENT_LAST; widen that range when adding
    * one.
    */
   public static final int GRID_EVENT_FIRST = 1001;
   public static final int GRID_EVENT_LAST = 1010;
   public static final int CELLS_CLICKED = 1001;        /* cells were clicked */
   public static final int DOUBLE_CLICKED = 1002;       /* a cell was double clicked */
   public static final int CELLS_RELEASED = 1003;       /* cells were released */
   public static final int START_EDIT = 1004;           /* an edit operation was started */
   public static final int COMMIT_EDIT = 1005;          /* an edit operation was committed */
   public static final int CANCEL_EDIT = 1006;          /* an edit operation was canceled */
   public static final int RESIZE_ROW = 1007;           /* a row was resized */
   public static final int RESIZE_COL = 1008;           /* a column was resized */
   public static final int SORT_COL = 1009;             /* a column is to be sorted */

   public static final int SEL_CHANGED = 1010;          /* the selection changed */

   private int modifiers;
   private int row;
   private int col;

   public int getModifiers() {return modifiers;}
   public int getCol() {return col;}
   public int getRow() {return row;}

   /**
    * Shortcut for events without modifier keys; modifiers is passed as 0.
    */
   public GridEvent(Object source, int id, int col, int row) {
      this(source, id,0,col,row);
   }

   /**
    * Argument order is column before row, unlike GridData, which takes row before column.
    */
   public GridEvent(Object source, int id, int modifiers, int col, int row) {
      super(source, id);

      this.modifiers = modifiers;
      this.col = col;
      this.row = row;
   }

   /**
    * Ids outside the constants above are reported as "unknown type" rather than rejected.
    */
   public String paramString() {
      String name;
      switch(id) {
      case CELLS_CLICKED:
         name = "CELLS_CLICKED";
         break;
      case DOUBLE_CLICKED:
         name = "DOUBLE_CLICKED";
         break;
      case CELLS_RELEASED:
         name = "CELLS_RELEASED";
         break;
      case START_EDIT:
         name = "START_EDIT";
         break;
      case COMMIT_EDIT:
         name = "COMMIT_EDIT";
         break;
      case CANCEL_EDIT:
         name = "CANCEL_EDIT";
         break;
      case RESIZE_ROW:
         name = "RESIZE_ROW";
         break;
      case RESIZE_COL:
         name = "RESIZE_COL";
         break;
      case SORT_COL:
         name = "SORT_COL";
         break;
      case SEL_CHANGED:
         name = "SEL_CHANGED";
         break;
      default:
         name = "unknown type";
      }
      return name+", fModifiers="+modifiers+", fRow="+row+", fCol="+col;
   }
}
