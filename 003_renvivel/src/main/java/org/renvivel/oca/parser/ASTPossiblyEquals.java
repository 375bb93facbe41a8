/*
 * Evaluates a '?=' node: both children are evaluated onto the stack, and dispatch picks the
 * possiblyEquals overload for their runtime types. Unlike '!=', an undefined operand makes the
 * test true rather than false. Defined values are compared as in the other comparison nodes:
 * numbers by value after widening a BigInteger, and Strings and Booleans with equals. Any other
 * pair of types fails through the Object fallback.
 */
package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Parser node of the '?=' comparison: true when both operands are equal or when
 * either is undefined (the value may still match once it is known).
 */
public class ASTPossiblyEquals extends SimpleNode {
  public ASTPossiblyEquals(int id) {
    super(id);
  }

  public ASTPossiblyEquals(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() {
    return 30;
  }

  static Logger logger = Logger.getLogger(ASTPossiblyEquals.class);

  Object possiblyEquals(Object l, Object r) throws InterpretationException {
    String message = getNodeLocationString()
      + "Operator '?=' may not be used for \""
      + TypedHeaderCard.findFITSTypeString(l) + " ?= "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.error(message);
    throw new InterpretationException(message);
  }

  Boolean possiblyEquals(UndefinedFITSValue l, Object r) {
    // No warning is logged here, unlike the other operators. For '?=' an undefined operand is an
    // expected case and counts as a match whatever the other side is.
    return new Boolean(true);
  }

  Boolean possiblyEquals(Object l, UndefinedFITSValue r) {
    return new Boolean(true);
  }

  Boolean possiblyEquals(BigDecimal l, BigDecimal r) {
    // compareTo ignores scale, so 2.50 ?= 2.5 is true.
    return new Boolean(l.compareTo(r) == 0);
  }

  Boolean possiblyEquals(BigDecimal l, BigInteger r) {
    mixedOperands(l, r);
    // Mixing types still logs a warning before comparing. For example 3 ?= 3.0 widens 3 to a
    // BigDecimal and yields true.
    return possiblyEquals(l, new BigDecimal(r));
  }

  Boolean possiblyEquals(BigInteger l, BigDecimal r) {
    mixedOperands(l, r);
    return possiblyEquals(new BigDecimal(l), r);
  }

  Boolean possiblyEquals(BigInteger l, BigInteger r) {
    return new Boolean(l.equals(r));
  }

  private void mixedOperands(Object l, Object r) {
    logger.warn(getNodeLocationString()
                + "Performing '"
                + TypedHeaderCard.findFITSTypeString(l)
                + " ?= "
                + TypedHeaderCard.findFITSTypeString(r)
                + "'.");
  }

  Boolean possiblyEquals(String l, String r) {
    return new Boolean(l.equals(r));
  }

  Boolean possiblyEquals(Boolean l, Boolean r) {
    return new Boolean(l.equals(r));
  }

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    s.opCounter++;
    jjtGetChild(0).interpret(s);
    jjtGetChild(1).interpret(s);
    // The Boolean result overwrites the left operand's slot, so exactly one value remains on the
    // stack for the parent node.
    s.stack[--s.top] = dispatch(getClass(),
                                "possiblyEquals",
                                new Object[] {s.stack[s.top],
                                s.stack[s.top+1]});
  }
}
