/*
 * Checked exception whose constructors pass a message, a cause, both or neither straight to
 * Exception; it adds no state of its own.
 */
package org.renvivel.oca.fits;

/**
 * Thrown when the type of a FITS value string cannot be determined.
 */
public class TypeDeterminationException extends Exception {
  public TypeDeterminationException() {
    super();
  }

  public TypeDeterminationException(String msg) {
    super(msg);
  }

  public TypeDeterminationException(String msg, Throwable t) {
    super(msg, t);
  }

  public TypeDeterminationException(Throwable t) {
    super(t);
  }
}
