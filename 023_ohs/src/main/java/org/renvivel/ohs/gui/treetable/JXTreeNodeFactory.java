/*
 * Creates the tree node for a SchedTreeModel under a given parent, and has a setting named
 * checkEmptyComponent.
 */
package org.renvivel.ohs.gui.treetable;

import org.renvivel.ohs.dal.phase2.SchedTreeModel;

public interface JXTreeNodeFactory {

	public abstract JXTreeNodeSchedNode getSchedJXTreeNode(SchedTreeModel model, JXTreeNodeSchedNode parentNode);

	public abstract void setCheckEmptyComponent(boolean checkEmptyComponent);

}
