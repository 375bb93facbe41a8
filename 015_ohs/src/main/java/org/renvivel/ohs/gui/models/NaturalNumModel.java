package org.renvivel.ohs.gui.models;

/**
 *  PlainDocument containing an positive integer value as text string
 */
public class NaturalNumModel extends InputMaskModel
{
    /**
     * Digits only, so negatives are rejected and an empty field is allowed.
     */
    private static final   String legalValuesPattern_ = "\\d*";

    /**
     *  Standard constructor.
     */
    public NaturalNumModel()
    {
        super(legalValuesPattern_);
    }
}
