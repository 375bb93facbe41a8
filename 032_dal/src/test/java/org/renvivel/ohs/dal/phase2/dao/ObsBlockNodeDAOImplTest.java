/*
 * Tests three ObsBlockNodeDAO queries over selected OB ids against preloaded data in which one
 * folder holds OBs 302001 and 302002. Two tests first insert extra rows with plain JDBC, a time
 * link or a group. They delete those rows again in a finally block, so the shared data is
 * unchanged for the other tests. The DAOs come from one Spring context opened once for the class.
 */
package org.renvivel.ohs.dal.phase2.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The checks the OT's status change makes on the selected OBs (the stand-in's folder 302000 of
 * run 11 holds the OBs 302001 and 302002): a container counts as taken whole only when all its OBs
 * are selected, and OBs standing in a time link are found.
 */
public class ObsBlockNodeDAOImplTest {

    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void openContext() {
        context = new ClassPathXmlApplicationContext(new String[] { "spring/hibernate-remote.xml",
                "spring/dao.xml" });
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    /**
     * Opens its own connection per call, runs each statement as an update in the given order, and
     * closes the connection even when a statement fails. JDBC's default auto-commit makes each row
     * visible to the DAO's separate connection at once.
     */
    private static void execute(String... sql) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/p2pp", "p2pp", "p2pp");
        try {
            for (String s : sql) {
                con.createStatement().executeUpdate(s);
            }
        } finally {
            con.close();
        }
    }

    @Test
    public void aContainerIsIncludedOnlyWithAllItsObs() throws Exception {
        ObsBlockNodeDAO nodes = (ObsBlockNodeDAO) context.getBean("obsBlockNodeDAO");
        // Selecting both OBs of the folder counts it as fully included; leaving out 302002 makes
        // the result false.
        assertTrue(nodes.isAllContainerOBsIncluded(new Integer[] { 302001, 302002 }));
        assertFalse(nodes.isAllContainerOBsIncluded(new Integer[] { 302001 }));
    }

    @Test
    public void onlyObsOfATimeLinkAreFound() throws Exception {
        // Rows are inserted in dependency order: the block, then the time-link node of type 'T',
        // then the OB node for the block, then the edge that puts the OB node under the time link.
        execute("INSERT INTO obs_blk (ob_id, user_id, item_name, sched_rep_id, status, ob_type, obs_comments,"
                + " user_comments, calibration_req) VALUES (302021, 2, 'NGC 300 linked', 12, 'D', 'O', '', '', '')",
                "INSERT INTO sched_node (node_id, node_type, sched_rep_id, status) VALUES (302020, 'T', 12, 'I')",
                "INSERT INTO sched_node (node_id, node_type, sched_rep_id, status, ob_id, user_priority)"
                        + " VALUES (302021, 'O', 12, 'I', 302021, 1)",
                "INSERT INTO sched_edge (edge_id, node_id, parent_id, edge_index, parent_type)"
                        + " VALUES (302021, 302021, 302020, 0, 'T')");
        try {
            ObsBlockNodeDAO nodes = (ObsBlockNodeDAO) context.getBean("obsBlockNodeDAO");
            // Of the three ids only 302021 sits under a time link, and only it is returned; the
            // folder's OBs alone give an empty list.
            assertEquals(Arrays.asList(302021), nodes.findTimeLinkObs(new Integer[] { 302001, 302021, 302002 }));
            assertEquals(0, nodes.findTimeLinkObs(new Integer[] { 302001, 302002 }).size());
        } finally {
            // Deletes run in reverse order of the inserts, because the edge names both nodes and
            // the OB node names the block.
            execute("DELETE FROM sched_edge WHERE edge_id = 302021", "DELETE FROM sched_node WHERE node_id IN (302021, 302020)",
                    "DELETE FROM obs_blk WHERE ob_id = 302021");
        }
    }

    @Test
    public void onlyTheContainersOfTheRequestedObsAreReturned() throws Exception {
        // a group whose node id equals the id of the second requested OB
        execute("INSERT INTO obs_blk (ob_id, user_id, item_name, sched_rep_id, status, ob_type, obs_comments,"
                + " user_comments, calibration_req) VALUES (302031, 2, 'NGC 300 grouped', 12, 'D', 'O', '', '', '')",
                "INSERT INTO sched_node (node_id, node_type, sched_rep_id, status, name, user_priority)"
                        + " VALUES (302002, 'G', 12, 'I', 'NGC 300 group', 1)",
                "INSERT INTO sched_node (node_id, node_type, sched_rep_id, status, ob_id, user_priority)"
                        + " VALUES (302031, 'O', 12, 'I', 302031, 1)",
                "INSERT INTO sched_edge (edge_id, node_id, parent_id, edge_index, parent_type)"
                        + " VALUES (302031, 302031, 302002, 0, 'G')");
        try {
            ObsBlockNodeDAO nodes = (ObsBlockNodeDAO) context.getBean("obsBlockNodeDAO");
            // The group's node id 302002 equals a requested OB id. The map must still hold only
            // the folder with both OBs, so matching on node ids instead of OB ids would add the
            // group and fail the size check.
            Map<SchedNode, Set<Integer>> parents = nodes.containerOBsIncluded(new Integer[] { 302001, 302002 });
            assertEquals(1, parents.size());
            // The single container's set holds exactly the two requested OBs it contains.
            assertEquals(new HashSet<Integer>(Arrays.asList(302001, 302002)), parents.values().iterator().next());
        } finally {
            execute("DELETE FROM sched_edge WHERE edge_id = 302031", "DELETE FROM sched_node WHERE node_id IN (302031, 302002)",
                    "DELETE FROM obs_blk WHERE ob_id = 302031");
        }
    }
}
