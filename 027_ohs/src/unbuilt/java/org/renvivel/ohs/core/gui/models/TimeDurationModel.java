package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/** Time field, rejects a colon directly after a colon or a 'T'.
 */

public class TimeDurationModel extends InputMaskModel {

   /**
    * Compared with the second-to-last character of the buffer, which is the character before the
    * new text only when typing at the end.
    */
   private Character xCol = new Character(':');
   private Character xT = new Character('T');

    // start of the regular expression
     private final static String legalValuesPattern_ = "^(\\d{0,2}(T\\d{0,2}(:\\d{0,2}(:\\d{0,2})?)?)?)?";

  public TimeDurationModel() {
      super(legalValuesPattern_);
  }

  /**
   * Accepts insertions in the pattern and removes an inserted colon
   * again if it directly follows a colon or a 'T'.
   */
  public void insertString(int offset, String str, AttributeSet attr) 
  throws BadLocationException {
    super.insertString(offset, str, attr); 
    try {
         String buffer_val = buffer_.toString();

         // check for ":" after ":" or "T"
         int len = buffer_val.length();
         if ( len > 1 ) {
             Character x = new Character(buffer_val.charAt(len-2));
             // Only a colon is rejected here. "12T:" and "12T05::" lose the trailing colon, while
             // digits after 'T' stay.
             if ( x.equals(xCol) && str.equals(":") ) {
                 remove(offset, str.length());
             } else if ( x.equals(xT) && str.equals(":") ) {
                 remove(offset, str.length());
             }
         } 

    // end try
    } catch ( java.lang.NumberFormatException e ) {
    }
  //end insertString
  }

}
