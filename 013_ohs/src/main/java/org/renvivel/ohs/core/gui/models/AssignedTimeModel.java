package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * An input docuement (writable model) that requires that time is a non-negative floating point number,
 * or the special value -1.
 */
public class AssignedTimeModel extends InputMaskModel {


    /**
     * The optional leading minus lets "-" and then "-1" be typed.
     */
    private static final String  legalValuesPattern_ = "\\-?\\d*(\\.\\d*)?";

    /** Implements a model that stores a text field with a legal pattern of 
      * -1 for no assigned time or a positive floating point number.
      */
    public AssignedTimeModel() {
        super(legalValuesPattern_);
    }
    
    public void insertString(int offset, String text, AttributeSet attributes) 
            throws BadLocationException {
        super.insertString(offset, text, attributes);
        try {
           String buffer_val = buffer_.toString();
           // A lone "-" throws NumberFormatException here and is left in place, so "-1" can be
           // completed.
           Float f = Float.valueOf(buffer_val);
           //Allow a special value of -1 to indicate no assigned time
           if( f.floatValue() == -1 || buffer_val.equals("-1") ) {
              return;
           } 
           else if(f<0 || buffer_val.equals("-0") )  {
              remove(offset, text.length());
           }  
        } catch (NumberFormatException e) {
           // not important quietly reject the String
        } 
    
    }


}
