/*
 * RunSchedReq subclass with no state of its own; getType returns the public constant S.
 */
package org.renvivel.ohs.phrs.writer;

/**
 *
 *
 *  RunSchedReq for split runs.
 *
 */
public class SplitRun extends RunSchedReq{

  public static final String TYPE = "S";

  public String getType(){
    return TYPE;
  }

  public void postProecess(){
  }
}
