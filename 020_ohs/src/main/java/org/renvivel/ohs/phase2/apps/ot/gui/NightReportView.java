/*
 * Builds and runs a Swing night report: a database-backed table of observation blocks, filtered to
 * a time window around now and to a telescope. The constructor opens a DbbSession, registers the
 * SQL join graph on a DbbSqlEngineImpl and wraps the resulting DbbView in an OTDbbView. It also
 * creates the actions that the toolbar buttons later need. The static factory then adds the
 * column, selection and sort panels, the toolbar and the outer panel, in that order, and finally
 * restores the column choices from user Preferences. OB property events from QueueManager are
 * replayed on the event dispatch thread to refresh the status of the rows shown.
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
import org.renvivel.ohs.core.dbb.client.DbbComboBox;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.DbbHHMMDateTime;
import org.renvivel.ohs.core.dbb.client.DbbISODateTextField;
import org.renvivel.ohs.core.dbb.client.DbbISODateTime;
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
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.phase2.CalibrationBlock;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.dfs.phase2.QueueItem;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.actions.CopyToClipboardAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DeselectAllAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DisplayOBAction;
import org.renvivel.ohs.phase2.apps.ot.actions.PasteToClipboardAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.wizard.OBSelectPanel;

public class NightReportView
        implements OBContainer,  QueueContainer, OBListener, TableMenuEnable, TreeViewUpdate {

	/**
	 * Shared class-level logger, used for errors in construction, OB lookups and event refreshes.
	 */
	static Logger LOG = Logger.getLogger(NightReportView.class);

    private PasteToClipboardAction pasteActionListener;
    private CopyToClipboardAction copyActionListener_;
    /**
     * Sort button created in buildSort; appendQueueItems fires it again so that a reloaded table
     * is re-sorted.
     */
    protected DbbArrowButton seqWidget;
    /**
     * Selection ("where") panel holding the time window, the telescope and the hidden permission
     * filter.
     */
    protected DbbPanel rowPanel;
    protected DbbPanel sortPanel_;
    protected DbbPanel rowObsPanel_;
    protected DbbPanel sortObsPanel_;
    private JFrame jframe;
    private JPanel outerPanel;
    /**
     * Queue given through setQueue; getSelectedOpenQueueIds and appendQueueItems dereference it,
     * so it must be set before they are called.
     */
    private Queue queue;
    private OBTreeView tree_;
    /**
     * Application wrapper around dbbView_; selection, refresh and query start go through it.
     */
    private OTDbbView view;    
    /**
     * Underlying SQL table view taken from view in initNRView; most panel-building methods reach
     * it through getDbbView().
     */
    private DbbView dbbView_;
    private ObservableViewSelectionListener listListener_;
    private ListSelectionListener treeViewClearer_;
    private DeselectAllAction deselectAllAction;
    private DisplayOBAction displayAction;
    private ShowFindingChartsAction findingChartAction;    
    private DbbTextField queueIDTF;
     private ActionContainer actionContainer;
     /**
      * Hidden text-field condition on the permission_type column; the PI column checkbox writes to
      * it.
      */
     private DbbTextField piSchedPermissionWidget;

    /**
     * The call order matters. The constructor creates the engine, view and actions. Panels must
     * exist before the toolbar and outer panel are built, and the columns panel must be filled
     * before setDefaultSettings reads its widgets. The toolbar reuses the actions made in
     * createNRActions, so these steps cannot run before the constructor has finished.
     */
    public static NightReportView createNightReport(final JFrame orangGUI,
    		final OBSelectPanel panel,
			final OBTreeView tree) {

		final NightReportView dbbView = new NightReportView(orangGUI, panel, tree);

		dbbView.createNightReportDbbPanels(panel);

		dbbView.buildStandardOrangeQueueToolBar();

		dbbView.getDbbView().buttonCustomizeDbbView();

		dbbView.buildStructureStandard();

	// Sets the default user settings
	       dbbView.setDefaultSettings(dbbView.getDbbView());

		return dbbView;
	}

    /**
     * The three builders share one try block. A checked exception in buildColPanel therefore skips
     * the rows and sort panels, and the error only appears in a dialog and is not rethrown.
     * buildColPanel runs before buildNightReportRows, so the PI checkbox listener is attached
     * before piSchedPermissionWidget is assigned. This works because the listener reads the field
     * only when it fires.
     */
    private void createNightReportDbbPanels(final OBSelectPanel selectPanel) {
		try {

			buildColPanel();
			buildNightReportRows(selectPanel);
			buildSort();

		} catch (final MalformedURLException e) {
			MsgManager.errDialog(e);
		} catch (final RemoteException e) {
			MsgManager.errDialog(e);
		} catch (final NotBoundException e) {
			MsgManager.errDialog(e);
		} catch (final SQLException e) {
			MsgManager.errDialog(e);
		}

	}

	/**
	 * Default selected columns.
	 *
	 * @throws NotBoundException
	 * @throws MalformedURLException
	 * @throws SQLException
	 * @throws RemoteException
	 */
	private void buildColPanel() throws NotBoundException, MalformedURLException, SQLException, RemoteException {
		String label_name;
		String column_name;
		DbbSqlChunk c;
		// Starts from the shared column set, then adds the execution start time as an ISO
		// date-time column.
		DbbPanel dbbPanel = buildCommonColumns();

		label_name = "Exec. start ";
		column_name = "started_time";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name,DbbISODateTime.class);
		final DbbCheckBox rankWidget = new DbbCheckBox(label_name,c);
		dbbPanel.addWidget(rankWidget);

		// Installs the finished checkbox panel; setDefaultSettings and saveDefaults later read
		// this same panel through getColumnsPanel().
		getDbbView().setColumnsPanel(dbbPanel, BorderLayout.NORTH);

	}

    /**
     * Any exception from setup is logged and shown in an error dialog, not thrown, so the caller
     * still receives an instance.
     */
    public NightReportView(final JFrame orangGUI,
    		final OBSelectPanel panel, final OBTreeView tree) {
        jframe = orangGUI;
        try {
			initNRView(tree, panel);
			createNRActions();
		} catch (final Exception e) {
			LOG.error("Cannot create view", e);
			MsgManager.errDialog("Cannot create observable view",e);
		}
	}

	/**
	 * Joins are added to the engine before it is handed to the DbbView, so queries built from
	 * column chunks on joined tables can be resolved. TreeViewClearer listens to list selection in
	 * the table. Registering with QueueManager routes OB events to obPropertyChange.
	 */
	protected void initNRView(final OBTreeView tree, final OBSelectPanel panel) throws SQLException {
        tree_ = tree;   
    	final DbbSession session = new DbbSession(OTAppConfig.getAppConfig().getUrl(), OTAppConfig.getAppConfig().getPhase2DB(),
    					OTAppConfig.getAppConfig().getDbUserName(), OTAppConfig.getAppConfig().getDbPassword(),  1000, 200);
		final DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);
    	buildDefaultNRJoins(engine);
		final DbbView dbbView = new DbbView(engine);
    	setView(new OTDbbView(dbbView));
        setDbbView(view.getDbbView()); // SQL GUI library        
        treeViewClearer_ = new TreeViewClearer(this);
        getDbbView().addListSelectionListener(treeViewClearer_ );
        QueueManager.addOBListener(this);        
        
    }
    
    
	/**
	 * Registers every join path the column and condition chunks rely on, most of them starting
	 * from the observation blocks table. Each table named by a DbbSqlChunk in this view appears
	 * here, for example targets, constraint sets, schedule edges, readme, ephemeris files and
	 * sched-rep permissions. Adding a column on a new table needs a matching join here. The
	 * boolean passed to addCompositeJoinCondition is kept as given.
	 */
	protected static void buildDefaultNRJoins(final DbbSqlEngineImpl engine) {
		String[] fromCols = null;
		String[] fromToCols = null;

		// Links each observation block to its sched-rep row through sched_rep_id, which is the
		// path to telescope, run and programme columns.
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable,
                "sched_rep_id", Phase1SelectStmt.schedRepTable, "id",
                Phase2SelectStmt.obsBlocksTable,
                Phase1SelectStmt.schedRepTable);

		// The sched-rep table joins to readme on run_id.
		final String runCols[] = { "run_id" };
		final String readmeCols[] = { "run_id" };
		engine.addCompositeJoinCondition(Phase1SelectStmt.schedRepTable,
				runCols, Phase2SelectStmt.readmeTable,
				readmeCols, true); 

		final String ephCols[] = { "ob_id" };
		// Joins the observation blocks table to the ephemeris file table on ob_id.
		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable,
				ephCols, Phase2SelectStmt.ephemerisFileTable,
				ephCols, true); 
		
		
		engine.addJoinCondition(Phase1SelectStmt.schedRepTable, "run_id",
				Phase1SelectStmt.runsTable, "id", 
				Phase1SelectStmt.schedRepTable, Phase1SelectStmt.runsTable);

		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable,
				"ob_id", Phase2SelectStmt.obsDescriptionsTable,
				"ob_id");

		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable,
				new String[] { "ob_id" },
				Phase2SelectStmt.targetsTable,
				new String[] { "ob_id" }, true);

		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable,
				new String[] { "ob_id" },
				Phase2SelectStmt.constraintSetsTable,
				new String[] { "ob_id" }, true);

		engine.addCompositeJoinCondition(Phase2SelectStmt.obsBlocksTable,
				new String[] { "ob_id" },
				Phase2SelectStmt.obsBlocksNodesTable,
				new String[] { "ob_id" }, true);

		// This chain, obsBlocks to obsBlocksNodes to schedNodes to schedEdges, is what supplies
		// the Container, Container ID and idx columns.
		engine.addCompositeJoinCondition(
				Phase2SelectStmt.obsBlocksNodesTable,
				new String[] { "node_id" },
				Phase2SelectStmt.schedNodesTable,
				new String[] { "node_id" }, true);

		engine.addCompositeJoinCondition(Phase2SelectStmt.schedNodesTable,
				new String[] { "node_id" },
				Phase2SelectStmt.schededgesTable,
				new String[] { "node_id" }, true);

		engine.addCompositeJoinCondition(Phase2SelectStmt.constraintSetsTable,
				new String[] { "baseline_id" },
				Phase2SelectStmt.baselinesTable,
				new String[] { "baseline_id" }, true);

		// Joins the standard time-interval view by matching ob_id against its ti_id column.
		engine.addJoinCondition(Phase2SelectStmt.obsBlocksTable,
				"ob_id", Phase2SelectStmt.stdTimeIntervalsView,
                                "ti_id", Phase2SelectStmt.obsBlocksTable,
				Phase2SelectStmt.stdTimeIntervalsView);

		// The sidereal interval view is joined on ob_id, which feeds the Sidereal Min/max columns.
		fromCols = new String[] { "ob_id" };
		fromToCols = new String[] { "ob_id" };
		engine.addCompositeJoinCondition(
				Phase2SelectStmt.obsBlocksTable, fromCols,
				Phase2SelectStmt.sidTimeIntervalsView,
				fromToCols, true);

		// Template signatures and their parameters hang off the observation description on ob_id
		// and ts_id; the optical element column and its subtype condition use this path.
		engine.addJoinCondition(
				Phase2SelectStmt.templateSignTable, "ob_id",
				Phase2SelectStmt.obsDescriptionsTable, "ob_id",
				Phase2SelectStmt.templateSignTable,
				Phase2SelectStmt.obsDescriptionsTable);

		engine.addJoinCondition(Phase2SelectStmt.parametersTable,
				"ts_id", Phase2SelectStmt.templateSignTable, "ts_id",
				Phase2SelectStmt.parametersTable,
				Phase2SelectStmt.templateSignTable);

		// Schedule items, schedules and the online execution sequence are linked through sch_id
		// and ob_id.
		engine.addJoinCondition(Phase2SelectStmt.scheduleItemsTable,
				"ob_id", Phase2SelectStmt.obsBlocksTable, "ob_id",
				Phase2SelectStmt.scheduleItemsTable,
				Phase2SelectStmt.obsBlocksTable);

		engine.addJoinCondition(Phase2SelectStmt.scheduleTable,
				"sch_id", Phase2SelectStmt.scheduleItemsTable,
				"sch_id", Phase2SelectStmt.scheduleTable,
				Phase2SelectStmt.scheduleItemsTable);

		engine.addJoinCondition(Phase2SelectStmt.scheduleTable,
				"sch_id", Phase2SelectStmt.onlineExecSeqTable,
				"sch_id", Phase2SelectStmt.scheduleTable,
				Phase2SelectStmt.onlineExecSeqTable);

		// The block's user_id leads to accounts and then profiles on account_id.
		engine.addJoinCondition(
				Phase2SelectStmt.obsBlocksTable, "user_id",
				Phase1SelectStmt.accountsTable, "account_id",
				Phase2SelectStmt.obsBlocksTable,
				Phase1SelectStmt.accountsTable);

		engine.addJoinCondition(Phase1SelectStmt.accountsTable,
				"account_id", Phase1SelectStmt.profilesTable,
				"account_id", Phase1SelectStmt.accountsTable,
				Phase1SelectStmt.profilesTable);

		engine.addJoinCondition(
				Phase2SelectStmt.onlineExecSeqTable, "ob_id",
				Phase2SelectStmt.obsBlocksTable, "ob_id",
				Phase2SelectStmt.onlineExecSeqTable,
				Phase2SelectStmt.obsBlocksTable);

		final String cols[] = { "ob_id" };
		engine.addCompositeJoinCondition(
				Phase2SelectStmt.obsBlocksTable, cols,
				Phase2SelectStmt.findsView, cols, true);

		engine.addCompositeJoinCondition(
				Phase2SelectStmt.obsBlocksTable, cols,
				Phase2SelectStmt.masksView, cols, true);

		// The permission table is joined on sched_rep_id; both the PI column and the hidden
		// permission_type filter use it.
		final String fromToPermissionCols[] = { "sched_rep_id"};
		engine.addCompositeJoinCondition(
				Phase2SelectStmt.obsBlocksTable, fromToPermissionCols,
				Phase2SelectStmt.schedRepPermissions,
				fromToPermissionCols, true);

	}


    private void setView(final OTDbbView view_) {
        view = view_;
    }
    
	private void setDbbView(final DbbView dbbView) {
        dbbView_ = dbbView;
        
    }
	
    /**
     * Puts the table view in the centre of a new outer panel, attaches the no-op sort listener and
     * starts with the selection-dependent actions disabled.
     */
    private void buildStructureStandard() {

	    outerPanel = new JPanel(new BorderLayout());
        outerPanel.add(getDbbView() , BorderLayout.CENTER);

        getDbbView().addSortTerminatedListener(new SortTerminatedListener());

        setEnabled(false);
	}
	
    /**
     * Runs inside the constructor, so queue is still whatever setQueue has not yet set when
     * ActionContainer receives it. Removing the start-query listener takes the summary panel's
     * default query trigger off; queries are started here through view.sqlStartAction().
     */
    protected void createNRActions() {

		actionContainer = new ActionContainer(jframe, view, queue, tree_, this);

    	deselectAllAction = new DeselectAllAction(getDbbView());
    	findingChartAction = new ShowFindingChartsAction(view,view.getJTable(), false);
    	pasteActionListener = new PasteToClipboardAction(this); // paste data to table
    	copyActionListener_ = new CopyToClipboardAction(view);
    	getDbbView().getSummaryButtons().removeStartQueryListener();
	}

    @Override
	protected void finalize() throws Throwable {
        LOG.info("FINALIZE - - ot.gui.QueueItemsBView - - FINALIZE");
        super.finalize();
    }

	/**
	 * Returns the Swing top-level ancestor cast to JFrame; it is null if the table is not yet in a
	 * window.
	 */
	public JFrame getParentFrame() {
        final Container c = getDbbView().getTopLevelAncestor();
        LOG.debug("ot.gui.QueueItemsBView: "+c);
        return (JFrame)c;
    }
    
	/**
	 * Always returns a one-element array holding the current queue's id.
	 */
	public long[] getSelectedOpenQueueIds() {
			final long[] ids = new long[1];
			ids[0] = queue.getId();
			return ids;
	}	

    /**
     * Adds copy, execute, export, history and finding-chart buttons to the summary bar. The
     * ActionContainer and the actions must already exist from createNRActions.
     */
    private void buildStandardOrangeQueueToolBar() {

		getDbbView().getSummaryButtons().addButton(
				new JButton(copyActionListener_));
		getDbbView().getSummaryButtons().addButton(
                new JButton(getActionContainer().getExecutionAction()));
		getDbbView().getSummaryButtons().addButton(
	                new JButton(getActionContainer().getExportAction()));
		getDbbView().getSummaryButtons().addButton(
				new JButton(getActionContainer().getHistoryAction()));

		getDbbView().getSummaryButtons().addButton(
                new JButton(findingChartAction));

    }

	/**
	 * Turns the display, deselect, copy, export and finding-chart actions on or off together;
	 * paste is set enabled whatever the argument.
	 */
	public void setEnabled(final boolean enabled) {

	    getActionContainer().getDisplayAction().setEnabled(enabled);
	    deselectAllAction.setEnabled(enabled);
	    copyActionListener_.setEnabled(enabled);
	    pasteActionListener.setEnabled(true); 
	    getActionContainer().getExportAction().setEnabled(enabled);
	    findingChartAction.setEnabled(enabled);

	}

	/* (non-Javadoc)
	 * @see
	 * org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer#appendQueueItems(java.
	 * util.List)
	 */
	public boolean appendQueueItems(final List<QueueItem> queueItems) {

		queue.setQueueList(queueItems);
		try {
			QueueManager.appendQueueItemsToQueue(queue);
		} catch (final ObjectIOException e) {
			LOG.error(e);
		}
		if (getDbbView().getSortPanel() != null) {
			seqWidget.actionPerformed(new ActionEvent(this, 0,null));
		}
		view.sqlStartAction();
		return true;

	}




	/**
	 * Builds a one-widget sort panel on the execution start time. Firing the button once at build
	 * time makes that sort active from the first query.
	 */
	private void buildSort() {

		final DbbPanel panel = new DbbPanel("Sorting Criteria", 1);
		String label_name;
		String column_name;
		DbbSqlChunk c;
		DbbArrowButton w;

		label_name = "Exec. start ";
		column_name = "started_time";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name);
		w = new DbbArrowButton(label_name, c, 2);
		seqWidget = w;
		panel.addWidget(w);
		w.actionPerformed(new ActionEvent(this, 0,null));

		getDbbView().setSortPanel(panel, BorderLayout.WEST, false);

	}
	/**
	 * The selection panel holds two conditions on the same started_time column, one with >= and
	 * one with <=, which together form a closed time window.
	 */
	private void buildNightReportRows(final OBSelectPanel selectPanel) {
		{
			String label_name, column_name;
			
			rowPanel = new DbbPanel("Selection Criteria", 5);
		
			label_name = "Exec. start ";
			column_name = "started_time";
			DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable,		column_name, label_name, DbbSqlOperator.getGreaterEqOperator(), DbbISODateTime.class);
			final DbbISODateTextField fromField = new DbbISODateTextField(label_name, c);
			
			
			
			label_name = "Exec. end ";
			column_name = "started_time";
			c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable,		column_name, label_name, DbbSqlOperator.getLowerEqOperator(), DbbISODateTime.class);
			final DbbISODateTextField toField = new DbbISODateTextField(label_name, c);
			
			fromField.setToolTipText("ISO date");
			
			// Window widths in minutes, read from the application config.
			final  int previousMinutes = OTAppConfig.getAppConfig().getNightRepPrevious();
			final int futureMinutes =  OTAppConfig.getAppConfig().getNightReFuture();
			
			// date range from the configured minutes before now to the configured minutes after now
			long timeMillisec = CalendarWrapper.getCalendarTimeInMilliseconds(); 
			// Converts minutes to milliseconds. For example, with 60 previous minutes the start is
			// now minus 3,600,000 ms, and with 120 future minutes the end is now plus 7,200,000
			// ms.
			String dateStart = 	Convert.longToISODateMilliSec(timeMillisec-(60000*previousMinutes));
			String dateEnd =	Convert.longToISODateMilliSec(timeMillisec+(60000*futureMinutes));
			rowPanel.addWidget(fromField);
			rowPanel.addWidget(toField);

			label_name = "Telescope";
			column_name = "tel";
			c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name, DbbSqlOperator.getEqualSqlOperator());
			final Set<String> telescopeRunsSet = OTAppConfig.getAppConfig().getTelescopeSet();
			
			// The same telescope set supplies both the stored values and the displayed labels, so
			// each entry is shown exactly as it is queried.
			final String [] telList = telescopeRunsSet.toArray(new String[telescopeRunsSet.size()]);
			final String [] telDisplayList = telescopeRunsSet.toArray(new String[telescopeRunsSet.size()]);
			final DbbComboBox telescopeSelection  = new DbbComboBox(label_name, c, telList, telDisplayList, true);
			rowPanel.addWidget(telescopeSelection);
			telescopeSelection.setToolTipText("Telescope from run");
			
			// Values are set and then fired so that the conditions take part in the first query,
			// not only appear in the fields.
			fromField.set(dateStart);
			toField.set(dateEnd);
			final String tel  = OTAppConfig.getTelescope();
			telescopeSelection.set(tel);
			fromField.fireDbbWidgetAction();
			toField.fireDbbWidgetAction();
			telescopeSelection.fireDbbWidgetAction();
			
//			 ---------   Sched_rep permission -------------
			label_name = "SchedPermissionType";
			column_name = "permission_type";
			c = new DbbSqlChunk(Phase2SelectStmt.schedRepPermissions, column_name, label_name, DbbSqlOperator.op_equal, String.class);
			piSchedPermissionWidget = new DbbTextField(label_name, c, true);
			// Added without a GUI component: the user never sees this filter, and it is driven
			// only by the PI column checkbox.
			rowPanel.addWidgetNoGui(piSchedPermissionWidget);
			

			
			
			getDbbView().setWherePanel(rowPanel, BorderLayout.NORTH, true);
			// Attached after the initial set and fire, so the startup telescope is not written
			// back to Preferences; only later user changes are saved.
			telescopeSelection.addListener(new DbbWidgetListener(){
                public void dbbWidgetAction(final DbbWidgetEvent ev) {
                	final String tel = telescopeSelection.get();
                	
                	LOG.info("saved telescope selection: "+tel);
                	saveTelDefault(tel);
                	
                }
				
			});
			
		}
	}

	// save the selected telescope as default in the  user space of the log on session
	private void saveTelDefault(final String tel) {
		 // this will find the package name automatically

		Preferences preferences = Preferences.userNodeForPackage(NightReportView.class);
		 // Save selected telescope for the night report row query
		 preferences.put( "Telescope", tel  );  
		 
	}
	/**
	 * The default column chunks are always part of the query, whatever the checkboxes say. idx,
	 * node_id and Run Id are fetched but hidden, so code such as containsOB and getObId can read
	 * them by label without the user seeing them. The checkboxes that follow make up the "Selected
	 * Columns" panel and the preference keys.
	 */
	private DbbPanel buildCommonColumns() throws NotBoundException, MalformedURLException, SQLException, RemoteException {
		String label_name, column_name;

		final Icon group = OTAppConfig.getAppConfig().getIconGroupSmall();
		final Icon timelink = OTAppConfig.getAppConfig().getIconTimeLinkSmall();
		final Icon concatenation = OTAppConfig.getAppConfig().getIconConcatSmall();

		// Container-type cells are drawn with the time-link, group and concatenation icons by
		// mapping the ContainerDataType column class to a renderer.
		dbbView_.getTable().putColToRendererMapping(ContainerDataType.class, new ContainerDataType(timelink, group,concatenation));

		final DbbSqlEngine engine =	getDbbView().getSqlEngine();
		DbbSqlChunk obIDChunk;

		label_name = "OB ID";
		column_name = "ob_id";

		// ***** extra chunks to be always included *****
		obIDChunk = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name);
		engine.addDefaultColumnsChunk(obIDChunk);
		
		
		column_name = "status";
		label_name = "Status";
		engine.addDefaultColumnsChunk(new  DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name));
		
		// container type
		column_name = "parent_type";
		label_name = "Container";
		engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, column_name, label_name, ContainerDataType.class));
		
		// container id
		String labelString = "Container ID";
		String columnNameString = "parent_id";
		engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.schededgesTable, columnNameString, labelString));
				
		// container idx
		label_name = "idx";
		column_name = "idx";
		engine.addDefaultColumnsChunk(new  DbbSqlChunk(Phase2SelectStmt.schededgesTable, column_name, label_name, Integer.class));
		dbbView_.hideColumn(label_name);

		labelString = "node_id";
		columnNameString = "node_id";
		engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksNodesTable, columnNameString, labelString, Integer.class));
		dbbView_.hideColumn(labelString);

		label_name = "Run Id";
		column_name = "run_id";
		engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name));
		dbbView_.hideColumn(label_name);

		// ******* builds the columns panel ********
		final DbbPanel colPanel = new DbbPanel("Selected Columns",
				5);
		// OB Name - TODO: check, without a join with the relative table, OB_NAME is a
		// duplicate column
		label_name = "OB name";
		column_name = "item_name";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable,
				column_name, label_name)));

		// ProgID
		label_name = "Prog.ID";
		column_name = "progid";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase1SelectStmt.schedRepTable,
				column_name, label_name, String.class)));

		// P/P factor
		label_name = "P/P factor";
		column_name = "push_pull_rank_class";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(
				Phase1SelectStmt.schedRepTable, column_name, label_name,
				Integer.class)));

		// PI
		label_name = "PI";
		column_name = "last_name";
		// The PI name comes from the permission table. Selecting the checkbox sets the hidden
		// permission_type filter to "O", and clearing it sets the filter to an empty string. Each
		// change is fired so that the next query includes or drops the condition.
		final DbbCheckBox usernameCol = new DbbCheckBox(label_name,   new  DbbSqlChunk(Phase2SelectStmt.schedRepPermissions,column_name, label_name)	);
		colPanel.addWidget(usernameCol);
		usernameCol.addListener(new DbbWidgetListener(){

                public void dbbWidgetAction(final DbbWidgetEvent ev) {
                	if (usernameCol.isSelected()) {
                		piSchedPermissionWidget.set("O");
                		piSchedPermissionWidget.fireDbbWidgetAction();
                	}
                	else {
                		piSchedPermissionWidget.set("");
                		piSchedPermissionWidget.fireDbbWidgetAction();
                	}
                
                }
				
			});
		
		
//		Target
		label_name = "Target";
		column_name = "item_name";
		DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name,
				label_name);
		DbbCheckBox w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);
		
//		RA
		label_name = "RA";
		column_name = "ra";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.targetsTable,
				column_name, label_name, DbaseRA.class)));

		// Dec
		label_name = "Dec";
		column_name = "dec";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.targetsTable,
				column_name, label_name, DbaseDec.class)));

		// Instrument
		label_name = "Instrument";
		column_name = "instrument";
        c = new DbbSqlChunk(Phase2SelectStmt.obsDescriptionsTable,
                        column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

		// Seeing
		label_name = "Seeing";
		column_name = "seeing";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(
				Phase2SelectStmt.constraintSetsTable, column_name, label_name)));

		// Twilight
		label_name = "Twilight";
		column_name = "twilight";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(
				Phase2SelectStmt.constraintSetsTable, column_name, label_name)));

		// Sky transparency
		label_name = "Sky tran.";
		column_name = "sky_transparency";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(
				Phase2SelectStmt.constraintSetsTable, column_name, label_name)));

		// Airmass
		label_name = "Airmass";
		column_name = "airmass";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(
				Phase2SelectStmt.constraintSetsTable, column_name, label_name)));

		// FLI
		label_name = "FLI";
		column_name = "fli";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(
				Phase2SelectStmt.constraintSetsTable, column_name, label_name)));

		// Moon distance
		label_name = "MoonDis";
		column_name = "moon_distance";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(
				Phase2SelectStmt.constraintSetsTable, column_name, label_name,
				MoonDistance.class)));

		// Strehl ratio
		label_name = "Strehl";
		column_name = "strehl_ratio";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(
				Phase2SelectStmt.constraintSetsTable, column_name, label_name)));

		// Execution time
		label_name = "ExecTime";
		column_name = "execution_time";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(
				Phase2SelectStmt.obsBlocksTable, column_name, label_name,
				DbbExecutionTime.class)));


		// Optical Element
		label_name = "Opt.elem.";
		column_name = "subtype";
		// This checkbox carries two chunks: the displayed subtype column and an extra condition
		// subtype > 0, set to "0". Selecting it therefore also limits rows to parameters with a
		// positive subtype.
		c = new DbbSqlChunk(Phase2SelectStmt.parametersTable, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		// only select those with subtype>0, i.e. something to display
		DbbSqlOperator op = null;
		// If the operator cannot be built the error is only logged, and the condition chunk is
		// created with a null operator.
		try {op = new DbbSqlOperator(">");}catch(final Exception e){LOG.error(e);}
		column_name = "subtype";
		c = new DbbSqlChunk(Phase2SelectStmt.parametersTable, column_name, op, Integer.class);
		c.setValue("0");
		w.addSqlChunk(c);
		colPanel.addWidget(w);

		// Rank class
		label_name = "Rank class";
		column_name = "rank_class";
		c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		//QC grade
		label_name = "QC grade";
		column_name = "obs_grade";
		colPanel.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable,
				column_name, label_name)));

		//finding charts
		label_name = "Finding charts";  
		column_name = "fc_name";  
		
		// The readme version and status columns are offered only when the config reports the Usd
		// role.
		if(OTAppConfig.getAppConfig().isUsdRole()){
			
			label_name = "Readme vrs.";
			column_name = "version";
			c = new DbbSqlChunk(Phase2SelectStmt.readmeTable, column_name, label_name);
			w = new DbbCheckBox(label_name, c);
			colPanel.addWidget(w);
			
			column_name = "status";
			c = new DbbSqlChunk(Phase2SelectStmt.readmeTable, column_name, "Readme status");
			w = new DbbCheckBox("Readme status", c);
			colPanel.addWidget(w);

	
		}

		// Sidereal interval start
		label_name = "Sidereal Min";
		column_name = "start_interval";
		c = new DbbSqlChunk(Phase2SelectStmt.sidTimeIntervalsView,
				column_name, label_name, DbbHHMMDateTime.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		// Sidereal interval end
		label_name = "Sidereal max";
		column_name = "end_interval";
		c = new DbbSqlChunk(Phase2SelectStmt.sidTimeIntervalsView,
				column_name, label_name, DbbHHMMDateTime.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		// Baseline -TODO: check, without a join with the relative table, BASELINE_NAME is a
//		 duplicate column
		label_name = "Baseline";
		column_name = "baseline_name";
		c = new DbbSqlChunk(Phase2SelectStmt.baselinesTable,
				column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);
		// File name -TODO: check, without a join with the relative table, FILE_NAME is a
//		 duplicate column
		label_name = "Ephemeris file";
		column_name = "file_name";
		// The ephemeris file table is joined on ob_id in buildDefaultNRJoins.
		c = new DbbSqlChunk(Phase2SelectStmt.ephemerisFileTable, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);
		
		
		return colPanel;
	}
	
	/**
	 * Registered in buildStructureStandard; the sort-terminated callback does nothing.
	 */
	protected class SortTerminatedListener implements
			DbbSortTerminatedListener {

		public SortTerminatedListener() {
		}

		public void sortTerminatedAction(final DbbSortTerminated ev) {
		}
	}

	/**
	 * Scans every row, unboxing the OB ID cell of each row, and stops at the first match. Any
	 * exception, for example the table changing under another thread, is logged and the result
	 * stays false.
	 */
	public boolean containsOB(final long obId) {
        boolean found = false;
        try {
	        for (int i=0;i<getDbbView().getRows();i++){
	            final Integer value = (Integer) getDbbView().getValueAt(i, "OB ID");
	            if (obId == value.longValue()){
	                found = true;
	                break;
	            }
	        }
        } catch (final Exception e) {
            LOG.error("the view is updated from another thread. Found default to false",e);
        }
        return found;
    }
 
    /**
     * The ids are copied into a TreeSet, which drops duplicates and sorts them. Delete events are
     * ignored. Other events refresh row status on the event dispatch thread, and refresh errors
     * are logged.
     */
    public void obPropertyChange(final OBEvent event) {
        final Integer[] objMgrObIds = event.getOBsId();
        final Set<Integer> obIds = new TreeSet<Integer>();
        Collections.addAll(obIds, objMgrObIds);
        if (!event.getValue().equals("Delete")) {
            final Runnable runnable = new Runnable() {

                public void run() {
                    try {
						view.refreshViewsStatus(obIds, event.getValue());
                    } catch (final Exception e) {
                        LOG.error("", e);
                        Thread.interrupted();
                    }
                }
            };
            EventQueue.invokeLater(runnable);
        }
    }

	/**
	 * Ignores both arguments and asks the tree view to update with nulls, only when a tree was
	 * supplied.
	 */
	public void updateView(final ObsBlock ob, final SchedRep run) {
		if (tree_ != null) {
			tree_.updateView(null, null);	
		}

	}

    public OTDbbView getView() {
        return view;
    }
    
    public ObjectContainer getObjectContainer(){
        return view;
    }
    
	public void setQueue(final Queue queue) {
		this.queue = queue;    
	}

	/**
	 * Copies the queue's id, converted by the config's uniqueToTableId, into the queue id field;
	 * this needs both queue and queueIDTF to be set.
	 */
	public void setDbbQueueId() {
		queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(queue.getId())));
		
	}

    public DisplayOBAction getDisplayAction() {
        return displayAction;
    }

    public void setDisplayAction(final DisplayOBAction displayAction) {
        this.displayAction = displayAction;
    }

	public DbbView getDbbView() {
		return dbbView_;
	}

	public JPanel getOuterPanel() {
		return outerPanel;
	}

	public void setOuterPanel(final JPanel outerPanel) {
		this.outerPanel = outerPanel;
	}

	public DeselectAllAction getDeselectAllAction() {
		return deselectAllAction;
	}

	public void setDeselectAllAction(final DeselectAllAction deselectAllAction) {
		this.deselectAllAction = deselectAllAction;

	}

	public ShowFindingChartsAction getFindingChartAction() {
		return findingChartAction;
	}

	public void setFindingChartAction(final ShowFindingChartsAction findingChartAction) {
		this.findingChartAction = findingChartAction;
	}

	public CopyToClipboardAction getCopyActionListener() {
		return copyActionListener_;
	}

	public void setCopyActionListener(
			final CopyToClipboardAction copyActionListener) {
		copyActionListener_ = copyActionListener;
	}

	public PasteToClipboardAction getPasteActionListener() {
		return pasteActionListener;
	}

	public void setPasteActionListener(final PasteToClipboardAction pasteActionListener) {
		this.pasteActionListener = pasteActionListener;
	}

	public ObservableViewSelectionListener getListListener() {
		return listListener_;
	}

	/**
	 * Stores the listener and also registers it for table list-selection events.
	 */
	public void setListListener(
			final ObservableViewSelectionListener listListener) {
		listListener_ = listListener;
		getDbbView().addListSelectionListener(listListener_);

	}

	/**
	 * Registers the same selection-listener object for mouse events on the table.
	 */
	public void setMouseListener(
			final ObservableViewSelectionListener listListener) {
		getDbbView().addMouseListener(listListener);

	}
	/**
	 * Returns the ids selected in the OT view wrapper.
	 */
	public Integer[] getSelectedObs() {
		
		final Integer[] selectedElList = getView().getSelectedIds();
		return selectedElList; 
	}	
	public boolean isOneTypeSelectedObs() {
		return false;
	}
	public void removeSelectedObs() {
    }
	
	public ActionContainer getActionContainer() {
		return actionContainer;
	}
	
	public CalibrationBlock  getSelectedFirstOb(){
		CalibrationBlock  firstSelectedCalBlock = null;
	        return firstSelectedCalBlock;
	}

	@Override
	public Queue getQueue() {
		return null;
	}

	@Override
	public Integer getObId(int selectedRow) {
		return (Integer)getDbbView().getValueAt(selectedRow, "OB ID");
	}

	@Override
	public boolean appendOBs(List<Integer> obIds) {
		return false;
	}
	/**
	 * Each columns-panel widget's label text is the preference key, and its current value is the
	 * fallback. On a first run nothing is stored, so the built-in defaults stay. Firing each
	 * widget applies the restored value to the query. The keys must match what saveDefaults
	 * writes.
	 */
	private void setDefaultSettings(final DbbView dbbView) {

		Preferences prefs = Preferences.userNodeForPackage(NightReportView.class);
		
		DbbPanel colPanel = dbbView.getColumnsPanel();
		DbbWidget[] widgetList = colPanel.getAllWidgets();
		for(int i =0; i < widgetList.length ; i++){
			DbbWidget widget = widgetList[i];
			String  name  = widget.getLabel().getText();
			String value = widget.get();
			String newValue = prefs.get(name, value );
			widget.set(newValue);
			widget.fireDbbWidgetAction();
		}
        
	
	}

	/**
	 * Stores the current value of each columns-panel widget under its label text, which
	 * setDefaultSettings reads back on the next start.
	 */
	public  void saveDefaults(final DbbView dbbView) {
	
			
			Preferences prefs = Preferences.userNodeForPackage(NightReportView.class); // this will find the package name automatically
			 // Save colPanel  
			DbbPanel colPanel = dbbView.getColumnsPanel();
			DbbWidget[] widgetList = colPanel.getAllWidgets();
			for(int i =0; i < widgetList.length ; i++){
					DbbWidget widget = widgetList[i];
					String  name  = widget.getLabel().getText();
					String value = widget.get();
					prefs.put( name, value  );
			}

	}

	
}
