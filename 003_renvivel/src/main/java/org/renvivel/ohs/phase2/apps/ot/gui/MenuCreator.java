package org.renvivel.ohs.phase2.apps.ot.gui;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;

import org.renvivel.ohs.core.gui.utilities.MenuUtils;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.actions.ExpTimeReportAction;
import org.renvivel.ohs.phase2.actions.MissingTemplatesReport;
import org.renvivel.ohs.phase2.actions.OBReportAction;
import org.renvivel.ohs.phase2.actions.OrangVisiplotAction;
import org.renvivel.ohs.phase2.actions.PrintFindingCharts;
import org.renvivel.ohs.phase2.actions.ReadmeStatusHistoryAction;
import org.renvivel.ohs.phase2.actions.SaveFCAction;
import org.renvivel.ohs.phase2.actions.ShowAcceptedReadmeAction;
import org.renvivel.ohs.phase2.actions.ShowPAFDescrAction;
import org.renvivel.ohs.phase2.actions.ShowReadmeFileHistoryAction;
import org.renvivel.ohs.phase2.actions.Stage2VerifyBOAction;
import org.renvivel.ohs.phase2.actions.USGEditAction;
import org.renvivel.ohs.phase2.actions.ViewEphFileAction;
import org.renvivel.ohs.phase2.actions.VisiplotAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ChileNotesReadmeAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ConfigReportAction;
import org.renvivel.ohs.phase2.apps.ot.actions.JustifyRankingAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OrangShortGUIStartAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OrangStandardGUIStartAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OrangStartAction;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

/**
 * A class which creates menus and adds them to a parent window.
 */
public class MenuCreator {

    private JMenu expMenu;
    private JFrame frame;
    private JMenu printFCMenu;
    private JMenu saveFCMenu;
    private JMenu obMenu;
    private JMenu verifyMenu;
    private JMenu configReportMenu;
    private JMenu missingTplMenu;
    private JMenu showPAFDescriptionMenu;
    private JMenu visiplotMenu;
    private JMenu orangMenu;
    private JMenu readmeMenu;
    private JMenu justifyRankingMenu;


    private ViewEphFileAction ephViewAction;
    private OrangVisiplotAction visiplotActionSelected;
    private OrangVisiplotAction visiplotActionAll;
    private JustifyRankingAction justifyRankingActionSelected;
    private JustifyRankingAction justifyRankingActionAll;

    /**
     * Constructor
     * @param frame The parent window to which the menu is added.
     */
    public MenuCreator(JFrame frame) {
        this.frame = frame;
    }

    /**
     * Creates the finding charts menu with its Print and Save submenus,
     * each offering actions for all or selected components.
     * @param container The Phase 2 component container being viewed.
     * @param comp The component viewer.
     */
    public void createFCPrintMenu(ObjectContainer container,
                                  JComponent comp) {
        String menuName = "Finding Charts";

        // Print finding charts
        String rupString = "Print";
        // The submenu object is kept across calls and only created once, so repeated calls append
        // more items to the same menu. reinitFCMenu clears the items before calling this to avoid
        // duplicate All/Selected entries.
        if (printFCMenu == null) {
            printFCMenu = new JMenu(rupString);
        }

        printFCMenu.add(new PrintFindingCharts(Media.DBASE, container, comp,
                                               "All", true));
        printFCMenu.add(new PrintFindingCharts(Media.DBASE, container, comp,
                                               "Selected", false));
        MenuUtils.addSubMenu(frame, menuName, printFCMenu);

        // Save finding charts
        String saveString = "Save As jpg";
        if (saveFCMenu == null) {
            saveFCMenu = new JMenu(saveString);
        }
        // Both All and Selected actions read from the database medium; the boolean passed selects
        // all components (true) or only the selected ones (false).
        saveFCMenu.add(new SaveFCAction(Media.DBASE, container, comp,
                                        "All", true));
        saveFCMenu.add(new SaveFCAction(Media.DBASE, container, comp,
                                        "Selected", false));
        MenuUtils.addSubMenu(frame, menuName, saveFCMenu);

    }

    /**
     * Creates the reports menu. A submenu is used for each report type.
     * @param container The Phase 2 component container being viewed.
     * @param comp The component viewer.
     */
    public void createReportsMenu(ObjectContainer container,
                                  JComponent comp) {
        String menuName = "Reports";

        // Execution time report
        String rupString = "Execution Time";
        // Same create-once pattern as the finding chart menus: each call appends two more items,
        // so callers that rebuild must clear the items first, as reinitReportsMenu does.
        if (expMenu == null) {
            expMenu = new JMenu(rupString);
        }
        expMenu.add(new ExpTimeReportAction(container, comp, true, "All"));
        expMenu.add(new ExpTimeReportAction(container, comp, false, "Selected"));

        // Observing blocks report
        String oaString = "ObsBlocks Breakdown";
        if (obMenu == null) {
            obMenu = new JMenu(oaString);
        }
        obMenu.add(new OBReportAction(container, comp, true, "All"));
        obMenu.add(new OBReportAction(container, comp, false, "Selected"));

        // Verify request
        String vrString = "Verify";
        if (verifyMenu == null) {
            verifyMenu = new JMenu(vrString);
        }
        verifyMenu.add(new Stage2VerifyBOAction(container, comp, true, "All"));
        verifyMenu.add(new Stage2VerifyBOAction(container, comp, false, "Selected"));

        // Config reports
        String mrString = "Config Reports";
        if (configReportMenu == null) {
            configReportMenu = new JMenu(mrString);
        }
        configReportMenu.add(new ConfigReportAction(container, comp, true, "All"));
        configReportMenu.add(new ConfigReportAction(container, comp, false, "Selected"));


        // Report of missing templates
        String uString = "Missing Templates";
        if (missingTplMenu == null) {
            missingTplMenu = new JMenu(uString);
        }
        missingTplMenu.add(new MissingTemplatesReport(container, comp, true, "All"));
        missingTplMenu.add(new MissingTemplatesReport(container, comp, false, "Selected"));

        // Description in OBD (PAF) format
        String paString = "Display in OBD (PAF) format";
        if (showPAFDescriptionMenu == null) {
            showPAFDescriptionMenu = new JMenu(paString);
        }
        showPAFDescriptionMenu.add(new ShowPAFDescrAction(container, comp, true, "All"));
        showPAFDescriptionMenu.add(new ShowPAFDescrAction(container, comp, false, "Selected"));


        // Must run before the addSubMenu calls below, because it creates visiplotMenu on the first
        // call, and that menu is added last.
        createVisiplotMenu(container, comp);

        // The order of these calls sets the order of the submenus under Reports; configReportMenu
        // is added before verifyMenu even though it is built after it.
        MenuUtils.addSubMenu(frame, menuName, expMenu);
        MenuUtils.addSubMenu(frame, menuName, obMenu);
        MenuUtils.addSubMenu(frame, menuName, configReportMenu);
        MenuUtils.addSubMenu(frame, menuName, verifyMenu);
        MenuUtils.addSubMenu(frame, menuName, missingTplMenu);
        MenuUtils.addSubMenu(frame, menuName, showPAFDescriptionMenu);
        MenuUtils.addSubMenu(frame, menuName, visiplotMenu);

    }

    /**
     * Creates the reports menu in the Orang context
     * @param container The Phase 2 component container being viewed.
     * @param comp The component viewer.
     */
    public void createOrangReportsMenu(ObjectContainer container,
                                       JComponent comp,
                                       VisiPlotOptions currentSettings,
                                       OBScheduleInfo[] obs) {
        String menuName = "Reports";

        // This shares the same submenu fields as createReportsMenu, so mixing both paths on one
        // instance without clearing appends duplicate items.
        createStandardReports(container, comp);
        createOrangVisiplotMenu(container, comp, currentSettings, obs);
        // createOrangVisiplotMenu already adds visiplotMenu under Reports, so this adds the same
        // submenu a second time.
        MenuUtils.addSubMenu(frame, menuName, visiplotMenu);

    }

    /**
     * Builds the standard report submenus without the plain visibility plot menu, so the Orang
     * path can add its own version of that menu.
     */
    private void createStandardReports(ObjectContainer container, JComponent comp) {
        String menuName = "Reports";


        // Execution time report
        String rupString = "Execution Time";
        if (expMenu == null) {
            expMenu = new JMenu(rupString);
        }
        expMenu.add(new ExpTimeReportAction(container, comp, true, "All"));
        expMenu.add(new ExpTimeReportAction(container, comp, false, "Selected"));

        // Observing blocks report
        String oaString = "ObsBlocks Breakdown";
        if (obMenu == null) {
            obMenu = new JMenu(oaString);
        }
        obMenu.add(new OBReportAction(container, comp, true, "All"));
        obMenu.add(new OBReportAction(container, comp, false, "Selected"));

        // Verify request
        String vrString = "Verify";
        if (verifyMenu == null) {
            verifyMenu = new JMenu(vrString);
        }
        verifyMenu.add(new Stage2VerifyBOAction(container, comp, true, "All"));
        verifyMenu.add(new Stage2VerifyBOAction(container, comp, false, "Selected"));

        // Config reports
        String mrString = "Config Reports";
        if (configReportMenu == null) {
            configReportMenu = new JMenu(mrString);
        }
        configReportMenu.add(new ConfigReportAction(container, comp, true, "All"));
        configReportMenu.add(new ConfigReportAction(container, comp, false, "Selected"));


        // Report of missing templates
        String uString = "Missing Templates";
        if (missingTplMenu == null) {
            missingTplMenu = new JMenu(uString);
        }
        missingTplMenu.add(new MissingTemplatesReport(container, comp, true, "All"));
        missingTplMenu.add(new MissingTemplatesReport(container, comp, false, "Selected"));

        // Description in OBD (PAF) format
        String paString = "Display in OBD (PAF) format";
        if (showPAFDescriptionMenu == null) {
            showPAFDescriptionMenu = new JMenu(paString);
        }
        showPAFDescriptionMenu.add(new ShowPAFDescrAction(container, comp, true, "All"));
        showPAFDescriptionMenu.add(new ShowPAFDescrAction(container, comp, false, "Selected"));



        MenuUtils.addSubMenu(frame, menuName, expMenu);
        MenuUtils.addSubMenu(frame, menuName, obMenu);
        MenuUtils.addSubMenu(frame, menuName, configReportMenu);
        MenuUtils.addSubMenu(frame, menuName, verifyMenu);
        MenuUtils.addSubMenu(frame, menuName, missingTplMenu);
        MenuUtils.addSubMenu(frame, menuName, showPAFDescriptionMenu);
    }


    /**
     * Creates the Orang Menu.
     *
     * @param orang the caller.
     */
    public void createOrangMenu(Orang orang) {
        String menuName = "Orang";
        // The menu comes from the frame's menu bar by name, not from a field guard, so each call
        // appends three more start actions.
        orangMenu = MenuUtils.getMenu(frame, menuName);

        orangMenu.add(new OrangStartAction(frame, "Wizard", orang));
        orangMenu.add(new OrangStandardGUIStartAction(frame, "Standard", orang));
        orangMenu.add(new OrangShortGUIStartAction(frame, "Small", orang));


    }

    /**
     * Creates the visibility plot menu. A visiplotMenu is used to display
     * visibility for selected or all OBs.
     * @param container The Phase 2 component container being viewed.
     * @param comp The component viewer.
     */
    public void createVisiplotMenu(ObjectContainer container,
                                   JComponent comp) {

        // Display vis plot for all or selected OBs
        if (visiplotMenu == null) {
            visiplotMenu = new JMenu("Visibility Plots");
        }

        visiplotMenu.add(new VisiplotAction(container, comp, true, "All"));
        visiplotMenu.add(new VisiplotAction(container, comp, false, "Selected"));

    }

    /**
     * Creates the visibility plot menu in the Orang context. A visiplotMenu
     * is used to display visibility for selected or all OBs.
     * @param container The Phase 2 component container being viewed.
     * @param comp The component viewer.
     */
    private void createOrangVisiplotMenu(ObjectContainer container,
                                         JComponent comp,
                                         VisiPlotOptions currentSettings,
                                         OBScheduleInfo[] obs) {

        // Display vis plot for all or selected OBs
        if (visiplotMenu == null) {
            // Actions are built only when the menu is first created; later calls do not refresh
            // container, settings or OBs here. overrideVisiplotMenu is the way to rebind them.
            visiplotMenu = new JMenu("Visibility Plots");

            visiplotActionAll = new OrangVisiplotAction(container, true, "All observation blocks (Orang)",
                                                        currentSettings, obs);
            visiplotActionSelected = new OrangVisiplotAction(container, false, "Selected observation blocks (Orang)",
                    currentSettings, obs);

            visiplotMenu.add(visiplotActionAll);
            visiplotMenu.add(visiplotActionSelected);
        }

        MenuUtils.addSubMenu(frame, "Reports", visiplotMenu);

    }


    /**
     * Clears out all the items in the existing finding chart submenus and
     * recreates them so that the menu operates on the given container.
     * @param container The Phase 2 component container being viewed.
     * @param comp The component viewer.
     */
    public void reinitFCMenu(ObjectContainer container,
                             JComponent comp) {
        // Null checks cover the first call, before any finding chart submenu exists;
        // createFCPrintMenu then creates them.
        if (printFCMenu != null) {
            MenuUtils.removeMenuItems(printFCMenu);
        }
        if (saveFCMenu != null) {
            MenuUtils.removeMenuItems(saveFCMenu);
        }
        // Print and Save submenus
        createFCPrintMenu(container, comp);
    }


    /**
     * Clears out all the items in the existing report submenus and
     * recreates them so that the menu operates on the given container.
     * @param container The Phase 2 component container being viewed.
     * @param comp The component viewer.
     */
    public void reinitReportsMenu(ObjectContainer container,
                                  JComponent comp) {

        if (expMenu != null) {
            MenuUtils.removeMenuItems(expMenu);
        }
        if (obMenu != null) {
            MenuUtils.removeMenuItems(obMenu);
        }

        if (verifyMenu != null) {
            MenuUtils.removeMenuItems(verifyMenu);
        }

        if (configReportMenu != null) {
            MenuUtils.removeMenuItems(configReportMenu);
        }

        if (missingTplMenu != null) {
            MenuUtils.removeMenuItems(missingTplMenu);
        }

        if (showPAFDescriptionMenu != null) {
            MenuUtils.removeMenuItems(showPAFDescriptionMenu);
        }

        // Clearing the plain visiplot menu matters because createReportsMenu goes through
        // createVisiplotMenu, which only appends.
        if (visiplotMenu != null) {
            MenuUtils.removeMenuItems(visiplotMenu);
        }

        // All report submenus are emptied above, so this rebuild leaves exactly one All/Selected
        // pair in each, bound to the new container and viewer.
        createReportsMenu(container, comp);
    }

    /**
     * Creates Readme related menu.
     * @param container The Phase 2 component container being viewed.
     * @param comp The component viewer.
     */
    public void createReadmeMenu(ObjectContainer container, JComponent comp) {
        String menuName = "Readme";
        // The menu is looked up only once and cached; items are still appended on every call, so
        // calling twice duplicates them.
        if (readmeMenu == null) {
            readmeMenu = MenuUtils.getMenu(frame, menuName);
        }

        // The USD.ENABLED flag decides which set of readme actions appears: with it, four actions
        // including history and editing; without it, two.
        if (AppConfig.getAppConfig().getBoolean("USD.ENABLED")) {
            readmeMenu.add(new ShowReadmeFileHistoryAction(container, frame, "View Current Readme"));
            readmeMenu.add(new ShowAcceptedReadmeAction(container, frame, "View Readme At The Mountain"));
            readmeMenu.add(new ReadmeStatusHistoryAction(container));
            readmeMenu.add(new USGEditAction(container));
        } else {
            readmeMenu.add(new ShowAcceptedReadmeAction(container, frame, "View Readme"));
            readmeMenu.add(new ChileNotesReadmeAction(container, frame, "Readme Notes"));
        }

    }

    /**
     * Creates ephemeris file menu.
     * @param view The Phase 2 component container being viewed.
     * @param comp The component viewer.
     */
    public void createEphFileMenu(ObjectContainer view, JComponent comp) {
        String menuName = "Ephemeris Files";
        // A new action replaces the stored one on every call, and it is appended again to the menu
        // found by name, so repeated calls add one more item each time.
        ephViewAction = new ViewEphFileAction(view, comp, Media.DBASE);

        JMenu ephMenu = MenuUtils.getMenu(frame, menuName);
        ephMenu.add(ephViewAction);

    }

    /**
     * this method updates the "Visibility plots" item.
     * Procedure is: First remove the menu items, then add the new ones
     */
    public void overrideVisiplotMenu(ObjectContainer container,
                                     VisiPlotOptions currentSettings,
                                     OBScheduleInfo[] obs) {
        // Assumes visiplotMenu already exists, so createVisiplotMenu, createReportsMenu or
        // createOrangReportsMenu must have run first; called earlier it fails on a null menu. The
        // old items are removed first so the menu holds exactly the two new actions. The new
        // actions are not stored in visiplotActionAll or visiplotActionSelected, so those getters
        // keep returning the actions built at first creation.
        MenuUtils.removeMenuItems(visiplotMenu);
        visiplotMenu.add(new OrangVisiplotAction(container, true, "All observation blocks (Orang)",
                                                 currentSettings, obs));
        visiplotMenu.add(new OrangVisiplotAction(container, false, "Selected observation blocks (Orang)",
                                                 currentSettings, obs));

        MenuUtils.addSubMenu(frame, "Reports", visiplotMenu);
    }



    /**
     * This method creates the justify ranking menu, once only.
     * @param container The Phase 2 component container being viewed.
     * @param comp The component viewer.
     */
    public void addJustifyRankingMenu(ObjectContainer container,
                                      JComponent comp,
                                      OrangEngine engine) {
        // Guarded so the submenu and its two actions are built and attached once; later calls with
        // another container or engine leave the first actions in place.
        if (justifyRankingMenu == null) {
            justifyRankingMenu = new JMenu("Justify ranking");

            justifyRankingActionAll = new JustifyRankingAction(container, comp, true, "All", engine);
            justifyRankingActionSelected = new JustifyRankingAction(container, comp, false, "Selected", engine);

            justifyRankingMenu.add(justifyRankingActionAll);
            justifyRankingMenu.add(justifyRankingActionSelected);


            MenuUtils.addSubMenu(frame, "Reports", justifyRankingMenu);
        }
    }

    /**
     * Null until the Orang visiplot menu has been created through createOrangReportsMenu.
     */
    public OrangVisiplotAction getVisiplotActionAll() {
        return visiplotActionAll;
    }

    public OrangVisiplotAction getVisiplotActionSelected() {
        return visiplotActionSelected;
    }

    /**
     * Null until addJustifyRankingMenu has run. Replacing it through the setter does not change
     * the item already in the menu.
     */
    public JustifyRankingAction getJustifyRankingActionSelected() {
        return justifyRankingActionSelected;
    }

    /**
     * Only the field changes; the menu keeps the action it was built with.
     */
    public void setJustifyRankingActionSelected(JustifyRankingAction justifyRankingActionSelected) {
        this.justifyRankingActionSelected = justifyRankingActionSelected;
    }

    public JustifyRankingAction getJustifyRankingActionAll() {
        return justifyRankingActionAll;
    }

    /**
     * Only the field changes; the menu keeps the action it was built with.
     */
    public void setJustifyRankingActionAll(JustifyRankingAction justifyRankingActionAll) {
        this.justifyRankingActionAll = justifyRankingActionAll;
    }
}
