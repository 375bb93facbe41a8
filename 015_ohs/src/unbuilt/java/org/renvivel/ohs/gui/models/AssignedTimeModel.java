/*
 * Accepts non-negative decimals and the value -1. After the pattern check, an insertion that gives
 * any other negative value, or the text "-0", is removed. For example, "-1" is kept and "-2" loses
 * its "2". A lone "-" cannot be parsed, so it stays and typing can continue.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Simple document model which only accepts non-negative numbers or -1.
 **/

public class AssignedTimeModel extends InputMaskModel {
    private static final String legalValuesPattern_ = "\\-?\\d*(\\.\\d*)?";

    public AssignedTimeModel() {
        super(legalValuesPattern_);
    }

    public void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException { 
	super.insertString(offs, str, a);  
        try {
            Float a2 = Float.valueOf(buffer_.toString());
            // "-1." also parses as -1.0 and is kept, but a following "5" gives -1.5, which is
            // removed.
            if (a2.floatValue() == -1.0f)
		return;

 	    if(a2 < 0.0f || buffer_.toString().equals("-0")){
                remove(offs, str.length());    
            }	  
        }
        catch(NumberFormatException ex) { return; }
    }
}
