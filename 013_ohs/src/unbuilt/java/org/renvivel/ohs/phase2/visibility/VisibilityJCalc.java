package org.renvivel.ohs.phase2.visibility;

import com.mhuss.AstroLib.AstroOps;
import com.mhuss.AstroLib.Latitude;
import com.mhuss.AstroLib.Longitude;
import com.mhuss.AstroLib.NoInitException;
import com.mhuss.AstroLib.ObsInfo;
import com.mhuss.AstroLib.PlanetData;

import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.orang.ObDataContainer;
import org.renvivel.ohs.phase2.visiplot.TimerLog;

/**
 * Computes per-OB visibility over a night sampled every interval minutes. Angles are in radians
 * unless noted, and values are cached in the shared VisibilityCache by jdate.
 */
public class VisibilityJCalc implements VisibilityCalc {
	
	VisibilityCache visibilityCache_ = VisibilityCache.getInstance();
	
	
	 /** Default logging module */
    protected static Logger stdlog_ = Logger.getLogger(VisibilityJCalc.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.renvivel.ohs.phase2.visibility.VisibilityCalc#calc(org.renvivel.ohs.phase2.orang.ObDataContainer[],
	 *      int, java.util.Date, java.util.Date, org.renvivel.ohs.phase2.visibility.VisicalcOptions, double, double)
	 */
	public OBScheduleInfo[] calc(ObDataContainer[] obs, 
							   int interval, 
								Date startTime, 
								Date endTime, 
							    VisicalcOptions options,
								double observLatitude, 
								double observLongitude) 
							     throws PCFPlotterFilter.ValueRejectedException{
		
		String[] splitString = new String[]{
               "sun/moon",
               "sun/moonPCF",
               "airmass, moon dist",
               "time intervals",
               "sidereal Time Intervals",
               "PCFs",
               "Confine",
		       "zenithConstraint",
               "OBInfo"
		};

		/* timer initialisation */
		TimerLog timer = new TimerLog(splitString);
		timer.setCalculate(true);
		
		/* values to be computed */
		double targetRA = 0;
		double targetDEC = 0;
		double sunAngle = 0;
		double fli = 0;
		double moonDist = 0;
		double moonEl = 0;
		double moonUp = 0;
		double airMass = 0;
		double timeInterval = 0;
		double lst = 0;
				
		/* OBs constraints */
		double moonDistanceTolerance = options.getMoonDistanceTolerance();
		double airmassTolerance = options.getAirmassTolerance();
		double fliTolerance = options.getFliTolerance();
		double sunConstraint = options.getSunConstraint();
		double moonConstraint = options.getMoonConstraint();
		
		/* Flags of enabled calculations */
		boolean calcFli = options.calcFli();
		boolean calcMoonDist = options.calcMoonDist();
		boolean calcMoon = options.calcMoon();
		boolean calcSun = options.calcSun();
		boolean calcTimeInterval = options.calcTimeInterval();
		boolean calcSiderealTimeInterval = options.calcSiderealTimeInterval();
		boolean calcZenithConstraint = options.calcZenithInvisibility();
		
		/* Result of computation */
		OBScheduleInfo[] res = new OBScheduleInfo[obs.length];

		/* number of entries computed */
		int total = (60 / interval) * VisibilityCalcUtils.getDuration(startTime, endTime);

		/* if endTime < startTime, assume interval is 12 hours */
		if (total <= 0) {
			total = (60 / interval) * 12;
		}

		/* Arrays containing computed values, conditions and result */
		double[] sunArray = new double[total];
		double[] moonArray = new double[total];
		double[] moonUpArray = new double[total];
		double[] fliArray = new double[total];	
		double[] zenithConstraint = new double[total];
		Arrays.fill(zenithConstraint, 1.0);
		double[] lstArray = new double[total];

		/* arrays common to all OBs, for the duration of the night */
		double[] jdates = new double[total];
		
		/* Populate sun and moon arrays */
		for (int i = 0; i < total; i++) {
			// Each section is wrapped by two calls with the same index, which picks its label in
			// splitString.
			timer.calcTimer(0);
			
			double jdate = VisibilityCalcUtils.getJulianDate(startTime, interval, i);
			jdates[i] = jdate;
			double lst_ = getLST(jdate, observLongitude);
            lstArray[i] = lst_;
			// When a flag is off, the value stays 0 for every entry; with calcMoon set but calcFli
			// off, fli stays 0.
			if (calcSun) {
				sunAngle = getSunValue(jdate, observLongitude, observLatitude, lst_);
			}
			if (calcMoon) {
				moonEl = getMoonAngle(jdate, observLongitude, observLatitude);
				moonUp = getMoonVisible(jdate, observLongitude, observLatitude);
				if(calcFli){
					fli = getFLIValue(jdate, observLongitude, observLatitude);
				}
			}

			/* set values in arrays */
			sunArray[i] = sunAngle;
			moonArray[i] = moonEl;
			moonUpArray[i] = moonUp;
			fliArray[i] = fli;
			
			timer.calcTimer(0);
		} //for

		timer.calcTimer(1);
		PCF moonUpPCF = new PCF();
		if (calcMoon) {
			moonUpPCF.buildFromArrayConstraint(startTime,
											interval,
											moonArray, 
											moonConstraint,
											true);
		}

		PCF sunPCF = new PCF();
		if (calcSun) {
			sunPCF.buildFromArrayConstraint(startTime,
										 interval,
									     sunArray,
									     sunConstraint, 
									     false);
		}
		timer.calcTimer(1);
		
		/* For each OB calculate visibility */
		for (int i = 0; i < obs.length; i++) {
			stdlog_.debug(" Calculate visibility constraint "+i);
			/* get ob */
			ObDataContainer ob = obs[i];

			/* RA given in milliseconds of time, DEC in milliarcseconds; both converted to radians */
			targetRA = ob.getObInfo().getRa() * 7.272205216643e-08;
			// There are 206265 arcseconds per radian, so 1,000 mas gives about 4.85e-6 rad.
			targetDEC = ob.getObInfo().getDec() / 206265.0 / 1000.0;

			/* reset arrays */
			double[] airMassArray = new double[jdates.length];
			double[] moonDistArray = new double[jdates.length];
			double[] timeIntervals = new double[jdates.length];
			double[] siderealTimeIntervals = new double[jdates.length];

			for (int j = 0; j < jdates.length; j++) {
				timer.calcTimer(2);
				
				double jdate = jdates[j];
				// These are the same jdates as in the first loop, so getLST returns the cached
				// value.
				double lst_ = getLST(jdate, observLongitude);
				airMass = getAirMassValue(jdate, lst_, targetRA, targetDEC, observLatitude);
				// Airmass is rounded to 6 decimals before any comparison.
				airMass = Convert.round(airMass, 6);
				airMassArray[j] = airMass;

				if (calcMoonDist) {
					moonDist = getMoonDistValue(jdate, targetRA, targetDEC, observLongitude, observLatitude);
					moonDistArray[j] = moonDist;
				}
				// The product is computed in int before widening to long, so it stays in range
				// only while interval × j is below about 35,791 minutes.
				Date utDate = new Date(startTime.getTime() + (interval * j * 60 * 1000));
				
				timer.calcTimer(2);

				
				timer.calcTimer(3);
				if (calcTimeInterval) {
		          timeInterval = VisibilityCalcUtils.getTimeIntervalValue(ob.getTimeIntervals(), utDate);
		          timeIntervals[j] = timeInterval;
				}
				timer.calcTimer(3);
                
				timer.calcTimer(4);
				if (calcSiderealTimeInterval) {
                 timeInterval = getSiderealTimeIntervalValue(ob.getSiderealTimeIntervals(), utDate, jdate);
                 siderealTimeIntervals[j] = timeInterval;
				}
				timer.calcTimer(4);
				
			}//for each time interval
			timer.calcTimer(5);
			
           /* Contains conditions for time interval */
            PCF timeIntervalPCF = new PCF();
            if(calcTimeInterval)
            	timeIntervalPCF.buildFromArray(startTime, interval, timeIntervals);
            
           /* Contains conditions for sidereal time interval */
            PCF siderealTimeIntervalPCF = new PCF();
            if(calcSiderealTimeInterval)
            	siderealTimeIntervalPCF.buildFromArray(startTime, interval, siderealTimeIntervals);


            
			PCF moonAnglePCF = new PCF();
			PCF fliPCF = new PCF();
			// Tolerances are percentages that loosen the OB limits: the minimum moon distance is
			// lowered, while the FLI and airmass limits are raised. Moon distance 30 with
			// tolerance 10 gives 27; airmass 1.5 with tolerance 20 gives 1.8.
			double moonDistanceConstraint = ob.getObInfo().getMoonAngularDistance() * (((double)100-(double)moonDistanceTolerance)/(double)100);
			double fliConstraint = ob.getObInfo().getFractionalLunarIllumination() * (((double)100+(double)fliTolerance)/(double)100);
			/* Contains conditions for moon distance */
			if (calcMoon){
				if ( options.calcMoonDist() ) {
					double[] moonDistBinary = getMoonDistanceBinary(moonDistArray, moonDistanceConstraint, moonUpArray);
					moonAnglePCF.buildFromArray(startTime, interval,  moonDistBinary);
				}
				if ( options.calcFli() ) {
					fliPCF.buildFromArrayConstraint(startTime, interval, fliArray, fliConstraint, false);
				}
			}
			PCF zenithConstraintPCF = new PCF();
			zenithConstraintPCF.buildFromArray(startTime, interval, zenithConstraint);
			
			/* Contains conditions for airmass */
			double airmassConstraint = ob.getObInfo().getAirmass() * (((double)100+(double)airmassTolerance)/(double)100); 
			PCF airmassPCF = new PCF();
			airmassPCF.buildFromArray(startTime, interval, airMassArray);
						
			timer.calcTimer(5);
			
			timer.calcTimer(6);
			/* Contains the visibility condition obtained by combining all the other constraints */
			double[] result = 
				getResult(startTime, interval, airMassArray, moonDistArray, sunArray, timeIntervals, siderealTimeIntervals, fliArray, moonUpArray, zenithConstraint, airmassConstraint, moonDistanceConstraint, fliConstraint, options);
			timer.calcTimer(6);
			timer.calcTimer(7);
			
			/* check zenith exclusion */
			if (calcZenithConstraint && entersZenithRegion(options.getZenithConstraint(), targetDEC, observLatitude)){
				double[] startEndZenith = findZenithAreaAnalitical(options.getZenithConstraint(), targetRA, targetDEC, observLatitude, observLongitude);
				result = confineZenithConstraint(lstArray, startEndZenith[0], startEndZenith[1], result);
			}

			timer.calcTimer(7);
			
			timer.calcTimer(8);
			PCF resultPCF = new PCF();
			resultPCF.buildFromArray(startTime,interval,result);

			/* calculate execution times/periods */
			OBScheduleInfo obInfo = new OBScheduleInfo();
			// The execution time is in seconds. calcExecTimes also registers the observable
			// intervals on obInfo.
			double[] execResult = calcExecTimes(obInfo, result, interval, startTime, (ob.getObInfo().getExecutionTime()));

			PCF execTimePCF = new PCF();
			execTimePCF.buildFromArray(startTime, interval, execResult);
			
			obInfo.setOb(ob);
			obInfo.setAirmassPCF(airmassPCF);
			obInfo.setMeetsZenithConstraintPCF(zenithConstraintPCF);
			obInfo.setMoonAnglePCF(moonAnglePCF);
			obInfo.setFliPCF(fliPCF);
			obInfo.setMoonUpPCF(moonUpPCF);
			obInfo.setSunDownPCF(sunPCF);
			obInfo.setResultPCF(resultPCF);
			obInfo.setTimeIntervalPCF(timeIntervalPCF);
			obInfo.setSiderealTimeIntervalPCF(siderealTimeIntervalPCF);
			obInfo.setExecTimePCF(execTimePCF);
			obInfo.setStart(startTime);
			obInfo.setEnd(endTime);
			obInfo.setInterval(interval);
			
			res[i] = obInfo;

			timer.calcTimer(8);
		}//for each OB
		stdlog_.debug("Visibility computation performance report:");
		stdlog_.debug( timer.reportResult());
		return res;
	}//calc


	/**
	 * Builds the binary moon distance condition: 0 where the moon is up and
	 * closer than the constraint, 1 otherwise.
	 * 
	 * @param moonDistArray moon distances
	 * @param moonDistConstraint minimum allowed moon distance
	 * @param moonUpArray moon visibility (1 = up)
	 * @return the binary moon distance condition
	 */
	private double[] getMoonDistanceBinary(double[] moonDistArray,
			double moonDistConstraint, double[] moonUpArray) {
		double[] res = new double[moonDistArray.length];
		
		for (int i = 0; i < moonUpArray.length; i++) {
			double up = moonUpArray[i];
			if (up == 1) {
				if (moonDistArray[i] < moonDistConstraint)
					res[i] = 0;
				else
					res[i] = 1;
			} else
				// moon is down
				res[i] = 1;		
		}
		
		return res;
	}


	/**
	 * Checks if a target enters inside a region around zenith of radius: zenithConstraint
	 * 
	 * @param zenithConstraint - Radius around zenith in degrees
	 * @param targetDEC - target declination
	 * @param observLatitude - Observatory latitude
	 * 
	 * @return  - boolean, true if target enters the region
	 */
	private boolean entersZenithRegion(double zenithConstraint, double targetDEC, double observLatitude ) {
		// At transit the zenith distance is |dec − latitude|, its smallest value, so this tells
		// whether the target ever comes within the radius. Both angles are in radians; only
		// zenithConstraint is in degrees.
		if ( Math.abs(targetDEC - observLatitude)  <=  Math.toRadians(zenithConstraint) )
			return true;
		else
			return false;
	}


	/**
	 * Calculates the start and end time of night when the zenith region around 
	 * a target is excluded based on zenithConstraint
	 * 
	 * @param zenithConstraint
	 * @param targetRA
	 * @param targetDEC
	 * @param observLatitude
	 * @param observLongitude
	 * @return Array with start and end LST
	 */
	protected double[] findZenithAreaAnalitical(double zenithConstraint, double targetRA, double targetDEC, double observLatitude, double observLongitude ){
		double res[] = new double[2];
		
		// This is the hour angle at which the target's zenith distance equals zenithConstraint.
		// The target is inside the region for LST between targetRA − ha and targetRA + ha. It is
		// only called after entersZenithRegion, which keeps the acos argument from exceeding 1.
		double ha = Math.abs(Math.acos( (Math.cos(Math.toRadians(zenithConstraint)) - Math.sin(observLatitude) * Math.sin(targetDEC)) / 
									 (Math.cos(observLatitude) * Math.cos(targetDEC)) ));
		
		double lst1 = targetRA - ha;
		double lst2 = targetRA + ha;
		res[0] = lst1;
		res[1] = lst2;
		return res;
	}

    /**
     * Computes the airmass of a target from its zenith angle.
     */
    protected double airmass(double ra, double dec, double obsLat, double lst) {
        double za = zenithAngle(ra, dec, obsLat, lst);
        // secz holds sec z minus 1, not sec z. The zenith angle is capped at 1.52 rad so the
        // secant stays finite near or below the horizon; such targets get a large airmass, well
        // above 2.5. The polynomial is Hardie's formula written around sec z minus 1. For za =
        // 60°, sec z = 2, so secz = 1 and airmass = 1 + 0.9981833 − 0.0036833 ≈ 1.9945.
        double secz = 1.0 / Math.cos(Math.min(1.52, Math.abs(za))) - 1.0;
        double airmass = 1.0 + secz * (0.9981833 - secz * (0.002875 + 0.0008083 * secz));
        return airmass;
    }

    protected double zenithAngle(double ra, double dec, double obsLat, double lst) {
        double el = getElevation(ra, dec, obsLat, lst);
        double za = Math.PI / 2 - el;
        return za;
    }

    protected double getElevation(double targetRA, double targetDec, double obsLat, double lst) {
        double ha = lst - targetRA;
        double el = Math.asin(
                Math.sin(obsLat) * Math.sin(targetDec) +
                        Math.cos(obsLat) * Math.cos(targetDec) * Math.cos(ha));
        return el;
    }

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.phase2.visibility.VisibilityCalc#getAirMassValue(double, double, double, double, double)
	 */
	public double getAirMassValue(double jdate, double lst, double targetRA, double targetDEC, double lat) {
		double res = airmass(targetRA, targetDEC, lat, lst);
		return res;
	}


	/* (non-Javadoc)
	 * @see org.renvivel.ohs.phase2.visibility.VisibilityCalc#getFLIValue(double, double, double)
	 */
	public double getFLIValue(double jdate, double longit, double lat) {
		double d = 0;
		double fli =0;
		Latitude latitude = new Latitude( Math.toDegrees(lat) );
		Longitude longitude = new Longitude(Math.toDegrees(-longit));
		try {
			ObsInfo oi = new ObsInfo(latitude, longitude, 0);	
			PlanetData pd = new PlanetData(10, jdate, oi);//MOON
			double moonRA = AstroOps.normalizeRadians( pd.getRightAscension()) ;
			double moonDec = pd.getDeclination() ;
			
			pd = new PlanetData(0, jdate, oi);//SUN
			double sunRA = AstroOps.normalizeRadians( pd.getRightAscension() );
			double sunDec = pd.getDeclination() ;
			d = angularDistance(moonRA, moonDec, sunRA, sunDec); 
			// This is (1 − cos d) / 2, with d the Sun–Moon separation: 90° gives 0.5 and 180°
			// gives 1. If the library throws NoInitException, 0 is returned.
			fli = ( 1 - Math.cos(d) ) / (double) 2;
		} 
		catch (NoInitException e) {
			e.printStackTrace();
		}
		return fli;
	}

	
	private double angularDistance(double ra1, double dec1, double ra2, double dec2) {
		double cosD = (Math.sin(dec1)*Math.sin(dec2) + Math.cos(dec1)*Math.cos(dec2) * Math.cos(ra1-ra2));
		double d = Math.acos(cosD);
		return d;
	}
	
	/* (non-Javadoc)
	 * @see org.renvivel.ohs.phase2.visibility.VisibilityCalc#getLST(double, double)
	 */
	public double getLST(double jdate, double longitude) {
		// The cache is keyed on jdate alone, so whichever longitude first filled an entry is what
		// every later call for that jdate gets back, even a call made with a different longitude.
		Double lst = visibilityCache_.getLST(jdate);
		if (lst == null) {
			double gmst = AstroOps.greenwichSiderealTime(jdate);
			gmst = AstroOps.normalizeRadians(gmst);
			// Subtracting the longitude means it is taken in radians, positive westward. GMST is
			// normalised to [0, 2π) but the difference is not, so callers that need one turn must
			// wrap it themselves.
			lst = new Double(gmst - longitude);
			visibilityCache_.putLST(jdate, lst);
		}
		return lst;
	}

	/**
	 * Provides the distance of the moon from the object.
	 * 
	 * @param jdate the date in Julian centuries.
	 * @param targetRA
	 * @param targetDEC
	 * @return the distance to the moon in degrees.
	 */
	 public double getMoonDistValue(double jdate, double targetRA, double targetDEC, double longit, double lat) {
		double distance = 0;
		
		double moonRA = getMoonRa(jdate,longit, lat);
		double moonDec = getMoonDec(jdate,longit, lat);
		moonRA = Math.toRadians(moonRA) ;
		moonDec = Math.toRadians(moonDec) ;
		
		
		distance = angularDistance(moonRA, moonDec, targetRA, targetDEC);
		distance = Math.toDegrees(distance);
		return distance;
	}
	 

	/**
	 * Provides the current elevation of the Sun above the horizon.
	 * 
	 * @return the current elevation of the Sun above the horizon in degrees.
	 */
	public double getSunValue(double jdate, double longit, double lat, double lst){
		
		Double sunAngle = null;
		double tmp = 0;
		sunAngle =  visibilityCache_.getSunElevation(jdate);
		if ( sunAngle == null ) {
			Latitude latitude = new Latitude( Math.toDegrees(lat) );
			Longitude longitude = new Longitude(Math.toDegrees(-longit));
			ObsInfo oi = new ObsInfo(latitude, longitude);		
			PlanetData pd = new PlanetData(0, jdate, oi);
			try {
				tmp = Math.asin(pd.getAltAzRadius());
			} catch (NoInitException e) {
				e.printStackTrace();
			}
			// On NoInitException tmp stays 0, so an elevation of 0° is returned and cached for
			// that jdate.
			sunAngle = new Double(Math.toDegrees(tmp));
			visibilityCache_.putSunElevation(jdate,sunAngle);
		}
		return sunAngle.doubleValue();
	}
		
	/**
	 * Provides the moon visibility.
	 * 
	 * @param jdate the date in Julian centuries.
	 * @param longit the site's longitude in radians.
	 * @param lat the site's latitude in radians.
	 * @return 1.0 if the moon is visible. 0.0 otherwise.
	 */
	public double getMoonVisible(double jdate, double longit, double lat) {
		double moonAngle = getMoonAngle(jdate,longit, lat);
		// An elevation of exactly 0 counts as up. Only 1 or 0 is returned, since callers compare
		// with == 1.
		boolean visible = (moonAngle >= 0);  
		if ( visible ) 
			return 1;
		else    
			return 0;		
	}
	
	/**
	 * Provides the current elevation of the moon above the horizon.
	 * 
	 * @param jdate the date in Julian centuries
	 * @param longit the site's longitude in radians.
	 * @param lat the site's latitude in radians.
	 * @return the moon's elevation above the horizon in degrees.
	 */
	public double getMoonAngle(double jdate, double longit, double lat) {
		Double moonAngle = null;
		double tmp = 0;
		moonAngle = visibilityCache_.getMoonElevation(jdate) ;
		if (moonAngle == null) {
			Latitude latitude = new Latitude( Math.toDegrees(lat) );
			Longitude longitude = new Longitude(Math.toDegrees(-longit));
			ObsInfo oi = new ObsInfo(latitude, longitude, 0);	
			PlanetData pd = new PlanetData(10, jdate, oi);
			try {
				tmp = Math.asin(pd.getAltAzRadius());
			} catch (NoInitException e) {
				e.printStackTrace();
			}
			// On NoInitException tmp stays 0, so an elevation of 0° is returned and cached for
			// that jdate.
			moonAngle = new Double(Math.toDegrees(tmp)) ;
			visibilityCache_.putMoonElevation(jdate, moonAngle);
		}
		return moonAngle.doubleValue();
	}

	public double getMoonRa(double jdate, double longit, double lat) {
		double tmp = 0;
		Double moonRa = null;
		moonRa = visibilityCache_.getMoonRa(jdate);
		if ( moonRa == null ) {
			Latitude latitude = new Latitude( Math.toDegrees(lat) );
			Longitude longitude = new Longitude(Math.toDegrees(-longit));
			ObsInfo oi = new ObsInfo(latitude, longitude, 0);	
			PlanetData pd = new PlanetData(10, jdate, oi);			
			try {
				tmp = (pd.getRightAscension());
			} catch (NoInitException e) {
				e.printStackTrace();
			}
			// RA is kept in degrees within [0, 360); getMoonDistValue converts it back to radians.
			// Dec is not normalised.
			tmp = Math.toDegrees(tmp);
			tmp = AstroOps.normalizeDegrees(tmp);
			moonRa = new Double( tmp) ;
			visibilityCache_.putMoonRa(jdate, moonRa);
		}
		return moonRa.doubleValue();
	}

	public double getMoonDec(double jdate, double longit, double lat) {
		double tmp = 0;
		Double moonDec = null;
		moonDec = visibilityCache_.getMoonDec(jdate);
		if ( moonDec == null ) {
			Latitude latitude = new Latitude( Math.toDegrees(lat) );
			Longitude longitude = new Longitude(Math.toDegrees(-longit));
			ObsInfo oi = new ObsInfo(latitude, longitude, 0);	
			PlanetData pd = new PlanetData(10, jdate, oi);
			try {
				tmp = (pd.getDeclination());
			} catch (NoInitException e) {
				e.printStackTrace();
			}
			tmp = Math.toDegrees(tmp);
			moonDec = new Double( tmp) ;
			visibilityCache_.putMoonDec(jdate,moonDec);
		}
		return moonDec.doubleValue();
	}


	/**
	 * Provides the sidereal TimeInterval value within one OB row (timeIntervals
	 * corresponding to one obID) at date utDate.
	 * 
	 * @param timeInts -
	 *            Set of time intervals defined by an OB as valid for the
	 *            observation i.e. Time line condition on an OB
	 * @param utDate -
	 *            the date in UT at which the TimeInterval
	 *            value is computed.
	 * @param jdate -
	 *            the corresponding Julian date.
	 * @return the time interval value at a particular time; the value can be
	 *         1 or 0
	 */
	public double getSiderealTimeIntervalValue(TimeInterval[] timeInts, Date utDate,
			double jdate) {
		
		double timeValue = 1.0;
		
		double LONGITUDE = VisibilityCalcUtils.PLONG;

		
        // getLST caches by jdate and calc fills every jdate in its first loop, so this normally
        // returns the LST for the longitude passed to calc, not for PLONG.
        double siderealTimeInRadians = getLST( jdate, LONGITUDE );
                
        // getLST does not wrap its result, so it is folded once into [0, 2π] here before being
        // compared with the bounds.
        if ( siderealTimeInRadians < 0 )
        	siderealTimeInRadians += Math.PI*2;
		
        if ( siderealTimeInRadians > Math.PI*2 )
        	siderealTimeInRadians -= Math.PI*2;
        
		/* if no time constraints were created, assume that OB is valid all the
		 * time
		 */
		if ((timeInts == null) || (timeInts.length == 0))
			return timeValue;
		for (int i = 0; i < timeInts.length; i++) {
			// 7.27220521664304e-5 is 2π/86,400, the radians per second of time, so the bounds are
			// read as seconds: 21,600 s gives π/2.
			double startTime = timeInts[i].getStartTime() * 7.27220521664304e-5;
			double endTime  = timeInts[i].getEndTime() * 7.27220521664304e-5;
			
			// The second test lets an interval that runs past 24 h, with an end above 2π, still
			// match early sidereal times.
			if ( (siderealTimeInRadians >= startTime && siderealTimeInRadians <= endTime)  ||
				 (siderealTimeInRadians + Math.PI*2 >= startTime && siderealTimeInRadians + Math.PI*2 <= endTime)	){
				timeValue = 1.0;
				return timeValue;
			}
			else timeValue = 0.0;
		}
		return timeValue;
	}


	/**
	 * Calculates execution times and registers the observable intervals in schedInfo.
	 * 
	 * @param schedInfo receives the observable intervals
	 * @param result the combined visibility values
	 * @param interval time interval in minutes
	 * @param startDate start date/time
	 * @param execTime execution time in seconds
	 * @return the execution time marks (1 where the remaining visibility is shorter than execTime)
	 */
	protected double[] calcExecTimes(OBScheduleInfo schedInfo, double[] result, int interval, Date startDate, int execTime) {
		/* execution times */
		int msecsInterval = 60000 * interval;
		int length = result.length;
		int execTimeMilli = execTime * 1000;
		
		/* are we inside a visibility period? */
		boolean inside = false;
		double value;
		double[] execTimeRes = new double[length];
		long intervalSize;
		
		/* start and end times of visibility intervals */
		Date start = null;
		Date end = null;
		Date currDate = new Date(startDate.getTime());

		int i = 0;
		for (i = 0; i < length; i++) {

			/* get value */
			value = result[i];

			/* assume not visible */
			execTimeRes[i] = 0;
			
			/* check if value within visibility interval */
			if (value >= 0 && value < (2.5)) {
				/* we are inside a visibility interval */
				if (!inside) {
					/* set new start */
					start = currDate;
					inside = true;
				}
			} else {
				/* no longer inside a visibility interval */
				if (inside) {
					inside = false;

					/* set end date */
					end = currDate;

					// i is the first slot after the run, so the marking reaches one slot past the
					// visible period.
					markNotVisible(interval, i, execTime, execTimeRes);

					/* check if interval long enough */
					intervalSize = end.getTime() - start.getTime();

					// Runs shorter than the execution time are dropped. Kept runs have their end
					// pulled back by execTime, so an OB started by the new end still finishes
					// inside the run. Visible 20:00 to 23:00 with execTime 3600 gives 20:00 to
					// 22:00.
					if (intervalSize >= execTimeMilli) {
						/* bounds after applying execution times */
						end = new Date(end.getTime() - execTimeMilli);
						schedInfo.addObservableInterval(start, end);
					}
				}
			}

			// A new Date is made every step, so start, which still refers to an earlier object,
			// keeps its value.
			currDate = new Date(currDate.getTime() + msecsInterval);
		}

		/*
		 * if no end date set for interval, set end date == begin date of last
		 * interval
		 */
		if (inside) {
			
			end = currDate;
			// Here i equals length, one past the end of the array, which is why markNotVisible
			// checks its indices.
			markNotVisible(interval, i, execTime, execTimeRes);
					
			intervalSize = end.getTime() - start.getTime();

			/* check if interval long enough */
			if (intervalSize >= execTimeMilli) {
				/* bounds after applying execution times */
				end = new Date(end.getTime() - execTimeMilli );
				schedInfo.addObservableInterval(start, end);
			}
		}

		return execTimeRes;		
	}



	
	/**
	 * Mark as not visible periods which are of duration = execTimes, before the
	 * end of the actual visibility.
	 * 
	 * @param interval time interval in minutes
	 * @param index index of the end of the visibility period
	 * @param execTime execution time in seconds
	 * @param execTimeRes
	 */
	private void markNotVisible(int interval, int index, int execTime, double[] execTimeRes) {
		/* execution times */
		int execTimeMins = execTime / 60;
		// Both divisions floor. execTime 3600 with interval 5 gives 12, so index 100 marks slots
		// 88 to 100 inclusive. An execTime under one interval marks only index. If index is below
		// that count, nothing is marked.
		int grayAreaIndex = index - (execTimeMins / interval);

		if (grayAreaIndex >= 0) {
			/*
			 * disable visibility from grayAreaIndex to end of visibility
			 * interval
			 */
			for (int j = grayAreaIndex; j <= index; j++) {
				/* check below array bounds */
				if (j < execTimeRes.length)
					execTimeRes[j] = 1;
			}
		}
	}
	
	
	/**
	 * Constructs result PCF for an OB in the input array by taking into account + all of the sub-PCFs of
	 * this OB + visibility criteria defined by the user.
	 * 
	 * @param start -
	 *            start date/time.
	 * @param interval -
	 *            time interval in minutes.
	 * @param airmass -
	 *            airmass values.
	 * @param moonDist -
	 *            the separation of the target from the moon in degrees
	 * @param sun -
	 *            sun angle above horizon values.
	 * @param timeIntervals -
	 *            visibility of the target according to time intervals (1=yes 0=no)
	 * @param siderealTimeIntervals -
	 *            visibility of the target according to sidereal time intervals (1=yes 0=no)
	 * @param airmassOBConstraint -
	 *            airmass limit of the OB, tolerance included.
	 * @return the combined visibility PCF (constructed from input PCFs).
	 */
	private double[] getResult(Date start, int interval,
							 double[] airmass, 
							 double[] moonDist, 
							 double[] sun,
							 double[] timeIntervals,
							 double[] siderealTimeIntervals,
							 double[] fli,
							 double[] moonUpPCF,
							 double[] meetsZenithConstraint,
							 double airmassOBConstraint,
							 double moonOBDistConstraint, 
							 double fliOBConstraint,
							 VisicalcOptions options) {
		

		/* The combination of results is made by using AND operator when the the bits 0<->low/no visibility, 1<-> high/acceptable visibility*/
		double res[] = new double[airmass.length];
		for(int j=0;j<res.length;j++)
			res[j]=1.0;
				
		if ( options.calcMoon() ) {
			double[] moonDistBinary = new double[moonDist.length];
			double[] fliBinary = new double[fli.length];
			for (int j = 0; j < fli.length; j++) {
				if (fli[j] > fliOBConstraint)
					fliBinary[j] = 0;
				else
					fliBinary[j] = 1;
				
				if (moonDist[j] < moonOBDistConstraint)
					moonDistBinary[j] = 0;
				else
					moonDistBinary[j] = 1;
			}
			
			// FLI and moon distance restrict only slots where the moon is up; with the moon down
			// the slot is left as it is.
			for (int j = 0; j < moonUpPCF.length; j++) {
				double up = moonUpPCF[j];
				if (up == 1) {
					if ( options.calcFli() )
						res[j] *= fliBinary[j];
					if ( options.calcMoonDist() )
						res[j] *= moonDistBinary[j];		
				}
				/* else if up==0 then res[j]*=1  --> meaning that it is possible to observe (does not count for the shape) */
			}//for
		}//if
		
		double[] sunDownBinary = new double[sun.length];
		/* If sunDown[i] < SUN_HORIZON   ==>  visibility=1  */
		for (int j = 0; j < sunDownBinary.length; j++) {
			// This is built whether or not calcSun is set but is applied only when it is. A slot
			// counts as dark when the sun's elevation is strictly below the constraint.
			if (sun[j] < options.getSunConstraint())
				sunDownBinary[j] = 1.0;
			else
				sunDownBinary[j] = 0.0;
		}
		if ( options.calcSun() ) {
			res = VisibilityCalcUtils.conjunction(res, sunDownBinary);
		}
		
		if ( options.calcTimeInterval() ) {
			res = VisibilityCalcUtils.conjunction(res, timeIntervals);
		}

		if ( options.calcSiderealTimeInterval() ) {
			res = VisibilityCalcUtils.conjunction(res, siderealTimeIntervals);
		}
		
		/* ==========================================================
		 * AIRMASS (very important)
		 * set airmass value for ALL disabled (black regions) --> 2.5
		 * ========================================================== */
		double[] airmassBinary = new double[airmass.length];
		for (int j = 0; j < airmass.length; j++) {
			double airm = airmass[j];
			// Slots at airmass 2.5 or above are rejected whatever the OB allows, because 2.5 is
			// the value used below to mark a slot as not visible.
			if (airm < 2.5  &&  airm < airmassOBConstraint)
				airmassBinary[j] = 1;
			else
				airmassBinary[j] = 0;
		}
		res = VisibilityCalcUtils.conjunction(res, airmassBinary);
		// From here res carries both outcomes in one number: a visible slot holds its airmass,
		// which is below 2.5, and every other slot holds 2.5. calcExecTimes relies on this by
		// treating values in [0, 2.5) as visible.
		for (int j = 0; j < res.length; j++) {
			if (res[j] == 1.0) {
				/* only change airmass  if airmass less than the lowest airmass visibility region*/ 
				if (airmass[j] < (double) 2.5)
					res[j] = airmass[j];
				
			} else
				res[j] = 2.5;
		}
		
		res = confineZenithConstraint(interval, meetsZenithConstraint, options, res);
		
		return res;
	}
 

	/**
	 * Highligth by darkening the result of PCF, only the area which "is exactly inside" the Zenith area, 
     * not generating any breakpoint (newperiod) if the area cross multiple interval of the Zenith area.
     * In fact the other elements constraining the observation will lead the final graph to have several breakpoints.
	 * 
	 * @param interval
	 * @param meetsZenithConstraint
	 * @param options
	 * @param res
	 * @return res : the array of double confined within the Zenith radius
	 */
	private double[] confineZenithConstraint(int interval,
			double[] meetsZenithConstraint, VisicalcOptions options,
			double[] res) {
		// result is res itself, so the caller's array is changed in place.
		double[] result = res;
		int precisionZenith = options.getZenithConstraintCalcPrecision();
		int precisionAirmass = interval; 	//this is the airmass precision 
		int precisionFactor;
		
		// precisionFactor maps indices of meetsZenithConstraint onto result. Interval 10 with
		// precision 5 gives 2, so zenith entries 10 to 20 darken result entries 5 to 10. When
		// interval is not a multiple of the precision, the precision is taken as 1 and the factor
		// becomes interval. A precision of 0 throws ArithmeticException.
		if ( precisionAirmass % precisionZenith == 0 )			//precision used to compute meetsZenithConstraint
			precisionFactor = precisionAirmass / precisionZenith;
		else{
			//lower precision to compute meetsZenithConstraint
			precisionZenith = 1;
			precisionFactor = precisionAirmass / precisionZenith;
		}
		
		
		boolean crossedZenith = false;
		int zenithStartIndex = 0;
		int zenithEndIndex = 0;
		/* fid the start and end of Zenith region */
		for(int i=0; i<meetsZenithConstraint.length; i++){
			if ( meetsZenithConstraint[i] == 0 ){
				if (!crossedZenith) {
					crossedZenith=true;
					zenithStartIndex = i;
				}
			}
			else if(crossedZenith){
				zenithEndIndex = i;
				break;
			}
		}
		
		if ( crossedZenith ) {
			for(int i=zenithStartIndex / precisionFactor; i<=zenithEndIndex / precisionFactor; i++)
				result[i] = 2.5;
		}
		else {//plot normally
			return result;
		}
		
		return result;
	}

	  /**
	  *  Marks as not visible every entry whose LST lies within the zenith
	  *  region between startLST and endLST.
	  */
	private double[] confineZenithConstraint(double[] lsts, double startLST, double endLST, double[] res) {
		// result is res itself, so the caller's array is changed in place.
		double[] result = res;
		
		double start = AstroOps.normalizeRadians(startLST);
		double end = AstroOps.normalizeRadians(endLST);
		for(int i=0;i<result.length;i++){
			double lst = AstroOps.normalizeRadians(lsts[i]);
			boolean inside = (start <= end) ? ((start <= lst) && (lst <= end)) : ((start <= lst) || (lst <= end));
			if ( inside )
				result[i] = 2.5;
		}

		return result;
	}


	/**
	 * Finds when sun is rising above the entered angle.
	 * 
	 * @param riseAngle The angle in degrees to check against
	 * @param stepInterval How frequent to check for rise. This depends on how accurate it needs to be. 
	 * @param start The date and time to start checking what time the sun rises
	 * @param longit Longitude of site in radian
	 * @param lat Latitude of site in radian
	 * 
	 * @return Date for when sun rises
	 */
	public Date getSunRiseTime(double riseAngle, int stepInterval, Date start, double longit, double lat) {

		Date d = new Date(start.getTime());
		double jdate = JulianDate.getJDC(d);
		double lst = getLST(jdate, longit);
		double sunAngle = getSunValue( jdate, longit, lat, lst );
		boolean riseNext = true;
		
		// If the sun is already above riseAngle at start, the loop first waits for it to drop
		// below, so the next rise is returned rather than start.
		if ( sunAngle > riseAngle )
			riseNext = false;
		
			/* rise up above the entered angle */
		while ( (sunAngle < riseAngle) || !riseNext ) {
			// The result is the first step at or above riseAngle, accurate only to stepInterval
			// minutes.
			d = new Date(d.getTime() + 1000*60*stepInterval );
			jdate = JulianDate.getJDC(d);
			// getSunValue does not read its lst argument, so 0 is passed.
			sunAngle = getSunValue(jdate, longit, lat, 0);
			if ( sunAngle < riseAngle )
				riseNext = true;
		}//while
		
		return d;
	}


} //VisibilityCalc
