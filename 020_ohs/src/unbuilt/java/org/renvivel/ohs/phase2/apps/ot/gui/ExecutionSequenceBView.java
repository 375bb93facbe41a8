/*
 * Builds the execution sequence panel: a database-backed table of observation blocks for the local
 * host, shown above an OB tree view, with buttons to reorder, display and chart the selected
 * entries. A single instance is created eagerly and reached through getInstance. Its constructor
 * defines the query columns, the fixed WHERE filters (host name and permission type) and the
 * ascending sort on sequence, then lays out the panel and registers listeners. A one-permit
 * semaphore serialises access to the table contents. Many public methods take and release it
 * around one read or move, while sqlStartAction takes it and queryTerminatedAction gives it back
 * once the query finishes. OB events from the listener registered with QueueManager re-run the
 * query on the event thread.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.concurrent.Semaphore;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.ContainerDataType;
import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DisplayTableAsTextAction;
import org.renvivel.ohs.core.dbb.client.MoonDistance;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.dfs.phase1.CommentType;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obreport.ObIdParentId;
import org.renvivel.ohs.gui.obreport.ObIdType;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.actions.DisplayOBAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

/**
 * Acts as its own listener for OB changes and for query completion, and exposes the OB ids it
 * shows through the ObjectContainer methods.
 */
public class ExecutionSequenceBView extends JPanel implements TableMenuEnable, TreeViewUpdate,
	OBListener, DbbQueryTerminatedListener, ObjectContainer {

    private static final long serialVersionUID = 1L;

    /** The cvs developper id. */
    public static final String cvsID_ = "$Id: ExecutionSequenceBView.java,v 1.91 2012/10/06 20:17:53 jdoe Exp $";

    /**
     * Declared before execSequence_, so it is already initialised when the static instance below
     * is constructed.
     */
    private static Logger LOG = Logger.getLogger(ExecutionSequenceBView.class);
    
    /**
     * Summary bar button that shows the table as text; created in addToolBarItems.
     */
    private JButton displayTextButton;
    
    /**
     * Eager singleton, built during class initialisation together with its own tree view;
     * getInstance returns it.
     */
    private static ExecutionSequenceBView execSequence_ = new ExecutionSequenceBView(
    	new OBTreeView());

    /**
     * Tree view placed in the lower tab of the split pane and handed to the display action.
     */
    private OBTreeView tree_;

    /**
     * Cached short host name; stays null until getHostName resolves it successfully.
     */
    private String hostName = null;

    /**
     * Wrapper around the database table; the OB id reads, selection queries and row moves go
     * through it.
     */
    private OTDbbView view_;

    /**
     * The DbbView taken from view_; it holds the SQL engine, panels, summary buttons and listener
     * lists.
     */
    private DbbView dbbView_;

    private TableListSelectionListener listListener_;

    private TreeViewClearer treeViewClearer_;

    /**
     * The action to display ob content.
     */
    private DisplayOBAction displayAction;

    /**
     * The action to show the find chart.
     */
    private ShowFindingChartsAction findingChartAction;

    /**
     * One permit guards the table contents. sqlStartAction keeps its permit until
     * queryTerminatedAction returns it, so the other guarded methods wait while a query is
     * running.
     */
    private java.util.concurrent.Semaphore semaphore = new Semaphore(1);

    private MoveUp moveUpAction;
    private MoveDown moveDownAction;
    private MoveToTop moveToTopAction;

    /**
     * If any setup step throws, an error dialog is shown and construction ends there, leaving the
     * later fields null. Columns, filters and sort are defined before the panel is laid out and
     * the buttons are added.
     */
    private ExecutionSequenceBView(OBTreeView obTreeView) {
	tree_ = obTreeView;
	try {
	    view_ = new OTDbbView();
	    view_.initExecSeq();
	    dbbView_ = view_.getDbbView();
	    view_.getJTable().setName("ExecutionSequenceView");
	    dbbView_.addQueryTerminatedListener(this);
	    buildColumns();
	    buildRows();
	    buildSort();
	    // The chunk returned here is not used.
	    dbbView_.getSqlEngine().getDefaultColumnsChunk();
	    layoutBrowser();
	    addToolBarItems();
	    dbbView_.buttonCustomizeDbbView();

	    // Removes the reset button from the DbbView, so the fixed host and permission filters
	    // built in buildRows stay in place.
	    dbbView_.hideResetButton();
	    listListener_ = new TableListSelectionListener(this);

	    dbbView_.addListSelectionListener(listListener_);
	    treeViewClearer_ = new TreeViewClearer(this);
	    dbbView_.addListSelectionListener(treeViewClearer_);

	    // Removes the sort listener, so clicking a column header does not reorder the table. The
	    // order stays that of the sequence column set in buildSort.
	    dbbView_.getTable().removeSortListener();
	    // Registered last, after the view is fully built, so OB events only reach a complete
	    // panel.
	    QueueManager.addOBListener(this);
	}
	catch (SQLException e) {
	    MsgManager.errDialog("Unable to initialise Execution Sequence", e);
	}
	catch (MalformedURLException e) {
	    MsgManager.errDialog("Unable to initialise Execution Sequence", e);
	}
	catch (RemoteException e) {
	    MsgManager.errDialog("Unable to initialise Execution Sequence", e);
	}
	catch (NotBoundException e) {
	    MsgManager.errDialog("Unable to initialise Execution Sequence", e);
	}
    }

    /**
     * Always returns true. The permit acquired here is not released in this method.
     * queryTerminatedAction releases it when the query ends. Off the event thread, the query is
     * posted to the EDT and this method returns at once while still holding the permit.
     */
    public boolean sqlStartAction() {

	try {
	    semaphore.acquire();
	    LOG.warn("semaphore acquire sqlStartAction ");

	    if (! SwingUtilities.isEventDispatchThread()) {
		Runnable runnable = new Runnable() {

		    @Override
		    public void run() {
			try {
			    view_.getDbbView().sqlStartNoThreadAction();
			}
			catch (Exception e) {
			    LOG.error("", e);
			    Thread.interrupted();
			}

		    }
		};

		// Posts the query to the Swing event thread, because the table is updated by
		// sqlStartNoThreadAction.
		EventQueue.invokeLater(runnable);
	    }
	    else {
		view_.getDbbView().sqlStartNoThreadAction();
	    }
	}
	catch (InterruptedException e) {

	    // If interrupted while waiting, no query is started and no permit is held.
	    LOG.warn("Interrupted exception ", e);
	}

	return true;

    }

    /**
     * Lay out the components in the window.
     */
    public void layoutBrowser() {

	// Puts the query view in the top half and the tab holding the OB tree in the bottom half, with
	// the divider at 300 pixels.
	setLayout(new BorderLayout());
	setSize(new Dimension(650, 600));
	setPreferredSize(new Dimension(650, 600));

	JTabbedPane tabbedPanel = new JTabbedPane();
	tabbedPanel.setMaximumSize(new Dimension(650, 300));
	tabbedPanel.addTab("Ob Tree View", tree_);

	JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, dbbView_, tabbedPanel);
	splitPane.setDividerLocation(300);
	add(splitPane, BorderLayout.CENTER);

    }

    public static ExecutionSequenceBView getInstance() {
	return execSequence_;
    }

    /**
     * Runs the refresh on the event thread. There, sqlStartAction calls sqlStartNoThreadAction
     * directly, after blocking until the semaphore permit is free.
     */
    @Override
    public void obPropertyChange(OBEvent ev) {

	Runnable runnable = new Runnable() {

	    @Override
	    public void run() {
		try {
		    sqlStartAction();
		}
		catch (Exception e) {
		    LOG.error("", e);
		    Thread.interrupted();
		}

	    }
	};

	EventQueue.invokeLater(runnable);

    }

    /**
     * createActions must run first, because the display and finding chart buttons are built from
     * the displayAction and findingChartAction fields it fills in.
     */
    protected void addToolBarItems() {

	createActions();
    String displayTxtCaption = "Display Text";
    
    displayTextButton = new JButton("Text View");
    displayTextButton.setAction(new DisplayTableAsTextAction(dbbView_,
    		displayTxtCaption, displayTxtCaption, this));
    displayTextButton.setName(displayTxtCaption);

	// Each move action is given this panel, which provides moveUpRows, moveDownRows and
	// moveRowsToTop.
	moveToTopAction = new MoveToTop(this.dbbView_, "Move To Top", this);
	moveUpAction = new MoveUp(this.dbbView_, "Move Up", this);
	moveDownAction = new MoveDown(this.dbbView_, "Move Down", this);

	JButton btnMoveToTop = new JButton(moveToTopAction);
	btnMoveToTop.setName("btnMoveToTop");
	JButton btnMoveUp = new JButton(moveUpAction);
	btnMoveUp.setName("btnMoveUp");
	JButton btnMoveDown = new JButton(moveDownAction);
	btnMoveDown.setName("btnMoveDown");
	JButton btnDisplay = new JButton(displayAction);
	btnDisplay.setName("btnDisplay");
	JButton btnFindingCharts = new JButton(findingChartAction);
	btnFindingCharts.setName("btnFindingCharts");

	// The buttons appear in the summary bar in the order they are added.
	dbbView_.getSummaryButtons().addButton(btnMoveToTop);
	dbbView_.getSummaryButtons().addButton(btnMoveUp);
	dbbView_.getSummaryButtons().addButton(btnMoveDown);
	dbbView_.getSummaryButtons().addButton(btnDisplay);
	dbbView_.getSummaryButtons().addButton(btnFindingCharts);
	dbbView_.getSummaryButtons().addButton(displayTextButton);

    }

    public void setMouseListener(ExecutionSequenceSelectionListener listListener) {
	dbbView_.addMouseListener(listListener);
    }

    /**
     * Returns the OB ids of the first maxNumOBs rows in table order, capped at the row count. For
     * example, a request for 10 with 4 rows gives an array of 4. If an exception is thrown, such
     * as for a negative size, an empty array is returned.
     */
    public int[] getOBsIdFromExecutionSequence(int maxNumOBs) {
	try {
	    // acquire semaphore to exclude all other action on the table

	    semaphore.acquire();
	    LOG.warn("semaphore acquired getOBsIdFromExecutionSequence " + semaphore.getQueueLength());
	    if (maxNumOBs > dbbView_.getRows()) {
		maxNumOBs = dbbView_.getRows();
	    }
	    int[] returnList = new int[maxNumOBs];
	    for (int i = 0; i < maxNumOBs; i++) {
		returnList[i] = view_.getOBID(i);
		LOG.debug("OB to get " + returnList[i]);
	    }

	    return returnList;
	}
	catch (Exception e) {
	    LOG.error("Error retireving ob list", e);
	}
	finally {
	    semaphore.release();
	    LOG.warn("semaphore released getOBsIdFromExecutionSequence" + semaphore.getQueueLength());
	}
	return new int[0];

    }

    /**
     * True when at least one table row is selected. An interrupted wait returns false.
     */
    public boolean isOBSelected() {
	boolean result = false;
	try {
	    semaphore.acquire();
	    int[] selectedRows = dbbView_.getSelectedRows();
	    if (selectedRows.length > 0) {
		result = true;
	    }
	}
	catch (InterruptedException e) {

	    LOG.error("", e);
	}
	finally {
	    semaphore.release();

	}
	return result;

    }

    /**
     * Each DbbSqlChunk maps a table column to a display label, optionally with a value class used
     * for rendering. Columns appear in the order they are added.
     */
    private void buildColumns() throws NotBoundException, MalformedURLException, SQLException,
	    RemoteException {

	Icon group = OTAppConfig.getAppConfig().getIconGroupSmall();
	Icon timelink = OTAppConfig.getAppConfig().getIconTimeLinkSmall();
	Icon concatenation = OTAppConfig.getAppConfig().getIconConcatSmall();
	// Container values are rendered as one of three icons taken from the application config.
	dbbView_.getTable().putColToRendererMapping(
		ContainerDataType.class,
		new ContainerDataType(timelink, group, concatenation));

	String column_name = "ob_id";
	String label_name = "OB ID";

	DbbSqlEngine engine = dbbView_.getSqlEngine();

	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.onlineExecSeqTable, column_name,
		label_name));

	DbbPanel panel = new DbbPanel("Selected Columns", 9);
	dbbView_.setColumnsPanel(panel, BorderLayout.NORTH, false);
	column_name = "parent_type";
	label_name = "Container";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, column_name,
		label_name, ContainerDataType.class));
	label_name = "node_id";
	column_name = "node_id";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksNodesTable, column_name,
		label_name, Integer.class));
	// node_id and idx are fetched with each row but hidden by their labels.
	dbbView_.hideColumn(label_name);

	String labelString = "Container ID";
	String columnNameString = "parent_id";

	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, columnNameString,
		labelString));
	label_name = "idx";
	column_name = "idx";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, column_name,
		label_name, Integer.class));
	dbbView_.hideColumn(label_name);

	column_name = "status";
	label_name = "Status";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
		label_name));
	label_name = "OB name";
	column_name = "item_name";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
		label_name));
	column_name = "user_comments";
	label_name = "OB comment";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
		label_name, CommentType.class));
	column_name = "inst_comments";
	label_name = "Inst comment";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
		label_name, CommentType.class));

	label_name = "Instrument";
	column_name = "instrument";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsDescriptionsTable,
		column_name, label_name));

	label_name = "Prog.ID";
	column_name = "progid";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name,
		label_name, String.class));
	label_name = "PI";
	column_name = "last_name";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schedRepPermissions, column_name,
		label_name));
	label_name = "RA";
	column_name = "ra";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name,
		label_name, DbaseRA.class));

	label_name = "Dec";
	column_name = "dec";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name,
		label_name, DbaseDec.class));

	label_name = "Exec.time";
	column_name = "execution_time";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
		label_name, DbbExecutionTime.class));

	label_name = "Rank class";
	column_name = "rank_class";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name,
		label_name, String.class));

	label_name = "Seeing";
	column_name = "seeing";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
		column_name, label_name));

	label_name = "Twilight";
	column_name = "twilight";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
		column_name, label_name));

	label_name = "Airmass";
	column_name = "airmass";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
		column_name, label_name));

	label_name = "Sky Tran.";
	column_name = "sky_transparency";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
		column_name, label_name));

	label_name = "FLI";
	column_name = "fli";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
		column_name, label_name));

	label_name = "Moon dis.";
	column_name = "moon_distance";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
		column_name, label_name, MoonDistance.class));

	label_name = "Strehl";
	column_name = "strehl_ratio";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
		column_name, label_name));

	label_name = "PWV";
	column_name = "water_vapour";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
		column_name, label_name));

	label_name = "ATM";
	column_name = "atm";
	engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
		column_name, label_name));

    }

    /**
     * Create the filter fields (in the WHERE clause).
     */
    public void buildRows() {

	// Fixed filters: both fields are filled in and disabled, so the user cannot change which rows
	// are selected.
	DbbPanel panel = new DbbPanel("Selection Criteria", 5);

	String label_name = "hostname";
	String column_name = "hostname";
	DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.onlineExecSeqTable, column_name, label_name,
		DbbSqlOperator.op_equal, String.class);
	DbbTextField hostTextField = new DbbTextField(label_name, c, false);
	panel.addWidget(hostTextField);
	dbbView_.setWherePanel(panel, BorderLayout.NORTH, false);

	// Limits the table to rows whose hostname equals this machine's short name. If the name cannot
	// be resolved, the value passed is null.
	hostTextField.set(getHostName());
	hostTextField.setEnabled(false);

	label_name = "SchedPermissionType";
	column_name = "permission_type";
	c = new DbbSqlChunk(Phase2SelectStmt.schedRepPermissions, column_name, label_name,
		DbbSqlOperator.op_equal, String.class);
	DbbTextField piSchedPermission = new DbbTextField(label_name, c, true);
	panel.addWidget(piSchedPermission);
	dbbView_.setWherePanel(panel, BorderLayout.NORTH, false);

	// Permission type is fixed to "O" and the field is disabled.
	piSchedPermission.set("O");
	piSchedPermission.setEnabled(false);

    }

    /**
     * Returns false only for a null or empty array. Otherwise it returns true, even when
     * QueueManager fails, and the failure is only shown as an error message. The permit is held
     * while the OBs are appended.
     */
    public boolean appendOBs(ObIdType[] appendIds) {

	try {
	    semaphore.acquire();
	    LOG.warn("acquired semaphore");

	    if (appendIds == null || appendIds.length == 0) {
		LOG.warn("No OB to append to the execution sequence");
		return false;
	    }
	    JTable table = dbbView_.getTable().getTable();
	    table.setName("tableExecSequenceContent");
	    LOG.debug("append OBs that pass verification: Column Count " + table.getColumnCount());

	    // This local variable hides the field of the same name; the value still comes from the
	    // cached getHostName.
	    String hostName = getHostName();

	    try {
		QueueManager.appendOBsToExecSequence(appendIds, hostName);
	    }
	    catch (Exception e) {
		ErrorMessages.announceError(table, "Error appending OB to execution sequence", e);
	    }

	}
	catch (Exception e) {
	    ErrorMessages.announceError(null, "Error appending ob to execution sequence", e);
	}

	finally {
	    LOG.warn("releadsed semaphore");
	    semaphore.release();
	}
	return true;
    }

    /**
     * Retrieves the IP host name.
     * 
     * <p>
     * The host name identifies the client machine; it is used to select the rows of the db field
     * HOSTNAME.
     * 
     * @return IP host name
     */
    private String getHostName() {
	// Resolves the name once and caches it. After a failure the error is shown, the field stays
	// null and the next call tries again.
	if (hostName == null) {
	    try {
		hostName = getHostNameNODot();
		LOG.debug("IP hostname: " + hostName);
	    }
	    catch (UnknownHostException e) {
		JTable table1 = dbbView_.getTable().getTable();
		ErrorMessages.announceError(table1, "Cannot resolve IP host name.", e);
	    }
	}
	return hostName;
    }

    /**
     * Returns the host name without domain name
     * 
     * @return host name
     * @throws UnknownHostException
     */
    public static String getHostNameNODot() throws UnknownHostException {
	// Keeps the part before the first dot. For example, "alpha.beta.gamma" becomes "alpha", and a
	// name with no dot is returned unchanged.
	String hostName = InetAddress.getLocalHost().getHostName().trim();
	int indexOfDot = hostName.indexOf(".");
	if (indexOfDot >= 0)
	    hostName = hostName.substring(0, indexOfDot);
	return hostName;
    }

    /**
     * Create the sort fields (in the ORDER BY clause).
     */
    private void buildSort() {

	DbbPanel panel = new DbbPanel("Sorting Criteria", 1);

	String label_name = "sequence";
	String column_name = "sequence";
	DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.onlineExecSeqTable, column_name, label_name);
	// An arrow button that adds sequence to the ORDER BY clause. The 1 passed in is taken from the
	// code as it stands.
	DbbArrowButton w = new DbbArrowButton(label_name, c, 1);

	panel.addWidget(w);
	// sort on sequence at the beginning
	w.actionPerformed(new ActionEvent(this, 0, null));

	dbbView_.setSortPanel(panel, BorderLayout.WEST, false);

    }

    private void createActions() {
	displayAction = new DisplayOBAction(this.view_, this.tree_);
	findingChartAction = new ShowFindingChartsAction(this.view_, this.view_.getJTable(), false);
    }

    /**
     * Moves the selected rows to just above the first of them. For example, selected rows [2, 3]
     * give moveUpOBs(rows, 1). Rows starting at 0 are left where they are.
     */
    public void moveUpRows() {
	try {
	    semaphore.acquire();
	    int[] rows = this.dbbView_.getSelectedRows();
	    // do nothing in case all OB are already at the top position
	    if (rows.length > 0 && rows[0] - 1 >= 0) {
		view_.moveUpOBs(rows, rows[0] - 1);
	    }

	}
	catch (InterruptedException e) {

	    LOG.error("Move up row error", e);
	    return;
	}
	finally {
	    semaphore.release();
	}

    }

    /**
     * Moves all selected rows to the top of the sequence. Nothing happens when no row is selected.
     */
    public void moveRowsToTop() {

	try {
	    semaphore.acquire();
	    int[] rows = this.dbbView_.getSelectedRows();
	    if (rows.length > 0) {
		view_.moveUpOBsToTop(rows);
	    }

	}
	catch (InterruptedException e) {

	    LOG.error("Move up row error", e);
	    return;
	}
	finally {
	    semaphore.release();
	}

    }

    /**
     * The target is the row after the last selected one. For example, selection [2, 3] in a 5-row
     * table gives destRow 4, while selection [3, 4] fails the check because 5 is not less than 5.
     */
    public void moveDownRows() {
	try {
	    semaphore.acquire();
	    int[] rows = this.dbbView_.getSelectedRows();
	    // do nothing in case the last selected OB is already at the bottom position
	    if (rows.length > 0 && rows[rows.length - 1] + 1 < this.dbbView_.getTable().getRowCount()) {
		int destRow = rows[rows.length - 1] + 1;
		view_.moveDownOBs(rows, destRow);
	    }

	}
	catch (InterruptedException e) {

	    LOG.error("Move up row error", e);
	    return;
	}

	finally {
	    semaphore.release();
	}

    }

    /**
     * Counterpart of sqlStartAction. It returns the permit kept there once the query has finished,
     * which lets the waiting guarded methods go on.
     */
    public void queryTerminatedAction(DbbQueryTerminated ev) {
	LOG.warn("semaphore released queryTerminatedAction " + semaphore.getQueueLength());
	semaphore.release();

    }

    /**
     * Passes the listener through to the DbbView, so the caller is told when this panel's query
     * finishes.
     */
    public void addQueryTerminatedListener(DbbQueryTerminatedListener l) {

	dbbView_.addQueryTerminatedListener(l);

    }

    public void removeQueryTerminatedListener(DbbQueryTerminatedListener l) {
	dbbView_.removeQueryTerminatedListener(l);

    }

    @Override
    public Integer[] getAllIds() {
	// Stays an empty array if the wait is interrupted.
	Integer[] all = new Integer[0];
	try {
	    // Acquire the semaphore in order to be sure that the content of this class is consistent
	    semaphore.acquire();
	    all = view_.getAllIds();
	}
	catch (InterruptedException e) {

	    LOG.error(" error", e);
	}

	finally {
	    semaphore.release();

	}
	return all;

    }

    @Override
    public Integer getSelected() {
	// Stays null when the wait is interrupted.
	Integer selected = null;
	try {
	    semaphore.acquire();
	    selected = view_.getSelected();
	}
	catch (InterruptedException e) {

	    LOG.error(" error", e);

	}
	finally {
	    semaphore.release();
	}
	return selected;
    }

    @Override
    public Integer[] getSelectedIds() {
	Integer[] selectedIds = new Integer[0];
	try {

	    semaphore.acquire();
	    selectedIds = view_.getSelectedIds();

	}
	catch (InterruptedException e) {

	    LOG.error(" error", e);

	}
	finally {
	    semaphore.release();
	}
	return selectedIds;
    }

    public void selectAllObjects() {
	try {

	    semaphore.acquire();
	    view_.selectAllObjects();

	}
	catch (InterruptedException e) {

	    LOG.error(" error", e);

	}
	finally {
	    semaphore.release();
	}
    }

    /**
     * The id is checked while the permit is held, so a running query cannot change the rows during
     * the check.
     */
    public boolean containsOB(long obId) {
	boolean result = false;
	try {

	    semaphore.acquire();
	    result = view_.containsOB(obId);

	}
	catch (InterruptedException e) {

	    LOG.error(" error", e);

	}
	finally {
	    semaphore.release();
	}
	return result;

    }

    @Override
    public void updateView(final ObsBlock object, final SchedRep run) {
	// Nothing to do when an OB is updated

    }

    @Override
    public String getCurrentInfo() {
	return "Execution Sequence view";
    }

    /**
     * Each getter returns the action created in addToolBarItems, or null if construction stopped
     * before that point.
     */
    public MoveUp getMoveUp() {
	return this.moveUpAction;
    }

    public MoveDown getMoveDown() {
	return this.moveDownAction;
    }

    public MoveToTop getMoveToTop() {
	return this.moveToTopAction;
    }

    public DbbView getView() {

	return dbbView_;
    }

    /**
     * Returns an ObIdParentId for each row, read from view_ while the permit is held. An
     * interrupted wait gives an empty array.
     */
    public ObIdParentId[] getAllObParentIds() {
	ObIdParentId[] all = new ObIdParentId[0];
	try {

	    // Acquire the semaphore in order to be sure that the content of this class is consistent
	    semaphore.acquire();
	    all = view_.getAllParentIds();

	}
	catch (InterruptedException e) {

	    LOG.error(" error", e);

	}
	finally {
	    semaphore.release();

	}
	return all;
    }

    /**
     * Reads view_.getAllObParentIds while the permit is held. An interrupted wait gives an empty
     * array.
     */
    public ObIdParentId[] getSelectedObParentIds() {
	ObIdParentId[] selectedParentOBsId = new ObIdParentId[0];
	try {

	    semaphore.acquire();
	    selectedParentOBsId = view_.getAllObParentIds();
	}
	catch (InterruptedException e) {

	    LOG.error(" error", e);

	}
	finally {
	    semaphore.release();
	}
	return selectedParentOBsId;
    }

}
