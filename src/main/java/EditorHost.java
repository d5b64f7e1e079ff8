/**
 * What the Enter key works on in a Swing form dialog: the dialog (its context), whose form may
 * be committed while its send button is enabled.
 */
class EditorHost {

    final SwingBaseDialog context;

    EditorHost(SwingBaseDialog dialog) {
	context = dialog;
    }

    /**
     * A dialog without a send button never allows a commit.
     */
    boolean isCommitEnabled() {
	return context.sendButton != null && context.sendButton.isEnabled();
    }
}
