package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Implements a  model that stores a grade (max count) for lunar
 * observing in a fixed format, ranging from 1 to 5 with one optional
 * decimal place. This is rejected when illegal entries are made.
 */
public class GradeModel extends InputMaskModel  {   
    
    /**
     * Only 1 to 5 may lead, so a value above 5 can only arise as "5.x". For example, "5.5" is
     * removed, while "5." parses as 5 and is kept.
     */
    private static final String  legalValuesPattern_ = "[1-5]?(\\.\\d{0,1})?";
    

    /** Create an GradeModel.
      */
    public GradeModel() {
        super(legalValuesPattern_);
    }


    /** Insert a string.
      *
      * @param offset the offset within the component
      * @param text the actual string pasted into the cell.
      */    
    public void insertString(int offset, String text, 
                             AttributeSet attributes) throws BadLocationException {
        super.insertString(offset, text, attributes);
        try{
	    String buffer_val = buffer_.toString();
            // A lone "." does not parse and is kept by the catch, so a decimal can follow.
            Float f = Float.valueOf(buffer_val);
	    if (f > 5)  {
		remove(offset, text.length());
	    }
	    if (f < 1)  {
		remove(0, offset+1);
	    }
        } catch (NumberFormatException e) {
            // not important quietly reject the String
        }
       
    }
    
}
