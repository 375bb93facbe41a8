/*
 * Starts a Swing desktop tool that queries proposal and observing-run records and shows the
 * results in one DbbView. The constructor does all the startup work in a fixed order:
 * configuration, persistence and connection pool, the choice between a local database session and
 * an RMI engine, the table descriptors, and an SQL engine that carries the join conditions. It
 * then builds the column, selection-criteria and sorting panels, and finally the menu bar. Each
 * panel widget wraps DbbSqlChunk objects that name a table, a column, a label and sometimes an
 * operator and a value type, so the view can build its query from whatever the user picks. The
 * instance fields are the shared state. Later builders read what earlier ones set, and listeners
 * on the period, observatory and telescope widgets keep the dependent lists and the affiliation
 * period in step.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.border.BevelBorder;

import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.DelConfigAction;
import org.renvivel.ohs.apps.actions.SaveConfigAction;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbRadioList;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbSpinnerInt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.dbb.client.DbbWidgetEvent;
import org.renvivel.ohs.dbb.client.DbbWidgetListener;
import org.renvivel.ohs.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlChunkGroupMember;
import org.renvivel.ohs.dbb.sql.DbbSqlChunkQueryMember;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.gui.widgets.dbb.DbbCoordinateTextField;
import org.renvivel.ohs.gui.widgets.dbb.DbbIntegerTextField;
import org.renvivel.ohs.gui.widgets.dbb.OHSDbbTextField;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.actions.AddUserAction;
import org.renvivel.ohs.phrs.actions.ChangePanelAction;
import org.renvivel.ohs.phrs.actions.ChangeRefereeAction;
import org.renvivel.ohs.phrs.actions.ChangeTelInstrAction;
import org.renvivel.ohs.phrs.actions.CheckPanelDistrAction;
import org.renvivel.ohs.phrs.actions.CheckRefDistrAction;
import org.renvivel.ohs.phrs.actions.DefCutOffAction;
import org.renvivel.ohs.phrs.actions.DelRefereesAction;
import org.renvivel.ohs.phrs.actions.EditMailProgAction;
import org.renvivel.ohs.phrs.actions.EditUserAction;
import org.renvivel.ohs.phrs.actions.IgnoredAction;
import org.renvivel.ohs.phrs.actions.IgnoredUnsetAction;
import org.renvivel.ohs.phrs.actions.LargeToNormalAction;
import org.renvivel.ohs.phrs.actions.MissingFigPropAction;
import org.renvivel.ohs.phrs.actions.MvUserProgAction;
import org.renvivel.ohs.phrs.actions.NormalToLargeAction;
import org.renvivel.ohs.phrs.actions.PrintedAction;
import org.renvivel.ohs.phrs.actions.PrintedUnsetAction;
import org.renvivel.ohs.phrs.actions.RefereeDistrAction;
import org.renvivel.ohs.phrs.actions.ScheduleAction;
import org.renvivel.ohs.phrs.actions.SendProposalAction;
import org.renvivel.ohs.phrs.actions.SetCutOffAboveAction;
import org.renvivel.ohs.phrs.actions.SetCutOffBelowAction;
import org.renvivel.ohs.phrs.actions.ShowNotRatedRun;
import org.renvivel.ohs.phrs.actions.ShowProposalAction;
import org.renvivel.ohs.phrs.actions.SubpanelDistrAction;
import org.renvivel.ohs.phrs.actions.UnscheduleAction;
import org.renvivel.ohs.phrs.common.ExitPanel;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.Encrypt;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SplashScreen;

public class ViewPro extends OHSApplication {

  /**
   * Must stay equal to the label "DB ID" that setSqlDefaults gives the default programmes.id
   * column, because the constructor hides that column by looking up this label.
   */
  public static final String DB_ID    = "DB ID";
  /**
   * Label of the hidden run-id column built in buildColumns. The constructor hides the table
   * column with this label, so the label and the chunk must agree.
   */
  public static final String RUN_ID   = "RunidHide";

  /**
   * Passed to the application init as its title.
   */
  public static final String title_ = "ViewPRO";
  /**
   * When non-null, the constructor runs this action once, after the view and menus exist and
   * before the frame is shown.
   */
  ActionSuperclass actionMenuDefault_;

  // Sql tables
  DbbSqlTable programmesTable_;
  /**
   * Table descriptors are created in buildTables. setSqlDefaults uses them for join conditions and
   * every panel builder uses them for chunks, so buildTables must run before any of those methods.
   */
  DbbSqlTable runsTable_;
  DbbSqlTable instSetupTable_;
  DbbSqlTable telescopeTable_;
  DbbSqlTable ratedTable_;
  DbbSqlTable usersTable_;
  DbbSqlTable proposedTable_;
  DbbSqlTable schedRepTable_;
  DbbSqlTable targetsTable_;
  DbbSqlTable affiliationsTable_;
  DbbSqlTable cyclesTable_;

  /**
   * Top-level frame. It is the owner passed to every menu action and dialog, so it is created
   * before buildMenu runs.
   */
  JFrame viewProWin_;

  // remote server
  public static String RMI_SERVER_URL="";

  // the sql engine
  DbbSqlEngine sqle_;

  // Sql chunks
  DbbSqlChunk affiliationPeriodChunk_;

  /**
   * Period spinner in the selection panel. Its listeners reload the telescope and instrument lists
   * and copy its value into affiliationPeriodChunk_.
   */
  DbbSpinnerInt periodWidget_;
  /**
   * These selection lists are assigned in buildRows. The cut-off actions in buildMenu receive
   * telCodeW_, panelW_, opcSubpanelW_ and obsModeW_, so buildRows must run before buildMenu or
   * those actions get null.
   */
  DbbSelectionList telCodeW_;
  DbbSelectionList instCodeW_;
  DbbSelectionList panelW_;
  DbbSelectionList opcSubpanelW_;
  DbbSelectionList obsModeW_;
  DbbSelectionList obsCodeW_;

  /**
   * Holds the engine, the three panels, the result table and the menu bar. Most menu actions
   * receive it so they can act on the current results.
   */
  DbbView      view_;


  // DbbPanels for the DbbView object
  DbbPanel colPanel_;
  /**
   * Columns, criteria and sorting panels. SaveConfigAction stores their state, and
   * ConfigValuesAction writes stored values back into them.
   */
  DbbPanel rowPanel_;
  DbbPanel sortPanel_;
  DbbPanel menuPanel_;

  /**
   * Path of the menu configuration file read from key phrs.config.configMenu. The same path is
   * handed to the Save and Delete actions of the Options menu.
   */
  String helperConfFile_;

  /**
   * log4j category for the whole class. It is created in a static initializer through loadClass,
   * so a missing class here fails class initialisation with an Error.
   */
  private static org.apache.log4j.Category stdlog_ = org.apache.log4j.Category.
      getInstance(loadClass("org.renvivel.ohs.phrs.viewpro.ViewPro"));

  // true when the sql engine is reached via RMI
  protected static boolean REMOTE;

  /**
   * Runs the whole startup. Any failure in configuration, storage setup or engine construction is
   * logged and ends the process with System.exit(0), so the frame never appears in those cases.
   */
  protected ViewPro(String[] args) {
    OHSApplication theApplication = OHSApplication.getApplication();
    OHSConfig cfg = OHSConfig.getInstance();
        try {
          // viewpro.cf must be loaded first, because the init call below reads
          // phrs.database.server and phrs.phase1.database to build the description string.
          cfg.addParamfile("config/viewpro.cf");
        }
        catch (Exception e ) {
            stdlog_.error("Error in config file",e);
            System.exit(0);
        }
    theApplication.init(title_, "ViewPRO",
                        ViewProVersion.getVersion() + "  " +
                        cfg.getValue("phrs.database.server") + "/" +
                        cfg.getValue("phrs.phase1.database"));
    // The argument count decides between local and remote engine further down. It is read here
    // before args is used anywhere else.
    int argc = args.length;
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    toolkit.getScreenSize();
    // Show splash screen
    SplashScreen splashScreen = new SplashScreen( OHSApplication.getShortDesc() + " loading...");

    // The splash stays visible until just before the frame is packed and shown at the end of the
    // constructor.
    splashScreen.setVisible(true);
    // Every date handled through the default time zone from here on is interpreted in UTC,
    // whatever the host setting is.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

    // Sleeps 100 ms on the startup thread. An interrupt is ignored and startup simply continues.
    try { Thread.currentThread().sleep(100); } catch(InterruptedException ex) {}

    // Loading config file for the menu
    try {
      // If reading the key or loading the file fails, the catch block writes a file holding one
      // empty line at that path and loads it again. A failure in that second attempt is only
      // logged.
      helperConfFile_ = cfg.getValue("phrs.config.configMenu");
      cfg.addParamfile(helperConfFile_);
    }
    catch(Exception e) {

      stdlog_.warn("Cannot open conf file: key> phrs.config.configMenu \"" +
                           helperConfFile_ + "\"");
      stdlog_.warn("Try to open it ");
      try {
        // Creates or overwrites the file at helperConfFile_. It is closed before addParamfile so
        // the written content is on disk when it is read.
        java.io.PrintWriter out = new java.io.PrintWriter(new java.io.FileWriter(helperConfFile_));
        out.println("");
        out.close();
        cfg.addParamfile(helperConfFile_);
      }
      catch(Exception ee) {
        stdlog_.error("File \"" + helperConfFile_ + "\" not created",ee);
      }
    }

    // Order matters here: the persistence config must be set before storage is initialised, and
    // the pool properties and database/owner definition must be in place before buildRows runs its
    // Phase1SelectStmt lookups.
    try {
      Config.setCfg(new PhrsPersistCfg());
      initialiseStorage();

      ObjectFactory.setFactory(new ObjectFactory());

      setupConnectionPool();

      Phase1SelectStmt.defineTableDb(cfg.getValue("phrs.phase1.database"),
                                     cfg.getValue("phrs.phase1.owner"));
    }
    catch(Exception ee) {
          stdlog_.error("Error in config file",ee);
      System.exit(0);
    }

    // Look and feel and default resources are applied before the first Swing component of the main
    // window is created.
    setLookAndFeel();
    setDefaultGUIResources();

    // Created before the argument check so every later builder can use it as owner. If the check
    // exits, the frame is never shown.
    viewProWin_ = new JFrame(OHSApplication.getShortDesc());

    // Choice local or remote server
    String usage = "Usage: ViewPro [rmi_server_url]";
    usage += "\n - Example: ViewPro [ //dbbserver.example/DBB ]";

    // With no argument the engine connects locally; with one argument such as //host/DBB it goes
    // through RMI to that URL; with more arguments the usage text is logged and the process exits.
    if (argc > 1) {
     stdlog_.error(usage);
      System.exit(0);
    } else if(argc == 1) {
      REMOTE = true;
      RMI_SERVER_URL = args[0];
    } else {
      REMOTE = false;
    }
    // Add the closing window action
    WindowAdapter closeWindow = new WindowAdapter() {
      // Closing the window takes the same exit path as the File > Quit item.
      public void windowClosing(WindowEvent e) {
        ExitPanel.exitAction();
      }
    };
    viewProWin_.addWindowListener(closeWindow);

    // tables and sql engine
    buildTables();
    // Must follow buildTables, because setSqlDefaults builds its default column and join
    // conditions from the table fields.
    buildSqlEngine();

    // build the view
    view_ = new DbbView(sqle_);
    // Panel order: columns, then rows (which creates periodWidget_ and the selection lists), then
    // sort, and only then the menu, whose actions need those widgets and panels.
    buildColumns();
    buildRows();
    buildSort();
    buildMenu();
    configViewAppearance();
    // Listener makes period <-> affiliations period synonymous
    periodWidget_.addListener(new DbbWidgetListener() {
      // Copies the spinner value into the affiliation period chunk, so the Country PI column uses
      // the same period as the Period criterion.
      public void dbbWidgetAction(DbbWidgetEvent ev) {
        affiliationPeriodChunk_.setValue(periodWidget_.get());
      }
    });
    // Called after all period listeners, including those from buildRows and the one just above,
    // are registered, so any notification it raises reaches each of them.
    periodWidget_.stateChanged();

    // Place the view in the top level frame
    viewProWin_.getContentPane().add(view_);

    // Add "Display Text" button
    javax.swing.JButton displayButton = new javax.swing.JButton("Display Text...");
    // This action receives both the frame and the view, so it can reach the current result table.
    displayButton.addActionListener(new org.renvivel.ohs.phrs.actions.DisplayTextAction(viewProWin_, view_,
        "Display Text... "));

    // The button is placed in the view's summary area rather than in a menu.
    view_.addSummaryButton(displayButton);

    // Hide the id columns
    view_.getTable().hideColumn(RUN_ID);
    // Hides the id columns by label. Their data stays in the table model for actions that need row
    // identities, but they are not shown.
    view_.getTable().hideColumn(DB_ID);


    // The ActionEvent is built with id 0 and an empty command string. Only the source is
    // meaningful here.
    if (actionMenuDefault_ != null) {
      actionMenuDefault_.actionPerformedImpl(new java.awt.event.ActionEvent(
          actionMenuDefault_, 0, ""));
    }
    // The splash is disposed before the frame becomes visible, so both never show at the same
    // time.
    splashScreen.setVisible(false);
    splashScreen.dispose();
    JFrame failWin_ = null;

// pack sizes the frame to the preferred sizes of the panels, widgets and menu bar built above.
viewProWin_.pack();
viewProWin_.setVisible(true);

  }

  /**
   * This method builds the persistence layer storage and retrieval mechanism.
   *
   * @throws ObjectIOException for any data related problem
   */
  private static void initialiseStorage() throws ObjectIOException {

    // Get the persistence layer object
    PhrsObjectManager pom = PhrsObjectManager.getObjectManager();

    // Create the phase 1 database storage object
    OpcDbaseMgr efs = new OpcDbaseMgr();

    // Attach the storage medium to the persistence layer
    pom.setStorageManager(Media.PHASE1_DB, efs);

  }




  //----------------------------------
  //          CONFIG VIEW APPEARANCE
  //----------------------------------
  /**
   * Applies the configured graphic properties to the result table.
   */
  private void configViewAppearance() {

    // Must run after the view exists. The whole configuration node phrs.viewpro.table is passed
    // through as graphic properties.
    OHSConfig configuration = OHSConfig.getInstance();
    view_.getTable().setGraphicProperties(configuration.getNode(
        "phrs.viewpro.table"));
  }

  //----------------------------------
  //          BUILD TABLES
  //----------------------------------

  /**
   *
   * Builds Tables
   *
   */
  private void buildTables() {
    // Each descriptor combines the configured database name, the schema string and one table name.
    // Nothing is read from the database here.
    stdlog_.debug("buildTables");
    String schema = "";
    // The same phrs.phase1.database value is also used for the local connection URL in
    // buildSqlEngine.
    String dataBaseTable = OHSConfig.getInstance().getValue("phrs.phase1.database");
    // Creation order has no effect; the descriptors only need to exist before setSqlDefaults and
    // the panel builders run.
    programmesTable_ = new DbbSqlTable(dataBaseTable,schema,"obs_programmes" );
    instSetupTable_ = new DbbSqlTable(dataBaseTable,schema,"ins_setup" );
    runsTable_ = new DbbSqlTable(dataBaseTable, schema, "obs_runs");
    telescopeTable_ = new DbbSqlTable(dataBaseTable,schema,"opc_telescopes" );
    ratedTable_ = new DbbSqlTable(dataBaseTable,schema,"rated" );
    usersTable_ = new DbbSqlTable(dataBaseTable,schema,"eso_users" );
    cyclesTable_ = new DbbSqlTable(dataBaseTable,schema,"cycles" );
    proposedTable_ = new DbbSqlTable(dataBaseTable,schema,"proposed" );
    schedRepTable_ = new DbbSqlTable(dataBaseTable,schema,"sched_rep" );
    targetsTable_ = new DbbSqlTable(dataBaseTable,schema,"targets" );
    affiliationsTable_ = new DbbSqlTable(dataBaseTable,schema,"user_affiliations" );
  }

  //----------------------------------
  //             BUILD MENU
  //----------------------------------

  /**
   * This Method builds menu
   *
   *
   */
  private void buildMenu() {

    // Builds all menus and attaches the bar to the view, so it needs every panel and selection
    // widget to exist already.
    stdlog_.debug("buildMenu");
    // Only "y" or "Y" adds the five editing menus (Proposal, Run, User, Opc, Cut-Off). Any other
    // value leaves only File and Options.
    String showMenu = OHSConfig.getInstance().getValue("phrs.viewpro.showMenu");


    JMenuBar mbar = new JMenuBar();
    mbar.setBorder(new BevelBorder(BevelBorder.RAISED));

    createFileMenu(mbar);

    // The editing menus are added between File and Options, in this order, which is their order on
    // the bar.
    if(showMenu.equals("y") || showMenu.equals("Y")) {
      createProposalMenu(mbar);
      createRunMenu(mbar);
      createUserMenu(mbar);
      createOpcMenu(mbar);
      createCutoffMenu(mbar);
    }
    // Options is always built last, so it sits at the right end of the bar and can apply the
    // default saved layout after all panels exist.
    createOptMenu(mbar);
    // The bar belongs to the view, not to the frame directly.
    view_.setMenuBar(mbar);

  }

  /**
   * Add the File Menu
   */
  private void createFileMenu(JMenuBar mbar) {

    // File holds only Quit.
    JMenu fileMenu = new JMenu("File");
    stdlog_.debug("createFileMenu");
    JMenuItem item;

    // Quit calls the same exit routine as the window-closing listener. It is bound to Ctrl+Q with
    // mnemonic Q.
    item = fileMenu.add(
        new ActionSuperclass(viewProWin_, "Quit") {
      public final void actionPerformedImpl(ActionEvent e) {
       ExitPanel.exitAction();
      }
    });
    item.setMnemonic('Q');
    item.setAccelerator(javax.swing.KeyStroke.getKeyStroke('Q',
                                                           InputEvent.
                                                           CTRL_MASK, false));
    mbar.add(fileMenu);
  }

  /**
   * Add the Opc Menu
   */

  private void createOpcMenu(JMenuBar mbar) {
    // Opc menu: subpanel distribution (Ctrl+O), panel and referee distribution checks, referee
    // changes, and the not-rated runs list.
    JMenuItem item;
    JMenu menu = new JMenu("Opc");

    // Sub Panel distribution
    item = menu.add(new SubpanelDistrAction(viewProWin_, "OPC subpanel distr..."));
    // Ctrl+O is used only here. The other shortcuts in the bar are Q, E, U, C, L, S, P and R.
    item.setMnemonic('O');
    item.setAccelerator(javax.swing.KeyStroke.getKeyStroke('O',
        InputEvent.CTRL_MASK,
        false));

    // Check for panel distribution
    menu.add(new CheckPanelDistrAction(viewProWin_, "Check panel distribution..."));
    // Distribution and check actions receive only the frame, while the referee add/remove actions
    // below also get the view to work on selected rows.
    menu.add(new RefereeDistrAction(viewProWin_, "Distribute referees..."));
    menu.add(new CheckRefDistrAction(viewProWin_, "Check referees distribution..."));
    // add or change referees
    menu.add(new ChangeRefereeAction(viewProWin_, view_, "Add change referees "));
    // remove referees
    menu.add(new DelRefereesAction(viewProWin_, view_, "Remove referees "));
    // The menu is attached before its last item is added. A JMenu holds its items by reference, so
    // that item still appears.
    mbar.add(menu);

    // Show not rated runs
    menu.add(new ShowNotRatedRun(viewProWin_,
                                 "Show not rated runs..."));
  }
  /**
   * Add the Cut off Menu
   */

  private void createCutoffMenu(JMenuBar mbar) {

    // Cut-Off menu. Its two placement actions need the selection widgets that buildRows created.
    ActionSuperclass defCoff;
    ActionSuperclass sCutAbove;
    ActionSuperclass sCutBelow;

    JMenu menu = new JMenu("Cut-Off");

    defCoff = null;
    sCutAbove = null;
    sCutBelow = null;

    // created but not placed in the menu
    defCoff = new DefCutOffAction(viewProWin_, view_, "Define cut-off values");

    // Gets the live telescope, panel, subpanel and observing-mode widgets, not copies of them. The
    // action therefore sees whatever the user has selected at the moment it runs.
    sCutAbove = new SetCutOffAboveAction(viewProWin_, view_, "Place cutoff above",
                                         telCodeW_,
                                         panelW_,
                                         opcSubpanelW_,
                                         obsModeW_);
    // Items appear in the order added: above first, then below.
    menu.add(sCutAbove);

    sCutBelow = new SetCutOffBelowAction(viewProWin_, view_, "Place cutoff below",
                                         telCodeW_,
                                         panelW_,
                                         opcSubpanelW_,
                                         obsModeW_);
    // Only the two placement actions end up in this menu.
    menu.add(sCutBelow);
    mbar.add(menu);
  }
  /**
   * Add the User Menu
   */

  private void createUserMenu(JMenuBar mbar) {

    // User menu: add, edit and replace user. None of these actions receives the view, only the
    // frame.
    ActionSuperclass aesoUser = null;
    ActionSuperclass eesoUser = null;
    ActionSuperclass mesoUser = null;

    // Menu label "User". Its three items are added below in display order.
    JMenu menu = new JMenu("User");

    aesoUser = null;
    eesoUser = null;
    mesoUser = null;

    // Each action is stored in a local variable and added in the same expression. The menu item is
    // what makes it reachable.
    menu.add(aesoUser = new AddUserAction(viewProWin_, "Add user"));
    menu.add(eesoUser = new EditUserAction(viewProWin_, "Edit user"));
    menu.add(mesoUser = new MvUserProgAction(viewProWin_, "Replace user"));
    mbar.add(menu);
  }

  /**
   * Add the Run Menu
   */
  private void createRunMenu(JMenuBar mbar) {

    // Run menu: change telescope/instrument, and mark runs as scheduled or non-scheduled. Each
    // action gets the view to act on selected rows.
    ChangeTelInstrAction ctiAction;
    ScheduleAction schdAction;
    UnscheduleAction usdAction;

    JMenu menu = new JMenu("Run");

    ctiAction = null;
    schdAction = null;
    usdAction = null;

    // Items appear in the order added.
    menu.add(ctiAction = new ChangeTelInstrAction(viewProWin_, view_, "New telescope/instrument"));
    mbar.add(menu);
    menu.add(schdAction = new ScheduleAction(viewProWin_, view_, "Mark as scheduled"));
    menu.add(usdAction = new UnscheduleAction(viewProWin_, view_, "Mark as non-scheduled"));
    // Container.add removes a component from its current parent before adding it, so this second
    // call leaves a single Run menu at the end of the bar.
    mbar.add(menu);

  }

  /**
   * Add the Proposal Menu
   */

  private void createProposalMenu(JMenuBar mbar) {

    // Proposal menu. Its actions all receive the view. Shortcuts are Ctrl+E, U, C, L, S, P and R.
    ActionSuperclass igAction = null;
    ActionSuperclass igUnsetAction = null;
    ActionSuperclass chDlyAction = null;
    ActionSuperclass chMailProgAction = null;
    ActionSuperclass lnAction = null;
    ActionSuperclass nlAction = null;
    ActionSuperclass prAction = null;
    ActionSuperclass prUnsetAction = null;
    ActionSuperclass shAction = null;
    ActionSuperclass prnAction = null;
    ActionSuperclass rspropAction = null;
    ActionSuperclass showmissFigAction = null;

    // Dividers made of dash comments group the items only in the source. The single visual
    // separator comes after Unset printed.
    JMenu menu = new JMenu("Proposal");

    igAction = null;
    igUnsetAction = null;
    chDlyAction = null;
    chMailProgAction = null;
    lnAction = null;
    nlAction = null;
    prAction = null;
    prUnsetAction = null;
    shAction = null;
    prnAction = null;
    rspropAction = null;
    showmissFigAction = null;

    JMenuItem item;

    // Ignored set and unset are bound to Ctrl+E and Ctrl+U.
    item = menu.add(igAction = new IgnoredAction(viewProWin_, view_, "Set ignored"));
    item.setMnemonic('E');
    item.setAccelerator(javax.swing.KeyStroke.getKeyStroke('E',
      InputEvent.CTRL_MASK, false));

    item = menu.add(igUnsetAction = new IgnoredUnsetAction(viewProWin_, view_, "Unset ignored"));
    item.setMnemonic('U');
    item.setAccelerator(javax.swing.KeyStroke.getKeyStroke('U',
      InputEvent.CTRL_MASK, false));

    // ---------------------------------------------------


    item = menu.add(chDlyAction = new ChangePanelAction(viewProWin_, view_,
        "Change panel"));
    item.setMnemonic('C');
    item.setAccelerator(javax.swing.KeyStroke.getKeyStroke('C',
        InputEvent.CTRL_MASK, false));

    // Change main email
    menu.add(chMailProgAction = new EditMailProgAction(viewProWin_, view_, "Change email"));

    // ---------------------------------------------------

    menu.add(lnAction = new LargeToNormalAction(viewProWin_, view_, "Large to normal"));

    // Only Normal to large has a shortcut (Ctrl+L). Large to normal is reachable through the menu
    // alone.
    item = menu.add(nlAction = new NormalToLargeAction(viewProWin_, view_, "Normal to large"));
    item.setMnemonic('L');
    item.setAccelerator(javax.swing.KeyStroke.getKeyStroke('L',
      InputEvent.CTRL_MASK, false));
    // ---------------------------------------------------
    // Printing
    menu.add(prAction = new PrintedAction(viewProWin_, view_, "Set printed"));
    menu.add(prUnsetAction = new PrintedUnsetAction(viewProWin_, view_, "Unset printed"));

    // Separates the state-changing items above from the display, print and send items below.
    menu.addSeparator();

    // ---------------------------------------------------
    // Display proposal
    item = menu.add(shAction = new ShowProposalAction(viewProWin_, view_,
        "Show", "preview"));
    // ShowProposalAction is used twice: "preview" mode for Show (Ctrl+S) here, and "print" mode
    // for Print (Ctrl+P) below.
    item.setMnemonic('S');
    item.setAccelerator(javax.swing.KeyStroke.getKeyStroke('S',
        InputEvent.CTRL_MASK, false));
    // ---------------------------------------------------
    // Print proposal

    item = menu.add(prnAction = new ShowProposalAction(viewProWin_, view_,
        "Print", "print"));
    // Same action class as Show, with mode string "print".
    item.setMnemonic('P');
    item.setAccelerator(javax.swing.KeyStroke.getKeyStroke('P',
        InputEvent.CTRL_MASK, false));
    // ---------------------------------------------------
    // Send proposal

    item = menu.add(rspropAction = new SendProposalAction(viewProWin_, view_,
        "Send to"));
    // Send to is bound to Ctrl+R.
    item.setMnemonic('R');
    item.setAccelerator(javax.swing.KeyStroke.getKeyStroke('R',
        InputEvent.CTRL_MASK, false));
    // ---------------------------------------------------
    // Show proposals with missing figures
    menu.add(showmissFigAction = new MissingFigPropAction(viewProWin_, view_,
        "Show missing fig."));

    // The menu is attached after all items are added.
    mbar.add(menu);
  }

  /**
   * Add the Options  Menu
   */

  private void createOptMenu(JMenuBar mbar) {

    // Options menu. It saves and deletes panel layouts in helperConfFile_, lists the stored
    // layouts and applies a default one.
    JMenu menu = new JMenu("Options");
    SaveConfigAction colAction = null;
    DelConfigAction delOptAction = null;

    // Add save menu
    String key = "phrs.viewpro.menu"; // the key to read from menu
    // Label of the save item, shown as "Save new".
    String label = "Save new";
    // Saves the current state of the rows, columns and sort panels under key
    // "start.phrs.viewpro.menu" in the helper file.
    colAction = new SaveConfigAction(viewProWin_, menu, rowPanel_,colPanel_,sortPanel_,"start." + key, helperConfFile_,label, false);
    menu.add(colAction);
    // Add delete menu
    label = "Delete";
    // Uses the literal "start.phrs.viewpro.menu", which equals "start." + key above, so it deletes
    // entries from the same group that the save action writes.
    delOptAction = new DelConfigAction(viewProWin_, menu,
                                       "start.phrs.viewpro.menu",
                                       helperConfFile_, label, false);
    // Both actions share one menu map, so an entry added by Save new can be found and removed by
    // Delete.
    delOptAction.setMenuMap(colAction.getMenuMap());
    // Save and Delete sit above the separator; the stored layout entries are added below it.
    menu.add(delOptAction);

    menu.addSeparator();

    // Add the stored menus
    colAction.addMenus(key);
    // Stored layouts are read from both groups, "phrs.viewpro.menu" and "start.phrs.viewpro.menu".
    // Each becomes a menu entry after the separator.
    colAction.addMenus("start." + key);
    // Apply the default menu
    colAction.applyDefault(key + "Default");
    mbar.add(menu);
  }


  /**
   * Reads the "cols", "rows" and "sort" children of the given node and wraps them in an action
   * that restores those values into the three panels.
   */
  ActionSuperclass getMenuSetUpFromConfig(GTreeNode gT, String name) {

    GTreeNode cols = gT.getChild("cols");
    GTreeNode rows = gT.getChild("rows");
    GTreeNode sort = gT.getChild("sort");

    return new ConfigValuesAction(this, viewProWin_, name, cols, rows, sort);
  }

  /**
   * Menu action that holds one stored layout. When triggered, it pushes the stored values into the
   * columns, rows and sort panels through the ViewPro instance.
   */
  public static class ConfigValuesAction extends ActionSuperclass {
    private ViewPro viewPro;
    GTreeNode colNames_;
    GTreeNode rowNames_;
    GTreeNode sortNames_;
    public ConfigValuesAction(ViewPro vp, JFrame frame, String label,
                              GTreeNode colNames, GTreeNode rowNames,
                              GTreeNode sortNames) {
      // The superclass receives the frame as owner and the label as menu text.
      super(frame, label);
      viewPro = vp;
      viewPro = vp;
      colNames_ = colNames;
      rowNames_ = rowNames;
      sortNames_ = sortNames;
    }
    public final void actionPerformedImpl(java.awt.event.ActionEvent event) {
      // Writes columns, then rows, then sort. Each panel receives its own node from the stored
      // layout.
      viewPro.colPanel_.setValueWidgets(colNames_);
      viewPro.rowPanel_.setValueWidgets(rowNames_);
      viewPro.sortPanel_.setValueWidgets(sortNames_);
    }
  }

  /**
   * Makes every widget of the panel visible again, then repaints and revalidates both the view and
   * the panel so the layout shows the change. The panel must not be null.
   */
  private void setPanelDefConfiguration(DbbPanel panel) {
    stdlog_.debug("Reset to default configuration");
    DbbWidget[] widgets = null;
    if (panel != null) widgets = panel.getAllWidgets();
    stdlog_.debug("number widgets:"+widgets.length);
    // Visibility only; the widgets keep their values.
    for (int i = 0; i < widgets.length; i++) {
      widgets[i].setVisible(true);
    }
    view_.repaint();
    view_.validate();
    panel.repaint();
    panel.validate();
  }

  /**
   * Hides every widget, then shows those whose label text equals one of widgetNames. The value at
   * the same index is set when values has that index. Example: names {"PI","Title"} with values
   * {"X*"} shows PI set to X* and Title unchanged, and hides everything else.
   */
  private void setPanelConfiguration(DbbPanel panel,
                                     String[] widgetNames, String[] values) {
    stdlog_.debug("Modifying panel configuration");
    DbbWidget[] widgets = null;
    if (panel != null) widgets = panel.getAllWidgets();
    for (int i = 0; i < widgets.length; i++) {
      widgets[i].setVisible(false);
      for  (int j = 0; j < widgetNames.length; j++) {
        // Comparison is exact and case-sensitive on the label text. If a label matches two names,
        // both values are set in order and the later one wins.
        if (widgets[i].getLabel().getText().equals(widgetNames[j])) {
          if(values != null && values.length > j)
           widgets[i].set(values[j]);
          widgets[i].setVisible(true);
        }
      }
    }
   // Repaint and validate are needed for the changed visibility to show up in the layout.
   panel.repaint();
   panel.validate();
  }

  /**
   * Asks for a pool of one connection, timeout 0 and no reopen ("F"). If the pool is already in
   * use, setInitProperties returns false and the existing settings stay in place.
   */
  private void setupConnectionPool() {
    Properties connPoolProperties = new Properties();
    connPoolProperties.put("conn.pool.size","1");
    connPoolProperties.put("conn.pool.timeout","0");
    connPoolProperties.put("conn.pool.reopen","F");
    if(!ConnectionPool.setInitProperties(connPoolProperties))
      stdlog_.error("Warning: init properties ignored, connection pool already in use.");
  }

  //----------------------------------
  //          BUILD SQL ENGINE
  //----------------------------------
  /**
   * Creates the SQL engine and sets the basic site configuration.
   */
  private void buildSqlEngine() {
    // Any exception, whether from the engine constructor or from setSqlDefaults, is logged and
    // ends the process, so the later view code always has a configured engine.
    try {
        stdlog_.debug("buildSqlEngine");

      // REMOTE is set in the constructor before this method is called.
      if (REMOTE)
      {
        stdlog_.debug("Connecting the server via RMI: <" + RMI_SERVER_URL + ">");
        // The remote engine is reached at the URL given as the single command-line argument.
        sqle_ = new DbbLocalEngine(RMI_SERVER_URL);
        stdlog_.info("Server connected: <" + RMI_SERVER_URL + ">");

      }
      else
      {
        stdlog_.debug("Connecting to the database");
        // Prepare a session
        OHSConfig config = OHSConfig.getInstance();
        String dataBaseTable = OHSConfig.getInstance().getValue("phrs.phase1.database");
        // Connection URL is driver, colon, server, slash, database. With values "jdbc:x", "h" and
        // "d" it becomes "jdbc:x:h/d".
        String url = config.getValue("phrs.database.driver") +
          ":" + config.getValue("phrs.database.server")+
          "/" + dataBaseTable;
        String login = config.getValue("phrs.database.server");
        String userid = config.getValue("phrs.database.userid");
        String password = config.getValue("phrs.database.password");
        // The configured password is decrypted with Encrypt.deCrypt before it is handed to the
        // session.
        password=Encrypt.deCrypt(password);
        DbbSession session = new DbbSession(url, login, userid, password);
        // Create the sql engine
        sqle_ = new DbbSqlEngineImpl(session, false);
      }
        // Runs for both local and remote engines; any failure here or in connecting is logged
        // and ends the application.
        setSqlDefaults();
    } catch (Exception ex) {
      // Exit code is 0 here as well.
      stdlog_.error("Cannot set up the sql engine", ex);
      System.exit(0);
    }
  }

  /**
   * Adds programmes.id labelled "DB ID" as a default column and registers eleven join conditions.
   * Programmes links to cycles, targets, runs and proposed; runs to instrument setup, rated,
   * telescopes and sched_rep; users to rated, affiliations and proposed. A chunk on a new table
   * needs its own join here.
   */
  private void setSqlDefaults() throws Exception
  {
    // The label must match DB_ID so the constructor can hide this column.
    DbbSqlChunk defChunk_1 = new DbbSqlChunk(programmesTable_, "id", "DB ID");
    sqle_.addDefaultColumnsChunk(defChunk_1);
    // Each call names two tables with the columns to equate, for example obs_runs.id =
    // ins_setup.run_id.
    sqle_.addJoinCondition(runsTable_, "id", instSetupTable_, "run_id");
    sqle_.addJoinCondition(usersTable_, "id", ratedTable_, "user_id");
    sqle_.addJoinCondition(runsTable_, "id", ratedTable_, "run_id");
    // This join lets the Observatory column and criterion, which are on the telescopes table,
    // relate to runs through tel_code = code.
    sqle_.addJoinCondition(runsTable_, "tel_code", telescopeTable_, "code");
    sqle_.addJoinCondition(usersTable_, "id", affiliationsTable_, "user_id");
    sqle_.addJoinCondition(usersTable_, "id", proposedTable_, "user_id");
    sqle_.addJoinCondition(programmesTable_, "cycle_id", cyclesTable_, "id");
    sqle_.addJoinCondition(programmesTable_, "id", targetsTable_, "programme_id");
    sqle_.addJoinCondition(programmesTable_, "id", runsTable_, "programme_id");
    sqle_.addJoinCondition(programmesTable_, "id", proposedTable_, "programme_id");
    sqle_.addJoinCondition(runsTable_, "id", schedRepTable_, "run_id");
  }


  //----------------------------------
  //       GET SQL OPERATOR  METHODE
  //----------------------------------
  /**
 * Generate a DBbSqlOperator instance
 *
 * @param operator the operator Text string
 * @return the operator or null for any error
 *
 */

  private DbbSqlOperator getSqlOperator(String operator) {
      // Returns null if the DbbSqlOperator constructor throws. The failure is only logged with an
      // empty message, and the caller receives the null.
      DbbSqlOperator mop=null;
      try {
          mop = new DbbSqlOperator(operator);
      } catch (Exception ex) {
          stdlog_.warn("",ex);
      }
      return   mop;
  }

  /**
   * Builds the Selected Columns panel. Each checkbox wraps a chunk naming table, column and header
   * label. Some also get a value type or an extra conditional chunk.
   */
  private void buildColumns() {
    stdlog_.debug("buildColumns");

    // Define def values
    String st = "";
    // st is the column name and pn the label. Both are reassigned before each widget.
    String pn = "";
      // Initialize Side Panel Columns
    colPanel_ = new DbbPanel("Selected Columns", 10);

    // Operator
    DbbSqlOperator operator = getSqlOperator("=");

//    OBS_PROGRAMMES
    st = "proposalID";
    // pn becomes both the checkbox label and the column header in the result table.
    pn = "PropID";
    DbbSqlTable tableProgramme = this.programmesTable_;
    DbbSqlChunk chunk = new DbbSqlChunk(tableProgramme, st, pn);
    DbbCheckBox w = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(w);

    st = "run_desc";
    pn = "Run";
    DbbSqlTable tableRun = this.runsTable_;
    // chunk_1 is kept apart because the Run checkbox is later linked to the hidden run id.
    DbbSqlChunk chunk_1 = new DbbSqlChunk(tableRun, st, pn);
    DbbCheckBox chrun = new DbbCheckBox(pn, chunk_1);
    colPanel_.addWidget(chrun);

    // hidden run id
    st = "id";
    // Run id column typed as Integer and labelled RUN_ID. The constructor hides it by that label.
    pn = RUN_ID;
    chunk_1 = new DbbSqlChunk(tableRun, st, pn,loadClass("java.lang.Integer"));
    // Final so the anonymous listener below can reference it. It is added to the panel last and
    // then made invisible.
    final DbbCheckBox  runidw = new DbbCheckBox(pn, chunk_1);


    // Keep the hidden run id column in step with the Run column
    chrun.addListener(new DbbWidgetListener()
    {
      public void dbbWidgetAction(DbbWidgetEvent ev)
      {
        // Copies the Run checkbox state into the hidden run-id checkbox and fires its action.
        // Selecting or clearing Run therefore always brings the run id along with it.
        runidw.set(chrun.get());
        runidw.fireDbbWidgetAction();
      }
    });
    // Period comes from the programmes table, with no operator or type class.
    st = "period";
    pn = "Period";
    chunk = new DbbSqlChunk(tableProgramme, st, pn);
    DbbCheckBox chper = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chper);

    st = "label";
    pn = "Cycle";
    // Cycle comes from the cycles table through the programmes.cycle_id join.
    DbbSqlTable table = this.cyclesTable_;
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox chcyc = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chcyc);

    st = "printed";
    pn = "Printed";
    // Printed values are typed as PrintProposalType rather than the raw column value.
    chunk = new DbbSqlChunk(tableProgramme, st, pn, loadClass("org.renvivel.ohs.phrs.common.PrintProposalType"));
    DbbCheckBox chprn = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chprn);

    // PI
    st = "surname_dl";
    // PI surname from the users table. The widget also carries proposed.pi_flag with operator =
    // and value "0", so the PI column is tied to that flag value.
    pn = "PI";
    table = this.usersTable_;
    chunk = new DbbSqlChunk(table, st, pn);
    DbbWidget chpi = new DbbCheckBox(pn, chunk);
    table = this.proposedTable_;
    DbbSqlChunk piFlagChunk = new DbbSqlChunk(table, "pi_flag", pn, operator, loadClass("java.lang.Integer"));
    
    // This flag chunk is reused for the Country PI checkbox below, so both columns use the same
    // condition object.
    piFlagChunk.setValue("0");
    chpi.addSqlChunk(piFlagChunk);
    colPanel_.addWidget(chpi);

    // id for PI
    st = "id";
    // Same pattern as PI, with its own pi_flag chunk set to "0".
    pn = "id PI";
    table = this.usersTable_;
    chunk = new DbbSqlChunk(table, st, pn);
    DbbWidget chidpi = new DbbCheckBox(pn, chunk);
    table = this.proposedTable_;
    chunk = new DbbSqlChunk(table, "pi_flag", pn, operator, loadClass("java.lang.Integer"));
    
    chunk.setValue("0");
    chidpi.addSqlChunk(chunk);
    colPanel_.addWidget(chidpi);

    // email of PI
    st = "email_address";
    pn = "email PI";
    // The email column is read from the programmes table, not from the users table.
    table = this.programmesTable_;
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox chem = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chem);

    // country for PI
    st = "country_code";
    pn = "Country PI";
    // Country code from user_affiliations. The widget also carries the shared PI flag chunk and
    // affiliationPeriodChunk_, whose value the constructor's period listener keeps equal to the
    // spinner.
    table = this.affiliationsTable_;
    chunk = new DbbSqlChunk(table, st, pn);
    DbbWidget chcountry = new DbbCheckBox(pn, chunk);
   // add the PI flag and the affiliation period as chunks
    affiliationPeriodChunk_ = new DbbSqlChunk(table, "period", pn, operator, loadClass("java.lang.Integer"));
    chcountry.addSqlChunk(piFlagChunk);
    chcountry.addSqlChunk(affiliationPeriodChunk_);
    colPanel_.addWidget(chcountry);

    st = "title";
    pn = "Title";
    table = this.programmesTable_;
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox chtit  = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chtit);

    st = "number";
    pn = "Msg number";
    chunk = new DbbSqlChunk(tableProgramme, st, pn);
    DbbCheckBox chmsg = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chmsg);

    st = "panel";
    pn = "Panel";
    chunk = new DbbSqlChunk(tableProgramme, st, pn);
    DbbCheckBox chpanel = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chpanel);
    // Subpanel
    st = "opc_subpanel";
    pn = "OpcSubpanel";
    chunk = new DbbSqlChunk(tableProgramme, st, pn);
    DbbCheckBox chopcsubpanel = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chopcsubpanel);
    st = "gto";
    pn = "Type";
    // The gto column is shown as Type, with values typed as ProposalType.
    chunk = new DbbSqlChunk(tableProgramme, st, pn, loadClass("org.renvivel.ohs.phrs.common.ProposalType"));
    DbbCheckBox chpt = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chpt);
    // ----------------------------------------------------
    // large programme
    st = "key_prog";
    pn = "Large";
    // key_prog and ignored are typed as Boolean for display.
    chunk = new DbbSqlChunk(tableProgramme, st, pn, loadClass("java.lang.Boolean"));
    DbbCheckBox  chk = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chk);
// ignored
    st = "ignored";
    pn = "Ignored";
    chunk = new DbbSqlChunk(tableProgramme, st, pn, loadClass("java.lang.Boolean"));
    DbbCheckBox ige = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(ige);
    // date processed
    st = "date_processed";
    pn = "Date Proc";
    // Date processed is typed as StarcatDate.
    chunk = new DbbSqlChunk(tableProgramme, st, pn, loadClass("org.renvivel.ohs.phrs.common.StarcatDate"));
    DbbCheckBox chddp = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chddp);
    // Observatory
    st = "observatory";
    pn = "Observatory";
    // Observatory lives in opc_telescopes and relates to runs through the tel_code join.
    table = this.telescopeTable_;
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox chtel = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chtel);
    // Telescope
    st = "tel_code";
    pn = "Telescope";
    // table stays obs_runs for every column from Telescope through Scheduled, until the referee id
    // switches it to rated.
    table = this.runsTable_;
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox cht = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(cht);

    // Instrument
    st = "inst_code";
    pn = "Instrument";
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox chins = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chins);

    // Obs mode
    st = "obs_mode";
    pn = "Obs Mode";
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox chobsmd = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chobsmd);

    // requested time
    st = "requested_time";
    pn = "Req. Time";
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox chretim = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chretim);

    // assigned time
    st = "assigned_time";
    pn = "Ass. Time";
    // Assigned time and grade are typed as DecimalType. Requested time is not.
    chunk = new DbbSqlChunk(table, st, pn,loadClass("org.renvivel.ohs.phrs.common.DecimalType"));
    DbbCheckBox chastim = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chastim);

    // month
    st = "month";
    pn = "Month";
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox chmonth = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chmonth);
    
    // grade
    st = "grade";
    pn = "Grade";
    chunk = new DbbSqlChunk(table, st, pn,loadClass("org.renvivel.ohs.phrs.common.DecimalType"));
    DbbCheckBox chgrade = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chgrade);

    // rank
    st = "rank";
    pn = "Rank";
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox chrank = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chrank);

    // status
    st = "status";
    pn = "Status";
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox chstat = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(chstat);

    // OBS_RUNS
    // scheduled

    st = "scheduled";
    pn = "Scheduled";
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox schd = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(schd);

    // Referee id
    st = "user_id";
    pn = "Referee id";
    // Referee id is rated.user_id, which joins to both runs and users.
    table = this.ratedTable_;
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox ref_id = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(ref_id);

    // Target
    st = "item_name";
    pn = "Target";
    // Target and its coordinates come from targets, joined on programme id.
    table = this.targetsTable_;
    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox tn = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(tn);

    // Target RA
    st = "r_a";
    pn = "Target RA";
    // RA and Dec columns carry operator = and a coordinate type, so their values are handled as
    // right ascension and declination.
    chunk = new DbbSqlChunk(table, st, pn, operator, loadClass("org.renvivel.ohs.dbb.client.DbbRightAscension"));
    DbbCheckBox tra = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(tra);

    // Target Dec
    st = "dec";
    pn = "Target Dec";
    chunk = new DbbSqlChunk(table, st, pn, operator, loadClass("org.renvivel.ohs.dbb.client.DbbDeclination"));
    DbbCheckBox tdec = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(tdec);

    //
    // Instr setup
    //
    st = "param_name";
    pn = "Instr Set Name";
    // Instrument setup name and value come from ins_setup, joined on run id, so several setup rows
    // can repeat one run.
    table = this.instSetupTable_;

    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox ins_set_name = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(ins_set_name);

    // Instr set value
    st = "param_value";
    pn = "Instr Set Value";

    chunk = new DbbSqlChunk(table, st, pn);
    DbbCheckBox ins_set_value = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(ins_set_value);

    // Published

    st = "published";
    pn = "Published";
    table = this.schedRepTable_;

    // Published comes from sched_rep with operator = and Boolean type.
    chunk = new DbbSqlChunk(table, st, pn, operator,loadClass("java.lang.Boolean"));
    DbbCheckBox is_pub = new DbbCheckBox(pn, chunk);
    colPanel_.addWidget(is_pub);

    // Added last and then hidden, so its chunk stays in the panel while no checkbox is shown.
    colPanel_.addWidget(runidw);
    runidw.setVisible(false);
    // The panel is placed in the North area of the view.
    view_.setColumnsPanel(colPanel_, "North");

  }

  /**
   * Builds the Selection Criteria panel. Each widget's chunk carries an operator, and some lists
   * are filled from the database. Listeners keep the telescope and instrument lists consistent
   * with period, observatory and telescope.
   */
  private void buildRows() {
    stdlog_.debug("buildRows");
    // Operator
    DbbSqlOperator operatorLike       = null;
    DbbSqlOperator operatorEq       = null;
    DbbSqlOperator operatorNotEq    = null;
    DbbSqlOperator operatorIn       = null;
    DbbSqlOperator operatorNotIn   = null;
    DbbSqlOperator operatorLessEq   = null;
    DbbSqlOperator operatorGreatEq   = null;
    String st = "";
    String pn = "";

    // Used only for the default period.
    OHSConfig configuration_ = OHSConfig.getInstance();

    // Build the rows panel

    rowPanel_ = new DbbPanel("Selection Criteria", 4);

    // All operators are built in one try block. If one constructor throws, that one and every
    // later one stay null and only a warning is logged.
    try {
      operatorEq  = new DbbSqlOperator("=");
      operatorNotEq = new DbbSqlOperator("!=");
      operatorLike = new DbbSqlOperator("LIKE");
      operatorIn = new DbbSqlOperator("in");
      operatorNotIn = new DbbSqlOperator("not in");
      operatorLessEq = new DbbSqlOperator("<=");
      operatorGreatEq = new DbbSqlOperator(">=");
    }
    catch(Exception ex) {
      stdlog_.warn("",ex);
    }

    // Sql table and attribute + Widget object
    st = "period";
    pn = "Period";
    DbbSqlTable table = this.programmesTable_;
    // Period criterion: programmes.period = value, typed as Integer.
    DbbSqlChunk  chunk = new DbbSqlChunk(table, st, pn, operatorEq, loadClass("java.lang.Integer"));

    // Default period
    int period = configuration_.getInteger("phrs.default.period", 70);

    // Starts at phrs.default.period, or 70 if unset, and also receives period-10 and period+10 (60
    // and 80 with the fallback).
    periodWidget_ =
        new DbbSpinnerInt(viewProWin_, pn, chunk, period, 1, period-10, period+10, true);
    // Sets the spinner's preferred width in characters.
    periodWidget_.setPreferredCharWidth(10);


    // The spinner is the first widget in the panel.
    rowPanel_.addWidget(periodWidget_);

    // Cycles
    st = "label";
    pn="Cycle";
    table = this.cyclesTable_;
    // Cycle criterion: cycles.label in the selected labels. If the lookup fails, the list holds a
    // single empty string.
    chunk = new DbbSqlChunk(table,st,pn,operatorIn);
    String[] cyclesList={""};
    try {
        // Lists every cycle label, independent of the period.
        cyclesList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllCyclesLabel());

    } catch(Exception e) {
        stdlog_.warn("Cannot retreive cycles:\n" + e.getMessage(),e);
   }
   DbbSelectionList chW = new DbbSelectionList(pn,chunk,cyclesList);
   rowPanel_.addWidget(chW);
    // PropID
    st="proposalID";
    pn="PropID";
    table = this.programmesTable_;
    // PropID uses LIKE, so the text typed goes straight into a pattern match.
    chunk = new DbbSqlChunk(table, st, pn, operatorLike);
    OHSDbbTextField tf = new OHSDbbTextField(pn,chunk);
    rowPanel_.addWidget(tf);

    // PRINTED
    st="printed";
    pn="Printed" ;
    table = this.programmesTable_;
    // PRINT_VALUES are what the query uses and PRINT_TYPES are what the user sees. The value type
    // is Integer.
    chunk  = new DbbSqlChunk(table, st, pn, operatorIn,loadClass("java.lang.Integer"));
    DbbSelectionList slist1 = new DbbSelectionList(pn,chunk,
                ProposalType.PRINT_VALUES,
                ProposalType.PRINT_TYPES);
     rowPanel_.addWidget(slist1);
     slist1.setPreferredCharWidth(12);
    // PI
    st="surname_dl";
    pn="PI";
    table = this.usersTable_;
    // PI surname uses LIKE on users.surname_dl. No pi_flag chunk is attached here, unlike the PI
    // column.
    chunk = new DbbSqlChunk(table, st, pn,operatorLike);
    OHSDbbTextField tfpi = new OHSDbbTextField(pn,chunk);
    rowPanel_.addWidget(tfpi);

    // Affiliations

    String affiliationList[] = {""};
    try  {
       // On failure the list falls back to one empty string and startup continues.
       affiliationList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllAffiliations());
    } catch(Exception e) {
       stdlog_.warn("affiliationList not retrieved",e);
    }

    st = "country_code";
    pn = "Country PI";
    table = this.affiliationsTable_;
    // Country PI criterion: user_affiliations.country_code in the selected codes.
    chunk = new DbbSqlChunk(table,st,pn,operatorIn);
    DbbSelectionList clSl = new DbbSelectionList(pn,chunk,
                    affiliationList);
    rowPanel_.addWidget(clSl);

    // Title
    st = "title";
    pn = "Title";
    table = this.programmesTable_;

    chunk = new DbbSqlChunk(table,st,pn,operatorLike);
    OHSDbbTextField tft = new OHSDbbTextField(pn,chunk);
    // Title gets a wider field of 30 characters.
    tft.setPreferredCharWidth(30);
    rowPanel_.addWidget(tft);

    st = "number";
    pn = "Msg number";
    // table is still programmes from the Title block. Msg number uses = with Integer and an
    // integer-only text field.
    chunk = new DbbSqlChunk(table,st,pn,operatorEq,loadClass("java.lang.Integer"));
    DbbIntegerTextField tfmsg = new DbbIntegerTextField(pn,chunk);
    tfmsg.setPreferredCharWidth(30);
    rowPanel_.addWidget(tfmsg);

    // Field panel
    st = "panel";
    pn = "Panel";
    // Panel list fallback on failure is one empty string. panelW_ is later handed to the cut-off
    // actions.
    chunk = new DbbSqlChunk(table,st,pn,operatorIn);
    String[] panelList={""};
    try {
      panelList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllPanels());
    } catch(Exception e) {
       stdlog_.warn("panelList not retrieved.\n Error message: ",e);
   }
      panelW_ = new DbbSelectionList(pn,chunk,panelList);
   rowPanel_.addWidget(panelW_);


    // OpcSubpanel
    st = "opc_subpanel";
    pn = "OpcSubpanel";
    // Subpanel values are Integer objects. If the lookup fails, the list holds the single value 0.
    chunk = new DbbSqlChunk(table,st,pn,operatorIn, loadClass("java.lang.Integer"));
    Integer[] subpanelList={new Integer(0)};
    try {
      subpanelList = DBdataHelper.readIntObjArray(Phase1SelectStmt.selAllOpcSubpanel());
    } catch(Exception e) {
        stdlog_.warn(" not retrieved.\n Error message: "+e.getMessage(),e);
    }
      opcSubpanelW_ = new DbbSelectionList(pn,chunk,subpanelList);
    rowPanel_.addWidget(opcSubpanelW_);
   // TYPE
   st = "gto";
    pn="Type";
       table = this.programmesTable_;
       // Type uses the PROPOSAL_VALUES / PROPOSAL_TYPES pairing: codes for the query, names for
       // display.
       chunk  = new DbbSqlChunk(table, st, pn, operatorIn,loadClass("org.renvivel.ohs.phrs.common.ProposalType"));
    DbbSelectionList tslist = new DbbSelectionList(pn,chunk,
    ProposalType.PROPOSAL_VALUES,
    ProposalType.PROPOSAL_TYPES
    );
     rowPanel_.addWidget(tslist);

     //---------------------------------------------
     // Only large key_prog
     //---------------------------------------------
    st = "key_prog";
    pn = "Only Large";
       // Only Large: key_prog = with Integer type, attached to a checkbox.
       chunk  = new DbbSqlChunk(table,st, pn,operatorEq,loadClass("java.lang.Integer"));
    DbbCheckBox chk = new DbbCheckBox(pn,chunk);
    rowPanel_.addWidget(chk);

   //---------------------------------------------
   // Leave out ignored
   //---------------------------------------------
    st = "ignored";
    pn = "Leave out ignored";
       // Leave out ignored uses != on programmes.ignored with Integer type.
       chunk  = new DbbSqlChunk(table,st, pn,operatorNotEq,loadClass("java.lang.Integer"));
    DbbCheckBox chignored = new DbbCheckBox(pn,chunk);
    rowPanel_.addWidget(chignored);

   //-------------------------------------
   // Rated or not rated
   //-------------------------------------

     table = this.ratedTable_;
     st = "grade";
     pn = "only Rated";
     // Two group members on rated.grade, both set to "-1". NOT selects grade = -1 and YES selects
     // grade != -1. The array order {chunk, ratChunk} matches the labels {"NOT","YES"}.
     DbbSqlChunk ratChunk = new DbbSqlChunkGroupMember(table, st, pn, operatorNotEq,loadClass("java.lang.Integer"));
     chunk = new DbbSqlChunkGroupMember(table, st,"not Rated",   operatorEq,loadClass("java.lang.Integer"));
     ratChunk.setValue("-1");
     chunk.setValue("-1");
     DbbRadioList rachW = new DbbRadioList("Rated ",
     new DbbSqlChunk [] {chunk,ratChunk},
                                         new String[] {"NOT", "YES"});

     rowPanel_.addWidget(rachW);
    // Observing mode
    String[] modeList={""};
    try {
        // Observing mode list. On failure it holds one empty string. obsModeW_ is also given to
        // the cut-off actions.
        modeList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllModes());
    } catch(Exception e) {
        stdlog_.warn("modeList error ",e);
    }

    st = "obs_mode";
    pn="Obs Mode";
    table = this.runsTable_;
    chunk = new DbbSqlChunk(table,st,pn,operatorIn);
    obsModeW_ = new DbbSelectionList(pn,chunk, modeList);
    rowPanel_.addWidget(obsModeW_);


  // Observatory
    st = "observatory";
    pn = "Observatory";
    table = this.telescopeTable_;
    String[] observatoryList={""};
    try  {
        // Observatory choices. obsCodeW_ drives the telescope list through the listener below.
        observatoryList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllObservatory());
    } catch(Exception e) {
        stdlog_.warn("observatoryList error ",e);
    }
    chunk = new DbbSqlChunk(table,st,pn,operatorIn);
    obsCodeW_ = new DbbSelectionList(pn,chunk, observatoryList);
    rowPanel_.addWidget(obsCodeW_);

    /**
     * Telescopes selection widget
     * according to value in the period selection widget
     */
    st = "tel_code";
    pn = "Telescope";
    table = this.runsTable_;
   // Decodes the spinner text to an int. The starting telescope and instrument lists use this
   // value.
   int pval = Integer.decode(periodWidget_.get()).intValue();
   String[] telList={""};

    try  {
        // Telescopes used by runs of that period. On failure the list holds one empty string.
        telList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllTelInRun(pval));
    } catch(Exception e) {
        stdlog_.warn("telescope list error ", e);
    }
   chunk = new DbbSqlChunk(table,st,pn,operatorIn);
    telCodeW_ = new DbbSelectionList(pn,chunk, telList);
    rowPanel_.addWidget(telCodeW_);
    // Action performed when change the period value
    periodWidget_.addListener(new DbbWidgetListener()  {
    // On every period change the telescope list is reloaded for the new period, with the same
    // array used for data and display. Only ObjectIOException is caught and logged.
    public void dbbWidgetAction(DbbWidgetEvent ev) {
    int pval = Integer.decode(periodWidget_.get()).intValue();
    String[] telList = null;
    try {
    telList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllTelInRun(pval));
      telCodeW_.setListData(telList);
      telCodeW_.setListDisplayData(telList);
    } catch(org.renvivel.ohs.utilities.ObjectIOException exc) {
      stdlog_.error("No telescope entry fund",exc);
    }
    }
    });

    /**
     * Instruments selection widget
     */
    st = "inst_code";
    pn = "Instrument";
    table = this.runsTable_;
    String[] instList={""};

    try  {
        // Starting instrument list for the startup period, before any telescope is chosen.
        instList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllInstrs(pval));
    } catch(Exception e) {
        stdlog_.warn("instrument List error ", e);
    }
    chunk = new DbbSqlChunk(table,st,pn,operatorIn);
    // Created here but added to the panel only after its listeners are set up, so it appears after
    // the Telescope list.
    instCodeW_ = new DbbSelectionList(pn,chunk, instList);

    /**
     * Refreshes the instrument list when the period value is changed
     */
    periodWidget_.addListener(new DbbWidgetListener()  {
    // On a period change, if no telescope is selected the list covers all instruments of the
    // period; otherwise only instruments of the selected telescopes. Registered after the
    // telescope listener, so it reads the telescope selection after that listener has run.
    public void dbbWidgetAction(DbbWidgetEvent ev) {
    int pval = Integer.decode(periodWidget_.get()).intValue();
    String[] instList = null;
    try {
    if(telCodeW_.isEmpty()) {
        instList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllInstrs(pval));

        } else {
        instList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllInstrsTelList(pval,telCodeW_.get()));
        }
       instCodeW_.setListData(instList);
       instCodeW_.setListDisplayData(instList);
    } catch(org.renvivel.ohs.utilities.ObjectIOException exc) {
      stdlog_.error("No instrument entry fund",exc);
    }
    }
    });

     /**
     *  A telescope action to display the instrument list
     */
    telCodeW_.addListener(new DbbWidgetListener()  {
    // The same refresh rule as the period listener, triggered by a change in the telescope
    // selection.
    public void dbbWidgetAction(DbbWidgetEvent ev) {
    int pval = Integer.decode(periodWidget_.get()).intValue();
    String[] instList = null;
    try {
    if(telCodeW_.isEmpty()) {
        instList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllInstrs(pval));

        } else {
        instList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllInstrsTelList(pval,telCodeW_.get()));
        }
       instCodeW_.setListData(instList);
       instCodeW_.setListDisplayData(instList);
    } catch(org.renvivel.ohs.utilities.ObjectIOException exc) {
      stdlog_.error("No instrument entry fund",exc);
    }
    }
    });

       /**
     *  An observatory action to display the telescopes list
     */
    obsCodeW_.addListener(new DbbWidgetListener()  {
    // An empty observatory selection reloads all telescopes of the period; otherwise only
    // telescopes of the selected observatories.
    public void dbbWidgetAction(DbbWidgetEvent ev) {
    int pval = Integer.decode(periodWidget_.get()).intValue();
    String[] telList = null;
    try {
    if(obsCodeW_.isEmpty()) {
        telList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllTelInRun(pval));

        } else {
        telList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllTelList(pval,obsCodeW_.get()));
        }
       telCodeW_.setListData(telList);
       telCodeW_.setListDisplayData(telList);
    } catch(org.renvivel.ohs.utilities.ObjectIOException exc) {
      stdlog_.error("No telescope entry fund",exc);
    }
    }
    });

    // Placed after Telescope so the instrument list follows the list that filters it.
    rowPanel_.addWidget(instCodeW_);

    // Month
    st = "month";
    pn = "Month";
    table = this.runsTable_;
    // Month is matched with LIKE on obs_runs.month.
    chunk = new DbbSqlChunk(table,st,pn,operatorLike);
    tf = new OHSDbbTextField(pn,chunk);
    rowPanel_.addWidget(tf);

   // Target
    st = "item_name";
    pn = "Target";
    table = this.targetsTable_;
    // Target name is matched with LIKE on targets.item_name.
    chunk = new DbbSqlChunk(table,st,pn,operatorLike);
    tf = new OHSDbbTextField(pn,chunk);
    rowPanel_.addWidget(tf);


    // -----------------------------------
    //    RA
    // -----------------------------------

    // RA min
    st="r_a";
    pn="RA min";
    table = this.targetsTable_;
    // RA min (>=) and RA max (<=) on the same column together give a range. The text field's third
    // argument is true for RA and false for Dec.
    chunk = new DbbSqlChunk(table,st,pn,operatorGreatEq,loadClass("org.renvivel.ohs.dbb.client.DbbRightAscension"));
    DbbCoordinateTextField tf_ramin = new DbbCoordinateTextField(pn,chunk,true);
    tf_ramin.setPreferredCharWidth(12);
    rowPanel_.addWidget(tf_ramin);

    // RA max
    st="r_a";
    pn="RA max";
    table = this.targetsTable_;
    chunk = new DbbSqlChunk(table,st,pn,operatorLessEq, loadClass("org.renvivel.ohs.dbb.client.DbbRightAscension") );
    DbbCoordinateTextField tf_ramax = new DbbCoordinateTextField(pn,chunk,true);
    tf_ramax.setPreferredCharWidth(12);
    rowPanel_.addWidget(tf_ramax);

    // ----------------------------------------------
    //    DEC
    // -----------------------------------------------


    // DEC min
    st="dec";
    pn="Dec min";
    table = this.targetsTable_;
    // Dec min and max follow the RA pattern with DbbDeclination typing.
    chunk = new DbbSqlChunk(table,st,pn,operatorGreatEq,loadClass("org.renvivel.ohs.dbb.client.DbbDeclination"));
    DbbCoordinateTextField tf_decmin = new DbbCoordinateTextField(pn,chunk,false);
    tf_decmin.setPreferredCharWidth(12);
    rowPanel_.addWidget(tf_decmin);

    // DEC max
    st="dec";
    pn="Dec max";
    table = this.targetsTable_;
    chunk = new DbbSqlChunk(table,st,pn,operatorLessEq,loadClass("org.renvivel.ohs.dbb.client.DbbDeclination"));

    DbbCoordinateTextField tf_decmax = new DbbCoordinateTextField(pn,chunk,false);
    rowPanel_.addWidget(tf_decmax);
    tf_decmax.setPreferredCharWidth(12,false);

    // runs assigned or not assigned to a referee
    DbbSqlTable runs = this.runsTable_;
    pn="To Referee";
    // The value is SQL text, "SELECT distinct run_id FROM " plus the rated table name, so YES
    // keeps runs whose id is in that subquery.
    DbbSqlChunkQueryMember refQm = new DbbSqlChunkQueryMember(runs, "id", pn, operatorIn, loadClass("java.lang.Integer"));
     refQm.setValue("SELECT distinct run_id FROM "+Phase1SelectStmt.ratedTable.get());

    // Made immutable so the subquery text stays fixed.
    refQm.setValueImmutable(true); // Immutable command forbids changing choosen  runs

    runs = this.runsTable_;
    pn="Not to Referee";
    // The NOT IN form of the same subquery, used for the NO choice.
    DbbSqlChunkQueryMember qm = new DbbSqlChunkQueryMember(runs, "id", pn, operatorNotIn, loadClass("java.lang.Integer"));
        qm.setValue("SELECT distinct run_id FROM "+Phase1SelectStmt.ratedTable.get());
    qm.setValueImmutable(true); // Immutable command forbids changing choosen  runs


    // Array order {qm, refQm} matches the labels {"NO","YES"}.
    DbbRadioList rRaClist = new DbbRadioList("Assigned to Ref",
                                             new DbbSqlChunk [] {qm,refQm},
    new String[] {"NO", "YES"});

    rowPanel_.addWidget(rRaClist);

    // Published chunk + checkbox

    table = this.schedRepTable_;
    st = "published";
    pn = "Published";

    // Published as a criterion is typed as Integer, while the Published column is typed as
    // Boolean.
    chunk = new DbbSqlChunk(table, st, pn, operatorEq,loadClass("java.lang.Integer"));
    DbbCheckBox is_pub = new DbbCheckBox(pn, chunk);
     rowPanel_.addWidget(is_pub);
    // The criteria panel is placed in the North area of the view.
    view_.setWherePanel(rowPanel_, "North");
  }

  /**
   * Builds the Sorting panel of arrow buttons. Each button wraps a chunk naming the table and
   * column to order by and the label shown.
   */
  private void buildSort() {
    stdlog_.debug("buildSort");

    // Sorting panel
    sortPanel_ = new DbbPanel("Sorting", 1);
    // As in the other builders, st and pn are reassigned for each button.
    String pn="";
    String st="";
     // sort buttons
    // PROPID
    st="proposalID";
    pn = "PropID";
    DbbSqlTable table = this.programmesTable_;
    DbbSqlChunk chunk = new DbbSqlChunk(table,st,pn);
    DbbArrowButton chb = new DbbArrowButton(pn,chunk);
    sortPanel_.addWidget(chb);

    // PRINTED
    st="printed";
    pn = "Printed";
    // table stays programmes through Panel and Title. cycletable is a separate variable so this
    // one is not overwritten by the Cycle button.
    table = this.programmesTable_;
    chunk = new DbbSqlChunk(table,st,pn);
    chb = new DbbArrowButton(pn,chunk);
    sortPanel_.addWidget(chb);

    // CYCLES
    st="label";
    pn="Cycle";
    DbbSqlTable cycletable = this.cyclesTable_;
    chunk = new DbbSqlChunk(cycletable,st,pn);
    chb = new DbbArrowButton(pn,chunk);
    sortPanel_.addWidget(chb);

    // PANEL
    st="panel";
    pn="Panel";
    // Using programmes table
    chunk = new DbbSqlChunk(table,st,pn);
    chb = new DbbArrowButton(pn,chunk);
    sortPanel_.addWidget(chb);

    // TITLE
    st="title";
    pn = "Title";
    chunk = new DbbSqlChunk(table,st,pn);
    chb = new DbbArrowButton(pn,chunk);
    sortPanel_.addWidget(chb);

    // Ranking
    st="rank";
    pn = "Rank";
    // Rank and status are taken from obs_runs.
    table = this.runsTable_;
    chunk = new DbbSqlChunk(table,st,pn);
    chb = new DbbArrowButton(pn,chunk);
    sortPanel_.addWidget(chb);

    // STATUS
    pn = "status";
    st = "Status";
    chunk = new DbbSqlChunk(table,st,pn);
    chb = new DbbArrowButton(pn,chunk);
    sortPanel_.addWidget(chb);

    // Date
    st = "date_processed";
    pn = "Date";
    // Date sorts by programmes.date_processed.
    table = this.programmesTable_;
    chunk = new DbbSqlChunk(table,st,pn);
    chb = new DbbArrowButton(pn,chunk);
    sortPanel_.addWidget(chb);

    // RA coord
    st = "r_a";
    pn = "RA";
    table = this.targetsTable_;
    // Coordinate sort buttons carry the coordinate type classes, like the matching columns.
    chunk = new DbbSqlChunk(table,st,pn,loadClass("org.renvivel.ohs.dbb.client.DbbRightAscension"));
    chb = new DbbArrowButton(pn,chunk);
    sortPanel_.addWidget(chb);

    // DEC coord
    st = "dec";
    pn = "Dec";
    table = this.targetsTable_;
    chunk = new DbbSqlChunk(table,st,pn,loadClass("org.renvivel.ohs.dbb.client.DbbDeclination"));
    chb = new DbbArrowButton(pn,chunk);
    sortPanel_.addWidget(chb);

    // PI Name

    st = "surname_dl";
    // The PI button sorts by users.surname_dl.
    pn = "PI";
    table = this.usersTable_;
    chunk = new DbbSqlChunk(table,st,pn);
    chb = new DbbArrowButton(pn,chunk);

    sortPanel_.addWidget(chb);

    // The sorting panel is placed in the West area of the view.
    view_.setSortPanel(sortPanel_, "West");
  }


//--------------------------------
//             MAIN
//--------------------------------

  /**
   * The entry point
   * @param args optional RMI server url
   */
  public static void main(String[] args) {
    // All startup work happens in the constructor. main keeps no reference to the instance.
    new ViewPro(args);
  }

  /**
   * Resolves a class by name. ClassNotFoundException is turned into NoClassDefFoundError, an
   * Error, so callers need no checked handling and a missing class stops startup.
   */
  static Class loadClass(String className) {
      try {
          return Class.forName(className);
      }
      catch(ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }


}
