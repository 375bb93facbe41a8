/*
 * Right-aligned table renderer that lets its DbbDataTypeRenderer superclass render each cell. For
 * GradeType and RankType values it then replaces the label text with the value's toString, blanked
 * when that text equals a fixed sentinel.
 */
package org.renvivel.ohs.phrs;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.renvivel.ohs.dbb.client.DbbDataTypeRenderer;
import org.renvivel.ohs.phrs.paneltool.GradeType;

class RatingRenderer extends DbbDataTypeRenderer {
    
    public RatingRenderer()
    {
	super(java.lang.Object.class);
	((JLabel)this).setHorizontalAlignment(RIGHT); 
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
	
	// Values of any other type keep the text the superclass set.
	if ((value != null) && (value instanceof GradeType)) {
	    String s = value.toString();
	    if (s.equals("ZZZZ")) {
		s = "";
	    }
	    ((JLabel)c).setText(s);
	}

	if ((value != null) && (value instanceof RankType)) {
	    String s = value.toString();
	    if (s.equals("8888")) {
		s = "";
	    }
	    ((JLabel)c).setText(s);
	}
	
	return c;
    }

}
