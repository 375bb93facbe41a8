/*
 * Keeps a right ascension text field to hh:mm:ss.sss text with hours below 24 and minutes and
 * seconds below 60. Each insertion is applied with the pattern first, then the new buffer_ is
 * checked and the inserted text is removed if it breaks a rule.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
	Special rule to control the Right Ascension Proper Motion JTextField: [0.0,24.0).
*/
public class RightAscensionModel extends InputMaskModel{

	private final float RA_MAX = 24.0f;
	
	private static final String legalValuesPattern_ = "\\s*(\\d{0,2}(:\\d{0,2}(:\\d{0,2}(\\.\\d{0,3})?)?)?)?";
	
	public RightAscensionModel() {
		super(legalValuesPattern_);
	}
	
	public void insertString(int offset, String str, AttributeSet attr) 
		throws BadLocationException {      
      
		super.insertString(offset, str, attr); 
		try {  
      	String sTmp = buffer_.toString();
      	
      	if (sTmp.equals(":"))  /* se inizia col ":" */
			remove (offset, str.length());
		else {
        	int length = sTmp.length();	        
		    if ( length > 1 ) {
				Character ch1=new Character(sTmp.charAt (length -2));
				// A single character typed at the end just after a colon starts a minutes or
				// seconds field, so only digits 0 to 5 stay. A dot or colon is removed, and then
				// parseInt throws, which the catch swallows.
				if (ch1.equals(new Character(':')) && str.length() == 1 && offset == length - 1) {   /* se sono nella sintassi 12:50.12 */		
					if (str.equals("."))
						remove (offset, str.length());
					if (str.equals(":"))
						remove (offset, str.length());
					int ss = Integer.parseInt(str); 
					if (ss > 5)
						remove (offset, str.length());
				} else {	
			    	// The -1 limit keeps trailing empty fields, so "12:" splits into "12" and "".
			    	// For example, "24:00" fails the hour check and "12:61" fails the minute
			    	// check.
			    	String[] fields = sTmp.split(":", -1);
			    	boolean outOfRange = fieldValue(fields[0]) >= RA_MAX;
			    	for (int i = 1; i < fields.length; i++)
			    		outOfRange |= fieldValue(fields[i]) >= 60;
     	  	    	if (outOfRange)
      	  	  			remove (offset, str.length());
      	  	  	}
			}
		}
	}
	catch(NumberFormatException e){}
	}

	/** Value of one field, an empty field counting as zero. */
	private static float fieldValue(String field) {
		return field.trim().isEmpty() ? 0 : Float.parseFloat(field);
	}
}
