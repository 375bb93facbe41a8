/*
 * Input mask for a duration written as dd, ddTdd, ddTdd:dd or ddTdd:dd:dd. After each insert it
 * removes a colon typed straight behind a colon or a T.
 */
package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class TimeDurationModel extends InputMaskModel
{
	private static final long serialVersionUID = 1L;
	
	private Character xCol = new Character(':');
    private Character xT = new Character('T');    

    private static final String legalValuesPattern_="^(\\d{0,2}"+ // Must be numeric.
		"(T\\d{0,2}"+ // for T int
		"(:\\d{0,2}" +  // for :
		"(:\\d{0,2})?)?)?)?";  // for :

    public TimeDurationModel(){
    	super(legalValuesPattern_);
    }
    
    public void insertString(int offset, String text, AttributeSet attributes)
        throws BadLocationException {
        super.insertString(offset, text, attributes);

        try {
            String buffer_val = buffer_.toString();
            int len = buffer_val.length();
            
            if(len>1){
            	// The test reads the second-to-last character of the whole buffer, not the insert
            	// position. For example, "01T" plus ":" gives "01T:", whose second-to-last
            	// character is T, so the colon is removed.
            	Character x = new Character(buffer_val.charAt(len-2));            	                  
            	if(x.equals(xCol) && text.equals(":")){
            		remove(offset, text.length());            		            			
            	}else if( x.equals(xT) && text.equals(":")){
            		remove(offset, text.length());
            	}
            }            
        } catch (NumberFormatException e) {
        }
    }


}
