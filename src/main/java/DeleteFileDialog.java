/*
 * Asks the user to confirm deleting files, then deletes them on a separate thread. A blank
 * file-name string means the whole current directory. Either constructor stores the operations
 * object, builds the label and buttons, hooks up window closing and shows the dialog. The "enter"
 * command goes through handleCommand to startDelete, which starts a worker thread. That thread's
 * run calls FileOperations.deleteFile, refreshes the owner's file list and closes. Closing hides
 * the dialog and calls the owner's closeDeleteDialog, stopping a live worker first unless close
 * runs on that worker.
 */
import java.awt.Button;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class DeleteFileDialog 
	extends Dialog 
	implements Runnable, ActionListener, FocusListener {

	FileOperations fileOps;
	MainPanel owner;
	Button cancelButton;
	Button enterButton;
	Thread worker;
	Label label;
	private String blank = "";
	/**
	 * Stays blank when the two-argument constructor is used, and buildLayout and deleteFile both
	 * read a blank value as the whole directory.
	 */
	String fileNames = blank;

	public void actionPerformed(ActionEvent e){
		this.handleCommand(e.getActionCommand());
	}

	/**
	 * Multi-file form: the fileNames string is later handed to deleteFile unchanged.
	 */
	DeleteFileDialog(MainPanel owner, FileOperations fileOps, 
		String fileNames){

		super(owner);

		this.addFocusListener(this);
		this.setTitle((String)
			AppResources.messages.get("deleteMultiTitle"));

		this.fileOps = fileOps;
		// Must be set before buildLayout, because the label text is chosen by comparing fileNames
		// with blank.
		this.fileNames = fileNames;
		this.owner = owner;

		this.buildLayout();
		this.addWindowListener(new CloseWindowListener(this));
		this.display();
	}

	/**
	 * Runs on the worker thread started by startDelete, so the dialog is already hidden while the
	 * server request runs.
	 */
	public void run(){
		try {
			this.fileOps.deleteFile(this.owner, this.fileNames);
			this.owner.refreshFiles();
			this.close();
		}
		catch(Exception e){
			// Any failure from deleting or refreshing is shown through the owner as the
			// exception's text.
			this.owner.showError(e.toString());

			this.setVisible(false);
			this.worker.stop();
		}
		finally {
			// The finally block resets the cursor and calls close after either outcome, so on
			// success close runs twice and the owner is told each time.
			this.setCursor(Cursor.getPredefinedCursor(0));
			this.close();
		}
	}

	private void buildLayout(){
		this.setLayout(new GridBagLayout());

		//Constrains for control panel grid bag layout

		int gridheight = 1; int anchor = 13;
		int gridx = 0;    //Col for controlpanel
		int gridy = 0;    //Row for controlpanel

		// Makes the dialog displayable before its components are added.
		this.addNotify();

		//Add label to controlpanel

		if(this.fileNames.equals(this.blank)){
			this.label = new Label((String)
				AppResources.messages.get("deleteLabel")+
				this.fileOps.getBaseUrl());
		}
		else {
			this.label = new Label((String)
				AppResources.messages.get("deleteMultiLabel"));
		}

		AppResources.addGridComponent(this, this.label, gridx, gridy, 2, 
			1, 1, anchor, 0.0D, 1.0D);

		gridy++;

		// One key listener instance is shared by both buttons.
		KeyCancelListener kcl = new KeyCancelListener(
			this);

		//Add enterButton to controlpanel

		this.enterButton = new Button((String)
			AppResources.messages.get("enter"));
		this.enterButton.setActionCommand("enter");
		this.enterButton.addActionListener(this);
		this.enterButton.addFocusListener(this);
		this.enterButton.addKeyListener(kcl);

		//Add cancelButton to controlpanel

		this.cancelButton = new Button((String)
			AppResources.messages.get("cancel"));
		this.cancelButton.setActionCommand("cancel");
		this.cancelButton.addActionListener(this);
		this.cancelButton.addFocusListener(this);
		this.cancelButton.addKeyListener(kcl);

		Container pnlButtons = new Panel();
		pnlButtons.setLayout(new FlowLayout(1));
		pnlButtons.add(this.enterButton);
		pnlButtons.add(this.cancelButton);

		anchor = 10; gridheight = 1;

		AppResources.addGridComponent(this, pnlButtons, gridx, -1,2, 
			gridheight, 1, anchor, 1D, 1D);
	}

	/**
	 * Unknown commands raise IllegalArgumentException, which the catch below shows through the
	 * owner like any other failure, so nothing escapes to the AWT event thread.
	 */
	final void handleCommand(String command){
		try {
			if(command.equals("enter")){
				this.startDelete();
			} else if(command.equals("cancel")){
				this.close();
			} else {
				throw new IllegalArgumentException("illegal command:"+
					command);
			}
		}
		catch(Exception e){
			this.owner.showError(e.getMessage());
		}
	}

	protected void close(){
		// The current-thread check keeps close, when called from run, from stopping the thread
		// that is executing it.
		if(this.worker != null && this.worker.isAlive()
			&& this.worker != Thread.currentThread()){
			this.worker.stop();
			this.worker = null;
		}

		this.setVisible(false);
		this.owner.closeDeleteDialog();
	}

	/**
	 * The size is set before centering, so centerOnParent uses 200x150 bounds; pack may then
	 * change the size without re-centering.
	 */
	public void display(){
		this.setSize(200, 150);
		this.centerOnParent();
		this.pack();
		this.setVisible(true);
	}

	protected void startDelete(){
		// Disabling enter keeps a second press from starting another worker, and the worker
		// reference is kept so close can stop it.
		this.enterButton.setEnabled(false);
		this.setCursor(Cursor.getPredefinedCursor(3));
		this.worker = new Thread(this, "deletefiledialog");
		this.worker.start();
		this.setVisible(false);
	}

	/**
	 * Whole-directory form: fileNames keeps its blank default.
	 */
	DeleteFileDialog(MainPanel owner, FileOperations fileOps){
		super(owner);

		this.addFocusListener(this);
		this.setTitle((String)
			AppResources.messages.get("deleteTitle"));

		this.fileOps = fileOps;
		this.owner = owner;

		this.buildLayout();
		this.addWindowListener(new CloseWindowListener(this));
		this.display();
	}

	public void focusLost(FocusEvent e){
	}

	public void focusGained(FocusEvent e){
		Object obj = e.getSource();

		if(obj == this.enterButton){
			this.enterButton.requestFocus();
		}

		if(obj == this.cancelButton){
			this.cancelButton.requestFocus();
		}
	}

	public void centerOnParent(){
		Rectangle parentBounds = this.owner.
			getBounds();

		Rectangle activeBounds = this.getBounds();

		// Example: parent at x=100 with width 600 and dialog width 200 gives x = 100 + (600 - 200)
		// / 2 = 300; the same rule applies to y.
		int x = parentBounds.x + (parentBounds.width - 
			activeBounds.width)/2;

		int y = parentBounds.y + (parentBounds.height - 
			activeBounds.height)/2;

		super.setLocation(x, y);
	}
}
