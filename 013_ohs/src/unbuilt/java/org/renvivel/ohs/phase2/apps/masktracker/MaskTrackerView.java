package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.phase2.apps.masktracker.actions.ProcessReportAction;
import org.renvivel.ohs.phase2.apps.masktracker.actions.ShowMaskDbaseAction;
import org.renvivel.ohs.phase2.apps.ot.actions.QuitAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowDbaseAction;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
 * This is a thin wrapper around the OTView that deals with the menu bar.
 */
public class MaskTrackerView extends OTMainView {

  /**
   * Cached class object for the mask queue, shared by all instances and loaded on the first call
   * to getDisplayedObjectClass.
   */
  static Class maskQueueClass;

	/**
	 * Change the menu items compared to the OT.
	 */
  public void buildFileMenu() {


    /*
     * Create a menu item for all the queue operations
     */
    fileMenu = new JMenu("Queues");

    // The menu is attached to the bar first and then filled, so the item fields below hold the
    // JMenuItems that JMenu.add creates for each action.
    menuBar.add(fileMenu);
    newMenuItem = fileMenu.add(newQueueAction);
    openMenuItem = fileMenu.add(openQueueAction);
    reloadMenuItem = fileMenu.add(reloadQueueAction);
    refreshMenuItem = fileMenu.add(refreshQueueAction);
    closeMenuItem = fileMenu.add(closeQueueAction);
    // Separator line
    fileMenu.addSeparator();

    saveMenuItem = fileMenu.add(saveQueueAction);

    deleteMenuItem = fileMenu.add(deleteQueueAction);
    // Separator line
    fileMenu.addSeparator();

    repositoryBrowserMenuItem = fileMenu.add(new ShowDbaseAction(this));
    fileMenu.add(OBHistoryAction);

     maskBrowserMenuItem = fileMenu.add(new ShowMaskDbaseAction(this));

    quitMenuItem = fileMenu.add(new QuitAction(this));

    processReportMenuItem = new JMenuItem("Process Report");
    // The item for this action is not kept in a field, so no accelerator or mnemonic is set for
    // it.
    fileMenu.add(new ProcessReportAction(this, "Process Reports"));

    // Re-adding a component that already has a parent moves it. The repository browser and quit
    // items end up at the bottom, after the process report item, with a separator between them.
    fileMenu.add(repositoryBrowserMenuItem);
    fileMenu.addSeparator();
    fileMenu.add(quitMenuItem);

    newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,ActionEvent.CTRL_MASK));
    newMenuItem.setMnemonic(KeyEvent.VK_P);

    openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.CTRL_MASK));
    openMenuItem.setMnemonic(KeyEvent.VK_Q);

    repositoryBrowserMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,ActionEvent.CTRL_MASK));
    repositoryBrowserMenuItem.setMnemonic(KeyEvent.VK_D);
  	maskBrowserMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,ActionEvent.CTRL_MASK));
    maskBrowserMenuItem.setMnemonic(KeyEvent.VK_O);
    quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,ActionEvent.CTRL_MASK));
    quitMenuItem.setMnemonic(KeyEvent.VK_S);


    // Both menus are built on the execution sequence view and start disabled.
    createReportsMenu(ExecutionSequenceBView.getInstance().getView());
    createFCPrintMenu(ExecutionSequenceBView.getInstance().getView());
    setEnabledReports(false);
    setEnabledFCPrint(false);

  }


	/** Replaces the queue listener with one that knows it is for masks.
	 */
	public void addTableListeners() {

	  // The queue table keeps the base listener. Only the open queue table gets the mask-aware
	  // listener.
	  addListSelectionListener(new OTMainView.QueueListListener(), queueTable_);

	  addListSelectionListener(new MaskTrackerView.OpenQueueListListener(), openQueueTable_);

	}

	/**
	 * Constructor :- sets the title to reflect the mask tracker, and removes the tab pane option
	 * for the execution status
	 */
  public MaskTrackerView() {

  	// Set the window title to include the appropriate version and user information
    String title = new StringBuffer("Masktracker V.").append(
        OHSApplication.getVersion()).append(" User=").append(Config.
        getCfg().getUserName()).append(" Server=").append(AppConfig.
        getAppConfig().getDbServer()).toString();

    setTitle(title);
    MTViewManager.setInstance(MTViewManager.getInstance());
    MTViewManager.getOTViewMgr().setOTMainView(this);
    // Tabs after the removed one move down by one index.
    tabPane_.removeTabAt(TAB_PANE_EXEC_ID);
  }

  /** Returns the Mask Queue class object; this loads it if it isn't already cached
   */
  public Class getDisplayedObjectClass(){

    // The class is looked up by name only on the first call. Later calls return the cached object.
    return maskQueueClass == null ?
        (maskQueueClass = classForName("org.renvivel.ohs.dfs.MaskQueue")):
        maskQueueClass;
  }

      /** Convenience method for finding the class object for
            the given name.  */
      static Class classForName(String name) {

      try {
          return Class.forName(name);
      }
      catch (ClassNotFoundException exp) {
        // The checked exception becomes an Error so callers need no throws clause. Only the
        // message is carried over.
        throw new NoClassDefFoundError(exp.getMessage());
      }
    }

/** Listener class for the open queue list. */
 public class OpenQueueListListener implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent ev){
      // Events fired while the selection is still changing are ignored, so the view reacts only
      // once the selection settles.
      if (ev.getValueIsAdjusting()) {
    return;
      }
      ListSelectionModel lsm = (ListSelectionModel)ev.getSource();
      // Returns -1 when nothing is selected. With several rows selected, only the first one is
      // used.
      int selectedRow = lsm.getMinSelectionIndex();

      // Open-queue actions stay disabled unless a row is selected and the open queue tab is the
      // one showing.
      if (lsm.isSelectionEmpty() || selectedRow < 0 ||
          tabPane_.getSelectedIndex() != TAB_PANE_OPEN_QUEUE_ID) {
        setEnabledOpenQueueList(false);
      }
      else {
        setEnabledOpenQueueList(true);
        long id = openQueueModel_.getQueueId(selectedRow);
        OTViewManager manager= OTViewManager.getOTViewMgr();
        // The ViewManager already manages all the views - if one exists, just bring it to the front
        QueueView queueView = manager.getQueueView(id);

        // With no view registered for this id, the actions are enabled but no view is shown.
        if (queueView != null) {
          queueView.setVisible(true);
          // NORMAL restores the view if it was iconified.
          queueView.setState(Frame.NORMAL);

          // if the masktracker is running for real, point the mask listener at the selected tab's type
          if (AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")){
            // This cast throws ClassCastException if the view is not a MaskQueueView.
            MaskQueueView mkView = (MaskQueueView)queueView;
            MaskListener mskLnr = MaskListener.getInstance();
            // Tabs 0, 1 and 2 select manufacturing, insertion and discarding. Any other index
            // leaves the listener type unchanged.
            if (mkView.getTabPaneIndex()==0){
              mskLnr.setType(MaskManufacturing.getInstance());
            }
            if (mkView.getTabPaneIndex()==1){
              mskLnr.setType(MaskInsertion.getInstance());
            }
            if (mkView.getTabPaneIndex()==2){
              mskLnr.setType(MaskDiscarding.getInstance());
            }
          }
        }
      }
    }
  }

}
