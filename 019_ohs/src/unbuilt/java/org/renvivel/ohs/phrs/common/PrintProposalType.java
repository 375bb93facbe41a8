package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.dbb.client.DbbDataType;

/**
 * A implementation of the DbbDataType for the proposal print flag.
 *
 */

public class PrintProposalType implements DbbDataType{
  static final long CONVERT = 10L;

  /**
   * The default value of the string.
   */
  private static final String DEFAULT_ = " ";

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
      return String.class;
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
      // Only the sign counts: any negative is "I", zero is "N" and any positive, such as 5, is
      // "P".
      int num = ((Integer)o).intValue();
      String value = " ";
      if( num < 0 )
      {
            value = "I";
      }
      else if( num == 0 )
      {
            value = "N";
      }
      else if( num > 0 )
      {
            value = "P";
      }
      return value;
  }

  /**
   * Convert from java data to database data.
   */
  public Object toDatabaseData( String o ) {
      // A string other than "I", "N" or "P" keeps this -1 and is stored like "I".
      int value = -1;

      // A null string throws here.
      if( o.equals("I") )
      {
            value = -1;
      }
      else if( o.equals("N") )
      {
            value = 0;
      }
      else if( o.equals("P") )
      {
            value = 1;
      }

      return new Integer( value );
  }
}
