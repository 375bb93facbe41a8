package org.renvivel.ohs.dfs.docviewdatatrans;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Converts durations (represented as long integers) to and from strings
 * of the form "dTHH:mm:ss".
 */
public class TimeDurationAdaptor extends ObjAdaptor {

    /**
     * Zero days at 00:00:00. Its date value is the origin that toMetaLevelObject subtracts.
     */
    private static final String ZERO_TIME =  "0T00:00:00";
    /**
     * This stays 0 if the static block cannot parse ZERO_TIME, and then durations equal the raw
     * date values.
     */
    private static long zeroDate = 0;
    // --------------------------------------------------------------------

    /**
     * Constructor calls the base class specifying class of potential objects
     */
    public TimeDurationAdaptor() {
        super(long.class);
    }

    // --------------------------------------------------------------------
    /**
     * Constructor calls the base class specifying class of potential objects
     * and provides connection to the display object
     * @param obj the display object concerned
     * @param fieldName the name of the field
     */
    public TimeDurationAdaptor( final Object obj, final String fieldName ) {
        super( long.class, obj, fieldName );
    }
    // --------------------------------------------------------------------
    static {
        String stringFromOrig;
        try {
            // Runs once at class load, before any instance converts a value.
            stringFromOrig = Convert.completeISODateStringFromOrig(ZERO_TIME);
            zeroDate = Convert.ISOdateToLong(stringFromOrig);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * @see ObjAdaptor#toMetaLevelObject( String )
     */
    public Object toMetaLevelObject(final String value) {
        // Null input, and any failure below, give 0.
        Long returnValue = new Long(0);
        if (value != null) {
            try {
                // The entry and ZERO_TIME go through the same completion and conversion, so their
                // difference is the duration in the units ISOdateToLong returns.
                String dateString = Convert.completeISODateStringFromOrig(value);
                long dateLong = Convert.ISOdateToLong(dateString);
                SimpleDateFormat dFormatter = new SimpleDateFormat ("d'T'HH:mm:ss");
                dFormatter.parse(value, new ParsePosition(0));
                // Assigned only after both conversions succeed. On any exception the trace is
                // printed and 0 is kept.
                returnValue     = dateLong-zeroDate;
            } catch (Exception e) {
                e.printStackTrace();
            }   
        }
        return returnValue;
    }

    // --------------------------------------------------------------------

    /**
     * @see ObjAdaptor#fromMetaLevelObject( Object )
     */
    public String fromMetaLevelObject(final Object obj) {
        if ( obj == null ) {
            // then return the zero date
            return ZERO_TIME;
        }
        // obj must be a Long.
        long duration = ( (Long) obj ).longValue();
        String longToISODate = Convert.longToISODate(duration);
        StringBuffer complete = new StringBuffer();
        try {
            // Elements 2 to 5 are written as day, hours, minutes and seconds, each padded to two
            // digits.
            String[] inElements = Convert.parseISODate(longToISODate);
            // Element 2 is reduced by one before display, for example 03 shows as 02.
            inElements[2] = String.valueOf(Integer.valueOf(inElements[2]).intValue()-1);
            duration = ( (Long) obj ).longValue();
            complete.append(TextUtils.zeroPadded(2,inElements[2]));
            complete.append('T');
            complete.append(TextUtils.zeroPadded(2,inElements[3]));
            complete.append(':');
            complete.append(TextUtils.zeroPadded(2,inElements[4]));
            complete.append(':');
            complete.append(TextUtils.zeroPadded(2,inElements[5]));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a ParseException the trace is printed and the partly built text is returned, which
        // may be empty.
        return complete.toString();
    }
    
    public Object toMetaLevelObjectOld(final String value)
    {
        Long returnValue = new Long(0);
        if (value != null)
        {
            try {
                SimpleDateFormat dFormatter = new SimpleDateFormat ("d'T'HH:mm:ss");
                // Both dates are parsed in the default time zone with lenient day handling, so the
                // zone offset cancels. For example, "1T01:00:00" minus "0T00:00:00" is 86400 +
                // 3600 = 90000 seconds.
                Date tmpDate = dFormatter.parse(value, new ParsePosition(0));
                Date originDate = dFormatter.parse(ZERO_TIME, new ParsePosition(0));
                // parse(String, ParsePosition) returns null instead of throwing on bad text, which
                // leaves 0.
                if (tmpDate != null) {
                    returnValue = new Long((tmpDate.getTime()-originDate.getTime())/1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }   
        }
        return returnValue;
    }

    // --------------------------------------------------------------------

    /**
     * @see ObjAdaptor#fromMetaLevelObject( Object )
     */
    public String fromMetaLevelObjectOld(final Object obj) {
      
        if ( obj == null ) {
            // then return the zero date
            return ZERO_TIME;
        }
        else {
            long duration = ( (Long) obj ).longValue();
            // Seconds are scaled to milliseconds for Date.
            Date currDate = new Date(duration * 1000);
        
            SimpleDateFormat fmt = new SimpleDateFormat ("d'T'HH:mm:ss");
            fmt.format(new Date(duration*1000));
            
            SimpleDateFormat fmtDays = new SimpleDateFormat ("d");
            // Whole days are counted directly from the seconds. For example, 90000 seconds gives
            // 1 day and shows as 1T01:00:00 when the default zone is UTC.
            int days = (int) (duration / 86400);

            SimpleDateFormat fmtHours = new SimpleDateFormat ("HH:mm:ss");
            String hours = fmtHours.format(currDate);

            StringBuffer date = new StringBuffer(). append(days).append('T').append(hours);
            
            // convert the object to a string representation and return
            return  date.toString();
        }
    }
}
