package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dbb.client.DbbTable;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.phase2.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DeselectAllAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DisplayOBAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MoveDownRowsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MoveUpRowsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OBHistoryAction;
import org.renvivel.ohs.phase2.apps.ot.actions.RemoveAllQueueItemsAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * The OTQueueBrowserView represents a view of a Queue
 * using views from OB's in the Database.
 *
 */
public abstract class OTQueueBrowserView extends JPanel implements OBListener {

    private static Category stdlog_ = Category.getInstance( OTQueueBrowserView.class );

    // Constant: identifies the column in the view containing the ob ID
    protected int OB_ID_COLUMN = 1;

    // Constant: identifies the column in the view containing the ob type
    protected int OB_TYPE_COLUMN = 2;
    
    // Constant: identifies the column in the view containing the ob status
    protected int OB_STATUS_COLUMN = 3;

    // Attribute: A flag indicating wether the table contents are ok considering the persitent storage.
    // (dbase storage may disagree with possible sorting actions of the user)
    protected boolean _orderDirtyFlag = false;
    
    // Attribute: The ID of the row that is currently selected in the table
    protected int currentRow_;
  
    // GUI ELEMENTS
   
    /** TextField for displaying QueueID verbatim. */
    protected DbbTextField queueIDTF;

    /** The table name for the temporary table. */
    protected String tmpTable;

    /** The table name for the standard table*/
    protected String stdTable;

    /** Attribute: the queue. */
    protected Queue queue;

    protected JButton deselectAllButton;

    protected JButton displayButton;

    protected JButton removeButton;
    protected JButton markButton;
    protected JButton commentButton;
    protected JButton reloadButton;
    protected JButton verifyButton;
    protected JButton appendToExSequenceButton;
    protected JButton moveUpButton;
    protected JButton moveDownButton;
    protected JButton copyButton;
    protected JButton pasteButton;
    protected JButton removeAllButton;
    protected JButton obdFormatButton;

    protected JToolBar toolBar_;

    // Common Actions
    protected Action deselectAllAction;
    protected Action moveUpAction;
    protected Action moveDownAction;
    protected Action displayAction;
    protected Action removeAllQueueItemsAction;
    protected Action obHistoryAction;
    protected Action findingChartAction;

    /** A reference to the OBTreeView component so as to display the current OB if it is displayed there. */
    protected OBTreeView tree_;

    /** And now, the databese browser */
    protected DbbSqlEngine engine_;
    protected OTDbbView view_;

    // "Default Tables" Declarations

    /** Standard ob table. */
    protected DbbSqlTable ob_table;

    /** Standard od table. */
    protected DbbSqlTable od_table;

    /** Standard ts table. */
    protected DbbSqlTable ts_table;

    /** Standard tp table. */
    protected DbbSqlTable tp_table;

    /** Standard pa table. */
    protected DbbSqlTable pa_table;

    /** Standard ti table. */
    protected DbbSqlTable ti_table;

    /** Standard cs table. */
    protected DbbSqlTable cs_table;

    /** Standard "Special" request table. */
    protected DbbSqlTable sr_table;

    /** Standard pm table. */
    protected DbbSqlTable pm_table;

    /** Standard "Special" constraints table. */
    protected DbbSqlTable sc_table;

    /** Standard "Special" instruments table. */
    protected DbbSqlTable si_table;

    /** Standard execution sequence table. */
    protected DbbSqlTable es_table;

    /** Standard User table, used to get import id => User Names. */
    protected DbbSqlTable eu_table;    

    /* "Default Views" Declarations
     * *************************** */
    
    /** Standard masks view. */
    protected DbbSqlTable masks_table;
        
    /** Standard OB masks view. */
    protected DbbSqlTable obsblk_masks_table;
    
    /** The findings view*/
    protected DbbSqlTable finds_view;

    /** The title string of the view.*/
    protected String title_;

    /** The list selection listener attached to the table displayed in the view.*/
    protected TableListSelectionListener listListener_;

    /** The list selection listener that clears the tree view on selection changes.*/
    protected TreeViewClearer treeViewClearer_;

    /** 
     * Constructor for the queue browser.
     *
     * @param queue the queue this browser represents.
     *
     * @param title the titel of this browser (used for display purpose)
     */
    public OTQueueBrowserView(Queue queue, 
                              String title,
                              boolean submitted,
			      boolean standardTables,
			      boolean sqlView,
                              OBTreeView tree,
                              int id_col,
                              int type_col,
                              int status_col) {
        // If any of the checked exceptions below is thrown, the error is shown and logged, the OB
        // listener is dropped and the error is rethrown, so no half-built panel is returned.
        super();
        try {
            engine_ = BrowserConfig.getEngine();
            this.queue = queue;
            this.tree_ = tree;
            title_ = title;
            buildDefaults();
            // The column indices are overwritten here, after buildDefaults. Every lookup by column
            // (getOBID, getObType, refreshViewsStatus) uses these values.
            OB_ID_COLUMN = id_col;
            OB_TYPE_COLUMN = type_col;
            OB_STATUS_COLUMN = status_col;
            // The view receives the same id and type columns, so its idea of which column holds
            // the OB ID matches getOBID.
            view_ = new OTDbbView(engine_, submitted, standardTables, sqlView, id_col, type_col);
            listListener_ = new TableListSelectionListener();
            view_.addListSelectionListener(listListener_);
            treeViewClearer_ = new TreeViewClearer();
            view_.addListSelectionListener(treeViewClearer_);
            // Sorting by the user is switched off so that row order always matches queue order.
            // Moves, sequence numbers and getQueueItems all rely on that.
            view_.getTable().removeSortListener();
            // QueueManager now keeps a reference to this view until removeListeners is called, so
            // OB events arrive here from then on.
            QueueManager.addOBListener(this);
            // Columns must be registered before the rows and sort clauses are built.
            buildColumns();
            buildRows();
            buildSort();
        } catch (RemoteException ex) {
            JOptionPane.showMessageDialog(null, "Error: " + ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(ex);
            QueueManager.removeOBListener(this);
            throw new RuntimeException(ex.getMessage(), ex);
        } catch (MalformedURLException ex) {
            JOptionPane.showMessageDialog(null, "Error: " + ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(ex);
            QueueManager.removeOBListener(this);
            throw new RuntimeException(ex.getMessage(), ex);
        } catch (NotBoundException ex) {
            JOptionPane.showMessageDialog(null, "Error: " + ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(ex);
            QueueManager.removeOBListener(this);
            throw new RuntimeException(ex.getMessage(), ex);
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(null, "Error: " + ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(ex);
            QueueManager.removeOBListener(this);
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /** 
     * Adds the default type and status columns to the engine.
     */
    protected void addDefaultColumns() throws 
            NotBoundException, 
            MalformedURLException, 
            SQLException, 
            RemoteException {
        // ADD STD TYPE
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, "type", "Type"));
        
        // ADD STD STATUS
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, "status", "Status"));
    }

    /**
     * This method creates the common actions for all derived classes.
     */
    protected void createActions(){

	// Actions bound to view_ or this need the constructor to have finished, so call this
	// afterwards.
	deselectAllAction = new DeselectAllAction(view_);
	
        moveUpAction = new MoveUpRowsAction(this);
        moveDownAction = new MoveDownRowsAction(this);
        removeAllQueueItemsAction = new RemoveAllQueueItemsAction(this);
        displayAction = new DisplayOBAction(this, tree_);
        obHistoryAction = new OBHistoryAction(view_);

	findingChartAction = new ShowFindingChartsAction(Media.DBASE, view_,
							 false);
    }

    /**
     * This method removes all listeners that could potentially prevent
     * the garbage collector from doing its job.
     */
    protected void removeListeners(){
        // Both selection listeners and the QueueManager registration must be removed. QueueManager
        // would otherwise keep this panel reachable.
        view_.removeListSelectionListener( listListener_ );
    	view_.removeListSelectionListener( treeViewClearer_ );
        QueueManager.removeOBListener( this );
    }

    /** Initialises all default parameters. */
    protected void buildDefaults(){
        // Fields are copied from BrowserConfig, so later changes there are not seen here. si and
        // es come from the temporary variants.
        ob_table = BrowserConfig.ob;
        od_table = BrowserConfig.od;
        ts_table = BrowserConfig.ts;
        tp_table = BrowserConfig.tp;
        pa_table = BrowserConfig.pa;
        ti_table = BrowserConfig.ti;
        cs_table = BrowserConfig.cs;
        pm_table = BrowserConfig.pm;
        sr_table = BrowserConfig.sr;
        sc_table = BrowserConfig.sc;
        si_table = BrowserConfig.si_tmp;
        es_table =   BrowserConfig.es_tmp;
        eu_table = BrowserConfig.eu;
        masks_table = BrowserConfig.masks;
        obsblk_masks_table = BrowserConfig.obs_masks;
	finds_view = BrowserConfig.finds_view;
    }
    
    /** Lay out the whole browser. This method must be called after the tables have been set.
     */
    public void layoutBrowser() {
        // The title label goes above a panel holding the toolbar and the table.
        JPanel panel = new JPanel( new BorderLayout());
        panel.add( toolBar_, BorderLayout.NORTH );
        panel.add( view_, BorderLayout.CENTER );
        setLayout( new BorderLayout() );
        add( new JLabel( title_ ), BorderLayout.NORTH );
        add( panel, BorderLayout.CENTER );
    }

    /**
     * Propagates OB property changes to the rows of this view.
     */
    public void obPropertyChange( OBEvent e ){
        try {
            long[] uids = e.getOBsId();
            for ( int i = 0;i<uids.length;i++ ){
                // OBs that are not in this view are ignored. containsOB scans every row, so each
                // event costs rows times uids.
                if ( this.containsOB( uids[i] ) ){
                    if ( isOutOfOrder() ){
			// Before showing a new status, any reordering not yet saved is written to the
			// temporary schedule. The list passed holds each OB once, in the order shown.
			QueueManager.updateOBsSequences(getAllOBsId(false), queue.getId(),
				DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
                        // Cleared once written, so a later event for another OB in the same loop
                        // does not write the sequence again.
                        setOrderDirtyFlag( false );
                    }
                    // An OB can occupy several rows. Every one of them gets the new status.
                    refreshViewsStatus( uids[i], e.getValue() );
                }
            }
        } catch ( ObjectIOException ex ){
            JOptionPane.showMessageDialog(null, "Error: " + ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(ex);
        }
    }
    
    /** This method should be called by obPropertyChange to refresh the views
     * following a property change. Sets the status of all rows of the given OB
     * and selects the first of them.
     * @param uid the OB UID involved in a property change.
     * @param status the new status value.
     */
    protected void refreshViewsStatus( long uid, String status ){
        // Takes all rows of the OB, not only the first, because duplicates must show the same
        // status.
        int[] duplines = getRowsForOBID( uid );
        for ( int i = 0;i<duplines.length;i++ ){
            view_.setValueAt( status, duplines[i], OB_STATUS_COLUMN );
        }
        if ( duplines.length>0 ){
            currentRow_ = duplines[0];
        }
        // Called even when no row matched, so the current selection is reapplied either way.
        setCurrentSelection();
    }

    /**
     * This method returns the deselect all action for this queue browser.
     * @returns the deselect all action.
     */
    public Action getDeselectAction(){
      return this.deselectAllAction;
    }

    /**
     * This method returns the move-up action for this queue browser.
     * @returns the move-up action.
     */
    public Action getMoveUpAction(){
      return this.moveUpAction;
    }

    /**
     * This method returns the move-down action for this queue browser.
     * @returns the move-down action.
     */
    public Action getMoveDownAction(){
      return this.moveDownAction;
    }

    /**
     * This method returns the remove all queue items action for this queue browser.
     * @returns the remove-all action.
     */
    public Action getRemoveAllQueueItemsAction(){
      return this.removeAllQueueItemsAction;
    }

    /** 
     * Get the Queue from the browser.
     *
     * @returns the queue.
     */
    public Queue getQueue() {
        return queue;
    }

    /** 
     * Set the queue for the browser, to do this ONLY. In order to update the browser to a new Queue, 
     * finish here with a <CODE>this.startQuery()</CODE> to reload the display with the according queue items. 
     * Should you not call explicitly the <CODE>this.startQuery()</CODE>, then the subclass implementations
     * should call it, otherwize the table won't be refreshed accordingly.
     *
     * @param queue the queue to set in the browser to.     
     */
    public void setQueue(Queue queue) {
        this.queue = queue;
    }

    /**
     * Overrides addNotify so the rows are loaded as soon as the panel is shown.
     */
    public void addNotify() {
        // The query runs every time the panel is added to a container, so adding it again reloads
        // the rows.
        super.addNotify();
        stdlog_.debug("!!!!!!!!!!!!!!!!! Before start query");
        startQuery();
    }

    /** Gets the data browser for this Queue Browser.
     * @returns the underlying data browser.
     */
    public OTDbbView getView() {
        return view_;
    }

    /** Creates the toolbar of the queue browser and the common actions.
     */
    protected void buildToolBar() {
        // This must run before layoutBrowser, which adds toolBar_.
        toolBar_ = new JToolBar();
        toolBar_.setFloatable( false );
	// These actions replace any that createActions made earlier. Callers holding the old ones keep
	// the old instances.
	deselectAllAction = new DeselectAllAction(view_);
	moveUpAction = new MoveUpRowsAction(this);
        moveDownAction = new MoveDownRowsAction(this);
	removeAllQueueItemsAction = new RemoveAllQueueItemsAction(this);
	displayAction = new DisplayOBAction(this, tree_);
    }

    /** Get the Display OB action.
     * @returns the display OB action
     */
    protected Action getDisplayAction() {return this.displayAction;}

    public void removeOBs(){
        removeOBs( getSelectedOBIDs(false) );
    }
    
    protected void setCurrentSelection(){
        // On an empty table the view is disabled and the current row becomes -1.
        int rowCount = view_.getTable().getRowCount();
        if ( rowCount==0 ){
            setEnabled(false);
            currentRow_ = -1;
            return;
        }
        // A row still in range is reselected as it is.
        if ( currentRow_<view_.getTable().getRowCount() ){
            view_.setSelectedRow(currentRow_);
        } else {
            // Past the end by exactly one, which happens after the last rows were removed: the new
            // last row is selected. Example: 5 rows, remove row 4, currentRow_ is 4 and rowCount
            // is 4, so row 3 is selected. Further out, nothing is selected.
            if ( currentRow_==rowCount ){
                view_.setSelectedRow(currentRow_-1);
            }
        }
        
        // Scrolling uses currentRow_ itself, not the row that was actually selected above.
        JTable intern = view_.getTable().getTable();
        intern.scrollRectToVisible( intern.getCellRect( currentRow_, 1, true) );
    }
    public void removeOBs( long[] obids ){
        try {
            // The database rows are deleted first. If this throws, the table, the queue and the
            // tree are left untouched.
            QueueManager.deleteOBsFromQueueTable( obids, queue.getId(), QueueManager.sch_tmp);
            // The selected row is read before any rows go, so the selection can land on the same
            // position afterwards.
            int currRow = view_.getSelectedRow();
            // Every row of each OB is removed, and IDs with no row are skipped.
            removeRows( getRowIDs(obids) );
            queue.removeQueueItems( obids );
            setOrderDirtyFlag( true );
            // The tree is cleared if it shows one of the removed OBs, so no deleted OB stays on
            // display.
            if ( tree_.getOB()!=null ){
                for ( int i = 0;i<obids.length;i++ ){
                    if ( tree_.getOB().getId()==obids[i] ){
                        tree_.updateView( null );
                        break;
                    }
                }
            }            
            currentRow_ = currRow;
            setCurrentSelection();
        } catch ( ObjectIOException ex ){
            ErrorMessages.announceIOError( view_.getTable().getTable(), ex );
        } 
        
    }
    public void removeAllOBs(){
        // Duplicates are included, but removeRows expands to all duplicate rows anyway.
        removeOBs( getAllOBsId(true) );
        view_.updateDisplayedRowCount();
    }
    protected void selectAll(){
        view_.selectAllRows();
    }
    protected void clearSelection(){
        view_.clearSelection();
    }

    /**
     * This method sets the order dirty flag of this queue browser.
     * @param val the value for the order dirty flag to be set.
     */
    public void setOrderDirtyFlag( boolean val ) {
        _orderDirtyFlag = val;
    }

    /**
     * This method checks whether a check of order
     * to the table is needed or not.
     */
    protected boolean isOutOfOrder() {
        return _orderDirtyFlag;
    }

    /**
     * This method checks if the given OB is contained within
     * the table.
     * @return true if the given OB is contained, false otherwise.
     */
    public boolean containsOB( long uid ) {
        for ( int i = 0;i<view_.getRows();i++ ){
            if ( uid==getOBID(i) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method returns a rowID associated to the
     * passed OB ID.
     */
    public int getRowID( long uid ) {
        // Returns the first row of the OB, or -1 when it is absent.
        for ( int i = 0;i<view_.getRows();i++ ){
            if ( uid==getOBID(i) ) {
                return i;
            }
        }
        return -1;
    }

    private String getObType( long uid ){
        int rowID = getRowID( uid );
        // With an absent OB the row is -1, and the lookup happens with that value.
        return (String)view_.getValueAt( rowID, OB_TYPE_COLUMN );
    }

    /**
     * This method returns an array of rowIDs associated to the
     * passed OB ID.
     */
    public int[] getRowsForOBID( long uid ) {
        Vector rows = new Vector();
        for ( int i = 0;i<view_.getRows();i++ ){
            if ( uid==getOBID(i) ) {
                rows.addElement( new Integer( i ) );
            }
        }
        // The row numbers come out in ascending order.
        int[] toret = new int[rows.size()];
        for ( int i = 0;i<toret.length;i++ ){
            toret[i] = ((Integer)rows.elementAt( i )).intValue();
        }
        return toret;
    }

    /**
     * This method takes an array of OB IDs and returns an array of model rowIDs specific
     * to the passed OBIDs.
     *
     * @param uids the array of OB IDs to be converted into rowIDs.
     * @return an array of model rowIDs specific to the passed OBIDs.
     */
    public int[] getRowIDs( long[] uids ) {
        Vector rows = new Vector();
        for ( int i = 0;i<uids.length;i++ ){
            // OBs with no row are left out, so the result can be shorter than uids.
            int row = getRowID( uids[i] );
            if ( row>=0 ){
                rows.addElement( new Integer( row ) );
            }
        }
        int[] toret = new int[rows.size()];
        for ( int i = 0;i<rows.size();i++ ){
            toret[i] = ((Integer)rows.elementAt( i )).intValue();
        }
        return toret;
    }

    /** This method returns the selected rows of this queue browser.
     */
    public int[] getSelectedRows() {
        return view_.getSelectedRows();
    }

    /**
     * This method removes the passed array of rows from the table.
     * The order dirty flag for this queue browser is set.
     * @param rows array of rows to be deleted.
     */
    public void removeRows( int[] rows ) {
        // An empty array returns at once and leaves the dirty flag unchanged.
        if ( rows.length<1 ) {
            return;
        }
        getOBIDs( rows, false );
        setOrderDirtyFlag( true );
        // Rows are widened to every row of the same OBs, so no row of a removed OB is left behind.
        view_.removeRows( getDuplicateRows(rows) );
        view_.updateDisplayedRowCount();
    }

    /**
     * Returns every row holding the same OB as the given row. Because duplicates are kept, index i
     * in the ID list equals row i of the table.
     */
    public int[] getDuplicatedRows( int row ){
        Vector rows = new Vector();
        long[] obids = getAllOBsId( true );
        for ( int i = 0;i<obids.length;i++ ){
            if ( getOBID( row )==obids[i] ) {
                rows.addElement( new Integer( i ) );
            }
        }
        int[] toret = new int[rows.size()];
        for ( int i = 0;i<rows.size();i++ ){
            toret[i] = ((Integer)rows.elementAt( i )).intValue();
        }
        return toret;
    }

    /**
     * Returns the given rows together with all rows holding the same OBs, without repetitions.
     */
    private int[] getDuplicateRows( int[] origrows ){
        // Duplicates are dropped in order of first appearance, so the result follows the order of
        // origrows and not sorted order.
        Vector rows = new Vector();
        for ( int i = 0;i<origrows.length;i++ ){
            int[] duplicates = getDuplicatedRows( origrows[i] );
            for ( int j = 0;j<duplicates.length;j++ ){
                if ( !rows.contains( new Integer( duplicates[j] ) ) ){
                    rows.addElement( new Integer( duplicates[j] ) );
                }
            }
        }
        int[] toret = new int[rows.size()];
        for ( int i = 0;i<rows.size();i++ ){
            toret[i] = ((Integer)rows.elementAt( i )).intValue();
        }
        return toret;
    }

    private void setInitialOBRowSelection( long[] uids ) {
	DbbTable dbb = view_.getTable();
        // The old selection is cleared first, then every row of the given OBs is added back one by
        // one.
        dbb.clearSelection();
        int[] duplicates = getDuplicateRows(getRowIDs( uids ));
        for ( int i = 0;i<duplicates.length; i++ ){
            dbb.getTable().addRowSelectionInterval( duplicates[i], duplicates[i] );
        }
    }

    /**
     * Performs row moving up for the queue.
     */
    public void moveUpRows() {
        long[] obids = getSelectedOBIDs(false);
        int[] duplines = getDuplicateRows(getRowIDs( obids ));
        int[] temp = new int[0];
        if ( duplines.length>0 ){
            DbbTable dbb = view_.getTable();
            // Does nothing when the block already starts at row 0.
            if ( duplines[0] - 1 >= 0 ) {
                // The OB just above the block is the one to jump over.
                long uid = getOBID(duplines[0]-1);
                // All rows of that OB are counted, so the block lands above the whole group.
                // Example: block starts at row 5 and the OB above fills rows 3 and 4, so the
                // target is 5 - 2 = 3.
                int[] dups = getDuplicatedRows(getRowID(uid));
                dbb.moveUpRows( getDuplicateRows(duplines), duplines[0] - dups.length );
                // After the move the same OBs are selected again by ID, because their row numbers
                // have changed.
                setInitialOBRowSelection( obids );
                setOrderDirtyFlag( true );
                // The table and the Queue object are updated separately and must match. The
                // database is only written later, when the dirty flag is handled.
                queue.moveUpQueueItems( obids, uid );
            }
        }
    }

    /**
     * Performs row moving down for the queue.
     */
    public void moveDownRows() {
        long[] obids = getSelectedOBIDs(false);
        int[] duplines = getDuplicateRows(getRowIDs( obids ));
        int[] temp = new int[0];
        if ( duplines.length>0 ){
            DbbTable dbb = view_.getTable();
            Arrays.sort( duplines );
            // Does nothing when the block already ends at the last row.
            if ( duplines[duplines.length-1] + 1 < dbb.getTable().getRowCount() ) {
                long uid = getOBID(duplines[duplines.length-1]+1);
                int[] dups = getDuplicatedRows(getRowID(uid));
                // The target is the block's last row plus the row count of the OB below it.
                // Example: block ends at row 4 and the OB below fills rows 5 and 6, so the target
                // is 6.
                dbb.moveDownRows( duplines, duplines[duplines.length-1] + dups.length );
                setInitialOBRowSelection( obids );
                setOrderDirtyFlag( true );
                queue.moveDownQueueItems( obids, uid );
            }
        }
    }

    /**
     * Moves the selected rows to the top. 
     */
    public void moveToTop() {
        long[] obids = getSelectedOBIDs(false);
        int[] duplines = getDuplicateRows(getRowIDs( obids ));
        int[] temp = new int[0];
        if ( duplines.length>0 ){
            DbbTable dbb = view_.getTable();
            // Does nothing when the selection already starts at row 0.
            if ( duplines[0] - 1 >= 0 ) {
                // Row 0 holds the OB that all selected OBs are moved ahead of in the queue.
                long uid = getOBID(0);
                dbb.moveUpRows( getDuplicateRows(duplines), 0 );
                setInitialOBRowSelection( obids );
                setOrderDirtyFlag( true );
                queue.moveUpQueueItems( obids, uid );
            }
        }
    }

    /** 
     * This method returns the queue items for all OBs within this given queue view.
     * @returns an array of queue items in display order.
     */
    public QueueItem[] getQueueItems() {
        Vector items = new Vector();
        // Each OB appears once, so the sequence number i counts distinct OBs in display order, not
        // rows.
        long[] obids = getAllOBsId(false);
        for ( int i = 0;i<obids.length;i++ ){
            // IDs are converted from unique IDs back to table IDs before they go into the
            // QueueItem.
            QueueItem item = new QueueItem( Config.getCfg().uniqueToTableId( obids[i] ),
                                            Config.getCfg().uniqueToTableId( queue.getId() ), 
                                        i );
            // getObType reads the type from the OB's first row.
            item.setType( getObType( obids[i] ) );
            items.addElement( item );
        }
        QueueItem[] toret = new QueueItem[items.size()];
        items.copyInto( toret );
        return toret;
    }

    /**
     * Sets the given queue, resets the order dirty flag
     * and refreshes the view with a new query.
     */
    public void updateView( Queue queue ) throws SQLException{
        this.queue = queue;
        // queueIDTF must already be set by the subclass, otherwise this call fails. The field
        // shows the table ID, not the unique ID.
        queueIDTF.set( new Long( Config.getCfg().uniqueToTableId( this.queue.getId() ) ));
        // The flag is cleared before the new query, because freshly loaded rows match the stored
        // order.
        setOrderDirtyFlag( false );
        startQuery();
    }

    /** Get the OB IDs of all rows of the view.
     * @param withDuplicates whether OBs appearing in several rows are returned once per row.
     * @return an array of longs holding the OBids.
     */
    public long[] getAllOBsId( boolean withDuplicates ){
        Vector obids = new Vector();
        for ( int i = 0;i<view_.getRows();i++ ){
            Long uid = new Long( getOBID(i) );
            // Without duplicates, only the first occurrence of each OB is kept, in row order.
            // Vector.contains makes this scan quadratic in the number of rows.
            if ( obids.contains( uid ) && !withDuplicates ){
                continue;
            }
            obids.addElement( uid );
        }
        long[] toret = new long[obids.size()];
        for ( int i = 0;i<obids.size();i++ ){
            toret[i] = ((Long)obids.elementAt( i )).longValue();
        }
        return toret;
    }
    public long[] getSelectedOBIDs(boolean duplicates){
        return getOBIDs( view_.getSelectedRows(), duplicates );
    }
    public long getOBID( int row ){
        // The ID column holds text, which is parsed into a number here. Text that is not a number
        // throws NumberFormatException.
        Long id = new Long( (String)view_.getValueAt( row, OB_ID_COLUMN ));
        // Type "O" maps to an observation block ID. Any other type is treated as a calibration
        // block.
        if ( ((String)view_.getValueAt( row, OB_TYPE_COLUMN )).equals("O") ){
            return Config.getCfg().tableToUniqueId( id, ObservationBlock.class );
        } else {
            return Config.getCfg().tableToUniqueId( id, CalibrationBlock.class );
        }
    }
    public long[] getOBIDs( int[] rows, boolean duplicates ){
        Vector obids = new Vector();
        for ( int i = 0;i<rows.length;i++ ){
            Long uid = new Long( getOBID(rows[i]) );
            // Same rule as getAllOBsId: repeated OBs are skipped unless duplicates is true, and
            // the order of rows is kept.
            if ( obids.contains( uid ) && !duplicates ){
                continue;
            }
            obids.addElement( uid );
        }
        long[] toret = new long[obids.size()];
        for ( int i = 0;i<obids.size();i++ ){
            toret[i] = ((Long)obids.elementAt( i )).longValue();
        }
        return toret;
    }

    /** Appends the set of ob IDs to the database datastore.*/
    public abstract boolean appendOBs( long[] uids );
    
    public void startQuery(){
	view_.sqlStartAction();
    }

    protected void buildColumns() 
            throws NotBoundException, 
            MalformedURLException, 
            SQLException, 
            RemoteException {
        //Add obID
	if(es_table == null) stdlog_.debug("!!!!!!!!! ES === TABLE ");
        // OB IDs come from the execution sequence table. es_table must have been set by
        // buildDefaults before this call.
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(es_table, "ob_id", "OB ID"));
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, "type", "Type"));
    }

    public abstract void buildRows();

    public abstract void buildSort();

    /**
     * Implementation of the <CODE>ListSelectionListener</CODE> Interface
     * keeping track of the current row and enabling the view when a row is selected.
     */    
    private class TableListSelectionListener implements ListSelectionListener {

    	public TableListSelectionListener(){
    		super();
    	}
    	public void valueChanged(ListSelectionEvent e) {

            // Events where the selection is still changing are ignored, so currentRow_ is only
            // updated once the selection settles.
            if (e.getValueIsAdjusting())
                return;

    		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            // Only the lowest selected row is recorded as the current row.
            OTQueueBrowserView.this.currentRow_ = lsm.getMinSelectionIndex();
            if ( lsm.isSelectionEmpty() || OTQueueBrowserView.this.currentRow_<0 ){
                OTQueueBrowserView.this.setEnabled(false);
            } else {
                OTQueueBrowserView.this.setEnabled(true);
            }
    	}

    } // END TableListSelectionListener
    
    /**
     * Implementation of the <CODE>ListSelectionListener</CODE> Interface
     * aimed at cleaning the tree view in order to avoid deletion problems.
     */    
    private class TreeViewClearer implements ListSelectionListener {
    	public void valueChanged(ListSelectionEvent e) {
    		// Runs on every selection event, including those where the selection is still
    		// changing, and clears the tree each time.
    		if(tree_ != null) tree_.updateView(null);
    	}
    }// END TreeViewClearer

    /** This method returns the OB history action for this queue browser.
     * @returns the OB history action.
     */
    public Action getObHistoryAction() {
        return obHistoryAction;
    }

    /** This method sets the OB history action for this queue browser.
     * @param avandobHistoryAction the OB history action.
     */
    public void setObHistoryAction(Action avandobHistoryAction) {
        obHistoryAction = avandobHistoryAction;
    }

} // END OTQueueBrowserView
