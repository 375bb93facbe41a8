/*
 * Renders table cells as a centred check box whose tick comes from the cell value. The overridden
 * color setters record the unselected colors in fg_ and bg_, which getTableCellRendererComponent
 * reapplies whenever a row is not selected.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class is a local class to display boolean values in a table.
 * <p>
 */

class DbbBooleanRenderer extends JCheckBox  
                         implements TableCellRenderer
{

    Color fg_;
    Color bg_;
    JTable table_;

public DbbBooleanRenderer() 
{
    super();
    setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
}


public void setBackground(Color c) 
{
    super.setBackground(c);
    bg_ = c;
}


public void setForeground(Color c) 
{
    super.setForeground(c);
    fg_ = c;
}


/**
 * Only Integer 1, or a trimmed String starting with lowercase 't', gives true; for example 2,
 * "True", " yes" and a Long all stay false.
 */
private boolean getValue(Object value) 
{
    boolean bool = false;

    if( value != null ) {
	if( value instanceof Integer ) {
	    switch( ((Integer)value).intValue() ) {

	    case 0 :
	    case -1 :
		bool = false;
		break;

	    case 1 :
		bool = true;
		break;
	    } // End of switch
	} 

	if( value instanceof String && ((String)value).trim().length() > 0 ) {
	    switch( ((String)value).trim().charAt(0) ) {

	    case 't' :
		bool = true;
		break;
		
	    case 'f' :
		bool = false;
		break;
	    } // End of switch
	} 
    }
    return bool;
}


public Component getTableCellRendererComponent
                                 (JTable table,            Object value, 
				  boolean isSelected,      boolean hasFocus, 
				  int     row,             int column) 
{
    if( bg_ == null ) 
	bg_ = table_.getBackground();

    if( fg_ == null )
	fg_ = table_.getForeground();

    // Calling the super setters keeps the selection colors out of fg_ and bg_, so the next
    // unselected row goes back to its own colors.
    if( isSelected ) {
	super.setForeground( table.getSelectionForeground() );
	super.setBackground( table.getSelectionBackground() );
    } else {
	setForeground( fg_ );
	setBackground(bg_);
    }

    setSelected( getValue(value) );

    return this;
}

} // End of class
