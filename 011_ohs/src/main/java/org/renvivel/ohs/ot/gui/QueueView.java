package org.renvivel.ohs.ot.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.DelConfigAction;
import org.renvivel.ohs.apps.actions.ExportBOAction;
import org.renvivel.ohs.apps.actions.ReloadOBAction;
import org.renvivel.ohs.apps.actions.SaveConfigAction;
import org.renvivel.ohs.dbase.QueueManager;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.ot.actions.CloseQueueAction;
import org.renvivel.ohs.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.ot.actions.SaveAsQueueAction;
import org.renvivel.ohs.ot.actions.SaveQueueAction;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.NotASCIIException;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
* QueueView is a window which displays the contents of a queue,
* with menus for the queue and the OBs it contains.
*<p>
* @see Queue
*/
public class QueueView 
    extends MenuGroups 
    implements java.beans.PropertyChangeListener, QueueContainer  
{
    static private Category stdlog_ = 
	Category.getInstance(
			     QueueView.class
			     );

    /** RCS id. */    
    private static final String rcsid = "$Id: QueueView.java,v 1.86 2002/07/16 12:59:46 devuser Exp $";

    // Label to be placed in title bar to indicate update
    protected static final String dirtyString = " ** ";

    // Labels for the status readings
    public static final String [] markLabels = new String [] {
	"(P)artially defined",
	"(D)efined, after phase II",
	"(-)Rejected, OB verification failed",
	"(+)Accepted OB verified",
	"(Q)ueued for scheduling",
	"(I)nitiated, passed on to VCS",
	"(S)tarted ,after VCS stated execution",
	"(P)aused ,during execution",
	"(A)borted",
	"e(X)ecuted ,all exposures taken",
	"(M)ust repeat",
	"(V)erified, Passed Quality Control",
	"(!)Alarm, QC not passed",
	"(C)ompleted,passed quality control",
	"(R)eleased,data was distributed",
	"(K)ancelled"
    };
	
    // Status values corresponding to labels above
    public static final String [] markStatus = new String [] {
	"P","D","-","+","Q","I",
	"S","p","A","X","M","V",
	"!","C","R","K"
    };

    // Status which X-OHS considers not queueable.  E.g. Rejected by Phase II.
    public static final String[] notQueueableStatus = {"D", "-"};

      
    private Queue           queue;
    
    private JMenuBar        menuBar;
    private JMenu           fileMenu;
    private JMenu           OBsMenu;
    private JMenu           editMenu;
    private JMenu           optionsMenu_;
    private JMenu           STSMenu;
    private JMenu           viewMenu;
    private JMenu           reload;
    
    private JMenuItem       selectAllMenuItem;
    private JMenuItem       removeMenuItem;
    private JMenuItem       moveUpMenuItem;
    private JMenuItem       moveDownMenuItem;
    private JMenuItem       displayMenuItem;
    private JMenuItem       commentMenuItem;
    private JMenu           markSubMenu;
    private JMenuItem       reloadQueueItemsMenuItem;
    private JMenuItem       queueForExecutionMenuItem;
    private JMenuItem       reloadQueueMenuItem;
    private JMenuItem       closeQueueMenuItem;
    private JMenuItem       saveQueueMenuItem;
    private JMenuItem       saveAsQueueMenuItem;

    private JMenuItem       summaryQueueMenuItem;
    private JMenuItem       verifyQueueMenuItem;
    private JMenuItem       printDetailedAreaMenuItem;
    private JMenuItem       sortItemsOBMenuItem;
    private JMenuItem       sortItemsProgMenuItem;
    private JMenuItem       clearQueueMenuItem;
    private JMenuItem       enforceConstraintsMenuItem;
    private JMenuItem       allowConstraintViolationMenuItem;
    private JMenuItem       refreshMenuItem;

    private QueueItemsBView browser_;
    private QueuePropertiesView   queuePropertiesView_;

    // When set, createImage returns null so that the closed view is not repainted
    private boolean m_noRepaint = false;

    // Window listener which closes the queue
    private WindowAdapter wl;

    // Default setting for View's menu
    ActionSuperclass actionMenuDefault_; 

    /** User prefs key for configuration menus. **/
    protected final String CONFIG_KEYWORD =  "QUEUEVIEW.CONFIG.CONFIGMENU";

    /** User prefs key for default menus.. **/
    protected final String DEFAULT =  "default";

    /** User prefs name for Save defaults. **/
    protected final String DEFAULT_REQUEST =  "Save As Default";

    /** User prefs (fully qualified) config file name.. **/
    String userConfigFile_;


   /** 
    * Constructs the QueueView.
    * @param  queue  the queue to be displayed.
    * @param  browser_ the queue items browser that provides the fields to be shown.
    * @param  queuePropertiesView_ the queue properties view which the view can be updated on
    * request
    */
    public QueueView(Queue               queue,
		     QueueItemsBView       browser_,
		     QueuePropertiesView   queuePropertiesView_) {
	super("Queue View: "+ queue.getName());
	this.queue             = queue;
	this.browser_          = browser_;
	this.queuePropertiesView_  = queuePropertiesView_;
	this.queue.addPropertyChangeListener(this);
	// browser_ must be assigned before this call, because buildMenu reads browser_.getView().
	buildMenu();

        if(this.browser_.getView()==null) stdlog_.debug("QueueView broswe: "+this.browser_.getView());

	// Change the window title to indicate the name of the current queue
	this.setTitle("Queue view: "+ queue.getName() + " ("+queue.getTelescope()+")");

        // Apply view's configuration defaults, if any.
        if(actionMenuDefault_!=null) actionMenuDefault_.actionPerformedImpl(new ActionEvent(actionMenuDefault_, 0, ""));

    }    


    /** Switches the view, the queue properties view and the browser
     * to the given queue, keeping the existing menus.
     */
    public void updateView(Queue q) {

        // The old queue is unregistered so that its changes stop updating this title; q itself
        // must not be null.
        if (this.queue != null) { 
            // Remove the property change event listener from 
            // the current queue. Need to do this because the update field
            // of the queue is bound to the Queue View title and updated accordingly.
            this.queue.removePropertyChangeListener(this);
        }

	this.queue = q;

	this.queue.addPropertyChangeListener(this);

        // Update the queue object on the queue properties view
        queuePropertiesView_.setObject(q); 

	// The browser is switched only after the properties view, so both show the new queue by the
	// time the title is reset.
	browser_.setQueue(this.queue);

	// Change the window title to indicate the name of the current queue
	this.setTitle("Queue view: "+ queue.getName() + " ("+queue.getTelescope()+")");
    }    

    /** Gets the queue view on the queue properties.
     */
    public QueuePropertiesView getQueuePropertiesView() {
           return this.queuePropertiesView_;
    }


    public Queue getQueue() {
	return this.queue;
    }

    public javax.swing.JFrame getParentFrame() {
	return this;
    }

    /** Helper method to remove the items of a menu; sub-menus are left in place.
     */
    private void removeMenuItems(javax.swing.JMenu menu) {
	// Walks from the last index down so that removing an item does not shift the indices still to
	// be visited; sub-menus are kept.
	for(int i=menu.getItemCount()-1;i>=0;i--) {
	    if(!(menu.getItem(i) instanceof javax.swing.JMenu)) {
		menu.remove(menu.getItem(i));
	    }
      	}
    }

    /** Prevent from repainting.
     */
    public void close() {
	// The flag is set first, so that from here on createImage returns null for this view.
	m_noRepaint = true;
	java.awt.Dimension screenSize = getSize();
	javax.swing.RepaintManager.currentManager(this).getOffscreenBuffer(this,
									   screenSize.width,
									   screenSize.height);
    }

    /**
     * Prevent from creating image
     */
    public java.awt.Image createImage(int width, int height) {
	if (!m_noRepaint) {
	    return super.createImage(width, height);
	}
	else {
	    // Callers of createImage on a closed view receive null instead of an image.
	    return null;
	}
    }


    /** Disposes the view without saving the queue.
     * Releases the browser's components and the menu items,
     * removes the listener bound on the queue object
     * and disposes itself.
     */
    public void disposeNoSave() {
	browser_.makeComponentsAavailableForGC();

	removeMenuItems(this.fileMenu);
	removeMenuItems(this.editMenu);
	// optionsMenu_ exists only if optionsSetup returned true during buildMenu; this call evaluates
	// it again, including its file creation.
	if(optionsSetup()) {
	    removeMenuItems(this.optionsMenu_);
	}
	removeMenuItems(this.OBsMenu);
	removeMenuItems(this.missingTplMenu);

	removeMenuItems(this.verifyMenu);
	removeMenuItems(this.expMenu);
	removeMenuItems(this.reload);
	removeMenuItems(this.obMenu);
	removeMenuItems(this.visiplotMenu);
	removeMenuItems(this.showPAFDescriptionMenu);
	removeMenuItems(this.configReportMenu);	
	setJMenuBar(null);

	// Unregistering drops the queue's reference to this view, so the queue no longer keeps the
	// disposed window reachable.
	queue.removePropertyChangeListener(this);
	close();
	super.dispose();
    }
    

    /** Method invoked when the queue changes.
     * Calls the updateTitle() method.
     */
    public void propertyChange(java.beans.PropertyChangeEvent evt) {
	updateTitle();
    }

    /** Must be called when the queue is changed. Updates the view title
     * to reflect unsaved work state.
     */
    public void updateTitle() {

        // Check if view title already has the dirty flag
        String viewTitle = this.getTitle(); 

        boolean updateReq = this.toBeUpdated();

        // The third branch rebuilds a title that is already marked, which picks up a renamed
        // queue. When the queue is unchanged and no marker is present, the title is left as is.
        if(updateReq && !viewTitle.endsWith(dirtyString)) { 
	    this.setTitle("Queue view: "+ queue.getName() + " ("+queue.getTelescope()+")" + dirtyString);
        }
        else if(!updateReq && viewTitle.endsWith(dirtyString)) { 
  	    this.setTitle("Queue view: "+ queue.getName() + " ("+queue.getTelescope()+")");
        }
        else if(updateReq && viewTitle.endsWith(dirtyString)) {
	    this.setTitle("Queue view: "+ queue.getName() + " ("+queue.getTelescope()+")"  + dirtyString);
        }
    }

    /** Used to determine whether the view should be updated or not by calling in turn
     * the isUpdate method on the queue. 
     */
    public boolean toBeUpdated() {
        if(queue.isUpdate()) return true; 
        return false; 
    }



    /** Returns the id of the queue shown in this view.
     */
    public long[] getSelectedOpenQueueIds() {
	// Always a single element, the id of this view's queue.
	long [] selectedIds = new long[1]; 
	selectedIds [0] = queue.getId();
	return selectedIds;
    }


    private void buildMenu() {
        try {
            menuBar    = new JMenuBar();
            
            fileMenu   = new JMenu("Queue");
            menuBar.add(fileMenu);
            
            editMenu   = new JMenu("Edit");
            menuBar.add(editMenu);
            
            OBsMenu   = new JMenu("OBs");
            menuBar.add(OBsMenu);
            
            // The bar is installed before the menus are filled and set again once Options has been
            // added.
            setJMenuBar(menuBar);
            
            buildFileMenu();
            buildEditMenu();
            buildOBsMenu();
	    createReportsMenu(browser_.getView());
            
            // optionsSetup sets userConfigFile_ as a side effect, and buildOptionsMenu relies on
            // it, so this order must stay. If buildOptionsMenu throws, the close operation and
            // window listener below are never installed.
            if( optionsSetup() ) {
                optionsMenu_   = new JMenu("Options");
                buildOptionsMenu();
                menuBar.add(optionsMenu_);
	        setJMenuBar(menuBar);
            }
            
            // Closing the window does nothing by itself; the listener routes it through
            // closeQueue, which disposes the view.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

            wl = new WindowAdapter() { public void windowClosing(WindowEvent e) 
            { 
                closeQueue(); 
            } };

            addWindowListener(wl);

        } catch (ObjectIOException e) {
	    stdlog_.error(e);
        }
    }    

    public void buildFileMenu() {
	reloadQueueMenuItem    = fileMenu.add(new ReloadQueueAction(this, "Revert"));
        reloadQueueMenuItem.setAccelerator
            (KeyStroke.getKeyStroke(KeyEvent.VK_R, java.awt.event.InputEvent.CTRL_MASK));

	closeQueueMenuItem    = fileMenu.add(new CloseQueueAction(this, "Close"));
	fileMenu.addSeparator();

	saveQueueMenuItem     = fileMenu.add(new SaveQueueAction(this,"Save"));
        saveAsQueueMenuItem    = fileMenu.add(new SaveAsQueueAction(this,"Save As"));

        fileMenu.add(new ExportBOAction(Media.DBASE, browser_.getView(),
                "Export...", true, true));

	fileMenu.addSeparator();

        summaryQueueMenuItem = fileMenu.add(new SummaryAction(this));
	summaryQueueMenuItem.setEnabled(false);	

	fileMenu.addSeparator();
        fileMenu.add(new PrintAction(this)).setEnabled(false);

        closeQueueMenuItem.setAccelerator
            (KeyStroke.getKeyStroke(KeyEvent.VK_W, java.awt.event.InputEvent.CTRL_MASK));

        closeQueueMenuItem.setMnemonic(KeyEvent.VK_Y);
        saveQueueMenuItem.setAccelerator
            (KeyStroke.getKeyStroke(KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));

        saveQueueMenuItem.setMnemonic(KeyEvent.VK_U);
    }

    public void buildEditMenu() {
	selectAllMenuItem       = editMenu.add(new SelectAllAction(this));

        selectAllMenuItem.setAccelerator
            (KeyStroke.getKeyStroke(KeyEvent.VK_A, java.awt.event.InputEvent.CTRL_MASK, false));
    }


    /** Reports the finalization of the view on standard output.
     */
    public void finalize() throws Throwable {
	// The message appears only when the garbage collector reclaims the view, so it shows whether a
	// closed view has actually been released.
	System.out.println("FINALIZE - - ot.gui.QueueView - - FINALIZE");
	super.finalize();
    }
    
    static class SelectAllAction extends AbstractAction {
	private QueueView queueView;

        SelectAllAction(QueueView queueView) {
            super("Select All");

	    this.queueView = queueView;
        }

        public void actionPerformed(ActionEvent e) {
            // Selects rows 0 to rowCount-1. On an empty table the interval is (0, -1), which
            // DefaultListSelectionModel ignores, so nothing is selected.
            queueView.browser_.getView().getTable().getTable().getSelectionModel().addSelectionInterval(0, queueView.browser_.getView().getTable().getRowCount()-1);
	}
    }

    protected boolean closeQueue() {
    	boolean result = true;
	QueueViewManager qView;
	// The queue view manager may already have been removed.
	qView = OTViewManager.getOTViewMgr().getQueueViewManager(queue.getId());
	// When no manager exists for this queue id, nothing is disposed and true is returned.
	// Otherwise the view is disposed whatever the manager's closeQueue returns.
	if (qView != null) {
	    result = qView.closeQueue();
	    this.disposeNoSave();
	}
	return result;
    }

    static class ExportAction extends AbstractAction {
	private QueueView queueView;

	ExportAction(QueueView queueView) {
	    super("Export...");

	    this.queueView = queueView;
	}

	public void actionPerformed(ActionEvent e) {
	}
    }

    static class PrintAction extends AbstractAction {
	private QueueView queueView;

	PrintAction(QueueView queueView) {
	    super("Print Detailed area...");

	    this.queueView = queueView;
	}

	public void actionPerformed(ActionEvent e) {
	}
    }

    static class SummaryAction extends AbstractAction {
	private QueueView queueView;

	SummaryAction(QueueView queueView) {
	    super("Summary...");

	    this.queueView = queueView;
	}

	public void actionPerformed(ActionEvent e) {
	}
    }

    private void buildOBsMenu() {
	this.reload = new JMenu("Reload OB");
	reload.add(new ReloadOBAction(this.browser_.getView(), true,"All"));
	reload.add(new ReloadOBAction(this.browser_.getView(), false,"Selected"));
	OBsMenu.add(this.reload);

	this.displayMenuItem = OBsMenu.add(this.browser_.getDisplayAction());
	this.commentMenuItem = OBsMenu.add(this.browser_.getOpenCommentsAction());
	this.removeMenuItem = OBsMenu.add(this.browser_.getRemoveAction());
	this.moveUpMenuItem = OBsMenu.add(this.browser_.getMoveUpAction());
	this.moveDownMenuItem = OBsMenu.add(this.browser_.getMoveDownAction());
	this.queueForExecutionMenuItem = OBsMenu.add(this.browser_.getExecutionAction());
	// Overrides the label of this menu item only; the action's own name is left as it is.
	this.queueForExecutionMenuItem.setText("Execution Sequence");
	this.OBsMenu.add(this.browser_.getExportAction());

        this.removeMenuItem.setAccelerator
            (KeyStroke.getKeyStroke(KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_MASK));

        this.removeMenuItem.setMnemonic(KeyEvent.VK_Z);

        this.queueForExecutionMenuItem.setAccelerator
            (KeyStroke.getKeyStroke(KeyEvent.VK_E, java.awt.event.InputEvent.CTRL_MASK));

        this.queueForExecutionMenuItem.setMnemonic(KeyEvent.VK_G);

        this.moveUpMenuItem.setAccelerator
            (KeyStroke.getKeyStroke(KeyEvent.VK_P, java.awt.event.InputEvent.CTRL_MASK));

        this.moveUpMenuItem.setMnemonic(KeyEvent.VK_R);

        this.moveDownMenuItem.setAccelerator
            (KeyStroke.getKeyStroke(KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_MASK));

        this.moveDownMenuItem.setMnemonic(KeyEvent.VK_P);

    }

    /** Returns true if the Options menu is to be set up.
     *  Other the menu will not include any of the configuration options.
     *  Creates an empty user config file if it does not exist.
     */
    protected boolean optionsSetup( ) {
       // The file path is optionDir, the separator and the value stored under CONFIG_KEYWORD, e.g.
       // "/opts" and "qv.cfg" give "/opts/qv.cfg". If it does not exist, a file holding one blank
       // line is written and loaded instead; an existing file that fails to load is left untouched.
       OHSConfig cfg  = OHSConfig.getInstance();
       AppConfig appConf = AppConfig.getAppConfig();

       try {
           String optionDir = appConf.getOptionDir();
           if(optionDir==null) { 
               // No option directory: no Options menu
               return false;
           }

	   userConfigFile_=optionDir+java.io.File.separator+cfg.getValue(CONFIG_KEYWORD); 
           cfg.addParamfile(userConfigFile_);
       } catch (Exception e) { 

           // A lookup that fails before the file path is known builds no Options menu.
           if(userConfigFile_==null) {
               return false;
           }
           if(new java.io.File(userConfigFile_).isFile()) {
               stdlog_.error("File: "+userConfigFile_+" could not be loaded.");
               return false;
           }

           stdlog_.info("File: "+userConfigFile_+" does not exist.");

           try {
              java.io.PrintWriter  out = new java.io.PrintWriter(
                                    new java.io.FileWriter(userConfigFile_));
              stdlog_.info("File: "+userConfigFile_+" created.");

              out.println(""); 
	      out.close();
              cfg.addParamfile(userConfigFile_);
           } catch(java.io.FileNotFoundException fnotfoundE) {
 	      // If the file can neither be created nor loaded, no Options menu is built.
 	      return false;
	   } catch(NotASCIIException notasciiE) {
 	      return false;
	   } catch(java.io.IOException ioE) {
 	      return false;
	   }
       }
   
       return true;

    }

    /** Sets up Save Configuration menu for the 
     * QueueItemsBView.
     */
    private void buildOptionsMenu() throws ObjectIOException {

	SaveConfigAction menuAction_;
	SaveConfigAction menuDefault_;

	// Menu for save current choice
	menuAction_ = new SaveConfigAction(this, optionsMenu_, null, 
		                           QueueItemsBView.colPanel_, 
		                           QueueItemsBView.sortPanel_, 
		                           CONFIG_KEYWORD, 
					   userConfigFile_,  
					   "Save settings", true);

	optionsMenu_.add(menuAction_);

	// Menu for setting current choice as default
	menuDefault_ = new SaveConfigAction(this, optionsMenu_, null, 
		                           QueueItemsBView.colPanel_, 
		                           QueueItemsBView.sortPanel_, 
		                           CONFIG_KEYWORD, 
					   userConfigFile_,  
					   DEFAULT_REQUEST, true);

	optionsMenu_.add(menuDefault_);

	// Menu for removing configuration saved  
        DelConfigAction menuRemove_ = new DelConfigAction(this, optionsMenu_,
                                                   CONFIG_KEYWORD,
                                                   userConfigFile_,
                                                   "Delete Settings", true);

        // Pass the same menu table as the Save configuration menu.
        menuRemove_.setMenuMap(menuDefault_.getMenuMap()); 

        optionsMenu_.add(menuRemove_);

	// Separator
	optionsMenu_.addSeparator();

	// Sets the key for the config menu items.
	menuDefault_.addMenus(CONFIG_KEYWORD); 

	// Query to determine default menu to apply.
	menuDefault_.applyDefault("QUEUEVIEW.CONFIG.MENUDEFAULT");

	// buildMenu adds optionsMenu_ again. AWT moves a component that is already in the container
	// rather than duplicating it, so the bar ends up with one Options menu, placed last.
	menuBar.add( optionsMenu_ );

    }

    /** Encapsulates construction of menus from the configuration object.
     * Such objects represent the user preferences for the menus.
     * NOTE: Assumes that the config object represents the order of the fields
     * in the panel(s).
     */
    ActionSuperclass getMenuSetUpFromConfig(GTreeNode colTree, String actionName) {
	// Expects the child nodes "cols", "rows" and "sort" in the configuration tree.
	GTreeNode colNames = colTree.getChild("cols");
	GTreeNode rowNames = colTree.getChild("rows");
	GTreeNode sortNames = colTree.getChild("sort");

	return new ConfigValuesAction(this, this, actionName, colNames, rowNames, sortNames);

    }

    
    public static class ConfigValuesAction extends ActionSuperclass {
	private QueueView queueView;
	GTreeNode colNames_; 
	GTreeNode rowNames_; 
	GTreeNode sortNames_; 
        
	public ConfigValuesAction( QueueView queueView, 
				   javax.swing.JFrame f, 
				   String s, 
				   GTreeNode colNames, 
				   GTreeNode rowNames,
				   GTreeNode sortNames ) {

	    super(f, s);
	    this.queueView = queueView;
	    this.queueView = queueView;
	    this.colNames_ = colNames;
	    this.rowNames_ = rowNames;
	    this.sortNames_ = sortNames;
	}
	
	/** Invoked when the user selects the menu for Options.
	 * Sets the fields in the widget panels to match the fields in the configuration object.
	 */
	public final void actionPerformedImpl(ActionEvent event) {

            // Applies the saved columns and sort order to the shared static panels, so all open
            // views are affected.
            QueueItemsBView.colPanel_.setValueWidgets(colNames_);
            QueueItemsBView.sortPanel_.setValueWidgets(sortNames_);
	
        }
    }
    
    /** Returns true if the status at the given index cannot be queued.
     * Otherwise false is returned.
     */
    public static boolean isNotQueueableStatus(int statusMarkIndex) {

	// statusMarkIndex must lie within markStatus, 0 to 15, or an ArrayIndexOutOfBoundsException is
	// thrown. markStatus and markLabels are parallel arrays and must keep the same length and
	// order.
	return isNotQueueableStatus(QueueView.markStatus[statusMarkIndex]);

    }

    /** Returns true if the given status cannot be queued.
     * Otherwise false is returned.
     */
    public static boolean isNotQueueableStatus(String status) {
 
	for(int i=0;i<QueueView.notQueueableStatus.length;i++) {

	    // The comparison is case sensitive, which matters because "P" (partially defined) and "p"
	    // (paused) are different statuses. A null status throws NullPointerException.
	    if(status.equals(QueueView.notQueueableStatus[i]))  return true;
	}

	return false;
    }

    /** Marks all the OBs referred to by the ids with the status specified.
     * @param theObs          the array of selected ids
     * @param statusMarkIndex position index in label or status arrays.
     */
    public static void markStatus(long[] theObs, int statusMarkIndex) throws ObjectNotFoundException, ObjectIOException {

	ObjectManager objMgr  = ObjectManager.getObjectManager();

	// Status not queueable: remove the OBs from all queues
	if(isNotQueueableStatus(statusMarkIndex)) {  
	    // Queues are purged before the status is written. This happens only for indices whose
	    // status is in notQueueableStatus, e.g. index 1 gives "D" and index 2 gives "-".
	    QueueView.deleteQueuesReference(theObs);
	}

	/* Update the OBs status */
	QueueManager.updateOBs(theObs,markStatus[statusMarkIndex], null, null);

        // Update registered OBs

        for (int n=0; n<theObs.length; n++) {  
	    // Only OBs already held in the registry are touched, so no OB is loaded just to set its
	    // status; the cast assumes every such object is a CalibrationBlock.
	    if (objMgr.isInRegistry(theObs[n])) {  
		Class usrObjClass = Config.getCfg().getClassFromId( Config.getCfg().uniqueToTableId(theObs[n])  ); 
		CalibrationBlock ob = (CalibrationBlock)objMgr.getBusObj(Media.DBASE,theObs[n], usrObjClass);
		ob.setStatus(markStatus[statusMarkIndex]);
	    }
	}

    }

    /** Removes all references of the OBs specified from inside the queues.
     * @param theObs the array containing the ids of the OBs to be removed.
     */
    public static void deleteQueuesReference(long[] theObs) throws ObjectIOException {
	QueueViewManager queueViewManager;
	Queue queue;
	Vector qViewMgrs = OTViewManager.getOTViewMgr().getQueueViewManagers();
	boolean saved;
	// Only queues that have an open view manager are edited in memory here;
	// QueueManager.removeOBsFromAllQueues below also covers the queues stored in the database.
	for(int i=0;i<qViewMgrs.size();i++) {
	    queueViewManager = (QueueViewManager)qViewMgrs.elementAt(i);
	    queue = queueViewManager.getQueue();
	    // Remember the update state of the queue
	    saved = queue.isUpdate();

	    // Remove the OBs from the queue view.
	    queueViewManager.getQueueItemsBView().removeOBs(theObs);

	    // Restore the update state of the queue
	    queue.setUpdateAndFire(saved);
	}
	// Update the queue db to keep consistency
	QueueManager.removeOBsFromAllQueues(theObs);
     }
}
