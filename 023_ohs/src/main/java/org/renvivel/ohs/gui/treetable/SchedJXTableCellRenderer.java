package org.renvivel.ohs.gui.treetable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Cell of a scheduling tree table: the row's node is drawn in its marked, locked or unlocked
 * colour (as the node factory set them).
 */
public class SchedJXTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected && table instanceof SchedJXTreeTable) {
			TreePath path = ((SchedJXTreeTable) table).getPathForRow(row);
			if (path != null && path.getLastPathComponent() instanceof JXTreeNodeSchedNode) {
				Color color = getNodeColor((JXTreeNodeSchedNode) path.getLastPathComponent());
				label.setForeground(color != null ? color : table.getForeground());
			}
		}
		return label;
	}

	static Color getNodeColor(JXTreeNodeSchedNode node) {
		Boolean marked = null;
		try {
			marked = Boolean.valueOf(node.isMarked());
		} catch (NullPointerException e) {
			// not marked yet
		}
		if (Boolean.TRUE.equals(marked) && node.getMarkedColor() != null) {
			return node.getMarkedColor();
		}
		return node.isLocked() ? node.getLockedColor() : node.getUnlockedColor();
	}
}
