package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * This class is a document model which restricts the input of FWHM
 * auto-correlation  to the expected characters, in the expected sequence, and
 * includes validation for the number of digits.
 */
public class SeeingModel extends InputMaskModel
{
    private final double SEEING_MAX = 2.0;
    private final double SEEING_MIN = 0.2;
    /**
     * One digit, an optional point and one decimal, so at most three characters, e.g. "1.5".
     */
    private static final String legalValuesPattern_ = "\\d{0,1}(\\.\\d{0,1})?";

    /**
     * Constructor takes predefined maskphrase described above.
     */
    public SeeingModel()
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

                // interpret the buffer as a double
                double f = Double.valueOf(buffer_val);

                // reject the text if it is outside the valid range
                if(f > SEEING_MAX)
                {
                    remove(offset, text.length());      // ignore it

                }
            }

            // The lower bound is checked only on three-character text, so "0" and "0." can be
            // typed on the way to "0.5". "0.1" is then removed. buffer_val still holds the text
            // from before any removal above, but a value over 2.0 cannot also be below 0.2.
            if(buffer_val.length() > 2)
            {
                // interpret the buffer as a double
                double f = Double.valueOf(buffer_val);

                // reject the text if it is outside the valid range
                if(f < SEEING_MIN)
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
