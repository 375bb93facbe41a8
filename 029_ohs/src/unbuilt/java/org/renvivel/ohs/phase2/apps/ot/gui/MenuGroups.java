/*
 * Serves as a frame base class that manages its menu bar by title: getMenu returns the top-level
 * menu with a given title and appends a new one when none matches. createReportsMenu fills seven
 * report submenus, each with an All and a Selected action for the given application, and hangs
 * them under Reports; reinitReportsMenu empties those submenus before they are filled again, and
 * createFCPrintMenu does the same for finding charts. The enabling methods look menus up by title
 * through getMenu, and waitCursor and normalCursor show or hide the glass pane with a busy cursor.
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
import org.renvivel.ohs.phase2.actions.ShowPAFDescrAction;
import org.renvivel.ohs.phase2.actions.Stage2VerifyBOAction;
import org.renvivel.ohs.phase2.actions.VisiplotAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ConfigReportAction;

/**
 * MenuGroups class.
 *
 *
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

    /* Actions */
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
     * Each is created on first use and then kept, so later rebuilds fill the same JMenu objects
     * again.
     */
    protected JMenu expMenu;
    protected JMenu obMenu;
    protected JMenu verifyMenu;
    protected JMenu configReportMenu;
    protected JMenu missingTplMenu;
    protected JMenu visiplotMenu;
    protected JMenu printFCMenu;

    // returns the menu with the name passed, creating it if needed.
    protected JMenu getMenu(String name) {
        // This local hides the menuBar field; a bar created here is installed on the frame but not
        // stored in that field.
        JMenuBar menuBar = getJMenuBar();
        boolean found = false;
        JMenu baseReportMenu = null;

        if (menuBar == null) {
            menuBar = new JMenuBar();
            setJMenuBar(menuBar);
        }

        int count = menuBar.getMenuCount();

        // check if the menu already exists
        for (int i = 0; i < count; i++) {
            baseReportMenu = menuBar.getMenu(i);

            // Titles are compared exactly, and the first match wins.
            if (baseReportMenu.getText().equals(name)) {
                found = true;

                break;
            }
        }

        // When nothing matches, baseReportMenu still holds the last menu checked, so the found
        // flag, not the variable, decides whether to create one; a new menu goes at the right end
        // of the bar.
        if (!found) {
            baseReportMenu = new JMenu(name);

            menuBar.add(baseReportMenu);
        }

        return baseReportMenu;
    }

    /**
     * Each existing report submenu is emptied first, because createReportsMenu adds to the menus
     * it finds and would otherwise double every entry. printFCMenu is not cleared here.
     */
    public void reinitReportsMenu(ObjectContainer application) {
        if (expMenu != null) {
            removeMenuItems(expMenu);
        }

        if (obMenu != null) {
            removeMenuItems(obMenu);
        }

        if (verifyMenu != null) {
            removeMenuItems(verifyMenu);
        }

        if (configReportMenu != null) {
            removeMenuItems(configReportMenu);
        }

        if (missingTplMenu != null) {
            removeMenuItems(missingTplMenu);
        }

        if (showPAFDescriptionMenu != null) {
            removeMenuItems(showPAFDescriptionMenu);
        }

        if (visiplotMenu != null) {
            removeMenuItems(visiplotMenu);
        }

        // Adding a submenu to Reports again does not duplicate it, because a Swing container
        // detaches a component from its old parent before adding it.
        createReportsMenu(application);
    }

    public void removeMenuItems(JMenu baseMenu) {
        // Walks from the last index down, so removals do not shift items still to be visited;
        // getItem returns null for entries that are not menu items, such as separators, and those
        // are left in place.
        for (int i = baseMenu.getItemCount() - 1; i >= 0; i--) {
            if (baseMenu.getItem(i) != null) {
                baseMenu.remove(baseMenu.getItem(i));
            }
        }
    }

    /**
     * Creates the named top-level menu if it is absent and returns the item as added.
     */
    public JMenuItem addSubMenu(String name, JMenuItem subItem) {
        JMenu baseMenu = getMenu(name);

        return baseMenu.add(subItem);
    }

    public MenuGroups() {
    }

    public MenuGroups(String title) {
        super(title);
    }

    /**
     * Reads the menuBar field, which nothing shown here assigns, and the reload, close and save
     * actions, so these must be set first; each call appends another Open Queue List menu.
     */
    public void buildOpenQueueMenu() {
        // build up the open queue list menu
        JMenu openQMenu = new JMenu("Open Queue List");
        reloadMenuItem = openQMenu.add(reloadQueueAction);
        closeMenuItem = openQMenu.add(closeQueueAction);
        saveMenuItem = openQMenu.add(saveQueueAction);

        menuBar.add(openQMenu);
    }

    /**
     * A visible glass pane spans the frame's content, so the wait cursor shows wherever the
     * pointer is over it.
     */
    public void waitCursor() {
        JComponent gp = (JComponent) getGlassPane();
        gp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        gp.setVisible(true);
    }

    /**
     * Hiding the pane is enough, since its wait cursor stops showing once it is invisible.
     */
    public void normalCursor()
     {
        ((JComponent) getGlassPane()).setVisible(false);
    }

    public void createReportsMenu(ObjectContainer application) {
        String cReportMenuName = "Reports";

        if (expMenu == null) {
            expMenu = new JMenu("Execution Time");
        }

        // In every pair the true flag goes with the All label and false with Selected.
        expMenu.add(new ExpTimeReportAction(application, true, "All"));
        expMenu.add(new ExpTimeReportAction(application, false, "Selected"));

        if (obMenu == null) {
            obMenu = new JMenu("ObsBlocks Breakdown");
        }

        obMenu.add(new OBReportAction(application, true, "All"));
        obMenu.add(new OBReportAction(application, false, "Selected"));

        if (verifyMenu == null) {
            verifyMenu = new JMenu("Verify");
        }

        verifyMenu.add(new Stage2VerifyBOAction(application, true, "All"));
        verifyMenu.add(new Stage2VerifyBOAction(application, false,
                                                "Selected"));

        if (configReportMenu == null) {
            configReportMenu = new JMenu("Config Reports");
        }

        configReportMenu.add(new ConfigReportAction(application, true, "All"));
        configReportMenu.add(new ConfigReportAction(application, false,
                                                    "Selected"));

        if (missingTplMenu == null) {
            missingTplMenu = new JMenu("Missing Templates");
        }

        missingTplMenu.add(new MissingTemplatesReport(application, true, "All"));
        missingTplMenu.add(new MissingTemplatesReport(application, false,
                                                      "Selected"));

        if (showPAFDescriptionMenu == null) {
            showPAFDescriptionMenu = new JMenu("Display in OBD (PAF) format");
        }

        showPAFDescriptionMenu.add(new ShowPAFDescrAction(application, true,
                                                          "All"));
        showPAFDescriptionMenu.add(new ShowPAFDescrAction(application, false,
                                                          "Selected"));

        if (visiplotMenu == null) {
            visiplotMenu = new JMenu("Visibility Plots");
        }

        visiplotMenu.add(new VisiplotAction(application, true, "All"));
        visiplotMenu.add(new VisiplotAction(application, false, "Selected"));

        // Submenus are attached in this order, so Config Reports appears before Verify even though
        // Verify is built first.
        addSubMenu(cReportMenuName, expMenu);
        addSubMenu(cReportMenuName, obMenu);
        addSubMenu(cReportMenuName, configReportMenu);
        addSubMenu(cReportMenuName, verifyMenu);
        addSubMenu(cReportMenuName, missingTplMenu);
        addSubMenu(cReportMenuName, showPAFDescriptionMenu);
        addSubMenu(cReportMenuName, visiplotMenu);
    }

    public void createFCPrintMenu(ObjectContainer application) {
        String fcPrints = "Finding Charts Print";

        if (printFCMenu == null) {
            printFCMenu = new JMenu(fcPrints);
        }

        // PrintFindingCharts takes its label before the flag, the reverse of the report actions;
        // each call adds two more items, since this menu is never cleared. The top-level menu has
        // the same title as the submenu placed in it.
        printFCMenu.add(new PrintFindingCharts(Media.DBASE, application, "All",
                                               true));
        printFCMenu.add(new PrintFindingCharts(Media.DBASE, application,
                                               "Selected", false));
        addSubMenu(fcPrints, printFCMenu);
    }

    /**
     * If no Reports menu exists yet, getMenu appends an empty one, which is then enabled or
     * disabled.
     */
    public void setEnabledReports(boolean status) {
        JMenu rMenu = getMenu("Reports");

        rMenu.setEnabled(status);
    }

    /**
     * Uses the same lookup as setEnabledReports, for the Finding Charts Print menu.
     */
    public void setEnabledFCPrint(boolean status) {
        JMenu fMenu = getMenu("Finding Charts Print");

        fMenu.setEnabled(status);
    }
}
