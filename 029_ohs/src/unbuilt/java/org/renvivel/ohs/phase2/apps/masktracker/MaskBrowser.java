/*
 * Builds a Swing window that queries the phase 2 masks table, joined through obsblk_masks to
 * observation blocks and from those to users and scheduled runs in the phase 1 database. The
 * constructor fixes the order: table descriptors first, then the SQL engine with its default
 * columns and joins, then a DbbView that is given the column, selection and sort panels, each made
 * of widgets bound to DbbSqlChunk column descriptors. Picking a result row goes through
 * ListListener to displayDetailView, which loads that Mask and hands it to MaskDetailView. The two
 * cabinet buttons preset a mask status and sort buttons, then start a query.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.ListSelectionModel;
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
import org.renvivel.ohs.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.gui.widgets.dbb.DbbIntegerTextField;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.MenuGroups;
import org.renvivel.ohs.utilities.AssocList;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Browser window for querying masks together with their observation blocks,
 * users and scheduled runs.
 */

public class MaskBrowser extends MenuGroups {
	/**
	 * Filled only by getDbaseWindow; main builds its own window and never stores it here.
	 */
	private static MaskBrowser maskBrowser_;

	private DbbTextField ignoredCheckBox_ = null;

	int Period = 67;

	/**
	 * phase1 db name
	 */
	protected static String dbNamePhase1 = Config.getCfg().getDbName(
			ObservingRun.getSuffix());

	/**
	 * phase 2 db name
	 */
	protected static String dbNamePhase2 = Config.getCfg().getDbName(
			ObservationBlock.getSuffix());

	/**
	 * database owner
	 */
	protected static String dbOwner = "dbo";

	/**
	 * masks table
	 */
	protected DbbSqlTable masksTable;

	/**
	 * observations table
	 */
	protected DbbSqlTable obsTable;

	/**
	 * users table
	 */
	protected DbbSqlTable usersTable;

	/**
	 * schedule table
	 */
	protected DbbSqlTable schedTable;

	protected DbbSqlTable obsMasksTable;

	protected DbbSqlTable odTable;

	/**
	 * Selection criteria
	 */
	protected DbbPanel selPanel = new DbbPanel("Selection Criteria", 3);

	/**
	 * Read by buildSqlEngine only when REMOTE is true; main sets both statics before it constructs
	 * the window.
	 */
	public static String RMI_SERVER_URL = "";

	/** The object which interacts with the database */
	protected DbbSqlEngine engine_;

	DbbSpinnerInt periodWidget_ = null;

	/**
	 * The object which draws and interacts with the user responsible for the
	 * presentation
	 */
	protected DbbView view_;

	private JButton deleteButton_;

	private JButton updateMaskTable_;

	protected static boolean REMOTE = false;

	/**
	 * Kept as a field so the cabinet listeners can preset the mask status filter.
	 */
	private DbbSelectionList statusList_;

	protected JButton cabinetButton = new JButton("Instrument Cabinet");

	protected JButton storageButton = new JButton("Storage Cabinet");

	/**
	 * Holds the Slot Num sort button, which InstCabinetListener drives.
	 */
	private DbbArrowButton slotArrowButton_;

	/**
	 * Holds the Barcode sort button, which both cabinet listeners drive.
	 */
	private DbbArrowButton maskIdArrowButton_;

	/**
	 * Builds the tables, the database engine and the selection, column and
	 * sorting panels, then shows the window.
	 */
	public MaskBrowser() {

		// Tables must exist first, because setSqlDefaults, called from buildSqlEngine, builds
		// chunks and joins from them and would otherwise get null tables.
		buildTables();
		buildSqlEngine();
		// The view needs engine_; if buildSqlEngine failed, it threw, so engine_ is set here.
		view_ = new DbbView(engine_);
		// The three panel builders call setters on view_, so they must run after it is created.
		buildColumns();
		buildRows();
		buildSort();
		MaskDetailView view = new MaskDetailView("Mask", new MaskView());
		view_.setDetailView(view, "South");
		// Row selection in the result list drives the detail view through ListListener.
		view_.addListSelectionListener(new ListListener(this));
		view_.addSummaryButton(cabinetButton);
		view_.addSummaryButton(storageButton);
		cabinetButton.addActionListener(new InstCabinetListener());
		storageButton.addActionListener(new StorageCabinetListener());

		getContentPane().add(view_);
		setTitle("Mask Browser");
		pack();
		setVisible(true);
	}

	/**
	 * Exceptions are printed and rethrown, so the constructor does not carry on without an engine
	 * or default columns.
	 */
	protected void buildSqlEngine() {
		try {
			//
			// Make the connection with the DB, either remotely using RMI (the
			// RMI server needs to be running) or directly
			//
			if (REMOTE) {
				System.out.println("DEBUG: Connecting the server via RMI: <"
						+ RMI_SERVER_URL + ">");
				// With REMOTE set, engine_ is a DbbLocalEngine, not a DbbSqlEngineImpl, so
				// setSqlDefaults sets no join conditions on it.
				engine_ = new DbbLocalEngine(RMI_SERVER_URL);
				System.out.println("DEBUG: Server connected: <" + RMI_SERVER_URL
						+ ">");
			} else {
				System.out.println("DEBUG: Direct connection to the database");
				// The direct session uses the phase 2 URL and database name, plus the user name
				// and password from Config.
				DbbSession session = new DbbSession(Config.getCfg().getUrl(
						ObservationBlock.getSuffix()), dbNamePhase2, Config
						.getCfg().getDbUserName(), Config.getCfg()
						.getDbPassword());
				engine_ = new DbbSqlEngineImpl(session, false);
			}

			/*****************************************************************/
			// Set the default columns to be selected when the user does not
			// select any column
			/*****************************************************************/
			setSqlDefaults();
			System.out.println("DEBUG: After building sql defaults");
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping in an unchecked exception lets the constructor fail without declaring
			// checked exceptions.
			throw new RuntimeException("Could not build the SQL engine", e);
		}
	}

	protected void buildTables() {
		// Masks, the mask to OB link table and the OB tables live in the phase 2 database; users
		// and the schedule come from the phase 1 database.
		masksTable = new DbbSqlTable(dbNamePhase2, dbOwner, "masks");
		obsMasksTable = new DbbSqlTable(dbNamePhase2, dbOwner, "obsblk_masks");
		obsTable = new DbbSqlTable(dbNamePhase2, dbOwner, "obs_blocks");
		usersTable = new DbbSqlTable(dbNamePhase1, dbOwner, "eso_users");
		schedTable = new DbbSqlTable(dbNamePhase1, dbOwner, "sched_rep");
		odTable = new DbbSqlTable(dbNamePhase2, "dbo", "obs_descriptions");
	}

	protected void setSqlDefaults() throws Exception {
		DbbSqlChunk chunk = null;
		// The mask_id column is added first; displayDetailView reads result column 0 as an Integer
		// mask id.
		chunk = new DbbSqlChunk(masksTable, "mask_id", "Mask ID");
		engine_.addDefaultColumnsChunk(chunk);
		chunk = new DbbSqlChunk(masksTable, "mask_naid", "NAID");
		engine_.addDefaultColumnsChunk(chunk);
		chunk = new DbbSqlChunk(masksTable, "mask_slot_num", "Slot Num");
		engine_.addDefaultColumnsChunk(chunk);
		chunk = new DbbSqlChunk(masksTable, "bar_code", "Barcode");
		engine_.addDefaultColumnsChunk(chunk);
		chunk = new DbbSqlChunk(masksTable, "mask_status", "Mask Status",
				MaskStatusType.class);
		engine_.addDefaultColumnsChunk(chunk);
		chunk = new DbbSqlChunk(masksTable, "mask_name", "Mask Name");
		engine_.addDefaultColumnsChunk(chunk);
		chunk = new DbbSqlChunk(masksTable, "exec_count", "Execution Count");
		engine_.addDefaultColumnsChunk(chunk);

		// The four joins link masks to obsblk_masks on mask_id, obsblk_masks to obs_blocks on
		// ob_id, and obs_blocks to eso_users (user_id to id) and to sched_rep on run_id, so any
		// OB, PI or programme column can be reached from a mask.
		if (engine_ instanceof DbbSqlEngineImpl) {
		((DbbSqlEngineImpl) engine_).addJoinCondition(masksTable, "mask_id",
				obsMasksTable, "mask_id", masksTable, obsMasksTable);
		((DbbSqlEngineImpl) engine_).addJoinCondition(obsTable, "user_id",
				usersTable, "id", obsTable, usersTable);
		((DbbSqlEngineImpl) engine_).addJoinCondition(obsTable, "run_id",
				schedTable, "run_id", obsTable, schedTable);
		((DbbSqlEngineImpl) engine_).addJoinCondition(obsTable, "ob_id",
				obsMasksTable, "ob_id", obsTable, obsMasksTable);
		}

	}

	/**
	 * Each check box adds one optional result column from the joined OB, user or schedule tables,
	 * beyond the default mask columns.
	 */
	protected void buildColumns() {
		DbbSqlChunk chunk1 = null;
		DbbCheckBox widget = null;
		DbbPanel columnsPanel = new DbbPanel("Selected Columns", 5);

		try {
			new DbbSqlOperator("=");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String parameter = null;
		String title = null;

		parameter = "ob_id";
		title = "OB ID";
		chunk1 = new DbbSqlChunk(obsTable, parameter, title);
		widget = new DbbCheckBox(title, chunk1);
		columnsPanel.addWidget(widget);

		parameter = "item_name";
		title = "OB Name";
		chunk1 = new DbbSqlChunk(obsTable, parameter, title);
		widget = new DbbCheckBox(title, chunk1);
		columnsPanel.addWidget(widget);

		parameter = "surname_dl";
		title = "PI";
		chunk1 = new DbbSqlChunk(usersTable, parameter, title);
		widget = new DbbCheckBox(title, chunk1);
		columnsPanel.addWidget(widget);

		parameter = "progid";
		title = "Programme";
		chunk1 = new DbbSqlChunk(schedTable, parameter, title, String.class);
		widget = new DbbCheckBox(title, chunk1);
		columnsPanel.addWidget(widget);
		view_.setColumnsPanel(columnsPanel, "North");
	}

	protected void buildRows() {
		DbbSqlChunk chunk1 = null;
		DbbTextField widget = null;
		DbbSqlOperator operator = null, operator1 = null, operator2 = null, operator3 = null;
		DbbSqlOperator operator4 = null, operator5 = null;
		String parameter = null;
		String title = null;
		// If an operator constructor throws, the trace is printed and that operator stays null, so
		// the chunks below are built with a null operator.
		try {
			operator1 = new DbbSqlOperator("=");
			operator2 = new DbbSqlOperator("!=");
			operator = new DbbSqlOperator("LIKE");
			operator4 = new DbbSqlOperator("in");
			operator3 = new DbbSqlOperator("<=");
			operator5 = new DbbSqlOperator(">=");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Free-text fields use LIKE, so the typed value can carry SQL wildcards.
		parameter = "progid";
		title = "Programme";
		chunk1 = new DbbSqlChunk(schedTable, parameter, title, operator,
				String.class);
		widget = new DbbTextField(title, chunk1);
		selPanel.addWidget(widget);

		parameter = "mask_naid";
		title = "NAID";
		chunk1 = new DbbSqlChunk(masksTable, parameter, title, operator,
				String.class);
		widget = new DbbTextField(title, chunk1);
		selPanel.addWidget(widget);

		parameter = "bar_code";
		title = "Barcode";
		// Barcode and slot number use "=", so only exact values match.
		chunk1 = new DbbSqlChunk(masksTable, parameter, title, operator1,
				String.class);
		DbbIntegerTextField intText = new DbbIntegerTextField(title, chunk1);
		selPanel.addWidget(intText);

		parameter = "mask_slot_num";
		title = "Slot Num";
		chunk1 = new DbbSqlChunk(masksTable, parameter, title, operator1,
				Integer.class);
		intText = new DbbIntegerTextField(title, chunk1);
		selPanel.addWidget(intText);

		parameter = "item_name";
		title = "OB Name";
		chunk1 = new DbbSqlChunk(obsTable, parameter, title, operator,
				String.class);
		widget = new DbbTextField(title, chunk1);
		selPanel.addWidget(widget);

		parameter = "status";
		title = "OB Status";
		// The "in" operator takes a parenthesised list, the same form the cabinet listeners pass
		// to statusList_.
		chunk1 = new DbbSqlChunk(obsTable, parameter, title, operator4,
				String.class);
		DbbSelectionList statusList = new DbbSelectionList(title, chunk1,
				OBStatusType.getDatabaseValues(), OBStatusType
						.getDisplayValues());
		selPanel.addWidget(statusList);

		parameter = "mask_status";
		title = "Mask Status";
		chunk1 = new DbbSqlChunk(masksTable, parameter, title, operator4,
				String.class);
		AssocList assocL = Mask.getStatusValues();
		// As with the OB status list, the third argument holds the stored values and the fourth
		// the labels shown to the user.
		statusList_ = new DbbSelectionList(title, chunk1, assocL
				.valuesAsStrings(), assocL.keys());

		selPanel.addWidget(statusList_);
		selPanel.addWidget(statusList);

		parameter = "surname_dl";
		title = "PI";
		chunk1 = new DbbSqlChunk(usersTable, parameter, title, operator);
		widget = new DbbTextField(title, chunk1);
		selPanel.addWidget(widget);

		view_.setWherePanel(selPanel, "North");

	}

	/**
	 * Each arrow button adds an ORDER BY column; the panel is one column wide and placed on the
	 * west side.
	 */
	protected void buildSort() {
		DbbSqlChunk chunk2 = null;
		DbbArrowButton widgetS = null;
		String parameter = null;
		String title = null;

		DbbPanel sortPanel = new DbbPanel("Sorting Criteria", 1);

		parameter = "ob_id";
		title = "OB ID";
		chunk2 = new DbbSqlChunk(obsTable, parameter, title);
		widgetS = new DbbArrowButton(title, chunk2);
		sortPanel.addWidget(widgetS);

		parameter = "item_name";
		title = "OB Name";
		chunk2 = new DbbSqlChunk(obsTable, parameter, title);
		widgetS = new DbbArrowButton(title, chunk2);
		sortPanel.addWidget(widgetS);

		parameter = "mask_status";
		title = "Mask Status";
		chunk2 = new DbbSqlChunk(masksTable, parameter, title);
		widgetS = new DbbArrowButton(title, chunk2);
		sortPanel.addWidget(widgetS);

		parameter = "mask_naid";
		title = "NAID";
		chunk2 = new DbbSqlChunk(masksTable, parameter, title);
		widgetS = new DbbArrowButton(title, chunk2);
		sortPanel.addWidget(widgetS);

		parameter = "bar_code";
		title = "Barcode";
		chunk2 = new DbbSqlChunk(masksTable, parameter, title);
		// This Barcode button is kept in maskIdArrowButton_ for the cabinet listeners.
		maskIdArrowButton_ = new DbbArrowButton(title, chunk2);
		sortPanel.addWidget(maskIdArrowButton_);

		parameter = "mask_slot_num";
		title = "Slot Num";
		chunk2 = new DbbSqlChunk(masksTable, parameter, title);
		slotArrowButton_ = new DbbArrowButton(title, chunk2);
		sortPanel.addWidget(slotArrowButton_);

		parameter = "progid";
		title = "Programme";
		chunk2 = new DbbSqlChunk(schedTable, parameter, title);
		widgetS = new DbbArrowButton(title, chunk2);
		sortPanel.addWidget(widgetS);

		parameter = "surname_dl";
		title = "PI";
		chunk2 = new DbbSqlChunk(usersTable, parameter, title);
		widgetS = new DbbArrowButton(title, chunk2);
		sortPanel.addWidget(widgetS);

		view_.setSortPanel(sortPanel, "West");
	}

	/**
	 * Called by ListListener once a selection settles, so a row is selected when this runs.
	 */
	public void displayDetailView() {
		//giving the value of the model to the detail view responsible for
		// display
		int row = view_.getSelectedRow();
		// The cast requires column 0 to hold an Integer; any other type there throws
		// ClassCastException, which the catches below do not handle.
		long tableValue = ((Integer) view_.getValueAt(row, 0)).intValue();
		Mask mask = null;
		try {
			ObjectManager objM = ObjectManager.getObjectManager();
			// The table id is mapped to the ObjectManager's unique id before any registry lookup.
			long uniqueId = Config.getCfg().tableToUniqueId(tableValue,
					Mask.class);
			// A mask already in the registry is refreshed from the phase 2 database first, so the
			// detail view shows current data rather than a cached copy.
			if (objM.isInRegistry(uniqueId)) {
				objM.refreshBusObj(Media.PHASE2_DB, uniqueId, Mask.class);

			}
			mask = (Mask) objM.getBusObj(Media.PHASE2_DB, uniqueId, Mask.class);
			((MaskDetailView) view_.getDetailView()).setObject(mask);
		} catch (ObjectNotFoundException e) {
			// On a lookup or read failure the trace is printed and the detail view keeps whatever
			// it showed before.
			e.printStackTrace();
		} catch (ObjectIOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * main method
	 * 
	 * @param argv
	 *          string of arguments
	 */
	public static void main(String argv[]) {
		String usage = "Usage: MaskBrowser [rmi_server_url]\n"
				+ " - Example: MaskBrowser [ //rmi-server.example/DBB ]";

		// No argument means a direct database connection, one argument is the RMI server URL, and
		// more than one prints the usage and exits with status 1.
		int cmdargs = argv.length;
		if (cmdargs > 1) {
			System.out.println(usage);
			System.exit(1);
		}
		if (cmdargs == 1) {
			REMOTE = true;
			RMI_SERVER_URL = argv[0];
		} else
			REMOTE = false;

		MaskBrowser browser = new MaskBrowser();
		browser.setTitle("Mask Browser");
		// Closing the window ends the whole process with status 0.
		browser.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.out.println("Exiting...");
				System.exit(0);
			}
		});

		browser.pack();
		browser.setVisible(true);

	}

	/**
	 * Gets the instance of this static object (singleton)
	 * 
	 * @return Database browser window
	 */
	public static MaskBrowser getDbaseWindow() throws ObjectIOException {
		// The second null check inside the lock stops a thread that waited on the lock from
		// building a second window.
		if (maskBrowser_ == null) {
			synchronized (MaskBrowser.class) {
				if (maskBrowser_ == null)
					maskBrowser_ = new MaskBrowser();
			}
		}
		return maskBrowser_;
	}

	protected class ListListener implements ListSelectionListener {
		MaskBrowser browser_;

		public ListListener(MaskBrowser browser) {
			this.browser_ = browser;
		}

		public void valueChanged(ListSelectionEvent ae) {

			// If it is not yet done with selecting, do nothing. Otherwise
			// it would make many detailed views for just one selection.
			if (ae.getValueIsAdjusting())
				return;

			ListSelectionModel lsm = (ListSelectionModel) ae.getSource();
			// Clearing the selection also fires an event; without this check displayDetailView
			// would run with no selected row.
			if (!lsm.isSelectionEmpty()) {
				browser_.displayDetailView();
			}

		}

	}

	protected class InstCabinetListener implements ActionListener {

		public InstCabinetListener() {

		}

		public void actionPerformed(ActionEvent ae) {
			// The value is a one-item list in quotes and parentheses, matching the "in" operator
			// of the mask status chunk.
			statusList_.set("('" + Mask.MASK_INSERTED + "')");
			slotArrowButton_.set(1 + "");
			// Each sort button is set to 1 and then its own action is run with a null event; both
			// happen before sqlStartAction so the query uses them.
			slotArrowButton_.actionPerformed(null);
			maskIdArrowButton_.set(1 + "");
			maskIdArrowButton_.actionPerformed(null);
			// Runs the query with the status filter and both sort orders just set.
			view_.sqlStartAction(new DbbQueryStarted(this));
		}
	}

	protected class StorageCabinetListener implements ActionListener {

		public StorageCabinetListener() {

		}

		public void actionPerformed(ActionEvent ae) {
			// Unlike the instrument cabinet, only the Barcode sort button is preset here, and the
			// slot sort is left as it was.
			statusList_.set("('" + Mask.MASK_MANUFACTURED + "')");
			maskIdArrowButton_.set(1 + "");
			maskIdArrowButton_.actionPerformed(null);
			view_.sqlStartAction(new DbbQueryStarted(this));
		}
	}

}
