/*
 * Closes a search-or-rename dialog when Enter is typed: a newline or carriage-return key character
 * hides and disposes it, and any exception is shown through the main panel and printed.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyCloser extends KeyAdapter
{
   private final MainPanel parentFrame;
   private final SearchOrRenameDialog dialog;

   EnterKeyCloser(SearchOrRenameDialog dialog, MainPanel parentFrame) {
      this.dialog = dialog;
      this.parentFrame = parentFrame;
   }

   public void keyPressed(KeyEvent ke) {
      char key = ke.getKeyChar();
      if (key == '\n' || key=='\r') {
         try {
            dialog.setVisible(false);
            dialog.dispose();            
         } catch (Exception fe) {
            parentFrame.showMessage(fe.getMessage());
            fe.printStackTrace();
         }
      }
   }
}
