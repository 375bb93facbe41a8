/*
 * Builds the main operator window as a tabbed pane with three tabs: the execution sequence view, a
 * table of every queue listed from the database, and a table of the queues that are currently
 * open. init must run once after construction, with the host frame. It creates the tables, then
 * the queue actions that use them, then the toolbars and tabs, and last the menu bar on the frame.
 * QueueObjectListener turns ObjectManager events for queues into Summary rows and passes them
 * through fireObjectTableEvent to both table models and to this view. Selection listeners and the
 * tab-change listener set the enabled state of the queue actions and report menus from the visible
 * tab and the current selection.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.MenuUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase2.MaskQueue;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.dfs.phase2.Summary;
import org.renvivel.ohs.gui.actions.ChangeFontSizeActionListener;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectEvent;
import org.renvivel.ohs.persistence.ObjectListener;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.ObjectTableListener;
import org.renvivel.ohs.phase2.apps.ot.actions.AuditAction;
import org.renvivel.ohs.phase2.apps.ot.actions.CloseQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DeleteQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DumpQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MainViewAction;
import org.renvivel.ohs.phase2.apps.ot.actions.NewQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OpenNightReportAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OpenQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OrangAction;
import org.renvivel.ohs.phase2.apps.ot.actions.QuitAction;
import org.renvivel.ohs.phase2.apps.ot.actions.RefreshQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowDbaseAction;
import org.renvivel.ohs.phase2.apps.ot.interactor.ReportsInteractorImpl;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.support.AboutCommand;

/**
 * Keeps the last initialized instance in a static field for getInstance, and registers itself as
 * an ObjectTableListener so it can reselect rows after queues are added or removed.
 */
public class OTMainView extends JTabbedPane implements QueueContainer,
		ObjectTableListener {

	/**
	 * Names passed to setName on the panels, tables, scroll panes, toolbars, menus and buttons, so
	 * these components can be found by name at run time.
	 */
	public static final String FID_PANEL_EXECSEQUENCE = new String(
			"panelExecutionSequence");

	public static final String FID_PANEL_ALLQUEUES = new String(
			"panelAllQueues");

	public static final String FID_PANEL_OPENQUEUES = new String(
			"panelOpenPanels");

	public static final String FID_TABLE_ALLQUEUES = new String(
			"tableAllQueues");

	public static final String FID_TABLE_OPENQUEUES = new String(
			"tableOpenPanels");

	public static final String FID_TOOLBAR_ALLQUEUES = new String(
			"toolBarAllQueues");

	public static final String FID_TOOLBAR_OPENQUEUES = new String(
			"toolBarOpenPanels");

	public static final String FID_MENUBAR = new String("mainWinMenuBar");

	public static final String FID_MENU_OPTIONS = new String("menuOptions");

	public static final String FID_MENUITEM_AUTOPROMPT = new String(
			"chkMenuAutopromptOBReport");

	public static final String FID_MENU_TEXTSIZE = new String("menuTextSize");

	public static final String FID_MENU_QUEUES = new String("menuQueues");

	public static final String FID_MENUITEM_NEW_QUEUE = new String(
			"menuItemNewQueue");

	public static final String FID_MENUITEM_OPEN_QUEUE = new String(
			"menuItemOpenQueue");

	public static final String FID_MENUITEM_RELOAD_QUEUE = new String(
			"menuItemReloadQueue");

	public static final String FID_MENUITEM_REFRESH_QUEUE = new String(
			"menuItemRefreshQueue");

	public static final String FID_MENUITEM_CLOSE_QUEUE = new String(
			"menuItemCloseQueue");

	public static final String FID_MENUITEM_SAVE_QUEUE = new String(
			"menuItemSaveQueue");

	public static final String FID_MENUITEM_DELETE_QUEUE = new String(
			"menuItemDeleteQueue");

	public static final String FID_MENUITEM_OB_REPORT = new String(
			"menuItemOBReport");

	public static final String FID_MENUITEM_REP_BROWSER = new String(
			"menuItemRepBrowser");

	public static final String FID_MENUITEM_ORANG = new String(
			"menuItemOrang");

	public static final String FID_SCROLLPANE_ALLQUEUES = new String(
			"scrollPaneAllQueues");

	public static final String FID_SCROLLPANE_OPENQUEUES = new String(
			"scrollPaneOpenQueues");
	
	public static final String FID_BTN_OPENQUEUE = new String(
	"mainWinBtnOpenQueue");
	
	public static final String FID_BTN_DELETEQUEUE = new String(
			"mainWinBtnDeleteQueue");
	
	public static final String FID_BTN_NEWQUEUE = new String(
			"mainWinBtnNewQueue");
	
	public static final String FID_BTN_SAVEQUEUE = new String(
			"mainWinBtnSaveQueue");
	
	public static final String FID_BTN_CLOSEQUEUE = new String(
			"mainWinBtnCloseQueue");
		
	private static final long serialVersionUID = 1L;

	private static Logger LOG = Logger.getLogger(OTMainView.class);
	/**
	 * Set at the start of init, so getInstance returns null until init first runs and the most
	 * recently initialized view after that.
	 */
	private static OTMainView mainView = null;

	/**
	 * Strings given to MenuUtils.setEnabled in setMenusEnabled to switch three menus of the frame
	 * on or off as a group.
	 */
	private static final String FINDING_CHARTS = "Finding Charts";

	private static final String REPORTS = "Reports";
	
	private static final String README = "Readme";

	/** Help Info Dialog */
	private AboutCommand helpMenu;

	/** Table with all the defined queues */
	protected JTable queueTable_;

	/** Table with all open queues */
	protected JTable openQueueTable_;

	/**
	 * Model for the All Queues table. listSummaryObjects creates it, and refreshQueueModel refills
	 * it in place so the table stays bound to the same object.
	 */
	protected QueueSummaryModel queueModel;

	/**
	 * Model for the Open Queues table. It starts empty and is registered as an object table
	 * listener in addObjectListeners.
	 */
	protected QueueSummaryModel openQueueModel_;

	/**
	 * Created before the tables exist but registered with the ObjectManager only in
	 * addObjectListeners, after the models it feeds have been built.
	 */
	protected QueueObjectListener listener_;

	/** List of active Object Table Listeners */
	private transient EventListenerList objectTableListeners_ = new EventListenerList();

	/** Toolbar for the list of all queues */
	protected JToolBar queueToolBar = new JToolBar();

	/** Toolbar for the list of all open queues */
	protected JToolBar openQueueToolBar = new JToolBar();

	private OpenQueueAction openQueueAction;

	private DeleteQueueAction deleteQueueAction;

	private NewQueueAction newQueueAction;

	private DumpQueueAction dumpQueueAction;

	private SaveQueueAction saveQueueAction;

	private RefreshQueueAction refreshQueueAction;

	private CloseQueueAction closeQueueAction;

	protected Action processReportAction;

	private JMenu fileMenu;

	private JMenuBar menuBar;

	/**
	 * Created in init before buildMenu, which hands it the execution sequence view to build its
	 * reports, print, readme and file menus.
	 */
	private MenuCreator otMenu;

	/**
	 * Injected through setOrang. getOrangAction reads it only on its first call; showOrangGUI
	 * reads it on every call.
	 */
	private Orang orang;

	protected Action maskBrowserAction;

	protected JFrame frame;

	/**
	 * Injected through setRepositoryBrowser. buildMenu adds whatever value this field holds when
	 * init runs.
	 */
	private ShowDbaseAction repositoryBrowser;

	protected JPanel allQueuePanel;

	/**
	 * The ExecutionSequenceBView singleton. It is the first tab, and the tab listener compares
	 * against it.
	 */
	private ExecutionSequenceBView execViewPanel;

	protected JPanel openQueuePanel;
	
	private OpenNightReportAction nightRep;

	private MainViewAction mainViewAction;
	
	private OrangAction orangAction;

	public static final String OB_TREE_VIEW = "Ob Tree View";

	/**
	 * The steps run in a fixed order. buildTables must come before createActions because the
	 * delete and refresh actions take queueTable_. The actions must exist before the toolbars and
	 * menus add them and before the setEnabled calls. frame must be stored first because
	 * setJMenuBar installs the menu bar on it.
	 */
	public void init(JFrame frame) {
		this.frame = frame;
		// Published before the rest of init runs, so code reached later in init can already get
		// this view through getInstance.
		mainView = this;

		setName("tabbedPaneOTMainView");
		OTViewManager otViewManager = OTViewManager.getOTViewMgr();
		otViewManager.setOTMainView(this);
		// Only creates the persistence listener. It is registered later, once queueModel and
		// openQueueModel_ exist.
		createObjectListeners();

		// Build Tables
		buildTables();

		// Create Actions
		createActions(frame);

		// Build the Queue Toolbar and Buttons
		buildQueueToolBar();

		// Build the Open Queue Toolbar and Buttons
		buildOpenQueueToolBar();

		// Build the layout and the Tabbed Panes
		buildTabPanes();

		// Add Object Listeners
		addObjectListeners();

		// register table listeners
		addTableListeners();

		// Disable delete and open button
		setEnabledQueueList(false);
		
		// Disable save, close and dump button
		setEnabledOpenQueueList(false);
	
		// Create Menu
		otMenu = new MenuCreator(frame);
     
		// Selects the first entry in the queue list    
		if (queueTable_.getRowCount() > 0)
			queueTable_.setRowSelectionInterval(0, 0);

		// Selecting row 0 above fires QueueListListener. The Execution Sequence tab was added
		// first and is the one showing, so that listener still leaves Open and Delete disabled.
		// The menu bar is built only after MenuCreator exists because buildMenu uses otMenu.
		menuBar = new JMenuBar();
		menuBar.setName(OTMainView.FID_MENUBAR);
		setJMenuBar(menuBar);
		buildMenu();

		// With DO_NOTHING_ON_CLOSE, Swing neither hides nor disposes the window when the close
		// button is pressed, so any exit has to come from explicit code.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// initializes the font size listener
		ChangeFontSizeActionListener.registerFrame(frame);
		// defines the mouse listener for the execution sequence panel
		ExecutionSequenceSelectionListener objListener = new ExecutionSequenceSelectionListener(
				ExecutionSequenceBView.getInstance(), frame);
		// The same singleton instance serves as the first tab, the target of the reports menus and
		// the holder of this mouse listener, so all these hooks act on one view.
		ExecutionSequenceBView.getInstance().setMouseListener(objListener);

		ExecutionSequenceBView.getInstance().sqlStartAction();
		frame.setAlwaysOnTop(false);
	}

	/**
	 * Creates the queue actions with this view as their container. New is enabled outright and
	 * Refresh follows isOTRefreshQueue. The rest keep their constructed state until init switches
	 * them off through setEnabledQueueList and setEnabledOpenQueueList.
	 */
	protected void createActions(JFrame frame) {

		openQueueAction = new OpenQueueAction(this, "Open");

		// Takes queueTable_ directly, so buildTables must already have run or the action receives
		// null.
		deleteQueueAction = new DeleteQueueAction(this, queueTable_, "Delete");

		newQueueAction = new NewQueueAction(this, "New...");
		newQueueAction.setEnabled(true);

		dumpQueueAction = new DumpQueueAction(this, "Dump...");

		saveQueueAction = new SaveQueueAction(this, "Save");

		refreshQueueAction = new RefreshQueueAction(this, queueTable_,
				"Refresh");
		refreshQueueAction.setEnabled(OTAppConfig.getAppConfig()
				.isOTRefreshQueue());
		closeQueueAction = new CloseQueueAction(this, "Close");

	}

	/**
	 * Adds the tabs in a fixed order: Execution Sequence at index 0, All Queues at 1, Open Queues
	 * at 2. JTabbedPane selects the first tab added, so the execution view is showing at start.
	 */
	protected void buildTabPanes() {
		this.execViewPanel = ExecutionSequenceBView.getInstance();
		execViewPanel.setName(FID_PANEL_EXECSEQUENCE);
		add("Execution Sequence", execViewPanel);

		// allQueuePanel and openQueuePanel are kept in fields because QueueListListener and
		// TabChangeListener compare getSelectedComponent against them.
		allQueuePanel = new JPanel(new BorderLayout());
		allQueuePanel.setName(FID_PANEL_ALLQUEUES);
		JScrollPane scrollPane = new JScrollPane(queueTable_);
		scrollPane.setName(FID_SCROLLPANE_ALLQUEUES);

		allQueuePanel.add(scrollPane, BorderLayout.CENTER);
		allQueuePanel.add(queueToolBar, BorderLayout.SOUTH);

		addTab("All Queues", allQueuePanel);

		scrollPane = new JScrollPane(openQueueTable_);
		scrollPane.setName(FID_SCROLLPANE_OPENQUEUES);
		openQueuePanel = new JPanel(new BorderLayout());
		openQueuePanel.setName(FID_PANEL_OPENQUEUES);
		openQueuePanel.add(scrollPane, BorderLayout.CENTER);
		openQueuePanel.add(openQueueToolBar, BorderLayout.SOUTH);
		add("Open Queues", openQueuePanel);
		// Attached only after every tab is in place, so the selection of the first tab while tabs
		// are being added does not reach TabChangeListener.
		addChangeListener(new TabChangeListener());
	}

	/**
	 * Puts Open, Delete and New buttons under the All Queues table. The text is set on each button
	 * explicitly because JToolBar.add(Action) creates buttons that hide the action's text.
	 */
	private void buildQueueToolBar() {

		queueToolBar.setFloatable(false);
		queueToolBar.setName(FID_TOOLBAR_ALLQUEUES);
	
	
      JButton btn = queueToolBar.add(openQueueAction);
			btn.setText("Open");
			btn.setName(FID_BTN_OPENQUEUE);      

		btn = queueToolBar.add(deleteQueueAction);
		btn.setText("Delete");
		btn.setName(FID_BTN_DELETEQUEUE);      

		btn = queueToolBar.add(newQueueAction);
		btn.setText("New");
		btn.setName(FID_BTN_NEWQUEUE);      

	}

	/**
	 * Puts Save and Close buttons under the Open Queues table, sharing their action objects with
	 * the Queues menu.
	 */
	private void buildOpenQueueToolBar() {
		openQueueToolBar.setFloatable(false);
		openQueueToolBar.setName(FID_TOOLBAR_OPENQUEUES);
		JButton btn = openQueueToolBar.add(saveQueueAction);
		btn.setText("Save");
		btn.setName(FID_BTN_SAVEQUEUE);      

		btn = openQueueToolBar.add(closeQueueAction);
		btn.setText("Close");
		btn.setName(FID_BTN_CLOSEQUEUE);      
	  
	}

	/**
	 * Lists every stored summary from Media.DBASE, with null as the second argument, and builds a
	 * fresh All Queues model from the result, plus an empty model for Open Queues. On
	 * ObjectIOException the error is announced and neither model is assigned, so on the first call
	 * both remain null.
	 */
	void listSummaryObjects() {
		ObjectManager objMgr = ObjectManager.getObjectManager();
		try {
			Summary[] summaryInformation = objMgr
					.listObjects(Media.DBASE, null);
			queueModel = new QueueSummaryModel(summaryInformation);
			openQueueModel_ = new QueueSummaryModel(new Summary[0]);
		}
		catch (ObjectIOException e1) {
			ErrorMessages.announceIOError(null, e1);
		}

	}

	/**
	 * Re-reads the database list and reloads the existing model instead of replacing it, so the
	 * table, its fixed columns and the listener registrations stay attached. On ObjectIOException,
	 * listObjects throws before reloadData, so the old rows remain and the error is announced.
	 */
	public void refreshQueueModel() {
		ObjectManager objMgr = ObjectManager.getObjectManager();
		try {
			Summary[] summaryInformation = objMgr
					.listObjects(Media.DBASE, null);
			queueModel.reloadData(summaryInformation);
			queueModel.fireTableDataChanged();
		}
		catch (ObjectIOException e1) {
			ErrorMessages.announceIOError(null, e1);
		}
	}

	/**
	 * Build the tables with all queues and with the open queues.
	 */
	private void buildTables() {

		// Must run first, because both JTables below are constructed on the models it creates.
		listSummaryObjects();

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setName(FID_PANEL_ALLQUEUES);

		// Build queue Table
		queueTable_ = new JTable(queueModel);
		queueTable_.setName(FID_TABLE_ALLQUEUES);

		// A single 450 by 300 pixel preferred viewport size is shared by both tables.
		Dimension viewportSize = new Dimension(450, 300);
		queueTable_.setPreferredScrollableViewportSize(viewportSize);
		// Add the scroll pane that holds the table information and the
		// column header
		JScrollPane scrollPane = new JScrollPane(queueTable_);
		scrollPane.setName(FID_SCROLLPANE_ALLQUEUES);
		tablePanel.add(scrollPane, BorderLayout.CENTER);

		/* Open Queue list */
		openQueueTable_ = new JTable(openQueueModel_);
		openQueueTable_.setName(FID_TABLE_OPENQUEUES);
		openQueueTable_.setPreferredScrollableViewportSize(viewportSize);
    // disabled automatic column adjustment event
      
		queueTable_.setAutoCreateColumnsFromModel(false);
		// Set after construction on purpose: each JTable constructor has already created its
		// columns from the model. With this flag off, later model structure changes no longer
		// rebuild those columns.
		openQueueTable_.setAutoCreateColumnsFromModel(false);


	    // Several queues can be selected at once, but QueueListListener reads only the lowest
	    // selected index.
	    queueTable_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		LOG.debug("Building Open Queue Tables "
				+ openQueueTable_.getColumnCount());
	}

	// ==========================================
	//
	//    Action methods for the Mainwindow
	//
	// ==========================================
	public void createObjectListeners() {
		listener_ = new QueueObjectListener();
	}

	/**
	 * Register UI component listeners on Main Window UI components
	 */

	public void addTableListeners() {
		// Register ListSelection Listener on the queue tables
		addListSelectionListener(new QueueListListener(), queueTable_);
		addListSelectionListener(new OpenQueueListListener(), openQueueTable_);
	}

	/**
	 * The registration order sets the notification order. fireObjectTableEvent walks the list
	 * backwards, so openQueueModel_ receives an event first, then queueModel, then this view. Any
	 * row change the models make on that event is therefore in place before this view reselects
	 * rows.
	 */
	public void addObjectListeners() {
		ObjectManager objMgr = ObjectManager.getObjectManager();
		addObjectTableListener(this);
		addObjectTableListener(queueModel);
		addObjectTableListener(openQueueModel_);

		// From here on, ObjectManager events reach QueueObjectListener.
		objMgr.addObjectListener(listener_);
	}

	/**
	 * Does not close the frame itself; it leaves the decision to the view manager's askAndQuit.
	 */
	public void dispose() {
		OTViewManager.getOTViewMgr().askAndQuit();
	}

	public long getQueueId(int row) {
		// Reads column 0 of the All Queues model at a model row index. The cast expects an Integer
		// id, which is then widened to long.
		Integer id = (Integer) queueTable_.getModel().getValueAt(row, 0);
		return id.intValue();
	}

	/**
	 * This method returns the selected row for the queue id in the openqueue
	 * table
	 * 
	 * @param queueId
	 * @return the selected row
	 */
	public int getRowForQueueId(long queueId) {
		return openQueueModel_.getRowFromQueueId(queueId);
	}

	/**
	 * @see org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer#getQueueTable()
	 */
	public JTable getQueueTable() {
		return this.queueTable_;
	}

	/**
	 * @see org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer#getOpenQueueTable()
	 */
	public JTable getOpenQueueTable() {
		return this.openQueueTable_;
	}

	/**
	 * @see org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer#getParentFrame()
	 */
	public JFrame getParentFrame() {
		return frame;
	}

	/**
	 * @see org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer#getSelectedOpenQueueIds()
	 */
	public long[] getSelectedOpenQueueIds() {
		// Maps each selected Open Queues row to its queue id through the model, from the lowest
		// row up. For selected rows {0, 2} the result holds the ids of model rows 0 and 2; with
		// nothing selected it is an empty array.
		int[] rows = openQueueTable_.getSelectedRows();
		long[] queueIds = new long[rows.length];
		QueueSummaryModel model = (QueueSummaryModel) openQueueTable_
				.getModel();
		for (int i = 0; i < rows.length; i++) {
			queueIds[i] = model.getQueueId(rows[i]);
		}

		return queueIds;
	}

	/**
	 * Register a list selection listener on a JTable
	 */
	public void addListSelectionListener(ListSelectionListener listener,
			JTable table) {
		ListSelectionModel sel_model = table.getSelectionModel();
		sel_model.addListSelectionListener(listener);
	}

	public void addObjectTableListener(ObjectTableListener lnr) {
		// EventListenerList stores a class and listener pair for each call without checking for
		// duplicates, so a listener added twice receives each event twice.
		objectTableListeners_.add(ObjectTableListener.class, lnr);
	}

	public void removeObjectTableListener(ObjectTableListener lnr) {
		objectTableListeners_.remove(ObjectTableListener.class, lnr);
	}

	/**
	 * Notifies the object table listeners: event type 1 is an added, 3 a
	 * changed and 5 a removed object.
	 */
	public void fireObjectTableEvent(final Summary summ, final int eventType) {
		// Builds one event and hands it to each registered listener, newest first, because the
		// loop starts at the last class/listener pair and steps back by two. Only types 1, 3 and 5
		// are dispatched; for eventType 2 the event is built but no listener is called.
		SummaryTableEvent objEvent = new SummaryTableEvent(summ, eventType);

		Object[] listeners = objectTableListeners_.getListenerList();
		Object lnr;
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == ObjectTableListener.class) {
				lnr = listeners[i + 1];

				if (eventType == 1)
					((ObjectTableListener) lnr).tableObjectAdded(objEvent);
				else {
					if (eventType == 3)
						((ObjectTableListener) lnr).tableObjectChanged(objEvent);
					else
						if (eventType == 5)
							((ObjectTableListener) lnr)
									.tableObjectRemoved(objEvent);
				}
			}
	}

	@Override
	public void addNotify() {
		super.addNotify();

	}

	/**
	 * Both this method and getRowCount report on the Open Queues table, not on the All Queues
	 * table.
	 */
	public int[] getSelectedRows() {
		return openQueueTable_.getSelectedRows();
	}

	public int getRowCount() {
		return openQueueTable_.getRowCount();
	}

	/**
	 * Fills the Queues menu from the same action objects as the toolbars, so enabling or disabling
	 * an action updates its button and menu item together. It reads repositoryBrowser and
	 * getOrangAction, so setRepositoryBrowser and setOrang only affect the menu if they are called
	 * before init.
	 */
	private void buildMenu() {

		fileMenu = new JMenu("Queues");
		fileMenu.setName(OTMainView.FID_MENU_QUEUES);

		menuBar.add(fileMenu);

		JMenuItem newMenuItem = fileMenu.add(newQueueAction);
		newMenuItem.setName(OTMainView.FID_MENUITEM_NEW_QUEUE);
		
		JMenuItem openMenuItem = fileMenu.add(openQueueAction);
		fileMenu.add(refreshQueueAction);
		fileMenu.add(closeQueueAction);

		openMenuItem.setName(OTMainView.FID_MENUITEM_OPEN_QUEUE);

		JMenuItem closeMenuItem = fileMenu.add(closeQueueAction);
		closeMenuItem.setName(OTMainView.FID_MENUITEM_CLOSE_QUEUE);

		fileMenu.addSeparator();

		JMenuItem saveMenuItem = fileMenu.add(saveQueueAction);
		saveMenuItem.setName(OTMainView.FID_MENUITEM_SAVE_QUEUE);

		JMenuItem deleteMenuItem = fileMenu.add(deleteQueueAction);
		deleteMenuItem.setName(OTMainView.FID_MENUITEM_DELETE_QUEUE);

		fileMenu.addSeparator();

		JMenuItem repositoryBrowserMenuItem = fileMenu.add(repositoryBrowser);
		repositoryBrowserMenuItem.setName(OTMainView.FID_MENUITEM_REP_BROWSER);
		
		JMenuItem orangMenuItem = fileMenu.add(getOrangAction());
		 orangMenuItem.setName(OTMainView.FID_MENUITEM_ORANG);
		 orangMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,
		  ActionEvent.CTRL_MASK));
		 orangMenuItem.setMnemonic(KeyEvent.VK_I);
		
		JMenuItem openNightReportMenuItem = fileMenu.add(getNightReportAction());
		openNightReportMenuItem.setName(OTMainView.FID_MENUITEM_OB_REPORT);
		openNightReportMenuItem.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_P, ActionEvent.CTRL_MASK));
	
		
		JMenuItem quitMenuItem = fileMenu.add(new QuitAction(frame));

		// A JMenuItem that is already in this menu is removed from its old position before being
		// added again, so the repository browser item and Quit end up after the OB Report item,
		// with a separator before Quit.
		fileMenu.add(repositoryBrowserMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(quitMenuItem);

		// Users in the USD role also get Audit and Push/Pull Browser entries, set off by
		// separators.
		if (OTAppConfig.getAppConfig().isUsdRole()) {
			fileMenu.addSeparator();

			fileMenu.add(new AuditAction("Audit"));
			fileMenu.add(new SchedRepViewAction("Push/Pull Browser"));
			fileMenu.addSeparator();
		}

		newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
				ActionEvent.CTRL_MASK));
		newMenuItem.setMnemonic(KeyEvent.VK_P);

		openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				ActionEvent.CTRL_MASK));
		openMenuItem.setMnemonic(KeyEvent.VK_Q);

		repositoryBrowserMenuItem.setAccelerator(KeyStroke.getKeyStroke(
		KeyEvent.VK_B, ActionEvent.CTRL_MASK));
		repositoryBrowserMenuItem.setMnemonic(KeyEvent.VK_D);

		quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				ActionEvent.CTRL_MASK));
		quitMenuItem.setMnemonic(KeyEvent.VK_S);

		JComponent comp = ExecutionSequenceBView.getInstance();
		// Fetches the reportInteractor bean from the Spring Rich Client application context and
		// points it at the execution sequence view before the reports menu is built with it. The
		// cast throws if the bean is of another type.
		ReportsInteractorImpl interactor = (ReportsInteractorImpl) Application
				.instance().getApplicationContext().getBean("reportInteractor");
		interactor.setDbbView(ExecutionSequenceBView.getInstance().getView());
		interactor.setName("Exec sequence");
		otMenu.createReportsMenu(ExecutionSequenceBView.getInstance(),ExecutionSequenceBView.getInstance().getView(),
				comp,interactor);
		otMenu.createFCPrintMenu(ExecutionSequenceBView.getInstance(), comp);
		otMenu.createReadmeMenu(ExecutionSequenceBView.getInstance());
		otMenu.createEphFileMenu(ExecutionSequenceBView.getInstance(),comp);

		// The execution sequence tab is showing at start, so its menus start enabled;
		// TabChangeListener turns them off on the other two tabs.
		this.setMenusEnabled(true);

	}

	private void setMenusEnabled(boolean enable) {

		MenuUtils.setEnabled(frame, OTMainView.REPORTS, enable);

		MenuUtils.setEnabled(frame, OTMainView.FINDING_CHARTS, enable);
		
		MenuUtils.setEnabled(frame, OTMainView.README, enable);
	}

	public Class<? extends StorableObject> getDisplayedObjectClass() {
		return Queue.class;
	}

	/**
	 * Open and Delete act on the All Queues selection. New is not changed here; the listeners set
	 * it directly.
	 */
	public void setEnabledQueueList(boolean enabled) {
		openQueueAction.setEnabled(enabled);
		deleteQueueAction.setEnabled(enabled);
		
	}

	/**
	 * Dump, Save and Close act on the Open Queues selection and are always switched together.
	 */
	public void setEnabledOpenQueueList(boolean enabled) {
		dumpQueueAction.setEnabled(enabled);
		saveQueueAction.setEnabled(enabled);
		closeQueueAction.setEnabled(enabled);
	}

	// ===========================================
	//
	//      Object Listeners
	//
	// ===========================================

	public void tableObjectAdded(SummaryTableEvent ev) {
		// Selects the first open row. If that changes the selection, OpenQueueListListener enables
		// the open-queue actions and brings the matching queue window forward.
		if (openQueueTable_.getRowCount() > 0)
			openQueueTable_.setRowSelectionInterval(0, 0);
	}

	public void tableObjectChanged(SummaryTableEvent ev) {
	}

	public void tableObjectRemoved(SummaryTableEvent ev) {
		// Reselects row 0 in each non-empty table after a removal; an empty table is left alone.
		if (openQueueTable_.getRowCount() > 0)
			openQueueTable_.setRowSelectionInterval(0, 0);
	
		if (queueTable_.getRowCount() > 0)
			queueTable_.setRowSelectionInterval(0, 0);
	
	}

	/**
	 * Enables Open and Delete only for a settled, non-empty selection while the All Queues tab is
	 * showing. New is re-enabled on every settled event, whatever tab is showing.
	 */
	protected class QueueListListener implements ListSelectionListener {

		public QueueListListener() {

		}

		public void valueChanged(ListSelectionEvent ev) {
			// Ignores the intermediate events produced while a selection is being dragged, so the
			// actions are updated once per finished change.
			if (ev.getValueIsAdjusting())
				return;

			ListSelectionModel lsm = (ListSelectionModel) ev.getSource();
			int selectedRow = lsm.getMinSelectionIndex();
			Component comp = getSelectedComponent();
			if ((lsm.isSelectionEmpty() == false) && (selectedRow >= 0)
					&& (comp.equals(OTMainView.this.allQueuePanel))) {
				setEnabledQueueList(true);
			}
			else {
				setEnabledQueueList(false);
			}

			OTMainView.this.newQueueAction.setEnabled(true);

		}

	}

	/**
	 * On a settled, non-empty selection in Open Queues, enables the open-queue actions. If the
	 * view manager has a window for the queue at the lowest selected row, it shows that window.
	 */
	public class OpenQueueListListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent ev) {
			if (ev.getValueIsAdjusting())
				return;

			ListSelectionModel lsm = (ListSelectionModel) ev.getSource();
			int selectedRow = lsm.getMinSelectionIndex();

			if ((lsm.isSelectionEmpty() == false) && (selectedRow >= 0)) {	
			
				
				setEnabledOpenQueueList(true);

				long id = OTMainView.this.openQueueModel_
						.getQueueId(selectedRow);
			
				OTViewManager manager = OTViewManager.getOTViewMgr();
				QueueView queueView = manager.getQueueView(id);

				if (queueView != null) {
					LOG.debug("IS ACTIVE " + frame.isActive());
					queueView.setVisible(true);
					// Frame.NORMAL restores the queue window if it was iconified, so selecting its
					// row brings it back.
					queueView.setState(Frame.NORMAL);
				}

			}
			else {
				setEnabledOpenQueueList(false);
			}
		}
	}

	/**
	 * Recomputes the action and menu state on each tab switch. All Queues enables New, sets
	 * Refresh from config, and enables Open and Delete when a row is selected. Open Queues enables
	 * Dump, Save and Close when a row is selected and disables New and Refresh. Execution Sequence
	 * enables the report menus and disables the queue-list actions, New and Refresh, leaving the
	 * open-queue actions as they were.
	 */
	public class TabChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent ev) {
			Component comp = getSelectedComponent();
			if (comp.equals(allQueuePanel)) {
				ListSelectionModel lsmQueue = queueTable_.getSelectionModel();

				OTMainView.this.setMenusEnabled(false);
				OTMainView.this.setEnabledOpenQueueList(false);
				// For example, with 5 rows and no selection, the check fails and Open and Delete
				// are disabled.
				if ((queueTable_.getRowCount() > 0)
						&& (lsmQueue.isSelectionEmpty() == false))
					setEnabledQueueList(true);
				else
					setEnabledQueueList(false);
				OTMainView.this.newQueueAction.setEnabled(true);
				OTMainView.this.refreshQueueAction.setEnabled(OTAppConfig
						.getAppConfig().isOTRefreshQueue());

			}
			else if (comp.equals(openQueuePanel)) {
				ListSelectionModel lsmQueueOpen = openQueueTable_.getSelectionModel();
				OTMainView.this.setMenusEnabled(false);
				OTMainView.this.setEnabledQueueList(false);
				if ((openQueueTable_.getRowCount() > 0)
						&& (lsmQueueOpen.isSelectionEmpty() == false))
					setEnabledOpenQueueList(true);

				else
					setEnabledOpenQueueList(false);
				OTMainView.this.newQueueAction.setEnabled(false);
				OTMainView.this.refreshQueueAction.setEnabled(false);

			}
			else if (comp.equals(execViewPanel)) {
				OTMainView.this.setEnabledQueueList(false);
				OTMainView.this.setMenusEnabled(true);
				OTMainView.this.newQueueAction.setEnabled(false);
				OTMainView.this.refreshQueueAction.setEnabled(false);
			}
		}
	}

	/**
	 * Handles only events whose object class equals Queue or MaskQueue exactly, because equals is
	 * used rather than an instanceof test. Null events are dropped.
	 */
	public class QueueObjectListener implements ObjectListener {

		public void objectAdded(final ObjectEvent ev) {

			if (ev == null)
				return;

			if (ev.getObjectClass().equals(Queue.class)
					|| ev.getObjectClass().equals(MaskQueue.class)) {
				final Queue sobj = (Queue) ev.getStorableObject();
				final Summary summ = new Summary();

				// The Summary is built from the stored queue itself, so the added row carries its
				// id as a Long, its name, its size as an Integer, and the event's object class.
				summ.setPropertyValue("QueueId", new Long(sobj.getId()));
				summ.setPropertyValue("Name", sobj.getName());
				summ.setPropertyValue("Size", new Integer(sobj.getSize()));
				summ.setObjectClass(ev.getObjectClass());
				fireObjectTableEvent(summ, 1);
			}
		}

		public void objectMoved(final ObjectEvent ev) {

		}

		public void objectRemoved(final ObjectEvent ev) {

			if (ev == null)
				return;

			if (ev.getObjectClass().equals(Queue.class)
					|| ev.getObjectClass().equals(MaskQueue.class))

			{
				final Summary summ = new Summary();
				// After a removal only the id is available, so listeners have to find the row
				// through QueueId.
				summ.setPropertyValue("QueueId", new Long(ev.getObjectId()));
				fireObjectTableEvent(summ, 5);
			}
		}

		/**
		 * Edits both models directly instead of firing an object table event. A row leaves All
		 * Queues only when the queue reports isNew, while any Open Queues row for it is removed
		 * either way. A result of -1 from getRowFromQueueId means there is no row.
		 */
		public void objectRemovedFromRegistry(final ObjectEvent ev) {

			if (ev == null)
				return;

			if (ev.getObjectClass().equals(Queue.class)
					|| ev.getObjectClass().equals(MaskQueue.class)) {
				final Queue sobj = (Queue) ev.getStorableObject();

				int openrow = openQueueModel_.getRowFromQueueId(sobj.getId());
				int queuerow = queueModel.getRowFromQueueId(sobj.getId());
				if (sobj.isNew() && queuerow != -1) {
					queueModel.removeElementAt(queuerow);
				}
				if (openrow != -1) {
					openQueueModel_.removeElementAt(openrow);
				}

				queueModel.fireTableDataChanged();
			}
		}
	}

	public NewQueueAction getNewQueueAction() {
		return newQueueAction;
	}

	/**
	 * These setters only replace the field. Buttons and menu items built in init keep the action
	 * objects they were given.
	 */
	public void setNewQueueAction(NewQueueAction newQueueAction) {
		this.newQueueAction = newQueueAction;
	}

	public OpenQueueAction getOpenQueueAction() {
		return openQueueAction;
	}

	public void setOpenQueueAction(OpenQueueAction openQueueAction) {
		this.openQueueAction = openQueueAction;
	}

	public RefreshQueueAction getRefreshQueueAction() {
		return refreshQueueAction;
	}

	public void setRefreshQueueAction(RefreshQueueAction refreshQueueAction) {
		this.refreshQueueAction = refreshQueueAction;
	}

	public SaveQueueAction getSaveQueueAction() {
		return saveQueueAction;
	}

	public void setSaveQueueAction(SaveQueueAction saveQueueAction) {
		this.saveQueueAction = saveQueueAction;
	}

	public CloseQueueAction getCloseQueueAction() {
		return closeQueueAction;
	}

	public void setCloseQueueAction(CloseQueueAction closeQueueAction) {
		this.closeQueueAction = closeQueueAction;
	}

	public DeleteQueueAction getDeleteQueueAction() {
		return deleteQueueAction;
	}

	public void setDeleteQueueAction(DeleteQueueAction deleteQueueAction) {
		this.deleteQueueAction = deleteQueueAction;
	}

	public JMenuBar getJMenuBar() {
		return menuBar;
	}

	/**
	 * Installs the bar on frame, so it works only after init has stored the frame.
	 */
	public void setJMenuBar(JMenuBar menuBar) {
		frame.setJMenuBar(menuBar);
		this.menuBar = menuBar;
	}

	public void setOrang(Orang orang) {
		this.orang = orang;
	}

	public Orang getOrang() {
		return orang;
	}

	public Queue getQueue() {
		return null;
	}

	public ActionContainer getActionContainer() {
		return null;
	}
	
	public OpenNightReportAction getNightReportAction() {
		// Built on the first call and reused afterwards, so the menu item and showOrangGUI share
		// one OB Report action.
		if (nightRep == null)
			nightRep = new OpenNightReportAction("OB Report");
		return nightRep;
	}
	
	public OrangAction getOrangAction () {
		if (orangAction == null)
			orangAction = new OrangAction("Orang",orang);
		return orangAction;
	}
	
	public static OTMainView getInstance() {
		return mainView;
	}
	
	public MainViewAction getMainViewAction() {
		if (this.mainViewAction == null)
			mainViewAction = new MainViewAction(frame,
					OTAppConfig.getAppConfig().getAppName());
				return mainViewAction;
	}
	
	public void showOrangGUI () {
		
		// Any exception while opening the Orang GUI, including one caused by a null orang, is
		// shown to the user and then ends the whole JVM with status 1.
		try {
			orang.showOrangGUIStandard(getNightReportAction(), getMainViewAction()
				);
		}

		catch (Exception e) {
			ErrorMessages.announceError(frame,"Orang Fatal error: exiting \n",e);
		System.exit(1);
		}

	}

	public ShowDbaseAction getRepositoryBrowser() {
		return this.repositoryBrowser;
	}

	public void setRepositoryBrowser(ShowDbaseAction repositoryBrowser) {
		this.repositoryBrowser = repositoryBrowser;

	}

	/**
	 * Sets the help dialog info
	 * 
	 */
	public void setHelpMenu(AboutCommand helpMenu) {

		this.helpMenu = helpMenu;

	}
	
	/**
	 * Gets the help dialog info
	 * 
	 */
	public AboutCommand getHelpMenu() {

		return this.helpMenu;

	}

}
