/*
 * Tree node for a Concatenation. Name, container id, local id and lock state are read live through
 * the node's sched edge, whose sched node is cast to Concatenation where needed. The remote id is
 * taken once from the SchedTreeModel when the node is built.
 */
package org.renvivel.ohs.gui.treetable;

import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.domain.phase2.Concatenation;

public class JXTreeNodeConcatenation extends JXTreeNodeSchedNode {

	/**
	 * A snapshot taken in the constructor; it does not follow later changes in the model.
	 */
	private Integer remoteId;

	/**
	 * Creates a concatenation node.
	 * 
	 * @param jxTreeNodeFactory
	 * @param model
	 */
	public JXTreeNodeConcatenation(JXTreeNodeFactory jxTreeNodeFactory, SchedTreeModel model) {

		super(jxTreeNodeFactory, model);
		remoteId = model.getRemoteSchedNodeId();

	}

	/**
	 * Create a node with a parent
	 * 
	 * @param jxTreeNodeFactory
	 * @param model
	 * @param parent
	 */
	public JXTreeNodeConcatenation(JXTreeNodeFactory jxTreeNodeFactory, SchedTreeModel model, JXTreeNodeSchedNode parent) {

		super(jxTreeNodeFactory, model, parent);

		this.remoteId = model.getRemoteSchedNodeId();
	}

	public String getName() {

		// Throws ClassCastException if the edge's sched node is not a Concatenation.
		Concatenation c = (Concatenation) getSchedEdge().getSchedNode();
		return c.getName();
	}

	/**
	 * Get the id of this concatenation
	 * @return the node id
	 */
	public Integer getContainerId() {

		Concatenation c = (Concatenation) getSchedEdge().getSchedNode();	
		return c.getNodeId();
	}	
	
	public void setName(String name) {

		Concatenation c = (Concatenation) getSchedEdge().getSchedNode();
		c.setName(name);
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public boolean isEditable(int column) {

		// Every column is editable exactly while the node is not checked in.
		return !isLocked();
	}

	public boolean getAllowsChildren() {

		return true;
	}

	public String toString() {

		// Shows the string of the children enumeration, not the concatenation name.
		return children().toString();
	}

	public boolean isLocked() {
		return getSchedEdge().getSchedNode().isCheckedIn();
	}

	public Integer getLocalId() {

		return getSchedEdge().getSchedNode().getNodeId();
	}

}
