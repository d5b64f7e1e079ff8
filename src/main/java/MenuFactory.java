import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Creates the Swing front end's menus and items from their text, mnemonic (the first letter of
 * the given string) and description, which is shown as the tool tip.
 */
public class MenuFactory {

    public static JMenu createMenu(String text, String mnemonic, String description) {
	JMenu menu = new JMenu(text);
	setup(menu, mnemonic, description);
	return menu;
    }

    public static JMenuItem createMenuItem(String text, String mnemonic, String description) {
	JMenuItem item = new JMenuItem(text);
	setup(item, mnemonic, description);
	return item;
    }

    /**
     * Only the first character of mnemonic is used, and a null or empty mnemonic sets none. The
     * same description serves as both the tool tip and the accessible description.
     */
    private static void setup(JMenuItem item, String mnemonic, String description) {
	if (mnemonic != null && mnemonic.length() > 0) {
	    item.setMnemonic(mnemonic.charAt(0));
	}
	item.setToolTipText(description);
	item.getAccessibleContext().setAccessibleDescription(description);
    }
}
