/*
 * Keeps a declination field to degrees with optional minutes and seconds plus a fraction, as in
 * -12:30:45.5, within -90 to +90. After each accepted insert it looks at the character before the
 * new one. After a colon it checks the first digit of the minutes or seconds; otherwise it checks
 * the whole number.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**  

	Special rule to control the Declination Proper Motion JTextField: [-90.0,+90.0].
*/
public class DeclinationModel extends InputMaskModel
{
	private final float DEC_MAX   = 90.0f;
	private final float DEC_MIN   = -90.0f;
	private static final String legalValuesPattern_ = "\\s*(-?\\d{0,2}(:\\d{0,2}(:\\d{0,2}(\\.\\d{0,3})?)?)?)?";

  public DeclinationModel() 
 		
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
        		// Right after a colon, a dot or a second colon is undone, and the tens digit of
        		// the minutes or seconds must be 5 or less.
        		if ( ch1.equals(new Character(':')) )    /* se sono nella sintassi 12:50.12 */		
	        	{        		   	        		
					if (str.equals("."))
					{
						remove (offset, str.length());
					}					
					if (str.equals(":"))
					{
						remove (offset, str.length());					
					}	
					int ss = Integer.parseInt(str); 
					if (ss > 5)
					{
						remove (offset, str.length());
					}
					//se e' 90:00:00.0
					if (length > 3 && length < 6)
					{
						// At length 4 or 5 the text before the colon is the degrees, e.g. "90:" or
						// "-90:". At ±90 the first minute digit is removed, so nothing can follow.
						int degrees = (Integer.valueOf(sTmp.substring(0, length-2)));  //tolgo la mm
						if ((degrees == 90) || (degrees == -90)) 
						{
							int mm = Integer.parseInt(str); 
							remove (offset, str.length());
							}
						}
	          	} 
        		else
        	{
				// Without colons the text is a plain number; e.g. "9" then "5" gives 95 > 90 and
				// the 5 is removed. Forms such as "12:3" fail the parse and are kept.
				Float fTmp = (Float.valueOf(sTmp));
			    if ( fTmp > DEC_MAX )
				{
 					remove (offset, str.length());
				}
				if ( fTmp < DEC_MIN )
			   { 
				  remove (offset, str.length());
			    }
			}
		} 
		}       
      }
    catch(NumberFormatException e)  
    {}
	}
}
