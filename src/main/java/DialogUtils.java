/*
 * Static Swing helpers for user feedback: modal error dialogs over a frame or dialog, a
 * three-choice question, a button-source check, a component timer and a time stamp. Dialog titles
 * and option labels come from the AppWindow's localized string lookup, except in
 * showTitledMessage, which takes its title directly.
 */
import java.awt.AWTEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

public class DialogUtils {

    public static boolean validateField(JTextField jTextField, String s,
                                        JDialog jDialog, AppWindow appWindow) {
        // A null field counts as empty; the label is formatted into message 'nutil.1', shown over
        // the dialog, and focus is requested only when a field exists.
        if (jTextField == null || jTextField.getText().equals("")) {
            String s1 = appWindow.getMessage("nutil.1", s);
            showDialogMessage(jDialog, s1, appWindow);
            if (jTextField != null) {
                jTextField.requestFocus();
            }
            return false;
        } else {
            return true;
        }
    }

    public static void showMessage(AppWindow appWindow, String s) {
        JOptionPane.showMessageDialog(appWindow, s,
                appWindow.getString("common.3"), JOptionPane.ERROR_MESSAGE);
    }

    public static void startBlink(JComponent jComponent) {
        // Ticks every 10 ms until stopped; the timer reference is neither returned nor stored
        // here.
        Timer timer = new Timer(10, new BlinkListener(jComponent));
        timer.start();
    }

    public static void showDialogMessage(JDialog jDialog, String s,
                                         AppWindow appWindow) {
        JOptionPane.showMessageDialog(jDialog, s,
                appWindow.getString("common.3"), JOptionPane.ERROR_MESSAGE);
    }

    public static boolean isSourceButton(AWTEvent awtEvent, JButton jButton) {
        Object obj = awtEvent.getSource();
        // Identity check: only that exact button instance matches, and a non-button source yields
        // false.
        return obj instanceof JButton && jButton == (JButton) obj;
    }

    public static String currentTimeStamp() {
        // Epoch milliseconds as a string of decimal digits.
        return (new Long(System.currentTimeMillis())).toString();
    }

    public static int askThreeOptions(AppWindow appWindow) {
        String as[] = new String[3];
        as[0] = appWindow.getString("nutil.2");
        as[1] = appWindow.getString("nutil.3");
        as[2] = appWindow.getString("nutil.4");
        // Returns the chosen index 0 to 2, or -1 when the dialog is closed.
        int i = JOptionPane.showOptionDialog(appWindow,
                appWindow.getString("nutil.5"), appWindow.getString("nutil.6"), JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, as, null);
        return i;
    }

    public static void showTitledMessage(JFrame jframe, String s, String s1) {
        JOptionPane.showMessageDialog(jframe, s, s1, JOptionPane.ERROR_MESSAGE);
    }
}
