/*
 * Holds a multi-choice readme attribute with DB code K whose value lists choices separated by
 * colons, each of which must be one of the allowed values in its constraint metadata.
 * getValueAsArray does the splitting for verify, and the tooltip shows the allowed values joined
 * the same way.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

public class ReadmeKeywordList extends ReadmeAttribute
{
  private static final long serialVersionUID = -4378250031958131801L;
  public static final String DB_TYPE = "K";
  public ReadmeKeywordList(InstrumentConstraintConfig readmeConfig)
  {
    super(readmeConfig);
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
  public Object getRawValue()
  {
    return this.getValue();
  }

  /**
   * Splits the trimmed value on ':' with StringTokenizer, which drops empty pieces, so
   * "red::blue:" gives [red, blue]. An empty value gives a zero-length array.
   */
  public String[] getValueAsArray()
  {
    String[] strArray;
    if (this.hasValue() == true) {

      StringTokenizer tok = new StringTokenizer(this.getValue(), ":");
      // countTokens is read before any token is taken, so the array size equals the number of
      // tokens the loop fills.
      strArray = new String[tok.countTokens()];

      int i = 0;
      while (tok.hasMoreTokens()) {
        strArray[i] = tok.nextToken();
        i++;
      }
      return strArray;
    }
    else
    {
      strArray = new String[0];
      return strArray;
    }

  }

  /* (non-Javadoc)
   * @see ReadmeAttribute#verify()
   */
  public String verify () {
    // After the compulsory check, every listed choice must be allowed. One unknown choice gives
    // VERIFY_INVALID, and a value with no choices gives VERIFY_OK.
    InstrumentConstraintMetaData meta = this.getReadmeConfig().getMetaData();
    String[] allowedValues = meta.getAllowedValues();

    if (this.isCompulsory() == false) {
      return ReadmeAttribute.VERIFY_EMPTY;
    }
    String[] strArray = this.getValueAsArray();

    for (int i = 0; i < strArray.length; i++)
    {
      boolean found = false;
      for (int j = 0; j < allowedValues.length; j++)
      {
        if (strArray[i].equals(allowedValues[j]))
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


  
  public static String getDBType()
  {
  	return ReadmeKeywordList.DB_TYPE;
  }

  public String getToolTipText() {
    InstrumentConstraintMetaData meta = this.getReadmeConfig().getMetaData();
    String[] allowedValues = meta.getAllowedValues();
    StringBuffer buf = new StringBuffer();
    // Joins the allowed values with ':' and no trailing separator, so [red, blue] gives "Enter
    // value from list:- red:blue".
    for (int i = 0; i < allowedValues.length; i++) {
      buf.append( allowedValues[i] );
      if ((i >= 0) && (i < (allowedValues.length - 1))) {
        buf.append( ":" );
      }
    }
    buf.toString();
    String tooltip = "Enter value from list:- " + buf.toString();
    return tooltip;
  }

}
