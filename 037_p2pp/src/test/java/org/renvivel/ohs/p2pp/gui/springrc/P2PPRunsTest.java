/*
 * Tests how the local observing-run service picks a user's runs and how the phase 2 service builds
 * the runs tree from them, using a local store filled by hand. loadContext creates the Spring
 * context without refreshing it and points the local database URL at a named in-memory database
 * before the refresh. It then initialises the local DB and inserts two accounts, two proposals,
 * three runs with their schedule reports, and one permission that delegates other's run to demo.
 * Both tests read the two accounts it looks up. The tree test depends on the store keeping its
 * state between loads: folders made by the first load must be found again by later ones.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.dal.utils.DecryptingPlaceholderConfigurer;
import org.renvivel.ohs.dal.utils.SchedRepComparator;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.user.Account;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The user's runs as P2PP's context reads them from the local data store after sign-in: owned
 * runs through the proposals assigned to the account, runs delegated through permissions, only
 * published reports; and the runs tree, one folder per run, kept between loads.
 */
public class P2PPRunsTest {

    /**
     * Built once for the class, shared by both tests and closed after them.
     */
    private static ClassPathXmlApplicationContext context;

    private static Account demo;

    private static Account other;

    @BeforeClass
    public static void loadContext() throws Exception {
        // The false argument stops the context from refreshing here, so the placeholder configurer
        // added below is registered before any bean definition is resolved.
        context = new ClassPathXmlApplicationContext(
                new String[] {"org/renvivel/ohs/p2pp/ctx/richclient-application-context.xml"}, false);
        DecryptingPlaceholderConfigurer configurer = new DecryptingPlaceholderConfigurer();
        configurer.setLocation(new ClassPathResource("p2pp-context.properties"));
        Properties local = new Properties();
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is open,
        // so rows inserted here are still there for the later service calls.
        local.setProperty("local.db.url", "jdbc:h2:mem:p2ppruns;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        configurer.setProperties(local);
        // With local override on, this URL wins over a local.db.url that p2pp-context.properties
        // may also set.
        configurer.setLocalOverride(true);
        context.addBeanFactoryPostProcessor(configurer);
        // The beans exist only after this refresh, so the localDB init and every insert below must
        // come after it.
        context.refresh();
        ((LocalDB) context.getBean("localDB")).init();

        JdbcTemplate db = new JdbcTemplate((DataSource) context.getBean("localDataSource"));
        // Account 1 is demo and account 2 is other; both are activated, and these tests never
        // check the password value.
        db.update("INSERT INTO obrep2.account (account_id, username, passwd, activated) VALUES (?, ?, ?, ?)",
                new Object[] {1, "demo", "x", 1});
        db.update("INSERT INTO obrep2.account (account_id, username, passwd, activated) VALUES (?, ?, ?, ?)",
                new Object[] {2, "other", "x", 1});
        // demo's proposal with a published and an unpublished run; other's proposal with a run
        // delegated to demo
        db.update("INSERT INTO obrep2.proposal (proposal_id, period, title) VALUES (?, ?, ?)", new Object[] {10, 110, "Orion"});
        db.update("INSERT INTO obrep2.proposal (proposal_id, period, title) VALUES (?, ?, ?)", new Object[] {20, 110, "Carina"});
        db.update("INSERT INTO obrep2.account_proposal (account_id, proposal_id) VALUES (?, ?)", new Object[] {1, 10});
        db.update("INSERT INTO obrep2.account_proposal (account_id, proposal_id) VALUES (?, ?)", new Object[] {2, 20});
        // The last argument is the published flag: run 100 (published) and run 101 (unpublished)
        // both belong to proposal 10, so demo owns two runs and only one is published.
        insertRun(db, 100, 10, "110.A-0001(A)", 1);
        insertRun(db, 101, 10, "110.A-0001(B)", 0);
        insertRun(db, 200, 20, "110.B-0002(A)", 1);
        // The resource is named after run 200's code, and permission 1 gives account 1 active
        // Phase2Access to it, with account 2 as the delegator.
        db.update("INSERT INTO obrep2.resource (resource_id, resource_name) VALUES (?, ?)", new Object[] {1, "110.B-0002(A)"});
        db.update("INSERT INTO obrep2.permission (permission_id, permission_type, account_id, delegator_id, resource_id, active)"
                + " VALUES (?, ?, ?, ?, ?, ?)", new Object[] {1, "Phase2Access", 1, 2, 1, 1});

        AccountService accounts = (AccountService) context.getBean("localAccountService");
        demo = accounts.findAccount("demo");
        other = accounts.findAccount("other");
    }

    /**
     * Each run gets one schedule report with id runId * 10 (run 100 gets 1000), period 110 and the
     * same progid; the block inserted in the tree test refers to report 1000.
     */
    private static void insertRun(JdbcTemplate db, int runId, int proposalId, String progid, int published) {
        db.update("INSERT INTO obrep2.obs_run (run_id, proposal_id, run_code, period) VALUES (?, ?, ?, ?)",
                new Object[] {runId, proposalId, progid, 110});
        db.update("INSERT INTO obrep2.sched_rep (sched_rep_id, run_id, period, progid, obs_mode, tel, inst, published)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {runId * 10, runId, 110, progid, "s", "UT1", "FORS2", published});
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    /**
     * Codes are kept in the order the service returned them, so the toString comparisons check
     * that order as well.
     */
    private static List<String> codes(List<ObsRun> runs) {
        List<String> codes = new ArrayList<String>();
        for (ObsRun run : runs) {
            codes.add(run.getRunCode());
        }
        return codes;
    }

    @Test
    public void aUserHasTheRunsOfHisProposalsAndThoseDelegatedToHim() throws Exception {
        ObservingRunService runs = (ObservingRunService) context.getBean("localObsRunService");
        // With published only, run 101 drops out and 200 is included through the delegation:
        // 110.A-0001(A) is owned, 110.B-0002(A) is delegated.
        assertEquals("[110.A-0001(A), 110.B-0002(A)]", codes(runs.findObsRuns(demo, true)).toString());
        // with the unpublished reports too
        assertEquals(2, runs.findAllOwnedRuns(demo, false).size());
        // the delegating user sees his run as delegated by him
        assertEquals("[110.B-0002(A)]", codes(runs.findWithRunsDelegatedByTheUser(other, true)).toString());
        // Other's only run is delegated away, so none of other's runs is left undelegated.
        assertTrue(runs.findWithRunsNotDelegatedByUser(other, true).isEmpty());
    }

    @Test
    public void theRunsTreeHasOneFolderARunKeptBetweenLoads() throws Exception {
        ObservingRunService runs = (ObservingRunService) context.getBean("localObsRunService");
        Phase2Service phase2 = (Phase2Service) context.getBean("phase2Service");
        List<ObsRun> none = new ArrayList<ObsRun>();
        // Owned runs go first and runs delegated to demo third, with empty lists for the other
        // two; both runs have period 110, which is above the filter of 60, so both are kept.
        SchedTreeModel first = phase2.buildLocalTreeModel(runs.findWithRunsNotDelegatedByUser(demo, true), none,
                runs.findWithRunsDelegatedToUser(demo, true), none, null, SchedRepComparator.Criterion.progid, 60);
        // One folder for each run, in the order the lists were passed: first the owned
        // 110.A-0001(A), then the delegated 110.B-0002(A).
        assertEquals(2, first.getChildren().size());
        FolderNode owned = (FolderNode) first.getChildren().get(0).getSchedEdge().getSchedNode();
        FolderNode delegated = (FolderNode) first.getChildren().get(1).getSchedEdge().getSchedNode();
        assertEquals(FolderNode.PermissionType.OWNED, owned.getPermissionType());
        assertEquals(FolderNode.PermissionType.DELEGATED, delegated.getPermissionType());

        // the second load finds the same folders; runs before the period filter are left out
        SchedTreeModel again = phase2.buildLocalTreeModel(runs.findWithRunsNotDelegatedByUser(demo, true), none,
                runs.findWithRunsDelegatedToUser(demo, true), none, null, SchedRepComparator.Criterion.progid, 60);
        // The same node id shows the owned folder was found again rather than made anew, and a
        // node count of 2 shows the second load added nothing.
        assertEquals(owned.getNodeId(), again.getChildren().get(0).getSchedEdge().getSchedNode().getNodeId());
        assertEquals(Long.valueOf(2), phase2.countSchedNodes());
        // No delegated runs are passed here, and the owned run's period 110 is below the filter of
        // 111, so nothing is left to list.
        SchedTreeModel later = phase2.buildLocalTreeModel(runs.findWithRunsNotDelegatedByUser(demo, true), none,
                none, none, null, SchedRepComparator.Criterion.progid, 111);
        assertTrue(later.getChildren().isEmpty());

        // a block in the owned run's folder is listed under it, with its summary
        JdbcTemplate db = new JdbcTemplate((DataSource) context.getBean("localDataSource"));
        // Schedule report 1000 belongs to run 100, the owned run whose folder the edge below
        // points at.
        db.update("INSERT INTO obrep2.obs_blk (ob_id, item_name, sched_rep_id, status, ob_type, obs_comments, user_comments,"
                + " calibration_req) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {7, "M42 deep field", 1000, "P", "O", "", "", ""});
        db.update("INSERT INTO obrep2.sched_node (node_id, node_type, sched_rep_id, ob_id) VALUES (?, ?, ?, ?)", new Object[] {10, "O", 1000, 7});
        // The edge hangs node 10 at index 0 under the owned folder, whose parent type is F.
        db.update("INSERT INTO obrep2.sched_edge (edge_id, node_id, parent_id, edge_index, parent_type) VALUES (?, ?, ?, ?, ?)",
                new Object[] {10, 10, owned.getNodeId(), 0, "F"});
        SchedTreeModel withBlock = phase2.buildLocalTreeModel(runs.findWithRunsNotDelegatedByUser(demo, true), none,
                none, none, null, SchedRepComparator.Criterion.progid, 60);
        // Child 0 is the owned folder, the only run passed in, and its child 0 is the block node
        // that carries the summary.
        SchedTreeModel block = withBlock.getChildren().get(0).getChildren().get(0);
        assertEquals("M42 deep field", block.getSummaryObsBlock().getName());
        assertEquals("P", block.getSummaryObsBlock().getStatus());
    }
}
