package org.renvivel.ohs.visibility;

import com.mhuss.AstroLib.Latitude;
import com.mhuss.AstroLib.Longitude;
import com.mhuss.AstroLib.ObsInfo;
import com.mhuss.AstroLib.PlanetData;
import com.mhuss.AstroLib.RiseSet;
import com.mhuss.AstroLib.TimePair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

public class VisibilityCalcUtils
{

    /** Attribute to store the Logger */
    protected static Logger LOG = Logger.getLogger( VisibilityCalcUtils.class );


    private static final double LATITUDE = OTAppConfig.getAppConfig().getLatitude();
    private static final double LONGITUDE = OTAppConfig.getAppConfig().getLongitude();

    /**
     * Create the default Air Mass Plotter with a limit of 2.5, using a value array
     * with those Air Mass values :
     * {1.0, 1.5, 2.0, 2.5, 3.0, 3.5}.
     *
     * @param airConstraint the air mass constraint of the filter
     * @param airmassPCF    the PCF to initialise
     * @return the initialised PCF, for the caller to keep
     */
    public PCF initAirMassPCF( double airConstraint, PCF airmassPCF )
    {
        // The loop rewrites the values with the same 1.0 to 3.5 in 0.5 steps.
        double[] values = {1, 1.5, 2, 2.5, 3, 3.5};
        double step = 1.0;
        for( int i = 0; i < values.length; i++ )
        {
            values[i] = step;
            step += 0.5;
        }

        AirMassFilter airMassFilter = new AirMassFilter( new double[0], airConstraint );
        airmassPCF = new PCFPlotter( 2.5, airMassFilter );
        return airmassPCF;
    }

    /*
     *  Genral utilities for matching up sequences of visibility data
     */

    /**
     * Get the Julian date of the given start date.
     *
     * @param startDate       Date to start time numbers series
     * @return the Julian date
     */

    public static double getDateZeroHours( Date startDate)
    {
        //Get the Julian date at 00:00:00 on the the given start date.
        double jdate = JulianDate.getJDC( startDate );
        return jdate;
    }

    /**
     * Get the duration of the night
     *
     * @return the duration in whole hours
     * @param startDate       Date to start time numbers series
     * @param endDate         Date to end time numbers series
     */
    public static int getDuration( Date startDate, Date endDate )
    {
        double timeBetween = endDate.getTime() - startDate.getTime();
        // Milliseconds to hours; the cast truncates, so 90 minutes gives 1.
        timeBetween = timeBetween / (60l * 1000l * 60l);
        return (int) timeBetween;
    }

    /**
     * Get an array of calculations times throughout the night (day) from the given
     * starting time. The number of steps is calculated using the interval and start and end dates.
     *
     * @param startDate       Date to start time numbers series
     * @param endDate         Date to end time numbers series
     * @param interval        time interval to use - in minutes
     * @return the number of intervals available
     */

    public static int getNumberOfSteps( Date startDate, Date endDate, int interval )
    {
        long differenceInMillisecs = endDate.getTime() - startDate.getTime();
        // Integer division drops leftover seconds, so 59.9 s counts as 0 minutes.
        long differenceInMinutes = differenceInMillisecs / (60l * 1000l);

        //If we find if start is after end after caluculating difference
        //in minutes, as it forces the difference to 0.
        if( startDate.after( endDate ) )
        {
            throw new IllegalArgumentException( "Start Date is after End Date" );
        }

        int numberOfSteps = 0;
        // A span not longer than one interval yields 0 steps; e.g. 30 minutes at 15 gives 30/15 +
        // 1 = 3 points (0, 15, 30).
        if( differenceInMinutes > interval )
        {
            numberOfSteps = (int) Math.floor( differenceInMinutes / interval );
            numberOfSteps++;
        }

		/*
		 * We increment the loop counter by 1 as if interval is 15 minutes and we 
		 * have 30 minutes to calculate from the rise timedifferenceInMinutes / interval
		 * will suggest that we have 2 time steps but we actually need to have the first
		 * value to be zero and then the second value to be 15 minutes and then the final 
		 * value to be 30 minutes. So we need 3 values.
		 */

        return numberOfSteps;
    }

    /**
     * Get the end date of a calculation interval
     *
     * @param startDate date we want to calculate the end date of
     * @param interval  calculation interval
     * @return the end date of the interval
     */
    public static Date getIntervalEndTime( Date startDate, int interval )
    {
        Date jdate = JulianDate.getJDC( startDate, interval );
        return jdate;
    }

    /**
     * Get the julian date of the next graph
     * position in the sequence. (the next data point in the julian sequence)
     *
     * @param startDate date we want to calculate the start date of
     * @return double yielding the julian date
     */
    public static double getJulianDate( Date startDate, int interval,
                                        int ctr )
    {
        double jdate = JulianDate.getJDC( startDate, interval,
                ctr );
        return jdate;
    }

    /**
     * <p/>
     * Method to look for a particular time series of time ranges of zeros and ones.
     * The time series has always only a start and an end time, like OBTimeIntervals. These are
     * valid for any day.
     * I.e., Only if the current time is between one of the list of the time series this method
     * returns 1 else 0
     * </p>
     *
     * @param timeInts   list of time intervals.
     * @param execTime   execution time of one observing block
     * @param date       current time in cobe time, i.e. in utc
     * @return one (1) if the current time is in at least one of the time interval
     *         zero (0) otherwise
     */
    public static double getTimeIntervalValue( List<TimeInterval> timeInts, int execTime,
                                               Date date )
    {
        double timeValue = 1.0;

        if( (timeInts != null) && (timeInts.size() > 0) )
        {
            for( int i = 0; i < timeInts.size(); i++ )
            {
                Date startTime = new Date( timeInts.get( i ).getStartInterval() * 1000L );
                // The end is extended by execTime seconds so an OB that starts before the end can
                // still finish; interval values are seconds since the epoch.
                Date endTime = new Date( (timeInts.get( i ).getEndInterval() + execTime) * 1000L );

                // Start is inclusive and end exclusive. With no intervals the result stays 1,
                // meaning unconstrained.
                if( (date.equals( startTime ) || date.after( startTime )) && date.before( endTime ) )
                {
                    timeValue = 1.0;
                    break;
                }
                else
                {
                    timeValue = 0.0;
                }
            }
        }
        return timeValue;
    }


    /**
     * Converts a Julian date to a Modified Julian date.
     */
    public double jDateToModifiedJDate( double jDate )
    {
        /*
         * JD is the Julian Date Time, and MJD is the Modified Julian Date
         * .  ie, MJD = JD - 2400000.5.
         */
        return jDate - 2400000.5;
    }

   
    public double modifiedJDateToJDate( double jDate )
    {
    	/*
         * JD is the Julian Date Time, and MJD is the Modified Julian Date
         * .  ie, MJD = JD - 2400000.5.
         */
        return jDate + 2400000.5;
    }
    
    /*
   * Not used for planet calculation.  Az can be used directly from calculation
   */
    public static double azimuthFromHa( double dec, double obsLat, double ha)
    {

        // Azimuth from hour angle and declination; atan2 keeps the correct quadrant across the
        // range -pi to pi.
        double az = Math.atan2( -Math.sin( ha ) * Math.cos( dec ),
                Math.cos( obsLat ) * Math.sin( dec ) - Math.sin( obsLat ) * Math.cos( dec ) * Math.cos( ha ) );
        return az;
    }

    /*
     * Calculate the Azimuth
     */
    public static double getAzimuth( double ra, double dec, double obsLat, double lst )
    {

        double ha = getHourAngle( ra, lst );
        double az = azimuthFromHa( dec, obsLat, ha);
        return az;

    }

    public static double getElevation( double targetRA, double targetDec,
                                       double obsLat, double lst )
    {

        double ha = getHourAngle( targetRA, lst );

        //This is simply spherical to cartesian coord transform.
        double el = Math.asin( Math.sin( obsLat ) * Math.sin( targetDec )+
                Math.cos( obsLat ) * Math.cos( targetDec ) * Math.cos( ha ) );

        return el;
    }


    /*
     * Calculate the Hour Angle
     */
    public static double getHourAngle( double targetRA, double lst )
    {
        // Not wrapped to 0..2pi; callers using trig functions are unaffected.
        double ha = lst - targetRA;
        return ha;
    }



    /**
     * Logicaly concatenate two arrays, so first element of first is anded with first
     * element of the second, second and second and so on.
     *
     * @param first  the fisrt array of doubles
     * @param second the second array of doubles
     * @return the anded array
     * @pre second.length = first.length
     * @post return.length = first.length
     */
    public static double[] conjunction( double[] first, double[] second )
    {
        // Multiplies element-wise, so with 0/1 values this is AND and weights combine as products;
        // second must be at least as long as first.
        double[] res = new double[first.length];

        for( int i = 0; i < first.length; i++ )
        {
            double f = first[i];
            double s = second[i];
            res[i] = f * s;
        }
        return res;
    }

    /**
     * Method to take the Julian Date of dusk. This is the start time of the astronomical night. That is,
     * when the Sun comes 18 degrees below the horizon. The time is given in the Local Sidereal time
     * on the night of sunset.
     */
    public static double getLSTDusk( Date startDate )
    {

        //Get the Julian date at 00:00:00 on the the given start date.
        double julianStartDate = JulianDate.getJDC( startDate, 0, 0 );
        // Declare PlanetData for Sun (planet index 0)
        Latitude latitude = new Latitude( Math.toDegrees( LATITUDE ) );
        // Negated because the library takes west-positive longitude.
        Longitude longitude = new Longitude( Math.toDegrees( -LONGITUDE ) );
        ObsInfo oi = new ObsInfo( latitude, longitude );
        PlanetData pd = new PlanetData( 0, julianStartDate, oi );
        // event type 4: astronomical twilight
        TimePair timePair = RiseSet.getTimes( 4, julianStartDate, oi, pd );

        // timePair.b is the amount of time after midnight (in days) before the sunset occurs.
        double settingJulianDate = timePair.b + julianStartDate;
        double lstDusk = VisibilityJCalc.getLst( settingJulianDate, LONGITUDE );
        return lstDusk;

    }

    /**
     * Method to take the Julian Date of dusk. This is the start time of the astronomical night. That is,
     * when the Sun comes 18 degrees below the horizon. The time is given in the Julian
     * Date.
     */
    public static double getJulianDateDusk( double julianStartDate )
    {

        // Declare PlanetData for Sun (planet index 0)
        Latitude latitude = new Latitude( Math.toDegrees( LATITUDE ) );
        Longitude longitude = new Longitude( Math.toDegrees( -LONGITUDE ) );
        ObsInfo oi = new ObsInfo( latitude, longitude );
        PlanetData pd = new PlanetData( 0, julianStartDate, oi );
        // event type 4: astronomical twilight
        TimePair timePair = RiseSet.getTimes( 4, julianStartDate, oi, pd );

        // timePair.b is the amount of time after midnight (in days) before the sunset occurs.
        double settingJulianDate = timePair.b + julianStartDate;
        return settingJulianDate;

    }

    /**
     * Method to take the Julian Date of dawn. This is the end time of the astronomical night. That is,
     * when the Sun comes 18 degrees below the horizon. The time is given in the Julian Date.
     */
    public static double getJulianDateDawn( Date startDate )
    {

        //Get the Julian date at 00:00:00 on the the given start date.
        double julianStartDate = JulianDate.getJDC( startDate, 0, 0 );

        // Declare PlanetData for Sun (planet index 0)
        Latitude latitude = new Latitude( Math.toDegrees( LATITUDE ) );
        Longitude longitude = new Longitude( Math.toDegrees( -LONGITUDE ) );
        ObsInfo oi = new ObsInfo( latitude, longitude );
        PlanetData pd = new PlanetData( 0, julianStartDate, oi );
        // event type 4: astronomical twilight
        TimePair timePair = RiseSet.getTimes( 4, julianStartDate, oi, pd );


        // timePair.a is the amount of time after midnight (in days) before the sunrise occurs.
        double riseJulianDate = timePair.a + julianStartDate;
        return riseJulianDate;

    }

    /**
     * Logically disjuncts two boolean vectors by ORing them.
     */
    public static double[] disjunction( double[] first, double[] second )
    {
        double[] res = new double[first.length];

        for( int i = 0; i < first.length; i++ )
        {
            double f = first[i];
            double s = second[i];
            // Any positive sum counts as true, so weights collapse to 1.0; negatives could cancel.
            if( f + s > 0.0 )
            {
                res[i] = 1.0;
            }
            else
            {
                res[i] = 0.0;
            }
        }
        return res;
    }

    public static double[] conjunction( double[][] array )
    {
        // All rows must be at least as long as row 0; an empty outer array throws.
        double[] res = new double[array[0].length];

        for( int i = 0; i < array[0].length; i++ )
        {
            double andResult = 1.0;
            for( int j = 0; j < array.length; j++ )
            {
                andResult *= array[j][i];
            }
            res[i] = andResult;
        }
        return res;
    }

    /**
     * Method to delay or bring forward the time of a date with respect to another.
     *
     * @param startTime      start time that we want to delay
     * @param startTimeDelay time to delay by in minutes
     * @return date delayed by startDelayTime minutes
     */
    public static Date delayTime( Date startTime, int startTimeDelay )
    {
        return new Date( startTime.getTime() + ( 60 * 1000 ) * startTimeDelay );
    }

    /**
     * Method to round a date up to a certain number of minutes. So 5.34am
     * becomes 5.35am if we are rounding to 5 minutes.
     *
     * @param start     start time that we want to round
     * @param precision time in minutes to round to
     * @return date which has been rounded precision minutes
     */
    public static Date roundDate( Date start, int precision )
    {

        Date res = null;

        Calendar cal = new GregorianCalendar();
        cal.setTime( start );   // initial date

        int minutes = cal.get( Calendar.MINUTE );
        // Always moves forward: 5:35 with precision 5 becomes 5:40, not 5:35. Milliseconds are not
        // cleared.
        cal.add( Calendar.MINUTE, precision - (minutes % precision) );

        cal.set( Calendar.SECOND, 0 );

        res = cal.getTime();

        return res;
    }
    public static double calcCurrentSiderealTimefromOBTimeInterval ( List<TimeInterval> siderealTimeIntervals,
    		double currentLocalSiderealTime, int siderealTolerance ){
    	double timeValue = 1.0;
    	// No intervals means no constraint, so the value stays 1.
    	if((siderealTimeIntervals != null && siderealTimeIntervals.size() != 0)){
        	long currentSiderealTimeSeconds = Convert.radiansToSecs(currentLocalSiderealTime);
        	List<TimeInterval> siderealTimeIntervalsWithTolerance = timeIntervalsWithTolerance(siderealTimeIntervals, siderealTolerance);
    		for( int i = 0; i<siderealTimeIntervalsWithTolerance.size(); i++){
    			TimeInterval obSiderealInterval = siderealTimeIntervalsWithTolerance.get(i);
    			long startWithTolerance = obSiderealInterval.getStartInterval();
    			long endWithTolerance = obSiderealInterval.getEndInterval();
    			// Both ends inclusive, in seconds of sidereal day (0 to 86400).
    			if((currentSiderealTimeSeconds >= startWithTolerance) && (currentSiderealTimeSeconds <= endWithTolerance)){
    				timeValue = 1.0;
    				break;
    			}
    			else timeValue = 0.0;
    		}
    		
    	}
    	return timeValue;
    }
    /**
     * Widens each interval by the tolerance, splitting intervals that wrap around the
     * day boundary (86400 seconds) into two parts.
     */
    private static List<TimeInterval> timeIntervalsWithTolerance( List<TimeInterval> siderealTimeIntervals, int siderealTolerance){
    	List<TimeInterval> siderealTimeIntervalsWithTolerance = new ArrayList<TimeInterval>();
    	for(int i =0; i<siderealTimeIntervals.size(); i++){
    		TimeInterval timeInterval = siderealTimeIntervals.get(i);
    		long startWithTolerance = timeInterval.getStartInterval() - siderealTolerance;
    		// A start pushed below 0 wraps: 100 s with tolerance 300 adds 86200..86400 and clamps
    		// the main part at 0.
    		if(startWithTolerance < 0){
    			TimeInterval timeIntervalTolerance = new TimeInterval();
    			timeIntervalTolerance.setStartInterval(86400+startWithTolerance);
    			timeIntervalTolerance.setEndInterval(86400);
       			siderealTimeIntervalsWithTolerance.add(timeIntervalTolerance);
    			startWithTolerance = 0;
    		}
    		long endWithTolerance = timeInterval.getEndInterval() + siderealTolerance;
    		// An end past 86400 wraps: 86300 + 300 adds 0..200 and clamps the main part at 86400.
    		if(endWithTolerance > 86400){
    			TimeInterval timeIntervalTolerance = new TimeInterval();
    			timeIntervalTolerance.setStartInterval(0);
    			timeIntervalTolerance.setEndInterval(endWithTolerance-86400);
       			siderealTimeIntervalsWithTolerance.add(timeIntervalTolerance);
    			endWithTolerance = 86400;
    		}
			TimeInterval timeIntervalTolerance = new TimeInterval();
			timeIntervalTolerance.setStartInterval(startWithTolerance);
			timeIntervalTolerance.setEndInterval(endWithTolerance);
   			siderealTimeIntervalsWithTolerance.add(timeIntervalTolerance);
    			
    	}
    	return siderealTimeIntervalsWithTolerance;
    }
}
