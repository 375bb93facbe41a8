/*
 * Calls DBUtil.updateOBs with a comment but no status, then reads the obs_blocks row back over
 * plain JDBC to check that the comment was written and the status kept. tearDown empties the
 * comment of OB 300101 again and restores the global configuration objects.
 */
package org.renvivel.ohs.ot.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.ot.MyPersistCfg;
import org.renvivel.ohs.persistence.Config;

/**
 * DBUtil against the OT's repository on the Sybase stand-in: the OB updates the OT's dialogs make.
 */
public class DBUtilTest {

    private static final String URL = "jdbc:sybase:Tds:localhost:4100/obrep";

    private AppConfig savedAppConfig;
    private Config savedConfig;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/ot/config/ot-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
    }

    @After
    public void tearDown() throws Exception {
        Connection conn = DriverManager.getConnection(URL, "ot", "ot");
        // The comment is reset so the row reads as before for other tests.
        conn.createStatement().executeUpdate("UPDATE obs_blocks SET obsComments = '' WHERE ob_id = 300101");
        conn.close();
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    @Test
    public void storesACommentGivenWithoutAStatus() throws Exception {
        // The OB is named by the unique id tableToUniqueId derives from table id 300101 and the
        // ObservationBlock class; the status argument is null.
        DBUtil.updateOBs(new long[] {Config.getCfg().tableToUniqueId(300101, org.renvivel.ohs.dfs.ObservationBlock.class)},
            null, "seeing too poor", null);
        Connection conn = DriverManager.getConnection(URL, "ot", "ot");
        Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery("SELECT obsComments, status FROM obs_blocks WHERE ob_id = 300101");
        rs.next();
        // Trailing blanks the column may hold are trimmed before comparing.
        assertEquals("seeing too poor", rs.getString(1).trim());
        // With no status given, the row keeps its status "A".
        assertEquals("A", rs.getString(2));
        conn.close();
    }
}
