/*
 * Checked exception for a malformed rule file; the two-argument form also records the last good
 * token, which the one-argument form leaves null.
 */
package org.renvivel.oca.parser;

/**
 * Raised by {@link OcaParser} for a rule file that does not follow the rules
 * language. The message tells where and what was expected.
 */
public class ParseException extends Exception {
  /** The last token read correctly before the error, or null. */
  public Token currentToken;

  public ParseException(String message) {
    super(message);
  }

  public ParseException(Token currentToken, String message) {
    super(message);
    this.currentToken = currentToken;
  }
}
