/*
 * Tabbed pane whose tab UI can be a TabUIRefresh holding locked and unlocked icons. isLockedAt
 * asks that UI for the lock state of a tab. updateUI only sets the font, so setUI(TabUIRefresh)
 * must be called before isLockedAt. A static TabUIRefresh is kept apart from the per-instance one.
 * main is a standalone demo that loads the site configuration, builds the lock UI and shows two
 * empty tabs.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;
import org.renvivel.ohs.phase2.apps.ot.gui.TabUIRefresh;

/**
 *
 * Jtabbedpanel with a custom UI to overwrite  the close button
 * with our  lock/unlock schedule buttons
 *
 */
public class JTabbedButtonPane extends JTabbedPane {

    /**
     * Shared by all instances and set only by main or setTabButtons; it is separate from the
     * per-instance tabB.
     */
    private static  TabUIRefresh tabButtons;
    private static final long serialVersionUID = 1L;
    private static final Dimension DIMENSION_TAB = new Dimension(20, 60);
    /**
     * Null until setUI(TabUIRefresh) is called, and isLockedAt depends on it.
     */
    private TabUIRefresh tabB;

    /**
     * Does not call the superclass, so no UI delegate is installed here. The pane only takes the
     * look and feel's TextField.font.
     */
    @Override
    public void updateUI() {
        UIDefaults defaults = UIManager.getDefaults();
        Font font = defaults.getFont("TextField.font");
        setFont(font);
    }

    public void setUI(TabUIRefresh tabButtons) {
        super.setUI(tabButtons);
        tabB = tabButtons;
    }
    public boolean isLockedAt(int index) {
        return tabB.isLockedAt(index);
    }

    public static void main(String[] args) {

        // Errors while loading the configuration file are only printed, and the demo carries on.
        OHSConfig config = OHSConfig.getInstance();
        try {
            config.addParamfile("config/site.cf");
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NotASCIIException ex) {
            ex.printStackTrace();
        }
        JTabbedButtonPane tabbedPanel = new JTabbedButtonPane();
        tabbedPanel.setTabLayoutPolicy(JTabbedButtonPane.SCROLL_TAB_LAYOUT);

        // The OT sets its configuration at start-up (OTSpringRC); alone, this main sets it so.
        OTAppConfig.setAppConfig(new OTAppConfig());
        // The standard keys and the global configuration are set before the lock icons are read
        // from the app config.
        OTAppConfig.getAppConfig().setStandardOTConfigurationKeys();
        Configuration.init(new OTConfiguration());
        tabButtons = new TabUIRefresh();
        ImageIcon lockedIcon =  OTAppConfig.getAppConfig().getIconLockOn();
        ImageIcon unlockedIcon = OTAppConfig.getAppConfig().getIconLockOff();
        tabButtons.setLockedOnIcon(lockedIcon);
        tabButtons.setLockedOffIcon(unlockedIcon);
        tabbedPanel.setUI(tabButtons);

        JTable schedTable = new JTable();
        // Each tab holds an empty table with a 20 by 60 preferred viewport.
        schedTable.setPreferredScrollableViewportSize(DIMENSION_TAB);
        JScrollPane scrollSchedPane = new JScrollPane(schedTable);
        // Tabs are added with no title and no icon.
        tabbedPanel.addTab(null, null, scrollSchedPane);

        schedTable = new JTable();
        schedTable.setPreferredScrollableViewportSize(DIMENSION_TAB);
        scrollSchedPane = new JScrollPane(schedTable);
        tabbedPanel.addTab(null, null, scrollSchedPane);

        JFrame frame = new JFrame();
        frame.add(tabbedPanel);
        frame.pack();
        frame.setVisible(true);

        // The confirm dialog is modal and holds main until it is dismissed.
        JOptionPane.showConfirmDialog(frame, "started");

    }

    /**
     * @return the tabButtons
     */
    public static TabUIRefresh getTabButtons() {
        return tabButtons;
    }

    /**
     * @param aTabButtons the tabButtons to set
     */
    public static void setTabButtons(TabUIRefresh aTabButtons) {
        tabButtons = aTabButtons;
    }


}
