/*
 * Builds the Swing menu bars for the queue views and wires each menu item to an action object,
 * giving items fixed component names and keyboard shortcuts. There are two paths.
 * buildCompleteMainMenu creates a bar with empty Queue and OBs menus and must run before buildMenu
 * fills them through buildFileMenu and buildOBsMenu. buildObservableMenu instead builds its own
 * bar with OBs, OB Reports and Options menus. Both paths store a new MenuCreator in otMenu, which
 * updateVisiplotActions, updateJustifyActions and addJustifyRankingMenu use, so those calls must
 * come after a build or setOtMenu.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.gui.actions.ChangeFontSizeActionListener;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.actions.AuditAction;
import org.renvivel.ohs.phase2.apps.ot.actions.CloseQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ExportBOAction;
import org.renvivel.ohs.phase2.apps.ot.actions.InstrumentRankingAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MainViewAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OpenNightReportAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OrangVisiplotAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveAsQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowDbaseAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.interactor.ReportsInteractorImpl;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.springframework.richclient.application.Application;

/**
 * Menu Item creation
 */
public class QueueViewMenuItems {
	
	/**
	 * Used only in buildObservableMenu, to record an ObjectIOException from addSomeObsMenus.
	 */
	protected static final Logger LOG = Logger.getLogger(QueueViewMenuItems.class);
	
    private JMenuBar menuBar;

    private JMenu fileMenu;

    /**
     * Created by buildCompleteMainMenu or buildObservableMenu; each of those calls replaces the
     * previous menu.
     */
    private JMenu OBsMenu;

    private JMenu nightReportMenu;

    private JMenu optionsMenu_;

    private JMenu reload;

    private JMenuItem removeMenuItem;

    private JMenuItem moveDownMenuItem;

    /**
     * Reassigned by both addLastItems and buildOrangOBsMenu, so it refers to the item from
     * whichever of them ran last.
     */
    private JMenuItem queueForExecutionMenuItem;

    private JMenuItem closeQueueMenuItem;

    /**
     * Set only by the seven-argument constructor, like orangEngine; with the five-argument
     * constructor both stay null and are passed to createOrangReportsMenu as null.
     */
    private VisiPlotOptions currentSettings;
    
    private JMenuItem saveQueueMenuItem;

    String userConfigFile_ = null;

    protected final String DEFAULT_REQUEST = "Save As Default";
    
    /**
     * The queue table that the close, save, save-as and export actions and the Orang reports menu
     * operate on.
     */
    private JTable component;

    private ObjectContainer container; 
    
    private QueueContainer queueItemsView;
    
    private JFrame parentFrame;
    
    /**
     * Replaced by a fresh MenuCreator on every call to buildMenu or addSomeObsMenus; setOtMenu can
     * inject one instead.
     */
    private MenuCreator otMenu;
    
    private OrangEngine orangEngine;
    
    private OTDbbView view;
    

    //Id is always defined on menu,then Id is applied to the item
    
    public static final String FID_MENU_BAR=new String("menuBar");
    public static final String FID_MENU_QUEUE=new String("menuQueue");
    public static final String FID_MENUITEM_REVERT_QUEUE=new String("menuItemRevertQueue");
    public static final String FID_MENUITEM_CLOSE_QUEUE=new String("menuItemCloseQueue");
    public static final String FID_MENUITEM_SAVE_QUEUE=new String("menuItemSaveQueue");
    public static final String FID_MENUITEM_SAVEAS_QUEUE=new String("menuItemSaveAsQueue");
    public static final String FID_MENUITEM_EXPORT=new String("menuItemExport");
    public static final String FID_MENU_OBs=new String("menuOBs");
    public static final String FID_MENUITEM_REPBROWSER=new String("menuItemRepBrowser");
    public static final String FID_MENUITEM_REMOVE=new String("menuItemRemove");
    public static final String FID_MENUITEM_MOVE_DOWN=new String("menuItemMoveDown");
    public static final String FID_MENUITEM_EXEC_SEQUENCE=new String("menuItemExecSequence");
    public static final String FID_MENUITEM_OB_REPORT=new String("menuItemOBReport");
    /**
     * Holds the same text as FID_MENUITEM_REPBROWSER, so a lookup by either constant finds the
     * same name.
     */
    public static final String FID_MENUITEM_REP_BROWSER=new String("menuItemRepBrowser");
    public static final String FID_MENUITEM_CHECK_FAILED_OBs=new String("menuItemFailedOBs");
    public static final String FID_MENU_OB_REPORTS=new String("menuOBReports");
    public static final String FID_MENUITEM_OT_WINDOW=new String("menuItemOTWindow");

    /**
     * Leaves currentSettings and orangEngine null, which fits buildMenu because buildMenu uses
     * neither of them.
     */
    public QueueViewMenuItems(JFrame parentFrame, ObjectContainer container,
            JTable component, QueueContainer queueItemsView, OTDbbView view) {
    	this.parentFrame = parentFrame;
    	this.container = container;
    	this.component = component;
    	this.queueItemsView = queueItemsView;
    	this.view = view;
    }

    /**
     * Constructor for the Orang path, where addSomeObsMenus passes the visiplot settings and the
     * engine on to MenuCreator.
     */
    public QueueViewMenuItems(OTDbbView view, JFrame parentFrame, ObjectContainer container,
            JTable component, QueueContainer queueItemsView, VisiPlotOptions visiplotOptions,
            OrangEngine engine) {
    	this.parentFrame = parentFrame;
    	this.container = container;
    	this.component = component;
    	this.queueItemsView = queueItemsView;
        this.currentSettings = visiplotOptions;
        this.orangEngine = engine;
    	this.view = view;
    }

    /**
     * Creates only the empty Queue and OBs menus and installs the bar on the frame. buildMenu must
     * follow to fill them, and hideMenus depends on both menus existing.
     */
    public void buildCompleteMainMenu() {
        menuBar = new JMenuBar();
        menuBar.setName(FID_MENU_BAR);
        
        fileMenu = new JMenu("Queue");
        fileMenu.setName(FID_MENU_QUEUE);
        menuBar.add(fileMenu);
        OBsMenu = new JMenu("OBs");
        OBsMenu.setName(FID_MENU_OBs);
        
        menuBar.add(OBsMenu);
        parentFrame.setJMenuBar(menuBar);
        
    }
        
    /**
     * Adds the menus built by createReadmeMenu, createEphFileMenu, createOrangReportsMenu and
     * createFCShowMenu through a new MenuCreator. The report interactor is fetched from the Spring
     * application context under "reportInteractor". Its dbb view and name are overwritten on every
     * call before it is handed to the reports menu.
     */
    protected void addSomeObsMenus(JComponent comp) throws ObjectIOException {
        otMenu = new MenuCreator(parentFrame);
        otMenu.createReadmeMenu(container);
        otMenu.createEphFileMenu(container, comp);
        ReportsInteractorImpl interactor = (ReportsInteractorImpl)Application.instance().getApplicationContext().getBean("reportInteractor");
        //Update the interactor with the currently user dbbView to run reports on those OBs from the dbb
        interactor.setDbbView(this.view.getDbbView());
        interactor.setName("Orang reports");
        otMenu.createOrangReportsMenu(parentFrame, container, this.view.getDbbView(), component, currentSettings,orangEngine, interactor);
        otMenu.createFCShowMenu(this.view, container, comp);
        
        
    }
    
    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * Needs fileMenu from buildCompleteMainMenu. JMenu.add(Action) returns the item it creates,
     * which is why names and shortcuts are set on the returned items. The resulting order is
     * Close, separator, Save, Save As, Export, separator, with Ctrl+W on Close and Ctrl+S on Save.
     */
    public void buildFileMenu() {
        // File Menu
        closeQueueMenuItem = fileMenu.add(new CloseQueueAction(queueItemsView, component, "Close"));
        closeQueueMenuItem.setName(FID_MENUITEM_CLOSE_QUEUE);
        fileMenu.addSeparator();
        
        saveQueueMenuItem = fileMenu.add(new SaveQueueAction(queueItemsView, component, "Save"));
        saveQueueMenuItem.setName(FID_MENUITEM_SAVE_QUEUE);
        
        JMenuItem saveAsQueueMenuItem = fileMenu.add(new SaveAsQueueAction(queueItemsView, component, "Save As"));
        saveAsQueueMenuItem.setName(FID_MENUITEM_SAVEAS_QUEUE);

        JMenuItem exportMenuItem = fileMenu.add(new ExportBOAction(component, this.view, "Export..."));
        
        fileMenu.addSeparator();
        exportMenuItem.setName(FID_MENUITEM_EXPORT);
        // settings the accelerators
        closeQueueMenuItem.setAccelerator(KeyStroke
                .getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
        closeQueueMenuItem.setMnemonic(KeyEvent.VK_Y);

        saveQueueMenuItem.setAccelerator(KeyStroke
                .getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        saveQueueMenuItem.setMnemonic(KeyEvent.VK_U);
    }

    /**
     * Fills the Queue and OBs menus made by buildCompleteMainMenu, then follows the same steps as
     * addSomeObsMenus. The difference is that it calls createReportsMenu and createFCPrintMenu and
     * passes comp where the Orang path passes the table.
     */
    public void buildMenu(JComponent comp) {
        buildFileMenu();

        buildOBsMenu(OBsMenu);
        otMenu = new MenuCreator(parentFrame);
        otMenu.createReadmeMenu(container);
        otMenu.createEphFileMenu(container, comp);
        ReportsInteractorImpl interactor = (ReportsInteractorImpl)Application.instance().getApplicationContext().getBean("reportInteractor");
        //Update the interactor with the currently user dbbView to run reports on those OBs from the dbb
        interactor.setDbbView(this.view.getDbbView());
        interactor.setName("Other view??");
        otMenu.createReportsMenu(container, this.view.getDbbView(), comp,interactor);
        otMenu.createFCPrintMenu(container, comp);
    }

    /**
     * Returns a new Options menu on each call; the caller adds it to the bar. Checkbox states are
     * read once here, so a preference changed elsewhere later is not shown until the menu is
     * rebuilt.
     */
    protected JMenu addOptionsMenus() {
        JMenu optionsMenu = new JMenu("Options");
        optionsMenu.setName(OTMainView.FID_MENU_OPTIONS);
        JCheckBoxMenuItem autoPrompt = new JCheckBoxMenuItem(
                "AutoPrompt on e(X)ecution");
        autoPrompt.setName(OTMainView.FID_MENUITEM_AUTOPROMPT);
        // Defaults to selected when the key has never been stored.
        Boolean isSelected = OT.getPrefs().getBoolean("autopromptOnExec",true);
        autoPrompt.setSelected(isSelected);
        autoPrompt.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                
                boolean isSelected = ((JCheckBoxMenuItem) e.getSource())
                        .isSelected();
                // Stores the new state as the text "true" or "false" under the key read above, so
                // the next build of this menu shows it.
                OT.getPrefs().put("autopromptOnExec", String.valueOf(isSelected));
            }
        });
        optionsMenu.add(autoPrompt);

        JCheckBoxMenuItem cacheEnabled = new JCheckBoxMenuItem(
                "Cache enabled");
        // Read from OTAppConfig preferences, a different store from the OT preferences used by the
        // auto-prompt item.
        Boolean cacheSelected = OTAppConfig.getPrefs().getBoolean("cacheEnabled",true);
        cacheEnabled.setSelected(cacheSelected);
        cacheEnabled.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                
                boolean isSelected = ((JCheckBoxMenuItem) e.getSource())
                        .isSelected();
                OTAppConfig.getPrefs().put("cacheEnabled", String.valueOf(isSelected));
            }
        });
        optionsMenu.add(cacheEnabled);
        
        JMenuItem telescopeMenuItem = new JMenuItem("Change Telescope");
        telescopeMenuItem.addActionListener(new ActionListener () {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // No parent frame is passed. A null result comes from Cancel or an empty
                    // selection, and the current telescope is then kept.
                    String telescope = getTelescopeViaDialog(null, 
                            "Select Telescope");
                    if (telescope != null) {
                        OTAppConfig.setTelescope(telescope);
                    }
                    
                } catch (Exception e1) {
                    
                    // Failures from the configuration lookups are only printed; the menu stays
                    // usable and the telescope is unchanged.
                    e1.printStackTrace();
                }
                
                
                
            }
        });
        optionsMenu.add(telescopeMenuItem);
        
        
        JMenu menu = createFontSizeSubmenu();
        optionsMenu.add(menu);
        return optionsMenu;
    }
    
    /**
     * Offers the configured telescopes in a non-editable combo, preselects the current one, and
     * returns the chosen name only when the dialog reports choice 0. Any other choice returns
     * null. Worked case: with telescopes A and B and current B, the combo opens on B, and OK
     * returns "B".
     */
    public static String getTelescopeViaDialog(JFrame parentFrame, String msg) throws ObjectIOException, 
    ObjectNotFoundException, ServiceException {
// choose a configuration
        
         Set<String> telescopeRunsSet = OTAppConfig.getAppConfig()
         .getTelescopeSet();
        // The array follows the set's iteration order, and that is the order the combo shows.
        String[] telescopes = telescopeRunsSet.toArray(new String[telescopeRunsSet
           .size()]);

        JComboBox telescopeCombo = new JComboBox(telescopes);

        telescopeCombo.setEditable(false);
        
        JButton ok = new JButton("OK");
        JButton cl = new JButton("Cancel");

        JPanel outerPanel = new JPanel();
        outerPanel.setBorder(new EtchedBorder());
        // Three rows by two columns, filled left to right: message and combo, two spacers, then
        // the button panel and one more spacer.
        outerPanel.setLayout(new GridLayout(3, 2));
           
        outerPanel.add(new JLabel(msg));
        outerPanel.add(telescopeCombo);
        outerPanel.add(new JLabel("  "));
        outerPanel.add(new JLabel("  "));

//      ok/cancel panel
     JPanel buttonPanel = new JPanel();
     buttonPanel.add(ok);
     buttonPanel.add(cl);
     outerPanel.add(buttonPanel);

        outerPanel.add(new JLabel("  "));

         //set the default selection
        String telescope = OTAppConfig.getTelescope();
        // If the current telescope is not one of the entries, a non-editable JComboBox keeps its
        // existing selection, which is the first entry for a non-empty list. For example, entries
        // A and B with current C leave A selected.
        telescopeCombo.setSelectedItem(telescope);
        
        
        
        // The OK and Cancel buttons built above are passed in with the panel as the dialog's only
        // component.
        SimpleInputDialog dlg = new SimpleInputDialog(parentFrame,
                "Select Telescope", " ", new String[] { "Telescope name: ",
                        "", "" }, new Component[] { outerPanel }, cl, ok);

        dlg.setVisible(true);
        // The choice is read as soon as setVisible returns. With an empty telescope set the combo
        // has no selection, so choice 0 also returns null.
        if (dlg.getUserChoice() == 0) {
           return (String) telescopeCombo.getSelectedItem();

        }
        else return null;
        
    }

    /**
     * Static so any view can reuse it. Each item passes itself and its own code to
     * ChangeFontSizeActionListener.
     */
    public static JMenu createFontSizeSubmenu() {
        JMenu fontSizeSubmenu = new JMenu("Text Size");
        fontSizeSubmenu.setName(OTMainView.FID_MENU_TEXTSIZE);
        
        JMenuItem menuItem = new JMenuItem("Smaller");
        menuItem.addActionListener(new ChangeFontSizeActionListener(menuItem, 1));
        fontSizeSubmenu.add(menuItem);
        
        menuItem = new JMenuItem("Bigger");
        menuItem.addActionListener(new ChangeFontSizeActionListener(menuItem, 0));
        fontSizeSubmenu.add(menuItem);
        
        menuItem = new JMenuItem("Reset");
        menuItem.addActionListener(new ChangeFontSizeActionListener(menuItem, 2));
        fontSizeSubmenu.add(menuItem);
        return fontSizeSubmenu;
    }
    
    /**
     * Replaces any earlier bar on the frame. Order matters: the items from buildOrangOBsMenu come
     * first, then addSomeObsMenus sets otMenu, then the OB Reports and Options menus are added. If
     * addSomeObsMenus throws ObjectIOException, the error is logged and every later step is
     * skipped. The bar then shows only the OBs menu, without the main view item.
     */
    public void buildObservableMenu(JComponent comp, 
                                    ShowDbaseAction repositoryBrowser,
                                    OpenNightReportAction nightReportAction,
                                    MainViewAction mainViewAction) {
    	
        try {
        menuBar = new JMenuBar();
        menuBar.setName(FID_MENU_BAR);
        
        OBsMenu = new JMenu("OBs");
        OBsMenu.setName(FID_MENU_OBs);
        menuBar.add(OBsMenu);
        
                        
        parentFrame.setJMenuBar(menuBar);

        buildOrangOBsMenu(OBsMenu, repositoryBrowser);
        addSomeObsMenus(comp);
        nightReportMenu=new JMenu("OB Reports");
        nightReportMenu.setName(FID_MENU_OB_REPORTS);
        
        menuBar.add(nightReportMenu);
        menuBar.add(addOptionsMenus());
        
        JMenuItem openNightReportMenuItem = nightReportMenu.add(nightReportAction);
        openNightReportMenuItem.setName(FID_MENUITEM_OB_REPORT);
        openNightReportMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        openNightReportMenuItem.setName(FID_MENUITEM_OB_REPORT);
        // Ctrl+T and mnemonic V match the main view item that addLastItems adds in the queue view
        // menus.
        JMenuItem mainMenuItem = OBsMenu.add(mainViewAction);
        mainMenuItem.setName(FID_MENUITEM_OT_WINDOW);
        mainMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
        mainMenuItem.setMnemonic(KeyEvent.VK_V);
        
        
        } catch (ObjectIOException e) {
			LOG.error(e);
		}
     
    }

    /**
     * Needs otMenu from a build path. The "all" and "selected" visiplot actions receive the same
     * list and settings, so they stay in step.
     */
    public void updateVisiplotActions(List<OBScheduleInfo> obScheduleInfo, VisiPlotOptions visiplotOptions) {
        OrangVisiplotAction allAction = otMenu.getVisiplotActionAll();
        allAction.setObs(obScheduleInfo);
        allAction.setCurrentSettings(visiplotOptions);
        OrangVisiplotAction selectedAction = otMenu.getVisiplotActionSelected();
        selectedAction.setObs(obScheduleInfo);
        selectedAction.setCurrentSettings(visiplotOptions);
    }

    /**
     * Needs otMenu from a build path. Both justify-ranking actions get the same engine.
     */
    public void updateJustifyActions(OrangEngine engine) {
        otMenu.getJustifyRankingActionAll().setEngine(engine);
        otMenu.getJustifyRankingActionSelected().setEngine(engine);
    }
    
    /**
     * Adds the execution sequence, failed-OB check and export actions from the queue view's action
     * container. Then come a separator and the window actions taken from the OTMainView singleton,
     * then the audit item when the role allows it, and finally instrument rank.
     */
    private void addLastItems(JMenu menu) {
        queueForExecutionMenuItem = menu.add(queueItemsView
                .getActionContainer().getExecutionAction());
        queueForExecutionMenuItem.setText("Execution Sequence");
        queueForExecutionMenuItem.setName(FID_MENUITEM_EXEC_SEQUENCE);
        
        JMenuItem checkFailedOBs = menu.add(queueItemsView
                .getActionContainer().getExecEvent());
        checkFailedOBs.setName(FID_MENUITEM_CHECK_FAILED_OBs);
        
        menu.add(queueItemsView.getActionContainer().getExportAction());
        
       
        menu.addSeparator();
        //The Id is added directly to the Object (to being able to identify latter)
        JMenuItem otMenu = menu.add(OTMainView.getInstance().getMainViewAction());
        otMenu.setName(FID_MENUITEM_OT_WINDOW);
        otMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
        otMenu.setMnemonic(KeyEvent.VK_V);
        JMenuItem nrMenu = menu.add(OTMainView.getInstance().getNightReportAction());
        nrMenu.setName(FID_MENUITEM_OB_REPORT);
        nrMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        
        
        JMenuItem rbMenu = menu.add(OTMainView.getInstance().getRepositoryBrowser());
        rbMenu.setName(FID_MENUITEM_REP_BROWSER);
        rbMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));
        rbMenu.setMnemonic(KeyEvent.VK_D);
        
    	JMenuItem orMenu = menu.add(OTMainView.getInstance().getOrangAction());
        orMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));
        orMenu.setMnemonic(KeyEvent.VK_I);
        
        
        //Audit is only offered to the USD role
        if (OTAppConfig.getAppConfig().isUsdRole()) {
        	menu.add(new AuditAction("Audit"));
        }
        
        menu.add(new InstrumentRankingAction("Instrument Rank"));
        
        
       	// Set after all items are added: Ctrl+E on the execution item, the same as
       	// buildOrangOBsMenu uses.
       	queueForExecutionMenuItem.setAccelerator(KeyStroke.getKeyStroke(
               KeyEvent.VK_E, ActionEvent.CTRL_MASK));
       	queueForExecutionMenuItem.setMnemonic(KeyEvent.VK_G);
       	
       
               
    }

    /**
     * Display comes first. The remove item is kept in a field and given Ctrl+X.
     */
    private void addFirstItems(JMenu menu) {
        menu.add(queueItemsView.getActionContainer().getDisplayAction());
        removeMenuItem = menu.add(queueItemsView.getActionContainer()
                .getRemoveAction());
        removeMenuItem.setName(FID_MENUITEM_REMOVE);
        
        removeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
                ActionEvent.CTRL_MASK));
        removeMenuItem.setMnemonic(KeyEvent.VK_Z);
    }

    /**
     * The move-up item gets no name or shortcut; only move-down is kept in a field and given
     * Ctrl+N.
     */
    private void addMoveItems(JMenu menu) {
       menu.add(queueItemsView.getActionContainer()
                .getMoveUpAction());
        moveDownMenuItem = menu.add(queueItemsView.getActionContainer()
                .getMoveDownAction());
       moveDownMenuItem.setName(FID_MENUITEM_MOVE_DOWN);

        moveDownMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                ActionEvent.CTRL_MASK));
       moveDownMenuItem.setMnemonic(KeyEvent.VK_P);
    }

    
    /**
     * Full order: display, remove, move up, move down, then everything from addLastItems.
     */
    protected void buildOBsMenu(JMenu menu) {
        addFirstItems(menu);
        addMoveItems(menu);
        addLastItems(menu);
        
    }
    
    /**
     * Orang variant of the OBs menu. It takes the repository browser action from the caller
     * instead of OTMainView and adds no separator, window actions or audit item.
     */
    protected void buildOrangOBsMenu(JMenu menu, ShowDbaseAction repositoryBrowser) {
        queueForExecutionMenuItem = menu.add(queueItemsView
                .getActionContainer().getExecutionAction());
        queueForExecutionMenuItem.setText("Execution Sequence");
        queueForExecutionMenuItem.setName(FID_MENUITEM_EXEC_SEQUENCE);
        queueForExecutionMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_E, ActionEvent.CTRL_MASK));
        queueForExecutionMenuItem.setMnemonic(KeyEvent.VK_G);
        
        JMenuItem checkFailedOBs = menu.add(queueItemsView
                .getActionContainer().getExecEvent());
        checkFailedOBs.setName(FID_MENUITEM_CHECK_FAILED_OBs);
        
        menu.add(queueItemsView.getActionContainer().getExportAction());
        JMenuItem repBrowser = menu.add(repositoryBrowser);
        repBrowser.setName(FID_MENUITEM_REPBROWSER);
        
        repBrowser.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));
        repBrowser.setMnemonic(KeyEvent.VK_D);
       
        menu.add(new InstrumentRankingAction("Instrument Rank"));
               
    }
    
    
    /**
     * Same as buildOBsMenu without the move-up and move-down items, so moveDownMenuItem keeps
     * whatever value it had.
     */
    protected void buildOBsMenuNoMove(JMenu menu) {
        addFirstItems(menu);
        addLastItems(menu);

    }

    /**
     * optionsMenu_ and reload are never assigned in this class, so they are skipped while null.
     */
    public void hideMenus(boolean fileMenu, boolean OBsMenu,
            boolean optionsMenu, boolean reload) {
        // fileMenu and OBsMenu are used without null checks, so buildCompleteMainMenu must have
        // run first; buildObservableMenu does not create fileMenu.
        this.fileMenu.setVisible(fileMenu);
        this.OBsMenu.setVisible(OBsMenu);
        if (optionsMenu_ != null) {
            optionsMenu_.setVisible(optionsMenu);
        }
        if (this.reload != null) {
            this.reload.setVisible(reload);
        }

    }

    /**
     * Delegates to otMenu, so a build path or setOtMenu must have run first.
     */
    public void addJustifyRankingMenu(ObjectContainer container,JComponent comp, OrangEngine engine) {
        otMenu.addJustifyRankingMenu(container,comp, engine);
    }

    public MenuCreator getOtMenu() {
        return otMenu;
    }

    public void setOtMenu(MenuCreator otMenu) {
        this.otMenu = otMenu;
    }

    /**
     * Accepts a QueueItemsBView and stores it as the QueueContainer that the menu builders read.
     * Items already built keep the actions taken from the earlier view.
     */
    public void setQueueItemsView(QueueItemsBView queueItemsView) {
        this.queueItemsView = queueItemsView;
    }

    public ObjectContainer getContainer() {
        return container;
    }

    /**
     * Affects only menus built afterwards, because menus already built received the old container.
     */
    public void setContainer(ObjectContainer container) {
        this.container = container;
    }
}
