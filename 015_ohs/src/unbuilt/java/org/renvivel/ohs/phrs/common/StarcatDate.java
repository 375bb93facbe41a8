package org.renvivel.ohs.phrs.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.renvivel.ohs.dbb.client.DbbDataType;

/**
 * Manage the conversion of Date from Database to starcat and viceversa
 * An example of filter to facilitate the access to data between the online
 * system and the online database
 * defaults the time to the 1st January of 1980 (the starcat epoch) when the
 * date cannot be parsed
 */
public class StarcatDate implements DbbDataType {

  // seconds between the Unix epoch and the starcat epoch
  static final long STARCAT_TO_UNIX_OFFSET = 315532800L;
  // Date format might be system specific
  static DateFormat dateFmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
  /**
   * Its length, 10, is the column width that getDataTypeLength reports.
   */
  private static final String DEFAULT_ = "----------";

  public StarcatDate()
    {
    }

  private Date fromStarcatDate(long sc)
    {
      // Starcat seconds are shifted to the Unix epoch and scaled to milliseconds; for example, 0
      // becomes 315532800000 ms, 1 January 1980 UTC.
      return new Date((sc+STARCAT_TO_UNIX_OFFSET)*1000L);
    }
  
  public int getDataTypeLength() 
    { 
      return DEFAULT_.length(); 
    }

  public Class getDataType() { 
    return (stringClass!=null)?stringClass:(stringClass=loadClass("java.lang.String"));
  }
  public Class getDatabaseType() { 
    // Stored as an integer in the database but shown to users as a string.
    return (integerClass!=null)?integerClass:(integerClass=loadClass("java.lang.Integer"));
  }

/** 
 * Converts a starcat date (seconds) from the database into a formatted date
 */
  public String fromDatabaseData(Object dbd) 
    { 
      // dbd must be an Integer; null or another type throws here.
      long tmp = ((Integer )dbd).longValue();
      
      // The shared DateFormat is not thread-safe, so access to it is serialized.
      synchronized (StarcatDate.class) {
        return dateFmt.format(fromStarcatDate(tmp));
      }
    }
/**
 * Converts a formatted date into a starcat date (seconds) for the database
 */
  public Object toDatabaseData(String in) 
    { 
      // Null or unparseable input yields 0, the starcat epoch itself.
      long pd=0; // default return value
      if (in!=null) {
        in = in.trim();
        try {
          Date d;
          synchronized (StarcatDate.class) {
            d = dateFmt.parse(in);
          }
          // Milliseconds go to seconds, then the epoch shifts back; any time of day in the parsed
          // date becomes part of the seconds.
          pd =  d.getTime()/1000L-STARCAT_TO_UNIX_OFFSET;
        } catch (ParseException ex)     {
          // The strings true and false fail parsing without being logged but still return 0.
          if ((in.equals("true")) || (in.equals("false"))) {
          } else {
            System.out.println("DATE CONV.ERR. while converting "+in);
            ex.printStackTrace();
          };
        }	   
      }
      // Returns a Long although getDatabaseType reports Integer.
      return new Long(pd);
    }
   static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfx) {
      throw new NoClassDefFoundError(cnfx.getMessage());
    }
  }
  
  static Class stringClass, integerClass;
}
