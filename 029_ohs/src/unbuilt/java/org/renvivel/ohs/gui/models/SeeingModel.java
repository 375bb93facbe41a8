/*
 * Masks a seeing text field to one digit, an optional point and one decimal, as in "1.5". After
 * each insert the text is parsed; the insertion is undone if the text is a lone point or exceeds
 * SEEING_MAX. Once the text is longer than two characters, it is also undone if below SEEING_MIN.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Text model for seeing fields; rejects input outside the range 0.2 to 2.
 */
public class SeeingModel extends InputMaskModel {
    private static final String legalValuesPattern_ = "\\d{0,1}(\\.\\d{0,1})?";
    private double SEEING_MAX;
    private double SEEING_MIN;

    public void insertString(int offset, String string, AttributeSet attr) throws BadLocationException {
        super.insertString(offset, string, attr);
        try {
            String value = buffer_.toString();
            if (value.equals(".")) {
                remove(offset, string.length());
            } else {
		Double seeing = Double.valueOf(value);
                if (seeing > SEEING_MAX){
                    remove(offset, string.length());
                }
                // Partial text such as "0." (length 2) is allowed so the user can go on typing,
                // but "0.1" (length 3, 0.1 < 0.2) is removed; "2.5" fails only the maximum check,
                // so at most one removal happens.
                if (value.length() > 2) {
		    seeing = Double.valueOf(value);
                    if (seeing < SEEING_MIN) {
                        remove (offset, string.length());
                    }
                }
            }
        } catch (NumberFormatException e) { }
    }

    private final void initFields () {
        SEEING_MAX = 2.0;
        SEEING_MIN = 0.2;
    }

    public SeeingModel() {
	super(legalValuesPattern_);
        initFields();
    }
}
