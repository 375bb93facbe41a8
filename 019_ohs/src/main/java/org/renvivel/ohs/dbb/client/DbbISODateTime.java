package org.renvivel.ohs.dbb.client;

import java.text.ParseException;

import org.renvivel.ohs.utilities.Convert;

/**
 * The class to convert a unixtime to a ISO display string format.
 */
public class DbbISODateTime implements DbbDataType{
  /**
   * Declare the length of the ISO display string.
   */
  public static final int ISO_STRING_LENGTH = 19;

  /**
   * Convert the unixtime to the ISO string.
   */
  public String fromDatabaseData(Object o){
    // The value must be an Integer; a Long or null fails here.
    return Convert.longToISODate(((Integer)o).longValue());
  }

  /**
   * Convert from the ISO format string to the unixtime long data.
   */
  public Object toDatabaseData(String o){
      long date;
      try{
           date = Convert.ISOdateToLong(o);
      }catch(ParseException e){
           // An unparsable string is stored as zero.
           date = 0L;
      }
      return new Long(date);
  }

  /**
   * Return the class type.
   */
  public Class getDataType(){
    return String.class;
  }

  public Class getDatabaseType(){
    return Integer.class;
  }

  /**
   * Return the default string length.
   */
  public int getDataTypeLength(){
    // Nineteen characters matches "yyyy-MM-dd HH:mm:ss".
    return ISO_STRING_LENGTH;
  }
}
