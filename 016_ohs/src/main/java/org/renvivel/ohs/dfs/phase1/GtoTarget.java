package org.renvivel.ohs.dfs.phase1;

import java.util.Vector;

import org.renvivel.ohs.dfs.phase2.InstrumentConfig;

/**
 * Very simple class to store an GTO Target.
 */
public class GtoTarget {
  /**
   * Every field is stored as given without checks; instrumentConfigs_ stays null until it is set.
   */
  private Phase1Target phase1Target_;
  private int exposureTime_;
  private int reqTime_;
  private String runCode_;
  private Vector<InstrumentConfig> instrumentConfigs_;

  /**
   * @return Returns the run_code.
   */
  public String getRunCode() {
    return this.runCode_;
  }

  /**
   * @param runCode The run_code to set.
   */
  public void setRunCode(String runCode) {
    this.runCode_ = runCode;
  }

  /**
   * @return Returns the exposureTime.
   */
  public int getExposureTime() {
    return this.exposureTime_;
  }

  /**
   * @param exposureTime The exposureTime to set.
   */
  public void setExposureTime(int exposureTime) {
    this.exposureTime_ = exposureTime;
  }

  /**
   * @return Returns the reqTime.
   */
  public int getReqTime() {
    return this.reqTime_;
  }

  /**
   * @param reqTime The reqTime to set.
   */
  public void setReqTime(int reqTime) {
    this.reqTime_ = reqTime;
  }

  /**
   * @return Returns the phase1Target.
   */
  public Phase1Target getPhase1Target() {
    return this.phase1Target_;
  }

  /**
   * @param phase1Target The phase1Target to set.
   */
  public void setPhase1Target(Phase1Target phase1Target) {
    this.phase1Target_ = phase1Target;
  }

  /**
   * @return Returns the configurations.
   */
  public Vector<InstrumentConfig> getInstrumentConfigs() {
    // This returns the stored vector itself, so changes made through it show in this target.
    return this.instrumentConfigs_;
  }

  /**
   * @param instrumentConfigs The configurations to set.
   */
  public void setInstrumentConfigs(Vector<InstrumentConfig> instrumentConfigs) {
    // The vector is stored by reference, so the caller and this object share later changes to it.
    this.instrumentConfigs_ = instrumentConfigs;
  }
}
