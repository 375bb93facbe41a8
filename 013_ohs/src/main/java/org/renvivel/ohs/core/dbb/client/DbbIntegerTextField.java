/*
 * Integer entry field: an IntModel document filters input, and get() normalizes the text through
 * Integer.parseInt, so "007" comes back as "7".
 */
package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.models.IntModel;

/**
 * A text-input class that correctly handles integer-input. 
 */

public class DbbIntegerTextField extends DbbTextField {


    /**
     * Constructor
     */
    public DbbIntegerTextField(String labeltext, DbbSqlChunk chunk) {
	super(labeltext, chunk);
	JTextField tf = (JTextField) widget_;
	tf.setDocument(new IntModel());
    }  // c'tor

  /** 
    * Returns the numeric value.
    */
    public String get() {
	    String str = ((JTextField) widget_).getText();
        int val = 0;
	  
	    if (str.equals("")) {
		    return str;
	    }

        // Text that still fails to parse, for example a value beyond int range, yields "0" instead
        // of throwing.
        try {
           val = Integer.parseInt(str);
        }
        catch(NumberFormatException e) {
           val = 0;
        }
     
	    return Integer.toString(val);
    } // get()
}
