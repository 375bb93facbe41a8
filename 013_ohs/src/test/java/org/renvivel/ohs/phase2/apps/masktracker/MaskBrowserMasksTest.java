/*
 * Drives MaskTracker's mask browser window against obrep2 and checks both what it lists and what
 * it writes back. setUp replaces several process-wide singletons: the application and persistence
 * config, two AdaptorFactory classes and IcdVcsCfg. It then starts persistence with phase 1 and
 * phase 2 storage managers and opens the browser; tearDown disposes the browser and puts the saved
 * singletons back. Each test acts on the Swing event thread through invokeAndWait, waits for the
 * browser's query thread, reads table columns, and checks the masks table over its own JDBC
 * connections.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.MTDbaseMgr;
import org.renvivel.ohs.phase2.apps.ot.Persistence;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

/**
 * MaskTracker's mask browser (File > Mask Browser of MaskTracker) on the Sybase stand-in, set up as
 * MaskTracker sets up its session: the OT's database settings, MaskTracker's subsystems (its
 * setupSubsystems: persistence configuration, the mask view's adaptors), its storage managers. The masks are in
 * sybase/obrep2/013_ohs_masktracker.sql.
 */
public class MaskBrowserMasksTest {

    /**
     * Each helper opens and closes its own connection to this URL as user ot, separate from the
     * browser's connections.
     */
    private static final String URL = "jdbc:sybase:Tds:localhost:4100/obrep2";

    /**
     * Globals in place before setUp; tearDown puts them back so later test classes see them
     * unchanged.
     */
    private AppConfig savedAppConfig;
    private Config savedConfig;
    private AdaptorFactory savedAdaptors;
    /**
     * Taken just before setupSubsystems, so tearDown restores what was there before that call.
     */
    private IcdVcsCfg savedIcdVcsCfg;
    /**
     * The core AdaptorFactory, a different class from the docview one kept in savedAdaptors; both
     * are saved and restored.
     */
    private org.renvivel.ohs.core.docview.datatrans.AdaptorFactory savedCoreAdaptors;
    private MaskBrowser browser;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        savedAdaptors = AdaptorFactory.getInstance();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        // Database settings are read from the OT's ot-db.cf on the test class path, after the
        // standard keys are set on the new AppConfig.
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        savedIcdVcsCfg = IcdVcsCfg.getCfg();
        savedCoreAdaptors = org.renvivel.ohs.core.docview.datatrans.AdaptorFactory.getInstance();
        // Runs setupSubsystems on a MaskTracker built without its constructor, giving the browser
        // MaskTracker's persistence configuration and adaptors without a login or any windows.
        maskTracker().setupSubsystems();
        Config.getCfg().setUserName(1);
        Persistence.startup();
        Persistence pm = Persistence.getInstance();
        // Both storage managers are registered on the instance that startup just made.
        pm.setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        pm.setStorageManager(Media.PHASE2_DB, new MTDbaseMgr());
        browser = new MaskBrowser();
    }

    @After
    public void tearDown() {
        browser.dispose();
        AdaptorFactory.setInstance(savedAdaptors);
        IcdVcsCfg.setCfg(savedIcdVcsCfg);
        org.renvivel.ohs.core.docview.datatrans.AdaptorFactory.setInstance(savedCoreAdaptors);
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    /** MaskTracker as its start holds it, without the start's login and windows. */
    private static MaskTracker maskTracker() throws Exception {
        // allocateInstance of sun.misc.Unsafe creates an object without running any constructor,
        // so MaskTracker's fields keep their default values; theUnsafe is read by reflection
        // because the class offers no public accessor for it.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object u = unsafe.get(null);
        return (MaskTracker) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, MaskTracker.class);
    }

    private static void sql(String statement) throws Exception {
        Connection con = DriverManager.getConnection(URL, "ot", "ot");
        try {
            con.createStatement().executeUpdate(statement);
        } finally {
            con.close();
        }
    }

    private static String status(long maskId) throws Exception {
        Connection con = DriverManager.getConnection(URL, "ot", "ot");
        try {
            ResultSet rs = con.createStatement().executeQuery("SELECT mask_status FROM masks WHERE mask_id = " + maskId);
            rs.next();
            return rs.getString(1);
        } finally {
            con.close();
        }
    }

    /** Runs a user's step on the event thread, after what the window still has to do. */
    private static void onScreen(Runnable step) throws Exception {
        // invokeAndWait blocks until the step has run on the event thread, after the events
        // already queued there; an exception thrown in the step comes back here wrapped in
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(step);
    }

    private void waitForQuery() throws Exception {
        // The first sleep gives the query thread time to start before isThreadCompleted is polled;
        // the poll gives up after 200 rounds of 50 ms, about ten seconds, without failing the
        // test.
        Thread.sleep(100);
        for (int i = 0; i < 200 && !browser.view_.isThreadCompleted(); i++)
            Thread.sleep(50);
        // The empty step returns only after the events already queued on the event thread have
        // run, so table updates posted by the query are applied before columns are read.
        onScreen(new Runnable() { public void run() { } });
    }

    private void click(final AbstractButton button) throws Exception {
        onScreen(new Runnable() { public void run() { button.doClick(); } });
    }

    private List<Object> column(String name) {
        // Reads the named column of every row from the test thread, using the view's current row
        // count.
        List<Object> values = new ArrayList<Object>();
        for (int r = 0; r < browser.view_.getRows(); r++)
            values.add(browser.view_.getValueAt(r, name));
        return values;
    }

    private int rowOf(int maskId) {
        List<Object> ids = column("Mask ID");
        // Matches on intValue, so the ID column may hold any Number type; an absent mask fails
        // with the full list of listed IDs.
        for (int r = 0; r < ids.size(); r++)
            if (((Number) ids.get(r)).intValue() == maskId)
                return r;
        throw new AssertionError("mask " + maskId + " not listed: " + ids);
    }

    private static Component find(Container c, Class type, String text) {
        // Depth-first search in component order that returns the first match. With text null any
        // component of the type matches; otherwise the component must be an AbstractButton whose
        // text equals text. Returns null when nothing matches.
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component k = c.getComponent(i);
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
                return k;
            if (k instanceof Container) {
                Component f = find((Container) k, type, text);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    /**
     * Queries all masks and checks mask 2011's row, then saves a new status through its detail
     * view and checks that only mask 2011 changed in the database.
     */
    @Test
    public void listsTheMasksAndSavesAMasksNewStatus() throws Exception {
        // sqlStartAction starts the browser's query; waitForQuery then lets its thread fill the
        // table.
        onScreen(new Runnable() { public void run() { browser.view_.sqlStartAction(); } });
        waitForQuery();
        final int row = rowOf(2011);
        assertEquals("M 42 slit mask 2", browser.view_.getValueAt(row, "Mask Name"));
        assertEquals(300104, ((Number) browser.view_.getValueAt(row, "OB ID")).intValue());
        assertFalse("a mask of no OB is not listed", column("Mask ID").contains(Integer.valueOf(2004)));

        // The user picks the mask: its detail view shows it, pending insertion.
        onScreen(new Runnable() { public void run() { browser.view_.setSelectedRow(row); } });
        final MaskDetailView detail = (MaskDetailView) browser.view_.getDetailView();
        Mask mask = (Mask) detail.getObject();
        assertEquals("NAID-0011", mask.getMaskNAID());
        // The first JComboBox in the detail view, found depth first, is taken as the status field.
        final JComboBox status = (JComboBox) find(detail, JComboBox.class, null);
        assertEquals("PendingInsertion", status.getSelectedItem());

        // ... marks it inserted and saves it: its status code is written back.
        onScreen(new Runnable() {
            public void run() {
                status.setSelectedItem("MaskInserted");
                // A FOCUS_LOST event is dispatched as leaving the field would, so listeners that
                // act on focus loss see the new choice before Save is clicked.
                status.dispatchEvent(new FocusEvent(status, FocusEvent.FOCUS_LOST));
            }
        });
        click((JButton) find(detail, JButton.class, "Save"));
        assertEquals(Mask.MASK_INSERTED, status(2011));
        // Mask 2012 keeps its status, which shows that Save wrote only the selected mask.
        assertEquals(Mask.MASK_MANUFACTURED, status(2012));
    }

    /**
     * Storage cabinet: every listed mask has the manufactured status and 2012 is among them.
     * Barcodes are in ascending string order by compareTo, so for example 10012 comes before
     * 10021.
     */
    @Test
    public void storageCabinetListsTheStoredMasksByBarcode() throws Exception {
        click(browser.storageButton);
        waitForQuery();
        List<Object> statuses = column("Mask Status");
        assertTrue(statuses.size() > 0);
        for (Object s : statuses)
            assertEquals(Mask.MASK_MANUFACTURED, s);
        rowOf(2012);
        List<Object> codes = column("Barcode");
        for (int r = 1; r < codes.size(); r++)
            assertTrue(codes.toString(), ((String) codes.get(r - 1)).compareTo((String) codes.get(r)) <= 0);
    }

    /**
     * Instrument cabinet: every listed mask is inserted and rowOf(2013) proves the list is not
     * empty. Slots are compared as ints, so the order is numeric, with 9 before 21.
     */
    @Test
    public void instrumentCabinetListsTheInsertedMasksBySlot() throws Exception {
        click(browser.cabinetButton);
        waitForQuery();
        for (Object s : column("Mask Status"))
            assertEquals(Mask.MASK_INSERTED, s);
        rowOf(2013);
        List<Object> slots = column("Slot Num");
        for (int r = 1; r < slots.size(); r++)
            assertTrue(slots.toString(), ((Number) slots.get(r - 1)).intValue() <= ((Number) slots.get(r)).intValue());
    }

    /**
     * Adds mask 2019 and its OB link and lists it, then deletes its masks row behind the browser's
     * back and selects the row. The detail view gets a Mask with no NAID, and its Save button is
     * disabled.
     */
    @Test
    public void aMaskGoneFromTheDatabaseIsNotShownNorSaved() throws Exception {
        sql("INSERT INTO masks (mask_id, ob_id, ts_index, adp_index, mask_naid, mask_name, bar_code, mask_slot_num,"
            + " mask_status) VALUES (2019, 300104, 1, 9, 'NAID-0019', 'M 42 slit mask 9', '10019', 19, 'Q')");
        // obsblk_masks links the new mask to OB 300104; the first test shows that a mask with no
        // OB is not listed.
        sql("INSERT INTO obsblk_masks (ob_id, mask_id) VALUES (300104, 2019)");
        try {
            onScreen(new Runnable() { public void run() { browser.view_.sqlStartAction(); } });
            waitForQuery();
            final int row = rowOf(2019);
            // Another user removes the mask meanwhile; then this user picks it.
            sql("DELETE FROM masks WHERE mask_id = 2019");
            onScreen(new Runnable() { public void run() { browser.view_.setSelectedRow(row); } });
            MaskDetailView detail = (MaskDetailView) browser.view_.getDetailView();
            assertEquals(null, ((Mask) detail.getObject()).getMaskNAID());
            assertFalse(((JButton) find(detail, JButton.class, "Save")).isEnabled());
        } finally {
            // Only the link is deleted here, because the masks row was already removed inside the
            // try.
            sql("DELETE FROM obsblk_masks WHERE mask_id = 2019");
        }
    }
}
