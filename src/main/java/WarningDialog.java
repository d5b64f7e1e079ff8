/**
 * Warning dialog on BaseDialog; the constructors without a panel create a new MainPanel, and only
 * the ones without a modal flag set the warning title from the resources.
 */
class WarningDialog extends BaseDialog
{
   WarningDialog(Object window, boolean modal) {
      this(new MainPanel(), window,modal);
   }
   WarningDialog(MainPanel parentFrame, Object window, boolean modal) {
      super(parentFrame, window, modal);
   }
   WarningDialog(Object window) {
      this(new MainPanel(), window);
   }
   
   WarningDialog(MainPanel parentFrame, Object window) {
      super(parentFrame, window);
      this.setTitle((String)AppResources.messages.get("applet_warningTitle"));
   }

}
