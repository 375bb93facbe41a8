package org.renvivel.ohs.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Category;

/**
 * This class implements calculation of ESO period for a given date.
 * @see Period#ESO_ORIG
 * @see Period#NUM_PERIODS_YEAR
 * @see Period#MIN_PERIOD
 * @see Period#MAX_PERIOD
 */

public class Period {

  /**Logger for this class
   */
  private static Category stdlog_ = 
      Category.getInstance(Period.class);

  public static final int STARTPERIOD = 60;

  public static final int ADDITIONAL = 10;

  /**
   * Year from which ESO periods are counted.
   */
  public static final int ESO_ORIG = 1968;
  /**
   * Number of ESO periods per year.
   */
  public static final int NUM_PERIODS_YEAR = 2;
  /**Smallest valid period number
   */
  public static final int MIN_PERIOD = 0;
  /**Largest valid period number
   */
  public static final int MAX_PERIOD = 99;


    /**
     * Calculate the current period from the current date in the
     * MET time zone.
     */
  public static int getCurrentPeriod() {

    // Base 64 for the year 2000 in this formula: e.g. June 2005 gives 64 + 10 + 1 = 75.
    int ano = 64;
    Calendar CURENTCAL = Calendar.getInstance(TimeZone.getTimeZone("MET"));
    
    CURENTCAL.setTime(new Date());

    ano += (CURENTCAL.get(Calendar.YEAR)- 2000) * NUM_PERIODS_YEAR;

    // Calendar.MONTH is zero-based, so 10 is November and 4 is May; this differs from periodVal,
    // which switches in April and October.
    if (CURENTCAL.get(Calendar.MONTH) >= 10) {
      ano += 2;
    } else {
      if (CURENTCAL.get(Calendar.MONTH) >= 4) {
        ano += 1;
      }
    }

    return ano;
  }

  /**Return the period of the current date
   */
  public static int getPeriod() {
   return new Period().periodVal(new Date());
  }
    
    
  /**
   * Calculate the period of a date.
   * @param date for which we would like to calculate period
   * @return the period of this date, or MIN_PERIOD if it is
   * outside the range MIN_PERIOD..MAX_PERIOD
   */
  public int  periodVal(Date date) {

    int ano, esoPeriod;

    // Unlike getCurrentPeriod, this uses the default time zone, so dates near a boundary may fall
    // in a different period.
    Calendar cal = Calendar.getInstance();
    
    cal.setTime(date);

    ano = (cal.get(Calendar.YEAR)
          - ESO_ORIG);
    // Two periods per year from 1968: e.g. May 2005 gives (2005-1968)*2 + 1 = 75.
    esoPeriod = ano * NUM_PERIODS_YEAR;

    // periods change in April and October
    if (cal.get(Calendar.MONTH) >= Calendar.OCTOBER) {
      esoPeriod += 2;
    } else if (cal.get(Calendar.MONTH) >= Calendar.APRIL) {
      esoPeriod += 1;
    }

    // Out-of-range dates (before 1968, or from about 2017 on, where the value exceeds 99) map to
    // MIN_PERIOD with a warning, so 0 is ambiguous.
    if (esoPeriod > MAX_PERIOD || esoPeriod < MIN_PERIOD) {
    stdlog_.warn( cal.get(Calendar.YEAR) +
   	 " wrong param date value: ESO periods start in year: " +
   	 ESO_ORIG + 
   	 " and maximum number of periods is " + 
   	 MAX_PERIOD +
   	 " . The current period is set to " + MIN_PERIOD);
      esoPeriod = MIN_PERIOD;
    }
    return esoPeriod;
  }

  public Period() {
  }

  public Period(String s) {
  }
}
