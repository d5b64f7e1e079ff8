/*
 * Two left-aligned label rows: the file a download is fetching, with its share and target folder,
 * and the latest status text.
 */
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * Status of a folder download: the file being fetched and the last status text.
 */
class ProgressPanel extends Panel {
    private final DialogOwner owner;
    private final boolean compact;
    private String separator = "/";
    private Label fileLabel, statusLabel;

    ProgressPanel(DialogOwner owner, boolean compact) {
        this.owner = owner;
        this.compact = compact;
    }

    /**
     * Must run before showCurrentFile or showStatus, which use the labels made here.
     */
    void init() {
        setLayout(new GridLayout(2, 1));
        fileLabel = new Label("", Label.LEFT);
        statusLabel = new Label("", Label.LEFT);
        add(fileLabel);
        add(statusLabel);
    }

    void setSeparator(String separator) {
        this.separator = separator;
    }

    String getSeparator() {
        return separator;
    }

    void showCurrentFile(String name, String share, java.io.File dir) {
        // For name a.txt, share docs and folder /tmp, the row reads "a.txt  (docs -> /tmp)".
        fileLabel.setText(name + "  (" + share + " -> " + dir.getPath() + ")");
    }

    void showStatus(String text) {
        statusLabel.setText(text);
    }
}
