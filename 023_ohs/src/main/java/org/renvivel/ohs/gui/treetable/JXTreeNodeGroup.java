/*
 * Tree node for a Group, whose name is read from and written to the Group behind its edge. It
 * always allows children, and it counts as locked, and so not editable, while its sched node is
 * checked in. The remote id is captured from the model when the node is constructed, and the local
 * id comes from the sched node's id.
 */
package org.renvivel.ohs.gui.treetable;

import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.domain.phase2.Group;

public class JXTreeNodeGroup extends JXTreeNodeSchedNode {

	/*
	 * Id of the corresponding object node from the Phase2Service.
	 */
	private Integer remoteId;

	public JXTreeNodeGroup(JXTreeNodeFactory jxTreeNodeFactory,
			SchedTreeModel model) {
		super(jxTreeNodeFactory, model);
		// The remote id is read once here, so a later change in the model is not reflected by
		// getRemoteId.
		this.remoteId = model.getRemoteSchedNodeId();
	}

	public JXTreeNodeGroup(JXTreeNodeFactory jxTreeNodeFactory,
			SchedTreeModel model, JXTreeNodeSchedNode parent) {
		super(jxTreeNodeFactory, model, parent);
		this.remoteId = model.getRemoteSchedNodeId();
	}

	public String getName() {
		Group g = (Group) getSchedEdge().getSchedNode();
		return g.getName();
	}

	public void setName(String name) {
		Group g = (Group) getSchedEdge().getSchedNode();
		g.setName(name);
	}

	public Integer getRemoteId() {
		return this.remoteId;
	}

	public boolean isEditable(int column) {
		return !isLocked();
	}

	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * Locking follows the checked-in state, so isEditable and the move check both depend on it.
	 */
	public boolean isLocked() {
		return getSchedEdge().getSchedNode().isCheckedIn();
	}

	public Integer getLocalId() {
		return getSchedEdge().getSchedNode().getNodeId();
	}

}
