/*
 * Converts right ascension between the hour-minute-second text shown in a field and the Integer
 * milliarcsecond value stored in the document. It reuses DegreeAdaptor and overrides its two
 * conversion hooks with the hour-based conversions from Convert. toMetaLevelObject parses through
 * one hook and boxes the result. fromMetaLevelObject unboxes through the other hook, and shows a
 * zero time string when the stored value is null.
 */
package org.renvivel.ohs.gui.docview;

import org.renvivel.ohs.utilities.Convert;

/**
 * Adaptor to allow right ascension values to be displayed and edited with
 * JTextField in HH:MM:SS format. 
 * The internal MetaLevelObject representation is an Integer in milliarcseconds.
 */

public class RaAdaptor extends DegreeAdaptor {
  
  /** 
   * Create new RaAdaptor. 
   */
  public RaAdaptor() {
    super();
  }
  
  /** 
   * Create new RaAdaptor.
   * @param obj DocViewObject
   * @param fieldName String
   */
  public RaAdaptor(DocViewObject obj, String fieldName) {
    super(obj, fieldName);
  }
  
  /**
   * Conversion hook.
   */
  protected int convertToMilliArcSeconds(final String displayString) {
    // Both directions in this class go through these two hooks, so a subclass can change the
    // format by overriding only the hooks.
    return Convert.HHMMSSToMilliarcsec(displayString);
  }
  
  /**
   * Conversion hook.
   */
  protected String convertToHMS(final int milliArcSec) {
    return Convert.milliarcsecToHHMMSS(milliArcSec);
  }
  
  /**
   * From GUI to MetaLevelObject.
   */
  public Object toMetaLevelObject(final String displayString) {
    int mlo = convertToMilliArcSeconds(displayString);
    return new Integer(mlo);
  }
  
  
  /**
   * From MetaLevelObject to GUI.
   *
   */
  public String fromMetaLevelObject (final Object obj) {
    if (obj == null)
      return "00:00:00.0000";
    // The stored value must be an Integer; any other type raises ClassCastException here.
    return convertToHMS(((Integer) obj).intValue());
  }
  
}
