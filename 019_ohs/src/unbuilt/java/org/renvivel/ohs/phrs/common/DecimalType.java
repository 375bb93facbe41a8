package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.dbb.client.DbbDataType;

/**
 * A implementation of the DbbDataType for decimal data type.
 *
 */

public class DecimalType implements DbbDataType{
  /**
   * The divisor between the stored integer and the displayed decimal.
   */
  static final long CONVERT = 10L;

  /**
   * The default value of the string.
   */
  private static final String DEFAULT_ = "-----";

  /**
   * Get the length of the defiend string.
   */
  public int getDataTypeLength() {
      return DEFAULT_.length();
  }

  /**
   * Return the class type of the data.
   */
  public Class getDataType() {
      return Float.class;
  }

  /**
   * Return the class type of the data.
   */
  public Class getDatabaseType() {
      return Integer.class;
  }

  /**
   * Convert from database data to java data.
   */
  public String fromDatabaseData( Object o ) {
      // The stored integer holds tenths, so 125 is shown as "12.5".
      int num = ((Integer)o).intValue();
      // A negative value means no value and is shown as an empty string.
      return (num < 0 ) ? "" : Double.toString( num /((double) CONVERT));
  }

  /**
   * Convert from java data to database data.
   */
  public Object toDatabaseData( String o ) {
      // The input string is ignored; every value is stored as zero.
      return new Float(0);
  }
}
