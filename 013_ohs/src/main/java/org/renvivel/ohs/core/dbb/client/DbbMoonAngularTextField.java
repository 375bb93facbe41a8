package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.models.MoonAngularModel;

/**
 * A text-input class that handles integer-input from user 
 * which is expected to be in degrees but is stored in database
 * in milli arc seconds.
 */

public class DbbMoonAngularTextField extends DbbTextField {
// milli arc seconds per degree
public static final int CONVERSION_VALUE = 3600000;



    /**
     * Constructor
     */
    public DbbMoonAngularTextField(String labeltext, DbbSqlChunk chunk) {
	super(labeltext, chunk);
	JTextField tf = (JTextField) widget_;
	tf.setDocument(new MoonAngularModel());
    }  // c'tor

  /** 
    * Returns the numeric value.
    */
    public String get() {
	    String str = ((JTextField) widget_).getText();
        int val = 0;
	  
	    // Empty text is returned unchanged to mean no value entered.
	    if (str.equals("")) {
		    return str;
	    }

     
        val = Integer.parseInt(str);
        // Converts degrees entered by the user to milliarcseconds for the database, e.g. "2"
        // becomes "7200000".
        val *= CONVERSION_VALUE;
      
        return Integer.toString(val);
    } // get()
}
