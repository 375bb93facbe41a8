package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Defines a parameter of that accepts integer and range values. e.g. 0..10; 128 256
 * 512 Only integers are accepted
 */
public class IntegerParameter
    extends Parameter {

  static Class classForName;

  /**
   * The class is looked up by name once and cached in classForName. A missing class becomes
   * NoClassDefFoundError.
   */
  private static Category stdlog_ = Category.getInstance(classForName != null ?
      classForName : (classForName = classForName("org.renvivel.ohs.instruments.IntegerParameter")));
  /**
   * Simple constructor
   */
  public IntegerParameter(ParamMetaData paramMetaData) {
    super(paramMetaData);
    // Runs after super so getRange can read the metadata. Min, max and valid values are fixed at
    // construction.
    initValidValues();
  } // IntegerParameter

  public Integer getMinValue() {
    return minValue_;
  }

  public Integer getMaxValue() {
    return maxValue_;
  }

  public Integer[] getValidValues() {
    return validValues_;
  }

  private Integer minValue_;
  private Integer maxValue_;
  private Integer[] validValues_;

  /**
   * Returns the datatype specific code used to differentiate between the different
   * parameter types. Each type which implements the abstract class Parameter returns
   * a unique code manually entered as a constant.
   *
   */
  public char getDBTypeCode() {
    return 'I';
  }

  static final long serialVersionUID = 9091241679416306593L;
  /**
   * Verifies the value input against the ranges and values specified. Value entered must
   * be between the lower and upper bounds and must be a valid integer. The latter check
   * is sufficient if the parameter is not range ( either form ) checked
   * @param pValue String containing integer
   * @return true if the value is within range
   */
  public boolean verifyValue(String pValue) {
    Integer mValue = null;
    getDefaultValue();

    if ( (pValue == null) || (pValue.length() <= 0)) {
      return false;
    }
    else {
      // The literal "NODEFAULT" is never an acceptable value.
      if (pValue.equals("NODEFAULT")) return false;
      try {
        mValue = new Integer(pValue);
      } catch (NumberFormatException e) {
        return false;
      }
    }
    String range = getRange();
    // if this parameter is not range checked return true
    if ( (range == null) || (range.length() <= 0)) {
      return true;
    }
    // If the range string yielded neither bounds nor a list, valueInRange returns false and every
    // value is rejected.
    if (!valueInRange(mValue)) {
      return false;
    }
    return true;
  }

  /**
   * get the tip text associated with Instrument specific parameters. The
   * format depends on the informatione obtained from the TSF file.
   * @return the tiptext as a string
   */
  public String getToolTipText() {
    String toolTipText = "Enter valid value";
    boolean ttRange = false;

    if ( (minValue_ != null) && (maxValue_ != null)) {
      ttRange = true;
    }

    StringBuffer buf = new StringBuffer(20);
    if (validValues_ != null) {
      for (int i = 0; i < validValues_.length; i++) {
        buf.append(validValues_[i].intValue() + " ");
      }
    }

    StringBuffer range = null;
    if (ttRange) {
      range = new StringBuffer();
      range.append(getMinValue());
      range.append("..");
      range.append(getMaxValue());
    }
    if ( (ttRange) && (validValues_ == null)) {
      toolTipText = "Integer within range " + range.toString();
    }
    if ( (!ttRange) && (validValues_ != null)) {
      toolTipText = "Integer value from the list " + buf.toString();
    }
    if ( (ttRange) && (validValues_ != null)) {
      toolTipText = "Integer value within " + range.toString() + " or in list "
          + buf.toString();
    }
    if ( (!ttRange) && (validValues_ == null)) {
      toolTipText = "Enter integer value";
    }
    return toolTipText;
  }

  /**
   * Compares pValue with the max and min values and with the values within the range.
   * @param pValue int value to be checked for ranges, cannot be null
   * @return true if the value is within range
   */
  boolean valueInRange(Integer pValue) {
    // Passes if pValue lies within min..max inclusive or equals a listed value; either check is
    // skipped when absent. The range "0..10 128 256" accepts 7 and 128 but not 11.
    boolean inValidRange = false;

    if ( (maxValue_ != null) && (minValue_ != null)) {
      if ( (pValue.intValue() <= maxValue_.intValue()) &&
          ( (pValue.intValue() >= minValue_.intValue()))) {
        inValidRange = true;
      }
    }
    if (!inValidRange && validValues_ != null) {
      for (int i = 0; i < validValues_.length; i++) {
        if (pValue.intValue() == validValues_[i].intValue()) {
          inValidRange = true;
          break;
        }
      }
    }
    return inValidRange;
  }

  /**
   * Intilaises the ranges or valid values depending on the format of the range string
   * read out from the TSF file
   */
  public void initValidValues() {
    String range = getRange();
    if (range == null) {
      return;
    }

    // Tokens are split on whitespace, so the space checks in the loops below just stop at the
    // token's ends. "-5..5" gives -5 and 5.
    StringTokenizer st = new StringTokenizer(range);

    String tempString;
    StringBuffer minValue = new StringBuffer(20);
    StringBuffer maxValue = new StringBuffer(20);
    Vector valueList = new Vector();

    while (st.hasMoreElements()) {
      tempString = st.nextToken();
      int index = tempString.indexOf("..");
      if (index != -1) {
        for (int i = index - 1; (i >= 0) && (tempString.charAt(i) != ' '); i--) {
          minValue.insert(0, tempString.charAt(i));
        }
        for (int i = index + 2; (i < tempString.length()) &&
             (tempString.charAt(i) != ' '); i++) {
          maxValue.append(tempString.charAt(i));
        }

        try {
          // If only the minimum parses, minValue_ stays set while maxValue_ stays null, and the
          // range check is then skipped because both are required.
          minValue_ = new Integer(minValue.toString());
          maxValue_ = new Integer(maxValue.toString());
        }
        catch (NumberFormatException e) {
          stdlog_.debug("Invalid range in paramater " + getParameterName());
        }
      } // if
      else {
        try {
          valueList.addElement(new Integer(tempString));
        }
        catch (NumberFormatException e) {
          // Tokens that are not integers are logged and left out of the list.
          stdlog_.debug("Invalid range in paramater " + getParameterName());
        }
      } // else
    } // while
    // validValues_ stays null when there are no list tokens; getToolTipText and valueInRange read
    // null as "no list".
    if (valueList.size() > 0) {
      validValues_ = new Integer[valueList.size()];
      valueList.copyInto(validValues_);
    }
  } // initValidValues

  /**
   * for debugging only
   * @return the object info as a string
   */
  public String toString() {
    String temp = super.toString();
    StringBuffer buf = new StringBuffer();
    buf.append(temp);
    if (minValue_ != null) {
      buf.append("Min value " + minValue_.toString() + "\n");
    }
    if (maxValue_ != null) {
      buf.append("MaxValue  " + maxValue_.toString() + "\n");
    }
    if ( (validValues_ != null) && (validValues_.length > 0)) {
      for (int i = 0; i < validValues_.length; i++) {
        buf.append("Valid values " + validValues_[i].toString());
      }
    }
    return buf.toString();
  }
  static Class classForName(String pClassName) {
    try {
      return Class.forName(pClassName);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

} // IntegerParameter
