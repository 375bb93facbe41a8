/*
 * Estimates how much of the Moon's disc is lit, from the angular separation of Moon and Sun seen
 * from the given site, using JNI calls inherited from JNIWrapper.
 */
package org.renvivel.ohs.phase2.visiplot;

import org.apache.log4j.Category;

/**
 * JNI wrapper for Fractional Lunar Illumintation calculations
 * 
 */
public class FLI extends JNIWrapper
{

	// a CatLog logger
	private static Category stdlog_ =
		Category.getInstance(FLI.class.getName());

	// constants
	private static final int SUN = 0;
	private static final int MOON = 3;
	private static final int MOON_RA = 0;
	private static final int MOON_DEC = 1;
	private static final int SUN_RA = 0;
	private static final int SUN_DEC = 1;

	public static double getFLI(double mjd, double longitude, double latitude)
	{
		double moon[] = new double[3];
		double sun[] = new double[3];

		double lastSun = 0;
		double lastMoon = 0;

		// The date is shifted by 2400000.5, the standard offset from Julian Date to Modified
		// Julian Date, before both positions are requested.
		moon = jnislaRdplan(mjd - 2400000.5, MOON, longitude, latitude);
		sun = jnislaRdplan(mjd - 2400000.5, SUN, longitude, latitude);

		// Elements 0 and 1 of each returned array are read as right ascension and declination.
		double angleBetween = jnislaDsep(moon[MOON_RA], moon[MOON_DEC],
                                sun[SUN_RA], sun[SUN_DEC]);

		// A separation of 0 rad gives 0, pi/2 gives 0.5 and pi gives 1.
		double fli = ((1 - Math.cos(angleBetween)) / 2);
		return fli;
	}

}
