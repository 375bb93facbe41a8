/*
 * Subtraction node of the parser's expression tree: interpret evaluates both children onto the
 * shared OCAState stack, then hands the two results to dispatch with the name subtract and puts
 * the difference in their place. Two integers give an integer. A mix of integer and decimal gives
 * a decimal and logs a warning. An undefined operand gives an undefined value, also with a
 * warning, and any other pair of types fails with an InterpretationException.
 */
package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Subtraction operation node; an undefined operand gives an undefined result.
 */
public class ASTSubtraction extends SimpleNode {
  public ASTSubtraction(int id) {
    super(id);
  }

  public ASTSubtraction(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() {
    return 40;
  }

  static Logger logger = Logger.getLogger(ASTSubtraction.class);

  /**
   * Fallback for operand types without an overload; evaluation fails.
   */
  Object subtract(Object l, Object r) throws InterpretationException {
    // Taken for operand pairs no narrower overload accepts; the message names both operand types.
    String message = getNodeLocationString()
      + "Operator '-' may not be used for \""
      + TypedHeaderCard.findFITSTypeString(l) + " - "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.error(message);
    throw new InterpretationException(message);
  }

  UndefinedFITSValue subtract(UndefinedFITSValue l, Object r) {
    return undefinedOperand(l, r);
  }

  UndefinedFITSValue subtract(Object l, UndefinedFITSValue r) {
    return undefinedOperand(l, r);
  }

  private UndefinedFITSValue undefinedOperand(Object l, Object r) {
    logger.warn(getNodeLocationString()
      + "Operator '-' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(l) + " - "
      + TypedHeaderCard.findFITSTypeString(r) + "\".");
    return new UndefinedFITSValue();
  }

  BigDecimal subtract(BigDecimal l, BigDecimal r) {
    return l.subtract(r);
  }

  /**
   * The BigInteger is widened to BigDecimal, so 5.5 - 2 gives 3.5.
   */
  BigDecimal subtract(BigDecimal l, BigInteger r) {
    mixedOperands(l, r);
    return subtract(l, new BigDecimal(r));
  }

  BigDecimal subtract(BigInteger l, BigDecimal r) {
    mixedOperands(l, r);
    return subtract(new BigDecimal(l), r);
  }

  BigInteger subtract(BigInteger l, BigInteger r) {
    return l.subtract(r);
  }

  private void mixedOperands(Object l, Object r) {
    logger.warn(getNodeLocationString()
                + "Performing '"
                + TypedHeaderCard.findFITSTypeString(l)
                + " - "
                + TypedHeaderCard.findFITSTypeString(r)
                + "'.");
  }

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    s.opCounter++;
    jjtGetChild(0).interpret(s);
    jjtGetChild(1).interpret(s);
    // The index --s.top is evaluated before the arguments, so they read the slot at the lowered
    // top and the one above it (the left and right results), and the difference overwrites the
    // left one.
    s.stack[--s.top] = dispatch(getClass(),
                                "subtract",
                                new Object[] {s.stack[s.top],
                                s.stack[s.top+1]});
  }
}
