/*
 * Reads queues from the obrep2 schedules table with DbaseHandlerQueueCopyOf. The first test
 * deletes id 7299 and expects ObjectNotFoundException. The second inserts a schedule row without a
 * description, builds on the same connection the temporary items table the read expects, and
 * checks that the name comes from item_name while the description stays null. It also swaps in a
 * configuration that maps Queue to schedules and restores the previous one in finally.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * A queue read through DbaseHandlerQueueCopyOf from the obrep2 schedules on the database stand-in:
 * a queue that is not stored is refused, one stored without a description is read.
 */
public class DbaseHandlerQueueCopyOfTest {

    @Test
    public void aQueueThatIsNotStoredIsNotFound() throws Exception {
        ObjectFactory.setFactory(new ObjectFactory());
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "secret");
        try {
            // Deleting first makes sure id 7299 is absent even if an earlier run stored it.
            con.createStatement().executeUpdate("DELETE FROM schedules WHERE sch_id = 7299");
            new DbaseHandlerQueueCopyOf().read(con.createStatement(), 7299);
            fail("a queue that is not stored was read");
        } catch (ObjectNotFoundException e) {
            assertEquals("Object not found in database", e.getMessage());
        } finally {
            con.close();
        }
    }

    @Test
    public void aQueueWithNoDescriptionIsRead() throws Exception {
        ObjectFactory.setFactory(new ObjectFactory());
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "secret");
        Config saved = Config.getCfg();
        // Replaces the empty initPersistenceObjInfo of TestCfg with a single entry that maps Queue
        // to the schedules table, keyed on sch_id.
        Config.setCfg(new MaskQueueManagerTest.TestCfg() {
            public void initPersistenceObjInfo() {
                objCfgPersistence.put(Queue.class, new ObjConfigPersistence(Queue.class, new String[] { "sch_id" }, "schedules", "queue", 8));
            }
        });
        try {
            con.createStatement().executeUpdate("DELETE FROM schedules WHERE sch_id = 7298");
            con.createStatement().executeUpdate("INSERT INTO schedules (sch_id, user_id, item_name, schedule_type)"
                    + " VALUES (7298, 1, 'No description', 'Q')");
            // The temporary items table that the OT and MaskTracker create on their connection.
            con.createStatement().executeUpdate("create table #tmp_schedule_items (sch_id int not null, ob_id int not null,"
                    + " sequence int not null, start_time int not null, end_time int not null, rank varchar(255) default '')");
            // A table whose name starts with # is seen only on the connection that created it, so
            // the read uses a statement from that same connection.
            Queue q = (Queue) new DbaseHandlerQueueCopyOf().read(con.createStatement(), 7298).getObject();
            assertEquals("No description", q.getName());
            assertNull(q.getDescription());
        } finally {
            con.createStatement().executeUpdate("DELETE FROM schedules WHERE sch_id = 7298");
            con.close();
            Config.setCfg(saved);
        }
    }
}
