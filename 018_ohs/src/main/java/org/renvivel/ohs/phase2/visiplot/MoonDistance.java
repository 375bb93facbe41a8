package org.renvivel.ohs.phase2.visiplot;

import org.apache.log4j.Category;

/**
 * Computes the angular distance between the Moon and a given position.
 * 
 */
public class MoonDistance extends JNIWrapper {


	private static Category stdlog_ = Category.getInstance(MoonDistance.class);

	private static final int MOON = 3;

	private static final int MOON_RA = 0;
	private static final int MOON_DEC = 1;

	/**
	 * Degrees per radian, used to turn the separation into degrees.
	 */
	private static final double R2D = 57.2957795130823;
	private static final double H2R = 0.2617993877992;

	/**
	 * 
	 * @param JD
	 * @param ra
	 * @param dec
	 * @param obsLon
	 * @param obsLat
	 * @return the distance between Moon and a given position. In degree.
	 */
	public static double getMoonDistance(double JD, double ra, double dec,
			double obsLon, double obsLat) {
		double[] moon_coords = new double[3];

		// The Julian Date is shifted by 2400000.5 into a Modified Julian Date before the call. The
		// result's MOON_RA and MOON_DEC slots are read as radians because R2D is applied to the
		// separation.
		double[] moonpos = jnislaRdplan(JD - 2400000.5, MOON, obsLon, obsLat);

		return jnislaDsep(moonpos[MOON_RA], moonpos[MOON_DEC], ra, dec) * R2D;
	}

	/**
	 * Compute sub-tended angle between two RA, Dec coordinates
	 */
	private static double subtend(double ra1, double dec1, double ra2,
			double dec2) {
		double xr;
		double rmx, rmy, result, cos;

		// Unit vector of the first position in Cartesian form; the dot product of the two vectors
		// is the cosine of the angle.
		rmx = (Math.cos(ra1) * Math.cos(dec1));
		rmy = (Math.sin(ra1) * Math.cos(dec1));

		xr = (Math.sin(dec1));

		cos = (rmx * (Math.cos(ra2) * Math.cos(dec2))
				+ (rmy * (Math.sin(ra2) * Math.cos(dec2))) + (xr * Math
				.sin(dec2)));

		// Rounding can push cos slightly above 1, and acos then gives NaN; NaN fails the
		// small-angle test below and is returned as is.
		result = Math.acos(cos);

		// For very small angles use a flat approximation away from the poles.
		if ((result < .00001) && (Math.abs(dec1) < 1.5697963267948967)
				&& (Math.abs(dec2) < 1.5697963267948967)) {
			double a = (ra2 - ra1) * Math.cos((dec1 + dec2) / 2.);
			double d = (dec2 - dec1);
			result = Math.sqrt(a * a + d * d);
		}
		return result;
	}
}
