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

/**
 * static conversion utilities for dates, times and coordinates
 *
 */
public class  Convert {

    /**
     * first day of a month, used when building a calendar for a month
     */
    private static final int FIRST_DAY_MONTH = 1;
    private static final String[] MONTHS_LIST =
            new String[] {
                "Jan",
                "Feb",
                "Mar",
                "Apr",
                "May",
                "Jun",
                "Jul",
                "Aug",
                "Sep",
                "Oct",
                "Nov",
                "Dec"
            };

    /**
     * These equal the Calendar month constants JANUARY..DECEMBER (0..11) and are kept parallel to
     * MONTHS_LIST by index.
     */
    private static int[] MONTHS_LIST_INT = new int[] {
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11};

    public static final String ST_TIME_FORMAT = "HH:mm";
    public static final int SEC_PER_MINUTE = 60;
    public static final int SEC_PER_HOUR = SEC_PER_MINUTE * 60;
    public static final int SEC_PER_DAY = SEC_PER_HOUR * 24;

    public static final int MILLISECS_PER_SEC = 1000;
    public static final int MILLISECS_PER_MINUTE = MILLISECS_PER_SEC * 60;
    /**
     * 3600000: one hour in milliseconds, and also one degree in milliarcseconds, since coordinates
     * use hours or degrees as their unit.
     */
    public static final int MILLISECS_PER_UNIT = MILLISECS_PER_MINUTE * 60;

    /**
     * decimal places kept for the seconds when parsing coordinates
     */
    public static final int DECIMAL_PLACES_ACCURACY = 3;

    //Central conversions
    public static final int MAX_MILLISECS_RA = 24 * MILLISECS_PER_UNIT;
    static final long STARCAT_TO_UNIX_OFFSET = 315532800;
    /**
     * 324000000 milliarcseconds, i.e. 90 degrees, which still fits in an int.
     */
    public static final int MAX_MILLIARCSECS_DEC = 90 * MILLISECS_PER_UNIT;
    /**
     * 86399 s is one day minus one second. The error value is its negation, and
     * EXECTIME_ERR_STRING is that value written as a time.
     */
    public static final int EXECTIME_MAX = 86399;
    public static final int EXECTIME_ERR = -86399;
    public static final String EXECTIME_ERR_STRING = "-23:59:59.000";
    /**
     * 2^31.
     */
    public final static long TIME_MAX = 2147483648L;
    public final static int SECTOARCSEC = 15;
    public final static long ENDTIME_MAX = TIME_MAX - 1;
    public static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String D_MMM_YY_DATE_FORMAT = "d MMM yy";
    public static final SimpleDateFormat ISO_SIMPLE_DATE_FORMAT = new SimpleDateFormat(ISO_DATE_FORMAT);
    /**
     * A medium-style format for the default locale at class load, so the accepted and produced
     * text depends on that locale.
     */
    private static final DateFormat SIMPLE_DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);
    public static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat(D_MMM_YY_DATE_FORMAT);
    public static final String DB_DATE_FORMAT = "MM-dd-yyyy";
    public static final String DURATION_FORMAT = "d'T'HH:mm:ss";
    public static final String DURATION_HOURS = "HH:mm:ss";
    public static final String DURATION_DAYS = "d";

    static {
        // Pinning these formats to GMT makes their output independent of the JVM default time
        // zone.
        ISO_SIMPLE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT")); //make sure ISO outputs UTC
        SIMPLE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        SHORT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /*
     * used to avoid using Math.pow on low powers
     */
    private static final double[] bases = {
            1.0,
            10.0,
            100.0,
            1000.0,
            10000.0,
            100000.0,
            1000000.0,
            10000000.0,
            100000000.0,
            1000000000.0,
            10000000000.0
    };

    public static String[] getMonths() {
        // A copy is returned so callers cannot change the shared array.
        String[] monthList = MONTHS_LIST.clone();

        return monthList;
    }

    public static int getDays(int month, int year) {
        // The month is 0-based as in Calendar, so month 1 in a leap year gives 29.
        Calendar cal = new GregorianCalendar(year, month, FIRST_DAY_MONTH);
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        return days;
    }

    /**
     * return the name text of the month specified
     * @param calendarMonth in int calendar format
     * @return the abbreviated month name, or an empty string if unknown
     */

    public static String getMonth(int calendarMonth) {
        String month = "";
        boolean found = false;
        // Values of 12 or more skip the search, and negatives find no match, so both return "".
        if (calendarMonth < MONTHS_LIST_INT.length) {
            for (int i = 0; i < MONTHS_LIST_INT.length && !found; i++) {
                if (calendarMonth == MONTHS_LIST_INT[i]) {
                    month = MONTHS_LIST[i];
                    found = true;
                }
            }
        }

        return month;
    }

    /**
     * validates whether a string is parsable as a date in DMY format
     * @param date String in day month year format
     * @return true if ok.
     */
    public static boolean validateDateFormatDMY(String date) {
        boolean result = true;
        try {
            getDateFormatDMY(date);
        } catch (IllegalArgumentException e) {
            result = false;
        }
        return result;

    }

    /**
     * converts the month name to the calendar month
     * @param month String with the name of the month
     * @return int of the calendar month
     */

    public static int monthToCalendarMonth(String month) {
        // An unmatched name returns 0, the same as "Jan". The match is case-sensitive.
        int calendarMonth = 0;
        //TODO could use multiple languages here
        for (int i = 0; i < MONTHS_LIST.length; i++) {
            if (MONTHS_LIST[i].equals(month)) {
                calendarMonth = MONTHS_LIST_INT[i];
                break;
            }

        }
        return calendarMonth;
    }

    public static String[] getLowerCaseMonths() {
        String months[] = getMonths();
        String lowerCaseMonths[] = new String[months.length];
        for (int i = 0; i < lowerCaseMonths.length; i++) {
            lowerCaseMonths[i] = months[i].toLowerCase();
        }

        return lowerCaseMonths;
    }

    /**
     * get the current time in standard UNIX long format
     * @return long current time as current millisecs/1000
     */

    public static long getCurrentTime() {
        // Integer division drops the milliseconds.
        return System.currentTimeMillis() / MILLISECS_PER_SEC;
    }

    /**
     * converts the hours & minutes in the format HH:MM to seconds
     * @param hh_mm the time in hours & minutes separated by a colon
     * @return the number of seconds between midnight and the input time
     * @throws NumberFormatException if there is a conversion problem
     */
    public static int convertHHMMTOSeconds(String hh_mm) throws NumberFormatException {
        int seconds;
        // split drops trailing empty strings, so "12:" yields one element and is rejected below.
        String[] array = hh_mm.split(":");
        int hours;
        int minutes;

        String errorMessage = "Invalid format: should be HH:MM, not '" + hh_mm + "'";

        if (array == null || array.length != 2) {
            throw new NumberFormatException(errorMessage);
        }

        // Hours are limited only to two characters, so for example "99:59" passes and gives 359940
        // s. "02:30" gives 9000.
        if (array[0].length() > 2 || array[1].length() > 2) {
            throw new NumberFormatException(errorMessage);
        }

        try {
            hours = Integer.valueOf(array[0]).intValue();
            minutes = Integer.valueOf(array[1]).intValue();
        }
        catch (NumberFormatException nfe) {
            throw new NumberFormatException(errorMessage);
        }
        catch (IndexOutOfBoundsException iobe) {
            throw new NumberFormatException(errorMessage);
        }

        if (minutes > 59) {
            String msg = "Invalid format: MM should be <= 60";
            throw new NumberFormatException(msg);
        }

        seconds = ((hours * 3600) + (minutes * 60));
        return seconds;
    }

    public static int HHMMSSToMillisec(String time) throws IllegalArgumentException {
        return stringToMilli___sec(time, true, false);
    }

    public static int HHMMSSToMilliarcsec(String time) throws IllegalArgumentException {
        // One second of time equals 15 arcseconds, so the millisecond value times 15 gives
        // milliarcseconds.
        return HHMMSSToMillisec(time) * SECTOARCSEC;
    }

    public static int HHMMSSToSec(String time) throws IllegalArgumentException {
        // Bounds are skipped, so hours of 24 or more and negative values are accepted. Dividing by
        // 1000 drops the milliseconds, e.g. "30:00:00" gives 108000.
        int newValue = stringToMilli___sec(time, false, true);
        return newValue / MILLISECS_PER_SEC;
    }

    public static int DDMMSSToMilliarcsec(String time) throws IllegalArgumentException {
        return stringToMilli___sec(time, false, false);
    }

    /**
     * does the actual work for the *ToMillisec functions
     * @param value string containing the value
     * @param hours "true" if HHMMSS should be parsed; "false" if DDMMSS
     * @param noCheck "true" to skip the bounds checking
     * @return millisecs value corresponding to the value passed
     * @throws IllegalArgumentException if the String has invalid syntax or is convertable but invalid
     */
    private static int stringToMilli___sec(String value, boolean hours, boolean noCheck) throws IllegalArgumentException {
        //Parse the input string into its components
        double[] coordComponents = parseCoordString(value);
        //Compute the other parameters
        int sign = (int) coordComponents[0];
        double units = coordComponents[1];
        double minutes = coordComponents[2];
        // Seconds are cut to three decimals so they map onto whole milliseconds, e.g. 15.12345
        // becomes 15.123.
        double seconds = trunc(coordComponents[3], DECIMAL_PLACES_ACCURACY);
        //Bounds checking
        if (!noCheck) {
            if (hours) {
                checkBoundsHHMMSS(sign, units, minutes, seconds);
            }
            else {
                checkBoundsDDMMSS(sign, units, minutes, seconds);
            }
        }
        //Conversion
        final double result = sign * (units * MILLISECS_PER_UNIT + minutes * MILLISECS_PER_MINUTE + seconds * MILLISECS_PER_SEC);
        return (int) Math.floor(result);
    }

    /**
     * parses a coordinate (RA/Dec) 
     * @param coords coordinate text in one of these formats:
     * <pre>
     *       [+|-]UUMMSS[.s...s]   (or UMMSS[.s...s])
     *       [+|-]U[.v...v]
     *       [+|-]U:M[.v...v]
     *       [+|-]U:M:S[.v...v]
     * </pre>
     * where the separator ':' may also be one or more spaces
     * @throws IllegalArgumentException if the string has invalid syntax
     * @return double array with elements in this order:
     * <ul>
     * <li> sign: 1 or -1
     * <li> hours/degrees
     * <li> minutes/arcminutes
     * <li> seconds/arcseconds
     * </ul>
     * Components not present in the text are left at 0.
     */
    static double[] parseCoordString(String coords) throws IllegalArgumentException {
        if (CRE_ONE == null) {
            initializeCoordinateRegexps();
        }
        //first remove any unneeded spaces
        coords = coords.trim();
        double[] ret = new double[4];
        //Parse the string
        final int subgrSIGN = 1;
        // These group numbers follow the capture-group order built in initializeCoordinateRegexps:
        // 1 is the sign and 2 the first field in every pattern, 3 the bare digit run in
        // CRE_NOSEPARATORS, 4 the second field (after separator group 3) and 6 the third field
        // (after separator group 5) in CRE_TWO and CRE_THREE. Adding or removing a group in any
        // pattern shifts them.
        final int subgrFIRST = 2;
        final int subgrNOSEP = 3;
        final int subgrSECOND = 4;
        final int subgrTHIRD = 6;
        Matcher matcher;
        //first test valid for xxxxxx and xxxxxx.ssss
        matcher = CRE_NOSEPARATORS.matcher(coords);
        if (matcher.matches()) {
            int start = matcher.start(subgrSIGN);
            int end = matcher.end(subgrSIGN);
            String subgroup = coords.substring(start, end);
            ret[0] = subgroup.equals("-") ? -1 : 1;
            //integer digits without separators: 5 or 6 of them
            start = matcher.start(subgrNOSEP);
            end = matcher.end(subgrNOSEP);
            subgroup = coords.substring(start, end);
            //5 digits means a single-digit leading unit
            boolean isLength5 = subgroup.length() == 5;
            //now over write subgroup if length 5 to make checking/parsing easier
            start = matcher.start(subgrFIRST);
            end = matcher.end(subgrFIRST);
            subgroup = coords.substring(start, end);
            if (isLength5) {
                StringBuffer sb = new StringBuffer();
                sb.append("0").append(subgroup);
                subgroup = sb.toString();
            }
            //now split into hh-mm-ss from subgroup* values.
            int l = subgroup.length();
            String uu = subgroup.substring(0, 2);
            String mm = subgroup.substring(2, 4);
            String ss = subgroup.substring(4, l);
            //parse uu, mm, ss into doubles and store in output
            ret[1] = (Integer.valueOf(uu)).doubleValue();
            ret[2] = (Integer.valueOf(mm)).doubleValue();
            ret[3] = (Double.valueOf(ss)).doubleValue();
            return ret;
        }
        //Variant 1
        matcher = CRE_ONE.matcher(coords);
        if (matcher.matches()) {
            int start = matcher.start(subgrSIGN);
            int end = matcher.end(subgrSIGN);
            String subgroup = coords.substring(start, end);
            ret[0] = subgroup.equals("-") ? -1 : 1;
            start = matcher.start(subgrFIRST);
            end = matcher.end(subgrFIRST);
            subgroup = coords.substring(start, end);
            // A single field may be fractional, e.g. "1.5" gives 1.5 units, which is 5400000 ms
            // for hours.
            ret[1] = (Double.valueOf(subgroup)).doubleValue();
            return ret;
        }
        //Variant 2
        matcher = CRE_TWO.matcher(coords);
        if (matcher.matches()) {
            int start = matcher.start(subgrSIGN);
            int end = matcher.end(subgrSIGN);
            String subgroup = coords.substring(start, end);
            ret[0] = subgroup.equals("-") ? -1 : 1;
            start = matcher.start(subgrFIRST);
            end = matcher.end(subgrFIRST);
            subgroup = coords.substring(start, end);
            ret[1] = (Integer.valueOf(subgroup)).doubleValue();
            start = matcher.start(subgrSECOND);
            end = matcher.end(subgrSECOND);
            subgroup = coords.substring(start, end);
            ret[2] = (Double.valueOf(subgroup)).doubleValue();
            return ret;
        }
        //Variant 3
        matcher = CRE_THREE.matcher(coords);
        if (matcher.matches()) {
            int start = matcher.start(subgrSIGN);
            int end = matcher.end(subgrSIGN);
            String subgroup = coords.substring(start, end);
            ret[0] = subgroup.equals("-") ? -1 : 1;
            start = matcher.start(subgrFIRST);
            end = matcher.end(subgrFIRST);
            subgroup = coords.substring(start, end);
            ret[1] = Integer.valueOf(subgroup).doubleValue();
            start = matcher.start(subgrSECOND);
            end = matcher.end(subgrSECOND);
            subgroup = coords.substring(start, end);
            ret[2] = Integer.valueOf(subgroup).doubleValue();
            start = matcher.start(subgrTHIRD);
            end = matcher.end(subgrTHIRD);
            subgroup = coords.substring(start, end);
            ret[3] = (Double.valueOf(subgroup)).doubleValue();
            return ret;
        }
        //None of the accepted formats
        throw new IllegalArgumentException("Invalid coordinate syntax \"" + coords + "\"");
    }

    public static String millisecToHHMMSS(long value) throws IllegalArgumentException {
        return milli___secToString(value, true, false, true);
    }

    public static String milliarcsecToHHMMSS(long value) throws IllegalArgumentException {
        try {
            // Integer division drops any remainder below 15 milliarcseconds before formatting.
            String ret = millisecToHHMMSS(value / SECTOARCSEC);
            return ret;
        }
        catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid right ascension value: " + value);
        }
    }

    public static String millisecToHHMMSSNoColon(long value) throws IllegalArgumentException {
        return milli___secToString(value, true, false, false);
    }

    public static String secToHHMMSS(long value) throws IllegalArgumentException {
        return milli___secToString(value * MILLISECS_PER_SEC, false, true, true);
    }

    public static String secToHHMMSS(int value) throws IllegalArgumentException {
        long millisecs;
        // The widening to long comes before the multiply, so inputs above about 2147483 seconds do
        // not overflow int.
        millisecs = ((long) value) * MILLISECS_PER_SEC;
        return milli___secToString(millisecs, false, true, true);
    }

    public static String milliarcsecToHHMMSSNoColon(long value) throws IllegalArgumentException {
        return CopyOfConvert.milliarcsecToHHMMSSNoColon(value);
    }

    public static Integer getDays(long totalSecs) {
        return Integer.valueOf(CopyOfConvert.getDays(totalSecs));
    }

    public static Date getHoursMinsFractionOfDay(long totalSecs) {
        return CopyOfConvert.getHoursMinsFractionOfDay(Long.valueOf(totalSecs));
    }

    /**
     * An angle in milliarcseconds in radians.
     */
    public static double milliarcsecsToRadians(double milliarcsecs) {
        return Math.toRadians(milliarcsecs / MILLISECS_PER_UNIT);
    }

    public static String milliarcsecToDDMMSS(long value) throws IllegalArgumentException {
        return milli___secToString(value, false, false, true);
    }

    public static String milliarcsecToDDMMSSNoColon(long value) throws IllegalArgumentException {
        return milli___secToString(value, false, false, false);
    }

    /**
     * does the actual work for the *ToString functions
     * @param value millisecs to be parsed into a string
     * @param hours "true" if HHMMSS should be used; "false" if DDMMSS
     * @param noCheck "true" to skip the range check
     * @param useColons "true" to separate the units and minutes with colons
     * @return the equivalent string representation of the millisecs
     * @throws IllegalArgumentException if the value is not a valid RA or Dec
     */
    private static String milli___secToString(long value,
            boolean hours,
            boolean noCheck,
            boolean useColons) throws IllegalArgumentException {
        if (!noCheck) {
            if (hours) {
                if (!isValidRA((int) value)) {
                    throw new IllegalArgumentException("Invalid right ascension value: " + value);
                }
            }
            else {
                if (!isValidDec((int) value)) {
                    throw new IllegalArgumentException("Invalid declination value: " + value);
                }
            }
        }
        // A space stands in for the sign of non-negative values, so positive and negative output
        // have the same width.
        char sign = ' ';
        String result;
        if (value < 0) {
            sign = '-';
            value = -value;
        }
        //Get the hours, minutes and the rest
        long units = value / MILLISECS_PER_UNIT;
        value -= units * MILLISECS_PER_UNIT;
        long minutes = value / MILLISECS_PER_MINUTE;
        value -= minutes * MILLISECS_PER_MINUTE;
        String colon = ":";
        String dot = ".";
        if (useColons) {
            result = sign + TextUtils.zeroPadded(2, units) + colon + TextUtils.zeroPadded(2, minutes) + colon;
        }
        else {
            result = sign + TextUtils.zeroPadded(2, units) + TextUtils.zeroPadded(2, minutes);
        }
        result = result + TextUtils.zeroPadded(2, value / MILLISECS_PER_SEC) + dot + TextUtils.zeroPadded(3, value % MILLISECS_PER_SEC);
        return result;
    }

    public static boolean isValidRA(long ra) {
        // RA is valid in [0, 86400000) ms, i.e. from 0h up to but not including 24h.
        if (ra >= 0 && ra < MAX_MILLISECS_RA) {
            return true;
        }
        return false;
    }

    public static boolean isValidDec(long dec) {
        // Dec is valid from above -324000000 up to and including +324000000 milliarcseconds (90
        // degrees). The upper bound is inclusive and the lower one is not.
        if (dec > -MAX_MILLIARCSECS_DEC && dec <= MAX_MILLIARCSECS_DEC) {
            return true;
        }
        return false;
    }

    /**
     * checks if the values passed are within the valid bounds for RA
     * @param sign the sign of the original string (+1 or -1)
     * @param hours the hour field (double)
     * @param minutes the minutes field (double)
     * @param seconds the seconds field (double)
     * @throws IllegalArgumentException if bound are exceeded
     */
    static void checkBoundsHHMMSS(
            int sign, double hours, double minutes, double seconds) throws IllegalArgumentException {
        final String illegal = "Illegal HHMMSS value: ";
        // Any negative sign is rejected, even for "-00:00:00".
        if (sign != +1) {
            throw new IllegalArgumentException(illegal + "negative values are not allowed");
        }
        if (hours >= 24.0) {
            throw new IllegalArgumentException(illegal + "hours should be < 24");
        }
        if (minutes >= 60.0) {
            throw new IllegalArgumentException(illegal + "minutes should be < 60");
        }
        if (seconds >= 60.0) {
            throw new IllegalArgumentException(illegal + "seconds should be < 60");
        }
    }

    /**
     * checks the coordinate bounds for Dec, same as checkBoundsHHMMSS
     */
    static void checkBoundsDDMMSS(
            int sign, double degrees, double arcminutes, double arcseconds) throws IllegalArgumentException {
        final String illegal = "Illegal HHMMSS value: ";
        if (sign != -1 && sign != 1) {
            throw new IllegalArgumentException(illegal + "'sign' should be +1 or -1");
        }
        if (degrees > 90.0) {
            throw new IllegalArgumentException(illegal + "degrees should be < 90");
        }
        if (arcminutes >= 60.0) {
            throw new IllegalArgumentException(illegal + "minutes should be < 60");
        }
        if (arcseconds >= 60.0) {
            throw new IllegalArgumentException(illegal + "arcseconds should be < 60");
        }
        // At exactly 90 degrees no fractional part is allowed beyond the pole.
        if (degrees == 90.0) {
            if (arcminutes > 0.0 || arcseconds > 0.0) {
                throw new IllegalArgumentException(illegal + "arcminutes and arcseconds should be zero");
            }
        }
    }

    /**
     * rounds a double according to (db * 10^places + 0.5)/10^places
     * @param db the double to be rounded
     * @param places the decimal places to round to
     * @return the value of db after rounding
     * @throws IllegalArgumentException if places < 0
     */
    public static double round(double db, int places) {
        if (places < 0) {
            throw new IllegalArgumentException("'places' is negative (" + places + ")");
        }
        double base = getRoundBase(places);
        double tmp = db * base;
        // Halves round away from zero: round(1.25, 1) gives 1.3 and round(-1.25, 1) gives -1.3.
        if (tmp >= 0.0) {
            //Positive value
            tmp = tmp + 0.5;
            tmp = Math.floor(tmp);
        }
        else {
            //Negative value
            tmp = tmp - 0.5;
            tmp = Math.ceil(tmp);
        }
        //Return the correct value
        tmp = tmp / base;
        return tmp;
    }

    /**
     * truncates a double according to (int)(db * 10^places)
     * @param db the double to be truncated
     * @param places the decimal places to truncate to
     * @return the value of db after truncating
     * @throws IllegalArgumentException if places < 0
     */
    public static double trunc(double db, int places) {
        if (places < 0) {
            throw new IllegalArgumentException("'places' is negative (" + places + ")");
        }
        double base = getRoundBase(places);
        double tmp = db * base;
        // Truncation is toward zero, e.g. trunc(-1.239, 2) gives -1.23.
        if (tmp >= 0.0) {
            //Positive value
            tmp = Math.floor(tmp);
        }
        else {
            //Negative value
            tmp = Math.ceil(tmp);
        }
        //Return the correct value
        tmp = tmp / base;
        return tmp;
    }

    /**
     * base 10 power for convenience
     * @param places the exponent
     * @return 10 raised to places
     */
    private static double getRoundBase(int places) {
        double base;
        //Pre-computed for speed
        if (places <= 10) {
            base = bases[places];
        }
        else {
            base = 1.0;
            for (int i = 1; i <= places; i++) {
                base *= 10.0;
            }
        }
        return base;
    }

    /**
     * converts an ISO date to Unix long format
     * @param isodate ISO date string in the form YYYY-MM-DDTHH:MM:SS
     * @return long representation in seconds since epoch time
     * @throws ParseException if there is a conversion problem
     *
     */

    public static long ISOdateToLong(String isodate) throws ParseException {
        long milliSeconds;
        long seconds;

        milliSeconds = ISODateToMilliSec(isodate);
        seconds = milliSeconds / MILLISECS_PER_SEC;
        return seconds;
    }

    /**
     * converts StarCAT date format (in secs since 1980-01-01 UTC) to Date
     */
    public static Date starcatDateToDate(long starcatDate) {
        // 315532800 s is the ten years 1970 to 1980, including two leap days: 3652 days * 86400.
        long time = (starcatDate + STARCAT_TO_UNIX_OFFSET) * MILLISECS_PER_SEC;
        Date d = new Date(time);
        return d;
    }

    /**
     * converts StarCAT date format to the Date at the given hour (UTC) of that day
     */
    public static Date starcatDateToDateWithHoursSet(long starcatDate, int hours) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(starcatDateToDate(starcatDate));
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * converts Date to StarCAT date format (in secs since 1980-01-01 UTC)
     */
    public static long dateToStarcatDate(Date date) {
        long dateLong = date.getTime();
        // Division truncates toward zero, so sub-second parts are dropped.
        long unixDate = dateLong / MILLISECS_PER_SEC;
        long time = unixDate - STARCAT_TO_UNIX_OFFSET;
        return time;
    }

    /**
     * converts StarCAT date format to date string in the standard format
     */
    public static String starcatDateToString(long date) {
        String ret = SIMPLE_DATE_FORMAT.format(starcatDateToDate(date));
        return ret;
    }

    /**
     * converts date string in standard format to the StarCAT date format
     */
    public static long stringToStarcatDate(String value) throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException("DATE CONVERSION ERR. null value ");
        }
        Date d;
        long val = 0;
        value = value.trim();
        try {
            d = SIMPLE_DATE_FORMAT.parse(value);
            val = dateToStarcatDate(d);

            return val;
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("DATE CONVERSION ERR. while converting " + value);
        }
    }

    /**
     * converts a Date to a string in the standard (medium) date format
     * @param dateObj date to be converted to string
     * @return the date in the simple format string
     */
    public static String dateToSimpleFormatString(Date dateObj) {
        String ret = SIMPLE_DATE_FORMAT.format(dateObj);
        return ret;
    }

    /**
     * converts date parameter into a date object. This method only deals
     * with days, months and years and takes them in a specific format (DMY)
     * @param date String date in the format DMY.
     * @return a date object representing the date parameter.
     */
    public static Date getDateFormatDMY(String date) {
        // StringTokenizer treats each character as a delimiter, so '[' and ']' also split tokens
        // along with '/', ':', ',', '-' and space.
        final String MONTH_PATTERN = "[/:,- ]";
        Date d = null;
        StringBuffer value = new StringBuffer();

        if (date != null) {
            StringTokenizer tokens = new StringTokenizer(date, MONTH_PATTERN);

            // For any count other than three tokens, and for null input, the buffer stays empty
            // and the parse below throws IllegalArgumentException.
            if (tokens.countTokens() == 3) {
                String day = tokens.nextToken();
                String month = tokens.nextToken();
                String year = tokens.nextToken();
                // The month is recased to match the "MMM" form, e.g. "5-JAN-21" becomes "5 Jan
                // 21". The two-digit year is resolved by SimpleDateFormat's own century rule.
                String start = month.substring(0, 1).toUpperCase();
                String end = month.substring(1).toLowerCase();
                value.append(day).append(" ").append(start).append(end).append(" ").append(year);
            }

        }
        try {
            d = SHORT_DATE_FORMAT.parse(value.toString());
            return d;
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("DATE CONVERSION ERR. while converting " + value);
        }
    }

    /**
     * converts an ISO date to Unix long milliseconds format
     * @param isodate ISO date string in the form YYYY-MM-DDTHH:MM:SS
     * @return long representation in ms since epoch time
     * @throws ParseException if there is a conversion problem
     */
    public static long ISODateToMilliSec(String isodate) throws ParseException {
        Date date;
        long milliSeconds;

        date = ISODateToDate(isodate);
        milliSeconds = date.getTime();
        return milliSeconds;
    }

    /**
     * converts ISO format date to java.util.Date
     * @param isodate date string in format, e.g. YYYY-MM-DDTHH:MM:SS
     * @return java.util.Date which can be used for date functions
     */
    public static Date ISODateToDate(String isodate) throws ParseException {
        //checks and completes the date string
        String fulldate = completeISODateString(isodate);
        SimpleDateFormat iso = Convert.ISO_SIMPLE_DATE_FORMAT;
        Date date = iso.parse(fulldate);
        return date;
    }

    /**
     * converts a long format (Unix in seconds) into a ISO date
     * @param secs time in Unix seconds past epoch
     * @return date in string format of the form YYYY-MM-DDTHH:MM:SS
     *
     */

    public static String longToISODate(long secs) {
        String isoDate;
        long milliSec;

        milliSec = secs * MILLISECS_PER_SEC;
        isoDate = longToISODateMilliSec(milliSec);
        return isoDate;
    }

    /**
     * converts a long format (Unix in milliseconds) into a ISO date
     * @param milliSec time in Unix milliseconds past epoch
     * @return date in string format of the form YYYY-MM-DDTHH:MM:SS UTC time
     *
     */
    public static String longToISODateMilliSec(long milliSec) {
        String isoDate;
        Date date = new Date(milliSec);
        isoDate = dateToIsoDate(date);
        return isoDate;
    }

    public static String longToDBDateMilliSec(long milliSec) {
        String isoDate;
        Date date = new Date(milliSec);
        isoDate = dateToDBDate(date);
        return isoDate;
    }

    /**
     * converts a java date to ISO format date
     * @param date (note can be constructed from GregorianCalendar
     *    eg new GregorianCalendar(1,2,3).getTime()
     * @return date in format, e.g. YYYY-MM-DDTHH:MM:SS
     */
    public static String dateToIsoDate(Date date) {
        String isoDate;
        SimpleDateFormat iso = Convert.ISO_SIMPLE_DATE_FORMAT;
        isoDate = iso.format(date);
        return isoDate;
    }

    public static String dateToDBDate(Date date) {
        String isoDate;
        // A fresh format in the JVM default time zone, unlike the GMT-pinned ISO format.
        SimpleDateFormat iso = new SimpleDateFormat(Convert.DB_DATE_FORMAT);
        isoDate = iso.format(date);
        return isoDate;
    }

    /**
     * returns time of day of the long format date in the
     * format HH:mm
     * @param secs unix long format date
     * @return time in HH:mm format
     */
    public static String longToHHSS(long secs) {
        String str;

        // Formatted in the JVM default time zone, not GMT.
        SimpleDateFormat iso = new SimpleDateFormat(Convert.ST_TIME_FORMAT);
        str = iso.format(new Date(secs * MILLISECS_PER_SEC));
        return str;
    }

    /**
     * completes an ISO date using the present day's date at midnight
     * as defaults. If say no year included it would assume this year.
     *
     *  For example:
     * <pre>
     *       dt_in:           dt_out:
     *       --------------- ---------------
     *       '01'             YYYY-MM-01T00:00:00 (day of current month)
     *       '2001-02-01'     2001-02-01T00:00:00
     *       'T13:04'         YYYY-MM-DDT13:04:00 (today's date)
     * </pre>
     * @param   dt_in  incomplete date string
     * @return  valid date completed with date and values
     * @throws  ParseException   for invalid inputs and resulting dates that don't exist
     */
    public static String completeISODateString(String dt_in) throws ParseException {
        //make defaults from current date: Y Y Y Y - M M - D D T 00:00:00
        String now = TextUtils.currentISODateTime();
        // This assumes TextUtils.currentISODateTime contains a 'T'. Everything after it is
        // replaced by midnight.
        int idx = now.indexOf('T');
        //substitute default time
        now = now.substring(0, idx + 1) + "00:00:00";
        return completeISODateString(dt_in, now);
    }

    /**
     * completes an ISO date using the defaults specified date and
     * time. Any missing element is taken from the default.
     * @param   inDT   incomplete date string, with date elements
     *          separated by '-', time elements by ':' and date and time by 'T'
     * @param   defDT  valid date+time used as default
     * @return  valid date completed with date and values
     * @throws  ParseException   for invalid inputs, resulting dates that don't exist
     *                           or years outside 1970..2037
     */
    public static String completeISODateString(String inDT, String defDT) throws ParseException {
        String[] inElements = parseISODate(inDT);
        String[] defElements = parseISODate(defDT);
        StringBuffer complete = new StringBuffer();
        String ret = null;
        //replace any missing elements with default
        for (int i = 0; i < inElements.length; i++) {
            if (inElements[i].length() == 0) {
                inElements[i] = defElements[i];
            }
        }
        //now write out the array of strings into a date with leading zeros
        //output: format = YYYY-MM-DDTHH:MM:SS
        complete.append(TextUtils.zeroPadded(4, inElements[0]));
        complete.append('-');
        complete.append(TextUtils.zeroPadded(2, inElements[1]));
        complete.append('-');
        complete.append(TextUtils.zeroPadded(2, inElements[2]));
        complete.append('T');
        complete.append(TextUtils.zeroPadded(2, inElements[3]));
        complete.append(':');
        complete.append(TextUtils.zeroPadded(2, inElements[4]));
        complete.append(':');
        complete.append(TextUtils.zeroPadded(2, inElements[5]));
        ret = complete.toString();
        //check that it's a valid date and one that isn't altered
        //by a lenient date parser
        //avoid "2345-13-23T12:23:45" ==> "2346-01-23T12:23:45"
        SimpleDateFormat iso = Convert.ISO_SIMPLE_DATE_FORMAT;
        // This sets the shared static format to strict parsing for every later user, so
        // "2001-02-30" is rejected instead of being rolled into March.
        iso.setLenient(false);
        Date d = iso.parse(ret);
        if (d == null) {
            throw new ParseException(ret, 0);
        }
        //year must be within the 32-bit Unix time range
        try {
            int y = Integer.parseInt(inElements[0]);
            if ((y < 1970) || (y > 2037)) {
                throw new ParseException(ret, 0);
            }
        }
        catch (NumberFormatException x) {
        }
        return ret;
    }

    /**
     * converts ISO date into a string array representing the ISO
     *  date, time components.
     * @param isodatetime iso-format string to convert
     * @return array of 6 strings
     */
    private static String[] parseISODate(String isodatetime) throws ParseException {
        String[] components = new String[6];
        String t = null, isodate = "", isotime = "";
        isodatetime = isodatetime.trim();
        //split into date & time
        int idx = isodatetime.indexOf('T');
        if (idx == -1) {
            isodate = isodatetime;
        }
        else {
            isodate = isodatetime.substring(0, idx);
            isotime = isodatetime.substring(idx + 1);
        }
        t = isodate;
        //parse date (Y Y Y Y - M M - D D )
        for (int i = 2; i >= 0; i--) {
            idx = t.lastIndexOf('-');
            if (idx == -1) {
                components[i] = t;
                t = "";
            }
            else {
                components[i] = t.substring(idx + 1);
                t = t.substring(0, idx);
            }
        }
        t = isotime;
        //parse time (H H : M M : S S )
        for (int i = 3; i <= 5; i++) {
            idx = t.indexOf(':');
            if (idx == -1) {
                components[i] = t;
                t = "";
            }
            else {
                components[i] = t.substring(0, idx);
                t = t.substring(idx + 1);
            }
        }
        // Only digits and '.' may remain. A leftover ':' in a seconds field such as "05:06" ends
        // up here and is rejected.
        for (int i = 0; i < components.length; i++) {
            for (int j = 0; j < components[i].length(); j++) {
                char c = components[i].charAt(j);
                if (!Character.isDigit(c) && c != '.') {
                    throw new ParseException(components[i], j);
                }
            }
        }
        return components;
    }

    /**
     * test valid right ascension string
     */
    public static boolean isValidRA(String ra) {
        try {
            HHMMSSToMillisec(ra);
            return true;
        }
        catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * test valid declination string
     */
    public static boolean isValidDec(String dec) {
        try {
            DDMMSSToMilliarcsec(dec);
            return true;
        }
        catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * checks if string fullfills the specified syntax.
     * Note this does not check valid ranges, but verifies
     * the correct use of the separator ':' or ' ' and that there is a
     * valid decimal value. Values of 5 or 6 digits without
     * separators are accepted too.
     * @param string to be tested
     * @return true if ok
     */
    static boolean checkCoordSyntax(String string) {
        // The patterns are built lazily on first use. CRE_ONE doubles as the flag because all four
        // are assigned together.
        if (CRE_ONE == null) {
            initializeCoordinateRegexps();
        }
        //try NOSEPARATORS
        if ((CRE_NOSEPARATORS.matcher(string)).matches()) {
            return true;
        }
        //try pattern 1
        if (CRE_ONE.matcher(string).matches()) {
            return true;
        }
        //try pattern 2
        if (CRE_TWO.matcher(string).matches()) {
            return true;
        }
        //try pattern 3
        if (CRE_THREE.matcher(string).matches()) {
            return true;
        }
        //none of the formats matched
        return false;
    }

    private static Pattern CRE_ONE = null;
    private static Pattern CRE_TWO = null;
    private static Pattern CRE_THREE = null;
    private static Pattern CRE_NOSEPARATORS = null;

    private static void initializeCoordinateRegexps() {
        //Note: the expressions below represent the coordinate syntax step by step
        String reOptionalSign = "([\\+-]??)";
        // One or two integer digits and at most three fraction digits, so a separated seconds
        // field like "15.1234" is rejected. The bare-digit form below accepts any number of
        // fraction digits.
        String reRealNumber = "((\\d\\d??)(\\.(\\d(\\d\\d??)??)??)??)";
        String reInteger = "(\\d\\d??)";
        // Either one or more spaces or exactly one colon. Each separator position is matched on
        // its own, so "12:30 15" is accepted.
        String reSeparator = "( +|:)";
        String reBegin = "^";
        String reEnd = "$";
        //deals with hhmmss.ssss or hmmss.ssss without colon or spaces
        String reNoSeparators = "((\\d\\d\\d\\d\\d\\d??)((\\.(\\d+))??))";
        //Variant 1: [+|-]u[.v]
        StringBuffer regexp = new StringBuffer();
        regexp.append(reBegin).append(reOptionalSign).append(reRealNumber).append(reEnd);
        CRE_ONE = Pattern.compile(regexp.toString());
        //Variant 2: [+|-]u:m[.v] or [+|-]u m[.v]
        regexp = new StringBuffer();
        regexp.append(reBegin).append(reOptionalSign).append(reInteger).append(reSeparator).append(reRealNumber).append(reEnd);
        CRE_TWO = Pattern.compile(regexp.toString());
        //Variant 3: [+|-]u:m:s[.v] or [+|-]u m s[.v]
        regexp = new StringBuffer();
        regexp.append(reBegin).append(reOptionalSign).append(reInteger).append(reSeparator).append(reInteger).append(reSeparator).append(reRealNumber).append(reEnd);
        CRE_THREE = Pattern.compile(regexp.toString());
        //Variant without separators
        regexp = new StringBuffer();
        regexp.append(reBegin).append(reOptionalSign).append(reNoSeparators).append(reEnd);
        CRE_NOSEPARATORS = Pattern.compile(regexp.toString());
    }

    // GEODETIC CONVERSIONS
    /**
     * converts angle in degrees to milliarcsecs
     */
    public static int degreesToMilliarcsecs(double degrees) {
        // Adding 0.5 before the int cast rounds positive angles to the nearest milliarcsecond,
        // e.g. 1.5 degrees gives 5400000.
        int res = (int) (0.5 + (degrees * MILLISECS_PER_UNIT)); //round to nearest milliarcsec
        return res;
    }

    // The members below are kept in CopyOfConvert; the visibility tools, the ranking and the
    // calendar wrapper call them on Convert.

    /** Site latitude in radians. */
    public static double PLAT = CopyOfConvert.PLAT;

    /** Site longitude in radians. */
    public static double PLONG = CopyOfConvert.PLONG;

    public static Date addDays(Date date, int days) {
        return CopyOfConvert.addDays(date, days);
    }

    public static String hoursMinutesFromSeconds(int seconds) {
        return CopyOfConvert.hoursMinutesFromSeconds(seconds);
    }

    /** hours and minutes from seconds, e.g. "3:4" */
    public static String hoursMinutesFromSecondsShort(int seconds) {
        return CopyOfConvert.hoursMinutesFromSecondsShort(seconds);
    }

    public static String millisecToHHMMSNoCheck(long value) {
        return CopyOfConvert.millisecToHHMMSNoCheck(value);
    }

    public static String radiansToHHMMSS(double value) {
        return CopyOfConvert.radiansToHHMMSS(value);
    }

    public static double milliarcsecsToRadians(long angle) {
        return CopyOfConvert.milliarcsecsToRadians(angle);
    }

    public static long radiansToSecs(double angle) {
        return CopyOfConvert.radiansToSecs(angle);
    }

    public static double secToRadians(long sec) {
        return CopyOfConvert.secToRadians(sec);
    }

    public static String secToDDHHMMSS(Long value) {
        return CopyOfConvert.secToDDHHMMSS(value);
    }

}
