package org.renvivel.ohs.dal.phase2.verification;

/**
 * Exception class for the Exposure Time Calculator.
 * This exception is thrown when an unexpected error occurres in the
 * <code>ExposureTimeCalculator</code> class.
 */
public class EVMException extends Exception {
  /**
   * Thrown by the exposure time calculator; it carries only a message, with no cause.
   */
  private static final long serialVersionUID = 1L;

public EVMException(String msg) { super(msg);    }

}
