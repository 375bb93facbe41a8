package org.renvivel.ohs.ot.util;

/**
 * OTException is an exception for errors within OT objects. It can, and should
 * be, used for reporting errors back to the user of an OT class.
 * <p>
 *
 */
public class OTException extends Exception {
  /**
   * The error type, transparent to OTException and its derivatives.
   */
  private int type;

  /**
   * Class constructor.
   */
  public OTException() {
    // Type stays 0 when not given.
    super();
  }

  /**
   * Class constructor.
   *
   * @param s a descriptive sentence about the exception cause
   */
  public OTException(String s) {
    super(s);
  }

  /**
   * Class constructor.
   *
   * @param s a descriptive sentence about the exception cause
   * @param type the error type, must be defined in an enumeration of static
   * final ints in the derived class
   */
  public OTException(String s, int type) {
    super(s);

    // The type value is opaque here; only subclasses give it meaning.
    this.type = type;
  }

  /**
   * Returns the error code associated to this exception.
   *
   * @return an int constant
   */
  public final int getType() {
    return this.type;
  }
}
