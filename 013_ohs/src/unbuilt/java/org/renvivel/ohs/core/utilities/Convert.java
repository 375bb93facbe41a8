package org.renvivel.ohs.core.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Convert class is a static utility class which provides methods 
 * for converting strings, Dates, longs and timestamps.
 */

public class  Convert { 
    
    public static final String ST_TIME_FORMAT = "HH:mm";
    
    /** Define the number of second in one minute */
    public static final int SEC_PER_MINUTE = 60;

    /** Define the number of second in one hour */
    public static final int SEC_PER_HOUR = 3600;

    public static final int SEC_PER_DAY = 86400;

    /** Define the number of millisecs in one second */
    static public final int MILLISECS_PER_SEC = 1000;
    
    /** Define the number of millisecs in one minute */
    static public final int MILLISECS_PER_MINUTE = 60000;
    
    /** Define the number of millisecs in one time unit */
    static public final int MILLISECS_PER_UNIT = 3600000;
    
    
    /** The number of decimal places for rounding off */
    public static final int DECIMAL_PLACES_ACCURACY = 3;
    
    /** The number of milliseconds in a day (i.e. 360 degrees).*/
    public static final int MAX_MILLISECS_RA = 24 * MILLISECS_PER_UNIT;
    /**
     * Degrees and hours share MILLISECS_PER_UNIT. So 90 degrees is 90 * 3600000 = 324000000, and
     * 24 hours is 86400000.
     */
    public static final int MAX_MILLISECS_DEC = 90 * 3600 * MILLISECS_PER_SEC;

    /**
     * One second short of a day, 86399; the error value is its negative.
     */
    public static final int EXECTIME_MAX = SEC_PER_DAY - 1;
    public static final int EXECTIME_ERR = -EXECTIME_MAX;
    /**
     * This is the text secToHHMMSS produces for EXECTIME_ERR, -86399 s.
     */
    public static final String EXECTIME_ERR_STRING = "-23:59:59.000";
    
    /** One more than the maximum value of a 4 byte integer.*/
    public static final long TIME_MAX = (long) Integer.MAX_VALUE + 1;

    /** The maximum value of a 4 byte integer.*/
    public static final long ENDTIME_MAX = (long) Integer.MAX_VALUE;
    
    /**
     * The pattern has no zone, so parsing and formatting use the JVM's default time zone.
     */
    public static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    
    public static final String DB_DATE_FORMAT = "MM-dd-yyyy";
    
    public static final String DURATION_FORMAT = "d'T'HH:mm:ss";

    public static final String DURATION_HOURS = "HH:mm:ss";

    public static final String DURATION_DAYS = "d";

    /**
     * Returns the current time as the number of seconds since Jan 1, 1970 (Unix time)
     * @return The Unix time.
     */
    public static long getCurrentTime() {

	// Integer division drops the milliseconds.
	return (System.currentTimeMillis()/1000);
    }
    
    /**
     * Convert standard ST String representation in format hh:mm to seconds. 
     * @param hh_mm ST is defined as HH:mm in a string so that only numbers 
     * can be in the string with the character ':' in it. The format is always
     * hh:mm so that a valid example is; 20:02. It is possible to have the 
     * format; 20:2 which is valid, but the following are invalid; 2002, 
     * 00:002 and the empty string.
     * <P>
     * The extreme values of the string should then be; 00:00 and 23:59. 
     * However the hh:mm string can be larger than 24h without failing.
     * @return int representation of the time; the min is 0 (00:00) and the 
     * max is 86340 (23:59).
     * @throws NumberFormatException The hh_mm does not have the expected 
     * format
     */
    public static int convertHHMMTOSeconds (String hh_mm)
	throws NumberFormatException {

	int seconds = 0;
	// split drops trailing empty strings, so "20:" yields one element and is rejected. "20:2"
	// passes as 72120 s, and hours are not capped at 23.
	String[] array = hh_mm.split(":");
	if (array != null && array.length == 2) {
	    // More than two characters in either field is rejected, as in "00:002". "-1:30" still
	    // passes, giving -1800.
	    if (array[0].length() > 2 || array[1].length() > 2) {
		throw new NumberFormatException("Invalid format should be " +
						"hh:mm not " + hh_mm);
	    }
	    try {
		int hours = Integer.valueOf(array[0]).intValue();
		int minutes = Integer.valueOf(array[1]).intValue();
		seconds = hours * SEC_PER_HOUR + minutes * SEC_PER_MINUTE;
	    } catch(NumberFormatException nfe) {
		throw new NumberFormatException("Invalid format should be " + 
						"hh:mm not " + hh_mm);
	    } catch (IndexOutOfBoundsException iobe) {
		throw new NumberFormatException("Invalid format should be " + 
						"hh:mm not " + hh_mm);
	    }
	} else {
	    throw new NumberFormatException("Invalid format should be hh:mm not " + 
					    hh_mm);
	}
	return seconds;
    }

    
    public static int HHMMSSToMilliarcsec (String value) throws IllegalArgumentException {
	return (stringToMilliarcsec (value, true, false));
    }
    
    
    public static int HHMMSSToSec (String value) throws IllegalArgumentException {
	// There is no bounds check here, and integer division truncates toward zero. "01:02:03.500"
	// gives 3723500 ms, so 3723 s.
	int newValue = stringToMilliarcsec (value, false, true);
	return (newValue/MILLISECS_PER_SEC);
    }
    
    
    public static int DDMMSSToMilliarcsec (String value) throws IllegalArgumentException {
	return (stringToMilliarcsec (value, false, false));
    }
    
    
    /**
     * Converts a declination string into milliarcsecs. If noCheck is true
     * the values are not checked against their allowed bounds.
     */
    public static int DDMMSSToMilliarcsec (String value, boolean noCheck) throws IllegalArgumentException{
	return (stringToMilliarcsec (value, false, noCheck));
    }
        
    /**
     * Generic method for both Right Ascension and Declination in a string format.
     * @param value coordinate specification in either HH:mm:ss.SSS or 
     * DD:mm:ss.SSS form, where H, D, m, s and S are 
     * digits, the hours are restricted to [0,23], the [m:s.S] to [0-59:0-59.0-999].
     * A value without colons is handled as hhmmss.SSS.
     * @param ra true if the String is Ra and must be treated as such.
     * @param noCheck true if the values are not to be checked against their bounds.
     * @return  the total milliarcseconds value
     * @throws java.lang.IllegalArgumentException the string cannot be parsed or a value
     * is out of its bounds.
     */
    private static int stringToMilliarcsec (String value, boolean ra, boolean noCheck) throws IllegalArgumentException{
	
	int result = 0;
	
	// Only one leading '+' is removed; a '-' is kept and read as the sign further on.
	if (value.startsWith ("+"))
	    value = value.substring (1); // skip the plus sign
	
	// Without a colon, the whole string is taken as the compact hhmmss[.sss] form.
	if (value.indexOf (':') == -1) {
	    // should be in format hhmmss.sss  
	    return (stringToMilliarcsecNoColons (value, ra, noCheck));
	    
	}
	else {
	    
	    // Spaces also separate fields once a colon is present.
	    StringTokenizer st = new StringTokenizer (value, " :"); 
	    
	    // need to split if there are colons...
	    
	    try {
		
		String uu = st.nextToken ();
		int mm = 0;
		int ss = 0;
		int ms = 0;
		int sign = 1;
		int units;
		
		if (st.hasMoreTokens ()) {
		    mm = new Integer (st.nextToken ()).intValue ();
		    if (st.hasMoreTokens ()) {
			// separate seconds and milliseconds
			ss = new Integer ( st.nextToken (": ,.")).intValue();
			if (st.hasMoreTokens ()) {
			    String mss = st.nextToken (".,");
			    // Pads on the right with zeros, then keeps three digits: ".5" gives 500 ms, ".05"
			    // gives 50 ms, ".1234" gives 123 ms (truncated, not rounded).
			    for (int j = 1; j <= DECIMAL_PLACES_ACCURACY; j++) {
				mss = mss + "0";
			    }
			    mss = mss.substring(0, DECIMAL_PLACES_ACCURACY);
			    ms = new Integer (mss).intValue ();
			}
		    }
		}
		
		if (uu.startsWith("-")) {
		    sign = -1;
		    // The sign is kept apart because Integer("-00") is 0, and "-00:30:00" must still give
		    // -1800000. units is then always the magnitude.
		    units = -new Integer(uu).intValue();
		} 
		else {
		    units = new Integer(uu).intValue();
		}
		
		
		// Now checks the bounds of the values
	
		if(!noCheck){
		    if (ra) {
			checkBoundsHHMMSS (sign, units, mm, ss, ms);
			result = sign * (units * MILLISECS_PER_UNIT + mm * 	MILLISECS_PER_MINUTE + ss * MILLISECS_PER_SEC + ms);				
		    } 
		    else {
			checkBoundsDDMMSS(sign, units, mm, ss, ms);
			result = sign * (units * MILLISECS_PER_UNIT + mm * 	MILLISECS_PER_MINUTE + ss * MILLISECS_PER_SEC + ms);				
			
		    }
		}
		else{ // Do not check the values
		    // Computed in int. With noCheck set, units of 597 or more exceed the int range.
		    result = sign * (units * MILLISECS_PER_UNIT + mm * 	MILLISECS_PER_MINUTE + ss * MILLISECS_PER_SEC + ms);				
		}
	    }
	    catch (NumberFormatException e) {
		throw new IllegalArgumentException (e.getMessage());
	    }
	    catch (NoSuchElementException e) {
		throw new IllegalArgumentException (e.getMessage());
	    }
	    return (result);
	}
    }
    
    /**
     * The case for no colons
     */
    private static int stringToMilliarcsecNoColons (String value, boolean ra, boolean noCheck) 
	throws IllegalArgumentException {
	
	int result = 0;
	int iPoint = -1;
	int iSign = -1;
	
	String main = null, frac = "000";
	int t = 0, l = 0;
	
	value = value.trim ();
	t = value.indexOf ('.');
	l = value.length ();
	iPoint = (t == -1) ? l : t;
	iSign = (value.startsWith("-")) ? 1 : 0;
	main = value.substring (iSign, iPoint).trim ();
	
	// The two branches pad the integer digits to six characters with different helpers. The digits
	// are then cut as hh, mm and ss at positions 0, 2 and 4.
	if (iPoint < l) {
	    frac = value.substring (iPoint+1, l)+"000";
	    
	    main = TextUtils.padded ("000000", 6, main);
	    
	} 
	else {
	    // A lone digit is made two digits first so it stays within the units field.
	    if (main.length() == 1) main = "0"+main;
	    main = TextUtils.rightpadded ("000000", 6, main);
	}

	// truncate here.
	frac=frac.substring(0, 3);
	
	// Checked after padding, since more than six integer digits cannot be split into hh, mm and
	// ss.
	if (main.length () > 6){ 
	    throw new IllegalArgumentException 
		("String too long: \"" + value + '\"');
	}
	
	String uu = main.substring (0, 2);
	String mm = main.substring (2, 4);
	String ss = main.substring (4, 6);
	
	int sign;
	int units;
	int minutes;
	int seconds;
	int milliSecs;
	
	try {
	    
	    sign = (iSign == 1) ? -1 : 1;
	    units = new Integer (uu).intValue ();
	    minutes = new Integer (mm).intValue ();
	    seconds = new Integer (ss).intValue ();
	    milliSecs = new Integer (frac).intValue ();

	    if(!noCheck){
		if (ra) {
		    checkBoundsHHMMSS (sign, units, minutes, seconds, milliSecs);
		} 
		else {
		    checkBoundsDDMMSS (sign, units, minutes, seconds, milliSecs);
		}
		result = sign * (units * MILLISECS_PER_UNIT + minutes * MILLISECS_PER_MINUTE + 		seconds * MILLISECS_PER_SEC + milliSecs);
	    }
	    else{
		result = sign * (units * MILLISECS_PER_UNIT + minutes * MILLISECS_PER_MINUTE + 		seconds * MILLISECS_PER_SEC + milliSecs);
	    }
	}
	catch (NumberFormatException e) {
	    throw new IllegalArgumentException (e.getMessage());
	}
	catch (NoSuchElementException e) {
	    throw new IllegalArgumentException (e.getMessage());
	}
	return (result);
    }
    
    /** Converts a Right Ascension in the form of milliarcsegs 
     * into a string in the form "HH:MM:SS.mmm"
     * @param value the Right Ascension in milliarcsecs
     * @return a sign character followed by "HH:MM:SS.mmm"
     * @throws java.lang.IllegalArgumentException 
     */
    public static String milliarcsecToHHMMSS (int value) throws IllegalArgumentException{
	return (milliarcsecToString (value, true, false));
    }

    
    public static  String secToHHMMSS (int value) throws IllegalArgumentException{

	// Multiplied in long, so values above 2147483 s do not overflow int; the bounds check that
	// would reject them is off.
	long millisecs = (long)value * MILLISECS_PER_SEC;
	return (milliarcsecToString (millisecs, false, true));
    }

    
    /** Converts a Declination in the form of milliarcsegs 
     * into a string in the form "DD:MM:SS.mmm"
     * @param value the Declination in milliarcsecs
     * @return a sign character followed by "DD:MM:SS.mmm"
     * @throws java.lang.IllegalArgumentException 
     */
    public static String milliarcsecToDDMMSS (int value) throws IllegalArgumentException{
	return (milliarcsecToString (value, false, false));
    }
    
    
    /** Converts milliArcSecs in HH:MM:SS.fff or in DD:MM:SS.fff format
     * @param value the total milliArcSecs degrees, minutes, seconds format.
     * @param ra true if we are dealing with Ra value
     * @param noCheck true if the value has not to be checked against the allowed values.
     * @return the canonical pattern requested
     * @throws java.lang.IllegalArgumentException the value is out of its bounds
     */
    private static String milliarcsecToString (long value, boolean ra, boolean noCheck) throws IllegalArgumentException{
	
	if (!noCheck) {
	    // Range checks apply only when noCheck is false. Only secToHHMMSS passes a long outside
	    // int, and it skips them.
	    if (value > Integer.MAX_VALUE ||
		value < Integer.MIN_VALUE)
		throw new IllegalArgumentException ("Integer value out of bounds: " + value);
	    if (ra) {
		if (!isValidRA ((int) value)){
		    throw new IllegalArgumentException ("Invalid RA value: " + value);
		}
	    }else if (!isValidDec ((int) value)) {
		
		throw new IllegalArgumentException ("Invalid DEC value: " + value);
	    }
	}
	
	// A non-negative value gets a leading space, so the result always starts with ' ' or '-'. For
	// example, 45296789 gives " 12:34:56.789".
	char sign = ' ';
	
	if (value < 0) {
	    sign = '-';
	    value = -value;
	}
	
	long units = value/MILLISECS_PER_UNIT;
	value = value - units * MILLISECS_PER_UNIT;
	long minutes = value/MILLISECS_PER_MINUTE;
	value = value - minutes * MILLISECS_PER_MINUTE;
	
	return (sign +
		TextUtils.zeroPadded(2, units) + ":" +
		TextUtils.zeroPadded(2, minutes) + ":" + 
		TextUtils.zeroPadded(2, value / MILLISECS_PER_SEC) + "." + 
		TextUtils.zeroPadded(3, value % MILLISECS_PER_SEC));    

    }
 
    
    /** 
     * Test if value is a valid representation of an HH:MM:SS.mm right ascension
     * given as milliarcsecs, i.e., between 0 and 86400000
     * @param ra the right ascension's value in milliarcsecs.
     * @return true if the value is 0 <= value < 86400000, false otherwise.
     */
    public static boolean isValidRA (int ra) {
	
	// Accepts [0, 86400000), so 24:00:00 itself is out.
	if ( ra < 0 || ra >= MAX_MILLISECS_RA){
	    return (false);
	}
	else{
	    return (true);
	}
    }
    
    /** 
     * Test if value is a valid representation of an DD:MM:SS.mm for declination
     * given as milliarcsecs, that is between  between -324000000 and 324000000
     * @param dec the declination's value in milliarcsecs.
     * @return true if the value is -324000000 < value <= 324000000, false otherwise.
     */
    public static boolean isValidDec (int dec) {
	
	// The accepted range is (-324000000, 324000000]. checkBoundsDDMMSS lets "-90:00:00" through,
	// but -324000000 fails here.
	if ( dec <= -MAX_MILLISECS_DEC || dec > MAX_MILLISECS_DEC){
	    return (false); 
	}
	else{
	    return (true);
	}
    }
    
    
    /**
     * Converts a value in milliseconds to XXMMSS.mmm format.
     * @param n the value to be converted.
     * @return the value in a string in a format XXMMSS.mmm.
     */
    public static String convertToXXMMSS(int n) {
	
	int millisecs = 0;
	int units = 0;
	int minutes = 0;
	int seconds = 0;
	String sign = "";
	
	if (n < 0) {
	    sign = "-";
	    n = -n;
	}
	
	millisecs = n % MILLISECS_PER_SEC;
	n = n / MILLISECS_PER_SEC;        
	seconds = n % SEC_PER_MINUTE;
	n = n / SEC_PER_MINUTE;
	// Minutes are split off with 60 as well, so one unit is sixty minutes. 45296789 gives
	// "123456.789", the colon-free form read by stringToMilliarcsec.
	minutes = n % SEC_PER_MINUTE;
	n = n / SEC_PER_MINUTE;
	units = n;
	
	return (sign + TextUtils.zeroPadded(2, units) + 
		TextUtils.zeroPadded(2, minutes) +
		TextUtils.zeroPadded(2, seconds) + "." +
		TextUtils.zeroPadded(3, millisecs));
    }
    
    
    /** Checks that the sign is not negative and each value is within the canonical range 
     * of [0-23:0-59:0-59.0-999].
     * @param sign the sign of the HH:MM:ss.mm.Sss to be tested; -1 is negative, 1 is positive.
     * @param hours the hours [0-23] to be checked.
     * @param minutes the minutes [0-59] to be checked.
     * @param seconds the seconds [0-59] to be checked.
     * @param milliSecs the milliseconds [0-999] to be checked.
     * @throws java.lang.IllegalArgumentException
     */
    private static void checkBoundsHHMMSS (int sign, int hours, int minutes, int seconds, int milliSecs) throws IllegalArgumentException{
	// A negative sign is refused. The fields are tested only against their upper limits.
	if (sign < 0 ||
	    hours >= 24 ||
	    minutes >= 60 ||
	    seconds >= 60 ||
	    milliSecs >= 1000) {
	    throw new IllegalArgumentException ("Illegal HHMMSS value: " + valuesToString (sign, hours, minutes, seconds, milliSecs));
	}
	
    }
    
    
    /** Checks that each value is within the canonical range 
     * of [0-90:0-59:0-59.0-999], except for when degrees are 90, then each other value must be 0.
     * @param sign the sign of the DD:MM:ss.Sss to be tested; -1 is negative, 1 is positive.
     * @param degrees the degrees [0-90] to be checked.
     * @param minutes the minutes [0-59] to be checked.
     * @param seconds the seconds [0-59] to be checked.
     * @param milliSecs the milliseconds [0-999] to be checked.
     * @throws java.lang.IllegalArgumentException 
     */
    private static void checkBoundsDDMMSS (int sign, int degrees, int minutes, int seconds, int milliSecs) throws IllegalArgumentException{
	// The sign is not tested, so -90:00:00 passes as well as +90:00:00. At 90 degrees, any nonzero
	// minute, second or millisecond is refused.
	if(degrees <= 90 && minutes < 60 && seconds < 60 && milliSecs < 1000){
	    if(degrees == 90 && (minutes > 0 || seconds > 0 || milliSecs > 0)){
		throw new IllegalArgumentException ("Illegal DDMMSS value: " + valuesToString (sign, degrees, minutes, seconds, milliSecs));
	    }
	}
	else{
	    throw new IllegalArgumentException ("Illegal DDMMSS value: " + valuesToString (sign, degrees, minutes, seconds, milliSecs));
	}
    }
    
    /** Takes each value and creates a string showing the value.
     * @param sign the sign of the value; -1 is negative, 1 is positive.
     * @param degrees the hours or degrees.
     * @param minutes the minutes.
     * @param seconds the seconds.
     * @param milliSecs the milliseconds.
     * @return a string listing the values.
     */
    private static String valuesToString (int sign, int degrees, int minutes, int seconds, int milliSecs) {
	String ret = null;
	if (sign < 0) {
	    ret = "-";
	}
	else{
	    ret = "";
	}
	ret += degrees + ":" + minutes + ":" + seconds + "." + milliSecs;
	return ret;
    }
    
    /** Rounds off a double 'db' to the decimal places specified by 'places'
     * @param db the number to be rounded off
     * @param places the number of decimal places for rounding off
     * @return the rounded off double 'db'
     */
    public static double round (double db, int places) {
	
	double base = 1.0;
	double tmp;
	long ip;
	
	for (int i = 1; i <= places; i++) {
	    base *= 10;
	}
	tmp = db * base;
	if (tmp >= 0)
	    tmp += .5;
	else
	    tmp -= .5;
	// Adding 0.5 and then truncating rounds halves away from zero: round(-1.25, 1) gives -12.5 -
	// 0.5 = -13, so -1.3. The long cast saturates outside the long range, and places <= 0 leaves
	// base at 1.
	ip = (long) tmp;
	tmp = ((double) ip) / base;
	return tmp;
	
    }
    
    /**
     * Converts a ISO date time string (string sortable) into the number of seconds in the Unix Time (Jan 1/1970).
     * @param isodate The date time string in the format
     * YYYY-mm-ddTHH:MM:SS so yyyy has to be [1970-2037], mm [1-12], dd [1-31], HH [0-23], MM [0-59], SS [0-59].
     * Missing values are completed with the current date at midnight.
     * @return the date time string in Unix time.
     * @throws java.text.ParseException the SimpleDateFormat string is not in the format YYYY-mm-ddTHH:MM:SS.
     */
    public static long ISOdateToLong(String isodate) throws ParseException{
	
	long milliSeconds = ISODateToMilliSec(isodate);
	long seconds = milliSeconds / 1000;
	return seconds;
    }
    
    public static long ISODateToMilliSec(String isodate) throws ParseException{
	Date date = ISODateToDate( isodate );
	long milliSeconds = date.getTime();
	return milliSeconds;
    }
    
    public static Date ISODateToDate(String isodate) throws ParseException{
	String fulldate = Convert.completeISODateString( isodate );
	// Parsed leniently in the default time zone, after completeISODateString has already parsed
	// the string strictly.
	SimpleDateFormat iso = new SimpleDateFormat ( ISO_DATE_FORMAT );
	Date date = iso.parse( fulldate );
	return date;
    }

    /**
     * Converts a value in seconds to ISO time string.
     * @param secs the value, in seconds since Jan 1, 1970, to be converted.
     * @return the Unix time in a string following the format YYYY-mm-ddTHH:MM:SS (ISO).
     */
    public static String longToISODate(long secs){
	
	long milliSec= secs * 1000;
	String isoDate = longToISODateMilliSec (milliSec);
	return isoDate;
	
    }
    /**
     * Converts a value in milliseconds to ISO time string.
     * @param milliSec the value, in milliseconds, to be converted.
     * @return the time in a string following the format YYYY-mm-ddTHH:MM:SS (ISO).
     */
    public static String longToISODateMilliSec(long milliSec){
	
	Date date = new Date(milliSec);
	String isoDate = dateToIsoDate(date);
	return isoDate;
    }
    
    /**
     * Converts the date in milliseconds into String
     * @param milliSec the start date in milliseconds since 1970.
     * @return  the date as a DB-formatted String
     */
    public static String longToDBDateMilliSec(long milliSec){
	
	Date date = new Date(milliSec);
	String isoDate = dateToDBDate(date);
	return isoDate;
    }
    
    public static String dateToIsoDate(Date date){
	SimpleDateFormat iso = new SimpleDateFormat ( ISO_DATE_FORMAT );
	String isoDate = iso.format(date);
	return isoDate;
    }
    
    /** Formats the date DB-like and returns it as a string
     * @param date the date to be formatted
     * @return the date as string DB-formatted
     */
    public static String dateToDBDate(Date date){
	SimpleDateFormat iso = new SimpleDateFormat ( DB_DATE_FORMAT );
	String isoDate = iso.format(date);
	return isoDate;
    }

    /**
     * Formats a time as hours and minutes.
     * @param secs the total seconds since 1970
     * @return a string 24 format hh:mm
     */
    public static String longToHHSS( long secs ) {
	// Formats in the default time zone, giving the local hours and minutes of the instant.
	SimpleDateFormat iso = new SimpleDateFormat ( ST_TIME_FORMAT );
	return iso.format( new Date( secs * 1000 ) );
    }
    
    
    /**
     * Converts a incomplete (correct format but partial values) to a complete ISO date string,
     * completing missing values with the current date at midnight.
     * @param dt_in The incomplete date time in the format YYYY-mm-ddTHH:MM:SS, where single values
     * may be empty.
     * @return the completed date string.
     * @throws java.text.ParseException the SimpleDateFormat string is not in the format YYYY-mm-ddTHH:MM:SS.
     */
    public static String completeISODateString(String dt_in)
	throws ParseException {
	String now = TextUtils.currentISODateTime();
	int idx = now.indexOf('T');
	// The default is today's date, up to and including the 'T', with the time forced to 00:00:00.
	now = now.substring(0, idx + 1) + "00:00:00";
	return completeISODateString(dt_in, now);
    }
    
    /**
     * Converts a incomplete (correct format but partial values) to a complete ISO date string.
     * @param inDT The incomplete date time.
     * @param defDT The default date time which has a valid string with the format YYYY-mm-ddTHH:MM:SS.
     * Each empty value of the incomplete date time is completed with the value of the default date time.
     * @return the completed date string.
     * @throws java.text.ParseException the completed string is not a valid date in the format
     * YYYY-mm-ddTHH:MM:SS or the year is not in the range [1970..2037].
     */
    public static String completeISODateString(String inDT, String defDT)
	throws ParseException {
	
	String[] inElements = parseISODate(inDT);
	String[] defElements = parseISODate(defDT);
	StringBuffer complete = new StringBuffer();
	String ret = null;
	
	// Each empty component takes the default's value on its own. "T12" keeps the default date,
	// minutes and seconds and sets only hour 12.
	for (int i = 0; i < inElements.length; i++) {
	    
	    if (inElements[i].length() == 0)
		inElements[i] = defElements[i];
	}
	
	complete.append(TextUtils.zeroPadded(4, inElements[0])); // year
	complete.append('-');
	complete.append(TextUtils.zeroPadded(2, inElements[1])); // month
	complete.append('-');
	complete.append(TextUtils.zeroPadded(2, inElements[2])); // day
	complete.append('T');
	complete.append(TextUtils.zeroPadded(2, inElements[3])); // hour
	complete.append(':');
	complete.append(TextUtils.zeroPadded(2, inElements[4])); // min
	complete.append(':');
	complete.append(TextUtils.zeroPadded(2, inElements[5])); // sec
	
	ret = complete.toString();
	
	// is it parseable ?
	SimpleDateFormat iso = new SimpleDateFormat ( ISO_DATE_FORMAT );
	// Strict parsing rejects out-of-range fields such as month 13 or February 30 instead of
	// rolling them over.
	iso.setLenient(false);
	
	Date d = iso.parse(ret);
	if (d == null)
	    throw new ParseException(ret, 0);
	
	// is the year in range [1970..2037] ?
	try {
	    // This runs after defaults are filled in, so a default year is range-checked too. A year
	    // that does not parse as an int skips this check.
	    int y = Integer.parseInt(inElements[0]);
	    if (y < 1970 || y > 2037) {
		throw new ParseException(ret, 0);
	    }
	} catch (NumberFormatException nfe) {
	}// nop
	
	return ret;
    }
    
    /**
     * Breaks a isodatetime into its six components: year, month, day, hour, minute, seconds.
     * @param isodatetime the string with format YYYY-mm-ddTHH:MM:SS (ISO format).
     * @return an array containing the (which are possibly a substring) year, month, day, hour, minutes, seconds.
     * @throws java.text.ParseException a component contains a character other than a digit or '.'.
     */
    private static String[] parseISODate(String isodatetime)
	throws ParseException {
	
	String[] components = new String[6];
	String t = null;
	String isodate = "";
	String isotime = "";
	
	isodatetime = isodatetime.trim();
	
	int idx = isodatetime.indexOf('T');
	if (idx == -1)
	    isodate = isodatetime;
	else {
	    isodate = isodatetime.substring(0, idx);
	    isotime = isodatetime.substring(idx + 1);
	}
	t = isodate;
	
	// split year, month and day
	for (int i = 2; i >= 0; i--){
	    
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
	
	// split hour, minutes and seconds
	
	t = isotime;
	// Time fields are filled from the left. "10" gives hour 10 with empty minutes and seconds, and
	// any text after a third colon is dropped.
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

	// check if numerical

	for (int i = 0; i < components.length; i++) {
	    for (int j = 0; j < components[i].length(); j++) {
		char c = components[i].charAt(j);
		// Empty components pass. Only digits and '.' are allowed, so a sign or a letter throws
		// with the offending component and its offset.
		if (!Character.isDigit(c) && c != '.') {
		    throw new ParseException(components[i], j);
		}
	    }
	}
	return components;
    }
    
    
    /** Converts a Right Ascension string in the form "HH:mm:ss.SSS" into milliarcsecs,
     * whereby trailing units may be absent and the hours or minutes may carry a decimal fraction.
     * @param ra the Right Ascension as a string
     * @return the milliarcsecond
     * @throws java.lang.IllegalArgumentException the string cannot be parsed or is out of bounds.
     */
    public static int extendedRaToMilliarcsec (String ra) {
	return (Convert.extendedStringToMilliarcsec (ra, true));
    }
    
     /** Converts a Declination string in the form "DD:mm:ss.SSS" into milliarcsecs,
     * whereby trailing units may be absent and the degrees or minutes may carry a decimal fraction.
     * @param dec the Declination as a string
     * @return the milliarcsecond
     * @throws java.lang.IllegalArgumentException the string cannot be parsed or is out of bounds.
     */
    public static int extendedDecToMilliarcsec (String dec) {

	return (Convert.extendedStringToMilliarcsec (dec, false));
    }
    
    
    private static int extendedStringToMilliarcsec (String value, boolean ra) {
	int result = 0;

	if( ra ) { // Ra doesn't have sign
	    // Rejected here, before the bounds check, which would also refuse a negative RA.
	    if (value.startsWith ("+") || value.startsWith ("-"))
		throw new IllegalArgumentException ("By convention, Ra doesn't have a sign");
	}

	StringTokenizer st = new StringTokenizer (value, " :");
	int hh = 0, mm = 0, ss = 0, ms = 0, sign = 1;
	int fraction = 0;

	String hh_String  = st.nextToken ();
	String mm_String = "00";		// by default
	String ss_String = "00";		// by default
	String ms_String  = "000";		// by default

	// First check if there is a decimal point and, therefore, there are fractions of hours
	StringTokenizer hoursTk = new StringTokenizer (hh_String, ",.");
	if( hoursTk.hasMoreTokens() ) {
	    // hh
	    hh_String = hoursTk.nextToken ();

	    // mm, ss, and millisecs
	    if( hoursTk.hasMoreTokens() )  {
		String hoursTks = (hoursTk.nextToken() + "000").substring(0, DECIMAL_PLACES_ACCURACY);
		fraction = new Integer(hoursTks).intValue();
		// The digits after the point are padded or cut to three and read as thousandths of an
		// hour. So "12.5" and "12.500" both give 12:30:00.
		mm_String = (String.valueOf(getMinutes (fraction)));
		ss_String = (String.valueOf(getSeconds (fraction)));
		ms_String = TextUtils.zeroPadded(3, getMillisecondsFromHoursFraction (fraction));
	    }
	}
	// Later tokens override what an hour fraction produced. In "12.500:10" the minutes become 10,
	// not 30.
	if (st.hasMoreTokens ()) {
	    mm_String = st.nextToken ();
	    StringTokenizer minutesTk = new StringTokenizer (mm_String, " ,.");
	    mm_String = minutesTk.nextToken();

	   
	    // Check whether the minutes have a fraction so that the seconds and milliseconds are updated
	    if( minutesTk .hasMoreTokens() )  {
		String mmi = (minutesTk.nextToken() + "000").substring(0, DECIMAL_PLACES_ACCURACY);
		fraction = new Integer(mmi).intValue();
		// A minute fraction is also padded or cut to three digits and read as thousandths:
		// "10.25" and "10.250" both add 15 s.
		ss_String = (String.valueOf(getMinutes (fraction)));
		ms_String = TextUtils.zeroPadded(3, getMillisecondsFrominutesFraction (fraction));
	    }

	    // ... the seconds
	    if( st.hasMoreTokens() ){
		// separate seconds and milliseconds
		ss = new Integer (st.nextToken(": ,.")).intValue();
		ss_String = String.valueOf(ss);

		if (st.hasMoreTokens ()) {
		    String mss = st.nextToken (".,");
		    for (int j = 1; j <= DECIMAL_PLACES_ACCURACY; j++) {
			mss = mss + "0";
		    }
		    mss = mss.substring(0, DECIMAL_PLACES_ACCURACY);
		    ms = new Integer (mss).intValue ();
		    ms_String = mss;
		}
	    }
	}

	// Create the new string		
		
	String newRa = hh_String + ":" + mm_String + ":" + ss_String + "." +ms_String;

	// Convert and check the bounds of the values
	int milliarcsecs = stringToMilliarcsec( newRa, ra, false );

	return( milliarcsecs );
    }


    /**
     * Gives the whole units of the next field for a fraction in thousandths, (f*60)/1000. For f =
     * 500 this is 30.
     */
    private static int getMinutes( int fraction ){
	int fract = (fraction * 60) / 1000;
	return( fract );
    }
    private static int getSeconds( int fraction ){

	int modulus = (fraction * 60 ) % 1000;
	int firstFraction = getMinutes( modulus ); 
	return( firstFraction );
    }
    private static int getMillisecondsFromHoursFraction( int fraction ){
	
	// These are the milliseconds of f/1000 hour, which is f*3600 ms in all. For f = 123 that is
	// 442800 ms: getMinutes gives 7, getSeconds gives 22, and this gives 800.
	int firstFraction = (((( fraction * 60) % 1000) * 60) % 1000);
	return( firstFraction );
    }
    private static int getMillisecondsFrominutesFraction( int fraction ){
	
	// Gives the milliseconds of f/1000 minute, (f*60) mod 1000; getMinutes supplies the whole
	// seconds. For f = 250 that is 15000 ms, so 15 s and 0 ms.
	int firstFraction = ((( fraction * 60) % 1000));
	return( firstFraction );
    }

    /** 
     * Test if value is a valid representation of an HH:MM:SS.mm right ascension
     * given as a string.
     * @param ra the right ascension as a string.
     * @return true if the string can be converted into a valid right ascension, false otherwise.
     */
    public static boolean isValidRA (String ra) {

	// NumberFormatException is an IllegalArgumentException, so parse failures and out-of-range
	// values both give false.
	try{
	    extendedRaToMilliarcsec (ra);
	    return true;
	} catch (IllegalArgumentException e) {
	    return false;
	} catch (NoSuchElementException e) {
	    return false;
	}
    }
    
    /** 
     * Test if value is a valid representation of an DD:MM:SS.mm for declination
     * given as a string.
     * @param dec the declination as a string.
     * @return true if the string can be converted into a valid declination, false otherwise.
     */
    public static boolean isValidDec (String dec) {

	try {
	    extendedDecToMilliarcsec (dec);
	    return true;
	} catch (IllegalArgumentException e) {
	    return false;
	} catch (NoSuchElementException e) {
	    return false;
	}
    }

}
