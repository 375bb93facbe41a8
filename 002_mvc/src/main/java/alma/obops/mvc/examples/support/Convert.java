package alma.obops.mvc.examples.support;

import alma.obops.mvc.InvalidCoordException;
import alma.obops.mvc.OutOfRangeException;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Static helpers between milliarcsecond integers, degrees and sexagesimal strings, plus ISO
 * timestamps. RA strings are in hours and are multiplied by 15 to get arcsecond units.
 */
public final class Convert {

    public static final int DECIMAL_PLACES_ACCURACY = 3;

    public static final double HOURS_TO_DEGREES = 360. / 24.;

    /**
     * 90 * 3600 * 1000 = 324,000,000, which fits in an int.
     */
    public static final int MAX_MILLISECS_DEC = 90 * 60 * 60 * 1000;

    /**
     * 360 * 3600 * 1000 - 15 = 1,295,999,985, still below Integer.MAX_VALUE.
     */
    public static final int MAX_MILLISECS_RA = (int) (HOURS_TO_DEGREES * 24)
            * 60 * 60 * 1000 - 15;

    public static final int MILLISECS_PER_SEC = 1000;

    public static final int SECONDS_PER_MINUTE = 60;

    public static final int MINUTES_PER_DEGREE = 60;

    public static final int MINUTES_PER_HOUR = 60;

    public static final int DEC_MAX_DEGREES = 90;

    public static final int RA_MAX_HOURS = 24;

    public static final int MILLISECS_PER_MINUTE = MILLISECS_PER_SEC
            * SECONDS_PER_MINUTE;

    /**
     * 3,600,000 per unit, used for both RA hours and Dec degrees.
     */
    public static final int MILLISECS_PER_UNIT = MILLISECS_PER_MINUTE
            * MINUTES_PER_HOUR;

    public static final int FW_BEFORE = 2;

    public static final int FW_AFTER = 3;

    private Convert() {
    }

    private static void checkBoundsDDMMSS(int sign, int degrees, int minutes,
            int seconds, int milliSecs) throws InvalidCoordException {
        // Only upper bounds are checked; the sign arrives separately, so the parts themselves are
        // non-negative.
        if (degrees > DEC_MAX_DEGREES || minutes >= MINUTES_PER_DEGREE
                || seconds >= SECONDS_PER_MINUTE
                || milliSecs >= MILLISECS_PER_SEC) {
            throw new InvalidCoordException("Illegal DD:MM:SS value: "
                    + valuesToString(sign, degrees, minutes, seconds, milliSecs));
        }

        // 90:00:00.000 is accepted, while 90:00:00.001 is rejected.
        if (degrees == DEC_MAX_DEGREES) {
            if (minutes > 0 || seconds > 0 || milliSecs > 0) {
                throw new InvalidCoordException("Illegal DD:MM:SS value: "
                        + valuesToString(sign, degrees, minutes, seconds,
                                milliSecs));
            }
        }
    }

    /**
     * Any negative sign fails, and hours must be 0..23.
     */
    private static void checkBoundsHHMMSS(int sign, int hours, int minutes,
            int seconds, int milliSecs) throws InvalidCoordException {
        // RA must not be negative
        if (sign < 0 || hours >= RA_MAX_HOURS || minutes >= MINUTES_PER_HOUR
                || seconds >= SECONDS_PER_MINUTE
                || milliSecs >= MILLISECS_PER_SEC) {
            throw new InvalidCoordException("Invalid HH:MM:SS.SSS value: "
                    + valuesToString(sign, hours, minutes, seconds, milliSecs));
        }
    }

    /**
     * Return a string in the form "XXMMSS.SSS" corresponding to an input expressed in milliseconds
     * received as a "long" value.
     *
     * <p> Parameters:
     * @param value The digital representation to be converted
     * <p> Return value:
     *          The string representation of the parameter.
     */
    public static String convertToXXMMSS(long value) {
        long millisecs;
        long seconds;
        long minutes;
        long units;
        String sign = "";
        if (value < 0) {
            sign = "-";
            // Working on the magnitude keeps % and / results non-negative.
            value = -value;           // normalize sign
        }
        millisecs = value % 1000; //
        value = value / 1000;     // -> sec
        seconds = value % 60;     // rest
        value = value / 60;       // -> minutes
        minutes = value % 60;     // -> rest
        value = value / 60;       // -> units
        units = value;
        // 3,723,004 gives "010203.004". The leading field is not limited to two digits.
        String ret = String.format("%s%02d%02d%02d.%03d", sign, units, minutes, seconds, millisecs);
        return ret;
    }

    /**
     * Converts a Dec:DMS coordinate string to its double equivalent
     * @param value
     * @return the value
     * @throws InvalidCoordException if checking is requested
     * @throws NumberFormatException
     */
    public static double DDMMSSToDeg(String value) throws InvalidCoordException,
            NumberFormatException {
        int marcsec = DDMMSSToMilliarcsec(value);
        // 3,600,000 mas per degree, so "01:30:00" gives 5,400,000 and 1.5.
        double ret = marcsec / 3600000.00;
        return ret;
    }

    /**
     * Converts a valid (-)dd:mm:ss.sss to a milliarcsec value
     * <p>
     * A leading '+' is ignored. The form ddmmss.sss without colons is
     * accepted as well, with the decimal part optional.
     * @param value
     * @return the value, normalized to a legal type
     * @throws InvalidCoordException if checking is requested
     * @throws NumberFormatException
     */
    public static int DDMMSSToMilliarcsec(String value)
            throws InvalidCoordException, NumberFormatException {
        return stringToMilliarcsec(value, false, false);
    }

    public static double HHMMSSToDeg(String value)
            throws InvalidCoordException, NumberFormatException {
        int marcsec = HHMMSSToMilliarcsec(value);
        // The parse already multiplied by 15, so "01:00:00" gives 54,000,000 and 15.0 degrees.
        double ret = marcsec / 3600000.00;
        return ret;
    }

    public static int HHMMSSToMilliarcsec(String value)
            throws InvalidCoordException, NumberFormatException {
        return stringToMilliarcsec(value, true, false);
    }

    /**
     * Returns the value of an HH:MM:SS string expressed in arcseconds
     * @param value
     * @return the value, normalized to a legal type
     * @throws InvalidCoordException if checking is requested
     * @throws NumberFormatException
     */
    public static double HHMMSSToSec(String value)
            throws InvalidCoordException, NumberFormatException {
        int marcsec = HHMMSSToMilliarcsec(value);
        // "00:00:01" parses to 15,000, giving 15.0.
        double ret = marcsec / 1000.00;
        return ret;
    }

    public static boolean isValidDec(long value) {
        // Both ends inclusive: ±90 degrees are valid.
        if (value < -Convert.MAX_MILLISECS_DEC
                || value > Convert.MAX_MILLISECS_DEC) {
            return false;
        }
        return true;
    }

    public static boolean isValidRA(long value) {
        // The upper bound is exclusive.
        if (value < 0 || value >= Convert.MAX_MILLISECS_RA) {
            return false;
        }
        return true;
    }

    /**
     * Returns the DD:MM:SS representation of a value expressed in degrees
     * @param value
     * @return the value, normalized to a legal type
     * @throws OutOfRangeException if value is out of range
     * @throws InvalidCoordException if checking is requested
     */
    public static String degToDDMMSS(double value) throws OutOfRangeException,
            InvalidCoordException {
        // Rounded to the nearest mas: 1.5 gives 5,400,000 and " 01:30:00.000".
        long msec = Math.round(value * 3600000.00);
        return milliarcsecToString(msec, false, false);
    }

    /**
     * Returns the HH:MM:SS representation for an angle defined as a number
     * of DEGREES, with the required accuracy (1e-3, rounded).
     * @param value
     * @return the converted string
     * @throws OutOfRangeException
     * @throws InvalidCoordException if out of range
     */
    public static String degToHHMMSS(double value) throws OutOfRangeException,
            InvalidCoordException {
        // 15.0 degrees gives 54,000,000, which divided by 15 is 3,600,000 and formats as "
        // 01:00:00.000".
        long msec = Math.round(value * 3600000.00);
        return milliarcsecToString(msec, true, false);
    }

    /**
     * Returns a string representation of milliarcsecs for a dec value
     * @param value
     * @return the string
     * @throws OutOfRangeException
     * @throws InvalidCoordException if out of range
     */
    public static String milliarcsecToDDMMSS(long value)
            throws OutOfRangeException, InvalidCoordException {
        return milliarcsecToString(value, false, false);
    }

    /**
     * Returns a string representation of milliarcsecs for an ra value
     * @param value
     * @return the string
     * @throws OutOfRangeException
     * @throws InvalidCoordException if out of range
     */
    public static String milliarcsecToHHMMSS(long value)
            throws OutOfRangeException, InvalidCoordException {
        return milliarcsecToString(value, true, false);
    }

    /**
     * Return a string representation of milliarcsecs in the format
     * ([-]xx:mm:ss.ddd.
     * @param ra if true the value is divided by 15
     * @param noCheck if true there is no check
     * @return the string
     * @throws OutOfRangeException
     * @throws InvalidCoordException if out of range
     */
    public static String milliarcsecToString(long value, boolean ra,
        boolean noCheck) throws OutOfRangeException, InvalidCoordException {
        // The RA check below runs on the milliarcsecond value, matching its bound.
        long masec = value;
        if (ra) {
            // Integer division truncates, so 14 mas becomes 0.
            value /= 15;
        }
        if (!noCheck) {
            if (value > Long.MAX_VALUE || value < Long.MIN_VALUE) {
                throw new OutOfRangeException("Out of range: " + value);
            }
            if (ra) {
                if (!isValidRA(masec)) {
                    throw new InvalidCoordException("Invalid masec RA: "
                            + value);
                }
            } else {
                if (!isValidDec(value)) {
                    throw new InvalidCoordException("Invalid masec Dec: "
                            + value);
                }
            }
        }
        // Non-negative values get a leading space, so they are as wide as negative ones.
        char sign = ' ';

        if (value < 0) {
            sign = '-';
            value = -value;           // normalized sign
        }

        // Units are not wrapped. 5,400,000 splits into 1 unit with 1,800,000 left, which is 30
        // minutes.
        long units = (value / Convert.MILLISECS_PER_UNIT); // -> units
        value = value - (units * Convert.MILLISECS_PER_UNIT); // -> rest

        long minutes = (value / Convert.MILLISECS_PER_MINUTE); // -> minutes
        value = value - (minutes * Convert.MILLISECS_PER_MINUTE); // -> rest

        String ret = String.format("%s%02d:%02d:%02d.%03d", Character.valueOf(sign),  
                units, minutes, value / 1000, value % 1000);

        return ret;
    }

    public static String normalizeDec(String value) throws OutOfRangeException,
            InvalidCoordException, NumberFormatException {
        int msec = DDMMSSToMilliarcsec(value);
        // Parses, then reformats: "+1:2:3.4" becomes " 01:02:03.400".
        String normalized = milliarcsecToDDMMSS(msec);
        return normalized;
    }

    public static String normalizeRa(String value) throws OutOfRangeException,
            InvalidCoordException, NumberFormatException {
        int msec = HHMMSSToMilliarcsec(value);
        String normalized = milliarcsecToHHMMSS(msec);
        return normalized;
    }

    /**
     * Round a double value to a number of decimal places, rounding half
     *  away from zero.
     * Parameters:
     * @param value The double value to be rounded
     * @param decimalPlaces The max number of decimal places required for returned value
     * <p> Return value:
     * @return double the numeric value after being rounded at the maximum required
     *          decimals
     * <p> Example:
     *      for value .1234 returns 0.123
     */
    public static double round(double value, int decimalPlaces) {
        double base = 1;
        int i;
        for (i = 1; i <= decimalPlaces; i++) {
            base = base * 10.;
        }
        // The cast to long truncates toward zero, so 0.5 is added with the value's sign. (0.1234,
        // 3) gives 123.9, then 123, then 0.123; -0.0005 gives -1 and -0.001.
        double tmp = value * base;
        if (tmp >= 0.0) {
            tmp = tmp + 0.5;
        } else {
            tmp = tmp - 0.5;
        }
        long ip = (long) tmp;
        tmp = ((double) ip) / base;
        return tmp;
    }

    /**
     * Return a string representation of seconds expressed as a double with
     * milliseconds decimals. The format is required as:
     * ([-]hh:mm:ss.ddd.
     * @param value
     * @return the string
     * @throws OutOfRangeException
     * @throws InvalidCoordException if out of range
     */
    public static String secToHHMMSS(long value) throws OutOfRangeException,
            InvalidCoordException {
        // noCheck skips range checks and ra is false, so there is no division by 15. 3723 gives "
        // 01:02:03.000".
        long millisecs = value * 1000;
        return milliarcsecToString(millisecs, false, true);
    }

    /**
     * Parse the string.
     * 
     * @param value
     * @param ra
     * @param noCheck
     * @return the value, normalized to a legal type
     *
     * @throws InvalidCoordException if checking is requested
     * @throws NumberFormatException
     */
    private static int stringToMilliarcsec(String value, boolean ra,
        boolean noCheck) throws InvalidCoordException, NumberFormatException {
        int sign;
        int units;
        int minutes;
        int seconds, milliSecs;
        int result = 0;

        try {

            value = value.trim();
            // A leading '+' is ignored
            if (value.startsWith("+")) {
                // Only one leading '+' is removed, and only after trimming.
                value = value.substring(1);
            }

            // Without a colon, the packed ddmmss.sss form is assumed.
            if ((value.indexOf(':')) == -1) {
                //
                // case ddmmss.sss or hhmmss.ss..
                // ---------------------------------------------
                return stringToMilliarcsecNoColons(value, ra, noCheck);
            } else {

                sign = 1;
                result = 0;
                minutes = 0;
                seconds = 0;
                milliSecs = 0;

                // Split string into tokens, whatever comes first
                StringTokenizer st = new StringTokenizer(value, " :");
                // Get unit token from the first word
                String unitsString = st.nextToken();

                // Get the second (if string IS HH:MM:SS)
                if (st.hasMoreTokens()) {
                    // Once a colon is present, a space or a colon separates the fields.
                    minutes = new Integer(st.nextToken()).intValue();
                    // Get the third
                    if (st.hasMoreTokens()) {
                        // The delimiters now include '.' and ',', so the seconds token stops at
                        // the decimal mark.
                        seconds = new Integer(st.nextToken(": ,.")).intValue();
                        // Get the millisecond string
                        if (st.hasMoreTokens()) {
                            String ms = st.nextToken(".,");
                            // Pad with 0's so that ".6" = 600 millisecs
                            for (int j = 1; j <= 3; j++) {
                                // ".6" becomes "6000" and then 600. Extra digits are cut, not
                                // rounded: ".12345" gives 123.
                                ms = ms + "0";
                            }
                            // dispose extra trailing unused decimal places:
                            ms = ms.substring(0, 3);
                            milliSecs = new Integer(ms).intValue();
                        }
                    }
                }

                // The sign comes from the text, so "-00:30:00" stays negative even though its
                // units parse as 0.
                if (unitsString.startsWith("-")) {
                    sign = -1;
                    units = -(new Integer(unitsString).intValue());
                } else {
                    units = new Integer(unitsString).intValue();
                }

                // Bounds are checked on the raw hours or degrees, before the RA scaling by 15.
                if (!noCheck) {
                    if (ra) {
                        checkBoundsHHMMSS(sign, units, minutes, seconds,
                                milliSecs);
                    } else {
                        checkBoundsDDMMSS(sign, units, minutes, seconds,
                                milliSecs);
                    }
                }

                // -------------------------------------------------- //

                result = sign
                        * (units * MILLISECS_PER_UNIT + minutes
                                * MILLISECS_PER_MINUTE + seconds
                                * MILLISECS_PER_SEC + milliSecs);

                if (ra) {
                    // 23:59:59.999 is 86,399,999 and times 15 gives 1,295,999,985.
                    result = 15 * result;
                }
            }
        } catch (NumberFormatException e) {
            // The rethrown message quotes the text that failed to parse.
            throw new NumberFormatException("Invalid number: '" + e.getMessage() + "'");
        }

        return (result);
    }

    /**
     * Packed form. With a decimal point, the digits are aligned right, so "123.5" reads as
     * 00:01:23.500. Without one, they are aligned left, so "12" reads as 12:00:00.
     */
    private static int stringToMilliarcsecNoColons(String value, boolean ra,
        boolean noCheck) throws InvalidCoordException, NumberFormatException {
        int iPoint = -1, iLen = 6, sign, iSign = -1;
        String main = null;
        String frac = "000";
        String uu;
        String mm;
        String ss;
        String zeros = "000000";
        int result = 0, units = 0, minutes, seconds, milliSecs;
        //
        int dotIndex = 0, len = 0;
        value = value.trim();
        dotIndex = value.indexOf('.');
        len = value.length();

        // end of the string by default, even if not having decimals:
        if (dotIndex == -1) {
            iPoint = len;
        } else {
            // point is found
            iPoint = dotIndex;
        }
        // signed number accepted, if "-":
        if (value.startsWith("-")) {
            iSign = 1;
            sign = -1;
        } else {
            iSign = 0;
            sign = 1;
        }
        // iSign skips the '-' when present.
        main = value.substring(iSign, iPoint).trim();

        // if decimals: pad the fraction with zeroes:
        if (iPoint < len) {
            frac = value.substring(iPoint + 1, len);
            frac = frac + "000";
            // Pad main string from left to 6 digits
            main = TextUtils.padded(zeros, iLen, main);
        } else { //
            if (main.length() == 1) {
                //
                main = "0" + main;
            }
            // Pad main string from right to 6 digits
            main = TextUtils.rightpadded(zeros, iLen, main);
        }

        // Only the first three fraction digits are kept: ".5" gives "500".
        frac = frac.substring(0, 3);
        // More than six integer digits cannot be split into uu, mm and ss.
        if (main.length() > iLen) {
            throw new InvalidCoordException("String too long: '" + value + "'");
        } else {
            uu = main.substring(0, 2);
            mm = main.substring(2, 4);
            ss = main.substring(4, 6);
            try {
                units = new Integer(uu).intValue();
            } catch (NumberFormatException e) {
                throw new NumberFormatException(e.getMessage());
            }
            minutes = new Integer(mm).intValue();
            seconds = new Integer(ss).intValue();;
            try {
                milliSecs = new Integer(frac).intValue();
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

            // ----------------------------------------
            result = sign
                    * (units * MILLISECS_PER_UNIT + minutes
                            * MILLISECS_PER_MINUTE + seconds * MILLISECS_PER_SEC + milliSecs);

            if (ra) {
                result = 15 * result;
            }
            return (result);
        }
    }

    private static String valuesToString(int sign, int degrees, int minutes,
            int seconds, int milliSecs) {
        String ret = null;
        if (sign < 0) {
            ret = "-";
        } else {
            ret = "";
        }
        ret = ret + degrees + ":" + minutes + ":" + seconds + "." + milliSecs;
        return ret;
    }

	/**
	 * Get a timestamp string in ISO format from time expressed in milliseconds
	 * since Unix epoch.
	 * Uses local time and local timezone
	 * @param millis the time
	 * @see #convertToShortISO(long)
	 */
	public static String convertToISO (long millis) {
		Date date = new Date(millis);
		return convertToISO(date, false);
	}

	/**
	 * Get a timestamp string in ISO format from time expressed in a
	 * Date object.
	 * Uses local time and local timezone
	 * @param date the time
	 * @see #convertToShortISO(long)
	 */
	public static String convertToISO (Date date) {
		return convertToISO(date, false);
	}

	/**
	 * Get a timestamp string in ISO format from time expressed in milliseconds
	 * since Unix epoch.
	 * Uses local time and local timezone and omits fractional seconds
	 * @param millis the time
	 * @see #convertToISO(long)
	 */
	public static String convertToShortISO (long millis) {
		Date date = new Date(millis);
		return convertToISO(date, true);
	}

	/**
	 * Get a timestamp string in ISO format from time expressed in a
	 * Date object.
	 * Uses local time and local timezone and omits fractional seconds
	 * @param date the time
	 * @see #convertToISO(long)
	 */
	public static String convertToShortISO (Date date) {
		return convertToISO(date, true);
	}

	static String convertToISO ( Date date, boolean shortfmt ) {
		// Uses the default time zone and locale.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		// Calendar months are 0-based
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		int msec = c.get(Calendar.MILLISECOND);
		StringBuffer sb = new StringBuffer();
		// The year is not padded, so years below 1000 come out with fewer than four digits.
		sb.append(year);
		sb.append("-");
		sb.append(twoChars(month));
		sb.append("-");
		sb.append(twoChars(day));
		sb.append("T");
		sb.append(twoChars(hour));
		sb.append(":");
		sb.append(twoChars(min));
		sb.append(":");
		sb.append(twoChars(sec));
		if (!shortfmt) {
			sb.append(".");
			// threeChars pads 5 to "005".
			sb.append(threeChars(msec));
		}
		return sb.toString();
		//0         1         2         3         4         5         6
		//01234567890123456789012345678901234567890123456789012345678901234567
		//YYYY-MM-DD
		//YYYY-MM-DDThh:mm:ss
		//YYYY-MM-DDThh:mm:ss.hhh
	
	}

    /**
     * Converts an ISO date to a Calendar object.
     * 
	 * Acceptable formats for the date are:
	 *    YYYY-MM-DD
	 *    YYYY-MM-DDThh:mm:ss.frac
	 *    where the '.frac' sub-second component is optional.
     * The fraction is interpreted as millis, not nanos.
     * Missing time fields default to 0.
     * <p>
     * Returns null for a null, empty or blank string.
     * <p>
     * <o> Example of usage:</o>
     *   <li>
     *  Calendar c  = convertToCalendar("2015-05-5T10:30:25.50");
     *   </li>
     *   <li>
     *  Calendar c  = null;
     *  c  = convertToCalendar(null);
     *  c  = convertToCalendar(" ");
     *   </li>
     *   
     */
    @SuppressWarnings("unused")
	public static Calendar convertToCalendar(String ISODate) throws NumberFormatException, IllegalArgumentException {

    	int year = 0;
    	int month = 0;
    	int day = 0;
    	int hour = 0;
    	int minute = 0;
    	int second = 0;
    	int millisecond = 0;
    	float fracsecond = 0;

    	int dummyInt = 0;

    	// A null, empty or whitespace-only string yields null rather than an exception.
    	if (ISODate == null || ISODate.equals("") || Pattern.compile("^\\s+$").matcher(ISODate).find()){
    		return null;
    	}
    	// "2015-05-05T10:30:25.50" splits into 2015, 05, 05, 10, 30 and 25.50.
    	String[] dateTokens = ISODate.split("[T :-]");

    	year = (new Integer(dateTokens[0])).intValue();

    	month = (new Integer(dateTokens[1])).intValue();
    	day = (new Integer(dateTokens[2])).intValue();
    	
    	// Rebase to 0, as Calendar month accepts an int from 0 to 11
    	switch (month) {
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
    	} // end switch

    	// With six or more tokens, seconds, minutes and hours are all read by falling through.
    	// Five tokens skip the seconds, four read only the hour, and three set no time fields.
    	switch (6 - dateTokens.length) {
    	default: // There's all yyyy mm dd hh mm ss
    		fracsecond = (new Float(dateTokens[5])).floatValue();
    		second = (int) fracsecond;
    		// "25.50" gives second 25 and millisecond 500.
    		millisecond = Math.round(1000 * (fracsecond - second));
    		// fall through
    	case 1: // There's yyyy mm dd hh mm
    		minute = (new Integer(dateTokens[4])).intValue();
    		// fall through
    	case 2: // There's yyyy mm dd hh
    		hour = (new Integer(dateTokens[3])).intValue();
    		break;
    	case 3: // date only yyyy mm dd
    		// already assigned everything
    		break;

    	} // end switch
    	Calendar cal = Calendar.getInstance();
    	// Non-lenient, so out-of-range fields throw instead of rolling over: "2015-02-30" fails
    	// rather than becoming March 2.
    	cal.setLenient(false);

    	// set validated fields
    	cal.set(year, month, day, hour, minute, second);
    	cal.set(Calendar.MILLISECOND, millisecond);
    	try {
    		// reading the fields makes the non-lenient calendar validate them
    		for (int i = 0; i < 17; i++) {
    			// Reading each field forces the calculation that makes the non-lenient calendar
    			// validate. Indices 0..16 cover the standard Calendar fields.
    			dummyInt = cal.get(i);
    		}
    	} catch (IllegalArgumentException e) {
    		throw new IllegalArgumentException("Invalid field (" + e.getMessage() + "). Required format is YYYY-MM-DD [hh:mm:ss.mmm]");
    	}
    	return cal;
    }

	private static String twoChars (int i) {
		String s = Integer.toString(i);
		// 7 becomes "07"; values of 10 or more are left as they are.
		if (i < 10) { s = "0" + s; }
		return s;
	}

	private static String threeChars (int i) {
		String s = "00" + Integer.toString(i);
		// Keeps the last three characters: 5 gives "005" and 45 gives "045".
		return s.substring(s.length() - 3);
	}
}
