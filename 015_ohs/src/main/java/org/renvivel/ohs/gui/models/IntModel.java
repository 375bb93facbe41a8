package org.renvivel.ohs.gui.models;

/**
 *  PlainDocument having an integer as text string
 */
public class IntModel extends InputMaskModel
{
    /**
     * Also matches a lone "-" or digits followed by "-", so partially typed values are accepted.
     */
    private static final   String legalValuesPattern_ = "\\d*?([-]?\\d*)";

    /**
     *  Standard constructor
     */
    public IntModel()
    {
        super(legalValuesPattern_);
    }
}
