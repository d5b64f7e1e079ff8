/**
 * Words what a mail of files sends: all the files of the selected host's share.
 */
class InfoFormatter {

    /**
     * Returns "" when no host is selected; otherwise the host is given as name:/share.
     */
    String formatInfo(AppWindow app) {
	Item item = app.getSelectedItem();
	return item == null ? "" : app.format("nmd.10", item.getName() + ":/" + item.getLocation());
    }
}
