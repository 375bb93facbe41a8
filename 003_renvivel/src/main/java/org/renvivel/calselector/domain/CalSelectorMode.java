package org.renvivel.calselector.domain;

/**
 * Modes for CalSelector services supported.
 * 
 */
public enum CalSelectorMode {

    /**
     * Associate raw science files with raw calibrations.
     */
    RS2RC,
    /**
     * Associate raw science files with master calibrations, and these with
     * raw calibrations.
     */
    RS2MC2RC
}
