/*
 * Builds the Swing menus of an observation-tool frame: finding-chart, report, visibility-plot,
 * readme, ephemeris and ranking submenus, each filled with actions bound to a given container,
 * view or component. Submenus are kept in fields and created lazily, so a later call reuses the
 * same JMenu and appends more items to it. MenuUtils attaches each submenu under a named top-level
 * menu of the frame passed to the constructor. The Orang visibility menu and the ranking menu are
 * filled only when first created, and their actions are kept for the getters.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.utilities.MenuUtils;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.actions.ChileNotesReadmeAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ConfigReportAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ExpTimeReportAction;
import org.renvivel.ohs.phase2.apps.ot.actions.MissingTemplatesReport;
import org.renvivel.ohs.phase2.apps.ot.actions.OBReportAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OrangVisiplotAction;
import org.renvivel.ohs.phase2.apps.ot.actions.PrintFindingCharts;
import org.renvivel.ohs.phase2.apps.ot.actions.ReadmeStatusHistoryAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveFCAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowAcceptedReadmeAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowPAFDescrAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowReadmeFileHistoryAction;
import org.renvivel.ohs.phase2.apps.ot.actions.Stage2VerifyBOAction;
import org.renvivel.ohs.phase2.apps.ot.actions.USGEditAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ViewEphFileAction;
import org.renvivel.ohs.phase2.apps.ot.actions.VisiplotAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.interactor.ReportsInteractor;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;

/**
 * The class MenuCreator contains methods to create the necessary menu items. 
 * 
 */

public class MenuCreator {
    
    
    /**
     * These are names given with setName to the matching submenus below. Using new String gives
     * each constant its own object, distinct from the interned literal.
     */
    public static final String FID_MENUITEM_EXPMENU = 
        new String("menuItemExecTime");
    
    public static final String FID_MENUITEM_FC_PRINT = 
        new String("menuItemPrint");
    public static final String FID_MENUITEM_SAVE_AS_JPG = 
        new String("menuItemSaveAsJpg");
    public static final String FID_MENUITEM_OB_BREAKDOWN = 
        new String("menuItemObsBlocksBreakdown");
    public static final String FID_MENUITEM_VERIFY = 
        new String("menuItemVerify");
    
    public static final String FID_MENUITEM_CONFIGREPORT = 
        new String("menuItemConfigReport");
    public static final String FID_MENUITEM_MISSINGTEMPLATES = 
        new String("menuItemMissingTemplates");  

    public static final String FID_MENUITEM_SHOW_PAF_FORMAT = 
        new String("menuItemDisplayInPAFformat");  

    public static final String FID_MENUITEM_VISIPLOTS = 
        new String("menuItemVisibilityPlots");  

    public static final String FID_MENUITEM_README = 
        new String("menuItemReadMe");  

    public static final String FID_MENUITEM_SHOW = 
        new String("menuItemShow");  

    public static final String FID_MENUITEM_JUSTIFY_RANKING = 
        new String("menuItemJustifyRanking");  


    /**
     * Each submenu is created on first use and then reused, so items added by later calls pile up
     * in the same menu.
     */
    private JMenu expMenu;
    /**
     * This is the frame every menu method passes to MenuUtils. It stays null with the no-argument
     * constructor.
     */
    private JFrame frame = null;

    // FC specific menus
    private JMenu printFCMenu;
    private JMenu saveFCMenu;
    
    // report specific menus
    private JMenu obMenu;
    private JMenu verifyMenu;
    private JMenu configReportMenu;
    private JMenu missingTplMenu;
    private JMenu showPAFDescriptionMenu;

    /**
     * This field is shared by createVisiplotMenu and createOrangVisiplotMenu, and whichever runs
     * first fixes the title. If the plain menu exists first, the Orang method adds no items and
     * its actions stay null.
     */
    private JMenu visiplotMenu;
    
    private JMenu readmeMenu;
    
    private JMenu justifyRankingMenu;

    /**
     * This is replaced on each createEphFileMenu call. Only the latest action is kept here, while
     * earlier ones remain in the menu.
     */
    private ViewEphFileAction ephViewAction;

    /**
     * These are set only when createOrangVisiplotMenu creates visiplotMenu, and they are null
     * otherwise.
     */
    private OrangVisiplotAction visiplotActionSelected;
    private OrangVisiplotAction visiplotActionAll;
    
    /**
     * These are created together with justifyRankingMenu. The setters replace only the fields, not
     * the items already in the menu.
     */
    private org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction justifyRankingActionSelected;
    private org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction justifyRankingActionAll;
    
    private JMenu showFCMenu;

    
    /**
     * Every menu-building method attaches its submenus to this frame through MenuUtils.
     */
    public MenuCreator(JFrame frame) {
        this.frame = frame;
    }
    

    /**
     * Create the FindingCharts Print popup menu.
     */
    public void createFCPrintMenu(ObjectContainer container,
            JComponent comp){
        // Print and Save go under the top-level Finding Charts menu. In each pair, true marks the
        // All action and false the Selected one.
        String menuName = "Finding Charts";
        if (printFCMenu == null){
            printFCMenu = new JMenu("Print");
        }
        printFCMenu.setName(FID_MENUITEM_FC_PRINT);
        // Each call appends another All/Selected pair, so a second call with another container
        // leaves the first pair in place.
        printFCMenu.add(new PrintFindingCharts(container, comp, "All", true));
        printFCMenu.add(new PrintFindingCharts(container, comp, "Selected", false));
        MenuUtils.addSubMenu(frame, menuName, printFCMenu);
        String saveMenu = "Save As jpg";
        if (saveFCMenu == null){
            saveFCMenu = new JMenu(saveMenu);
        }
        saveFCMenu.setName(FID_MENUITEM_SAVE_AS_JPG);
        saveFCMenu.add(new SaveFCAction(container, comp, "All", true));
        saveFCMenu.add(new SaveFCAction(container, comp, "Selected", false));
        MenuUtils.addSubMenu(frame, menuName, saveFCMenu);
    }
    
    
    /**
     * Show is filled and attached only when first created, and later calls skip it. The Show
     * action gets the view's JTable and false.
     */
    public void createFCShowMenu(OTDbbView view, ObjectContainer container, JComponent comp){
        String menuName = "Finding Charts";
        if(showFCMenu == null){
            showFCMenu = new JMenu("Show");
            showFCMenu.setName(FID_MENUITEM_SHOW);
            showFCMenu.add(
                    new ShowFindingChartsAction(view, view.getJTable(), false));
            MenuUtils.addSubMenu(frame, menuName, showFCMenu);
        }
        // From here the steps match createFCPrintMenu, so calling both methods puts two
        // All/Selected pairs into each of Print and Save.
        if (printFCMenu == null){
            printFCMenu = new JMenu("Print");
        }
        printFCMenu.setName(FID_MENUITEM_FC_PRINT);
        printFCMenu.add(new PrintFindingCharts(container, comp, "All", true));
        printFCMenu.add(new PrintFindingCharts(container, comp, "Selected", false));
        MenuUtils.addSubMenu(frame, menuName, printFCMenu);
        String saveMenu = "Save As jpg";
        if (saveFCMenu == null){
            saveFCMenu = new JMenu(saveMenu);
        }
        saveFCMenu.setName(FID_MENUITEM_SAVE_AS_JPG);
        saveFCMenu.add(new SaveFCAction(container, comp, "All", true));
        saveFCMenu.add(new SaveFCAction(container, comp, "Selected", false));
        MenuUtils.addSubMenu(frame, menuName, saveFCMenu);
        
    }

    /**
     * Create the Reports popup menu.
     */
    public void createReportsMenu(ObjectContainer container,
            DbbView view, JComponent comp, ReportsInteractor reportsInteractor){
        
        // Every submenu is filled before any is attached, and the visibility-plot menu is filled
        // by createVisiplotMenu so it can be attached last.
        String menuName = "Reports";
        
        if (expMenu == null){
            expMenu = new JMenu("Execution Time");
        }
        expMenu.setName(FID_MENUITEM_EXPMENU);
        // The first boolean is true for all rows and false for the selection. The second is true
        // where container OBs are left out, matching each label.
        expMenu.add(new ExpTimeReportAction(view, true, false, "All with Container OBs included"));
        expMenu.add(new ExpTimeReportAction(view, false, false, "Selected with Container OBs included"));     
        expMenu.add(new ExpTimeReportAction(view, true, true, "All OBs only"));
        expMenu.add(new ExpTimeReportAction(view, false, true, "Selected OBs only"));
	if (obMenu == null){
            obMenu = new JMenu("ObsBlocks Breakdown");
        }
        obMenu.setName(FID_MENUITEM_OB_BREAKDOWN);
        // Breakdown, verify and PAF-format actions work through reportsInteractor, while config
        // and missing-template reports read the container.
        obMenu.add(new OBReportAction(reportsInteractor, comp, "All", true));
        obMenu.add(new OBReportAction(reportsInteractor, comp, "Selected", false));
        if (verifyMenu == null){
            verifyMenu = new JMenu("Verify");
        }
        verifyMenu.setName(FID_MENUITEM_VERIFY);
        verifyMenu.add(new Stage2VerifyBOAction(reportsInteractor, comp, "All", true));
        verifyMenu.add(new Stage2VerifyBOAction(reportsInteractor, comp, "Selected", false));
        if (configReportMenu == null){
            configReportMenu = new JMenu("Config Reports");
        }
        configReportMenu.setName(FID_MENUITEM_CONFIGREPORT);
        configReportMenu.add(new ConfigReportAction(container, comp, true, "All"));
        configReportMenu.add(new ConfigReportAction(container, comp, false, "Selected"));

	if (missingTplMenu == null){
            missingTplMenu = new JMenu("Missing Templates");
        }
        missingTplMenu.setName(FID_MENUITEM_MISSINGTEMPLATES);
        missingTplMenu.add(new MissingTemplatesReport(container, comp, true, "All"));
        missingTplMenu.add(new MissingTemplatesReport(container, comp, false, "Selected"));

	if (showPAFDescriptionMenu == null){
            showPAFDescriptionMenu = new JMenu("Display in OBD (PAF) format");
        }

        showPAFDescriptionMenu.setName(FID_MENUITEM_SHOW_PAF_FORMAT);
        showPAFDescriptionMenu.add(new ShowPAFDescrAction(reportsInteractor,comp, "All", true));
	showPAFDescriptionMenu.add(new ShowPAFDescrAction(reportsInteractor, comp, "Selected", false));

        // visibility plots submenu
        createVisiplotMenu(container, comp);

        // Submenus are attached in a different order from the one they were filled in: config
        // reports come before verify.
        MenuUtils.addSubMenu(frame, menuName, expMenu);
	MenuUtils.addSubMenu(frame, menuName, obMenu);
        MenuUtils.addSubMenu(frame, menuName, configReportMenu);
        MenuUtils.addSubMenu(frame, menuName, verifyMenu);
        MenuUtils.addSubMenu(frame, menuName,missingTplMenu);
	MenuUtils.addSubMenu(frame, menuName,showPAFDescriptionMenu);
      // createVisiplotMenu above has created or reused visiplotMenu, so it is not null here.
      MenuUtils.addSubMenu(frame, menuName, visiplotMenu);
        
    }
    
    /**
     * This gives the same Reports content as createReportsMenu, except that the visibility menu is
     * built by createOrangVisiplotMenu with Orang actions taking the engine and current plot
     * settings.
     */
    public void createOrangReportsMenu(JFrame topFrame, ObjectContainer container,
            DbbView view, JComponent comp, VisiPlotOptions currentSettings,
            OrangEngine engine, ReportsInteractor reportsInteractor) {
        String menuName = "Reports";
        
        //Ensure original reports are still in the application
        createStandardReports(container, view, comp, reportsInteractor);
        createOrangVisiplotMenu(topFrame, container, comp, currentSettings, engine);

        // createOrangVisiplotMenu has already attached visiplotMenu under Reports, so this
        // attaches the same menu a second time.
        MenuUtils.addSubMenu(frame, menuName, visiplotMenu);
    }
    
    /**
     * Adds the standard Reports submenus.
     */
    private void createStandardReports(ObjectContainer container, DbbView view, 
            JComponent comp, ReportsInteractor reportsInteractor) {
        // This repeats createReportsMenu up to the PAF submenu, leaving out visibility plots, so a
        // change to one report list needs the same change in the other.
        String menuName = "Reports";
        
        if (expMenu == null){
            expMenu = new JMenu("Execution Time");
        }
        expMenu.setName(FID_MENUITEM_EXPMENU);
        expMenu.add(new ExpTimeReportAction(view, true, false, "All with Container OBs included"));
        expMenu.add(new ExpTimeReportAction(view, false, false, "Selected with Container OBs included"));     
        expMenu.add(new ExpTimeReportAction(view, true, true, "All OBs only"));
        expMenu.add(new ExpTimeReportAction(view, false, true, "Selected OBs only"));
	if (obMenu == null){
            obMenu = new JMenu("ObsBlocks Breakdown");
        }
        obMenu.setName(FID_MENUITEM_OB_BREAKDOWN);
        obMenu.add(new OBReportAction(reportsInteractor, comp, "All", true));
        obMenu.add(new OBReportAction(reportsInteractor, comp, "Selected", false));
        if (verifyMenu == null){
            verifyMenu = new JMenu("Verify");
        }
        verifyMenu.setName(FID_MENUITEM_VERIFY);
        verifyMenu.add(new Stage2VerifyBOAction(reportsInteractor, comp, "All", true));
        verifyMenu.add(new Stage2VerifyBOAction(reportsInteractor, comp, "Selected", false));
        if (configReportMenu == null){
            configReportMenu = new JMenu("Config Reports");
        }
        configReportMenu.setName(FID_MENUITEM_CONFIGREPORT);
        configReportMenu.add(new ConfigReportAction(container, comp, true, "All"));
        configReportMenu.add(new ConfigReportAction(container, comp, false, "Selected"));

	if (missingTplMenu == null){
            missingTplMenu = new JMenu("Missing Templates");
        }
        missingTplMenu.setName(FID_MENUITEM_MISSINGTEMPLATES);
        missingTplMenu.add(new MissingTemplatesReport(container, comp, true, "All"));
        missingTplMenu.add(new MissingTemplatesReport(container, comp, false, "Selected"));

	if (showPAFDescriptionMenu == null){
            showPAFDescriptionMenu = new JMenu("Display in OBD (PAF) format");
        }

        showPAFDescriptionMenu.setName(FID_MENUITEM_SHOW_PAF_FORMAT);
        showPAFDescriptionMenu.add(new ShowPAFDescrAction(reportsInteractor,comp, "All", true));
	showPAFDescriptionMenu.add(new ShowPAFDescrAction(reportsInteractor, comp, "Selected", false));
        MenuUtils.addSubMenu(frame, menuName, expMenu);
	MenuUtils.addSubMenu(frame, menuName, obMenu);
        MenuUtils.addSubMenu(frame, menuName, configReportMenu);
        MenuUtils.addSubMenu(frame, menuName, verifyMenu);
        MenuUtils.addSubMenu(frame, menuName,missingTplMenu);
	MenuUtils.addSubMenu(frame, menuName,showPAFDescriptionMenu);
    }

 /**
     * Create the Visibility Plots popup menu.
     */
    public void createVisiplotMenu(ObjectContainer container,
	    JComponent comp)
    {
      // This only fills the menu, and attaching it under Reports is left to the caller. If the
      // Orang method created the menu first, these items land in the menu titled Visibility Rank
      // Justification.
      if (visiplotMenu == null){
            visiplotMenu = new JMenu("Visibility Plots");
        }

        visiplotMenu.setName(FID_MENUITEM_VISIPLOTS);
        visiplotMenu.add(new VisiplotAction(container, comp, true, "All"));
        visiplotMenu.add(new VisiplotAction(container, comp, false, "Selected"));
    }
    
    private void createOrangVisiplotMenu(JFrame topFrame,
            ObjectContainer container, JComponent comp, VisiPlotOptions currentSettings,
            OrangEngine engine) {
      // Everything in this block happens once. On later calls the engine, settings and container
      // passed in are ignored and the first actions stay.
      if (visiplotMenu == null){
            visiplotMenu = new JMenu("Visibility Rank Justification");
            visiplotActionAll = new OrangVisiplotAction(topFrame, container, true,
                    "All observation blocks (Orang)", currentSettings, engine);
            visiplotActionSelected = new OrangVisiplotAction(topFrame, container, false,
                    "Selected observation blocks (Orang)", currentSettings, engine);
            visiplotMenu.add(visiplotActionAll);
            visiplotMenu.add(visiplotActionSelected);   
        }

        visiplotMenu.setName(FID_MENUITEM_VISIPLOTS);
        // The menu is attached on every call, whether or not it was just created.
        MenuUtils.addSubMenu(frame, "Reports",visiplotMenu );
    }

    /**
     *  Create menu for working with Readme files.
     */
    public JMenu  createReadmeMenu(ObjectContainer container){

        // Unlike the other submenus, Readme is taken from MenuUtils under the frame's menu bar
        // rather than built here, and it is returned to the caller.
        String menuName = "Readme";
        if (readmeMenu == null){
            readmeMenu = MenuUtils.getMenu(frame, menuName);
        }

        // The role is read on each call, so the items depend on the configuration at that moment:
        // five with the USD role, otherwise two.
        boolean usdRole = OTAppConfig.getAppConfig().isUsdRole();

        readmeMenu.setName(FID_MENUITEM_README);


        if(usdRole){
            // The two history actions differ only in the flag, which is true for the by-run view.
            readmeMenu.add(new ShowReadmeFileHistoryAction(
						container,frame,
                                                "View Current Readme By Run",
                                                true));
            readmeMenu.add(new ShowReadmeFileHistoryAction(
						container,frame,
                                                "View Current Readme",false));

	    // usdRole is true in this branch, so the accepted-readme action receives true.
	    readmeMenu.add(new ShowAcceptedReadmeAction(container,frame,"View Readme At The Mountain",usdRole));
            readmeMenu.add(new ReadmeStatusHistoryAction(container));
             readmeMenu.add(new USGEditAction(container));




      }
        else{
 
	   // usdRole is false in this branch, so the accepted-readme action receives false.
	   readmeMenu.add(new ShowAcceptedReadmeAction(container,frame,"View Readme",usdRole));
	   readmeMenu.add(new ChileNotesReadmeAction(container,frame,"Readme Notes"));
   
        }

      return readmeMenu;



    } 

   public void createEphFileMenu(ObjectContainer view, JComponent comp){

        String menuName = "Ephemeris File";
        ephViewAction = new ViewEphFileAction(view, comp);

        // The menu comes from MenuUtils.getMenu and no field holds it, so each call appends a new
        // item.
        JMenu ephMenu = MenuUtils.getMenu(frame, "Ephemeris File");
        ephMenu.add(ephViewAction);
    }

    public void addJustifyRankingMenu( ObjectContainer container, JComponent comp, OrangEngine engine) {

        // The whole block runs once. Later calls ignore the new container, component and engine
        // and keep the first menu and actions.
        if (justifyRankingMenu == null){
            justifyRankingMenu = new JMenu("Justify Ranking");
            justifyRankingActionAll = new org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction(container, comp, true, "All", engine);
            justifyRankingActionSelected = new org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction(container, comp, false, "Selected", engine);

            justifyRankingMenu.setName(FID_MENUITEM_JUSTIFY_RANKING);

            justifyRankingMenu.add(justifyRankingActionAll);
            justifyRankingMenu.add(justifyRankingActionSelected);   
            MenuUtils.addSubMenu(frame, "Reports", justifyRankingMenu);
        }


    }

    /**
     * This leaves frame null, while every menu method still passes frame to MenuUtils.
     */
    public MenuCreator() {
    }

    /**
     * This returns null until createOrangVisiplotMenu, reached through createOrangReportsMenu, has
     * created visiplotMenu.
     */
    public OrangVisiplotAction getVisiplotActionAll() {
        return visiplotActionAll;
    }

    public OrangVisiplotAction getVisiplotActionSelected() {
        return visiplotActionSelected;
    }

    /**
     * This returns null until addJustifyRankingMenu has run, unless a value was given through the
     * setter.
     */
    public org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction getJustifyRankingActionSelected() {
        return justifyRankingActionSelected;
    }

    public void setJustifyRankingActionSelected(org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction justifyRankingActionSelected) {
        this.justifyRankingActionSelected = justifyRankingActionSelected;
    }

    public org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction getJustifyRankingActionAll() {
        return justifyRankingActionAll;
    }

    public void setJustifyRankingActionAll(org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction justifyRankingActionAll) {
        this.justifyRankingActionAll = justifyRankingActionAll;
    }


}
