/*
 * Renders a table cell as text through the default renderer and repeats that text as the cell's
 * tooltip.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Plain cell of a scheduling tree table: the value as text, also as tooltip (cells are narrow).
 */
public class SchedJXTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The same label is reused for every cell, so the tooltip is reset on each call. A null or
		// empty value gives null, which removes the tooltip instead of showing a blank one.
		label.setToolTipText(value == null || value.toString().length() == 0 ? null : value.toString());
		return label;
	}
}
