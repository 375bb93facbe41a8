package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/** Seeing field, valid during the entry phase and the input area
 * for relevant numbers
 */

public class SeeingModel extends InputMaskModel {

    private final double SEEING_MAX = 2;
    private final double SEEING_MIN = 0.2;

    // start of the regular expression
     private final static String legalValuesPattern_ = "\\d{0,1}(\\.\\d{0,1})?";

  public SeeingModel() {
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
         // A lone "." would not parse, so it is removed explicitly.
         if ( buffer_val.equals(".") ) {
             remove(offset, str.length());
         } else {
             double f = Double.valueOf(buffer_val);
             // The upper bound applies at any length, so "3" is refused at once.
             if ( f > SEEING_MAX ) {
                 remove(offset, str.length());
             } 
         }
         // The lower bound is checked only from three characters on. "0" and "0." can be typed on
         // the way to "0.5", while "0.1" goes back to "0.".
         if ( buffer_val.length() > 2 ) {
             double f = Double.valueOf(buffer_val);
             if ( f < SEEING_MIN ) {
                 remove(offset, str.length());
             } 
         }

    //end try
    } catch ( java.lang.NumberFormatException e ) {
    }
  //end insertString
  }

}
