/*
 * Holds an integer readme attribute with DB code I, checked against the inclusive minimum and
 * maximum in its constraint metadata.
 */
package org.renvivel.ohs.instruments;

public class ReadmeIntAttribute extends ReadmeAttribute
{
  private static final long serialVersionUID = -4378250031968131801L;
  
  public static final String DB_TYPE = "I";
  public ReadmeIntAttribute(InstrumentConstraintConfig readmeConfig)
  {
    super(readmeConfig);
  }

  
  /**
   * Parses the trimmed value. An empty or non-integer value makes the Integer constructor throw
   * NumberFormatException.
   */
  public Object getRawValue()
  {
    return new Integer(this.getValue());
    
  }

  /* (non-Javadoc)
   * @see ReadmeAttribute#isCompulsory()
   */
  public boolean isCompulsory () {
    InstrumentConstraintConfig conf = this.getReadmeConfig();
    if (conf.isCompulsory() && this.hasValue() == false)
    {
      return false;
    }
    return true;
  }

  /**
   * Order matters: a missing compulsory value gives VERIFY_EMPTY and an empty optional one gives
   * VERIFY_OK. Only then is the value parsed, and a non-integer gives VERIFY_INVALID.
   */
  public String verify(){
    String value = this.getValue();
    if (this.isCompulsory() == false)
    {
      return VERIFY_EMPTY;
    }
    if (this.hasValue() == false)
    {
      return VERIFY_OK;
    }
    
    try {
      
      float fValue = new Integer(value).floatValue();
      
      InstrumentConstraintConfig conf = this.getReadmeConfig();
      InstrumentConstraintMetaData metaData = conf.getMetaData();
      
      // The bounds are cast to int, so a bound of 10.9 becomes 10. With bounds 0 and 10, the value
      // 10 passes while 11 fails.
      int minValue = (int)metaData.getMinInclusive();
      int maxValue = (int)metaData.getMaxInclusive();

      if (fValue < minValue || fValue > maxValue) {
        return VERIFY_INVALID;
      }

    }
    catch (NumberFormatException e) {

      return VERIFY_INVALID;
    }

    return ReadmeAttribute.VERIFY_OK;
  }  

  public static String getDBType()
  {
    return ReadmeIntAttribute.DB_TYPE;
  }
  
  public String getToolTipText() {
    InstrumentConstraintConfig conf = this.getReadmeConfig();
    InstrumentConstraintMetaData metaData = conf.getMetaData();
    // The int bounds are widened back to float for display, so bounds 1 and 99 read "Enter value
    // between 1.0 and 99.0".
    float minValue = (int)metaData.getMinInclusive();
    float maxValue = (int)metaData.getMaxInclusive();
    String tooltip = "Enter value between " + minValue 
                     + " and " + maxValue;
    return tooltip;    
  }
}
