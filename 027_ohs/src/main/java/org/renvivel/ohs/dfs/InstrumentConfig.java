/*
 * Maps instrument and mode pairs to configuration ids for a cycle, through a hashtable keyed by
 * the two names joined with an underscore.
 */
package org.renvivel.ohs.dfs;

import java.util.Hashtable;

public class InstrumentConfig extends BusinessObject{
  private static final long serialVersionUID = 1L;
  private Hashtable idInstruments_ = null;
  private int cycleId_ = 0;

  public InstrumentConfig() {

  }

  public int getCycleId() {
    return cycleId_;
  }

  public void setCycleId(int cycleId) {
    cycleId_ = cycleId;
  }

  public Object accept(BusinessVisitor visitor, Object arg) {
    return null;
  }

  public void postProecess() {

  }

  public Hashtable getIdInstruments() {
    return idInstruments_;
  }

  public void setIdInstruments(Hashtable idInstruments) {
    this.idInstruments_ = idInstruments;
  }

  /**
   * Instrument "A" with mode "B" looks up key "A_B". An absent key gives null and the unboxing
   * then throws, so call isInsconfigValid first. setIdInstruments must have been called before
   * either lookup.
   */
  public int getInsconfigId(String instrument, String mode) {
    String instrumentMode = instrument + "_" + mode;
    Integer insConfigInteger = (Integer) idInstruments_.get(instrumentMode);
    int insConfigInt = insConfigInteger.intValue();
    return insConfigInt;
  }

  public boolean isInsconfigValid(String instrument, String mode) {
    String instrumentMode = instrument + "_" + mode;
    return idInstruments_.containsKey(instrumentMode);
  }
}
