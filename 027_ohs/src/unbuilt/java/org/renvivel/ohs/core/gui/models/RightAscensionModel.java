package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/** RA field, valid during the entry phase and the input area
 * for relevant numbers
 */

public class RightAscensionModel extends InputMaskModel {

    private final float RA_MAX = 24;

    // start of the regular expression
     private final static String legalValuesPattern_ = "\\s*(\\d{0,2}(:\\d{0,2}(:\\d{0,2}(\\.\\d{0,3})?)?)?)?";

  public RightAscensionModel() {
      super(legalValuesPattern_);
  }

  /**
   * Accepts insertions in the pattern and removes the inserted text
   * again if it leads to an invalid right ascension.
   */
  public void insertString(int offset, String str, AttributeSet attr) 
  throws BadLocationException {
    super.insertString(offset, str, attr); 
    try {
         String buffer_val = buffer_.toString();

         // first index only !
         if ( buffer_val.equals(":") ) {
             remove(offset, str.length());
         } else {
             // check for xx:xx:!_
             int len = buffer_val.length();
             if ( len > 1 ) {
                 // This checks the second-to-last character of the whole buffer, e.g. ':' in
                 // "12:3". It matches the typed character's neighbour only when typing at the end.
                 Character x = new Character(buffer_val.charAt(len-2));
                 Character xend = new Character(':');
                 if ( x.equals(xend) && str.length() == 1 && offset == len - 1 ) {
                     // directly after a ":" only a number is allowed
                     if ( str.equals(".") ) {
                         remove(offset, str.length());
                     }
                     if ( str.equals(":") ) {
                         remove(offset, str.length());
                     }
                     // first digit after a ":" has to be less than 6
                     if ( Integer.parseInt(str) > 5 ) {
                         remove(offset, str.length());
                     }
                 } else {
                     // checking each field of xx:xx:xx
                     String[] fields = buffer_val.split(":", -1);
                     boolean outOfRange = fieldValue(fields[0]) >= RA_MAX;
                     for ( int i = 1; i < fields.length; i++ ) {
                         outOfRange |= fieldValue(fields[i]) >= 60;
                     }
                     if ( outOfRange ) {
                         remove(offset, str.length());
                     }
                 }
                 // end check for xx:xx:!_
             } 
             // end not off length 1
         }
         // end not offset 1

    // end try
    } catch ( java.lang.NumberFormatException e ) {
    }
  //end insertString
  }

  /**
   * Value of one field, an empty field counting as zero.
   */
  private static float fieldValue(String field) {
    return field.trim().isEmpty() ? 0 : Float.parseFloat(field);
  }
}
