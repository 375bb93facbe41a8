package org.renvivel.ohs.core.dbb.client;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.renvivel.ohs.core.utilities.Convert;

/**
 * This class converts between the meta data object (String) to the
 * dbms correspondant data type (Int).
 */
public class DbbHHMMDateTime implements DbbDataType
{
    private static final long serialVersionUID = 1L;

    private SimpleDateFormat simpleFormat_ =
        new SimpleDateFormat("HH:mm");

    /**
     *  Returns an object of the correspondent meta-structure level. This is
     * essentially the data of the table cell.
     *
     * @param  obj    dbms value (an Integer)
     *
     * @return    meta level data structure (String)
     */
    public String fromDatabaseData(Object obj)
    {
        // The Integer seconds are widened to long before the multiplication by 1000. For example,
        // 3000000 s becomes 3000000000 ms, which would overflow int.
        long seconds = ((Integer) obj).longValue();
        // The pattern is the same as the field initialiser, so getDataTypeLength is unaffected by
        // this reassignment.
        simpleFormat_ = new SimpleDateFormat("HH:mm");
        simpleFormat_.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date dt = new Date(seconds * 1000);
        // Formatting uses UTC, so 3600 seconds shows as "01:00" whatever the JVM default
        // time zone is.
        String fmt = simpleFormat_.format(dt);

        return fmt;

    }

    /**
     * Takes an object of the meta-structure level and converts it
     * into the corresponding dbms data type.
     *
     * @param  value  Object of the meta-structure level.
     *
     * @return    Return parameter in dbms data type (Int).
     */

    public Object toDatabaseData(String value)
    {
        long ret = Convert.convertHHMMTOSeconds(value);
        return(new Long(ret));
    }

    /**
     * Returns the corresponding meta-data structure type.
     *
     * @return    the class type for this DbbDataType
     */
    public Class<String> getDataType()
    {
        return String.class;
    }

    /**
     * Returns the corresponding database data type.
     *
     * @return    the class type for this DbbDataType
     */
    public Class<Integer> getDatabaseType()
    {
        return Integer.class;
    }

    /**
     * Returns the max length for this DbbDataType.
     *
     * @return    maximum field length of this DbbDataType
     */
    public int getDataTypeLength()
    {
        // This is the length of "HH:mm", which is 5.
        return(simpleFormat_.toPattern().length());
    }

}
