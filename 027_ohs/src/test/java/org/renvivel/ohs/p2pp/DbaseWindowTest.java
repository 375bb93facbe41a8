/*
 * Drives the database window end to end, doing all Swing work through invokeAndWait. setUp
 * installs process-wide singletons: the application config, the persistence config, the instrument
 * list read from an extracted package, and two persistence layers that share one phase 2 and one
 * phase 1 database manager. The test then opens the window, runs a query, checks the listed row,
 * checks menu state before and after selection, and reads the report frame. setUp saves every
 * singleton it replaces, and tearDown disposes all windows and restores them, so other tests see
 * the state they had before.
 */
package org.renvivel.ohs.p2pp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase2.P2PPDbaseMgr;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.dbb.gui.JSpinnerInt;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;

/**
 * The older P2PP's database window on its direct database settings (no P2PP.SERVER.URL: the
 * browser's own engine on the Sybase stand-in; its persistence and the built P2PP's, which its
 * main window's views read, on the database storage managers), signed in as adams (user 101):
 * period 67 and OB Name asked for, Query lists adams's OB; picking it enables the File menu's
 * Check-out for that block, and the Reports menu's breakdown of the selected blocks reports it.
 */
public class DbaseWindowTest {

    /**
     * Temporary directory holding the extracted instrument package. It is deleted in tearDown.
     */
    private File dir;
    /**
     * Singletons captured before setUp replaces them, and restored in tearDown.
     */
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private ObjectManager savedManager;
    private Persistence savedPersistence;
    private org.renvivel.ohs.phase2.apps.p2pp.Persistence savedP2PPPersistence;
    /**
     * Assigned inside the first invokeAndWait and read from the test thread only after that call
     * has returned.
     */
    private DbaseWindow window;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedManager = ObjectManager.getObjectManager();
        savedPersistence = Persistence.getInstance();
        savedP2PPPersistence = org.renvivel.ohs.phase2.apps.p2pp.Persistence.getInstance();
        dir = java.nio.file.Files.createTempDirectory("ipcache").toFile();
        InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            // Closing the stream in finally also covers an extraction that throws.
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        // Resetting first keeps a list built by an earlier test from being reused. The list is
        // then built from the temporary directory.
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/appserver/config/p2pp-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        // The persistence config carries user id 101 and its password, and the phase 2 manager
        // gets the matching user name below.
        Config.getCfg().setUserName(101);
        Config.getCfg().setPassword("adamspw");
        ObjectFactory.setFactory(new ObjectFactory());
        P2PPDbaseMgr dbase = new P2PPDbaseMgr();
        dbase.setUserName("adams");
        // the built P2PP's main window, whose views show the block picked, reads it through its own persistence
        org.renvivel.ohs.phase2.apps.p2pp.Persistence.setInstance(new org.renvivel.ohs.phase2.apps.p2pp.Persistence());
        OpcDbaseMgr opc = new OpcDbaseMgr();
        org.renvivel.ohs.phase2.apps.p2pp.Persistence.getInstance().setStorageManager(Media.DBASE, dbase);
        org.renvivel.ohs.phase2.apps.p2pp.Persistence.getInstance().setStorageManager(Media.PHASE1_DB, opc);
        // This Persistence is the class from this test's own package, distinct from the
        // phase2.apps.p2pp one configured above. Both need their storage managers set.
        Persistence.setInstance(new Persistence());
        Persistence.getInstance().setStorageManager(Media.DBASE, dbase);
        Persistence.getInstance().setStorageManager(Media.PHASE1_DB, opc);
        new OHSApplication().setInstance(Persistence.getInstance());
    }

    @After
    public void tearDown() throws Exception {
        // Disposing every window on the event thread closes the database window and the report
        // frame, so neither lingers into the next test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows())
                    w.dispose();
            }
        });
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        Persistence.setInstance(savedPersistence);
        org.renvivel.ohs.phase2.apps.p2pp.Persistence.setInstance(savedP2PPPersistence);
        ObjectManager.setObjectManager(savedManager);
        InstrumentList.resetInstrumentList();
        FileUtils.deleteDirectory(dir);
    }

    /**
     * Depth-first search for the first component of the given type whose text equals text, or the
     * first of that type when text is null. It returns null if none matches. A JMenu is searched
     * through getMenuComponents because its items sit in its popup, not among its ordinary
     * children. Text is read from a JLabel or else from an AbstractButton, so a non-null text must
     * go with a label or button type.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(k instanceof JLabel ? ((JLabel) k).getText() : ((AbstractButton) k).getText())))
                return type.cast(k);
            // Nested containers are searched before later siblings, and the first match found
            // beneath is returned at once.
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /**
     * The timeout bounds the whole test, including the 30 second query wait and up to 30 seconds
     * of report polling.
     */
    @Test(timeout = 120000)
    public void listsTheUsersOBsAndReportsThePickedOne() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // The checked exception is wrapped so it can leave the Runnable and surface
                    // from invokeAndWait.
                    window = DbaseWindow.getDbaseWindow(Media.DBASE);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                window.setVisible(true);
                // Sets the first int spinner found to period 67, then clicks the checkbox that the
                // OB Name label points to through getLabelFor.
                find(window.getContentPane(), JSpinnerInt.class, null).setValue(67);
                ((JCheckBox) find(window.getContentPane(), JLabel.class, "OB Name").getLabelFor()).doClick();
            }
        });
        // The listener is registered before Query is clicked, so an early end cannot be missed.
        // The latch lets the test thread wait for a query that finishes asynchronously.
        final CountDownLatch ended = new CountDownLatch(1);
        window.view_.addQueryTerminatedListener(new DbbQueryTerminatedListener() {
            public void queryTerminatedAction(DbbQueryTerminated event) {
                ended.countDown();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                find(window.getContentPane(), javax.swing.JButton.class, "Query").doClick();
            }
        });
        assertTrue("the query ends", ended.await(30, TimeUnit.SECONDS));
        // Exactly one row is listed, and column 2 holds the OB name.
        assertEquals(1, window.view_.getRows());
        assertEquals("NGC1866-img", window.view_.getValueAt(0, 2));

        final JMenuItem checkOut = find(window.getJMenuBar(), JMenuItem.class, "Check-out");
        // Check-out stays disabled while nothing is selected, and selecting row 0 must enable it.
        assertFalse(checkOut.isEnabled());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.view_.setSelectedRow(0);
            }
        });
        assertTrue(checkOut.isEnabled());
        // The selection is reported as the unique id the persistence config derives from table id
        // 810501 for ObservationBlock, not as the raw table id.
        assertEquals(Long.valueOf(Config.getCfg().tableToUniqueId(810501, ObservationBlock.class)), window.view_.getSelected());

        // Reports > ObsBlocks Breakdown > Selected reads the block picked from the database
        final JMenu breakdown = find(window.getJMenuBar(), JMenu.class, "ObsBlocks Breakdown");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                find(breakdown, JMenuItem.class, "Selected").doClick();
            }
        });
        // The report frame appears asynchronously, so the test polls every 100 ms, up to 300
        // times, until a showing frame titled OB Report has text containing OB Id.
        String report = null;
        for (int i = 0; i < 300 && (report == null || !report.contains("OB Id")); i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof Frame && "OB Report".equals(((Frame) w).getTitle()) && w.isShowing())
                    report = find((Container) w, JTextArea.class, null).getText();
        }
        // The expected line joins the OB name, its table id in parentheses and the run name.
        assertTrue(report, report.contains("NGC1866-img (OB Id=810501) 067.C-0008/SM/FORS1"));
    }
}
