/*
 * Evaluates a 'regexp' node: both children are evaluated onto the stack, with the left operand as
 * the text and the right as the pattern. dispatch picks the overload for their runtime types. Two
 * Strings produce a Boolean match result. An undefined operand gives false and a warning. Any
 * other pair fails through the Object fallback.
 */
package org.renvivel.oca.parser;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Parser node of the 'regexp' comparison: whether the whole string matches a Java
 * regular expression; an undefined operand gives false.
 */
public class ASTRegexp extends SimpleNode {
  public ASTRegexp(int id) {
    super(id);
  }

  public ASTRegexp(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() {
    return 30;
  }

  static Logger logger = Logger.getLogger(ASTRegexp.class);

  /**
   * Fallback for operand types without an overload; evaluation fails.
   */
  Object regexp(Object l, Object r) throws InterpretationException {
    String message = getNodeLocationString()
      + "Operator 'regexp' may not be used for \""
      + TypedHeaderCard.findFITSTypeString(l) + " regexp "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.error(message);
    throw new InterpretationException(message);
  }

  Boolean regexp(UndefinedFITSValue l, Object r) {
    return undefinedOperand(l, r);
  }

  Boolean regexp(Object l, UndefinedFITSValue r) {
    return undefinedOperand(l, r);
  }

  private Boolean undefinedOperand(Object l, Object r) {
    logger.warn(getNodeLocationString()
      + "Operator 'regexp' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(l) + " regexp "
      + TypedHeaderCard.findFITSTypeString(r) + "\".");
    // false means a regexp test on an undefined keyword never passes.
    return new Boolean(false);
  }

  Boolean regexp(String l, String expression) throws InterpretationException {
    try {
      // Pattern.matches requires the whole string to match. "FLAT_SKY" regexp "FLAT.*" is true,
      // but "FLAT_SKY" regexp "SKY" is false. The pattern is compiled anew on each evaluation.
      return new Boolean(Pattern.matches(expression, l));
    } catch (java.util.regex.PatternSyntaxException e) {
      String message = getNodeLocationString() + "Invalid regular expression \"" + expression + "\".";
      logger.error(message);
      // A malformed pattern is reported as an InterpretationException that carries the node's
      // location and keeps the PatternSyntaxException as its cause.
      throw new InterpretationException(message, e);
    }
  }

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    s.opCounter++;
    jjtGetChild(0).interpret(s);
    jjtGetChild(1).interpret(s);
    // The Boolean replaces the text operand's slot; the pattern's slot above it is no longer
    // counted in the stack.
    s.stack[--s.top] = dispatch(getClass(),
                                "regexp",
                                new Object[] {s.stack[s.top],
                                s.stack[s.top+1]});
  }
}
