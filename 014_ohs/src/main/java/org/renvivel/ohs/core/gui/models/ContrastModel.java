/*
 * insertString lets InputMaskModel apply the pattern first, then reads the text in buffer_. It
 * removes the text just inserted when that leaves a lone dot or a number outside 0 to 13.
 */
package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document model for a contrast value from 0 to 13 with at most two digits and two decimals; an
 * insert that takes the text out of range is removed again.
 */
public class ContrastModel extends InputMaskModel
{
	private static final long serialVersionUID = 1L;
	private final float CONTRAST_MAX=13;
    private final float CONTRAST_MIN=0;
    private static final String legalValuesPattern_="\\d{0,2}(\\.\\d{0,2})?";

    public ContrastModel(){
    	super(legalValuesPattern_);
    }

    public void insertString(int offset, String text, AttributeSet attributes)
	        throws BadLocationException {
        super.insertString(offset, text, attributes);

        // Text that Float.valueOf cannot parse, such as empty text, is kept by the ignored
        // NumberFormatException.
        try {
            String buffer_val = buffer_.toString();
            // A lone dot would make Float.valueOf throw and be kept, so it is removed here.
            if (buffer_val.equals(".")) {
                remove(offset, text.length());
            } else {
            	// For example, 12.5 and 13 stay, while typing 5 after 13. gives 13.5 and the 5 is
            	// removed.
            	Float f = Float.valueOf(buffer_val);
                if (f < CONTRAST_MIN) {
                    remove(offset, text.length());
                } else if(f > CONTRAST_MAX){
                	remove(offset, text.length());
                }
            }
        } catch (NumberFormatException e) {
        }
    }

}
