package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.utilities.Convert;

/**
 * Converts target execution times in
 * String format of the form HH:MM:SS.sss (numeric plus ':' and '.' chars)
 * in to integer time values in seconds that may be compared with ones stored
 * in the database.
 * 
 * Inherits all equatorial angle stuff from the super class.
 */
public class ExecutionTimeAdaptor extends DegreeAdaptor {
    
    // --------------------------------------------------------------------

    /**
     * Constructor calls the base class specifying class of potential objects
     */
    public ExecutionTimeAdaptor() {}
    
    // --------------------------------------------------------------------
    /**
     * Constructor calls the base class specifying class of potential objects
     * and provides connection to the display object
     * @param obj the display object concerned
     * @param fieldName the name of the field
     */
    public ExecutionTimeAdaptor( final Object obj, final String fieldName ) {
        // Both constructors end in DegreeAdaptor, so the meta value is a primitive int.
        super( obj, fieldName );
    }
    
    // --------------------------------------------------------------------

    /**
     * @see ObjAdaptor#toMetaLevelObject( String )
     */
    public Object toMetaLevelObject(final String value) {
        int milliArcSecondsOfHours;
        // Unlike the base class, nothing is caught here, so any exception from Convert.HHMMSSToSec
        // reaches the caller. The value is in seconds.
        milliArcSecondsOfHours = convertToMilliArcSeconds( value );
        return new Integer( milliArcSecondsOfHours );
    }

    // --------------------------------------------------------------------

    /**
     * @see ObjAdaptor#fromMetaLevelObject( Object )
     */
    public String fromMetaLevelObject(final Object obj) {
      
        // return a null value
        if ( obj == null ) {
            // Null shows as this negative marker text, which no valid time of day produces.
            return "-23:59:59.000";
        }

        // assume value in seconds, within one day
        int value = ( (Integer) obj ).intValue();   
        // Only 0..86399 seconds (one day less one second) are formatted. For example, 86400 and -1
        // both show the marker.
        if ( (value < 0) || ( value > 86399 ) ){
            return "-23:59:59.000";
        }

        // convert the object to a string representation and return
        return convertToHMS( value );

    }
    
    // --------------------------------------------------------------------

    /**
     * @param value is the string value of a time interval (e.g. 00:12:23.4)
     * @return the time in seconds
     */
    protected int convertToMilliArcSeconds(final String value) {
        // The result is in seconds, for example 00:12:23 is 12*60 + 23 = 743.
        return Convert.HHMMSSToSec(value);
    }
    
    
    // --------------------------------------------------------------------

    /**
     * @param milliarcsec is the time in seconds
     * @return the time value as a string
     */
    protected String convertToHMS(final int milliarcsec) {
        // The parameter holds seconds, not milliarcseconds.
        return Convert.secToHHMMSS(milliarcsec);
    }

}
