/*
 * Modeless search dialog over a MessageFolderFrame. Three tab pages (text, addresses, dates and
 * size) collect criteria, and actionPerformed turns them into a SearchCriteria. That filter is
 * checked, handed to the owner's folderView searcher, and then the owner's mail request is
 * started. Find Next steps through matches from the first selected row and stays disabled until
 * setFindNext enables it; Reset, a new search or focus on any input field disables it again.
 * loadOptions must run before the constructor, because the constructor fills the Choice lists from
 * the static option arrays, and the constructor itself packs and shows the dialog.
 */
import com.sun.portal.netmail.protocol.SearchCriteria;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Dialog for searching the messages of a folder.
 */
public class FilterDialog extends Dialog implements ActionListener, WindowListener, FocusListener 

{

	
	/**
	 * MessageFolderFrame owner
	 */
             MessageFolderFrame owner = null;
	
	/** 
	 * Option labels, filled by loadOptions().
        */
         static String[] searchInOptions = new String[3];
         /**
          * These array lengths fix how many entries each Choice shows: 3 search-in targets, 6
          * statuses and 3 size relations. The selected index, not the text, goes into
          * SearchCriteria.
          */
         static String[] statusOptions = new String[6];
         static String[] sizeOptions = new String[3];
         
	// GUI Components
         
        TabPanel m_tpPages;
        TextField m_tfSearchText;
        TextField m_tfBefore;
        TextField m_tfAfter;
        TextField m_tfOn;
        Choice m_cSearchInChoice;
        Choice m_cStatusChoice;
        Choice m_cSizeChoice;
        TextField m_tfSizeValue;
        Button m_bFindNextButton;
        TextField m_tfTo;
        TextField m_tfCc;
        TextField m_tfBcc;
        TextField m_tfFrom;
        Checkbox m_cbReceived;
        Checkbox m_cbSent;

        Button m_bSearchButton;
        Button m_bResetButton;
        Button m_bCancelButton;

      /**
       * Dispatches on the event source, one branch per button. Each branch returns early without
       * searching when its input is rejected.
       */
      public void actionPerformed(ActionEvent e) {
          Object t = e.getSource();

          if ( t == m_bCancelButton ) { //cancel

              // Hide dialog 
              setVisible(false);
              owner.repaint();

          } else {

            if ( t == m_bResetButton ) { //reset

              // Clear Fields

              m_tfSearchText.setText("");
              // Index 0 is each Choice's default. For size it is the blank entry set by
              // loadOptions, which the empty-criteria check treats as no size relation.
              m_cSearchInChoice.select(0);
              m_cStatusChoice.select(0);
              m_tfTo.setText("");
              m_tfCc.setText("");
              m_tfBcc.setText("");
              m_tfFrom.setText("");
              m_tfBefore.setText("");
              m_tfAfter.setText("");
              m_tfOn.setText("");
              m_cSizeChoice.select(0);
              m_tfSizeValue.setText("");
              // Sent and Received share a CheckboxGroup, so this leaves only Sent selected,
              // matching the constructor default.
              m_cbSent.setState(true);
              m_cbReceived.setState(false);
              m_bFindNextButton.setEnabled(false);

            } else {


              if (t == m_bSearchButton) { //Search

                // Construct Search Criteria

                SearchCriteria filter = new SearchCriteria();
                filter.text = m_tfSearchText.getText();
                filter.searchIn	= m_cSearchInChoice.getSelectedIndex();
                filter.status = m_cStatusChoice.getSelectedIndex();
                filter.to		= m_tfTo.getText();
                filter.cc		= m_tfCc.getText();
                filter.bcc		= m_tfBcc.getText();
                filter.from 	= m_tfFrom.getText();
                // Sent selected gives dateRelation 0; Received gives 1.
                filter.dateRelation = m_cbSent.getState() ? 0 : 1; 
                // All three date fields must be typed in the MEDIUM style of NetMail.locale, and
                // this one formatter parses each of them.
                DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, NetMail.locale);

                // dateStr is reassigned before each parse, so on failure it holds exactly the text
                // that was rejected, which the message then shows.
                String dateStr="";
                try {
                    dateStr = m_tfBefore.getText();
                    if (dateStr.length() > 0) {
                        filter.before = formatter.parse(dateStr);
                    }
                    dateStr = m_tfAfter.getText();
                    if (dateStr.length() > 0) {
                        filter.after=formatter.parse(dateStr);
                    }
                    dateStr = m_tfOn.getText();
                    if (dateStr.length() > 0) {
                        filter.on=formatter.parse(dateStr);
                    }
                } 
                catch (ParseException ex) {
                        InfoDialog.showDialog(owner, NetMail.format("fn.A", dateStr), this);
                        // Page index 2 is the dates and size tab, the third page added in the
                        // constructor, so the user lands on the page holding the bad field.
                        m_tpPages.setCurrentPageAt(2);
                        return;
                }

                filter.sizeRelation = m_cSizeChoice.getSelectedIndex();
                // Trimmed, so surrounding spaces are accepted. parseInt still rejects text like
                // 10KB and values above Integer.MAX_VALUE, and a blank field skips the assignment.
                String sizeStr = m_tfSizeValue.getText().trim();
                if (sizeStr.length() > 0) {
                    try {       
                       filter.size = Integer.parseInt(sizeStr); 
                    } 
                    catch (NumberFormatException ex) {
                        InfoDialog.showDialog(owner, NetMail.format("fn.B", sizeStr), this);
                        m_tpPages.setCurrentPageAt(2);
                        return;
                    }
                }
                // Refuses a search with no criteria. searchIn alone does not count, and size
                // counts only with a nonzero relation and a value: relation 0 with 10 typed, or
                // relation 1 with a blank field, both count as empty.
                if (filter.text.length() == 0 && 
                     filter.status == 0 && 
                     filter.to.length() == 0 && 
                     filter.cc.length() == 0 &&  
                     filter.bcc.length() == 0 && 
                     filter.from.length() == 0 && 
                     filter.before == null && 
                     filter.after == null && 
                     filter.on == null && 
                     (filter.sizeRelation == 0 || sizeStr.length() == 0)){
                  InfoDialog.showDialog(owner, NetMail.getString("fn.E"), this);
                  return ;
                }
                owner.folderView.prepareSearch();
                owner.folderView.searcher.search(owner.mail, filter);
                owner.mail.startRequest();
                // Find Next is disabled after every new search and comes back only through
                // setFindNext, so it cannot step through results of an earlier search.
                m_bFindNextButton.setEnabled(false);

             }
             else {

              // Find Next

              if (t==m_bFindNextButton) {
                // Searching resumes from the first selected row. When findNext reports false, a
                // message is logged and Find Next stays off until setFindNext is called again.
                int row = owner.folderView.getFirstSelectedRow();
                if (!owner.folderView.findNext(row)) {
                     owner.appendLog(NetMail.getString("fn.C"));
                     m_bFindNextButton.setEnabled(false);
                }
              }
             }
          }
        }

  }


  /**
   * Every show or hide also repaints the owner, so owner must be set before the first call, as the
   * constructor does before showing the dialog.
   */
  public void setVisible(boolean b) {
        super.setVisible(b);
        owner.repaint();
  }

  public void windowOpened(WindowEvent e) {} 

  /**
   * Fills the static arrays from NetMail strings fn.a0 to fn.a2, fn.b0 to fn.b5 and fn.c1 to
   * fn.c2. sizeOptions[0] stays blank, so size index 0 means no relation. It must run before any
   * FilterDialog is built, since Choice.addItem throws on the null entries left otherwise.
   */
  static
  void loadOptions() {

        for (int i=0;  i < searchInOptions.length; i++) {
            searchInOptions[i]=NetMail.getString("fn.a" + i);
        }

        for (int i=0; i < statusOptions.length;i++) {
           statusOptions[i] = NetMail.getString("fn.b" + i);
        }

        sizeOptions[0] = "";
        for (int i=1; i < sizeOptions.length;i++) {
           sizeOptions[i] = NetMail.getString ("fn.c" + i);
        }

  }


 
  /**
   * The only shown path that turns Find Next on after construction; Reset, Search, focus changes
   * and an exhausted findNext all turn it off.
   */
  public void setFindNext() {
         m_bFindNextButton.setEnabled(true);
  }

   public void windowClosed (WindowEvent e) {}

   public void windowActivated(WindowEvent e) {}

   public void windowDeactivated(WindowEvent e) {}

   public void windowIconified(WindowEvent e) {}

   public void windowDeiconified(WindowEvent e) {}


   /**
    * Pages are added in the order find, addresses, then dates and size. This makes page indices 0,
    * 1 and 2 match the setCurrentPageAt calls in actionPerformed.
    */
   public FilterDialog(MessageFolderFrame owner) {
        // false makes the dialog modeless, so the folder frame stays usable while it is open.
        super(owner, NetMail.getString("fn.d"), false);
        this.owner = owner;
        setLayout(new GridBagLayout());
        addWindowListener(this);

        setBackground(Color.lightGray);

        setFont(NetMail.defaultFont);

	m_tpPages = new TabPanel(true);

        // layout buttons
        Container pButtons = new Panel();
        pButtons.setLayout(new FlowLayout(FlowLayout.CENTER));

        m_bSearchButton = new Button(NetMail.getString("fn.e"));
        m_bSearchButton.addActionListener(this);
        pButtons.add(m_bSearchButton);

        m_bCancelButton = new Button(NetMail.getString("cancel"));
        m_bCancelButton.addActionListener(this);
        pButtons.add(m_bCancelButton);

        m_bFindNextButton = new Button(NetMail.getString("fn.f"));
        pButtons.add(m_bFindNextButton);

        // Starts disabled; only setFindNext turns it on.
        m_bFindNextButton.addActionListener(this);
        m_bFindNextButton.setEnabled(false);
        m_bResetButton = new Button(NetMail.getString("fn.g"));

        m_bResetButton.addActionListener(this);
        pButtons.add(m_bResetButton);

        int row=0;

        // Layout Find : Pane
        Panel p = new Panel();
        p.setLayout(new GridBagLayout());

        int col = 0;
        // An empty label gives the page a blank first row above the fields.
        NetMail.addToGrid(p, new Label(""), null ,col,row,2,1,2,10,1.0,0.0);
        ++row;

        col = 0;
        NetMail.addToGrid(p, new Label("   "+NetMail.getString("fn.h")), null ,col,row,1,1,2,10,1.0,0.0);
        col = 1;
        m_tfSearchText = new TextField(30);
        m_tfSearchText.addFocusListener(this);
        NetMail.addToGrid(p, m_tfSearchText, null ,col,row,1,1,2,10,1.0,0.0);

        col = 0;
        ++row;
        NetMail.addToGrid(p, new Label("   "+NetMail.getString("fn.i")), null ,col,row,1,1,0,17,0.0,0.0);
        col = 1;
        m_cSearchInChoice = new Choice();

        for (int i=0; i < searchInOptions.length; i++) {
           m_cSearchInChoice.addItem(searchInOptions[i]);
        }
        m_cSearchInChoice.addFocusListener(this);
        NetMail.addToGrid(p, m_cSearchInChoice, null ,col,row,1,1,0,17,0.0,0.0);

        col = 0;
        ++row;
        NetMail.addToGrid(p, new Label("   "+NetMail.getString("fn.j")), null ,col,row,1,1,2,10,1.0,0.0);

        col = 1;
        m_cStatusChoice = new Choice();
        for(int i=0; i < statusOptions.length; i++) {
           m_cStatusChoice.addItem(statusOptions[i]);
        }
        m_cStatusChoice.addFocusListener(this);

        NetMail.addToGrid(p, m_cStatusChoice, null ,col,row,1,1,0,17,0.0,0.0);

        col = 0;
        ++row;
        NetMail.addToGrid(p, new Label(""), null ,col,row,2,1,1,10,1.0,1.0);


        // add find panel to tab m_tpPages
        m_tpPages.addPage(NetMail.getString("fn.k"),p);

        // Layout Address : Pane
        p = new Panel();
        p.setLayout(new GridBagLayout());

        row = 0;

        col=0;
        NetMail.addToGrid(p,new Label(""), null,col,row,2,1,2,10,1.0,0.0);
        ++row;

        col=0;
        NetMail.addToGrid(p,new Label("   "+NetMail.getString("fn.l")), null ,col,row,1,1,2,13,1.0,0.0);
        col++;

        m_tfTo = new TextField(30);
        m_tfTo.addFocusListener(this);
        NetMail.addToGrid(p,m_tfTo, null ,col,row,1,1,2,10,1.0,0.0);

        ++row;
        col=0;
        NetMail.addToGrid(p,new Label("   "+NetMail.getString("fn.m")), null ,col,row,1,1,2,13,1.0,0.0);
        col++;

        m_tfCc = new TextField(30);
        m_tfCc.addFocusListener(this);
        NetMail.addToGrid(p,m_tfCc, null ,col,row,1,1,2,10,1.0,0.0);

        ++row;
        col = 0;
        NetMail.addToGrid(p,new Label("   "+NetMail.getString("fn.n")), null ,col,row,1,1,2,13,1.0,0.0);
        col++;

        m_tfBcc = new TextField(30);
        m_tfBcc.addFocusListener(this);
        NetMail.addToGrid(p, m_tfBcc, null ,col,row,1,1,2,10,1.0,0.0);
        
        col=0;
        ++row;
        NetMail.addToGrid(p, new Label("   "+NetMail.getString("fn.o")), null ,col,row,1,1,2,13,1.0,0.0);
        col++;

        m_tfFrom = new TextField(30);
        m_tfFrom.addFocusListener(this);
        NetMail.addToGrid(p, m_tfFrom, null ,col,row,1,1,2,10,1.0,0.0);

        col=0;
        ++row;
        NetMail.addToGrid(p,new Label(""), null ,col,row,2,1,1,10,1.0,1.0);

        // add address panel to tab m_tpPages
        m_tpPages.addPage(NetMail.getString("fn.p"),p);

        // Layout Searching 
        p = new Panel();
        p.setLayout(new GridBagLayout());

        row = 0;

        col=0;
        NetMail.addToGrid(p,new Label(""), null ,col,row,1,1,2,10,0.0,0.0);

        ++row;

        col = 0;
        NetMail.addToGrid(p, new Label("   "+NetMail.getString("fn.q")), null ,col,row,1,1,2,17,0.0,0.0);
        ++col;

   
        // Sharing one CheckboxGroup makes Sent and Received mutually exclusive, so dateRelation
        // reflects one choice.
        CheckboxGroup cbg = new CheckboxGroup();
        m_cbSent = new Checkbox(NetMail.getString("fn.r"),cbg,true);
        m_cbSent.addFocusListener(this);
        m_cbReceived = new Checkbox(NetMail.getString("fn.s"),cbg,false);
        m_cbReceived.addFocusListener(this);

        NetMail.addToGrid(p,m_cbSent , null ,col,row,1,1,0,17,0.0,0.0);
        ++col; // toggle checkbox
        NetMail.addToGrid(p,m_cbReceived , null ,col,row,1,1,0,17,1.0,0.0);

        col = 0;
        ++row;

        NetMail.addToGrid(p, new Label("   "+NetMail.getString("fn.t")), null ,col,row,1,1,2,17,0.0,0.0);
        ++col;
        m_tfBefore = new TextField(20);
        m_tfBefore.addFocusListener(this);
        NetMail.addToGrid(p, m_tfBefore, null ,col,row,2,1,2,17,1.0,0.0);

        col += 2;

        // This label beside Before is built by formatting today's date through the fn.u message.
        NetMail.addToGrid(p, new Label(NetMail.format("fn.u", new Date())), null ,col,row,1,1,2,17,0.0,0.0);

        ++row;
        col = 0;
        NetMail.addToGrid(p, new Label("   "+NetMail.getString("fn.v")), null ,col,row,1,1,2,17,0.0,0.0);
        ++col;

        m_tfAfter = new TextField(20);
        m_tfAfter.addFocusListener(this);
        NetMail.addToGrid(p ,m_tfAfter, null ,col,row,2,1,2,17,1.0,0.0);

        ++row;
        col = 0;
        NetMail.addToGrid(p, new Label("   "+NetMail.getString("fn.w")), null ,col,row,1,1,2,17,0.0,0.0);
        ++col;

        m_tfOn = new TextField(20);
        m_tfOn.addFocusListener(this);
        NetMail.addToGrid(p, m_tfOn, null ,col,row,2,1,2,17,1.0,0.0);

        ++row;
        col = 0;
        NetMail.addToGrid(p, new Label("   "+NetMail.getString("fn.x")), null ,col,row,1,1,2,17,0.0,0.0);
        col++;

        m_cSizeChoice = new Choice();
        for (int i=0; i < sizeOptions.length; i++) {
           m_cSizeChoice.addItem(sizeOptions[i]);
        }
        m_cSizeChoice.addFocusListener(this);
        // An extra right inset of 3 separates the relation Choice from the size field.
        NetMail.addToGrid(p, m_cSizeChoice,  new Insets(0, 0, 0,3), col,row,1,1,0,17,0.0,0.0);
        col++;

        m_tfSizeValue = new TextField(8);
        m_tfSizeValue.addFocusListener(this);
        NetMail.addToGrid(p, m_tfSizeValue, null,col,row,1,1,2,13,1.0,0.0);
        col++;

        NetMail.addToGrid(p, new Label(NetMail.getString("fn.y")), null ,col,row,1,1,0,17,0.0,0.0);

        col = 0;
        ++row;
        NetMail.addToGrid(p, new Label(""), null ,col,row,1,1,2,17,0.0,0.0);

        m_tpPages.addPage(NetMail.getString("fn.z"),p);

        //Default selection on first page.
        m_tpPages.setCurrentPageAt(0);

        col = 0;
        row = 0;
        // The tab pages fill row 0 of the dialog and the button panel sits in row 1 below them.
        NetMail.addToGrid(this, m_tpPages, null ,col,row,1,1,1,10,1.0,1.0);
        ++row;

        // Add Component(s) of new row to Dialog
        NetMail.addToGrid(this, pButtons, null , col,row,1,1,2,10,1.0,0.0);

        // The dialog is placed 100 right and 20 below the owner's top-left corner, then packed to
        // fit its contents and shown, so constructing it also displays it.
        Rectangle r = owner.getBounds();
        setLocation(r.x+100, r.y+20);
        pack();
        setVisible(true);
        toFront();
      }

    public void focusLost(FocusEvent e) {}

    /**
     * Any input field gaining focus disables Find Next, since the criteria may be about to change.
     * Buttons register no focus listener, so clicking them does not disable it.
     */
    public void focusGained(FocusEvent e) {
        m_bFindNextButton.setEnabled(false);
    }

    /**
     * Closing the window only hides it, so the same instance keeps its field values and can be
     * shown again.
     */
    public void windowClosing(WindowEvent e) {
        setVisible(false);
    }
}
