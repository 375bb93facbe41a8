package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * This class is a document model which restricts the input of integer numbers
 * of  differentiates between digits and dots.
 */
public class MoonAngularModel extends InputMaskModel
{
    /**
     * Range 0 to 180 inclusive. The pattern allows up to three digits, so values up to 999 pass it
     * and are capped here.
     */
    private final float MOONDIST_MAX = 180;
    private final float MOONDIST_MIN = 0;
    /**
     * Digits only, with no sign and no decimal point.
     */
    private static final String legalValuesPattern_ = "(\\d{0,3})?";

    /**
     * Constructor takes predefined maskphrase 180 degrees and no decimal.
     */
    public MoonAngularModel()
    {
        super(legalValuesPattern_);
    }

    /**
     * Insert string at position offset
     */
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
    {
        // ask the super class is the text is allowed
        super.insertString(offset, text, attributes);

        // n.b. this function is being repeated in Integer Range Model....
        // remove the keystroke if it is out of range.
        try
        {
            // find what text will be called in the buffer_
            String buffer_val = buffer_.toString();
            // interpret the buffer as a float
            Float f = Float.valueOf(buffer_val);
            // reject the text if it is outside the valid range
            if(f < MOONDIST_MIN)
            {
                remove(offset, text.length());      // ignore it
            }

            else if(f > MOONDIST_MAX)
            {
                // Only the last keystroke is removed: "18" followed by "5" gives 185, so the "5"
                // goes and "18" stays.
                remove(offset, text.length());      // ignore it
            }
        }
        catch (NumberFormatException e)
        {
            // not a number yet, nothing to check
        }
    }
}
