/*
 * Builds and runs a Swing table view of the observation blocks in one queue, backed by a DbbView
 * whose SQL engine joins the obs-block table with scheduling, target, constraint, account, readme
 * and mask tables. Two static factories build the view in a fixed order: the constructor opens the
 * database session, registers the joins and creates the actions; then the column, row and
 * (observable variant only) hidden rank-sort panels are built, toolbar buttons are added, and the
 * DbbView is wrapped in an outer panel with the actions disabled. Rows are limited to the current
 * queue by a hidden, disabled Queue ID criterion, and the observable variant is ordered by a
 * hidden Rank_hidden sort button. After each sort the table order is copied back into the Queue,
 * and OB change events from QueueManager refresh row statuses on the Swing event thread. Column
 * choices are read from and written to per-user Preferences under keys made of the widget label
 * plus a view name.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.ContainerDataType;
import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbCheckBoxNoLinkToSort;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.DbbHHMMDateTime;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSortTerminated;
import org.renvivel.ohs.core.dbb.client.DbbSortTerminatedListener;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.client.DbbWidgetEvent;
import org.renvivel.ohs.core.dbb.client.DbbWidgetListener;
import org.renvivel.ohs.core.dbb.client.MoonDistance;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase1.CommentType;
import org.renvivel.ohs.dfs.phase2.MaskStatusType;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.dfs.phase2.QueueItem;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.actions.CopyToClipboardAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DeselectAllAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DisplayOBAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MoveDownRowsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MoveUpRowsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.PasteToClipboardAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

/**
 * <b> class ObservableView </b> <br>
 *         is a class that implements {@link QueueContainer} and defines the
 *         appearance and functions of a queue view (the JDBv) on a queue table
 *         in OT GUI.
 */

public class ObservableView implements OBContainer, QueueContainer, OBListener, TableMenuEnable, TreeViewUpdate {
    /**
     * Shared class logger used for construction failures, queue store errors, finalization and
     * sort tracing.
     */
    static Logger LOG = Logger.getLogger(ObservableView.class);

    /**
     * Paste action; setEnabled sets it to enabled whatever flag it is given.
     */
    private PasteToClipboardAction pasteActionListener;

    /**
     * Copy action built over the wrapper view and placed on the toolbar.
     */
    private CopyToClipboardAction copyActionListener_;

    /**
     * Hidden sort button on the Rank_hidden chunk; only buildOrangSort creates it, and
     * deleteAndAppendQueueItems clicks it from code to reorder rows after the queue table is
     * rewritten.
     */
    protected DbbArrowButton rankHiddenSortWidget;

    /**
     * Selection-criteria panel built by buildRows, holding the hidden queue-id filter and the
     * permission-type filter.
     */
    protected DbbPanel rowPanel;

    protected DbbPanel sortPanel_;

    protected DbbPanel rowObsPanel_;

    /**
     * Hidden sorting panel that holds only rankHiddenSortWidget.
     */
    protected DbbPanel sortObsPanel_;

    // Swing Ui elements
    private JFrame jframe;

    /**
     * BorderLayout panel created last by buildStructureStandard with the DbbView in its center;
     * null until that runs.
     */
    private JPanel outerPanel;

    /**
     * The queue whose items are shown; its id feeds the Queue ID filter and every QueueItem built
     * here, and the object itself is the lock in deleteAndAppendQueueItems.
     */
    private Queue queue;

    /**
     * Tree view that receives updateView calls; updateView checks it for null.
     */
    private OBTreeView tree_;

    /**
     * Wrapper around the DbbView; initView takes dbbView_ from this wrapper's getDbbView.
     */
    private OTDbbView view;

    private DbbView dbbView_;

    private ObservableViewSelectionListener listListener_;

    /**
     * Selection listener built with this view and added to the DbbView in initView.
     */
    private ListSelectionListener treeViewClearer_;

    // queue operations buttons listeners
    private DeselectAllAction deselectAllAction;

    private MoveUpRowsAction moveUpAction;

    private MoveDownRowsAction moveDownAction;

    private DisplayOBAction displayAction;

    private ShowFindingChartsAction findingChartAction;

    /**
     * Hidden, disabled filter on the queue's table id; set in buildRows and again by
     * setDbbQueueId.
     */
    private DbbTextField queueIDTF;

    /**
     * Holds the display, execution, move, export and history actions; created in createActions and
     * read by the toolbar builder and setEnabled.
     */
    private ActionContainer actionContainer;

    /**
     * Permission-type filter that the PI column checkbox sets to "O" or clears.
     */
    private DbbTextField piSchedPermissionWidget;

    /**
     * Factory for the observable variant, which has the Rank column and the hidden rank sort. The
     * steps run in a needed order: the constructor creates the actions that the toolbar and
     * setEnabled read, the panels are built before the toolbar and customisation, and
     * buildStructureStandard comes last so the outer panel wraps the finished DbbView and every
     * action except paste starts disabled.
     */
    public static ObservableView createObservableQueue(JFrame orangGUI, Queue newQueue, OBTreeView tree) {
        ObservableView queueDbbView = new ObservableView(orangGUI, newQueue, tree);

        // Create the JDBV Panels
        queueDbbView.createOrangObservableDbbPanels();

        // Build toolbar
        queueDbbView.buildStandardOrangeQueueToolBar();

        queueDbbView.getDbbView().buttonCustomizeDbbView();
        // Place the DBB object in the central panel
        queueDbbView.buildStructureStandard();
        return queueDbbView;
    }

    /**
     * Builds the observable panels in order: renderer mapping, default SQL columns, common columns
     * plus Rank, selection criteria, hidden rank sort, then restored preferences. buildOrangSort
     * needs the Rank_hidden default column added before it, and setDefaultSettings runs after
     * buildRows so that restored widgets firing their listeners find piSchedPermissionWidget
     * already created. Any connection or SQL exception is shown in an error dialog and the
     * remaining steps are skipped.
     */
    private void createOrangObservableDbbPanels() {

        try {
            generateContainerImageMapping();
            generateObservableDefaultCols();

            DbbPanel dbbPanel = buildCommonColumns();
            buildOrangColumns(dbbPanel);
            buildRows();
            buildOrangSort();
            // The engine's own sort button is hidden because row order here comes from the hidden
            // rank panel built just above.
            dbbView_.hideSortButton();
            // The obsView suffix keeps this variant's stored column choices apart from the
            // nonObsView ones.
            setDefaultSettings("obsView", dbbView_);
        } catch (MalformedURLException e) {
            MsgManager.errDialog(e);
        } catch (RemoteException e) {
            MsgManager.errDialog(e);
        } catch (NotBoundException e) {
            MsgManager.errDialog(e);
        } catch (SQLException e) {
            MsgManager.errDialog(e);
        }
    }

    /**
     * Restores each column widget from per-user preferences under the key label text plus
     * viewName, so "Seeing" in the observable view reads "SeeingobsView". When no value is stored,
     * prefs.get returns the widget's current value, so the widget keeps its default. Each widget
     * fires its action after set, so listeners run as if the user had changed it; a restored PI
     * selection therefore also writes "O" into the permission filter.
     */
    private void setDefaultSettings(String viewName, DbbView dbbView) {
        // Same preference node as saveDefaults, so keys written there are read back here.
        Preferences prefs = Preferences.userNodeForPackage(ObservableView.class);
        DbbPanel colPanel = dbbView.getColumnsPanel();
        DbbWidget widgetList[] = colPanel.getAllWidgets();
        for (int i = 0; i < widgetList.length; i++) {
            DbbWidget widget = widgetList[i];
            String name = widget.getLabel().getText() + viewName;
            String value = widget.get();
            String newValue = prefs.get(name, value);
            widget.set(newValue);
            widget.fireDbbWidgetAction();

        }

    }

    /**
     * Builds the not-observable variant: the same renderer mapping, default columns without
     * Rank_hidden, the common columns placed at North without the Rank column, the selection
     * criteria, and preferences under the nonObsView suffix; no hidden sort panel is built.
     * Exceptions are shown in a dialog and stop the remaining steps.
     */
    private void createOrangNonObservableDbbPanels() {

        try {
            generateContainerImageMapping();
            generateNotObservableDefaultCols();

            DbbPanel dbbPanel = buildCommonColumns();
            view.getDbbView().setColumnsPanel(dbbPanel, "North");
            buildRows();
            dbbView_.hideSortButton();
            setDefaultSettings("nonObsView", dbbView_);
        } catch (MalformedURLException e) {
            MsgManager.errDialog(e);
        } catch (RemoteException e) {
            MsgManager.errDialog(e);
        } catch (NotBoundException e) {
            MsgManager.errDialog(e);
        } catch (SQLException e) {
            MsgManager.errDialog(e);
        }
    }

    /**
     * Factory for the not-observable variant; same order of steps as createObservableQueue, but
     * without the Rank column and without the hidden rank sort.
     */
    public static ObservableView createNotObservableQueue(JFrame orangGUI, Queue newQueue, OBTreeView tree) {
        ObservableView queueDbbView = new ObservableView(orangGUI, newQueue, tree);

        // Create the JDBV Panels
        queueDbbView.createOrangNonObservableDbbPanels();

        // Build toolbar
        queueDbbView.buildStandardOrangeQueueToolBar();

        queueDbbView.getDbbView().buttonCustomizeDbbView();
        // Place the DBB object in the central panel
        queueDbbView.buildStructureStandard();
        return queueDbbView;
    }

    /**
     * Stores the frame, then connects to the database and creates the actions. Any exception is
     * logged and shown in a dialog rather than thrown, so the caller still receives an object.
     */
    public ObservableView(JFrame orangGUI, Queue newQueue, OBTreeView tree) {
        jframe = orangGUI;
        try {
            initView(newQueue, tree);

            createActions();

        } catch (Exception e) {
            LOG.error("Cannot create view", e);
            MsgManager.errDialog("Cannot create observable view", e);

        }
    }

    /**
     * Called by any constructor of ObservableView. Method responsible to build
     * real data structures between engine and DBBviewer
     */
    protected void initView(Queue newQueue, OBTreeView tree) throws SQLException {
        // queue and tree_ are stored first because createActions, which the constructor calls
        // next, passes both to ActionContainer.
        queue = newQueue;
        tree_ = tree;

        // The session is opened with the application's configured URL, phase-2 database name and
        // database credentials.
        DbbSession session = new DbbSession(OTAppConfig.getAppConfig().getUrl(),
                OTAppConfig.getAppConfig().getPhase2DB(), OTAppConfig.getAppConfig().getDbUserName(),
                OTAppConfig.getAppConfig().getDbPassword(), 1000, 200);
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);

        // Joins are registered on the engine before the DbbView is built on top of it, so the
        // chunks added later name tables already linked here.
        buildDefaultJoins(engine);

        DbbView dbbView = new DbbView(engine);
        setView(new OTDbbView(dbbView));
        setDbbView(view.getDbbView());
        // toggle method for Tree
        treeViewClearer_ = new TreeViewClearer(this);
        getDbbView().addListSelectionListener(treeViewClearer_);

        // Remove the SqlEngine Sorting listener
        getDbbView().getTable().removeSortListener();

        // Registers this view for OB change events, which arrive in obPropertyChange.
        QueueManager.addOBListener(this);

    }

    /**
     * Registers the joins every column chunk in this view relies on: obs blocks link to sched
     * reps, readme, ephemeris files, descriptions, targets, constraint sets, nodes and edges,
     * baselines, time intervals, schedule items (including the temporary table), execution
     * sequences, accounts and profiles, findings, masks and schedule-rep permissions. Plain joins
     * name one column per side; composite joins take arrays of columns plus a trailing true.
     */
    protected static void buildDefaultJoins(DbbSqlEngineImpl engine) {
        // The relation between schedrep and obs blocks is joined by schedrepID
        engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "sched_rep_id", Phase1SelectStmt.schedRepTable, "id",
                Phase2SelectStmt.obsBlocksTable, Phase1SelectStmt.schedRepTable);
        // The readme table hangs off the sched-rep table over run_id on both sides, not off the
        // obs blocks.
        String runCols[] = { "run_id" };
        String readmeCols[] = { "run_id" };
        engine.addCompositeJoinCondition(Phase1SelectStmt.schedRepTable, runCols, Phase2SelectStmt.readmeTable,
                readmeCols, true);

        String ephCols[] = { "ob_id" };
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, ephCols, Phase2SelectStmt.ephemerisFileTable,
                ephCols, true);

        // Join obsBlock and Descriptions
        engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "ob_id", Phase2SelectStmt.obsDescriptionsTable,
                "ob_id");

        // Join ObsBlock,Constraint, Targets and SchedEdges
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, new String[] { "ob_id" },
                Phase2SelectStmt.targetsTable, new String[] { "ob_id" }, true);
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, new String[] { "ob_id" },
                Phase2SelectStmt.constraintSetsTable, new String[] { "ob_id" }, true);
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, new String[] { "ob_id" },
                Phase2SelectStmt.obsBlocksNodesTable, new String[] { "ob_id" }, true);
        // Nodes and edges form a chain: obs blocks to obs-block nodes on ob_id, nodes to sched
        // nodes on node_id, then sched nodes to sched edges on node_id; the Container, Container
        // ID and idx default columns read from the edges.
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksNodesTable, new String[] { "node_id" },
                Phase2SelectStmt.schedNodesTable, new String[] { "node_id" }, true);
        engine.addCompositeJoinCondition(Phase2SelectStmt.schedNodesTable, new String[] { "node_id" },
                Phase2SelectStmt.schededgesTable, new String[] { "node_id" }, true);

        // Baselines are reached through constraint sets by baseline_id, not from obs blocks
        // directly.
        engine.addCompositeJoinCondition(Phase2SelectStmt.constraintSetsTable, new String[] { "baseline_id" },
                Phase2SelectStmt.baselinesTable, new String[] { "baseline_id" }, true);
        // Standard time intervals join ob_id to their ti_id column, while the sidereal view below
        // joins on ob_id on both sides.
        engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "ob_id", Phase2SelectStmt.stdTimeIntervalsView,
                "ti_id", Phase2SelectStmt.obsBlocksTable, Phase2SelectStmt.stdTimeIntervalsView);

        String fromCols[] = { "ob_id" };
        String toCols[] = { "ob_id" };
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, fromCols,
                Phase2SelectStmt.sidTimeIntervalsView, toCols, true);

        // Join TemplateSign, Descriptions and parameters
        engine.addJoinCondition(Phase2SelectStmt.templateSignTable, "ob_id", Phase2SelectStmt.obsDescriptionsTable,
                "ob_id", Phase2SelectStmt.templateSignTable, Phase2SelectStmt.obsDescriptionsTable);
        // Parameters reach obs blocks only through template signatures, joined by ts_id.
        engine.addJoinCondition(Phase2SelectStmt.parametersTable, "ts_id", Phase2SelectStmt.templateSignTable, "ts_id",
                Phase2SelectStmt.parametersTable, Phase2SelectStmt.templateSignTable);

        // Join ScheduleItems Schedule ScheduleExecution
        engine.addJoinCondition(Phase2SelectStmt.scheduleItemsTable, "ob_id", Phase2SelectStmt.obsBlocksTable, "ob_id",
                Phase2SelectStmt.scheduleItemsTable, Phase2SelectStmt.obsBlocksTable);
        engine.addJoinCondition(Phase2SelectStmt.scheduleTable, "sch_id", Phase2SelectStmt.scheduleItemsTable, "sch_id",
                Phase2SelectStmt.scheduleTable, Phase2SelectStmt.scheduleItemsTable);
        engine.addJoinCondition(Phase2SelectStmt.scheduleTable, "sch_id", Phase2SelectStmt.onlineExecSeqTable, "sch_id",
                Phase2SelectStmt.scheduleTable, Phase2SelectStmt.onlineExecSeqTable);

        // Join Accounts Table PI
        engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "user_id", Phase1SelectStmt.accountsTable,
                "account_id", Phase2SelectStmt.obsBlocksTable, Phase1SelectStmt.accountsTable);
        engine.addJoinCondition(Phase1SelectStmt.accountsTable, "account_id", Phase1SelectStmt.profilesTable,
                "account_id", Phase1SelectStmt.accountsTable, Phase1SelectStmt.profilesTable);

        // The temporary schedule-items table gets its own joins to obs blocks and schedules; the
        // Rank, Rank_hidden and Queue ID chunks all read from it.
        engine.addJoinCondition(Phase2SelectStmt.scheduleItemsTableTmp, "ob_id", Phase2SelectStmt.obsBlocksTable,
                "ob_id", Phase2SelectStmt.scheduleItemsTableTmp, Phase2SelectStmt.obsBlocksTable);
        engine.addJoinCondition(Phase2SelectStmt.scheduleTable, "sch_id", Phase2SelectStmt.scheduleItemsTableTmp,
                "sch_id", Phase2SelectStmt.scheduleTable, Phase2SelectStmt.scheduleItemsTableTmp);
        engine.addJoinCondition(Phase2SelectStmt.onlineExecSeqTable, "ob_id", Phase2SelectStmt.obsBlocksTable, "ob_id",
                Phase2SelectStmt.onlineExecSeqTable, Phase2SelectStmt.obsBlocksTable);

        engine.addJoinCondition(Phase2SelectStmt.execSequencesTableTmp, "ob_id", Phase2SelectStmt.obsBlocksTable,
                "ob_id", Phase2SelectStmt.execSequencesTableTmp, Phase2SelectStmt.obsBlocksTable);

        // join findingsView to obs_blocks
        String cols[] = { "ob_id" };
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, cols, Phase2SelectStmt.findsView, cols, true);
        // join masksView to obs_blocks
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, cols, Phase2SelectStmt.masksView, cols, true);

        // Links obs blocks to schedule-rep permissions by sched_rep_id; the PI column and the
        // permission-type filter both read from that table.
        String fromToPermissionCols[] = { "sched_rep_id" };
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, fromToPermissionCols,
                Phase2SelectStmt.schedRepPermissions, fromToPermissionCols, true);

    }

    /**
     * Variant of buildDefaultJoins that adds a sched-rep to runs join and links parameters to
     * descriptions by ob_id, and has no joins for the temporary schedule-items table, the
     * temporary execution sequences or the schedule-rep permissions.
     */
    protected static void buildDefaultNRJoins(DbbSqlEngineImpl engine) {
        // The relation between schedrep and obs blocks is joined by schedrepID

        engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "sched_rep_id", Phase1SelectStmt.schedRepTable, "id",
                Phase2SelectStmt.obsBlocksTable, Phase1SelectStmt.schedRepTable);
        String runCols[] = { "run_id" };
        String readmeCols[] = { "run_id" };
        engine.addCompositeJoinCondition(Phase1SelectStmt.schedRepTable, runCols, Phase2SelectStmt.readmeTable,
                readmeCols, true);

        String ephCols[] = { "ob_id" };
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, ephCols, Phase2SelectStmt.ephemerisFileTable,
                ephCols, true);

        engine.addJoinCondition(Phase1SelectStmt.schedRepTable, "run_id", Phase1SelectStmt.runsTable, "id",
                Phase2SelectStmt.obsBlocksTable, Phase1SelectStmt.runsTable);

        // Join obsBlock and Descriptions
        engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "ob_id", Phase2SelectStmt.obsDescriptionsTable,
                "ob_id");

        // Join ObsBlock,Constraint, Targets and SchedEdges
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, new String[] { "ob_id" },
                Phase2SelectStmt.targetsTable, new String[] { "ob_id" }, true);
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, new String[] { "ob_id" },
                Phase2SelectStmt.constraintSetsTable, new String[] { "ob_id" }, true);
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, new String[] { "ob_id" },
                Phase2SelectStmt.obsBlocksNodesTable, new String[] { "ob_id" }, true);
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksNodesTable, new String[] { "node_id" },
                Phase2SelectStmt.schedNodesTable, new String[] { "node_id" }, true);
        engine.addCompositeJoinCondition(Phase2SelectStmt.schedNodesTable, new String[] { "node_id" },
                Phase2SelectStmt.schededgesTable, new String[] { "node_id" }, true);

        engine.addCompositeJoinCondition(Phase2SelectStmt.constraintSetsTable, new String[] { "baseline_id" },
                Phase2SelectStmt.baselinesTable, new String[] { "baseline_id" }, true);
        engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "ob_id", Phase2SelectStmt.stdTimeIntervalsView,
                "ti_id", Phase2SelectStmt.obsBlocksTable, Phase2SelectStmt.stdTimeIntervalsView);

        String fromCols[] = { "ob_id" };
        String toCols[] = { "ob_id" };
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, fromCols,
                Phase2SelectStmt.sidTimeIntervalsView, toCols, true);

        // Join TemplateSign, Descriptions and parameters
        engine.addJoinCondition(Phase2SelectStmt.templateSignTable, "ob_id", Phase2SelectStmt.obsDescriptionsTable,
                "ob_id", Phase2SelectStmt.templateSignTable, Phase2SelectStmt.obsDescriptionsTable);
        // Unlike buildDefaultJoins, parameters join descriptions on ob_id instead of template
        // signatures on ts_id.
        engine.addJoinCondition(Phase2SelectStmt.parametersTable, "ob_id", Phase2SelectStmt.obsDescriptionsTable,
                "ob_id", Phase2SelectStmt.parametersTable, Phase2SelectStmt.obsDescriptionsTable);

        // Join ScheduleItems Schedule ScheduleExecution
        engine.addJoinCondition(Phase2SelectStmt.scheduleItemsTable, "ob_id", Phase2SelectStmt.obsBlocksTable, "ob_id",
                Phase2SelectStmt.scheduleItemsTable, Phase2SelectStmt.obsBlocksTable);
        engine.addJoinCondition(Phase2SelectStmt.scheduleTable, "sch_id", Phase2SelectStmt.scheduleItemsTable, "sch_id",
                Phase2SelectStmt.scheduleTable, Phase2SelectStmt.scheduleItemsTable);
        engine.addJoinCondition(Phase2SelectStmt.scheduleTable, "sch_id", Phase2SelectStmt.onlineExecSeqTable, "sch_id",
                Phase2SelectStmt.scheduleTable, Phase2SelectStmt.onlineExecSeqTable);

        // Join Accounts Table PI
        engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable, "user_id", Phase1SelectStmt.accountsTable,
                "account_id", Phase2SelectStmt.obsBlocksTable, Phase1SelectStmt.accountsTable);
        engine.addJoinCondition(Phase1SelectStmt.accountsTable, "account_id", Phase1SelectStmt.profilesTable,
                "account_id", Phase1SelectStmt.accountsTable, Phase1SelectStmt.profilesTable);

        engine.addJoinCondition(Phase2SelectStmt.onlineExecSeqTable, "ob_id", Phase2SelectStmt.obsBlocksTable, "ob_id",
                Phase2SelectStmt.onlineExecSeqTable, Phase2SelectStmt.obsBlocksTable);

        // join findingsView to obs_blocks
        String cols[] = { "ob_id" };
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, cols, Phase2SelectStmt.findsView, cols, true);
        // join masksView to obs_blocks
        engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable, cols, Phase2SelectStmt.masksView, cols, true);

    }

    private void setView(OTDbbView view) {
        this.view = view;
    }

    private void setDbbView(DbbView dbbView) {
        dbbView_ = dbbView;
    }

    /**
     * Wraps the DbbView in a BorderLayout panel, attaches the listener that copies each finished
     * sort into the queue, and disables the actions; paste stays enabled because setEnabled always
     * enables it.
     */
    private void buildStructureStandard() {
        outerPanel = new JPanel(new BorderLayout());
        outerPanel.add(getDbbView(), BorderLayout.CENTER);

        getDbbView().addSortTerminatedListener(new SortTerminatedListener());
        setEnabled(false);
    }

    /**
     * Creates the actions; ActionContainer supplies display, execution, move, export and history,
     * while deselect, finding charts, copy and paste are kept in this class. It reads view, queue
     * and tree_, so it runs after initView.
     */
    protected void createActions() {

        // ********** Actions on the Queue/obs table **************

        actionContainer = new ActionContainer(jframe, view, queue, tree_, this);
        deselectAllAction = new DeselectAllAction(getDbbView());

        findingChartAction = new ShowFindingChartsAction(this.view, this.view.getJTable(), false);

        pasteActionListener = new PasteToClipboardAction(this);
        copyActionListener_ = new CopyToClipboardAction(this.view);

        // Remove the SqlEngine Starting listener
        getDbbView().getSummaryButtons().removeStartQueryListener();
    }

    /**
     * Logs the finalization of this view
     */
    protected void finalize() throws Throwable {
        LOG.info("FINALIZE - - ot.gui.QueueItemsBView - - FINALIZE");
        super.finalize();
    }

    /**
     * Returns the first found parent frame of the panel of this view
     */
    public JFrame getParentFrame() {
        // getTopLevelAncestor returns null while the DbbView is not inside a window, and the cast
        // then yields null; any other kind of top-level ancestor raises ClassCastException.
        Container c = getDbbView().getTopLevelAncestor();
        LOG.debug("ot.gui.QueueItemsBView: " + c);
        return (JFrame) c;
    }

    /**
     * Returns the indices of all the selected queues open in this QueueContainer. As in the
     * QueueContainer the only available queue is the Queue object this queueView refers to this
     * method returns always an array of 1 cell of that single queue id
     */
    public long[] getSelectedOpenQueueIds() {
        long[] ids = new long[1];
        ids[0] = queue.getId();
        return ids;
    }

    /**
     * Adds five buttons to the summary bar in the order execution, copy, export, history, finding
     * charts; each JButton takes its text and enabled state from its action, so setEnabled also
     * greys the buttons.
     */
    private void buildStandardOrangeQueueToolBar() {
        JButton btnExecSequence = new JButton(getActionContainer().getExecutionAction());
        btnExecSequence.setName("btnAddToExecSequence");
        JButton btnExport = new JButton(getActionContainer().getExportAction());
        btnExport.setName("btnExportOBs");

        JButton btnFindingCharts = new JButton(this.findingChartAction);
        btnFindingCharts.setName("btnFindingCharts");

        JButton btnHistory = new JButton(getActionContainer().getHistoryAction());
        btnHistory.setName("btnHistory");

        JButton btnCopy = new JButton(copyActionListener_);
        btnCopy.setName("btnCopy");

        getDbbView().getSummaryButtons().addButton(btnExecSequence);
        getDbbView().getSummaryButtons().addButton(btnCopy);
        getDbbView().getSummaryButtons().addButton(btnExport);
        getDbbView().getSummaryButtons().addButton(btnHistory);
        getDbbView().getSummaryButtons().addButton(btnFindingCharts);
    }

    /**
     * Enables or disables the actions on the Observable view
     */
    public void setEnabled(boolean enabled) {
        getActionContainer().getDisplayAction().setEnabled(enabled);
        deselectAllAction.setEnabled(enabled);
        getActionContainer().getExecutionAction().setEnabled(enabled);
        getActionContainer().getMoveUpAction().setEnabled(enabled);
        getActionContainer().getMoveDownAction().setEnabled(enabled);
        copyActionListener_.setEnabled(enabled);
        pasteActionListener.setEnabled(true); // always available
        getActionContainer().getExportAction().setEnabled(enabled);
        findingChartAction.setEnabled(enabled);

    }

    /**
     * Method {@link org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer#appendOBs} of the observable
     * view does nothing and returns false
     */
    public boolean appendOBs(List<Integer> ls) {
        return false;
    }

    /**
     * Deletes every OB currently listed in the view from this queue in the temporary
     * schedule-items table; a store failure is only logged and the view is not refreshed by this
     * method.
     */
    public void deleteQueueItems() {
        try {
            QueueManager.deleteOBsFromQueueTable(view.getAllIds(), queue.getId(),
                    DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
        } catch (ObjectIOException e) {
            LOG.error(e);
        }
    }

    /**
     * Replaces the items of the queue and refreshes the view
     * 
     * @param queueItems
     *        list of type QueueItem
     */

    public boolean deleteAndAppendQueueItems(List<QueueItem> queueItems, int maxRows) {
        // Locks the Queue object so replacing its list, rewriting the queue table, re-sorting and
        // refreshing do not interleave with other code that synchronizes on the same queue. A
        // store failure is logged and the method still re-sorts, refreshes and returns true;
        // maxRows is passed on to QueueManager unchanged.
        synchronized (queue) {
            queue.setQueueList(queueItems);
            try {
                QueueManager.deleteAndInsertObs(queue, maxRows);
            } catch (ObjectIOException e) {
                LOG.error(e);
            }

            // fire the sorting on the JDBV
            if (getDbbView().getSortPanel() != null) {
                // Only buildOrangSort sets a sort panel in this class, and it also creates
                // rankHiddenSortWidget; the synthetic event makes the button apply the rank order
                // as if it were clicked.
                rankHiddenSortWidget.actionPerformed(new ActionEvent(this, 0, null));
            }

            // notify the view of changes in queue table
            view.sqlStartAction();
        }
        return true;
    }

    /**
     * Creates the selection criteria panel of the Queue view, restricted to the current queue
     */
    private void buildRows() {
        // Both widgets go into the panel handed to setWherePanel, so their chunks act as row
        // filters rather than shown columns.
        rowPanel = new DbbPanel("Selection Criteria", 5);

        // Hidden Qid widget

        String label_name = "Queue ID";
        String column_name = "sch_id";
        DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.scheduleItemsTableTmp, column_name, label_name,
                DbbSqlOperator.op_equal, Integer.class);
        // The filter is disabled so the view cannot be widened beyond this queue from the panel.
        queueIDTF = new DbbTextField(label_name, c, true);
        rowPanel.addWidget(queueIDTF);
        // The queue id is mapped through Config.uniqueToTableId before being compared with sch_id;
        // setDbbQueueId repeats this after setQueue.
        queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(queue.getId())));
        queueIDTF.setEnabled(false);

        label_name = "SchedPermissionType";
        column_name = "permission_type";
        c = new DbbSqlChunk(Phase2SelectStmt.schedRepPermissions, column_name, label_name, DbbSqlOperator.op_equal,
                String.class);
        // Left empty here; only the PI checkbox listener in buildCommonColumns writes to it.
        piSchedPermissionWidget = new DbbTextField(label_name, c, true);
        rowPanel.addWidget(piSchedPermissionWidget);

        getDbbView().setWherePanel(rowPanel, "North", false);
    }

    /**
     * Creates a colPanel dedicated to the Queue view with the possibility to choose and create
     * new customized views
     * 
     * @throws RemoteException
     * @throws NotBoundException
     * @throws SQLException
     */

    public DbbPanel buildCommonColumns() throws NotBoundException, MalformedURLException, SQLException, RemoteException {
        DbbPanel colPanel = new DbbPanel("Selected Columns", 5);

        String label_name = "OB name";
        String column_name = "item_name";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
                label_name)));

        // Prog id
        label_name = "Prog.ID";
        column_name = "progid";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name,
                label_name, String.class)));

        label_name = "P/P factor";
        column_name = "push_pull_rank_class";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name,
                label_name, Integer.class)));
        // PI name; selecting it restricts the permissions to type "O"
        label_name = "PI";
        column_name = "last_name";
        // Declared final so the anonymous listener below can read its selection.
        final DbbCheckBox usernameCol = new DbbCheckBox(label_name, new DbbSqlChunk(
                Phase2SelectStmt.schedRepPermissions, column_name, label_name));
        colPanel.addWidget(usernameCol);
        // While PI is selected the permission filter is set to "O", otherwise it is set to the
        // empty string, and the filter is fired in both cases so the criteria update. The listener
        // reads piSchedPermissionWidget, which buildRows creates after this panel, so the PI
        // checkbox must not fire before buildRows has run.
        usernameCol.addListener(new DbbWidgetListener() {
            public void dbbWidgetAction(DbbWidgetEvent ev) {
                if (usernameCol.isSelected()) {
                    piSchedPermissionWidget.set("O");
                    piSchedPermissionWidget.fireDbbWidgetAction();
                } else {
                    piSchedPermissionWidget.set("");
                    piSchedPermissionWidget.fireDbbWidgetAction();
                }
            }
        });

        // Target
        label_name = "Target";
        column_name = "item_name";
        DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name, label_name);
        DbbCheckBox w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

        // RA
        label_name = "RA";
        column_name = "ra";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name,
                label_name, DbaseRA.class)));
        // DEC
        label_name = "Dec";
        column_name = "dec";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name,
                label_name, DbaseDec.class)));

        // Instrument
        label_name = "Instrument";
        column_name = "instrument";
        c = new DbbSqlChunk(Phase2SelectStmt.obsDescriptionsTable, column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

        // Seeing
        label_name = "Seeing";
        column_name = "seeing";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
                column_name, label_name)));
        // Twilight
        label_name = "Twilight";
        column_name = "twilight";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
                column_name, label_name)));
        // Transp
        label_name = "Sky tran.";
        column_name = "sky_transparency";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
                column_name, label_name)));
        // Airmass
        label_name = "Airmass";
        column_name = "airmass";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
                column_name, label_name)));
        // FLI
        label_name = "FLI";
        column_name = "fli";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
                column_name, label_name)));
        // MoonDist
        label_name = "MoonDis";
        column_name = "moon_distance";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
                column_name, label_name, MoonDistance.class)));
        // Strehl
        label_name = "Strehl";
        column_name = "strehl_ratio";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable,
                column_name, label_name)));
        // Time
        label_name = "ExecTime";
        column_name = "execution_time";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
                label_name, DbbExecutionTime.class)));

        // DBB only
        // Optical element

        label_name = "Opt.elem.";
        column_name = "subtype";
        c = new DbbSqlChunk(Phase2SelectStmt.parametersTable, column_name, label_name);
        w = new DbbCheckBox(label_name, c);

        DbbSqlOperator op;
        try {
            // The operator is parsed from its text; if that throws, the error is logged and op is
            // null.
            op = new DbbSqlOperator(">");
        } catch (Exception e) {
            op = null;
            LOG.error(e);
        }
        column_name = "subtype";
        c = new DbbSqlChunk(Phase2SelectStmt.parametersTable, column_name, op, Integer.class);
        c.setValue("0");
        w.addSqlChunk(c);

        colPanel.addWidget(w);

        // Rank
        label_name = "Rank class";
        column_name = "rank_class";
        c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name);
        w = new DbbCheckBox(label_name, c);

        colPanel.addWidget(w);

        // Observation Grade
        label_name = "QC grade";
        column_name = "obs_grade";
        colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
                label_name)));
        // Finding charts
        label_name = "Finding charts";
        column_name = "fc_name";
        // Readme columns are only offered to the USD role
        if (OTAppConfig.getAppConfig().isUsdRole()) {
            // Readme Version
            label_name = "Readme vrs.";
            column_name = "version";
            c = new DbbSqlChunk(Phase2SelectStmt.readmeTable, column_name, label_name);
            w = new DbbCheckBox(label_name, c);
            colPanel.addWidget(w);
            // Readme status
            column_name = "status";
            c = new DbbSqlChunk(Phase2SelectStmt.readmeTable, column_name, "Readme status");
            w = new DbbCheckBox("Readme status", c);
            colPanel.addWidget(w);

        }

        // sID interval
        label_name = "Sidereal Min";
        column_name = "start_interval";
        c = new DbbSqlChunk(Phase2SelectStmt.sidTimeIntervalsView, column_name, label_name, DbbHHMMDateTime.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);
        label_name = "Sidereal max";
        column_name = "end_interval";
        c = new DbbSqlChunk(Phase2SelectStmt.sidTimeIntervalsView, column_name, label_name, DbbHHMMDateTime.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

        // Baseline

        label_name = "Baseline";
        column_name = "baseline_name";
        c = new DbbSqlChunk(Phase2SelectStmt.baselinesTable, column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

        // Ephemeris File
        label_name = "Ephemeris file";
        column_name = "file_name";
        c = new DbbSqlChunk(Phase2SelectStmt.ephemerisFileTable, column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);
        // User priority
        label_name = "User Pr.";
        column_name = "user_priority";
        c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksNodesTable, column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);
        // comments
        column_name = "user_comments";
        label_name = "OB comment";
        c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name, CommentType.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

        // PWV
        label_name = "PWV";
        column_name = "water_vapour";
        c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name, label_name, Integer.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

        // ATM
        label_name = "ATM";
        column_name = "atm";
        c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name, label_name, Integer.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

        // Mask status
        column_name = "mask_status";
        label_name = "Mask Status";
        c = new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name, MaskStatusType.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

        // Mask Slot
        column_name = "mask_slot_num";
        label_name = "Mask Slot";
        c = new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name, String.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

        // Mask channel
        column_name = "adp_index";
        label_name = "Mask Channel";
        c = new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name, String.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);
        // Mask barcode
        column_name = "bar_code";
        label_name = "Mask Barcode";
        c = new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name, String.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

        // Hide the internal id columns
        getDbbView().hideColumn("Queue ID");
        getDbbView().hideColumn("Run Id");
        getDbbView().hideColumn("Sched Id");
        return colPanel;
    }

    /**
     * Adds the default columns (OB id, status, container, hidden index and node id, sched id
     * and the hidden rank) to the SQL engine of the observable view
     * 
     * @throws RemoteException
     * @throws NotBoundException
     * @throws SQLException
     */

    private void generateObservableDefaultCols() throws SQLException, RemoteException, MalformedURLException,
            NotBoundException {
        DbbSqlEngine engine = getDbbView().getSqlEngine();

        // obs id
        String label_name = "OB ID";
        String column_name = "ob_id";
        DbbSqlChunk obIDChunk = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name);
        // OB ID is the label that containsOB and getObId read rows by.
        engine.addDefaultColumnsChunk(obIDChunk);

        // Obs status column
        column_name = "status";
        label_name = "Status";
        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name));

        // Container obs type with image
        column_name = "parent_type";
        label_name = "Container";
        // ContainerDataType is the class that generateContainerImageMapping gives a renderer, and
        // the create methods call that mapping first.
        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, column_name, label_name,
                ContainerDataType.class));

        // Container obs ID ( if the OB is grouped )
        String labelString = "Container ID";
        String columnNameString = "parent_id";
        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, columnNameString, labelString));

        // idx - > to the scheduler
        label_name = "idx";
        column_name = "idx";

        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, column_name, label_name,
                Integer.class));
        // Hidden by label, so the string passed here must equal the chunk's label.
        dbbView_.hideColumn(label_name);

        // node id -> from sched node to the sched edge (hidden)
        labelString = "node_id";
        columnNameString = "node_id";
        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksNodesTable, columnNameString,
                labelString, Integer.class));
        dbbView_.hideColumn(labelString);

        // sched id
        column_name = "sched_rep_id";
        label_name = "Sched Id";
        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name));

        // rank hidden column holding always the sort for the ObList view
        label_name = "Rank_hidden";
        column_name = "rank";
        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.scheduleItemsTableTmp, column_name, label_name));

    }

    /**
     * Adds the default columns (OB id, status, container, hidden index and node id and sched id)
     * to the SQL engine of the not observable view
     * 
     * @throws RemoteException
     * @throws NotBoundException
     * @throws SQLException
     */

    private void generateNotObservableDefaultCols() throws SQLException, RemoteException, MalformedURLException,
            NotBoundException {
        DbbSqlEngine engine = getDbbView().getSqlEngine();

        // obs id
        String label_name = "OB ID";
        String column_name = "ob_id";
        DbbSqlChunk obIDChunk = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name);
        engine.addDefaultColumnsChunk(obIDChunk);

        // Obs status column
        column_name = "status";
        label_name = "Status";
        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name));

        // Container obs type
        column_name = "parent_type";
        label_name = "Container";
        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, column_name, label_name,
                ContainerDataType.class));

        // Container obs ID ( if the OB is grouped )
        String labelString = "Container ID";
        String columnNameString = "parent_id";
        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, columnNameString, labelString));

        // idx - > to the scheduler
        label_name = "idx";
        column_name = "idx";

        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, column_name, label_name,
                Integer.class));
        dbbView_.hideColumn(label_name);

        // node id -> from sched node to the sched edge (hidden)
        labelString = "node_id";
        columnNameString = "node_id";
        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksNodesTable, columnNameString,
                labelString, Integer.class));
        dbbView_.hideColumn(labelString);

        // sched id
        column_name = "sched_rep_id";
        label_name = "Sched Id";
        engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name));

    }

    /**
     * Creates the images for the container mapping
     * 
     */
    private void generateContainerImageMapping() {

        // Builds a ContainerDataType from the small timelink, group and concatenation icons and
        // registers it on the table for the ContainerDataType class, which is the value class of
        // the Container default column.
        Icon group = OTAppConfig.getAppConfig().getIconGroupSmall();
        Icon timelink = OTAppConfig.getAppConfig().getIconTimeLinkSmall();
        Icon concatenation = OTAppConfig.getAppConfig().getIconConcatSmall();

        dbbView_.getTable().putColToRendererMapping(ContainerDataType.class,
                new ContainerDataType(timelink, group, concatenation));
    }

    /**
     * Builds the column panel for the Orang GUI adding rank
     * 
     * @throws RemoteException
     * @throws NotBoundException
     * @throws SQLException
     */

    public void buildOrangColumns(DbbPanel colPanel) throws NotBoundException, MalformedURLException, SQLException,
            RemoteException {
        // Rank for the scheduler
        String label_name = "Rank";
        // Adds the visible Rank column, then places the whole panel at North; this checkbox is a
        // DbbCheckBoxNoLinkToSort, unlike the plain DbbCheckBox used for the other columns.
        String column_name = "rank";
        DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.scheduleItemsTableTmp, column_name, label_name);
        DbbCheckBoxNoLinkToSort rankWidget = new DbbCheckBoxNoLinkToSort(label_name, c);
        colPanel.addWidget(rankWidget);

        // add the panel
        getDbbView().setColumnsPanel(colPanel, "North");
    }

    /**
     * This method overrides the default sorting panel and creates a hidden sorting panel with only
     * a hidden button performing the sorting according to the Rank_hidden chunk. The widget is
     * used to replace the SqlEngine sorting in DbbView and set the queue rows ordered according to
     * the order rank decided by the user
     * 
     * NOTE: this method MUST BE CALLED AFTER THE generateObservableDefaultCols
     */

    public void buildOrangSort() {
        sortObsPanel_ = new DbbPanel("Sorting Criteria", 1);

        String label_name = "Rank_hidden";
        String column_name = "rank";
        DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.scheduleItemsTableTmp, column_name, label_name);

        // Arrow button on the same table, column and label as the Rank_hidden default column, so
        // it sorts the rows by that column.
        rankHiddenSortWidget = new DbbArrowButton(label_name, c, 1);

        sortObsPanel_.addWidget(rankHiddenSortWidget);

        // Perform here the actual sorting according to the rank
        rankHiddenSortWidget.fireDbbWidgetAction();

        // Set the hidden sort panel
        getDbbView().setSortPanel(sortObsPanel_, "West");
        // The sort panel is set twice, the second time with an extra true argument.
        getDbbView().setSortPanel(sortObsPanel_, "West", true);
        // Hidden so the order cannot be changed from this panel; code still triggers the button
        // from deleteAndAppendQueueItems.
        sortObsPanel_.setVisible(false);
    }

    /**
     * Returns an array of QueueItem with obId in the appropriate order of the queue table with
     * priority and queueId
     */
    public QueueItem[] getQueueItems() {
        // Builds one QueueItem per row in current table order, with the row index as priority and
        // "O" as last argument; ids [42, 17, 99] in queue 5 give (42,5,0,"O"), (17,5,1,"O"),
        // (99,5,2,"O"). An empty view yields an empty array.
        Vector<QueueItem> queueItemVec = new Vector<QueueItem>();
        Integer[] obIds = view.getAllIds();
        for (int i = 0; i < obIds.length; i++) {
            QueueItem queueItem = new QueueItem(obIds[i], queue.getId(), i, "O");
            queueItemVec.addElement(queueItem);
        }
        QueueItem queueItems[] = new QueueItem[queueItemVec.size()];
        queueItemVec.copyInto(queueItems);
        return queueItems;
    }

    /**
     * Local class to customize Rank update in ObList. Called every time the sorting is performed.
     */
    protected class SortTerminatedListener implements DbbSortTerminatedListener {

        public SortTerminatedListener() {
        }

        /**
         * Saves the current sort in the table model so that it can be reapplied even after a moving
         * operation
         */
        public void sortTerminatedAction(DbbSortTerminated ev) {
            // After each sort the criteria are saved to the model, the table's current order is
            // read back as OB ids and pushed into the queue with sortQueueItems, then the criteria
            // are saved again; rows shown as 17, 42 reorder the queue to 17, 42.
            getDbbView().getTable().saveSortCriteriaToModel();
            LOG.debug("ot.gui.QueueItemsBView: !!!!!!! Setting sorted list");
            QueueItem[] qList = getQueueItems();
            Integer[] obIdList = new Integer[qList.length];
            for (int i = 0; i < qList.length; i++) {
                obIdList[i] = qList[i].getObId();
            }
            queue.sortQueueItems(obIdList);
            // needed to apply the new sort on the list

            getDbbView().getTable().saveSortCriteriaToModel();
        }

    }

    /**
     * Linear scan of the OB ID column over all current rows, stopping at the first match; each
     * value is cast to Integer, and any exception during the scan is logged and leaves the result
     * false.
     */
    public boolean containsOB(long obId) {
        boolean found = false;
        try {

            for (int i = 0; i < getDbbView().getRows(); i++) {
                Integer value = (Integer) getDbbView().getValueAt(i, "OB ID");
                if (obId == value.longValue()) {
                    found = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Sometimes we are updating the view from another different thread
            // and suddenly the row count becomes null
            LOG.error("the view is updated from another thread. Found default to false", e);
        }
        return found;
    }

    // From OBListener: refreshes the status of the changed OBs unless they were deleted
    public void obPropertyChange(final OBEvent event) {
        // OB ids go into a TreeSet, so duplicates collapse and the ids are sorted, e.g. [7, 3, 7]
        // becomes {3, 7}; the set and event are final so the Runnable can capture them.
        Integer[] objMgrObIds = event.getOBsId();
        final Set<Integer> obIds = new TreeSet<Integer>();
        Collections.addAll(obIds, objMgrObIds);

        // Deleted OBs are not refreshed; every other event posts refreshViewsStatus to the Swing
        // event thread with the ids and the event value. The comparison calls equals on
        // event.getValue(), so the value must be non-null.
        if (!event.getValue().equals("Delete")) {
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        view.refreshViewsStatus(obIds, event.getValue());
                    } catch (Exception e) {
                        LOG.error("", e);
                        // Thread.interrupted clears the interrupt status of the event thread after
                        // the error is logged.
                        Thread.interrupted();
                    }
                }
            };
            EventQueue.invokeLater(runnable);

        }

    }

    public void updateView(ObsBlock object, SchedRep run) {

        // With no tree view the update is dropped.
        if (tree_ != null) {
            tree_.updateView(object, run);
        }
    }

    public OTDbbView getView() {
        return view;
    }

    public ObjectContainer getObjectContainer() {
        // Returns the same wrapper as getView, typed as an ObjectContainer.
        return view;
    }

    public Queue getQueue() {
        return queue;
    }

    public void setQueue(Queue queue) {
        this.queue = queue;
    }

    /**
     * Call after setQueue so the hidden filter matches the new queue's table id.
     */
    public void setDbbQueueId() {
        // the queueId widget has to be set to the queue Id non dependant to the table
        this.queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(queue.getId())));
    }

    public DisplayOBAction getDisplayAction() {
        return displayAction;
    }

    public void setDisplayAction(DisplayOBAction displayAction) {
        this.displayAction = displayAction;
    }

    public MoveUpRowsAction getMoveUpAction() {
        return moveUpAction;
    }

    public void setMoveUpAction(MoveUpRowsAction moveUpAction) {
        this.moveUpAction = moveUpAction;
    }

    public MoveDownRowsAction getMoveDownAction() {
        return moveDownAction;
    }

    public void setMoveDownAction(MoveDownRowsAction moveDownAction) {
        this.moveDownAction = moveDownAction;
    }

    public DbbView getDbbView() {
        return dbbView_;
    }

    public JPanel getOuterPanel() {
        return outerPanel;
    }

    public void setOuterPanel(JPanel outerPanel) {
        this.outerPanel = outerPanel;
    }

    public DeselectAllAction getDeselectAllAction() {
        return deselectAllAction;
    }

    public void setDeselectAllAction(DeselectAllAction deselectAllAction) {
        this.deselectAllAction = deselectAllAction;
    }

    public ShowFindingChartsAction getFindingChartAction() {
        return findingChartAction;
    }

    public void setFindingChartAction(ShowFindingChartsAction findingChartAction) {
        this.findingChartAction = findingChartAction;
    }

    public CopyToClipboardAction getCopyActionListener() {
        return copyActionListener_;
    }

    public void setCopyActionListener(CopyToClipboardAction copyActionListener) {
        this.copyActionListener_ = copyActionListener;
    }

    public PasteToClipboardAction getPasteActionListener() {
        return pasteActionListener;
    }

    public void setPasteActionListener(PasteToClipboardAction pasteActionListener) {
        this.pasteActionListener = pasteActionListener;
    }

    public ObservableViewSelectionListener getListListener() {
        return listListener_;
    }

    public void setListListener(ObservableViewSelectionListener listListener) {
        // Each call adds another listener to the DbbView, while the field keeps only the last one.
        this.listListener_ = listListener;
        getDbbView().addListSelectionListener(listListener_);
    }

    public void setMouseListener(ObservableViewSelectionListener listListener) {
        // Adds the listener for mouse events on the DbbView without storing it.
        getDbbView().addMouseListener(listListener);
    }

    public Class<? extends StorableObject> getClassSelectedFirstOb() {
        throw new RuntimeException("method not implemented");

    }

    /**
     * Returns the array of obs selected
     */
    public Integer[] getSelectedObs() {
        Integer selectedIdsIntegers[] = getView().getSelectedIds();
        return selectedIdsIntegers;
    }

    public Integer[] getSelectedIds() {
        return getView().getSelectedIds();
    }

    public boolean isOneTypeSelectedObs() {
        throw new RuntimeException("method not implemented");

    }

    public void removeSelectedObs() {
        throw new RuntimeException("method not implemented");
    }

    public ActionContainer getActionContainer() {
        return actionContainer;
    }

    /**
     * Returns the obId in the row number specified. Returns -1 if row number is negative
     * 
     * @param selectedRow
     * @return the OB id of the row, or -1
     */
    public Integer getObId(int selectedRow) {
        // Negative rows give -1, e.g. getObId(-1) returns -1, while getObId(3) reads the OB ID
        // column of row 3 and casts it to Integer.
        Integer id = -1;
        if (selectedRow >= 0) {
            id = (Integer) getDbbView().getValueAt(selectedRow, "OB ID");
        }
        return id;
    }

    /**
     * Saves the current choice of columns in the DbbView to the user preferences
     * 
     * @param viewName
     * @param dbbView
     */
    public void saveDefaults(String viewName, DbbView dbbView) {
        // Writes each column widget's current value under label plus viewName, the keys
        // setDefaultSettings reads; saving "Seeing" with viewName "obsView" writes key
        // "SeeingobsView". The create methods read with "obsView" and "nonObsView", so callers
        // pass one of those.
        Preferences prefs = Preferences.userNodeForPackage(ObservableView.class);
        DbbPanel colPanel = dbbView.getColumnsPanel();
        DbbWidget widgetList[] = colPanel.getAllWidgets();
        for (int i = 0; i < widgetList.length; i++) {
            DbbWidget widget = widgetList[i];
            String name = widget.getLabel().getText() + viewName;
            String value = widget.get();
            prefs.put(name, value);
        }
    }

}
