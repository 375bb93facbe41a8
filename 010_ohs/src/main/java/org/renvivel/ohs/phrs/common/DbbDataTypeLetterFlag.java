package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * Reads a flag from one character of a string column, position EMAIL_POS (1).
 */
public class DbbDataTypeLetterFlag implements DbbDataType {
  private static int EMAIL_POS = 1;

  /** constructor */
  public DbbDataTypeLetterFlag() {
    //nothing
  }

  public int getDataTypeLength() {
    return 0;
  }

  /** returns java type */
  public Class getDataType() {
    return null;
  }

  /** returns type of database table column, to match the set call */
  public Class getDatabaseType() {
    return null;
  }

  /** converts database return value to string */
  public String fromDatabaseData(Object test) {
    // Example: "01..." gives "true", "00..." or "0" gives "false"; null also gives "false".
    String isTrue = (String) test;
    String retVal = "false";

    /* if we have  a String and the second position has a '1' it is true
     it has a '0' if it is false */
    if (isTrue != null )
      if ((isTrue.length() > EMAIL_POS)) 
        if(isTrue.charAt(EMAIL_POS) == '1')
          retVal = "true";

    return retVal;
  }

  /** converts string to database value */
  public Object toDatabaseData(String str) {
    // Strings are written back unchanged.
    return str;
  }

}
