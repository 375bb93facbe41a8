package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
* Defines a rectangular area using two pairs of coordinates given as integer values.
* i.e "x1 y1 x2 y2". x1 must not be greater than x2 and y1 not greater than y2. The
* user enters all four numbers and seperates them with whitespace in a single string.
*
*/
public class IntRectParameter extends Parameter {

  static Class classForName;

  /**
   * The class is looked up by name once and cached in classForName. A missing class becomes
   * NoClassDefFoundError.
   */
  private static Category stdlog_ = Category.getInstance(classForName != 
     null ?
     classForName : (classForName = classForName("org.renvivel.ohs.instruments.IntRectParameter")));

  /**
  * Simple constructor
  */
  public IntRectParameter(ParamMetaData paramMetaData) {
    super(paramMetaData);
  } // IntRectParameter
  
  static final long serialVersionUID = -4995135451799652547L;

  /**
   * get the tip text associated with Instrument specific parameters. The
   * format depends on the informatione obtained from the TSF file.
   * @return the tiptext as a string
   */
  public String getToolTipText() {
    if (getRange() != null) {
      return "Enter 4 integer values within range " + getRange();
    } else {
      return "Enter 4 integer values";
    }
  }
  /**
   * Returns the datatype specific code used to differentiate between the different
   * parameter types. Each type which implements the abstract class Parameter returns
   * a unique code manually entered as a constant.
   *
   */
  public char getDBTypeCode() {return 'R';}
  /**
   * Verifies the value input against the ranges and values specified i.e. checks that
   * x1 <= x2 and y1 <= y2 and that the input value fits in the range specified in the
   * TSF file. Input is expected to be four whitespace separated integers.
   */
  public boolean verifyValue(String pValue) {
    // Unlike IntListParameter, an empty value is rejected.
    if ((pValue == null) || (pValue.length() == 0)) return false;
    StringTokenizer mainPairs = new StringTokenizer(pValue);
    // Exactly four whitespace-separated tokens are required; more or fewer fails before any
    // parsing.
    if ((new Integer(mainPairs.countTokens())).intValue() != 4) return false;
    String range = getRange();
    Integer rx1,ry1,rx2,ry2, x1,y1,x2,y2;
    
    // tsf file parameters do not have a lower left and right upper corner
    if ((range == null) || (range.length() <= 0)) {
      return false;
    } else {
      StringTokenizer rangePairs = new StringTokenizer(range);

      if ((new Integer(rangePairs.countTokens())).intValue() != 4 ) {
	stdlog_.debug("Too few paramaters in tsf file for paramater" + 
		      getParameterName());
	return false;
      }
      try {
	// create the range pairs
	rx1 = new Integer(rangePairs.nextToken());
	ry1 = new Integer(rangePairs.nextToken());
	rx2 = new Integer(rangePairs.nextToken());
	ry2 = new Integer(rangePairs.nextToken());
	// value pairs
	x1 = new Integer(mainPairs.nextToken());
	y1 = new Integer(mainPairs.nextToken());
	x2 = new Integer(mainPairs.nextToken());
	y2 = new Integer(mainPairs.nextToken());
      } catch (NumberFormatException ne) {
	stdlog_.debug("Invald integer " +ne.getMessage());
	return false;
      }
      // The rectangle must be ordered and lie inside the range. With range "0 0 100 50", "10 5 20
      // 40" passes, but "20 5 10 40" fails because x1 > x2, and "10 5 20 60" fails because y2 >
      // 50.
      if ((x1.intValue() <= x2.intValue()) && (y1.intValue() <= y2.intValue()) &&
	  (x1.intValue() >= rx1.intValue()) && (y1.intValue() >= ry1.intValue()) &&
	  (x2.intValue() <= rx2.intValue()) && (y2.intValue() <= ry2.intValue()) ) 
      {
	return true;
      } else {
	return false;
      }
    }
  }
  static Class classForName(String pClassName){
    try {
      return Class.forName(pClassName);
    }catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


} // IntRectParameter
