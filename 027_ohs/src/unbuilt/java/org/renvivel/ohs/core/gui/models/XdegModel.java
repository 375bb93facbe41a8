package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/** The XdegModel TextField is a bounded integer field
 * for relevant numbers.
 */

public class XdegModel extends InputMaskModel {

    private final int X_MAX = 360;
    /**
     * The mixed int and float limits are both compared against a Float value.
     */
    private final float X_MIN = -360;

    // start of the regular expression
     private final static String legalValuesPattern_ = "(\\d{0,4})?([-]?\\d*)";

  public XdegModel() {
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
         // -360 to 360 inclusive remain. A lone "-" fails to parse and is kept, so a negative
         // number can be typed.
         Float f = Float.valueOf(buffer_val);
         if ( f < X_MIN ) {
             remove(offset, str.length());
         } else if ( f > X_MAX ) {
             remove(offset, str.length());
         } 
    //end try
    } catch ( java.lang.NumberFormatException e ) {
    }
  //end insertString
  }

}
