/*
 * Replays the OT's session. Logging user 1 in through the Phase 1 storage manager comes first;
 * DBQueueLister then lists that user's queues from Config's user name. Once the temporary tables
 * exist and Persistence runs with the Phase 2 manager, queue 101 is loaded as a Queue object and
 * its items are queried through the browser engine. Config and AppConfig are global, so setUp
 * installs new ones and tearDown puts the saved ones back.
 */
package org.renvivel.ohs.ot.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dbase.QueueManager;
import org.renvivel.ohs.dbase.phase2.OTDbaseMgr;
import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.ot.MyPersistCfg;
import org.renvivel.ohs.ot.Persistence;
import org.renvivel.ohs.ot.dbb.BrowserConfig;
import org.renvivel.ohs.ot.util.DBQueueLister;
import org.renvivel.ohs.ot.util.QueueSummary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * The OT's session as ot.gui.OT runs it on its shipped settings (config/ot-db.cf) and the rows of
 * the Sybase stand-in: user 1 logs in, the main window's list of queues, and a queue opened as its
 * view shows it (its items copied to the session's #tmp_schedule_items, read back joined to the
 * observation blocks).
 */
public class OTQueuesTest {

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
        ObjectFactory.setFactory(new ObjectFactory());
    }

    @After
    public void tearDown() {
        AppConfig.setAppConfig(savedAppConfig);
        Config.setCfg(savedConfig);
    }

    @Test
    public void userLogsInListsQueuesAndOpensOneWithItsObservationBlocks() throws Exception {
        // OT.createStorageManager builds the same Phase 1 manager the OT uses.
        StorageManager phase1 = OT.createStorageManager(Media.PHASE1_DB);
        // Config's user name decides whose queues DBQueueLister reads; the manager's user id
        // decides whose password loginUser checks, so both are set to 1.
        Config.getCfg().setUserName(1);
        phase1.setUserId(1);
        assertTrue(phase1.loginUser("smithpw"));

        // Two queues come back for user 1: queue 101 with 3 items first, then one with a single
        // item.
        QueueSummary[] queues = DBQueueLister.read();
        assertEquals(2, queues.length);
        assertEquals(101, queues[0].getId());
        assertEquals(3, queues[0].getSize());
        assertEquals(1, queues[1].getSize());

        // The temporary tables are created before Persistence starts, and the Phase 2 manager is
        // set before the queue is loaded.
        QueueManager.createTmpTables();
        Persistence.startup();
        ObjectManager om = Persistence.getInstance();
        om.setStorageManager(Media.PHASE2_DB, new OTDbaseMgr());
        // tableToUniqueId turns the table id 101 plus the Queue class into the unique id that
        // getBusObj looks the object up by.
        long queueId = Config.getCfg().tableToUniqueId(queues[0].getId(), Queue.class);
        Queue queue = (Queue) om.getBusObj(Media.DBASE, queueId, Queue.class);
        assertEquals("UT1", queue.getTelescope());
        assertEquals(3, queue.getSize());

        DbbSqlEngine engine = BrowserConfig.getEngine();
        // This chunk keeps only rows of si_tmp whose sch_id equals 101; the value is given as
        // text, and Integer.class sets its type.
        DbbSqlChunk itemsOfQueue = new DbbSqlChunk(BrowserConfig.si_tmp, "sch_id", new DbbSqlOperator("="), Integer.class);
        itemsOfQueue.setValue("101");
        DbbSqlQueryChunks chunks = new DbbSqlQueryChunks();
        // Two columns, the OB id and its name, sorted by the sequence column of si_tmp, so the
        // rows come in queue order.
        chunks.columns = new DbbSqlChunk[] {
            new DbbSqlChunk(BrowserConfig.si_tmp, "ob_id", "OB ID"),
            new DbbSqlChunk(BrowserConfig.ob, "item_name", "OB Name") };
        chunks.rows = new DbbSqlChunk[] {itemsOfQueue};
        chunks.sort = new DbbSqlChunk[] {new DbbSqlChunk(BrowserConfig.si_tmp, "sequence", "sequence")};
        DbbQuery query = engine.startQuery(chunks);
        // 10 is more than the 3 rows expected, so a single readRows gets them all.
        query.setNumOfRowsToGet(10);
        query.readRows();
        Vector rows = query.getResult().getDataVector();
        query.close();
        assertEquals(3, rows.size());
        // Each row is an Object[] in column order; the id goes through Number so any numeric class
        // the driver returns passes.
        assertEquals(300101, ((Number) ((Object[]) rows.get(0))[0]).intValue());
        assertEquals("NGC 253 MOS", ((Object[]) rows.get(0))[1]);
        assertEquals("Fornax A MOS", ((Object[]) rows.get(1))[1]);
        assertEquals("NGC 1232 imaging", ((Object[]) rows.get(2))[1]);
    }
}
