/*
 * Builds and runs one shared Swing window for browsing observation blocks (OBs) through a DbbView
 * query builder. Selectable result columns, row filters and sort buttons are each expressed as SQL
 * chunks on phase 1 and phase 2 tables, and the view's engine combines the active chunks into a
 * query. getDbaseWindow creates the single instance and calls init, addActions and packView in
 * that order, because each step uses buttons, panels or the table made by the one before. Panel
 * settings are restored from Java Preferences at start and written back after every finished
 * query. Button and right-click popups read the selected OB ids and statuses from the table and
 * hand them to injected performers, queue views and services. OB status events are replayed onto
 * the table on the Swing event thread.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import alma.obops.perfint.PerfIntAction;
import alma.obops.perfint.Performer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.ContainerDataType;
import org.renvivel.ohs.core.dbb.client.CustomDouble;
import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbAirmassTextField;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbComboBox;
import org.renvivel.ohs.core.dbb.client.DbbCoordinateTextField;
import org.renvivel.ohs.core.dbb.client.DbbExecTimeTextField;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.DbbFliTextField;
import org.renvivel.ohs.core.dbb.client.DbbHHMMDateTime;
import org.renvivel.ohs.core.dbb.client.DbbISODateTime;
import org.renvivel.ohs.core.dbb.client.DbbIntegerTextField;
import org.renvivel.ohs.core.dbb.client.DbbMoonAngularTextField;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbPwvTextField;
import org.renvivel.ohs.core.dbb.client.DbbSeeingTextField;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbSiderealTime;
import org.renvivel.ohs.core.dbb.client.DbbStrehlRatioTextField;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbViewConfigurationManager;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.client.DbbWidgetEvent;
import org.renvivel.ohs.core.dbb.client.DbbWidgetListener;
import org.renvivel.ohs.core.dbb.client.DelConfigAction;
import org.renvivel.ohs.core.dbb.client.DismissAction;
import org.renvivel.ohs.core.dbb.client.ManageConfigAction;
import org.renvivel.ohs.core.dbb.client.MoonDistance;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.BetweenChunkGroup;
import org.renvivel.ohs.core.dbb.sql.CyclingMaxMinChunk;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunkGroupMember;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.MenuUtils;
import org.renvivel.ohs.core.gui.utilities.OvalBorder;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dfs.phase1.CommentType;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase2.ATM;
import org.renvivel.ohs.dfs.phase2.ConstraintSet;
import org.renvivel.ohs.dfs.phase2.Mask;
import org.renvivel.ohs.dfs.phase2.MaskStatusType;
import org.renvivel.ohs.dfs.phase2.Readme;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.actions.ChangeFontSizeActionListener;
import org.renvivel.ohs.gui.interactor.EditObsBlockInteractor;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.gui.performer.EditObsBlockPerformer;
import org.renvivel.ohs.gui.performer.RunActionWindowPerformer;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.ProcessExtraConstraints;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.actions.ChangeStatusPerformer;
import org.renvivel.ohs.phase2.apps.ot.actions.ChangeStatusSciOpsPerformer;
import org.renvivel.ohs.phase2.apps.ot.actions.CreateNightReportPerformer;
import org.renvivel.ohs.phase2.apps.ot.actions.ExecutionSequenceAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ExportBOAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OBHistoryAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReclassificationAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.interactor.ChangeStatusInteractor;
import org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractorGui;
import org.renvivel.ohs.phase2.apps.ot.interactor.ReportsInteractor;
import org.renvivel.ohs.phase2.apps.ot.interactor.ReportsInteractorImpl;
import org.springframework.richclient.application.Application;

/**
 * Frame containing the repository browser
 */
public class RepositoryBrowserView extends JFrame implements EditObsBlockInteractor,
		OBListener {


	private static final long serialVersionUID = 1L;

	/** The cvs ID. */
	public static final String cvsID_ =
			"$Id: RepositoryBrowserView.java,v 1.167 2012/10/25 14:25:25 devuser Exp $";

	/**
	 * Menu action that runs the injected edit performer on a new worker thread, so the Swing event
	 * thread that fired the menu item returns at once instead of waiting for the edit.
	 */
	private final class EditObAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private EditObsBlockPerformer editOBActionPerformer;

		private EditObAction(String str, EditObsBlockPerformer editOBActionPerformer) {
			super(str);
			this.editOBActionPerformer = editOBActionPerformer;
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			Thread worker = new Thread() {
				@Override
				public void run() {
					try {
						LOG.debug("-> run");
						editOBActionPerformer.perform();
						LOG.debug("<- run");
					} catch (Exception e) {
						// Any failure is shown in an error dialog with no parent;
						// Thread.interrupted() then clears the worker's interrupted flag and the
						// thread ends.
						ErrorMessages.announceError(null, "", e);
						Thread.interrupted();
					}
				}
			};
			worker.start();
			LOG.debug("<- execute");

		}

	}

	/**
	 * Popup action that opens the run view for the OB set on the performer beforehand;
	 * createPopupMenu calls setObId before it builds this action. Like EditObAction, it runs the
	 * performer on its own thread.
	 */
	private final class RunViewAction extends AbstractAction {


		private static final long serialVersionUID = 1L;

		private RunActionWindowPerformer runViewDetailAction;

		private RunViewAction(String name, RunActionWindowPerformer runViewDetailAction) {
			super(name);
			this.runViewDetailAction = runViewDetailAction;
		}


		@Override
		public void actionPerformed(ActionEvent arg0) {
			Thread worker = new Thread() {
				@Override
				public void run() {
					LOG.debug("-> run");
					// Declared outside the try so the finally block can put back whatever cursor
					// the window had, even when perform() throws.
					Cursor currentCursor = null;
					try {
						// getDbaseWindow returns the existing singleton here, and the wait cursor
						// stays on while perform() runs.
						currentCursor = RepositoryBrowserView.getDbaseWindow().getCursor();
						RepositoryBrowserView.getDbaseWindow().setCursor(
								Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// The browser window becomes the performer's parent frame, and no progress
						// monitor is given.
						runViewDetailAction.setTopLevelFrame(RepositoryBrowserView.getDbaseWindow());
						runViewDetailAction.setProgressMon(null);
						runViewDetailAction.perform();
					} catch (Exception e) {
						ErrorMessages.announceError(null, "", e);
						Thread.interrupted();
					}finally{
						// getDbaseWindow is declared to throw ObjectIOException, so restoring the
						// cursor needs its own try; a failure there is only printed.
						try {
							RepositoryBrowserView.getDbaseWindow().setCursor(currentCursor);
						} catch (ObjectIOException e) {
							e.printStackTrace();
						}
					}
					LOG.debug("<- run");
				}
			};
			worker.start();
			LOG.debug("<- execute");

		}

	}

	/**
	 * Pairs an OB id with the status shown in its table row. getSelectedOBStatusIds builds these,
	 * and QueueOBsAction reads them to decide which OBs may be appended.
	 */
	public class ObIdStatus {

        public Integer getId() {
            return id;
        }

        public OBStatus.Status getStatus() {
            return status;
        }

        public ObIdStatus(Integer id, OBStatus.Status status) {
			this.id = id;
			this.status = status;
		}
		
		
		/**
		 * Package-visible defaults; the constructor replaces both, and the getters return whatever
		 * is stored.
		 */
		Integer id = 0;
		OBStatus.Status status = null;
		
	}
	
	
	/**
	 * Used as setName values for the frame and for the results table, so both can be looked up by
	 * component name.
	 */
	public static final String FID_REPOSITORY_BROWSER_VIEW = new String(
			"winRepositoryBrowserView");

	public static final String FID_REPOSITORY_CONTENT = new String(
			"tableRepositoryContent");
	
	/** Access to the Log4J logger. */
	static Logger LOG = Logger.getLogger(RepositoryBrowserView.class);

	/** The button to append OBs to queue. */
	private JButton appendOBsButton;


	/**
	 * Opens the readme status popup. It is added to the summary bar only for the USD role (see
	 * initFirst), but addActions always gives it its listener.
	 */
	private JButton readmeStatusButton;

	/**
	 * Created when the field is initialised, unlike the other buttons; initFirst names it and
	 * wires it to showFindingChartsAction_.
	 */
	private JButton findingCharts = new JButton("Finding Chart(s)");

	/**
	 * Wired in addActions to the ExecutionSequenceAction that getDbaseWindow creates.
	 */
	private JButton executionButton;

	private ShowFindingChartsAction showFindingChartsAction_;

	/**
	 * The single shared browser, created lazily by getDbaseWindow. initFirst reads it, so it must
	 * be assigned before init runs.
	 */
	private static RepositoryBrowserView repView;
	
	/**
	 * Performers are injected through setters and used when the right-click popup is built. Each
	 * must be set before the first right-click, because createPopupMenu dereferences them without
	 * checks.
	 */
	private ChangeStatusPerformer changeStatusPerformer;
	
	private ChangeStatusSciOpsPerformer changeStatusSciOpsPerformer;

    private CreateNightReportPerformer createNightReportPerformer;

    private EditObsBlockPerformer editOBActionPerformer;

    private ActionSuperclass actionMenuDefault_;
	
    /**
     * Wraps the DbbView that holds the panels, the SQL engine and the results table. It is created
     * in init, and almost every other method reaches the table through it.
     */
    private OTDbbView otDbbView;
    
    /**
     * Set in packView. Dialogs use its top-level ancestor as their parent, so they depend on
     * packView having run.
     */
    private JTable repBrowserTable;
   
	public ChangeStatusSciOpsPerformer getChangeStatusSciOpsPerformer() {
		return changeStatusSciOpsPerformer;
	}
	
	public void setChangeStatusSciOpsPerformer(
			ChangeStatusSciOpsPerformer changeStatusSciOpsPerformer) {
		this.changeStatusSciOpsPerformer = changeStatusSciOpsPerformer;
    }


	
	/**
	 * One text window, reused by every Show Queues request.
	 */
	private TextDisplayWidget queueHoldingView = new TextDisplayWidget("Queues holding OBs",
			true, false, true);

	/**
	 * Row to reselect after the next query finishes; QueryTerminatedListener consumes it and
	 * resets it to 0.
	 */
	private int currentRow_ = 0;

	/**
	 * Static so that ConfigValuesAction can reach the panels; each build method replaces the panel
	 * it creates.
	 */
	static DbbPanel colPanel;

	static DbbPanel rowPanel_;

	static DbbPanel sortPanel_;

	static DbbPanel menuPanel_;

	protected final String DEFAULT_REQUEST = "Save As Default";

	String userConfigFile_ = null;
	
	/**
	 * Window listener installed by addActions that disposes the frame on close.
	 */
	private WindowAdapter wl = null;

	/**
	 * OB ID column chunk, added to the engine's default columns so that every query returns it.
	 */
	private DbbSqlChunk obIDChunk;

    /**
     * Channel column chunk. It is created inactive and shared with maskChannelBox.
     */
    private DbbSqlChunk adpMaskChunk;

    /**
     * Mask status sort chunk, created inactive in buildSort.
     */
    private DbbSqlChunk maskStatusSortChunk;

    private DbbCheckBox maskStatusBox;
	
	private DbbCheckBox maskSlotNumBox;

	private DbbCheckBox maskChannelBox;


	private MenuCreator otMenu;	
	
	private RunActionWindowPerformer runViewDetailAction;


	/**
	 * Suffixes appended to each widget label to build one Preferences key per panel. For example,
	 * label "Seeing" on the column panel gives the key "SeeingcolumnRB".
	 */
	private String COL_PANEL_PREF = "columnRB";


	private String ROW_PANEL_PREF = "rowRB";


	private String SORT_PANEL_PREF = "sortRB";


	/**
	 * Submitter name pattern filter created in buildRows.
	 */
	private DbbTextFieldPattern userIdField;


	/**
	 * Hidden filter on the permission_type column, added with addWidgetNoGui. The PI column
	 * checkbox and the PI name filter set it to "O" or clear it to an empty string.
	 */
	private DbbTextField piSchedPermissionWidget;
	
	/**
	 * Constructor.
	 */
	public RepositoryBrowserView() throws ObjectIOException {
	
		// Only the icon, border and name are set here. The query panels, menus and listeners come
		// later from init, addActions and packView, which getDbaseWindow calls in that order.
		this.setIconImage(OTAppConfig.getAppConfig().getRepBrowserIcon()
				.getImage());
		((JPanel) this.getContentPane())
				.setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5),
						new OvalBorder(7, 7)));
		// FID_REPOSITORY_BROWSER_VIEW becomes the frame's component name.
		setName(FID_REPOSITORY_BROWSER_VIEW);

	}

	
	
	/**
	 * Restores the column, row and sort panel settings from the user preferences.
	 * 
	 * @param dbbView
	 */
	private void setDefaultSettings(DbbView dbbView) {

		// Both this method and saveDefaults use the user node for this class's package, so they
		// read and write the same keys.
		Preferences prefs = Preferences.userNodeForPackage(RepositoryBrowserView.class);

		DbbPanel colPanel = dbbView.getColumnsPanel();
		setDefaults(prefs, colPanel,COL_PANEL_PREF);

		// set row
		DbbPanel rowPanel = dbbView.getRowsPanel();
		setDefaults(prefs, rowPanel,ROW_PANEL_PREF);

		// sort
		DbbPanel sortPanel = dbbView.getSortPanel();
		setDefaults(prefs, sortPanel,SORT_PANEL_PREF);

	}

	/**
	 * For each widget, looks up the label text plus the panel suffix and falls back to the
	 * widget's current value. A missing key therefore leaves the widget unchanged: if
	 * "StatussortRB" is absent, widget.get() is simply set back.
	 */
	private void setDefaults(Preferences prefs, DbbPanel colPanel,String type) {
		DbbWidget[] widgetList = colPanel.getAllWidgets();

		for (int i = 0; i < widgetList.length; i++) {
			DbbWidget widget = widgetList[i];

			String name = widget.getLabel().getText()+type;
			String value = widget.get();
			String newValue = prefs.get(name, value);
			widget.set(newValue);
			// Firing the action makes the widget's listeners react as if the user had changed it.
			// For example, the PI checkbox listener updates the hidden permission filter.
			widget.fireDbbWidgetAction();

		}

	}	

	/**
	 * Writes every column, row and sort widget value under the same keys that setDefaults reads.
	 * QueryTerminatedListener calls it after each query, so the last used settings persist.
	 */
	public void saveDefaults(DbbView dbbView) {

		Preferences prefs = Preferences.userNodeForPackage(RepositoryBrowserView.class);

		DbbPanel colPanel = dbbView.getColumnsPanel();
		savePanelConf(colPanel,COL_PANEL_PREF, prefs);

		// set row
		DbbPanel rowPanel = dbbView.getRowsPanel();
		savePanelConf(rowPanel, ROW_PANEL_PREF, prefs);

		// sort
		DbbPanel sortPanel = dbbView.getSortPanel();
		savePanelConf(sortPanel, SORT_PANEL_PREF, prefs);

	}

	private void savePanelConf(DbbPanel colPanel, String type,Preferences prefs) {
		DbbWidget[] widgetList = colPanel.getAllWidgets();

		for (int i = 0; i < widgetList.length; i++) {
			DbbWidget widget = widgetList[i];

			String name = widget.getLabel().getText()+type;
			String value = widget.get();
			// Overwrites any previous value. Widgets that share a label within one panel end up
			// under one key, holding the last value written.
			prefs.put(name, value);

		}	
		
	}

	/**
	 * Order matters. The DbbView and the menu helper must exist before the panels are built, the
	 * panels and buttons before preferences are applied, and the menus come last. Every failure,
	 * including runtime exceptions, is rethrown wrapped in ObjectIOException.
	 */
	public void init() throws ObjectIOException {

		try{
					
			otDbbView = new OTDbbView();
			otDbbView.init();
			otMenu = new MenuCreator(this);
		
			buildDbbView();
			initFirst();
			
			// Applied after buildDbbView, because it walks widgets that exist only once the three
			// panels are built.
			setDefaultSettings(getDbbView());

			buildMenus(otDbbView.getJTable());

			// Registers for OB events, which are delivered to obPropertyChange.
			QueueManager.addOBListener(this);

		}catch(RemoteException e ){
			throw new ObjectIOException(e);
		} catch (MalformedURLException e) {
			throw new ObjectIOException(e);
		} catch (NotBoundException e) {
			throw new ObjectIOException(e);
		}
		catch (Exception e) {
			throw new ObjectIOException(e);
		}

	}

	/**
	 * Sizes and shows the frame, then names the results table. It runs after addActions, so the
	 * DbbView is already in the content pane when pack() computes the size.
	 */
	private void packView() {
		pack();

		setTitle("Repository Browser");
		setVisible(true);
		
		repBrowserTable = getView().getJTable();
		
		repBrowserTable.setName(FID_REPOSITORY_CONTENT);
		
	}

	/**
	 * Wires the buttons created by initFirst, so it must run after init.
	 */
	private void addActions(ExecutionSequenceAction execAction) {

		readmeStatusButton.addMouseListener(new ReadmeStatusPopupListener());

		appendOBsButton.addMouseListener(new PopupListener());

		executionButton.addActionListener(execAction);

		// After each query, this listener restores the selection and saves the panel settings.
		getDbbView().addQueryTerminatedListener(new QueryTerminatedListener());

		getView().getJTable().addMouseListener(new RightClickStatusPopupListener(otDbbView));

		getContentPane().add(getDbbView());

		// If a default menu action was set with setActionMenuDefault, it is applied once here with
		// a synthetic event.
		if (getActionMenuDefault() != null) {
			getActionMenuDefault().actionPerformedImpl(
					new ActionEvent(getActionMenuDefault(), 0, ""));
		}

		// With DO_NOTHING_ON_CLOSE, the window listener below is the only path from the close box
		// to dispose().
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		wl = new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {

				LOG.warn("OT browser closing");

				RepositoryBrowserView.this.dispose();

			}

		};

		addWindowListener(wl);

		
	}

    /**
     * Builds File and Edit first, then Reports, finding chart, ephemeris file and readme menus
     * through MenuCreator, and finally the stored queries menu. The comp argument is the results
     * table passed in by init.
     */
    private void buildMenus(JComponent comp) throws ObjectIOException, FileNotFoundException, IOException {
		createFileMenu();

		createEditMenu();

		// The reports interactor is a bean from the Spring rich client context; the cast requires
		// it to be a ReportsInteractorImpl.
		ReportsInteractorImpl interactor = (ReportsInteractorImpl) Application.instance()
				.getApplicationContext().getBean("reportInteractor");

        interactor.setDbbView(getDbbView());
        interactor.setName("Repository browser");

        createReportsMenu(getView(), comp, interactor);

		otMenu.createFCShowMenu(getView(),getView(), comp);
		
		otMenu.createEphFileMenu(getView(),comp);

		otMenu.createReadmeMenu(getView());

		createConfigMenu();
	}

	/**
	 * Builds the Stored Queries menu. It loads queries saved under the option-menu key in the
	 * options directory and adds Save and Delete actions, a separator and entries for both menu
	 * keys. It then applies the stored default.
	 */
	private void createConfigMenu() throws FileNotFoundException, IOException {

		String configString = OTAppConfig.getAppConfig().getOptionsFileDir();

		DbbViewConfigurationManager confManager = new DbbViewConfigurationManager(
				this, otDbbView.getDbbView(), "optionMenu.phrs.ot.menu", configString);
		confManager.loadConfigFile();
		confManager.setSortHided(true);

		JMenu menu = new JMenu("Stored Queries");
		confManager.setMenu(menu);
		String helperConfFile = confManager.getHelperConfFile();

		ManageConfigAction confAction = new ManageConfigAction(this, menu,
				"optionMenu.phrs.ot.menu", confManager, "Save new", false);
		menu.add(confAction);

		DelConfigAction delAction = new DelConfigAction(this, menu,
				"optionMenu.phrs.ot.menu", helperConfFile, "Delete", false);
		// The delete action gets the manager's menu map along with the helper configuration file.
		delAction.setMenuMap(confManager.getMenuMap());

		menu.add(delAction);
		menu.addSeparator();
		confManager.addMenus("phrs.ot.menu");
		confManager.addMenus("optionMenu.phrs.ot.menu");
		confManager.applyDefault("phrs.ot.menuDefault");

		// getJMenuBar() is used without a null check, so a menu bar must already be attached to
		// the frame.
		JMenuBar mb = this.getJMenuBar();

		mb.add(menu);

	}

	/**
	 * Creates the summary-bar buttons under the results. The history action is built from
	 * repView's view, so repView must already be assigned; this holds when the method is called
	 * through getDbaseWindow.
	 */
	private void initFirst() throws SQLException {

		findingCharts.setName("btnFindingCharts");
		
		appendOBsButton = new JButton("Append");
		appendOBsButton.setName("btnAppendOBsToQueue");
		getDbbView().addSummaryButton(appendOBsButton);

		readmeStatusButton = new JButton("Readme Status");
		readmeStatusButton.setName("btnReadmeStatus");
		// Readme Status appears only for the USD role.
		if (OTAppConfig.getAppConfig().isUsdRole()) {
			getDbbView().addSummaryButton(readmeStatusButton);
		}

		OBHistoryAction obHistoryAction = new OBHistoryAction(repView.getView()
				.getJTable(), repView.getView());
		JButton obHistroyBtn = new JButton(obHistoryAction);
		obHistroyBtn.setName("btnOpenOBReport");
		getDbbView().addSummaryButton(obHistroyBtn);

		executionButton = new JButton("Execution Sequence");
		executionButton.setName("btnAddToExecSequence");
		getDbbView().addSummaryButton(executionButton);

		getDbbView().addSummaryButton(findingCharts);
		showFindingChartsAction_ = new ShowFindingChartsAction(getView(),this,false);
		findingCharts.addActionListener(showFindingChartsAction_);

		

	}

	/**
	 * 
	 * @throws MalformedURLException
	 * @throws SQLException
	 * @throws RemoteException
	 */
	protected void buildDbbView() throws NotBoundException,
			MalformedURLException, SQLException, RemoteException {

		// Builds columns, then rows, then sort order; each method also installs its panel into the
		// DbbView.
		buildColumns();
		buildRows();

		buildSort();

	}

	@Override
	public void addNotify() {
		super.addNotify();
	}

	@Override
	protected void finalize() throws Throwable {
		// Prints a trace line when the frame is garbage collected, then defers to JFrame.
		System.out
				.println("FINALIZE - - ot.gui.RepositoryBrowser - - FINALIZE");
		super.finalize();
	}

    /**
     * @param objectContainer
     * @param interactor - an implementation of interface ReportsInteractor
     */
    public void createReportsMenu(ObjectContainer objectContainer,
				JComponent comp, ReportsInteractor interactor) {

		// MenuCreator fills in the Reports menu first; the two items below are then appended to
		// the same menu, found by its title.
		otMenu.createReportsMenu(objectContainer, otDbbView.getDbbView(), comp, interactor);

		// add Menu for showing queues
		JMenu reportsMenu = MenuUtils.getMenu(this, "Reports");
		JMenuItem showMenuItem = new JMenuItem("Show Queues");
		reportsMenu.add(showMenuItem);
		showMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewQueuesHoldingOBs();
			}
		});

		// compare OBs
		showMenuItem = new JMenuItem("Compare OBs");
		reportsMenu.add(showMenuItem);
		showMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A ServiceException from the comparison goes to an error dialog; the other
				// failures are warnings raised inside compareOBs.
				try {
					compareOBs();
				} catch (ServiceException ex) {
					ErrorMessages.announceError(null, "Error Compare", ex);
				}
			}
		});

	}
	/**
	 * The methods attach menu to JFrame
	 */
	public void createFileMenu() throws ObjectIOException {

		// Dismiss closes the browser and is bound to Ctrl+W. Delete-from-all-queues and Export act
		// on the current table selection.
		JMenu fileMenu = MenuUtils.getMenu(this, "File");

		JMenuItem mnItem = fileMenu.add(new DismissAction(this));
		mnItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
				ActionEvent.CTRL_MASK, false));


		 JMenuBar mb = this.getJMenuBar();

		mb.add(fileMenu);

        JMenuItem deleteFromAllMenuItem = new JMenuItem("Delete OB(s) from all Queues");
        JMenuItem exportMenuItem = new JMenuItem("Export..."); 
        // The export action receives the table and the view when the menu is built.
        exportMenuItem.addActionListener(new ExportBOAction(getView().getJTable(), getView(),"Export..."));
        
        fileMenu.add(deleteFromAllMenuItem);
        fileMenu.add(exportMenuItem);
           
        
        deleteFromAllMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                    deleteQueuesReference();
            }
	    });
        
        
              
        fileMenu.addSeparator();

        // This local otMenu shadows the MenuCreator field of the same name for the rest of the
        // method. The actions come from the OTMainView singleton, so that view must be available
        // when the menu is built.
        JMenuItem otMenu = fileMenu.add(OTMainView.getInstance().getMainViewAction());
        otMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,ActionEvent.CTRL_MASK));
        otMenu.setMnemonic(KeyEvent.VK_V);
		
        JMenuItem nrMenu = fileMenu.add(OTMainView.getInstance().getNightReportAction());
        nrMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,ActionEvent.CTRL_MASK));

        JMenuItem orMenu = fileMenu.add(OTMainView.getInstance().getOrangAction());
        orMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,ActionEvent.CTRL_MASK));
        orMenu.setMnemonic(KeyEvent.VK_I);

        
        
	}

    public void createEditMenu() throws ObjectIOException {

    	// Despite the variable name, this holds the Edit menu.
    	JMenu fileMenu = MenuUtils.getMenu(this, "Edit");

        JMenuItem selectAllMenuItem = new JMenuItem("Select All");
        fileMenu.add(selectAllMenuItem);
        selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
        		ActionEvent.CTRL_MASK, false));
            
        selectAllMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev)
            {
                ListSelectionModel lsm = getView().getJTable().getSelectionModel();
                // Selects rows 0 to rowCount-1, which is the whole table, adding to any current
                // selection.
                lsm.addSelectionInterval(0,getView().getJTable().getRowCount()-1);
            }
        });	
        
        JMenuBar mb = this.getJMenuBar();

		mb.add(fileMenu);

    }
    
	
	/**
	 * Builds the action applying the stored column, row and sort settings.
	 * 
	 * @param menu
	 * @param menuName
	 */
	ActionSuperclass getMenuSetUpFromConfig(GTreeNode menu, String menuName) {


		// Expects child nodes named cols, rows and sort in the stored menu node. The returned
		// action pushes them into the three panels when it runs.
		GTreeNode colWidgets = menu.getChild("cols");
		GTreeNode rowWidgets = menu.getChild("rows");
		GTreeNode sortWidgets = menu.getChild("sort");

		ConfigValuesAction action = new ConfigValuesAction(this, menuName,colWidgets,rowWidgets,sortWidgets);

		return action;
	}

	/**
	 * Delegates to the wrapped OTDbbView, so it is only valid after init has created otDbbView.
	 */
	public DbbView getDbbView() {
		return otDbbView.getDbbView();
	}

	/**
	 * Builds the panel of selectable columns.
	 */
	private void buildColumns()  throws NotBoundException,
			MalformedURLException, SQLException, RemoteException {

		// Registers default columns on the SQL engine, which every query returns, and then user
		// columns as checkboxes on the column panel.
		String label_name = null, column_name = null;
		DbbCheckBox w;

		// Get the icons
       Icon group = OTAppConfig.getAppConfig().getIconGroupSmall();
       // These three small icons feed the container column renderer registered below.
       Icon timelink = OTAppConfig.getAppConfig().getIconTimeLinkSmall();
       Icon concatenation = OTAppConfig.getAppConfig().getIconConcatSmall();

		// Register the renderer for the container column
		getDbbView().getTable().putColToRendererMapping(ContainerDataType.class,
				new ContainerDataType(timelink, group, concatenation));

		// From now on all new DbbCheckBox added to the ColumnSelectionPanel
		colPanel = new DbbPanel("Selected Columns", 9);

		// Default chunks go straight to the engine rather than onto a panel, so no checkbox can
		// switch them off.
		DbbSqlEngine engine = getDbbView().getSqlEngine();

		
		// Default column chunks
		label_name = "OB ID";		
		column_name = "ob_id";
		// The labels "OB ID" and "Status" are also the keys used by getSelectedOBStatusIds,
		// containsOB and the right-click listener to read table cells, so renaming them breaks
		// those lookups.
		obIDChunk = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,label_name);
		adpMaskChunk = new DbbSqlChunk(Phase2SelectStmt.masksView,"adp_index","Channel Number");
		// Created inactive; maskChannelBox further down is built on this same chunk.
		adpMaskChunk.setActive(false);

		engine.addDefaultColumnsChunk(obIDChunk);
		
		column_name = "status";
		label_name = "Status";
		engine.addDefaultColumnsChunk(new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,label_name));
		
		column_name = "parent_type";
		label_name = "Container";
		// Tagged with ContainerDataType, so the renderer registered above draws this column with
		// the group, time-link and concatenation icons.
		engine.addDefaultColumnsChunk(new DbbSqlChunk(
				Phase2SelectStmt.schededgesTable, column_name, label_name,
				ContainerDataType.class));

		String labelString = "Container ID";		
		String columnNameString =  "parent_id";
		engine.addDefaultColumnsChunk(new DbbSqlChunk(
				Phase2SelectStmt.schededgesTable, columnNameString, labelString));
		
		
		label_name = "idx";
		column_name = "idx";
		engine.addDefaultColumnsChunk(new DbbSqlChunk(
				Phase2SelectStmt.schededgesTable, column_name, label_name,
				Integer.class));

		
		// idx is fetched, but hidden from display by its label.
		otDbbView.getDbbView().hideColumn(label_name);
				
		
		labelString = "node_id";
		columnNameString =  "node_id";
		
		engine.addDefaultColumnsChunk(new DbbSqlChunk(
				Phase2SelectStmt.obsBlocksNodesTable, columnNameString, labelString,Integer.class));
		
		// node_id is likewise fetched but hidden, again by its label.
		otDbbView.getDbbView().hideColumn(labelString);
		
		
		// Build + add the user chunks now
		column_name = "item_name";
		label_name = "OB Name";
		DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
				label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		column_name = "user_comments";
		label_name = "OB Comment";
		// CommentType tags the value type of the comment columns, in the same way that
		// ContainerDataType tags Container.
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name,
				CommentType.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		column_name = "inst_comments";
		label_name = "Inst Comment";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name,
				CommentType.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "Prog.ID";
		column_name = "progid";
		c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name,
				label_name, java.lang.String.class);
		w = new DbbCheckBox(label_name, c);

		colPanel.addWidget(w);

		// push/pull rank Class
		label_name = "P/P factor";
		column_name = "push_pull_rank_class";
		colPanel.addWidget(new DbbCheckBox(label_name,
				new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name, java.lang.String.class)));
		
		label_name = "PI";
		column_name = "last_name";
		// Declared final so that the listener below can read its selection state.
		final DbbCheckBox  usernameCol = new DbbCheckBox(label_name,new DbbSqlChunk(Phase2SelectStmt.schedRepPermissions, column_name,label_name));
		colPanel.addWidget(usernameCol);
		
		// Ticking the PI column sets the hidden permission-type filter to "O"; unticking it clears
		// the filter to an empty string. The PI name field in buildRows drives the same filter, so
		// whichever event fires last decides its value.
		usernameCol.addListener(new DbbWidgetListener(){
			
			
			public void dbbWidgetAction(DbbWidgetEvent ev) {
				if(usernameCol.isSelected()){
					
					piSchedPermissionWidget.set("O");
					piSchedPermissionWidget.fireDbbWidgetAction();
				}else{
					
					piSchedPermissionWidget.set("");
					piSchedPermissionWidget.fireDbbWidgetAction();
				}
				
			}
			
		});
		
		label_name = "Submitter Name";
		column_name = "last_name";
		c = new DbbSqlChunk(Phase1SelectStmt.profilesTable, column_name,
				label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "Target";
		column_name = "item_name";
		c = new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "RA";
		column_name = "ra";
		c = new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name, label_name,
				DbaseRA.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "Dec";
		column_name = "dec";
		c = new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name, label_name,
				DbaseDec.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "OptElem";
		column_name = "value";
		c = new DbbSqlChunk(Phase2SelectStmt.parametersTable, column_name,
				label_name);
		w = new DbbCheckBox(label_name, c);
		// OptElem carries a second chunk on the same checkbox, restricting parameters.subtype to
		// values greater than 0.
		column_name = "subtype";
		c = new DbbSqlChunk(Phase2SelectStmt.parametersTable, column_name,
				DbbSqlOperator.greater, java.lang.Integer.class);
		c.setValue("0");
		w.addSqlChunk(c);
		colPanel.addWidget(w);

		label_name = "Instrument";
		column_name = "instrument";
		c = new DbbSqlChunk(Phase2SelectStmt.obsDescriptionsTable, column_name,
				label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);
		
		label_name = "IP Version";
		column_name = "ipversion";
		c = new DbbSqlChunk(Phase2SelectStmt.obsDescriptionsTable, column_name,
				label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "User Pr.";
		column_name = "user_priority";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksNodesTable, column_name,
				label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "Templ";
		column_name = "item_name";
		c = new DbbSqlChunk(Phase2SelectStmt.templateSignTable, column_name,
				label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "Seeing";
		column_name = "seeing";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
				label_name,
				CustomDouble.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "Twilight";
		column_name = "twilight";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
				label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "SkyTran";
		column_name = "sky_transparency";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
				label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "Airmass";
		column_name = "airmass";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
				label_name,
				CustomDouble.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "FLI";
		column_name = "fli";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
				label_name,
				CustomDouble.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "MoonDis";
		column_name = "moon_distance";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,label_name, MoonDistance.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "Strehl";
		column_name = "strehl_ratio";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
				label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "RankClass";
		column_name = "rank_class";
		c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);

		label_name = "QC Grade";
		column_name = "obs_grade";
		colPanel.addWidget(new DbbCheckBox(label_name,
				new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name)));

		colPanel.addWidget(w);
		
		label_name = "Queue Id";
		column_name = "sch_id";
		
		c = new DbbSqlChunk(Phase2SelectStmt.scheduleTable, column_name,
				label_name, Integer.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);
		
		label_name = "Finding Charts";
		column_name = "fc_name";
		c = new DbbSqlChunk(
				Phase2SelectStmt.findsView, column_name, label_name);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);
		
		label_name = "Ephemeris File";
		column_name = "file_name";
		c = new DbbSqlChunk(
				Phase2SelectStmt.ephemerisFileTable, column_name, label_name, String.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);
		
        // for the USD role, add the readme version status widgets
		
        if(OTAppConfig.getAppConfig().isUsdRole()){
            label_name = "Readme Version";
            column_name = "version";
            c=new DbbSqlChunk(Phase2SelectStmt.readmeTable,column_name,label_name);
            w=new DbbCheckBox(label_name,c);
            colPanel.addWidget(w);

            label_name = "Readme Status";
            column_name = "status";
            c=new DbbSqlChunk(Phase2SelectStmt.readmeTable,column_name,label_name);
            w=new DbbCheckBox(label_name,c);
            colPanel.addWidget(w);
			
        }
		
        label_name = "ExecTime";
        column_name = "execution_time";
        c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name,DbbExecutionTime.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

        label_name = "Sidereal Time Start";
        column_name = "start_interval";
        c = new DbbSqlChunk(Phase2SelectStmt.sidTimeIntervalsView, column_name, label_name,DbbHHMMDateTime.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);
        
        label_name = "Sidereal Time End";
        column_name = "end_interval";
        c = new DbbSqlChunk(Phase2SelectStmt.sidTimeIntervalsView, column_name, label_name,DbbHHMMDateTime.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);
        
        
        label_name = "Baseline";
        column_name = "baseline_name";
        c = new DbbSqlChunk(Phase2SelectStmt.baselinesTable, column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);
		
        /**
         * Added mask infos
         */
		column_name="mask_status";
		label_name = "Mask Status";
		c =  new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name,MaskStatusType.class);								
		// MaskInfoDbbCheckBox adds nothing to DbbCheckBox. The box is kept in a field, as are the
		// slot number and channel boxes.
		maskStatusBox = new MaskInfoDbbCheckBox(label_name, c);
		colPanel.addWidget(maskStatusBox);
		
		column_name="mask_slot_num";
		label_name = "Mask Stot Num";
		c =  new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name);	
		maskSlotNumBox = new DbbCheckBox(label_name, c);
		colPanel.addWidget(maskSlotNumBox);
	
		column_name="adp_index";
		label_name = "Channel";
		// Shares adpMaskChunk, which was created inactive in the default-column section.
		maskChannelBox = new DbbCheckBox(label_name, adpMaskChunk);
		colPanel.addWidget(maskChannelBox);
		maskChannelBox.setEnabled(true);
		

		column_name="bar_code";
		label_name = "Barcode";
		c =  new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name,String.class);								
		new DbbCheckBox(label_name, c) ;
		colPanel.addWidget(new DbbCheckBox(label_name, c));
				
		/**
		 * added modification Date
		 */
		label_name = "LastMod";
		column_name = "last_mod_date";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name,
				DbbISODateTime.class);
		w = new DbbCheckBox(label_name, c);
		colPanel.addWidget(w);		
		
		/**
		 * added atmospheric parameters
		 */
        label_name = "PWV";
        column_name = "water_vapour";
        c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name, label_name,CustomDouble.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);

        label_name = "ATM";
        column_name = "atm";
        c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name, label_name,Integer.class);
        w = new DbbCheckBox(label_name, c);
        colPanel.addWidget(w);
		
		
		// Installs the finished column panel at the North position of the DbbView.
		getDbbView().setColumnsPanel(colPanel, "North");

	}

	// *************************** R o w s ***************************************************//

	/**
	 * @throws SQLException
	 * @throws MalformedURLException
	 * @throws NotBoundException
	 * @throws RemoteException
	 */
	private void buildRows() throws RemoteException,
			MalformedURLException, SQLException, NotBoundException {
		// Builds the Selection Criteria panel. Each widget holds one or more chunks that pair a
		// column with an operator such as in, like, equal, >= or <=.
		String label_name = null, column_name = null;

		rowPanel_ = new DbbPanel("Selection Criteria", 5);

		label_name = "Period";
		column_name = "period";
		DbbSqlChunk c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name,
				label_name, DbbSqlOperator.op_in,
				java.lang.Integer.class);
		// A shared published = 1 restriction, attached as a second chunk to the Period, Program
		// ID, Mode and Rank class widgets.
		DbbSqlChunk publishedOnly = new DbbSqlChunk(Phase1SelectStmt.schedRepTable,
				"published", DbbSqlOperator.op_equal,
				java.lang.Integer.class);
		publishedOnly.setValue("1");
		
		// Period choices run from 60 up to ten past the current period. For example, a current
		// period of 110 gives lastPeriod_ 120, numPeriods 61 and values 60 to 120.
		int lastPeriod_=Period.getCurrentPeriod()+10;
		int numPeriods=lastPeriod_-60+1;
		Integer[] periodArr = new Integer[numPeriods];
		for (int i=0;i<numPeriods;i++) {
			periodArr[i]=new Integer(i+60);
		}
		// The list offers the Integer array, matched with the in operator against the period
		// column.
		DbbSelectionList widget = new DbbSelectionList(label_name, c, periodArr);
		widget.addSqlChunk(publishedOnly);
		rowPanel_.addWidget(widget);

		label_name = "Program ID";
		column_name = "progid";
		c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name,
				DbbSqlOperator.op_like, java.lang.String.class);

		DbbTextField w = new DbbTextFieldPattern(label_name, c);
		w.addSqlChunk(publishedOnly);
		rowPanel_.addWidget(w);

		label_name = "Submitter Name";
		column_name = "last_name";
		c = new DbbSqlChunk(Phase1SelectStmt.profilesTable, column_name,
				label_name, DbbSqlOperator.op_like, java.lang.String.class);
		userIdField = new DbbTextFieldPattern(label_name, c);
		rowPanel_.addWidget(userIdField);

		label_name = "Status";
		column_name = "status";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
				label_name, DbbSqlOperator.op_in, java.lang.String.class);
		// Status values are offered as strings, with OBStatus.markLabelArray supplying the labels.
		DbbSelectionList status = new DbbSelectionList(label_name, c,
				OBStatus.getStatusValues().valuesAsStrings(), OBStatus.markLabelArray);
		rowPanel_.addWidget(status);

		label_name = "Instrument";
		column_name = "instrument";
		c = new DbbSqlChunk(Phase2SelectStmt.obsDescriptionsTable, column_name,
				label_name, DbbSqlOperator.op_in, java.lang.String.class);

		// If the instrument list cannot be read, the stack trace is printed and the widget is
		// built with no choices.
		String[] instrumentList = new String[0];
		try {
			instrumentList = DBdataHelper.getInstance()
					.readStringArray(Phase2SelectStmt.selectInstruments());
		} catch (ObjectIOException e) {
			e.printStackTrace();
		}

		DbbSelectionList w1 = new DbbSelectionList(label_name, c, instrumentList);
		
		rowPanel_.addWidget(w1, true);

		label_name = "Template";
		column_name = "item_name";
		c = new DbbSqlChunk(Phase2SelectStmt.templateSignTable, column_name,
				label_name, DbbSqlOperator.op_like, java.lang.String.class);
		w = new DbbTextFieldPattern(label_name, c);
		rowPanel_.addWidget(w);

		label_name = "Opt.elem.";
		column_name = "subtype";

		c = new DbbSqlChunk(Phase2SelectStmt.parametersTable, column_name,
				label_name, DbbSqlOperator.op_in, java.lang.Integer.class);

		// Values come from Parameter.filters, and its keys are passed as the display labels.
		DbbSelectionList filter = new DbbSelectionList(label_name, c,
				Parameter.filters.valuesAsObjects(), Parameter.filters.keys());

		rowPanel_.addWidget(filter);

		label_name = "OB name";
		column_name = "item_name";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
				label_name, DbbSqlOperator.op_like, java.lang.String.class);
		w = new DbbTextFieldPattern(label_name, c);
		rowPanel_.addWidget(w);

		label_name = "OB ID Min";
		column_name = "ob_id";
		// Minimum and maximum OB id are group members on ob_id using >= and <=, each with its own
		// integer field.
		DbbSqlChunkGroupMember minOBId = new DbbSqlChunkGroupMember(
				Phase2SelectStmt.obsBlocksTable, column_name, label_name,
				DbbSqlOperator.greaterEq, java.lang.Integer.class);

		DbbSqlChunkGroupMember maxOBId = new DbbSqlChunkGroupMember(
				Phase2SelectStmt.obsBlocksTable, column_name, label_name,
				DbbSqlOperator.lessEq, java.lang.Integer.class);

		rowPanel_.addWidget(new DbbIntegerTextField(label_name, minOBId), true);

		label_name = "OB ID Max";
		column_name = "ob_id";
		rowPanel_.addWidget(new DbbIntegerTextField(label_name, maxOBId));

		label_name = "ATM";
		column_name = "atm";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
				DbbSqlOperator.op_in, java.lang.String.class);
		rowPanel_.addWidget(new DbbSelectionList(label_name, c, ATM.getATMDbCodes(),
				ATM.getATMViewLabels()));

		label_name = "RA min";
		column_name = "ra";
		// RA bounds use DbaseRA values with >= and <=, in coordinate fields given true; the Dec
		// fields below are given false.
		DbbSqlChunkGroupMember min = new DbbSqlChunkGroupMember(
				Phase2SelectStmt.targetsView, column_name, label_name,
				DbbSqlOperator.greaterEq,
				DbaseRA.class);

		DbbSqlChunkGroupMember max = new DbbSqlChunkGroupMember(
				Phase2SelectStmt.targetsView, column_name, label_name,
				DbbSqlOperator.lessEq,
				DbaseRA.class);

		// links the RA min/max chunks so the range can wrap around
		new CyclingMaxMinChunk(min, max);
		
		rowPanel_.addWidget(new DbbCoordinateTextField(label_name, min, true), true);

		label_name = "RA max";
		column_name = "ra";
		rowPanel_.addWidget(new DbbCoordinateTextField(label_name, max, true));

		// Dec bounds are plain chunks rather than group members, so each applies on its own.
		label_name = "Dec min";
		column_name = "dec";
		c = new DbbSqlChunk(Phase2SelectStmt.targetsView, column_name, label_name,
				DbbSqlOperator.greaterEq,
				DbaseDec.class);
		rowPanel_.addWidget(new DbbCoordinateTextField(label_name, c, false));

		label_name = "Dec max";
		column_name = "dec";
		c = new DbbSqlChunk(Phase2SelectStmt.targetsView, column_name, label_name,
				DbbSqlOperator.lessEq,
				DbaseDec.class);
		rowPanel_.addWidget(new DbbCoordinateTextField(label_name, c, false));

		label_name = "Airmass min";
		column_name = "airmass";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
				DbbSqlOperator.greaterEq, java.lang.Double.class);
		// Airmass, seeing, moon distance, FLI, execution time and Strehl each get a minimum field
		// (>=) and a maximum field (<=) on the same column, typed by the matching field class.
		DbbAirmassTextField airmassMin = new DbbAirmassTextField(label_name, c);
		airmassMin.setToolTipText("  Enter value within range: 1.0..5.0");
		rowPanel_.addWidget(airmassMin, true);

		label_name = "Airmass max";
		column_name = "airmass";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
				DbbSqlOperator.lessEq, java.lang.Double.class);
		DbbAirmassTextField airmassMax = new DbbAirmassTextField(label_name, c);
		airmassMax.setToolTipText("  Enter value within range: 1.0..5.0");
		rowPanel_.addWidget(airmassMax);

		label_name = "Seeing min";
		column_name = "seeing";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
				DbbSqlOperator.greaterEq, java.lang.Double.class);
		DbbSeeingTextField seeingMin = new DbbSeeingTextField(label_name, c);
		seeingMin.setToolTipText("Enter value within range: 0.2..2.0");
		rowPanel_.addWidget(seeingMin);

		label_name = "Seeing max";
		column_name = "seeing";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
				DbbSqlOperator.lessEq, java.lang.Double.class);
		DbbSeeingTextField seeingMax = new DbbSeeingTextField(label_name, c);
		seeingMax.setToolTipText("Enter value within range: 0.2..2.0");
		rowPanel_.addWidget(seeingMax);

		label_name = "MoonDis min.";
		column_name = "moon_distance";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
				DbbSqlOperator.greaterEq, java.lang.Double.class);
		DbbMoonAngularTextField moonMin = new DbbMoonAngularTextField(label_name, c);
		moonMin.setToolTipText("Enter value within range: 0..180");
		rowPanel_.addWidget(moonMin, true);
		label_name = "MoonDis max.";
		column_name = "moon_distance";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
				DbbSqlOperator.lessEq, java.lang.Double.class);
		DbbMoonAngularTextField moonMax = new DbbMoonAngularTextField(label_name, c);
		moonMax.setToolTipText("Enter value within range: 0..180");
		rowPanel_.addWidget(moonMax);

		label_name = "FLI min";
		column_name = "fli";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
				DbbSqlOperator.greaterEq, java.lang.Double.class);
		DbbFliTextField fliMin = new DbbFliTextField(label_name, c);
		fliMin.setToolTipText("Enter value within range: 0.0..1.0");
		rowPanel_.addWidget(fliMin);

		label_name = "FLI max";
		column_name = "fli";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
				DbbSqlOperator.lessEq, java.lang.Double.class);
		DbbFliTextField fliMax = new DbbFliTextField(label_name, c);
		fliMax.setToolTipText("Enter value within range: 0.0..1.0");
		rowPanel_.addWidget(fliMax);

		label_name = "ExecTime min";
		column_name = "execution_time";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name,
				DbbSqlOperator.greaterEq, DbbExecutionTime.class);
		DbbExecTimeTextField execTimeMin = new DbbExecTimeTextField(label_name, c);
		execTimeMin.setToolTipText("Enter value within range: 00:00:00..23:59:59");
		rowPanel_.addWidget(execTimeMin, true);

		label_name = "ExecTime max";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name,
				DbbSqlOperator.lessEq, DbbExecutionTime.class);
		DbbExecTimeTextField execTimeMax = new DbbExecTimeTextField(label_name, c);
		execTimeMax.setToolTipText("Enter value within range: 00:00:00..23:59:59");
		rowPanel_.addWidget(execTimeMax);

		label_name = "Strehl min";
		column_name = "strehl_ratio";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
				DbbSqlOperator.greaterEq, java.lang.Double.class);
		DbbStrehlRatioTextField srMin = new DbbStrehlRatioTextField(label_name, c);
		srMin.setToolTipText("Enter value within range 0.0..99.99");
		rowPanel_.addWidget(srMin);

		label_name = "Strehl max";
		column_name = "strehl_ratio";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
				DbbSqlOperator.lessEq, java.lang.Double.class);
		DbbStrehlRatioTextField srMax = new DbbStrehlRatioTextField(label_name, c);
		srMax.setToolTipText("Enter value within range 0.0..99.99");

		rowPanel_.addWidget(srMax);

		// Absolute interval start and end are compared as ISO date-times against the time
		// intervals table.
		label_name = "Abs StartTime";
		column_name = "start_interval";
		c = new DbbSqlChunk(Phase2SelectStmt.timeIntervalsTable, column_name,
				label_name, DbbSqlOperator.greaterEq, DbbISODateTime.class);
		DbbTextField absST = new DbbTextField(label_name, c, true);
		absST.setToolTipText("Enter ISO date+time string: yyyy-mm-ddThh:mm:ss");
		rowPanel_.addWidget(absST, true);

		label_name = "Abs EndTime";
		column_name = "end_interval";
		c = new DbbSqlChunk(Phase2SelectStmt.timeIntervalsTable, column_name,
				label_name, DbbSqlOperator.lessEq, DbbISODateTime.class);
		DbbTextField absET = new DbbTextField(label_name, c, true);
		absET.setToolTipText("Enter ISO date+time string: yyyy-mm-ddThh:mm:ss");
		rowPanel_.addWidget(absET);

		label_name = "PWV min";
        column_name = "water_vapour";
        c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
        		DbbSqlOperator.greaterEq, java.lang.Integer.class);
        DbbPwvTextField waterMin = new DbbPwvTextField(label_name, c);
        waterMin.setToolTipText("Enter water vapour within range 0.0...20.0");
        rowPanel_.addWidget(waterMin);

        label_name = "PWV max";
        column_name = "water_vapour";
        c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
        		DbbSqlOperator.lessEq, java.lang.Integer.class);
        DbbPwvTextField waterMax = new DbbPwvTextField(label_name, c);
        waterMax.setToolTipText("Enter water vapour within range 0.0...20.0");
        rowPanel_.addWidget(waterMax);

        label_name = "Sidereal Min";
        column_name = "start_interval";
		// The sidereal bounds use op_between on start_interval and end_interval. They are joined
		// by one BetweenChunkGroup, and each member is then given that group.
		DbbSqlChunkGroupMember minSTTime = new DbbSqlChunkGroupMember(
				Phase2SelectStmt.sidTimeIntervalsView,
				column_name, label_name,
				DbbSqlOperator.op_between,
				DbbSiderealTime.class);

		label_name = "Sidereal max";
		column_name = "end_interval";
		DbbSqlChunkGroupMember maxSTTime = new DbbSqlChunkGroupMember(
				Phase2SelectStmt.sidTimeIntervalsView,
				column_name, label_name,
				DbbSqlOperator.op_between,
				DbbSiderealTime.class);

		BetweenChunkGroup clorChunk = new BetweenChunkGroup(minSTTime, maxSTTime);
		minSTTime.setSqlChunkGroup(clorChunk);
		maxSTTime.setSqlChunkGroup(clorChunk);

		// The label is reassigned because it was overwritten for the maximum chunk above.
		label_name = "Sidereal Min";
		DbbTextField dbField = new DbbTextField(label_name, minSTTime, true);
		rowPanel_.addWidget(dbField, true);
		dbField.setToolTipText(" Enter value between range : 00:00...23:59");
		label_name = "Sidereal max";
		dbField = new DbbTextField(label_name, maxSTTime, true);
		dbField.setToolTipText(" Enter value between range : 00:00..23:59");
		rowPanel_.addWidget(dbField);

		label_name = "OB Type";
		column_name = "type";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name,
				DbbSqlOperator.op_equal, java.lang.String.class);
		// The combo shows the display array and maps each entry to the database value at the same
		// index: Observation to "O", Calibration to "C".
		Object[] dbValues = new Object[] { "O", "C" };
		Object[] dispValues = new Object[] { "Observation", "Calibration" };
		DbbComboBox type = new DbbComboBox(label_name, c, dispValues, dbValues, true);
		rowPanel_.addWidget(type);

		label_name = "Sky tran.";
		column_name = "sky_transparency";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsView, column_name, label_name,
				DbbSqlOperator.op_in, java.lang.String.class);
		DbbSelectionList sky_tra = new DbbSelectionList(label_name, c, ConstraintSet
				.getDbSkyTransparency(), ConstraintSet
				.getValidSkyTransparency());
		rowPanel_.addWidget(sky_tra);

		label_name = "Mode";
		column_name = "obs_mode";
		c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name,
				DbbSqlOperator.op_equal, java.lang.String.class);
		// Same scheme: Service maps to "s" and Visitor to "v"; the mode widget also takes the
		// published restriction.
		Object[] dbModeValues = new Object[] { "s", "v" };
		Object[] dispModeValues = new Object[] { "Service", "Visitor" };
		DbbComboBox mode = new DbbComboBox(label_name, c, dispModeValues, dbModeValues,
				true);
		mode.addSqlChunk(publishedOnly);
		rowPanel_.addWidget(mode, true);

		label_name = "QC grade";
		column_name = "obs_grade";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name,
				DbbSqlOperator.op_in, java.lang.String.class);
		DbbSelectionList QCGrade = new DbbSelectionList(label_name, c,
				OBStatus.QC_GRADE_VALUES);
		rowPanel_.addWidget(QCGrade);

		
		// add queue ID
		label_name="Queue ID";
		column_name="sch_id";
		c= new DbbSqlChunk(Phase2SelectStmt.scheduleTable,column_name,label_name,DbbSqlOperator.op_equal,Integer.class);
		DbbIntegerTextField queueId = new DbbIntegerTextField(label_name,c);
		rowPanel_.addWidget(queueId);

		label_name = "Rank class";
		column_name = "rank_class";
		c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name,
				DbbSqlOperator.op_in, java.lang.String.class);
		Object[] rankClassValues = { "A", "B", "C" };
		DbbSelectionList rankClWidget = new DbbSelectionList(label_name, c, rankClassValues);
		rankClWidget.addSqlChunk(publishedOnly);
		rowPanel_.addWidget(rankClWidget);

		label_name = "PI";
		column_name = "last_name";
		c = new DbbSqlChunk(Phase2SelectStmt.schedRepPermissions, column_name,
				label_name,DbbSqlOperator.op_like, java.lang.String.class);
		DbbTextField userNameFilter = new DbbTextFieldPattern(label_name, c);
		rowPanel_.addWidget(userNameFilter, true);
		
		// A non-empty PI name sets the hidden permission-type filter to "O", and an empty one
		// clears it, matching the PI column checkbox listener in buildColumns.
		userNameFilter.addListener(new DbbWidgetListener(){
			public void dbbWidgetAction(DbbWidgetEvent ev) {
				if(!userNameFilter.isEmpty()){
					
					piSchedPermissionWidget.set("O");
					piSchedPermissionWidget.fireDbbWidgetAction();
				}else{
					
					piSchedPermissionWidget.set("");
					piSchedPermissionWidget.fireDbbWidgetAction();
				}
				
			}
			
		});

		column_name = "mask_status";
		label_name = "Mask Status";
		c = new DbbSqlChunk(Phase2SelectStmt.masksView, column_name,label_name,DbbSqlOperator.op_in, java.lang.String.class);
		// Mask status choices come from the AssocList returned by Mask.getStatusValues(), with
		// values as strings and keys as labels.
		AssocList<String, String> assList = Mask.getStatusValues();
		DbbSelectionList statusList = new DbbSelectionList(label_name, c, assList.valuesAsStrings(), assList.keys());
		rowPanel_.addWidget(statusList);

		label_name = "Baseline";
		column_name = "baseline_name";
		c = new DbbSqlChunk(Phase2SelectStmt.baselinesTable, column_name, label_name,DbbSqlOperator.op_in, java.lang.String.class);
		// Baseline choices are read from the database; a SQLException only prints its stack trace.
		try {
			w1 = new DbbSelectionList(label_name, c, ProcessExtraConstraints.getBaseLines());
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		rowPanel_.addWidget(w1);
		
		column_name = "parent_id";
		label_name = "Container ID";
		c = new DbbSqlChunk(Phase2SelectStmt.schededgesView, column_name, label_name, DbbSqlOperator.op_equal,
		Integer.class);
		DbbIntegerTextField contId = new DbbIntegerTextField(label_name,c);
		rowPanel_.addWidget(contId);
		
		label_name = "SchedPermissionType";
		column_name = "permission_type";
		c = new DbbSqlChunk(Phase2SelectStmt.schedRepPermissions, column_name, label_name, DbbSqlOperator.op_equal,
		String.class);
		// Added with addWidgetNoGui, so it takes part in queries without appearing on the panel;
		// only the two PI listeners set its value.
		piSchedPermissionWidget = new DbbTextField(label_name,c,true);
		rowPanel_.addWidgetNoGui(piSchedPermissionWidget);
		
		// The row panel sits at the North position of the DbbView, like the column panel.
		getDbbView().setWherePanel(rowPanel_, "North");
	}

	// **************************** S o r t **************************************************//

	/**
	 * Builds the panel of sorting criteria.
	 */
	private void buildSort() {

		// Each sort criterion is a DbbArrowButton holding a chunk for its column; the panel is
		// placed at West.
		sortPanel_ = new DbbPanel("Sorting Criteria", 1);

		String label_name = "OB ID";
		String column_name = "ob_id";
		DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name,
				label_name);
		DbbWidget w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

		label_name = "OB Name";
		column_name = "item_name";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);
		label_name = "Prog.ID";
		column_name = "progid";
		c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

		label_name = "RA";
		column_name = "ra";
		c = new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

		label_name = "Dec";
		column_name = "dec";
		c = new DbbSqlChunk(Phase2SelectStmt.targetsTable, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

		label_name = "Seeing";
		column_name = "seeing";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
				label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

		label_name = "Airmass";
		column_name = "airmass";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
				label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

		label_name = "FLI";
		column_name = "fli";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
				label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

		label_name = "MoonDis";
		column_name = "moon_distance";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
				label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

		label_name = "SkyTran";
		column_name = "sky_transparency";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
				label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

		label_name = "Strehl";
		column_name = "strehl_ratio";
		c = new DbbSqlChunk(Phase2SelectStmt.constraintSetsTable, column_name,
				label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

		label_name = "RankClass";
		column_name = "rank_class";
		c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

		label_name = "ExecTime";
		column_name = "execution_time";
		c = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

		
		label_name = "Finding Charts";
		column_name = "fc_name";
		c = new DbbSqlChunk(
				Phase2SelectStmt.findsView, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);
		
		
		
		label_name = "Sidereal Time Start";
		column_name = "start_interval";
		
		c = new DbbSqlChunk(Phase2SelectStmt.sidTimeIntervalsView, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);
		
		label_name = "Sidereal Time End";
		column_name = "end_interval";
		c = new DbbSqlChunk(Phase2SelectStmt.sidTimeIntervalsView, column_name, label_name);
		w = new DbbArrowButton(label_name, c);
		sortPanel_.addWidget(w);

        label_name = "Baseline";
        column_name = "baseline_name";
        c=new DbbSqlChunk(Phase2SelectStmt.baselinesTable,column_name,label_name);
        w=new DbbArrowButton(label_name,c);
        sortPanel_.addWidget(w);

		// mask status
		label_name = "Mask Status";
		column_name = "mask_status";
		maskStatusSortChunk =  new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name);
		// The mask status sort chunk starts inactive, like the channel column chunk.
		maskStatusSortChunk.setActive(false);
		w = new DbbArrowButton(label_name, maskStatusSortChunk);
		sortPanel_.addWidget(w);
		
		label_name = "Mask Slot Num";
		column_name = "mask_slot_num";
		c= new DbbSqlChunk(Phase2SelectStmt.masksView, column_name, label_name);
		w = new DbbArrowButton(label_name,c);
		sortPanel_.addWidget(w);
		
		label_name = "Barcode";
		column_name = "bar_code";
		c= new DbbSqlChunk(Phase2SelectStmt.masksTable, column_name, label_name);
		w = new DbbArrowButton(label_name,c);
		sortPanel_.addWidget(w);
	
		// channel num
		label_name = "Channel";
		column_name = "adp_index";
		c =  new DbbSqlChunk(Phase2SelectStmt.obsMasks, column_name, label_name);
		w = new DbbArrowButton(label_name,c );
		sortPanel_.addWidget(w);		
		
		
		getDbbView().setSortPanel(sortPanel_, "West");

	}

	
	/**
	 * Ids of all selected rows, as given by the view; the menus, popups and dialogs work on this
	 * list.
	 */
	public Integer[] getSelectedOBsId(){

		Integer[] selectedElList = getView().getSelectedIds();
		return selectedElList;
		
	}
	
	/**
	 * Only the first selected OB; getObId returns it to the edit performer.
	 */
	public Integer getSelFirstOBId(){

		Integer selectedElList = getView().getSelected();
		return selectedElList;
		
	}

    /**
     * Get the status of the OB, as it appears in the table. 
     * Repository Browser table might be an hierarchical view,
     * which in general may carry inconsistent status for OB 
     * @return
     */
    public List<ObIdStatus> getSelectedOBStatusIds() {
		// For each selected row, reads the OB ID and Status cells by column label and converts the
		// status code with fromCode. The result follows the order of the selected rows array.
		List<ObIdStatus> obIdstatus = new ArrayList<ObIdStatus> ();
		
		DbbView dbbView = otDbbView.getDbbView();
		int[] selectedRows = dbbView.getSelectedRows();
		
		
		
		for(int row : selectedRows){
			
			// The casts require these cells to hold an Integer and a String.
			Integer value =(Integer)dbbView.getValueAt(row, "OB ID");
			String statusString = (String)dbbView.getValueAt(row, "Status");
			OBStatus.Status status = OBStatus.Status.fromCode(statusString);
			
			obIdstatus.add(new ObIdStatus(value, status));
			
		}
		
		return obIdstatus;
		
	}
    
	/**
	 * Popup on the Append button that lists every open queue view; picking one appends the
	 * queueable OBs in the selection to that queue.
	 */
	private class PopupListener extends MouseAdapter {

		JPopupMenu popup;

		public void mousePressed(MouseEvent mouseEvent) {
			// 501 is MouseEvent.MOUSE_PRESSED, so the popup opens on a press of any mouse button.
			if (mouseEvent.getID() == 501) {

				// Elements are cast to QueueView, so the view manager's list must hold only
				// QueueView objects.
				Vector<ObjectSelector> queueViewMgrVector = OTViewManager
						.getOTViewMgr().getQueueViews();

				popup = new JPopupMenu();
				popup.setName("popupMenuOpenQueues");
				// build menu item

				if (queueViewMgrVector.size() > 0) {

					for (int i = 0; i < queueViewMgrVector.size(); i++) {

						QueueView queueView = (QueueView) queueViewMgrVector
								.elementAt(i);

						JMenuItem jMenuItem = new JMenuItem(queueView.getQueue()
								.getName());
						// Item names carry the index; for example, the first queue becomes
						// menuItem_OpenQueue0.
						jMenuItem.setName("menuItem_OpenQueue" + i);

						popup.add(jMenuItem);
						jMenuItem.addActionListener(new QueueOBsAction(queueView));
					}

					popup.show(mouseEvent.getComponent(), mouseEvent.getX(),
							mouseEvent.getY());

				} else {
					// With no open queue, the popup shows only a message and offers no action.
					popup.add("No Queue's are currently open");
					popup.show(mouseEvent.getComponent(), mouseEvent.getX(),
							mouseEvent.getY());
				}

			}

		}
	}

	/**
	 * Appends the queueable part of the current selection to one queue view.
	 */
	private class QueueOBsAction implements ActionListener {

		private QueueView mgr_;

		protected QueueOBsAction(QueueView m) {
			mgr_ = m;
		}

		public void actionPerformed(ActionEvent e) {
            List<ObIdStatus> ids = getSelectedOBStatusIds();
            List<Integer> queueAppendIds = new ArrayList<Integer>();
            int unqueueableOBCount = 0;
            // Splits the selection: OBs whose status isNotQueueableStatus are only counted, and
            // the rest are collected. For example, 5 selected with 2 not queueable gives a count
            // of 2 and 3 ids to append.
            for(ObIdStatus obIdStatus: ids){
                if(OBStatus.Status.isNotQueueableStatus( obIdStatus.getStatus())){
                    unqueueableOBCount++;
                } else {
                    queueAppendIds.add(obIdStatus.getId() );
                }
            }
             
             // When every selected OB is queueable, no dialog appears and the append goes ahead.
             boolean append = askToContinue(unqueueableOBCount);
             
             
             if(append){
                 mgr_.appendOB(queueAppendIds);
             }
		}

        /**
         * Asks the user whether to go on when some selected OBs cannot be queued.
         * 
         * @param unqueueableOBCount
         * @return
         */
        
        private boolean askToContinue(int unqueueableOBCount) {
            // Stays true unless the user cancels the confirmation.
            boolean append = true;
            if(unqueueableOBCount>0){
                 StringBuffer notQueueStatus = new StringBuffer();
                 // Lists every status in statusNotQueueableList, each wrapped in quotes, for the
                 // message.
                 for(OBStatus.Status notQueue : OBStatus.Status.statusNotQueueableList){
                     notQueueStatus.append(" \"");
                     notQueueStatus.append(notQueue);
                     notQueueStatus.append("\"  ");
                 }
                 
                    int confirmResult =JOptionPane.showConfirmDialog(
                             repBrowserTable.getTopLevelAncestor(),
                             unqueueableOBCount + " of the selected OBs have one of the following status:\n"
                         + notQueueStatus +"\n and will not be queued.\nDo you wish to continue?",
                             "Queueing OBs",
                                JOptionPane.OK_CANCEL_OPTION, 
                                JOptionPane.QUESTION_MESSAGE,
                                null);
                    // Only Cancel stops the append; OK or any other result continues with the
                    // queueable ids.
                    if(confirmResult ==JOptionPane.CANCEL_OPTION ){
                        append = false;
                        
                    } else{
                        append = true;
                    }
                    
            }
            return append;
        }
	}
	
	/** Shows the OB handling popup menu on a right click */ 
	private class RightClickStatusPopupListener extends MouseAdapter {

		/** The ot Db Table view **/
		private OTDbbView otDbbView;
		
		public RightClickStatusPopupListener(OTDbbView otDbbView) {
			this.otDbbView = otDbbView;
		}

		public void mousePressed(MouseEvent e) {
			
			if (e.getID() == 501) {

				// Only right-button presses are handled here.
				if ( ( e.getModifiers() & InputEvent.BUTTON3_MASK )!=0 ) { // right click

					int selectedRow = otDbbView.getDbbView().getSelectedRow();
					
					// With no selected row, a warning is shown and no popup opens, so
					// createPopupMenu is only reached with a row selected.
					if(selectedRow < 0){
						ErrorMessages.announceWarn("Please select a row");
						return;
					}
					
					// The status comes from the lead selected row only, while the ids cover every
					// selected row.
					String statusString = (String) otDbbView.getDbbView().getValueAt(selectedRow ,"Status");
					OBStatus.Status status = OBStatus.Status.fromCode(statusString);
					
					Integer [] obIdList = otDbbView.getAllSelectedOBIds();
					JPopupMenu popup = createPopupMenu(obIdList, status);
					
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}

	}
	/**
	 * Build a pop up menu with all the OB related actions.
	 * 
	 * @param obIdList - List of selected OB Ids
	 * @param status - The status of the selected OB (just first one)
	 * @return - the pop up Menu  
	 */
    private JPopupMenu createPopupMenu(Integer[] obIdList, final OBStatus.Status status) {
		final JPopupMenu popup = new JPopupMenu();
		popup.setName("popupMenuOBHandling");

		// Single-OB actions (recover, run view, reclassification) use the first id in the list.
		final Integer obId = obIdList[0];
		// Recover is offered only away from the Garching site and only for the operations role;
		// otherwise the reason is logged at debug level.
		if ((!OTAppConfig.getAppConfig().isGarchingSite()) && OTAppConfig.getAppConfig().isOperationsRole()) {
			RecoverOBStatus recover = new RecoverOBStatus();

			recover.addRecoverOBMenu(obId, status, popup);
		} else{
			LOG.debug(" Recover not available: Is Paranal:" + (!OTAppConfig.getAppConfig().isGarchingSite()));
			LOG.debug(" Is Operations role:" + (OTAppConfig.getAppConfig().isOperationsRole()));
		}
		
		// The interactor gets the current DbbView and selection each time the popup is built, so
		// the action works on what was selected at right-click time.
		ChangeStatusInteractor changeStatusInteractor = (ChangeStatusInteractor)changeStatusPerformer.getInteractor();
		changeStatusPerformer.setTopFrame(this);	
		changeStatusInteractor.setDbbView(otDbbView.getDbbView());
		changeStatusInteractor.setObIds(getSelectedOBsId());
		Action changeStatusAction = new PerfIntAction(changeStatusPerformer.getName(),changeStatusPerformer,changeStatusInteractor);
		
		ChangeStatusInteractor changeStatusSciOpsInteractor = (ChangeStatusInteractor)changeStatusPerformer.getInteractor();
        // The SciOps change-status action is given this frame and the current selection.
        changeStatusSciOpsPerformer.setTopFrame(this);
		changeStatusSciOpsInteractor.setObIds(getSelectedOBsId());
		Action changeStatusSciOpsAction = new PerfIntAction(changeStatusSciOpsPerformer.getName(),changeStatusSciOpsPerformer,changeStatusSciOpsInteractor);
		
		CreateNightReportInteractorGui createNightReportInteractorGui = (CreateNightReportInteractorGui)createNightReportPerformer.getInteractor();
		// The night report gets the whole id list, not just the first id.
		createNightReportInteractorGui.setObIdList(obIdList);
		Action nightReportAction = new PerfIntAction(createNightReportPerformer.getName(),createNightReportPerformer,createNightReportInteractorGui);

		// runViewDetailAction must have been injected with setCreateRunView; it is told which OB
		// to show before the action is created.
		runViewDetailAction.setObId(obId);		
		Action runViewAction = new RunViewAction("Run View...",runViewDetailAction);

		// The push/pull action is given all selected ids and the DbbView.
		Action pushPullFactorAction = new PushPullfactor("Push/Pull Factor...", getSelectedOBsId(), false, otDbbView.getDbbView());

		
        try {
            // The edit performer uses the singleton browser as its interactor, reading getObId and
            // getParentId from this class.
            editOBActionPerformer.setEditObsBlockInteractor(getDbaseWindow());
        } catch (ObjectIOException e1) {
            e1.printStackTrace();
        } 
        Action editObsBlockAction = new EditObAction("Edit...", editOBActionPerformer);
        
		// Push/pull and edit are added only for the USD role on the Garching site.
		if (OTAppConfig.getAppConfig().isGarchingSite() && (OTAppConfig.getAppConfig().isUsdRole()) ) {
			
			JMenuItem item = popup.add(pushPullFactorAction);
			item.setName("menuItem_PushPull");
			
			item = popup.add(editObsBlockAction);
			item.setName("menuItem_EditOB");
		} else{
		    LOG.info("Editing of OB disabled: only user with USD role running OT in Garching can edit an OB.");
		}
		
        // The USD role takes precedence over the operations role when both hold; a user with
        // neither gets no change-status item.
        if(OTAppConfig.getAppConfig().isUsdRole()){
			JMenuItem item = popup.add(changeStatusAction);
			item.setName("menuItem_ChangeStatus");
		}else if(OTAppConfig.getAppConfig().isOperationsRole()){
			JMenuItem item = popup.add(changeStatusSciOpsAction);
			item.setName("menuItem_ChangeStatusAsSciOps");
		}

		JMenuItem item = popup.add(nightReportAction);
		item.setName("menuItem_NightReport");
		
		
		// add reclassification item
		addReclassificationMenu(status, popup, obId);
		
		item = popup.add(runViewAction);
		item.setName("menuItem_RunView");		
		
		// create change direct status: from C to +
		
		Action changeDirectStatusCAction = new ChangeDirectStatusAction("Change Status (C) to (+)...", getSelectedOBsId(), OBStatus.Status.COMPLETED);
		
		item = popup.add(changeDirectStatusCAction);
		item.setName("menuItem_changeDirectStatusC");
		
		// create change direct status: from X to +
		Action changeDirectStatusXAction = new ChangeDirectStatusAction("Change Status (X) to (+)...", getSelectedOBsId(), OBStatus.Status.EXECUTED);
		
		item = popup.add(changeDirectStatusXAction);
		item.setName("menuItem_changeDirectStatusX");		
		
		
		
		
		popup.pack();
		return popup;
	}


    /**
     * @param status
     * @param popup
     * @param obId
     */
    private void addReclassificationMenu(final OBStatus.Status status, final JPopupMenu popup, final Integer obId) {
        // The reclassification dialog's parent is the DbbView's top-level window, cast to JFrame.
        ReclassificationAction reclassificationAction = new ReclassificationAction("Reclassification...",obId,  (JFrame)otDbbView.getDbbView().getTopLevelAncestor());
        
        JMenuItem item = popup.add(reclassificationAction);
        item.setName("menuItem_Reclassification");
    }

	private class ReadmeStatusPopupListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {
			// Opens the readme status popup on any press of the Readme Status button (501 is
			// MOUSE_PRESSED).
			if (e.getID() == 501) {
				JPopupMenu popup = createReadmePopupMenu();
				
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	private JPopupMenu createReadmePopupMenu() {
		JPopupMenu popup = new JPopupMenu();
		popup.setName("popupMenuReadme");

		// One item per readme status key; the item's index, not the key, is passed on.
		String items[] = Readme.statusValues_.keys();
		for (int i = 0; i < items.length; i++) {
			// Copied into a final local so the anonymous listener captures this iteration's index.
			final int j = i;
			JMenuItem crrItem = new JMenuItem(items[i]);
			crrItem.setName("menuItem_"+items[i]);
			popup.add(crrItem);
			crrItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					markReadmeStatus(j);
				}
			});
		}

		popup.pack();
		return popup;

	}

	/**
	 * Looks up the first selected OB, its scheduling report and its observing run, then marks that
	 * run's readme status with the chosen index. Other selected OBs are not consulted, and an
	 * empty selection does nothing.
	 */
	private void markReadmeStatus(int i) {

		Integer[] obIDs = getSelectedOBsId();

		if (obIDs.length == 0) {
			return;
		}
		try {
			ObsBlock ob = (ObsBlock) QueueManager.getObController()
					.getPhase2Service().findObsBlockLight(obIDs[0]);

			SchedRep schedRep = QueueManager.getObController()
					.getObservingRunService().findSchedRepById(
							ob.getSchedRepId());

			ObservingRun obsRun = (ObservingRun) OpcDbaseMgr.getInstance()
					.getDbObj(schedRep.getObsRun().getId(),
							ObservingRun.class);

			QueueView.markReadmeStatus(obsRun, i, ob.getSchedRepId());

		} catch (Exception e1) {
			// Any failure goes to a no-object dialog, and the view's SQL action is still started
			// below.
			ErrorMessages.announceNoObject(this.getParent(), e1);
		}
		// Remembers the selected row, then starts the view's SQL action; QueryTerminatedListener
		// reselects that row when the query ends.
		currentRow_ = getDbbView().getSelectedRow();
		getDbbView().sqlStartAction(null);
	}

	private void deleteQueuesReference() {
		deleteQueuesReference(true);
	}

	/**
	 * Asks for confirmation, listing the selected ids broken into lines of 80 characters. It then
	 * removes the OBs from every queue and confirms success in a dialog; an empty selection only
	 * warns.
	 */
	private void deleteQueuesReference(boolean promptUser) {
		// get all selected OB ids
		Integer[] obIDs = getSelectedOBsId();
		if (obIDs.length == 0) {
			ErrorMessages.announceWarn("No object selected");
			return;
		}

		StringBuffer text = new StringBuffer();
		text.append("Are you sure you want to delete the following OB(s)\n");
		text.append("from all queues?\n");
		text.append(TextUtils.breakString(TextUtils.arrayOfIntegersToString(
				obIDs, ", "), 80));

		int showConfirmDialog = JOptionPane.showConfirmDialog(
				repBrowserTable.getTopLevelAncestor(), text.toString(),
				"Delete", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null);
		// 0 is JOptionPane.OK_OPTION; when promptUser is false, the removal proceeds whatever the
		// answer.
		if (promptUser == false || showConfirmDialog == 0) {

			try {
				QueueView.deleteQueuesReference(obIDs);
				SimpleInputDialog dialog = new SimpleInputDialog(
						null, "Confirmation", "OBs succesfully removed from queues");
				dialog.setVisible(true);
			} catch (ObjectIOException ex) {
				ErrorMessages.announceError(null, "", ex);
			}

		}
	}

	/**
	 * Requires exactly two selected OBs of the same type and shows the service's comparison text
	 * as HTML. Any other count, or two different types, only raises a warning.
	 */
	private void compareOBs() throws ServiceException{
		
		
		
		Integer[] obIDs = getSelectedOBsId();
		
		if(obIDs.length ==2){
			ObsBlock ob1 = QueueManager.getObController().getPhase2Service()
			.findObsBlock(obIDs[0]);

			ObsBlock ob2 = QueueManager.getObController().getPhase2Service()
			.findObsBlock(obIDs[1]);
			
			if (ob1.getType().equals(ob2.getType())) {
				String text = QueueManager.getObController().getPhase2Service()
				.compare(ob1, ob2);
				UiUtils.displayHTMLDialog("Compare OBs", text);
			} else	{		
				
				ErrorMessages.announceWarn("Please select two Observation blocks or two Calibration Blocks");
				
			}
		}else{
			ErrorMessages.announceWarn("Compare action requires two selected OBs: "+obIDs.length+ " OBs selected instead.");
			
		}
		
	}

	/**
	 * Shows which queues reference the selected OBs in the shared text window, hiding and
	 * reshowing it before replacing its text. A lookup failure shows an error dialog.
	 */
	private void viewQueuesHoldingOBs() {
		try {
			Integer[] selectedOBsId = getSelectedOBsId();
			String text = QueueManager.reportReferencingQueues(selectedOBsId);
			queueHoldingView.setVisible(false);
			queueHoldingView.setVisible(true);
			queueHoldingView.clearTextArea();
			queueHoldingView.setTextArea(text);
		} catch (ObjectIOException ex) {

			JOptionPane.showMessageDialog(repBrowserTable.getTopLevelAncestor(),
					ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}

	}

	/**
	 * The listener for DbbQueryTerminated
	 */
	private class QueryTerminatedListener implements DbbQueryTerminatedListener {
		
		/**
		 * Because currentRow_ resets to 0, any later query with at least one row reselects and
		 * scrolls to row 0; an empty result leaves currentRow_ as it is. Settings are saved after
		 * every query.
		 */
		public void queryTerminatedAction(DbbQueryTerminated ev) {

			// Scroll back to the prev. selection
			if (currentRow_ < getView().getJTable().getRowCount()) {
				getDbbView().setSelectedRow(currentRow_);
				JTable table = getView().getJTable();
				// The rectangle of the cell in column 1 of that row is scrolled into view.
				Rectangle r = table.getCellRect(currentRow_, 1, true);
				table.scrollRectToVisible(r);
				currentRow_ = 0;
			}
			saveDefaults(getDbbView());
		}
	}

	/**
	 * Calls close, then disposes the frame directly, so the windowClosing listener is not
	 * involved.
	 */
	public void disposeNoSave() {

		close();

		super.dispose();

	}

	public void close() {

		// Requests the RepaintManager's offscreen buffer at the frame's current size.
		Dimension d = getSize();
		RepaintManager.currentManager(this).getOffscreenBuffer(this, d.width, d.height);
	}

	public static RepositoryBrowserView getDbaseWindow()
			throws ObjectIOException {
		// Uses double-checked creation under the class lock. The first call builds the frame,
		// registers it for font-size changes and runs init, then addActions with a new
		// ExecutionSequenceAction, then packView. Later calls restore an iconified window and
		// bring it to the front.
		if (repView == null) {
			synchronized (RepositoryBrowserView.class) {
				if (repView == null) {
					repView = new RepositoryBrowserView();
					
					ChangeFontSizeActionListener.registerFrame(repView);

					// init runs after repView is assigned, because initFirst reads repView.
					repView.init();
					
                    ExecutionSequenceAction executionSequenceAction = new ExecutionSequenceAction(repView.getView(),repView.getView().getJTable(), "Execution Sequence");
					repView.addActions(executionSequenceAction);
					repView.packView();

				}
			}
		} else {
			if (repView.getState() == Frame.ICONIFIED) {
				repView.setState(Frame.NORMAL);
			}
			repView.toFront();
			repView.requestFocusInWindow();         
		}

		return repView;

	}
	
	private OTDbbView getView() {
		return otDbbView;
	}


	/**
	 * The default stored-query action is applied once in addActions, so it only takes effect if
	 * set before getDbaseWindow first builds the frame.
	 */
	public void setActionMenuDefault(ActionSuperclass actionMenuDefault_) {
		this.actionMenuDefault_ = actionMenuDefault_;
	}

	public ActionSuperclass getActionMenuDefault() {
		return actionMenuDefault_;
	}
	
	/**
	 * Adds no behaviour to DbbCheckBox; used for the mask status column.
	 */
	private class MaskInfoDbbCheckBox extends DbbCheckBox{
		public MaskInfoDbbCheckBox(String label, DbbSqlChunk c) {
			super(label, c);
		}
	}	
	
	/**
	 * Applies stored widget values to the static column, row and sort panels, so it always targets
	 * the panels built last.
	 */
	public class ConfigValuesAction extends ActionSuperclass {
		
		private static final long serialVersionUID = 1L;

		GTreeNode colNames_;

		GTreeNode  rowNames_;

		GTreeNode  sortNames_;

		public ConfigValuesAction(JFrame repBrowserView,String name,GTreeNode colNames, GTreeNode rowNames , GTreeNode sortNames) {
			super(repBrowserView,name);
			colNames_ = colNames;
			rowNames_ = rowNames;
			sortNames_ = sortNames;
		}

		/**
		 * Final, so subclasses cannot change how the three panels are filled.
		 */
		public final void actionPerformedImpl(ActionEvent ev) {
			colPanel.setValueWidgets(colNames_);
			rowPanel_.setValueWidgets(rowNames_);
			sortPanel_.setValueWidgets(sortNames_);
		}
	}



	public ChangeStatusPerformer getChangeStatusPerformer() {
		return changeStatusPerformer;
	}

	/**
	 * The top frame is set at injection and again each time the popup is built.
	 */
	public void setChangeStatusPerformer(ChangeStatusPerformer changeStatusPerformer) {
		this.changeStatusPerformer = changeStatusPerformer;
		changeStatusPerformer.setTopFrame(this);
	}

    public CreateNightReportPerformer getCreateNightReportPerformer() {
        return createNightReportPerformer;
    }

    public void setCreateNightReportPerformer(CreateNightReportPerformer createNightReportPerformer) {
        this.createNightReportPerformer = createNightReportPerformer;
    }

    /**
     * Stores the run view performer that createPopupMenu uses.
     */
    public void setCreateRunView(RunActionWindowPerformer runViewAction) {
		this.runViewDetailAction = runViewAction;		
	}
	
	public void setEditOBActionPerformer(EditObsBlockPerformer editOBActionPerformer) {
		this.editOBActionPerformer = editOBActionPerformer;
	}
	

    /**
     * EditObsBlockInteractor callback returning the first selected OB.
     */
    public Integer getObId() {
        Integer selFirstOBId = getSelFirstOBId();
        return selFirstOBId;
    }
    
    /**
     * Parent container id of the selected row, as reported by the view.
     */
    public Integer getParentId() {
        Integer selFirstOBId = getView().getSelectedParentId();
        return selFirstOBId;
    }
    

    public boolean isGUI() {
        return true;
    }



    public void setPerformer(Performer arg0) {

    }


	/**
	 * The method will be called for each event related 
	 * to an OB change of status. 
	 * 
	 */
    public void obPropertyChange(final OBEvent event) {
    	    	
    	// Copies the event's ids into a TreeSet, which drops duplicates and sorts them; for
    	// example, [7, 3, 7] becomes {3, 7}.
    	Integer[] objMgrObIds = event.getOBsId(); 
        Set<Integer> obIds = new TreeSet<>();
        Collections.addAll(obIds, objMgrObIds);
        
    	// Delete events are ignored. Any other event refreshes the affected rows with its value on
    	// the Swing event thread via invokeLater, and refresh errors are logged.
    	if(!event.getValue().equals("Delete")){
         
        	 Runnable runnable = new Runnable() {          
        		 public void run() {
        			 try{
        				 otDbbView.refreshViewsStatus(obIds, event.getValue());
        			 }catch(Exception e){
        				 LOG.error("",e);
        				 Thread.interrupted();
        			 }
        		 }
        	 };  
        	 EventQueue.invokeLater(runnable);
    	}
	}
    
    /**
     * Loop on the repository browser list
     * Loop on the O(N) of the rep browser view. Assuming 
     * listening to a given changed status event, the operation 
     * is acceptable.
     * 
     * <p> The routine returns also false, if the getValueAt method can't get 
     * the value correctly
     * 
     * 
     * @param obId - The OB to consider
     * @return
     */
    public boolean containsOB(long obId) {
    	// Linear scan of the OB ID column, comparing the long argument with each unboxed Integer.
    	// Any exception, such as a null cell or rows changing during the scan, ends the search and
    	// the method returns false.
    	boolean found = false;
    	try{
	    	for(int i =0;i< (getDbbView().getRows());i++ ){
	    		Integer value =(Integer)getDbbView().getValueAt(i, "OB ID");
	    		if(obId == value){
	    			found = true;
	    			break;
	    		}
	    	}
    	}catch(Exception e){
    		LOG.error("the view is updated from another thread. Found default to false",e);
    	}
    	return found;
    }

	public boolean confirmYesNo(Object object, String string) {
		
		// The default option type offers Yes, No and Cancel; only Yes (0) returns true.
		int result = JOptionPane.showConfirmDialog(
				repBrowserTable.getTopLevelAncestor(), string);
		
		if(result == 0)
			return true;
		else
			return false;
	}

	public void displayError(String string) {
		// Error dialog parented to this frame.
		ErrorMessages.announceError(this, string);

	}

	
	public void normalCursor() {
		UiUtils.normalCursor(this);
	}

	public void waitCursor() {
		UiUtils.waitCursor(this);
		
	}	

}
