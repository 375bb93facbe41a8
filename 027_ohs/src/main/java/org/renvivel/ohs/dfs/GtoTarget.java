/*
 * Holds the data of one GTO target as plain fields with getters and setters: its Phase 1 target,
 * exposure and requested times, run code and a vector of instrument configurations. No setter
 * checks its argument, so null or any number is kept as given.
 */
package org.renvivel.ohs.dfs;

import java.util.Vector;

/**
 * An object representing a GTO target.
 */

public class GtoTarget {
  private Phase1Target phase1Target_;
  private int exposureTime_;
  private int reqTime_;
  private String runCode_;
  private Vector instrumentConfigs_;

  public String getRunCode() {
    return runCode_;
  }

  public void setRunCode(String runCode) {
    runCode_ = runCode;
  }

  public int getExposureTime() {
    return exposureTime_;
  }

  public void setExposureTime(int exposureTime) {
    exposureTime_ = exposureTime;
  }

  public int getReqTime() {
    return reqTime_;
  }

  public void setReqTime(int reqTime) {
    reqTime_ = reqTime;
  }

  public Phase1Target getPhase1Target() {
    return phase1Target_;
  }

  public void setPhase1Target(Phase1Target phase1Target) {
    phase1Target_ = phase1Target;
  }

  public Vector getInstrumentConfigs() {
    return instrumentConfigs_;
  }

  /**
   * The caller's vector is stored itself, not copied, so later changes to it show through
   * getInstrumentConfigs.
   */
  public void setInstrumentConfigs(Vector instrumentConfigs) {
    instrumentConfigs_ = instrumentConfigs;
  }
}
