/*
 * Right-aligned table cell renderer that, for each non-null value, creates a new instance of the
 * class given to the constructor, casts it to RankType and shows the text it derives from the raw
 * database value.
 */
package org.renvivel.ohs.phrs;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class RankRenderer extends DefaultTableCellRenderer {
    
    public RankRenderer(Class c) { 
	cls_ = c;
	setHorizontalAlignment(RIGHT); 
    }
    
    public Component getTableCellRendererComponent(JTable table,
						   Object value,
						   boolean isSelected,
						   boolean hasFocus,
						   int row,
						   int column) {
	
	Component c =  super.getTableCellRendererComponent(table, 
							   value, 
							   isSelected, 
							   hasFocus, 
							   row, 
							   column);
	
	try {
	    if (value != null) {
		// cls_ must be RankType or a subclass with a public no-argument constructor; otherwise the
		// exception is printed and the cell keeps the superclass text.
		RankType dbbdt = (RankType)cls_.newInstance();
		String s = dbbdt.fromDatabaseData(value);
		if (s.equals("")) {
		    s = "";
		}
		((JLabel)c).setText(s);
	    }
	} 
	catch (Exception e) {
	    e.printStackTrace();
	}
	
	return c;
    }
    
    protected Class cls_;
}
