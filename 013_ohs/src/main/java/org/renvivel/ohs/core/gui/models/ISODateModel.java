/*
 * Keeps a text document limited to a date-time typed as year-month-dayThour:minute:second. The
 * inherited insert keeps text only if the whole buffer still fits the pattern. This override then
 * checks the updated buffer by its length and undoes the insertion when a field is out of range.
 * Text that fails to parse as a number where one is read keeps the insertion.
 */
package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Implements a  model that forces dates to be input in the form
 * "2000-09-01T21:03:54" as described in the 
 * International Standard ISO 8601 (Data elements and interchange 
 * formats -- Information interchange -- Representation of dates and times).
 * This is rejected when illegal entries are made.
 */

public class ISODateModel extends InputMaskModel  {
    private Character xDash = new Character('-');
    private Character xCol = new Character(':');
    private Character xT = new Character('T');
    /**
     * Every field may be empty, so strings such as "2000--" still match; the checks below reject
     * these.
     */
    private static final String  legalValuesPattern_ 
            = "^(\\d{0,4}(-\\d{0,2}(-\\d{0,2}" 
            + "(T\\d{0,2}(:\\d{0,2}(:\\d{0,2})?)?)?)?)?)?";

    /** Create an ISODateModel.
      */
    public ISODateModel() {
        super(legalValuesPattern_);
    }


    /** Insert a string.
     *
     * @param offset the offset within the component
     * @param text the actual string pasted into the cell.
     */    
   public void insertString(int offset, String text, AttributeSet attributes) 
           throws BadLocationException {
       super.insertString(offset, text, attributes);
       try{
           String buffer_val = buffer_.toString();
        

	       // A lone dash fits the pattern with an empty year, so it is undone.
	       if (buffer_val.equals("-")) { 
                 remove(offset, text.length());

	       } else {
               int len = buffer_val.length();

               // Only a first digit of 2 is kept, and at length two only a 0, so years begin with
               // 20.
               if(len==1){
                   if(Integer.parseInt(text)!=2){
                       remove(offset, text.length());
                   }
               }
              
               // The character before the last one is checked so that a separator typed right
               // after the same separator, or a colon right after T, is undone.
               if(len > 1) {
                   Character x = new Character(buffer_val.charAt(len-2));
                   if (x.equals(xDash) && text.equals("-")) {
                          remove(offset, text.length());
                   } 
                   else if(x.equals(xCol) && text.equals(":")) { 
                      remove(offset, text.length());
                   } 
	   		       else if (x.equals(xT) && text.equals(":")) {
                      remove(offset, text.length());
                    } 

              }

            
              if((len>1) && (len < 5)){
	   		     if (len == 2 && Integer.parseInt(text)!=0){
		                 remove(offset, text.length());                  	
                   }
    
        	      if(len == 3 && Integer.parseInt(text)>3){
	                     remove(offset, text.length());
                  }
                  
                  // At length four the whole year is parsed, so 2040 is undone.
                  Float f = Float.valueOf(buffer_val);
	   		 
                              if (f > 2039)  {
	                              remove(offset, text.length());                  	
                  }
             }
             else if((len > 5) && (len < 8)){
                 if(len>=7){
                    // Characters 5 and 6 hold a two-digit month; "2000-13" gives 13 and "2000-00"
                    // gives 0, and both are undone.
                    Float f = Float.valueOf(buffer_val.substring(5,7));
             	    if((f > 12) || (f==0) ) {
	                    remove(offset, text.length());                  	
                    }
                 }
             }
             else if((len > 7) && (len < 10)){
    
                 // A dash at index 6 means a one-digit month, as in "2000-1-05", so the day is
                 // read from indexes 7 and 8.
                 Character x = new Character(buffer_val.charAt(6));
                 if ( x.equals(xDash) && len >= 9 ){
                      Float f = Float.valueOf(buffer_val.substring(7,9));
                      if(f > 31 ||  f==0) {
                           remove(offset, text.length());                  	
                      }
                 }
             }
    
             else if((len > 8) && (len < 11)){
                if(len >= 10) {  
                    // With a two-digit month the day is read from indexes 8 and 9; "2000-01-32"
                    // gives 32 and is undone.
                    Float f = Float.valueOf(buffer_val.substring(8,10));
                    if(f > 31 || f==0) { 
                        remove(offset, text.length());                  	
                    }
                 }                            
              }                     
          } // end else (String input ok)
           
       } catch (NumberFormatException e) {
              // not important quietly reject the String
       }
	}
}
