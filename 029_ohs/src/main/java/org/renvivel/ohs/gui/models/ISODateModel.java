/*
 * Lets the user type a date-time of the form yyyy-mm-ddThh:mm:ss one piece at a time. The
 * base-class mask accepts any leading part of that form; this class then reads the accepted text
 * back from buffer_ and undoes the last insert if it breaks a field rule. The rules are a year
 * from 2000 to 2039, a month from 01 to 12, a day from 01 to 31, and no two separators in a row.
 * The checks work from the text length, so they assume typing at the end.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**  
	Special rule to control an ISO date JTextField
    must match: yyyy-mm-ddThh:mm:ss
*/

public class ISODateModel extends InputMaskModel 
{  
  /**
   * These separators are compared with the character before the last one, which is the one typed
   * just before the new text.
   */
  private Character xDash = new Character('-');
  private Character xCol  = new Character(':');
  private Character xT	  = new Character('T');

  
  private static final String legalValuesPattern_= 
  	"^(\\d{0,4}(-\\d{0,2}(-\\d{0,2}(T\\d{0,2}(:\\d{0,2}(:\\d{0,2})?)?)?)?)?)?";
  
  public ISODateModel() 
    {
   		super(legalValuesPattern_); 
    }
    
  public void insertString(int offset, String str, AttributeSet attr) 
    throws BadLocationException
    {
	  super.insertString(offset, str, attr); // the insertion has already taken place and the new char is part of the buffer now.
      // Any text that fails to parse, such as a separator where a digit is expected, ends the
      // checks and is kept as typed.
      try  
      {    
      	String sTmp = buffer_.toString();
      	if (sTmp.equals("-"))							// may not start with a separator
      		{
      		  remove (offset, str.length());
      		}
      	else
      	{
      	int length = sTmp.length();
      	// A single character must be 2; together with the 0 required at length two, this fixes the
      	// year to 20xx.
      	if ( length==1 ) 									// inserting YEAR1: must be 2.
      		{
      		  if (Integer.parseInt(str)!=2) 
      			remove (offset, str.length());
      		}
        // A repeated dash, a double colon or a colon right after T would leave an empty field, so
        // it is undone.
        if (length>1)
        	{  
        	  Character ch=new Character(sTmp.charAt (length -2));	// inserting separators.
			  if (ch.equals(xDash)&&(str.equals("-")))
					remove (offset, str.length());
				else										// removing separators
				  if (ch.equals(xCol)&&(str.equals(":")))
					remove (offset, str.length());
				else
				  if (ch.equals(xT)&&(str.equals(":")))
					remove (offset, str.length());
			}
          if ((length>1)&&(length<5))
          	{
          	  if (length==2)
	          	{
			   	  if (Integer.parseInt(str)!=0) 
				  remove (offset, str.length());
				}
			   if (length==3)
			  	{
  			   	  if (Integer.parseInt(str)>3) 
				  remove (offset, str.length());
				}
			   // The partial year is also read as a number. For example, "2040" gives 2040 > 2039
			   // and the 0 is removed, while the third-digit rule above already stops "204".
			   if (Float.valueOf(sTmp) > 2039)
				  remove (offset, str.length());
			}
		  if ((length <= 5) || (length >= 8)) // first part (year): do nothing for the ending part
		  	;
          else            			// if (length>5) && (length<8)  yyyy-m. form. (only month remaining)
            {
              if (length>=7)
                {       
                  // At length 7, e.g. "2024-13", characters 5 and 6 are the month, so 13 or 00 is
                  // undone.
                  Float fTmp = (Float.valueOf(sTmp.substring(5,7))); //tolgo il delimitatore
                  if (( fTmp > 12 )||(fTmp==0))
                    remove (offset, str.length());
                }
            }
		  if ((length <=7) || (length >= 10))
		  	;
		  else  	// if (length>7) && (length<10)   form yyyy-mm-. (only mday remaining)
            {
              // A dash at index 6 means a one-digit month, as in "2024-1-31", so the day sits at
              // indexes 7 and 8.
              if ((new Character(sTmp.charAt(6)).equals(xDash))&&(length>=9))
                {
                  Float fTmp = (Float.valueOf(sTmp.substring(7,9))); //tolgo il delimitatore
                  if (( fTmp > 31 )||(fTmp==0))
                    remove (offset, str.length());
                }
            }	
		  
               	// This is risky ! Will fail if increasing text were pasted
               	// at the beginning of the string (the parts after mday would be checked instead of the mday)
		  if (length==10)  							//form yyyy-mm-dd
            {
              // For yyyy-mm-dd the day is at indexes 8 and 9. Days are bounded only by 31, not by
              // the month.
              Float fTmp = (Float.valueOf(sTmp.substring(8,10)));       //tolgo il delimitatore
              if (( fTmp > 31 )||(fTmp==0))
                remove (offset, str.length());
            }
      	}
		}
		catch(NumberFormatException e)  
			{}
    }  
}
