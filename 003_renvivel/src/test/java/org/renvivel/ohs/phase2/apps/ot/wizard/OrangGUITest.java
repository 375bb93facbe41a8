/*
 * Runs the ranking window end to end. It builds OrangGUI on the Swing event thread and fills the
 * queue, start time, duration and seeing fields, found by component name. It then fires the
 * Compute action and waits until the results tab shows two observable OBs. Finally it resizes the
 * window and checks that the Show button is fully visible. For this class the connection pool is
 * rebuilt with one kept connection and reset to a default afterwards. setUp builds the OT's global
 * configuration and creates the queue temporary tables.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.actions.OrangComputeAction;
import org.renvivel.ohs.phase2.orang.OrangModelDefault;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

/**
 * The OT's ranking window (Orang > Standard) after Compute, set up as the OT's session (its
 * ot-db.cf, site.cf, persistence): user 1 ranks "UT1 tonight", and the window, brought to
 * 1280x1000, still lays out the timeline box under the results with its Show button.
 */
public class OrangGUITest {

    private AppConfig savedAppConfig;
    private Config savedConfig;
    private ObjectManager savedObjMgr;
    private AdaptorFactory savedAdaptors;
    private OrangGUI gui;

    /**
     * Shuts the current pool down first, so the new size, timeout and reopen properties apply to a
     * fresh pool rather than an open one.
     */
    private static void newPool(String size, String timeout, String reopen) {
        ConnectionPool.shutdown();
        Properties p = new Properties();
        p.put("conn.pool.size", size);
        p.put("conn.pool.timeout", timeout);
        p.put("conn.pool.reopen", reopen);
        ConnectionPool.setInitProperties(p);
    }

    /** The OT's pool: a single connection, kept, with the queue views' temporary tables. */
    @BeforeClass
    public static void otPool() {
        newPool("1", "0", "F");
    }

    @AfterClass
    public static void defaultPool() {
        // Runs once after all tests and gives later test classes a pool of 20 connections with a
        // 60000 timeout and reopen on.
        newPool("20", "60000", "T");
    }

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedObjMgr = ObjectManager.getObjectManager();
        savedAdaptors = AdaptorFactory.getInstance();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        cfg.addParamfile(new File(getClass().getResource("/phase2/ot/config/site.cf").toURI()).getPath());
        File otDir = new File(getClass().getResource("/phase2/ot").toURI());
        cfg.setValue("ORANG.SCRIPTDIR", new File(otDir, cfg.getValue("ORANG.SCRIPTDIR")).getPath());
        cfg.setValue("ORANG.SETUP", new File(otDir, cfg.getValue("ORANG.SETUP")).getPath());
        Config.setCfg(new MyPersistCfg());
        Config.getCfg().setUserName(1);
        ObjectFactory.setFactory(new ObjectFactory());
        // The temporary tables are created after Config is set and on the single-connection pool
        // set up in otPool.
        QueueManager.createTmpTables();
        AdaptorFactory.setInstance(new OHSAdaptorFactory());
        Persistence.startup();
        Persistence.getInstance().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
    }

    @After
    public void tearDown() throws Exception {
        // Disposal runs on the event thread like all other window access. The null check covers a
        // test that failed before the window was built.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (gui != null)
                    gui.dispose();
            }
        });
        ObjectManager.setObjectManager(savedObjMgr);
        AdaptorFactory.setInstance(savedAdaptors);
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    /**
     * Depth-first search of the component tree. A non-null name matches getName; a null name
     * matches a button by its text. Returns the first hit or null, and callers cast the result
     * without checking.
     */
    private static Component find(Container c, String name, String text) {
        for (Component child : c.getComponents()) {
            if (name != null ? name.equals(child.getName())
                    : child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, name, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void afterComputeTheTimelineBoxKeepsItsShowButton() throws Exception {
        final OrangEngine engine = new OrangEngine();
        final OrangModelDefault model = new OrangModelDefault(new OrangWidgetsData());
        // The window is built and its fields are filled on the event thread, since Swing
        // components are not meant to be touched from the test thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                gui = new OrangGUI(model, engine);
                gui.showStandard();
                ((JList) find(gui, "listBoxQueues", null)).setSelectedValue("UT1 tonight", false);
                ((JTextField) find(gui, "startTimeTextField", null)).setText("2026-12-14T01:00:00");
                ((JComboBox) find(gui, "durationComboBox", null)).setSelectedItem("4");
                ((JTextField) find(gui, "textFieldSeeing", null)).setText("0.8");
            }
        });
        // Called directly from the test thread; the ranking results appear later, which is why the
        // loop below polls.
        new OrangComputeAction(gui, "Compute", model, engine)
            .actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, "Compute"));
        final JTabbedPane[] tabs = new JTabbedPane[1];
        // The Show button is found once and is used to locate the results tabs as its ancestor.
        final JComponent show = (JComponent) find(gui, null, "Show");
        // Polls up to 300 × 100 ms = 30 s until the first tab reads "Observable OB (2)", the two
        // ranked OBs.
        for (int i = 0; i < 300 && (tabs[0] == null || !"Observable OB (2)".equals(tabs[0].getTitleAt(0))); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // The anonymous Runnable can only capture final locals, so the result comes
                    // back through the one-element array.
                    tabs[0] = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, show);
                }
            });
        }
        assertEquals("Observable OB (2)", tabs[0].getTitleAt(0));

        final Dimension[] seen = new Dimension[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Resize, validate and measure happen in one event-thread task, so the visible
                // rectangle reflects the new layout.
                gui.setSize(1280, 1000);
                gui.validate();
                seen[0] = show.getVisibleRect().getSize();
            }
        });
        // the button is in sight, whole, under the results
        assertTrue(show.getHeight() > 0);
        // A visible rectangle equal to the full size means no part of the button is clipped at
        // 1280x1000.
        assertEquals(show.getSize(), seen[0]);
    }
}
