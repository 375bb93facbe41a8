/*
 * Builds the Observing Tool's main window: a tabbed frame listing all stored queues, the currently
 * open queues and the execution sequence, with toolbars and a Queues menu whose actions are
 * switched on and off as selection and tabs change. The constructor reads queue summaries from the
 * database into one table model and starts the open-queue model empty. Persistence events reach
 * the inner Listener, which turns queue additions and removals into Summary objects and
 * rebroadcasts them through fireObjectTableEvent to both table models and to the view itself.
 * Selection and tab listeners keep action enablement matched to what is shown, and an optional
 * Mask menu switches the mask tracker's order type.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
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
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.masktracker.MaskDiscarding;
import org.renvivel.ohs.masktracker.MaskInsertion;
import org.renvivel.ohs.masktracker.MaskListener;
import org.renvivel.ohs.masktracker.MaskManufacturing;
import org.renvivel.ohs.ot.ObjectTableListener;
import org.renvivel.ohs.ot.Persistence;
import org.renvivel.ohs.ot.actions.CloseQueueAction;
import org.renvivel.ohs.ot.actions.DeleteQueueAction;
import org.renvivel.ohs.ot.actions.DumpQueueAction;
import org.renvivel.ohs.ot.actions.NewQueueAction;
import org.renvivel.ohs.ot.actions.OpenQueueAction;
import org.renvivel.ohs.ot.actions.ProcessReportAction;
import org.renvivel.ohs.ot.actions.QuitAction;
import org.renvivel.ohs.ot.actions.RefreshQueueAction;
import org.renvivel.ohs.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.ot.actions.SaveQueueAction;
import org.renvivel.ohs.ot.actions.ShowDbaseAction;
import org.renvivel.ohs.ot.actions.ShowMaskDbaseAction;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectEvent;
import org.renvivel.ohs.persistence.ObjectListener;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

public class OTMainView extends MenuGroups
  implements QueueContainer
            ,ObjectTableListener{

    private static Category stdlog_ = Category.getInstance
	(OTMainView.class);

    private static final String rcsid =
                  "$Id: OTMainView.java,v 1.63 2002/06/15 21:09:11 devuser Exp $";

    /**
     * Tab indices follow the order tabs are added in the constructor: all queues, open queues,
     * execution sequence. This one has no initializer, so it starts at Java's default of 0.
     */
    public static int TAB_PANE_QUEUE_ID;
    public static int TAB_PANE_OPEN_QUEUE_ID=1;
    public static int TAB_PANE_EXEC_ID=2;
    private JTable queueTable_;
    private JTable openQueueTable_;
    private QueueSummaryModel queueModel_;
    private QueueSummaryModel openQueueModel_;
    private MaskAction maskAction_;
    /**
     * Registered with the persistence manager in the constructor, so queue additions and removals
     * anywhere in the store reach these tables.
     */
    private Listener listener_  = new Listener();
    /**
     * Holds the table listeners that fireObjectTableEvent notifies, stored as (class, listener)
     * pairs by EventListenerList.
     */
    private transient EventListenerList objectTableListeners_
        = new EventListenerList();
    private JTabbedPane tabPane_;

    /**
     * Order matters here: the tables and actions must exist before listeners are attached, and the
     * menu bar must exist before buildMaskMenu reads it.
     */
    public OTMainView() {
        super(new StringBuffer("Observing Tool V.").append(OHSApplication.getVersion()).append(" User=").append(Config.getCfg().getUserName())
            .append(" Server=").append(AppConfig.getAppConfig().getDbServer())
          .toString());

        ObjectManager mgr = Persistence.getInstance();

        Summary summary[] = null;
        try {
          // Summaries of the stored objects seed the all-queues model; the open-queue model starts
          // with no rows and fills only through table events.
          summary = mgr.listObjects(Media.DBASE,null);
        queueModel_ = new QueueSummaryModel(summary);
        openQueueModel_ = new QueueSummaryModel(new Summary[0]);
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(null,e);
        }

    tabPane_ = new JTabbedPane();

    JPanel pane= new JPanel(new BorderLayout());

    queueTable_ = new JTable(queueModel_);
        // One shared preferred viewport of 450 by 300 pixels is used for both tables.
        Dimension size = new Dimension(450,300);
        queueTable_.setPreferredScrollableViewportSize(size);
    pane.add(new JScrollPane(queueTable_),BorderLayout.CENTER);
    openQueueTable_ = new JTable(openQueueModel_);
        openQueueTable_.setPreferredScrollableViewportSize(size);

        // With automatic column creation off, a structure change fired by the model keeps the
        // existing column setup instead of rebuilding it.
        queueTable_.setAutoCreateColumnsFromModel(false);
        openQueueTable_.setAutoCreateColumnsFromModel(false);
        // Multiple interval selection lets actions that take the table, such as Delete and
        // Refresh, see several rows at once.
        queueTable_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);


      // Manage Queues Actions and toolbar.
    openQueueAction=
      new OpenQueueAction(this,"Open");
    deleteQueueAction=
      new DeleteQueueAction(this,queueTable_, "Delete");
    newQueueAction=
      new NewQueueAction(this,"New...");
        newQueueAction.setEnabled(true);
    dumpQueueAction=
      new DumpQueueAction(this, "Dump...");
    saveQueueAction=
      new SaveQueueAction(this, "Save");
        reloadQueueAction = new ReloadQueueAction(this,"Revert");
        refreshQueueAction =
            new RefreshQueueAction(this, queueTable_, "Refresh");
        // Refresh follows the OT.REFRESHQUEUE.ENABLED setting here and again each time the
        // all-queues tab is reselected.
        refreshQueueAction.setEnabled(
            AppConfig.getAppConfig().getBoolean("OT.REFRESHQUEUE.ENABLED"));

        closeQueueAction = new CloseQueueAction(this,"Close");

        JToolBar queueBar = new JToolBar();
        queueBar.setFloatable(false);
        queueBar.add(openQueueAction).setText("Open");
        queueBar.add(deleteQueueAction).setText("Delete");
        queueBar.add(newQueueAction).setText("New");

        pane.add(queueBar,BorderLayout.SOUTH);

        tabPane_.addTab("All Queues",pane);
        setBorder(pane, Color.orange);

        // Open Queue toolbar:

        JToolBar openQueueBar = new JToolBar();
        openQueueBar.add(saveQueueAction).setText("Save");
        openQueueBar.add(closeQueueAction).setText("Close");
        openQueueBar.add(reloadQueueAction).setText("Revert");

        JPanel openPane= new JPanel(new BorderLayout());
        openPane.add(new JScrollPane(openQueueTable_),BorderLayout.CENTER);
        openPane.add(openQueueBar,BorderLayout.SOUTH);

        tabPane_.add("Open Queues",openPane);
        setBorder(openPane, Color.white);

        // Column reordering is disabled for both tables.
        openQueueTable_.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        openQueueTable_.getTableHeader().setReorderingAllowed(false);
        queueTable_.getTableHeader().setReorderingAllowed(false);
        queueTable_.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

    // Events are delivered last to first, so the open-queue model, then the all-queues model,
    // update before this view reselects rows in its own handlers.
    addObjectTableListener(this);
        addObjectTableListener(queueModel_);
        addObjectTableListener(openQueueModel_);

        addListSelectionListener(new QueueListListener(),queueTable_);

        addListSelectionListener(new OpenQueueListListener(),openQueueTable_);

    mgr.addObjectListener(listener_);
        // Both action groups start disabled; the row selection made just below re-enables the
        // all-queues group when rows exist.
        setEnabledQueueList(false);
        setEnabledOpenQueueList(false);

    getContentPane().add(tabPane_);
        // The selection listener is already attached and tab 0 is showing, so selecting the first
        // row fires QueueListListener and enables Open and Delete.
        if (queueTable_.getRowCount() > 0) {
          queueTable_.setRowSelectionInterval(0,0);
          queueTable_.setColumnSelectionInterval(0,queueTable_.getColumnCount()-1);
        }

    // buildMenu must run before buildMaskMenu, which adds its menu to the bar returned by
    // getJMenuBar.
    buildMenu();

        if (AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            buildMaskMenu();
        }

  tabPane_.add("Execution Sequence",
                     ExecutionSequenceBView.getInstance());

  // Registered after all three tabs exist, so it only reacts to tab switches made later.
  tabPane_.addChangeListener(new TabChangeListener());
    // The frame never closes by itself; windowClosing calls the overridden dispose, which routes
    // through the quit dialog.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {dispose();}
    });

    // pack computes a layout, then setSize replaces its size with a fixed 710 by 650.
    pack();
    setSize( new Dimension(710, 650) );
    setVisible( true );
    }

    // Closing the main view asks the user and quits the application.
    public void dispose() {
  OTViewManager.getOTViewMgr().askAndQuit();
    }
    /**
     * Reads column 0 of the all-queues model at the given row and widens it to a long.
     */
    public long getQueueId(int rowIndex) {
      Object obj = queueTable_.getModel().
        getValueAt(rowIndex, 0);
      return ((Integer)obj).intValue();
    }
    public JTable getQueueTable() {
      return queueTable_;
    }
    public JTable getOpenQueueTable() {
      return openQueueTable_;
    }
    public JFrame getParentFrame() {
      return this;
    }
    /**
     * Produces one id per selected open-queue row, in the ascending row order getSelectedRows
     * returns; for selected rows 0 and 2 the result has two ids, looked up through the model's
     * getQueueId.
     */
    public long[] getSelectedOpenQueueIds() {
        int[] selectedRows = openQueueTable_.getSelectedRows();
        long[] result = new long[selectedRows.length];
        QueueSummaryModel model = (QueueSummaryModel)
          openQueueTable_.getModel();
        for (int i=0; i<selectedRows.length; i++) {
          result[i] = model.getQueueId(selectedRows[i]);
        }
        return result;
    }

    /**
     * Listeners attach to the table's selection model, which is why the selection listeners cast
     * the event source to ListSelectionModel.
     */
    public void addListSelectionListener(ListSelectionListener l, JTable table) {
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.addListSelectionListener(l);
    }
    public void addObjectTableListener(ObjectTableListener l) {
        objectTableListeners_.add
            (org.renvivel.ohs.ot.ObjectTableListener.class,l);
    }

    public void removeObjectTableListener(ObjectTableListener l) {
        objectTableListeners_.remove
            (org.renvivel.ohs.ot.ObjectTableListener.class,l);
    }

    /**
     * Type 1 means added, 3 changed and 5 removed; any other value reaches no listener. With the
     * three listeners registered in the constructor the array holds six entries, so i takes 4, 2
     * and 0.
     */
    public void fireObjectTableEvent(Summary summary, int type) {
        SummaryTableEvent event=new SummaryTableEvent(summary, type);
        Object[] listeners = objectTableListeners_.getListenerList();
        // The list holds (class, listener) pairs; process them last to first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==org.renvivel.ohs.ot.ObjectTableListener.class) {
                if (type == 1) {
                    ((ObjectTableListener)listeners[i+1]).
                        tableObjectAdded(event);
                }
                if (type == 3) {
                    ((ObjectTableListener)listeners[i+1]).
                        tableObjectChanged(event);
                }

                if (type == 5) {
                    ((ObjectTableListener)listeners[i+1]).
                        tableObjectRemoved(event);
                }
            }
        }
    }

    /**
     * Once the frame becomes displayable, the current menu bar is set again on it.
     */
    public void addNotify() {
        super.addNotify();
        setJMenuBar(getJMenuBar());
    }

    public int[] getSelectedRows() {
        return openQueueTable_.getSelectedRows();
    }

    /**
     * Counts rows of the open-queue table only, like getSelectedRows.
     */
    public int getRowCount() {return openQueueTable_.getRowCount();}

    /**
     * Bridges persistence events to table events; only events whose object class is Queue are
     * acted on.
     */
    class Listener implements ObjectListener {
        public void objectAdded(ObjectEvent event) {
            if ((event!=null) &&(
                        event.getObjectClass().equals
                        (org.renvivel.ohs.dfs.Queue.class)
                        )) {
                Queue obj = (Queue)event.getStorableObject();
                // The summary is built from the queue's id, name and size and announced as an
                // addition, type 1.
                Summary summary = new Summary();
                summary.setPropertyValue
                    ("QueueId",new Long(obj.getId()));
                summary.setPropertyValue
                    ("Name",obj.getName());
                summary.setPropertyValue
                    ("Size",new Integer(obj.getSize()));
        fireObjectTableEvent(summary, 1);

            }
  }
        /**
         * Moves of stored objects do not change either table.
         */
        public void objectMoved(ObjectEvent event) {}
        public void objectRemoved(ObjectEvent event) {
            if (event!=null) {
                if (event.getObjectClass().equals
                    (org.renvivel.ohs.dfs.Queue.class)
                    ) {
                    // A removal summary carries only the QueueId property, and is announced as
                    // type 5.
                    Summary summary = new Summary();
                    summary.setPropertyValue
                        ("QueueId",new Long(event.getStorableObject().
                                getId()));
          fireObjectTableEvent(summary, 5);
                }
            }
        }


    /**
     * When a queue leaves the registry its row always leaves the open-queue model; it leaves the
     * all-queues model too only when isNew is true, so a queue that is not new stays listed under
     * All Queues.
     */
    public void objectRemovedFromRegistry(ObjectEvent event) {
        if (event!=null) {
                if (event.getObjectClass().equals
                    (org.renvivel.ohs.dfs.Queue.class)
                    ) {
                    Queue queue = (Queue)event.getStorableObject();
        int row =
                          openQueueModel_.getRowFromQueueId(queue.getId());
                        int row2 =
                          queueModel_.getRowFromQueueId(queue.getId());
                        if (queue.isNew()) {
                          queueModel_.removeElementAt(row2);
                        }
                        openQueueModel_.removeElementAt(row);
                        // The all-queues table is told its whole data changed, since a row may
                        // have been removed directly from the model above.
                        queueModel_.fireTableDataChanged();
    }
      }
    }

  }

    private void buildMenu() {
    menuBar = new JMenuBar();
    setJMenuBar(menuBar);
    buildFileMenu();
    }
    /**
     * Controls the actions that work on the all-queues list: Open and Delete.
     */
    public void setEnabledQueueList(boolean enabled) {
  openQueueAction.setEnabled(enabled);
  deleteQueueAction.setEnabled(enabled);
    }
    /**
     * Controls the actions that work on open queues: Dump, Save, Revert and Close.
     */
    public void setEnabledOpenQueueList(boolean enabled) {
  dumpQueueAction.setEnabled(enabled);
  saveQueueAction.setEnabled(enabled);
     reloadQueueAction.setEnabled(enabled);
     closeQueueAction.setEnabled(enabled);
    }
    class QueueListListener implements ListSelectionListener {

       /**
        * Open and Delete are enabled only when the all-queues tab is showing and at least one row
        * is selected; New is enabled either way.
        */
       public void valueChanged(ListSelectionEvent e) {
           //Ignore extra messages.
           if (e.getValueIsAdjusting()) return;

           ListSelectionModel lsm =
               (ListSelectionModel)e.getSource();
           int firstIndex = lsm.getMinSelectionIndex();
           if (lsm.isSelectionEmpty() ||
               (firstIndex<0) ||
               (tabPane_.getSelectedIndex()!=TAB_PANE_QUEUE_ID)
               ) {
               //no rows are selected, or another tab is showing
               setEnabledQueueList(false);
           } else {
               setEnabledQueueList(true);
           }
           newQueueAction.setEnabled(true);
       }

    }

    class TabChangeListener implements ChangeListener {
        /**
         * Each branch sets every action group for the tab just shown, so enablement never depends
         * on the previous tab. On the open-queues tab, for example, New and Refresh are off and
         * the open-queue group follows that table's selection.
         */
        public void stateChanged(ChangeEvent c) {
            ListSelectionModel lsm=queueTable_.getSelectionModel();
             if (tabPane_.getSelectedIndex()
                 ==
                 TAB_PANE_QUEUE_ID) {
  ListSelectionModel qlsm=queueTable_.getSelectionModel();
           setEnabledReports(false);
           setEnabledOpenQueueList(false);

           if ((queueTable_.getRowCount()>0)
               && (!qlsm.isSelectionEmpty())) {
             setEnabledQueueList(true);
           } else {
             setEnabledQueueList(false);
           }
           newQueueAction.setEnabled(true);
           refreshQueueAction.setEnabled(
                 AppConfig.getAppConfig().
                 getBoolean("OT.REFRESHQUEUE.ENABLED"));
  }

  if (tabPane_.getSelectedIndex()
      ==
      TAB_PANE_OPEN_QUEUE_ID) {
      ListSelectionModel qlsm=openQueueTable_.getSelectionModel();

           setEnabledReports(false);
           setEnabledQueueList(false);

           if ((openQueueTable_.getRowCount()>0)
               && (!qlsm.isSelectionEmpty())) {
             setEnabledOpenQueueList(true);
           } else {
             setEnabledOpenQueueList(false);
           }
           newQueueAction.setEnabled(false);
           refreshQueueAction.setEnabled(false);

  }

  if (tabPane_.getSelectedIndex()
      ==
      TAB_PANE_EXEC_ID) {
           // The open-queue actions are left as the previous tab set them; only the reports menu
           // is switched on here.
           setEnabledQueueList(false);
     setEnabledReports(true);
           newQueueAction.setEnabled(false);
     refreshQueueAction.setEnabled(false);
        }

        }
    }

    class OpenQueueListListener implements ListSelectionListener {

       /**
        * Same checks as QueueListListener, but for the open-queues tab; on a valid selection it
        * also brings up the view of the first selected queue.
        */
       public void valueChanged(ListSelectionEvent e) {
           //Ignore extra messages.
           if (e.getValueIsAdjusting()) return;

           ListSelectionModel lsm =
               (ListSelectionModel)e.getSource();
           int firstIndex = lsm.getMinSelectionIndex();
           if (lsm.isSelectionEmpty() ||
               (firstIndex<0) ||
               (tabPane_.getSelectedIndex()!=TAB_PANE_OPEN_QUEUE_ID)
               ) {
               //no rows are selected, or another tab is showing
               setEnabledOpenQueueList(false);
           } else {
               setEnabledOpenQueueList(true);

               // Show the view of the selected queue.
            long qid =  ((Long)openQueueTable_.getValueAt(firstIndex,0)).longValue();

            QueueViewManager qviewmgr = OTViewManager.
      	      getOTViewMgr().getQueueViewManager(Config.getCfg().
	        tableToUniqueId(qid, org.renvivel.ohs.dfs.Queue.class));
            if(qviewmgr != null) {
              qviewmgr.getQueueView().setVisible(true);
            }

           }
       }
    }

    /**
     * Fills the Queues menu with the shared actions, so a menu item and its toolbar button enable
     * and disable together; the mask browser and Process Reports entries appear only when
     * CCS.MASKTRACKER.ENABLED is true.
     */
    public void buildFileMenu() {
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

  boolean maskEnabled =
            AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED");

        if (maskEnabled) {
            maskBrowserMenuItem = fileMenu.add(new ShowMaskDbaseAction(this));
        }

  quitMenuItem = fileMenu.add(new QuitAction(this));


        if (maskEnabled) {
          processReportMenuItem = new JMenuItem("Process Report");
          fileMenu.add
            (new ProcessReportAction(this, "Process Reports"));
        }

        // Adding an item that is already in a container removes it from its old place first, so
        // the repository browser and Quit end up at the bottom, Quit after a separator.
        fileMenu.add(repositoryBrowserMenuItem);
  fileMenu.addSeparator();
  fileMenu.add(quitMenuItem);
        // Set Keyboard control for certain menu items
  newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
        newMenuItem.setMnemonic(KeyEvent.VK_P);
  openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
        openMenuItem.setMnemonic(KeyEvent.VK_Q);
        repositoryBrowserMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK));
        repositoryBrowserMenuItem.setMnemonic(KeyEvent.VK_D);
  if (maskEnabled) {
    maskBrowserMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK));
    maskBrowserMenuItem.setMnemonic(KeyEvent.VK_O);
        }
  quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK));
        quitMenuItem.setMnemonic(KeyEvent.VK_S);
        // The reports menu is built over the execution sequence view and stays disabled until the
        // execution tab is selected.
        createReportsMenu(ExecutionSequenceBView.getInstance().getView());
        setEnabledReports(false);

    }
    /**
     * After a row is added, the first open-queue row is selected; when the open-queues tab is
     * showing this fires OpenQueueListListener, which shows that queue's view.
     */
    public void tableObjectAdded(SummaryTableEvent e) {
  if (openQueueTable_.getRowCount()>0) {
      openQueueTable_.setRowSelectionInterval(0,0);
  }
    }
    /**
     * After a removal both tables reselect their first row if any remain, so the selection
     * listeners recompute which actions are enabled.
     */
    public void tableObjectRemoved(SummaryTableEvent e) {
        if (openQueueTable_.getRowCount()>0) {
      openQueueTable_.setRowSelectionInterval(0,0);
        }
        if (queueTable_.getRowCount()>0) {
      queueTable_.setRowSelectionInterval(0,0);
        }
    }

    public void tableObjectChanged(SummaryTableEvent e) {
    }

     private void setBorder(JPanel pane,Color c) {
     }

    /**
     * The ButtonGroup makes the three order modes mutually exclusive; none is selected until the
     * user picks one.
     */
    private void buildMaskMenu() {
        ButtonGroup maskPanelMode = new ButtonGroup();
        JMenuBar menu = getJMenuBar();

        JMenu microscopeMenu = new JMenu("Mask");
        menu.add(microscopeMenu);

        // Setup the listeners

        maskAction_ = new MaskAction();

        // Mask manufacturing

        JRadioButtonMenuItem modeMenuManuf =
            new JRadioButtonMenuItem("Manufacturing Order");
        modeMenuManuf.addActionListener(maskAction_);
        maskPanelMode.add(modeMenuManuf);
        microscopeMenu.add(modeMenuManuf);

        // MaskInsertion

        JRadioButtonMenuItem modeMenuInsert =
            new JRadioButtonMenuItem("Insertion Order");
        modeMenuInsert.addActionListener(maskAction_);
        maskPanelMode.add(modeMenuInsert);
        microscopeMenu.add(modeMenuInsert);

        // MaskDiscarding

        JRadioButtonMenuItem modeMenuDiscard =
            new JRadioButtonMenuItem("Discarding Order");
        modeMenuDiscard.addActionListener(maskAction_);
        maskPanelMode.add(modeMenuDiscard);
        microscopeMenu.add(modeMenuDiscard);
    }

    class MaskAction implements ActionListener {
        /**
         * A radio item's action command defaults to its label, so the lookup in Mask.orders uses
         * the menu text; order 0 sets manufacturing, 1 insertion, 2 discarding.
         */
        public void actionPerformed(ActionEvent ae) {
            JRadioButtonMenuItem menu = (JRadioButtonMenuItem) ae.getSource();

            String command = menu.getActionCommand();

            if (Mask.orders.containsKey(command)) {
                Integer order = Mask.orders.get(command);

                MaskListener listener = MaskListener.getInstance();

                // An order value other than 0, 1 or 2, or a label missing from the map, leaves the
                // mask listener's type unchanged.
                switch (order.intValue()) {
                case 0:
                    listener.setType(MaskManufacturing.getInstance());
                    break;
                case 1:
                    listener.setType(MaskInsertion.getInstance());
                    break;
                case 2:
                    listener.setType(MaskDiscarding.getInstance());
                    break;
                }
            }
        }
    }


}
