/*
 * Presents a non-modal, tabbed dialog for editing mail preferences, and writes the edited values
 * back into a Preferences object. The constructor builds the account, general, reply, advanced and
 * font pages, and leaves out any control whose preference key the Preferences object reports as
 * disabled. A tab is added only if at least one control survived. load copies Preferences into the
 * controls, calls refresh to copy the current global font and colour settings into the working
 * fields, and then shows the dialog. Choices and the Preview and Reset buttons change only the
 * working font state and the preview field. save, reached by OK or by Enter in a field, checks the
 * numeric fields, copies everything into Preferences and the global colours, and asks the owner
 * frame to apply fonts and store the profile.
 */
import com.sun.portal.netmail.protocol.Preferences;
import com.sun.portal.netmail.protocol.Session;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Acts as its own listener for buttons, window closing, choice changes and Enter key presses, so
 * every event is routed through the source comparisons in the handlers below.
 */
class ComposeWindow extends Dialog implements ActionListener, WindowListener,
		ItemListener, KeyListener {
	Button okButton, cancelButton, resetButton, previewButton, helpButton,
			signatureButton;
	MessageFolderFrame owner;
	Color backgroundColor, textColor;
	/**
	 * Working font size and AWT style, edited by the choices and copied into Preferences only in
	 * save.
	 */
	int textSize, textStyle;
	TextField fontPreviewField;
	Checkbox autopurgeBox = new Checkbox();
	Checkbox logMessagesBox = new Checkbox();
	Checkbox replyWithAuthorBox = new Checkbox(NetMail.getString("pd.a"));
	Checkbox replyWithDateBox = new Checkbox(NetMail.getString("pd.b"));
	Checkbox replyWithBodyBox = new Checkbox(NetMail.getString("pd.c"));
	Checkbox multipleReadWindowsBox = new Checkbox();
	Checkbox autosaveBox = new Checkbox();
	Checkbox addSignatureBox = new Checkbox();
	Checkbox autoFolderLoadBox = new Checkbox();
	Choice autoloadChoice = new Choice();
	Checkbox resetSizeBox = new Checkbox();
	/**
	 * Set true whenever showDialog opens the dialog, and false on every path that hides it.
	 */
	boolean visibleFlag = false;
	Choice backgroundColorChoice, textColorChoice;
	Choice textSizeChoice = null;
	Choice textStyleChoice;
	TextField imapServerField, imapUserField, imapPasswordField;
	TextField rootFolderField;
	TextField smtpServerField;
	TextField replyToField;
	TextField indentPrefixField;
	TextField inactivityField;
	TextField initialHeadersField;
	TextField maxAttachLenField;
	TextField sentFolderField;

	/**
	 * Working copy of the signature text, taken from Preferences in the constructor and in load,
	 * and written back in save.
	 */
	String signature;
	TabPanel tabPanel;
	Panel accountPanel, fontPanel, generalPanel, replyPanel, advancedPanel;
	/**
	 * Stays -1 unless addFontPage reports at least one enabled font control; it then holds the
	 * font tab's position, which is the number of pages added before it.
	 */
	int fontPageIndex = -1;
	Preferences prefs;
	Session session;
	/**
	 * The signature editor opened from the reply page, or null when none is open; each path that
	 * hides this dialog or handles a button closes it first.
	 */
	ComposeDialog composeDialog;

	@Override
	public void windowOpened(WindowEvent event) {
	}

	@Override
	public void windowClosing(WindowEvent event) {
		// Closing the window discards pending font edits the same way Cancel does: refresh reloads
		// the working values from the globals before the owner repaints.
		visibleFlag = false;
		if(composeDialog != null) {
			composeDialog.closeDialog();
			composeDialog = null;
		}
		setVisible(false);
		refresh();
		updatePreview();
		owner.repaint();
	}

	@Override
	public void windowClosed(WindowEvent event) {
	}

	@Override
	public void windowIconified(WindowEvent event) {
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
	}

	@Override
	public void windowActivated(WindowEvent event) {
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		Color c;
		Object o = event.getSource();
		// Each choice updates only the working state; nothing reaches the preview until Preview,
		// Reset or refresh calls updatePreview.
		if(o == backgroundColorChoice) {
			c = NetMail.colorForName(backgroundColorChoice.getSelectedItem());
			// A null colour from colorForName leaves the previous working colour in place.
			if(c != null)
				backgroundColor = c;
		} else if(o == textColorChoice) {
			c = NetMail.colorForName(textColorChoice.getSelectedItem());
			if(c != null)
				textColor = c;
		} else if(o == textStyleChoice) {
			// The choice position is mapped through NetMail.sequence to a style value, so entry i
			// in textStyleChoice must line up with sequence[i].
			textStyle = NetMail.sequence[textStyleChoice.getSelectedIndex()];
		} else if(o == textSizeChoice) {
			try {
				// The size entries are all numeric strings, so a parse failure simply keeps the
				// previous size.
				textSize = Integer.parseInt(textSizeChoice.getSelectedItem());
			} catch(NumberFormatException e) {
			}
		} else if(o == autoloadChoice) {
			// The attachment-length field is disabled only while the second autoload entry (index
			// 1) is selected.
			maxAttachLenField.setEnabled(autoloadChoice.getSelectedIndex() != 1);
		}
	}

  @Override
	public void keyTyped(KeyEvent event) {
		// Enter in any field that has this listener, or in the dialog itself, acts like OK.
		if(event.getKeyChar() == '\n')
			save();
	}

  @Override
  public void keyPressed(KeyEvent keyEvent) {
  }

  @Override
  public void keyReleased(KeyEvent keyEvent) {
  }

	@Override
	public void actionPerformed(ActionEvent event) {
		Object o = event.getSource();

		// Every button press first closes an open signature editor, including the signature
		// button, which then opens a fresh one.
		if(composeDialog != null) {
			composeDialog.closeDialog();
			composeDialog = null;
		}

		if(o == cancelButton) {
			// Cancel hides the dialog and resets only the font working state; the text fields keep
			// their edits until the next load overwrites them.
			visibleFlag = false;
			setVisible(false);
			refresh();
			updatePreview();
			owner.repaint();
		} else if(o == okButton) {
			save();
		} else if(o == resetButton) {
			refresh();
			updatePreview();
		} else if(o == previewButton) {
			updatePreview();
		} else if(o == signatureButton) {
			// The editor receives this dialog as well as the owner frame.
			composeDialog = new ComposeDialog(owner, this);
		} else if(o == helpButton) {
			owner.showHelp();
		}
	}

	/**
	 * Commits the dialog in three stages: it validates the numbers, copies every control into
	 * prefs, and applies any font changes before owner.saveProfile. If validation fails, it
	 * reopens the dialog with the offending field reset and focused, and returns before any
	 * preference is written.
	 */
	private void save() {
		// The dialog is hidden and the window-size reset is carried out before validation, so the
		// reset still happens even when a bad number then sends the user back.
		setVisible(false);
		visibleFlag = false;

		if(resetSizeBox.getState())
			owner.resetWindowBounds();

		// Inactivity interval.
		int ivalue = 0;
		try {
			// Unparsable text leaves 0, which is accepted; only a negative value such as "-5" is
			// rejected and replaced with "10".
			ivalue = Integer.parseInt(inactivityField.getText());
		} catch(NumberFormatException e) {
		}
		if(ivalue < 0) {
			inactivityField.setText("10");
			owner.appendLog(NetMail.getString("pd.V"));
			showDialog();
			inactivityField.requestFocus();
			return;
		}

		// Initial headers.
		int hvalue = 0;
		try {
			// Both unparsable text and "0" end up below 1 here, so each is rejected and the field
			// is reset to "1".
			hvalue = Integer.parseInt(initialHeadersField.getText());
		} catch(NumberFormatException e) {
		}
		if(hvalue < 1) {
			initialHeadersField.setText("1");
			owner.appendLog(NetMail.getString("pd.W"));
			showDialog();
			initialHeadersField.requestFocus();
			return;
		}

		// Max Attachment Length
		int avalue = 0;
		try {
			// Unlike the two checks above, only unparsable text (an empty field, for example) is
			// rejected here; a negative number passes through unchanged.
			avalue = Integer.parseInt(maxAttachLenField.getText());
		} catch(NumberFormatException e) {
			owner.appendLog(NetMail.getString("pd.X"));
			maxAttachLenField.setText("0");
			showDialog();
			maxAttachLenField.requestFocus();
			return;
		}

		// Trimming is written back into the fields, so later comparisons with prefs and the values
		// stored in prefs use the trimmed text.
		imapServerField.setText(imapServerField.getText().trim());
		smtpServerField.setText(smtpServerField.getText().trim());
		replyToField.setText(replyToField.getText().trim());
		rootFolderField.setText(rootFolderField.getText().trim());

		// Manage the reply-to address + server names.
		prefs.IMAPServerName = imapServerField.getText();
		prefs.IMAPUserName = imapUserField.getText();
		prefs.IMAPPassword = imapPasswordField.getText();

		// If we change the name of the SMTP server but not the reply-to
		// address, then make the name of the SMTP server the last part
		// of the reply-to address.
		if(!prefs.SMTPServerName.equals(smtpServerField.getText()) && prefs.replyToAddress.equals(replyToField.getText())) {
			// For example, user name U and new SMTP server S give the reply-to text "U@S". The
			// rewrite happens only when the server changed and the reply-to field was left equal
			// to the stored address.
			replyToField.setText(prefs.IMAPUserName + "@" + smtpServerField.getText());
			owner.appendLog(NetMail.format("pd.Y", replyToField.getText()));
		}

		boolean restartFlag = false;
		prefs.SMTPServerName = smtpServerField.getText();
		prefs.replyToAddress = replyToField.getText();
		// A change of root folder is compared before prefs is overwritten, and is passed to
		// saveProfile as the restart flag.
		if(!prefs.rootFolder.equals(rootFolderField.getText()))
			restartFlag = true;
		prefs.rootFolder = rootFolderField.getText().trim();

		// Other prefs.
		prefs.sentMessagesFolder = sentFolderField.getText().trim();
		prefs.indentPrefix = indentPrefixField.getText();
		prefs.inactivityInterval = ivalue;
		prefs.initialHeaders = hvalue;
		prefs.logMessages = logMessagesBox.getState();
		prefs.multipleReadWindows = multipleReadWindowsBox.getState();
		prefs.autopurge = autopurgeBox.getState();
		prefs.autosave = autosaveBox.getState();
		prefs.autoload = autoloadChoice.getSelectedIndex();
		prefs.autoFolderLoad = autoFolderLoadBox.getState();
		prefs.maxAttachLen = avalue;

		prefs.replyWithAuthor = replyWithAuthorBox.getState();
		prefs.replyWithDate = replyWithDateBox.getState();
		prefs.replyWithBody = replyWithBodyBox.getState();

		prefs.addSignature = addSignatureBox.getState();
		// Stores whatever the signature editor or load last left in the working copy.
		prefs.signature = signature;

		// Check to see if any font set preferences have changed.
		boolean dirty = false;
		if(prefs.textSize != textSize) {
			prefs.textSize = textSize;
			dirty = true;
		}
		if(prefs.textStyle != textStyle) {
			prefs.textStyle = textStyle;
			dirty = true;
		}
		// Colours are compared by reference with !=, so a different Color object with the same RGB
		// still marks the fonts as dirty.
		if(NetMail.textColor != textColor) {
			// The colour is stored as the decimal text of getRGB; opaque black, for example, gives
			// 0xFF000000, stored as "-16777216".
			prefs.textColor = "" + textColor.getRGB();
			NetMail.textColor = textColor;
			dirty = true;
		}
		if(NetMail.backgroundColor != backgroundColor) {
			prefs.backgroundColor = "" + backgroundColor.getRGB();
			NetMail.backgroundColor = backgroundColor;
			dirty = true;
		}

		// If fonts were changed, make it so and then repack.
		if(dirty) {
			// Runs only when at least one font setting changed, so the owner is repacked only when
			// its layout may have changed size.
			owner.mail.updateFonts();
			owner.refreshFonts();
			owner.pack();
		}

		owner.saveProfile(restartFlag);
	}

	void showDialog() {
		// The reset-size box is cleared on every show, so ticking it affects only the save that
		// immediately follows.
		resetSizeBox.setState(false);
		setVisible(true);
		visibleFlag = true;
		toFront();
	}

	ComposeWindow(MessageFolderFrame owner, Session session) {
		// The final false makes the dialog non-modal, so the owner frame stays usable while it is
		// open.
		super(owner, NetMail.getString("pd.d"), false);

		this.owner = owner;
		this.session = session;
		// prefs starts as the session's preferences; load later replaces it with whatever object
		// it is given.
		prefs = this.session.prefs;
		setLayout(new GridBagLayout());
		addWindowListener(this);
		addKeyListener(this);
		setFont(NetMail.defaultFont);

		// Tabbed panel.
		int pages = 0;
		tabPanel = new TabPanel(true);

		// Account panel.
		imapServerField = new TextField(30);
		imapServerField.addKeyListener(this);
		imapUserField = new TextField(30);
		imapUserField.addKeyListener(this);
		// Only the password field is pre-filled here; the other fields stay empty until load sets
		// them.
		imapPasswordField = new TextField(prefs.IMAPPassword, 30);
		imapPasswordField.setEchoChar('*');
		imapPasswordField.addKeyListener(this);
		smtpServerField = new TextField(30);
		smtpServerField.addKeyListener(this);

		accountPanel = new Panel();
		accountPanel.setLayout(new GridBagLayout());
		int row = 0;
		// Each page opens with an empty label in row 0 and closes with an empty filler row. A page
		// with N real rows therefore ends with row equal to N + 2, which is why the page is added
		// only when row exceeds 2.
		NetMail.addToGrid(accountPanel, new Label(""), null, 0, row++, 2, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0); // dummy.
		if(!prefs.isDisabled("IMAPServerName")) {
			NetMail.addToGrid(accountPanel, new Label(NetMail.getString("pd.e")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(accountPanel, imapServerField, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		if(!prefs.isDisabled("IMAPUserName")) {
			NetMail.addToGrid(accountPanel, new Label(NetMail.getString("pd.f")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(accountPanel, imapUserField, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		if(!prefs.isDisabled("IMAPPassword")) {
			NetMail.addToGrid(accountPanel, new Label(NetMail.getString("pd.g")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(accountPanel, imapPasswordField, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		if(!prefs.isDisabled("SMTPMailServer")) {
			NetMail.addToGrid(accountPanel, new Label(NetMail.getString("pd.h")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(accountPanel, smtpServerField, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		NetMail.addToGrid(accountPanel, new Label(""), null, 0, row++, 2, 1, 1, GridBagConstraints.CENTER, 1.0, 1.0);
		if(row > 2) {
			tabPanel.addPage(NetMail.getString("pd.i"), accountPanel);
			pages++;
		}

		// General panel.
		rootFolderField = new TextField(30);
		rootFolderField.addKeyListener(this);
		inactivityField = new TextField(10);
		inactivityField.addKeyListener(this);
		initialHeadersField = new TextField(10);
		initialHeadersField.addKeyListener(this);

		generalPanel = new Panel();
		generalPanel.setLayout(new GridBagLayout());
		row = 0;
		NetMail.addToGrid(generalPanel, new Label(""), null, 0, row++, 2, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0); // dummy.
		if(!prefs.isDisabled("rootFolder")) {
			NetMail.addToGrid(generalPanel, new Label(NetMail.getString("pd.j")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(generalPanel, rootFolderField, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		if(!prefs.isDisabled("inactivityInterval")) {
			NetMail.addToGrid(generalPanel, new Label(NetMail.getString("pd.k")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(generalPanel, inactivityField, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		if(!prefs.isDisabled("initialHeaders")) {
			NetMail.addToGrid(generalPanel, new Label(NetMail.getString("pd.l")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(generalPanel, initialHeadersField, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		if(!prefs.isDisabled("multipleReadWindows")) {
			NetMail.addToGrid(generalPanel, new Label(NetMail.getString("pd.m")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(generalPanel, multipleReadWindowsBox, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		if(!prefs.isDisabled("resetSize")) {
			NetMail.addToGrid(generalPanel, new Label(NetMail.getString("pd.n")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(generalPanel, resetSizeBox, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 0.0, 0.0);
		}
		// The box starts unticked whether or not it is shown; showDialog clears it again on each
		// show.
		resetSizeBox.setState(false);
		if(!prefs.isDisabled("autopurge")) {
			NetMail.addToGrid(generalPanel, new Label(NetMail.getString("pd.o")), null, 0, row++, 2, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(generalPanel, new Label("    " + NetMail.getString("pd.p")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(generalPanel, autopurgeBox, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 0.0, 0.0);
		}
		NetMail.addToGrid(generalPanel, new Label(""), null, 0, row++, 2, 1, 1, GridBagConstraints.CENTER, 1.0, 1.0);
		if(row > 2) {
			tabPanel.addPage(NetMail.getString("pd.q"), generalPanel);
			pages++;
		}

		// Reply panel.
		indentPrefixField = new TextField(10);
		indentPrefixField.addKeyListener(this);
		replyToField = new TextField(30);
		replyToField.addKeyListener(this);
		sentFolderField = new TextField(30);
		sentFolderField.addKeyListener(this);

		replyPanel = new Panel();
		replyPanel.setLayout(new GridBagLayout());
		row = 0;
		NetMail.addToGrid(replyPanel, new Label(""), null, 0, row++, 2, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0); // dummy.
		if(!prefs.isDisabled("replyToAddress")) {
			NetMail.addToGrid(replyPanel, new Label(NetMail.getString("pd.r")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(replyPanel, replyToField, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		if(!prefs.isDisabled("indentPrefix")) {
			NetMail.addToGrid(replyPanel, new Label(NetMail.getString("pd.s")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(replyPanel, indentPrefixField, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		if(!prefs.isDisabled("replyFields")) {
			NetMail.addToGrid(replyPanel, new Label(NetMail.getString("pd.t")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			Container b = new Panel();
			b.setLayout(new FlowLayout(FlowLayout.CENTER));
			b.add(replyWithAuthorBox);
			b.add(replyWithDateBox);
			b.add(replyWithBodyBox);
			NetMail.addToGrid(replyPanel, b, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		if(!prefs.isDisabled("saveSentMessages")) {
			NetMail.addToGrid(replyPanel, new Label(NetMail.getString("pd.u")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(replyPanel, logMessagesBox, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		if(!prefs.isDisabled("sentMessagesFolder")) {
			NetMail.addToGrid(replyPanel, new Label(NetMail.getString("pd.v")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(replyPanel, sentFolderField, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		// Taken from prefs even when the signature controls are hidden, so save writes the same
		// text back unchanged.
		signature = prefs.signature;
		if(!prefs.isDisabled("signature")) {
			NetMail.addToGrid(replyPanel, new Label(NetMail.getString("pd.w")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			Container b = new Panel();
			b.setLayout(new FlowLayout(FlowLayout.CENTER));
			b.add(addSignatureBox);
			b.add(signatureButton = new Button(NetMail.getString("pd.x")));
			signatureButton.addActionListener(this);
			NetMail.addToGrid(replyPanel, b, null, 1, row++, 1, 1, 0, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		NetMail.addToGrid(replyPanel, new Label(""), null, 0, row++, 2, 1, 1, GridBagConstraints.CENTER, 1.0, 1.0);
		if(row > 2) {
			tabPanel.addPage(NetMail.getString("pd.y"), replyPanel);
			pages++;
		}

		// Advanced panel.
		maxAttachLenField = new TextField(10);
		maxAttachLenField.addKeyListener(this);

		advancedPanel = new Panel();
		advancedPanel.setLayout(new GridBagLayout());
		row = 0;
		NetMail.addToGrid(advancedPanel, new Label(""), null, 0, row++, 2, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0); // dummy
		// Autosave is offered only when the owner's mail object reports a cache path, as well as
		// when the key is enabled.
		if(owner.mail.hasCachePath() && !prefs.isDisabled("autosave")) {
			NetMail.addToGrid(advancedPanel, new Label(NetMail.getString("pd.z")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(advancedPanel, autosaveBox, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 0.0, 0.0);
		}
		// This header row is added unconditionally, so the page needs a threshold of 3 rather than
		// 2 before it counts as non-empty.
		NetMail.addToGrid(advancedPanel, new Label(NetMail.getString("pd.A")), null, 0, row++, 2, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		if(!prefs.isDisabled("autoFolderLoad")) {
			NetMail.addToGrid(advancedPanel, new Label("    " + NetMail.getString("pd.B")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(advancedPanel, autoFolderLoadBox, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		// The six entries are added even when the choice is hidden, because load selects by index,
		// and itemStateChanged and save read the index regardless.
		autoloadChoice.addItem(NetMail.getString("pd.C"));
		autoloadChoice.addItem(NetMail.getString("pd.D"));
		autoloadChoice.addItem(NetMail.getString("pd.E"));
		autoloadChoice.addItem(NetMail.getString("pd.F"));
		autoloadChoice.addItem(NetMail.getString("pd.G"));
		autoloadChoice.addItem(NetMail.getString("pd.H"));
		autoloadChoice.addItemListener(this);
		if(!prefs.isDisabled("autoload")) {
			NetMail.addToGrid(advancedPanel, new Label("    " + NetMail.getString("pd.I")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(advancedPanel, autoloadChoice, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		if(!prefs.isDisabled("maxAttachLen")) {
			NetMail.addToGrid(advancedPanel, new Label("    " + NetMail.getString("pd.J")), null, 0, row, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
			NetMail.addToGrid(advancedPanel, maxAttachLenField, null, 1, row++, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);
		}
		NetMail.addToGrid(advancedPanel, new Label(""), null, 0, row++, 2, 1, 1, GridBagConstraints.CENTER, 1.0, 1.0); // dummy
		if(row > 3) {
			tabPanel.addPage(NetMail.getString("pd.K"), advancedPanel);
			pages++;
		}

		// Determine font characteristics and build panel.
		backgroundColor = NetMail.backgroundColor;
		textColor = NetMail.textColor;
		// The working font state starts from the global mono font and colours, before addFontPage
		// reads textColor and backgroundColor for the preview field.
		textStyle = NetMail.monoFont.getStyle();
		textSize = NetMail.monoFont.getSize();
		if(addFontPage()) {
			tabPanel.addPage(NetMail.getString("pd.L"), fontPanel);
			// Post-increment records the index this tab receives, then counts it.
			fontPageIndex = pages++;
		}
		tabPanel.setCurrentPageAt(0);
		NetMail.addToGrid(this, tabPanel, null, 0, 0, 1, 1, 1, GridBagConstraints.CENTER, 1.0, 1.0);

		// Buttons panel.
		Panel panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel.add(okButton = new Button(NetMail.getString("ok")));
		okButton.addActionListener(this);
		panel.add(cancelButton = new Button(NetMail.getString("cancel")));
		cancelButton.addActionListener(this);
		panel.add(helpButton = new Button(NetMail.getString("help")));
		helpButton.addActionListener(this);
		NetMail.addToGrid(this, panel, null, 0, 1, 1, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0);

		// Position and size.
		setLocation(150, 150);
		pack();
	}

	void updatePreview() {
		// Keeps the global mono font family and swaps in only the working style and size, so the
		// preview shows exactly what save would commit.
		Font f =
			new Font(NetMail.monoFont.getName(), textStyle, textSize);
		fontPreviewField.setFont(f);
		fontPreviewField.setForeground(textColor);
		fontPreviewField.setBackground(backgroundColor);
		// A new font size changes the field's preferred size; invalidating it and validating the
		// dialog lays the font page out again.
		fontPreviewField.invalidate();
		validate();
		repaint();
	}

	/**
	 * Builds the font page and reports whether it holds any editable setting. It returns true only
	 * if at least one of style, size, text colour or background colour is enabled; the preview
	 * field and its buttons alone do not count.
	 */
	boolean addFontPage() {
		boolean result = false;
		fontPanel = new Panel();
		fontPanel.setLayout(new GridBagLayout());
		int row = 0;

		Panel p = new Panel();
		p.setLayout(new FlowLayout(FlowLayout.CENTER));
		p.add(previewButton = new Button(NetMail.getString("pd.M")));
		previewButton.addActionListener(this);
		p.add(resetButton = new Button(NetMail.getString("pd.N")));
		resetButton.addActionListener(this);

		// The null checks mean a repeated call reuses the existing preview field and choices
		// rather than creating new ones with duplicate entries.
		if(fontPreviewField == null)
			fontPreviewField = new TextField(NetMail.getString("pd.O"), 20);
		fontPreviewField.setFont(NetMail.monoFont);
		fontPreviewField.setForeground(textColor);
		fontPreviewField.setBackground(backgroundColor);
		fontPreviewField.setEditable(false);

		if(textSizeChoice == null) {
			textSizeChoice = new Choice();
			textSizeChoice.addItem("8");
			textSizeChoice.addItem("10");
			textSizeChoice.addItem("12");
			textSizeChoice.addItem("14");
			textSizeChoice.addItem("16");
			textSizeChoice.addItem("18");
			textSizeChoice.addItem("20");
			textSizeChoice.addItem("24");
			textSizeChoice.addItem("28");
			textSizeChoice.addItemListener(this);
			textStyleChoice = new Choice();
			// The style names are listed in the same order that itemStateChanged maps through
			// NetMail.sequence.
			for(int i = 0; i < NetMail.statusNames.length; i++)
				textStyleChoice.addItem(NetMail.statusNames[i]);
			textStyleChoice.addItemListener(this);
		}

		NetMail.addToGrid(fontPanel, new Label(""), null, 0, row++, 2, 1, 2, GridBagConstraints.CENTER, 1.0, 0.0); // dummy.
		NetMail.addToGrid(fontPanel, new Label(NetMail.getString("pd.P")), null, 0, row, 1, 1, 0, GridBagConstraints.EAST, 0.5, 0.0);
		NetMail.addToGrid(fontPanel, fontPreviewField, null, 1, row++, 1, 1, 0, GridBagConstraints.WEST, 0.5, 0.0);
		if(!prefs.isDisabled("textStyle")) {
			NetMail.addToGrid(fontPanel, new Label(NetMail.getString("pd.Q")), null, 0, row, 1, 1, 0, GridBagConstraints.EAST, 0.5, 0.0);
			NetMail.addToGrid(fontPanel, textStyleChoice, null, 1, row++, 1, 1, 0, GridBagConstraints.WEST, 0.5, 0.0);
			result = true;
		}
		if(!prefs.isDisabled("textSize")) {
			NetMail.addToGrid(fontPanel, new Label(NetMail.getString("pd.R")), null, 0, row, 1, 1, 0, GridBagConstraints.EAST, 0.5, 0.0);
			NetMail.addToGrid(fontPanel, textSizeChoice, null, 1, row++, 1, 1, 0, GridBagConstraints.WEST, 0.5, 0.0);
			result = true;
		}

		if(textColorChoice == null) {
			textColorChoice = new Choice();
			textColorChoice.addItemListener(this);
			backgroundColorChoice = new Choice();
			backgroundColorChoice.addItemListener(this);
			// Both colour choices receive the same names in the same order, so refresh can select
			// either one by a palette index.
			for(int i = 0; i < NetMail.colorNames.length; i++) {
				textColorChoice.addItem(NetMail.colorNames[i]);
				backgroundColorChoice.addItem(NetMail.colorNames[i]);
			}
		}
		if(!prefs.isDisabled("textColor")) {
			NetMail.addToGrid(fontPanel, new Label(NetMail.getString("pd.S")), null, 0, row, 1, 1, 0, GridBagConstraints.EAST, 0.5, 0.0);
			NetMail.addToGrid(fontPanel, textColorChoice, null, 1, row++, 1, 1, 0, GridBagConstraints.WEST, 0.5, 0.0);
			result = true;
		}
		if(!prefs.isDisabled("backgroundColor")) {
			NetMail.addToGrid(fontPanel, new Label(NetMail.getString("pd.T")), null, 0, row, 1, 1, 0, GridBagConstraints.EAST, 0.5, 0.0);
			NetMail.addToGrid(fontPanel, backgroundColorChoice, null, 1, row++, 1, 1, 0, GridBagConstraints.WEST, 0.5, 0.0);
			result = true;
		}
		// The Preview and Reset buttons are always placed, whatever the font keys say.
		NetMail.addToGrid(fontPanel, p, null, 0, row++, 2, 1, 2, GridBagConstraints.EAST, 0.5, 0.0);

		// Dummy entry to suck up extra space if excessive resizing occurs.
		NetMail.addToGrid(fontPanel, new Label(""), null, 0, row++, 2, 1, 1, GridBagConstraints.CENTER, 0.5, 1.0);
		return result;
	}

	/**
	 * Pulls the font state back from the globals and makes the choices show it. Cancel, Reset and
	 * window closing use it to drop unsaved font edits, and load uses it to set the initial
	 * selections.
	 */
	void refresh() {
		// After the next line, textColor holds the global text colour and backgroundColor the
		// global background colour.
		backgroundColor = textColor = NetMail.textColor;
		backgroundColor = NetMail.backgroundColor;
		textSize = NetMail.monoFont.getSize();
		textSizeChoice.select("" + textSize);
		textStyle = NetMail.monoFont.getStyle();
		// If several sequence entries equal the style, the last match wins the selection.
		for(int i = 0; i < NetMail.sequence.length; i++)
			if(NetMail.sequence[i] == textStyle)
				textStyleChoice.select(i);
		// Selection goes by position in NetMail.colorPalette, so the palette must be in the same
		// order as the colour names loaded into the choices.
		for(int i = 0; i < NetMail.colorPalette.length; i++) {
			if(NetMail.colorPalette[i].equals(textColor))
				textColorChoice.select(i);
			if(NetMail.colorPalette[i].equals(backgroundColor))
				backgroundColorChoice.select(i);
		}
		updatePreview();
	}

	/**
	 * Requires the constructor to have built every control, and fills each one whether or not its
	 * row is shown, because save reads all of them.
	 */
	void load(Preferences prefs) {
		this.prefs = prefs;

		imapServerField.setText(prefs.IMAPServerName);
		imapUserField.setText(prefs.IMAPUserName);
		imapPasswordField.setText(prefs.IMAPPassword);
		rootFolderField.setText(prefs.rootFolder);
		// The root folder can be edited only while the owner reports a connection.
		rootFolderField.setEnabled(owner.isConnected());
		sentFolderField.setText(prefs.sentMessagesFolder);
		smtpServerField.setText(prefs.SMTPServerName);
		replyToField.setText(prefs.replyToAddress);
		indentPrefixField.setText(prefs.indentPrefix);
		inactivityField.setText("" + prefs.inactivityInterval);
		logMessagesBox.setState(prefs.logMessages);
		initialHeadersField.setText("" + prefs.initialHeaders);
		multipleReadWindowsBox.setState(prefs.multipleReadWindows);
		autopurgeBox.setState(prefs.autopurge);
		autosaveBox.setState(prefs.autosave);
		autoFolderLoadBox.setState(prefs.autoFolderLoad);
		autoloadChoice.select(prefs.autoload);
		addSignatureBox.setState(prefs.addSignature);
		signature = prefs.signature;
		maxAttachLenField.setText("" + prefs.maxAttachLen);
		// The field is enabled from the selected entry's text, compared to "none" without regard
		// to case, after the select above has set the choice from prefs.
		maxAttachLenField.setEnabled(!autoloadChoice.getSelectedItem().equalsIgnoreCase("none"));
		replyWithAuthorBox.setState(prefs.replyWithAuthor);
		replyWithDateBox.setState(prefs.replyWithDate);
		replyWithBodyBox.setState(prefs.replyWithBody);
		// refresh sets the font controls, validate lays out the new values, and showDialog makes
		// the dialog visible last.
		refresh();
		validate();
		showDialog();
	}
}
