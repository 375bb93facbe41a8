/*
 * Caps the length of free-text fields, using either a length given by the caller or the configured
 * maximum text length.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
	 Limits the number of characters that can be entered into a given textfield.
	 The maximum length is specified when Document is created.
	 A negative length means that no limits should be imposed.
	 By default the maximum text length of the configuration is used.
*/
public class LimitedCharsModel extends PlainDocument{

	private static final String rcsid = "$Id: LimitedCharsModel.java,v 1.5 2002/06/07 14:51:44 jdoe Exp $";
	private int maxLength_ = -1;


	public LimitedCharsModel(int maxLen){
		super();
		maxLength_ = maxLen;
	}

	public LimitedCharsModel() {
	super();
	maxLength_ = ModelsCfg.getCfg().getMaxTextLength();
	}

	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException{
	int currentLen = getLength();
	// The insert is refused whole, not cut short. With a limit of 10 and 8 characters present,
	// pasting "abc" gives 11 and nothing goes in. Removals are not checked.
	if((maxLength_ >= 0) && (currentLen + str.length() > maxLength_))
		return;										// new string exceeding max. length: don't insert
	super.insertString(offset, str, attr);
	}
}
