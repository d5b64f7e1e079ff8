/*
 * Collects a host value plus optional secondary and user values in a non-modal AWT dialog, checks
 * them on Enter, then runs the chosen operation on a background thread. Each constructor stores
 * its context through init and calls buildLayout, which adds the rows, wires the buttons and shows
 * the dialog right away. submit trims and checks the fields, hides the dialog and starts a worker
 * thread. That thread's run method dispatches on functionName to the matching Entry subtype and
 * then disposes the dialog. For the add-machine function the layout also adds encoding and
 * system-type choices, and itemStateChanged records the chosen system type and sets whether the
 * secondary field can be edited.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class DataEntryDialog extends Dialog 
implements 
ActionListener, 
FocusListener, 
ItemListener, 
Runnable
{
   /**
    * Target of the operation; run casts it to ConnectionSettings, MachineRegistry or FtpEntry
    * according to functionName, so callers must pass the subtype that matches the function.
    */
   private Entry dataSource;
   MainPanel parentFrame;
   private Button enterButton, cancelButton;
   /**
    * The entered values start empty; submit fills them from the fields and the worker thread reads
    * them in run.
    */
   private String empty = "";
   /**
    * vmsUserName holds the user-row label passed to the constructors that build a user row; when
    * it is non-null, an empty required user value is reported as invalid_vms_name rather than
    * prompt1.
    */
   private String hostName=empty, secondaryValue=empty, userName=empty,
   vmsUserName;
   private Choice encodingChoice;
   /**
    * domainOptional lets the secondary value be left empty and userOptional does the same for the
    * user value; submit checks both.
    */
   private boolean secure, modal, domainOptional,
   userOptional;
   /**
    * Shared by every dialog instance: maps each encoding display text to the key suffix after
    * encoding_, and is filled at most once by loadEncodings.
    */
   private static Hashtable encodingNames;
   private TextField hostField, secondaryField, userField;
   /**
    * secondaryLabel and userLabel are non-null only when buildLayout created those rows, so submit
    * and run test them to know which values were entered.
    */
   private Label headerLabel, secondaryLabel, userLabel,systypeLabel ;
   /**
    * Compared with resource strings from AppResources.messages and with the literals edit_share
    * and VMSUSERPASS to pick the operation in run and the checks in submit.
    */
   String functionName;
   /**
    * Holds the item picked in the system-type choice, not a character encoding; stays autodetect
    * until that choice changes.
    */
   private String encoding="autodetect";
   /**
    * Passed back to parentFrame.restoreState when the operation fails; when it is null, nothing is
    * restored.
    */
   private DialogState savedState;


   private Thread worker=null;   
   /**
    * Body of the worker thread started by submit, so it runs off the AWT event thread. It
    * dispatches on functionName and treats a DataEntryException as a reported failure that
    * restores savedState; on success and on that failure alike it resets the cursor and disposes
    * the dialog.
    */
   public void run()
   {
      parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));      
      try {
         if (functionName.equals((String)AppResources.messages.get("pcsharefunc"))) {
            ConnectionSettings settings = ((ConnectionSettings)dataSource);
            // The argument layout depends on which rows exist: with a user row the user name goes
            // second and the secondary value third, and with only a secondary row that value goes
            // second.
            if (secondaryLabel == null && userLabel == null) {
               settings.addPcShare(hostName,  null, null, parentFrame);
            } else if (userLabel ==null) {
               settings.addPcShare(hostName, secondaryValue, null, parentFrame);
            } else {
               settings.addPcShare(hostName, userName, secondaryValue, parentFrame);
            }
         } else if (functionName.equals((String)AppResources.messages.get("addmachfunc")))
         {
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            MachineRegistry machines = ((MachineRegistry)dataSource);
            // A host name that is already registered is rejected with a warning instead of being
            // added again.
            if (machines.getEntry(hostName) != null) {
               parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               parentFrame.showMessage((String)AppResources.messages.get("applet_warning11"));
            } else 
               try {
                  // encoding here is the selected system type, while getSelectedEncoding reads the
                  // character-encoding choice that buildLayout created for this function.
                  machines.addEntryChecked(hostName, 
                      secondaryValue, 
                      encoding, 
                      getSelectedEncoding(), true);
                  machines.getEntry(hostName);
                  parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               } catch (MachineAddException e) {
                  parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                  parentFrame.showMessage((String)AppResources.messages.get("applet_warning12") + "  " + hostName);
               }
         } else if (functionName.equals((String)AppResources.messages.get("searchfunc")) || 
               functionName.equals((String)AppResources.messages.get("createdirfunc")) ||
               functionName.equals((String)AppResources.messages.get("uploadfunc"))) {
            // Search, create-directory and upload pass false as the last argument, then hand the
            // function name to the main panel to carry out.
            dataSource.DataEntry(parentFrame, null, hostName, secondaryValue, false);
            parentFrame.handleFunction(functionName);            
         } else if ((functionName.equals("edit_share"))) {
           ((FtpEntry)dataSource).setOsType(secondaryValue, true); 
         } else if ((functionName.equals((String)AppResources.messages.get("nwmapfunc")))) {
            ((ConnectionSettings)dataSource).mapNetwareUser(parentFrame, hostName, secondaryValue);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         } else if (secondaryField == null && userField == null) {
            dataSource.DataEntry(parentFrame, null, null, hostName, true);
         } else if (userField == null) {
            dataSource.DataEntry(parentFrame,null, hostName, secondaryValue, true);
         } else if (functionName.equals("VMSUSERPASS")) {
            ((FtpEntry)dataSource).connect(parentFrame, secondaryValue, userName, true);
         } else {
            dataSource.DataEntry(parentFrame, hostName, secondaryValue, userName, true);
         }
         
         // Reached only when the selected operation finished without a DataEntryException.
         AppResources.strictMode=true;
      }
      catch (DataEntryException e)
      {
         // On failure the panel's earlier state is put back before the error text is shown.
         if (savedState != null)
            parentFrame.restoreState(savedState);
       
         parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         parentFrame.showMessage(e.toString());
      }
      // Runs after both success and a DataEntryException, so the wait cursor set by submit is
      // cleared and the dialog released.
      parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      this.setEnabled(false);
      this.dispose();
   }
   
   /**
    * Stores the context that run and buildLayout read; every constructor calls it before
    * buildLayout, because buildLayout uses functionName and dataSource. The editable-host and
    * password-masking flags arrive here as secure and modal.
    */
   private void init(  MainPanel parentFrame, Entry source, DialogState state,
         String functionName, boolean secure, boolean modal) {
        
      this.addFocusListener(this);      
      this.dataSource = source;
      this.parentFrame = parentFrame;
      this.savedState = state;
      this.functionName = functionName;
      this.secure = secure;
      this.modal = modal;
   }
   
   /**
    * Single-row form with only the host field; buildLayout shows the dialog before the close
    * listener is attached.
    */
   DataEntryDialog
   (
      String title, 
      MainPanel parent, 
      String heading,
      String hostLabel, 
      String hostValue,
      boolean editableHost, 
      boolean showpassword,      
      Entry data,
      DialogState state, 
      String functionName
   ) {
      super(parent);
      this.init(parent, data, state, functionName, editableHost, showpassword);
      buildLayout(
         title, heading, 
         hostLabel, hostValue, editableHost, showpassword, 
         null, null, false, false, null, null, false, false);
      this.addWindowListener(new CloseWindowListener(this));
      this.hostField.requestFocus();
   }

   /**
    * Host, secondary and user rows. maskSecondary masks the secondary field, and omitUser both
    * makes the user value optional and masks the user field.
    */
   DataEntryDialog
   (
      String title, 
      MainPanel parent, 
      String heading,
      String hostLabel, 
      String hostValue,
      boolean editableHost,
      boolean showpassword, 
      String secondaryLabel, 
      String secondaryValue,
      boolean editableSecondary,    
      boolean maskSecondary,
      String userLabel,    
      String userValue,
      boolean omitUser,    
      Entry data,
      DialogState state, 
      String functionName
   ) {
      super(parent);
      this.vmsUserName = userLabel;
      this.init(parent, data, state, functionName, editableHost, showpassword);

      this.userOptional=omitUser;
      
      buildLayout(
         title, heading, 
         hostLabel, hostValue, editableHost, showpassword, 
         secondaryLabel, secondaryValue, editableSecondary, 
         maskSecondary, userLabel, userValue, true, omitUser);
      this.addWindowListener(new CloseWindowListener(this));
      this.hostField.requestFocus();
   }

   // fills the shared encoding table once from the resource keys
   private synchronized void loadEncodings(){
      if (encodingNames == null) {
         encodingNames = new Hashtable();
         Enumeration e = AppResources.messages.keys();
         while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            if (key.startsWith("encoding_")){
               String val = (String)AppResources.messages.get(key);
               // For a key encoding_ABC the stored name is ABC, keyed by that key's resource text.
               String encodingName = key.substring("encoding_".length(), key.length());
               // When two keys share one display text, the first one enumerated keeps it;
               // Hashtable key order is unspecified, so which key wins is not fixed.
               if (!encodingNames.containsKey(val)){
                  encodingNames.put(val, encodingName);
               }
            }
         }
      }
   }
   
   /**
    * Returns the encoding of the connection behind source, checking ConnectionSettings, FtpEntry
    * and EncodingSource in that order; null or any other type yields AppResources.unicodeEncoding.
    */
   String getSourceEncoding(Entry source) {
      String result = AppResources.unicodeEncoding;
      if (source != null){
         if (source instanceof ConnectionSettings){
            result =((ConnectionSettings)source).getEncoding();
         }else if (source instanceof FtpEntry){
            result =((FtpEntry)source).getConnectionInfo().getEncoding();
         }else if (source instanceof EncodingSource){
            result =((EncodingSource)source).getConnectionInfo().getEncoding();
         }
      }
      return result;
   }
   
   /**
    * Builds the system-type list: the four named types are sorted and each is kept only if its
    * allowed flag is set, while the auto entry never passes the filter.
    */
   Choice createSystemTypeChoice(){
      Choice systypeChoice = new Choice();
      Vector systemTypes = new Vector();
      String auto = (String)AppResources.messages.get("auto");
      systemTypes.addElement(auto);
      systemTypes.addElement((String)AppResources.messages.get("ftp"));
      systemTypes.addElement((String)AppResources.messages.get("win"));
      systemTypes.addElement((String)AppResources.messages.get("netware"));
      systemTypes.addElement((String)AppResources.messages.get("nfs"));
      
      Enumeration e = sortEnumeration(systemTypes.elements());
      while (e.hasMoreElements()){
         String nextSysType = (String)e.nextElement();
         if ( ( nextSysType.equals((String)AppResources.messages.get("ftp")) && AppResources.ftpAllowed == true) ||
               ( nextSysType.equals((String)AppResources.messages.get("win")) && AppResources.windowsAllowed == true) ||
               ( nextSysType.equals((String)AppResources.messages.get("netware")) && AppResources.netwareAllowed == true) ||
               ( nextSysType.equals((String)AppResources.messages.get("nfs")) && AppResources.nfsAllowed == true) )
            systypeChoice.add(nextSysType);
      }
      
      // With ftp and win allowed, the choice holds those two in sorted order followed by auto,
      // which is selected; with one allowed type that type is the only item, and with none the
      // choice is empty.
      if (systypeChoice.getItemCount() > 1){
         systypeChoice.add(auto);
         systypeChoice.select(auto);
      }
      
      return systypeChoice;
   }
   
   /**
    * Host plus a secondary (domain) row; useromitable makes the domain optional and also masks the
    * secondary field.
    */
   DataEntryDialog
   (
      String title, 
      MainPanel parent, 
      String heading,
      String hostLabel, 
      String hostValue,
      boolean editableHost,
      boolean showpassword, 
      String domainLabel, 
      String domainValue,
      boolean isSecondaryEditable, 
      boolean useromitable,
      Entry data,
      DialogState state, 
      String functionName
   ) {
      super(parent);
      this.init(parent, data, state, functionName, editableHost, showpassword);
      
      this.domainOptional = useromitable;
      buildLayout(
         title, heading, 
         hostLabel, hostValue, editableHost, showpassword, 
         domainLabel, domainValue, isSecondaryEditable, useromitable, 
         null, null, false, false);
      this.addWindowListener(new CloseWindowListener(this));
      this.hostField.requestFocus();      
   }

   /**
    * When the read-only host field gets focus, focus moves on to the secondary field; for the
    * other watched components focus is requested on the component itself.
    */
   public void focusGained(FocusEvent e)
   {
      Object ob = e.getSource();
      
      if (ob == hostField) {
         if (hostField.isEditable() == false)
            secondaryField.requestFocus();
         else hostField.requestFocus();
      }
      if (ob == secondaryField)
         secondaryField.requestFocus();
      if (ob == enterButton)
         enterButton.requestFocus();
      if (ob == cancelButton)
         cancelButton.requestFocus();
   }

   /**
    * Checks the trimmed values in the order host, secondary, user; the first failure is shown
    * through the main panel and the dialog stays open. On success the dialog hides, the wait
    * cursor is set and run starts on a new thread named datadialog.
    */
   protected void submit()
   {

      try
      {
         hostName = hostField.getText();
         hostName = hostName.trim();
         if (secondaryLabel != null) {
            secondaryValue = secondaryField.getText();
            secondaryValue = secondaryValue.trim();
         }
         if (userLabel != null) {
            userName = userField.getText();
            userName = userName.trim();
         }

         // Empty-host message: invalid_user_name when a user row exists; without one,
         // invalid_system_name for add-machine and invalid_vms_name otherwise.
         if (hostName.length() == 0) {
            if (userField == null) {
               if (functionName.equals((String)AppResources.messages.get("addmachfunc"))){
                  throw new Exception((String)AppResources.messages.get("invalid_system_name"));
               }else{
                  throw new Exception((String)AppResources.messages.get("invalid_vms_name"));
               }
            }
            else
               throw new Exception((String)AppResources.messages.get("invalid_user_name"));
         }

         if (secondaryLabel != null) {
            if (secondaryValue.length() == 0) {
               // An empty secondary value passes when domainOptional is set or the function is
               // add-machine.
               if (!domainOptional && !functionName.equals((String)AppResources.messages.get("addmachfunc")))
                  throw new Exception((String)AppResources.messages.get("prompt1"));
            }
         }
         
         if (userLabel != null) {
            if (userName.length() == 0) {
               // The following if-else is governed by !userOptional, so an optional user row
               // accepts an empty value.
               if (!userOptional)
                  if (vmsUserName != null) {
                     throw new Exception((String)AppResources.messages.get("invalid_vms_name"));
                  }else{
                     throw new Exception((String)AppResources.messages.get("prompt1"));
                  }
            }
         }
         this.setVisible(false);
         
         parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));         
         // A new thread is made for each submission; run disposes the dialog when it finishes.
         worker = new Thread(this, "datadialog");
         worker.start();
         
         
      } catch (Exception fe) {
         parentFrame.showMessage(fe.getMessage());
      }
   }

   public void focusLost(FocusEvent e)
   {
   }

   /**
    * Host plus a secondary row labelled with domainValue and no initial text; that row is always
    * editable.
    */
   DataEntryDialog
   (
      String title, 
      MainPanel parent, 
      String heading,
      String hostLabel, 
      String hostValue,
      boolean allowEditsHost, 
      boolean showPassword,
      String domainValue, 
      boolean allowDomainEdits,
      Entry data,
      DialogState state, 
      String functionName
   ) {
      super(parent);
      init(parent, data, state, functionName, allowEditsHost, showPassword);
      // Here the flag is also passed as useromitable, which masks the secondary field.
      this.domainOptional = allowDomainEdits;
      buildLayout(
         title, heading, 
         hostLabel, hostValue, allowEditsHost, showPassword, 
         domainValue, null, true, allowDomainEdits, null, null, false, false);
      this.addWindowListener(new CloseWindowListener(this));
      this.hostField.requestFocus();      
   }
   /**
    * Only valid for the add-machine function, the one case where encodingChoice is created.
    */
   private String getSelectedEncoding(){
      return encodingChoice.getSelectedItem();
   }
   
   /**
    * Adds rows top to bottom on a GridBagLayout: the header in row 0 across two columns, then
    * host, optional secondary, optional user, the add-machine choices and last the buttons, with
    * each label in column 0 and its field in column 1. It ends by showing the dialog, so
    * dataSource and functionName must already be set.
    */
   private void buildLayout
   (
      String title, 
      String heading, 
      String hostLabel, 
      String hostValue,
      boolean editableSystemName, 
      boolean showPassword, 
      String secondaryFieldLabel, 
      String secondaryFieldValue, 
      boolean domainEdits, 
      boolean useromitable, 
      String userLabel, 
      String userValue, 
      boolean allowUserEdits, 
      boolean useromitable2
   ){
      this.setLayout(new GridBagLayout());
      setTitle(title);

      this.addNotify();
      String sourceEncoding = getSourceEncoding(dataSource);
      headerLabel = new Label(heading);
      
      AppResources.addGridComponent(this, headerLabel, 0,0,2,1,1,13,1.0,1.0);
      
      // gridlocation is the next free row; with secondary and user rows in add-machine mode, host
      // is row 1, secondary 2, user 3, encoding 4, system type 5 and buttons 6.
      int gridlocation =1;
      hostField = new TextField(20);
      hostField.setText(hostValue);
      hostField.setEditable(editableSystemName);
      if (showPassword==true)
         hostField.setEchoChar('*');
      AppResources.addGridComponent(this,
         new Label(hostLabel),0,gridlocation,1,1,0,17,0.0,0.0);
      
      AppResources.addGridComponent(this,
         hostField,1,gridlocation,1,1,1,17,1.0,1.0);
      gridlocation++;
      
      if (secondaryFieldLabel != null) {
         secondaryLabel = new Label(secondaryFieldLabel);
         AppResources.addGridComponent(this,secondaryLabel,0,gridlocation,1,1,0,17,0.0,0.0);
         secondaryField = new TextField(30);
         secondaryField.setText(secondaryFieldValue);
         
         AppResources.addGridComponent(this,secondaryField,1,gridlocation++,1,1,1,17,1.0,1.0);
         if (useromitable == true){
            secondaryField.setEchoChar('*');
            secondaryField.setText(secondaryFieldValue);
         }
         
         secondaryField.setEditable(domainEdits);
         secondaryField.addFocusListener(this);
      }

      if (userLabel != null) {
         this.userLabel = new Label(userLabel);
         AppResources.addGridComponent(this,this.userLabel,0,gridlocation,1,1,0,17,0.0,0.0);
         userField = new TextField(20);
         userField.setText(userValue);
         

         AppResources.addGridComponent(this,userField,1,gridlocation++,1,1,1,17,1.0,1.0);
         if (useromitable2 == true){
            userField.setEchoChar('*');
         }         
         userField.addFocusListener(this);
         
      }
      // Add-machine needs a secondary row: it starts read-only here, and itemStateChanged makes it
      // editable for the Windows system type.
      if (functionName.equals((String)AppResources.messages.get("addmachfunc"))){
         secondaryField.setEditable(false);
         loadEncodings();
         AppResources.addGridComponent(this,new Label((String)AppResources.messages.get("system_encoding_label")),
               0,gridlocation,1,1,0,17,0.0,0.0);
         encodingChoice = new Choice();
         Enumeration e = sortEnumeration(encodingNames.keys());
         while (e.hasMoreElements()) {
            encodingChoice.add((String)e.nextElement());
         }
         
         // Preselects the configured encoding name when one is set; otherwise the Choice keeps its
         // first item.
         if (AppResources.encodingName != null && ! AppResources.encodingName.equals("")){
            encodingChoice.select(AppResources.encodingName);
         }
         AppResources.addGridComponent(this,encodingChoice,1,gridlocation++,1,1,1,17,1.0,1.0);

         encodingChoice.addItemListener(this);
         encodingChoice.addFocusListener(this);

         systypeLabel = new Label((String)AppResources.messages.get("systypeLabel"));
         AppResources.addGridComponent(this,systypeLabel,0,gridlocation,1,1,0,17,0.0,0.0);
         
         Choice systypeChoice = createSystemTypeChoice();
         AppResources.addGridComponent(this,systypeChoice,1,gridlocation++,1,1,1,17,1.0,1.0);
         systypeChoice.addItemListener(this);
         systypeChoice.addFocusListener(this);
         
         
      }

      Panel btns= new Panel();
      btns.setLayout(new FlowLayout(FlowLayout.CENTER));
      // One key listener is shared by both buttons.
      EnterCancelKeyListener keyListener = new EnterCancelKeyListener(this);
      enterButton = new Button((String)AppResources.messages.get("enter"));
      // These action commands are the values handleAction matches.
      enterButton.setActionCommand("enter");
      enterButton.addActionListener(this);
      enterButton.addFocusListener(this);
      enterButton.addKeyListener(keyListener);
      cancelButton = new Button((String)AppResources.messages.get("cancel"));
      cancelButton.setActionCommand("cancel");
      cancelButton.addActionListener(this);
      cancelButton.addFocusListener(this);
      cancelButton.addKeyListener(keyListener);
      btns.add(enterButton);
      btns.add(cancelButton);
      
      AppResources.addGridComponent(this,btns,0,gridlocation++,2,1,1,10,1.0,1.0);
      
      hostField.addFocusListener(this);
 
      hostField.requestFocus();      
      this.showDialog();
   }
   
   /**
    * Centres on the parent's bounds: a dialog 200 wide over a parent at x 100 and 800 wide lands
    * at 100 + (800 - 200) / 2 = 400; a dialog larger than the parent is placed left of or above
    * it.
    */
   public void centerOnParent() {
      Rectangle parentBounds=parentFrame.getBounds();
      Rectangle myBounds=this.getBounds();
      int myLeft = parentBounds.x + (parentBounds.width - myBounds.width)/2;
      int myTop = parentBounds.y + (parentBounds.height - myBounds.height)/2;
      super.setLocation(myLeft,myTop);
   }

   /**
    * pack replaces the fixed size with the preferred size, and centring runs after pack so it uses
    * the final bounds.
    */
   synchronized void showDialog() { 
      this.setSize(200,150);
      this.pack();
      this.centerOnParent();
      this.setVisible(true);
   }
   
   /**
    * Drains e into an array, sorts it with StringArrayComparator and returns a new enumeration
    * over the sorted copy; the input enumeration is used up afterwards.
    */
   Enumeration sortEnumeration(Enumeration e){
      Vector temp = new Vector();
      while (e.hasMoreElements())
         temp.addElement(e.nextElement());
      int size = temp.size();
      Object[] arr = new Object[size];
      for (int i=0; i < size; i++) {
         arr[i] = temp.elementAt(i);
      }
      
      new StringArrayComparator(this).sort(arr);
      Vector vec = new Vector(size + 4);
      for (int i=0; i<size; i++) {
         vec.addElement(arr[i]);
      }
      return vec.elements();
   }
   
   /**
    * Full form: editSecondaryLabel makes the secondary value optional and masks it, omitUserName
    * makes the user value optional, and hidePass masks the user field. The secondary row is always
    * editable.
    */
   DataEntryDialog
   (
      String title, 
      MainPanel parent, 
      String heading,
      String hostLabel, 
      String hostValue,
      boolean editableHostName,
      boolean hidePassword, 
      String secondaryLabel, 
      String secondaryValue, 
      boolean editSecondaryLabel, 
      String userLabel, 
      String userValue,
      boolean omitUserName, 
      boolean hidePass,
      Entry data,
      DialogState state, 
      String functionName
   ) {
      super(parent);
      vmsUserName = userLabel;
      
      this.init(parent, data, state, functionName, editableHostName, hidePassword);
      domainOptional = editSecondaryLabel;
      userOptional = omitUserName;
      buildLayout(
         title, heading, 
         hostLabel, hostValue, editableHostName, hidePassword, 
         secondaryLabel, secondaryValue, true, editSecondaryLabel, 
         userLabel, userValue, omitUserName, hidePass);
      this.addWindowListener(new CloseWindowListener(this));
      this.hostField.requestFocus();
   }
   
   /**
    * Events from encodingChoice are ignored because run reads that choice directly; any other
    * source is treated as the system-type choice.
    */
   public void itemStateChanged(ItemEvent e)
   {
      Object source = e.getSource();
      if (source instanceof Choice && (Choice)source == encodingChoice){
         return;
      }// else it is the systemTypeChoice.
      encoding = (String)e.getItem();
      // Windows lets the secondary field be edited when AppResources.domainEditable allows it;
      // every other type makes it read-only.
      if (encoding.equals((String)AppResources.messages.get("win"))){
         secondaryField.setEditable(AppResources.domainEditable);   
      }else{
         secondaryField.setEditable(false);
      }
   }

   /**
    * Cancels without starting the worker, so no operation runs.
    */
   public void close()
   {
     
      this.setVisible(false);
      this.dispose();
   }

   public void actionPerformed(ActionEvent ae)  {
      
      handleAction( ae.getActionCommand());
   }

   /**
    * Only the enter and cancel commands set in buildLayout are accepted; any other command, and
    * any exception from submit or close, is shown as a message.
    */
   final void handleAction(String action){
      try {
         if (action.equals("enter")) {
            submit();
         }else if (action.equals("cancel")) {
            close();
         }
         else throw new Exception("Invalid action command:" + action);
      } catch (Exception fe) {
         parentFrame.showMessage(fe.getMessage());
      }
   }
}
