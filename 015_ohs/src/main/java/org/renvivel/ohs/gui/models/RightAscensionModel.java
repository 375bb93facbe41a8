package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 *  PlainDocument of a Right Ascension string defined
 * as "hh:mm:ss.ss" (with or w\o the time delimiters colon).
 */
public class RightAscensionModel extends InputMaskModel
{
    /**
     * Hours must stay below 24; 24 itself is rejected.
     */
    private final float RA_MAX = (float) 24.0;

    /**
     * Partial forms such as "1", "12:" or "12:3" must match so the value can be typed character by
     * character.
     */
    private static final   String legalValuesPattern_ = "\\s*(\\d{0,2}(:\\d{0,2}(:\\d{0,2}(\\.\\d{0,3})?)?)?)?";

    /**
    *  Standard constructor
    */
    public RightAscensionModel()
    {
        super(legalValuesPattern_);
    }

    /**
     *  Overrides super class function. Check if the inserted characters are
     * valid. The first two digits define the hex. hours, the second two digits
     * correspond to the arc minutes and the remaining  digits are the arc
     * seconds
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
            // First check if the value has the correct format
            // Check if the first number has documented form (  hh:mm.ss)
            String param = buffer_.toString();

            // A leading colon with no hours is removed.
            if (param.equals(":"))
            {
                remove(offset, strVal.length());
                return;
            }

            int paramLen = param.length();

            if (paramLen <= 1)
            {
                return;
            }

            // Looks at the character before the one just typed; when it is a colon, the new
            // character is the first digit of minutes or seconds.
            Character commaChar = new Character(param.charAt(paramLen - 2));

            // Colon not at the correct position
            if (commaChar.equals(new Character(':')) && strVal.length() == 1
                    && offset == paramLen - 1)
            {
                // These removals do not return, so parseInt then fails on "." or ":" and the catch
                // ends the method.
                if (strVal.equals("."))
                {
                    remove(offset, strVal.length());
                }

                if (strVal.equals(":"))
                {
                    remove(offset, strVal.length());
                }

                int val = Integer.parseInt(strVal);

                // The tens digit of minutes or seconds may not exceed 5, e.g. "12:6" is rejected.
                if (val > 5)
                {
                    remove(offset, strVal.length());
                    return;
                }
            }
            else
            {
                // First check if a number out of range has been entered, field by field
                String[] fields = param.split(":", -1);
                boolean outOfRange = fieldValue(fields[0]) >= RA_MAX;
                for (int i = 1; i < fields.length; i++)
                {
                    outOfRange |= fieldValue(fields[i]) >= 60;
                }

                if (outOfRange)
                {
                    remove(offset, strVal.length());
                }
            }
        }
        catch (NumberFormatException ne)
        {
            // Text that does not parse as a number is kept unchanged.
            return;
        }
    }

    /**
     * Value of one field, an empty field counting as zero.
     */
    private static float fieldValue(String field)
    {
        return field.trim().isEmpty() ? 0 : Float.parseFloat(field);
    }
}
