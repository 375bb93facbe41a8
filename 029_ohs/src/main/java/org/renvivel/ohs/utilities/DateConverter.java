/*
 * Converts between seconds counted from a fixed offset to the Unix epoch and either Date objects
 * or medium-style date strings in the default locale; stringToLong reverses longToString.
 */
package org.renvivel.ohs.utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Category;

public class DateConverter {
  private final static String rcsid = "$Id: DateConverter.java,v 1.1 2002/09/17 09:23:18 mjones Exp $";

  private static Category stdlog_ = Category.getInstance(DateConverter.class);
  /**
   * Seconds added to a stored value to reach Unix time, so 0 becomes a Date at 315532800000 ms.
   */
  final static long STARCAT_TO_UNIX_OFFSET = 315532800;


  static DateFormat dateFmt = DateFormat.getDateInstance(DateFormat.MEDIUM);


  private static final String DEFAULT_ = "----------";

  public static Date longToDate(long l) {
    long tmp = ( l + DateConverter.STARCAT_TO_UNIX_OFFSET ) * 1000;
    return new Date( tmp );
  }

  public static String longToString(long l) {
    Date d = longToDate( l );
    String tmp = dateFmt.format( d );
    return tmp;
  }

  public static long stringToLong(String s) {
    long tmp = 0;
    if ( s != null ) {
      s = s.trim();
      try {
        Date d = dateFmt.parse( s );
        // Dividing by 1000 drops the milliseconds; null input or a parse failure returns 0, and
        // "true" or "false" fails without logging a warning.
        tmp = d.getTime() / 1000;
        tmp -= DateConverter.STARCAT_TO_UNIX_OFFSET;
      }
      catch (ParseException pe) {
        if( !(s.equals("true") || s.equals("false")) )
          stdlog_.warn( "DATE CONV.ERR. while converting " + s, pe );
      }
    }
    return tmp;
  }
}
