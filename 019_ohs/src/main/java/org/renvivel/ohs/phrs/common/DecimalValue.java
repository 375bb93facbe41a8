package org.renvivel.ohs.phrs.common;

import java.text.DecimalFormat;
import java.text.ParsePosition;

/**
 *  Conversion/truncation of a double value to a float one. <br>
 *  The user can decide where to truncate the value, calling the proper
 * constructor. <br>
 *
 */
public class DecimalValue {

  double precision_;
  int fractDigits_;
  DecimalFormat fmtObj_;

  /**
   * Scale value by integer power of 10 (based on the number of frctional digits requested)
   * and round the result.
   * @param val the input value to be rounded
   * @return the input value as a double rounded to a number of decimal places
   */
  private final double roundVal(double val){
    // With 2 digits, precision is 100, so 3.14159 becomes 314.159, rounds to 314, and gives 3.14.
    return Math.round(val*precision_)/precision_;
  }

  /**
   * Scale value by integer power of 10 (based on the number of frctional digits requested)
   * and round it down.
   * @param val the input value to be rounded
   * @return the input value as a double forced to a lower limit using the floor method
   */
  private final double floorVal(double val){
    // Floor goes toward negative infinity, so -1.234 becomes -123.4, floors to -124, and gives
    // -1.24.
    return Math.floor(val*precision_)/precision_;
  }

  /**
   * Scale value by integer power of 10 (based on the number of frctional digits requested)
   * and round the result.
   * @param val the input value to be rounded
   * @return the input value as a float using the roundVal method
   */
  public float round (double val){
    String tmpSt=fmtObj_.format(roundVal(val));
    // The value passes through its formatted text, so the float holds at most fractDigits
    // decimals.
    return fmtObj_.parse(tmpSt, new ParsePosition(0)).floatValue();
  }

  /**
   * Scale value by integer power of 10 (based on the number of frctional digits requested)
   * and round it down.
   * @param val the input value to be rounded
   * @return the input value as a float forced to a lower limit using the floorVal method
   */
  public float floor (double val){
    String tmpSt=fmtObj_.format(floorVal(val));
    return fmtObj_.parse(tmpSt, new ParsePosition(0)).floatValue();
  }

  /**
   * Round the value, then use a DecimalFormat object to convert to String
   * @param val a double to be rounded
   * @return a String
   */
  public String roundToString (double val){
    return fmtObj_.format(roundVal(val));
  }

  /**
   * Scale value by integer power of 10 (based on the number of frctional digits requested)
   * and round it down. Then use a DecimalFormat object to convert to String
   * @param val a double to be rounded
   * @return a String
   */
  public String floorToString (double val){
    return fmtObj_.format(floorVal(val));
  }

  /**
   * Both defaults are overwritten by the only constructor.
   */
  private final void initDefaults(){
    //convert a value with 2 fractional digits, by default
    precision_=100.0;
    fractDigits_=2;
  }

  /**
   * Set also the precision for rounding and floor
   * @param fractDigits number of fractional digits to retain
   */
  public DecimalValue(int fractDigits){
    initDefaults();
    fractDigits_=fractDigits;
    // For example, 3 digits gives a precision of 1000. A negative count rounds to tens, hundreds
    // and so on, because 10^-1 is 0.1.
    precision_=Math.pow(10,fractDigits);
    //not null for sure
    fmtObj_=new DecimalFormat();
    //only the fraction digits are limited, not the integer part
    fmtObj_.setMaximumFractionDigits(fractDigits);
  }
}
