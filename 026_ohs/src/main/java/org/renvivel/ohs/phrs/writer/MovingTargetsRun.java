/*
 * RunSchedReq subclass with no state of its own; getType returns P.
 */
package org.renvivel.ohs.phrs.writer;

/**
 *
 *
 *  RunSchedReq for Moving Targets.
 *
 */
public class MovingTargetsRun extends RunSchedReq{

  private static final String TYPE = "P";

  public String getType(){
    return TYPE;
  }

  public void postProecess(){
  }
}
