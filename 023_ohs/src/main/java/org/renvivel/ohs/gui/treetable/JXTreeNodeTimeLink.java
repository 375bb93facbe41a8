/*
 * Tree node for a time link whose name and local id come from the TimeLink scheduled node on its
 * edge, while the remote id is captured from the model at construction. It may hold children, and
 * it is locked, and so not editable, only while its scheduled node is checked in, with no
 * configuration check.
 */
package org.renvivel.ohs.gui.treetable;

import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.domain.phase2.TimeLink;

public class JXTreeNodeTimeLink extends JXTreeNodeSchedNode {

	/**
	 * Read from the model once in the constructor; later model changes are not reflected.
	 */
	private Integer remoteId;

	public JXTreeNodeTimeLink(JXTreeNodeFactory jxTreeNodeFactory,
			                 SchedTreeModel model) {
		super(jxTreeNodeFactory, model);
		this.remoteId = model.getRemoteSchedNodeId();
	}
	public JXTreeNodeTimeLink(JXTreeNodeFactory jxTreeNodeFactory,
                 SchedTreeModel model, JXTreeNodeSchedNode parent) {
        super(jxTreeNodeFactory, model, parent);
        this.remoteId = model.getRemoteSchedNodeId();
    }


	
	public String getName() {
		TimeLink t = (TimeLink) getSchedEdge().getSchedNode();
		return t.getName();
	}

	
	public void setName(String name) {
		TimeLink t = (TimeLink) getSchedEdge().getSchedNode();
		t.setName(name);
	}

	
	public Integer getRemoteId() {
		return remoteId;
	}

	
	public boolean isEditable(int column) {
		return !isLocked();
	}

	
	public boolean getAllowsChildren() {
		 return true;
	 }

	public boolean isLocked() {
		return getSchedEdge().getSchedNode().isCheckedIn();
	}
	
	
	public Integer getLocalId() {
		return getSchedEdge().getSchedNode().getNodeId();
	}

	
   
}
