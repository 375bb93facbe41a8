package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * This class is a document model which restricts the input of Strehl Ratio to the range
 * 0.0 - below 100.0, with up to 2 decimal places.
 */
public class StrehlRatioModel extends InputMaskModel
{
    private final float SR_MAX = 100;
    private final float SR_MIN = 0;
    /**
     * Up to two integer digits and two decimals, e.g. "99.99".
     */
    private static final String legalValuesPattern_ = "\\d{0,2}(\\.\\d{0,2})?";

    /**
     * Constructor takes predefined maskphrase between 0.0 and 100.0.
     */
    public StrehlRatioModel()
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

            // Removed only when the whole buffer is a single point.
            if(buffer_val.equals("."))
            {
                remove(offset, text.length());      // ignore it

            }
            else
            {

                // interpret the buffer as a float
                Float f = Float.valueOf(buffer_val);

                // reject the text if it is outside the valid range
                if(f < SR_MIN)
                {
                    remove(offset, text.length());      // ignore it

                }
                else if(f >= SR_MAX)
                {
                    remove(offset, text.length());      // ignore it

                }
            }
        }
        catch (NumberFormatException e)
        {
            // not a number yet, nothing to check
        }
    }
}
