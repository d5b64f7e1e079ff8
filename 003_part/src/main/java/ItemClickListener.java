import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sets which main-panel buttons are enabled from the type of the selected tree entry.
 */
class ItemClickListener extends MouseAdapter
{
    MachineTreePanel controller;
    MainPanel panel;

    public boolean hasAnyOption()
    {
      // Adding is offered on a registry node if any one of the add, edit, delete or copy flags is
      // set.
      if ((AppResources.allowAdd) || (AppResources.allowEdit) || (AppResources.allowDelete) || (AppResources.allowCopy))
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
        // Assumes every source is a ClickSource; any other source throws ClassCastException, which
        // the outer catch only prints, leaving the buttons as they were.
        ClickSource localClickSource = (ClickSource)paramMouseEvent.getSource();
        if (localClickSource.getTarget() != null)
        {
          // The entry is read before the selection is reset below, so the buttons follow the node
          // chosen before this click.
          Entry localEntry = this.controller.getSelectedObject();

          // Any click count, single or double, resets the selected node to the tree's current
          // selection.
          if (paramMouseEvent.getClickCount() > 0)
            this.controller.setSelectedNode(this.controller.getTreeSelection());

          if (localEntry == null)
          {
            this.panel.addButton.setEnabled(false);
            this.panel.connectButton.setEnabled(false);
            this.panel.ftpButton.setEnabled(false);
            this.panel.deleteButton.setEnabled(false);
            this.panel.editButton.setEnabled(false);
            this.panel.uploadButton.setEnabled(false);
            this.panel.downloadButton.setEnabled(false);
            this.panel.permissionsButton.setEnabled(false);
          }
          else if ((localEntry instanceof MachineRegistry))
          {
            // Clears the controller's buttons first; the panel buttons are then set explicitly for
            // this node type.
            this.controller.disableButtons();

            this.panel.addButton.setEnabled(hasAnyOption());
            this.panel.connectButton.setEnabled(false);
            this.panel.ftpButton.setEnabled(false);
            this.panel.deleteButton.setEnabled(false);
            this.panel.editButton.setEnabled(false);
            this.panel.uploadButton.setEnabled(false);
            this.panel.downloadButton.setEnabled(false);
            this.panel.permissionsButton.setEnabled(false);
          }
          else if ((localEntry instanceof ConnectionSettings))
          {
            this.controller.disableButtons();

            this.panel.addButton.setEnabled(false);
            this.panel.connectButton.setEnabled(true);
            this.panel.ftpButton.setEnabled(false);
            this.panel.deleteButton.setEnabled(true);
            this.panel.editButton.setEnabled(true);
            this.panel.uploadButton.setEnabled(false);
            this.panel.downloadButton.setEnabled(false);
            this.panel.permissionsButton.setEnabled(false);
          }
          else if ((localEntry instanceof EncodingSource))
          {
            // File-type nodes call updateButtons instead of disableButtons, so the controller's
            // own buttons stay live for transfers.
            this.controller.updateButtons();

            this.panel.addButton.setEnabled(false);
            this.panel.connectButton.setEnabled(false);
            this.panel.ftpButton.setEnabled(false);
            this.panel.deleteButton.setEnabled(false);
            this.panel.editButton.setEnabled(false);
            this.panel.uploadButton.setEnabled(true);
            this.panel.downloadButton.setEnabled(true);
            this.panel.permissionsButton.setEnabled(false);
          }
          else if ((localEntry instanceof FtpEntry))
          {
            this.controller.updateButtons();

            this.panel.addButton.setEnabled(false);
            this.panel.connectButton.setEnabled(false);
            this.panel.ftpButton.setEnabled(true);
            this.panel.deleteButton.setEnabled(false);
            this.panel.editButton.setEnabled(false);
            this.panel.uploadButton.setEnabled(true);
            this.panel.downloadButton.setEnabled(true);

            // Permissions are only offered for Windows-type servers
            String str = "FTP";
            try
            {
              str = ((FtpEntry)localEntry).getClient().getSystemType();
            } catch (Exception localException) {
            }
            // Falls back to "FTP" when the system type can't be read, so permissions stay off;
            // only an exact "NT" or "WIN" enables them.
            if ((str.equals("NT")) || (str.equals("WIN")))
              this.panel.permissionsButton.setEnabled(true);
            else
              this.panel.permissionsButton.setEnabled(false);
          }
          else
          {
            // Any unrecognised entry type gets every panel button disabled, like an empty
            // selection.
            this.controller.disableButtons();
            this.panel.addButton.setEnabled(false);
            this.panel.connectButton.setEnabled(false);
            this.panel.ftpButton.setEnabled(false);
            this.panel.deleteButton.setEnabled(false);
            this.panel.editButton.setEnabled(false);
            this.panel.uploadButton.setEnabled(false);
            this.panel.downloadButton.setEnabled(false);
            this.panel.permissionsButton.setEnabled(false);
          }
        }
      }
      catch (Exception localException1)
      {
        localException1.printStackTrace();
      }
    }
}
