package org.renvivel.ohs.visibility;

/**
 * Calculates Sun elevation
 */
public class SunAngle extends JNIWrapper
{
	/** index of the Sun in the Slalib_des file. */
	private static final int SUN = 0;
	/** index of the apparent RA in the results array. */
	private static final int SUN_RA = 0;

	/** index of the apparent DEC in the results array. */
	private static final int SUN_DEC = 1;
	
	
	/** Converting radians to degrees */
	private static final double R2D =  57.2957795130823;

	/**
	 * Calculates Sun angle elevation.
	 * 
	 * @param jdate Julian date
	 * @param longitude site longitude (radians, east +ve) (see Latitude.java)
	 * @param lat site latitude (geodetic) (radians)
	 * @param lst local sidereal time (radians)
	 * @return the sun elevation in degrees.
	 */
	public static double getSunAngle( double jdate, 
										double longitude,
										double lat, 
										double lst)
	{
		// The mod julian time is used for the JNI call.
		double modJD = 0.0;
		double[] rdpSun = new double[3];
		double[] rdpDe2h = new double[2];
		
		// MJD = JD - 2400000.5; e.g. JD 2451545.0 gives MJD 51544.5, the form the native planet
		// call takes.
		modJD = ( jdate - 2400000.5 );

		rdpSun = jnislaRdplan( modJD, SUN,  longitude,	lat );
	
		// Hour angle is local sidereal time minus the Sun's apparent RA, both in radians.
		double HA = (lst - rdpSun[SUN_RA]);
		
		rdpDe2h = jnislaDe2h( HA , rdpSun[SUN_DEC],	lat );
	
		// Index 1 of the horizon result is elevation in radians; R2D turns it into degrees.
		double result = (rdpDe2h[1] * R2D);
		
		
		return result;

	}					
}
