package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/** PositiveIntegerModel TextField is a bounded positive float field
 * for relevant numbers.
 */

public class PositiveIntegerModel extends InputMaskModel {

    /**
     * Values above 100 are undone below, so 101 to 9999 never remain.
     */
    private final float MAX = 100;
    private final float MIN = 0;

    // start of the regular expression
     private final static String legalValuesPattern_ = "(\\d{0,4})?";

  public PositiveIntegerModel() {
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
    Float f = Float.valueOf(buffer_val);
    if ( f < MIN ) {
        remove(offset, str.length());
    } else if ( f > MAX ) {
        // Only the inserted text is removed. Typing "1", "0", "1" leaves "10".
        remove(offset, str.length());
    }

    //end try
    } catch ( java.lang.NumberFormatException e ) {
    }
  //end insertString
  }

}
