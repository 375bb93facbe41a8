/*
 * A Swing panel that shows the items of one queue as rows of a database-browser table and lets the
 * user append, remove, reorder, mark and revert them. The static factories run a fixed sequence:
 * construct (which builds the view and the actions), build the column, row and sort panels, build
 * the tool bar, then build the outer structure, which needs the tool bar to exist already. Appends
 * and removals first write the temporary schedule-items table through QueueManager, then update
 * the in-memory Queue, then rerun the query with sqlStartAction, so the table, the Queue and the
 * displayed rows stay in step. The constructor registers the panel as an OB listener with
 * QueueManager and adds two list-selection listeners to the DbbView; these stay registered until
 * makeComponentsAavailableForGC removes them, so that method must be called when the panel is
 * discarded. The column panels, row panel and sort panels are static, so each newly built view
 * replaces the ones the previous view left in those fields.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.DbbHHMMDateTime;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSortTerminated;
import org.renvivel.ohs.core.dbb.client.DbbSortTerminatedListener;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.MoonDistance;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.CommentType;
import org.renvivel.ohs.dfs.MaskStatusType;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.actions.DumpMaskAdpAdmData;
import org.renvivel.ohs.phase2.actions.ExportBOAction;
import org.renvivel.ohs.phase2.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.CopyToClipboardAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DeselectAllAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DisplayOBAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ExecutionSequenceAction;
import org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MarkReadmeStatusAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MarkStatusAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MoveDownRowsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MoveUpRowsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OBHistoryAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OpenCommentsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.PasteToClipboardAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueItemsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.RemoveQueueItemsAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;

/**
 * provides a concrete view for queue items.
 *
 */
public class QueueItemsBView extends JPanel implements 
	QueueContainer, OBListener, TableMenuEnable, TreeViewUpdate 
{

	/**
	 * Serves as both the column label and the lookup key for getReadmeStatusColIndex and
	 * refreshReadmeStatus, so the column built in buildColumns and buildOrangColumns must use this
	 * exact string.
	 */
	private static final String README_STATUS_COLUMN = "Readme Status";
  	static Logger stdlog_ = Logger.getLogger(QueueItemsBView.class);

	/**
	 * Created in createActions; the query button of the summary bar fires it in place of the
	 * standard start-query listener.
	 */
	private Action reloadQueueItemsAction_;
	/**
	 * Kept as its concrete type because makeComponentsAavailableForGC must call unsubscribe on it.
	 */
	private ExecutionSequenceAction executionAction_;
	private Action removeAction_;
	private Action markAction_;
	private Action markReadmeAction_;
	private Action  openCommentsAction_;
	private Action exportAction_;
	private Action dumpAdpAdmDataAction_;
        /**
         * Static, so every instance shares one report window; appendOBs clears and refills it
         * whenever more than one requested OB is already queued.
         */
        private static TextDisplayWidget log_ = new TextDisplayWidget(
                                  "Append Queue Items Report");

	// A listener that pastes the contents of
	// the clipboard, which is a text description
	// of OB IDs into a table
	private PasteToClipboardAction pasteActionListener;

	// A listener that copies the content of
	// the data cell plus headers information
	// to the system clipboard
	private CopyToClipboardAction copyActionListener_;

	/**
	 * That button is required to select all the queue_items column in the queue Dbb View.
	 * 
	 */
	protected DbbArrowButton seqWidget;

	/**
	 * The button that reverts any change made to the queue composition.
	 */
	private JButton reload;

	/**
	 * Static: each call to buildColumns, buildRows or buildSort replaces these, so after several
	 * views are built they refer to the panels of the most recent one.
	 */
	protected static DbbPanel colPanel_;
	protected static DbbPanel rowPanel_;
	protected static DbbPanel sortPanel_;

// ***************************************************************************
// TO MANAGE OB classs
	protected static DbbPanel colObsPanel_;
	/**
	 * Filled only by buildOrangColumns; like the fields above, shared by all instances.
	 */
	protected static DbbPanel rowObsPanel_;
	/**
	 * Set by buildOrangSort, which hides it so the rank order cannot be changed by the user.
	 */
	protected static DbbPanel sortObsPanel_;


	/**
	 * Built by buildStructure or buildStructureStandard with the tool bar to the north and the
	 * DbbView in the centre; only the three-argument constructor adds it to this panel itself.
	 */
	private JPanel outerPanel;

	/**
	 * That's the column panel corresponding to the attribute mask status.
	 * The design of the test query template (used for the queue resurrection) requires to memorise 
	 * those references.
	 */
	private DbbCheckBox maskStatusBox;
	/**
	 * Set together with maskStatusBox and maskChannelBox by either column builder.
	 */
	private DbbCheckBox maskSlotNumBox;
	private DbbCheckBox maskChannelBox;
	/**
	 * Registered with the SQL engine as a default column, so the OB ID column is queried whether
	 * or not the user ticks anything.
	 */
	private DbbSqlChunk obIDChunk;
	
	/**
	 * Replaced by updateView(Queue) and setQueue; every database write in this class uses its id.
	 */
	protected Queue queue;
	/**
	 * May be null in principle, so removeOBs and updateView(CalibrationBlock) test it before use.
	 */
	private OBTreeView tree_;
	private OTDbbView view;
	/**
	 * Taken from view in initView; getDbbView returns it and every builder relies on it being set
	 * before they run.
	 */
	private DbbView dbbView_;
	protected JToolBar toolBar_;
	/**
	 * Kept so removeListeners can detach the same instances that initView attached.
	 */
	private TableListSelectionListener listListener_;
	private ListSelectionListener treeViewClearer_;

	/**
	 * Only enabled and disabled here; it is not placed on either tool bar.
	 */
	private DeselectAllAction	deselectAllAction;
    

  /**
   * A MoveUpRowsAction.
   */
  private MoveUpRowsAction moveUpAction;

  /**
   * A MoveDownRowsAction.
   */
  private MoveDownRowsAction moveDownAction;

	/**
	 * Display meta data about the OB
	 */
	private DisplayOBAction displayAction;

	/**
	 * Display the history of the OB (all changes)
	 */
	private OBHistoryAction obHistoryAction;

	/**
	 * Display finding chart
	 */
	private ShowFindingChartsAction findingChartAction;

	/**
	 * Set by buildQueueToolBar; carries a mouse listener that opens the status popup on press.
	 */
	private JButton markButton;
	/**
	 * Stays null unless USD.ENABLED was true when buildQueueToolBar ran.
	 */
	private JButton markReadmeButton;
	/**
	 * Created in buildRows as a disabled filter on the queue id; updateView and setDbbQueueId
	 * rewrite its value before the next query so the query returns only this queue's items.
	 */
	private DbbTextField queueIDTF;
	
	/**
	 * Builds the full panel: sequence sort, the complete tool bar and a visible Revert button.
	 */
	public static QueueItemsBView createNormalQueue(Queue newQueue, OBTreeView tree){
		QueueItemsBView queueDbbView = new  QueueItemsBView(newQueue, tree);
		// Must run before buildStructure, because the sort panel and seqWidget it creates are used
		// whenever the queue is refreshed.
		queueDbbView.createNormalDbbPanel();

		queueDbbView.buildQueueToolBar();

		queueDbbView.buildStructure();
		return queueDbbView;
	}

	/**
	 * Any exception from the three builders is shown in a dialog and not rethrown, so the caller
	 * still receives the panel.
	 */
	private void createNormalDbbPanel(){
	try {

			buildColumns();
			// the row is the same.
			buildRows();
			// Last, because buildSort fires seqWidget, which needs the columns and rows already
			// registered with the view.
			buildSort();
	} catch (Exception e) {
			MsgManager.errDialog(e);
	}
  }

	/**
	 * Builds a rank-sorted panel with the reduced tool bar; Revert is hidden because this view
	 * does not follow the sequence order.
	 */
	public static QueueItemsBView createObservableQueue(Queue newQueue, OBTreeView tree){
		QueueItemsBView queueDbbView = new  QueueItemsBView(newQueue, tree);
		queueDbbView.createOrangObservableDbbPanels();
		queueDbbView.buildStandardOrangeQueueToolBar();
		queueDbbView.buildStructureStandard();
		queueDbbView.hideRevertButton();
		return queueDbbView;
	}

	/**
	 * Unlike createNormalDbbPanel, only the four listed exception types are caught; any other
	 * exception escapes to the caller.
	 */
	private void createOrangObservableDbbPanels(){
			try {
					buildOrangColumns();
					// the row is the same.
					buildRows();
					buildOrangSort();
					// The rank sort panel is hidden by buildOrangSort; hiding the sort button as
					// well leaves no way to change the ordering from the view.
					dbbView_.hideSortButton();  
			} catch (MalformedURLException e) {
			  MsgManager.errDialog(e);
			} catch (RemoteException e){
					MsgManager.errDialog(e);
			} catch (NotBoundException e){
					MsgManager.errDialog(e);
			} catch (SQLException e){
					MsgManager.errDialog(e);
			}
	}

	/**
	 * Add a button the DbbView, that allows the order to be
	 * justified based on different criteria
	 * 
	 * @param engine Used to justify the order using different criteria.
	 */
	public void addJustifyAction(OrangEngine engine) {
		// The justify action works on the shared OTDbbView and its table; passing the engine lets
		// it rank the rows by the engine's criteria.
		Action justify = new JustifyRankingAction(
			view, view.getJTable(), false, "Justify ranking", engine);
		JButton justifyBtn = new JButton("Justify ranking");
		justifyBtn.setAction(justify);
 		// view.getDbbView() is the same object as dbbView_, so the button joins the summary bar
 		// next to Revert and the query button.
 		view.getDbbView().addSummaryButton(justifyBtn);
	}

	/**
	 * Builds the normal columns but no sort panel, so seqWidget is not assigned on this path.
	 */
	private void createOrangNonObservableDbbPanels(){
			try {
					buildColumns();
					// the row is the same.
					buildRows();
					dbbView_.hideSortButton();  
			} catch (MalformedURLException e) {
			  MsgManager.errDialog(e);
			} catch (RemoteException e){
					MsgManager.errDialog(e);
			} catch (NotBoundException e){
					MsgManager.errDialog(e);
			} catch (SQLException e){
					MsgManager.errDialog(e);
			}
		}

	/**
	 * Uses the same columns as the normal panel but without a sort panel, with the reduced tool
	 * bar and with Revert hidden.
	 */
	public static QueueItemsBView createNotObservableQueue(
		Queue newQueue,
		OBTreeView tree){
		QueueItemsBView queueDbbView = new QueueItemsBView(newQueue, tree);
		queueDbbView.createOrangNonObservableDbbPanels();
		queueDbbView.buildStandardOrangeQueueToolBar();
		queueDbbView.buildStructureStandard();
		queueDbbView.hideRevertButton();
		return queueDbbView;
	}

	/**
	 *  When we are not matching exactly the OT,
	 *  then we remove the revert button
	 */
	public void hideRevertButton(){
		 // reload is created in createActions, so this may only be called after the constructor
		 // has finished.
		 reload.setVisible(false);
	}

	/**
	 * Same panels as createObservableQueue, but keeps the full tool bar and the Revert button.
	 */
	public static QueueItemsBView createObservableWizardQueue(Queue newQueue, OBTreeView tree){
		QueueItemsBView queueDbbView = new  QueueItemsBView(newQueue, tree);
		queueDbbView.createOrangObservableDbbPanels();
		queueDbbView.buildQueueToolBar();
		queueDbbView.buildStructureStandard();
		return queueDbbView;
	}

	/**
	 * Builds the same rank-sorted panels and full tool bar as createObservableWizardQueue.
	 */
	public static QueueItemsBView createNotObservableWizardQueue(
		Queue newQueue,
		OBTreeView tree)
	{
		QueueItemsBView queueDbbView = new QueueItemsBView(newQueue, tree);
		queueDbbView.createOrangObservableDbbPanels();
		queueDbbView.buildQueueToolBar();
		queueDbbView.buildStructureStandard();
		return queueDbbView;
	}

	/**
	 * Simply initialises the data and creates the actions.
	 */
	public QueueItemsBView(Queue newQueue, OBTreeView tree){
		// The assertion runs only when assertions are enabled; otherwise a null queue or tree is
		// passed on to initView.
		assert(newQueue!=null && tree!=null):MsgManager.errmsg(
			"queue must be not null"
		);
			try {
					// initView must precede createActions, because the actions are built around
					// view, tree_ and queue, which initView sets.
					initView(newQueue, tree);
					createActions();
			} catch (Exception e){
				// A failure here is reported in a dialog rather than thrown, so the constructor
				// always returns an instance.
				MsgManager.errDialog(e);
			}
	}

	/**
	 * MaskTracker's queue browsers (the older views' names): the engine, view and tables they
	 * query, the OB order changed but not yet saved, the execution sequence beside them.
	 */
	protected DbbSqlEngine engine_;
	/**
	 * Another reference to the same OTDbbView as view, set by the three-argument constructor.
	 */
	protected OTDbbView view_;
	/**
	 * Copied from BrowserConfig by the three-argument constructor; si_table takes the temporary
	 * schedule-items table si_tmp.
	 */
	protected DbbSqlTable ob_table, od_table, ts_table, tp_table, cs_table, sr_table, si_table,
		eu_table, masks_table, obsblk_masks_table;
	/**
	 * Set through setOrderDirtyFlag and read through isOutOfOrder; appendOBsWithoutMessge clears
	 * it after a successful append.
	 */
	protected boolean _orderDirtyFlag = false;
	protected OTQueueBrowserView execSequence_;

	/**
	 * A queue browser laid out in this panel (MaskTracker's): the subclass builds its columns,
	 * rows, sort and tool bar; execSequence is the execution sequence shown with it. Given no tree
	 * view (MaskTracker's browsers), it displays OBs in one of its own.
	 */
	public QueueItemsBView(Queue newQueue, OBTreeView tree, OTQueueBrowserView execSequence){
		// Delegates to the two-argument constructor, so the view, listeners and actions already
		// exist when the following lines run.
		this(newQueue, tree != null ? tree : new OBTreeView());
		execSequence_ = execSequence;
		// dbbView_ was set by initView during the delegated call, so its engine is available here.
		engine_ = dbbView_.getSqlEngine();
		view_ = view;
		ob_table = BrowserConfig.ob;
		od_table = BrowserConfig.od;
		ts_table = BrowserConfig.ts;
		tp_table = BrowserConfig.tp;
		cs_table = BrowserConfig.cs;
		sr_table = BrowserConfig.sr;
		si_table = BrowserConfig.si_tmp;
		eu_table = BrowserConfig.eu;
		masks_table = BrowserConfig.masks_table;
		obsblk_masks_table = BrowserConfig.obsblk_masks_table;
		// Runs the same build sequence as createNormalQueue, except that the tool bar comes from
		// the overridable buildToolBar and the outer panel is added to this panel at its centre.
		createNormalDbbPanel();
		buildToolBar();
		buildStructure();
		setLayout(new BorderLayout());
		add(outerPanel, BorderLayout.CENTER);
	}

	/**
	 * Hook for subclasses; by default it builds the full queue tool bar.
	 */
	protected void buildToolBar() {
		buildQueueToolBar();
	}

	public void startQuery() {
		// Reruns the browser query, refreshing the rows from the queue's schedule-items table.
		view.sqlStartAction();
	}

	/** The OB ids of the selected rows; an OB on several rows once unless allowDuplicate. */
	public long[] getSelectedOBIDs(boolean allowDuplicate) {
		// With allowDuplicate the view reports every selected OB id; otherwise the ids come from
		// the selected rows through getOBIDs.
		return allowDuplicate ? view.getAllSelectedOBIds() : view.getOBIDs(view.getSelectedRows());
	}

	public void setOrderDirtyFlag(boolean newValue) {
		// Callers mark the queue order as changed but not yet saved.
		_orderDirtyFlag = newValue;
	}

	protected boolean isOutOfOrder() {
		return _orderDirtyFlag;
	}

	/**
	 * Order matters: the OTDbbView must exist before dbbView_ is read from it, and the listeners
	 * are added to that same DbbView.
	 */
	private void initView(Queue newQueue, OBTreeView tree)
		throws java.sql.SQLException
	{
		queue = newQueue;
		tree_ = tree;
		view = new OTDbbView();
		dbbView_ = view.getDbbView();
		listListener_ = new TableListSelectionListener(this);
		getDbbView().addListSelectionListener(listListener_);
		treeViewClearer_ = new TreeViewClearer(this);
		getDbbView().addListSelectionListener(treeViewClearer_);
		getDbbView().getTable().removeSortListener();
		// Registers this panel in QueueManager's listener list, which keeps it reachable until
		// removeListeners drops it.
		QueueManager.addOBListener(this);
	}


	/**
	 * Adds the text view action to the given frame.
	 *
	 */
	public void addDisplayTextAction(JFrame frame)
	{
	  // Both the title and the name passed for the text view are the queue name.
	  getDbbView().addDisplayTextAction(frame, "Text View",
		queue.getName(), queue.getName());
	}


	/**
	 * Adds the text view action to the given component.
	 *
	 */
	public void addDisplayTextAction(JComponent comp)
	{
	  getDbbView().addDisplayTextAction(comp, "Text View",
		queue.getName(), queue.getName());
	}


	/**
	 * Sets the layout manager for the pane, organization window,
	 * internal frame and calls the addListener method.
	 */
	private void buildStructure(){
		// Wraps the tool bar and the DbbView in outerPanel and listens for sort completions, which
		// copy the new row order into the queue.
		outerPanel = new JPanel( new BorderLayout() );
		outerPanel.add( toolBar_, BorderLayout.NORTH);
		outerPanel.add( getDbbView(), BorderLayout.CENTER);
		getDbbView().addSortTerminatedListener(
			new SortTerminatedListener());
		addDisplayTextAction(view.getJTable());
		// All actions start disabled; callers must call setEnabled(true) to turn them on.
		setEnabled(false);
	}

	/**
	 * Sets the layout manager for the pane, organization window,
	 * internal frame and calls the addListener method.
	 */
	private void buildStructureStandard(){
		// Same layout, sort listener and initial disabled state as buildStructure; kept as a
		// separate method for the reduced and wizard panels.
		outerPanel = new JPanel( new BorderLayout());
		outerPanel.add( toolBar_, BorderLayout.NORTH);
		outerPanel.add( getDbbView(), BorderLayout.CENTER);
		getDbbView().addSortTerminatedListener(new SortTerminatedListener());
		addDisplayTextAction(view.getJTable());
		setEnabled(false);
	}

  /**
   * Delete OB from Queue and reinsert them (after some re-ordering action,
   * like Up and Down keys.
   *
   */
  public void saveQueue(Queue queue){
  	// remove old object
	 	deleteQueueItems();
		// append all the objects
		appendQueueItems(queue.getQueueList());
  }

	/**
	 * Builds every action once per instance; the tool bar builders later pick a subset, while
	 * setEnabled still toggles them all.
	 */
	private void createActions()
	{
		deselectAllAction = new DeselectAllAction(getDbbView());

    // The move actions take the queue so they can reorder its items along with the table rows.
    moveUpAction = new MoveUpRowsAction(view, queue);
    moveDownAction = new MoveDownRowsAction(view, queue);

    displayAction = new DisplayOBAction( view, tree_ );
    obHistoryAction = new OBHistoryAction( view );
    findingChartAction = new ShowFindingChartsAction(
    	Media.DBASE, view, view.getJTable(), false);

    pasteActionListener = new PasteToClipboardAction(this);
    executionAction_ = new ExecutionSequenceAction(
      view, view.getJTable(), "Execution Sequence");

    removeAction_ = new RemoveQueueItemsAction(this);
    dumpAdpAdmDataAction_ = new DumpMaskAdpAdmData(
    view,  view.getJTable() );

    openCommentsAction_ =  new OpenCommentsAction(this);

    exportAction_ = new ExportBOAction(
      Media.DBASE, view, view.getJTable(), "Export...", true);

    copyActionListener_ = new CopyToClipboardAction(view);
    markAction_ = new MarkStatusAction();
    markReadmeAction_ = new MarkReadmeStatusAction();

    // Revert is added to the summary bar and stays disabled until setEnabled(true) is called.
    reload = new JButton("Revert");
    getDbbView().addSummaryButton(reload);
    // Each press creates a ReloadQueueAction through ReloadActionListener, reverting the queue to
    // what was saved.
    reload.addActionListener(new ReloadActionListener(this));
    // remove the normal listener
    getDbbView().getSummaryButtons().removeStartQueryListener();
    reload.setEnabled(false);

	// the query button reloads the queue items instead
	reloadQueueItemsAction_ = new ReloadQueueItemsAction(this);
	// The query button keeps its place but, with its standard listener removed, now fires
	// reloadQueueItemsAction_.
	JButton queryButton = getDbbView().getSummaryButtons().getQueryButton();
	queryButton.addActionListener(reloadQueueItemsAction_);
	}

	/**
	 * Public method for deleting OBs from the Dbb view, the object itself and the Dbbtable
	 * for the queue.
	 */

	public void removeOBs(Integer[] selectedOBIDs)
	 {
		// Unboxes the ids one by one; a null element throws NullPointerException before anything
		// is deleted.
		long[] ids = new long[selectedOBIDs.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = selectedOBIDs[i].longValue();
		}
		removeOBs(ids);
	 }

	/**
	 * Deletes from the database table first, then from the view, then from the Queue; if the table
	 * delete throws, the view and the Queue are left unchanged.
	 */
	public void removeOBs(long[] selectedOBIDs)
	 {
		 try {
			QueueManager.deleteOBsFromQueueTable(
				selectedOBIDs,
				queue.getId(),
				DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
			view.removeSelectedOBs(selectedOBIDs);
			queue.removeQueueItems(selectedOBIDs);
			// If the OB shown in the tree view was among those removed, the tree is cleared; the
			// method returns at the first match since one clear is enough.
			if(tree_!=null && tree_.getOB()!=null) {
				for(int i=0; i < selectedOBIDs.length; i++) {
					if(tree_.getOB().getId() == selectedOBIDs[i]) {
						tree_.updateView(null);
						return;
					}
				}
			}

		} catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
			// The error is shown relative to the table; nothing else is rolled back or retried.
			ErrorMessages.announceIOError(view.getJTable(), e);
		}
	}
	
	/**
	 * Writes the new readme status into every row whose Run Id equals runId, and does nothing when
	 * the readme status column is absent.
	 */
	public void refreshReadmeStatus(long runId, String status){
		int colIndex = getReadmeStatusColIndex();
		if (colIndex == -1){
			return;
		}else{	
			// Run Id is hidden but still queried as a default column, which is what lets these
			// rows be found by run.
			int[] rows = getDbbView().getRowsFromColumnName(new Long(runId), "Run Id");
			for (int i=0; i<rows.length; i++){
				view.setValueAt(status,rows[i],README_STATUS_COLUMN);
			}
		}
	}
	
	/**
	 * Returns -1 when the column is absent, otherwise its column-model index plus one; for
	 * example, a column at index 2 gives 3. refreshReadmeStatus only compares the result with -1.
	 */
	public int getReadmeStatusColIndex(){
		JTable table = getDbbView().getTable().getTable();
		TableColumnModel tblMdl = table.getColumnModel();
		try{
			// getColumnIndex throws IllegalArgumentException when no column has this identifier,
			// which the catch turns into -1.
			int colIndex = tblMdl.getColumnIndex(README_STATUS_COLUMN);
			colIndex++;
			return colIndex;
		}catch(IllegalArgumentException e){
			return -1;
		}
	}

  /**
   * Removes all the buttons from the tool bar.
   */
	private void removeToolBarButtons() {
		// getComponentAtIndex returns null once the tool bar is empty, ending the loop; every
		// component is cast to JButton, so a separator or other non-button component would throw
		// ClassCastException.
		while(toolBar_.getComponentAtIndex(0) != null) {
			JButton c = (JButton) toolBar_.getComponentAtIndex(0);
			if(c != null) {
				toolBar_.remove(c);
			}
		}
	}

	/**
	 * To check a memory leak part
	 */
	@Override
	public void finalize() throws Throwable {
		// Runs only when the garbage collector finalizes the panel, so the printed line confirms
		// that an instance was actually freed.
		System.out.println(
			"FINALIZE - - ot.gui.QueueItemsBView - - FINALIZE");
		super.finalize();
	}
	/**
	 * Undoes the registrations made in initView, using the listener instances kept in fields.
	 */
	private void removeListeners() {
		getDbbView().removeListSelectionListener(
			listListener_);
		getDbbView().removeListSelectionListener(
			treeViewClearer_);
		// Without this step QueueManager keeps a reference to the panel and keeps calling
		// obPropertyChange on it.
		QueueManager.removeOBListener(this);
	}

	/**
	 * Call when the panel is discarded: it detaches the glass pane listener, empties the tool bar,
	 * drops the selection and OB listeners and unsubscribes the execution sequence action.
	 */
	public void makeComponentsAavailableForGC() {
		getDbbView().removeGlassPaneMouseListener();
		removeToolBarButtons();
		removeListeners();
		executionAction_.unsubscribe();
	}

	public JFrame getParentFrame()
	{
		// Returns null when the view is not yet inside a window; a top-level ancestor that is not
		// a JFrame makes the cast throw ClassCastException.
		Container c = getDbbView().getTopLevelAncestor();
		stdlog_.debug("ot.gui.QueueItemsBView: " + c);
		return (JFrame) c;
	}


	/**
	 * returns the id of the selected queue.
	 */
	public long[] getSelectedOpenQueueIds(){
		// Always one element, this panel's queue id, regardless of which rows are selected.
		long[] ids = new long[1];
		ids[0] = queue.getId();
		return ids;
	}

	/**
	 * Builds the full tool bar; JToolBar.add(Action) returns the button it creates, which is why
	 * the mark buttons can be kept and given mouse listeners.
	 */
	protected void buildQueueToolBar() {
		// toolbar
		toolBar_ = new JToolBar();

		toolBar_.add(displayAction);
		addFirstBunchButtons();
		markButton =  toolBar_.add(markAction_);
		// The mark button opens the status menu on mouse press, listing the CalibrationBlock mark
		// labels.
		MouseListener popupListener = new PopupListener();
		markButton.addMouseListener(popupListener);		
		
		// The readme-status button and its menu exist only when USD.ENABLED is set; otherwise
		// markReadmeButton stays null.
		if(AppConfig.getAppConfig().getBoolean("USD.ENABLED")) {
			markReadmeButton = toolBar_.add(markReadmeAction_);
			popupListener = new PopupReadmeStatusListener ();
			markReadmeButton.addMouseListener(popupListener);
		}
		
		toolBar_.add(removeAction_);
		toolBar_.add(openCommentsAction_);

		addMoveButtons();


		toolBar_.add(executionAction_);

		toolBar_.add(copyActionListener_);
		toolBar_.add(pasteActionListener);
	toolBar_.add(exportAction_);

		toolBar_.add(obHistoryAction);
		toolBar_.add(findingChartAction);

	}

	/**
	 * The reduced tool bar omits display, mark, remove, comments, move, paste and the
	 * Revert-related controls; those actions still exist and setEnabled still toggles them.
	 */
	private void buildStandardOrangeQueueToolBar() {
		// toolbar
		toolBar_ = new JToolBar();

		toolBar_.add(executionAction_);
		toolBar_.add(copyActionListener_);
		toolBar_.add(exportAction_);
		toolBar_.add(obHistoryAction);
		toolBar_.add(findingChartAction);

	}


  /**
   * Adds nothing, so buildQueueToolBar goes straight from the display button to the mark button.
   */
  private void addFirstBunchButtons()
  {
  }

  private void addMoveButtons()
  {
    // Up then down, placed after remove and comments on the full tool bar.
    toolBar_.add( moveUpAction );
    toolBar_.add( moveDownAction );
  }
  /**
   * Sets whether or not this component is enabled.
   */
  public void setEnabled( boolean enabled )
  {
	// Only the actions and the Revert button change state; the panel's own enabled flag is not set
	// here.
	displayAction.setEnabled( enabled);
	// The mark actions follow the enabled state only when USD.ENABLED is set; otherwise they keep
	// whatever state they had.
	if (AppConfig.getAppConfig().getBoolean("USD.ENABLED")) {
	markAction_.setEnabled( enabled);
	}
	if (AppConfig.getAppConfig().getBoolean("USD.ENABLED")) {
	markReadmeAction_.setEnabled( enabled);
	}
	// With CCS.MASKTRACKER.ENABLED set, the comments action is left as it is.
	if(!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
	openCommentsAction_.setEnabled( enabled );
	}

	deselectAllAction.setEnabled(enabled);
    executionAction_.setEnabled( enabled);
	moveUpAction.setEnabled( enabled);
	moveDownAction.setEnabled( enabled );
	copyActionListener_.setEnabled( enabled);
	// paste is always available
	pasteActionListener.setEnabled( true);
	// Revert follows the same state, so it can only be pressed while the view is enabled.
	reload.setEnabled(enabled);    
	exportAction_.setEnabled(enabled);
	    obHistoryAction.setEnabled( enabled);
	    findingChartAction.setEnabled( enabled);
  }

	public Action getReloadQueueItemsAction() {
		return reloadQueueItemsAction_;
	}

	public Action getExecutionAction() {
				return executionAction_;
	}

	public Action getRemoveAction() {
		return removeAction_;
	}

	public Action getMarkAction() {
			return markAction_;
	}

	public Action getOpenCommentsAction() {
			return openCommentsAction_;
	}

	public Action getExportAction() {
			return exportAction_;
	}

	public Action getDumpAdpAdmDataAction() {
			return dumpAdpAdmDataAction_;
	}

	/**
	 * Sets the new queue and reloads its items into the view.
	 */
	public void updateView(Queue newQueue) throws SQLException
	{
		// The new queue takes effect in every later database write, not only in the query that
		// follows.
		queue = newQueue;
		// The disabled Queue ID filter gets the new queue's id through uniqueToTableId, so the
		// next query returns this queue's items.
		queueIDTF.set(new Long(Config.getCfg().
						uniqueToTableId(queue.getId())));
		// Resetting the sort panel and firing seqWidget again restores the sequence order before
		// the query runs.
		if (getDbbView().getSortPanel() != null){
			getDbbView().getSortPanel().reset();
			seqWidget.actionPerformed(new ActionEvent(this, 0, null));
		}
		// The query runs last, after the filter and the sort order have been set.
		view.sqlStartAction();

	}

	/**
	 * Append OBs to the Execution sequence view
	 */
	 public void appendOBtoES() {
		ExecutionSequenceBView execView;
		// Uses the shared ExecutionSequenceBView instance, so OBs from any queue panel end up in
		// the same execution sequence.
		execView = ExecutionSequenceBView.getInstance();
		// All selected OB ids are passed on, including ids selected on more than one row.
		execView.appendOBs(view.getAllSelectedOBIds());
	}

	/**
	 * Appends the given OBs to the Queue and
	 * automatically propagates the changes to the table display.
	 * OBs already in the queue are reported to the user.
	 *
	 * @return true  if at least one OB was appended
	 *         false otherwise
	 */
	public boolean appendOBs(long[] obIds)
	{
		// For example, with OB 5 already queued and input [5, 7, 7, 9], 5 is counted as a failure,
		// 7 is kept once and 9 once; [7, 9] is appended, one warning names 5, and the result is
		// true.
		int j;
		int i = 0;
		Vector<Long> setOBIDs = new Vector<Long>();
		int option = -1;
		StringBuffer messageBuffer = new StringBuffer();
		int numFailed = 0;
		for (j = 0; j < obIds.length; j++) {
			stdlog_.debug("OB IDs " + obIds[j]);
			// Already-queued ids are collected for the warning; repeats within obIds are dropped
			// silently and are not counted as failures.
			if ( queue.inQueueItems(obIds[j])) {
				if ( numFailed >= 1)messageBuffer.append( "\n");
				messageBuffer.append(
					Config.getCfg().uniqueToTableId(obIds[j]));
				numFailed++;
			}
			else if ( !setOBIDs.contains(new Long(obIds[j]) )) {
				setOBIDs.addElement(new Long(obIds[j]));
				// The queue is flagged as updated as soon as one new id is found, even if the
				// database append below later fails.
				queue.setUpdate(true);
			}
		}
		if(setOBIDs.size() > 0) {
			try {
				long[] uniqueobIds = new long[setOBIDs.size()];
				for(i = 0; i < uniqueobIds.length; i++) {
					Long id = setOBIDs.elementAt(i);
					uniqueobIds[i] = id.longValue();
				}
				// Writes the new ids to the database, passing the ids already queued and the
				// current number of displayed rows.
				QueueManager.appendObsToQueue(
					queue, queue.getAllUniqueOBIds(), uniqueobIds,
																getDbbView().getRows());
				// The Queue is updated only after the database write succeeded; the OB types come
				// from the ObjectManager.
				queue.appendQueueItems(uniqueobIds,
	ObjectManager.getObjectManager().getTypes(uniqueobIds));
				// Resetting the sort and firing seqWidget puts the table back into sequence order
				// so the new items appear at the end.
				if (getDbbView().getSortPanel() != null){
					getDbbView().getSortPanel().reset();
					seqWidget.actionPerformed(new ActionEvent(this, 0, null));
				}
				view.sqlStartAction();
			} catch(ObjectIOException e) {
				stdlog_.error(e);
				setOBIDs.clear();
			}
		}
		// One duplicate gives a modal warning with its id; several give the shared report window
		// listing each id on its own line.
		if(numFailed == 1)
		{
			String message = "OB " + messageBuffer.toString() +
			                 " already inserted into the Queue";

			JOptionPane.showMessageDialog(null, message, "Warning",
				JOptionPane.WARNING_MESSAGE);
		}
		if(numFailed > 1)
		{
			log_.clearTextArea();

			String message = "The following OBS are already inserted into "
			                 + "the queue" + "\n" + messageBuffer.toString();
			log_.setTextArea(message);
			log_.setVisible(true);
		}

		// True only when at least one new OB was queued. It is false for empty input, when every
		// ID was a duplicate, or when the database append failed.
		if(setOBIDs.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * As appendOBs, but OBs already in the queue are left out without a word (MaskTracker appends
	 * the same OBs to the three browsers of one queue).
	 */
	public boolean appendOBsWithoutMessge(long[] obIds)
	{
		// Builds the same unique list as appendOBs but ignores ids already in the queue without
		// counting them; the queue is flagged as updated as soon as one new id is found.
		Vector<Long> setOBIDs = new Vector<Long>();
		for (int j = 0; j < obIds.length; j++) {
			if (!queue.inQueueItems(obIds[j]) && !setOBIDs.contains(new Long(obIds[j]))) {
				setOBIDs.addElement(new Long(obIds[j]));
				queue.setUpdate(true);
			}
		}
		// Nothing new to add: returns false without touching the database.
		if (setOBIDs.size() == 0) {
			return false;
		}
		long[] uniqueobIds = new long[setOBIDs.size()];
		for (int i = 0; i < uniqueobIds.length; i++) {
			uniqueobIds[i] = setOBIDs.elementAt(i).longValue();
		}
		try {
			// Unlike appendOBs, the position passed is the length of the queue's item list rather
			// than the number of displayed rows.
			QueueManager.appendObsToQueue(queue, queue.getAllUniqueOBIds(), uniqueobIds,
				queue.getQueueList().length);
			queue.appendQueueItems(uniqueobIds,
				ObjectManager.getObjectManager().getTypes(uniqueobIds));
			// The appended order is taken as saved, so the order dirty flag is cleared.
			setOrderDirtyFlag(false);
			if (getDbbView().getSortPanel() != null) {
				getDbbView().getSortPanel().reset();
				seqWidget.actionPerformed(new ActionEvent(this, 0, null));
			}
			startQuery();
		} catch (ObjectIOException e) {
			stdlog_.error(e);
			// The queue is already flagged as updated, but the database and the Queue list are
			// unchanged.
			return false;
		}
		return true;
	}

	/**
	 * Deletes from the temporary schedule-items table every OB currently shown in the view; an
	 * error is only logged.
	 */
	public void deleteQueueItems()
	{
		try {
			QueueManager.deleteOBsFromQueueTable(
				view.getAllOBIds(), queue.getId(),
				DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
		} catch(ObjectIOException e) {
			stdlog_.error(e);
		}
	}

	public boolean appendQueueItems(QueueItem[] queueItems)
	{
		// The Queue's list is replaced before the database insert, so it holds the new items even
		// when the insert fails, which is only logged.
		queue.setQueueList(queueItems);
		try {
			QueueManager.appendQueueItemsToQueue(queue);
		} catch(ObjectIOException e) {
			stdlog_.error(e);
		}
		// Fires seqWidget without resetting the sort panel first, unlike appendOBs and updateView;
		// returns true in every case.
		if (getDbbView().getSortPanel() != null){
			seqWidget.actionPerformed(new ActionEvent(this, 0, null));
		}
		view.sqlStartAction();
		return true;
	}

	/**
	 * Same as appendQueueItems, but QueueManager deletes and reinserts the queue's rows in one
	 * call; an error is only logged and the result is always true.
	 */
	public boolean deleteAndAppendQueueItems(QueueItem[] queueItems){
		queue.setQueueList(queueItems);
		try {
			QueueManager.deleteAndInsertObs(queue);
		} catch(ObjectIOException e) {
			stdlog_.error(e);
		}
		if (getDbbView().getSortPanel() != null){
			seqWidget.actionPerformed(new ActionEvent(this, 0, null));
		}
		view.sqlStartAction();
		return true;
	}

  /**
   * Add every checkbox of the column panel and the sql chunk
   * to the columns panel. All chunkd an checkboxes are defined
   * as String.
   */
	protected void buildColumns()
		 throws java.rmi.NotBoundException,
		java.net.MalformedURLException,
		 java.sql.SQLException,
		 java.rmi.RemoteException
	{
		// Registers three default columns (OB ID, Status, Run Id) with the SQL engine, then fills
		// the static column panel with check boxes the user can tick, each tied to a table column.
		String label_name;
		String column_name;
		DbbSqlChunk c;
		DbbCheckBox w;

		label_name = "OB ID";
		column_name = "ob_id";
		obIDChunk = new DbbSqlChunk(
			BrowserConfig.ob,
			column_name,
			label_name
		);
		// The default chunks go to the engine directly, so they are in every query independent of
		// any check box.
		DbbSqlEngine engine = getDbbView().getSqlEngine();
		engine.addDefaultColumnsChunk(obIDChunk);

		column_name = "status";
		label_name = "Status";
		engine.addDefaultColumnsChunk(
		 new DbbSqlChunk( BrowserConfig.ob, column_name, label_name )
		);

		column_name = "run_id";
		label_name = "Run Id";
		engine.addDefaultColumnsChunk(
		 new DbbSqlChunk( BrowserConfig.sr, column_name, label_name )
		);

		// The panel is replaced on each call, so a second view built this way takes over the
		// static field.
		colPanel_ = new DbbPanel("Selected Columns", 7);

		label_name = "OB Name";
		column_name = "item_name";
		colPanel_.addWidget(new DbbCheckBox(
			label_name,
			new DbbSqlChunk(BrowserConfig.ob, column_name, label_name)));

		column_name = "userComments";
		label_name = "OB Comment";
		c = new DbbSqlChunk(BrowserConfig.ob, column_name, label_name, CommentType.class);
		w = new DbbCheckBox(label_name, c);
		colPanel_.addWidget(w);

		column_name = "inst_comments";
		label_name = "Inst Comment";
		c = new DbbSqlChunk(BrowserConfig.ob, column_name, label_name, CommentType.class);
		w = new DbbCheckBox(label_name, c);
		colPanel_.addWidget(w);

		label_name = "ProgID";
		column_name = "progid";
		colPanel_.addWidget(new DbbCheckBox(
			label_name,
			new DbbSqlChunk(BrowserConfig.sr, column_name, label_name,
				String.class)));

		label_name = "LastName";
		column_name = "last_name";
		// The fourth argument is an SQL expression around the column; rtrim drops trailing blanks
		// from last names.
		c = new DbbSqlChunk(BrowserConfig.profiles, column_name, label_name, "rtrim(@column@)");
		w = new DbbCheckBox(label_name, c);
		colPanel_.addWidget(w);

		label_name = "Target";
		column_name = "item_name";
		c = new DbbSqlChunk(BrowserConfig.tp, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel_.addWidget(w);

		label_name = "RA";
		column_name="ra";
		colPanel_.addWidget(new DbbCheckBox(
			label_name,
			new DbbSqlChunk(
			BrowserConfig.tp,
			column_name, label_name, DbaseRA.class)));

		label_name = "Dec";
		column_name = "dec";
		colPanel_.addWidget(new DbbCheckBox(
			label_name,
			new DbbSqlChunk(
				BrowserConfig.tp, column_name, label_name, DbaseDec.class)));

		label_name = "Instrument";
		column_name = "instrument";
		c = new DbbSqlChunk(BrowserConfig.od, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel_.addWidget(w);

		label_name = "UsrP";
		column_name = "userPriority";
		c = new DbbSqlChunk(BrowserConfig.ob, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel_.addWidget(w);

		label_name = "Templ";
		column_name = "item_name";
		c = new DbbSqlChunk(BrowserConfig.ts, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel_.addWidget(w);

		label_name = "Seeing";
		column_name = "seeing";
		colPanel_.addWidget(new DbbCheckBox(
			label_name,
			new DbbSqlChunk(
				BrowserConfig.cs, column_name, label_name)));

		label_name = "SkyTran";
		column_name = "sky_transparency";
		colPanel_.addWidget(new DbbCheckBox(
			label_name,
			new DbbSqlChunk(BrowserConfig.cs, column_name, label_name)));

		label_name = "Airmass";
		column_name = "airmass";
		colPanel_.addWidget(new DbbCheckBox(
			label_name,
			new DbbSqlChunk(BrowserConfig.cs, column_name, label_name)));

		label_name = "FLI";
		column_name = "fli";
		colPanel_.addWidget(new DbbCheckBox(
			label_name,
			new DbbSqlChunk(BrowserConfig.cs, column_name, label_name)));

		label_name = "MoonDis";
		column_name = "moon_distance";
		colPanel_.addWidget(new DbbCheckBox(
			label_name, new DbbSqlChunk( 
				BrowserConfig.cs,  
				column_name,  label_name, MoonDistance.class)));


		label_name = "Strehl";
		column_name = "strehl_ratio";
		colPanel_.addWidget(
			new DbbCheckBox(
				label_name,
				new DbbSqlChunk(BrowserConfig.cs, column_name, label_name)));

		label_name = "ExecTime";
		column_name = "execution_time";
		colPanel_.addWidget(new DbbCheckBox(
			label_name,
			new DbbSqlChunk(BrowserConfig.ob, column_name, label_name, DbbExecutionTime.class)));


		// OptElem reads value from the pa table, with the extra condition attached below.
		label_name = "OptElem";
		column_name = "value";
		c = new DbbSqlChunk(BrowserConfig.pa, column_name, label_name);
		w = new DbbCheckBox(label_name, c);


		// If the operator cannot be created, the error is logged and the chunk below is built with
		// a null operator.
		DbbSqlOperator op = null;
		try {
			op = new DbbSqlOperator(">");
		} catch (Exception e) {
			stdlog_.error(e);
		}
		column_name = "subtype";

		c = new DbbSqlChunk(BrowserConfig.pa, column_name, op,
			Integer.class);

		// A second chunk with operator '>' and value 0 on subtype is attached to the same check
		// box, so ticking OptElem also brings in the condition subtype > 0.
		c.setValue("0");
		w.addSqlChunk(c);

		colPanel_.addWidget(w);

		label_name = "RankClass";
		column_name = "rank_class";
		c = new DbbSqlChunk(BrowserConfig.sr, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel_.addWidget(w);

		// QC Grade
		label_name = "QC Grade";
		column_name = "obs_grade";
		colPanel_.addWidget(new DbbCheckBox(
			label_name,
			new DbbSqlChunk(BrowserConfig.ob, column_name, label_name)));

		// Finding Charts
		label_name = "Finding Charts";
		column_name = "fc_name";

		// Readme columns exist only when USD.ENABLED is set; the status column uses
		// README_STATUS_COLUMN so getReadmeStatusColIndex can find it.
		if(AppConfig.getAppConfig().getBoolean(
            "USD.ENABLED")) {
			label_name = "Readme Version";
			column_name = "version";
			c = new DbbSqlChunk(BrowserConfig.readme, column_name, label_name);
			w = new DbbCheckBox(label_name, c);
			colPanel_.addWidget(w);
		
		    column_name = "status";
		    c = new DbbSqlChunk( BrowserConfig.readme, column_name, README_STATUS_COLUMN );
		    w = new DbbCheckBox( README_STATUS_COLUMN, c );
			colPanel_.addWidget(w);
		}


        // OPTIONAL COLUMNS

        // Sidereal time interval
		label_name = "Sidereal Time Start";
		column_name = "start_interval";
		c = new DbbSqlChunk(BrowserConfig.sidereal_time_intervals_view, 
			column_name, label_name, DbbHHMMDateTime.class);
		w = new DbbCheckBox(label_name, c);
		colPanel_.addWidget(w);

		label_name = "Sidereal Time End";
		column_name = "end_interval";
		c = new DbbSqlChunk(BrowserConfig.sidereal_time_intervals_view, 
			column_name, label_name,DbbHHMMDateTime.class);
		w = new DbbCheckBox(label_name, c);
		colPanel_.addWidget(w);

        // Baseline name
		label_name = "Baseline";
		column_name = "baseline_name";
		c = new DbbSqlChunk(BrowserConfig.baselines, 
			column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel_.addWidget(w);

		// Ephemeris file name
		label_name = "Ephemeris File";
		column_name = "file_name";
		c = new DbbSqlChunk(BrowserConfig.ephemeris_file, 
			column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel_.addWidget(w);

        // Mask status name
		label_name = "Mask Status";
		column_name = "mask_status";
		// The three mask boxes are also kept in fields.
		maskStatusBox = new DbbCheckBox(label_name, 
        	new DbbSqlChunk(BrowserConfig.masks_table, 
			column_name, label_name, MaskStatusType.class)); 
		colPanel_.addWidget( maskStatusBox );
		
		label_name = "Mask Slot Num";
		column_name = "mask_slot_num";
		maskSlotNumBox = new DbbCheckBox(label_name, 
        	new DbbSqlChunk(BrowserConfig.masks_table, 
			column_name, label_name)); 
		colPanel_.addWidget( maskSlotNumBox );

		label_name = "Channel";
		column_name = "adp_index";
		maskChannelBox = new DbbCheckBox(label_name, 
        	new DbbSqlChunk(BrowserConfig.obsblk_masks_table, 
			column_name, label_name)); 
		colPanel_.addWidget( maskChannelBox );

		// OB Type
		column_name = "type";
		label_name = "Type";
		// Type and QueueID are added as ordinary check boxes and then ticked, fired and hidden
		// below, so they are always queried but cannot be unticked.
		DbbCheckBox typeCheckBox = new DbbCheckBox(label_name, 
			new DbbSqlChunk(BrowserConfig.ob, column_name, label_name)); 
		colPanel_.addWidget( typeCheckBox );

    // Queue ID - sch_id
    label_name = "QueueID";
		column_name = "sch_id";
		c = new DbbSqlChunk( 
			BrowserConfig.si_tmp, column_name, label_name );
		// QueueID comes from si_tmp.sch_id, the same column that the row panel's Queue ID filter
		// tests.
		DbbCheckBox queueIdWidget = new DbbCheckBox( label_name, c ); 
		colPanel_.addWidget( queueIdWidget );

    // Hidden fields
    // The widgets are added, fired and then set to not visible.
    typeCheckBox.set("1");
		queueIdWidget.set("1");
		// Firing applies the ticked state to the query; hiding the boxes afterwards keeps the
		// columns queried while the user cannot see or clear them.
		typeCheckBox.fireDbbWidgetAction();
		queueIdWidget.fireDbbWidgetAction();
		queueIdWidget.setVisible(false);
		typeCheckBox.setVisible(false);

	// view.getDbbView() is the same DbbView as getDbbView().
	view.getDbbView().setColumnsPanel( colPanel_, BorderLayout.NORTH );

    // Both columns stay in the query but not on screen; Run Id remains readable, which
    // refreshReadmeStatus relies on.
    getDbbView().hideColumn("QueueID");
	getDbbView().hideColumn("Run Id");

	}

	/**
	 * Associates rows panel with the interface window, organisation window
	 * and internal frame.
	 */
  protected void buildRows()
  {
	// Builds the selection-criteria panel with one fixed Queue ID filter.
	String label_name, column_name;
	DbbSqlChunk c;

	rowPanel_ = new DbbPanel( "Selection Criteria", 5 );

	DbbSqlOperator op_equal = null;
	DbbSqlOperator op_min   = null;
	DbbSqlOperator op_max   = null;
	DbbSqlOperator op_like  = null;
	DbbSqlOperator op_in  = null;
	// A failure is logged and leaves the operators null; the filter below is then built with a
	// null operator.
	try {
	op_equal = new DbbSqlOperator("=");
	op_min   = new DbbSqlOperator("<=");
	op_max   = new DbbSqlOperator(">=");
	op_like  = new DbbSqlOperator("like");
	op_in  = new DbbSqlOperator("in");
	} catch (Exception e) {
	stdlog_.error(e);
	}

	label_name = "Queue ID";
	column_name = "sch_id";
	// The filter is sch_id = queue id on the temporary schedule-items table, which limits the rows
	// to this queue's items.
	c = new DbbSqlChunk(
			BrowserConfig.si_tmp, column_name, label_name, op_equal,
																Integer.class);
	queueIDTF = new DbbTextField(label_name, c);
	rowPanel_.addWidget(queueIDTF);
	// The value goes through uniqueToTableId, as do updateView and setDbbQueueId.
	queueIDTF.set(
	new Long(Config.getCfg().uniqueToTableId(queue.getId())));
	// Put the filed always disabled
	 queueIDTF.setEnabled(false);

getDbbView().setWherePanel( rowPanel_, BorderLayout.NORTH, false );
  }


  /**
   * Builds the same default columns and most of the same check boxes as buildColumns, but into
   * colObsPanel_, adding Rank and a hidden RankHide column and leaving LastName without rtrim.
   */
  public void buildOrangColumns()
	throws java.rmi.NotBoundException,
		java.net.MalformedURLException,
		java.sql.SQLException,
		java.rmi.RemoteException
  {
	String label_name;
	String column_name;
	DbbSqlChunk c;
	DbbCheckBox w;

	label_name = "OB ID";
	column_name = "ob_id";
	obIDChunk = new DbbSqlChunk(
		BrowserConfig.ob, column_name, label_name
	);

	// OB ID, Status and Run Id are queried in every case, as in buildColumns.
	DbbSqlEngine engine = getDbbView().getSqlEngine();
	engine.addDefaultColumnsChunk(obIDChunk);

	column_name = "status";
	label_name = "Status";
	engine.addDefaultColumnsChunk(
	 new DbbSqlChunk( BrowserConfig.ob, column_name, label_name )
	);

	column_name = "run_id";
	label_name = "Run Id";
	engine.addDefaultColumnsChunk(
	 new DbbSqlChunk( BrowserConfig.sr, column_name, label_name )
	);

	colObsPanel_ = new DbbPanel("Selected Columns", 7);

	label_name = "OB Name";
	column_name = "item_name";
	colObsPanel_.addWidget(new DbbCheckBox(
			label_name,
		new DbbSqlChunk(BrowserConfig.ob, column_name, label_name)));

	column_name = "userComments";
	label_name = "OB Comment";
	c = new DbbSqlChunk(BrowserConfig.ob, column_name, label_name, CommentType.class);
	w = new DbbCheckBox(label_name, c);
	colObsPanel_.addWidget(w);

	column_name = "inst_comments";
	label_name = "Inst Comment";
	c = new DbbSqlChunk(BrowserConfig.ob, column_name, label_name, CommentType.class);
	w = new DbbCheckBox(label_name, c);
	colObsPanel_.addWidget(w);

	label_name = "ProgID";
	column_name = "progid";
	colObsPanel_.addWidget(new DbbCheckBox(
	  label_name,
		new DbbSqlChunk(BrowserConfig.sr, column_name, label_name,
																						String.class)));

	label_name = "LastName";
	column_name = "last_name";
	colObsPanel_.addWidget(new DbbCheckBox(label_name, 
		new DbbSqlChunk(BrowserConfig.profiles, column_name, label_name)));

	label_name = "Target";
	column_name = "item_name";
	c = new DbbSqlChunk(BrowserConfig.tp, column_name, label_name);
	w = new DbbCheckBox(label_name, c);
	colObsPanel_.addWidget(w);

	label_name = "RA";
	column_name="ra";
	colObsPanel_.addWidget(new DbbCheckBox(
			label_name,
		new DbbSqlChunk(
		  BrowserConfig.tp,
		  column_name, label_name, DbaseRA.class)));

	label_name = "Dec";
	column_name = "dec";
	colObsPanel_.addWidget(new DbbCheckBox(
		label_name,
		new DbbSqlChunk(
			BrowserConfig.tp, column_name, label_name,DbaseDec.class)));

 	label_name = "Instrument";
	column_name = "instrument";
	c = new DbbSqlChunk(BrowserConfig.od, column_name, label_name);
	w = new DbbCheckBox(label_name, c);
	colObsPanel_.addWidget(w);

	label_name = "UsrP";
	column_name = "userPriority";
	c = new DbbSqlChunk(BrowserConfig.ob, column_name, label_name);
	w = new DbbCheckBox(label_name, c);
	colObsPanel_.addWidget(w);

 	label_name = "Templ";
	column_name = "item_name";
	c = new DbbSqlChunk(BrowserConfig.ts, column_name, label_name);
	w = new DbbCheckBox(label_name, c);
	colObsPanel_.addWidget(w);


	label_name = "Seeing";
	column_name = "seeing";
	colObsPanel_.addWidget(new DbbCheckBox(
			label_name,
		new DbbSqlChunk(
			  BrowserConfig.cs, column_name, label_name)));

	label_name = "SkyTran";
	column_name = "sky_transparency";
	colObsPanel_.addWidget(new DbbCheckBox(
		  label_name,
		new DbbSqlChunk(
			BrowserConfig.cs, column_name, label_name)));

	label_name = "Airmass";
	column_name = "airmass";
	colObsPanel_.addWidget(new DbbCheckBox(
		  label_name,
		new DbbSqlChunk(
			BrowserConfig.cs, column_name, label_name)));

	label_name = "FLI";
	column_name = "fli";
	colObsPanel_.addWidget(new DbbCheckBox(
		  label_name,
			new DbbSqlChunk(
			BrowserConfig.cs, column_name, label_name)));
	label_name = "MoonDis";
	column_name = "moon_distance";
	colObsPanel_.addWidget(new DbbCheckBox(
			  label_name, new DbbSqlChunk( 
			BrowserConfig.cs,  
				column_name,  label_name, MoonDistance.class)));

	label_name = "Strehl";
	column_name = "strehl_ratio";
	colObsPanel_.addWidget(
		new DbbCheckBox(
		  label_name,
			new DbbSqlChunk(BrowserConfig.cs, column_name, label_name)));

	label_name = "ExecTime";
	column_name = "execution_time";
	colObsPanel_.addWidget(new DbbCheckBox(
		  label_name,
			new DbbSqlChunk(
			BrowserConfig.ob, column_name, label_name, DbbExecutionTime.class)));

	label_name = "OptElem";
	column_name = "value";
	c = new DbbSqlChunk(BrowserConfig.pa, column_name, label_name);
	w = new DbbCheckBox(label_name, c);

	DbbSqlOperator op = null;
	try {
		op = new DbbSqlOperator(">");
	} catch (Exception e) {
	  stdlog_.error(e);
	}
	column_name = "subtype";

	c = new DbbSqlChunk(BrowserConfig.pa, column_name, op, Integer.class);
	c.setValue("0");
	w.addSqlChunk(c);

	colObsPanel_.addWidget(w);

	label_name = "RankClass";
	column_name = "rank_class";
	c = new DbbSqlChunk(BrowserConfig.sr, column_name, label_name);
	w = new DbbCheckBox(label_name, c);
	colObsPanel_.addWidget(w);

	// QC Grade
	label_name = "QC Grade";
	column_name = "obs_grade";
	colObsPanel_.addWidget(new DbbCheckBox(
		  label_name,
		new DbbSqlChunk(BrowserConfig.ob, column_name, label_name)));

	// Finding Charts
	label_name = "Finding Charts";
	column_name = "fc_name";
    if(AppConfig.getAppConfig().getBoolean(
         "USD.ENABLED")) {
		label_name = "Readme Version";
		column_name = "version";
		c = new DbbSqlChunk( BrowserConfig.readme, column_name, label_name );
		w = new DbbCheckBox( label_name, c );
		colObsPanel_.addWidget( w );
	
	    column_name = "status";
	    c = new DbbSqlChunk( BrowserConfig.readme, column_name, README_STATUS_COLUMN );
	    w = new DbbCheckBox( README_STATUS_COLUMN, c );
	    colObsPanel_.addWidget( w );
	}
    // Optional fields

    // Sidereal time interval
	label_name = "Sidereal Time Start";
	column_name = "start_interval";
	c = new DbbSqlChunk(BrowserConfig.
        sidereal_time_intervals_view, 
		column_name, label_name, DbbHHMMDateTime.class);
	w = new DbbCheckBox(label_name, c);
	colObsPanel_.addWidget(w);

	label_name = "Sidereal Time End";
	column_name = "end_interval";
	c = new DbbSqlChunk(
		BrowserConfig.sidereal_time_intervals_view, 
		column_name, label_name, DbbHHMMDateTime.class);
	w = new DbbCheckBox(label_name, c);
	colObsPanel_.addWidget(w);

    // Baseline type
	label_name = "Baseline";
	column_name = "baseline_name";
	c = new DbbSqlChunk(BrowserConfig.baselines, 
		column_name, label_name);
	w = new DbbCheckBox(label_name, c);
	colObsPanel_.addWidget(w);

    // Ephemeris file -name
	label_name = "Ephemeris File";
	column_name = "file_name";
	c = new DbbSqlChunk(
		BrowserConfig.ephemeris_file, column_name, label_name);
	w = new DbbCheckBox(label_name, c);
	colObsPanel_.addWidget(w);

    // Mask status
	label_name = "Mask Status";
	column_name = "mask_status";
	maskStatusBox = new DbbCheckBox(label_name,
	    new DbbSqlChunk(BrowserConfig.masks_table, column_name,
        label_name, MaskStatusType.class));
	colObsPanel_.addWidget( maskStatusBox );

	label_name = "Mask Slot Num";
	column_name = "mask_slot_num";
	maskSlotNumBox = new DbbCheckBox(label_name, 
        new DbbSqlChunk(BrowserConfig.masks_table, 
		  column_name, label_name)); 
	colObsPanel_.addWidget( maskSlotNumBox );

	label_name = "Channel";
	column_name = "adp_index";
	maskChannelBox = new DbbCheckBox(label_name, 
        new DbbSqlChunk(BrowserConfig.obsblk_masks_table, 
		column_name, label_name)); 
	colObsPanel_.addWidget( maskChannelBox );

    // rank (optional field).

	label_name = "Rank";
	// Rank and RankHide both read si_tmp.rank; Rank stays a normal user option while RankHide is
	// ticked and hidden below.
	column_name = "rank";
	c = new DbbSqlChunk( BrowserConfig.si_tmp,
        column_name, label_name );
    DbbCheckBox rankWidget = new DbbCheckBox( label_name, c); 
	colObsPanel_.addWidget( rankWidget );


	label_name = "RankHide";
	column_name = "rank";
	c = new DbbSqlChunk( BrowserConfig.si_tmp,
        column_name, label_name );
    DbbCheckBox rankWidgetHide = new DbbCheckBox( label_name, c); 
	colObsPanel_.addWidget( rankWidgetHide );

    // sch_id (hidden field)

	label_name = "QueueID";
	column_name = "sch_id";
	c = new DbbSqlChunk( 
		BrowserConfig.si_tmp, column_name, label_name );
	// QueueID and Type are hidden the same way as in buildColumns, here through setHideCol.
	DbbCheckBox queueIdWidget = new DbbCheckBox( label_name, c ); 
	colObsPanel_.addWidget( queueIdWidget );

	// OB Type (hidden field)
	column_name = "type";
	label_name = "Type";
	DbbCheckBox typeCheckBox = new DbbCheckBox(label_name, 
			new DbbSqlChunk(BrowserConfig.ob, column_name, label_name)); 
	colObsPanel_.addWidget( typeCheckBox );

	// Here the panel is installed before the hidden boxes are ticked and fired; buildColumns does
	// it the other way round.
	getDbbView().setColumnsPanel( colObsPanel_, BorderLayout.NORTH );

	// Automatically hide columns.	
	setHideCol(typeCheckBox);
	setHideCol(queueIdWidget);
	setHideCol(rankWidgetHide);
	// The hidden columns are also removed from the displayed table; Run Id stays in the data for
	// refreshReadmeStatus.
	getDbbView().hideColumn("QueueID");
	getDbbView().hideColumn("Run Id");
	getDbbView().hideColumn("RankHide");


  }

	/**
	 * Ticks the box, fires it so the column enters the query, then hides the box so the user
	 * cannot untick it.
	 */
	private void setHideCol(DbbCheckBox  checkBox) {
    // The widgets are added, fired and then set to not visible.
    checkBox.set("1");
		checkBox.fireDbbWidgetAction();
		checkBox.setVisible(false);
	}

  /**
   * Let the user chnage the sorting sequence.
	*/
	protected void buildSort(){

	// Builds the sort panel: sequence first and active, then columns the user may sort by.
	sortPanel_ = new DbbPanel( "Sorting Criteria", 1 );
	String label_name, column_name;
	DbbSqlChunk c;
	DbbArrowButton w;

	label_name = "sequence";
	column_name = "sequence";
	c = new DbbSqlChunk( BrowserConfig.si_tmp, column_name, label_name );
	// seqWidget is kept in a field because appendOBs, updateView and the append methods fire it
	// again to restore the sequence order.
	seqWidget = new DbbArrowButton(
	label_name, c, 1);
	sortPanel_.addWidget(seqWidget);
	// Fired at once, so the first query already sorts by queue sequence.
	seqWidget.actionPerformed(new ActionEvent(this, 0, null));

	label_name = "OB ID";
	column_name = "ob_id";
	c = new DbbSqlChunk( BrowserConfig.ob, column_name, label_name );
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "OB Name";
	column_name = "item_name";
	c = new DbbSqlChunk( BrowserConfig.ob, column_name, label_name );
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "ProgID";
	column_name = "progid";
	c = new DbbSqlChunk( BrowserConfig.sr, column_name, label_name );
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "RA";
	column_name="ra";
	c = new DbbSqlChunk(BrowserConfig.tp, column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "Dec";
	column_name = "dec";
	c = new DbbSqlChunk(BrowserConfig.tp, column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "Seeing";
	column_name = "seeing";
	c = new DbbSqlChunk(BrowserConfig.cs, column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "Airmass";
	column_name = "airmass";
	c = new DbbSqlChunk(BrowserConfig.cs, column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "FLI";
	column_name = "fli";
	c = new DbbSqlChunk(BrowserConfig.cs, column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "MoonDis";
	column_name = "moon_distance";
	c = new DbbSqlChunk(BrowserConfig.cs, column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "SkyTran";
	column_name = "sky_transparency";
	c = new DbbSqlChunk(BrowserConfig.cs, column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "RankClass";
	column_name = "rank_class";
	c = new DbbSqlChunk(BrowserConfig.sr, column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "ExecTime";
	column_name = "execution_time";
	c = new DbbSqlChunk(BrowserConfig.ob, column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "Finding Charts";
	column_name = "fc_name";
	// The finding charts sort reads finds_view, a table no column check box uses.
	c = new DbbSqlChunk( BrowserConfig.finds_view, column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	//MASK Related Sorting fields
	label_name = "Mask Status";
	column_name = "mask_status";
	w = new DbbArrowButton(label_name, new DbbSqlChunk(BrowserConfig.masks_table, column_name, label_name)); 
	sortPanel_.addWidget( w );

	label_name = "Mask Slot Num";
	column_name = "mask_slot_num";
	w = new DbbArrowButton(label_name, new DbbSqlChunk(BrowserConfig.masks_table, column_name, label_name)); 
	sortPanel_.addWidget( w );

	label_name = "Channel";
	column_name = "adp_index";
	w = new DbbArrowButton(label_name, new DbbSqlChunk(BrowserConfig.obsblk_masks_table, column_name, label_name)); 
	sortPanel_.addWidget( w );



	// Sidereal time interval
	label_name = "Sidereal Time Start";
	column_name = "start_interval";
	c = new DbbSqlChunk(BrowserConfig.sidereal_time_intervals_view, 
		column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	label_name = "Sidereal Time End";
	column_name = "end_interval";
	c = new DbbSqlChunk(BrowserConfig.sidereal_time_intervals_view, 
		column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

    // Baseline
	label_name = "Baseline";
	column_name = "baseline_name";
	c = new DbbSqlChunk(BrowserConfig.baselines, 
		column_name, label_name);
	w = new DbbArrowButton(label_name, c);
	sortPanel_.addWidget(w);

	// Both overloads are called with the same panel and position; the second passes an extra true
	// flag.
	getDbbView().setSortPanel(sortPanel_, BorderLayout.WEST);
	getDbbView().setSortPanel(sortPanel_, BorderLayout.WEST, true);
  }

	/**
	 * Use to display the rank visible in the table.
	 * That panel is Hidden
	 */
	public void buildOrangSort(){

	// Builds a sort panel holding only rank on si_tmp, makes it the active sort and hides the
	// panel.
	sortObsPanel_ = new DbbPanel( "Sorting Criteria", 1 );
	String label_name, column_name;
	DbbSqlChunk c;

	label_name = "Rank";
	column_name = "rank";
	c = new DbbSqlChunk(BrowserConfig.si_tmp, column_name, label_name);

	// seqWidget here is the rank button, so later refreshes that fire seqWidget restore rank order
	// rather than sequence order.
	seqWidget = new DbbArrowButton(label_name, c, 1);
	sortObsPanel_.addWidget(seqWidget);

	seqWidget.fireDbbWidgetAction();

	getDbbView().setSortPanel(sortObsPanel_, BorderLayout.WEST);
	getDbbView().setSortPanel(sortObsPanel_, BorderLayout.WEST, true);
	// Hidden, so the only sorting this view does is by rank.
	sortObsPanel_.setVisible(false);
  }
	/**
	 * Opens a popup of CalibrationBlock mark labels on each mouse press; the menu is rebuilt every
	 * time.
	 */
	public  class PopupListener extends MouseAdapter {
	JPopupMenu popup;
	/** The view whose OBs the menu marks (the older listeners read it under both names). */
	final QueueItemsBView view = QueueItemsBView.this, queueItemsBView = QueueItemsBView.this;

		@Override
		public void mousePressed(MouseEvent e) {
			if(e.getID() == MouseEvent.MOUSE_PRESSED) {
				createPopupMenu();
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		private void createPopupMenu() {
			popup = new JPopupMenu();
			// Each item passes its position in markLabels to QueueItemsBViewClosure; markStatus
			// uses that same position to look up the label.
			for(int i=0; i<CalibrationBlock.markLabels.length; i++) {
				final int j = i;
				JMenuItem crrItem = 
                    new JMenuItem(CalibrationBlock.markLabels[i]);
				popup.add(crrItem);
				crrItem.addActionListener(new QueueItemsBViewClosure(this, j));
		}
		}
    }

	/**
	 * This little class display the different values accepted
	 * by the Readme status.
	 */
	public  class PopupReadmeStatusListener extends MouseAdapter {
	/**
	 * Opens a popup listing the readme status keys on each mouse press and applies the chosen one
	 * to the observing run of the first selected OB.
	 */
	JPopupMenu popup;
	/** The view whose selected run the menu marks (the older listeners read it under both names). */
	final QueueItemsBView view = QueueItemsBView.this, queueItemsBView = QueueItemsBView.this;

		@Override
		public void mousePressed(MouseEvent e) {
			if(e.getID() == MouseEvent.MOUSE_PRESSED) {
				createPopupMenu();
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		private void createPopupMenu() {
			popup = new JPopupMenu();
			// The menu shows the keys of Readme.statusValues_, and each item passes its position
			// in that key array to QueueView.markReadmeStatus.
			String[] items = Readme.statusValues_.keys();
			for(int i=0; i<items.length; i++) {
				final int j = i;
				JMenuItem crrItem = new JMenuItem(items[i]);
				popup.add(crrItem);
				crrItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e){
                        ObjectManager objMgr = ObjectManager.getObjectManager();
						// Needs at least one selected row: only obIDs[0] is read, so only the
						// first selected OB's run is marked.
						long[] obIDs = QueueItemsBView.this.view.getAllSelectedOBIds();
						try {
							// The object is loaded from the database and cast to CalibrationBlock
							// to reach its observing run.
							CalibrationBlock cb = (CalibrationBlock)objMgr.getBusObj(Media.DBASE, obIDs[0], 
									Config.getCfg().getClassFromId(obIDs[0]));
							ObservingRun obsRun =  cb.getObsRun();
							QueueView.markReadmeStatus(obsRun, j);
						} catch (ObjectNotFoundException e1) {
							ErrorMessages.announceNoObject(QueueItemsBView.this.view.getTopLevelAncestor(), e1);
						} catch (ObjectIOException e1) {
							ErrorMessages.announceIOError(QueueItemsBView.this.view.getTopLevelAncestor(), e1);
						} catch (IOException e1) {
							ErrorMessages.announceIOError(QueueItemsBView.this.view.getTopLevelAncestor(), e1);
						}
                    }
                });
		}
		}
    }
    
	/**
	 * Get a list of elements ids that are in the queue.
	 */
	public QueueItem[] getQueueItems(){
		// Builds items in displayed row order with the row index as sequence; for example, rows
		// [41, 17] give items (41, seq 0) and (17, seq 1).
		Vector<QueueItem> queueItemVec = new Vector<QueueItem>();
		long[] obIds = view.getAllOBIds();

		for(int i = 0; i < obIds.length; i++) {
			Class c = Config.getCfg().getClassFromId(obIds[i]);
			// Only ObservationBlock ids get type O; every other class gets C.
			String type = "C";
			if(c.equals(ObservationBlock.class)) {
				type = "O";
			}
			QueueItem queueItem = new QueueItem(obIds[i], queue.getId(),
				i,type);
				queueItemVec.addElement(queueItem);
		}
		QueueItem[] queueItems = new QueueItem[queueItemVec.size()];
		queueItemVec.copyInto(queueItems);
		return queueItems;
	}

	/**
   * Sort the OBs using the info from the DbbView table
   *
   *
   */
  protected class SortTerminatedListener
			implements DbbSortTerminatedListener {


    public SortTerminatedListener( ) {
    }

    /**
     * Copies the order the table shows after a sort into the Queue, so the queue sequence follows
     * the sort.
     */
    public void sortTerminatedAction(DbbSortTerminated ev)
	{
		// save the view to the model
		getDbbView().getTable().saveSortCriteriaToModel();

			stdlog_.debug("ot.gui.QueueItemsBView: " +
				"!!!!!!! Setting sorted list");

    // Sort the queue items by using the OB Id list

		// Create an array with the sorted OB Id list
    	QueueItem[] qList = getQueueItems();
		long[] obIdList = new long[qList.length];
		for (int i=0; i<qList.length; i++) 
			obIdList[i] = qList[i].getObId();

		queue.sortQueueItems(obIdList);

		// Save the sort look to the model.

		getDbbView().getTable().saveSortCriteriaToModel();
	}
  }

	/**
	 * Listens for reload button pressed and chanbges back the queue information
	 * to the model.
	 */
	private class ReloadActionListener implements ActionListener {

		/**
		 * The panel the revert action works on.
		 */
		QueueItemsBView qbView_;


		protected ReloadActionListener(QueueItemsBView qbView) {
			qbView_ = qbView;
		}

		/**
		 * When a new data is selected,
		 * the view takes the new data saved in the queue,
		 * containing the ordering information from the scheduler tool.
		 */
		public void actionPerformed(ActionEvent e){
			// A new ReloadQueueAction is built on each press with the current parent frame and
			// then run at once.
			ReloadQueueAction reloadAction = new  ReloadQueueAction(
				qbView_, getParentFrame(), "Revert" );
			reloadAction.actionPerformed(e);
		}

	}

  void markStatus(int i)
	{
		// Applies mark label i to every selected OB.
		long[] OBIDs = view.getAllSelectedOBIds();

		ObjectManager objMgr = ObjectManager.getObjectManager();

		// A not queueable status removes the OBs from all queues,
		// so the user has to confirm it first.


		boolean obDequeueRequired = QueueView.isNotQueueableStatus(i);
		if (!obDequeueRequired) {
		    try {
				QueueView.markStatus(OBIDs, i);
			} catch(ObjectIOException e) {
				// Errors are shown in a modal dialog and logged; OBs already marked before the
				// failure are not rolled back here.
				String message = "Error: " + e.getMessage();
				// Maybe AnnounceIOError might be better
				JOptionPane.showMessageDialog(getParentFrame(), message,
																			"ERROR", 0);
				stdlog_.error(e);
		   } catch(ObjectNotFoundException e) {
			   String message = "Error: " + e.getMessage();
				JOptionPane.showMessageDialog(getParentFrame(), message,
																			"ERROR", 0);
				stdlog_.error(e);
		   }
		}
		else {
		    	int result = JOptionPane.showConfirmDialog(
            		getParentFrame(),
		   		"Setting OBs to status '"
					+ CalibrationBlock.markLabels[i] + "'"
					+ "\nwill remove them from all queues."
					+ "\nDo you wish to continue?",
   				"Setting Status",
   				JOptionPane.OK_CANCEL_OPTION,
   				JOptionPane.QUESTION_MESSAGE);
				// Cancel or closing the dialog leaves every status unchanged.
				if (result == JOptionPane.OK_OPTION) {
				try {
					QueueView.markStatus(OBIDs, i);
			 	} catch(ObjectIOException e) {
				String message = "Error: " + e.getMessage();
				// Maybe AnnounceIOError might be better
				JOptionPane.showMessageDialog(getParentFrame(), message,
																			"ERROR", 0);
				stdlog_.error(e);
		   	} catch(ObjectNotFoundException e) {
			   String message = "Error: " + e.getMessage();
				JOptionPane.showMessageDialog(getParentFrame(), message,
																			"ERROR", 0);
				stdlog_.error(e);
		   }
		}
  }
	}

	/**
	 * Checks if the object id m obid is in the selected queue.
	 */
	public boolean containsOB(long obId)
	{
		// Scans every displayed row and stops at the first match; the OB ID cell is read as an
		// Integer and compared as a long.
		boolean found = false;
		for (int i=0; i < getDbbView().getRows(); i++) {
			Integer value = (Integer) getDbbView().getValueAt(i, "OB ID");
			long realObId = obId;
			if (realObId == value.longValue() ) {
				found = true;
				break;
			}
		}
		return found;
	}


	/**
	 * Reacts to modifications on Object Manager:
	 * Change on objects related to the queue view.
	 */
	public void obPropertyChange(OBEvent event)
	{
			// For each changed OB shown here, saves the queue's sequences if the queue is flagged
			// as updated, then refreshes its status in the view unless the event value is Delete.
			try {
				long[] objMgrObIds = event.getOBsId();
				for (int i=0; i<objMgrObIds.length; i++){
				// Ids from the event go through uniqueToTableId before the row lookup, matching
				// the form held in the OB ID column.
				long obId = Config.getCfg().uniqueToTableId(objMgrObIds[i]);
				// Update the view of the all the queue objects.
					if (containsOB(obId)) {
						// the sequences of all the queue items are saved
						if(queue.isUpdate()){
				  		// All displayed OB ids are written with their current sequences, once for
				  		// each matching OB in the event.
				  		QueueManager.updateOBsSequences(
							view.getAllOBIds(),
							queue.getId(),
							DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
					}
						if (!event.getValue().equals("Delete"))							// the view is refreshed (all selected)
					view.refreshViewsStatus(Config.getCfg().
					uniqueToTableId(objMgrObIds[i]),
					event.getValue());
           
					}
		}
		} catch(ObjectIOException e) {
		// An error ends the loop, so later OBs in the same event are not processed.
		String message = "Error: " + e.getMessage();
		// Maybe AnnounceIOError might be better
		JOptionPane.showMessageDialog(null, message, "ERROR", 0);
		stdlog_.error(e);
	}
	}
	// TreeView Update
	public void updateView(CalibrationBlock  object) {
		// Passes the object on to the tree view when there is one.
		if (tree_ != null) {
			tree_.updateView(object);
		}
	}


	// All remaining methods are accessor methods

	/**
	 * @return Returns the view.
	 */
	public OTDbbView getView() {
		return view;
	}

	/**
	 * @return Returns the queue.
	 */
	public Queue getQueue() {
		return queue;
	}

	/**
	 * Public method for simply setting the queue.
	 */
	public void setQueue(Queue queue) {
		this.queue = queue;
	}

	/**
	 * Public method for simply setting the queue Id.
	 */
	public void setDbbQueueId() {
		// Rewrites the disabled Queue ID filter from the current queue, for use after setQueue and
		// before the next query.
		queueIDTF.set(
			new Long(Config.getCfg().uniqueToTableId(queue.getId())));
	}

	/**
	 * @return Returns the obHistoryAction.
	 */
	public OBHistoryAction getObHistoryAction() {
		return obHistoryAction;
	}
	/**
	 * @param obHistoryAction The obHistoryAction to set.
	 */
	public void setObHistoryAction(OBHistoryAction obHistoryAction) {
		this.obHistoryAction = obHistoryAction;
	}
	/**
	 * @return Returns the displayAction.
	 */
	public DisplayOBAction getDisplayAction() {
		return displayAction;
	}
	/**
	 * @param displayAction The displayAction to set.
	 */
	public void setDisplayAction(DisplayOBAction displayAction) {
		this.displayAction = displayAction;
	}
	/**
	 * @return Returns the moveUpAction.
	 */
	public MoveUpRowsAction getMoveUpAction() {
		return moveUpAction;
	}
	/**
	 * @param moveUpAction The moveUpAction to set.
	 */
	public void setMoveUpAction(MoveUpRowsAction moveUpAction) {
		this.moveUpAction = moveUpAction;
	}
	/**
	 * @return Returns the moveDownAction.
	 */
	public MoveDownRowsAction getMoveDownAction() {
		return moveDownAction;
	}
	/**
	 * @param moveDownAction The moveDownAction to set.
	 */
	public void setMoveDownAction(MoveDownRowsAction moveDownAction) {
		this.moveDownAction = moveDownAction;
	}

	/**
	 * @return Returns the dbbView.
	 */
	public DbbView getDbbView() {
		return dbbView_;
	}



	/**
	 * @return Returns the outerPanel.
	 */
	public JPanel getOuterPanel() {
		return outerPanel;
	}
	/**
	 * @param outerPanel The outerPanel to set.
	 */
	public void setOuterPanel(JPanel outerPanel) {
		this.outerPanel = outerPanel;
	}
	/**
	 * @return Returns the deselectAllAction.
	 */
	public DeselectAllAction getDeselectAllAction() {
		return deselectAllAction;
	}
	/**
	 * @param deselectAllAction The deselectAllAction to set.
	 */
	public void setDeselectAllAction(DeselectAllAction deselectAllAction) {
		this.deselectAllAction = deselectAllAction;
	}
	/**
	 * @return Returns the dumpAdpAdmDataAction_.
	 */
	public Action getDumpAdpAdmDataAction_() {
		return dumpAdpAdmDataAction_;
	}
	/**
	 * @param dumpAdpAdmDataAction_ The dumpAdpAdmDataAction_ to set.
	 */
	public void setDumpAdpAdmDataAction(Action dumpAdpAdmDataAction_) {
		this.dumpAdpAdmDataAction_ = dumpAdpAdmDataAction_;
	}
	/**
	 * @return Returns the executionAction_.
	 */
	public ExecutionSequenceAction getExecutionAction_() {
		return executionAction_;
	}
	/**
	 * @param executionAction_ The executionAction_ to set.
	 */
	public void setExecutionAction_(ExecutionSequenceAction executionAction_) {
		this.executionAction_ = executionAction_;
	}
	/**
	 * @param exportAction_ The exportAction_ to set.
	 */
	public void setExportAction_(Action exportAction_) {
		this.exportAction_ = exportAction_;
	}
	/**
	 * @return Returns the findingChartAction.
	 */
	public ShowFindingChartsAction getFindingChartAction() {
		return findingChartAction;
	}
	/**
	 * @param findingChartAction The findingChartAction to set.
	 */
	public void setFindingChartAction(ShowFindingChartsAction findingChartAction) {
		this.findingChartAction = findingChartAction;
	}
	/**
	 * @return Returns the markAction_.
	 */
	public Action getMarkAction_() {
		return markAction_;
	}
	/**
	 * @param markAction The markAction to set.
	 */
	public void setMarkAction(Action markAction_) {
		this.markAction_ = markAction_;
	}
	/**
	 * @return Returns the markButton.
	 */
	public JButton getMarkButton() {
		return markButton;
	}
	/**
	 * @param markButton The markButton to set.
	 */
	public void setMarkButton(JButton markButton) {
		this.markButton = markButton;
	}
	
	/**
	 * @return Returns the markReadmeAction_.
	 */
	public Action getMarkReadmeAction_() {
		return markReadmeAction_;
	}
	/**
	 * @param markReadmeAction The markReadmeAction to set.
	 */
	public void setMarkReadmeAction(Action markReadmeAction_) {
		this.markReadmeAction_ = markReadmeAction_;
	}
	/**
	 * @return Returns the markReadmeButton.
	 */
	public JButton getMarkReadmeButton() {
		return markReadmeButton;
	}
	/**
	 * @param markReadmeButton The markReadmeButton to set.
	 */
	public void setMarkReadmeButton(JButton markReadmeButton) {
		this.markReadmeButton = markReadmeButton;
	}	
	/**
	 * @return Returns the copyActionListener.
	 */
	public CopyToClipboardAction getCopyActionListener() {
		return copyActionListener_;
	}
	/**
	 * @param copyActionListener The copyActionListener to set.
	 */
	public void setCopyActionListener(CopyToClipboardAction copyActionListener) {
		this.copyActionListener_ = copyActionListener;
	}
	/**
	 * @return Returns the pasteActionListener.
	 */
	public PasteToClipboardAction getPasteActionListener() {
		return pasteActionListener;
	}
	/**
	 * @param pasteActionListener The pasteActionListener to set.
	 */
	public void setPasteActionListener(
			PasteToClipboardAction pasteActionListener) {
		this.pasteActionListener = pasteActionListener;
	}
	/**
	 * @return Returns the listListener_.
	 */
	public TableListSelectionListener getListListener() {
		return listListener_;
	}
	/**
	 * @param listListener The listListener to set.
	 */
	public void setListListener(TableListSelectionListener listListener) {
		this.listListener_ = listListener;
	}

	/**
	 * Removes all OBs from the queue associated with the view
	 */
	public void removeAllOBs() {
		// Removes every OB shown in the view from the table, the view and the queue, then updates
		// the displayed row count.
		removeOBs(view.getAllOBIds());
		view.updateDisplayedRowCount();
	}
}
