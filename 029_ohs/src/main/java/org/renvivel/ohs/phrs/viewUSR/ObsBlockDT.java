/*
 * Data type for a column that reads an integer user id but shows only whether an id was present.
 */
package org.renvivel.ohs.phrs.viewUSR;

import org.renvivel.ohs.dbb.client.DbbDataType;

/**
 * ObsBlockDT
 * Display of the OBs column of ViewUSR: the user id of the observation blocks
 * joined (outer) to the user; a user owning OBs shows "Yes", one owning none
 * shows nothing.
 */
public class ObsBlockDT implements DbbDataType
{

  public static final String HAS_OBS_ = "Yes" ;

  /**
   * getDataTypeLength
   *
   * @return the length of the label
   */
  public int getDataTypeLength(){
    return HAS_OBS_.length();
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
    // Any non-null id shows Yes whatever its value; null, which an outer join gives for a user
    // without OBs, shows as empty.
    return (obj == null) ? "" : HAS_OBS_;
  }

  /**
   * toDatabaseData: a user id given as text
   */
  public Object toDatabaseData(String str){
    // Surrounding spaces are trimmed; text that is not an integer makes Integer.valueOf throw
    // NumberFormatException.
    return Integer.valueOf(str.trim());
  }

}
