package org.renvivel.ohs.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 *  PlainDocument with a maximal length (maximal number of characters)
 */
public class LimitedCharsModel extends PlainDocument
{
    private static final String rcsid =
       "$Id: LimitedCharsModel.java,v 1.3 2002/01/21 10:04:41 devuser Exp $";

    /**
     * A negative value means no limit.
     */
    private int maxLength_ = -1;

    /**
     *  Standard constructor
     */
    public LimitedCharsModel(final int maxLength)
    {
        super();
        maxLength_ = maxLength;
    }

    /**
     *  Standard constructor
     */
    public LimitedCharsModel()
    {
        super();
        // Reads the limit once at construction; a later ModelsCfg.setCfg or setMaxTextLength does
        // not affect existing documents.
        maxLength_ = ModelsCfg.getCfg().getMaxTextLength();
    }

    /**
     *  Overrides super class function. Check if the total string length does
     * not exceed the  maximal length of the buffer
     * @param offset  Offset in text
     * @param strVal  String to be inserted in text
     * @param atrSet  Attributes
     */
    public void insertString(int offset, String strVal, AttributeSet atrSet)
                      throws BadLocationException
    {
        int lenth = getLength();

        // An insertion that would exceed the limit is dropped entirely, e.g. with limit 10 and 8
        // characters present, a 3-character paste is ignored.
        if ((maxLength_  >=  0) && (lenth + strVal.length() > maxLength_))
        {
            return;
        }

        super.insertString(offset, strVal, atrSet);
    }
}
