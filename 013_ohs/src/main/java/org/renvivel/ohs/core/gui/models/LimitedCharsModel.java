package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text model which keeps the amount of text below a given numer of characters.
 */
public class LimitedCharsModel extends PlainDocument
{
    private static final String rcsid = "$Id: LimitedCharsModel.java,v 1.2 2004/10/13 12:03:00 jdoe Exp $";

    /**
     * A negative value disables the length check, so -1 means no limit.
     */
    private int maxLength_ = -1;

    /**
     * Construct model that allows at most <code>maxlength</code> characters to be entered.
     */
    public LimitedCharsModel(int maxlength)
    {
        super();

        maxLength_ = maxlength;
    }

    /**
     * Construct model that allows at most X characters to be entered, defined in the config file.
     */
    public LimitedCharsModel()
    {
        super();
        // The limit is read from ModelsCfg once, at construction.
        maxLength_ = ModelsCfg.getCfg().getMaxTextLength();
    }

    /**
     * Inserts a string of content.
     */
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
    {
        // check that the text would not exceed the maximum allowed length
        int len = getLength();

        // The whole insertion is dropped, not truncated: with a limit of 10 and 8 characters
        // present, pasting 3 characters inserts nothing.
        if(maxLength_ >= 0 && len + str.length() > maxLength_)
        {
            return;
        }

        // insert the string
        super.insertString(offset, str, attr);
    }
}
