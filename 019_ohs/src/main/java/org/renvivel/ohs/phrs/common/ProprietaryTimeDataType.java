package org.renvivel.ohs.phrs.common;

import java.util.StringTokenizer;

import org.renvivel.ohs.dbb.client.DbbDataType;
import org.renvivel.ohs.dfs.ObsRun;

/**
 * The class to convert the proprietary time value between
 * the display string format and the database numeric format.
 */
public class ProprietaryTimeDataType implements DbbDataType{
  /**
   * Define the possible proprietary time period in months.
   */
  public static final Integer[] PROPRIETARY_TIMES
	  = {new Integer(1), new Integer(2), new Integer(6), new Integer(12)};

  /**
   * The default display string, used for its length.
   */
  private static final String DEFAULT_ = "----";

  /**
   * Convert the display string to the database data.
   */
  public Object toDatabaseData( String str ){
    // A null string is stored as the default proprietary period.
    int proprietary_months = ObsRun.DEF_PROPRIETARY_PERIOD;
    if( str != null ){
       StringTokenizer st = new StringTokenizer( str );
       // Only the first token counts, so "6 months" gives 6, the same shape fromDatabaseData
       // writes. An empty or blank string throws NoSuchElementException and a non-numeric token
       // throws NumberFormatException.
       proprietary_months = Integer.parseInt( st.nextToken() );
    }
    return new Integer( proprietary_months );
  }

  /**
   * Convert from database data to display string.
   */
  public String fromDatabaseData(Object o){
    // A value of 12 is shown as "12 months", which is longer than the four characters
    // getDataTypeLength reports.
    return ( o + " months" );
  }

  /**
   * Return the type of data.
   */
  public Class getDataType(){
    return String.class;
  }

  /**
   * Return the type of database.
   */
  public Class getDatabaseType() {
    return Integer.class;
  }

  /**
   * Return the length fo the default data type.
   */  
  public int getDataTypeLength(){
    return DEFAULT_.length();
  }
}
