/*
 * Names the kinds of data a frame can hold; getName returns the constant's name.
 */
package org.renvivel.cpl;

/**
 * FrameType: the kind of data a frame holds.
 */
public enum FrameType
{
    IMAGE, MATRIX, TABLE;

    /** All the constants, in order. */
    public static final FrameType[] ALL_TYPES = values();

    /**
     * @return the name of the constant, as the recipe library spells it
     */
    public String getName()
    {
        return name();
    }
}
