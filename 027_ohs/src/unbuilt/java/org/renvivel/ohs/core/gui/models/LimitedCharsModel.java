package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/*
These classes allow restriction of data input to JTextFields.

     // username box
      username_ = new JTextField(new UsernameInputModel(), "", 0);
      username_.setColumns(20);
      // allow upper and lower case letters, numbers and + sign
      username_.setDocument(new UsernameInputModel());

    comment_ = new JTextField();
    comment_.setDocument(new LimitedCharsModel(60));

*/

public class LimitedCharsModel extends PlainDocument  {

    private static final String rcsid = "$Id: LimitedCharsModel.java,v 1.2 2004-10-13 12:03:00 devuser Exp $";
    /**
     * A negative value means unlimited.
     */
    private int maxLength_ = -1;

    // maximum length of the string, all chars.
    public LimitedCharsModel(int maxlength) {
        maxLength_ = maxlength;
    }

    // use the static default for the maximum length (set from cfg file)
    public LimitedCharsModel() {
       // The limit comes from ModelsCfg. A negative configured value leaves the field unbounded.
       maxLength_ = org.renvivel.ohs.core.gui.models.ModelsCfg.getCfg().getMaxTextLength();
    }

    /**
     * Accepts insertions if the size of the model
     * is smaller than the maxLength_ property
     */
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        // check maximum length.
        int len = getLength();
        // The whole insertion is rejected rather than truncated. A 10-char paste into a field
        // holding 55 of 60 chars is dropped.
        if ((maxLength_ >= 0) && (len + str.length() > maxLength_)) {
            return;
        }

        super.insertString(offset, str, attr);
    }
}
