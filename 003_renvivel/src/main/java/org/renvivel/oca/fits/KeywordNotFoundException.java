/*
 * Checked exception that OCAFile.getKeywordValueObject throws when neither the cards nor the meta
 * cards hold the keyword. Its constructors only pass the message and cause on.
 */
package org.renvivel.oca.fits;

/**
 * Thrown when a keyword is not present in the header cards of a file.
 */
public class KeywordNotFoundException extends Exception {
  public KeywordNotFoundException() {
    super();
  }

  public KeywordNotFoundException(String msg) {
    super(msg);
  }

  public KeywordNotFoundException(String msg, Throwable t) {
    super(msg, t);
  }

  public KeywordNotFoundException(Throwable t) {
    super(t);
  }
}
