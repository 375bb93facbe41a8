package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * This class is used in generally for an integer in the range min <-> max.
 */
public class IntRangeModel extends InputMaskModel
{
    /**
     * Both bounds are inclusive: a value equal to min or max is kept.
     */
    private float min_;
    private float max_;

    public IntRangeModel(String legalValues, int min, int max)
    {
        super(legalValues);
        min_ = min;
        max_ = max;
    }

    /**
     * Insert string at position offset
     */
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
    {
        // ask the super class is the text is allowed
        super.insertString(offset, text, attributes);

        // reject the text if it is outside the valid range
        try
        {
            // find what text will be called in the buffer_

            String buffer_val = buffer_.toString();

            // Parses the whole buffer after the superclass accepted the insertion. Text that is
            // not an int, including values beyond int range, throws and is kept without a range
            // check.
            Integer value = Integer.valueOf(buffer_val);

            if(value.intValue() < min_ && (value.intValue() < 0 || value.intValue() * 10L > max_))
            {
                // Only the just-inserted characters are undone. A value below min is kept while
                // appending a digit could still bring it into range.
                remove(offset, text.length()); // ignore it
            }
            else if(value.intValue() > max_)
            {
                remove(offset, text.length()); // ignore it
            }
        }
        catch (NumberFormatException e)
        {
            // not a number yet, nothing to check
        }
    }
}
