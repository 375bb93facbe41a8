package org.renvivel.ohs.phase2.visibility;

import com.mhuss.AstroLib.AstroOps;
import com.mhuss.AstroLib.Latitude;
import com.mhuss.AstroLib.Longitude;
import com.mhuss.AstroLib.NoInitException;
import com.mhuss.AstroLib.ObsInfo;
import com.mhuss.AstroLib.PlanetData;

import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ProgressModel;
import org.renvivel.ohs.core.gui.widgets.ProgressModelDefault;
import org.renvivel.ohs.core.gui.widgets.ProgressModelListener;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.orang.ObDataContainer;
import org.renvivel.ohs.phase2.visiplot.TimerLog;

/**
 * Computes, per observation block, sampled visibility arrays over a time range and combines them
 * into one result array per block. It also acts as a ProgressModel, forwarding all progress calls
 * to an internal ProgressModelDefault. The calc loop advances it by one per block.
 */
public class VisibilityJCalc implements ProgressModel {
	VisibilityCache visibilityCache_;

	private ProgressModelDefault progressModel;

	/**
	 * Caching is off by default. When on, cached values are keyed by Julian date, plus target
	 * RA/Dec for airmass and moon distance, but never by site. Cached entries therefore assume a
	 * single observatory location.
	 */
	private boolean cacheEnabled_ = false;
	/**
	 * package specific logging system
	 */
	protected static Logger stdlog_ = Logger.getLogger(VisibilityJCalc.class);

	public VisibilityJCalc() {
		progressModel = new ProgressModelDefault(1, 1,
				"Computing visibilities...");
		visibilityCache_ = VisibilityCache.getInstance();
	}

	/**
	 * This method calculate various physical constraints and create the final
	 * schedule info array element.
	 * 
	 * @param obs ObDataContainer table
	 * @param interval The interval in minutes
	 * @param startTime The period start time
	 * @param endTime The period end time
	 * @param options The visibility calculation options
	 * @param observLatitude The observatory latitude in radians
	 * @param observLongitude The observatory longitude in radians
	 * @return The schedule info
	 * 
	 * @throws PCFPlotterFilter.ValueRejectedException
	 */
	public OBScheduleInfo[] calc(ObDataContainer[] obs, int interval,
			Date startTime, Date endTime, VisicalcOptions options,
			double observLatitude, double observLongitude)
			throws PCFPlotterFilter.ValueRejectedException {

		String[] splitString = { "Sun/moon positions",
				"Sun/moon plot functions", "Airmass", "Moon distance",
				"Time intervals", "Sidereal Time Intervals", "Plot functions",
				"Conbine constrainst", "Zenith Constraint", "OBInfo" };
		TimerLog timer = new TimerLog(splitString);
		timer.setCalculate(true);

		double jDate = 0.0d;
		double targetRA = 0.0d;
		double targetDEC = 0.0d;
		double sunAngle = 0.0d;

		double fli = 0.0d;
		double moonDist = 0.0d;
		double moonEl = 0.0d;
		double moonUp = 0.0d;

		double airMass = 0.0d;
		double timeInterval = 0.0d;
		double lst = 0.0d;

		double moonDistanceTolerance = options.getMoonDistanceTolerance();
		double airmassTolerance = options.getAirmassTolerance();
		double fliTolerance = options.getFliTolerance();
		
		double sunConstraint = options.getSunConstraint();
		
		double moonConstraint = options.getMoonConstraint();
		boolean calcFli = options.calcFli();
		boolean calcMoonDist = options.calcMoonDist();
		boolean calcMoon = options.calcMoon();
		boolean calcSun = options.calcSun();
		boolean calcTimeInterval = options.calcTimeInterval();
		boolean calcSiderealTimeInterval = options.calcSiderealTimeInterval();
		boolean calcZenithConstraint = options.calcZenithInvisibility();

		// Holds one entry per input block, in the same order as obs.
		OBScheduleInfo[] resInfo = new OBScheduleInfo[obs.length];

		// First, calculate the sun and moon arrays
		int total = VisibilityCalcUtils.getNumberOfSteps(startTime, endTime, interval);
		// These per-step arrays are computed once and shared by all blocks. flis, moonUps,
		// sunDowns and meetZenithConstraint are handed to every OBScheduleInfo as the same array
		// instances, so changing one changes them for all blocks.
		double[] moonElevations = new double[total];
		double[] sunAngles = new double[total];
		double[] moonUps = new double[total];
		double[] flis = new double[total];
		double[] meetZenithConstraint = new double[total];
		double[] lsts = new double[total];

		double[] moonRAs = new double[total];
		double[] moonDecs = new double[total];

		double[] sunDowns = new double[total];

		double[] julianDates = new double[total];

		for (int i = 0; i < total; i++) {
			// //////////////////////////////////
			// Suns and moon positions
			// //////////////////////////////////
			timer.calcTimer(0);
			// Calculate julian date
			jDate = VisibilityCalcUtils.getJulianDate(startTime, interval, i);
			julianDates[i] = jDate;

			// The LST is kept per step so later passes reuse it instead of recomputing.
			// findZenithAreaAnalitical's window is also compared against these values.
			lst = getLST(jDate, observLongitude);
			lsts[i] = lst;

			if (calcSun) {
				// Calculate solar elevation (to determine whether it is night or day
				sunAngle = getSunValue(jDate, observLongitude, observLatitude, lst);
			}

			// Moon RA and Dec are stored in degrees. getMoonDistValue converts them back to
			// radians.
			if (calcMoon) {
				// Calculate moon value
				moonRAs[i] = getMoonRa(jDate, observLongitude, observLatitude);
				moonDecs[i] = getMoonDec(jDate, observLongitude, observLatitude);

				moonEl = getMoonAngle(jDate, observLongitude, observLatitude);
				moonUp = getMoonVisible(jDate, observLongitude, observLatitude);

				if (calcFli) {
					// Calculate FLI
					fli = getFLIValue(jDate, observLongitude, observLatitude);
				}
			}
			// These values are written even when calcSun or calcMoon is off, so every step gets an
			// entry.
			sunAngles[i] = sunAngle;
			moonElevations[i] = moonEl;
			moonUps[i] = moonUp;
			flis[i] = fli;

			timer.calcTimer(0);
		}

		timer.calcTimer(1);
		// Sun-down is independent of the target, so it is derived once for the whole range.
		sunDowns = getSunDownBinary(sunAngles, sunConstraint);
		timer.calcTimer(1);

		// The progress range runs from 1 to the number of blocks. It is advanced once per finished
		// block.
		progressModel.setMinimum(1);
		progressModel.setMaximum(obs.length);
		progressModel.setValue(1);
		for (int i = 0; i < obs.length; i++) {
			ObDataContainer ob = obs[i];

			double dbRA = ob.getObInfo().getRa();
			double dbDEC = ob.getObInfo().getDec();

			// RA is given in milliseconds of time and Dec in milliarcseconds. Both are converted
			// to radians before any geometry.
			targetRA = VisibilityCalcUtils.millisecsToRadians(dbRA);
			targetDEC = VisibilityCalcUtils.milliarcsecsToRadians(dbDEC);

			// These arrays are fresh for each block because they depend on the target position or
			// the block's own intervals.
			double[] airMasses = new double[julianDates.length];

			double[] moonDistances = new double[julianDates.length];
			double[] timeIntervals = new double[julianDates.length];
			double[] siderealTimeIntervals = new double[julianDates.length];

			for (int j = 0; j < julianDates.length; j++) {
				// /////////////////////////////////////
				// Propper plot functions
				// /////////////////////////////////////
				timer.calcTimer(2);
				jDate = julianDates[j];
				lst = lsts[j];
				airMass = getAirMassValue(jDate, lst, targetRA, targetDEC,
						observLatitude);
				airMasses[j] = airMass;
				timer.calcTimer(2);

				// Distance from moon
				timer.calcTimer(3);
				if (calcMoonDist) {
					moonDist = getMoonDistValue(jDate, moonRAs[j], moonDecs[j],
							targetRA, targetDEC, observLongitude,
							observLatitude);
					// When calcMoonDist is off, the entries stay 0.0.
					moonDistances[j] = moonDist;
				}
				timer.calcTimer(3);

				// Preliminary array of time constraints
				timer.calcTimer(4);
				if (calcTimeInterval) {
					// The product interval * j is computed in int before it is widened to long by
					// the 60000L factor.
					Date utDate = new Date(startTime.getTime() + (interval * j)
							* 60000L);
					timeInterval = VisibilityCalcUtils.getTimeIntervalValue(ob
							.getTimeIntervals(), utDate);
					timeIntervals[j] = timeInterval;
				}
				timer.calcTimer(4);

				// Preliminary array of sidereal time constraints
				timer.calcTimer(5);
				if (calcSiderealTimeInterval) {
					Date utDate = new Date(startTime.getTime() + (interval * j)
							* 60000L);
					timeInterval = getSiderealTimeIntervalValue(ob
							.getSiderealTimeIntervals(), utDate, jDate);
					siderealTimeIntervals[j] = timeInterval;
				}
				timer.calcTimer(5);

			}

			timer.calcTimer(6);
			// The tolerance is a percentage that loosens each constraint. The moon distance limit
			// is lowered: 30 degrees with 10 percent gives 27. The FLI limit is raised: 0.5 with
			// 10 percent gives 0.55. The airmass limit is raised: 1.5 with 20 percent gives 1.8.
			double moonDistanceConstraint = ob.getObInfo()
					.getMoonAngularDistance()
					- (ob.getObInfo().getMoonAngularDistance() * (moonDistanceTolerance / 100));
			double fliConstraint = ob.getObInfo()
					.getFractionalLunarIllumination()
					+ (ob.getObInfo().getFractionalLunarIllumination() * (fliTolerance / 100));
			double[] moonDistanceBinary = getMoonDistanceBinary(moonDistances,
					moonDistanceConstraint, moonUps);
			double[] fliBinary = getMoonFLIBinary(flis, fliConstraint, moonUps);

			double airmassConstraint = ob.getObInfo().getAirmass()
					+ (ob.getObInfo().getAirmass() * (airmassTolerance / 100));
			double[] airmassBinary = getBinaryAirmass(airMasses,
					airmassConstraint);
			timer.calcTimer(6);

			timer.calcTimer(7);
			double[] result = combineConstraints(startTime, interval, airMasses,
					moonDistanceBinary, sunAngles, timeIntervals, siderealTimeIntervals, fliBinary, moonUps, airmassConstraint, moonDistanceConstraint, fliConstraint, options);
			timer.calcTimer(7);
			// Check if the object enters in the zenith area
			timer.calcTimer(8);
			if (calcZenithConstraint) {

				// Only targets whose declination lies within the zenith constraint of the latitude
				// can pass through the zenith area. Only for those targets is the hour-angle
				// window computed.
				if (entersZenithRegion(options.getZenithConstraint(), targetDEC,
						observLatitude)) {
					// Calculate start of zenith area & end of zenith area
					double[] startEndZenith = findZenithAreaAnalitical(options.getZenithConstraint(),
							targetRA, targetDEC, observLatitude, observLongitude);

					// This overwrites entries of result in place, setting them to 2.5 where the
					// LST falls inside the zenith window.
					result = confineZenithConstraint(lsts,
							startEndZenith[0], startEndZenith[1], result);
				}
			}

			timer.calcTimer(8);
			timer.calcTimer(9);
			// Here it's created the result bean
			OBScheduleInfo info = new OBScheduleInfo();

			// compute execution times and finally exec time costraint
			double[] execution = calcExecTimes(info, result, interval, startTime, ob.getObInfo()
					.getExecutionTime());

			// Set all fields in the bean as we have computed them before.
			info.setOb(ob);
			info.setAirmass(airMasses);
			info.setMeetsAirmassConstraint(airmassBinary);
			info.setMeetsZenithConstraint(meetZenithConstraint);
			info.setMoonAngle(moonDistances);
			info.setFli(flis);
			info.setMoonUp(moonUps);
			info.setSunDown(sunDowns);
			info.setResult(result);
			info.setTimeInterval(timeIntervals);
			info.setSiderealTimeInterval(siderealTimeIntervals);
			info.setExecTime(execution);
			info.setStart(startTime);
			info.setEnd(endTime);
			info.setInterval(interval);

			// set the resul bean in the output result container.
			resInfo[i] = info;
			timer.calcTimer(9);
			// The progress counter advances only after resInfo[i] has been filled.
			setValue(getValue() + 1);

		}

		stdlog_.debug("Visibility computation performance report:");
		stdlog_.debug("Cache hits: " + visibilityCache_.getCacheHits());
		stdlog_.debug("Cache no hits: " + visibilityCache_.getCacheNoHits());

		stdlog_.debug(timer.reportResult());
		return resInfo;
	}

	/**
	 * This method returns the array of the moon distance contraint
	 * @param moonDistances Moon distances constraint array
	 * @param moonDistanceConstraint Moon distance constraint value
	 * @param moonUps Moon visible or not array
	 * @return the binay moon distance constraint
	 */
	private double[] getMoonDistanceBinary(double[] moonDistances,
			double moonDistanceConstraint, double[] moonUps) {
		double[] res = new double[moonDistances.length];

		double up;
		for (int i = 0; i < moonUps.length; i++) {
			up = moonUps[i];
			// While the moon is below the horizon, the distance constraint always passes with 1.
			// When the moon is up, a distance strictly below the limit fails with 0.
			if (up == 1.0d) {
				if (moonDistances[i] < moonDistanceConstraint) {
					res[i] = 0d;
				} else {
					res[i] = 1.0d;
				}
			} else {
				res[i] = 1.0d;
			}
		}

		return res;
	}

	/**
	 * This method returns the FLI contraint array
	 * @param flis FLI array
	 * @param fliConstraint Fli constraint value
	 * @param moonUps Moon visible or not array
	 * @return the binary fli array
	 */
	private double[] getMoonFLIBinary(double[] flis, double fliConstraint,
			double[] moonUps) {
		double[] res = new double[flis.length];

		double up;
		for (int i = 0; i < moonUps.length; i++) {
			up = moonUps[i];
			// The FLI rule works the opposite way from the distance rule. While the moon is up, an
			// illumination strictly below the limit passes. An illumination equal to or above the
			// limit fails. A moon below the horizon always passes.
			if (up == 1.0d) {
				if (flis[i] < fliConstraint) {
					res[i] = 1.0d;
				} else {
					res[i] = 0.0d;
				}
			} else {
				res[i] = 1.0d;
			}
		}

		return res;
	}

	/**
	 * Calculates the binary sun elevation constraint
	 * @param sunElevations Sun elevation array
	 * @param sunConstraint Sun constraint value
	 * @return the binary sun elevation constraint
	 */
	protected double[] getSunDownBinary(double[] sunElevations,
			double sunConstraint) {
		double[] res = new double[sunElevations.length];

		for (int i = 0; i < sunElevations.length; i++) {
			// Night means elevation strictly below sunConstraint, measured in degrees like
			// getSunValue.
			if (sunElevations[i] < sunConstraint) {
				res[i] = 1.0d;
			} else {
				res[i] = 0.0d;
			}
		}

		return res;
	}
	
	/**
	 * This method returns true if the zenith area is inside the selected zenith constraint
	 * @param zenithConstraint Zenith constraint
	 * @param targetDEC Object declination
	 * @param observLatitude Observatory latitude
	 * @return true if the object enter the zenith area in a given zenith constraint
	 */
	private boolean entersZenithRegion(double zenithConstraint,
			double targetDEC, double observLatitude) {
		// Check if the object's DEC is within the zenith constraint around the
		// observatory latitude
		return (Math.abs(targetDEC - observLatitude) <= Math
				.toRadians(zenithConstraint));
	}

	/**
	 * This method calculates the zenith area for a zenith constraint area and an object coordinates
	 * @param zenithConstraint Zenith constraint
	 * @param targetRA Object RA
	 * @param targetDEC Object DEC
	 * @param observLatitude Observatory latitude
	 * @param observLongitude Observatory longitude
	 * @return start and end zenith area LST values
	 */
	protected double[] findZenithAreaAnalitical(double zenithConstraint,
			double targetRA, double targetDEC, double observLatitude,
			double observLongitude) {
		double[] res = new double[2];
		// This is the hour angle at which the zenith distance equals the constraint, taken from
		// cos z = sin(lat) sin(dec) + cos(lat) cos(dec) cos(ha). acos yields a value in 0..PI. If
		// the argument falls outside -1..1, the result is NaN.
		double ha = Math.abs(Math.acos((Math
				.cos(Math.toRadians(zenithConstraint)) - Math
				.sin(observLatitude)
				* Math.sin(targetDEC))
				/ (Math.cos(observLatitude) * Math.cos(targetDEC))));

		// The window is RA - ha to RA + ha with no wrap at 2*PI. The caller normalises it and the
		// LST values before comparing them.
		double lst1 = targetRA - ha;
		double lst2 = targetRA + ha;
		res[0] = lst1;
		res[1] = lst2;
		return res;
	}

	/**
	 * Return the airmass for a given position as seen from a given location at
	 * a given lst
	 * 
	 * @param ra :
	 *            object's right ascension
	 * @param dec :
	 *            object's declination
	 * @param obsLat :
	 *            observatory latitude
	 * @param lst
	 *            the lst
	 * @return an airmass value, with the zenith angle capped at 1.52 radians
	 */
	protected double airmass(double ra, double dec, double obsLat, double lst) {
		double za = zenithAngle(ra, dec, obsLat, lst);
		// secz is sec(z) - 1, with |z| capped at 1.52 radians so that cos never reaches zero. For
		// example, z = 60 degrees gives secz = 1 and an airmass of about 1 + 0.99818 - 0.00368 =
		// 1.9945. At the zenith, secz = 0 and the airmass is 1.0.
		double secz = (1.0 / Math.cos(Math.min(1.52, Math.abs(za)))) - 1.0;
		double airmass = 1.0 + (secz * (0.9981833 - secz
				* (0.002875 + 0.0008083 * secz)));

		return airmass;
	}

	/**
	 * Return the zenith angle for a given position as seen from a given
	 * location at a given lst
	 * 
	 * @param ra :
	 *            object's right ascension
	 * @param dec :
	 *            object's declination
	 * @param obsLat :
	 *            observatory latitude
	 * @param lst
	 *            the lst
	 * @return a zenith angle value in radians
	 */
	protected double zenithAngle(double ra, double dec, double obsLat, double lst) {
		// Calculate elevation for given object at given position at given time
		double el = VisibilityCalcUtils.getElevation(ra, dec, obsLat, lst);
		// Elevation and zenith angle are complementary, both in radians.
		double za = Math.PI / 2.0 - el;
		return za;
	}

	/**
	 * Returns the airmass value for a given date, ra, dec and a given position
	 * 
	 * @param jdate
	 *            The julian date for calculating the value
	 * @param lst
	 *            the lst of the date time
	 * @param targetRA
	 *            The object ra
	 * @param targetDEC
	 *            The object dec
	 * @param lat
	 *            The observatory latitude
	 * @return The airmass calculated value
	 */
	public double getAirMassValue(double jdate, double lst, double targetRA,
			double targetDEC, double lat) {

		Double airmass;

		if (cacheEnabled_) {

			// The cache key omits latitude and LST, so a hit returns the value computed for the
			// first site used with that date and target.
			airmass = visibilityCache_.getAirmass(jdate, targetRA, targetDEC);
			if (airmass == null) {

				airmass = new Double(airmass(targetRA, targetDEC, lat, lst));
				visibilityCache_.putAirmass(jdate, targetRA, targetDEC, airmass);
			}
		} else {

			airmass = new Double(airmass(targetRA, targetDEC, lat, lst));
		}
		return airmass.doubleValue();
	}

	/**
	 * Returns the fractional lunar illumination value for a given date, and a
	 * given position
	 * 
	 * @param jdate
	 *            The julian date for calculating the value, in julian centuries
	 * @param longit:
	 *            the longitude in radians
	 * @param lat:
	 *            the latitude in radians
	 * @return The lunar illumination value
	 */
	public double getFLIValue(double jdate, double longit, double lat) {
		double d = 0d;
		double fli = 0d;

		Latitude latitude = new Latitude(Math.toDegrees(lat));
		// Longitude is negated relative to the convention of getLST, where LST = GMST - longitude.
		// This longitude is therefore counted positive westward.
		Longitude longitude = new Longitude(Math.toDegrees(-longit));

		try {
			ObsInfo oi = new ObsInfo(latitude, longitude, 0);
			// 10 = moon, 0 = sun
			PlanetData pd = new PlanetData(10, jdate, oi);
			double moonRA = AstroOps.normalizeRadians(pd.getRightAscension());
			double moonDec = pd.getDeclination();
			pd = new PlanetData(0, jdate, oi);
			double sunRA = AstroOps.normalizeRadians(pd.getRightAscension());
			double sunDec = pd.getDeclination();
			d = angularDistance(moonRA, moonDec, sunRA, sunDec);

			// illuminated fraction from the moon-sun elongation
			fli = (1 - Math.cos(d)) / 2;

		} catch (NoInitException e) {
			// On NoInitException the method returns 0.0, as if the moon were fully dark.
			e.printStackTrace();
		}

		return fli;
	}

	/**
	 * Returns the angular distance between two points on the sky
	 * @param ra1 Moon RA in radians
	 * @param dec1 Moon Dec in radians
	 * @param ra2 Sun's RA in radians
	 * @param dec2 Sun's Dec in radians
	 * @return the angular distance between 2 points
	 */
	public  double angularDistance(double ra1, double dec1, double ra2, double dec2) {

		double d;

		double cosD = Math.sin(dec1) * Math.sin(dec2)
				+ Math.cos(dec1) * Math.cos(dec2) * Math.cos(ra1 - ra2);
		double _10ArcMin = Math.toRadians(10d / 60d);
		double cos10ArcMin = Math.cos(_10ArcMin);

		// Near zero separation, acos of a cosine close to 1 loses precision. Below 10 arcminutes,
		// a flat-sky approximation is used instead: sqrt((cos dec1 * dRA)^2 + dDec^2).
		if (cosD > cos10ArcMin) {
			// less than 10’ of arc!
			// calculate more precisely
			double deltaRA = ra2 - ra1;
			double deltaDEC = dec2 - dec1;
			double sqrCosDEC = Math.cos(dec1) * Math.cos(dec1);
			double sqrDeltaRA = deltaRA * deltaRA;
			double sqrDeltaDEC = deltaDEC * deltaDEC;

			d = Math.sqrt(sqrCosDEC * sqrDeltaRA + sqrDeltaDEC);
		} else {
			// use the standard
			d = Math.acos(cosD);
		}
		return d;
	}

	/**
	 * Returns the local sidereal time value for a given date, and a given
	 * position
	 * 
	 * @param jdate
	 *            The julian date for calculating the value, in julian centuries
	 * @param longitude
	 *            the longitude in radians
	 * @return The lst value
	 */
	public double getLST(double jdate, double longitude) {
		Double lst;

		if (cacheEnabled_) {
			lst = visibilityCache_.getLST(jdate);
			if (lst == null) {

				// Normalize the Greenwich Mean Sidereal Time (GMST) from
				// -PI...PI to 0..2PI
				double gmst = AstroOps.greenwichSiderealTime(jdate);
				// GMST is normalized to 0..2PI before the longitude is subtracted. The LST can
				// therefore lie outside 0..2PI, for example below 0 for a positive longitude.
				gmst = AstroOps.normalizeRadians(gmst);

				lst = new Double(gmst - longitude);
				visibilityCache_.putLST(jdate, lst);
			}
		} else {

			double gmst = AstroOps.greenwichSiderealTime(jdate);
			gmst = AstroOps.normalizeRadians(gmst);

			lst = new Double(gmst - longitude);
		}
		return lst.doubleValue();
	}

	/**
	 * Returns the moon distance for a given date, a given position and a given
	 * object (RA/DECS)
	 * 
	 * @param jdate
	 *            The julian date for calculating the moon's position (RA/Dec)
	 * @param moonRA
	 *            The moonRA in degrees for a given date and position
	 * @param moonDec
	 *            The moonDec in degrees for a given date and position
	 * @param targetRA
	 *            The object ra
	 * @param targetDEC
	 *            The object dec
	 * @param longit
	 *            the longitude in radians
	 * @param lat
	 *            the latitude in radians
	 * @return The moon distance in degrees
	 */
	public double getMoonDistValue(double jdate, double moonRA,
			double moonDec, double targetRA, double targetDEC, double longit,
			double lat) {

		// The moon coordinates arrive in degrees from getMoonRa and getMoonDec. The target
		// coordinates are already in radians.
		moonRA = Math.toRadians(moonRA);
		moonDec = Math.toRadians(moonDec);
		Double distance;

		if (cacheEnabled_) {
			distance = visibilityCache_.getMoonDistance(jdate, targetRA,
					targetDEC);
			if (distance == null) {

				distance = new Double(angularDistance(moonRA, moonDec, targetRA, targetDEC));
				visibilityCache_.putMoonDistance(jdate, targetRA, targetDEC,
						distance);
			}
		} else {

			distance = new Double(angularDistance(moonRA, moonDec, targetRA, targetDEC));
		}
		// The cache stores the distance in radians. Conversion to degrees happens only on return,
		// so both paths return degrees.
		distance = Math.toDegrees(distance.doubleValue());
		return distance.doubleValue();
	}

	/**
	 * Returns the sun's elevation in degrees for a given date and a given
	 * position
	 * 
	 * @param jdate
	 *            The julian date for calculating the sun's position
	 * @param longit:
	 *            the longitude in radians
	 * @param lat:
	 *            the latitude in radians
	 * @param lst:
	 *            sideral time in radians
	 * @return The elevation in degrees
	 */
	public double getSunValue(double jdate, double longit, double lat,
			double lst) {
		Double sunAngle = null;

		if (cacheEnabled_) {
			sunAngle = visibilityCache_.getSunElevation(jdate);
			if (sunAngle == null) {
				double tmp = sunElevation(jdate, longit, lat);
				// Elevation is cached in degrees, matching the value returned on a cache miss.
				sunAngle = new Double(Math.toDegrees(tmp));
				visibilityCache_.putSunElevation(jdate, sunAngle);
			}
		} else {
			// Calculate solar elevation (to determine whether it is night or
			// day
			double tmp = sunElevation(jdate, longit, lat);
			sunAngle = new Double(Math.toDegrees(tmp));
		}
		return sunAngle.doubleValue();
	}

	/**
	 * Returns the sun's elevation in radians for a given date and a given
	 * position
	 * 
	 * @param jdate
	 *            The julian date for calculating the sun's position
	 * @param longit:
	 *            the longitude in radians
	 * @param lat:
	 *            the latitude in radians
	 * @return The elevation in radians
	 */
	private double sunElevation(double jdate, double longit, double lat) {

		double tmp = 0.0d;

		Latitude latitude = new Latitude(Math.toDegrees(lat));
		Longitude longitude = new Longitude(Math.toDegrees(-longit));
		ObsInfo oi = new ObsInfo(latitude, longitude);
		// 0 = sun
		PlanetData pd = new PlanetData(0, jdate, oi);

		try {
			// elevation (altitude = sin(alt) * radius)
			tmp = Math.asin(pd.getAltAzRadius());
		} catch (NoInitException e) {

			// On NoInitException the elevation stays 0.0. getSunDownBinary then treats that as the
			// horizon.
			e.printStackTrace();
		}

		return tmp;
	}

	/**
	 * Returns the binary moon altitude, for a given position at a certain date
	 * 
	 * @param jdate
	 *            The julian date for calculating the moon value
	 * @param longit:
	 *            longitude in radians
	 * @param lat:
	 *            lattitude in radians
	 * @return the moon visible value
	 */
	public double getMoonVisible(double jdate, double longit, double lat) {
		double moonAngle = getMoonAngle(jdate, longit, lat);

		// The moon counts as up at an altitude of 0 degrees or more. Callers compare the returned
		// value exactly with 1.0.
		boolean visible = moonAngle >= 0.0d;

		if (visible) {
			return 1.0d;
		} else {
			return 0.0d;
		}
	}

	/**
	 * Returns the moon altitude, for a given position at a certain date
	 * 
	 * @param jdate
	 *            The julian date for calculating the moon value
	 * @param longit:
	 *            longitude in radians
	 * @param lat:
	 *            lattitude in radians
	 * @return the moon altitude in degrees
	 */
	public double getMoonAngle(double jdate, double longit, double lat) {
		Double moonAngle = null;

		if (cacheEnabled_) {
			moonAngle = visibilityCache_.getMoonElevation(jdate);
			if (moonAngle == null) {
				double tmp = moonElevation(jdate, longit, lat);
				moonAngle = new Double(Math.toDegrees(tmp));
				visibilityCache_.putMoonElevation(jdate, moonAngle);
			}
		} else {

			double tmp = moonElevation(jdate, longit, lat);
			moonAngle = new Double(Math.toDegrees(tmp));
		}
		return moonAngle.doubleValue();
	}

	/**
	 * Returns the moon altitude, for a given position at a certain date
	 * 
	 * @param jdate
	 *            The julian date for calculating the moon value
	 * @param longit:
	 *            longitude in radians
	 * @param lat:
	 *            lattitude in radians
	 * @return the algle in radians
	 */
	private double moonElevation(double jdate, double longit, double lat) {

		double tmp = 0.0d;

		Latitude latitude = new Latitude(Math.toDegrees(lat));
		Longitude longitude = new Longitude(Math.toDegrees(-longit));
		ObsInfo oi = new ObsInfo(latitude, longitude, 0);
		// 10 = moon
		PlanetData pd = new PlanetData(10, jdate, oi);
		try {
			// elevation (altitude = sin(alt) * radius)
			tmp = Math.asin(pd.getAltAzRadius());
		} catch (NoInitException e) {

			e.printStackTrace();
		}

		return tmp;
	}

	/**
	 * Returns the moonRA for a given position and a certain date, for this we
	 * use the Meeus AstroLib library
	 * 
	 * @param jdate
	 *            The julian date for calculating the moon value
	 * @param longit:
	 *            longitude in radians
	 * @param lat:
	 *            lattitude in radians
	 * @return the moon value in degrees
	 */
	public double getMoonRa(double jdate, double longit, double lat) {
		Double moonRa = null;

		if (cacheEnabled_) {
			moonRa = visibilityCache_.getMoonRa(jdate);
			if (moonRa == null) {
				double tmp = moonRA(jdate, longit, lat);
				moonRa = new Double(tmp);
				visibilityCache_.putMoonRa(jdate, moonRa);
			}
		} else {

			double tmp = moonRA(jdate, longit, lat);
			moonRa = new Double(tmp);
		}
		return moonRa.doubleValue();
	}

	/**
	 * Returns the moonRA for a given position and a certain date, for this we
	 * use the Meeus AstroLib library
	 * 
	 * @param jdate
	 *            The julian date for calculating the moon value
	 * @param longit:
	 *            longitude in radians
	 * @param lat:
	 *            lattitude in radians
	 * @return the moon value in degrees
	 */
	private double moonRA(double jdate, double longit, double lat) {

		double tmp = 0.0d;

		Latitude latitude = new Latitude(Math.toDegrees(lat));
		Longitude longitude = new Longitude(Math.toDegrees(-longit));
		ObsInfo oi = new ObsInfo(latitude, longitude, 0);
		// 10 = moon
		PlanetData pd = new PlanetData(10, jdate, oi);
		try {
			tmp = pd.getRightAscension();
		} catch (NoInitException e) {

			e.printStackTrace();
		}

		tmp = Math.toDegrees(tmp);
		// normalize the RA (from -180...+180 to 0..360)
		tmp = AstroOps.normalizeDegrees(tmp);

		return tmp;
	}

	/**
	 * Returns the moonDec for a given position and a certain date, for this we
	 * use the Meeus AstroLib library
	 * 
	 * @param jdate
	 *            The julian date for calculating the moon value
	 * @param longit:
	 *            longitude in radians
	 * @param lat:
	 *            lattitude in radians
	 * @return the moon value in degrees
	 */
	public double getMoonDec(double jdate, double longit, double lat) {
		Double moonDec = null;
		if (cacheEnabled_) {
			moonDec = visibilityCache_.getMoonDec(jdate);
			if (moonDec == null) {
				double tmp = moonDec(jdate, longit, lat);
				moonDec = new Double(tmp);
				visibilityCache_.putMoonDec(jdate, moonDec);
			}
		} else {
			double tmp = moonDec(jdate, longit, lat);
			moonDec = new Double(tmp);
		}
		return moonDec.doubleValue();
	}

	/**
	 * Returns the moonDec for a given position and a certain date, for this we
	 * use the Meeus AstroLib library
	 * 
	 * @param jdate
	 *            The julian date for calculating the moon value
	 * @param longit:
	 *            longitude in radians
	 * @param lat:
	 *            lattitude in radians
	 * @return the moon value in degrees
	 */
	private double moonDec(double jdate, double longit, double lat) {

		double tmp = 0.0d;

		Latitude latitude = new Latitude(Math.toDegrees(lat));
		Longitude longitude = new Longitude(Math.toDegrees(-longit));
		ObsInfo oi = new ObsInfo(latitude, longitude, 0);
		// 10 = moon
		PlanetData pd = new PlanetData(10, jdate, oi);
		try {
			tmp = pd.getDeclination();
		} catch (NoInitException e) {

			e.printStackTrace();
		}

		tmp = Math.toDegrees(tmp);

		return tmp;
	}

	/**
	 * Calculates if the sidereal time at the given date is in one of the
	 * sidereal time intervals or not
	 * 
	 * @param timeInts:
	 *            time intervals collection
	 * @param utDate:
	 *            UT date
	 * @param jdate:
	 *            julian date
	 * @return 1.0 if the sidereal time is in a time interval, 0.0 otherwise
	 */
	public double getSiderealTimeIntervalValue(TimeInterval[] timeInts,
			Date utDate, double jdate) {
		// With null or empty intervals the result is 1.0, so no sidereal restriction applies.
		// Otherwise the method returns 1.0 at the first matching interval and 0.0 if none matches.
		double timeValue = 1.0d;

		// The LST is taken for VisibilityCalcUtils.PLONG, not for the longitude passed to calc.
		double siderealTimeInRadians = getLST(jdate, VisibilityCalcUtils.PLONG);

		// This brings the LST into 0..2PI before it is compared with the interval bounds.
		if (siderealTimeInRadians <0)
			siderealTimeInRadians = siderealTimeInRadians + 2*Math.PI;
		if (siderealTimeInRadians > 2*Math.PI)
			siderealTimeInRadians = siderealTimeInRadians - 2*Math.PI;
		
		if ((timeInts != null) && (timeInts.length != 0)) {
			for (int i = 0; i < timeInts.length; i++) {
				double startTime = timeInts[i].getStartTime()*7.27220521664304e-05d;
				double endTime = timeInts[i].getEndTime()*7.27220521664304e-05d;

				// The second test shifts the LST by a full turn. This accepts an interval whose
				// end extends past 2PI, so that a window can span 0h.
				if (((siderealTimeInRadians >= startTime) && (siderealTimeInRadians <= endTime))
						|| (((siderealTimeInRadians+2*Math.PI) >= startTime) && ((siderealTimeInRadians+2*Math.PI) <= endTime))) {
					timeValue = 1.0d;
					return timeValue;
				} else {
					timeValue = 0.0d;
				}
			}
		}
		return timeValue;
	}

	/**
	 * compute the observable visible slots and the execution time
	 * @param schedInfo OBScheduleInfo object
	 * @param result Result array
	 * @param interval the interval
	 * @param startDate the start date
	 * @param execTime Execution time in seconds
	 * @return The execution time array, 1 marks the slots at the end of an
	 *         observable interval where the execution time no longer fits
	 */
	protected double[] calcExecTimes(OBScheduleInfo schedInfo,
			double[] result, int interval, Date startDate, int execTime) {

		// Both products are computed in int.
		int msecsInterval = 60000 * interval;
		int length = result.length;
		int execTimeMilli = execTime * 1000;

		boolean inside = false;
		double[] execTimeRes = new double[length];
		Date start = null;
		Date end = null;
		Date currDate = new Date(startDate.getTime());

		int i = 0;
		for (i = 0; i < length; i++) {
			double value = result[i];
			execTimeRes[i] = 0.0d;
			// Values in 0..2.5 (excluding 2.5) are observable airmasses. The value 2.5 is the
			// rejection marker set by combineConstraints and confineZenithConstraint.
			if ((value >= 0.0d) && (value < 2.5d)) {
				if (!inside) {
					start = currDate;
					inside = true;
				}
			} else {
				if (inside) {
					inside = false;
					end = currDate;
					// becasue we are out range for start and end
					markNotVisible(interval, i, execTime, execTimeRes);

					// The window length runs from its first observable slot to the first slot
					// after it.
					long intervalSize = end.getTime() - start.getTime();

					// Windows shorter than the execution time are dropped. Kept windows have their
					// end pulled back by the execution time, so the interval lists valid start
					// times. For example, a 60-minute window with 1800 s of execution is stored as
					// start to start + 30 min.
					if (intervalSize >= execTimeMilli) {
						end = new Date(end.getTime() - execTimeMilli);
						schedInfo.addObservableInterval(start, end);
					}
				}
			}
			currDate = new Date(currDate.getTime() + msecsInterval);
		}

		// A window still open at the end closes one step past the last sample. In that case
		// markNotVisible receives index == length, and its bounds check skips that index.
		if (inside) {
			end = currDate;
			// becasue we are out range for start and end
			markNotVisible(interval, i, execTime, execTimeRes);

			long intervalSize = end.getTime() - start.getTime();

			if (intervalSize >= execTimeMilli) {
				end = new Date(end.getTime() - execTimeMilli);
				schedInfo.addObservableInterval(start, end);
			}
		}
		return execTimeRes;
	}

	/**
	 * this method marks the unusable ending points of the observable interval
	 * @param interval Observation interval
	 * @param index index position
	 * @param execTime execution time
	 * @param execTimeRes execution time array to put the result
	 */
	private void markNotVisible(int interval, int index, int execTime,
			double[] execTimeRes) {
		// ///////////////
		// Put grey values in front of the index
		int execTimeMins = execTime / 60;

		// find the gray area
		int grayAreaIndex = index - execTimeMins / interval;

		if (grayAreaIndex >= 0) {
			for (int j = grayAreaIndex; j <= index; j++) {
				if (j < execTimeRes.length) {
					execTimeRes[j] = 1.0d;
				}
			}
		}
	}

	/**
	 * This method combines a product of constraints.
	 * 
	 * @param start the start date
	 * @param interval the interval
	 * @param airmass Airmass array
	 * @param moonDistBinary Moon distance constraint binary array
	 * @param sun Sun elevation array
	 * @param timeInterval Time interval array
	 * @param siderealTimeInterval Sidereal time interval array
	 * @param fliBinary fli constraint binary array
	 * @param moonUp Moon visible or not array
	 * @param airmassOBConstraint Airmass constraint value
	 * @param moonOBDistConstraint Moon distance constraint value
	 * @param fliOBConstraint FLI constraint value
	 * @param options The visibility calculation options
	 * @return an array with the combined data
	 */
	private double[] combineConstraints(Date start, int interval,
			double[] airmass, double[] moonDistBinary, double[] sun,
			double[] timeInterval, double[] siderealTimeInterval, double[] fliBinary, double[] moonUp, double airmassOBConstraint, double moonOBDistConstraint, double fliOBConstraint, VisicalcOptions options) {
		double[] res = new double[airmass.length];

		// res starts at 1.0 (all visible), and each enabled constraint is multiplied or conjoined
		// into it.
		for (int i = 0; i < res.length; i++) {
			res[i] = 1.0d;
		}
		if(options.calcMoon()) {
		double up;
		for (int i = 0; i < moonUp.length; i++) {
			up = moonUp[i];
			// Moon constraints are applied only when the moon is up. The binary arrays already
			// hold 1 for moon-down steps.
			if (up == 1.0d) {
				// take the moon constraints into account only if the moon is
				// above the horizont.
				if (options.calcFli()) {
					res[i] = res[i] * fliBinary[i];
				}
				if (options.calcMoonDist()) {
					res[i] = res[i] * moonDistBinary[i];
				}
			}
		}
		}
		// constraint the sun and time
		double[] sunDownBinary = new double[sun.length];
		// The sun test is recomputed here from the raw elevations, using the same strict rule as
		// getSunDownBinary.
		for (int i = 0; i < sunDownBinary.length; i++) {
			if (sun[i] < options.getSunConstraint()) {
				sunDownBinary[i] = 1.0d;
			} else {
				sunDownBinary[i] = 0.0d;
			}
		}
		if(options.calcSun()) {
			res = VisibilityCalcUtils.conjunction(res, sunDownBinary);
		}
		if(options.calcTimeInterval()) {
		res = VisibilityCalcUtils.conjunction(res, timeInterval);
		}
		if(options.calcSiderealTimeInterval()) {
			res = VisibilityCalcUtils.conjunction(res, siderealTimeInterval);
		}

		// The airmass constraint is always applied, whatever the options say.
		double[] binaryAirmass = getBinaryAirmass(airmass, airmassOBConstraint);
		res = VisibilityCalcUtils.conjunction(res, binaryAirmass);
		
		// just change the '1.0' values (which means visible) with the real
		// values of airmass
		for (int i = 0; i < res.length; i++) {
			// After the conjunctions, 1.0 means visible and is replaced by the real airmass. That
			// airmass is always below 2.5, because getBinaryAirmass requires it. Every other value
			// becomes the 2.5 marker.
			if (res[i] == 1.0d) {
				if (airmass[i] < 2.5d) {
					res[i] = airmass[i];
				}
			} else {
				res[i] = 2.5d;
			}
		}
		return res;
	}

	/**
	 * In this method the airmass array is changed into a 0-1 array according the airmass 
	 * constraint (this means all airmasses values < airmassOBContraint and < 2.5 => 1 else 0)
	 * @param airmass Airmass values
	 * @param airmassOBConstraint Airmass constraint
	 * @return An array with 1 for constraint passed and zero for failed
	 */
	private double[] getBinaryAirmass(double[] airmass, double airmassOBConstraint) {
		double[] binaryAirmass = new double[airmass.length];
		
		for (int i = 0; i < airmass.length; i++) {
			double airm = airmass[i];
			// Both limits are strict: an airmass equal to 2.5 or to the constraint fails.
			if ((airm < 2.5d) && (airm < airmassOBConstraint)) {
				binaryAirmass[i] = 1.0d;
			} else {
				binaryAirmass[i] = 0.0d;
			}
		}
		double[] bin = binaryAirmass;
		return bin;
	}

	/**
	 * This method cuts an area corresponding to the zenith constraint indexes (startLST & endLST)
	 * @param lsts LST values array
	 * @param startLST Start LST zenith constraint
	 * @param endLST End LST zenith constraint
	 * @param res Result array
	 * @return The resulting array
	 */
	private double[] confineZenithConstraint(double[] lsts, double startLST,
			double endLST, double[] res) {
		// The result array is modified in place and returned, not copied.
		double[] result = res;
		double start = AstroOps.normalizeRadians(startLST);
		double end = AstroOps.normalizeRadians(endLST);
		for (int i = 0; i < result.length; i++) {
			double lst = AstroOps.normalizeRadians(lsts[i]);
			boolean inside = (start <= end) ? ((start <= lst) && (lst <= end)) : ((start <= lst) || (lst <= end));
			if (inside) {
				result[i] = 2.5d;
			}
		}
		return result;
	}

	/**
	 * This method is used to find the setdown/setup time of the Sun for vnisability calculations
	 * @param riseAngle Sun rise/set angle
	 * @param stepInterval Visibility interval
	 * @param start Start epoch
	 * @param longit Observatory longitude
	 * @param lat Observatory latitude
	 * @return The setup/setdown time
	 */
	public Date getSunRiseTime(double riseAngle, int stepInterval, Date start, double longit,
			double lat) {
		Date d = new Date(start.getTime());
		double jdate = JulianDate.getJDC(d);
		double lst = getLST(jdate, longit);
		double sunAngle = getSunValue(jdate, longit, lat, lst);
		boolean riseNext = true;

		// If the sun starts above riseAngle, the search first waits for it to drop below and then
		// for it to rise above. This returns the next rising crossing, not the current daytime.
		if (sunAngle > riseAngle) {
			riseNext = false;
		}

		while ((sunAngle < riseAngle) || !riseNext) {
			// Steps are taken in stepInterval minutes. The returned Date is the first sample at or
			// above riseAngle, so it can lag the true crossing by up to one step.
			d = new Date(d.getTime() + (60000 * stepInterval));
			jdate = JulianDate.getJDC(d);
			sunAngle = getSunValue(jdate, longit, lat, 0);

			if (sunAngle < riseAngle) {
				riseNext = true;
			}
		}

		return d;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled_;
	}

	public void setCacheEnabled(boolean cacheEnabled_) {
		this.cacheEnabled_ = cacheEnabled_;
	}

	/**
	 * @see org.renvivel.ohs.core.gui.widgets.ProgressModel#getMaximum()
	 */
	@Override
	public int getMaximum() {
		return progressModel.getMaximum();
	}

	/**
	 * @see org.renvivel.ohs.core.gui.widgets.ProgressModel#getMinimum()
	 */
	@Override
	public int getMinimum() {
		return progressModel.getMinimum();
	}

	/**
	 * @see org.renvivel.ohs.core.gui.widgets.ProgressModel#getValue()
	 */
	@Override
	public int getValue() {
		return progressModel.getValue();
	}

	/**
	 * @see org.renvivel.ohs.core.gui.widgets.ProgressModel#setMaximum(int)
	 */
	@Override
	public void setMaximum(int max) {
		progressModel.setMaximum(max);
	}

	/**
	 * @see org.renvivel.ohs.core.gui.widgets.ProgressModel#setMinimum(int)
	 */
	@Override
	public void setMinimum(int min) {
		progressModel.setMinimum(min);
	}

	/**
	 * @see org.renvivel.ohs.core.gui.widgets.ProgressModel#setValue(int)
	 */
	@Override
	public void setValue(int value) {
		progressModel.setValue(value);
	}

	/**
	 * @see org.renvivel.ohs.core.gui.widgets.ProgressModel#getMsg()
	 */
	@Override
	public String getMsg() {
		return progressModel.getMsg();
	}

	/**
	 * @see org.renvivel.ohs.core.gui.widgets.ProgressModel#setMsg(java.lang.String)
	 */
	@Override
	public void setMsg(String msg) {
		progressModel.setMsg(msg);
	}

	/**
	 * @see org.renvivel.ohs.core.gui.widgets.ProgressModel#addChangeListener(org.renvivel.ohs.core.gui.widgets.ProgressModelListener)
	 */
	@Override
	public void addChangeListener(ProgressModelListener l) {
		progressModel.addChangeListener(l);
	}

	/**
	 * @see org.renvivel.ohs.core.gui.widgets.ProgressModel#removeChangeListener(org.renvivel.ohs.core.gui.widgets.ProgressModelListener)
	 */
	@Override
	public void removeChangeListener(ProgressModelListener l) {
		progressModel.removeChangeListener(l);
	}

}
