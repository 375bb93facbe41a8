/*
 * Keeps a Moon distance field to up to three digits holding 0 to 180 degrees, and undoes any
 * keystroke that goes past 180.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
	Special rule to control the Moon angular distance JTextField: [0,180].
*/
public class MoonAngularModel extends InputMaskModel
{
	private final float MOONDIST_MAX = 180.0f;
	private final float MOONDIST_MIN = 0.0f;
	private static final String legalValuesPattern_ = "(\\d{0,3})?";
	
  public MoonAngularModel() { super(legalValuesPattern_); }
  
    
    public void insertString(int offset, String str, AttributeSet attr) 
    	throws BadLocationException 
    {      
      super.insertString(offset, str, attr);    
      try  
      {     
                Float fTmp = (Float.valueOf(buffer_.toString()));
                // For example, "18" then "5" gives 185 > 180 and the 5 is removed. An empty field
                // fails the parse and is allowed.
                if ( fTmp < MOONDIST_MIN )
			    {
					 remove (offset, str.length());
			    }
		        else if ( fTmp > MOONDIST_MAX )
				{ 
					remove (offset, str.length()); 
				}
       }
      catch(NumberFormatException e)  
      {}
	}
}
