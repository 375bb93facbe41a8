/*
 * Renders table cells as right-aligned labels: the default renderer sets colours, focus border and
 * text, and Integer values then get their text from their decimal string.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class DbbIntegerRenderer extends DefaultTableCellRenderer {

  //
  // Override the method.
  //
  public Component getTableCellRendererComponent(JTable table,
						 Object value,
						 boolean isSelected,
						 boolean hasFocus,
						 int row,
						 int column) {
    
    // The default renderer returns itself, a JLabel, which is why the cast below holds.
    Component c = super.getTableCellRendererComponent(table, value, isSelected,
						      hasFocus, row, column);
    
    if ((value != null) && (value instanceof Integer)) {
      // update the display text based on value.
      ((JLabel) c).setText(value.toString());
    }
    return c;
  } // getTableCellRendererComponent

  public DbbIntegerRenderer() {
    super();
    // Set once here, the alignment holds for every cell this reused renderer draws.
    setHorizontalAlignment( SwingConstants.RIGHT );
  } 
} // class DbbIntegerRenderer
