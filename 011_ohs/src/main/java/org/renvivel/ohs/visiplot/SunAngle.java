/*
 * Asks jnislaRdplan for body 0's two coordinates at the argument minus 2400000.5. It then passes
 * the sidereal time minus the first coordinate, the second coordinate and the latitude to
 * jnislaDe2h, and returns that call's second result scaled by R2D (180/π).
 */
package org.renvivel.ohs.visiplot;

import org.apache.log4j.Category;
import org.renvivel.ohs.visibility.JNIWrapper;

public class SunAngle extends JNIWrapper
{
	private static Category stdlog_ =
			Category.getInstance(SunAngle.class);
	
	private final static int SUN = 0;
	private final static int SUN_RA = 0;
	private final static int SUN_DEC = 1;
	private final static double R2D = 57.2957795130823;
	private final static double H2R = 0.2617993877992;
	
  public static double getSunAngle(double jd, double obsLong, double obsLat, double sideRealTime)
	{
		double ret;
		double raDec[];
		double mounEqui[] = new double[3];
		double mounHaAlt[] = new double[2];
		ret = sideRealTime;
		raDec = jnislaRdplan(jd - 2400000.5, SUN, obsLong, obsLat);
		mounHaAlt = jnislaDe2h(ret - raDec[SUN_RA], raDec[SUN_DEC], obsLat);
		ret = mounHaAlt[1]*R2D;
		return ret;
  }
}
