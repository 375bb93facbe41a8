/*
 * Holds a single-choice readme attribute stored as text with DB code S, whose value must equal one
 * of the allowed values in its constraint metadata.
 */
package org.renvivel.ohs.instruments;

public class ReadmeKeyword extends ReadmeAttribute
{
  public static final String DB_TYPE = "S";
  private static final long serialVersionUID = -4378250031968177701L;
  public ReadmeKeyword(InstrumentConstraintConfig readmeConfig)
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
    // Returns false only when the config requires a value and the value is empty, which verify
    // reports as VERIFY_EMPTY.
    InstrumentConstraintConfig conf = this.getReadmeConfig();
    if (conf.isCompulsory() && this.hasValue() == false)
    {
      return false;
    }
    return true;
  }

  /* (non-Javadoc)
   * @see ReadmeAttribute#verify()
   */
  public String verify () {
    // A missing compulsory value gives VERIFY_EMPTY. Otherwise the trimmed value must match an
    // allowed value exactly and case-sensitively, or the result is VERIFY_INVALID.
    String value = this.getValue();
    InstrumentConstraintMetaData meta = this.getReadmeConfig().getMetaData();
    String[] allowedValues = meta.getAllowedValues();

    boolean found = false;
    if (this.isCompulsory() == false) {
      return VERIFY_EMPTY;
    }
    for (int i = 0; i < allowedValues.length; i++)
    {
      if (allowedValues[i].equals(value))
      {
        found = true;
        break;
      }
    }
    if (found == false)
    {
      return ReadmeAttribute.VERIFY_INVALID;
    }
    return ReadmeAttribute.VERIFY_OK;
  }


  
  public String getToolTipText()
  {
    return "Select item from list";
  }  
  public static String getDBType()
  {
  	return ReadmeKeyword.DB_TYPE;
  }
}
