/*
 * A single shared Swing browser panel lists this host's execution sequence: a database-backed
 * table, restricted by hostname and sorted on sequence, sits above a tree view, with a toolbar
 * below. Toolbar handlers write changes through static QueueManager calls. The reorder buttons
 * first move the rows in the table, then store the full ID order. Appends update the database and
 * the local queue, then rerun the query. Incoming OB events either rewrite Status cells or remove
 * rows. After every finished query a listener hides the Type column from the JTable, while its
 * data stays in the model.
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DisplayTableAsTextAction;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;

/******************************************************************************
 * GUI code for the ExecSeq browser window
 */
public class ExecutionSequenceBView extends OTQueueBrowserView {

    private static final long serialVersionUID = 1L;

    public static final String cvsID_ = "$Id: ExecutionSequenceBView.java,v 1.35 2005/11/29 10:54:49 jdoe Exp $";

    private static Logger stdlog_ = Logger.getLogger(ExecutionSequenceBView.class);

    /**
     * These are null until buildToolBar runs, and setEnabled dereferences every one of them, so it
     * must not be called earlier.
     */
    private JButton moveToTopButton, removeAllButton, displayTextButton;

    /**
     * Built once when the class loads, with an empty Queue and a new tree view. Because the
     * constructor is private, getInstance hands out this one object.
     */
    private static ExecutionSequenceBView execSequence_ = new ExecutionSequenceBView(
            new Queue(), new OBTreeView());

    /**
     * ExecutionSequenceBView constructor
     *
     * @param newQueue  a Queue instance
     * @param obTreeView a OBTreeView instance created by caller
     */
    private ExecutionSequenceBView(Queue newQueue, OBTreeView obTreeView) {

        initBaseClass(newQueue, "", false, false, false, obTreeView);

        setSize(new Dimension(650, 600));
        // buildToolBar must come before layoutBrowser, because layoutBrowser places the toolBar_
        // created here on the south side.
        buildToolBar();
        layoutBrowser();

        // Each time a query finishes, this listener drops the Type column from the visible table.
        view_.addQueryTerminatedListener(new QueryTerminatedListener());
    }

    /**
     * Only delegates to the superclass.
     */
    public void addNotify() {
        super.addNotify();
    }

    public void layoutBrowser() {
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());
        // The query view is on top and the tree below; the divider at 300 pixels splits the
        // 600-pixel height set in the constructor roughly in half.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, view_,
                tree_);
        splitPane.setDividerLocation(300);
        content.add(splitPane, BorderLayout.CENTER);
        content.add(toolBar_, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(content, BorderLayout.CENTER);
        add(new JLabel(title_), BorderLayout.NORTH);
    }

    public static ExecutionSequenceBView getInstance() {
        return execSequence_;
    }

    /**
     * A value of "Delete" removes the listed OBs. Any other value is treated as a status string
     * and written to the Status cells of matching rows. ev.getValue() must be non-null, or equals
     * throws.
     */
    public void obPropertyChange(OBEvent ev) {
        if (!ev.getValue().equals("Delete")) {
            long[] OBIDs = ev.getOBsId();
            for (int i = 0; i < OBIDs.length; i += 1) {
                // OB IDs not shown in this browser are skipped, so events about other OBs leave
                // the table unchanged.
                if (containsOB(OBIDs[i]))
                    refreshViewsStatus(OBIDs[i], ev.getValue());
            }
        } else { //delete case
            long[] obIds = ev.getOBsId();
            // A null or empty ID list is ignored in the delete case.
            if (obIds != null && obIds.length > 0) {
                removeOBs(obIds);
            }
        }
    }

    /**
     * The IDs are turned into row indices first, because removeRows works on rows; the selection
     * is then reapplied against the shortened table.
     */
    public void removeOBs(long[] selectedOBIDs) {
        int[] rowIDs = getRowIDs(selectedOBIDs);
        removeRows(rowIDs);
        setCurrentSelection();
    }

    protected void buildToolBar() {
        // createActions must run first: the three actions it provides are added to the toolbar
        // below and toggled in setEnabled.
        createActions();
        toolBar_ = new JToolBar();
        toolBar_.setFloatable(false);

        removeAllButton = new JButton("Remove All");
        toolBar_.add(removeAllButton);
        removeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // Deletes every OB ID currently in the view from the stored execution
                    // sequence; this handler does not edit the table itself.
                    QueueManager
                            .deleteOBFromOTExecSequence(getAllOBsId(false));
                } catch (ObjectIOException e) {
                    // On an ObjectIOException the table is passed to ErrorMessages as the parent
                    // component, and the table is left as it was.
                    ErrorMessages.announceIOError(view_.getTable().getTable(),
                            e);
                }
            }
        });

        removeButton = new JButton("Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // Same as Remove All, but limited to the IDs of the selected rows.
                    QueueManager
                            .deleteOBFromOTExecSequence(getSelectedOBIDs(false));
                } catch (ObjectIOException e) {
                    ErrorMessages.announceIOError(view_.getTable().getTable(),
                            e);
                }

            }
        });
        toolBar_.add(removeButton);

        moveUpButton = new JButton("Move Up");
        moveUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                try {
                    // The rows move in the table before the whole ID list, in display order, is
                    // written back. If the update fails, the table keeps the new order while the
                    // stored sequence does not. Move Down and Move To Top follow the same pattern.
                    moveUpRows();
                    QueueManager.updateExecOBsSequences(getAllOBsId(false));
                } catch (ObjectIOException e) {
                    ErrorMessages.announceIOError(view_.getTable().getTable(),
                            e);
                }
            }
        });
        moveDownButton = new JButton("Move Down");
        moveDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                try {
                    moveDownRows();
                    QueueManager.updateExecOBsSequences(getAllOBsId(false));
                } catch (ObjectIOException e) {
                    ErrorMessages.announceIOError(view_.getTable().getTable(),
                            e);
                }
            }
        });
        moveToTopButton = new JButton("Move To Top");
        moveToTopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                try {
                    moveToTop();
                    QueueManager.updateExecOBsSequences(getAllOBsId(false));
                } catch (ObjectIOException e) {
                    ErrorMessages.announceIOError(view_.getTable().getTable(),
                            e);
                }
            }
        });

        // This button starts with no action or label; setDisplayTextAction fills it in later.
        displayTextButton = new JButton();

        toolBar_.add(moveUpButton);
        toolBar_.add(moveDownButton);
        toolBar_.add(moveToTopButton);
        toolBar_.add(displayAction);
        toolBar_.add(obHistoryAction);
        toolBar_.add(findingChartAction);
        toolBar_.add(displayTextButton);

        // Every control starts disabled. Only the toolbar buttons and the three actions are
        // toggled by setEnabled.
        setEnabled(false);
    }

    /**
     * setAction replaces the button text with the action's name. That is why setText runs
     * afterwards, to relabel the button as "Text View".
     */
    public void setDisplayTextAction(JFrame frame) {
        displayTextButton
                .setAction(new DisplayTableAsTextAction(view_,
                        "Execution Sequence", "Execution Sequence", frame));
        displayTextButton.setText("Text View");
    }

    /**
     * super.setEnabled is not called, so only these controls change state.
     */
    public void setEnabled(boolean enabled) {
        removeAllButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        moveUpButton.setEnabled(enabled);
        moveDownButton.setEnabled(enabled);
        moveToTopButton.setEnabled(enabled);
        displayAction.setEnabled(enabled);
        obHistoryAction.setEnabled(enabled);
        findingChartAction.setEnabled(enabled);
        displayTextButton.setEnabled(enabled);
    }

    /**
     * Returns the IDs of the first maxNumOBs rows in table order, clamped to the row count. For
     * example, 10 requested with 4 rows gives the IDs of rows 0 to 3. maxNumOBs must not be
     * negative. A NumberFormatException while reading IDs is logged and yields null.
     */
    public long[] getOBsIdFromExecutionSequence(int maxNumOBs) {
        try {
            if (maxNumOBs > getView().getRows())
                maxNumOBs = getView().getRows();

            long[] returnList = new long[maxNumOBs];

            for (int i = 0; i < maxNumOBs; ++i)
                returnList[i] = getOBID(i);

            return returnList;
        } catch (NumberFormatException e) {
            stdlog_.error(e);
            return null;
        }
    }

    // return true if at least one OB was selected in the Exec Sequence
    public boolean isOBSelected() {
        int[] selectedRows = getSelectedRows();
        // True when at least one row is selected.
        return selectedRows.length != 0;
    }

    public void buildColumns() throws NotBoundException, MalformedURLException,
            SQLException, RemoteException {
        // The ob_id column of the sequence table is registered first, ahead of the columns from
        // addDefaultColumns.
        String column_name = "ob_id";
        String label_name = "OB ID";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(oes_table, column_name,
                label_name));
        addDefaultColumns();

        DbbPanel panel = new DbbPanel("Selected Columns", 9);
        view_.setColumnsPanel(panel, BorderLayout.NORTH, false);
    }

    public void buildRows() {
        DbbPanel panel = new DbbPanel("Selection Criteria", 5);
        DbbSqlOperator op_equal = null;
        try {
            // If building the operator throws, the error is logged and op_equal stays null when
            // the chunk below is created.
            op_equal = new DbbSqlOperator("=");
        } catch (Exception e) {
            stdlog_.error(e);
        }
        String label_name = "hostname";
        String column_name = "hostname";
        DbbSqlChunk c = new DbbSqlChunk(oes_table, column_name, label_name,
                op_equal, java.lang.String.class);
        DbbTextField hostTextField = new DbbTextField(label_name, c);

        panel.addWidget(hostTextField);
        // The field is filled with the cached local host name and then disabled, so the user
        // cannot widen the query beyond this host's sequence rows.
        hostTextField.set(getHostName());
        hostTextField.setEnabled(false);
        view_.setWherePanel(panel, BorderLayout.NORTH, false);
    }

    /**
     * Stores the new IDs in the database together with the current row count and host name. It
     * then appends them with their types to the local queue, clears the order-dirty flag and
     * reruns the query. It returns true even when the database call fails and the error is only
     * announced.
     */
    public boolean appendOBs(long[] appendIds) {
        JTable table = view_.getTable().getTable();
        stdlog_.debug("Column Count " + table.getColumnCount());
        String hostName = getHostName();
        try {
            QueueManager.appendOBsToExecSequence(appendIds, view_.getRows(),
                    hostName);
            queue.appendQueueItems(appendIds, getTypes(appendIds));
            setOrderDirtyFlag(false);
            startQuery();
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(table, e);
        }
        return true;
    }

    /**
     * Cache for getHostName. It stays null while the lookup keeps failing.
     */
    private String hostName = null;

    /**
     * Looks up the name once and trims it. On UnknownHostException the error is announced and null
     * is returned, so the next call tries the lookup again.
     */
    private String getHostName() {
        if (hostName == null) {
            try {
                hostName = InetAddress.getLocalHost().getHostName().trim();
                stdlog_.debug("IP hostname: " + hostName);
            } catch (UnknownHostException e) {
                JTable table = view_.getTable().getTable();
                ErrorMessages.announceError(table,
                        new String[]{"Cannot resolve IP host name."}, e);
            }
        }

        return hostName;
    }

    /**
     * Each chunk pairs a table field with a column name and a header label; the optional fourth
     * argument sets a value class for that column.
     */
    public void addDefaultColumns() throws NotBoundException,
            MalformedURLException, SQLException, RemoteException {
        // Type
        String column_name = "type";
        // The listener finds this column by the header "Type", and JTable.getColumn throws
        // IllegalArgumentException if no column has that header. Renaming the label therefore
        // breaks every query completion.
        String label_name = "Type";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, column_name,
                label_name));

        // Status
        column_name = "status";
        // refreshViewsStatus writes to the column headed "Status", so this label must stay in step
        // with it.
        label_name = "Status";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, column_name,
                label_name));

        // OB Name
        label_name = "OB Name";
        column_name = "item_name";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, column_name,
                label_name));

        // Instrument
        label_name = "Instrument";
        column_name = "instrument";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(od_table, column_name,
                label_name));

        // ProgID
        label_name = "ProgID";
        column_name = "progid";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(sr_table, column_name,
                label_name, String.class));

        // PI Surnames
        label_name = "PI";
        column_name = "surname_dl";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(eu_table, column_name,
                label_name));

        // RA
        label_name = "RA";
        column_name = "ra";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(tp_table, column_name,
                label_name, org.renvivel.ohs.core.dbb.client.DbaseRA.class));

        // Dec
        label_name = "Dec";
        column_name = "dec";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(tp_table, column_name,
                label_name, org.renvivel.ohs.core.dbb.client.DbaseDec.class));

        // Exec time
        label_name = "ExecTime";
        column_name = "execution_time";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, column_name,
                label_name, org.renvivel.ohs.core.dbb.client.DbbExecutionTime.class));

        // Ranking Class
        label_name = "RankClass";
        column_name = "rank_class";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(sr_table, column_name,
                label_name, String.class));

        // user priority
        label_name = "UsrP";
        column_name = "userPriority";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table, column_name,
                label_name));

        // constraints:
        // seeing
        label_name = "Seeing";
        column_name = "seeing";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table, column_name,
                label_name));

        // Airmass
        label_name = "Airmass";
        column_name = "airmass";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table, column_name,
                label_name));

        // Sky Trans.
        label_name = "SkyTran";
        column_name = "sky_transparency";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table, column_name,
                label_name));

        // fli
        label_name = "FLI";
        column_name = "fli";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table, column_name,
                label_name));

        // Moon Dist.
        label_name = "MoonDis";
        column_name = "moon_distance";

        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table, column_name,
                label_name,
                org.renvivel.ohs.core.dbb.client.MoonDistance.class));

        // Strehl
        label_name = "Strehl";
        column_name = "strehl_ratio";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table, column_name,
                label_name));

    }

    public void buildSort() {
        DbbPanel panel;
        panel = new DbbPanel("Sorting Criteria", 1);
        String label_name = "sequence";
        String column_name = "sequence";
        DbbSqlChunk c = new DbbSqlChunk(oes_table, column_name, label_name);
        // Sorting is on the sequence field of the execution-sequence table only.
        DbbArrowButton w = new DbbArrowButton(label_name, c, 1);
        // Sort panel goes on the west side of the browser view
        panel.addWidget(w);
        // Calls the button's handler once with a synthetic event (id 0, no command) while the
        // panel is built, not on a user click.
        w.actionPerformed(new ActionEvent(this, 0, null));
        view_.setSortPanel(panel, BorderLayout.WEST, false);
    }

    /**
     * Every row holding the OB gets the new status, since the same ID can appear in several rows.
     * The current row then moves to the first match. With no match, currentRow_ keeps its old
     * value and the selection is still reapplied.
     */
    protected void refreshViewsStatus(long obId, String status) {

        //Find the rows of the OB in the table and set the given status
        int[] rows = getRowsForOBID(obId);
        for (int i = 0; i < rows.length; i++) {
            view_.setValueAt(status, rows[i], "Status");
        }
        // Select the first matching row
        if (rows.length > 0) {
            currentRow_ = rows[0];
        }
        setCurrentSelection();
    }

    /**
     * JTable.removeColumn takes the column out of the view's column model only; the Type values
     * stay in the table model. If a query produced no Type column, getColumn would throw here.
     */
    private class QueryTerminatedListener implements
            DbbQueryTerminatedListener {
        public void queryTerminatedAction(DbbQueryTerminated ev) {
            JTable table = view_.getTable().getTable();
            TableColumn typeColumn = table.getColumn("Type");
            table.removeColumn(typeColumn);
        }
    }

}
