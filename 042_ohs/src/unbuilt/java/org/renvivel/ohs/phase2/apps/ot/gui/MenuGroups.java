/*
 * Provides a JFrame base with shared menu state and helpers for menus and the wait cursor.
 * Top-level menus are looked up by their text and created on demand, so the submenu helpers and
 * the enable/disable helpers all share the same "Reports" and "Finding Charts" menus. Report and
 * finding-chart submenus are created once, kept in fields and filled with one "All" and one
 * "Selected" action each. reinitReportsMenu empties the report submenus before refilling them, so
 * the report items are rebuilt rather than duplicated.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.actions.ExpTimeReportAction;
import org.renvivel.ohs.phase2.actions.MissingTemplatesReport;
import org.renvivel.ohs.phase2.actions.OBReportAction;
import org.renvivel.ohs.phase2.actions.PrintFindingCharts;
import org.renvivel.ohs.phase2.actions.SaveFCAction;
import org.renvivel.ohs.phase2.actions.ShowPAFDescrAction;
import org.renvivel.ohs.phase2.actions.Stage2VerifyBOAction;
import org.renvivel.ohs.phase2.actions.VisiplotAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ConfigReportAction;

/**
 * Frame with shared helpers for building and managing its menus.
 */
public class MenuGroups extends JFrame
{
  /**
   * Never assigned in this class; buildOpenQueueMenu needs it set beforehand.
   */
  protected JMenuBar menuBar;
  
  protected JMenu fileMenu;
  protected JMenuItem newMenuItem;
  protected JMenuItem openMenuItem;   
  protected JMenuItem reloadMenuItem; 
  protected JMenuItem refreshMenuItem; 
  protected JMenuItem closeMenuItem;  
  protected JMenuItem saveMenuItem;
  protected JMenuItem saveAsMenuItem;
  protected JMenuItem deleteMenuItem;
  protected JMenuItem viewMenuItem;     
  protected JMenuItem repositoryBrowserMenuItem; 
  protected JMenuItem maskBrowserMenuItem;  
  protected JMenuItem processReportMenuItem;
  protected JMenuItem quitMenuItem;
  protected JMenu showPAFDescriptionMenu;
  
  protected JMenu editMenu;
  protected JMenuItem clearMenuItem;
  protected JMenuItem renameMenuItem;
  
  protected JMenu servicesMenu;
  protected JMenuItem ccsSetupMenuItem;
  
  /**
   * None of these actions is assigned here; buildOpenQueueMenu reads the reload, close and save
   * actions.
   */
  protected Action openQueueAction;
  protected Action deleteQueueAction;
  protected Action newQueueAction;
  protected Action closeQueueAction;
  protected Action saveQueueAction;
  protected Action dumpQueueAction;
  protected Action reloadQueueAction;
  protected Action refreshQueueAction;
  protected Action repositoryBrowserAction;
  protected Action saveAsQueueAction;
  protected Action deleteOpenQueueAction;
  protected Action clearQueueAction;
  protected Action deselectAllAction;
  protected Action moveUpAction;
  protected Action moveDownAction;
  
  /**
   * Created lazily by createReportsMenu and then reused, so reinitReportsMenu can empty and refill
   * the same objects.
   */
  protected JMenu expMenu;
  protected JMenu obMenu;
  protected JMenu verifyMenu;
  protected JMenu configReportMenu;
  protected JMenu missingTplMenu;
  protected JMenu visiplotMenu;
  
  protected JMenu printFCMenu;
  protected JMenu saveFCMenu;
  
  public MenuGroups()
  {
    super();
  }
    
  /**
   * Returns the first top-level menu whose text equals name exactly, case-sensitive. If the frame
   * has no menu bar, one is created and installed; if no menu matches, an empty menu with that
   * name is appended to the bar.
   */
  protected JMenu getMenu(String name)
  {
    JMenu aux = null;
    JMenuBar jmb = getJMenuBar();
    if(jmb == null)
    {
      jmb = new JMenuBar();
      setJMenuBar(jmb);
    }
    boolean found = false;
    int count = jmb.getMenuCount();
    for(int i = 0;i < count;i++)
    {
      aux = jmb.getMenu(i);
      if(aux.getText().equals(name))
      {
        found = true;
        break;
      }
    }
    if(!found)
    {
      aux = new JMenu(name);
      jmb.add(aux);
    }
    return aux;
  }
  
  /**
   * Items must be removed before createReportsMenu runs, because that method adds two new actions
   * to each kept submenu on every call.
   */
  public void reinitReportsMenu(ObjectContainer oc)
  {
    if(expMenu != null)
      removeMenuItems(expMenu);
    if(obMenu != null)
      removeMenuItems(obMenu);
    if(verifyMenu != null)
      removeMenuItems(verifyMenu);
    if(configReportMenu != null)
      removeMenuItems(configReportMenu);
    if(missingTplMenu != null)
      removeMenuItems(missingTplMenu);
    if(showPAFDescriptionMenu != null)
      removeMenuItems(showPAFDescriptionMenu);
    if(visiplotMenu != null)
      removeMenuItems(visiplotMenu);
    createReportsMenu(oc);
  }
  
  public void removeMenuItems(JMenu menu)
  {
    int count = menu.getItemCount();
    Object o = null;
    // Removing from the end keeps the remaining indices valid while the menu shrinks.
    for(int i = count-1;i >= 0;i--)
    {
      o = menu.getItem(i);
      // JMenu.getItem returns null for entries that are not JMenuItems, such as separators, so
      // those entries stay in the menu.
      if(o != null)
        menu.remove(menu.getItem(i));
    }
  }
  
  /**
   * Appends the item to the named top-level menu, creating that menu if needed, and returns the
   * added item.
   */
  public JMenuItem addSubMenu(String parentName,JMenuItem jmi)
  {
    JMenu menu = getMenu(parentName);
    return menu.add(jmi);
  }

  public MenuGroups(String title)
  {
    super(title);
  }
  
  /**
   * Adds a new "Open Queue List" menu to menuBar on each call.
   */
  public void buildOpenQueueMenu()
  { 
    JMenu itemListMenu = new JMenu("Open Queue List"); 
    reloadMenuItem = itemListMenu.add(reloadQueueAction);
    closeMenuItem = itemListMenu.add(closeQueueAction);
    saveMenuItem = itemListMenu.add(saveQueueAction);
    menuBar.add(itemListMenu);
  }  
  
  /**
   * Shows the glass pane with a wait cursor over the whole frame; normalCursor must be called to
   * hide it again.
   */
  public void waitCursor()
  {
    JComponent gp = (JComponent)getGlassPane();
    gp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));   
    gp.setVisible(true);    
  }
  
  public void normalCursor()
  {
    JComponent gp = (JComponent)getGlassPane();
    gp.setVisible(false);
  }
   
  /**
   * Each submenu gets an "All" action built with true and a "Selected" action built with false.
   * Calling this twice without reinitReportsMenu leaves four items per submenu.
   */
  public void createReportsMenu(ObjectContainer oc)
  {
    String reportsName = "Reports";
    
    String expName = "Execution Time";
    if(expMenu == null)   
      expMenu = new JMenu(expName);
    expMenu.add(new ExpTimeReportAction(oc,true,"All"));
    expMenu.add(new ExpTimeReportAction(oc,false,"Selected"));
    
    String obName = "ObsBlocks Breakdown";
    if(obMenu == null)
      obMenu = new JMenu(obName);
    obMenu.add(new OBReportAction(oc,true,"All"));
    obMenu.add(new OBReportAction(oc,false,"Selected"));
    
    String vName = "Verify";
    if(verifyMenu == null)
      verifyMenu = new JMenu(vName);
    verifyMenu.add(new Stage2VerifyBOAction(oc,true,"All"));
    verifyMenu.add(new Stage2VerifyBOAction(oc,false,"Selected"));

    String cName = "Config Reports";
    if(configReportMenu == null)
      configReportMenu = new JMenu(cName);
    configReportMenu.add(new ConfigReportAction(oc,true,"All"));
    configReportMenu.add(new ConfigReportAction(oc,false,"Selected"));
    
    String temp = "Missing Templates";
    if(missingTplMenu == null)
      missingTplMenu = new JMenu(temp);
    missingTplMenu.add(new MissingTemplatesReport(oc, true, "All"));    
    missingTplMenu.add(new MissingTemplatesReport(oc, false, "Selected"));
    
    String pd = "Display in OBD (PAF) format";
    if(showPAFDescriptionMenu == null)
      showPAFDescriptionMenu = new JMenu(pd);
    showPAFDescriptionMenu.add(new ShowPAFDescrAction(oc, true, "All"));
    showPAFDescriptionMenu.add(new ShowPAFDescrAction(oc, false, "Selected"));
    
    String tempName = "Visibility Plots";
    if(visiplotMenu == null)
      visiplotMenu = new JMenu(tempName);
    visiplotMenu.add( new VisiplotAction(oc, true, "All"));
    visiplotMenu.add( new VisiplotAction(oc, false, "Selected"));

    // Re-adding a submenu that is already under Reports moves it rather than duplicating it,
    // because AWT removes a component from its parent before adding it. Config Reports is placed
    // before Verify, unlike the build order above.
    addSubMenu(reportsName, expMenu);
    addSubMenu(reportsName, obMenu);
    addSubMenu(reportsName, configReportMenu);
    addSubMenu(reportsName, verifyMenu);
    addSubMenu(reportsName, missingTplMenu);
    addSubMenu(reportsName, showPAFDescriptionMenu);
    addSubMenu(reportsName, visiplotMenu);

  }    
  
  /**
   * Same pattern as the reports menu, under a top-level "Finding Charts" menu, with the boolean
   * passed after the label.
   */
  public void createFCPrintMenu(ObjectContainer oc)
  {
    String fcName = "Finding Charts";
    
    String printName = "Print";
    if(printFCMenu == null)
      printFCMenu = new JMenu(printName);
    printFCMenu.add(new PrintFindingCharts(Media.DBASE, oc, "All", true));
    printFCMenu.add(new PrintFindingCharts(Media.DBASE, oc, "Selected", false));
    
    addSubMenu(fcName, printFCMenu);
    
    String saveName = "Save As jpg";
    if(saveFCMenu == null)
      saveFCMenu = new JMenu(saveName);
    saveFCMenu.add(new SaveFCAction(Media.DBASE, oc, "All", true));
    saveFCMenu.add(new SaveFCAction(Media.DBASE, oc, "Selected", false));    
    
    addSubMenu(fcName, saveFCMenu);
  }    
  
  /**
   * Goes through getMenu, so calling this before createReportsMenu creates an empty "Reports" menu
   * on the bar.
   */
  public void setEnabledReports(boolean enable)
  {
    String reportsName = "Reports";
    getMenu(reportsName).setEnabled(enable);
  }
  
  /**
   * Like setEnabledReports, this creates an empty "Finding Charts" menu if createFCPrintMenu has
   * not run yet.
   */
  public void setEnabledFCPrint(boolean enable)
  {
    String fcName = "Finding Charts";
    getMenu(fcName).setEnabled(enable);
  }
  
}
