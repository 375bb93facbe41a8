/*
 * Converts between a time in epoch milliseconds, read from the database as a BigDecimal, and a
 * medium-style date-and-time string. One static DateFormat is used both to format and to parse, so
 * both directions use the same pattern.
 */
package org.renvivel.ohs.phrs.common;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbDataType;

/**
 *  Gets a numeric value (milliseconds) from the database and displays it as a
 * date and time in the medium DateFormat style. <br>
 */
public class CalendarDate implements DbbDataType {

  private final static String rcsid =
    "$Id: CalendarDate.java,v 1.1 2003/12/11 10:32:05 jsmith Exp $";

  static private Category stdlog_ = Category.getInstance(CalendarDate.class);
  static DateFormat dateFmt = DateFormat.
    getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);

  private static final String DEFAULT_VALUE = "---------------------------";


  public int getDataTypeLength() {
    return (DEFAULT_VALUE).length();
  }


  public Class getDataType(){
    return String.class;
  }
  public Class getDatabaseType(){
    return BigDecimal.class;
  }


  public String fromDatabaseData(Object dbData){
    long dbTime=0;
    // Any fractional part of the stored value is dropped by longValue.
    dbTime=((BigDecimal)dbData).longValue();

    Calendar calndr=Calendar.getInstance();
    calndr.setTimeInMillis(dbTime);
    Date formTime=calndr.getTime();
    return dateFmt.format(formTime);
  }


  public Object toDatabaseData(String outData){
    long javaTime=0;
    if (outData!=null) {
      outData=outData.trim();
      try{
        // If parsing fails, javaTime stays 0.
        javaTime=dateFmt.parse(outData).getTime();
      } catch (ParseException e){
        if (!outData.equals("true") && !outData.equals("false"))
          //'true' or 'false' values are not reported as errors
          stdlog_.warn("DATE CONV.ERR. while converting "+ outData,e);
      }
    }

    // A null or unparsable string gives 0 milliseconds, the start of the epoch, rather than an
    // error.
    return new Long(javaTime);
  }
}
