package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/** MoonAngularDistance field, valid during the entry phase and the input area
 * for relevant numbers
 */

public class MoonAngularModel extends InputMaskModel {

    private final float MOONDIST_MAX = 180;
    private final float MOONDIST_MIN = 0;

    // start of the regular expression
     private final static String legalValuesPattern_ = "(\\d{0,3})?";

  public MoonAngularModel() {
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
    // A buffer that does not parse throws NumberFormatException. That is ignored, leaving the
    // insertion in place.
    Float f = Float.valueOf(buffer_val);
    if ( f < MOONDIST_MIN ) {
        remove(offset, str.length());
    } else if ( f > MOONDIST_MAX ) {
        // 180 itself is kept. Larger values such as "181" lose the inserted text.
        remove(offset, str.length());
    }

    //end try
    } catch ( java.lang.NumberFormatException e ) {
    }
  //end insertString
  }

}
