/*
 * Tests MaskTracker's mask queue on obrep2, using a one-connection pool that holds the queues'
 * temporary tables. Class setup replaces the pool. setUp swaps in MaskTracker's application and
 * persistence config, adaptors, object factory, instrument list and storage managers, and creates
 * the temporary tables once; tearDown resets mask 2021 and restores the globals. One test opens
 * the queue view, marks the listed mask and waits for the list to refresh; the other calls
 * QueueManager.updateMaskStatus directly. Both read the masks row back over their own JDBC
 * connections.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.MTDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.Persistence;

/**
 * MaskTracker's job on the Sybase stand-in, set up as MaskTracker sets up its session (its
 * config/mt-db.cf and site.cf, its instrument folder with VIMOS, its storage managers): user 1's mask
 * queue lists its masks by stage, and a mask's new status is written to obrep2. Rows:
 * sybase/obrep2/013_queues_mt.sql, 013_queues_mt_masks.sql.
 */
public class MaskTrackerQueueTest {

    /**
     * Helpers connect to this URL as user mt, on connections outside the pool.
     */
    private static final String URL = "jdbc:sybase:Tds:localhost:4100/obrep2";

    /**
     * Static so that only the first setUp creates the temporary tables; maskTrackerPool resets it
     * because that method rebuilds the pool, and tables made on an earlier connection cannot be
     * counted on.
     */
    private static boolean tmpTablesCreated;

    private static void newPool(String size, String timeout, String reopen) {
        // Shuts the current pool down before setting the properties, so the next pool is built
        // with them; every value is passed as a string.
        ConnectionPool.shutdown();
        Properties p = new Properties();
        p.put("conn.pool.size", size);
        p.put("conn.pool.timeout", timeout);
        p.put("conn.pool.reopen", reopen);
        ConnectionPool.setInitProperties(p);
    }

    /** MaskTracker's pool: a single connection, kept, which holds the queues' temporary tables. */
    @BeforeClass
    public static void maskTrackerPool() {
        newPool("1", "0", "F");
        tmpTablesCreated = false;
    }

    /** The pool's defaults again, for the other tests. */
    @AfterClass
    public static void defaultPool() {
        newPool("20", "60000", "T");
    }

    private AppConfig savedAppConfig;
    private Config savedConfig;
    private AdaptorFactory savedAdaptors;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedAdaptors = AdaptorFactory.getInstance();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        // Database settings come from mt-db.cf, then site.cf is added as a parameter file; both
        // are read from the test class path as files.
        cfg.setupDbDirectConfig("", resource("/phase2/masktracker/config/mt-db.cf"));
        cfg.addParamfile(resource("/phase2/masktracker/config/site.cf").getAbsolutePath());
        Config.setCfg(new MyPersistCfg());
        // Queries run as user 3, set on the MyPersistCfg that was just installed.
        Config.getCfg().setUserName(3);
        AdaptorFactory.setInstance(new OHSAdaptorFactory());
        ObjectFactory.setFactory(new ObjectFactory());
        // The instrument list is reset before it is loaded from the test's instruments folder, and
        // reset again in tearDown, so no other test's instruments leak in or out.
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, resource("/phase2/masktracker/instruments").getAbsolutePath(), null);
        Persistence.startup();
        Persistence pm = Persistence.getInstance();
        pm.setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        pm.setStorageManager(Media.PHASE2_DB, new MTDbaseMgr());
        if (!tmpTablesCreated) {
            QueueManager.createTmpTables();
            tmpTablesCreated = true;
        }
    }

    @After
    public void tearDown() throws Exception {
        // Puts mask 2021 back to status Q, slot 21, barcode 10021 and its own adm file, undoing
        // what either test wrote, before the globals are restored.
        sql("UPDATE masks SET mask_status = 'Q', mask_slot_num = 21, bar_code = '10021', adm_file = 'ngc253_3.adm' WHERE mask_id = 2021");
        InstrumentList.resetInstrumentList();
        AdaptorFactory.setInstance(savedAdaptors);
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    private File resource(String name) throws Exception {
        // getResource returns null for a missing resource, so a wrong name fails here with a
        // NullPointerException.
        return new File(getClass().getResource(name).toURI());
    }

    private static void sql(String statement) throws Exception {
        Connection con = DriverManager.getConnection(URL, "mt", "mt");
        try {
            con.createStatement().executeUpdate(statement);
        } finally {
            con.close();
        }
    }

    private static String mask(long maskId, String column) throws Exception {
        Connection con = DriverManager.getConnection(URL, "mt", "mt");
        try {
            // Returns the column as a String, so numeric columns such as mask_slot_num are
            // compared as text, for example "-99".
            ResultSet rs = con.createStatement().executeQuery("SELECT " + column + " FROM masks WHERE mask_id = " + maskId);
            rs.next();
            return rs.getString(1);
        } finally {
            con.close();
        }
    }

    private static void onScreen(Runnable step) throws Exception {
        SwingUtilities.invokeAndWait(step);
    }

    /** The masks the browser lists, read on the event thread (which fills the table). */
    private static List<String> masks(final DefaultMaskBrowser browser) throws Exception {
        // Filled on the event thread and returned after invokeAndWait, so the rows are read only
        // once events already queued, including table fills, have run.
        final List<String> names = new ArrayList<String>();
        onScreen(new Runnable() {
            public void run() {
                for (int r = 0; r < browser.getDbbView().getRows(); r++)
                    names.add((String) browser.getDbbView().getValueAt(r, "Mask Name"));
            }
        });
        return names;
    }

    /** The browser's masks once its queries (run in their own thread) have filled the table. */
    private static List<String> listed(DefaultMaskBrowser browser, List<String> expected) throws Exception {
        List<String> names = null;
        // Polls up to 200 times, 50 ms apart, and reads the table only after the view reports its
        // thread completed. names starts as null, so at least one round runs even for an empty
        // expected list. The last read is returned, possibly null, so the caller's assertEquals
        // shows what was there.
        for (int i = 0; i < 200 && !expected.equals(names); i++) {
            Thread.sleep(50);
            try {
                names = browser.getDbbView().isThreadCompleted() ? masks(browser) : null;
            } catch (java.lang.reflect.InvocationTargetException filling) {
                names = null;
            }
        }
        return names;
    }

    @Test
    public void opensTheMaskQueueAndStoresAManufacturedMask() throws Exception {
        // listObjects(null) must give exactly one queue; its QueueId property is a Long unique id
        // that the ObjectManager loads as a MaskQueue.
        Summary[] queues = new MTDbaseMgr().listObjects(null);
        assertEquals(1, queues.length);
        assertEquals("UT1 masks", queues[0].getPropertyValue("Name"));
        long queueId = ((Long) queues[0].getPropertyValue("QueueId")).longValue();
        final MaskQueue queue = (MaskQueue) ObjectManager.getObjectManager().getBusObj(Media.DBASE, queueId, MaskQueue.class);

        // A one-element array, so the view built on the event thread can be read back here and
        // disposed in finally.
        final MaskQueueView[] view = new MaskQueueView[1];
        onScreen(new Runnable() { public void run() { view[0] = new MaskQueueView(queue); } });
        try {
            // The Mask Manufacturing tab: the queue's mask still to be made.
            final DefaultMaskBrowser manufacturing = (DefaultMaskBrowser) view[0].getQueueItemsView();
            List<String> toMake = Arrays.asList("NGC 253 slit mask 3");
            assertEquals(toMake, listed(manufacturing, toMake));

            // The user picks it and marks it MaskStored (made, in the storage cabinet).
            onScreen(new Runnable() { public void run() { manufacturing.getDbbView().setSelectedRow(0); } });
            // markStatus takes an index into getEditableMaskStatuses, not a status code, so the
            // index of MASK_MANUFACTURED is looked up first.
            final int stored = Arrays.asList(Mask.getEditableMaskStatuses()).indexOf(Mask.MASK_MANUFACTURED);
            onScreen(new Runnable() { public void run() { manufacturing.markStatus(stored); } });
            assertEquals(Mask.MASK_MANUFACTURED, mask(2021, "mask_status"));
            // Marking the mask manufactured also sets its slot number to -99.
            assertEquals("-99", mask(2021, "mask_slot_num"));

            // Every browser of the queue queries again: it has left manufacturing.
            List<String> none = new ArrayList<String>();
            // An empty list is expected once the browser has queried again; List.equals compares
            // contents, so an empty ArrayList matches an empty result.
            assertEquals(none, listed(manufacturing, none));
        } finally {
            // disposeNoSave closes the view without saving the queue, whether or not the
            // assertions passed.
            onScreen(new Runnable() { public void run() { view[0].disposeNoSave(); } });
        }
    }

    @Test
    public void aMaskResetToNoMaskTakesTheVimosDummyAdm() throws Exception {
        // updateMaskStatus takes a unique id, so table id 2021 is converted first.
        long maskId = Config.getCfg().tableToUniqueId(2021, Mask.class);
        QueueManager.updateMaskStatus(maskId, Mask.NO_MASK);
        assertEquals(Mask.NO_MASK, mask(2021, "mask_status"));
        assertEquals("vimos_dummy.adm", mask(2021, "adm_file"));
        assertEquals("-99", mask(2021, "bar_code"));
        assertEquals("-99", mask(2021, "mask_slot_num"));
    }
}
