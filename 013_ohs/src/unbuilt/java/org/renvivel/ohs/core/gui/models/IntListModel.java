package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Implements an  doucment (writable model) for a  list of integers:
 * Arbitrary input is accepted into the document as long as it is some
 * number of integers separated by whitespace.  No checks
 * are made to verify that the whole resulting string is a valid list
 * of integers; that is the responsibility of the calling module.
 */

public class IntListModel extends InputMaskModel {

	//The length of a list, <0 for no limit
	private int maxLength_ = -1;

        /**
         * Integers with an optional minus, separated by whitespace. Because digits are optional,
         * partial entries such as "-" or "1 -" can be typed.
         */
        private static final String  legalValuesPattern_ = "\\s*-?\\d*(\\s+-?\\d*)*\\s*";
	public IntListModel() {
		super(legalValuesPattern_);
	}
	
	public IntListModel(int maxlength) {
           super(legalValuesPattern_);
           // A limit of 0 rejects every non-empty insert. The default of -1 means no limit.
           maxLength_ = maxlength;
	}
		
	public void insertString(int offset, String text, AttributeSet attr) 
			throws BadLocationException {
			
            int len = getLength();
            // The length limit is checked before the pattern, against the text length before
            // insertion.
            if (maxLength_ >=0 && len + text.length() > maxLength_) {
                return;
            }
            super.insertString(offset, text, attr);
	}    
}
