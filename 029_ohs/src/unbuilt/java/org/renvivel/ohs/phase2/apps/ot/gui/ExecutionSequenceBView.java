/*
 * Shows the execution sequence queue as one shared browser panel: a database table of queued OBs
 * beside an OB tree, with a toolbar beneath. Toolbar buttons remove or reorder rows in the view
 * and then write the deletion, or the full row order, to the database through QueueManager using
 * the exec_tmp table. buildColumns, buildRows and buildSort set up the browser's columns, a fixed
 * queue-ID selection criterion and a sort on the sequence column. OB status events either update
 * the status cell of matching rows or delete those OBs, and appendOBs stores any pending reorder
 * before adding new OBs at the end.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * This class provides a basic view of the Execution Sequence container queue.
 *
 *
 */
public class ExecutionSequenceBView extends OTQueueBrowserView {

    /** CVS revision details  */
    public static final String cvsID_
        = "$Id: ExecutionSequenceBView.java,v 1.16 2003/12/09 06:25:58 devuser Exp $";

    private static Category stdlog_ =
    Category.getInstance(ExecutionSequenceBView.class);

    private JButton moveToTopButton;
    /**
     * The only instance, built when the class loads with an empty Queue and a new tree; the
     * constructor is private, so getInstance is the sole way to reach it. stdlog_ is declared
     * above, so it is already set while this constructor runs, whereas log_ and HEADER are still
     * null at that point.
     */
    private static ExecutionSequenceBView execSequence_ =
        new ExecutionSequenceBView(new Queue(), new OBTreeView());
    private static TextDisplayWidget log_ =
            new TextDisplayWidget("Execution Sequence Report");
    /**
     * Built once at class load, so the timestamp is the time the class was first loaded, not the
     * time a report is written.
     */
    private static final String HEADER =
            "EXECUTION MESSAGE LOG " + TextUtils.currentISODateTime() +
            "(UT)\n" + "==================================================\n\n";

    /** Creates new ExecutionSequenceBView */
    private ExecutionSequenceBView(Queue queue, OBTreeView tree) {
        super(queue,
                        "", false, false, false,
                        tree, 0, 1, 2);

        setSize(new Dimension(650, 600)); // @todo - make this a global.

        buildToolBar(); // reliant on tree action being set up.

        // Runs after buildToolBar because it adds toolBar_ to the south of the panel.
        layoutBrowser();

        // remove the Type column once a query has terminated
        view_.addQueryTerminatedListener(new QueryTerminatedListener());

    }

    /**
     * override of addNotify.
     */
    public void addNotify() {
        super.addNotify();
    }

    /**
     * overide since we have different layout for execution sequence to
     * main window
     */
    public void layoutBrowser() {
        JPanel localPanel = new JPanel();
        localPanel.setLayout(new BorderLayout());

        // The result table takes the left side and the tree the right; the divider below starts
        // 300 pixels from the left edge.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, view_,
                                              tree_);

        // @todo put this into a configuration file
        splitPane.setDividerLocation(300);

        localPanel.add(splitPane, BorderLayout.CENTER);
        localPanel.add(toolBar_, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(localPanel, BorderLayout.CENTER);
        // The title label sits above the split pane and toolbar, which fill the centre.
        add(new JLabel(title_), BorderLayout.NORTH);
    }

    /**
     * Always returns the same instance created in the static initializer.
     */
    public static ExecutionSequenceBView getInstance() {
        return execSequence_;
    }

    /**
     * update status of OBs that we care about..
     */
    public void obPropertyChange(OBEvent event) {

        // The event value doubles as a command: the exact string Delete removes the OBs, and any
        // other value is taken as the new status text for them.
        if (!event.getValue().equals("Delete")) {
            long ob_ids[] = event.getOBsId();

            for (int i = 0; i < ob_ids.length; i++) {

                // OBs not shown in this queue are ignored; for each one that is shown, every row
                // holding it gets the new status.
                if (this.containsOB(ob_ids[i])) {
                    this.refreshViewsStatus(ob_ids[i],
                                            event.getValue());
                }

            }
        } else {
            // delete OBs involved

            long obIds[] = event.getOBsId();
            // A null or empty id list leaves the queue untouched.
            if (obIds != null && obIds.length > 0) {
                this.removeOBs(obIds);
            }
        }

    }

    /**
     * delete OBs from the Queue
     */
    public void removeOBs(long ids[]) {
        // Steps run in the order database, view, in-memory queue, selection; if the database
        // delete throws ObjectIOException, the later steps are skipped and the error is shown
        // against the table.
        try {
            QueueManager.deleteOBsFromTable(ids, queue.getId(),
                                            QueueManager.exec_tmp);

            // Row indices are looked up from the ids while those rows are still present in the
            // view.
            this.removeRows(this.getRowIDs(ids)); // remove it from the view

            queue.removeQueueItems(ids);

            setCurrentSelection();
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(view_.getTable().getTable(), e);
        }
    }

    // allows this to remove OBs from queue ..
    protected void buildToolBar() {
        // createActions runs before any action field is added to the toolbar or enabled below.
        this.createActions();

        toolBar_ = new JToolBar();


        toolBar_.setFloatable(false);

        toolBar_.add(removeAllQueueItemsAction);

        removeButton = new JButton("Remove");

        removeButton.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        // Calls the inherited no-argument removeOBs, not the removeOBs(long[])
                        // overload defined in this class.
                        removeOBs();
                    }
                });

        toolBar_.add(removeButton);

        moveUpButton = new JButton("Move Up");
        moveUpButton.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent evt) {

                        // The rows move in the view first, then the complete order of every row is
                        // written to the database, so the stored sequence matches the display; if
                        // that write fails, the error is shown and the view keeps its new order.
                        try {
                            moveUpRows();
                            QueueManager.updateOBsSequences(getAllOBsId(false),
                                                            queue.getId(),
                                                            QueueManager.exec_tmp);
                        } catch (ObjectIOException e) {
                            ErrorMessages.announceIOError(view_.getTable()
                                                                       .getTable(),
                                                          e);
                        }
                    }
                });

        moveDownButton = new JButton("Move Down");
        moveDownButton.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent evt) {

                        // Same order of steps as Move Up: reorder in the view, then store every id
                        // in its new order.
                        try {
                            moveDownRows();
                            QueueManager.updateOBsSequences(getAllOBsId(false),
                                                            queue.getId(),
                                                            QueueManager.exec_tmp);
                        } catch (ObjectIOException e) {
                            ErrorMessages.announceIOError(view_.getTable()
                                                                       .getTable(),
                                                          e);
                        }
                    }
                });

        moveToTopButton = new JButton("Move To Top");
        moveToTopButton.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent evt) {

                        // As with the other move buttons, the whole sequence is rewritten, not
                        // just the moved row.
                        try {
                            moveToTop();
                            QueueManager.updateOBsSequences(getAllOBsId(false),
                                                            queue.getId(),
                                                            QueueManager.exec_tmp);
                        } catch (ObjectIOException e) {
                            ErrorMessages.announceIOError(view_.getTable()
                                                                       .getTable(),
                                                          e);
                        }
                    }
                });


        toolBar_.add(moveUpButton);
        toolBar_.add(moveDownButton);
        toolBar_.add(moveToTopButton);

        toolBar_.add(displayAction);
        toolBar_.add(obHistoryAction);
        toolBar_.add(findingChartAction);
        // Every control starts disabled until setEnabled(true) is called.
        this.setEnabled(false);
    }

    /**
     * Toggles only the eight toolbar controls; it does not call super.setEnabled, so the panel's
     * own enabled flag is not changed by it.
     */
    public void setEnabled(boolean status) {
        this.removeAllQueueItemsAction.setEnabled(status);
        this.removeButton.setEnabled(status);
        this.moveUpButton.setEnabled(status);
        this.moveDownButton.setEnabled(status);
        this.moveToTopButton.setEnabled(status);
        this.displayAction.setEnabled(status);
        this.obHistoryAction.setEnabled(status);
        this.findingChartAction.setEnabled(status);
    }

    /**
     * getOBsIdFromExecutionSequence returns OB ids for the first irow rows of
     * the execution sequence.
     */
    public long[] getOBsIdFromExecutionSequence(int irow) {

        long obsId[] = null;

        try {

            // A request for more rows than the view holds is clamped: with irow 10 and 4 rows, the
            // result has 4 ids. A negative irow is not clamped, so the array allocation throws
            // NegativeArraySizeException, which is not caught here.
            if (irow > getView().getRows()) {
                irow = getView().getRows();

                // @todo should announce this!!!
            }

            obsId = new long[irow];

            for (int i = 0; i < irow; i++) {
                obsId[i] = getOBID(i);
            }

            return obsId;
        } catch (NumberFormatException e) {
            stdlog_.error(e);
            return null;
        }
    }

    /**
     * Return true if one of the queue items is currently selected.
     */
    public boolean isOBSelected() {
        int rows[] = getSelectedRows();
        return rows.length != 0;
    }

    /**
     * The ob_id chunk from es_table is registered before addDefaultColumns adds the rest; checked
     * exceptions from adding chunks pass straight to the caller.
     */
    public void buildColumns()
        throws NotBoundException, MalformedURLException, SQLException,
            RemoteException {
        // add mandatory columns first
        // @todo the name should be in the engine!!!
        // via the local DBaseTable instance

        engine_.addDefaultColumnsChunk(new DbbSqlChunk(es_table, "ob_id", "OB ID"));

        // refactor - these should be in the engine ????
        addDefaultColumns(); // Defaults are our main columns.

        DbbPanel dbaseColumnsPanel = new DbbPanel("Selected Columns",
                                                  9);

        // add the dbaseColumnsPanel to the position NORTH of the view
        view_.setColumnsPanel(dbaseColumnsPanel, BorderLayout.NORTH, false);
    }

    public void buildRows() {
        DbbPanel dbaseWherePanel = new DbbPanel("Selection Criteria",
                                                5);

        DbbSqlOperator srOp1 = null, srOp2 = null, srOp3 = null, srOp4 = null;

        // Construction failures are logged, not rethrown; any operator not yet built stays null,
        // and srOp1 is the one passed to the queue chunk below.
        try {
            srOp1 = new DbbSqlOperator("=");
            srOp2 = new DbbSqlOperator("<=");
            srOp3 = new DbbSqlOperator(">=");
            srOp4 = new DbbSqlOperator("like");

            // refactor - this should be a generic in DbbSqlTableFactory!!!
            // via the local DBaseTable instance
            srOp4 = new DbbSqlOperator("in");
        } catch (Exception e) {
            stdlog_.error(e);
        }

        // Restricts rows to this view's queue: sch_id must equal the table id that Config derives
        // from the queue's unique id. The field is filled and then disabled, so the operator
        // cannot change the criterion.
        String comps = "Queue ID";
        DbbSqlChunk queueChunk = new DbbSqlChunk(es_table, "sch_id", comps,
                                                 srOp1,
            Integer.class);
        queueIDTF = new DbbTextField(comps, queueChunk);
        dbaseWherePanel.addWidget(queueIDTF);
        queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(this.queue.getId())));
        queueIDTF.setEnabled(false);

        comps = "Queue ID";

        queueChunk = new DbbSqlChunk(es_table, "sch_id", comps, srOp1,
                                     Integer.class);
        queueIDTF = new DbbTextField(comps, queueChunk);
        dbaseWherePanel.addWidget(queueIDTF);
        queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(this.queue.getId())));
        queueIDTF.setEnabled(false);

        // add the dbaseWherePanel to the position NORTH of the Browser
        this.view_.setWherePanel(dbaseWherePanel, BorderLayout.NORTH, false);
    }

    /**
     * Adds a set of OB ids to this Queue Browser.
     * All new obs to this execution sequence will be added to
     * the end of the ExecSeq
     */
    public boolean appendOBs(long ids[]) {
        JTable tb = this.view_.getTable().getTable();

        stdlog_.debug("Column Count " + tb.getColumnCount());

        boolean result = true;
        try {
            // If the view's order was changed without being stored, the current full order is
            // written first, so the new OBs are appended to a stored sequence that matches the
            // display.
            if (isOutOfOrder()) // update db with the correct sequence
            // before we add any new items
            {

                QueueManager.updateOBsSequences(getAllOBsId(false),
                                                this.queue.getId(),
                                                QueueManager.exec_tmp);
            }

            // The current row count is passed with the ids; per this method's contract the new OBs
            // go after every existing row. Any ObjectIOException skips the remaining steps, but a
            // reorder already written above stays written.
            QueueManager.appendOBsToExecSequence(ids, this.queue.getId(),
                                                 this.view_.getRows());
            // Runs only after the database append succeeds, so a failed append does not extend the
            // in-memory queue.
            this.queue.appendQueueItems(ids);
            // The database now matches the view, so the dirty flag is cleared before startQuery
            // runs.
            setOrderDirtyFlag(false);
            startQuery();
        } catch (ObjectIOException e) {
            // Failures are logged and reported to the operator, and the method returns false.
            stdlog_.error(e);
            ErrorMessages.announceIOError(tb, e);
            result = false;
        }

        return result;
    }

    /**
     * Adds the default columns.
     */
    public void addDefaultColumns() throws NotBoundException,
            MalformedURLException, SQLException, RemoteException {

        // @todo the name should be in the engine!!!
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(this.ob_table, "type", "Type"));
        // Each chunk names a source table, a column and its header; an optional class argument is
        // given for RA, Dec, execution time, moon distance and the string columns. The Type header
        // added just above must keep that exact label, because QueryTerminatedListener removes the
        // column by that name.
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(this.ob_table, "status", "Status"));
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(this.ob_table, "item_name",
                               "OB Name"));
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(this.sr_table, "progid", "ProgID",
                               String.class));

        engine_.addDefaultColumnsChunk(new DbbSqlChunk(eu_table, "surname_dl", "PI"));

        engine_.addDefaultColumnsChunk(new DbbSqlChunk(tp_table, "ra", "RA",
                               org.renvivel.ohs.dbb.client.DbaseRA.class));
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(tp_table, "dec", "Dec",
                               org.renvivel.ohs.dbb.client.DbaseDec.class));
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, "execution_time",
                               "ExecTime",
                               org.renvivel.ohs.dbb.client.DbbExecutionTime.class));

        engine_.addDefaultColumnsChunk(new DbbSqlChunk(this.sr_table, "rank_class",
                               "RankClass",
                               String.class));
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, "userPriority", "UsrP"));

        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table, "seeing", "Seeing"));
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table, "airmass", "Airmass"));
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table, "sky_transparency",
                               "SkyTran"));
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table, "fli", "FLI"));
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table, "moon_distance",
                               "MoonDis",
                               org.renvivel.ohs.dbb.client.MoonDistance.class));
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table, "strehl_ratio", "Strehl"));

        engine_.addDefaultColumnsChunk(new DbbSqlChunk(finds_view, "fc_name",
                               "Finding Charts"));
    }

    public void buildSort() {
        DbbPanel dbaseSortPanel = new DbbPanel("Sorting Criteria",
                                               1);

        DbbArrowButton arrBut;
        String idComp = "sequence";
        // The only sort criterion is the sequence column of es_table.
        DbbSqlChunk chunk = new DbbSqlChunk(es_table, "sequence", idComp);
        arrBut = new DbbArrowButton(idComp, chunk, 1);
        dbaseSortPanel.addWidget(arrBut);

        // The arrow button's handler is invoked once with a synthetic event (id 0, null command),
        // as if it had been clicked, before the panel is installed in the view.
        arrBut.actionPerformed(new ActionEvent(this, 0,
                                               null));
        view_.setSortPanel(dbaseSortPanel, "West", false);
    }

    /**
     * Writes the status text into column 2 of every row holding ob_id; when at least one row
     * matches, the first becomes currentRow_, otherwise currentRow_ keeps its old value before
     * setCurrentSelection runs.
     */
    protected void refreshViewsStatus(long ob_id, String treeStatus) {
        int rowsId[] = this.getRowsForOBID(ob_id);

        for (int i = 0; i < rowsId.length; i++) {

            view_.setValueAt(treeStatus, rowsId[i], 2);
        }

        if (rowsId.length > 0) {
            currentRow_ = rowsId[0];
        }

        setCurrentSelection();

    }

    // class to handle query termination
    private class QueryTerminatedListener
        implements DbbQueryTerminatedListener {
        /**
         * Runs each time a query ends; the Type column is taken out of the JTable's column model
         * only, so its data stays in the table model. JTable.getColumn throws
         * IllegalArgumentException if no column has the identifier Type at that moment.
         */
        public void queryTerminatedAction(DbbQueryTerminated event) {
            JTable tb = view_.getTable().getTable();

            // remove the dummy column we added
            tb.removeColumn(tb.getColumn("Type"));
        }
    }
}
