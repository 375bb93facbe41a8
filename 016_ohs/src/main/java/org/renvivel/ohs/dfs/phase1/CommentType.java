package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * This class is a data type object telling whether a comment is present.
 */
public class CommentType implements DbbDataType {

  // ************************* fields
  /** Standard serial key. */
  private static final long serialVersionUID = 1082127256311519874L;

  // ************************* public methods
  /**
   * Get the length of the represented field.
   */
  public int getDataTypeLength() {
    // A length of 0 is reported because the field is only ever shown as "Yes" or "No".
    final int maxLength = 0;
    return maxLength;
  }

  /**
   * Get the data type of the corresponding field in the business object.
   */
  public Class<String> getDataType() {
    return String.class;
  }

  /**
   * Get the data type of the corresponding field in the database.
   */
  public Class<String> getDatabaseType() {
    return String.class;
  }

  /**
   * Get the data in business object format.
   */
  public String fromDatabaseData(Object value) {
    String ret;

    // A null value, or a string that is only whitespace, counts as no comment, so this gives "No";
    // anything else gives "Yes".
    if ((value == null) || (((String)value).trim().length() <=0)) {
      ret = "No";
    } else {
      ret = "Yes";
    }

    return ret;
  }

  /**
   * Converts the data into Database format.
   */
  public Object toDatabaseData(String value) {

    // The mapping only works one way, so writing a value back always yields null.
    return null;
  }
}
