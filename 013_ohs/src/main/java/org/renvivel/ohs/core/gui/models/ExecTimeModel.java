package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * This is a model that stores execution time in a
 * fixed format, ranging from 0 to 24 in hours, minutes and seconds
 * in the form hh:mm:ss. 
 * @see javax.swing.text.PlainDocument
 */


public class ExecTimeModel extends InputMaskModel {
    private final float EX_MAX = 24;	
    /**
     * Hours, minutes and seconds of up to two digits each, with no sign or fraction.
     */
    private static final String  legalValuesPattern_ = "\\s*(\\d{0,2}(:\\d{0,2}(:\\d{0,2})?)?)?";

    /** Create an ExecTimeModel.
      */
    public ExecTimeModel() {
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
        //solves ":" input
          
		  if (buffer_val.equals(":")) { 
                 remove(offset, text.length());
	      } 
		  else { 
              int len = buffer_val.length();
            if (len > 1) {
                      Character x = new Character(buffer_val.charAt(len-2));
                      Character xend = new Character(':');
                  // After a colon, a second colon or a first digit above 5 is removed, keeping
                  // minutes and seconds below 60.
                  if (x.equals(xend)){      
                   if(text.equals(":")) {
                         remove(offset, text.length());
                   } 
                   if(Integer.parseInt(text)>5){
                        remove(offset, text.length());
                   }
                   
               int bint;
          
               // Length 4 means "hh:m". With "24:3" the hours equal EX_MAX, so no minute digit is
               // accepted.
               if(len == 4){
			  String buf;
		          buf = buffer_val.substring(0,len-2);
                          bint = Integer.valueOf(buf);
			  if(bint == EX_MAX){
			     Integer.parseInt(text);
                             remove(offset, text.length());
			  } 
	                 
		       }
             }// end if(x.equals(xend))
        
             else { //start else loop
        	   
        	   // Whole hours above 24 are removed, for example "25". A text such as "12:" does not
        	   // parse and is kept through the catch.
        	   Float f = Float.valueOf(buffer_val);
        	   if (f > EX_MAX)  {
                         remove(offset, text.length());
        	   } 
		   
            }//end else valid input
       }//end if len>1
     }
} catch (NumberFormatException e) {
    // not important quietly reject the String
}
 }
}
