/*
 * Holds a free-text readme attribute with DB code T, used for the largetext, normaltext and text
 * supertypes and limited to the metadata's maximum length.
 */
package org.renvivel.ohs.instruments;

public class ReadmeTextAttribute extends ReadmeAttribute
{
  private static final long serialVersionUID = -4378250031958121801L;
  public static final String DB_TYPE = "T";
  public ReadmeTextAttribute(InstrumentConstraintConfig readmeConfig)
  {
    super(readmeConfig);
  }


  
  public Object getRawValue()
  {
    return this.getValue();
  }

  /* (non-Javadoc)
   * @see ReadmeAttribute#isCompulsory()
   */
  public boolean isCompulsory () {
    // Returns false only when the config requires a value and the value is empty.
    InstrumentConstraintConfig conf = this.getReadmeConfig();
    if (conf.isCompulsory() && this.hasValue() == false)
    {
      return false;
    }
    return true;
  }

  /**
   * Length is measured after trimming, so with a maximum of 10 the value "hello world!" (12
   * characters) gives VERIFY_TRUNCATED while "  hello  " passes. A longer value is only reported;
   * verify does not shorten it.
   */
  public String verify(){
    InstrumentConstraintConfig conf = this.getReadmeConfig();
    InstrumentConstraintMetaData metaData = conf.getMetaData();
    if (this.isCompulsory() == false)
    {
      return VERIFY_EMPTY;
    }
    if (this.getValue().length() > metaData.getMaxLength())
    {
      return ReadmeAttribute.VERIFY_TRUNCATED;
    }
    return ReadmeAttribute.VERIFY_OK;
  }  

  public static String getDBType()
  {
    return ReadmeTextAttribute.DB_TYPE;
  }

  public String getToolTipText() {
 		InstrumentConstraintConfig conf = this.getReadmeConfig();
    InstrumentConstraintMetaData metaData = conf.getMetaData();
 		return "Enter Text Not greater than " + metaData.getMaxLength() + " (characters)";   
  }
}
