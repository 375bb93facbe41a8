package org.renvivel.ohs.visibility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** <p>This class is used to get the Julian Date.
 * <br>
 * Julian day (JD) numbering chronologically numbers the days since noon UT on
 * Jan 1, 4713 BC. Noon is used so the start of JD is the middle of one
 * astronomical night instead of before or after it. <br>
 * <br>
 * All functions are static</p>
 */
public class JulianDate {

  /** Static calendar instance used by all function calls */
  private static GregorianCalendar gregorianCalendar;
  
  static {
    //Default calendar to GMT.
    TimeZone tz = TimeZone.getTimeZone("UT");
    // Every getJDC call sets and reads this one instance, so calls from several threads must
    // not overlap.
    gregorianCalendar = new GregorianCalendar(tz);
  }

  /** Calculate the Julian Date given
   * hours, minutes, day, month (January 1 = 1), and year
   * @param convDate The date to convert.
   * @param interval Add a time interval to the date in minutes.
   * @param ctr A multiplier for the interval.
   * @return A double for the Julian day.
   */
  public static double getJDC(Date convDate, int interval, int ctr) {
    // The interval is added only when ctr is positive. interval*ctr is in minutes; for example,
    // interval 30 and ctr 4 add two hours.
    gregorianCalendar.setTime(convDate);
    
    //Convolve the calendar with the interval in minutes.
    if (ctr > 0)
      gregorianCalendar.add(Calendar.MINUTE,interval*ctr);

    // Seconds and milliseconds are dropped, so the result resolves whole minutes only.
    int setMinutes = gregorianCalendar.get(Calendar.MINUTE);
    int setHours =  gregorianCalendar.get(Calendar.HOUR_OF_DAY);
    int setDay =  gregorianCalendar.get( Calendar.DAY_OF_MONTH );
    int setMonth =  gregorianCalendar.get( Calendar.MONTH  )+1;
    int setYear =  gregorianCalendar.get( Calendar.YEAR  );
    
    double Hours = setHours + setMinutes/60.;
    double GGG = 1.0;
    // For years up to 1585, GGG is 0, which drops both the century term J1 and the +2 offset.
    if(setYear <= 1585) GGG = 0.0;
    double JD = -1 * Math.floor(7 * (Math.floor((setMonth + 9)/12.0) + setYear) / 4.0);
    double S = 1.0;
    if((setMonth-9)<0) S=-1.0;
    double A = Math.abs(setMonth - 9.0);
    double J1 =  Math.floor(setYear + S * Math.floor(A/7.0));
    J1 = -1 * Math.floor((Math.floor(J1/100.0) + 1) * 3 / 4.0);
    JD = JD + Math.floor((275 * setMonth/9.0)) + setDay + (GGG * J1);
    // Worked example: 1 January 2000 at 12:00 gives 2451544.5 here, plus 0.5 from Hours, for
    // 2451545.0.
    JD = JD + 1721027 + 2 * GGG + 367 * setYear - 0.5;
    JD = JD + (Hours/24.0) ;
    return JD;
  }
  
  /** Calculate the Julian Date given
   * hours, minutes, day, month (January 1 = 1), and year
   * @param convDate The date to convert.
   * @return A double for the Julian day.
   */
  public static double getJDC(Date convDate) {
    return getJDC(convDate, 0, 0);
  }
  
  /**
   * Converts a Julian date to a Java Date.
   * There are more efficient ways to do this, but
   * we need this method infrequantly enough that
   * it will not affect throughput.
   * @param julianDate The Julian date as a double.
   * @return The corresponding Java Date.
   */
  public static Date getDate(double julianDate) {
    Calendar cal = Calendar.getInstance();
    // Calendar months are 0-based, so this is 1 February 2000. Hour and minute keep the current
    // time, which is harmless because only the difference is used.
    cal.set(2000,1,1);
    //getJDC ignores seconds, so the reference date must not carry any.
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    Date refDate = cal.getTime();
    double jdc = JulianDate.getJDC(refDate);
    double daysDifference = julianDate - jdc;
    // The cast truncates toward zero to whole milliseconds. For example, 0.5 days adds 43200000
    // ms.
    long millisecDifference = (long)(daysDifference * 24 * 60 * 60 * 1000); 
    
    Date newDate = new Date(refDate.getTime() + millisecDifference);
    
    return newDate;
  }
    
  /**
   * Convolve a Java date with a minute interval and return
   * a new date representing the interval. 
   * @param convDate The date to convert.
   * @param interval Add a time interval to the date in minutes.
   * @return The date with the corresponding time interval.
   */
  public static Date getJDC(Date convDate, int interval) {
    //Set the time zone to the UT time zone.  
    TimeZone tz = TimeZone.getTimeZone("UT");

    Calendar calendar = new GregorianCalendar(tz);
    calendar.setTime(convDate);

   
    //Add the time interval in minutes.
      calendar.add(Calendar.MINUTE,interval);

    Date newDate = calendar.getTime();
    return newDate;
  }


  public static void main(String args[]){
  }
}
