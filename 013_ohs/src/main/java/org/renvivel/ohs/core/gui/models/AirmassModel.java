package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Implements a  model that stores atmospheric extinction in a
 * fixed format, ranging from 1 to 5 with one optional decimal
 * place. This is rejected when illegal entries are made.
 */
public class AirmassModel extends InputMaskModel  {   
    
    private final float AIRMASS_MAX = 5;
    private final float AIRMASS_MIN = 1;
    /**
     * The pattern allows at most one integer digit and one decimal digit. The range 1 to 5 is
     * checked below on the parsed value.
     */
    private static final String  legalValuesPattern_ = "\\d{0,1}(\\.\\d{0,1})?";
    

    /** Create an AirmassModel.
      */
    public AirmassModel() {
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
	      // A lone "." matches the pattern but does not parse as a number, so it is taken out
	      // explicitly.
	      if (buffer_val.equals(".")) { 
                     remove(offset, text.length());
                     //solves "." input
	      } else {
                      Float f = Float.valueOf(buffer_val);
                      // Every keystroke is checked against the range. For example, "0" is removed
                      // at once, and "5.5" is removed when its last digit arrives.
                      if ( f < AIRMASS_MIN )  {
                          remove(offset, text.length());
                      }
                      else  if ( f > AIRMASS_MAX ) {
                          remove(offset, text.length());
                      }
               } // end else (String input ok)
           } catch (NumberFormatException e) {
              // not important quietly reject the String
           }
       
    }
 
}
