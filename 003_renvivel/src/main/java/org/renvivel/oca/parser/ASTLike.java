/*
 * Evaluates a 'like' node: both children push their values onto the OCAState stack, and the pair
 * is replaced by one Boolean. dispatch receives the name like and both values. For two strings,
 * the pattern is turned into a Java regular expression that must match the whole left string.
 */
package org.renvivel.oca.parser;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Parser node of the 'like' comparison of a string with an SQL pattern ('%' any
 * characters, '_' one character); an undefined operand gives false.
 */
public class ASTLike extends SimpleNode {
  public ASTLike(int id) {
    super(id);
  }

  public ASTLike(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() {
    return 30;
  }

  static Logger logger = Logger.getLogger(ASTLike.class);

  /**
   * Fallback for operand types without an overload; evaluation fails.
   */
  Object like(Object l, Object r) throws InterpretationException {
    String message = getNodeLocationString()
      + "Operator 'like' may not be used for \""
      + TypedHeaderCard.findFITSTypeString(l) + " like "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.error(message);
    throw new InterpretationException(message);
  }

  Boolean like(UndefinedFITSValue l, Object r) {
    return undefinedOperand(l, r);
  }

  Boolean like(Object l, UndefinedFITSValue r) {
    return undefinedOperand(l, r);
  }

  private Boolean undefinedOperand(Object l, Object r) {
    logger.warn(getNodeLocationString()
      + "Operator 'like' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(l) + " like "
      + TypedHeaderCard.findFITSTypeString(r) + "\".");
    return new Boolean(false);
  }

  Boolean like(String l, String pattern) {
    StringBuffer regex = new StringBuffer();
    for (int i = 0; i < pattern.length(); ++i) {
      char c = pattern.charAt(i);
      if (c == '%') {
        regex.append(".*");
      } else if (c == '_') {
        regex.append('.');
      } else {
        // Every other character is quoted, so regex metacharacters in the pattern match only
        // themselves: a.c matches a.c but not abc. A literal '%' or '_' cannot be expressed.
        regex.append(Pattern.quote(String.valueOf(c)));
      }
    }
    // DOTALL lets '%' and '_' match line breaks too, and matches() needs the whole string.
    // Example: AB% matches ABC but not XABC, and an empty pattern matches only the empty string.
    return new Boolean(Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(l).matches());
  }

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    s.opCounter++;
    jjtGetChild(0).interpret(s);
    jjtGetChild(1).interpret(s);
    // Same stack step as the '<=' node: the result replaces the left operand, and top ends one
    // above its starting value.
    s.stack[--s.top] = dispatch(getClass(),
                                "like",
                                new Object[] {s.stack[s.top],
                                s.stack[s.top+1]});
  }
}
