/*
 * Swing panel that lists, in a database-backed table, the OBs in the stored execution sequence for
 * the local host, and keeps that stored order in step with edits made in the table. It is a single
 * shared instance, built during class loading and returned by getInstance. The constructor builds
 * the toolbar, lays out the table over the tree, and registers a listener that hides the Type
 * column after each query. Toolbar handlers change the table order first and then write the whole
 * id list back through QueueManager. obPropertyChange applies external status changes and
 * deletions to the matching rows.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.OBEvent;

/**
 * <code>ExecutionSequenceBView</code> is an application version of the 
 * OTQueueBrowserView form. It allows users to select some 
 * columns and some sort options and query the database.
 */

public class ExecutionSequenceBView extends OTQueueBrowserView {
    public static final String cvsID_ = "$Id: ExecutionSequenceBView.java,v 1.25 2004/06/18 10:02:29 devuser Exp $";


    /**
     * The standard log4j logger.
     */
    private static Logger stdlog_ = 
	Logger.getLogger(ExecutionSequenceBView.executionSequenceBViewClass == 
			 null ? executionSequenceBViewClass = 
			 classForName("org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView") : 
			 ExecutionSequenceBView.executionSequenceBViewClass);

   
    /**
     * Button that when pressed moves the selected rows to the top of the sequence
     */
    private JButton moveToTopButton;

    /**
     * Button that when pressed clears the table on the view of all data
     */
    private JButton removeAllButton;

    /**
     * Created during class initialization, before log_ and HEADER are assigned. The constructor
     * path therefore must not read either of them.
     */
    private static ExecutionSequenceBView execSequence_ = new ExecutionSequenceBView(new Queue(), new OBTreeView());

    private static TextDisplayWidget log_ = new TextDisplayWidget("Execution Sequence Report");

    /**
     * Standard header for messages errors.
     */
    private static final String HEADER = "EXECUTION MESSAGE LOG " + TextUtils.currentISODateTime() + "(UT)\n" +
	                                  "==================================================\n\n";
    
    
    /**
     * Private default constructor
     * @param queue default queue
     * @param tree default tree in splitter
     */
    private ExecutionSequenceBView(Queue queue, OBTreeView tree) {
	super(queue, "", false, false, false, tree, 0, 1, 2);

	// buildToolBar has to run before layoutBrowser, because layoutBrowser places toolBar_ in the
	// south of the panel.
	setSize(new Dimension(650, 600));

	buildToolBar();
	layoutBrowser();

	// After every query the listener hides the Type column from the visible table.
	view_.addQueryTerminatedListener(new QueryTerminatedListener());
    }
	
    public void addNotify() {
	super.addNotify();

	
    }

    public void layoutBrowser() {
	JPanel mainPanel = new JPanel();
	mainPanel.setLayout(new BorderLayout());

	JSplitPane split_ = null;
	// The query table goes in the top pane and the tree in the bottom pane, with the divider 300
	// pixels from the top.
	split_ = new JSplitPane(JSplitPane.VERTICAL_SPLIT, view_,tree_);
	split_.setDividerLocation(300);  
	mainPanel.add(split_, BorderLayout.CENTER);
	mainPanel.add(toolBar_, BorderLayout.SOUTH);

	setLayout(new BorderLayout());
	add(mainPanel, BorderLayout.CENTER);
	// title_ is inherited. This label shows whatever title the superclass holds.
	add(new JLabel (title_) ,BorderLayout.NORTH);
    }
   

    /**
     * Get the one instance from the factory method.
     * @return ExecutionSequenceBView The sole instance of this class.
     */
    public static ExecutionSequenceBView getInstance() {
	// The constructor is private, so this static instance is the only one that exists.
	return execSequence_;
    }

    public void obPropertyChange(OBEvent obEvent) {
	long[] ids;

	// Any value other than "Delete" is treated as a new status. It is written to the status column
	// of each row whose OB id appears in the event. getValue must not return null here. Only the
	// delete branch checks for a null or empty id array.
	if(!obEvent.getValue().equals("Delete")) {
	    // Update the OBs
	    ids = obEvent.getOBsId();
	    
	    for(int i=0; i < ids.length; i++) {
		if(containsOB(ids[i])) {
		    refreshViewsStatus(ids[i], obEvent.getValue());
		}
	    }
	}
	else {	
	    // Remove the OBs from the table
	    ids = obEvent.getOBsId();
	    
	    if(ids != null && ids.length > 0) {
		removeOBs(ids);
	    }
	}
    }

    public void removeOBs(long[] obIds) {
	// OB ids are first mapped to table row indices. After the rows are removed, the current
	// selection is reset.
	removeRows(getRowIDs(obIds));
	setCurrentSelection();    
    }

    /**
     * Build the toolBar.
     */
    protected void buildToolBar() {
	// createActions must run first, because displayAction, obHistoryAction and findingChartAction
	// are added to the toolbar below.
	createActions();

	toolBar_ = new JToolBar();
	toolBar_.setFloatable(false);

	removeAllButton = new JButton("Remove All");
	toolBar_.add(removeAllButton);
	removeAllButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    try {
			// Deletes every OB id in the table from the stored execution sequence. This handler
			// changes only the stored data, not the table rows.
			QueueManager.deleteOBFromOTExecSequence(getAllOBsId(false));
		    }
		    catch (ObjectIOException ioex) {
			ErrorMessages.announceIOError(view_.getTable().getTable(), ioex);
		    }
		}
	    });
	
	removeButton = new JButton("Remove");
	removeButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    try {
			// Only the selected OB ids are deleted from the stored sequence. As with Remove All,
			// the table rows are left untouched here.
			QueueManager.deleteOBFromOTExecSequence(getSelectedOBIDs(false));
		    }
		    catch (ObjectIOException ioex) {
			ErrorMessages.announceIOError(view_.getTable().getTable(), ioex);
		    }
		}
	    });
	toolBar_.add(removeButton);
	
	moveUpButton = new JButton("Move Up");
	moveUpButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    try {
			// The rows are reordered in the table first. Then the full id list, in its new table
			// order, is written back so the stored sequence numbers match the table. If the write
			// fails, the table keeps its new order.
			moveUpRows();
			QueueManager.updateExecOBsSequences(getAllOBsId(false));
		    }
		    catch (ObjectIOException ioex) {
			ErrorMessages.announceIOError(view_.getTable().getTable(), ioex);
		    }
		}
	    });

	moveDownButton = new JButton("Move Down");
	moveDownButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    try {
			moveDownRows();
			QueueManager.updateExecOBsSequences(getAllOBsId(false));
		    }
		    catch (ObjectIOException ioex) {
			ErrorMessages.announceIOError(view_.getTable().getTable(), ioex);
		    }
		}
	    });

	moveToTopButton = new JButton("Move To Top");
	moveToTopButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    try {
			moveToTop();
			QueueManager.updateExecOBsSequences(getAllOBsId(false));
		    }
		    catch (ObjectIOException ioex) {
			ErrorMessages.announceIOError(view_.getTable().getTable(), ioex);
		    }
		}
	    });

	toolBar_.add(moveUpButton);
	toolBar_.add(moveDownButton);
	toolBar_.add(moveToTopButton);

	toolBar_.add(displayAction);
	toolBar_.add(obHistoryAction);
	toolBar_.add(findingChartAction);

	// Every control starts disabled and stays that way until setEnabled(true) is called.
	setEnabled(false);

    }

    /**
     * Does not call super.setEnabled, so the panel's own enabled state does not change. Only the
     * five buttons and three actions do.
     */
    public void setEnabled(boolean enable) {
	removeAllButton.setEnabled(enable);
	removeButton.setEnabled(enable);
	moveUpButton.setEnabled(enable);
	moveDownButton.setEnabled(enable);
	moveToTopButton.setEnabled(enable);
	displayAction.setEnabled(enable);
	obHistoryAction.setEnabled(enable);
	findingChartAction.setEnabled(enable);
    }

    public long[] getOBsIdFromExecutionSequence(int size) {
	try {
	    // Returns at most size ids, taken from the top of the table in row order. For example,
	    // size 10 with 4 rows gives the first 4 ids. A negative size makes the array allocation
	    // throw, and that is not caught here.
	    if (size > getView().getRows())
		size = getView().getRows();

	    long[] _ids = new long[size];
	    
	    for(int i=0;i<size;i++)
		_ids[i] = getOBID(i);
	    return _ids;
	}
	catch (NumberFormatException nfe) {
	    // A NumberFormatException from getOBID is logged, and the method returns null instead of a
	    // partial array.
	    stdlog_.error(nfe);
	}
	return null;
    }

    /**
     * Check if an OB is selected.
     * @return boolean True if an OB is selected.
     */
    public boolean isOBSelected() {
	return super.getSelectedRows().length != 0;
    }
    
    public void buildColumns() throws NotBoundException, MalformedURLException, SQLException, RemoteException {

	// The OB id from oes_table is registered before the default columns.
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(oes_table,
						       "ob_id",
						       "OB ID"));
	
	addDefaultColumns();

	DbbPanel columnPanel = new DbbPanel("Selected Columns", 9);
	view_.setColumnsPanel(columnPanel, BorderLayout.NORTH, false);
    }
    
    public void buildRows() {
	DbbPanel rowPanel = new DbbPanel("Selection Criteria", 5);

	DbbSqlChunk chunk = null;
	DbbSqlOperator operator = null, lessThen = null, moreThen = null, like = null, in = null;
	
	String col = null;
	
	try {
	    
	    // Only "=" is used in this method. If any operator constructor throws, the error is logged
	    // and the remaining operators stay null.
	    operator = new DbbSqlOperator("=");
	    lessThen = new DbbSqlOperator("<=");
	    moreThen = new DbbSqlOperator(">=");
	    like = new DbbSqlOperator("like");
	    in = new DbbSqlOperator("in");
	}
	catch (Exception ex) {
	    stdlog_.error(ex);
	}
	

	// GET EXECUTION SEQUENCE FOR HOST
	col = "hostname";	
	
	// The hostname column of oes_table is compared with "=" against a String value. This restricts
	// every query to one host's sequence.
	chunk = new DbbSqlChunk(oes_table, col, col, operator,
				stringClass == null ? 
				stringClass = classForName("java.lang.String") : 
				stringClass);

	DbbTextField hostNameText = new DbbTextField(col, chunk);
	rowPanel.addWidget(hostNameText);

	// Get current hostname
	try {
	    // The field is filled with the trimmed local host name. If the host cannot be resolved,
	    // the error is logged and the field is left unset.
	    hostNameText.set((InetAddress.getLocalHost()).getHostName().trim());
	} 
	catch (UnknownHostException e) {
	    stdlog_.error(e);
	}

	// The field is disabled, so users cannot query another host's sequence.
	hostNameText.setEnabled(false);

	view_.setWherePanel(rowPanel, BorderLayout.NORTH, false);
    }
    
    
    public boolean appendOBs(long [] nids) {
	JTable table = view_.getTable().getTable();

	
	stdlog_.debug("Column Count " + table.getColumnCount());
	
	try {	
	    // The current row count is passed along with the ids. For example, 5 rows already shown
	    // means the new ids are stored after those 5. If this call throws, the local queue below
	    // is not updated.
	    QueueManager.appendOBsToExecSequence(nids, view_.getRows(), InetAddress.getLocalHost().getHostName());
	    queue.appendQueueItems(nids);

	    setOrderDirtyFlag(false);

	    // Clears the order dirty flag and reruns the query, so the table reloads with the appended
	    // OBs.
	    startQuery();
	}    
	catch (ObjectIOException ioex) {
	    
	    ErrorMessages.announceIOError(table, ioex);
	}
	catch (UnknownHostException ue) {
	    String[] msg = { "Cannot resolve host"};
	    ErrorMessages.announceError(table, msg, ue);	 
	}
	  
	// Returns true even when one of the errors above was announced.
	return true;	
    }

    public void addDefaultColumns() throws NotBoundException, MalformedURLException, SQLException, RemoteException {

	// Default columns
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table,
						       "type",
						       "Type"));
	// The Type column added just above is hidden after every query by QueryTerminatedListener.
	// JTable.removeColumn removes it only from the view, and the table model keeps it.
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table,
						       "status",
						       "Status"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table,
						       "item_name",
						       "OB Name"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(od_table,
						       "instrument",
						       "Instrument"));
	// The fourth argument, where given, is a Class that is resolved once and cached in the static
	// fields at the bottom of the class. A missing class surfaces as NoClassDefFoundError from
	// classForName.
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(sr_table,
						       "progid",
						       "ProgID",
						       stringClass == 
						       null ? 
						       stringClass = classForName("java.lang.String") : 
						       stringClass));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(eu_table,
						       "surname_dl",
						       "PI"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(tp_table,
						       "ra",
						       "RA",
						       dbaseRAClass == 
						       null ? 
						       dbaseRAClass = classForName("org.renvivel.ohs.dbbohs.client.DbaseRA") : 
						       dbaseRAClass));
	                                               
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(tp_table,
						       "dec",
						       "Dec",
						       dbaseDecClass == 
						       null ? 
						       dbaseDecClass = classForName("org.renvivel.ohs.dbbohs.client.DbaseDec") : 
						       dbaseDecClass));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table,
						       "execution_time",
						       "ExecTime",
						       dbbExecutionTimeClass == 
						       null ? 
						       dbbExecutionTimeClass = classForName("org.renvivel.ohs.dbbohs.client.DbbExecutionTime") : 
						       dbbExecutionTimeClass));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(sr_table,
						       "rank_class",
						       "RankClass",
						       stringClass == 
						       null ? 
						       stringClass = classForName("java.lang.String") : 
						       stringClass));
	
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table,
						       "userPriority",
						       "UsrP"));

	// CSDB columns
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table,
						       "seeing",
						       "Seeing"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table,
						       "airmass",
						       "Airmass"));
 	engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table,
 						       "sky_transparency",
 						       "SkyTran"));
 	engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table,
 						       "fli",
 						       "FLI"));
 	// The moon distance column is the only CSDB column given its own value class.
 	engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table,
 						       "moon_distance",
 						       "MoonDis",
						       moonDistanceClass == 
						       null ? 
						       moonDistanceClass = classForName("org.renvivel.ohs.dbbohs.client.MoonDistance") : 
						       moonDistanceClass));
 	engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table,
 						       "strehl_ratio",
 						       "Strehl"));
    }

    public void buildSort() {

	// Sorting is fixed to the single sequence column of oes_table, so the table follows the stored
	// execution order.
	DbbPanel orderPanel = new DbbPanel("Sorting Criteria", 1);

	// Order by the sequence column
	String col = "sequence";
	
	DbbSqlChunk chunk = new DbbSqlChunk(oes_table, 
					    col, 
					    col);	
	DbbArrowButton sortDescButton = new DbbArrowButton(col,
							   chunk,
							   1);
	
	orderPanel.addWidget(sortDescButton);

	// Calls the button's handler directly, as if it had been clicked, so this sort is active
	// before the first query runs.
	sortDescButton.actionPerformed(new ActionEvent(this, 0,null));
	
	view_.setSortPanel(orderPanel,BorderLayout.WEST, false);
    }


    protected void refreshViewsStatus(long obId, String status) {

	// Every row holding the OB gets the new status. The first matching row becomes currentRow_,
	// and the selection is reset even when no row matched.
	int row[] = getRowsForOBID(obId);
	
	for(int i = 0; i < row.length; i++) {
	    view_.setValueAt(status, row[i], getStatusColumn());
	}

	if(row.length > 0) {

	    currentRow_ = row[0];
	    
	}
	setCurrentSelection();    
    }

    /**
     * Turns the checked ClassNotFoundException into an Error. This lets the method be called
     * inside field initializers and argument expressions.
     */
    static Class classForName(String className) {
	try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * These caches stay null until their first lookup through classForName, and are then reused.
     */
    static Class executionSequenceBViewClass;
    static Class stringClass;
    static Class dbaseRAClass;
    static Class dbaseDecClass;
    static Class dbbExecutionTimeClass;
    static Class moonDistanceClass;

    private class QueryTerminatedListener implements DbbQueryTerminatedListener {
	public void queryTerminatedAction(DbbQueryTerminated qt) {
	    JTable table = view_.getTable().getTable();

	    // Runs after each query finishes. JTable.getColumn throws IllegalArgumentException when no
	    // column has the identifier "Type".
	    table.removeColumn(table.getColumn("Type"));
	}
    }

}
