/*
 * Builds and keeps the Swing menu bar that the OT windows share. getMenu looks up a top-level menu
 * by its text, and on first use it creates the bar and the menu. createReportsMenu hangs a fixed
 * set of report sub-menus under the menu named "Reports". The menu item and queue action fields
 * are only declared here, for subclasses to fill. The report sub-menu fields are set by
 * createReportsMenu so a window can reach them afterwards. setEnabledReports goes through getMenu,
 * so calling it before createReportsMenu leaves an empty Reports menu in place.
 */
package org.renvivel.ohs.ot.gui;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ExpTimeReportAction;
import org.renvivel.ohs.apps.actions.MissingTemplatesReport;
import org.renvivel.ohs.apps.actions.OBReportAction;
import org.renvivel.ohs.apps.actions.ShowPAFDescrAction;
import org.renvivel.ohs.apps.actions.Stage2VerifyBOAction;
import org.renvivel.ohs.ot.actions.ConfigReportAction;

/**
 * Top level frame of the OT windows (main view, queue views, mask browser). Holds the
 * menus, menu items and queue actions the OT windows build their menu bar from.
 */
public class MenuGroups extends JFrame {
    /* Menus */
    protected JMenuBar menuBar;
    protected JMenu fileMenu;
    protected JMenuItem newMenuItem;
    protected JMenuItem openMenuItem;
    protected JMenuItem reloadMenuItem;
    protected JMenuItem refreshMenuItem;
    protected JMenuItem closeMenuItem;
    protected JMenuItem saveMenuItem;
    protected JMenuItem deleteMenuItem;
    protected JMenuItem repositoryBrowserMenuItem;
    protected JMenuItem maskBrowserMenuItem;
    protected JMenuItem processReportMenuItem;
    protected JMenuItem quitMenuItem;

    /* Actions */
    protected Action openQueueAction;
    protected Action deleteQueueAction;
    protected Action newQueueAction;
    protected Action closeQueueAction;
    protected Action saveQueueAction;
    protected Action dumpQueueAction;
    protected Action reloadQueueAction;
    protected Action refreshQueueAction;

    /* Report menus, filled by createReportsMenu */
    protected JMenu expMenu;
    protected JMenu obMenu;
    protected JMenu verifyMenu;
    protected JMenu configReportMenu;
    protected JMenu missingTplMenu;
    protected JMenu visiplotMenu;
    protected JMenu showPAFDescriptionMenu;

    public MenuGroups() {
    }

    public MenuGroups(String title) {
        super(title);
    }

    /**
     * Returns the menu of the menu bar with the given name, creating it (and the menu bar)
     * if needed.
     */
    protected JMenu getMenu(String name) {
        // The bar is made lazily and installed on the frame once, so the first call, whether from
        // createReportsMenu or setEnabledReports, leaves the frame with a menu bar.
        if (menuBar == null) {
            menuBar = new JMenuBar();
            setJMenuBar(menuBar);
        }
        // The lookup compares the menu's text exactly, and the menu's text is the only key.
        // JMenuBar.getMenu returns null when the component at an index is not a JMenu, hence the
        // null check. Two calls with "Reports" share one menu, while a name differing only in case
        // gets a second one.
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            if (menu != null && name.equals(menu.getText())) {
                return menu;
            }
        }
        // An unknown name is appended at the right end of the bar, so menus stay in the order they
        // were first asked for.
        JMenu menu = new JMenu(name);
        menuBar.add(menu);
        return menu;
    }

    /**
     * Creates the "Reports" menu: one sub-menu per report, each with an "All" and a
     * "Selected" item working on the objects of the given container. The sub-menus are
     * kept, so a window can empty them (as a queue view does when it closes).
     * The visibility plot report fills its sub-menu once its action builds.
     */
    public void createReportsMenu(ObjectContainer container) {
        String menuName = "Reports";
        // Each report gets a pair of items built over the same container: the "All" item is
        // constructed with true and the "Selected" item with false.
        expMenu = new JMenu("Execution Time");
        expMenu.add(new ExpTimeReportAction(container, true, "All"));
        expMenu.add(new ExpTimeReportAction(container, false, "Selected"));
        obMenu = new JMenu("ObsBlocks Breakdown");
        obMenu.add(new OBReportAction(container, true, "All"));
        obMenu.add(new OBReportAction(container, false, "Selected"));
        configReportMenu = new JMenu("Config Reports");
        configReportMenu.add(new ConfigReportAction(container, true, "All"));
        configReportMenu.add(new ConfigReportAction(container, false, "Selected"));
        verifyMenu = new JMenu("Verify");
        verifyMenu.add(new Stage2VerifyBOAction(container, true, "All"));
        verifyMenu.add(new Stage2VerifyBOAction(container, false, "Selected"));
        missingTplMenu = new JMenu("Missing Templates");
        missingTplMenu.add(new MissingTemplatesReport(container, true, "All"));
        missingTplMenu.add(new MissingTemplatesReport(container, false, "Selected"));
        showPAFDescriptionMenu = new JMenu("Display in OBD (PAF) format");
        showPAFDescriptionMenu.add(new ShowPAFDescrAction(container, true, "All"));
        showPAFDescriptionMenu.add(new ShowPAFDescrAction(container, false, "Selected"));
        // The visibility plot sub-menu is added to the Reports menu empty, and nothing in this
        // method puts an item in it.
        visiplotMenu = new JMenu("Visibility Plots");
        // Each call builds new sub-menus and adds them under the single existing Reports menu. A
        // second call therefore appends a second set, and the fields then point to the newest one.
        JMenu reports = getMenu(menuName);
        reports.add(expMenu);
        reports.add(obMenu);
        reports.add(configReportMenu);
        reports.add(verifyMenu);
        reports.add(missingTplMenu);
        reports.add(showPAFDescriptionMenu);
        reports.add(visiplotMenu);
    }

    /**
     * Enables or disables the "Reports" menu.
     */
    public void setEnabledReports(boolean status) {
        // The menu is found by its text through getMenu, so this acts on the same menu that
        // createReportsMenu filled.
        getMenu("Reports").setEnabled(status);
    }
}
