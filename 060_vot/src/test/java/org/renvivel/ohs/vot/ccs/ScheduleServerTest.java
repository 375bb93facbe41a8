/*
 * Loads VOT's application context over its own in-memory database, builds the local schema and
 * inserts a chain of proposal, run, schedule rep and one OB (id 7, status 'A'), so the listener
 * beans can be called directly without any window. Both tests share that context, which is closed
 * after them.
 */
package org.renvivel.ohs.vot.ccs;

import static org.junit.Assert.assertEquals;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The schedule server's commands as the listeners of VOT's context answer them: an OB status
 * event saves the OB with its new status; a request for the next OBs is answered with the OBD of
 * the OBs selected in the runs view (none here: an empty reply).
 */
public class ScheduleServerTest {

    private static ClassPathXmlApplicationContext context;

    private static JdbcTemplate db;

    @BeforeClass
    public static void loadContext() throws Exception {
        // Set before the context is created; a database name different from the other tests' keeps
        // their rows apart.
        System.setProperty("local.db.url", "jdbc:h2:mem:votschedule;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        context = new ClassPathXmlApplicationContext("org/renvivel/ohs/vot/ctx/richclient-application-context.xml");
        ((LocalDB) context.getBean("localDB")).init();
        db = new JdbcTemplate((DataSource) context.getBean("localDataSource"));
        db.update("INSERT INTO obrep2.proposal (proposal_id, period, title) VALUES (10, 110, 'Orion')");
        db.update("INSERT INTO obrep2.obs_run (run_id, proposal_id, run_code, period) VALUES (100, 10, '110.A-0001(A)', 110)");
        // Ids chain each row to the one before: rep 1000 belongs to run 100, which belongs to
        // proposal 10.
        db.update("INSERT INTO obrep2.sched_rep (sched_rep_id, run_id, period, progid, obs_mode, tel, inst, published)"
                + " VALUES (1000, 100, 110, '110.A-0001(A)', 'v', 'UT1', 'FORS2', 1)");
        db.update("INSERT INTO obrep2.obs_blk (ob_id, item_name, sched_rep_id, status, ob_type, obs_comments, user_comments,"
                + " calibration_req) VALUES (7, 'M42 deep field', 1000, 'A', 'O', '', '', '')");
    }

    @AfterClass
    public static void closeContext() {
        context.close();
        System.clearProperty("local.db.url");
    }

    @Test
    public void aStatusEventOfTheScheduleServerSavesTheOBWithItsNewStatus() throws Exception {
        ((EventCommandListener) context.getBean("obStatusListener")).obStatusInfoUpdated("7", "2026-12-12T03:00:00", "STARTED", "");
        // The new status STARTED is stored as code "S".
        assertEquals("S", db.queryForObject("SELECT status FROM obrep2.obs_blk WHERE ob_id = 7", String.class));
    }

    @Test
    public void aRequestForTheNextOBsWithNoneSelectedIsAnsweredEmpty() throws Exception {
        ScriptCommandListener listener = (ScriptCommandListener) context.getBean("nextObsBlocksListener");
        // With 1 and null no OB is selected, so the reply is empty.
        assertEquals("", listener.fetchNextObsBlocks(1, null));
        // in the server's off-line mode VOT sends nothing either
        assertEquals("", listener.fetchNextObsBlocks(Integer.MAX_VALUE, Boolean.TRUE));
    }
}
