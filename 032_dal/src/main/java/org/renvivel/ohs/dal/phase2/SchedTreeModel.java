package org.renvivel.ohs.dal.phase2;

import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;

/**
 * The model of a scheduling tree node
 */
public class SchedTreeModel {

	/**
	 * Associated sched edge
	 */
	private SchedEdge edge;
	/**
	 * Associated sum obs block
	 */
	private SummaryObsBlock summaryObsBlock;
	/**
	 * Remote scheduling id
	 */
	private Integer remoteSchedNodeId;
	/**
	 * List of children of the SchedTreeModel
	 */
	private List<SchedTreeModel> children;

	/**
	 * Simple Constructor setting the scheduling edge
	 * @param edge The scheduling edge
	 */
	public SchedTreeModel(SchedEdge edge) {
		// The children list is created in every constructor, so getChildren never returns null and
		// hasChildren is false for a new node.
		this.edge = edge;
		children = new ArrayList<SchedTreeModel>();
	}

	/**
	 * Constructor with an existing scheduling edge and  a summary observation block
	 * @param edge The scheduling edge
	 * @param summary The summary observation block
	 */
	public SchedTreeModel(SchedEdge edge, SummaryObsBlock summary) {
		// Chains to the one-argument constructor so the children list exists; the remote sched
		// node id stays null.
		this(edge);
		summaryObsBlock = summary;

	}

	/**
	 * Constructor with an existing scheduling edge and a remote scheduling id
	 * @param edge The scheduling edge
	 * @param remoteSchedNodeId the remote scheduling id
	 */
	public SchedTreeModel(SchedEdge edge, Integer remoteSchedNodeId) {
		// Chains to the one-argument constructor; the summary observation block stays null.
		this(edge);
		this.remoteSchedNodeId = remoteSchedNodeId;
	}

	/**
	 * Add a node to the list of children
	 * @param node The node to add
	 */
	public void addChild(SchedTreeModel node) {
		// Children are kept in the order added, and neither null nor a duplicate is rejected.
		children.add(node);
	}

	/**
	 * @return True if the node has children
	 */
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	/**
	 * Get the scheduling edge
	 * @return The scheduling edge
	 */
	public SchedEdge getSchedEdge() {
		return edge;
	}
	/**
	 * Get the list of children
	 * @return the list of children
	 */
	public List<SchedTreeModel> getChildren() {
		// The live list is returned, so changes made by callers change this node.
		return children;
	}

	/**
	 * Get the sum obs block
	 * @return The summary observation block
	 */
	public SummaryObsBlock getSummaryObsBlock() {
		return summaryObsBlock;
	}

	/**
	 * Get the remote sched id
	 * @return The remote sched id.
	 */
	public Integer getRemoteSchedNodeId() {
		return remoteSchedNodeId;
	}

}
