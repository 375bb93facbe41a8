package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.actions.ExpTimeReportAction;
import org.renvivel.ohs.phase2.actions.MissingTemplatesReport;
import org.renvivel.ohs.phase2.actions.OBReportAction;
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
import org.renvivel.ohs.phase2.apps.ot.actions.OrangStartAction;


/**
 * Menu bars for OT
 */
public class MenuGroups extends JFrame {

    /**
     * The top of the menu-bar hierarchy
     */
    protected JMenuBar menuBar;

    /**
     * The `file' top level menu item
     */
    protected JMenu fileMenu;

    /**
     * The file->new menu item
     */
    protected JMenuItem newMenuItem;

    /**
     * The file->open menu item
     */
    protected JMenuItem openMenuItem;

    /**
     * The file->reload menu item
     */
    protected JMenuItem reloadMenuItem;

    /**
     * The file->refresh menu item
     */
    protected JMenuItem refreshMenuItem;

    /**
     * The file->close menu item
     */
    protected JMenuItem closeMenuItem;

    /**
     * The file->save menu item
     */
    protected JMenuItem saveMenuItem;

    /**
     * The file->save-as menu item
     */
    protected JMenuItem saveAsMenuItem;

    /**
     * The file->delete menu item
     */
    protected JMenuItem deleteMenuItem;

    /**
     * The file->view menu item
     */
    protected JMenuItem viewMenuItem;

    /**
     * The repository browser menu item
     */
    protected JMenuItem repositoryBrowserMenuItem;

    /**
     * The mask browser menu item
     */
    protected JMenuItem maskBrowserMenuItem;

    /**
     * The process report menu item
     */
    protected JMenuItem processReportMenuItem;

    /**
     * The file->quit menu item
     */
    protected JMenuItem quitMenuItem;

    /**
     * The menu from which users can access the intructions show in the PAF
     */
    protected JMenu showPAFDescriptionMenu;

    /**
     * The `edit' top level menu item
     */
    protected JMenu editMenu;

    /**
     * The edit->clear menu item
     */
    protected JMenuItem clearMenuItem;

    /**
     * The edit->rename menu item
     */
    protected JMenuItem renameMenuItem;

    /**
     * The `services' top level menu item
     */
    protected JMenu servicesMenu;

    /**
     * The services->ccs-setup menu item
     */
    protected JMenuItem ccsSetupMenuItem;

    /**
     * The action linked to the `Open Elist ...' menu item
     */
    protected Action openQueueAction;

    /**
     * The action linked to the `Delete Elist ...' menu item
     */
    protected Action deleteQueueAction;

    /**
     * The action linked to the `New Elist ...' menu item
     */
    protected Action newQueueAction;

    /**
     * The action linked to the `Close' menu item
     */
    protected Action closeQueueAction;

    /**
     * The action linked to the `Save' menu item
     */
    protected Action saveQueueAction;

    /**
     * The action linked to the `Dump ...' menu item
     */
    protected Action dumpQueueAction;

    /**
     * The action linked to the `Reload' menu item
     */
    protected Action reloadQueueAction;

    /**
     * The action linked to the `Refresh' menu item
     */
    protected Action refreshQueueAction;

    /**
     * The action linked to the `Repository Browser' menu item
     */
    protected Action repositoryBrowserAction;

    /**
     * The action linked to the `SaveAs...' menu item
     */
    protected Action saveAsQueueAction;

    /**
     * The action linked to the `Delete Open Elist' menu item
     */
    protected Action deleteOpenQueueAction;

    /**
     * The action linked to the `Clear' menu item
     */
    protected Action clearQueueAction;

    /**
     * The action linked to the `Deselect all' menu item
     */
    protected Action deselectAllAction;

    /**
     * The action linked to the `Move Up' menu item
     */
    protected Action moveUpAction;

    /**
     * The action linked to the `Move Down' menu item
     */
    protected Action moveDownAction;

    /**
     * The action linked to the `View Ephemeris' menu item
     */
    protected Action ephViewAction;

    /**
     * The Reports - Execution Time sub menu
     */
    protected JMenu expMenu;

    /**
     * The Reports - ObsBlocks breakdown sub menu
     */
    protected JMenu obMenu;

    /**
     * The Reports - Verify sub menu
     */
    protected JMenu verifyMenu;

    /**
     * The Reports - Configuration sub menu
     */
    protected JMenu configReportMenu;

    /**
     * The Reports - missing templates sub menu
     */
    protected JMenu missingTplMenu;

    /**
     * The Reports - Visibility Plots sub menu
     */
    protected JMenu visiplotMenu;

    /**
     * The Finding Charts - Print sub menu
     */
    protected JMenu printFCMenu;

    /**
     * Readme menu
     */
    protected JMenu readmeMenu;

    /**
     * Orang menu
     */
    protected JMenu orangMenu;

    /**
     * The menu to save a finding chart
     */
    protected JMenu saveFCMenu;

    /**
     * Subclasses must set menuBar and the actions before calling the build methods that use them.
     */
    public MenuGroups() {
    }

    // Returns the named menu, adding it to the menu bar if not yet there
    protected JMenu getMenu(String menuName) {

        JMenuBar mb = this.getJMenuBar();
        int numMenus = 0;
        JMenu m = null;
        boolean found = false;

        // no menu bar created yet
        if (mb == null) {
            mb = new JMenuBar();
            this.setJMenuBar(mb);
        }
        // check if can find this menu
        numMenus = mb.getMenuCount();
        // Matching is by exact, case-sensitive text, and the first match wins.
        for (int i = 0; i < numMenus; i++) {
            m = mb.getMenu(i);
            if (m.getText().equals(menuName)) {
                found = true;
                break;
            }
        }
        // New menus are appended to the right of the existing ones.
        if (!found) {
            m = new JMenu(menuName);
            mb.add(m);
        }
        return m;
    }

    /**
     * The sub-menus are kept and only emptied, so createReportsMenu reuses them. Without the
     * emptying, each call would append another All/Selected pair. The Readme, Orang and Finding
     * Charts menus are not cleared here.
     */
    public void reinitReportsMenu(ObjectContainer  container) {
        // re-initialise the menu: remove all the items from the sub-menus
        // belonging to the Report menu

        if (expMenu != null) removeMenuItems(expMenu);
        if (obMenu != null) removeMenuItems(obMenu);
        if (verifyMenu != null) removeMenuItems(verifyMenu);
        if (configReportMenu != null) removeMenuItems(configReportMenu);
        if (missingTplMenu != null) removeMenuItems(missingTplMenu);
        if (showPAFDescriptionMenu != null) removeMenuItems(showPAFDescriptionMenu);
        if (visiplotMenu != null) removeMenuItems(visiplotMenu);

        createReportsMenu(container);

    }

    public void removeMenuItems(JMenu m) {
        // Walks backwards so that removals do not shift indices still to be visited. getItem gives
        // null for entries that are not menu items, such as separators, so those are kept.
        for (int i = m.getItemCount() - 1; i >= 0; i--) {
            if (m.getItem(i) != null)
                m.remove(m.getItem(i));
        }
    }

    /**
     * Creates the named top-level menu if needed. Swing detaches a component from its old parent
     * when it is added again, so re-adding the report sub-menus on a rebuild moves them rather
     * than duplicating them.
     */
    public JMenuItem addSubMenu(String menuName, JMenuItem subMenu) {
        JMenu m = getMenu(menuName);
        JMenuItem mnItem = m.add(subMenu);
        return mnItem;
    }

    public MenuGroups(String title) {
        super(title);
    }


    /**
     * Uses the menuBar field, not getJMenuBar, so menuBar must already be set. Each call adds
     * another Open Queue List menu.
     */
    public void buildOpenQueueMenu() {

        JMenu openQueueMenu = new JMenu("Open Queue List");
        reloadMenuItem = openQueueMenu.add(reloadQueueAction);
        closeMenuItem = openQueueMenu.add(closeQueueAction);
        saveMenuItem = openQueueMenu.add(saveQueueAction);
        menuBar.add(openQueueMenu);
    }

    /**
     * The cast relies on the glass pane being a JComponent, as the default one is. The wait cursor
     * covers the frame only while the glass pane is visible.
     */
    public void waitCursor() {
        JComponent glassPane = (JComponent) this.getGlassPane();
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glassPane.setVisible(true);
    }

    public void normalCursor() {
        JComponent glassPane = (JComponent) this.getGlassPane();
        // Only hides the glass pane, and its wait cursor stays set for the next waitCursor call.
        glassPane.setVisible(false);
    }

    /**
     * Creates the `Reports' menu
     *
     * @param container the information model object
     */
    public void createReportsMenu(ObjectContainer container) {

        String menuName = "Reports";

        // create each sub-menu with its `All' and `Selected' items
        if (expMenu == null) expMenu = new JMenu("Execution Time");
        expMenu.add(new ExpTimeReportAction(container, true, "All"));
        expMenu.add(new ExpTimeReportAction(container, false, "Selected"));

        if (obMenu == null) obMenu = new JMenu("ObsBlocks Breakdown");
        obMenu.add(new OBReportAction(container, true, "All"));
        obMenu.add(new OBReportAction(container, false, "Selected"));

        if (verifyMenu == null) verifyMenu = new JMenu("Verify");
        verifyMenu.add(new Stage2VerifyBOAction(container, true, "All"));
        verifyMenu.add(new Stage2VerifyBOAction(container, false, "Selected"));

        if (configReportMenu == null) configReportMenu = new JMenu("Config Reports");
        configReportMenu.add(new ConfigReportAction(container, true, "All"));
        configReportMenu.add(new ConfigReportAction(container, false, "Selected"));

        if (missingTplMenu == null) missingTplMenu = new JMenu("Missing Templates");
        missingTplMenu.add(new MissingTemplatesReport(container, true, "All"));
        missingTplMenu.add(new MissingTemplatesReport(container, false, "Selected"));

        if (showPAFDescriptionMenu == null) showPAFDescriptionMenu = new JMenu("Display in OBD (PAF) format");
        showPAFDescriptionMenu.add(new ShowPAFDescrAction(container, true, "All"));
        showPAFDescriptionMenu.add(new ShowPAFDescrAction(container, false, "Selected"));


        //Visiplot
        createVisiplotMenu(container);


        // The order of these calls is the order in the menu, so Config Reports comes before Verify
        // although it is built after it. createVisiplotMenu must already have run, or visiplotMenu
        // would be null on the first call.
        addSubMenu(menuName, expMenu);
        addSubMenu(menuName, obMenu);

        addSubMenu(menuName, configReportMenu);

        addSubMenu(menuName, verifyMenu);
        addSubMenu(menuName, missingTplMenu);
        addSubMenu(menuName, showPAFDescriptionMenu);
        addSubMenu(menuName, visiplotMenu);
    }


    /**
     * Creates the `Visibility Plots' sub-menu under the `Reports' menu
     *
     * @param container the information model object
     */
    protected void createVisiplotMenu(ObjectContainer container) {

        if (visiplotMenu == null) visiplotMenu = new JMenu("Visibility Plots");
        visiplotMenu.add(new VisiplotAction(container, true, "All"));
        visiplotMenu.add(new VisiplotAction(container, false, "Selected"));
    }


    /**
     * Creates the `Readme' menu
     *
     * @param container the information model object
     */
    public void createReadmeMenu(ObjectContainer container) {
        String menuName = "Readme";

        // The menu is looked up only once, but every call appends the items again without
        // clearing.
        if (readmeMenu == null) readmeMenu = getMenu(menuName);

        String readmeName = "View Current Readme";
        // USD.ENABLED chooses between the two item sets. readmeName is reused as the label of each
        // following item.
        boolean SIMPLE_BUILD = AppConfig.getAppConfig().getBoolean("USD.ENABLED");

        if(SIMPLE_BUILD){

           readmeMenu.add(new ShowReadmeFileHistoryAction(container, this, readmeName));

           readmeName = "View Readme At The Mountain";
           readmeMenu.add(new ShowAcceptedReadmeAction(container, this, readmeName));

           readmeMenu.add(new ReadmeStatusHistoryAction(container));

           readmeMenu.add(new USGEditAction(container));

        }else{

           readmeName = "View Readme";
           readmeMenu.add(new ShowAcceptedReadmeAction(container, this, readmeName));

           readmeName = "Readme Notes";
           readmeMenu.add(new ChileNotesReadmeAction(container, readmeName));
        }
    }

    /**
     * Creates the `Orang' menu
     *
     * @param container the information model object
     */
    public void createOrangMenu(ObjectContainer container) {
        String menuName = "Orang";
        // Each call appends another Start item.
        orangMenu = getMenu(menuName);

        String orangName = "Start";
        orangMenu.add(new OrangStartAction(container, this, orangName));
    }

    /**
     * Creates the `Finding Charts' menu
     *
     * @param container the information model object
     */
    public void createFCPrintMenu(ObjectContainer container) {
        String menuName = "Finding Charts";

        // creates the sub-menu `Print' if not yet existing
        if (printFCMenu == null) printFCMenu = new JMenu("Print");
        // Repeated calls append further All/Selected pairs to the kept sub-menus.
        printFCMenu.add(new PrintFindingCharts(Media.DBASE, container, "All", true));
        printFCMenu.add(new PrintFindingCharts(Media.DBASE, container, "Selected", false));

        // adds the sub-menu item `Print' to the `Finding Charts' menu
        addSubMenu(menuName, printFCMenu);

        String saveFCName = "Save As jpg";
        if (saveFCMenu == null) saveFCMenu = new JMenu(saveFCName);
        saveFCMenu.add(new SaveFCAction(Media.DBASE, container, "All", true));
        saveFCMenu.add(new SaveFCAction(Media.DBASE, container, "Selected", false));

        addSubMenu(menuName, saveFCMenu);
    }


    protected void createEphFileMenu(ObjectContainer view) {

        String menuName = "Ephemeris Files";
        // Replaces any earlier action, and the menu keeps the old item while gaining a new one.
        ephViewAction = new ViewEphFileAction(view, Media.DBASE);

        JMenu ephMenu = getMenu("Ephemeris Files");
        ephMenu.add(ephViewAction);

    }

    public void setEnabledReports(boolean enabled) {
        // getMenu creates an empty Reports menu if none exists yet. createReportsMenu later fills
        // that same menu because it matches by name.
        getMenu("Reports").setEnabled(enabled);
    }

    public void setEnabledFCPrint(boolean enabled) {
        // As with Reports, this creates an empty Finding Charts menu if none exists yet.
        getMenu("Finding Charts").setEnabled(enabled);
    }
}
