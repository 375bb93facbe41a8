/*
 * RunSchedReq subclass with no state of its own; getType returns X.
 */
package org.renvivel.ohs.phrs.writer;

/**
 *
 *
 *  RunSchedReq for special requirements.
 *
 */
public class SpecialReqRun extends RunSchedReq{

  private static final String TYPE = "X";

  public String getType(){
    return TYPE;
  }
  public void postProecess(){
  }

}
