package org.renvivel.ohs.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Category;

/**
 * Class to calculate the current observing period
 */
public class Period {

   private static Category _stdlog =
   Category.getInstance(Period.class);

   /**
    * start observing period
    */
   public static final int STARTPERIOD = 60;
   /**
    * additional iteration over the period limit
    */
   public static final int ADDITIONAL = 10;
   /**
    * eso roots of the main time period. Every two period there is a new year.
    */
   public static final int ESO_ORIG = 1968;
   /**
    * number of periods in a year
    */
   public static final int NUM_PERIODS_YEAR = 2;
   /**
    * Minimum acceptable period
    */
   public static final int MIN_PERIOD = 0;
   /**
    * Maximum acceptable period
    */
   public static final int MAX_PERIOD = 99;

   /**
    * default time zone
    */
   String tz_;


   /**
    * Constructor when setting MET_zone
    */
   public Period() {
      // getPeriod relies on this default zone.
      tz_ = "MET";
   }

   /**
    * The main constructor, given the timezone
    */
   public Period(String timezone) {
      tz_ = timezone;
   }

   /**
    * Return current observing period
    */
   public static int getCurrentPeriod() {
      // Get the current time in the MET zone
      Calendar cal_ = Calendar.getInstance(TimeZone.getTimeZone("MET"));
      cal_.setTime(new Date());
      // Always uses MET, whatever zone an instance holds.
      int period = (cal_.get(Calendar.YEAR) - 2000) * NUM_PERIODS_YEAR + 64;
      //   the year 2000 corresponds to period 64
      if (cal_.get(Calendar.MONTH) >= 10)
         period += 2;
      else if (cal_.get(Calendar.MONTH) >= 4)
         period += 1;
      return period;
   }

   /**
    * Return introspected observing period
    */
   public static int getPeriod() {
      Period p = new Period();
      Date today = new Date();
      return p.periodVal(today);
   }

   /**
    * Maps a date to observing period; return 0 if something wrong.
    * Periods outside MIN_PERIOD..MAX_PERIOD are logged and mapped to
    * MIN_PERIOD.
    */
   public int periodVal(Date date) {
      // An unknown zone id makes TimeZone.getTimeZone fall back to GMT.
      Calendar cal_ = Calendar.getInstance(TimeZone.getTimeZone(tz_));
      cal_.setTime(date);
      int period = 0;
      period = (cal_.get(Calendar.YEAR) - ESO_ORIG) * NUM_PERIODS_YEAR;
      // Calendar.MONTH is zero-based: 4 is May, 10 is November. Example: June 2000 gives (2000 -
      // 1968) * 2 + 1 = 65.
      if (cal_.get(Calendar.MONTH) >= 10)
         period += 2;
      else if (cal_.get(Calendar.MONTH) >= 4)
         period += 1;
      // Results outside 0..99, such as years before ESO_ORIG, are logged and mapped to 0, so 0
      // also signals a bad date.
      if (period > MAX_PERIOD || period < MIN_PERIOD) {
         _stdlog.warn(cal_.get(Calendar.YEAR) + " wrong param date value: ESO periods start in year "
                      + ESO_ORIG + " and maximum number of periods are "
                      + MAX_PERIOD + " . The current period is set to "
                      + MIN_PERIOD);
         period = MIN_PERIOD;
      }
      return period;
   }
}
