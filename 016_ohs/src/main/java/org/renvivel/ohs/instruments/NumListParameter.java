/*
 * Checks a number parameter whose value is a list of numbers, judging each item by the
 * single-value rules inherited from NumberParameter, with a tooltip worded for lists.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/*******************************************************************************
 *Class to handle Numeric list parameter
 * example of such parameter is :
 {5.2 7.0 10 20 }

 */
public class NumListParameter extends NumberParameter{
  static final long serialVersionUID = 348313342399496295L;
  public NumListParameter(ParamMetaData pMeta){
    super(pMeta);
  }

  public String getToolTipText(){
    String tooltp = "Enter Valid Parameter";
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
    // The four checks cover every combination of range and list, so exactly one replaces the
    // default text; with range 0..10 and list 15 it reads "List of floats within range  0.0..10.0
    // or in list 15.0 ".
    if(range && validValues == null){
      tooltp = "List of Floats within range "+rangeBuffer.toString();
    }
    if(!range && validValues != null){
      tooltp = "List of Floats from the  list "+validFloats.toString();
    }
    if((range && (validValues != null))){
      tooltp = "List of floats within range  "+rangeBuffer.toString() + " or in list "+validFloats.toString();
    }
    if((!range) && (validValues ==null)){
      tooltp = "Enter list of Floating points";
    }
    return tooltp;
  }
  public char getDBTypeCode(){
    return 'L';
  }
  /**
   * String contains multiple entries.
   eg:5.25 or 6.20

  */
  public boolean verifyValue(String value){
    boolean status = true;
    if(value !=null && value.length()>0){
      // Splits only on spaces, so "5.2 7.0" gives two items, and the first item that fails stops
      // the loop with false. A value of only spaces yields no items and returns true.
      StringTokenizer token = new StringTokenizer(value," ");
      while(token.hasMoreElements()){
        String item = token.nextToken();
        status = super.verifyValue(item);
        if(! status)
          return status;
      }
      return status;
    }else
     return false;
  }

}
