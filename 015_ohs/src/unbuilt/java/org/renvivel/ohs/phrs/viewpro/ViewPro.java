/*
 * Builds and shows a Swing window for browsing the phase 1 proposal database. The user ticks
 * result columns, fills in selection criteria and picks sort keys, and each widget is backed by an
 * SQL chunk bound to one of the DbbSqlTable fields. The constructor runs everything in a fixed
 * order: it loads configuration, registers storage and a connection pool, and chooses a remote or
 * local SQL engine from the command line. It then builds the tables, the engine, the view, the
 * column, row and sort panels, and the menu bar. Listeners on the period spinner, observatory list
 * and telescope list reload the dependent selection lists from the database. Menu entries read
 * from configuration restore saved column, criteria and sort settings into the three panels
 * through ConfigValuesAction.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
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
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbDeclination;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbRightAscension;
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
import org.renvivel.ohs.dbb.sql.CyclingOrChunk;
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
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.actions.AddUserAction;
import org.renvivel.ohs.phrs.actions.ChangePanelAction;
import org.renvivel.ohs.phrs.actions.ChangeRefereeAction;
import org.renvivel.ohs.phrs.actions.ChangeTelInstrAction;
import org.renvivel.ohs.phrs.actions.CheckRefDistrAction;
import org.renvivel.ohs.phrs.actions.DefCutOffAction;
import org.renvivel.ohs.phrs.actions.DelConfigAction;
import org.renvivel.ohs.phrs.actions.DelRefereesAction;
import org.renvivel.ohs.phrs.actions.DisplayTextAction;
import org.renvivel.ohs.phrs.actions.EditMailProgAction;
import org.renvivel.ohs.phrs.actions.EditUserAction;
import org.renvivel.ohs.phrs.actions.IgnoredAction;
import org.renvivel.ohs.phrs.actions.IgnoredUnsetAction;
import org.renvivel.ohs.phrs.actions.LargeToNormalAction;
import org.renvivel.ohs.phrs.actions.MissingFigPropAction;
import org.renvivel.ohs.phrs.actions.MvUserProgAction;
import org.renvivel.ohs.phrs.actions.NormalToLargeAction;
import org.renvivel.ohs.phrs.actions.RefereeDistrAction;
import org.renvivel.ohs.phrs.actions.SaveConfigAction;
import org.renvivel.ohs.phrs.actions.ScheduleAction;
import org.renvivel.ohs.phrs.actions.SendProposalAction;
import org.renvivel.ohs.phrs.actions.SetCutOffAboveAction;
import org.renvivel.ohs.phrs.actions.SetCutOffBelowAction;
import org.renvivel.ohs.phrs.actions.ShowProposalAction;
import org.renvivel.ohs.phrs.actions.SubpanelDistrAction;
import org.renvivel.ohs.phrs.actions.UnscheduleAction;
import org.renvivel.ohs.phrs.common.DecimalType;
import org.renvivel.ohs.phrs.common.ExitPanel;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.phrs.common.PrintProposalType;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.phrs.common.StarcatDate;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.DBdataHelper;
import org.renvivel.ohs.utilities.Encrypt;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.SplashScreen;

/**
 * Browser window that displays data retreived from the phase 1 database. The application
 * is built with the Database-Browser-Builder-Toolkit (DBB-Toolkit).
 * <p>
 * The columns, sort sequence and constraints as well as GUI components are set up
 * during the startup of this gui; general settings are read from the configuration
 * file 'config/viewpro.cf'.
 * <p>
 * The configuration of the ViewPro tables (columns, sequence, constraints) can be
 * saved or deleted during the runtime of the application.
 * <p>
 * The following dbb-toolkit components are mainly used in this component:
 * <ul>
 * <li> {@link org.renvivel.ohs.dbb.client.DbbView}
 * <li> {@link org.renvivel.ohs.dbb.server.DbbSqlEngine}
 * <li> {@link org.renvivel.ohs.dbb.client.DbbPanel}
 * </ul>
 * </p>
 *
 */
public class ViewPro extends OHSApplication
{
    /**
     * Label of the programmes id column that setSqlDefaults registers as a default column. The
     * constructor hides the table column by this same label, so the two uses must stay identical.
     */
    public final static String DB_ID = "DB ID";
    /**
     * Label of the invisible run id checkbox that follows the "Run" column in buildColumns. The
     * constructor hides the result column by this label after the view is built.
     */
    public final static String RUN_ID = "RunidHide";
    /**
     * Passed to the application init as both of its first two arguments.
     */
    public final static String title_ = "ViewPRO";

    /**
     * Set by createOptMenu to the configured menu entry that carries a menuDefault child. The
     * constructor runs it once after the GUI is built; it stays null when no entry has
     * menuDefault.
     */
    ActionSuperclass actionMenuDefault_;
    /**
     * All table descriptors are created in buildTables. They must exist before buildSqlEngine,
     * whose join conditions refer to them, and before the column, row and sort panels, whose
     * chunks are bound to them.
     */
    DbbSqlTable programmesTable_;
    DbbSqlTable runsTable_;
    DbbSqlTable telescopeTable_;
    DbbSqlTable ratedTable_;
    DbbSqlTable usersTable_;
    DbbSqlTable proposedTable_;
    DbbSqlTable schedRepTable_;
    DbbSqlTable targetsTable_;
    DbbSqlTable affiliationsTable_;
    DbbSqlTable cyclesTable_;
    DbbSqlTable refereesTable_;
    JFrame viewProWin_;

    /**
     * Filled from the single command-line argument and read by buildSqlEngine only when REMOTE is
     * true.
     */
    public static String RMI_SERVER_URL = "";
    /**
     * Created by buildSqlEngine and wrapped by the DbbView, so the view can be built only after
     * it.
     */
    DbbSqlEngine sqle_;

    /**
     * Extra period condition attached to the "Country PI" column in buildColumns. No value is set
     * there; the spinner listener in the constructor copies the selected period into it.
     */
    DbbSqlChunk affiliationPeriodChunk_;
    /**
     * Created in buildRows. Listeners are attached both there and in the constructor, and
     * buildRows also reads its value to load the first telescope and instrument lists.
     */
    DbbSpinnerInt periodWidget_;
    /**
     * These selection lists are created in buildRows. telCodeW_, panelW_, opcSubpanelW_ and
     * obsModeW_ are handed to the cut-off actions, so buildRows must run before buildMenu.
     */
    DbbSelectionList telCodeW_;
    DbbSelectionList instCodeW_;
    DbbSelectionList panelW_;
    DbbSelectionList opcSubpanelW_;
    DbbSelectionList obsModeW_;
    DbbSelectionList obsCodeW_;
    DbbView view_;

    /**
     * colPanel_, rowPanel_ and sortPanel_ are built by buildColumns, buildRows and buildSort. They
     * are handed to the save action in createOptMenu and are written by ConfigValuesAction, so
     * they must exist before buildMenu runs.
     */
    DbbPanel colPanel_;
    DbbPanel rowPanel_;
    DbbPanel sortPanel_;
    DbbPanel menuPanel_;

    /**
     * Path read from the key phrs.config.configMenu. It is added as a second parameter file and
     * passed to the save and delete actions together with the key phrs.viewpro.menu.
     */
    String helperConfFile_;

    /**
     * Log category shared by every method here, including the listeners created inside them.
     */
    private static Category stdlog_ = Category.getInstance(ViewPro.class); 

    /**
    *  init the application
    */
    protected ViewPro(String[] p_args)
    {
        // Assigned only in the usage branch below; all other paths leave it unassigned.
        final String msg;

        // Both singletons are used throughout startup: the application object for init and its
        // short description, and the configuration for every value read below.
        OHSApplication ohsAppl = OHSApplication.getApplication();
        OHSConfig cfg = OHSConfig.getInstance();

        // The splash text and frame title below are taken from getShortDesc, which is read only
        // after this init call.
        ohsAppl.init(this.title_, this.title_, ViewProVersion.getVersion());

        Toolkit.getDefaultToolkit().getScreenSize();

        String splashTxt = OHSApplication.getShortDesc() + " loading...";
        // The splash stays visible during the whole configuration and GUI build. It is hidden and
        // disposed only at the end of the constructor.
        SplashScreen splash = new SplashScreen( splashTxt );
        splash.setVisible(true);
        // Sets the JVM-wide default time zone to UTC before any data is loaded, so every later
        // date handling that uses the default zone works in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        // 												
        //   Retreive general configuration file
        // 
        try {
            // Pauses the current thread for 100 ms; an interruption is ignored and startup goes
            // on.
            Thread.currentThread().sleep(100);
        } catch (InterruptedException err) {}
        try {
            // The main configuration file must load. Any exception in this outer try, from here
            // through defineTableDb, is logged and ends the program.
            cfg.addParamfile("config/viewpro.cf");

            try {
                // If reading the key or adding the file fails, the fallback below creates the file
                // and tries once more. An IOException there is only logged, and startup continues
                // without the helper file.
                this.helperConfFile_ = cfg.getValue("phrs.config.configMenu");
                cfg.addParamfile(helperConfFile_);
            } catch (Exception excp) {
                stdlog_.warn("Cannot open conf file: key> phrs.config.configMenu" +
                 " \"" + this.helperConfFile_ + "\"");
                stdlog_.warn("Try to open it ");
                try {
                    // FileWriter creates the file, or truncates an existing one, and writes a
                    // single empty line, so that addParamfile then finds an existing file.
                    PrintWriter out = new PrintWriter(new FileWriter(helperConfFile_));
                    out.println("");
                    out.close();
                    cfg.addParamfile(helperConfFile_);
                } catch (IOException err) {
                    stdlog_.error("File \"" +this.helperConfFile_ + "\" not created", err);
                }
            }	

            // now get a working instance of persist vm
            Config.setCfg(new PhrsPersistCfg());
            // Registers the phase 1 database storage manager after the persistence configuration
            // is installed on the line above. An ObjectIOException from it falls through to the
            // outer catch and ends the program.
            initialiseStorage();

            // get factory for phase1 objects
            ObjectFactory.setFactory(new ObjectFactory());

            // The pool properties are set before any pooled access. The database and owner given
            // to Phase1SelectStmt here come before buildRows, which runs its selAll statements to
            // fill the selection lists.
            setupConnectionPool();      
            Phase1SelectStmt.defineTableDb(cfg.getValue("phrs.phase1.database"),
             cfg.getValue("phrs.phase1.owner"));
        } catch (Exception e) {
            // Exit status is 0 here as well, the same as the usage exit and the engine failure
            // exit.
            stdlog_.error("Error in config file", e);
            // gui not constructed yet, show output and end application
            System.exit(0);
        }
		
        // =========================
        //  Do some GUI specific init's below after loading configuration
        // 
        setLookAndFeel();
        setDefaultGUIResources();
        // The frame is created before argument checking because every action and the period
        // spinner receive it as their parent.
        viewProWin_ = new JFrame(OHSApplication.getShortDesc());

        // No argument selects the local database engine. Exactly one argument is taken as the RMI
        // server URL and selects the remote engine. Two or more arguments print the usage text and
        // end the program.
        if (p_args.length > 1) {
            msg = "Usage: ViewPro [rmi_server_url]" + "\n" + 
            " - Example: ViewPro [ //dbb-server.example/DBB ]";
            stdlog_.error(msg);
            System.exit(0);
        } else if (p_args.length == 1) {
            // REMOTE is a static field read by buildSqlEngine, so it must be set before the engine
            // is built below.
            REMOTE = true;
            RMI_SERVER_URL = p_args[0];
        } else
            REMOTE = false;

        // Closing the window goes through ExitPanel.exitAction, the same path as File > Quit. The
        // frame's own default close operation is not changed here.
        WindowAdapter window_adapter = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {ExitPanel.exitAction();}
        };

        viewProWin_.addWindowListener(window_adapter);

        // define sql access
        buildTables();
        // Runs after buildTables, because setSqlDefaults joins those tables, and before the
        // DbbView, which is built on sqle_.
        buildSqlEngine();
        // The view must exist before the three panel builders, since each of them hands its
        // finished panel to view_.
        view_ = new DbbView(sqle_);
        buildColumns();
        // buildRows creates periodWidget_ and the selection lists that buildMenu later passes to
        // the cut-off actions. It must therefore stay ahead of buildMenu, and also ahead of the
        // spinner listener added below.
        buildRows();
        buildSort();

        // build the menu
        buildMenu();
        // Applies the graphic properties from the phrs.viewpro.table node to the result table.
        // This needs view_ and its table to exist.
        configViewAppearance();

        // Listener for period 
        periodWidget_.addListener(new DbbWidgetListener() {
            // On every spinner change, the selected period is copied into the affiliation period
            // chunk. The "Country PI" column then follows the viewed period; for example, moving
            // the spinner to 71 sets the chunk value to "71".
            public void dbbWidgetAction(DbbWidgetEvent ev)
            {
                affiliationPeriodChunk_.setValue(periodWidget_.get());
            }
        });

        // Called once after every period listener is registered, both here and in buildRows, so
        // that the handling of the initial period reaches all of them.
        periodWidget_.stateChanged();
        viewProWin_.getContentPane().add(view_);

        // add "Display text" button in the DbbView 
        JButton viewTxtBtn = new JButton("Display Text...");
        // The action receives both the frame and the view, so it can work on the current result
        // rows.
        viewTxtBtn.addActionListener(new 
         DisplayTextAction(viewProWin_, view_, "Display Text... "));
        view_.addSummaryButton(viewTxtBtn);
        // Columns are hidden by the label given to their chunks, so renaming RUN_ID or DB_ID must
        // keep these calls in step with buildColumns and setSqlDefaults.
        view_.getTable().hideColumn(this.RUN_ID);
        view_.getTable().hideColumn(this.DB_ID);

        // apply default configuration
        if (actionMenuDefault_ != null)
            actionMenuDefault_.actionPerformedImpl(new ActionEvent(actionMenuDefault_, 0, ""));

        // The splash is removed only after the default menu configuration, if any, has been pushed
        // into the panels above.
        splash.setVisible(false);
        splash.dispose();
        splash = null;
        // Packing happens after the view, menu and default configuration are in place, so the
        // frame is sized to its final content.
        viewProWin_.pack();
        viewProWin_.setVisible(true);
    }

    /**
     * Registers a new OpcDbaseMgr as the storage manager for the PHASE1_DB medium in the shared
     * object manager. It is static and throws ObjectIOException, which the constructor's outer
     * catch turns into an exit.
     */
    private static void initialiseStorage()
     throws ObjectIOException
    {
        PhrsObjectManager.getObjectManager().setStorageManager(
         Media.PHASE1_DB, new OpcDbaseMgr());
    }

    /**
     * Reads the phrs.viewpro.table configuration node and hands it to the result table. It must
     * run after view_ has been created.
     */
    private void configViewAppearance()
    {
        OHSConfig cfg = OHSConfig.getInstance();
        this.view_.getTable().setGraphicProperties(cfg.getNode("phrs.viewpro.table"));
    }

    /**
     * Only creates one descriptor per table on the database named by phrs.phase1.database; nothing
     * is queried here. Each quoted name must match a physical table name. Every descriptor made
     * here also appears in a join condition in setSqlDefaults.
     */
    private void buildTables()
    {
        stdlog_.debug("buildTables");
        String db = OHSConfig.getInstance().getValue("phrs.phase1.database");
        String owner = "";

        programmesTable_ = new DbbSqlTable(db, owner, "obs_programmes");
        runsTable_       = new DbbSqlTable(db, owner, "obs_runs");
        telescopeTable_  = new DbbSqlTable(db, owner, "opc_telescopes");
        ratedTable_      = new DbbSqlTable(db, owner, "rated");
        usersTable_      = new DbbSqlTable(db, owner, "eso_users");
        refereesTable_   = new DbbSqlTable(db, owner, "referees");
        cyclesTable_     = new DbbSqlTable(db, owner, "cycles");
        this.proposedTable_ = new DbbSqlTable(db, owner, "proposed");
        this.schedRepTable_ = new DbbSqlTable(db, owner, "sched_rep");
        this.targetsTable_  = new DbbSqlTable(db, owner, "targets");
        this.affiliationsTable_= new DbbSqlTable(db, owner, "user_affiliations");
    }

    /**
     * File and Options menus are always built. The Proposal, Run, User and Opc menus, plus the
     * Cut-Off menu builder, run only when phrs.viewpro.showMenu is exactly "y" or "Y". For
     * example, a value of "yes" leaves only File and Options. The finished bar is attached to
     * view_ rather than to the frame.
     */
    private void buildMenu()
    {
        stdlog_.debug("buildMenu");

        // Get configuration
        String cfg_opcMenu = OHSConfig.getInstance().getValue("phrs.viewpro.showMenu"); 

        // Build menu
        JMenuBar m_menuBar = new JMenuBar();
        // A raised bevel border sets the bar off from the view content.
        m_menuBar.setBorder(new BevelBorder(BevelBorder.RAISED));

        createFileMenu(m_menuBar);  

        if (cfg_opcMenu.equals("y") || cfg_opcMenu.equals("Y"))
        {
            createProposalMenu(m_menuBar);
            createRunMenu(m_menuBar);
            createUserMenu(m_menuBar);
            createOpcMenu(m_menuBar);
            createCutoffMenu(m_menuBar);
        }

        createOptMenu(m_menuBar);
        view_.setMenuBar(m_menuBar);
    }

    /**
    * Creates the File menu with the *Quit* item
    * @param m_menuBar
    */
    private void createFileMenu(JMenuBar m_menuBar)
    {
        // The Quit item calls ExitPanel.exitAction, the same handler as the window close button.
        JMenu menu = new JMenu("File");
        JMenuItem item;
        KeyStroke ks;

        stdlog_.debug("createFileMenu");

        item = menu.add(new ActionSuperclass(this.viewProWin_, "Quit")
        {
            public final void actionPerformedImpl(ActionEvent e)
            {
                ExitPanel.exitAction();
            }
        });

        item.setMnemonic('Q');
        // Ctrl+Q, matching the Q mnemonic set on the line above.
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK, false);
        item.setAccelerator(ks);
        m_menuBar.add(menu);
    } // createFileMenu

    private void createOpcMenu(JMenuBar m_menuBar)
    {
        // The first entry gets Ctrl+O. The referee change and removal actions also receive view_,
        // while the distribution and check actions receive only the frame.
        JMenu menu = new JMenu("Opc");
        JMenuItem item;
        KeyStroke ks;

        item = menu.add(new SubpanelDistrAction(this.viewProWin_, 
         "OPC subpanel distr..."));

        item.setMnemonic('O');
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK, false);
        item.setAccelerator(ks);

        menu.add(new RefereeDistrAction(this.viewProWin_, "Distribute referees..."));
        menu.add(new CheckRefDistrAction(this.viewProWin_, "Check referees distribution..."));
        menu.add(new ChangeRefereeAction(this.viewProWin_, this.view_, "Add change referees "));
        menu.add(new DelRefereesAction(this.viewProWin_, this.view_, "Remove referees "));

        m_menuBar.add(menu);
    } // createOpcMenu

    /**
    * Builds the Cut-Off menu; the menu is not added to the menu bar.
    * @param m_menuBar
    */
    private void createCutoffMenu(JMenuBar m_menuBar)
    {
        // The cut-off above and below actions receive four selection lists built in buildRows:
        // telescope, panel, OPC subpanel and observing mode. This method therefore depends on
        // buildRows having run.
        JMenu menu = new JMenu("Cut-Off");
        JMenuItem item;
        KeyStroke ks;

        item = menu.add(new DefCutOffAction(this.viewProWin_, 
         this.view_, "Define cut-off values"));

        // Ctrl+C accelerator and C mnemonic for the define cut-off values item.
        item.setMnemonic('C');
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        item.setAccelerator(ks);

        menu.add(new SetCutOffAboveAction(this.viewProWin_, this.view_, "Place cutoff above",
           this.telCodeW_, this.panelW_, this.opcSubpanelW_, this.obsModeW_));
        menu.add(new SetCutOffBelowAction(this.viewProWin_, this.view_, "Place cutoff below",
           this.telCodeW_, this.panelW_, this.opcSubpanelW_, this.obsModeW_));
    } // createCutoffMenu

    private void createUserMenu(JMenuBar m_menuBar)
    {
        // All three user actions receive only the frame, not the view.
        JMenu menu = new JMenu("User");

        menu.add(new AddUserAction(this.viewProWin_, "Add user"));
        menu.add(new EditUserAction(this.viewProWin_, "Edit user"));
        menu.add(new MvUserProgAction(this.viewProWin_, "Replace user"));
        m_menuBar.add(menu);
    }

    private void createRunMenu(JMenuBar m_menuBar)
    {
        // The telescope/instrument change and the two scheduling actions all receive view_, so
        // they can act on the rows shown there.
        JMenu menu = new JMenu("Run");

        menu.add(new ChangeTelInstrAction(this.viewProWin_, this.view_, "New telescope/instrument"));
        m_menuBar.add(menu);
        menu.add(new ScheduleAction(this.viewProWin_, this.view_, "Mark as scheduled"));
        menu.add(new UnscheduleAction(this.viewProWin_, this.view_, "Mark as non-scheduled"));
        m_menuBar.add(menu);
    }

    private void createProposalMenu(JMenuBar m_menuBar)
    {
        // Accelerators are Ctrl+E, U, C, L, S, P and R for set ignored, unset ignored, change
        // panel, normal to large, show, print and send. The email change, large to normal and
        // missing figure entries have none.
        JMenu menu = new JMenu("Proposal");
        JMenuItem item;
        KeyStroke ks;

        item = menu.add(new IgnoredAction(this.viewProWin_, this.view_, "Set ignored"));
        item.setMnemonic('E');
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK, false);
        item.setAccelerator(ks);

        item = menu.add(new IgnoredUnsetAction(this.viewProWin_, this.view_, "Unset ignored"));
        item.setMnemonic('U');
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, false);
        item.setAccelerator(ks);

        item = menu.add(new ChangePanelAction(this.viewProWin_, this.view_, "Change panel"));
        item.setMnemonic('C');
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        item.setAccelerator(ks);

        menu.add(new EditMailProgAction(this.viewProWin_, this.view_,"Change email"));
        menu.add(new LargeToNormalAction(this.viewProWin_, this.view_, "Large to normal"));
        item = menu.add(new NormalToLargeAction(this.viewProWin_, this.view_, "Normal to large"));
        item.setMnemonic('L');
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK, false);
        item.setAccelerator(ks);

        // ShowProposalAction is used twice. Its last argument, "preview" here and "print" below,
        // distinguishes the Show and Print items.
        item = menu.add(new ShowProposalAction(this.viewProWin_, this.view_, "Show", "preview"));
        item.setMnemonic('S');
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false);
        item.setAccelerator(ks);

        item = menu.add(new ShowProposalAction(this.viewProWin_, this.view_, "Print", "print"));
        item.setMnemonic('P');
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK, false);
        item.setAccelerator(ks);

        item = menu.add(new SendProposalAction(this.viewProWin_, this.view_, "Send to"));
        item.setMnemonic('R');
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK, false);
        item.setAccelerator(ks);

        menu.add(new MissingFigPropAction(this.viewProWin_, this.view_, "Show missing fig."));
        m_menuBar.add(menu);
    } // createProposalMenu

    /**
     * The Options menu starts with Save new and Delete, then a separator, then one
     * ConfigValuesAction per child of phrs.viewpro.menu. Children with a menuRoot are grouped into
     * a submenu named by that value. For example, children A (root "Obs"), B (no root) and C (root
     * "Obs") give an "Obs" submenu holding A and C, followed directly by B.
     */
    private void createOptMenu(JMenuBar m_menuBar)
    {
        JMenu menu = new JMenu("Options");

        // The save action receives the three panels whose widget values it stores, plus the key
        // names menuName and menuRoot that createOptMenu reads back.
        menu.add(new SaveConfigAction(this.viewProWin_, this.rowPanel_, this.colPanel_, this.sortPanel_,
         "phrs.viewpro.menu", "menuName", "menuRoot", this.helperConfFile_, "Save new"));
        menu.add(new DelConfigAction(this.viewProWin_, 
         "phrs.viewpro.menu", this.helperConfFile_, "Delete"));
        menu.addSeparator();	

        // Maps each menuRoot value to its submenu, so every distinct root creates only one
        // submenu.
        Hashtable saveTable = new Hashtable();

        OHSConfig cfg = OHSConfig.getInstance();
        ActionSuperclass newAction;
        GTreeNode menuNode = cfg.getNode("phrs.viewpro.menu");
        Enumeration charEnum = menuNode.getChildren();
        JMenu tmpMenu;
        String keyMenu;

        while (charEnum.hasMoreElements())
        {
            GTreeNode actionMenu = (GTreeNode)charEnum.nextElement();				
            // menuName is read without a null check, unlike menuDefault and menuRoot, so each menu
            // child is expected to carry it.
            String menuName = actionMenu.getChild("menuName").getValue();
            newAction = getMenuSetUpFromConfig(actionMenu, menuName);

            //get menuDefault		
            GTreeNode menuDefault = actionMenu.getChild("menuDefault");

            // Only the presence of menuDefault counts; its value is never read.
            if (menuDefault != null)
                actionMenuDefault_ = newAction;
                // for the moment only the last menuDefault it is pick up

            GTreeNode menuRoot = actionMenu.getChild("menuRoot");

            if (menuRoot != null)
            {	
                keyMenu = menuRoot.getValue() ;	

                // The first entry with a given root creates the submenu and inserts it at the
                // current position in Options; later entries with that root are appended into it.
                if  ((tmpMenu = (JMenu)saveTable.get(keyMenu)) == null)
                {
                    tmpMenu = new JMenu(keyMenu);
                    saveTable.put(keyMenu, tmpMenu);	
                    menu.add(tmpMenu);
                }

                tmpMenu.add(newAction);
            } 
            else
                menu.add(newAction);
        }	

        m_menuBar.add(menu);

    }//createOptMenu

    /**
     * Collects the cols, rows and sort children of one menu node, any of which may be null when
     * absent, and wraps them in an action labelled menuName.
     */
    ActionSuperclass getMenuSetUpFromConfig(GTreeNode actMenu, String menuName)
    {
        GTreeNode colName = actMenu.getChild("cols");
        GTreeNode rowName = actMenu.getChild("rows");
        GTreeNode sortName = actMenu.getChild("sort");

        return new ConfigValuesAction(this, this.viewProWin_, 
         menuName, colName, rowName, sortName);	
    }

    /**
     * Holds the three configuration nodes of one saved menu entry and a back-reference to the
     * ViewPro instance whose panels it fills. The constructor also calls it directly for the
     * default entry.
     */
    public static class ConfigValuesAction extends ActionSuperclass
    {	
        private ViewPro viewPro_w;
        GTreeNode colNames_;
        GTreeNode rowNames_;
        GTreeNode sortNames_;

        public ConfigValuesAction(ViewPro vPro, JFrame parentFrame, String commandText, 
         GTreeNode colNames, GTreeNode rowNames, GTreeNode sortNames)
        {
            super(parentFrame, commandText);
            this.viewPro_w = vPro;
            this.viewPro_w = vPro;
            this.colNames_ = colNames;
            this.rowNames_ = rowNames;
            this.sortNames_ = sortNames;
        }

        /**
         * Pushes the stored nodes into the column, criteria and sort panels, in that order,
         * through each panel's setValueWidgets.
         */
        public final void actionPerformedImpl(ActionEvent e)
        {
            viewPro_w.colPanel_.setValueWidgets(this.colNames_);
            viewPro_w.rowPanel_.setValueWidgets(this.rowNames_);
            viewPro_w.sortPanel_.setValueWidgets(this.sortNames_);
        }
    }//ConfigValuesAction

    /**
     * Makes every widget of the given panel visible, then repaints and revalidates both the view
     * and the panel, so a panel narrowed by setPanelConfiguration shows all its widgets again.
     */
    private void setPanelDefConfiguration(DbbPanel dbbPanel)
    {
        stdlog_.debug("Reset to default configuration");
        DbbWidget[] actWidget = null;

        if (dbbPanel != null)
            actWidget = dbbPanel.getAllWidgets();
				
        stdlog_.debug("number widgets:" + actWidget.length);	

        for (int i = 0; i < actWidget.length; i++)
            actWidget[i].setVisible(true);

        view_.repaint();
        view_.validate();
        dbbPanel.repaint();
        dbbPanel.validate();			
    }//setPanelDefConfiguration

    /**
     * Hides every widget first, then shows each one whose label text equals an entry of
     * labelNames. If valueNames has an element at the same index, that value is written into the
     * widget. For example, labels {"Title","PI"} with values {"abc"} show Title set to "abc", show
     * PI unchanged, and hide all others.
     */
    private void setPanelConfiguration(DbbPanel dbbPanel, String[] labelNames, 
     String[] valueNames)
    {
        stdlog_.debug("Modifying panel configuration");
        DbbWidget[] actWidget = null;

        if (dbbPanel != null)
            actWidget = dbbPanel.getAllWidgets();

        stdlog_.debug("number old widgets:" + actWidget.length + " Num new: " + 
         labelNames.length);

        for (int i = 0; i < actWidget.length; i++)
        {
            actWidget[i].setVisible(false);

            for (int j = 0; j < labelNames.length; j++)
                if ((actWidget[i].getLabel().getText()).equals(labelNames[j]))
                {
                    // A null valueNames array, or one shorter than labelNames, only makes the
                    // matching widgets visible without setting them.
                    if ((valueNames != null) && (valueNames.length > j))
                        actWidget[i].set(valueNames[j]);

                    actWidget[i].setVisible(true);
                } //if
        } //for

        dbbPanel.repaint();
        dbbPanel.validate();			
    }//setPanelConfiguration

    /**
     * Supplies size, timeout and reopen settings to the connection pool as strings. If the pool is
     * already in use, setInitProperties returns false and the settings are ignored; that is only
     * logged.
     */
    private void setupConnectionPool()
    {
        Properties props = new Properties();
        props.put("conn.pool.size" ,"1");
        props.put("conn.pool.timeout" ,"0");
        props.put("conn.pool.reopen" ,"F");

        if (!ConnectionPool.setInitProperties(props))
            stdlog_.error("Warning: init properties ignored, connection pool already in use.");                                       
    }//setupConnectionPool

    /**
     * With REMOTE set, a DbbLocalEngine is created on the RMI URL. Otherwise a DbbSession is
     * opened from the configured driver, server, user and database, with the stored password
     * passed through Encrypt.deCrypt, and wrapped in a DbbSqlEngineImpl.
     */
    private void buildSqlEngine()
    {
        DbbSession sess;
        OHSConfig cfg;

        try { 
            stdlog_.debug("buildSqlEngine");
            if (REMOTE) {
                stdlog_.debug("Connecting the server via RMI: " + "<" + RMI_SERVER_URL
                 + ">");
                sqle_ = new DbbLocalEngine(RMI_SERVER_URL);
                stdlog_.info("Server connected: " + "<" + RMI_SERVER_URL + ">");
            } else {
                stdlog_.debug("Connecting to the database");
                cfg = OHSConfig.getInstance();
                String driver = cfg.getValue("phrs.database.driver");
                String server = cfg.getValue("phrs.database.server");
                String userid = cfg.getValue("phrs.database.userid");
                String passwd = cfg.getValue("phrs.database.password");
                String db     = cfg.getValue("phrs.phase1.database");
                // Connection string built as driver:server/db; for example, driver "d", server "s"
                // and database "p" give "d:s/p".
                String conn   = driver + ":" + server + "/" + db;

                sess = new DbbSession(conn, server, userid, Encrypt.deCrypt(passwd));
                sqle_ = new DbbSqlEngineImpl(sess, false);
            }

            // Join conditions and the default column are added for both remote and local engines.
            // Any failure is logged and ends the application, since the view cannot work without them.
            setSqlDefaults();
        } catch(Exception e) {
            // The stack trace goes to standard error as well as to the log, and the program ends
            // with status 0.
            e.printStackTrace();
            stdlog_.error("Cannot set up the sql engine", e);
            // gui not constructed yet, show output and end application
            System.exit(0);
        }
    }

    /**
     * Registers programmes.id as a default column under the DB_ID label. It then adds join
     * conditions that link all eleven tables created in buildTables, with programmes, runs and
     * users as the hubs. A table newly added to buildTables needs a join here before its columns
     * can be combined with the others.
     */
    private void setSqlDefaults() throws Exception
    {
        DbbSqlChunk defaultChunk;

        defaultChunk = 
         new DbbSqlChunk(programmesTable_, "id", DB_ID);
        this.sqle_.addDefaultColumnsChunk(defaultChunk);

        // Join criteria
        sqle_.addJoinCondition(usersTable_, "id", ratedTable_, "user_id");
        sqle_.addJoinCondition(runsTable_, "id", ratedTable_, "run_id");
        sqle_.addJoinCondition(runsTable_, "tel_code", telescopeTable_, "code");
        sqle_.addJoinCondition(usersTable_, "id", affiliationsTable_, "user_id");
        sqle_.addJoinCondition(usersTable_, "id", refereesTable_, "user_id");
        sqle_.addJoinCondition(usersTable_, "id", proposedTable_, "user_id");
        sqle_.addJoinCondition(refereesTable_, "cycle_id", cyclesTable_, "id");
        sqle_.addJoinCondition(programmesTable_, "cycle_id", cyclesTable_, "id");
        sqle_.addJoinCondition(programmesTable_, "id", targetsTable_, "programme_id");
        sqle_.addJoinCondition(programmesTable_, "id", runsTable_, "programme_id");
        sqle_.addJoinCondition(programmesTable_, "id", proposedTable_, "programme_id");
        sqle_.addJoinCondition(runsTable_, "id", schedRepTable_, "run_id");
    }

    /**
     * Returns null, after printing the stack trace, when the operator cannot be constructed.
     * Callers then pass that null on to their chunks.
     */
    private DbbSqlOperator getSqlOperator(String operator)
    {
        DbbSqlOperator op = null;

        try {
            op = new DbbSqlOperator(operator);
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return op;
    }

    /**
     * Each result column is a DbbCheckBox over a chunk naming a table, a column and a label, and
     * the label is also the checkbox text. Most columns are independent. "Run" drives an invisible
     * run id box, "PI" carries an extra pi_flag condition, and "Country PI" shares that condition
     * and adds the period chunk. The panel is placed at the North side of the view.
     */
    private void buildColumns()
    {
        stdlog_.debug("buildColumns");
        DbbSqlChunk columnChunk;
        DbbSqlOperator equal = null;
        DbbCheckBox check;

        String description;

        colPanel_ = new DbbPanel("Selected Columns", 4);

        // Shared "=" operator for the PI flag, affiliation period, RA, Dec and Published chunks.
        // It is null if construction failed.
        equal = getSqlOperator("=");

        description = "PropID";
        columnChunk = new DbbSqlChunk(programmesTable_, "proposalID", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Run";
        columnChunk = new DbbSqlChunk(runsTable_, "run_desc", description);
        DbbCheckBox checkRun = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(checkRun);

        // hidden run id column, selected together with the "Run" column
        description = RUN_ID;
        columnChunk = 
         new DbbSqlChunk(runsTable_, "id", description, Integer.class);
        // Declared final because the listener below refers to it. It is added to the panel only at
        // the end of this method.
        final DbbCheckBox checkRunHidden = new DbbCheckBox(description, columnChunk);
        // Whenever "Run" changes, the hidden run id box copies its state and fires its own action.
        // The run id column is thus selected and dropped together with run_desc, without the user
        // seeing a second box.
        checkRun.addListener(new DbbWidgetListener() {
            public void dbbWidgetAction(DbbWidgetEvent evt)
            {
                checkRunHidden.set(checkRun.get());
                checkRunHidden.fireDbbWidgetAction();
            }
        });

        description = "Period";
        columnChunk = new DbbSqlChunk(programmesTable_, "period", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Cycle";
        columnChunk = new DbbSqlChunk(cyclesTable_, "label", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Printed";
        columnChunk = 
         new DbbSqlChunk(programmesTable_, "printed", description, PrintProposalType.class);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        String description_pi = "PI";
        columnChunk = new DbbSqlChunk(usersTable_, "surname_dl", description_pi);
        DbbWidget checkPi = new DbbCheckBox(description_pi, columnChunk);
        // Adds the condition pi_flag = 0 on the proposed table alongside the PI surname column.
        DbbSqlChunk piFlagChunk = 
         new DbbSqlChunk(proposedTable_, "pi_flag", description_pi, equal, Integer.class);
        piFlagChunk.setValue("0");
        checkPi.addSqlChunk(piFlagChunk);
        colPanel_.addWidget(checkPi);

        description = "email PI";
        columnChunk = new DbbSqlChunk(programmesTable_, "email_address", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Country PI";
        columnChunk = new DbbSqlChunk(affiliationsTable_, "country_code", description);
        DbbWidget checkCountry = new DbbCheckBox(description, columnChunk);
        // Created without a value; the period spinner listener in the constructor sets it.
        this.affiliationPeriodChunk_ = new DbbSqlChunk(affiliationsTable_, "period", description, equal, Integer.class);
        // The same pi_flag chunk instance is shared with the PI column, so a change to its value
        // affects both columns.
        checkCountry.addSqlChunk(piFlagChunk);
        checkCountry.addSqlChunk(this.affiliationPeriodChunk_);	  
        colPanel_.addWidget(checkCountry);     
	
        description = "Title";
        columnChunk = new DbbSqlChunk(programmesTable_, "title", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);
	
        description = "Msg number";
        columnChunk = new DbbSqlChunk(programmesTable_, "number", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Panel";
        columnChunk = new DbbSqlChunk(programmesTable_, "panel", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "OpcSubpanel";
        columnChunk = new DbbSqlChunk(programmesTable_, "opc_subpanel", description);
        check = new DbbCheckBox(description, columnChunk);		
        colPanel_.addWidget(check);

        description = "Type";
        columnChunk = 
         new DbbSqlChunk(programmesTable_, "gto", description, ProposalType.class);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Large";
        columnChunk = 
         new DbbSqlChunk(programmesTable_, "key_prog", description, Boolean.class);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);
		
        description = "Ignored";
        columnChunk = 
         new DbbSqlChunk(programmesTable_, "ignored", description, Boolean.class);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Date Proc";
        columnChunk = 
         new DbbSqlChunk(programmesTable_, "date_processed", description, StarcatDate.class);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Observatory";
        columnChunk = new DbbSqlChunk(telescopeTable_, "observatory", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Telescope";
        columnChunk = new DbbSqlChunk(runsTable_, "tel_code", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Instrument";
        columnChunk = new DbbSqlChunk(runsTable_, "inst_code", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Obs Mode";
        columnChunk = new DbbSqlChunk(runsTable_, "obs_mode", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Req. Time";
        columnChunk = new DbbSqlChunk(runsTable_, "requested_time", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Ass. Time";
        columnChunk = 
         new DbbSqlChunk(runsTable_, "assigned_time", description, DecimalType.class);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Month";
        columnChunk = new DbbSqlChunk(runsTable_, "month", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Grade";
        columnChunk = 
         new DbbSqlChunk(runsTable_, "grade", description, DecimalType.class);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Rank";
        columnChunk = new DbbSqlChunk(runsTable_, "rank", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Status";
        columnChunk = new DbbSqlChunk(runsTable_, "status", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Scheduled";
        columnChunk = new DbbSqlChunk(runsTable_, "scheduled", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Referee";
        columnChunk = new DbbSqlChunk(usersTable_, "referee_acronym", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Target";
        columnChunk = new DbbSqlChunk(targetsTable_, "item_name", description);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        // Right ascension and declination columns carry the "=" operator and the coordinate
        // classes DbbRightAscension and DbbDeclination.
        description = "Target RA";
        columnChunk = 
         new DbbSqlChunk(targetsTable_, "r_a", description, equal, DbbRightAscension.class);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Target Dec";
        columnChunk = 
         new DbbSqlChunk(targetsTable_, "dec", description, equal, DbbDeclination.class);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        description = "Published";
        columnChunk = 
         new DbbSqlChunk(schedRepTable_, "published", description, equal, Boolean.class);
        check = new DbbCheckBox(description, columnChunk);
        colPanel_.addWidget(check);

        // The hidden run id box is added last and then made invisible; only the "Run" listener
        // changes its state.
        colPanel_.addWidget(checkRunHidden);
        checkRunHidden.setVisible(false);

        view_.setColumnsPanel(colPanel_, "North");
    } // buildColumns

    /**
     * Builds the "Selection Criteria" panel, in which each widget writes its value into a chunk
     * with an operator. Lists are loaded from the database, and on failure fall back to a single
     * empty entry, or 0 for subpanels, so the widget can still be built. It also wires the period
     * spinner and the observatory and telescope lists to reload the telescope and instrument
     * choices.
     */
    private void buildRows()
    {
        stdlog_.debug("buildRows");
        DbbSqlChunk criteriaChunk;
        DbbSqlTable ratedTable;
        DbbSqlOperator equal    = null;
        DbbSqlOperator notEqual = null;
        DbbSqlOperator like     = null;
        DbbSqlOperator in       = null;
        DbbSqlOperator notIn    = null;
        DbbSqlOperator less     = null;
        DbbSqlOperator greater  = null;
        DbbWidget criteriaWidget;
        DbbCheckBox check;
        String description;

        OHSConfig cfg = OHSConfig.getInstance();

        rowPanel_ = new DbbPanel("Selection Criteria", 3);

        // All operators are created in one try, so if one constructor throws, that operator and
        // every later one stay null; only the stack trace is printed.
        try {
            equal    = new DbbSqlOperator("=");
            notEqual = new DbbSqlOperator("!=");
            like     = new DbbSqlOperator("LIKE");
            in       = new DbbSqlOperator("in");
            notIn    = new DbbSqlOperator("not in");
            less     = new DbbSqlOperator("<=");
            greater  = new DbbSqlOperator(">=");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        description = "Period";				  
        criteriaChunk =
         new DbbSqlChunk(programmesTable_, "period", description, equal, Integer.class);
        // The default period comes from phrs.default.period, or 70 when the key is absent. The
        // spinner steps by 1 within default minus 10 to default plus 10, so 70 gives a range of 60
        // to 80.
        int dft_period = cfg.getInteger("phrs.default.period", 70);
        periodWidget_ = new DbbSpinnerInt(this.viewProWin_, 
                                          description, criteriaChunk, 
                                          dft_period, 1, dft_period - 10, dft_period + 10, true);
        periodWidget_.setPreferredCharWidth(10);
        rowPanel_.addWidget(periodWidget_);
		
        description = "Cycle";
        criteriaChunk = new DbbSqlChunk(cyclesTable_, "label", description, in);
        // Keeps this one-element fallback if reading the cycle labels fails; the failure is only
        // logged.
        String[] cycleList = { "" };

        try {
            cycleList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllCyclesLabel());
        } catch(Exception e) {
            stdlog_.warn("Cannot retreive cycles:\n" + e.getMessage(), e);
        }

        DbbSelectionList selList = new DbbSelectionList(description, criteriaChunk, cycleList);
        rowPanel_.addWidget(selList);

        description = "PropID";
        criteriaChunk = new DbbSqlChunk(programmesTable_, "proposalID", description, like);
        criteriaWidget = new OHSDbbTextField(description, criteriaChunk);
        rowPanel_.addWidget(criteriaWidget);

        description = "Printed";
        criteriaChunk = 
         new DbbSqlChunk(programmesTable_, "printed", description, in, Integer.class);
        criteriaWidget = new DbbSelectionList(description, criteriaChunk, ProposalType.PRINT_VALUES, ProposalType.PRINT_TYPES);
        rowPanel_.addWidget(criteriaWidget);
        criteriaWidget.setPreferredCharWidth(12);

        String description_pi = "PI";
        criteriaChunk = new DbbSqlChunk(usersTable_, "surname_dl", description_pi, like);
        criteriaWidget = new OHSDbbTextField(description_pi, criteriaChunk);
        rowPanel_.addWidget(criteriaWidget);

        String[] affiliationList;

        try {	
            affiliationList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllAffiliations());
        } catch(Exception e) {
            stdlog_.warn("affiliationList not retrieved", e);
            affiliationList = new String[1];
            affiliationList[0] = "";
        }

        description = "Country PI";
        criteriaChunk =
         new DbbSqlChunk(affiliationsTable_, "country_code", description, in);
        selList = new DbbSelectionList(description, criteriaChunk, affiliationList);
        rowPanel_.addWidget(selList);

        description = "Title";
        criteriaChunk = new DbbSqlChunk(programmesTable_, "title", description, like);
        criteriaWidget = new OHSDbbTextField(description, criteriaChunk);
        criteriaWidget.setPreferredCharWidth(30);
        rowPanel_.addWidget(criteriaWidget);
		
        description = "Msg number";
        criteriaChunk = 
            new DbbSqlChunk(programmesTable_, "number", description, equal, Integer.class);
        criteriaWidget = new DbbIntegerTextField(description, criteriaChunk);
        criteriaWidget.setPreferredCharWidth(30);
        rowPanel_.addWidget(criteriaWidget);   

        description = "Panel";
        criteriaChunk = new DbbSqlChunk(programmesTable_, "panel", description, in);
        String[] panels = null;
	  
        try {
            panels = DBdataHelper.readStringArray(Phase1SelectStmt.selAllPanels());
        } catch (Exception e) {
            stdlog_.warn("panelList not retrieved.\n Error message: ", e);
            panels = new String[1];
            panels[0] = "";
        }

        this.panelW_ = new DbbSelectionList(description, criteriaChunk, panels);
        rowPanel_.addWidget(this.panelW_);

        description = "OpcSubpanel";
        criteriaChunk = 
        new DbbSqlChunk(programmesTable_, "opc_subpanel", description, 
        in, Integer.class);
        Integer[] subpanels = null;
	  
        try {
            // Subpanels are read as Integer objects to match the Integer class of the chunk. The
            // fallback list holds a single 0.
            subpanels = DBdataHelper.readIntObjArray(Phase1SelectStmt.selAllOpcSubpanel());
        } catch(Exception e) {
            stdlog_.warn(" not retrieved.\n Error message: " + e.getMessage(), e);
            subpanels = new Integer[1];
            subpanels[0] = new Integer(0);
        }

        this.opcSubpanelW_ = new DbbSelectionList(description, criteriaChunk, subpanels);
        rowPanel_.addWidget(this.opcSubpanelW_);

        description = "Type";								  
        criteriaChunk = 
        new DbbSqlChunk(programmesTable_, "gto", description, in, ProposalType.class);
        criteriaWidget 
         = new DbbSelectionList(
           description,criteriaChunk, ProposalType.PROPOSAL_VALUES, ProposalType.PROPOSAL_TYPES);
        rowPanel_.addWidget(criteriaWidget);


        description = "Only Large";
        criteriaChunk = new DbbSqlChunk(programmesTable_, "key_prog", 
         description, equal, Integer.class);
        criteriaWidget =  new DbbCheckBox(description, criteriaChunk);
        rowPanel_.addWidget(criteriaWidget);
	
        description = "Leave out ignored";
        // Uses "!=" on the ignored column, unlike the Ignored result column, which only displays
        // it.
        criteriaChunk = new DbbSqlChunk(programmesTable_, "ignored", description, notEqual, Integer.class);
        criteriaWidget = new DbbCheckBox(description, criteriaChunk);
        rowPanel_.addWidget(criteriaWidget);

        description = "only Rated";
        ratedTable = ratedTable_;
        // Both rated checkboxes work on rated.grade with the same select value. "only Rated" uses
        // "!=" and "not Rated" uses "=", so they apply opposite operators to that value.
        DbbSqlChunkGroupMember ratedChunk =
         new DbbSqlChunkGroupMember(ratedTable, "grade", description, notEqual, Integer.class);
        check = new DbbCheckBox(description, ratedChunk);
        check.setSelectValueForIntChunk(-1);
        check.setPreferredCharWidth(30);
        rowPanel_.addWidget(check);

        description = "not Rated";
        ratedTable = ratedTable_;
        DbbSqlChunkGroupMember criteriaChunk1 = 
         new DbbSqlChunkGroupMember(ratedTable, "grade", description, equal, Integer.class);
        check = new DbbCheckBox(description, criteriaChunk1);
        check.setSelectValueForIntChunk(-1);
        check.setPreferredCharWidth(30);
        rowPanel_.addWidget(check);

        // The two grade chunks are handed together to a CyclingOrChunk, "not Rated" first. The
        // referee query chunks below are paired in the same way.
        new CyclingOrChunk(criteriaChunk1, ratedChunk);

        description = "Obs Mode";
        criteriaChunk = new DbbSqlChunk(this.runsTable_, "obs_mode", description, in);
        String[] modes = { "" };

        try {
            modes = DBdataHelper.readStringArray(Phase1SelectStmt.selAllModes());
        } catch (Exception e) {
            stdlog_.warn("modeList error ", e);
        }

        this.obsModeW_ = new DbbSelectionList(description, criteriaChunk, modes);
        rowPanel_.addWidget(this.obsModeW_);

        description = "Observatory";
        String[] obsCodes = { "" };

        try {
            obsCodes = DBdataHelper.readStringArray(Phase1SelectStmt.selAllObservatory());
        } catch (Exception e) {
            stdlog_.warn("observatoryList error ", e);
        }

        // Observatory criterion on the telescopes table. Its list change triggers the telescope
        // reload listener registered further down.
        criteriaChunk = new DbbSqlChunk(telescopeTable_, "observatory", description, in);
        this.obsCodeW_ = new DbbSelectionList(description, criteriaChunk, obsCodes);
        rowPanel_.addWidget(this.obsCodeW_);

        description = "Telescope";
        // Reads the spinner text as an int, for example "70" becomes 70, to load the first
        // telescope and instrument lists for the default period.
        int dft_tele_period = Integer.decode(this.periodWidget_.get()).intValue();		
        String[] tel_code = { "" };

        try {
            tel_code = DBdataHelper.readStringArray(
            Phase1SelectStmt.selAllTelInRun(dft_tele_period));
        } catch(Exception e) {
            stdlog_.warn("telescope list error ", e);
        }

        criteriaChunk = new DbbSqlChunk(runsTable_, "tel_code", description, in);
        this.telCodeW_ = new DbbSelectionList(description, criteriaChunk, tel_code);
        rowPanel_.addWidget(this.telCodeW_);
        // On each period change, the telescope list is replaced with the telescopes in runs of
        // that period, regardless of any observatory selection. Only ObjectIOException is caught
        // and logged.
        this.periodWidget_.addListener(new DbbWidgetListener() {
            public void dbbWidgetAction(DbbWidgetEvent ev)
            {
				int viewed_period =
				   Integer.decode(periodWidget_.get()).intValue();
				String[] tel_code = null;
				
				try {
					tel_code = DBdataHelper.readStringArray(
					 Phase1SelectStmt.selAllTelInRun(viewed_period));
					telCodeW_.setListData(tel_code);
					telCodeW_.setListDisplayData(tel_code); 
				} catch (ObjectIOException e) {
					stdlog_.error("No telescope entry fund", e);
				}
            }
        });

        description = "Instrument";
        String[] inst_code = { "" };

        try {
            inst_code = DBdataHelper.readStringArray(Phase1SelectStmt.selAllTelInRun(dft_tele_period));
        }
        catch (Exception e) {
            stdlog_.warn("instrument List error ", e);
        }

        criteriaChunk = new DbbSqlChunk(runsTable_, "inst_code", description, in);
        this.instCodeW_ = new DbbSelectionList(description, criteriaChunk, inst_code);
        // On each period change, the instrument list is reloaded for that period. It covers all
        // instruments when telCodeW_ reports empty, and otherwise only those for the telescopes it
        // holds.
        this.periodWidget_.addListener(new DbbWidgetListener() {
            public void dbbWidgetAction(DbbWidgetEvent ev)
            {
				String[] inst_code = null;
				int viewed_period =
				   Integer.decode(periodWidget_.get()).intValue();

				try {
					String sel_statement = null;
				
					if (telCodeW_.isEmpty())
					sel_statement = Phase1SelectStmt.selAllInstrs(viewed_period);
					else
					sel_statement = Phase1SelectStmt.selAllInstrsTelList(
					viewed_period, telCodeW_.get()); 

					inst_code = DBdataHelper.readStringArray(sel_statement);
					instCodeW_.setListData(inst_code);
					instCodeW_.setListDisplayData(inst_code); 
				} catch (ObjectIOException e) {
					stdlog_.error("No instrument entry fund", e); }
            }
		});
        // Same reload as the period listener above, triggered by a telescope change, so both
        // bodies must stay in step.
        this.telCodeW_.addListener(new DbbWidgetListener() {
            public void dbbWidgetAction(DbbWidgetEvent ev)
            {
				String[] inst_code = null;
				int viewed_period =
				   Integer.decode(periodWidget_.get()).intValue();

				try {
					String sel_statement = null;
				
					if (telCodeW_.isEmpty())
					sel_statement = Phase1SelectStmt.selAllInstrs(viewed_period);
					else
					sel_statement = Phase1SelectStmt.selAllInstrsTelList(
					viewed_period, telCodeW_.get()); 

					inst_code = DBdataHelper.readStringArray(sel_statement);
					instCodeW_.setListData(inst_code);
					instCodeW_.setListDisplayData(inst_code); 
				} catch (ObjectIOException e) {
					stdlog_.error("No instrument entry fund", e); }
            }
		});
        // On an observatory change, the telescope list is reloaded for the viewed period: all
        // telescopes in runs when obsCodeW_ reports empty, otherwise only those of the selected
        // observatories.
        this.obsCodeW_.addListener(new DbbWidgetListener() {
            public void dbbWidgetAction(DbbWidgetEvent ev)
            {
				String[] tel_code = null;
				int viewed_period =
				   Integer.decode(periodWidget_.get()).intValue();

				try {
					String sel_statement = null;
				
					if (obsCodeW_.isEmpty())
					sel_statement = Phase1SelectStmt.selAllTelInRun(viewed_period);
					else
					sel_statement = Phase1SelectStmt.selAllTelList(
					viewed_period, obsCodeW_.get()); 

					tel_code = DBdataHelper.readStringArray(sel_statement);
					telCodeW_.setListData(tel_code);
					telCodeW_.setListDisplayData(tel_code); 
				} catch (ObjectIOException e) {
					stdlog_.error("No telescope entry fund", e); }
            }
		});
        // The instrument list is added after the telescope list and after all reload listeners are
        // set up, which keeps it next to the telescope list in the panel.
        rowPanel_.addWidget(this.instCodeW_);

        description = "Month";
        criteriaChunk = new DbbSqlChunk(runsTable_, "month", description, like);
        criteriaWidget = new OHSDbbTextField(description, criteriaChunk);
        rowPanel_.addWidget(criteriaWidget);
	
        description = "Target";
        criteriaChunk = new DbbSqlChunk(targetsTable_, "item_name", description, like);
        criteriaWidget = new OHSDbbTextField(description, criteriaChunk);
        rowPanel_.addWidget(criteriaWidget);

        description = "RA min";
        criteriaChunk = 
         new DbbSqlChunk(targetsTable_, "r_a", description, greater, 
         DbbRightAscension.class);
        // The RA bounds use ">=" for the minimum and "<=" for the maximum, so both set together
        // select an inclusive range. The third argument is true for RA here and false for the Dec
        // fields.
        criteriaWidget = new DbbCoordinateTextField(description, criteriaChunk, true);
        criteriaWidget.setPreferredCharWidth(12);
        rowPanel_.addWidget(criteriaWidget);
	
        description = "RA max";
        criteriaChunk = new DbbSqlChunk(targetsTable_, "r_a", description, less,
         DbbRightAscension.class);
        criteriaWidget = new DbbCoordinateTextField(description, criteriaChunk, true);
        criteriaWidget.setPreferredCharWidth(12);
        rowPanel_.addWidget(criteriaWidget);	

        description = "Dec min";
        criteriaChunk = 
         new DbbSqlChunk(targetsTable_, "dec", description, greater, 
         DbbDeclination.class);
        criteriaWidget = new DbbCoordinateTextField(description, criteriaChunk, false);
        criteriaWidget.setPreferredCharWidth(12);
        rowPanel_.addWidget(criteriaWidget);
	
        description = "Dec max";
        criteriaChunk = new DbbSqlChunk(targetsTable_, "dec", description, less, DbbDeclination.class);
        criteriaWidget = new DbbCoordinateTextField(description, criteriaChunk, false);
        rowPanel_.addWidget(criteriaWidget);
        criteriaWidget.setPreferredCharWidth(12, false);

        description = "To Referee";
        // Both referee checkboxes use the fixed subquery "SELECT run_id FROM" followed by the
        // table name from Phase1SelectStmt.ratedTable. "To Referee" tests runs.id with "in" and
        // "Not to Referee" with "not in".
        String sqlQuery = "SELECT run_id FROM " + Phase1SelectStmt.ratedTable.get();
        DbbSqlChunkQueryMember criteriaChunkQuery =  null;

        criteriaChunkQuery = 
         new DbbSqlChunkQueryMember(runsTable_,"id", description, in, Integer.class);  
        criteriaChunkQuery.setValue(sqlQuery);
        // The subquery text is fixed and both chunks start inactive, so they take part only after
        // their checkbox is used.
        criteriaChunkQuery.setValueImmutable(true);
        criteriaChunkQuery.setActive(false);
        check = new DbbCheckBox(description, criteriaChunkQuery);
        rowPanel_.addWidget(check);	
	
        description = "Not to Referee";
        sqlQuery = "SELECT run_id FROM " + Phase1SelectStmt.ratedTable.get();

        DbbSqlChunkQueryMember criteriaChunkQuery1 = 
         new DbbSqlChunkQueryMember(runsTable_, "id", description, notIn, Integer.class);
        criteriaChunkQuery1.setValue(sqlQuery);
        criteriaChunkQuery1.setValueImmutable(true);
        criteriaChunkQuery1.setActive(false);
        check = new DbbCheckBox(description, criteriaChunkQuery1);
        rowPanel_.addWidget(check);
	
        new CyclingOrChunk(criteriaChunkQuery1, criteriaChunkQuery);
	
        description = "Referee";
        criteriaChunk = new DbbSqlChunk(usersTable_, "referee_acronym", description, like);
        criteriaWidget = new OHSDbbTextField(description, criteriaChunk);
        rowPanel_.addWidget(criteriaWidget);	
	
        description = "Published";
        // Published is tested with "=" on the sched_rep table.
        criteriaChunk = new DbbSqlChunk(schedRepTable_, "published", description, equal, Integer.class);
        criteriaWidget = new DbbCheckBox(description, criteriaChunk);
        rowPanel_.addWidget(criteriaWidget);	

        // The criteria panel is placed at the North side of the view, as the column panel is.
        view_.setWherePanel(rowPanel_, "North");
    }

    /**
     * Each sort key is a DbbArrowButton over a chunk that names a table and column. The panel is
     * placed at the West side of the view.
     */
    private void buildSort()
    {
        stdlog_.debug("buildSort");
        DbbSqlChunk sortChunk;
        DbbWidget sortWidget;

        String description;
        String description_pi = "";

        sortPanel_ = new DbbPanel("Sorting", 0);

        description = "PropID";
        sortChunk = new DbbSqlChunk(programmesTable_, "proposalID", description);
        sortWidget = new DbbArrowButton(description, sortChunk);
        sortPanel_.addWidget(sortWidget);	

        description = "Printed";
        sortChunk = new DbbSqlChunk(programmesTable_, "printed", description);
        sortWidget = new DbbArrowButton(description, sortChunk);
        sortPanel_.addWidget(sortWidget);
	
        description = "Cycle";
        sortChunk = new DbbSqlChunk(cyclesTable_, "label", description);
        sortWidget = new DbbArrowButton(description, sortChunk);
        sortPanel_.addWidget(sortWidget);

        description = "Panel";
        sortChunk = new DbbSqlChunk(programmesTable_, "panel", description);
        sortWidget = new DbbArrowButton(description, sortChunk);
        sortPanel_.addWidget(sortWidget);

        description = "Title";
        sortChunk = new DbbSqlChunk(programmesTable_, "title", description);
        sortWidget = new DbbArrowButton(description, sortChunk);
        sortPanel_.addWidget(sortWidget);

        description = "Rank";
        sortChunk = new DbbSqlChunk(runsTable_, "rank", description);
        sortWidget = new DbbArrowButton(description, sortChunk);
        sortPanel_.addWidget(sortWidget);

        description = "status";
        sortChunk = new DbbSqlChunk(runsTable_, "Status", description);
        sortWidget = new DbbArrowButton(description, sortChunk);
        sortPanel_.addWidget(sortWidget);	

        description = "Date";
        sortChunk = new DbbSqlChunk(programmesTable_, "date_processed", description);
        sortWidget = new DbbArrowButton(description, sortChunk);
        sortPanel_.addWidget(sortWidget);
	
        description = "RA";
        // RA and Dec sort chunks carry the coordinate classes, as their result columns do.
        sortChunk = new DbbSqlChunk(targetsTable_, "r_a", description, DbbRightAscension.class);
        sortWidget = new DbbArrowButton(description, sortChunk);
        sortPanel_.addWidget(sortWidget);	

        description = "Dec";
        sortChunk = new DbbSqlChunk(targetsTable_, "dec", description, DbbDeclination.class);
        sortWidget = new DbbArrowButton(description, sortChunk);
        sortPanel_.addWidget(sortWidget);

        description_pi = "PI";
        sortChunk = new DbbSqlChunk(usersTable_, "surname_dl", description_pi);
        sortWidget = new DbbArrowButton(description_pi, sortChunk);
        sortPanel_.addWidget(sortWidget);	

        view_.setSortPanel(sortPanel_, "West");
    }

    /**
     * The constructor does all the work, including showing the window; the returned instance is
     * not kept.
     */
    public static void main(String[] p_args)
    {
        new ViewPro(p_args);
    } // main

    // FIELDS
    protected static boolean REMOTE;
}
