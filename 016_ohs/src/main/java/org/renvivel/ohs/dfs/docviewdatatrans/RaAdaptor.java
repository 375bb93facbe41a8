package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.core.utilities.Convert;

/**
 * Converts target right ascension angles (HH:MM:SS) in to integer
 * milliarcsecond values that may be compared with ones stored in the
 * database etc.
 */
public class RaAdaptor extends ObjAdaptor
{
   // --------------------------------------------------------------------

    private static final String DEF_ANGLE = "00:00:00.0000";

    
    // --------------------------------------------------------------------

    /**
     * Constructor calls the base class specifying class of potential objects
     */
    public RaAdaptor()
    {
        super(int.class);
    }
    
    // --------------------------------------------------------------------
    /**
     * Constructor calls the base class specifying class of potential objects
     * and provides connection to the display object
     * @param obj the display object concerned
     * @param fieldName the name of the field
     */
    public RaAdaptor(Object obj, String fieldName) {
        // The meta value is a primitive int in milliarcseconds.
        super(int.class, obj, fieldName);
    }
    
    // --------------------------------------------------------------------

    /**
     * @see ObjAdaptor#toMetaLevelObject( String )
     */
    public Object toMetaLevelObject(final String value)
    {
        // Nothing is caught here, so any exception from Convert reaches the caller instead of
        // producing a marker object.
        int milliArcSecs = convertToMilliArcseconds( value );
        return new Integer(milliArcSecs);
    }

    // --------------------------------------------------------------------

    /**
     * @see ObjAdaptor#fromMetaLevelObject( Object )
     */
    public String fromMetaLevelObject(final Object obj)
    {
        // Null and failed conversions both show DEF_ANGLE.
        String objResult = DEF_ANGLE;
      
        // a null value gives the default angle
        if ( obj != null ) {

            // The cast sits outside the try, so a non-Integer obj throws ClassCastException to the
            // caller.
            int milliSeconds = ( (Integer) obj ).intValue();   

            try {
                // convert the object to a string representation and return
                objResult = convertToHHMMSS( milliSeconds );
            }
            /**
             * Conversion errors leave the default angle
             */
            catch (Exception e) {}
        }
        
        // Any exception from the conversion is swallowed without logging.
        return objResult;

    }
    
    // --------------------------------------------------------------------

    /**
     * @param value is the string value of an equatorial angle
     * @return the angle in milli arc seconds
     */
    protected int convertToMilliArcseconds(final String value) {
        // Right ascension is in hours, and 1 hour is 15 degrees, so 01:00:00 is 15 * 3600 * 1000 =
        // 54,000,000 milliarcseconds.
        return Convert.HHMMSSToMilliarcsec(value);
    }
    
    // --------------------------------------------------------------------

    /**
     * @param value is the angle as milli arc seconds
     * @return the equatorial angle value as a string
     */
    protected String convertToHHMMSS(final int value) {
        return Convert.milliarcsecToHHMMSS(value);
    }

}
