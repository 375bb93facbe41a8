/*
 * Converts between java.util.Date, a long count of seconds whose zero lies STARCAT_TO_UNIX_OFFSET
 * seconds after the Unix epoch, and display text, and maps three-letter month abbreviations to
 * zero-based month numbers. Long-to-text and text-to-long go through the same seconds arithmetic
 * and the shared medium-style formatter. Day-month-year text uses a second, lazily built
 * formatter. Parse failures are logged and turned into 0 or null rather than thrown.
 */
package org.renvivel.ohs.core.utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.renvivel.ohs.core.dbb.client.StarcatDate;

/**
 * This class provides utility functions to convert date objects.
 *
 */

public class DateConverter{

  private static final String rcsid = "$Id: DateConverter.java,v 1.8 2005/06/15 16:50:56 devuser Exp $" ;

    /**
     * Receives warnings from stringToLong and errors from getDateFormatDMY when parsing fails.
     */
    private static org.apache.log4j.Logger stdlog_ = org.apache.log4j.Logger.getLogger(DateConverter.class);

  /**
   * Seconds added to a stored value to get Unix seconds, and subtracted to go back.
   */
  final static long STARCAT_TO_UNIX_OFFSET = 315532800L;

  /**
   * Shared by longToString, stringToLong and dateToString, so text they produce is text
   * stringToLong can read back; the style follows the default locale.
   */
  static DateFormat dateFmtMedium_ = DateFormat.getDateInstance(DateFormat.MEDIUM);
  private final static String DEFAULT_ = "----------";

    private static  String[] MONTHS_LIST =
         {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

    /**
     * Parallel to MONTHS_LIST: entry i is the zero-based month number for MONTHS_LIST[i].
     */
    private static int[] MONTHS_LIST_INT =
         {0,1,2,3,4,5,6,7,8,9,10,11};

    /**
     * Built on first use by getDateFormatDMY and reused afterwards.
     */
    private static DateFormat dateFmt_;


  //----------------------------------------------------------------

  /**
   * Convert an Long into a Date.
   */

  public static Date longToDate(long val) {
    // Shifts to Unix seconds before scaling to milliseconds; val 0 gives 315532800 * 1000 ms.
    long time = ( (val + STARCAT_TO_UNIX_OFFSET) * 1000L);
    Date d = new Date(time);
    return d;
  }

  //----------------------------------------------------------------

  /**
   * Convert a Date into Long.
   */

  public static long dateToLong(Date val) {
    long dateLong = val.getTime();
    // Integer division drops the milliseconds, so 1500 ms becomes 1 s, and
    // dateToLong(longToDate(v)) returns v exactly.
    long unixDate =  dateLong / 1000;
    long time =  unixDate - STARCAT_TO_UNIX_OFFSET;
    return time;
  }


  //----------------------------------------------------------------

    public static String[] getMonths(){

        // Returns the internal array itself, not a copy.
        return MONTHS_LIST;
    }

  /**
   * Convert the long date value into a string.
   * @param date long value representing the date
   * @return String
   */
  public static String longToString(long date){

    String ret = dateFmtMedium_.format(longToDate(date));

    return ret;
  }

  /**
   * Convert the date string into a long.
   * @param value the date string
   * @return long
   */
  //----------------------------------------------------------------
  public static long stringToLong(String value){
        // Stays 0 for null input or text the medium formatter cannot parse.
        long val = 0;
        if (value != null) {
            value = value.trim();
            try{
                Date d = dateFmtMedium_.parse(value);
                long time = (d.getTime() / 1000) - STARCAT_TO_UNIX_OFFSET;
                val = time;
            } catch (java.text.ParseException e){
              // The text "true" or "false" also yields 0, but without a log entry.
              if (value.equals("true") || value.equals("false")) {
                return val;
              }
                stdlog_.   warn("DATE CONV.ERR. while converting " + value, e);
            }
        }

    return val;
  }

    //----------------------------------------------------------------
  public static float  convertStringReqTimeToFloat(String reqTime ){

        String tmp_val = "";
        float time_requested = 0;
        // Without '=', the whole string is used and its last character is dropped, so "12.5h"
        // becomes "12.5".
        int idx = reqTime.indexOf('=');
        if (idx == -1)
            idx = reqTime.length();
        // drop the character just before '=' (or the last one)
        tmp_val = reqTime.substring(0,idx-1);
        // Throws NumberFormatException if the remainder is not a number, including the empty
        // string left by a one-character input.
        Float f = new Float(tmp_val);

        return f.floatValue();
    }

     //----------------------------------------------------------------
    public static String getMonth(int calendarMonth){

        int i = 0;
        String month = "";

        // A negative month passes this check but matches no entry, so it also returns "".
        if(calendarMonth < MONTHS_LIST_INT.length) {

            for (i=0; i < MONTHS_LIST_INT.length; i++){

                // For example, 3 matches index 3 and gives "Apr"; 12 or more gives "".
                if(calendarMonth == MONTHS_LIST_INT[i]){

                    month = MONTHS_LIST[i];
                    break;
                }
            }
        }

        return month;
    }

  //----------------------------------------------------------------
    public static int monthToCalendarMonth(String month){

        int i = 0;
        int calendarMonth = 0;

        for (i=0; i < MONTHS_LIST.length; i++){

            // Matching is exact and case-sensitive; null or an unknown name leaves 0, the same
            // result as "Jan".
            if(MONTHS_LIST[i].equals(month) ){

                calendarMonth = MONTHS_LIST_INT[i];
                break;
            }
        }

        return calendarMonth;
    }

  //----------------------------------------------------------------
    public static String dateToString(Date dateObj){

	// Uses the same formatter as longToString.
	return dateFmtMedium_.format(dateObj);
    }

    public long formatDateToDbValue(String date) {
        StarcatDate catDate = new StarcatDate();
        // The result's string form must be a decimal long, or new Long throws
        // NumberFormatException.
        Object obj = catDate.toDatabaseData(date);
        String s = obj.toString();
        Long longValue = new Long(s);
        long longVal = longValue.longValue();
        return longVal;
    }

    //----------------------------------------------------------------
    public static Date getDateFormatDMY( String date){

        Date d = null;

        if( dateFmt_ == null){
            dateFmt_ = new SimpleDateFormat( "d MMM yy");
        }
        StringBuffer value = new StringBuffer();
        if ( date != null ){
          StringTokenizer tokens = new StringTokenizer( date, " ");
          if ( tokens.countTokens() == 3){
            String day = tokens.nextToken();
            String month = tokens.nextToken();
            String year = tokens.nextToken();

            // Normalises the month token's case so "5 JAN 05" is parsed as "5 Jan 05".
            String start = month.substring(0,1).toUpperCase();
            String end = month.substring(1).toLowerCase();
            value.append(day).append(" ")
                 .append(start).append(end).append(" ")
                 .append(year);
          }
        }

        // Input that is not exactly three space-separated tokens leaves value empty, so parsing
        // fails and null is returned.
        try{

            d = dateFmt_.parse(value.toString());

        } catch (java.text.ParseException e){

            stdlog_.error("DATE CONV.ERR. while converting " + date, e);
        }
        return d;
    }

  //----------------------------------------------------------------
    public static boolean  validateDateFormatDMY(String date){

        boolean result = true;

       // A false result has already been logged as an error by getDateFormatDMY.
       if(getDateFormatDMY(date) == null){

           result = false;
       }

       return result;
   }

  //----------------------------------------------------------------
    public static String[] getLowerCaseMonths(){

        String[] months = getMonths();

        // Builds a new array, so the shared month list keeps its case.
        String[] lowerCaseMonths = new String[months.length];

        for (int i = 0; i < lowerCaseMonths.length; i++){

            lowerCaseMonths[i] = months[i].toLowerCase();
        }

        return lowerCaseMonths;
    }

  
}
