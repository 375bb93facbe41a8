package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 *  PlainDocument of a Moon elongation (up to three digits).
 */
public class MoonAngularModel extends InputMaskModel
{
    /**
     * Valid elongation range is 0 to 180 inclusive.
     */
    private final float MOONDIST_MAX = (float) 180.0;
    private       float MOONDIST_MIN = (float)   0.0;

    /**
     * At most three digits, no sign or decimal point, so the value can never be below zero.
     */
    private static final String legalValuesPattern_ = "(\\d{0,3})?";

    /**
     *  Standard constructor
     */
    public MoonAngularModel()
    {
        super(legalValuesPattern_);
    }

    /**
     *  Overrides super class function. Check if the inserted characters are
     * valid and the resulting value lies within the allowed range.
     * @param offset  Offset in text
     * @param strVal  String to be inserted
     * @param atrSet  Attributes
     * @exception BadLocationException In case of offset error
     */
    public void insertString(int offset, String strVal, AttributeSet atrSet)
                      throws BadLocationException
    {
        // The insert is applied first and undone afterwards if the resulting value is out of
        // range.
        super.insertString(offset, strVal, atrSet);

        try
        {
            Float dmsToFloat = 0.0F;

            // First check if a number out of range has been entered
            dmsToFloat = new Float(buffer_.toString());

            // Removes exactly the characters just inserted, restoring the previous text.
            if (dmsToFloat.floatValue() < MOONDIST_MIN)
            {
                remove(offset, strVal.length());
                return;
            }

            if (dmsToFloat.floatValue() > MOONDIST_MAX)
            {
                remove(offset, strVal.length());
                return;
            }
        }
        catch (NumberFormatException ne)
        {
            // An empty buffer does not parse; it is accepted as is.
            return;
        }
    }
}
