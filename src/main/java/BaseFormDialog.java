/*
 * A Swing form dialog collects a host name, protocol, domain, share and character set.
 * createComponents makes the fields. layoutComponents places labels and fields in alternation with
 * the button panel below, and populateFields fills both combo boxes. Those two methods use the
 * fields, so createComponents must run first. Sending the form hands straight to the subclass's
 * onAccept, and validateInput checks only the host field.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Swing front end's host form: host name, protocol, domain, share and character set. The
 * subclass offers the protocols and accepts the form; sending the form accepts it.
 */
public abstract class BaseFormDialog extends SwingBaseDialog {

    /**
     * These are the choices of the character set combo, in the order shown.
     */
    private static final String[] charsets = { "Unicode(UTF-8)", "ISO-8859-1" };

    JTextField hostField;
    JComboBox protocolCombo;
    JTextField domainField;
    JTextField shareField;
    JComboBox charsetCombo;
    String selectedCharset;

    protected BaseFormDialog(AppWindow app, String title) {
	super(app, title);
    }

    protected abstract List getProtocolChoices();

    protected abstract void onAccept(AWTEvent e);

    protected void onSend(AWTEvent e) {
	onAccept(e);
    }

    protected void createComponents() {
	hostField = createTextField();
	protocolCombo = new JComboBox();
	domainField = createTextField();
	shareField = createTextField();
	charsetCombo = new JComboBox();
    }

    protected void layoutComponents() {
	// Each label is added right before its field, so the pairs fill the layout in order.
	JPanel panel = new JPanel(new FormLayout(5, 2, 4, 5, new Insets(3, 5, 3, 5)));
	panel.add(createLabel(getApp().getString("nbfd.1")));
	panel.add(hostField);
	panel.add(createLabel(getApp().getString("nbfd.2")));
	panel.add(protocolCombo);
	panel.add(createLabel(getApp().getString("nbfd.3")));
	panel.add(domainField);
	panel.add(createLabel(getApp().getString("nbfd.4")));
	panel.add(shareField);
	panel.add(createLabel(getApp().getString("nbfd.5")));
	panel.add(charsetCombo);
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(panel, BorderLayout.CENTER);
	getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
    }

    /* fills the choice lists */
    protected void populateFields() {
	for (int i = 0; i < charsets.length; i++) {
	    charsetCombo.addItem(charsets[i]);
	}
	List choices = getProtocolChoices();
	for (int i = 0; i < choices.size(); i++) {
	    // Protocol names from the subclass are shown in display form, in the order
	    // getProtocolChoices returns them.
	    protocolCombo.addItem(ProtocolNames.toDisplayName((String)choices.get(i)));
	}
    }

    /* the host name must be given */
    protected boolean validateInput() {
	// Its result is that of DialogUtils.validateField, given the host field and the message for
	// key nbfd.6.
	return DialogUtils.validateField(hostField, getApp().getString("nbfd.6"), this, getApp());
    }
}
