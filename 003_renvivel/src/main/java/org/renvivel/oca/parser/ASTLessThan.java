package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public class ASTLessThan extends SimpleNode {
  public ASTLessThan(int id) {
    super(id);
  }

  public ASTLessThan(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() {
    return 30;
  }

  static Logger logger = Logger.getLogger(ASTLessThan.class);
  /**
   * Catch-all overload: when chosen, the operands cannot be ordered, so it logs an error naming
   * both FITS types and throws InterpretationException.
   */
  Object lessThan(Object l, Object r) throws InterpretationException {
    String message = getNodeLocationString()
      + "Operator '<' may not be used for \""
      + TypedHeaderCard.findFITSTypeString(l) + " < "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.error(message);
    throw new InterpretationException(message);
  }

  /**
   * Answers false for an undefined left operand instead of failing; the following overload does
   * the same when the right operand is undefined.
   */
  Boolean lessThan(UndefinedFITSValue l, Object r) {
    String message = getNodeLocationString()
      + "Operator '<' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(l) + " < "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.warn(message);
    return new Boolean(false);
  }

  Boolean lessThan(Object l, UndefinedFITSValue r) {
    String message = getNodeLocationString()
      + "Operator '<' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(l) + " < "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.warn(message);
    return new Boolean(false);
  }

  /**
   * Value comparison: 1.0 < 1.00 is false, since compareTo ignores scale.
   */
  Boolean lessThan(BigDecimal l, BigDecimal r) {
    return new Boolean(l.compareTo(r) < 0);
  }

  Boolean lessThan(BigDecimal l, BigInteger r) {
    logger.warn(getNodeLocationString() 
                + "Performing '"
                + TypedHeaderCard.findFITSTypeString(l) 
                + " < "
                + TypedHeaderCard.findFITSTypeString(r) 
                + "'.");
    // Exact widening with scale 0: for 2.5 < 3, the 3 becomes 3 as BigDecimal, so the result is
    // true.
    BigDecimal rdashdash = new BigDecimal(r);
    return new Boolean(l.compareTo(rdashdash) < 0);
  }

  Boolean lessThan(BigInteger l, BigDecimal r) {
    logger.warn(getNodeLocationString() 
                + "Performing '"
                + TypedHeaderCard.findFITSTypeString(l) 
                + " < "
                + TypedHeaderCard.findFITSTypeString(r) 
                + "'.");
    BigDecimal ldashdash = new BigDecimal(l);
    return new Boolean(ldashdash.compareTo(r) < 0);
  }

  Boolean lessThan(BigInteger l, BigInteger r) {
    return new Boolean(l.compareTo(r) < 0);
  }

  public void interpret(OCAState s) 
    throws InterpretationException {
    logger.trace("interpret() called.");
    jjtGetChild(0).interpret(s);
    jjtGetChild(1).interpret(s);
    // --s.top fixes the target slot before the operands are read. From top 0, the values sit in
    // slots 1 and 2, top becomes 1, and the result overwrites slot 1.
    s.stack[--s.top] = dispatch(getClass(), 
                                "lessThan", 
                                new Object[] {s.stack[s.top], 
                                s.stack[s.top+1]});
  }
}
