/*
 * Limits names to letters, digits, space and "+-_." and to a maximum length read from ModelsCfg
 * when the document is created. An insertion that would take the length past the limit is dropped
 * whole. This check runs before filtering, so it counts characters that would later be stripped.
 * Otherwise, characters that are not allowed are removed from the inserted text and the rest is
 * inserted. A negative limit turns off the length check.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document model to enforce only legal characters for names.
 */

public class BoNameModel extends PlainDocument {
    public static final String allowedCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+-_ .";
    private int maxLen_ = ModelsCfg.getCfg().getMaxNameLength();

     public void insertString(int offs, String str, AttributeSet a)
        throws BadLocationException {
	int docLen = getLength();
	if (maxLen_ >= 0 && docLen + str.length() > maxLen_ )
	     return;

        // The loop runs from the end so that deleting a character does not shift the positions
        // still to be checked.
        for (int i=str.length()-1; i >= 0; i--) {
            if (allowedCharacters.indexOf(str.charAt(i)) < 0) {
               str=str.substring(0,i)+str.substring(i+1);
            }              
        }
       super.insertString( offs, str, a );  
    }
}
