package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Text model for time duration fields of the form DDTHH:MM:SS.
 */
public class TimeDurationModel extends InputMaskModel {

    // Valid time strings 
    // 00T00:00:00
    // 10T22:01:10
    // 87T99:99:99 (the mask does not check ranges)
    private static final String legalValuesPattern_ =     "^(\\d{0,2}(T\\d{0,2}(:\\d{0,2}(:\\d{0,2})?)?)?)?";

    private Character xCol;
    private Character xT;

    /**
     * The check reads the end of the whole text, not the insertion offset, so it matches typing at
     * the end of the field.
     */
    public void insertString(int offset, String string, AttributeSet attr) throws BadLocationException {
        super.insertString(offset, string, attr);
        try {
            String value = buffer_.toString();
            int valeng = value.length();
            // With fewer than two characters there is no preceding separator to compare.
            if (valeng > 1) {
                // For "10T:" this is 'T', so the ':' is removed and no group is left without
                // digits.
                Character separator = new Character(value.charAt(valeng - 2));
                // Reject a ":" typed right after a ":" or "T" separator
                if (separator.equals(xCol) && string.equals(":")) {
                    remove(offset, string.length());
                } else if (separator.equals(xT) && string.equals(":")) {
                    remove(offset, string.length());
                }
            }
        } catch (NumberFormatException e) { }
    }

    private final void initFields () {
        xCol = new Character(':');
        xT   = new Character('T');
    }

    public TimeDurationModel() {
	super(legalValuesPattern_);
        initFields();
    }
}
