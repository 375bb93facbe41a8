/*
 * Keeps an airmass field to one digit with at most one decimal, and undoes any keystroke that
 * takes the value outside 1 to 5.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Special rule to control the Airmass JTextField: [1,5].
 */
public class AirmassModel extends InputMaskModel
{
	private final float AIRMASS_MAX   = 5.0f;
	private final float AIRMASS_MIN   = 1.0f;
	private static final String legalValuesPattern_ = "\\d{0,1}(\\.\\d{0,1})?";
	
  public AirmassModel()
 		
    { 
    	super(legalValuesPattern_);              
    }
    
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
	{      
      super.insertString(offset, str, attr);    
      try  
       {  
        String sTmp = buffer_.toString();
        // A lone dot is undone here, while "1." parses as 1.0 and is kept.
        if (sTmp.equals("."))
          {
          	remove (offset, str.length());
          }
        else   
         { 
			    Float fTmp = (Float.valueOf(sTmp));
                // For example, a first digit 0 gives 0 < 1 and is removed, and "5." then "5" gives
                // 5.5 > 5, so the last 5 goes.
                if ( fTmp < AIRMASS_MIN )
			         {
			 	      remove (offset, str.length());
			         }
             else if ( fTmp > AIRMASS_MAX )
				      {
  				    remove (offset, str.length());
				      }
	      }  
      }
    catch(NumberFormatException e)  
     {}
	}
}
