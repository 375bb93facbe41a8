/*
 * Maps a whole flags string from the database to its first character, and a displayed character
 * back to a flags string. This makes it a Dbb data type whose display value and database value are
 * both strings.
 */
package org.renvivel.ohs.persistence;

import org.renvivel.ohs.core.dbb.client.AbstractDbbDataType;

/**
 * The XMM flag of the flags column of the programmes table: the character at position 0 is
 * XMM_FLAG when it is set, '0' when it is not. As a Dbb data type it shows that character.
 */
public class XmmType extends AbstractDbbDataType {

  private static final long serialVersionUID = 1L;

  /** The flag character of a set flag. */
  public static final char XMM_FLAG = '1';

  /** The position of the flag in the flags column. */
  public static final int FLAG_POS = 0;

  private static final String DEFAULT_ = "   ";

  private static final String NO_FLAGS = "00000000000000000";

  public int getDataTypeLength() {
    // The display length is the three characters of DEFAULT_, although only one flag character is
    // shown.
    return DEFAULT_.length();
  }

  public Class getDataType() {
    return String.class;
  }

  public Class getDatabaseType() {
    return String.class;
  }

  /**
   * The flag character of the flags value; a missing value or position reads as '0'.
   */
  public String fromDatabaseData(Object value) {
    String val = (value == null) ? "" : (String) value;
    // At position 0, only a null or empty value is too short. It is padded to "0", so it reads as
    // '0'.
    if (val.length() <= FLAG_POS) {
      val = val + NO_FLAGS.substring(0, FLAG_POS + 1 - val.length());
    }
    return val.substring(FLAG_POS, FLAG_POS + 1);
  }

  /**
   * The flags value with only this flag as given (a set flag for "XMM_FLAG").
   */
  public Object toDatabaseData(String value) {
    // Every other flag is written as '0', so the string returned carries only this flag. For "1",
    // only the first character becomes '1'.
    StringBuffer flags = new StringBuffer(NO_FLAGS);
    // Only the first character of value counts. Null, an empty string or any other first character
    // leaves the flag at '0'.
    if (value != null && value.length() > 0 && value.charAt(0) == XMM_FLAG) {
      flags.setCharAt(FLAG_POS, XMM_FLAG);
    }
    return flags.toString();
  }
}
