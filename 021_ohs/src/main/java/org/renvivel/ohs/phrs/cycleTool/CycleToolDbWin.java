/*
 * Builds the main Swing window of the cycle tool, a DbbView that queries cycle records joined with
 * their steps, offered instruments and telescopes. The constructor first creates the SQL engine
 * from OHSConfig database settings, then wraps it in view_. It then fills the column, selection
 * and sort panels and the menus, all of which need view_. Buttons and menu actions receive this
 * frame and view_, and read the selected row through it. Closing the window or choosing Exit goes
 * to CycleTool.askAndQuit. The static position fields are shared by every window created in the
 * JVM, so each new window is placed diagonally below the last.
 */
package org.renvivel.ohs.phrs.cycleTool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.client.DisplayTextAction;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.Encrypt;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbbohs.client.DbbIntegerTextField;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.actions.ChangeCycleStep;
import org.renvivel.ohs.phrs.common.CycleConvertType;
import org.renvivel.ohs.phrs.common.CycleSteps;
import org.renvivel.ohs.phrs.cycleTool.actions.AddBaselineAction;
import org.renvivel.ohs.phrs.cycleTool.actions.AddInstrumentAction;
import org.renvivel.ohs.phrs.cycleTool.actions.AddInterfInstrumentAction;
import org.renvivel.ohs.phrs.cycleTool.actions.AddLambdaAction;
import org.renvivel.ohs.phrs.cycleTool.actions.AddTelescopeAction;
import org.renvivel.ohs.phrs.cycleTool.actions.CreateCycleConfigAction;
import org.renvivel.ohs.phrs.cycleTool.actions.DeleteBaselineAction;
import org.renvivel.ohs.phrs.cycleTool.actions.DeleteInstrumentAction;
import org.renvivel.ohs.phrs.cycleTool.actions.DeleteInterferometricInstrAction;
import org.renvivel.ohs.phrs.cycleTool.actions.DeleteLambdaAction;
import org.renvivel.ohs.phrs.cycleTool.actions.DeleteTelescopeAction;
import org.renvivel.ohs.phrs.cycleTool.actions.DeployCycleAction;
import org.renvivel.ohs.phrs.cycleTool.actions.EditCycleAction;

/** Specific view of the database, with exception handling.
 *
 */

public class CycleToolDbWin extends javax.swing.JFrame
{
  private static Logger stdlog_ = Logger.getLogger(CycleToolDbWin.class.getName());

  public static final String DbError_ = "Database Error";
  public static final String informSA_ = "Please inform your system administrator.";
  public static final String DbErrorMesg_ = "A Database Error has occured.\n"
    + informSA_;

  /**
   * Constant for the title of the button, which shows the file/object as a text file.
   */
  public static final String TextView_ = "Text View";

  /**
   * Constant for the db key, column identifer in the internal object view, but not displayed as a column.
   */
  public static final String DB_ID="DB ID";

  public static String CYCLE_LABEL = "Cycle";
  public static String STEP_LABEL = "Status";

  /**
   * The query and table view that every build method and action works on; the constructor sets it
   * before any panel or menu is built.
   */
  private DbbView view_;
  /**
   * Set by buildSqlEngine, and left null when engine setup fails.
   */
  private DbbSqlEngine engine_;
  DbbPanel colPanel_;
  DbbPanel rowPanel_;
  DbbPanel sortPanel_;

  DbbSelectionList periodWidget_ = null;
  DbbSelectionList cycleWidget_ = null;
  DbbSelectionList stepsWidget_ = null;
  private String lastPiStr_;

  private DbbIntegerTextField userIdTF_;
  private DbbTextFieldPattern initialsTF_;
  private DbbTextFieldPattern surnameTF_;
  private DbbSelectionList countryList_;
  private DbbSelectionList cycleList_;
  /**
   * Cache for getPeriodList; null until its first call, then never re-read.
   */
  private Integer[] periodList_;
  private DbbSelectionList piList_;
  private DbbTextFieldPattern affiliationTF_;
  private DbbIntegerTextField ignoredProg_;


  // Columns
  private final static String CYCLE_ = "Cycle";
  /**
   * These labels name both the SQL chunk column and the widget showing it, so changing one changes
   * the visible column header and the filter label together.
   */
  private final static String PERIOD_ = "Period";
  private final static String SUBMISSION_ = "Submission";
  private final static String ID_ = "id";
  private final static String LABEL_ = "Label";
  private final static String DESCRIPTION_ = "Description";
  private final static String STATUS_ = "Status";
  private final static String COUNTER_ = "Counter";
  private final static String STARTDATE_ = "Start";
  private final static String ENDDATE_ = "End";

  /**
   * Shared by all instances: each constructor adds winPosInc_ before placing its window, so with
   * the defaults the first window opens at 120,120 and the second at 140,140.
   */
  private static int posX_ = 100;
  private static int posY_ = 100;
  private final int winPosInc_ = 20;

  /**
   * Screen size read once per window, used to decide whether the next position would run off
   * screen.
   */
  private final Dimension screen_
    = Toolkit.getDefaultToolkit().getScreenSize();

  /**
   * The period following the current one.
   * @see org.renvivel.ohs.core.utilities.Period
   */
  private final int lastPeriod_ = Period.getPeriod() + 1;

  /**
   * Builds the SQL engine for the cycles view and stores it in engine_. Any failure is
   * logged, and the method then returns null.
   */
  private DbbSqlEngine buildSqlEngine() 
  {
    // Any failure in config lookup, decryption, session creation or join setup lands in the single
    // catch below.
    try
    {      
      stdlog_.debug("buildSqlEngine");
      OHSConfig ohsCfg = OHSConfig.getInstance();

      String url = Config.getCfg().getUrl(null) ;
      // The session combines the URL from Config with the server, user id and decrypted password
      // from the phrs.database.* settings.
      DbbSession dbbSession = new DbbSession(url, ohsCfg.getValue("phrs.database.server"), ohsCfg.getValue("phrs.database.userid"), Encrypt.deCrypt(ohsCfg.getValue("phrs.database.password")));

      engine_ = new DbbSqlEngineImpl(dbbSession, false);

      // The cycles id column is added to every query under the DB_ID label, which is how
      // getSelectedCycleId can read the key of a row even though the constructor hides this
      // column.
      DbbSqlChunk keySqlChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "id",DB_ID);
      engine_.addDefaultColumnsChunk(keySqlChunk);

      // Join chain: cycles to steps by step_id, cycles to offered by cycle_id, offered to
      // instrument by opc_instruments_id, and instrument to telescope by tel matching code.
      engine_.addJoinCondition(Phase1SelectStmt.cyclesTable, "step_id", Phase1SelectStmt.stepsTable, "id");
      engine_.addJoinCondition(Phase1SelectStmt.cyclesTable, "id", Phase1SelectStmt.offeredTable, "cycle_id");
      engine_.addJoinCondition(Phase1SelectStmt.offeredTable, "opc_instruments_id", Phase1SelectStmt.instrumentTable, "id");
      engine_.addJoinCondition(Phase1SelectStmt.instrumentTable, "tel", Phase1SelectStmt.telescopeTable, "code");

    }
    catch(Exception e)
    {
      stdlog_.warn("",e);
      // Returning null instead of throwing lets the constructor turn the failure into a
      // CycleToolException.
      engine_ = null;
    }

    return engine_;
  }

  /**
   * Throws CycleToolException, wrapping the original cause, when the engine cannot be built or any
   * build step fails with a checked database, RMI or object IO error.
   */
  public CycleToolDbWin() throws CycleToolException 
  {
    try
    {
      DbbSqlEngine engine = buildSqlEngine();
      // buildSqlEngine has already logged the real cause, so the wrapped SQLException carries only
      // a generic message.
      if (engine == null)
      {
        throw new CycleToolException(new SQLException("Database engine could not be set up."));
      }
      // view_ must exist before the build calls below, since each of them installs panels on it or
      // passes it to actions.
      view_=new DbbView(engine);

      buildColumns();
      buildRows();
      buildSort();
      buildMenu();

      JButton textViewButton = new JButton(TextView_);
      // The text view, edit and change-status buttons all get view_ so they can act on whatever
      // row is selected there.
      textViewButton.addActionListener(new DisplayTextAction(this,view_, "cycletool",TextView_));
      view_.addSummaryButton(textViewButton);

      // Edit cycle
      JButton editCycleButton = new JButton("Edit cycle");
      editCycleButton.addActionListener(new EditCycleAction(this,view_, "cycletool",TextView_));
      view_.addSummaryButton(editCycleButton);

      // Change status
      JButton changeStatusButton = new JButton("Change status");
      changeStatusButton.addActionListener(new ChangeCycleStep(this,view_,"Change cycle step"));
      view_.addSummaryButton(changeStatusButton);

      view_.hideCountButton();

      // The key fields are used internally to e.g. find the DBID of a cycle
      view_.hideColumn("DB ID");
    }
    catch(ObjectIOException e)
    {
      // Each checked exception is wrapped unchanged, so callers only need to handle
      // CycleToolException.
      throw new CycleToolException(e);
    }
    catch(RemoteException e)
    {
      throw new CycleToolException(e);
    }
    catch(MalformedURLException e)
    {
      throw new CycleToolException(e);
    }
    catch(NotBoundException e)
    {
      throw new CycleToolException(e);
    }
    catch(SQLException e)
    {
      throw new CycleToolException(e);
    }

    /*
     * set the close operation to "do nothing" in order to allow
     * to bring up a dialog and then issue the correct action if
     * the user decides to close the window or application
     */
    this.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);

    /*
     * add a windowListener to the window
     */
    addWindowListener(new java.awt.event.WindowAdapter() {
      // Because the default close operation does nothing, the frame stays open unless askAndQuit
      // ends it.
      public void windowClosing(java.awt.event.WindowEvent ev) {
        closeWindow();
      }
    });

    OHSConfig ohsCfg = OHSConfig.getInstance();
    getContentPane().add(view_);
    setTitle("cycletool " + CycleTool.getVersion() + "  " + ohsCfg.getValue("phrs.database.server") + "/" + ohsCfg.getValue("phrs.phase1.database"));
    // pack computes the preferred size that the sizing step below reads.
    pack();

    // shift the windows diagonally
    posX_ += winPosInc_;
    posY_ += winPosInc_;

    // set size of the window
    Dimension size = getPreferredSize();
    // The window is made 200 pixels wider than its packed size.
    size.width += 200;

    // if the window position would be outside of actual screen
    // reset position to top left
    if ((posX_ + size.width > screen_.width)
        || (posY_ + size.height > screen_.height))
    {
      // Example: on a 1280-pixel-wide screen, a 1000-pixel preferred width becomes 1200, and with
      // posX_ at 120 the right edge would be 1320, so the window goes to 0,0; the next window then
      // starts at 20,20.
      posY_=0;
      posX_=0;
    }
    setLocation(posX_,posY_);
    setSize(size);

  }

  /**
   * Build sort panel on page.
   */
  private void buildSort()
  {
    // Installs a sort panel with a single button, which orders rows by cycle label.
    stdlog_.debug("buildSort");

    sortPanel_ = new DbbPanel("Sorting",1);
    sortPanel_.setAdjLabelLength(0);
    DbbSqlChunk cycleChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "label", CYCLE_);
    DbbArrowButton cycleSort = new DbbArrowButton("Cycle", cycleChunk);
    sortPanel_.addWidget(cycleSort);

    // The arrow button state is set to the string "2" and then fired, so the sort is registered
    // with the view before the first query runs.
    cycleSort.set(String.valueOf('2'));

    cycleSort.fireDbbWidgetAction();

    view_.setSortPanel(sortPanel_,BorderLayout.WEST);

  }

  /**
   * Returns the database id of the selected cycle.
   */
  public Integer getSelectedCycleId() throws ObjectNotFoundException 
  {
    // A negative row index means nothing is selected in the view, which is reported as
    // ObjectNotFoundException.
    int selectedRow = view_.getSelectedRow();
    Integer id = new Integer(0);

    if(selectedRow < 0)
    {
      throw new ObjectNotFoundException("Rows not selected");
    }

    view_.getValueAt(selectedRow, DB_ID);

    // Reads the hidden DB_ID column, which is filled by the default key chunk added in
    // buildSqlEngine.
    id = ( Integer ) view_.getValueAt(selectedRow, DB_ID);

    return id;
  }

  /**
   * Build selection list of rows for display in page.
   */
  private void buildRows()
  {
    // Builds the filter panel: period, cycle and status lists, each turned into an IN condition on
    // its column.
    stdlog_.debug("buildRows");

    DbbSqlChunk semChunk;

    String allInPi = "";
    String allPI = "";

    OHSConfig ohsCfg = OHSConfig.getInstance();

    rowPanel_ = new DbbPanel("Selection Criteria", 4); 
    // remove the standard long adjustment
    rowPanel_.setAdjLabelLength(0);
    DbbSqlOperator equalOperator = DbbSqlOperator.getEqualSqlOperator();
    DbbSqlOperator notEqualOperator = DbbSqlOperator.getNotEqualSqlOperator();

    DbbSqlOperator like = DbbSqlOperator.getLikeSqlOperator();
    DbbSqlOperator in = DbbSqlOperator.getInSqlOperator();
    DbbSqlOperator notin =  DbbSqlOperator.getNotInSqlOperator();
    DbbSqlOperator lowerThanOrEquals = DbbSqlOperator.getLowerEqOperator();
    DbbSqlOperator greaterThanOrEquals = DbbSqlOperator.getGreaterEqOperator();

    // Period filter on cycles.period, values compared as Integer.
    semChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "period", PERIOD_, 
        in, Integer.class);

    // Get semester list from database 
    Integer iList[] =  getPeriodList();
    periodWidget_ = new DbbSelectionList(PERIOD_,semChunk,iList);
    rowPanel_.addWidget (periodWidget_);

    /** ************* Cycle ************** */
    DbbSqlChunk cycleChunk=new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "id", CYCLE_, 
        in, Integer.class);
    // Use convert type to get the set of values
    String[] cycleStrings = CycleConvertType.getInstance().getCycleLabelArray();
    // Cycle filter uses cycle ids as keys while showing the labels, both arrays taken from the
    // same CycleConvertType instance.
    Integer[] sndKeys = CycleConvertType.getInstance().getCycleIdArray();
    cycleWidget_ =
      new DbbSelectionList(CYCLE_,cycleChunk ,sndKeys ,cycleStrings);
    rowPanel_.addWidget (cycleWidget_);

    /** ************* Status ************** */
    semChunk = new DbbSqlChunk(Phase1SelectStmt.stepsTable, "id", STATUS_, in,         CycleSteps.class);
    CycleSteps cycleSteps = new CycleSteps();
    String[] stepList = cycleSteps.getStepDescriptions();
    Integer[] stepIdList = cycleSteps.getStepIds();
    stepsWidget_ = new DbbSelectionList(STATUS_,semChunk,stepIdList,stepList);
    rowPanel_.addWidget(stepsWidget_);
    // The filter panel goes at the top of the view, as does the column panel.
    view_.setWherePanel(rowPanel_, BorderLayout.NORTH);

  }

  /**
   * Build columns on page. The columns should not be too long,
   * otherwise they are not visible in the window.
   */
  private void buildColumns() throws NotBoundException,MalformedURLException,SQLException,RemoteException
  {

    DbbWidget period ;
    DbbWidget cycle;
    DbbWidget submission;
    DbbWidget id;
    DbbWidget step;
    DbbWidget desc;
    DbbWidget counter;
    DbbWidget start;
    DbbWidget end;

    DbbSqlChunk periodChunk ;
    DbbSqlChunk cycleChunk ;
    DbbSqlChunk submissionChunk ;
    DbbSqlChunk idChunk ;
    DbbSqlChunk stepChunk ;
    DbbSqlChunk descChunk ;
    DbbSqlChunk counterChunk ;
    DbbSqlChunk startChunk ;
    DbbSqlChunk endChunk ;

    // Column checkboxes: each one adds or drops its cycles-table column in the select list.
    colPanel_ = new DbbPanel ("Selected Columns",
        10); 
    // remove the standard long adjustment
    colPanel_.setAdjLabelLength(0);

    DbbSqlOperator equalOperator = DbbSqlOperator.getEqualSqlOperator();

    /** **************** Period (Period) ****************** */
    periodChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "period", PERIOD_);

    period = new DbbCheckBox (PERIOD_,periodChunk);

    /** **************** Cycle ****************** */
    cycleChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "label", CYCLE_);
    cycle = new DbbCheckBox (CYCLE_,cycleChunk);

    /** **************** Submission ****************** */
    submissionChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "submission", SUBMISSION_);
    submission = new DbbCheckBox (SUBMISSION_,submissionChunk);

    /** **************** ID ****************** */
    idChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "id", ID_);
    id = new DbbCheckBox(ID_,idChunk);

    /** **************** Status ****************** */
    stepChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "step_id", STATUS_, CycleSteps.class);
    step = new DbbCheckBox(STATUS_,stepChunk);

    /** **************** Description ****************** */
    descChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "description", DESCRIPTION_);
    desc = new DbbCheckBox(DESCRIPTION_,descChunk);

    /** **************** Counter ****************** */
    counterChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "counter", COUNTER_);
    counter = new DbbCheckBox(COUNTER_,counterChunk);

    /** **************** Start date ****************** */
    startChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "date_start", STARTDATE_);

    start = new DbbCheckBox (STARTDATE_,startChunk);

    /** **************** End date ****************** */
    endChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "date_end", ENDDATE_);

    end = new DbbCheckBox (ENDDATE_,endChunk);

    // Only period, cycle, description, status and counter are placed on the panel.
    colPanel_.addWidget(period);
    colPanel_.addWidget(cycle);
    colPanel_.addWidget(desc);
    colPanel_.addWidget(step);
    colPanel_.addWidget(counter);

    // cycle, description and status are turned on by default
    cycle.set("on");
    // Each default column is switched on and fired, so the view knows about it before the first
    // query; set alone would only change the checkbox.
    cycle.fireDbbWidgetAction();
    desc.set("on");
    desc.fireDbbWidgetAction();

    step.set("on");
    step.fireDbbWidgetAction();

    // Installed after the defaults are fired, so the panel appears with those columns already on.
    view_.setColumnsPanel(colPanel_,BorderLayout.NORTH);

  }

  /* ########## SortPanel ############# */
  /**
   * Factory for the sort panel.
   */
  private DbbPanel makeSortPanel()
  {
    DbbWidget period;
    DbbSqlChunk periodChunk;

    DbbWidget cycle;
    DbbSqlChunk cycleChunk;

    DbbWidget progId;
    DbbSqlChunk progIdChunk;

    periodChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "Period", PERIOD_);
    period = new DbbArrowButton (PERIOD_,periodChunk);

    cycleChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "label", CYCLE_);
    cycle = new DbbArrowButton (CYCLE_,cycleChunk);

    progIdChunk = new DbbSqlChunk(Phase1SelectStmt.cyclesTable, "id", ID_);
    progId = new DbbArrowButton (ID_,progIdChunk);


    // Only the period and cycle buttons go on this panel, and it is returned rather than installed
    // on view_, unlike buildSort.
    DbbPanel sortPanel = new DbbPanel("Sorting", 1);
    sortPanel.setAdjLabelLength(0);

    sortPanel.addWidget(period);
    sortPanel.addWidget(cycle);

    //set initial sorting
    cycle.set(String.valueOf('2'));
    cycle.setEnabled(true);
    cycle.fireDbbWidgetAction();
    return sortPanel;
  }


  /**
   * Specific to this application.
   */
  private void buildMenu() throws ObjectIOException
  {
    // The menu bar is attached to the frame before its menus are added to it.
    JMenuBar menuBar = new JMenuBar();
    this.setJMenuBar(menuBar);

    // File comes first, then ESOFORM Management, which is also the order on the bar.
    createFileMenu(menuBar);
    createEsoformManagementMenu(menuBar);
  }

  /**
   * Creates the file menu of the menu bar
   */
  private void createFileMenu(JMenuBar menuBar) throws ObjectIOException 
  {
    JMenu fileMenu = new JMenu("File");

    // Labelled "Exit", so CloseAction takes its askAndQuit branch rather than closeWindow.
    fileMenu.add(new CloseAction(this,this, "Exit"));
    menuBar.add(fileMenu);
  }

  /**
   * Creates the ESOFORM-related actions.
   */
  private void createEsoformManagementMenu(JMenuBar menuBar) 
  {
    JMenu esoformMenu = new JMenu("ESOFORM Management");

    // Every ESOFORM action gets this frame, view_, the "cycletool" name and its menu label.
    esoformMenu.add(new CreateCycleConfigAction(this, view_, "cycletool", "Generate Config.sty"));
    esoformMenu.add(new DeployCycleAction(this, view_, "cycletool","Deploy Receiver Config"));

    // Separators split the menu into generate and deploy, create, and delete groups.
    esoformMenu.addSeparator();
    // Add entries
    esoformMenu.add(new AddBaselineAction(this, view_, "cycletool", "Create Baseline"));
    esoformMenu.add(new AddLambdaAction(this, view_, "cycletool","Create lambda"));
    esoformMenu.add(new AddTelescopeAction(this, view_, "cycletool", "Create Telescope"));
    esoformMenu.add(new AddInstrumentAction(this, view_, "cycletool","Create Instrument"));
    esoformMenu.add(new AddInterfInstrumentAction(this, view_, "cycletool","Create Interferometric Instr"));

    esoformMenu.addSeparator();

    // Delete entries
    esoformMenu.add(new DeleteBaselineAction(this, view_, "cycletool", "Delete Baseline"));
    esoformMenu.add(new DeleteLambdaAction(this, view_, "cycletool","Delete lambda"));
    esoformMenu.add(new DeleteTelescopeAction(this, view_, "cycletool", "Delete Telescope"));
    esoformMenu.add(new DeleteInstrumentAction(this, view_, "cycletool","Delete Instrument"));
    esoformMenu.add(new DeleteInterferometricInstrAction(this, view_, "cycletool","Delete Interferometric Instr"));

    menuBar.add(esoformMenu);
  }


  /**
   * Close the window properly.
   */
  final void closeWindow()
  {
    // Both the window close button and CloseAction end here, so quitting is decided in one place.
    CycleTool.askAndQuit();
  }

  /**
   * Menu action that picks its behaviour from its own label string; only the exact label "Close"
   * goes through the window's closeWindow.
   */
  static class CloseAction extends ActionSuperclass 
  {
    String closeOrExit_;
    CycleToolDbWin cycleWin;

    public CloseAction(CycleToolDbWin parent, JFrame parentFrame, String closeOrExit) 
    {
      super(parentFrame, closeOrExit);
      cycleWin = parent;
      closeOrExit_ = closeOrExit;
    }

    public void actionPerformedImpl(java.awt.event.ActionEvent e)
    {
      // Comparison is case-sensitive, so "close" takes the askAndQuit branch.
      if (closeOrExit_.equals("Close"))
      {
        cycleWin.closeWindow();
      }
      else
      {
        CycleTool.askAndQuit();
      }
    }
  }

  /**
   * Initialize Integer list with a single 0 value.
   * Used if the period list could not be read.
   */
  private Integer[] initializeIntegerArray()
  {
    // A single entry keeps the period selection list non-empty when the database read fails.
    Integer[] returnValues = new Integer[1];
    returnValues[0] = new Integer(0);

    return returnValues;
  }


  /**
   * Get list of periods starting from the configured minimum period.
   * The result is cached in periodList_.
   */
  private Integer[] getPeriodList()
  {
    OHSConfig ohsCfg = OHSConfig.getInstance();

    // Falls back to period 60 when phrs.min.period is not configured.
    int minPeriod = ohsCfg.getInteger("phrs.min.period", 60);

    // Only the first call reads the database; a failure stores the one-zero array, so it is not
    // retried later.
    if(periodList_ == null)
    {
      try
      {
        DBdataHelper dbHelper = DBdataHelper.getInstance();

        // Reads the periods from minPeriod onward with the query built by
        // Phase1SelectStmt.selPeriods.
        periodList_ = dbHelper.readIntObjArray(Phase1SelectStmt.selPeriods(minPeriod));
      }
      catch(Exception e)
      {
        // The exception is logged with its message and stack, then the fallback list replaces the
        // result.
        stdlog_.warn(" not retrieved.\n"
            + " Error message: " + e.getMessage(), e);
        // If the data was not successfully retrieved
        periodList_ = initializeIntegerArray();
      }
    }

    return periodList_;
  }

}
