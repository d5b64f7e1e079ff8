/*
 * Builds a help menu holding a help item, a separator and an about item, with localized labels and
 * icons, and routes both items' clicks back to itself to run the AppActions help or about action.
 * The constructor must run its steps in order: items are created, then added to the menu, then
 * given icons and this listener, since each later step dereferences fields the earlier one sets.
 * getHelpMenu returns the finished menu for the caller to place.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class HelpMenuBuilder implements ActionListener {

    private AppWindow appWindow;
    private JMenuItem aboutItem;
    private IconLoader iconLoader;
    private JMenu helpMenu;
    private JMenuItem helpItem;

    public void actionPerformed(ActionEvent actionEvent) {
        // The cast assumes only menu items register this listener; configureItems attaches it to
        // just the two items.
        JMenuItem jMenuItem = (JMenuItem) actionEvent.getSource();
        if (helpItem == jMenuItem) {
            AppActions.showHelp(appWindow);
        }
        else if (aboutItem == jMenuItem) {
            AppActions.showAbout(appWindow);
        }
    }

    private void configureItems() {
        helpItem.setIcon(iconLoader.getIcon("Help16.gif"));
        helpItem.addActionListener(this);
        aboutItem.setIcon(iconLoader.getIcon("About16.gif"));
        aboutItem.addActionListener(this);
    }

    private void createItems() {
        helpMenu = MenuFactory.createMenu(appWindow.getString("hmh.1"),
                appWindow.getString("hmh.2"),
                appWindow.getString("hmh.3"));
        helpItem = MenuFactory.createMenuItem(appWindow.getString("hmh.4"),
                appWindow.getString("hmh.5"),
                appWindow.getString("hmh.6"));
        aboutItem = MenuFactory.createMenuItem(appWindow.getString("hmh.7"),
                appWindow.getString("hmh.8"),
                appWindow.getString("hmh.7"));
    }

    public void enableItems() {
        helpMenu.setEnabled(true);
        helpItem.setEnabled(true);
        aboutItem.setEnabled(true);
    }

    public HelpMenuBuilder(AppWindow appWindow1) {
        appWindow = appWindow1;
        iconLoader = appWindow.getIconLoader();
        createItems();
        buildMenu();
        configureItems();
    }

    public JMenu getHelpMenu() {
        return helpMenu;
    }

    private void buildMenu() {
        helpMenu.add(helpItem);
        helpMenu.add(new JSeparator());
        helpMenu.add(aboutItem);
    }

}
