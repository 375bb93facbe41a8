/*
 * Builds a Swing query browser over the Phase 1 proposal database. The constructor loads
 * configuration, storage, the connection pool and table definitions. It then creates an SQL
 * engine: a local database session with no arguments, or an RMI engine with one URL argument.
 * Finally it fills a DbbView with a column panel, a selection-criteria panel, a sort panel and a
 * menu bar whose actions work on the view. Each widget carries DbbSqlChunks bound to the shared
 * DbbSqlTable fields, and the engine links them through the join conditions registered in
 * setSqlDefaults. The build order matters: tables before the engine, the view before the panels,
 * columns before rows (they share affiliationPeriodChunk_), and the panels before the menu.
 * Listeners on the period, observatory and telescope lists re-query the database to refresh the
 * lists that depend on them.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.DelConfigAction;
import org.renvivel.ohs.apps.actions.SaveConfigAction;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbDeclination;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbRadioList;
import org.renvivel.ohs.dbb.client.DbbRightAscension;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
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
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.gui.widgets.dbb.DbbCoordinateTextField;
import org.renvivel.ohs.gui.widgets.dbb.DbbIntegerTextField;
import org.renvivel.ohs.gui.widgets.dbb.OHSDbbTextField;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.actions.ChangePanelAction;
import org.renvivel.ohs.phrs.actions.ChangeRefRatingAction;
import org.renvivel.ohs.phrs.actions.ChangeRefereeAction;
import org.renvivel.ohs.phrs.actions.ChangeTelInstrAction;
import org.renvivel.ohs.phrs.actions.ChangeTypeProgAction;
import org.renvivel.ohs.phrs.actions.CheckPanelDistrAction;
import org.renvivel.ohs.phrs.actions.CheckRefDistrAction;
import org.renvivel.ohs.phrs.actions.DefCutOffAction;
import org.renvivel.ohs.phrs.actions.DelRefereesAction;
import org.renvivel.ohs.phrs.actions.DisplayTextAction;
import org.renvivel.ohs.phrs.actions.EditMailProgAction;
import org.renvivel.ohs.phrs.actions.EditTitleProgAction;
import org.renvivel.ohs.phrs.actions.GetFigure;
import org.renvivel.ohs.phrs.actions.GetLatex;
import org.renvivel.ohs.phrs.actions.GetLatexAndFigures;
import org.renvivel.ohs.phrs.actions.IgnoredAction;
import org.renvivel.ohs.phrs.actions.IgnoredUnsetAction;
import org.renvivel.ohs.phrs.actions.InsertFigure;
import org.renvivel.ohs.phrs.actions.InsertLatex;
import org.renvivel.ohs.phrs.actions.LettersAction;
import org.renvivel.ohs.phrs.actions.MissingFigPropAction;
import org.renvivel.ohs.phrs.actions.MsgAction;
import org.renvivel.ohs.phrs.actions.PrintedAction;
import org.renvivel.ohs.phrs.actions.PrintedUnsetAction;
import org.renvivel.ohs.phrs.actions.ProprietaryPeriodAction;
import org.renvivel.ohs.phrs.actions.RefereeDistrAction;
import org.renvivel.ohs.phrs.actions.ReplaceFigure;
import org.renvivel.ohs.phrs.actions.ScheduleAction;
import org.renvivel.ohs.phrs.actions.SendProposalAction;
import org.renvivel.ohs.phrs.actions.SendRemainderToProposalEmail;
import org.renvivel.ohs.phrs.actions.SetCutOffAboveAction;
import org.renvivel.ohs.phrs.actions.SetCutOffBelowAction;
import org.renvivel.ohs.phrs.actions.ShowNotRatedRun;
import org.renvivel.ohs.phrs.actions.ShowProposalAction;
import org.renvivel.ohs.phrs.actions.ShowRefereeAction;
import org.renvivel.ohs.phrs.actions.SubpanelDistrAction;
import org.renvivel.ohs.phrs.actions.UnscheduleAction;
import org.renvivel.ohs.phrs.actions.WotAction;
import org.renvivel.ohs.phrs.common.CycleConvertType;
import org.renvivel.ohs.phrs.common.DecimalType;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.phrs.common.PrintProposalType;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.phrs.common.ProprietaryTimeDataType;
import org.renvivel.ohs.phrs.common.StarcatDate;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.Encrypt;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SplashScreen;

/*******************************************************************************
 * This class produces the GUI for the PHASE1 proposal tool.
 * 
 */

public class ViewPro extends OHSApplication
{
    /**
     * Version-control identifier kept as a public constant; nothing in this class reads it.
     */
    public static final String cvsID_ = 
        "$Id: ViewPro.java,v 1.76 2003/12/19 08:23:02 jdoe Exp $";


    //===========================================================================
    //                               Constants
    //===========================================================================
    public static final String DB_ID        = "DB ID";
    /**
     * Alias of the run id column; buildColumns uses it as the checkbox label and the constructor
     * hides the table column with this name, so both uses must keep the same text.
     */
    public static final String RUN_ID        = "RunidHide";
    /**
     * Application title string; the window itself takes its title from
     * OHSApplication.getShortDesc().
     */
    public static final String title_       = "ViewPRO";


    //===========================================================================
    //                              Private Members
    //===========================================================================

    // The Menu Action to be executed by default at startup
    ActionSuperclass actionMenuDefault_;

    /**
     * Table handles created in buildTables; the chunks of every panel and every join in
     * setSqlDefaults refer to these same instances, so they must exist before buildSqlEngine and
     * the build methods run.
     */
    DbbSqlTable programmesTable_;
    DbbSqlTable runsTable_;
    DbbSqlTable instSetupTable_;
    DbbSqlTable telescopeTable_;
    DbbSqlTable ratedTable_;
    DbbSqlTable usersTable_;
    /**
     * Link table between users and programmes; the PI columns filter it through pi_flag.
     */
    DbbSqlTable proposedTable_;
    /**
     * Per-run scheduling report table, source of the scheduled nights and the published flag.
     */
    DbbSqlTable schedRepTable_;
    DbbSqlTable targetsTable_;
    /**
     * User affiliations table; its rows are matched to a programme through the shared affiliation
     * period chunk.
     */
    DbbSqlTable affiliationsTable_;

    // The main application window
    JFrame viewProWin_;

    // A static element to hold the name of the RMI server
    public static String RMI_SERVER_URL ="";

    // The SQL engine used for connecting the ViewPRO with the database.
    DbbSqlEngine sqle_;

    //affiliation handling
    DbbSqlChunk affiliationPeriodChunk_ = null;
    /**
     * Country PI column checkbox; it is created disabled and enabled only while the period list
     * has a selection.
     */
    DbbWidget affiliationPICheck_;



    // The period selection, other widgets depend on it
    DbbSelectionList periodWidget_ = null;

    // cross check listWidgets
    DbbSelectionList telCodeW_;
    /**
     * Instrument list whose entries are re-queried whenever the period or telescope selection
     * changes.
     */
    DbbSelectionList instCodeW_;

    // cross check listWidgets
    DbbSelectionList panelW_;
    /**
     * OPC subpanel selection list, filled once in buildRows from the database.
     */
    DbbSelectionList opcSubpanelW_;
    /**
     * Observation mode list, filled once in buildRows from the database.
     */
    DbbSelectionList obsModeW_;
    /**
     * Observatory list; changing its selection narrows the telescope list.
     */
    DbbSelectionList obsCodeW_;

    // The main DbbView
    DbbView view_;


    // Panel for holding the values to be shown
    DbbPanel colPanel_;

    // Panel of selection fields
    DbbPanel rowPanel_;

    // Panel for holding Sorting
    DbbPanel sortPanel_;

    // Panel for holding the menu
    DbbPanel menuPanel_;


    /**
     * Path of the menu configuration file, read from phrs.config.configMenu; the save and delete
     * actions in the Options menu write to it, so it must be set before buildMenu.
     */
    String helperConfFile_ = null;


    /**
     * log4j category used for all messages from this class.
     */
    private static Category stdlog_ = Category.getInstance(ViewPro.class);

    /**
     * Set from the command line in the constructor and read by buildSqlEngine to choose between
     * the RMI engine and a direct database session.
     */
    protected static boolean REMOTE = false;




    //===========================================================================
    //                              Public Methods
    //===========================================================================

    /**
     * Constructor, build the main window
     */


    protected ViewPro( String[] args)
    {
	// The application singleton; init below gives it the name and description that the splash
	// screen and window title read later.
	OHSApplication ohsApp = OHSApplication.getApplication();

	OHSConfig cfg = OHSConfig.getInstance();
	// The main config file is loaded by a relative path, so it resolves against the working
	// directory; any failure ends the program with exit status 0.
	try {
	    String confFile = "config/viewpro.cf";
	    cfg.addParamfile(confFile);
	}catch (Exception ex){
	    stdlog_.error("Error in config file", ex);
	    System.exit(0);
	}

	// The description joins the version with the database server and database name from the
	// config, which is why the config must be loaded first.
	ohsApp.init("ViewPRO", "ViewPRO", ViewProVersion.getVersion()+"  "+
		    cfg.getValue("phrs.database.server") +"/"+                       
		    cfg.getValue("phrs.phase1.database"));

        // The splash screen stays up for the whole build and is disposed just before the main
        // window is shown.
        SplashScreen splashScreen = new SplashScreen(OHSApplication.getShortDesc() +" loading...");
	splashScreen.setVisible(true);
	
	// Sets the JVM-wide default time zone to UTC, so any date handling that relies on the default
	// zone ignores the host setting.
	java.util.TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

	// Let window events roll through
        try {
            // Short pause so the splash screen can paint before the slow database work starts; an
            // interrupt only ends the pause early.
            Thread.sleep(100);
        } catch(InterruptedException e) {
        }


        // If the menu configuration file does not exist, create an empty one
	try {
	    // Loads the menu configuration file; reaching the catch below means this failed, which the
	    // code handles as a missing file.
	    helperConfFile_ = cfg.getValue("phrs.config.configMenu");
	    cfg.addParamfile(helperConfFile_);
	}catch (Exception ex){
	    stdlog_.info("File: '"+ helperConfFile_ + "' does not exist.");
	    try {
	    // Creates the file with a single empty line and loads it, so the save and delete actions
	    // have a file to work with; if creation fails the error is only logged and startup
	    // continues.
	    PrintWriter outFile = new PrintWriter(new FileWriter(helperConfFile_));
	    stdlog_.info("File: "+ helperConfFile_ + " created.");
	    outFile.println("");
	    outFile.close();
	    cfg.addParamfile(helperConfFile_);
	    }catch (Exception ex1){
		stdlog_.error("File \"" + helperConfFile_ +"\" not created", ex1);
	    }
	}

	try {
	    // Installs the Phase 1 persistence configuration; buildSqlEngine later asks it for the
	    // database URL, so this must run before the engine is built.
	    Config.setCfg(new PhrsPersistCfg());

	    // Registers the Phase 1 storage manager; an ObjectIOException from it reaches the catch
	    // below and ends the program.
	    initialiseStorage();
	    // Installs the default object factory used by the persistence layer.
	    ObjectFactory.setFactory( new ObjectFactory());

	    // Setup the connectionpool for the Phase 1 connection
	    setupConnectionPool();
	   
	    // this is needed to be able to perform a select statements
	    Phase1SelectStmt.defineTableDb(cfg.getValue("phrs.phase1.database"),
					   cfg.getValue("phrs.phase1.owner"));
	}catch (Exception ex){
	    // Any failure during storage, pool or table setup is logged and ends the program with
	    // status 0.
	    stdlog_.error("Error in config file", ex);
	    System.exit(0);
	}

	// From OHSApplication
           setLookAndFeel();
	
        // Applies the application-wide GUI resources before any component is created.
        setDefaultGUIResources();

        // The main window is titled with the short description set by init.
        viewProWin_ = new JFrame(OHSApplication.getShortDesc());


	int nargs = args.length;
	// Usage text logged when too many arguments are given.
	String usage = "Usage: ViewPro [rmi_server_url]" + "\n"+
	    " - Example: ViewPro [ //dbhost.example/DBB ]";

	// More than one argument is rejected: the usage is logged and the program exits.
	if (nargs > 1) {
               stdlog_.error(usage);
               System.exit (0);
	     }
        // Exactly one argument is taken as the RMI server URL, for example "//dbhost.example/DBB",
        // and sets REMOTE; with no arguments the engine connects to the database directly. Both
        // fields must be set before buildSqlEngine reads them.
        if (nargs == 1) {
            REMOTE = true;
	    RMI_SERVER_URL = args[0];
        } else {
            REMOTE = false;
        }
	// The frame ignores the close button itself, so closing goes only through the ViewProClosure
	// listener registered next.
	viewProWin_.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	ViewProClosure windowListener = new ViewProClosure(this);
        viewProWin_.addWindowListener(windowListener);

        // Build the SELECT list table access
        buildTables();

        // Build the sql engine
        buildSqlEngine();

        // Create the main panel
        view_ = new DbbView(sqle_);


	

        // Build the SELECT list column panel
        buildColumns();

        // Build the SELECT list condition panel(row panel)
        buildRows();

        // Build the SELECT list sort panel
        buildSort();

	// Build the menu
        buildMenu();
		
        // Set visual characteristics of the select list appearance
        configViewAppearance();

	//add listeners that depend on other widgets

	//affiliation period widget - affiliationPICheck_ -
	DbbWidgetListener affiliationPIListener = new DbbWidgetListener(){
		// Keeps the Country PI column tied to the period selection, because its affiliation chunk
		// compares against the programme period.
		public void dbbWidgetAction(DbbWidgetEvent e){
		    int period = 0;
		    Object[] o = {};
		    // Selection lists built from Integer arrays return Integer data objects, hence the
		    // cast below.
		    o = ViewPro.this.periodWidget_.getSelectedDataObjects(); 
		    if (o.length != 0){
			period = ((Integer) o[0]).intValue();
			// A selected period makes the Country PI column available again.
			affiliationPICheck_.setEnabled(true);
		    }else{
			// With no period, the checkbox is cleared, an event is fired so the view drops the
			// column from the query, and only then is it disabled.
			affiliationPICheck_.reset();
			affiliationPICheck_.fireDbbWidgetAction();
			affiliationPICheck_.setEnabled(false);
		    }
		}
	    };
	// Attached after buildRows because that method creates periodWidget_; attaching it earlier
	// would fail.
	periodWidget_.addListener(affiliationPIListener);


        // Put the view into the window
        viewProWin_.getContentPane().add(view_);

	
	// Add a button for displaying the query result as text
	String btag = "Display Text";
	// Adds a summary button that shows the current query result as text.
	JButton whereb = new JButton(btag);
	whereb.addActionListener(new DisplayTextAction(viewProWin_,view_,
						       "ViewPRO",btag));
	view_.addSummaryButton(whereb);

	//hide DB ID and hide runid
	view_.getTable().hideColumn(RUN_ID);
	// Hides the run id and the default DB ID column; they are still selected, so row-level actions
	// can read the ids without showing them to the user.
	view_.getTable().hideColumn(DB_ID);

	//We load the menu
	if (actionMenuDefault_ != null) {
	    // When a default menu configuration has been set in actionMenuDefault_, it is applied at
	    // startup with a synthetic event through actionPerformedImpl, so the panels open in that
	    // state.
	    ActionEvent actionEvent = new ActionEvent(actionMenuDefault_, 0, "");
	    ((ActionSuperclass) actionMenuDefault_).actionPerformedImpl(actionEvent);
	}

	// Close splash screen
	splashScreen.setVisible(false);
	// The splash screen is released before the frame is packed and shown, so it no longer covers
	// the main window.
	splashScreen.dispose();
	viewProWin_.pack();
	viewProWin_.setVisible(true);
    }

    private static void initialiseStorage() throws ObjectIOException 
    {
	// Gets the shared object manager; storage managers are registered on it per media type.
	PhrsObjectManager objectManager = PhrsObjectManager.getObjectManager();

	// Stores Phase 1 database objects through OpcDbaseMgr; this must happen before any Phase 1
	// object is read or written.
	objectManager.setStorageManager(Media.PHASE1_DB,
					new OpcDbaseMgr());
	
    }
    
    /**
     * Set the visual appearance of the table viewer from the configuration.
     */
    private void configViewAppearance()
    {
	OHSConfig cfg = OHSConfig.getInstance();

	// Fonts, colours and similar properties of the result table come from the phrs.viewpro.table
	// configuration node.
	view_.getTable().setGraphicProperties(cfg.getNode("phrs.viewpro.table"));

    }

    private void buildTables()
    {
        // Only creates table handles; it makes no database access.
        stdlog_.debug("buildTables");

	OHSConfig cfg = OHSConfig.getInstance();
	// Every table handle uses the Phase 1 database name from the config together with an empty
	// owner.
	String db = cfg.getValue("phrs.phase1.database");

	// All the SELECT lists are based on PROGRAMMES, the other tables
	// are joined to it.

	String owner = "";
        // The programmes table is the root that the other tables join to in setSqlDefaults.
        programmesTable_ = new DbbSqlTable(db,owner, "obs_programmes");
        instSetupTable_ = new DbbSqlTable(db,owner, "ins_setup");
        runsTable_ = new DbbSqlTable(db,owner, "obs_runs");
        telescopeTable_ = new DbbSqlTable(db,owner, "opc_telescopes");
        ratedTable_ = new DbbSqlTable(db,owner, "rated");
        usersTable_ = new DbbSqlTable(db,owner,"eso_users");
        // Passes an empty owner literally, which gives the same result as the owner variable used
        // by the other tables.
        proposedTable_ = new DbbSqlTable(db,"","proposed");
        schedRepTable_ = new DbbSqlTable(db,owner,"sched_rep");
        targetsTable_ = new DbbSqlTable(db,owner,"targets");
        // Affiliations join to users by user_id and are restricted to one period by the shared
        // affiliation period chunk.
        affiliationsTable_ = new DbbSqlTable(db,owner,"user_affiliations");
    }

    // The editing menus are only shown if enabled in the configuration
    private void buildMenu(){
	// File and Options menus are always built; the editing menus between them depend on the
	// phrs.viewpro.showMenu setting.
	stdlog_.debug("buildMenu");	
	OHSConfig cfg = OHSConfig.getInstance();
	// A missing or false setting hides the proposal, run, OPC, cut-off, schedule and submission
	// menus.
	boolean show = cfg.getBoolean("phrs.viewpro.showMenu");
	
	JMenuBar menuBar = new JMenuBar();
	menuBar.setBorder(new BevelBorder(BevelBorder.RAISED));
	// File comes first so it is the leftmost menu.
	createFileMenu(menuBar);
	
	if (show){
	    createProposalMenu(menuBar);
	    createRunMenu(menuBar);
	    createOpcMenu(menuBar);
	    createCutoffMenu(menuBar);
	    createScheduleMenu(menuBar);
	    createSubmissionMenu(menuBar);
	}
	// Options comes last; it needs the three panels, so buildMenu must run after buildColumns,
	// buildRows and buildSort.
	createOptMenu(menuBar);
	// The menu bar is placed on the view rather than directly on the frame.
	view_.setMenuBar(menuBar);
    }
    
    private void createFileMenu(JMenuBar menuBar){
	JMenu fileMenu = new JMenu("File");
	stdlog_.debug("createFileMenu");
	JMenuItem item;
	// The Quit item goes through ViewProClosure3, which receives the frame, so quitting from the
	// menu is handled apart from the window-close listener.
	item = fileMenu.add(new ViewProClosure3(this, viewProWin_,"Quit"));
	//to add mnemonic and shortcut
	item.setMnemonic(KeyEvent.VK_Q);
	// Ctrl+Q triggers Quit.
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, 
						   InputEvent.CTRL_MASK, false));
	menuBar.add(fileMenu);

    }
    
    /**
     * OPC menu for distributing proposals to subpanels and referees and checking the result.
     */
    private void createOpcMenu(JMenuBar menuBar){
	JMenu opcMenu = new JMenu("Opc");
	JMenuItem item;
	// Opens the subpanel distribution dialog, also reachable with Ctrl+O.
	item = opcMenu.add(new SubpanelDistrAction(viewProWin_,"OPC subpanel distr..."));
	item.setMnemonic(KeyEvent.VK_O);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK, false));


	// Actions built only with the frame work independently of the current query; those that also
	// receive view_ act on the rows selected in the view.
	opcMenu.add(new CheckPanelDistrAction(viewProWin_,"Check panel distribution..."));
	opcMenu.add(new RefereeDistrAction(viewProWin_,"Distribute referees..."));
 	opcMenu.add(new CheckRefDistrAction(viewProWin_,"Check referees distribution..."));
	// The referee actions from here on receive view_ and use its selected rows.
	opcMenu.add(new ShowRefereeAction(viewProWin_,view_,"Show referees..."));
	opcMenu.add(new ChangeRefereeAction(viewProWin_,view_,"Add change referees..."));
	opcMenu.add(new ChangeRefRatingAction(viewProWin_,view_,"Reassign card..."));
	opcMenu.add(new DelRefereesAction(viewProWin_,view_,"Remove referees "));
	// Lists runs that have not been rated yet.
	opcMenu.add(new ShowNotRatedRun(viewProWin_,"Show not rated runs..."));
	menuBar.add(opcMenu);
    }
    
    private void createScheduleMenu(JMenuBar menuBar){
	JMenu scheduleMenu = new JMenu("Schedule");
	// Schedule menu with the letter-sending actions; neither action receives the view.
	scheduleMenu.add(new LettersAction(viewProWin_,"Send letters..."));
	scheduleMenu.add(new WotAction(viewProWin_,"Send RC/CC notification..."));

	menuBar.add(scheduleMenu);
    }
	
    private void createSubmissionMenu(JMenuBar menuBar){

	// Submission menu with a single entry for the stored messages.
	JMenu submissionMenu = new JMenu("Proposal Submission");
	submissionMenu.add(new MsgAction(viewProWin_,"Show Messages..."));

	menuBar.add(submissionMenu);

    }
    private void createCutoffMenu(JMenuBar menuBar){

	JMenu cutoffMenu = new JMenu("Cut-Off");
	// Cut-off actions that operate on the rows selected in the view.
	cutoffMenu.add(new DefCutOffAction(viewProWin_,view_,"Post-Opc schedule..."));
	// Sets the selected rows above the cut-off.
	cutoffMenu.add(new SetCutOffAboveAction(viewProWin_,view_,"Set selected above"));
	// Sets the selected rows below the cut-off.
	cutoffMenu.add(new SetCutOffBelowAction(viewProWin_,view_,"Set selected below"));

	menuBar.add(cutoffMenu);

    }
    private void createRunMenu(JMenuBar menuBar){
	JMenu runMenu = new JMenu("Run");
	// Run menu actions change run-level fields for the selected rows of the view.
	runMenu.add(new ChangeTelInstrAction(viewProWin_,view_,"New telescope/instrument"));
        menuBar.add(runMenu);

	// Marks the selected runs as scheduled; the next entry clears the mark again.
	runMenu.add(new ScheduleAction(viewProWin_,view_,"Mark as scheduled"));
	runMenu.add(new UnscheduleAction(viewProWin_,view_,"Mark as non-scheduled"));
        menuBar.add(runMenu);

	
	// Changes the proprietary time of the selected runs.
	runMenu.add(new ProprietaryPeriodAction(viewProWin_,view_,"Change proprietary time"));
        menuBar.add(runMenu);
    }
    private void createProposalMenu(JMenuBar menuBar){

	// Proposal menu; several entries also get Ctrl shortcuts.
	JMenu proposalMenu = new JMenu("Proposal");

	JMenuItem item = null;
        OHSConfig cfg = OHSConfig.getInstance();

	// Ctrl+E sets the selected proposals as ignored; Ctrl+U below unsets them.
	item = proposalMenu.add(new IgnoredAction(viewProWin_,view_,"Set ignored"));
	//to add mnemonic and shortcut
	item.setMnemonic(KeyEvent.VK_E);
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK, false));
	
	item = proposalMenu.add(new IgnoredUnsetAction(viewProWin_,view_,"Unset ignored"));
	item.setMnemonic(KeyEvent.VK_U);
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, false));
	
	// Ctrl+C opens the panel change for the selected proposals.
	item = proposalMenu.add(new ChangePanelAction(viewProWin_,view_,"Change panel"));
	item.setMnemonic(KeyEvent.VK_C);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false));

	proposalMenu.add(new EditMailProgAction(viewProWin_,view_,"Change email"));
	proposalMenu.add(new EditTitleProgAction(viewProWin_,view_,"Change title"));
	
	// Ctrl+T changes the proposal type.
	item = proposalMenu.add(new ChangeTypeProgAction(viewProWin_,view_,"Change type"));
	item.setMnemonic(KeyEvent.VK_T);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK, false));
	
	// Marks the selected proposals as printed; the next entry unsets the mark.
	proposalMenu.add(new PrintedAction(viewProWin_,view_,"Set printed"));
	proposalMenu.add(new PrintedUnsetAction(viewProWin_,view_,"Unset printed"));
	proposalMenu.addSeparator();

	// The same ShowProposalAction class serves three entries; the last argument chooses the mode:
	// preview, submission print or normal print.
	item = proposalMenu.add(new ShowProposalAction(viewProWin_,view_,"Show","preview"));
	item.setMnemonic(KeyEvent.VK_S);
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
	

	// Submission print mode, bound to Ctrl+P.
	item = proposalMenu.add(new ShowProposalAction(viewProWin_,view_,"Print Submission","printF2"));
	item.setMnemonic(KeyEvent.VK_P);
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK, false));

	// Normal print mode, bound to Ctrl+R.
	item = proposalMenu.add(new ShowProposalAction(viewProWin_,view_,"Print Normal","printNormal"));
	item.setMnemonic(KeyEvent.VK_R);
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK, false));

	// Sends the selected proposals on.
	item = proposalMenu.add(new SendProposalAction(viewProWin_,view_,"Send to"));
	item.setMnemonic(KeyEvent.VK_S);
	item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
	
	// Sends a reminder to the proposal email address.
	proposalMenu.add(new SendRemainderToProposalEmail(viewProWin_,view_,"Send Remainder"));
	// Lists proposals with missing figures.
	proposalMenu.add(new MissingFigPropAction(viewProWin_,view_,"Show missing fig."));


	// The source-management submenu is added only when phrs.viewpro.showManageSources is true.
	boolean show = cfg.getBoolean("phrs.viewpro.showManageSources");
	if (show){
	    createManageMenu(proposalMenu);
	}
        menuBar.add(proposalMenu);

    }

    private void createManageMenu(JMenu proposalMenu){

	    // The submenu is added at the end of the Proposal menu, after the send and missing-figure
	    // entries.
	    JMenu submenu = new JMenu("Manage Sources");
	    proposalMenu.add(submenu);
	    
	    // LaTeX get and insert actions, separated from the figure actions.
	    submenu.add(new GetLatex(viewProWin_,view_,"Get latex"));
	    submenu.add(new InsertLatex(viewProWin_,view_,"Insert latex"));
	    submenu.addSeparator();
	    
	    // Figure get, insert and replace actions.
	    submenu.add(new GetFigure(viewProWin_,view_,"Get figure"));
	    submenu.add(new InsertFigure(viewProWin_,view_,"Insert figure"));
	    submenu.add(new ReplaceFigure(viewProWin_,view_,"Replace figure"));
	    submenu.addSeparator();

 	    // Fetches the LaTeX source together with its figures in one step.
 	    submenu.add(new GetLatexAndFigures(viewProWin_,view_,"Get Latex & Pictures"));
    }

    private void createOptMenu(JMenuBar menuBar){
	// Options menu holding the saved panel configurations; the save action records the state of
	// the row, column and sort panels under the start.phrs.viewpro.menu key in helperConfFile_.
	JMenu menu = new JMenu("Options");

	// Save the configuration
	SaveConfigAction actionSave =  new SaveConfigAction(viewProWin_, menu, rowPanel_, colPanel_, sortPanel_,
						"start.phrs.viewpro.menu",helperConfFile_,"Save new", false);
        // Save is the first entry; stored configurations are listed below the separator.
        menu.add(actionSave);

	// Delete removes stored configurations under the same key and file that Save uses.
	DelConfigAction actionDel=  new DelConfigAction(viewProWin_, menu,
							"start.phrs.viewpro.menu", helperConfFile_, "Delete", false);
	// Delete reuses Save's menu map, so it sees the configurations Save adds and removes entries
	// from that same map.
	actionDel.setMenuMap(actionSave.getMenuMap());
	menu.add(actionDel);
	menu.addSeparator();

	// Adds the stored configurations under both keys to the menu, the fixed ones first and then
	// the ones saved by users.
	actionSave.addMenus("phrs.viewpro.menu");
	actionSave.addMenus("start.phrs.viewpro.menu");

	// Apply the default menu configuration
	actionSave.applyDefault("phrs.viewpro.menuDefault");

        // The Options menu is added last, so it sits at the right end of the bar.
        menuBar.add(menu);
    }	    

    /**
     * Reads the cols, rows and sort children of a configuration node and wraps them in an action
     * that applies them to the three panels.
     */
    ActionSuperclass getMenuSetUpFromConfig(GTreeNode nRoot, String menuName){
        GTreeNode nCol = nRoot.getChild("cols");
        GTreeNode nRow = nRoot.getChild("rows");
        GTreeNode nSort = nRoot.getChild("sort");
        ConfigValuesAction cMenu = new ConfigValuesAction(this,viewProWin_,menuName,nCol,nRow,nSort);
        return cMenu;
    }

 
    /**
     * Static nested action that holds its ViewPro explicitly in outer_ and pushes three stored
     * configuration nodes into the panels when run.
     */
    public static class ConfigValuesAction extends ActionSuperclass{
        
        /**
         * Configuration subtrees for the column, row and sort panels, kept as given and applied
         * unchanged each time the action runs.
         */
        GTreeNode colNames_,rowNames_,sortNames_ ;
        /**
         * Public constructor
         */
       public  ConfigValuesAction(ViewPro outer, JFrame frame, String actionName, GTreeNode colNames,
                                    GTreeNode rowNames, GTreeNode sortNames){
            super(frame, actionName);
            outer_ = outer;
            colNames_ = colNames;
            rowNames_ = rowNames;
            sortNames_ = sortNames;

        }
        
        /**
         * Applies the stored values to columns, rows and sort, in that order.
         */
        public final void actionPerformedImpl(ActionEvent e)
        {
	    outer_.colPanel_.setValueWidgets(colNames_);
	    outer_.rowPanel_.setValueWidgets(rowNames_);
	    outer_.sortPanel_.setValueWidgets(sortNames_);
        }
        
        private final ViewPro outer_;
                                            
    }
    /**
     * Resets a panel by making every one of its widgets visible again, then revalidates both the
     * view and the panel.
     */
    protected void setPanelDefConfiguration(DbbPanel panel)
    {

	// Logs the reset before any widget changes.
	stdlog_.debug("Reset to default configuration");
	DbbWidget[] wList = null;
	if (panel != null)
	    wList = (DbbWidget[]) panel.getAllWidgets();
	
	stdlog_.debug("number widgets:"+wList.length);
	
	// Only visibility changes; the widgets keep their values.
	for (int i = 0; i < wList.length; i++){
	    wList[i].setVisible(true);
	}
	
	// The view is repainted and revalidated too, since showing widgets changes the panel size.
	view_.repaint();
	view_.validate();
	panel.repaint();
	panel.validate();
	
    }

    /**
     * Hides every widget of the panel and shows again only those whose label text exactly matches
     * an entry of names, setting value[j] on a match when value has that index. Example: names
     * {"Period","PI"} and value {"70"} gives Period set to 70 and shown, PI shown unchanged, every
     * other widget hidden.
     */
    protected void setPanelConfiguration(DbbPanel panel, String[] names, String[] value)
    {
	stdlog_.debug("Modifying panel configuration");
	DbbWidget[] wList = null;
	
	if (panel != null)
	    wList = (DbbWidget[]) panel.getAllWidgets();
	
	for (int i = 0; i < wList.length; i++){
	    wList[i].setVisible(false);
	    for (int j = 0; j < names.length; j++)  {
		// Matching uses the exact label text, so a label with extra spaces, such as " Scheduled"
		// in the row panel, must be named the same way.
		if (wList[i].getLabel().getText().equals(names[j])){
		    // A null or shorter value array only limits which matching widgets get a value; they
		    // are still shown.
		    if (value != null && value.length > j)
		    wList[i].set(value[j]);

		    wList[i].setVisible(true);
		    
		}
	    }
	    
	}
	panel.repaint();
	panel.validate();
	
    }

    private void setupConnectionPool()
    {
        // One connection, no timeout, no reconnect after a lost connection; all values are passed
        // as strings.
        String sizeVal = "1"; // the number of connections
        String timeoutVal = "0";
        // Do not reopen connections if lost
        String reopenVal = "F";

        Properties initProps = new Properties();
        initProps.put("conn.pool.size", sizeVal);
        initProps.put("conn.pool.timeout", timeoutVal);
        initProps.put("conn.pool.reopen", reopenVal);
        
        // setInitProperties returns false when the pool is already in use; then the settings are
        // ignored and only a message is logged.
        if ( ! ConnectionPool.setInitProperties(initProps ) ) 
	    stdlog_.error("Warning: init properties ignored, connection "+
			  "pool already in use.");
    }
    
    /**
     *  Build the SqlEngine.
     */
    private void buildSqlEngine()
    {

	// Any failure in either branch, or in setSqlDefaults, ends the program, because the view
	// cannot work without an engine.
	try { 
	    stdlog_.debug("buildSqlEngine");

	    if (REMOTE) {
                stdlog_.debug("Connecting the server via RMI: <"+RMI_SERVER_URL+">");
		// Remote mode: the engine is reached through RMI at the URL given on the command line, and
		// no local database session is opened.
		sqle_ = new DbbLocalEngine(RMI_SERVER_URL);
                stdlog_.info("Server connected: <"+RMI_SERVER_URL+">");
	    } else  {
                stdlog_.debug("Connecting to the database");


		OHSConfig cfg = OHSConfig.getInstance();
		// The JDBC URL comes from the PhrsPersistCfg installed in the constructor, so that setup
		// must precede this call.
		String url =Config.getCfg().getUrl(null);
		String dbserver =cfg.getValue("phrs.database.server");
		String proposalUser =cfg.getValue("phrs.database.userid");
		// The stored password is passed through Encrypt.deCrypt before the session is opened.
		String proposalPwd  =Encrypt.deCrypt(cfg.getValue("phrs.database.password"));
		DbbSession session = new DbbSession( url, dbserver,proposalUser, proposalPwd);


		// Local mode: the engine runs in this process on top of the new session.
		sqle_ = new DbbSqlEngineImpl( session, false);
        }


	// Default columns and joins are registered in both modes, after the engine exists.
	setSqlDefaults();

	}
        catch (Exception ex)
	    {
                stdlog_.error("Cannot set up the sql engine", ex);
                System.exit(0);
	    }
    }
     
    
    /**
     *  Set the default columns and joins to use
     */
     private void setSqlDefaults() throws Exception
    {

	// Set the default columns to PROGRAMMES.id, with alias DB ID
	DbbSqlChunk id = new DbbSqlChunk(programmesTable_, "id", DB_ID);
	// Every query returns the programme id under the DB ID alias; the constructor hides this
	// column.
	sqle_.addDefaultColumnsChunk(id);

	// TABLES
	//INS_SETUP
	sqle_.addJoinCondition(runsTable_, "id", instSetupTable_, "run_id");
	//RATED
	sqle_.addJoinCondition(usersTable_,"id",ratedTable_,"user_id");
	// Rated links to both users and runs, so referee columns can be combined with run columns.
	sqle_.addJoinCondition(runsTable_,"id",ratedTable_,"run_id");

	//OPC_TELESCOPES
	sqle_.addJoinCondition(runsTable_,"tel_code", telescopeTable_,"code");
	
	//for affiliations
	sqle_.addJoinCondition(usersTable_,"id",affiliationsTable_,"user_id");

	// users are linked to the programmes through PROPOSED
	sqle_.addJoinCondition(usersTable_,"id", proposedTable_,"user_id");

	// Programmes reach targets, runs and proposed through their id; users reach proposed, rated
	// and affiliations through theirs, so any chosen columns connect through these joins.
	sqle_.addJoinCondition(programmesTable_,"id",targetsTable_,"programme_id");

	// Runs hang off programmes; ins_setup, rated, opc_telescopes and sched_rep hang off runs.
	sqle_.addJoinCondition(programmesTable_,"id",runsTable_,"programme_id");

	sqle_.addJoinCondition(programmesTable_,"id",proposedTable_,"programme_id");
            
	//SCHED_REP
	sqle_.addJoinCondition(runsTable_,"id",schedRepTable_,"run_id");
	
    }

    /**
     * Returns null instead of throwing when the operator text is rejected; the warning is logged
     * with an empty message and the exception.
     */
    private DbbSqlOperator getSqlOperator(String op) {
        DbbSqlOperator ope = null;
        try {
            ope = new DbbSqlOperator(op);
        }
        catch (Exception ex) {
            stdlog_.warn("", ex);
        }
        return ope;
    }
    /**
     *  Build the ap select column panel
     */
    private void buildColumns()
    {
        // Builds one checkbox per result column; checking a box adds its chunk, and any extra
        // chunks it carries, to the query.
        stdlog_.debug("buildColumns");

        String label = "";

        // Panel titled "Selected Columns"; the second argument is passed to DbbPanel as given.
        colPanel_ = new DbbPanel("Selected Columns", 10);
	colPanel_.setAdjLabelLength(0);

	// An equality operator for the chunks below that carry a condition; it is null if the operator
	// could not be built.
	DbbSqlOperator eq = getSqlOperator("=");
        // column chunks from table PROGRAMMES
        label = "PropID";     //the propID for a normal run
        // PropID column taken from the programmes table.
        DbbSqlChunk propId = new DbbSqlChunk(programmesTable_,"proposalID", label);
        DbbCheckBox propidB = new DbbCheckBox(label, propId);
        colPanel_.addWidget(propidB);

        label = "Run";   //this is actually the name of a run.
        DbbSqlChunk run = new DbbSqlChunk(runsTable_,"run_desc", label);
        DbbCheckBox runB = new DbbCheckBox(label, run);
        colPanel_.addWidget(runB);

        // The run id column is built here so the shared listener can point to it, but it joins the
        // panel only at the end, where it is hidden.
        label = RUN_ID;
        DbbSqlChunk runId = new DbbSqlChunk(runsTable_,"id", label, Integer.class);
	DbbCheckBox runIdB = new DbbCheckBox(label, runId);
	CheckBoxListRunListener checkboxListener = new CheckBoxListRunListener(runIdB); 
	// The Run checkbox is the first of the run-related columns that turn the hidden run id column
	// on.
	connectRunHideToWidget(runB, checkboxListener);

        label = "Period";
        DbbSqlChunk period = new DbbSqlChunk(programmesTable_,"period", label);
        DbbCheckBox periodB = new DbbCheckBox(label, period);
        colPanel_.addWidget(periodB);
	
        label = "Cycle";   //this is actually the cycle of a proposal
        // Cycle ids are shown through CycleConvertType rather than as raw numbers.
        DbbSqlChunk cycle = new DbbSqlChunk(programmesTable_,"cycle_id", label, CycleConvertType.class);

        DbbCheckBox cycleB = new DbbCheckBox(label, cycle);
        colPanel_.addWidget(cycleB);

	label = "Printed";
	    // Printed values are shown through PrintProposalType.
	    DbbSqlChunk printed = new DbbSqlChunk(programmesTable_,"printed", label, PrintProposalType.class);
        DbbCheckBox printedB = new DbbCheckBox(label, printed);
        colPanel_.addWidget(printedB);

	// column chunks from table ESO_USERS
        label = "PI";
        // limited to the PI through pi_flag in PROPOSED
        DbbSqlChunk pi = new DbbSqlChunk(usersTable_,"surname_dl", label);
	
	// The PI column needs a second chunk so that only proposed rows with pi_flag 0 are joined;
	// otherwise every user linked to a programme would add a row.
	DbbCheckBox piB = new DbbCheckBox(label, pi);
	
	DbbSqlChunk pi1 = new DbbSqlChunk(proposedTable_,"pi_flag",label,eq, Integer.class);
	// The flag value is set as the string "0" and compared with the equality operator.
	pi1.setValue("0");
	piB.addSqlChunk(pi1);
        colPanel_.addWidget(piB);

        label = "id PI";
        DbbSqlChunk pi_id = new DbbSqlChunk(usersTable_,"id", label);
        DbbCheckBox pi_idB = new DbbCheckBox(label, pi_id);
	// The "id PI" column uses its own pi_flag chunk with the same condition.
	DbbSqlChunk pi1_id = new DbbSqlChunk(proposedTable_,"pi_flag",label,eq, Integer.class);
	pi1_id.setValue("0");
	pi_idB.addSqlChunk(pi1_id);
        colPanel_.addWidget(pi_idB);
	
        label = "email PI";
        // The PI email comes from the programmes table, so it needs no join through users.
        DbbSqlChunk email = new DbbSqlChunk(programmesTable_,"email_address", label);
        DbbCheckBox emailB = new DbbCheckBox(label, email);
        colPanel_.addWidget(emailB);


	//this points to USER_AFFILIATIONS
        label = "Country PI";
        // Country PI reads the country code from user_affiliations.
        DbbSqlChunk country_pi = new DbbSqlChunk(affiliationsTable_,"country_code", label);
        affiliationPICheck_ = new DbbCheckBox(label, country_pi);
	affiliationPICheck_.setToolTipText("period selection must be applied");
	//affiliationPeriodChunk_ is also used by the row panel
	affiliationPeriodChunk_= new DbbSqlChunk(affiliationsTable_,"period", label, eq, Integer.class);

	// The chunk value is the programmes table text followed by ".period", so the condition
	// compares the affiliation period with the programme period column rather than a literal.
	affiliationPeriodChunk_.setValue(new StringBuffer().append(programmesTable_.get()).append(".period").toString());

	// Reuses the PI's pi_flag chunk object, so the country shown is the PI's; this chunk is shared
	// with the PI checkbox.
	affiliationPICheck_.addSqlChunk(pi1); 
	// affiliationPeriodChunk_ is the same object the Country PI list in the row panel adds, so
	// both filters use one period condition.
	affiliationPICheck_.addSqlChunk (affiliationPeriodChunk_);
        colPanel_.addWidget(affiliationPICheck_);
	// Starts disabled; the constructor's period listener enables it once a period is selected.
	affiliationPICheck_.setEnabled(false);

	// column chunks from table PROGRAMMES
        label = "Title";
        DbbSqlChunk title = new DbbSqlChunk(programmesTable_,"title", label);
        DbbCheckBox titleB = new DbbCheckBox(label, title);
        colPanel_.addWidget(titleB);

	// column chunks from table PROGRAMMES
        label = "Msg number";
        DbbSqlChunk msg = new DbbSqlChunk(programmesTable_,"number", label);
        DbbCheckBox msgB = new DbbCheckBox(label, msg);
        colPanel_.addWidget(msgB);

        label = "Panel";
        DbbSqlChunk panel = new DbbSqlChunk(programmesTable_,"panel", label);
        DbbCheckBox panelB = new DbbCheckBox(label, panel);
        colPanel_.addWidget(panelB);

        label = "OpcSubpanel";
        DbbSqlChunk opc_subpanel = new DbbSqlChunk(programmesTable_,"opc_subpanel", label);
        DbbCheckBox opcSubpanelB = new DbbCheckBox(label, opc_subpanel);
        colPanel_.addWidget(opcSubpanelB);

        label = "Type";
        // The gto column is shown through ProposalType.
        DbbSqlChunk gto = new DbbSqlChunk(programmesTable_,"gto", label, ProposalType.class);
        DbbCheckBox gtoB = new DbbCheckBox(label, gto);
        colPanel_.addWidget(gtoB);

        label = "Ignored";
        // The ignored flag is read as a Boolean.
        DbbSqlChunk ignored = new DbbSqlChunk(programmesTable_,"ignored", label, Boolean.class);
        DbbCheckBox ignoredB = new DbbCheckBox(label, ignored);
        colPanel_.addWidget(ignoredB);

        label = "Date Proc";
        // Processing dates are shown through StarcatDate.
        DbbSqlChunk dateproc = new DbbSqlChunk(programmesTable_,"date_processed", label, StarcatDate.class);
        DbbCheckBox dateprocB = new DbbCheckBox(label, dateproc);
        colPanel_.addWidget(dateprocB);

        label = "Observatory";
        // Observatory comes from opc_telescopes, reached through the runs join on tel_code.
        DbbSqlChunk obsChunk = new DbbSqlChunk(telescopeTable_,"observatory", label);
        DbbCheckBox obsB = new DbbCheckBox(label, obsChunk);
        colPanel_.addWidget(obsB);

        label = "Telescope";
        DbbSqlChunk telChunk = new DbbSqlChunk(runsTable_,"tel_code", label);
        DbbCheckBox telB = new DbbCheckBox(label, telChunk);
        colPanel_.addWidget(telB);

        label = "Instrument";
        DbbSqlChunk insChunk = new DbbSqlChunk(runsTable_,"inst_code", label);
        DbbCheckBox insB = new DbbCheckBox(label, insChunk);
        colPanel_.addWidget(insB);

        label = "Obs Mode";
        DbbSqlChunk modeChunk = new DbbSqlChunk(runsTable_,"obs_mode", label);
        DbbCheckBox modeB = new DbbCheckBox(label, modeChunk);
        colPanel_.addWidget(modeB);

        label = "Req. Time";
        DbbSqlChunk reqTimeChunk = new DbbSqlChunk(runsTable_,"requested_time", label);
        DbbCheckBox reqTimeB = new DbbCheckBox(label, reqTimeChunk);
	// Requested time is run-level data, so checking it also turns on the hidden run id column.
	connectRunHideToWidget(reqTimeB, checkboxListener);
        colPanel_.addWidget(reqTimeB);


        label = "OPC Ass. Time";
        // Assigned time is shown through DecimalType.
        DbbSqlChunk opcAssTimeChunk = new DbbSqlChunk(runsTable_,"assigned_time", label, DecimalType.class);


        DbbCheckBox opcAssTimeB = new DbbCheckBox(label, opcAssTimeChunk);
	// Assigned time also turns on the hidden run id column.
	connectRunHideToWidget(opcAssTimeB, checkboxListener);
        colPanel_.addWidget(opcAssTimeB);


        label = "Sched. Time";
        // Scheduled nights come from sched_rep and also turn on the hidden run id column.
        DbbSqlChunk schedTimeChunk = new DbbSqlChunk(schedRepTable_,"nights", label);
        DbbCheckBox schedTimeB = new DbbCheckBox(label, schedTimeChunk);
	connectRunHideToWidget(schedTimeB, checkboxListener);
        colPanel_.addWidget(schedTimeB);
	
        label = "Month";
        DbbSqlChunk month = new DbbSqlChunk(runsTable_,"month", label);
        DbbCheckBox monthB = new DbbCheckBox(label, month);
        colPanel_.addWidget(monthB);

        label = "Proprietary Time";
        // Proprietary time is shown through ProprietaryTimeDataType.
        DbbSqlChunk prop = new DbbSqlChunk(runsTable_,"proprietary_time", label, ProprietaryTimeDataType.class);

        DbbCheckBox propB = new DbbCheckBox(label, prop);
        colPanel_.addWidget(propB);
	label = "Grade";
        // Grade is shown through DecimalType.
        DbbSqlChunk grade = new DbbSqlChunk(runsTable_,"grade", label, DecimalType.class);
        DbbCheckBox gradeB = new DbbCheckBox(label, grade);
        colPanel_.addWidget(gradeB);
 
        label = "Rank";
        DbbSqlChunk rank = new DbbSqlChunk(runsTable_,"rank", label);
        DbbCheckBox rankB = new DbbCheckBox(label, rank);
        colPanel_.addWidget(rankB);

        label = "Status";
        DbbSqlChunk opcRes = new DbbSqlChunk(runsTable_,"status", label);
        DbbCheckBox opcResB = new DbbCheckBox(label, opcRes);
        colPanel_.addWidget(opcResB);

        label = "Scheduled";
        DbbSqlChunk sched = new DbbSqlChunk(runsTable_,"scheduled", label);
        DbbCheckBox schedB = new DbbCheckBox(label, sched);
        colPanel_.addWidget(schedB);

        // column chunks from table RATED
        label = "Referee id";
        // Referee id comes from rated and therefore joins through runs.
        DbbSqlChunk referee_id = new DbbSqlChunk(ratedTable_,"user_id", label);
        DbbCheckBox referee_idB = new DbbCheckBox(label, referee_id);
        colPanel_.addWidget(referee_idB);

        // column chunks from table TARGETS
        label = "Target";
        DbbSqlChunk targets = new DbbSqlChunk(targetsTable_,"item_name", label);
        DbbCheckBox targetsB = new DbbCheckBox(label, targets);
        colPanel_.addWidget(targetsB);

        label = "Target RA";
        // The RA column uses DbbRightAscension for its values and carries the equality operator.
        DbbSqlChunk ra = new DbbSqlChunk(targetsTable_,"r_a", label, eq, DbbRightAscension.class);
        DbbCheckBox raB = new DbbCheckBox(label, ra);
        colPanel_.addWidget(raB);

        label = "Target Dec";
        // The Dec column uses DbbDeclination in the same way.
        DbbSqlChunk dec = new DbbSqlChunk(targetsTable_,"dec", label,eq, DbbDeclination.class);
        DbbCheckBox decB = new DbbCheckBox(label, dec);
        colPanel_.addWidget(decB);


        // column chunks from table INS_SETUP
        label = "Instr Set Name";
        // Instrument setup name and value come from ins_setup, joined through the run id.
        DbbSqlChunk param_name= new DbbSqlChunk(instSetupTable_,"param_name", label);
        DbbCheckBox param_nameB = new DbbCheckBox(label, param_name);
        colPanel_.addWidget(param_nameB);

        label = "Instr Set Value";
        DbbSqlChunk param_value = new DbbSqlChunk(instSetupTable_,"param_value", label);
        DbbCheckBox param_valueB = new DbbCheckBox(label, param_value);
        colPanel_.addWidget(param_valueB);

	// The hidden run id column, selected whenever one of the
	// run related columns is selected
	colPanel_.addWidget(runIdB);
	runIdB.setVisible(false);

        // The column panel goes to the north side of the view.
        view_.setColumnsPanel(colPanel_, "North");
 


    }

    private void connectRunHideToWidget(DbbCheckBox b, CheckBoxListRunListener checkboxListener){
	
	// Registers the checkbox both in the listener's list, so its state is counted, and as a
	// source, so its changes trigger a recount.
	checkboxListener.addWidgetList(b);
	b.addListener(checkboxListener);
    }
    
    /**
     * Switches the hidden run id checkbox on while at least one registered run-related column is
     * checked, and off otherwise.
     */
    private final class CheckBoxListRunListener implements DbbWidgetListener {

	/**
	 * Target checkbox; set only by this listener.
	 */
	private final DbbCheckBox runHideId;
	/**
	 * Checkboxes whose states decide the result; filled by connectRunHideToWidget.
	 */
	private final Vector widgetList_;
	private CheckBoxListRunListener(DbbCheckBox b){
	    runHideId = b;
	    widgetList_ = new Vector();

	}
	
	public void addWidgetList(DbbCheckBox w){
	    widgetList_.add(w);
	}
	
	/**
	 * Recounts all registered boxes on every event instead of tracking the one that changed.
	 * Example: Run unchecked and Req. Time checked gives "1"; unchecking Req. Time afterwards
	 * gives "0".
	 */
	public void dbbWidgetAction(DbbWidgetEvent e){
	    boolean b = false;
	    for (int i = 0; i < widgetList_.size(); i++)    {
		if (((DbbCheckBox) (widgetList_.elementAt(i))).isSelected()){
		    b = true;
		}
	    }
	    
	    if (b)	{
		runHideId.set("1");
	    }   else	{
		runHideId.set("0");
	    } 
	    // Fires after the change so the view rebuilds its column list.
	    runHideId.fireDbbWidgetAction();
	}
    }

    /**
     *  Build the ap select row criteria panel
     */
    private void buildRows()
    {
	// Builds the WHERE criteria widgets; empty widgets add no condition.
	stdlog_.debug("buildRows");
        // Operators
        DbbSqlOperator eq = null;
        DbbSqlOperator ne = null;
        DbbSqlOperator lk = null;
	DbbSqlOperator in = null;
	DbbSqlOperator notIn = null;
        DbbSqlOperator lteq = null;
        DbbSqlOperator gteq = null;

        String label = "";

	 OHSConfig cfg = OHSConfig.getInstance();

        // Panel titled "Selection Criteria"; the second argument is passed to DbbPanel as given.
        rowPanel_ = new DbbPanel("Selection Criteria", 4);
	rowPanel_.setAdjLabelLength(0);

        // All operators are built in one try, so if one constructor throws, that operator and
        // those after it stay null.
        try {
            eq = new DbbSqlOperator("=");
            ne = new DbbSqlOperator("!=");
            lk = new DbbSqlOperator("LIKE");
            in = new DbbSqlOperator("in");
            notIn = new DbbSqlOperator("not in");
            lteq = new DbbSqlOperator("<=");
            gteq = new DbbSqlOperator(">=");
        }
        catch (Exception ex) {
            stdlog_.warn("", ex);
        }

      
	// column chunks from table PROGRAMMES
        label = "Period";
	// Period uses IN, so several selected periods combine into one condition.
	DbbSqlChunk period = new DbbSqlChunk(programmesTable_,"period", label, in, Integer.class);

	//consider only periods from the configured minimum on
	int minPeriod = cfg.getInteger(("phrs.min.period"),60);
	// Fallback list holding a single 0, kept if the query below fails.
	Integer[] periodList = new Integer[1];
               periodList[0]= new Integer(0);
	try {
	    String sql = Phase1SelectStmt.selPeriods(minPeriod);

            // Replaces the fallback with the periods read from the database.
            periodList =  DBdataHelper.getInstance().readIntObjArray(sql);
	}        catch( Exception ex ) {
	    stdlog_.warn(" not retrieved.\n Error message: " + ex.getMessage(), ex);
	}
       
        // Stored in periodWidget_ because the telescope, panel, instrument and Country PI logic
        // all read or listen to it.
        periodWidget_ = new DbbSelectionList(label, period, periodList);
        rowPanel_.addWidget(periodWidget_);

        label = "Cycle";
        DbbSqlChunk cycle = new DbbSqlChunk(programmesTable_,"cycle_id", label, in, Integer.class);

	// Labels and ids come as parallel arrays: the list shows the labels and puts the ids into the
	// IN condition.
	String[] vectorlabel = CycleConvertType.getInstance().getCycleLabelArray();
	Integer[] vectorvalue = CycleConvertType.getInstance().getCycleIdArray();

        DbbSelectionList cyclelist = new DbbSelectionList(label, cycle, vectorvalue, vectorlabel);
        rowPanel_.addWidget(cyclelist);

 	label = "PropID";

	// PropID text uses LIKE, so SQL wildcards typed by the user take effect.
	DbbSqlChunk propId = new DbbSqlChunk(programmesTable_,"proposalID", label, lk);
	OHSDbbTextField proposalId = new OHSDbbTextField(label, propId);
	rowPanel_.addWidget(proposalId);

        label = "Printed";
        DbbSqlChunk printed = new DbbSqlChunk(programmesTable_,"printed", label, in
                                              ,Integer.class);
	// Printed uses ProposalType's value and label arrays.
	DbbSelectionList printedList = new DbbSelectionList(label, printed,
							    ProposalType.PRINT_VALUES,
							    ProposalType.PRINT_TYPES);
        rowPanel_.addWidget(printedList);
	printedList.setPreferredCharWidth(12);



        // Next two for the PI
        label = "PI";
        // PI surname text also uses LIKE.
        DbbSqlChunk pi = new DbbSqlChunk(usersTable_,"surname_dl", label, lk);
        OHSDbbTextField piName = new OHSDbbTextField(label, pi);
        rowPanel_.addWidget(piName);

	label = "Country PI";
	// Fallback holding one empty string, kept if the affiliation query fails.
	String[] affiliations = new String[1];
	affiliations[0] = "";
	try {
	    String sql = Phase1SelectStmt.selAllAffiliations();
	    affiliations = DBdataHelper.getInstance().readStringArray(sql);
	}catch( Exception ex ) {
	    stdlog_.warn("affiliationList not retrieved", ex);
	}



	// Country codes are matched with IN against user_affiliations.
	DbbSqlChunk country = new DbbSqlChunk(affiliationsTable_,"country_code", label, in);
	DbbWidget list = new DbbSelectionList(label,country, affiliations);

	//the affiliation period chunk is shared with the column panel
	list.addSqlChunk (affiliationPeriodChunk_);
	// Carries the same period chunk as the Country PI column, so the affiliation filter is limited
	// to the programme period.
	rowPanel_.addWidget (list);


	// column chunks from table PROGRAMMES
        label = "Title";
        DbbSqlChunk title = new DbbSqlChunk(programmesTable_,"title", label, lk);
	DbbWidget titleName = new OHSDbbTextField(label, title);
	titleName.setPreferredCharWidth(30);
        rowPanel_.addWidget(titleName);

	label = "Msg number";
        // Message number uses equality with an integer field.
        DbbSqlChunk msg = new DbbSqlChunk(programmesTable_,"number", label, eq, Integer.class);
	DbbWidget msgName = new DbbIntegerTextField(label, msg);
	msgName.setPreferredCharWidth(30);
        rowPanel_.addWidget(msgName);

        label = "Panel";
        DbbSqlChunk panel = new DbbSqlChunk(programmesTable_,"panel", label, in);
	// Fallback holding one empty string, kept if the panel query fails.
	String[] panelList = new String[1];
	panelList[0] = "";

	try {
	    String sql = Phase1SelectStmt.selProgrammePanels();
		
	    panelList = DBdataHelper.getInstance().readStringArray(sql);
	}
        catch( Exception ex ) {
	    stdlog_.warn("panelList not retrieved.\n Error message: ", ex);
	}
	
	// Stored in panelW_ so the period listener can refresh its entries.
	panelW_ = new DbbSelectionList(label, panel, panelList);
        rowPanel_.addWidget(panelW_);
	
	
        label = "OpcSubpanel";
        DbbSqlChunk opc_subpanel = new DbbSqlChunk(programmesTable_,"opc_subpanel", label, in
                                                   ,Integer.class );

	// Fallback holding a single 0, kept if the subpanel query fails.
	Integer[] opcSubpanelList  = new Integer[1];
        opcSubpanelList[0]= new Integer(0);
	try {
	    String sql = Phase1SelectStmt.selAllOpcSubpanel();
	    opcSubpanelList =  DBdataHelper.getInstance().readIntObjArray(sql);
	}
        catch( Exception ex ) {
	    stdlog_.warn(" not retrieved.\n Error message: " + ex.getMessage(), ex);
	}
        // Subpanels are compared as integers with IN.
        opcSubpanelW_ = new DbbSelectionList(label, opc_subpanel, opcSubpanelList);

        rowPanel_.addWidget(opcSubpanelW_);




        label = "Type";
        DbbSqlChunk gto = new DbbSqlChunk(programmesTable_,"gto", label, in, ProposalType.class);
	// Type uses ProposalType's value and label arrays.
	DbbSelectionList gtoList = new DbbSelectionList(label, gto,ProposalType.PROPOSAL_VALUES, ProposalType.PROPOSAL_TYPES);
        rowPanel_.addWidget(gtoList);
        //
        label = "Leave out ignored";
        // Checking "Leave out ignored" adds the condition ignored != the checkbox's value,
        // removing ignored proposals.
        DbbSqlChunk ignored = new DbbSqlChunk(programmesTable_,"ignored", label, ne
                                              ,Integer.class);
	DbbCheckBox ignoredB = new DbbCheckBox(label,ignored);
        rowPanel_.addWidget(ignoredB);


	// "YES" keeps runs with grade != -1 in rated; "NOT" keeps those with grade = -1.
	DbbSqlChunkGroupMember grade = new DbbSqlChunkGroupMember(ratedTable_,"grade", "only Rated", ne,
				  Integer.class);
						
	DbbSqlChunkGroupMember nrgrade = new DbbSqlChunkGroupMember(ratedTable_,"grade", "not Rated", eq,
				  Integer.class);

	// Both radio members compare against -1, and only the operator differs.
	grade.setValue("-1");
	nrgrade.setValue("-1");
	


	// Array order matches the labels: index 0 is NOT with the equality chunk, index 1 is YES with
	// the inequality chunk.
	DbbSqlChunk[] sqlLabelList = new DbbSqlChunk[2];
	sqlLabelList[0] = nrgrade;
	sqlLabelList[1] = grade;
	String[] vectorlabelRated = {"NOT", "YES"};

	// A radio list allows only one of the two conditions at a time.
	DbbRadioList rliReferee = new DbbRadioList("Rated ", sqlLabelList, vectorlabelRated);

        rowPanel_.addWidget(rliReferee);




        label = "Referee id";
        // Referee id is compared by equality on rated.user_id.
        DbbSqlChunk refid = new DbbSqlChunk(ratedTable_,"user_id", label, eq
                                              ,Integer.class);
	DbbIntegerTextField refidField = new DbbIntegerTextField(label, refid);
	rowPanel_.addWidget(refidField);


	label = "Obs Mode";
        // Observation mode list, matched with IN.
        DbbSqlChunk obsmode = new DbbSqlChunk(runsTable_,"obs_mode", label, in);
	String[] modeList = new String[1];
	modeList[0] = "";
       	try {
 	    String sql = Phase1SelectStmt.selAllModes();
 	    modeList =  DBdataHelper.getInstance().readStringArray(sql);
	}
        catch( Exception ex ) {
	    stdlog_.warn("modeList error ", ex);
	}
	obsModeW_ = new DbbSelectionList(label, obsmode, modeList);
        rowPanel_.addWidget(obsModeW_);


	label = "Observatory";
        // Observatory list; its listener below refreshes the telescope list.
        DbbSqlChunk observatory = new DbbSqlChunk(telescopeTable_,"observatory", label, in);
	String[] observatoryList = new String[1];
	observatoryList[0] = "";
       	try {
 	    String sql = Phase1SelectStmt.selAllObservatory();
 	    observatoryList =  DBdataHelper.getInstance().readStringArray(sql);
	}
        catch( Exception ex ) {
	    stdlog_.warn("observatoryList error ", ex);
	}
	obsCodeW_= new DbbSelectionList(label, observatory, observatoryList);
        rowPanel_.addWidget(obsCodeW_);
	//the telescope list reacts to the observatory selection

        label = "Telescope";
        DbbSqlChunk telescope = new DbbSqlChunk(runsTable_,"tel_code", label, in);
	// Reads whatever the period list holds at build time, before the user has chosen anything, to
	// fill the first telescope and instrument lists.
	String selPeriod = periodWidget_.get();
	String[] telescopeList = new String[1];
	telescopeList[0] = "";
       	try {
 	    // Telescopes that appear in runs of the current period selection.
 	    String sql = Phase1SelectStmt.selAllTelInRun(selPeriod);
 	    telescopeList =  DBdataHelper.getInstance().readStringArray(sql);
	}
        catch( Exception ex ) {
	    stdlog_.warn("telescope list error ", ex);
	}
	// Stored in telCodeW_ so the listeners can refresh it and read its selection.
	telCodeW_ = new DbbSelectionList(label, telescope, telescopeList);
        rowPanel_.addWidget(telCodeW_);


	// On a period change, re-queries both the telescope and the panel lists for the new period.
	periodWidget_.addListener(new DbbWidgetListener(){
		public void dbbWidgetAction(DbbWidgetEvent e){
		    //time to update the telescope and panel lists
		    //get the period
		    String sql = "";
		    String selPeriod = periodWidget_.get();
		    //find out which value will remain
		    String[] telescopeList = null;
		    
		    // The current selection is saved before the list data is replaced.
		    String selTel = telCodeW_.get();

		    try {
 			sql = Phase1SelectStmt.selAllTelInRun(selPeriod);
		 	telescopeList =  DBdataHelper.getInstance().readStringArray(sql);
			telCodeW_.setListData(telescopeList);
			telCodeW_.setListDisplayData(telescopeList);
			// Restores the saved selection on the new list data.
			telCodeW_.set(selTel);
		    }catch (ObjectIOException ex){
			stdlog_.error("No telescope entry fund", ex);
		    }


		    //re-do the same with panel
		    String selPanel = panelW_.get();
		    
		    try {
 			// Panels of programmes in the selected period; the telescopeList variable is reused
 			// for the panel entries.
 			sql = Phase1SelectStmt.selProgrammePanels(selPeriod);
		 	telescopeList =  DBdataHelper.getInstance().readStringArray(sql);
			panelW_.setListData(telescopeList);
			panelW_.setListDisplayData(telescopeList);

			// Restores the saved panel selection.
			panelW_.set(selPanel);
		    }catch (ObjectIOException ex){
			stdlog_.error("No panel entry fund", ex);
		    }

		}
	    });

	// Now the instruments
	
        label = "Instrument";
        // Instrument list, matched with IN on runs.inst_code.
        DbbSqlChunk instr = new DbbSqlChunk(runsTable_,"inst_code", label, in);
        String[] instrList = new String[1];
        instrList[0] = "";
       	try {
 	    // The first instrument list uses the same build-time period value as the telescope list.
 	    String sql = Phase1SelectStmt.selAllInstrs(selPeriod);
 	    instrList =  DBdataHelper.getInstance().readStringArray(sql);
	}
        catch( Exception ex ) {
	    stdlog_.warn("instrument List error ", ex);
	}
	// Created here so the listeners below can refer to it; it is added to the panel after they are
	// registered.
	instCodeW_ = new DbbSelectionList(label, instr, instrList);
	
	// A period change also refreshes the instruments, for the selected telescopes when there are
	// any.
	periodWidget_.addListener(new DbbWidgetListener(){
		public void dbbWidgetAction(DbbWidgetEvent e){
		    //time to update the instrument list
		    //get the period
		    String sql = "";
		    String selPeriod = periodWidget_.get();
		    //find out which value will remain
		    String[] telescopeList = null;

		    String selInst = instCodeW_.get();

		    try {
			// With no telescope selected, all instruments of the period are offered; otherwise
			// only those used with the selected telescopes.
			if (telCodeW_.isEmpty()){
			    sql = Phase1SelectStmt.selAllInstrs(selPeriod);
			}else{
			    sql = Phase1SelectStmt.selAllInstrsTelList(selPeriod, telCodeW_.get());
			}
		 	telescopeList =  DBdataHelper.getInstance().readStringArray(sql);
			instCodeW_.setListData(telescopeList);
			instCodeW_.setListDisplayData(telescopeList);
			// Restores the saved instrument selection.
			instCodeW_.set(selInst);
		    }
		    catch (ObjectIOException ex){
			stdlog_.error("No instrument entry fund", ex);
		    }
		}
	    });

        // A telescope change recomputes the instrument list with the same rules as the period
        // listener.
        telCodeW_.addListener(new DbbWidgetListener(){
		public void dbbWidgetAction(DbbWidgetEvent e){
		    //time to update the instrument list
		    //get the period
		    String sql = "";
		    String selPeriod = periodWidget_.get();
		    //find out which value will remain
		    String[] telescopeList = null;
		    String selInst = instCodeW_.get();



		    try {
			if (telCodeW_.isEmpty()){
			    sql = Phase1SelectStmt.selAllInstrs(selPeriod);
			}else{
			    sql = Phase1SelectStmt.selAllInstrsTelList(selPeriod, telCodeW_.get());
			}
		 	telescopeList =  DBdataHelper.getInstance().readStringArray(sql);
			instCodeW_.setListData(telescopeList);
			instCodeW_.setListDisplayData(telescopeList);
			instCodeW_.set(selInst);
		    }catch (ObjectIOException ex){
			stdlog_.error("No instrument entry fund", ex);
		    }
		}
	    });

        // An observatory change rebuilds the telescope list, limited to that observatory when one
        // is selected.
        obsCodeW_.addListener(new DbbWidgetListener(){
		public void dbbWidgetAction(DbbWidgetEvent e){
		    //time to update the telescope list
		    //get the period
		    String sql = "";
		    String selPeriod = periodWidget_.get();
		    //find out which value will remain
		    String selTel = telCodeW_.get();
		    String[] telescopeList = null;

		    try {
			// With no observatory selected, every telescope used in runs of the period is offered
			// again.
			if (obsCodeW_.isEmpty()){
			    sql = Phase1SelectStmt.selAllTelInRun(selPeriod);
			}else{
			    sql = Phase1SelectStmt.selAllTelList(selPeriod, obsCodeW_.get());
			}
		 	telescopeList =  DBdataHelper.getInstance().readStringArray(sql);
			telCodeW_.setListData(telescopeList);
			telCodeW_.setListDisplayData(telescopeList);
			// Restores the saved telescope selection.
			telCodeW_.set(selTel);
		    } catch (ObjectIOException ex){
			stdlog_.error("No telescope entry fund", ex);
		    }

		}
	    });

	

	
        // The instrument list appears after the telescope list in the panel.
        rowPanel_.addWidget(instCodeW_);

        label = "Month";
        // Month text uses LIKE.
        DbbSqlChunk month = new DbbSqlChunk(runsTable_,"month", label, lk);
        OHSDbbTextField monthName = new OHSDbbTextField(label, month);
        rowPanel_.addWidget(monthName);


	// Fallback holding one empty string, kept if the query for scheduled values fails.
	String[] schedList  = new String[1];
        schedList [0]= "";
	try {
	    String sql = Phase1SelectStmt.selScheduled();
	    schedList =  DBdataHelper.getInstance().readStringArray(sql);
	}
        catch( Exception ex ) {
	    stdlog_.warn(" not retrieved.\n Error message: " + ex.getMessage(), ex);
	}

	 // This label has a leading space, so configurations that match labels must use " Scheduled",
	 // not the column panel's "Scheduled".
	 label = " Scheduled";
        DbbSqlChunk sched = new DbbSqlChunk(runsTable_,"scheduled", label, in);
        DbbSelectionList scheduleList = new DbbSelectionList(label, sched, schedList);
        rowPanel_.addWidget(scheduleList);

        label = "Target";
        DbbSqlChunk target = new DbbSqlChunk(targetsTable_,"item_name", label, lk);
        OHSDbbTextField targetName = new OHSDbbTextField(label, target);
        rowPanel_.addWidget(targetName);

        label = "RA min";
        // RA lower bound uses >=; the third argument is true for the RA fields and false for the
        // Dec fields.
        DbbSqlChunk raMin = new DbbSqlChunk(targetsTable_,"r_a", label, gteq, DbbRightAscension.class);
        DbbWidget raMinField = new DbbCoordinateTextField(label, raMin, true);
        // The tooltip shows the lowest RA value accepted.
        raMinField.setToolTipText("The min value is: 00:00:00.000");
        raMinField.setPreferredCharWidth(12);
        rowPanel_.addWidget(raMinField);

        label = "RA max";
        // RA upper bound uses <=.
        DbbSqlChunk raMax = new DbbSqlChunk(targetsTable_,"r_a", label, lteq, DbbRightAscension.class);
        DbbWidget raMaxField = new DbbCoordinateTextField(label, raMax, true);
        raMaxField.setToolTipText("The max value is: 23:59:59.999");
        raMaxField.setPreferredCharWidth(12);
        rowPanel_.addWidget(raMaxField);

        label = "Dec min";
        // Dec lower bound uses >=.
        DbbSqlChunk decMin = new DbbSqlChunk(targetsTable_,"dec", label, gteq, DbbDeclination.class);
        DbbWidget decMinField = new DbbCoordinateTextField(label, decMin, false);
        decMinField.setPreferredCharWidth(12);
        rowPanel_.addWidget(decMinField);

        label = "Dec max";
        DbbSqlChunk decMax = new DbbSqlChunk(targetsTable_,"dec", label, lteq, DbbDeclination.class);
        DbbWidget decMaxField = new DbbCoordinateTextField(label, decMax, false);
        rowPanel_.addWidget(decMaxField);
        // Uses the two-argument width setter, unlike the other coordinate fields.
        decMaxField.setPreferredCharWidth(12, false);

        // runs that have (or have not) been given to referees
        DbbSqlChunkQueryMember toReferee = new DbbSqlChunkQueryMember(runsTable_,"id", "To Referee", in,
                                              Integer.class);
        // The value is a subquery over run ids in the rated table, so "YES" keeps runs already
        // given to a referee.
        toReferee.setValue("SELECT distinct run_id FROM " + Phase1SelectStmt.ratedTable.get());
        // Fixed so the user cannot edit the subquery.
        toReferee.setValueImmutable(true);
        DbbSqlChunkQueryMember notToReferee = new DbbSqlChunkQueryMember(runsTable_,"id", "Not to Referee", notIn,
                                              Integer.class);
        // Same subquery with NOT IN, keeping runs not given to any referee.
        notToReferee.setValue("SELECT distinct run_id FROM " + Phase1SelectStmt.ratedTable.get());
        notToReferee.setValueImmutable(true);
        // NO comes first with the NOT IN chunk, YES second with the IN chunk.
        DbbRadioList assignedList = new DbbRadioList("Assigned to Ref", new DbbSqlChunk[]{notToReferee, toReferee},
                                              new String[]{"NO", "YES"});
        rowPanel_.addWidget(assignedList);

        label = "Published";
        // Published compares sched_rep.published by equality with the checkbox's value.
        DbbSqlChunk published = new DbbSqlChunk(schedRepTable_,"published", label, eq, Integer.class);
        DbbCheckBox publishedB = new DbbCheckBox(label, published);
        rowPanel_.addWidget(publishedB);

        label = "Short proprietary";
        // Short proprietary uses !=, so the condition keeps runs whose proprietary time differs
        // from the value set next.
        DbbSqlChunk shortProp = new DbbSqlChunk(runsTable_,"proprietary_time", label, ne, Integer.class);
        DbbCheckBox shortPropB = new DbbCheckBox(label, shortProp);
        // The value compared is ObsRun.DEF_PROPRIETARY_PERIOD.
        shortPropB.setDefaultValueForIntChunk(ObsRun.DEF_PROPRIETARY_PERIOD);
        rowPanel_.addWidget(shortPropB);

        // The criteria panel also goes to the north side of the view.
        view_.setWherePanel(rowPanel_, "North");
     }
    
    /**
     *  Build the sort selections
     */
    private void buildSort()
    {
        // Each arrow button adds its column to the ORDER BY clause of the query.
        stdlog_.debug("buildSort");

        String label = "";
        // Panel titled "Sorting"; the second argument is passed to DbbPanel as given.
        sortPanel_ = new DbbPanel("Sorting", 1);
	sortPanel_.setAdjLabelLength(0);
        // column chunks from table PROGRAMMES
		
	label = "PropID";   //the propID for a normal run
	DbbSqlChunk propId = new DbbSqlChunk(programmesTable_,"proposalID", label);
	// Sort chunks carry no operator, only the table and column.
	DbbArrowButton propidB = new DbbArrowButton(label, propId);
	sortPanel_.addWidget(propidB);

        label = "Printed";
        DbbSqlChunk printed = new DbbSqlChunk(programmesTable_,"printed", label);
        DbbArrowButton printedB = new DbbArrowButton(label, printed);
        sortPanel_.addWidget(printedB);

        label = "Cycle";   //this is actually the cycle of a proposal
        DbbSqlChunk cycle = new DbbSqlChunk(programmesTable_,"cycle_id", label);
        DbbArrowButton cycleB = new DbbArrowButton(label, cycle);
        sortPanel_.addWidget(cycleB);

        label = "Panel";
        DbbSqlChunk panel = new DbbSqlChunk(programmesTable_,"panel", label);
        DbbArrowButton panelB = new DbbArrowButton(label, panel);
        sortPanel_.addWidget(panelB);

        
        label = "Title";
        DbbSqlChunk title = new DbbSqlChunk(programmesTable_,"title", label);
        DbbArrowButton titleB = new DbbArrowButton(label, title);
        sortPanel_.addWidget(titleB);
	

        label = "Grade";
        // Grade, rank, status and scheduled sort on run columns, which brings in the runs join.
        DbbSqlChunk grade = new DbbSqlChunk(runsTable_,"grade", label);
        DbbArrowButton gradeB = new DbbArrowButton(label, grade);
        sortPanel_.addWidget(gradeB);

	label = "Rank";
        DbbSqlChunk rank = new DbbSqlChunk(runsTable_,"rank", label);
        DbbArrowButton rankB = new DbbArrowButton(label, rank);
        sortPanel_.addWidget(rankB);

        label = "Status";
        DbbSqlChunk opcRes = new DbbSqlChunk(runsTable_,"status", label);
        DbbArrowButton opcResB = new DbbArrowButton(label, opcRes);
        sortPanel_.addWidget(opcResB);

        label = "PI";
        // PI sorting uses the users table without the pi_flag condition of the PI column.
        DbbSqlChunk pi = new DbbSqlChunk(usersTable_,"surname_dl", label);
        DbbArrowButton piB = new DbbArrowButton(label, pi);
        sortPanel_.addWidget(piB);

        label = "Scheduled";
        DbbSqlChunk sched = new DbbSqlChunk(runsTable_,"scheduled", label);
        DbbArrowButton schedB = new DbbArrowButton(label, sched);
        sortPanel_.addWidget(schedB);

        // The sort panel goes to the west side of the view.
        view_.setSortPanel(sortPanel_, "West");
    }

    

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        // The constructor builds and shows the window, and main returns after that.
        ViewPro s = new ViewPro(args);
    }

}
