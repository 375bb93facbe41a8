/*
 * Document model for a time duration: digits, then optionally a 'T' and up to three
 * colon-separated fields of at most two digits each. After the inherited insert, a colon just
 * typed is removed again when the character before the buffer's last one is a colon or a 'T'.
 */
package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class TimeDurationModel extends InputMaskModel
{
    private Character xCol = new Character(':');
    private Character xT = new Character('T');
    /**
     * Matches text such as "12T03:04:05"; every digit group may be empty, so "T" or "T:" alone
     * also match.
     */
    private static final String legalValuesPattern_ = "^(\\d{0,2}(T\\d{0,2}(:\\d{0,2}(:\\d{0,2})?)?)?)?";

    public TimeDurationModel()
    {
        super(legalValuesPattern_);
    }

    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
    {
        super.insertString(offset, text, attributes);

        try
        {
            String buffer_val = buffer_.toString();

            int len = buffer_val.length();

            // A buffer of one character has nothing before its last one, and charAt(len - 2) needs
            // at least two characters.
            if(len > 1)
            {
                // Example: the buffer "12T:" gives 'T' here, so a typed ":" is taken out again.
                Character x = new Character(buffer_val.charAt(len - 2));

                // a colon may not directly follow another colon or the 'T'
                if(x.equals(xCol) && text.equals(":"))
                {
                    remove(offset, text.length());      // ignore it
                }
                else if(x.equals(xT) && text.equals(":"))
                {
                    remove(offset, text.length());      // ignore it
                }
            }
        }
        catch(NumberFormatException e)
        {
        }
    }
}
