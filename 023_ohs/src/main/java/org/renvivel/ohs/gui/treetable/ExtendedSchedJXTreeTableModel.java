/*
 * Extends the SwingX TreeTableModel with per-column widths, renderers and editors, and with
 * structural edits on JXTreeNodeSchedNode trees. A tree table can therefore size and edit its
 * columns and rearrange nodes through one model. It also covers replacing the whole model,
 * updating an obs block summary, a hook for when changes end, and access to the root's children.
 */
package org.renvivel.ohs.gui.treetable;

import java.util.Set;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.jdesktop.swingx.treetable.TreeTableModel;

public interface ExtendedSchedJXTreeTableModel extends TreeTableModel {

	int getColumnMinWidth(int column);

	int getColumnMaxWidth(int column);

	int getColumnWidth(int column);

	TableCellRenderer getTableCellRenderer(int column);

	TableCellEditor getTableCellEditor(int column);

	void swapNodes(JXTreeNodeSchedNode parent, JXTreeNodeSchedNode node, JXTreeNodeSchedNode otherNode);

	void insertNodeInto(JXTreeNodeSchedNode newNode, JXTreeNodeSchedNode parent, int index);

	void removeNodeFromParent(JXTreeNodeSchedNode node);

	boolean isRootChild(JXTreeNodeSchedNode node);

	/**
	 * Returns a boolean, which callers can use to tell whether the move took place.
	 */
	boolean moveNode(JXTreeNodeSchedNode moveNode, JXTreeNodeSchedNode targetNode, int indexOfChild);

	void replaceModel(SchedJXTreeTableModel newModel);
	
	void updateObsBlockSummary(SummaryObsBlock summary);

	void onChangesFinished();

	Set<JXTreeNodeSchedNode> getSchedRepNodes();

}
