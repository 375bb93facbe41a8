/*
 * Filters names as they are typed or pasted. An insert that would push the text past the
 * configured maximum length is dropped whole; otherwise every character outside the allowed set is
 * stripped before the text goes in.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
	 the BOdy.Name field must not exceed the configured maximum name length and
	may only contain the following: alphanumeric characters, '_', ' ', '-', '+' and '.'.
*/
public class BoNameModel extends PlainDocument{

	public static final String allowedCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+-_ .";
	private int maxLen_ = 0;

	public BoNameModel(){
		super();
		maxLen_ = ModelsCfg.getCfg().getMaxNameLength();
	}


	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException{

		int currentLen = getLength();
		// The length test uses the unfiltered string, so a paste that would fit only after
		// filtering is still refused. A negative maximum turns the limit off.
		if((maxLen_ >= 0) && (currentLen + str.length() > maxLen_))
			return;										// new string exceeding max. length: don't insert
		char c;
		// Walking from the end keeps the indexes still to be visited valid while characters are
		// cut out; e.g. "a#b" becomes "ab".
		for(int i = str.length()-1; i>=0; i--){
			c = str.charAt(i);
			if(allowedCharacters.indexOf(c) < 0)				//removes all non-allowed characters from the new string.
				str = str.substring(0, i) + str.substring(i+1);
		}
	super.insertString(offset, str, attr);
	}
}
