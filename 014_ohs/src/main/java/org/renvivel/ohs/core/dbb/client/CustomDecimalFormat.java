/*
 * Converts between Double database values and the strings shown in a table, formatting with at
 * least one integer digit and two or three fraction digits.
 */
package org.renvivel.ohs.core.dbb.client;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;

public class CustomDecimalFormat implements DbbDataType {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_FORMAT = "0.00#";

    private static Logger LOG = Logger.getLogger(Convert.class);


    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataTypeLength()
     */
    public int getDataTypeLength() {
        // The pattern's five characters set the display length.
        return DEFAULT_FORMAT.length();        
    }
    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#fromDatabaseData(java.lang.Object)
     */
    public String fromDatabaseData(Object obj) {
        try {
            // For example, 2 gives "2.00" and 3.14159 gives "3.142". Null or a non-number throws,
            // is logged and yields an empty string.
            DecimalFormat df = new DecimalFormat(DEFAULT_FORMAT);
            return df.format (obj);            
        } catch (Exception e) {                                 
            LOG.error("conversion error: original value: "+obj,e);
            return "";
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#toDatabaseData(java.lang.String)
     */
    public Object toDatabaseData(String obj) {
        double converted_value; 
        try {
            // A null or unparsable string is logged and stored as 0.0 rather than failing the
            // edit.
            converted_value = Double.valueOf(obj); 
        } catch (Exception e) {
           LOG.error ("conversion error: original value: "+obj, e);
           return 0.0;
        }
        return new Double (converted_value);
    }

    public Class<? extends Object> getDataType() {
        return String.class;
    }

    public Class<? extends Object> getDatabaseType() {
        return Double.class;
    }

}
