/*
 * Limits FLI input to one digit with an optional single decimal, then removes any insertion whose
 * value falls outside 0.0 to 1.0. For example, "1.5" loses its "5" while "0.7" is kept. A lone "."
 * is removed.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * InputMaskModel only accepting valid FliNumbers
 */

public class FliModel extends InputMaskModel{
    private final float FLI_MAX = 1.0f;
    private float FLI_MIN = 0.0f;
    
    
    private static final String legalValuesPattern_ = "\\d{0,1}(\\.\\d{0,1})?";
                   
    public FliModel(){
        super(legalValuesPattern_); 
    }
    
    public void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException{    
	super.insertString( offs, str, a);   
        try {
            String str1 = buffer_.toString();
            if (str1.equals(".")){
                remove(offs, str.length()); 
                return; 
            }	    
            Float a2 = Float.valueOf(str1);
            if(a2 < FLI_MIN){
                remove(offs, str.length());
                return; 
	    }
            if(a2 > FLI_MAX){
                remove(offs, str.length());
                return;
            }
        }
        catch(NumberFormatException ex) { return; }
   }
}
