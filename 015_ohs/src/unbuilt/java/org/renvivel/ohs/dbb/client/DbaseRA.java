/*
 * Stores RA for Target at fifteen times the value that DbaseAngle converts.
 */
package org.renvivel.ohs.dbb.client;

import org.renvivel.ohs.dfs.Target;

public class DbaseRA extends DbaseAngle {
  /**
   * Constructor
   */
  public DbaseRA()
  {
    super( Target.class, "RA");
  }
  
  // convert from dms to hms
  public String fromDatabaseData(Object databaseValue) 
  {
    // A null stored value shows as zero.
    if (databaseValue == null)
      return super.fromDatabaseData(new Integer(0));
    int dms = ((Integer)databaseValue).intValue();
    // Integer division: a stored 100 shows as 6, which saves back as 90.
    int hms = dms/15;
    return super.fromDatabaseData(new Integer(hms));
  }
  
  public Object toDatabaseData(String guiValue)
  {
    int hms =  ((Integer)super.toDatabaseData(guiValue)).intValue();
    return new Integer(hms*15);
  }
}
