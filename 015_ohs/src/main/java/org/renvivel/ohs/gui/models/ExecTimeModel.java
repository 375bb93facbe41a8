/*
 * Limits execution time input to hours:minutes:seconds with up to two digits per field. After the
 * pattern check, inserted text is removed when it leaves a lone ':' or puts ':' or a digit above 5
 * right after a colon. It is also removed when it adds a minute digit after an hour of 24, or when
 * it makes a value with no colon exceed 24.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * InputMaskModel comprising the HH:MM:SS
 */

public class ExecTimeModel extends InputMaskModel{
    private final float EX_MAX = 24.0f;
    
    
    private static final String legalValuesPattern_ = 
	"\\s*(\\d{0,2}(:\\d{0,2}(:\\d{0,2})?)?)?";

    public ExecTimeModel(){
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
                if(new Character(str1.charAt(strLen-2)).equals(new Character(':'))){
                    if (str.equals(":")){
                        remove(offs, str.length()); 
                        return; 
                    }               
                    if (Integer.parseInt(str) > 5){
                        remove(offs, str.length()); 
                    }
                    // A length of 4 means two hour digits, a colon and one minute digit. For
                    // "24:0", the hour equals EX_MAX, so the digit is removed.
                    if(strLen == 4){
		        Integer a2 = Integer.valueOf(str1.substring(0,strLen-2));
		        if(a2.intValue() == EX_MAX){
                            Integer.parseInt(str);
                            remove(offs, str.length());
			    return; 
	                }                        	                   
                    }
                }
		else {
                    // For example, typing "2" then "5" gives 25, which is above 24, so the "5" is
                    // removed, while "24" stays.
                    Float a2 = Float.valueOf(str1);
                    if(a2 > EX_MAX){
                        remove(offs, str.length());
			return; 
		    }
                }
            }
        }
        catch(NumberFormatException e) { return; }  
    }  
}
