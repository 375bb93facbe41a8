package org.renvivel.oca.fits;

import org.apache.log4j.Logger;

/**
 * A class defining an undefined FITS value.
 * ESO-FITS does not have undefined values, but they are introduced to the
 * general FITS system in order to handle keys without value indicator.
 */
public class UndefinedFITSValue {
  /**
   * A Logger for this class.
   */
  static final Logger logger = Logger.getLogger(UndefinedFITSValue.class);
  static final String UNDEFINED = "UNDEFINED";

  /**
   * Default constructor.
   */
  public UndefinedFITSValue() {
    logger.trace("UndefinedFITSValue::UndefinedFITSValue()");
  }

  /**
   * Equals method for comparisons.
   * An undefined value never equals anything.
   * @param obj the Object to compare with.
   * @return <i>false</i>, always.
   */
  public boolean equals(Object obj) {
    logger.trace("UndefinedFITSValue::equals()");
    // Returns false even for the same instance, so an undefined value never matches in comparisons
    // or collection lookups. hashCode is inherited from Object.
    return false;
  }

  /**
   * Returns a String representation of this FITS value.
   * @return the String "UNDEFINED".
   */
  public String toString() {
    logger.trace("UndefinedFITSValue::toString()");
    // The text returned here is what string concatenation in the expression nodes inserts for an
    // undefined value.
    return UNDEFINED;
  }
}
