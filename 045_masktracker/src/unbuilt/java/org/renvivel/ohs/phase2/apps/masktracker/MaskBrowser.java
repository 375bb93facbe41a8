/*
 * Presents a Swing window for querying masks together with the observation blocks, users and
 * schedule entries linked to them, through a DbbView that joins an SQL engine to a results table.
 * The constructor builds table descriptors, then the engine (over RMI when REMOTE is set,
 * otherwise a direct session), then the column, filter and sort panels, which it hands to the
 * view. Selecting a row loads the matching Mask object into the detail view. The two cabinet
 * buttons preset the mask status filter and sort buttons and then start a query. As an
 * ObjectContainer, the browser turns the OB ID and Type columns of the rows into unique ids of
 * observation or calibration blocks.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbSpinnerInt;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbbohs.client.DbbIntegerTextField;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.masktracker.actions.DumpMaskAdpAdmData;
import org.renvivel.ohs.phase2.apps.ot.gui.MenuGroups;

public class MaskBrowser extends MenuGroups implements ObjectContainer {
    /**
     * These header labels do two jobs: setSqlDefaults uses them to name result columns, and
     * displayDetailView and the id getters look up column indexes by the same strings, so a label
     * must be changed in both places together.
     */
    private static final String OB_ID = "OB ID";
    private static final String OB_TYPE = "Type";
    private static final String MASK_ID = "Mask ID";
    /**
     * Filled only by getDbaseWindow; windows made through main or the public constructor are
     * separate instances and are not stored here.
     */
    private static MaskBrowser maskBrowser_;
    private DbbTextField ignoredCheckBox_ = null;

    /**
     * Evaluated once when the class loads, so Config must be readable by then. The phase 1 name
     * comes from the ObservingRun suffix and the phase 2 name from the ObservationBlock suffix;
     * buildTables uses both.
     */
    protected static String dbNamePhase1 = Config.getCfg().getDbName(ObservingRun.getSuffix());
    protected static String dbNamePhase2 = Config.getCfg().getDbName(ObservationBlock.getSuffix());

    protected static String dbOwner     = "dbo";


    // Database tables
    protected DbbSqlTable masksTable;
    /**
     * Like the other table descriptors, this stays null until buildTables runs, and setSqlDefaults
     * and the panel builders depend on that.
     */
    protected DbbSqlTable obsTable;
    protected DbbSqlTable usersTable;
    protected DbbSqlTable schedTable;
    protected DbbSqlTable obsMasksTable;
    protected DbbSqlTable odTable;

    // The Panel where the selection criteria for the query are displayed
    protected DbbPanel selPanel = new DbbPanel("Selection Criteria",3);

    // The URL of the server the database browser talks to
    public static String RMI_SERVER_URL = "";

    // Engine used to talk to the database
    protected DbbSqlEngine engine_;
    
    DbbSpinnerInt periodWidget_ = null;

    // The "View" object blends Model (SQL engine) and Viewer (the Table above)
    protected DbbView view_;

    private JButton deleteButton_;

    private JButton updateMaskTable_;
    /**
     * Read by buildSqlEngine during construction, so main or any other caller must set it and
     * RMI_SERVER_URL before creating a MaskBrowser.
     */
    protected static boolean REMOTE = false;
    /**
     * Assigned in buildRows; both cabinet listeners overwrite its selection to force a single mask
     * status.
     */
    private DbbSelectionList statusList_;

    protected JButton cabinetButton = new JButton("Instrument Cabinet");

    protected JButton storageButton = new JButton("Storage Cabinet");
    
    /**
     * Assigned in buildSort. Despite its name, maskIdArrowButton_ sorts on the bar_code column,
     * and slotArrowButton_ sorts on mask_slot_num.
     */
    private DbbArrowButton slotArrowButton_;
    private DbbArrowButton maskIdArrowButton_;

// -------- inner classes ---------------------------------------
    protected class ListListener implements ListSelectionListener {
        /**
         * An explicit browser reference, set by the constructor, through which selection changes
         * reach displayDetailView.
         */
        MaskBrowser browser_;

        public ListListener(MaskBrowser browser) {
            browser_ = browser;
        }

        /**
         * Events marked as adjusting are dropped so the detail view loads once per finished
         * selection. An empty selection is skipped, so displayDetailView never runs with a
         * selected row of -1.
         */
        public void valueChanged(ListSelectionEvent event) {
            // Ignore extra messages
            if (event.getValueIsAdjusting()) { return; }

            ListSelectionModel lsm = (ListSelectionModel)event.getSource();
            if (!lsm.isSelectionEmpty()) {
                browser_.displayDetailView();
            }
        }
    }

    /**
     * Limits results to manufactured masks by writing an IN-list literal, for example "('X')" for
     * a status value X, and sets the barcode sort. It then starts the query with this listener as
     * the event source.
     */
    protected class StorageCabinetListener implements ActionListener {
        public StorageCabinetListener() { }
        public void actionPerformed(ActionEvent evt) {
            statusList_.set("('" + Mask.MASK_MANUFACTURED + "')");
            // Each sort button is set to "1", and its own handler is then called directly with a
            // null event before the query starts, so that handler has to accept null.
            maskIdArrowButton_.set("1");
            maskIdArrowButton_.actionPerformed(null);
            view_.sqlStartAction(new DbbQueryStarted(this));
        }
    }

    /**
     * Works like the storage listener but uses the inserted status, and sets the slot sort before
     * the barcode sort.
     */
    protected class InstCabinetListener implements ActionListener {
        public InstCabinetListener() { }
        public void actionPerformed(ActionEvent evt) {
            statusList_.set("('" + Mask.MASK_INSERTED + "')");
            slotArrowButton_.set("1");
            slotArrowButton_.actionPerformed(null);
            maskIdArrowButton_.set("1");
            maskIdArrowButton_.actionPerformed(null);
            view_.sqlStartAction(new DbbQueryStarted(this));
        }
    }

    // ------------------- Methods ----------------------------------
    public MaskBrowser() {
        // The order of these steps matters. setSqlDefaults, called inside buildSqlEngine, needs
        // the table descriptors. DbbView needs engine_. Every build* panel method then calls a
        // setter on view_, so none can run before the view exists.
        buildTables();
        buildSqlEngine();
        view_ = new DbbView(engine_);
        buildColumns();
        buildRows();
        buildSort();

        // The detail view sits south of the table, and the listener fills it whenever a row is
        // selected.
        MaskDetailView mdv = new MaskDetailView("Mask", new MaskView());
        view_.setDetailView(mdv,"South");
        view_.addListSelectionListener(new ListListener(this));
        
        view_.addSummaryButton(cabinetButton);
        view_.addSummaryButton(storageButton);

        cabinetButton.addActionListener(new InstCabinetListener());
        storageButton.addActionListener(new StorageCabinetListener());
        getContentPane().add(view_);
        setTitle("Mask Browser");

        // Closing the window only hides it. main adds a second listener that ends the process.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                System.out.println("Exiting...");
                setVisible(false);
            }
        });
        // The constructor packs and shows the window itself, so a window from getDbaseWindow
        // appears without any further calls.
        createFileMenu();
        pack();
        setVisible(true);
    }

    // Builds the SQL engine, either via RMI or with a direct connection
    // to the database
    protected void buildSqlEngine() {
        // If RMI setup, the session, or setSqlDefaults throws, the trace is printed and a
        // RuntimeException is thrown with the cause, which ends construction.
        try {
            if (REMOTE) {
                System.out.println("DEBUG: Connecting the server via RMI: "
                                   + "<" + RMI_SERVER_URL + ">");
                engine_ = new DbbLocalEngine(RMI_SERVER_URL);
                System.out.println("DEBUG: Server connected: "
                                   + "<" + RMI_SERVER_URL + ">");
            } else {
                System.out.println("DEBUG: Direct connection to the database");
                // The direct session uses the phase 2 URL and database name, with the user name
                // and password from Config.
                DbbSession session = new DbbSession(Config.getCfg().getUrl(ObservationBlock.getSuffix()), dbNamePhase2,
                                     Config.getCfg().getDbUserName(), Config.getCfg()
                                     .getDbPassword());
                engine_ = new DbbSqlEngineImpl(session,false);
            }
            // This runs inside the try, so a failed connection or default setup is printed and
            // rethrown, and construction does not go on with a missing or half-set engine_.
            setSqlDefaults();

        } catch(Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("Could not build the SQL engine", ex);
        }
    }

    /**
     * The mask, OB-mask link and OB tables come from the phase 2 database. The users and schedule
     * tables come from the phase 1 database, so the joins span both databases.
     */
    protected void buildTables() {
        masksTable = new DbbSqlTable(dbNamePhase2,dbOwner,"masks");
        obsMasksTable = new DbbSqlTable(dbNamePhase2,dbOwner, "obsblk_masks");
        obsTable = new DbbSqlTable(dbNamePhase2,dbOwner,"obs_blocks");
        usersTable = new DbbSqlTable(dbNamePhase1,dbOwner,"eso_users");
        schedTable = new DbbSqlTable(dbNamePhase1,dbOwner,"sched_rep");
        odTable = new DbbSqlTable(dbNamePhase2,"dbo", "obs_descriptions");
    }

    // Set default columns and joins to tables for the SQL engine
    protected void setSqlDefaults() throws Exception {
        // Every chunk passed to addDefaultColumnsChunk is a default result column, labelled by its
        // third argument; OB_ID, OB_TYPE and MASK_ID have to be among them for the id lookups to
        // work.
        DbbSqlChunk chunk = null;
        chunk = new DbbSqlChunk(obsTable, "ob_id", OB_ID);
        engine_.addDefaultColumnsChunk(chunk);
        chunk = new DbbSqlChunk(obsTable, "item_name", "OB Name");
        chunk = new DbbSqlChunk(obsTable, "type", OB_TYPE);
        engine_.addDefaultColumnsChunk(chunk);
        chunk = new DbbSqlChunk(masksTable, "mask_id", MASK_ID);
        engine_.addDefaultColumnsChunk(chunk);
        chunk = new DbbSqlChunk(masksTable, "mask_naid", "NAID");
        engine_.addDefaultColumnsChunk(chunk);
        chunk = new DbbSqlChunk(masksTable, "mask_slot_num", "Slot Num");
        engine_.addDefaultColumnsChunk(chunk);
        chunk = new DbbSqlChunk(masksTable, "bar_code", "Barcode");
        engine_.addDefaultColumnsChunk(chunk);
        // The mask status column is given MaskStatusType.class as its value class, unlike the
        // plain columns.
        chunk = new DbbSqlChunk(masksTable, "mask_status", "Mask Status"
                ,MaskStatusType.class);
        engine_.addDefaultColumnsChunk(chunk);

        chunk = new DbbSqlChunk(masksTable, "mask_name", "Mask Name");
        engine_.addDefaultColumnsChunk(chunk);

        chunk = new DbbSqlChunk(masksTable, "exec_count", "Execution Count");
        engine_.addDefaultColumnsChunk(chunk);

        // Only a direct engine is a DbbSqlEngineImpl; the RMI engine gets no join conditions here.
        if (engine_ instanceof DbbSqlEngineImpl) {
        ((DbbSqlEngineImpl)engine_).addJoinCondition(masksTable,"mask_id",obsMasksTable,"mask_id",masksTable,obsMasksTable);
		((DbbSqlEngineImpl)engine_).addJoinCondition(obsTable,"user_id",usersTable,"id",obsTable,usersTable);
		((DbbSqlEngineImpl)engine_).addJoinCondition(obsTable,"run_id",schedTable,"run_id",obsTable,schedTable);
		((DbbSqlEngineImpl)engine_).addJoinCondition(obsTable,"ob_id",obsMasksTable,"ob_id",obsTable,obsMasksTable);
        }
    }

    // -------------------- The COLUMNS panel (NORTH) --------------------
    protected void buildColumns() {
        // Builds the optional result columns, PI and Programme, as check boxes in a five-column
        // panel placed north of the table.
        DbbCheckBox checkBox = null;
        String        menuLabel = "";
        String        colTableName = "";

        DbbPanel   colPanel = new DbbPanel("Selected Columns",5);


        DbbSqlOperator equalsOperator = null;
        try {
            equalsOperator = new DbbSqlOperator("=");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // PI  (surname_dl in the eso_users table)
        colTableName = "surname_dl";
        menuLabel = "PI";
        // PI values come from surname_dl in the phase 1 users table, reached through the user_id
        // join.
        DbbSqlChunk chunk = new DbbSqlChunk(usersTable,colTableName,menuLabel);
        checkBox = new DbbCheckBox(menuLabel,chunk);
        colPanel.addWidget(checkBox);

        menuLabel = "Programme";
        colTableName = "progid";
        chunk = new DbbSqlChunk(schedTable, colTableName, menuLabel, String.class);
        checkBox = new DbbCheckBox(menuLabel, chunk);
        colPanel.addWidget(checkBox);

        view_.setColumnsPanel(colPanel,"North");
    }

    // ---------- The ROWS panel (NORTH) ---------------------------------
    // Text fields are queried with LIKE or =, pick lists with IN.
    protected void buildRows() {
        // Each filter widget pairs a label with a chunk that holds its column and operator: text
        // fields use LIKE or =, and pick lists use IN.
        DbbTextField             textField = null;
        DbbIntegerTextField     integerTextField = null;

        String menuLabel, colTableName;
        menuLabel=colTableName="";

        DbbSqlOperator equalsOperator = null;
        DbbSqlOperator likeOperator = null;
        DbbSqlOperator inListOperator = null;
        DbbSqlOperator notEqOper = null;
        DbbSqlOperator lessThanOper = null;
        DbbSqlOperator greaterThanOper = null;

        // If an operator constructor throws, the trace is printed and that operator stays null for
        // the chunks built below.
        try {
            equalsOperator = new DbbSqlOperator("=");
            notEqOper = new DbbSqlOperator("!=");
            likeOperator = new DbbSqlOperator("LIKE");
            inListOperator = new DbbSqlOperator("in");
            lessThanOper = new DbbSqlOperator("<=");
            greaterThanOper = new DbbSqlOperator(">=");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        /** Program Number. */
        menuLabel = "Programme";
        colTableName = "progid";
        DbbSqlChunk chunk = new DbbSqlChunk(schedTable, colTableName, menuLabel,
                likeOperator, String.class);
        textField = new DbbTextField(menuLabel,chunk);
        selPanel.addWidget(textField);

        /** The NAID. */
        menuLabel = "NAID";
        colTableName = "mask_naid";
        chunk = new DbbSqlChunk(masksTable, colTableName, menuLabel,
                likeOperator, String.class);
        textField = new DbbTextField(menuLabel,chunk);
        selPanel.addWidget(textField);

        /** Bar Code field. */
        menuLabel = "Barcode";
        colTableName = "bar_code";
        chunk = new DbbSqlChunk(masksTable, colTableName, menuLabel,
                equalsOperator, String.class
                );

        // Barcode is entered through an integer text field even though its chunk is typed String.
        integerTextField = new DbbIntegerTextField(menuLabel,chunk);
        selPanel.addWidget(integerTextField);

        /** Slot number. */
        menuLabel = "Slot Num";
        colTableName = "mask_slot_num";
        chunk = new DbbSqlChunk(masksTable, colTableName, menuLabel,
                equalsOperator, Integer.class);

        // Slot number is compared with =, so a query returns only masks in exactly that slot.
        integerTextField = new DbbIntegerTextField(menuLabel,chunk);
        selPanel.addWidget(integerTextField);

        /** OB name. */
        menuLabel = "OB Name";
        colTableName = "item_name";
        chunk = new DbbSqlChunk(obsTable, colTableName, menuLabel, likeOperator,
                                String.class);
        textField = new DbbTextField(menuLabel,chunk);
        selPanel.addWidget(textField);

        /** OB status is a pick list. */
        menuLabel = "OB Status";
        colTableName = "status";
        chunk = new DbbSqlChunk(obsTable, colTableName, menuLabel,
                inListOperator, String.class);
        // Database values are passed before display values, so a query uses the stored codes while
        // the list shows the display labels.
        DbbSelectionList dbbSelListWidget = new DbbSelectionList(
                menuLabel,
                chunk,
                OBStatusType.getDatabaseValues(),
                OBStatusType.getDisplayValues());
        selPanel.addWidget(dbbSelListWidget);

        /** Mask status is a pick list. */
        menuLabel = "Mask Status";
        colTableName = "mask_status";
        chunk = new DbbSqlChunk(masksTable, colTableName, menuLabel,
                inListOperator, String.class);

        // The status association supplies the database values as its values and the display labels
        // as its keys, in the same order DbbSelectionList expects.
        AssocList statusList = Mask.getStatusValues();
        statusList_ = new DbbSelectionList(
                menuLabel,
                chunk,
                statusList.valuesAsStrings(),
                statusList.keys());

        // Stored in statusList_ so the cabinet listeners can set it programmatically.
        selPanel.addWidget(statusList_);
        selPanel.addWidget(dbbSelListWidget);

        /** PI  (surname_dl in the eso_users table). */
        menuLabel = "PI";
        colTableName = "surname_dl";
        // This chunk is built without a value class, unlike the other text filters.
        chunk = new DbbSqlChunk(usersTable, colTableName, menuLabel, likeOperator);
        textField = new DbbTextField(menuLabel,chunk);
        selPanel.addWidget(textField);

        // The filter panel goes north, the same placement given to the columns panel.
        view_.setWherePanel(selPanel,"North");
    }

    // The ORDER panel (WEST) //
    protected void buildSort() {
        // Each arrow button orders results by one column. Only the barcode and slot buttons are
        // kept in fields, because the cabinet listeners drive them.
        DbbArrowButton arrowButton = null;
        String menuLabel, colTableName;
        menuLabel=colTableName="";
        DbbPanel sortPanel = new DbbPanel("Sorting Criteria", 1);

        // OB ID  (ob_id in the obs_blocks table).
        menuLabel = "OB ID";
        colTableName = "ob_id";
        DbbSqlChunk chunk = new DbbSqlChunk(obsTable, colTableName, menuLabel);
        arrowButton = new DbbArrowButton(menuLabel, chunk);
        sortPanel.addWidget(arrowButton);

        // OB Name  (item_name in the obs_blocks table).
        menuLabel = "OB Name";
        colTableName = "item_name";
        chunk = new DbbSqlChunk(obsTable, colTableName, menuLabel);
        arrowButton = new DbbArrowButton(menuLabel, chunk);
        sortPanel.addWidget(arrowButton);

        // Mask status
        menuLabel = "Mask Status";
        colTableName = "mask_status";
        chunk = new DbbSqlChunk(masksTable, colTableName, menuLabel);
        arrowButton = new DbbArrowButton(menuLabel, chunk);
        sortPanel.addWidget(arrowButton);

        // ---- Mask Info ---------- //

        /** The NAID. */
        menuLabel = "NAID";
        colTableName = "mask_naid";
        chunk = new DbbSqlChunk(masksTable, colTableName, menuLabel);
        arrowButton = new DbbArrowButton(menuLabel, chunk);
        sortPanel.addWidget(arrowButton);

        /** Bar Code field. */
        menuLabel = "Barcode";
        colTableName = "bar_code";
        chunk = new DbbSqlChunk(masksTable, colTableName, menuLabel);
        maskIdArrowButton_ = new DbbArrowButton(menuLabel, chunk);
        sortPanel.addWidget(maskIdArrowButton_);

        /** Slot Num field. */
        menuLabel = "Slot Num";
        colTableName = "mask_slot_num";
        chunk = new DbbSqlChunk(masksTable, colTableName, menuLabel);
        // A new button is kept in slotArrowButton_ instead of the shared local, so
        // InstCabinetListener can reach it later.
        slotArrowButton_ = new DbbArrowButton(menuLabel, chunk);
        sortPanel.addWidget(slotArrowButton_);

        menuLabel ="Programme";
        colTableName = "progid";
        chunk = new DbbSqlChunk(schedTable, colTableName, menuLabel);
        arrowButton = new DbbArrowButton(menuLabel, chunk);
        sortPanel.addWidget(arrowButton);

        /** PI  (surname_dl in the eso_users table). */
        menuLabel = "PI";
        colTableName = "surname_dl";
        chunk = new DbbSqlChunk(usersTable, colTableName, menuLabel);
        arrowButton = new DbbArrowButton(menuLabel, chunk);
        sortPanel.addWidget(arrowButton);

        view_.setSortPanel(sortPanel,"West");
    }

    /**
     * The menu holds the mask dump action and Close; Ctrl+W on Close only hides the window, just
     * as the close box does.
     */
    private void createFileMenu() {
        JMenu       fileMenu = new JMenu("File");

        JMenuBar    mainMenu = new JMenuBar();
        JMenuItem   closeItem = new JMenuItem("Close");
        closeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
        closeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        // The dump action is given this browser in both constructor arguments.
        fileMenu.add(new DumpMaskAdpAdmData(this,this));

        fileMenu.add(closeItem);

        mainMenu.add(fileMenu);

        setJMenuBar(mainMenu);
    }

    /**
     * Loads the Mask for the selected row into the detail view. If the lookup throws
     * ObjectNotFoundException or ObjectIOException, the trace is printed and the detail view keeps
     * what it showed before.
     */
    public void displayDetailView() {
        int selectedRow = view_.getSelectedRow();
        int index = view_.getTable().getColIdFromName(MASK_ID);
        // The Mask ID cell must hold an Integer, or this cast throws.
        long id = ((Integer)view_.getValueAt(selectedRow,index)).intValue();
        Mask obj = null;
        try {
            Media media = Media.PHASE2_DB;

            ObjectManager om = ObjectManager.getObjectManager();
            // Turns the table id into a unique id for the Mask class. If the object is already in
            // the registry, it is refreshed from the phase 2 database first, so the detail view
            // shows current data instead of a cached copy.
            id = Config.getCfg().tableToUniqueId(id,Mask.class);
            if (om.isInRegistry(id))
                om.refreshBusObj(media, id,Mask.class);
            obj = (Mask)om.getBusObj(media, id, Mask.class);
            ((MaskDetailView)view_.getDetailView()).setObject(obj);
        } catch (ObjectNotFoundException ex) {
            ex.printStackTrace();
        } catch (ObjectIOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * No argument means a direct database connection, one argument is taken as the RMI server URL,
     * and more than one prints the usage text and exits with status 1.
     */
    public static void main(String[] argv) {
        final String usage =
                "Usage: MaskBrowser [rmi_server_url]" + "\n"
                + " - Example: MaskBrowser [" + " //dbhost.example/DBB" + " ]";
        int numarg = argv.length;
        if (numarg > 1) {
            System.out.println(usage); System.exit(1);
        }
        if (numarg == 1) {
            REMOTE = true;
            RMI_SERVER_URL = argv[0];
        } else REMOTE = false;


        // The constructor has already titled, packed and shown the window; the listener added here
        // makes a window close end the process.
        MaskBrowser browser = new MaskBrowser();
        browser.setTitle("Mask Browser");
        browser.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                System.out.println("Exiting...");
                System.exit(0);
            }
        });
        browser.pack();
        browser.setVisible(true);
    }

    // Return the one and only database window...
    public static MaskBrowser getDbaseWindow() throws ObjectIOException {
        if (maskBrowser_ == null)
            synchronized (MaskBrowser.class) {
                if (maskBrowser_ == null) {
                    maskBrowser_ = new MaskBrowser();
                }
            }
        return maskBrowser_;
    }

    // returns an array of the unique IDs of the selected OBs / CBs
    public Long[] getAllSelected() {
        int[] rows = view_.getSelectedRows();
        Long[] objects = new Long[rows.length];

        JTable jtable = view_.getTable().getTable();
        Integer id = null;
        int nameCol = view_.getTable().getColIdFromName(OB_ID);
        int typeCol = view_.getTable().getColIdFromName(OB_TYPE);
        String type;

        for(int i=0;i<rows.length;i++) {
            id = new Integer(jtable.getValueAt(rows[i],nameCol).toString());
            // The Type cell must be a String, or the cast throws.
            type = (String) jtable.getValueAt(rows[i], typeCol);
            if (type.equals("O"))
                objects[i] = new Long(Config.getCfg().tableToUniqueId(id.longValue(),ObservationBlock.class));
            else
                objects[i] = new Long(Config.getCfg().tableToUniqueId(id.longValue(),CalibrationBlock.class));
            
        }
        return objects;
    }

    /**
     * Returns -1 boxed as a Long when no row is selected, so callers must check for it before
     * treating the value as an id.
     */
    public Long getSelected() {
        int rows = view_.getSelectedRow();
        if (rows == -1) return new Long(rows); // no selection

        JTable jtable = view_.getTable().getTable();
        Integer id = null;
        int nameCol = view_.getTable().getColIdFromName(OB_ID);
        int typeCol = view_.getTable().getColIdFromName(OB_TYPE);
        String type;

        id = new Integer(jtable.getValueAt(rows,nameCol).toString());
        Class              cl = null;
        type = (String) jtable.getValueAt(rows, typeCol);
        // Unlike getAllSelected and getAll, this test ignores case, so "o" also maps to
        // ObservationBlock.
        if (type.equalsIgnoreCase("O"))
            cl = ObservationBlock.class;
        else
            cl = CalibrationBlock.class;

        long tid = Config.getCfg().tableToUniqueId(id.longValue(),cl);
        return new Long(tid);
    }

    /**
     * Reports the DBASE medium, while displayDetailView reads masks from PHASE2_DB.
     */
    public Media getMedia() {
        return Media.DBASE;
    }
    /**
     * Maps every row in the view, selected or not, with the same "O" rule as getAllSelected; the
     * array length equals the view's row count.
     */
    public Long[] getAll() {
        int rows = view_.getRows();
        Long[] objects = new Long[rows];

        JTable jtable = view_.getTable().getTable();
        Integer id = null;
        int nameCol = view_.getTable().getColIdFromName(OB_ID);
        int typeCol = view_.getTable().getColIdFromName(OB_TYPE);
        String type;

        for(int i=0;i<rows;i++) {
            id = new Integer(jtable.getValueAt(i,nameCol).toString());
            type = (String) jtable.getValueAt(i, typeCol);
            if (type.equals("O"))
                objects[i] = new Long(Config.getCfg().tableToUniqueId(id.longValue(),ObservationBlock.class));
            else
                objects[i] = new Long(Config.getCfg().tableToUniqueId(id.longValue(),CalibrationBlock.class));
        }
        return objects;
    }
    
    /**
     * Returns the window that holds the results table, or null, as Swing does, if the table is not
     * in a window.
     */
    public Container getTopLevelAncestor() {
        JTable jtable = view_.getTable().getTable();
        Container ancestor = jtable.getTopLevelAncestor();
        return ancestor;
    }

    public void selectAllObjects() {
        return;
    }
}
