/*
 * Builds a top-level window that pairs a folder tree on the left with a grid of the selected
 * folder's objects on the right, topped by menus, a toolbar, a period selector and two status
 * icons. Tree selections set the grid's folder and the window title. Grid selections feed one
 * shared Views instance that shows the chosen object in a viewer window, and they switch the
 * object-dependent menu items and toolbar actions on or off. The Synchronise items follow a local
 * clipboard and the active grid tab, and the period combo box narrows the tree and the move menus.
 * Open windows are kept in a static list, and closing the last one outside operations mode asks to
 * quit instead of disposing.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.DismissAction;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectEvent;
import org.renvivel.ohs.persistence.ObjectListener;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.actions.ExportBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CheckInAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CreateBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CreateDirectoryAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.DeleteBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.DeleteDirectoryAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.DuplicateBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.EngModeAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ImportBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.OpenFolderAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.P2PPStage2VerifyBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.Phase1TargetsViewerAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.QuitAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.RefreshTargetDataAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ReloginAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.RenameDirectoryAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.RestartWindows;
import org.renvivel.ohs.phase2.apps.p2pp.actions.SelectAllAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ShowDbaseAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ShowDetailsAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.SynchronizeAction;
import org.renvivel.ohs.phase2.apps.p2pp.views.CBView;
import org.renvivel.ohs.phase2.apps.p2pp.views.OBView;
import org.renvivel.ohs.phase2.apps.p2pp.views.ViewContainer;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ImageUtils;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.Period;
import org.renvivel.ohs.utilities.SystemStatusEvent;
import org.renvivel.ohs.utilities.SystemStatusListener;

/**
 * Menus are built through inherited helpers keyed by menu title, such as "File", "Edit", "Folder"
 * and "Synchronise", so each create method must use exactly those titles.
 */
public class MainWindow extends MenuGroups {

  // source of the logger
  static Category stdlog_ = Category.getInstance(MainWindow.class);

  /**
   * Declared constant that no code in this class reads.
   */
  private static final int TIMER_DELAY = 100;

  /**
   * Shown as the last period choice; PeriodListener turns it into period -1 for the hierarchy
   * view.
   */
  public static final String ALL_PERIODS_TEXT = "All";
  /**
   * Added to the frame title while cloning is selected; the two leading spaces keep it apart from
   * the folder description, and indexOf on this exact text is how it is found and stripped again.
   */
  public static final String CLONING_ON = "  [CLONING ON]";

  /**
   * The period list starts one above this value, so the first choice is 60.
   */
  public static final int OLDESTSHOWNPERIOD = 59;

  /**
   * Every constructed window is added here in creation order and removed in dispose; its size
   * decides whether closing means quitting, and element 0 is the principal window.
   */
  private static Vector windowVec_ = new Vector();

  // the Panel on which the Tree appears
  private HierarchyView hView_;

  // The panel on which the table appears
  private FolderGridView folderView_;

  // The P2PP medium
  private Media device_;

  // The menu item to select a new folder for the selected OBs
  private MoveBOMenuHandler objectMover_;

  // The menu to move folders
  private MoveDirectoryMenuHandler directoryMover_;

  // The file menu so that we can add more entries to it.
  private JMenu fileMenu_;

  // The folder menu so that we can add more entries to it.
  private JMenu folderMenu_;

  /**
   * Static, so these items would be shared by every MainWindow instance.
   */
  private static JMenuItem opTemplates_;
  private static JMenuItem acqTemplate_;
  private static JMenuItem target_, constraint_;

  /**
   * Static, so the clone state read by isCloneSelected and DirectoryListener is the same for all
   * windows; each constructor replaces it with a new item.
   */
  private static JCheckBoxMenuItem cloneMenuItem_;

  /**
   * Built lazily by getPhase1TargetsViewer and dropped by restartWindows so the next request
   * builds a fresh one.
   */
  private Phase1TargetsViewer phase1TargetsViewer_;

  /**
   * Kept so the period listener stays attached for the window's life; filled by
   * createPeriodSelector.
   */
  private JComboBox periodSelector_;

  // The object views, shared by all main windows
  public static final Views view_ = new Views();

  /**
   * verifyMenuItemApp_ is only assigned when checkAppServer is true, otherwise it stays null.
   */
  private JMenuItem moveMenuItem_,
      verifyMenuItem_,
      verifyMenuItemApp_,//if applicable
      checkInMenuItem_,
      deleteMenuItem_,
      expMenuItem_;
  /**
   * These actions serve the menus; the toolbar gets its own instances below, so enabling must
   * touch both sets.
   */
  private Action
      showDetailsAction_,
      refreshTargetDataAction_,
      verifyOBAction_,
      verifyOBActionApp_,
      duplicateOBAction_;
  private JMenuItem
      newBOMenuItem_;

  /**
   * Separate instances from the menu actions, so their enabled state is switched alongside them in
   * setEnabled and TreeListener.
   */
  private Action
      newBOActionToolBar_,
      showDetailsActionToolBar_,
      verifyOBActionToolBar_,
      duplicateOBActionToolBar_;
  private JMenuItem
      selectAllMenuItem_;
  private JMenuItem
      importMenuItem_;

  /**
   * Written by TabChangeListener and read by SynchroMenuUpdater to enable target refresh only
   * while the table tab shows.
   */
  private int tabIndex_ = 0; // 0 if Table view is active

  /**
   * Enables or disables only the actions that need a selected object; it does not call the frame's
   * own setEnabled, so the window itself stays usable. Called with false when the grid reports
   * object id -1 and with true otherwise.
   */
  public void setEnabled(boolean enabled) {
    checkInMenuItem_.setEnabled(enabled);
    deleteMenuItem_.setEnabled(enabled);
    objectMover_.setEnabled(enabled);
    expMenuItem_.setEnabled(enabled);
    showDetailsAction_.setEnabled(enabled);
    verifyOBAction_.setEnabled(enabled);
    // The external verification action exists only in app-server mode, so it is touched only under
    // the same test used when it was created.
    if(checkAppServer())
      verifyOBActionApp_.setEnabled(enabled);
    duplicateOBAction_.setEnabled(enabled);
    showDetailsActionToolBar_.setEnabled(enabled);
    verifyOBActionToolBar_.setEnabled(enabled);
    duplicateOBActionToolBar_.setEnabled(enabled);
    selectAllMenuItem_.setEnabled(enabled);
  }

  /**
   * Kept apart from setEnabled because target refresh also depends on which tab is active, not
   * only on whether an object is selected.
   */
  public void setRefreshObjectTarget(boolean enabled) {
    refreshTargetDataAction_.setEnabled(enabled);
  }

  /**
   * Must run after folderView_ and device_ are set and before the menus and toolbar are built,
   * since those read these fields. Each verify and duplicate action is made twice so the menu and
   * toolbar copies stay distinct objects.
   */
  public void createActions() {
    showDetailsAction_ = new ShowDetailsAction(device_, folderView_);
    refreshTargetDataAction_ = new RefreshTargetDataAction(device_, folderView_);
    verifyOBAction_ = new P2PPStage2VerifyBOAction(folderView_, false, "Verify");
    // checkAppServer must give the same answer here, in createFileMenu and in setEnabled, since
    // all three rely on verifyOBActionApp_ existing exactly when it is true.
    if(checkAppServer())
      verifyOBActionApp_ = new CheckInAction(folderView_, "External Verification");
    duplicateOBAction_ = new DuplicateBOAction(folderView_);

    showDetailsActionToolBar_ = new ShowDetailsAction(device_, folderView_);
    verifyOBActionToolBar_ = new P2PPStage2VerifyBOAction(folderView_, false, "Verify");
    duplicateOBActionToolBar_ = new DuplicateBOAction(folderView_);
  }

  /**
   * Fills the File menu top to bottom: object creation and moving, per-object actions, session and
   * data actions, import/export, engineering options, then closing. Accelerators are Ctrl+N, K, M,
   * E, H and W. Needs createActions to have run and fileMenu_ to exist.
   */
  public void createFileMenu() throws ObjectIOException {
    newBOMenuItem_ = addMenuItem("File", new CreateBOAction(device_, folderView_));
    newBOMenuItem_.setAccelerator(
      KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK, false));
    // The move handler is given the File menu itself, in addition to returning its submenu, and
    // its menu is rebuilt whenever the period changes.
    objectMover_ = new MoveBOMenuHandler(device_, folderView_, hView_, fileMenu_);
    addSubMenu("File", objectMover_.createFolderMenu());

    addSeparator("File");
    addMenuItem("File", showDetailsAction_);
    // Enabled only in the table view (see setRefreshObjectTarget())
    addMenuItem("File", refreshTargetDataAction_).setEnabled(false);

    // Reuses the action from createActions, so enabling the action also enables this item.
    verifyMenuItem_ = addMenuItem("File", verifyOBAction_);

    // The external verification item is created disabled and is not switched by setEnabled, which
    // switches the underlying action instead.
    if(checkAppServer()){
      verifyMenuItemApp_ = addMenuItem("File", verifyOBActionApp_);
      verifyMenuItemApp_.setEnabled(false);

    }
    checkInMenuItem_ = addMenuItem("File", new CheckInAction(folderView_,"Check-in"));
    checkInMenuItem_.setAccelerator(
      KeyStroke.getKeyStroke(KeyEvent.VK_K, Event.CTRL_MASK, false));
    deleteMenuItem_ = addMenuItem("File", new DeleteBOAction(device_, folderView_));

    addSeparator("File");
    addMenuItem("File", new ReloginAction(folderView_));
      addMenuItem("File", new ShowDbaseAction(this));
      addMenuItem("File", new Phase1TargetsViewerAction(this));
    addMenuItem("File", new ObsRunRefresherAction(this, hView_));
    addSeparator("File");

      importMenuItem_ = addMenuItem("File", new ImportBOAction(device_, folderView_));
      importMenuItem_.setAccelerator(
    	      KeyStroke.getKeyStroke(KeyEvent.VK_M, Event.CTRL_MASK, false));

      expMenuItem_ =
	addMenuItem("File", new ExportBOAction(device_, folderView_, "Export...", true));
    expMenuItem_.setAccelerator(
      KeyStroke.getKeyStroke(KeyEvent.VK_E, Event.CTRL_MASK, false));

    addSeparator("File");
      JMenuItem engModeMenuItem = addMenuItem("File", new EngModeAction(folderView_));
      engModeMenuItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_H, Event.CTRL_MASK, false));
      // Outside engineering mode the item stays visible but greyed out.
      if (!Config.getCfg().isInEngineeringMode())
        engModeMenuItem.setEnabled(false);

    // Checkbox item that drives the title marker; it is only enabled, and only takes its starting
    // state from the application config, in engineering mode.
    cloneMenuItem_ = new JCheckBoxMenuItem("Clone OBs to Database");
    getMenu("File").add(cloneMenuItem_);
    if (!Config.getCfg().isInEngineeringMode())
      cloneMenuItem_.setEnabled(false);
    else
      cloneMenuItem_.setSelected(AppConfig.getAppConfig().isCloneModeId());

    // Any change of the item's button model triggers this, not just a toggle, so the handler must
    // cope with repeated calls without the check state changing.
    cloneMenuItem_.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        cloneMenuItemStateChanged(e);
      }
    });

      addSeparator("File");
      addMenuItem("File", new DismissAction(this)).setAccelerator(
      KeyStroke.getKeyStroke(KeyEvent.VK_W, Event.CTRL_MASK, false));
      addExit();
  }

  /**
   * Ctrl+A selects all rows in the grid and Ctrl+D duplicates; duplicateOBAction_ must already
   * exist from createActions.
   */
  public void createEditMenu() {
    selectAllMenuItem_ = addMenuItem("Edit", new SelectAllAction(folderView_));
    selectAllMenuItem_.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK, false));

    addMenuItem("Edit", duplicateOBAction_).setAccelerator(
      KeyStroke.getKeyStroke(KeyEvent.VK_D, Event.CTRL_MASK, false));
  }

  /**
   * Needs folderMenu_ from the constructor; the move submenu starts disabled and the whole Folder
   * menu is later switched by TreeListener according to tree selection.
   */
  public void createFolderMenu() throws ObjectIOException {
    directoryMover_ = new MoveDirectoryMenuHandler(this,device_, hView_, folderMenu_);
    addMenuItem("Folder", new CreateDirectoryAction(this,device_, hView_));
    addMenuItem("Folder", new OpenFolderAction(this,device_, hView_)).setAccelerator(
      KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK, false));

    addMenuItem("Folder", new RenameDirectoryAction(this, hView_));
    // Disabled at creation; whatever later enables it is outside this class.
    addSubMenu("Folder", directoryMover_.createFolderMenu()).setEnabled(false);

    addMenuItem("Folder", new DeleteDirectoryAction(this,device_, hView_));
  }

  /**
   * Puts the text under the icon, both centred, for the connection indicators in the toolbar area.
   */
  private JLabel makeStatusIcon(String iconName, String message) {
    JLabel icon = new JLabel();
    icon.setHorizontalTextPosition(SwingConstants.CENTER);
    icon.setVerticalTextPosition(SwingConstants.BOTTOM);
    icon.setText(message);
    icon.setIcon(ImageUtils.getIcon(iconName));
    return icon;
  }

  /**
   * Both paste items start disabled; each gets a clipboard listener that turns it on when the
   * clipboard holds anything, and the tab listener refines that to the kinds of content the
   * visible page accepts.
   */
  public void createSynchroniseMenu(ObjectSelector currentView) {
    addCopyBOMenu("Synchronise", currentView);

    syncSelected_ = addMenuItem("Synchronise",
       new SynchronizeAction(folderView_, "Paste to Selected OBs", false));
    syncFolder_ = addMenuItem("Synchronise",
       new SynchronizeAction(folderView_, "Paste to Entire Folder", true));
    syncSelected_.setEnabled(false);
    syncFolder_.setEnabled(false);
    LocalClipboard.CLIPBOARD.addPropertyChangeListener(new SyncListener(syncSelected_));
    LocalClipboard.CLIPBOARD.addPropertyChangeListener(new SyncListener(syncFolder_));
    folderView_.addTabChangeListener(new TabChangeListener());
  }

  /**
   * Only checks whether the clipboard is empty; the content type is not examined here.
   */
  private class SyncListener implements PropertyChangeListener {
    private JMenuItem menuItem_;

    SyncListener(JMenuItem menuItem) {
      menuItem_ = menuItem;
    }

    public void propertyChange(PropertyChangeEvent evt) {
      Transferable clip_content = LocalClipboard.CLIPBOARD.getContents(this);
      if (clip_content == null) {
        menuItem_.setEnabled(false);
      }
      else {
        menuItem_.setEnabled(true);
      }
    }
  } // End class SyncListener

  /**
   * Runs on every grid tab switch: records the tab, updates target refresh, then re-decides the
   * paste items from the clipboard content and the object now displayed.
   */
  private class TabChangeListener implements ChangeListener {
    public void stateChanged(ChangeEvent e) {
      Object good_item = null;
      String class_name = null;
      Transferable clip_content = LocalClipboard.CLIPBOARD.getContents(this);

      // Tab 0 is the table view; every other index counts as the tree view.
      tabIndex_ = ((JTabbedPane) e.getSource()).getSelectedIndex();

      if (tabIndex_ == 0) { // We are in TableView
        setRefreshObjectTarget(true);
      }
      else { // We are in TreeView
        setRefreshObjectTarget(false);
      }

      if (clip_content != null) {
        // Assumes anything on the local clipboard is a BOSelection; its chosen flavour supplies
        // both the data and the class name used below.
        BOSelection sbc = (BOSelection) clip_content;
        DataFlavor good_flavor = sbc.getSelectedFlavor();
        class_name = good_flavor.getHumanPresentableName();
        // A read failure is treated the same as an empty clipboard.
        try {
          good_item = clip_content.getTransferData(good_flavor);
        }
        catch (IOException ex) {
          good_item = null;
        }
        catch (UnsupportedFlavorException ex) {
          good_item = null;
        }
      }
      if (good_item == null) { // Nothing to transfer, no menu ever enabled
        syncSelected_.setEnabled(false);
        syncFolder_.setEnabled(false);
        return;
      }

      // There is something to transfer. What am I looking at?
      BusinessObject current_page = folderView_.getDisplayedObject();
      // On an observation block page any business object may be pasted; if the item is not a
      // business object the items keep their current state.
      if (current_page instanceof ObservationBlock) {
        if (good_item instanceof BusinessObject) { // It is ok by definition
          syncSelected_.setEnabled(true);
          syncFolder_.setEnabled(true);
        }
      }
      else if (good_item instanceof ObservationDescription
               ||
               class_name.equals("UserComments")) {
        syncSelected_.setEnabled(true);
        syncFolder_.setEnabled(true);
      }

      else {
        syncSelected_.setEnabled(false);
        syncFolder_.setEnabled(false);
      }
    } // End method StateChanged()
  } // End class TabChangeListener

  /**
   * Keeps the synchronise and reports menus and the object actions in step with the grid
   * selection, and follows property changes of the displayed object so its menu state updates
   * while it stays selected.
   */
  public class SynchroMenuUpdater
      implements ObjectSelectionListener, PropertyChangeListener {
    private BusinessObject currentBO_;
    private ObjectSelector objSelector_;

    public SynchroMenuUpdater(ObjectSelector objSelector) {
      objSelector_ = objSelector;
    }

    public void propertyChange(PropertyChangeEvent evt) {
      setEnabledSynchroniseMenu(currentBO_);
    }

    public void objectSelected(ObjectSelectionEvent ev) {
      // The listener is moved from the old object to the new one, so at most one object is
      // observed and an unselected object no longer triggers updates.
      if (currentBO_ != null)
        currentBO_.removePropertyChangeListener(this);
      currentBO_ = objSelector_.getDisplayedObject();
      if (currentBO_ != null)
        currentBO_.addPropertyChangeListener(this);

      setEnabledSynchroniseMenu(currentBO_);

      // With no selection, reports stay partly enabled if the grid still has rows: zero or fewer
      // rows disables all reports, otherwise only the reports for a selection are disabled.
      if (ev.getObjectId() == -1) { // No object selected
        setEnabled(false);
        setRefreshObjectTarget(false);
        // But if there is some text in the panel, enable
        // reports
        if (ev.getRowCount() <= 0)
          setEnabledReports(false);
        else
          setEnabledSelectedReports(false);
      }
      else {
        setEnabled(true);
        setEnabledReports(true);
        setEnabledSelectedReports(true);
        // Target refresh is only offered while the table tab (index 0) is showing.
        if (tabIndex_ == 0) {
          setRefreshObjectTarget(true);
        }
      }

    } // End objectSelected
  }

  /**
   * Refreshes observing runs for the period the tree currently shows, then queues RestartWindows
   * on the event thread so it runs after this handler returns.
   */
  public static class ObsRunRefresherAction extends ActionSuperclass {
    private final MainWindow mainWindow_;
    private HierarchyView hView_;

    public ObsRunRefresherAction(MainWindow mainWindow, HierarchyView hView) {
      super(mainWindow.folderView_, "Download/Refresh Observing Runs");
      mainWindow_ = mainWindow;
      hView_ = hView;
    }

    public void actionPerformedImpl(ActionEvent e) {
      // Period -1 stands for all periods, as set by PeriodListener.
      int currPeriod = hView_.getDisplayedPeriod();
      try {
        Phase1Information.refreshObsRuns(Phase1Information.obsRunsForPeriod(currPeriod),
            new MainWindowClosure4(this));
        SwingUtilities.invokeLater(new RestartWindows());
      }
      catch (ObjectNotFoundException ex) {
        stdlog_.error(ex);
        ErrorMessages.announceNoObject(mainWindow_, ex);
      }
      catch (ObjectIOException ex) {
        stdlog_.error(ex);
        ErrorMessages.announceIOError(mainWindow_, ex);
      }
    }
  }

  /**
   * Reacts only to SELECTED events, so each combo change is handled once even though Swing also
   * fires DESELECTED for the old item. Example: choosing "All" gives period -1, choosing "87"
   * gives 87; the tree, both move menus and an open targets viewer then follow.
   */
  private class PeriodListener implements ItemListener {

    private HierarchyView hView_;

    public PeriodListener(HierarchyView hView) {
      hView_ = hView;
    }

    public void itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
        String item = e.getItem().toString();
        int period;
        if (item.equals(ALL_PERIODS_TEXT)) {
          period = -1;
        }
        else {
          // Every non-"All" entry was created with String.valueOf, so it parses back to the same
          // int.
          period = new Integer(item).intValue();
        }
        try {
          hView_.setDisplayedPeriod(period);
          // The move menus list folders of the displayed period, so they are rebuilt after the
          // tree changes.
          objectMover_.updateMenu();
          directoryMover_.updateMenu();
        }
        catch (ObjectIOException ex) {
          stdlog_.error(ex);
          ErrorMessages.announceIOError(MainWindow.this, ex);
        }
        // The viewer is only updated if it was already built; it is not created here.
        if (phase1TargetsViewer_ != null) {
          try {
            phase1TargetsViewer_.updatePeriod(period);
          }
          catch (ObjectIOException ex) {
            stdlog_.error(ex);
            ErrorMessages.announceIOError(MainWindow.this, ex);
          }
        }
      }
    }
  }

  /**
   * Closes and forgets the targets viewer so the next getPhase1TargetsViewer call builds a new
   * one; runs when a system status event of type 3 arrives.
   */
  private void restartWindows(){
    //  *** Targets Viewer Window ***
    if (phase1TargetsViewer_ != null) {
      phase1TargetsViewer_.setVisible(false);
      phase1TargetsViewer_.dispose();
    }
    phase1TargetsViewer_ = null;
    //  *** end Targets Viewer Window ***

  }

  /**
   * Creates the viewer on first request with double-checked locking; the lock is the
   * Phase1TargetsViewer Class object, shared by all windows, while the viewer itself is per window
   * and tied to this window's tree.
   */
  public Phase1TargetsViewer getPhase1TargetsViewer() throws ObjectIOException {
    if (phase1TargetsViewer_ == null) {
      synchronized (phase1TargetsViewerClass == null
                    ? (phase1TargetsViewerClass = classForName(
          "org.renvivel.ohs.phase2.apps.p2pp.Phase1TargetsViewer"))
                    : phase1TargetsViewerClass) {
        if (phase1TargetsViewer_ == null) {
          phase1TargetsViewer_ = new Phase1TargetsViewer(hView_);
        }
      }
    }
    return phase1TargetsViewer_;
  }

  /**
   * Order matters: the tree and grid must exist before actions, actions before menus and toolbar,
   * both move handlers before the period selector fires, and listeners before the initial folder
   * is selected so that selection sets the grid folder and title.
   */
  public MainWindow(Media dev) throws
      ObjectIOException {
    stdlog_.debug(" p2pp.MainWindow: Started constructing MainWindow");
    device_ = dev;

    Persistence persistence = Persistence.getInstance();

    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BorderLayout());

    JMenuBar menuBar = new JMenuBar();
    // Single menu bar for both application and window menus
    fileMenu_ = new JMenu("File");
    folderMenu_ = new JMenu("Folder");
    setJMenuBar(menuBar);
    menuBar.add(fileMenu_);

    hView_ = new HierarchyView(dev, persistence.getRoot(dev));

    // The grid starts on the first directory under the medium's root, so the root must have at
    // least one directory.
    Folder folder = FolderFactory.getFolder(dev, persistence.getRoot(dev).getDirectories()[0]);

    folderView_ = new FolderGridView(dev, folder);

    // Ctrl+Q quits from anywhere in the focused window, without a menu item.
    contentPane.registerKeyboardAction(
        new QuitAction(this), KeyStroke.getKeyStroke(
        KeyEvent.VK_Q, Event.CTRL_MASK),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

    // The shared Views instance listens to every window's grid, so a selection in any window is
    // shown in the one viewer.
    folderView_.addObjectSelectionListener(view_);

    folderView_.addObjectSelectionListener(
        new SynchroMenuUpdater(folderView_));

    // A split pane mediates the sizes of the 2 labelled panels

    JSplitPane splitPane = new JSplitPane(
        JSplitPane.HORIZONTAL_SPLIT,
        labelledPane("Folders", hView_),
        labelledPane("Summaries", folderView_));

    splitPane.setOneTouchExpandable(true);

    contentPane.add(splitPane, BorderLayout.CENTER);

    // Must come before the menus and toolbar, which add these actions.
    createActions();

    createFileMenu();
    createEditMenu();
    menuBar.add(folderMenu_); // Order in the menu bar is important!
    createFolderMenu();

    createReportsMenu(folderView_,device_);

    createSynchroniseMenu(folderView_);

    // Enable the "Folder" menu only while a folder is selected
    hView_.addSelectionListener(new TreeListener(hView_, folderView_));

    hView_.addSelectionListener(new DirectoryListener(hView_));

    // *********** TOOLBAR ***********
    JToolBar toolbar = new JToolBar();
    toolbar.setFloatable(false);

    newBOActionToolBar_ = new CreateBOAction(device_, folderView_);
    addToToolbar(newBOActionToolBar_, "create.gif", "New", toolbar);
    addToToolbar(duplicateOBActionToolBar_, "duplicate.gif", "Duplicate",
                 toolbar);
    addToToolbar(verifyOBActionToolBar_, "verify.gif", "Verify", toolbar);
    addToToolbar(showDetailsActionToolBar_, "show.gif", "View", toolbar);

    JLabel ccsInd, server_icon;

    String iconName, label;

    // Both indicators are fixed when the window is built and do not update later.
    if(AppConfig.getAppConfig().isCcsActive()){
    	iconName = "ccsConn.gif";
    	label = "CCS";
    }else{
    	iconName = "noCcsConn.gif";
    	label = "No CCS";
    }
    ccsInd=makeStatusIcon(iconName,label);

    if(AppConfig.getAppConfig().shouldUseAppServer()){
    	iconName = "internet.gif";
    	label = "AppServer";
    }else{
    	iconName = "direct.gif";
    	label = "Direct";
    }
    server_icon = makeStatusIcon(iconName,label);

    JPanel toolbarPanel = new JPanel(new BorderLayout());
    JPanel namePanel = new JPanel(new BorderLayout());
    namePanel.add(toolbar, BorderLayout.NORTH);

    toolbarPanel.add(namePanel, BorderLayout.WEST);

    Box b_period = Box.createHorizontalBox();

    // Builds the combo and selects "All", which fires PeriodListener during construction;
    // objectMover_ and directoryMover_ already exist at this point.
    JComboBox periodSelector = createPeriodSelector();
    Box b1 = Box.createVerticalBox();
    b1.add(Box.createVerticalGlue());
    b1.add(periodSelector);
    b1.add(Box.createVerticalGlue());
    b1.add(new JLabel("Period"));
    b1.add(Box.createVerticalStrut(7));

    b_period.add(Box.createHorizontalGlue());
    JPanel scrollNamePanel = new JPanel(new BorderLayout());
    scrollNamePanel.add(b1, BorderLayout.WEST);
    b_period.add(Box.createHorizontalStrut(30));
    b_period.add(scrollNamePanel);
    b_period.add(Box.createHorizontalStrut(30));
    b_period.add(ccsInd);
    b_period.add(Box.createHorizontalStrut(10));
    b_period.add(server_icon);
    b_period.add(Box.createHorizontalStrut(20));

    toolbarPanel.add(b_period, BorderLayout.CENTER);
    contentPane.add(toolbarPanel, BorderLayout.NORTH);

    // Fires the tree listeners, which set the grid's folder, the Folder menu state and the title.
    hView_.selectInitialFolder();

    contentPane.validate();

    pack();
    setLocation(40, 40);

    addClosableWindow();
    windowVec_.addElement(this);

    // The frame does nothing on its own when closed; closing is left to the listener added next.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new MainWindowClosure2(this));
    // Listens for system status events and only reacts to type 3.
    P2PP.addSystemStatusListener(new SystemStatusListener() {
      public void systemStatusChange(SystemStatusEvent event) {
        if(event.getType()==3)
          restartWindows();
      }
    });

  } // End constructor for MainWindow

  
  /**
   * Returns the application config's app-server setting.
   */
  private boolean checkAppServer(){
	  if( AppConfig.getAppConfig().shouldUseAppServer() )
		return true;
	  return false;
  }
  /**
   * Lists periods from OLDESTSHOWNPERIOD+1 up to ten beyond the current one, then "All". Example:
   * if Period.getPeriod() returns 100, the array has 100-59+11 = 52 slots, holding "60" to "110"
   * in 51 slots and "All" last.
   */
  private JComboBox createPeriodSelector() {
    String[] periods = new String[Period.getPeriod() - OLDESTSHOWNPERIOD + 11];
    for (int i = 0; i < periods.length - 1; i++) {
      periods[i] = String.valueOf(OLDESTSHOWNPERIOD + 1 + i);
    }
    periods[periods.length - 1] = ALL_PERIODS_TEXT;
    periodSelector_ = new JComboBox(periods);
    periodSelector_.setBackground(this.getBackground());
    periodSelector_.addItemListener(new PeriodListener(hView_));

    // The combo starts on its first entry, so selecting "All" is a real change and fires the
    // listener.
    periodSelector_.setSelectedItem(periods[periods.length - 1]);

    return periodSelector_;
  }

  /**
   * Places a centred title above the component, used for the two sides of the split pane.
   */
  private JComponent labelledPane(String label, JComponent comp) {
    JPanel panel = new JPanel(new BorderLayout());
    JLabel jLabel = new JLabel(label);
    jLabel.setHorizontalAlignment(JLabel.CENTER);
    panel.add(jLabel, BorderLayout.NORTH);
    panel.add(comp, BorderLayout.CENTER);
    return panel;
  }

  /**
   * Closing the only remaining window outside operations mode hands over to P2PP.askAndQuit and
   * does not dispose here; otherwise the window is hidden, disposed and removed from the
   * open-window list.
   */
  public void dispose() {
    if (windowVec_.size() == 1
        && !Config.getCfg().isInOperationsMode()) {
      P2PP.askAndQuit();
    }
    else {
      setVisible(false);
      super.dispose();
      windowVec_.removeElement(this);
    }
  }

  public FolderGridView getFolderView() {
    return folderView_;
  }

  public HierarchyView getHierarchyView() {
    return hView_;
  }

  /**
   * Returns the oldest window still open, or null when none are left.
   */
  public static MainWindow getPrincipalWindow() {
    return (windowVec_.size() == 0)
        ? null
        : (MainWindow) windowVec_.elementAt(0);
  }

  public static Views getView() {
    return view_;
  }

  public Media getMedia() {
    return device_;
  }

  /**
   * Changing the selection fires the item's change listener, which updates the title marker.
   */
  public void setClone(boolean status) {
    cloneMenuItem_.setSelected(status);
  }

  /**
   * Reads the static item, so it reflects the most recently built window's checkbox.
   */
  public static boolean isCloneSelected() {
    return cloneMenuItem_.isSelected();
  }

  /**
   * Adds the marker once when cloning is on and cuts the title at the marker when it is off.
   * Example: "App dirA" becomes "App dirA  [CLONING ON]" and back; the indexOf checks stop
   * repeated change events from adding it twice.
   */
  private void cloneMenuItemStateChanged(ChangeEvent event) {
    // Reflect the status on the window title
    JFrame jFrame = (JFrame) hView_.getTopLevelAncestor();
    String title = jFrame.getTitle();

    if (isCloneSelected()) {
      if (title.indexOf(CLONING_ON) == -1) {
        jFrame.setTitle(title + CLONING_ON);
      }
    }
    else {
      if (title.indexOf(CLONING_ON) != -1) {
        jFrame.setTitle
            (title.substring(0, title.indexOf(CLONING_ON)));
      }
    }

  }

  /*------------- Inner classes --------------*/

  // Views of the selected objects, shared by all main windows
  public static class Views implements ObjectSelectionListener {
    /**
     * Declared state that no code here reads.
     */
    private boolean showSingleWindow_ = true;
    private boolean displaySuppressed_;
    private boolean showTargetNested_;

    // The type of the most recently shown object
    private Class last_selected_objType_ = targetClass == null
        ? (targetClass = MainWindow.classForName("org.renvivel.ohs.dfs.Target"))
        : targetClass;

    /**
     * One viewer window is shared for all selections; closing only hides it, and it holds one view
     * for observation blocks and one for calibration blocks, chosen by the object's class.
     */
    private ViewContainer oneWin = new ViewContainer();
    private OBView obView_;
    {
      MainWindow.stdlog_.debug(" p2pp.MainWindow: We are in Views");
      oneWin.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      oneWin.addObjectView(obView_ = new OBView(),
                           observationBlockClass == null
                           ? (observationBlockClass =
                              classForName(
                                  "org.renvivel.ohs.dfs.ObservationBlock"))
                           : observationBlockClass);
      oneWin.addObjectView(new CBView(),
                           calibrationBlockClass == null
                           ? (calibrationBlockClass =
                              classForName(
                                  "org.renvivel.ohs.dfs.CalibrationBlock"))
                           : calibrationBlockClass);
    }

    /**
     * A single event instance is reused for every notification.
     */
    private final ChangeEvent changeEvent_ = new ChangeEvent(this);
    private transient EventListenerList listenerList_;

    {
      listenerList_ = new EventListenerList();
    }

    /**
     * Opaque token handed out by hideViews; restoreViews accepts only this type.
     */
    private static class Memento {
      public boolean wasVisible_;
    }

    public Views() {
    }

    public OBView getObView() {
      return obView_;
    }

    public ViewContainer getOneWin() {
      return oneWin;
    }

    /**
     * Temporarily hides the views; restore them with restoreViews().
     */
    public Object hideViews() {
      // Saves whether the viewer was showing before hiding it, so a later restoreViews only
      // re-shows it if it was visible.
      Memento memento = new Memento();
      memento.wasVisible_ = oneWin.isVisible();
      oneWin.setVisible(false);
      return memento;
    }

    public void restoreViews(Object memento) {
      if (! (memento instanceof Memento)) {
        throw new IllegalArgumentException("restoreViews: bad value");
      }
      Memento memento1 = (Memento) memento;
      oneWin.setVisible(memento1.wasVisible_);
    }

    /**
     * Whether the views are kept from popping up when the user selects an
     * object.
     */
    public boolean getDisplaySuppressed() {
      return displaySuppressed_;
    }

    /**
     * Notifies change listeners on every call, even when the value does not change.
     */
    public void setDisplaySuppressed(boolean displaySuppressed) {
      displaySuppressed_ = displaySuppressed;
      fireChangeEvent();
    }

    /**
     * Always loads the object into the viewer; it is only re-shown when asked and display is not
     * suppressed, and hiding before showing again brings the window back up even if it was already
     * visible.
     */
    public void showObject(Media dev, long id,
                           Class objType, boolean makeVisible, boolean bringToFront) throws
        ObjectIOException, ObjectNotFoundException {
      this.last_selected_objType_ = objType;
      oneWin.display(dev, id, objType, bringToFront);
      if ( (makeVisible) && (! (displaySuppressed_))) {
        oneWin.setVisible(false);
        oneWin.setVisible(true);
      }
    }

    /**
     * Errors are reported with no parent component, since this instance is shared by all windows.
     */
    public void objectSelected(ObjectSelectionEvent ev) {
      Persistence.getInstance();
      try {
        showObject(ev.getMedia(), ev.getObjectId(),
                   ev.getObjectClass(), ev.shouldMakeVisible(), ev.shouldBringToTheFront());
      }
      catch (ObjectNotFoundException ex) {
        ErrorMessages.announceNoObject(null, ex);
      }
      catch (ObjectIOException ex) {
        ErrorMessages.announceIOError(null, ex);
      }
    } // End method objectSelected

    /**
     * Adds listener to this instance. The listener gets called whenever the
     * display suppression changes.
     */
    public void addChangeListener(ChangeListener listener) {
      // Listeners are stored under the ChangeListener class key, which fireChangeEvent matches on.
      listenerList_.add(changeListenerClass == null
                        ? (changeListenerClass = classForName(
          "javax.swing.event.ChangeListener"))
                        : changeListenerClass, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
      listenerList_.remove(changeListenerClass == null
                           ? (changeListenerClass = classForName(
          "javax.swing.event.ChangeListener"))
                           : changeListenerClass, listener);
    }

    /**
     * Notifies the change listeners, last to first.
     */
    protected void fireChangeEvent() {
      // EventListenerList stores pairs of class then listener, so the loop starts at length-2 and
      // steps by 2, calling only entries keyed by ChangeListener, last added first.
      Object[] listeners = listenerList_.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
        if (listeners[i] == (changeListenerClass == null
                             ? (changeListenerClass = classForName(
            "javax.swing.event.ChangeListener"))
                             : changeListenerClass)) {
          ( (ChangeListener) listeners[i + 1]).stateChanged(changeEvent_);
        }
      }
    }

    /**
     * Clears the viewer when the object it shows is removed; the other object events are ignored.
     */
    private class ObjListener implements ObjectListener {
      private JMenuItem menuItem_;

      ObjListener(JMenuItem menuItem) {
        menuItem_ = menuItem;
      }

      public void objectAdded(ObjectEvent ev) {}

      public void objectRemoved(ObjectEvent ev) {
        BusinessObject aux = oneWin.getDisplayedObject();
        if ( (aux != null) && (ev.getObjectId() == aux.getId()))
          oneWin.setDisplayedObject(null);
      }

      public void objectRemovedFromRegistry(ObjectEvent ev) {}

      public void objectMoved(ObjectEvent ev) {}

    }

  } // End inner Views class definitions

  /**
   * Enables the Folder menu, the create and import entries only while a tree node is selected, and
   * points the grid at the selected folder.
   */
  private class TreeListener implements TreeSelectionListener {
    private HierarchyView hView_;
    private FolderGridView fView_;

    public TreeListener(HierarchyView hView, FolderGridView fView) {
      hView_ = hView;
      fView_ = fView;
    }

    public void valueChanged(TreeSelectionEvent e) {

      Persistence.getInstance();

      stdlog_.debug(" p2pp.MainWindow: Ev get Source " + e.getSource());
      JTree tree = (JTree) e.getSource();
      stdlog_.debug(" p2pp.MainWindow: Tree Model " + tree.isSelectionEmpty());

      if (tree.isSelectionEmpty()) {
        MainWindow.this.getMenu("Folder").setEnabled(false);
        newBOActionToolBar_.setEnabled(false);
        newBOMenuItem_.setEnabled(false);
        importMenuItem_.setEnabled(false);
      }
      else {
        MainWindow.this.getMenu("Folder").setEnabled(true);
        newBOActionToolBar_.setEnabled(true);
        newBOMenuItem_.setEnabled(true);
        importMenuItem_.setEnabled(true);
      }

      try {
        Folder selectedFolder = hView_.getSelectedFolder();
          // Called even when nothing is selected; load errors are only logged.
          fView_.setFolder(selectedFolder);
      }
      catch (ObjectIOException ex) {
        stdlog_.error(ex);
      }
    } // End method valueChanged
  } // End innerclass TreeListener

  /**
   This updates the Application title whenever the user selects a new folder
   by clicking on the hierarchy view.
  */
  private static class DirectoryListener implements TreeSelectionListener {
    private HierarchyView hView_;

    public DirectoryListener(HierarchyView hView) {
      hView_ = hView;
    }

    /**
     * Title is the application short description plus the folder description, with "@" and the
     * top-level directory's description when the folder sits deeper. Example: root > A > B > C
     * with C selected gives "desc C@A"; selecting A gives "desc A". The clone marker is re-added
     * because the whole title is replaced.
     */
    public void valueChanged(TreeSelectionEvent e) {
      try {
        String shortDesc = OHSApplication.getShortDesc();
        JFrame frame = (JFrame) hView_.getTopLevelAncestor();

        Folder selectedFolder = hView_.getSelectedFolder();
        if (selectedFolder == null) {
          frame.setTitle(shortDesc);
          return;
        }
        DirectoryNode dir = selectedFolder.getNode();
        DirectoryNode medium = dir;
        // Climbs until the node's parent has no parent, leaving the directory just below the root.
        while (medium.getParent().getParent() != null) {
          medium = medium.getParent();
        }

        String title = shortDesc + " " + dir.getDescription();
        if (dir != medium) {
          title += "@" + medium.getDescription();
        }

        if (isCloneSelected()) {
          frame.setTitle(title + CLONING_ON);
        }
        else {
          frame.setTitle(title);
        }
      }
      catch (ObjectIOException ex) {
        stdlog_.error(ex);
      }
    }
  }

/**
 * These fields cache Class objects looked up by name on first use; they are shared by the outer
 * class and all nested classes.
 */
static Class phase1TargetsViewerClass;
static Class targetClass;
static Class observationBlockClass;
static Class calibrationBlockClass;
static Class changeListenerClass;
  /**
   * Turns a missing class into NoClassDefFoundError, so callers do not need to handle a checked
   * exception.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
