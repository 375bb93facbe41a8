/*
 * Builds and runs the main ORANG window. It is a frame that shows the settings panels either
 * beside two queue tables (standard layout) or as a tab next to them (short layout), and it swaps
 * the menu bar to match the selected tab. The settings panels are made once in the constructor and
 * moved to new parents each time showStandard or showSmall changes the layout, while the two queue
 * views are made on the first build and reused after that. A layout build must run before
 * createMenus, because createMenus reads the queue views and the tab pane. After a computation,
 * update refills both tables, puts item counts into the tab titles and refreshes the menu actions;
 * the frame also listens for query termination on the observable table so it can add a rank
 * column.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.phase2.apps.ot.actions.OrangComputeAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OrangTimelineAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueOrangView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueViewMenuItems;
import org.renvivel.ohs.phase2.orang.OrangModel;

public class OrangGUI extends JFrame implements DbbQueryTerminatedListener 
{
	private static Logger stdlog_ = Logger.getLogger(OrangGUI.class);
		
    /**
     * Tab positions of the two queues in each layout. The short layout puts the Settings tab at
     * index 0, which moves both queues up by one.
     */
    private static final int STD_NONOBS_PANEL_IDX = 1;
    private static final int STD_OBS_PANEL_IDX = 0;
    private static final int SHORT_NONOBS_PANEL_IDX = 2;
    private static final int SHORT_OBS_PANEL_IDX = 1;
    
    private static final String NON_OBS_OB_TAB_TITLE = "Non observable OB";
    private static final String OBS_OB_TAB_TITLE = "Observable OB";
    private static final String SETTINGS_TAB_TITLE = "Settings";

    private static final int STANDARD_MODE = 1;
    private static final int SHORT_MODE = 2;
    
	private OBSelectPanel obSelectPanel;
   	private AlgorithmChooserPanel algorithmChooserPanel;
   	private OBVisibilityPanel oBVisibilityPanel;
   	private OBWeatherPanel oBWeatherPanel;
   	private TimelinePanel timelinePanel;
    private OrangModel model;
    private OrangEngine engine;
    private JButton computeButton;
    private JButton showTimelineButton;
    private QueueItemsBView obsView;
    private QueueItemsBView nonObsView;
    private OBTreeView obsTreeView;
    private OBTreeView nonObsTreeView;
    private JTabbedPane tabbedPanel;
    private QueueViewMenuItems menuItemsObserv;
    private QueueViewMenuItems menuItemsNotObserv;
    /**
     * The last titles given to the queue tabs, counts included. They are kept so a rebuild in the
     * other layout shows the same titles, and they stay null until the first build.
     */
    private String currentObsTabTitle;
    private String currentNotObsTabTitle;
    /**
     * Layout in use. It starts at 0, which matches neither STANDARD_MODE nor SHORT_MODE, so the
     * first show call always builds the window.
     */
    private int mode;

    /**
     * Only the settings panels are made here. The frame has no content pane contents or menu bar
     * until showStandard or showSmall is called.
     */
    public OrangGUI(OrangModel model, OrangEngine engine)
    {
        // Calls superclass
        super();
        this.engine = engine;
        this.model = model;
        setTitle("ORANG");
        initPanels();
    }
    
    public void showStandard()
    {
    	// The window is rebuilt only when the layout really changes. Calling the same show method
    	// again just makes the frame visible, and the existing tables and tab selection stay as
    	// they are.
    	if (mode != STANDARD_MODE)
    	{
    		mode = STANDARD_MODE;
	        // Menus are built after the panels because createMenus reads obsView, nonObsView and
	        // tabbedPanel, which this build creates or replaces.
	        buildPanels(true);
	        createMenus();
	        pack();
        }
    	setVisible(true);    	
    }

    public void showSmall()
    {
    	if (mode !=SHORT_MODE)
    	{
    		mode = SHORT_MODE;
	        buildPanels(false);
	        createMenus();
	        pack();
    	}
        setVisible(true);    	
    }
    
    /**
     * Each settings panel is made once and filled from the model's widget data. Later layout
     * builds add these same instances to new parents, so a layout switch does not replace them.
     */
    private void initPanels()
    {
    	obSelectPanel = new OBSelectPanel(model.getWidgetsData());
    	obSelectPanel.initData();
        oBWeatherPanel = new OBWeatherPanel();
        oBWeatherPanel.initData(model.getWidgetsData());
        oBVisibilityPanel = new OBVisibilityPanel();
        algorithmChooserPanel = new AlgorithmChooserPanel();
        algorithmChooserPanel.initData(model.getWidgetsData());
        timelinePanel=new TimelinePanel();
        timelinePanel.initData();
    }
    
    private void buildPanels(boolean standard)
    {
        // Create main panel
        setContentPane(new JPanel());
        getContentPane().setLayout(new BorderLayout());
        // Add title to main panel
        JPanel titlePanel = OrangGUICommon.getOrangTitlePanel(); 
        getContentPane().add(titlePanel,BorderLayout.NORTH);
        if (standard)
        	getContentPane().add(initStandardMainPanel(), BorderLayout.CENTER);
        else
        	getContentPane().add(initShortMainPanel(), BorderLayout.CENTER);
    }

    public void createMenus()
    {
        // This needs a prior build, because obsView and tabbedPanel are null before the first one.
        OTDbbView oview = obsView.getView();
        JTable ot = obsView.getView().getJTable();
        // Each menu set gets settings generated from the model at the time of this call, together
        // with the engine's visicalc output list.
        menuItemsObserv = new QueueViewMenuItems(this,oview,ot, obsView,engine.generateSettings(model),engine.getObVisicalcOutList());
        menuItemsObserv.buildObservableMenu(ot);
        menuItemsObserv.addJustifyRankingMenu(oview,ot,engine);
        
        OTDbbView noview = nonObsView.getView();
        JTable nt = noview.getJTable();
        menuItemsNotObserv = new QueueViewMenuItems(this,noview,nt, nonObsView,engine.generateSettings(model),engine.getObVisicalcOutList());
        menuItemsNotObserv.buildOrangMenu(nt);
        
        // Installs the menu bar for whichever tab is selected now, since no tab change event will
        // fire for it.
        updateMenu(tabbedPanel.getSelectedIndex());
    }

    public void updateMenus()
    {
        // The observable menus are refreshed with the ranked OBs and the non-observable menus with
        // the non-observable OBs, each with newly generated settings.
        menuItemsObserv.updateVisiplotActions(engine.getObRanked(),engine.generateSettings(model));
        menuItemsNotObserv.updateVisiplotActions(engine.getNonObservableOBs(),engine.generateSettings(model));
        updateMenu(tabbedPanel.getSelectedIndex());
    }
    
    /**
     * Stacks the four settings sections in one GridBag column, rows 0 to 3, each anchored
     * north-west and filling its cell. No weights are set, so the column keeps its preferred size.
     */
    private JPanel getSettingsPanel()
    {
	    GridBagConstraints gridBagConstraints;

        JPanel optionPanel = new JPanel(new GridBagLayout());

        JPanel dummy=new JPanel(new BorderLayout());
        dummy.setBorder(new TitledBorder(null, "OBs to consider", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 11)));
        dummy.add(obSelectPanel,BorderLayout.WEST);
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(0, 0, GridBagConstraints.NORTHWEST, 0, 0, 0, 0); 
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        optionPanel.add(dummy, gridBagConstraints);

        dummy=new JPanel(new BorderLayout());
        dummy.setBorder(new TitledBorder(null, "Current weather conditions", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 11)));
        dummy.add(oBWeatherPanel,BorderLayout.WEST);
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(0, 1, GridBagConstraints.NORTHWEST, 0, 0, 0, 0); 
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        optionPanel.add(dummy, gridBagConstraints);

        dummy=new JPanel(new BorderLayout());
        dummy.setBorder(new TitledBorder(null, "Visibility constraints", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 11)));
        dummy.add(oBVisibilityPanel,BorderLayout.WEST);
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(0, 2, GridBagConstraints.NORTHWEST, 0, 0, 0, 0); 
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        optionPanel.add(dummy, gridBagConstraints);
        

        dummy=new JPanel(new BorderLayout());
        dummy.setBorder(new TitledBorder(null, "Ranking algoritm", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 11)));
        dummy.add(algorithmChooserPanel,BorderLayout.WEST);
        // Compute button
        computeButton=new JButton("Compute");
        computeButton.addActionListener(new OrangComputeAction(this,"Compute",model,engine));
        // These row-3 constraints are used for the algorithm section when it is added below. The
        // button itself sits on the EAST edge of that section.
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(0, 3, GridBagConstraints.NORTHWEST, 0, 0, 0, 0); 
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        dummy.add(computeButton,BorderLayout.EAST);
        optionPanel.add(dummy, gridBagConstraints);
        
        // Keep the options packed in the top left corner
        JPanel result=new JPanel(new BorderLayout());
        result.add(optionPanel,BorderLayout.NORTH);
        JPanel result2=new JPanel(new BorderLayout());
        result2.add(result,BorderLayout.WEST);
        return result2;
    }

    private JComponent initStandardMainPanel()
    {
    	JPanel mainPanel = new JPanel();
    	// Place the panels side-by-side
    	mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
    	
    	JPanel leftPanel=getSettingsPanel();
    	JScrollPane leftPanelScroll = new JScrollPane(leftPanel);

        // THe right panel of tabs
    	tabbedPanel = new JTabbedPane();

        // Standard layout: Observable is at index 0 and Non-observable at index 1, as
        // STD_OBS_PANEL_IDX and STD_NONOBS_PANEL_IDX expect.
        JPanel obsQueue = getObservablePanel(new QueueItem[0]);
        // Default titles are used only on the first build. Later builds keep the titles, with
        // counts, that update set.
        if (getCurrentObsTabTitle() == null)
        	setCurrentObsTabTitle(OBS_OB_TAB_TITLE);
        if (getCurrentNotObsTabTitle() == null)
        	setCurrentNotObsTabTitle(NON_OBS_OB_TAB_TITLE);
        JPanel notObsQueue = getNonObservableView(new QueueItem[0]);
        JScrollPane notObsQueueScroll = new JScrollPane(notObsQueue);
        JScrollPane obsQueueScroll = new JScrollPane(obsQueue);
        
        tabbedPanel.addTab(getCurrentObsTabTitle(), obsQueueScroll);
        tabbedPanel.addTab(getCurrentNotObsTabTitle(),notObsQueueScroll);

        // The listener is added after the tabs because adding the first tab selects it and fires a
        // change event. If the listener were already attached, updateMenu would read menu fields
        // that are still null on the first build.
        tabbedPanel.addChangeListener(new ChangeListener()
        {
      	  public void stateChanged(ChangeEvent evt)
      	  {
      	    JTabbedPane pane = (JTabbedPane)evt.getSource();
      	    // Get current tab
      	    int sel = pane.getSelectedIndex();
      	    updateMenu(sel);
      	  }
      	});
            
        mainPanel.add(leftPanelScroll);
        // Puts a fixed 5-pixel horizontal gap between the settings area and the tabs.
        mainPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        mainPanel.add(tabbedPanel);
        return mainPanel;
    }

    private JComponent initShortMainPanel()
    {
    	JPanel mainPanel = new JPanel(new BorderLayout());

    	JPanel settingsPanel=getSettingsPanel();
    	JScrollPane settingsPanelScroll = new JScrollPane(settingsPanel);
        // Tabs for the settings and both queues
    	tabbedPanel = new JTabbedPane();
        JPanel obsQueue = getObservablePanel(new QueueItem[0]);
        JPanel notObsQueue = getNonObservableView(new QueueItem[0]);
        JScrollPane notObsQueueScroll = new JScrollPane(notObsQueue);
        JScrollPane obsQueueScroll = new JScrollPane(obsQueue);

        if (getCurrentObsTabTitle() == null)
        	setCurrentObsTabTitle(OBS_OB_TAB_TITLE);
        if (getCurrentNotObsTabTitle() == null)
        	setCurrentNotObsTabTitle(NON_OBS_OB_TAB_TITLE);
        
        // Short layout: Settings is at 0, Observable at 1 and Non-observable at 2, matching the
        // SHORT_ indexes.
        tabbedPanel.addTab(SETTINGS_TAB_TITLE, settingsPanelScroll);
        tabbedPanel.addTab(getCurrentObsTabTitle(), obsQueueScroll);
        tabbedPanel.addTab(getCurrentNotObsTabTitle(),notObsQueueScroll);  	

        // Added after the tabs for the same reason as in the standard layout.
        tabbedPanel.addChangeListener(new ChangeListener()
        {
        	public void stateChanged(ChangeEvent evt)
            {
                JTabbedPane pane = (JTabbedPane)evt.getSource();
                // Get current tab
                int sel = pane.getSelectedIndex();
                updateMenu(sel);
            }
          });
    	    	
        mainPanel.add(tabbedPanel);
        return mainPanel;
    }

    /**
     * The queues are handed to the views before their rows are replaced and the tab titles
     * updated. The menus are refreshed last, from the engine's ranked and non-observable OB lists.
     */
    public void update(Queue obsQueue, Queue nonObs)
    {
        obsView.setQueue(obsQueue);
        nonObsView.setQueue(nonObs);
        obsView.setDbbQueueId();
        nonObsView.setDbbQueueId();
        updateObservablePanel(obsQueue);
        updateNonObservablePanel(nonObs);
        updateMenus();
    }

    private void updateObservablePanel(Queue obsQueue)
    {
        obsView.deleteAndAppendQueueItems(obsQueue.getQueueList());
    	// The title carries the item count. For example, a queue list of 12 items gives
    	// "Observable OB (12)", and it is stored so a later rebuild keeps it.
    	setCurrentObsTabTitle(OBS_OB_TAB_TITLE+" ("+obsQueue.getQueueList().length+")");
    	// The tab index depends on mode, so the standard layout writes tab 0 and the short layout
    	// writes tab 1.
    	tabbedPanel.setTitleAt(getObservablePanelIndex(),getCurrentObsTabTitle());
    }
    
    private void updateNonObservablePanel(Queue nonObs)
    {
        nonObsView.deleteAndAppendQueueItems(nonObs.getQueueList());
    	setCurrentNotObsTabTitle(NON_OBS_OB_TAB_TITLE+" ("+nonObs.getQueueList().length+")");
    	tabbedPanel.setTitleAt(getNonObservablePanelIndex(),getCurrentNotObsTabTitle());
    }
    
    /**
     * The queue table sits at NORTH and the timeline section with its Show button at WEST. A new
     * button and a new OrangTimelineAction are made on each build.
     */
    private JPanel getObservablePanel(QueueItem[] items)
    {
    	
        JPanel obsQueue = new JPanel(new BorderLayout());
        obsQueue.add(getObservableView(items), BorderLayout.NORTH);

        JPanel timeline = new JPanel();
        timeline.setBorder(new TitledBorder(null, "Timeline algorithm", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 11)));
        timeline.add(timelinePanel);
        showTimelineButton=new JButton();
        showTimelineButton.setText("Show");
        showTimelineButton.addActionListener(new OrangTimelineAction(this,"Show",model,engine));
        timeline.add(showTimelineButton);
        obsQueue.add(timeline, BorderLayout.WEST);
        return obsQueue;
    }

    private JPanel getObservableView(QueueItem[] items)
    {
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());
        // obsView is made only on the first build, so later builds reuse the same queue view. The
        // frame is therefore registered as a query-terminated listener only once.
        obsTreeView = new OBTreeView();
        if (obsView==null)
        {
        	obsView = QueueItemsBView.createObservableQueue(engine.getQueueObservable(), obsTreeView);
        	obsView.addJustifyAction(engine);
        	obsView.getView().getDbbView().addQueryTerminatedListener(this);
        }

        content.add(obsView.getOuterPanel(), BorderLayout.CENTER);
        return content;
    }

    private JPanel getNonObservableView(QueueItem[] items)
    {
        JPanel content = new JPanel();

        content.setLayout(new BorderLayout());
        nonObsTreeView = new OBTreeView();
        // Made once, like obsView, and reused by later builds.
        if (nonObsView==null)
            nonObsView = QueueItemsBView.createNotObservableQueue(engine.getQueueNotObservable(), nonObsTreeView);
        
        content.add(nonObsView.getOuterPanel(), BorderLayout.CENTER);
        return content;
    }

    public void updateModel()
    {
    	// Copies the values of all five panels, timeline included, into the model in this order.
    	obSelectPanel.updateModel(model);
        oBWeatherPanel.updateModel(model);
        oBVisibilityPanel.updateModel(model);
        algorithmChooserPanel.updateModel(model);
        timelinePanel.updateModel(model);
    }

    public boolean validSettings()
    {
    	// The timeline panel is left out here and checked separately by validTimeline. The &&
    	// chain stops at the first panel that is not ready.
    	return obSelectPanel.isReady()&&
    	oBWeatherPanel.isReady()&&
    	oBVisibilityPanel.isReady()&&
    	algorithmChooserPanel.isReady();
    }
    
    
    public boolean validTimeline()
    {
    	return timelinePanel.isReady();
    }
    

    public String getValidationString()
    {
    	// Joins the messages of all five panels, timeline included, without adding any separator.
    	return obSelectPanel.getValidationString()+
        oBWeatherPanel.getValidationString()+
        oBVisibilityPanel.getValidationString()+
        algorithmChooserPanel.getValidationString()+
        timelinePanel.getValidationString();
    }


    /**
     * Any index other than the observable tab gets the non-observable menu bar, including the
     * short layout's Settings tab at 0.
     */
    private void updateMenu(int sel)
    {
        if (isObservablePanelActive(sel))
        {
            setJMenuBar(menuItemsObserv.getMenuBar());
        	stdlog_.debug("Changed to observable Tab");
        }
        else
        {
            setJMenuBar(menuItemsNotObserv.getMenuBar());
        	stdlog_.debug("Changed to non-observable Tab");
        }
    }

	/**
	 * Runs on each query termination of the observable table's DbbView, since that is the only
	 * view this frame is registered with. It adds the rank column to that view.
	 */
	public void queryTerminatedAction(DbbQueryTerminated ev)
	{
        stdlog_.debug("query terminated action");
		DbbView view=obsView.getView().getDbbView();
        QueueOrangView.addRankColumn(view);
	}
	
	private int getObservablePanelIndex()
	{
		// Before any show call mode is 0, so the standard index is returned.
		if (mode == SHORT_MODE)
			return SHORT_OBS_PANEL_IDX;
		else
			return STD_OBS_PANEL_IDX;		
	}
	
	private int getNonObservablePanelIndex()
	{
		if (mode == SHORT_MODE)
			return SHORT_NONOBS_PANEL_IDX;
		else
			return STD_NONOBS_PANEL_IDX;		
	}

	private boolean isObservablePanelActive(int selectedIndex)
	{		
		// For example, in the short layout index 1 is the observable tab, while in the standard
		// layout index 1 is the non-observable tab.
		if (mode == SHORT_MODE)
		{
	    	if (selectedIndex==SHORT_OBS_PANEL_IDX)
				return true;
			else
				return false;			
		}
		else
		{
	    	if (selectedIndex==STD_OBS_PANEL_IDX)
				return true;
			else
				return false;
		}
	}
	
	private String getCurrentNotObsTabTitle()
	{
		return currentNotObsTabTitle;
	}
	
	private void setCurrentNotObsTabTitle(String currentNotObsTabTitle)
	{
		this.currentNotObsTabTitle = currentNotObsTabTitle;
	}
	
	private String getCurrentObsTabTitle()
	{
		return currentObsTabTitle;
	}
	
	private void setCurrentObsTabTitle(String currentObsTabTitle)
	{
		this.currentObsTabTitle = currentObsTabTitle;
	}	
}
