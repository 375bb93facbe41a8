package org.renvivel.ohs.persistence;

import java.util.EventObject;

/**
 * organise a representation for the changing property of a Observation Block
 * and have support to respond to that change
 *
 */

public class OBEvent extends EventObject {

  // properties:

  private  long[] obsId;  // observation block id
  private  String property;  // which property is changed of the OB
  private  String value;  // how it is changed

  /**
   * The obsId array is stored as given, so later changes by the sender are visible to listeners.
   */
  public OBEvent(Object source, long[] obsId, String property, String value) {
    super(source);
    this.obsId = obsId;
    this.property = property;
    this.value = value;
  }

  public String getValue() {
      return value;
  }

  public long[] getOBsId() {
      return obsId;
  }

  public String getProperty() {
      return property;
  }
}
