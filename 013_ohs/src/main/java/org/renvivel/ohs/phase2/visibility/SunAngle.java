package org.renvivel.ohs.phase2.visibility;

import org.apache.log4j.Logger;

/**
 *  Class to calculate the elevation of the Sun.
 *  The calculation is based on the JNI algorithms.
 */
public class SunAngle extends JNIWrapper{

    private static Logger stdlog_ = Logger.getLogger(SunAngle.class);

    private static final int SUN = 0;
    private static final int SUN_RA = 0;
    private static final int SUN_DEC = 1;
    /**
     * Degrees per radian (180/pi); H2R is radians per hour of time (pi/12).
     */
    private static final double R2D = 57.2957795130823;
    private static final double H2R = 0.2617993877992;

    /**
     * Calculate the elevation of the Sun
     * @param jDate The Julian Date
     * @param longitude The longitude of the observer
     * @param lat The latitude of the observer
     * @param lst the Local Sidereal Time
     * @return the elevation of the Sun in degrees.
     */
    public static double getSunAngle(double jDate,
				     double longitude,
				     double lat,
				     double lst){

	double[] rdpSun  = new double[3];
	double[] rdpDe2h = new double[2];

	// The planet routine takes a Modified Julian Date, hence the 2400000.5 offset.
	rdpSun = jnislaRdplan(jDate - 2400000.5,  
		                   SUN,   
		                   longitude, 
		                   lat); 

	// Hour angle is local sidereal time minus right ascension, both in radians.
	double HA = lst - rdpSun[SUN_RA]; 

	rdpDe2h = jnislaDe2h(HA,  
			          rdpSun[SUN_DEC],  
			          lat);

	// Index 1 of the horizon result is turned from radians into degrees.
	double result = rdpDe2h[1]*R2D;

	return result;

    }
}
