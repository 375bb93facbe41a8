package org.renvivel.ohs.phase2.visibility;

/**
 *  Class to calculate the sidereal time. The calculation is based on the JNI
 *  algorithms.
 */
public class SiderealTime extends JNIWrapper{

    /**
     * Calculate the sidereal time
     * @param jDate The Julian Date
     * @return the sidereal time in radians. 0 <= value <= 2pi
     */
    public static double getST(double jDate){

	// Convert the Julian date to a Modified Julian date and split it
	// into two parts for the sidereal time routine.
	final double MJD0 = 2400000.5;
	double UT1 = jDate - MJD0; 
	final double UT = UT1 - Math.floor(jDate);
	// After this step UT1 holds floor(jDate), and the two arguments still add up to jDate - MJD0.
	UT1 -= UT;
	double st = JNIWrapper.jnislaGmsta(UT1,UT); 

	return st;
    }
}
