package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/** This class provides an integer range TextField The integer limits should
 * be provided on construction. The regex is provided in
 * the super class constructor.
 */

public class IntRangeModel extends InputMaskModel {

    /**
     * The int limits are stored as float, so the parsed value is compared after widening to float.
     */
    private float min_;
    private float max_;

    public IntRangeModel(String legalValues, int min, int max) {
        super(legalValues);
        min_ = min;
        max_ = max;
    }

  /**
   * Accepts insertions in the pattern and removes the inserted text
   * again if the resulting value lies outside the range.
   */
  public void insertString(int offset, String str, AttributeSet attr) 
  throws BadLocationException {
    super.insertString(offset, str, attr); 
    try {
      String buffer_val = buffer_.toString();
      // Text that does not parse as an Integer, such as an empty or partial entry, throws
      // NumberFormatException. That is ignored, so the insertion stays.
      Integer value = Integer.valueOf(buffer_val);
      if (value.intValue() < min_ && (value.intValue() < 0 || value.intValue() * 10L > max_)) {
        // Only the text just inserted is removed again. A value below min is kept while
        // appending a digit could still bring it into range.
        remove(offset, str.length());
      } else if (value.intValue() > max_) {
        remove(offset, str.length());
      }

    //end try
    } catch ( java.lang.NumberFormatException e ) {
    }

  //end insertString
  }

}
