/*
 * Input mask for a number of up to two digits with one optional decimal. insertString removes a
 * lone dot and any value below 0 or at 100 and above.
 */
package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class StrehlRatioModel extends InputMaskModel
{ 

	private static final long serialVersionUID = 1L;
	
	
	private final float SR_MAX=100;
    private final float SR_MIN=0;
    private static final String legalValuesPattern_="\\d{0,2}(\\.\\d{0,1})?";
    
    public StrehlRatioModel(){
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
            	// An empty or unparsable buffer throws NumberFormatException here, and the empty
            	// catch leaves the insert in place.
            	Float f = Float.valueOf(buffer_val);
                if (f < SR_MIN) {
                    remove(offset, text.length());
                } else if(f >= SR_MAX){
                	remove(offset, text.length());
                }
            }
        } catch (NumberFormatException e) {
        }
    }
}
