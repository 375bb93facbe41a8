package org.renvivel.ohs.phase2.visiplot;

import org.apache.log4j.Category;

/**
 * JNI wrapper for Airmass calculations
 */
public class AirMass extends JNIWrapper
{

	// a CatLog logger
	private static Category stdlog_ =
		Category.getInstance(AirMass.class.getName());

	// constants
	// and static final variables
	//
	private static double PLONG = 1.228768;
	private static double PLAT = -0.429802;
	private static final double PELEVSEA = 2635.43;
	private static final double LELEVSEA = 2347.;
	private static final double R2D = 57.2957795130823;
	private static final double EQUAT_RAD = 6378137.0;
	public static final double NOT_VIS = 2.5;


	/**
	 * Returns the airmass, capped at NOT_VIS (2.5). NOT_VIS is also returned below 1 degree of
	 * elevation and for a non-positive airmass.
	 */
	public static double calculateAirMass(
		                   double LMST,
		                   double real_LMST,
		                   double localRA,
		                   double localDEC,
		                   double airmassLimit)
	{
		// Arguments are passed by position, so the fifth one, airmassLimit, becomes the lat
		// parameter of getAirMass and getEl.
		double airMassValue = getAirMass(LMST,
						real_LMST,
						localRA,
						localDEC,
						airmassLimit);
		// horizon dip in degrees
		double airMassLimit =
			Math.sqrt(0.000826394917512747) * R2D;
		double elValue = getEl(          LMST,
						real_LMST,
						localRA,
						localDEC,
						airmassLimit);

		// Any elevation under 1 degree, including one below the horizon dip, gives NOT_VIS.
		if (elValue < 0. - airMassLimit)
			airMassValue = NOT_VIS;
		else if (elValue < 1.)
			airMassValue = NOT_VIS;
		else
		{
			if (airMassValue <= 0.)
			{
				stdlog_.info("visiplot.Visiplot.getAirMassValue - The target is not visible");
				airMassValue = NOT_VIS;
			}
			if (airMassValue > NOT_VIS)
				airMassValue = NOT_VIS;
		}

		return airMassValue;
	}

	/**
	 * Calculate the airmass of a pointing.
	 *
	 * @param mjd the Julian date (not used)
	 * @param lmst the local mean sidereal time in rads
	 * @param ra the right ascension of the pointing
	 * @param dec the declination of the pointing
	 * @param lat the latitude in rads
	 * @return the airmass.
	 */
	private static double
        getAirMass(
		double mjd,
		double lmst,
		double ra,
		double dec,
		double lat
		)
	{
		double htd = 0;
		double azd = 0;

		// lmst - ra is the hour angle.
		return jnislaAirmass(jnislaZenith(lmst - ra, dec, lat));
	}

	/**
	 * Calculate the elevation of a pointing.
	 *
	 * @param mjd the Julian date (not used)
	 * @param lmst the local mean sidereal time in rads
	 * @param ra the right ascension of the pointing
	 * @param dec the declination of the pointing
	 * @param lat the latitude in rads
	 * @return the elevation in degrees.
	 */
	private static double
        getEl(
		double mjd,
		double lmst,
		double ra,
		double dec,
		double lat
		)
	{
		double azel[] = new double[2];

		azel = jnislaDe2h(lmst - ra, dec, lat);
		// R2D converts radians to degrees, e.g. 0.5 rad * 57.2958 = 28.65 degrees.
		return R2D * azel[1];
	}

}
