/*
 * Restricts a text field to an optional minus sign, digits and one decimal point. It then keeps
 * only the value -1 or numbers not below zero, and undoes any other keystroke right after it is
 * inserted.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
  Special rule to control the Assigned Time JTextField:
  matches the code value -1 and numerics>=0.0
*/
public class AssignedTimeModel extends InputMaskModel
{
  private static final String legalValuesPattern_ = "\\-?\\d*(\\.\\d*)?";

  public AssignedTimeModel()
  {
    super(legalValuesPattern_);
  }


  public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
  {
    super.insertString(offset, str, attr);
    try
      {
        String sTmp = buffer_.toString();
				
        Float fTmp = (Float.valueOf(sTmp));

        // Any text that parses to -1 is kept, so "-1." (read as -1.0) passes. An unfinished text
        // such as "-" fails the parse above and is kept as typed.
        if ( fTmp == (float)-1 || sTmp.equals("-1") ) return;

        // "-12" is negative, and "-0" is caught by its text because it parses to a value not below
        // zero. Either way the inserted characters are taken out again.
        if (( fTmp < 0 ) || sTmp.equals("-0"))
          {
            remove (offset, str.length());
          }
      }
    catch(NumberFormatException e)
      {}
  }
}
