/*
 * Renders column headers with the default cell renderer but styled as the table's header: its
 * colours and font, the look-and-feel header border and centred text. The title is also repeated
 * as the tooltip.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Column header of a scheduling tree table: the title centred, with the header's look and the
 * title as tooltip.
 */
public class SchedJXTableHeaderRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Selection and focus are passed as false, so a header never takes the selected or focused
		// look of a cell.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);
		// Without a table or a header, the label keeps the default cell colours and font.
		if (table != null && table.getTableHeader() != null) {
			label.setForeground(table.getTableHeader().getForeground());
			label.setBackground(table.getTableHeader().getBackground());
			label.setFont(table.getTableHeader().getFont());
		}
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		label.setToolTipText(value == null ? null : value.toString());
		return label;
	}
}
