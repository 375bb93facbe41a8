package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/**
 * Class for handling Parameter entries in the adp directory.
 *
 */
public class IntListParameter extends IntegerParameter {
    static final long serialVersionUID = 7599100272386084254L;

  /**
   * IntListParameter constructor
   *
   * @param pMeta The meta data serving as the source of this parameter
   * description.
   */
  public IntListParameter(ParamMetaData pMeta) {
    super(pMeta);
  }

  /**
   * Gets the ToolTipText as part of the Parameter definition.
   *
   * @return a string containing the ToolTipText.
   */
  @Override
  public String getToolTipText() {
    boolean range = false;
    String tooltp = "Enter a valid String";

    // The range is shown only when both bounds are set; a single bound is ignored in the tooltip.
    if ((getMinValue() != null) && (getMaxValue() != null)) {
        range = true;
    }

    Integer[] validValues = getValidValues();
    StringBuffer validIntegers = new StringBuffer(20);

    if (validValues != null) {

        for (int i = 0; i < validValues.length; i++) {
            validIntegers.append(validValues[i].intValue() + " ");
        }
    }

    StringBuffer rangeBuffer = null;

    if (range) {
        rangeBuffer = new StringBuffer();
        rangeBuffer.append(this.getMinValue());
        rangeBuffer.append("..");
        rangeBuffer.append(this.getMaxValue());
    }

    // Exactly one of these four cases applies, so the initial text is always replaced. For
    // example, with bounds 1 and 5 and valid values {7, 9}, the result is "List of Integers
    // within range  1..5 or in list 7 9 ".
    if (range && (validValues == null)) {
        tooltp = "List of Integers within range " + rangeBuffer.toString();
    }

    if (!range && (validValues != null)) {
        tooltp =
            "List of Integers from the list " + validIntegers.toString();
    }

    if (range && (validValues != null)) {
        tooltp =
            "List of Integers  within range  " + rangeBuffer.toString() +
            " or in list " + validIntegers.toString();
    }

    if (!range && (validValues == null)) {
        tooltp = "Enter list of integers";
    }

    return tooltp;
  }

  /**
   * return DataBase Column Type.
   */
  @Override
  public char getDBTypeCode() {
      return 'J';
  }

  /**
   * verify returns true if value  may be used for this parameter
   * Value has to be a space separated list of integers, each of them
   * accepted by IntegerParameter.verifyValue
   * @param value the list of integers
   *
   * @return true if the string contains a valid value,
   *         false otherwise.
   */
  @Override
  public boolean verifyValue(String value) {
      boolean status = true;

      // Null or empty input is accepted, unlike BooleanParameter.
      if ((value == null) || (value.length() == 0)) {
          return true;
      }

      // Only the space character separates items, so tabs stay inside an item. Runs of spaces
      // produce no empty items, and input made only of spaces has no items and returns true.
      StringTokenizer token = new StringTokenizer(value, " ");
      
      while (token.hasMoreElements()) {
      	  String item = token.nextToken();
		  // Checking stops at the first item that IntegerParameter.verifyValue rejects.
		  status = super.verifyValue(item);
		  if (status == false) {
		  		 return status;
		  }
      }
      return status;
  }

}
