package alma.obops.mvc.v2.utils;

import alma.obops.mvc.v2.InvalidCoordException;
import alma.obops.mvc.v2.OutOfRangeException;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * The purpose of the Convert class is to gather together static conversion methods
 * that are useful in other Java projects.
 */
public final class Convert {

    private Convert() {
    }

    /**
     * The number of milliseconds per second.
     */
    public static final int MILLISECS_PER_SEC = 1000;

    /**
     * The number of seconds per minute.
     */
    public static final int SECONDS_PER_MINUTE = 60;

    /**
     * The number of minutes per degree.
     */
    public static final int MINUTES_PER_DEGREE = 60;

    /**
     * The number of minutes per hour.
     */
    public static final int MINUTES_PER_HOUR = 60;

    /**
     * The maximum value for degrees in DEC.
     */
    public static final int DEC_MAX_DEGREES = 90;

    /**
     * The maximum value for hours in RA.
     */
    public static final int RA_MAX_HOURS = 24;

    /**
     * The maximum value for milliarcsecs in DEC.
     */
    public static final int MAX_MILLISECS_DEC = DEC_MAX_DEGREES
            * MINUTES_PER_DEGREE * SECONDS_PER_MINUTE * MILLISECS_PER_SEC;

    /**
     * The maximum value for milliarcsecs in RA.
     */
    public static final int MAX_MILLISECS_RA = RA_MAX_HOURS * MINUTES_PER_HOUR
            * SECONDS_PER_MINUTE * MILLISECS_PER_SEC * 15 - 15;

    /**
     * The number of milliseconds per minute.
     */
    public static final int MILLISECS_PER_MINUTE = SECONDS_PER_MINUTE
            * MILLISECS_PER_SEC;

    /**
     * The number of milliseconds per amount specified by
     * HH:MM:SS
     */
    public static final int MILLISECS_PER_UNIT = MINUTES_PER_HOUR
            * MILLISECS_PER_MINUTE;

    /**
     * The number of decimal places precision.
     */
    public static final int DECIMAL_PLACES_ACCURACY = 3;

    /**
     * The number of spaces to the left in a fixed width field.
     */
    public static final int FW_BEFORE = 2;

    /**
     * The number of spaces to the right in a fixed width field.
     */
    public static final int FW_AFTER = 3;

    /**
     * The number of degrees per hour.
     */
    public static final double HOURS_TO_DEGREES = 15.0;

    private static void checkBoundsDDMMSS(int sign, int degrees, int minutes, int seconds, int milliSecs) throws InvalidCoordException {

        // The degree limit is inclusive so that exactly 90:00:00.000 passes; the inner test then
        // rejects anything past 90. The sign is not checked, so -90:00:00.000 is accepted.
        if (degrees <= DEC_MAX_DEGREES && minutes < MINUTES_PER_DEGREE
                && seconds < SECONDS_PER_MINUTE && milliSecs < MILLISECS_PER_SEC)

        {
            // fine, unless degrees == 90, and minutes, seconds or milliSecs > 0
            if (degrees == DEC_MAX_DEGREES && (minutes > 0 || seconds > 0 || milliSecs > 0)) {
                throw new InvalidCoordException("Illegal DD:MM:SS value: "
                        + valuesToString(sign, degrees, minutes, seconds,
                                milliSecs));

            } 
   
        	else {
                return;
            }
        } else {
            throw new InvalidCoordException("Illegal DD:MM:SS value: "
                    + valuesToString(sign, degrees, minutes, seconds, milliSecs));
        }

    }

    private static void checkBoundsHHMMSS(int sign, int hours, int minutes, int seconds, int milliSecs) throws InvalidCoordException {

        // Only non-negative values pass, so any RA string with a leading minus is rejected here
        // unless the caller skips checks.
        if (sign >= 0 && hours < RA_MAX_HOURS && minutes < MINUTES_PER_HOUR
                && seconds < SECONDS_PER_MINUTE && milliSecs < MILLISECS_PER_SEC) {
        	return;
        } else {
            throw new InvalidCoordException("Invalid HH:MM:SS.SSS value: "
                    + valuesToString(sign, hours, minutes, seconds, milliSecs));
        }

    }  

   
    /**
     * Splits a signed count of milliseconds into leading unit, minutes, seconds and milliseconds
     * with no separators, e.g. -3723004 gives "-010203.004". The leading unit is not bounded, so
     * it can exceed two digits.
     */
    public static String convertToXXMMSS(long n) {
    	
      String sign = "";
      if(n < 0){
    	  sign = "-";
    	  n=-n;
      }
      // Split off milliseconds, seconds and minutes; the rest is the leading unit
      long millisecs = n % 1000; n /= 1000;
      long secs = n % 60; n /= 60;
      long mins = n % 60; n /= 60;
      long units = n;
      String ret = String.format("%s%02d%02d%02d.%03d", sign,units,mins,secs,millisecs);
      return ret;
    }	

    /**
     * Converts a String containing a object position in the format
     * DDMMSS.MS to degrees.
     * 
     * @param value A string in DDMMSS.MS format.
     * @throws InvalidCoordException Illegal coordinate value.
     * @throws NumberFormatException Invalid number format.
     * @return The coordinate value in degrees.
     */
    public static double DDMMSSToDeg(String value) throws InvalidCoordException, NumberFormatException {

        int marcsec = DDMMSSToMilliarcsec(value);
        // 3600e3 is milliarcseconds per degree, so 324000000 (90 degrees) gives 90.0.
        double ret = (double) marcsec / 3600e3;
        return ret;
    }

    /**
     * Converts a String containing a object position in the format
     * DDMMSS.MS to milliarcseconds.
     * 
     * @param value A string in DDMMSS.MS format.
     * @throws InvalidCoordException Illegal coordinate value.
     * @throws NumberFormatException Invalid number format.
     * @return The coordinate value in milliarcseconds.
     */
    public static int DDMMSSToMilliarcsec(String value) throws InvalidCoordException, NumberFormatException {
        return stringToMilliarcsec(value, false, false); // ra?,no-check?
    }

    /**
     * Converts a String containing a object position in the format
     * HHMMSS.MS to degrees.
     * 
     * @param value A string in HHMMSS.MS format.
     * @throws InvalidCoordException Illegal coordinate value.
     * @throws NumberFormatException Invalid number format.
     * @return The coordinate value in degrees.
     */
    public static double HHMMSSToDeg(String value) throws InvalidCoordException, NumberFormatException {
        int marcsec = HHMMSSToMilliarcsec(value);
        // The milliarcsecond value is already multiplied by 15, so dividing by milliarcseconds per
        // degree yields degrees, e.g. "01:00:00" gives 15.0.
        double ret = (double) marcsec / 3600e3;
        return ret;
    }

    /**
     * Converts a String containing a object position in the format
     * HHMMSS.MS to milliarcsec.
     * 
     * @param value A string in HHMMSS.MS format.
     * @throws InvalidCoordException Illegal coordinate value.
     * @throws NumberFormatException Invalid number format.
     * @return The coordinate value in milliarcsec.
     */
    public static int HHMMSSToMilliarcsec(String value) throws InvalidCoordException, NumberFormatException {
        return stringToMilliarcsec(value, true, false); // ra?, no-check?
    }

    /**
     * Converts a String containing a object position in the format
     * HHMMSS.MS to seconds.
     * 
     * @param value A string in HHMMSS.MS format.
     * @throws InvalidCoordException Illegal coordinate value.
     * @throws NumberFormatException Invalid number format.
     * @return The coordinate value in arcseconds.
     */
    public static double HHMMSSToSec(String value) throws InvalidCoordException, NumberFormatException {

        double ret;
        int marcsec = HHMMSSToMilliarcsec(value);
        // The value is scaled by 15, so this returns arcseconds, not seconds of time: "00:00:01"
        // gives 15.0.
        ret = (double) marcsec / 1000.0;
        return ret;
    }

    /**
     * Determines if a Dec value in milliarcsecs is within range.
     * -<code>MAX_MILLISECS_DEC</code> <= dec <= <code>MAX_MILLISECS_DEC</code><br>
     *
     * @param dec The Dec value to check.
     * @return If valid, then true, else false.
     */
    public static boolean isValidDec(long dec) {

        if ((-MAX_MILLISECS_DEC <= dec) && (dec <= MAX_MILLISECS_DEC)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determines if a RA value in milliarcsecs is within range.
     * 0 <= ra < <code>MAX_MILLISECS_RA</code><br>
     *
     * @param ra The RA value to check.
     * @return If valid, then true, else false.
     */
    public static boolean isValidRA(long ra) {

        // The upper bound is exclusive and sits 15 below 24 hours times 15, so a value of exactly
        // 24h is rejected.
        if ((0 <= ra) && (ra < MAX_MILLISECS_RA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts an Dec coordinate specified by a double object in degrees into a
     * string with the format of DD:MM:SS.MS.
     * 
     * @param value The double dec to convert.
     * @throws OutOfRangeException The number is too big or too small.
     * @throws InvalidCoordException Invalid coordinate.
     * @return The string representation of the coordinate value.
     */
    public static String degToDDMMSS(double value) throws OutOfRangeException,
            InvalidCoordException {
        // 3600000 milliarcseconds per degree; rounding to the nearest milliarcsecond happens here
        // and nowhere later.
        long msec = Math.round(value * 3600000.0);
        return milliarcsecToString(msec, false, false); // ra?,no-check?
    }

    /**
     * Converts an RA coordinate specified by a double object in degrees into a
     * string with the format of HH:MM:SS.MS.
     * 
     * @param value The double ra to convert.
     * @throws OutOfRangeException The number is too big or too small.
     * @throws InvalidCoordException Invalid coordinate.
     * @return The string representation of the coordinate value.
     */
    public static String degToHHMMSS(double value) throws OutOfRangeException,
            InvalidCoordException {
        long msec = Math.round(value * 3600000.0);
        return milliarcsecToString(msec, true, false); // ra?,no-check?
    }

    /**
     * Converts a Coordinate specified by a long object in milliarcsecs into a
     * string with the format of DD:MM:SS.MS.
     * 
     * @param value The long dec to convert.
     * @throws OutOfRangeException The number is too big or too small.
     * @throws InvalidCoordException Invalid coordinate.
     * @return The string representation of the coordinate value.
     */
    public static String milliarcsecToDDMMSS(long value)
            throws OutOfRangeException, InvalidCoordException {
        return milliarcsecToString(value, false, false);  // ra?,no-check?
    }

    /**
     * Converts a Coordinate specified by a long object in milliarcsecs into a
     * string with the format of HH:MM:SS.MS.
     * 
     * @param value The long ra to convert.
     * @throws OutOfRangeException The number is too big or too small.
     * @throws InvalidCoordException Invalid coordinate.
     * @return The string representation of the coordinate value.
     */
    public static String milliarcsecToHHMMSS(long value)
            throws OutOfRangeException, InvalidCoordException {
        return milliarcsecToString(value, true, false);  // ra?,no-check?
    }

    /**
     * Converts a Coordinate specified by a long object in milliarcsecs into a
     * string in either DD:MM:SS.MS or HH:MM:SS.MS format.
     * 
     * @param value The long coordinate to convert.
     * @param ra True => HH:MM:SS.MS format, otherwise the other format.
     * @param noCheck If true, the range checks are skipped.
     * @throws OutOfRangeException The number is too big or too small.
     * @throws InvalidCoordException Invalid coordinate.
     * @return The string representation of the coordinate value.
     */
    public static String milliarcsecToString(long value, boolean ra, boolean noCheck)
            throws OutOfRangeException, InvalidCoordException {

        long v = value;

        if (ra) {
            // RA milliarcseconds carry the factor 15 from parsing, so dividing by 15 turns them
            // back into milliseconds of time before splitting into H:M:S. Integer division
            // truncates any remainder.
            v = v / 15;
        }

        if (!noCheck) {
            // A long can never lie outside its own range, so these two checks never throw; the
            // real limits are the RA and Dec checks below.
            if (v > Long.MAX_VALUE) {
                throw new OutOfRangeException("Out of range: " + v);
            }

            if (v < Long.MIN_VALUE) {
                throw new OutOfRangeException("Out of range: " + v);
            }
            
            if(ra)
            {
            	// The RA check runs on the original milliarcsecond value, matching the
            	// bound built in milliarcseconds.
            	if (!isValidRA(value)) {

            			throw new InvalidCoordException("Invalid masec RA: " + v);
            	}
            }
            
            else  {
            	if (!isValidDec(v)) {
            			throw new InvalidCoordException("Invalid masec Dec: " + v);
            	}
            }
        }

        // Positive values get a leading space rather than no sign, so positive and negative
        // results line up in width.
        char sign = ' ';

        if (v < 0) {
            sign = '-';
            v = -v;
        }

        // A unit is an hour for RA and a degree for Dec; both hold 3600000 milliseconds, so one
        // constant serves both.
        long units = v / MILLISECS_PER_UNIT;
        v -= units * MILLISECS_PER_UNIT;

        long minutes = v / MILLISECS_PER_MINUTE;
        v -= minutes * MILLISECS_PER_MINUTE;

        // Rounding not done.

        String ret = String.format("%s%02d:%02d:%02d.%03d",sign,units,minutes,
        		v / 1000,v % 1000);

        return ret;
    }
    
    public static String normalizeDec(String dec) throws OutOfRangeException, InvalidCoordException, NumberFormatException {
    	// Parsing then formatting produces the canonical DD:MM:SS.SSS form, e.g. "+10 5 3.2"
    	// becomes " 10:05:03.200". Both steps range-check the value.
    	int m = Convert.DDMMSSToMilliarcsec(dec);
    	String t = Convert.milliarcsecToDDMMSS(m);
    	return t;
    }

    public static String normalizeRa(String ra) throws OutOfRangeException, InvalidCoordException, NumberFormatException {
      	int m = Convert.HHMMSSToMilliarcsec(ra);
      	String t = Convert.milliarcsecToHHMMSS(m);
      	return t;
    }    
    
    /**
     * Rounds off a double to <code>places</code> decimal places of accuracy.
     *
     * @param db The double to round off.
     * @param places Number of digits to the right of the decimal place. Must be
     *               >= 0.
     * @return a double with <code>places</code> decimal places of accuracy.
     */
    public static double round(double db, int places) {

        double tmp;

        double base = 1.0;
        long ip = 0;

        // base is 10 to the power places; a negative places leaves base at 1, so the value is
        // rounded to a whole number.
        for (int i = 1; i <= places; i++) {
            base = base * 10;
        }

        tmp = db * base;

        if (tmp >= 0) {
            tmp = tmp + 0.5;
        } else {
            tmp = tmp - 0.5;
        }

        // The cast to long truncates toward zero, which together with the +/-0.5 above rounds half
        // away from zero. Values of db*base beyond the long range clamp to Long.MAX_VALUE or
        // MIN_VALUE.
        ip = (long) tmp;

        tmp = ip / base;

        return tmp;
    }

    /**
     * Converts a value specified in seconds into a string with
     * the format of HH:MM:SS.MS.
     * 
     * @param value The seconds to convert.
     * @throws OutOfRangeException The number is too big or too small.
     * @throws InvalidCoordException Invalid coordinate.
     * @return The string representation of the seconds value.
     */
    public static String secToHHMMSS(long value) throws OutOfRangeException, InvalidCoordException {
        long millisecs = value * 1000;
        // ra is false, so there is no division by 15, and checks are skipped, so values of 24
        // hours or more format as given.
        return milliarcsecToString(millisecs, false, true);
    }

    /**
     * Converts a String containing an object position into milliarcsecs.
     * 
     * @param value String field, optionally with a leading sign, in one of the following forms:
     *         <ul>
     *           <li>HH:MM:SS.SSS: 11:20:23.123
     *           <li>HHMMSS.SS:    112023.12
     *         </ul>
     * @return The milliarcseconds.
     * @throws NumberFormatException An invalid number.
     * @throws InvalidCoordException Invalid coordinate value.
     */
    private static int stringToMilliarcsec(String value, boolean ra, boolean noCheck) throws InvalidCoordException, NumberFormatException {

        int result = 0;

        try {
        	
        	// A null value throws NullPointerException here; it is not wrapped like the number
        	// errors below.
        	value = value.trim();

            // Drop a leading plus sign; positive is the default.
        	if(value.startsWith("+")) {  
        		value = value.substring(1);
        	}

            if (value.indexOf(':') == -1) {
                return stringToMilliarcsecNoColons(value, ra, noCheck);
            }

            result = 0;

            String unitsString;
            int units = 0, sign;
            int minutes = 0, seconds = 0, milliSecs = 0;

            StringTokenizer st = new StringTokenizer(value, " :");
            unitsString = st.nextToken();

            if (st.hasMoreTokens()) {

                minutes = (new Integer(st.nextToken())).intValue();

                if (st.hasMoreTokens()) {

                    String ms;

                    // Switching the delimiters to include '.' and ',' makes the seconds token stop
                    // at the decimal separator.
                    seconds = (new Integer(st.nextToken(": ,."))).intValue();

                    if (st.hasMoreTokens()) {

                        // The fraction is padded with three zeros and cut to three digits, so ".5"
                        // becomes 500 and ".1234" becomes 123. The fourth digit and beyond are
                        // dropped, not rounded.
                        ms = st.nextToken(".,");

                        for (int j = 1; j <= 3; j++) {
                            ms = ms + "0";
                        }

                        ms = ms.substring(0, 3);

                        milliSecs = (new Integer(ms)).intValue();
                    }
                }
            }

            sign = 1;

            // The sign is taken from the text rather than the number, so "-00:30:00" still comes
            // out negative even though -0 parses as 0.
            if (unitsString.startsWith("-")) {
                units = -(new Integer(unitsString)).intValue();
                sign = -1;
            } else {
                units = (new Integer(unitsString)).intValue();
            }

            if (!noCheck) {
                if (ra) {
                    checkBoundsHHMMSS(sign, units, minutes, seconds, milliSecs);
                } else {
                    checkBoundsDDMMSS(sign, units, minutes, seconds, milliSecs);
                }
            }

            // Get the absolute value of result.
            result = units * MILLISECS_PER_UNIT + minutes
                    * MILLISECS_PER_MINUTE + seconds * MILLISECS_PER_SEC
                    + milliSecs;

            // Put back the sign. (The result is now negative if original
            // "value" was).
            result = result * sign;
            
            // Adjust for scaling if necessary.
            if (ra) {
                // RA is stored as hours times 15, so 1 hour becomes 54000000 milliarcseconds, i.e.
                // 15 degrees.
                result = result * 15;
            }

            return result;

        } catch (NumberFormatException e) {
            // Number errors are rethrown with the offending text quoted; any other runtime
            // failure, such as a missing token, escapes unwrapped.
            throw new NumberFormatException("Invalid number: '"
                    + e.getMessage() + "'");
        }
    }

   
    /*
     * See above method for format details. This is a special case in
     * which there are no colons in the formatting. Only the first three
     * digits after the decimal point are used.
     */
    private static int stringToMilliarcsecNoColons(String value, boolean ra, boolean noCheck) throws InvalidCoordException, NumberFormatException {

        int length = 6;
        String zeros = "000000";
        int result = 0;
        int iPoint = -1;
        int iSign = -1;
        String main = null;
        String frac = "000";
        int t = 0;
        int l = 0;

        // Get rid of blanks.
        value = value.trim();

        // Find the decimal point and the length.
        t = value.indexOf('.');
        l = value.length();

        if (t == -1) {
            iPoint = l;

        } else {
            iPoint = t;
        }
        
        // Correct sign.
        int sign;
        if (value.startsWith("-")) {
            iSign = 1;
            sign = -1; // Assume no "+" sign present.
        } else {
            iSign = 0;
            sign = 1;
        }

        // With no decimal point the whole number is the integer part, e.g. "1" becomes "01" and is
        // right-padded to "010000", read as 1 unit and 0 minutes. With a point, "1.5" is
        // left-padded to "000001", read as 1 second.
        main = value.substring(iSign, iPoint).trim();

        if (iPoint < l) {
        	// Decimal point present. Pad what is on the right.
           frac = value.substring(iPoint + 1, l) + "000"; // just in case
           // Also pad what is on the left.
           main = TextUtils.padded(zeros,length,main);
        } else {
           if (main.length() == 1) {
              main = "0" + main;
           }
           // Pad what is on the right.
           main = TextUtils.rightpadded(zeros,length,main);
        }

        // Keep three decimal places.
        frac = frac.substring(0, 3);

        // Expect a string of 6 characters holding UU, MM and SS.
        if (main.length() > 6) {
            // More than six integer digits cannot be split into UU, MM and SS, so these are
            // rejected rather than truncated.
            throw new InvalidCoordException("String too long: '" + value + "'");
        }

        // Get its internals.
        String uu = main.substring(0, 2);
        String mm = main.substring(2, 4);
        String ss = main.substring(4, 6);

        int units = 0;
        int minutes, seconds, milliSecs;

        try {

            // A trailing "-" after a leading "-" would reach Integer parsing here and fail with
            // NumberFormatException.
            units = (new Integer(uu)).intValue();

        } catch (NumberFormatException e) {
            throw new NumberFormatException(e.getMessage());
        }

        minutes = (new Integer(mm)).intValue();
        seconds = (new Integer(ss)).intValue();

        try {
            milliSecs = (new Integer(frac)).intValue();

        } catch (NumberFormatException e) {
            throw new NumberFormatException(e.getMessage());
        }

        if (!noCheck) {
            if (ra) {
                checkBoundsHHMMSS(sign, units, minutes, seconds, milliSecs);
            } else {
                checkBoundsDDMMSS(sign, units, minutes, seconds, milliSecs);
            }
        }

        // Get the absolute value of result.
        result = units * MILLISECS_PER_UNIT + minutes * MILLISECS_PER_MINUTE
                + seconds * MILLISECS_PER_SEC + milliSecs;

        // Put back the sign. (The result is now negative if original
        // "value" was).
        result = result * sign;

        // Scaling of RA from hours to degrees if needed.
        if (ra) {
            result = result * 15;
        }

        return result;

    }

    private static String valuesToString(int sign, int degrees, int minutes,
            int seconds, int milliSecs) {

        String ret = null;

        if (sign < 0) {
            ret = "-";
        } else {
            ret = "";
        }

        ret += degrees + ":" + minutes + ":" + seconds + "." + milliSecs;

        return ret;
    }
    
    /**
     * Format a Date as a ISO-8601 string YYYY-MM-DDTHH:MM:SS.SSS
     *
     * @param  millis  the time to format in milliseconds since 1970
     * @return the time as a ISO-8601 string
     */
    public static String convertToISO(long millis)   {
        Date date = new Date(millis);
        return convertToISO(date,false);
    }

    /**
     * Format a Date as a ISO-8601 string YYYY-MM-DDTHH:MM:SS.SSS
     *
     * @param  date  the time to format
     * @return the time as a ISO-8601 string
     */
    public static String convertToISO(Date date)   {
        return convertToISO(date,false);
    }
        
    /**
     * Format millis since 1970 as a ISO-8601-SHORT string YYYY-MM-DDTHH:MM:SS
     *
     * @param  millis  the time to format in milliseconds since 1970
     * @return the time as a ISO-8601-SHORT string
     */
    public static String convertToShortISO(long millis)   {
        Date date = new Date(millis);
        return convertToISO(date,true);
    }

    /**
     * Format a Date as a ISO-8601-SHORT string YYYY-MM-DDTHH:MM:SS
     *
     * @param  date  the time to format
     * @return the time as a ISO-8601-SHORT string
     */
    public static String convertToShortISO(Date date)   {
        return convertToISO(date,true);
    }

    /**
     * Uses the default time zone and locale through Calendar.getInstance(), so the same millis can
     * format differently on different machines. Years are not zero-padded.
     */
    static String convertToISO(Date date, boolean shortfmt)   {
        Calendar c = Calendar.getInstance(); 
        c.setTime(date); 
        int year = c.get(Calendar.YEAR); 
        int month = c.get(Calendar.MONTH); 
        int day = c.get(Calendar.DAY_OF_MONTH); 
        int hour = c.get(Calendar.HOUR_OF_DAY); 
        int min = c.get(Calendar.MINUTE); 
        int sec = c.get(Calendar.SECOND);
        int msec = c.get(Calendar.MILLISECOND);
        StringBuffer sb = new StringBuffer();     
        sb.append(year);
        sb.append("-");
        // Calendar months are 0-based, ISO-8601 months are 1-based
        sb.append(twoChars(month + 1));
        sb.append("-");
        sb.append(twoChars(day));
        sb.append("T");
        sb.append(twoChars(hour));
        sb.append(":");
        sb.append(twoChars(min));
        sb.append(":");
        sb.append(twoChars(sec));
        if(!shortfmt) {
            sb.append(".");
            sb.append(threeChars(msec));
        }
        return sb.toString();
    }
    
    
    /**
     * Creates a Calendar representation of a string containing a Date.
     * If the required data are valid, a Calendar object will be returned.
     * If optional fields are missing, they are set to zero value.
     * 
     * @param  isoDate  a string containing a ISO-8601 date 
     * @return a Calendar object, or null for a null, empty or blank string
     * @throws NumberFormatException
     * @throws IllegalArgumentException 
     */
    public static Calendar convertToCalendar(String isoDate) throws NumberFormatException,
																   IllegalArgumentException   {
        
			int year 		 = 0;
			int month		 = 0;
			int day 		 = 0;
			int hour 		 = 0;
			int minute 		 = 0;
			int second		 = 0;
			int millisecond  = 0;
			float fracsecond = 0;
			int dummyInt	 = 0;

			// Checks the date is not null or empty or a blank string (that will not be parsed!)
			if ((isoDate == null) ||
					isoDate.equals("") ||
					Pattern.compile("^\\s+$").matcher(isoDate).find()){
				return null;
			}
        
	        // Date and time parts are split on 'T', space, ':' or '-', so "2001-02-03T04:05:06.7"
	        // yields six tokens and the seconds token keeps its fraction. A negative year would
	        // split wrongly.
	        String[] dateTokens = isoDate.split("[T :-]");

			year 	= new Integer(dateTokens[0]).intValue();
			month 	= new Integer(dateTokens[1]).intValue();
			day 	= new Integer(dateTokens[2]).intValue();
			// Calendar uses 0-11 for the months, the input uses 1-12.
			switch (month)
			{
			case 1:
				month = 0;
				break;
			case 2:
				month = 1;
				break;
			case 3:
				month = 2;
				break;
			case 4:
				month = 3;
				break;
			case 5:
				month = 4;
				break;
			case 6:
				month = 5;
				break;
			case 7:
				month = 6;
				break;
			case 8:
				month = 7;
				break;
			case 9:
				month = 8;
				break;
			case 10:
				month = 9;
				break;
			case 11:
				month = 10;
				break;
			case 12:
				month = 11;
				break;
			}
			
			// The missing cases fall through on purpose: six or more tokens read seconds, minute
			// and hour; five read minute and hour; four read only hour; three read nothing. Fewer
			// than three tokens fail earlier with an index error.
			switch(6 - dateTokens.length)
			{
			default:
				// The seconds value that is given is a fractional number with 
				// both the fractional and the decimal parts
				fracsecond = new Float(dateTokens[5]).floatValue();
				second = (int) fracsecond;
				// Float precision means the milliseconds may come out one off, e.g. 6.7 parsed as
				// float can round to 699 or 700.
				millisecond = Math.round(1000 * (fracsecond - second));
			case 1:
				minute = new Integer(dateTokens[4]).intValue();
			case 2:
				hour = new Integer(dateTokens[3]).intValue();
				break;
			case 3:
				break;
			}

			Calendar cal = Calendar.getInstance();
			// Strict mode makes out-of-range fields such as month 13 or day 31 in February fail
			// instead of rolling over into the next month.
			cal.setLenient(false); 
			cal.set(year,month,day,hour,minute,second);
			cal.set(Calendar.MILLISECOND, millisecond);
			// With lenient mode off, reading the fields throws for invalid values.
			try
			{
				for (int i = 0; i < Calendar.FIELD_COUNT; i ++)
				{
					// Reading each field forces Calendar to validate; the value itself is
					// discarded.
					dummyInt = cal.get(i);
				}
			}
			catch(IllegalArgumentException e){
				throw new IllegalArgumentException("Invalid field ("+e.getMessage()+"). " +
						"Required format is YYYY-MM-DD [hh:mm:ss.mmm]");
			}
		
			return cal;
    }
    
    private static String twoChars(int i) {
        String s = Integer.toString(i);
        // Negative numbers pass through unpadded.
        if (i < 10)
            return "0"+s;
        else
            return s;
    }
    private static String threeChars(int i) {
        // Padding then keeping the last three characters gives e.g. 7 -> "007" and 45 -> "045".
        String s = "00" + Integer.toString(i);
        return s.substring(s.length() - 3);
    }


}
