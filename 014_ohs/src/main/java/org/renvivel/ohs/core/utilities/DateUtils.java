package org.renvivel.ohs.core.utilities;

import java.util.Calendar;
import java.util.Date;

/**
 * A set of static methods, useful in working with java.util.Date objects
 */

public class DateUtils {
  public  static final double MILLISECONDS_IN_A_DAY = 86400000.0f;

  /**
   * Find the elapsed time in hours between 2 dates. If either date is null a
   * IllegalArgumentException is thrown. If the startTime is after the endTime an
   * IllegalArgumentException is thrown.
   * 
   * @param startTime
   *          start time
   * @param endTime
   *          end time
   * @return elapsed time in whole hours
   * @throws IllegalArgumentException
   */
  public static double numHours(Date startTime, Date  endTime){
    if (startTime == null) {
      throw new IllegalArgumentException("Start time is null");
    }
    if (endTime == null) {
      throw new IllegalArgumentException("End time is null");
    }
    if (startTime.after(endTime)) {
      throw new IllegalArgumentException("Start time after end time");
    }

    double hoursDiff  = ((endTime.getTime() - startTime.getTime())/(1000*60*60L));
    return hoursDiff;
  }
  
  /**
   * Get a Date object reflecting the date only. The hourly,
   * minutes and seconds will be set to 0. 
   * @param date the full date,
   * @return the date part only date. Hours,minutes and seconds 
   * are set to zero.
   */
  public static Date getDate(Date date) {
	  Calendar calendar = Calendar.getInstance();
	  calendar.setTime(date);
	  calendar.set(Calendar.HOUR_OF_DAY, 0);
	  calendar.set(Calendar.MINUTE, 0);
	  calendar.set(Calendar.SECOND, 0);
	  return calendar.getTime();
  }
  
  /**
   * Get a Date object reflecting the time only. The 
   * date will be set to the 1/1/1970. 
   * @param date the full date,
   * @return the time part only. The date part 
   * is taken from January 1, 1970, 00:00:00 GMT
   */
  public static Date getTime(Date date) {
	  Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    int hours = calendar.get(Calendar.HOUR_OF_DAY);
    int mins  = calendar.get(Calendar.MINUTE );
    int secs  = calendar.get(Calendar.SECOND);
    calendar.setTime(new Date(0l));  // Default to January 1, 1970, 00:00:00 GMT 
    calendar.set(Calendar.HOUR_OF_DAY,hours);
    calendar.set(Calendar.MINUTE,mins);
    calendar.set(Calendar.SECOND,secs);
	  return calendar.getTime();
}

  /**
   * Find the elapsed time in days between 2 dates. If either date is null a
   * IllegalArgumentException is thrown. The result is negative if the
   * startTime is after the endTime.
   * 
   * @param startTime
   *          start time
   * @param endTime
   *          end time
   * @return elapsed time in days
   * @throws IllegalArgumentException
   */
public static double numDays(Date startTime, Date  endTime){

	double startInMilliseconds;
	double endInMilliseconds;
	double numDays;
	
	
	if (startTime == null) {
		throw new IllegalArgumentException("Start time is null");
	}
	if (endTime == null) {
		throw new IllegalArgumentException("End time is null");
	}
	
	// Convert each of the Dates to a long representing the number of
	// milliseconds since January 1, 1970, 00:00:00 GMT represented by the 
	// Date object.
	
	startInMilliseconds = startTime.getTime();
	endInMilliseconds   = endTime.getTime();

	numDays = (endInMilliseconds - startInMilliseconds)/(MILLISECONDS_IN_A_DAY);
	return numDays;
}
}
