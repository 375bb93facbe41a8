package org.renvivel.ohs.core.dbb.client;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Converts between the user form [-]hh:mm:ss.mmm and an
 * Integer number of milliseconds stored in the database.
 */

public class Coordinate implements DbbDataType 
{
     final int MILLISECS_PER_SEC = 1000;
     final int MILLISECS_PER_MINUTE = 60000;
     final int MILLISECS_PER_UNIT = 3600000;

     final int DECIMAL_PLACES_ACCURACY = 3;

    /** Represent values of the form <br>
     * ([ ]|\+|\-)[0-9][0-9]:[0-9][0-9]:[0-9][0-9])(\.[0-9]*){0,1} <br>
     * with 2 integer value digits and 3 fraction digits.
     * The unit field must be less than 24.
     *
     */
    private static final String DEFAULT_ANGLE_ = "-00:00:00.000";

    public Coordinate()
    {
    }

    /**
     * Accepts the fields only when sign is 1 or -1, hours are under 24, minutes and seconds
     * are under 60 and milliseconds are under 1000. Anything else throws IllegalArgumentException.
     */
    public void checkBounds( int sign, int hours, int minutes, int seconds, int milliSecs )
    {
        if (sign >= -1 &&  hours < 24 && minutes < 60 && seconds < 60 && milliSecs < 1000) 
        {
            return;
        }

        throw new IllegalArgumentException( "Illegal time value" );
    }

    /**
     * Formats a database value in milliseconds as [-]hh:mm:ss.mmm.<br>
     * @param dbveersion Integer number of milliseconds, may be null;
     */
    public String fromDatabaseData( Object dbveersion )
    {
        if( dbveersion == null )
            return "00:00:00.0000";
        
        // The sign is stripped first so that the divisions below work on the magnitude.
        long milliSeconds = ((Integer)dbveersion).intValue();
        boolean negative = false;
        long units;
        long minutes;
        if(milliSeconds < 0)
        {
            negative= true;
            milliSeconds = -milliSeconds;
        }
        // Example: 3723456 gives 1 unit and leaves 123456, which gives 2 minutes and leaves 3456.
        // The result is " 01:02:03.456".
        units = milliSeconds/MILLISECS_PER_UNIT;
        milliSeconds -= units * MILLISECS_PER_UNIT;
        minutes = milliSeconds/MILLISECS_PER_MINUTE;
        milliSeconds -= minutes * MILLISECS_PER_MINUTE;
        // A positive value gets a leading space, so it has the same width as the negative form.
        return (negative? "-": " ") + TextUtils.zeroPadded( 2, units ) + ":" + 
            TextUtils.zeroPadded( 2,  minutes) + ":" + 
            TextUtils.zeroPadded( 2, milliSeconds/1000) + "." +
            TextUtils.zeroPadded( 3, milliSeconds%1000);

    }
    
    public Object toDatabaseData( String usrversion )
    {
        int sign = 1;
        int units;
        int minutes = 0;
        int seconds = 0;
        int milliSecs = 0;

        String unitsString;
        int result = 0;

        // Splits on space and colon, so a leading sign stays on the first token.
        StringTokenizer st =
                new StringTokenizer( usrversion, " :" );
        try
        {
            unitsString = st.nextToken();
            if( st.hasMoreTokens() )
            {
                minutes = new Integer( st.nextToken() ).intValue();
                if(st.hasMoreTokens() )
                {
                    // Passing new delimiters changes the delimiter set for the rest of the
                    // tokenizer, so the seconds end at '.' or ','.
                    seconds = new Integer(st.nextToken(": ,.")).intValue();
                    if( st.hasMoreTokens() )
                    {
                        //  pad and truncate to 3 decimal places
                        String ms = st.nextToken(".,");
                        // Example: "5" becomes "5000" and then "500", giving 500 ms. "12345" is
                        // cut to "123".
                        for(int j = 1; j <= DECIMAL_PLACES_ACCURACY; j++)
                          ms += "0";
                        ms = ms.substring(0, DECIMAL_PLACES_ACCURACY);
                        milliSecs = new Integer( ms ).intValue();
                    }
                }
            }

             // The sign is kept apart from the units so that "-00" still yields a negative sign
             // even though its units are 0.
             if(unitsString.startsWith("-"))
            {
                sign = -1;
                units = - new Integer( unitsString ).intValue();
            }
            else
            {
                units = new Integer( unitsString ).intValue();
            }
            checkBounds( sign, units, minutes, seconds, milliSecs );
            // Example: "01:02:03.456" gives 3600000 + 120000 + 3000 + 456 = 3723456.
            result = sign * ( units * MILLISECS_PER_UNIT + minutes * MILLISECS_PER_MINUTE +
            seconds * MILLISECS_PER_SEC + milliSecs );
        }
        catch (NumberFormatException e)
        {
            // Bad numbers and missing fields both reach the caller as IllegalArgumentException.
            throw new IllegalArgumentException(e.getMessage());
        }
        catch (NoSuchElementException e )
        {
            throw new IllegalArgumentException(e.getMessage());
         }
        return new Integer( result  );
    }
    //
    //  DbbDataType Implementation
    //

    public Class getDataType()
    {
        return String.class;
    }
    
    public Class getDatabaseType()
    { 
        return Integer.class;
    }

    public int getDataTypeLength()
    {
        // The width is taken from the default form "-00:00:00.000", which is 13 characters.
        return 
            DEFAULT_ANGLE_.length(); 
        
    }

} // Coordinate
