package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Implements a  model that stores declination in a
 * fixed format, ranging from -90 to 90 with optional seconds  {@code \s*(-?\d{0,2}(:\d{0,2}(:\d{0,2}(\.\d{0,3})?)?)?)}.
 * This is rejected when illegal entries are made.
 */

public class DeclinationModel extends InputMaskModel  {   
    
    private final float DEC_MAX = 90f;
    private final float DEC_MIN = -90f;
    /**
     * Optional leading spaces and sign, then degrees, minutes and seconds of up to two digits
     * each, and up to three decimal places on the seconds. The value ranges are checked in
     * insertString.
     */
    private static final String  legalValuesPattern_ = "\\s*(-?\\d{0,2}(:\\d{0,2}(:\\d{0,2}(\\.\\d{0,3})?)?)?)?";

    /** Create an DeclinationModel.
      */
    public DeclinationModel() {
        super(legalValuesPattern_);
    }


    /** Insert a string.
     *
     * @param offset the offset within the component
     * @param text the actual string pasted into the cell.
     */    
   public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
       super.insertString(offset, text, attributes);
       try{
          String buffer_val = buffer_.toString();
        //solves "." or ":" input
          
		  if (buffer_val.equals(":")) { 
                 remove(offset, text.length());
	      } 
		  else { 
              int len = buffer_val.length();
	      if (len > 1) {
                      Character x = new Character(buffer_val.charAt(len-2));
                      Character xend = new Character(':');

              // When the character before the last one is ':', the typed text is taken as the
              // first digit of minutes or seconds.
              if (x.equals(xend)){      
            
                    if(text.equals(".")) { 
                         remove(offset, text.length());
                     }
                    
                   if(text.equals(":")) {
                         remove(offset, text.length());
                   } 
                   // A first digit above 5 is removed, which keeps minutes and seconds below 60.
                   if(Integer.parseInt(text)>5){
                        remove(offset, text.length());
                   }
                   
               int bint;
               // For length 4 or 5 the degrees are everything but the last two characters. For
               // example, with "90:3" or "-90:1" the degrees equal a limit, so no minutes are
               // accepted.
               if((len > 3) && (len < 6) ){
			  String buf;
		          buf = buffer_val.substring(0,len-2);
                          bint = Integer.valueOf(buf);
			  if((bint == DEC_MAX) || (bint == DEC_MIN)){
			     Integer.parseInt(text);
                             remove(offset, text.length());
			  } 
	                 
		       }
               
          }// end if(x.equals(xend))
        
    else { //start else loop
        	   
        	   // Without a colon just before the last character, the whole text is compared with
        	   // ±90. A text such as "12:" does not parse and is kept through the catch.
        	   Float f = Float.valueOf(buffer_val);
        	   if (f > DEC_MAX)  {
                         remove(offset, text.length());
        	       }
                   if (f < DEC_MIN)  {
                          remove(offset, text.length());
                   }
        }
   } // end if len>1	           
}//end else valid input
} catch (NumberFormatException e) {
    // not important quietly reject the String
}
       
}
}
