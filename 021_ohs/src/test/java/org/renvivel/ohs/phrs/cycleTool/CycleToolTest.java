/*
 * Checks that cycles round-trip through the Phase 1 storage manager, and that the cycle label/id
 * conversion and the tool window behave as expected. The one-time setup wires the configuration,
 * tables, storage manager and object factory. Each test then reads cycles through the `cycle`
 * helper. Tests that write to cycle 2 restore its step id of 10 in a `finally` block, because
 * later tests expect that value.
 */
package org.renvivel.ohs.phrs.cycleTool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.CycleConvertType;

/**
 * CycleTool's cycles in the Phase 1 database (the stand-in, with CycleTool's own settings), read
 * and stored through the Phase 1 storage manager as its Edit cycle and Change status actions do.
 */
public class CycleToolTest {

    /**
     * Runs once before every test; the table definition reads its database and owner from
     * OHSConfig after CycleTool's configurations are read and the persistence config is installed.
     */
    @BeforeClass
    public static void cycleToolStorage() throws Exception {
        CycleTool.readCfgs();
        Config.setCfg(new MyPersistCfg());
        OHSConfig cfg = OHSConfig.getInstance();
        Phase1SelectStmt.definePhase1TableDb(cfg.getValue("phrs.phase1.database"),
                                             cfg.getValue("phrs.phase1.owner"));
        PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        ObjectFactory.setFactory(new ObjectFactory());
    }

    /**
     * Maps the table id to the unique id through the current persistence config, then fetches a
     * Cycle from the Phase 1 manager; for example, id 1 gives P67.
     */
    private static Cycle cycle(long id) throws Exception {
        return (Cycle) OpcDbaseMgr.getInstance().getObj(
            Config.getCfg().tableToUniqueId(id, Cycle.class), Cycle.class);
    }

    @Test(timeout = 30000)
    public void aCycleIsReadWithItsOfferedInstrumentsAndProperties() throws Exception {
        Cycle p67 = cycle(1);
        assertEquals("P67", p67.getLabel());
        assertEquals(67, p67.getPeriod());
        // Instruments are looked up per telescope key, so UT1 and VLTI each give their own list.
        assertArrayEquals(new String[] { "FORS1" }, p67.getInstruments("UT1"));
        assertArrayEquals(new String[] { "MIDI" }, p67.getInstruments("VLTI"));
        assertArrayEquals(new String[] { "DE", "FR", "IT" }, p67.getCountries());
        assertArrayEquals(new String[] { "UT1-UT2", "UT3-UT4" }, p67.getBaselines("MIDI"));
    }

    /** The step is a column of the cycle; the countries one of its properties, all stored in one batch. */
    @Test(timeout = 30000)
    public void aChangedStepAndCountriesAreStored() throws Exception {
        Cycle p68 = cycle(2);
        assertEquals(10, p68.getStepId());
        // Both changes go into a single `updateObj` call, so one store writes the column and the
        // property together.
        p68.setStepId(9);
        p68.setCountries(new String[] { "AT", "CH" });
        OpcDbaseMgr.getInstance().updateObj(p68, Cycle.class);
        try {
            Cycle stored = cycle(2);
            assertEquals(9, stored.getStepId());
            assertArrayEquals(new String[] { "AT", "CH" }, stored.getCountries());
        } finally {
            // Puts the step back to 10 even when an assertion fails, because other tests read
            // cycle 2 expecting that value.
            p68.setStepId(10);
            OpcDbaseMgr.getInstance().updateObj(p68, Cycle.class);
        }
    }

    /** A stored property the cycle does not refresh is written back as it was read. */
    @Test(timeout = 30000)
    public void aCycleWithAPropertyItDoesNotRefreshIsStored() throws Exception {
        // Opens a direct JDBC connection with empty credentials so a row can be added behind the
        // storage manager's back.
        Connection con = DriverManager.getConnection(Config.getCfg().getUrl(null), "", "");
        String table = Phase1SelectStmt.cyclePropertiesTable.get();
        // The row holds cycle id 2, the key and the value "12", in that column order.
        PreparedStatement insert = con.prepareStatement("INSERT INTO " + table + " VALUES (?, ?, ?)");
        insert.setInt(1, 2);
        insert.setString(2, "proprietaryTimes");
        insert.setString(3, "12");
        insert.executeUpdate();
        try {
            Cycle p68 = cycle(2);
            p68.setStepId(9);
            OpcDbaseMgr.getInstance().updateObj(p68, Cycle.class);
            assertEquals(9, cycle(2).getStepId());
        } finally {
            // Removes the extra row and closes the connection before restoring the step. That way
            // the final `updateObj` stores cycle 2 without the property.
            PreparedStatement delete = con.prepareStatement(
                "DELETE FROM " + table + " WHERE cycle_id = ? AND cycle_key = ?");
            delete.setInt(1, 2);
            delete.setString(2, "proprietaryTimes");
            delete.executeUpdate();
            con.close();
            Cycle p68 = cycle(2);
            p68.setStepId(10);
            OpcDbaseMgr.getInstance().updateObj(p68, Cycle.class);
        }
    }

    /**
     * The cycles' conversion, when its first load fails (the database out of reach), loads them
     * at its next conversion and gives the cycle's label.
     */
    @Test(timeout = 30000)
    public void aCycleConversionAfterAFailedLoadLoadsTheCycles() throws Exception {
        // Nulls the four static caches by reflection, so the conversion starts as if it had never
        // loaded.
        for (String name : new String[] { "cycleIdToLabelMap", "cycleLabelToIdMap", "cycleIdArray", "cycleLabelArray" }) {
            Field loaded = CycleConvertType.class.getDeclaredField(name);
            loaded.setAccessible(true);
            loaded.set(null, null);
        }
        Config cfg = Config.getCfg();
        // Only the URL is overridden, so the load in the constructor cannot reach the database.
        Config.setCfg(new MyPersistCfg() {
            public String getUrl(String cls) {
                return "jdbc:unreachable:phase1";
            }
        });
        CycleConvertType convert;
        try {
            convert = new CycleConvertType();
        } finally {
            // Restores the real config even if the constructor throws, so the later conversions
            // can reach the database.
            Config.setCfg(cfg);
        }
        // The first conversion after the failed load must fetch the cycles itself: id 1 gives
        // "P67" and "P68" gives id 2.
        assertEquals("P67", convert.fromDatabaseData(Integer.valueOf(1)));
        assertEquals(Integer.valueOf(2), convert.toDatabaseData("P68"));
    }

    /** The window's title names the tool's version (the cycletool-version resource). */
    @Test(timeout = 60000)
    public void theWindowTitleNamesTheVersion() throws Exception {
        CycleToolDbWin win = new CycleToolDbWin();
        try {
            // The title is passed as the message, so a failure shows the actual title; the
            // expected prefix ends with two spaces.
            assertTrue(win.getTitle(), win.getTitle().startsWith("cycletool 1.6  "));
        } finally {
            // Disposes of the window even when the assertion fails.
            win.dispose();
        }
    }
}
