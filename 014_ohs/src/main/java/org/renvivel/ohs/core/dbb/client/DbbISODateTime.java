package org.renvivel.ohs.core.dbb.client;

import java.text.ParseException;

import org.renvivel.ohs.core.utilities.Convert;

/**
 * This class converts between the meta data object (String) to the
 * dbms correspondant data type (Int).
 */
public class DbbISODateTime implements DbbDataType
{
    private static final long serialVersionUID = 1L;
    public static final int ISO_STRING_LENGTH = 19;

    /**
     *  Returns an object of the correspondent meta-structure level. This is
     * essentially the data of the table cell.
     *
     * @param  obj    dbms object (an Integer in UNIX seconds)
     *
     * @return    ISO date string
     */
    public String fromDatabaseData(Object obj)
    {
        // The database holds UNIX seconds in an Integer, which is widened to long before
        // conversion.
        long seconds = ((Integer) obj).longValue();
        String ret = Convert.longToISODate(seconds);

        return ret;

    }

    /**
     * Takes an object of the meta-structure level and converts it
     * into the corresponding dbms data type.
     *
     * @param  value  Object of the meta-structure level (ISO date string)
     *
     * @return    Return parameter in dbms data type. In UNIX seconds, 0 if the value cannot be parsed
     */

    public Object toDatabaseData(String value)
    {
        long ret;
        try
        {
            ret = Convert.ISOdateToLong(value);
        }
        catch(ParseException e)
        {
            // Unparseable text becomes 0, the UNIX epoch, and cannot be told apart from a real
            // epoch value.
            ret = 0L;
        }

        return(new Long(ret));
    }

    /**
     * Returns the corresponding meta-data structure type.
     *
     * @return    the class type for this dsoDbbDataType
     */
    public Class<String> getDataType()
    {
        return String.class;
    }

    /**
     * Returns the corresponding database data type.
     *
     * @return    the class type for this dsoDbbDataType
     */
    public Class<Integer> getDatabaseType()
    {
        return Integer.class;
    }

    /**
     * Returns the max length for this dsoDbbDataType.
     *
     * @return    maximum field length of this dsoDbbDataType
     */
    public int getDataTypeLength()
    {
        // The length is fixed at 19 characters whatever the value holds.
        return ISO_STRING_LENGTH;
    }
}
