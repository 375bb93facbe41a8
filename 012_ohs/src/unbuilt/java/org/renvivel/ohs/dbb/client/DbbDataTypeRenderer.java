/*
 * Table cell renderer that replaces a non-null cell's default text with the string that an
 * instance of the configured DbbDataType class makes from the value.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class DbbDataTypeRenderer extends DefaultTableCellRenderer
 {
  protected Class cls_;

  public DbbDataTypeRenderer(Class cls)
   {
    cls_ = cls;
   }

  public Component getTableCellRendererComponent(JTable table, Object value,
						 boolean isSelected, boolean hasFocus,
						 int row, int column)
   {
    Component c = super.getTableCellRendererComponent(table, value,
						     isSelected, hasFocus,
						     row, column);

    try 
     {
      // Instantiate a copy of the class to make the conversion
      // between the table value and the display value.
      if (value != null)
       {
	// A new instance is made for each rendered cell. If the class is not a DbbDataType or lacks an
	// accessible no-argument constructor, the call throws, the trace is printed and the default
	// text stays.
	DbbDataType dbbType = (DbbDataType) cls_.newInstance();
	String tableDisplay = dbbType.fromDatabaseData(value);
	((JLabel) c).setText(tableDisplay);
       }
     }
    catch (Exception ex)
     {
      ex.printStackTrace();
     }
   
    return c;
   }
 }
