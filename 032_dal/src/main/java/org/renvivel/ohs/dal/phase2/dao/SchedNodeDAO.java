package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;

/**
 * Data access to the nodes of the scheduling trees, whatever their kind, and the edges that hold
 * them.
 */
public interface SchedNodeDAO {

	/**
	 * The node with this id, null if there is none.
	 */
	public SchedNode findSchedNode(Integer nodeId) throws DAOException;

	/**
	 * The nodes with these ids.
	 */
	public List<SchedNode> findSchedNodesById(Set<Integer> nodeIdSet) throws DAOException;

	/**
	 * The nodes of the scheduling tree of the run (sched rep) that hang under no container.
	 */
	public List<SchedNode> findWithNoParentByRun(Integer schedRepId) throws DAOException;

	/**
	 * The edge that holds the node, null if the node hangs under no container.
	 */
	public SchedEdge findSchedEdge(Integer nodeId) throws DAOException;

	/**
	 * The edge that holds the node of the observation block, null if there is none.
	 */
	public SchedEdge findSchedEdgebyObId(Integer obId) throws DAOException;

	/**
	 * How many nodes there are.
	 */
	public Long countSchedNodes() throws DAOException;

	/**
	 * How many nodes the scheduling tree of the run (sched rep) holds.
	 */
	public Long countRunSchedNodes(Integer schedRepId) throws DAOException;

	/**
	 * How many nodes the scheduling trees of the observing run hold.
	 */
	public Long countRunSchedNodesPerRunId(Integer runId) throws DAOException;

	/**
	 * Deletes the nodes under the container whose observation blocks were never executed.
	 */
	public void deleteNonExecuted(SchedNode parent) throws DAOException;
}
