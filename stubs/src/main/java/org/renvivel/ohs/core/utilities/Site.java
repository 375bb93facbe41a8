/*
 * Stand-in for JSkyCalc (J. Thorstensen's sky calculator), which no package registry serves:
 * the members core.utilities.SunUtilsJSkyCalc calls, in the package it looks them up in.
 */
package org.renvivel.ohs.core.utilities;

/**
 * An observing site, read from nine strings: 1 longitude (hours west), 2 latitude (degrees),
 * 3 time zone (hours west of Greenwich), 4 daylight saving rule and 8 height above the horizon
 * (metres); 0, 5 and 6 (names) and 7 (elevation above sea level) are not read.
 */
class Site {
    double longit;
    double lat;
    double stdz;
    int use_dst;
    double elevhoriz;

    Site(String[] sitepars) {
        longit = Double.parseDouble(sitepars[1]);
        lat = Double.parseDouble(sitepars[2]);
        stdz = Double.parseDouble(sitepars[3]);
        use_dst = Integer.parseInt(sitepars[4]);
        elevhoriz = Double.parseDouble(sitepars[8]);
    }
}
