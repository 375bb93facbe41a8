package org.renvivel.ohs.visibility;

/**
 * Base class whose subclasses call the native routines directly as inherited static methods, so
 * every subclass depends on the library loaded below.
 */
public class JNIWrapper
{
     static {
        // Runs once, when JNIWrapper is first initialised and before any native method can be
        // called. If vplib is not on java.library.path, this throws UnsatisfiedLinkError, and
        // later use of the class fails with NoClassDefFoundError.
        System.loadLibrary("vplib");
     }

    /**
     * Proper motion and parallax to ra and dec from sla_MAP
     * @param ra       - Barycentric right ascension (radians)
     * @param dec      - Barycentric Declination (radians)
     * @param pmRa     - Ra proper motion /year)
     * @param pmDec    - Dec proper motion /year)
     * @param parallax - parallax arcsec
     * @param radialVelocity - Radial Velocity (km/sec)
     * @param epoch    - start epoch   - julian year usually 2000.0
     * @param date     - end epoch     - julian year
     * @return         - ra,dec at end epoch corrected for propper motion&parallax
     */
    public native static double[] jnislaMap(double ra, double dec, double pmRa, double pmDec, double parallax, double radialVelocity, double epoch, double date);
    
    /**
     * Hour Angle and Declination to Elev, Azimuth
     * @param hourAngle - hour angle radians
     * @param dec       - declination radians
     * @param lat       - latitude radians
     * @return          - array containing - [0] azimuth, [1] elev
     */
    public native static double[] jnislaDe2h(double hourAngle, double dec, double lat);

    /**
     * source: sla_Dsep
     * Angular separation between two objects specified by 
     * right ascension and declination.
     * @return Angular separation in radians.
     */
    public native static double jnislaDsep(double ra1, double dec1, double ra2, double dec2);

    /**
     * Greenwich mean sidereal time
     * @return sidereal time in radians
     */
    public native static double jnislaGmsta(double juft0,double uth);
    	
    /**
     * Apparent right ascension and declination of Sun, Moon or a Planet
     * @param juft0  - Modified Julian date
     * @param planet - SUN, MOON, EARTH, MARS etc.
     * @param longitude - longitude of observer radians
     * @param lat       - latitude of observer radians
     * @return - array with ra, dec 
     */
    public native static double[] jnislaRdplan(double juft0, int planet, double longitude, double lat);
  
    /**
     * Conversion of Zenith distance to Air Mass use Simplest model - no refraction
     * @param zen - actual zenith distance radians
     * @return    - optical air mass
     */
    public native static double jnislaAirmass(double zen);
	
    /**
     * Hour Angle and Declination to Zenith distance
     * @return - zenith distance
     */
    public native static double jnislaZenith(double hourAngle, double dec, double latitude);

  
}
