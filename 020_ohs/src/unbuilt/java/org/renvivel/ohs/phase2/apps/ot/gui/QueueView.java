package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.RepaintManager;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.dfs.phase2.Readme;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public class QueueView 
        extends JFrame
        implements PropertyChangeListener,QueueContainer, ObjectSelector
{
    private static final long serialVersionUID = 1L;

    public static final String cvsID_ = 
        "$Id: QueueView.java,v 1.85 2012/07/11 10:34:04 jdoe Exp $";

    /**
     * The logging static log4j instance
     */
    protected static final Logger LOG = Logger.getLogger(QueueView.class);
    
    
    /**
     * Title suffix of a modified queue and the preferences key suffix
     */
    protected static final  String dirtyString  = " *A* ";
    /**
     * This suffix is appended to widget labels to build the preference keys for the column panel.
     */
    private String COL_PANEL_PREF               = "columnQueue";
 
    private boolean m_noRepaint                 = false;

    /**
     * Used to handle the window closing.
     */
    private WindowAdapter wl                    = null;
    
    /**
     * Stores teh action that loads the columns widgets 
     */
    private ActionSuperclass actionMenuDefault_;
    
    /**
     * The string to save the default columns. 
     */
    protected final String DEFAULT              = "default";
    protected final String DEFAULT_REQUEST      = "Save As Default"; 
    
    /**
     * The Observing Block representation panel
     */
    protected OBTreeView obTreeView_ = null;

    /**
     * The OB values view
     */
    protected QueueItemsBView queueItemsView_ = null;

    /**
     * The Queue to be represented
     */
    protected Queue queue_ = null;

    /**
     * The Queue properties GUI
     */
    protected QueuePropertiesView queuePropertiesView_ = null;

    /**
     * The minimum width and height we should leave between the screen edges and the window
     */
    protected static final int BORDER_WIDTH_ = 30;
    protected static final int BORDER_HEIGHT_ = 30;
    
    /**
     * Handle the menu items for the View
     */
    protected QueueViewMenuItems menuItems;

    /**
     * This is the standard constructor for the class.
     *
     * @param newQueue
     */
    public QueueView(Queue newQueue)
    {
        // newQueue must not be null; its name is read here before anything else is set up.
        super( newQueue.getName() );

        ImageIcon lockedIcon = OTAppConfig.getAppConfig().getQueueIcon();
        setIconImage( lockedIcon.getImage() );
        
        initQueueView( newQueue );                 
        
        setName( "winQueueView" );                
    }

    /**
     * Read the default columns from preferences and call them.
     * @param dbbView
     */
    private void setDefaultSettings( DbbView dbbView) {
        Preferences prefs = Preferences.userNodeForPackage(QueueView.class);
        DbbPanel colPanel = dbbView.getColumnsPanel();
        setDefaults (prefs, colPanel, COL_PANEL_PREF );
    }
    
    
    /**
     * Save the default columns to the Java Preferences 
     * @param dbbView
     */
    public void saveDefaults(DbbView dbbView){
        Preferences prefs = Preferences.userNodeForPackage(QueueView.class);
        DbbPanel colPanel = dbbView.getColumnsPanel();
        savePanelConf (colPanel, COL_PANEL_PREF, prefs );
    }
    
    
    /**
     * Set Default widget values
     * @param prefs
     * @param panel
     * @param type
     */
    private void setDefaults (Preferences prefs, DbbPanel panel, String type){
        DbbWidget[] widgetList = panel.getAllWidgets();
        String name =""; 
        String newValue = "";
        for (int i = 0; i < widgetList.length; i++) {
            DbbWidget widget = widgetList[i];
            // The preference key is the widget label followed by the panel type, for example label
            // "Name" gives "NamecolumnQueue". Widgets that share a label share a key.
            name = widget.getLabel().getText() + type;
            String value = widget.get();
            // The widget's current value is the fallback, so with no stored entry the widget keeps
            // its value; the action still fires.
            newValue = prefs.get(name, value);
            widget.set (newValue); 
            widget.fireDbbWidgetAction();
        }
    }
    
    /**
     * Save Widget values
     * @param colPanel
     * @param panelType
     * @param prefs
     */
    private void savePanelConf (DbbPanel colPanel, String panelType, Preferences prefs ) {
        DbbWidget[] widgetList = colPanel.getAllWidgets();
        String name = ""; 
        
        for (int i = 0; i < widgetList.length; i++) {
            DbbWidget widget = widgetList[i];
            name = widget.getLabel().getText() + panelType;
            String value = widget.get();
            // Preferences.put throws if the key or value is null or too long. A widget whose get()
            // returns null would abort the save of the remaining widgets.
            prefs.put( name, value );
        }
    }
    
    /**
     * Create all the components for this QueueView ie the OB representations, the SQL Panels 
     * and the Queue properties panel.
     *
     * @param newQueue
     */
    protected void initQueueView(Queue newQueue)
    {
        //Store the new values in the data members
        newQueue(newQueue);
        
        //Build the QueuePropertiers view
        setQueuePropertiesView( new QueuePropertiesView(newQueue));
 
        //Create the OBTressTableView for the Observing Block hierarchical representation
        obTreeView_ = new OBTreeView();
        
        //Create the DbbView that containst the SQL Panels and the OBTable.
        queueItemsView_ = QueueItemsBView.createNormalQueue( newQueue, 
                obTreeView_);
        // createView needs queuePropertiesView_, obTreeView_ and queueItemsView_ already set, so
        // these three must be built first.
        createView();
            
        // Set the widget default values
        setDefaultSettings(queueItemsView_.getDbbView() );
        
        //Save the default columns when a query terminates
        queueItemsView_.getDbbView().addQueryTerminatedListener( new QueryTerminatedListener() );
             
        //Build the Menu items
        menuItems = new QueueViewMenuItems( this,
                getQueueItemsView().getView(),
                getQueueItemsView().getView().getJTable(),
                getQueueItemsView(),
                getQueueItemsView().getView()); 
               
        menuItems.buildCompleteMainMenu();
        
        //Build the table pop up menu
        menuItems.buildMenu( queueItemsView_.getView().getJTable());

        //Select All and query in order to load all queue OB's by default
        queueItemsView_.getDbbView().sqlStartAction( null );

        //Set the Queue View title
        setTitle(queue_.getName() + " (" + queue_.getTelescope() + ")");
        
        // Set default prefs
        ActionSuperclass actionMenuDefault = getActionMenuDefault();
        // actionMenuDefault_ is only set by setActionMenuDefault; when nothing has set it, no
        // default menu setup is applied.
        if (actionMenuDefault != null){
            actionMenuDefault.actionPerformedImpl( new ActionEvent(actionMenuDefault, 0, "") );           
        }
        // Closing is handled by closeQueue so the user can be asked to save; DO_NOTHING stops
        // Swing from hiding the frame on its own.
        setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
        wl = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeQueue();
            }
        };
        addWindowListener( wl );
        
    }
    
    /**
     * Save the default columns when a query has terminated.
     */
    private class QueryTerminatedListener implements DbbQueryTerminatedListener
    {
        public void queryTerminatedAction( DbbQueryTerminated ev ){
            // Every finished query writes the current column settings back, so the last used
            // columns become the next default.
            saveDefaults (queueItemsView_.getDbbView() );
        }
    };

    
    /**
     * Set a new Queue
     *
     * @param newQueue
     */
    protected void newQueue(Queue newQueue)
    {
        queue_ = newQueue;
        // The view listens for every property change on the queue to keep the dirty marker in the
        // title current.
        queue_.addPropertyChangeListener(this);
    }

    /**
     * The basic constructor for the class.
     */
    public QueueView()
    {
    }

    /**
     * Set the QueuePropertiesView
     *
     * @param view
     */
    protected void setQueuePropertiesView(QueuePropertiesView view)
    {
        queuePropertiesView_ = view;
    }

    /**
     * This method is called to make the current QueueView etc available for garbage collection.
     * 
     * @param index
     */
    protected void forgetQueue(int index) {
        // The index must be the current position of this view in the OTViewManager list; the view
        // is removed first, then disposed, and only then is the queue dropped from the object
        // manager cache.
        OTViewManager otMgr = OTViewManager.getOTViewMgr();
        otMgr.getQueueViews().removeElementAt(index);
        disposeNoSave();
        
        ObjectManager objMgr = ObjectManager.getObjectManager();
        // queue_ is still readable here because disposeNoSave only detaches the listener and does
        // not clear the field.
        Class<? extends StorableObject> c = 
               Config.getCfg().getClassFromQueueId(queue_.getId());
        objMgr.forgetBusObj(Media.DBASE, getQueue().getId(), c);
    }

    /**
     * This method creates the panel, whixh holds the Properties view and ths top part 
     * of the window 
     */
    protected void createView()
    {
        //Main panel for the QueueView
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());

        //The tables info is on the top and the tree at the bottom
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                getQueueItemsView().getOuterPanel(), obTreeView_);
                
        //The Title/Properties on the top
        content.add(getTitlePanel(), BorderLayout.NORTH);
        content.add(splitPane, BorderLayout.CENTER);
        getContentPane().add(content, BorderLayout.CENTER);

        LOG.debug("!!!!!!!!!!!!!! >>>>>>>>>>>>> Preferred Size = " + queuePropertiesView_.getMinimumSize() );
        
        //Get the screen dimensions
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        //Allow the properties panel to shrink to a small height
        queuePropertiesView_.setMinimumSize( new Dimension(0, 10));
        
        // Integer division happens first: a 1920 wide screen gives 1920/3*2 = 1280, and a height
        // of 1080 gives 1080/8*7 = 945.
        int frame_width = screen.width/3 * 2;
        int frame_height = screen.height/8 * 7;
        Dimension window = new Dimension( frame_width, frame_height);
        // The divider is placed at half the frame height; for example, frame_height 700 gives
        // (700/4)*2 = 350. Integer division can lose a few pixels.
        splitPane.setDividerLocation ( (frame_height/4)*2); 
        
        // Resize the frame dimensions
        setSize(window);
             
        //Compute the window position, keeping it inside the screen borders
        int x = 5 * screen.width / 7 - window.width / 2;
        if (x + window.width > screen.width)
            x = screen.width - window.width;
        if (x < BORDER_WIDTH_)
            x = BORDER_WIDTH_;        
        // The window is centred vertically at one third of the screen height and kept between the
        // bottom edge and the 30 pixel top border. For example, on a 1080 high screen, 360 - 472 =
        // -112 becomes 30.
        int y = (screen.height / 3) - (window.height / 2);
        if (y + window.height > screen.height)
            y = screen.height - window.height;
        if (y < BORDER_HEIGHT_)
            y = BORDER_HEIGHT_;
         LOG.debug("!!!!!!!!!!!!!!!!! >>>>>>>>>>>>>>>> Minimum devider location " + splitPane.getMinimumDividerLocation() );
 
        //Move the window to the computed position
        setLocation(x, y);

        // The frame becomes visible during construction, before the menus are built and before the
        // first query starts.
        setVisible(true);
    }

    /**
     * Get the title panel
     *
     * @return
     */
    protected JPanel getTitlePanel()
    {
        return getQueuePropertiesView();
    }

    /**
     * Append a list of OBs to the current QueueView
     *
     * @param selectedOBIDs
     */
    public void appendOB(List<Integer> selectedOBIDs)
    {
        getQueueItemsView().appendOBs(selectedOBIDs);
    }
    
    /**
     * This method updates the current view with the given queue.
     * 
     * @param newQueue
     */
    public void updateView(Queue newQueue)
    {
        if ( queue_ != null ){
            // The listener is taken off the old queue first, so it no longer updates this window's
            // title.
            queue_.removePropertyChangeListener(this);
        }
        newQueue(newQueue);
        queuePropertiesView_.setObject(newQueue);
        getQueueItemsView().setQueue( queue_);

        //Set the Queue View title
        setTitle(queue_.getName() + " (" + queue_.getTelescope() + ")");
    }

    /**
     * Get the embeded QueueProperties object
     *
     * @return
     */
    public QueuePropertiesView getQueuePropertiesView()
    {
        return queuePropertiesView_;
    }

    /**
     * Get the current Queue
     *
     * @return
     */
    public Queue getQueue()
    {
        return queue_;
    }

    /**
     * Get the parent Frame
     *
     * @return
     */
    public JFrame getParentFrame()
    {
        return this;
    }

    /**
     * Stops further repainting of the QueueView.
     */
    public void close()
    {
        // Once set, createImage returns null, so Swing gets no new offscreen images for this
        // frame. The getOffscreenBuffer call asks the RepaintManager for its buffer at the current
        // frame size.
        m_noRepaint = true;
        Dimension d = getSize();
        RepaintManager.currentManager(this).getOffscreenBuffer(this, d.width, d.height);
    }

    /**
     * Returns no image once the view has been closed.
     *
     * @param _width
     * @param _height
     * @return
     */
    public Image createImage(int _width, int _height)
    {
        // After close() this returns null rather than an image; callers of createImage must cope
        // with null.
        if (m_noRepaint)
            return null;
        return super.createImage(_width, _height);
    }

    /**
     * To be used only after the JFrame of the queueview is closed to be confident that
     * every component of the queuview can be safely garbage collected.
     */
    public void disposeNoSave()
    {
        //Get hem out !
        getQueueItemsView().makeComponentsAavailableForGC();
        queue_.removePropertyChangeListener(this);
        close();
        super.dispose();
    }

    /**
     * This method is called by the Queue associated to the viewer
     *
     * @param ev
     */
    public void propertyChange(PropertyChangeEvent ev)
    {
        updateTitle();
    }

    /**
     * This method is responsable for keeping the window's title up to date.
     */
    public void updateTitle()
    {
        String title = getTitle();
        boolean dirty = toBeUpdated(); 
        // The title is always rebuilt from name and telescope, so a rename is picked up. The
        // suffix is added or removed according to the queue's update flag.
        if (dirty && ! title.endsWith(dirtyString) )
        {
            title = queue_.getName() + " (" + queue_.getTelescope() + ")";
            setTitle(title + dirtyString);
        } else if (!dirty && title.endsWith(dirtyString))
        {
            title = queue_.getName() + " (" + queue_.getTelescope() + ")";
            setTitle(title);
        } else if (dirty && title.endsWith(dirtyString))
        {
            title = queue_.getName() + " (" + queue_.getTelescope() + ")";
            setTitle(title + dirtyString);
        }
    }

    /**
     * This method is used to determine if the current Queue need to be saved
     *
     * @return
     */
    public boolean toBeUpdated()
    {
        if ( queue_.isUpdate()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * @see ObjectSelector#getSelectedOpenQueueIds()
     */
    public long[] getSelectedOpenQueueIds()
    {
        // A queue view always reports exactly one selected queue: its own.
        long[] ids = new long[1];
        ids[0] = queue_.getId();
        return ids;
    }

    /* (non-Javadoc)
     * @see ObjectSelector#getDisplayedObject()
     */
    public ObsBlock getDisplayedObject()
    {
        return null;
    }
    
    /**
     * The finalizer
     */
    public void finalize() throws Throwable
    {
        LOG.info("FINALIZE - - ot.gui.QueueView - - FINALIZE");
        super.finalize();
    }

    /**
     * This method sets a new Queue in OT memory
     *
     * @param queue
     * @throws SQLException
     */
    public void setQueue(Queue queue) throws SQLException
    {
        // Unlike updateView, this swaps the queue without moving the property change listener, so
        // the title follows the old queue.
        queue_ = queue;
        getQueueItemsView().updateView( queue );
        getQueuePropertiesView().setObject(queue);
    }
    

    /**
     * Extract from the config the expected SetUp for the given menuName. At initialization the 
     * controler calls this method a number of times to provide the view with accessible menu 
     * setups that can be then called by the menus.
     *
     * @param menu
     * @param menuName
     * @return
     */
    ActionSuperclass getMenuSetUpFromConfig( GTreeNode menu, String menuName) {
    
        // A missing "cols", "rows" or "sort" child is passed on as returned by getChild.
        GTreeNode colWidgets = menu.getChild( "cols");
        GTreeNode rowWidgets = menu.getChild( "rows");
        GTreeNode sortWidgets = menu.getChild( "sort");

        ConfigValuesAction action = new ConfigValuesAction(this, menuName,  
                colWidgets, rowWidgets, sortWidgets);

        return action;
    }
    
    /**
     * This inner-class defines the action that applies the configured column and sort widget values
     */
    public class ConfigValuesAction extends ActionSuperclass
    {

        private static final long serialVersionUID = 1L;
        GTreeNode colNames_;
        GTreeNode rowNames_;
        GTreeNode sortNames_;

        /**
         * Constructor for the class
         *
         * @param repBrowserView
         * @param name
         * @param colNames
         * @param rowNames
         * @param sortNames
         */
        public ConfigValuesAction( JFrame repBrowserView, String name, GTreeNode colNames,
                                   GTreeNode rowNames, GTreeNode sortNames)
        {
            super( repBrowserView, name);
            colNames_ = colNames;
            rowNames_ = rowNames;
            sortNames_ = sortNames;
        }

        /**
         * The action implementation.
         *
         * @param ev
         */
        public final void actionPerformedImpl(ActionEvent ev)
        {
            // The row settings in rowNames_ are kept but never applied; only the column and sort
            // panels are set. Both panels are static fields of QueueItemsBView, so the change
            // affects them for every view.
            QueueItemsBView.colPanel_.setValueWidgets(colNames_);
            QueueItemsBView.sortPanel_.setValueWidgets(sortNames_);
        }
    }


    /**
     * Update the queue properties
     *
     */
    public void updateQueue () {
        getQueuePropertiesView().updateQueue();
    }

   
 
   
    /**
     * Mark a text file's status
     *
     * @param obsRun
     * @param index
     * @param schedId
     */
    public static void markReadmeStatus( ObservingRun obsRun, int index, Integer schedId) throws ObjectIOException, ObjectNotFoundException, IOException {
         
        // index selects an entry of Readme.statusValues_ and has to lie within that list, or get()
        // throws.
        String status = Readme.statusValues_.get(index);
        OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
        
        //Populate the readme file in the Observing Run
        Readme readme = persistence.populateReadmeFile( Media.DBASE, obsRun, schedId );
        obsRun.setReadme( readme );         
        persistence.setReadmeFileStatus( Media.DBASE, status, obsRun.getDbaseId());
        
        // Get the list of open QueueViews.
        String tableId;
        Vector<ObjectSelector> queueViews = OTViewManager.getOTViewMgr().getQueueViews();
        
        // Now refresh the readme status in all the open QueueViews
        for (int i = 0; i < queueViews.size(); i++)
        {
            // Every element of the view list is assumed to be a QueueView; any other
            // ObjectSelector there makes this cast throw ClassCastException.
            QueueView view = (QueueView) queueViews.elementAt(i);
            QueueItemsBView bView = view.getQueueItemsView();
            
            // Refresh the readme status of the row matching the observing run
            tableId = Config.getCfg().uniqueToTableId( obsRun.getId());
            bView.refreshReadmeStatus( tableId, status);
        }
    }    
        
    /**
     * Remove the given OBs from the open QueueViews and from all the Queues.
     *
     * @param selectedOBsId
     * @throws ObjectIOException
     */
    public static void deleteQueuesReference(Integer[] selectedOBsId) throws ObjectIOException 
    {
        // Get the list of open QueueViews.
        Vector<ObjectSelector> queueViewMgrVector = OTViewManager.getOTViewMgr().getQueueViews();

        // Now remove all the OebservingBlocks from the open QueueViews
        for (int i = 0; i < queueViewMgrVector.size(); i++)
        {
            QueueView mgr = (QueueView) queueViewMgrVector.elementAt(i);
            Queue queue = mgr.getQueue();
            // Keep the queue's update flag as it was before the removal
            boolean update = queue.isUpdate();
            mgr.getQueueItemsView().removeOBs(selectedOBsId);
            queue.setUpdateAndFire(update);
        }
        // Open views are updated first, then every queue, so each open view already has the OBs
        // removed when the manager runs.
        QueueManager.removeOBsFromAllQueues( selectedOBsId);
    }

    /**
     * Close the Queue and returns a boolean. If CANCEL is selected then it returns false and the
     * Queue stays open.
     *
     * @return
     */
    public boolean closeQueue()
    {
        // Is this Queue Open? 
        OTViewManager otMgr = OTViewManager.getOTViewMgr();
        // indexOf returns -1 when this view is not registered with OTViewManager; in that case
        // nothing is removed or disposed and the method still returns true.
        int index = otMgr.getQueueViews().indexOf(QueueView.this);

        // Update local values to queue manager
        updateQueue();
        
        boolean result = true; 
        if (index != -1)
        {
            // Is it "dirty"
            if (toBeUpdated())
            {
                String message = "Queue " + queue_.getName() + " was modified,\n" +
                                 "Do you want to save the changes before closing?";

                int n = JOptionPane.showConfirmDialog(null, message, "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
                
                ObjectManager objMgr = ObjectManager.getObjectManager();
                // 0 is JOptionPane.YES_OPTION. On a save failure the error is shown, the view
                // stays open and the close is refused.
                if (n == 0){
                    try{
                        objMgr.putBusObj(queue_ );
                        queue_.setUpdate( false );
                        queue_.setIsNew(false);
                        forgetQueue(index);
                    } catch (ObjectNotFoundException e) {
                        JOptionPane.showMessageDialog(QueueView.this,
                                "An error occured while saving the Queue",
                                "I/O Error",
                                JOptionPane.ERROR_MESSAGE);
                        result = false;
                    } catch (ObjectIOException e) {
                        JOptionPane.showMessageDialog(QueueView.this,
                                "An error occured while saving the Queue",
                                "I/O Error",
                                JOptionPane.ERROR_MESSAGE);
                        result = false;
                    }
                }
                // CANCEL, or closing the dialog itself (CLOSED_OPTION), keeps the view open and
                // returns false.
                if (n == JOptionPane.CANCEL_OPTION || n == JOptionPane.CLOSED_OPTION){
                    result = false;
                }else if ( n == JOptionPane.NO_OPTION ) {
                    forgetQueue(index);
                }
            }
            else
            {
                forgetQueue(index);
            }
        }
        OTMainView.getInstance().refreshQueueModel();
        return result;
    }

    /**
     * Close the active Queue without saving it.
     */
    public void closeQueueWithoutSaving()
    {
        // Is this Queue Open? 
        OTViewManager otMgr = OTViewManager.getOTViewMgr();
        int index = otMgr.getQueueViews().indexOf(QueueView.this);
        // No check for -1 here: if this view is not in the list, removeElementAt(-1) throws
        // ArrayIndexOutOfBoundsException before anything is disposed.
        forgetQueue(index);
    }

    
    public ActionContainer getActionContainer() {
        return null;
    }

	
	/**
	 * @param queueItemsView the queueItemsView_ to set
	 */
	protected void setQueueItemsView(QueueItemsBView queueItemsView) {
		this.queueItemsView_ = queueItemsView;
	}

	/**
	 * @return the queueItemsView_
	 */
	public QueueItemsBView getQueueItemsView() {
		return queueItemsView_;
	}

    /**
     * @return the actionMenuDefault_
     */
    public ActionSuperclass getActionMenuDefault() {
        return actionMenuDefault_;
    }

    /**
     * @param actionMenuDefault the actionMenuDefault_ to set
     */
    public void setActionMenuDefault(ActionSuperclass actionMenuDefault) {
        this.actionMenuDefault_ = actionMenuDefault;
    }

    /**
     * @return the wl
     */
    public WindowAdapter getWl() {
        return wl;
    }

    /**
     * @param wl the wl to set
     */
    public void setWl(WindowAdapter wl) {
        this.wl = wl;
    }

}
