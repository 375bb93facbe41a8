/*
 * Tests that a new constraint set written through DbaseHandlerCS stores an instrument-specific
 * extra constraint in its own column. The test swaps in TestCfg as the global Config and extracts
 * the FORS1 80.0 package into a temp directory. It builds the instrument list from that directory
 * and gives FORS1 80.0 one extra constraint mapped to column water_vapour. It prepares the table
 * and the obs_descriptions row, writes, and reads the column back. The finally block undoes each
 * step and restores the saved Config last.
 */
package org.renvivel.ohs.dbase.phase2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * Writing a new constraint set through DbaseHandlerCS in obrep on the database stand-in.
 */
public class DbaseHandlerCSTest {

    /**
     * TestCfg.getUrl returns this for every dbase name, and the test opens its own connection with
     * it, so the handler and the assertion use the same database.
     */
    private static final String URL = "jdbc:sybase:Tds:localhost:4100/obrep";

    /**
     * Installed as the global Config for the test, so persistence code reads these fixed user,
     * database and URL values, and every mode check answers false.
     */
    static class TestCfg extends Config {
        public void initPersistenceObjInfo() { }
        public boolean isOperationsModeId(int userId) { return false; }
        public boolean isCloneModeId() { return false; }
        public String[] folderColumnProperties(Class objType) { return new String[0]; }
        public String getDbUserName() { return "ot"; }
        public String getDbPassword() { return "secret"; }
        public String getUrl(String dbase) { return URL; }
        public String getDbName(String dbase) { return "obrep"; }
        public boolean isUserLevel(Class o) { return true; }
        public void askForAuthentication(Media media) { }
        public int getStartPeriodForIPVersioning() { return 0; }
    }

    @Test
    public void extraConstraintsOfANewConstraintSetAreStored() throws Exception {
        // Config.setCfg is global, so the previous config is kept here and put back in finally.
        Config saved = Config.getCfg();
        Config.setCfg(new TestCfg());
        File dir = java.nio.file.Files.createTempDirectory("cs").toFile();
        Connection con = DriverManager.getConnection(URL, "ot", "secret");
        try {
            InputStream ip = getClass().getResourceAsStream("/ip/FORS1-80.0.zip");
            try {
                ZipUtils.extract(ip, dir.getAbsolutePath(), null, true);
            } finally {
                ip.close();
            }
            InstrumentList.resetInstrumentList();
            InstrumentList.setupInstrumentList(false, null, dir.getAbsolutePath());
            // The FORS1 80.0 constraint list is replaced by this one entry, which maps the
            // WaterVapour property to the string column water_vapour.
            InstrumentConstraintConfig waterVapour = new InstrumentConstraintConfig();
            waterVapour.setName("WaterVapour");
            waterVapour.setDbColumn("water_vapour");
            waterVapour.getMetaData().setBaseType("string");
            InstrumentList.getInstance().getInstrument("FORS1", 80.0f)
                    .setCsConfList(new InstrumentConstraintConfig[] {waterVapour});

            Statement stmt = con.createStatement();
            // Adding the column only if missing and deleting leftover 7402 rows lets the test
            // rerun after an earlier run stopped before its cleanup.
            stmt.executeUpdate("ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS water_vapour VARCHAR(16)");
            stmt.executeUpdate("DELETE FROM constraint_sets WHERE cs_id = 7402");
            stmt.executeUpdate("DELETE FROM obs_descriptions WHERE od_id = 7402");
            // Gives id 7402 the same instrument and version, FORS1 and 80.0, that the extra
            // constraint was attached to above.
            stmt.executeUpdate("INSERT INTO obs_descriptions (od_id, instrument, ipversion) VALUES (7402, 'FORS1', 80.0)");

            ConstraintSet cs = new ConstraintSet();
            cs.setName("cs");
            cs.setWaterVapour("Low");
            DbaseHandlerCS handler = new DbaseHandlerCS();
            handler.setUserId(1);
            handler.write(stmt, 7402, new StorageManager.UnpackedStorableObject(cs));

            ResultSet rs = stmt.executeQuery("SELECT water_vapour FROM constraint_sets WHERE cs_id = 7402");
            // If no row was written, getString fails with an SQLException rather than a failed
            // assertion.
            rs.next();
            assertEquals("Low", rs.getString(1));
        } finally {
            // The rows go before the column is dropped, and the Config is restored only after
            // everything else is undone.
            Statement stmt = con.createStatement();
            stmt.executeUpdate("DELETE FROM constraint_sets WHERE cs_id = 7402");
            stmt.executeUpdate("DELETE FROM obs_descriptions WHERE od_id = 7402");
            stmt.executeUpdate("ALTER TABLE constraint_sets DROP COLUMN IF EXISTS water_vapour");
            con.close();
            InstrumentList.resetInstrumentList();
            FileUtils.deleteDirectory(dir);
            Config.setCfg(saved);
        }
    }
}
