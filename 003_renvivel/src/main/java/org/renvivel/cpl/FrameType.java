package org.renvivel.cpl;

/**
 * FrameType: the kind of data a frame holds.
 */
public enum FrameType
{
    IMAGE, MATRIX, TABLE;

    /**
     * @return the name of the constant, as the recipe library spells it
     */
    public String getName()
    {
        return name();
    }
}
