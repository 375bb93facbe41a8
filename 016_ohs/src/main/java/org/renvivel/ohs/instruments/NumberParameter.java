/*
 * Validates a numeric parameter against the range text from its metadata. The constructor calls
 * initValidValues, which turns range tokens into an inclusive min..max pair and a list of single
 * allowed values. verifyValue parses the input and, when a range exists, passes it to
 * valueInRange. valueInRange accepts a value inside the pair or an exact match in the list, and
 * the tooltip is built from the same fields.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class NumberParameter extends Parameter{
  static final long serialVersionUID = 1652945642248714865L;
  private static  Logger stdlog_ = org.apache.log4j.Logger.getLogger(NumberParameter.class);
  /**
   * Both bounds must be non-null for the min..max test to apply; if one fails to parse, only the
   * listed values count.
   */
  private Float minValue_;
  private Float maxValue_;
  /**
   * Stays null when the range lists no single values, which the tooltips use to choose their
   * wording.
   */
  private Float[] validValues_;
  public Float getMinValue(){ return minValue_; }
  public Float getMaxValue(){ return maxValue_; }
  public Float[] getValidValues(){ return validValues_; }

  public String getToolTipText(){
    String tooltp = "Enter valid value";
    boolean range = false;
    if((getMinValue() != null) && (getMaxValue() != null))
      range = true;
    Float[] validValues = getValidValues();

    StringBuffer validFloats = new StringBuffer(20);
    if(validValues !=null){
      for(int i = 0; i < validValues.length; i++){
        validFloats.append(validValues[i].floatValue()+" ");
      }
    }
    StringBuffer rangeBuffer = null;
    if(range){
      rangeBuffer = new StringBuffer();
      rangeBuffer.append(getMinValue());
      rangeBuffer.append("..");
      rangeBuffer.append(getMaxValue());
    }
    // Exactly one of the four checks below applies, so the default text is always replaced.
    if(range && validValues == null){
      tooltp = "Floating point within range "+rangeBuffer.toString();
    }
    if(!range && validValues != null){
      tooltp = "Floating point value from the list "+validFloats.toString();
    }
    if((range && (validValues != null))){
      tooltp = "Floating point value within "+rangeBuffer.toString() + " or in list "+validFloats.toString();
    }
    if((!range) && (validValues ==null)){
      tooltp = "Enter Floating point value";
    }

    return tooltp;
  }

  public NumberParameter(ParamMetaData pMeta){
    super(pMeta);
    initValidValues();
  }

 public char getDBTypeCode(){
    return 'N';
  }
  public boolean verifyValue(String value){
    Float fvalue = null;
    String range = getRange();
    if(value != null && value.length() > 0){
      if(value.compareTo("NODEFAULT") == 0)
        return false;
      try {
        // Float accepts forms such as "1e3" and "Infinity"; only NaN is rejected here, and with no
        // range any parsed number passes.
        fvalue = new Float(value);
        if(fvalue.isNaN())
          return false;
      }
      catch(NumberFormatException e){
        return false;
      }

      if(range !=null && range.length() > 0){
        if(valueInRange(fvalue)){
          return true;
        }else
          return false;
      }
      return true;
    }else {
       return false;
    }
  }

  private boolean valueInRange(Float value){

    if(minValue_ != null && maxValue_ != null){
      // Bounds are inclusive: with range "0..10 15", 10 passes, 12 fails both tests, and 15 passes
      // through the list.
      if(value >= minValue_ && value <=maxValue_){
        return true;
      }
    }
    if(validValues_ != null){
      for(int i=0; i< validValues_.length; i++){
        if(value.floatValue() ==validValues_[i].floatValue()){
          return true;
        }
      }
      return false;
    }else
      return false;
  }

  public void initValidValues(){
    // A null range is treated as an empty one. A token with ".." sets min and max, and
    // any other token is a listed value. If there are several ".." tokens, their digits pile up in
    // the same buffers and fail to parse.
    StringTokenizer token = new StringTokenizer(getRange() == null ? "" : getRange());
    int index = -1;
    StringBuffer minValueStr = new StringBuffer(20);
    StringBuffer maxValueStr = new StringBuffer(20);
    Vector validValues = new Vector();

    while(token.hasMoreElements()){
      String rangeItem = token.nextToken();
      // Tokens come from whitespace splitting and so hold no spaces, so the loops below take
      // everything before ".." as min and everything after it as max: "-1.5..9" gives -1.5 and 9.
      index = rangeItem.indexOf("..");
      if(index != -1){
        //Get Min value range
        for(int i = index - 1; i >= 0;i--){
          if(rangeItem.charAt(i) != ' '){
            minValueStr.insert(0,rangeItem.charAt(i));
          }else
            break;
        }
        //get Max value range
        for(int i = index + 2; i < rangeItem.length() ;i++){
          if(rangeItem.charAt(i) != ' '){
            maxValueStr.append(rangeItem.charAt(i));
          }else
            break;

        }

        try {
          // If the min text is empty or invalid, the exception comes before either bound is
          // assigned.
          minValue_ = new Float(minValueStr.toString());
          maxValue_ = new Float(maxValueStr.toString());
        }
        catch(NumberFormatException e){
          stdlog_.error("Invalid range : "+ e.getMessage());
        }
      } else {
        // Tokens that are not numbers are logged and skipped.
        try {
          Float validValue = new Float(rangeItem);
          validValues.addElement(validValue);
        }
        catch(NumberFormatException e){
          stdlog_.error("Invalid range in paramater : " +getParameterName());
        }
      }
    }

    if(validValues.size() > 0){
      validValues_ = new Float[validValues.size()];
      validValues.copyInto(validValues_);
    }
  }


}
