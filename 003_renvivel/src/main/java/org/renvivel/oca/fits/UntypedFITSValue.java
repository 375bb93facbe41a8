package org.renvivel.oca.fits;

import org.apache.log4j.Logger;

/**
 * A class defining a FITS value without type indentification.
 * Untyped is the only value type without any data.
 * <br />The value "nan" indicates that nothing is known about the
 * related value, so we do not even know what type the missing information
 * might be.
 *
 */
public class UntypedFITSValue {
  /**
   * A Logger for this class.
   */
  static final Logger logger = Logger.getLogger(UntypedFITSValue.class);
  static final String UNTYPED = "UNTYPED";

  /**
   * Default constructor.
   */
  public UntypedFITSValue() {
    logger.trace("UntypedFITSValue::UntypedFITSValue()");
  }

  /**
   * Equals method for comparisons.
   * An untyped value never equals anything.
   * @param obj the Object to compare with.
   * @return <i>false</i>, always.
   */
  public boolean equals(Object obj) {
    logger.trace("UntypedFITSValue::equals()");
    // Returns false even for the same instance, so an untyped value, such as one read from 'nan',
    // never matches anything, itself included.
    return false;
  }

  /**
   * Returns a String representation of this FITS value.
   * @return the String "UNTYPED".
   */
  public String toString() {
    logger.trace("UntypedFITSValue::toString()");
    // The text returned here is what string concatenation in the expression nodes inserts for an
    // untyped value.
    return UNTYPED;
  }
}
