package org.renvivel.ohs.visibility;

/**
 *
 * Get the Fractional Lunar Illumination (FLI).
 * The sla library is used to do the calculation. The FLI is 
 * expressed as a fraction of a Full Moon. It is a value that runs from 0.
 * (no moon lit) to 1 (Full Moon Day).
 * It is a function of the angular separation theta between Moon and Sun:
 * FLI = (1.0-cosTheta)/2.
 *
 */
public class FLI extends JNIWrapper {

    //Constants related to jnislaRdplan
    private static final int SUN=0;
    private static final int MOON=3;

    private static final int MOON_RA=0;
    private static final int MOON_DEC=1;

    private static final int SUN_RA=0;
    private static final int SUN_DEC=1;

    /**
     * With theta as the Sun-Moon separation, theta 0 gives 0, pi/2 gives 0.5 and pi gives 1.
     */
    public static double getFLI(double jDate, double longitude, double phi, boolean considerHorizon) {
        double[] rdpMoon = new double[3];
        double[] rdpSun = new double[3];
        double theta = 0.0;
        double fli = 0.0;

        // jnislaRdplan takes a Modified Julian Date, hence JD minus 2400000.5.
        rdpMoon = jnislaRdplan( jDate - 2400000.50, MOON, longitude, phi);
        rdpSun = jnislaRdplan( jDate - 2400000.50, SUN, longitude, phi);
        
	//slaDsep is the function to calculate the distance between two points on a sphere 
        theta = jnislaDsep( rdpMoon[MOON_RA], rdpMoon[MOON_DEC], rdpSun[SUN_RA], rdpSun[SUN_DEC]);

        //Fractional lunar illumination as a function of theta
        fli = (1-Math.cos(theta ))/2.0;

        return fli;
    }

}
