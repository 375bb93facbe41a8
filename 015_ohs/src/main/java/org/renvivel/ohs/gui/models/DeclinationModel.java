/*
 * Limits declination input to an optionally signed sexagesimal value with up to two digits each
 * for degrees, minutes and seconds and up to three decimal places of seconds. After the pattern
 * check, the checks below look at the second-to-last character of the whole text. If it is ':',
 * they reject a '.', a second ':', or a digit above 5. If it is not ':', they remove input that
 * makes the value, read as a number, fall outside -90 to 90. A lone ':' is also removed.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 *  InputMaskModel to be used as document model for the declination
 *  text area. 
 */

public class DeclinationModel extends InputMaskModel {
    private final float DEC_MAX = 90.0f; 
    private final float DEC_MIN = -90.0f; 
    
    private static final String legalValuesPattern_ = 
	"\\s*(-?\\d{0,2}(:\\d{0,2}(:\\d{0,2}(\\.\\d{0,3})?)?)?)?";
   

    public DeclinationModel(){
        super(legalValuesPattern_);
    }

    public void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException{    
	super.insertString( offs, str, a);   
        try {
            String str1 = buffer_.toString();
            if (str1.equals(":")){
                remove(offs, str.length()); 
                return; 
            }        
            int strLen = str1.length();	
            if (strLen > 1){
                // For text typed at the end, this checks whether the character just typed follows
                // a ':', which is where a minutes or seconds field starts.
                char c = str1.charAt(strLen-2);
                Character c1 = Character.valueOf(c);
		Character c2 = Character.valueOf(':');
		if (c1.equals(c2)){
		    if (str.equals(".")){
                        remove(offs, str.length()); 
                        return; 
                    }
                    if (str.equals(":")){
                        remove(offs, str.length()); 
                        return; 
                    }               
                    if (Integer.parseInt(str) > 5){
                        remove(offs, str.length()); 
                    }
                    // A length of 4 or 5 means degrees, a colon and one digit. For "90:0", s2 is
                    // "90", which equals DEC_MAX, so the minute digit is removed. "-90:0" is
                    // handled the same way against DEC_MIN.
                    if(strLen > 3 &&  strLen < 6){
                        String s2 = str1.substring(0,strLen-2);
			int i = Integer.valueOf(s2);
                        if (i == DEC_MAX|| i == DEC_MIN){
			    Integer.parseInt(str);
                            remove(offs, str.length());
                            return;
                        }                   	
                    }
                }
                else {
		    // For example, "9" followed by "1" gives 91, which is above 90, so the "1" is removed.
		    // Text containing ':' cannot be parsed as a Float; the exception is caught and the
		    // insertion stands.
		    Float a2 = Float.valueOf(str1); 
		    if(a2 > DEC_MAX){        
                        remove(offs, str.length()); 
                        return; 
                    }
                    if(a2 < DEC_MIN){
                        remove(offs, str.length()); 
                        return; 
                    }
                }
            }                              
        }
        catch(NumberFormatException ex) { return; }
    }
}
