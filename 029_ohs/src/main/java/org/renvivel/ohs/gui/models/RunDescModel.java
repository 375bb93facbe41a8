package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 Text model for Run Description ID fields to permit only valid character inputs
*/
public class RunDescModel extends InputMaskModel {

    /**
     * The field may stay empty or hold a single capital letter from A to Z.
     */
    private static final String legalValuesPattern_ = "[A-Z]{0,1}";

    public void insertString(int offset, 
                             String string, 
                             AttributeSet attr) throws BadLocationException {

        super.insertString(offset,string,attr);

        String value = buffer_.toString();
    }

    public RunDescModel() {
	super(legalValuesPattern_);
    }
}
