package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/**
* Defines a parameter of that accepts a list of integers ( null or one or many).
* If given more than one value the user is responsible for specifying the operation
* e.g :
*
* APERTURE = NULL
* some user may interpret this as the default value
*
* APERTURE = 36
* APERTURE = 24 OR 48
* APERTURE = 24 AND 48
*
*/
public class IntListParameter extends IntegerParameter {


  static final long serialVersionUID = 7599100272386084254L;
  /**
  * Simple constructor
  */
  public IntListParameter(ParamMetaData paramMetaData) {
    // Range bounds and valid values are parsed by the IntegerParameter constructor.
    super(paramMetaData);
  } // IntListParameter

  
  /**
   * get the tip text associated with Instrument specific parameters. The
   * format depends on the informatione obtained from the TSF file.
   * @return the tiptext as a string
   */
  public String getToolTipText() {
    // A range is mentioned only when both the minimum and maximum were parsed. Valid values are
    // listed space-separated.
    String toolTipText = "Enter a valid String";
    boolean ttRange = false;
    Integer[] values;
    
    if ((getMinValue() != null) && (getMaxValue() != null))  ttRange = true;
    values = getValidValues();
    
    StringBuffer buf = new StringBuffer(20);
    
    if (values != null) {
      for (int i=0; i < values.length; i++)
	buf.append(values[i].intValue() + " ");
    }

    StringBuffer range = null;
    if (ttRange) {
      range = new StringBuffer();
      range.append(getMinValue());
      range.append("..");
      range.append(getMaxValue());
    }
    if ((ttRange) && (values == null)) {
      toolTipText = 
	new String("List of Integers within range " + range.toString());
    } 
    if ((!ttRange) && (values != null)) {
      toolTipText = new String("List of Integers from the list "  +  buf.toString());
    }
    if ((ttRange) && (values != null)) {
      toolTipText = 
	new String("List of Integers  within range  " + range.toString() +
		   " or in list " + buf.toString());
    }
    if ((!ttRange) && (values == null)) {
      toolTipText = "Enter list of integers";
    }
    return toolTipText;
  }


  /**
   * Returns the datatype specific code used to differentiate between the different
   * parameter types. Each type which implements the abstract class Parameter returns
   * a unique code manually entered as a constant.
   *
   */
  public char getDBTypeCode() { return 'J'; }

  /**
   * Verifies the value input against the ranges and values specified
   */
  public boolean verifyValue(String pValue) {
    boolean verified = true;
    
    // A null or empty list counts as valid, whereas IntegerParameter rejects an empty value.
    if ((pValue == null) || (pValue.length() == 0)) return true;
    
    // Each space-separated token must pass IntegerParameter's check on its own. "24 48" passes
    // only if both 24 and 48 are allowed, a non-integer token such as "OR" fails, and checking
    // stops at the first failing token.
    StringTokenizer st = new StringTokenizer(pValue," ");
    while (st.hasMoreElements()) {
      verified = super.verifyValue(st.nextToken());
      if (!verified) {
	break;
      }
    }
    return verified;
  } // verifyValue
  
} // IntListParameter
