package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * This class is a document model which restricts the input of X Rotator to the range
 * -360 <-> 360.
 */
public class XdegModel extends InputMaskModel
{
    /**
     * Bounds inclusive: -360 and 360 stay; 361 or -361 removes the last keystroke.
     */
    private final int X_MAX = 360;
    private final float X_MIN = -360;
    /**
     * The range check, not the pattern, limits the magnitude of the value.
     */
    private static final String legalValuesPattern_ = "(\\d{0,4})?([-]?\\d*)";

    /**
     * Constructor takes predefined maskphrase between -360 and 360.
     */
    public XdegModel()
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
            if(f < X_MIN)
            {
                remove(offset, text.length());      // ignore it

            }
            else if(f > X_MAX)
            {
                remove(offset, text.length());      // ignore it

            }
        }
        catch (NumberFormatException e)
        {
            // not a number yet, nothing to check
        }
    }
}
