package org.renvivel.ohs.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * Utilities to do conversions between Strings and number etc.
 */

public class Convert {

    /**
     * The logger category is built from Convert's own Class.
     */
    private static Category stdlog = Category.getInstance(Convert.class);

    /**
     * Compiler flag to identify versioning
     */
    private static final String rcsid =
                "$Id: Convert.java,v 1.32 2003/07/03 08:49:49 jdoe Exp $";

    /**
     * Milliseconds per second
     */
    public static final int MILLISECS_PER_SEC = 1000;

    /**
     * Milliseconds per minute
     */
    public static final int       MILLISECS_PER_MINUTE        = MILLISECS_PER_SEC * 60;

    /**
     * Milliseconds per unit
     */
    public static final int       MILLISECS_PER_UNIT         = MILLISECS_PER_MINUTE * 60;

    /**
     * Decimal Places to use as the accuracy of convertion i.e. 3 dp i.e 0.001 secs.
     */
    public static final int       DECIMAL_PLACES_ACCURACY     = 3;

    /**
     * Max number of milliseconds for the RA (24 hours)
     */
    public static final int      MAX_MILLISECS_RA      = 24 * MILLISECS_PER_UNIT;

    /**
     * Max number of milliseconds for the DEC (90 degrees)
     */
    public static final int      MAX_MILLISECS_DEC  = 90 * MILLISECS_PER_UNIT;

    /**
     * Max possible offset for an absolute execution time: one second less
     * than a day.
     */
    public static final int EXECTIME_MAX = 3600*24-1;

    /**
     * The magic value for a negative exectime offset 
     */
    public static final int EXECTIME_ERR = -EXECTIME_MAX;

    /**
     * The String representation of EXECTIME_ERR
     */
    public static final String EXECTIME_ERR_STRING = "-23:59:59.000";

    /**
     * Max possible value for an absolute-seconds time, computed as 2^31.
     */
    public static final long TIME_MAX = (long)Integer.MIN_VALUE & 0xffffffffL;

    /**
     * Max possible value for an absolute-seconds end_time:
     * the last second before TIME_MAX.
     */
    public static final long ENDTIME_MAX = TIME_MAX - 1;

    /**
     * ISO Date time format.
     */
    public static final String ISO_DATE_FORMAT= "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Exec duration format.
     */
    public static final String DURATION_FORMAT= "d'T'HH:mm:ss";

    /**
     * Converts a String containing a set of coordinates in the format
     * "HH MM SS.SSS" (using whitespace or colons) into milliarcseconds.
     *
     * @param HHMMSS A String containing the coordinates.
     *
     * @return The coordinates expressed in milliarcseconds.
     * @exception IllegalArgumentException The values in HHMMSS were
     * out of bounds, e.g. MM>60.
     */
    public static int HHMMSSToMilliarcsec(String HHMMSS) throws IllegalArgumentException {
        // Checked as RA: a negative sign or a first component of 24 or more is rejected.
        return stringToMilliarcsec(HHMMSS,true, false);
    }
    /**
     * Converts a String HHMMSS into a Duration representation in seconds.
     * No range check is done.
     * 
     * @param HHMMSS The absolute time to convert
     *
     * @exception IllegalArgumentException The value given could not be parsed
     *
     * @return The value of the absolute time, in seconds.
     */
    public static int HHMMSSToSec(String HHMMSS) throws IllegalArgumentException {
        // Conversion is unchecked, so a leading '-' is allowed. The division truncates toward
        // zero, so "01:00:00.999" gives 3600.
        return (stringToMilliarcsec(HHMMSS,true, true)/MILLISECS_PER_SEC);
    }

    /**
     * Converts a String DDMMSS into an angle representation in milliarcsecs. The MMSS
     * must be in range
     * 
     * @param DDMMSS
     * @return The angles in milliarcseconds
     * @exception java.lang.IllegalArgumentException The values in DDMMSS were
     * out of bounds, e.g. MM>60.
     * @see #milliarcsecToDDMMSS(int)
     */
    public static int DDMMSSToMilliarcsec(String DDMMSS) throws IllegalArgumentException {
        // Checked as declination: a leading '-' is allowed, and 90 is accepted only as exactly
        // 90:00:00.000.
        return stringToMilliarcsec(DDMMSS,false, false);
    }
    /**
     * Converts a String DDMMSS into an angle representation in milliarcsecs,
     * optionally without checking the ranges of the components.
     * <P>Format information:<P>
     * <UL>
     * <LI> components can be separated using colons or whitespace;
     * <LI> if the decimal side of a component is omitted, <CODE>0</CODE>
     *      is considered;
     * <LI> only the first 3 decimal digits are used.
     * </UL>
     * @param DDMMSS The set of coordinates. This is the representation of an angle.
     *
     * @param skipCheck If <CODE>true</CODE>, the validity check of the
     * input is omitted.
     *
     * @return The coordinates in milliarcseconds.
     * @exception java.lang.IllegalArgumentException The values in DDMMSS
     * were out of bounds, e.g. <CODE>MM&gt;60</CODE>.
     * @see #milliarcsecToDDMMSS(int)
     */
    public static int DDMMSSToMilliarcsec(String DDMMSS, boolean skipCheck) throws IllegalArgumentException {
        return stringToMilliarcsec(DDMMSS, false, skipCheck);
    }

    /**
     * Converts a String into a set of coordinates expressed in milliarcsec.
     * This method is used internally
     *
     * @param value The set of coordinates.
     *
     * @param isRA If <CODE>true</CODE>, the value is checked as hours
     * (0-24), minutes and seconds; otherwise as degrees (0-90), arc minutes
     * and arc seconds.
     *
     * @param skipCheck If true, the validity check of the input is omitted.
     *
     * @return The coordinates in milliarcseconds.
     * @exception java.lang.IllegalArgumentException Thrown when the given
     * value is out of bounds.
     */
    private static final int stringToMilliarcsec(String value, boolean isRA, boolean skipCheck) throws IllegalArgumentException {

        // A leading '+' is dropped before either parser runs, so "+12:00:00" and "12:00:00" give
        // the same value and the plus never reaches an integer parse.
        if (value.startsWith("+")) value = value.substring(1);

        // For now, if string doesn't contain any colons, use a completely
        // different algorithm:
        if (value.indexOf(':') == -1)
            return stringToMilliarcsecNoColons(value,isRA,skipCheck);

        int negative;
        int components[] = new int[4]; // array of values

        // Runs of spaces or colons count as one separator, so "12  30" and "12::30" split alike.
        StringTokenizer st = new StringTokenizer( value," :");

        try {
            String firstStr = st.nextToken();
            String aStr;

            // Omitted trailing components stay zero, so "12:30" reads as 12 units and 30 minutes.
            components[0] = 0; components[1] = 0; components[2] = 0; components[3] =0;

            negative= 1;

            if (st.hasMoreTokens()) {
                aStr=st.nextToken();
                // Minutes and whole seconds go through Integer, so a fraction is accepted only on
                // the third component; "12:30.5" throws.
                components[1] = new Integer(aStr).intValue();
                if (st.hasMoreTokens()) {
                    // This call also replaces the delimiter set for all later calls. ',' and '.'
                    // now end the seconds token, so either one serves as the decimal separator.
                    aStr=st.nextToken(": ,.");
                    components[2] = new Integer(aStr).intValue();
                    if (st.hasMoreTokens()) {
                        aStr=st.nextToken(".,");

                        // pad with zeroes and keep 3 digits
                        String s1 = aStr;
                        // Padding and then cutting to three digits reads the fraction as
                        // thousandths and truncates it: "5" becomes 500 and "12345" becomes 123.
                        // The cut at 3 and the thousandths scale in the sum are literal, so
                        // DECIMAL_PLACES_ACCURACY is not the only place to change for another
                        // precision.
                        for (int i=1; i<=DECIMAL_PLACES_ACCURACY; i++)
                            s1 += '0';
                        if (s1.length() > 3)
                            s1 = s1.substring(0, 3);
                        components[3] = new Integer(s1).intValue();
                    }
                }
            }

            // The first component is stored as a magnitude and the sign kept apart, because
            // parsing "-00" alone gives 0 and would lose it; "-00:30:00" thus yields -1800000.
            if (firstStr.startsWith("-")) {
                negative = -1;
                components[0] = -new Integer(firstStr).intValue();
            }
            else {
                components[0] = new Integer(firstStr).intValue();
            }
            if (!skipCheck) {
                if (isRA) {
                    checkBoundsHHMMSS(negative, components[0],
                                      components[1], components[2],
                                      components[3]);
                } else {
                    checkBoundsDDMMSS(negative, components[0],
                                      components[1], components[2],
                                      components[3]);
                }
            }
        } catch (NumberFormatException nfe) {
            // Both a bad number and running out of tokens (empty or separator-only input) reach
            // the caller as IllegalArgumentException.
            throw new IllegalArgumentException(nfe.getMessage());
        } catch (NoSuchElementException nsee) {
            throw new IllegalArgumentException(nsee.getMessage());
        }

        // Example: "01:02:03.004" gives 1*3600000 + 2*60000 + 3*1000 + 4 = 3723004. With skipCheck
        // a total beyond Integer.MAX_VALUE (about 596.5 units) wraps around.
        return ( negative*( components[0]
                            * MILLISECS_PER_UNIT
                            + components[1]
                            * MILLISECS_PER_MINUTE
                            + components[2]
                            * MILLISECS_PER_SEC
                            + components[3]));
    }

    /**
     * Converts a String into a set of coordinates expressed in
     * milliarcsec.
     * This algorithm only works for input where no ':' character
     * is used as a separator.
     * This method is internal.
     *
     * @param value The set of coordinates.
     *
     * @param isRA If <code>true</code>, the value is checked as hours
     * (0-24), minutes and seconds; otherwise as degrees (0-90), arc minutes
     * and arc seconds.
     *
     * @param skipCheck If true, the validity check of the input is omitted.
     *
     * @return The coordinates in milliarcseconds.
     * @exception java.lang.IllegalArgumentException Thrown when value is
     * out of bounds.
     */
    private static final int stringToMilliarcsecNoColons(String value, boolean isRA, boolean skipCheck) throws IllegalArgumentException {
        int i=0;

        // Set default values, in case the user does not include them:
        int pointLoc = -1;
        int negative = -1;
        int strLen = -1;
        String neval = null;
        String fraction = "000";

        int intnegative = 0; // For text string containing a negative

        // Surrounding whitespace is removed before the point and the sign are located, so "
        // -1230.5 " parses like "-1230.5".
        value = value.trim(); // remove leading and trailing whitespace

        // If there's a decimal point, the integer part ends there.
        // The integer part will be right-justified on top of the padding.
        pointLoc = value.indexOf('.');
        int endOfNumber = (pointLoc == -1)
            ? value.length()
            : pointLoc;

        // The sign is skipped when slicing the digits and reapplied at the end, so the result
        // stays negative even when the leading component is 0.
        intnegative = (value.startsWith("-") ? 1 : 0);
        neval = value.substring(intnegative, endOfNumber).trim();

        if (endOfNumber < value.length()) {
            // Grab decimal part, limit to 3 places, pad to 6:
            fraction = value.substring(endOfNumber + 1, value.length()) + "000";
            neval = TextUtils.padded("000000", 6, neval);
        } else {
            // No decimal part; pad integer part at right:
            if (neval.length() == 1) {
                // Pad single digits at left:
                neval = "0" + neval;
            }
            neval = TextUtils.rightpadded("000000", 6, neval);
        }

        // Chop off excess digits of fraction (truncated):
        fraction = fraction.substring(0, 3);

        // Check to make sure it's not over 6 digits:
        if (neval.length() > 6)
            throw new IllegalArgumentException("String too long: \""+value+"\"");

        // Break into components:
        int components[] = new int[4]; // array of values
        String aStr = null;
        // Whatever the padding produced, characters 0-1, 2-3 and 4-5 are read as units, minutes
        // and seconds, and the three-character fraction as thousandths.
        aStr = neval.substring(0, 2);
        String aStr2 = neval.substring(2, 4);
        String aStr3 = neval.substring(4, 6);
        String aStr4 = fraction;

        int negative_int;

        try {
            negative_int = (intnegative==1)?-1:1;
            components[0] = new Integer(aStr).intValue();
            components[1] = new Integer(aStr2).intValue();
            components[2] = new Integer(aStr3).intValue();
            components[3] = new Integer(aStr4).intValue();
            if (!skipCheck) {
                if (isRA) {
                    checkBoundsHHMMSS(negative_int, components[0],
                                      components[1], components[2],
                                      components[3]);
                } else {
                    checkBoundsDDMMSS(negative_int, components[0],
                                      components[1], components[2],
                                      components[3]);
                }
            }
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException(nfe.getMessage());
        } catch (NoSuchElementException nsee) {
            throw new IllegalArgumentException(nsee.getMessage());
        }
        return negative_int* ( components[0]
                            * MILLISECS_PER_UNIT
                            + components[1]
                            * MILLISECS_PER_MINUTE
                            + components[2]
                            * MILLISECS_PER_SEC
                            + components[3]);
    }

    /**
     * Converts a value expressed in milliarcsec into String containing a set
     * of coordinates in the format
     * <CODE>"(+/-)HH:MM:SS.SSS"</CODE>. The resulting string is padded
     * in order to contain a constant number of characters.
     *
     * @param milliarcsec The set of coordinates in milliarcsecs
     *
     * @exception java.lang.IllegalArgumentException milliarcsec is
     *            out of bounds for a right ascension.
     *
     * @return The set of coordinates of milliarcsec.
     *
     * @see #HHMMSSToMilliarcsec(String)
     */
    public static String milliarcsecToHHMMSS(int milliarcsec)
                    throws IllegalArgumentException {
        return milliarcsecToString(milliarcsec, true, false);
    }

    /**
     * Converts an absolute seconds value to a String containing a set
     * of coordinates in the format
     * <CODE>"HH:MM:SS.SSS"</CODE>. The resulting string is padded
     * in order to contain a constant number of characters.
     * No range check is done.
     *
     * @param exectime The value for an absolute time in seconds
     *
     * @return The set of coordinates for exectime
     *
     * @see #HHMMSSToSec(String)
     */
    public static String secToHHMMSS(int exectime) throws IllegalArgumentException { 
        // The product is formed in long because seconds times 1000 overflows int above about
        // 2147483 seconds. Unchecked: -EXECTIME_MAX yields "-23:59:59.000", equal to
        // EXECTIME_ERR_STRING, and 3600 yields " 01:00:00.000".
        long millisecs = exectime * (long)MILLISECS_PER_SEC;
        return milliarcsecToString(millisecs, false, true);
    }

    /**
     * Converts a value expressed in milliarcsec into String containing a set
     * of coordinates in the format
     * <CODE>"(+/-)dd:mm:ss.sss"</CODE> where:
     * <UL>
     *   <LI><CODE>dd</CODE> is the degrees field.
     *   <LI><CODE>mm</CODE> is the arcminutes field.
     *   <LI><CODE>ss.sss</CODE> is the arcseconds, with 3 decimal places.
     * </UL>.
     * The resulting string is padded in order to contain a constant number of
     * characters.
     *
     * @param milliarcsec The coordinate to convert.
     *
     * @exception java.lang.IllegalArgumentException milliarcsec was out
     * of bounds for a declination (e.g.d>90).
     *
     * @return A String representing the coordinates.
     *
     * @see #DDMMSSToMilliarcsec(String,boolean)
     */
    public static String milliarcsecToDDMMSS(int milliarcsec)
                    throws IllegalArgumentException {

        return milliarcsecToString(milliarcsec, false, false);
    }

    /**
     * Converts a value expressed in milliarcsec into String containing a set
     * of coordinates.
     *
     * @param milliarcseconds The set of coordinates as a long because it can be > max int value
     *
     * @param isRA if <CODE>true</CODE>, the value is checked as a right
     *      ascension; otherwise as a declination.
     *
     * @param skipCheck If <CODE>true</CODE>, the validity check of
     *      the input is omitted.
     *
     * @exception java.lang.IllegalArgumentException milliarcsec is
     *      out of bounds for a right ascension or a declination.
     *
     * @return The set of coordinates of milliarcsec in the format
     *      <CODE>"(+/-)XX:MM:SS.SSS"</CODE>, where a space is used as
     *      the sign of non-negative values.
     */
    private static final String milliarcsecToString(long milliarcseconds, boolean isRA, boolean skipCheck) throws IllegalArgumentException 
    {
        // Check arguments to be in valid ranges:
        if (!skipCheck) {
            // The long range test comes first so that the int casts below cannot wrap. With
            // skipCheck any long is formatted.
            if (milliarcseconds > Integer.MAX_VALUE || milliarcseconds < Integer.MIN_VALUE)
                throw new IllegalArgumentException("Integer value out of bounds: "+milliarcseconds);
            if (isRA) {
                if (!isValidRA((int)milliarcseconds))
                    throw new IllegalArgumentException(
                                                       "Invalid RA value: "+milliarcseconds); }
            else if (!isValidDec((int)milliarcseconds))
                throw new IllegalArgumentException(
                                                   "Invalid DEC value: "+milliarcseconds);
        }

        // Get sign and absolute value:
        char sign = ' '; // Space for positive
        if (milliarcseconds<0) {
            sign = '-';
            milliarcseconds = -milliarcseconds; }

        // Calculate unit components and remainder:
        long unit = milliarcseconds / MILLISECS_PER_UNIT;
        // Example: 3723004 splits into 1 unit, 2 minutes, 3 seconds and a remainder of 4, giving "
        // 01:02:03.004". The leading space keeps non-negative results as wide as negative ones.
        milliarcseconds -= unit * MILLISECS_PER_UNIT;
        long mins = milliarcseconds / MILLISECS_PER_MINUTE;
        milliarcseconds -= mins * MILLISECS_PER_MINUTE;
        long secs = milliarcseconds / MILLISECS_PER_SEC;
        milliarcseconds -= secs * MILLISECS_PER_SEC;
        // Format into char buffer:
        StringBuffer sb = new StringBuffer();
        sb.append(sign);
        sb.append(TextUtils.zeroPadded(2,unit));
        sb.append(':');
        sb.append(TextUtils.zeroPadded(2,mins));
        sb.append(':');
        sb.append(TextUtils.zeroPadded(2,secs));
        sb.append('.');
        sb.append(TextUtils.zeroPadded(3,milliarcseconds));
        return sb.toString();
    }

    /**
     * Checks if an angle is a valid right ascension angle.
     *
     * @param value The value to check.
     *
     * @return <CODE>true</CODE> if the value is a valid right ascension
     * angle.
     */
    public static boolean isValidRA(int value){

        // Zero is a valid RA, but exactly 24 hours (86400000) is not.
        if (value < 0 || value >= MAX_MILLISECS_RA) {
            return false;
        }
        else
            return true;
    }

    /**
     * Checks if an angle is a valid declination angle.
     *
     * @param value The value to check.
     *
     * @return <CODE>true</CODE> if the value is a valid declination
     * angle.
     */
    public static boolean isValidDec(int value){
        // Both poles are included: -324000000 and 324000000 are valid.
        if (value < -MAX_MILLISECS_DEC || value > MAX_MILLISECS_DEC) {
            return false;
        }
        else
            return true;
    }

    /**
     * Formats milliseconds as HHMMSS.SSS, without separators.
     */
    public static String convertToXXMMSS(int milliseconds) {
        String sign = "";
        if (milliseconds < 0) {
            sign = "-";
            milliseconds = -milliseconds;
        }
        int milliSecs = milliseconds % MILLISECS_PER_SEC;
        int seconds = milliseconds / MILLISECS_PER_SEC;
        // Minutes come from the seconds left within the hour. Example: 3723004 formats as
        // "010203.004".
        int mins = (seconds % 3600) / 60;
        seconds = seconds % 60 ;
        // Hours are not reduced modulo 24, so 90000000 ms gives "250000.000".
        int hours = milliseconds / MILLISECS_PER_SEC / 3600;
        StringBuffer sb = new StringBuffer();
        sb.append(sign);
        sb.append(TextUtils.zeroPadded(2,hours));
        sb.append(TextUtils.zeroPadded(2,mins));
        sb.append(TextUtils.zeroPadded(2,seconds));
        sb.append('.');
        sb.append(TextUtils.zeroPadded(3,milliSecs));
        return sb.toString();
    }

    /**
     * Validates an input value to ensure it is within bounds
     *
     * @param sign 1 for positive values, -1 for negative
     * @param hh hours (0-24)
     * @param mm minutes (0-60)
     * @param ss seconds (0-60)
     * @param ms milliseconds (0-999)
     *
     * @exception java.lang.IllegalArgumentException Thrown when any of
     * the input values are out of their allowed ranges.
     */
    private static final void checkBoundsHHMMSS(int sign,
                                                int hh, int mm, int ss,
                                                int ms)
                    throws IllegalArgumentException {
        // Only upper bounds are tested, and any negative sign fails, so negative RA or time values
        // are rejected here. 24 and 60 themselves are out of range.
        if (sign >= 0 && hh<24 && mm<60 && ss<60 && ms<1000)
            return;
        else
            throw new IllegalArgumentException("Illegal HHMMSS value: "+valuesToString(sign, hh, mm, ss, ms));

    }
    /**
     * Validates an input value to ensure it is within bounds
     *
     * @param sign 1 for positive values, -1 for negative
     * @param dd degrees (0-90)
     * @param mm minutes (0-60)
     * @param ss seconds (0-60)
     * @param ms milliseconds (0-999)
     *
     * @exception java.lang.IllegalArgumentException Thrown when any of
     * the input values are out of their allowed ranges.
     */
    private static final void checkBoundsDDMMSS(int sign,
                                                int dd, int mm, int ss, int ms)
                    throws IllegalArgumentException
    {
        // The sign is not restricted, so declinations down to -90 pass.
        if (dd > 90 ||  mm >= 60 || ss >=60 ||  ms >=1000) {
            throw new IllegalArgumentException("Illegal DDMMSS value: "+valuesToString(sign, dd, mm, ss, ms));
        }
        // 90 is allowed only as the exact pole; 90:00:00.001 fails.
        if (dd == 90  && (mm >0 || ss > 0 || ms >0)) {
            throw new IllegalArgumentException("Illegal DDMMSS value: "+valuesToString(sign, dd, mm, ss, ms));
        }
    }
    /**
     * Formats a set of coordinates
     *
     * @param sign 1 for positive values, -1 for negative
     * @param hh hours or degrees (0-24)
     * @param mm minutes (0-60)
     * @param ss seconds (0-60)
     * @param ms milliseconds (0-999)
     *
     * @return A formatted string representing the coordinates.
     */
    private static final String valuesToString(int sign,
                                               int hh, int mm, int ss, int ms)
    {
        // Used only to build error messages; fields are printed unpadded, e.g. "-5:3:0.7".
        String signStr = sign<0 ? "-" : "";
        return signStr + hh + ":" + mm + ":" + ss + "." + ms;
    }

    /**
     * Round a given double to a set number of decimal places.
     * 
     * @param valueToRound The double of the value to round.
     * @param decimalPlaces The number of decimal places to use as the accuracy.
     * @return The rounded number.
     * @see #DECIMAL_PLACES_ACCURACY
     */
    public static double round(double valueToRound, int decimalPlaces){
        // conversion becomes 10^decimalPlaces. Zero or negative decimalPlaces leaves it at 1,
        // which rounds to a whole number.
        double conversion = 1;
        for(int i = 1; i<=decimalPlaces; i++){
            conversion *=10d;
        }

        double temp = valueToRound*conversion;
        // Shifting by 0.5 before the truncating cast rounds to nearest, with halves going away
        // from zero. For example, round(2.3456, 3) gives 2.346, and round(-1.2345, 2) goes -123.45
        // - 0.5 = -123.95, truncated to -123, giving -1.23.
        if(temp>=0){
            temp += 0.5;
        }else{
            temp -= 0.5;
        }
        // The int cast saturates, so a scaled magnitude beyond Integer.MAX_VALUE comes back
        // clamped rather than rounded.
        int temp2 = (int)temp;

        return temp2/conversion;
    }

    /**
     * Converts an ISO-format date string into the corresponding
     * absolute seconds value.
     *
     * @param start The ISO date string, completed as in
     * {@link #completeISODateString(String)}.
     *
     * @exception java.text.ParseException The input string did not
     * correspond to a valid ISO date.
     *
     * @return The corresponding seconds value.
     *
     * @see #longToISODate(long)
     */
    public static long ISOdateToLong(String start) throws ParseException {

        String isoStart = completeISODateString(start);

        // SimpleDateFormat uses the JVM default time zone, so the seconds count depends on that
        // zone. longToISODate reverses this only under the same default zone.
        SimpleDateFormat df = new SimpleDateFormat(ISO_DATE_FORMAT);
        java.util.Date date = df.parse(isoStart);


        // now in millisecs counted from Jan 1 1970, we want the time in seconds
        long secTime = date.getTime()/MILLISECS_PER_SEC;
        return secTime;
    }

    /**
     * Converts an absolute seconds value into a ISO-format date string.
     *
     * @param exectime The value of an absolute exectime in seconds.
     *
     * @return The corresponding ISO date.
     *
     * @see #ISOdateToLong(String)
     */
    public static String longToISODate(long exectime) {

        SimpleDateFormat df = new SimpleDateFormat(ISO_DATE_FORMAT);

        //convert to milliseconds since Jan 1, 1970, date wants millisecs

        long millis = exectime * MILLISECS_PER_SEC;

        // Formatted in the JVM default time zone, matching ISOdateToLong.
        java.util.Date date = new java.util.Date(millis);

        return df.format(date);
    }

    /**
     * Returns the full ISO-format date string corresponding to a
     * partial one. The partial string is completed with the current
     * date and zero-filled time.
     *
     * @param partialISODate The partial ISO date string.
     *
     * @return The complete date.
     *
     * @exception java.text.ParseException Thrown when partialISODate
     * does not contain a valid date.
     *
     * @see #completeISODateString(String,String)
     */
    public static String completeISODateString(String partialISODate)
                    throws ParseException {
        String nowDate = TextUtils.currentISODateTime();

        // Start with the date part of the current date/time (up to the "T"):
        int splitLoc = nowDate.indexOf('T');
        // The default keeps today's date up to and including the 'T' and sets the time to
        // midnight. Missing date fields therefore become today and missing time fields become 00.
        String defaultDate = nowDate.substring(0, splitLoc+1)+"00:00:00";
        return completeISODateString(partialISODate, defaultDate);
    }

    /**
     * Returns the full ISO-format date string corresponding to a
     * partial one. The partial string is completed with the input set
     * of default date/time values.
     *
     * @param partialISODate The partial ISO date string. This may have
     * omitted any field after the day value, including a colon or dash.
     * So, a string like "2003-01-02" is acceptable.
     *
     * @param defaultDate The format of this has to be a complete
     * ISO-formatted date (with no missing fields), e.g.
     * "2004-09-19T00:00:00".
     *
     * @return The complete date.
     *
     * @exception java.text.ParseException Thrown when partialISODate
     * does not contain a valid date.
     *
     * @see #completeISODateString(String)
     */
    public static String completeISODateString(String partialISODate, String defaultDate)
                    throws ParseException {
        String[] parsedPartial = parseISODate(partialISODate);
        String[] parsedDefault = parseISODate(defaultDate);

        StringBuffer finalDate = new StringBuffer();

        // Only empty fields take defaults. "10T12" keeps today's year and month and sets day 10,
        // hour 12, and minutes and seconds 0.
        for (int i=0; i<parsedPartial.length; i++)
            if (parsedPartial[i].length() == 0)
                parsedPartial[i] = parsedDefault[i];
        finalDate.append(TextUtils.zeroPadded(4, parsedPartial[0]));
        finalDate.append('-');
        finalDate.append(TextUtils.zeroPadded(2, parsedPartial[1]));
        finalDate.append('-');
        finalDate.append(TextUtils.zeroPadded(2, parsedPartial[2]));
        finalDate.append('T');
        finalDate.append(TextUtils.zeroPadded(2, parsedPartial[3]));
        finalDate.append(':');
        finalDate.append(TextUtils.zeroPadded(2, parsedPartial[4]));
        finalDate.append(':');
        finalDate.append(TextUtils.zeroPadded(2, parsedPartial[5]));

        String result = finalDate.toString();

        // Parse the completed date/time string strictly to verify it
        // is a valid date:
        SimpleDateFormat sdf = new SimpleDateFormat(ISO_DATE_FORMAT);
        // Strict parsing rejects fields that a lenient parser would roll over, such as month 13 or
        // day 31 in a 30-day month.
        sdf.setLenient(false);
        java.util.Date date = sdf.parse(result);

        if (date != null) {
            // We accept only years between 1970 and 2037:

                    try {
                        int year = Integer.parseInt(parsedPartial[0]);
                        // Every moment up to the end of 2037 stays below TIME_MAX, i.e. 2^31
                        // seconds.
                        if (year < 1970 || year > 2037)
                            throw new ParseException(result, 0);
                    } catch (NumberFormatException nfe) {} // empty block
        }
        else
            throw new ParseException(result, 0);

        // Everything went fine:
        return result;
    }

    /**
     * Parses a date/time string into its numeric components and returns
     * them in the order:
     * <OL START="0">
     * <LI>Year
     * <LI>Month
     * <LI>Date (i.e. day of the month)
     * <LI>Hour
     * <LI>Minute
     * <LI>Second
     * </OL>
     * If a component is missing, an empty string is returned
     * (e.g. "").
     *
     * @param longdate The date/time string to parse.
     *
     * @return An array (with 6 elements) containing String values for
     * each component.
     *
     * @exception java.text.ParseException Thrown when longdate does not
     * contain a valid date.
     */
    private static final String[] parseISODate(String longdate)
                    throws ParseException {
        String[] components = new String[6];
        String datePart = ""; // for the part before the "T"
        String timePart = ""; // for the "after the T" part

        String rest = longdate.trim(); // what's left to parse

        // First we split the input string into two containing the part
        // before and after a "T":

        int Tloc = rest.indexOf('T');
        // Without a 'T', all three time fields stay empty and are filled from the default later.
        if (Tloc == -1) {
            datePart = rest;
        }
        else {
            datePart = rest.substring(0, Tloc);
            timePart = rest.substring(Tloc+1);
        }

        rest = datePart;
        int dashLoc = -1;
        // Date fields are cut from the right, day first, so "07-03" fills month and day and leaves
        // the year empty.
        for (int i=2; i>=0; i--) {
            dashLoc = rest.lastIndexOf('-');
            if (dashLoc == -1) {
                components[i] = rest;
                rest = "";
            }
            else {
                components[i] = rest.substring(dashLoc+1);
                rest = rest.substring(0,dashLoc);
            }
        }

        rest = timePart;

        int colonLoc;
        // Time fields are cut from the left, so "12" is an hour, and minutes and seconds stay
        // empty.
        for (int i=3; i<=5; i++) {
            colonLoc = rest.indexOf(':');
            if (colonLoc == -1) {
                components[i] = rest;
                rest = "";
            }
            else {
                components[i] = rest.substring(0,colonLoc);
                rest = rest.substring(colonLoc+1);
            }
        }

        for (int i=0; i<components.length; i++) {
            for (int j=0; j<components[i].length(); j++) {
                char c = components[i].charAt(j);
                // Empty fields pass. Any other character, such as a sign or a zone suffix, throws
                // with the field text and the offset within that field, not within the whole
                // input.
                if (!Character.isDigit(c) && c != '.') {
                    throw new ParseException(components[i],j);
                }
            }
        }
        return components;
    }

}
