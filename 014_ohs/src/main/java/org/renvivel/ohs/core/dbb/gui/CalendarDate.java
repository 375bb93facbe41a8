/*
 * Converts between display strings and stored dates, where the stored form is a count of
 * milliseconds since the epoch. Reading takes a BigDecimal and formats it as a date and time;
 * writing parses a date-only string into a Long.
 */
package org.renvivel.ohs.core.dbb.gui;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbDataType;

public class CalendarDate implements DbbDataType
{
    private static Logger stdlog_ = Logger.getLogger(CalendarDate.class);

    static DateFormat dateFmt     = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                          DateFormat.MEDIUM);		
    static DateFormat dateDayFmt  = DateFormat.getDateInstance(DateFormat.MEDIUM);
    
    private final static String DEFAULT_ = "---------------------------";
    
    /**
     * Reports the length of the dash placeholder as the field width.
     */
    public int getDataTypeLength()
    {
        return DEFAULT_.length();
    }
    public Class<String> getDataType()
    {
        return String.class;
    }

    public Class<BigDecimal> getDatabaseType()
    {
        return BigDecimal.class;
    }
    public String fromDatabaseData(Object value)
    {
        long date = 0;
              BigDecimal val = (BigDecimal)value;
                date = val.longValue();
			String ret = "";

			// A zero or negative value yields an empty string rather than a date. For example,
			// 86400000 formats as one day after the epoch in the default time zone.
			if (date > 0) {
			    Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);			
				Date dateObj = calendar.getTime();
    			ret = dateFmt.format(dateObj);
			}

        return ret;
    }
    public Object toDatabaseData(String value)
    {
        long time = 0;

		// A null or unparseable value leaves time at 0, which fromDatabaseData turns back into an
		// empty string. For the literals true and false the parse failure passes silently; any
		// other text logs a warning.
		if (value != null) {
        	value = value.trim();
            try {
        	Date d  = dateDayFmt.parse(value);
        	time = d.getTime();
        	stdlog_.debug(value + " *********** " + d + " ******* " + time);
        } catch (ParseException e) {
            // check whether it's the Boolean value
            if (!value.equals("true") && !value.equals("false"))
            	stdlog_.warn("DATE CONV.ERR. while converting " + value, e);
        }
		}
        return new Long(time);
    }
}
