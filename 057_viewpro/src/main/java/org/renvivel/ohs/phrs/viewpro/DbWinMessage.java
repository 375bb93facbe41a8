/*
 * Builds a Swing window for browsing proposal summary records together with their log entries,
 * using a DbbView driven by a DbbSqlEngine that BrowserMsgConfig supplies. The constructor runs
 * init, which gets the engine, builds the view on it, adds the File menu, and then fills in the
 * three parts of the query. These are the selected columns (default chunks registered on the
 * engine plus optional checkboxes), the filter criteria and the sort order. Each widget wraps a
 * DbbSqlChunk that pairs a table and column with a display label, and optionally an SQL operator
 * and a value type. The query first runs when the frame is attached to the display through
 * addNotify. The window close button and File > Close both end in closeWindow.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbFormatterDateTextField;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.gui.Utilities;
import org.renvivel.ohs.gui.widgets.dbb.DbbIntegerTextField;
import org.renvivel.ohs.gui.widgets.dbb.OHSDbbTextField;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.actions.DisplayTextAction;
import org.renvivel.ohs.phrs.actions.GetLatexSummary;
import org.renvivel.ohs.phrs.actions.GetProposalResult;
import org.renvivel.ohs.phrs.actions.GetXmlSummary;
import org.renvivel.ohs.phrs.writer.WriterStmt;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
* the proposal browser class displaying all proposals and
* submitter information known to the Database. 
*/
public class DbWinMessage extends JFrame
{
   
   /**
    * Constants come in pairs: the label is shown on widgets and passed to the chunk, and the _COL
    * value names the database column that the chunk queries.
    */
   private static final String DATE_LOG  = "Log Date";
   private static final String DATE_LOG_COL = "creation_date";
   
   private static final String TYPE  = "Type";
   private static final String TYPE_COL = "proposal_type";
   
   private static final String  PANEL  = "Panel";
   private static final String  PANEL_COL = "panel";
   
   private static final String PROPOSAL_ID  = "Proposal Id";
   private static final String PROPOSAL_ID_COL = "prog_id";
   
   private static final String PROPOSAL_CODE  = "Proposal Code";
   private static final String PROPOSAL_CODE_COL = "proposal_code";
   
   private static final String CATEGORY_COL = "category";
   private static final String CATEGORY  = "Log Category";
   
   private static final String DESCRIPTION_COL = "event_desc";
   private static final String DESCRIPTION  = "Log Description";
   
   private static final String LOG_SOURCE_COL = "originator";
   private static final String LOG_SOURCE  = "Log Source";
   
   private static final String EMAIL_FLAG = "mail source";
   private static final String EMAIL_FLAG_COL = "email_flag";
 
   /**
    * Unlike the other pairs these two are instance fields, but they are used the same way, as a
    * fixed label and column name.
    */
   private String STATUS_SUMMARY = "Status";
   private String STATUS_SUMMARY_COL = "status";
   
   private static final String DATE_REC = "Received Date";
   private static final String DATE_REC_COL = "date_received";
   
   /**
    * This column has no label constant of its own; CYCLE serves as its label both in the default
    * columns and in the filter list.
    */
   private static final String CYCLE_LABEL_COL = "cycle_label";
   
   private static final String SUBMITTER_EMAIL = "Submitter Email";
   private static final String SUBMITTER_EMAIL_COL = "submitter_email";
   
   private static final String PI_EMAIL= "PI Email";
   private static final String PI_EMAIL_COL= "pi_email";
   
   /**
    * The id column is both a default column and an integer equality filter.
    */
   public static final String ID_COL = "id";
   public static final String ID = "Id";
   
   private static final String CYCLE  = "Cycle";
   
   public static final String cvsID_ =
                      "$Id: DbWinMessage.java,v 1.1 2003/12/19 08:23:02 jsmith Exp $";
        
	/**
	 * Logs the failures caught in init and makeFilterPanel.
	 */
	private static Category stdlog_ = Category.getInstance(DbWinMessage.class);

   
   ///////////////////////////////////////////////////////////////
   // Instance Variables
   private DbbView view_;
   /**
    * Shared by the view and by buildDefaultColumns, which registers its chunks straight on the
    * engine, not on the view.
    */
   private DbbSqlEngine engine_;
   
   /**
    * Passed to the Text View action and used in the failure message thrown from init.
    */
   private static final String appName_   = "Letters";   
   
   /**
    * Read once when the class loads and used only to size and place the frame.
    */
   private static final Dimension screen_ = Toolkit.getDefaultToolkit().getScreenSize();
   
  /**
   * Class Constructor.
   */
  public DbWinMessage()
  {
      super();
      this.init();
  }
  
  /**
   * initialises the Browser window setting up the Menu and the toolbar 
   */
   private void init()
   {
            // Any of these exceptions is logged and rethrown with its cause, so the frame is not
            // built when the engine or view could not be created.
            try
            {    
             // The engine has to exist before the view, because the view is built on it and
             // buildDefaultColumns registers chunks on it.
             engine_ = BrowserMsgConfig.getMessageEngine();
         
             view_ = new DbbView(engine_);
             
             // The menu actions receive view_, so the view must be built before this call.
             this.createFileMenu();
             
             // The default columns are registered on the engine first, and then the optional
             // column checkboxes are added to the view.
             this.buildColumns();
             this.makeFilterPanel();
             
             this.makeSortPanel();
             
             // The button goes into the view's summary area, and its action gets this frame, the
             // view and the application name.
             JButton showButton = new JButton("Text View");
             showButton.addActionListener(new DisplayTextAction(this,view_,appName_, "Text View"));
             view_.addSummaryButton(showButton);

          }
          catch (ObjectIOException |
                RemoteException  |
                MalformedURLException |
                NotBoundException |
                SQLException e  )
          {
            stdlog_.error("DbWinMessage.init(): " + e, e);
            throw new RuntimeException("Could not set up " + appName_ + " window", e);
          }
            // With the default close turned off, the window close button reaches closeWindow
            // through the listener below, the same path that File > Close takes.
            this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            this.addWindowListener(
                                   new WindowAdapter()
                                   { 
                                     public void windowClosing(WindowEvent we)
                                     {
                                       closeWindow ();
                                     }
                                   }
                                  );
           // The view fills the frame, so the layout of the column, filter and sort panels is all
           // handled inside it.
           this.getContentPane().add(view_);
           this.setTitle("ViewMessage ");
           // pack sizes the frame to its contents, then setSizeAndLocation replaces that size with
           // one derived from the screen.
           this.pack();
           this.setSizeAndLocation();
      }
      
       ///////////////////////////////////////////////////////////////////
       /**
       * sets the frame size proprtional to the screen size.
       */
       private void setSizeAndLocation()
       {
            // The width is 1200 capped at 90% of the screen width, and the height is 60% of the
            // screen height. On a 1280x1024 screen the cap is 1152, so the size is 1152x614 and
            // the location is (32,102). On a 1920x1080 screen the size is 1200x648 at (180,108).
            int maxWidth = 9*screen_.width/10;
            int thisWidth = 1200;
            int dx = thisWidth>maxWidth?maxWidth:thisWidth;
            int dy = 3*screen_.height/5;
            this.setSize(dx, dy);
            // Dividing the spare space by 4 instead of 2 places the frame toward the top-left
            // rather than centred.
            this.setLocation( (screen_.width - dx)/4, (screen_.height-dy)/4);
        }
        
        //////////////////////////////////////////////////////////////////
         /**
       * Creates the columns panel (a new panel corresponding to the
       * "select" part of a SQL query statement).
       * The panel contains the SQL columns that we want to show.
       */
       private void buildColumns()
       throws NotBoundException,
               MalformedURLException, SQLException,
               RemoteException
       {
          // colsPanel will contain all the columns option to select
          // from the SQL result table.
             
          this.buildDefaultColumns();
          
          // Holds the optional columns; each checkbox adds its chunk's column to the select list.
          DbbPanel colsPanel = new DbbPanel("cols",4);
          
          // Chunks 1 to 5 come from the proposal summary table and chunks 6 to 9 from the proposal
          // log table, so one selection may draw columns from both tables.
          DbbSqlChunk chunk1 = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_,PROPOSAL_CODE_COL, PROPOSAL_CODE);
          DbbCheckBox widget1 = new DbbCheckBox(PROPOSAL_CODE, chunk1);
          colsPanel.addWidget(widget1);
          
          DbbSqlChunk chunk2 = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, PROPOSAL_ID_COL, PROPOSAL_ID);
          DbbCheckBox widget2 = new DbbCheckBox(PROPOSAL_ID, chunk2);
          colsPanel.addWidget(widget2);
          
          DbbSqlChunk chunk3 = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, PANEL_COL, PANEL);
          DbbCheckBox widget3 = new DbbCheckBox(PANEL, chunk3);
          colsPanel.addWidget(widget3);
          
          // The class passed with a chunk is the value type used for that column.
          DbbSqlChunk chunk4  = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, TYPE_COL, TYPE,org.renvivel.ohs.phrs.common.ProposalType.class);
          DbbCheckBox widget4 = new DbbCheckBox(TYPE, chunk4);
          colsPanel.addWidget(widget4);
          
          DbbSqlChunk chunk5 = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, PI_EMAIL_COL, PI_EMAIL);
          DbbCheckBox widget5 = new DbbCheckBox(PI_EMAIL, chunk5);
          colsPanel.addWidget(widget5);      
          // Like the type column, the category carries a value class, presumably used to present
          // its stored values.
          DbbSqlChunk chunk6  = new DbbSqlChunk(BrowserMsgConfig.proposalLogTable_, CATEGORY_COL, CATEGORY,org.renvivel.ohs.phrs.common.ProposalLogCategory.class);
          DbbCheckBox widget6 = new DbbCheckBox(CATEGORY, chunk6);
          colsPanel.addWidget(widget6);
          DbbSqlChunk chunk7  = new DbbSqlChunk(BrowserMsgConfig.proposalLogTable_, DESCRIPTION_COL, DESCRIPTION);
          DbbCheckBox widget7= new DbbCheckBox(DESCRIPTION, chunk7);
          colsPanel.addWidget(widget7);
           DbbSqlChunk chunk8  = new DbbSqlChunk(BrowserMsgConfig.proposalLogTable_, LOG_SOURCE_COL, LOG_SOURCE);
          DbbCheckBox widget8= new DbbCheckBox(LOG_SOURCE, chunk8);
          colsPanel.addWidget(widget8);
          // Dates are typed CalendarDate here, as the received date is among the default columns.
          DbbSqlChunk chunk9  = new DbbSqlChunk(BrowserMsgConfig.proposalLogTable_, DATE_LOG_COL, DATE_LOG,org.renvivel.ohs.phrs.common.CalendarDate.class);
          DbbCheckBox widget9= new DbbCheckBox(DATE_LOG, chunk9);
          colsPanel.addWidget(widget9);
          
          // The column checkboxes sit at the top of the view.
          view_.setColumnsPanel(colsPanel, "North");
       }
       
       /**
  * Builds the default columns displayed when the browser is created.
  * 
  */
  private void buildDefaultColumns()
  throws SQLException, RemoteException, 
          MalformedURLException, NotBoundException 
   {
      // These chunks go to the engine, not to a panel, so they are always part of the select list
      // and have no checkbox to turn them off.
      DbbSqlChunk chunk = new
                          DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_,ID_COL,ID);
      engine_.addDefaultColumnsChunk(chunk);
      
      DbbSqlChunk chunk0 = new
                          DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_,CYCLE_LABEL_COL,CYCLE);
      engine_.addDefaultColumnsChunk(chunk0); 
      
      DbbSqlChunk chunk1 = new
                          DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_,SUBMITTER_EMAIL_COL,SUBMITTER_EMAIL);
      engine_.addDefaultColumnsChunk(chunk1);                   
                         
      DbbSqlChunk chunk2 = new
                         DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_,STATUS_SUMMARY_COL,STATUS_SUMMARY,org.renvivel.ohs.phrs.common.ProposalSummaryStatus.class);
      engine_.addDefaultColumnsChunk(chunk2);
      
      DbbSqlChunk chunk3 = new
                         DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_,EMAIL_FLAG_COL,EMAIL_FLAG,Boolean.class);
      engine_.addDefaultColumnsChunk(chunk3);
      DbbSqlChunk chunk4 = new
                         DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_,DATE_REC_COL,DATE_REC,org.renvivel.ohs.phrs.common.CalendarDate.class);
      engine_.addDefaultColumnsChunk(chunk4);
    }

//////////////////////////////////////////////////////////////////////
   // Build Filter Panel
   //////////////////////////////////////////////////////////////////////
   /**
    * builds the "where" part of SQL query if the form
    * "... WHERE <panel description>.
   */
   private void makeFilterPanel()
   {
      try
      {
         // Building an operator can throw DbbInvalidSqlOperatorType, which is caught at the end of
         // this method.
         DbbSqlOperator inOperator     = new DbbSqlOperator("in");
         DbbSqlOperator likeOperator   = new DbbSqlOperator("like");
         DbbSqlOperator isOperator     = new DbbSqlOperator("is");
         DbbSqlOperator equalOperator  = new DbbSqlOperator("=");
         DbbSqlOperator gteOperator    = new DbbSqlOperator(">=");
         
         DbbPanel filterPanel = new org.renvivel.ohs.dbb.client.DbbPanel("Selection Criteria", 5);
         
         // Text fields such as the proposal code and submitter email use like, so the entered text
         // is used as an SQL like pattern.
         DbbSqlChunk cChunk          = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, PROPOSAL_CODE_COL, PROPOSAL_CODE, likeOperator);
         OHSDbbTextField propIdField      = new  OHSDbbTextField(PROPOSAL_CODE, cChunk);
         filterPanel.addWidget(propIdField); 
         
        
         
         // The id is compared with = as an Integer, so this field matches a single record.
         DbbSqlChunk iChunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, ID_COL,ID, equalOperator, Integer.class);
         DbbIntegerTextField propIdIntField  = new DbbIntegerTextField(ID, iChunk);
         filterPanel.addWidget(propIdIntField); 
         
         DbbSqlChunk submEmailChunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, SUBMITTER_EMAIL_COL,SUBMITTER_EMAIL, likeOperator);
         OHSDbbTextField submEmailTextField = new  OHSDbbTextField(SUBMITTER_EMAIL, submEmailChunk);
         filterPanel.addWidget(submEmailTextField);
         
         // The cycle list uses in, so several cycles can be selected; the labels come from
         // CycleConvertType.
         DbbSqlChunk panelChunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, CYCLE_LABEL_COL,CYCLE, inOperator);
         String[]  panels = org.renvivel.ohs.phrs.common.CycleConvertType.getInstance().getCycleLabelArray();         
         DbbSelectionList pList = new DbbSelectionList(CYCLE, panelChunk,panels);
         filterPanel.addWidget(pList); 
                  
         /////////////////// STATUS //////////////////////////////
        
         DbbSqlChunk zChunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, STATUS_SUMMARY_COL,STATUS_SUMMARY, inOperator,Integer.class);
         
         DbbSelectionList zList = new DbbSelectionList(STATUS_SUMMARY, zChunk,  org.renvivel.ohs.phrs.common.ProposalSummaryStatus.summary_array_int, org.renvivel.ohs.phrs.common.ProposalSummaryStatus.summary_array_string);
         
         filterPanel.addWidget(zList); 
            
        //////////////////////////////////////////////
       
       // LOG CATEGORY
       
        DbbSqlChunk logChunk =  new DbbSqlChunk(BrowserMsgConfig.proposalLogTable_, CATEGORY_COL,CATEGORY, inOperator,Integer.class);
        DbbSelectionList logCatList = new DbbSelectionList(CATEGORY,logChunk,   org.renvivel.ohs.phrs.common.ProposalLogCategory.summary_array_int, org.renvivel.ohs.phrs.common.ProposalLogCategory.summary_array_string);
        filterPanel.addWidget(logCatList);
        
        /////////////// DATE RECEIVED //////////////////
        
        DbbSqlChunk drChunk = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_,  DATE_REC_COL, DATE_REC,gteOperator,org.renvivel.ohs.phrs.common.CalendarDate.class);
        DbbFormatterDateTextField  dateRecDocument = new DbbFormatterDateTextField(DATE_REC, drChunk);
        dateRecDocument.setToolTipText("mmm dd yyyy");
        
        filterPanel.addWidget(dateRecDocument);
        
        
        // LOG SOURCE
        
        DbbSqlChunk sLogChunk =  new DbbSqlChunk(BrowserMsgConfig.proposalLogTable_ ,LOG_SOURCE_COL,  LOG_SOURCE, inOperator);
        // The log source choices are read from the database once, while the window is being built,
        // so sources added later do not appear until a new window is opened. This read is what can
        // throw ObjectIOException.
        String[] sources = DBdataHelper.getInstance().readStringArray(WriterStmt.getLogOriginators());
        DbbSelectionList sLog = new DbbSelectionList(LOG_SOURCE, sLogChunk, sources);
        filterPanel.addWidget(sLog);
        
        
        
         // This line is reached only if every widget was built. After a caught exception no filter
         // panel is set, and init still goes on to build the rest of the window.
         view_.setWherePanel(filterPanel, "North");
      }//try
      catch (DbbInvalidSqlOperatorType dbbException)
      {//catch
         // Unlike init, failures here are reported and swallowed, not rethrown.
         stdlog_.error("dbWin.makeFilterPanel(): " + dbbException);
      }
      catch (ObjectIOException err)
      {
         err.printStackTrace();
      }
   }//makeFilterPanel
   
  /**
   * Creates the sort panel.
   * 
   */
   private void makeSortPanel()
   {
      // Each arrow button orders the query by its chunk's column, mixing columns from the summary
      // and log tables.
      DbbPanel sortPanel = new DbbPanel("Order By", 1);
      DbbSqlChunk chunk1 = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, SUBMITTER_EMAIL_COL,SUBMITTER_EMAIL);
      DbbArrowButton button1 = new DbbArrowButton(SUBMITTER_EMAIL, chunk1);
      sortPanel.addWidget(button1);

      DbbSqlChunk chunk2 = new DbbSqlChunk(BrowserMsgConfig.proposalSummaryTable_, DATE_REC_COL,DATE_REC,Integer.class);
      DbbArrowButton button2 = new DbbArrowButton(DATE_REC, chunk2);
      sortPanel.addWidget(button2);
      
       DbbSqlChunk chunk6 = new DbbSqlChunk(BrowserMsgConfig.proposalLogTable_, DATE_LOG_COL,DATE_LOG,Integer.class);
      DbbArrowButton button6 = new DbbArrowButton(DATE_LOG, chunk6);
      sortPanel.addWidget(button6);
      
      DbbSqlChunk chunk3 = new DbbSqlChunk(BrowserMsgConfig.proposalLogTable_, LOG_SOURCE_COL,LOG_SOURCE,Integer.class);
      DbbArrowButton button3 = new DbbArrowButton(LOG_SOURCE, chunk3);
      sortPanel.addWidget(button3);
      
      // The sort buttons sit on the left side of the view.
      view_.setSortPanel(sortPanel, "West", true, 1, 1);
     
    }

  
   
   //////////////////////////////////////////////////////////////////
  /**
   * Creates the File menu in the browser.
   * 
   */
  private void createFileMenu()
          throws ObjectIOException 
  {
      // The menu bar is installed before any items are added; each action is bound to this frame
      // and to view_.
      JMenuBar mainMenuBar = new JMenuBar();
      this.setJMenuBar(mainMenuBar);
      
      JMenu fileMenu = new JMenu("File");
      mainMenuBar.add(fileMenu);
      //--------------------------------------------------------------------
      fileMenu.add(new GetLatexSummary(this,view_,"Get Latex"));
      //---------------------------------------------------------------------
      
       fileMenu.add(new GetProposalResult(this,view_,"Show Proposal Result"));
      
      
      fileMenu.add(new GetXmlSummary(this,view_,"Show Xml Summary"));
      
      
      // The separator sets Close apart from the report actions; Close is bound to Ctrl+W.
      fileMenu.addSeparator();
      //----------------------------------------------------------------------
      fileMenu.add(new CloseAction(this,this,"Close")).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK, false));
      //----------------------------------------------------------------------
  
  }//createFileMenu
  
  
  
  /**
   * defines the behaviour of the browser window
   * when added to a container (window).
   */
   public void addNotify()
   {
      // The superclass call comes first so the frame is displayable before the query runs and
      // before focus is requested.
      super.addNotify();
      this.resetDbbView();
   }
   
   /**
   * resets the Dbb viewer: the viewer restarts its query.
   */
   public void resetDbbView()
   {
      // Let's put the focus on the Query result.
      Utilities.waitCursor(this);
      // Sets the wait cursor, starts the query with a null event, then moves keyboard focus to the
      // result table.
      view_.sqlStartAction(null);
      view_.getTable().getTable().requestFocusInWindow();
   }
   
   final void closeWindow()
   {
      // The frame is hidden and then disposed, which releases its native resources.
      this.setVisible(false);
      this.dispose();
   }
   
   
  //////////////////////////////////////////////////////////////
  // INTERNAL CLASSES and FUNCTIONS
  //////////////////////////////////////////////////////////////

  //-------------------------------------------------------------------------
  static class CloseAction extends  org.renvivel.ohs.apps.actions.ActionSuperclass
  {
      /**
       * The owner is kept apart from the parent frame handed to the superclass, because closing
       * has to call the owner's closeWindow.
       */
      final  private  DbWinMessage owner;
      
      public CloseAction(DbWinMessage owner, javax.swing.JFrame parent,String name)
      {
         super(parent,name);
         this.owner = owner;
      }
      
      /**
       * Closing goes through closeWindow, so it matches the window close button.
       */
      public void actionPerformedImpl(ActionEvent ae)
      {
        owner.closeWindow();
      }
   }//CloseAction
  //-------------------------------------------------------------------------

}//DbWinMessage
