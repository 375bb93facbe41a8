/*
 * Limits airmass input to at most one digit before and one digit after the decimal point. It then
 * removes any insertion whose resulting value is below 1.0 or above 5.0. A lone "." is removed as
 * well, while other text that cannot be parsed but matches the pattern is kept.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * InputMaskModel to avoid the user to input an Airmass with more than 2 digits,
 * below 1.0 or above 5.0.
 */

public class AirmassModel extends InputMaskModel{
    private final float AIRMASS_MAX = 5.0f; 
    private final float AIRMASS_MIN = 1.0f;
    private static final String legalValuesPattern_ = "\\d{0,1}(\\.\\d{0,1})?";
    
    public AirmassModel(){
        super(legalValuesPattern_);
    }
    
    public void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException{    
	// When the pattern accepts the insertion, the superclass updates buffer_, and the range checks
	// below read that new text.
	super.insertString( offs, str, a);   
        try {
            String str1 = buffer_.toString();
            if (str1.equals(".")){
                remove(offs, str.length()); 
                return; 
            }
            Float a2 = Float.valueOf(str1);
            // For example, typing "0" into an empty field gives 0.0 and is removed. Typing "5"
            // after "5." gives 5.5, which is above 5.0, so that "5" is removed.
            if(a2  < AIRMASS_MIN){
                remove(offs, str.length()); 
                return; 
            }
            if(a2 > AIRMASS_MAX){
                remove(offs, str.length()); 
                return;
            }
        }
        catch(NumberFormatException ex) { return; }
    }
}
