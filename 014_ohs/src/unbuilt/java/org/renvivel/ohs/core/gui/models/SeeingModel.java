/*
 * Input mask for a value from 0.2 to 2, with one digit before the dot and one after. insertString
 * removes a lone dot and anything above 2, and removes values below 0.2 once three characters are
 * typed.
 */
package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class SeeingModel extends InputMaskModel
{ 

	private static final long serialVersionUID = 1L;
	
	
	private final double SEEING_MAX=2;
	private final double SEEING_MIN=0.2;
	private static final String legalValuesPattern_="\\d{0,1}(\\.\\d{0,1})?";
    
    public SeeingModel(){
    	super(legalValuesPattern_);
    }
    
    public void insertString(int offset, String text, AttributeSet attributes)
	        throws BadLocationException {
        super.insertString(offset, text, attributes);

        try {
            String buffer_val = buffer_.toString();
            if (buffer_val.equals(".")) {
                remove(offset, text.length());
            } else{
            	
            	double  f = Double.valueOf(buffer_val);
            	if(f>SEEING_MAX){
            		remove(offset, text.length());
            	}
             }
            
            // The length test lets partial entries such as "0" or "0." stand so the user can go on
            // to "0.5"; at three characters "0.1" is removed.
            if(buffer_val.length()>2){
            	double f = Double.valueOf(buffer_val);
            	if(f<SEEING_MIN){
            		remove(offset, text.length());
            	}
            	
            }
        } catch (NumberFormatException e) {
        }
    }


}
