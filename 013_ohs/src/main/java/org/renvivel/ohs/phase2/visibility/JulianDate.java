package org.renvivel.ohs.phase2.visibility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
    Utility Class, only static methods are provided
*/
public class JulianDate
{
    //stdlog
    private static Logger stdlog_ = Logger.getLogger( JulianDate.class );

    /**
	returns the JulianDate relative to the
	first of January 4713 BC Greenwich noon
	The Julian date is a continuous measure of time(days)
	elapsed since the epoch
    */
    public static double getJDC(Date convDate,
                                int interval,
                                int ctr)
    {
      double JD;
      double Hours;
      double GGG;
      double A,S,J1;

      // Use UTC for the calendar
      TimeZone tz = TimeZone.getTimeZone("UT");

      Calendar calendar = new GregorianCalendar(tz);
      calendar.setTime(convDate);

	  // Shifts by interval*ctr minutes only when ctr is positive; interval 10 with ctr 3 adds 30
	  // minutes.
	  if (ctr>0) calendar.add(Calendar.MINUTE,interval*ctr);



      // UTdate = MJD + 2400000.5
      int setMinutes = calendar.get(Calendar.MINUTE);
      int setHours = calendar.get(Calendar.HOUR_OF_DAY);
      int setDay = calendar.get(Calendar.DAY_OF_MONTH);
      int setMonth = calendar.get(Calendar.MONTH) + 1;
      int setYear = calendar.get(Calendar.YEAR);
      calendar.get(Calendar.SECOND);

       // Seconds and milliseconds are left out, so the result has one-minute resolution.
       Hours = setHours + ((double)setMinutes/60);

        GGG = 1;                 // Flags
        // GGG = 0 drops the century term J1 and the +2 offset for years up to 1585.
        if (setYear <=1585) GGG = 0;

        JD =  -1*Math.floor(7.0 * (Math.floor((setMonth + 9.0)/12.0) + setYear)/4.0);

        S=1;
        if ((setMonth - 9.0)<0) S=-1;
        A= Math.abs(setMonth - 9.0); 
        J1= Math.floor(setYear + (S * Math.floor(A/7.0)));
        J1= -1 * (Math.floor((Math.floor(J1/100) + 1) * 3/4));

        // For 2000-01-01 12:00 UT: -3500 + 30 + 1 - 15 + 1721027 + 2 + 734000 - 0.5 + 0.5 =
        // 2451545.0.
        JD = JD + (Math.floor(275.0 * setMonth/9.0)) + setDay + (GGG*J1);
        JD = JD + 1721027.0 + 2 * GGG + 367.0 * setYear - 0.5;
        JD=JD + (Hours/24) ;	//Add UT time of day to the Julian Day

	return JD;
    }

	public static double getJDC(Date convDate)
	{
	  return getJDC(convDate,0,0);				
	}

	/**
	 * Returns the shifted Date, not a Julian date; interval may be negative.
	 */
	public static Date getJDC(Date convDate,
                                int interval)
    {
      // Use UTC for the calendar
      TimeZone tz = TimeZone.getTimeZone("UT");

      Calendar calendar = new GregorianCalendar(tz);
      calendar.setTime(convDate);

	  calendar.add(Calendar.MINUTE,interval);
      Date newDate = calendar.getTime();

      return newDate;
    }


	public static void main (String[] args) 
	{ 
	} 
}
