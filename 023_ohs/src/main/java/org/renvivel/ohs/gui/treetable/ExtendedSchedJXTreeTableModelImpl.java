/*
 * Column count, names, renderers, editors and widths come from the column factory by index. Cell
 * values are read and written as named properties of the node, using the property name of the
 * column. Tree navigation, listeners and structural edits are forwarded to the wrapped model. The
 * selected nodes and rows are only stored here, and replaceModel clears them. setModel and
 * setColumns must both be called before the other methods are used.
 */
package org.renvivel.ohs.gui.treetable;

import java.util.HashSet;
import java.util.Set;

import javax.swing.event.TreeModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;

/**
 * Tree table model that delegates the tree structure to a
 * SchedJXTreeTableModel and takes its column definitions from a
 * JXTableColumnFactory.
 * 
 */

public class ExtendedSchedJXTreeTableModelImpl implements ExtendedSchedJXTreeTableModel {

	private static final Logger LOG = Logger.getLogger(ExtendedSchedJXTreeTableModelImpl.class);

	private SchedJXTreeTableModel model;

	private JXTableColumnFactory columns;

	/**
	 * Selection state that this class only stores and clears; nothing here reads it.
	 */
	private JXTreeNodeSchedNode[] selectedNodes;
	private int[] selectedRows;


	public TableCellRenderer getTableCellRenderer(int col) {

		return columns.getColumn(col).getCellRenderer();

	}

	public TableCellEditor getTableCellEditor(int col) {

		return columns.getColumn(col).getCellEditor();
	}

	/**
	 * The class comes from the wrapped model, while the count and names come from the factory, so
	 * both must index columns the same way.
	 */
	public Class<?> getColumnClass(int col) {

		return model.getColumnClass(col);
	}

	public int getColumnCount() {
		return columns.getColumns().size();
	}

	public String getColumnName(int column) {
		return columns.getColumn(column).getTitle();
	}

	/**
	 * Maps column index to property name to node property; a node that is not a
	 * JXTreeNodeSchedNode causes a ClassCastException.
	 */
	public Object getValueAt(Object node, int column) {
		JXTableColumnInfo columnInfo = columns.getColumn(column);
		JXTreeNodeSchedNode schedJXTreeNode = (JXTreeNodeSchedNode) node;
		Object value = schedJXTreeNode.getProperty(columnInfo.getPropertyName());
		return value;
	}

	public void setValueAt(Object value, Object node, int column) {

		JXTableColumnInfo columnInfo = columns.getColumn(column);
		JXTreeNodeSchedNode schedJXTreeNode = (JXTreeNodeSchedNode) node;
		schedJXTreeNode.setProperty(columnInfo.getPropertyName(), value);

		// Signal this path has changed
		model.firePathChanged(new TreePath(model.getPathToRoot(schedJXTreeNode)));
	}

	/**
	 * Checks run in this order: a column not marked editable gives false; otherwise a root child,
	 * then a locked node, then the first child under a timelink edge in a column above 0 each give
	 * false; last, a missing property gives false even if every earlier check passed. For example,
	 * an unlocked first timelink child in column 0 that has the property stays editable.
	 */
	public boolean isCellEditable(Object node, int column) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> isCellEditable");
		}
		boolean isEditable = true;

		JXTableColumnInfo info = columns.getColumn(column);
		if (LOG.isDebugEnabled()) {
			LOG.debug("    node: " + node);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("    column: " + column + " (" + info.getTitle() + ")");
		}

		if (info.isEditable()) {
			// root childs are not editable
			JXTreeNodeSchedNode schedJXTreeNode = (JXTreeNodeSchedNode) node;
			if (isRootChild(schedJXTreeNode)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("    root child is not editable");
				}
				isEditable = false;
			} else

			// no locked node is editable
			if (schedJXTreeNode.isLocked()) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("    locked node is not editable");
				}
				isEditable = false;
			} else {

				// Special handling of editing cells of timelinks

				SchedEdge edge = schedJXTreeNode.getSchedEdge();

				if (edge instanceof TimeLinkEdge) {

					// Only the first sibling is blocked, and only beyond column 0, so the tree
					// column of that node can still be edited.
					if ((schedJXTreeNode.getParent().getChildAt(0) == schedJXTreeNode) && (column > 0)) {
						isEditable = false;
					}

					if (!isEditable) {
						LOG.debug("    first node in a timelink is not editable");
					}
				}

			}

			// Runs after the branch above whatever its outcome, so a node lacking the column's
			// property is never editable.
			if (!schedJXTreeNode.hasProperty(info.getPropertyName())) {

				if (LOG.isDebugEnabled()) {
					LOG.debug("    property doesn't exist");
				}
				isEditable = false;
			}

		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug("    not editable according to gui.xml");
			}
			isEditable = false;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- isCellEditable: " + isEditable);
		}
		return isEditable;
	}

	/**
	 * Scans only the direct children of the root using equals, so deeper descendants return false;
	 * the cost grows with the number of root children.
	 */
	public boolean isRootChild(JXTreeNodeSchedNode node) {

		JXTreeNodeSchedNode rootNode = (JXTreeNodeSchedNode) this.getRoot();

		int childCount = rootNode.getChildCount();

		for (int i = 0; i < childCount; i++) {

			JXTreeNodeSchedNode child = rootNode.getChildAt(i);

			if (child.equals(node)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds a new set on each call; a HashSet keeps no order and merges children that are equal.
	 */
	public Set<JXTreeNodeSchedNode> getSchedRepNodes() {

		Set<JXTreeNodeSchedNode> schedRepNodes = new HashSet<JXTreeNodeSchedNode>();

		JXTreeNodeSchedNode rootNode = (JXTreeNodeSchedNode) this.getRoot();

		int childCount = rootNode.getChildCount();

		for (int i = 0; i < childCount; i++) {

			JXTreeNodeSchedNode child = rootNode.getChildAt(i);

			schedRepNodes.add(child);
		}
		return schedRepNodes;
	}

	public void addTreeModelListener(TreeModelListener l) {
		model.addTreeModelListener(l);
	}

	public Object getChild(Object parent, int index) {
		return model.getChild(parent, index);
	}

	public int getChildCount(Object parent) {
		return model.getChildCount(parent);
	}

	public int getIndexOfChild(Object parent, Object child) {
		return model.getIndexOfChild(parent, child);
	}

	public Object getRoot() {
		return model.getRoot();
	}

	public boolean isLeaf(Object node) {
		return model.isLeaf(node);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		model.removeTreeModelListener(l);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		model.valueForPathChanged(path, newValue);
	}

	/**
	 * The third argument is the insertion index, passed on unchanged.
	 */
	public void insertNodeInto(JXTreeNodeSchedNode newNode, JXTreeNodeSchedNode parent, int childCount) {
		model.insertNodeInto(newNode, parent, childCount);
	}

	public void removeNodeFromParent(JXTreeNodeSchedNode node) {
		model.removeNodeFromParent(node);
	}

	/**
	 * @return the maximum column width.
	 */

	public int getColumnMaxWidth(int col) {
		return columns.getColumn(col).getMaxWidth();
	}

	/**
	 * @return the minimum column width.
	 */

	public int getColumnMinWidth(int col) {
		return columns.getColumn(col).getMinWidth();
	}

	/**
	 * @return the width
	 */

	public int getColumnWidth(int col) {
		return columns.getColumn(col).getWidth();
	}

	public boolean moveNode(JXTreeNodeSchedNode moveNode, JXTreeNodeSchedNode targetNode, int indexOfChild) {

		return model.moveNode(moveNode, targetNode, indexOfChild);
	}

	public void swapNodes(JXTreeNodeSchedNode parent, JXTreeNodeSchedNode node, JXTreeNodeSchedNode otherNode) {

		model.swapNodes(parent, node, otherNode);
	}

	public JXTreeNodeSchedNode[] getSelectedNodes() {

		return selectedNodes;
	}

	public void setSelectedNodes(JXTreeNodeSchedNode[] selectedNodes) {

		this.selectedNodes = selectedNodes;
	}

	public int[] getSelectedRows() {
		return selectedRows;
	}

	public void setSelectedRows(int[] selectedRows) {
		this.selectedRows = selectedRows;
	}

	/**
	 * Replaces the children of the current root with the children of the
	 * root of the given model and clears the selection.
	 */
	public void replaceModel(SchedJXTreeTableModel newModel) {

		// The stored selection would otherwise point at nodes that are removed below.
		selectedNodes = null;
		selectedRows = null;
		JXTreeNodeSchedNode rootNode = (JXTreeNodeSchedNode) model.getRoot();

		// Removes index 0 again and again until the root is empty; each removal goes through the
		// wrapped model, so listeners hear about every node.
		while (rootNode.getChildCount() > 0) {

			JXTreeNodeSchedNode nextNode = rootNode.getChildAt(0);

			this.removeNodeFromParent(nextNode);
		}

		TreeNode newRootNode = (TreeNode) newModel.getRoot();

		int numChildren = newRootNode.getChildCount();

		// The count is read once before the loop, and children go in at the same indices, which
		// keeps their order.
		for (int i = 0; i < numChildren; i++) {

			JXTreeNodeSchedNode nextNode = (JXTreeNodeSchedNode) newRootNode.getChildAt(i);

			this.insertNodeInto(nextNode, rootNode, i);
		}
	}

	/**
	 * @return the hierarchicalColumn
	 */
	public int getHierarchicalColumn() {

		// Column 0 shows the tree hierarchy.
		return 0;
	}

	/**
	 * @param columns
	 *            the columns to set
	 */
	public void setColumns(JXTableColumnFactory columns) {

		this.columns = columns;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(SchedJXTreeTableModel model) {

		this.model = model;
	}

	public void refreshNode(SchedNode node) {

	}

	@Override
	public void updateObsBlockSummary(SummaryObsBlock summary) {
		// The summary is passed to the wrapped model's updateSummaryObsBlock.
		model.updateSummaryObsBlock(summary);		
	}

	@Override
	public void onChangesFinished() {
		
	}

}
