package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * This class is used for RA.  The ra should be from 00<->24
 */
public class RightAscensionModel extends InputMaskModel
{

    private final float RA_MAX = 24;
    /**
     * Hours, then optional :minutes, :seconds and up to three decimals of a second, with optional
     * leading spaces.
     */
    private static final String legalValuesPattern_ = "\\s*(\\d{0,2}(:\\d{0,2}(:\\d{0,2}(\\.\\d{0,3})?)?)?)?";

    /**
     * phrase is optional minuets optional seconds including decimal point.
     */
    public RightAscensionModel()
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

            // A colon with no hours before it is removed.
            if(buffer_val.equals(":"))
            {
                remove(offset, text.length());      // ignore it

            }
            else
            {
                int len = buffer_val.length();

                // A single character cannot reach 24, so it needs no check.
                if(len > 1)
                {
                    // Checks the character before the last one, so this rule matches the inserted
                    // text only when one character is typed at the end.
                    Character x = new Character(buffer_val.charAt(len - 2));
                    Character xend = new Character(':');

                    if(x.equals(xend) && text.length() == 1 && offset == len - 1) // i.e. first digit after a colon
                    {
                        if(text.equals("."))
                        {
                            remove(offset, text.length());      // ignore it
                        }

                        if(text.equals(":"))
                        {
                            remove(offset, text.length());      // ignore it
                        }

                        // A first minute or second digit above 5 is removed, which keeps that
                        // field at 59 or below. After a "." or ":" has been removed above,
                        // parseInt throws and the catch ends the check.
                        if(Integer.parseInt(text) > 5)
                        {
                            remove(offset, text.length());      // ignore it
                        }
                    }
                    else
                    {
                        // interpret each field of the buffer as a float
                        String[] fields = buffer_val.split(":", -1);
                        boolean outOfRange = fieldValue(fields[0]) >= RA_MAX;
                        for(int i = 1; i < fields.length; i++)
                        {
                            outOfRange |= fieldValue(fields[i]) >= 60;
                        }

                        // reject the text if it is outside the valid range
                        if(outOfRange)
                        {
                            // Hours must stay below 24: "2" followed by "4" removes the "4".
                            remove(offset, text.length());      // ignore it

                        }
                    }
                }
            }
        }
        catch (NumberFormatException e)
        {
            // not a number, nothing to check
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
