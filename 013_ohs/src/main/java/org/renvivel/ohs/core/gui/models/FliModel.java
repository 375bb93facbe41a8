package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Implements a  model that stores a fraction of lunar intensity in a
 * fixed format, ranging from 0 to 1 with one optional decimal place. 
 * This is rejected when illegal entries are made.
 */
public class FliModel extends InputMaskModel  {   
    
    private final float FLI_MAX = 1;
    private final float FLI_MIN = 0;
    /**
     * One optional integer digit and one optional decimal digit. The range 0 to 1 is checked in
     * insertString.
     */
    private static final String  legalValuesPattern_ = "\\d{0,1}(\\.\\d{0,1})?";
    

    /** Create an FliModel.
      */
    public FliModel() {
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
	      // A lone "." matches the pattern but does not parse, so it is removed explicitly.
	      if (buffer_val.equals(".")) { 
                     remove(offset, text.length());
                     //solves "." input
	      } else {
                      // For example, ".5" parses as 0.5 and is kept, while "2" or "1.5" is
                      // removed.
                      Float f = Float.valueOf(buffer_val);
                      if ( f < FLI_MIN )  {
                          remove(offset, text.length());
                      }
                      else  if ( f > FLI_MAX ) {
                          remove(offset, text.length());
                      }
               } // end else (String input ok)
           } catch (NumberFormatException e) {
              // not important quietly reject the String 
           }
    }
 
}
