/*
 * Draws the nodes of the tree column. The default renderer paints the selection state first. A
 * JXTreeNodeSchedNode then sets the text, icon and tooltip, and, when it is not selected, the
 * foreground colour chosen by getNodeColor. Any other value keeps the default rendering.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree column of a scheduling tree table: each node with its name, icon, tooltip and colour.
 */
public class SchedJXTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof JXTreeNodeSchedNode) {
			JXTreeNodeSchedNode node = (JXTreeNodeSchedNode) value;
			label.setText(node.getName());
			// A node without its own icon keeps the default leaf or folder icon.
			if (node.getIcon() != null) {
				label.setIcon(node.getIcon());
			}
			label.setToolTipText(node.getToolTip());
			// The node colour is skipped for a selected row so the selection foreground stays
			// visible.
			if (!sel) {
				Color color = getNodeColor(node);
				// A null colour leaves the default foreground.
				if (color != null) {
					label.setForeground(color);
				}
			}
		}
		return label;
	}

	/**
	 * The colour a node is drawn in: its marked colour when marked, else its locked or unlocked
	 * colour (as the node factory set them).
	 */
	static Color getNodeColor(JXTreeNodeSchedNode node) {
		Boolean marked = null;
		try {
			marked = Boolean.valueOf(node.isMarked());
		} catch (NullPointerException e) {
			// never marked
		}
		// A marked node with no marked colour falls through to its locked or unlocked colour.
		if (Boolean.TRUE.equals(marked) && node.getMarkedColor() != null) {
			return node.getMarkedColor();
		}
		return node.isLocked() ? node.getLockedColor() : node.getUnlockedColor();
	}
}
