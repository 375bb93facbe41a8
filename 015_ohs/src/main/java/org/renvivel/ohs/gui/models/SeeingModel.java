package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 *  PlainDocument of a Seeing string defined in it's resolution as "h.h"
 */
public class SeeingModel extends InputMaskModel
{
    /**
     * Accepted seeing range is 0.2 to 2.0.
     */
    private final double SEEING_MAX = 2.0;
    private final double SEEING_MIN = 0.2;

    /**
     * One digit, optional point, one decimal; e.g. "1.5".
     */
    private static final   String legalValuesPattern_ = "\\d{0,1}(\\.\\d{0,1})?";

    /**
     *  Standard constructor
     */
    public SeeingModel()
    {
        super(legalValuesPattern_);
    }

    /**
     *  Overrides super class function. Check if the inserted characters are
     * valid.
     * @param offset  Offset in text
     * @param strVal  String to be inserted
     * @param atrSet  Attributes
     * @exception BadLocationException In case of offset error
     */
    public void insertString(int offset, String strVal, AttributeSet atrSet)
                      throws BadLocationException
    {
        // Insert first, then remove the inserted characters if the resulting value is invalid.
        super.insertString(offset, strVal, atrSet);

        try
        {
            Double dmsToFloat = 0.0;

            // First check if a number out of range has been entered
            String buff = buffer_.toString();

            // A lone decimal point is removed rather than left as a partial entry.
            if (buff.equals("."))
            {
                remove(offset, strVal.length());
            }
            else
            {
                dmsToFloat = new Double(buff);

                if (dmsToFloat.doubleValue() > SEEING_MAX)
                {
                    remove(offset, strVal.length());
                }
            }

            // The minimum is only checked once three characters exist, so "0" and "0." can be
            // typed on the way to "0.5".
            if (buff.length() > 2)
            {
                // This uses the text as it was before any removal above.
                dmsToFloat = new Double(buff);

                if (dmsToFloat.doubleValue() < SEEING_MIN)
                {
                    remove(offset, strVal.length());
                }
            }
        }
        catch (NumberFormatException ne)
        {
            return;
        }
    }
}
