/*
 * Static helper, never instantiated, that converts a Modified Julian Date in days to a
 * java.util.Date in milliseconds since the epoch.
 */
package org.renvivel.util.misc;

import java.util.Date;

/**
 * Conversions between the time scales of the archive and Java's.
 */
public final class Conversions
{
    /** The Modified Julian Date of the Java epoch, 1970-01-01T00:00:00 UTC. */
    private static final double MJD_OF_JAVA_EPOCH = 40587.0;

    /** Milliseconds in a day. */
    private static final double MILLIS_PER_DAY = 86400000.0;

    private Conversions()
    {
    }

    /**
     * Converts a Modified Julian Date (the MJD-OBS of a frame) into a Java date.
     *
     * @param mjdObs the Modified Julian Date
     * @return the date
     */
    public static Date convertMjdObsToJavaDate(final double mjdObs)
    {
        // The value is first shifted to days since the epoch, then scaled to milliseconds and
        // rounded to the nearest one. For example, 40588.5 is 1.5 days, which gives 129600000 ms.
        return new Date(Math.round((mjdObs - MJD_OF_JAVA_EPOCH) * MILLIS_PER_DAY));
    }
}
