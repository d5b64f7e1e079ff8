/*
 * An AWT frame for browsing files on remote machines and shares: a MachineTreePanel on the left,
 * and on the right a toolbar of file buttons, a directory label and a FileTable list. Every menu
 * item and toolbar button sends its action command to actionPerformed, which dispatches on the
 * command string. Tree-level commands read the selection from mainPanel and often pass a
 * host-denial check first. File-level commands read selected names from fileList and look them up
 * in fileTable, which setDirectory recreates and addFile fills. Most dialogs are held in fields,
 * and their show methods dispose the previous instance before building a new one.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URL;
import java.util.Hashtable;

/**
 * The frame is its own ActionListener for every menu item and toolbar button, and its own
 * FocusListener for the toolbar buttons, the file list and the frame itself.
 */
public class MainPanel extends Frame
   implements java.awt.event.ActionListener, FocusListener {

  /**
   * The empty-string value that setting strings are compared against and that is passed where a
   * dialog argument is left empty.
   */
  private String blank = "";

  Panel listPanel;
  /**
   * Built in buildToolbar. They are switched together: applyButtonStates sets them from
   * AppResources flags, and disableButtons turns all six off.
   */
  Button renameButton, openButton, compressButton, deleteButton;
  Button mailButton;
  Button downloadButton;
  Label dirLabel;
  MenuItem addMachineItem, removeMachineItem, closeItem;
  MenuItem newFolderItem, hostDataItem;
  MenuItem addShareItem, editShareItem;
  MenuItem removeShareItem, refreshItem;
  MenuItem helpItem, aboutItem;
  MenuItem uploadItem, searchItem, downloadFolderItem, netwareItem;

  /**
   * Lists the names in the current directory. A name selected here is the key that actionPerformed
   * looks up in fileTable to get its FileOperations object.
   */
  private final FileTable fileList = new FileTable(this, 10, true);

  /**
   * Read by focusDialogField: 1, 2 and 3 pick the from, to and reply-to field of propertiesDialog.
   * It is reset to 0 once that focus request is made.
   */
  int focusIndex = 0;

  /**
   * Most of these hold at most one live dialog of their kind. The matching show or close method
   * disposes the old one, and disposeDialogs clears them all.
   */
  WarningDialog errorDialog;
  ActionDialog noticeDialog;
  NewFolderDialog createFolderDialog;
  DeleteFileDialog deleteDialog;
  SearchOrRenameDialog searchDialog;
  MailDialog propertiesDialog;
  BaseDialog aboutDialog;
  ClosableWindow compressDialog;
  FileUploadDialog infoDialog;
  DataEntryDialog shareDialog;
  EditHostDialog hostDataDialog;
  /**
   * closeSearch runs first, so opening a search replaces any search dialog already open rather
   * than adding a second one.
   */
  void showSearch (Entry entryObject) {
    closeSearch();
    searchDialog = new SearchOrRenameDialog (this, entryObject);
  }

  public final int modeZero = 0;
  public final int modeOne = 1;
  public final int modeTwo = 2;
  public final int modeThree = 3;

  /**
   * The machine and share tree. buildToolbar creates it, and many methods below only delegate to
   * it.
   */
  MachineTreePanel mainPanel;
  /**
   * Each item's action command is the string that actionPerformed tests for, and each label is
   * looked up in AppResources.messages. Items that need a selection start disabled.
   */
  private void buildMenuBar() {
    MenuBar mainMenu = new MenuBar();
    setMenuBar(mainMenu);
    // messages returns Object values, so every label lookup is cast to String.
    Menu fileMenu = new Menu((String)AppResources.messages.get("mfile"));
    newFolderItem = fileMenu.add(new MenuItem((String)AppResources.messages.get("newfolder")));
    newFolderItem.setActionCommand("newfolder");
    newFolderItem.addActionListener(this);
    newFolderItem.setEnabled(false);
    // Upload, search and folder download work on the selected share or folder.
    uploadItem = fileMenu.add(new MenuItem((String)AppResources.messages.get("upload")));
    uploadItem.setActionCommand("upload");
    uploadItem.addActionListener(this);
    searchItem = fileMenu.add(new MenuItem((String)AppResources.messages.get("searchTitle")));
    searchItem.setActionCommand("search");
    searchItem.addActionListener(this);
    downloadFolderItem = fileMenu.add(new MenuItem((String)AppResources.messages.get("download_folder_title")));
    downloadFolderItem.setActionCommand("download_folder");
    downloadFolderItem.addActionListener(this);
    // In AWT a MenuItem labelled "-" is drawn as a separator line.
    fileMenu.add(new MenuItem("-"));
    addMachineItem = fileMenu.add(new MenuItem((String)AppResources.messages.get("addmachine")));
    addMachineItem.setActionCommand("addmachine");
    addMachineItem.addActionListener(this);
    addMachineItem.setEnabled(false);
    removeMachineItem = fileMenu.add(new MenuItem((String)AppResources.messages.get("remmachine")));
    removeMachineItem.setActionCommand("remmachine");
    removeMachineItem.addActionListener(this);
    removeMachineItem.setEnabled(false);
    fileMenu.add(new MenuItem("-"));
    addShareItem = fileMenu.add(new MenuItem((String)AppResources.messages.get("addshare")));
    addShareItem.setActionCommand("addshare");
    addShareItem.addActionListener(this);
    addShareItem.setEnabled(false);
    removeShareItem = fileMenu.add(new MenuItem((String)AppResources.messages.get("remshare")));
    removeShareItem.setActionCommand("remshare");
    removeShareItem.addActionListener(this);
    removeShareItem.setEnabled(false);
    fileMenu.add(new MenuItem("-"));

    // Close is enabled from the start, so the window can be closed before anything is selected.
    closeItem = fileMenu.add(new MenuItem((String)AppResources.messages.get("close")));
    closeItem.setActionCommand("close");
    closeItem.addActionListener(this);
    closeItem.setEnabled(true);
    mainMenu.add(fileMenu);
    Menu editMenu = new Menu((String)AppResources.messages.get("edit"));
    hostDataItem = editMenu.add(new MenuItem((String)AppResources.messages.get("hostdata")));
    hostDataItem.setActionCommand("hostdata");
    hostDataItem.addActionListener(this);
    hostDataItem.setEnabled(false);
    editShareItem = editMenu.add(new MenuItem((String)AppResources.messages.get("edit_share")));
    editShareItem.setActionCommand("edit_share_info");
    editShareItem.addActionListener(this);
    editShareItem.setEnabled(false);
    netwareItem = editMenu.add(new MenuItem((String)AppResources.messages.get("nwmap")));
    netwareItem.setActionCommand("nwmap");
    netwareItem.addActionListener(this);
    mainMenu.add(editMenu);
    Menu viewMenu = new Menu((String)AppResources.messages.get("mview"));
    refreshItem = viewMenu.add(new MenuItem((String)AppResources.messages.get("refresh")));
    refreshItem.setActionCommand("refresh");
    refreshItem.addActionListener(this);
    refreshItem.setEnabled(false);
    mainMenu.add(viewMenu);
    Menu helpMenu = new Menu((String)AppResources.messages.get("mhelp"));
    helpItem = helpMenu.add(new MenuItem((String)AppResources.messages.get("helptopic")));
    helpItem.setActionCommand("helptopic");
    helpItem.addActionListener(this);
    // The About label is the localized prefix with the application name appended.
    aboutItem = helpMenu.add(new MenuItem((String)AppResources.messages.get("aboutapp") + AppResources.appName));
    aboutItem.setActionCommand("aboutapp");
    aboutItem.addActionListener(this);
    mainMenu.add(helpMenu);
    // setHelpMenu marks this menu as the help menu, so the platform can place it in its usual
    // position.
    mainMenu.setHelpMenu(helpMenu);
  }

  FtpEntry currentShare = null;
  /**
   * Checks the tree selection before opening the new-folder dialog. It must be non-null, must be
   * an FtpEntry or an EncodingSource, and must belong to the share that mainPanel reports as
   * current. Each failed check shows its own message and returns. For example, an EncodingSource
   * whose getServer() is a different object from getCurrentShare() gets applet_warning5. The
   * comparisons use reference identity, not equals.
   */
  public void showFileView() {
    Entry entryObject = mainPanel.getSelectedEntry();
    FtpEntry ftpEntryNode = mainPanel.getCurrentShare();
    if (entryObject == null) {
      showError((String)AppResources.messages.get("applet_warning3"));
      System.gc();
      return;
    }
    // The empty then-branch leaves only the else branch active, so this reads as "neither of the
    // two accepted types".
    if (entryObject instanceof EncodingSource || entryObject instanceof FtpEntry) {
    } else {
      showError((String)AppResources.messages.get("applet_warning4"));
      System.gc();
      return;
    }
    if (entryObject instanceof FtpEntry) {
      if (ftpEntryNode != (FtpEntry)entryObject) {
        showError((String)AppResources.messages.get("applet_warning5"));
        System.gc();
        return;
      }
    }
    if (entryObject instanceof EncodingSource) {
      if (ftpEntryNode != ((EncodingSource)entryObject).getServer()) {
        showError((String)AppResources.messages.get("applet_warning5"));
        System.gc();
        return;
      }
    }
    // The wait cursor stays up only while the dialog is constructed, and the default cursor comes
    // back afterwards.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    showCreateFolder(entryObject);
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    System.gc();
  }

  /**
   * The previous notice is disposed first. The new ActionDialog gets the applet as well as this
   * frame.
   */
  void showNotice(String s) {
    if (noticeDialog != null) {
      noticeDialog.dispose();
      noticeDialog = null;
      System.gc();
    }
    noticeDialog = new ActionDialog(this, applet, s);
  }

  /**
   * The width and height come from sizeUnit and timeoutSeconds, which the constructor parses from
   * the windowSize setting. The fallback "700|400" gives 700 by 400. pack() uses this value, so it
   * sets the frame's final size.
   */
  public Dimension getPreferredSize() {
    return new Dimension(AppResources.sizeUnit, AppResources.timeoutSeconds);
  }

  /**
   * The key picks which dialog to close. CREATEDIR calls completeCreate before dispose, and SEARCH
   * calls cancelSearch. Both read their field without a null check, so callers must send those
   * keys only while that dialog is open. UPLOAD only restores the cursor, and any other key only
   * runs the garbage collector.
   */
  public void closeDialog(String s) {
    if (s.equals("CREATEDIR")) {
      createFolderDialog.completeCreate();
      createFolderDialog.dispose();
      createFolderDialog = null;
    }
    if (s.equals("SEARCH")) {
      searchDialog.cancelSearch();
      searchDialog.dispose();
      searchDialog = null;
    }
    if (s.equals("UPLOAD")) {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    System.gc();
  }

  /**
   * Nothing happens when propertiesDialog is null, and in that case focusIndex keeps its value for
   * a later call.
   */
  public void focusDialogField() {
    if (getFocusIndex() == 1) {
      if (propertiesDialog != null) {
        setFocusIndex(0);
        propertiesDialog.toFront();
        // toFront comes before requestFocus so the focused field is in the window that is now on
        // top.
        propertiesDialog.fromField.requestFocus();
      }
    } else if (getFocusIndex() == 2) {
      if (propertiesDialog != null) {
        setFocusIndex(0);
        propertiesDialog.toFront();
        propertiesDialog.toField.requestFocus();
      }
    } else if (getFocusIndex() == 3) {
      if (propertiesDialog != null) {
        setFocusIndex(0);
        propertiesDialog.toFront();
        propertiesDialog.replyToField.requestFocus();
      }
    }
  }

  NetFileApplet getApplet() {
    return applet;
  }

  void updateTree() {
    mainPanel.updateTree();
  }

  void showMachine(ConnectionSettings machine) {
    mainPanel.showMachine(machine);
  }

  /**
   * Mail and properties share the propertiesDialog field, so opening either one disposes whichever
   * of the two was open. paths holds several file directories joined with "*,".
   */
  void showMailFiles(FileOperations fileObject, String paths) {
    if (propertiesDialog != null) {
      propertiesDialog.dispose();
      propertiesDialog = null;
      System.gc();
    }
    propertiesDialog = new MailDialog(this, fileObject, paths);
  }

  /**
   * Reads only the window location and does not build the toolbar, the menu or mainPanel, so those
   * fields stay null for a frame made this way.
   */
  MainPanel() {
    try {
      // The text before '|' becomes the x coordinate and the text after it the y coordinate. For
      // example, "100|50" gives 100 and 50. A string with no '|' makes indexOf return -1, so
      // substring throws. A null string or a non-number also throws. In all these cases the catch
      // block sets 100 and 50.
      AppResources.bufferSize = Integer.parseInt(AppResources.windowLocation.substring(
        0,
        AppResources.windowLocation.indexOf("|")));
      AppResources.retryCount = Integer.parseInt(AppResources.windowLocation.substring(AppResources.windowLocation.indexOf("|")
        + 1,
        AppResources.windowLocation.
        length()));
    } catch (Exception g) {
      AppResources.bufferSize = 100;
      AppResources.retryCount = 50;
    }
    // The size set here is replaced when pack() sizes the frame to getPreferredSize.
    setSize(400, 400);
    Dimension d = getSize();
    setSize(d.width, d.height + 20);
    setLocation(AppResources.bufferSize, AppResources.retryCount);
    pack();
  }

//==================================================================
//   Constructor
//==================================================================
  NetFileApplet applet;
  /**
   * The order matters. buildToolbar creates mainPanel and fileList's layout before buildMenuBar,
   * then the size and location settings are parsed, and pack runs before the frame is shown. The
   * frame stays hidden until all of this is done.
   */
  MainPanel (NetFileApplet netFileApplet, String s, String windowSize) {
    super(s);
    setVisible(false);
    applet = netFileApplet;
    buildToolbar();
    buildMenuBar();
    // A missing or empty size setting is replaced with "700|400" before it is parsed.
    if (AppResources.windowSize == null || AppResources.windowSize.length() == 0 ||
      AppResources.windowSize.equals(blank)) {
      AppResources.windowSize = "700|400";
    }
    try {
      // Same split on '|' as for the location. "700|400" gives sizeUnit 700 and timeoutSeconds
      // 400. A value such as "700x400" has no '|' and falls to the catch defaults.
      AppResources.sizeUnit = Integer.parseInt(AppResources.windowSize.substring(0, AppResources.windowSize.indexOf("|")));
      AppResources.timeoutSeconds = Integer.parseInt(AppResources.windowSize.substring(
        AppResources.windowSize.indexOf("|")
        + 1,
        AppResources.windowSize.length()));
    } catch (Exception g) {
      AppResources.sizeUnit = 700;
      AppResources.timeoutSeconds = 400;
    }
    // A missing or empty location setting becomes "100|50", which is placed at x 100, y 50.
    if (AppResources.windowLocation == null || AppResources.windowLocation.length() == 0 ||
      AppResources.windowLocation.equals(blank)) {
      AppResources.windowLocation = "100|50";
    }
    try {
      AppResources.bufferSize = Integer.parseInt(AppResources.windowLocation.substring(
        0,
        AppResources.windowLocation.indexOf("|")));
      AppResources.retryCount = Integer.parseInt(AppResources.windowLocation.substring(AppResources.windowLocation.indexOf("|")
        + 1,
        AppResources.windowLocation.
        length()));
    } catch (Exception g) {
      AppResources.bufferSize = 100;
      AppResources.retryCount = 50;
    }
    setSize(400, 400);
    Dimension d = getSize();
    setSize(d.width, d.height + 20);
    setLocation(AppResources.bufferSize, AppResources.retryCount);
    pack();
    // Closing the window from the title bar goes through MainWindowCloseListener, which is given
    // this frame.
    addWindowListener(new MainWindowCloseListener(this));
    addFocusListener(this);
    repaint();
    // The frame is made visible only after pack, so it first appears at its final size and
    // position.
    setVisible(true);
  }
//==================================================================
//  End Constructor
//==================================================================
  URL getDocumentBase() {
    return applet.getDocumentBase();
  }

  /**
   * Same as the full overload, with the help key left blank.
   */
  void showShareDialog (String title, String prompt1, String prompt2, String prompt3, boolean isList,
    boolean isList2, String help, boolean enabled, Entry entryObject, DialogState sessionObj) {
    showShareDialog (title, prompt1, prompt2, prompt3, isList, isList2, help, enabled, entryObject, sessionObj, blank);
  }

  /**
   * Any open share dialog is disposed and collected before the new DataEntryDialog takes its place
   * in shareDialog.
   */
  void showShareDialog (String title, String prompt1, String prompt2, String prompt3, boolean isList,
    boolean isList2, String help, boolean enabled, Entry entryObject, DialogState sessionObj, String helpkey) {
    if (shareDialog != null) {
      shareDialog.dispose();
      shareDialog = null;
      System.gc();
    }
    shareDialog = new DataEntryDialog (title, this, prompt1, prompt2, prompt3, isList, isList2, help, enabled, entryObject, sessionObj, helpkey);
  }

  void refreshSelection(Object machineTreeNode) {
    mainPanel.refreshSelection(machineTreeNode);
  }

  /**
   * Uses the DataEntryDialog constructor that has no help text or enabled flag. The previous share
   * dialog is still replaced.
   */
  void showShareDialogQuick (String title, String prompt1, String prompt2, String prompt3, boolean isList,
    boolean isList2, Entry entryObject, DialogState sessionObj, String helpkey) {
    if (shareDialog != null) {
      shareDialog.dispose();
      shareDialog = null;
      System.gc();
    }
    shareDialog = new DataEntryDialog (title, this, prompt1, prompt2, prompt3, isList, isList2, entryObject, sessionObj, helpkey);
  }

  /**
   * toggleSize alternates between adding and removing resizeStep pixels on both axes. A 700x400
   * frame becomes 702x402 and then 700x400 again, so repeated calls never make it keep growing.
   */
  boolean enlarged = false;
  int resizeStep = 2;

  /**
   * Empties only the visible list. fileTable keeps its entries until setDirectory replaces it.
   */
  public void clearFileList() {
    fileList.removeAll();
  }

  void toggleSize() {
    Dimension d = getSize();
    if (enlarged) {
      setSize(d.width - resizeStep, d.height - resizeStep);
      enlarged = false;
    } else {
      setSize(d.width + resizeStep, d.height + resizeStep);
      enlarged = true;
    }
  }

  URL getCodeBase() {
    return applet.getCodeBase();
  }

  void setMachine(EncodingSource selectedMachine) {
    mainPanel.setMachine(selectedMachine);
  }

  void setShare(FtpEntry machine, Object share) {
    mainPanel.setShare (machine, share);
  }

  /**
   * Each button follows its own permission flag. Download has no flag of its own and follows
   * openAllowed, the same as Open.
   */
  public void applyButtonStates() {
    renameButton.setEnabled (AppResources.renameAllowed);
    mailButton.setEnabled (AppResources.mailAllowed);
    compressButton.setEnabled (AppResources.compressEnabled);
    deleteButton.setEnabled (AppResources.deleteAllowed);
    openButton.setEnabled (AppResources.openAllowed);
    downloadButton.setEnabled (AppResources.openAllowed);
  }

  /**
   * restoreState below makes the same call to mainPanel.setSession.
   */
  void setSession (DialogState sessionObject) {
    mainPanel.setSession(sessionObject);
  }

  /**
   * paths is a "*,"-joined list of directories built by the multi-file delete branch. Any open
   * delete dialog is closed first.
   */
  void showDeleteFiles(FileOperations fileObject, String paths) {
    closeDeleteDialog();
    deleteDialog = new DeleteFileDialog(this, fileObject, paths);
  }

  /**
   * Used by the single-file mail branch. It calls the MailDialog constructor that takes no path
   * list.
   */
  void showFileProperties(FileOperations fileObject) {
    if (propertiesDialog != null) {
      propertiesDialog.dispose();
      propertiesDialog = null;
      System.gc();
    }
    propertiesDialog = new MailDialog(this, fileObject);
  }

  void setLoading (boolean value) {
    mainPanel.setLoading(value);
  }

  /**
   * Builds the variant with info label, help flag and smart-help label. blank fills the argument
   * after smartHelpLabel.
   */
  void showShareDialogExtended (String title, String prompt1, String prompt2, String prompt3, boolean isList,
    boolean isList2, String help, String infoLabel, boolean enabled, boolean showHelp, String smartHelpLabel, boolean isEditMachine, Entry entryObject,
    DialogState sessionObj, String helpText) {
    if (shareDialog != null) {
      shareDialog.dispose();
      shareDialog = null;
      System.gc();
    }
    shareDialog = new DataEntryDialog (title, this, prompt1, prompt2, prompt3, isList, isList2, help,
     infoLabel, enabled, showHelp, smartHelpLabel, blank, isEditMachine, entryObject, sessionObj, helpText);
  }

  /**
   * Closes any open compress window first, so only one is held in compressDialog.
   */
  void showCompressDialog (FileOperations fileObject, String paths) {
    closeCompress();
    compressDialog = new ClosableWindow (this, fileObject, paths);
  }

  /**
   * Disposes and nulls each held dialog. infoDialog is closed separately through closeInfoDialog.
   */
  void disposeDialogs() {
    if (searchDialog != null) {
      searchDialog.dispose();
      searchDialog = null;
    }
    if (propertiesDialog != null) {
      propertiesDialog.dispose();
      propertiesDialog = null;
    }
    if (createFolderDialog != null) {
      createFolderDialog.dispose();
      createFolderDialog = null;
    }
    if (errorDialog != null) {
      errorDialog.dispose();
      errorDialog = null;
    }
    if (shareDialog != null) {
      shareDialog.dispose();
      shareDialog = null;
    }
    if (aboutDialog != null) {
      aboutDialog.dispose();
      aboutDialog = null;
    }
    if (compressDialog != null) {
      compressDialog.dispose();
      compressDialog = null;
    }
    if (deleteDialog != null) {
      deleteDialog.dispose();
      deleteDialog = null;
    }
    if (noticeDialog != null) {
      noticeDialog.dispose();
      noticeDialog = null;
    }
    if (hostDataDialog != null) {
      hostDataDialog.dispose();
      hostDataDialog = null;
    }
    if (noticeDialog != null) {
      noticeDialog.dispose();
      noticeDialog = null;
    }
  }

  /**
   * A null text is shown as "Unknown error". Only one error dialog is open at a time, because the
   * previous one is disposed first.
   */
  void showError(String text) {
    if (errorDialog != null) {
      errorDialog.dispose();
      errorDialog = null;
      System.gc();
    }
    if (text == null) text = "Unknown error";
    errorDialog = new WarningDialog(this, text);
  }

  /**
   * Messages reuse the error dialog, so showing a message also replaces any open error.
   */
  void showMessage(String text) {
    showError(text);
  }

  /**
   * Runs the function again once the share password is entered.
   */
  void handleFunction(String functionName) {
    // functionName is compared with the text stored under each message key, so callers must pass
    // that exact text. A name that matches none of the three does nothing, and so does a key
    // missing from messages, because equals(null) is false.
    Entry entryObject = mainPanel.getSelectedEntry();
    if (functionName.equals(AppResources.messages.get("createdirfunc"))) {
      showCreateFolder(entryObject);
    } else if (functionName.equals(AppResources.messages.get("uploadfunc"))) {
      showInfo(entryObject);
    } else if (functionName.equals(AppResources.messages.get("searchfunc"))) {
      showSearch(entryObject);
    }
  }

  void restoreState(DialogState state) {
    mainPanel.setSession(state);
  }

  /**
   * With no selected name, all six buttons are turned off. Otherwise each button follows its
   * permission flag.
   */
  void applySingleSelectionState() {
    if (fileList.getSelectedName() == null) {
      disableButtons();
    } else {
      applyButtonStates();
    }
  }

  void showDeleteFile(FileOperations fileObject) {
    closeDeleteDialog();
    deleteDialog = new DeleteFileDialog(this, fileObject);
  }

  /**
   * Menu and toolbar commands arrive here. Tree-level commands mostly call checkHostDenied first
   * and return if it reports a block. File-level commands act on fileList's selection through
   * fileTable.
   */
  public void actionPerformed (java.awt.event.ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equals("close")) {
      closeWindow();
      return;
    } else if (cmd.equals("upload") || cmd.equals("search") || cmd.equals("download_folder")) {
      if (checkHostDenied()) return;
      Entry entryObject = mainPanel.getSelectedEntry();
      if (!(entryObject instanceof FtpEntry) && !(entryObject instanceof EncodingSource)) {
        showError((String)AppResources.messages.get("applet_warning1"));
      } else if (cmd.equals("upload")) {
        showInfo(entryObject);
      } else if (cmd.equals("search")) {
        showSearch(entryObject);
      } else {
        try {
          new ActionDialog(this, entryObject);
        } catch (Exception ex) {
          showError(ex.getMessage());
        }
      }
      return;
    } else if (cmd.equals("nwmap")) {
      // The selected machine's NetWare user and password, mapped on the server.
      if (checkHostDenied()) return;
      // NetWare mapping needs a machine node. The dialog is built, shown right away and not
      // stored, so disposeDialogs does not close it.
      Entry entryObject = mainPanel.getSelectedEntry();
      if (!(entryObject instanceof ConnectionSettings)) {
        showError((String)AppResources.messages.get("applet_warning6"));
        return;
      }
      String title = (String)AppResources.messages.get("nwmap");
      new DataEntryDialog(title, this, title, (String)AppResources.messages.get("prompt14"), blank, true, false,
        (String)AppResources.messages.get("prompt5"), blank, true, true, entryObject, null,
        (String)AppResources.messages.get("nwmapfunc")).showDialog();
      return;
    } else if (cmd.equals("addmachine")) {
      // strictMode is set after the change, so closeWindow later shows a notice instead of
      // shutting the applet down.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      mainPanel.addMachine();
      toggleSize();
      mainPanel.updateTree();
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      AppResources.strictMode = true;
      System.gc();
      return;
    } else if (cmd.equals("remmachine")) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      mainPanel.removeMachine();
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      AppResources.strictMode = true;
      toggleSize();
      System.gc();
      return;
    } else if (cmd.equals("newfolder")) {
      if (checkHostDenied()) return;
      showFileView();
      return;
    } else if (cmd.equals("addshare")) {
      if (checkHostDenied()) return;
      Entry entryObject = mainPanel.getSelectedEntry();
      // Adding a share needs a machine node. A NullPointerException from applyChange is shown as
      // applet_warning7 and leaves strictMode unchanged. The tree is refreshed in both cases.
      if (!(entryObject instanceof ConnectionSettings)) {
        showError((String)AppResources.messages.get("applet_warning6"));
      } else {
        ((ConnectionSettings)entryObject).getMachineType();
        try {
          mainPanel.applyChange(null, entryObject, "addshare");
          AppResources.strictMode = true;
        } catch (NullPointerException ne) {
          showError((String)AppResources.messages.get("applet_warning7"));
        }
        mainPanel.updateTree();
      }
      System.gc();
      return;
    } else if (cmd.equals("refresh")) {
      if (checkHostDenied()) return;
      // Only an expanded node can be refreshed. This branch does not return, but no later code
      // runs.
      if (mainPanel.getExpandedNode() == null) {
        showError((String)AppResources.messages.get("only_expanded_can_be_refreshed"));
      } else {
        refreshFiles();
      }
    } else if (cmd.equals("remshare")) {
      if (checkHostDenied()) return;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      mainPanel.removeShare();
      AppResources.strictMode = true;
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      System.gc();
      return;
    } else if (cmd.equals("helptopic")) {
      showHelp();
      System.gc();
      return;
    } else if (cmd.equals("aboutapp")) {
      showAbout(
        AppResources.appName + " "
        + (String)AppResources.messages.get("version") + " "
        + AppResources.protocolVersion + " "
        + AppResources.releaseVersion + "\n\n"
        + (String)AppResources.messages.get("copyright") + " "
        + AppResources.shareName
      );
      System.gc();
      return;
    } else if (cmd.equals("open")) {
      String[] items = (String [])fileList.getSelectedEntries();
      if (items.length == 0) {
        items = new String[] {(String)fileList.getSelectedEntry()};
      }
      if (items.length > 0) {
        for (int l = 0; l < items.length; l++) {
          if (items[l] == null) {
            showError((String)AppResources.messages.get("applet_warning8"));
            return;
          }
        }
        // The FileOperations object of the first name runs the action for all the selected names.
        FileOperations curFile = (FileOperations)fileTable.get(items[0]);
        runFileAction(curFile, items, "openFile");
      }
    } else if (cmd.equals("compress")) {
      String machineTreeNode = (String)fileList.getSelectedEntry();
      String[] items = (String[])fileList.getSelectedEntries();
      if (items.length > 1) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < items.length; i++) {
          FileOperations curFile = (FileOperations)fileTable.get(items[i]);
          if (curFile.directory.length() != 0) {
            if (i == 0) {
              sb.append(curFile.getDirectory());
            } else {
              sb.append(curFile.getDirectory());
            }
            if (i < items.length-1) {
              sb.append('\n');
            }
          }
          if (i == items.length - 1) {
            showCompressDialog(curFile, sb.toString());
          }
        }
      } else {
        if (machineTreeNode == null) {
          showError((String)AppResources.messages.get("applet_warning9"));
          return;
        }
        FileOperations curFile = (FileOperations)fileTable.get(machineTreeNode);
        if (curFile.directory.length() != 0) {
          showCompressDialog(curFile, curFile.directory);
        }
      }
      System.gc();
      return;
    } else if (cmd.equals("mail")) {
      // Mailing needs a mail server (trimmed) and a sender to be configured. It does not need a
      // file to be selected.
      if (AppResources.mailServer.trim().equals(blank) || AppResources.mailFrom.equals(blank)) {
        showError((String)AppResources.messages.get("mailServerSettings"));
        return;
      }
      String machineTreeNode = (String)fileList.getSelectedEntry();
      String[] items = (String[])fileList.getSelectedEntries();
      // Several files are joined with "*,", so /x/a and /x/b give "/x/a*,/x/b", which is passed to
      // showMailFiles. A single file goes to showFileProperties, and an empty directory is
      // reported together with its name.
      if (items.length > 1) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < items.length; i++) {
          FileOperations curFile = (FileOperations)fileTable.get(items[i]);
          if (curFile.directory.length()!= 0) {
            sb.append(curFile.getDirectory());
            if (i < items.length-1) {
              sb.append("*,");
            }
          }
          if (i == items.length-1) {
            showMailFiles(curFile, sb.toString());
          }
        }
      } else {
        if (machineTreeNode == null) {
          showError((String)AppResources.messages.get("applet_warning8"));
          return;
        }
        FileOperations curFile = (FileOperations)fileTable.get(machineTreeNode);
        if (curFile.directory.length() == 0) {
          showError((String)AppResources.messages.get("applet_warning10")
           + machineTreeNode);
          System.gc();
          return;
        }
        showFileProperties(curFile);
        System.gc();
        return;
      }
    } else if (cmd.equals("delete")) {
      String machineTreeNode = (String)fileList.getSelectedEntry();
      String[] items = (String[])fileList.getSelectedEntries();
      if (items.length > 1) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < items.length; i++) {
          FileOperations curFile = (FileOperations)fileTable.get(items[i]);
          if (curFile.directory.length() != 0) {
            sb.append(curFile.getDirectory());
            if (i < items.length-1) {
              sb.append("*,");
            }
          }
          if (i == items.length - 1) {
            showDeleteFiles(curFile, sb.toString());
          }
        }
      } else {
        if (machineTreeNode == null) {
          showError((String)AppResources.messages.get("applet_warning8"));
          return;
        }
        FileOperations curFile = (FileOperations)fileTable.get(machineTreeNode);
        if (curFile.directory.length() == 0) {
          showError((String)AppResources.messages.get("applet_warning10") +
           machineTreeNode);
          System.gc();
          return;
        }
        showDeleteFile(curFile);
        System.gc();
        return;
      }
    } else if (cmd.equals("download")) {
      // Same selection rules as open. The first file's object downloads every selected name.
      String[] items = (String[])fileList.getSelectedEntries();
      if (items.length == 0) {
        items = new String[] {(String)fileList.getSelectedEntry()};
      }
      if (items.length > 0) {
        for (int l = 0; l < items.length; l++) {
          if (items[l] == null) {
            showError((String)AppResources.messages.get("applet_warning8"));
            return;
          }
        }
        FileOperations fileObject = (FileOperations)fileTable.get(items[0]);
        runFileAction(fileObject, items, "downloadFile");
      }
    } else if (cmd.equals("rename")) {
      // The rename dialog is local and not held in searchDialog, so closeSearch and disposeDialogs
      // do not reach it.
      SearchOrRenameDialog renameDialog = new SearchOrRenameDialog(this, (String)AppResources.messages.get("rename_dialog_title"));
      renameDialog.showDialog();
      return;
    } else if (cmd.equals("edit_share_info")) {
      if (checkHostDenied()) return;
      editShare();
      return;
    } else if (cmd.equals("hostdata")) {
      if (checkHostDenied()) return;
      Entry entryObject = mainPanel.getSelectedEntry();
      if (entryObject instanceof ConnectionSettings) {
      } else {
        showError((String)AppResources.messages.get("applet_warning6"));
        System.gc();
        return;
      }
      // applyHostType runs after the name and domain are read but before the remaining getters, so
      // any change it makes shows up in the description, user, password and type read next.
      ConnectionSettings machine = (ConnectionSettings)entryObject;
      String machineName = machine.getMachineName();
      String domain = machine.getDomain();
      AppResources.applyHostType(machine, machine.getMachineType());
      String description = machine.getDescription();
      String userName = machine.getUsername();
      String password = machine.getPassword();
      String machineType = machine.getMachineType();
      boolean passwordEditable = true;
      // The password is always editable, and the domain starts read-only.
      boolean domainEditable = false;
      // The domain is editable only for the "win" host type with domainEditable set.
      if (machineType.equals((String)AppResources.messages.get("win"))) {
        if (AppResources.domainEditable) {
          domainEditable = true;
        } else {
          domainEditable = false;
        }
      }
      boolean showHidden = false;
      if (AppResources.showHidden) {
        showHidden = true;
      } else {
        showHidden = false;
      }
      String firstHeader = (String)AppResources.messages.get("prompt22");
      ClickSource clickSourceObject = mainPanel.getClickSource();
      // The session passed to the dialog is the source of mainPanel's current click source, cast
      // to DialogState.
      DialogState sessionObject = (DialogState)clickSourceObject.getSource();
      // hostDataDialog is overwritten without the previous one being disposed.
      hostDataDialog = new EditHostDialog(this, mainPanel, firstHeader, (String)AppResources.messages.get("prompt17"), machineName, false, (String)AppResources.messages.get("prompt19"), domain, domainEditable, (String)AppResources.messages.get("prompt14"), userName, showHidden, (String)AppResources.messages.get("prompt5"), password, passwordEditable, true, description, entryObject, sessionObject, null, clickSourceObject);
      return;
    }
  }

  /**
   * Returns true when the action must stop, after it has shown why. The machine is the selected
   * node itself, or it comes from getConnectionInfo for shares and folders. Any other selection,
   * including null, is allowed. The type block is checked before the host name. Any exception
   * shows an error and counts as denied.
   */
  private boolean checkHostDenied() {
    try {
      Entry entryObject = mainPanel.getSelectedEntry();
      ConnectionSettings machine = null;
      if (entryObject instanceof ConnectionSettings) {
        machine = (ConnectionSettings)entryObject;
      } else if (entryObject instanceof FtpEntry) {
        machine = ((FtpEntry)entryObject).getConnectionInfo();
      } else if (entryObject instanceof EncodingSource) {
        machine = ((EncodingSource)entryObject).getConnectionInfo();
      } else {
        return false;
      }
      String hostName = machine.getMachineName();
      if (AppResources.isTypeBlocked(machine)) {
        showError(AppResources.getDeniedTypeMessage (machine.getMachineType(), false));
        return true;
      } else if (AppResources.isDeniedHost(hostName)) {
        showError((String)AppResources.messages.get("host_is_denied"));
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      showError("Error checking for host denial");
      e.printStackTrace();
      return true;
    }
  }

  /**
   * Records the window bounds and marks strictMode if the size or location differ from the stored
   * settings. It cancels file tasks before either branch. With strictMode set, a notice is shown
   * and the applet is not shut down here. Otherwise applet.shutdown() runs.
   */
  final void closeWindow() {
    setVisible(false);
    AppResources.recordWindowBounds(this);
    if (!AppResources.savedSize.equals(AppResources.windowSize) || !AppResources.savedLocation.equals(AppResources.windowLocation)) {
      AppResources.strictMode = true;
    }
    FileTask.cancelAll();
    if (AppResources.strictMode) {
      showNotice((String)AppResources.messages.get("applet_warning41"));
    } else {
      setVisible(false);
      applet.shutdown();
    }
  }

  /**
   * Any open upload dialog is closed first, so infoDialog holds only the newest one.
   */
  void showInfo (Entry entryObject) {
    closeInfoDialog();
    infoDialog = new FileUploadDialog (this, entryObject);
  }

  /**
   * Null until setDirectory creates it, so addFile and getFile need setDirectory to have run
   * first.
   */
  Hashtable fileTable = null;

  /**
   * The map key is the file's getDirectory value. Adding a second file with the same value
   * replaces the earlier map entry.
   */
  void addFile(FileOperations f) {
    fileList.addEntry(f);
    fileTable.put(f.getDirectory(), f);
  }

  /**
   * Variant that takes an initial value for the dialog. The previous share dialog is disposed
   * first.
   */
  void showEntryDialog (String title, String prompt1, String prompt2, String prompt3, boolean isList,
    boolean isList2, String help, boolean enabled, String infoLabel, String value, boolean showHelp,
    boolean isEditMachine, Entry entryObject, DialogState sessionObj, String helpText) {
    if (shareDialog != null) {
      shareDialog.dispose();
      shareDialog = null;
      System.gc();
    }
    shareDialog = new DataEntryDialog (title, this, prompt1, prompt2, prompt3, isList, isList2, help, blank,
     enabled, infoLabel, value, showHelp, isEditMachine, entryObject, sessionObj, helpText);
  }

  /**
   * Only a share node opens the editor, and other selections do nothing. The dialog is pre-filled
   * with the share's getUserName and getOsType values and shown right away, without being stored
   * in shareDialog.
   */
  void editShare() {
    Entry entryObject = mainPanel.getSelectedEntry();
    if (entryObject instanceof FtpEntry) {
      FtpEntry share = (FtpEntry)entryObject;
      String name = share.getUserName();
      String path = share.getOsType();
      DialogState sessionObject = mainPanel.getSessionState();
      DataEntryDialog editDialog = new DataEntryDialog ((String)AppResources.messages.get("edit_share"), this, (String)AppResources.messages.get("edit_share"), (String)AppResources.messages.get("prompt14"), name, false, false, (String)AppResources.messages.get("prompt5"), path, true, true, entryObject, sessionObject, "edit_share");
      editDialog.showDialog();
      return;
    }
  }

  /**
   * Disposes the upload dialog, if one is open, and clears the field.
   */
  void closeInfoDialog() {
    if (infoDialog != null) {
      infoDialog.dispose();
      infoDialog = null;
      System.gc();
    }
  }

  void reloadTree() {
    mainPanel.reloadTree();
  }

  void updateMachine(EncodingSource machine, Object data) {
    mainPanel.updateMachine (machine, data);
  }

  void closeDeleteDialog() {
    if (deleteDialog != null) {
      deleteDialog.dispose();
      deleteDialog = null;
      System.gc();
    }
  }

  /**
   * Unlike showError, null text is not replaced and the garbage collector is not run. finish is
   * passed through to WarningDialog.
   */
  void showErrorWithFlag(String text, boolean finish) {
    if (errorDialog != null) {
      errorDialog.dispose();
      errorDialog = null;
    }
    errorDialog = new WarningDialog(this, text, finish);
  }

  void closeSearch() {
    if (searchDialog != null) {
      searchDialog.dispose();
      searchDialog = null;
      System.gc();
    }
  }
  void closeCompress() {
    if (compressDialog != null) {
      compressDialog.dispose();
      compressDialog = null;
      System.gc();
    }
  }

  /**
   * When one of these components gains focus, it asks for focus again. Rename and download buttons
   * and the frame itself are not matched.
   */
  public void focusGained (FocusEvent e) {
    Object source = e.getSource();
    if (source == openButton) {
      openButton.requestFocus();
    }
    if (source == mailButton) {
      mailButton.requestFocus();
    }
    if (source == compressButton) {
      compressButton.requestFocus();
    }
    if (source == fileList) {
      fileList.requestFocus();
    }
    if (source == deleteButton) {
      deleteButton.requestFocus();
    }
  }

  /**
   * The FocusListener interface needs this method. Its check has an empty body, so losing focus
   * does nothing.
   */
  public void focusLost (FocusEvent e) {
    if (e.getSource() == fileList) {
    }
  }
  public int getFocusIndex() {
    return focusIndex;
  }
  /**
   * Returns null for a name that is not in the current directory.
   */
  public FileOperations getFile(String fileName) {
    return (FileOperations)fileTable.get(fileName);
  }
  public void setFocusIndex(int index) {
    focusIndex = index;
  }
  /**
   * Only "openFile" and "downloadFile" do anything, and any other event name is ignored.
   */
  void runFileAction(FileOperations fileObject, String[] names, String eventName) {
    if (eventName.equals("openFile")) fileObject.viewFiles(this, names);
    if (eventName.equals("downloadFile")) fileObject.downloadFiles(this, names);
  }

  Image loadImage (URL url, String name) {
    return applet.getImage(url, name);
  }

  /**
   * Shows the list, then nudges the frame size through toggleSize.
   */
  void showFileList() {
    fileList.setVisible(true);
    toggleSize();
  }

  /**
   * Clears the list and starts an empty fileTable, so names from the previous directory no longer
   * resolve. A non-empty name is shown in quotes after the label, so "docs" gives label +
   * "'docs'". An empty name leaves the plain label.
   */
  void setDirectory (String machineTreeNode, Entry dialogState) {
    fileList.removeAll();
    fileTable = new Hashtable();
    if (machineTreeNode.length() > 0) {
      dirLabel.setText((String)AppResources.messages.get("ldirLabel") + "'" + machineTreeNode + "'");
    } else {
      dirLabel.setText((String)AppResources.messages.get("ldirLabel"));
    }
  }

  /**
   * Never returns null: no selection gives an empty array, and with no multi-selection the single
   * selection is used. The cast needs fileList to return an actual String[].
   */
  public String[] getSelectedNames() {
    Object [] curString = fileList.getSelectedEntries();
    String [] returnString = new String [0];
    if (curString == null) return returnString;
    returnString = (String [])curString;
    if (returnString.length == 0) {
      Object selectedFile = fileList.getSelectedEntry();
      if (selectedFile == null) return returnString;
      returnString = new String [] {(String)selectedFile};
    }
    return returnString;
  }

  /**
   * Synchronized on this frame, so two refreshes started through this method cannot overlap.
   */
  synchronized void refreshFiles() {
    mainPanel.refreshFiles();
  }

  /**
   * Variant with an info label and help flag. Any open share dialog is replaced.
   */
  void showEditShareDialog (String title, String prompt1, String prompt2, String prompt3, boolean isList,
    boolean isList2, String help, String infoLabel, boolean enabled, boolean showHelp, Entry entryObject,
    DialogState sessionObj, String helpkey) {
    if (shareDialog != null) {
      shareDialog.dispose();
      shareDialog = null;
      System.gc();
    }
    shareDialog = new DataEntryDialog (title, this, prompt1, prompt2, prompt3, isList, isList2, help, infoLabel,
     enabled, showHelp, entryObject, sessionObj, helpkey);
  }

  /**
   * Any open About dialog is disposed before the new one opens with the composed text.
   */
  void showAbout(String text) {
    if (aboutDialog != null) {
      aboutDialog.dispose();
      aboutDialog = null;
      System.gc();
    }
    aboutDialog = new BaseDialog(this, text);
  }
  /**
   * Any open new-folder dialog is disposed first. closeDialog("CREATEDIR") finishes and disposes
   * the one held here.
   */
  void showCreateFolder (Entry entryObject) {
    if (createFolderDialog != null) {
      createFolderDialog.dispose();
      createFolderDialog = null;
      System.gc();
    }
    createFolderDialog = new NewFolderDialog (this, entryObject);
  }
  MachineRegistry getServerContext() {
    return applet.getRegistry();
  }

  /**
   * buildToolbar calls this, so no file button is usable until applyButtonStates runs.
   */
  public void disableButtons() {
    renameButton.setEnabled(false);
    mailButton.setEnabled(false);
    compressButton.setEnabled(false);
    deleteButton.setEnabled(false);
    openButton.setEnabled(false);
    downloadButton.setEnabled(false);
  }

  /**
   * Builds the right-hand list panel and the left-hand tree, then lays both out in the frame. In
   * listPanel the buttons take row 0 and the label row 1. The file list takes row 2 with a height
   * of 6 and weighty 1, so it gets all the extra vertical space.
   */
  private void buildToolbar() {

    Panel buttonPanel = new Panel();
    // Each background colour is parsed from a message key, with Color.white passed as the second
    // argument.
    buttonPanel.setBackground(AppResources.parseColor ((String)AppResources.messages.get("toolPanelbg"), Color.white));
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 6, 6));
    renameButton = new Button ((String)AppResources.messages.get("rename"));
    renameButton.setActionCommand("rename");
    renameButton.addActionListener(this);
    renameButton.addFocusListener(this);
    openButton = new Button ((String)AppResources.messages.get("open"));
    openButton.setActionCommand("open");
    openButton.addActionListener(this);
    openButton.addFocusListener(this);
    downloadButton = new Button ((String)AppResources.messages.get("download"));
    downloadButton.setActionCommand("download");
    downloadButton.addActionListener(this);
    downloadButton.addFocusListener(this);
    compressButton = new Button ((String)AppResources.messages.get("compress"));
    compressButton.setActionCommand("compress");
    compressButton.addActionListener(this);
    compressButton.addFocusListener(this);
    mailButton = new Button ((String)AppResources.messages.get("mail"));
    mailButton.setActionCommand("mail");
    mailButton.addActionListener(this);
    mailButton.addFocusListener(this);
    deleteButton = new Button ((String)AppResources.messages.get("delete"));
    deleteButton.setActionCommand("delete");
    deleteButton.addActionListener(this);
    deleteButton.addFocusListener(this);
    buttonPanel.add(renameButton);
    buttonPanel.add(openButton);
    buttonPanel.add(downloadButton);
    buttonPanel.add(compressButton);
    buttonPanel.add(mailButton);
    buttonPanel.add(deleteButton);
    disableButtons();
    listPanel = new Panel();
    listPanel.setBackground(AppResources.parseColor ((String)AppResources.messages.get("listPanelbg"), Color.white));
    listPanel.setLayout (new GridBagLayout());
    fileList.setBackground (AppResources.parseColor ((String)AppResources.messages.get("fileListbg"), Color.white));
    fileList.setFont(AppResources.defaultFont);
    fileList.addFocusListener(this);
    // Mouse clicks on the list are handled by FileClickListener, which is given this frame.
    fileList.addMouseListener (new FileClickListener(this));
    AppResources.addGridComponent(listPanel, buttonPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL,
     GridBagConstraints.WEST, 1.0d, 0.0d);
    dirLabel = new Label ((String)AppResources.messages.get("ldirLabel"));
    AppResources.addGridComponent(listPanel, dirLabel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL,
     GridBagConstraints.WEST, 1.0d, 0.0d);
    AppResources.addGridComponent(listPanel, fileList, 0, 2, 1, 6, GridBagConstraints.BOTH,
     GridBagConstraints.WEST, 1.0d, 1.0d);
    fileList.setOwner (this);

//main panel
    setLayout(new GridBagLayout());
    // mainPanel is created here, so this method must run before anything that delegates to
    // mainPanel. The constructor calls it first.
    mainPanel = new MachineTreePanel(this);
    // The tree gets weightx 0.2 and the list panel 0.8, so extra width is split 1 to 4.
    AppResources.addGridComponent(this, mainPanel, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, .2, 1.0d);
    // RELATIVE puts the list panel just after the tree in row 0, spanning three columns.
    AppResources.addGridComponent(this, listPanel, GridBagConstraints.RELATIVE, 0, 3, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, .8, 1.0d);
  }

  /**
   * On an Apple VM the help page is opened through the browser. Searching from length-2 skips the
   * trailing slash of the code base, so a code base ending in /app/lib/ is cut to end at /app, and
   * "/docs/", locale and the help path are appended. Any failure, including a missing vendor
   * property, is shown as an error.
   */
  void showHelp() {
    String helpUrl = "user_help/netfile/netfileTOC.html";
    try {
      // The vendor name is upper-cased, so the check is case-insensitive.
      if (System.getProperty("java.vendor").toUpperCase().startsWith("APPLE")) {
        String codeBase = applet.getCodeBase().toString();
        int codeBaseDirectoryPos = codeBase.lastIndexOf("/", codeBase.length() - 2);
        String fullHelpUrl = codeBase.substring(0, codeBaseDirectoryPos) + "/docs/" + AppResources.locale + "/online_help/" + helpUrl;
        URL url = new URL (fullHelpUrl);
        // "_blank" asks the browser to open the help page in a new window.
        applet.getAppletContext().showDocument(url, "_blank");
      } else {
        // On other VMs HelpLauncher opens AppResources.helpPage, and the fixed helpUrl above is
        // not used.
        new HelpLauncher (AppResources.locale).showHelp (applet, AppResources.helpPage);
      }
    } catch (Exception e) {
      showError(e.toString());
    }
  }
}
