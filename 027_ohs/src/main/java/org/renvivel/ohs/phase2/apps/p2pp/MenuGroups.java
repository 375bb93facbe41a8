/*
 * Builds a frame's menus by title. getMenu finds the first top-level menu whose text matches, or
 * appends a new one and creates the menu bar if none exists. All the add, separator, Edit and File
 * helpers go through it. Copy actions are created disabled and are later switched on for the
 * selected business object. The Reports menu pairs "All" and "Selected" entries, and the
 * "Selected" ones wait for setEnabledSelectedReports. A static vector shared by all instances
 * tracks the windows registered with addClosableWindow until they are disposed.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.renvivel.ohs.core.dbb.client.DismissAction;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.gui.widgets.CutPasteUtility;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.actions.OBDiffAction;
import org.renvivel.ohs.phase2.actions.ShowPAFDescrAction;
import org.renvivel.ohs.phase2.actions.Stage2VerifyBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CopyBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CopyPropertyAction;
import org.renvivel.ohs.p2pp.actions.P2PPExpTimeReportAction;
import org.renvivel.ohs.p2pp.actions.P2PPOBReportAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.QuitAction;

/**
 * Class to handle menu management facilities
 */

public class MenuGroups extends JFrame
{

  /**
   * getMenu matches menus by exact text, so these constants only reach the intended menu when the
   * titles are spelled the same way.
   */
  public final static String FILEMENU_NAME = "File";
  public final static String EDITMENU_NAME = "Edit";
  public final static String FOLDERMENU_NAME = "Folder";
  public final static String OBSBLKSMENU_NAME = "ObsBlocks";
  public final static String PREFERENCESMENU_NAME = "Preferences";

  /**
   * This vector is shared by every instance. It holds only the frames that called
   * addClosableWindow, and each one stays until its dispose runs.
   */
  private static Vector<MenuGroups> wdwVec_ = new Vector<MenuGroups>();

  /**
   * These actions stay null until addCopyBOMenu or addTargetMenu runs, which is why
   * setEnabledSynchroniseMenu null-checks each one.
   */
  protected Action opTemplatesAction_;
  protected Action acqTemplateAction_;
  protected Action targetAction_;
  protected Action constraintAction_;
  protected Action commentsAction_;
  protected Action commentsinstAction_;
  protected Action copyFCAction_;
  protected Action copyTIAction_;
  protected Action copySTTIAction_;


  /**
   * createReportsMenu or createReportsMenuLocal assigns these fields. setEnabledSelectedReports
   * dereferences the "Selected" items without checks, so one of those builders must run first.
   */
  protected JMenuItem obDiffMenu_;
  protected JMenuItem syncSelected_;
  protected JMenuItem syncFolder_;
  protected JMenuItem selectExpMenuItem_;
  protected JMenuItem selectObsBlockMenuItem_;
  protected JMenuItem selectVerifyMenuItem_;

  protected JMenu showPAFDescriptionMenu;
  protected JMenuItem showPAFDescriptionMenuItem_;

  public MenuGroups()
  {

  }

  public MenuGroups( String title )
  {
    super( title );

  }

  /**
   * This reinstalls the menu bar that is already current once the native peer exists.
   */
  public void addNotify()
  {

    super.addNotify();

    setJMenuBar( getJMenuBar() );
  }

  /**
   * Calling this twice stores the frame twice, and removeElement in dispose removes only the first
   * copy.
   */
  protected void addClosableWindow()
  {
    wdwVec_.addElement( this );
  }

  /** Add a menu item "copy target" */
  protected void addTargetMenu( String menuName, ObjectSelector objSelector )
  {
    // Each call replaces the stored action with a new one that starts disabled.
    targetAction_ = new CopyBOAction( objSelector, this, Target.class, "Copy Target" );
    targetAction_.setEnabled( false );
    addMenuItem( menuName, targetAction_ );
  }

  /** Add a menu item "copy" of required type */
  protected void addCopyBOMenu( String menuName, ObjectSelector objSelector )
  {
    // Every copy action starts disabled, and setEnabledSynchroniseMenu enables it later for the
    // current selection. Each CopyPropertyAction gets a property name string such as
    // "FindingCharts".
    opTemplatesAction_ = new CopyBOAction( objSelector, this, ObservationDescription.class,
                                           "Copy " + ObservationDescription.getDisplayName() );
    copyFCAction_ = new CopyPropertyAction( objSelector, this, "FindingCharts", "Copy Finding charts" );
    copyTIAction_ = new CopyPropertyAction( objSelector, this, "TimeIntervals", "Copy Time Intervals" );
    copySTTIAction_ = new CopyPropertyAction( objSelector, this, "STTimeIntervals", "Copy Sideral Time Intervals" );
    acqTemplateAction_ = new CopyPropertyAction( objSelector, this, "TemplateSignature", "Copy Acquisition Template" );
    constraintAction_ = new CopyBOAction( objSelector, this, ConstraintSet.class, "Copy Constraint Set" );
    commentsAction_= new CopyPropertyAction( objSelector, this, "UserComments", "Copy Comments" );
    commentsinstAction_ = new CopyPropertyAction( objSelector, this, "InstrumentComments", "Copy Instrument Specific Comments" );
   

    opTemplatesAction_.setEnabled( false );
    acqTemplateAction_.setEnabled( false );
    constraintAction_.setEnabled( false );
    copyFCAction_.setEnabled( false );
    copyTIAction_.setEnabled( false );
    copySTTIAction_.setEnabled( false );
    commentsinstAction_.setEnabled( false );
    commentsAction_.setEnabled( false );

    // Resulting order is op templates, acquisition template, target, constraint set, finding
    // charts, time intervals, sidereal intervals, comments, instrument comments.
    addMenuItem( menuName, opTemplatesAction_);
    addMenuItem( menuName, acqTemplateAction_ );

    addTargetMenu( menuName, objSelector );
    addMenuItem( menuName, constraintAction_ );
    addMenuItem( menuName, copyFCAction_ );
    addMenuItem( menuName, copyTIAction_ );
    addMenuItem( menuName, copySTTIAction_ );
    
    addMenuItem( menuName, commentsAction_ );
    addMenuItem( menuName, commentsinstAction_ );
    
  }

  protected void createReportsMenu( ObjectContainer container, JTable table, Media device )
  {

    JMenu expMenu = new JMenu( "Execution Time" );

    // The boolean selects the "All" variant (true) or the "Selected" variant (false). Only the
    // "Selected" items are kept and start disabled.
    expMenu.add( new P2PPExpTimeReportAction( container, table, true, "All" ) );
    selectExpMenuItem_ = expMenu.add( new P2PPExpTimeReportAction( container, table, false, "Selected" ) );
    selectExpMenuItem_.setEnabled( false );

    JMenu obMenu = new JMenu( "ObsBlocks Breakdown" );
    obMenu.add( new P2PPOBReportAction( container, table, true, "All" ) );
    selectObsBlockMenuItem_ = obMenu.add( new P2PPOBReportAction( container, table, false, "Selected" ) );
    selectObsBlockMenuItem_.setEnabled( false );

    JMenu verifyMenu = new JMenu( "Verify" );
    verifyMenu.add( new Stage2VerifyBOAction( container, table, true, "All" ) );
    selectVerifyMenuItem_ = verifyMenu.add( new Stage2VerifyBOAction( container, table, false, "Selected" ) );
    selectVerifyMenuItem_.setEnabled( false );
    
    showPAFDescriptionMenu = new JMenu ("Display in OBD (PAF) format");
    showPAFDescriptionMenu.add (new ShowPAFDescrAction (container, table,true,"All"));
    showPAFDescriptionMenuItem_ = showPAFDescriptionMenu.add (new ShowPAFDescrAction (container, table,false,"Selected"));
    showPAFDescriptionMenuItem_.setEnabled (false);
    
	// The whole PAF submenu is disabled unless engineering mode or debug mode is on. For example,
	// with both false it stays disabled whatever the selection.
	if ( !Config.getCfg().isInEngineeringMode() && !(Config.getCfg().isDebugMode()))
	{
		showPAFDescriptionMenu.setEnabled ( false );
	}
    

    String menuName = "Reports";


    obDiffMenu_ = new JMenuItem ();
    Action act = new OBDiffAction( container, "OB Difference" );
    obDiffMenu_.setAction( act );

    // getMenu reuses an existing "Reports" menu. Calling this twice, or together with
    // createReportsMenuLocal, therefore appends a second copy of every entry.
    addSubMenu( menuName, obDiffMenu_ );
    addSubMenu( menuName, expMenu );
    addSubMenu( menuName, obMenu );
    addSubMenu( menuName, verifyMenu );
    addSubMenu( menuName, showPAFDescriptionMenu );
  }
  
  /**
   * This has the same structure and order as createReportsMenu, but the report actions are built
   * without a table.
   */
  protected void createReportsMenuLocal( ObjectContainer container, Media device )
  {

      JMenu expMenu = new JMenu("Execution Time");

      expMenu.add(new P2PPExpTimeReportAction(container, true, "All"));
      selectExpMenuItem_ = expMenu.add(new P2PPExpTimeReportAction(container,false, "Selected"));
      selectExpMenuItem_.setEnabled(false);
      
      JMenu obMenu = new JMenu("ObsBlocks Breakdown");
      obMenu.add(new P2PPOBReportAction(container, true, "All"));
      selectObsBlockMenuItem_ = obMenu.add(new P2PPOBReportAction(container, false, "Selected"));
      selectObsBlockMenuItem_.setEnabled(false);


      JMenu verifyMenu = new JMenu( "Verify" );
      verifyMenu.add( new Stage2VerifyBOAction( container, true, "All" ) );
      selectVerifyMenuItem_ = verifyMenu.add( new Stage2VerifyBOAction( container, false, "Selected" ) );
      selectVerifyMenuItem_.setEnabled( false );

      
      showPAFDescriptionMenu = new JMenu ("Display in OBD (PAF) format");
      showPAFDescriptionMenu.add (new ShowPAFDescrAction (container,true,"All"));
      showPAFDescriptionMenuItem_ = showPAFDescriptionMenu.add (new ShowPAFDescrAction (container,false,"Selected"));
      showPAFDescriptionMenuItem_.setEnabled (false);
      
  	if ( !Config.getCfg().isInEngineeringMode() && !(Config.getCfg().isDebugMode()))
  	{
  		showPAFDescriptionMenu.setEnabled ( false );
  	}
      
      String menuName = "Reports";


      obDiffMenu_ = new JMenuItem ();
      Action act = new OBDiffAction( container, "OB Difference" );
      obDiffMenu_.setAction( act );

      addSubMenu( menuName, obDiffMenu_ );
      addSubMenu( menuName, expMenu );
      addSubMenu( menuName, obMenu );
      addSubMenu( menuName, verifyMenu );
      addSubMenu( menuName, showPAFDescriptionMenu );
  }

  /** Test to see what was selected in the view and enable the
   * copy menu items accordingly.
   */

    public void setEnabledSynchroniseMenu( BusinessObject bo )
  {

    // Every flag starts false, so any object not matched below, including null, disables all copy
    // actions.
    boolean enableOpTempls = false;
    boolean enableTargets = false;
    boolean enableConstraint = false;
    boolean enableComments=false;
    boolean enableInstComments=false;
    boolean enableAcqTempl = false;
    boolean enableFC=false;
    boolean enableTI=false;
    boolean enableSTTI=false;

    // ObservationBlock is only tested inside this branch. It therefore gets the op-template and
    // comment rules plus its own.
    if ( bo instanceof CalibrationBlock )
    {
      ObservationDescription od = ((CalibrationBlock) bo).getOd();
      enableOpTempls = ( od != null );
      // Comment copy is enabled for every calibration block here. The check at 273 can only set it
      // true again, never false.
      enableComments=true;

      if ( bo instanceof ObservationBlock )
      {
        ObservationBlock ob = (ObservationBlock) bo;

        enableAcqTempl = ( ob.getTemplateSignature() != null );
        enableTargets = true;
        enableConstraint = true;
        
        
        // Finding charts, time intervals and sidereal intervals are copyable only when the list is
        // non-empty and the id is negative. For example, id -5 with 2 charts enables copying,
        // while id 12 with 2 charts does not.
        if(ob.getFindingCharts().length>0 && ob.getId()<0 ) enableFC=true;
        if(ob.getTimeIntervals().length>0 && ob.getId()<0 )enableTI=true;
        if(ob.getSTTimeIntervals().length>0 && ob.getId()<0) enableSTTI=true;
        // Instrument comments need a non-null, non-empty string. For example, "" leaves the action
        // disabled.
        if(ob.getInstrumentComments()!= null && ob.getInstrumentComments().length() >0  ) enableInstComments=true;
        if(ob.getUserComments()!= null && ob.getUserComments().length() >0)enableComments=true;
      }
    }
    else if ( bo instanceof Target )
    {
      // A Target enables only the target copy action.
      enableTargets = true;

    }
    // The null checks let this run on frames that never built the copy menu.
    if ( opTemplatesAction_!=null )opTemplatesAction_.setEnabled( enableOpTempls );
    if ( acqTemplateAction_!=null)acqTemplateAction_.setEnabled( enableAcqTempl );
    if(targetAction_!=null)targetAction_.setEnabled( enableTargets );
    if(constraintAction_!=null) constraintAction_.setEnabled( enableConstraint );
    if(commentsAction_!=null)commentsAction_.setEnabled(enableComments);
    if(commentsinstAction_!=null)commentsinstAction_.setEnabled(enableInstComments);
    if(copyFCAction_!=null)copyFCAction_.setEnabled(enableFC);
    if(copyTIAction_!=null)copyTIAction_.setEnabled(enableTI);
    if(copySTTIAction_!=null)copySTTIAction_.setEnabled(enableSTTI);
    
  }
    
    /**
     * Outside engineering and debug mode the PAF menu is forced disabled whatever the argument.
     * Otherwise only its "Selected" item follows the argument.
     */
    public void setEnabledSelectedReports( boolean enabled )
    {
        selectExpMenuItem_.setEnabled(enabled);
        selectObsBlockMenuItem_.setEnabled(enabled);
        selectVerifyMenuItem_.setEnabled(enabled);
        if ( !Config.getCfg().isInEngineeringMode() && !(Config.getCfg().isDebugMode()))
        {
      	  showPAFDescriptionMenu.setEnabled(false);
        }
        else showPAFDescriptionMenuItem_.setEnabled (enabled);
    }

    public void setEnabledReports( boolean enabled )
    {
        // getMenu never returns null. If no Reports menu exists yet, an empty one is created and
        // appended.
        getMenu("Reports").setEnabled(enabled);

    }

  /**
   * This unregisters the frame so getWindowList stops returning it.
   */
  public void dispose()
  {
    super.dispose();
    wdwVec_.removeElement( this );
  }

  public static MenuGroups[] getWindowList()
  {
    // The result is a snapshot array, so later registrations or disposals do not change it.
    MenuGroups[] mgrp = new MenuGroups[wdwVec_.size()];
    wdwVec_.copyInto( mgrp );
    return mgrp;
  }

  public void addToToolbar( Action act, String imgName, String toolTip, JToolBar toolbar )
  {
    // The action's name is cleared so components sharing it show only the icon. The button text is
    // set afterwards because the name change would otherwise blank it.
    JButton btn = toolbar.add( act );
    act.putValue( Action.NAME, "" );
    act.putValue( Action.SMALL_ICON, ImageUtils.getIcon( imgName ) );
    btn.setText( toolTip );
    btn.setToolTipText( toolTip );
  }

  /**
   * This works like the other overload but allows separate button text and tooltip.
   */
  public void addToToolbar( Action act, String imgName, String text, String toolTip, JToolBar toolbar )
  {
    JButton btn = toolbar.add( act );
    act.putValue( Action.NAME, "" );
    act.putValue( Action.SMALL_ICON, ImageUtils.getIcon( imgName ) );
    btn.setText( text );
    btn.setToolTipText( toolTip );
  }

  /**
   * The first matching title wins. For example, a bar with File and Edit given "Reports" gets a
   * third menu appended and returned.
   */
  protected JMenu getMenu( String menuName )
  {
    JMenuBar mb = getJMenuBar();
    int numMenus = 0;
    JMenu m = null;

    boolean found = false;

    // The menu bar is created on demand, so menus can be added before any bar is set.
    if ( mb == null )
    {
      mb = new JMenuBar();
      setJMenuBar( mb );
    }
    numMenus = mb.getMenuCount();

    for ( int i = 0; i < numMenus; i++ )
    {
      m = mb.getMenu( i );
      if ( m.getText().equals( menuName ) )
      {
        found = true;
        break;
      }
    }
    if ( !found )
    {

      m = new JMenu( menuName );
      mb.add( m );

    }
    return m;
  }

  public JMenuItem addMenuItem( String menuName, Action action )
  {
    JMenu m = getMenu( menuName );
    // The created item is returned so callers can attach accelerators, as addCutCopyPaste does.
    JMenuItem item = m.add( action );
   
    return item;
  }

  public void addMenuComponent( String menuName, Component comp )
  {
    JMenu m = getMenu( menuName );
    m.add( comp );
  }

  public JMenuItem addSubMenu( String menuName, JMenuItem subMenu )
  {
    JMenu m = getMenu( menuName );
    JMenuItem mnItem = m.add( subMenu );
    return mnItem;
  }

  public void addCutCopyPaste( )
  {

    String menuName = EDITMENU_NAME;

    // This call only ensures the Edit menu exists before the items are added.
    getMenu( menuName );

    // The shared cut, copy and paste actions are renamed, then bound to Ctrl+X, Ctrl+C and Ctrl+V.
    Action action = CutPasteUtility.getCutAction();
    action.putValue( Action.NAME, "Cut" );
    JMenuItem mnItem = addMenuItem( menuName, action );
    mnItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X,
        ActionEvent.CTRL_MASK ) );

    action = CutPasteUtility.getCopyAction();
    action.putValue( Action.NAME, "Copy" );
    mnItem = addMenuItem( menuName, action );
    mnItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C,
        ActionEvent.CTRL_MASK ) );

    action = CutPasteUtility.getPasteAction();
    action.putValue( Action.NAME, "Paste" );
    mnItem = addMenuItem( menuName, action );

    mnItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V,
        ActionEvent.CTRL_MASK ) );
  }

  public void addExit( )
  {

    String menuName = FILEMENU_NAME;

    getMenu( menuName );

    // The false argument binds Ctrl+Q to key press rather than key release.
    JMenuItem mnItem = addMenuItem( menuName, new QuitAction( this ) );
    mnItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Q,
        ActionEvent.CTRL_MASK, false ) );
  }

  public void addClose( )
  {

    String menuName = FILEMENU_NAME;

    getMenu( menuName );

    // Ctrl+W triggers a DismissAction on this frame, also on key press.
    JMenuItem mnItem = addMenuItem( menuName, new DismissAction( this ) );
    mnItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W,
        ActionEvent.CTRL_MASK, false ) );
  }

  public void addSeparator( String menuName )
  {
    // The menu is created if absent, so a separator can be the first entry of a new menu.
    JMenu menu = getMenu( menuName );
    menu.addSeparator();

  }

  /** replace the waiting cursor with a normal cursor */
  public void normalCursor()
  {
    // This sets the glass pane cursor back to default and hides the pane, so it stops intercepting
    // mouse input over the frame.
    JComponent glassPane = ( JComponent ) getGlassPane();
    glassPane.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
    glassPane.setVisible( false );

  }


}
