/*
 * Serves two purposes: a search dialog that opens a typed name on a background thread, and a
 * rename dialog for one item. In search mode, Enter starts searchThread running run, which asks
 * the current entry to open the name. An FtpEntry that fails to open leaves the thread sleeping
 * one second at a time until interrupted. An EncodingSource is opened once, and any other entry
 * type is reported as an error. In rename mode the buttons use separate listener classes, and
 * renameItem or completeSelection finish the work.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class SearchOrRenameDialog extends Dialog implements ActionListener, FocusListener, Runnable
{
	/**
	 * Static, so it is shared by every instance. run sets it and cancelSearch reads it, so
	 * cancelSearch needs a search on an FtpEntry to have started.
	 */
	private static FtpEntry searchTarget;
	/**
	 * Set once the entry is opened or an error is reported, and this ends the run loop.
	 */
	private boolean done = false;
	private boolean shown;
	private Entry operation;
	private Thread searchThread;
	boolean isRename = false;
	private MainPanel owner;
	private boolean running;
	private TextField searchField;
	private Button enterButton;
	/**
	 * Name to rename. When it is null, renameItem uses the owner's current selection instead.
	 */
	private String itemName;
	/**
	 * Only the four-argument constructor sets this, and completeSelection needs it.
	 */
	private ConflictHandler fileOperation;
	private Button cancelButton;

	public void focusGained(FocusEvent event)
	{
		Object src = event.getSource();
		// Focus on the dialog itself moves to the text field. Only the search constructor
		// registers this listener on the dialog, and only there does searchField exist.
		if(src == this)
			searchField.requestFocus();
		if(src == enterButton)
			enterButton.requestFocus();
		if(src == cancelButton)
			cancelButton.requestFocus();
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		handleCommand(cmd);
	}

	/**
	 * Appends fileName to the text at index in the List that must be the dialog's first component.
	 * For example, item "a/" with "b" becomes "a/b".
	 */
	public void replaceListItem(int index, String fileName) throws Exception
	{
		List list = (List)getComponent(0);
		String item = list.getItem(index);
		item = item + fileName;
		list.replaceItem(item, index);
	}

	private void buildLayout()
	{
		setLayout(new GridBagLayout());
		addNotify();
		AppResources.addGridComponent(this, new Label((String)AppResources.messages.get("searchLabel")), 0, 0, 2, 1, 1, 13, 1.0D, 1.0D); //$NON-NLS-1$
		searchField = new TextField(30);
		searchField.setEditable(true);
		AppResources.addGridComponent(this, searchField, 0, -1, 2, 1, 1, 17, 1.0D, 1.0D);
		DialogEnterKeyListener listener = new DialogEnterKeyListener(this);
		enterButton = new Button((String)AppResources.messages.get("enter")); //$NON-NLS-1$
		enterButton.setActionCommand("enter"); //$NON-NLS-1$
		enterButton.addActionListener(this);
		enterButton.addFocusListener(this);
		enterButton.addKeyListener(listener);
		cancelButton = new Button((String)AppResources.messages.get("cancel")); //$NON-NLS-1$
		cancelButton.setActionCommand("cancel"); //$NON-NLS-1$
		cancelButton.addActionListener(this);
		cancelButton.addFocusListener(this);
		cancelButton.addKeyListener(listener);
		Panel p = new Panel();
		// 1 is FlowLayout.CENTER.
		p.setLayout(new FlowLayout(1));
		p.add(enterButton);
		p.add(cancelButton);
		AppResources.addGridComponent(this, p, 0, -1, 1, 1, 1, 10, 1.0D, 1.0D);
		searchField.addFocusListener(this);
	}

	public void run()
	{
		if(!running)
			return;
searchLoop:
		while(!done)
		{
			if(!running)
				return;
			try
			{
				if(operation instanceof FtpEntry)
				{
					searchTarget = (FtpEntry)operation;
					// openChild returning true means the entry was opened, and the search ends.
					done = searchTarget.openChild(owner, searchField.getText());
					if(done)
					{
						// 3 is WAIT_CURSOR; the 0 used elsewhere is DEFAULT_CURSOR.
						setCursor(Cursor.getPredefinedCursor(3));
						stopSearch();
						return;
					}
					// poll until the sleep is interrupted, then search again
					boolean waiting = true;
					while(true)
					{
						if(!waiting)
							continue searchLoop;
						if(!running)
							return;
						try
						{
							Thread.sleep(1000L);
						}
						catch(InterruptedException _ex)
						{
							waiting = false;
						}
						catch(Exception _ex)
						{
							waiting = false;
						}
					}
				}
				if(operation instanceof EncodingSource)
				{
					// done is set first, so the continue leaves the loop after this single
					// attempt.
					done = true;
					EncodingSource src = (EncodingSource)operation;
					src.openEntry(owner, searchField.getText());
					setCursor(Cursor.getPredefinedCursor(0));
					continue;
				}
				// No other entry type can be searched.
				owner.showError((String)AppResources.messages.get("applet_warning36"));
				setCursor(Cursor.getPredefinedCursor(0));
				setVisible(false);
			}
			catch(DataEntryException de)
			{
				done = true;
				owner.showError(de.toString());
				setCursor(Cursor.getPredefinedCursor(0));
				setVisible(false);
				searchThread.stop();
			}
			finally
			{
				// The finally block runs on every way out of the try, including the return and
				// continue statements above, so stopSearch follows each attempt.
				setCursor(Cursor.getPredefinedCursor(0));
				stopSearch();
			}
		}
	}

	public synchronized void showDialog()
	{
		// pack then replaces this size with the preferred size, so centering uses the packed size.
		setSize(300, 150);
		pack();
		centerOnParent();
		shown = true;
		setVisible(true);
	}

	SearchOrRenameDialog(MainPanel afileselector, Entry afilesource)
	{
		super(afileselector);
		owner = afileselector;
		addFocusListener(this);
		setTitle((String)AppResources.messages.get("searchTitle"));
		operation = afilesource;
		running = true;
		buildLayout();
		addWindowListener(new CloseWindowListener(this));
		// The dialog is shown before the constructor returns, and focus is requested only after it
		// is visible.
		showDialog();
		searchField.requestFocus();
	}

	/**
	 * Uses the ConflictHandler given to the four-argument constructor, whose uploader must already
	 * have been built by start.
	 */
	public void completeSelection(String fileName)
	{
		fileOperation.setTargetName(fileName);
		fileOperation.runSession();
		setVisible(false);
		dispose();
	}

	protected void startSearch()
	{
		// Input that is only whitespace counts as empty and starts no search.
		if(searchField.getText().trim().length() == 0)
		{
			owner.showError((String)AppResources.messages.get("applet_warning38"));
		} else
		{
			// With Enter disabled, this button cannot start a second search thread.
			enterButton.setEnabled(false);
			setCursor(Cursor.getPredefinedCursor(3));
			searchThread = new Thread(this, "searchdialog");
			searchThread.start();
			setVisible(false);
		}
	}

	/**
	 * This always hides and disposes the dialog, even when no search thread is alive. That comes
	 * before the stop, since run() calls this on the search thread itself.
	 */
	protected void stopSearch()
	{
		setVisible(false);
		dispose();
		if(searchThread != null && searchThread.isAlive())
		{
			searchThread.stop();
			searchThread = null;
		}
	}

	/**
	 * An unknown command reaches the same catch as other failures and is shown as "illegal
	 * command:" followed by the command.
	 */
	final void handleCommand(String buttonCommand)
	{
		try
		{
			if(buttonCommand.equals("enter")) //$NON-NLS-1$
				startSearch();
			else if(buttonCommand.equals("cancel")) //$NON-NLS-1$
				stopSearch();
			else
				throw new IllegalArgumentException("illegal command:" + buttonCommand);
		}
		catch(Exception e)
		{
			owner.showError(e.getMessage());
		}
	}

	public void focusLost(FocusEvent focusevent)
	{
	}

	/**
	 * Builds the rename layout: a label, a name field and buttons in a BorderLayout, with the
	 * button listeners held by separate classes. It calls neither buildLayout nor showDialog, so
	 * searchField stays null and the dialog is not shown here.
	 */
	SearchOrRenameDialog(MainPanel afileselector, String cmd)
	{
		super(afileselector);
		setTitle(cmd);
		addWindowListener(new CloseWindowListener(this));
		owner = afileselector;
		running = true;
		TextField nameField = new TextField(20);
		Button enterButton = new Button((String)AppResources.messages.get("enter"));
		Button cancelButton = new Button((String)AppResources.messages.get("cancel"));
		enterButton.addActionListener(new NameEntryListener(this, nameField, afileselector));
		enterButton.addKeyListener(new NameEntryKeyAdapter(this, nameField, afileselector));
		cancelButton.addActionListener(new DialogCloseListener(this));
		cancelButton.addKeyListener(new EnterKeyCloser(this, afileselector));
		Panel buttonPanel = new Panel();
		buttonPanel.add(enterButton);
		buttonPanel.add(cancelButton);
		setLayout(new BorderLayout());
		Panel textPanel = new Panel();
		textPanel.add(nameField);
		add(new Label((String)AppResources.messages.get("new_name")), "North");
		add(textPanel, "Center");
		add(buttonPanel, "South");
	}

	/**
	 * Without an itemName, exactly one item must be selected; for example, two selected items show
	 * can_rename_one. The finally block hides and disposes the dialog and refreshes the owner on
	 * every exit, including these early returns.
	 */
	final void renameItem(String targetName)
	{
		String selectedNames[] = new String[0];
		try
		{
			if(itemName == null)
			{
				selectedNames = owner.getSelectedNames();
				if(selectedNames.length != 1)
				{
					owner.showError((String)AppResources.messages.get("can_rename_one"));
					return;
				}
			}
			else
			{
				selectedNames = (new String[] {itemName});
			}
			Object handler = owner.fileTable.get(selectedNames[0]);
			// An unknown name does nothing beyond that cleanup.
			if(handler == null)
				return;
			((FileOperations)handler).renameFile(fileOperation, owner, targetName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			owner.showError(e.getMessage());
		}
		finally
		{
			setVisible(false);
			dispose();
			owner.refreshFiles();
		}
	}

	SearchOrRenameDialog(String name, ConflictHandler handler, MainPanel afileselector, String cmd)
	{
		// The layout is built first, then the item and handler used by renameItem and
		// completeSelection are recorded.
		this(afileselector, cmd);
		itemName = name;
		fileOperation = handler;
		owner = afileselector;
		isRename = true;
	}

	/**
	 * Interrupting ends the search thread's one-second sleep. The open is then tried once more on
	 * the calling thread with the same text, and the thread is stopped whatever the result.
	 */
	public void cancelSearch()
	{
		searchThread.interrupt();
		try
		{
			done = searchTarget.openChild(owner, searchField.getText());
		}
		catch(DataEntryException de)
		{
			owner.showError(de.toString());
		}
		if(!done)
		{
		}
		setCursor(Cursor.getPredefinedCursor(0));
		setVisible(false);
		searchThread.stop();
	}

	/**
	 * For an owner at x 100 with width 800 and a dialog 300 wide, x = 100 + (800 - 300) / 2 = 350.
	 * y is found the same way.
	 */
	public void centerOnParent()
	{
		Rectangle mainPanelRect = owner.getBounds();
		Rectangle dBounds = getBounds();
		int x = mainPanelRect.x + (mainPanelRect.width - dBounds.width) / 2;
		int y = mainPanelRect.y + (mainPanelRect.height - dBounds.height) / 2;
		super.setLocation(x, y);
	}
}
