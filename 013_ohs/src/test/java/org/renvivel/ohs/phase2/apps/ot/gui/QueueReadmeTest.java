/*
 * Drives the Readme menu of the OT's queue window against a live database and an unpacked
 * instrument package. setUp saves every global it replaces, then builds the state the OT has at
 * start: connection pool, AppConfig with the database and site settings, persistence config,
 * instrument list, target classes, adaptor factory and storage managers. tearDown closes the
 * opened windows and puts the saved globals back. Each test opens queue 101 with OB 300101
 * selected, clicks one Readme item on the event thread, and polls the open windows for text
 * containing what that item should show.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.Persistence;

/**
 * The OT's Readme menu on OB 300101 of queue 101 (run 11, FORS2 110.0), with the OT's shipped settings
 * (its database settings and site.cf, read as the OT reads them, mask tracking off as the README's command turns it).
 */
public class QueueReadmeTest {

    /**
     * Globals that setUp replaces, kept so tearDown can restore them for later tests in the same
     * JVM.
     */
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private ObjectManager savedObjMgr;
    private AdaptorFactory savedAdaptors;
    private String[] savedClasses;
    /**
     * Temp directory the instrument package zip is unpacked into; tearDown deletes it.
     */
    private File dir;
    /**
     * Queue window made by open(); it stays null if a test fails before that, which tearDown
     * checks.
     */
    private QueueView view;

    /**
     * Shuts the shared ConnectionPool down before setting its init properties. setUp uses size 1,
     * timeout 0 and reopen F; tearDown puts back 20, 60000 and T.
     */
    private static void pool(String size, String timeout, String reopen) {
        ConnectionPool.shutdown();
        Properties p = new Properties();
        p.put("conn.pool.size", size);
        p.put("conn.pool.timeout", timeout);
        p.put("conn.pool.reopen", reopen);
        ConnectionPool.setInitProperties(p);
    }

    /** As the OT at start (QueueWindowTest's set-up, and the site settings the OT reads). */
    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedObjMgr = ObjectManager.getObjectManager();
        savedAdaptors = AdaptorFactory.getInstance();
        savedClasses = Target.getObjectClassValues();
        dir = java.nio.file.Files.createTempDirectory("ot-ip").toFile();
        pool("1", "0", "F");
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        File otDb = new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI());
        cfg.setStandardOHSKeys(otDb.getParent());
        // The database settings are read from ot-db.cf itself; site.cf from the same directory is
        // then added as a further parameter file.
        cfg.setupDbDirectConfig("", otDb);
        cfg.addParamfile(new File(otDb.getParent(), "site.cf").getAbsolutePath());
        cfg.setValue("CCS.MASKTRACKER.ENABLED", false); // as the README's command sets it: the queue window's Readme menu
        Config.setCfg(new MyPersistCfg());
        Config.getCfg().setUserName(1);
        ObjectFactory.setFactory(new ObjectFactory());
        // The queue manager's temporary tables are made before open() loads any queue.
        QueueManager.createTmpTables();
        InputStream ip = getClass().getResourceAsStream("/ip/FORS2-110.0.zip");
        try {
            // The FORS2 110.0 package is unpacked into dir, which setupInstrumentList reads next;
            // the stream is closed whether or not extraction fails.
            ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
        } finally {
            ip.close();
        }
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
        // Target classes are loaded before any OB is read, since a target cannot be read without
        // them.
        OHSApplication.initialiseTargetObjectClass();
        AdaptorFactory.setInstance(new OHSAdaptorFactory());
        // Persistence is started first, then the phase 1 and phase 2 database storage managers are
        // registered on it.
        Persistence.startup();
        Persistence.getInstance().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        Persistence.getInstance().setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
    }

    @After
    public void tearDown() throws Exception {
        // Windows that Readme items opened are disposed first. The queue view is excluded here and
        // removed from the view manager's list before its own dispose, so the manager no longer
        // holds a disposed view.
        for (Window w : Window.getWindows())
            if (w != view && w.isShowing())
                w.dispose();
        if (view != null) {
            OTViewManager.getOTViewMgr().getQueueViews().remove(view);
            view.dispose();
        }
        InstrumentList.resetInstrumentList();
        Target.setObjectClassValues(savedClasses);
        ObjectManager.setObjectManager(savedObjMgr);
        AdaptorFactory.setInstance(savedAdaptors);
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
        pool("20", "60000", "T");
        FileUtils.deleteDirectory(dir);
    }

    /** Opens queue 101 and selects OB 300101 in it. */
    private void open() throws Exception {
        // 101 is a table id; tableToUniqueId turns it into the id that getBusObj looks the queue
        // up by.
        Queue queue = (Queue) ObjectManager.getObjectManager().getBusObj(Media.DBASE,
            Config.getCfg().tableToUniqueId(101, Queue.class), Queue.class);
        OTViewManager.getOTViewMgr().showObject(queue, Queue.class);
        view = OTViewManager.getOTViewMgr().getQueueView(queue.getId());
        final DbbView table = view.getQueueItemsView().getDbbView();
        // Polls every 50 ms, up to 200 times (about 10 s), until the table's load thread has
        // finished and both OBs of queue 101 are shown. On time-out it carries on, and the later
        // assertions fail.
        for (int i = 0; i < 200 && !(table.isThreadCompleted() && table.getRows() == 2); i++)
            Thread.sleep(50);
        // invokeAndWait returns only once the row is selected on the event thread, so the menu
        // click that follows sees OB 300101 selected.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                table.setSelectedRow(0); // 300101
            }
        });
    }

    /** Clicks Readme > name in the queue window and gives the text of the window it opens, once it shows expected. */
    private String readme(String name, String expected) throws Exception {
        // The menu and then the item are found by their text; if several match, the last one wins.
        JMenu menu = null;
        for (int i = 0; i < view.getJMenuBar().getMenuCount(); i++)
            if ("Readme".equals(view.getJMenuBar().getMenu(i).getText()))
                menu = view.getJMenuBar().getMenu(i);
        JMenuItem item = null;
        for (int i = 0; i < menu.getItemCount(); i++)
            if (name.equals(menu.getItem(i).getText()))
                item = menu.getItem(i);
        final JMenuItem click = item;
        // The click is queued rather than waited for, so the test thread keeps polling even while
        // the click's handling holds the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                click.doClick();
            }
        });
        String shown = "";
        // Polls for up to about 10 s. Any showing window other than the queue view counts once it
        // has non-empty text, and that text is returned as soon as it contains expected. Otherwise
        // the last text seen is returned, so the assertion message shows what did appear.
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w != view && w.isShowing() && text(w).length() > 0) {
                    shown = text(w);
                    if (shown.contains(expected))
                        return shown;
                }
        return shown;
    }

    /**
     * Joins, depth first, the text of every text component and label inside c. JTextComponent and
     * JLabel are Containers too, so their children are also walked.
     */
    private static String text(Container c) {
        StringBuilder s = new StringBuilder();
        for (Component k : c.getComponents()) {
            if (k instanceof JTextComponent)
                s.append(((JTextComponent) k).getText());
            if (k instanceof javax.swing.JLabel)
                s.append(((javax.swing.JLabel) k).getText());
            if (k instanceof Container)
                s.append(text((Container) k));
        }
        return s.toString();
    }

    @Test
    public void viewReadmeAtTheMountainShowsTheAcceptedReadmeOfTheRun() throws Exception {
        open();
        // The section heading, its underline of equals signs, and the accepted comment line, each
        // ending in a newline.
        String expected = "Comments\n========\nObserve NGC 253 first.\n";
        String shown = readme("View Readme At The Mountain", expected);
        assertTrue(shown, shown.contains(expected));
    }

    /** With the site's USD.ENABLED "F" the menu holds Readme Notes: the observatory's notes on the accepted readme. */
    @Test
    public void readmeNotesShowTheObservatoryNotesOfTheRun() throws Exception {
        // Set before open(), so the value is in place when the queue window and its Readme menu
        // are built.
        AppConfig.getAppConfig().setValue("USD.ENABLED", false);
        open();
        String expected = "Seeing below 1 arcsec for the MOS masks.";
        String shown = readme("Readme Notes", expected);
        assertTrue(shown, shown.contains(expected));
    }

    @Test
    public void readmeStatusHistoryListsTheStatusChangesOfTheRunsReadme() throws Exception {
        open();
        // The history window is taken as done once it shows "Rows: 2", that is, two status changes
        // listed.
        String shown = readme("Readme Status History", "Rows: 2");
        assertTrue(shown, shown.contains("Rows: 2"));
    }
}
