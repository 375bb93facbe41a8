package org.renvivel.ohs.persistence;

/**
 * A base exception class for survey import exceptions;
 */
public class ImportSurveyException extends Exception {

  /**
   * Serial version uid.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor
   * @param e The implementation exception.
   */
  public ImportSurveyException(Exception e) {
    // The cause is kept, so getCause() still returns the original exception.
    super(e);
  }
}
