package org.renvivel.ohs.phrs.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * Converts between Starcat dates (seconds since January 1 1980) stored in
 * the database and formatted date strings.
 */
public class StarcatDate implements DbbDataType{

    private static final String rcsid = "$Id: StarcatDate.java,v 1.12 2004/04/08 12:09:53 jdoe Exp $";
    private static Logger stdlog_ = Logger.getLogger(StarcatDate.class);


    /** Offset from January 1 1980 to January 1 1970. */
    final static long STARCAT_TO_UNIX_OFFSET  = 315532800; // seconds
    /** Date format used for conversions. */
    static DateFormat dateFmt = DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);

    /** Default Value. */
    private final static String DEFAULT_="------------------";

    /** From the StarcatDate a standard date. */
    public static Date fromStarcatDate(final long sdate) {
        final long unixdate = sdate + STARCAT_TO_UNIX_OFFSET;
        final Date retDate = new Date(unixdate*1000);
        return retDate;
    }

    // The following are DbbDataType interface methods:-
    public int getDataTypeLength() {
        // Reports the width of the dashed default string as the field length.
        return DEFAULT_.length(); // maximum length
    }
    public Class getDataType() {return String.class;}
    public Class getDatabaseType() {return Integer.class;}

    public String fromDatabaseData(Object databaseValue) {
        String retDate = "";
        // The column holds whole seconds as an Integer; a non-Integer value throws
        // ClassCastException. Example: 0 becomes 315532800 Unix seconds, January 1 1980 UTC.
        final long sdate =((Integer)databaseValue).longValue();
        final long unixdate = sdate + STARCAT_TO_UNIX_OFFSET;
        // Date counts milliseconds, so seconds are multiplied by 1000 after the offset is added.
        final Date dateObject = new Date(unixdate*1000);
        // The shared DateFormat is not thread-safe, so access to it is serialized.
        synchronized (StarcatDate.class) {
            retDate = dateFmt.format(dateObject);
        }
        return retDate;
    }
    public Object toDatabaseData(String formatValue) {
        // Null, unparseable input and the strings "true" and "false" all yield 0, the Starcat
        // epoch.
        long retDate=0; //default value if format error
        if (formatValue!=null){
          String dateString = formatValue.trim();
            try{
                final Date dateObject;
                synchronized (StarcatDate.class) {
                    dateObject = dateFmt.parse(dateString);
                }
                retDate = StarcatDate.convertDateToStarCatLong(dateObject);
            }catch(ParseException e1){
                // "true" and "false" silently map to the default value
                if (dateString.equals("true") || dateString.equals("false")){
                    return new Long(retDate);
                }
                // Only genuine format errors are logged; the boolean strings return without a
                // warning.
                stdlog_.warn("DATE CONV.ERR. while converting "+dateString,e1);
                return new Long(retDate);
            }
        }
        return new Long(retDate);
    }

    public static long convertDateToStarCatLong(Date date) {
        // Integer division drops sub-second milliseconds before removing the offset, so the round
        // trip keeps whole seconds only.
        return (date.getTime() / 1000) - STARCAT_TO_UNIX_OFFSET;
    }

}
