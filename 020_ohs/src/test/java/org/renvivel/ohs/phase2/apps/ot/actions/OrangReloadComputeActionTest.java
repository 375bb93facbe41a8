/*
 * Drives OrangGUI's reload-and-compute action end to end against the configured database. The pool
 * is reduced to one connection for the whole class. Each test installs a fresh AppConfig, Config,
 * object factory and persistence layer, logs user 1 in and creates the queue views' temporary
 * tables. The test fills the window's fields on the event thread, fires the action from the test
 * thread and polls the first tab's title until the ranked result shows, then checks the engine's
 * loaded and ranked OBs.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.JComboBox;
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
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.apps.ot.gui.OT;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangGUI;
import org.renvivel.ohs.phase2.orang.OrangModelDefault;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

/**
 * Reload and compute in the OT's ranking window (003's OrangGUI on the OT's engine), as user 1
 * signed in: the queue "UT1 tonight" from 2026-12-13T02:00:00 for 4 hours at seeing 0.8" is
 * loaded from the Sybase stand-in, ranked by ByPriority and shown in the window, without the
 * plain compute's check for changed options.
 */
public class OrangReloadComputeActionTest {

    /**
     * Global singletons in force before the test, put back in tearDown.
     */
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private ObjectManager savedObjMgr;
    private AdaptorFactory savedAdaptors;
    /**
     * Created on the event thread inside the test; tearDown disposes it there too.
     */
    private OrangGUI gui;

    /**
     * Shuts down the current pool before setting the properties, so the next connection comes from
     * a pool built with them; the values are strings, as Properties.put stores them.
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
        // Sets the pool back to 20 connections, a 60000 timeout and reopen "T", so later test
        // classes get the usual pool.
        newPool("20", "60000", "T");
    }

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedObjMgr = ObjectManager.getObjectManager();
        savedAdaptors = AdaptorFactory.getInstance();
        AppConfig cfg = new AppConfig();
        // The new AppConfig is installed first so that the setters and the database setup that
        // follow see it.
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        cfg.addParamfile(new File(getClass().getResource("/phase2/ot/config/site.cf").toURI()).getPath());
        File otDir = new File(getClass().getResource("/phase2/ot").toURI());
        // Both settings arrive relative from site.cf and are resolved against the /phase2/ot
        // resource directory: a relative value v becomes that directory's child v.
        cfg.setValue("ORANG.SCRIPTDIR", new File(otDir, cfg.getValue("ORANG.SCRIPTDIR")).getPath());
        cfg.setValue("ORANG.SETUP", new File(otDir, cfg.getValue("ORANG.SETUP")).getPath());
        Config.setCfg(new MyPersistCfg());
        Config.getCfg().setUserName(1);
        ObjectFactory.setFactory(new ObjectFactory());
        // Login must succeed before the temporary tables are created; with a one-connection pool,
        // every later query runs on the connection that holds them.
        StorageManager login = OT.createStorageManager(Media.PHASE1_DB);
        login.setUserId(1);
        assertTrue(login.loginUser("smithpw"));
        QueueManager.createTmpTables();
        // The adaptor factory and persistence layer are set after login, with the phase-1 and
        // phase-2 managers registered for their media.
        AdaptorFactory.setInstance(new OHSAdaptorFactory());
        Persistence.startup();
        Persistence.getInstance().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
    }

    @After
    public void tearDown() throws Exception {
        // The window is disposed on the event thread; gui is null when the test failed before
        // building it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (gui != null)
                    gui.dispose();
            }
        });
        // The pool is not reset here; it stays at one connection until the class ends.
        ObjectManager.setObjectManager(savedObjMgr);
        AdaptorFactory.setInstance(savedAdaptors);
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    /**
     * Searches depth-first and returns the first component with the name, or null.
     */
    private static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName()))
                return child;
            if (child instanceof Container) {
                Component found = named((Container) child, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Returns the first JTabbedPane found depth-first, which the test reads as the result tabs.
     */
    private static JTabbedPane tabs(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTabbedPane)
                return (JTabbedPane) child;
            if (child instanceof Container) {
                JTabbedPane found = tabs((Container) child);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void reloadAndComputeRanksTheChosenQueueInTheWindow() throws Exception {
        final OrangEngine engine = new OrangEngine();
        final OrangModelDefault model = new OrangModelDefault(new OrangWidgetsData());
        // Widgets are built and filled on the event thread; the action reads these fields when it
        // runs.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                gui = new OrangGUI(model, engine);
                gui.showStandard();
                ((JList) named(gui, "listBoxQueues")).setSelectedValue("UT1 tonight", false);
                ((JTextField) named(gui, "startTimeTextField")).setText("2026-12-13T02:00:00");
                ((JComboBox) named(gui, "durationComboBox")).setSelectedItem("4");
                ((JTextField) named(gui, "textFieldSeeing")).setText("0.8");
            }
        });
        // Fired from the test thread; its result appears in the window later, hence the polling
        // below.
        new OrangReloadComputeAction(gui, "Reload & Compute", model, engine)
            .actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, "Reload & Compute"));

        final String[] title = new String[1];
        // Checks every 100 ms, at most 300 times, about 30 seconds plus the event-thread waits;
        // the title "Observable OB (2)" marks the ranked list as shown.
        for (int i = 0; i < 300 && !"Observable OB (2)".equals(title[0]); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    title[0] = tabs(gui).getTitleAt(0);
                }
            });
        }
        assertEquals("Observable OB (2)", title[0]);
        assertEquals("2 Observation Blocks loaded", engine.getLoadedInfo());
        assertEquals(2, engine.getObRankedList().size());
        // The first ranked OB must be 300101, and its score is compared as the string "01".
        assertEquals(Integer.valueOf(300101), engine.getObRankedList().get(0).getID());
        assertEquals("01", engine.getObRankedList().get(0).getRankingScore());
    }
}
