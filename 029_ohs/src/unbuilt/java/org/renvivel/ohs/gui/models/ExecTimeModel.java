/*
 * Keeps an execution time field to hh, hh:mm or hh:mm:ss, up to 24 hours. After each accepted
 * insert it checks the new character against the one before it, and undoes the insert when a rule
 * fails.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
	 Special rules to control the Execution Time JTextField:
	 hh:mm:ss, at most 24 hours.
*/
public class ExecTimeModel extends InputMaskModel
{
	private final float EX_MAX   		= 24.0f;
	private static final String legalValuesPattern_ = "\\s*(\\d{0,2}(:\\d{0,2}(:\\d{0,2})?)?)?";

  public ExecTimeModel() 
 		
    { 
    	super(legalValuesPattern_);
    }
    
    public void insertString(int offset, String str, AttributeSet attr) 
    throws BadLocationException 
	{      
      super.insertString(offset, str, attr); 
      try  
      {  
        String sTmp = buffer_.toString();
        
        if (sTmp.equals(":"))  /* se inizia col ":" */
      	{
			remove (offset, str.length());
		}
        else
        {
        	int length = sTmp.length();	        
		    if ( length > 1 ) 
        	{
        		Character ch1=new Character(sTmp.charAt (length -2));
        		// After a colon, a second colon is undone and the tens digit of the minutes or
        		// seconds must be 5 or less, so "12:6" loses the 6.
        		if ( ch1.equals(new Character(':')) )    /* se sono nella sintassi 12:50.12 */	
        		{
					if (str.equals(":"))
					{
						remove (offset, str.length());
					}	
					int ss = Integer.parseInt(str); 
					if (ss > 5)
					{
						remove (offset, str.length());
					}
					//se e' 24:00:00 
					if (length == 4)
					{
						// At length 4 the text is two hour digits, a colon and one digit, so after
						// "24:" no minutes are let in.
						int hours = (Integer.valueOf(sTmp.substring(0, length-2)));  //tolgo la mm
						if (hours == 24) 
						{
							int mm = Integer.parseInt(str);  //str e' la mm
							remove (offset, str.length());
						}
					}
	          	} 
        		else 
        		{
			    // Hours alone are read as a number; "2" then "5" gives 25 > 24 and the 5 is
			    // removed.
			    Float fTmp = (Float.valueOf(sTmp));
			    if ( fTmp > EX_MAX )
	            {
 				remove (offset, str.length());
	            }
  		 		}
			}       
      	}
      } catch(NumberFormatException e)  
    {}
	}
}
