package org.renvivel.ohs.persistence;

import org.renvivel.ohs.core.dbb.client.AbstractDbbDataType;

/**
 * Data type reading the Chilean flag from the fourth character of the stored value.
 */
public class IsChileanType extends AbstractDbbDataType  {

	// Class members
  private static final long serialVersionUID = 1L;
	public static final Boolean CHILEAN_BOOLEAN = true;
	public static final Boolean NOT_CHILEAN_BOOLEAN = false;
	private static final String DEFAULT_ = "   ";

  /**
	 * @return The int DATA_TYPE_LENGTH
	 */
	public int getDataTypeLength() {
		// The length comes from DEFAULT_, which is three characters.
		return DEFAULT_.length();
	}

  /* (non-Javadoc)
   * @see org.renvivel.ohs.core.dbb.client.AbstractDbbDataType#getDataType()
   */
  public Class getDataType() {
    return String.class;
  }

  /* (non-Javadoc)
   * @see org.renvivel.ohs.core.dbb.client.AbstractDbbDataType#getDatabaseType()
   */
  public Class getDatabaseType() {
    return String.class;
  }

  /* (non-Javadoc)
   * @see org.renvivel.ohs.core.dbb.client.AbstractDbbDataType#fromDatabaseData(Object)
   */
  public String fromDatabaseData(Object value) {
    String val = (String)value;
    
    String result = "00000000000000000";
    // A null value returns the whole 17-character zero string, not a single character.
    if (value != null) {
      // A value shorter than 4 characters is padded with '0', so a missing fourth character reads
      // as "0". For example "ab" gives "0".
      if (val.length() < 4) {
        val = val + result.substring(val.length(), result.length());
      }
      result = val.substring(3, 4);
    }

    return result;
  }

  /* (non-Javadoc)
   * @see org.renvivel.ohs.core.dbb.client.AbstractDbbDataType#toDatabaseData(String)
   */
  public Object toDatabaseData(String value) {
    // The same string is stored whatever value is passed in.
    return "000000000";
  }
}
