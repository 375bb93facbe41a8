/*
 * Renderer for duration columns. On TimeLinkEdge rows it replaces the inherited text with a
 * days-hours-minutes form of the seconds value, and blanks it on a parent's first child or when
 * the value is null; other rows keep the text from SchedJXTableCellRenderer. The first-child rule
 * matches the one in SchedJXTimeCellEditor, so blank cells are the ones that cannot be edited.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.tree.TreePath;

import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;

public class SchedJXTimeCellRenderer extends SchedJXTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
    JLabel label = (JLabel) super.getTableCellRendererComponent(table, value,
      isSelected, hasFocus, row, column);
    SchedJXTreeTable jxTable = (SchedJXTreeTable) table;
    TreePath path = jxTable.getPathForRow(row);
    if (path != null) {
      JXTreeNodeSchedNode node = (JXTreeNodeSchedNode) path
          .getLastPathComponent();
      SchedEdge edge = node.getSchedEdge();
      if (edge instanceof TimeLinkEdge) {
        if (node.getParent().getChildrenList().get(0) != node
          && value != null) {
          // For example, "90061" seconds is shown as "001d 01:01".
          String v = SchedJXTimeUtils.getTimestampString(new Long(value.toString()));
          label.setText(v);
        }
        else {
          label.setText("");
        }
      }
    }
    return label;
  }
}
