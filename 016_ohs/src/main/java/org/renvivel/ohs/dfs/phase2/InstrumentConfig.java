package org.renvivel.ohs.dfs.phase2;

import java.util.Hashtable;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * Instrument config object.
 * 
 */
public class InstrumentConfig extends BusinessObject {

  private static final long serialVersionUID = 1L;

  /**
   * Null until setIdInstruments is called; both lookups below throw NullPointerException before
   * then.
   */
  private Hashtable<?,?> idInstruments_ = null;

  private int cycleId_ = 0;

  /**
   * Returns the Cycle Id.
   * 
   * @return the Cycle Id.
   */
  public int getCycleId() {
    return cycleId_;
  }

  /**
   * Sets the cycle Id.
   * 
   * @param newValue
   *          the cycle Id.
   */
  public void setCycleId(int newValue) {
    cycleId_ = newValue;
  }

  /**
   * Accepts a visitor. Not implemented.
   * 
   * @param visitor
   *          the visitor.
   * @param arg
   * @return the result of visiting the object.
   */
  public Object accept(BusinessVisitor visitor, Object arg) {
    // Always returns null; visitors get no result from this type.
    return null;
  }

  public void postProecess() {
  }

  public Hashtable<?,?> getIdInstruments() {
    return idInstruments_;
  }

  public void setIdInstruments(Hashtable<?,?> idInstruments) {
    idInstruments_ = idInstruments;
  }

  public int getInsconfigId(String instrument, String mode) {
    // The key is instrument and mode joined by "_", so "A" and "B" give "A_B". Null arguments
    // produce the text "null".
    String instrumentMode = instrument + "_" + mode;
    Integer insConfigInteger = (Integer) idInstruments_.get(instrumentMode);
    // Unboxing a missing key throws NullPointerException, so callers must check isInsconfigValid
    // first.
    int insConfigInt = insConfigInteger;

    return insConfigInt;
  }

  public boolean isInsconfigValid(String instrument, String mode) {
    String instrumentMode = instrument + "_" + mode;
    return idInstruments_.containsKey(instrumentMode);
  }

}
