package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.TableColumnModel;

import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.MaskStatusType;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.MaskStatusListener;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.dbase.phase2.MaskQueueManager;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;

/** Defines a skeleton implementation of an execution sequence browser, which may 
   display mask specific information (not just OB info) in the execution sequence.
   This implementation provide functionality common to viewing and executing queues.
   This extends the usual queue browser in maintaining the extra
   column of information and in updating its display when Masks change status
   due to queing and executing OBBlock items.
*/
public abstract class MaskExecSequence extends OTQueueBrowserView
	implements MaskStatusListener
{
    /** CONSTANT, Used to identify mask in select column */
    public static String MASK_NAID = "NAID";
    public static String MASK_ID   = "Barcode";

    private DbbPanel rowPanel;

    private static TextDisplayWidget log_ = 
	new TextDisplayWidget("Execution Sequence Report");
    /** header for the report log */
    private static final String HEADER =
	"EXECUTION MESSAGE LOG " + TextUtils.currentISODateTime() + "(UT)\n" +
	"==================================================\n\n";

    /** Selection checkbox for the toolbar */
    protected JCheckBox selected_ = new JCheckBox("Selected");
    
    /** reference to the MaskQueueView that created this execseq view */
    private MaskQueueView mkView_;

    /** the popup listener */
    private RightClickStatusPopupListener mouseListener_ =
	new RightClickStatusPopupListener(this);

    /**
     * Constructor, builds the skeleton gui structure
     */
    public MaskExecSequence(MaskQueue newQueue, OBTreeView obTreeView, 
							MaskQueueView mkView) {
	// A failed initView is only reported, and construction still goes on to build the toolbar,
	// columns and rows.
	try {
	    initView(newQueue,"",false,true,false,obTreeView);
	} catch (SQLException e) {
	    MsgManager.errmsg(e.getMessage());
	}
	mkView_ = mkView;
	
	// buildToolBar must run before anything calls setEnabled, because it assigns removeButton and
	// creates the actions.
	buildToolBar();
	
	layoutBrowser();
	
	try
	    {
		// The OB ID column is added before the default columns, so it comes first in the table.
		buildColumns();
		buildRows();
	    }
	catch (MalformedURLException e) {
	    MsgManager.errmsg(e.getMessage());
	}
	catch (RemoteException e) {
	    MsgManager.errmsg(e.getMessage());
	}
	catch (NotBoundException e) {
	    MsgManager.errmsg(e.getMessage());
	}
	catch (SQLException e) {
	    MsgManager.errmsg(e.getMessage());
	}
	// This listener and the mouse listener are removed again in makeComponentsAavailableForGC.
	// Call that method when the view is discarded, or the listeners stay registered.
	MaskQueueManager.addMaskListener(this);
	view_.getTable().getTable().addMouseListener(mouseListener_);
    }//constructor
    
    /**
     * Get the column index of the mask NAID column
     */
    public int getMaskNaidColIndex() {
	JTable table = view_.getTable().getTable();
	TableColumnModel tblMdl =  table.getColumnModel();
	// MASK_NAID must match the "NAID" label given in addDefaultColumns. getColumnIndex throws
	// IllegalArgumentException when no column matches.
	return tblMdl.getColumnIndex(MaskExecSequence.MASK_NAID);
    } 

    /**
     * Get the column index of the mask ID (barcode) column
     */
    public int getMaskIdColIndex() {
	JTable table = view_.getTable().getTable();
	TableColumnModel tblMdl =  table.getColumnModel();
	// MASK_ID must match the "Barcode" label given in addDefaultColumns.
	return tblMdl.getColumnIndex(MaskExecSequence.MASK_ID);
    }

    /** Obtain selected rows mask NAIDs. */
    public String[] getSelectedMaskNaids() {
	int[] selectedRows = view_.getSelectedRows();
	Vector vec = new Vector();
	String value;
	for (int i=0; i<selectedRows.length; i++) {
	    // A null cell makes the String copy throw NullPointerException.
	    value = new String((String)
			       view_.getValueAt(selectedRows[i],
					       getMaskNaidColIndex()));
	    // Several rows can share one mask, so duplicates are dropped. Each NAID is kept in the
	    // order it was first selected.
	    if(!vec.contains(value))
		vec.addElement(value);
	}
	String[] naids = new String[vec.size()];
	vec.copyInto(naids);
	return naids;
    } //getSelectedMaskNaids
    
    /** Obtain selected rows mask IDs. */
    public String[] getSelectedMaskIds()  {
	int[] selectedRows = view_.getSelectedRows();
	Vector vec = new Vector();
	String value;
	for (int i=0; i<selectedRows.length; i++) {
	    value = new String((String)
			       view_.getValueAt(selectedRows[i],
						getMaskIdColIndex()));
	    // Duplicates are dropped so each barcode appears once, in order of its first selected row.
	    if(!vec.contains(value))
		vec.addElement(value);
	}
	
	String[] maskIds = new String[vec.size()];
	vec.copyInto(maskIds);
	return maskIds;
    } //getSelectedMaskIds

    
    
      
    /** Removes deleted OBs from the queue, otherwise delegates to the superclass. */
    public void obPropertyChange(OBEvent ev) {
		// Only delete events are handled here. Their values are OB IDs, and a null or empty ID
		// array is ignored.
		if(!(ev.getValue().equals("Delete"))&&
		   !(ev.getValue().equals("D"))&&
		   !(ev.getValue().equals("D")))
			{
				super.obPropertyChange(ev);
			}
		else
		    {
				// 'delete' event values are IDs
				long[] obIds = ev.getOBsId();
				if(obIds != null && obIds.length > 0) {
				    // remove OBs from queue
				    removeOBs(obIds);
				}//if
			}//if
    } //obPropertyChange
    

    /** Remove OB from remote queue database table & xml doc.
     *  Also re-queries the execution sequence views of the MaskQueueView.
     */
    public void removeOBs(long[] selectedOBIDs) {
	try {
	    // The database table is updated first, then the XML document, then the selection. An
	    // ObjectIOException skips all remaining steps, including the re-query of the other views.
	    QueueManager.deleteOBsFromTable(selectedOBIDs,queue.getId(),
					    QueueManager.exec_tmp);
	    
	    // remove from xml
	    ((MaskQueue)queue).removeExecQueueItems(selectedOBIDs);
	    // reset view IDs and queue
	    setCurrentSelection();
            // requery other execseq views (for other orders)
            mkView_.reQueryExecSequence();
	}
	catch (ObjectIOException e) {
	    ErrorMessages.announceIOError(view_.getTable().getTable(),e);
	}
    } //removeOBs
    
    
    /** @see MaskStatusListener#maskPropertyChange*/
    public void maskPropertyChange(MaskEvent ev) {
	// Any mask event triggers a full re-query, whichever mask changed.
	startQuery(); //re-query
    } //maskPropertyChange
    
    
    
    /**
     * Builds the toolbar with the remove actions.
     */
    protected void buildToolBar() {
	// The actions must exist before removeAllQueueItemsAction is added to the toolbar.
	createActions();
	toolBar_ = new JToolBar();
	toolBar_.add(removeAllQueueItemsAction);
	
	removeButton = new JButton("Remove");
	removeButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    removeOBs();
		}});
	toolBar_.add(removeButton);
	
	// Both remove controls start disabled.
	setEnabled(false);
    } //buildToolBar
    
    public abstract JPopupMenu createPopupMenu();
    

    /**
     * Enables or disables the remove actions.
     * 
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
	// Needs buildToolBar to have run, since both fields are assigned there.
	removeAllQueueItemsAction.setEnabled(enabled);
	removeButton.setEnabled(enabled);
    } //setEnabled
    
    public long[] getOBsIdFromExecutionSequence(int maxNumOBs)
    {
	try{
		
	// The count is clamped to the row count. For example, asking for 10 with 4 rows returns the
	// first 4 IDs in view order.
	if(maxNumOBs > getView().getRows())
	    maxNumOBs = getView().getRows();
		
	long[] returnList = new long[maxNumOBs];
	for(int i=0; i<maxNumOBs; i++)
	    {
			returnList[i] = (getOBID(i));
	    }
	return returnList;
    }catch(NumberFormatException e)
    {
    	e.printStackTrace();
    	// Returns null, not an empty array, when a row's OB ID cannot be parsed as a number.
    	return null;
    }
    }
    
    public boolean isOBSelected()
    {
    	int[] selectedRows = getSelectedRows();
		return (selectedRows.length != 0);
    }
    
     /** Adds the OB ID column, as well as all default columns.
     */
    public void buildColumns()
	throws NotBoundException, MalformedURLException, SQLException,
    RemoteException {
	
	String column_name = "ob_id";
	String label_name = "OB ID";
	engine_.addDefaultColumnsChunk(
	    new DbbSqlChunk(es_table, column_name, label_name));
	
	addDefaultColumns(); //add the other OB columns
	DbbPanel panel = new DbbPanel("Selected Columns",7);
	
	view_.setColumnsPanel(panel,"North",false);    
    } //buildColumns
	
	/**
	 * Undoes the listener registrations made in the constructor.
	 */
	public void makeComponentsAavailableForGC()
	{
		view_.removeGlassPaneMouseListener();
		MaskQueueManager.removeMaskStatusListener(this);
		view_.getTable().getTable().removeMouseListener(mouseListener_);
		super.removeListeners();
	}

    
    /** Returns the rowPanel widget of this view.
     * @return The row panel */
    public DbbPanel getRowPanel() {
	// This is null until buildRows has run.
	return rowPanel;
    } //getRowPanel
    
    /**
     * The execution sequence rows filter is based on queue Id.
     */
    public void buildRows() {
	DbbSqlOperator op_equal = null;
	DbbSqlOperator op_min = null;
	DbbSqlOperator op_max = null;
	DbbSqlOperator op_like = null;
	DbbSqlOperator op_in = null;
	try
	    {    
		// Constructs a new instance of DbbSqlOperator with
		// the specified operator
		op_equal = new DbbSqlOperator("=");
		op_min = new DbbSqlOperator("<=");
		op_max = new DbbSqlOperator(">=");
		op_like= new DbbSqlOperator("like");
		op_in = new DbbSqlOperator("in");     
	    }
	catch(Exception e) {
	    e.printStackTrace();    
	}
	
	rowPanel = new DbbPanel("Selection Criteria",3);
	
	String label_name = "Queue ID";
	String column_name = "sch_id";	
	DbbSqlChunk c = new DbbSqlChunk(es_table, column_name, label_name,
					op_equal, Integer.class);
	
	// Constructs a DbbTextField 
	queueIDTF = new DbbTextField(label_name,
				     c);
	rowPanel.addWidget(queueIDTF);	
	// The queue ID filter is fixed to this queue's table ID and disabled, so the view only ever
	// shows this queue.
	queueIDTF.set(new Long((Config.getCfg().uniqueToTableId(queue.getId()))));
	queueIDTF.setEnabled(false);
   
	view_.setWherePanel(rowPanel,"North",false);
    } //buildRows

    
    /**
     * Delegate to MaskQueue.appendToExecSequence, passing OB IDs and types.
     * Also refreshes the view.
     */
    public boolean appendOBs(long[] appendIds) {
	view_.getTable().getTable();
	try {
	    ((MaskQueue)queue).appendToExecSequence(appendIds,getTypes(appendIds));
	    
	    // The length is read after the append, so it counts the new items. For example, 3 existing
	    // items plus 2 appended gives 5.
	    int size = ((MaskQueue)queue).getExecutionSequence().length;
	    // need the queue ID of my order mask queue
	    long maskQueueId = Config.getCfg().uniqueToTableId(queue.getId()); 
	    QueueManager.appendOBsToMaskExecSequence(appendIds,
						     maskQueueId,size);
	    // The order is marked clean only after both the XML and the database append succeed.
	    // Otherwise the method returns false.
	    setOrderDirtyFlag(false); 
            // requery other execseq views (for other orders)
            mkView_.reQueryExecSequence();
	    return true;
	} catch (ObjectIOException e) {
	    e.printStackTrace();
	    return false;
	}
    } //appendOBs

    
    /**
     * Create a Sort Panel containing on a column accessible from the window.
     */
    public void buildSort() {
	DbbPanel panel = new DbbPanel("Sorting Criteria",
                      0);

	// Column #1: sequence.
	String label_name = "sequence";
	String column_name = "sequence";

	// Constructs a new instance of DbbSqlChunk with
	// the specified table, model, label names.
	DbbSqlChunk c = new DbbSqlChunk (es_table,
					 column_name,
					 label_name);

	DbbArrowButton w = new DbbArrowButton(label_name,
					      c,
					      1);
	panel.addWidget(w);
	// Fires the arrow button once so that sorting by sequence applies straight away.
	w.actionPerformed(new ActionEvent(this,
					  0,
					  null));
	view_.setSortPanel(panel, "West", false);
    } //buildSort

    /**
     * Create some default mask columns.
     */
    public void addDefaultColumns()
	throws NotBoundException, MalformedURLException, SQLException,
    RemoteException 
    {
	// Type Column
	String column_name = "type";
	String label_name = "Type";
	engine_.addDefaultColumnsChunk(
	    new DbbSqlChunk(ob_table, column_name, label_name));
	
	// OB Status Column
	column_name = "status";
	label_name = "Status";
	engine_.addDefaultColumnsChunk(
	    new DbbSqlChunk(ob_table, column_name, label_name));
	
	// OB Name column
	label_name = "OB Name";
	column_name = "item_name";
	engine_.addDefaultColumnsChunk(
	    new DbbSqlChunk(ob_table, column_name, label_name));
	
	// Instrument Config Column
	DbbSqlChunk c = new DbbSqlChunk(obsblk_masks_table, 
					"adp_index", "Channel");
	engine_.addDefaultColumnsChunk(c);
	
	// SR ProgID Column
	label_name = "ProgID";
	column_name = "progid";
	engine_.addDefaultColumnsChunk(
	    new DbbSqlChunk(sr_table, column_name, label_name, 
			    String.class));
	
	// Mask status Column
	column_name = "mask_status";
	label_name = "Mask Status";
	engine_.addDefaultColumnsChunk(
	    new DbbSqlChunk(masks_table, column_name, label_name, 
			    MaskStatusType.class));
	
	// Mask Name Column
	column_name = "mask_name";
	label_name = "Mask Name";
	engine_.addDefaultColumnsChunk(
	    new DbbSqlChunk(masks_table, column_name, label_name));
	
	// Mask naid Column
	c = new DbbSqlChunk(masks_table, "mask_naid", "NAID");
	// The labels "NAID" and "Barcode" are what getMaskNaidColIndex and getMaskIdColIndex look up.
	// Renaming either breaks those lookups.
	engine_.addDefaultColumnsChunk(c);
	
	// Mask bar_code Column
	c = new DbbSqlChunk(masks_table, "bar_code", "Barcode");
	engine_.addDefaultColumnsChunk(c);
	
	// Mask slot number Column
	c = new DbbSqlChunk(masks_table, "mask_slot_num", "Slot Num");
	engine_.addDefaultColumnsChunk(c);       
	
	
	// PI Column
	label_name = "PI";
	column_name = "surname_dl";
	engine_.addDefaultColumnsChunk(
	    new DbbSqlChunk(eu_table, column_name, label_name));
	
	// RA Column
	label_name = "RA";
	column_name = "ra";
	engine_.addDefaultColumnsChunk(
	    new DbbSqlChunk(tp_table, column_name, label_name, DbaseRA.class));
	
	// Dec Column
	label_name = "Dec";
	column_name = "dec";
	engine_.addDefaultColumnsChunk(
	    new DbbSqlChunk(tp_table, column_name, label_name, DbaseDec.class));
    } //addDefaultColumns
        
    
    
    /**  Handles refreshing the view of a status change and the current 
     *   OB view selection.
     *   Overridden to handle multiple OBBlock occurrences
     */
    public void refreshViewsStatus(long obId, String status) {
	// n.b. don't assume single row as may have duplicate instances of OBBlocks
	int[] rows;
	// One OB ID can appear on several rows, and every one of them is updated.
	rows = getRowsForOBID(obId);
	for (int i=0; i<rows.length; i++)
	    view_.setValueAt(status, rows[i],
			     "Status");
	// With no matching row, the previous currentRow_ is kept.
	if (rows.length>0)
	    currentRow_ = rows[0];
	setCurrentSelection();
    } //refreshViewsStatus

    
	/**
	 * Shows a pop up menu when a row is right-clicked
	 */
	private static class RightClickStatusPopupListener extends MouseAdapter
	{
		private final MaskExecSequence maskExecSequence;

		private RightClickStatusPopupListener(MaskExecSequence maskExecSequence)
		{
			this.maskExecSequence = maskExecSequence;
		}

		public void mousePressed(MouseEvent e)
		{
			if (e.getID() == MouseEvent.MOUSE_PRESSED)
			{
				// Only a press with the right button opens the menu.
				if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
				{
					// A new menu is built on each press, so the actions see the current view
					// state.
					JPopupMenu popup = maskExecSequence.createPopupMenu();
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
	}
}
