/*
 * Input mask for digits with an optional minus sign, kept between -360 and 360 by removing any
 * insert that pushes the value past either end.
 */
package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class XdegModel extends InputMaskModel
{ 

	private static final long serialVersionUID = 1L;
	
	
	private final int X_MAX=360;
    private final float X_MIN=-360;
    private static final String legalValuesPattern_="(\\d{0,4})?([-]?\\d*)";

    public XdegModel() {
    	super(legalValuesPattern_);
    }
    
    public void insertString(int offset, String text, AttributeSet attributes)
	        throws BadLocationException {
        super.insertString(offset, text, attributes);

        try {

            String buffer_val = buffer_.toString();
            	// Both bounds are inclusive: "360" and "-360" stay, while "361" is removed. A lone
            	// "-" fails to parse and is kept.
            	Float f = Float.valueOf(buffer_val);
	            if (f < X_MIN) {
	                remove(offset, text.length());
	             } else if(f > X_MAX){
	               remove(offset, text.length());
	             }
           
        } catch (NumberFormatException e) {
        }
    }
}
