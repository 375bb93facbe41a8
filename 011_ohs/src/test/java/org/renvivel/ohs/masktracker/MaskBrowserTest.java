/*
 * Drives the mask browser end to end on the Swing event thread. setUp installs a fresh AppConfig
 * read from ot-db.cf on the test classpath, the OT persistence configuration and a started
 * Persistence with the Phase 2 storage manager. The first test builds the browser, clicks Query
 * and waits on a latch that the view's query-terminated event releases before it reads the row
 * count. tearDown disposes every window and restores the global configuration objects saved in
 * setUp. The second test runs the browser's main in a child JVM and checks the database names it
 * prints.
 */
package org.renvivel.ohs.masktracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.ot.MyPersistCfg;
import org.renvivel.ohs.ot.Persistence;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;

/**
 * The OT's mask browser (Queues > Mask Browser) on the OT's settings and the rows of the Sybase
 * stand-in: Query lists the masks but the discarded one, and with a mask picked a new query lists
 * them again (a selection cleared as the rows come in shows no mask, and the query ends).
 */
public class MaskBrowserTest {

    /**
     * AppConfig and Config are static and shared by every test in the JVM, so the instances found
     * in setUp are kept here and put back in tearDown.
     */
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private MaskBrowser browser;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        // The resource is resolved to a File through its URI; getResource returns null when the
        // file is absent, so a missing ot-db.cf fails here before any browser exists.
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/ot/config/ot-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        // Persistence is started before its instance gets the Phase 2 manager, so the browser's
        // queries go through OTDbaseMgr.
        Persistence.startup();
        Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
    }

    @After
    public void tearDown() throws Exception {
        // invokeAndWait blocks until every window, including those the browser opened, is disposed
        // on the event thread, so no frame outlives the test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows())
                    w.dispose();
            }
        });
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    /**
     * Searches the component tree depth first and returns the first JButton whose text equals text
     * exactly, or null if there is none; nested containers are searched in place, before later
     * siblings.
     */
    private static JButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JButton && text.equals(((JButton) k).getText()))
                return (JButton) k;
            if (k instanceof Container) {
                JButton b = button((Container) k, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /**
     * The listener is registered before the click so a query that ends at once still counts the
     * latch down; it is removed afterwards so listeners from earlier calls do not pile up on the
     * view.
     */
    private void query() throws Exception {
        final CountDownLatch ended = new CountDownLatch(1);
        final DbbQueryTerminatedListener listener = new DbbQueryTerminatedListener() {
            public void queryTerminatedAction(DbbQueryTerminated event) {
                ended.countDown();
            }
        };
        browser.view_.addQueryTerminatedListener(listener);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button(browser.getContentPane(), "Query").doClick();
            }
        });
        // await returns false after 30 seconds, so a query that never ends fails the assertion
        // instead of hanging the build.
        assertTrue("the query ends", ended.await(30, TimeUnit.SECONDS));
        browser.view_.removeQueryTerminatedListener(listener);
    }

    @Test
    public void listsTheMasksAndListsThemAgainWithAMaskPicked() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The browser is built on the event thread, as Swing components must be.
                browser = new MaskBrowser();
            }
        });
        query();
        assertEquals(4, browser.view_.getRows());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Row indexes start at 0, so row 2 is the third mask; its column 0 must hold
                // 300102.
                browser.view_.setSelectedRow(2);
            }
        });
        assertEquals(Integer.valueOf(300102), browser.view_.getValueAt(browser.view_.getSelectedRow(), 0));

        // A second query with that row still selected must end and give the same 4 rows.
        query();
        assertEquals(4, browser.view_.getRows());
    }

    /** The browser's main in a JVM of its own; prints the databases it then reads. */
    public static class Alone {
        /**
         * System.exit ends the child JVM even though the browser's Swing threads are still
         * running, so the parent's waitFor returns.
         */
        public static void main(String[] args) throws Exception {
            MaskBrowser.main(new String[0]);
            System.out.println("databases: " + MaskBrowser.dbNamePhase1 + " " + MaskBrowser.dbNamePhase2);
            System.exit(0);
        }
    }

    /**
     * The 60000 ms timeout bounds both the child JVM's start and the wait for its output.
     */
    @Test(timeout = 60000)
    public void startedAloneItReadsTheOTsDatabaseSettings() throws Exception {
        // as the README starts it: in a folder holding the OT's config/ot-db.cf
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), Alone.class.getName());
        // The relative path resolves against the parent JVM's working directory, so the test
        // expects to run from the folder holding 011_ohs.
        pb.directory(new File("011_ohs/src/main/resources/ot"));
        // Merging stderr into stdout lets one stream hold all the output and keeps a full error
        // pipe from stalling the child.
        Process p = pb.redirectErrorStream(true).start();
        // With the \A delimiter the whole stream is one token, so next() returns everything the
        // child printed; it throws if the child printed nothing.
        String out = new java.util.Scanner(p.getInputStream()).useDelimiter("\\A").next();
        // The child's output is the failure message, so a nonzero exit shows what it printed.
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("databases: phase1 obrep"));
    }
}
