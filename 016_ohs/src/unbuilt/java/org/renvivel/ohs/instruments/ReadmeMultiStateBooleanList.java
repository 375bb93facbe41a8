/*
 * Holds a readme attribute for the three-state and four-state boolean supertypes, stored as text
 * with DB code M, where "ND" marks a state not defined. Its tooltip comes straight from the
 * constraint config.
 */
package org.renvivel.ohs.instruments;

public class ReadmeMultiStateBooleanList extends ReadmeAttribute
{
  private static final long serialVersionUID = -4378250031958139901L;
  /**
   * isCompulsory treats this value like an empty one.
   */
  private static final String NOT_DEFINED = "ND";
	public static final String DB_TYPE = "M";
  
	public ReadmeMultiStateBooleanList(InstrumentConstraintConfig readmeConfig)
	{
	super(readmeConfig);
	}
	
	/**
	 * A compulsory attribute that is empty or ND gives VERIFY_EMPTY, and otherwise must match an
	 * allowed value exactly. An optional attribute gives VERIFY_OK for any value, since the list
	 * check runs only when the config is compulsory.
	 */
	public String verify()
	{
		String value = this.getValue();
    InstrumentConstraintMetaData meta = this.getReadmeConfig().getMetaData();
    String[] allowedValues = meta.getAllowedValues();
    
    boolean found = false;
    if (this.isCompulsory() == false) {
      return VERIFY_EMPTY;
    }
    if (this.getReadmeConfig().isCompulsory()) {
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
    }
    return ReadmeAttribute.VERIFY_OK;
	}


  /* (non-Javadoc)
   * @see ReadmeAttribute#getRawValue()
   */
  public Object getRawValue () {
    return this.getValue();
  }

  /* (non-Javadoc)
   * @see ReadmeAttribute#isCompulsory()
   */
  public boolean isCompulsory () {
    // Returns false when the config requires a value and the value is empty or equals ND.
    InstrumentConstraintConfig conf = this.getReadmeConfig();
    String value = this.getValue();

    if (conf.isCompulsory() && (this.hasValue() == false ||
       value.equals(ReadmeMultiStateBooleanList.NOT_DEFINED))) {
      return false;
    }
    return true;
  }
	public static String getDBType()
	{
		return ReadmeMultiStateBooleanList.DB_TYPE;	
	}
	
  public String getToolTipText() {
    InstrumentConstraintConfig conf = this.getReadmeConfig();
    return conf.getToolTip();
  }
}
