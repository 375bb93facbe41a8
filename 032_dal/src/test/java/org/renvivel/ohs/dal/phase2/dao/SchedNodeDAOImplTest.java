/*
 * Every test of the class shares one Spring context, opened before the first test and closed after
 * the last, and its DAO beans write to the repository that context configures. The test builds a
 * folder node of run 61 holding three OB nodes with the statuses DEFINED, EXECUTED and ACCEPTED.
 * It checks the node count and the links, calls deleteNonExecuted on the folder, and then checks
 * which nodes and edges are left.
 */
package org.renvivel.ohs.dal.phase2.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.FolderEdge;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * After a container is checked out, the nodes of its never executed blocks are deleted from the
 * repository; those of executed blocks stay.
 */
public class SchedNodeDAOImplTest {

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
     * Saves an OB of run 61 with the given status, then a node for it, then an edge from that node
     * to the folder at position index; the node is made only after the save so that it can read
     * the OB's id.
     */
    private static ObsBlockNode addOb(FolderNode folder, int index, OBStatus.Status status) throws Exception {
        ObsBlock ob = new ObsBlock();
        ob.setItemName("OB " + index);
        ob.setUserId(1L);
        ob.setSchedRepId(61);
        ob.setStatus(status);
        ob.setType(ObsBlock.Type.OBS_BLOK);
        ob.setObsComments("");
        ob.setUserComments("");
        ob.setCalibrationReq("");
        ((ObsBlockDAO) context.getBean("obsBlockDAO")).save(ob);
        ObsBlockNode node = new ObsBlockNode(61, ob.getObId());
        ((ObsBlockNodeDAO) context.getBean("obsBlockNodeDAO")).save(node);
        ((FolderEdgeDAO) context.getBean("folderEdgeDAO")).saveOrUpdate(new FolderEdge(node, folder, index));
        return node;
    }

    @Test
    public void deleteNonExecutedKeepsOnlyExecutedBlocksNodes() throws Exception {
        SchedNodeDAO nodes = (SchedNodeDAO) context.getBean("schedNodeDAO");
        FolderNode folder = new FolderNode(61, "Run 61");
        ((FolderDAO) context.getBean("folderDAO")).save(folder);
        ObsBlockNode defined = addOb(folder, 0, OBStatus.Status.DEFINED);
        ObsBlockNode executed = addOb(folder, 1, OBStatus.Status.EXECUTED);
        ObsBlockNode accepted = addOb(folder, 2, OBStatus.Status.ACCEPTED);
        // Four nodes: the folder and the three OB nodes.
        assertEquals(Long.valueOf(4), nodes.countRunSchedNodes(61));
        assertEquals(folder.getNodeId(), nodes.findSchedEdgebyObId(executed.getObId()).getParentNode().getNodeId());
        // Only the folder lacks a parent, since addOb gave every OB node an edge to it.
        assertEquals(1, nodes.findWithNoParentByRun(61).size());

        nodes.deleteNonExecuted(folder);

        assertNull(nodes.findSchedNode(defined.getNodeId()));
        assertNull(nodes.findSchedNode(accepted.getNodeId()));
        assertNull(nodes.findSchedEdge(accepted.getNodeId()));
        assertNotNull(nodes.findSchedNode(executed.getNodeId()));
        assertNotNull(nodes.findSchedEdge(executed.getNodeId()));
        // Two nodes are left: the folder and the executed OB's node; the ACCEPTED node went with
        // the DEFINED one, so here it counts as not executed.
        assertEquals(Long.valueOf(2), nodes.countRunSchedNodes(61));
    }
}
