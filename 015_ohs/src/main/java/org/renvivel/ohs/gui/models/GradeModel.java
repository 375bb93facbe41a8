/*
 * Accepts a grade of one digit from 1 to 5 with at most one decimal, such as "4.5". After
 * insertion, a value above 5.0 loses the inserted text. A value below 1.0, such as ".5", is
 * removed from the start through the insert position.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * InputMaskModel only accepting valid Grade numbers like 1.0-5.0
 */

public class GradeModel extends InputMaskModel {
    private static final String legalValuesPattern_ = "[1-5]?(\\.\\d{0,1})?";

    public GradeModel() {
        super(legalValuesPattern_);
    }

   public void insertString(int offs, String str, AttributeSet a)
        throws BadLocationException{		
	super.insertString( offs, str, a);   
        try {
            Float a2 = Float.valueOf(buffer_.toString());
            if(a2 > 5.0f){
                remove(offs, str.length()); 
            }	  
            if(a2 < 1.0f){
                remove(0, offs+1); 
            }
        }
        catch(NumberFormatException ex) { return; }
    }
}
