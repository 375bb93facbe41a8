/*
 * Runs MaskQueueManager.setMaskRowStatus against the obrep2 masks table under a TestCfg installed
 * once for the class, then reads each bar code's mask_status on a new connection to see what
 * changed. One test registers a listener around the call and checks it was told once, with the new
 * status; the other puts bar code -99 in the list and checks that its row keeps NO_MASK while the
 * other listed mask is updated. The other database tests of this package use TestCfg too.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.MaskStatusListener;
import org.renvivel.ohs.persistence.Media;

/**
 * MaskTracker's change of mask state: MaskQueueManager gives the masks with the listed bar codes
 * a new status in the obrep2 masks table (never the dummy mask) and tells the mask listeners.
 */
public class MaskQueueManagerTest {

    /**
     * Every test reaches this one URL; getUrl in TestCfg returns it whatever database is named.
     */
    private static final String URL = "jdbc:sybase:Tds:localhost:4100/obrep2";

    /** The persistence configuration of a MaskTracker session on the database stand-in. */
    static class TestCfg extends Config {
        /**
         * Registers no persistence entries; tests that need one override this method.
         */
        public void initPersistenceObjInfo() { }
        /**
         * Every user id counts as standard mode and none as operations, engineering or visitor
         * mode, and clone mode is off.
         */
        public boolean isOperationsModeId(int userId) { return false; }
        public boolean isStandardModeId(int userId) { return true; }
        public boolean isEngineeringModeId(int userId) { return false; }
        public boolean isVisitorModeId(int userId) { return false; }
        public boolean isCloneModeId() { return false; }
        public String[] folderColumnProperties(Class objType) { return new String[0]; }
        /**
         * The login returned here is used for connections made through this configuration.
         */
        public String getDbUserName() { return "mt"; }
        public String getDbPassword() { return "secret"; }
        public String getUrl(String dbase) { return URL; }
        public String getDbName(String dbase) { return "obrep2"; }
        public boolean isUserLevel(Class o) { return true; }
        public void askForAuthentication(Media media) { }
        public int getStartPeriodForIPVersioning() { return 0; }
    }

    /**
     * Installed once, before any test of the class runs.
     */
    @BeforeClass
    public static void configure() {
        Config.setCfg(new TestCfg());
    }

    /**
     * Reads one row's mask_status on a fresh connection closed in finally; the bar code is
     * expected to exist, as the result of next is not checked.
     */
    private static String status(String barCode) throws SQLException {
        Connection con = DriverManager.getConnection(URL, "mt", "secret");
        try {
            ResultSet rs = con.createStatement().executeQuery(
                    "SELECT mask_status FROM masks WHERE bar_code = '" + barCode + "'");
            rs.next();
            return rs.getString(1);
        } finally {
            con.close();
        }
    }

    @Test
    public void listedMasksGetTheNewStatusAndListenersAreTold() throws Exception {
        final List<String> told = new ArrayList<String>();
        MaskStatusListener l = new MaskStatusListener() {
            public void maskPropertyChange(MaskEvent evt) {
                told.add(evt.getValue());
            }
        };
        // Removed again in finally, so a failing call cannot leave the listener registered for the
        // next test.
        MaskQueueManager.addMaskListener(l);
        try {
            Vector<String> ids = new Vector<String>();
            ids.add("10001");
            ids.add("10002");
            MaskQueueManager.setMaskRowStatus(ids, Mask.PENDING_INSERTION, "DUMMY");
        } finally {
            MaskQueueManager.removeMaskStatusListener(l);
        }
        assertEquals(Mask.PENDING_INSERTION, status("10001"));
        assertEquals(Mask.PENDING_INSERTION, status("10002"));
        assertEquals("a mask not listed keeps its status", Mask.MASK_MANUFACTURED, status("10005"));
        // Two masks change but one event arrives, carrying the new status.
        assertEquals(1, told.size());
        assertEquals(Mask.PENDING_INSERTION, told.get(0));
    }

    @Test
    public void theDummyMaskKeepsItsStatus() throws Exception {
        Vector<String> ids = new Vector<String>();
        ids.add("-99");
        ids.add("10003");
        MaskQueueManager.setMaskRowStatus(ids, Mask.MASK_INSERTED, "DUMMY");
        assertEquals(Mask.NO_MASK, status("-99"));
        assertEquals(Mask.MASK_INSERTED, status("10003"));
    }
}
