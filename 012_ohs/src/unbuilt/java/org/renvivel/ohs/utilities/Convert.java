package org.renvivel.ohs.utilities;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Utility class to convert RA/DEC values from <code>int</code>'s to <code>String</code>'s,
* from decimal seconds to libration form and back. It is validated and it outputs verbose error messages.
 * 
 */
public class Convert
{
    public static final int MILLISECS_PER_SEC = 1000;
    public static final int MILLISECS_PER_MINUTE = 60 * MILLISECS_PER_SEC;
	public static final int MILLISECS_PER_UNIT = 60 * MILLISECS_PER_MINUTE;
    public static final int DECIMAL_PLACES_ACCURACY = 3;

    // maximum number of millisecs for RA, and maximum number of millisecs
    // for DEC for the object to be located on the sky.
    public static final int MAX_MILLISECS_RA = 24 * MILLISECS_PER_UNIT;
    public static final int MAX_MILLISECS_DEC = 90 * MILLISECS_PER_UNIT;

	/**
	 * Converts a <code>String<code> of format XX:YY:ZZ.WWW where XX is the degrees
     * YY, the minutes and ZZ the seconds to an <code>int</code> giving the milliarc seconds.
     * Trailing parts of the string may be omitted. A string without colons
     * is read as XXYYZZ.WWW.
     * 
	 * @param unitString       input of format XX:YY:ZZ where XX is degrees,
     * YY minutes, and ZZ seconds.
	 * @return                 an integer containing the milliarc seconds of the argument
	 * @exception              IllegalRADecValueException if one of the parts of the
     *                         string exceeds 59, or if the string cannot be
     *                         parsed, or if the value otherwise violates
     *                         internal class rules 
	 */
	public static int DDMMSSToMilliarcsec( String unitString )
        throws IllegalRADecValueException
    {
        return stringToMilliarcsec( unitString, false );
    }

    /**
     * Converts a <code>String<code> of format XX:YY:ZZ.WWW where XX is the hours
     * YY, the minutes and ZZ the seconds to an <code>int</code> giving the milliarc seconds.
     * Trailing parts of the string may be omitted. A string without colons
     * is read as XXYYZZ.WWW.
     * 
     * @param unitString       input of format XX:YY:ZZ where XX is hours,
     * YY minutes, and ZZ seconds.
     * @return                 an integer containing the milliarc seconds of the argument
     * @exception              IllegalRADecValueException if one of the parts of the
     *                         string exceeds 59, or if the string cannot be
     *                         parsed, or if the value otherwise violates
     *                         internal class rules
     */
	public static int HHMMSSToMilliarcsec( String unitString )
        throws IllegalRADecValueException
    {
        return stringToMilliarcsec( unitString, true );
    }

    /**
     * Checks bounds on the individual parts of the value, and on the value as a whole,
     * throws <code>IllegalRADecValueException</code> in case of an invalid value.
     * @param sign       sign of value
     * @param hours      hours
     * @param minutes    minutes
     * @param seconds    integer part of the seconds
     * @param millisecs  millisecondspart of the seconds
     */
    private static void checkBoundsDDMMSS( int sign, int hours, int minutes, 
            int seconds, int millisecs )
        throws IllegalRADecValueException
    {
        if ( (hours > 90) || (minutes >= 60) || (seconds >= 60) ||
                (millisecs >= 1000) ) {
            throw new IllegalRADecValueException( "Illegal DDMMSS value: " +
                valuesToString( sign, hours, minutes, seconds, millisecs ) );
        }
        if ( (hours == 90) && ((minutes > 0) || (seconds > 0) ||
                (millisecs > 0) ) ) {
            throw new IllegalRADecValueException( "Illegal DDMMSS value: " +
                valuesToString( sign, hours, minutes, seconds, millisecs ) );
        }
    }

    /**
     * Checks bounds on the individual parts of the value, and on the value as a whole,
     * throws <code>IllegalRADecValueException</code> in case of an invalid value.
     * @param sign       sign of value
     * @param hours      hours
     * @param minutes    minutes
     * @param seconds    integer part of the seconds
     * @param millisecs  millisecondspart of the seconds
     */
    private static void checkBoundsHHMMSS( int sign, int hours, int minutes, 
            int seconds, int millisecs )
        throws IllegalRADecValueException
    {
        if ( (sign < 0) || (hours >= 24) || (minutes >= 60) ||
                (seconds >= 60) || (millisecs >= 1000) ) {
            throw new IllegalRADecValueException( "Illegal HHMMSS value: " +
                valuesToString( sign, hours, minutes, seconds, millisecs ) );
        }
    }


    /**
     * Converts a <code>int</code> representing milliarcsec of arc 
     * to <code>String<code> of format XXMMSS.WWW where XX is 
     * hours, MM minutes and SS seconds.
     *
	 * @param milliarcsec     an integer giving a value in milliarcseconds
	 * @return               a string with time in  XXMMSS.WWW format
	 */
    public static String convertToXXMMSS (int milliarcsec) 
    {
        String string_time = "";
        int millisecs = milliarcsec;
        int seconds, minutes, hours;
               
        if (milliarcsec < 0){
            string_time = "-";
            millisecs = -millisecs;
        }   

        seconds = ( millisecs / MILLISECS_PER_SEC ) % 60;
        minutes = ( millisecs / MILLISECS_PER_SEC / 60 ) % 60;
        hours =   millisecs / MILLISECS_PER_SEC / 3600 ;
        
        millisecs %= MILLISECS_PER_SEC;

        string_time += TextUtils.zeroPadded( 2, hours );
        string_time += TextUtils.zeroPadded( 2, minutes );
        string_time += TextUtils.zeroPadded( 2, seconds );
        string_time += ".";
        string_time += TextUtils.zeroPadded( 3, millisecs );

        return string_time;
    } 


	/**
	 * Checks if an integer represents a valid DEC value.
     * Values between -90 and 90 degrees are acceptable.
     * 
	 * @param value   the integer to check
	 * @return        <code>true</code> if the values is a valid declination value
	 */
	public static boolean isValidDec( int value )
	{
        if ( (value >= -MAX_MILLISECS_DEC) && (value <= MAX_MILLISECS_DEC) ) {
            return true;
        }
		return false;
	}

	/**
	 * Checks if an integer represents a valid RA value.
	 * A <code>int</code> RA value between 0 (0 hours, 0 minutes 0 seconds, 0 fractions),
     * and 86399999 (23 hours, 59 minutes, 59 seconds, 999 fractions) is valid.
     * 
	 * @param value   the integer to check
	 * @return        <code>true</code> if the values is a valid right ascension value
	 */
	public static boolean isValidRA( int value )
	{
		if ( (value >= 0) && (value < (24 * MILLISECS_PER_UNIT)) )
            return true;
		return false;
	}

    /**
     * Converts a <code>int</code> representing milliarcsec of arc into
     * a <code>String<code> of format " XX:YY:ZZ.WWW" or "-XX:YY:ZZ.WWW", where XX is
     * the hours or degrees, YY the minutes and ZZ the seconds.
     * <p>
     * A valid value is:     0  <=   RA     <  (24 * MILLISECS_PER_UNIT) for a
     * right ascension, and
     * |dec|  <=  (90 * MILLISECS_PER_UNIT) for a declination.
     *
     * @param milliarcsecs  a value in milliarcseconds
     * @param isRa   <code>true</code> only if the value is a right ascension value
     * @return a string containing the value in " XX:YY:ZZ.WWW" or "-XX:YY:ZZ.WWW" format
	 * @exception    IllegalRADecValueException if the value is not acceptable
	 */
    private static String milliarcsecToString( int milliarcsecs, boolean isRa )
            throws IllegalRADecValueException
    {
        String string_time = null;
        boolean minus;  // TRUE for negative, FALSE for positive value
        if ( isRa ) {
            if ( !isValidRA( milliarcsecs ) ) {
                throw new IllegalRADecValueException(
                        "Invalid RA value: " + milliarcsecs );
            }
        }
        else if ( !isValidDec( milliarcsecs ) ) {
            throw new IllegalRADecValueException(
                    "Invalid DEC value: " + milliarcsecs );
        }

        if ( (minus = (milliarcsecs < 0) ? true : false) ) {
           milliarcsecs = -milliarcsecs ;
        }

        long hours;
        int residual;
        hours = milliarcsecs / MILLISECS_PER_UNIT ;
        residual = (int)(milliarcsecs - hours * MILLISECS_PER_UNIT);

        long minutes;
        minutes = residual /  MILLISECS_PER_MINUTE ;
        residual = (int)(residual - minutes * MILLISECS_PER_MINUTE);

        int seconds;
        seconds = residual / MILLISECS_PER_SEC ;

        residual -= seconds * MILLISECS_PER_SEC ;

        string_time = (minus ? "-" : " ") +
                TextUtils.zeroPadded( 2, hours ) + ":" + TextUtils.zeroPadded( 2, minutes ) +
                ":" + TextUtils.zeroPadded( 2, seconds ) + "." + TextUtils.zeroPadded( 3, residual );
        return string_time;
    }

    /**
     * Converts a <code>int</code> representing milliarcsec of arc into
     * a <code>String<code> of format " XX:YY:ZZ.WWW" or "-XX:YY:ZZ.WWW", where XX is the degrees
     * YY, the minutes and ZZ the seconds.
     * <p>
     * A valid value is:  |dec|  <=  (90 * MILLISECS_PER_UNIT).
     *
     * @param  milliarcsecs  a value in milliarcseconds
     * @return a string containing the value in " XX:YY:ZZ.WWW" or "-XX:YY:ZZ.WWW" format
     * @exception         IllegalRADecValueException if the value is not acceptable
     */
    public static  String milliarcsecToDDMMSS( int milliarcsecs )
            throws IllegalRADecValueException
    {
        return milliarcsecToString( milliarcsecs, false );
    }

    /**
     * Converts a <code>int</code> representing milliarcsec of arc into
     * a <code>String<code> of format " XX:YY:ZZ.WWW", where XX is the hours
     * YY, the minutes and ZZ the seconds.
     * <p>
     * A valid value is:     0  <=   RA     <  (24 * MILLISECS_PER_UNIT).
     *
     * @param  milliarcsecs  a value in milliarcseconds
     * @return a string containing the time value in " XX:YY:ZZ.WWW" format
     * @exception         IllegalRADecValueException if the value is not acceptable
     */
    public static  String milliarcsecToHHMMSS( int milliarcsecs )
            throws IllegalRADecValueException
    {
        return milliarcsecToString( milliarcsecs, true );
    }

	/**
	 * Converts a <code>String<code> of format XX:YY:ZZ.WWW where XX is the degrees
     * or hours, YY the minutes and ZZ the seconds to an <code>int</code> giving the
     * milliarc seconds. Trailing parts of the string may be omitted.
     * <p>
     * A string without colons is parsed as XXYYZZ.WWW.
	 * @param  time   input of format XX:YY:ZZ where XX is hours or degrees,
     * YY minutes, and ZZ seconds.
	 * @param isHhmmss <code>true</code> parses the <code>String</code> as hours,
     *                 otherwise as degrees
	 * @return         an integer containing the milliarc seconds of the argument
	 * @exception      IllegalRADecValueException if one of the parts of the
     *                  string exceeds 59, or if the string cannot be parsed,
     *                  or if the value otherwise violates internal class rules
	 */
	private static int stringToMilliarcsec( String time, boolean isHhmmss )
            throws IllegalRADecValueException
    {
		if ( time.startsWith("+") ){
		  time = time.substring(1);
		}
        if ( time.indexOf( ':' ) == -1 ) {
            return stringToMilliarcsecNoColons( time, isHhmmss );
        }
		StringTokenizer st = new StringTokenizer(time, " :");
        int hours_i = 0;
        int minutes_i = 0;
        int seconds_i = 0;
        int millisecs_i = 0;
        int sign = 1;
        try {
            String hours_s = st.nextToken();
            if ( st.hasMoreTokens() ) {
                minutes_i = (new Integer(st.nextToken())).intValue();
                if ( st.hasMoreTokens() ) {
                    seconds_i = (new Integer(st.nextToken(": ,."))).intValue();
                    if ( st.hasMoreTokens() ) {
                        String millisecs = st.nextToken(".,");
                        for ( int i = 1; i <= 3; ++i ) {
                            millisecs += "0";
                        }
                        millisecs = millisecs.substring( 0, 3 );
                        millisecs_i = (new Integer(millisecs)).intValue();
                    }
                }
            }
            if ( hours_s.startsWith( "-" ) ) {
                 sign = -1;
                 hours_i = - (new Integer(hours_s)).intValue();
            }
            else {
                 hours_i = (new Integer(hours_s)).intValue();
            }
            if ( isHhmmss ) {
                checkBoundsHHMMSS( sign, hours_i, minutes_i, seconds_i, millisecs_i );
            }
            else {
                checkBoundsDDMMSS( sign, hours_i, minutes_i, seconds_i, millisecs_i );
            }
        }
        catch ( NumberFormatException e ) {
            IllegalRADecValueException ie =
                new IllegalRADecValueException( e.getMessage() );
            throw ie;
        }
        catch ( NoSuchElementException eNoElement ) {
            throw new IllegalRADecValueException( eNoElement.getMessage() );
        }

        return sign * ( hours_i * MILLISECS_PER_UNIT + minutes_i * MILLISECS_PER_MINUTE +
            seconds_i * MILLISECS_PER_SEC + millisecs_i );
	}

	/**
	 * Converts a <code>String<code> of format XXYYZZ.WWW where XX is the degrees
     * YY, the minutes and ZZ the seconds to an <code>int</code> giving the milliarc seconds.
     * @param time   input of format XXYYZZ where XX is hours, YY minutes, and ZZ seconds.
     *               A leading minus makes the value negative.
     *               Fractions of seconds are optional and follow the decimal point.
	 * @param isHhmmss <code>true</code> parses the <code>String</code> as hours,
     *                 otherwise as degrees
	 * @return       an integer containing the milliarc seconds of the argument
	 * @exception    IllegalRADecValueException if one of the parts of the
     *                string exceeds 59, or if the integer part is longer
     *                than 6 digits, or if the value otherwise violates
     *                internal rules
	 */
	private static int stringToMilliarcsecNoColons( String time, boolean isHhmmss )
            throws IllegalRADecValueException
    {
	    int hours_i = 0;
        int minutes_i = 0;
        int seconds_i = 0;
        int millisecs_i = 0;
        int sign = -1;
        int commaPosition = -1;
        int start = -1;
        String integer_part = null;
        String decimal_part = "000";
        int length = 0;

        time = time.trim();
        length = time.length();
        if ( (commaPosition = time.indexOf( '.' )) == -1 ) {
            commaPosition = length;
        }
        start = time.startsWith( "-" ) ? 1 : 0;
        integer_part = "000000";
        integer_part = TextUtils.padded( integer_part, 6,
                time.substring( start, commaPosition ).trim() );
        if ( commaPosition < length ) {
            decimal_part = time.substring( commaPosition+1, length ) + "000";
        }
        decimal_part = decimal_part.substring( 0, 3 );
        if ( integer_part.length()  > 6 ) {
            throw new IllegalRADecValueException(
                "String too long: \"" + time + "\"" );
        }
        time = integer_part;
        String hours_s = time.substring( 0, 2 );
        String minutes_s = time.substring( 2, 4 );
        String seconds_s = time.substring( 4, 6 );
        String millisecs_s = decimal_part;

        try {
            sign = start == 1 ? -1 : 1;
            hours_i = (new Integer(hours_s)).intValue();
            minutes_i = (new Integer(minutes_s)).intValue();
            seconds_i = (new Integer(seconds_s)).intValue();
            millisecs_i = (new Integer(millisecs_s)).intValue();
            if ( isHhmmss ) {
                checkBoundsHHMMSS( sign, hours_i, minutes_i, seconds_i, millisecs_i );
            }
            else {
                checkBoundsDDMMSS( sign, hours_i, minutes_i, seconds_i, millisecs_i );
            }

        }
        catch (NumberFormatException e) {
            IllegalRADecValueException ie =
                new IllegalRADecValueException( e.getMessage() );
            throw ie;
        }
        catch (NoSuchElementException eNoElement) {
            throw new IllegalRADecValueException( eNoElement.getMessage() );
        }


        return sign * ( hours_i * MILLISECS_PER_UNIT + minutes_i * MILLISECS_PER_MINUTE +
            seconds_i * MILLISECS_PER_SEC + millisecs_i );
     }

    /**
     * Converts values to string.
     */
    private static String valuesToString( int sign, int hours, int minutes,
            int seconds, int millisecs )
    {
        String sign_s = null;
        if ( sign < 0 ) {
            sign_s = "-";
        }
        else {
            sign_s = "";
        }
        return sign_s + hours + ":" + minutes + ":" + seconds + "." + millisecs;
    }

}
