package org.renvivel.ohs.dbb.client;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.Convert;

/**
 * Converts between a time stored in the database as an Integer number of seconds and HH:MM:SS text
 * shown to the user.
 */
public class DbbExecutionTime extends Coordinate {

    private static final String rcsid = "$Id: DbbExecutionTime.java,v 1.9 2003/07/03 08:49:48 jsmith Exp $";

    private static Category stdlog_ = Category.getInstance(DbbExecutionTime.class);

    /**
     * It is used to convert the information from the database to a more
     * readable format.
     * It is in the format of HH:MM:SS format which otherwise would be hard for the
     * user to read.
     *
     * @param source to be converted.
     * @return information that will be interpreted by the user.
     */

    public String fromDatabaseData(Object source) {
        // source must be an Integer, otherwise the cast throws; null shows as zero.
        return Convert.secToHHMMSS(source == null ? 0 : ((Integer)source).intValue());
    }

    public Object toDatabaseData(String input) {
        int time = Convert.HHMMSSToSec(input);

        Integer out = new Integer(time);
        if (stdlog_.isDebugEnabled()) stdlog_.debug(out);
        return out;
    }

}
