/*
 * Converts between a numeric database column holding epoch milliseconds and a display string.
 * Reading formats the value with date and time in the default locale's medium style. Writing
 * parses only the medium date part, so a value written and read back shows midnight local time of
 * that day.
 */
package org.renvivel.ohs.phrs.common;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Category;
import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * converter for dates
 */
public class CalendarDate implements DbbDataType {
  private static final String rcsid =
     "$Id: CalendarDate.java,v 1.3 2004/02/17 11:16:24 jdoe Exp $";
  private static Category stdlog_ =
     Category.getInstance(CalendarDate.class);
  
  static DateFormat dateFmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
     DateFormat.MEDIUM); 
  static DateFormat dateDayFmt =
     DateFormat.getDateInstance(DateFormat.MEDIUM); 
  private static final String DEFAULT_ = "---------------------------";
  
  public CalendarDate() {    
    // nothing
  }
  
  public int getDataTypeLength() {
    // The column width is the length of the dash placeholder string.
    return DEFAULT_.length();
  }
  
  /**
   * Get 'Java' type.
   */
  public Class getDataType() {
    return String.class;
  }

  /**
   * Get database column type.
   */
  public Class getDatabaseType() {
    return BigDecimal.class;
  }
 
  public String fromDatabaseData(Object obj) {
    // Assumes the column value arrives as a BigDecimal; longValue drops any fractional part.
    long myTime = ((BigDecimal)obj).longValue();
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(myTime);
    Date date = cal.getTime();
    return dateFmt.format(date);
  }
  
  public Object toDatabaseData(String str) {
    // Stays 0 when the input is null or cannot be parsed, so those cases are stored as the epoch
    // value.
    long nbr = 0L;
    if (str != null) {
      str = str.trim();
      try {
        Date dt = dateDayFmt.parse(str);
        nbr = dt.getTime();
        stdlog_.debug(str + " *********** " + dt + " ******* " + nbr);
      } catch (ParseException e) {
        // The strings "true" and "false" fail parsing without a warning being logged, but they
        // still yield 0.
        if (str.equals("true") || str.equals("false")) {
          /**@todo bei BIT kein Fehler */
        }
        else
          stdlog_.warn("DATE CONV.ERR. while converting " + str, e);
      }
    }
    /**@todo 4. eher Leer/null statt 0 speichern */
    return new Long(nbr);
  }
}
