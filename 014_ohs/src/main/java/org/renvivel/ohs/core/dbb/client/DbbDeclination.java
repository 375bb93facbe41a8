package org.renvivel.ohs.core.dbb.client;

import org.renvivel.ohs.core.utilities.Convert;

/**
 * This class consists of methods to format
 * the data in database as DDMMSS format.
 */
public class DbbDeclination extends Coordinate
{
	private static final long serialVersionUID = 1L;
	
	/** The from database format.
     * @param obj  the database value, in milliarcseconds
     * @return The formated DDMSS value string to show to the user
     */
    public String fromDatabaseData( Object obj )
    {
        String decFromatString = null;
        
        // A null database value is shown as zero declination rather than failing.
        if (obj == null ) {
            decFromatString = "00:00:00.0000";
        }
        else {      

            // The database value must be an Integer; any other type throws ClassCastException.
            int milliSeconds = ((Integer)obj).intValue();
            
            // convert the DDMMSS format.
            decFromatString = Convert.milliarcsecToDDMMSS(milliSeconds);
        }
        return decFromatString; 
    }

    /**
     *  This method converts the DDMMSS String for Declination
     *  into milliarcseconds.
     *  
     *  @param value  the DDMMSS format (of Declination in String)
     *  @return milliarcseconds  */
    public Object toDatabaseData( String value )
    {
        // Null input is stored as 0, which matches the display for a null database value.
        int milliarcSec = 0;
        if (value != null) {
            milliarcSec =  Convert.DDMMSSToMilliarcsec(value);
        }
        
        return new Integer(milliarcSec); 
    }
}
