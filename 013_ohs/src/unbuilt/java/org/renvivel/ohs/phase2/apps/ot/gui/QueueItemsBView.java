/*
 * Shows the items of one queue in a database-backed browser table and offers toolbar actions on
 * the selected OBs. Setup takes two steps. First, a constructor or one of the initObj variants
 * initialises the base view and builds the column, selection and sort panels. Then init,
 * initNoMove or the three-argument constructor creates the actions, the toolbar and the listeners.
 * The selection panel pins the query to the queue's table ID, so each query lists only this
 * queue's items. Appending OBs drops duplicates, writes through QueueManager, updates the local
 * Queue, restores the default sort and re-runs the query, while a user sort writes the order back
 * into the Queue.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.actions.DumpMaskAdpAdmData;
import org.renvivel.ohs.phase2.actions.ExportBOAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ExecutionSequenceAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MarkReadmeStatusAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MarkStatusAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OpenCommentsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueItemsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.RemoveQueueItemsAction;

/**
 * The column, selection and sort panels sit in static fields, so building a second view replaces
 * the panels that these fields point to. Besides its own fields, the view relies on queue (the
 * displayed Queue), currentRow_ (reselected after each query) and the order dirty flag. Sorting
 * sets that flag and appending clears it.
 */
public class QueueItemsBView extends OTQueueBrowserView implements
        org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer {

//--------------------------------------------------------------------------
//     CONSTANTS
//--------------------------------------------------------------------------

    /**
     * Name of the Readme Status column.
     */
    private static final String README_STATUS_COLUMN = "Readme Status";
    
// Log4j logging facility
    private static Logger stdlog_ = Logger.getLogger(QueueItemsBView.class);
    // -------------------------------------------------------------------------
    // Menu Actions
    // ------------------------------------------------------------------------
    private Action reloadQueueItemsAction_;
    /**
     * Created in addFirstBunchButtons. makeComponentsAavailableForGC unsubscribes it, so the
     * toolbar must have been built before that call.
     */
    private ExecutionSequenceAction executionAction_;
    private Action removeAction_;
    private Action markAction_;
    private Action markReadmeAction_;
    private Action openCommentsAction_;
    private Action exportAction_;
    /**
     * Only created when CCS.MASKTRACKER.ENABLED is true, and stays null otherwise. addLastButtons
     * and setEnabled test the same flag before using it, and getDumpAdpAdmDataAction can return
     * null.
     */
    private Action dumpAdpAdmDataAction_;
    /**
     * Target of the Execution Sequence action. It must be set before addFirstBunchButtons passes
     * it to ExecutionSequenceAction, which init, initNoMove and the three-argument constructor
     * each do.
     */
    private OTQueueBrowserView execSequence_;
    /**
     * One report window shared by all instances. appendOBs clears and refills it when more than
     * one OB was already in the queue.
     */
    private static TextDisplayWidget log_ = new TextDisplayWidget("Append Queue Items Report");
    private PasteActionListener pasteActionListener_;
    private CopyActionListener copyActionListener_;
    /**
     * Default sort button, made by buildSort or buildOrangSort. updateView and the append methods
     * fire it again after resetting the sort panel, to bring the table back to its default order.
     */
    protected DbbArrowButton seqWidget;
    private JButton reload;
    /**
     * Static, so these panels belong to whichever view built them last.
     */
    protected static DbbPanel colPanel_;
    protected static DbbPanel rowPanel_;
    protected static DbbPanel sortPanel_;
    /**
     * Kept in fields because MaskInfoDbbCheckBox reads whether the mask status and slot number
     * boxes are empty.
     */
    private DbbCheckBox maskStatusBox;
    private DbbCheckBox maskSlotNumBox;
    private DbbCheckBox maskChannelBox;
    /**
     * obIDChunk is a default query column. obIDMaskChunk and adpMaskChunk read the OB ID and
     * channel from the OB mask table instead, and MaskInfoDbbCheckBox keeps one of the two OB ID
     * chunks active at a time.
     */
    private DbbSqlChunk obIDChunk;
    private DbbSqlChunk obIDMaskChunk;
    private DbbSqlChunk adpMaskChunk;

    // Column value type classes, loaded lazily by name
    static Class stringClass;
    /**
     * Each is filled on first use by loadClass inside the column builders. Because the fields are
     * static, every instance reuses the loaded class afterwards.
     */
    static Class dbaseRaClass;
    static Class dbaseDecClass;
    static Class moonDistanceClass;
    static Class dbbExecutionTimeClass;
    static Class integerClass;
    static Class dbbHHMMDateTimeClass;
    static Class maskStatusTypeClass;

//
// Constructor(s)
//
    public QueueItemsBView(Queue newQueue, OBTreeView tree) {
        super();
        // Only the base browser is set up here. No actions, toolbar or panels exist until an
        // initObj variant and init or initNoMove are called.
        initBaseClass(newQueue, "", true, true, true, tree);
    }

    /**
     * Leaves everything to the init methods, so no panels, actions or toolbar exist after this
     * constructor.
     */
    public QueueItemsBView() {
        super();
    }

    /**
     * Initialises the view with columns, selection criteria and sorting.
     */
    public void initObj(Queue newQueue, OBTreeView tree) {

        // Any exception from initView or the builders is shown in an error dialog, and the
        // builders after the failing one are skipped. A failed buildColumns therefore leaves the
        // view without selection criteria and without a sort panel.
        try {
            initView(newQueue, "", true, true, true, tree);
            buildColumns();
            buildRows();
            // buildSort also creates seqWidget, which updateView and the append methods fire.
            buildSort();
        } catch (Exception e) {
            MsgManager.errDialog(e);
        }

    }

    /**
     * Initialises the view with columns and selection criteria,
     * without the sorting panel.
     */
    public void initObjNoSort(Queue newQueue, OBTreeView tree) {

        // No sort panel is built, so seqWidget stays null. updateView and appendOBs only reach it
        // when the view reports a sort panel.
        try {
            initView(newQueue, "", true, true, true, tree);
            buildColumns();
        } catch (Exception e) {
            MsgManager.errDialog(e);
        }
        // Runs outside the try, so the queue ID criterion is built even when the column build
        // failed. An exception here is not caught.
        buildRows();
    }

    /**
     * Initialises the view with the columns and the rank sorting
     * used for orange blocks.
     */
    public void initOrangObj(Queue newQueue, OBTreeView tree) {

        // Builds the rank columns and a hidden rank-only sort in place of the normal sort panel.
        try {
            initView(newQueue, "", true, true, true, tree);
            buildOrangColumns();
            buildOrangSort();
        } catch (Exception e) {
            MsgManager.errDialog(e);
        }
        // Outside the try, as in initObjNoSort, so the queue filter is built even if the orange
        // columns fail.
        buildRows();
    }

    /**
     * Sets the execution sequence and builds the actions, the toolbar
     * and the browser layout.
     */
    public void init() {

        // Uses the shared execution sequence view as the target of the Execution Sequence action.
        execSequence_ = ExecutionSequenceBView.getInstance();
        createActions();
        buildToolBar();
        // Order matters here. buildStructure ends with setEnabled(false), which calls setEnabled
        // on actions that buildToolBar creates, so the toolbar must be built first.
        buildStructure();
    }

    /**
     * Same as init but without the move up and move down buttons. setEnabled still toggles the
     * move actions, which come from the base class.
     */
    public void initNoMove() {

        execSequence_ = ExecutionSequenceBView.getInstance();
        createActions();
        buildToolBarNoMove();
        buildStructure();
    }

    /**
     * Passes the queue name for both of the last two arguments.
     */
    public void addDisplayTextAction(JFrame frame) {

        view_.addDisplayTextAction(frame, "Text View", queue.getName(), queue.getName());
    }

    private void buildStructure() {

        layoutBrowser(); // implemented in super class

        // The query listener reselects currentRow_ after each query, and the sort listener writes
        // a user sort back into the Queue.
        view_.addQueryTerminatedListener(new QueueItemsBView.QueryTerminatedListener());
        view_.addSortTerminatedListener(new QueueItemsBView.SortTerminatedListener());

        // Must run before setEnabled, which also disables the Revert button created there.
        addReloadButtons();
        setEnabled(false);
        // A zero minimum width lets an enclosing layout shrink the view horizontally.
        setMinimumSize(new Dimension(0, 10));
    }

    /**
     * Adds the Revert button and replaces the default start query
     * listener with a reload of the queue items.
     */
    private void addReloadButtons() {

        // Revert reloads the queue through ReloadQueueAction, built fresh by ReloadActionListener
        // on each press.
        reload = new JButton("Revert");
        view_.addSummaryButton(reload);
        reload.addActionListener(new QueueItemsBView.ReloadActionListener(this));

        // The default start-query listener is removed and reloadQueueItemsAction_ is added
        // instead, so the query button reloads the queue items rather than only running the query.
        view_.getSummaryButtons().removeStartQueryListener();
        reload.setEnabled(false);

        reloadQueueItemsAction_ = new ReloadQueueItemsAction(this);

        JButton queryButton = view_.getSummaryButtons().getQueryButton();
        queryButton.addActionListener(reloadQueueItemsAction_);

    }

    /**
     * Creates the view for the given queue, using the given view as
     * execution sequence.
     */
    public QueueItemsBView(Queue newQueue, OBTreeView tree,
            OTQueueBrowserView execSequence) {
        // Unlike the two-argument constructor, this one finishes setup at once. It uses the given
        // execution sequence view instead of the shared instance and builds no column, selection
        // or sort panels.
        super();
        initBaseClass(newQueue, "", true, true, true, tree);

        execSequence_ = execSequence;
        createActions();
        buildToolBar();
        buildStructure();
    }

//
// Public methods
//
    public void createActions() {
        // Only defers to the base class. The view's own actions are created later, in
        // addFirstBunchButtons.
        super.createActions();
        
    }

    /**
     * Refreshes the readme status of all rows for the run ID specified.
     */
    public void refreshReadmeStatus(long runId,String status){
        // -1 means the Readme Status column is not in the table, for example when USD.ENABLED is
        // false, and then nothing changes.
        int colIndex = getReadmeStatusColIndex();
        if(colIndex == -1)return;
        
        // Finds rows through the Run Id column, which both column builders query and then hide.
        int[] rows =getRowsForRunID(runId,"Run Id");
        for(int i =0; i < rows.length; i++){
            // Writes the status into the table cells only. Nothing is stored in this method.
            view_.setValueAt(status,rows[i], README_STATUS_COLUMN);
        }
        if(rows.length > 0){
            // The first matching row becomes the current row, so setCurrentSelection selects it.
            // For matching rows {4, 9}, row 4 is selected. With no match, currentRow_ keeps its
            // old value.
            currentRow_ = rows[0];
        }
        
        setCurrentSelection();
        
    }
    /**
     * Returns the column index for the "Readme Status" column plus one,
     * or -1 if the column is not shown.
     */
     public int getReadmeStatusColIndex() {

        // JTable's column model throws IllegalArgumentException when no column has the given
        // identifier, and that case becomes -1.
        JTable table = view_.getTable().getTable();
        TableColumnModel tblMdl;
        int colIndex=-1;
        
        tblMdl = table.getColumnModel();
        
        try {
            colIndex =tblMdl.getColumnIndex(README_STATUS_COLUMN);
            // The index is raised by one, so a column at index 2 gives 3. refreshReadmeStatus only
            // compares the result with -1.
            colIndex++;
        } catch (IllegalArgumentException e) {
            colIndex = -1;
        }

        return colIndex;
    }

    /**
     * Removes all buttons from the toolbar.
     */
    private void removeToolBarButtons() {
        // JToolBar.getComponentAtIndex returns null once the index is out of range, so the loop
        // stops when the toolbar is empty. Each component is cast to JButton, so the toolbar is
        // expected to hold only buttons.
        while (toolBar_.getComponentAtIndex(0) != null) {
            JButton c = (JButton) toolBar_.getComponentAtIndex(0);
            if (c != null) {
                toolBar_.remove(c);
            }
        }
    }

    /**
     * Prints a trace when the collector finalises the view, then runs the base finalizer.
     */
    public void finalize() throws Throwable {

        System.out.println("FINALIZE - - ot.gui.QueueItemsBView - - FINALIZE");
        super.finalize();
    }

    /**
     * Detaches this view's listeners and toolbar buttons. executionAction_ must exist at this
     * point, so this needs a built toolbar.
     */
    public void makeComponentsAavailableForGC() {

        view_.removeGlassPaneMouseListener();
    	removeToolBarButtons();
    	
        super.removeListeners();
		executionAction_.unsubscribe();

    }

    /**
     * getTopLevelAncestor gives null while the table is not in a window. The cast expects the
     * top-level container to be a JFrame.
     */
    public JFrame getParentFrame() {
        Container c = view_.getTable().getTable().getTopLevelAncestor();

        stdlog_.debug("ot.gui.QueueItemsBView: " + c);
        return (JFrame) c;
    }

    /**
     * The view shows one queue, so the array has one element: that queue's ID.
     */
    public long[] getSelectedOpenQueueIds() {
        long[] ids = new long[1];
        ids[0] = queue.getId();
        return ids;

    }

    /**
     * Group order sets the button order on the toolbar. addFirstBunchButtons must run before
     * addLastButtons, because it creates the execution, copy, paste, export and dump actions that
     * addLastButtons adds.
     */
    protected void buildToolBar() {

        super.buildToolBar();
        addFirstBunchButtons();
        addMoveButtons();
        addLastButtons();

    }

    protected void buildToolBarNoMove() {

        super.buildToolBar();
        addFirstBunchButtons();
        addLastButtons();

    }

    private void addLastButtons() {

        // obHistoryAction and findingChartAction come from the base class. The dump button goes
        // last, and only when the mask tracker is enabled.
        toolBar_.add(executionAction_);
        toolBar_.add(copyActionListener_);
        toolBar_.add(pasteActionListener_);
        toolBar_.add(exportAction_);
        toolBar_.add(obHistoryAction);
        toolBar_.add(findingChartAction);
        if(AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) 
            toolBar_.add(dumpAdpAdmDataAction_);
    }

    private void addFirstBunchButtons() {

        // These actions take view_ and execSequence_, so both must be set before the toolbar is
        // built.
        executionAction_ = new ExecutionSequenceAction(view_, "Execution Sequence", execSequence_);
        removeAction_ = new RemoveQueueItemsAction(this);
        openCommentsAction_ = new OpenCommentsAction(this);

        // Exports from the database media. The meaning of the last flag is left to ExportBOAction.
        exportAction_ =
                new ExportBOAction(Media.DBASE, view_, "Export...", true);
        
        if(AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) 
         dumpAdpAdmDataAction_  = new DumpMaskAdpAdmData(view_);

        commentButton = new JButton("Comment...");

        verifyButton = new JButton("Verify");

        copyActionListener_ = new CopyActionListener(this);
        pasteActionListener_ = new PasteActionListener(this);
        /**
         * The display action is only added when the mask tracker
         * is disabled.
         */
         if(!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED") ) 
            toolBar_.add(displayAction);

        // toolBar_.add returns the JButton made for the action. It is kept in markButton so a
        // mouse listener can be attached and setEnabled can reach it.
        markAction_ = new MarkStatusAction();
        markButton = toolBar_.add(markAction_);
        // Pressing the Mark button opens a popup of status labels, and choosing one calls
        // markStatus with that label's index.
        MouseListener popupListener = new PopupListener(this);
        markButton.addMouseListener(popupListener);

        // Without USD.ENABLED the readme button is never created. setEnabled checks the same flag
        // before using markReadmeButton.
        if(AppConfig.getAppConfig().getBoolean("USD.ENABLED")) {
            markReadmeAction_ = new MarkReadmeStatusAction();
            markReadmeButton = toolBar_.add(markReadmeAction_);
            popupListener = new PopupReadmeStatusListener(this);
            markReadmeButton.addMouseListener(popupListener);
        }

        toolBar_.add(removeAction_);
        if(!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED") ) 
            toolBar_.add(openCommentsAction_);
    }

    private void addMoveButtons() {
        toolBar_.add(moveUpAction);
        toolBar_.add(moveDownAction);
    }

    /**
     * Called with false at the end of buildStructure, and by TableListSelectionListener with the
     * selection state. Every member it touches must already exist, so it can only run after the
     * toolbar and the reload button are built.
     */
    public void setEnabled(boolean enabled) {

        displayAction.setEnabled(enabled);

        removeAction_.setEnabled(enabled);

    	if(AppConfig.getAppConfig().getBoolean("USD.ENABLED"))
         markButton.setEnabled(enabled);
         
         if(AppConfig.getAppConfig().getBoolean("USD.ENABLED")) 
         markReadmeButton.setEnabled(enabled);
        
		openCommentsAction_.setEnabled(enabled);
        deselectAllAction.setEnabled(enabled);
        executionAction_.setEnabled(enabled);

        moveUpAction.setEnabled(enabled);
        moveDownAction.setEnabled(enabled);
        copyActionListener_.setEnabled(enabled);
        /**
         * The paste action stays enabled regardless of the selection.
         */
        pasteActionListener_.setEnabled(true);
        // Created in addReloadButtons.
        reload.setEnabled(enabled);
        exportAction_.setEnabled(enabled);
        obHistoryAction.setEnabled(enabled);
        findingChartAction.setEnabled(enabled);
        if(AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) 
            dumpAdpAdmDataAction_.setEnabled(enabled);
    }
    
    public Action getReloadQueueItemsAction(){
        return reloadQueueItemsAction_;
    }
    
    public Action getExecutionAction(){
        return executionAction_;
    }
    
    public Action getRemoveAction(){
        return removeAction_;
    }
    
    public Action getMarkAction(){
        return markAction_;
    }
    
    public Action getOpenCommentsAction(){
        return openCommentsAction_;
    }
    
    public Action getExportAction(){
        return exportAction_;
    }
    
    /**
     * Null when CCS.MASKTRACKER.ENABLED is false.
     */
    public Action getDumpAdpAdmDataAction(){
        return dumpAdpAdmDataAction_;
    }
    
    
    /**
     * Switches the view to the given queue and re-runs the query.
     */
    public void updateView(Queue newQueue)
            throws SQLException {
        
        // Only the queue field and the queue ID criterion change. The columns and panels stay as
        // built.
        queue = newQueue;
        
        // The selection field holds the table ID derived from the queue's unique ID, so the next
        // query lists only the new queue's items.
        queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(queue.getId())));
        
        // A freshly loaded queue has no pending order change.
        setOrderDirtyFlag(false);
        if (view_.getSortPanel() != null) {
            view_.getSortPanel().reset();
            // Resetting the sort panel clears the user's sort, and firing seqWidget restores the
            // default sort before the query runs.
            seqWidget.actionPerformed(new ActionEvent(this, 0, null));
        }
        
        startQuery();
    }
    
    /**
     * Appends the selected OBs to the shared execution sequence, not to execSequence_.
     */
    public void appendOBtoES() {

        ExecutionSequenceBView execView =
                ExecutionSequenceBView.getInstance();

        execView.appendOBs(getSelectedOBIDs(false));
    }

    /**
     * The selected OB IDs are boxed to Long because OTClipboard stores objects.
     * pasteFromOTClipboard unboxes them again.
     */
    private void copyToOTClipboard() {

        long[] set = getSelectedOBIDs(false);
        Long[] content = new Long[set.length];
        for (int i = 0; i < set.length; i++) {
            content[i] = new Long(set[i]);
        }
        OTClipboard.insert(content);
    }
    
    /**
     * Every clipboard entry is cast to Long, so the clipboard must hold what copyToOTClipboard put
     * there. The IDs go through appendOBs, so OBs already in the queue are reported and not added
     * twice.
     */
    private void pasteFromOTClipboard() {

        Object[] content = OTClipboard.getContent();
        long[] set = new long[content.length];
        for (int i = 0; i < content.length; i++) {
            set[i] = ((Long) content[i]).longValue();
        }
        
        appendOBs(set);
        
    }

    /**
     * Returns true only if at least one new OB was written. Input IDs already in the queue count
     * as failures and are listed in a warning, while IDs repeated within the input are dropped
     * silently. For input {A, B, A} with B already queued, A is appended once, numFailed is 1, and
     * a single warning dialog names B.
     */
    public boolean appendOBs(long[] obIds) {

        Vector setOBIDs = new Vector();
        int option = -1;
        StringBuffer messageBuffer = new StringBuffer();
        int numFailed = 0;

        /**
         * 1. Remove duplicates from List.
         */
        for (int j = 0; j < obIds.length; j++) {
            System.out.println("OB IDs " + obIds[j]);
            // Message entries hold the table ID, not the unique ID. From the second failure on,
            // each entry is put on a new line.
            if (queue.inQueueItems(obIds[j])){
                if (numFailed >= 1){
                    messageBuffer.append("\n");
                }
                messageBuffer.append(Config.getCfg().uniqueToTableId(obIds[j]));
                numFailed++;
            } else if (! setOBIDs.contains(new Long(obIds[j]))) {
                setOBIDs.addElement(new Long(obIds[j]));
                // Flags the queue as changed for each newly accepted ID.
                queue.setUpdate(true);
            }
        }

        /**
         * 2. Append the new OBs to the queue in the database and
         * in the local queue, then re-run the query.
         */
        if (setOBIDs.size() > 0) {
            try {
                
                long[] uniqueobIds = new long[setOBIDs.size()];
                for (int i = 0; i < uniqueobIds.length; i++) {
                    Long id = (Long) setOBIDs.elementAt(i);
                    uniqueobIds[i] = id.longValue();
                }

                // Passes the queue's current unique OB IDs, the new IDs, the number of rows in the
                // browser and the isOutOfOrder value.
                QueueManager.appendObsToQueue(
                    queue,
                    queue.getAllUniqueOBIds(),
                    uniqueobIds, 
                    view_.getRows(),
                    isOutOfOrder());
                
                // The local queue is updated only after the database call returns, so a failed
                // write skips the local update.
                queue.appendQueueItems(
                    uniqueobIds, 
                    getTypes(uniqueobIds));

                // Same refresh as updateView: clear the dirty flag, restore the default sort and
                // re-run the query.
                setOrderDirtyFlag(false);
                if (view_.getSortPanel() != null) {
                    view_.getSortPanel().reset();
                    seqWidget.actionPerformed(new ActionEvent(this, 0, null));
                }                
                startQuery();                
                
            } catch (ObjectIOException e) {
                stdlog_.error(e);
                // Clearing the accepted IDs makes the method return false after a failed write.
                // Duplicate warnings are still shown.
                setOBIDs.clear();
            }

        }
        
        // One duplicate gives a modal warning. Two or more go to the shared report window, which
        // is cleared first so it shows only this call's IDs.
        if (numFailed == 1) {
            String message =
                    "OB " + messageBuffer.toString() +
                    " already inserted into the Queue";
            JOptionPane.showMessageDialog(
                null,
                message,
                "Warning",
                JOptionPane.WARNING_MESSAGE);
        }
        if (numFailed > 1) {
            log_.clearTextArea();
            String message =
                    "The following OBS are already inserted into the queue\n"
                    + messageBuffer.toString();
            log_.setTextArea(message);
            log_.setVisible(true);
        }
        
        if (setOBIDs.size() > 0) {
            return true;
        } else {
            return false;
        }
        
    }
    
    /** 
     * Appending a Queue at QueueItemBView level
     */
    public boolean appendQueueItems(QueueItem queueItems[]) {
        
        // Replaces the queue's item list with the given array before writing it. The items are not
        // checked for duplicates here.
        queue.setQueueList(queueItems);
        
        try {
            QueueManager.appendQueueItemsToQueue(queue);
        } catch (ObjectIOException e) {
            // A failed write is only logged, and the method still returns true.
            stdlog_.error(e);
        }
        
        setOrderDirtyFlag(false);
        // seqWidget is used here without a sort panel check, so the view must have been built by
        // initObj or initOrangObj.
        seqWidget.actionPerformed(new ActionEvent(this, 0, null));        
        startQuery();
        
        return true;
        
    }
    
    /**
     * Same filtering and writing as appendOBs, but with no message. OBs already in the queue are
     * only counted.
     */
    public boolean appendOBsWithoutMessge(long[] obIds) {

        Vector setOBIDs = new Vector();
        int option = -1;
        StringBuffer messageBuffer = new StringBuffer();
        int numFailed = 0;

        /**
         * 1. Remove duplicates from List.
         */
        for (int j = 0; j < obIds.length; j++) {
            System.out.println("OB IDs " + obIds[j]);
            if (queue.inQueueItems(obIds[j])){
                numFailed++;
            }
              
            else if (! setOBIDs.contains(new Long(obIds[j]))) {
                setOBIDs.addElement(new Long(obIds[j]));
                queue.setUpdate(true);
            }
        }

        /**
         * 2. Append the new OBs to the queue in the database and
         * in the local queue, then re-run the query.
         */
        if (setOBIDs.size() > 0) {
            try {
                
                long[] uniqueobIds = new long[setOBIDs.size()];
                for (int i = 0; i < uniqueobIds.length; i++) {
                    Long id = (Long) setOBIDs.elementAt(i);
                    uniqueobIds[i] = id.longValue();
                }
                
				// Passes the length of the queue's item list where appendOBs passes the browser
				// row count, so the table's state is not read here.
				QueueManager.appendObsToQueue(
                    queue,
                    queue.getAllUniqueOBIds(),
                    uniqueobIds, 
                    queue.getQueueList().length, 
                    isOutOfOrder());
                
                queue.appendQueueItems(
                    uniqueobIds, 
                    getTypes(uniqueobIds));
                
                setOrderDirtyFlag(false);
                if (view_.getSortPanel() != null) {
                    view_.getSortPanel().reset();
                    seqWidget.actionPerformed(new ActionEvent(this, 0, null));
                }                
                startQuery();
                
            } catch (ObjectIOException e) {
                stdlog_.error(e);
                setOBIDs.clear();
            }

        }

        if (setOBIDs.size() > 0) {
            return true;
        } else {
            return false;
        }
        
    }
    
    
    /**
     * Some columns are queried whatever boxes are ticked: the OB ID, plus status and run ID from
     * addDefaultColumns. The rest are offered as check boxes in colPanel_.
     */
    public void buildColumns()
            throws
                NotBoundException,
                MalformedURLException,
                SQLException,
                RemoteException {

        String label_name = "OB ID";
        String column_name = "ob_id";
        // Only obIDChunk is added to the query here. The two mask chunks are kept for
        // MaskInfoDbbCheckBox to switch on.
        obIDChunk = new DbbSqlChunk(ob_table,column_name, label_name); 
        obIDMaskChunk = new DbbSqlChunk(obsblk_masks_table,column_name, label_name); 
        adpMaskChunk = new DbbSqlChunk(obsblk_masks_table,"adp_index", "Channel Number"); 
        engine_.addDefaultColumnsChunk(obIDChunk);  
        
        
        addDefaultColumns();

        colPanel_ = new DbbPanel("Selected Columns", 7);
        
        label_name = "OB Name"; 	
		column_name = "item_name";	
		colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(ob_table,column_name, label_name))); 

        label_name = "ProgID"; 		
		column_name = "progid";
		// The ternary loads the value class on first use and caches it in the static field, so
		// later views reuse it. loadClass turns a missing class into an error.
		colPanel_.addWidget(new DbbCheckBox(
                            label_name, 
                            new DbbSqlChunk(
                                sr_table,
                                column_name, 
                                label_name, 
                                stringClass == null 
                                ? stringClass = loadClass("java.lang.String")
                                : stringClass))); 

        label_name = "PI"; 	
		column_name = "surname_dl";	
		colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(eu_table,column_name, label_name))); 


		label_name = "Target"; 	
		column_name = "item_name";	
		// c and w are reused for each column whose chunk or box is handled in more than one step.
		DbbSqlChunk c = new DbbSqlChunk(tp_table,column_name, label_name); 
		DbbCheckBox w = new DbbCheckBox(label_name, c); 
        colPanel_.addWidget(w);

        label_name = "RA"; 		
		column_name = "ra";
		colPanel_.addWidget(new DbbCheckBox(
            label_name, 
            new DbbSqlChunk(tp_table,column_name, label_name,
                            dbaseRaClass == null 
                            ? dbaseRaClass = loadClass("org.renvivel.ohs.core.dbb.client.DbaseRA")
                            : dbaseRaClass))); 
        
        label_name = "Dec"; 	
		column_name = "dec";	
		colPanel_.addWidget(new DbbCheckBox(
            label_name, 
           new DbbSqlChunk(tp_table,column_name, label_name,
                           dbaseDecClass == null 
                           ? dbaseDecClass = loadClass("org.renvivel.ohs.core.dbb.client.DbaseDec") 
                           : dbaseDecClass))); 
                         

		label_name = "Instrument"; 	
		column_name = "instrument";	
		c = new DbbSqlChunk(od_table,column_name, label_name); 
		w = new DbbCheckBox(label_name, c); 
        colPanel_.addWidget(w);
        
        label_name = "UsrP"; 	
		column_name = "userPriority";	
		c = new DbbSqlChunk(ob_table,column_name, label_name); 
		w = new DbbCheckBox(label_name, c); 
        colPanel_.addWidget(w);    
        
        
		label_name = "Templ"; 	
		column_name = "item_name";	
		c = new DbbSqlChunk(ts_table,column_name, label_name); 
		w = new DbbCheckBox(label_name, c); 
        colPanel_.addWidget(w); 
        

        
        label_name = "Seeing";
        column_name = "seeing";
        colPanel_.addWidget(new DbbCheckBox(
                        label_name, new DbbSqlChunk(cs_table,column_name, label_name))); 

        label_name = "SkyTran"; 	
		column_name = "sky_transparency";	
		colPanel_.addWidget(new DbbCheckBox(
                        label_name, new DbbSqlChunk(cs_table,column_name, label_name)));  
						
		label_name = "Airmass"; 	
		column_name = "airmass";	
		colPanel_.addWidget(new DbbCheckBox(
                        label_name, new DbbSqlChunk(cs_table,column_name, label_name))); 
						
		label_name = "FLI"; 	
		column_name = "fli";	
		colPanel_.addWidget(new DbbCheckBox(
                        label_name, new DbbSqlChunk(cs_table,column_name, label_name)));  
        label_name = "MoonDis";
        column_name = "moon_distance";
        colPanel_.addWidget(new DbbCheckBox(
            label_name,
            new DbbSqlChunk(
                cs_table,
                column_name, 
                label_name,
                moonDistanceClass == null 
                ? moonDistanceClass = loadClass("org.renvivel.ohs.core.dbb.client.MoonDistance")		
                : moonDistanceClass))); 	
            
            
        label_name = "Strehl";
        column_name = "strehl_ratio";
        colPanel_.addWidget(new DbbCheckBox(
                            label_name, 
                            new DbbSqlChunk(cs_table,column_name, label_name)));  


        label_name = "ExecTime";
        column_name = "execution_time";
		colPanel_.addWidget(new DbbCheckBox(
            label_name, 
            new DbbSqlChunk(
                ob_table,
                column_name, 
                label_name,
                dbbExecutionTimeClass == null 
                ? dbbExecutionTimeClass = loadClass("org.renvivel.ohs.core.dbb.client.DbbExecutionTime")					
                : dbbExecutionTimeClass))); 
       
        label_name = "OptElem";
        column_name = "value";
        // Unlike the other boxes, OptElem carries two chunks: the value column, and a subtype
        // chunk added with addSqlChunk.
        c = new DbbSqlChunk(pa_table, column_name, label_name);  
        w = new DbbCheckBox(label_name, c);   
        
        // Restricts the optical element parameters to subtype > 0
        DbbSqlOperator op = null;
        try {
            // If the operator cannot be created, the failure is only logged and op stays null.
            op = new DbbSqlOperator(">"); 
        } catch (Exception e) {
            stdlog_.error(e);
        }
        column_name = "subtype";
        c = new DbbSqlChunk(
            pa_table, 
            column_name, 
            op,
            integerClass == null 
                        ? integerClass = loadClass("java.lang.Integer"): 
                        integerClass);
        c.setValue("0");
        w.addSqlChunk(c);
        
        colPanel_.addWidget(w);        
              
		label_name = "RankClass";
		column_name = "rank_class";
		 
		c = new DbbSqlChunk(sr_table,column_name, label_name);  
		w = new DbbCheckBox(label_name, c);   
		colPanel_.addWidget(w);

        label_name = "QC Grade";
        column_name = "obs_grade";
        colPanel_.addWidget(new DbbCheckBox(label_name,
										new DbbSqlChunk(ob_table,column_name, label_name)));

        label_name = "Finding Charts";
        column_name = "fc_name";
        /**
         * The readme columns are only shown when the USD module
         * is enabled.
         */
        if(AppConfig.getAppConfig().getBoolean("USD.ENABLED")){  
            label_name = "Readme Version";
            column_name = "version";
            c = new DbbSqlChunk(readme, column_name, label_name);  
            w = new DbbCheckBox(label_name, c);   
            colPanel_.addWidget(w);
        
            column_name = "status";
            // Labelled with README_STATUS_COLUMN so that getReadmeStatusColIndex and
            // refreshReadmeStatus find this column by name.
            c = new DbbSqlChunk(readme, column_name,README_STATUS_COLUMN);  
            w = new DbbCheckBox(README_STATUS_COLUMN, c);   
            colPanel_.addWidget(w);
        }
		
		label_name = "Sidereal Time Start";
		column_name = "start_interval";
		 
		c = new DbbSqlChunk(
                st_tis_table, 
                column_name, 
                label_name,
                dbbHHMMDateTimeClass == null ? 
                dbbHHMMDateTimeClass = loadClass("org.renvivel.ohs.core.dbb.client.DbbHHMMDateTime"): 
                dbbHHMMDateTimeClass);  
		w = new DbbCheckBox(label_name, c);   
		colPanel_.addWidget(w);  
		
		label_name = "Sidereal Time End";
		column_name = "end_interval";
		 
		c = new DbbSqlChunk(st_tis_table,column_name, label_name,
		dbbHHMMDateTimeClass == null ? dbbHHMMDateTimeClass = loadClass("org.renvivel.ohs.core.dbb.client.DbbHHMMDateTime"): dbbHHMMDateTimeClass);  
		w = new DbbCheckBox(label_name, c);   
		colPanel_.addWidget(w);  
		
		label_name = "Baseline";
		column_name = "baseline_name";
		 
		c = new DbbSqlChunk(baselines, column_name, label_name);  
		w = new DbbCheckBox(label_name, c);   
		colPanel_.addWidget(w);
        
        label_name = "Ephemeris File";
        column_name = "file_name";         
        c = new DbbSqlChunk(ephemeris_file, column_name, label_name);  
        w = new DbbCheckBox(label_name, c);   
        colPanel_.addWidget(w);
		
        label_name = "Mask Status";
        column_name = "mask_status";
        // maskStatusBox, maskSlotNumBox and maskChannelBox are kept in fields for
        // MaskInfoDbbCheckBox to read.
        maskStatusBox = new DbbCheckBox(label_name, new DbbSqlChunk(masks_table,column_name, label_name,
        maskStatusTypeClass == null ? maskStatusTypeClass = loadClass("org.renvivel.ohs.dfs.MaskStatusType"): maskStatusTypeClass));
        colPanel_.addWidget(maskStatusBox);  
        
        label_name = "Mask Slot Num";
        column_name = "mask_slot_num";
        maskSlotNumBox = new DbbCheckBox(label_name, new DbbSqlChunk(masks_table,column_name, label_name));
        colPanel_.addWidget(maskSlotNumBox);  

        label_name = "Channel";
        column_name = "adp_index";
        maskChannelBox = new DbbCheckBox(label_name, new DbbSqlChunk(obsblk_masks_table,column_name, label_name));   
        colPanel_.addWidget(maskChannelBox);  
        
        // Type and QueueID are helper columns. Each is ticked and applied, then its box is hidden,
        // so the user cannot take it out of the query.
        column_name="type";
        label_name = "Type";
        DbbCheckBox typeCheckBox = new DbbCheckBox(label_name,new DbbSqlChunk(ob_table,column_name, label_name));
        colPanel_.addWidget(typeCheckBox);

        // Hidden helper columns
        label_name = "QueueID";
        column_name = "sch_id"; 	
		c = new DbbSqlChunk(si_table, column_name, label_name);  
		DbbCheckBox queueIdWidget = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(queueIdWidget);
        
        typeCheckBox.set("1");
        queueIdWidget.set("1");
        // Fires the widget action so the ticked state takes effect, as setHideCol also does.
        typeCheckBox.fireDbbWidgetAction();
        queueIdWidget.fireDbbWidgetAction();
        queueIdWidget.setVisible(false);
		typeCheckBox.setVisible(false);
        
		view_.setColumnsPanel(colPanel_, "North");
		// QueueID and Run Id stay in the query but are hidden in the table. refreshReadmeStatus
		// still finds rows through Run Id.
		view_.hideColumn("QueueID");        
        view_.hideColumn("Run Id"); 
        
    }

    /**
     * The only selection criterion is the queue ID. It is filled from the current queue and
     * disabled so the user cannot switch queues here, and updateView later changes its value.
     */
    public void buildRows() {


        rowPanel_ = new DbbPanel("Selection Criteria", 5);

		DbbSqlOperator op_equal = null;
		DbbSqlOperator op_min = null;
		DbbSqlOperator op_max = null;
		DbbSqlOperator op_like = null;
		DbbSqlOperator op_in = null;
		        
        // A failed operator creation is only logged and leaves the operators null.
        try
		{
			op_equal = new DbbSqlOperator("=");
			op_min = new DbbSqlOperator("<=");
			op_max = new DbbSqlOperator(">=");
			op_like = new DbbSqlOperator("like");
			op_in = new DbbSqlOperator("in");
		}
		catch (Exception e){stdlog_.error(e);}
        
		String label_name = "Queue ID";
		String column_name = "sch_id";
		// Compares the queue item table's sch_id with the field value using "=".
		DbbSqlChunk c = new DbbSqlChunk(
            si_table,
            column_name, 
            label_name, 
            op_equal,
            integerClass == null ? integerClass = loadClass("java.lang.Integer"): integerClass); 		
		queueIDTF = new DbbTextField(label_name, c);  
        rowPanel_.addWidget(queueIDTF);
        
        // queue must already be set here, because its unique ID is converted to the table ID shown
        // in the field.
        queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(queue.getId())));
        queueIDTF.setEnabled(false);
        
        view_.setWherePanel(rowPanel_, "North", false);
        
    }


    /**
     * Builds the columns for orange blocks, including the rank columns.
     */
    public void buildOrangColumns()
            throws
                NotBoundException,
                MalformedURLException,
                SQLException,
                RemoteException {

        // Same columns as buildColumns, plus the visible Rank and the hidden RankHide columns on
        // the queue item table. Status and run ID are added directly instead of through
        // addDefaultColumns.
        String label_name = "OB ID";
        String column_name = "ob_id";

        obIDChunk = new DbbSqlChunk(ob_table,column_name, label_name); 
        obIDMaskChunk = new DbbSqlChunk(obsblk_masks_table,column_name, label_name); 
        adpMaskChunk = new DbbSqlChunk(obsblk_masks_table,"adp_index", "Channel Number"); 
		engine_.addDefaultColumnsChunk(obIDChunk);

		column_name = "status";
        label_name = "Status";
		engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table,column_name, label_name));

		column_name = "run_id";
        label_name = "Run Id";
		engine_.addDefaultColumnsChunk(new DbbSqlChunk(sr_table,column_name, label_name));

        colPanel_ = new DbbPanel("Selected Columns", 7);
        
        label_name = "OB Name";
        column_name = "item_name";
        colPanel_.addWidget(new DbbCheckBox(label_name,
                                            new DbbSqlChunk(ob_table,column_name, label_name))); 

        label_name = "ProgID"; 		
		column_name = "progid";
        colPanel_.addWidget(
                  new DbbCheckBox(
                  label_name, 
                  new DbbSqlChunk(
                  sr_table,
                  column_name, 
                  label_name, 
                  stringClass == null ? 
                  stringClass = loadClass("java.lang.String"): stringClass))); 
        
        label_name = "PI"; 	
        column_name = "surname_dl";	
        colPanel_.addWidget(new DbbCheckBox(label_name, 
                                            new DbbSqlChunk(eu_table,column_name, label_name))); 
        
        
        label_name = "Target";
        column_name = "item_name";
        DbbSqlChunk c = new DbbSqlChunk(tp_table,column_name, label_name);     
        DbbCheckBox w = new DbbCheckBox(label_name, c); 
        colPanel_.addWidget(w);
        
        label_name = "RA"; 	
        column_name = "ra";	
        colPanel_.addWidget(new DbbCheckBox(
                  label_name, 
                  new DbbSqlChunk(
                  tp_table,
                  column_name, 
                  label_name,
                  dbaseRaClass == null ? dbaseRaClass = loadClass("org.renvivel.ohs.core.dbb.client.DbaseRA"): dbaseRaClass))); 
        
        label_name = "Dec"; 	
        column_name = "dec";	
        colPanel_.addWidget(new DbbCheckBox(
                  label_name, 
                  new DbbSqlChunk(tp_table,column_name, label_name,
                  dbaseDecClass == null ? dbaseDecClass = loadClass("org.renvivel.ohs.core.dbb.client.DbaseDec"): dbaseDecClass))); 
         
        label_name = "Instrument";
        column_name = "instrument";
        c = new DbbSqlChunk(od_table,column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "UsrP";
        column_name = "userPriority";
        c = new DbbSqlChunk(ob_table,column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
       
        label_name = "Templ";
        column_name = "item_name";	
        c = new DbbSqlChunk(ts_table,column_name, label_name); 
        w = new DbbCheckBox(label_name, c); 
        colPanel_.addWidget(w); 
        
        label_name = "Seeing";
        column_name = "seeing";
        colPanel_.addWidget(new DbbCheckBox(label_name, 
                                            new DbbSqlChunk(cs_table,column_name, label_name))); 
        
        
        label_name = "SkyTran"; 	
        column_name = "sky_transparency";	
        colPanel_.addWidget(new DbbCheckBox(label_name, 
                                            new DbbSqlChunk(cs_table,column_name, label_name)));  
        
        label_name = "Airmass"; 	
        column_name = "airmass";	
        colPanel_.addWidget(new DbbCheckBox(label_name, 
                                            new DbbSqlChunk(cs_table,column_name, label_name))); 
        
        label_name = "FLI"; 	
        column_name = "fli";	
        colPanel_.addWidget(new DbbCheckBox(label_name, 
                                            new DbbSqlChunk(cs_table,column_name, label_name)));  
        label_name = "MoonDis";
        column_name = "moon_distance";
        colPanel_.addWidget(new DbbCheckBox(
            label_name,
            new DbbSqlChunk(
                cs_table,
                column_name, 
                label_name,
                moonDistanceClass == null ? 
                moonDistanceClass = loadClass("org.renvivel.ohs.core.dbb.client.MoonDistance"): 
                moonDistanceClass))); 
        
        label_name = "Strehl";
        column_name = "strehl_ratio";
        colPanel_.addWidget(new DbbCheckBox(label_name, 
                                            new DbbSqlChunk(cs_table,column_name, label_name)));  
        
        label_name = "ExecTime";
        column_name = "execution_time";
        colPanel_.addWidget(new DbbCheckBox(
            label_name, 
            new DbbSqlChunk(
                ob_table, 
                column_name, 
                label_name,
                dbbExecutionTimeClass == null 
                ? dbbExecutionTimeClass = loadClass("org.renvivel.ohs.core.dbb.client.DbbExecutionTime"): 
                dbbExecutionTimeClass))); 
        
        label_name = "OptElem";
        column_name = "value";
        c = new DbbSqlChunk(pa_table, column_name, label_name);  
        w = new DbbCheckBox(label_name, c);   
        
        DbbSqlOperator op = null;
        try {
            op = new DbbSqlOperator(">"); 
        } catch (Exception e) {
            stdlog_.error(e);
        }
        column_name = "subtype";

            c = new DbbSqlChunk(pa_table,column_name, 
            op,integerClass == null ? integerClass = loadClass("java.lang.Integer"): integerClass);
            c.setValue("0");
            w.addSqlChunk(c);
            colPanel_.addWidget(w);
        
        label_name = "RankClass";
        column_name = "rank_class";

        c = new DbbSqlChunk(sr_table,column_name, label_name);  
        w = new DbbCheckBox(label_name, c);   
        colPanel_.addWidget(w);
        
        label_name = "QC Grade";
        column_name = "obs_grade";
        colPanel_.addWidget(new DbbCheckBox(label_name,
                                            new DbbSqlChunk(ob_table,column_name, label_name)));
        
        /**
         * The readme columns are only added if USD.ENABLED is true.
         */
        label_name = "Finding Charts";
        column_name = "fc_name";
        
        if(AppConfig.getAppConfig().getBoolean("USD.ENABLED")){
            label_name = "Readme Version";
            column_name = "version";
            c = new DbbSqlChunk(readme, column_name, label_name);  
            w = new DbbCheckBox(label_name, c);   
            colPanel_.addWidget(w);
            
            column_name = "status";
            c = new DbbSqlChunk(readme, column_name,README_STATUS_COLUMN);  
            w = new DbbCheckBox(README_STATUS_COLUMN, c);           
            colPanel_.addWidget(w);
        }
        
        label_name = "Sidereal Time Start";
        column_name = "start_interval";
        
        c = new DbbSqlChunk(
            st_tis_table, 
            column_name, 
            label_name,
            dbbHHMMDateTimeClass == null ? 
            dbbHHMMDateTimeClass = loadClass("org.renvivel.ohs.core.dbb.client.DbbHHMMDateTime"): 
            dbbHHMMDateTimeClass);  
        w = new DbbCheckBox(label_name, c);   
        colPanel_.addWidget(w);  
        
        label_name = "Sidereal Time End";
        column_name = "end_interval";
        
        c = new DbbSqlChunk(
            st_tis_table, 
            column_name, 
            label_name,	
            dbbHHMMDateTimeClass == null ? 
            dbbHHMMDateTimeClass = loadClass("org.renvivel.ohs.core.dbb.client.DbbHHMMDateTime"): dbbHHMMDateTimeClass);  
        w = new DbbCheckBox(label_name, c);   
        colPanel_.addWidget(w);  
        
        label_name = "Baseline";
        column_name = "baseline_name";
        
        c = new DbbSqlChunk(baselines, column_name, label_name);  
        w = new DbbCheckBox(label_name, c);   
        colPanel_.addWidget(w);
        
        label_name = "Ephemeris File";
        column_name = "file_name";         
        c = new DbbSqlChunk(ephemeris_file, column_name, label_name);  
        w = new DbbCheckBox(label_name, c);   
        colPanel_.addWidget(w);
		
        label_name = "Mask Status";
        column_name = "mask_status";
        maskStatusBox = new DbbCheckBox(label_name, new DbbSqlChunk(masks_table,column_name, label_name,
        maskStatusTypeClass == null 
        ? maskStatusTypeClass = loadClass("org.renvivel.ohs.dfs.MaskStatusType"): maskStatusTypeClass));
        colPanel_.addWidget(maskStatusBox);  
        
        label_name = "Mask Slot Num";
        column_name = "mask_slot_num";
        maskSlotNumBox = new DbbCheckBox(label_name, new DbbSqlChunk(masks_table,column_name, label_name));
        colPanel_.addWidget(maskSlotNumBox);  

        label_name = "Channel";
        column_name = "adp_index";
        maskChannelBox = new DbbCheckBox(label_name, new DbbSqlChunk(obsblk_masks_table,column_name, label_name));   
        colPanel_.addWidget(maskChannelBox);  
        
        label_name = "Rank";
        column_name = "rank";
        
        c = new DbbSqlChunk(si_table, column_name, label_name);  
        DbbCheckBox rankWidget = new DbbCheckBox(label_name, c);           
        colPanel_.addWidget(rankWidget);
        
        // RankHide queries the same rank column under another label and is ticked and hidden. Rank
        // therefore stays in every query even when the visible Rank box is unticked.
        label_name = "RankHide";
        column_name = "rank";
        
        c = new DbbSqlChunk(si_table, column_name, label_name);  
        DbbCheckBox rankWidgetHide = new DbbCheckBox(label_name, c);           
        colPanel_.addWidget(rankWidgetHide);
        
        label_name = "QueueID";
        column_name = "sch_id";
        
        c = new DbbSqlChunk(si_table, column_name, label_name);  
        DbbCheckBox queueIdWidget = new DbbCheckBox(label_name, c);           
        colPanel_.addWidget(queueIdWidget);
        
        column_name="type";
        label_name = "Type";

		DbbCheckBox typeCheckBox = new DbbCheckBox(label_name,  
		                                           new DbbSqlChunk(ob_table, column_name, label_name));
		colPanel_.addWidget(typeCheckBox);
        view_.setColumnsPanel(colPanel_, "North");
        
        // Hide the helper columns
        setHideCol(typeCheckBox);
        setHideCol(queueIdWidget);
        setHideCol(rankWidgetHide);
        // hideColumn takes the column label. QueueID, Run Id and RankHide stay queried but are not
        // displayed.
        view_.hideColumn("QueueID");        
        view_.hideColumn("Run Id"); 
        view_.hideColumn("RankHide");
    }
    
    /**
     * Ticks the box, fires its action so the column joins the query, then hides the box so the
     * column cannot be unticked.
     */
    private void setHideCol(DbbCheckBox checkBox) {
        checkBox.set("1");
        checkBox.fireDbbWidgetAction();
        checkBox.setVisible(false);
    }

    /**
     * One arrow button per sortable column, in a single-column panel. seqWidget on the sequence
     * column is the default sort and the only button created with the extra argument 1.
     */
    public void buildSort() {

		sortPanel_ = new DbbPanel("Sorting Criteria", 1);
		
		String label_name = "sequence";
		String column_name = "sequence";
		DbbSqlChunk c = new DbbSqlChunk(si_table, column_name, label_name); 
		seqWidget = new DbbArrowButton(label_name, c, 1);
		sortPanel_.addWidget(seqWidget);
        
        // Activates the sequence sort once at build time. updateView and the append methods repeat
        // this after resetting the panel.
        seqWidget.actionPerformed(new ActionEvent(this, 0, null));
        
		label_name = "OB ID";
		column_name = "ob_id";
		c = new DbbSqlChunk(ob_table, column_name, label_name); 
		DbbArrowButton w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);

		label_name = "OB Name";
		column_name = "item_name";
		c = new DbbSqlChunk(ob_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);

		label_name = "ProgID";
		column_name = "progid";
		c = new DbbSqlChunk(sr_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);

        
        
		label_name = "RA";
		column_name = "ra";

		c = new DbbSqlChunk(tp_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);

		label_name = "Dec";
		column_name = "dec";

		c = new DbbSqlChunk(tp_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);
		
        label_name = "Seeing";
        column_name = "seeing";

		c = new DbbSqlChunk(cs_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);
        
        label_name = "Airmass";
        column_name = "airmass";

		c = new DbbSqlChunk(cs_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);
		
        label_name = "FLI";
        column_name = "fli";

		c = new DbbSqlChunk(cs_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);
        
        label_name = "MoonDis";
        column_name = "moon_distance";

		c = new DbbSqlChunk(cs_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);
		
        label_name = "SkyTran";
        column_name = "sky_transparency";

		c = new DbbSqlChunk(cs_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);
		


		
		label_name = "RankClass";
		column_name = "rank_class";

		c = new DbbSqlChunk(sr_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		
		sortPanel_.addWidget(w);
        
        label_name = "ExecTime";
        column_name = "execution_time";

		c = new DbbSqlChunk(ob_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);
		
		label_name = "Finding Charts";
		column_name = "fc_name";

		// Finding Charts sorts on finds_view's fc_name column.
		c = new DbbSqlChunk(finds_view, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);
		
        label_name = "Mask Status";
        column_name = "mask_status";
		w = new DbbArrowButton(label_name, new DbbSqlChunk(masks_table,column_name, label_name)); 
	
		sortPanel_.addWidget(w);

         
         label_name = "Mask Slot Num";
         column_name = "mask_slot_num";
        
	
		w = new DbbArrowButton(label_name, new DbbSqlChunk(masks_table,column_name, label_name)); 
		sortPanel_.addWidget(w);        

         label_name = "Channel";
         column_name = "adp_index";
        
	
		w = new DbbArrowButton(label_name, new DbbSqlChunk(obsblk_masks_table,column_name, label_name)); 
        sortPanel_.addWidget(w);        

		label_name = "Sidereal Time Start";
		column_name = "start_interval";

		c = new DbbSqlChunk(st_tis_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);

		label_name = "Sidereal Time End";
		column_name = "end_interval";

		c = new DbbSqlChunk(st_tis_table, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);

		label_name = "Baseline";
		column_name = "baseline_name";

		c = new DbbSqlChunk(baselines, column_name, label_name); 
		w = new DbbArrowButton(label_name, c); 
		sortPanel_.addWidget(w);

        // The panel is registered twice, once through each setSortPanel overload.
        view_.setSortPanel(sortPanel_, "West");
		view_.setSortPanel(sortPanel_, "West", true);

    }


    /**
     * Rank on the queue item table is the only sort.
     */
    public void buildOrangSort() {

        sortPanel_ = new DbbPanel("Sorting Criteria", 1);
        
        String label_name = "Rank";
        String column_name = "rank";
        DbbSqlChunk c = new DbbSqlChunk(si_table, column_name, label_name); 
        // In orange views seqWidget is the rank button, so updateView and the append methods
        // restore rank order here.
        seqWidget = new DbbArrowButton(label_name, c, 1);
        sortPanel_.addWidget(seqWidget);
        
        seqWidget.fireDbbWidgetAction();
        view_.setSortPanel(sortPanel_, "West");
        view_.setSortPanel(sortPanel_, "West", true);
        
        // Hidden after its button has been fired, so rows come in rank order and the user cannot
        // pick another sort.
        sortPanel_.setVisible(false);
    }

    /**
     * Marks the selected OBs with status 'i', asking for confirmation
     * first if this removes them from all queues.
     */
    private void markStatus(int i) {

        // i is an index into CalibrationBlock.markLabels, as passed by PopupListener. The status
        // applies to every selected OB.
        long[] OBIDs = getSelectedOBIDs(false);

        ObjectManager om = ObjectManager.getObjectManager();

		// Statuses that QueueView reports as not queueable take the OBs out of all queues, so the
		// user must confirm. Any answer but OK, including closing the dialog, leaves the OBs
		// untouched.
		boolean obDequeueRequired = QueueView.isNotQueueableStatus(i);
		if (obDequeueRequired) {
			int opt = JOptionPane.showConfirmDialog(
				getParentFrame(),
				"Setting OBs to status '" + CalibrationBlock.markLabels[i] + "'\n" +
				"will remove them from all queues." +
				"\nDo you wish to continue?",
	            "Setting Status",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null);
			if( opt != JOptionPane.OK_OPTION ) return;
		}
		
        try {
            // Both failure types show their message in an error dialog and are logged. The table
            // is not refreshed here.
            QueueView.markStatus(OBIDs, i);
        } catch (ObjectIOException e) {
            String message =
                "Error: "
                    + e.getMessage();
            JOptionPane.showMessageDialog(
                getParentFrame(),
                message,
                "ERROR",
                JOptionPane.ERROR_MESSAGE );
            stdlog_.error(e);
        } catch (ObjectNotFoundException e) {
            String message =
                "Error: "
                    + e.getMessage();
            
            JOptionPane.showMessageDialog(
                getParentFrame(),
                message,
                "ERROR",
                JOptionPane.ERROR_MESSAGE );
                stdlog_.error(e);
        }
    }


 /**
         * Default display columns. All browser need these columns. They
         * are computed automatically.
         */
        protected void addDefaultColumns()
                throws NotBoundException, MalformedURLException, SQLException, RemoteException {

            // Status from the OB table and run ID from sr_table become default columns. Run Id is
            // the column getRowsForRunID searches in refreshReadmeStatus.
            String column_name = "status";
            String label_name = "Status";

            engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table,column_name, label_name));

            column_name = "run_id";
            label_name = "Run Id";

            engine_.addDefaultColumnsChunk(new DbbSqlChunk(sr_table,column_name, label_name));


        }
        
        
        /**
         * Loads a class by name, rethrowing a missing class as
         * NoClassDefFoundError.
         */
            static Class loadClass(String className) {
            // Wrapping ClassNotFoundException in NoClassDefFoundError, an unchecked error, lets
            // the call sit inside the column builders' ternaries without a throws clause or try
            // block.
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
 /**
  * Toolbar action labelled Paste. It appends the OT clipboard's OB IDs to the owning view's queue
  * through appendOBs.
  */
 private static class PasteActionListener extends AbstractAction {
        
        private final QueueItemsBView  owner;
        public PasteActionListener(QueueItemsBView  owner) {
            super("Paste");
            this.owner = owner;
        }
        
        public void actionPerformed(ActionEvent e) {
            owner.pasteFromOTClipboard();
        }
    }
 
 /**
  * Toolbar action labelled Copy. It puts the owning view's selected OB IDs on the OT clipboard.
  */
 private static class CopyActionListener extends AbstractAction {
        
     private final QueueItemsBView  owner;
     public CopyActionListener(QueueItemsBView  owner) {
         super("Copy");
         this.owner = owner;
     }
     
     public void actionPerformed(ActionEvent e) {
         owner.copyToOTClipboard();
     }
 }
 
 /**
  * Check box that also listens to its own Swing check box model. When its state changes, it
  * switches the OB ID chunks of the owning view.
  */
 private static class MaskInfoDbbCheckBox extends DbbCheckBox implements ItemListener{
     
     private final QueueItemsBView owner;
     
     /**
      * The cast expects widget_ to be a JCheckBox. The item listener is registered as soon as the
      * box is built.
      */
     public MaskInfoDbbCheckBox(QueueItemsBView owner, String label, DbbSqlChunk c){
         super(label,c);
         this.owner = owner;
         ((JCheckBox)widget_).getModel().addItemListener(this);
     }
     
    /**
     * Switches between the mask ID chunks and the plain OB ID chunk
     * depending on the mask column selection.
     */

    public void itemStateChanged(ItemEvent ev) {
        System.out.println("!!!!!!!!!!! State Changed Event " + ev);
        // && binds tighter than ||. The mask chunks switch on either when this box became selected
        // while the mask status box is non-empty, or whenever the mask slot number box is
        // non-empty. A deselect event with a non-empty slot box therefore still switches them on.
        if( ev.getStateChange() == ItemEvent.SELECTED 
                    && !owner.maskStatusBox.isEmpty()
                        || !owner.maskSlotNumBox.isEmpty() ){
                            System.out.println("Setting on mask ID Chunk data");
                            // After either branch, one of obIDChunk and obIDMaskChunk is active,
                            // and the channel chunk follows the mask one.
                            owner.obIDMaskChunk.setActive(true);
                            owner.adpMaskChunk.setActive(true);
                            owner.obIDChunk.setActive(false);
            
        }else{
            System.out.println("Setting off mask ID Chunk data");
            owner.obIDMaskChunk.setActive(false);
            owner.adpMaskChunk.setActive(false);
            owner.obIDChunk.setActive(true);
        }   
    }    

     
 }
   private class ReloadActionListener implements ActionListener {

        QueueItemsBView qbView_;

        protected ReloadActionListener(QueueItemsBView qbView) {

            qbView_ = qbView;
        }

        /**
         * Each press makes a new ReloadQueueAction labelled Revert for the view and runs it with
         * the same event.
         */
        public void actionPerformed(ActionEvent e) {

            ReloadQueueAction reloadAction = 
                new ReloadQueueAction(qbView_, "Revert");

            reloadAction.actionPerformed(e);

        }
    }
/**
 * Runs once a user sort has finished in the table.
 */
private class SortTerminatedListener
    implements org.renvivel.ohs.core.dbb.client.DbbSortTerminatedListener {

        public void sortTerminatedAction(org.renvivel.ohs.core.dbb.client.DbbSortTerminated ev) {

            // Saves the sort criteria and marks the order as changed. It then passes the OB IDs,
            // in the order getQueueItems returns them, to Queue.sortQueueItems.
            view_.getTable().saveSortCriteriaToModel();
            setOrderDirtyFlag(true);
        	stdlog_.debug("ot.gui.QueueItemsBView: " +
					"!!!!!!! Setting sorted list");

			QueueItem qList[] = getQueueItems();
			long[] obIdList = new long[qList.length];
			for (int i = 0; i < qList.length; i++) {
				obIdList[i] = qList[i].getObId();
			}

			queue.sortQueueItems(obIdList);
			// Saved again after the queue has been reordered.
			view_.getTable().saveSortCriteriaToModel();
        }
    }
    
    private class QueryTerminatedListener
        implements DbbQueryTerminatedListener {

        /**
         * Reselects currentRow_ after every query, which also restores the row that
         * refreshReadmeStatus picked.
         */
        public void queryTerminatedAction(DbbQueryTerminated ev) {
        	setCurrentSelection();
        }
    }
    
    
    /**
     * Each press on the Mark Readme button builds a new popup of Readme.statusValues_ keys and
     * shows it at the pointer.
     */
    public static class PopupReadmeStatusListener extends MouseAdapter {

        JPopupMenu 		popup;
        final QueueItemsBView owner;
        
        public PopupReadmeStatusListener(QueueItemsBView owner) {
            this.owner = owner;
        }

        public void mousePressed(MouseEvent e) {

            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                createPopupMenu();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        
        private void createPopupMenu() {
            
            popup = new JPopupMenu();
            final String []items =  Readme.statusValues_.keys();
            for (int i = 0; i < items.length; ++i) {
		        // Copies i into a final variable so the anonymous listener can use it.
		        final int j = i;
		        JMenuItem crrItem = new JMenuItem(items[i]);
		        popup.add(crrItem);
		        crrItem.addActionListener(
                new ActionListener() {
                // A new MarkReadmeStatusAction runs with the owning view as event source and the
                // chosen key as action command.
                public void actionPerformed(ActionEvent e) {
                    MarkReadmeStatusAction markStatusAction = new MarkReadmeStatusAction();
                    markStatusAction.actionPerformed(
                        new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, items[j]));
                }
            });
            }
            
            
        }
    }
    
    /**
     *  Shows a popup menu for setting the status of the selected OBs.
     */
    public static class PopupListener extends MouseAdapter {

        /**
         * Rebuilt by createPopupMenu on every press.
         */
        JPopupMenu 		popup;
        final QueueItemsBView owner;
        
        public PopupListener(QueueItemsBView owner) {
            this.owner = owner;
        }

        public void mousePressed(MouseEvent e) {

            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                createPopupMenu();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        
        private void createPopupMenu() {
            
            popup = new JPopupMenu();
            // Item i carries label markLabels[i], so the index j passed to markStatus matches the
            // label chosen.
            for (int i = 0; i < CalibrationBlock.markLabels.length; ++i) {
		        final int j = i;
		        JMenuItem crrItem =
		            new JMenuItem(CalibrationBlock.markLabels[i]);
		        popup.add(crrItem);
		        crrItem.addActionListener(
                new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    owner.markStatus(j);
                }
            });
            }
            
            
        }
        
    }

   /**
    * Enables the toolbar actions while at least one table row is selected and disables them
    * otherwise.
    */
   private class TableListSelectionListener
        implements ListSelectionListener {

        public TableListSelectionListener() {
            stdlog_.debug("ot.gui.QueueItemsBView: @@@@@@@@@@@@@@@ Constructor called");
        }

        public void valueChanged(ListSelectionEvent ev) {
            // Ignore extra messages.
            if (ev.getValueIsAdjusting()) return;

            ListSelectionModel lsm =
                (ListSelectionModel)ev.getSource();
			// getMinSelectionIndex returns -1 when nothing is selected, so both checks below
			// agree.
			int selectedRow = lsm.getMinSelectionIndex();
			stdlog_.debug("ot.gui.QueueItemsBView: Value Changed " + ev);

            if (!lsm.isSelectionEmpty() && selectedRow >= 0) {
                setEnabled(true);                                
            } else {
                setEnabled(false);
            }
        }
    }

}
