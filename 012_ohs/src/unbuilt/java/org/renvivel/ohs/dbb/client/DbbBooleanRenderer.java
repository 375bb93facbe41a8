/*
 * Draws table cells as centred check boxes, ticked when the cell value reads as true. One check
 * box is reused for every cell, so each call sets its colours and tick again from scratch.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class DbbBooleanRenderer extends JCheckBox implements TableCellRenderer {
  public DbbBooleanRenderer() {
    super();
    setHorizontalAlignment(CENTER);
  }
  private boolean getValue(Object value) {

    // Anything not matched below stays false: null, other types, Integers such as 2, and empty
    // strings.
    boolean b = false;
    if (value != null) {

      // Integer boolean values: -1 and 0 are false, 1 is true.
      if (value instanceof Integer) {
        Integer i = (Integer)value;
        switch (i.intValue()) {
          case -1: b=false; break;
           case 0: b=false; break;
           case 1: b=true;  break;
        default: break;
        }
      }

      // String boolean values e.g. "f", "false", "t", "true";
      // only the first character is looked at.
      if (value instanceof String) {
        String s = (String)value;
        s = s.trim();
        if (s.length() > 0) {
          // The test is case-sensitive, so "True" starts with 'T' and shows unticked.
          switch (s.charAt(0)) {
            case 'f': b=false; break;
             case 't': b=true;  break;
          default: break;
          }
        }
      }

    }
    return b;
  }
  public Component getTableCellRendererComponent(JTable table,
    Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    if (isSelected) {
      setForeground(table.getSelectionForeground());
      super.setBackground(table.getSelectionBackground());
    }
    else {
      setForeground(table.getForeground());
      setBackground(table.getBackground());
    }
    // The tick must be set on every call, because the same component is used for all cells.
    setSelected(getValue(value));
    return this;
  }
}
