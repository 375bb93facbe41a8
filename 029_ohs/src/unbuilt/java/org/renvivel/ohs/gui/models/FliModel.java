/*
 * Keeps a FLI field to one digit with at most one decimal, and undoes any keystroke that takes the
 * value outside 0.0 to 1.0.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
	 Special rules to control the FLI JTextField:
	 = [0.0,1.0].
*/
public class FliModel extends InputMaskModel
{
	private final float FLI_MAX   = 1.0f;
	private final float FLI_MIN   = 0.0f;
	
	private static final String legalValuesPattern_ = "\\d{0,1}(\\.\\d{0,1})?";
	
  public FliModel() 
 		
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
        // A lone dot cannot be parsed, so it is taken out here rather than left in the field.
        if (sTmp.equals("."))
          {
          	remove (offset, str.length());
          }
        else   
         { 
			    Float fTmp = (Float.valueOf(sTmp));
                // For example, "1." then "5" gives 1.5 > 1 and the 5 is removed, while "0.9"
                // stays.
                if ( fTmp < FLI_MIN )
			         {
		 			 remove (offset, str.length());
			         }
			     else if ( fTmp > FLI_MAX )
				     {
  					 remove (offset, str.length());
				     }
	      }  
      }
    catch(NumberFormatException e)  
     {}
	}
}
