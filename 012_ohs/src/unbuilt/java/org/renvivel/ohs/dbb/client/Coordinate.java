package org.renvivel.ohs.dbb.client;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.renvivel.ohs.utilities.TextUtils;

/**
 * Converts between a signed "hh:mm:ss.mmm" display string and an Integer count of milliseconds
 * stored in the database.
 */
public class Coordinate implements DbbDataType, Serializable {

private static final String DEFAULT_ANGLE_ = "-00:00:00.000";
final int MILLISECS_PER_SEC           = 1000;
final int MILLISECS_PER_MINUTE        = MILLISECS_PER_SEC * 60;
/**
 * One unit is an hour, so this is 3,600,000.
 */
final int MILLISECS_PER_UNIT          = MILLISECS_PER_MINUTE * 60;
final int DECIMAL_PLACES_ACCURACY     = 3;


    /** Class definition for a String. */
    static Class stringClass;

    /** Class definition for an Integer. */
    static Class integerClass;

    /** Check the bounds on the given coordinate values. */
    public void checkBounds(int s, int h, int m, int sc, int ml) {
      // s is the sign, passed as 1 or -1, so any value of -1 or more passes. Only the upper
      // limits of the time fields are tested.
      if (s<-1 || h>=24 || m>=60 || sc>=60 || ml>=1000)
        throw new IllegalArgumentException("Illegal time value");
    }

    /** Convert from database type to String value. */
    public String fromDatabaseData(Object o) {
  
      // Null maps to a fixed zero string that has no sign column.
      if (o==null)
        return("00:00:00.0000");
  
      // Example: -3723004 gives "-01:02:03.004". A non-negative value starts with a space instead,
      // so the width always matches DEFAULT_ANGLE_.
      long milliseconds = ((Integer)o).intValue();
      boolean isNegative = false;
      if (milliseconds < 0) {
        isNegative = true;
        milliseconds *= (-1);
      }
      long hours = milliseconds / (long)MILLISECS_PER_UNIT;
      long t = milliseconds - (hours * (long)MILLISECS_PER_UNIT);
      long minutes = t / (long)MILLISECS_PER_MINUTE;
      t = t - (minutes * (long)MILLISECS_PER_MINUTE);
      long seconds = t / (long)MILLISECS_PER_SEC;
      t = t - (seconds * (long)MILLISECS_PER_SEC);
      long millis = t;

      String s = "";
      if (isNegative)  s += "-";
      else             s += " ";

      s += TextUtils.zeroPadded(2, hours) + ":";
      s += TextUtils.zeroPadded(2, minutes) + ":";
      s += TextUtils.zeroPadded(2, seconds) + ".";
      s += TextUtils.zeroPadded(3, millis);
      return s;
    }

    /** Convert to database type from String value. */
    public Object toDatabaseData(String s) { 

      // Any fields left out stay 0, so "12" alone means 12 hours. An empty string ends up as
      // IllegalArgumentException.
      int milliseconds = 0;
      StringTokenizer str = new StringTokenizer(s," :");
      try {
        String hours = str.nextToken();

        int h   =0; 
        int m   =0;
	int s_  =0;
        int ms  =0;
  
        if (str.hasMoreTokens()) {
          m = new Integer(str.nextToken()).intValue();
          if(str.hasMoreTokens()) {
            // Changing the delimiters here splits "03.5" into seconds and fraction.
            s_ = new Integer(str.nextToken(": ,.")).intValue();
            if (str.hasMoreTokens()) { 
              String tmp = str.nextToken(".,");
	      // Pad with zeros after ".", before use; assume max 3 places.
	      String pad = "";
              // The fraction is right-padded, then cut to three digits: "5" gives 500 ms and
              // "12345" gives 123.
              for (int i=1; i<=DECIMAL_PLACES_ACCURACY; i++) {
		pad += '0';
	      }
	      tmp += pad;
	      // Now remove everything except the first 3 decimal places.
	      tmp = tmp.substring(0, DECIMAL_PLACES_ACCURACY);
              ms = new Integer(tmp).intValue();
            }
          }
        }
  
        int signum = 1;
        // The sign is read from the text, so "-00:30" stays negative even though -0 parses as 0. h
        // is then made non-negative for the bound check.
        if (hours.startsWith("-")) {
          signum = -1;
          h= new Integer(hours).intValue();
          h = (-1) * h;
        } else {
          h = new Integer(hours).intValue();
        }
        checkBounds(signum,h,m,s_,ms);
        // Example: "-01:02:03.5" gives -(3600000 + 120000 + 3000 + 500) = -3723500.
        milliseconds = h*MILLISECS_PER_UNIT + m*MILLISECS_PER_MINUTE +
          s_*MILLISECS_PER_SEC + ms;

        milliseconds = milliseconds * signum;
      }
      catch (NumberFormatException e) { throw new IllegalArgumentException(e.getMessage()); }
      catch (NoSuchElementException e) { throw new IllegalArgumentException(e.getMessage());}
    
      return new Integer(milliseconds);
  
    }

    /** Return the data type class. */
    public Class getDataType() { 
      // Resolved once, then cached in a static field shared by all instances.
      if (stringClass!=null)
        return stringClass;
      return stringClass=Coordinate.classForName("java.lang.String");
    }

    /** Return the database type class. */
    public Class getDatabaseType() { 
      if (integerClass!=null)
        return integerClass;
      return integerClass=Coordinate.classForName("java.lang.Integer");
    }

    /** Get field length. */
    public int getDataTypeLength() { 
      // 13 characters: a sign column plus "hh:mm:ss.mmm".
      return DEFAULT_ANGLE_.length();
    }

    // class utility methods
    static Class classForName(String s) {
      try { return Class.forName(s); }
      catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }


}
