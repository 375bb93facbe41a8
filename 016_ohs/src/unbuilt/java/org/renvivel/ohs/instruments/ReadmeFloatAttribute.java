/*
 * Holds a readme value typed as float and checks it against the inclusive bounds from its config's
 * metadata. verify gives VERIFY_EMPTY, VERIFY_OK or VERIFY_INVALID, and getRawValue converts the
 * text once it passes. DB_TYPE "F" is the code getDbType returns for "float".
 */
package org.renvivel.ohs.instruments;

public class ReadmeFloatAttribute extends ReadmeAttribute {
  private static final long serialVersionUID = -4378250031968166601L;

  public static final String DB_TYPE = "F";

  public ReadmeFloatAttribute (InstrumentConstraintConfig readmeConfig) {
    super(readmeConfig);
  }


  /**
   * Throws NumberFormatException for empty or non-numeric text, so call verify first.
   */
  public Object getRawValue () {
    return new Float(this.getValue());

  }

  /**
   * The result is inverted: false means compulsory and empty.
   */
  public boolean isCompulsory () {
    InstrumentConstraintConfig conf = this.getReadmeConfig();
    if (conf.isCompulsory() && this.hasValue() == false) {
      return false;
    }
    return true;
  }

  /**
   * Bounds are inclusive: with min 0 and max 10, both 0 and 10 are OK. An empty optional value
   * is VERIFY_OK.
   */
  public String verify () {
    String value = this.getValue();
    // This check runs before the empty check, so an empty compulsory value gives VERIFY_EMPTY
    // rather than VERIFY_OK.
    if (this.isCompulsory() == false) {
      return VERIFY_EMPTY;
    }
    if (this.hasValue() == false) {
      return VERIFY_OK;
    }

    try {

      float fValue = new Float(value).floatValue();

      InstrumentConstraintConfig conf = this.getReadmeConfig();
      InstrumentConstraintMetaData metaData = conf.getMetaData();

      // The bounds are narrowed to float, so value and limits compare at the same precision.
      float minValue = (float)metaData.getMinInclusive();
      float maxValue = (float)metaData.getMaxInclusive();

      if (fValue < minValue || fValue > maxValue) {
        return VERIFY_INVALID;
      }

    }
    catch (NumberFormatException e) {

      // Text such as "abc" gives VERIFY_INVALID instead of an exception.
      return VERIFY_INVALID;
    }

    return ReadmeAttribute.VERIFY_OK;
  }

  public static String getDBType () {
    return ReadmeFloatAttribute.DB_TYPE;
  }
  @Override
  public String getToolTipText() {
    InstrumentConstraintConfig conf = this.getReadmeConfig();
    InstrumentConstraintMetaData metaData = conf.getMetaData();
    // The bounds print as floats, so min 0 and max 10 read "0.0" and "10.0".
    float minValue = (float)metaData.getMinInclusive();
    float maxValue = (float)metaData.getMaxInclusive();
    String tooltip = "Enter value between " + minValue
                     + " and " + maxValue;
    return tooltip;
  }  
}
