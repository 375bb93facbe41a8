/*
 * Keeps a grade field to a digit from 1 to 5 with at most one decimal, undoing values outside that
 * range.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
	 Special rules to control the Pipeline grade (fGrade)  = [1.0,5.0].
	 
*/
public class GradeModel extends InputMaskModel
{
	private static final String legalValuesPattern_ = "[1-5]?(\\.\\d{0,1})?";
	
  public GradeModel()  
    {
    	super(legalValuesPattern_); 
    }
    
    public void insertString(int offset, String str, AttributeSet attr) 
    	throws BadLocationException 
	{      
		super.insertString(offset, str, attr); 
		try  
		{    
			Float fTmp = (Float.valueOf(buffer_.toString()));   
			// For example, "5." then "1" gives 5.1 > 5, so the 1 is removed.
			if ( fTmp > 5.0 ) remove (offset, str.length()); 
			// Below 1, the text from the start through the new character is removed; e.g. "." then
			// "5" at offset 1 gives 0.5 and the field is emptied.
			if ( fTmp < 1.0 ) remove (0, offset+1); 	
		}
		catch(NumberFormatException e)  
		{}
	}
}
