/*
 * Builds a Swing window that lists masks joined with the observation blocks using them, their PI
 * and their programme, and lets the user filter, sort and add columns before running the query
 * through a DbbView. The constructor must run its steps in order: the table descriptions first,
 * then the SQL engine (which registers default columns and joins on those tables), then the view,
 * then the column, filter and sort panels that attach to the view. The static REMOTE flag, set by
 * main from the command line, picks an RMI-backed engine or a direct database session. Selecting a
 * row loads the Mask into the detail view. The two cabinet buttons preset the status filter and
 * sort buttons, then run the query. As an ObjectContainer it turns rows into unique OB or
 * calibration block ids.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbIntegerTextField;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbSpinnerInt;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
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
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.actions.DumpMaskAdpAdmData;
import org.renvivel.ohs.phase2.apps.ot.gui.MenuGroups;

/**
 * Display the  Mask database content.
 * Shows the principal mask attributes, like name, naid, slot, barcode,
 * execution count and status for the OBs using the masks.
 * The defined Java Class is able to communicate with a remote RMI Server
 * or directly with the data source, depending on the command line arguments.
 **
 */
public class MaskBrowser extends MenuGroups implements ObjectContainer {

// ----------------------------- || ----------------------------------------//
//  
//   LABELS USED IN THE COLUMNS

    private static final String OB_ID   = "OB ID";
    /**
     * These labels also serve as lookup keys: displayDetailView, getSelected, getAllSelected and
     * getAll find columns with getColIdFromName using them, so each must stay equal to the label
     * given to its default column chunk in setSqlDefaults.
     */
    private static final String OB_TYPE = "Type";
    private static final String MASK_ID = "Mask ID";

  private DbbTextField ignoredCheckBox_ = null;

    //The database name
    protected static String dbNamePhase1 = Config.getCfg().
            getDbName(ObservingRun.getSuffix());

    /**
     * Resolved once at class load from the ObservationBlock suffix; the masks, link, OB and
     * description tables and the direct session use this database, while users and runs come from
     * the phase-1 name above, so Config must be readable before the class is first touched.
     */
    protected static String dbNamePhase2 = Config.getCfg().
            getDbName(ObservationBlock.getSuffix());

    //The database owner name
    protected static String dbOwner      = "dbo";
// -------------------------------||------------------------------ //
//
//  DATA REPOSITORIES

    //Description of the mask table
    protected DbbSqlTable masksTable;

    //Description of the OB table
    protected DbbSqlTable obsTable;

    //Description of the user table
    protected DbbSqlTable usersTable;

    //Description of the Observing run table
    protected DbbSqlTable schedTable;

    //Description of the table linking OBs and masks
    protected DbbSqlTable obsMasksTable;
    
    //Description of the observation descriptions table
    protected DbbSqlTable odTable;
    
    //The table filters panel
    protected DbbPanel selPanel = new DbbPanel("Selection Criteria", 3);

    //The url of the remote object to be used
    public static String RMI_SERVER_URL = "";
  
    //Local engine of the view
    protected DbbSqlEngine engine_;

DbbSpinnerInt  periodWidget_ = null;

    //The view window
    protected DbbView view_;
    
   private JButton      deleteButton_;
   
   private JButton updateMaskTable_;

    //Preset the connection to local server (no rmi connection)
    protected static boolean REMOTE = false;
    
    //List of the possible mask status to select
    private DbbSelectionList statusList_;
   
    //is the instrument cabinet button 
    protected JButton cabinetButton = new JButton ("Instrument Cabinet");
    
    //is the storage cabinet button 
    protected JButton storageButton = new JButton ("Storage Cabinet");

    //Sort buttons preset by the cabinet buttons
    private DbbArrowButton slotArrowButton_;
    /**
     * Holds the sort button built on the bar_code column in buildSort; both cabinet listeners
     * preset and fire it.
     */
    private DbbArrowButton maskIdArrowButton_;
    
    /**
     * Single shared instance created lazily by getDbaseWindow; main builds its own separate
     * instance.
     */
    private static MaskBrowser maskBrowser_;



// ------------------------------  || ----------------------------------------//

// Constructor
    public MaskBrowser() {
        // Table descriptions must exist before buildSqlEngine, because setSqlDefaults builds
        // chunks and joins from them; a null table here would reach the engine.
        buildTables();
		buildSqlEngine();
        // The view needs the finished engine, and buildColumns, buildRows and buildSort all call
        // view_ setters, so they must come after this line.
        view_ = new DbbView(engine_);
        buildColumns();
        buildRows();
        buildSort();
        MaskDetailView detail_view = new MaskDetailView(
	"Mask", new MaskView());

        // The detail view sits below the result table and is filled by displayDetailView.
        view_.setDetailView(detail_view, "South");
	// The listener forwards only settled, non-empty selections, so each click loads one mask.
	view_.addListSelectionListener(new ListListener(this));
        view_.addSummaryButton(cabinetButton);
        view_.addSummaryButton(storageButton);
        // These listeners use statusList_, slotArrowButton_ and maskIdArrowButton_, which
        // buildRows and buildSort have already created above.
        cabinetButton.addActionListener (new InstCabinetListener());
        storageButton.addActionListener (new StorageCabinetListener());
        
        getContentPane().add(view_);
        setTitle("Mask Browser");
        // This handler takes no action; the frame's own close behaviour decides what happens, and
        // main adds a second listener that exits the process.
        addWindowListener(new WindowAdapter() {

            /**
	    *  Does nothing when the window is closed
            *
            */
            public void windowClosing(WindowEvent e) {

            }

        });
        
        // Installs the menu bar with the dump action and the Ctrl+W close item.
        createFileMenu();
        
        pack();
        // The window is shown from inside the constructor, so getDbaseWindow returns an instance
        // that is already visible.
        setVisible(true);
    }

 //----------------------------------------------------------------------//

    /**
     * Builds the Database Engine to connect to the Database:
     * then it defines the behaviour of the class
     * regarding the usage of the remote object that manages the access
     * to the server.
      *
    */
    protected void buildSqlEngine() {
        try {

            // REMOTE and RMI_SERVER_URL are static and read only here, so they must be set before
            // the constructor runs, as main does.
            if (REMOTE) {
                System.out.println("DEBUG"+": Connecting the server via RMI: <" + RMI_SERVER_URL + ">");
                engine_ = new DbbLocalEngine(RMI_SERVER_URL);
                System.out.println("DEBUG"+": Server connected: <" + RMI_SERVER_URL + ">");
            }
            else {
	         System.out.println("DEBUG"+": Direct connection to the database");
                // The direct session connects to the phase-2 URL and database with the user name
                // and password taken from Config.
                DbbSession session = new DbbSession(
                        Config.getCfg().getUrl(ObservationBlock.getSuffix())
                        , dbNamePhase2, Config.getCfg().getDbUserName()
                        , Config.getCfg().getDbPassword());

                engine_ = new DbbSqlEngineImpl(session, false);
            }
            // Runs for both engine kinds, so the default columns are registered either way.
            setSqlDefaults();

        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an unreachable RMI server, aborts the constructor, so no
            // window is built without an engine.
            throw new RuntimeException("Could not build the SQL engine", e);
        }
    }

	//----------------------------------------------------------------------//

    /**
     * Set the connection tables::
     */
	
    protected void buildTables() {
      
      // Masks, the OB-mask link and OBs live in the phase-2 database, users and runs in the
      // phase-1 one, so the query joins across both databases, all under the same owner.
      masksTable = new DbbSqlTable(dbNamePhase2, dbOwner, "masks");
        obsMasksTable = new DbbSqlTable(dbNamePhase2, dbOwner, "obsblk_masks");
        obsTable      = new DbbSqlTable(dbNamePhase2, dbOwner, "obs_blocks");
        usersTable    = new DbbSqlTable(dbNamePhase1, dbOwner, "eso_users");
        schedTable    = new DbbSqlTable(dbNamePhase1, dbOwner, "sched_rep");
        odTable       = new DbbSqlTable(dbNamePhase2, "dbo", "obs_descriptions");
        
  }
    
    //----------------------------------------------------------------------//
    
    /**
    * Initialise the basic DEFAULT:
    *  -- database
    *  -- table to use to retrieve the data
    * Define the Columns always present
     */
    protected void setSqlDefaults() throws Exception {
	
      // Each chunk pairs a table column with the label shown as its header; addDefaultColumnsChunk
      // makes it a column present in every query, whatever the check boxes say.
      DbbSqlChunk def = null;
        
      DbbSqlTable table = obsTable;
      String column = "ob_id";
      String label = OB_ID;
      def = new DbbSqlChunk(table, column, label);
      engine_.addDefaultColumnsChunk(def);

      table = obsTable;
      column = "item_name";
      label = "OB Name";
      def = new DbbSqlChunk(table, column, label);
      
      table = obsTable;
      column = "type";
      label = OB_TYPE;
      def = new DbbSqlChunk(table, column, label);
      engine_.addDefaultColumnsChunk(def);
	 
	def = new DbbSqlChunk(masksTable, "mask_id", MASK_ID);
	engine_.addDefaultColumnsChunk(def);

	def = new DbbSqlChunk(masksTable, "mask_naid", "NAID");
	engine_.addDefaultColumnsChunk(def);
        
        def = new DbbSqlChunk(masksTable, "mask_slot_num", "Slot Num");
        engine_.addDefaultColumnsChunk(def);
        
	def = new DbbSqlChunk(masksTable, "bar_code", "Barcode");
	engine_.addDefaultColumnsChunk(def);

	// The extra class argument gives the chunk MaskStatusType as its value type, unlike the plain
	// chunks around it.
	def =  new DbbSqlChunk(masksTable, "mask_status", "Mask Status",org.renvivel.ohs.dfs.MaskStatusType.class);
	engine_.addDefaultColumnsChunk(def);
        
        def =  new DbbSqlChunk(masksTable, "mask_name", "Mask Name");
	engine_.addDefaultColumnsChunk(def);
        
        def =  new DbbSqlChunk(masksTable, "exec_count", "Execution Count");
	engine_.addDefaultColumnsChunk(def);
	
	//Define the Join; only a direct engine is a DbbSqlEngineImpl, the RMI engine gets none here
	if (engine_ instanceof DbbSqlEngineImpl) {
	((DbbSqlEngineImpl) engine_).addJoinCondition(masksTable
		, "mask_id", obsMasksTable, "mask_id"
		, masksTable, obsMasksTable);
	
	((DbbSqlEngineImpl) engine_).addJoinCondition(obsTable
		, "user_id", usersTable,"id"
		, obsTable, usersTable);

	((DbbSqlEngineImpl) engine_).addJoinCondition(obsTable, "run_id"
		, schedTable, "run_id"
		, obsTable, schedTable);
	
	((DbbSqlEngineImpl) engine_).addJoinCondition(obsTable,"ob_id"
		, obsMasksTable,"ob_id"
		, obsTable,obsMasksTable);
	}
	
	
    }

 
    /**
     * Builds the optional-columns panel: each check box carries a chunk, and ticking it adds that
     * column to the query next to the default ones.
     */
    protected void buildColumns() {
        String label = "";
        String column = "";
	DbbSqlTable table;
	
        DbbPanel panel = new DbbPanel("Selected Columns", 5);

	DbbSqlOperator op = null;
	  try {	op = new DbbSqlOperator("=");
	  }
	  catch(Exception e) {
	    e.printStackTrace();
	  }
	     
	// The PI surname comes from the users table, which the engine reaches through the
	// obs_blocks.user_id join.
	table = usersTable;
	column = "surname_dl";
	label = "PI";
	DbbSqlChunk c  = new DbbSqlChunk(table, column, label);
	DbbCheckBox w = new DbbCheckBox(label, c);
	panel.addWidget(w);

        // The programme id comes from sched_rep through the run_id join on obs_blocks.
        table = schedTable;
        column = "progid";
        label = "Programme";
        c = new DbbSqlChunk(table, column, label
                , String.class );
        w = new DbbCheckBox(label, c);
        panel.addWidget(w);
	
        view_.setColumnsPanel(panel, "North");
    }
    
    
    /**
     * Builds the filter panel: each widget wraps a chunk whose operator turns the entered value
     * into a where condition, and the panel is placed above the table.
     */
    protected void buildRows() {
        DbbSqlOperator op_like = null;
        DbbSqlOperator op_eq = null;
        DbbSqlOperator op_neq = null;
        DbbSqlOperator op_in = null;
	 DbbSqlOperator op_le = null;
	 DbbSqlOperator op_ge = null;
        String label="";
	String column="";        

	// If an operator cannot be built, the trace is printed and that operator stays null, so every
	// filter using it receives a null operator.
	try {
	    op_eq = new DbbSqlOperator("=");
	    op_neq = new DbbSqlOperator("!=");
	    op_like = new DbbSqlOperator("LIKE");
	      op_in = new DbbSqlOperator("in");
	      op_le = new DbbSqlOperator("<=");
	      op_ge = new DbbSqlOperator(">=");
                            
	}
	catch(Exception e) {
	    e.printStackTrace();
	}

        DbbSqlTable table = schedTable;
        column = "progid";
        label = "Programme";

        // LIKE lets the user enter a pattern for the programme id rather than an exact value.
        DbbSqlChunk c = new DbbSqlChunk(table, column, label
                , op_like,String.class );
        DbbWidget w = new DbbTextField(label, c);
        selPanel.addWidget(w);
        
         table = masksTable;
        column = "mask_naid";
        label = "NAID";

        c = new DbbSqlChunk(table, column, label
                , op_like,String.class );
        w = new DbbTextField(label, c);
        selPanel.addWidget(w);
        
         table = masksTable;
        column = "bar_code";
        label = "Barcode";

        // The barcode filter needs an exact match, entered through an integer field.
        c = new DbbSqlChunk(table, column, label
                , op_eq,String.class );
        w = new DbbIntegerTextField(label, c);
        selPanel.addWidget(w);
        
        table = masksTable;
        column = "mask_slot_num";
        label = "Slot Num";

        c = new DbbSqlChunk(table, column, label
                , op_eq,Integer.class );
        w = new DbbIntegerTextField(label, c);
        selPanel.addWidget(w);
	
	table = obsTable;
        column = "item_name";
        label = "OB Name";

        c = new DbbSqlChunk(table, column, label
                , op_like,String.class );
        w = new DbbTextField(label, c);
        selPanel.addWidget(w);
         
         table = obsTable;
        column = "status";
        label = "OB Status";

        // The in operator pairs with a selection list, whose chosen items form the value list of
        // the condition.
        c =  new DbbSqlChunk(table, column, label
                , op_in,String.class );
        w =
	new DbbSelectionList(label, c, OBStatusType.getDatabaseValues(), OBStatusType.getDisplayValues());
        selPanel.addWidget(w);
	
	table = masksTable;
	column ="mask_status";
	label = "Mask Status";
	
	c = new DbbSqlChunk(
	table,column,label
	,op_in,String.class 
	);
	
	// The mask status list gets the AssocList values, then its keys, in the same positions where
	// the OB status list above got database values and then display values.
	AssocList assList = Mask.getStatusValues();
	statusList_ = new DbbSelectionList(
	label,c
	,assList.valuesAsStrings()
	,assList.keys()
	);
	// Kept in a field so the cabinet listeners can overwrite its selection.
	selPanel.addWidget(statusList_);
	
	selPanel.addWidget(w);
        
	table = usersTable;
	column = "surname_dl";
	label = "PI";
	c = new DbbSqlChunk(
	table, column, label, op_like
	);
	// The PI filter is built without an explicit value class, unlike the other text filters.
	w = new DbbTextField(label, c);
	selPanel.addWidget(w);
	
	view_.setWherePanel(selPanel, "North");
    }

	
    /**
     * Builds the sort panel of arrow buttons, one per column; the barcode and slot buttons are
     * kept in fields so the cabinet listeners can press them from code.
     */
    protected void buildSort() {
        String label = "";
        String column = "";

        DbbPanel panel = new DbbPanel("Sorting Criteria", 1);

	DbbSqlTable table = obsTable;
        column = "ob_id";
        label = OB_ID;
        DbbSqlChunk c = new DbbSqlChunk(table, column, label);
        
        DbbWidget w =  new DbbArrowButton(label, c);;
        panel.addWidget (w);
	
	table = obsTable;
        column = "item_name";
        label = "OB Name";
        c = new DbbSqlChunk(table, column, label);
        w =  new DbbArrowButton(label, c);;
        panel.addWidget (w);
	
	table = masksTable;
        column = "mask_status";
        label = "Mask Status";
        c = new DbbSqlChunk(table, column, label);
        w =  new DbbArrowButton(label, c);;
        panel.addWidget (w);
	
	 table = masksTable;
        column = "mask_naid";
        label = "NAID";
        c = new DbbSqlChunk(table, column, label);
        w =  new DbbArrowButton(label, c);;
        panel.addWidget (w);
        
        table = masksTable;
        column = "bar_code";
        label = "Barcode";
        c = new DbbSqlChunk(table, column, label);
        maskIdArrowButton_ =  new DbbArrowButton(label, c);;
        panel.addWidget ( maskIdArrowButton_);
	
	 table = masksTable;
        column = "mask_slot_num";
        label = "Slot Num";
        c = new DbbSqlChunk(table, column, label);
        slotArrowButton_ =  new DbbArrowButton(label, c);;
        panel.addWidget ( slotArrowButton_);
	
	 table = schedTable;
        column = "progid";
        label = "Programme";
        c = new DbbSqlChunk(table, column, label);
        w =  new DbbArrowButton(label, c);;
        panel.addWidget (w);

        table = usersTable;
        column = "surname_dl";
        label = "PI";
        c = new DbbSqlChunk(table, column, label);
        w =  new DbbArrowButton(label, c);;
        panel.addWidget (w);

        view_.setSortPanel(panel, "West");
    }
   
// -------------------------------- ||----------------------------------- //

   private void createFileMenu(){
      String menuName = "File";
      JMenu menu = new JMenu("File");
      JMenuBar mb =new JMenuBar();
      
      JMenuItem close = new JMenuItem("Close");
      // Processing key shortcut
      close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W
	, InputEvent.CTRL_MASK, false));
      close.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) { 
	    // Only hides the frame; the instance and its engine stay alive, so the singleton from
	    // getDbaseWindow can be shown again.
	    setVisible(false);
	  }
      });
      
      // The dump action receives this browser in both arguments.
      menu.add(new DumpMaskAdpAdmData(this,this));
      menu.add(close);
      mb.add(menu);
      this.setJMenuBar(mb);
   }
    
    
    
          
  //----------------------------------------------------------------------//
  /**
   * Selects the detail view and displays the Mask data in it.
   * Called when a new row is selected in the MainView
  **/
  public void displayDetailView() {
      Mask mask_object;
     // Called from ListListener only when the selection is not empty, so the row here is a valid
     // index.
     int row_num = view_.getSelectedRow();

     //Get the column index for the Mask ID column::
     int maskIdCol =  view_.getTable().getColIdFromName(MASK_ID);
     // The Mask ID cell must hold an Integer; any other type throws ClassCastException before the
     // fetch. For example, a cell with 17 gives db_id 17L, which the next step maps to a unique
     // id.
     long db_id = ((Integer) view_.getValueAt(row_num, maskIdCol)).longValue();
    mask_object = null;

     // Fetches the object
     try {
	
	// The object manager maps unique ids to loaded business objects.
	ObjectManager objMgr = ObjectManager.getObjectManager();

	//Convert the table id to the unique id
	long id =
	Config.getCfg().tableToUniqueId(db_id
	, Mask.class );

	//If the object is already in the registry refresh it
	if (objMgr.isInRegistry(id) ) {
	    // Refreshing a mask that is already registered makes the following getBusObj return
	    // current database values instead of a stale cached copy.
	    objMgr.refreshBusObj(Media.PHASE2_DB, id,Mask.class );
	}

	//Fetch the Mask
	 mask_object =	(Mask)objMgr.getBusObj(Media.PHASE2_DB, id,Mask.class );

	// Load the object inside the detailed window
	MaskDetailView detail_view = (MaskDetailView)view_.getDetailView();
	// The view's detail view is the MaskDetailView set in the constructor, so this cast holds.
	detail_view.setObject(mask_object);
     }
     catch (ObjectNotFoundException e) {
	// Fetch failures are only printed; the detail view keeps whatever mask it showed before.
	e.printStackTrace();
     }
     catch (ObjectIOException e) {
	e.printStackTrace();
     }
      
  }
    // --------------------------------//
    // MAIN PROGRAM

    public static void main(String[] args) {
        // No argument gives a direct database connection, one argument is taken as the RMI server
        // URL, and two or more print the usage and exit with status 1.
        int len = args.length;
        String msg = "Usage: MaskBrowser [rmi_server_url]";
        msg += "\n" + " - Example: MaskBrowser [ //dbb-server.example/DBB ]";

        if (len > 1) {
            System.out.println(msg);
            System.exit(1);
        }
	 
	//Get the command line arguments
     if (len == 1) {
	// Must be set before the constructor below, since buildSqlEngine reads these statics.
	REMOTE = true;
	RMI_SERVER_URL = args[0];
     }
     else {
	REMOTE = false;
     }

        //Creates the Mask Browser
      MaskBrowser dbb = new MaskBrowser();
        dbb.setTitle("Mask Browser");

        // Unlike the constructor's empty handler, this listener ends the process when the window
        // closes.
        WindowListener l = new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                System.out.println("Exiting...");
                System.exit(0);
            }

        };

        dbb.addWindowListener(l);

        dbb.pack(); //resize
        dbb.setVisible(true);
    }
   
  
   /**
    * Creates the instance on first call, checking again inside the class lock so that two threads
    * racing past the outer check still build only one; REMOTE at that moment decides its engine.
    */
   static public MaskBrowser getDbaseWindow() throws ObjectIOException {
    if (maskBrowser_ == null) {
      synchronized (MaskBrowser.class) {
        if (maskBrowser_ == null) {
          maskBrowser_ = new MaskBrowser();
        }
      }
    }

    return maskBrowser_;
  }

    /**
    * Return the unique ids of the objects in the selected rows
     */
     public Long[] getAllSelected()
    {
	// Maps every selected row to a unique id from its OB ID and Type cells. Type "O" maps through
	// ObservationBlock and any other value through CalibrationBlock; for example ob_id 42 with
	// type "O" becomes tableToUniqueId(42, ObservationBlock.class).
	int[] selectedRows = view_.getSelectedRows();
        Long[] selectedOBsId = new Long[selectedRows.length];
	
	JTable table = view_.getTable().getTable();
	int obIdCol =  view_.getTable().getColIdFromName(OB_ID);
        // Despite its name, this index points at the Type column.
        int statusCol =  view_.getTable().getColIdFromName(OB_TYPE);

	for (int i = 0; i < selectedRows.length; i++) {

	   // The cell is read through toString and parsed, so it works whether the table holds an
	   // Integer or a numeric string; a non-numeric value throws NumberFormatException.
	   Integer value = new Integer(table.getValueAt(selectedRows[i], obIdCol).toString());
            String type = (String) table.getValueAt(selectedRows[i], statusCol);
            // The match is case-sensitive here and in getAll, while getSelected ignores case, so a
            // lowercase "o" maps to different classes in the two paths.
            if(type.equals("O"))
                selectedOBsId[i] = new Long(Config.getCfg().tableToUniqueId( value.longValue(), ObservationBlock.class) );
            else
                selectedOBsId[i] = new Long(Config.getCfg().tableToUniqueId( value.longValue(), org.renvivel.ohs.dfs.CalibrationBlock.class) ); 

	}
	return(selectedOBsId);
    }

  
     public Long getSelected() {
	Long dbid;
	int row = view_.getSelectedRow();

	// With no selection this returns -1 as a Long rather than null, so callers must check for that
	// value.
	if ( row == -1 ) {
	    return new Long(row);
	}

	JTable table = view_.getTable().getTable();
	int obIdCol =  view_.getTable().getColIdFromName(OB_ID);
        int statusCol =  view_.getTable().getColIdFromName(OB_TYPE);
	Integer id = new Integer(table.getValueAt(row, obIdCol).toString());
        String type = (String)table.getValueAt(row, statusCol);
	//Convert the table id to unique id of the object
	Class objTypeSelected;
	if(type.equalsIgnoreCase("O")) {
	  objTypeSelected = ObservationBlock.class ; 
        }
	else {
	  objTypeSelected = org.renvivel.ohs.dfs.CalibrationBlock.class;
        }
	dbid = new Long(Config.getCfg().tableToUniqueId( id.longValue(),  objTypeSelected) );
	
	return dbid;
    }

  
    /**
  * Return the media of the object container
   **/
     public Media getMedia() {
      // Reports DBASE as the container media, although displayDetailView fetches masks from
      // PHASE2_DB.
      return Media.DBASE;
    }
    
    public Long[] getAll()
    {
	// Covers every row currently in the table, not only the selected ones, using the same type
	// rule as getAllSelected.
	int selectedRows = view_.getRows();
        Long[] selectedOBsId = new Long[selectedRows];
	
	JTable table = view_.getTable().getTable();
	int obIdCol =  view_.getTable().getColIdFromName(OB_ID);
        int statusCol =  view_.getTable().getColIdFromName(OB_TYPE);

	for (int i = 0; i < selectedRows; i++) {

	   Integer value = new Integer(table.getValueAt(i, obIdCol).toString());
            String type = (String) table.getValueAt(i, statusCol);
            if(type.equals("O"))
                selectedOBsId[i] = new Long(Config.getCfg().tableToUniqueId( value.longValue(), ObservationBlock.class) );
            else
                selectedOBsId[i] = new Long(Config.getCfg().tableToUniqueId( value.longValue(), org.renvivel.ohs.dfs.CalibrationBlock.class) ); 

	}
	return(selectedOBsId);
    }

    /**
  * Return the top level ancestor of the result table
   **/
  public Container getTopLevelAncestor() {
      // Gives the window that holds the result table, for use as a dialog parent.
      return view_.getTable().getTable().getTopLevelAncestor();
  }

    /**
  * Not ready to handle selection/deselection yet
   **/
  public void selectAllObjects() {
  }
  
  
//-----------------------------
   protected class StorageCabinetListener implements ActionListener
	{
	  public StorageCabinetListener() {
	  }
	    
	  public void actionPerformed(ActionEvent ev) {
	      // The status is written as a quoted, parenthesised SQL list because the list's chunk
	      // uses the in operator.
	      statusList_.set("('"+Mask.MASK_MANUFACTURED+"')");
	      // Sets the barcode sort button's state to "1" and fires its action as if clicked, before
	      // the query starts, so the sort takes effect in it.
	      maskIdArrowButton_.set("1");
	      maskIdArrowButton_.actionPerformed(null);
	      
	      // Runs the query with the status filter and sort just preset, plus any other filters the
	      // user left filled in.
	      view_.sqlStartAction(
		  new DbbQueryStarted(this) );
		    
	}	
    }
  
  
  protected class InstCabinetListener implements ActionListener
	{
	  public InstCabinetListener() {
	  }
	    
	  public void actionPerformed(ActionEvent ev) {
	      // Presets the filter to inserted masks, then applies the slot sort followed by the
	      // barcode sort before running the query.
	      statusList_.set("('"+Mask.MASK_INSERTED+"')");
	      slotArrowButton_.set("1");
	      slotArrowButton_.actionPerformed(null);
	      
	      maskIdArrowButton_.set("1");
	      maskIdArrowButton_.actionPerformed(null);
	      
	      view_.sqlStartAction(
		  new DbbQueryStarted(this) );
		    
	}	
    }
  
    protected class ListListener implements ListSelectionListener {
	MaskBrowser browser_;
	
	public ListListener(MaskBrowser browser) {
	    browser_ = browser;
	}

	public void valueChanged(ListSelectionEvent ev) {
	    // Skips the events sent while a selection is still changing, so a drag loads the mask only
	    // once.
	    if (ev.getValueIsAdjusting()) return;
	    
	    ListSelectionModel lsm =
	    (ListSelectionModel)ev.getSource();
	    // Clearing the selection also fires an event; it is ignored here, so displayDetailView
	    // never gets row -1 from this path.
	    if (!lsm.isSelectionEmpty()) {
		browser_.displayDetailView();
	    }
	}
    }
}
