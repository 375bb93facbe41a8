/*
 * Subtracts 2400000.5 from the argument, splits the result into whole days and a fraction (1.75
 * gives 1.0 and 0.75), and returns jnislaGmsta's result for the two.
 */
package org.renvivel.ohs.visiplot;

import org.renvivel.ohs.visibility.JNIWrapper;

public class SiderealTime extends JNIWrapper
{
    public static double getST(double mjd)
	{
		double jd = mjd - 2400000.5;
		double utc = Math.floor(jd);
		double day_fraction = jd - utc;
		double ret = jnislaGmsta(jd - day_fraction, day_fraction);
		return ret;
    }
}
