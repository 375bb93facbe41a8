/*
 * Inserts three schedules and their items straight over JDBC, with two schedules for user 911 and
 * one for user 912. It then checks that DBQueueLister returns only the logged-in user's queues
 * with item counts. tearDown deletes those rows by id before restoring the global configuration
 * objects.
 */
package org.renvivel.ohs.ot.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.ot.MyPersistCfg;
import org.renvivel.ohs.persistence.Config;

/**
 * DBQueueLister against the OT's repository on the Sybase stand-in: one summary per queue of
 * the logged-in user, its items counted, queues without items listed with size 0.
 */
public class DBQueueListerTest {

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
        // Loading the driver class registers it with DriverManager, which the later getConnection
        // calls need.
        Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
        Connection conn = DriverManager.getConnection(URL, "ot", "ot");
        Statement st = conn.createStatement();
        // 9101 gets two items, 9102 none and 9103 (user 912) one; rows are inserted by id in the
        // 9101 to 9103 range so tearDown can remove exactly them.
        st.executeUpdate("INSERT INTO schedules (sch_id, user_id, item_name, item_description) VALUES "
            + "(9101, 911, 'A night', 'two OBs'), (9102, 911, 'B empty', 'no OBs'), "
            + "(9103, 912, 'C other', 'another user')");
        st.executeUpdate("INSERT INTO schedule_items (sch_id, ob_id, sequence) VALUES "
            + "(9101, 1, 1), (9101, 2, 2), (9103, 3, 1)");
        conn.close();
    }

    @After
    public void tearDown() throws Exception {
        Connection conn = DriverManager.getConnection(URL, "ot", "ot");
        Statement st = conn.createStatement();
        // Items are deleted before the schedules they belong to.
        st.executeUpdate("DELETE FROM schedule_items WHERE sch_id IN (9101, 9102, 9103)");
        st.executeUpdate("DELETE FROM schedules WHERE sch_id IN (9101, 9102, 9103)");
        conn.close();
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    @Test
    public void listsTheUsersQueuesWithTheirSizes() throws Exception {
        // As user 911 the lister returns 9101 with 2 items and 9102 with 0, in that order; 9103
        // belongs to user 912 and is left out.
        Config.getCfg().setUserName(911);
        QueueSummary[] queues = DBQueueLister.read();
        assertEquals(2, queues.length);
        assertEquals(9101, queues[0].getId());
        assertEquals(2, queues[0].getSize());
        assertEquals(9102, queues[1].getId());
        assertEquals(0, queues[1].getSize());
    }
}
