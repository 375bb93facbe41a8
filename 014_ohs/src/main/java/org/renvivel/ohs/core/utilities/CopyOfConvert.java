package org.renvivel.ohs.core.utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 Convert between different representations of angular measure and spatial
 coordinates.
 */
public class CopyOfConvert {

    /*	 Convert between seconds, millisecs,arcsec,arcminutes,degrees,radians*/

    protected static final Logger LOG = Logger.getLogger(CopyOfConvert.class);
    private static final String COLON = ":";
    private static final int FIRST_DAY_MONTH = 1;//the first day of month is 1
    private static final String MONTHS_LIST[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static int MONTHS_LIST_INT[] = {Calendar.JANUARY, Calendar.FEBRUARY, Calendar.MARCH, Calendar.APRIL, Calendar.MAY, Calendar.JUNE, Calendar.JULY, Calendar.AUGUST, Calendar.SEPTEMBER, Calendar.OCTOBER, Calendar.NOVEMBER, Calendar.DECEMBER};
    public static final double MILLARC_HRMMSS = 7.272205216643e-8;
    public static final double MILLARC_MMSS = 206265.0;
    public static final double MILLARCSEC_TO_RADIAN = 2.06265E08;
    /**
     place latitude (radians)
     */
    public static double PLAT = -0.429802;
    /**
     place longitude (radians)
     */
    public static double PLONG = 1.228768;
    /**
     LST DR window duration
     */
    public final static int DURATION = 12;
    /**
     display time on local sidereal time (LST)
     */
    public static final String ST_TIME_FORMAT = "HH:mm";
    public static final String DAY_TIME_FORMAT = "DDD'd':HH'h'";
    /**
     FIXED INTEGER VALUES
     */
    public static final int SEC_PER_MINUTE = 60;
    public static final int SEC_PER_HOUR = SEC_PER_MINUTE * SEC_PER_MINUTE;//3600
    public static final int SEC_PER_DAY = SEC_PER_HOUR * 24;
    public static final int MILLIARCSEC_PER_DEGREE = 60 * 60 * 1000; //( 60sec * 60 min * 1000 milliarcsecs)//3600000
    public static final int MILLISECS_PER_SEC = 1000;
    public static final int MILLISECS_PER_MINUTE = MILLISECS_PER_SEC * SEC_PER_MINUTE;
    public static final int MILLISECS_PER_HOUR = MILLISECS_PER_SEC * SEC_PER_HOUR;
    public static final int MILLISECS_PER_DAY = MILLISECS_PER_SEC * SEC_PER_DAY;
    public static final int MILLISECS_PER_UNIT = MILLIARCSEC_PER_DEGREE;//3600000
    public static final int DECIMAL_PLACES_ACCURACY = 3;  // accuracy to milliseconds = 3 places after decimal point.
    public static final int MAX_MILLISECS_RA = 24 * 60 * 60 * MILLISECS_PER_SEC; // 24 * 60 * 60 * 1000 = 86400000
    /**
     * 315532800 = 3652 days × 86400 s, so Starcat 0 is Unix second 315532800.
     */
    static final long STARCAT_TO_UNIX_OFFSET = 315532800; // offset in seconds between the Unix epoch and the Starcat epoch
    public static final int MAX_MILLIARCSECS_DEC = 90 * MILLISECS_PER_UNIT; // 90 * 3600000 = 324000000
    public static final int EXECTIME_MAX = 60 * 60 * 24 - 1;//Maximum EXECTIME will be 23:59:59 HH:MM:SS
    public static final int EXECTIME_ERR = -EXECTIME_MAX;//Erroneous EXECTIME will be -23:59:59 HH:MM:SS
    public static final String EXECTIME_ERR_STRING = "-23:59:59.000";
    public static final long TIME_MAX = 2147483648L;//maximum time
    public static final int SECTOARCSEC = 15;   // 15 arcsecs per sec
    /**
     * 1296000000 still fits an int, whose maximum is 2147483647.
     */
    public static final int MAX_MILLIARCSECS_RA = MAX_MILLISECS_RA * SECTOARCSEC;//1296000000 // 15 arcsecs per sec
    public static final long ENDTIME_MAX = Integer.MAX_VALUE;//EndTime will not be greater than MAX value of int Integer...
    /**
     * standard iso date format
     */
    public static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * short date format.This will be used to display date format on GUI
     */
    private static final String D_MMM_YY_DATE_FORMAT = "d MMM yy";

    public static final SimpleDateFormat ISO_SIMPLE_DATE_FORMAT =
            new SimpleDateFormat(ISO_DATE_FORMAT);
    private static final DateFormat SIMPLE_DATE_FORMAT =
            DateFormat.getDateInstance(DateFormat.MEDIUM);
    private static final DateFormat SIMPLE_DATE_TIME_FORMAT =
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    public static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat(D_MMM_YY_DATE_FORMAT);
    // database format of a date
    public static final String DB_DATE_FORMAT = "MM-dd-yyyy";
    public static final String DURATION_FORMAT = "d'T'HH:mm:ss";
    public static final String DURATION_HOURS = "HH:mm:ss";
    public static final String DURATION_DAYS = "d";

    static {
        // These shared formats read and write GMT. The formats created per call below
        // (dateToDBDate, longToHHSS, longToDDHHSS) use the JVM default zone instead.
        ISO_SIMPLE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        SIMPLE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        SIMPLE_DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        SHORT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static String[] getMonths() {
        // The clone keeps callers from changing MONTHS_LIST.
        String monthList[] = MONTHS_LIST.clone();
        return monthList;
    }

    /**
     * Get number of days in the month
     * The given month is calendar month ranging from 0 to 11
     **/
    public static int getDays(int month, int year) {
        // month is zero based, so getDays(1, 2000) is 29.
        Calendar cal = new GregorianCalendar(year, month, FIRST_DAY_MONTH);
        int days = cal.getActualMaximum(Calendar.DATE);
        return days;
    }

    /**
     * Add days to the given date
     **/
    public static Date addDays(Date date, int days) {
        // Uses the default time zone, so adding days keeps the wall-clock time across
        // daylight-saving changes. Negative days move backward.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();

    }

    /**
     * Convert calendar month int values (From 0-->11)
     * into the months string ("Jan"....."Dec")
     **/
    public static String getMonth(int calendarMonth) {
        String month = "";
        // Values outside 0 to 11, negatives included, return "".
        if (calendarMonth < MONTHS_LIST_INT.length) {
            for (int i = 0; i < MONTHS_LIST_INT.length; i++) {
                if (calendarMonth == MONTHS_LIST_INT[i]) {
                    month = MONTHS_LIST[i];
                    break;
                }
            }
        }
        return month;
    }

    // validates dd-mm-yyyy date format strings 
    public static boolean validateDateFormatDMY(String date) {
        boolean result = true;
        try {
            getDateFormatDMY(date);
        }
        catch (IllegalArgumentException e) {
            result = false;
        }
        return result;
    }

    /**
     * Convert  months string ("Jan"....."Dec")
     * into calendar month int values (From 0-->11)
     */
    public static int monthToCalendarMonth(String month) {
        int calendarMonth = 0;
        for (int i = 0; i < MONTHS_LIST.length; i++) {
            if (MONTHS_LIST[i].equals(month)) {
                calendarMonth = MONTHS_LIST_INT[i];
                break;
            }
        }
        // Unknown or differently cased names return 0, the same as "Jan".
        return calendarMonth;
    }

    /**
     * Return a string of hours and minutes from seconds as follows :-
     * + "hours" hours "minutes" minutes.
     * E.g. "3 hours 4 minutes."
     */
    public static String hoursMinutesFromSeconds(int seconds) {
        int hoursLeft = seconds / SEC_PER_HOUR;
        // Leftover seconds are dropped: 3725 gives "1 hours 2 minutes.".
        int minutesLeft = (seconds - (hoursLeft * SEC_PER_HOUR)) / SEC_PER_MINUTE;
        if (hoursLeft > 0) {
            return hoursLeft + " hours " + minutesLeft + " minutes.";
        } else {
            return minutesLeft + " minutes.";
        }
    }

    /**
     * Return a string of hours and minutes from seconds as follows :-
     * + "hours" : "minutes"
     * E.g. "3:4"
     */
    public static String hoursMinutesFromSecondsShort(int seconds) {
        int hoursLeft = seconds / SEC_PER_HOUR;
        int minutesLeft = (seconds - (hoursLeft * SEC_PER_HOUR)) / SEC_PER_MINUTE;
        if (hoursLeft > 0) {
            // Minutes are not zero padded: 3840 gives "1:4".
            return hoursLeft + ":" + minutesLeft;
        } else {
            return "0:" + minutesLeft;
        }
    }

    /**
     * Return a String[] of months in lower case
     *
     * @return String[] of months in lower case
     */
    public static String[] getLowerCaseMonths() {
        String[] months = getMonths();
        String[] lowerCaseMonths = new String[months.length];
        for (int i = 0; i < lowerCaseMonths.length; i++) {
            lowerCaseMonths[i] = months[i].toLowerCase();

        }
        return lowerCaseMonths;
    }

    /**
     * Get the current time in seconds from Unix epoch
     */
    public static long getCurrentTime() {
        // Integer division drops the milliseconds.
        long result = System.currentTimeMillis() / 1000;
        return result;
    }

    /**
     * convert HH:MM format to seconds
     *
     * @param hh_mm
     * @return seconds
     */
    public static int convertHHMMTOSeconds(String hh_mm) throws NumberFormatException {
        String[] array = hh_mm.split(":");
        int minutes;
        int hours;
        String errorMessage = "Invalid format: should be HH:MM, not '" + hh_mm + "'";
        // "02:30" gives 9000. Each field may have at most two characters, and hours are not range
        // checked, so "99:59" gives 359940.
        if (array != null && array.length == 2) {
            if ((array[0].length() > 2) || (array[1].length() > 2)) {
                throw new NumberFormatException(errorMessage);
            } else {
                try {
                    hours = Integer.valueOf(array[0]);
                    minutes = Integer.valueOf(array[1]);
                } catch (NumberFormatException e) {
                    throw new NumberFormatException(errorMessage);
                } catch (IndexOutOfBoundsException e) {
                    throw new NumberFormatException(errorMessage);
                }
                if (minutes > 59) {
                    String msg = "Invalid format: MM should be <= 60";
                    throw new NumberFormatException(msg);
                } else {
                    int seconds = ((hours * SEC_PER_HOUR) + (minutes * SEC_PER_MINUTE));
                    return seconds;
                }
            }
        } else {
            throw new NumberFormatException(errorMessage);
        }
    }

    /**
     * The format for time follows the ISO 8601 standard <br>
     * `HH:MM:SS.mmmm' <br>
     * All values are expressed in Sidereal Time. Leading zeros required for
     * HH, MM, SS. <br>
     * Values:<br>
     * HH (hours) range [00,24] <br>
     * MM (minutes) range [00,60] <br>
     * SS.mmmm (decimal seconds) range [00,60] <br>
     * @param time HH:MM:SS.mmmm format time.
     * @return  Total time in milliseconds.
     * @throws IllegalArgumentException  if syntax error or value out of bounds.
     */
    public static int HHMMSSToMillisec(String time)
            throws IllegalArgumentException {
        // checkBoundsHHMMSS rejects any '-' sign and hours, minutes or seconds of 24, 60 and 60 or
        // more.
        return stringToMilli___sec(time, true, false);
    }

    /**
     * The format for time follows the ISO 8601 standard <br>
     * `HH:MM:SS.mmmm' <br>
     * All values are expressed in Sidereal Time. Leading zeros required for
     * HH, MM, SS. <br>
     * Values:<br>
     * HH (hours) range [00,24] <br>
     * MM (minutes) range [00,60] <br>
     * SS.mmmm (decimal seconds) range [00,60] <br>
     * @param time HH:MM:SS.mmmm format time.
     * @return  Total milli arc sec.
     * @throws IllegalArgumentException  if syntax error or value out of bounds.
     */
    public static int HHMMSSToMilliarcsec(String time)
            throws IllegalArgumentException {
        // The product fits an int: the largest accepted value, 86399999 ms, gives 1295999985
        // milliarcsec.
        return HHMMSSToMillisec(time) * SECTOARCSEC;
    }

    /**
     * Always bounds-checked as hours, with seconds cut to 3 decimals first. "01:00:00.0009" gives
     * 3600000 ms and 54000000 milliarcsec.
     */
    public static int HHMMSSToMilliarcsecForReceiverWriter(String time)
            throws IllegalArgumentException {

        double coordComponents[] = parseCoordString(time);

        int sign = (int) coordComponents[0];
        double units = coordComponents[1];
        double minutes = coordComponents[2];
        double seconds = coordComponents[3];
        int decPlaces = 3;
        seconds = trunc(seconds, decPlaces);
        checkBoundsHHMMSS(sign, units, minutes, seconds);
        double result;

        result = (sign * ((units * 3600000) + (minutes * 60000) + (seconds * 1000)));
        int stringToMillis = (int) Math.floor(result);

        return stringToMillis * SECTOARCSEC;
    }

    /**
     * The format for time follows the ISO 8601 standard <br>
     * `HH:MM:SS.mmmm' <br>
     * All values are expressed in Sidereal Time. Leading zeros required for
     * HH, MM, SS. <br>
     * Values:<br>
     * HH (hours) range [00,24] <br>
     * MM (minutes) range [00,60] <br>
     * SS.mmmm (decimal seconds) range [00,60] <br>
     * @param time HH:MM:SS.mmmm format time.
     * @return  Total time in seconds.
     * @throws IllegalArgumentException  if syntax error.
     */
    public static int HHMMSSToSec(String time) throws IllegalArgumentException {

        // We use the noCheck flag here since we don't want a time of 00:00:60
        // to be rejected, but the result is accurate 00:01:00 .
        int newValue = stringToMilli___sec(time, false, true);
        // The value is already rounded down to the next second,
        // but we must divide by 1000

        return newValue / 1000;
    }

    /** <em>"DDMMSS" format</em>. Arcminutes and arcseconds are
     *    zero padded in both notations. Should be used for displaying
     *    declinations.
     *
     * The format for angles follows the ISO 8601 standard
     * (+/-)`DD:MM:SS.ss'
     * Values:
     *   DD (Degrees): -90 to 90, leading zeros are is optional
     *   MM (Arc Minutes): 0 to 60, leading zeros are is optional
     *   SS (Arc Seconds): 0 to 60, decimal (to 2 places)
     *  With the exception of seconds, leading zeros are not required for values.
     *
     *  These values
     *  are converted to milliarcsec.
     * @param time the value to convert
     */
    public static int DDMMSSToMilliarcsec(String time)
            throws IllegalArgumentException {

        // A sign is allowed and degrees may reach 90, so "-12:30:00" gives -(43200000 + 1800000) =
        // -45000000.
        return stringToMilli___sec(time, false, false);
    }

    /**
     * Convert a sexagesimal string to milliseconds.
     * For arcsecs, each unit represents a degree.
     * For time, each unit represents an hour.
     *
     * @param value the string to convert
     * @param hours true to check the bounds as hours, false as degrees
     * @param noCheck true to skip the bounds check
     * @return the value
     * @throws IllegalArgumentException if syntax error or value out of bounds
     */
    private static int stringToMilli___sec(String value, boolean hours, boolean noCheck)
            throws IllegalArgumentException {
        double coordComponents[] = parseCoordString(value);

        int sign = (int) coordComponents[0];
        double units = coordComponents[1];
        double minutes = coordComponents[2];
        double seconds = coordComponents[3];
        int decPlaces = 5;
        // Seconds are cut, not rounded, to 5 decimals before the range check, so 59.999999 becomes
        // 59.99999 and still passes the < 60 test.
        seconds = trunc(seconds, decPlaces);
        if (!noCheck) {
            if (hours) {
                checkBoundsHHMMSS(sign, units, minutes, seconds);
            } else {
                checkBoundsDDMMSS(sign, units, minutes, seconds);
            }
        }

        // This value is the total number of milliseconds.
        double result =
                (sign * (units * MILLISECS_PER_UNIT +
                minutes * MILLISECS_PER_MINUTE +
                seconds * MILLISECS_PER_SEC));
        // MILLISECS_PER_UNIT (3600000) is both milliseconds per hour and milliarcsec per degree.
        // "12:30:15.5" gives 43200000 + 1800000 + 15500 = 45015500. Math.floor moves fractional
        // milliseconds toward negative infinity, so -0.5 becomes -1.
        return (int) Math.floor(result);
    }

    /**
     * Splits a sexagesimal string into {sign (+1 or -1), units, minutes, seconds}. Fields not
     * present stay 0, and the caller decides whether units are hours or degrees. Leading and
     * trailing whitespace is trimmed first.
     */
    static double[] parseCoordString(String coords)
            throws IllegalArgumentException {
        // All four patterns are compiled together on first use; CRE_ONE being null stands for all
        // of them.
        if (CRE_ONE == null) {
            initializeCoordinateRegexps();
        }
        coords = coords.trim();
        double ret[] = new double[4];
        Matcher matcher;

        final int subgrSIGN = 1;
        final int subgrFIRST = 2;
        final int subgrNOSEP = 3;
        final int subgrSECOND = 4;
        final int subgrTHIRD = 6;

        // No separators (DDMMSS.SSS).

        matcher = CRE_NOSEPARATORS.matcher(coords);
        if (matcher.matches()) {
            int start = matcher.start(subgrSIGN);
            int end = matcher.end(subgrSIGN);
            String subgroup = coords.substring(start, end);
            ret[0] = subgroup.equals("-") ? -1 : 1;  // sign

            start = matcher.start(subgrNOSEP);
            end = matcher.end(subgrNOSEP);
            subgroup = coords.substring(start, end);
            // A five-digit integer part has a one-digit first field. The leading zero added below
            // makes "15403.12" split as 01, 54 and 03.12, the same as "015403.12".
            boolean isLength5 = subgroup.length() == 5;

            start = matcher.start(subgrFIRST);
            end = matcher.end(subgrFIRST);
            subgroup = coords.substring(start, end);

            if (isLength5) {
                // Pad with zero.
                StringBuffer sb = new StringBuffer();
                sb.append("0").append(subgroup);
                subgroup = sb.toString();
            }

            int l = subgroup.length();
            String uu = subgroup.substring(0, 2);
            String mm = subgroup.substring(2, 4);
            // For "155403.12" this gives units "15", minutes "54" and seconds "03.12", which is
            // 3.12.
            String ss = subgroup.substring(4, l);

            ret[1] = Integer.valueOf(uu).doubleValue();
            ret[2] = Integer.valueOf(mm).doubleValue();
            ret[3] = Double.valueOf(ss);

            return ret;
        }

        // One real number.

        matcher = CRE_ONE.matcher(coords);
        if (matcher.matches()) {
            int start = matcher.start(1);
            int end = matcher.end(1);
            String subgroup = coords.substring(start, end);
            ret[0] = subgroup.equals("-") ? -1 : 1;  // sign

            start = matcher.start(2);
            end = matcher.end(2);
            subgroup = coords.substring(start, end);
            // Only the units field is set, so "-1.5" gives {-1, 1.5, 0, 0}; callers scale that to
            // -5400000.
            ret[1] = Double.valueOf(subgroup);
            return ret;
        }

        // One integer and one real number.

        matcher = CRE_TWO.matcher(coords);
        if (matcher.matches()) {
            int start = matcher.start(1);
            int end = matcher.end(1);
            String subgroup = coords.substring(start, end);
            ret[0] = subgroup.equals("-") ? -1 : 1;  // sign

            start = matcher.start(2);
            end = matcher.end(2);
            subgroup = coords.substring(start, end);
            // Group 2 is the integer units and group 3 the separator, so "12:30.5" gives {1, 12,
            // 30.5, 0}.
            ret[1] = Integer.valueOf(subgroup).doubleValue();

            start = matcher.start(4);
            end = matcher.end(4);
            subgroup = coords.substring(start, end);
            ret[2] = Double.valueOf(subgroup);

            return ret;
        }

        // Two integers and one real number.
        matcher = CRE_THREE.matcher(coords);
        if (matcher.matches()) {
            int start = matcher.start(1);
            int end = matcher.end(1);
            String subgroup = coords.substring(start, end);
            ret[0] = subgroup.equals("-") ? -1 : 1;  // sign

            start = matcher.start(2);
            end = matcher.end(2);
            subgroup = coords.substring(start, end);
            ret[1] = Integer.valueOf(subgroup).doubleValue();

            start = matcher.start(4);
            end = matcher.end(4);
            subgroup = coords.substring(start, end);
            ret[2] = Integer.valueOf(subgroup).doubleValue();

            start = matcher.start(6);
            end = matcher.end(6);
            subgroup = coords.substring(start, end);
            // Groups 3 and 5 are separators; group 6 is the real seconds field.
            ret[3] = Double.valueOf(subgroup);

            return ret;
        }

        throw new IllegalArgumentException(
                "Invalid coordinate syntax \"" + coords + "\"");
    }

    /**
     * Convert milli arcsec to HHMMSS format
     *
     * @param value the value to convert
     *  +/- milli arcsec
     * @return "HHMMSS.sss"
     */
    public static String milliarcsecToHHMMSSNoColon(long value)
            throws IllegalArgumentException {
        // milli arc sec / 15 = millisecs.
        long milliSecs = value / 15;
        // Integer division by 15 truncates toward zero before the right ascension bounds check.
        return milli___secToString(milliSecs, true, false, false);
    }

    /**
     * milliseconds to HH:MM:SS.sss
     *
     * @param value milliseconds
     * @see #milli___secToString
     */
    public static String millisecToHHMMSS(long value)
            throws IllegalArgumentException {
        return milli___secToString(value, true, false, true);
    }

    /**
     * <b>[<em>HH:MM:SS</em> format]</b>  Same as {@link #millisecToHHMMSS(long)} with
     * no checks for out-of-bounds values. Use with caution.
     *
     * @param value the milliseconds value
     *
     * @return HH:MM:SS.sss format
     * @throws IllegalArgumentException
     *
     * @see #milli___secToString
     */
    public static String millisecToHHMMSNoCheck(long value)
            throws IllegalArgumentException {
        return milli___secToString(value, true, true, true);
    }

    /**
     * Convert seconds to HH:MM:SS.sss format, without bounds check.
     *
     * @param value seconds
     * @see #secToHHMMSS(long)
     */
    public static String secToHHMMSS(int value)
            throws IllegalArgumentException {
        // The cast selects the long overload; without it this call would resolve back to
        // secToHHMMSS(int) and recurse until the stack overflows.
        return secToHHMMSS((long) value);
    }

    /**
     * Milli arc seconds to format HH:MM:SS.sss
     *
     * @param value milli arc seconds
     * @return HH:MM:SS.sss where sss = milliseconds
     */
    public static String milliarcsecToHHMMSS(long value)
            throws IllegalArgumentException {
        // Dividing by 15 truncates toward zero, so 14 milliarcsec formats as zero milliseconds. A
        // failure is rethrown with the original milliarcsec value.
        try {
            // 15 milliarcsecs = one millisec
            String ret = millisecToHHMMSS(value / 15);
            return ret;
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid milliarcsec value: "
                    + value, e);
        }
    }

    /**
     * From radians to HH:MM:SS format
     *
     * @param value angle in radians
     * @return HH:MM:SS
     */
    public static String radiansToHHMMSS(double value)
            throws IllegalArgumentException {
        try {
            long milliarcsecs = radiansToMilliarcsecs(value);
            String ret = milliarcsecToHHMMSS(milliarcsecs);
            // Drop the fractional part of the seconds
            int indexOfStartDecimal = ret.indexOf('.');
            // milli___secToString always writes a '.', so this cuts off the milliseconds and
            // leaves, for example, " 12:00:00" with its leading sign character.
            if (indexOfStartDecimal > 0) {
                ret = ret.substring(0, indexOfStartDecimal);
            }
            return ret;
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid radians value: "
                    + value, e);
        }
    }

    /**
     * Convert milliseconds to formated String
     *
     * @param value in milliseconds
     * @return HHMMSS.sss
     */
    public static String millisecToHHMMSSNoColon(long value)
            throws IllegalArgumentException {
        return milli___secToString(value, true, false, false);
    }

    public static String secToHHMMSS(long value)
            throws IllegalArgumentException {
        long millisecs = value * MILLISECS_PER_SEC;
        // With noCheck set the hours flag is never consulted. The seconds are scaled in long
        // arithmetic, so 3661 gives " 01:01:01.000".
        return milli___secToString(millisecs, false, true, true);
    }

    /**
     * converts milliarcsec to Degree, arcminutes, arcSec (DDMMSS) format
     *
     * @param value of milliarcsec
     * @return DD:MM:SS.sss
     */
    public static String milliarcsecToDDMMSS(long value)
            throws IllegalArgumentException {
        return milli___secToString(value, false, false, true);
    }

    /**
     * Same as {@link #milliarcsecToDDMMSS(long)} with exception that
     * no colon character is inserted between the different values, i.e. DDMMSS
     * instead of DD:MM:SS
     *
     * @param value milli-arcsecs of degrees to give DD MM SS
     * as the string.
     * @return "DDMMSS.sss"
     * @see #milliarcsecToDDMMSS(long)
     */
    public static String milliarcsecToDDMMSSNoColon(long value)
            throws IllegalArgumentException {
        return milli___secToString(value, false, false, false);

    }

    /**
     * Convert millisecs or milli arc seconds to hh:mm:ss.sss
     *
     * @param originalValue millisecs or milli arc seconds
     * @param hours true for hours (right ascension), false for degrees (declination)
     * @param noCheck true to skip the bounds check
     * @param useColons true to separate the values with colons
     * @return HH:MM:SS.mmm
     * @see #milliarcsecToHHMMSSNoColon( long )
     */
    private static String milli___secToString(
            long originalValue,
            boolean hours,
            boolean noCheck,
            boolean useColons)
            throws IllegalArgumentException {

        long millisecValue = originalValue; // For clarity

        if (!noCheck) {
            // While this value will always be valid declination,
            // it might not be valid right ascension, and vice versa.
            // Only the important bound in each case is checked.

            if (hours) {	// Check right ascension bounds.

                // With hours set the value is milliseconds and must lie in [0, 86400000).
                if (!isValidRA((int) millisecValue)) {
                    throw new IllegalArgumentException(
                            "Invalid right ascension value: " + millisecValue);
                }
            } else {	// Check declination bounds.

                // With hours unset the value is milliarcsec and must lie in (-324000000,
                // 324000000].
                if (!isValidDec((int) millisecValue)) {
                    throw new IllegalArgumentException(
                            "Invalid declination value: " + millisecValue);
                }
            }

        }

        char sign = ' ';

        // Negative values are formatted by magnitude with a '-' prefix. Other values get a leading
        // space instead, so both have the same width.
        if (millisecValue < 0) {
            sign = '-';
            millisecValue = -millisecValue;
        }

        // 45015500 gives units 12 with remainder 1815500, then minutes 30 with remainder 15500,
        // formatted as " 12:30:15.500".
        long units = millisecValue / MILLISECS_PER_UNIT;
        millisecValue -= units * MILLISECS_PER_UNIT;

        long minutes = millisecValue / MILLISECS_PER_MINUTE;
        millisecValue -= minutes * MILLISECS_PER_MINUTE;


        StringBuilder result = new StringBuilder();
        if (useColons) {
            result.append(sign);
            result.append(TextUtils.zeroPadded(2, units));
            result.append(':');
            result.append(TextUtils.zeroPadded(2, minutes));
            result.append(':');
        } else {
            result.append(sign);
            result.append(TextUtils.zeroPadded(2, units));
            result.append(TextUtils.zeroPadded(2, minutes));

        }

        // seconds
        result.append(TextUtils.zeroPadded(2, (millisecValue / 1000)));
        // milliseconds
        result.append(DOT);
        // The remainder below 1000 is padded to three digits, so 5 ms is written "005".
        result.append(TextUtils.zeroPadded(3, millisecValue % 1000));

        return result.toString();
    }

    public static boolean isValidRA(long ra) {
        // Valid right ascension in milliseconds is 0 to 86399999.
        if (ra < 0 || ra >= MAX_MILLISECS_RA) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isValidDec(long dec) {
        // The lower limit is exclusive and the upper one inclusive: -324000000 fails, 324000000
        // passes.
        if (dec <= -MAX_MILLIARCSECS_DEC || dec > MAX_MILLIARCSECS_DEC) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check that the numeric arguments are within the acceptible range
     * for HHMMSS values.  Throws IllegalArgumentException if the arguments
     * are not acceptable.
     *
     * @param sign should be +1 (-1 is not allowed)
     * @param hours should be below 24.0
     * @param minutes should below 60.0
     * @param seconds should be below 60.0
     */
    static void checkBoundsHHMMSS(int sign, double hours,
            double minutes, double seconds)
            throws IllegalArgumentException {
        String illegal = "Illegal HHMMSS value: ";

        // Any '-' prefix is rejected, even on "-00:00:00". Hours must be strictly below 24, so
        // "24:00:00" fails.
        if (sign != 1) {	// HHMMSS value less than zero.
            throw new IllegalArgumentException(
                    "Illegal HHMMSS value: negative values are not allowed");
        }
        if (hours >= 24.0) {
            throw new IllegalArgumentException(
                    "Illegal HHMMSS value: hours should be < 24");
        }
        if (minutes >= 60.0) {
            throw new IllegalArgumentException(
                    "Illegal HHMMSS value: minutes should be < 60");
        }
        if (seconds >= 60.0) {
            throw new IllegalArgumentException(
                    "Illegal HHMMSS value: seconds should be < 60");
        }
    }

    static void checkBoundsDDMMSS(int sign, double degrees,
            double arcminutes, double arcseconds)
            throws IllegalArgumentException {
        String illegal = "Illegal HHMMSS value: ";

        // Parsed degrees are never negative, since the sign is kept apart; -90 arrives as sign -1
        // with degrees 90.
        if (sign != -1 && sign != 1) {
            throw new IllegalArgumentException(
                    "Illegal HHMMSS value: 'sign' should be +1 or -1");
        }
        if (degrees > 90.0) {
            throw new IllegalArgumentException(
                    "Illegal HHMMSS value: degrees should be < 90");
        }
        if (arcminutes >= 60.0) {
            throw new IllegalArgumentException(
                    "Illegal HHMMSS value: minutes should be < 60");
        }
        if (arcseconds >= 60.0) {
            throw new IllegalArgumentException(
                    "Illegal HHMMSS value: arcseconds should be < 60");
        }
        // Exactly 90 degrees is the only value allowed at that limit.
        if (degrees == 90.0 && (arcminutes > 0.0 || arcseconds > 0.0)) {
            throw new IllegalArgumentException(
                    "Illegal HHMMSS value: arcminutes and arcseconds should be zero");
        }
    }

    /**
     * Round a number to specified number of decimal places.
     *
     * @param db value to round
     * @param places decimal places
     */
    public static double round(double db, int places) {
        if (places < 0) {
            throw new IllegalArgumentException("'places' is negative (" +
                    places + ")");
        }

        final double base = getRoundBase(places);
        double tmp = db;

        tmp *= base;

        // Halves move away from zero: round(1.25, 1) goes 12.5 to 13 to 1.3, and round(-1.25, 1)
        // gives -1.3.
        if (tmp >= 0.0) // if - make more negative, else make more positive.
        {
            tmp += 0.5;
            tmp = Math.floor(tmp);
        } else {
            tmp -= 0.5;
            tmp = Math.ceil(tmp);
        }

        tmp /= base;

        return tmp;
    }

    /**
     * Truncate a number to specified number of decimal places.
     * This method does not round the value.
     *
     * @param db value to truncate
     * @param places decimal places
     */
    public static double trunc(double db, int places) {
        if (places < 0) {
            throw new IllegalArgumentException("'places' is negative (" +
                    places + ")");
        }

        final double base = getRoundBase(places);
        double tmp = db;

        tmp *= base;

        // Truncates toward zero: trunc(-1.29, 1) goes -12.9 to -12 to -1.2.
        if (tmp >= 0.0) {
            tmp = Math.floor(tmp);
        } else {
            tmp = Math.ceil(tmp);
        }

        tmp /= base;

        return tmp;
    }

    private static final double bases[] = {
        1, 1e1, 1e2, 1e3, 1e4, 1e5,
        1e6, 1e7, 1e8, 1e9, 1e10
    };

    private static double getRoundBase(int places) {
        final double base;
        // Table lookup for 0 to 10 places and a loop beyond that; round and trunc reject negative
        // places before calling.
        if (places <= 10) {
            base = bases[places];
        } else {
            double b = 1;
            for (int i = 1; i <= places; i++) {
                b *= 10;
            }
            base = b;
        }

        return base;
    }
    
    
    
    
    /***********************************************************************
     * Starcat date representation is seconds since the Starcat epoch,
     * STARCAT_TO_UNIX_OFFSET seconds after the Unix epoch. ISO dates have format:<br>
     * yyyy-MM-ddTHH:mm:ss<br>
     * <br>
     * Example:<br>
     * 2001-10-27T12:00:00<br>
     * <br>
     *************************************************************************/
    /**
     * Convert ISO String Date into Unix seconds
     *
     * @param isodate ISO Date as String
     * @throws java.text.ParseException
     * @return Unix sec date
     */
    public static long ISOdateToLong(String isodate) throws ParseException {

        long milliSeconds = ISODateToMilliSec(isodate);
        long seconds = milliSeconds / 1000;
        return seconds;
    }

    public static Date starcatDateToDate(long starcatDate) {

        // Starcat 0 becomes 315532800000 ms since the Unix epoch.
        long time = (starcatDate + STARCAT_TO_UNIX_OFFSET) * 1000;
        Date d = new Date(time);

        return d;
    }

    public static Date starcatDateToDateWithHoursSet(long starcatDate, int hours) {

        long time = (starcatDate + STARCAT_TO_UNIX_OFFSET) * 1000;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // The hour is set in the JVM default time zone. Milliseconds are already zero because the
        // input is whole seconds.
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Date d = cal.getTime();
        return d;
    }

    public static long dateToStarcatDate(Date date) {

        long dateLong = date.getTime();
        // Integer division drops the sub-second part.
        long unixDate = dateLong / 1000;
        long time = unixDate - STARCAT_TO_UNIX_OFFSET;
        return time;
    }

    /**
     * Convert Starcat date to String of format DateFormat.MEDIUM
     */
    public static String starcatDateToString(long date) {

        String ret = SIMPLE_DATE_FORMAT.format(starcatDateToDate(date));
        return ret;
    }

    public static long stringToStarcatDate(String value) throws IllegalArgumentException {

        if (value == null) {
            throw new IllegalArgumentException("DATE CONVERSION ERR. null value ");
        }
        long val = 0;
        value = value.trim();
        try {
            // MEDIUM date style in the default locale, read in GMT, so the result is midnight GMT
            // of that day. This matches the output of starcatDateToString.
            Date d = SIMPLE_DATE_FORMAT.parse(value);
            val = dateToStarcatDate(d);

        } catch (ParseException e) {

            throw new IllegalArgumentException("DATE CONVERSION ERR. while converting " + value);
        }
        return val;
    }

    public static String dateToSimpleFormatString(Date dateObj) {
        return SIMPLE_DATE_FORMAT.format(dateObj);
    }

    public static String dateTimeToSimpleFormatString(Date dateObj) {
        return SIMPLE_DATE_TIME_FORMAT.format(dateObj);
    }

    /**
     * Convert a date in string in the format dd-mm-yyyy into
     * date object
     * Throws IllegalArgumentException for null string or incorrectly formated String
     *
     * @param date ex 09-may-2005
     * @return Date object
     */
    public static Date getDateFormatDMY(String date) {

        Date d = null;
        StringBuffer value = new StringBuffer();
        if (date != null) {

            // StringTokenizer treats every character of this string as a delimiter, '[' and ']'
            // included, and never returns empty tokens.
            StringTokenizer tokens = new StringTokenizer(date, "[/:,- ]");
            if (tokens.countTokens() == 3) {
                String day = tokens.nextToken();
                String month = tokens.nextToken();
                String year = tokens.nextToken();
                // The month is recased, so "09-may-2005" becomes "09 May 2005".
                String start = month.substring(0, 1).toUpperCase();
                String end = month.substring(1).toLowerCase();
                value.append(day).append(" ").append(start).append(end).append(" ").append(year);
            }
        }
        try {
            // Null input, or anything other than three tokens, leaves value empty; the parse then
            // fails and is rethrown as IllegalArgumentException. "d MMM yy" reads a four-digit
            // year literally, reads month names in the default locale, and parses in GMT.
            d = SHORT_DATE_FORMAT.parse(value.toString());
        } catch (ParseException e) {

            throw new IllegalArgumentException("DATE CONVERSION ERR. while converting " + value);
        }

        return d;
    }

    /**
     * Convert a String ISO Date into Millisec
     *
     * @param isodate ISO Date as String
     * @throws java.text.ParseException
     * @return milliseconds date
     */
    public static long ISODateToMilliSec(String isodate) throws ParseException {

        Date date = ISODateToDate(isodate);
        long milliSeconds = date.getTime();
        return milliSeconds;
    }

    public static Date ISODateToDate(String isodate) throws ParseException {

        // Missing fields are filled from today at midnight before a strict GMT parse.
        String fulldate = completeISODateString(isodate);
        SimpleDateFormat iso = ISO_SIMPLE_DATE_FORMAT;
        Date date = iso.parse(fulldate);
        return date;

    }

    /**
     * Convert a longDate format to an ISO date format (conforming with iso string)
     * the date is provided as number of seconds since 1.1.1970 00:00:00 GMT
     *
     * @param secs seconds from the java epoch
     * @return the A String ISO Date
     */
    public static String longToISODate(long secs) {
        long milliSec = secs * 1000;
        String isoDate = longToISODateMilliSec(milliSec);
        return isoDate;
    }

    public static String longToISODateMilliSec(long milliSec) {

        Date date = new Date(milliSec);
        String isoDate = dateToIsoDate(date);
        return isoDate;
    }

    public static String longToDBDateMilliSec(long milliSec) {

        Date date = new Date(milliSec);
        String isoDate = dateToDBDate(date);
        return isoDate;
    }

    public static String dateToIsoDate(Date date) {

        SimpleDateFormat iso = ISO_SIMPLE_DATE_FORMAT;
        String isoDate = iso.format(date);
        return isoDate;
    }

    // MM-dd-yyyy
    public static String dateToDBDate(Date date) {
        SimpleDateFormat iso = new SimpleDateFormat(DB_DATE_FORMAT);
        String isoDate = iso.format(date);
        return isoDate;
    }

    public static String longToHHSS(long secs) {

        // Uses the default zone; with a GMT default, 3600 s gives "01:00".
        SimpleDateFormat iso = new SimpleDateFormat(ST_TIME_FORMAT);
        return iso.format(new Date(secs * 1000));
    }

    public static String longToDDHHSS(long secs) {

        // DDD is the day of year and starts at 1. With a GMT default zone, 0 s gives "001d:00h"
        // and 90000 s gives "002d:01h".
        SimpleDateFormat iso = new SimpleDateFormat(DAY_TIME_FORMAT);
        return iso.format(new Date(secs * 1000));
    }

    /**
     * Check that the string is correct otherwize put it to default value
     *
     **/
    public static String completeISODateString(String dt_in) throws ParseException {

        String now = TextUtils.currentISODateTime();
        int idx = now.indexOf('T');
        // The default keeps today's date from TextUtils.currentISODateTime() and replaces its time
        // with midnight. Missing date fields therefore come from today, and missing time fields
        // become 00.
        now = now.substring(0, idx + 1) + "00:00:00";
        return completeISODateString(dt_in, now);
    }

    /**
     * Complete the ISO date string inDT with the missing elements taken from defDT.
     */
    public static String completeISODateString(String inDT, String defDT)
            throws ParseException {

        String[] inElements = parseISODate(inDT);
        String[] defElements = parseISODate(defDT);
        StringBuffer complete = new StringBuffer();
        String ret = null;

        // Empty elements of inDT are replaced by the same-position element of defDT. For example
        // "T12" takes the year, month, day, minutes and seconds from defDT.
        for (int i = 0; i < inElements.length; i++) {
            if (inElements[i].length() == 0) {
                inElements[i] = defElements[i];
            }
        }

        complete.append(TextUtils.zeroPadded(4, inElements[0])); // YYYY
        complete.append('-');
        complete.append(TextUtils.zeroPadded(2, inElements[1])); // MM
        complete.append('-');
        complete.append(TextUtils.zeroPadded(2, inElements[2])); // DD
        complete.append('T');
        complete.append(TextUtils.zeroPadded(2, inElements[3])); // HH
        complete.append(':');
        complete.append(TextUtils.zeroPadded(2, inElements[4])); // MM
        complete.append(':');
        complete.append(TextUtils.zeroPadded(2, inElements[5])); // SS

        ret = complete.toString();

        // Throws ParseErrorException if format is wrong.
        // Changing the "leniency" to false forces the format to be exact,
        // rather than allowing (say) 1999-8-9T17:5:3 .
        // The year must be in the range 1970 to 2037
        SimpleDateFormat iso = ISO_SIMPLE_DATE_FORMAT;
        // This sets leniency on the shared ISO_SIMPLE_DATE_FORMAT, so after the first call every
        // parse through it is strict, including ISODateToDate and ISOdateToLong.
        iso.setLenient(false);

        try {
            Date d = iso.parse(ret);

            // ISO_SIMPLE_DATE_FORMAT.parse() should never return null,
            // but add this for protection.

            if (d == null) {
                throw new ParseException(ret, 0);
            }

            // We only need to check the year.
            try {
                int y = Integer.parseInt(inElements[0]);

                if ((y < 1970) || (y > 2037)) {
                    throw new ParseException(ret, 0);
                }
            } catch (NumberFormatException e1) {
                // Ignore as was not a number.
            }
        } catch (NumberFormatException e) {
              // Only NumberFormatException is logged here; a ParseException from the parse or from
              // the year check reaches the caller.
              LOG.error("parsing error format: "+ISO_DATE_FORMAT+" value:"+ret,e);

        }

        return ret;
    }

    /**
     * complete iso date from the original
     *
     * @param inDT
     * @throws ParseException
     * @return
     */
    public static String completeISODateStringFromOrig(String inDT) throws ParseException {

        // yyyy-MM-dd'T'HH:mm:ss
        Integer[] defElements = {1980, 1, 1, 0, 0, 0};
        String[] inElements = parseISODate(inDT);

        StringBuffer complete = new StringBuffer();
        String ret = null;

        // Carry overflowing seconds into minutes, minutes into hours
        // and hours into days.
        if (inElements[5].length() != 0) {
            // The variable named minutes holds the seconds element here. Values above 59 carry
            // whole minutes into element 4, so "T00:00:90" leaves seconds 30 and adds 1 to the
            // minutes.
            Integer minutes = Integer.valueOf(inElements[5]);
            if (minutes > 59) {
                int hours = (minutes / SEC_PER_MINUTE);
                minutes = (minutes % SEC_PER_MINUTE);
                inElements[5] = String.valueOf(minutes);
                Integer orighours = 0;
                if (inElements[4].length() != 0) {
                    orighours = Integer.valueOf(inElements[4]);
                }
                hours = hours + orighours;
                inElements[4] = String.valueOf(hours);
            }
        }
        // Here if ISO is in Day, Hours, Minutes...
        if (inElements[4].length() != 0) {
            Integer minutes = Integer.valueOf(inElements[4]);
            if (minutes > 59) {
                int hours = (minutes / SEC_PER_MINUTE);
                minutes = (minutes % SEC_PER_MINUTE);
                inElements[4] = String.valueOf(minutes);
                Integer orighours = 0;
                if (inElements[3].length() != 0) {
                    orighours = Integer.valueOf(inElements[3]);
                }
                hours = hours + orighours;
                inElements[3] = String.valueOf(hours);
            }
        }
        // Lets fix the Hours to DAYS
        if (inElements[3].length() != 0) {
            Integer hours = Integer.valueOf(inElements[3]);
            if (hours > 23) {
                int days = (hours / 24);
                hours = (hours % 24);
                inElements[3] = String.valueOf(hours);
                Integer origDays = 0;
                if (inElements[2].length() != 0) {
                    origDays = Integer.valueOf(inElements[2]);
                }
                days = days + origDays;
                // Carried days are reduced modulo 31, so a total of 31 days wraps back to 0.
                days = days % 31;
                inElements[2] = String.valueOf(days);
            }
        }
        if (inElements[2].length() != 0) {
            Integer origDays = Integer.valueOf(inElements[2]);
            // Day offsets above 30 are capped at 30, so the day is at most 31 once the default 1
            // is added. Month offsets are also added to 1, so they are zero based and 12 yields
            // month 13, which the strict parse below throws on.
            if (origDays > 30) {
                System.out.println("more than 30 days: max set to 30 ");
                inElements[2] = "30";
            }
        }
        // Add back to default ELements
        for (int i = 0; i < inElements.length; i++) {
            if (inElements[i].length() == 0) {
                inElements[i] = String.valueOf(defElements[i]);
            } else {
                // Each supplied element is an offset added to the matching defElements value, not
                // an absolute field. For example "T30" carries to day 1 and hour 6, which become
                // day 2 and hour 6 after the defaults are added.
                inElements[i] = String.valueOf(Integer.valueOf(inElements[i]) + defElements[i]);
            }
        }
        complete.append(TextUtils.zeroPadded(4, inElements[0])); // YYYY
        complete.append('-');
        complete.append(TextUtils.zeroPadded(2, inElements[1])); // MM
        complete.append('-');
        complete.append(TextUtils.zeroPadded(2, inElements[2])); // DD
        complete.append('T');
        complete.append(TextUtils.zeroPadded(2, inElements[3])); // HH
        complete.append(':');
        complete.append(TextUtils.zeroPadded(2, inElements[4])); // MM
        complete.append(':');
        complete.append(TextUtils.zeroPadded(2, inElements[5])); // SS

        ret = complete.toString();

        // Throws ParseErrorException if format is wrong.
        // Changing the "leniency" to false forces the format to be exact,
        // rather than allowing (say) 1999-8-9T17:5:3 .
        // The year must be in the range 1970 to 2037
        SimpleDateFormat iso = ISO_SIMPLE_DATE_FORMAT;
        iso.setLenient(false);

        Date d = iso.parse(ret);

        // ISO_SIMPLE_DATE_FORMAT.parse() should never return null,
        // but add this for protection.

        if (d == null) {
            throw new ParseException(ret, 0);
        }

        // We only need to check the year.
        try {
            int y = Integer.parseInt(inElements[0]);
            if ((y < 1970) || (y > 2037)) {
                throw new ParseException(ret, 0);
            }
        } catch (NumberFormatException e) {
            // Ignore as was not a number.
        }

        return ret;
    }

    /**
     * Split an ISO date time string (yyyy-MM-dd'T'HH:mm:ss) into its six
     * components. Missing components are returned as empty strings.
     *
     * @throws ParseException if a component contains other than digits or '.'
     */
    public static String[] parseISODate(String isodatetime) throws ParseException {

        String[] components = new String[6];

        String t = null;
        String isodate = "";
        String isotime = "";

        isodatetime = isodatetime.trim();

        int idx = isodatetime.indexOf('T');

        if (idx == -1) {
            // There is no T
            isodate = isodatetime;
        } else {
            isodate = isodatetime.substring(0, idx);
            isotime = isodatetime.substring(idx + 1);
        }

        t = isodate;
        // Date fields are read from the right: the last '-' part is the day. So "10" alone is a
        // day, "2001-10" is month 2001 and day 10, and anything left of a third '-' is dropped.
        for (int i = 2; i >= 0; i--) {
            idx = t.lastIndexOf('-');
            if (idx == -1) {
                components[i] = t;
                t = "";
            } else {
                components[i] = t.substring(idx + 1);
                t = t.substring(0, idx);
            }
        }

        t = isotime;
        // Time fields are read from the left: "12" is hours only. Anything after a third ':' is
        // dropped, so "12:30:15:99" keeps seconds "15".
        for (int i = 3; i <= 5; i++) {
            idx = t.indexOf(':');
            if (idx == -1) {
                components[i] = t;
                t = "";
            } else {
                components[i] = t.substring(0, idx);
                t = t.substring(idx + 1);
            }
        }

        // Only digits and '.' pass. A sign, letter or space inside a field raises ParseException
        // with that field and the character offset. Empty fields pass and mean "missing".
        for (int i = 0; i < components.length; i++) {
            for (int j = 0; j < components[i].length(); j++) {
                char c = components[i].charAt(j);
                if (!(Character.isDigit(c) || (c == '.'))) {
                    throw new ParseException(components[i], j);
                }
            }
        }

        return components;
    }

    /**
     * Check a right ascension string, HH:MM:SS.SSSS format,
     * 0 -- 23:59:59.999
     * @param ra the string to check
     * @return true if within bounds and well-formed
     */
    public static boolean isValidRA(String ra) {
        // True only if the string parses and has no '-', with hours, minutes and seconds below 24,
        // 60 and 60.
        try {
            // Don't care what value, just give a result.
            HHMMSSToMillisec(ra);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

/**
     * Check a declination string, DD:MM:SS.SSSS format.
     *  Max DEC in checkBoundsDDMMSS() is 90:00:00.0
     * -90:00:00.0 -- +90:00:00.0 
     * @param dec the string to check
     * @return true if within bounds and well-formed
     */
    public static boolean isValidDec(String dec) {
        // True only if the string parses and passes checkBoundsDDMMSS.
        try {
            // Don't care what value, just give a result.
            DDMMSSToMilliarcsec(dec);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Unlike parseCoordString, the string is not trimmed here, so surrounding spaces make every
     * pattern fail.
     */
    static boolean checkCoordSyntax(String string) {
        if (CRE_ONE == null) {
            initializeCoordinateRegexps();
        }

        // no separators

        if (CRE_NOSEPARATORS.matcher(string).matches()) {
            return true;
        }

        // 1 real

        if (CRE_ONE.matcher(string).matches()) {
            return true;
        }

        // 1 int, 1 real

        if (CRE_TWO.matcher(string).matches()) {
            return true;
        }

        // 2 int, 1 real

        if (CRE_THREE.matcher(string).matches()) {
            return true;
        }

        return false;
    }

    static private Pattern CRE_ONE = null;
    static private Pattern CRE_TWO = null;
    static private Pattern CRE_THREE = null;
    static private Pattern CRE_NOSEPARATORS = null;
    static private String DOT = ".";

    private static void initializeCoordinateRegexps() {

        // This group always takes part in a match, possibly empty, so start(1) and end(1) are
        // always valid. Both an empty sign and "+" read as +1.
        final String reOptionalSign = "([\\+-]??)"; // Look for + or -
        // One or two integer digits, then an optional '.' with 0, 1 or 2 to 16 fraction digits.
        // "7", "07." and "07.5" all match.
        final String reRealNumber =
                "((\\d\\d??)" +
                 "(\\.(\\d(\\d{1,15})??)??)??)";  // One real number

        final String reInteger = "(\\d\\d??)"; // From 00 to 99

        // The two separators in CRE_THREE are matched independently, so "12 30:15" is accepted;
        // several spaces count as one separator.
        final String reSeparator = "( +|:)";  // Space or colon separator
        final String reBegin = "^";
        final String reEnd = "$";

        // Catches 155403.12 for instance.
        
        final String reNoSeparators = "((\\d\\d\\d\\d\\d\\d??)" +
                "((\\.(\\d+))??))";

        final StringBuffer regexp = new StringBuffer();

        regexp.append(reBegin).append(reOptionalSign).append(reRealNumber).append(reEnd);
        CRE_ONE = Pattern.compile(regexp.toString());

        regexp.setLength(0);
        regexp.append(reBegin).append(reOptionalSign).append(reInteger).append(reSeparator).append(reRealNumber).append(reEnd);
        CRE_TWO = Pattern.compile(regexp.toString());

        regexp.setLength(0);
        regexp.append(reBegin).append(reOptionalSign).append(reInteger).append(reSeparator).append(reInteger).append(reSeparator).append(reRealNumber).append(reEnd);
        CRE_THREE = Pattern.compile(regexp.toString());

        regexp.setLength(0);
        // Requires five or six integer digits plus an optional fraction. Group 3 holds only the
        // integer digits, and group 2 holds the digits with the fraction.
        regexp.append(reBegin).append(reOptionalSign).append(reNoSeparators).append(reEnd);
        CRE_NOSEPARATORS = Pattern.compile(regexp.toString());
    }

    /**
     * From degrees (double) to milliarcsec, rounded
     *
     * @param degrees angle in degrees
     * @return milliarcsec
     * @see #milliarcsecsToRadians( long )
     */
    public static int degreesToMilliarcsecs(double degrees) {

        // The int cast truncates toward zero and saturates at the int limits. 1.5 degrees gives
        // 5400000, and magnitudes beyond about 596.52 degrees exceed an int.
        int res = (int) (0.5 + degrees * MILLISECS_PER_UNIT);

        return res;
    }

    /**
     * From milliarcsec to radians
     *
     * @param angle in milliarcsec
     * @return radians
     * @see #degreesToMilliarcsecs( double )
     * @see #radiansToMilliarcsecs( double )
     */
    public static double milliarcsecsToRadians(long angle) {
        //1 radian = 2.06265e8 milliarcsec
        double result = angle / 2.06265E8;

        return result;
    }

    /**
     * Get number of days in seconds
     *
     * @param seconds
     * @return int number of days
     */
    public static int getDays(long seconds) {

        // Division truncates toward zero, so 86399 s is 0 days.
        int days = (int) (seconds / SEC_PER_DAY);
        return days;
    }

    /**
     * Get hours and minutes from the fractional part of day
     * @param totalSecs seconds
     * @return Date holding the time of day
     */
    public static Date getHoursMinsFractionOfDay(Long totalSecs) {

        // Java's % keeps the sign, so a negative total gives a negative remainder and a Date
        // before the epoch. Only the GMT time of day is meaningful.
        Long remainingSecs = totalSecs % SEC_PER_DAY;

        Date date = new Date(remainingSecs.longValue() * 1000);

        return date;
    }

    /**
     * Convert radian to milli arc sec
     * 1 radian = 2.06265e8 milliarcsec
     *
     * @param angle in radians to convert
     * @return milli arc seconds
     */
    public static long radiansToMilliarcsecs(double angle) {
        double result = angle * MILLARCSEC_TO_RADIAN;
        // longValue truncates toward zero; 1.0 radian gives 206265000 milliarcsec.
        return Double.valueOf(result).longValue();
    }
    

    /**
     * Convert radian to seconds
     *
     * @param angle in radians to convert
     * @return seconds
     */
    public static long radiansToSecs(double angle) {
        double result = radiansToMilliarcsecs(angle);
        // One second of time is 15000 milliarcsec, so 1.0 radian gives 206265000 / 15000 = 13751
        // s.
        result /= MILLISECS_PER_SEC * SECTOARCSEC;
        return Double.valueOf(result).longValue();
    }

    /**
     * convert second to radians
     *
     * @param sec
     * @return radians
     */
    public static double secToRadians(long sec) {
        // Computed in long, so large inputs do not overflow an int; 13751 s gives 206265000
        // milliarcsec, which is 1.0 radian.
        long milliarcSec = sec * SECTOARCSEC * MILLISECS_PER_SEC;
        double result = milliarcsecsToRadians(milliarcSec);
        return result;
    }

    /**
     * Convert seconds into String Number of days + time
     *
     * @param value  time in seconds
     * @return "N days,HH:MM:SS.sss"
     */
    public static String secToDDHHMMSS(Long value) {
        int days = getDays(value);
        // 90061 s gives 1 day plus 3661 s, written "1 days, 01:01:01.000"; the space comes from
        // the sign character.
        String secToHHMMSS = secToHHMMSS(value % SEC_PER_DAY);
        return days + " days," + secToHHMMSS;
    }
}
