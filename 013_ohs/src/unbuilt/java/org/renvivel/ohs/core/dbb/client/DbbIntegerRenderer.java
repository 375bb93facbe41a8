package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *  A cell rendering for Integer values in a JTable.
 *
 */
class DbbIntegerRenderer extends DefaultTableCellRenderer {

  /**
   * Numbers are right aligned so digits line up in a column.
   */
  public DbbIntegerRenderer(){
      // Set text to right justified
    setHorizontalAlignment(SwingConstants.RIGHT); 
  }

  public Component getTableCellRendererComponent(
    JTable table, Object value, boolean isSelected, boolean isFocused, 
    int row, int column) { 
    Component c = super.getTableCellRendererComponent(
      table, value, isSelected, isFocused, row, column);
    // Only Integer values get this text. Any other value keeps the text the superclass set.
    if ((value != null) && (value instanceof Integer)) {
      // Convert to string object
      ((JLabel)c).setText(value.toString());
    }
    return c;
  }
}
