package org.renvivel.oca.fits;

/**
 * Exceptions thrown for undefined values.
 */
public class UndefinedValueException extends Exception {
  /**
   * Default constructor.
   */
  public UndefinedValueException() {
    super();
  }

  /**
   * Constructor.
   * @param msg the message that should be attached to the exception.
   */
  public UndefinedValueException(String msg) {
    super(msg);
  }

  /**
   * Constructor.
   * @param msg the message that should be attached to the exception.
   * @param t additional information in the form of another throwable.
   */
  public UndefinedValueException(String msg, Throwable t) {
    // The cause t is kept and is reported along with this exception's stack trace.
    super(msg, t);
  }

  /**
   * Constructor.
   * @param t additional information in the form of another throwable.
   */
  public UndefinedValueException(Throwable t) {
    // The message becomes t.toString(), or null when t is null.
    super(t);
  }
}
