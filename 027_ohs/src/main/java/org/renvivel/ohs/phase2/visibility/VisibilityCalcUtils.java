package org.renvivel.ohs.phase2.visibility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.TimeInterval;

public class VisibilityCalcUtils
{

    protected static Logger stdlog_ = Logger.getLogger (VisibilityCalcUtils.class);

    public final static double MILLARC_HRMMSS = 7.272205216643e-08;

    public final static double MILLARC_MMSS = 206265.0;

    public final static int MILLISECS_PER_SEC = 1000;

    public static double PLAT = -0.429802;

    public static double PLONG = 1.228768;

    public final static int DURATION = 12;
    


    /**
     * Builds six airmass steps, 1.0 to 3.5 in increments of 0.5, and returns the
     * initialised PCF for the caller to keep.
     */
    public PCF initAirMassPCF (double airConstraint, PCF airmassPCF)
    {

        // Airmass values from 1.0 in steps of 0.5.
        double[] values = new double[6];
        double step = 1.0;

        for (int i = 0; i < values.length; i++)
        {
            values[i] = step;
            step += 0.5;
        }

        AirMassFilter airMassFilter = new AirMassFilter (new double[0],
            airConstraint);

        airmassPCF = new PCFPlotter (2.5, airMassFilter);
        return airmassPCF;
    }

    

    /**
     * Returns the Julian Date at 0h UT on a given calendar date
     */
    public static double getDateZeroHours (java.util.Date startDate)
    {

        // Delegates to JulianDate.getJDC with the date alone.
        double jdate = JulianDate.getJDC (startDate);

        return jdate;
    }

    

    /**
     * Whole hours between the two dates, truncated toward zero. For example, 90 minutes gives 1,
     * and an end before the start gives a negative count.
     */
    public static int getDuration (java.util.Date startDate,
        java.util.Date endDate)
    {
        double timeBetween = ((endDate.getTime()) - (startDate.getTime()));

        timeBetween = timeBetween / (60 * 60 * 1000); // Get time difference in
                                                      // hours.

        return (int) timeBetween;
    }

    

    /**
     * Returns the number of Steps within the date range
     * 
     * @param startDate
     *            The start Date
     * @param endDate
     *            The end date
     * @param interval
     *            The time interval in minutes
     */

    public static int getNumberOfSteps (java.util.Date startDate,
        java.util.Date endDate, int interval)
    {

        // The difference is taken in whole minutes, discarding the remainder. For example, 125 min
        // 30 s becomes 125.
        long differenceInMillisecs = (endDate.getTime() - startDate.getTime());

        long differenceInMinutes = differenceInMillisecs / 60000;

        // The start must not be later than the end, and the span must cover at least one interval.
        // Otherwise IllegalArgumentException is thrown.
        if (startDate.after(endDate))
        {
            throw new IllegalArgumentException ("Start Date is after End Date");
        }

        if (differenceInMinutes < interval)
        {
            throw new IllegalArgumentException (
                "Difference between start date and and date is lower than the interval");
        }

        // Integer division already truncates. For example, 125 minutes with a 10-minute interval
        // gives 12 steps.
        int numberOfSteps = (int) Math.floor (differenceInMinutes / interval);

        return numberOfSteps;
    }

    

    /**
     * Returns the end time for a given integration
     * 
     * @param startDate
     *            The start Date
     * @param interval
     *            The time interval in minutes
     */

    public static java.util.Date getIntervalEndTime (java.util.Date startDate,
        int interval)
    {

        java.util.Date jdate = JulianDate.getJDC (startDate, interval);
        return jdate;
    }

    

    /**
     * Returns the Julian Date after a number of intervals lapsed since startDate
     * 
     * @param startDate
     *            The start Date
     * @param interval
     *            The time interval in minutes
     * @param ctr
     *            The ctr number of intervals to apply
     */
    public static double getJulianDate (java.util.Date startDate, int interval,
        int ctr)
    {

        double jdate = JulianDate.getJDC (startDate, interval, ctr);
        return jdate;
    }

    

    /**
     * Determines whether a specific date lies within a set of time intervals.
     */
    public static double getTimeIntervalValue (TimeInterval[] timeInts,
        java.util.Date date)
    {

        // With no intervals the date counts as allowed (1.0).
        double timeValue = 1.0;

        if (timeInts == null || timeInts.length == 0)
        {

            return timeValue;
        }
        else
        {

            for (int i = 0; i < timeInts.length; i++)
            {

                // Interval bounds are in seconds, hence the factor 1000 to reach milliseconds.
                java.util.Date startTime = new java.util.Date (
                    timeInts[i].getStartTime() * 1000L);
                java.util.Date endTime = new java.util.Date (
                    timeInts[i].getEndTime() * 1000L);

                // Both bounds are exclusive, so a date exactly on a start or end time does not
                // match. The first matching interval returns 1.0, and 0.0 is returned if none
                // matches.
                if (date.after(startTime) && date.before(endTime))
                {

                    timeValue = 1.0;
                    return timeValue;
                }

                timeValue = 0.0;
            }
        }

        return timeValue;
    }

    

    /**
     * Converts a Julian Date to Modified Julian Date. This is done by
     * subtracting 2 400 000.5 days.
     * 
     * @param jDate
     *            The Julian Date
     */
    public double jDateToModifiedJDate (double jDate)
    {
        // For example, JD 2451545.0 gives MJD 51544.5.
        double mjDate = jDate - 2400000.5;

        return mjDate;
    }

    

    /**
     * Converts a Modified Julian Date to Julian Date. This is done by
     * adding 2 400 000.5 days.
     * 
     * @param jDate
     *            The Modified Julian Date
     */
    public double modifiedJDateToJDate (double jDate)
    {
        double ljDate = jDate + 2400000.5;

        return ljDate;
    }

    

    /**
     * Calculates the positions of the celestial object on the local sky in
     * terms of Azimuth for a given Hour Angle
     * 
     * @param dec
     * @param obsLat
     * @param ha
     * @return azimuth
     */
    public static double azimuthFromHa (double dec, double obsLat, double ha)
    {
        // Inputs are in radians. atan2 returns an azimuth in the range -π to π.
        double az = Math.atan2 (-Math.sin (ha) * Math.cos (dec),
            Math.cos (obsLat) * Math.sin (dec) - Math.sin (obsLat)
                * Math.cos (dec) * Math.cos (ha));

        return az;
    }

    

    /**
     * Calculates the positions of the celestial object on the local sky in
     * terms of Azimuth for a given RA
     */
    public static double getAzimuth (double ra, double dec, double obsLat,
        double lst)
    {
        double ha = getHourAngle (ra, lst);

        double az = azimuthFromHa (dec, obsLat, ha);

        return az;
    }

    

    /**
     * Calculates the positions of the celestial object on the local sky in
     * terms of Elevation
     */
    public static double getElevation (double targetRA, double targetDec,
        double obsLat, double lst)
    {

        double ha = getHourAngle (targetRA, lst);

        // asin returns an elevation between -π/2 and π/2 radians.
        double el = Math.asin (Math.sin (obsLat) * Math.sin (targetDec)
            + Math.cos (obsLat) * Math.cos (targetDec) * Math.cos (ha));

        return el;
    }

    

    /**
     * Calculates the Hour Angle = (Local Mean Sidereal Time - Right Ascension)
     */
    public static double getHourAngle (double targetRA, double lst)
    {
        // The result is not wrapped into 0 to 2π. The sine and cosine callers are unaffected by
        // whole turns.
        double ha = lst - targetRA;

        return ha;
    }

    

    /**
     * Converts milliarcseconds to radians
     */
    public static double milliarcsecsToRadians (double angle)
    {
        // Dividing by 206265.0 converts arcsecs to radians, dividing by
        // 1000 removes the milli prefix
        double result = (angle / MILLARC_MMSS)
            / MILLISECS_PER_SEC;

        return result;
    }

    
    
    /**
     * Converts radians to milliarcsecs
     */
    public static double radiansToMilliarcsecs (double angle)
    {
        // Convert to arcsecs and then to milliarcsecs
        double degrees = Math.toDegrees (angle);

        // For example, 1 rad is 57.2958°, which gives about 206,264,806 mas.
        double result = degrees * 60.0 * 60.0 * MILLISECS_PER_SEC;

        return result;
    }

    

    /**
     * Converts millisecs to radians
     */

    public static double millisecsToRadians (double angle)
    {
        // Multiplies by MILLARC_HRMMSS. For example, 3,600,000 ms gives 0.2618 rad, i.e. π/12.
        double result = angle * MILLARC_HRMMSS;
        return result;
    }

    

    /**
     * Carries out a conjunction of two elements in an array.
     */
    public static double[] conjunction (double[] first, double[] second)
    {

        double f;
        double s;
        // The result length follows first, so second must be at least as long or an
        // ArrayIndexOutOfBoundsException is thrown.
        double[] res = new double[first.length];

        for (int i = 0; i < first.length; i++)
        {

            f = first[i];
            s = second[i];

            // The element-wise product acts as a logical AND for 0/1 values and keeps fractional
            // weights for other values.
            res[i] = (f * s);
        }

        return res;
    }

    

    /**
     * Carries out a disjunction of two elements in an array.
     */
    public static double[] disjunction (double[] first, double[] second)
    {

        double f;
        double s;
        double[] res = new double[first.length];

        for (int i = 0; i < first.length; i++)
        {

            f = first[i];
            s = second[i];

            // Gives 1.0 when the sum is positive. Negative entries can cancel positive ones.
            if (f + s > 0.0)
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

    

    /**
     * Carries out a conjunction across the rows of a two-dimensional array.
     */
    public static double[] conjunction (double[][] array)
    {

        double andResult;
        // The array must have at least one row, and every row must be at least as long as the
        // first.
        double[] res = new double[array[0].length];

        for (int i = 0; i < array[0].length; i++)
        {

            andResult = 1.0;

            for (int j = 0; j < array.length; j++)
            {

                // A single 0.0 in any row zeroes the column.
                andResult = andResult * array[j][i];
            }

            res[i] = andResult;
        }

        return res;
    }

    

    public static java.util.Date delayTime (java.util.Date startTime,
        int startTimeDelay)
    {
        // startTimeDelay is in minutes. The multiplication is done in int before being added to
        // the long millisecond time.
        return new Date (startTime.getTime() + (startTimeDelay * 60 * 1000));
    }

    

    /**
     * Rounds up the minutes attribute of a Date object to the next multiple
     * of a specified value.
     * 
     * @param start
     *            The date to be rounded.
     * @param precision
     *            Round so the number of minutes is a multiple of this specified
     *            value.
     */
    public static Date roundDate (Date start, int precision)
    {
        Date res = null;
        Calendar cal = new GregorianCalendar();
        cal.setTime (start);
        int minutes = cal.get (Calendar.MINUTE);
        // Always advances to the next multiple, even when the minutes already are one. For
        // example, with precision 15, 10:07 becomes 10:15 and 10:15 becomes 10:30.
        cal.add (Calendar.MINUTE, (precision - (minutes % precision)));
        // Seconds are zeroed after the add. Milliseconds are left as they were.
        cal.set (Calendar.SECOND, 0);
        res = cal.getTime();
        return res;
    }

}
