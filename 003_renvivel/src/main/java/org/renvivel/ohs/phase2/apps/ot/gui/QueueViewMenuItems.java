/*
 * Builds the Swing menu bar of a queue view and installs it on the parent frame. A caller either
 * calls buildCompleteMainMenu, which creates the Queue, Edit and OBs menus, and then buildMenu, or
 * calls buildOrangMenu or buildObservableMenu, which create their own bar without a Queue menu.
 * Menu items are wired to actions supplied by the QueueItemsBView and by a MenuCreator kept in
 * otMenu. The update, override, reinit and justify methods delegate to otMenu, so a build call
 * must come first. The Options menu appears only when optionsSetup finds or creates a user
 * settings file, whose path it stores in userConfigFile_ for the save and delete configuration
 * actions.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Event;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DelConfigAction;
import org.renvivel.ohs.core.dbb.client.SaveConfigAction;
import org.renvivel.ohs.core.gui.utilities.MenuUtils;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.actions.ExportBOAction;
import org.renvivel.ohs.phase2.actions.OrangVisiplotAction;
import org.renvivel.ohs.phase2.actions.ReloadOBAction;
import org.renvivel.ohs.phase2.apps.ot.actions.CloseQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveAsQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SelectAllAction;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

/** 
 * Builds the menus of the queue view, including the options menu
 * used for saving the view configuration.
 */
public class QueueViewMenuItems {
    
    /**
     * Shared logger for ObjectIOExceptions caught while building menus and for the outcome of the
     * options file setup.
     */
    protected static Logger stdlog_=Logger.getLogger(QueueViewMenuItems.class);
    
    /** The menu bar. */
    private JMenuBar menuBar;

    /** The "Queue" menu. */
    private JMenu fileMenu;

    /** The "OBs" menu. */
    private JMenu OBsMenu;

    /** The "Edit" menu. */
    private JMenu editMenu;
    
    /**
     * Created only when optionsSetup succeeds, so it stays null otherwise; hideMenus calls
     * setVisible on it and therefore needs it to exist.
     */
    private JMenu optionsMenu_;

    /**
     * The Reload OB sub Menu.
     */
    private JMenu reload ;
    
    private JMenu printFCMenu ;

    /** The "Select All" menu item. */
    private JMenuItem selectAllMenuItem;

    /** The "Remove" menu item. */
    private JMenuItem removeMenuItem;

    /** The "Move Up" menu item. */
    private JMenuItem moveUpMenuItem;

    /** The "Move Down" menu item. */
    private JMenuItem moveDownMenuItem;

    /** The "Display..." menu item. */
    private JMenuItem displayMenuItem;

    /** The "Comment..." menu item. */
    private JMenuItem commentMenuItem;

    /** The "Queue for Execution" menu item. */
    private JMenuItem queueForExecutionMenuItem;

    /** The "Reload Queue" menu item. */
    private JMenuItem reloadQueueMenuItem;

    /** The "Close Queue" menu item. */
    private JMenuItem closeQueueMenuItem;
    
    /** The visiplot settings. */
    private VisiPlotOptions currentSettings;
    
    /* Saved Orang Run Information. */
    private OBScheduleInfo[] obs;
    
    /** The "Save Queue" menu item. */
    private JMenuItem saveQueueMenuItem;
    
    /** The "Save As Queue" menu item. */
    private JMenuItem saveAsQueueMenuItem;
    
    /** The "Summary Queue" menu item. */
    private JMenuItem summaryQueueMenuItem;
    
    /** The "verifyensemble" menu item. */
    private JMenuItem verifyQueueMenuItem;
    
    /** The user config file to store the view settings. */
    String userConfigFile_ = null;
    
    /** Name of the menu section for keyword based menu building */
    private static final String CONFIG_KEYWORD = "QUEUEVIEW.CONFIG.CONFIGMENU";

    /** Default text. */
    protected final String DEFAULT_REQUEST = "Save As Default" ;

    /**
     * View component passed as the parent to the queue, export, reload and report actions.
     */
    private JComponent component;

    /**
     * Object container that the export, reload and report actions are built with; it is read when
     * those menus are built.
     */
    private ObjectContainer container;
    
    /**
     * Supplies most actions of the OBs menu and the queue actions of the Queue menu; the Edit menu
     * also reaches its table through it.
     */
    private QueueItemsBView queueItemsView;

    /**
     * Receives the menu bar through setJMenuBar and is handed to the actions and the MenuCreator.
     */
    private JFrame parentFrame;
    
    /**
     * A new MenuCreator replaces this on every menu-building call; the later visiplot, justify and
     * report methods act on whichever one was built last.
     */
    private MenuCreator otMenu;
    
    /**
     * Leaves currentSettings and obs null, and addSomeMenus and addSomeObsMenus pass those nulls
     * on to createOrangReportsMenu.
     */
    public QueueViewMenuItems(JFrame parentFrame,
	    ObjectContainer container,
	    JComponent component,
	    QueueItemsBView queueItemsView) {
	this.parentFrame = parentFrame;
	this.container = container;
	this.component = component;
	this.queueItemsView = queueItemsView;
    }
    
    /**
     * Used when the Orang reports menu needs the visiplot settings and the saved schedule
     * information from the start.
     */
    public QueueViewMenuItems(
            JFrame parentFrame,
            ObjectContainer container,
            JComponent component,
            QueueItemsBView queueItemsView,
            VisiPlotOptions visiplotOptions,
            OBScheduleInfo[] obs) {
        this.parentFrame = parentFrame;
        this.container = container;
        this.component = component;
        this.queueItemsView = queueItemsView;
        this.currentSettings = visiplotOptions;
        this.obs = obs;
    }
    
    /**
     * Creates a fresh bar with Queue, Edit and OBs in that order and installs it; buildMenu,
     * buildFileMenu, buildEditMenu and buildOBsMenu add items to these fields, so this must run
     * before them.
     */
    public void buildCompleteMainMenu() {
	menuBar = new JMenuBar();

	fileMenu = new JMenu("Queue");
	menuBar.add(fileMenu);
	
	editMenu = new JMenu("Edit");
	menuBar.add(editMenu);
	
	OBsMenu = new JMenu("OBs");
	menuBar.add(OBsMenu);
	
	parentFrame.setJMenuBar(menuBar);
	
    }
    
    
    
    /**
     * Add some menus.
     *
     * @throws ObjectIOException when an error occurs reading the object keywords
     *                          from the container.
     */
    protected void addSomeMenus(JComponent comp)
    throws ObjectIOException {
        // menu items
        otMenu = new MenuCreator(parentFrame);
        // When the mask tracker flag is set, the readme and ephemeris menus are left out; every
        // builder in this class repeats this check.
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            otMenu.createReadmeMenu(container, comp);
            otMenu.createEphFileMenu(container, comp);
        }
        // Passes the component field rather than comp, together with the stored visiplot settings
        // and schedule info, which may be null.
        otMenu.createOrangReportsMenu(
                container,
                component,
                currentSettings,
                obs);
        otMenu.createFCPrintMenu(container, comp);
        
        // Options menu
        if(optionsSetup()) {
            optionsMenu_ = new JMenu("Options");
            buildOptionsMenu();
            menuBar.add(optionsMenu_);
            // Re-installing the bar makes the frame pick up the menus just added to it.
            parentFrame.setJMenuBar(menuBar);
        }
    }
    
    
    /**
     * Add some menus for the Orang queue view.
     *
     * @throws ObjectIOException when an error occurs reading the object keywords
     *                          from the container.
     */
    protected void addSomeOrangQueueViewMenus(ObjectContainer container, JComponent comp)
    throws ObjectIOException {
        // menu items
        otMenu = new MenuCreator(parentFrame);
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            otMenu.createReadmeMenu(container, comp);
            otMenu.createEphFileMenu(container, comp);
        }
        // Unlike the other builders, this one uses the plain reports menu and the container passed
        // in, which shadows the field.
        otMenu.createReportsMenu(container, comp);
        otMenu.createFCPrintMenu(container, comp);

        // Options menu
        if(optionsSetup()) {
            optionsMenu_ = new JMenu("Options");
            buildOptionsMenu();
            menuBar.add(optionsMenu_);
            parentFrame.setJMenuBar(menuBar);
        }
    }
    
    /**
     * Add some menus for the classical observables view.
     *
     * @throws ObjectIOException when an error occurs reading the object keywords
     *                          from the container.
     */
    protected void addSomeObsMenus(JComponent comp)
    throws ObjectIOException {
        // menu items
        otMenu = new MenuCreator(parentFrame);
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            otMenu.createReadmeMenu(container, comp);
            otMenu.createEphFileMenu(container, comp);
        }
        otMenu.createOrangReportsMenu(
                container,
                component,
                currentSettings,
                obs);
        otMenu.createFCPrintMenu(container, comp);

        // Options menu
        if(optionsSetup()) {
            optionsMenu_ = new JMenu("Options");
            // Same flow as addSomeMenus, but the Options menu is tied to the observable view's
            // column and sort panels.
            buildOptionsObsMenu();
            menuBar.add(optionsMenu_);
            parentFrame.setJMenuBar(menuBar);
        }
    }
    
    
    /**
     * Null until one of the build methods has created the bar.
     */
    public JMenuBar getMenuBar() {
	return menuBar;
    }

    /** Build the "Queue" menu. */
    public void buildFileMenu() {
	// Reload Queue
	reloadQueueMenuItem = fileMenu.add(new ReloadQueueAction(queueItemsView,parentFrame, "Revert"));
	// Ctrl+R reverts the queue to its saved state.
	reloadQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Event.CTRL_MASK));
        
        // Close Queue
        closeQueueMenuItem = fileMenu.add(new CloseQueueAction(queueItemsView,component, "Close"));
        
        fileMenu.addSeparator();
        
        // Save Queue
        saveQueueMenuItem = fileMenu.add(new SaveQueueAction(queueItemsView,component, "Save"));
        
        // Save As Queue
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            // Only added when the mask tracker is off, so saveAsQueueMenuItem stays null
            // otherwise.
            saveAsQueueMenuItem = fileMenu.add(new SaveAsQueueAction(queueItemsView,component, "Save As"));
        }
        // Export OB
        fileMenu.add(new ExportBOAction(Media.DBASE, container, component, "Export...",true,true));
        
        // separator
        fileMenu.addSeparator();

	fileMenu.addSeparator();

	// Accelerators are set once all items are in place; Ctrl+W closes the queue and Ctrl+S saves
	// it.
	closeQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Event.CTRL_MASK));
	closeQueueMenuItem.setMnemonic(KeyEvent.VK_Y);

	saveQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
	saveQueueMenuItem.setMnemonic(KeyEvent.VK_U);

    }

    /** Build the "Edit" menu. */
    public void buildEditMenu() {
	// Select All works on the inner table of the view's table, so queueItemsView must already have
	// its table built.
	selectAllMenuItem = editMenu.add(new SelectAllAction(queueItemsView.getDbbView().getTable().getTable()));
	// The false flag makes the shortcut fire on key press rather than on release.
	selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK, false));
    }
    
    /** Build the main menu. */
    public void buildMenu(JComponent comp) {

	// Requires buildCompleteMainMenu to have run; an ObjectIOException is only logged, so the
	// menus built before the failure remain in place.
	try {
	    
	    buildFileMenu();
	    
	    buildEditMenu();
	    
	    buildOBsMenu();
	
	    // menu items
            otMenu = new MenuCreator(parentFrame);
            if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
                otMenu.createReadmeMenu(container, comp);
                otMenu.createEphFileMenu(container, comp);
            }
            otMenu.createReportsMenu(
                    container,
                    comp);
            otMenu.createFCPrintMenu(container, comp);

            // Options menu
            if(optionsSetup()) {
                optionsMenu_ = new JMenu("Options");
                buildOptionsMenu();
                menuBar.add(optionsMenu_);
                parentFrame.setJMenuBar(menuBar);
            }
	} catch (ObjectIOException e) {
	    stdlog_.error(e);
	}
    }
    
    /** Build the main menu for Orang. */
    public void buildOrangMenu(JComponent comp) {
        try {
            // Replaces any previous bar with one that has no Queue menu, and builds the reduced
            // Orang OBs menu.
            menuBar = new JMenuBar();
            editMenu = new JMenu("Edit");
            menuBar.add(editMenu);
            OBsMenu = new JMenu("OBs");
            menuBar.add(OBsMenu);
            parentFrame.setJMenuBar(menuBar);
            buildEditMenu();
            buildOrangOBsMenu();
            // addSomeMenus adds the reports, print and Options menus to the bar created above.
            addSomeMenus(comp);

        } catch (ObjectIOException e) {
            stdlog_.error(e);
        }
    }
    
    /**
     * For the classical observables view: same OB items as the Orang view, with Options bound to
     * the observable panels.
     */
    public void buildObservableMenu(JComponent comp) {
        try {
            menuBar = new JMenuBar();
            editMenu = new JMenu("Edit");
            menuBar.add(editMenu);
            OBsMenu = new JMenu("OBs");
            menuBar.add(OBsMenu);
            parentFrame.setJMenuBar(menuBar);
            buildEditMenu();
            // Rebuilds the same OB menu for classical Observables view
            buildOrangOBsMenu();
            addSomeObsMenus(comp);

        } catch (ObjectIOException e) {
            stdlog_.error(e);
        }
    }
    
    /* Passes the schedule information and the visiplot settings
     * to both visiplot actions */
    public void updateVisiplotActions(OBScheduleInfo[] obScheduleInfo, VisiPlotOptions visiplotOptions) {
        // The "all" and "selected" visiplot actions receive the same schedule info and settings;
        // both come from the last MenuCreator built.
        OrangVisiplotAction action = otMenu.getVisiplotActionAll();
        action.setObs(obScheduleInfo);
        action.setCurrentSettings(visiplotOptions);
        action = otMenu.getVisiplotActionSelected();
        action.setObs(obScheduleInfo);
        action.setCurrentSettings(visiplotOptions);
    }
    
    public void updateJustifyActions(OrangEngine engine) {
        // Both justify-ranking actions get the same engine.
        otMenu.getJustifyRankingActionAll().setEngine(engine);
        otMenu.getJustifyRankingActionSelected().setEngine(engine);
    }
    
    
    /** Build the "Options" menu.
     * @throws ObjectIOException */
    private void buildOptionsMenu() throws ObjectIOException {
        
        // The first save action backs the "Save settings" item.
        SaveConfigAction confAction = new SaveConfigAction( parentFrame,
                optionsMenu_,
                null,
                QueueItemsBView.colPanel_,
                QueueItemsBView.sortPanel_,
                CONFIG_KEYWORD,
                userConfigFile_,
                "Save settings",
                true);
        optionsMenu_.add(confAction);
        
        // Set the name used to reference configuration menu items
        confAction = new SaveConfigAction( parentFrame,
                optionsMenu_,
                null,
                QueueItemsBView.colPanel_,
                QueueItemsBView.sortPanel_,
                CONFIG_KEYWORD,
                userConfigFile_,
                DEFAULT_REQUEST,
                true);
        // The second save action backs "Save As Default"; confAction now refers to it, and its
        // menu map and addMenus call serve the rest of the menu.
        optionsMenu_.add(confAction);
        
        DelConfigAction delAction = new DelConfigAction( parentFrame,
                optionsMenu_,
                CONFIG_KEYWORD,
                userConfigFile_,
                "Delete Settings",
                true);
        // Giving the delete action the second save action's menu map lets both work on the same
        // set of configuration entries.
        delAction.setMenuMap(confAction.getMenuMap());
        optionsMenu_.add(delAction);
        optionsMenu_.addSeparator();
        // Called after the separator, so whatever it adds appears below the fixed save and delete
        // items.
        confAction.addMenus(CONFIG_KEYWORD);
        // Applies the settings stored under the menu default key once the menu is built.
        confAction.applyDefault("QUEUEVIEW.CONFIG.MENUDEFAULT");

        // Adds the menu to the bar here as well; the callers add it again, and a Swing container
        // removes a child before re-adding it, so it appears once.
        menuBar.add(optionsMenu_);
    }
    
    
    /** Build the "Options" Obs menu.
     * @throws ObjectIOException */
    private void buildOptionsObsMenu() throws ObjectIOException {
        
        // Same steps as buildOptionsMenu but with the observable column and sort panels; both use
        // the same keyword and file, so the two views share stored entries.
        SaveConfigAction confAction = new SaveConfigAction( parentFrame,
                optionsMenu_,
                null,
                QueueItemsBView.colObsPanel_,
                QueueItemsBView.sortObsPanel_,
                CONFIG_KEYWORD,
                userConfigFile_,
                "Save settings",
                true);
        optionsMenu_.add(confAction);
        
        // Set the name used to reference configuration menu items
        confAction = new SaveConfigAction( parentFrame,
                optionsMenu_,
                null,
                QueueItemsBView.colObsPanel_,
                QueueItemsBView.sortObsPanel_,
                CONFIG_KEYWORD,
                userConfigFile_,
                DEFAULT_REQUEST,
                true);
        optionsMenu_.add(confAction);
        
        DelConfigAction delAction = new DelConfigAction( parentFrame,
                optionsMenu_,
                CONFIG_KEYWORD,
                userConfigFile_,
                "Delete Settings",
                true);
        delAction.setMenuMap(confAction.getMenuMap());
        optionsMenu_.add(delAction);
        optionsMenu_.addSeparator();
        confAction.addMenus(CONFIG_KEYWORD);
        confAction.applyDefault("QUEUEVIEW.CONFIG.MENUDEFAULT");

        menuBar.add(optionsMenu_);
    }
    
    
    /**
     * Appends the execution, export, mask-tracker-only dump and OB history items, in that order,
     * after the other OB items.
     */
    private void addLastItems() {
	// Queue for Execution
	queueForExecutionMenuItem = OBsMenu.add(queueItemsView.getExecutionAction());
        // Overrides whatever name the execution action carries.
        queueForExecutionMenuItem.setText("Execution Sequence");
        
        OBsMenu.add(queueItemsView.getExportAction());
        
        // The opposite of the other mask tracker checks: the dump item appears only when the
        // tracker is enabled.
        if (AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            OBsMenu.add(queueItemsView.getDumpAdpAdmDataAction());
        }
        
        /*Display the OB history menu option in the observable view*/
        OBsMenu.add(queueItemsView.getObHistoryAction()); 

	// Ctrl+E opens the execution sequence.
	queueForExecutionMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, Event.CTRL_MASK));
	queueForExecutionMenuItem.setMnemonic(KeyEvent.VK_G);

    }
    
    
    /**
     * Display and Comment are added only without the mask tracker, so their fields stay null when
     * it is enabled; Remove is always added.
     */
    private void addFirstItems() {
	// Reload Menu Items
	addReloadMenu();

	// Display...
	if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            displayMenuItem = OBsMenu.add(queueItemsView.getDisplayAction());
        }
	// Comment...
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            commentMenuItem = OBsMenu.add(queueItemsView.getOpenCommentsAction());
        }
	
	
	// Remove
	removeMenuItem = OBsMenu.add(queueItemsView.getRemoveAction());
	// Ctrl+X removes the selected OBs.
	removeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK));
	removeMenuItem.setMnemonic(KeyEvent.VK_Z);
    }

    /**
     * Creates a new submenu on each call and replaces the reload field; the true flag reloads all
     * OBs, false only the selected ones.
     */
    private void addReloadMenu() {
	
	reload = new JMenu("Reload OB");
	reload.add(new ReloadOBAction(container, component, true, "All"));
	reload.add(new ReloadOBAction(container, component, false, "Selected"));
	OBsMenu.add(reload);
    }
    

    private void addMoveItems() {
	// Move Up 
	moveUpMenuItem = OBsMenu.add(queueItemsView.getMoveUpAction());
	// Move Down
	moveDownMenuItem = OBsMenu.add(queueItemsView.getMoveDownAction());
	
	// Ctrl+P moves up and Ctrl+N moves down; setting them after both items exist is all that is
	// needed.
	moveUpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK));
	moveUpMenuItem.setMnemonic(KeyEvent.VK_R);
	moveDownMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
	moveDownMenuItem.setMnemonic(KeyEvent.VK_P);
    }
    

    /** Build the "OBs" menu. */
    protected void buildOBsMenu() {

	// The order of these three calls fixes the item order: reload, display, comment, remove, then
	// move, then the last items.
	addFirstItems();

	addMoveItems();

	addLastItems();
    }
    
    /* Same for Orang */
    protected void buildOrangOBsMenu() {

        // The Orang variant always adds Comment, with no mask tracker check, and has no Display,
        // Remove or move items.
        addReloadMenu();
        commentMenuItem = OBsMenu.add(queueItemsView.getOpenCommentsAction());
        
        addLastItems();
    }


    /** Build the "OBs" menu without the move items. */
    protected void buildOBsMenuNoMove() {

	// Same as buildOBsMenu without Move Up and Move Down.
	addFirstItems();
	
	addLastItems();
    }
    
    
    /**
     * The report menus then work on the given container.
     */
    public void reinitReportsMenu(ObjectContainer container) {
	// Delegates with the component field, so the last MenuCreator built must exist.
	otMenu.reinitReportsMenu(container, component);
    }

    public void reinitOBsMenu() {
	// Emptying both menus first keeps the rebuild from duplicating items; the rebuild always uses
	// the full buildOBsMenu layout, including the move items.
	MenuUtils.removeMenuItems(OBsMenu);
	MenuUtils.removeMenuItems(reload);
	buildOBsMenu();
    }
    
    /**
     *Make sure the users options directory & file exist 
     */   
    protected boolean optionsSetup(){
        
        // Returns true only when the user file is registered, either directly or after a blank one
        // is created.
        OHSConfig   config      = OHSConfig.getInstance();
        AppConfig   appConfig   = AppConfig.getAppConfig();
        
        //User Options File
        try {
            String optionDir = appConfig.getOptionDir();
            // No option directory, or no file name under the options keyword, means no Options
            // menu.
            if(optionDir != null && optionDir.length() > 0){
                
                // getOptionsKeyword is protected, so a subclass can look the file name up under
                // another keyword.
                String fileName = config.getValue(getOptionsKeyword());
                if(fileName != null && fileName.length() > 0){
                    // Example: option directory "/home/u/opts" and file name "queue.cfg" give
                    // "/home/u/opts/queue.cfg" on a system using "/" as separator.
                    userConfigFile_ = optionDir+File.separator+fileName;
                    config.addParamfile(userConfigFile_);
                }
                else
                    return false;
            } else
                return false;
        } catch (Exception e) {
            
            // An exception from the lookup, before the file path is known, ends the setup; one
            // from the registration is treated as a missing file only when no file exists, so an
            // existing file that fails to load is left untouched.
            if (userConfigFile_ == null) {
                return false;
            }
            if (new File(userConfigFile_).exists()) {
                stdlog_.error("File: "+userConfigFile_+" could not be loaded.");
                return false;
            }
            // Only reached when registering the file failed and the file does not exist.
            stdlog_.info("File: "+userConfigFile_+" does not exist.");
            
            // create a blank file
            try {
                // Writes a file holding one empty line and then registers it; if any of these
                // steps fails, false is returned and the Options menu is not built.
                PrintWriter out =
                    new PrintWriter(new FileWriter(userConfigFile_));
                
                out.println("");
                out.close();
                stdlog_.info("File: "+userConfigFile_+" created.");
                config.addParamfile(userConfigFile_);
                
            } catch (FileNotFoundException fnfe) {
                return false;
            } catch (NotASCIIException e1) {
                return false;
            } catch (IOException e2) {
                return false;
            }
        }
        
        // Reached after the first registration succeeds or after the blank file is created and
        // registered.
        return true;
    }
    
    /** 
     * Returns the keyword for the Options menu.
     * @return String
     */
    protected String getOptionsKeyword() {
        // Returns the same value as CONFIG_KEYWORD.
        return "QUEUEVIEW.CONFIG.CONFIGMENU";
    }
    
    /**
     * The parameters shadow the fields, hence this.; all five menus, including Options and the
     * reload submenu, must have been built before this is called.
     */
    public void hideMenus(boolean fileMenu, boolean OBsMenu, boolean editMenu, boolean optionsMenu, boolean reload) {
            
        this.fileMenu.setVisible(fileMenu);
        this.OBsMenu.setVisible(OBsMenu);
        this.editMenu.setVisible(editMenu);
        optionsMenu_.setVisible(optionsMenu);
        this.reload.setVisible(reload);
    }
    
    public void overrideVisiplotMenu(ObjectContainer container,
            VisiPlotOptions currentSettings,
            OBScheduleInfo[] obs) {
        // Delegates to the last MenuCreator built, which must exist.
        otMenu.overrideVisiplotMenu(container, currentSettings, obs);
    }
    
    public void addJustifyRankingMenu(ObjectContainer container,
            JComponent comp,
            OrangEngine engine) {
        // Delegates to the last MenuCreator built, which must exist.
        otMenu.addJustifyRankingMenu(container, comp, engine);
    }

    public MenuCreator getOtMenu() {
        return otMenu;
    }

    public void setOtMenu(MenuCreator otMenu) {
        this.otMenu = otMenu;
    }

    public QueueItemsBView getQueueItemsView() {
        return queueItemsView;
    }

    public void setQueueItemsView(QueueItemsBView queueItemsView) {
        this.queueItemsView = queueItemsView;
    }

    public ObjectContainer getContainer() {
        return container;
    }

    /**
     * Only changes the field; later builds and reloads use the new container.
     */
    public void setContainer(ObjectContainer container) {
        this.container = container;
    }
    
}
