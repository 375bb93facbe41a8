/*
 * Implements VisibilityCalc by handing each quantity to a static calculator (SiderealTime, FLI,
 * AirMass, MoonDistance, SunAngle, LST), and keeps no state between calls. The value from getLST
 * is the lst that getAirMassValue and getSunValue take as input. The sidereal-window check instead
 * derives its own sidereal time from jdate.
 */
package org.renvivel.ohs.visibility;

import java.util.Date;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.phase2.TimeInterval;

public class VisibilityJNICalc implements VisibilityCalc {

    @Override
    public double getLST(double jdate, double longitude) {
        // The site LST is the sidereal time minus the longitude. It is not wrapped into 0..2π
        // here, so the result can be negative.
        double stValue = SiderealTime.getST(jdate);
        double lstValue = stValue - longitude;

        return lstValue;
    }

    @Override
    public double getFLIValue(double jdate, double longit, double lat) {
        double fliValue = FLI.getFLI(jdate, longit, lat, true);
        return fliValue;
    }

    @Override
    public double getAirMassValue(double jdate, double lst, double targetRA, double targetDEC, double lat) {

        double airMassValue = AirMass.calculateAirMass(jdate, lst, targetRA, targetDEC, lat);

        return airMassValue;
    }

    @Override
    public double getMoonDistValue(double jdate, double targetRA, double targetDEC, double longit, double lat) {
        double moonValue = MoonDistance.getMoonDistance(jdate, targetRA, targetDEC, longit, lat);

        return moonValue;
    }

    @Override
    public double getMoonVisible(double jdate, double longit, double lat) {
        double moonValue = MoonDistance.getMoonVisible(jdate, longit, lat);

        return moonValue;
    }

    @Override
    public double getSunValue(double jdate, double longit, double lat, double lst) {
        // SunAngle converts jdate to a modified Julian date and takes the Sun's apparent RA. It
        // forms the hour angle lst − RA and returns the elevation in degrees, so lst must belong
        // to the same jdate and site.
        double saValue = SunAngle.getSunAngle(jdate, longit, lat, lst);

        return saValue;
    }

    @Override
    public double getSiderealTimeIntervalValue(TimeInterval[] timeInts, Date utDate, double jdate) {
        // With null or empty timeInts the result stays 1.0, meaning no sidereal restriction.
        // Otherwise it is 1.0 at the first matching interval and 0.0 when none match.
        double timeValue = 1.0;
        LST lst = new LST();
        double siderealTimeInRadians = lst.getLST(jdate);

        siderealTimeInRadians = lst.getLST(jdate) - Convert.PLONG;

        // Brings the sidereal time into 0..2π so it can be compared with interval bounds converted
        // from seconds.
        if (siderealTimeInRadians < 0.0) {
            siderealTimeInRadians = siderealTimeInRadians + 2 * Math.PI;
        }
        if (siderealTimeInRadians > 2 * Math.PI) {
            siderealTimeInRadians = siderealTimeInRadians - 2 * Math.PI;
        }

        if ((timeInts != null) && (timeInts.length != 0)) {
            for (int i = 0; i < timeInts.length; i++) {
                // seconds of a day to radians
                double startTime = timeInts[i].getStartTime() * 7.27220521664304e-05;
                double endTime = timeInts[i].getEndTime() * 7.27220521664304e-05;
                // The second test shifts the time by a full turn to catch intervals whose end lies
                // beyond 2π. For example, 0.1 rad against 6.0..6.5 rad fails directly, but 0.1 +
                // 2π ≈ 6.38 falls inside.
                if (((siderealTimeInRadians >= startTime) && (siderealTimeInRadians <= endTime)) ||
                        (((siderealTimeInRadians + 2 * Math.PI) >= startTime) &&
                                ((siderealTimeInRadians + 2 * Math.PI) <= endTime))) {
                    timeValue = 1.0;
                    break;
                } else {
                    timeValue = 0.0;
                }
            }
        }
        return timeValue;
    }

    @Override
    public double getMoonAngle(double jdate, double longit, double lat) {
        double[] moonCoords = MoonDistance.getMoonCoord(jdate, longit, lat);
        double moonAngle = MoonDistance.getMoonAngle(jdate, moonCoords[0], moonCoords[1], longit, lat);

        return moonAngle;
    }

    @Override
    public double getMoonRa(double jdate, double longit, double lat) {
        // Index 0 of the moon coordinates is RA and index 1 is DEC. Each getter computes the whole
        // pair again.
        double[] moonCoords = MoonDistance.getMoonCoord(jdate, longit, lat);

        return moonCoords[0];
    }

    @Override
    public double getMoonDec(double jdate, double longit, double lat) {
        double[] moonCoords = MoonDistance.getMoonCoord(jdate, longit, lat);

        return moonCoords[1];
    }
}
