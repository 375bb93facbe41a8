package org.renvivel.ohs.phase2.apps.p2pp.dbb;

import org.renvivel.ohs.dbb.client.Coordinate;

/**
 * <p>Declration object </p>
 * <p>Description: This object represents a Declination sampleinput. Bounds are checked, accepted
 * values are from 0 to +90 degrees and 0 to -90 degrees.</p>
 */

public class Declination extends Coordinate {

    /**
     * Checks hat the values are inside bounds
     * @param sign  The sign of the time representation, (greater than 0 represents positive values
     * lower than 0 represents negative values)
     * @param hours The coordinate degrees
     * @param min The coordinate minutes
     * @param sec The coordinate seconds
     * @param ms The coordinate milliseconds
     */
    public void checkBounds(int sign,int hours,int min,int sec,int ms) {
        // Only upper limits are tested; negative fields pass, and the sign argument is ignored.
        if ((hours>90) || (min>=60) || (sec>=60) || (ms>=1000))
            throw new IllegalArgumentException("Illegal time value");

        // At exactly 90 degrees any nonzero minute, second or millisecond would exceed the pole,
        // so all must be zero.
        if ((hours==90) &&  ((min!=0) || (sec!=0) || (ms!=0)))
            throw new IllegalArgumentException("Illegal time value");
    }
}
