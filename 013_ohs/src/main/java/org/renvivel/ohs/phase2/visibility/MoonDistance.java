package org.renvivel.ohs.phase2.visibility;

import org.apache.log4j.Logger;

/**
    Utility Class, only static methods are provided
*/
public class MoonDistance extends JNIWrapper {


    //Logger instance to deliver log message to std err
    private static Logger stdlog_ = Logger.getLogger(MoonDistance.class);
    private static final int MOON = 3;
    protected static final int MOON_RA = 0;
    protected static final int MOON_DEC = 1;
    private static final double R2D = 57.2957795130823;
    private static final double H2R = 0.2617993877992;

    /**
          Calculates the angular distance between the moon and the target in degrees
    */
    public static double getMoonDistance( double jDate, double ra, double dec, double longitude, double phi)
    {
	//&  *  Geocentric apparent RA,Dec of the Moon.
        double rdpMoon[] = new double[3];
	rdpMoon = getMoonCoord( jDate, longitude, phi);	
        // jnislaDsep gives radians; the result is converted to degrees.
        double rc = jnislaDsep ( rdpMoon[MOON_RA], rdpMoon[MOON_DEC], ra, dec );
	rc *= R2D;
        return rc;
    }

    /**
    Determines the moon visibility in the night
    @param jDate
    @return 1.0 if the moon is above the horizon, else 0.0
    */
    public static double getMoonVisible(double jDate, 
					double longitude, 
					double phi) {
	//&  *  Geocentric apparent RA,Dec of the Moon.
        double rdpMoon[] = new double[3];
	rdpMoon = getMoonCoord( jDate, longitude, phi);	
        boolean moonVisible = getMoonVisible( jDate,
					rdpMoon[MOON_RA],
					rdpMoon[MOON_DEC],
					longitude,
					phi);
	// MoonDownFilter treats exactly 0.0 as moon down, so this encoding must stay 1.0/0.0.
	return moonVisible?1.0:0.0;
    }

    protected static double[] getMoonCoord( double jDate, double longitude, double phi)
    {
	double rdpMoon[] = jnislaRdplan( jDate - 2400000.5, MOON, longitude, phi );
        return rdpMoon;
    }
    
    /**
	Return the visibility of the moon in the night
    */
    private static boolean getMoonVisible(double jDate, double moonRa, double moonDec, double longitude, double lat) {
	double result = getMoonAngle(jDate,moonRa,moonDec,longitude,lat);
        // An elevation of exactly 0 degrees counts as above the horizon.
        return (result >= 0);
    }
    
	/**
	   Moon angle above Horizon
	*/

    protected static double getMoonAngle( double jDate, double moonRa, double moonDec, double longitude, double lat) {
        double[] rdpDe2h = new double[2];
        //Local Sidereal Time
	double lst = SiderealTime.getST(jDate);
	
	// Local time is ST minus longitude, so longitude must be in getST's angular unit and signed to
	// suit this subtraction.
	lst -= longitude; // longitude is in rad
	       
	//Compute the hour angle
	double HA = lst - moonRa;
        //Compute the Azimuth and Elevation
        rdpDe2h = jnislaDe2h(HA, moonDec, lat);
	double result = rdpDe2h[1]*R2D;

        return result;
    }
    
	
	/**
	 * Angle in radians between two RA/Dec directions, from the dot product of their unit vectors.
	 */
	private static double subtend(double ra1, double dec1, double ra2, double dec2)
	{
	  double angle;
	  double rc=0.0;
	  
	  
	  double x1 = Math.cos(ra1)*Math.cos(dec1);
	  double y1 = Math.sin(ra1)*Math.cos(dec1);
	  double z1 = Math.sin(dec1);
	  
	  double x2 = Math.cos(ra2)*Math.cos(dec2);
	  double y2 = Math.sin(ra2)*Math.cos(dec2);
	  double z2 = Math.sin(dec2);
	  
	  double arg = x1*x2+y1*y2+z1*z2;
	  angle = Math.acos(arg);
	  
	  // This equation is not correct for small separations.
	  // This is a way of making sure we get a decent angle
	  if(angle < 1e-5 && Math.abs(dec1) < Math.PI/2-1e-3 && Math.abs(dec2) < Math.PI/2-1e-3)
	  {
		x1 = (ra2-ra1)*Math.cos((dec1+dec2)/2);
		x2 = dec2-dec1;
		angle = Math.sqrt(x1*x1+x2*x2);
	  }
	  
	  rc = angle;
	  return rc;
	}
  
}
