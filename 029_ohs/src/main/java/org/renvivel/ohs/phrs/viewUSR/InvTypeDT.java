package org.renvivel.ohs.phrs.viewUSR;

import org.renvivel.ohs.dbb.client.DbbDataType;

/**
 * invTypeDT
 * Mapping of Proposal Investigator Type display value to database value 
 */
public class InvTypeDT implements DbbDataType
{
  
  public static final String PI_ = "P.I." ;
  public static final String CI_ = "Co.I." ;
  
  /**
   * getDbTypes
   *
   * @return an array of the possible values for the InvType
   */
  public static Integer[] getDbTypes(){
    // Database codes line up by index with getDisplayTypes: 0 is P.I., 1 is Co.I.
    Integer[] types = {new Integer(0), new Integer(1)};
    return types;
  }
  
  /**
   * getDisplayTypes
   *
   * @return an array of the possible values for the Inv Type
   */
  public static String[] getDisplayTypes(){
    String[] types = {PI_, CI_};
    return types;
  }
  
  /**
   * strToValStr
   *
   * @param str the string to convert (from this.getDisplayTypes)
   */
  public static String strToValStr(String str){
    // Any string other than the P.I. label maps to '1', so unknown or misspelt labels become
    // Co.I.; a null argument throws.
    if (str.equals(PI_)) return "'0'";
    else return "'1'";
  }
  
  
  // 
  // Overridden Methods
  //
  
  
  /**
   * getDataTypeLength
   * 
   *
   * @return the length of label for the InvType
   */
  public int getDataTypeLength(){
    // Widest label wins: "P.I." is 4 and "Co.I." is 5, so this returns 5.
    int piLen = PI_.length();
    int ciLen = CI_.length();
    return (piLen > ciLen) ? piLen : ciLen;
  }
  
  
  /**
   * getDataType
   *
   * @return the data type of the data as it will be displayed in the GUI
   */
  public Class getDataType(){
    return String.class;
  }
  
  
  /**
   * getDatabaseType
   */
  public Class getDatabaseType(){
    return Integer.class;
  }
  
  
  /**
   * fromDatabaseData
   */
  public String fromDatabaseData(Object obj){
    // Only 0 means P.I.; every other integer, not just 1, is shown as Co.I. A null or non-Integer
    // object throws.
    int val = ((Integer)obj).intValue();
    return (val == 0) ? PI_ : CI_;
  }
  
  /**
   * toDatabaseData
   */
  public Object toDatabaseData(String str){
    // Mirrors strToValStr but yields an Integer instead of a quoted SQL literal.
    int val = (str.equals(PI_)) ? 0 : 1;
    return new Integer(val);
  }
  
}
