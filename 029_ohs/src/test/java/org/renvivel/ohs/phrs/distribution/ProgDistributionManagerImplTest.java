/*
 * Tests ProgDistributionManagerImpl against the Phase 1 database for cycle P67, covering the
 * subpanel list, the distribution of programmes to subpanels, and the storing of programmes, runs
 * and referee ratings after a distribution. A class-level setup runs once before any test and
 * registers the config file, persistence config, Phase 1 storage manager and object factory. Each
 * test then opens its own JDBC connection so it can read the tables directly. In a finally block
 * it puts back every row it changed, so the next test starts from the same data.
 */
package org.renvivel.ohs.phrs.distribution;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.OpcSubpanel;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.phrs.common.ProgrammeContainer;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * ViewPro's Opc, "OPC subpanel distr...": the subpanels of a cycle are those its referees sit in
 * (read with Sybase's "opc_subpanel != NULL": 1 and 2 of each of P67's panels A, B and C), and each
 * programme of a panel goes to a subpanel none of whose referees is one of its authors. Phase 1
 * database of the stand-in, ViewPro's settings.
 */
public class ProgDistributionManagerImplTest {

    /**
     * The param file has to be added before the two getValue calls, because they read
     * phrs.phase1.database and phrs.phase1.owner from it.
     */
    @BeforeClass
    public static void viewProStorage() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        config.addParamfile("029_ohs/src/main/resources/phrs/config/viewpro.cf");
        Config.setCfg(new PhrsPersistCfg());
        PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        ObjectFactory.setFactory(new ObjectFactory());
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                       config.getValue("phrs.phase1.owner"));
    }

    /**
     * Reads opc_subpanel for one programme straight from obs_programmes, not through the object
     * manager, so the test sees exactly what the distribution wrote to the table. It expects one
     * row for the given id.
     */
    private static int subpanelOf(Statement st, int programme) throws Exception {
        ResultSet rs = st.executeQuery("SELECT opc_subpanel FROM phase1..obs_programmes WHERE id = " + programme);
        rs.next();
        return rs.getInt(1);
    }

    @Test(timeout = 30000)
    public void panelAProgrammesGoToTheSubpanelTheirAuthorsDoNotReferee() throws Exception {
        ProgDistributionManagerImpl distributor = new ProgDistributionManagerImpl("P67");
        OpcSubpanel[] subpanels = distributor.getOpcSubpanelList();
        // Three panels with subpanels 1 and 2 each give 6 entries. The first entry belonging to
        // panel A shows that the list starts with that panel.
        assertEquals(6, subpanels.length);
        assertEquals('A', subpanels[0].getPanel());

        Connection c = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/phase1", "sa", "");
        Statement st = c.createStatement();
        try {
            // Programme 1 starts in subpanel 1. After distribution, programmes 1 and 2 must both
            // be in subpanel 2, the one whose referees are not among their authors.
            assertEquals(1, subpanelOf(st, 1));
            distributor.distributeToPanels("P67");
            assertEquals(2, subpanelOf(st, 1));
            assertEquals(2, subpanelOf(st, 2));
        } finally {
            // Restores the starting assignment (programmes 1 and 2 in subpanel 1, programme 3 in
            // subpanel 2) whether or not the asserts passed, so a rerun or another test sees the
            // same rows.
            st.executeUpdate("UPDATE phase1..obs_programmes SET opc_subpanel = 1 WHERE id IN (1, 2)");
            st.executeUpdate("UPDATE phase1..obs_programmes SET opc_subpanel = 2 WHERE id = 3");
            c.close();
        }
    }

    /**
     * "Distribute referees...": the programmes and runs it reads are those of the database, so a run
     * of a distributed programme ("Mark as scheduled") and the programme are stored again in place.
     */
    @Test(timeout = 30000)
    public void aDistributedProgrammeAndItsRunAreStoredInPlace() throws Exception {
        ProgDistributionManagerImpl distributor = new ProgDistributionManagerImpl("P67");
        PhrsObjectManager om = PhrsObjectManager.getObjectManager();
        Connection c = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/phase1", "sa", "");
        Statement st = c.createStatement();
        // Copies the rated table before the distribution rewrites ratings, so the finally block
        // can empty the table and refill it from the copy. The copy table must not exist yet,
        // otherwise CREATE TABLE fails before the try is entered.
        st.executeUpdate("CREATE TABLE phase1..rated_kept AS SELECT * FROM phase1..rated");
        try {
            distributor.distributeToRefereesByPanel("P67", distributor.getOpcSubpanelList());
            // Run 11 is read without its related objects, flagged "S" and written back. Programme
            // 1 is then read and written back unchanged. The direct read of obs_runs checks that
            // the flag is still in the row after both writes.
            ObsRun run = (ObsRun) om.getBusObjNoRecursive(11, ObsRun.class);
            run.setScheduled("S");
            om.putBusObjNoRecursive(run);
            om.putBusObjNoRecursive(om.getBusObjNoRecursive(1, ObsProgramme.class));
            ResultSet rs = st.executeQuery("SELECT scheduled FROM phase1..obs_runs WHERE id = 11");
            rs.next();
            assertEquals("S", rs.getString(1));
        } finally {
            // Puts back the run's 'N' flag and the original rated rows, then drops the copy so the
            // next CREATE TABLE of the same name succeeds.
            st.executeUpdate("UPDATE phase1..obs_runs SET scheduled = 'N' WHERE id = 11");
            st.executeUpdate("DELETE FROM phase1..rated");
            st.executeUpdate("INSERT INTO phase1..rated SELECT * FROM phase1..rated_kept");
            st.executeUpdate("DROP TABLE phase1..rated_kept");
            c.close();
        }
    }

    /**
     * A programme whose referees are all removed (as a new distribution does first) neither reads
     * them back nor keeps them once its referees are stored: programme 1's run 11 is rated by
     * referee 3 in the database.
     */
    @Test(timeout = 30000)
    public void removedRefereesAreNotStoredAgain() throws Exception {
        ObsProgramme programme = (ObsProgramme) PhrsObjectManager.getObjectManager()
                .getBusObjNoRecursive(1, ObsProgramme.class);
        // The container wraps programme 1. removeReferees empties its referee list in memory, and
        // updateReferees then writes that empty list.
        ProgrammeContainer pc = new ProgrammeContainer(programme);
        Connection c = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/phase1", "sa", "");
        Statement st = c.createStatement();
        st.executeUpdate("CREATE TABLE phase1..rated_kept AS SELECT * FROM phase1..rated");
        try {
            pc.removeReferees();
            // A normal programme reads its list to pick a primary before storing it.
            assertEquals(0, pc.getReferees().length);
            pc.updateReferees();
            // Before the test, the rated table holds a rating of run 11 by referee 3. After
            // storing the emptied list, no row for run 11 may remain.
            ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM phase1..rated WHERE run_id = 11");
            rs.next();
            assertEquals(0, rs.getInt(1));
        } finally {
            // Refills rated from the copy taken before the try, then drops the copy.
            st.executeUpdate("DELETE FROM phase1..rated");
            st.executeUpdate("INSERT INTO phase1..rated SELECT * FROM phase1..rated_kept");
            st.executeUpdate("DROP TABLE phase1..rated_kept");
            c.close();
        }
    }
}
