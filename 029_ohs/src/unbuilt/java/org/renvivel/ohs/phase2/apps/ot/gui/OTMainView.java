/*
 * Builds the Observing Tool's main window: a tab pane holding a table of every queue listed from
 * the database, a table of open queues and the shared execution sequence view, plus toolbars and a
 * Queues menu that share the same action objects. Persistence events from the object manager reach
 * QueueObjectListener, which turns each queue into a Summary and hands it to fireObjectTableEvent.
 * That method notifies the registered table listeners: both table models and this view. Tab
 * changes and row selections then switch the actions on or off, so which actions are enabled
 * depends on the tab selected and on the table selection.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectEvent;
import org.renvivel.ohs.persistence.ObjectListener;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.phase2.apps.masktracker.MaskDiscarding;
import org.renvivel.ohs.phase2.apps.masktracker.MaskInsertion;
import org.renvivel.ohs.phase2.apps.masktracker.MaskListener;
import org.renvivel.ohs.phase2.apps.masktracker.MaskManufacturing;
import org.renvivel.ohs.phase2.apps.masktracker.MaskQueueView;
import org.renvivel.ohs.phase2.apps.ot.ObjectTableListener;
import org.renvivel.ohs.phase2.apps.ot.actions.CloseQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DeleteQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DumpQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.NewQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OBHistoryAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OpenQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ProcessReportAction;
import org.renvivel.ohs.phase2.apps.ot.actions.QuitAction;
import org.renvivel.ohs.phase2.apps.ot.actions.RefreshQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowDbaseAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowMaskDbaseAction;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Main window of the Observing Tool. It shows all queues, the open queues
 * and the execution sequence in separate tabs.
 */
public class OTMainView extends MenuGroups implements
                                                QueueContainer,
                                                ObjectTableListener {


  /** log4j category for this class */
  private static Category stdlog_ = Category.getInstance(OTMainView.class);

  private static final String rcsid = "$Id: OTMainView.java,v 1.17 2003/12/09 07:21:55 jdoe Exp $";
  /**
   * Tab indexes must match the order in which buildTabPanes adds the tabs: 0 all queues, 1 open
   * queues, 2 execution sequence.
   */
  public static int TAB_PANE_QUEUE_ID = 0;
  public static int TAB_PANE_OPEN_QUEUE_ID = 1;
  public static int TAB_PANE_EXEC_ID = 2;
  protected JTable queueTable_, openQueueTable_;
  protected QueueSummaryModel queueModel_, openQueueModel_;
  protected QueueObjectListener listener_;
  /**
   * Holds pairs of listener class and listener; fireObjectTableEvent walks these pairs.
   */
  private transient EventListenerList objectTableListeners_ = new EventListenerList();
  protected JTabbedPane tabPane_ = new JTabbedPane();
  protected JToolBar queueToolBar = new JToolBar();
  protected JToolBar openQueueToolBar = new JToolBar();
  protected JPanel tablePanel_;
  private Action OBHistoryAction;

  private void setBorder(JPanel panel, Color color) {}

  public OTMainView() {
    
    // The window title is built from the application version, the configured user name and the
    // database server.
    super("Observing Tool V."
	  + OHSApplication.getVersion()
          + " User="
          + Config.getCfg().getUserName()
          + " Server="
          + AppConfig.getAppConfig().getDbServer());

    // The returned manager is not kept; only the effect of getting the instance is wanted here.
    ObjectManager.getObjectManager();

    // The order matters: tables must exist before createActions, because the delete and refresh
    // actions take queueTable_; actions must exist before the toolbars that add them; models must
    // exist before addObjectListeners registers them.
    createObjectListeners();
    buildTables();
    createActions();
    buildQueueToolBar();
    buildOpenQueueToolBar();
    buildTabPanes();
    addObjectListeners();
    addTableListeners();
    
    getContentPane().add(tabPane_);
    
    // All queue actions start disabled and are switched on only by selection or tab events.
    setEnabledQueueList(false);
    setEnabledOpenQueueList(false);
    
    // The table selection listener is already registered and the first tab is selected, so
    // selecting row 0 enables Open and Delete.
    if (queueTable_.getRowCount() > 0) {
        // set the first row selected
        queueTable_.setRowSelectionInterval(0,0);
    }

    buildMenu(); // depends on the actions created above

    // The frame does not close by itself; windowClosing calls dispose(), which is overridden to
    // ask before quitting.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
	    if (e == null || e.getSource() == null ) // no event => from program
		return;
            dispose();
        }
    });
    
    // pack lays out the components, then setSize replaces the packed size with a fixed 710 x 650.
    pack();
    setSize(new Dimension(710, 650));
    setVisible(true);
  }

  /**
   * Assigns the shared action fields used by both the toolbars and the menu; New starts enabled,
   * and Refresh follows the OT.REFRESHQUEUE.ENABLED setting.
   */
  private void createActions() {
      openQueueAction = new OpenQueueAction(this, "Open");
      deleteQueueAction = new DeleteQueueAction(this, queueTable_, "Delete");
      newQueueAction = new NewQueueAction(this, "New...");
      newQueueAction.setEnabled(true);
      dumpQueueAction = new DumpQueueAction(this, "Dump...");
      saveQueueAction = new SaveQueueAction(this, "Save");
      reloadQueueAction = new ReloadQueueAction(this, "Revert");
      refreshQueueAction = new RefreshQueueAction(this, queueTable_, "Refresh");
      refreshQueueAction.setEnabled(AppConfig.getAppConfig().getBoolean("OT.REFRESHQUEUE.ENABLED"));
      closeQueueAction = new CloseQueueAction(this, "Close");
      
      // OB History is only placed in the menu, not in a toolbar.
      OBHistoryAction = new OBHistoryAction("OB History");
  }

  /**
   * tablePanel_ is reassigned for the second tab, so afterwards it refers to the open-queues
   * panel. The order of the tabs added here defines the TAB_PANE_*_ID values.
   */
  protected void buildTabPanes() {

    tablePanel_ = new JPanel(new BorderLayout());
    
    JScrollPane pane = new JScrollPane(queueTable_);
    tablePanel_.add(pane, "Center");
    tablePanel_.add(queueToolBar, "South");
    tabPane_.addTab("All Queues", tablePanel_);

    JScrollPane openPane = new JScrollPane(openQueueTable_);
    tablePanel_ = new JPanel(new BorderLayout());
    tablePanel_.add(openPane, "Center");
    tablePanel_.add(openQueueToolBar, "South");
    tabPane_.add("Open Queues", tablePanel_);

    // ExecutionSequenceBView is a singleton
    tabPane_.add("Execution Sequence", 
              ExecutionSequenceBView.getInstance());

    // Registered after all three tabs exist, so filling the pane does not run the listener.
    tabPane_.addChangeListener(new TabChangeListener());
    
  }
  
  /**
   * The button text is set explicitly so each button shows a short label; the toolbar cannot be
   * dragged off the panel.
   */
  private void buildQueueToolBar() {
    
    queueToolBar.setFloatable(false);
    queueToolBar.add(openQueueAction).setText("Open");
    queueToolBar.add(deleteQueueAction).setText("Delete");
    queueToolBar.add(newQueueAction).setText("New");

  }

  private void buildOpenQueueToolBar() {
      
    openQueueToolBar.setFloatable(false);
    openQueueToolBar.add(saveQueueAction).setText("Save");
    openQueueToolBar.add(closeQueueAction).setText("Close");
    openQueueToolBar.add(reloadQueueAction).setText("Revert");
    
  }
  
  /**
   * Database summaries fill the all-queues model, and the open-queues model starts empty. If
   * listing throws ObjectIOException, the error is announced and both models keep their previous
   * values, which are null during construction.
   */
  private void listSummaryObjects() {

    ObjectManager objectManager = ObjectManager.getObjectManager();

    try {
      Summary[] summarys = objectManager.listObjects(Media.DBASE, null);
      queueModel_ = new QueueSummaryModel(summarys);
      openQueueModel_ = new QueueSummaryModel(new Summary[0]);
    }
    catch(ObjectIOException e) {
      ErrorMessages.announceIOError(null, e);
    }
    
  }
  
  /**
   * Both tables share a 450 x 300 viewport size. Automatic column creation is turned off so that
   * model structure events do not rebuild the column models.
   */
  private void buildTables() {

    listSummaryObjects();
    
    JPanel tablePanel_ = new JPanel(new BorderLayout());
    queueTable_ = new JTable(queueModel_);
    Dimension d = new Dimension(450,300);
    queueTable_.setPreferredScrollableViewportSize(d);
    tablePanel_.add(new JScrollPane(queueTable_),BorderLayout.CENTER);
    
    openQueueTable_ = new JTable(openQueueModel_);
    openQueueTable_.setPreferredScrollableViewportSize(d);
    queueTable_.setAutoCreateColumnsFromModel(false);
    openQueueTable_.setAutoCreateColumnsFromModel(false);
    queueTable_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    stdlog_.debug("Building Open Queue Tables " + openQueueTable_.getColumnCount());
  }
  
  public void createObjectListeners() {

    listener_ = new QueueObjectListener();
    
  }
  
  public void addTableListeners() {

    addListSelectionListener(new QueueListListener(), queueTable_);
    addListSelectionListener(new OpenQueueListListener(), openQueueTable_);
    
  }
  
  /**
   * Listeners are notified last to first, so fireObjectTableEvent reaches openQueueModel_, then
   * queueModel_, then this view. The view therefore reacts only after both models have handled the
   * event.
   */
  public void addObjectListeners() {

    ObjectManager objectManager = ObjectManager.getObjectManager();
    addObjectTableListener(this);
    addObjectTableListener(queueModel_);
    addObjectTableListener(openQueueModel_);
    objectManager.addObjectListener(listener_);
    
  }
  
  /**
   * Every call to dispose, including the one from windowClosing, goes to the view manager's
   * askAndQuit instead of releasing the frame directly.
   */
  public void dispose() {
      
      OTViewManager.getOTViewMgr().askAndQuit();
      
  }

  /**
   * Reads column 0 of the all-queues model as an Integer and widens it to long.
   */
  public long getQueueId(int row) {
      
      return ((Integer) queueTable_.getModel().getValueAt(row, 0)).intValue();
      
  }

  public JTable getQueueTable() {
	  return queueTable_;
  }
  
  public JTable getOpenQueueTable() {
	  return openQueueTable_;
  }

  public javax.swing.JFrame getParentFrame(){
	  return this;
  }

  /**
   * Maps each selected row of the open-queues table to its queue id through the model. For
   * example, selected rows {0, 2} give the ids of rows 0 and 2, and an empty selection gives an
   * empty array.
   */
  public long[] getSelectedOpenQueueIds() {
      
      int[] selectedRows = openQueueTable_.getSelectedRows();
      long[] queueIds = new long[selectedRows.length];
      QueueSummaryModel model = (QueueSummaryModel) openQueueTable_.getModel();

      for (int i=0; i< selectedRows.length; i++) {
	  queueIds[i] = model.getQueueId(selectedRows[i]);
      }
      
      return queueIds;
      
  }

  /**
   * The listener is attached to the table's row selection model, so the event source it casts is
   * that model.
   */
  public void addListSelectionListener(ListSelectionListener l, JTable jTable) {
      
    ListSelectionModel rowSM = jTable.getSelectionModel();
    rowSM.addListSelectionListener(l);
    
  }

  public void addObjectTableListener(ObjectTableListener l) {
    objectTableListeners_.add(ObjectTableListener.class, l);
  }

  public void removeObjectTableListener(ObjectTableListener l) {
    objectTableListeners_.remove(ObjectTableListener.class, l);
  }
  
  /**
   * Action codes: 1 added, 3 changed, 5 removed. Other codes build the event but notify nobody.
   * The list stores class/listener pairs, so with three listeners the length is 6 and i visits 4,
   * 2 and 0.
   */
  public void fireObjectTableEvent(Summary summary, int action) {

    SummaryTableEvent event = new SummaryTableEvent(summary, action);

    // Guaranteed to return a non-null array
    Object[] listeners = objectTableListeners_.getListenerList();
    //Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
        if (listeners[i] == ObjectTableListener.class) {
        // 1 = added, 3 = changed, 5 = removed
        if (action == 1) {
          ((ObjectTableListener) listeners[i + 1]).tableObjectAdded(event);
        } else if (action == 3) {
          ((ObjectTableListener) listeners[i + 1]).tableObjectChanged(event);
        } else if (action == 5) {
          ((ObjectTableListener) listeners[i + 1]).tableObjectRemoved(event);
        }
      }
    }
    

  }
  
  /**
   * After the native peer is created, the current menu bar is installed again on the frame.
   */
  public void addNotify(){
    super.addNotify();
    setJMenuBar(getJMenuBar());
  }

  /**
   * The QueueContainer row queries refer to the open-queues table, not the all-queues table.
   */
  public int[] getSelectedRows() {
      return openQueueTable_.getSelectedRows();
  }

  public int getRowCount() {
      return openQueueTable_.getRowCount();
  }

  /**
   * creates the menubar for the OTMainView
   */
  private void buildMenu(){
    menuBar = new JMenuBar();               
    setJMenuBar(menuBar);
    this.buildFileMenu();
      
  }    
      
  /**
   * creates the Queues menu. This menu contains all queue (database) related
   * commands for the Observation Tool.
   */
  public void buildFileMenu(){
      
    fileMenu = new JMenu("Queues");
    menuBar.add(fileMenu);
      
    newMenuItem = fileMenu.add(newQueueAction);
    openMenuItem = fileMenu.add(openQueueAction);
    reloadMenuItem = fileMenu.add(reloadQueueAction);
    refreshMenuItem = fileMenu.add(refreshQueueAction);
    closeMenuItem = fileMenu.add(closeQueueAction);
      
    fileMenu.addSeparator();
      
    saveMenuItem = fileMenu.add(saveQueueAction);
    deleteMenuItem = fileMenu.add(deleteQueueAction);
    fileMenu.addSeparator();
      
    repositoryBrowserMenuItem = fileMenu.add(new ShowDbaseAction(this));
    fileMenu.add(OBHistoryAction);
    // The CCS.MASKTRACKER.ENABLED flag decides whether the mask browser and process report entries
    // exist; maskBrowserMenuItem is only assigned when the flag is set.
    boolean maskTracker = AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED");

    if (maskTracker) {
 	 maskBrowserMenuItem =  fileMenu.add(new ShowMaskDbaseAction(this));
    }

    quitMenuItem = fileMenu.add(new QuitAction(this));

    if (maskTracker) {
        processReportMenuItem = new JMenuItem("Process Report");
        fileMenu.add(new ProcessReportAction(this,"Process Reports"));
    }

    fileMenu.add(repositoryBrowserMenuItem);
    fileMenu.addSeparator();

    fileMenu.add(quitMenuItem);
    
    // Accelerators are Ctrl+N, Ctrl+O, Ctrl+B, Ctrl+M (mask tracking only) and Ctrl+Q. They are
    // set after the items exist because they need the returned JMenuItem objects.
    newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
    newMenuItem.setMnemonic(KeyEvent.VK_P);
    openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK));
    openMenuItem.setMnemonic(KeyEvent.VK_Q);
    repositoryBrowserMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, Event.CTRL_MASK));
    repositoryBrowserMenuItem.setMnemonic(KeyEvent.VK_D);
    if (maskTracker) {
        maskBrowserMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Event.CTRL_MASK));
        maskBrowserMenuItem.setMnemonic(KeyEvent.VK_O);
    }
    quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK));
    quitMenuItem.setMnemonic(KeyEvent.VK_S);

    // The report and print menus act on the execution sequence view and stay disabled until
    // TabChangeListener selects that tab.
    createReportsMenu(ExecutionSequenceBView.getInstance().getView());
    createFCPrintMenu(ExecutionSequenceBView.getInstance().getView());

    setEnabledReports(false);
    setEnabledFCPrint(false);
      
  }

  public Class getDisplayedObjectClass() {
      
      return org.renvivel.ohs.dfs.Queue.class;
      
  }

  /**
   * set enabled all queue menu items (for closed queue)
   */
  public void setEnabledQueueList(boolean enabled) {
      
      openQueueAction.setEnabled(enabled);
      deleteQueueAction.setEnabled(enabled);
      
  }
  
  /**
   * set enabled all queue menu items (for open queue)
   */
  public void setEnabledOpenQueueList(boolean enabled) {
      
    dumpQueueAction.setEnabled(enabled);
    saveQueueAction.setEnabled(enabled);
    reloadQueueAction.setEnabled(enabled);
    closeQueueAction.setEnabled(enabled);
      
  }

   /**
    * Runs after the models have added the row, so selecting the first open-queue row can fire
    * OpenQueueListListener, which then shows that queue's view.
    */
   public void tableObjectAdded(SummaryTableEvent evt) {
     
     if (openQueueTable_.getRowCount() > 0) {
         // set the first row selected
         openQueueTable_.setRowSelectionInterval(0,0);   
     }
     
   }

   /**
    * After a removal, the first row of each table that still has rows is selected, so a current
    * selection stays in place.
    */
   public void tableObjectRemoved(SummaryTableEvent evt) {

     if (openQueueTable_.getRowCount() > 0) {
         // set the first row selected
         openQueueTable_.setRowSelectionInterval(0,0);   
     }
     
     if (queueTable_.getRowCount() > 0) {
         // set the first row selected
         queueTable_.setRowSelectionInterval(0,0);   
     }
     
   }
   
   public void tableObjectChanged(SummaryTableEvent evt) {
   }

  /**
   * Reacts only when the event's class is exactly Queue or MaskQueue; events for any other class
   * are ignored.
   */
  public class QueueObjectListener implements ObjectListener {

    public void objectAdded(ObjectEvent evt) {

      if (evt == null) return;

      if (evt.getObjectClass().equals(Queue.class) ||
          evt.getObjectClass().equals(MaskQueue.class)) {
        // The summary carries the id as a Long, the name, the size as an Integer and the object
        // class, which the models need to add a row.
        Queue queue = (Queue) evt.getStorableObject();
        Summary queueSummary = new Summary();
        queueSummary.setPropertyValue("QueueId", new Long(queue.getId()));
        queueSummary.setPropertyValue("Name", queue.getName());
        queueSummary.setPropertyValue("Size", new Integer(queue.getSize()));
        queueSummary.setObjectClass(evt.getObjectClass());
        fireObjectTableEvent(queueSummary, 1);
      }
      
    }

    public void objectMoved(ObjectEvent evt) {

    }
    
    /**
     * A removal summary carries only the queue id, which is enough to find the row to drop.
     */
    public void objectRemoved(ObjectEvent evt) {
      
      if (evt == null) return;
      
      if (evt.getObjectClass().equals(Queue.class) ||
          evt.getObjectClass().equals(MaskQueue.class)) {
        Summary queueSummary = new Summary();
        queueSummary.setPropertyValue("QueueId", new Long(evt.getStorableObject().getId()));
        fireObjectTableEvent(queueSummary, 5);
      }
      
    }
    
    /**
     * Called when an object was removed from the registry
     */
    public void objectRemovedFromRegistry(ObjectEvent evt) {
      
      if (evt == null) return;
      
      if (evt.getObjectClass().equals(Queue.class) ||
          evt.getObjectClass().equals(MaskQueue.class)) {
        Queue queue = (Queue) evt.getStorableObject();
        int row = openQueueModel_.getRowFromQueueId(queue.getId());
        int queueRow = queueModel_.getRowFromQueueId(queue.getId());
        if (queue.isNew()) {
          queueModel_.removeElementAt(queueRow);
        }
	openQueueModel_.removeElementAt(row);
	
        queueModel_.fireTableDataChanged();
      }

    }
    
  }

  /**
   * Tab 0 enables Open/Delete only when a row is selected, enables New and sets Refresh from the
   * configuration. Tab 1 does the same for the open-queue actions and disables New and Refresh.
   * Tab 2 enables reports and printing and does not change the open-queue actions.
   */
  public class TabChangeListener implements ChangeListener {

    public void stateChanged(ChangeEvent evt) {

      queueTable_.getSelectionModel();
        
      if (tabPane_.getSelectedIndex() == TAB_PANE_QUEUE_ID) {
        ListSelectionModel queueTableLsm = queueTable_.getSelectionModel();
        setEnabledReports(false);
        setEnabledFCPrint(false);
        setEnabledOpenQueueList(false);
        if (queueTable_.getRowCount() > 0 && !queueTableLsm.isSelectionEmpty()) {
          setEnabledQueueList(true);
        } else {
          setEnabledQueueList(false);
        }

        // When on this tab pane user should be able to add a new queue
        newQueueAction.setEnabled(true);
        refreshQueueAction.setEnabled(AppConfig.getAppConfig().getBoolean("OT.REFRESHQUEUE.ENABLED"));

      }
      if (tabPane_.getSelectedIndex() == TAB_PANE_OPEN_QUEUE_ID) {
        ListSelectionModel openQueueTableLsm = openQueueTable_.getSelectionModel();
        setEnabledReports(false);
        setEnabledFCPrint(false);
        setEnabledQueueList(false);
        if (openQueueTable_.getRowCount() > 0 && !openQueueTableLsm.isSelectionEmpty()) {
          setEnabledOpenQueueList(true);
        } else {
          setEnabledOpenQueueList(false);
        }
        // When on this tab pane user should not be able to add a new queue
        newQueueAction.setEnabled(false);
        refreshQueueAction.setEnabled(false);
      }
      if (tabPane_.getSelectedIndex() == TAB_PANE_EXEC_ID) {
        // When on this tab pane disable the queue list actions
        setEnabledQueueList(false);
        setEnabledReports(true);
        setEnabledFCPrint(true);
        // When on this tab pane user should not be able to add a new queue
        newQueueAction.setEnabled(false);
        refreshQueueAction.setEnabled(false);
      }

    }
    
  }

  /**
   * Open/Delete are enabled only when a row is selected while tab 0 is showing. New is enabled on
   * every selection event, whichever tab is selected.
   */
  private class QueueListListener implements ListSelectionListener {

    public QueueListListener() {};

    public void valueChanged(ListSelectionEvent evt) {

      // Ignore extra messages.
      if (evt.getValueIsAdjusting()) return;

      ListSelectionModel lsm = (ListSelectionModel)evt.getSource();

      // Only the first selected row is considered
      int first = lsm.getMinSelectionIndex();
      
      if (!lsm.isSelectionEmpty() && // if the selection is not empty
	  first >= 0 &&
	  tabPane_.getSelectedIndex() == TAB_PANE_QUEUE_ID) {
        setEnabledQueueList(true);
      }	else {
	setEnabledQueueList(false);
      }
      // When on this tab pane user should be able to add a new queue
      newQueueAction.setEnabled(true);

    }
    
  }
  
  
  /**
   * On tab 1 with a selection, the open-queue actions are enabled and the queue view of the lowest
   * selected row is made visible and restored from an icon. When mask tracking is on, each view
   * must be a MaskQueueView, and its tab index 0, 1 or 2 sets the mask listener to manufacturing,
   * insertion or discarding.
   */
  public class OpenQueueListListener implements ListSelectionListener {
      
    public void valueChanged(ListSelectionEvent evt) {
        
      // Ignore extra messages.
      if (evt.getValueIsAdjusting()) return;

      ListSelectionModel lsm = (ListSelectionModel)evt.getSource();

      // Only the first selected row is considered
      int first = lsm.getMinSelectionIndex();
      
      if (!lsm.isSelectionEmpty() && // if the selection is not empty
	  first >= 0 &&
	  tabPane_.getSelectedIndex() == TAB_PANE_OPEN_QUEUE_ID) {
        // enable open queue actions
        setEnabledOpenQueueList(true);
        // show the queue view of that row
        long queueId_ = openQueueModel_.getQueueId(first);
        OTViewManager viewMgr = OTViewManager.getOTViewMgr();
        QueueView queueView = viewMgr.getQueueView(queueId_);
        if (queueView != null) {
          queueView.setVisible(true);
          queueView.setState(Frame.NORMAL);

          if (AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
	    MaskQueueView maskqueueview = (MaskQueueView)queueView;
	    MaskListener masklistener = MaskListener.getInstance();
            if (maskqueueview.getTabPaneIndex() == 0) {
	      masklistener.setType(MaskManufacturing.getInstance());
	    }
	    if (maskqueueview.getTabPaneIndex() == 1) {
	      masklistener.setType(MaskInsertion.getInstance());
	    }
	    if (maskqueueview.getTabPaneIndex() == 2) {
	      masklistener.setType(MaskDiscarding.getInstance());
	    }
          }
        }
      } else {
        // disable all open queue actions
        setEnabledOpenQueueList(false);
      }
      
    }
    
  }

}
