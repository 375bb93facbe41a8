/*
 * Parser token with its kind, its text and its start and end positions; tokens link to each other
 * through next.
 */
package org.renvivel.oca.parser;

/**
 * A token read from a rule file by {@link OcaParser}.
 */
public class Token {
  /** One of the token kinds of {@link OcaParser}. */
  public int kind;

  /** The text of the token as it stands in the rule file. */
  public String image;

  public int beginLine;

  public int beginColumn;

  public int endLine;

  public int endColumn;

  /** The following token, once read. */
  public Token next;

  public String toString() {
    // Returns the raw text, which is null until image is set.
    return image;
  }
}
