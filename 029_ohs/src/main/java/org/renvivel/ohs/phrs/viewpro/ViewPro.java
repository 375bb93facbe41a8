package org.renvivel.ohs.phrs.viewpro;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.TimeZone;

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
import org.renvivel.ohs.phrs.actions.AddUserAction;
import org.renvivel.ohs.phrs.actions.ChangePanelAction;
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
import org.renvivel.ohs.phrs.actions.EditUserAction;
import org.renvivel.ohs.phrs.actions.GetFigure;
import org.renvivel.ohs.phrs.actions.GetLatex;
import org.renvivel.ohs.phrs.actions.IgnoredAction;
import org.renvivel.ohs.phrs.actions.IgnoredUnsetAction;
import org.renvivel.ohs.phrs.actions.InsertFigure;
import org.renvivel.ohs.phrs.actions.InsertLatex;
import org.renvivel.ohs.phrs.actions.LettersAction;
import org.renvivel.ohs.phrs.actions.MissingFigPropAction;
import org.renvivel.ohs.phrs.actions.MsgAction;
import org.renvivel.ohs.phrs.actions.MvUserProgAction;
import org.renvivel.ohs.phrs.actions.PrintedAction;
import org.renvivel.ohs.phrs.actions.PrintedUnsetAction;
import org.renvivel.ohs.phrs.actions.ProprietaryPeriodAction;
import org.renvivel.ohs.phrs.actions.RefereeDistrAction;
import org.renvivel.ohs.phrs.actions.ScheduleAction;
import org.renvivel.ohs.phrs.actions.SendProposalAction;
import org.renvivel.ohs.phrs.actions.SetCutOffAboveAction;
import org.renvivel.ohs.phrs.actions.SetCutOffBelowAction;
import org.renvivel.ohs.phrs.actions.ShowNotRatedRun;
import org.renvivel.ohs.phrs.actions.ShowProposalAction;
import org.renvivel.ohs.phrs.actions.SubpanelDistrAction;
import org.renvivel.ohs.phrs.actions.UnscheduleAction;
import org.renvivel.ohs.phrs.actions.UpdatePrivateSchedule;
import org.renvivel.ohs.phrs.actions.WotAction;
import org.renvivel.ohs.phrs.common.DecimalType;
import org.renvivel.ohs.phrs.common.LoginVerify;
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

/**
 *  <code>ViewPro</code>is a star application to show all the relevant information concerning
 *  proposals. It is possible to retrieve a proposal in terms of the proposal itself, the user, the
 *  run.
 */
public class ViewPro extends OHSApplication
{
    /**
     *  Constant to identify the hidden DB id
     */
    public final static String DB_ID = "DB ID";
    /**
     *  Constant to identify the hidden run id
     */
    public final static String RUN_ID = "RunidHide";
    /**
     *  Name of the tool. It is used in the title of the window frame.
     */
    public final static String title_ = "ViewPRO";


    ActionSuperclass actionMenuDefault_;

    /**
     *  Table object for the programme table. Contains all the programme relibated information (e.g.
     *  title, PropId).
     */
    DbbSqlTable programmesTable_;
    /**
     *  Table object for the run table. Contains all the run relibated information (e.g. grade,
     *  rank).
     */
    DbbSqlTable runsTable_;
    /**
     *  Table object for the instrument setup table. Contains all the info relative to the
     *  instrument setting of an observation run.
     */
    DbbSqlTable instSetupTable_;
    /**
     *  Table object for the telescope table. Contains all the telescope relibated information
     *  (observatory and telecope/mount location)
     */
    DbbSqlTable telescopeTable_;
    /**
     *  Table object for the rated table. Contains all the run rates done by all referees.
     */
    DbbSqlTable ratedTable_;
    /**
     *  Table object for the user table. Contains all the user info, e.g. name, address.
     */
    DbbSqlTable usersTable_;
    /**
     *  Table object for the proposed table. Contains all the relationships between PI and programme
     *  items.
     */
    DbbSqlTable proposedTable_;
    /**
     *  Table object for the schedule report table. Contains all the scheduling information (for
     *  observation runs).
     */
    DbbSqlTable schedRepTable_;
    /**
     *  Table object for the targets table. Contains all the target items, e.g. name, coordinates.
     */
    DbbSqlTable targetsTable_;
    /**
     *  Table object for the user affiliations table. Contains all the user affiliation
     *  information.
     */
    DbbSqlTable affiliationsTable_;
    /**
     *  Table object for the cycles table. Contains all the cycles and relative periods.
     */
    DbbSqlTable cyclesTable_;

    /**
     *  Main window frame of <code>ViewPro</code>.
     */
    JFrame viewProWin_;

    /**
     *  References to the RMI server datbase
     */
    public static String RMI_SERVER_URL = "";

    /**
     *  The directory the file dialogs of the actions last used; null until one is chosen.
     */
    private static String currentDirectory_ = null;

    public static String getCurrentDirectory() {
	return currentDirectory_;
    }

    public static void setCurrentDirectory(String directory) {
	currentDirectory_ = directory;
    }

    /**
     *  General <code>DbbSqlEngine</code> to to be used when connecting either to RMI server
     *  database or to a local database.
     */
    DbbSqlEngine sqle_;

    /**
     *  Sql chunk holding the period of the PI affiliation in the where clause.
     */
    DbbSqlChunk affiliationPeriodChunk_ = null;
    /**
     *  <code>DbbWidget</code> for the PI affiliation column.
     */
    DbbWidget affiliationPICheck_;
    /**
     *  <code>DbbSelectionList</code> for the period widget
     */
    DbbSelectionList periodWidget_ = null;
    /**
     *  <code>DbbSelectionList</code> for the telescope widget
     */
    DbbSelectionList telCodeW_;
    /**
     *  <code>DbbSelectionList</code> for the instrument widget
     */
    DbbSelectionList instCodeW_;
    /**
     *  <code>DbbSelectionList</code> for the panel widget
     */
    DbbSelectionList panelW_;
    /**
     *  <code>DbbSelectionList</code> for the sub panel widget
     */
    DbbSelectionList opcSubpanelW_;
    /**
     *  <code>DbbSelectionList</code> for the obs mode widget
     */
    DbbSelectionList obsModeW_;

    /**
     *  <code>DbbSelectionList</code> for the observatory code widget
     */
    DbbSelectionList obsCodeW_;
    /**
     *  <code>DbbView</code> of the application.
     */
    DbbView view_;
    /** The roles that may use ViewPro (the login, File > Reset Login). */
    String[] roles_ = { "visas", "visasReadOnly" };

    /**
     *  <code>DbbPanel</code> Selected column widgets panel
     */
    DbbPanel colPanel_;
    /**
     *  <code>DbbPanel</code> mask to select rows of the source tables
     */
    DbbPanel rowPanel_;
    /**
     *  <code>DbbPanel</code> sorting panel to organise the columns of the source table
     */
    DbbPanel sortPanel_;
    /**
     *  <code>DbbPanel</code> menu panel
     */
    DbbPanel menuPanel_;

    /**
     *  Config files
     */
    String helperConfFile_ = null;


    static Category stdlog_ = Category.getInstance(ViewPro.class);

    protected static boolean REMOTE = false;

    /**
     *  Constructs a <code>ViewPro</code> object. Creates the main window frame
     *
     */
    protected ViewPro(String[] args)
    {
        OHSApplication application = OHSApplication.getApplication();

        OHSConfig config = OHSConfig.getInstance();

        try
        {
            config.addParamfile("config/viewpro.cf");
            // the login (phrs.common.LoginVerify) reads the database settings from the core config
            org.renvivel.ohs.core.utilities.OHSConfig.getInstance().addParamfile("config/viewpro.cf");
        } catch(Exception e)
        {
            stdlog_.error("Error in config file", e);
            System.exit(0);
        }
        
        // Initialize application ENVIRONMENT
        application.init(title_, title_, 
		 ViewProVersion.getVersion() + "  " +
		 config.getValue("phrs.database.server") + "/" +
		 config.getValue("phrs.phase1.database"));

        // Splash screen
        Toolkit.getDefaultToolkit().getScreenSize();
        SplashScreen ssw_ =
            new SplashScreen(OHSApplication.getShortDesc() + " loading...");
        ssw_.setVisible(true);

        // Sets UTC as the JVM-wide default zone before any dates are read, so date values do not
        // depend on the host zone.
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        TimeZone.setDefault(timeZone);

	// Wait for the splash to make itself visible
        try
	{
            Thread.sleep(100);
	} catch(java.lang.InterruptedException ie)
	{
	}

        // If the menu configuration file cannot be loaded, an empty one is created and loaded.
        // This keeps helperConfFile_ a usable target for the Save/Delete configuration actions. If
        // creation also fails, the error is only logged and start-up continues.
        try
	{
            helperConfFile_ = config.getValue("phrs.config.configMenu");
            config.addParamfile(helperConfFile_);
	} catch(Exception e)
	{
            stdlog_.info("File: '" + helperConfFile_ + "' does not exist.");
            try
	    {
                PrintWriter pw = new PrintWriter(new FileWriter(helperConfFile_));
                stdlog_.info("File: " + helperConfFile_ + " created.");
                pw.println("");
                pw.close();
                config.addParamfile(helperConfFile_);
	    } catch(Exception ee)
	    {
                stdlog_.error("File \"" + helperConfFile_ + "\" not created", ee);
	    }
	}

	// Order matters here. The persistence configuration is set before the storage manager is
	// registered. The connection pool and table names must be ready before buildRows runs its
	// Phase1SelectStmt queries.
	try
	{
            Config.setCfg(new PhrsPersistCfg());
            initialiseStorage();
            ObjectFactory.setFactory(new ObjectFactory());
            setupConnectionPool();

            Phase1SelectStmt.defineTableDb(config.getValue(
                "phrs.phase1.database"), config.getValue("phrs.phase1.owner"));
	} catch(Exception e)
	{
            stdlog_.error("Error in config file", e);
            System.exit(0);
	}
	
        setLookAndFeel();
        setDefaultGUIResources();

        viewProWin_ = new JFrame(OHSApplication.getShortDesc());
        LoginVerify.stdLoginCheck("ViewPro Login", viewProWin_, roles_);

	// PARSE COMMAND LINE ARGUMENTS
	
	final int ARGNUM = args.length;
	final String USAGE = "Usage: ViewPro [rmi_server_url]" + "\n" +
	    " - Example: ViewPro [ //rmi-host.example/DBB ]";
	
	// Accepts at most one argument. One argument is taken as the RMI server URL and switches to
	// remote mode. With no argument the local database is used, and with more than one the
	// application exits.
	if(ARGNUM > 1) 
	{ 
	    stdlog_.error(USAGE);
	    System.exit(0);
	}

	if(ARGNUM == 1)
	{
            REMOTE = true;
            RMI_SERVER_URL = args[0];
	} else
	{
            REMOTE = false;
	}

	ViewProClosure frLister = new ViewProClosure(this); 
	
	viewProWin_.addWindowListener(frLister);

        // The order matters. The tables must exist before buildSqlEngine registers joins on them.
        // view_ needs sqle_. The column, row and sort panels must exist before buildMenu, because
        // createOptMenu passes them to the configuration actions. configViewAppearance needs the
        // table of view_.
        buildTables();
        buildSqlEngine();
	view_ = new DbbView(sqle_);	    
	buildColumns();
	buildRows();
	buildSort();
	buildMenu();
	configViewAppearance();


	// The PI affiliation column is only available when exactly one period is selected
	periodWidget_.addListener(new DbbWidgetListener() {
	    // Runs after buildColumns and buildRows, because both periodWidget_ and
	    // affiliationPeriodChunk_ are created there. The PI affiliation column is enabled only
	    // when exactly one period is selected, and that period becomes the value of the
	    // affiliation period chunk. With zero or several periods selected, the check box is
	    // cleared and disabled.
	    public void dbbWidgetAction(DbbWidgetEvent ev) {
		Object[] x = periodWidget_.getSelectedDataObjects();
		int pi;
		if (x.length == 1 ) {
		    pi = ((Integer)x[0]).intValue();
		    affiliationPICheck_.setEnabled(true);
		    affiliationPeriodChunk_.setValue(Integer.toString(pi));
		} else {
		    affiliationPICheck_.reset();
		    affiliationPICheck_.setEnabled(false);
		}
	    }
	});
	
	viewProWin_.getContentPane().add(view_);

        // Displays "Display text..." button
	JButton dispTxt = new JButton ("Display Text...");
	dispTxt.addActionListener 
	    (new DisplayTextAction (viewProWin_, view_, title_, "Display Text... "));
	view_.addSummaryButton(dispTxt);

	// Hides fields used for internal use
	view_.getTable().hideColumn(RUN_ID);
	view_.getTable().hideColumn(DB_ID);

	// Applies the default menu configuration, if one was set, once every panel exists.
	if (actionMenuDefault_ != null) 
	    actionMenuDefault_.actionPerformedImpl(new ActionEvent(actionMenuDefault_, 0, ""));
	// Hide splash screen and free storage
	ssw_.setVisible(false);
	ssw_.dispose();
	ssw_ = null;

        viewProWin_.pack();
	viewProWin_.setVisible(true);
    }


    /**
     *  Initialize the persistent data storage.
     *
     */
    private static void initialiseStorage() throws ObjectIOException
    {
        // Add the Phase 1 database storage manager.
        PhrsObjectManager.getObjectManager()
	    .setStorageManager
	    ( Media.PHASE1_DB,
	      new OpcDbaseMgr()
	    );

    }

    private void configViewAppearance ()
    {
	OHSConfig manip = OHSConfig.getInstance();

	GTreeNode viewPro  = manip.getNode ("phrs.viewpro.table");
	
	view_.getTable().setGraphicProperties( viewPro );
    }

    /**
     *  Builds all table objects. Inherits values from the configuration file.
     *
     */
    private void buildTables()
    {
	stdlog_.debug("buildTables");

	OHSConfig config = OHSConfig.getInstance();

	// Sets the name of the OPC databases
	String dbName     = config.getValue("phrs.phase1.database");
	String dbms       = "";
	
	// constructs all table objects with actual names and engines
	programmesTable_ = new DbbSqlTable(dbName, dbms, "obs_programmes");
	instSetupTable_ = new DbbSqlTable(dbName, dbms, "ins_setup");
	runsTable_      = new DbbSqlTable(dbName, dbms, "obs_runs");
	telescopeTable_ = new DbbSqlTable(dbName, dbms, "opc_telescopes");
	ratedTable_     = new DbbSqlTable(dbName, dbms, "rated");
	usersTable_     = new DbbSqlTable(dbName, dbms, "eso_users");
	cyclesTable_    = new DbbSqlTable(dbName, dbms, "cycles");
	proposedTable_  = new DbbSqlTable(dbName, dbms, "proposed");
	schedRepTable_  = new DbbSqlTable(dbName, dbms, "sched_rep");
	targetsTable_   = new DbbSqlTable(dbName, dbms, "targets");
	affiliationsTable_= new DbbSqlTable(dbName, dbms, "user_affiliations");
    }


    /**
     *  Builds all menu items looking at the config file to establish their visibility.
     */
    private void buildMenu()
    {
	stdlog_.debug("buildMenu");

	OHSConfig config = OHSConfig.getInstance();

	boolean menu = config.getBoolean("phrs.viewpro.showMenu");
	JMenuBar topMenuBar = new JMenuBar();
	topMenuBar.setBorder(new BevelBorder (BevelBorder.RAISED));
	createFileMenu(topMenuBar);
	
	if (menu) {
	    createProposalMenu(topMenuBar);
	    createRunMenu(topMenuBar);
	    createUserMenu(topMenuBar);
	    createOpcMenu(topMenuBar);
	    createCutoffMenu(topMenuBar);
	    createScheduleMenu(topMenuBar);
	    createSubmissionMenu(topMenuBar);
	}
	
	createOptMenu(topMenuBar);

	view_.setMenuBar(topMenuBar);
    }

    /**
     *  Builds the File menu and all its commands.
     *
     *@param  mb  menu bar to add items to
     */
    private void createFileMenu(JMenuBar mb)
    {
	JMenuItem menuItem;
	JMenu fileMenu = new JMenu("File");
	stdlog_.debug("createFileMenu");

        fileMenu.add(new ViewProClosure3(this, viewProWin_, "Reset Login"));
        fileMenu.addSeparator();

        // Quit
        menuItem =
            fileMenu.add( new ViewProClosure4( this, viewProWin_, "Quit" ) );
        menuItem.setMnemonic( KeyEvent.VK_Q );
        menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_Q, InputEvent.CTRL_MASK, false ) );
        
	mb.add(fileMenu);
    }

    /**
     *  Builds the Schedule menu: private schedule, letters, RC/CC notifications.
     *
     *@param  mb  menu bar to add items to
     */
    private void createScheduleMenu(JMenuBar mb)
    {
	JMenu scheduleMenu = new JMenu("Schedule");
	scheduleMenu.add(new UpdatePrivateSchedule(viewProWin_, "Update Private Schedule..."));
	scheduleMenu.add(new LettersAction(viewProWin_, "Send letters..."));
	scheduleMenu.add(new WotAction(viewProWin_, "RC/CC management..."));
	mb.add(scheduleMenu);
    }

    /**
     *  Builds the Proposal Submission menu.
     *
     *@param  mb  menu bar to add items to
     */
    private void createSubmissionMenu(JMenuBar mb)
    {
	JMenu subsMenu = new JMenu("Proposal Submission");
	subsMenu.add(new MsgAction(viewProWin_, "Show Messages..."));
	mb.add(subsMenu);
    }

    /**
     *  Builds the Opc menu and all its commands.
     *
     *@param  mb  menu bar to add items to
     */
    private void createOpcMenu(JMenuBar mb)
    {

	JMenuItem menuItem;
	JMenu opcMenu = new JMenu("Opc");

	// Calls subpanel menu
        menuItem =
            opcMenu.add (new SubpanelDistrAction (viewProWin_, "OPC subpanel distr..." ));
        menuItem.setMnemonic( KeyEvent.VK_O );
        menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_O, InputEvent.CTRL_MASK, false ) );

	// Calls Check Panel Distribution menu
	opcMenu.add (new CheckPanelDistrAction(viewProWin_, "Check panel distribution..."));

	// Calls Referee Distribution menu
	opcMenu.add (new RefereeDistrAction(viewProWin_, "Distribute referees..."));

	// Calls Ref Distribution menu
	opcMenu.add (new CheckRefDistrAction(viewProWin_, "Check referees distribution..."));

	// Calls Ref Add
	opcMenu.add (new ChangeRefereeAction(viewProWin_, view_, "Add change referees "));

	// Calls Ref Remove
	opcMenu.add (new DelRefereesAction(viewProWin_, view_, "Remove referees "));

	// adds the Opc menu
	mb.add(opcMenu);

	// Calls Not Rated Run menu
	opcMenu.add(new ShowNotRatedRun(viewProWin_, "Show not rated runs..."));

    }

    /**
     *  Builds the Cut-Off menu and all its commands.
     *
     *@param  mb  menu bar to add items to
     */
    private void createCutoffMenu(JMenuBar mb)
    {

	JMenu cutoffMenu = new JMenu("Cut-Off");
	JMenuItem temp = null;
	String errMsg = null;

	// Calls the Cut-Off menu
	temp = cutoffMenu.add (new DefCutOffAction(viewProWin_, view_, "Post-Opc schedule..."));

	// Sets the cut-off line above
	cutoffMenu.add( new SetCutOffAboveAction (viewProWin_, view_, "Set selected above") );
    
	// Sets the cut-off line below
	cutoffMenu.add( new SetCutOffBelowAction (viewProWin_, view_, "Set selected below") );

	// adds the Cut-Off menu
	mb.add(cutoffMenu);
    }


    /**
     *  Builds the User menu and all its commands.
     *
     *@param  mb  menu bar to add items to
     */
    private void createUserMenu(JMenuBar mb)
    {
	JMenuItem temp = null;
	String errMsg = null;
	JMenu userMenu = new JMenu("User");

	// adds the Add User menu
	temp = userMenu.add(new AddUserAction(viewProWin_, "Add user"));

	// adds the Edit User menu
	temp = userMenu.add(new EditUserAction(viewProWin_, "Edit user"));

	// Moves proposal to a new user
	temp = userMenu.add(new MvUserProgAction(viewProWin_, "Replace user"));

	// adds the User menu
	mb.add(userMenu);
    }

    /**
     *  Builds the Run menu and all its commands.
     *
     *@param  mb  menu bar to add items to
     */
    private void createRunMenu(JMenuBar mb)
    {
	JMenuItem temp = null;
	String errMsg = null;
	JMenu runMenu = new JMenu("Run");

	// adds - Add instrument - menu

	temp = runMenu.add(new ChangeTelInstrAction(viewProWin_, view_, 
                                                    "New telescope/instrument"));

	// adds the Run menu                   
	mb.add(runMenu);

	// Scheduled flag
	runMenu.add(new ScheduleAction(viewProWin_, view_, "Mark as scheduled"));
	runMenu.add(new UnscheduleAction(viewProWin_, view_, "Mark as non-scheduled"));

	// adds the Run menu
	mb.add(runMenu);

	// Assigns the default value
	runMenu.add(new ProprietaryPeriodAction(viewProWin_, view_, "Change proprietary time"));

	// adds the Run menu        
	mb.add(runMenu);

    }

    /**
     *  Builds the Proposal menu and all its commands.
     *
     *@param  mb  menu bar to add items to
     */
    private void createProposalMenu(final JMenuBar mb)
    {

	final JMenu proposalMenu = new JMenu("Proposal");
	OHSConfig config = OHSConfig.getInstance();
	JMenuItem menuItem = null;

	// adds the Set ignored menu
        menuItem =
            proposalMenu.add( new IgnoredAction( viewProWin_, view_, "Set ignored" ) );
        menuItem.setMnemonic( KeyEvent.VK_E);
        menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_E, InputEvent.CTRL_MASK, false ) );
        
        // adds the unset ignored menu
        menuItem = proposalMenu.add( new IgnoredUnsetAction( viewProWin_, view_, "Unset ignored" ) );
        menuItem.setMnemonic( KeyEvent.VK_U );
        menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_U, InputEvent.CTRL_MASK, false ) );

	// adds the Change panel menu
        menuItem =
            proposalMenu.add( new ChangePanelAction( viewProWin_, view_, "Change panel" ) );
        menuItem.setMnemonic( KeyEvent.VK_C );
        menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_C, InputEvent.CTRL_MASK, false ) );
        
	// adds the Change email menu
	proposalMenu.add(new EditMailProgAction(viewProWin_, view_, "Change email"));

	// adds the Change title menu
	proposalMenu.add(new EditTitleProgAction(viewProWin_, view_, "Change title"));

	// adds the Type change menu
        menuItem =
            proposalMenu.add( new ChangeTypeProgAction( viewProWin_, view_, "Change type") );
        menuItem.setMnemonic( KeyEvent.VK_T );
        menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_T, InputEvent.CTRL_MASK, false ) );
        

	// adds the Set printed menu
        proposalMenu.add(new PrintedAction(viewProWin_, view_, "Set printed"));
        
	// adds the Unset printed menu
        proposalMenu.add(new PrintedUnsetAction(viewProWin_, view_, "Unset printed"));
        
	proposalMenu.addSeparator();
        
	// adds preview
	menuItem = proposalMenu.add(new ShowProposalAction(viewProWin_, view_, "Show", "preview"));
        menuItem.setMnemonic( KeyEvent.VK_S );
        menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_S, InputEvent.CTRL_MASK, false ) );

	// adds the Print menu
        menuItem =
            proposalMenu.add(new ShowProposalAction(viewProWin_, view_, "Print", ShowProposalAction.PRINT_NORMAL));
        menuItem.setMnemonic( KeyEvent.VK_P );
        menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_P, InputEvent.CTRL_MASK, false ) );
        


	// adds the Send to.. menu
        menuItem =
            proposalMenu.add(new SendProposalAction(viewProWin_, view_, "Send to"));
        menuItem.setMnemonic( KeyEvent.VK_R );
        menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_R, InputEvent.CTRL_MASK, false ) );
        
        // adds the search for missing figures menu
	proposalMenu.add(new MissingFigPropAction(viewProWin_, view_, "Show missing fig."));

        // Possibility to add/remove figure/latex sources
        if (config.getBoolean("phrs.viewpro.showManageSources")) {
            createManageMenu (proposalMenu);
        }
        
	// adds the Proposal menu
	mb.add(proposalMenu);
    }

    
    /**
     * Allows to insert/remove figures/latex to/from the sql db.
     */
    private void createManageMenu(JMenu proposalMenu) {
        // creates manage menu
        JMenu manageMenu = new JMenu ("Manage Sources");
        proposalMenu.add(manageMenu);
        // populates manage menu
	manageMenu.add (new GetFigure(viewProWin_, view_, "Get figure"));
	manageMenu.add (new InsertFigure(viewProWin_, view_, "Insert figure"));
	manageMenu.add (new GetLatex(viewProWin_, view_, "Get latex"));
	manageMenu.add (new InsertLatex(viewProWin_, view_, "Insert latex"));
    }

    private void createOptMenu(JMenuBar mb)
    {
	JMenu menu = new JMenu( "Options" );

	JMenuItem temp = null;
	String errMsg = null;

	// Config struct for menu commands
	SaveConfigAction action =
            new SaveConfigAction(viewProWin_, menu, rowPanel_, colPanel_, sortPanel_,
	                         // instanceName
	                         "start.phrs.viewpro.menu", 
	                         helperConfFile_,
	                         "Save new", false);

	// Save menu item
	menu.add(action);

	// Delete menu item
	DelConfigAction action1 =
            new DelConfigAction(viewProWin_, menu, "start.phrs.viewpro.menu", 
			   helperConfFile_, "Delete", false);

	// The Delete action shares the Save action's menu map, so both see the same list of saved
	// configurations.
	action1.setMenuMap(action.getMenuMap());
	menu.add(action1);
	menu.addSeparator();
	// Loads the configured menus and then the user-saved ones under "start.phrs.viewpro.menu".
	// After both are loaded, the configured default is applied.
	action.addMenus("phrs.viewpro.menu");
	action.addMenus("start.phrs.viewpro.menu");
	action.applyDefault("phrs.viewpro.menuDefault");

	mb.add(menu);
    }

    /**
     * The node is expected to have "cols", "rows" and "sort" children, one per panel.
     */
    ActionSuperclass getMenuSetUpFromConfig(GTreeNode conf, String name) {
 	GTreeNode home = conf;
	GTreeNode cn = home.getChild ("cols");
	GTreeNode rn = home.getChild ("rows");
	GTreeNode sn = home.getChild ("sort");

	return new ConfigValuesAction(this, viewProWin_, name, cn, rn, sn);
    }

    /**
     * Makes every widget of the panel visible again, then refreshes both the view and the panel.
     */
    private void setPanelDefConfiguration(DbbPanel rc) {
	stdlog_.debug("Reset to default configuration");

	DbbWidget[] w = null;
	if (rc != null) w = rc.getAllWidgets();
	stdlog_.debug("number widgets:" + w.length);
	for (int i = 0; i < w.length; i++) {
	    w[i].setVisible(true);
	}
	view_.repaint();
	view_.validate();
	rc.repaint();
	rc.validate();
    }

    /**
     * Hides every widget in the panel, then shows each one whose label equals an entry of names.
     * The value at the same index is applied when values is long enough. Example: names
     * {"PI","Title"} and values {"X*"} set PI to "X*" and show it, show Title unchanged, and hide
     * all others.
     */
    private void setPanelConfiguration(DbbPanel rc, String[] names, String[] values) {
	int i, k;


	stdlog_.debug("Modifying panel configuration");

	DbbWidget[] w = null;
	if (rc != null) w = rc.getAllWidgets();
	for (i = 0; i < w.length; i++) {
	    w[i].setVisible(false);
	    for (k = 0; k < names.length; k++) {
		if (w[i].getLabel().getText().equals(names[k])) {
		    if ((values != null) && (values.length > k)) {
			w[i].set(values[k]);
		    }
		    w[i].setVisible(true);
		}
	    }
	}
	rc.repaint();
	rc.validate();
    }

    private void setupConnectionPool() {
        Properties  props;

        props = new Properties();
        
        // Pool of a single connection, with timeout "0" and reopen "F".
        props.put("conn.pool.size", "1");
        props.put("conn.pool.timeout", "0");
        props.put("conn.pool.reopen", "F");


        // Returns false when the pool is already in use. In that case these properties have no
        // effect and only a message is logged.
        if ( !ConnectionPool.setInitProperties( props ) )
	{
            stdlog_.error("Warning: init properties ignored, connection pool already in use.");

	}

    }

    /**
     *  Builds the engine to be used to retrieve the values from the database. According to the
     *  REMOTE flag, it builds an engine pointing to the RMI server at RMI_SERVER_URL or to the
     *  local database.
     *
     */
    private void buildSqlEngine()
    {
	try {

	    stdlog_.debug("buildSqlEngine");

	    // REMOTE is set from the command line before this runs. Remote mode uses the RMI engine at
	    // RMI_SERVER_URL. Otherwise a direct session is opened.
	    if (REMOTE) {
		stdlog_.debug("Connecting the server via RMI: <" +
				   RMI_SERVER_URL + ">");
		sqle_ = new DbbLocalEngine(RMI_SERVER_URL);
		stdlog_.info("Server connected: <" +
				   RMI_SERVER_URL + ">");


	    } else {
		stdlog_.debug("Connecting to the database");
		OHSConfig config = OHSConfig.getInstance();
		DbbSession sqls;
		
		// JDBC URL built as driver:server/database from configuration.
		String url = config.getValue("phrs.database.driver") + 
		    ":" + config.getValue("phrs.database.server") +
		    "/" + config.getValue("phrs.phase1.database");
		
		String dbase = config.getValue("phrs.database.server");
		
		String userID = config.getValue("phrs.database.userid");
		
		// The configured password is stored encrypted and is decrypted here.
		String password = 
		    Encrypt.deCrypt( config.getValue("phrs.database.password") );
		
		sqls = new DbbSession(url, dbase, userID, password);
		sqle_ = new DbbSqlEngineImpl(sqls, false);

	    }
	    // Defaults are applied to either engine. Any failure here is logged and ends the
	    // application, since the view cannot work without them.
	    setSqlDefaults();
	}catch (Exception e) {
            stdlog_.error("Cannot set up the sql engine", e);
            System.exit(0);
	}
    }


    /**
     *  Initialises the default values for the <code>DbbSqlEngine</code> object.
     *
     */
    private void setSqlDefaults()
	throws Exception
    {
 	// The programme id is added to every query under DB_ID, so each row can be traced to its
 	// programme.
 	DbbSqlChunk dc = new DbbSqlChunk(programmesTable_, "id", DB_ID);
	
 	sqle_.addDefaultColumnsChunk(dc);
	
	// Table relations
	sqle_.addJoinCondition(runsTable_, "id", instSetupTable_, "run_id");
	sqle_.addJoinCondition(usersTable_, "id", ratedTable_, "user_id");
	sqle_.addJoinCondition(runsTable_, "id", ratedTable_, "run_id");
	sqle_.addJoinCondition(runsTable_, "tel_code", telescopeTable_, "code");
	sqle_.addJoinCondition(usersTable_, "id", affiliationsTable_, "user_id");
	sqle_.addJoinCondition(usersTable_, "id", proposedTable_, "user_id");
	sqle_.addJoinCondition(programmesTable_, "cycle_id", cyclesTable_, "id");
	sqle_.addJoinCondition(programmesTable_, "id", targetsTable_, "programme_id");
	sqle_.addJoinCondition(programmesTable_, "id", runsTable_, "programme_id");
	sqle_.addJoinCondition(programmesTable_, "id", proposedTable_, "programme_id");
	sqle_.addJoinCondition(runsTable_, "id", schedRepTable_, "run_id");
        
    }



    /**
     *  Gets the operator argument object to be used in the creation of DbbSqlChunk objects.
     *
     *@param  op  string of the operator requested
     *@return     operator requested
     */
    private DbbSqlOperator getSqlOperator(String op)
    {
	// Returns null when the operator string is rejected, after logging the error.
	DbbSqlOperator soper = null;

	try
	{
	    soper = new DbbSqlOperator(op);
	} catch(Exception e)
	{
            stdlog_.warn("", e);
	}

	return soper;
    }


    /**
     *  Builds the column selection check boxes. Inherits the dbms name and table name from the
     *  corresponding table objects. Creates the column selection panel, adds the check boxes and
     *  sets it as the columns panel of the view.
     *
     */
    private void buildColumns()
    {
	stdlog_.debug("buildColumns");

	String emptyField = "";
	String title = "";
	DbbCheckBox selCol = null;
	colPanel_ = new DbbPanel("Selected Columns", 10);
	String title2 = "";
	String columnType = "";

	////////////////
	// PROGRAMMES
	///////////////

	// Equal value sql operator (only one vailable)
	DbbSqlOperator eqOper = getSqlOperator("=");

	DbbSqlOperator inOp = getSqlOperator("in");

	// TABLE PROGRAMMES
	DbbSqlTable tableProp = programmesTable_;

	// Finds program id
	title2 = "PropID";

	DbbSqlChunk dc = new DbbSqlChunk(tableProp, "proposalID", title2);
	selCol = new DbbCheckBox(title2, dc);
	colPanel_.addWidget(selCol);

	// Finds run
	title2 = "Run";
	tableProp = runsTable_;

	DbbSqlChunk dc2 = new DbbSqlChunk(tableProp, "run_desc", title2);
	final DbbCheckBox runDesc = new DbbCheckBox(title2, dc2);
	colPanel_.addWidget(runDesc);

	// finds runId id for hide column (not displayd)
	tableProp = runsTable_;
	title2    = "Runid";
	// The hidden run id is typed Integer. The listener below copies the Run check box state into
	// it, so the id is fetched whenever Run is shown.
	DbbSqlChunk dc21 = new DbbSqlChunk(tableProp, "id", RUN_ID, Integer.class);
	final DbbCheckBox runHiddenDesc = new DbbCheckBox(RUN_ID, dc21);

	// When a run is selected, hidden run id needs to be set
	runDesc.addListener (new DbbWidgetListener()
	    {
		public void dbbWidgetAction(DbbWidgetEvent event)
		{
		    runHiddenDesc.set (runDesc.get ());
		    runHiddenDesc.fireDbbWidgetAction();
		}

	    });


	// finds period
	title2 = "Period";

	tableProp = programmesTable_;

	DbbSqlChunk dc3 = new DbbSqlChunk(tableProp, "period", title2);
	selCol = new DbbCheckBox(title2, dc3);
	colPanel_.addWidget (selCol);

	// finds cycle
	title2 = "Cycle";

	tableProp = cyclesTable_;

	DbbSqlChunk dc4 = new DbbSqlChunk(tableProp, "label", title2);
	selCol = new DbbCheckBox(title2, dc4);
	colPanel_.addWidget(selCol);


	// finds printed
	title2 = "Printed";

	tableProp = programmesTable_;

	DbbSqlChunk pft = new DbbSqlChunk(tableProp, "printed", title2, 
                                          PrintProposalType.class);
	selCol = new DbbCheckBox(title2, pft);
	colPanel_.addWidget(selCol);

	// finds PI
	title2 = "PI";
	tableProp = usersTable_;
	DbbSqlChunk dc5 = new DbbSqlChunk(tableProp, "surname_dl", title2);
	selCol = new DbbCheckBox(title2, dc5);

	tableProp = proposedTable_;
	DbbSqlChunk dc6 = 
	    new DbbSqlChunk(tableProp, "pi_flag", title2, eqOper, Integer.class);
	// pi_flag = 0 limits proposed rows to the PI. The same chunk dc6 is reused for the Country PI
	// column.
	dc6.setValue("0");
	selCol.addSqlChunk(dc6);
	colPanel_.addWidget(selCol);

	title2 = "id PI";
	tableProp = usersTable_;
	DbbSqlChunk dcid_pi = new DbbSqlChunk(tableProp, "id", title2);
	selCol = new DbbCheckBox(title2, dcid_pi);

	tableProp = proposedTable_;
	DbbSqlChunk dcid_pi_flag = 
	    new DbbSqlChunk(tableProp, "pi_flag", title2, eqOper, Integer.class);
	dcid_pi_flag.setValue("0");
	selCol.addSqlChunk(dcid_pi_flag);
	colPanel_.addWidget(selCol);

	tableProp = programmesTable_;
	DbbSqlChunk dc7 = new DbbSqlChunk(tableProp, "email_address", "email PI");
	selCol = new DbbCheckBox("email PI", dc7);
	colPanel_.addWidget(selCol);


	// Affiliations
	tableProp = affiliationsTable_;
	DbbSqlChunk dc8 = 
	    new DbbSqlChunk(tableProp, "country_code", "Country PI");
	affiliationPICheck_ = new DbbCheckBox("Country PI", dc8);
	affiliationPeriodChunk_ = 
	    new DbbSqlChunk(tableProp, "period", "Country PI", eqOper, Integer.class);

	// The Country PI column adds the PI restriction and a period restriction. The period value is
	// filled in by the period listener in the constructor.
	affiliationPICheck_.addSqlChunk(dc6);
	affiliationPICheck_.addSqlChunk(affiliationPeriodChunk_);
	colPanel_.addWidget(affiliationPICheck_);

	// finds title
	title2 = "Title";
	tableProp = programmesTable_;
	DbbSqlChunk dc9 = new DbbSqlChunk(tableProp, "title", title2);
	selCol = new DbbCheckBox(title2, dc9);
	colPanel_.addWidget(selCol);


	// Msg number
	title2 = "Msg number";
	tableProp = programmesTable_;
	DbbSqlChunk dc12 = 
	    new DbbSqlChunk(tableProp, "number", "Msg number");

	selCol = new DbbCheckBox("Msg number", dc12);
	colPanel_.addWidget(selCol);


	// Panel
	tableProp = programmesTable_;
	DbbSqlChunk dc10 = new DbbSqlChunk(tableProp, "panel", "Panel");
	selCol = new DbbCheckBox("Panel", dc10);
	colPanel_.addWidget(selCol);

	// Sub-panel
	tableProp = programmesTable_;
	DbbSqlChunk dc11 = 
	    new DbbSqlChunk(tableProp, "opc_subpanel", "OpcSubpanel");
	selCol = new DbbCheckBox("OpcSubpanel", dc11);
	colPanel_.addWidget(selCol);


	// finds Type
	title2  = "Type";
	tableProp = programmesTable_;
	DbbSqlChunk dcc = 
	    new DbbSqlChunk(tableProp, "gto", title2, ProposalType.class);

	selCol = new DbbCheckBox(title2, dcc);
	colPanel_.addWidget(selCol);

	// Ignored
	title2  = "Ignored";
	tableProp = programmesTable_;
	DbbSqlChunk ignored = 
	    new DbbSqlChunk(tableProp, "ignored", title2, Boolean.class);

	selCol = new DbbCheckBox(title2, ignored);
	colPanel_.addWidget(selCol);

	// Date processed
	title2 = "Date Proc";
	tableProp = programmesTable_;
	DbbSqlChunk dc15 = new DbbSqlChunk(tableProp, "date_processed", title2,
                                           StarcatDate.class);
	selCol = new DbbCheckBox(title2, dc15);
	colPanel_.addWidget(selCol);

	//////////////
	// TELESCOPE
	/////////////

	// Observatory
	title2    = "Observatory";
	columnType = "observatory";
	tableProp = telescopeTable_;
	DbbSqlChunk dc13 = new DbbSqlChunk(tableProp, columnType, title2);
	selCol = new DbbCheckBox(title2, dc13);
	colPanel_.addWidget(selCol);

	// Telescope
	title2    = "Telescope";
	columnType = "tel_code";
	tableProp = runsTable_;
	DbbSqlChunk dc14 = new DbbSqlChunk(tableProp, columnType, title2);
	selCol = new DbbCheckBox(title2, dc14);
	colPanel_.addWidget(selCol);

	/////////
	// RUN
	////////

	// Instrument
	title2  = "Instrument";
	columnType = "inst_code";
	tableProp = runsTable_;
	DbbSqlChunk dc16 = new DbbSqlChunk(tableProp, columnType, title2);
	selCol = new DbbCheckBox(title2, dc16);
	colPanel_.addWidget(selCol);

	// Obs Mode
	title2  = "Obs Mode";
	columnType = "obs_mode";
	tableProp = runsTable_;
	DbbSqlChunk dc17 = new DbbSqlChunk(tableProp, columnType, title2);
	selCol = new DbbCheckBox(title2, dc17);
	colPanel_.addWidget(selCol);


	// Requested time
	title2  = "Req. Time";
	columnType = "requested_time";
	tableProp = runsTable_;
	DbbSqlChunk dc18 = new DbbSqlChunk(tableProp, columnType, title2);
	selCol = new DbbCheckBox(title2, dc18);
	colPanel_.addWidget(selCol);


	// Assigned time
	title2  = "Ass. Time";
	columnType = "assigned_time";
	tableProp = runsTable_;
	DbbSqlChunk dc19 = new DbbSqlChunk(tableProp, columnType, title2,
                                           DecimalType.class);
	selCol = new DbbCheckBox(title2, dc19);
	colPanel_.addWidget(selCol);

	// monthtime
	title2  = "Month";
	columnType = "month";
	tableProp = runsTable_;
	DbbSqlChunk dc20 = 
	    new DbbSqlChunk(tableProp, columnType, title2);
	selCol = new DbbCheckBox(title2, dc20);
	colPanel_.addWidget(selCol);

	// finds Proprietary Time
	title2  = "Proprietary Time";
	columnType = "proprietary_time";
	tableProp = runsTable_;
	DbbSqlChunk dcsch = 
	    new DbbSqlChunk(tableProp, columnType, title2, ProprietaryTimeDataType.class);
	selCol = new DbbCheckBox(title2, dcsch);
	colPanel_.addWidget(selCol);

	// Grade
	title2  = "Grade";
	columnType = "grade";
	tableProp = runsTable_;
	DbbSqlChunk dcg = 
	    new DbbSqlChunk(tableProp, columnType, title2, DecimalType.class);
	selCol = new DbbCheckBox(title2, dcg);
	colPanel_.addWidget(selCol);

	// Rank
	title2  = "Rank";
	columnType = "rank";
	tableProp = runsTable_;
	DbbSqlChunk dcr = new DbbSqlChunk(tableProp, columnType, title2);
	selCol = new DbbCheckBox(title2, dcr);
	colPanel_.addWidget(selCol);

	// Status
	title2  = "Status";
	columnType = "status";
	tableProp = runsTable_;
	DbbSqlChunk dce = new DbbSqlChunk(tableProp, columnType, title2);
	selCol = new DbbCheckBox(title2, dce);
	colPanel_.addWidget(selCol);

	// Scheduled
	title2  = "Scheduled";
	columnType = "scheduled";
	tableProp = runsTable_;
	DbbSqlChunk dcs = new DbbSqlChunk(tableProp, columnType, title2);
	selCol = new DbbCheckBox(title2, dcs);
	colPanel_.addWidget(selCol);

	/////////
	// RATED
	/////////

	// Referee
	title2 = "Referee id";
	tableProp = ratedTable_;
	DbbSqlChunk dc18r = 
	    new DbbSqlChunk(tableProp, "user_id", title2);

	selCol = new DbbCheckBox(title2, dc18r);
	colPanel_.addWidget( selCol );

	///////////
	// TARGETS
	//////////

	// Target
	title2 = "Target";
	tableProp = targetsTable_;
	DbbSqlChunk dc19r = 
	    new DbbSqlChunk(tableProp, "item_name", title2);

	selCol = new DbbCheckBox(title2, dc19r);
	colPanel_.addWidget(selCol);


	// Coordinates
	title2 = "Target RA";
	tableProp = targetsTable_;
	DbbSqlChunk dc20r = new DbbSqlChunk(tableProp, "r_a", title2, eqOper,
					     DbbRightAscension.class);

	selCol = new DbbCheckBox(title2, dc20r);
	colPanel_.addWidget(selCol);

	title2 = "Target Dec";
	tableProp = targetsTable_;
	DbbSqlChunk dec20r = new DbbSqlChunk(tableProp, "dec", title2, eqOper,
					      DbbDeclination.class);

	selCol = new DbbCheckBox(title2, dec20r);
	colPanel_.addWidget(selCol);


	/////////////
	// INST SET
	/////////////

	// param name
	title2 = "Instr Set Name";
	tableProp = instSetupTable_;
	DbbSqlChunk dc21r = 
	    new DbbSqlChunk(tableProp, "param_name", title2);

	selCol = new DbbCheckBox(title2, dc21r);
	colPanel_.addWidget(selCol);

	// param value
	title2 = "Instr Set Value";
	tableProp = instSetupTable_;
	DbbSqlChunk dc22r = 
	    new DbbSqlChunk(tableProp, "param_value", title2);

	selCol = new DbbCheckBox(title2, dc22r);
	colPanel_.addWidget(selCol);

	//////////////
	// SCHED-REP
	//////////////

	// published
	title2 = "Published";
	tableProp = schedRepTable_;
	DbbSqlChunk dc23r = 
	    new DbbSqlChunk(tableProp, "published", title2, eqOper, Boolean.class);

	selCol = new DbbCheckBox(title2, dc23r);
	colPanel_.addWidget(selCol);

	// Hidden widgets
	colPanel_.addWidget(runHiddenDesc);
	runHiddenDesc.setVisible(false);

	view_.setColumnsPanel(colPanel_, BorderLayout.NORTH);
    }



    /**
     *  Builds the row selection criteria. Inherits table objects to retrieve the dbms, table
     *  names, column names. Sets the rowPanel_ as the where panel of the view. It directly manages
     *  the period changes to update the panel, telescope and instrument lists, and the observatory
     *  changes to update the telescope list.
     *
     */
    private void buildRows()
    {
	stdlog_.debug("buildRows");

	// sql operators
        DbbSqlOperator eqOper = null, neOper = null;
        DbbSqlOperator likeOper = null, inOp = null, nInOp = null;
        DbbSqlOperator ltOp = null, gtOp = null;
	String title2 = "";
	String title3 = "";
	String emptyField = "";
	String title1 = "";

	OHSConfig config = OHSConfig.getInstance();
	rowPanel_ = new DbbPanel("Selection Criteria", 4);

	// operators (defined once, they will be then cloned)
	try
	{
	    eqOper   = new DbbSqlOperator("=");
	    neOper   = new DbbSqlOperator("!=");
	    likeOper    = new DbbSqlOperator("LIKE");

	    inOp = new DbbSqlOperator("in");
	    nInOp = new DbbSqlOperator("not in");

	    ltOp = new DbbSqlOperator("<=");
	    gtOp = new DbbSqlOperator(">=");
	} catch(Exception e)
	{
            stdlog_.warn("", e);
	}


	// Period
	String title = "Period";
	String tcol = "period";
	DbbSqlChunk dc2 = new DbbSqlChunk(programmesTable_, tcol, title, inOp, Integer.class);

	// For minimal period range (config)
        int menu = config.getInteger("phrs.min.period", 60);

        // Fallback list when the period query fails. The other selection lists fall back to {""}
        // in the same way.
        Integer indexList[] = {new Integer(0)};

        try
	{
            indexList = DBdataHelper.getInstance().readIntObjArray(Phase1SelectStmt.selPeriods(menu));
	} catch(Exception e)
	{
            stdlog_.warn(" not retrieved.\n Error message: " + e.getMessage(), e);
	}

	periodWidget_ = new DbbSelectionList(title, dc2, indexList);
	rowPanel_.addWidget(periodWidget_);


	// CYCLE
	title = "Cycle";

	tcol = "label";

	DbbSqlChunk dc3 = new DbbSqlChunk(cyclesTable_, tcol, title, inOp);

	String[] cycle = {""};

        try
	{
            cycle = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllCyclesLabel());
	} catch(Exception e)
	{
            stdlog_.warn("Cannot retreive cycles:\n" + e.getMessage(), e);
	}

	DbbSelectionList cycleList = new DbbSelectionList(title, dc3, cycle);

	rowPanel_.addWidget(cycleList);

	/////////////////////////////
	// PROGRAMME
	/////////////////////////////

	// Proposal id name
	title = "PropID";
	tcol = "proposalID";

	DbbSqlChunk dc1 = new DbbSqlChunk(programmesTable_, tcol, title, likeOper);

	OHSDbbTextField dcwT = new OHSDbbTextField(title, dc1);
	rowPanel_.addWidget(dcwT);

	// Printed
	title = "Printed";
	tcol = "printed";

        DbbSqlChunk dc25 = new DbbSqlChunk(programmesTable_, tcol, title, inOp, Integer.class);

        DbbWidget dcw = 
	    new DbbSelectionList(title, dc25, ProposalType.PRINT_VALUES, 
				 ProposalType.PRINT_TYPES);  
        
	rowPanel_.addWidget(dcw);
	dcw.setPreferredCharWidth(12);

	// PI
	title = "PI";
	tcol = "surname_dl";

	DbbSqlChunk dc6 = new DbbSqlChunk(usersTable_, tcol, title, likeOper);

	OHSDbbTextField dc6w = new OHSDbbTextField(title, dc6);
	rowPanel_.addWidget(dc6w);

	// PI affiliation
	title = "Country PI";
	tcol = "country_code";

	String[] affiliationList = {""};

        try
	{
            affiliationList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllAffiliations());
	} catch(Exception e)
	{
            stdlog_.warn("affiliationList not retrieved", e);
	}

	DbbSqlChunk dc7 = new DbbSqlChunk(affiliationsTable_, tcol, title, inOp);
	DbbSelectionList dc7w = new DbbSelectionList(title, dc7, affiliationList);
	rowPanel_.addWidget(dc7w);

	// TITLE
	title = "Title";
	tcol = "title";

	DbbSqlChunk dc8 = new DbbSqlChunk(programmesTable_, tcol, title, likeOper);

	DbbWidget dc8w = new OHSDbbTextField(title, dc8);
	dc8w.setPreferredCharWidth(30);
	rowPanel_.addWidget(dc8w);

	// MESSAGE
	title = "Msg number";
	tcol = "number";

	DbbSqlChunk dc9 = 
	    new DbbSqlChunk(programmesTable_, tcol, title, eqOper, Integer.class);

	DbbWidget dc9w = new DbbIntegerTextField(title, dc9);
	dc9w.setPreferredCharWidth(30);
	rowPanel_.addWidget(dc9w);

	// PANEL
	title = "Panel";
	tcol = "panel";

	DbbSqlChunk dc10 = new DbbSqlChunk(programmesTable_, tcol, title, inOp);

	String[] panelList = {""};

        try
	{
            panelList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selProgrammePanels());
	} catch(Exception e)
	{
            stdlog_.warn("panelList not retrieved.\n Error message: ", e);
	}

	panelW_ = new DbbSelectionList(title, dc10, panelList);
	rowPanel_.addWidget(panelW_);

	// Opc-sub panel
	title = "OpcSubpanel";
	tcol = "opc_subpanel";

	DbbSqlChunk dc26 = 
	    new DbbSqlChunk(programmesTable_, tcol, title, inOp, Integer.class);

	Integer indexList1[] = {new Integer(0)};
        
        try
	{
            indexList1 = DBdataHelper.getInstance().readIntObjArray(Phase1SelectStmt.selAllOpcSubpanel());
	} catch(Exception e)
	{
            stdlog_.warn(" not retrieved.\n Error message: " + e.getMessage(), e);
	}

	opcSubpanelW_ = new DbbSelectionList(title, dc26, indexList1);
	rowPanel_.addWidget(opcSubpanelW_);


	// Type
	title2 = "Type";

	tcol = "gto";


	DbbSqlChunk dc11 = new DbbSqlChunk(programmesTable_, tcol, title2, inOp,
					    ProposalType.class);

	dcw = 
	    new DbbSelectionList(title2, dc11, ProposalType.PROPOSAL_VALUES, 
				 ProposalType.PROPOSAL_TYPES);  

	rowPanel_.addWidget(dcw);


	// Leave ignored out
	title2 = "Leave out ignored";

	tcol = "ignored";


	DbbSqlChunk dc24 = new DbbSqlChunk(programmesTable_, tcol, title2, neOper,
					   Integer.class);

	DbbCheckBox bdc24 = new DbbCheckBox(title2, dc24);

	rowPanel_.addWidget(bdc24);

	/////////////////////
	//RATED
	//////////////////

	// rated
	title3 = "not Rated";
	title2 = "only Rated";

	tcol = "grade";

	DbbSqlChunkGroupMember dc12r = new DbbSqlChunkGroupMember(ratedTable_, tcol, title3, eqOper,
                                            Integer.class);
	DbbSqlChunkGroupMember dc13r = new DbbSqlChunkGroupMember(ratedTable_, tcol, title2, neOper,
                                            Integer.class);

        // Both radio choices compare grade with -1. NOT selects grade = -1 and YES selects grade
        // != -1.
        DbbSqlChunk bck1 = dc12r;
        DbbSqlChunk bck2 = dc13r;

        bck1.setValue("-1");
        bck2.setValue("-1");

	DbbRadioList dc20wr = 
	    new DbbRadioList("Rated ", new DbbSqlChunk[]{dc12r, dc13r}, new String[]{"NOT", "YES"}); 

	rowPanel_.addWidget(dc20wr);


	// obs mode
	title = "Obs Mode";
	tcol = "obs_mode";

	DbbSqlChunk dc16 = new DbbSqlChunk(runsTable_, tcol, title, inOp);

	String[] modeList = {""};
        
        try
	{
            modeList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllModes());
	} catch(Exception e)
	{
            stdlog_.warn("modeList error ", e);
	}

	obsModeW_ = new DbbSelectionList(title, dc16, modeList);
	rowPanel_.addWidget(obsModeW_);


	// Observatory code
	title = "Observatory";
	tcol = "observatory";

	String[] obsCodeList = {""};
        
        try
	{
            obsCodeList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllObservatory());
	} catch(Exception e)
	{
            stdlog_.warn("observatoryList error ", e);
	}

	DbbSqlChunk dc15 = new DbbSqlChunk(telescopeTable_, tcol, title, inOp);

	obsCodeW_ = new DbbSelectionList(title, dc15, obsCodeList);

	rowPanel_.addWidget(obsCodeW_);


	// Telescope code
	title = "Telescope";
	tcol = "tel_code";

	// The initial telescope and instrument lists use the period selection present at build time.
	String nextP = periodWidget_.get();
	String[] teleList = {""};
        
        try
	{
            teleList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllTelInRun(nextP));
	} catch(Exception e)
	{
            stdlog_.warn("telescope list error ", e);
	}

	DbbSqlChunk dc14 = new DbbSqlChunk(runsTable_, tcol, title, inOp);

	telCodeW_ = new DbbSelectionList(title, dc14, teleList);
	rowPanel_.addWidget(telCodeW_);

	// A new period refreshes the telescope and panel lists
	periodWidget_.addListener(new DbbWidgetListener()
	    {
		public void dbbWidgetAction(DbbWidgetEvent event)
		{

		    String nextP = periodWidget_.get();
		    String sup = telCodeW_.get();

		    try
		    {
			String[] teleSelList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllTelInRun(nextP));
			telCodeW_.setListData(teleSelList);
			telCodeW_.setListDisplayData(teleSelList);
			telCodeW_.set(sup);
		    } catch(ObjectIOException e)
		    {
			stdlog_.error("No telescope entry fund", e);
		    }

		    String sup1 = panelW_.get();

		    try
		    {
			String[] panelSelList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selProgrammePanels(nextP));
			panelW_.setListData(panelSelList);
			panelW_.setListDisplayData(panelSelList);

			panelW_.set(sup1);
		    } catch(ObjectIOException e)
		    {
			stdlog_.error("No panel entry fund", e);
		    }
		}
	    });

	// Instrument code
	title = "Instrument";
	tcol = "inst_code";

	String[] instList = {""};
	
        try {
            instList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllInstrs(nextP));
	} catch(Exception e)
	{
            stdlog_.warn("instrument List error ", e);
	}

	DbbSqlChunk dc17 = 
	    new DbbSqlChunk(runsTable_, tcol, title, inOp);

	instCodeW_ = new DbbSelectionList(title, dc17, instList);

	// A new period refreshes the instrument list
	periodWidget_.addListener(new DbbWidgetListener()
	    {
		public void dbbWidgetAction(DbbWidgetEvent event)
		{
		    String nextP = periodWidget_.get();
		    String tel = null;
		    String[] instList = null;
		    String sup = instCodeW_.get();
		    try
		    {
			// With no telescope selected, all instruments of the period are listed. Otherwise the
			// list is limited to the selected telescopes.
			if(telCodeW_.isEmpty())
			{
                            instList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllInstrs(nextP));
			} else
			{
                            instList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllInstrsTelList(nextP, telCodeW_.get()));
			}

			instCodeW_.setListData(instList);
			instCodeW_.setListDisplayData(instList);
			instCodeW_.set(sup);
		    } catch(ObjectIOException e)
		    {
			stdlog_.error("No instrument entry fund", e);
		    }

		}
	    });

	// A new telescope selection refreshes the instrument list
	telCodeW_.addListener(new DbbWidgetListener()
	    {
		public void dbbWidgetAction(DbbWidgetEvent event)
		{
		    String nextP = periodWidget_.get();
		    String tel = null;
		    String[] instList = null;
		    String sup = instCodeW_.get();

		    try
		    {
			if(telCodeW_.isEmpty())
			{
                            instList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllInstrs(nextP));
			} else
			{
                            instList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllInstrsTelList(nextP, telCodeW_.get()));
			}

			instCodeW_.setListData(instList);
			instCodeW_.setListDisplayData(instList);
			instCodeW_.set(sup);
		    } catch(ObjectIOException e)
		    {
			stdlog_.error("No instrument entry fund", e);
		    }
		}
	    });

	// A new observatory selection refreshes the telescope list
	obsCodeW_.addListener(new DbbWidgetListener()
	    {
		public void dbbWidgetAction(DbbWidgetEvent event)
		{
		    String nextP = periodWidget_.get();
		    String tel = null;
		    String[] teleList = null;
		    String sup = telCodeW_.get();
		    try
		    {
			// With no observatory selected, all telescopes of the period are listed. Otherwise the
			// list is limited to the selected observatories.
			if(obsCodeW_.isEmpty())
			{
                            teleList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllTelInRun(nextP));
			} else
			{
                            teleList = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllTelList(nextP, obsCodeW_.get()));
			}

			telCodeW_.setListData(teleList);
			telCodeW_.setListDisplayData(teleList);
			telCodeW_.set(sup);
		    } catch(ObjectIOException e)
		    {
			stdlog_.error("No telescope entry fund", e);
		    }

		}
	    });

	rowPanel_.addWidget(instCodeW_);

	// Run time
	title = "Month";
	tcol = "month";

	DbbSqlChunk dc18 = new DbbSqlChunk(runsTable_, tcol, title, likeOper);

	OHSDbbTextField dc18w = new OHSDbbTextField(title, dc18);
	rowPanel_.addWidget(dc18w);

	// Target
	title = "Target";
	tcol = "item_name";

	DbbSqlChunk dc19 = new DbbSqlChunk(targetsTable_, tcol, title, likeOper);

	OHSDbbTextField dc19w = new OHSDbbTextField(title, dc19);
	rowPanel_.addWidget(dc19w);

	// RA coordinates
	title = "RA min";
	title2 = "RA max";
	tcol = "r_a";

	DbbSqlChunk dc20i = new DbbSqlChunk(targetsTable_, tcol, title, gtOp,
                                            DbbRightAscension.class);
	DbbSqlChunk dc20a = new DbbSqlChunk(targetsTable_, tcol, title2, ltOp,
                                            DbbRightAscension.class);

	DbbCoordinateTextField dc20iw = new DbbCoordinateTextField(title, dc20i, true);
	dc20iw.setPreferredCharWidth(12);

	rowPanel_.addWidget(dc20iw);
	DbbCoordinateTextField dc20aw = new DbbCoordinateTextField(title2, dc20a, true);
	dc20aw.setPreferredCharWidth(12);
	rowPanel_.addWidget(dc20aw);

	// Dec coordinates
	title = "Dec min";
	title2 = "Dec max";
	tcol = "dec";

	DbbSqlChunk xdc20i = new DbbSqlChunk(targetsTable_, tcol, title, gtOp,
                                             DbbDeclination.class);
	DbbSqlChunk xdc20a = new DbbSqlChunk(targetsTable_, tcol, title2, ltOp,
                                             DbbDeclination.class);

	DbbCoordinateTextField dec20iw = new DbbCoordinateTextField(title, xdc20i, false);
	dec20iw.setPreferredCharWidth(12);
	rowPanel_.addWidget(dec20iw);

	DbbCoordinateTextField dec20aw = new DbbCoordinateTextField(title2, xdc20a, false);
	rowPanel_.addWidget(dec20aw);        
        
	dec20aw.setPreferredCharWidth(12, false);


	// ASSIGNED TO REF
	// rated
	title2 = "To Referee";
	tcol = "id";
        DbbSqlChunkQueryMember dc18rref = 
            new DbbSqlChunkQueryMember(runsTable_, tcol, title2, inOp,
	                               Integer.class);
	title2 = "Not to Referee";
        DbbSqlChunkQueryMember dc19rref = 
            new DbbSqlChunkQueryMember(runsTable_, tcol, title2, 
	                               nInOp, Integer.class);

	// The value is a fixed subquery on the rated table and is made immutable so the widget cannot
	// overwrite it. YES uses "in" and NO uses "not in".
	dc18rref.setValue("SELECT distinct run_id FROM " 
			  + Phase1SelectStmt.ratedTable.get());
	dc18rref.setValueImmutable(true);

	dc19rref.setValue("SELECT distinct run_id FROM " 
			  + Phase1SelectStmt.ratedTable.get());
	dc19rref.setValueImmutable(true);

	DbbRadioList dc20wref = 
	    new DbbRadioList("Assigned to Ref", new DbbSqlChunk[]{dc19rref, dc18rref},
			     new String[]{"NO", "YES"}); 

	rowPanel_.addWidget(dc20wref);


	// Published
	title = "Published";
	tcol = "published";

	DbbSqlChunk dc21 = new DbbSqlChunk(schedRepTable_, tcol, title,
                                           eqOper, Integer.class);

	DbbCheckBox dc21w = new DbbCheckBox(title, dc21);
	rowPanel_.addWidget(dc21w);

	// Short proprietary
	title = "Short proprietary";
	tcol = "proprietary_time";

	DbbSqlChunk dc23 = new DbbSqlChunk(runsTable_, tcol, title,
                                           neOper, Integer.class);

	DbbCheckBox dc23w = new DbbCheckBox(title, dc23);
	dc23w.setSelectValueForIntChunk(ObsRun.DEF_PROPRIETARY_PERIOD);
	rowPanel_.addWidget(dc23w);


	view_.setWherePanel(rowPanel_, BorderLayout.NORTH);

    }

    /**
     *  Builds the sort panel with the possible sortings. Inherits the relative table objects for
     *  dbms, table names and field names. Sets the sortPanel_ as the sort panel of the view.
     *
     */
    private void buildSort()
    {
	stdlog_.debug("buildSort");

	String emptyField = "";
	String title = "";
	String title1 = "";

	// Sort
	sortPanel_ = new DbbPanel("Sorting", 1);

	/////////////////////
	//PROGRAMMES SORTING
	///////////////////
	// proposal id sort
	title = "PropID";
	String tcol = "proposalID";

	DbbSqlChunk dc2 = new DbbSqlChunk(programmesTable_, tcol, title);

	DbbArrowButton dc2w = new DbbArrowButton(title, dc2);
	sortPanel_.addWidget(dc2w);

	//Printed sort
	title = "Printed";
	tcol = "printed";

        DbbSqlChunk dc21a = new DbbSqlChunk(programmesTable_, tcol, title);

        dc2w = new DbbArrowButton(title, dc21a);
	sortPanel_.addWidget(dc2w);

	// cycle sort
	title = "Cycle";
	tcol = "label";

	DbbSqlChunk dc7 = new DbbSqlChunk(cyclesTable_, tcol, title);

	DbbArrowButton dc7w = new DbbArrowButton(title, dc7);
	sortPanel_.addWidget(dc7w);

	// Panel sort
	title = "Panel";
	tcol = "panel";

	DbbSqlChunk dc4 = new DbbSqlChunk(programmesTable_, tcol, title);

	DbbArrowButton dc4w = new DbbArrowButton(title, dc4);
	sortPanel_.addWidget(dc4w);

	// Title sort
	title = "Title";
	tcol = "title";

	DbbSqlChunk dc3 = new DbbSqlChunk(programmesTable_, tcol, title);

	DbbArrowButton dc3w = new DbbArrowButton(title, dc3);
	sortPanel_.addWidget(dc3w);

	////////////////
	//RUN SORTING
	///////////////
	// Grade sort
	title = "Grade";
	tcol = "grade";

	DbbSqlChunk dc5 = new DbbSqlChunk(runsTable_, tcol, title);

	DbbArrowButton dc5w = new DbbArrowButton(title, dc5);
	sortPanel_.addWidget(dc5w);

	// rank sort
	title = "Rank";
	tcol = "rank";

	DbbSqlChunk dc6 = new DbbSqlChunk(runsTable_, tcol, title);

	DbbArrowButton dc6w = new DbbArrowButton(title, dc6);
	sortPanel_.addWidget(dc6w);

	// status sort
	title = "Status";
	tcol = "status";

	DbbSqlChunk dc = new DbbSqlChunk(runsTable_, tcol, title);

	DbbArrowButton dcw = new DbbArrowButton(title, dc);
	sortPanel_.addWidget(dcw);

	////////////////
	//USER SORTING
	///////////////
	// PI sort
	title = "PI";
	tcol = "surname_dl";

	DbbSqlChunk dc8 = new DbbSqlChunk(usersTable_, tcol, title);

	DbbArrowButton dc8w = new DbbArrowButton(title, dc8);
	sortPanel_.addWidget(dc8w);

	view_.setSortPanel(sortPanel_, BorderLayout.WEST);

    }

    public static void main(String[] args)
    {
	final ViewPro src = new ViewPro(args);
    }

    /**
     *  Applies a stored configuration of column, row and sort widgets to the panels of
     *  <code>ViewPro</code>.
     */
    public static class ConfigValuesAction extends ActionSuperclass
    {
        /**
         *  Column labels
         */
        GTreeNode colNames_;

        /**
         *  Row labels
         */
        GTreeNode rowNames_;

        /**
         *  Sort labels
         */
        GTreeNode sortNames_;

	private final ViewPro viewPro;

        // constructors
        public ConfigValuesAction(ViewPro viewPro,
                                  JFrame frame, String name,
                                  GTreeNode c, GTreeNode r, GTreeNode s)
        {
            super(frame, name);
	    this.viewPro = viewPro;

            colNames_ = c;
            rowNames_ = r;
            sortNames_ = s;
        }

        public final void actionPerformedImpl(ActionEvent evt)
        {
            // Applies the stored nodes to the column, row and sort panels in turn.
            this.viewPro.colPanel_.setValueWidgets(colNames_);
            this.viewPro.rowPanel_.setValueWidgets(rowNames_);
            this.viewPro.sortPanel_.setValueWidgets(sortNames_);
	}
    }

}
