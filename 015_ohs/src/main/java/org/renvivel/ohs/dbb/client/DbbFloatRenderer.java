/*
 * Right-aligns table cells. For Float values it replaces the label text with Float.toString, so
 * 2.5f shows as "2.5"; any other value keeps the text the default renderer set.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class is a local class to display float values right-aligned.   
 */

class DbbFloatRenderer extends DefaultTableCellRenderer
{
    
public DbbFloatRenderer() 
{
    super();
    setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
}


public Component getTableCellRendererComponent
                                 (JTable table,               Object  value, 
				  boolean isSelected,         boolean hasFocus, 
				  int     row,                int     column) 
{
    Component comp = super.getTableCellRendererComponent
	                (table,value,isSelected,hasFocus,row,column);
    
    // The cast holds because the default renderer returns itself, and it is a JLabel.
    if( value != null     && 
	value instanceof Float) 
	((JLabel)comp).setText( ((Float)value).toString() );

    return comp;
}

}
