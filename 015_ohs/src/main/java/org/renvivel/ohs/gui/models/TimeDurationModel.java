package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 *  PlainDocument of a Time Duration string defined as "dTh:mm:ss" (with or
 * w\o the time delimiter colon).
 */
public class TimeDurationModel extends InputMaskModel
{
    private Character xCol = new Character(':');
    private Character xT = new Character('T');

    /**
     * Days, then "T", then hours, minutes and seconds, each up to two digits, e.g. "2T13:05:30".
     */
    private static final   String legalValuesPattern_ = "^(\\d{0,2}(T\\d{0,2}(:\\d{0,2}(:\\d{0,2})?)?)?)?";

    /**
     *  Standard constructor
     */
    public TimeDurationModel()
    {
        super(legalValuesPattern_);
    }

    /**
     *  Overrides super class function. Check if the inserted characters are
     * valid. The first two digits define the days, the second two digits
     * correspond to the hours, the next digits are the minutes and the
     * remaining  digits are the seconds
     * @param offset  Offset in text
     * @param strVal  String to be inserted
     * @param atrSet  Attributes
     * @exception BadLocationException In case of offset error
     */
    public void insertString(int offset, String strVal, AttributeSet atrSet)
                      throws BadLocationException
    {
        super.insertString(offset, strVal, atrSet);

        try
        {
            // Check if the first number has documented format  ( dTh:mm:ss)
            String param = buffer_.toString();
            int paramLen = param.length();

            // With one character or fewer there is no preceding character to check.
            if (paramLen <= 1)
            {
                return;
            }

            // Colon not at the correct position
            Character commaChar = new Character(param.charAt(paramLen - 2));

            // Rejects a second colon typed right after a colon, e.g. "2T13::".
            if (commaChar.equals(xCol) && strVal.equals(":"))
            {
                remove(offset, strVal.length());
                return;
            }

            // Colon directly after 'T'
            if (commaChar.equals(xT) && strVal.equals(":"))
            {
                remove(offset, strVal.length());
            }
        }
        catch (NumberFormatException ne)
        {
            // Nothing here parses a number; the catch handles no expected case.
            return;
        }
    }
}
