package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Rectangle;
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
import org.renvivel.ohs.core.dbb.client.DbbTable;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DeselectAllAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DisplayOBAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MoveDownRowsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MoveUpRowsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OBHistoryAction;
import org.renvivel.ohs.phase2.apps.ot.actions.RemoveAllQueueItemsAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

public abstract class OTQueueBrowserView extends JPanel implements OBListener {
    private final static Category stdlog_ = Category.getInstance(OTQueueBrowserView.class);

    protected boolean _orderDirtyFlag = false;

    protected int currentRow_;
    protected DbbTextField queueIDTF;

    protected String tmpTable;

    protected String stdTable;

    protected Queue queue;

    protected JButton deselectAllButton;

    protected JButton displayButton;
    protected JButton removeButton;
    protected JButton markButton;

    protected JButton markReadmeButton;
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

    protected Action deselectAllAction; 
    protected Action moveUpAction; 
    protected Action moveDownAction; 

    protected Action displayAction; 

    protected Action removeAllQueueItemsAction;

    protected Action obHistoryAction;

    protected Action findingChartAction;

    protected OBTreeView tree_; 
    protected DbbSqlEngine engine_; 
    protected OTDbbView view_;
    protected DbbSqlTable ob_table;
    protected DbbSqlTable od_table;
    protected DbbSqlTable ts_table;
    protected DbbSqlTable tp_table;
    protected DbbSqlTable pa_table;
    protected DbbSqlTable ti_table;
    protected DbbSqlTable cs_table;
    protected DbbSqlTable sr_table;
    protected DbbSqlTable pm_table;
    protected DbbSqlTable sc_table;
    protected DbbSqlTable si_table;
    protected DbbSqlTable es_table;
    protected DbbSqlTable oes_table;
    protected DbbSqlTable masks_table;
    protected DbbSqlTable finds_view;
    protected DbbSqlTable st_tis_table;
    protected DbbSqlTable obsblk_masks_table;
    protected DbbSqlTable readme;
    protected DbbSqlTable baselines;
    protected DbbSqlTable ephemeris_file;

    protected DbbSqlTable eu_table;
    protected String title_; 

    protected TableListSelectionListener listListener_; 
    protected TreeViewClearer treeViewClearer_; 

    private long[] selOBIDs_; 
    private long destOBID_; 

    /**
     * Base class initialization.
     * This method will execute all the initialization calls needed after view construction.
     */
    protected void initBaseClass(Queue newQueue,
                                 String title,
                                 boolean clearButton,
                                 boolean queryButton,
                                 boolean sortButton,
                                 OBTreeView tree) {
        try {
            initView(newQueue,
                     title,
                     clearButton,
                     queryButton,
                     sortButton,
                     tree); 
            // initView must run first, because the build steps use view_ and engine_. A checked
            // failure shows a dialog, drops the OB listener and is rethrown, so no partly built
            // view is kept.
            buildColumns(); 
            buildRows(); 
            buildSort(); 
        } catch(RemoteException e) {
            MsgManager.errDialog(e);
            QueueManager.removeOBListener(this);
            throw new RuntimeException(e.getMessage(), e);
        } catch(MalformedURLException e) {
            MsgManager.errDialog(e);
            QueueManager.removeOBListener(this);
            throw new RuntimeException(e.getMessage(), e);
        } catch(NotBoundException e) {
            MsgManager.errDialog(e);
            QueueManager.removeOBListener(this);
            throw new RuntimeException(e.getMessage(), e);
        } catch(SQLException e) {
            MsgManager.errDialog(e);
            QueueManager.removeOBListener(this);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    protected void initView(Queue newQueue,
                            String title,
                            boolean clearButton,
                            boolean queryButton,
                            boolean sortButton,
                            OBTreeView tree) throws SQLException {
        engine_ = BrowserConfig.getEngine(); 
        queue = newQueue;
        tree_ = tree;

        title_ = title;
        buildDefaults(); 

        view_ = new OTDbbView(engine_,
                              clearButton,
                              queryButton,
                              sortButton); 

        listListener_ = new TableListSelectionListener(); 
        view_.addListSelectionListener(listListener_); 

        treeViewClearer_ = new TreeViewClearer(); 
        view_.addListSelectionListener(treeViewClearer_); 
        view_.getTable().removeSortListener(); 
        // Registers with QueueManager for OB events. removeListeners undoes this, so without it
        // the view keeps receiving events after it is discarded.
        QueueManager.addOBListener(this);
    }

    /** Returns the types (of class ObservationBlock or class CalibrationBlock)
     * of the desired OBs as an array of strings.  **/
    public String[] getTypes(long[] obIds) {
        String[] types = new String[obIds.length];
        for (int i=0;i<obIds.length;i++) {
            Class c = Config.getCfg().getClassFromId(obIds[i]);
            // Any class other than ObservationBlock is reported as "C". An empty input gives an
            // empty array.
            if (c.equals(ObservationBlock.class)) 
                types[i] = new String("O");
            else
                types[i] = new String("C");
        }
        return types;
    }

    /**
     * Buils up all the default columns for the concrete class.
     */
    protected abstract void addDefaultColumns() throws NotBoundException, MalformedURLException, SQLException,RemoteException;

    /**
     * Creates all the views actions
     */
    protected void createActions() {
        deselectAllAction = new DeselectAllAction(view_);
        moveUpAction = new MoveUpRowsAction(this);
        moveDownAction = new MoveDownRowsAction(this);
        removeAllQueueItemsAction = new RemoveAllQueueItemsAction(this);
        displayAction = new DisplayOBAction(this, tree_);
        obHistoryAction = new OBHistoryAction(view_);
        findingChartAction = new ShowFindingChartsAction(Media.DBASE, 
                                                         view_, view_.getJTable(), false);
    }

    /**
     Remove any listeners.
     */
    protected void removeListeners() {
        // Undoes the registrations made in initView, both the table listeners and the QueueManager
        // listener.
        view_.removeListSelectionListener(listListener_);
        view_.removeListSelectionListener(treeViewClearer_);
        QueueManager.removeOBListener(this);
    }


    /**
     * Buils the DBaseTables.
     */
    protected void buildDefaults() {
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
        es_table = BrowserConfig.es_tmp;
        eu_table = BrowserConfig.eu;
        ephemeris_file = BrowserConfig.ephemeris_file;

        // When the mask tracker is disabled, both mask fields point to the same masks_view table.
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            masks_table = BrowserConfig.masks_view;
            obsblk_masks_table = BrowserConfig.masks_view;
        } else {
            masks_table = BrowserConfig.masks;
            obsblk_masks_table = BrowserConfig.obs_masks;
        }

        oes_table = BrowserConfig.oes;
        finds_view = BrowserConfig.finds_view;
        readme = BrowserConfig.readme;
        baselines = BrowserConfig.baselines;
        st_tis_table = BrowserConfig.sidereal_time_intervals_view;
    }

    /**
     * Builds up the layout for the browser
     */
    public void layoutBrowser() {
        JPanel tmpPanel = new JPanel(new BorderLayout());
        // toolBar_ must already be built, by buildToolBar, before this layout is made.
        tmpPanel.add(toolBar_,BorderLayout.NORTH);
        tmpPanel.add(view_.getDbbView(),BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(new JLabel(title_),BorderLayout.NORTH);
        add(tmpPanel,BorderLayout.CENTER);
    }

    /**
     * This event will be fired by the QueueManager when the property change
     *
     * @param evt the object property event
     */
    public void obPropertyChange(OBEvent evt) {
        try {

            // For every OB in the event that this view shows, a dirty order is written once as the
            // full unique-ID sequence to the temporary schedule items table. The flag is then
            // cleared, so later OBs in the same event do not write it again.
            long OBIDs[] = evt.getOBsId();
            for (int i = 0; i < OBIDs.length; i++) {
                if (containsOB(OBIDs[i])) {
                    //If sequence changed, need to update the QueueItems
                    if (isOutOfOrder()) {
                        QueueManager.updateOBsSequences(getAllOBsId(false), queue.getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
                        setOrderDirtyFlag(false);
                    }
                    //If deleting an item don't update status
                    if (!evt.getValue().equals("Delete")) { 
                        refreshViewsStatus(OBIDs[i],evt.getValue());
                    }
                }
            }
        } catch (ObjectIOException ex) {
            // An ObjectIOException ends the loop, so the OBs after the failing one in this event
            // are neither synced nor refreshed. The error is shown and logged but not rethrown.
            String message = "Error: " + ex.getMessage();
            JOptionPane.showMessageDialog(null, message, "ERROR", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(ex);
        }

    }

    /**
     * Updates the status for the OBIDs in all the views.
     *
     * @param obId the obId for which the state has been updated
     * @param status the new state for the OBIDs
     */
    protected void refreshViewsStatus(long obId, String status) {
        //Get the rows that contains the obId
        int[] rows = getRowsForOBID(obId);

        //Update the rows with the new state
        for (int i = 0; i < rows.length; i++) {
            // An OB can appear in several rows, and every one of them gets the new status.
            view_.setValueAt(status, rows[i], "Status");
        }

        // When the OB has no row, currentRow_ keeps its previous value.
        if (rows.length > 0) {
            currentRow_ = rows[0];
        }

        setCurrentSelection();
    }

    /**
     * Returns the deselect all action
     *
     * @return the deselect all action
     */
    public Action getDeselectAction() {
        return deselectAllAction;
    }

    /**
     * Returns the move up action
     *
     * @return the move up action
     */
    public Action getMoveUpAction() {
        return moveUpAction;
    }

    /**
     * Returns the move down action
     *
     * @return the move down action
     */
    public Action getMoveDownAction() {
        return moveDownAction;
    }

    /**
     * Returns the remove all queue items action
     *
     * @return the remove all queue items action
     */
    public Action getRemoveAllQueueItemsAction() {
        return removeAllQueueItemsAction;
    }
    /**
     * Returns the queue on which the view is respresenting the content.
     *
     * @return The queue on which the view is respresenting the content.
     */
    public Queue getQueue() {
        return queue;
    }

    /**
     * Sets the queue on which the view is respresenting the content.
     *
     * @param queue the queue on which the view is respresenting the content.
     */
    public void setQueue(Queue queue) {
        this.queue = queue;
    }

    /**
     Notifies this component that it now has a parent component.
     */
    public void addNotify() {
        // Every time the panel is added to a hierarchy, the query runs again, so re-adding the
        // panel reloads its rows.
        super.addNotify();
        stdlog_.debug("!!!!!!!!!!!!!!!!! Before start query");
        startQuery();
    }

    /**
     Gets the view.
     */
    public OTDbbView getView() {
        return view_;
    }

    /**
     * Build up the toolbar associated with the view
     */
    protected void buildToolBar() {
        toolBar_ = new JToolBar();
        toolBar_.setFloatable(false);

        // These are the same actions that createActions builds, and whichever runs last replaces
        // the others. The OB history and finding chart actions are only created in createActions.
        deselectAllAction = new DeselectAllAction(this.view_);
        moveUpAction = new MoveUpRowsAction(this);
        moveDownAction = new MoveDownRowsAction(this);
        removeAllQueueItemsAction = new RemoveAllQueueItemsAction(this);
        displayAction = new DisplayOBAction(this, tree_);
    }

    /**
     * Returns the DisplayAction associated with the browser
     *
     * @return the DisplayAction associated with the browser
     */
    protected Action getDisplayAction() {
        return displayAction;
    }

    /**
     * Removes OB(s) from the queue associated with the view
     */
    public void removeOBs() {
        long[] selectedOBIDs = getSelectedOBIDs(false);
        removeOBs(selectedOBIDs);
    }

    /**
     * Selects the current row in the view
     */
    protected void setCurrentSelection() {
        int rowCount = view_.getTable().getRowCount();

        //if queue is empty
        if (rowCount == 0) {
            setEnabled(false);
            currentRow_ = -1;
            return;
        }

        //
        //If not deleting all OBs
        //

        //If it is an OB in the middle of the table
        if (currentRow_ < view_.getTable().getRowCount()) {
            view_.setSelectedRow(currentRow_);
        } else if (currentRow_ == rowCount) { //If it is a deletion at the bottom of the table
            view_.setSelectedRow(currentRow_ - 1);
        }

        //Scroll the table to the current position
        JTable table = view_.getTable().getTable();
        Rectangle r = table.getCellRect(currentRow_, 1, true);
        table.scrollRectToVisible(r);
    }

    /**
     * Removes OB(s) from the queue associated with the view
     *
     * @param selectedOBIDs the OB(s) to remove
     */
    public void removeOBs(long[] selectedOBIDs) {
        try {
            // The database delete runs first. If it throws, the table, the queue object and the
            // tree are left unchanged.
            QueueManager.deleteOBsFromQueueTable(selectedOBIDs, queue.getId(), DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);

            // The selected row is captured before the rows are removed, so setCurrentSelection
            // later selects the row that slides into that position, or the last row if the bottom
            // was removed.
            int currentRow = view_.getSelectedRow();
            // getRowIDs yields only the first row per OB; removeRows expands these to every
            // duplicate row.
            int[] rowIDs = getRowIDs(selectedOBIDs);

            removeRows(rowIDs);
            queue.removeQueueItems(selectedOBIDs);
            setOrderDirtyFlag(true);
            //If tree contains OB, delete it
            if ((tree_ != null) && (tree_.getOB() != null)) {
                for (int i = 0; i < selectedOBIDs.length; i++) {
                    if (tree_.getOB().getId() == selectedOBIDs[i]) {
                        tree_.updateView(null);
                        break;
                    }
                }
            }

            currentRow_ = currentRow;
         setCurrentSelection();
        } catch (ObjectIOException ex) {
            ErrorMessages.announceIOError(view_.getTable().getTable(), ex);
        }
    }

    /**
     * Removes all OBs from the queue associated with the view
     */
    public void removeAllOBs() {
        long OBIDs[] = getAllOBsId(true);
        removeOBs(OBIDs);
        // Row count display is refreshed after removal of every row, including duplicates.
        view_.updateDisplayedRowCount();
    }

    /**
     Selects all rows in this view.
     */
    protected void selectAll() {
        view_.selectAllRows();
    }

    /**
     Clears the selection.
     */
    protected void clearSelection() {
        view_.clearSelection();
    }

    /**
     Sets the order-dirty flag.
     @param newValue The new state of the flag.
     */
    public void setOrderDirtyFlag(boolean newValue) {
        _orderDirtyFlag = newValue;
    }

    /*
     Returns the order-dirty flag.
     @return currently set state of the flag.
     */
    protected boolean isOutOfOrder() {
        return _orderDirtyFlag;
    }

    /**
     * Returns true if the OBID is contained in the browser else false
     *
     */
    public boolean containsOB(long obId) {
        for (int i = 0; i < view_.getRows(); i++) {
            if (obId == getOBID(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the row ID for the first occurence of the row with the
     * specified OBId.  A return value of -1 indicates that the row with the
     * specified OBID is not contained in the DbbTable.
     */
    public int getRowID(long OBId) {
        for (int i = 0; i < view_.getRows(); i++) {
            if (OBId == getOBID(i))
                return i;
        }
        return -1;
    }

    /**
     * Returns the type of the OB specified by passing in its Id.
     */
    private String getObType(long OBId) {
        int row = getRowID(OBId);
        // Only the first row carrying this OB is read.
        return (String) view_.getValueAt(row,"Type");
    }

    /**
     * Returns the row IDs for the specified OBId.  An empty array indicates that
     * the row with the specified OBID is not contained in the DbbTable.
     */
    public int[] getRowsForOBID(long OBId) {
        Vector newVec = new Vector();
        for (int i = 0; i < view_.getRows(); i++) {
            if (OBId == getOBID(i))
                newVec.addElement(new Integer(i));
        }
        int rows[] = new int[newVec.size()];
        for (int j = 0; j < rows.length; j++)
            rows[j] = ((Integer) newVec.elementAt(j)).intValue();
        return rows;
    }

    /**
     * Returns the row IDs for the specified RunID.  An empty array indicates
     * that the row with the specified RunID is not contained in the DbbTable.
     */
    public int[] getRowsForRunID(long runId, String runIdColumn) {
        Vector newVec = new Vector();
        for (int i = 0; i < view_.getRows(); i++) {
            if (runId == getRunID(i,runIdColumn))
                newVec.addElement(new Integer(i));
        }
        int rows[] = new int[newVec.size()];
        for (int j = 0; j < rows.length; j++)
            rows[j] = ((Integer) newVec.elementAt(j)).intValue();
        return rows;
    }

    /**
     Returns the row IDs for the list of Observation Block IDs.
     @param OBIds The OB IDs.
     @return The row IDs.
     */
    public int[] getRowIDs(long[] OBIds) {
        Vector resultV = new Vector();

        for (int i = 0; i < OBIds.length; i++) {
            int row = getRowID(OBIds[i]);
            if (row >= 0) {
                resultV.addElement(new Integer(row));
            }
        }
        int[] returnSet = new int[resultV.size()];

        for (int j = 0; j < resultV.size(); j++) {
            Integer tmp = (Integer) resultV.elementAt(j);
            returnSet[j] = tmp.intValue();
        }

        return returnSet;
    }

    /**
     * Returns the IDs of the rows currently selected.
     */
    public int[] getSelectedRows() {
        return view_.getSelectedRows();
    }

    /**
     * Removes multiple rows from the Browser
     *
     * @ param rows The  rows to remove
     */
    public void removeRows(int[] rows) {
        if (rows.length < 1) {
            return;
        }
        getOBIDs(rows, false);
        setOrderDirtyFlag(true);
        // All rows carrying the same OB as any given row are removed, so no duplicate of a removed
        // OB stays behind.
        view_.removeRows(getDuplicateRows(rows));
        view_.updateDisplayedRowCount();
    }

    /**
     * Returns an array of rows IDs for the same OB ID as the entered.
     *
     * @param row requested OB ID
     * @return list of all coresponding OB ID in the view
     */
    public int[] getDuplicatedRows(int row) {
        Vector v = new Vector();
        // Allow for duplicate OBID
        long OBIDs[] = getAllOBsId(true);
        for (int i = 0; i < OBIDs.length; i++) {
            // The index into getAllOBsId(true) equals the row index, because that array holds one
            // entry per row in row order. Passing false here would shift the indices after the
            // first duplicate.
            if (getOBID(row) == OBIDs[i]) {
                v.addElement(new Integer(i));
            }
        }

        int returnRows[] = new int[v.size()];

        for (int i = 0; i < v.size(); i++) {
            returnRows[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return returnRows;
    }

    /**
     * Returns an array of rows IDs corresponding to all occurences of the OBIDs contained in the entered rows
     *
     * @param rows
     * @return list of all duplicated rows of the entered rows
     */
    private int[] getDuplicateRows(int[] rows) {
        Vector v = new Vector();
        for (int i = 0; i < rows.length; i++) {
            int[] result = getDuplicatedRows(rows[i]);
            for (int j = 0; j < result.length; j++) {
                // Each row is added once. The result is grouped per OB in the order of the input
                // rows and is not sorted overall. For example, input rows {2, 4} where the OB at
                // row 2 also sits at row 7 gives [2, 7, 4].
                if (!v.contains(new Integer(result[j]))) {
                    v.addElement(new Integer(result[j]));
                }
            }
        }

        int returnRows[] = new int[v.size()];

        for (int i = 0; i < v.size(); i++) {
            returnRows[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return returnRows;
    }

    /**
     * Sets the row selection according to the given OBIDs
     * and uses the duplicated OBIDs of them for the selection.
     */
    private void setInitialOBRowSelection(long[] selOBIDs) {
        DbbTable table = view_.getTable();
        table.clearSelection();
        // getRowIDs gives one row per OB; getDuplicateRows widens that to all its rows, so
        // duplicates are selected too.
        int[] newRows = getDuplicateRows(getRowIDs(selOBIDs));
        for (int i = 0; i < newRows.length; i++) {
            table.getTable().addRowSelectionInterval(newRows[i],newRows[i]);
        }
    }

    /**
     * Moves up the selected rows.
     * Start by reading the selection from the table.
     * Then check that the moving doesn't go over the limits of the table.
     * After that compute the duplicated rows and remove the rows with the same OBID
     * and calculate the index where to insert the set of rows.
     * Move the rows and set the former selection again.
     * Also determine the destination OBID.
     *
     * @return  True if the move operation succeeded.
     */
    public boolean moveUpRows() {

        selOBIDs_ = getSelectedOBIDs(false);
        int[] rows = getDuplicateRows(getRowIDs(selOBIDs_));
        int[] destRows = new int[0];

        if (rows.length > 0) {
            DbbTable table = view_.getTable();
            // The top row cannot move up. Returning false leaves the queue untouched in
            // moveUpRowsQueueItems.
            if ((rows[0] - 1) >= 0) {
                destOBID_ = getOBID(rows[0] - 1);
                destRows = getDuplicatedRows(getRowID(destOBID_));

                // Get the duplicated OBids and for all the rows that are identical put in the same set
                // Insert the set of OBIDS that is moving up directly before the previous set
                int[] moveRows = getDuplicateRows(rows);
                // Worked example: if the selected OB starts at row 5 and the OB above it fills
                // rows 3 and 4, destRows has length 2 and the moving set is inserted at index 3,
                // ahead of the whole previous group rather than between its rows.
                int index = rows[0] - destRows.length;
                table.moveUpRows(moveRows, index);
                // Row indices have changed, so the selection is restored by OB ID, including every
                // duplicate row.
                setInitialOBRowSelection(selOBIDs_);
                // Marks the order dirty so the next OB event writes the new sequence.
                setOrderDirtyFlag(true);
                return true;
            }
        }
        return false;
    }

    /**
     Moves up the selected queue items.
     This function should be called by the moveUp method of the view.
     It call the moveUpRows() function and if successful update the queue items for the queue.
     It must not be called from the move function calling moveUpRows() to avoid
     modifying the queue twice.
     @see moveUpRows()
     */
    public void moveUpRowsQueueItems() {
        if (moveUpRows()) {
            // The queue is changed only when the rows actually moved. selOBIDs_ and destOBID_ are
            // the values left by moveUpRows, so this call must directly follow it.
            queue.moveUpQueueItems(selOBIDs_, destOBID_);
        }
    }

    /**
     * Moves down the selected rows.
     * Start by reading the selection from the table.
     * Then check that the moving doesn't go over the limits of the table.
     * After that compute the duplicated rows
     * and calculate the index where to insert the set of rows.
     * Move the rows and set the former selection again.
     * Also determine the destination OBID.
     *
     * @return  True if the move operation succeeded.
     */
    public boolean moveDownRows() {

        selOBIDs_ = getSelectedOBIDs(false);
        int[] rows = getDuplicateRows(getRowIDs(selOBIDs_));
        int[] destRows = new int[0];

        if (rows.length > 0) {
            DbbTable table = view_.getTable();
            Arrays.sort(rows);
            // The bottom row cannot move down. Returning false leaves the queue untouched.
            if ((rows[rows.length - 1] + 1) < table.getTable().getRowCount()) {
                destOBID_ = getOBID(rows[rows.length - 1] + 1);
                destRows = getDuplicatedRows(getRowID(destOBID_));

                // Insert the set of OBIDS that is moving down directly after the next set
                int index = rows[rows.length - 1] + destRows.length;
                table.moveDownRows(rows, index);
                setInitialOBRowSelection(selOBIDs_);
                setOrderDirtyFlag(true);
                return true;
            }
        }
        return false;
    }

    /**
     Moves down the selected queue items.
     This function should be called by the moveDown method of the view.
     It call the moveDownRows() function and if successful
     update the queue items for the queue.
     It must not be called from the move function calling moveDownRows()
     to avoid modifying the queue twice.
     @see moveDownRows()
     */
    public void moveDownRowsQueueItems() {
        if (moveDownRows()) {
            // Uses selOBIDs_ and destOBID_ exactly as moveDownRows left them, and only when the
            // rows moved.
            queue.moveDownQueueItems(selOBIDs_, destOBID_);
        }
    }

    /**
     * Moves up all the selected rows to the top one of the browser
     *
     * @return  True if the move operation succeeded.
     */
    public boolean moveToTop() {
        selOBIDs_ = getSelectedOBIDs(false);
        int[] rows = getDuplicateRows(getRowIDs(selOBIDs_));
        int[] destRows = new int[0];
        if (rows.length > 0) {
            DbbTable table = view_.getTable();
            // A selection that already starts at row 0 is not moved and returns false.
            if ((rows[0] - 1) >= 0) {
                // destOBID_ is the OB at the top row, read before the move changes row 0.
                destOBID_ = getOBID(0);
                // Get the duplicated OBids and for all the rows that are identical put in the same set
                // Insert the set of OBIDS that is moving up at the top of the table
                int[] moveRows = getDuplicateRows(rows);
                table.moveUpRows(moveRows, 0);
                setInitialOBRowSelection(selOBIDs_);
                setOrderDirtyFlag(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves up the selected queue items to the top position of the queue items.
     * This function should be called by the moveToTop method of the view.
     * It call the moveToTop() function and if successful
     * update the queue items for the queue.
     * It must not be called from the move function calling moveToTop()
     * to avoid modifying the queue twice.
     *
     * @see moveToTop()
     */
    public void moveToTopRowsQueueItems() {
        if (moveToTop()) {
            queue.moveUpQueueItems(selOBIDs_, destOBID_);
        }
    }

    /**
     * Generates QueueItems  object for all the OBIDs contained in the browser.
     *
     * @return All the QueueItems contained in the view
     */
    public QueueItem[] getQueueItems() {
        Vector queueItemVec = new Vector();
        long obIds[] = getAllOBsId(false);

        for (int i = 0; i < obIds.length; i++) {
            // The position is the index among unique OB IDs in row order, so only the first row of
            // a duplicated OB sets its place. Rows for A, B, A give A at 0 and B at 1.
            QueueItem queueItem = new QueueItem(obIds[i], queue.getId(), i);
            // getObType reads the Type cell of the first row carrying this OB.
            queueItem.setType(getObType(obIds[i]));
            queueItemVec.addElement(queueItem);
        }

        QueueItem queueItems[] = new QueueItem[queueItemVec.size()];
        queueItemVec.copyInto(queueItems);
        return queueItems;
    }

    /**
     * Loads all the OBs for the specified queue in the view
     *
     * @param newQueue the newQueue for which the OB are needed
     */
    public void updateView(Queue newQueue) throws SQLException {
        queue = newQueue;
        // queueIDTF must be assigned before this call. The field holds the table-level ID
        // converted from the queue's unique ID.
        queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(queue.getId())));
        // A freshly loaded queue starts with its stored order, so nothing needs writing.
        setOrderDirtyFlag(false);
        startQuery();
    }

    /**
     Returns the Observation Block IDs for all the rows in the DbbTable.
     @return The observation block IDs.
     */
    public long[] getAllOBsId(boolean allowDuplicate) {
        // The first occurrence keeps its position. With allowDuplicate true, there is one entry
        // per row.
        Vector v = new Vector();

        for (int i = 0; i < view_.getRows(); i++) {
            Long value = new Long(getOBID(i));
            //Don't add duplicated values unless allowed
            if (!v.contains(value) || allowDuplicate) {
                v.addElement(value);
            }
        }

        long returnOBIDs[] = new long[v.size()];

        for (int i = 0; i < v.size(); i++) {
            returnOBIDs[i] = ((Long) v.elementAt(i)).longValue();
        }
        return returnOBIDs;
    }

    /**
     Get's the selected Observation Block IDs.
     @return The observation block IDs.
     */
    public long[] getSelectedOBIDs(boolean allowDuplicate) {
        int[] selectedRows =  view_.getSelectedRows();
        return getOBIDs(selectedRows,allowDuplicate);
    }

    /**
     Get's the unique Observation Block ID of the given row.
     @return The observation block ID.
     */
    public long getOBID(int row) {
        // "OB ID" holds the table-level ID as an Integer. It becomes a unique ID through the block
        // class chosen by Type: "O" means ObservationBlock, and any other value means
        // CalibrationBlock, matching getTypes.
        Integer value = (Integer) view_.getValueAt(row, "OB ID");
        String type = (String) view_.getValueAt(row, "Type");
        if (type.equals("O"))
            return Config.getCfg().tableToUniqueId(value.longValue(),ObservationBlock.class);
        return Config.getCfg().tableToUniqueId(value.longValue(),CalibrationBlock.class);
    }

    /**
     Get's the Run ID (observation run, calibration run etc.) of the given row.
     @return The run ID.
     */
    public long getRunID(int row, String column) {
        // The column must hold a Long, or the cast fails.
        long value = ((Long) view_.getValueAt(row, column)).longValue();
        return value;
    }

    /**
     Get's IDs for the Observation Blocks in the selected rows.
     @param rows The selected rows.
     @return The Observation Block IDs in the selected rows.
     */
    public long[] getOBIDs(int[] rows, boolean allowDuplicate) {
        Vector v = new Vector();

        for (int i = 0; i < rows.length; i++) {
            Long value = new Long(getOBID(rows[i]));
            //Don't add duplicated values unless allowed
            if (allowDuplicate || (!v.contains(value))) {
                v.addElement(value);
            }
        }

        long returnOBIDs[] = new long[v.size()];

        for (int i = 0; i < v.size(); i++) {
            returnOBIDs[i] = ((Long) v.elementAt(i)).longValue();
        }
        return returnOBIDs;
    }

    /**
     Add multiple rows to the BorwserView
     */
    public abstract boolean appendOBs(long[] obIds);

    /**
     Initiates the data retrieval.
     */
    public void startQuery() {
        view_.sqlStartAction();
    }

    /**
     Builds the columns for this view.
     */
    protected abstract void buildColumns() throws NotBoundException, MalformedURLException, SQLException,RemoteException;

    /**
     Builds the rows for this view.
     */
    public abstract void buildRows();

    /**
     Builds the sort algorithm for this queue.
     */
    public abstract void buildSort();

    public Action getObHistoryAction() {
        return obHistoryAction;
    }

    public void setObHistoryAction(Action action) {
        obHistoryAction = action;
    }

    public Action getFindingChartAction() {
        return findingChartAction;
    }

    public void setFindingChartAction(Action action) {
        findingChartAction = action;
    }

    private class TableListSelectionListener implements ListSelectionListener {

        public TableListSelectionListener() {
            super();
        }

        /**
         Implements the ListSelectionListener methods for the list selection.
         */
        public void valueChanged(ListSelectionEvent ev) {
            // Intermediate events during a drag are ignored; only the final selection counts.
            if (ev.getValueIsAdjusting()) {
                return;
            }

            ListSelectionModel lsm = (ListSelectionModel) ev.getSource();
            // Returns -1 when nothing is selected, which the check below treats as disabled.
            currentRow_ = lsm.getMinSelectionIndex();

            if (!lsm.isSelectionEmpty() && currentRow_ >= 0) {
                // Enables or disables this whole panel, not just the table.
                setEnabled(true);
            } else {
                setEnabled(false);
            }
        }
    }

    private class TreeViewClearer implements ListSelectionListener {
        /**
         Implements the ListSelectionListener methods for clearing the Tree View on
         queue selection change.
         */
        public void valueChanged(ListSelectionEvent e) {
            // If the Tree View exists
            if (tree_ != null) {
                // Clear it
                tree_.updateView(null);
            }
        }

    }
}
