/*
 * Stand-in for JSkyCalc (J. Thorstensen's sky calculator), which no package registry serves:
 * the members core.utilities.SunUtilsJSkyCalc calls, in the package it looks them up in.
 */
package org.renvivel.ohs.core.utilities;

/**
 * An instant, with its date in UT. Daylight saving is not applied (the caller uses none).
 */
class InstantInTime {
    GenericCalDate UTDate;

    /**
     * @param jd Julian date, in UT when is_ut, else in the zone's time
     * @param stdz time zone, hours west of Greenwich
     */
    InstantInTime(double jd, double stdz, int use_dst, boolean is_ut) {
        UTDate = new GenericCalDate(is_ut ? jd : jd + stdz / 24.0);
    }
}
