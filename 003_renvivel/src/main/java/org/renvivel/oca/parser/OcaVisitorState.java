/*
 * Mutable holder that a visitor fills while walking one action: the action name, the row bounds, a
 * recipe and the translated select statements in public fields, plus an exemplar file and an
 * instrument behind accessors.
 */
package org.renvivel.oca.parser;

import java.util.Vector;

import org.renvivel.oca.fits.OCAFile;

/**
 * The state an {@link OcaParserVisitor} fills while it walks an action: the
 * select statements it found and the values that hold for them.
 */
public class OcaVisitorState {
  /** The SQL literal that stands for a missing or undefined value. */
  public static final String NULL_VALUE = "NULL";

  public String action;

  /**
   * Both bounds start at 1, so an action that never sets them asks for exactly one row.
   */
  public int minRet = 1;

  public int maxRet = 1;

  public String recipe;

  public Vector<SelectAssociateState> selects = new Vector<SelectAssociateState>();

  private OCAFile exemplar;

  private String instrument;

  public OCAFile getExemplar() {
    return exemplar;
  }

  public void setExemplar(OCAFile exemplar) {
    this.exemplar = exemplar;
  }

  public String getInstrument() {
    return instrument;
  }

  public void setInstrument(String instrument) {
    this.instrument = instrument;
  }

  public String getAction() {
    return action;
  }

  public SelectAssociateState[] getSelects() {
    // Copies the elements into a new array sized to the Vector, so callers cannot add or remove
    // selects through it, though the SelectAssociateState objects themselves are shared.
    return selects.toArray(new SelectAssociateState[selects.size()]);
  }

  /**
   * The literal written in place of a value the exemplar lacks, for the given
   * column of the given table.
   */
  public String getNullValueForColumn(String columnName, String dataSource) {
    // Both arguments are ignored, so every column of every table gets NULL_VALUE.
    return NULL_VALUE;
  }
}
