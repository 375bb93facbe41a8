package org.renvivel.ohs.dbb.client;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class is a local class to display a dedicated DbbDataType's type 
 * in a table, using the text returned by its fromDatabaseData() method.
 * <p>
 * For instance, DbbDeclination renders a declination value.
 */ 


class DbbDataTypeRenderer extends DefaultTableCellRenderer 
{
 
    /**
     * This must be a DbbDataType class with a public no-argument constructor. Otherwise the cast
     * or newInstance fails, and the exception is caught below.
     */
    protected Class cls_;

    // The class is passed as an argument

public DbbDataTypeRenderer(Class cls) 
{
    super();
    cls_ = cls;
}


public Class getDbbDataTypeRenderer() 
{
    return cls_;
}


public Component getTableCellRendererComponent
                                 (JTable table,               Object  value, 
				  boolean isSelected,         boolean hasFocus, 
				  int     row,                int     column) 
{
    Component comp = super.getTableCellRendererComponent
		    (table,value,isSelected,hasFocus,row,column);

    try {
	// For null the cell keeps the text the superclass set.
	if( value != null ) {
	    // A fresh converter instance is created for every non-null cell painted.
	    DbbDataType dataType = (DbbDataType)cls_.newInstance();
	    String s = dataType.fromDatabaseData( value );
	    ((JLabel)comp).setText(s);
	}
    } catch(Exception ex) {
	// On failure the cell keeps the superclass text, which is the value's toString().
	ex.printStackTrace();
    }
    return comp;
}

} // End of class
