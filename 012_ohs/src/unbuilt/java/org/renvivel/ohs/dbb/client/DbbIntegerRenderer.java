/*
 * Cell renderer that right-aligns its cells and sets Integer values' text to their toString,
 * leaving other values with the default text.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class DbbIntegerRenderer extends DefaultTableCellRenderer
 {
  public DbbIntegerRenderer()
   {
    super();
    // Set once here, the alignment applies to every cell this renderer paints.
    setHorizontalAlignment(JLabel.RIGHT);
   }

  public Component getTableCellRendererComponent(JTable table, Object value,
						 boolean isSelected, boolean hasFocus,
						 int row, int column)
   {
    Component c = super.getTableCellRendererComponent(table, value,
						     isSelected, hasFocus,
						     row, column);

    if (value != null && (value instanceof Integer))
     {
      ((JLabel) c).setText(value.toString());
     }
   
    return c;
   }
 }
