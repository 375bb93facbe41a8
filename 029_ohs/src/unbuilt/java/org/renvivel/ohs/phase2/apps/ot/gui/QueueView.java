package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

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

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectSelector;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.DelConfigAction;
import org.renvivel.ohs.apps.actions.SaveConfigAction;
import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.actions.ExportBOAction;
import org.renvivel.ohs.phase2.actions.ReloadOBAction;
import org.renvivel.ohs.phase2.apps.ot.actions.CloseQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveAsQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveQueueAction;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.NotASCIIException;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *	This class provides functionaly to view/edit the list of
 *	OBs associated with the given queue.
 */

public class QueueView
    extends MenuGroups
    implements java.beans.PropertyChangeListener,
	       QueueContainer,
	       ObjectSelector
{
    public static final String cvsID_ = "$Id: QueueView.java,v 1.22 2003/12/09 06:11:58 jdoe Exp $";

    private static Category stdlog_ = Category.getInstance(QueueView.class);

    protected static final String dirtyString = " ** ";
    /****************************************************************/
    public static final String[] notQueueableStatus = {"D", "-"};

    private JMenuBar 
	menuBar;

    protected JMenu 
	fileMenu;

    private JMenu 
	OBsMenu,
	editMenu,
        optionsMenu_,
        reload;

    private JMenuItem 
	selectAllMenuItem,
	removeMenuItem,
	moveUpMenuItem,
	moveDownMenuItem,
	displayMenuItem,
	commentMenuItem,
	queueForExecutionMenuItem;

    protected JMenuItem 
	reloadQueueMenuItem,
	closeQueueMenuItem,
	saveQueueMenuItem,
	saveAsQueueMenuItem,
	summaryQueueMenuItem,
	verifyQueueMenuItem;

    private boolean m_noRepaint = false;

    private WindowAdapter wl = null;

    ActionSuperclass actionMenuDefault_;

    private static final String CONFIG_KEYWORD = "QUEUEVIEW.CONFIG.CONFIGMENU";

    // Strings to define the Preferred default config in the menu
    protected final String DEFAULT = "default";
    protected final String DEFAULT_REQUEST = "Save As Default";

    String userConfigFile_ = null;

    ///////////////////////////////////////////////////////////////////////
    /** The panel of ConGraphicalNode to display */
    protected OBTreeView obTreeView_ = null;

    /** The table view panel */
    protected QueueItemsBView queueItemsView_ = null;

    /** The queue object in the database */
    protected Queue queue_ = null;

    /** The Properties panel for the queue */
    protected QueuePropertiesView queuePropertiesView_ = null;

     protected CommentDialog commentDialog_ = null;

    protected static final int BORDER_WIDTH_ = 30;
    protected static final int BORDER_HEIGHT_ = 30;


    /**
     *	Create a view to display queue one the screen. Create
     *      the menu bar.
     *
     *	@param	queue	the queue to view
     */
    public QueueView(Queue queue) {
	super("Queue View: " + queue.getName());

	// queue_ must be set before initLocalVars, since the views built there are given queue_.
	// createView in turn needs those views.
	queue_ = queue;
	queue_.addPropertyChangeListener(this);

	// Set local variables.
	initLocalVars();

	// Now actually create the graphical components
	createView();

	// Log if the table view has no browser view.
	if (queueItemsView_.getView() == null) {
	    stdlog_.debug("QueueView broswe: " + queueItemsView_.getView());
	}

	// Set title
	this.setTitle("Queue view: " + queue_.getName() + " (" +
		      queue_.getTelescope() +")");

	// Perform the action to restore the default config for the menu
	if (actionMenuDefault_ != null) {
	    // Runs only when a default menu action has been set. It is called directly with a
	    // synthetic event.
	    actionMenuDefault_.actionPerformedImpl(new ActionEvent(
		actionMenuDefault_, 0 ,""));
	}


    }

    protected String getOptionsKeyword() { return CONFIG_KEYWORD; }

    /**
     *	build local variables used by createView
     */
    private void initLocalVars() {

	// Get Overhead view ready!
	obTreeView_ = new OBTreeView();

	queuePropertiesView_ = new QueuePropertiesView(queue_);

	queueItemsView_ = new QueueItemsBView(queue_, obTreeView_);

	commentDialog_ = new CommentDialog();
    }

    public void setQueueItemsBView(QueueItemsBView queueItemsView) {
	queueItemsView_ = queueItemsView;
    }

    public QueueItemsBView getQueueItemsBView() {
	return queueItemsView_;
    }

    /**
     * The index must be this view's position in the manager's list. An index of -1, as indexOf
     * gives when the view is missing, makes removeElementAt throw.
     */
    private void forgetQueue(int index) {
	OTViewManager.getOTViewMgr().getQueueViews().removeElementAt(index);
	disposeNoSave();
	ObjectManager objectManager = ObjectManager.getObjectManager();
	Class classFromQueueId =
	    Config.getCfg().getClassFromQueueId(queue_.getId());
	// queue_ is still set after dispose, so the id taken here is this view's queue.
	objectManager.forgetBusObj(Media.DBASE, getQueue().getId(),
				   classFromQueueId);
    }

    /**
     *	Create the graphics viewer.
     */
    public void createView() { 

	// Get the top level panel that contains the detailed view and
	// table.
	JPanel tableAndDetailedView = new JPanel();
	tableAndDetailedView.setLayout(new BorderLayout());

	// add queueItemsView and the c/graph viewer
	JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				       queueItemsView_,
				       obTreeView_);
	// Put all the panels together
	tableAndDetailedView.add(queuePropertiesView_, BorderLayout.NORTH);
	tableAndDetailedView.add(sp, BorderLayout.CENTER);

	// Add to the "main" panel
	getContentPane().add(tableAndDetailedView, BorderLayout.CENTER);

	stdlog_.debug("!!!!!!!!!!!!!! >>>>>>>>>>>>> " +
	    "Preferred Size = " +
	    queuePropertiesView_.getMinimumSize());

	Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
	// A 10 pixel minimum height lets the split pane's parent shrink the properties panel.
	queuePropertiesView_.setMinimumSize(new Dimension(0,10));

	// Set location and area of window with regards to devider
	int viewWidth = (screenDim.width/3)*2;
	int viewHeight = (screenDim.height/8)*7;
	Dimension viewDim = new Dimension(viewWidth,viewHeight);
	sp.setDividerLocation( (viewHeight / 4) * 2);

	setSize(viewDim);

	// On 1280x1024 this gives 914 - 426 = 488. Since 488 + 852 = 1340 exceeds 1280, x becomes 428.
	int xloc = ((5 * screenDim.width/7) - (viewWidth / 2));

	if ((xloc + viewWidth) > screenDim.width) {
	    xloc = screenDim.width - viewWidth;
	}
	// The border clamp comes last, so it wins over the right-edge clamp.
	if (xloc < BORDER_WIDTH_) {
	    xloc = BORDER_WIDTH_;
	}

	// On 1280x1024 this gives 341 - 448 = -107, which the border clamp raises to 30.
	int yloc = (screenDim.height /3) - (viewHeight / 2);

	if ((yloc + viewHeight) > screenDim.height) {
	    yloc = screenDim.height - viewHeight;
	}

	if (yloc < BORDER_HEIGHT_) {
	    yloc = BORDER_HEIGHT_;
	}

	stdlog_.debug("!!!!!!!!!!!!!!!!! >>>>>>>>>>>>>>>> " +
		     "Minimum devider location " +
		     sp.getMinimumDividerLocation());


	// Now move the View
	this.setLocation(xloc,yloc);

	buildMenu();

	// Set View
	this.setVisible(true);
    }

    public void appendOB(long[] obIds) {
	if (queueItemsView_.appendOBs(obIds)) {
	    System.out.println("It worked");
	}

    }

    /**
     *	Update the view with the specified queue.
     *
     *	@param	queue	the queue to view
     */
    public void updateView(Queue queue) {
	if(queue_ != null) {
	    // The listener is taken off the old queue so its events no longer retitle this view.
	    queue_.removePropertyChangeListener(this);
	}

	queue_ = queue;
	queue_.addPropertyChangeListener(this);
	queuePropertiesView_.setObject(queue);
	queueItemsView_.setQueue(queue_);
	this.setTitle("Queue view: " + queue_.getName() + " (" +
		      queue_.getTelescope() +")");
    }

    public QueuePropertiesView getQueuePropertiesView() {
	return queuePropertiesView_;
    }

    public Queue getQueue() {
	return queue_;
    }

    public JFrame getParentFrame() {
	return this;
    }

    public void close() {
	// While the flag is set, createImage returns null for this frame.
	m_noRepaint = true;
	Dimension size = this.getSize();
	RepaintManager rm =RepaintManager.currentManager(this);
	rm.getOffscreenBuffer(this,size.width,size.height);
    }

    public java.awt.Image createImage(int width, int height) {
	// Returns null after close() instead of making an image.
	if(m_noRepaint) {
	    return null;
	}
	return super.createImage(width, height);
    }

    /**
     * Cleanup Queue Viewer
     */
    public void disposeNoSave() {
	// Remove click back reference.
	queueItemsView_.makeComponentsAavailableForGC();

	queue_.removePropertyChangeListener(this);

	// Finally dispose of superclass...
	close();
	super.dispose();

    }

 
    /**
     *	Handles property change events fire from the Queue object
     *
     *      @param	event	object containing event
     */
    public void propertyChange(java.beans.PropertyChangeEvent event) {
	updateTitle();
    }

    /**
     * Adds or removes the modified marker in the title.
     */
    public void updateTitle() {
	String currentTitle = getTitle();
	boolean needsDirtyString = toBeUpdated();

	// The title has the form "Queue view: name (telescope)", with " ** " added while there are
	// unsaved changes.
	if (needsDirtyString && !currentTitle.endsWith(dirtyString)) {
	    String newTitle = "Queue view: " + queue_.getName() +
		" (" + queue_.getTelescope() + ")"; 
	    newTitle += dirtyString;
	    this.setTitle(newTitle);
	} else if (!needsDirtyString && currentTitle.endsWith(dirtyString)) {
	    this.setTitle("Queue view: " + queue_.getName() + " (" +
		      queue_.getTelescope() +")");
	} else if (needsDirtyString && currentTitle.endsWith(dirtyString)) {
	    // Remove dirty string first in to get ObjectName and then
	    // add it.
	    String newTitle = "Queue view: " + queue_.getName() +
		" (" + queue_.getTelescope() + ")"; 
	    newTitle += dirtyString;
	    this.setTitle(newTitle);
	}
    }

    /**
     * Whether the queue has unsaved changes.
     */
    public boolean toBeUpdated() {
	if (queue_.isUpdate()) {
	    return true;
	}

	return false;
    }

    public long [] getSelectedOpenQueueIds() {
	// Always holds exactly one id, that of this view's queue.
	long[] queueIds = new long[1];
	queueIds[0] = queue_.getId();
	return queueIds;
    }

    /** Build the menu structure...
     *  This method is called to initialize the menu.
     */
    private void buildMenu() {
	try {

	    menuBar = new JMenuBar();
	    fileMenu = new JMenu("Queue");
	    menuBar.add(fileMenu);

	    editMenu = new JMenu("Edit");
	    menuBar.add(editMenu);

	    OBsMenu = new JMenu("OBs");
	    menuBar.add(OBsMenu);

	    setJMenuBar(menuBar);

	    buildFileMenu();
	    buildEditMenu();
	    buildOBsMenu();

	    createReportsMenu(queueItemsView_.getView());
	    createFCPrintMenu(queueItemsView_.getView());

	    // Defaults only used if there is a menu option
	    if (optionsSetup()) {
		optionsMenu_ = new JMenu("Options");
		buildOptionsMenu();
		menuBar.add(optionsMenu_);

		// Setting the menu bar a second time picks up the added Options menu.
		setJMenuBar(menuBar);
	    }

	    // Closing the window goes through closeQueue, which can refuse. If buildOptionsMenu
	    // throws, this line and the listener below are skipped.
	    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

	    wl = new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    closeQueue();

		}
	    };
	    this.addWindowListener(wl);

	} 
	catch (ObjectIOException dioe) {
	    stdlog_.error(dioe);
	}
    }

    /** This method is called to create the file menu.
 */
    public void buildFileMenu() {
	reloadQueueMenuItem =
	    fileMenu.add(new ReloadQueueAction(this, "Revert"));
	reloadQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(
					       KeyEvent.VK_R,
					       InputEvent.CTRL_MASK));
	closeQueueMenuItem = fileMenu.add(new CloseQueueAction(this, "Close"));

	fileMenu.addSeparator();
	saveQueueMenuItem = fileMenu.add(new SaveQueueAction(this, "Save"));

	saveAsQueueMenuItem =
	    fileMenu.add(new SaveAsQueueAction(this, "Save As"));
	fileMenu.add(new ExportBOAction(Media.DBASE,queueItemsView_.getView(), "Export...", true, true));

	fileMenu.addSeparator();

	summaryQueueMenuItem = fileMenu.add(new SummaryAction(this));
	summaryQueueMenuItem.setEnabled(false);

	fileMenu.addSeparator();
	fileMenu.add(new PrintAction(this)).setEnabled(false);

	closeQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(
					      KeyEvent.VK_W,
					      InputEvent.CTRL_MASK));

	closeQueueMenuItem.setMnemonic(KeyEvent.VK_Y);

	saveQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
								InputEvent.CTRL_MASK));
	
	saveQueueMenuItem.setMnemonic(KeyEvent.VK_U);
    }

    public void buildEditMenu() {
	selectAllMenuItem = editMenu.add(new SelectAllAction(this));
	selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(
					     KeyEvent.VK_A, 
					     InputEvent.CTRL_MASK, false));
    }

    private static class SelectAllAction extends AbstractAction {
	private final QueueView queueView;

        SelectAllAction(QueueView container ) {
            super("Select All");
            queueView = container;
        }

        public void actionPerformed(ActionEvent e) {
            ListSelectionModel lsm;
            lsm = 
		queueView.queueItemsView_.getView().getTable().
		getTable().getSelectionModel();
            // An empty table gives the interval 0 to -1.
            lsm.addSelectionInterval(0, queueView.queueItemsView_.getView().
				     getTable().getRowCount()-1);
        }
    } // end SelectAllAction

    private static class PrintAction extends AbstractAction {
	private final QueueView queueView;
	PrintAction(QueueView container) {
	    super("Print Detailed area...");
            queueView = container;      
        }

        public void actionPerformed(ActionEvent e) {
        }

    } // end PrintAction

    private static class SummaryAction extends AbstractAction {
	private final QueueView queueView;
	SummaryAction(QueueView container) {
	    super("Summary...");
            queueView = container;      
        }

        public void actionPerformed(ActionEvent e) {
        }
    } // end SummaryAction

    protected static class ExportAction extends AbstractAction {
	private final QueueView queueView;
	ExportAction(QueueView container) {
	    super("Export...");
            queueView = container;      
        }

        public void actionPerformed(ActionEvent e) {
        }
    } // end ExportAction

    public void finalize() throws Throwable {
	System.out.println
	    ("FINALIZE - - ot.gui.QueueView - - FINALIZE");
	super.finalize();
    }

    public void setQueue(Queue queue) throws java.sql.SQLException {
	queue_ = queue;
	queueItemsView_.updateView(queue);
	queuePropertiesView_.setObject(queue);
    }
  
    public void clearQueue() {
	queueItemsView_.removeAllOBs();
    }

    public void reinitOBsMenu() {
	// Remove the old menu first
	if (OBsMenu != null) {
	    removeMenuItems(OBsMenu);
	}

	if (reload != null) {
	    removeMenuItems(reload);
	}

	// Build the OBs menu contents
	buildOBsMenu();
    }

    /** 
     *  This method is called to create the ob menu, OBs menu.
     */
    private void buildOBsMenu() {
	// Create reload menu
	reload = new JMenu("Reload OB");

	reload.add(new ReloadOBAction(queueItemsView_.getView(), true,
				      "All"));
	reload.add(new ReloadOBAction(queueItemsView_.getView(), false,
				      "Selected"));
	OBsMenu.add(reload);

	displayMenuItem = OBsMenu.add(queueItemsView_.getDisplayAction());

	commentMenuItem = OBsMenu.add(queueItemsView_.getOpenCommentsAction());

	removeMenuItem = OBsMenu.add(queueItemsView_.getRemoveAction());

	moveUpMenuItem = OBsMenu.add(queueItemsView_.getMoveUpAction());

	moveDownMenuItem = OBsMenu.add(queueItemsView_.getMoveDownAction());

	queueForExecutionMenuItem =
	    OBsMenu.add(queueItemsView_.getExecutionAction());

	// Overrides the label that comes from the execution action.
	queueForExecutionMenuItem.setText("Execution Sequence");

	OBsMenu.add(queueItemsView_.getExportAction());

	OBsMenu.add(queueItemsView_.getObHistoryAction());

	removeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
							     InputEvent.CTRL_MASK));
	removeMenuItem.setMnemonic(KeyEvent.VK_Z);

	queueForExecutionMenuItem.
	  setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, 
						InputEvent.CTRL_MASK));
	queueForExecutionMenuItem.setMnemonic(KeyEvent.VK_G);

	moveUpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
							     InputEvent.CTRL_MASK));
	moveUpMenuItem.setMnemonic(KeyEvent.VK_R);

	moveDownMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
							       InputEvent.CTRL_MASK));
	moveDownMenuItem.setMnemonic(KeyEvent.VK_P);
    }

    /** Sets up the user options file; returns false if there is none.
     */
    protected boolean optionsSetup() {
	OHSConfig ohs = OHSConfig.getInstance();
	AppConfig app = AppConfig.getAppConfig();

	try {

	    // Get the info from the Global Param file
	    String optionDir = app.getOptionDir();
	    // Returns false when either the option directory or the file name for getOptionsKeyword()
	    // is missing or empty. The Options menu is then not built.
	    if ( optionDir != null && optionDir.length() > 0 ) {

		String fileName = ohs.getValue(getOptionsKeyword());
		if ( fileName != null && fileName.length() > 0 ) {
		    userConfigFile_ = optionDir + File.separator + fileName;
		    ohs.addParamfile(userConfigFile_);
		}
		else {
		    // No option file name
		    return false;
		}
	    }
	    else {
		// No Option dir
		return false;
	    }
	}
	catch (Exception e) {
	    // Any failure while adding the parameter file leads here. A failure before the file path
	    // is known returns false, and an existing file that fails to load is left untouched;
	    // otherwise an empty file holding one blank line is written and added again. True is
	    // returned if that works.
	    if ( userConfigFile_ == null ) {
		return false;
	    }
	    if ( new File(userConfigFile_).exists() ) {
		stdlog_.error("File: " + userConfigFile_ + " could not be loaded.");
		return false;
	    }
	    stdlog_.info("File: " + userConfigFile_ + " does not exist.");
	    // Write an empty file
	    try {
		PrintWriter pw = new PrintWriter(
		    new FileWriter(userConfigFile_));
		pw.println("");
		pw.close();
		stdlog_.info("File: " + userConfigFile_ + " created.");
		ohs.addParamfile(userConfigFile_);
	    }
	    catch (FileNotFoundException fnfe) {
		return false;
	    }
	    catch (NotASCIIException nae) {
		return false;
	    }
	    catch (IOException ioe) {
		return false;
	    }
	}

	return true;
    }


    /** This method is called to create the configuration menu
     *  contents
     */
    private void buildOptionsMenu()
    throws ObjectIOException
    {
        // Add SaveConfigAction with file param
        SaveConfigAction act = new SaveConfigAction(this, optionsMenu_, null,
	    QueueItemsBView.colPanel_,
	    QueueItemsBView.sortPanel_,
	     CONFIG_KEYWORD, userConfigFile_, "Save settings", true);
	optionsMenu_.add(act);

        // Add SaveConfigAction with file param
        SaveConfigAction act2 = new SaveConfigAction(this, optionsMenu_, null,
	    QueueItemsBView.colPanel_,
	    QueueItemsBView.sortPanel_,
	     CONFIG_KEYWORD, userConfigFile_, "Save As Default", true);
	optionsMenu_.add(act2);

        // Add delConfigAction with file param
        DelConfigAction act3 = new DelConfigAction(this, optionsMenu_,
					       CONFIG_KEYWORD,
					       userConfigFile_,
					       "Delete Settings",
					       true);
	// The delete action shares the menu map of the "Save As Default" action, so both act on the
	// same entries.
	act3.setMenuMap(act2.getMenuMap());

	// Add the delete action and a separator
	optionsMenu_.add(act3);
	optionsMenu_.addSeparator();
	
	// Add all the menu to the menu
	act2.addMenus(CONFIG_KEYWORD);
	// Applies the stored default entry once the menus have been added.
	act2.applyDefault("QUEUEVIEW.CONFIG.MENUDEFAULT");
	
	menuBar.add(optionsMenu_);
    }

    ActionSuperclass getMenuSetUpFromConfig(GTreeNode node, String menuName) {
        GTreeNode cols = node.getChild("cols");
	GTreeNode rows = node.getChild("rows");
	GTreeNode sort = node.getChild("sort");  
 	return new ConfigValuesAction(this, this, menuName, cols, rows, sort);
    }

    /** Class that is used to take the config and set the menu odf the
     *  jscroltables accordingly....
     */
    public static class  ConfigValuesAction extends ActionSuperclass
    {
	private final QueueView queueView;
        GTreeNode colNames_;
        GTreeNode rowNames_;
        GTreeNode sortNames_;

        public ConfigValuesAction(QueueView container, JFrame parent,
				  String label,
				  GTreeNode colNames,
				  GTreeNode rowNames,
				  GTreeNode sortNames)
	{       
	    super(parent, label);
            queueView = container;
	    colNames_ = colNames;
            rowNames_ = rowNames;
            sortNames_ = sortNames;
	}
 
	/** Applies the column and sort settings to the table panels. */
	public final void actionPerformedImpl(ActionEvent e) {
            // colPanel_ and sortPanel_ are static, so these settings reach every QueueItemsBView.
            // Only the column and sort nodes are applied.
            QueueItemsBView.colPanel_.setValueWidgets(colNames_);
            QueueItemsBView.sortPanel_.setValueWidgets(sortNames_);
	}
    } // end ConfigValuesAction


    /** Check test ID to see if it should be a non-queueable status */
    public static boolean isNotQueueableStatus(int code) {
	return isNotQueueableStatus(CalibrationBlock.getStatusCode(code));
    }

    /** Check test ID to see if it should be a non-queueable status */
    public static boolean isNotQueueableStatus(String testStatusCode) {

	for (int i=0; i<notQueueableStatus.length; i++) {
	    // Exact, case-sensitive match against "D" and "-". A null code throws
	    // NullPointerException.
	    if (testStatusCode.equals(notQueueableStatus[i])) {
		return true;
	    }
	}
	return false;
    }

    /** Method call to actually save the state of the queue as it currently
     *  appears on the queue...
     */
    public void updateQueue() {
	queuePropertiesView_.updateQueue();
    }

    /** Method call to set the availability comment code (to be
     *  renamed...
     */
    // This is not the greatest of idea but the info to be set
    // when OBs is in diff media. The same with status. So to actually
    // set the status, we don't have to look for the OB, the status
    // should be in the table.
    public static void markStatus(long[] obIds,
				  int testStatusId)
    throws ObjectNotFoundException, ObjectIOException
    {
	ObjectManager objectManager = ObjectManager.getObjectManager();

	// if status is D or -, need to delete OB from queue.
	if (isNotQueueableStatus(testStatusId)) {
	    // OBs with status "D" or "-" are taken out of every open view and every queue before the
	    // new status is written.
	    deleteQueuesReference(obIds);
	}
	
	// Update status; pass null for the comment.
	QueueManager.updateOBs(obIds,
			       CalibrationBlock.getStatusCode(testStatusId),
			       null, null);
	// Update the status of the OBs that are loaded here.
	for (int i=0; i<obIds.length; i++) {
	    // Only OBs already held in the registry get the new status in memory. Others are not
	    // loaded here, so the update goes through QueueManager alone.
	    if (objectManager.isInRegistry(obIds[i])) {
		Class classFromOBId =
		    Config.getCfg().
		    getClassFromId(Config.getCfg().uniqueToTableId(obIds[i]));
		// The registry object for an OB id is cast to CalibrationBlock, so any other type there
		// fails with a ClassCastException.
		CalibrationBlock ob = (CalibrationBlock)
 		    objectManager.getBusObj(Media.DBASE, obIds[i],
					    classFromOBId);
		ob.setStatus(CalibrationBlock.getStatusCode(testStatusId));
	    }
	}
    }

    /** Delete Obs in a Queue!
     * Remove OBs from all queueViews and Queue selection.
     */
    // For all queue views, if there are these obs in the queue,
    // remove them.
    // Also remove all observations from a queue.
    public static void deleteQueuesReference(long[] obIds)
    throws ObjectIOException
    {
	java.util.Vector queueViews =
	    OTViewManager.getOTViewMgr().getQueueViews();
	// Every open queue view is visited. A view whose queue does not hold any of these OBs is left
	// with its flag unchanged.
	for (int i = 0; i < queueViews.size(); i++) {
	    QueueView qv = (QueueView)queueViews.elementAt(i);
	    Queue queue = qv.getQueue();

	    // Queue should only be updated if it was in the first place!
	    boolean updateFlag = queue.isUpdate();

	    qv.getQueueItemsBView().removeOBs(obIds);

	    // Restore flag.
	    queue.setUpdateAndFire(updateFlag);
	}

	// DON'T do this when using the reload!
 	QueueManager.removeOBsFromAllQueues(obIds);
    }

    /**
     * Return the Queue
    */
    public BusinessObject getDisplayedObject() {
	return queue_;
    }


    /**
     * Close queue, without saving. Delete it from Media.
     */
    public void closeQueueWithoutSaving() {
	forgetQueue(OTViewManager.getOTViewMgr().
		    getQueueViews().indexOf(this));
    }

    /**
     * Reload the Queue
    */
    public Queue reloadQueue() {
	// The prompt and the size record run only when this view is in the manager's list. Otherwise
	// prevSize stays 0.
	int qvi =
	    OTViewManager.getOTViewMgr().getQueueViews().indexOf(this);

	boolean prev = this.toBeUpdated();
	int prevSize = 0;

	if (qvi != -1) {
	    if (prev) {
		if (JOptionPane.showConfirmDialog(null, "Queue '" +
						  getQueue().getName() +
						  "' was modified. \n" + 
						  "All changes will be lost." +
						  " Are you sure?",
						  "Revert", 
						  JOptionPane.YES_NO_OPTION)
		    != JOptionPane.YES_OPTION) {
		    
		    return null;
		}
	    } else {
		// With no local edits, the item count before the refresh is kept so that an outside change
		// to the count can be spotted.
		prevSize = queue_.getSize();
		queue_.setUpdate(false);
	    }
	}
	try {
	    ObjectManager objectManager = ObjectManager.getObjectManager();
	    
	    if ( queue_ instanceof org.renvivel.ohs.dfs.MaskQueue) {
		objectManager.refreshBusObj(
		    Media.DBASE,queue_.getId(),
		    MaskQueue.class);
	    }
	    else {
			objectManager.refreshBusObj(
			    Media.DBASE,queue_.getId(), Queue.class);
	    }
	    
	    // Only a change in item count is detected. For example, 5 items before and 6 after brings
	    // up the warning. A change that keeps 5 items, with no local edits, returns null and the
	    // views are not reset.
	    if (!prev && (prevSize != queue_.getSize())) {
		JOptionPane.showMessageDialog
		    (null, "Queue '" + getQueue().getName() +
		     "' was modified by another user.\n" +
		     "\n" +
		     "The queue will be reverted " + 
		     "with those modifications." , 
		     "Warning",
		     JOptionPane.WARNING_MESSAGE);
	    } else if (!prev) {
		queue_.setUpdate(false);
		return null;
	    }

	    // Reached when local edits were discarded or the count changed. The views are then rebuilt
	    // from the refreshed queue with the modified flag cleared.
	    queue_.fireNameEvent();
	    int qvSize = queue_.getSize();
	    queue_.setSize(qvSize);
	    queue_.setUpdate(false);
	    setQueue(queue_);
	} catch(ObjectNotFoundException onfe)	{
	    JOptionPane.showMessageDialog(null,
		    "An error occured while loading the Queue",
		    "I/O Error", JOptionPane.WARNING_MESSAGE);
	    onfe.printStackTrace();
	} catch(ObjectIOException dioe)	{
	    JOptionPane.showMessageDialog(null,
		    "An error occured while loading the Queue",
		    "I/O Error", JOptionPane.WARNING_MESSAGE);
	    dioe.printStackTrace();
	} catch(java.sql.SQLException dioe)	{
	    JOptionPane.showMessageDialog(null,
		    "An error occured while loading the Queue",
		    "I/O Error", JOptionPane.WARNING_MESSAGE);
	    dioe.printStackTrace();
	}
	return queue_;
    }


    /**
     * Close queue
     * Return boolean indicating if the queue was closed or not.
     * This may be used in any queue window listener.
     */
    public boolean closeQueue() {
	int qvi =
	    OTViewManager.getOTViewMgr().getQueueViews().indexOf(this);
	// Pushes the properties panel into the queue first, so edits made there count as changes in
	// the check below.
	updateQueue();

	if (qvi != -1) {
	    if (toBeUpdated()) {
		int option = JOptionPane.showConfirmDialog
		    (null,
		     "Queue " + queue_.getName() + " was modified,\n" +
		     "Do you want to save the changes before closing?",
		     "Save Changes",
		     JOptionPane.YES_NO_CANCEL_OPTION);
		// Prompt to save
		ObjectManager objectManager = ObjectManager.getObjectManager();

		// The view is forgotten only after the save succeeds. If putBusObj throws, an error is
		// shown, the window stays open and false is returned.
		if (option == JOptionPane.YES_OPTION) {
		    try {
			objectManager.putBusObj(queue_);
			queue_.setUpdate(false);
			queue_.setIsNew(false);
			queueItemsView_.setOrderDirtyFlag(false);

			// Just close with no prompting...
			forgetQueue(qvi);
		    }
		    catch (ObjectNotFoundException onfe) {
			JOptionPane.showMessageDialog(this,
			    "An error occured while saving the Queue",
			    "I/O Error", JOptionPane.ERROR_MESSAGE);
			return false;
		    }
		    catch(ObjectIOException dioe) {
			JOptionPane.showMessageDialog(this,
			    "An error occured while saving the Queue",
			    "I/O Error", JOptionPane.ERROR_MESSAGE);
			return false;
		    }
		} 
		// Cancel, or closing the dialog with its window button (CLOSED_OPTION), keeps the view
		// open and returns false.
		if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
		    return false;
		}
		// The queue is reloaded from the database to drop in-memory edits before the view is
		// forgotten. forgetQueue runs even if that refresh fails.
		if (option == JOptionPane.NO_OPTION) {
		    // Get the one from Media and delete...
		    try {
			Class classFromQueueId = Config.getCfg().getClassFromQueueId(queue_.getId());
			objectManager.refreshBusObj(
			    Media.DBASE,getQueue().getId(),
			    classFromQueueId);
			queue_.fireNameEvent();
			int qvSize = queue_.getSize();
			queue_.setSize(qvSize);
		    }
		    catch (ObjectNotFoundException onfe) {
		    }
		    catch(ObjectIOException dioe) {
		    }
		    forgetQueue(qvi);
		}
	    } else {
		forgetQueue(qvi);
	    }
	} else {
	    // A view not in the manager's list is not closed, yet true is returned.
	    System.out.println("Could not find queue");
	}
	
	return true;
    }

}
