/*
 * Checks DBQueueLister.read against queue rows in the obrep2 database, with the AppConfig and
 * Config globals replaced for each test and put back afterwards. The logged-in user is set through
 * Config's user name, and that decides whose queues come back: user 1's existing queues, user 7's
 * queues inserted by a test, or every user's queues for 0. Rows a test inserts use sch_id 9201 to
 * 9203 and are deleted after each test, so every run starts from the same rows.
 */
package org.renvivel.ohs.phase2.apps.ot.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;

/**
 * The OT's queue lister on the OT's repository (obrep2 on the Sybase stand-in), set up as the OT
 * sets up its persistence: the logged-in user's queues with the number of their OBs.
 */
public class DBQueueListerTest {

    private static final String URL = "jdbc:sybase:Tds:localhost:4100/obrep2";

    /**
     * The process-wide configurations found before the test, restored in tearDown so that other
     * tests see them unchanged.
     */
    private AppConfig savedAppConfig;
    private Config savedConfig;

    @Before
    public void setUp() throws Exception {
        savedAppConfig = AppConfig.getAppConfig();
        savedConfig = Config.getCfg();
        // Follows the OT's own order: the new AppConfig is installed, then given the standard keys
        // and the database file from ot-db.cf, and only then is MyPersistCfg set as the Config.
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        cfg.setStandardOHSKeys("config");
        cfg.setupDbDirectConfig("", new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()));
        Config.setCfg(new MyPersistCfg());
        // Loads the Sybase JDBC driver class so that DriverManager can open the jdbc:sybase URLs
        // used here.
        Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
    }

    @After
    public void tearDown() throws Exception {
        Connection conn = DriverManager.getConnection(URL, "ot", "ot");
        Statement st = conn.createStatement();
        // Item rows are deleted before their schedules, the reverse of the insert order. The
        // deletes run even after a test that inserted nothing.
        st.executeUpdate("DELETE FROM schedule_items WHERE sch_id IN (9201, 9202, 9203)");
        st.executeUpdate("DELETE FROM schedules WHERE sch_id IN (9201, 9202, 9203)");
        conn.close();
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    private static void putQueuesOfUsers7And8() throws Exception {
        Connection conn = DriverManager.getConnection(URL, "ot", "ot");
        Statement st = conn.createStatement();
        // User 7 gets 9201 with no OBs and 9202 with one; user 8 gets 9203 with one, which user 7
        // must not see.
        st.executeUpdate("INSERT INTO schedules (sch_id, user_id, item_name, item_description) VALUES "
            + "(9201, 7, 'A empty', 'no OBs yet'), (9202, 7, 'B night', 'one OB'), "
            + "(9203, 8, 'A other', 'another user')");
        st.executeUpdate("INSERT INTO schedule_items (sch_id, ob_id, sequence) VALUES "
            + "(9202, 300101, 0), (9203, 300102, 0)");
        conn.close();
    }

    @Test
    public void listsTheQueuesOfTheLoggedInUser() throws Exception {
        // In the existing rows, user 1 owns queues 101 (two OBs) and 102 (one OB), and they are
        // read in that order.
        Config.getCfg().setUserName(1);
        QueueSummary[] queues = DBQueueLister.read();
        assertEquals(2, queues.length);
        assertEquals(101, queues[0].getId());
        assertEquals(2, queues[0].getSize());
        assertEquals(102, queues[1].getId());
        assertEquals(1, queues[1].getSize());
    }

    @Test
    public void queuesWithoutOBsComeLastWithSizeZeroAndOtherUsersQueuesAreLeftOut() throws Exception {
        putQueuesOfUsers7And8();
        Config.getCfg().setUserName(7);
        QueueSummary[] queues = DBQueueLister.read();
        assertEquals(2, queues.length);
        // 9202 comes first even though 9201 has the lower id and the earlier name, because a queue
        // with OBs goes before one without.
        assertEquals(9202, queues[0].getId());
        assertEquals(1, queues[0].getSize());
        assertEquals(9201, queues[1].getId());
        assertEquals(0, queues[1].getSize());
    }

    @Test
    public void theSuperUserListsTheQueuesOfEveryUser() throws Exception {
        putQueuesOfUsers7And8();
        // Id 0 lists every user's queues. The check is only on membership and on the empty queue's
        // place, because the full order also depends on the existing rows.
        Config.getCfg().setUserName(0);
        java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
        for (QueueSummary queue : DBQueueLister.read())
            ids.add(Integer.valueOf(queue.getId()));
        assertTrue(ids.containsAll(java.util.Arrays.asList(101, 102, 9201, 9202, 9203)));
        // the queue without OBs after those with OBs
        assertTrue(ids.indexOf(9201) > ids.indexOf(9203) && ids.indexOf(9201) > ids.indexOf(102));
    }
}
