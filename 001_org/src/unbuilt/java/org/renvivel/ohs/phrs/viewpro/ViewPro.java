/*
 * Builds a Swing query window over the phase 1 proposal database. The constructor loads
 * configuration, logs the user in and opens an SQL engine, either directly or through an RMI
 * server, then fills a DbbView with three panels and a menu bar. Column checkboxes,
 * selection-criteria widgets and sort buttons each carry DbbSqlChunk objects that name a table
 * column, a label and optionally an operator, a value and a value class, and the engine combines
 * them with the join conditions declared in setSqlDefaults. Lookup lists for the selection widgets
 * are read through DBdataHelper and cached in fields and maps, and listeners on the period, cycle,
 * observatory and telescope widgets rebuild the dependent lists from those caches. Several fields
 * are written by one builder and read by a later one, such as affiliationPeriodChunk_ and
 * periodWidget_, so the constructor's call order must be kept.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.DelConfigAction;
import org.renvivel.ohs.apps.actions.SaveConfigAction;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbRadioList;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.client.DbbWidgetEvent;
import org.renvivel.ohs.core.dbb.client.DbbWidgetListener;
import org.renvivel.ohs.core.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunkGroupMember;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunkQueryMember;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.widgets.SplashScreen;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.Encrypt;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbbohs.client.DbbCoordinateTextField;
import org.renvivel.ohs.dbbohs.client.DbbIntegerTextField;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.actions.ActivateRunAction;
import org.renvivel.ohs.phrs.actions.CLearColsSortAction;
import org.renvivel.ohs.phrs.actions.ChangePanelAction;
import org.renvivel.ohs.phrs.actions.ChangeRefRatingAction;
import org.renvivel.ohs.phrs.actions.ChangeRefereeAction;
import org.renvivel.ohs.phrs.actions.ChangeTelInstrAction;
import org.renvivel.ohs.phrs.actions.ChangeTypeProgAction;
import org.renvivel.ohs.phrs.actions.CheckPanelDistrAction;
import org.renvivel.ohs.phrs.actions.CheckRefDistrAction;
import org.renvivel.ohs.phrs.actions.ConflictOfIntRefereeAction;
import org.renvivel.ohs.phrs.actions.DefCutOffAction;
import org.renvivel.ohs.phrs.actions.DeleteProposalCache;
import org.renvivel.ohs.phrs.actions.DisplayTextAction;
import org.renvivel.ohs.phrs.actions.EditMailProgAction;
import org.renvivel.ohs.phrs.actions.EditTitleProgAction;
import org.renvivel.ohs.phrs.actions.GetFigure;
import org.renvivel.ohs.phrs.actions.GetLatex;
import org.renvivel.ohs.phrs.actions.GetLatexAndFigures;
import org.renvivel.ohs.phrs.actions.GetPdfPs;
import org.renvivel.ohs.phrs.actions.IgnoredAction;
import org.renvivel.ohs.phrs.actions.IgnoredUnsetAction;
import org.renvivel.ohs.phrs.actions.InsertFigure;
import org.renvivel.ohs.phrs.actions.InsertLatex;
import org.renvivel.ohs.phrs.actions.LettersAction;
import org.renvivel.ohs.phrs.actions.MsgAction;
import org.renvivel.ohs.phrs.actions.PrintedAction;
import org.renvivel.ohs.phrs.actions.PrintedUnsetAction;
import org.renvivel.ohs.phrs.actions.ProposalPrintAction;
import org.renvivel.ohs.phrs.actions.ProposalPrintFirstPage;
import org.renvivel.ohs.phrs.actions.ProposalPrintSubmission;
import org.renvivel.ohs.phrs.actions.ProposalViewAction;
import org.renvivel.ohs.phrs.actions.ProprietaryPeriodAction;
import org.renvivel.ohs.phrs.actions.RefereeDistrAction;
import org.renvivel.ohs.phrs.actions.RemoveConflictsAction;
import org.renvivel.ohs.phrs.actions.ReplaceFigure;
import org.renvivel.ohs.phrs.actions.ScheduleAction;
import org.renvivel.ohs.phrs.actions.SendProposalAction;
import org.renvivel.ohs.phrs.actions.SetCutOffAboveAction;
import org.renvivel.ohs.phrs.actions.SetCutOffBelowAction;
import org.renvivel.ohs.phrs.actions.ShowNotRatedRun;
import org.renvivel.ohs.phrs.actions.ShowRefereeAction;
import org.renvivel.ohs.phrs.actions.SubpanelDistrAction;
import org.renvivel.ohs.phrs.actions.SuspendRunAction;
import org.renvivel.ohs.phrs.actions.UnscheduleAction;
import org.renvivel.ohs.phrs.actions.UpdatePrivateSchedule;
import org.renvivel.ohs.phrs.actions.WotAction;
import org.renvivel.ohs.phrs.common.CycleConvertType;
import org.renvivel.ohs.phrs.common.LoginVerify;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.phrs.common.PrintProposalType;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.phrs.common.ProprietaryTimeDataType;

/**
 * The application class. Only main creates it, through the protected constructor, which builds the
 * whole window before returning.
 */
public class ViewPro extends OHSApplication
{
    public static final String cvsID_ = "$Id: ViewPro.java,v 1.124 2004/12/03 16:31:56 jdoe Exp $";
    public static final String title_ = "ViewPRO";
    /**
     * Label of the hidden run id column built in buildColumns. The run and cut-off actions receive
     * this label and the constructor hides the column by it, so it must equal the label used
     * there.
     */
    public static final String RUN_ID = "RunidHide";
    /**
     * Label of the programme id column that setSqlDefaults adds to every query. The proposal menu
     * actions receive it to locate a row's programme, and the constructor hides the column by it.
     */
    public static final String DB_ID = "DB ID";
    /**
     * Relative name resolved against the user config directory by loadConfigFile. If loading
     * fails, the process exits.
     */
    private static final String CONFIG_FILE = "config/viewpro.cf";
    /**
     * Set once at startup from the user.dir system property and read through the static accessor.
     */
    private static String currentDirectory_ = null;
    // Database table
    DbbSqlTable programmesTable_, runsTable_, instSetupTable_, telescopeTable_, ratedTable_, usersTable_, proposedTable_;
    DbbSqlTable schedRepTable_,targetsTable_,affiliationsTable_;
    JFrame viewProWin_;
    /**
     * Filled from the single command-line argument by rmiSetting, and read by buildSqlEngine only
     * when REMOTE is true.
     */
    public static String RMI_SERVER_URL = "";
    /**
     * Created in buildSqlEngine. The view is constructed on it, so the view cannot be built before
     * the engine.
     */
    DbbSqlEngine sqle_;
    // Necessary as the period value depends on user choice and value can change
    DbbSqlChunk affiliationPeriodChunk_ = null;
    /**
     * The Country PI column checkbox. It starts disabled, and the period listener either enables
     * it or resets and disables it.
     */
    DbbWidget affiliationPICheck_;
    /**
     * Built in buildRows. The refresh listeners and the affiliation listener are attached to it,
     * and getPeriodCycleMergeList reads its selection.
     */
    DbbSelectionList periodWidget_ = null;
    /**
     * Read by getPeriodCycleMergeList. A change to it refreshes the telescope, panel and
     * instrument lists.
     */
    DbbSelectionList cycleWidget_ = null;
    
    // Objects used for the Where panel
    DbbSelectionList telCodeW_; 
    DbbSelectionList instCodeW_;
    DbbSelectionList panelW_;
    DbbSelectionList opcSubpanelW_;
    DbbSelectionList obsModeW_;
    DbbSelectionList obsCodeW_;
    DbbView view_;
    /**
     * Roles handed to the login check. Only "visas" unlocks the editing menus in buildMenu;
     * "visasReadOnly" users get just File and Options.
     */
    String[] roles_        = //
    {
            "visas", "visasReadOnly"
    };
    /**
     * Created by buildColumns, buildRows and buildSort. ConfigValuesAction and the Options menu
     * actions read and set their widgets.
     */
    DbbPanel colPanel_, rowPanel_, sortPanel_;
    DbbPanel menuPanel_;
    /**
     * Full path of the helper menu file. It is set in loadHelperConfig and passed to the save and
     * delete actions of the Options menu.
     */
    String helperConfFile_ = null;
    private static Logger stdlog_ = Logger.getLogger(ViewPro.class);
    /**
     * True only when exactly one command-line argument was given. It decides between the RMI
     * engine and a direct database session.
     */
    protected static boolean REMOTE = false;
    
    // Data Arrays for the widgets
    private Integer[] periodList_ = null;
    private String[] affiliationList_ = null;
    private Integer[] subpanelList_ = null;
    private String[] modeList_ = null;
    private String[] observatoryList_ = null;
    private String[] scheduleList_ = null;
    // Maps used to store panel, tel, instruments lists
    private HashMap telMap_ = new HashMap();
    private HashMap panelMap_ = new HashMap();
    private HashMap instrMap_ = new HashMap();
    
    /**
     * Set by the login check in the constructor. buildMenu asks it for roles, so the login must
     * happen before the menus are built.
     */
    private LoginVerify login_ = null;
    /**
     * The order of steps matters. The config must be loaded before the tables and engine are
     * built; the login must precede buildMenu, which checks roles; buildColumns must run before
     * buildRows, which uses affiliationPeriodChunk_; buildRows must run before
     * notifyAffiliationPeriodValue, which needs periodWidget_; and buildMenu must come after the
     * panels, because the Options menu references them.
     */
    protected ViewPro(String[] args)
    {
        // Both objects are shared instances, so the configuration loaded here is the one every
        // builder below reads through OHSConfig.getInstance.
        OHSApplication app = OHSApplication.getApplication();
        OHSConfig config = OHSConfig.getInstance();
        // Recorded first, so getCurrentDirectory returns the directory the program was launched
        // from.
        setCurrentDirectory(System.getProperty("user.dir"));
        try
        {
            // Loaded before app.init, because the description passed there includes the server and
            // database values from this file.
            config.loadConfigFile(CONFIG_FILE,OHSApplication
                    .getOhsUserConfigDirPath());

        } catch (Exception ex)
        {
            stdlog_.error("Error in config file ", ex);
            // A configuration failure ends the process with exit status 0.
            System.exit(0);
        }
        offsetFontSize(config);
        // The description joins the version with the configured database server and phase 1
        // database, separated by "/".
        app.init("ViewPRO", "ViewPRO", ViewProVersion.getVersion() + "  "
                + config.getValue("phrs.database.server") + "/"
                + config.getValue("phrs.phase1.database"));
        // The splash stays up until the window is packed. splashCreation also makes UTC the JVM
        // default time zone before any date handling below.
        SplashScreen splasher = splashCreation();
        // Registers the helper menu file, creating it if needed, before createOptMenu loads the
        // menu entries kept in it.
        loadHelperConfig(config);
        try
        {
            // Config.setCfg must come first here: buildSqlEngine later reads the database URL
            // through Config.getCfg().
            Config.setCfg(new PhrsPersistCfg());
            initialiseStorage();
            ObjectFactory.setFactory(new ObjectFactory());
            setupConnectionPool();
            // Runs before any Phase1SelectStmt query is built by the list getters called from
            // buildRows.
            Phase1SelectStmt.definePhase1TableDb(config
                    .getValue("phrs.phase1.database"), config
                    .getValue("phrs.phase1.owner"));
        } catch (Exception ex)
        {
            stdlog_.error("Error in config file", ex);
            System.exit(0);
        }
        // The frame is created before the login because the login check is given it.
        viewProWin_ = new JFrame(OHSApplication.getShortDesc());
        
        login_ = LoginVerify.stdLoginCheck("ViewPro Login", viewProWin_,
                roles_);
        // Runs before buildColumns, where the Proprietary Time column chunk is built with
        // ProprietaryTimeDataType.
        setProprietaryTimeOptions(config);
        setLookAndFeel();
        setDefaultGUIResources();
        // usage runs first and exits when more than one argument is given; its count then decides
        // remote mode in rmiSetting.
        rmiSetting(args, usage(args));
        // Closing is handled by ViewProClosure instead of the default window close.
        viewProWin_.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        ViewProClosure closer = new ViewProClosure(this);
        viewProWin_.addWindowListener(closer);
        // Tables come before the engine because setSqlDefaults joins them, and the engine comes
        // before DbbView because the view is built on it.
        buildTables();
        buildSqlEngine();
        view_ = new DbbView(sqle_);
        buildColumns();
        buildRows();
        buildSort();
        buildMenu();
        // Needs view_ and its table, so it runs after the panels are built and attached.
        configViewAppearance();
        notifyAffiliationPeriodValue();
        viewProWin_.getContentPane().add(view_);
        // Two summary buttons are added to the view. Each action receives the frame, the view, the
        // application title and the button text.
        String textAction = "Display Text";
        JButton buttonAction = new JButton(textAction);
        buttonAction.addActionListener(new DisplayTextAction(viewProWin_,
                view_, "ViewPRO", textAction));
        view_.addSummaryButton(buttonAction);
        textAction = "Clear Columns";
        JButton clearButtonAction = new JButton(textAction);
        clearButtonAction
                .addActionListener(new CLearColsSortAction(viewProWin_, view_,
                        "ViewPRO", textAction));
        view_.addSummaryButton(clearButtonAction);
        
        // Hidden only after buildColumns and setSqlDefaults have defined columns with these
        // labels.
        view_.hideColumn(RUN_ID);
        view_.hideColumn(DB_ID);
        // The splash is released once the window content is complete, just before the window is
        // packed and shown.
        splasher.setVisible(false);
        splasher.dispose();
        splasher = null;
        viewProWin_.pack();
        viewProWin_.setVisible(true);
        
    }
    /**
     * Shows the splash, sets UTC as the default time zone for the whole JVM, and pauses for about
     * 100 milliseconds. An interrupt during the pause is ignored, and the splash is still
     * returned.
     */
    private SplashScreen splashCreation()
    {
        SplashScreen splasher = new SplashScreen(OHSApplication
                .getShortDesc()
                + " loading...");
        splasher.setVisible(true);
        // Force timezone to UTC
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try
        {
            Thread.currentThread().sleep(100);
        } catch (InterruptedException e)
        {
        }
        return splasher;
    }
    /**
     * This method loads the helper menu config file from the user config
     * directory, creating an empty one if it does not exist.
     * 
     * @param config
     */
    private void loadHelperConfig(OHSConfig config)
    {
        try
        {
            // The path joins the user config directory with the file name configured under
            // phrs.config.configMenu.
            helperConfFile_ = OHSApplication.getOhsUserConfigDirPath()
                    + File.separator
                    + config.getValue("phrs.config.configMenu");
            // If the file cannot be added, the catch below creates it with one empty line and adds
            // it again. If that also fails, only an error is logged, and helperConfFile_ keeps the
            // path anyway.
            config.addParamfile(helperConfFile_);
        } catch (Exception ex)
        {
            stdlog_.info("File: '" + helperConfFile_
                    + "' does not exist.", ex);
            File tmpFile = new File(helperConfFile_);
            try
            {
                // FileWriter creates or truncates the file. The writer is closed before
                // addParamfile reads the file.
                PrintWriter writer = new PrintWriter(new FileWriter(tmpFile));
                stdlog_.info("File: " + tmpFile.getAbsolutePath()
                        + " created.");
                writer.println("");
                writer.close();
                config.addParamfile(helperConfFile_);
            } catch (Exception ex1)
            {
                stdlog_.error("File \""
                        + tmpFile.getAbsolutePath() + "\" not created", ex1);
            }
        }
    }
    
    /**
     * When the period selection is emptied, the affiliation column is reset and its action is
     * fired before it is disabled, so listeners see it as unselected and it does not remain in the
     * query.
     */
    private void notifyAffiliationPeriodValue()
    {
        // register a listener in order to monitor the period value changes.
        DbbWidgetListener affiliationListener = new DbbWidgetListener()
        {
            // Runs on every period widget action. Only the first selected object is read, cast to
            // Integer to match the Integer list that getPeriodList supplies to the widget.
            public void dbbWidgetAction(DbbWidgetEvent e)
            {
                int selectedPeriod = 0;
                Object[] obj = (Object[]) periodWidget_
                        .getSelectedDataObjects();
                if (obj.length != 0)
                {
                    selectedPeriod = ((Integer) obj[0]).intValue();
                    affiliationPICheck_.setEnabled(true);
                } else
                {
                    // If nothing it is selected disable the affiliation widget
                    affiliationPICheck_.reset();
                    affiliationPICheck_.fireDbbWidgetAction();
                    affiliationPICheck_.setEnabled(false);
                }
            }
        };
        // Added to the same widget that already carries the telescope, panel and instrument
        // refresh listeners from buildRows.
        periodWidget_.addListener(affiliationListener);
    }
    /**
     * Exactly one argument means remote mode, and that argument is the RMI server URL.
     */
    private void rmiSetting(String[] args, int o_url)
    {
        // For example, one argument "//host/DBB" gives o_url 1, so REMOTE becomes true and
        // RMI_SERVER_URL takes that string. With no arguments, o_url is 0 and REMOTE is false.
        if (o_url == 1)
        {
            REMOTE = true;
            RMI_SERVER_URL = args[0];
        } else
        {
            REMOTE = false;
        }
    }
    /**
     * Zero or one argument is accepted; more prints the usage and exits. The count it returns is
     * the flag for rmiSetting.
     */
    private int usage(String[] args)
    {
        // The count is simply the number of arguments. With two or more, the usage text is logged
        // as an error and the process exits with status 0, so rmiSetting only ever receives 0 or
        // 1.
        int o_url = args.length;
        String usageString = "Usage: ViewPro [rmi_server_url]" + "\n"
                + " - Example: ViewPro [ //rmi-server.example/DBB ]";
        if (o_url > 1)
        {
            stdlog_.error(usageString);
            System.exit(0);
        }
        return o_url;
    }
    
    /**
     * Hands the value of phrs.viewpro.proprietaryTime, split by "," through TextUtils, to
     * ProprietaryTimeDataType. Any exception, such as a missing or malformed value, is logged with
     * its message and startup continues.
     */
    private void setProprietaryTimeOptions(OHSConfig config)
    {
        try
        {
            ProprietaryTimeDataType.setProprietaryTimes(TextUtils
                    .stringToIntObjArray(config
                            .getValue("phrs.viewpro.proprietaryTime"), ","));
        } catch (Exception ex)
        {
            stdlog_.error("Parse Proprietary time error "
                    + ex.getMessage());
        }
    }
    
    /**
     * Has an empty body. It is declared to throw ObjectIOException, which the constructor's catch
     * block covers.
     */
    private static void initialiseStorage() throws ObjectIOException
    {
    }
    
    /**
     * Applies the phrs.viewpro.table configuration subtree to the result table's graphic
     * properties.
     */
    private void configViewAppearance()
    {
        OHSConfig config = OHSConfig.getInstance();
        GTreeNode node = config.getNode("phrs.viewpro.table");
        view_.getTable().setGraphicProperties(node);
    }
    
    /**
     * All tables take the phase 1 database name from configuration. Every table given here is
     * joined in setSqlDefaults.
     */
    private void buildTables()
    {
        stdlog_.debug("buildTables");
        OHSConfig config = OHSConfig.getInstance();
        String db = config.getValue("phrs.phase1.database");
        String dbOwner = "";
        programmesTable_ = new DbbSqlTable(db, dbOwner, "obs_programmes");
        instSetupTable_ = new DbbSqlTable(db, dbOwner, "ins_setup");
        runsTable_ = new DbbSqlTable(db, dbOwner, "obs_runs");
        telescopeTable_ = new DbbSqlTable(db, dbOwner, "opc_telescopes");
        ratedTable_ = new DbbSqlTable(db, dbOwner, "rated");
        usersTable_ = new DbbSqlTable(db, dbOwner, "eso_users");
        proposedTable_ = new DbbSqlTable(db, dbOwner, "proposed");
        schedRepTable_ = new DbbSqlTable(db, dbOwner, "sched_rep");
        targetsTable_ = new DbbSqlTable(db, dbOwner, "targets");
        affiliationsTable_ = new DbbSqlTable(db, dbOwner, "user_affiliations");
    }
    
    /** Builds the menu bar for the window. */
    private void buildMenu()
    {

        stdlog_.debug("buildMenu");
        OHSConfig config = OHSConfig.getInstance();
        boolean showVisasMenu = false;
        if (login_.isUserInRole("visas"))
        {
            showVisasMenu = true;
        }
        JMenuBar menuBar = new JMenuBar();
        menuBar.setBorder(new BevelBorder(BevelBorder.RAISED));
        // File comes first and Options last; the six editing menus sit between them only for the
        // "visas" role.
        createFileMenu(menuBar);
        // Only the "visas" role gets the editing menus; read-only users see only File and Options.
        if (showVisasMenu)
        {
            createProposalMenu(menuBar);
            createRunMenu(menuBar);
            createOpcMenu(menuBar);
            createCutoffMenu(menuBar);
            createScheduleMenu(menuBar);
            createSubmissionMenu(menuBar);
        }

        createOptMenu(menuBar);
        // The bar is handed to the view, not set on the frame.
        view_.setMenuBar(menuBar);
    }
    private void createFileMenu(JMenuBar menuBar)
    {
        JMenu fileMenu = new JMenu("File");
        stdlog_.debug("createFileMenu");
        // logout
        fileMenu.add(new ViewProClosure3(this, viewProWin_, "Reset Login"));
        fileMenu.addSeparator();
        
        JMenuItem m;
        Action quitAction;
        // Quit gets mnemonic Q and the Ctrl+Q accelerator.
        quitAction = new ViewProClosure4(this, viewProWin_, "Quit");
        m = fileMenu.add(quitAction);
        m.setMnemonic('Q');
        m.setAccelerator(KeyStroke.getKeyStroke('Q', Event.CTRL_MASK, false));
        
        menuBar.add(fileMenu);
        menuBar.add(fileMenu);
    }
    
    /**
     * Only the first item gets a mnemonic and accelerator (Ctrl+O). Actions built with view_
     * receive the result view; the distribution and check actions receive only the frame.
     */
    private void createOpcMenu(JMenuBar menuBar)
    {
        JMenuItem m;
        JMenu opcMenu = new JMenu("Opc");
        Action opcAction = new SubpanelDistrAction(viewProWin_,
                "OPC subpanel distr...");
        m = opcMenu.add(opcAction);
        m.setMnemonic('O');
        m.setAccelerator(KeyStroke.getKeyStroke('O', Event.CTRL_MASK, false));
        
        opcAction = new CheckPanelDistrAction(viewProWin_,
                "Check conflict distribution...");
        m = opcMenu.add(opcAction);
        
        opcAction = new RefereeDistrAction(viewProWin_,
                "Distribute referees...");
        m = opcMenu.add(opcAction);
        
        opcAction = new CheckRefDistrAction(viewProWin_,
                "Check proposal distribution...");
        m = opcMenu.add(opcAction);
        
        Action showRefereeAction = new ShowRefereeAction(viewProWin_, view_,
                "Show referees...");
        m = opcMenu.add(showRefereeAction);
        
        Action changeRefereeAction = new ChangeRefereeAction(viewProWin_,
                view_, "Add change referees...");
        m = opcMenu.add(changeRefereeAction);
        
        Action changeRefRatingAction = new ChangeRefRatingAction(viewProWin_,
                view_, "Reassign/Remove card...");
        m = opcMenu.add(changeRefRatingAction);

        Action ocAction = new ConflictOfIntRefereeAction(viewProWin_,
                view_, "Move conflict of interest");
        m = opcMenu.add(ocAction);

        Action SNRR = new ShowNotRatedRun(viewProWin_,
                "Show not rated runs...");
        m = opcMenu.add(SNRR);

        ocAction = new RemoveConflictsAction(viewProWin_,
                view_, "Remove Conflicts...");
        m = opcMenu.add(ocAction);

        menuBar.add(opcMenu);
        
    }
    /**
     * Three items, each built with the frame and its title only.
     */
    private void createScheduleMenu(JMenuBar menuBar)
    {
        JMenuItem m;
        JMenu scheduleMenu = new JMenu("Schedule");
        
        Action privateScheduleAction = new UpdatePrivateSchedule(viewProWin_,
                "Update Private Schedule...");
        m = scheduleMenu.add(privateScheduleAction);
        
        Action letterAction = new LettersAction(viewProWin_, "Send letters...");
        m = scheduleMenu.add(letterAction);
        
        Action wotAction = new WotAction(viewProWin_, "RC/CC management...");
        m = scheduleMenu.add(wotAction);
        
        menuBar.add(scheduleMenu);
    }
    /**
     * Holds a single item, the message display action, built with the frame only.
     */
    private void createSubmissionMenu(JMenuBar menuBar)
    {
        JMenuItem m;
        JMenu subsMenu = new JMenu("Proposal Submission");
        
        Action msgAction = new MsgAction(viewProWin_, "Show Messages...");
        m = subsMenu.add(msgAction);
        
        menuBar.add(subsMenu);
    }
    /**
     * The set above and set below actions receive RUN_ID, the label of the hidden run id column,
     * along with the view.
     */
    private void createCutoffMenu(JMenuBar menuBar)
    {
        JMenuItem mi;
        JMenu cutOffMenu = new JMenu("Cut-Off");
        String idColumnHide = null;
        Action defCutOffAction = new DefCutOffAction(viewProWin_, view_,
                "Post-Opc schedule...");
        mi = cutOffMenu.add(defCutOffAction);
        Action setCutOffAboveAction = new SetCutOffAboveAction(viewProWin_,
                view_, "Set selected above", RUN_ID);
        mi = cutOffMenu.add(setCutOffAboveAction);
        Action setCutOffBelowAction = new SetCutOffBelowAction(viewProWin_,
                view_, "Set selected below", RUN_ID);
        mi = cutOffMenu.add(setCutOffBelowAction);
        menuBar.add(cutOffMenu);
    }
    private void createRunMenu(JMenuBar menuBar)
    {
        // Every run action receives the view and RUN_ID. Separators split the telescope change,
        // the scheduling pair, the suspension pair and the proprietary time item.
        JMenu runMenu = new JMenu("Run");
        String idColumnDescr = null;
        Action telInstrAction = new ChangeTelInstrAction(viewProWin_, view_,
                "New telescope/instrument", RUN_ID);
        JMenuItem mi = runMenu.add(telInstrAction);
        // Container.add removes a component from its current parent first, so adding runMenu again
        // still leaves a single Run menu, placed at the latest add.
        menuBar.add(runMenu);
        runMenu.addSeparator();
        Action schedAction = new ScheduleAction(viewProWin_, view_,
                "Mark as scheduled", RUN_ID);
        mi = runMenu.add(schedAction);
        Action nonSchedAction = new UnscheduleAction(viewProWin_, view_,
                "Mark as non-scheduled", RUN_ID);
        mi = runMenu.add(nonSchedAction);
        menuBar.add(runMenu);
        
        runMenu.addSeparator();
        Action suspendAction = new SuspendRunAction(viewProWin_, view_,
                "Mark as suspended", RUN_ID);
        mi = runMenu.add(suspendAction);
        Action activateAction = new ActivateRunAction(viewProWin_, view_,
                "Mark as active", RUN_ID);
        mi = runMenu.add(activateAction);
        menuBar.add(runMenu);
        
        runMenu.addSeparator();
        Action propPeriodAction = new ProprietaryPeriodAction(viewProWin_,
                view_, "Change proprietary time", RUN_ID);
        mi = runMenu.add(propPeriodAction);
        menuBar.add(runMenu);
    }
    
    private void createProposalMenu(JMenuBar menuBar)
    {
        JMenuItem mi;
        // Actions that change a programme receive DB_ID so they can reach the programme id column.
        // The Show, print and send actions are built with the frame, view and title only.
        JMenu progMenu = new JMenu("Proposal");
        OHSConfig config = OHSConfig.getInstance();
        
        Action ignoreAction = new IgnoredAction(viewProWin_, view_,
                "Set ignored", DB_ID);
        mi = progMenu.add(ignoreAction);
        mi.setMnemonic('E');
        mi.setAccelerator(KeyStroke.getKeyStroke('E', Event.CTRL_MASK, false));
        Action unignoreAction = new IgnoredUnsetAction(viewProWin_, view_,
                "Unset ignored", DB_ID);
        mi = progMenu.add(unignoreAction);
        mi.setMnemonic('U');
        mi
                .setAccelerator(KeyStroke
                        .getKeyStroke('U', Event.CTRL_MASK, false));
        Action chpanelAction = new ChangePanelAction(viewProWin_, view_,
                "Change panel", DB_ID);
        mi = progMenu.add(chpanelAction);
        mi.setMnemonic('C');
        mi.setAccelerator(KeyStroke.getKeyStroke('C', Event.CTRL_MASK, false));
        Action chmailAction = new EditMailProgAction(viewProWin_, view_,
                "Change email", DB_ID);
        mi = progMenu.add(chmailAction);
        Action chtitleAction = new EditTitleProgAction(viewProWin_, view_,
                "Change title", DB_ID);
        mi = progMenu.add(chtitleAction);
        
        Action chtypeAction = new ChangeTypeProgAction(viewProWin_, view_,
                "Change type", DB_ID);
        mi = progMenu.add(chtypeAction);
        mi.setMnemonic('T');
        mi.setAccelerator(KeyStroke.getKeyStroke('T', Event.CTRL_MASK, false));
        
        Action printSet = new PrintedAction(viewProWin_, view_, "Set printed",
                DB_ID);
        mi = progMenu.add(printSet);
        Action printUnset = new PrintedUnsetAction(viewProWin_, view_,
                "Unset printed", DB_ID);
        mi = progMenu.add(printUnset);
        
        progMenu.addSeparator();
        
        Action propView = new ProposalViewAction(viewProWin_, view_, "Show");
        mi = progMenu.add(propView);
        mi.setMnemonic('S');
        mi.setAccelerator(KeyStroke.getKeyStroke('S', Event.CTRL_MASK, false));
        
        Action propPrint = new ProposalPrintSubmission(viewProWin_, view_,
                "Print Submission");
        mi = progMenu.add(propPrint);
        mi.setMnemonic('P');
        mi.setAccelerator(KeyStroke.getKeyStroke('P', Event.CTRL_MASK, false));
        Action propPrintNormal = new ProposalPrintAction(viewProWin_, view_,
                "Print Normal");
        mi = progMenu.add(propPrintNormal);
        mi.setMnemonic('R');
        mi.setAccelerator(KeyStroke.getKeyStroke('R', Event.CTRL_MASK, false));
        // Prints only the first page of the PDF
        Action propPrintFirstPage = new ProposalPrintFirstPage(viewProWin_,
                view_, "Print First Page");
        mi = progMenu.add(propPrintFirstPage);
        
        Action sendProposal = new SendProposalAction(viewProWin_, view_,
                "Send to");
        mi = progMenu.add(sendProposal);
        mi.setMnemonic('S');
        mi.setAccelerator(KeyStroke.getKeyStroke('S', Event.CTRL_MASK, false));
        // The Manage Sources submenu appears only when phrs.viewpro.showManageSources is true.
        boolean s = config.getBoolean("phrs.viewpro.showManageSources");
        if (s)
        {
            createManageMenu(progMenu);
        }
        menuBar.add(progMenu);
    }
    /**
     * The submenu is attached to progMenu first and filled afterwards. Separators divide it into
     * three groups: PDF and LaTeX, figures, and the combined download and cache removal.
     */
    private void createManageMenu(JMenu progMenu)
    {
        JMenuItem mi;
        JMenu propManageSources = new JMenu("Manage Sources");
        progMenu.add(propManageSources);
        Action _get_pdf_ps = new GetPdfPs(viewProWin_, view_, "Get Pdf/Ps");
        mi = propManageSources.add(_get_pdf_ps);
        
        Action _get_latex = new GetLatex(viewProWin_, view_, "Get LaTeX");
        mi = propManageSources.add(_get_latex);
        
        Action _insert_latex = new InsertLatex(viewProWin_, view_,
                "Replace LaTeX");
        mi = propManageSources.add(_insert_latex);
        propManageSources.addSeparator();
        Action _get_figure = new GetFigure(viewProWin_, view_, "Get figure");
        mi = propManageSources.add(_get_figure);
        
        Action _insert_figure = new InsertFigure(viewProWin_, view_,
                "Insert figure");
        mi = propManageSources.add(_insert_figure);
        
        Action _replace_figure = new ReplaceFigure(viewProWin_, view_,
                "Replace figure");
        mi = propManageSources.add(_replace_figure);
        propManageSources.addSeparator();
        Action _get_latex_and_fig = new GetLatexAndFigures(viewProWin_, view_,
                "Get LaTeX & Figures");
        mi = propManageSources.add(_get_latex_and_fig);
        
        Action _del_proposal_cache = new DeleteProposalCache(viewProWin_,
                view_, "Delete Proposal Pdf");
        mi = propManageSources.add(_del_proposal_cache);
        
    }
    /**
     * Define the menu option.
     * @param menuBar
     */
    private void createOptMenu(JMenuBar menuBar)
    {
        // The save action is given the row, column and sort panels, the config key
        // "optionMenu.phrs.viewpro.menu" and the helper file path, and is titled "Save new".
        JMenu menuOption = new JMenu("Options");
        SaveConfigAction sca = new SaveConfigAction(viewProWin_, menuOption,
                rowPanel_, colPanel_, sortPanel_, "optionMenu.phrs.viewpro.menu",
                helperConfFile_, "Save new", false);
        menuOption.add(sca);
        DelConfigAction saveAction;
        // Shares the menu map of the save action, so deleting removes entries that were added by
        // saving.
        saveAction = new DelConfigAction(viewProWin_, menuOption,
                "optionMenu.phrs.viewpro.menu", helperConfFile_, "Delete",
                false);
        saveAction.setMenuMap(sca.getMenuMap());
        menuOption.add(saveAction);
        menuOption.addSeparator();
        // add the menuMap
        sca.addMenus("phrs.viewpro.menu");
        sca.addMenus("optionMenu.phrs.viewpro.menu");
        // Apply the default
        sca.applyDefault("phrs.viewpro.menuDefault");
        menuBar.add(menuOption);
    }
    
    /**
     * The node's cols, rows and sort children become the values for the three panels when the
     * action runs.
     */
    ActionSuperclass getMenuSetUpFromConfig(GTreeNode node, String title)
    {
        GTreeNode cols = node.getChild("cols");
        GTreeNode rows = node.getChild("rows");
        GTreeNode sort = node.getChild("sort");
        return new ConfigValuesAction(
            this, viewProWin_, title, cols, rows, sort);
    }
    /**
     * Static nested class that keeps the ViewPro instance so it can reach the package-private
     * panel fields.
     */
    public static class ConfigValuesAction extends ActionSuperclass
    {
        GTreeNode colNames_;
        GTreeNode rowNames_;
        GTreeNode sortNames_;
        private final ViewPro viewPro_;
        public ConfigValuesAction(ViewPro view, JFrame frame, String title,
                GTreeNode col, GTreeNode row, GTreeNode sort)
        {
            super(frame, title);
            viewPro_ = view;
            colNames_ = col;
            rowNames_ = row;
            sortNames_ = sort;
            
        }
        public final void actionPerformedImpl(ActionEvent event)
        {
            // Applied in the order columns, rows, sort; each panel receives its matching child
            // node.
            viewPro_.colPanel_.setValueWidgets(colNames_);
            viewPro_.rowPanel_.setValueWidgets(rowNames_);
            viewPro_.sortPanel_.setValueWidgets(sortNames_);
        }
    }
    /**
     * This method allows to reset the panels to the default configuration
     */
    protected void setPanelDefConfiguration(DbbPanel panel)
    {
        // Makes every widget of the given panel visible, then repaints and revalidates both the
        // view and the panel so the layout reflects the change.
        stdlog_.debug("Reset to default configuration");
        DbbWidget[] widgets = null;
        if (panel != null)
        {
            widgets = panel.getAllWidgets();
        }
        stdlog_.debug("number widgets:" + widgets.length);
        for (int i = 0; i < widgets.length; i++)
        {
            widgets[i].setVisible(true);
        }
        view_.repaint();
        view_.validate();
        panel.repaint();
        panel.validate();
        
    }
    /**
     * This method shows only the widgets whose labels are listed and sets
     * their values
     */
    protected void setPanelConfiguration(DbbPanel panel, String[] feds,
            String[] values)
    {
        // Each widget is hidden in the outer loop and shown again if its label text equals an
        // entry of feds. Values match feds by index: feds {"Period","PI"} with values {"80"} shows
        // both widgets and sets Period to "80", but leaves PI's value untouched because values has
        // no second entry.
        stdlog_.debug("Modifying panel configuration");
        DbbWidget[] widgets = null;
        if (panel != null)
        {
            widgets = panel.getAllWidgets();
        }
        // First resets all the widgets to visible = false
        for (int i = 0; i < widgets.length; i++)
        {
            widgets[i].setVisible(false);
            for (int j = 0; j < feds.length; j++)
            {
                if (widgets[i].getLabel().getText().equals(feds[j]))
                {
                    //Each widget when is selected will update its value from
                    // the passed values which are in the already sorted in the
                    // right way
                    if (values != null && values.length > j)
                    {
                        widgets[i].set(values[j]);
                    }
                    widgets[i].setVisible(true);
                }
            }
        }
        panel.repaint();
        panel.validate();
    }

    /**
     * A single pooled connection; if the pool is already in use, these settings are ignored and
     * only a message is logged.
     */
    private void setupConnectionPool()
    {
        Properties poolProps = new Properties();
        poolProps.put("conn.pool.size", "1");
        poolProps.put("conn.pool.timeout", "0");
        poolProps.put("conn.pool.reopen", "F");
        // setInitProperties returns false when the pool is already in use. Startup continues
        // either way.
        if (!ConnectionPool.setInitProperties(poolProps))
        {
            stdlog_.error("Warning: init properties ignored, "
                    + "connection pool already in use.");
        }
    }
    
    /**
     * RMI is used when a server URL was given on the command line; otherwise a direct session is
     * opened with the decrypted configured password. Failures are only logged, which leaves sqle_
     * null.
     */
    private void buildSqlEngine()
    {
        try
        {
            stdlog_.debug("buildSqlEngine");
            if (REMOTE)
            {
                stdlog_.debug("Connecting the server via RMI: <"
                        + RMI_SERVER_URL + ">");
                // In remote mode, the engine connects to the server at RMI_SERVER_URL and does not
                // open a database session here.
                sqle_ = new DbbLocalEngine(RMI_SERVER_URL);
                stdlog_.info("Server connected: <" + RMI_SERVER_URL + ">");
            } else
            {
                stdlog_.debug("Connecting to the database");
                OHSConfig config = OHSConfig.getInstance();
                // The session takes the URL from the persistence configuration set in the
                // constructor, the configured server and user id, and the password produced by
                // Encrypt.deCrypt from the configured value.
                DbbSession session = new DbbSession(
                        Config.getCfg().getUrl(null),
                        config.getValue("phrs.database.server"),
                        config.getValue("phrs.database.userid"), Encrypt
                                .deCrypt(config
                                        .getValue("phrs.database.password")));
                sqle_ = new DbbSqlEngineImpl(session, false);
            }
            // Runs for both engine types, so default columns and joins are declared the same way.
            setSqlDefaults();
        } catch (Exception ex)
        {
            // Any failure, including one in setSqlDefaults, is logged and ends the process with
            // status 0. Code after buildSqlEngine therefore runs only with an engine in place.
            stdlog_.error("Cannot set up the sql engine", ex);
            System.exit(0);
        }
    }
    
    /**
     * Adds the programme id to every query, labelled DB_ID so the proposal actions can find it,
     * and declares the joins between the tables.
     */
    private void setSqlDefaults() throws Exception
    {
        // Built with the DB_ID label, so the proposal actions and hideColumn find the programme id
        // by that label.
        DbbSqlChunk defaultCol = new DbbSqlChunk(programmesTable_, "id",
                DB_ID);
        sqle_.addDefaultColumnsChunk(defaultCol);
        // Each call pairs a column of one table with a column of another, for example obs_runs.id
        // with ins_setup.run_id. Programmes link to runs, targets and proposed; runs link to
        // setup, rated, telescopes and sched_rep; users link to rated, affiliations and proposed.
        sqle_.addJoinCondition(runsTable_, "id", instSetupTable_, "run_id");
        sqle_.addJoinCondition(usersTable_, "id", ratedTable_, "user_id");
        sqle_.addJoinCondition(runsTable_, "id", ratedTable_, "run_id");
        sqle_.addJoinCondition(runsTable_, "tel_code", telescopeTable_,
                "code");
        sqle_.addJoinCondition(usersTable_, "id", affiliationsTable_,"user_id");
        sqle_.addJoinCondition(usersTable_, "id", proposedTable_, "user_id");
        sqle_.addJoinCondition(programmesTable_, "id", targetsTable_,
                "programme_id");
        sqle_
                .addJoinCondition(programmesTable_, "id", runsTable_,
                        "programme_id");
        sqle_.addJoinCondition(programmesTable_, "id", proposedTable_,
                "programme_id");
        sqle_.addJoinCondition(runsTable_, "id", schedRepTable_, "run_id");
    }

    private void buildColumns()
    {
        stdlog_.debug("buildColumns");
        String tableName;
        String columnName;
        String label;
        // Each column checkbox gets the same text as its widget label and its chunk label. Chunks
        // with an extra class argument, such as DecimalType, are built with that class for their
        // values.
        colPanel_ = new DbbPanel("Selected Columns", 10);
        colPanel_.setAdjLabelLength(0);
        // Used only for the pi_flag and affiliation period chunks, which are attached to
        // checkboxes as extra chunks with fixed values.
        DbbSqlOperator equalSqlOperator = DbbSqlOperator.getEqualSqlOperator();
        DbbSqlChunk chunk;
        // tableName holds the column name passed to each chunk throughout this method.
        tableName = "proposalID";
        label = "PropID";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label);
        DbbCheckBox proposalId_w = new DbbCheckBox(label, chunk);
        tableName = "observatory";
        label = "Observatory";
        chunk = new DbbSqlChunk(telescopeTable_, tableName, label);
        DbbCheckBox observatory_w = new DbbCheckBox(label, chunk);
        tableName = "period";
        label = "Period";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label);
        DbbCheckBox period_w = new DbbCheckBox(label, chunk);
        tableName = "grade";
        label = "Grade";
        chunk = new DbbSqlChunk(runsTable_, tableName, label,
                org.renvivel.ohs.phrs.common.DecimalType.class);
        DbbCheckBox grade_w = new DbbCheckBox(label, chunk);
        tableName = "run_desc";
        label = "Run";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        DbbCheckBox run_w = new DbbCheckBox(label, chunk);
        
        tableName = "id";
        // Hidden run id column; it must match RUN_ID, because the run actions and hideColumn look
        // it up by that label.
        final String labelhide = "RunidHide";
        // Built with Integer.class on obs_runs.id.
        chunk = new DbbSqlChunk(runsTable_, tableName, labelhide,
                Integer.class);
        final DbbCheckBox runhide_w = new DbbCheckBox(labelhide, chunk);
        // Every checkbox passed to connectRunHideToWidget turns the hidden run id column on while
        // any of them is selected.
        CheckBoxListRunListener checkBoxrunListener = new CheckBoxListRunListener(
                runhide_w);
        // Ten checkboxes are connected this way: Run, Remarks Ass., Req. Time, Run Code, OPC Ass.
        // Time, Time Ass., From Ass., To Ass., Moon Ass. and Period Run Ass. They share one
        // listener, so the hidden column follows all of them together.
        connectRunHideToWidget(run_w, checkBoxrunListener);
        
        
        tableName = "email_address";
        label = "email PI";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label);
        DbbCheckBox email_w = new DbbCheckBox(label, chunk);
        tableName = "item_name";
        label = "Target";
        chunk = new DbbSqlChunk(targetsTable_, tableName, label);
        DbbCheckBox targets_w = new DbbCheckBox(label, chunk);
        tableName = "time_targets";
        label = "Time On Target";
        chunk = new DbbSqlChunk(targetsTable_, tableName, label,
                org.renvivel.ohs.phrs.common.DecimalType.class);
        DbbCheckBox time_targets_w = new DbbCheckBox(label, chunk);
        tableName = "obs_mode";
        label = "Obs Mode Ass.";
        chunk = new DbbSqlChunk(schedRepTable_, tableName, label);
        DbbCheckBox obs_mode_ass_w = new DbbCheckBox(label, chunk);
        tableName = "remarks";
        label = "Remarks Ass.";
        chunk = new DbbSqlChunk(schedRepTable_, tableName, label);
        DbbCheckBox remarks_w = new DbbCheckBox(label, chunk);
        connectRunHideToWidget(remarks_w, checkBoxrunListener);
        
        
        
        tableName = "printed";
        label = "Printed";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                org.renvivel.ohs.phrs.common.PrintProposalType.class);
        DbbCheckBox printed_w = new DbbCheckBox(label, chunk);
        tableName = "panel";
        label = "Panel";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label);
        DbbCheckBox panel_w = new DbbCheckBox(label, chunk);
        tableName = "period";
        label = "Run Period";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        DbbCheckBox periodRunCol_w = new DbbCheckBox(label, chunk);
        tableName = "tel_code";
        label = "Telescope";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        DbbCheckBox tel_code_w = new DbbCheckBox(label, chunk);
        tableName = "scheduled";
        label = "Scheduled";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        DbbCheckBox scheduledCol_w = new DbbCheckBox(label, chunk);
        tableName = "surname_dl";
        label = "PI";
        chunk = new DbbSqlChunk(usersTable_, tableName, label);
        DbbCheckBox surname_dl_w = new DbbCheckBox(label, chunk);
        // add filter on pi_flag (for getting direct PI)
        DbbSqlChunk piFlagChunk = new DbbSqlChunk(proposedTable_, "pi_flag", label,
                equalSqlOperator, Integer.class);
        // This same piFlagChunk object is later attached to affiliationPICheck_ and pwd_w too, so
        // its value "0" applies to all three columns.
        piFlagChunk.setValue("0");
        surname_dl_w.addSqlChunk(piFlagChunk);
        tableName = "country_code";
        label = "Country PI";
        chunk = new DbbSqlChunk(affiliationsTable_, tableName, label);
        affiliationPICheck_ = new DbbCheckBox(label, chunk);
        // Disabled until a period is selected; notifyAffiliationPeriodValue enables it.
        affiliationPICheck_.setToolTipText("period selection must be applied");
        // Built with the equal operator and Integer.class, but given a column reference as its
        // value rather than a number. buildRows attaches this same object to the Country PI
        // selection list.
        affiliationPeriodChunk_ = new DbbSqlChunk(affiliationsTable_,
                "period", label, equalSqlOperator, Integer.class);
        // Ties the affiliation period to the programme period
        affiliationPeriodChunk_.setValue(programmesTable_.get() + "."
                + "period");
        affiliationPICheck_.addSqlChunk(piFlagChunk);
        affiliationPICheck_.addSqlChunk(affiliationPeriodChunk_);
        // Stays disabled until the period listener sees a selected period.
        affiliationPICheck_.setEnabled(false);
        
        tableName = "r_a";
        label = "Target RA";
        chunk = new DbbSqlChunk(targetsTable_, tableName, label,
                org.renvivel.ohs.dbbohs.client.DbbRightAscension.class);
        DbbCheckBox r_a_w = new DbbCheckBox(label, chunk);
        tableName = "param_name";
        label = "Instr Set Name";
        chunk = new DbbSqlChunk(instSetupTable_, tableName, label);
        DbbCheckBox param_name_w = new DbbCheckBox(label, chunk);
        tableName = "rank_class";
        label = "Rank Cl. Ass.";
        chunk = new DbbSqlChunk(schedRepTable_, tableName, label);
        DbbCheckBox rank_class_ass_w = new DbbCheckBox(label, chunk);
        tableName = "seeing";
        label = "Seeing Ass.";
        chunk = new DbbSqlChunk(schedRepTable_, tableName, label,
                org.renvivel.ohs.phrs.common.SeeingType.class);
        DbbCheckBox seeing_ass_w = new DbbCheckBox(label, chunk);
        tableName = "opc_subpanel";
        label = "OpcSubpanel";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label);
        DbbCheckBox opc_subpanel_w = new DbbCheckBox(label, chunk);
        tableName = "proposal_code";
        label = "Prop. Code";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label);
        DbbCheckBox proposal_code_w = new DbbCheckBox(label, chunk);
        tableName = "cycle_id";
        label = "Cycle";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                CycleConvertType.class);
        DbbCheckBox cycle_w = new DbbCheckBox(label, chunk);
        tableName = "inst_code";
        label = "Instrument";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        DbbCheckBox inst_w = new DbbCheckBox(label, chunk);
        tableName = "requested_time";
        label = "Req. Time";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        DbbCheckBox requested_time_w = new DbbCheckBox(label, chunk);
        connectRunHideToWidget(requested_time_w, checkBoxrunListener);
        
        tableName = "run_code";
        label = "Run Code";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        DbbCheckBox run_code_w = new DbbCheckBox(label, chunk);
        connectRunHideToWidget(run_code_w, checkBoxrunListener);
        
        
        tableName = "user_id";
        label = "Referee id";
        chunk = new DbbSqlChunk(ratedTable_, tableName, label);
        DbbCheckBox user_id_w = new DbbCheckBox(label, chunk);
        tableName = "dec";
        label = "Target Dec";
        chunk = new DbbSqlChunk(targetsTable_, tableName, label,
                org.renvivel.ohs.dbbohs.client.DbbDeclination.class);
        DbbCheckBox dec_w = new DbbCheckBox(label, chunk);
        tableName = "flags";
        // Opticon, Xmm and Rrm all read programmes.flags; only their value classes differ, so each
        // shows the same column through its own type. Suspended Runs does the same on
        // obs_runs.flags.
        label = "Opticon";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                org.renvivel.ohs.phrs.common.OpticonType.class);
        DbbCheckBox opticon_w = new DbbCheckBox(label, chunk);
        tableName = "flags";
        label = "Xmm";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                org.renvivel.ohs.phrs.common.XmmType.class);
        DbbCheckBox xmm_w = new DbbCheckBox(label, chunk);
        tableName = "flags";
        label = "Rrm";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                org.renvivel.ohs.phrs.common.RrmType.class);
        DbbCheckBox rrm_w = new DbbCheckBox(label, chunk);
        tableName = "id";
        label = "id PI";
        chunk = new DbbSqlChunk(usersTable_, tableName, label);
        DbbCheckBox id_w = new DbbCheckBox(label, chunk);
        // add filter on pi_flag (for getting direct PI)
        chunk = new DbbSqlChunk(proposedTable_, "pi_flag", label,
                equalSqlOperator, Integer.class);
        chunk.setValue("0");
        id_w.addSqlChunk(chunk);
        tableName = "item_password";
        label = "pwd PI";
        chunk = new DbbSqlChunk(usersTable_, tableName, label);
        DbbCheckBox pwd_w = new DbbCheckBox(label, chunk);
        pwd_w.addSqlChunk(piFlagChunk);
        tableName = "title";
        label = "Title";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label);
        DbbCheckBox title_w = new DbbCheckBox(label, chunk);
        tableName = "gto";
        label = "Type";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                ProposalType.class);
        DbbCheckBox type_w = new DbbCheckBox(label, chunk);
        tableName = "ignored";
        label = "Ignored";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                Boolean.class);
        DbbCheckBox ignored_w = new DbbCheckBox(label, chunk);
        tableName = "obs_mode";
        label = "Obs Mode Req.";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        DbbCheckBox obs_mode_req_w = new DbbCheckBox(label, chunk);
        tableName = "assigned_time";
        label = "OPC Ass. Time";
        chunk = new DbbSqlChunk(runsTable_, tableName, label,
                org.renvivel.ohs.phrs.common.DecimalType.class);
        DbbCheckBox opc_time_ass_w = new DbbCheckBox(label, chunk);
        connectRunHideToWidget(opc_time_ass_w, checkBoxrunListener);
        
        tableName = "nights";
        label = "Time Ass.";
        chunk = new DbbSqlChunk(schedRepTable_, tableName, label);
        DbbCheckBox time_ass_w = new DbbCheckBox(label, chunk);
        connectRunHideToWidget(time_ass_w, checkBoxrunListener);
        
        
        
        tableName = "from_date";
        label = "From Ass.";
        chunk = new DbbSqlChunk(schedRepTable_, tableName, label,
                org.renvivel.ohs.core.dbb.client.StarcatDate.class);
        DbbCheckBox from_ass_w = new DbbCheckBox(label, chunk);
        connectRunHideToWidget(from_ass_w, checkBoxrunListener);
        
        
        
        tableName = "to_date";
        label = "To Ass.";
        chunk = new DbbSqlChunk(schedRepTable_, tableName, label,
                org.renvivel.ohs.core.dbb.client.StarcatDate.class);
        DbbCheckBox to_ass_w = new DbbCheckBox(label, chunk);
        connectRunHideToWidget(to_ass_w, checkBoxrunListener);
        
        
        tableName = "month";
        label = "Month";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        DbbCheckBox month_w = new DbbCheckBox(label, chunk);
        // Proprietary time
        tableName = "proprietary_time";
        label = "Proprietary Time";
        chunk = new DbbSqlChunk(runsTable_, tableName, label,
                org.renvivel.ohs.phrs.common.ProprietaryTimeDataType.class);
        DbbCheckBox proprietary_time_w = new DbbCheckBox(
                label, chunk);
        tableName = "rank";
        label = "Rank";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        DbbCheckBox rank_w = new DbbCheckBox(label, chunk);
        tableName = "status";
        label = "Status";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        DbbCheckBox status_w = new DbbCheckBox(label, chunk);
        tableName = "param_value";
        label = "Instr Set Value";
        chunk = new DbbSqlChunk(instSetupTable_, tableName, label);
        DbbCheckBox param_value_w = new DbbCheckBox(label, chunk);
        tableName = "sky_transparency";
        label = "Sky Req.";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        DbbCheckBox sky_w = new DbbCheckBox(label, chunk);
        // The column name holds an expression combining category and subpanel.
        tableName = "category+subpanel";
        label = "Science Cat.";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label);
        DbbCheckBox cat_w = new DbbCheckBox(label, chunk);
        tableName = "moon";
        label = "Moon Ass.";
        chunk = new DbbSqlChunk(schedRepTable_, tableName, label);
        DbbCheckBox moon_ass_w = new DbbCheckBox(label, chunk);
        connectRunHideToWidget(moon_ass_w, checkBoxrunListener);
        
        
  
        tableName = "period";
        label = "Period Run Ass.";
        chunk = new DbbSqlChunk(schedRepTable_, tableName, label);
        DbbCheckBox period_run_ass_w = new DbbCheckBox(label, chunk);
        connectRunHideToWidget(period_run_ass_w, checkBoxrunListener);
        
        
        
  
        tableName = "flags";
        label = "Suspended Runs";
        chunk = new DbbSqlChunk(runsTable_, tableName, label,
                                org.renvivel.ohs.phrs.common.SuspendedRunType.class);
        DbbCheckBox suspended_w = new DbbCheckBox(label, chunk);
        
        
        // A disabled, hidden checkbox on the programme id; it is never added to the panel.
        tableName = "id";
        label = "no entry";
        // Built with the two-argument chunk constructor, so its chunk has no label.
        chunk = new DbbSqlChunk(programmesTable_, tableName);
        final DbbCheckBox no_entry_w = new DbbCheckBox(label, chunk);
        no_entry_w.setEnabled(false);

        
        // The order of these adds sets the on-screen order of the columns panel, which differs
        // from the order of construction. runhide_w is added last.
        colPanel_.addWidget(proposalId_w);
        colPanel_.addWidget(observatory_w);
        colPanel_.addWidget(period_w);
        colPanel_.addWidget(grade_w);
        colPanel_.addWidget(run_w);
        colPanel_.addWidget(email_w);
        colPanel_.addWidget(targets_w);
        colPanel_.addWidget(time_targets_w);
        colPanel_.addWidget(obs_mode_ass_w);
        colPanel_.addWidget(remarks_w);
        colPanel_.addWidget(printed_w);
        colPanel_.addWidget(panel_w);
        colPanel_.addWidget(periodRunCol_w);
        colPanel_.addWidget(tel_code_w);
        colPanel_.addWidget(scheduledCol_w);
        colPanel_.addWidget(affiliationPICheck_);
        colPanel_.addWidget(r_a_w);
        colPanel_.addWidget(param_name_w);
        colPanel_.addWidget(rank_class_ass_w);
        colPanel_.addWidget(seeing_ass_w);
        colPanel_.addWidget(surname_dl_w);
        colPanel_.addWidget(opc_subpanel_w);
        colPanel_.addWidget(cycle_w);
        colPanel_.addWidget(inst_w);
        colPanel_.addWidget(requested_time_w);
        colPanel_.addWidget(user_id_w);
        colPanel_.addWidget(dec_w);
        colPanel_.addWidget(xmm_w);
        colPanel_.addWidget(time_ass_w);
        colPanel_.addWidget(moon_ass_w);
        colPanel_.addWidget(title_w);
        colPanel_.addWidget(ignored_w);
        colPanel_.addWidget(rank_w);
        colPanel_.addWidget(id_w);
        colPanel_.addWidget(opc_time_ass_w);
        colPanel_.addWidget(proprietary_time_w);
        colPanel_.addWidget(sky_w);
        colPanel_.addWidget(rrm_w);
        colPanel_.addWidget(from_ass_w);
        colPanel_.addWidget(period_run_ass_w);
        colPanel_.addWidget(type_w);
        colPanel_.addWidget(opticon_w);
        colPanel_.addWidget(status_w);
        colPanel_.addWidget(pwd_w);
        colPanel_.addWidget(obs_mode_req_w);
        colPanel_.addWidget(month_w);
        colPanel_.addWidget(param_value_w);
        colPanel_.addWidget(cat_w);
        colPanel_.addWidget(to_ass_w);
        colPanel_.addWidget(suspended_w);
        colPanel_.addWidget(runhide_w);
        
        // These stay in the panel but hidden; runhide_w is driven only by CheckBoxListRunListener.
        no_entry_w.setVisible(false);
        runhide_w.setVisible(false);
        // The columns panel goes north in the view.
        view_.setColumnsPanel(colPanel_, "North");
    }
    
    /**
     * The widget is registered in the listener's list and as a source, so any change re-evaluates
     * all the registered widgets together.
     */
    private void connectRunHideToWidget(final DbbCheckBox run_w,
            CheckBoxListRunListener checkBoxrunListener)
    {
        // For example, with Run and Remarks Ass. both registered and checked, unchecking Run
        // leaves the hidden column at "1", because Remarks Ass. is still selected.
        checkBoxrunListener.addWidgetList(run_w);
        // Selecting this widget also selects the hidden run id column
        run_w.addListener(checkBoxrunListener);
    }


    /** Builds the row panel. */
    private void buildRows()
    {
        stdlog_.debug("buildRows");
        DbbSqlChunk chunk = null;
        DbbWidget dbbWidget = null;
        String tableName;
        String columnName;
        String label;
        OHSConfig config = OHSConfig.getInstance();
        // Each criterion widget carries a chunk with an operator, and its value becomes the
        // compared value.
        rowPanel_ = new DbbPanel("Selection Criteria", 4);
        rowPanel_.setAdjLabelLength(0);
        DbbSqlOperator equalSqlOperator = DbbSqlOperator.getEqualSqlOperator();
        DbbSqlOperator notEqualSqlOperator = DbbSqlOperator.getNotEqualSqlOperator();
        DbbSqlOperator likeSqlOperator = DbbSqlOperator.getLikeSqlOperator();
        DbbSqlOperator inSqlOperator = DbbSqlOperator.getInSqlOperator();
        DbbSqlOperator notInSqlOperator = DbbSqlOperator.getNotInSqlOperator();
        DbbSqlOperator lowerEqualSqlOperator = DbbSqlOperator.getLowerEqOperator();
        DbbSqlOperator greaterEqualSqlOperator = DbbSqlOperator.getGreaterEqOperator();
        tableName = "period";
        label = "Period";
        // IN over Integer values. The list comes from getPeriodList, which queries only once.
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                inSqlOperator, Integer.class);
        // Selection list of the periods
        periodWidget_ = new DbbSelectionList(label, chunk, getPeriodList());
        rowPanel_.addWidget(periodWidget_);
        tableName = "cycle_id";
        label = "Cycle";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                inSqlOperator, Integer.class);
        // Selection list of the cycles, showing their labels
        String[] labels = CycleConvertType.getInstance().getCycleLabelArray();
        Integer[] objs = CycleConvertType.getInstance().getCycleIdArray();
        cycleWidget_ = new DbbSelectionList(label, chunk, objs, labels);
        rowPanel_.addWidget(cycleWidget_);
        tableName = "proposalID";
        label = "PropID";
        // LIKE with a pattern text field. PI, Title, Month and Target use the same form.
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                likeSqlOperator);
        dbbWidget = new DbbTextFieldPattern(label, chunk);
        rowPanel_.addWidget(dbbWidget);
        tableName = "printed";
        label = "Printed";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                inSqlOperator, Integer.class);
        // Values and display names are parallel arrays from PrintProposalType.
        dbbWidget = new DbbSelectionList(label, chunk,
                PrintProposalType.PRINT_VALUES,
                PrintProposalType.PRINT_TYPES);
        rowPanel_.addWidget(dbbWidget);
        dbbWidget.setPreferredCharWidth(12);
        tableName = "surname_dl";
        label = "PI";
        chunk = new DbbSqlChunk(usersTable_, tableName, label, likeSqlOperator);
        dbbWidget = new DbbTextFieldPattern(label, chunk);
        rowPanel_.addWidget(dbbWidget);
        tableName = "country_code";
        label = "Country PI";
        // Read once for all periods. The shared affiliationPeriodChunk_ ties it to the programme
        // period in the query.
        String[] affiliations = getAffiliations();
        chunk = new DbbSqlChunk(affiliationsTable_, tableName, label,
                inSqlOperator);
        DbbWidget affiliation_w = new DbbSelectionList(label, chunk,
                affiliations);
        // Add period in order to have distinct countries
        affiliation_w.addSqlChunk(this.affiliationPeriodChunk_);
        rowPanel_.addWidget(affiliation_w);
        tableName = "title";
        label = "Title";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                likeSqlOperator);
        dbbWidget = new DbbTextFieldPattern(label, chunk);
        dbbWidget.setPreferredCharWidth(30);
        rowPanel_.addWidget(dbbWidget);
        
        tableName = "number";
        label = "Msg number";
        // Msg number compares exactly, through an integer field.
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                equalSqlOperator, Integer.class);
        dbbWidget = new DbbIntegerTextField(label, chunk);
        dbbWidget.setPreferredCharWidth(30);
        rowPanel_.addWidget(dbbWidget);
        
        tableName = "panel";
        label = "Panel";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                inSqlOperator);
        String[] panels = getPanels();
        // Filled at construction with the list for the current period and cycle selection, then
        // replaced by refreshTelList whenever either changes.
        panelW_ = new DbbSelectionList(label, chunk, panels);
        rowPanel_.addWidget(panelW_);
        tableName = "opc_subpanel";
        label = "OpcSubpanel";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                inSqlOperator, Integer.class);
        // After a failed query this list holds the single value 0.
        Integer[] objs2 = getSubpanel();
        opcSubpanelW_ = new DbbSelectionList(label, chunk, objs2);
        rowPanel_.addWidget(opcSubpanelW_);
        tableName = "gto";
        label = "Type";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                inSqlOperator,
                ProposalType.class);
        dbbWidget = new DbbSelectionList(label, chunk,
                ProposalType.PROPOSAL_VALUES,
                ProposalType.PROPOSAL_TYPES);
        rowPanel_.addWidget(dbbWidget);
        tableName = "ignored";
        // show not ignored runs
        label = "Leave out ignored";
        // Built with the not-equal operator on an Integer; DbbCheckBox supplies the compared
        // value.
        chunk = new DbbSqlChunk(programmesTable_, tableName, label,
                notEqualSqlOperator, Integer.class);
        dbbWidget = new DbbCheckBox(label, chunk);
        rowPanel_.addWidget(dbbWidget);
        tableName = "grade";
        label = "Rated ";
        // Both radio options compare rated.grade against -1: "NOT" keeps rows equal to -1 and
        // "YES" keeps rows not equal to -1.
        DbbSqlChunkGroupMember cgm1 = new DbbSqlChunkGroupMember(ratedTable_,
                tableName, "only Rated", notEqualSqlOperator, Integer.class);
        DbbSqlChunkGroupMember cgm2 = new DbbSqlChunkGroupMember(ratedTable_,
                tableName, "not Rated", equalSqlOperator, Integer.class);
        cgm1.setValue("-1");
        cgm2.setValue("-1");
        // cgm2 comes first, labelled NOT, and cgm1 second, labelled YES. Each label pairs with the
        // chunk at the same index.
        dbbWidget = new DbbRadioList(label, new DbbSqlChunk[] {cgm2, cgm1},
                new String[] {"NOT", "YES"});
        rowPanel_.addWidget(dbbWidget);
        tableName = "user_id";
        label = "Referee id";
        chunk = new DbbSqlChunk(ratedTable_, tableName, label, equalSqlOperator,
                Integer.class);
        dbbWidget = new DbbIntegerTextField(label, chunk);
        rowPanel_.addWidget(dbbWidget);
        tableName = "obs_mode";
        label = "Obs Mode";
        chunk = new DbbSqlChunk(runsTable_, tableName, label, inSqlOperator);
        obsModeW_ = new DbbSelectionList(label, chunk, getModes());
        rowPanel_.addWidget(obsModeW_);
        tableName = "observatory";
        label = "Observatory";
        // Built before the telescope list because getTelescopeList reads obsCodeW_ to choose its
        // query and cache key.
        String[] observatories = getObservatories();
        chunk = new DbbSqlChunk(telescopeTable_, tableName, label,
                inSqlOperator);
        obsCodeW_ = new DbbSelectionList(label, chunk, observatories);
        rowPanel_.addWidget(obsCodeW_);
        
        String[] telescopeList = getTelescopeList();
        tableName = "tel_code";
        label = "Telescope";
        chunk = new DbbSqlChunk(runsTable_, tableName, label, inSqlOperator);
        telCodeW_ = new DbbSelectionList(label, chunk, telescopeList);
        rowPanel_.addWidget(telCodeW_);
        
        // Refresh the telescope and panel lists when the period or the
        // cycle changes
        DbbWidgetListener refreshTelList = new DbbWidgetListener()
        {
            public void dbbWidgetAction(DbbWidgetEvent e)
            {
                // Saves the current selection, replaces the data and display arrays with the same
                // new array, then sets the saved selection back. A value no longer in the list is
                // left to DbbSelectionList.set.
                String currentTel = ViewPro.this.telCodeW_.get();
                String[] tels = ViewPro.this.getTelescopeList();
                ViewPro.this.telCodeW_.setListData(tels);
                ViewPro.this.telCodeW_.setListDisplayData(tels);
                ViewPro.this.telCodeW_.set(currentTel);
                // Do the same with panel
                String currentPanel = ViewPro.this.panelW_.get();
                String[] panels = ViewPro.this.getPanels();
                ViewPro.this.panelW_.setListData(panels);
                ViewPro.this.panelW_.setListDisplayData(panels);
                ViewPro.this.panelW_.set(currentPanel);
                
            }
        };
        // Period and cycle changes both refresh telescopes and panels. A combination already seen
        // comes from telMap_ and panelMap_ without a new query.
        periodWidget_.addListener(refreshTelList);
        cycleWidget_.addListener(refreshTelList);
        
        tableName = "inst_code";
        label = "Instrument";
        // Built after telCodeW_, because getInstruments reads the telescope selection to pick its
        // query.
        String[] instruments = getInstruments();
        chunk = new DbbSqlChunk(runsTable_, tableName, label, inSqlOperator);
        instCodeW_ = new DbbSelectionList(label, chunk, instruments);
        // Refresh the instrument list when the period or the cycle changes
        DbbWidgetListener refreshInstrList = new DbbWidgetListener()
        {
            public void dbbWidgetAction(DbbWidgetEvent e)
            {
                String[] instr = null;
                String currentInstr = ViewPro.this.instCodeW_.get();
                instr = ViewPro.this.getInstruments();
                ViewPro.this.instCodeW_.setListData(instr);
                ViewPro.this.instCodeW_.setListDisplayData(instr);
                ViewPro.this.instCodeW_.set(currentInstr);
            }
        };
        periodWidget_.addListener(refreshInstrList);
        cycleWidget_.addListener(refreshInstrList);
        
        // Refresh the instrument list when the telescope changes
        telCodeW_.addListener(new DbbWidgetListener()
        {
            public void dbbWidgetAction(DbbWidgetEvent e)
            {
                String[] instr = null;
                String currentInstr = ViewPro.this.instCodeW_.get();
                instr = ViewPro.this.getInstruments();
                ViewPro.this.instCodeW_.setListData(instr);
                ViewPro.this.instCodeW_.setListDisplayData(instr);
                ViewPro.this.instCodeW_.set(currentInstr);
            }
        });
        // Refresh the telescope list when the observatory changes
        obsCodeW_.addListener(new DbbWidgetListener()
        {
            public void dbbWidgetAction(DbbWidgetEvent e)
            {
                String currentTel = ViewPro.this.telCodeW_.get();
                String[] tels = ViewPro.this.getTelescopeList();
                ViewPro.this.telCodeW_.setListData(tels);
                ViewPro.this.telCodeW_.setListDisplayData(tels);
                ViewPro.this.telCodeW_.set(currentTel);
            }
        });
        // Added to the panel after its listeners are attached, which places Instrument after
        // Telescope.
        rowPanel_.addWidget(instCodeW_);
        tableName = "month";
        label = "Month";
        chunk = new DbbSqlChunk(runsTable_, tableName, label, likeSqlOperator);
        dbbWidget = new DbbTextFieldPattern(label, chunk);
        rowPanel_.addWidget(dbbWidget);
        tableName = "scheduled";
        label = " Scheduled";
        // The schedule values are read once and reused.
        String[] values = getSchedules();
        chunk = new DbbSqlChunk(runsTable_, tableName, label, inSqlOperator);
        dbbWidget = new DbbSelectionList(label, chunk, values);
        rowPanel_.addWidget(dbbWidget);
        tableName = "item_name";
        label = "Target";
        chunk = new DbbSqlChunk(targetsTable_, tableName, label,
                likeSqlOperator);
        dbbWidget = new DbbTextFieldPattern(label, chunk);
        rowPanel_.addWidget(dbbWidget);
        tableName = "r_a";
        label = "RA min";
        // RA min and RA max bound target right ascension with >= and <=; filling both selects the
        // range between them.
        chunk = new DbbSqlChunk(targetsTable_, tableName, label,
                greaterEqualSqlOperator,
                org.renvivel.ohs.dbbohs.client.DbbRightAscension.class);
        dbbWidget = new DbbCoordinateTextField(label, chunk, true);
        dbbWidget
                .setToolTipText("The min value is: " + "00:00:00.000");
        dbbWidget.setPreferredCharWidth(12);
        rowPanel_.addWidget(dbbWidget);
        tableName = "r_a";
        label = "RA max";
        chunk = new DbbSqlChunk(targetsTable_, tableName, label,
                lowerEqualSqlOperator,
                org.renvivel.ohs.dbbohs.client.DbbRightAscension.class);
        dbbWidget = new DbbCoordinateTextField(label, chunk, true);
        dbbWidget
                .setToolTipText("The max value is: " + "23:59:59.999");
        dbbWidget.setPreferredCharWidth(12);
        rowPanel_.addWidget(dbbWidget);
        tableName = "dec";
        label = "Dec min";
        // Dec min and Dec max bound declination in the same way. Their coordinate fields get false
        // as the third argument, where the RA fields get true.
        chunk = new DbbSqlChunk(targetsTable_, tableName, label,
                greaterEqualSqlOperator,
                org.renvivel.ohs.dbbohs.client.DbbDeclination.class);
        dbbWidget = new DbbCoordinateTextField(label, chunk, false);
        
        dbbWidget.setPreferredCharWidth(12);
        
        rowPanel_.addWidget(dbbWidget);
        tableName = "dec";
        label = "Dec max";
        chunk = new DbbSqlChunk(targetsTable_, tableName, label,
                lowerEqualSqlOperator,
                org.renvivel.ohs.dbbohs.client.DbbDeclination.class);
        dbbWidget = new DbbCoordinateTextField(label, chunk, false);
        
        rowPanel_.addWidget(dbbWidget);
   
        // The char width is set after the widget is added, using the two-argument form.
        dbbWidget.setPreferredCharWidth(12, false);
        
        
        tableName = "id";
        label = "To Referee";
        // The subquery value is fixed and cannot be edited; "YES" keeps runs that appear in the
        // rated table and "NO" keeps runs that do not.
        DbbSqlChunkQueryMember toRefereeChunk = new DbbSqlChunkQueryMember(runsTable_, tableName, label,
                inSqlOperator, Integer.class);
        // Both chunks use the same fixed subquery over the rated table. IN keeps runs whose id
        // appears there, and NOT IN keeps the rest.
        toRefereeChunk.setValue("SELECT distinct run_id FROM "
                + Phase1SelectStmt.ratedTable.get());
        toRefereeChunk.setValueImmutable(true);
        DbbSqlChunkQueryMember notToRefereeChunk = new DbbSqlChunkQueryMember(runsTable_, tableName, "Not to Referee",
                notInSqlOperator, Integer.class);
        notToRefereeChunk.setValue("SELECT distinct run_id FROM "
                + Phase1SelectStmt.ratedTable.get());
        notToRefereeChunk.setValueImmutable(true);
        // NO comes first and pairs with notToRefereeChunk; YES pairs with toRefereeChunk.
        dbbWidget = new DbbRadioList("Assigned to Ref", new DbbSqlChunk[] {notToRefereeChunk,toRefereeChunk},
                new String[] {"NO", "YES"});
        rowPanel_.addWidget(dbbWidget);

        tableName = "published";
        label = "Published";
	// sched_rep.published is compared with equal on an Integer.
	chunk = new DbbSqlChunk(schedRepTable_, tableName, label, 
	equalSqlOperator,Integer.class);
        dbbWidget = new DbbCheckBox(label, chunk);
        rowPanel_.addWidget(dbbWidget);

        tableName = "proprietary_time";
	label = "Short proprietary";
        // With the not-equal operator and DEF_PROPRIETARY_PERIOD as the value, the filter keeps
        // runs whose proprietary_time differs from the default.
        chunk = new DbbSqlChunk(runsTable_, tableName, label, notEqualSqlOperator,Integer.class);
	DbbCheckBox shortProprietary_w = new DbbCheckBox(label, chunk);
        // Compare against the default proprietary period
        shortProprietary_w.setDefaultValueForIntChunk(ObsRun.DEF_PROPRIETARY_PERIOD);
        rowPanel_.addWidget(shortProprietary_w);        

        view_.setWherePanel(rowPanel_, "North");
    }
    /**
     * Instruments are cached per period/cycle list, plus the telescope selection when there is
     * one, so each combination queries the database only once. A failed query is cached too, as a
     * one-element empty list, and is not retried for that key.
     */
    private String[] getInstruments()
    {
        // For example, with a merged list "(81)" and no telescope selected, the key is "(81)" and
        // selAllInstrs is used. With a telescope selected, its widget value is appended to form
        // both the key and the filtered query.
        String listVal = getPeriodCycleMergeList();
        String key = null;
        String query = null;
        if (telCodeW_.isEmpty())
        {
            key = listVal;
            query = Phase1SelectStmt.selAllInstrs(listVal);
        } else
        {
            key = listVal + telCodeW_.get();
            query = Phase1SelectStmt.selAllInstrsTelList(listVal, telCodeW_
                    .get());
        }
        String[] instr_ = (String[]) instrMap_.get(key);
        if (instr_ == null)
        {
            try
            {
                instr_ = DBdataHelper.getInstance().readStringArray(query);
            } catch (Exception ex)
            {
                stdlog_.warn("instrument List error ", ex);
                instr_ = initializeStringArray();
            }
            // Stored even after a failure, so the fallback list is returned for this key from then
            // on.
            instrMap_.put(key, instr_);
        }
        return instr_;
    }
    /**
     * Returns the parenthesised period list that keys the caches and filters the lookup queries,
     * combining the period and cycle selections.
     */
    private String getPeriodCycleMergeList()
    {
        String listVal = periodWidget_.get();
        String periodVals[] = DbbSelectionList.convertStringSetToList(periodWidget_
                .get());
        String cycleIds[] = DbbSelectionList.convertStringSetToList(cycleWidget_.get());
        // The full cycle list from CycleConvertType, each cycle carrying its id and period.
        Cycle[] cyclesPeriod = CycleConvertType.getInstance().getCycleList();
        // Now scanning all the possible cycle vs the cycle selection
        // and period selection in order to filter only the selected ones
        // discarding the others
        TreeSet periodListTr = new TreeSet();
        // Each known cycle whose id is among the selected ids adds its period. The TreeSet drops
        // duplicates and sorts periods as strings, so "100" sorts before "99".
        for (int i = 0; i < cyclesPeriod.length; i++)
        {
            String id = String.valueOf(cyclesPeriod[i].getCycleId());
            String period = String.valueOf(cyclesPeriod[i].getPeriod());
            for (int j = 0; j < cycleIds.length; j++)
            {
                if (cycleIds[j].equals(id))
                {
                    periodListTr.add(period);
                    break;
                }
            }
        }
        // Now getting only the period selected in order to correctly
        // retrieve the panel
        String[] pLists = (String[]) periodListTr.toArray(new String[periodListTr
                .size()]);
        // With no period selected, the list comes from the cycles alone. If no cycle is selected
        // either, the list is "()", which still works as a cache key.
        if (periodVals.length == 0)
        {
            // None of the period was selected but we have to downselect using
            // the cycle list only
            listVal = "(" + TextUtils.arrayToString(pLists, ",", true)
                    + ")";
        } else
        {
            // With periods selected but no matching cycle, listVal keeps the raw period widget
            // value. If both are selected, only periods present in both survive; periods 80,81
            // selected with cycles covering 81,82 give "(81)".
            if (pLists.length != 0)
            {
                // There was some periods we have to dowselect
                Vector tmchk = new Vector();
                // The result keeps the order of the selected periods and includes only those also
                // reached through a selected cycle.
                for (int i = 0; i < periodVals.length; i++)
                {
                    for (int j = 0; j < pLists.length; j++)
                    {
                        if (periodVals[i].equals(pLists[j]))
                        {
                            tmchk.addElement(pLists[j]);
                            break;
                        }
                    }
                }
                String[] pListFinal = (String[]) tmchk.toArray(new String[tmchk
                        .size()]);
                listVal = "("
                        + TextUtils.arrayToString(pListFinal, ",",
                                true) + ")";
            }
        }
        stdlog_.debug(" Selected periods: " + listVal);
        
        return listVal;
    }
    /**
     * This method retrieves the list of telescope to display
     * 
     * @return the telescope codes
     */
    private String[] getTelescopeList()
    {
        // Same scheme as getInstruments, but the key and query narrow by the observatory selection
        // instead of the telescope.
        String listVal = getPeriodCycleMergeList();
        String key = null;
        String query = null;
        if (obsCodeW_.isEmpty())
        {
            key = listVal;
            query = Phase1SelectStmt.selAllTelInRun(listVal);
        } else
        {
            key = listVal + obsCodeW_.get();
            query = Phase1SelectStmt.selAllTelList(listVal, obsCodeW_
                    .get());
        }
        // A list already read for this key is reused without a query.
        String comp_name[] = (String[]) telMap_.get(key);
        if (comp_name == null)
        {
            try
            {
                comp_name = DBdataHelper.getInstance()
                        .readStringArray(query);
            } catch (Exception ex)
            {
                stdlog_.warn("telescope list error ", ex);
                comp_name = initializeStringArray();
            }
            telMap_.put(key, comp_name);
        }
        return comp_name;
    }
    
    /**
     * Read on the first call only. On failure the one-element fallback is stored and no retry
     * follows. getObservatories, getModes, getSubpanel and getAffiliations follow the same
     * pattern.
     */
    private String[] getSchedules()
    {
        if (scheduleList_ == null)
        {
            try
            {
                scheduleList_ = DBdataHelper.getInstance().readStringArray(
                        Phase1SelectStmt.selScheduled());
            } catch (Exception ex)
            {
                stdlog_.warn("" + " not retrieved.\n Error message: "
                        + ex.getMessage(), ex);
                scheduleList_ = initializeStringArray();
            }
        }
        return scheduleList_;
    }
    private String[] getObservatories()
    {
        if (observatoryList_ == null)
        {
            try
            {
                observatoryList_ = DBdataHelper.getInstance()
                        .readStringArray(Phase1SelectStmt.selAllObservatory());
            } catch (Exception ex)
            {
                stdlog_.warn("observatoryList error ", ex);
                observatoryList_ = initializeStringArray();
            }
        }
        return observatoryList_;
    }
    private String[] getModes()
    {
        if (modeList_ == null)
        {
            try
            {
                modeList_ = DBdataHelper.getInstance().readStringArray(
                        Phase1SelectStmt.selAllModes());
            } catch (Exception ex)
            {
                stdlog_.warn("modeList error ", ex);
                modeList_ = initializeStringArray();
            }
        }
        return modeList_;
    }
    /**
     * Integer variant: a failed query leaves the single value 0 as the list.
     */
    private Integer[] getSubpanel()
    {
        if (subpanelList_ == null)
        {
            try
            {
                subpanelList_ = DBdataHelper.getInstance().readIntObjArray(
                        Phase1SelectStmt.selAllOpcSubpanel());
            } catch (Exception ex)
            {
                stdlog_.warn("" + " not retrieved.\n Error message: "
                        + ex.getMessage(), ex);
                subpanelList_ = initializeIntegerArray();
            }
        }
        return subpanelList_;
    }
    /**
     * Panels are cached per period/cycle list; a failed query stores a one-element empty list
     * under that key.
     */
    private String[] getPanels()
    {
        String[] panels;
        // Check if the period it was selected
        String listVal = getPeriodCycleMergeList();
        panels = (String[]) panelMap_.get(listVal);
        if (panels == null)
        {
            try
            {
                // The unfiltered query is used only when the merged list is null; otherwise the
                // panels are limited to the listed periods.
                if (listVal == null)
                {
                    panels = DBdataHelper.getInstance().readStringArray(
                            Phase1SelectStmt.selProgrammePanels());
                } else
                {
                    panels = DBdataHelper.getInstance().readStringArray(
                            Phase1SelectStmt.selProgrammePanels(listVal));
                }
            } catch (Exception ex)
            {
                stdlog_.warn("panelList not retrieved.\n Error message: ",
                        ex);
                panels = initializeStringArray();
            }
            panelMap_.put(listVal, panels);
        }
        return panels;
    }
    private String[] getAffiliations()
    {
        if (affiliationList_ == null)
        {
            try
            {
                
                affiliationList_ = DBdataHelper.getInstance()
                        .readStringArray(Phase1SelectStmt.selAllAffiliations());
            } catch (Exception ex)
            {
                stdlog_.warn("affiliationList not retrieved", ex);
                affiliationList_ = initializeStringArray();
            }
        }
        return affiliationList_;
    }
    /**
     * Used as a fallback when a lookup query fails. It holds one empty entry rather than being
     * empty, so the selection lists still get data.
     */
    private String[] initializeStringArray()
    {
        String[] empty = new String[1];
        empty[0] = "";
        return empty;
    }
    /**
     * Used as a fallback for integer lists when a query fails; it holds a single 0.
     */
    private Integer[] initializeIntegerArray()
    {
        Integer[] empty = new Integer[1];
        empty[0] = new Integer(0);
        return empty;
    }
    /**
     * This method is used in order to optimize the query to the database
     * it retrieves only the relevant range of cycles/periods
     * @return the periods starting from the configured minimum period
     */
    private Integer[] getPeriodList()
    {
        // The minimum period defaults to 60 when it is not configured. It is read on every call,
        // but it only matters on the first successful load, because the list is cached after that.
        OHSConfig config = OHSConfig.getInstance();
        int min = config.getInteger("phrs.min.period", 60);
        if (periodList_ == null)
        {
            try
            {
                // A failed query stores the single value 0, so the period list then shows only 0
                // and is not read again.
                periodList_ = DBdataHelper.getInstance().readIntObjArray(
                        Phase1SelectStmt.selPeriods(min));
            } catch (Exception ex)
            {
                stdlog_.warn("" + " not retrieved.\n Error message: "
                        + ex.getMessage(), ex);
                periodList_ = initializeIntegerArray();
            }
        }
        return periodList_;
    }
    
    /** Builds the sort panel. */
    private void buildSort()
    {
        stdlog_.debug("buildSort");
        DbbWidget dbbWidget = null;
        String tableName;
        String columnName;
        String label;
        tableName = "proposalID";
        label = "PropID";
        // Each arrow button pairs a label with a chunk on one column. The panel is created after
        // the first button but before any button is added.
        DbbSqlChunk chunk = new DbbSqlChunk(programmesTable_, tableName,
                label);
        dbbWidget = new DbbArrowButton(label, chunk);
        sortPanel_ = new DbbPanel("Sorting", 1);
        sortPanel_.setAdjLabelLength(0);
        sortPanel_.addWidget(dbbWidget);
        
        tableName = "printed";
        label = "Printed";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label);
        dbbWidget = new DbbArrowButton(label, chunk);
        sortPanel_.addWidget(dbbWidget);
        
        tableName = "cycle_id";
        label = "Cycle";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label);
        dbbWidget = new DbbArrowButton(label, chunk);
        sortPanel_.addWidget(dbbWidget);
        
        tableName = "panel";
        label = "Panel";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label);
        dbbWidget = new DbbArrowButton(label, chunk);
        sortPanel_.addWidget(dbbWidget);
        
        tableName = "title";
        label = "Title";
        // The sort placeholder wraps the column in lower(), so titles and PI names sort without
        // regard to case.
        String columnSql = "lower(@column@)";
        chunk = new DbbSqlChunk(programmesTable_, tableName, label, columnSql);
        dbbWidget = new DbbArrowButton(label, chunk);
        sortPanel_.addWidget(dbbWidget);
        
        tableName = "grade";
        label = "Grade";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        dbbWidget = new DbbArrowButton(label, chunk);
        sortPanel_.addWidget(dbbWidget);
        
        tableName = "rank";
        label = "Rank";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        dbbWidget = new DbbArrowButton(label, chunk);
        sortPanel_.addWidget(dbbWidget);
        
        
        tableName = "rank_class";
        label = "Rank Cl. Ass.";
        chunk = new DbbSqlChunk(schedRepTable_, tableName, label);
        dbbWidget = new DbbArrowButton(label, chunk);
        sortPanel_.addWidget(dbbWidget);
        
        
        tableName = "status";
        label = "Status";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        dbbWidget = new DbbArrowButton(label, chunk);
        sortPanel_.addWidget(dbbWidget);
        
        
        tableName = "surname_dl";
        label = "PI";
        // PI reuses the same lower() column expression as Title.
        chunk = new DbbSqlChunk(usersTable_, tableName, label, columnSql);
        dbbWidget = new DbbArrowButton(label, chunk);
        sortPanel_.addWidget(dbbWidget);
        
        tableName = "scheduled";
        label = "Scheduled";
        chunk = new DbbSqlChunk(runsTable_, tableName, label);
        dbbWidget = new DbbArrowButton(label, chunk);
        sortPanel_.addWidget(dbbWidget);
        
        // The sort panel goes west in the view.
        view_.setSortPanel(sortPanel_, "West");
    }
    /**
     * All setup happens in the constructor. main returns once the window is shown, and the Swing
     * event thread keeps the application running.
     */
    public static void main(String[] args)
    {
        new ViewPro(args);
    }
    /**
     * Static, so the value is shared by every caller in the process.
     */
    public static String getCurrentDirectory()
    {
        return currentDirectory_;
    }
    public static void setCurrentDirectory(String s)
    {
        currentDirectory_ = s;
    }


    /**
     * Selects the hidden run id checkbox whenever any of the registered
     * checkboxes is selected, and deselects it otherwise.
     */
    private final class CheckBoxListRunListener implements DbbWidgetListener {
        private final DbbCheckBox runHideId;
        /**
         * Watched checkboxes in registration order. One listener instance serves all of them.
         */
        private final Vector widgetList_;
        /**
         * @param runHideId the checkbox of the hidden run id column
         */
        private CheckBoxListRunListener(DbbCheckBox runHideId) {
            this.runHideId = runHideId;
            widgetList_ = new Vector();
        }

        /**
         * Registers a checkbox to watch.
         * @param runListener
         */
        public void addWidgetList(DbbCheckBox runListener) {
            widgetList_.add(runListener);
        }

        /**
         * Sets the hidden column to "1" if any registered checkbox is selected and "0" if none is.
         * It fires the event so the view picks up the change.
         */
        public void dbbWidgetAction(DbbWidgetEvent arg0) {
            boolean oneIsSelected = false;
            // Scans every registered box without stopping early; one checked box is enough to set
            // "1".
            for (int row = 0; row < widgetList_.size(); row++) {
                if (((DbbCheckBox) widgetList_.elementAt(row)).isSelected()) {
                    oneIsSelected = true;
                }
            }

            if (oneIsSelected) {
                runHideId.set("1");
            } else {
                runHideId.set("0");
            }
            // Fired after the new value is set, so the hidden column's listeners see the updated
            // value.
            runHideId.fireDbbWidgetAction();
        }
    }
}
