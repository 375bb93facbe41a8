package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/** Strehl Ratio field, valid during the entry phase and the input area
 * for relevant numbers
 */

public class StrehlRatioModel extends InputMaskModel {

    private final float SR_MAX = 100;
    private final float SR_MIN = 0;

    // start of the regular expression
     private final static String legalValuesPattern_ = "\\d{0,2}(\\.\\d{0,2})?";

  public StrehlRatioModel() {
      super(legalValuesPattern_);
  }

  /**
   * Accepts insertions in the pattern and removes the inserted text
   * again if the resulting value lies outside the allowed range.
   */
  public void insertString(int offset, String str, AttributeSet attr) 
  throws BadLocationException {
    super.insertString(offset, str, attr); 
    try {
         String buffer_val = buffer_.toString();
         // A lone "." is removed; "0." parses and remains.
         if ( buffer_val.equals(".") ) {
             remove(offset, str.length());
         } else {
             Float f = Float.valueOf(buffer_val);
             if ( f < SR_MIN ) {
                 remove(offset, str.length());
             } else if ( f >= SR_MAX ) {
                 remove(offset, str.length());
             } 
         }

    //end try
    } catch ( java.lang.NumberFormatException e ) {
    }

  //end insertString
  }

}
