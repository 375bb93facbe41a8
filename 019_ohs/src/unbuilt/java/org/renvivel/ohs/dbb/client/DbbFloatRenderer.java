/*
 * Table cell renderer that right-aligns every cell and writes Float values with their own toString
 * text, leaving other values as the default renderer drew them.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * DbbFloatRenderer gains a better visualisation for data type
 * <tt>float</tt>.  
 * 
 * 
 */

class DbbFloatRenderer extends DefaultTableCellRenderer {

  public DbbFloatRenderer() {
    super();
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {

    
    // The default renderer sets colours, selection and focus, and returns itself, a JLabel, so the
    // cast below holds.
    Component aComponent = super.getTableCellRendererComponent(table, value,
        isSelected, hasFocus, row, column);

   
    if (value != null) {
    
      // Non-Float values, such as a Double, keep the text the superclass set.
      if (value instanceof Float) {
      
        String show = ((Float) value).toString();
        
        ((JLabel) aComponent).setText(show);
      }
    }

    return aComponent;
  }
}
