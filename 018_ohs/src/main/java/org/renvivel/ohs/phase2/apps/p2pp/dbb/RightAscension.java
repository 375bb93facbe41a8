package org.renvivel.ohs.phase2.apps.p2pp.dbb;

import org.renvivel.ohs.dbb.client.Coordinate;

/**
 * <p>Title: RightAscension class object</p>
 * <p>Description: This object represents a rigth ascension coordinate sample input.
 * Bounds are checked, accepted values are from 0h 0m 0s 000ms to 23h 59m 59s 999ms.
 * The output returns values in degrees and is stored in the database in the same way. But, the
 * user input however represents values in hours, minutes, seconds and miliseconds.</p>
 */

public class RightAscension extends Coordinate {

    /**
     * Checks hat the values are inside bounds
     * @param sign The Coordinate sign
     * @param hours The coordinate hours
     * @param min The coordinate minutes
     * @param sec The coordinate seconds
     * @param ms The coordinate milliseconds
     */
    public void checkBounds(int sign,int hours,int min,int sec,int ms) {
        // Only upper limits are tested, and any negative sign is refused since right ascension has
        // no sign.
        if ((sign<0) || (hours>=24) || (min>=60) || (sec>=60) || (ms>=1000))
            throw new IllegalArgumentException("Illegal time value");
    }


    public Object toDatabaseData(String userInput) {
        Integer value = (Integer)super.toDatabaseData(userInput);
        // The base value, in hour units, is multiplied by 15 because 1 hour equals 15 degrees; 2h
        // becomes 30.
        value = new Integer(value.intValue()*15);
        return value;
    }

    public String fromDatabaseData(Object scalar) {
        // Integer division by 15 drops any remainder, so 31 returns as 2 and the conversion is not
        // always reversible.
        Integer value = new Integer((new Integer(super.fromDatabaseData(scalar))).intValue()/15);
        return String.valueOf(value);
    }
}
