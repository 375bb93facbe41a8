/*
 * Computes the Moon's geometry for an observing site from a Julian Date. The Moon's apparent right
 * ascension and declination come from the native planet routine. They then give either its angular
 * separation from a target in degrees, or its elevation from the hour angle, which becomes an
 * above-horizon flag.
 */
package org.renvivel.ohs.visibility;

/**
 *
 * Get the distance from the source to the moon
 * using an ephemeris
 *
 */
public class MoonDistance extends JNIWrapper {

    //Constants related to jnislaRdplan
    private static final int MOON=3;

    protected static final int MOON_RA=0;
    protected static final int MOON_DEC=1;

    private static final double R2D = 57.2957795130823;

    //Get the Moon distance from the source.
    public static double getMoonDistance(double jDate, double ra, double dec, double longitude, double lat) {
        double[] rdpMoon = new double[3];
        rdpMoon = getMoonCoord( jDate, longitude, lat ) ;
        // The separation comes back in radians and is turned into degrees on the next line.
        double rc = jnislaDsep( rdpMoon[MOON_RA], rdpMoon[MOON_DEC], ra, dec) ;
        rc *= R2D;
        return rc;
    }
    
    public static double getMoonVisible(double jDate, double longitude, double lat) {
        double[] rdpMoon = new double[3];
        rdpMoon = getMoonCoord( jDate, longitude, lat ) ;
        boolean moonVisible = getMoonVisible( jDate, rdpMoon[MOON_RA], rdpMoon[MOON_DEC], longitude, lat);
        // The flag is 1.0 when the Moon is up and 0.0 when it is down, which is the value
        // MoonDownFilter tests for 0.0.
        return moonVisible ? 1.0 : 0.0;
    }
    
    protected static double[] getMoonCoord(double jDate, double longitude, double lat) {
        // Subtracting 2400000.5 gives the Modified Julian Date the routine expects.
        double[] rdpMoon = jnislaRdplan( jDate - 2400000.50, MOON, longitude, lat ) ;
        return rdpMoon;
    }
    
    private static boolean getMoonVisible(double jDate, double moonRa, double moonDec, double longitude, double lat) {
        double result = getMoonAngle( jDate, moonRa, moonDec, longitude, lat) ;
        // An elevation of exactly 0 degrees counts as visible.
        if(result >= 0) return true;
        else return false;
    }
    
    protected static double getMoonAngle(double jDate, double moonRa, double moonDec, double longitude, double lat) {
        double[] rdpDe2h = new double[2];
        double lst = (SiderealTime.getST(jDate)-longitude); 
        double HA = lst - moonRa;
        rdpDe2h = jnislaDe2h(HA,moonDec,lat);
        // Index 1 of the result is the elevation in radians, so this is the elevation in degrees.
        double result = rdpDe2h[1] * R2D;
        return result;
    }

}
