/*
 * Forwards every received action event to the constructor's controller by calling its update
 * method.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDelegate implements ActionListener {

    public void actionPerformed(ActionEvent actionEvent) {
        target.update();
    }

    ActionDelegate(Controller controller) {
        target = controller;
    }

    private final Controller target;
}
