package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.DismissAction;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.gui.widgets.CutPasteUtility;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.actions.ShowPAFDescrAction;
import org.renvivel.ohs.phase2.actions.Stage2VerifyBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CopyBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CopyPropertyAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.P2PPExpTimeReportAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.P2PPOBReportAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.QuitAction;
import org.renvivel.ohs.utilities.ImageUtils;

/* ***********************************************************************
 * This class models a more specialized frame that has a menu-bar and also
 * knows how to add specific grops of buttons.
 *************************************************************************/
public class MenuGroups
        extends JFrame
{

  /**
   * Menu lookups match these names exactly against menu text, so renaming one makes existing
   * callers reach a different menu or create a second one.
   */
  public static final String FILEMENU_NAME = "File";
  public static final String EDITMENU_NAME = "Edit";
  public static final String FOLDERMENU_NAME = "Folder";
  public static final String OBSBLKSMENU_NAME = "ObsBlocks";
  public static final String PREFERENCESMENU_NAME = "Preferences";

  // variables to enumerate open windows
  private static Vector wdwVec_ = new Vector();

  // copy a BO item
  protected javax.swing.Action opTemplatesAction_;
  protected javax.swing.Action acqTemplateAction_;
  protected javax.swing.Action targetAction_;
  protected javax.swing.Action constraintAction_;
  protected javax.swing.Action commentsAction_;

  // indicate that not all reports can be run over
  // whole folders
  protected JMenuItem syncSelected_;
  protected JMenuItem syncFolder_;
  protected JMenuItem selectExpMenuItem_;
  protected JMenuItem selectObsBlockMenuItem_;
  protected JMenuItem selectVerifyMenuItem_;
  protected JMenu showPAFDescriptionMenu;
  protected JMenuItem showPAFDescriptionMenuItem_;

  /**
  * constructor
  */
  public MenuGroups()
  {
    super();
  }


  /**
   * constructor to set the title bar
   * @param titleBarName the title bar of this frame
   */
  public MenuGroups(String titleBarName)
  {
    super(titleBarName);
  }



  /**
  * re-install the menu bar as the Frame gets around to displaying (drawing)
  */
  public void addNotify()
  {
    super.addNotify();

    // Setting the current bar again re-installs it once the frame is displayable. It may be null
    // if no menu was ever requested.
    setJMenuBar(getJMenuBar());
  }


  /**
   * Registers this frame in the list shared by all frames. Only frames that call this appear in
   * getWindowList. Calling it twice adds two entries, and dispose removes only one.
   */
  protected void addClosableWindow()
  {
    wdwVec_.addElement((Object)this);
  }


  /**
  * Add 'copy' menu items for target
  *@param selector the selection hadler
  */
  protected void addTargetMenu(String menuName, ObjectSelector selector)
  {
    // copy targets
    targetAction_ = new CopyBOAction(selector, this,
       targetClass == null ? (targetClass = loadClass("org.renvivel.ohs.dfs.Target")) : targetClass,
      "Copy Target");
    // Copy actions start disabled. setEnabledSynchroniseMenu turns them on to match the selected
    // object.
    targetAction_.setEnabled(false);
    addMenuItem(menuName, targetAction_);
  }
  /**
   * The class is cached on first use. loadClass turns a missing class into NoClassDefFoundError
   * instead of a checked exception.
   */
  static Class targetClass;


  /**
  * Add 'copy' menu item
  *@param selector the selection hadler
  */
  protected void addCopyBOMenu(String menuName, ObjectSelector selector)
  {
    // copy templates
    opTemplatesAction_ = new CopyBOAction(selector, this,
       observationDescriptionClass == null ? (observationDescriptionClass =
         loadClass("org.renvivel.ohs.dfs.ObservationDescription")) : observationDescriptionClass,
      "Copy " + ObservationDescription.getDisplayName());
    acqTemplateAction_ = new CopyPropertyAction(selector, this,
      "TemplateSignature", "Copy Acquisition Template");

    // constraints menu
    constraintAction_ = new CopyBOAction(selector, this,
      constraintSetClass == null ? (constraintSetClass =
         loadClass("org.renvivel.ohs.dfs.ConstraintSet")) : constraintSetClass,
      "Copy Constraint Set");

    // comments
    commentsAction_ = new CopyPropertyAction(selector, this,
      "UserComments", "Copy Comments");

    // deactivate initially
    opTemplatesAction_.setEnabled(false);
    acqTemplateAction_.setEnabled(false);
    constraintAction_.setEnabled(false);
    commentsAction_.setEnabled(false);

    // The order of these calls fixes the menu order: operation templates, acquisition template,
    // target, constraint set, comments.
    addMenuItem(menuName, opTemplatesAction_);
    addMenuItem(menuName, acqTemplateAction_);

    // copy targets
    addTargetMenu(menuName, selector);

    addMenuItem(menuName, constraintAction_);
    addMenuItem(menuName, commentsAction_);
  }

  static Class observationDescriptionClass;

  
  public void createReportsMenu(ObjectContainer container, Media device)
  {
    // setup reports menu
    JMenu execTime = new JMenu("Execution Time");
    execTime.add(new P2PPExpTimeReportAction(container, true, "All"));
    selectExpMenuItem_ = execTime.add(new P2PPExpTimeReportAction(container, false, "Selected"));
    selectExpMenuItem_.setEnabled(false);

    //
    // Observation Block breakdown
    //
    JMenu obBlockMenu = new JMenu("ObsBlocks Breakdown");
    obBlockMenu.add(new P2PPOBReportAction(container, true, "All"));
    selectObsBlockMenuItem_ = obBlockMenu.add(new P2PPOBReportAction(container, false, "Selected"));
    selectObsBlockMenuItem_.setEnabled(false);

    //
    // Verify Observations
    //
    JMenu verifyMenu = new JMenu("Verify");
    verifyMenu.add(new Stage2VerifyBOAction(container, true, "All"));
    selectVerifyMenuItem_ = verifyMenu.add(new Stage2VerifyBOAction(container, false, "Selected"));
    selectVerifyMenuItem_.setEnabled(false);

    //
    // Display the ObservationDescription in OBD format
    //
    showPAFDescriptionMenu = new JMenu("Display in OBD (PAF) format");
    showPAFDescriptionMenu.add(new ShowPAFDescrAction(container, true, "All"));
    showPAFDescriptionMenuItem_ = showPAFDescriptionMenu.add(new ShowPAFDescrAction(container, false, "Selected"));
    showPAFDescriptionMenuItem_.setEnabled(false);

    // Outside engineering and debug mode the whole PAF submenu is disabled, so both of its items
    // stay unreachable.
    if (Config.getCfg().isInEngineeringMode() || Config.getCfg().isDebugMode())
    {
      //
      // Do nothing we're in engineering mode.
      //
    }
    else
    {
      //
      // We are in normal mode. Disable this menu.
      //
      showPAFDescriptionMenu.setEnabled(false);
    }

    // getMenu creates "Reports" on first use and appends it after the menus already on the bar.
    String menuName = "Reports";

    addSubMenu(menuName, execTime);
    addSubMenu(menuName, obBlockMenu);

    addSubMenu(menuName, verifyMenu);

    addSubMenu(menuName, showPAFDescriptionMenu);

  }


  /**
  * Set enabled for main copy menus based on the class of the given object
  */
  public void setEnabledSynchroniseMenu(BusinessObject bo)
  {
    // Every flag defaults to false, so a null or unrecognised object disables every copy action.
    boolean opTmpl=false, trg=false, cnst=false, comm=false, acqTmpl=false;
    if (bo instanceof CalibrationBlock)
    {
      opTmpl = (((CalibrationBlock)bo).getOd() != null);
      comm = true;
      // ObservationBlock is tested inside the CalibrationBlock branch. An observation block
      // therefore gets the calibration flags plus target, constraints and acquisition template.
      if (bo instanceof ObservationBlock)
      {
        acqTmpl = (((ObservationBlock)bo).getTemplateSignature() != null);
        trg = cnst = true;
      }
    }
    else if (bo instanceof Target)
    {
      trg = true;
    }

    // Each action exists only after addCopyBOMenu or addTargetMenu has run, hence the null checks.
    if (opTemplatesAction_ != null)
      opTemplatesAction_.setEnabled(opTmpl);
    if (acqTemplateAction_ != null)
      acqTemplateAction_.setEnabled(acqTmpl);
    if (targetAction_ != null)
      targetAction_.setEnabled(trg);
    if (constraintAction_ != null)
      constraintAction_.setEnabled(cnst);
    if (commentsAction_ != null)
      commentsAction_.setEnabled(comm);
  }


  // Call this when the reports menu is being generated
  // to set whether it can run on selected items (a folder cutdown)
  public void setEnabledSelectedReports(boolean e)
  {
    // createReportsMenu must have run first, because these items are null until then.
    selectExpMenuItem_.setEnabled(e);
    selectObsBlockMenuItem_.setEnabled(e);
    selectVerifyMenuItem_.setEnabled(e);

    // In normal mode the whole submenu is disabled again rather than the item, so e has no effect
    // on it there.
    if (Config.getCfg().isInEngineeringMode() || Config.getCfg().isDebugMode())
    {
      //
      // Engineering or debug mode: follow the selection.
      //
      showPAFDescriptionMenuItem_.setEnabled(e);
    }
    else
    {
      //
      // Normal mode.
      //
      showPAFDescriptionMenu.setEnabled(false);
    }
  }


  public void setEnabledReports(boolean e)
  {
    // If no "Reports" menu exists yet, this creates an empty one and then enables or disables it.
    getMenu("Reports").setEnabled(e);
  }



  /**
  * Cleans up the frame when it is closed for whatever reason. This
  * can be by program or window close.
  */
  public void dispose()
  {
    super.dispose();
    // This removes one occurrence. A frame never registered through addClosableWindow is simply
    // absent.
    wdwVec_.removeElement((Object)this);
  }

  /**
   * Return the windows that are still active
   * @return the frame in process
   */
  public static MenuGroups[] getWindowList()
  {
    // This returns a copy, so frames opened or closed later do not change the array. It is empty
    // when no frame is registered.
    MenuGroups[] wdwList = new MenuGroups[wdwVec_.size()];
    wdwVec_.copyInto(wdwList);
    return wdwList;
  }


  /**
   * Add an icon to the toolbar
   * @param act the action that will be added to the toolbar
   * @param iconName the name where the icon is stored
   * @param tipText the tip text of the icon
   */
  public void addToToolbar(javax.swing.Action act, String iconName, String tipText, JToolBar t)
  {
    // The button is built from the action before its name is cleared. setText must follow
    // putValue, because the button tracks the action's NAME and would otherwise be blanked. The
    // action itself is changed, so any menu item sharing it also loses its label and shows the
    // icon.
    JButton b = t.add(act);
    act.putValue(javax.swing.Action.NAME, "");
    act.putValue(javax.swing.Action.SMALL_ICON, ImageUtils.getIcon(iconName));
    b.setText(tipText);
    b.setToolTipText(tipText);
  }


  /**
  * get the specified menu, creating it (and the menu bar) if it is missing
  */
  protected JMenu getMenu(String menuName)
  {
    JMenu menu = null;
    JMenuBar bar = getJMenuBar();
    boolean found = false;

    // if there is no menubar then we can be sure the menu is not there
    if (bar == null)
    {
      // The bar is created on demand, so callers never deal with a missing bar.
      bar = new JMenuBar();
      setJMenuBar(bar);
    }

    // find the respective menu
    for (int i = 0, nmenu = bar.getMenuCount(); i < nmenu; i++)
    {
      menu = bar.getMenu(i);
      // The first menu whose text equals menuName exactly is used.
      if (menu.getText().equals(menuName))
      {
        found = true;
        break;
      }
    }

    // A new menu goes at the end of the bar, so menus appear in the order they were first
    // requested.
    if (!found)
    {
      menu = new JMenu(menuName);
      bar.add(menu);
    }

    return menu;
  }


  /**
  * Add an item to the specified menu.
  */
  public JMenuItem addMenuItem(String menuName, javax.swing.Action act)
  {
    return getMenu(menuName).add(act);
  }


  /**
  * Add a component to this menu.
  */
  public void addMenuComponent(String menuName, java.awt.Component comp)
  {
    getMenu(menuName).add(comp);
  }


  /**
  * Add submenu to the specified menu.
  * Returns the added item
  */
  public JMenuItem addSubMenu(String menuName, JMenuItem subMenu)
  {
    return getMenu(menuName).add(subMenu);
  }


  /**
  * adds the 'cut' 'copy' 'past' commands to this menu group
  */
  public void addCutCopyPaste()
  {
    String menuName = EDITMENU_NAME;

    getMenu(menuName);

    // 'Cut'
    javax.swing.Action act;
    act = CutPasteUtility.getCutAction();
    act.putValue(javax.swing.Action.NAME, "Cut");
    // The shared cut, copy and paste actions are renamed in place, so every menu built from them
    // shows these labels.
    addMenuItem(menuName, act).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
    // 'copy'
    act = CutPasteUtility.getCopyAction();
    act.putValue(javax.swing.Action.NAME, "Copy");
    addMenuItem(menuName, act).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
    // 'paste'
    act = CutPasteUtility.getPasteAction();
    act.putValue(javax.swing.Action.NAME, "Paste");
    addMenuItem(menuName, act).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
  }



  /**
  * Add an 'Exit' action to this menu group
  */
  public void addExit()
  {
    String menuName = FILEMENU_NAME;

    getMenu(menuName);

    addMenuItem(menuName, new QuitAction(this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK, false));
  }


  /**
  * Add an 'Close' action to this menu group
  */
  public void addClose()
  {
    String menuName = FILEMENU_NAME;

    getMenu(menuName);

    addMenuItem(menuName, new DismissAction(this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK, false));
  }



  /**
  * add a separator with the specified menu
  * @param menuName the menu name
  */
  public void addSeparator(String menuName)
  {
    getMenu(menuName).addSeparator();
  }

  /**
   * get the cursor back to normal
   */
  public void normalCursor()
  {
    // This assumes the glass pane is a JComponent; any other pane fails the cast.
    JComponent glassPane = (JComponent)getGlassPane();
    glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    glassPane.setVisible(false);
  }

  static Class constraintSetClass;


  static Class loadClass(String className)
  {
    Class rslt = null;

    try
    {
      rslt = Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // The checked exception becomes an Error so the lazy class fields can be filled inside
      // expressions.
      throw new NoClassDefFoundError(e.getMessage());
    }

    return rslt;
  }

}
