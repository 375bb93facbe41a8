/*
 * Names the groups a frame can be in; getName returns the constant's name.
 */
package org.renvivel.cpl;

/**
 * FrameGroup: the group a frame belongs to in a reduction: raw input, calibration or product.
 */
public enum FrameGroup
{
    /**
     * AssociationUtils makes CALIB frames from CALIB nodes and RAW from the rest.
     */
    RAW, CALIB, PRODUCT;

    /** All the constants, in order. */
    public static final FrameGroup[] ALL_GROUPS = values();

    /**
     * @return the name of the constant, as the recipe library spells it
     */
    public String getName()
    {
        return name();
    }
}
