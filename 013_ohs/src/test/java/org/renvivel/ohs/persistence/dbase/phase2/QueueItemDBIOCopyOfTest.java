/*
 * Exercises the write, read, update and removeQueueItems methods of QueueItemDBIOCopyOf against
 * obrep2 for queue 71. Before each test the queue's items and OBs 7101 to 7103 are cleared and OBs
 * 7101 and 7102 inserted; 7103 is never inserted, so its items stand for those of a block that is
 * gone. After each test the same rows are removed and the connection is closed. The pool test
 * swaps the global Config and ConnectionPool settings and restores both in finally.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.dfs.phase2.QueueItem;
import org.renvivel.ohs.persistence.Config;

/**
 * The items of a queue as DbaseHandlerQueue saves and reloads them (obrep2 schedule_items on the
 * database stand-in): a write stores the list order as the sequence, a read gives the items back
 * in sequence order and leaves out those whose observation block is gone.
 */
public class QueueItemDBIOCopyOfTest {

    private static final String URL = "jdbc:sybase:Tds:localhost:4100/obrep2";

    /**
     * Queue id used by every test; QUEUE + 1 is read as a queue with no items.
     */
    private static final long QUEUE = 71;

    private Connection con;

    private Statement stmt;

    @Before
    public void open() throws Exception {
        con = DriverManager.getConnection(URL, "ot", "secret");
        stmt = con.createStatement();
        stmt.executeUpdate("DELETE FROM schedule_items WHERE sch_id = " + QUEUE);
        stmt.executeUpdate("DELETE FROM obs_blocks WHERE ob_id IN (7101, 7102, 7103)");
        stmt.executeUpdate("INSERT INTO obs_blocks (ob_id, type) VALUES (7101, 'O')");
        // Two blocks of types O and C whose items the tests write and read back.
        stmt.executeUpdate("INSERT INTO obs_blocks (ob_id, type) VALUES (7102, 'C')");
    }

    @After
    public void close() throws Exception {
        stmt.executeUpdate("DELETE FROM schedule_items WHERE sch_id = " + QUEUE);
        stmt.executeUpdate("DELETE FROM obs_blocks WHERE ob_id IN (7101, 7102, 7103)");
        con.close();
    }

    /**
     * Builds an item for QUEUE with rank A; the sequence given here does not come back, since
     * write stores the list position.
     */
    private static QueueItem item(int obId, int sequence, int start, int end) {
        QueueItem qi = new QueueItem(obId, QUEUE, sequence, "A");
        qi.setStartTime(start);
        qi.setEndTime(end);
        return qi;
    }

    private static List<QueueItem> listOf(QueueItem qi) {
        List<QueueItem> list = new ArrayList<QueueItem>();
        list.add(qi);
        return list;
    }

    @Test
    public void aSavedItemComesBackWithItsTimesAndItsPlaceInTheList() throws Exception {
        // Sequence 9 is passed, but the item is first in the list, so it reads back as 0.
        QueueItemDBIOCopyOf.write(stmt, QUEUE, listOf(item(7102, 9, 300, 400)));

        List<QueueItem> read = QueueItemDBIOCopyOf.read(stmt, QUEUE);
        assertEquals(1, read.size());
        assertEquals(Integer.valueOf(7102), read.get(0).getObId());
        assertEquals(0, read.get(0).getSequence());
        assertEquals(300, read.get(0).getStartTime());
        assertEquals(400, read.get(0).getEndTime());
    }

    @Test
    public void itemsOfMissingBlocksAreLeftOutAndUpdateReplacesTheList() throws Exception {
        // 7103 has no obs_blocks row, so its stored item is left out on read; update then replaces
        // the queue's items with one for 7101.
        QueueItemDBIOCopyOf.write(stmt, QUEUE, listOf(item(7103, 0, 0, 0)));
        assertEquals(0, QueueItemDBIOCopyOf.read(stmt, QUEUE).size());

        QueueItemDBIOCopyOf.update(stmt, QUEUE, listOf(item(7101, 0, 0, 0)));
        List<QueueItem> read = QueueItemDBIOCopyOf.read(stmt, QUEUE);
        assertEquals(1, read.size());
        assertEquals(Integer.valueOf(7101), read.get(0).getObId());
        assertEquals(0, QueueItemDBIOCopyOf.read(stmt, QUEUE + 1).size());
    }

    /**
     * Shuts the global pool down and sets the properties the next pool is built from, size and
     * timeout given as strings.
     */
    private static void newPool(String size, String timeout) {
        ConnectionPool.shutdown();
        Properties p = new Properties();
        p.put("conn.pool.size", size);
        p.put("conn.pool.timeout", timeout);
        ConnectionPool.setInitProperties(p);
    }

    @Test
    public void removingItemsTwiceWorksOnAPoolOfOneConnection() throws Exception {
        Config savedCfg = Config.getCfg();
        Config.setCfg(new MaskQueueManagerTest.TestCfg());
        QueueItemDBIOCopyOf.setObrepDbName("obrep2");
        // With a single pooled connection, the second removal can run only if the first gave the
        // connection back.
        newPool("1", "0");
        try {
            // The temporary items live on the pool's one connection, as in the OT.
            Connection pooled = ConnectionPool.getPool().acquireConnection(URL, "mt", "secret");
            pooled.createStatement().executeUpdate("create table #tmp_schedule_items (sch_id int, ob_id int)");
            ConnectionPool.getPool().releaseConnection(pooled);

            // The removals run on a daemon thread joined for at most ten seconds, so a removal
            // stuck waiting for a connection fails the assertion instead of hanging the run.
            final boolean[] done = new boolean[1];
            Thread remove = new Thread() {
                public void run() {
                    try {
                        QueueItemDBIOCopyOf.removeQueueItems(QUEUE, new Integer[] {7101});
                        QueueItemDBIOCopyOf.removeQueueItems(QUEUE, new Integer[] {7102});
                        done[0] = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            remove.setDaemon(true);
            remove.start();
            remove.join(10000);
            assertTrue("the second removal gets the pooled connection", done[0]);
        } finally {
            Config.setCfg(savedCfg);
            // Back to 20 connections and a timeout of 60000 for the tests that follow.
            newPool("20", "60000");
        }
    }

    @Test
    public void anEmptyListWritesNothing() throws Exception {
        // Both an empty list and null are accepted, and neither stores an item.
        QueueItemDBIOCopyOf.write(stmt, QUEUE, new ArrayList<QueueItem>());
        QueueItemDBIOCopyOf.write(stmt, QUEUE, null);
        assertEquals(0, QueueItemDBIOCopyOf.read(stmt, QUEUE).size());
    }
}
