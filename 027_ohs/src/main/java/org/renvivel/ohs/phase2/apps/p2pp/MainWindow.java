/*
 * Builds one P2PP main window, with a folder tree on the left and a grid of summaries on the
 * right, plus File, Finding Charts, Ephemeris Files, Readme, Edit, Folder, reports and Synchronise
 * menus, a toolbar and a status bar. A tree selection loads a folder into the grid, retitles the
 * window and decides whether the readme and folder items are enabled. A grid selection goes to the
 * shared Views container and switches the selection-dependent items. The grid's tab index and the
 * contents of the local clipboard together decide when the paste-to-OB items work. Every window is
 * kept in a static list so that closing the last one can quit the program, and autosave errors are
 * shown to the user through alertUser.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DismissAction;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.core.utilities.SystemStatusEvent;
import org.renvivel.ohs.core.utilities.SystemStatusListener;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectEvent;
import org.renvivel.ohs.persistence.ObjectListener;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.actions.ExportBOAction;
import org.renvivel.ohs.phase2.actions.FindingChartViewer;
import org.renvivel.ohs.phase2.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.AttachEphFile;
import org.renvivel.ohs.phase2.apps.p2pp.actions.AttachFindingChartsMultiOBSel;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CheckInAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CheckInReadmeAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CheckOutReadmeAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ClearEphFiles;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ClearFindingChartsMultiOBSel;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CreateBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CreateDirectoryAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.DeleteBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.DeleteDirectoryAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.DetatchFindingCharts;
import org.renvivel.ohs.phase2.apps.p2pp.actions.DuplicateBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.EngModeAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ExportReadmeAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ImportBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ImportReadmeAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ImportTargetListAction;
import org.renvivel.ohs.p2pp.actions.OpenFolderAction;
import org.renvivel.ohs.p2pp.actions.P2PPStage2VerifyBOAction;
import org.renvivel.ohs.p2pp.actions.Phase1TargetsViewerAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.QuitAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.RefreshTargetDataAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ReloginAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.RenameDirectoryAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.RestartWindows;
import org.renvivel.ohs.phase2.apps.p2pp.actions.SelectAllAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ShowDbaseAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ShowDetailsAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.SynchronizeAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.USDsubmit;
import org.renvivel.ohs.phase2.apps.p2pp.actions.VerifyReadmeFileAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ViewEditReadmeAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ViewEphFileAction;
import org.renvivel.ohs.phase2.apps.p2pp.views.CBView;
import org.renvivel.ohs.phase2.apps.p2pp.views.OBView;
import org.renvivel.ohs.phase2.apps.p2pp.views.ViewContainer;
import org.renvivel.ohs.phase2.common.SimpleJpegViewer;

/**
 * The main window class for the P2PP Application.
 */

public class  MainWindow extends MenuGroups
{
  //---------------------------------------------------------------------------
  // DATA MEMBERS
  //---------------------------------------------------------------------------
   /** The icon for the readme editor */
   public static final Icon readme_icon = ImageUtils.getIcon ("readme.gif");

   /** The locked readme icon for the readme editor */
   public static final Icon readme_locked_icon = ImageUtils.getIcon ("readmelocked.gif");

  /**
   * Shared by the outer class and every nested class, including the static Views and
   * DirectoryListener, for debug traces and error logging.
   */
  static Logger stdlog_ = Logger.getLogger(MainWindow.class);
  /** The timer delay */
  private static final int TIMER_DELAY = 100;

  /** The period text for all */
  public final static String ALL_PERIODS_TEXT = "All";

  /** The cloning on text */
  public final static String CLONING_ON = "  [CLONING ON]";

  /** The oldestshownperiod */
  public final static int OLDESTSHOWNPERIOD = 59;

  /** The vector of main windows or P2PP instances */
  private static Vector<MainWindow> windowVec_ = new Vector<MainWindow>();

  /** The hierarchy view */
  private HierarchyView  hView_;

  /** The folder grid view */
  private FolderGridView  folderView_;

  /** The device */
  private Media  device_;

  /** The menu handler for moving BOs */
  private MoveBOMenuHandler objectMover_;

  /** The menu handler for moving directories */
  private MoveDirectoryMenuHandler directoryMover_;

  /** The file menu */
  private JMenu fileMenu_;

  /** The folder menu */
  private JMenu folderMenu_;

  /** The readme menu */
  private JMenu  readmeMenu_;

  /** The readme edit and view action */
  private Action readmeEditViewAction_;
  /** The readme edit and view action */
  private Action readmeEditViewActionToolBar_;

  /** The verify readme action */
  private Action verifyReadmeAction_;

  /** The check in readme action */
  private Action  checkInReadmeAction_;

  /** The check out readme action */
  private Action  checkOutReadmeAction_;

  /** The export readme action */
  private Action  exportReadmeAction_;

  /** The import readme action */
  private Action  importReadmeAction_;

  /** The submenu item for the operations templates */
  private static JMenuItem opTemplates_;

  /** The acquisition menu item */
  private static JMenuItem acqTemplate_;

  /** The target menu item */
  private static JMenuItem target_;

  /** The constraint menu item */
  private static JMenuItem constraint_;

  /** The menu item for the cloning to database mode */
  private static JCheckBoxMenuItem  cloneMenuItem_;

  /** The phase 1 targets viewer */
  private Phase1TargetsViewer phase1TargetsViewer_;

  /** The attach auto saver listener */
  private AutoSaverListener autoSaverListener_;

  /**
   * Created in createFindingChartMenu and switched in setEnabled, so that menu must be built
   * before the first grid selection event arrives.
   */
  private JMenuItem displayFindingCharts_;

  /**
   * Toggled together with the display item in setEnabled whenever the grid gains or loses a
   * selected object.
   */
  private JMenuItem clearFindingChartItem_;

  /**
   * Kept only as a reference; its enabled state follows the whole Finding Charts menu, which
   * setOBEnabled switches through fcMenu_.
   */
  private JMenuItem attachFindingChartItem_ ;

  /**
   * Like the attach item, this follows the parent Finding Charts menu rather than being switched
   * on its own.
   */
  private JMenuItem detatchFindingChartItem_;

  /**
   * File menu entry, grouped with the OB-only items in setOBEnabled so it is usable only on the
   * grid's first tab.
   */
  private JMenuItem importTargetListMenuItem_;

  private JMenuItem importSurveyMenuItem_;

  private JMenuItem importListMenuItem;

  /**
   * Built by createPeriodSelector, whose PeriodListener pushes the chosen period into the
   * hierarchy view and the move menus.
   */
  private JComboBox periodSelector_;

  //---------------------------------------------------------------------------
  // The static objects
  //---------------------------------------------------------------------------

  public static final Views view_ = new Views();

  private JMenuItem moveMenuItem_;
  /**
   * File menu item for the menu copy of the verify action; the action itself is switched in
   * setEnabled.
   */
  private JMenuItem verifyMenuItem_;
  /**
   * Enabled only while setEnabled(true) is in effect, that is while the grid reports a selected
   * object.
   */
  private JMenuItem checkInMenuItem_;
  /**
   * Follows the same selection-driven rule as check-in, through setEnabled.
   */
  private JMenuItem deleteMenuItem_;
  /**
   * Ctrl+E export item, switched in setEnabled together with delete and check-in.
   */
  private JMenuItem expMenuItem_;
  //---------------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------------
  /**
   * Overrides the enabled method across all of the components in the Customer defined menu.
   *
   * @param enabled the enabled value
   */
  public void setEnabled (boolean enabled) {
    // Does not call the superclass method, so the frame itself stays enabled and only these items,
    // the move handler and the actions change. SynchroMenuUpdater calls it with false when the
    // grid reports object id -1, and with true otherwise. Every field used here is assigned during
    // construction by createActions, createFileMenu, createFindingChartMenu and createEditMenu, so
    // an earlier call would throw a NullPointerException.
    checkInMenuItem_.setEnabled(enabled);
    deleteMenuItem_.setEnabled(enabled);
    objectMover_.setEnabled(enabled);
    expMenuItem_.setEnabled(enabled);
    showDetailsAction_.setEnabled(enabled);
    verifyOBAction_.setEnabled(enabled);
    duplicateOBAction_.setEnabled(enabled);
    displayFindingCharts_.setEnabled(enabled);
    clearFindingChartItem_.setEnabled(enabled);

    // The toolbar has its own action instances, so they are switched separately from the menu
    // actions above.
    showDetailsActionToolBar_.setEnabled(enabled);
    verifyOBActionToolBar_.setEnabled(enabled);
    duplicateOBActionToolBar_.setEnabled(enabled);

    // Select All joins the group, so it is also disabled when nothing is selected.
    selectAllMenuItem_.setEnabled(enabled);
  }

  /**
   * Enables or disables the OB specific menu items and actions.
   *
   * @param enabled the enabled value
   */
  public void setOBEnabled (boolean enabled) {
    // Switches the items that only make sense for observation blocks. Callers pass true only when
    // the grid's first tab is showing (tabIndex_ 0). The Finding Charts and Ephemeris Files menus
    // are switched as whole units rather than item by item.
    refreshTargetDataAction_.setEnabled(enabled);
    fcMenu_.setEnabled(enabled);
    attachFCActionToolBar_.setEnabled(enabled);
    importTargetListMenuItem_.setEnabled(enabled);
    ephMenu_.setEnabled(enabled);
  }

  /**
   * Whole submenus, fetched by name once they are filled, so setOBEnabled, TreeListener and
   * SynchroMenuUpdater can each enable or disable one with a single call.
   */
  private JMenu fcMenu_, ephMenu_;

  /**
   * A createFindingChart menu method
   *
   * @param view the value of view
   * @param device the value of device
   */
  private void createFindingChartMenu (FolderGridView view, Media device)
  {
    // Attach finding charts
    String menuName = "Finding Charts";
    // The items go into the menu named by menuName through the addMenuItem helper; attach and
    // detach get the device so they can store charts on it.
    attachFindingChartItem_ = addMenuItem (menuName, new AttachFindingChartsMultiOBSel (view, device));
    clearFindingChartItem_ = addMenuItem (menuName, new ClearFindingChartsMultiOBSel (view));
    addSeparator (menuName);

    // detatch finding charts
    detatchFindingChartItem_ = addMenuItem(menuName, new DetatchFindingCharts (view, this, device));

    // Display Finding Charts
    displayFindingCharts_ = addMenuItem (menuName, new ShowFindingChartsAction (Media.LOCAL, view, this, true));

    // Looked up only after the items are added, using the same name string, so the field refers to
    // the filled menu.
    fcMenu_ = getMenu(menuName);
  }

    /**
   * A createEphFile menu method
   *
   * @param view the value of view
   */
  private void createEphFileMenu (FolderGridView view)
  {
    // Attach, clear and view ephemeris files
    String menuName = "Ephemeris Files";
    // Attach works on the view passed in, while clear and view use the folderView_ field; the
    // constructor passes folderView_, so all three act on the same grid. The returned items are
    // not kept because the menu is enabled as a unit through ephMenu_.
    JMenuItem item = addMenuItem (menuName, new AttachEphFile(view));
    item = addMenuItem(menuName, new ClearEphFiles(folderView_));
    item = addMenuItem(menuName, new ViewEphFileAction(folderView_, Media.LOCAL));
    ephMenu_ = getMenu(menuName);
  }

  private JMenuItem newBOMenuItem_;
  private Action showDetailsAction_;
  private Action refreshTargetDataAction_;
  private Action verifyOBAction_;
  private Action duplicateOBAction_;

  private Action newBOActionToolBar_;
  private Action showDetailsActionToolBar_;
  private Action verifyOBActionToolBar_;
  private Action duplicateOBActionToolBar_;
  private Action attachFCActionToolBar_;
  private Action usdActionToolBar_;

  private JMenuItem selectAllMenuItem_;

  /**
   * Must run before createFileMenu, createEditMenu and the toolbar setup, which all add these
   * action objects. Menu and toolbar each get their own instance of every action so that their
   * enabled states can be set independently. Requires device_ and folderView_ to be assigned
   * already.
   */
  public void createActions()
  {
    showDetailsAction_ = new ShowDetailsAction (device_, folderView_ );
    refreshTargetDataAction_ = new RefreshTargetDataAction( device_, folderView_ );
    verifyOBAction_ = new P2PPStage2VerifyBOAction(folderView_, false, "Verify");
    duplicateOBAction_ = new DuplicateBOAction(folderView_);


    // Toolbar copies, plus the attach-finding-charts action, which has no menu twin here and is
    // switched by setOBEnabled.
    showDetailsActionToolBar_ = new ShowDetailsAction (device_, folderView_ );
    attachFCActionToolBar_ = new AttachFindingChartsMultiOBSel(folderView_, device_);
    verifyOBActionToolBar_ = new P2PPStage2VerifyBOAction(folderView_, false, "Verify");
    duplicateOBActionToolBar_ = new DuplicateBOAction(folderView_);
  }

  /**
   * The file menu method
   */
  public void createFileMenu ()
    throws ObjectIOException
  {
    // Builds the File menu from top to bottom. It relies on createActions having run and on
    // device_, folderView_, hView_ and fileMenu_ being set by the constructor.
    String menuName = "File";
    newBOMenuItem_ = addMenuItem (menuName,  new CreateBOAction (device_, folderView_));
    // Ctrl+N creates a new business object in the current folder; the menu item is also switched
    // by TreeListener, depending on whether a folder is selected.
    newBOMenuItem_.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK, false));

    // The handler builds a submenu of destination folders. It is kept in objectMover_ because
    // setEnabled switches it and PeriodListener asks it to rebuild its list when the period
    // changes.
    objectMover_ = new MoveBOMenuHandler (device_, folderView_, hView_, fileMenu_);
    addSubMenu (menuName, objectMover_.createFolderMenu ());
    addSeparator(menuName);
    JMenuItem mnItem  = addMenuItem (menuName, showDetailsAction_);
    // The refresh-target-data item starts disabled; setOBEnabled later switches it through its
    // action.
    mnItem = addMenuItem ( menuName, refreshTargetDataAction_);
    mnItem.setEnabled(false);
    verifyMenuItem_ = addMenuItem (menuName, verifyOBAction_);
    checkInMenuItem_ = addMenuItem (menuName, new CheckInAction (folderView_, "Check-in"));
    checkInMenuItem_.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_MASK,  false));

    deleteMenuItem_ = addMenuItem (menuName, new DeleteBOAction (device_, folderView_));

    addSeparator (menuName);
    // Relogin, database view, Phase 1 targets viewer and observing run refresher items. The
    // refresher is an inner class that reads the displayed period from hView_ each time it runs.
    mnItem = addMenuItem (menuName, new ReloginAction( folderView_));

    mnItem = addMenuItem (menuName, new ShowDbaseAction( this ));

    mnItem = addMenuItem (menuName, new Phase1TargetsViewerAction(this));
    mnItem = addMenuItem(menuName, new ObsRunRefresherAction(  hView_ ));

    importTargetListMenuItem_ = addMenuItem(menuName, new ImportTargetListAction(folderView_));

    addSeparator (menuName);
    importMenuItem_ = addMenuItem (menuName, new ImportBOAction (device_, folderView_));
    importMenuItem_.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK, false));

    expMenuItem_ = addMenuItem (menuName, new ExportBOAction (device_, folderView_, "Export...", true));
    expMenuItem_.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK, false));

    addSeparator(menuName);
    mnItem = addMenuItem(menuName, new EngModeAction(folderView_));
    mnItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK, false));
    // The engineering mode item (Ctrl+H) stays disabled unless the configuration is in engineering
    // mode.
    if (!Config.getCfg ().isInEngineeringMode ())
      mnItem.setEnabled (false);

    // The static field is overwritten by every new window, so isCloneSelected and setClone work on
    // the item of the most recently built window.
    cloneMenuItem_ = new JCheckBoxMenuItem ("Clone OBs to Database");
    getMenu(menuName).add (cloneMenuItem_);

    // Outside engineering mode the box is disabled and left unticked; in engineering mode it
    // starts from the saved clone mode flag.
    if (!Config.getCfg ().isInEngineeringMode ())
      cloneMenuItem_.setEnabled (false);
    else
      cloneMenuItem_.setSelected (AppConfig.getAppConfig ().isCloneModeId ());

    // A ChangeListener also fires for arm and rollover changes, so the title update can run many
    // times; cloneMenuItemStateChanged is written to tolerate this, because it checks for the
    // marker before adding or removing it.
    cloneMenuItem_.addChangeListener (new javax.swing.event.ChangeListener() {
                                        public void stateChanged(javax.swing.event.ChangeEvent evt) {
                                          cloneMenuItemStateChanged (evt);
                                        }
                                      }
      );

    // add separator
    addSeparator (menuName);
    // Ctrl+W dismisses this window through DismissAction, next to the Exit entry that addExit
    // appends.
    mnItem = addMenuItem (menuName, new DismissAction(this));
    mnItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK, false));

    addExit ();
  }

  /** The import menu item */
  private JMenuItem importMenuItem_;

  public void createEditMenu()
  {
    String menuName = "Edit";
    // Ctrl+A selects every row of the grid; this item is also switched by setEnabled.
    selectAllMenuItem_ = addMenuItem (menuName, new SelectAllAction(folderView_));
    selectAllMenuItem_.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK, false));
    // Ctrl+D runs the menu copy of the duplicate action, the same instance that setEnabled
    // switches.
    JMenuItem mnItem = addMenuItem(menuName, duplicateOBAction_);
    mnItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK, false));
  }


  /**
   * The folders menu method
   */
  public void createFolderMenu()
    throws ObjectIOException
  {
    String menuName   = "Folder";
    // Stored so that PeriodListener can refresh this handler's folder list whenever the period
    // changes.
    directoryMover_ = new MoveDirectoryMenuHandler (this, device_, hView_, folderMenu_);

    JMenuItem mnItem = addMenuItem (menuName, new CreateDirectoryAction (this, device_, hView_));

    mnItem = addMenuItem (menuName, new OpenFolderAction (this, device_, hView_));
    mnItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK, false));

    mnItem = addMenuItem (menuName, new RenameDirectoryAction (this, hView_));

    // The move-folder submenu starts disabled when it is created.
    JMenuItem menuItem = addSubMenu (menuName, directoryMover_.createFolderMenu());
    menuItem.setEnabled (false);

    mnItem = addMenuItem (menuName, new DeleteDirectoryAction (this,  device_, hView_));
  }

  /**
   * The readme menu method
   */
  public void createReadmeMenu()
    throws ObjectIOException
  {
    // All six readme actions work on the hierarchy view's selection. TreeListener enables or
    // disables the whole menu by looking up "Readme" by name.
    String menuName   = "Readme";
    readmeEditViewAction_ = new ViewEditReadmeAction(  hView_ );
    verifyReadmeAction_ = new VerifyReadmeFileAction( hView_ );
    checkInReadmeAction_  = new CheckInReadmeAction( hView_ );
    checkOutReadmeAction_  = new CheckOutReadmeAction(hView_ );
    exportReadmeAction_ = new ExportReadmeAction ( hView_ );
    importReadmeAction_  = new ImportReadmeAction(hView_  );
    addMenuItem( menuName, readmeEditViewAction_);
    addMenuItem( menuName, verifyReadmeAction_);
    addSeparator( menuName);
    addMenuItem( menuName, checkInReadmeAction_);
    addMenuItem( menuName, checkOutReadmeAction_);
    addSeparator( menuName);
    addMenuItem( menuName, exportReadmeAction_);
    addMenuItem( menuName, importReadmeAction_);
  }

  /**
   * Builds a status bar label with the text centred under the icon; used for the CCS and database
   * connection indicators.
   */
  private JLabel makeStatusIcon(String iconFile, String iconText)
  {
    JLabel icon = new JLabel();
    icon.setHorizontalTextPosition(SwingConstants.CENTER);
    icon.setVerticalTextPosition(SwingConstants.BOTTOM);
    icon.setText (iconText);
    icon.setIcon (ImageUtils.getIcon (iconFile));
    return icon;
  }

/**
 * A synchronise menu method
 *
 */
public void createSynchroniseMenu( ObjectSelector objSelector) {
    // Both paste items start disabled. SyncListener switches them when the local clipboard
    // changes, and TreeListener and TabChangeListener switch them when the selection or tab
    // changes.
    String menuName = "Synchronise";
    addCopyBOMenu (menuName, objSelector);
    syncSelected_ =  addMenuItem (menuName, new SynchronizeAction(folderView_, "Paste to Selected OBs", false));
    syncFolder_ =  addMenuItem (menuName, new SynchronizeAction(folderView_, "Paste to Entire Folder", true));
    syncSelected_.setEnabled(false);
    syncFolder_.setEnabled(false);

    // One listener per item; each enables its item whenever the clipboard holds anything, whatever
    // its type. The type-specific checks happen in TreeListener and TabChangeListener.
    LocalClipboard.CLIPBOARD.addPropertyChangeListener (new SyncListener (syncSelected_));
    LocalClipboard.CLIPBOARD.addPropertyChangeListener (new SyncListener (syncFolder_));

    // Tab changes in the grid update tabIndex_, which SynchroMenuUpdater reads on later
    // selections.
    folderView_.addTabChangeListener(new TabChangeListener());
  }

  /**
   * Closes the Phase 1 targets viewer and clears the field, so the next getPhase1TargetsViewer
   * call builds a fresh viewer for the current data.
   */
  private void restartWindows() {
    if ( phase1TargetsViewer_ != null) {
      phase1TargetsViewer_.setVisible(false);
      phase1TargetsViewer_.dispose ();
    }

    phase1TargetsViewer_ = null;
  }

  /**
   * Creates the viewer lazily on first request and checks the field again under a lock on the
   * viewer class before building. It returns the same instance until restartWindows clears the
   * field.
   */
  public Phase1TargetsViewer getPhase1TargetsViewer() throws ObjectIOException {
    if ( phase1TargetsViewer_ == null){
      synchronized (Phase1TargetsViewer.class) {
        if ( phase1TargetsViewer_ == null)
          phase1TargetsViewer_ = new Phase1TargetsViewer(hView_);
      }
    }
    return phase1TargetsViewer_;
  }



  //---------------------------------------------------------------------------
  // Constructor
  //---------------------------------------------------------------------------
  /**
   * Creates new MainWindow
   *
   * @param device the value of device
   * @throws ObjectIOException
   */
  @SuppressWarnings("LeakingThisInConstructor")
      public MainWindow (Media device)
    throws ObjectIOException
  {
    // The order of the steps matters. The views must exist before createActions and the menus, and
    // the actions before the menus and toolbar. The menus must exist before the period selector,
    // whose first selection calls both move handlers. The toolbar actions must exist before
    // selectInitialFolder fires the first TreeListener event.
    stdlog_.debug(" p2pp.MainWindow: Started constructing MainWindow");
    device_ = device;

    Persistence objMgr  = Persistence.getInstance ();

    // Swing's default content pane is a JPanel, and this cast relies on that.
    JPanel content = (JPanel)getContentPane ();
    content.setLayout (new BorderLayout ());

    JMenuBar mb = new JMenuBar ();

    // Both menus are created here so the move handlers can receive them. Only File goes onto the
    // bar now; Folder is added just before createFolderMenu.
    fileMenu_ = new JMenu ("File");
    folderMenu_ = new JMenu ("Folder");
    setJMenuBar (mb);
    mb.add (fileMenu_);

    // Makes sure the readme editor singleton exists before TreeListener and Views use it.
    ReadmeEditView.getInstance();

    // Construct the views.
    DirectoryNode  node   = objMgr.getRoot (device).getDirectories ()[0];
    // The grid opens on the first top-level directory of this device's root, so the root must hold
    // at least one directory.
    Folder  folder = FolderFactory.getFolder (device, node);
    folderView_    = new FolderGridView (device, folder);

    // The hierarchy view is given the grid so it can push folder changes into it.
    hView_ = new HierarchyView (device, objMgr.getRoot (device), folderView_);

    // Set up the quit action
    Action quit = new QuitAction(this);

    // Ctrl+Q anywhere in the focused window runs the quit action.
    content.registerKeyboardAction(quit, KeyStroke.getKeyStroke (KeyEvent.VK_Q, KeyEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
    // Connect up action listeners

    folderView_.addObjectSelectionListener(view_);

    // Need to add synchronisation menu updater
    folderView_.addObjectSelectionListener(new SynchroMenuUpdater(folderView_));

    // Outside operations mode, grid selections also go to the simple JPEG viewer; in operations
    // mode they go to the finding chart viewer. Both are fetched with getInstance.
    if (!Config.getCfg ().isInOperationsMode ())
      folderView_.addObjectSelectionListener (SimpleJpegViewer.getInstance ());
    else
      folderView_.addObjectSelectionListener(FindingChartViewer.getInstance());

    // The tree and the grid each get a centred caption above them, and the divider can collapse
    // either side with one click.
    JSplitPane outerSplitPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT,
                                                labelledPane ("Folders", hView_),
                                                labelledPane ("Summaries", folderView_));
    outerSplitPane.setOneTouchExpandable (true);

    // Knit components together.
    content.add (outerSplitPane, BorderLayout.CENTER);

    // Must come before the menus and toolbar, which add these action objects.
    createActions();

    createFileMenu ();
    createFindingChartMenu (folderView_, Media.LOCAL);
    createEphFileMenu(folderView_);
    
    createReadmeMenu ();
    createEditMenu ();

    mb.add (folderMenu_);
    createFolderMenu ();

    // Reports menu for the local device; SynchroMenuUpdater switches its items through
    // setEnabledReports and setEnabledSelectedReports.
    createReportsMenuLocal (folderView_, device_);

    createSynchroniseMenu (folderView_);
    // On each tree selection change, TreeListener updates the grid and menus and DirectoryListener
    // updates the window title.
    hView_.addSelectionListener(new TreeListener(hView_, folderView_));
    hView_.addSelectionListener(new DirectoryListener(hView_));
    // Initialise the Autosaver.
    AutoSaver saver = AutoSaver.getAutoSaver();
    if (autoSaverListener_ != null)
      saver.removeJobEvent(autoSaverListener_);
    // Autosave exceptions are routed to alertUser, and out-of-memory errors to the shared report
    // dialog.
    autoSaverListener_ = new AutoSaverListener();
    saver.addJobEvent(autoSaverListener_);

    JToolBar toolbar = new JToolBar();
    toolbar.setFloatable(false);

    // Toolbar-only actions; TreeListener switches the new, readme and submit buttons depending on
    // the selected folder and its run.
    newBOActionToolBar_ = new CreateBOAction( device, folderView_);
    readmeEditViewActionToolBar_ = new ViewEditReadmeAction(hView_ );
    usdActionToolBar_  = new USDsubmit(hView_);

    addToToolbar( newBOActionToolBar_, "create.gif", "New", toolbar);
    addToToolbar(duplicateOBActionToolBar_, "duplicate.gif", "Duplicate", toolbar);
    addToToolbar(verifyOBActionToolBar_, "verify.gif", "Verify", toolbar);
    addToToolbar(showDetailsActionToolBar_, "show.gif", "View", toolbar);
    addToToolbar(attachFCActionToolBar_, "attach.gif", "Attach FC", toolbar);

    // A 50-pixel gap separates the object buttons from the readme and submit buttons.
    toolbar.addSeparator(new Dimension(50, toolbar.getHeight()));

    addToToolbar(readmeEditViewActionToolBar_, "readme.gif", "Readme", toolbar);
    // This overload of the helper also takes a tooltip text.
    addToToolbar( usdActionToolBar_, "submit.gif", "p2pp-submit", "Signal ESO that the Phase 2 submission is complete", toolbar);

    // The CCS connection status text and icon
    String iconFile=null, iconText=null;
    // Both status icons reflect the configuration at construction time and are not refreshed
    // afterwards.
    if (AppConfig.getAppConfig().isCcsActive()) {
      iconFile = "ccsConn.gif";
      iconText = "CCS";
    }
    else {
      iconFile = "noCcsConn.gif";
      iconText = "No CCS";
    }
    JLabel ccsIcon = makeStatusIcon(iconFile, iconText);

    // The database status text and icon
    if (AppConfig.getAppConfig().shouldUseAppServer()) {
      iconFile = "internet.gif";
      iconText = "AppServer";
    }
    else {
      iconFile = "direct.gif";
      iconText = "Direct";
    }
    JLabel dbIcon = makeStatusIcon(iconFile, iconText);

    // Put them all together into the status bar
    JPanel infobar = new JPanel(new BorderLayout());
    // The toolbar sits on the left of the top bar; the period selector and status icons fill the
    // rest.
    JPanel p = new JPanel(new BorderLayout());
    p.add(toolbar, BorderLayout.NORTH);
    infobar.add(p, BorderLayout.WEST);

    // adding the period selector
    Box rightBox = Box.createHorizontalBox();
    Box periodBox = Box.createVerticalBox();
    periodBox.add(Box.createVerticalGlue());
    // Building the selector registers PeriodListener and then selects All, which runs the listener
    // at once; that is why objectMover_ and directoryMover_ must already exist here.
    periodBox.add(createPeriodSelector());
    periodBox.add(Box.createVerticalGlue());
    periodBox.add(new JLabel("Period"));
    periodBox.add(Box.createVerticalStrut(7));

    rightBox.add(Box.createHorizontalGlue());
    JPanel periodBoxPanel = new JPanel(new BorderLayout());

    periodBoxPanel.add(periodBox, BorderLayout.WEST);
    rightBox.add(Box.createHorizontalStrut(30));
    rightBox.add(periodBoxPanel);

    rightBox.add(Box.createHorizontalStrut(30));
    rightBox.add(ccsIcon);
    rightBox.add (Box.createHorizontalStrut(10));
    rightBox.add (dbIcon);
    rightBox.add (Box.createHorizontalStrut(20));

    infobar.add(rightBox, BorderLayout.CENTER);
    content.add(infobar, BorderLayout.NORTH);

    // Ensure the hierarchy view is initialised.
    hView_.selectInitialFolder();
    // Laid out and sized to the preferred sizes, then placed at a fixed offset of 40,40 from the
    // screen corner.
    content.validate();

    pack();
    setLocation (40, 40);

    // Need to add it to the kill all count
    addClosableWindow();
    // Recorded in the static list that dispose and getPrincipalWindow consult.
    windowVec_.addElement (this);

    // Closing is routed to dispose, so the last-window rule there decides between quitting and
    // just hiding.
    setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener (new WindowAdapter() {
                         public void windowClosing(WindowEvent ev) {
                           dispose();
                         }
                       });
    // Status events of type 3 close the Phase 1 targets viewer through restartWindows.
    P2PP.addSystemStatusListener (new SystemStatusListener() {
                                    public void systemStatusChange (SystemStatusEvent ev) {
                                      if (ev.getType() == 3)
                                        restartWindows();
                                    }
                                  }
      );
  }

  //---------------------------------------------------------------------------
  // Private methods
  //---------------------------------------------------------------------------
  // Sets the enabled or the locked readme toolbar icon
  public void setReadmeIcon( boolean enabled)
  {
    // "SmallIcon" is the Action.SMALL_ICON key, so buttons built from this action redraw with the
    // new icon. TreeListener uses the locked icon when the run's readme is checked in.
    if ( enabled)
      readmeEditViewActionToolBar_.putValue ("SmallIcon", readme_icon);
    else
      readmeEditViewActionToolBar_.putValue ("SmallIcon", readme_locked_icon);
  }


  /**
   * Reports the configuration's app-server flag, the same flag that picks the status bar's
   * AppServer or Direct icon.
   */
  private boolean checkAppServer() {
    if (AppConfig.getAppConfig().shouldUseAppServer())
      return true;
    return false;
  }
  //---------------------------------------------------------------------------


 private JComboBox createPeriodSelector ()
  {
    // The periods from OLDESTSHOWNPERIOD + 1 up to ten periods after the current one, plus "All"
    int currentPeriod = Period.getCurrentPeriod ( );
    // The array holds one slot per period from 60 up to ten periods after the current one, plus
    // one slot for All. Example: with current period 100 the length is 100-59+10+1 = 52, the loop
    // fills slots 0..50 with "60".."110", and slot 51 holds "All".
    String[] periods = new String[currentPeriod-OLDESTSHOWNPERIOD+10+1];
    for ( int j =0 ; j< periods.length-1; j++)
       periods[j] = String.valueOf (j+60);
    
    periods[periods.length-1] = ALL_PERIODS_TEXT;

    periodSelector_ = new JComboBox (periods);
    // Set the background color of the combobox to the same as Swing apps
    periodSelector_.setBackground(this.getBackground ());
    periodSelector_.addItemListener(new PeriodListener(hView_));
    // Selecting the last entry, All, changes the selection away from the default first item, so
    // PeriodListener receives a SELECTED event during construction.
    periodSelector_.setSelectedItem(periods[periods.length - 1]);
    return periodSelector_;
  }

  /**
   * Returns labelled pane
   *
   * @param name the value of name
   * @param comp the value of comp
   * @return the value
   */
  private JComponent labelledPane (String name, JComponent comp)
  {
    JPanel panel = new JPanel (new BorderLayout ());
    JLabel lab   = new JLabel (name);
    lab.setHorizontalAlignment (JLabel.CENTER);
    panel.add (lab, BorderLayout.NORTH);
    panel.add (comp, BorderLayout.CENTER);

    return panel;
  }

  //---------------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------------
  /**
   * Dispose of this window.
   */
  public void dispose ()
  {
    // Only when this is the last registered window and the configuration is not in operations mode
    // does closing ask to quit the program. In that case the window stays in windowVec_ and is not
    // disposed here.
    if (windowVec_.size () == 1 && ! Config.getCfg ().isInOperationsMode ()) {
      // Wish to exit the main program on exit of last main window.
      P2PP.askAndQuit ();
    }
    else {
      // Get rid of this window only.
      setVisible (false);
      // The window is disposed before it leaves the static list, so getPrincipalWindow may still
      // return it until removeElement runs.
      super.dispose ();
      windowVec_.removeElement (this);
    }
  }

  /**
   * Accessor method
   *
   * @return the value
   */
  public FolderGridView getFolderView()
  {
    return folderView_;
  }
  /**
   * Accessor method
   *
   * @return the value
   */
  public HierarchyView getHierarchyView(){
      return hView_;
  }
  /**
   * Accessor method
   *
   * @return the value
   */
  public static MainWindow getPrincipalWindow()
  {
    // The principal window is the earliest registered window still in the list, or null when none
    // remain.
    return (windowVec_.size () == 0) ? null : windowVec_.elementAt (0);
  }
  /** Returns the views */
  public static Views getView()
  {
    return view_;
  }

  /** Return the device */
  public Media getMedia()
  {
    return device_;
  }


  /**
   * Set clone mode
   *
   * @param en the value of en
   */
  public void setClone (boolean en)
  {
    // Ticking or unticking fires the item's ChangeListener, which updates the title marker; it
    // affects the most recently built window's item.
    cloneMenuItem_.setSelected (en);
  }

  /** Get clone status */
  public static boolean isCloneSelected ()
  {
    // Static because the item field is static; TreeListener's title code and the title update both
    // read it.
    return cloneMenuItem_.isSelected ();
  }

  /**
   * The responder to changes to the clone mode state.
   *
   * @param evt the value of evt
   */
  private void cloneMenuItemStateChanged (javax.swing.event.ChangeEvent evt)
  {
    // Assumes the hierarchy view sits inside a JFrame. Example: "P2PP run1" becomes "P2PP run1
    // [CLONING ON]", and unticking cuts the title from the marker onward, back to "P2PP run1"; the
    // index checks stop the marker being added twice.
    JFrame frm  = (JFrame)hView_.getTopLevelAncestor ();
    String titleString = frm.getTitle();
    if (isCloneSelected())
    {
      if ( titleString.indexOf(CLONING_ON) == -1)
        frm.setTitle(titleString + CLONING_ON );
    } // if
    else {
      if (titleString.indexOf(CLONING_ON) != -1)
        frm.setTitle( titleString.substring(0,titleString.indexOf(CLONING_ON)));
    } // else
  }

  //---------------------------------------------------------------------------
  // Inner classes
  //---------------------------------------------------------------------------
  /**
   * Directory Listener
   */
  private static class DirectoryListener
    implements TreeSelectionListener {

    /**
     * The tree whose selection decides the title of the frame that holds it.
     */
    private HierarchyView hView_;

    public DirectoryListener (HierarchyView hv) {
      hView_ = hv;
    }

    /**
     * The value changed method
     * used to update title
     */
     

    public void valueChanged (TreeSelectionEvent ev) {
        try {
            // Starts from the application's short description; with no folder selected, that alone
            // becomes the title.
            String titleString =OHSApplication.getShortDesc();
            JFrame frm = (JFrame) hView_.getTopLevelAncestor();
            Folder folder = hView_.getSelectedFolder();
            if (folder == null) {
                frm.setTitle(titleString);
                return;
            }
            DirectoryNode node = folder.getNode();
            // Find the top level directory node
            DirectoryNode root = node;
            // Climbs until the node's grandparent is null, leaving root at the directory just
            // below the tree root. For folder B inside A, root ends at A and the title reads
            // "<desc> B@A"; for A itself the "@" part is left out.
            while (root.getParent().getParent() != null) {
                root = root.getParent();
            }
            titleString = titleString + " " + node.getDescription();
            if (node != root) {
                titleString = titleString + "@" + root.getDescription();
            }
            // Keeps the cloning marker in the title so that tree selections do not drop it.
            if (isCloneSelected())
                frm.setTitle(titleString + CLONING_ON);
            else
                frm.setTitle(titleString);
        } catch (ObjectIOException e)
        {
            // Load errors only go to the log here; TreeListener shows them to the user for the
            // same selection.
            stdlog_.error (e);
        }
    } // valueChanged

  } // DirectoryListener

  /**
   * Tree Listener
   */
  private class TreeListener
    implements TreeSelectionListener {

    /**
     * Non-static inner class, so it can reach the enclosing window's menus, toolbar actions and
     * paste items.
     */
    private HierarchyView hView_;
    private FolderGridView fView_;

    public TreeListener (HierarchyView hv, FolderGridView fv) {
      hView_ = hv;
      fView_ = fv;
    }

    /**
     * The value changed method
     *
     * @param ev the value of ev
     */
    public void valueChanged (TreeSelectionEvent ev)
    {
      stdlog_.debug(" p2pp.MainWindow: Ev get Source "+ev.getSource () );
      // The event source is assumed to be the JTree inside the hierarchy view.
      JTree        tree =  (JTree )ev.getSource ();
      stdlog_.debug(" p2pp.MainWindow: Tree Model "+ tree.isSelectionEmpty ());
      Folder       folder       = null;
      ObservingRun obsRun = null;
      // With nothing selected in the tree, folder-level creation, import and readme features are
      // disabled.
      if (tree.isSelectionEmpty ()) {
        getMenu ("Folder").setEnabled (false);
        newBOActionToolBar_.setEnabled(false);
        newBOMenuItem_.setEnabled(false);
        importMenuItem_.setEnabled(false);
        getMenu ("Readme").setEnabled (false);
        readmeEditViewActionToolBar_.setEnabled(false);
        usdActionToolBar_.setEnabled(false);
      }
      else {
        try {
          // If loading fails, the error is shown and folder stays null, so the grid receives null
          // and the enabling block below is skipped.
          folder = hView_.getSelectedFolder ();
        }
        catch (ObjectIOException exc) {
          ErrorMessages.announceIOError(hView_, exc);
        }
        fView_.setFolder (folder);

        if ( folder != null ) {
            // Relies on every selected folder belonging to an observing run, since obsRun is used
            // without a null check.
            obsRun = folder.findObsRun ();

            // The instrument can be null; the checks below test for that before using it.
            Instrument inst= InstrumentList.getInstance().getInstrument(obsRun.getInstCode(), obsRun.getIPVersion());

            // The ephemeris menu is only turned off here; TabChangeListener and setOBEnabled turn
            // it back on.
            if (!obsRun.isServiceMode())
                ephMenu_.setEnabled(false);

            // Readme features need a service mode run whose instrument carries readme data;
            // otherwise the menu and both buttons are disabled.
            if (obsRun.isServiceMode() && inst != null && inst.hasReadmeData())
            {
              getMenu("Readme").setEnabled(true);
              readmeEditViewActionToolBar_.setEnabled(true);
              usdActionToolBar_.setEnabled(true);
            }
            else {
              getMenu("Readme").setEnabled(false);
              readmeEditViewActionToolBar_.setEnabled(false);
              usdActionToolBar_.setEnabled(false);
            }
            
            // Instrument comments on the clipboard can only be pasted if the instrument supports them
            Transferable t = LocalClipboard.CLIPBOARD.getContents(this);
            if ( t != null) {
              BOSelection bosel = (BOSelection)t;
              DataFlavor flavor = bosel.getSelectedFlavor();
              String name = flavor.getHumanPresentableName();
              if (name.equals("InstrumentComments")) {
                if (inst != null && inst.hasInstComments()) {
                  syncSelected_.setEnabled(true);
                  syncFolder_.setEnabled(true);
                }
                else {
                  syncSelected_.setEnabled(false);
                  syncFolder_.setEnabled(false);
                }
              }
            }
          // The unconditional actions

          getMenu ("Folder").setEnabled (true);
          // Any selected folder allows creating and importing objects, and the Folder menu is
          // enabled.
          newBOActionToolBar_.setEnabled(true);
          newBOMenuItem_.setEnabled(true);
          importMenuItem_.setEnabled(true);
          // The global readme switch overrides the service-mode decision made above.
          if (!AppConfig.getAppConfig ().isReadmeEnabled ())
          {
            getMenu ("Readme").setEnabled (false);
            readmeEditViewActionToolBar_.setEnabled(false);
            usdActionToolBar_.setEnabled(false);
          }
         }
      }

      try {
        // With readme support switched off, the icon and editor updates below are skipped.
        if (!AppConfig.getAppConfig().isReadmeEnabled())
          return;

        if (obsRun != null)
        {
          Readme readme = obsRun.getReadme();
          // A checked-in readme shows the locked icon; a missing or not checked-in readme shows
          // the normal one.
          if (readme != null && readme.isCheckedIn()) {
            readmeEditViewActionToolBar_.putValue ("SmallIcon", readme_locked_icon);
          }
          else {
            readmeEditViewActionToolBar_.putValue ("SmallIcon", readme_icon);
          }

        }
        
        // The readme editor is refreshed only when already open; it receives a null run when no
        // folder is selected.
        if (!ReadmeEditView.getInstance().isVisible())
          return;
        ReadmeEditView.getInstance().init(obsRun);
      }
      catch (ObjectIOException exc) {
        // Load failures are reported against the grid's top-level window.
        ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(), exc);
      }
      catch (IOException e ){
        ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(), e);
      }
      catch (ObjectNotFoundException e ) {
        ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(), e);
      }
    } // valueChanged
  } // TreeListener


  //---------------------------------------------------
  // Views class
  //---------------------------------------------------
  /** The configuration of the object views. */
  public static class Views
    implements ObjectSelectionListener {

    /** True if all editors appear in one window. */
    private boolean showSingleWindow_ = true;

    /** The memento to hide the MainWindows */
    private static class Memento {
      /** Remember all the main window states */
      public boolean wasVisible_;
    }

    /**
     * True if display suppressed.
     */
    private boolean displaySuppressed_;

    /**
     * True if the project to target level is displayed nested below project.
     */
    private boolean showTargetNested_;

    /**
     * The last selected object type.
     */
    private Class last_selected_objType_ = Target.class;

    /**
     * The single window.
     */
    private ViewContainer oneWin = new ViewContainer();

    /** The OB view */
    private OBView  obView_;

    /**
     * The change event and list of listeners.
     */
    private final javax.swing.event.ChangeEvent changeEvent_ = new javax.swing.event.ChangeEvent(this);
    /**
     * Holds class and listener pairs; transient, so it is not serialized with the object.
     */
    private transient javax.swing.event.EventListenerList listenerList_;

    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------
    /**
     * Creates new Views
     */
    public Views ()
    {
      // Runs once, when the static view_ field is initialised, so the container window and its OB
      // and CB views are shared by every MainWindow. Each block class gets its own view inside
      // oneWin, and closing the container only hides it.
      stdlog_.debug(" p2pp.MainWindow: We are in Views");
      oneWin.setDefaultCloseOperation (JFrame.HIDE_ON_CLOSE);
      oneWin.addObjectView (obView_ = new OBView(), ObservationBlock.class);
      oneWin.addObjectView (new CBView(),     CalibrationBlock.class);
      listenerList_   = new javax.swing.event.EventListenerList();

    }

    /** Accesor method */
    public OBView getObView()
    {
        return obView_;
    }

    /** Returns the one window */
    public ViewContainer getOneWin ()
    {
      return oneWin;
    }

    //------------------------------------------------------------------------
    // Public methods.
    //------------------------------------------------------------------------
    /**
     * Hide the views.
     *
     * @return the value
     */
    public Object hideViews ()
    {
      // Returns an opaque memento recording whether the container was visible, to be passed back
      // to restoreViews. The readme editor is hidden as well, but restoreViews does not reopen it.
      Memento mem = new Memento();
      mem.wasVisible_ = oneWin.isVisible();
      oneWin.setVisible(false);
      ReadmeEditView.getInstance().setVisible(false);
      return mem;
    }

    /**
     * Restore the views to a previous state.
     *
     * @param memObj the value of memObj
     */
    public void restoreViews (Object memObj)
    {
      // Rejects anything not produced by hideViews, including null.
      if (! (memObj instanceof Memento))
        throw new java.lang.IllegalArgumentException ("restoreViews: bad value");

      Memento mem = (Memento)memObj;

      oneWin.setVisible (mem.wasVisible_);
    }


    /** Gets whether display is suppressed */
    public boolean getDisplaySuppressed ()
    {
      return displaySuppressed_;
    }


    /**
     * Sets whether display is suppressed.
     *
     * @param suppress the value of suppress
     */
    public void setDisplaySuppressed(boolean suppress)
    {
      // Listeners hear about every call, even one that sets the value it already had.
      displaySuppressed_ = suppress;
      fireChangeEvent ();
    }

    /**
     * Show object.
     *
     * @param device the value of device
     * @param id the value of id
     * @param objType the value of objType
     * @param forceVisible the value of forceVisible
     * @throws ObjectIOException
     * @throws ObjectNotFoundException
     */
    public void showObject(Media device, long id, Class  objType, boolean forceVisible, boolean bringToTheFront)
      throws ObjectIOException, ObjectNotFoundException {
      // Records the type and loads the object into the container even while display is suppressed;
      // only the showing step is skipped then. Hiding the window first makes setVisible(true) show
      // it again.
      last_selected_objType_ = objType;
      oneWin.display(device, id, objType,bringToTheFront);

      if (forceVisible && !displaySuppressed_) {
        oneWin.setVisible (false);
        oneWin.setVisible (true);
      }
    } // showObject

    

    /**
     * Object selected.
     *
     * @param ev the value of ev
     */
    public void objectSelected(ObjectSelectionEvent ev)
    {
      // Called for every grid selection; errors are reported with no parent component because
      // Views is not tied to one window.
      Persistence.getInstance();
      try {
        showObject(ev.getMedia(), ev.getObjectId(), ev.getObjectClass(), ev.shouldMakeVisible(), ev.shouldBringToTheFront());
      } catch (ObjectNotFoundException exc) {
        ErrorMessages.announceNoObject(null, exc);
      } catch (ObjectIOException exc) {
        ErrorMessages.announceIOError(null, exc);
      }
    } // objectSelected

    /** Adds a change listener */
    public void addChangeListener(ChangeListener lnr)
    {
      listenerList_.add(ChangeListener.class, lnr);
    }

    /** Removes a change listener */
    public void removeChangeListener(ChangeListener lnr)
    {
      listenerList_.remove(ChangeListener.class, lnr);
    }

    /** Notifies all change listeners */
    protected void fireChangeEvent()
    {
      // The list stores pairs of listener class and listener, so the loop steps by two from the
      // last pair backwards and notifies only ChangeListener entries.
      Object[] listeners = listenerList_.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
        if (listeners[i] == ChangeListener.class)
          ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent_);
      }
    }

    //------------------------------------------------------------------------
    // Inner class
    //------------------------------------------------------------------------
    /**
     * Obj listener inner class.
     */
    private class ObjListener
      implements ObjectListener {

      /** The menu item */
      private JMenuItem menuItem_;

      /**
       * Create an ObjListener
       *
       * @param mi the value of mi
       */
      ObjListener(JMenuItem mi) {
        // Holds the menu item passed in; only the removal callback below does any work.
        menuItem_ = mi;
      }

      /**
       * Object added.
       *
       * @param ev the value of ev
       */
      public void objectAdded(ObjectEvent ev) {
      }

      /**
       * Object moved.
       *
       * @param ev the value of ev
       */
      public void objectMoved(ObjectEvent ev) {
      }

      /**
       * Object removed from registry.
       *
       * @param ev the value of ev
       */
      public void objectRemovedFromRegistry(ObjectEvent ev) {
      }

      /**
       * Object removed.
       *
       * @param ev the value of ev
       */
      public void objectRemoved(ObjectEvent ev) {
        // Clears the container when the object it shows is removed, matched by id; other events
        // are ignored.
        BusinessObject sobj = oneWin.getDisplayedObject();
        if( sobj != null && ev.getObjectId () == sobj.getId())
          oneWin.setDisplayedObject( null );
      } // objectRemoved
    } // ObjListener
  } // Views


  /**
   * Period Listener
   */
  private class PeriodListener implements ItemListener {

    /**
     * The tree whose displayed period follows the combo box.
     */
    private HierarchyView hView_;

    public PeriodListener(HierarchyView hView) {
      hView_ = hView;
    }


    public void itemStateChanged (ItemEvent ev) {
      // JComboBox reports the deselected item too; handling only SELECTED processes each change
      // once.
      if (ev.getStateChange() == ItemEvent.SELECTED) {
        String item = ev.getItem ().toString(); // This is a Period entry
        int period;
        // All maps to -1; other entries are period numbers, such as "75" becoming 75. The combo
        // box holds only these strings, so parsing cannot meet other text.
        if ( item.equals (ALL_PERIODS_TEXT) )
          period = -1;
        else
          period = new Integer( item ).intValue ();

        try {
          // The tree is updated first, so both move menus rebuild their folder lists for the new
          // period.
          hView_.setDisplayedPeriod(period);
          objectMover_.updateMenu();
          directoryMover_.updateMenu();
        }
        catch (ObjectIOException exc) {
          stdlog_.error (exc);
          ErrorMessages.announceIOError (MainWindow.this, exc);
        }

        // If there is an open Targets View, tell that to change too.
        if ( phase1TargetsViewer_ != null){
          try {
            // An open Phase 1 targets viewer follows the new period as well.
            phase1TargetsViewer_.updatePeriod(period);
          }
          catch (ObjectIOException exc) {
            stdlog_.error (exc);
            ErrorMessages.announceIOError (MainWindow.this, exc);
          }
        }
      } // if
    } // itemStateChanged
  } // PeriodListener


  /**
   * File menu action that downloads observing runs for the displayed period; it reads hView_ each
   * time it runs, so it always follows the current period selection.
   */
  public class ObsRunRefresherAction 
    extends ActionSuperclass {
    
    private HierarchyView  hView_;
    
    public ObsRunRefresherAction (HierarchyView hView) {
      super (folderView_, "Download/Refresh Observing Runs");
      hView_ = hView;
    }
    
    public void actionPerformedImpl (ActionEvent ev) {
    
      // Get Observing Run Summaries for the displayed period.
      int period = hView_.getDisplayedPeriod();
      Summary[] summ;
      try {
        // Fetches run summaries for the period, then refreshes them, with progress going to the
        // debug log and errors to a dialog.
        summ = Phase1Information.obsRunsForPeriod(period);
        // Refresh the OBs in the Summaries.
        Phase1Information.refreshObsRuns(summ, new Phase1Information.MessageListener () {
          public void infoMessage(String msg) {
            stdlog_.debug(msg);
          }
          public void errorMessage(String msg) {
            JOptionPane.showMessageDialog(null,
              new Object[] 
                {"Error downloading Observing Runs", "", msg, 
                 "Please contact ESO User Support Group."}, 
             "Download Error",
              JOptionPane.ERROR_MESSAGE);
          }
        });
        
        // A RestartWindows runnable is queued on the event thread once refreshObsRuns has
        // returned.
        SwingUtilities.invokeLater(new RestartWindows());
      }
      catch (ObjectNotFoundException exc) {
        stdlog_.error (exc);
        ErrorMessages.announceNoObject(MainWindow.this, exc);
      }
      catch (ObjectIOException exc) {
        stdlog_.error (exc);
        ErrorMessages.announceIOError(MainWindow.this, exc);
      }
    
    }
  }
  
   /**
    * Tracks the grid's displayed object and listens to its property changes, so the Synchronise
    * menu follows edits as well as selections. It also switches the enclosing window's
    * selection-dependent items.
    */
   public class SynchroMenuUpdater
    implements ObjectSelectionListener, java.beans.PropertyChangeListener
  {
    private ObjectSelector objSelector_;
    private BusinessObject currentBO_;
   
    public SynchroMenuUpdater( ObjectSelector objSelector)
    {
      objSelector_ = objSelector;
    }

    public void propertyChange(java.beans.PropertyChangeEvent ev) {
      setEnabledSynchroniseMenu(currentBO_);
    }

    public void objectSelected(ObjectSelectionEvent ev) {
      // Moves the property listener from the old object to the new one, so edits to an object no
      // longer displayed do not touch the menu.
      if (currentBO_ != null) {
        currentBO_.removePropertyChangeListener(this);
      }
      currentBO_ = objSelector_.getDisplayedObject ();
      if (currentBO_ != null)
        currentBO_.addPropertyChangeListener(this);

      setEnabledSynchroniseMenu(currentBO_);

      // Object id -1 means nothing is selected. With no rows every report is disabled; with rows
      // only the selection-based reports are disabled.
      if ( ev.getObjectId() == -1)
      {
        setEnabled(false);
	setOBEnabled(false);
        if (ev.getRowCount() <= 0)
          setEnabledReports(false);
        else
          setEnabledSelectedReports(false);
      }
      else
      {
        setEnabled(true);
        setEnabledReports(true);
        setEnabledSelectedReports(true);

        // tabIndex_ is written by TabChangeListener; only tab 0 enables the OB items.
        if (MainWindow.this.tabIndex_ == 0)
          setOBEnabled(true);
        else
          setOBEnabled(false);

        // The displayed object is cast to CalibrationBlock to reach its run, and outside service
        // mode the ephemeris menu is disabled.
        ObservingRun obsRun = ( (CalibrationBlock)currentBO_).getObsRun();
        if ( !obsRun.isServiceMode() )
          ephMenu_.setEnabled(false);
      }
    }
  }
  
  /**
   * Selected tab of the grid, written by TabChangeListener and read by SynchroMenuUpdater; it
   * starts at 0, the tab that enables OB items.
   */
  private int tabIndex_ = 0;
  
  private class TabChangeListener implements ChangeListener
  {
    public void stateChanged(ChangeEvent ev) {
      // Check what is selected from the menu
      Transferable t = LocalClipboard.CLIPBOARD.getContents(this);
      // The event source is assumed to be the grid's JTabbedPane.
      tabIndex_ = ((JTabbedPane)ev.getSource()).getSelectedIndex(); // corresponds to tbPane. getSelectedIndex 

      // Only the first tab enables the OB specific menu items.
      if (tabIndex_ == 0) {
        setOBEnabled(true);
        getMenu("Ephemeris Files").setEnabled(true);
      }
      else {
        setOBEnabled(false);
        getMenu("Ephemeris Files").setEnabled(false);
      }
      Object obj = null;
      String name = null;
      // Clipboard data is read through its selected flavor; a read failure is reported and leaves
      // obj null, which disables both paste items.
      if (t != null) 
      {
        DataFlavor flavor = ((BOSelection)t).getSelectedFlavor();
        name = flavor.getHumanPresentableName();
        try {
          obj = t.getTransferData(flavor);
        }
        catch (IOException e) {
          ErrorMessages.announceIOError(null, e);
        }
        catch (UnsupportedFlavorException e) {
          String[] messages = new String[1];
          messages[0] = "Unable to synchronize menu itmes";
          ErrorMessages.announceError(null, messages, e);
        }
      }
      // A displayed OB accepts any business object from the clipboard. Otherwise an
      // ObservationDescription or "UserComments" data enables pasting, and anything else disables
      // it. When an OB is shown but the data is not a business object, the items keep their
      // previous state.
      if (obj == null) {
        syncSelected_.setEnabled(false);
        syncFolder_.setEnabled(false);
      }
      else {
        BusinessObject bo = folderView_.getDisplayedObject();

        if ( bo instanceof ObservationBlock) {
          if (obj instanceof BusinessObject) {
            syncSelected_.setEnabled(true);
            syncFolder_.setEnabled(true);
          }
        }
        else if ((obj instanceof ObservationDescription) || (name.equals("UserComments"))) {
          syncSelected_.setEnabled(true);
          syncFolder_.setEnabled(true);
        }
        else {
          syncSelected_.setEnabled(false);
          syncFolder_.setEnabled(false);
        }
      }
    }
  }
  /**
   * One instance per paste item; it enables the item whenever the clipboard holds anything and
   * disables it when the clipboard is empty.
   */
  private class SyncListener
    implements java.beans.PropertyChangeListener
  {
    private JMenuItem  menuItem_;
    SyncListener(JMenuItem mi) {
      menuItem_ = mi;
    }
    public void propertyChange(java.beans.PropertyChangeEvent ev) {
      Transferable t = LocalClipboard.CLIPBOARD.getContents(this);
      if (t == null)
        menuItem_.setEnabled (false);
      else
        menuItem_.setEnabled (true);
    }
  }

  /**
   * A listener to detect requests from the Autosaver
   */

  private class AutoSaverListener
    implements org.renvivel.ohs.core.utilities.JobListener {
    /**
     * Only the exception and out-of-memory callbacks do anything; start, finish, cancel, message
     * and progress events are ignored.
     */
    public void onStarted() {}
    public void onFinished() {}
    public void onCanceled() {}
    public void onMessage(String message) {}
    public void onException(Exception exception) {
      // Alert the user of the exception.
      alertUser(exception);
    }
    public void onProgress(int toProcess, int processed) {}

    /**
     * Out-of-memory errors from the autosaver show the shared report rather than an error dialog.
     */
    public void onOutOfMemory( OutOfMemoryError memError )
    {
	   OutOfMemoryReport.showMessage();
    }
  }

  /** public entry point to inform the user of a problem */
  public void alertUser(Exception exc) {
    // Queues the dialog on the event thread and then polls every 500 ms until it has run,
    // returning early if the autosaver is no longer active. A final 5-second sleep follows before
    // returning. The calling thread blocks for the whole time.
    try {
      AlertUser au = new AlertUser( exc );
      SwingUtilities.invokeLater( au );
      while (! au.finished) {
        if (! AutoSaver.isActive())
          return;
        stdlog_.debug("AlertUser: sleeping...");
        Thread.sleep(500);
      }
      Thread.sleep(5000);
    }
    catch (InterruptedException e) {
      stdlog_.warn("", e);
    }
  }

  /**
   * Runnable that shows the error dialog and sets finished afterwards; alertUser polls that flag.
   */
  private class AlertUser
    implements Runnable {

    private Exception exc_;
    public boolean finished;
    public AlertUser(Exception e) {
      exc_ = e;
      finished = false;
    }
    public void run() {
      ErrorMessages.announceIOError( MainWindow.this, exc_ );
      finished = true;
    }
  }

}//---------------------------------------------------------------------------
 // End of file.
 //---------------------------------------------------------------------------
