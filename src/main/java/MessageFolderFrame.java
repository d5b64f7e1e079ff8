/*
 * Builds and runs the main mail window: a status label, a row of buttons, a FolderView table and a
 * log area under a menu bar, with this object as the one listener for the buttons, menu items,
 * checkbox items and window events. actionPerformed and itemStateChanged route user actions into
 * FolderView, the current Folder and the NetMail object. Most server actions queue a folder or
 * message operation and then call mail.startRequest to run it. update recomputes which controls
 * are enabled from the selection, the connection and mail.state each time the frame repaints. The
 * frame also owns the lists of open read and compose windows, its dialogs, the outbox window and a
 * WebServer, and closeAll tears all of them down once.
 */
import com.sun.portal.netmail.protocol.Folder;
import com.sun.portal.netmail.protocol.Message;
import com.sun.portal.netmail.protocol.NewMessage;
import com.sun.portal.netmail.protocol.Preferences;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

//**************************************************************
// The MessageFolderFrame Class
//**************************************************************
class MessageFolderFrame extends Frame implements Serializable, WindowListener, ActionListener, ItemListener
{
   /**
    * Set by the first closeAll call so that any later call returns at once; nothing shown here
    * clears it again.
    */
   private boolean			closing;
   /**
    * Shared by all frames; set by computeTitleBarHeight and added to saved heights in
    * saveWindowBounds. It stays zero until computed, so saved bounds are stored unchanged until
    * then.
    */
   static int				titleBarHeight 		= 0;
   NetMail					mail;
   /**
    * Last mail.state reflected in the status label; the constructor sets it to -1 so the first
    * update sees a change for any non-negative state.
    */
   int						lastStatus;
   FolderView				folderView;
   MenuBar					menuBar;
   OutboxWindow				outboxWindow; 
   /**
    * Holds MessageEditor instances; only the first one's bounds are saved as readWinBounds.
    */
   Vector					readWindows;			// open message read windows
   PasswordDialog			promptDialog;			// Password prompt dialog
   ConfirmDialog			confirmDialog;			// Confirm dialog box.
   ComposeWindow			prefsDialog;			// Preferences dialog
   AccountInfoDialog		accountInfoDialog;		// Account Info dialog.
   FilterDialog				filterDialog;			// Filter Dialog box.
   String					osName;
   String					javaVersion;
   String					javaVendor;
   WebServer 				webServer;				// WebServer object.
   
   // Components contained in the frame.
   Label					statusLabel;
   Button					composeButton;
   Button					readButton;
   Button					replyButton;
   Button					toggleReadButton;
   Button					openFolderButton;
   TextArea					logArea;				// Status messages appear here
   static Font				logFont	= new Font("Dialog", Font.PLAIN, 10);
   /**
    * Character count appendLog believes the log holds, used both to decide when to trim and as the
    * caret position; closeAll resets it to zero.
    */
   int						logLength = 0;


   // Menu objects.
   Vector					composeWindows;			// e-mail composition windows. 
   // Mail menu.
   Menu						mailMenu;
   MenuItem					composeItem;
   MenuItem					connectItem;
   MenuItem					offlineItem;
   MenuItem					fetchItem;
   MenuItem					disconnectItem;
   MenuItem					preferencesItem;
   MenuItem					accountItem;
   /**
    * appendLog adds one per message and trims the log once it reaches 60; after a trim it restarts
    * at the count of kept lines.
    */
   int						composeCount = 0;		// number of lines in the log area

   // Folder menu.
   Menu						folderMenu;
   MenuItem					inboxItem;
   MenuItem					outboxItem;
   MenuItem					markReadItem;
   MenuItem					emptyItem;
   MenuItem					expungeFolderItem;
   MenuItem					compactItem;
   MenuItem					refreshItem;
   
   // Message Menu.
   Menu						actionsMenu;			// Actions menu items.
   MenuItem					expungeItem;
   MenuItem					fetchMoreItem;
   /**
    * Two items placed in moveToMenu; choosing index 1 calls loadMessages(true), index 0 calls
    * loadMessages(false).
    */
   MenuItem[]				loadItems 				= new MenuItem[2];
   /**
    * One checkbox per FolderView view name; itemStateChanged keeps the item at folderView.viewMode
    * checked and unchecks the previous one.
    */
   CheckboxMenuItem[]		viewItems 				= new CheckboxMenuItem[FolderView.viewNames.length];
   /**
    * One checkbox per sort label, kept in step with folderView.sortKey the same way as viewItems.
    */
   CheckboxMenuItem[]		sortItems 				= new CheckboxMenuItem[FolderView.sortLabels.length];
   /**
    * One item per filter label; the index chosen is passed straight to folderView.setFilter.
    */
   MenuItem[]				tagItems 				= new MenuItem[FolderView.filterLabels.length];
   MenuItem					firstItem;
   MenuItem					copyMessagesItem;
   MenuItem					deleteMessagesItem;
   MenuItem					filterItem;
   Menu						tagMenu;
   Menu						moveToMenu;
   Menu						sortMenu;
   Menu						viewMenu;

   // Help menu items.
   Menu						helpMenu;
   MenuItem					aboutItem;
   MenuItem					helpItem;

   /**
    * Replacing all three with empty rectangles makes openReadWindow fall back to placing the first
    * read window relative to this frame.
    */
   void resetWindowBounds()
   {
   		  mail.session.prefs.readWinBounds = new Rectangle() ;
   		  mail.session.prefs.composeWinBounds = new Rectangle() ;
   		  mail.session.prefs.folderWinBounds = new Rectangle() ;
   }

   /**
    * Only removes the window from the list; it does not hide or dispose it.
    */
   void removeComposeWindow(AddressWindow w)
   {
   		composeWindows.removeElement(w) ;
   }

   // Stores the bounds of the first read or compose window, or of a confirm dialog, in the preferences.
   void saveWindowBounds(Window w) 
   {
      // Component.getBounds returns a new Rectangle, so growing it below does not resize the
      // window. Example: a window 400 high with titleBarHeight 20 is saved as 420 high.
      Rectangle b = w.getBounds();
      b.height += titleBarHeight;
      
      if (w instanceof MessageEditor) {
         MessageEditor m = (MessageEditor) w;
         // Only the first read window is remembered; later read windows are placed by
         // openReadWindow relative to the last open one.
         if ((readWindows.size() > 0) && (m == readWindows.firstElement())) {
            mail.session.prefs.readWinBounds = b;
         }
      } else if (w instanceof AddressWindow) {
         AddressWindow ad = (AddressWindow) w;
         if ((composeWindows.size() > 0) && (ad == composeWindows.firstElement())) {
            mail.session.prefs.composeWinBounds = b;
         }
      } else if (w instanceof ConfirmDialog) {
         mail.session.prefs.folderWinBounds = b;
      }
   }

   /**
    * Runs on each repaint and recomputes the enabled state and labels of the menus and buttons
    * from folderView's selection, the folder, the connection and mail.state, then lets the
    * superclass paint.
    */
   public void update(Graphics g) {
      boolean msgSelected = false;
      boolean msgsPresent = false;
      boolean folderOpen = false;
      boolean singleMsg = false;
      boolean isInbox = false;
      boolean hasMissing = false;
      // Stays true only if every selected message has the DELETED flag, which setMessagesRead uses
      // as its read mark; with no selection it stays true.
      boolean allRead = true;                 // assume all deleted
      boolean selectedReadOnly = false;

      if (folderView != null) {
         // True when the view has at least one row, whatever is selected; it gates the tag, first
         // and view menus.
         msgSelected = (folderView.getNumRows() > 0);
         folderOpen = folderView.folder.exists > 0;
         selectedReadOnly = folderView.folder.isReadOnly;
         Message[] msgs = folderView.getSelectedMessages();
         msgsPresent = msgs.length > 0;
         singleMsg = msgs.length == 1;
         for (int i = 0; i < msgs.length; i++) {
            allRead &= msgs[i].isDeleted();
         }
         isInbox = folderView.getFolderName().equalsIgnoreCase("inbox");
         // fetchMoreItem is enabled only when lastMissingMsg is non-zero; the fetch-more handler
         // makes the same zero test.
         hasMissing = folderView.folder.lastMissingMsg() != 0;
         
         folderView.updateScrollPolicy(false);
         
      }
      
      // A null argument repaints every open read window.
      repaintReadWindows(null) ;
      
      boolean activeState = true;


      // Disable menus unless the mail state is 2 or 4, or while one of the dialogs is showing
      if ((mail.state != 2 && mail.state != 4) || 
      		(confirmDialog != null && confirmDialog.isShowing()) || 
      		(prefsDialog != null && prefsDialog.isShowing()) ||
      		(promptDialog != null && promptDialog.isShowing())) {
         activeState = false;
      }
      
      // The label changes only when mail.state moves. States 1 and 9 share one text and yellow, 2
      // uses green, 4 light gray; any other state updates lastStatus but leaves the label as it
      // was.
      if (lastStatus != mail.state) {
         lastStatus = mail.state;
         switch(lastStatus) {
            case 1: 	
            case 9: 	statusLabel.setText(NetMail.getString("mf.aa")); 
            			statusLabel.setBackground(Color.yellow) ; break;
            case 2: 	statusLabel.setText(NetMail.getString("mf.ad")); 
            			statusLabel.setBackground(Color.green); break;
            case 4: 	statusLabel.setText(NetMail.getString("mf.ae")); 
            			statusLabel.setBackground(Color.lightGray); break;
         }
      }
      
      // Mail menu.
      preferencesItem.setEnabled(activeState);
      accountItem.setEnabled(activeState);
      // Stays enabled in every state, even while a dialog is showing or a request is running.
      disconnectItem.setEnabled(true);

      // Message menu.
      tagMenu.setEnabled(activeState && msgSelected);
      firstItem.setEnabled(activeState && msgSelected);
      viewMenu.setEnabled(activeState && msgSelected);
      sortMenu.setEnabled(activeState && folderOpen);
      copyMessagesItem.setEnabled(activeState && msgsPresent && !selectedReadOnly);
      deleteMessagesItem.setEnabled(activeState && msgsPresent);
      readButton.setEnabled(activeState && singleMsg);
      replyButton.setEnabled(activeState && singleMsg);
      // Example: if every selected message is flagged, the label becomes the mf.d text and a click
      // calls setMessagesRead(false); if any is not, it becomes the mf.e text and a click sets the
      // flag.
      String newLabel = allRead ? NetMail.getString("mf.d") : NetMail.getString("mf.e");
      if (!newLabel.equals(toggleReadButton.getLabel())) {
         toggleReadButton.setLabel(newLabel);
      }
      toggleReadButton.setEnabled(activeState && msgsPresent && !selectedReadOnly);
      // Ignores activeState: enabled when no outbox window exists or the outbox holds at least one
      // message.
      outboxItem.setEnabled(outboxWindow == null || outboxWindow.outbox.msgs.size() > 0);
      refreshItem.setEnabled(activeState && isConnected());
      inboxItem.setEnabled(activeState && !isInbox);
      openFolderButton.setEnabled(activeState && isConnected());
      moveToMenu.setEnabled(activeState && msgsPresent && isConnected());
      composeButton.setEnabled(activeState);
      connectItem.setEnabled(activeState && !isConnected());
      fetchItem.setEnabled(activeState);
      // Enabled only while connected, and actionPerformed maps it to mail.disconnectWithPrompt;
      // offlineItem is the opposite, enabled only while disconnected and mapped to
      // mail.connectAccount.
      composeItem.setEnabled(isConnected());
      offlineItem.setEnabled(activeState && !isConnected());
      expungeItem.setEnabled(activeState && isConnected() && !selectedReadOnly);
      fetchMoreItem.setEnabled(activeState && hasMissing && isConnected());
      filterItem.setEnabled(activeState && isConnected());
      markReadItem.setEnabled(activeState);
      emptyItem.setEnabled(activeState);
      expungeFolderItem.setEnabled(activeState);
      compactItem.setEnabled(activeState);

      try {
         // A NoSuchMethodError from the superclass is swallowed, so the enabled states set above
         // still stand on a runtime without that method.
         super.update(g) ;
      }
      catch (NoSuchMethodError nsme) {
      }
      
   }

   public void validate()
   {
      // Only while connected does the folder view recompute its scrolling before the normal layout
      // pass.
      if (isConnected()) {
         folderView.updateScrollPolicy(false);
      }
      super.validate();
   }

   // Creates the folder frame.
   MessageFolderFrame(NetMail aMail)
   {
      // The title starts as the applet name; selectFolder later appends the current folder's name.
      super(NetMail.appletName);
      mail = aMail;

      // Forces the first update to set the status label text and color.
      lastStatus = -1;

      composeWindows = new Vector();
      readWindows = new Vector();

      promptDialog = null;
      confirmDialog = null ;
      prefsDialog = null;
      accountInfoDialog = null;
      filterDialog = null;
      webServer = null;

      osName = System.getProperty("os.name").toUpperCase();
      javaVersion = System.getProperty("java.version").toUpperCase();
      javaVendor = System.getProperty("java.vendor").toUpperCase();

      addWindowListener(this);

      setFont(NetMail.defaultFont);

      // Until update sees mail.state 1, 2, 4 or 9, the label keeps this initial text on light
      // gray.
      statusLabel = new Label(NetMail.getString("mf.b"));
      statusLabel.setBackground(Color.lightGray);

      readButton = new Button(NetMail.getString("mf.c"));
      readButton.addActionListener(this) ;

      toggleReadButton = new Button(NetMail.getString("mf.d"));
      toggleReadButton.addActionListener(this) ;

      openFolderButton = new Button(NetMail.getString("mf.f"));
      openFolderButton.addActionListener(this) ;
      
      composeButton = new Button(NetMail.getString("mf.g"));
      composeButton.addActionListener(this) ;

      replyButton = new Button(NetMail.getString("mf.h"));
      replyButton.addActionListener(this) ;

      Panel buttons = new Panel();
      buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
      buttons.add(openFolderButton);
      buttons.add(readButton);
      buttons.add(toggleReadButton);
      buttons.add(composeButton);
      buttons.add(replyButton);
      
		// create the folder viewer object.
		folderView = new FolderView(this);
		
      setLayout(new GridBagLayout());
      NetMail.addToGrid(this, statusLabel, null, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0.0, 0.0);
      NetMail.addToGrid(this, buttons, null, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,  1.0, 0.0);
	  NetMail.addToGrid(this, folderView, new Insets(0,0,2,0), 0, 1, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER,  1.0, 1.0);

      // Three visible rows by fifty columns, read-only, in a small 10-point font; only appendLog
      // and closeAll write to it.
      logArea = new TextArea(3, 50);
      logArea.setEditable(false);
      logArea.setFont(logFont);
      NetMail.addToGrid(this, logArea, null, 0, 2, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 0.0);

      //**********************************************************
      // Create menu bar.
      //**********************************************************
      menuBar = new MenuBar();

      //**********************************************************
      // Create mail menu.
      //**********************************************************
      mailMenu = new Menu(NetMail.getString("mf.j"));
      
      connectItem = new MenuItem(NetMail.getString("mf.k"));
      connectItem.addActionListener(this);
      
      fetchItem = new MenuItem(NetMail.getString("mf.l"));
      fetchItem.addActionListener(this);
      
      offlineItem = new MenuItem(NetMail.getString("mf.m"));
      offlineItem.addActionListener(this);
      
      composeItem = new MenuItem(NetMail.getString("mf.n"));
      composeItem.addActionListener(this);
      
      disconnectItem = new MenuItem(NetMail.getString("mf.o"));
      disconnectItem.addActionListener(this);
      
      preferencesItem = new MenuItem(NetMail.getString("mf.p"));
      preferencesItem.addActionListener(this);
      
      accountItem = new MenuItem(NetMail.getString("mf.q"));
      accountItem.addActionListener(this);
      
      mailMenu.add(offlineItem);
      mailMenu.add(composeItem);
      // Both start disabled; update enables them once it runs, depending on the connection.
      offlineItem.setEnabled(false);
      composeItem.setEnabled(false);
      // connectItem and fetchItem are shown only when a cache path exists, but update still sets
      // their enabled state either way.
      if (mail.hasCachePath()) {
         mailMenu.addSeparator();
         mailMenu.add(connectItem);
         mailMenu.add(fetchItem);
      }
      mailMenu.addSeparator();
      mailMenu.add(preferencesItem);
      mailMenu.add(accountItem);
      mailMenu.addSeparator();
      mailMenu.add(disconnectItem);
      
      //**********************************************************
      // Create folder menu.
      //**********************************************************
      folderMenu = new Menu(NetMail.getString("mf.r"));
      
      inboxItem = new MenuItem(NetMail.getString("mf.s"));
      inboxItem.addActionListener(this);
      
      outboxItem = new MenuItem(NetMail.getString("mf.t"));
      outboxItem.addActionListener(this);

      markReadItem = new MenuItem(NetMail.getString("mf.u"));
      markReadItem.addActionListener(this);

      emptyItem = new MenuItem(NetMail.getString("mf.v"));
      emptyItem.addActionListener(this);

      expungeFolderItem = new MenuItem(NetMail.getString("mf.w"));
      expungeFolderItem.addActionListener(this);

      compactItem = new MenuItem(NetMail.getString("mf.x"));
      compactItem.addActionListener(this);

      refreshItem = new MenuItem(NetMail.getString("mf.y"));
      refreshItem.addActionListener(this);
      
      folderMenu.add(inboxItem);
      folderMenu.add(outboxItem);
      folderMenu.addSeparator();
      folderMenu.add(markReadItem);
      folderMenu.add(emptyItem);
      folderMenu.add(expungeFolderItem);
      folderMenu.add(compactItem);
      folderMenu.addSeparator();
      folderMenu.add(refreshItem);

      //**********************************************************
      // Create actions menu.
      //**********************************************************
      actionsMenu = new Menu(NetMail.getString("mf.z")) ;
      
      expungeItem = new MenuItem(NetMail.getString("mf.A"));
      expungeItem.addActionListener(this);
      actionsMenu.add(expungeItem) ;
      
      fetchMoreItem = new MenuItem(NetMail.getString("mf.B"));
      fetchMoreItem.addActionListener(this);
      actionsMenu.add(fetchMoreItem) ;
      
      actionsMenu.addSeparator();
      
      // Message loading submenu.
      moveToMenu = new Menu(NetMail.getString("mf.C"));
      loadItems[0] = new MenuItem(NetMail.getString("mf.D"));
      loadItems[1] = new MenuItem(NetMail.getString("mf.E"));
      // Each load item goes into moveToMenu, which update enables only when messages are selected
      // and the session is connected.
      for (int i = 0; i < loadItems.length; i++) {
         moveToMenu.add(loadItems[i]);
         loadItems[i].addActionListener(this);
      }
      actionsMenu.add(moveToMenu) ;
      actionsMenu.addSeparator();
		
	  firstItem = new MenuItem(NetMail.getString("mf.F"));
      firstItem.addActionListener(this);
      
      // Tag Menu.
      tagMenu = new Menu(NetMail.getString("mf.G"));
      // The tag submenu gets one item per FolderView.filterLabels entry, in the same order as the
      // indexes passed to setFilter.
      for (int i = 0; i < tagItems.length; i++) {
         tagItems[i] = new MenuItem(FolderView.filterLabels[i]);
         tagItems[i].addActionListener(this);
         tagMenu.add(tagItems[i]);
      }

      actionsMenu.add(firstItem);
      actionsMenu.add(tagMenu);
      
      // View Menu.
      viewMenu = new Menu(NetMail.getString("mf.H")) ;
      for (int i = 0; i < FolderView.viewNames.length; i++) {
         viewItems[i] = new CheckboxMenuItem(FolderView.viewNames[i]);
         viewItems[i].addItemListener(this);
         viewMenu.add(viewItems[i]);
      }
      // viewMode must be a valid index into viewNames, or building the menu throws here.
      viewItems[folderView.viewMode].setState(true);
      
      actionsMenu.add(viewMenu);

      // Sort Menu.
      sortMenu = new Menu(NetMail.getString("mf.I"));
      for (int i = 0; i < sortItems.length; i++) {
         sortItems[i] = new CheckboxMenuItem(FolderView.sortLabels[i]);
         sortItems[i].addItemListener(this);
         sortMenu.add(sortItems[i]);
      }
      // Same precondition for sortKey against sortLabels.
      sortItems[folderView.sortKey].setState(true);
      actionsMenu.add(sortMenu);
      
      filterItem = new MenuItem(NetMail.getString("mf.J"));
      filterItem.addActionListener(this);
      actionsMenu.add(filterItem);
      
      // Other Message Menu Items.
      actionsMenu.addSeparator();
      copyMessagesItem = new MenuItem(NetMail.getString("mf.K"));
      copyMessagesItem.addActionListener(this);
      actionsMenu.add(copyMessagesItem);
     
      deleteMessagesItem = new MenuItem(NetMail.getString("mf.L"));
      deleteMessagesItem.addActionListener(this);
      actionsMenu.add(deleteMessagesItem);

      //**********************************************************
      // Create help menu.
      //**********************************************************
      helpMenu = new Menu(NetMail.getString("help") );
      
      helpItem = new MenuItem(NetMail.getString("help"));
      helpItem.addActionListener(this) ;
      helpMenu.add(helpItem) ;

      aboutItem = new MenuItem(NetMail.getString("mf.Y"));
      aboutItem.addActionListener(this);
      helpMenu.add(aboutItem);

      //*********************************************************
      // Add menus to menu bar.
      //*********************************************************
      menuBar.add(mailMenu);
      menuBar.add(actionsMenu);
      menuBar.add(folderMenu);
      menuBar.add(helpMenu);
      menuBar.setHelpMenu(helpMenu);
      setMenuBar(menuBar);
      
      // Created before the outbox window; closeAll later shuts it down and clears the field.
      webServer = new WebServer(this);
      
      // create the outbox.
      outboxWindow = new OutboxWindow(this);
      outboxWindow.refresh();
      
      // create and render the message viewer.
      setBounds(20, 40, 620, 430);
      pack();
      setVisible(true);
      repaint() ;
   }

   /**
    * Must not be called after closeAll, which sets webServer to null.
    */
   void addCacheEntry(String cachePath, CacheEntry entry)
   {
      webServer.putEntry(cachePath, entry);
   }

   public void actionPerformed(ActionEvent e)
   {  
      // Matches by object identity. Tag, first and load items are tested first because they are
      // plain MenuItems that the menu branch below does not list, so they would otherwise do
      // nothing.
      Object source = e.getSource();
      
      for (int i = 0 ; i < tagItems.length ; i++)			// Tag submenu.
      {
         if (source == tagItems[i])
         {
            folderView.setFilter(i) ;
            return ;
         }
      }
      
      if (source == firstItem)									// "First" menu item 
      {
         // Same effect as choosing the tag at index 0.
         folderView.setFilter(0) ;
         return ;
      }
      
      for (int i = 0 ; i < loadItems.length ; i++)
      {
         if (source == loadItems[i])
         {
        	loadMessages(i == 1) ;
            return;
         }
      }
      
      if (source instanceof Button)							// Check to see if it was button press
      {
		 if (source == openFolderButton) 
		 {
		 	 // Reopens the folder already on show, asking for prefs.initialHeaders headers, then
		 	 // starts the queued request.
		 	 folderView.folder.open(mail, mail.session.prefs.initialHeaders);
		 	 mail.startRequest() ;
		 }
         else
         if (source == readButton)								// Read message button.
         {
            openReadWindow(folderView.getSelectedMessage());
         }
         else												// Read/Unread toggle button
         if (source == toggleReadButton)
         {
            // The current label decides the direction: the mf.e label sets the read mark and the
            // mf.d label clears it, as computed in update.
            setMessagesRead(folderView.getSelectedMessages(), toggleReadButton.getLabel().equals(NetMail.getString("mf.e"))) ;
         }
         else if (source == composeButton)						// Compose button.
         {
            new AddressWindow(this, NetMail.getString("mf.af"));
         }
         else if (source == replyButton)						// Reply button.
         {
            Message mm = folderView.getSelectedMessage();
            // With nothing selected, only a log line is written and no window opens.
            if (mm == null) { appendLog(NetMail.getString("mf.ag")) ; }
            else 
            {
               String newSubj;
               newSubj = mm.subj.trim() ;
               if (!newSubj.regionMatches(true, 0, "Re:", 0, 3)) {
                  newSubj = "Re: " + newSubj;
               }
               new AddressWindow(this, NetMail.getString("mf.ah"), null, mm, null, false);
            }
         }
         // Every button event returns here, so button events never reach the menu tests.
         return;
      }
      if (source instanceof MenuItem) 							// Menu item.
      {
         if (source ==  accountItem)
         {
            showAccountInfo();
         }
         else if (source == preferencesItem)
         {
            showPreferences();
         }
         else if (source == composeItem)
         {
            mail.disconnectWithPrompt();
         }
         else if (source == offlineItem)
         {
            mail.connectAccount();
         }
         else if (source == connectItem)
         {
            mail.requestCachePassword();
         }
         else if (source == fetchItem)
         {
            mail.restartSession();
         }
         else if (source == disconnectItem)
         {
            mail.exitApplet(false);
         }
         else if (source == expungeItem)
         {
            appendLog(NetMail.getString("mf.ai"));
            folderView.folder.expunge(mail);
            mail.startRequest();
         }
         else if (source == fetchMoreItem)
         { 
            // Example: with lastMissingMsg 500, firstMsgBefore(500) 300 and initialHeaders 50, lo
            // starts at 301; the span of 200 is over 50, so lo becomes 451 and headers 451 to 500
            // are fetched.
            int hi = folderView.folder.lastMissingMsg();							// Get the hi and low values for range
            int lo = folderView.folder.firstMsgBefore(hi)+1;
            if (hi == 0)
            {
               // A zero hi means nothing to fetch: the item is disabled and no request starts.
               fetchMoreItem.setEnabled(false);
            }
            else
            {
          	   int msgsToFetch = mail.session.prefs.initialHeaders;
          	   if ((hi-lo+1) > msgsToFetch) lo = hi-msgsToFetch+1 ;
               folderView.folder.fetchHeaders(mail, lo, hi);
               mail.startRequest();
            }
         }
         else if (source == filterItem)
         {
            // Built on first use and reused after that; closeAll disposes it and clears the field.
            if (filterDialog == null) {
               filterDialog = new FilterDialog(this);
            }
            filterDialog.setVisible(true);
         }
         else if (source == copyMessagesItem)
         {
            Object params[] = new Object[1];
            Message[] msgs = folderView.getSelectedMessages();
            // The prompt is formatted with the number of selected messages.
            params[0] = new Integer(msgs.length);
            // Each confirm dialog gets its own trailing code: 0 mark read, 1 expunge folder, 2
            // empty, 3 compact, 4 copy, 5 delete. No work is started here, and update keeps the
            // menus disabled while the dialog shows.
            confirmDialog = new ConfirmDialog(this, NetMail.format("mf.ak", params), null, NetMail.getString("mf.al"), null, NetMail.getString("mf.al1"), 4) ;
         }
         else if (source == deleteMessagesItem)
         {
            Object params[] = new Object[1];
            Message[] msgs = folderView.getSelectedMessages();
            params[0] = new Integer(msgs.length);
            confirmDialog = new ConfirmDialog(this, NetMail.format("mf.an", params), null, NetMail.getString("mf.ao"), null, NetMail.getString("mf.ao1"), 5) ;
         }
         else if (source == emptyItem)
         {
            confirmDialog = new ConfirmDialog(this, NetMail.getString("mf.ap"), null, NetMail.getString("mf.aq"), NetMail.getString("mf.ar"), NetMail.getString("mf.ar1"), 2) ;
         }
         else if (source == markReadItem)
         {
            confirmDialog = new ConfirmDialog(this, NetMail.getString("mf.as"), null, NetMail.getString("mf.at"), null, NetMail.getString("mf.at1"), 0) ;
         }
         else if (source == expungeFolderItem)
         {
            confirmDialog = new ConfirmDialog(this, NetMail.getString("mf.au"), null, null, NetMail.getString("mf.ar"), NetMail.getString("mf.au1"), 1) ;
         }
         else if (source == refreshItem)
         {
           // Queues the folder listing, then starts it with the mf.X text as the request's
           // message.
           listFolders();
           mail.startRequest(NetMail.getString("mf.X"));
         }
         else if (source == compactItem)
         {
            confirmDialog = new ConfirmDialog(this, NetMail.getString("mf.av"), null, NetMail.getString("mf.aw"), null, NetMail.getString("mf.aw1"), 3) ;
         }
         else if (source == inboxItem)
         {
            // Written in upper case; update compares the folder name to inbox without regard to
            // case.
            openFolder("INBOX");
         }
         else if (source == outboxItem)
         {  
            outboxWindow.setVisible(true);
         }
         else if (source == helpItem)
         { 
            showHelp();
         }
         else if (source == aboutItem)
         {
            showAbout();
         }
      }
   }

   void openFolder(String folder)
   {
	   // The lookup result goes to selectFolder even when it is null; only a folder that was found
	   // is opened with prefs.initialHeaders and requested.
	   Folder f = mail.session.primaryAccount.getFolder(folder);
	   selectFolder(f) ;
	   if (f != null) {
		   f.open(mail, mail.session.prefs.initialHeaders);
		   mail.startRequest() ;
	   }
   }

   void selectFolder(Folder f) 
   {
	  // Before the view changes, all read windows close, each compose window is sent notification
	  // -1 and a showing filter dialog is hidden.
	  closeReadWindows();
      if (composeWindows != null) {
         Enumeration e = composeWindows.elements();
         while (e.hasMoreElements()) {
            ((AddressWindow)(e.nextElement())).handleNotification(-1);
         }
      }
      
      if (filterDialog != null && filterDialog.isShowing()) {
         filterDialog.setVisible(false) ;
      }
      
      folderView.setFolder(f);
      // The title becomes the applet name, a space and the folder name formatted with the mf.R
      // text.
      setTitle(new StringBuffer().append(NetMail.appletName).append(" ").append(NetMail.format("mf.R", folderView.folder.getName())).toString());
      folderView.refreshRows() ;
      folderView.resetView() ;
         
      // Offline, opening a folder with no messages only writes a log line naming it.
      if (!isConnected() && f != null) {
         if (f.size() == 0) {
            appendLog(NetMail.format("mf.S", folderView.folder.getName()));
         }
      }
   }

   void applyPreferences()
   {
     // Pushes session preferences into the folder view, restarts the inactivity thread, re-enables
     // the preferences and account items and reloads fonts before colors are applied.
     Preferences pp = mail.session.prefs;
     folderView.restorePreferences(pp);
     mail.startInactivityThread();
     preferencesItem.setEnabled(true);
     accountItem.setEnabled(true);
     mail.updateFonts() ;

	 try {
		   Color c;
		   // Color.decode accepts forms such as #RRGGBB or 0x-prefixed values. A
		   // NumberFormatException is caught, so a bad text color keeps the old one and skips the
		   // background color as well.
		   c = Color.decode(pp.textColor) ;
		   if (c != null) NetMail.textColor = c;
	
		   c = Color.decode(pp.backgroundColor) ;
		   if (c != null) NetMail.backgroundColor = c;
	   }
	   catch (NumberFormatException nfe) { }
      // Fonts and colors are reapplied to all windows, then pack resizes the frame to fit them.
      refreshFonts() ;
      pack() ;
   }

   // Stores the view settings in the preferences and saves the profile when connected.
   void saveProfile(boolean relist)
   {
      repaint();
      Preferences pp = mail.session.prefs;
      // The view settings are copied into prefs even when offline; only the server save, the
      // optional folder relist and the request need a connection.
      folderView.savePreferences(pp);
      mail.startInactivityThread();
      if (isConnected())
      {
         appendLog(NetMail.getString("mf.ac"));
         mail.session.saveProfile(mail);
         if (relist)
         {
            listFolders();
         }
         mail.startRequest();
      }
   }

   void listFolders()
   {
      String rootFolder = mail.session.prefs.rootFolder;
      // A null or empty rootFolder lists every folder; otherwise only the subtree under that
      // folder is listed.
      if (rootFolder == null || rootFolder.length() == 0) {
         // Get a complete list of folders
         mail.session.primaryAccount.listAll(mail);
      } else {
         // Restrict folder list to subtree of specified folder.
         Folder f = mail.session.primaryAccount.getFolder(rootFolder);                 // look up the folder
         if (f == null) {
            f = new Folder(mail.session.primaryAccount, rootFolder, false);
            f.isParent = true;                                             // need to fake it up as a parent folder
         }
         mail.session.primaryAccount.list(mail, f, false);
      }
   }

   // Deletes the folder unless, while offline, a queued outgoing message has one of its messages attached.
   void deleteFolder(String folderName) 
   {
      // The folder name must exist: f is used before any null test.
      Folder f = mail.session.primaryAccount.getFolder(folderName);
      boolean notInUse = true;
      String oldName = f.getName();
      
      // Online, this check is skipped, notInUse stays true and the folder is always deleted.
      if (!isConnected()) 
      {
         Enumeration messages = mail.session.outbox.msgs.elements();
         Message om;
         NewMessage nm;
         while (messages.hasMoreElements()) 
         {
            nm = (NewMessage) messages.nextElement();
            
            if (nm != null && nm.attachments.size() > 0) 
            {
               Enumeration attachments = nm.attachments.elements();

               while (attachments.hasMoreElements()) 
               {
                  Object o = attachments.nextElement();
                  if (o instanceof Message) 
                  {
                     om = (Message) o;
                     // Folders are compared by getOriginalName; a single matching attachment is
                     // enough to block the delete.
                     if (om != null && om.folder.getOriginalName().equals(f.getOriginalName())) notInUse = false;
                  }
               }
            }
         }
      }
      if (notInUse) 
      {
         f.delete(mail);
         mail.startRequest();
         if (!isConnected()) appendLog(NetMail.format("mf.abc", f.getName()));
      } 
      else 
      {
          // oldName was read before the delete was queued and is the name shown in the error.
          showError(NetMail.format("mf.aA", oldName));
      }
   }

   void createFolder(String folderName) 
   {
      // An existing name shows the mf.ab error and creates nothing; otherwise a new Folder is
      // created and its request started, with a log line when offline.
      Folder folder = mail.session.primaryAccount.getFolder(folderName);
      
      if (folder != null) showError(NetMail.getString("mf.ab"));
      else
      {
         Folder f = new Folder(mail.session.primaryAccount, folderName, false);
         f.create(mail);
         mail.startRequest();
         if (!isConnected()) appendLog(NetMail.format("mf.aba", f.getName()));
      }
   }

   void renameFolder(String oldName, String newName) 
   {
      // Renaming to a name already in use shows the same error as createFolder; oldName must
      // exist, since its folder is used without a null test.
      if (mail.session.primaryAccount.getFolder(newName) != null) 
      {
         showError(NetMail.getString("mf.ab"));
      } 
      else 
      {
         Folder folder = mail.session.primaryAccount.getFolder(oldName);
         folder.rename(mail, newName);
         mail.startRequest();
         if (!isConnected()) appendLog(NetMail.format("mf.abb", folder.getName()));
      }
   }

   void copyMessagesTo(String newName) 
   {
      // Each selected message is logged, copied and its read window closed; the request starts
      // once for all of them, and an empty selection starts nothing.
      Message[] selectedMsgs = folderView.getSelectedMessages();
      Folder newFolder = mail.session.primaryAccount.getFolder(newName);

      for (int i = 0; i < selectedMsgs.length; i++) {
         appendLog(NetMail.format("mf.am", new Integer(selectedMsgs[i].IMAPnumber())));
         selectedMsgs[i].copyTo(mail, newFolder);
         closeReadWindowFor(selectedMsgs[i].IMAPnumber());
      }
      if (selectedMsgs.length > 0) {
         mail.startRequest();
         // The view is refreshed only when the target folder is the one on show, the only case
         // where its rows change.
         if (newFolder == folderView.folder) {
            folderView.refreshRows() ;
         }
      }
   }

   void moveMessagesTo(String newName) 
   {
      // Works like copyMessagesTo but also flags each original, then moves the selection past the
      // last moved message and refreshes the rows.
      Message[] selectedMsgs = folderView.getSelectedMessages();
      Folder newFolder = mail.session.primaryAccount.getFolder(newName);

      for (int i = 0; i < selectedMsgs.length; i++) {
         appendLog(NetMail.format("mf.aj",new Integer(selectedMsgs[i].IMAPnumber())));
         selectedMsgs[i].copyTo(mail, newFolder);
         // A move copies each message and then sets DELETED on the original; the same flag is
         // used by setMessagesRead.
         selectedMsgs[i].setFlag(mail, Message.DELETED, true);
         closeReadWindowFor(selectedMsgs[i].IMAPnumber());
      }
      if (selectedMsgs.length > 0) {
         mail.startRequest();
         folderView.selectAndAdvance(selectedMsgs[selectedMsgs.length-1]) ;
         folderView.refreshRows() ;
      }
   }

   void setMessagesRead(Message[] ml, boolean read) 
   {
      // An empty array only logs the mf.T or mf.U text and returns, with no request.
      if (ml.length == 0) {
         appendLog(NetMail.getString(read ? "mf.T" : "mf.U"));
         return;
      }
      
      // When marking read the single message that is selected, the selection advances past it
      // before its flag changes.
      if (read && ml.length == 1 && ml[0] == folderView.getSelectedMessage()) {
         folderView.selectAndAdvance(ml[0]) ;
      }

      for (int i = 0; i < ml.length; i++) {
         ml[i].setFlag(mail, Message.DELETED, read);
         // Read windows are closed only when marking read, not when clearing the mark.
         if (read) closeReadWindowFor(ml[i].IMAPnumber());
         appendLog(NetMail.format(read ? "mf.V" : "mf.W", new Integer(ml[i].IMAPnumber())));
      }
      
      mail.startRequest();
      folderView.refreshRows() ;
   }

   void closeReadWindowFor(int num) 
   {
	   // Closes every read window showing the message with this IMAP number; the i-- after removal
	   // keeps the loop from skipping the element that shifts into slot i.
	   for (int i = 0; i < readWindows.size(); i++) 
	   {
		   MessageEditor msgEdit = (MessageEditor) readWindows.elementAt(i);
		   if (msgEdit.message.IMAPnumber() == num) 
		   {
			   readWindows.removeElement(msgEdit);
			   msgEdit.setVisible(false);
			   msgEdit.dispose();
			   i--;
		   }
	   }
   }

   void openReadWindow(Message m) 
   {
      // A null message does nothing.
      if (m == null) return;
      
   	  Toolkit tk = Toolkit.getDefaultToolkit() ;
      Dimension dim = tk.getScreenSize();
      
      // With multipleReadWindows off and a read window open, a non-attachment message replaces the
      // first window's content; attachments and the other cases open a new window.
      if (!mail.session.prefs.multipleReadWindows &&
      	  readWindows.size() != 0 && !m.isAttachment()) 
      {
         ((MessageEditor)readWindows.elementAt(0)).reset(this, m, true) ;
      } 
      else 
      {
         // Fetch window bounds. (x, y, w, h)
         Rectangle bounds = mail.session.prefs.readWinBounds;
         // The first new window uses the saved readWinBounds, or this frame's bounds shifted 80
         // right and 50 down when those are empty; later windows sit 80 right and 50 down from the
         // last one.
         if (readWindows.size() == 0) 
         {
            if (bounds.isEmpty()) 
            {
               bounds = getBounds() ;
               bounds.translate(80, 50);
            }
         } 
         else 
         {
			Frame lastWindow = (Frame) readWindows.lastElement() ;
			bounds = lastWindow.getBounds() ;
			bounds.translate(80, 50) ;
         }

         // If any part of the window falls off the screen, the intersection differs and the window
         // keeps its size but moves to a tenth of the screen size. Example: on a 1280x1024 screen
         // a 400x300 window at (1200, 900) moves to (128, 102).
         Rectangle screenRect = new Rectangle(dim);
         Rectangle windowRect = screenRect.intersection(bounds);
         
         if (!windowRect.equals(bounds)) 
         {
            bounds.setLocation(dim.width/10, dim.height/10);
         }

         MessageEditor readWindow = new MessageEditor(bounds);
         readWindows.addElement(readWindow);
         readWindow.reset(this, m, true);
      }
   }

   /**
    * Unlike closeReadWindowFor, this also disables the window and repaints this frame, so update
    * recomputes the enabled controls without it.
    */
   synchronized void removeReadWindow(MessageEditor messageEditor) 
   {
      readWindows.removeElement(messageEditor);
      messageEditor.setVisible(false);
      messageEditor.setEnabled(false);
      messageEditor.dispose();
      repaint();
   }

   void closeAll() 
   {
	  // Runs once: it clears the view and log, closes read and compose windows, disposes each
	  // dialog and nulls its field, stops the web server, then hides and disposes this frame.
	  if (closing)
	     return ; 
	  closing = true ;
      
      folderView.setFolder(null) ;		// clear the displayed folder
      
      logArea.setText("");
      logLength = 0 ;
      setTitle(NetMail.appletName);
                   
      closeReadWindows() ;
      closeComposeWindows() ;    
      
      if (confirmDialog != null) 
      {
         confirmDialog.dispose() ;
         confirmDialog = null ;
      }
      if (filterDialog != null) 
      {
         filterDialog.dispose();
         filterDialog = null ;
      }

      InfoDialog.closeAll() ;          // close all info dialogs
      if (promptDialog != null) 
      {
         promptDialog.dispose();
         promptDialog = null;
      }
      if (accountInfoDialog != null) 
      {
         accountInfoDialog.dispose();
         accountInfoDialog = null;
      }
      if (prefsDialog != null) 
      {
         prefsDialog.dispose();
         prefsDialog = null;
      }
      // The outbox window is disposed and cleared only if it is visible; a hidden outbox keeps its
      // reference.
      if (outboxWindow != null && outboxWindow.isVisible()) 
      {
         outboxWindow.setVisible(false);
         outboxWindow.dispose();
         outboxWindow = null;
      }
      
      if (webServer != null) 
      {
         webServer.shutdown();
         webServer = null;
      }
      
      setVisible(false) ;
      dispose();
   }

   void showPrompt(int mode, String prompt) 
   {
      // Each call builds a new PasswordDialog in place of the old reference; update keeps menus
      // disabled while it is showing.
      promptDialog = new PasswordDialog(this, mode, mail);
      promptDialog.setPrompt(prompt);
   }

   public void itemStateChanged(ItemEvent e) 
   {
      Object source = e.getSource();
      
      // Makes the AWT checkbox items act as one choice. The old item is unchecked, the index
      // stored in folderView and the chosen item forced back on, even if the click unchecked it,
      // then the rows are redrawn.
      for (int i = 0; i < viewItems.length; i++) 
      {
         if (source == viewItems[i]) 
         {
            viewItems[folderView.viewMode].setState(false);
            folderView.viewMode = i;
            viewItems[i].setState(true);
            folderView.refreshRows();
            return;
         }
      }
      
      for (int i = 0; i < sortItems.length; i++) 
      {
         if (source == sortItems[i])
         {
            sortItems[folderView.sortKey].setState(false);
            folderView.sortKey = i;
            sortItems[i].setState(true);
            folderView.refreshRows();
            return;
         }
      }
   }
      
   //
   // Window listeners. 
   //
   public void windowActivated(WindowEvent e) 
   {
	  // On every activation, NetMail is told this frame is the current one.
	  mail.setFrame(this) ;
   }

   public void windowDeactivated(WindowEvent e) 
   {
   }

   public void windowIconified(WindowEvent e) 
   {
   }
   
   public void windowDeiconified(WindowEvent e)
   {
   }
   
   public void windowOpened(WindowEvent e) 
   {
   }

   public void windowClosing(WindowEvent e) 
   {
      // Closing the window takes the same mail.exitApplet(false) path as disconnectItem; it does
      // not dispose the frame here.
      mail.exitApplet(false);
   }

   public void windowClosed(WindowEvent e) 
   {  
   }

   //
   //   Helper functions.
   //
   void showHelp()
   {
      // url starts as the code base so the error text below still has a value if building the help
      // URL throws.
      URL url = mail.getCodeBase() ;
      
      try 
      {
         appendLog(NetMail.getString("mf.O"));

         // get the helpURL from the parameter and create full URL to report.
         String helpURL = mail.getParameter("helpURL");

         if (helpURL != null && helpURL.length() != 0) 
         {
            // do nothing, we already have the value.
         } 
         else 
         {
            helpURL = "help.html";
         }

         // helpURL, which is help.html when the parameter is missing or empty, is resolved against
         // the code base; a malformed result throws MalformedURLException, an IOException caught
         // below.
         url = new URL(mail.getCodeBase(), helpURL);
         
         HelpLauncher hlb = new HelpLauncher("");
         // Backslashes are turned into forward slashes before the URL is passed to the help
         // launcher.
         String urlStr = url.toString().replace('\\', '/');
         hlb.openHelpWindow(mail, urlStr);
      } 
      catch (IOException ioe) 
      {
         showError(NetMail.format("mf.Q", url.toString()));
      }
      
      
   }

   void showError(String msg) 
   {
      InfoDialog.show(this, msg);
   }

   //
   //  Log functions.
   //

   // Appends a line to the log; when the log grows too long only its last ten lines are kept.
   void appendLog(String msg) 
   {
      // Each message counts its length plus one for the newline put before it; the log is trimmed
      // once the total reaches 1500 characters or 60 messages.
      logLength += msg.length() + 1;
      composeCount++;
      if (logLength < 1500 && composeCount < 60) 
      {
         logArea.append(new StringBuffer().append("\n").append(msg).toString());
      } 
      else 
      {
         try 
         {
            String s = logArea.getText();
            int numDeleted = 0;
            int end = s.length();

            // Scans back from the end for ten newlines; end stops on the tenth one, or at 0 if
            // there are fewer.
            while (numDeleted < 10 && end > 0) 
            {
               if (s.charAt(--end) == '\n') 
               {
                  numDeleted++;
               }
            }

            ++end;  //  back up to one character after newline
            s = s.substring(end, s.length());
            logArea.setText(s);
            logArea.append(new StringBuffer().append("\n").append(msg).toString());
            logLength = logArea.getText().length() ;
            // Ten newlines found leave ten earlier messages, and with the new one the count
            // restarts at 11.
            composeCount = 1 + numDeleted;
         } 
         catch (StringIndexOutOfBoundsException sioobe) 
         { 
        	 // An empty log makes substring(1, 0) throw, so the log restarts holding only this
        	 // message.
        	 logArea.setText(msg);
        	 logLength = msg.length();
        	 composeCount = 1;
         } 
      }
      // Puts the caret at the end of the text and flushes pending drawing with Toolkit.sync.
      logArea.select(logLength, logLength);
      getToolkit().sync();
   }
  
   void showAccountInfo()
   {
      // Built once; later calls ask the existing dialog to display again.
      if (accountInfoDialog == null) 
      {
         accountInfoDialog = new AccountInfoDialog(this, mail.session);
      } 
      else 
      {
         accountInfoDialog.reDisplay();
      }	
   }   

   void showPreferences()
   {
      // Built once, but prefs are loaded into it on every call, so it always shows the current
      // values.
      if (prefsDialog == null) 
      {
         prefsDialog = new ComposeWindow(this, mail.session);
      }
      
      prefsDialog.load(mail.session.prefs);
      repaint() ; 
   }
  
   void showAbout() 
   {
      // The about text is written to the log area; no dialog opens.
      String aboutMessage = NetMail.format("mf.i", "11");    
      appendLog(aboutMessage);
   }

	void loadAutoloadMessages()
	{
		// Loads the messages folderView.filterMessages picks for prefs.autoload. A null array
		// loads nothing, and a request starts only when the returned counts add up to more than
		// zero.
		int mode = mail.session.prefs.autoload ;
	
		Message[] loadMsgs = folderView.filterMessages(mode) ;
		int bytes = 0, numFails = 0 ;
	
		for (int i = 0; loadMsgs != null && i < loadMsgs.length; i++) 
		{
			int n = loadMsgs[i].load(mail, true, true, true);
			bytes += n ;
			// Example: load results of 200, 0 and 50 give bytes 250 and numFails 2, and both are
			// formatted into the request text.
			if (n > 0) numFails++ ;
		}
	
		if (bytes > 0) 
		{
		  Object[] params = new Object[2];
		     params[0] = new Integer(bytes);
		     params[1] = new Integer(numFails);
		  String s = NetMail.format("mf.a", params);
		  mail.startRequest(s);
		}
	}

   /**
    * Same summing as loadAutoloadMessages but over the current selection; all is passed as the
    * second load argument and the fourth argument is false here.
    */
   void loadMessages(boolean all) 
   {
      Message[] loadMsgs = folderView.getSelectedMessages() ;
      int bytes = 0, numFails = 0 ;

      for (int i = 0; loadMsgs != null && i < loadMsgs.length; i++) 
      {
         int n = loadMsgs[i].load(mail, all, true, false);
         bytes += n ;
         if (n > 0) numFails++ ;
      }

      if (bytes > 0) 
      {
         Object[] params = new Object[2];
            params[0] = new Integer(bytes);
            params[1] = new Integer(numFails);
		 String s = NetMail.format("mf.a", params);
		 mail.startRequest(s);
      }
   }
   
   void closeComposeWindows() 
   {    
      // Each compose window is hidden and disposed, last first, and the list is emptied
      // afterwards.
      for (int i = composeWindows.size()-1; i >= 0 ; i--) 
      {
         ((AddressWindow)composeWindows.elementAt(i)).setVisible(false) ;
         ((AddressWindow)composeWindows.elementAt(i)).dispose();
      }
      composeWindows.removeAllElements() ;
   }

   void closeReadWindows() 
   {  
      // Same for read windows; the null test guards a list that has not been built yet.
      if (readWindows != null) 
      {
         for (int i = readWindows.size()-1; i >= 0 ; i--) 
         {
         	((MessageEditor)readWindows.elementAt(i)).setVisible(false) ;
            ((MessageEditor) readWindows.elementAt(i)).dispose();
         }
         readWindows.removeAllElements();
      }
   }

   // Applies the current colors and fonts to the log area and all open windows.
   void refreshFonts()
   {
      logArea.setForeground(NetMail.textColor);
      logArea.setBackground(NetMail.backgroundColor);
      folderView.updateLayout();
      if (readWindows != null)
      {
         for (int i = readWindows.size()-1; i >= 0 ; i--)
         {
            ((MessageEditor) readWindows.elementAt(i)).fontify();
         }
      }
      if (composeWindows != null)
      {
         for (int i = composeWindows.size()-1; i >= 0 ; i--)
         {
            ((AddressWindow) composeWindows.elementAt(i)).applyFonts((AddressWindow) composeWindows.elementAt(i));
         }
      }
   }

   boolean isConnected()
   {
      return (mail.session.isConnected()) ;
   }

   String getServerName() 
   {
      return mail.session.prefs.IMAPServerName;
   }

   static void computeTitleBarHeight(Rectangle b, Window frame) 
   {
      // Stores b's height minus the frame's height in the shared static. Example: b is 450 high
      // and the frame 430, so titleBarHeight becomes 20.
      Rectangle br = frame.getBounds();
      titleBarHeight = b.height - br.height;
   }

   int getWebServerPort() 
   {
	  // startAndWait runs before the port is read on each call; webServer must not have been
	  // cleared by closeAll.
	  webServer.startAndWait() ; 	
      return webServer.getPort();
   }

   void notifyComposeWindows(int id) 
   {
      // The same id reaches each compose window; selectFolder sends -1 on a folder change.
      Enumeration e = composeWindows.elements();
      while (e.hasMoreElements()) 
         ((AddressWindow)(e.nextElement())).handleNotification(id);
   }

   // Repaints the read windows showing the message, or all of them when the message is null.
   void repaintReadWindows(Message m) 
   {
	   Enumeration e = readWindows.elements() ;
	   while (e.hasMoreElements()) 
	   {
		  MessageEditor mp = (MessageEditor) e.nextElement();
		    // Matching uses object identity with the message, not its IMAP number.
		    if (m == null) mp.repaint() ;
		    else if (mp.message == m) mp.repaint() ;
	   }
   }
}
