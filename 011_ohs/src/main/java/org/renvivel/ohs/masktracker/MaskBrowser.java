package org.renvivel.ohs.masktracker;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbSpinnerInt;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.gui.widgets.dbb.DbbIntegerTextField;
import org.renvivel.ohs.masktracker.actions.DeleteMaskAction;
import org.renvivel.ohs.masktracker.actions.UpdateMaskTableAction;
import org.renvivel.ohs.ot.gui.MenuGroups;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Window to display the state of masks in the Phase 2 DB.
 */
public class MaskBrowser extends MenuGroups {

    /**
     * Lazily created single instance returned by getDbaseWindow; the constructor itself never sets
     * this, so windows built directly with new are not tracked here.
     */
    private static MaskBrowser maskBrowser_;
    /**
     * Despite the name this is a text field, not a check box: it holds the discarded status value
     * and filters rows with "!=" on masks.ob_status.
     */
    private DbbTextField ignoredCheckBox_; // Must exclude discarded masks

    int Period = 67; // Default Period
    static {
        // Started alone (main): the OT's database settings (config/ot-db.cf) and persistence, as the OT sets them.
        if (Config.getCfg() == null) {
            try {
                org.renvivel.ohs.apps.AppConfig cfg = new org.renvivel.ohs.apps.AppConfig();
                org.renvivel.ohs.apps.AppConfig.setAppConfig(cfg);
                cfg.setStandardOHSKeys("config");
                cfg.setupDbDirectConfig("", new java.io.File("config", "ot-db.cf"));
                Config.setCfg(new org.renvivel.ohs.ot.MyPersistCfg());
                org.renvivel.ohs.dfs.ObjectFactory.setFactory(new org.renvivel.ohs.dfs.ObjectFactory());
                org.renvivel.ohs.ot.Persistence.startup();
                org.renvivel.ohs.ot.Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new org.renvivel.ohs.dbase.phase2.OTDbaseMgr());
            } catch (Exception e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }
    //Database names
    protected static String dbNamePhase1 = Config.getCfg().
            getDbName(ObservingRun.getSuffix());
    protected static String dbNamePhase2 = Config.getCfg().
            getDbName(ObservationBlock.getSuffix());
    protected static String dbOwner = "dbo";
    //Table names
    protected DbbSqlTable masksTable;
    protected DbbSqlTable obsTable;
    protected DbbSqlTable usersTable;
    protected DbbSqlTable schedTable;
    //Panel with all the selection criteria fields
    protected DbbPanel selPanel = new DbbPanel("Selection Criteria", 5);
    //URL of the RMI server
    public static String RMI_SERVER_URL = "";
    //Sql query engine
    protected DbbSqlEngine engine_;
    DbbSpinnerInt periodWidget_;
    //Table view panel with several buttons
    protected DbbView view_;
    private JButton deleteButton_;
    private JButton updateMaskTable_;
    // Flag to tell if viewer will connect using RMI or directly to the
    // database
    protected static boolean REMOTE;

    /**
     * Default constructor.
     */
    public MaskBrowser() {
        // Creates all the needed elements for building the window
        buildTables();
        // Must run after buildTables, because setSqlDefaults inside it builds chunks and join
        // conditions from the table fields, which would still be null otherwise.
        buildSqlEngine();
        // If buildSqlEngine failed, it threw, so engine_ is fully set up here.
        view_ = new DbbView(engine_);
        deleteButton_ = new JButton("Delete");
        updateMaskTable_ = new JButton("Update Masks Table");
        // Add actions
        deleteButton_.addActionListener(new DeleteMaskAction(view_));
        updateMaskTable_.addActionListener(new UpdateMaskTableAction(view_));
        view_.addSummaryButton(deleteButton_);
        view_.addSummaryButton(updateMaskTable_);
        // buildColumns, buildRows and buildSort all attach panels to view_, so they must come
        // after the view is created.
        buildColumns();
        buildRows();
        buildSort();
        // Add detail view
        MaskDetailView detailView;
        detailView = new MaskDetailView("Mask", new MaskView());
        view_.setDetailView(detailView, "South");
        // Reactions to list selections
        view_.addListSelectionListener(new ListListener(this));
        // Do not show discarded masks
        ignoredCheckBox_.set(Mask.MASK_DISCARDED);
        ignoredCheckBox_.fireDbbWidgetAction();
        getContentPane().add(view_);
        this.setTitle("Mask Browser");
        pack();
        setVisible(true);
    }

    /**
     * Constructs an engine using either the direct DB connection or the RMI server
     * connection depending on the "REMOTE" variable
     */
    protected void buildSqlEngine() {
        // Any failure, whether connecting or setting SQL defaults, is printed and rethrown, so the
        // constructor does not go on with a missing or half-set engine_.
        try {
            // build engine. String parameters are DB URL, database
            // name, user name, password.
            if (REMOTE) {
                System.out.println(
                        "DEBUG: Connecting the server via RMI: <" + RMI_SERVER_URL + ">");
                engine_ =
                        new DbbLocalEngine(MaskBrowser.RMI_SERVER_URL);
                System.out.println(
                        "DEBUG: Server connected: <" + RMI_SERVER_URL + ">");
            } else {
                System.out.println("DEBUG: Direct connection to the database");
                DbbSession session =
                        new DbbSession(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                        dbNamePhase2,
                                       Config.getCfg().getDbUserName(),
                                       Config.getCfg().getDbPassword());
                engine_ = new DbbSqlEngineImpl(session, false);
            }
            // build SQL defaults
            setSqlDefaults();
            System.out.println("DEBUG: After building sql defaults");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Could not build the SQL engine", e);
        }
    }

    protected void buildTables() {
        masksTable = new DbbSqlTable(dbNamePhase2, dbOwner, "masks");
        obsTable = new DbbSqlTable(dbNamePhase2, dbOwner, "obs_blocks");
        usersTable = new DbbSqlTable(dbNamePhase1, dbOwner, "eso_users");
        schedTable = new DbbSqlTable(dbNamePhase1, dbOwner, "sched_rep");
    }

    /**
     * Sets the default columns to retrieve for every entry.
     */
    protected void setSqlDefaults() throws Exception {

        // Take all interesting columns from the many tables
        DbbSqlChunk column;
        DbbSqlTable table;

        // ob id is a default column
        table = null;
        // The order of the first three default columns matters: displayDetailView reads the ob_id,
        // ts_index and param_index values back by column index 0, 1 and 2 and casts each to
        // Integer.
        column = new DbbSqlChunk(masksTable, "ob_id", "OB ID");
        engine_.addDefaultColumnsChunk(column);

        // ts id is a default column
        column = new DbbSqlChunk(masksTable, "ts_index", "TS idx");
        engine_.addDefaultColumnsChunk(column);

        // param id is a default column
        column = new DbbSqlChunk(masksTable, "param_index", "PARAM");
        engine_.addDefaultColumnsChunk(column);

        // mask_naid is a default column
        column = new DbbSqlChunk(masksTable, "mask_naid");
        engine_.addDefaultColumnsChunk(column);

        // mask_slot_num is a default column
        column = new DbbSqlChunk(masksTable, "mask_slot_num");
        engine_.addDefaultColumnsChunk(column);

        // mask_id is a default column
        column = new DbbSqlChunk(masksTable, "mask_id");
        engine_.addDefaultColumnsChunk(column);

        // Mask status is a default column
        column = new DbbSqlChunk(masksTable, "ob_status", "Mask Status",
                                  MaskStatusType.class);
        engine_.addDefaultColumnsChunk(column);

        // The tables should be joined so we can select
        // columns spanning all of them.

        // Only a direct engine is a DbbSqlEngineImpl; the RMI engine gets no join conditions here.
        if (engine_ instanceof DbbSqlEngineImpl) {
        // Link masks.ob_id to obs_blocks.ob_id
        ( (DbbSqlEngineImpl) engine_).addJoinCondition(masksTable, "ob_id",
                obsTable, "ob_id", masksTable, obsTable);

        // Link obs_blocks.user_id to eso_users.id
        ((DbbSqlEngineImpl) engine_).addJoinCondition(obsTable, "user_id",
                                           usersTable, "id",
                                           obsTable, usersTable);

        // Link obs_blocks.run_id to sched_rep.run_id
        ( (DbbSqlEngineImpl) engine_).addJoinCondition(obsTable, "run_id",
                schedTable, "run_id", obsTable, schedTable);
        }
    }

    /**
     * Sets the initially visible columns.
     */
    protected void buildColumns() {
        // Make each of the columns selectable
        DbbCheckBox check;

        // Columns panel
        String column = "";
        String label = "";
        // Optional columns that the user can switch on with check boxes, on top of the defaults
        // set in setSqlDefaults.
        DbbPanel panel = new DbbPanel("Selected Columns", 6);
        DbbSqlTable table = null;
        DbbSqlOperator operator = null;
        // The operator built here is never passed to any chunk in this method.
        try {
            operator = new DbbSqlOperator("=");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ------OB_NAME----------------------------------
        label = "OB Name";
        column = "item_name";
        table = obsTable;
        DbbSqlChunk chunk = new DbbSqlChunk(table, column, label);
        check = new DbbCheckBox(label, chunk);
        panel.addWidget(check);
        // ------PI Name----------------------------------
        label = "PI";
        column = "surname_dl";
        table = usersTable;
        chunk = new DbbSqlChunk(table, column, label);
        check = new DbbCheckBox(label, chunk);
        panel.addWidget(check);
        // ------Programme----------------------------------
        label = "Programme";
        column = "progid";
        table = schedTable;
        chunk = new DbbSqlChunk(table, column, label,
                                String.class);
        check = new DbbCheckBox(label, chunk);
        panel.addWidget(check);
        // ------Telescope----------------------------------
        label = "Telescope";
        column = "tel";
        table = schedTable;
        chunk = new DbbSqlChunk(table, column, label);
        check = new DbbCheckBox(label, chunk);
        panel.addWidget(check);
        // ------Instrument----------------------------------
        label = "Instrument";
        column = "inst";
        table = schedTable;
        chunk = new DbbSqlChunk(table, column, label);
        check = new DbbCheckBox(label, chunk);
        panel.addWidget(check);

        view_.setColumnsPanel(panel, "North");
    }

    /**
     * Sets the selection criteria to be offered.
     */
    protected void buildRows() {

        // Configure fields to use the LIKE operator -> WHERE ... LIKE '...'
        DbbSqlOperator operatorLIKE = null;
        DbbSqlOperator operatorEQUAL = null;
        DbbSqlOperator operatorNonEQUAL = null;
        DbbSqlOperator operatorIN = null;
        DbbSqlOperator operatorLESSERORQ = null;
        DbbSqlOperator operatorGREATERORQ = null;
        DbbSqlChunk chunk;
        DbbTextField textField = null;
        DbbSelectionList selList = null;
        String column = "";
        String label = "";
        // If creating an operator fails, the error is only printed and that operator stays null
        // for the chunks built below.
        try {
            operatorEQUAL = new DbbSqlOperator("=");
            operatorNonEQUAL = new DbbSqlOperator("!=");
            operatorLIKE = new DbbSqlOperator("LIKE");
            // "in" lets a selection list match any of several chosen status values.
            operatorIN = new DbbSqlOperator("in");
            operatorLESSERORQ = new DbbSqlOperator("<=");
            operatorGREATERORQ = new DbbSqlOperator(">=");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ------Programme----------------------------------
        label = "Programme";
        column = "progid";
        chunk = new DbbSqlChunk(schedTable, column, label,
                                operatorLIKE, String.class);
        textField = new DbbTextField(label, chunk);
        selPanel.addWidget(textField);

        // ------Mask NAID ----------------------------------
        label = "NAID";
        column = "mask_naid";
        chunk = new DbbSqlChunk(masksTable, column, label,
                                operatorLIKE, String.class);
        textField = new DbbTextField(label, chunk);
        selPanel.addWidget(textField);

        // ------MASK_ID  (Integer) ----------------------------------
        label = "Mask ID";
        column = "mask_id";
        chunk = new DbbSqlChunk(masksTable, column, label,
                                operatorEQUAL, Integer.class);
        DbbIntegerTextField intField = new DbbIntegerTextField(label, chunk);
        selPanel.addWidget(intField);

        // ------Mask Slot Number (Integer) ----------------------------------
        label = "Slot Num.";
        column = "mask_slot_num";
        chunk = new DbbSqlChunk(masksTable, column, label,
                                operatorEQUAL, Integer.class);
        intField = new DbbIntegerTextField(label, chunk);
        selPanel.addWidget(intField);

        // ------OB_NAME----------------------------------
        label = "OB Name";
        column = "item_name";
        chunk = new DbbSqlChunk(obsTable, column, label,
                                operatorLIKE, String.class);
        textField = new DbbTextField(label, chunk);
        selPanel.addWidget(textField);
        // ------OB_STATUS----------------------------------
        label = "OB Status";
        column = "status";
        chunk = new DbbSqlChunk(obsTable, column, label,
                                operatorIN, String.class);
        selList = new DbbSelectionList(label, chunk,
                                       OBStatusType.getDatabaseValues(),
                                       OBStatusType.getDisplayValues());
        selPanel.addWidget(selList);

        // ------ MASK STATUS----------------------------------
        label = "Mask Status";
        column = "ob_status";
        chunk = new DbbSqlChunk(masksTable, column, label,
                                operatorIN, String.class);
        // The database values and the display labels come from the same AssocList, so each entry
        // in one lines up with the entry in the other at the same position.
        AssocList maskStatuses = Mask.getStatusValues();
        selList = new DbbSelectionList(label, chunk,
                                       maskStatuses.valuesAsStrings(), maskStatuses.keys());
        selPanel.addWidget(selList);
        // ------Telescope----------------------------------
        label = "Telescope";
        column = "tel";
        chunk = new DbbSqlChunk(schedTable, column, label, operatorLIKE);
        textField = new DbbTextField(label, chunk);
        selPanel.addWidget(textField);

        // ------Instrument----------------------------------
        label = "Instrument";
        column = "inst";
        chunk = new DbbSqlChunk(schedTable, column, label, operatorLIKE);
        textField = new DbbTextField(label, chunk);
        selPanel.addWidget(textField);

        // ------PI Name----------------------------------
        label = "PI";
        column = "surname_dl";
        chunk = new DbbSqlChunk(usersTable, column, label, operatorLIKE);
        textField = new DbbTextField(label, chunk);
        selPanel.addWidget(textField);

        // Discarded masks
        label = " Leave out discarded";
        column = "ob_status";
        chunk = new DbbSqlChunk(masksTable, column, label,
                                operatorNonEQUAL, String.class);
        // The filter is disabled so the user cannot remove it; discarded masks are always
        // excluded.
        ignoredCheckBox_ = new DbbTextField(label, chunk);
        ignoredCheckBox_.set(Mask.MASK_DISCARDED);
        ignoredCheckBox_.fireDbbWidgetAction();
        ignoredCheckBox_.setEnabled(false);
        selPanel.addWidget(ignoredCheckBox_);

        view_.setWherePanel(selPanel, "North");
    }

    /**
     * Sets up the sort options.
     */
    protected void buildSort() {
        String column = "";
        String label = "";
        // --------------------------------
        // Sort Panel
        // --------------------------------
        DbbPanel panel = new DbbPanel("Sorting", 1);

        // ------OB_ID----------------------------------
        label = "OB ID";
        column = "ob_id";
        DbbSqlTable table = obsTable;
        DbbSqlChunk chunk = new DbbSqlChunk(table, column, label);
        DbbArrowButton arrowButton = new DbbArrowButton(label, chunk);
        panel.addWidget(arrowButton);

        // ------OB_STATUS----------------------------------
        label = "Mask Status";
        column = "ob_status";
        table = masksTable;
        chunk = new DbbSqlChunk(table, column, label);
        arrowButton = new DbbArrowButton(label, chunk);
        panel.addWidget(arrowButton);

        // ------NAID----------------------------------
        label = "NAID";
        column = "mask_naid";
        table = masksTable;
        chunk = new DbbSqlChunk(table, column, label);
        arrowButton = new DbbArrowButton(label, chunk);
        panel.addWidget(arrowButton);

        // ------MASK_ID-----------------------------------
        label = "Mask ID";
        column = "mask_id";
        table = masksTable;
        chunk = new DbbSqlChunk(table, column, label);
        arrowButton = new DbbArrowButton(label, chunk);
        panel.addWidget(arrowButton);

        // ------Mask Slot Number-----------------------------------
        label = "Slot Num.";
        column = "mask_slot_num";
        table = masksTable;
        chunk = new DbbSqlChunk(table, column, label);
        arrowButton = new DbbArrowButton(label, chunk);
        panel.addWidget(arrowButton);

        // ------Programme----------------------------------
        label = "Programme";
        column = "progid";
        table = schedTable;
        chunk = new DbbSqlChunk(table, column, label);
        arrowButton = new DbbArrowButton(label, chunk);
        panel.addWidget(arrowButton);

        // ------PI----------------------------------
        label = "PI";
        column = "surname_dl";
        table = usersTable;
        chunk = new DbbSqlChunk(table, column, label);
        arrowButton = new DbbArrowButton(label, chunk);
        panel.addWidget(arrowButton);

        view_.setSortPanel(panel, "West");
    }


    /**
     * Displays a detailed view for the selected mask
     */
    public void displayDetailView() {
        // Displays only one item (the selected row)
        int selected = view_.getSelectedRow();
        // Row values are unboxed through Integer casts, so a column that comes back as another
        // type throws here instead of being caught below.
        long obId = ( (Integer) view_.getValueAt(selected, 0)).longValue();
        int tsIndex = ( (Integer) view_.getValueAt(selected, 1)).intValue();
        int paramIndex = ( (Integer) view_.getValueAt(selected, 2)).intValue();

        // The three key parts are combined into one id, which is then mapped to a global id for
        // the Mask class.
        long combinedId = Mask.combineIds(obId, tsIndex, paramIndex);

        System.out.println(
                "Displaying detail view for mask: ob_id = " + obId + " ts_index = " +
                tsIndex
                + " param_index = " + paramIndex + " combined_id = " + combinedId);

        Mask mask = null;
        try {
            ObjectManager manager = ObjectManager.getObjectManager();
            long globalId = Config.getCfg().
                    tableToUniqueId(combinedId, Mask.class);

            // An object already in the registry is refreshed from the Phase 2 DB first, so the
            // detail view shows current data rather than the cached copy.
            if (manager.isInRegistry(globalId)) {
                manager.refreshBusObj(Media.PHASE2_DB, globalId,
                                      Mask.class);
            }
            mask = (Mask) manager.getBusObj(Media.PHASE2_DB, globalId,
                                            Mask.class);

            ( (MaskDetailView) view_.getDetailView()).setObject(mask);

        } catch (ObjectNotFoundException ex) {
            ex.printStackTrace();
        } catch (ObjectIOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * List listener
     */
    protected class ListListener implements ListSelectionListener {
        MaskBrowser browser_;

        public ListListener(MaskBrowser browser) {
            browser_ = browser;
        }

        public void valueChanged(ListSelectionEvent e) {
            // Skips the intermediate events fired while the selection is still changing, so a mask
            // is loaded only once per selection, and the event of a selection cleared when a new
            // query's rows come in (no row to show).
            if (e.getValueIsAdjusting() || view_.getSelectedRow() < 0) {
                return;
            }
            browser_.displayDetailView();
        }
    }

    /**
     * Main.
     */
    public static void main(String[] args) {

        int argc = args.length;
        String CMD_NAME =
                "MaskBrowser";
        String usage = "Usage: " +
                CMD_NAME +
                " [rmi_server_url]" +
                "\n" +
                " - Example: "+CMD_NAME+" [ //rmi-host.example/DBB ]";

        // More than one argument prints the usage text and exits with status 1; exactly one
        // argument selects RMI, and none selects a direct DB connection.
        if (argc > 1) {
            System.out.println(usage);
            System.exit(1);
        }
        if (argc == 1) {
            REMOTE = true;
            MaskBrowser.RMI_SERVER_URL = args[0];
        } else {
            REMOTE = false;
        }

        // The constructor already packs the window and shows it; the steps below add the
        // exit-on-close listener and repeat the title, pack and show.
        MaskBrowser maskBrowser = new MaskBrowser();
        WindowAdapter l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.out.println("Exiting...");
                System.exit(0);
            }
        };
        maskBrowser.setTitle("Mask Browser");
        maskBrowser.addWindowListener(l);
        maskBrowser.pack();
        maskBrowser.setVisible(true);
    }

    /**
     * Double-checked creation that locks on the MaskBrowser Class object; maskBrowser_ is not
     * volatile.
     */
    public static MaskBrowser getDbaseWindow() throws
            ObjectIOException {
        if (maskBrowser_ == null) {
            synchronized (MaskBrowser.class) {
                if (maskBrowser_ == null) {
                    maskBrowser_ = new MaskBrowser();
                }
            }
        }
        return maskBrowser_;
    }
}
