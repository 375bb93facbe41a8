/*
 * Holds a yes/no readme attribute whose stored value is the text "true" or "false", shown as YES
 * or NO and stored with DB code B.
 */
package org.renvivel.ohs.instruments;

public class ReadmeBooleanType extends ReadmeAttribute {
  private static final long serialVersionUID = -4378250031958139901L;

  public static final String DB_TYPE = "B";

  public ReadmeBooleanType (InstrumentConstraintConfig readmeConfig) {
    super(readmeConfig);
  }

  /**
   * Any value other than exactly "true" after trimming, including an empty one, shows as NO.
   * getRawValue applies the same test.
   */
  public String getDisplayValue () {
    if (this.getValue().equals("true"))
      return "YES";
    return "NO";

  }



  public Object getRawValue () {
    if (this.getValue().equals("true"))
      return Boolean.TRUE;
    return Boolean.FALSE;
  }

   /**
    * Returns false only when the config marks the attribute compulsory and the value is empty.
    * verify reads false as missing and returns VERIFY_EMPTY.
    */
   public boolean isCompulsory () {
    InstrumentConstraintConfig conf = this.getReadmeConfig();
    if (conf.isCompulsory() && this.hasValue() == false) {
      return false;
    }
    return true;
  }

  public String verify () {
    String value = this.getValue();
    if (this.isCompulsory() == false) {
      return VERIFY_EMPTY;
    }
 		// Only the exact lower-case strings pass, so "TRUE" or "yes" gives VERIFY_INVALID.
 		if (!(value.equals("false") || value.equals("true"))) {
 			return ReadmeAttribute.VERIFY_INVALID;
 		}
    return ReadmeAttribute.VERIFY_OK;
  }

  public String getToolTipText () {
 		return "Select/Deselect";
  }
  public static String getDBType () {
    return ReadmeBooleanType.DB_TYPE;
  }

}
