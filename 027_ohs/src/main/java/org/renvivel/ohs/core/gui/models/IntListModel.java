package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/*
These classes allow restriction of data input to JTextFields.

     // username box
      username_ = new JTextField(new UsernameInputModel(), "", 0);
      username_.setColumns(20);
      // allow upper and lower case letters, numbers and + sign
      username_.setDocument(new UsernameInputModel());

    comment_ = new JTextField();
    comment_.setDocument(new LimitedCharsModel(60));

    Represents a interger list of digits separated by spaces
    for example: 45 123  99 -1 4 -999
    Optional partical digits can be entered, so long as
    the string matches the regular expression 

    \\s*-?\\d*(\\s+-?\\d*)*\\s*

    Sign is allowed translation, using '-', as the first digit
    NB: During the editing of the string it may not be globally
    valid, but it is always locally valid

    The length is set by passing maxLength on construction.

*/
public class IntListModel extends InputMaskModel {
  /**
   * -1 means no limit. Any negative value given to the constructor also switches the length check
   * off.
   */
  private int maxLength_ = -1;
  // Pattern for an integer, with possiblle negative sign as the first character,
  // within a whitespace separated list of integers.
  // Pattern which allows spaces.
  private static final String legalValuesPattern_ = "\\s*-?\\d*(\\s+-?\\d*)*\\s*";
 
  // no maximum length
  public IntListModel() {
    super(legalValuesPattern_);
  }

  // maximum length of the string, all chars.
  public IntListModel(int maxlength) {
    super(legalValuesPattern_);
    maxLength_ = maxlength;
  }

  /**
   * Accepts insertions if the size of the model
   * is smaller than the maxLength_ property
   */
  public void insertString(int offset, String str, AttributeSet attr) 
  throws BadLocationException {
    // check maximum length.
    int len = getLength();
    // The whole insertion is dropped, not truncated, when it would pass maxLength_. With a limit
    // of 5 and 3 chars present, a 3-char paste is refused entirely.
    if ((maxLength_ >= 0) && (len + str.length() > maxLength_))
      return;

    super.insertString(offset, str, attr);
  }
}
