/*
 * Shows a calibration or observation block as a tree inside a scroll pane, with the nodes built by
 * OBTreeNodeFactory. The view registers itself as a property change listener on the block it
 * shows. Any change rebuilds the whole model from the event source and expands it. The cell
 * renderer colours the root, inner nodes and leaves differently.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;

/**
 * A scrollpane showing a treeview of an CalibrationBlock.
 **/

public class OBTreeView extends JScrollPane implements PropertyChangeListener {
	private JTree tree;

	private DefaultTreeModel model;

	private CalibrationBlock cb = null;

	/**
	 * Placeholder view with no block: the model and block stay null until updateView is called.
	 */
	public OBTreeView() {
		tree = new JTree(new DefaultMutableTreeNode(new String("OB Tree view")));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		tree.setCellRenderer(new MyRenderer(this));
		setViewportView(tree);
	}

	public OBTreeView(CalibrationBlock cb) {
		this.cb = cb;

		cb.addPropertyChangeListener(this);

		if (cb instanceof ObservationBlock) {
			model = new DefaultTreeModel(OBTreeNodeFactory.createOB((ObservationBlock) cb));
		} else {
			model = new DefaultTreeModel(OBTreeNodeFactory.createCB(cb));
		}

		tree = new JTree(model);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		tree.setCellRenderer(new MyRenderer(this));
		setViewportView(tree);
	}

	/**
	 * getRowCount is read again on each pass, because expanding a row adds rows for its children
	 * below it; the loop therefore reaches and opens every level.
	 */
	public void expandTree() {
		// expand all nodes programmatically
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	/**
	 * Rebuilds the whole model rather than patching it; a null block shows the placeholder root.
	 * The old block stops being observed, the field is replaced, and the tree is fully expanded.
	 */
	public void updateView(CalibrationBlock cb) {
		if (cb != null) {
			cb.addPropertyChangeListener(this);

			if (cb instanceof ObservationBlock) {
				model = new DefaultTreeModel(OBTreeNodeFactory.createOB((ObservationBlock) cb));
			} else {
				model = new DefaultTreeModel(OBTreeNodeFactory.createCB(cb));
			}

		} else {
			model = new DefaultTreeModel(new DefaultMutableTreeNode("OB Tree view"));
		}
		tree.setModel(model);

		if (this.cb != null) {
			this.cb.removePropertyChangeListener(this);
		}
		this.cb = cb;
		expandTree();
	}

	/**
	 * Whatever property changed, the tree is rebuilt from the block that fired the event.
	 */
	public void propertyChange(PropertyChangeEvent ev) {
		CalibrationBlock newCB = (CalibrationBlock) ev.getSource();
		updateView(newCB);
	}

	public CalibrationBlock getOB() {
		return cb;
	}

	static class MyRenderer extends DefaultTreeCellRenderer {
		private final OBTreeView owner;

		MyRenderer(OBTreeView owner) {
			this.owner = owner;
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			// Guards against a null value before the casts below.
			if (value == null) {
				return component;
			}

			// The root is red, leaves are gray and inner nodes are blue. The colour is set on
			// every call because one renderer component draws every row.
			if (((DefaultMutableTreeNode) value).isRoot()) {
				component.setForeground(Color.red);
			} else {
				if (((DefaultMutableTreeNode) value).isLeaf()) {
					component.setForeground(Color.gray);
				} else // simply a node
				{
					component.setForeground(Color.blue);
				}
			}
			return component;
		}
	}

}
