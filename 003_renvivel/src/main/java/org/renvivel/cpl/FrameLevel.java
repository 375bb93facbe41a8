/*
 * Names how long a product frame is kept; getName returns the constant's name.
 */
package org.renvivel.cpl;

/**
 * FrameLevel: how long a product frame is meant to live.
 */
public enum FrameLevel
{
    FINAL, INTERMEDIATE, TEMPORARY;

    /** All the constants, in order. */
    public static final FrameLevel[] ALL_LEVELS = values();

    /**
     * @return the name of the constant, as the recipe library spells it
     */
    public String getName()
    {
        return name();
    }
}
