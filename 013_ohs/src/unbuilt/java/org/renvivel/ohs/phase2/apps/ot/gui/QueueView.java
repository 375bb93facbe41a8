package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DelConfigAction;
import org.renvivel.ohs.core.dbb.client.SaveConfigAction;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.actions.ExportBOAction;
import org.renvivel.ohs.phase2.actions.ReloadOBAction;
import org.renvivel.ohs.phase2.apps.ot.actions.CloseQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveAsQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveQueueAction;

/**
 * This class is a view on one queue in one window.
 *
 */
public class QueueView extends MenuGroups implements PropertyChangeListener, QueueContainer, ObjectSelector {

    public static final String cvsID_ = "$Id: QueueView.java,v 1.48 2005/12/12 16:01:39 devuser Exp $";
    protected static Logger stdlog_ = Logger.getLogger(QueueView.class);

    /**
     * Appended to the title while the queue has unsaved changes. updateTitle() detects the mark
     * with endsWith, so the trailing space is part of the match.
     */
    protected static final String dirtyString = " ** ";
    // The following list contains the status code that imply the exclusion of
    // an OB from the queue.
    public static final String notQueueableStatus[] = {"D",
                                                       "-"};
    
    private JMenuBar menuBar;
    protected JMenu fileMenu;
    private JMenu OBsMenu;
    private JMenu editMenu;
    private JMenu optionsMenu_;
    private JMenu reload;
    private JMenuItem selectAllMenuItem;
    private JMenuItem removeMenuItem;
    private JMenuItem moveUpMenuItem;
    private JMenuItem moveDownMenuItem;
    private JMenuItem displayMenuItem;
    private JMenuItem commentMenuItem;
    private JMenuItem queueForExecutionMenuItem;
    protected JMenuItem reloadQueueMenuItem;
    protected JMenuItem closeQueueMenuItem;
    protected JMenuItem saveQueueMenuItem;
    protected JMenuItem saveAsQueueMenuItem;
    protected JMenuItem summaryQueueMenuItem;
    protected JMenuItem verifyQueueMenuItem;
    
    private boolean m_noRepaint = false;
    private WindowAdapter wl = null;

    ActionSuperclass actionMenuDefault_;
    private static final String CONFIG_KEYWORD = "QUEUEVIEW.CONFIG.CONFIGMENU";
    protected final String DEFAULT = "default";
    protected final String DEFAULT_REQUEST = "Save As Default";
    String userConfigFile_ = null;
    
    protected OBTreeView obTreeView_ = null;
    
    protected QueueItemsBView queueItemsView_ = null;
    
    /**
     * The queue shown in this view
     */
    protected Queue queue_ = null;

    protected QueuePropertiesView queuePropertiesView_ = null;
    
    protected CommentDialog commentDialog_ = new CommentDialog();    

    // Offsets between frames and screen
    protected static final int BORDER_WIDTH_ = 30;
    protected static final int BORDER_HEIGHT_ = 30;
    
    /**
     * The title set here is temporary: initQueueView() replaces it once the view is built.
     */
    public QueueView(Queue newQueue) {

        super("Queue View: "+newQueue.getName());

        initQueueView(newQueue);

    }

    /**
     * Initialise this view on the given queue, building its menus and window.
     */
    protected void initQueueView(Queue newQueue) {

        // This must run first. Every later step reads queue_, and the property listener has to be
        // attached before the queue fires any events.
        newQueue(newQueue);

        setQueuePropertiesView(
            new QueuePropertiesView(newQueue)
        );

        // This must come before buildMenu(), which reads getQueueItemsView().getView(), and before
        // createView(), which puts obTreeView_ into the split pane.
        initQueueItemsBView();

        // This creates fileMenu, editMenu and OBsMenu. buildMenu() adds items to them, so swapping
        // these two calls throws a NullPointerException.
        buildMainMenu();
        buildMenu();
    
        // createView() makes the frame visible, so the title and default-menu steps below run on a
        // window that is already shown.
        createView();
        setTitle("Queue view: " +queue_.getName()+" ("+queue_.getTelescope()+")");
        // The default action runs only if it has been set. It is invoked directly with an event
        // whose source is the action itself.
        if (actionMenuDefault_ != null) {
            actionMenuDefault_.actionPerformedImpl(new ActionEvent(actionMenuDefault_,0,""));
        }
    }

    protected void buildMainMenu() {
        menuBar = new JMenuBar();
        
        // the File menu
        fileMenu = new JMenu("Queue");
        menuBar.add(fileMenu);

        // the Edit menu
        editMenu = new JMenu("Edit");
        menuBar.add(editMenu);

        // the OBs menu
        OBsMenu = new JMenu("OBs");
        menuBar.add(OBsMenu);

        // setting the menu bar
        setJMenuBar(menuBar);

    }
    
    /**
     * This registers the listener on the new queue but does not remove it from any previous one.
     * updateView() removes it first, so a queue never holds this view twice.
     */
    protected void newQueue(Queue newQueue) {
        queue_ = newQueue;
        queue_.addPropertyChangeListener(this);
    }
    
    /**
     * This builds nothing, and all fields stay null. initQueueView() must run before the view is
     * used.
     */
    public QueueView() {
    }
        
    protected String getOptionsKeyword(){
        return CONFIG_KEYWORD;
    }
    
    
    protected void setQueuePropertiesView(QueuePropertiesView view) {
        queuePropertiesView_ = view;
    }
    
    protected void initQueueItemsBView() {
        obTreeView_ = new OBTreeView();
        QueueItemsBView queueView = new QueueItemsBView(queue_, obTreeView_);
        queueView.init();
        queueItemsView_ = queueView;
    }

    public QueueItemsBView getQueueItemsBView(){
        return getQueueItemsView();
    }
    
    /**
     * index is this view's position in the OTViewManager list. Vector.removeElementAt throws for
     * -1 or any out-of-range value. The view is disposed first; queue_ is still set afterwards, so
     * the business object can then be dropped from the object manager.
     */
    protected void forgetQueue(int index){
        OTViewManager otMgr = OTViewManager.getOTViewMgr();
        otMgr.getQueueViews().removeElementAt(index);
        disposeNoSave();

        ObjectManager objMgr = ObjectManager.getObjectManager();
        Class c = Config.getCfg().getClassFromQueueId(queue_.getId());
        objMgr.forgetBusObj(Media.DBASE, getQueue().getId(), c);
    }
    
    protected void createView() {
        System.out.println("Creating Queue View");
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());
        JSplitPane splitPane = 
            new JSplitPane(JSplitPane.VERTICAL_SPLIT, getQueueItemsView(), obTreeView_);
        content.add(getTitlePanel(), BorderLayout.NORTH);
        content.add(splitPane, BorderLayout.CENTER);
        
        getContentPane().add(content, BorderLayout.CENTER);
        stdlog_.debug("!!!!!!!!!!!!!! >>>>>>>>>>>>> Preferred Size = " + queuePropertiesView_.getMinimumSize());
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        queuePropertiesView_.setMinimumSize(new Dimension( 0, 10));

        // Integer division truncates before the multiplication. On a 1920x1200 screen: width
        // 1920/3*2 = 1280, height 1200/8*7 = 1050.
        int frame_width = screen.width / 3 * 2;
        int frame_height = screen.height / 8 * 7;

        Dimension window = new Dimension(frame_width, frame_height);

        // The divider sits at about half the frame height. 1050/4*2 = 262*2 = 524 pixels.
        splitPane.setDividerLocation(frame_height / 4 * 2);
        this.setSize(window);

        // The window is centred near 5/7 of the screen width. If that overflows the right edge it
        // is pushed left; the left border check comes last, so it wins. With 1920 wide: 1371-640 =
        // 731, and 731+1280 > 1920, so x = 640.
        int x = 5 * screen.width / 7 - window.width / 2;
        if ((x + window.width) > screen.width)
            x = screen.width - window.width;
        if (x < BORDER_WIDTH_)
            x = BORDER_WIDTH_;
        // The window is centred on the upper third, then clamped the same way. With 1200 high:
        // 400-525 = -125, so y becomes 30.
        int y = screen.height / 3 - window.height / 2;
        if ((y + window.height) > screen.height)
            y = screen.height - window.height;
        if (y < BORDER_HEIGHT_)
            y = BORDER_HEIGHT_;

        stdlog_.debug("!!!!!!!!!!!!!!!!! >>>>>>>>>>>>>>>> Minimum devider location " +splitPane.getMinimumDividerLocation());
        this.setLocation(x, y);
        // showing the frame

        
        queueItemsView_.addDisplayTextAction(this);
        
        this.setVisible(true);
        
    }

    protected JPanel getTitlePanel() {
        return getQueuePropertiesView();
    }

    
    /**
     * Append the OBs defined by the specified OBIDs to the queue
     */
    public void appendOB(long[] selectedOBIDs) {
        if (getQueueItemsView().appendOBs(selectedOBIDs)) {
            System.out.println("It worked");
        }
    }

    /**
     * Update the view updating the queue with the one passed as parameter
     */
    public void updateView(Queue newQueue) {

        // The listener is removed from the old queue before newQueue() adds it to the new one.
        // Otherwise edits to the old queue would still retitle this view.
        if( queue_ != null )
            queue_.removePropertyChangeListener(this);

        newQueue(newQueue);

        queuePropertiesView_.setObject(newQueue);
        getQueueItemsView().setQueue(queue_);
        setTitle("Queue view: " +queue_.getName()+" ("+queue_.getTelescope()+")");
    }

    public QueuePropertiesView getQueuePropertiesView() {
        return queuePropertiesView_;
    }

    public Queue getQueue() {
        return queue_;
    }

    /**
     * The parent container for all windows which display information 
     * for a particular queue.
     * @return the parent container for all windows associated with this queue
     */
    public JFrame getParentFrame() 
    {
	return this;
    }


    /**
     * Once this flag is set, createImage() below returns null for this frame, so no new images are
     * built for a window being closed.
     */
    public void close() {
        m_noRepaint = true;
        Dimension d = getSize();
        RepaintManager.currentManager(this).getOffscreenBuffer(this, d.width, d.height);
    }
    
    public Image createImage(int _width, int _height) {
        if (m_noRepaint)
            return null;
        else
            return super.createImage(_width, _height);
    }    

    /**
     * This closes the window without saving. Components are released and the listener is removed
     * before dispose, so the queue no longer refers to this frame.
     */
    public void disposeNoSave() {
        getQueueItemsView().makeComponentsAavailableForGC();
        queue_.removePropertyChangeListener(this);
        close();
        super.dispose();
        
    }
    


    /**
     * React to the change in the data object by updating the title.
     */
    public void propertyChange(PropertyChangeEvent ev) 
    { 
        updateTitle();        
    }

    /**
     * The title is rebuilt from the queue name and telescope whenever the queue is dirty, so a
     * rename shows up. When the queue is clean and the title carries no mark, it is left as is.
     * Example: name A, telescope T, dirty gives "Queue view: A (T) ** ".
     */
    public void updateTitle() {

        String title = getTitle();
        boolean dirty = toBeUpdated();
        if( dirty && !title.endsWith(dirtyString) ) {

            title = "Queue view: " +queue_.getName()+" ("+queue_.getTelescope()+")";
            setTitle(title+dirtyString);

        } else if(  !dirty && title.endsWith(dirtyString) ) {

            title = "Queue view: " +queue_.getName()+" ("+queue_.getTelescope()+")";
            setTitle(title);
        }
        else if(  dirty && title.endsWith(dirtyString) ) {

            title = "Queue view: " +queue_.getName()+" ("+queue_.getTelescope()+")";
            setTitle(title+dirtyString);
        }

    }

    /**
     * A view is dirty exactly when its queue's update flag is set.
     */
    public boolean toBeUpdated() {
        if (queue_.isUpdate()) return true;
        return false;
    }
 
    /**
     * This always returns one element, the id of this view's queue.
     */
    public long[] getSelectedOpenQueueIds() {
        long[] ids = new long[1];
        ids[0] = queue_.getId();
        return (ids);
    }
    

    /**
     * If one step throws ObjectIOException, the steps after it are skipped and the error is only
     * logged.
     */
    protected void buildMenu() {
        try {
            buildFileMenu();
            buildEditMenu();
            buildOBsMenu();
            addSomeMenus();
        } catch(ObjectIOException e) {
            stdlog_.error(e);
        }
    }

    /**
     * If building the options menu throws, the DO_NOTHING_ON_CLOSE setting and the window listener
     * below are never installed.
     */
    protected void addSomeMenus() throws ObjectIOException {
        // With the mask tracker enabled, the readme and ephemeris menus are left out.
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            createReadmeMenu(getQueueItemsView().getView());
            createEphFileMenu(getQueueItemsView().getView());
        }
        createReportsMenu(getQueueItemsView().getView());
        createFCPrintMenu(getQueueItemsView().getView());

        if (optionsSetup()){
            optionsMenu_ = new JMenu("Options");
            buildOptionsMenu();
            menuBar.add(optionsMenu_);
            setJMenuBar(menuBar); 
        }

        // The frame never closes on its own. It is disposed only when closeQueue() returns true,
        // which the Cancel answer prevents.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        wl = new WindowAdapter(){
          public void windowClosing(WindowEvent e){
              if ( closeQueue() ) {
                  disposeNoSave();
                  getQueueItemsView().makeComponentsAavailableForGC();
              }
          }
        };
        addWindowListener(wl);
    }


    /**
     * Create a menu for the various actions relative to this view
     */
    public void buildFileMenu() {

        /**
         * Ask for a revert, which is a destructive action
         */
        reloadQueueMenuItem = fileMenu.add( new ReloadQueueAction(this, "Revert"));
        // Keyboard shortcuts: Ctrl+R reverts, Ctrl+W closes, Ctrl+S saves.
        reloadQueueMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        /**
         * Ask for closing the current queue, which also ask if the queue has to 
         * be saved
         */
        closeQueueMenuItem = fileMenu.add(new CloseQueueAction(this, "Close"));

        fileMenu.addSeparator();
        /**
         * Ask for saving the queue
         */
        saveQueueMenuItem = fileMenu.add( new SaveQueueAction(this, "Save"));
        /**
         * Ask for a different name and save
         */
        saveAsQueueMenuItem = fileMenu.add( new SaveAsQueueAction(this, "Save As"));
        fileMenu.add(
            new ExportBOAction(
                Media.DBASE,
                getQueueItemsView().getView(),
                "Export...",
                true,
                true));
        fileMenu.addSeparator();        
        /**
         * Show the summary table
         */
        summaryQueueMenuItem = fileMenu.add(new SummaryAction(this));
        // The Summary and Print actions have empty bodies, so their items are shown disabled.
        summaryQueueMenuItem.setEnabled(false);
        fileMenu.addSeparator();

        /**
         * Print the table of the OBs
         */
        JMenuItem printDetailedAreaMenuItem = fileMenu.add( new PrintAction(this) );
        printDetailedAreaMenuItem.setEnabled(false);
        /*
         * Set the accelerator for the Close menu
         */
        closeQueueMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
        closeQueueMenuItem.setMnemonic(KeyEvent.VK_Y);
        
        saveQueueMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
         saveQueueMenuItem.setMnemonic(KeyEvent.VK_U);
        }
    
    public void buildEditMenu() {
        /**
         * Select All OBs
         */
        selectAllMenuItem = editMenu.add(new SelectAllAction(this));
        // The final false makes the shortcut fire on key press, not release.
        selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK, false));
    }

    public void finalize() throws Throwable {
        System.out.println("FINALIZE - - ot.gui.QueueView - - FINALIZE");
        super.finalize();
    }

    /**
     * Replace the current Queue with a new one
     */
    public void setQueue(Queue newQueue) throws SQLException {
        queue_ = newQueue;
        getQueueItemsView().updateView(newQueue);
        getQueuePropertiesView().setObject(newQueue);
    }

    public void clearQueue() {
        getQueueItemsView().removeAllOBs();
    }

    /**
     * The OBs and Reload OB menus are emptied first, so rebuilding does not duplicate their items.
     * buildOBsMenu() then creates a fresh Reload OB submenu.
     */
    public void reinitOBsMenu() {
        if(OBsMenu != null)
            removeMenuItems(OBsMenu);
        if(reload != null)
            removeMenuItems(reload);
        buildOBsMenu();
    }

    public void reinitFCPrintMenu(){
        if(printFCMenu != null)
            removeMenuItems(printFCMenu);
        if(saveFCMenu != null)
            removeMenuItems(saveFCMenu);
        createFCPrintMenu(getQueueItemsView().getView());
    }

    
    /**
     * Create a menu for the OB manipulation
     */
    protected void buildOBsMenu() {

        // addFirstItems() must run before addLastItems(), which sets the accelerator on
        // removeMenuItem created there.
        addFirstItems();             
        addMoveItems();        
        addLastItems();
    }

    /**
     * This is the same menu without Move Up and Move Down.
     */
    protected void buildOBsMenuNoMove() {
        addFirstItems();
        addLastItems();
    }

    
    private void addLastItems() {
        queueForExecutionMenuItem = OBsMenu.add(getQueueItemsView().getExecutionAction());
        queueForExecutionMenuItem.setText("Execution Sequence");
        
        OBsMenu.add(getQueueItemsView().getExportAction());
        if (AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")){
            OBsMenu.add(getQueueItemsView().getDumpAdpAdmDataAction());
        }

        OBsMenu.add(getQueueItemsView().getObHistoryAction());
        removeMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
                removeMenuItem.setMnemonic(KeyEvent.VK_Z);

        queueForExecutionMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
                queueForExecutionMenuItem.setMnemonic(KeyEvent.VK_G);
    }

    private void addFirstItems() {
        reload = new JMenu("Reload OB");
        reload.add(new ReloadOBAction(getQueueItemsView().getView(),true,"All"));
        reload.add(new ReloadOBAction(getQueueItemsView().getView(),false,"Selected"));
        OBsMenu.add(reload);

        // With the mask tracker enabled, displayMenuItem and commentMenuItem are never assigned,
        // and removeMenuItem is the only item from this method.
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")){
            displayMenuItem = OBsMenu.add(getQueueItemsView().getDisplayAction());
        }

        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")){
            commentMenuItem = OBsMenu.add(getQueueItemsView().getOpenCommentsAction());
        }
    
        removeMenuItem = OBsMenu.add(getQueueItemsView().getRemoveAction());

    }
    
    private void addMoveItems() {
        moveUpMenuItem = OBsMenu.add(getQueueItemsView().getMoveUpAction());
        moveDownMenuItem = OBsMenu.add(getQueueItemsView().getMoveDownAction());
        moveUpMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        moveUpMenuItem.setMnemonic(KeyEvent.VK_R);
        moveDownMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        moveDownMenuItem.setMnemonic(KeyEvent.VK_P);
    } 

    /**
    * Setup of menu configuration.
    * @return true on success.
    */
    protected boolean optionsSetup(){
        // read the param file saved in the options dir.
        // in case of file not found create an empty file and add to OHSConfig.
        OHSConfig config = OHSConfig.getInstance();
        AppConfig appConfig = AppConfig.getAppConfig();
        
        try{
            String optionDir = appConfig.getOptionDir();
            if(optionDir == null || optionDir.length() <= 0)
                return false;

            String fileName = config.getValue(getOptionsKeyword());
            if(fileName == null || fileName.length() <= 0)
                return false;
                            
            userConfigFile_ = optionDir + File.separator + fileName;
            config.addParamfile(userConfigFile_);
        } catch(Exception e){
            if(userConfigFile_ == null)
                return false;
            // An existing file that fails to load is left untouched.
            if(new File(userConfigFile_).exists()) {
                stdlog_.error("File: "+userConfigFile_+" could not be loaded.");
                return false;
            }
            stdlog_.info("File: "+userConfigFile_+" does not exist.");
                // In this case create the file and add this to config.
                try{
                    PrintWriter out = new PrintWriter(
                        new FileWriter(userConfigFile_));
                    out.println("");
                    out.close();
                    stdlog_.info("File: "+userConfigFile_+" created.");
                    config.addParamfile(userConfigFile_);
                } catch(FileNotFoundException e1){
                    return false;
                } catch(NotASCIIException e2){
                    return false;
                } catch(IOException e3){
                    return false;
                }
            }

        return true;
    }

    
    /**
    * Setup of menu configuration.
    */
    private void buildOptionsMenu() throws ObjectIOException {
        SaveConfigAction    confAction_;
        DelConfigAction     delConfigAction_;
            confAction_ = new SaveConfigAction( this, optionsMenu_,
                                                null,
                                                QueueItemsBView.colPanel_,QueueItemsBView.sortPanel_,
                                                CONFIG_KEYWORD, // key of GTreeNode in config
                                                userConfigFile_, // name of param file
                                                "Save settings",
                                                true);
            optionsMenu_.add(confAction_);

            confAction_ = new SaveConfigAction( this, optionsMenu_,
                                                null,
                                                QueueItemsBView.colPanel_,QueueItemsBView.sortPanel_,
                                                CONFIG_KEYWORD, // key of GTreeNode in config
                                                userConfigFile_, // name of param file
                                                DEFAULT_REQUEST,
                                                true);
            optionsMenu_.add(confAction_);

            delConfigAction_ = new DelConfigAction(this,optionsMenu_,
                                                CONFIG_KEYWORD, // key of GTreeNode in config
                                                userConfigFile_, // name of param file
                                                "Delete Settings",
                                                true);
            delConfigAction_.setMenuMap(confAction_.getMenuMap());
            optionsMenu_.add(delConfigAction_);
            
            optionsMenu_.addSeparator();
            confAction_.addMenus(CONFIG_KEYWORD);
            confAction_.applyDefault("QUEUEVIEW.CONFIG.MENUDEFAULT");
    
    
        menuBar.add(optionsMenu_);
    }

    /**
     * The node must have "cols", "rows" and "sort" children. ConfigValuesAction applies only cols
     * and sort.
     */
    ActionSuperclass getMenuSetUpFromConfig(GTreeNode menu, String menuName) {
        GTreeNode colWidgets = menu.getChild("cols"); // column names and of show
                                                // columns
        GTreeNode rowWidgets = menu.getChild("rows"); // name order and width rows positions
        GTreeNode sortWidgets = menu.getChild("sort"); // names order and sorting rows
        ConfigValuesAction action = new ConfigValuesAction(this,this, menuName,
                colWidgets, rowWidgets, sortWidgets);

        return action;
    }

    /**
     * Return true if the status is in the list of status 
     * considered as not queueable OBs. 
     * @param idx status index
     * @return true if the status is in the list of status 
     * considered as not queueable OBs. 
     */
    public static boolean isNotQueueableStatus(int idx) {
        String status = CalibrationBlock.getStatusCode(idx);
        
        return isNotQueueableStatus(status);
    }
    
    /**
     * Return true if the status is in the list of status 
     * considered as not queueable OBs. 
     * @param label status label
     * @return true if the status is in the list of status 
     * considered as not queueable OBs. 
     */
    public static boolean isNotQueueableStatus(String label) {
        for(int i=0; i<notQueueableStatus.length; i++){
            if (label.equals(notQueueableStatus[i]))
                return true;
        }
        return false;
    }

    /**
     * Update the in-memory queue.
     */
    public void updateQueue(){
        getQueuePropertiesView().updateQueue();
    }
    
    
    /**
     * Change he status of the list of OBs for the current Queue.
     * @param OBIDs list of selected OBs.
     * @param statusIndex selected options index.
     */
    public static void markStatus(long[] OBIDs, int statusIndex)
            throws ObjectNotFoundException, ObjectIOException {
        ObjectManager objMgr = ObjectManager.getObjectManager();

        boolean obDequeueRequired = isNotQueueableStatus(statusIndex);
        if (obDequeueRequired) {
            // remove the OBs from all Queues in the DB, preserving
            // the status field of the OB.
            deleteQueuesReference(OBIDs);
        }

        // reset the OB status
        QueueManager.updateOBs(OBIDs, CalibrationBlock.getStatusCode(statusIndex), null, null);

        for (int j = 0; j < OBIDs.length; j++) {
            // update the in-memory objects as well
            if (objMgr.isInRegistry(OBIDs[j])) {
                // The OB is in memory
                Class c = Config.getCfg().getClassFromId(Config.getCfg().uniqueToTableId(OBIDs[j]));
                CalibrationBlock cb = (CalibrationBlock)objMgr.
                        getBusObj(Media.DBASE,OBIDs[j], c); 
    
                cb.setStatus(CalibrationBlock.getStatusCode(statusIndex));
            }

        }
    }
    
    /**
     * Change the status of the readme of the given observing run.
     * 
     * @param obsRun the observing run to match.
     * @param index selected options index.
     * @throws ObjectIOException ObjectIOException
     * @throws ObjectNotFoundException ObjectNotFoundException
     * @throws IOException IOException
     */
    public static void markReadmeStatus(ObservingRun obsRun, int index) 
    throws ObjectIOException, ObjectNotFoundException, IOException 
    {
	String status = Readme.statusValues_.getValueFromIndex(index);
        OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
        Readme readme = persistence.populateReadmeFile(Media.DBASE, obsRun);
        obsRun.setReadme( readme );
        
	// reset the readme status
	persistence.setReadmeFileStatus(Media.DBASE, status, obsRun.getId());

        //
        // now update any open OT View
        //

        Vector queueViews = OTViewManager.getOTViewMgr().getQueueViews();
	for (int i = 0; i < queueViews.size(); i++) 
        {
		QueueView view = (QueueView) queueViews.elementAt(i);
	    QueueItemsBView bView = view.getQueueItemsBView();
	    
	    bView.refreshReadmeStatus( 
                Config.getCfg().uniqueToTableId(obsRun.getId()), status );
	}        
    }

    /**
     * For all queues in the OTViewMgr remove the OBs from the queue and update
     * the queue in the DB as well.
     * @param selectedOBsId OBs Ids
     */
    public static void deleteQueuesReference(long[] selectedOBsId) 
        throws ObjectIOException 
    {
        Vector queueViewMgrVector = OTViewManager.getOTViewMgr().
        getQueueViews();
        for (int i=0; i<queueViewMgrVector.size();i++) {
            QueueView mgr = (QueueView) queueViewMgrVector.elementAt(i);
            Queue queue = mgr.getQueue();
            boolean update = queue.isUpdate();
            mgr.getQueueItemsBView().removeOBs(selectedOBsId);
            
            // need to set the update to it's original state because
            // adding and removing OBs through the Buitable views set 
            // queue.setUpdate(true)
            queue.setUpdateAndFire(update);

        }
        
        // This will clear the selected OBs from ALL queues in the DB
        QueueManager.removeOBsFromAllQueues(selectedOBsId);
    }

    public BusinessObject getDisplayedObject() {
        return queue_;
    }    
    
    /**
     * This view must be in the OTViewManager list. If it is not, indexOf gives -1 and
     * forgetQueue() throws.
     */
    public void closeQueueWithoutSaving(){
        OTViewManager otMgr = OTViewManager.getOTViewMgr();
        int index = otMgr.getQueueViews().indexOf(this);
        forgetQueue(index);
    } 
    
    /**
     * A dirty queue needs confirmation. Only Yes reverts; No, or closing the dialog, keeps the
     * changes. A clean queue is reloaded quietly. Only a change in item count counts as an outside edit; e.g.
     * 12 items before and 12 after returns null without refreshing. A view missing from the
     * manager keeps an old size of 0, so any non-empty clean queue counts as changed.
     */
    public Queue reloadQueue(){
        /**
         * Get the OT view manager to get access to the queue views
         */
        OTViewManager otViewMgr = OTViewManager.getOTViewMgr();
        int index = otViewMgr.getQueueViews().indexOf(this);
        boolean reload = toBeUpdated();
        int n;
        int oldQueueSize_ = 0;
        
        if(index != -1){
            if( reload ){
                String message = "Queue '"+getQueue().getName()+"' was modified. \n"+
                "All changes will be lost.";
                message += " Are you sure?";

                n = JOptionPane.showConfirmDialog(null,message,"Revert",
                        JOptionPane.YES_NO_OPTION);

                if (n != JOptionPane.YES_OPTION) {
                    return null;
                }
            } else {
                oldQueueSize_ = queue_.getSize();
                queue_.setUpdate(false);
            }
            
        }
        
        try {
            ObjectManager objMgr = ObjectManager.getObjectManager();
            // The class passed must match the queue's subtype. The lines below read the size from
            // queue_ itself.
            if (queue_ instanceof MaskQueue) 
            {
                objMgr.refreshBusObj(
                        Media.DBASE, 
                        queue_.getId(), 
                        MaskQueue.class);
            }
            else 
            {
                objMgr.refreshBusObj(
                        Media.DBASE, 
                        queue_.getId(),
                        Queue.class);
            }
            
            if( !reload && oldQueueSize_ != queue_.getSize()){
                String message = "Queue '"+getQueue().getName()+"' was modified by another user.\n\n" +
                        "The queue will be reverted with those modifications.";
                JOptionPane.showMessageDialog(null,message,"Warning",JOptionPane.WARNING_MESSAGE);
            }
            else if( !reload ){
                queue_.setUpdate(false);
                return null;
            }
            
            queue_.fireNameEvent();
            oldQueueSize_ = queue_.getSize();
            queue_.setSize(oldQueueSize_);
            queue_.setUpdate(false);
            
            // This pushes the refreshed queue into the items and properties views.
            setQueue(queue_);
            
        } catch (ObjectNotFoundException ex) {
            JOptionPane.showMessageDialog(null,"An error occured while loading the Queue",
                    "I/O Error",JOptionPane.WARNING_MESSAGE);
            ex.printStackTrace();
            
        } catch (ObjectIOException ex) {
            JOptionPane.showMessageDialog(null,"An error occured while loading the Queue",
                    "I/O Error",JOptionPane.WARNING_MESSAGE);
            ex.printStackTrace();
            
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(null,"An error occured while loading the Queue",
                    "I/O Error",JOptionPane.WARNING_MESSAGE);
            ex.printStackTrace();
        }
        
        /** return the newly loaded queue instance */
        return queue_;
    }
    
    
    /**
     * updateQueue() runs first so pending property edits count toward the dirty check. OK_OPTION
     * has the same value as YES_OPTION. Cancel returns false and keeps the window open. A view
     * missing from the manager list is not asked about and returns true.
     */
    public boolean closeQueue(){
        OTViewManager otMgr = OTViewManager.getOTViewMgr();
        int n;
        int index = otMgr.getQueueViews().indexOf(this);
        updateQueue();
        if(index != -1){
            if( toBeUpdated() ){
                String message = "Queue "+ queue_.getName()+" was modified,\n"+
                "Do you want to save the changes before closing?";

                n = JOptionPane.showConfirmDialog(null,message,"Save Changes",
                        JOptionPane.YES_NO_CANCEL_OPTION);
                ObjectManager objMgr = ObjectManager.getObjectManager();
                if ( n == JOptionPane.OK_OPTION) {
                    try{
                    // The flags and order state are cleared only after a successful store, and the
                    // view is forgotten after that.
                    objMgr.putBusObj(queue_);
                    queue_.setUpdate(false);
                    queue_.setIsNew(false);
                    getQueueItemsView().setOrderDirtyFlag(false);
                    forgetQueue(index);
                    }catch(ObjectNotFoundException e){
                        JOptionPane.showMessageDialog(this, "An error occured while saving the Queue",
                            "I/O Error",JOptionPane.ERROR_MESSAGE);
                        return false;
                    }catch(ObjectIOException e1){
                        JOptionPane.showMessageDialog(this, "An error occured while saving the Queue",
                                "I/O Error",JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                if (n == JOptionPane.CANCEL_OPTION || n == JOptionPane.CLOSED_OPTION) return false;
                if (n == JOptionPane.NO_OPTION) {
                    forgetQueue(index);
                }
            }else{
                forgetQueue(index);
            }

        }
        return true;
    }

    protected void setQueueItemsView(QueueItemsBView queueItemsView) {
        queueItemsView_ = queueItemsView;
    }
    public QueueItemsBView getQueueItemsView() {
        return queueItemsView_;
    }

    /**
     * Select all the OBs entry in the Table view
     */
    private static class SelectAllAction extends AbstractAction {
        private final QueueView queueView;

        SelectAllAction(QueueView queueView) {
            super("Select All");
            this.queueView = queueView;
        }

        /**
         * This selects rows 0 to rowCount-1. With an empty table the end is -1, which the standard
         * selection model ignores.
         */
        public void actionPerformed(ActionEvent ev) {

            ListSelectionModel lsm = 
                queueView.getQueueItemsView().getView().getTable().getTable().getSelectionModel();
            lsm.addSelectionInterval(
                0,
                queueView.getQueueItemsView().getView().getTable().getRowCount() - 1);

        }
    }

    /**
     * Print the detailed area of the OBs table
     */
    private static class PrintAction extends AbstractAction {
        private final QueueView queueView;

        PrintAction(QueueView queueView) {
            super("Print Detailed area...");
            this.queueView = queueView;
        }

        public void actionPerformed(ActionEvent ev) {
        }
    }

    /**
     * Show the summary table for the queue as a TableBView
     */
    private static class SummaryAction extends AbstractAction {
        private final QueueView queueView;

        SummaryAction(QueueView queueView) {
            super("Summary...");
            this.queueView = queueView;
        }

        public void actionPerformed(ActionEvent ev) {
        }
    }

    protected static class ExportAction extends AbstractAction 
    {
        private final QueueView queueView;

        ExportAction(QueueView queueView) {
            super("Export...");
            this.queueView = queueView;
        }

        public void actionPerformed(ActionEvent ev) {
        }
    }

    /**
     * colPanel_ and sortPanel_ are static in QueueItemsBView, so applying a configuration affects
     * every open queue view. rowNames_ is kept but never applied.
     */
    public static class ConfigValuesAction extends ActionSuperclass {

        // nodes with all information on menu in this buitable view.
        GTreeNode colNames_; 
        GTreeNode rowNames_; 
        GTreeNode sortNames_; 
        private final QueueView queueView;
        
        public ConfigValuesAction(QueueView queueView, JFrame repBrowserView, 
                                    String name,
                                    GTreeNode colNames, GTreeNode rowNames, GTreeNode sortNames) {
            super(repBrowserView, name);
            this.queueView = queueView;
            colNames_ = colNames;
            rowNames_ = rowNames;
            sortNames_ = sortNames;
        }

        public final void actionPerformedImpl(ActionEvent ev){
            QueueItemsBView.colPanel_.setValueWidgets(colNames_);
            QueueItemsBView.sortPanel_.setValueWidgets(sortNames_);
        }
    }
}
