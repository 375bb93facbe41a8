package org.renvivel.ohs.core.dbb.client;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;

/**
 * Handles RA coordinate values in dbbServer.
 * Server side (dbb server) stores internaly Ra values in milliarcseconds
 * in database table as
 * an Integer.
 * This class converts to  HH:MM:SS.SSS format when values are retrieved from 
 * the server and transfromes them back to milliarcseconds when they are
 * send back to the server.
 */
 
public class DbaseRA implements DbbDataType {

    private static final long serialVersionUID=1L; 

    private static final String DEFAULT_ANGLE_ = " 00:00:00.000";
    private static Logger LOG = Logger.getLogger(Convert.class);

    /**
     * Constructor.
     * No properties needed.
     */
    public DbaseRA() {
    }



    /**
     * Returns maximum length of the string which is returned from
     * <code>fromDatabaseData</code> function. 
     */

    public int getDataTypeLength() {
        // The width reported is that of the default string, leading space included, so callers
        // reserve room for one sign or padding character before HH.
        return DEFAULT_ANGLE_.length();
    }


     /**
      * @return type of the data converted by this class
      */
    public Class<String> getDataType( ) {
		return String.class;
    }

     /**
      * @return type of the data stored in the database
      */
    public Class<Integer> getDatabaseType( ) {
		return Integer.class;
    }



    /**
     * Converts milliarcseconds sent by dbb server into
     * the string of HH:MM:SS.SSS format.
     * @param thevalue - milliarcseconds sent by the server
     * @return String of HH:MM:SS.SSS format 
     */
    public String fromDatabaseData(Object thevalue) {
        try {
            // A null or non-Integer value throws here and is logged, and the default angle is
            // shown instead, so a bad server value never reaches the caller as an exception.
            return Convert.milliarcsecToHHMMSS(((Integer)thevalue).intValue()); 
        } catch(Exception e) {
            LOG.error("conversion error: original value: "+thevalue, e);
            return DEFAULT_ANGLE_;
        }
    }


    /**
     * Converts user filed string in HH:MM:SS.SS format into the
     * milliarcseconds based integer, expected by dbb server.
     * @param thevalue user provided string in HH:MM:SS.SS format
     * @return Object contaning milliarcseconds (Integer instance)
     */

    public Object toDatabaseData(String thevalue) {

        int converted_value=0;

        try {

            // Null or blank input is not rejected; it is stored as 0 milliarcseconds.
            if(thevalue==null || thevalue.trim().length()==0) {
                LOG.warn("value not set: assigned 0");
                return new Integer(0);
        	} else {
	            converted_value = Convert.HHMMSSToMilliarcsec(thevalue);
            }
            
        } catch(Exception e) {

            LOG.error("conversion error: original value: "+thevalue, e);
            // If parsing fails, converted_value has not been assigned yet, so the server receives
            // 0 for an unparsable string too.
            return new Integer(converted_value);
        }

        return new Integer(converted_value);
    }

}
