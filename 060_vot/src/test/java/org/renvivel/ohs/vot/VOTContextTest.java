/*
 * Each test builds the full rich client context from the class path on a new in-memory H2 database
 * and closes it afterwards. The tests fetch beans by name and cast them, so they also fix those
 * names and types. LocalDB.init must be called before the local tables are used. The last test
 * fills the tables by hand with one account, proposal, run, schedule and observation block, then
 * checks the tree that the phase 2 service builds from them.
 */
package org.renvivel.ohs.vot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationManager;
import org.acegisecurity.BadCredentialsException;
import org.acegisecurity.providers.AuthenticationProvider;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.dal.utils.SchedRepComparator;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.dal.user.AccountDAO;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * VOT's application context as VOT's start loads it: sign-in against the accounts of the Sybase
 * stand-in (a wrong password refused), and the local data store it prepares before the window
 * opens.
 */
public class VOTContextTest {

    /**
     * The counter is static, so it keeps counting across the tests of one run and every test gets
     * a new database name: vottest1, vottest2 and so on.
     */
    private static int databases;

    private ClassPathXmlApplicationContext context;

    /** Each test starts the program's context on a local store of its own. */
    @Before
    public void loadContext() {
        // DB_CLOSE_DELAY=-1 keeps an in-memory H2 database alive for as long as the JVM runs, even
        // when no connection is open. The property is set before the context is built so that the
        // context picks it up.
        System.setProperty("local.db.url", "jdbc:h2:mem:vottest" + (++databases) + ";DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        context = new ClassPathXmlApplicationContext("org/renvivel/ohs/vot/ctx/richclient-application-context.xml");
    }

    @After
    public void closeContext() {
        context.close();
        // The property is cleared after the close so that a later test does not reuse this
        // database.
        System.clearProperty("local.db.url");
    }

    @Test
    public void signsInTheDemoUserWithALocalCopyAndRefusesAWrongPassword() throws Exception {
        ((LocalDB) context.getBean("localDB")).init();
        AuthenticationManager manager = (AuthenticationManager) context.getBean("authenticationManager");
        // Sign-in goes through the manager after init, with the demo user and password.
        Authentication auth = manager.authenticate(new UsernamePasswordAuthenticationToken("demo", "demo"));
        assertTrue(auth.isAuthenticated());
        assertEquals("demo", auth.getName());
        // This is checked after sign-in, when the local account store holds demo with id 1.
        assertEquals(Integer.valueOf(1), ((AccountDAO) context.getBean("localAccountDAO")).find("demo").getId());
        // The remote provider is tried on its own. It must throw BadCredentialsException, and the
        // empty catch is the passing case.
        AuthenticationProvider remote = (AuthenticationProvider) context.getBean("remoteDaoAuthenticationProvider");
        try {
            remote.authenticate(new UsernamePasswordAuthenticationToken("demo", "wrong"));
            fail("wrong password accepted");
        } catch (BadCredentialsException expected) {
        }
    }

    @Test
    public void theLocalStoreIsCreatedOnceAndKeptOnTheNextStart() throws Exception {
        LocalDB localDB = (LocalDB) context.getBean("localDB");
        localDB.init();
        JdbcTemplate jdbc = new JdbcTemplate((javax.sql.DataSource) context.getBean("localDataSource"));
        jdbc.update("INSERT INTO obrep2.account (account_id, username) VALUES (7, 'kept')");
        // The second init must leave the table and its row in place; a store rebuilt on every
        // start would lose 'kept'.
        localDB.init();
        List<?> names = jdbc.queryForList("SELECT username FROM obrep2.account", String.class);
        assertTrue(names.contains("kept"));
    }

    /** After sign-in VOT's initUserCommand loads the user's runs; each run's folder holds its OBs. */
    @Test
    public void theRunsOfTheUserAreListedWithTheirObservationBlocks() throws Exception {
        // Only the bean's presence is checked; the command itself is not run.
        assertTrue(context.containsBean("initUserCommand"));
        ((LocalDB) context.getBean("localDB")).init();
        JdbcTemplate db = new JdbcTemplate((javax.sql.DataSource) context.getBean("localDataSource"));
        // The rows form one chain. Account 1 is linked to proposal 10, whose run 100 has schedule
        // 1000. Folder node 1, of type F, belongs to that schedule, and edge 10 puts node 10,
        // which holds OB 7, under it at index 0.
        db.update("INSERT INTO obrep2.account (account_id, username) VALUES (1, 'demo')");
        db.update("INSERT INTO obrep2.proposal (proposal_id, period, title) VALUES (10, 110, 'Orion')");
        db.update("INSERT INTO obrep2.account_proposal (account_id, proposal_id) VALUES (1, 10)");
        db.update("INSERT INTO obrep2.obs_run (run_id, proposal_id, run_code, period) VALUES (100, 10, '110.A-0001(A)', 110)");
        db.update("INSERT INTO obrep2.sched_rep (sched_rep_id, run_id, period, progid, obs_mode, tel, inst, published)"
                + " VALUES (1000, 100, 110, '110.A-0001(A)', 'v', 'UT1', 'FORS2', 1)");
        db.update("INSERT INTO obrep2.sched_node (node_id, node_type, sched_rep_id, name, permission_type) VALUES (1, 'F', 1000, 'run', 'OWNED')");
        db.update("INSERT INTO obrep2.obs_blk (ob_id, item_name, sched_rep_id, status, ob_type, obs_comments, user_comments,"
                + " calibration_req) VALUES (7, 'M42 deep field', 1000, 'A', 'O', '', '', '')");
        db.update("INSERT INTO obrep2.sched_node (node_id, node_type, sched_rep_id, ob_id) VALUES (10, 'O', 1000, 7)");
        db.update("INSERT INTO obrep2.sched_edge (edge_id, node_id, parent_id, edge_index, parent_type) VALUES (10, 10, 1, 0, 'F')");

        Account demo = ((AccountService) context.getBean("localAccountService")).findAccount("demo");
        ObservingRunService runs = (ObservingRunService) context.getBean("localObsRunService");
        List<ObsRun> none = new ArrayList<ObsRun>();
        // Only the runs found for demo are passed; the other three lists are empty.
        SchedTreeModel tree = ((Phase2Service) context.getBean("phase2Service")).buildLocalTreeModel(
                runs.findWithRunsNotDelegatedByUser(demo, true), none, none, none, null,
                SchedRepComparator.Criterion.period, 60);
        assertEquals(1, tree.getChildren().size());
        // The tree has a single top-level child, and that child holds the block as its first
        // child, through the edge.
        SchedTreeModel block = tree.getChildren().get(0).getChildren().get(0);
        assertEquals("M42 deep field", block.getSummaryObsBlock().getName());
        // The status comes back as the stored 'A'.
        assertEquals("A", block.getSummaryObsBlock().getStatus());
    }
}
