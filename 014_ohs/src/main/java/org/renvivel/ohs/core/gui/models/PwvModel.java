/*
 * Input mask for a number from 0 to 20 with at most one decimal. The pattern goes to the
 * superclass, and insertString takes back any insert that leaves only a lone dot or a value
 * outside that range.
 */
package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class PwvModel extends InputMaskModel
{ 
	private static final long serialVersionUID = 1L;
	private final float PWV_MAX=20;
    private final float PWV_MIN=0;
    private static final String legalValuesPattern_="\\d{0,2}(\\.\\d{0,1})?";

    public PwvModel(){
    	super(legalValuesPattern_);
    }
    
    public void insertString(int offset, String text, AttributeSet attributes)
	        throws BadLocationException {
        super.insertString(offset, text, attributes);

        try {
            String buffer_val = buffer_.toString();
            if (buffer_val.equals(".")) {
                remove(offset, text.length());
            } else {
            	// The range is inclusive at both ends: "20" stays and "20.5" is removed again. An
            	// empty or unparsable buffer throws here, and the catch keeps the insert.
            	Float f = Float.valueOf(buffer_val);
                if (f < PWV_MIN) {
                    remove(offset, text.length());
                } else if(f > PWV_MAX){
                	remove(offset, text.length());
                }
            }
        } catch (NumberFormatException e) {
        }
    }

}
