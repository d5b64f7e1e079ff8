/*
 * Reacts to clicks on the machine tree by resetting the controller's selection, reading the
 * selected entry and enabling only the main panel menu items that suit that entry's kind. The kind
 * is picked by instanceof checks in a fixed order: nothing selected, machine registry, connection
 * settings, encoding source, FTP entry, and then anything else. Before the panel items are set,
 * the controller's own buttons are refreshed or disabled. Any exception, including a click source
 * that is not a ClickSource, is printed and ends the update.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ItemClickListener extends MouseAdapter
{
    /**
     * Tree controller that holds the selection and has its own set of buttons.
     */
    MachineTreePanel controller;
    /**
     * Panel whose menu item fields this listener reads directly and switches on or off.
     */
    MainPanel panel;

    /**
     * Returns true when at least one machine type flag in AppResources is set; when all four are
     * false, adding a machine stays disabled.
     */
    public boolean hasAnyOption()
    {
      // Adding is offered on a registry node if any one machine type (Windows, NFS, FTP or
      // NetWare) is allowed.
      if ((AppResources.windowsAllowed) || (AppResources.nfsAllowed) || (AppResources.ftpAllowed) || (AppResources.netwareAllowed))
        return true;
      return false;
    }

    ItemClickListener(MachineTreePanel paramController, MainPanel paramPanel)
    {
      super();
      this.controller = paramController;
      this.panel = paramPanel;
    }

    public void mouseClicked(MouseEvent paramMouseEvent)
    {
      try
      {
        // A source of any other type throws ClassCastException here, which the catch below prints,
        // so no item changes.
        ClickSource localClickSource = (ClickSource)paramMouseEvent.getSource();
        // A click on a component that has no target leaves every item as it was.
        if (localClickSource.getTarget() != null)
        {
          if (paramMouseEvent.getClickCount() > 0)
            this.controller.setSelectedNode(this.controller.getTreeSelection());

          // The entry is read after the selection is reset, so the buttons follow the clicked node.
          Entry localEntry = this.controller.getSelectedObject();

          // With nothing selected, all eight items are turned off.
          if (localEntry == null)
          {
            this.panel.addMachineItem.setEnabled(false);
            this.panel.addShareItem.setEnabled(false);
            this.panel.removeShareItem.setEnabled(false);
            this.panel.removeMachineItem.setEnabled(false);
            this.panel.hostDataItem.setEnabled(false);
            this.panel.newFolderItem.setEnabled(false);
            this.panel.refreshItem.setEnabled(false);
            this.panel.editShareItem.setEnabled(false);
          }
          else if ((localEntry instanceof MachineRegistry))
          {
            // On the registry node, adding a machine is the only item that can be offered, and
            // only if hasAnyOption returns true.
            this.controller.disableButtons();

            this.panel.addMachineItem.setEnabled(hasAnyOption());
            this.panel.addShareItem.setEnabled(false);
            this.panel.removeShareItem.setEnabled(false);
            this.panel.removeMachineItem.setEnabled(false);
            this.panel.hostDataItem.setEnabled(false);
            this.panel.newFolderItem.setEnabled(false);
            this.panel.refreshItem.setEnabled(false);
            this.panel.editShareItem.setEnabled(false);
          }
          else if ((localEntry instanceof ConnectionSettings))
          {
            // A configured machine allows adding a share, removing the machine and editing host
            // data.
            this.controller.disableButtons();

            this.panel.addMachineItem.setEnabled(false);
            this.panel.addShareItem.setEnabled(true);
            this.panel.removeShareItem.setEnabled(false);
            this.panel.removeMachineItem.setEnabled(true);
            this.panel.hostDataItem.setEnabled(true);
            this.panel.newFolderItem.setEnabled(false);
            this.panel.refreshItem.setEnabled(false);
            this.panel.editShareItem.setEnabled(false);
          }
          else if ((localEntry instanceof EncodingSource))
          {
            // Unlike the registry and machine cases, the controller's buttons are updated rather
            // than disabled here; only new folder and refresh are enabled.
            this.controller.updateButtons();

            this.panel.addMachineItem.setEnabled(false);
            this.panel.addShareItem.setEnabled(false);
            this.panel.removeShareItem.setEnabled(false);
            this.panel.removeMachineItem.setEnabled(false);
            this.panel.hostDataItem.setEnabled(false);
            this.panel.newFolderItem.setEnabled(true);
            this.panel.refreshItem.setEnabled(true);
            this.panel.editShareItem.setEnabled(false);
          }
          else if ((localEntry instanceof FtpEntry))
          {
            // FTP entries allow removing the share, creating folders and refreshing; the edit item
            // depends on the machine type read below.
            this.controller.updateButtons();

            this.panel.addMachineItem.setEnabled(false);
            this.panel.addShareItem.setEnabled(false);
            this.panel.removeShareItem.setEnabled(true);
            this.panel.removeMachineItem.setEnabled(false);
            this.panel.hostDataItem.setEnabled(false);
            this.panel.newFolderItem.setEnabled(true);
            this.panel.refreshItem.setEnabled(true);

            // Permissions are only offered for Windows-type servers
            String str = "FTP";
            // If the connection info or its type cannot be read, the exception is swallowed and
            // str keeps its default, so editing stays off.
            try
            {
              str = ((FtpEntry)localEntry).getConnectionInfo().getMachineType();
            } catch (Exception localException) {
            }
            // Example: a type of "WIN" or "NT" enables editing, while "UNIX" or the default "FTP"
            // disables it.
            if ((str.equals("NT")) || (str.equals("WIN")))
              this.panel.editShareItem.setEnabled(true);
            else
              this.panel.editShareItem.setEnabled(false);
          }
          else
          {
            // Any other entry kind disables the controller's buttons and every panel item.
            this.controller.disableButtons();
            this.panel.addMachineItem.setEnabled(false);
            this.panel.addShareItem.setEnabled(false);
            this.panel.removeShareItem.setEnabled(false);
            this.panel.removeMachineItem.setEnabled(false);
            this.panel.hostDataItem.setEnabled(false);
            this.panel.newFolderItem.setEnabled(false);
            this.panel.refreshItem.setEnabled(false);
            this.panel.editShareItem.setEnabled(false);
          }
        }
      }
      catch (Exception localException1)
      {
        // Items set before the failure keep their new state, and the rest keep their old one.
        localException1.printStackTrace();
      }
    }
}
