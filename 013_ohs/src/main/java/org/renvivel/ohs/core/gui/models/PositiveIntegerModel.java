package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * This class restricts input to a number in the range 0 <-> 100.
 */
public class PositiveIntegerModel extends InputMaskModel
{
    /**
     * Range 0 to 100 inclusive. The pattern allows four digits, so this bound is what caps the
     * value.
     */
    private final float MAX = 100;
    private final float MIN = 0;
    private static final String legalValuesPattern_ = "(\\d{0,4})?";

    public PositiveIntegerModel()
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


        // remove the keystroke if it is out of range.
        try
        {
            // find what text will be called in the buffer_
            String buffer_val = buffer_.toString();
            // interpret the buffer as a float
            Float f = Float.valueOf(buffer_val);
            // reject the text if it is outside the valid range
            if(f < MIN)
            {
                remove(offset, text.length());      // ignore it
            }
            else if(f > MAX)
            {
                // "10" followed by "5" gives 105, so the "5" is removed; "100" stays.
                remove(offset, text.length());      // ignore it
            }
        }
        catch (NumberFormatException e)
        {
            // not a number yet, nothing to check
        }
    }
}
