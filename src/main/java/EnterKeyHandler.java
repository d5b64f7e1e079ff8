/*
 * Key listener that runs the AppActions commit on the owner's context when Enter is pressed and
 * the model enables committing.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyHandler extends KeyAdapter {
    
    private final EditorHost owner;

    EnterKeyHandler(EditorHost editorHost) {
        owner = editorHost;
    }

    public void keyPressed(KeyEvent keyEvent) {
        // 10 is the Enter key code
        if (keyEvent.getKeyCode() != 10) {
            return;
        }
        
        if (owner.context.getModel().isCommitEnabled())
            AppActions.commit(owner.context);
        
        // Consumed even when committing is disabled.
        keyEvent.consume();
    }
}
