package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Implements an doucment (writable model) for a  BO name in the OT that 
 * accepts only names 
 * consisting of ASCII alphanumeric characters, a plus sign,
 * a dash, underscore, space or dot. 
 */
public class BoNameModel extends PlainDocument {
	
	/**
	 * Characters outside this set are dropped from the inserted text; the insert itself is not
	 * rejected.
	 */
	public final static String allowedCharacters = 
		"abcdefghijklmnopqrstuvwxyz"
		+  "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
		+  "0123456789+-_ .";
		
	//The maximum length of a name, <0 for no limit
	private int maxLen_ = 0;
	
	public BoNameModel() {
		// A negative limit means no limit. A limit of 0 rejects every non-empty insert.
		maxLen_ = ModelsCfg.getCfg().getMaxNameLength();
	}
		
	public void insertString(int offset, String text, AttributeSet attr) 
			throws BadLocationException {
			
        int len = getLength();
        // The length is checked before filtering, so an over-long paste is rejected whole even if
        // filtering would shorten it.
        if (maxLen_ >= 0 && len + text.length() > maxLen_) {
			return;
		}
				
		// The loop runs backwards so removing character j does not shift the indexes still to be
		// visited.
		for (int j = text.length()-1; j >= 0; j--) {
			char ch = text.charAt(j);
			if (allowedCharacters.indexOf(ch) < 0) {
				text = text.substring(0,j) + text.substring(j + 1);
			}
		}
		super.insertString(offset, text, attr);
	}
	

}
