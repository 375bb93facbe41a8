package org.renvivel.ohs.docview.datatrans;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * TimeDuration Adaptor
 */
public class TimeDurationAdaptor
        extends ObjAdaptor {

    /**
     * parse a string and build an object
     * The string is expected in the format d'T'HH:mm:ss
     * @param val the string value to be parsed
     * @return the object (a Long in seconds)
     */
    public Object toMetaLevelObject(String val) {
        if (val == null) {
            return new Object();
        }
        try {
            // Parsing uses the UTC zone, so "1T00:00:00" is January 1 1970
            // and gives 0 seconds, while "2T01:00:00" gives 86400+3600 = 90000.
            SimpleDateFormat sdf = new SimpleDateFormat("d'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // With a ParsePosition, parse returns null on failure instead of throwing.
            Date date = sdf.parse(val, new ParsePosition(0));
            if (date == null) {
                return new Object();
            } else {
                return (new Long(date.getTime() / 1000)); // in seconds
            }
        } catch (Exception e) {
            // the value could not be parsed
            return (new Object());
        }


    }

    /**
     * build a string from an object
     *
     * @param obj the object should be Long in seconds
     * @return a string
     */
    public String fromMetaLevelObject(Object obj) {

        if (obj == null) {
            // Null shows as this fixed text, which does not follow the parse pattern.
            return ("0'0'00:00:00");
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("d'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            long seconds = ((Long) obj).longValue(); // in seconds
            // Seconds are turned back into milliseconds since 1970, and formatting in UTC
            // is the reverse of parsing.
            Date date = new Date(seconds * 1000);
            return (sdf.format(date));
        }

    }

    /**
     * constructor
     */
    public TimeDurationAdaptor() {
        super(long.class);
    }

    /**
     * constructor, configures the adaptor on creation
     */
    public TimeDurationAdaptor(Object obj, String propertyName) {
        super(long.class, obj, propertyName);
    }
}
