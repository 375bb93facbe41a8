package org.renvivel.ohs.core.utilities;

import java.util.Date;

public class SunUtilsJSkyCalc {
	
	private static final boolean USE_UT = true;
	
	private static final int TIMEZONE_OFFSET = 0;
	private static final int DST = 0;
	
	/**
	 * Calculates sunset time. 
	 * 
	 * @param date
	 *            Date
	 * @param latitudeRadians
	 *            site latitude [radians]
	 * @param longitudeRadians
	 *            site longitude [radians]
	 * @param elevation
	 *            site elevation above sea level [metres]
	 * @param sunAngle
	 *            sun angle defining sunset
	 * @return sunset time, in days, in JD in UT timescale
	 */
	public static double getSunset(Date date, double latitudeRadians,
			double longitudeRadians, double elevation, double sunAngle) {

		// Each public method builds a fresh almanac, so asking for several events of one night
		// recomputes the whole night every time.
		NightlyAlmanac n = createNightlyAlmanac(date, latitudeRadians,
				longitudeRadians, elevation, sunAngle);
		
		// The event time is returned as a Julian Date in UT, not as a java.util.Date.
		return n.sunset.when.UTDate.Cal2JD();
	}

	
	/**
	 * Calculates end of (nautical or astronomical) twilight. 
	 * 
	 * @param date
	 *            Date
	 * @param latitudeRadians
	 *            site latitude [radians]	
	 * @param longitudeRadians
	 *            site longitude [radians]
	 * @param elevation
	 *            site elevation above sea level [metres]
	 * @param sunAngle
	 *            sun angle defining the (nautical or astronomical) twilight
	 * @return end time of (nautical or astronomical) twilight, in days, in JD in UT timescale
	 */
	public static double getEveningTwilightEnd(Date date, double latitudeRadians,
			double longitudeRadians, double elevation, double sunAngle) {

		NightlyAlmanac n = createNightlyAlmanac(date, latitudeRadians,
				longitudeRadians, elevation, sunAngle);
		
		return n.eveningTwilight.when.UTDate.Cal2JD();
	}

	
	/**
	 * Calculates start of (nautical or astronomical) twilight. 
	 * 
	 * @param date
	 *            Date
	 * @param latitudeRadians
	 *            site latitude [radians]	
	 * @param longitudeRadians
	 *            site longitude [radians]
	 * @param elevation
	 *            site elevation above sea level [metres]
	 * @param sunAngle
	 *            sun angle defining the (nautical or astronomical) twilight
	 * @return start time of (nautical or astronomical) twilight, in days, in JD in UT timescale
	 */
	public static double getMorningTwilightStart(Date date, double latitudeRadians,
			double longitudeRadians, double elevation, double sunAngle) {

		NightlyAlmanac n = createNightlyAlmanac(date, latitudeRadians,
				longitudeRadians, elevation, sunAngle);
		
		return n.morningTwilight.when.UTDate.Cal2JD();
	}
	
	
	/**
	 * Calculates sunrise time. 
	 * 
	 * @param date
	 *            Date
	 * @param latitudeRadians
	 *            site latitude [radians]
	 * @param longitudeRadians
	 *            site longitude [radians]
	 * @param elevation
	 *            site elevation above sea level [metres]
	 * @param sunAngle
	 *            sun angle defining sunrise
	 * @return sunrise time, in days, in JD in UT timescale
	 */
	public static double getSunrise(Date date, double latitudeRadians,
			double longitudeRadians, double elevation, double sunAngle) {
		
		NightlyAlmanac n = createNightlyAlmanac(date, latitudeRadians,
				longitudeRadians, elevation, sunAngle);
		
		return n.sunrise.when.UTDate.Cal2JD();
	}
	
	
	/**
	 * Calculates LST of end of evening twilight (i.e. of dusk). 
	 * 
	 * @param date
	 *            Date
	 * @param latitudeRadians
	 *            site latitude [radians]
	 * @param longitudeRadians
	 *            site longitude [radians]
	 * @param elevation
	 *            site elevation above sea level [metres]
	 * @param sunAngle
	 *            sun angle defining the (nautical or astronomical) twilight
	 * @return LST of end of evening twilight, in radians
	 */
	public static double getLSTDusk(Date date, double latitudeRadians,
			double longitudeRadians, double elevation, double sunAngle) {

		NightlyAlmanac n = createNightlyAlmanac(date, latitudeRadians,
				longitudeRadians, elevation, sunAngle);
		
		// Unlike the other getters, this returns the local sidereal time of dusk in radians, not a
		// Julian Date.
		return n.eveningTwilight.siderealobj.radians();
	}
	
	
	/**
	 * Builds the almanac of the night for the given date and site.
	 */
	private static NightlyAlmanac createNightlyAlmanac(
				Date date, 
				double latitudeRadians,
				double longitudeRadians, 
				double elevation, 
				double astroTwilightSunAngle) 
	{

		// The site takes degrees for latitude but hours for longitude, e.g. pi/2 rad is 90
		// degrees, which is 6 hours.
		double latitude = Math.toDegrees(latitudeRadians);
        // longitude in hours
        double longitude = Math.toDegrees(longitudeRadians)/15.0;
		double jdate = JulianDate.getJDC(date);
		
		// The site is described as nine strings, so every number is passed as text. Slots 0, 5 and
		// 6 are left empty.
		String[] site = new String[9];
		site[0] = "";
		site[1] = String.valueOf(longitude);
		site[2] = String.valueOf(latitude);
		// Time zone offset 0 with no daylight saving keeps every derived time in UT, which is what
		// the getters' Cal2JD results rely on.
		site[3] = String.valueOf(TIMEZONE_OFFSET);
		site[4] = String.valueOf(DST);
		site[5] = "";
		site[6] = "";
		site[7] = String.valueOf(elevation);
		site[8] = String.valueOf(elevation);
		
		Site s = new Site(site);
		InstantInTime i = new InstantInTime(jdate, s.stdz, s.use_dst, true);
		
		WhenWhere w = new WhenWhere(i, s);
		
		Observation observation = new Observation(w, w.zenith2000());
        observation.ComputeSky();
        observation.w.MakeLocalSun();
        observation.w.MakeLocalMoon();
        observation.ComputeSunMoon();
        
        // Only the caller's sun angle is passed on here. It is the same value whichever getter
        // called this method.
        NightlyAlmanac n = new NightlyAlmanac(observation.w, astroTwilightSunAngle);
        return n;
}
}
