/*
 * Converts dates between the text users see and a millisecond count stored in the database, as a
 * DbbDataType. Reading takes a BigDecimal of milliseconds and formats it with a medium
 * date-and-time pattern in the default locale and time zone. Writing trims the text, parses it
 * with a medium date-only pattern and returns the milliseconds as a Long, giving 0 for null or
 * unparsable input. The formats and class objects are static and shared by every instance.
 */
package org.renvivel.ohs.phrs.common;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbDataType;

public class CalendarDate implements DbbDataType {

  private static final String rcsid = "$Id: CalendarDate.java,v 1.4 2004/04/08 12:09:53 jdoe Exp $";

  /**
   * The logger is built during class initialisation. The later declaration of calendarDateClass
   * has no initialiser, so the value loadClass stores here is kept.
   */
  private static Logger stdlog_ = Logger.getLogger(
                 CalendarDate.calendarDateClass == null ? (calendarDateClass = CalendarDate.loadClass( "org.renvivel.ohs.phrs.common.CalendarDate" )) : CalendarDate.calendarDateClass);

  static DateFormat dateFmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
      DateFormat.MEDIUM);
  static DateFormat dateDayFmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
  private static final String DEFAULT_ =
      "---------------------------";

  /**
   * The reported width is the length of the dash placeholder, not of any formatted date.
   */
  public int getDataTypeLength() {
    return DEFAULT_.length();
  }

  public Class getDataType() {
    return stringClass == null ? (stringClass = CalendarDate.loadClass( "java.lang.String" )) : stringClass;
  }

  public Class getDatabaseType() {
    return bigDecimalClass == null ? (bigDecimalClass = CalendarDate.loadClass( "java.math.BigDecimal" )) : bigDecimalClass;
  }

  public String fromDatabaseData(Object dbData) {

    long millisLong = 0;
    // dbData must be a BigDecimal; longValue drops any fractional milliseconds.
    BigDecimal millisDec = (BigDecimal) dbData;
    millisLong = millisDec.longValue();

    // construct a Date obj for this millisec conversion
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(millisLong);
    Date d = c.getTime();
    return dateFmt.format(d);
  }

  public Object toDatabaseData(String dataValue) {

    long millisLong = 0;
    if (dataValue == null ) {
      return new Long(millisLong);
    }
    String testDate = dataValue.trim();
    try {
      Date d = dateDayFmt.parse(testDate);
      millisLong = d.getTime();
      stdlog_.debug("" + testDate + " *********** " + d + " ******* " + millisLong);
    }
    catch (ParseException e) {
      // The strings true and false fail to parse like any other text and also yield 0, but without
      // a warning.
      if (testDate.equals("true") || testDate.equals("false")) {
        //nop
      }
      else {
        stdlog_.warn("DATE CONV.ERR. " +
                           "while converting " + testDate,
                           e);
      }
    }
    return new Long(millisLong);
  }
  static Class calendarDateClass,
               stringClass,
               bigDecimalClass;

  /**
   * Resolves a class by name; a missing class surfaces as NoClassDefFoundError, an unchecked
   * error, so callers need no catch.
   */
  static Class loadClass( String className ) {
    Class  theClass = null;
    try {
      theClass = Class.forName( className );
    }
    catch( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
    return theClass;
  }
}
