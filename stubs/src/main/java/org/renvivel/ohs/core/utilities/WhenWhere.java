/*
 * Stand-in for JSkyCalc (J. Thorstensen's sky calculator), which no package registry serves:
 * the members core.utilities.SunUtilsJSkyCalc calls, in the package it looks them up in.
 */
package org.renvivel.ohs.core.utilities;

import com.mhuss.AstroLib.AstroOps;

/**
 * An instant at a site, with the site's local sidereal time then.
 */
class WhenWhere {
    InstantInTime when;
    Site where;
    RA siderealobj;

    WhenWhere(InstantInTime when, Site where) {
        this.when = when;
        this.where = where;
        siderealobj = new RA(AstroOps.greenwichSiderealTime(when.UTDate.Cal2JD())
                - Math.toRadians(where.longit * 15.0));
    }

    /**
     * @return the zenith (sidereal time, latitude); not precessed
     */
    Celest zenith2000() {
        return new Celest(siderealobj, Math.toRadians(where.lat));
    }

    /** The Sun is worked out by NightlyAlmanac; nothing else of it is read. */
    void MakeLocalSun() {
    }

    /** Nothing of the Moon is read. */
    void MakeLocalMoon() {
    }
}
