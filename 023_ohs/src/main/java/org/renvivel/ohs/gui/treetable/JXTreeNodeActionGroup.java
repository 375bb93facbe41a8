/*
 * Contract for enabling the actions that suit a given tree node.
 */
package org.renvivel.ohs.gui.treetable;

public interface JXTreeNodeActionGroup {

	public void enableActions(JXTreeNodeSchedNode node);
}
