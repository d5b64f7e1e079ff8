import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Loads the Swing front end's icons from the code base and keeps them by name.
 */
public class IconLoader {

    private final URL codeBase;
    private final Hashtable icons = new Hashtable();

    public IconLoader(URL codeBase) {
	this.codeBase = codeBase;
    }

    /**
     * A name that fails to form a URL gets an empty icon. That icon is cached too, so the failure
     * is not retried.
     */
    public synchronized ImageIcon getIcon(String name) {
	ImageIcon icon = (ImageIcon)icons.get(name);
	if (icon == null) {
	    try {
		icon = new ImageIcon(new URL(codeBase, name));
	    }
	    catch (Exception e) {
		e.printStackTrace();
		icon = new ImageIcon();
	    }
	    icons.put(name, icon);
	}
	return icon;
    }
}
