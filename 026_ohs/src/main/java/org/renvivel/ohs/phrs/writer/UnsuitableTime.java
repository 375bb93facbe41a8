/*
 * CriticalTime variant that differs only in getType, which returns U.
 */
package org.renvivel.ohs.phrs.writer;

/**
 * A CriticalTime record.
 *
 *
 */
public class UnsuitableTime extends CriticalTime{

  protected static String TYPE = "U";

  public String getType(){
    return TYPE;
  }

}
