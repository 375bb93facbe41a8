/*
 * Computes the fraction of the Moon that is lit at a Julian Date from the angular separation
 * between the Moon and the Sun, whose positions come from native calls.
 */
package org.renvivel.ohs.phase2.visibility;

import org.apache.log4j.Logger;

public class FLI extends JNIWrapper
{
    //Logger
    private static Logger stdlog_ = Logger.getLogger( FLI.class );

    private static final int SUN=0;
    private static final int MOON=3;
    private static final int MOON_RA=0;
    private static final int MOON_DEC=1;
    private static final int SUN_RA=0;
    private static final int SUN_DEC=1;

    public static double getFLI( double jDate, double longitude, double phi, boolean considerHorizon)
    {
	double rdpMoon[] = new double[3];
	double rdpSun[] = new double[3];
	double theta = 0.0;
	double fli = 0.0; //fraction lunar illumination

	// Subtracting 2400000.5 turns the Julian Date into the Modified Julian Date the native call
	// takes.
	rdpMoon = jnislaRdplan( jDate - 2400000.5, MOON, longitude, phi );
	rdpSun = jnislaRdplan( jDate - 2400000.5, SUN, longitude, phi );

	theta = jnislaDsep ( rdpMoon[MOON_RA], rdpMoon[MOON_DEC], rdpSun[SUN_RA], rdpSun[SUN_DEC] );
	// Separation 0 gives 0.0, pi/2 gives 0.5, pi gives 1.0.
	fli = (1 - Math.cos(theta))/2;
	return fli;
    }
}
