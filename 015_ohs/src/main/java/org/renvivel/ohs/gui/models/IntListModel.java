package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * PlainDocument having an integer list value as text string
 */
public class IntListModel extends InputMaskModel
{
    /**
     * A negative value means no length limit; only the int constructor sets a limit.
     */
    private int maxLength_ = -1;

    /**
     * Accepts whitespace-separated integers, each with an optional leading minus; partial entries
     * like "-" or "12 " match so the text can be typed one character at a time.
     */
    private static final   String legalValuesPattern_ = "\\s*-?\\d*(\\s+-?\\d*)*\\s*";

    /**
     *  Constructor
     */
    public IntListModel()
    {
        super(legalValuesPattern_);
    }

    /**
        *  Constructor
        */
    public IntListModel(final int maxLength)
    {
        super(IntListModel.legalValuesPattern_);
        maxLength_ = maxLength;
    }

    /**
    *  Overrides super class function. Check if the total string length does
    * not exceed the  maximal length of the buffer and
    * the inserted characters are valid
    * @param offset  Offset in text
    * @param strVal  String to be inserted
    * @param atrSet  Attributes
    */
    public void insertString(int offset, String strVal, AttributeSet atrSet)
                      throws BadLocationException
    {
        int lenth = getLength();

        // Rejects the whole insertion when it would push the total past the limit; a paste is
        // never truncated to fit.
        if ((maxLength_  >=  0) && (lenth + strVal.length() > maxLength_))
        {
            return;
        }

        super.insertString(offset, strVal, atrSet);
    }
}
