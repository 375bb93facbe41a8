/*
 * Builds a Swing query window over the phase-1 proposal database, in which ticked columns,
 * filled-in criteria and sort buttons each carry SQL chunks that the shared DbbView combines into
 * a query. The constructor loads configuration, sets UTC as the default time zone and builds the
 * SQL engine, either locally or over RMI. It then fills three panels (columns, selection criteria,
 * sorting) and a menu bar of actions, all attached to view_. The order of these calls matters: the
 * tables must exist before the engine joins them, buildColumns must create affiliationPeriodChunk_
 * before buildRows reuses it, and the panels must exist before the Options menu stores and
 * reapplies their settings. Listeners on the period, observatory and telescope lists reload the
 * dependent lists from the database whenever a choice changes.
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
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.DelConfigAction;
import org.renvivel.ohs.apps.actions.SaveConfigAction;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbRadioList;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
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
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbbohs.client.DbbCoordinateTextField;
import org.renvivel.ohs.dbbohs.client.DbbDeclination;
import org.renvivel.ohs.dbbohs.client.DbbIntegerTextField;
import org.renvivel.ohs.dbbohs.client.DbbRightAscension;
import org.renvivel.ohs.dbbohs.client.OHSDbbTextField;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObsRun;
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
import org.renvivel.ohs.phrs.actions.ProposalPrintAction;
import org.renvivel.ohs.phrs.actions.ProposalViewAction;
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
import org.renvivel.ohs.phrs.common.OpticonType;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.phrs.common.PrintProposalType;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.phrs.common.ProprietaryTimeDataType;
import org.renvivel.ohs.phrs.common.StarcatDate;

/**
 * All startup work happens in the constructor, which main calls once; the instance then lives only
 * through the frame, the widgets and their listeners. The stdlog_ logger and the REMOTE flag are
 * static fields declared at the end of the class.
 */
public class ViewPro extends OHSApplication {
    public static final String cvsID_ =
            "$Id: ViewPro.java,v 1.86 2004/03/02 15:57:28 devuser Exp $";

    //
    // Variables.
    //

    public final static String DB_ID = "DB ID", RUN_ID = "RunidHide";

    /**
     * Stays as declared unless exactly one command-line argument is given, in which case the
     * constructor stores it here and buildSqlEngine connects to it over RMI.
     */
    public static String RMI_SERVER_URL = "";
    /**
     * Passed to DisplayTextAction as the title of the text display it opens.
     */
    public final static String title_ = "ViewPRO";

    // Default menu action
    ActionSuperclass actionMenuDefault_;

    // Tables
    DbbSqlTable programmesTable_;
    /**
     * Each of these handles is created in buildTables from the database named by
     * phrs.phase1.database, and setSqlDefaults joins them; both run before any panel is built, so
     * every chunk can reference them.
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

    // Main window
    JFrame viewProWin_;

    // The SQL engine
    DbbSqlEngine sqle_;

    // PI affiliation handling, depends on the selected period
    DbbSqlChunk affiliationPeriodChunk_ = null;
    /**
     * The Country PI column checkbox; it stays disabled until the period selection is non-empty,
     * as managed by the listener installed in the constructor.
     */
    DbbWidget affiliationPICheck_;
    /**
     * Set by buildRows; the constructor and the later listeners in buildRows call
     * periodWidget_.get() and getSelectedDataObjects(), so they must not run before buildRows.
     */
    DbbSelectionList periodWidget_ = null;

    // Combos
    DbbSelectionList telCodeW_, instCodeW_, panelW_, opcSubpanelW_, obsModeW_,
            obsCodeW_;

    // Main view and panels
    DbbView view_;
    /**
     * The three panels are also read by ConfigValuesAction and by SaveConfigAction, which store
     * and restore their widget values as named menu configurations.
     */
    DbbPanel colPanel_, rowPanel_, sortPanel_;
    DbbPanel menuPanel_;

    // The helpers configuration file

    String helperConfFile_ = null;

    //
    // INNER CLASSES
    //
    public static class ConfigValuesAction extends ActionSuperclass {

        /**
         * Configuration subtrees holding the saved widget values for the column, row and sort
         * panels; getMenuSetUpFromConfig takes them from the children named cols, rows and sort.
         */
        GTreeNode colNames_;
        GTreeNode rowNames_;
        GTreeNode sortNames_;
        /**
         * The owning window, whose colPanel_, rowPanel_ and sortPanel_ fields are read each time
         * the action fires, so it always acts on the live panels.
         */
        private final ViewPro owner;

        // Constructor
        public ConfigValuesAction(ViewPro owner, JFrame framePanel,
                String label, GTreeNode colNames, GTreeNode rowNames,
                GTreeNode sortNames) {

            // The frame and label go to ActionSuperclass; the label is the text shown for this
            // saved configuration.
            super(framePanel, label);
            this.owner = owner;
            colNames_ = colNames;
            rowNames_ = rowNames;
            sortNames_ = sortNames;
        }

        /**
         * Restores a saved configuration by handing each stored node to its panel's
         * setValueWidgets, first columns, then rows, then sorting.
         */
        public final void actionPerformedImpl(ActionEvent e) {

            owner.colPanel_.setValueWidgets(colNames_);
            owner.rowPanel_.setValueWidgets(rowNames_);
            owner.sortPanel_.setValueWidgets(sortNames_);
        }
    }

    // Sets the hidden run id column whenever one of the run related columns
    // is selected
    private final class CheckBoxListRunListener implements DbbWidgetListener {
        /**
         * The hidden checkbox whose chunk selects runsTable_.id under the RUN_ID label, so the run
         * id is fetched whenever a run-level column is shown.
         */
        private final DbbCheckBox runHideId;
        /**
         * Holds the run-related column checkboxes registered through connectRunHideToWidget; it is
         * a raw Vector, so each element is cast back to DbbCheckBox on use.
         */
        private final Vector widgetList_;

        private CheckBoxListRunListener(DbbCheckBox runHideId) {
            this.runHideId = runHideId;
            widgetList_ = new Vector();
        }

        public void addWidgetList(DbbCheckBox w) {
            widgetList_.add(w);
        }

        /**
         * Recomputes the hidden box from every registered checkbox on each event, not just the one
         * that changed. Example: with Run and Req. Time both ticked, unticking Run still leaves
         * Req. Time selected, so runHideId stays "1"; only when all are clear does it become "0".
         */
        public void dbbWidgetAction(DbbWidgetEvent e) {

            // Starts false so that an empty widget list, or all boxes unticked, sets "0".
            boolean active = false;

            for (int i = 0; i < widgetList_.size(); i++) {
                if (((DbbCheckBox) widgetList_.elementAt(i)).isSelected())
                    active = true;
            }
            if (active)
                runHideId.set("1");
            else
                runHideId.set("0");
            // Fires explicitly because set() alone is not relied on to notify the hidden box's
            // listeners of the new value.
            runHideId.fireDbbWidgetAction();
        }
    }

    //
    // Constructor.
    //
    protected ViewPro(String[] args) {

        // Initialize application
        OHSApplication appl = OHSApplication.getApplication();
        // OHSConfig is a process-wide singleton; parameter files added here are visible to every
        // later getValue call in this class.
        OHSConfig cf = OHSConfig.getInstance();

        // The config file
        try {
            // The path is relative to the working directory; any failure to load it logs and ends
            // the process with exit status 0.
            cf.addParamfile("config/viewpro.cf");
        } catch (Exception exc) {
            stdlog_.error("Error in config file", exc);
            System.exit(0);
        }

        // The description shown to the user combines the build version with the configured
        // database server and phase-1 database name.
        appl.init("ViewPRO", "ViewPRO", ViewProVersion.getVersion() + "  "
                + cf.getValue("phrs.database.server") + "/"
                + cf.getValue("phrs.phase1.database"));

        // The splash stays up while the tables, engine, panels and menus are built, and is
        // disposed just before the main frame is shown.
        SplashScreen splash = new SplashScreen(OHSApplication.getShortDesc()
                + " loading...");
        splash.setVisible(true);
        // Set default timezone to UTC
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        // Pauses for 100 ms after showing the splash; an interrupt during the pause is ignored and
        // startup continues.
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) { // do nothing
        }

        // Try to load additional config file
        try {
            // The helper file stores menu configurations saved from the Options menu. If loading
            // it fails, an empty file (a single blank line) is written at the same path and loaded
            // instead; if even that fails, only an error is logged and startup continues with
            // helperConfFile_ unchanged.
            helperConfFile_ = cf.getValue("phrs.config.configMenu");
            cf.addParamfile(helperConfFile_);
        } catch (Exception exc) {
            stdlog_.info("File: '" + helperConfFile_ + "' does not exist.");

            // If file does not exist, create one
            try {
                // FileWriter creates or truncates the file; the blank line makes it a valid but
                // empty parameter file for addParamfile.
                PrintWriter pp =
                    new PrintWriter(new FileWriter(helperConfFile_));
                stdlog_.info("File: " + helperConfFile_ + " created.");
                pp.println("");
                pp.close();
                cf.addParamfile(helperConfFile_);
            } catch (Exception ex) {
                stdlog_.error("File \"" + helperConfFile_ + "\" not created",
                    ex);
            }
        }
        try {
            // The persistence configuration must be installed first, because initialiseStorage and
            // the local branch of buildSqlEngine both read it through Config.getCfg().
            Config.setCfg(new PhrsPersistCfg());
            initialiseStorage();

            ObjectFactory.setFactory(new ObjectFactory());
            // The pool properties must be set before any database read; the list queries in
            // buildRows are the first users of the pool.
            setupConnectionPool();
            // Phase1SelectStmt, unlike the DbbSqlTable handles, receives both the configured
            // database and owner; it builds the queries that fill the selection lists.
            Phase1SelectStmt.defineTableDb(cf
                    .getValue("phrs.phase1.database"), cf
                    .getValue("phrs.phase1.owner"));
        } catch (Exception exc) {
            stdlog_.error("Error in config file", exc);
            System.exit(0);
        }

        // Set up LookAndFeel
        setLookAndFeel();
        setDefaultGUIResources();

        // The frame is created only after the look and feel and GUI resources are set, so it and
        // its children use them.
        viewProWin_ = new JFrame(OHSApplication.getShortDesc());

        // No argument means a local database session; one argument is taken as the RMI server URL;
        // more than one prints the usage text to the log and exits with status 0.
        int argc = args.length;
        String usage =
                "Usage: ViewPro [rmi_server_url]" + "\n"
                        + " - Example: ViewPro [ //dbbserver.example/DBB"
                        + " ]";

        if (argc > 1) { // wrong number of parameters
            stdlog_.error(usage);
            System.exit(0);
        } else if (argc == 1) { // local or remote usage?
            REMOTE = true;
            RMI_SERVER_URL = args[0];
        } else {
            REMOTE = false;
        }

        // Closing the window does nothing on its own; the ViewProClosure listener added next
        // receives the window events and decides what happens on close.
        viewProWin_.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        ViewProClosure wl = new ViewProClosure(this);

        viewProWin_.addWindowListener(wl);

        // Initialise main components
        buildTables();
        // The engine is built after buildTables because setSqlDefaults joins those tables, and
        // view_ is built after the engine because DbbView is constructed from sqle_.
        buildSqlEngine();
        view_ = new DbbView(sqle_);

        // Build columns, rows, sort and menus to be displayed inside the main
        // window
        buildColumns();
        // buildRows must follow buildColumns: the Country PI criterion reuses
        // affiliationPeriodChunk_, which only buildColumns creates, and buildRows also sets
        // periodWidget_, which the listener below needs.
        buildRows();
        buildSort();
        // The menu comes after the three panels because createOptMenu gives them to
        // SaveConfigAction and immediately applies the configured default layout to them.
        buildMenu();

        // Table appearance is applied after the panels exist, from the phrs.viewpro.table
        // configuration node.
        configViewAppearance();

        // Keeps the Country PI column tied to the period choice. Example: with periods 70 and 71
        // selected the list is non-empty, so the checkbox is enabled; after all periods are
        // cleared it is reset, its action is fired so the view drops that column, and only then is
        // it disabled.
        DbbWidgetListener dbbList = new DbbWidgetListener() {
            public void dbbWidgetAction(DbbWidgetEvent e) {

                int period;

                // The selection list stores its data objects as Integers, as built from
                // periodArray in buildRows, so the first element can be unwrapped with intValue.
                Object[] perList =
                    (Object[]) periodWidget_.getSelectedDataObjects();

                if (perList.length != 0) {
                    period = ((Integer) perList[0]).intValue();
                    affiliationPICheck_.setEnabled(true);
                } else {
                    // Reset and fire come before setEnabled(false), so the cleared value is
                    // propagated while the widget is still active.
                    affiliationPICheck_.reset();
                    affiliationPICheck_.fireDbbWidgetAction();
                    affiliationPICheck_.setEnabled(false);
                }
            }
        };

        // The PI country column is enabled only when a period is selected
        periodWidget_.addListener(dbbList);

        // Render the DbbView visible
        viewProWin_.getContentPane().add(view_);

        // Application display button
        String displayText = "Display Text";
        // The button opens DisplayTextAction on view_, titled with title_, and is placed among the
        // view's summary buttons.
        JButton displayTextBtn = new JButton(displayText);
        displayTextBtn.addActionListener(new DisplayTextAction(viewProWin_,
                view_, title_, displayText));
        view_.addSummaryButton(displayTextBtn);

        // Both id columns are always fetched, DB_ID as a default column set in setSqlDefaults and
        // RUN_ID through the hidden run checkbox, but neither is shown in the result table.
        view_.getTable().hideColumn(RUN_ID);
        view_.getTable().hideColumn(DB_ID);
        // When a default action has been set, it is run directly with a synthetic event whose
        // source is the action itself, id 0 and an empty command, so no user click is needed.
        if (actionMenuDefault_ != null) {
            actionMenuDefault_
                    .actionPerformedImpl(new ActionEvent(actionMenuDefault_, 0,
                            ""));
        }

        // The splash is hidden and disposed before pack, so the main frame is sized and shown on
        // its own.
        splash.setVisible(false);
        splash.dispose();
        splash = null;
        viewProWin_.pack();
        viewProWin_.setVisible(true);
    }

    /**
     * Registers OpcDbaseMgr as the storage manager for Media.PHASE1_DB; an ObjectIOException
     * reaches the constructor's catch block, which logs it and exits.
     */
    private static void initialiseStorage() throws ObjectIOException {

        PhrsObjectManager.getObjectManager().setStorageManager(
            Media.PHASE1_DB, new OpcDbaseMgr());

    }

    /**
     * Reads the phrs.viewpro.table node and hands it to the result table, which sets its graphic
     * properties from the node's children.
     */
    private void configViewAppearance() {

        OHSConfig cf = OHSConfig.getInstance();
        GTreeNode tableConfig = cf.getNode("phrs.viewpro.table");

        // browse through the children of tableConfig and customize the graphic
        // properties of the DbbTable
        view_.getTable().setGraphicProperties(tableConfig);

    }

    //
    // Private methods.
    //
    //
    private void buildTables() {
        stdlog_.debug("buildTables");

        // Every table is looked up in the database named by phrs.phase1.database; the field names
        // used here are the ones setSqlDefaults and the build methods refer to.
        String dbName =
            OHSConfig.getInstance().getValue("phrs.phase1.database");
        String dbOwner = "";

        programmesTable_ = new DbbSqlTable(dbName, dbOwner, "obs_programmes");
        instSetupTable_ = new DbbSqlTable(dbName, dbOwner, "ins_setup");
        runsTable_ = new DbbSqlTable(dbName, dbOwner, "obs_runs");
        telescopeTable_ = new DbbSqlTable(dbName, dbOwner, "opc_telescopes");
        ratedTable_ = new DbbSqlTable(dbName, dbOwner, "rated");
        usersTable_ = new DbbSqlTable(dbName, dbOwner, "eso_users");
        proposedTable_ = new DbbSqlTable(dbName, dbOwner, "proposed");
        schedRepTable_ = new DbbSqlTable(dbName, dbOwner, "sched_rep");
        targetsTable_ = new DbbSqlTable(dbName, dbOwner, "targets");
        affiliationsTable_ =
                new DbbSqlTable(dbName, dbOwner, "user_affiliations");
    }

    //
    // Build menus.
    //
    private void buildMenu() {
        // With phrs.viewpro.showMenu false only the File and Options menus are added; menus appear
        // left to right in the order they are added here.
        stdlog_.debug("buildMenu");

        boolean showMenu =
            OHSConfig.getInstance().getBoolean("phrs.viewpro.showMenu");

        // The raised bevel border is purely visual; the bar is then given to view_ rather than to
        // the frame.
        JMenuBar menubar = new JMenuBar();
        menubar.setBorder(new BevelBorder(BevelBorder.RAISED));

        createFileMenu(menubar);
        if (showMenu) {
            createProposalMenu(menubar);
            createRunMenu(menubar);
            createOpcMenu(menubar);
            createCutoffMenu(menubar);
            createScheduleMenu(menubar);
            createSubmissionMenu(menubar);
        }
        createOptMenu(menubar);
        view_.setMenuBar(menubar);
    }

    //
    // createFileMenu - create a single 'File' menu with the essential menu
    // items.
    //
    private void createFileMenu(JMenuBar menubar) {

        // Holds only the Quit item, which is built on ViewProClosure3 with this window and its
        // frame.
        JMenu fileMenu = new JMenu("File");
        stdlog_.debug("createFileMenu");

        // Exit item
        JMenuItem menuItem =
            fileMenu.add(new ViewProClosure3(this, viewProWin_, "Quit"));
        // The item gets Q as its mnemonic and Ctrl+Q as its accelerator.
        menuItem.setMnemonic('Q');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
            InputEvent.CTRL_MASK, false));

        // Add to menu bar
        menubar.add(fileMenu);
    }

    //
    // createOpcMenu - create the 'Opc' menu.
    //
    private void createOpcMenu(JMenuBar menubar) {

        // Create menu and add its items
        JMenu opcMenu = new JMenu("Opc");
        // Only the subpanel distribution item gets a shortcut (O and Ctrl+O); the items
        // constructed with view_ are the ones that can reach the current result table.
        JMenuItem menuItem = null;

        menuItem =
            opcMenu.add(new SubpanelDistrAction(viewProWin_,
                "OPC subpanel distr..."));
        menuItem.setMnemonic('O');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
            InputEvent.CTRL_MASK, false));

        opcMenu.add(new CheckPanelDistrAction(viewProWin_,
            "Check panel distribution..."));

        opcMenu.add(new RefereeDistrAction(viewProWin_,
            "Distribute referees..."));

        opcMenu.add(new CheckRefDistrAction(viewProWin_,
            "Check referees distribution..."));

        opcMenu.add(new ShowRefereeAction(viewProWin_, view_,
            "Show referees..."));

        opcMenu.add(new ChangeRefereeAction(viewProWin_, view_,
            "Add change referees..."));

        opcMenu
                .add(new ChangeRefRatingAction(viewProWin_, view_,
                    "Reassign card..."));

        opcMenu.add(new DelRefereesAction(viewProWin_, view_,
            "Remove referees "));

        opcMenu.add(new ShowNotRatedRun(viewProWin_,
            "Show not rated runs..."));

        menubar.add(opcMenu);
    }

    //
    // createScheduleMenu -
    //
    private void createScheduleMenu(JMenuBar menubar) {

        // Both schedule actions receive only the frame, not view_.
        JMenu scheduleMenu = new JMenu("Schedule");

        scheduleMenu.add(new LettersAction(viewProWin_, "Send letters..."));

        scheduleMenu.add(new WotAction(viewProWin_,
            "Send RC/CC notification..."));

        menubar.add(scheduleMenu);
    }

    //
    // createSubmissionMenu -
    //
    private void createSubmissionMenu(JMenuBar menubar) {

        // A single item that opens the submission messages.
        JMenu messageMenu = new JMenu("Proposal Submission");

        messageMenu.add(new MsgAction(viewProWin_, "Show Messages..."));

        menubar.add(messageMenu);
    }

    //
    // createCutoffMenu -
    //
    private void createCutoffMenu(JMenuBar menubar) {

        // The two set-selected items receive view_ so they can act on the rows currently selected
        // in the table.
        JMenu cutoffMenu = new JMenu("Cut-Off");

        cutoffMenu.add(new DefCutOffAction(viewProWin_, view_,
            "Post-Opc schedule..."));

        cutoffMenu.add(new SetCutOffAboveAction(viewProWin_, view_,
            "Set selected above"));

        cutoffMenu.add(new SetCutOffBelowAction(viewProWin_, view_,
            "Set selected below"));

        menubar.add(cutoffMenu);
    }

    //
    // createRunMenu -
    //
    private void createRunMenu(JMenuBar menubar) {

        // Holds the telescope/instrument change, scheduled flag and proprietary time actions, all
        // working on the view.
        JMenu runMenu = new JMenu("Run");

        runMenu.add(new ChangeTelInstrAction(viewProWin_, view_,
            "New telescope/instrument"));
        menubar.add(runMenu);

        runMenu.add(new ScheduleAction(viewProWin_, view_, "Mark as scheduled"));

        runMenu
                .add(new UnscheduleAction(viewProWin_, view_,
                    "Mark as non-scheduled"));

        // Adding a menu that is already on the bar moves it instead of duplicating it, because a
        // Swing component has only one parent, so a single Run menu appears.
        menubar.add(runMenu);

        runMenu.add(new ProprietaryPeriodAction(viewProWin_, view_,
            "Change proprietary time"));

        menubar.add(runMenu);

    }

    //
    // createProposalMenu -
    //
    private void createProposalMenu(JMenuBar menubar) {

        // Most items receive view_ and act on the selected proposals; the main ones get a letter
        // mnemonic and a Ctrl shortcut.
        JMenu proposalMenu = new JMenu("Proposal");

        // get the properties
        OHSConfig cf = OHSConfig.getInstance();

        // Set ignored
        JMenuItem menuItem =
            proposalMenu.add(new IgnoredAction(viewProWin_, view_,
                "Set ignored"));
        menuItem.setMnemonic('E');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
            InputEvent.CTRL_MASK, false));

        // "un-ignore"
        menuItem =
            proposalMenu.add(new IgnoredUnsetAction(viewProWin_, view_,
                "Unset ignored"));
        menuItem.setMnemonic('U');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,
            InputEvent.CTRL_MASK, false));

        // Change OPC panel
        menuItem =
            proposalMenu.add(new ChangePanelAction(viewProWin_, view_,
                "Change panel"));
        menuItem.setMnemonic('C');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
            InputEvent.CTRL_MASK, false));

        // Change email
        proposalMenu.add(new EditMailProgAction(viewProWin_, view_, "Change email"));

        proposalMenu.add(new EditTitleProgAction(viewProWin_, view_, "Change title"));

        // Change proposal type
        menuItem =
            proposalMenu.add(new ChangeTypeProgAction(viewProWin_, view_,
                "Change type"));
        menuItem.setMnemonic('T');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
            InputEvent.CTRL_MASK, false));

        // Printed item
        proposalMenu.add(new PrintedAction(viewProWin_, view_, "Set printed"));

        // Printed unset
        proposalMenu
                .add(new PrintedUnsetAction(viewProWin_, view_, "Unset printed"));

        proposalMenu.addSeparator();

        // Show item proposal
        menuItem =
            proposalMenu.add(new ProposalViewAction(viewProWin_, view_, "Show"));
        menuItem.setMnemonic('S');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
            InputEvent.CTRL_MASK, false));
        // Submission printing item
        menuItem =
            proposalMenu.add(new ProposalPrintAction(viewProWin_, view_,
                "Print Submission"));
        menuItem.setMnemonic('P');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
            InputEvent.CTRL_MASK, false));

        // Normal printing item
        menuItem =
            proposalMenu.add(new ShowProposalAction(viewProWin_, view_,
                "Print Normal", "printNormal"));
        menuItem.setMnemonic('R');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
            InputEvent.CTRL_MASK, false));

        // Send item
        menuItem =
            proposalMenu.add(new SendProposalAction(viewProWin_, view_,
                "Send to"));
        menuItem.setMnemonic('S');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
            InputEvent.CTRL_MASK, false));

        // Send remainder item
        proposalMenu.add(new SendRemainderToProposalEmail(viewProWin_, view_,
            "Send Remainder"));

        proposalMenu.add(new MissingFigPropAction(viewProWin_, view_,
            "Show missing fig."));

        // The Manage Sources submenu is nested inside Proposal only when
        // phrs.viewpro.showManageSources is true.
        if (cf.getBoolean("phrs.viewpro.showManageSources"))
            createManageMenu(proposalMenu);

        menubar.add(proposalMenu);
    }

    //
    // createManageMenu - create a sources manager menu
    //

    private void createManageMenu(JMenu proposalMenu) {
        // The submenu is attached to the proposal menu first and filled afterwards; its items are
        // grouped, with separators, into latex, figure and combined latex-and-figure actions.
        JMenu managemnetMenu = new JMenu("Manage Sources");
        proposalMenu.add(managemnetMenu);

        // latex sources
        managemnetMenu.add(new GetLatex(viewProWin_, view_, "Get latex"));
        managemnetMenu.add(new InsertLatex(viewProWin_, view_, "Insert latex"));

        managemnetMenu.addSeparator();

        // figures
        managemnetMenu.add(new GetFigure(viewProWin_, view_, "Get figure"));
        managemnetMenu
                .add(new InsertFigure(viewProWin_, view_, "Insert figure"));

        managemnetMenu
                .add(new ReplaceFigure(viewProWin_, view_, "Replace figure"));

        managemnetMenu.addSeparator();

        managemnetMenu.add(new GetLatexAndFigures(viewProWin_, view_,
            "Get Latex & Pictures"));
    }

    //
    // createOptMenu -
    //
    private void createOptMenu(JMenuBar menubar) {

        // Saved layouts are written to helperConfFile_ under the start.phrs.viewpro.menu key; a
        // missing helper file at startup was already replaced in the constructor.
        JMenu optionsMenu = new JMenu("Options");

        // Save the current configuration as a new menu item
        SaveConfigAction save_action =
            new SaveConfigAction(viewProWin_, optionsMenu, rowPanel_,
                colPanel_, sortPanel_, "start.phrs.viewpro.menu",
                helperConfFile_, "Save new", false);
        optionsMenu.add(save_action);

        // Delete menu item
        DelConfigAction del_action =
            new DelConfigAction(viewProWin_, optionsMenu,
                "start.phrs.viewpro.menu", helperConfFile_, "Delete", false);
        // The delete action is given the save action's menu map, so it can find the items that the
        // save action added.
        del_action.setMenuMap(save_action.getMenuMap());
        optionsMenu.add(del_action);

        optionsMenu.addSeparator();

        // Load the configured menus and apply the default one
        save_action.addMenus("phrs.viewpro.menu");
        save_action.addMenus("start.phrs.viewpro.menu");

        // The default named by phrs.viewpro.menuDefault is applied once the entries are loaded, so
        // the panels open already set up.
        save_action.applyDefault("phrs.viewpro.menuDefault");

        menubar.add(optionsMenu);
    }

    //
    // getMenuSetUpFromConfig -
    //
    ActionSuperclass getMenuSetUpFromConfig(GTreeNode menus, String MenuLabel) {

        // Takes the cols, rows and sort children of one menu node and wraps them in a
        // ConfigValuesAction labelled MenuLabel, bound to this window.
        GTreeNode cNode = menus.getChild("cols");
        GTreeNode rNode = menus.getChild("rows");
        GTreeNode sNode = menus.getChild("sort");

        return new ConfigValuesAction(this, viewProWin_, MenuLabel, cNode,
            rNode, sNode);
    }

    protected void setPanelDefConfiguration(DbbPanel panel) {

        // Makes every widget of the panel visible again, then repaints and validates the whole
        // view before the panel itself.
        stdlog_.debug("Reset to default configuration");

        DbbWidget[] widgets = null;
        if (panel != null) {
            widgets = panel.getAllWidgets();
        }

        stdlog_.debug("number widgets:" + widgets.length);
        for (int i = 0; i < widgets.length; i++) {
            widgets[i].setVisible(true);
        }

        view_.repaint();
        view_.validate();
        panel.repaint();
        panel.validate();
    }

    //
    // setPanelConfiguration - Shows only the widgets with the given labels
    // and sets their values.
    //
    protected void setPanelConfiguration(DbbPanel panel, String[] labels,
            String[] values) {

        // Each widget is hidden first and shown again only if its label text exactly matches an
        // entry in labels; values[j] is applied only when values is non-null and has an entry at
        // j. Example: labels {"PI","Title"} with values {"abc"} sets PI to "abc" and shows it,
        // shows Title unchanged, and hides the rest.
        stdlog_.debug("Modifying panel configuration");

        DbbWidget[] widgets = null;
        if (panel != null) {
            widgets = panel.getAllWidgets();
        }

        for (int i = 0; i < widgets.length; i++) {
            widgets[i].setVisible(false);
            for (int j = 0; j < labels.length; j++) {
                // The match is exact, leading spaces included, so the row labelled " Scheduled"
                // must be given with its space.
                if (widgets[i].getLabel().getText().equals(labels[j])) {
                    if (values != null && values.length > j)
                        widgets[i].set(values[j]);
                    widgets[i].setVisible(true);
                }
            }
        }

        panel.repaint();
        panel.validate();
    }

    //
    // setupConnectionPool - Sets the init properties of the connection pool.
    //
    private void setupConnectionPool() {

        // Sets a pool of size 1, with timeout "0" and reopen "F"; the values are passed as strings
        // to ConnectionPool.
        Properties poolProps = new Properties();
        poolProps.put("conn.pool.size", "1");
        poolProps.put("conn.pool.timeout", "0");
        poolProps.put("conn.pool.reopen", "F");

        // setInitProperties returns false when the pool is already in use; the new properties are
        // then dropped and only an error is logged.
        if (!ConnectionPool.setInitProperties(poolProps)) {

            stdlog_.error("Warning: init properties ignored, connection pool "
                    + "already in use.");
        }
    }

    //
    // Build the DbbSqlEngine, remote via RMI or local.
    //
    private void buildSqlEngine() {

        try {
            stdlog_.debug("buildSqlEngine");

            // The remote branch builds a DbbLocalEngine from RMI_SERVER_URL; the local branch
            // opens a DbbSession from the persistence URL plus the configured server, user id and
            // decrypted password, with query logging off.
            if (REMOTE) {
                stdlog_.debug("Connecting the server via RMI: <" + RMI_SERVER_URL
                                + ">");

                sqle_ = new DbbLocalEngine(RMI_SERVER_URL);
                stdlog_.info("Server connected: <" + RMI_SERVER_URL + ">");
            } else {
                stdlog_.debug("Connecting to the database");

                OHSConfig cf = OHSConfig.getInstance();

                DbbSession session =
                    new DbbSession(Config.getCfg().getUrl(null), cf
                            .getValue("phrs.database.server"), cf
                            .getValue("phrs.database.userid"), Encrypt
                            .deCrypt(cf.getValue("phrs.database.password")));

                boolean logQueries = false;
                sqle_ = new DbbSqlEngineImpl(session, logQueries);
            }

            // set the default "SELECT[default]" columns
            setSqlDefaults();

        } catch (Exception excpt) {
            stdlog_.error("Cannot set up the sql engine", excpt);
            System.exit(0);
        }

    }

    //
    // setSqlDefaults
    //
    private void setSqlDefaults() throws Exception {

        // The programme id, labelled DB_ID, is registered as a default column, so it is in every
        // result; the constructor hides it from the table.
        DbbSqlChunk dbId =
            new DbbSqlChunk(programmesTable_, "id", DB_ID);
        sqle_.addDefaultColumnsChunk(dbId);

        // Each call links a key column of one table to a column of another. obs_programmes is
        // joined to targets, obs_runs and proposed; obs_runs to ins_setup, rated, opc_telescopes
        // and sched_rep; and eso_users to rated, user_affiliations and proposed.
        sqle_.addJoinCondition(runsTable_, "id", instSetupTable_, "run_id");

        sqle_.addJoinCondition(usersTable_, "id", ratedTable_, "user_id");

        sqle_.addJoinCondition(runsTable_, "id", ratedTable_, "run_id");

        sqle_.addJoinCondition(runsTable_, "tel_code", telescopeTable_, "code");

        sqle_
                .addJoinCondition(usersTable_, "id", affiliationsTable_,
                    "user_id");

        sqle_.addJoinCondition(usersTable_, "id", proposedTable_, "user_id");

        sqle_.addJoinCondition(programmesTable_, "id", targetsTable_,
            "programme_id");

        sqle_.addJoinCondition(programmesTable_, "id", runsTable_,
            "programme_id");

        sqle_.addJoinCondition(programmesTable_, "id", proposedTable_,
            "programme_id");

        sqle_.addJoinCondition(runsTable_, "id", schedRepTable_, "run_id");
    }

    //
    // getSqlOperator -
    //
    private DbbSqlOperator getSqlOperator(String operatorName) {

        // Returns null, after logging a warning, when the operator cannot be built, so a failed
        // operator reaches the chunk as null.
        DbbSqlOperator op = null;

        try {
            op = new DbbSqlOperator(operatorName);
        } catch (Exception excpt) {
            stdlog_.warn("", excpt);
        }
        return op;
    }

    //
    // build panel of columns.
    //
    private void buildColumns() {

        stdlog_.debug("buildColumns");

        final String noValue = "";
        final String noDescription = "";

        // Selected columns panel.
        colPanel_ = new DbbPanel("Selected Columns", 10);
        // Each column entry pairs a DbbSqlChunk (table, column and header label, sometimes with a
        // type class that converts the value) with a checkbox that adds it to the query.
        colPanel_.setAdjLabelLength(0);

        String optionLabel;

        // Define SQL engine objects.
        DbbSqlTable table;
        String column;
        DbbSqlChunk chunk;
        // The "=" operator is shared by the pi_flag, affiliation period and target coordinate
        // chunks built below.
        DbbSqlOperator op = getSqlOperator("=");

        // Programme label column
        table = programmesTable_;
        column = "proposalID";
        optionLabel = "PropID";
        DbbCheckBox widget;
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Run label column
        table = runsTable_;
        column = "run_desc";
        optionLabel = "Run";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Hidden run-id column with Integer type; its label is RUN_ID, which the constructor uses
        // to hide the column in the table.
        DbbCheckBox runHide =
            new DbbCheckBox(RUN_ID, new DbbSqlChunk(runsTable_, "id", RUN_ID,
                    Integer.class));

        // One listener instance serves every run-level checkbox: Run, Req. Time, OPC Ass. Time,
        // Sched. Time, Remarks, Sched. Date From and Sched. Date To.
        final CheckBoxListRunListener tls = new CheckBoxListRunListener(
                runHide);
        connectRunHideToWidget(widget, tls);

        // Period label column
        table = programmesTable_;
        column = "period";
        optionLabel = "Period";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Opticon label column
        table = programmesTable_;
        column = "flags";
        optionLabel = "Opticon";
        chunk = new DbbSqlChunk(table, column, optionLabel, OpticonType.class);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Cycle label column
        table = programmesTable_;
        column = "cycle_id";
        optionLabel = "Cycle";
        chunk =
            new DbbSqlChunk(table, column, optionLabel, CycleConvertType.class);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Printed
        table = programmesTable_;
        column = "printed";
        optionLabel = "Printed";
        chunk =
            new DbbSqlChunk(table, column, optionLabel, PrintProposalType.class);
        widget = new DbbCheckBox(optionLabel, chunk);

        colPanel_.addWidget(widget);

        // PI
        table = usersTable_;
        column = "surname_dl";
        optionLabel = "PI";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);

        // Restricts the users to the PI of the programme
        table = proposedTable_;
        column = "pi_flag";
        // The condition pi_flag = "0" on proposed is added to the PI column. The same chunk object
        // is also added to pwd PI and Country PI, so a change to its value affects all three,
        // while id PI builds its own copy.
        DbbSqlChunk piFlagChunk =
            new DbbSqlChunk(table, column, optionLabel, op, Integer.class);
        piFlagChunk.setValue("0");

        widget.addSqlChunk(piFlagChunk);
        colPanel_.addWidget(widget);

        // Pi id
        table = usersTable_;
        column = "id";
        optionLabel = "id PI";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);

        table = proposedTable_;
        column = "pi_flag";
        chunk = new DbbSqlChunk(table, column, optionLabel, op, Integer.class);
        chunk.setValue("0");

        widget.addSqlChunk(chunk);
        colPanel_.addWidget(widget);

        // Pi password
        table = usersTable_;
        column = "item_password";
        optionLabel = "pwd PI";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);

        widget.addSqlChunk(piFlagChunk);
        colPanel_.addWidget(widget);

        // Pi email
        table = programmesTable_;
        column = "email_address";
        optionLabel = "email PI";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);

        colPanel_.addWidget(widget);

        // Affiliations column
        table = affiliationsTable_;
        column = "country_code";
        optionLabel = "Country PI";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        // Stored in a field because the constructor's period listener enables, resets and disables
        // it.
        affiliationPICheck_ = new DbbCheckBox(optionLabel, chunk);

        affiliationPICheck_.setToolTipText("period selection must be applied");

        // affiliation period must match the programme period
        affiliationPeriodChunk_ =
            new DbbSqlChunk(table, "period", optionLabel, op, Integer.class);
        // The value is the programme table's name followed by ".period", a column reference, so
        // the affiliation period is compared with each programme's own period rather than with a
        // literal.
        affiliationPeriodChunk_.setValue(programmesTable_.get() + ".period");

        affiliationPICheck_.addSqlChunk(piFlagChunk);
        // Besides its own column, the Country PI checkbox adds two conditions: the PI restriction
        // and the period match.
        affiliationPICheck_.addSqlChunk(affiliationPeriodChunk_);

        colPanel_.addWidget(affiliationPICheck_);
        // Disabled at start; it becomes usable only after a period is selected.
        affiliationPICheck_.setEnabled(false);

        // Title column
        table = programmesTable_;
        column = "title";
        optionLabel = "Title";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // number column
        table = programmesTable_;
        column = "number";
        optionLabel = "Msg number";
        DbbSqlChunk receivedChunk = new DbbSqlChunk( table, column, optionLabel );
        widget = new DbbCheckBox( optionLabel, receivedChunk );
        colPanel_.addWidget( widget );

        // Panel column
        table = programmesTable_;
        column = "panel";
        optionLabel = "Panel";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Opc subpanel column
        table = programmesTable_;
        column = "opc_subpanel";
        optionLabel = "OpcSubpanel";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Proposal type column
        table = programmesTable_;
        column = "gto";
        optionLabel = "Type";
        // Columns given a type class, such as ProposalType, DecimalType or StarcatDate, pass that
        // class to the chunk along with table, column and label.
        chunk = new DbbSqlChunk(table, column, optionLabel, ProposalType.class);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Ignored column
        table = programmesTable_;
        column = "ignored";
        optionLabel = "Ignored";
        chunk =
            new DbbSqlChunk(table, column, optionLabel, java.lang.Boolean.class);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        table = programmesTable_;
        column = "date_processed";
        optionLabel = "Date Proc";
        chunk = new DbbSqlChunk(table, column, optionLabel, StarcatDate.class);
        widget = new DbbCheckBox(optionLabel, chunk);

        colPanel_.addWidget(widget);
        // Observatory column
        table = telescopeTable_;
        column = "observatory";
        optionLabel = "Observatory";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Telescope column
        table = runsTable_;
        column = "tel_code";
        optionLabel = "Telescope";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Instrument label column
        table = runsTable_;
        column = "inst_code";
        optionLabel = "Instrument";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Obs mode
        table = runsTable_;
        column = "obs_mode";
        optionLabel = "Obs Mode";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // requested column
        table = runsTable_;
        column = "requested_time";
        optionLabel = "Req. Time";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        // Registered with the run listener, so ticking Req. Time also ticks the hidden run-id
        // column.
        connectRunHideToWidget(widget, tls);
        colPanel_.addWidget(widget);

        // OPC Assigned
        table = runsTable_;
        column = "assigned_time";
        optionLabel = "OPC Ass. Time";
        chunk = new DbbSqlChunk(table, column, optionLabel, DecimalType.class);
        widget = new DbbCheckBox(optionLabel, chunk);
        connectRunHideToWidget(widget, tls);
        colPanel_.addWidget(widget);

        // Schedule report nights
        table = schedRepTable_;
        column = "nights";
        optionLabel = "Sched. Time";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        connectRunHideToWidget(widget, tls);
        colPanel_.addWidget(widget);

        // Schedule report remarks
        table = schedRepTable_;
        column = "remarks";
        optionLabel = "Remarks";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        connectRunHideToWidget(widget, tls);
        colPanel_.addWidget(widget);

        // Schedule report date from
        table = schedRepTable_;
        column = "from_date";
        optionLabel = "Sched. Date From";
        chunk =
            new DbbSqlChunk(table, column, optionLabel, StarcatDate.class);
        widget = new DbbCheckBox(optionLabel, chunk);
        connectRunHideToWidget(widget, tls);
        colPanel_.addWidget(widget);

        // Schedule report date to
        table = schedRepTable_;
        column = "to_date";
        optionLabel = "Sched. Date To";
        chunk = new DbbSqlChunk(table, column, optionLabel, StarcatDate.class);
        widget = new DbbCheckBox(optionLabel, chunk);
        connectRunHideToWidget(widget, tls);
        colPanel_.addWidget(widget);

        // Month column
        table = runsTable_;
        column = "month";
        optionLabel = "Month";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Proprietary period
        table = runsTable_;
        column = "proprietary_time";
        optionLabel = "Proprietary Time";
        chunk =
            new DbbSqlChunk(table, column, optionLabel,
                    ProprietaryTimeDataType.class);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Grade column
        table = runsTable_;
        column = "grade";
        optionLabel = "Grade";
        chunk = new DbbSqlChunk(table, column, optionLabel, DecimalType.class);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // rank column
        table = runsTable_;
        column = "rank";
        optionLabel = "Rank";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Status column
        table = runsTable_;
        column = "status";
        optionLabel = "Status";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Scheduled column
        table = runsTable_;
        column = "scheduled";
        optionLabel = "Scheduled";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Referee id column
        table = ratedTable_;
        column = "user_id";
        optionLabel = "Referee id";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Target name column
        table = targetsTable_;
        column = "item_name";
        optionLabel = "Target";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Target RA column
        table = targetsTable_;
        column = "r_a";
        optionLabel = "Target RA";
        // RA and Dec columns carry the "=" operator and a coordinate type class; as column chunks
        // they are only selected.
        chunk =
            new DbbSqlChunk(table, column, optionLabel, op,
                    DbbRightAscension.class);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Target dec column
        table = targetsTable_;
        column = "dec";
        optionLabel = "Target Dec";
        chunk =
            new DbbSqlChunk(table, column, optionLabel, op, DbbDeclination.class);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Instrument setup param name
        table = instSetupTable_;
        column = "param_name";
        optionLabel = "Instr Set Name";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Instrument setup param value
        table = instSetupTable_;
        column = "param_value";
        optionLabel = "Instr Set Value";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbCheckBox(optionLabel, chunk);
        colPanel_.addWidget(widget);

        // Added last and hidden, so the user cannot tick it; its value comes only from
        // CheckBoxListRunListener.
        colPanel_.addWidget(runHide);
        runHide.setVisible(false);
        // The columns panel sits at the north of the view.
        view_.setColumnsPanel(colPanel_, "North");

    }

    /**
     * Both steps are needed: the list entry lets the listener count the box among the run columns,
     * and the listener registration makes toggling it trigger the recount.
     */
    private void connectRunHideToWidget(DbbCheckBox cb,
            CheckBoxListRunListener tls) {

        tls.addWidgetList(cb);
        cb.addListener(tls);

    }

    //
    // Build panel of selection criteria.
    //
    private void buildRows() {
        stdlog_.debug("buildRows");

        // Define operators
        DbbSqlOperator op1 = null, op2 = null, op3 = null, op4 = null, op5 =
                null, op6 = null, op7 = null;

        final String noValue = "";
        final String noDescription = "";

        OHSConfig cf = OHSConfig.getInstance();

        // Selection criteria panel.
        String panelTitle = "Selection Criteria";
        rowPanel_ = new DbbPanel(panelTitle, 4);

        rowPanel_.setAdjLabelLength(0);

        // All operators are built in one try, so if one constructor throws, that operator and the
        // ones after it stay null.
        try {
            op1 = new DbbSqlOperator("=");
            op2 = new DbbSqlOperator("!=");
            op3 = new DbbSqlOperator("LIKE");
            op4 = new DbbSqlOperator("in");
            op5 = new DbbSqlOperator("not in");
            op6 = new DbbSqlOperator("<=");
            op7 = new DbbSqlOperator(">=");
        } catch (Exception excpt) {
            stdlog_.warn("", excpt);
        }

        // Define SQL engine objects.
        DbbSqlTable table;
        String column;
        DbbSqlChunk chunk;
        String optionLabel;
        DbbWidget widget;

        // Period
        table = programmesTable_;
        column = "period";
        optionLabel = "Period";
        // Periods use the "in" operator with Integer values, so several periods can be selected at
        // once.
        chunk = new DbbSqlChunk(table, column, optionLabel, op4, Integer.class);

        // Only periods from phrs.min.period upward are offered, 60 when the key is absent.
        int minPeriod = cf.getInteger("phrs.min.period", 60);

        // If the database read fails, the list falls back to this single entry and the failure is
        // only logged as a warning.
        Integer[] periodArray = { 0 };
        try {
            periodArray = DBdataHelper.getInstance()
                    .readIntObjArray(Phase1SelectStmt.selPeriods(minPeriod));

        } catch (Exception ex) {
            stdlog_.warn(" not retrieved."
                            + "\n Error message: " + ex.getMessage(), ex);
        }

        widget = new DbbSelectionList(optionLabel, chunk, periodArray);
        periodWidget_ = (DbbSelectionList) widget;

        rowPanel_.addWidget(widget);

        // Cycle
        table = programmesTable_;
        column = "cycle_id";
        optionLabel = "Cycle";
        chunk = new DbbSqlChunk(table, column, optionLabel, op4, Integer.class);

        // Cycle ids are the values and cycle labels the displayed text; the two arrays come from
        // the same CycleConvertType instance.
        String[] labels = CycleConvertType.getInstance().getCycleLabelArray();
        Integer[] ids = CycleConvertType.getInstance().getCycleIdArray();
        widget = new DbbSelectionList(optionLabel, chunk, ids, labels);
        rowPanel_.addWidget(widget);

        // ProposalID.
        table = programmesTable_;
        column = "proposalID";
        optionLabel = "PropID";

        DbbWidget textw;
        // Free-text fields use LIKE, so wildcard patterns can be typed.
        chunk = new DbbSqlChunk(table, column, optionLabel, op3);
        textw = new OHSDbbTextField(optionLabel, chunk);
        rowPanel_.addWidget(textw);

        // Printed label.
        table = programmesTable_;
        column = "printed";
        optionLabel = "Printed";

        chunk = new DbbSqlChunk(table, column, optionLabel, op4, Integer.class);

        // Printed values and their display names come from ProposalType as parallel arrays.
        widget =
            new DbbSelectionList(optionLabel, chunk, ProposalType.PRINT_VALUES,
                ProposalType.PRINT_TYPES);
        rowPanel_.addWidget(widget);
        widget.setPreferredCharWidth(12);

        // PI.
        table = usersTable_;
        column = "surname_dl";
        optionLabel = "PI";
        chunk = new DbbSqlChunk(table, column, optionLabel, op3);
        textw = new OHSDbbTextField(optionLabel, chunk);
        rowPanel_.addWidget(textw);

        // Affiliation.
        String[] affList = { "" };
        try {
            affList = DBdataHelper.getInstance().readStringArray(
                Phase1SelectStmt.selAllAffiliations());
        } catch (Exception ex) {
            stdlog_.warn("affiliationList not retrieved", ex);
        }
        table = affiliationsTable_;
        column = "country_code";
        optionLabel = "Country PI";
        chunk = new DbbSqlChunk(table, column, optionLabel, op4);

        widget = new DbbSelectionList(optionLabel, chunk, affList);

        // Reuses the chunk built in buildColumns, so filtering by country also requires the
        // affiliation period to equal the programme period.
        widget.addSqlChunk(affiliationPeriodChunk_);
        rowPanel_.addWidget(widget);

        // Title.
        table = programmesTable_;
        column = "title";
        optionLabel = "Title";
        chunk = new DbbSqlChunk(table, column, optionLabel, op3);
        widget = new OHSDbbTextField(optionLabel, chunk);
        widget.setPreferredCharWidth(30);
        rowPanel_.addWidget(widget);

        // Msg number
        table = programmesTable_;
        column = "number";
        optionLabel = "Msg number";
        // Message number is an exact "=" match on an Integer.
        chunk =
            new DbbSqlChunk(table, column, optionLabel, op1, Integer.class);
        widget = new DbbIntegerTextField(optionLabel, chunk);
        widget.setPreferredCharWidth(30);
        rowPanel_.addWidget(widget);

        // Panel label.
        table = programmesTable_;
        column = "panel";
        optionLabel = "Panel";
        chunk = new DbbSqlChunk(table, column, optionLabel, op4);

        String[] panel = { "" };
        try {
            panel =
                DBdataHelper.getInstance().readStringArray(
                    Phase1SelectStmt.selProgrammePanels());

        } catch (Exception ex) {
            stdlog_.warn("panelList not retrieved." + "\n Error message: ", ex);
        }

        // Kept in a field because the period listener below reloads its list.
        panelW_ = new DbbSelectionList(optionLabel, chunk, panel);
        rowPanel_.addWidget(panelW_);

        // OPC subpanel
        table = programmesTable_;
        column = "opc_subpanel";
        optionLabel = "OpcSubpanel";
        chunk =
            new DbbSqlChunk(table, column, optionLabel, op4, Integer.class);

        Integer[] opcSubpanel = { 0 };

        try {
            opcSubpanel = DBdataHelper.getInstance().readIntObjArray(
                Phase1SelectStmt.selAllOpcSubpanel());
        } catch (Exception ex) {
            stdlog_.warn(" not retrieved."
                            + "\n Error message: " + ex.getMessage(), ex);
        }

        opcSubpanelW_ = new DbbSelectionList(optionLabel, chunk, opcSubpanel);
        rowPanel_.addWidget(opcSubpanelW_);

        // Type
        table = programmesTable_;
        column = "gto";
        optionLabel = "Type";
        chunk = new DbbSqlChunk(table, column, optionLabel, op4,
                ProposalType.class);

        DbbSelectionList typeList =
                new DbbSelectionList(optionLabel, chunk,
                        ProposalType.PROPOSAL_VALUES,
                        ProposalType.PROPOSAL_TYPES);
        rowPanel_.addWidget(typeList);

        // Is ignored checkbox
        table = programmesTable_;
        column = "ignored";
        optionLabel = "Leave out ignored";
        // "Leave out ignored" uses "!=" on an Integer column; when ticked, the checkbox supplies
        // the value compared against.
        chunk =
            new DbbSqlChunk(table, column, optionLabel, op2, Integer.class);

        widget = new DbbCheckBox(optionLabel, chunk);
        rowPanel_.addWidget(widget);

        // Is rated?
        table = ratedTable_;
        column = "grade";

        // Both members test rated.grade against -1: "not Rated" is grade = -1 and "only Rated" is
        // grade != -1. They are passed as {chunk2, chunk1}, matching the labels {"NOT","YES"} in
        // that order.
        DbbSqlChunkGroupMember chunk1 =
                new DbbSqlChunkGroupMember(table, column,
                        "only Rated", op2, Integer.class);
        DbbSqlChunkGroupMember chunk2 =
                new DbbSqlChunkGroupMember(table, column,
                        "not Rated", op1, Integer.class);
        chunk1.setValue("-1");

        chunk2.setValue("-1");

        widget =
            new DbbRadioList("Rated ",
                new DbbSqlChunk[] { chunk2, chunk1 }, new String[] {
                        "NOT", "YES" });
        rowPanel_.addWidget(widget);

        // refereeId
        table = ratedTable_;
        column = "user_id";
        optionLabel = "Referee id";
        chunk =
            new DbbSqlChunk(table, column, optionLabel, op1, Integer.class);
        // Referee id is an exact Integer match typed into an integer field.
        widget = new DbbIntegerTextField(optionLabel, chunk);
        rowPanel_.addWidget(widget);

        // Obs.mode
        table = runsTable_;
        column = "obs_mode";
        optionLabel = "Obs Mode";
        chunk = new DbbSqlChunk(table, column, optionLabel, op4);

        String[] modeList = { "" };
        try {
            modeList = DBdataHelper.getInstance().readStringArray(
                Phase1SelectStmt.selAllModes());
        } catch (Exception ex) {
            stdlog_.warn("modeList error ", ex);
        }
        // The observation mode list is loaded once, with no period filter.
        obsModeW_ = new DbbSelectionList(optionLabel, chunk, modeList);

        rowPanel_.addWidget(obsModeW_);

        // Observatory label.
        table = telescopeTable_;
        column = "observatory";
        optionLabel = "Observatory";

        String[] observatory = { "" };
        try {

            observatory =
                DBdataHelper.getInstance().readStringArray(
                    Phase1SelectStmt.selAllObservatory());
        } catch (Exception ex) {
            stdlog_.warn("observatoryList error ", ex);
        }

        chunk = new DbbSqlChunk(table, column, optionLabel, op4);
        // Kept in a field because its listener below narrows the telescope list.
        obsCodeW_ = new DbbSelectionList(optionLabel, chunk, observatory);
        rowPanel_.addWidget(obsCodeW_);

        // Telescope.

        String period = periodWidget_.get();
        // The initial telescope and instrument lists use the period value read once when the lists
        // are built; later changes are handled by the listeners.
        String[] telList = { "" };
        try {

            String query = Phase1SelectStmt.selAllTelInRun(period);

            telList = DBdataHelper.getInstance().readStringArray(query);

        } catch (Exception ex) {
            stdlog_.warn("telescope list error ", ex);
        }

        table = runsTable_;
        column = "tel_code";
        optionLabel = "Telescope";
        chunk = new DbbSqlChunk(table, column, optionLabel, op4);
        telCodeW_ = new DbbSelectionList(optionLabel, chunk, telList);
        rowPanel_.addWidget(telCodeW_);

        // On every period change the telescope and panel lists are reloaded for the new period,
        // and the previous choice is passed back with set() so it can stay selected. Only
        // ObjectIOException is caught; the list is then left as it was.
        periodWidget_.addListener(new DbbWidgetListener() {

            public void dbbWidgetAction(DbbWidgetEvent e) {

                String period = periodWidget_.get();
                String query = null;

                String[] telList = { "" };

                String telCode = telCodeW_.get();

                // retrieved the allowed telescope list for the selected period
                try {
                    query = Phase1SelectStmt.selAllTelInRun(period);

                    telList =
                        DBdataHelper.getInstance().readStringArray(query);

                    telCodeW_.setListData(telList);
                    telCodeW_.setListDisplayData(telList);
                    telCodeW_.set(telCode);

                } catch (ObjectIOException ex) {
                    stdlog_.error("No telescope entry fund", ex);
                }

                // retrieved the allowed panel list for the selected period
                String panelCode = panelW_.get();
                String[] panelList = { "" };
                try {
                    query = Phase1SelectStmt.selProgrammePanels(period);

                    panelList =
                        DBdataHelper.getInstance().readStringArray(query);

                    panelW_.setListData(panelList);
                    panelW_.setListDisplayData(panelList);
                    panelW_.set(panelCode);

                } catch (ObjectIOException ex) {
                    stdlog_.error("No panel entry fund", ex);
                }

            }
        });

        // Instrument label.
        String[] instrument = { "" };
        try {

            instrument =
                DBdataHelper.getInstance().readStringArray(
                    Phase1SelectStmt.selAllInstrs(period));

        } catch (Exception ex) {
            stdlog_.warn("instrument List error ", ex);
        }

        table = runsTable_;
        column = "inst_code";
        optionLabel = "Instrument";
        chunk = new DbbSqlChunk(table, column, optionLabel, op4);
        instCodeW_ = new DbbSelectionList(optionLabel, chunk, instrument);

        // Reloads the instruments for the new period, filtered to the selected telescope when one
        // is chosen; this listener is registered after the telescope one.
        periodWidget_.addListener(new DbbWidgetListener() {

            public void dbbWidgetAction(DbbWidgetEvent e) {

                String period = periodWidget_.get();

                String query = null;
                String[] instList = null;

                String instCode = instCodeW_.get();

                try {
                    // Example: with no telescope chosen, all instruments of the period are listed;
                    // with one chosen, selAllInstrsTelList narrows the list to that telescope's
                    // instruments.
                    if (telCodeW_.isEmpty()) {
                        query =
                            Phase1SelectStmt.selAllInstrs(period);

                    } else {
                        query = 
                            Phase1SelectStmt.selAllInstrsTelList(period, telCodeW_.get());

                    }

                    instList = DBdataHelper.getInstance().readStringArray(query);

                    instCodeW_.setListData(instList);
                    instCodeW_.setListDisplayData(instList);
                    instCodeW_.set(instCode);

                } catch (ObjectIOException ex) {
                    stdlog_.error("No instrument entry fund", ex);
                }
            }
        });


        // Same instrument reload as the period listener, triggered when the telescope choice
        // changes.
        telCodeW_.addListener(new DbbWidgetListener() {
            
            public void dbbWidgetAction(DbbWidgetEvent e) {

            	 String period = periodWidget_.get();

                String query = null;
                String[] instList = null;

                String instCode = instCodeW_.get();

                try {
                    if (telCodeW_.isEmpty()) {
                        query =
                            Phase1SelectStmt.selAllInstrs(period);

                    } else {
                        query = 
                            Phase1SelectStmt.selAllInstrsTelList(period, telCodeW_.get());

                    }
                    instList = DBdataHelper.getInstance().readStringArray(query);

                    instCodeW_.setListData(instList);
                    instCodeW_.setListDisplayData(instList);
                    instCodeW_.set(instCode);

                } catch (ObjectIOException ex) {
                    stdlog_.error("No instrument entry fund", ex);
                }
                }
        });

    
        // Narrows the telescope list to the chosen observatory for the current period, or restores
        // the full list for the period when the observatory is cleared.
        obsCodeW_.addListener(new DbbWidgetListener() {
            
            public void dbbWidgetAction(DbbWidgetEvent e) {

            	String period = periodWidget_.get();

                String query = null;
                String[] telList = null;

                String telCode = telCodeW_.get();

                try {
                    if (obsCodeW_.isEmpty()) {
                        query =
                            Phase1SelectStmt.selAllTelInRun(period);

                    } else {
                        query = 
                            Phase1SelectStmt.selAllTelList(period, obsCodeW_.get());

                    }

                    telList = DBdataHelper.getInstance().readStringArray(query);

                    telCodeW_.setListData(telList);
                    telCodeW_.setListDisplayData(telList);
                    telCodeW_.set(telCode);

                } catch (ObjectIOException ex) {
                    stdlog_.error("No telescope entry fund", ex);
                }
                }
        });
        
        // Added only here, so Instrument comes after Telescope in the panel, even though its
        // widget was built earlier.
        rowPanel_.addWidget(instCodeW_);

        // Month column
        table = runsTable_;
        column = "month";
        optionLabel = "Month";
        chunk = new DbbSqlChunk(table, column, optionLabel, op3);
        widget = new OHSDbbTextField(optionLabel, chunk);
        rowPanel_.addWidget(widget);

        // Scheduled label.
        String[] scheduled = { "" };
        try {

            scheduled =
                DBdataHelper.getInstance().readStringArray(
                    Phase1SelectStmt.selScheduled());

        } catch (Exception ex) {
            stdlog_.warn(" not retrieved."
                            + "\n Error message: " + ex.getMessage(), ex);
        }
        table = runsTable_;
        column = "scheduled";
        // The leading space makes this label differ from the "Scheduled" column checkbox, which
        // matters for the exact label match in setPanelConfiguration.
        optionLabel = " Scheduled";
        chunk = new DbbSqlChunk(table, column, optionLabel, op4);
        widget = new DbbSelectionList(optionLabel, chunk, scheduled);
        rowPanel_.addWidget(widget);

        // Target name label.
        table = targetsTable_;
        column = "item_name";
        optionLabel = "Target";
        chunk = new DbbSqlChunk(table, column, optionLabel, op3);
        widget = new OHSDbbTextField(optionLabel, chunk);
        rowPanel_.addWidget(widget);

        // RA min value.
        table = targetsTable_;
        // RA min uses ">=" and RA max uses "<=", so filling both gives an inclusive window.
        // Example: 10:00:00.000 and 12:00:00.000 keep targets whose RA lies between them, ends
        // included.
        column = "r_a";
        optionLabel = "RA min";
        chunk =
            new DbbSqlChunk(table, column, optionLabel, op7,
                    DbbRightAscension.class);
        // The third argument is true for the RA fields and false for the Dec fields.
        widget = new DbbCoordinateTextField(optionLabel, chunk, true);
        widget
                .setToolTipText("The min value is: 00:00:00.000");
        widget.setPreferredCharWidth(12);
        rowPanel_.addWidget(widget);

        // RA max value.
        table = targetsTable_;
        column = "r_a";
        optionLabel = "RA max";
        chunk =
            new DbbSqlChunk(table, column, optionLabel, op6,
                    DbbRightAscension.class);
        widget = new DbbCoordinateTextField(optionLabel, chunk, true);
        widget
                .setToolTipText("The max value is: 23:59:59.999");
        widget.setPreferredCharWidth(12);
        rowPanel_.addWidget(widget);

        // Dec min value.
        table = targetsTable_;
        column = "dec";
        optionLabel = "Dec min";
        chunk =
            new DbbSqlChunk(table, column, optionLabel, op7,
                    DbbDeclination.class);
        widget = new DbbCoordinateTextField(optionLabel, chunk, false);
        widget.setPreferredCharWidth(12);
        rowPanel_.addWidget(widget);

        // Dec max value.
        table = targetsTable_;
        column = "dec";
        optionLabel = "Dec max";
        chunk =
            new DbbSqlChunk(table, column, optionLabel, op6,
                    DbbDeclination.class);
        widget = new DbbCoordinateTextField(optionLabel, chunk, false);
        rowPanel_.addWidget(widget);
        widget.setPreferredCharWidth(12, false);

        // Assigned to referee
        table = runsTable_;
        column = "id";
        // "To Referee" keeps runs whose id is in the distinct run ids of the rated table; "Not to
        // Referee" uses "not in" with the same subquery. Both values are marked immutable.
        DbbSqlChunkQueryMember member1 =
                new DbbSqlChunkQueryMember(table, column, "To Referee", op4,
                        Integer.class);
        member1
                .setValue("SELECT distinct run_id FROM "
                        + Phase1SelectStmt.ratedTable.get());
        member1.setValueImmutable(true);

        column = "id";
        DbbSqlChunkQueryMember member2 =
                new DbbSqlChunkQueryMember(table, column, "Not to Referee", op5,
                        Integer.class);
        member2
                .setValue("SELECT distinct run_id FROM "
                        + Phase1SelectStmt.ratedTable.get());
        member2.setValueImmutable(true);

        // The order {member2, member1} matches the labels {"NO","YES"}.
        widget =
            new DbbRadioList("Assigned to Ref",
                new DbbSqlChunk[] { member2, member1 }, new String[] {
                        "NO", "YES" });
        rowPanel_.addWidget(widget);

        // Published
        table = schedRepTable_;
        column = "published";
        optionLabel = "Published";
        chunk =
            new DbbSqlChunk(table, column, optionLabel, op1, Integer.class);

        // Published is tested with "=" on an Integer column of sched_rep.
        widget = new DbbCheckBox(optionLabel, chunk);
        rowPanel_.addWidget(widget);

        // Short proprietary period:
        // put a check box excluding the run that are not registered with
        // standard proprietary period
        table = runsTable_;
        column = "proprietary_time";
        optionLabel = "Short proprietary";
        // When ticked, the checkbox filters runs whose proprietary_time differs from
        // ObsRun.DEF_PROPRIETARY_PERIOD, set as its default integer value.
        chunk =
            new DbbSqlChunk(table, column, optionLabel, op2, Integer.class);

        widget = new DbbCheckBox(optionLabel, chunk);
        ((DbbCheckBox) widget)
                .setDefaultValueForIntChunk(ObsRun.DEF_PROPRIETARY_PERIOD);

        rowPanel_.addWidget(widget);

        // Add anchored panel to view.
        view_.setWherePanel(rowPanel_, "North");

    }

    //
    // Build sort panel.
    //
    private void buildSort() {
        stdlog_.debug("buildSort");

        final String noValue = "";
        final String noDescription = "";

        // Sorting panel.
        String panelTitle = "Sorting";
        // A one-column panel of arrow buttons, one per sortable field, placed to the west of the
        // view.
        sortPanel_ = new DbbPanel(panelTitle, 1);
        sortPanel_.setAdjLabelLength(0);

        // Define SQL engine objects.
        DbbSqlTable table;
        String column;
        DbbSqlChunk chunk;
        String optionLabel;
        DbbWidget widget;

        // Programme label column
        table = programmesTable_;
        column = "proposalID";
        optionLabel = "PropID";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        // Each arrow button carries a plain chunk, with no operator, naming the column to sort on.
        widget = new DbbArrowButton(optionLabel, chunk);
        sortPanel_.addWidget(widget);

        // Printed label column
        table = programmesTable_;
        column = "printed";
        optionLabel = "Printed";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbArrowButton(optionLabel, chunk);
        sortPanel_.addWidget(widget);

        // Cycle label column
        table = programmesTable_;
        column = "cycle_id";
        optionLabel = "Cycle";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbArrowButton(optionLabel, chunk);
        sortPanel_.addWidget(widget);

        // Panel column
        table = programmesTable_;
        column = "panel";
        optionLabel = "Panel";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbArrowButton(optionLabel, chunk);
        sortPanel_.addWidget(widget);

        // Title column
        table = programmesTable_;
        column = "title";
        optionLabel = "Title";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbArrowButton(optionLabel, chunk);
        sortPanel_.addWidget(widget);

        // Grade column
        table = runsTable_;
        column = "grade";
        optionLabel = "Grade";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbArrowButton(optionLabel, chunk);
        sortPanel_.addWidget(widget);

        // Rank column
        table = runsTable_;
        column = "rank";
        optionLabel = "Rank";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbArrowButton(optionLabel, chunk);
        sortPanel_.addWidget(widget);

        // Status column
        table = runsTable_;
        column = "status";
        optionLabel = "Status";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbArrowButton(optionLabel, chunk);
        sortPanel_.addWidget(widget);

        // PI last name column
        table = usersTable_;
        column = "surname_dl";
        optionLabel = "PI";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbArrowButton(optionLabel, chunk);
        sortPanel_.addWidget(widget);

        // Scheduled column
        table = runsTable_;
        column = "scheduled";
        optionLabel = "Scheduled";
        chunk = new DbbSqlChunk(table, column, optionLabel);
        widget = new DbbArrowButton(optionLabel, chunk);
        sortPanel_.addWidget(widget);

        // Add anchored panel to view.
        view_.setSortPanel(sortPanel_, "West");

    }

    //
    // MAIN method.
    //
    public static void main(String[] args) {
        // The constructor does all the work, including showing the frame, so main only creates the
        // instance on the calling thread.
        new ViewPro(args);
    }

    //
    // Class fields.
    //
    private static Category stdlog_ = Category.getInstance(ViewPro.class);

    /**
     * Set by the constructor from the argument count and read by buildSqlEngine to choose between
     * the RMI and the local engine.
     */
    protected static boolean REMOTE = false;
}
