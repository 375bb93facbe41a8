/*
 * Restricts a Strehl ratio text field. The mask passed to the superclass allows up to two digits,
 * then an optional point and up to two decimals. After each insert, insertString reads buffer_ and
 * undoes the inserted text if it is a lone point or parses outside [SR_MIN, SR_MAX). The
 * constructor sets those bounds through initFields after the superclass constructor runs.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Text model for Strehl ratio fields; rejects values below 0 or from 100 up.
 */
public class StrehlRatioModel extends InputMaskModel {
    private static final String legalValuesPattern_ = "\\d{0,2}(\\.\\d{0,2})?";
    private float SR_MAX;
    private float SR_MIN;

    public void insertString(int offset, String string, AttributeSet attr) throws BadLocationException {
        super.insertString(offset, string, attr);
        try {
            String value = buffer_.toString();
            // A lone "." would make Float.valueOf throw, so it is undone explicitly; for example,
            // typing "." into an empty field is removed again, while "5." parses as 5.0 and stays.
            if (value.equals(".")){
                remove(offset, string.length());
            } else {
                // Text that does not parse, such as an empty buffer, throws NumberFormatException,
                // which the empty catch ignores, so the insertion is kept.
                Float strehl = Float.valueOf(value);
                // Invalid Strehl Ratios
                if (strehl < SR_MIN) {
                    remove(offset, string.length());
                } else if (strehl >= SR_MAX) {
                    remove(offset, string.length());
                }
            }
        } catch (NumberFormatException e) { }
    }

    private final void initFields () {
        SR_MAX  = (float) 100.0;
        SR_MIN  = (float) 0.0;
    }

    public StrehlRatioModel() {
	super(legalValuesPattern_);
        initFields();
    }
}
