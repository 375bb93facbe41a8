/*
 * Wraps whatever cause stopped the calibration selector's setup in one checked exception type.
 */
package org.renvivel.calselector;

/**
 * The calibration selector could not be set up.
 */
public class ApplicationException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ApplicationException(Throwable cause)
  {
    super(cause);
  }
}
