/*
 * Converts time-like values between text of the form sign, hours, minutes, seconds and
 * milliseconds (such as "-01:02:03.004") and a signed Integer count of milliseconds.
 * toDatabaseData parses the text, checks each field with checkBounds and folds the fields into one
 * int. fromDatabaseData splits that int back into fields and zero-pads them. The Class objects for
 * String and Integer are looked up on first use and cached in static fields that all instances
 * share.
 */
package org.renvivel.ohs.dbb.client;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.renvivel.ohs.utilities.TextUtils;

public class Coordinate implements DbbDataType, Serializable
{
    /**
     * Its length of 13 characters is the display width reported by getDataTypeLength, and it
     * matches the sign plus HH:MM:SS.mmm that fromDatabaseData writes.
     */
    private static final String DEFAULT_ANGLE_ = "-00:00:00.000" ;
    final int MILLISECS_PER_SEC = 1000 ;
    final int MILLISECS_PER_MINUTE = 1000 * 60 ;
    /**
     * Milliseconds in one hour; with hours kept below 24 by checkBounds, the largest parsed value
     * is 86399999, well inside int range.
     */
    final int MILLISECS_PER_UNIT = 1000 * 60 * 60 ;
    final int DECIMAL_PLACES_ACCURACY = 3 ;

    static Class stringType ;
    static Class integerType ;


    public Coordinate()
    {
    }


    /**
     * Throws when sign is below -1 or a field reaches its limit: 24 hours, 60 minutes or seconds,
     * 1000 ms. Negative field values are not checked here.
     */
    public void checkBounds( int sign, int units, int mins, int secs, int millis )
    {
        boolean valid = true ;

        if ( ( sign < -1 ))
            valid = false ;

        if (( units >= 24 ))
            valid = false ;

        if (( mins >= 60 ))
            valid = false ;

        if (( secs >= 60 ))
            valid = false ;

        if (( millis >= 1000 ))
            valid = false ;

        if ( !valid )
            throw new IllegalArgumentException( "Illegal time value" ) ;
    }



    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so callers need no try block.
     */
    static Class classForName( String name )
    {
        try
        {
            return Class.forName( name ) ;
        }
        catch( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() ) ;
        }
    }


    public String fromDatabaseData( Object value )
    {
        if ( value == null )
            return "00:00:00.0000" ;

        // The value must be an Integer, or the cast throws ClassCastException.
        long i = ((Integer)value).intValue() ;

        int sign = 1 ;

        if ( i < 0 )
        {
            sign = -1 ;
            i *= -1 ;
        }

        // Example: -3723004 becomes sign -1 and 3723004, giving 1 hour, 2 minutes, 3 seconds and 4
        // ms, returned as "-01:02:03.004"; a positive value gets a leading space instead of "-".
        long hours = i/MILLISECS_PER_UNIT ;
        long rest = i - hours*MILLISECS_PER_UNIT ;
        long min = rest/MILLISECS_PER_MINUTE ;
        rest -= min*MILLISECS_PER_MINUTE ;
        long sec = rest/MILLISECS_PER_SEC ;
        long ms  = rest%MILLISECS_PER_SEC ;

        return new StringBuffer 
        (
            (sign<0) ? "-" : " "
        )
        .append( TextUtils.zeroPadded( 2, hours ))
        .append( ":" )
        .append( TextUtils.zeroPadded( 2, min ))
        .append( ":" )
        .append( TextUtils.zeroPadded( 2, sec ))
        .append( "." )
        .append( TextUtils.zeroPadded( 3, ms      ))
        .toString() ;
    }


    public Class getDataType()
    {
        if ( stringType == null )
            stringType = classForName( "java.lang.String" ) ;

        return stringType ;
    }


    public int getDataTypeLength()
    {
        return DEFAULT_ANGLE_.length() ;
    }


    public Class getDatabaseType()
    {
        if ( integerType == null )
            integerType = classForName( "java.lang.Integer" ) ;

        return integerType ;
    }


    public Object toDatabaseData( String values )
    {
        int value   = 0 ;
        int hours   = 0 ;
        int minutes = 0 ;
        int seconds = 0 ;
        int ms = 0 ;
        int sign = 1 ;


        StringTokenizer token ;

        token = new StringTokenizer( values, " :" ) ;

        try
        {
            hours = 0 ;
            minutes = 0 ;
            seconds = 0 ;
            ms = 0 ;
            sign = 1 ;

            String sHours = token.nextToken() ;

            if ( token.hasMoreTokens())
            {
                Integer minutesTmp = new Integer( token.nextToken()) ;
                minutes = minutesTmp.intValue() ;

                if ( token.hasMoreTokens())
                {
                    // Adding "." and "," to the delimiters makes the seconds token stop at the
                    // decimal point; the tokenizer keeps this changed delimiter set for later
                    // calls.
                    Integer secondsTmp = new Integer( token.nextToken(": ,.")) ;
                    seconds = secondsTmp.intValue() ;


                    if ( token.hasMoreTokens())
                    {
                        String sMs = token.nextToken(".,") ;

                        // Pads and then cuts to three digits so the fraction is read as
                        // thousandths: "5" becomes 500 and "12345" becomes 123.
                        for ( int i=1; i<=DECIMAL_PLACES_ACCURACY; i++)
                            sMs = sMs + "0" ;

                        sMs = sMs.substring( 0, DECIMAL_PLACES_ACCURACY ) ;

                        Integer msTmp = new Integer( sMs ) ;
                        ms = msTmp.intValue() ;
                    }
                }
            }

            // The sign is kept apart from hours so that "-00:30:00" still comes out negative
            // (-1800000), since "-00" parses as 0.
            if ( sHours.startsWith( "-" ))
            {
                Integer hoursTmp = new Integer( sHours ) ;
                hours = -hoursTmp.intValue() ;
                sign = -1 ;
            }
            else
            {
                Integer hoursTmp = new Integer( sHours ) ;
                hours = hoursTmp.intValue() ;
            }

            checkBounds( sign, hours, minutes, seconds, ms ) ;

            // Example: "-01:02:03.5" gives (3600000 + 120000 + 3000 + 500) * -1 = -3723500.
            value = ( hours * MILLISECS_PER_UNIT + minutes * MILLISECS_PER_MINUTE + 
                      seconds * MILLISECS_PER_SEC + ms ) * sign ;
        }
        catch ( NumberFormatException e )
        {
            // Non-numeric fields, and, through the next handler, an empty input with no hours
            // token, both reach callers as IllegalArgumentException.
            throw new IllegalArgumentException( e.getMessage()) ;
        }
        catch ( NoSuchElementException e )
        {
            throw new IllegalArgumentException( e.getMessage()) ;
        }

        return new Integer( value ) ;
    }
}
