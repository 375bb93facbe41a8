/*
 * Reads scheduling-tree nodes and edges through named Hibernate queries whose names the setters
 * inject, and prunes unexecuted observation blocks from a container. Every look-up goes through
 * find, which turns Spring's DataAccessException into DAOException, and through findUnique, which
 * keeps only the first row. Pruning checks each block's status against EXECUTED_STATUS and then
 * deletes the edge, the node and the block, in that order.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.springframework.dao.DataAccessException;

/**
 * Hibernate implementation of SchedNodeDAO.
 */
public class SchedNodeDAOImpl extends HibernateDAO<SchedNode> implements SchedNodeDAO {

	/**
	 * The statuses of an observation block that has been (or is being) executed; a block in any
	 * other status was never executed (the same list the check-in/check-out service uses).
	 */
	private static final OBStatus.Status[] EXECUTED_STATUS = { OBStatus.Status.CANCELLED,
			OBStatus.Status.TERMINATED, OBStatus.Status.COMPLETED, OBStatus.Status.EXECUTED,
			OBStatus.Status.FAILED, OBStatus.Status.STARTED, OBStatus.Status.REVISIONED };

	// Named queries
	private String findSchedNodeQuery;

	private String findWithNoParentByRunQuery;

	private String findSchedEdgeQuery;

	private String findSchedEdgeByObIdQuery;

	private String countSchedNodesQuery;

	private String countRunSchedNodesQuery;

	private String countRunSchedNodesPerRunIdQuery;

	/**
	 * Named query that takes a container's node id and returns the SchedEdge rows under it.
	 */
	private String findChildrenQuery;

	public SchedNode findSchedNode(Integer nodeId) throws DAOException {
		return (SchedNode) findUnique(findSchedNodeQuery, nodeId);
	}

	public List<SchedNode> findSchedNodesById(Set<Integer> nodeIdSet) throws DAOException {
		List<SchedNode> nodes = new ArrayList<SchedNode>();
		// Runs one query per id and skips ids with no node, so the list can be shorter than the
		// set and follows the set's iteration order. An empty set gives an empty list without
		// touching the database.
		for (Integer nodeId : nodeIdSet) {
			SchedNode node = findSchedNode(nodeId);
			if (node != null) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	public List<SchedNode> findWithNoParentByRun(Integer schedRepId) throws DAOException {
		return (List<SchedNode>) find(findWithNoParentByRunQuery, schedRepId);
	}

	public SchedEdge findSchedEdge(Integer nodeId) throws DAOException {
		return (SchedEdge) findUnique(findSchedEdgeQuery, nodeId);
	}

	public SchedEdge findSchedEdgebyObId(Integer obId) throws DAOException {
		return (SchedEdge) findUnique(findSchedEdgeByObIdQuery, obId);
	}

	public Long countSchedNodes() throws DAOException {
		return (Long) findUnique(countSchedNodesQuery, null);
	}

	public Long countRunSchedNodes(Integer schedRepId) throws DAOException {
		return (Long) findUnique(countRunSchedNodesQuery, schedRepId);
	}

	public Long countRunSchedNodesPerRunId(Integer runId) throws DAOException {
		return (Long) findUnique(countRunSchedNodesPerRunIdQuery, runId);
	}

	/**
	 * Deletes the observation block nodes directly under the container (or the node itself when it
	 * is an observation block node) whose block is in none of the executed statuses, with the
	 * edges that hold them, and their blocks.
	 */
	public void deleteNonExecuted(SchedNode parent) throws DAOException {
		try {
			// When the parent is itself a block node, its edge may be null because it hangs under
			// no container; deleteWithEdge then deletes only the node and the block.
			if (parent instanceof ObsBlockNode) {
				if (!isExecuted((ObsBlockNode) parent)) {
					deleteWithEdge((ObsBlockNode) parent, findSchedEdge(parent.getNodeId()));
				}
				return;
			}
			// Child containers fail the instanceof test below, so the blocks further down keep
			// their nodes.
			List<SchedEdge> children = (List<SchedEdge>) find(findChildrenQuery, parent.getNodeId());
			for (SchedEdge edge : children) {
				SchedNode child = edge.getSchedNode();
				if (child instanceof ObsBlockNode && !isExecuted((ObsBlockNode) child)) {
					deleteWithEdge((ObsBlockNode) child, edge);
				}
			}
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	private boolean isExecuted(ObsBlockNode node) {
		// The block is looked up by entity name with the node's obId. A missing block counts as
		// not executed, so its node is deleted.
		ObsBlock ob = (ObsBlock) getHibernateTemplate().get("ObsBlock", node.getObId());
		if (ob == null) {
			return false;
		}
		for (OBStatus.Status status : EXECUTED_STATUS) {
			// Enum constants compare by identity; a block with a null status matches none and
			// counts as not executed.
			if (status == ob.getStatus()) {
				return true;
			}
		}
		return false;
	}

	private void deleteWithEdge(ObsBlockNode node, SchedEdge edge) {
		if (edge != null) {
			// The edge goes first because it refers to the node being deleted.
			getHibernateTemplate().delete(edge);
		}
		getHibernateTemplate().delete("ObsBlockNode", node);
		getHibernateTemplate().delete("ObsBlock", getHibernateTemplate().get("ObsBlock", node.getObId()));
	}

	private List<?> find(String query, Object param) throws DAOException {
		try {
			// This parameterless form is the path countSchedNodes takes by passing null, so a real
			// null argument can never be bound.
			if (param == null) {
				return getHibernateTemplate().findByNamedQuery(query);
			}
			return getHibernateTemplate().findByNamedQuery(query, param);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	/** The one row the query gives, null if it gives none. */
	private Object findUnique(String query, Object param) throws DAOException {
		List<?> l = find(query, param);
		// Rows past the first are ignored; for the count queries, the one row is the Long count.
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Each setter stores the name of a named Hibernate query; the name is not checked until a
	 * method runs that query.
	 */
	public void setFindSchedNodeQuery(String findSchedNodeQuery) {
		this.findSchedNodeQuery = findSchedNodeQuery;
	}

	public void setFindWithNoParentByRunQuery(String findWithNoParentByRunQuery) {
		this.findWithNoParentByRunQuery = findWithNoParentByRunQuery;
	}

	public void setFindSchedEdgeQuery(String findSchedEdgeQuery) {
		this.findSchedEdgeQuery = findSchedEdgeQuery;
	}

	public void setFindSchedEdgeByObIdQuery(String findSchedEdgeByObIdQuery) {
		this.findSchedEdgeByObIdQuery = findSchedEdgeByObIdQuery;
	}

	public void setCountSchedNodesQuery(String countSchedNodesQuery) {
		this.countSchedNodesQuery = countSchedNodesQuery;
	}

	public void setCountRunSchedNodesQuery(String countRunSchedNodesQuery) {
		this.countRunSchedNodesQuery = countRunSchedNodesQuery;
	}

	public void setCountRunSchedNodesPerRunIdQuery(String countRunSchedNodesPerRunIdQuery) {
		this.countRunSchedNodesPerRunIdQuery = countRunSchedNodesPerRunIdQuery;
	}

	public void setFindChildrenQuery(String findChildrenQuery) {
		this.findChildrenQuery = findChildrenQuery;
	}
}
