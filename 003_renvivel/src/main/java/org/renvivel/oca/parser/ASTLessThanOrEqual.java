/*
 * Evaluates a '<=' node on the shared OCAState stack: each child pushes its value, and the pair is
 * replaced by one Boolean. dispatch is handed the method name and both values. The overloads below
 * cover undefined operands, which give false with a warning; pairs of BigDecimal and BigInteger
 * values, where a mixed pair is widened to BigDecimal with a warning; and a fallback that throws
 * InterpretationException for any other pair.
 */
package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Parser node of the '<=' comparison of two numbers; an undefined operand gives false.
 */
public class ASTLessThanOrEqual extends SimpleNode {
  public ASTLessThanOrEqual(int id) {
    super(id);
  }

  public ASTLessThanOrEqual(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  /**
   * Same 30 as the 'like' node; the logical 'and' and 'or' nodes return 20 and 10.
   */
  public int precedence() {
    return 30;
  }

  static Logger logger = Logger.getLogger(ASTLessThanOrEqual.class);

  /**
   * Fallback for operand types without an overload; evaluation fails.
   */
  Object lessThanOrEqual(Object l, Object r) throws InterpretationException {
    String message = getNodeLocationString()
      + "Operator '<=' may not be used for \""
      + TypedHeaderCard.findFITSTypeString(l) + " <= "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.error(message);
    throw new InterpretationException(message);
  }

  Boolean lessThanOrEqual(UndefinedFITSValue l, Object r) {
    return undefinedOperand(l, r);
  }

  Boolean lessThanOrEqual(Object l, UndefinedFITSValue r) {
    return undefinedOperand(l, r);
  }

  private Boolean undefinedOperand(Object l, Object r) {
    logger.warn(getNodeLocationString()
      + "Operator '<=' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(l) + " <= "
      + TypedHeaderCard.findFITSTypeString(r) + "\".");
    return new Boolean(false);
  }

  /**
   * compareTo ignores scale, so 1.0 <= 1.00 is true, which equals would not confirm.
   */
  Boolean lessThanOrEqual(BigDecimal l, BigDecimal r) {
    return new Boolean(l.compareTo(r) <= 0);
  }

  Boolean lessThanOrEqual(BigDecimal l, BigInteger r) {
    mixedOperands(l, r);
    // Widening the integer keeps the comparison exact. Example: 2.5 <= 3 compares 2.5 with 3.0 and
    // gives true after the warning.
    return lessThanOrEqual(l, new BigDecimal(r));
  }

  Boolean lessThanOrEqual(BigInteger l, BigDecimal r) {
    mixedOperands(l, r);
    return lessThanOrEqual(new BigDecimal(l), r);
  }

  Boolean lessThanOrEqual(BigInteger l, BigInteger r) {
    return new Boolean(l.compareTo(r) <= 0);
  }

  private void mixedOperands(Object l, Object r) {
    logger.warn(getNodeLocationString()
                + "Performing '"
                + TypedHeaderCard.findFITSTypeString(l)
                + " <= "
                + TypedHeaderCard.findFITSTypeString(r)
                + "'.");
  }

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    s.opCounter++;
    jjtGetChild(0).interpret(s);
    jjtGetChild(1).interpret(s);
    // Java fixes the array index before the right side runs, so top is already lowered when the
    // operands are read. Example: with top at 4 before, the children leave values at 5 and 6, top
    // drops to 5, and the result overwrites the left operand at 5, one slot above where it
    // started.
    s.stack[--s.top] = dispatch(getClass(),
                                "lessThanOrEqual",
                                new Object[] {s.stack[s.top],
                                s.stack[s.top+1]});
  }
}
