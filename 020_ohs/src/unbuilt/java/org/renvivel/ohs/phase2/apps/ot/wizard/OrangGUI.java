/*
 * Main Swing window for ranking OBs: a left column of settings panels with the Rank button, and a
 * right side of tabbed OB tables above an OB detail view. Calls must follow a fixed order. First
 * init stores the model and engine and builds the settings panels from the user's saved
 * Preferences. Next the setters supply the performers, actions, detail view and repository
 * browser. Last, showStandard builds the tabs and menus that use them. Ranking flows through
 * updateModel, which copies panel inputs into the model and saves them as Preferences, and then
 * update, which fills the tables. When a table query ends, queryTerminatedAction renumbers the
 * rank column and saves view defaults; if the computing flag is set, it refreshes the menus.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import alma.obops.perfint.PerfIntAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbTable;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.gui.ApplicationUtilities;
import org.renvivel.ohs.core.gui.utilities.OvalBorder;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.dfs.phase2.QueueItem;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.gui.performer.RunActionWindowPerformer;
import org.renvivel.ohs.phase2.apps.ot.OBEventManager;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.actions.ChangeStatusPerformer;
import org.renvivel.ohs.phase2.apps.ot.actions.ChangeStatusSciOpsPerformer;
import org.renvivel.ohs.phase2.apps.ot.actions.CreateNightReportPerformer;
import org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MainViewAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OpenNightReportAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OrangComputeAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OrangReloadComputeAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowDbaseAction;
import org.renvivel.ohs.phase2.apps.ot.actions.UpdateDetailAction;
import org.renvivel.ohs.phase2.apps.ot.gui.NightReportView;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeDetailAction;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.ObsBlockDetailAction;
import org.renvivel.ohs.phase2.apps.ot.gui.ObservableView;
import org.renvivel.ohs.phase2.apps.ot.gui.ObservableViewSelectionListener;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueViewMenuItems;
import org.renvivel.ohs.phase2.apps.ot.gui.RankInfo;
import org.renvivel.ohs.phase2.apps.ot.gui.RunViewDetailAction;
import org.renvivel.ohs.phase2.apps.ot.icdVcs.ProcessOBEvents;
import org.renvivel.ohs.phase2.apps.ot.interactor.ChangeStatusInteractorGui;
import org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractorGui;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * The class <code>OrangGUI</code> contains the main GUI window of the ORANG application.
 * It consists of a <code>JMenuBar</code> and contains all the necessary panels to set to rank the observable OBs.
 *
 */
public class OrangGUI extends JFrame implements DbbQueryTerminatedListener, PropertyChangeListener {
	
        /**
         * Subclass of JTabbedPane that exposes the protected fireStateChanged, so listeners can be
         * told of a change while the selected tab stays the same.
         */
        public class JTabbedPaneWithFireChangeStatus extends JTabbedPane {
            public JTabbedPaneWithFireChangeStatus() {
            }

            public JTabbedPaneWithFireChangeStatus(int tabPlacement, int tabLayoutPolicy) {
                super(tabPlacement, tabLayoutPolicy);
            }

            public JTabbedPaneWithFireChangeStatus(int tabPlacement) {
                super(tabPlacement);
            }
            /**
             * Notifies every registered ChangeListener as if the selection had changed.
             * updateMenus uses it so that updateMenu reinstalls the menu bar of the tab already
             * showing.
             */
            public void fireChangeOfState()
            {
                super.fireStateChanged();
            }
        }


    /** the main reference id for this component */
    public static final String FID_ORANG_WINDOW = new String("winOrangGUI");

    /** reference id of the rank button */
    public static final String FID_BTN_RANK = new String("btnRank");
    
    /**
     * Name given to the "Force Re-Load and Rank" popup item in addMenuPopUpToButton, so the item
     * can be found by name, like the Rank button.
     */
    public static final  String FID_BTN_RELOAD_AND_RANK = new String ("btnReloadAndRank");

    /** reference id of the tabbed pane with the OB lists */
    public static final String FID_TABPANE_OBSERVABLE_OBS = new String("tabPaneObservableOBs");


    /** identifier of the <code>ObservableView</code> storing specific defaults associated */
    public static final String NON_OBS_VIEW_NAME = "nonObsView";
    /**
     * Keys passed to ObservableView.saveDefaults in queryTerminatedAction, one for the observable
     * view and one for the non-observable view, so each view keeps its own stored defaults.
     */
    public static final String OBS_VIEW_NAME = "obsView";

    /**
     * Preference keys, all under the orang.def prefix, in the user Preferences node of this
     * package; initPanels hands that same node to the panels and updateModel writes many of these
     * keys into it.
     */
    public static final String DEFAULT_OB_SELECTION_COMMAND = "orang.def.obSelectionCommand";
    public static final String ORANG_SETTING_DEFAULT_LOCKBUTTON = "orang.def.lockbutton.";

    /**
     * Duration is saved as the value of the selected DurationElement, and step as the raw text of
     * the step field, so both are stored as strings.
     */
    public static final String DEFAULT_DURATION = "orang.def.duration";
    public static final String DEFAULT_STEP = "orang.def.step";
    public static final String DEFAULT_QUEUES = "orang.def.queues";
    public static final String DEFAULT_INSTRUMENT = "orang.def.instrument";
    public static final String DEFAULT_TELESCOPE = "orang.def.telescope";

    /**
     * Flags saved with putBoolean in updateModel, each taken from the matching selection getter of
     * the select, visibility or weather panel.
     */
    public static final String DEFAULT_EXEC_SELECTED = "orang.def.exec.selected";
    public static final String DEFAULT_MASK_SELECTED = "orang.def.mask.selected";
    public static final String DEFAULT_LASER_SELECTED = "orang.def.laser.selected";
    public static final String DEFAULT_SCHEDULE_SELECTED = "orang.def.schedule.selected";
    public static final String DEFAULT_ZENITH_SELECTED = "orang.def.zenith.selected";
    public static final String DEFAULT_TIMEINT_SELECTED = "orang.def.timeint.selected";
    public static final String DEFAULT_SUN_SELECTED = "orang.def.sun.selected";
    public static final String DEFAULT_TWILIGHT_SELECTED = "orang.def.twilight.selected";
    /**
     * Tolerances saved with putInt from the visibility panel's getters.
     */
    public static final String DEFAULT_AIRMASS_TOLERANCE = "orang.def.airmass.tolerance";
    public static final String DEFAULT_SIDEREAL_TOLERANCE = "orang.def.siderealTime.tolerance";
    public static final String DEFAULT_SUN_TOLERANCE = "orang.def.sun.tolerance";
    public static final String DEFAULT_TWILIGHT_TOLERANCE = "orang.def.twilight.tolerance";
    public static final String DEFAULT_FLI_TOLERANCE = "orang.def.fli.tolerance";

    public static final String DEFAULT_MOONA_TOLERANCE = "orang.def.moonangle.tolerance";
    public static final String DEFAULT_MOOND_TOLERANCE = "orang.def.moondist.tolerance";

    /**
     * Further selection flags; updateModel saves the two moon flags with putBoolean.
     */
    public static final String DEFAULT_SIDTIME_SELECTED = "orang.def.sidtime.selected";
    public static final String DEFAULT_MOOND_SELECTED = "orang.def.moond.selected";
    public static final String DEFAULT_MOONA_SELECTED = "orang.def.moona.selected";

    /**
     * Weather selection flags, saved with putBoolean from the weather panel.
     */
    public static final String DEFAULT_FLI_SELECTED = "orang.def.fli.selected";
    public static final String DEFAULT_WIND_SELECTED = "orang.def.wind.selected";
    public static final String DEFAULT_SKY_SELECTED = "orang.def.sky.selected";
    public static final String DEFAULT_ATM_SELECTED = "orang.def.atm.selected";
    public static final String DEFAULT_PWV_SELECTED = "orang.def.pwv.selected";

    /**
     * The minimum and maximum seeing are saved as strings, and the max filter key saves as a
     * boolean whether the maximum seeing limit is enabled.
     */
    public static final String DEFAULT_SEEING_SELECTED_MAX = "orang.def.seeing.max";
    public static final String DEFAULT_SEEING_SELECTED_MIN = "orang.def.seeing.min";
    public static final String DEFAULT_SEEING_SELECTED_MAX_FILTER = "orang.def.seeing.max.filter";
    public static final String DEFAULT_SEEING_SELECTED = "orang.def.seeing.selected";
    /**
     * Values for the sky, atmosphere, PWV and wind fields are stored as strings; PWV is converted
     * with toString.
     */
    public static final String DEFAULT_SKY = "orang.def.sky.value";
    public static final String DEFAULT_ATM = "orang.def.atm.value";
    public static final String DEFAULT_PWV = "orang.def.pwv.value";
    public static final String DEFAULT_WIND = "orang.def.wind.value";
    public static final String DEFAULT_RANK = "orang.def.rank";
    
    /**
     * Baseline flag and four station values from the VLTI panel; updateModel writes them on every
     * call, whether or not the VLTI panel is shown.
     */
    public static final String DEFAULT_BASELINE_SELECTED = "orang.def.baseline.selected";
    public static final String DEFAULT_STATION1_VALUE = "orang.def.stetion1.value";
    public static final String DEFAULT_STATION2_VALUE = "orang.def.stetion2.value";
    public static final String DEFAULT_STATION3_VALUE = "orang.def.stetion3.value";
    public static final String DEFAULT_STATION4_VALUE = "orang.def.stetion4.value";

	/**
	 * <code>repositoryBrowser</code> is the <code>ShowDbaseAction</code> for displaying the DbaseGUI browser of the
	 * repository.
	 *
	 */
	private ShowDbaseAction repositoryBrowser;

    /*****************************   data members  *****************************/

    private final Color blueBlend = new Color(55, 96, 170);
    /**
	 * The serial Version UID for the class OrangGUI
	 */
	private static final long serialVersionUID = 1L;


	/* Getters and setters */

	public ShowDbaseAction getRepositoryBrowser() {
		return repositoryBrowser;
	}

	/**
	 * createMenus passes this browser to all three menu builders, so it must be set before
	 * showStandard runs.
	 */
	public void setRepositoryBrowser(ShowDbaseAction repositoryBrowser) {
		this.repositoryBrowser = repositoryBrowser;
	}

    /**
     * Runs a simulated night for each file in the "simulation" directory. It adds the file's
     * parameters to the config, then steps a clock from the start date toward start plus duration.
     * At each step it ranks, executes the top observable OB and sends its STARTED and TERMINATED
     * events. Example with the default 60 s step: an OB with an execution time of 1800 s started
     * at start+60 s moves the clock to start+1860 s, then the step moves it to start+1920 s.
     */
    public void runSimulation() throws IOException, NotASCIIException, CcsException {
        /* simulation for testing */
        OBEventManager obController = QueueManager.getObController();
        // Relative to the working directory; getFiles falls back to the user.dir directory if this
        // is missing or not a directory.
        File directory = new File("simulation");
        String[] files = getFiles(directory);
        OHSConfig cfg = OHSConfig.getInstance();
        // The stop file is checked before every pass; once it exists the whole method returns,
        // skipping any remaining files.
        File stopFile = cfg.getValueFile("stopFile");
        LOG.info("stop file: " + stopFile.getAbsolutePath());
        for (int i = 0; i < files.length; i++) {
            // Each file is added before duration.seconds and file.step are read, so a file can set
            // them; otherwise they default to 86400 s and 60 s.
            cfg.addParamfile(files[i]);
            Date d = getObSelectPanel().getStartDate();
            int duration = cfg.getInteger("duration.seconds", 24 * 60 * 60);
            int step = cfg.getInteger("file.step", 60);
            // Seconds are converted to milliseconds; the first pass starts one step after the
            // start date, and passes continue while the clock is below start plus duration.
            long startTime = d.getTime() + step * 1000;
            long endTime = d.getTime() + duration * 1000;
            while (startTime < endTime) {
                if (stopFile.exists()) {
                    return;
                }
                String dateString = Convert.longToISODateMilliSec(startTime);
                // The simulated time is written into the selection panel, and updateModel then
                // copies it with the other settings into the model.
                getObSelectPanel().setStartDate(dateString);
                updateModel();
                ObservableView ov = getObsView();
                // Selecting row 0 makes the execution action's folder view report the top OB,
                // whose id is taken as obIDs[0] below.
                ov.getDbbView().setSelectedRow(0);
                // get Id for running and send STARTED event
                Integer[] obIDs = ov.getActionContainer().getExecutionAction().getFolderView().getSelectedIds();
                // The execution action is run directly, with a null event, instead of through a
                // button press.
                ov.getActionContainer().getExecutionAction().actionPerformedImpl(null);
                try {
                    // A single-thread executor runs tasks in submission order, so the STARTED
                    // event for the OB is processed before its TERMINATED event.
                    ExecutorService exService = Executors.newSingleThreadExecutor();
                    ProcessOBEvents obEvent = new ProcessOBEvents(obIDs[0].intValue(), "STARTED", dateString);
                    exService.execute(obEvent);
                    ObsBlock ob = obController.getPhase2Service().findObsBlock(obIDs[0]);
                    // The end time is the start plus the OB's execution time in seconds, times
                    // 1000; for example, 1800 s gives startTime plus 1,800,000 ms.
                    long endeTime = ob.getExecutionTime().intValue() * 1000 + startTime;
                    String endDateString = Convert.longToISODateMilliSec(endeTime);
                    obEvent = new ProcessOBEvents(obIDs[0].intValue(), "TERMINATED", endDateString);
                    exService.execute(obEvent);
                    startTime = endeTime;
                } catch (ServiceException ex) {
                    // If the OB lookup fails, the clock is not advanced by the execution time, but
                    // the step below still moves it forward, so the loop keeps progressing.
                    LOG.error("error retrieving ob ", ex);
                }
                // The next pass starts one step after the time reached above.
                startTime = startTime + step * 1000;
            }
        }
    }
    private static Logger LOG = Logger.getLogger(OrangGUI.class);
	/**
	 * Tab indices match the addTab order in buildObservablePanel: observable 0, non-observable 1,
	 * night report 2. updateMenu and setTitleAt depend on that order.
	 */
	private static final int STD_NONOBS_PANEL_IDX = 1;
	private static final int NIGHT_REPORT_PANEL_IDX = 2;
	private static final int STD_OBS_PANEL_IDX = 0;
	/**
	 * Base tab titles; the update methods append the current item count in parentheses.
	 */
	private static final String NON_OBS_OB_TAB_TITLE = "Non observable OB";
    private static final String OBS_OB_TAB_TITLE = "Observable OB";

	/** *** DATA MEMBERS *** */
    private OBSelectPanel obSelectPanel;
    /**
     * Settings panels created in initPanels; updateModel copies their values into the model.
     */
    private AlgorithmChooserPanel algorithmChooserPanel;
	private OBVisibilityPanel oBVisibilityPanel;
	private OBWeatherPanel oBWeatherPanel;
	private VltiPanel vltiPanel;
    
	/**
	 * Set by init and passed to the compute actions, the views and the menu builders.
	 */
	private OrangModel model;
	private OrangEngine engine;

	/**
	 * Rank button; updateMenus re-enables it once ranking results have been shown.
	 */
	private JButton computeButton;
	/**
	 * Views are created once, lazily, by the get…View methods called from buildObservablePanel.
	 */
	private ObservableView obsView;
	private ObservableView nonObsView;

	/**
	 * Tree views handed to the views when they are created.
	 */
	private OBTreeView obsTreeView;
	private OBTreeView nonObsTreeView;

    /** form of tabs with observable / non observable / night report */
	private JTabbedPaneWithFireChangeStatus observableListTabbedPanel;
	/**
	 * One menu set per tab; updateMenu installs the bar that matches the selected tab.
	 */
	private QueueViewMenuItems menuItemsObserv;
	private QueueViewMenuItems menuItemsNotObserv;
	private QueueViewMenuItems menuItemsObsExec;

	/**
	 * Current tab titles; null until buildObservablePanel sets the base titles, and they include
	 * the item count after update.
	 */
	private String currentObsTabTitle;
	private String currentNotObsTabTitle;

	private Phase2Service phase2Service;
	
	/**
	 * Must be set before showStandard: buildObservablePanel registers it with QueueManager, builds
	 * its tab and puts its tabbed panel in the lower half of the split.
	 */
	private ObDetailView obDetailView;
	
	/**
	 * Handed to the RunViewDetailAction created in buildObservablePanel.
	 */
	private RunActionWindowPerformer runViewAction;
	
	/**
	 * Needed by buildObservablePanel for the "Create Report..." action; its interactor is cast to
	 * CreateNightReportInteractorGui there.
	 */
	private CreateNightReportPerformer createNightReportPerformer;
	
	/**
	 * Used for "Change Status..." at the Garching site, where its interactor is also given to the
	 * night report listener.
	 */
	private ChangeStatusPerformer changeStatusPerformer;
	
	/**
	 * Used for "Change Status..." when the site is not Garching.
	 */
	private ChangeStatusSciOpsPerformer changeStatusSciOpsPerformer;


	public ChangeStatusSciOpsPerformer getChangeStatusSciOpsPerformer() {
		return changeStatusSciOpsPerformer;
	}

	/**
	 * Besides storing the performer, tells it that this frame is its top frame; passing null
	 * throws a NullPointerException.
	 */
	public void setChangeStatusSciOpsPerformer(ChangeStatusSciOpsPerformer changeStatusSciOpsPerformer) {
		this.changeStatusSciOpsPerformer = changeStatusSciOpsPerformer;
		changeStatusSciOpsPerformer.setTopFrame(this);
	}

	private ObsBlockDetailAction obSchedDetailAction;
	
	/**
	 * buildObservablePanel attaches the engine to it and gives it to all three listeners, so it
	 * must be set beforehand.
	 */
	private JustifyRankingAction justifyRankAction;

	/**
	 * Shared by the three view selection listeners.
	 */
	private OBTreeDetailAction obTreeDetailAction;
	
	private NightReportView nightRepView;

	/**
	 * Kept as a field so that propertyChange can clear and rebuild the settings column when the
	 * telescope changes.
	 */
	private JPanel leftPanel;

	/**
	 * Set through setComputing; queryTerminatedAction checks it, calls updateMenus once and clears
	 * it.
	 */
	private boolean computing;

	/**
	 * Vertical split of the OB tabs over the detail view, built in buildObservablePanel.
	 */
	private JSplitPane splitObservablePanel;
	
	/**
	 * Base title showing the configured DB server; changeOrangTitle appends the telescope.
	 */
	public static String getOrangTitle() {
		return "ORANG DB server:" + OTAppConfig.getAppConfig().getDbServer();
	}
	
	/** *** METHODS *** */

	/**
	 * Create a standard OrangGUI frame. Used when that is the main frame of the
	 * application. Call showStandard once initialization is completed.
	 * 
	 */
	public void init(OrangModel modelIn, OrangEngine engineIn) {

        // The model and engine must be stored before initPanels, which reads widget data from the
        // model and passes both to the compute actions.
        this.engine = engineIn;
		this.model = modelIn;
		
		changeOrangTitle();
		
		// Registers this frame for config property changes; propertyChange reacts only to
		// "telescope".
		OTAppConfig.addPropertyChangeListener(this);

		// showStandard later replaces this with DO_NOTHING_ON_CLOSE and a confirmation on close.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		ImageIcon orangIcon = OTAppConfig.getAppConfig().getOrangIcon();
		setIconImage(orangIcon.getImage());

		((JPanel) getContentPane()).setBorder(new CompoundBorder(
				new EmptyBorder(5, 5, 5, 5), new OvalBorder(7, 7)));

		// Builds only the settings panels and the Rank button; the OB tables are built later in
		// showStandard.
		initPanels();

		// allows to find an identify this window
		// by retrieving it with the ApplicationUtilities methods
		setName(FID_ORANG_WINDOW);
	}

	/**
	 * The main panel must be built before createMenus, because buildObservablePanel creates the
	 * three views and their tables that the menus are built from.
	 */
	public void showStandard(OpenNightReportAction nightReportAction, MainViewAction mainViewAction) {
		getContentPane().add(initStandardMainPanel(), BorderLayout.CENTER);

        createMenus(nightReportAction, mainViewAction);

		// Get screen resolution
		Dimension screenRes = Toolkit.getDefaultToolkit().getScreenSize();
		// use only a fraction
		int screenWidth = (screenRes.width / 3) * 2;
		// Two thirds of each screen dimension; a 1920x1080 screen gives a default size of
		// 1280x720.
		int screenHeight = (screenRes.height / 3) * 2;
		Dimension preferredSize = new Dimension(screenWidth, screenHeight);
		// restore the last saved position and size, using the preferred size as default
		ApplicationUtilities.rememberPositionAndSize(
				OrangGUI.class, this, preferredSize);

        
		// Closing the window is handed to OTViewManager.askAndQuit instead of exiting at once.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
                OTViewManager.getOTViewMgr().askAndQuit();
			}
		});

		pack();
		
		setAlwaysOnTop(false);

		setVisible(true);
		// A proportional divider location is set after the frame is visible, because JSplitPane
		// computes it from the pane's current size, which is zero before layout.
		splitObservablePanel.setDividerLocation(0.5);
	}

	/**
	 * Every panel reads its defaults from the same Preferences node that updateModel writes to, so
	 * the last saved settings come back at startup.
	 */
	private void initPanels() {
		Preferences prefs = Preferences.userNodeForPackage(OrangGUI.class);
		/* *** OBSelectionPanel *** */
		obSelectPanel = new OBSelectPanel(model.getWidgetsData());
		obSelectPanel.initData(prefs);
		
		// weather settings of the telescope
		oBWeatherPanel = new OBWeatherPanel();
		oBWeatherPanel.initData(model.getWidgetsData(), prefs);
		
		vltiPanel = new VltiPanel();
		vltiPanel.initData(model.getWidgetsData(), prefs);

		/* *** OBVisibilityPanel *** */
		oBVisibilityPanel = new OBVisibilityPanel(prefs);

		ImageIcon computeIcon = OTAppConfig.getAppConfig().getIconCompute();
		// The button is passed to algorithmChooserPanel.createPanel, so it is shown inside that
		// panel at the bottom of the left column.
		computeButton = new JButton("Rank", computeIcon);
		computeButton.setName(FID_BTN_RANK);
		computeButton.addActionListener(new OrangComputeAction(this, "Compute", model, engine));
		addMenuPopUpToButton(computeButton);
		algorithmChooserPanel = new AlgorithmChooserPanel();
		algorithmChooserPanel.createPanel(computeButton);
		algorithmChooserPanel.initData(model.getWidgetsData(), prefs);
	}

	// popup menu on the rank button offering a forced reload before ranking
	private JPopupMenu addMenuPopUpToButton(JButton rankButton) {
		final JPopupMenu popup = new JPopupMenu();
		ImageIcon reloadIcon = OTAppConfig.getAppConfig().getIconReload();
		JMenuItem menuItem = new JMenuItem("Force Re-Load and Rank",reloadIcon);
		menuItem.setName(FID_BTN_RELOAD_AND_RANK);
		// Same model and engine as the Rank button's action, but runs the reload-then-compute
		// action.
		menuItem.addActionListener(new OrangReloadComputeAction(this, "Compute", model, engine));
		popup.add(menuItem);
		
		// Checks isPopupTrigger on both press and release, because Swing platforms differ on which
		// of the two events opens the popup.
		class PopupListener extends MouseAdapter {
		     
			public void mousePressed(MouseEvent e) {
		        maybeShowPopup(e);
		    }
		 
		    public void mouseReleased(MouseEvent e) {
		        maybeShowPopup(e);
		    }
		     
		    private void maybeShowPopup(MouseEvent e) {
		        if (e.isPopupTrigger()) {
		            popup.show(e.getComponent(), e.getX(), e.getY());
		        }
		    }
		
		}
		rankButton.addMouseListener(new PopupListener());
		return popup;
	}

    /**
     * Builds one QueueViewMenuItems for each tab's view, container and JTable, each with settings
     * freshly generated from the model. Requires the views made in buildObservablePanel, and ends
     * by installing the bar for the selected tab, since no tab change event has fired yet.
     */
    public void createMenus(OpenNightReportAction nightReportAction, MainViewAction mainViewAction)
    {
//menu for observable
        ObjectContainer oview = obsView.getObjectContainer();
		JTable otable = obsView.getView().getJTable();

		menuItemsObserv = new QueueViewMenuItems(obsView.getView(), this,
				oview, otable, obsView,
                engine.generateSettings(model),
                engine);
		menuItemsObserv.buildObservableMenu(otable, repositoryBrowser,nightReportAction,mainViewAction);

		//menu for non observable
        ObjectContainer noview = nonObsView.getObjectContainer();
		JTable notable = nonObsView.getView().getJTable();

		menuItemsNotObserv = new QueueViewMenuItems(nonObsView.getView(), this,
				noview, notable, nonObsView,
                engine.generateSettings(model),
                engine);
		menuItemsNotObserv.buildObservableMenu(notable, repositoryBrowser,nightReportAction,mainViewAction);

		//menu for executed observation
        ObjectContainer nightView = nightRepView.getObjectContainer();
		JTable nightViewTable = nightRepView.getView().getJTable();

		// The night report set uses the same builder and receives the same night report and main
		// view actions.
		menuItemsObsExec = new QueueViewMenuItems(nightRepView.getView(), this,
				nightView, nightViewTable, nightRepView,
				engine.generateSettings(model),engine);
		menuItemsObsExec.buildObservableMenu(nightViewTable, repositoryBrowser,nightReportAction,mainViewAction);

		// Installs the initial menu bar directly, because the change listener runs only on later
		// tab changes.
		updateMenu(observableListTabbedPanel.getSelectedIndex());
    }

    /**
     * Refreshes the visiplot actions of the observable and non-observable menus with the engine's
     * ranked and non-observable lists. It then fires a state change so updateMenu reinstalls the
     * current tab's bar; on the night report tab this also starts its query. Finally it re-enables
     * the Rank button.
     */
    public void updateMenus()
    {
        menuItemsObserv.updateVisiplotActions(engine.getObRankedList(), engine
					.generateSettings(model));
		menuItemsNotObserv.updateVisiplotActions(engine.getNotObservable(),
				engine.generateSettings(model));

	observableListTabbedPanel.fireChangeOfState();
        getComputeButton().setEnabled(true);
    }


	/**
	 * Adds the panels top to bottom: OB consideration, VLTI (only for a VLTI telescope), weather,
	 * visibility, then glue. propertyChange calls it again, so the VLTI panel appears or
	 * disappears with the telescope.
	 */
	private void buildSettingsPanel(JPanel optionPanel) {
		// OB consideration settings panel
		obSelectPanel.setBorder(BorderFactory.createTitledBorder(
						new CompoundBorder(new EmptyBorder(0, 0, 0, 0),
								new OvalBorder()), "OB-Consideration",
						TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
						new Font("Verdana", Font.PLAIN, 12), blueBlend));

		optionPanel.add(obSelectPanel);

		if(OTAppConfig.isVltiTelescope())
		{
			vltiPanel.setBorder(BorderFactory.createTitledBorder(
					new CompoundBorder(new EmptyBorder(0, 0, 0, 0),
							new OvalBorder()), vltiPanel.getVltiTitle(),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Verdana", Font.PLAIN, 12), blueBlend));
	
			optionPanel.add(vltiPanel);
		}
		
		// weather conditions panel
		oBWeatherPanel.setBorder(BorderFactory
				.createTitledBorder(new CompoundBorder(new EmptyBorder(0, 0, 0,
						0), new OvalBorder()), "Weather-Conditions",
						TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
						new Font("Verdana", Font.PLAIN, 12), blueBlend));

		optionPanel.add(oBWeatherPanel);

		// visibility panel
		oBVisibilityPanel.setBorder(BorderFactory.createTitledBorder(
						new CompoundBorder(new EmptyBorder(0, 0, 0, 0),
								new OvalBorder()), "Visibility-Constraints",
						TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
						new Font("Verdana", Font.PLAIN, 12), blueBlend));
		optionPanel.add(oBVisibilityPanel);

		//push everything upwards
		optionPanel.add(Box.createVerticalGlue());
	}

	/**
	 * Left side: the settings column in a scroll pane, with the algorithm chooser (holding the
	 * Rank button) below it, outside the scroll. Right side: the scrollable tabs-over-detail
	 * split. The two sides are joined in a horizontal split.
	 */
	private JComponent initStandardMainPanel() {
		JPanel outerLeftPanel = new JPanel();
		leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		buildSettingsPanel(leftPanel);

		splitObservablePanel = buildObservablePanel();

		JScrollPane leftJScrollPane = new JScrollPane();
		leftJScrollPane.getViewport().add(leftPanel);
		leftJScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		leftJScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		outerLeftPanel.setLayout(new BoxLayout(outerLeftPanel, BoxLayout.Y_AXIS));
		outerLeftPanel.add(leftJScrollPane);
		outerLeftPanel.add(getAlgorithmChooserPanel());

		JScrollPane rightJScrollPane = new JScrollPane();
		rightJScrollPane.getViewport().add(splitObservablePanel);
		rightJScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rightJScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		//everything together in a split panel
		JSplitPane jSplitPane2 = new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT, outerLeftPanel, rightJScrollPane);

		jSplitPane2.setOneTouchExpandable(true);
		return jSplitPane2;
	}

	/**
	 * Falls back to the user.dir directory when the given path is missing or not a directory,
	 * logging which case applied. It returns the bare entry names from File.list, not full paths.
	 */
	private String[] getFiles(File directory) {
		String files[] = null;
		// determine the directory to import from and finally import
		if (!directory.exists() || !directory.isDirectory()) {
			if (!directory.exists()) {
				LOG
						.error("There is no such directory:"
								+ directory.getAbsolutePath());
			} else {
				LOG.error("That file is not a directory:"
						+ directory.getAbsolutePath());
			}
			// open the current directory
			directory = new File(System.getProperty("user.dir"));

		}

		LOG.info("directory: " + directory.getAbsolutePath());
		files = directory.list();
		LOG.info("number files in directory \"" + directory + "\":"
				+ files.length);
		return files;
	}
	
	/**
	 * Creates the three views and their tabs at indices 0, 1 and 2. It wires one
	 * ObservableViewSelectionListener per view as list listener, mouse listener and QueueManager
	 * OB listener, and gives all three the same detail, justify, tree and run view actions. It
	 * then returns the tabs over the detail panel in a vertical split. The detail view, justify
	 * action, night report performer and the change status performer for the site must already be
	 * set.
	 */
	private JSplitPane buildObservablePanel() {
		observableListTabbedPanel = new JTabbedPaneWithFireChangeStatus();
		observableListTabbedPanel.setName(FID_TABPANE_OBSERVABLE_OBS);
		//get tab names
		if ( getCurrentObsTabTitle() == null)
		{
			// Base titles are set only if still null, so titles already holding a count are kept.
			setCurrentObsTabTitle(OBS_OB_TAB_TITLE);
		}
		if ( getCurrentNotObsTabTitle() == null)
		{
			setCurrentNotObsTabTitle(NON_OBS_OB_TAB_TITLE);
		}

		// The views are created with empty item arrays; the tables are filled later by update.
		JPanel notObsQueue = getNonObservableView(new QueueItem[0]);
		JPanel obsQueue = getObservableView(new QueueItem[0]);
		JPanel nightReport = getNightReportView(new QueueItem[0]);
		observableListTabbedPanel.addTab(getCurrentObsTabTitle(), obsQueue);
		observableListTabbedPanel.addTab(getCurrentNotObsTabTitle(),
				notObsQueue);
		
		observableListTabbedPanel.addTab(getCurrentNightReport(),
				nightReport);

		// Each tab switch installs that tab's menu bar through updateMenu.
		observableListTabbedPanel.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();

				//select the menu based on the tab index
				int sel = pane.getSelectedIndex();
				updateMenu(sel);
			}
		});

		ObservableViewSelectionListener nonObsObListener = new ObservableViewSelectionListener(nonObsView,
                this);
		ObservableViewSelectionListener obsObListener = new ObservableViewSelectionListener(obsView,
				this);
		ObservableViewSelectionListener nightRepListener = new ObservableViewSelectionListener(nightRepView,
				this);
		
		obsView.setListListener(obsObListener);
		nonObsView.setListListener(nonObsObListener);
		nightRepView.setListListener(nightRepListener);

		obsView.setMouseListener(obsObListener);
		nonObsView.setMouseListener(nonObsObListener);
		nightRepView.setMouseListener(nightRepListener);

        // QueueManager also notifies the detail view, alongside the three listeners.
        QueueManager.addOBListener(nonObsObListener);
        QueueManager.addOBListener(obsObListener);
        QueueManager.addOBListener(nightRepListener);
		QueueManager.addOBListener(obDetailView);
		
		UpdateDetailAction updateDetailAction = new UpdateDetailAction(obDetailView,this);
		
		obDetailView.buildTab(updateDetailAction);
		
		PerfIntAction reportAction = new PerfIntAction("Create Report...", createNightReportPerformer, createNightReportPerformer.getInteractor());
		PerfIntAction changeStatusAction = null;
		// Garching uses the Garching performer and the other site the SciOps one, so only the
		// performer for the current site needs to be set.
		if (OTAppConfig.getAppConfig().isGarchingSite()) {
			changeStatusAction = new PerfIntAction("Change Status...", changeStatusPerformer, changeStatusPerformer.getInteractor());
		} else {
			changeStatusAction = new PerfIntAction("Change Status...", changeStatusSciOpsPerformer, changeStatusSciOpsPerformer.getInteractor());
		}
		
		RunViewDetailAction runDetailAction = new RunViewDetailAction(this,"Show Run View");
		runDetailAction.setRunActionPerformer(runViewAction);
		
		justifyRankAction.setEngine(engine);
		obsObListener.setObDetailView(obDetailView);
		obsObListener.setJustifyRankingAction(justifyRankAction);
		obsObListener.setOBTreeDetailAction(obTreeDetailAction);
		obsObListener.setRunViewDetailAction(runDetailAction);
		obsObListener.setNightReportAction(reportAction);
		obsObListener.setNightRepInteractor((CreateNightReportInteractorGui)createNightReportPerformer.getInteractor());
		
		nonObsObListener.setObDetailView(obDetailView);
		nonObsObListener.setJustifyRankingAction(justifyRankAction);	
		nonObsObListener.setOBTreeDetailAction(obTreeDetailAction);
		nonObsObListener.setRunViewDetailAction(runDetailAction);
		nonObsObListener.setNightReportAction(reportAction);
		nonObsObListener.setNightRepInteractor((CreateNightReportInteractorGui)createNightReportPerformer.getInteractor());
		
		nightRepListener.setObDetailView(obDetailView);
		nightRepListener.setJustifyRankingAction(justifyRankAction);
		nightRepListener.setOBTreeDetailAction(obTreeDetailAction);
		nightRepListener.setRunViewDetailAction(runDetailAction);
		nightRepListener.setNightReportAction(reportAction);
		// context sensitive change status. For Garching and SciOps different interactors are used.
		nightRepListener.setChangeStatusAction(changeStatusAction);
		// Only the Garching interactor is cast to ChangeStatusInteractorGui and attached; for the
		// SciOps site, only the action is set.
		if (OTAppConfig.getAppConfig().isGarchingSite()) {
			nightRepListener.setChangeStatusInteractor((ChangeStatusInteractorGui)changeStatusPerformer.getInteractor());
		}
		nightRepListener.setNightRepInteractor((CreateNightReportInteractorGui)createNightReportPerformer.getInteractor());
		
		JSplitPane observableSplitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, observableListTabbedPanel, obDetailView.getTabbedPanel());
		
		observableSplitPanel.setContinuousLayout(true);
		return observableSplitPanel;
	}

	/**
	 * Fixed title for the night report tab; unlike the other two tabs, it never gets a count.
	 */
	private String getCurrentNightReport() {
		return "Report of executed OBs";
	}

	/**
	 * update the Jtable in the content pane
	 * 
	 */
	public void update(Queue obsQueue, Queue nonObs) {
		// Queues are set, then the queue ids, then the tables and titles are refilled; this runs
		// after a compute, with the engine's observable and non-observable queues.
		obsView.setQueue(obsQueue);
		nonObsView.setQueue(nonObs);

		//set unique dbbviews to be able to retrieve saved defaults
		obsView.setDbbQueueId();
		nonObsView.setDbbQueueId();
		
		updateObservablePanel(obsQueue);
		updateNonObservablePanel(nonObs);
	}

	private void updateObservablePanel(Queue obsQueue) {
		// Replaces the table rows using the model's step interval, and puts the count in the tab
		// title; for example, 12 items gives "Observable OB (12)".
		obsView.deleteAndAppendQueueItems(obsQueue.getQueueList(), model.getStepInterval());
		setCurrentObsTabTitle(OBS_OB_TAB_TITLE + " ("+ obsQueue.getQueueList().size() + ")");
		observableListTabbedPanel.setTitleAt(STD_OBS_PANEL_IDX,
				getCurrentObsTabTitle());
	}

	private void updateNonObservablePanel(Queue nonObs) {

		nonObsView.deleteAndAppendQueueItems(nonObs.getQueueList(), model.getStepInterval());
		setCurrentNotObsTabTitle(NON_OBS_OB_TAB_TITLE + " ("+ nonObs.getQueueList().size() + ")");
		observableListTabbedPanel.setTitleAt(STD_NONOBS_PANEL_IDX,
				getCurrentNotObsTabTitle());
	}

	/**
	 * prepare the panel with the ObservableView
	 * 
	 * @param items
	 * @return outer JPanel for the standard table
	 */
	private JPanel getObservableView(QueueItem[] items) {
		// Created only on the first call. Registering this frame as query-terminated listener
		// makes queryTerminatedAction run whenever this table's query ends.
		if (obsView == null) {
			obsTreeView = new OBTreeView();
			obsView = ObservableView.createObservableQueue(this, engine
					.getQueueObservable(), obsTreeView);

			//set name of table
			DbbView dbbView = obsView.getView().getDbbView();
			dbbView.getTable().getTable().setName("tableObservableOBs");
			dbbView.addQueryTerminatedListener(this);
		}

		JPanel observableObs = obsView.getOuterPanel();
		observableObs.setName("panelObservableOBs");

		return observableObs;
	}

	/**
	 * prepare the panel with the ObservableView for night report
	 *
	 * @param items
	 * @return outer JPanel for the standard table
	 */
	private JPanel getNightReportView(QueueItem[] items) {
		// The night report view is built with the OB selection panel, so initPanels must have run
		// first.
		if (nightRepView == null) {
			OBTreeView nightRepTreeView = new OBTreeView();
			nightRepView = NightReportView.createNightReport(this, getObSelectPanel(), nightRepTreeView);
			//set name of table
			DbbView dbbView = nightRepView.getView().getDbbView();
			dbbView.getTable().getTable().setName("tableNightReport");
			dbbView.addQueryTerminatedListener(this);
		}
		JPanel nightReport = nightRepView.getOuterPanel();
		nightReport.setName("panelNightReport");
		return nightReport;
	}

	/**
	 * prepare the panel with the NON-ObservableRun View
	 * 
	 * @param items
	 * @return the outer JPanel for the non observable view
	 */
	private JPanel getNonObservableView(QueueItem[] items) {

		// Same lazy creation as the observable view, using the engine's non-observable queue.
		if (nonObsView == null) {
			nonObsTreeView = new OBTreeView();
			nonObsView = ObservableView.createNotObservableQueue(this, engine
					.getQueueNotObservable(), nonObsTreeView);
			//set name of table
			DbbView dbbView = nonObsView.getView().getDbbView();
			dbbView.getTable().getTable().setName("tableNonObservableOBs");
			dbbView.addQueryTerminatedListener(this);
		}
		JPanel nonObservableOBs = nonObsView.getOuterPanel();
		nonObservableOBs.setName("panelNonObservableOBs");

		return nonObservableOBs;
	}

	/*
	 * Sets the model data according to the user inputs
	 */
	public void updateModel() {

        // Pushes each panel's inputs into the model first, then stores the same settings as
        // Preferences so the next startup restores them.
        obSelectPanel.updateModel(model);
		oBWeatherPanel.updateModel(model);
		oBVisibilityPanel.updateModel(model);
		algorithmChooserPanel.updateModel(model);
		vltiPanel.updateModel(model);

        //store the current settings as preferences

        Preferences prefs = Preferences.userNodeForPackage(OrangGUI.class);
        TreeSet<QueueInfo> selectedQueues = obSelectPanel.getSelectedQueues();
        // The selected queues are joined with commas into a single preference string.
        String joinedQueue = TextUtils.setToString(selectedQueues, ",", true);
        prefs.put(DEFAULT_QUEUES, joinedQueue);
        prefs.put(DEFAULT_STEP,obSelectPanel.getStepJTextField().getText());
        // The duration combo box items must be DurationElement instances; any other type makes
        // this cast fail.
        prefs.put(DEFAULT_DURATION,((DurationElement)obSelectPanel.getDurationComboBox().getSelectedItem()).getValue());
        prefs.putBoolean(DEFAULT_EXEC_SELECTED,obSelectPanel.getExecutableSelection());

        //weather related conditions
        prefs.putBoolean(DEFAULT_SEEING_SELECTED,oBWeatherPanel.getSeeingSelection());
        prefs.put(DEFAULT_SEEING_SELECTED_MIN,oBWeatherPanel.getMinSeeing());
        prefs.put(DEFAULT_SKY,oBWeatherPanel.getSky());
        prefs.put(DEFAULT_ATM,oBWeatherPanel.getAtm());
        prefs.put(DEFAULT_PWV,oBWeatherPanel.getPwv().toString());
        prefs.put(DEFAULT_WIND,oBWeatherPanel.getWind());
        prefs.put(DEFAULT_SEEING_SELECTED_MAX,oBWeatherPanel.getMaxSeeing());
        
        prefs.putBoolean(DEFAULT_SEEING_SELECTED_MAX_FILTER,oBWeatherPanel.getMaxSeeingEnabled());

        prefs.putBoolean(DEFAULT_SKY_SELECTED,oBWeatherPanel.getSkySelection());
        prefs.putBoolean(DEFAULT_ATM_SELECTED,oBWeatherPanel.getAtmSelection());
        prefs.putBoolean(DEFAULT_PWV_SELECTED,oBWeatherPanel.getPwvSelection());
        prefs.putBoolean(DEFAULT_WIND_SELECTED,oBWeatherPanel.getWindSelection());


        //visibility
        prefs.putInt(DEFAULT_AIRMASS_TOLERANCE,oBVisibilityPanel.getAirmassTolerance());
        prefs.putInt(DEFAULT_SIDEREAL_TOLERANCE,oBVisibilityPanel.getSiderealTimeTolerance());
        prefs.putInt(DEFAULT_SUN_TOLERANCE,oBVisibilityPanel.getSunAngleTolerance());
        prefs.putInt(DEFAULT_FLI_TOLERANCE,oBVisibilityPanel.getFLITolerance());
        prefs.putInt(DEFAULT_MOOND_TOLERANCE,oBVisibilityPanel.getMoonDistanceTolerance());

        prefs.putBoolean(DEFAULT_FLI_SELECTED,oBVisibilityPanel.getFLISelection());
        prefs.putBoolean(DEFAULT_MOONA_SELECTED,oBVisibilityPanel.getMoonASelection());
        prefs.putBoolean(DEFAULT_MOOND_SELECTED,oBVisibilityPanel.getMoonDSelection());
        prefs.putBoolean(DEFAULT_SUN_SELECTED,oBVisibilityPanel.getSunSelection());
        prefs.putBoolean(DEFAULT_TWILIGHT_SELECTED,oBVisibilityPanel.getTwilightSelection());
        prefs.putBoolean(DEFAULT_TIMEINT_SELECTED,oBVisibilityPanel.getTimeIntSelection());
        prefs.putBoolean(DEFAULT_ZENITH_SELECTED,oBVisibilityPanel.getZenithSelection());
        prefs.putBoolean(DEFAULT_MASK_SELECTED,oBVisibilityPanel.getMaskSelection());
        prefs.putBoolean(DEFAULT_LASER_SELECTED,oBVisibilityPanel.getLaserSelection());
        prefs.putBoolean(DEFAULT_SCHEDULE_SELECTED,oBVisibilityPanel.getScheduleSelection());
        
        //vlti
        prefs.putBoolean(DEFAULT_BASELINE_SELECTED,vltiPanel.getBaselineSelection());
        prefs.put(DEFAULT_STATION1_VALUE,vltiPanel.getStation1());
        prefs.put(DEFAULT_STATION2_VALUE,vltiPanel.getStation2());
        prefs.put(DEFAULT_STATION3_VALUE,vltiPanel.getStation3());
        prefs.put(DEFAULT_STATION4_VALUE,vltiPanel.getStation4());
	}

	/**
	 * True only when the select, weather, visibility and algorithm panels all exist and each
	 * reports isReady.
	 */
	public boolean isRankValid() {
		boolean result = false;
		if (obSelectPanel != null && oBWeatherPanel != null
				&& oBVisibilityPanel != null && algorithmChooserPanel != null
				&& obSelectPanel.isReady() && oBWeatherPanel.isReady()
				&& oBVisibilityPanel.isReady() && algorithmChooserPanel.isReady()) {
			result = true;
		}
		return result;

	}

	/**
	 * Concatenates the four panels' messages in that order, with no separator added here.
	 */
	public String getValidationString() {
		return obSelectPanel.getValidationString()
				+ oBWeatherPanel.getValidationString()
                + oBVisibilityPanel.getValidationString()
				+ algorithmChooserPanel.getValidationString();
	}

	/**
	 * Picks the menu bar by tab index. The night report tab also fires its DbbView's query-started
	 * action so the report is reloaded. Any other index, such as -1 when no tab is selected, falls
	 * back to the night report menu without a query. updateComponentTreeUI applies the current
	 * look and feel to the newly installed bar.
	 */
	private void updateMenu(int sel) {
		if (isObservablePanelActive(sel)) {
			setJMenuBar(menuItemsObserv.getMenuBar());
			LOG.debug("Changed to observable Tab");
		} else if (isNotObservablePanelActive(sel)) {
			setJMenuBar(menuItemsNotObserv.getMenuBar());
			LOG.debug("Changed to non-observable Tab");
		} else if (isNightReportPanelActive(sel)) {
			setJMenuBar(menuItemsObsExec.getMenuBar());
			nightRepView.getDbbView().fireDbbQueryStartedAction();
			LOG.debug("Changed to obExec Tab");
		} else {
			setJMenuBar(menuItemsObsExec.getMenuBar());
			LOG.debug("Changed to obExec Tab");
		}

		SwingUtilities.updateComponentTreeUI(getJMenuBar());
	}

	/**
	 * Implementation of the interface DbbQueryTerminatedListener
	 * This method is called when the DbbView infrastructure has finished the query;
	 * it adds the rank column and saves the view defaults
	 */
	public void queryTerminatedAction(DbbQueryTerminated ev) {
		// Sources are compared by identity. The night report view only saves its defaults. Any
		// other source renumbers the observable view's rank column and saves both views' defaults;
		// a failure in the renumbering is logged, and the saves still run. After a compute, the
		// first query to end calls updateMenus and clears the flag.
		LOG.debug("query terminated action");
		if (nightRepView.getDbbView() == ev.getSource()) {
			nightRepView.saveDefaults(nightRepView.getDbbView());
        }
        else {
            //here we need to handle observable views
            DbbView obsDbbView = obsView.getView().getDbbView();
            DbbView nonObsDbbView = nonObsView.getView().getDbbView();
            
			try {
				addRankColumn(obsDbbView);
			} catch (Exception e) {
				LOG.warn("Error while adding rank column:",e);
			}
			obsView.saveDefaults(OBS_VIEW_NAME, obsDbbView);
			nonObsView.saveDefaults(NON_OBS_VIEW_NAME, nonObsDbbView);
        }
		
		
		if (computing){
			updateMenus();
			setComputing(false);
		}
	}
	
	
	public static final String ORANG_RANK = "Rank";
	public static final String ORANG_RANK_COL = "rank";
	public static final String ORANG_RANK_HIDDEN = "Rank_hidden";

	/**
	 * Turns the hidden rank strings into dense rank numbers in the view's current row order. A row
	 * shares the number of the row before it when their strings are equal, and otherwise gets that
	 * number plus one. Example: strings a, a, b, c, c give 1, 1, 2, 3, 3; equal strings that are
	 * not adjacent get different numbers.
	 */
	public static void addRankColumn(DbbView view) {
		DbbTable table = view.getTable();
		int rows = view.getRows();
		Integer [] rankCounter = new Integer[rows];
		ArrayList<RankInfo> rankStringList = new ArrayList<RankInfo>();
		for (int i = 0; i < rows; i++) {
			String currentRankString = (String)view.getValueAt(i,ORANG_RANK_HIDDEN);
			if(LOG.isDebugEnabled()) {
				LOG.debug("Rank: " + currentRankString + " index " + i);
			}
			RankInfo rankInfo = new RankInfo(currentRankString,i);
			rankStringList.add(rankInfo);
		}
		// With zero rows the numbering is skipped and rankCounter stays an empty array.
		if(rankStringList.size()>0) {
			RankInfo previousRank = rankStringList.get(0);
			previousRank.setRankCounter(new Integer(1));
			for(int i=1;i<rankStringList.size();i++) {
				RankInfo currentOrderedRank = rankStringList.get(i);
				if(previousRank.getRankString().equals(currentOrderedRank.getRankString())) {
					currentOrderedRank.setRankCounter(previousRank.getRankCounter());
				} else {
					currentOrderedRank.setRankCounter(previousRank.getRankCounter().intValue()+1);
				}
				previousRank = currentOrderedRank;
			}
		} 
		/* store result back*/
		for (int i = 0; i < rankStringList.size(); i++) {
			RankInfo currentOrderedRank = rankStringList.get(i);
			rankCounter[i] = currentOrderedRank.getRankCounter();
		} 
		/* update column */
		if(table.getColIdFromName(ORANG_RANK_HIDDEN)>=0) {
			table.recalcColumn("Rank score",rankCounter,Integer.class,0,ORANG_RANK_HIDDEN);
		}
	}
	
	/**
	 * Index tests against the tab order fixed in buildObservablePanel.
	 */
	private boolean isObservablePanelActive(int selectedIndex) {
		if (selectedIndex == STD_OBS_PANEL_IDX)
			return true;
		return false;
	}

	private boolean isNotObservablePanelActive(int selectedIndex) {
		if (selectedIndex == STD_NONOBS_PANEL_IDX)
			return true;
		return false;
	}

	private boolean isNightReportPanelActive(int selectedIndex) {
		if (selectedIndex == NIGHT_REPORT_PANEL_IDX)
			return true;
		return false;
	}

	/**
	 * Title accessors used by buildObservablePanel and the update methods.
	 */
	private String getCurrentNotObsTabTitle() {
		return currentNotObsTabTitle;
	}

	private void setCurrentNotObsTabTitle(String currentNotObsTabTitle) {
		this.currentNotObsTabTitle = currentNotObsTabTitle;
	}

	private String getCurrentObsTabTitle() {
		return currentObsTabTitle;
	}

	private void setCurrentObsTabTitle(String currentObsTabTitle) {
		this.currentObsTabTitle = currentObsTabTitle;
	}

	public Phase2Service getPhase2Service() {
		return phase2Service;
	}

	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}

	public OBSelectPanel getObSelectPanel() {
		return obSelectPanel;
	}

	public void setObSelectPanel(OBSelectPanel obSelectPanel) {
		this.obSelectPanel = obSelectPanel;
	}
	
	public AlgorithmChooserPanel getAlgorithmChooserPanel() {
		return algorithmChooserPanel;
	}

	public void setAlgorithmChooserPanel(
			AlgorithmChooserPanel algorithmChooserPanel) {
		this.algorithmChooserPanel = algorithmChooserPanel;
	}

	public OBVisibilityPanel getOBVisibilityPanel() {
		return oBVisibilityPanel;
	}

	public void setOBVisibilityPanel(OBVisibilityPanel visibilityPanel) {
		this.oBVisibilityPanel = visibilityPanel;
	}

	public OBWeatherPanel getOBWeatherPanel() {
		return oBWeatherPanel;
	}

	public void setOBWeatherPanel(OBWeatherPanel weatherPanel) {
		this.oBWeatherPanel = weatherPanel;
	}

	/**
	 * updateMenus uses this to re-enable the Rank button after a compute.
	 */
	public JButton getComputeButton() {
		return computeButton;
	}

	public ObservableView getObsView() {
		return obsView;
	}

	public ObDetailView getObDetailView() {
		return obDetailView;
	}

	public void setObDetailView(ObDetailView obDetail) {
		this.obDetailView = obDetail;
	}

	public RunActionWindowPerformer getRunViewAction() {
		return runViewAction;
	}

	public void setRunViewAction(RunActionWindowPerformer runViewAction) {
		this.runViewAction = runViewAction;
	}

	public ObsBlockDetailAction getObSchedDetailAction() {
		return obSchedDetailAction;
	}

	public void setObSchedDetailAction(ObsBlockDetailAction obSchedDetail) {
		this.obSchedDetailAction = obSchedDetail;
	}

	public JustifyRankingAction getJustifyRankAction() {
		return justifyRankAction;
	}

	public void setJustifyRankAction(JustifyRankingAction justifyRank) {
		this.justifyRankAction = justifyRank;
	}

	public OBTreeDetailAction getObTreeDetailAction() {
		return obTreeDetailAction;
	}

	public void setObTreeDetailAction(OBTreeDetailAction obTreeDetail) {
		this.obTreeDetailAction = obTreeDetail;
	}

	public CreateNightReportPerformer getCreateNightReportPerformer() {
		return createNightReportPerformer;
	}

	public void setCreateNightReportPerformer(
			CreateNightReportPerformer createNightReportPerformer) {
		this.createNightReportPerformer = createNightReportPerformer;
	}

	public ChangeStatusPerformer getChangeStatusPerformer() {
		return changeStatusPerformer;
	}

	/**
	 * Also tells the performer that this frame is its top frame, so a null argument throws a
	 * NullPointerException.
	 */
	public void setChangeStatusPerformer(ChangeStatusPerformer changeStatusPerformer) {
		this.changeStatusPerformer = changeStatusPerformer;
		changeStatusPerformer.setTopFrame(this);
	}

	/**
	 * On a "telescope" change, updates the title and rebuilds the settings column so the VLTI
	 * panel matches the new telescope. It then reloads the queue list and reapplies the algorithm
	 * name. Every property change ends with validate.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("telescope")) {
			//change telescope
			changeOrangTitle();
			leftPanel.removeAll();
			buildSettingsPanel(leftPanel);
			leftPanel.validate();
			/* refresh queue list */
			refreshQueueList();
			/* apply possible change in algorithms selected */
			algorithmChooserPanel.applyAlgorithmName();
		}
		this.validate();
	}

	/**
	 * Reloads the selectable queues, then revalidates and repaints the panel so the new list is
	 * shown.
	 */
	private void refreshQueueList() {
		obSelectPanel.refreshQueueList();
		obSelectPanel.validate();
		obSelectPanel.repaint();
	}

	/**
	 * The title joins the DB server title with the currently configured telescope.
	 */
	private void changeOrangTitle() {
		String telescope = OTAppConfig.getTelescope();
		setTitle( getOrangTitle() + " Telescope: " + telescope);
	}

	/**
	 * Set before a compute so that the next query to end refreshes the menus;
	 * queryTerminatedAction clears it.
	 */
	public void setComputing(boolean b) {
		computing = b;
	}





}
