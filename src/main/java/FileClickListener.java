import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 *  This class handles user clicks on a file in the table
 *  of files.
 */
class FileClickListener extends MouseAdapter
{
  /**
   *  The parent Panel of this Listener.
   */
  MainPanel controller;
  
  /**
   *  Constructor.
   *
   *  @param controller   The parent Panel 
   */
  FileClickListener(MainPanel controller)
  {
      this.controller = controller;
  }

  /**
   *  This method deals with a user click on a file in the
   *  table of files.
   *
   *  @param evt Describes and holds information on the
   *             mouse event.
   */
  public void mouseClicked( MouseEvent evt ) 
  {
      try 
        {
          // update button states before anything else
          controller.applyButtonStates();
        
          // get the number of mouse clicks to determine
          // whether to run the file default application/viewer
          int clickCount = evt.getClickCount();
        
          // get a reference to the table of names
          FileTable filetable = (FileTable)evt.getSource();
        
          // The selection comes back as an array of names. It may be empty even though the click
          // landed on a row.
          String[] selected = (String[])filetable.getSelectedNames();

          // If nothing is reported as selected, fall back to the
          // single name under the click.
          if ( selected.length < 1 )
          {
             // Wrapping the single name makes the length exactly 1, so a double-click can still
             // open the file.
             selected = new String[] { filetable.getSelectedName() }; 
             controller.applySingleSelectionState();
          }
          else
          { 
             // update button states for the selection
             controller.applyButtonStates();
          }

          // if the user double-clicked on a file, attempt to
          // open the file with its default application/viewer
          if ( clickCount == 2 && 
               AppResources.openAllowed && 
               selected.length == 1 )
          {
             FileOperations file_operation = controller.getFile( selected[0] );
             controller.runFileAction( file_operation, 
                                       selected, 
                                       "openFile" );
          }
        }
      // any failure while handling the click is ignored
      catch (Exception e) {} 
    }
}
