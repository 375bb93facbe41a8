package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class UsernameInputModel extends InputMaskModel {

    // start of the vald characters
     private final static String legalValuesPattern_ = "^[a-zA-Z0-9+]*$";

  public UsernameInputModel() {
      super(legalValuesPattern_);
  }

  /**
   * Replaces text through the pattern-checking super class.
   */
  public void replace(int offset, int length, String text, AttributeSet attrs) 
    throws BadLocationException {
    // Delegates unchanged to InputMaskModel.replace. The pattern allows letters, digits and '+'
    // only, and also the empty string.
    super.replace(offset, length, text, attrs);
  }

}
