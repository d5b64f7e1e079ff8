/*
 * Passes every action event straight to the wrapped ActionHandler's onConfirm method.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener
{
   final private ActionHandler handler;

   
   public void actionPerformed(ActionEvent e) {
      this.handler.onConfirm(e);
   }
   
   ActionForwarder(ActionHandler referent) {
      this.handler = referent;
   }
}
