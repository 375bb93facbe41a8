/*
 * Input mask for an optional digit from 0 to 2 followed by an optional one-digit decimal.
 * insertString undoes any insert that brings the value to 2.29 or more.
 */
package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class SigmaModel extends InputMaskModel
{
	private static final String legalValuesPattern_ = "[0-2]?(\\.\\d{0,1})?";
 
	public SigmaModel(){  
		super(legalValuesPattern_);
	}

	@Override
	public void insertString(int offset, String string, AttributeSet attributeSet) throws BadLocationException {
		super.insertString(offset, string, attributeSet);
		
		try{
			String buffer_val = buffer_.toString();
			Float f = Float.valueOf(buffer_val);
			if(f==0) return;
			// For example, "2.2" stays and "2.3" is removed; zero returns early above.
			if(f>=2.29){
				remove(offset, string.length());
			}
			if(f<0){
				remove(0, offset+1);
			}
		}catch(NumberFormatException e){}
		
	}

}
